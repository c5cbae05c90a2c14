/*
 * Shows translation history items as rows, each with its input text and how long ago it was
 * translated. A row tap and its remove button each report the bound item to one of two listeners
 * given to the constructor. The adapter keeps the caller's list itself rather than a copy. The
 * caller changes that list and then calls refresh or onItemRemoved so the RecyclerView redraws.
 */
package app.translate.ui;

import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import co.uk.MiteVel.Models.TranslationHistoryItem;
import co.uk.SpeedSwedish.R;

import app.util.UiUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The translator's history: each earlier input with how long ago it was translated. Tapping a row
 * puts its text back into the input, the remove button deletes it.
 */
public class HistoryAdapter extends RecyclerView.Adapter<HistoryAdapter.HistoryViewHolder> {

    /**
     * Receives the item that was bound to the row, not a position, so it still names the right
     * entry after other rows shift.
     */
    public interface ItemClickListener {
        void onItemClicked(TranslationHistoryItem item);
    }

    public interface RemoveListener {
        void onRemoveClicked(TranslationHistoryItem item);
    }

    private final ItemClickListener clickListener;
    private final RemoveListener removeListener;
    private final Resources resources;
    // The list the translator adds to and removes from; it is shown as it is
    private List<TranslationHistoryItem> items = new ArrayList<>();

    public HistoryAdapter(ItemClickListener clickListener, RemoveListener removeListener, Resources resources) {
        this.clickListener = clickListener;
        this.removeListener = removeListener;
        this.resources = resources;
    }

    /**
     * A null list becomes an empty one, so getItemCount never has to deal with null. The given
     * list is kept as is, so later edits to it appear only after refresh or onItemRemoved.
     */
    public void setItems(List<TranslationHistoryItem> items) {
        this.items = items == null ? new ArrayList<>() : items;
        notifyDataSetChanged();
    }

    public void refresh() {
        notifyDataSetChanged();
    }

    /**
     * The list must already be without the item, because notifyItemRemoved makes the RecyclerView
     * read getItemCount again. A negative index such as -1 sends no notification at all.
     */
    public void onItemRemoved(int index) {
        if (index < 0) return;
        notifyItemRemoved(index);
    }

    @NonNull
    @Override
    public HistoryViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_translation_history, parent, false);
        return new HistoryViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull HistoryViewHolder holder, int position) {
        TranslationHistoryItem item = items.get(position);
        holder.inputText.setText(item.getInput());
        holder.timeText.setText(UiUtils.formatRelativeTime(resources, item.getTime(), true, false));
        // Both lambdas capture the item from this bind. When the holder is reused, a click reports
        // whatever row it was most recently bound to.
        holder.itemView.setOnClickListener(v -> clickListener.onItemClicked(item));
        holder.removeButton.setOnClickListener(v -> removeListener.onRemoveClicked(item));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public static class HistoryViewHolder extends RecyclerView.ViewHolder {
        public TextView inputText, timeText;
        public Button removeButton;

        public HistoryViewHolder(View itemView) {
            super(itemView);
            inputText = itemView.findViewById(R.id.history_input_txt);
            timeText = itemView.findViewById(R.id.history_time_txt);
            removeButton = itemView.findViewById(R.id.history_remove_btn);
        }
    }
}
