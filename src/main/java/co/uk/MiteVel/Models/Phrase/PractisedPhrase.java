/*
 * Compact practice record that stores a phrase id in i, a date string in d and a confidence in c.
 * Only the i, d and c accessors are persisted. The longer-named aliases are marked with
 * Firestore's @Exclude, so they read and write the same fields without adding duplicate properties
 * to the stored document.
 */
package co.uk.MiteVel.Models.Phrase;

import androidx.annotation.Keep;

import com.google.firebase.firestore.Exclude;

@Keep
public class PractisedPhrase {
    public String i;
    public String d;
    public int c;

    public PractisedPhrase() {
    }

    public PractisedPhrase(String phraseId, String date, int userConfidence) {
        this.i = phraseId;
        this.d = date;
        this.c = userConfidence;
    }

    public int getC() {
        return c;
    }

    public String getD() {
        return d;
    }

    @Exclude
    public String getDate() {
        return d;
    }

    public String getI() {
        return i;
    }

    @Exclude
    public String getPhraseId() {
        return i;
    }

    @Exclude
    public int getUserConfidence() {
        return c;
    }

    public void setC(int c) {
        this.c = c;
    }

    public void setD(String d) {
        this.d = d;
    }

    @Exclude
    public void setDate(String date) {
        this.d = date;
    }

    public void setI(String i) {
        this.i = i;
    }

    @Exclude
    public void setPhraseId(String phraseId) {
        this.i = phraseId;
    }

    @Exclude
    public void setUserConfidence(int userConfidence) {
        this.c = userConfidence;
    }
}
