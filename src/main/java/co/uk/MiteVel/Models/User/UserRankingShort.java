/*
 * A compact leaderboard row holding a username, a win count and a premium flag, all set in the
 * constructor.
 */
package co.uk.MiteVel.Models.User;

import androidx.annotation.Keep;

@Keep
public class UserRankingShort {

    public String username;
    public int wins;
    public boolean premium;

    public UserRankingShort(String username, int wins, boolean premium) {
        this.username = username;
        this.wins = wins;
        this.premium = premium;
    }

    public String getUsername() {
        return username;
    }

    public int getWins() {
        return wins;
    }

    /**
     * isP and setP read and write the premium field.
     */
    public boolean isP() {
        return premium;
    }

    public void setP(boolean p) {
        this.premium = p;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void setWins(int wins) {
        this.wins = wins;
    }
}
