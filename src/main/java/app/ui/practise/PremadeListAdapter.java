/*
 * Shows word categories as cards with a confidence bar, percentage, icon and tinted circle, plus
 * optional title rows at headerPositions. For each card, onBindViewHolder takes the category's
 * words or phrases as showPhrases selects and lets updateProgress compute and animate the
 * confidence. It then colors the percentage and circle and wires the click to
 * FavListAdapter.ItemListener. Both diff callbacks return false, so every submitted list rebinds
 * as all-new items.
 */
package app.ui.practise;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.RippleDrawable;
import android.graphics.drawable.RotateDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import androidx.core.graphics.ColorUtils;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.ListAdapter;

import co.uk.SpeedSwedish.R;

import app.words.Reviewable;
import app.words.WordCategory;

import com.thekhaeng.pushdownanim.PushDownAnim;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class PremadeListAdapter extends ListAdapter<WordCategory, PremadeListAdapter.PremadeViewHolder> {
    public final static DiffUtil.ItemCallback<WordCategory> DIFF_CALLBACK = new DiffUtil.ItemCallback<WordCategory>() {
        @Override
        public boolean areContentsTheSame(@NonNull WordCategory oldItem, @NonNull WordCategory newItem) {
            return false;
        }

        @Override
        public boolean areItemsTheSame(@NonNull WordCategory oldItem, @NonNull WordCategory newItem) {
            return false;
        }
    };
    /**
     * Gets the category, its circle color, a fixed 3 and the computed confidence on click.
     */
    public FavListAdapter.ItemListener clickListener;
    public Context context;
    /**
     * Indexed by Math.round(confidence * 10); indexes 8 to 11 hold the same value.
     */
    public String[] colors = {"#ff0000", "#ff2900", "#ff5300", "#ff7c00", "#ffa500", "#C6B403", "#8DC307", "#54D10A", "#1BE00D", "#1BE00D", "#1BE00D", "#1BE00D"};
    public List<Integer> headerPositions;
    /**
     * With trackProgress false every card shows zero confidence; showPhrases switches the source
     * from words to phrases.
     */
    public boolean showPhrases, trackProgress;

    public PremadeListAdapter(@NonNull FavListAdapter.ItemListener clickListener, Context context, boolean trackProgress, @Nullable final TitleSpanSizeLookup lookup) {
        super(DIFF_CALLBACK);
        this.clickListener = clickListener;
        this.context = context;
        this.trackProgress = trackProgress;
    }

    public WordCategory getItem(int position) {
        return super.getItem(position);
    }

    @Override
    public void onBindViewHolder(@NonNull PremadeListAdapter.PremadeViewHolder holder, int position) {
        final WordCategory category = getItem(position);

        holder.titleText.setText(category.getTitle());

        // Return if title item
        if (headerPositions != null && headerPositions.contains(position))
            return;

        // Copies into Reviewable lists so words and phrases share updateProgress.
        List<Reviewable> reviewables = showPhrases
                ? new ArrayList<>(category.getPhrases())
                : new ArrayList<>(category.getWords());

        // Set and animate progress for category
        final double actualConfidence = updateProgress(reviewables, holder.confidenceBar);

        // Formats percentage with 1 d.p
        String finalPercentText = new DecimalFormat("##.#").format(actualConfidence * 100) + "%";
        holder.percentText.setText(finalPercentText);

        String zeroColor = "#aaaaaa";
        // Exactly zero uses grey, otherwise the scale entry at round(confidence * 10), e.g. 0.4
        // gives colors[4] and "40%".
        String colorStr = actualConfidence == 0
                ? zeroColor
                : colors[(int) Math.round(actualConfidence * 10)];
        holder.percentText.setTextColor(Color.parseColor(colorStr));

        PushDownAnim pushAnimation = PushDownAnim.setPushDownAnimTo(holder.container);
        pushAnimation.setScale(0.88f);
        pushAnimation.setDurationPush(250);

        holder.iconImage.setImageDrawable(context.getDrawable(category.getDrawableId()));

        // Requires the container background to be a LayerDrawable whose second layer is a
        // RippleDrawable whose first layer is a GradientDrawable, otherwise the casts throw
        // ClassCastException.
        RippleDrawable rippleDrawable = (RippleDrawable) ((LayerDrawable) holder.container.getBackground()).getDrawable(1);
        GradientDrawable bgCircle = (GradientDrawable) rippleDrawable.getDrawable(0);

        // True for positions greater than getItemCount() / 2, e.g. with 10 items positions 6 to 9.
        boolean isOddColumn = position > getItemCount() / 2;

        // The post-decrement lowers position by one when it is a multiple of three, and that
        // lowered value feeds the interpolation below.
        int indexInRow = (position % 3 == 0)
                ? position--
                : (position - 1) % 3;

        // Set colors relative to grid position
        float interpolation = ((float) position / (float) getItemCount()) * 2;
        // interpolation is twice the position's share of the list; the later half subtracts 1 and
        // swaps the colors, so the blend runs forward then back, e.g. 10 items: position 4 gives
        // 0.8, position 7 gives 1.4 - 1 = 0.4 with start and end swapped.
        int startColor = Color.parseColor(isOddColumn ? "#edbf00" : "#004B87"),
                endColor = Color.parseColor(isOddColumn ? "#004B87" : "#edbf00");
        int circleColor = ColorUtils.blendARGB(startColor, endColor, isOddColumn ? interpolation - 1 : interpolation);
        bgCircle.setColor(circleColor);

        // Captures this bind's circle color and confidence, so the click reports what the row
        // shows.
        holder.container.setOnClickListener(v -> clickListener.onListClicked(category, circleColor, 3, actualConfidence));
    }

    @Override
    public PremadeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;

        if (viewType != 1) {
            view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.list_item_premade_list, parent, false);
        } else {
            view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.list_item_practise_title, parent, false);
        }

        return new PremadeViewHolder(view);
    }

    /**
     * Each item with a last-tested value adds its user confidence plus 5, and every item adds 10
     * to the maximum, so untested items lower the ratio. E.g. two items, one tested at 3: 8 / 20 =
     * 0.4, and the bar animates to 300 of 1000 (full confidence fills three quarters). Null,
     * empty, untracked or never-tested lists animate to 0 and return 0.
     */
    public final double updateProgress(List<Reviewable> reviewables, ProgressBar confidenceBar) {
        int containsTested = 0, maxScore = 0, reviewableProgress = 0;
        if (reviewables == null || reviewables.size() == 0 || !trackProgress) {
            confidenceBar.setMax(1000);
            ObjectAnimator animation = ObjectAnimator.ofInt(confidenceBar, "progress", 0);
            animation.setDuration(250);
            animation.start();
            return 0;
        }

        for (Reviewable reviewable : reviewables) {
            if (reviewable.getLastTested() != null) {
                containsTested = 1;
                reviewableProgress += reviewable.getUserConfidence() + 5;
            }
            maxScore += 10;
        }

        if (containsTested != 0) {
            double actualConfidence = (double) reviewableProgress / maxScore;

            confidenceBar.setMax(1000);
            ObjectAnimator animation = ObjectAnimator.ofInt(confidenceBar, "progress", (int) Math.round(actualConfidence * 750));
            animation.setDuration(500);
            animation.start();

            // The tint index needs round(confidence * 10) within 0 to 11, and the progress
            // drawable must be a RotateDrawable wrapping a GradientDrawable.
            int score = (int) Math.round(actualConfidence * 10);
            ((GradientDrawable) ((RotateDrawable) confidenceBar.getProgressDrawable()).getDrawable()).setColor(Color.parseColor(colors[score]));

            return actualConfidence;
        } else {
            confidenceBar.setMax(1000);
            ObjectAnimator animation = ObjectAnimator.ofInt(confidenceBar, "progress", 0);
            animation.setDuration(250);
            animation.start();
            return 0;
        }
    }

    public void setShowPhrases(boolean showPhrases) {
        this.showPhrases = showPhrases;
    }


    public void setHeaderPositions(List<Integer> headerPositions) {
        this.headerPositions = headerPositions;
    }

    @Override
    public int getItemViewType(int position) {
        // Without header positions every row is type 0, the card layout.
        if (headerPositions == null) {
            return 0;
        } else {
            return headerPositions.contains(position) ? 1 : super.getItemViewType(position);
        }
    }

    public class PremadeViewHolder extends RecyclerView.ViewHolder {
        public TextView titleText;
        public ProgressBar confidenceBar;
        public ImageView iconImage;
        public LinearLayout container;
        public TextView percentText;

        public PremadeViewHolder(View itemView) {
            super(itemView);

            titleText = itemView.findViewById(R.id.list_title_txt);
            iconImage = itemView.findViewById(R.id.list_icon);
            confidenceBar = itemView.findViewById(R.id.list_confidence_bar);
            container = itemView.findViewById(R.id.clickable_premade_container);
            percentText = itemView.findViewById(R.id.percent_txt);
        }
    }
}
