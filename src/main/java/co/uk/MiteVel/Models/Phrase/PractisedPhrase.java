package co.uk.MiteVel.Models.Phrase;

import androidx.annotation.Keep;

import e.c.f.v.l_2;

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

    @l_2
    public String getDate() {
        return d;
    }

    public String getI() {
        return i;
    }

    @l_2
    public String getPhraseId() {
        return i;
    }

    @l_2
    public int getUserConfidence() {
        return c;
    }

    public void setC(int c) {
        this.c = c;
    }

    public void setD(String d) {
        this.d = d;
    }

    @l_2
    public void setDate(String date) {
        this.d = date;
    }

    public void setI(String i) {
        this.i = i;
    }

    @l_2
    public void setPhraseId(String phraseId) {
        this.i = phraseId;
    }

    @l_2
    public void setUserConfidence(int userConfidence) {
        this.c = userConfidence;
    }
}
