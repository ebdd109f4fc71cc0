package com.google.firebase.database;

/**
 * Stands in for Firebase Realtime Database (not served), which the app reads only for the
 * server's clock offset. With no server here, references answer with nothing stored (null),
 * and ".info/serverTimeOffset" with this machine's offset to itself, 0.
 */
public class FirebaseDatabase {
    private static final FirebaseDatabase INSTANCE = new FirebaseDatabase();

    public static FirebaseDatabase getInstance() {
        return INSTANCE;
    }

    public DatabaseReference getReference(String path) {
        return new DatabaseReference(path);
    }
}
