/*
 * Prints the activity title and the text of each row that the first page's list has laid out, for
 * a quick look at the app without a device.
 */
package diez.marc.sims4cheats;

import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import diez.marc.sims4cheats.fragments.CheatsFragment;

/** Starts the app under Robolectric and prints what its first page shows: `mvn -q test -Dtest=AppLauncher`. */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

    @Test
    public void start() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        // FragmentPagerAdapter tags each page android:switcher:<pager id>:<position>, so this
        // finds page 0 and casts it to CheatsFragment.
        CheatsFragment cheats = (CheatsFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.pager + ":0");
        RecyclerView list = cheats.getView().findViewById(R.id.rvcheats);
        System.out.println(activity.getTitle() + ", first page:");
        for (int i = 0; i < list.getChildCount(); i++) {
            System.out.println("  " + ((TextView) list.getChildAt(i)).getText());
        }
    }
}
