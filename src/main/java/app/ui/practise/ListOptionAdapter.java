/*
 * Shows flashcard options in a RecyclerView, where positions listed in headerPositions are title
 * rows using their own layout, with no icon or click. Ordinary rows show text and an icon, shrink
 * on press and report the card's score, a fixed color and its hint through OptionClickListener.
 * Both diff callbacks return false, so each submitted list is treated as entirely new items and
 * rebound in full.
 */
package app.ui.practise;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.ListAdapter;

import co.uk.SpeedSwedish.R;

import app.words.Flashcard;

import com.thekhaeng.pushdownanim.PushDownAnim;

import java.util.List;

public class ListOptionAdapter extends ListAdapter<Flashcard, ListOptionAdapter.ListOptionViewHolder> {
    public final static DiffUtil.ItemCallback<Flashcard> DIFF_CALLBACK = new DiffUtil.ItemCallback<Flashcard>() {
        @Override
        public boolean areContentsTheSame(@NonNull Flashcard oldItem, @NonNull Flashcard newItem) {
            return false;
        }

        @Override
        public boolean areItemsTheSame(@NonNull Flashcard oldItem, @NonNull Flashcard newItem) {
            return false;
        }
    };
    public OptionClickListener clickListener;
    public Context context;
    /**
     * Must be set before the list lays out, because getItemViewType and onBindViewHolder call
     * contains on it without a null check.
     */
    public List<Integer> headerPositions;

    public ListOptionAdapter(Context context, @NonNull OptionClickListener clickListener) {
        super(DIFF_CALLBACK);
        this.context = context;
        this.clickListener = clickListener;
    }

    @Override
    public void onBindViewHolder(@NonNull ListOptionViewHolder holder, int position) {
        final Flashcard flashcard = getItem(position);

        holder.titleText.setText(flashcard.getText());

        // Return if title item
        if (headerPositions.contains(position))
            return;

        // The score goes in the flashcardId slot and the hint in the title slot.
        holder.itemView.setOnClickListener(v -> clickListener.onOptionClick(flashcard.getScore(), Color.parseColor("#edbf00"), flashcard.getHint()));

        // getIndex is used as a drawable resource id.
        holder.iconImage.setImageDrawable(context.getDrawable(flashcard.getIndex()));

        PushDownAnim pushAnimation = PushDownAnim.setPushDownAnimTo(holder.itemView);
        pushAnimation.setScale(0.88f);
        pushAnimation.setDurationPush(500);
    }

    @Override
    public ListOptionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        // View type 1, returned by getItemViewType for header positions, inflates the title
        // layout; all other types get the option layout.
        if (viewType != 1) {
            view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.list_item_list_option, parent, false);
        } else {
            view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.list_item_practise_title, parent, false);
        }

        return new ListOptionViewHolder(view);
    }

    public void setHeaderPositions(List<Integer> headerPositions) {
        this.headerPositions = headerPositions;
    }

    @Override
    public int getItemViewType(int position) {
        return headerPositions.contains(position) ? 1 : super.getItemViewType(position);
    }

    public interface OptionClickListener {
        void onOptionClick(int flashcardId, int color, String title);
    }

    public class ListOptionViewHolder extends RecyclerView.ViewHolder {
        public TextView titleText;
        public ImageView iconImage;

        public ListOptionViewHolder(View itemView) {
            super(itemView);

            titleText = itemView.findViewById(R.id.list_title_txt);
            iconImage = itemView.findViewById(R.id.list_icon);
        }
    }
}
