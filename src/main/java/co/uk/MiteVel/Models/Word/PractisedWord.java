/*
 * Records one practice result: the id of the word practised, the date kept as a string and the
 * user's confidence score, with a no-argument constructor, getters and setters so a mapper can
 * build and read it property by property.
 */
package co.uk.MiteVel.Models.Word;

import androidx.annotation.Keep;

@Keep
public class PractisedWord {
    public String wordId;
    public String date;
    public int userConfidence;

    public PractisedWord(){}

    public PractisedWord(String wordId, String date, int userConfidence) {
        this.wordId = wordId;
        this.date = date;
        this.userConfidence = userConfidence;
    }

    public String getDate() {
        return date;
    }

    public int getUserConfidence() {
        return userConfidence;
    }

    public String getWordId() {
        return wordId;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setUserConfidence(int userConfidence) {
        this.userConfidence = userConfidence;
    }

    public void setWordId(String wordId) {
        this.wordId = wordId;
    }
}
