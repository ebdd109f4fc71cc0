package com.google.firebase.perf.metrics;

/**
 * Stand-in for Firebase Performance's Trace (see FirebasePerformance): a named span timed on this
 * device.
 */
public class Trace {
    private final String name;
    private long startNanos;
    private long durationNanos = -1;

    public Trace(String name) {
        this.name = name;
    }

    public void start() {
        startNanos = System.nanoTime();
    }

    public void stop() {
        durationNanos = System.nanoTime() - startNanos;
    }
}
