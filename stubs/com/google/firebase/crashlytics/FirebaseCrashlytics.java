package com.google.firebase.crashlytics;

import android.util.Log;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for com.google.firebase.crashlytics.FirebaseCrashlytics: nothing is sent. Recorded exceptions and log
 * lines go to the Android log (tag "FirebaseCrashlytics") and to {@link #recordedExceptions} / {@link #logs}.
 * No crash report survives the process, so didCrashOnPreviousExecution is false.
 */
public class FirebaseCrashlytics {
    public static final List<Throwable> recordedExceptions = new CopyOnWriteArrayList<>();
    public static final List<String> logs = new CopyOnWriteArrayList<>();
    private static final FirebaseCrashlytics instance = new FirebaseCrashlytics();

    public static FirebaseCrashlytics getInstance() {
        return instance;
    }

    public void recordException(Throwable throwable) {
        recordedExceptions.add(throwable);
        Log.w("FirebaseCrashlytics", "recordException", throwable);
    }

    public void log(String message) {
        logs.add(message);
        Log.d("FirebaseCrashlytics", message);
    }

    public boolean didCrashOnPreviousExecution() {
        return false;
    }
}
