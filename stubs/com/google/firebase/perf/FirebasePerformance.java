package com.google.firebase.perf;

import com.google.firebase.perf.metrics.Trace;

/** Stand-in for com.google.firebase.perf.FirebasePerformance: traces are timed and logged, nothing is sent. */
public class FirebasePerformance {
    public static Trace startTrace(String traceName) {
        Trace trace = new Trace(traceName);
        trace.start();
        return trace;
    }
}
