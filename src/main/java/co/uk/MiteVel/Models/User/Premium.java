/*
 * Holds a user's subscription code and a separate status integer; the code is compared against
 * NO_SUB (0) or BASIC_SUB (1), and a new Premium defaults to NO_SUB.
 */
package co.uk.MiteVel.Models.User;

import androidx.annotation.Keep;

@Keep
public class Premium {

    public static final int NO_SUB = 0;
    public static final int BASIC_SUB = 1;

    public int subscription;
    /**
     * Status values have no named constants here and are stored and returned exactly as set.
     */
    public int subscriptionStatus;

    public Premium() {
    }

    public int getSubscription() {
        return subscription;
    }

    public int getSubscriptionStatus() {
        return subscriptionStatus;
    }

    public void setSubscription(int subscription) {
        this.subscription = subscription;
    }

    public void setSubscriptionStatus(int subscriptionStatus) {
        this.subscriptionStatus = subscriptionStatus;
    }
}
