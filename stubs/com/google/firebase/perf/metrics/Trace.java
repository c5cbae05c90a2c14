package com.google.firebase.perf.metrics;

import android.os.SystemClock;
import android.util.Log;

/** Stand-in for com.google.firebase.perf.metrics.Trace: logs its duration (tag "FirebasePerformance") when stopped. */
public class Trace {
    private final String name;
    private long startedAt = -1;

    public Trace(String name) {
        this.name = name;
    }

    public void start() {
        startedAt = SystemClock.elapsedRealtime();
    }

    public void stop() {
        if (startedAt < 0) return;
        // Logs locally; the real Trace reports durations to Firebase Performance Monitoring.
        Log.d("FirebasePerformance", "trace " + name + ": " + (SystemClock.elapsedRealtime() - startedAt) + " ms");
        startedAt = -1;
    }
}
