/*
 * Pairs a rank with the date it applied to, with only plain getters and setters.
 */
package co.uk.MiteVel.Models;

import androidx.annotation.Keep;

/**
 * A simple class for storing a user's rank on a given date.
 */
@SuppressWarnings({"unused", "WeakerAccess"})
@Keep
public class PastRank {
    // The date is kept as a String. Nothing here parses or checks its format, so any ordering by
    // date compares text.
    public String date;
    public int rank;

    @SuppressWarnings("unused")
    public PastRank() {
    }

    public PastRank(String date, int rank) {
        this.date = date;
        this.rank = rank;
    }

    public String getDate() {
        return date;
    }

    public int getRank() {
        return rank;
    }

    @SuppressWarnings("unused")
    public void setDate(String date) {
        this.date = date;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }
}
