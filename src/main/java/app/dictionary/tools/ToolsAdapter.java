/*
 * Shows the tools list in a RecyclerView. ToolsAdapter is a ListAdapter that diffs DictionaryTool
 * items by title and binds each row's title, description, icon and badge label through
 * ToolViewHolder. It reports taps as tool ids to an OnToolClickListener. Rows of coming-soon tools
 * are greyed and swallow clicks.
 */
package app.dictionary.tools;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Build;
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

import com.thekhaeng.pushdownanim.PushDownAnim;

import java.util.List;

public class ToolsAdapter extends ListAdapter<DictionaryTool, ToolsAdapter.ToolViewHolder> {

    /**
     * Titles act as the identity of a tool for diffing; description, icon, id and badge are not
     * compared.
     */
    public static final DiffUtil.ItemCallback<DictionaryTool> DIFF_CALLBACK =
            new DiffUtil.ItemCallback<DictionaryTool>() {
                @Override
                public boolean areContentsTheSame(@NonNull DictionaryTool oldItem, @NonNull DictionaryTool newItem) {
                    // Contents match only when both titles are non-null and equal, so two null
                    // titles count as changed.
                    return oldItem.getTitle() != null && newItem.getTitle() != null &&
                            oldItem.getTitle().equals(newItem.getTitle());
                }
                @Override
                public boolean areItemsTheSame(@NonNull DictionaryTool oldItem, @NonNull DictionaryTool newItem) {
                    // Compares title references with ==, so this is true when both items hold the
                    // same String instance or both titles are null.
                    return (oldItem.getTitle() == newItem.getTitle());
                }
            };
    public OnToolClickListener listener;

    /**
     * Receives the toolId of the tapped row; mapping ids to screens is the listener's job.
     */
    public interface OnToolClickListener {
        void onToolClick(int toolId);
    }

    public ToolsAdapter(OnToolClickListener listener,
                        @NonNull List<DictionaryTool> dictionaryTools) {
        super(DIFF_CALLBACK);
        // The list is submitted before the listener is stored. Rows are bound only after the
        // adapter is attached, and by then the field is set.
        submitList(dictionaryTools);
        this.listener = listener;
    }



    @Override
    public void onBindViewHolder(ToolViewHolder holder, int position) {
        final DictionaryTool tool = getItem(position);
        ToolViewHolder.getTitleView(holder).setText(tool.getTitle());
        ToolViewHolder.getDescriptionView(holder).setText(tool.getDescription());
        ToolViewHolder.getImageView(holder).setImageResource(tool.getIconRes());

        // The handler closes over this row's tool, so rebinding a recycled holder replaces it with
        // a handler for the new item.
        holder.itemView.setOnClickListener(view -> {
            if(!tool.isComingSoon())
                listener.onToolClick(tool.getToolId());
        });

        // Usable tools get a null tint, so a recycled row that last showed a coming-soon tool
        // loses its grey.
        holder.itemView.setBackgroundTintList(tool.isComingSoon() ?
                ColorStateList.valueOf(Color.parseColor("#eeeeee")) : null);

        // Each branch sets visibility, text, colour, drawable and tint of the state view, because
        // holders are reused and would otherwise keep the previous row's label. Tools with no
        // badge reach the last branch, which hides the view.
        if (tool.isComingSoon()){
            ToolViewHolder.getStateView(holder).setVisibility(View.VISIBLE);
            ToolViewHolder.getStateView(holder).setText("Coming Soon");
            ToolViewHolder.getStateView(holder).setTextColor(Color.parseColor("#666666"));
            ToolViewHolder.getStateView(holder).setCompoundDrawablesWithIntrinsicBounds(0,
                    0, R.drawable.ic_lock, 0);
            // setCompoundDrawableTintList exists only from API 23 (M); on older versions the lock
            // icon keeps its own colours.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            ToolViewHolder.getStateView(holder).setCompoundDrawableTintList(ColorStateList
                    .valueOf(Color.parseColor("#666666")));
        } else if (tool.isPremium()){
            ToolViewHolder.getStateView(holder).setVisibility(View.VISIBLE);
            ToolViewHolder.getStateView(holder).setText("Premium Tool");
            ToolViewHolder.getStateView(holder).setTextColor(Color.parseColor("#D4AF37"));
            ToolViewHolder.getStateView(holder).setCompoundDrawablesWithIntrinsicBounds(0,
                    0, R.drawable.small_premium_shield, 0);
            // Clears any tint left from an earlier binding, so the premium shield shows its own
            // colours.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            ToolViewHolder.getStateView(holder).setCompoundDrawableTintList(null);
        } else if (tool.isNew()){
            ToolViewHolder.getStateView(holder).setVisibility(View.VISIBLE);
            ToolViewHolder.getStateView(holder).setText("New Tool");
            ToolViewHolder.getStateView(holder).setTextColor(Color.parseColor("#ff0000"));
            ToolViewHolder.getStateView(holder).setCompoundDrawablesWithIntrinsicBounds(0,
                    0, R.drawable.ic_new_release, 0);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                ToolViewHolder.getStateView(holder).setCompoundDrawableTintList(ColorStateList
                        .valueOf(Color.parseColor("#ff0000")));
        } else
            ToolViewHolder.getStateView(holder).setVisibility(View.GONE);

        PushDownAnim.setPushDownAnimTo(holder.itemView);


    }

    @NonNull
    @Override
    public ToolViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflates without attaching to the parent, because RecyclerView adds the row itself.
        return new ToolViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_item_tool, parent, false));
    }

    /**
     * Looks up the four row views once per inflated row; the static getters only return these
     * fields.
     */
    public static class ToolViewHolder extends RecyclerView.ViewHolder {
        public TextView titleText;
        public TextView descriptionText;
        public ImageView toolImage;
        public TextView stateText;

        public ToolViewHolder(View itemView) {
            super(itemView);

            titleText = itemView.findViewById(R.id.title_txt);
            descriptionText = itemView.findViewById(R.id.description_txt);
            stateText = itemView.findViewById(R.id.state_txt);
            toolImage = itemView.findViewById(R.id.tool_img);
        }


        @NonNull
        public static TextView getTitleView(@NonNull ToolViewHolder holder) {
            return holder.titleText;
        }

        @NonNull
        public static TextView getDescriptionView(@NonNull ToolViewHolder holder) {
            return holder.descriptionText;
        }

        @NonNull
        public static ImageView getImageView(@NonNull ToolViewHolder holder) {
            return holder.toolImage;
        }

        @NonNull
        public static TextView getStateView(@NonNull ToolViewHolder holder) {
            return holder.stateText;
        }
    }

}
