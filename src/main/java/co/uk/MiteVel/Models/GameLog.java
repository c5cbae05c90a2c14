/*
 * Holds one player's game record: user id, the player's and opponent's names, wins for the current
 * week, total wins and a difficulty level. The public fields, the getters and setters and the
 * empty constructor give object mappers two ways to fill it, and none of the methods do any
 * checks.
 */
package co.uk.MiteVel.Models;

import androidx.annotation.Keep;

/**
 * This class is responsible for serving game digest data.
 */
@SuppressWarnings({"WeakerAccess", "unused"})
@Keep
public class GameLog {
    public String uId;
    public String name;
    public String oppName;
    // Reading the count through WeekWins.getWins() sets it back to zero once the calendar week has
    // changed.
    public WeekWins weekWins;
    public int allWins;
    public int difficulty;

    // Leaves the strings and weekWins null and the ints at 0 until setters or a mapper fill them.
    public GameLog() {
    }

    public GameLog(String uId, String name, String oppName, WeekWins weekWins, int allWins, int difficulty) {
        this.uId = uId;
        this.name = name;
        this.oppName = oppName;
        this.weekWins = weekWins;
        this.allWins = allWins;
        this.difficulty = difficulty;
    }

    public int getAllWins() {
        return allWins;
    }

    public int getDifficulty() {
        return difficulty;
    }

    public String getName() {
        return name;
    }

    public String getOppName() {
        return oppName;
    }

    public WeekWins getWeekWins() {
        return weekWins;
    }

    public String getuId() {
        return uId;
    }

    public void setAllWins(int allWins) {
        this.allWins = allWins;
    }

    public void setDifficulty(int difficulty) {
        this.difficulty = difficulty;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setOppName(String oppName) {
        this.oppName = oppName;
    }

    public void setWeekWins(WeekWins weekWins) {
        this.weekWins = weekWins;
    }

    public void setuId(String uId) {
        this.uId = uId;
    }
}
