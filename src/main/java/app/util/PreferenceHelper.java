/*
 * Keeps one default SharedPreferences and its editor in static fields, reloaded from the given
 * context on every read or write, and adds intro-tutorial first-run tracking on top. A screen's
 * first-run flag stays true while its intro is pending. checkFirstRun consumes the flag and hides
 * the view registered for that key through setIntroDots. isIntroFinished reports whether five of
 * these flags have been cleared.
 */
package app.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.Map;
import java.util.Set;

public class PreferenceHelper {
    /**
     * Reassigned by initPreferences. A null context leaves the previous instances in place, so
     * these fields stay null until some call passes a real context.
     */
    public static SharedPreferences preferences;
    public static SharedPreferences.Editor editor;
    /**
     * Maps a first-run key to the view that is hidden when that key's first run is consumed; null
     * until setIntroDots is called.
     */
    public static Map<String, View> hiddenViews;

    public static SharedPreferences getPreferences(Context context) {
        initPreferences(context);
        return preferences;
    }

    /**
     * A key that was never written reads as true (pending), so a fresh install reports false until
     * all five keys are stored as false. The search, browse, translate and meme flags written by
     * setAllFirstRuns don't count here.
     */
    public static boolean isIntroFinished(Context context) {
        SharedPreferences preferences = getPreferences(context);
        String[] keys = new String[]{"firstDictFragRun", "firstPractiseFragRun", "firstProfile", "firstTestFragRun", "firstMultiplayerRun"};

        for (String key : keys) {
            if (preferences.getBoolean(key, true)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Returns true only once per set flag. A stored true (an absent key reads as false) hides the
     * key's registered view, writes false and returns true, so the next call returns false. For
     * example, after setAllFirstRuns(true), checkFirstRun("firstMemeRun") gives true, then false.
     */
    public static boolean checkFirstRun(String key, Context context) {
        boolean firstRunComplete = true;

        SharedPreferences pref = getPreferences(context);

        if (pref.getBoolean(key, false)) {
            Log.d("AppLog", "isFirstRun: is first run for: " + key);
            if (hiddenViews != null) {
                if (hiddenViews.get(key) != null) {
                    hiddenViews.get(key).setVisibility(View.INVISIBLE);
                }
            }
            putPreference(key, false, context);
        } else {
            firstRunComplete = false;
            Log.d("AppLog", "isFirstRun: is NOT first run for: " + key);
        }

        return firstRunComplete;
    }

    public static void initPreferences(Context context) {
        if (context == null) {
            return;
        }

        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        editor = preferences.edit();
    }

    public static void putPreference(String keyId, Object value, Context context) {
        initPreferences(context);

        if (editor == null) {
            return;
        }

        // The boxed type of value picks the typed setter, and anything else is cast to a string
        // set. A non-Set value throws ClassCastException, which is logged and reported, and
        // nothing is applied. A null value reaches putStringSet, which SharedPreferences treats
        // like remove.
        if (value instanceof Boolean) {
            editor.putBoolean(keyId, (boolean) value);
        } else if (value instanceof Integer) {
            editor.putInt(keyId, (int) value);
        } else if (value instanceof String) {
            editor.putString(keyId, (String) value);
        } else if (value instanceof Float) {
            editor.putFloat(keyId, (float) value);
        } else if (value instanceof Long) {
            editor.putLong(keyId, (long) value);
        } else {
            try{
                //noinspection unchecked
                editor.putStringSet(keyId, (Set<String>) value);
            }catch (ClassCastException ex){
                ex.printStackTrace();
                FirebaseCrashlytics.getInstance().recordException(ex);
                return;
            }

        }

        // apply() updates the in-memory copy at once and writes to disk in the background, so a
        // read right after this sees the new value.
        editor.apply();
    }

    public static void removePreference(String keyId, Context context) {
        initPreferences(context);

        editor.remove(keyId);
        editor.apply();
    }

    /**
     * Writes nine per-screen flags, each with its own apply. Passing true restarts every intro;
     * passing false marks them all done.
     */
    public static void setAllFirstRuns(boolean value, Context context) {
        putPreference("firstProfile", value, context);
        putPreference("firstPractiseFragRun", value, context);
        putPreference("firstTestFragRun", value, context);
        putPreference("firstDictFragRun", value, context);
        putPreference("firstMultiplayerRun", value, context);
        putPreference("firstSearchRun", value, context);
        putPreference("firstBrowseRun", value, context);
        putPreference("firstTranslateRun", value, context);
        putPreference("firstMemeRun", value, context);
    }

    public static void setIntroDots(Map<String, View> hiddenViews) {
        PreferenceHelper.hiddenViews = hiddenViews;
    }

    public static SharedPreferences getPrefs(Context context) {
        return getPreferences(context);
    }

    public static void save(String keyId, Object value, Context context) {
        putPreference(keyId, value, context);
    }

    public static void setBoolean(String keyId, boolean value, Context context) {
        putPreference(keyId, value, context);
    }

    public static void putInt(String keyId, int value, Context context) {
        putPreference(keyId, value, context);
    }
}
