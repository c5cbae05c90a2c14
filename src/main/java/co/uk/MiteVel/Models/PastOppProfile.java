/*
 * Adds an opponent's username, token and picture address to the win counts it inherits from
 * PastOpp. Results are still recorded with the inherited submitResult.
 */
package co.uk.MiteVel.Models;

import androidx.annotation.Keep;

/**
 * This class is responsible for providing and storing the details of the opponent in an online
 * match.
 */

@Keep
public class PastOppProfile extends PastOpp {
    public String username;
    public String fcmToken;
    /**
     * None of the constructors set this field, so it stays null until setPicUri is called.
     */
    public String picUri;

    @SuppressWarnings("unused")
    public PastOppProfile() {
    }

    public PastOppProfile(String oppId, int userWins, int oppWins, String username, String fcmToken) {
        super(oppId, userWins, oppWins);
        this.username = username;
        this.fcmToken = fcmToken;
    }

    /**
     * This constructor calls the empty parent constructor, so oppId stays null and both win counts
     * start at 0.
     */
    public PastOppProfile(String username, String fcmToken) {
        this.username = username;
        this.fcmToken = fcmToken;
    }

    public String getFcmToken() {
        return fcmToken;
    }

    public String getPicUri() {
        return picUri;
    }

    public String getUsername() {
        return username;
    }

    public void setFcmToken(String fcmToken) {
        this.fcmToken = fcmToken;
    }

    public void setPicUri(String picUri) {
        this.picUri = picUri;
    }

    public void setUsername(String username) {
        this.username = username;
    }

}
