/*
 * Checks that MainActivity builds a three-page pager with these titles and adds one to the
 * StartTimes counter on each start.
 */
package diez.marc.sims4cheats;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.support.v4.view.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startsWithThreePagesAndCountsEachStart() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        ViewPager pager = activity.findViewById(R.id.pager);
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals("Cheats", pager.getAdapter().getPageTitle(0));
        assertEquals("Photos", pager.getAdapter().getPageTitle(2));
        // A second start within the same test shares the preferences, so the count goes from 1 to
        // 2.
        Robolectric.setupActivity(MainActivity.class);
        assertEquals(2, RuntimeEnvironment.getApplication()
                .getSharedPreferences("StartTimes", Context.MODE_PRIVATE).getInt("StartTimes", 0));
    }
}
