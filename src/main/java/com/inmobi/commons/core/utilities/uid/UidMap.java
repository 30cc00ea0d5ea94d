package com.inmobi.commons.core.utilities.uid;

import java.util.HashMap;

/** The user ids that go with an ad request, by the name of the id. */
public final class UidMap extends HashMap<String, String> {
}
