/*
 * Shows the user's favourite cheats as a list. getCheatFavList walks thirteen categories of name
 * and code string arrays from resources and checks a boolean for each cheat name in the
 * "Favorites" preferences. It collects only the marked cheats into the cheats field. onCreateView
 * rebuilds that list every time the view is made and hands it to a RecyclerViewAdapter. Whenever
 * the fragment becomes visible, setUserVisibleHint detaches and reattaches it, so a fresh view is
 * made and the favourites are read again.
 */
package diez.marc.sims4cheats.fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import diez.marc.sims4cheats.R;
import diez.marc.sims4cheats.adapters.RecyclerViewAdapter;
import diez.marc.sims4cheats.modals.Category;
import diez.marc.sims4cheats.modals.Cheat;

import java.util.ArrayList;

public class FavoritesEditorFragment extends Fragment {

    private View view;
    private RecyclerView rvCheats;
    private Context context;
    private static final String KEY_POSITION = "position";
    /**
     * Holds only the cheats whose favourite flag is true, in category order and then in resource
     * order within each category. It is replaced on every rebuild rather than appended to.
     */
    private ArrayList<Cheat> cheats = new ArrayList<>();

    public FavoritesEditorFragment() {
    }

    /**
     * Fills the cheats field as a side effect and returns nothing. The name and code arrays of one
     * category are paired by index: entry j of the names goes with entry j of the codes. So each
     * code array must be at least as long as its name array, and categoryNames must hold at least
     * thirteen entries.
     */
    public void getCheatFavList(Context context){
        SharedPreferences sp = context.getSharedPreferences("Favorites", Context.MODE_PRIVATE);
        String[] categoriesArray = context.getResources().getStringArray(R.array.categoryNames);
        // The category count is fixed at thirteen here. A new category resource only takes part if
        // a slot and a loading pair are added below.
        String[][] cheatsNameString = new String[13][];
        String[][] cheatsCodeString = new String[13][];
        cheatsNameString[0] = context.getResources().getStringArray(R.array.category0Name);
        cheatsCodeString[0] = context.getResources().getStringArray(R.array.category0Cheats);
        cheatsNameString[1] = context.getResources().getStringArray(R.array.category1Name);
        cheatsCodeString[1] = context.getResources().getStringArray(R.array.category1Cheats);
        cheatsNameString[2] = context.getResources().getStringArray(R.array.category2Name);
        cheatsCodeString[2] = context.getResources().getStringArray(R.array.category2Cheats);
        cheatsNameString[3] = context.getResources().getStringArray(R.array.category3Name);
        cheatsCodeString[3] = context.getResources().getStringArray(R.array.category3Cheats);
        cheatsNameString[4] = context.getResources().getStringArray(R.array.category4Name);
        cheatsCodeString[4] = context.getResources().getStringArray(R.array.category4Cheats);
        cheatsNameString[5] = context.getResources().getStringArray(R.array.category5Name);
        cheatsCodeString[5] = context.getResources().getStringArray(R.array.category5Cheats);
        cheatsNameString[6] = context.getResources().getStringArray(R.array.category6Name);
        cheatsCodeString[6] = context.getResources().getStringArray(R.array.category6Cheats);
        cheatsNameString[7] = context.getResources().getStringArray(R.array.category7Name);
        cheatsCodeString[7] = context.getResources().getStringArray(R.array.category7Cheats);
        cheatsNameString[8] = context.getResources().getStringArray(R.array.category8Name);
        cheatsCodeString[8] = context.getResources().getStringArray(R.array.category8Cheats);
        cheatsNameString[9] = context.getResources().getStringArray(R.array.category9Name);
        cheatsCodeString[9] = context.getResources().getStringArray(R.array.category9Cheats);
        cheatsNameString[10] = context.getResources().getStringArray(R.array.category10Name);
        cheatsCodeString[10] = context.getResources().getStringArray(R.array.category10Cheats);
        cheatsNameString[11] = context.getResources().getStringArray(R.array.category11Name);
        cheatsCodeString[11] = context.getResources().getStringArray(R.array.category11Cheats);
        cheatsNameString[12] = context.getResources().getStringArray(R.array.category12Name);
        cheatsCodeString[12] = context.getResources().getStringArray(R.array.category12Cheats);

        // Starting from a new list means repeated calls do not pile up duplicates of earlier
        // results.
        cheats = new ArrayList<>();
        for (int i = 0; i < cheatsNameString.length; i++) {
            Category recentCategory = new Category();
            recentCategory.setName(categoriesArray[i]);
            for (int j = 0; j < cheatsNameString[i].length; j++) {
                Cheat c = new Cheat(cheatsNameString[i][j], cheatsCodeString[i][j]);
                // The preference key is the cheat's display name, not its code. Cheats with the
                // same name in two categories therefore share one flag and appear or disappear
                // together. A missing key counts as not favourite.
                boolean isFav = sp.getBoolean(cheatsNameString[i][j], false);
                c.setFav(isFav);
                // Example: if category 2 holds names A and B and only B is stored as true, the
                // list gains Cheat(B, code entry 1 of category 2) and nothing for A.
                if (isFav) {
                    cheats.add(c);
                }
            }
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.recycler_fragment, container, false);
        context = getContext();
        cheats = new ArrayList<>();
        // The list is read from preferences on every view creation, so edits made on other screens
        // appear the next time the view is built.
        getCheatFavList(context);
        rvCheats = view.findViewById(R.id.rvcheats);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        // The adapter receives the same list object that getCheatFavList just filled.
        RecyclerViewAdapter adapter = new RecyclerViewAdapter(getContext(), cheats, 0, 2, view);
        rvCheats.setHasFixedSize(true);
        rvCheats.setLayoutManager(layoutManager);
        rvCheats.setAdapter(adapter);
        return view;
    }

    @Override
    public void setUserVisibleHint(boolean visible) {
        super.setUserVisibleHint(visible);
        if (visible) {

            // Detaching and then attaching the fragment destroys its view and runs onCreateView
            // again, which re-reads the favourites whenever this page becomes visible.
            getFragmentManager().beginTransaction()
                    .detach(this)
                    .attach(this)
                    .commit();
        }
    }
}
