/*
 * Holds one player's profile: level, win and loss counts, wins for the current week, a list of
 * daily speed test results keyed by "dd/MM/yyyy" date strings, and premium state.
 * addSpeedTestResult keeps one entry per day, holding that day's best score. It reads the weekly
 * and all-time high scores before recording, and calls RemoteDataStore to update the leaderboards
 * only when the new score beats one of them. Weekly figures are worked out from the current date,
 * and week wins are reset whenever the stored week number differs from the current UK week of
 * year. getLeaderboardStat maps a leaderboard index and an all-time flag onto these values.
 */
package co.uk.MiteVel.Models.User;

import android.util.Log;

import androidx.annotation.Keep;

import app.util.RemoteDataStore;

import co.uk.MiteVel.Models.PastRank;
import co.uk.MiteVel.Models.WeekWins;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.joda.time.DateTime;
import org.joda.time.DateTime;

@Keep
public class BasicUser {

    public String username;
    public int level;
    public int allTimeWins;
    public int allTimeLosses;
    public List<PastRank> pastRanks;

    /**
     * Wins for one week of the year; getWeekWins, increaseWins and setWeekWins replace or reset it
     * when its week number is not the current one.
     */
    public WeekWins weekWins;

    /**
     * Holds at most one entry per calendar day, appended in date order, so the last element is the
     * newest.
     */
    public List<SpeedTestResult> speedTestResults;

    public int lastWeekRank;
    public int lastWeekTestRank;

    /**
     * May be null: getPremium creates an empty one on demand, while isSubscribed treats null as
     * not subscribed.
     */
    public Premium premium;

    /**
     * Leaves every field at its default: lists and premium null, counters zero.
     */
    public BasicUser() {
    }

    public void addSpeedTestResult(int score, int outOf) {
        if (speedTestResults == null) {
            speedTestResults = new ArrayList<>();
        }

        boolean couldPossibleChangeWeeklyHighScore = false;
        boolean couldPossibleChangeAllTimeHighScore = false;
        // Both high scores are read before the list changes, so the comparison is against the
        // previous bests; with a weekly best of 8, a score of 9 triggers a weekly update and a
        // score of 8 does not.
        if (getWeekTestHighScore() < score) {
            couldPossibleChangeWeeklyHighScore = true;
        }
        if (getAllTimeTestHighScore() < score) {
            couldPossibleChangeAllTimeHighScore = true;
        }

        // Uses the same pattern as the stored dates, so equals finds today's existing entry.
        String currentDate = new SimpleDateFormat("dd/MM/yyyy").format(new Date());

        //see if we already have an entry for today
        boolean foundToday = false;
        for (SpeedTestResult s : speedTestResults) {
            if (s.getDate().equals(currentDate)) {
                // An existing entry is overwritten only by a strictly higher score, and outOf is
                // replaced along with it; 7/10 stays when 7/12 arrives.
                if (s.getScore() < score) {
                    s.setScore(score);
                    s.setOutOf(outOf);
                }
                foundToday = true;
                break;
            }
        }

        if (!foundToday) {
            // A new day's result goes at the end of the list, so readers that take the last
            // element get the newest one.
            speedTestResults.add(new SpeedTestResult(score, outOf,
                    new SimpleDateFormat("dd/MM/yyyy").format(new Date())));
        }

        // The leaderboard updates run after the list has changed, so the data sent already
        // includes the new score.
        if (couldPossibleChangeAllTimeHighScore) {
            RemoteDataStore.updateTestLeaderboards(this);
        }

        if (couldPossibleChangeWeeklyHighScore) {
            RemoteDataStore.updateWeeklyTestLeaderboard(this);
        }
    }

    public int getAllTimeLosses() {
        return allTimeLosses;
    }

    /**
     * Returns 0 when there are no results, otherwise the maximum score across all days.
     */
    public int getAllTimeTestHighScore() {
        if (speedTestResults == null || speedTestResults.size() == 0) return 0;
        int highest = -1;
        for (SpeedTestResult s : speedTestResults) {
            if (s.getScore() > highest) {
                highest = s.getScore();
            }
        }
        return highest;
    }

    public int getAllTimeWins() {
        return allTimeWins;
    }

    public int getLastWeekRank() {
        return lastWeekRank;
    }

    public int getLastWeekTestRank() {
        return lastWeekTestRank;
    }

    /**
     * Returns the last element, which addSpeedTestResult keeps as the newest; returns null when
     * there are none.
     */
    public SpeedTestResult getLatestTestResult() {
        if (speedTestResults == null || speedTestResults.size() == 0) return null;
        return speedTestResults.get(speedTestResults.size() - 1);
    }

    /**
     * Index 0 selects wins and index 1 the speed test high score, and any other index returns 0;
     * allTime chooses the lifetime value over the current week's.
     */
    public int getLeaderboardStat(int index, boolean allTime) {
        int stat = 0;

        switch (index) {
            case 0:
                if (allTime) {
                    stat = getAllTimeWins();
                } else {
                    // getWeekWins first resets a stale week to zero, so this value always belongs
                    // to the current week.
                    stat = getWeekWins().getWins();
                }
                break;
            case 1:
                if (allTime) {
                    stat = getAllTimeTestHighScore();
                } else {
                    stat = getWeekTestHighScore();
                }
                break;
        }
        return stat;
    }

    public int getLevel() {
        return level;
    }

    public List<PastRank> getPastRanks() {
        return pastRanks;
    }

    /**
     * Creates and stores an empty Premium on first access; its subscription then defaults to 0,
     * which is NO_SUB.
     */
    public Premium getPremium() {
        if (premium == null) {
            premium = new Premium();
        }
        return premium;
    }

    public List<SpeedTestResult> getSpeedTestResults() {
        if (speedTestResults == null) {
            speedTestResults = new ArrayList<>();
        }
        return speedTestResults;
    }

    /**
     * Counts consecutive days with results going back from today, on a reversed copy so the stored
     * list keeps its order.
     */
    public int getTestStreak() {
        List<SpeedTestResult> streakResults = new ArrayList<>(getSpeedTestResults());
        if (streakResults.size() == 0) return 0;
        Collections.reverse(streakResults);

        int streak = 0;
        // ldt is the day the next result must match, and yesterday stays fixed. If today is the
        // 15th and results are dated 14 then 13, the first result matches yesterday and moves ldt
        // to the 13th, and the second matches ldt, giving a streak of 2.
        DateTime ldt = new DateTime().withTimeAtStartOfDay();
        DateTime yesterday = ldt.minusDays(1);

        for (SpeedTestResult res : streakResults) {
            int resDay = 0;
            try {
                // Takes the day of month from the first date field; a non-numeric value is
                // reported and leaves resDay at 0, which matches no day, so the streak stops.
                resDay = Integer.parseInt(res.getDate().split("/")[0]);
            } catch (NumberFormatException e) {
                FirebaseCrashlytics.getInstance().recordException(e);
            }
            Log.d("kesD", "getTestStreak: dayOfMonth: " + ldt.getDayOfMonth() + " yesterday: "
                    + yesterday.getDayOfMonth() + " resultDay: " + resDay + " streak: " + streak);

            if (ldt.getDayOfMonth() == resDay) {
                streak++;
                ldt = ldt.minusDays(1);
            } else if (yesterday.getDayOfMonth() == resDay) {
                streak++;
                ldt = ldt.minusDays(2);
            } else {
                break;
            }
        }
        Log.d("kesD", "getTestStreak: streak: " + streak);

        return streak;
    }

    public String getUsername() {
        return username;
    }

    public int getWeekTestHighScore() {
        if (speedTestResults == null || speedTestResults.size() == 0) return 0;

        //move day by day to the last day of this week (day of week 7)
        DateTime ldt = new DateTime().withTimeAtStartOfDay();
        // Moves forward to Sunday, which is ISO day 7, of the current week; if today is Sunday the
        // loop does not run.
        while (ldt.getDayOfWeek() != 7) {
            ldt = ldt.plusDays(1);
        }

        //check each of the 7 days of the week for the highest score
        int highest = 0;
        // i from 6 down to 0 gives Monday through Sunday, each formatted to match the stored date
        // strings.
        for (int i = 6; i >= 0; i--) {
            String date = ldt.minusDays(i).toString("dd/MM/yyyy");
            for (SpeedTestResult s : speedTestResults) {
                if (s.getDate().equals(date)) {
                    if (s.getScore() > highest) {
                        highest = s.getScore();
                        break;
                    }
                }
            }
        }

        return highest;
    }

    /**
     * Week numbers come from a UK-locale calendar with Monday as the first day; a missing or stale
     * record is replaced with zero wins for the current week.
     */
    public WeekWins getWeekWins() {
        Calendar now = Calendar.getInstance(Locale.UK);
        now.setFirstDayOfWeek(Calendar.MONDAY);
        int currentWeek = now.get(Calendar.WEEK_OF_YEAR);

        if (weekWins == null || weekWins.getWeek() != currentWeek) {
            weekWins = new WeekWins(0, currentWeek);
        }

        return weekWins;
    }

    public void increaseLosses() {
        allTimeLosses++;
    }

    public void increaseWins() {
        allTimeWins++;

        Calendar now = Calendar.getInstance(Locale.UK);
        now.setFirstDayOfWeek(Calendar.MONDAY);
        int currentWeek = now.get(Calendar.WEEK_OF_YEAR);

        if (weekWins == null) {
            weekWins = new WeekWins(0, currentWeek);
        }

        // In a new week this win starts the count at 1 instead of adding to the old week's total.
        if (currentWeek != weekWins.getWeek()) {
            weekWins.setWeek(currentWeek);
            weekWins.setWins(1);
        } else {
            weekWins.increaseWins();
        }
    }

    public boolean isSubscribed() {
        // True only for BASIC_SUB; a null premium counts as not subscribed, and this check creates
        // no Premium.
        return premium != null && premium.getSubscription() == Premium.BASIC_SUB;
    }

    public void setAllTimeLosses(int allTimeLosses) {
        this.allTimeLosses = allTimeLosses;
    }

    public void setAllTimeWins(int allTimeWins) {
        this.allTimeWins = allTimeWins;
    }

    public void setLastWeekRank(int lastWeekRank) {
        this.lastWeekRank = lastWeekRank;
    }

    public void setLastWeekTestRank(int lastWeekTestRank) {
        this.lastWeekTestRank = lastWeekTestRank;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setPastRanks(List<PastRank> pastRanks) {
        this.pastRanks = pastRanks;
    }

    public void setPremium(Premium premium) {
        this.premium = premium;
    }

    public void setSpeedTestResults(List<SpeedTestResult> speedTestResults) {
        this.speedTestResults = speedTestResults;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    /**
     * Stores the given record, but replaces a null or past-week one with zero wins for the current
     * week, so loaded data does not carry an old week's wins forward.
     */
    public void setWeekWins(WeekWins weekWins) {
        Calendar now = Calendar.getInstance(Locale.UK);
        now.setFirstDayOfWeek(Calendar.MONDAY);
        int currentWeek = now.get(Calendar.WEEK_OF_YEAR);

        this.weekWins = weekWins;
        if (weekWins == null || weekWins.getWeek() != currentWeek) {
            this.weekWins = new WeekWins(0, currentWeek);
        }
    }

    @Override
    public String toString() {
        return "name: " + username + " level: " + level + " allTimeWins: "
                + allTimeWins + " allTimeLoses: " + allTimeLosses + " weekWins: " + weekWins;
    }
}
