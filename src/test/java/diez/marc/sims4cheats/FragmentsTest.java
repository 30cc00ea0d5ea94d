/*
 * Drives MainActivity under Robolectric through its three pager pages: the category list, the
 * favourites list, and the page with the share and rate buttons. Each test starts a fresh activity
 * and reaches pages through the pager's fragment tags. After each navigation it runs the main
 * looper, so that transactions and layout finish before any view is read. Favourites and start
 * counts are checked in the SharedPreferences files the app writes.
 */
package diez.marc.sims4cheats;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;

import diez.marc.sims4cheats.fragments.CheatsFragment;
import diez.marc.sims4cheats.fragments.MeEditorFragment;
import diez.marc.sims4cheats.modals.Category;

@RunWith(RobolectricTestRunner.class)
public class FragmentsTest {
    private MainActivity activity;

    @Before
    public void start() {
        activity = Robolectric.setupActivity(MainActivity.class);
    }

    /**
     * Returns null for a page the pager has not created yet, which is why tests call showPage
     * before reading page 2.
     */
    private Fragment page(int position) {
        return activity.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + position);
    }

    private static RecyclerView list(Fragment fragment) {
        return fragment.getView().findViewById(R.id.rvcheats);
    }

    private void showPage(int position) {
        ((ViewPager) activity.findViewById(R.id.pager)).setCurrentItem(position, false);
        // Runs the queued main-thread work, so the new page is attached and laid out before the
        // caller looks it up.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void listsThirteenCategoriesWithTheirCheats() throws Exception {
        assertEquals(13, list(page(0)).getAdapter().getItemCount());
        ArrayList<Category> categories = new ArrayList<>();
        CheatsFragment.getCategoryList(activity, categories);
        assertEquals("Money", categories.get(1).getName());
        assertEquals("motherlode", categories.get(1).getCheatList().get(2).getCheat());
        // Category 12 is the last of the 13, and its cheat count must equal its string array's
        // length, so no entry is dropped.
        assertEquals(activity.getResources().getStringArray(R.array.category12Cheats).length,
                categories.get(12).getCheatList().size());

        // Serializes and reads back the Money category, so Category and its cheats must survive
        // Java serialization with their content intact.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ObjectOutputStream out = new ObjectOutputStream(bytes);
        out.writeObject(categories.get(1));
        out.flush();
        Category money = (Category) new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
        assertEquals("motherlode", money.getCheatList().get(2).getCheat());
    }

    @Test
    public void aCategoryTapShowsItsCheatsAndTheirFavouritesReachTheFavouritesPage() {
        // Taps the third row, Needs, which is expected to put a MeEditorFragment in the container.
        list(page(0)).getChildAt(2).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        MeEditorFragment category = (MeEditorFragment) activity.getSupportFragmentManager().findFragmentById(R.id.container);
        TextView tvCategory = category.getView().findViewById(R.id.tvCategory);
        assertEquals("Needs", tvCategory.getText().toString());
        assertEquals(View.VISIBLE, tvCategory.getVisibility());
        assertEquals(4, list(category).getAdapter().getItemCount());

        // Ticks the second cheat's favourite box. The preference is keyed by the cheat's name,
        // Fill hunger, while the favourites list shows its command.
        list(category).getChildAt(1).findViewById(R.id.cbFav).performClick();
        assertTrue(activity.getSharedPreferences("Favorites", Context.MODE_PRIVATE).getBoolean("Fill hunger", false));
        // Returns to the pager and then opens the favourites page, which is expected to show the
        // one ticked cheat.
        activity.getSupportFragmentManager().popBackStackImmediate();
        showPage(1);
        RecyclerView favorites = list(page(1));
        assertEquals(1, favorites.getAdapter().getItemCount());
        assertEquals("fillmotive motive_Hunger", ((TextView) favorites.getChildAt(0).findViewById(R.id.tvCheat)).getText().toString());

        favorites.getChildAt(0).findViewById(R.id.cbFav).performClick();
        // Unticking on the favourites page removes the row at once. The default of true proves the
        // key was written as false, not left true.
        assertEquals(0, favorites.getAdapter().getItemCount());
        assertFalse(activity.getSharedPreferences("Favorites", Context.MODE_PRIVATE).getBoolean("Fill hunger", true));
    }

    @Test
    public void shareSendsTheAppsText() {
        showPage(2);
        page(2).getView().findViewById(R.id.bWhatsApp).performClick();
        // Robolectric records started intents instead of launching them, so the share intent can
        // be read back here.
        Intent sent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("text/plain", sent.getType());
        assertEquals(activity.getString(R.string.send_text), sent.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void rateShowsFromTheFourthStartAndOpensTheStorePage() {
        showPage(2);
        assertEquals(View.GONE, page(2).getView().findViewById(R.id.bValora).getVisibility());
        // commit writes synchronously, so the next start reads 3 and counts itself as the fourth.
        activity.getSharedPreferences("StartTimes", Context.MODE_PRIVATE).edit().putInt("StartTimes", 3).commit();
        start();
        showPage(2);
        View rate = page(2).getView().findViewById(R.id.bValora);
        assertEquals(View.VISIBLE, rate.getVisibility());
        rate.performClick();
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=diez.marc.sims4cheats", opened.getDataString());
    }
}
