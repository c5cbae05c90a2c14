/*
 * Backs the grid of the user's favourite lists: each cell shows a list's title and its word and
 * phrase counts, opens that list through the BrowseListener on a tap, and offers delete, copy and
 * rename in a long-press context menu. The long-click listener stores the pressed position before
 * the context menu appears, so whoever handles the chosen item reads it back through
 * getSelectedPosition.
 */
package app.ui.browse;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import co.uk.MiteVel.Models.FavWordsGroup;
import co.uk.SpeedSwedish.R;

import app.words.WordCategory;

import java.util.ArrayList;
import java.util.List;

// Adapter to show collection of user's created lists in a grid
public class FavWordsAdapter extends BaseAdapter
{
    /**
     * Stays 0 until a cell is long-pressed, and then keeps the last pressed position.
     */
    public int selectedPosition;
    public List<FavWordsGroup> groups;
    public BrowseListener listener;
    public Context context;

    public FavWordsAdapter(List<WordCategory> favWordsGroups, Context context, BrowseListener browseListener)
    {
        this.groups = new ArrayList<>(favWordsGroups);
        this.context = context;
        listener = browseListener;
    }

    @Override
    public int getCount()
    { return groups.size(); }

    @Override
    public FavWordsGroup getItem(int i)
    { return groups.get(i); }

    public int getSelectedPosition()
    {
        return selectedPosition;
    }

    public void setSelectedPosition(int selectedPosition)
    {
        this.selectedPosition = selectedPosition;
    }

    @Override
    public long getItemId(int i)
    { return 0; }

    /**
     * Only replaces the data with a copy and does not redraw, so the caller must call
     * notifyDataSetChanged afterwards.
     */
    public void setGroups(List<FavWordsGroup> groups)
    {
        this.groups = new ArrayList<>(groups);
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup)
    {
        final FavWordsGroup group = getItem(position);

        if (view == null)
        { view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.list_item_fav_list_group, viewGroup, false); }

        LinearLayout layout = view.findViewById(R.id.fav_list_btn);
        TextView titleText =  view.findViewById(R.id.title_txt);
        TextView wordsText = view.findViewById(R.id.words_count_txt);
        TextView phrasesText = view.findViewById(R.id.phrases_count_txt);

        // Show total number of words and phrases in list
        phrasesText.setText(String.format(context.getString(R.string.phrases_colon), group.getPhrases().size()));
        // The counts are the sizes of the group's lists, so a list holding 3 phrases and 5 words
        // passes 3 and 5 into the formatted strings.
        wordsText.setText(String.format(context.getString(R.string.words_colon), group.getWords().size()));

        titleText.setText(group.getTitle());

        // Make fav list button trigger context menu on long click
        layout.setLongClickable(true);
        layout.setOnCreateContextMenuListener((menu, v, contextMenuInfo) ->
        {
            menu.setHeaderTitle(context.getString(R.string.select_an_option));
            // Item ids 0, 1 and 2 are what the menu handler switches on to delete, show or rename
            // the list, so they must stay in step with it.
            menu.add(0, 0, 0, context.getString(R.string.delete_list));
            menu.add(0, 1, 0, context.getString(R.string.copy_list));
            menu.add(0, 2, 0, context.getString(R.string.edit_name));
        });

        layout.setOnLongClickListener(arg0 ->
        {
            // Set selected position
            setSelectedPosition(position);
            // Returning false leaves the long click unconsumed, so the view still goes on to show
            // its context menu.
            return false;
        });

        // Open browse activity when button clicked
        layout.setOnClickListener(view1 ->
                listener.openBrowse(group.getTitle(),
                group.getDbCategoryName() == null ? null : group.getDbCategoryName(), group.getDrawableId()));

        return view;
    }
}
