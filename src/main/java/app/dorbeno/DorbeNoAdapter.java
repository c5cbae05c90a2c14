/*
 * Backs a grid with the fixed phrase categories, then any user phrase groups, then one trailing
 * add tile. The owning screen supplies the categories at construction and later calls
 * updateGroups, followed by notifyDataSetChanged, whenever groups change. getView picks a layout
 * for each position and forwards taps to the DorbeNoListener, either as an add request or with the
 * tapped item's title, database category name and drawable id.
 */
package app.dorbeno;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import co.uk.MiteVel.Models.FavWordsGroup;
import co.uk.SpeedSwedish.R;

import app.words.CategoryItem;
import app.words.WordCategory;

import com.thekhaeng.pushdownanim.PushDownAnim;

import java.util.ArrayList;
import java.util.List;

public class DorbeNoAdapter extends BaseAdapter {

    public interface DorbeNoListener {
        void onAddClicked();
        void onGroupClicked(String title, String categoryDb, int drawableId);
    }

    // Data
    public List<CategoryItem> items; // items shown, the fixed categories plus any user groups
    /**
     * Kept as the unchanging base list, so each updateGroups call rebuilds items from the
     * categories alone instead of piling new groups onto old ones.
     */
    public List<CategoryItem> allItems;
    public DorbeNoListener listener;

    public DorbeNoAdapter(List<WordCategory> categories, Context context, DorbeNoListener listener) {
        super();
        this.items = new ArrayList<>(categories);
        this.allItems = new ArrayList<>(categories);
        this.listener = listener;
    }

    @Override
    public CategoryItem getItem(int i){
        return items.get(i);
    }

    /**
     * Replaces the shown list with the categories followed by the groups; a null list counts as
     * empty and leaves only the categories. The grid does not refresh until the caller notifies
     * it.
     */
    public void updateGroups(List<FavWordsGroup> groups){
        if(groups == null) groups = new ArrayList<>();
        items = new ArrayList<>();
        //adds all items to the mutable list then adds the groups
        items.addAll(allItems);
        items.addAll(groups);
    }

    @Override
    public int getCount() {
        return items.size() + 1; // one extra for the add button at the end
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int i, View viewIn, ViewGroup viewGroup) {
        View view;
        // With 6 categories and 2 groups getCount is 9, so position 8 is the add tile and
        // positions 0 to 7 map to items.
        if(i == getCount() - 1){ // last one add button
            view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.phrase_book_add, viewGroup, false);
            ((Button) view.findViewById(R.id.add_btn)).setOnClickListener(v -> listener.onAddClicked());
        } else {
            final CategoryItem item = getItem(i);

            // A drawable id of -1 marks a user group, which is why the cast to FavWordsGroup is
            // made only in this branch; a new view is inflated on every call rather than reusing
            // viewIn.
            if(item.getDrawableId() == -1){
                final FavWordsGroup itemGroup = (FavWordsGroup) item;

                view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.list_item_your_phrase_list, viewGroup, false);
                ((TextView)view.findViewById(R.id.phrase_count_txt)).setText(String.format("%d Phrases", itemGroup.getPhrases().size()));

            } else {
                // inflate custom view
                view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.list_item_phrase_list, viewGroup, false);
                // set cat image
                ((ImageView)view.findViewById(R.id.img_view)).setImageResource(item.getPremiumDrawableId());
            }

            // set the title text
            ((TextView)view.findViewById(R.id.title_txt)).setText(item.getTitle());

            view.setOnClickListener(view1 -> listener.onGroupClicked(item.getTitle(), item.getDbCategoryName(), item.getDrawableId()));
        }

        PushDownAnim.setPushDownAnimTo(view);
        return view;
    }
}
