/*
 * Fills a grid with category buttons, each drawing the category's icon over a shared layered
 * background and handing its title, database category name and icon id to the BrowseListener when
 * tapped. Calling startAnimation sets a one-shot flag and redraws the grid so the buttons pulse
 * one after another.
 */
package app.ui.browse;

import android.content.Context;
import android.graphics.drawable.LayerDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import co.uk.SpeedSwedish.R;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;

import app.words.WordCategory;
import app.words.CategoryItem;

import java.util.ArrayList;
import java.util.List;

public class CategoryAdapter extends BaseAdapter
{
    public List<CategoryItem> items;
    public Context context;
    public BrowseListener listener;
    public boolean animate;

    public CategoryAdapter(List<WordCategory> categoryItems, Context context, BrowseListener browseListener)
    {
        items = new ArrayList<>(categoryItems);
        this.context = context;
        listener = browseListener;
    }

    /**
     * The flag only takes effect when getView next runs, which is why the grid is told its data
     * changed.
     */
    public void startAnimation()
    {
        animate = true;
        notifyDataSetChanged();
    }

    @Override
    public int getCount()
    { return items.size(); }

    @Override
    public CategoryItem getItem(int i)
    { return items.get(i); }

    @Override
    public long getItemId(int i)
    { return 0; }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup)
    {
        final CategoryItem category = getItem(position);

        if (view == null)
        { view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.list_item_categorised_group, viewGroup, false); }

        TextView titleText =  view.findViewById(R.id.category_title_txt);
        Button categoryBtn =  view.findViewById(R.id.category_btn);

        titleText.setText(category.getTitle());

        // Set icon drawable on dynamic background
        LayerDrawable drawable = (LayerDrawable) context.getDrawable(R.drawable.category_button);
        // The category's own icon replaces the layer with this id, so every button shares the same
        // background shape but shows a different icon.
        drawable.setDrawableByLayerId(R.id.category_btn_drawable,
                context.getDrawable(category.getDrawableId()));
        categoryBtn.setBackground(drawable);

        // Open browse activity when button clicked
        categoryBtn.setOnClickListener((view1) ->
                listener.openBrowse(category.getTitle(),
                category.getDbCategoryName() == null ? null : category.getDbCategoryName(), category.getDrawableId()));

        if (animate)
        {
            // The delay grows with position, so position 3 starts 750 ms after position 0 and the
            // pulses ripple across the grid.
            YoYo.with(Techniques.Pulse)
                    .delay(position * 250)
                    .duration(500)
                    .playOn(categoryBtn);

            // Clearing the flag once the last cell is bound stops later redraws, such as
            // scrolling, from pulsing again.
            if (position == getCount() - 1)
            {
                animate = false;
            }
        }

        return view;
    }
}
