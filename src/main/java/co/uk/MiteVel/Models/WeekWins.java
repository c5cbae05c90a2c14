/*
 * Counts a user's wins for one calendar week. Reading the count rolls it over to the current week
 * first.
 */
package co.uk.MiteVel.Models;

import androidx.annotation.Keep;

import java.util.Calendar;
import java.util.Locale;

/**
 * This class is responsible for serving how many games a user has won in a single week.
 */
@SuppressWarnings({"unused", "WeakerAccess"})
@Keep
public class WeekWins {
    public int week, wins;

    public WeekWins() {
    }

    // The parameter order is wins, then week, which is the reverse of the field declaration.
    public WeekWins(int wins, int week) {
        this.wins = wins;
        this.week = week;
    }

    public int getWeek() {
        return week;
    }

    // This getter changes state. It finds the week of the year using the UK locale with Monday as
    // the first day of the week. If that differs from the stored week, it stores the new week and
    // sets wins to 0. For example, with week 10 and 4 wins stored, a read during week 11 returns 0
    // and leaves week set to 11.
    public int getWins() {
        Calendar calendar = Calendar.getInstance(Locale.UK);
        calendar.setFirstDayOfWeek(Calendar.MONDAY);
        int currentWeek = calendar.get(Calendar.WEEK_OF_YEAR);
        if (currentWeek != week) {
            week = currentWeek;
            wins = 0;
        }
        return wins;
    }

    public void increaseWins() {
        // Going through getWins() means the first win in a new week is counted as 1, not as the
        // old total plus one.
        wins = getWins() + 1;
    }

    public void setWeek(int week) {
        this.week = week;
    }

    public void setWins(int wins) {
        this.wins = wins;
    }
}
