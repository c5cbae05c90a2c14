/*
 * Carries the same three values as PractisedWord, but the long-named getters and setters are
 * marked @Exclude so Firestore does not map them, while getC, getD and getI and their setters
 * expose the confidence, date and word id under one-letter property names.
 */
package co.uk.MiteVel.Models.Word;

import androidx.annotation.Keep;

import com.google.firebase.firestore.Exclude;

@Keep
public class ShortPractisedWord {
    public String wordId;
    public String date;
    public int userConfidence;

    public ShortPractisedWord(){}

    public ShortPractisedWord(String wordId, String date, int userConfidence) {
        this.wordId = wordId;
        this.date = date;
        this.userConfidence = userConfidence;
    }

    public int getC() {
        return userConfidence;
    }

    public String getD() {
        return date;
    }

    /**
     * Excluded from Firestore mapping; getD returns the same field.
     */
    @Exclude
    public String getDate() {
        return date;
    }

    public String getI() {
        return wordId;
    }

    @Exclude
    public int getUserConfidence() {
        return userConfidence;
    }

    @Exclude
    public String getWordId() {
        return wordId;
    }

    public void setC(int userConfidence) {
        this.userConfidence = userConfidence;
    }

    public void setD(String date) {
        this.date = date;
    }

    @Exclude
    public void setDate(String date) {
        this.date = date;
    }

    public void setI(String wordId) {
        this.wordId = wordId;
    }

    @Exclude
    public void setUserConfidence(int userConfidence) {
        this.userConfidence = userConfidence;
    }

    @Exclude
    public void setWordId(String wordId) {
        this.wordId = wordId;
    }
}
