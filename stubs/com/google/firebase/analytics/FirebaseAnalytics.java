package com.google.firebase.analytics;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for com.google.firebase.analytics.FirebaseAnalytics: nothing is sent. Events, user properties and
 * screens are logged (tag "FirebaseAnalytics") and recorded in {@link #events}, as "name bundle" strings:
 * "event NAME Bundle[...]", "userProperty NAME=VALUE", "screen NAME".
 */
public class FirebaseAnalytics {
    /** Everything recorded, oldest first. */
    public static final List<String> events = new CopyOnWriteArrayList<>();
    private static final FirebaseAnalytics instance = new FirebaseAnalytics();

    public static FirebaseAnalytics getInstance(Context context) {
        return instance;
    }

    public void logEvent(String name, Bundle params) {
        record("event " + name + " " + params);
    }

    public void setUserProperty(String name, String value) {
        record("userProperty " + name + "=" + value);
    }

    public void setCurrentScreen(Activity activity, String screenName, String screenClassOverride) {
        record("screen " + screenName);
    }

    private static void record(String entry) {
        events.add(entry);
        Log.d("FirebaseAnalytics", entry);
    }
}
