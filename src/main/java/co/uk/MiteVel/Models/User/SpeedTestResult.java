/*
 * Holds one speed test outcome: the score, the maximum possible score, and the day it was taken as
 * text. BasicUser matches results by this "dd/MM/yyyy" date string.
 */
package co.uk.MiteVel.Models.User;

import androidx.annotation.Keep;

@Keep
public class SpeedTestResult {

    public int score;
    public int outOf;
    public String date;

    public SpeedTestResult() {
    }

    public SpeedTestResult(int score, int outOf, String date) {
        this.score = score;
        this.outOf = outOf;
        this.date = date;
    }

    public String getDate() {
        return date;
    }

    public int getOutOf() {
        return outOf;
    }

    public int getScore() {
        return score;
    }

    /**
     * Full marks means the score equals outOf exactly, so 10/10 gives true and 9/10 gives false.
     */
    public boolean gotFullMarks() {
        return score == outOf;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setOutOf(int outOf) {
        this.outOf = outOf;
    }

    public void setScore(int score) {
        this.score = score;
    }
}
