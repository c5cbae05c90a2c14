/*
 * Lists an article's sentences, one per row, and shows reading progress as a translucent
 * background behind the text. Plain strings are wrapped into ArticleSentence items at construction
 * or through loadSentences, and ListAdapter diffs them by sentence text. A row is tinted red
 * across the whole sentence once its item is flagged highlighted. highlight() instead paints a
 * partial span on a visible row and sets the flag once that span reaches the end of the text. Taps
 * and long presses go to the SentenceListener with the row's position, and text size and word
 * snapping are settings shared by all rows.
 */
package app.article.list;

import android.text.SpannableString;
import android.text.Spanned;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.ListAdapter;
import androidx.recyclerview.widget.RecyclerView;

import co.uk.MiteVel.Dictionary.Articles.ArticleSentence;
import co.uk.SpeedSwedish.R;

import java.util.ArrayList;
import java.util.List;

public class ArticleSentenceAdapter extends ListAdapter<ArticleSentence, ArticleSentenceAdapter.SentenceViewHolder> {

    public int textSize;
    public boolean snapToWords;
    public SentenceListener listener;
    public RecyclerView recyclerView;

    public ArticleSentenceAdapter(List<String> sentences, RecyclerView recycler, int textSize,
                                  boolean snapToWords, SentenceListener sentenceListener) {
        super(sentenceDiff);
        loadSentences(sentences);
        recyclerView = recycler;
        listener = sentenceListener;
        this.textSize = textSize;
        this.snapToWords = snapToWords;
    }

    /**
     * Both checks compare sentence text only, so a change in the highlight flag never counts as a
     * content change. Such a change is redrawn by the notifyItemChanged inside setSentenceDone.
     */
    public static final DiffUtil.ItemCallback<ArticleSentence> sentenceDiff = new DiffUtil.ItemCallback<ArticleSentence>() {

        @Override
        public boolean areItemsTheSame(ArticleSentence oldItem, ArticleSentence newItem) {
            return oldItem.getSentence().equals(newItem.getSentence());
        }

        @Override
        public boolean areContentsTheSame(ArticleSentence oldItem, ArticleSentence newItem) {
            return oldItem.getSentence().equals(newItem.getSentence());
        }
    };

    /**
     * Rebinds every row so each one picks up the new size, which onBindViewHolder applies in dip
     * units.
     */
    public void setTextSize(int newSize) {
        textSize = newSize;
        notifyDataSetChanged();
    }

    /**
     * Position -1, RecyclerView's no-position value, and positions past the end are ignored. A row
     * is redrawn only when its flag actually changes, so repeating a call with the same value does
     * nothing.
     */
    public void setSentenceDone(int position, boolean isHighlighted) {
        if(position != -1 && position < getItemCount()) {
            ArticleSentence i = getItem(position);
            if(i.isHighlighted() != isHighlighted) {
                i.setHighlighted(isHighlighted);
                notifyItemChanged(position);
            }
        }
    }

    /**
     * Works only on a row that is currently laid out. For an off-screen position the holder is
     * null and nothing changes, not even the item's flag. The span always starts at index 0, so it
     * covers everything from the start of the sentence up to end.
     */
    public void highlight(int position, int start, int end) {
        ArticleSentenceAdapter.SentenceViewHolder holder = (ArticleSentenceAdapter.SentenceViewHolder)
                recyclerView.findViewHolderForAdapterPosition(position);

        Log.d("kesD", "highlightWord: pos: " + position + " start: " + start + " end: " + end + " holder: " + holder);

        if(holder != null) {
            HighlightSpan hs = new HighlightSpan(0x20, 0xffff0000);

            // For "Jag har en hund" and end 5, the next space at or after index 5 is at 7, so the
            // span covers "Jag har". Inside the last word no space follows, and end stays as
            // given.
            if(snapToWords){
                // Snap to End of word
                int wi = getItem(position).getSentence().indexOf(" ", end);
                if(wi != -1)
                    end = wi;
            }

            // The span is set on the item's own spannable, and the row's TextView is then
            // refreshed from it.
            getItem(position).getSpannable().setSpan(hs, 0, end, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            // The length check below then decides completion. With end 7 on this 15-character
            // sentence the flag stays false, and at end 15 the item is flagged. No notify is sent,
            // so the full red tint appears at the next bind.
            SentenceViewHolder.getSentenceView(holder).setText(getItem(position).getSpannable());

            // If all words in the sentence are highlighted then mark the sentence as highlighted
            if(SentenceViewHolder.getSentenceView(holder).getText().length() <= end)
                getItem(position).setHighlighted(true);
        }
    }

    @Override
    public SentenceViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_item_article_sentence, parent, false);

        return new SentenceViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(SentenceViewHolder holder, int position) {
        ArticleSentence sentence = getItem(position);

        SentenceViewHolder.getSentenceView(holder).setText(sentence.getSentence());
        // Both listeners capture the position at bind time; the long press also passes the current
        // snapToWords setting.
        holder.itemView.setOnClickListener(v -> listener.onSentenceClick(position));
        holder.itemView.setOnLongClickListener(v -> listener.onSentenceLongClick(position, snapToWords));

        // Every bind starts again from the plain sentence text, so the row drops any partial span
        // shown by highlight(). It gets one full-length span instead: red when the item is
        // flagged, white otherwise, both at alpha 0x20.
        SpannableString spannable= new SpannableString(SentenceViewHolder.getSentenceView(holder).getText());
        int hColor = sentence.isHighlighted() ? 0xffff0000 : 0xffffffff;
        HighlightSpan hs = new HighlightSpan(0x20, hColor);
        spannable.setSpan(hs, 0,
                SentenceViewHolder.getSentenceView(holder).length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        SentenceViewHolder.getSentenceView(holder).setText(spannable);
        SentenceViewHolder.getSentenceView(holder).setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);


    }

    public static class SentenceViewHolder extends RecyclerView.ViewHolder {

        public TextView sentenceText;

        public SentenceViewHolder(View itemView) {
            super(itemView);

            sentenceText = itemView.findViewById(R.id.sentence_txt);
        }

        public static TextView getSentenceView(SentenceViewHolder holder) {
            return holder.sentenceText;
        }

    }

    /**
     * Replaces the whole list. Each string becomes a new ArticleSentence, so flags and spans held
     * by earlier items are not carried over.
     */
    public void loadSentences(List<String> sentences) {
        List<ArticleSentence> newList = new ArrayList<>();
        for (String s : sentences) {
            newList.add(new ArticleSentence(s, 0));
        }
        submitList(newList);
    }

    /**
     * Returns ListAdapter's current list, which holds the same items the adapter binds from.
     */
    public List<ArticleSentence> getSentences() {
        return getCurrentList();
    }

    public interface SentenceListener {
        boolean onSentenceLongClick(int position, boolean snapToWords);
        void onSentenceClick(int position);
    }
}
