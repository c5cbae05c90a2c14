/*
 * Lists letter groups in a RecyclerView, with each row holding a group title above a grid of that
 * group's letters. Binding a row builds a new LetterAdapter from the group's letter list and
 * attaches it to the row's ExpandableHeightGridView. As a result, the grid shows the letters of
 * whichever group the recycled row now displays. The context given at construction is passed on to
 * every LetterAdapter, which uses it for speech.
 */
package app.words.alphabet;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.ListAdapter;
import androidx.recyclerview.widget.RecyclerView;

import co.uk.MiteVel.ExpandableHeightGridView;
import co.uk.SpeedSwedish.R;

import app.client.core.data.alphabet.LetterGroup;

public class LetterGroupAdapter extends ListAdapter<LetterGroup, LetterGroupAdapter.GroupViewHolder>
{
    private Context context;

    private static final DiffUtil.ItemCallback<LetterGroup> DIFF_CALLBACK = new DiffUtil.ItemCallback<LetterGroup>()
    {
        @Override
        public boolean areItemsTheSame(LetterGroup oldItem, LetterGroup newItem)
        {
            // Compares the name references with ==, so two groups count as the same item only when
            // getGroupName returns the same String object.
            return oldItem.getGroupName() == newItem.getGroupName();
        }

        @Override
        public boolean areContentsTheSame(LetterGroup oldItem, LetterGroup newItem)
        {
            // Contents match only when both names are non-null and equal. Two groups with null
            // names therefore never match and are redrawn.
            return oldItem.getGroupName() != null && newItem.getGroupName() != null && oldItem.getGroupName().equals(newItem.getGroupName());
        }
    };

    public LetterGroupAdapter(Context context)
    {
        super(DIFF_CALLBACK);
        this.context = context;
    }

    @NonNull
    @Override
    public GroupViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType)
    {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_letter_group, parent, false);

        return new GroupViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull GroupViewHolder holder, int position)
    {
        LetterGroup group = getItem(position);
        holder.getGroupNameText().setText(group.getGroupName());
        // A new LetterAdapter on every bind replaces any grid adapter left over from the group
        // this recycled row showed before.
        LetterAdapter letterAdapter = new LetterAdapter(context);
        letterAdapter.setLetters(group.getLetters());
        holder.getGridView().setAdapter(letterAdapter);
        holder.getGridView().setExpanded(true);
    }

    class GroupViewHolder extends RecyclerView.ViewHolder
    {
        private TextView groupNameText;
        private ExpandableHeightGridView gridView;

        GroupViewHolder(View itemView)
        {
            super(itemView);

            groupNameText = itemView.findViewById(R.id.group_name_txt);
            gridView = itemView.findViewById(R.id.grid_view);
        }

        TextView getGroupNameText() { return groupNameText; }
        ExpandableHeightGridView getGridView() { return gridView; }
    }


}
