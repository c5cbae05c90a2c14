/*
 * Lists words and appends one extra add-button row when showAddButton is set, so the count is the
 * list size plus one and the last position uses the button layout. Word rows show the word and its
 * first translation, ordered by language code. Taps on word rows go to WordClickListener, and taps
 * on the add button go to AddListener. Long press records the row position and opens a one-item
 * context menu that the listening fragment handles.
 */
package app.practise;

import android.content.Context;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.ListAdapter;

import co.uk.MiteVel.Models.Word.Translation;
import co.uk.MiteVel.Models.Word.Word;
import co.uk.SpeedSwedish.R;

import com.thekhaeng.pushdownanim.PushDownAnim;

public class WordAdapter extends ListAdapter<Word, WordAdapter.WordViewHolder> {
    /**
     * Items are matched by id, and content counts as unchanged when word text, popularity and
     * language all match.
     */
    public static final DiffUtil.ItemCallback<Word> DIFF_CALLBACK = new DiffUtil.ItemCallback<Word>() {
        @Override
        public boolean areContentsTheSame(Word oldWord, Word newWord) {
            return oldWord.getWord().equals(newWord.getWord())
                    && oldWord.getPopularity() == newWord.getPopularity()
                    && oldWord.getLanguage().equals(newWord.getLanguage());
        }

        @Override
        public boolean areItemsTheSame(Word oldWord, Word newWord) {
            return oldWord.getId() == newWord.getId();
        }
    };
    public WordClickListener clickListener;
    public AddListener addListener;
    public Context context;
    public boolean showAddButton;
    /**
     * The most recently bound add button, kept so that setAddEnabled can toggle it; it stays null
     * until that row is bound.
     */
    public Button addButton;
    /**
     * Written on long press and read by the fragment when a context menu item is chosen; it starts
     * at 0.
     */
    public int selectedPosition;

    public WordAdapter(WordClickListener clickListener, boolean showAddButton, AddListener addListener,
                Context context) {
        super(DIFF_CALLBACK);
        this.showAddButton = showAddButton;
        this.clickListener = clickListener;
        this.addListener = addListener;
        this.context = context;
    }

    @Override
    public int getItemCount() {
        // With 5 words and the add button shown this returns 6, and position 5 is the button row.
        return super.getItemCount() + ((showAddButton) ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        //needs an add button
        if (position == getItemCount()-1 && showAddButton)
            return R.layout.list_item_button_holder;
        else
            return R.layout.list_item_word_holder;
    }

    @Override
    public WordViewHolder onCreateViewHolder(ViewGroup parent, int layout) {
        View view;
        // Only the word layout is checked; any other type gets the button layout.
        if (layout == R.layout.list_item_word_holder)
             view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_word_holder, parent, false);
        else
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_button_holder, parent, false);

        // Both row kinds use WordViewHolder; views that a layout lacks come back null from
        // findViewById.
        return new WordViewHolder(view, clickListener);
    }
    @Override
    public void onBindViewHolder(WordViewHolder holder, int position) {

        //add button?

        if (position == getItemCount()-1 && showAddButton) {

            holder.addButton.setOnClickListener(v -> addListener.onAddClick());

            addButton = holder.addButton;
            PushDownAnim.setPushDownAnimTo(addButton);
        }
        else {

            Word word = getItem(position);
            String englishText = "";
            String spanishText = "";

            // A "def" word puts its own text in englishText and its translation in spanishText,
            // and an "sv" word the reverse; any other language leaves both empty.
            if (word.getLanguage().equalsIgnoreCase("def")) {

                englishText = word.getWord();
                spanishText = word.getTranslations().get(0).getWord();
            } else if (word.getLanguage().equalsIgnoreCase("sv")) {

                englishText = word.getTranslations().get(0).getWord();
                spanishText = word.getWord();
            }

            holder.englishText.setText(englishText);
            holder.spanishText.setText(spanishText);
        }

        // Returning false lets the long press continue to the context menu. This listener is also
        // set on the add-button row, so it can record that row's position too.
        holder.itemView.setOnLongClickListener(v -> {
            setSelectedPosition(holder.getAdapterPosition());
            return false;
        });
    }

    public void setAddEnabled(boolean enabled) {
        if (addButton != null)
            addButton.setEnabled(enabled);
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public void setSelectedPosition(int position) {
        selectedPosition = position;
    }

    public Word getWordAt(int position) {
        return getItem(position);
    }

    public Word getWord2(int position) { return getWordAt(position); }

    public void setWords(java.util.List<Word> words) { submitList(words); }

    public interface WordClickListener {
        void onItemClick(int position);
    }

    public interface AddListener {
        void onAddClick();
    }

    public class WordViewHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener, View.OnCreateContextMenuListener {

        public TextView englishText;
        public TextView spanishText;
        public Button addButton;
        public WordClickListener clickListener;

       public WordViewHolder(View view, WordClickListener clickListener) {
           super(view);
            englishText = view.findViewById(R.id.engWord);
            spanishText = view.findViewById(R.id.spaWord);
            addButton = view.findViewById(R.id.list_btn_add);
            this.clickListener = clickListener;

           // The view holder registers itself for both the click and the context menu on the row.
           view.setLongClickable(true);
           view.setOnCreateContextMenuListener(this);
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Clicks are forwarded only when the row has no list_btn_add view, so rows carrying
            // the add button report no item clicks.
            if (addButton == null)
                clickListener.onItemClick(getAdapterPosition());
        }

        @Override
        public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
            // Uses the outer adapter's context; the item's id 0 is the value the fragment checks
            // in onContextItemSelected.
            menu.setHeaderTitle(context.getString(R.string.select_an_option));
            menu.add(0, 0, 0, context.getString(R.string.add_to_list));
        }
    }
}
