/*
 * Records one search: the item id, its primary text and translation, a long value for when it was
 * searched, and whether it was a phrase. The class is plain data with getters and setters.
 */
package co.uk.MiteVel.Models;

import androidx.annotation.Keep;

/**
 * This class defines each item in the search history.
 */
@Keep
@SuppressWarnings("unused")
public class SearchHistoryItem {
    public String primary;
    public String translation;
    public String id;
    /**
     * The unit of this long value is not fixed anywhere in this class.
     */
    public long searched;
    public boolean isPhrase;

    public SearchHistoryItem() {
    }

    /**
     * The id comes first here even though primary and translation are declared before it.
     */
    public SearchHistoryItem(String id, String primary, String translation, long searched, boolean isPhrase) {
        this.id = id;
        this.primary = primary;
        this.translation = translation;
        this.searched = searched;
        this.isPhrase = isPhrase;
    }

    public String getId() {
        return id;
    }

    public String getPrimary() {
        return primary;
    }

    public long getSearched() {
        return searched;
    }

    public String getTranslation() {
        return translation;
    }

    /**
     * Under bean naming rules these accessors describe a property called phrase, while the field
     * itself is named isPhrase.
     */
    public boolean isPhrase() {
        return isPhrase;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setPhrase(boolean phrase) {
        isPhrase = phrase;
    }

    public void setPrimary(String primary) {
        this.primary = primary;
    }

    public void setSearched(long searched) {
        this.searched = searched;
    }

    public void setTranslation(String translation) {
        this.translation = translation;
    }
}
