package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

/** A path in the stand-in database (see FirebaseDatabase). */
public class DatabaseReference {
    private final String path;

    DatabaseReference(String path) {
        this.path = path;
    }

    /** Delivers the current value once, on the main thread, as the real client does. */
    public ValueEventListener addValueEventListener(final ValueEventListener listener) {
        final Object value = ".info/serverTimeOffset".equals(path) ? (Object) 0.0 : null;
        new Handler(Looper.getMainLooper()).post(() -> listener.onDataChange(new DataSnapshot(value)));
        return listener;
    }
}
