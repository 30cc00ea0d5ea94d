/*
 * Binds category rows or cheat rows from one untyped list, chosen by the type passed in. Tapping a
 * category pushes an editor fragment with its cheats onto the back stack. A cheat's checkbox sets
 * its favourite flag on the object and in private preferences; in favourites mode, unchecking also
 * drops the row.
 */
package diez.marc.sims4cheats.adapters;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import diez.marc.sims4cheats.R;
import diez.marc.sims4cheats.fragments.MeEditorFragment;
import diez.marc.sims4cheats.modals.Category;
import diez.marc.sims4cheats.modals.Cheat;

import java.util.ArrayList;

/**
 * Lists categories (type 1) or cheats (type 0). In mode 2, the favourites list, a cheat that is
 * no longer a favourite leaves the list.
 */
public class RecyclerViewAdapter extends RecyclerView.Adapter<RecyclerViewAdapter.ViewHolder> {

    public static final int TYPE_CHEAT = 0;
    public static final int TYPE_CATEGORY = 1;
    public static final int MODE_FAVORITES = 2;

    private final Context context;
    /**
     * Must hold Category objects for TYPE_CATEGORY and Cheat objects otherwise, or the casts when
     * binding fail; removals change the caller's own list.
     */
    private final ArrayList<?> items;
    private final int type;
    private final int mode;

    public RecyclerViewAdapter(Context context, ArrayList<?> items, int type, int mode, View fragmentRootView) {
        this.context = context;
        this.items = items;
        this.type = type;
        this.mode = mode;
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView tvTitle;
        TextView tvCheat;
        CheckBox cbFav;

        ViewHolder(View itemView) {
            super(itemView);
            tvTitle = itemView.findViewById(R.id.tvTitle);
            tvCheat = itemView.findViewById(R.id.tvCheat);
            cbFav = itemView.findViewById(R.id.cbFav);
        }
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The layout depends on the adapter's fixed type, not on viewType or position, so all rows
        // share one layout.
        int layout = type == TYPE_CATEGORY ? R.layout.category_item : R.layout.cheat_item;
        return new ViewHolder(LayoutInflater.from(context).inflate(layout, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, int position) {
        if (type == TYPE_CATEGORY) {
            final Category category = (Category) items.get(position);
            holder.tvTitle.setText(category.getName());
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openCategory(category);
                }
            });
            return;
        }
        final Cheat cheat = (Cheat) items.get(position);
        holder.tvTitle.setText(cheat.getTitle());
        holder.tvCheat.setText(cheat.getCheat());
        // Clearing the old listener before setChecked stops a recycled row from firing it, which
        // would save or remove the wrong cheat during binding.
        holder.cbFav.setOnCheckedChangeListener(null);
        holder.cbFav.setChecked(cheat.getFav());
        holder.cbFav.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                cheat.setFav(isChecked);
                // Keyed by title, so cheats with the same title share one stored flag.
                context.getSharedPreferences("Favorites", Context.MODE_PRIVATE).edit()
                        .putBoolean(cheat.getTitle(), isChecked).apply();
                // Read at click time because removals shift rows after binding: once row 1 is
                // removed, the cheat bound at 3 sits at 2. NO_POSITION means the row is leaving,
                // so nothing is removed.
                int adapterPosition = holder.getAdapterPosition();
                if (mode == MODE_FAVORITES && !isChecked && adapterPosition != RecyclerView.NO_POSITION) {
                    items.remove(adapterPosition);
                    notifyItemRemoved(adapterPosition);
                }
            }
        });
    }

    /**
     * The context must be a FragmentActivity or the cast throws; the editor is added over the
     * container's content, and Back removes it.
     */
    private void openCategory(Category category) {
        MeEditorFragment fragment = new MeEditorFragment();
        fragment.setCategoryName(category.getName());
        fragment.setCheatList(category.getCheatList());
        ((FragmentActivity) context).getSupportFragmentManager().beginTransaction()
                .add(R.id.container, fragment)
                .addToBackStack(null)
                .commit();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
