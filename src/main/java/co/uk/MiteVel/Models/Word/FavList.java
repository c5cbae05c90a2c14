/*
 * Holds a titled favourites list as string ids of words and phrases; Word.getWordIdGroups fills
 * one per group title through addWordId and addPhraseId. Either id list may stay null until its
 * first add, and the getters then hand back a new empty list, so ids must be stored through the
 * add methods rather than through a returned list.
 */
package co.uk.MiteVel.Models.Word;

import androidx.annotation.Keep;

import java.util.ArrayList;
import java.util.List;

@Keep
public class FavList {
    public String title;
    public List<String> wordIds;
    public List<String> phraseIds;

    public FavList(String title, List<String> wordIds) {
        this.title = title;
        this.wordIds = wordIds;
    }

    public FavList(String title) {
        this.title = title;
    }

    public FavList(){}

    /**
     * The boolean is never read; it only gives this overload a signature distinct from the
     * List<String> one, since both lists erase to List.
     */
    public FavList(String title, List<Word> wordIds, boolean both) {
        this.title = title;
        List<String> ids = new ArrayList<>();
        for(Word w: wordIds)
            ids.add(w.getId());
        this.wordIds = ids;
    }

    public void addWordId(String id) {
        if(wordIds == null)
            wordIds = new ArrayList<>();
        wordIds.add(id);
    }

    public void addPhraseId(String id) {
        if(phraseIds == null)
            phraseIds = new ArrayList<>();
        phraseIds.add(id);
    }

    public List<String> getPhraseIds() {
        return phraseIds == null ? new ArrayList<>() : phraseIds;
    }

    public String getTitle() {
        return title;
    }

    public List<String> getWordIds() {
        return wordIds == null ? new ArrayList<>() : wordIds;
    }

    public void setPhraseIds(List<String> phraseIds) {
        this.phraseIds = phraseIds;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setWordIds(List<String> wordIds) {
        this.wordIds = wordIds;
    }
}
