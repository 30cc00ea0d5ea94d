/*
 * Shows the cheats of one category under a visible heading. The owner supplies the category name
 * and cheat list through the setters before the view is created. onCreateView puts the name in
 * tvCategory and gives the stored list to a RecyclerViewAdapter. Becoming visible detaches and
 * reattaches the fragment, so the view is rebuilt from whatever name and list are stored at that
 * moment.
 */
package diez.marc.sims4cheats.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import diez.marc.sims4cheats.R;
import diez.marc.sims4cheats.adapters.RecyclerViewAdapter;
import diez.marc.sims4cheats.modals.Cheat;

import java.util.ArrayList;

public class MeEditorFragment extends Fragment {

    private View view;
    private RecyclerView rvCheats;
    private Context context;
    private static final String KEY_POSITION = "position";
    /**
     * The empty default keeps onCreateView from passing null to the adapter if setCheatList was
     * never called.
     */
    private ArrayList<Cheat> cheats = new ArrayList<>();
    private String categoryName;

    public MeEditorFragment() {
    }
    public String getCategoryName() {
        return categoryName;
    }
    public ArrayList<Cheat> getCheats() {
        return cheats;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.recycler_fragment, container, false);
        context = getContext();
        rvCheats = view.findViewById(R.id.rvcheats);
        TextView tvCategory = view.findViewById(R.id.tvCategory);
        tvCategory.setText(categoryName);
        tvCategory.setVisibility(View.VISIBLE);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        // The adapter gets the list reference held by this fragment, so later changes made through
        // that same list object by the caller reach the list the adapter shows.
        RecyclerViewAdapter adapter = new RecyclerViewAdapter(getContext(), cheats, 0, 0, view);
        rvCheats.setHasFixedSize(true);
        rvCheats.setLayoutManager(layoutManager);
        rvCheats.setAdapter(adapter);
        return view;
    }
    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    /**
     * Stores the caller's list itself, not a copy. A view that already exists keeps its old
     * adapter until it is recreated.
     */
    public void setCheatList(ArrayList<Cheat> cheats){
        this.cheats = cheats;
    }

    @Override
    public void setUserVisibleHint(boolean visible) {
        super.setUserVisibleHint(visible);
        if (visible) {
            // Forces onCreateView to run again, so a name or list set after the first view was
            // made is shown once the page becomes visible.
            getFragmentManager().beginTransaction()
                    .detach(this)
                    .attach(this)
                    .commit();
        }
    }
}
