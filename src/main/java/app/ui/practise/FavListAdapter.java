/*
 * Shows practice lists as a grid of cards in a RecyclerView, with title rows, list cards and one
 * trailing add-list button. getItemViewType picks a layout type for each position,
 * onCreateViewHolder inflates it, and onBindViewHolder fills in the views. Title rows
 * (headerPositions) show only a title. Each list card shows a word or phrase count, a confidence
 * bar and a coloured percentage, and showPhrases switches every card between phrases and words.
 * Taps go to an ItemListener. A long press stores pressedPosition, which the host reads when a
 * context-menu option is chosen.
 */
package app.ui.practise;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.RotateDrawable;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.words.Reviewable;

import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.ListAdapter;

import co.uk.MiteVel.Models.FavWordsGroup;
import co.uk.SpeedSwedish.R;

import com.thekhaeng.pushdownanim.PushDownAnim;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class FavListAdapter extends ListAdapter<FavWordsGroup, FavListAdapter.ViewHolder> {

    /**
     * Both checks return false, so DiffUtil never pairs an old item with a new one and treats each
     * submitted list as removals and insertions of every row.
     */
    public static final DiffUtil.ItemCallback<FavWordsGroup> ITEM_CALLBACK = new DiffUtil.ItemCallback<FavWordsGroup>() {
        @Override
        public boolean areContentsTheSame(FavWordsGroup oldItem, FavWordsGroup newItem) {
            return false;
        }

        @Override
        public boolean areItemsTheSame(FavWordsGroup oldItem, FavWordsGroup newItem) {
            return false;
        }
    };
    public ItemListener listener;
    public boolean showPhrases;
    /**
     * Indexed by confidence times ten, rounded, so confidences from 0.0 to 1.0 use indexes 0 to 10
     * and the last entries share one shade.
     */
    public String[] confidenceColors = new String[] { "#ff0000", "#ff2900", "#ff5300", "#ff7c00", "#ffa500", "#C6B403","#8DC307","#54D10A","#1BE00D","#1BE00D","#1BE00D","#1BE00D"};
    public int listType;
    /**
     * Must be set before any bind or view-type query, since both call contains on it without a
     * null check.
     */
    public List<Integer> headerPositions;
    public Context context;
    public boolean showProgress;
    /**
     * Adapter position of the last long-pressed card; the host reads it when handling a
     * context-menu choice.
     */
    public int pressedPosition;

    public FavListAdapter(ItemListener listener, Context context, int listType, boolean showProgress) {
        super(ITEM_CALLBACK);
        this.listener = listener;
        this.context = context;
        this.listType = listType;
        this.showProgress = showProgress;
    }

    /**
     * getItem throws for an index outside the submitted list, such as the trailing add-button
     * slot, and callers get null instead.
     */
    public FavWordsGroup getGroupSafe(int position) {
        try{
            return getItem(position);
        }catch (Exception e) {
            return null;
        }
    }

    public int getPressedPosition() {
        return pressedPosition;
    }


    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {

        // the item count includes one extra position for the add button
        if(position == getItemCount() -1 && ViewHolder.getAddButton(holder) != null) {
            ViewHolder.getAddButton(holder).setOnClickListener(view -> listener.onAddListClicked());
            return;
        }

        FavWordsGroup item = getItem(position);

        // Title rows and cards both show the group title, so it is set before the header check.
        ViewHolder.getTitleText(holder).setText(item.getTitle());

        if (headerPositions.contains(position)){
            // it's a title so nothing more to bind
            return;
        }


        String wordCountText = showPhrases ?
                context.getString(R.string.int_phrases, item.getPhrases().size()) :
                context.getString(R.string.int_words, item.getWords().size());

        ViewHolder.getWordCountText(holder).setText( wordCountText);

        // Words or phrases are copied into one Reviewable list so both go through the same
        // confidence calculation.
        List<Reviewable> reviewables = new ArrayList<>(showPhrases ? item.getPhrases() : item.getWords());
        double confidence = updateConfidenceBar(reviewables, ViewHolder.getConfidenceBar(holder));
        // For example 0.5 becomes "50%"; the "##.#" pattern prints one decimal only when it is
        // non-zero.
        ViewHolder.getPercentText(holder).setText(new DecimalFormat("##.#").format(confidence * 100 )  + "%");

        //dont set color if not signed in
        String color = confidenceColors[(int) Math.round(confidence*10)];
         // A confidence of exactly zero, which includes untested lists and hidden progress, shows
         // grey instead of the first scale entry.
         ViewHolder.getPercentText(holder).setTextColor(Color.parseColor(confidence == 0 ? "#aaaaaa" : color));

        ViewHolder.getClickableContainer(holder).setOnClickListener(view -> listener.onListClicked(item, Color.parseColor("#edbf00"), listType, confidence));
        PushDownAnim helper = PushDownAnim.setPushDownAnimTo(ViewHolder.getClickableContainer(holder));
        helper.setScale((float) 0.88);
        helper.setDurationPush(250L);

        ViewHolder.getClickableContainer(holder).setLongClickable(true);
        // Item ids 0, 1 and 2 are what the fragment's context-item handler switches on for delete,
        // copy and rename.
        ViewHolder.getClickableContainer(holder).setOnCreateContextMenuListener((menu, v, menuInfo) -> {

            menu.setHeaderTitle(context.getString(R.string.select_an_option));
            menu.add(Menu.NONE, 0, 0, context.getString(R.string.delete_list));
            menu.add(Menu.NONE, 1, 0, context.getString(R.string.copy_list));
            menu.add(Menu.NONE, 2, 0, context.getString(R.string.edit_name));

        });

        // Returning false leaves the long press unconsumed, so the context menu above still opens;
        // the stored position is the index from this bind.
        ViewHolder.getClickableContainer(holder).setOnLongClickListener(view -> {
            pressedPosition = position;
            return false;
        });
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        final View view;
        // Type values come from getItemViewType: 1 for a title, 2 for the add button, anything
        // else for a list card.
        if (viewType == 1){
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_practise_title, parent, false);
        }else if(viewType == 2){
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.new_list_add, parent, false);
        } else {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_fav_list, parent, false);
        }
        return new ViewHolder(view);
    }

    /**
     * Each tested item scores 5 plus its user confidence. Untested items add nothing but still
     * count toward the maximum of 10 per item. Example: four items, two tested with confidence 5
     * each, gives a score of 20 out of 40, so percent is 0.5. The bar then animates to round(750 ×
     * 0.5) = 375 of 1000, and colour index 5 is used.
     */
    public final double updateConfidenceBar(List<Reviewable> reviewables, ProgressBar confidenceBar) {

        // Empty input, or progress switched off, resets the bar to zero and reports 0.
        if (reviewables == null || reviewables.size() == 0 || !showProgress){
            confidenceBar.setMax(1000);
            ObjectAnimator animation = ObjectAnimator.ofInt(confidenceBar, "progress",0);
            animation.setDuration(250);
            animation.start();
            return 0;
        }

        int maxScore = 10 * reviewables.size();
        int score = 0;
        boolean hasBeenTested = false;
        for (Reviewable reviewable : reviewables) {

            if (reviewable.getLastTested() != null) {
                hasBeenTested = true;
                int modifiedConfidence = 5 + reviewable.getUserConfidence();
                score += modifiedConfidence;
            }
        }

        // With no item ever tested, the result is 0 and the bar resets, even though maxScore is
        // above zero.
        if (!hasBeenTested){
            confidenceBar.setMax(1000);
            ObjectAnimator animation = ObjectAnimator.ofInt(confidenceBar, "progress",0);
            animation.setDuration(250);
            animation.start();
            return 0;
        }


        double percent = (double) score / (double) maxScore;

        confidenceBar.setMax(1000);
        // Full confidence fills 750 of the 1000 steps.
        ObjectAnimator animation = ObjectAnimator.ofInt(confidenceBar, "progress", (int) Math.round(750*percent));
        animation.setDuration(500);
        animation.start();
        // The fill colour is set on the GradientDrawable inside the bar's RotateDrawable, using
        // the same scale index as the percent text.
        RotateDrawable rotateDrawable = (RotateDrawable) confidenceBar.getProgressDrawable();
        GradientDrawable inner = (GradientDrawable) rotateDrawable.getDrawable();
        int roundedPercent = (int) Math.round(percent * 10);
        inner.setColor(Color.parseColor(confidenceColors[roundedPercent]));

        return percent;
    }


    public void setShowPhrases(boolean showPhrases) {
        this.showPhrases = showPhrases;
    }

    public void setHeaderPositions(List<Integer> headerPositions) {
        this.headerPositions = headerPositions;
    }

    @Override
    public int getItemCount() {
        // Adds one slot for the add button only when the list holds at least one item, so an empty
        // list shows nothing at all.
        return super.getItemCount() == 0 ? 0 : super.getItemCount() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // The header check runs first, so a header index takes priority over the add-button slot.
        if (headerPositions.contains(position)){
            return 1;
        }
        if(position == getItemCount() - 1){
            return 2;
        }
        // Regular list cards fall through to the default type.
        return super.getItemViewType(position);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder{

        private TextView titleText;
        private TextView wordCountText;
        private ProgressBar confidenceBar;
        private LinearLayout clickableContainer;
        private TextView percentText;
        private Button addButton;

        /**
         * Looks up every view any of the three layouts might hold; ids missing from the inflated
         * layout leave that field null.
         */
        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            titleText = itemView.findViewById(R.id.list_title_txt);
            wordCountText = itemView.findViewById(R.id.num_of_words_txt);
            confidenceBar = itemView.findViewById(R.id.list_confidence_bar);
            clickableContainer = itemView.findViewById(R.id.clickable_fav_container);
            percentText  = itemView.findViewById(R.id.percent_txt);
            addButton = itemView.findViewById(R.id.add_btn);

        }


        public static ProgressBar getConfidenceBar(ViewHolder holder) {
            return holder.confidenceBar;
        }

        public static LinearLayout getClickableContainer(ViewHolder holder) {
            return holder.clickableContainer;
        }

        public static Button getAddButton(ViewHolder holder) {
            return holder.addButton;
        }

        public static TextView getWordCountText(ViewHolder holder) {
            return holder.wordCountText;
        }

        public static TextView getTitleText(ViewHolder holder) {
            return holder.titleText;
        }

        public static TextView getPercentText(ViewHolder holder) {
            return holder.percentText;
        }
    }

    /**
     * Implemented by the host; onListClicked receives the list type and computed confidence from
     * the bound card.
     */
    public interface ItemListener{

        void onListClicked(FavWordsGroup item, int color, int listType, double confidence);
        void onAddListClicked();
    }
}
