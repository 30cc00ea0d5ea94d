/*
 * On each creation the main screen bumps a launch counter in private preferences, then fills a
 * three-page swiping pager with cheats, favourites and photos pages, passing the layout's banner
 * view only to the cheats page.
 */
package diez.marc.sims4cheats;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;

import com.google.android.gms.ads.AdView;

import diez.marc.sims4cheats.fragments.CheatsFragment;
import diez.marc.sims4cheats.fragments.FavoritesEditorFragment;
import diez.marc.sims4cheats.fragments.PhotosFragment;

public class MainActivity extends AppCompatActivity {

    private AdView mAdView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        SharedPreferences sp = getSharedPreferences("StartTimes", Context.MODE_PRIVATE);
        // Reads the stored count, 0 on first run, and writes back one more with an asynchronous
        // apply; recreation such as rotation counts as another start.
        sp.edit().putInt("StartTimes", sp.getInt("StartTimes", 0) + 1).apply();
        mAdView = findViewById(R.id.adView);
        ViewPager pager = findViewById(R.id.pager);
        pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                switch (position) {
                    case 0:
                        CheatsFragment cheatsFragment = CheatsFragment.newInstance(0);
                        cheatsFragment.setmAdView(mAdView);
                        return cheatsFragment;
                    case 1:
                        return new FavoritesEditorFragment();
                    default:
                        return new PhotosFragment();
                }
            }

            @Override
            public int getCount() {
                // Must stay in step with getItem and the titles array; position 2 falls to the
                // default branch.
                return 3;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                // Indexed by position, so any value outside 0 to 2 would throw; getCount keeps
                // positions in that range.
                int[] titles = {R.string.title_cheats, R.string.title_favorites, R.string.title_photos};
                return getString(titles[position]);
            }
        });
    }
}
