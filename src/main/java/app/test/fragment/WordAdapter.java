/*
 * Shows each practised word with its first translation as a list row, using DiffUtil so that
 * submitting a new list only rebinds rows that changed. The translation can be tapped to hear it
 * spoken, and the dictionary button hands both text views to the host's openWordDetail for the
 * detail screen.
 */
package app.test.fragment;

import android.content.Context;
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

import app.util.SpeechHelper;

import java.util.Objects;

public class WordAdapter extends ListAdapter<Word, WordAdapter.WordViewHolder> {

    /**
     * Rows match by id, and Objects.equals lets two null ids match. A matched row is rebound only
     * if its word text, popularity or language differs.
     */
    public static final DiffUtil.ItemCallback<Word> diffCallback = new DiffUtil.ItemCallback<Word>() {
        @Override
        public boolean areContentsTheSame(Word oldUser, Word newUser) {
            return oldUser.getWord().equals(newUser.getWord()) && oldUser.getPopularity() == newUser.getPopularity() && oldUser.getLanguage().equals(newUser.getLanguage());
        }
        @Override
        public boolean areItemsTheSame(Word oldItem, Word newItem) {
            return Objects.equals(oldItem.getId(), newItem.getId());
        }
    };

    public TestFragment.TestCallbacks callbacks;
    public Context context;

    public WordAdapter(TestFragment.TestCallbacks callbacks, Context context) {
        super(diffCallback);
        this.callbacks = callbacks;
        this.context = context;
    }

    @Override
    public WordViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_item_two_word_dictionaryable, parent, false);
        return new WordViewHolder(view);
    }

    @Override
    public void onBindViewHolder(WordViewHolder holder, int position) {
        Word word = getItem(position);
        // Each word must have at least one translation; only the first one is shown and spoken.
        Translation translation = word.getTranslations().get(0);

        holder.enWordText.setTransitionName(word.getId());
        // The same translation-plus-"sv" string is passed to openWordDetail below, so the detail
        // screen can find the shared views by transition name.
        holder.esWordText.setTransitionName(translation.getWord() + "sv");

        holder.enWordText.setText(word.getWord());
        holder.esWordText.setText(translation.getWord());

        // The lambda captures this row's word and translation, so a recycled holder gets a new
        // listener each time it is bound.
        holder.dictButton.setOnClickListener(view -> callbacks.openWordDetail(word.getId(), translation.getWord() + "sv", holder.enWordText, holder.esWordText));
        holder.esWordText.setOnClickListener(view -> SpeechHelper.speakWord(context, translation));

    }

    public class WordViewHolder extends RecyclerView.ViewHolder {

        public TextView enWordText;
        public TextView esWordText;
        public Button dictButton;

        public WordViewHolder(View itemView) {
            super(itemView);
            enWordText = itemView.findViewById(R.id.en_word);
            esWordText = itemView.findViewById(R.id.es_word);
            dictButton = itemView.findViewById(R.id.dict_btn);
        }
    }
}
