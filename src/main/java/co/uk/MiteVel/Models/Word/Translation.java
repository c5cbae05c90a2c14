/*
 * Holds one translated word with a usage frequency and an accent-stripped copy of it. Lists of
 * these sort with the most frequent first.
 */
package co.uk.MiteVel.Models.Word;

import androidx.annotation.Keep;

import app.data.repository.WordEntry;

import java.io.Serializable;

@Keep
public class Translation implements Comparable<Translation>, WordEntry, Serializable {

    public String word;
    public int freq;
    public String simp;

    public Translation(){}

    public Translation(String word,int frequency){
        this.word = word;
        this.freq = frequency;
        simp = Word.simplifyWord(word);
    }


    @Override
    public int compareTo(Translation w) {
        // Subtracts this frequency from the other's, so the higher frequency sorts first: freq 5
        // against 2 gives 2 - 5 = -3.
        return w.getFreq() - getFreq();
    }

    public int getFreq() {
        return freq;
    }

    public String getSimp() {
        return simp;
    }

    public String getSimplified() {
        return simp;
    }

    @Override
    public String getWord() {
        return word;
    }

    /**
     * setWord leaves simp unchanged, so call this afterwards to keep simp matching the word.
     */
    public void makeSimplifiedWord(){
        simp = Word.simplifyWord(word);
    }

    public void setFreq(int freq) {
        this.freq = freq;
    }

    public void setSimp(String simplified) {
        this.simp = simplified;
    }

    public void setWord(String word) {
        this.word = word;
    }
}
