package com.google.firebase.perf;

import com.google.firebase.perf.metrics.Trace;

/**
 * Stand-in for Firebase Performance Monitoring (com.google.firebase:firebase-perf), which is served
 * only in a version this build's Kotlin cannot read and which reports to Google's servers. Only the
 * members the code calls: a trace is started and stopped and keeps its own timing.
 */
public final class FirebasePerformance {
    private FirebasePerformance() {
    }

    public static Trace startTrace(String traceName) {
        Trace trace = new Trace(traceName);
        trace.start();
        return trace;
    }
}
