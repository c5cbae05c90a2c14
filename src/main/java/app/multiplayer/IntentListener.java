/*
 * Callback contract for passing an Android Intent to whoever implements it.
 */
package app.multiplayer;

import android.content.Intent;

public interface IntentListener {
    void handleIntent(Intent intent);
}
