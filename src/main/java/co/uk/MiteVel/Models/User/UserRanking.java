package co.uk.MiteVel.Models.User;

import androidx.annotation.Keep;

/**
 * A row of a leaderboard as it is shown: the user, their rank and their stat (wins or test score).
 * The entry stored in Firestore is {@link UserRankingShort}.
 */
@Keep
public class UserRanking {

    public String id;
    public String username;
    public int rank;
    public int wins;
    public String picUri;
    public boolean premium;

    public UserRanking() {
    }

    public UserRanking(String id, String username, int rank, int wins, String picUri, boolean premium) {
        this.id = id;
        this.username = username;
        this.rank = rank;
        this.wins = wins;
        this.picUri = picUri;
        this.premium = premium;
    }

    public String getId() {
        return id;
    }

    public String getUsername() {
        return username;
    }

    public int getRank() {
        return rank;
    }

    public int getWins() {
        return wins;
    }

    public String getpicUri() {
        return picUri;
    }

    public boolean isPremium() {
        return premium;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    public void setWins(int wins) {
        this.wins = wins;
    }

    public void setpicUri(String picUri) {
        this.picUri = picUri;
    }

    public void setPremium(boolean premium) {
        this.premium = premium;
    }
}
