package co.uk.MiteVel.Dictionary.Articles;

import android.text.SpannableString;

import androidx.annotation.Keep;

/**
 * Class which holds a single sentence from the article.
 * It also holds a spannable string of the sentence.
 */
@Keep
public class ArticleSentence {
    public String sentence;
    // Each spannable string will show a sentence from the article
    public SpannableString spannable;
    // The progress of the sentence
    public int progress;
    // Boolean for whether the sentence is highlighted or not
    public boolean highlighted;

    public ArticleSentence(String str, int progress) {
        // Every sentence ends with a full stop. For example, "Hej" becomes "Hej.", while "Hej." is
        // left alone. A null str throws here.
        if (!str.endsWith(".")) {
            str = str + ".";
        }
        sentence = str;
        this.progress = progress;
        // The spannable is built from the normalised sentence. setSentence and setProgress do not
        // rebuild it.
        spannable = new SpannableString(sentence);
    }

    /**
     * Leaves sentence and spannable null and progress at 0.
     */
    public ArticleSentence(){}

    public int getProgress() {
        return progress;
    }

    public String getSentence() {
        return sentence;
    }

    public SpannableString getSpannable() {
        return spannable;
    }

    public boolean isHighlighted() {
        return highlighted;
    }

    public void setHighlighted(boolean highlighted) {
        this.highlighted = highlighted;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public void setSentence(String sentence) {
        this.sentence = sentence;
    }

    public void setSpannable(SpannableString spannable) {
        this.spannable = spannable;
    }

}
