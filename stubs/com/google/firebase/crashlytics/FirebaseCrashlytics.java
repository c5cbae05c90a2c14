package com.google.firebase.crashlytics;

import android.util.Log;

import com.google.firebase.FirebaseApp;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for com.google.firebase.crashlytics.FirebaseCrashlytics: nothing is sent. Recorded exceptions and log
 * lines go to the Android log (tag "FirebaseCrashlytics") and to {@link #recordedExceptions} / {@link #logs}.
 * As the real one, it starts with the app (FirebaseApp.initializeApp) and catches uncaught exceptions: each leaves a
 * marker file ("crashlytics_crash_marker") in the app's files dir before the previous handler runs;
 * didCrashOnPreviousExecution answers true once when it finds that marker (and removes it).
 */
public class FirebaseCrashlytics {
    public static final List<Throwable> recordedExceptions = new CopyOnWriteArrayList<>();
    public static final List<String> logs = new CopyOnWriteArrayList<>();
    private static final FirebaseCrashlytics instance = new FirebaseCrashlytics();

    private FirebaseCrashlytics() {
        Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, throwable) -> {
            try {
                crashMarker().createNewFile();
            } catch (IOException | RuntimeException e) {
                Log.w("FirebaseCrashlytics", "crash marker not written", e);
            }
            if (previous != null) previous.uncaughtException(thread, throwable);
            else Log.e("FirebaseCrashlytics", "uncaught exception in " + thread.getName(), throwable);
        });
    }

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
        return crashMarker().delete();
    }

    private static File crashMarker() {
        return new File(FirebaseApp.getInstance().getApplicationContext().getFilesDir(), "crashlytics_crash_marker");
    }
}
