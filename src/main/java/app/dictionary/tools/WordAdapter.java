/*
 * Lists Word entries in a RecyclerView that mixes two row types. An entry whose word text is "#"
 * (in any case) gets the word-class header layout, and every other entry gets the
 * word-and-translation layout. getItemViewType returns the layout id as the view type, and
 * onCreateViewHolder inflates by that id. onBindViewHolder tells the two row types apart by
 * whether the row contains a word-class text view. When the adapter is built with clickable set,
 * tapping a word row speaks the text the row shows.
 */
package app.dictionary.tools;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.ListAdapter;
import androidx.recyclerview.widget.RecyclerView;

import co.uk.MiteVel.Models.Word.Word;
import co.uk.SpeedSwedish.R;

import app.util.SpeechHelper;

public class WordAdapter extends ListAdapter<Word, WordAdapter.WordViewHolder>
{
    private Context context;
    private boolean clickable;

    /**
     * DiffUtil treats entries with equal ids as the same item. It redraws an entry only when its
     * word, popularity or language has changed.
     */
    private static final DiffUtil.ItemCallback<Word> DIFF_CALLBACK = new DiffUtil.ItemCallback<Word>()
    {
        @Override
        public boolean areItemsTheSame(Word oldItem, Word newItem)
        {
            return oldItem.getId() == newItem.getId();
        }

        @Override
        public boolean areContentsTheSame(Word oldItem, Word newItem)
        {
            return oldItem.getWord().equals(newItem.getWord()) &&
                    oldItem.getPopularity() == newItem.getPopularity() &&
                    oldItem.getLanguage().equals(newItem.getLanguage());
        }
    };

    public WordAdapter(Context context, boolean clickable)
    {
        super(DIFF_CALLBACK);
        this.context = context;
        this.clickable = clickable;
    }

    @NonNull
    @Override
    public WordAdapter.WordViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType)
    {

        // The view type is a layout resource id. Type 0, from the default getItemViewType, falls
        // through to the word-and-translation layout.
        View itemView = viewType == R.layout.list_item_word_class ? LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_word_class, parent, false) :
                LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_word_top_trans_bottom, parent, false);

        return new WordAdapter.WordViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull WordAdapter.WordViewHolder holder, int position)
    {

        Word word = getItem(position);

        // Only the header layout contains wordClassText, so a non-null view marks a header row.
        // Its text is the full class name built from the entry's getLanguage value and the app
        // resources.
        if (holder.getWordClassText() != null)
        {
            holder.getWordClassText().setText(Word.getFullWordClassName(word.getLanguage(), context.getResources()));
        }
        else
        {
            holder.getWordText().setText(word.getWord());
            holder.getTranslationsText().setText(word.getTranslation(false));

            // clickable stays fixed for the adapter's life, and header rows use a different view
            // type, so a recycled word row never keeps a listener from the other mode. The tap
            // reads the row's current text at click time, not a value captured at bind.
            if (clickable)
                holder.itemView.setOnClickListener(v -> SpeechHelper.speakText(context, holder.getWordText().getText().toString(), false, null));
        }
    }

    @Override
    public int getItemViewType(int position)
    {
        // For "#" this returns the header layout id; for anything else it returns RecyclerView's
        // default type, 0.
        if (getItem(position).getWord().equalsIgnoreCase("#"))
            return R.layout.list_item_word_class;
        else
            return super.getItemViewType(position);
    }

    @Override
    public int getItemCount()
    {
        return super.getItemCount();
    }

    class WordViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener
    {
        private TextView wordText, translationsText, wordClassText;
        private Button conjugateButton;

        WordViewHolder(View itemView)
        {
            super(itemView);

            // Each layout holds only some of these ids, so fields for views that are absent from
            // the inflated layout stay null.
            wordText = itemView.findViewById(R.id.row_word);
            translationsText = itemView.findViewById(R.id.row_translations);
            wordClassText = itemView.findViewById(R.id.wordClassTxt);
            conjugateButton = itemView.findViewById(R.id.conjugate_btn);
        }

        TextView getWordClassText() { return wordClassText; }
        TextView getWordText() { return wordText; }
        TextView getTranslationsText() { return translationsText; }

        @Override
        public void onClick(View view)
        {
            // speaks the word only for Swedish entries
            Word word = getItem(getAdapterPosition());

            if (word.getLanguage().equalsIgnoreCase("sv"))
                SpeechHelper.speakWord(context, word);
        }
    }
}
