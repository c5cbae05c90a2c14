/*
 * Bundles one leaderboard result: the top25 list of rankings, the current user's own ranking and
 * that user's position. All three are set together in the constructor and can each be changed
 * through setters.
 */
package co.uk.MiteVel.Models.User;

import androidx.annotation.Keep;

import java.util.List;

@Keep
public class RankingsWithUserRank {

    public List<UserRanking> top25;
    public UserRanking usersRank;
    /**
     * A position number supplied by the caller; this class does not check it against top25.
     */
    public int userPos;

    public RankingsWithUserRank(List<UserRanking> top25, UserRanking usersRank, int userPos) {
        this.top25 = top25;
        this.usersRank = usersRank;
        this.userPos = userPos;
    }

    public List<UserRanking> getTop25() {
        return top25;
    }

    public int getUserPos() {
        return userPos;
    }

    public UserRanking getUsersRank() {
        return usersRank;
    }

    public void setTop25(List<UserRanking> top25) {
        this.top25 = top25;
    }

    public void setUserPos(int userPos) {
        this.userPos = userPos;
    }

    public void setUsersRank(UserRanking usersRank) {
        this.usersRank = usersRank;
    }
}
