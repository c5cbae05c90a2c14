package co.uk.MiteVel.Models.Word;

import androidx.annotation.Keep;

import e.c.f.v.l_2;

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

    @l_2
    public String getDate() {
        return date;
    }

    public String getI() {
        return wordId;
    }

    @l_2
    public int getUserConfidence() {
        return userConfidence;
    }

    @l_2
    public String getWordId() {
        return wordId;
    }

    public void setC(int userConfidence) {
        this.userConfidence = userConfidence;
    }

    public void setD(String date) {
        this.date = date;
    }

    @l_2
    public void setDate(String date) {
        this.date = date;
    }

    public void setI(String wordId) {
        this.wordId = wordId;
    }

    @l_2
    public void setUserConfidence(int userConfidence) {
        this.userConfidence = userConfidence;
    }

    @l_2
    public void setWordId(String wordId) {
        this.wordId = wordId;
    }
}
