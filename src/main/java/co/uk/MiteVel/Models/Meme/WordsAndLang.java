/*
 * Pairs a language code with a words string, the unit that Meme scans by lang; the empty
 * constructor and setters let a mapper fill it field by field.
 */
package co.uk.MiteVel.Models.Meme;

import androidx.annotation.Keep;

import java.io.Serializable;

@Keep
public class WordsAndLang implements Serializable {
    public String words;
    public String lang;

    public WordsAndLang() {
    }

    /**
     * Argument order is lang first, then words, the reverse of the field order.
     */
    public WordsAndLang(String lang, String words) {
        this.lang = lang;
        this.words = words;
    }

    public String getLang() {
        return lang;
    }

    public String getWords() {
        return words;
    }

    public void setLang(String lang) {
        this.lang = lang;
    }

    public void setWords(String words) {
        this.words = words;
    }
}
