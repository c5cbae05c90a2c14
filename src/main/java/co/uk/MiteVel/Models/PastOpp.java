package co.uk.MiteVel.Models;

import androidx.annotation.Keep;

/**
 * This class is responsible for calculating and storing the details of the user's online game
 * history against a particular opponent.
 */
@SuppressWarnings({"unused", "WeakerAccess"})
@Keep
public class PastOpp {
    // Result codes accepted by submitResult, seen from the user's side.
    public static final int WIN = 1;
    public static final int LOSS = -1;
    public static final int DRAW = 0;
    public String oppId;
    public int userWins;
    public int oppWins;

    public PastOpp() {
        // this empty constructor is intentional
    }

    public PastOpp(String oppId, int userWins, int oppWins) {
        this.oppId = oppId;
        this.userWins = userWins;
        this.oppWins = oppWins;
    }

    public String getOppId() {
        return oppId;
    }

    public int getOppWins() {
        return oppWins;
    }

    public int getUserWins() {
        return userWins;
    }

    public void setOppId(String oppId) {
        this.oppId = oppId;
    }

    public void setOppWins(int oppWins) {
        this.oppWins = oppWins;
    }

    public void setUserWins(int userWins) {
        this.userWins = userWins;
    }

    // WIN adds to userWins and LOSS adds to oppWins; DRAW or any other value changes nothing. For
    // example, 3-1 followed by LOSS gives 3-2.
    public void submitResult(int result) {
        if (result == WIN) {
            userWins++;
        } else if (result == LOSS) {
            oppWins++;
        }
    }
}
