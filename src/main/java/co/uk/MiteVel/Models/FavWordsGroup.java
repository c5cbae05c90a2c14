/*
 * Holds a titled group of favourite Word and Phrase items that can be listed like a category and
 * sorted by size. Both lists may start null. The add methods and the list getters create an empty
 * ArrayList on first use, so callers that go through them never see null. Direct field reads, the
 * one-argument constructor or the setters can still leave a list null. compareTo orders groups by
 * descending word count.
 */
package co.uk.MiteVel.Models;

import androidx.annotation.Keep;

import co.uk.MiteVel.Models.Phrase.Phrase;
import co.uk.MiteVel.Models.Word.Word;

import app.words.CategoryItem;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * This class is a wrapper for both Word and Phrase items, forming a "Favourite Words Group".
 * <p>
 * Implements {@code CategoryItem} so the group can be shown like a category.
 */
@Keep
public class FavWordsGroup implements Comparable<FavWordsGroup>, CategoryItem, Serializable {
    public String title;
    public List<Word> words;
    public List<Phrase> phrases;

    public FavWordsGroup(String title) {
        this.title = title;
    }

    public FavWordsGroup(String title, List<Word> words, List<Phrase> phrases) {
        this.title = title;
        this.words = words;
        this.phrases = phrases;
    }

    @SuppressWarnings("unused")
    public void addPhrase(Phrase phrase) {
        if (phrases == null) {
            phrases = new ArrayList<>();
        }
        phrases.add(phrase);
    }

    @SuppressWarnings("unused")
    public void addWord(Word word) {
        if (words == null) {
            words = new ArrayList<>();
        }
        words.add(word);
    }

    @Override
    public int compareTo(FavWordsGroup favoriteGroup) {
        // The operands are swapped so that larger groups sort first. If this group has 5 words and
        // the other has 2, Integer.valueOf(2).compareTo(5) is negative, so this group sorts first.
        // Going through getWords makes a null list count as zero.
        return Integer.valueOf(favoriteGroup.getWords().size()).compareTo(getWords().size());
    }

    @Override
    public int getDrawableId() {
        // No drawable, premium drawable or database category name backs this group, so these
        // CategoryItem methods return -1 or null.
        return -1;
    }

    @Override
    @SuppressWarnings("SameReturnValue")
    public String getDbCategoryName() {
        return null;
    }

    @Override
    public int getPremiumDrawableId() {
        return -1;
    }

    @SuppressWarnings("WeakerAccess")
    public List<Phrase> getPhrases() {
        if (phrases == null) {
            phrases = new ArrayList<>();
        }
        return phrases;
    }

    @Override
    @SuppressWarnings("WeakerAccess")
    public String getTitle() {
        return title;
    }

    @SuppressWarnings("WeakerAccess")
    public List<Word> getWords() {
        if (words == null) {
            words = new ArrayList<>();
        }
        return words;
    }

    @SuppressWarnings("WeakerAccess")
    public void setPhrases(List<Phrase> phrases) {
        this.phrases = phrases;
    }

    @SuppressWarnings("unused")
    public void setTitle(String title) {
        this.title = title;
    }

    @SuppressWarnings("unused")
    public void setWords(List<Word> words) {
        this.words = words;
    }
}
