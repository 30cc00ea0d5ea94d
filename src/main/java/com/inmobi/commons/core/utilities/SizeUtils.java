package com.inmobi.commons.core.utilities;

import java.util.Locale;

public final class SizeUtils {

    private SizeUtils() {
    }

    /** A byte count as text in B, KB or MB, e.g. "1.5 KB". */
    public static String formatSize(long bytes) {
        if (bytes < 1024) {
            return bytes + " B";
        }
        if (bytes < 1024 * 1024) {
            return String.format(Locale.ENGLISH, "%.1f KB", bytes / 1024.0d);
        }
        return String.format(Locale.ENGLISH, "%.1f MB", bytes / (1024.0d * 1024.0d));
    }
}
