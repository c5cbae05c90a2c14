package app.test.fragment;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import b.v.e.h_2;
import b.v.e.q;

import co.uk.MiteVel.Models.Word.Translation;
import co.uk.MiteVel.Models.Word.Word;
import co.uk.SpeedSwedish.R;

import app.util.SpeechHelper;

import java.util.Objects;

public class WordAdapter extends q<Word, WordAdapter.WordViewHolder> {

    public static final h_2.f_2<Word> diffCallback = new h_2.f_2<Word>() {
        @Override
        public boolean a(Word oldUser, Word newUser) {
            return oldUser.getWord().equals(newUser.getWord()) && oldUser.getPopularity() == newUser.getPopularity() && oldUser.getLanguage().equals(newUser.getLanguage());
        }
        @Override
        public boolean b(Word oldItem, Word newItem) {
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
    public WordViewHolder K(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_item_two_word_dictionaryable, parent, false);
        return new WordViewHolder(view);
    }

    @Override
    public void I(WordViewHolder holder, int position) {
        Word word = V(position);
        Translation translation = word.getTranslations().get(0);

        holder.enWordText.setTransitionName(word.getId());
        holder.esWordText.setTransitionName(translation.getWord() + "sv");

        holder.enWordText.setText(word.getWord());
        holder.esWordText.setText(translation.getWord());

        holder.dictButton.setOnClickListener(view -> callbacks.openWordDetail(word.getId(), translation.getWord() + "sv", holder.enWordText, holder.esWordText));
        holder.esWordText.setOnClickListener(view -> SpeechHelper.speakWord(context, translation));

    }

    public class WordViewHolder extends RecyclerView.e0 {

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
