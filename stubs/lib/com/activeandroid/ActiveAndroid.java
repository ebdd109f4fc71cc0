// Stand-in for ActiveAndroid (com.activeandroid, not served): a small ORM over Android's SQLite with the
// members the SDK calls. One database file; each Model's table is created the first time it is used.
package com.activeandroid;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public final class ActiveAndroid {
    static final String DATABASE_NAME = "Application.db";

    private static SQLiteOpenHelper helper;
    private static Context appContext;

    private ActiveAndroid() {
    }

    public static void initialize(Context context) {
        initialize(context, false);
    }

    /**
     * loggingEnabled is ignored here, while real ActiveAndroid turns its log output on or off with
     * it.
     */
    public static synchronized void initialize(Context context, boolean loggingEnabled) {
        if (helper != null && appContext == context.getApplicationContext()) {
            return;
        }
        dispose();
        appContext = context.getApplicationContext();
        helper = new SQLiteOpenHelper(context.getApplicationContext(), DATABASE_NAME, null, 1) {
            @Override
            public void onConfigure(SQLiteDatabase db) {
                db.setForeignKeyConstraintsEnabled(true);
            }

            @Override
            public void onCreate(SQLiteDatabase db) {
            }

            // Empty here, and the version is fixed at 1, while real ActiveAndroid runs the SQL
            // migration scripts from the app's assets on an upgrade.
            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    public static synchronized void dispose() {
        if (helper != null) {
            helper.close();
            helper = null;
        }
        appContext = null;
        TableInfo.clear();
    }

    public static synchronized SQLiteDatabase getDatabase() {
        if (helper == null) {
            throw new IllegalStateException("ActiveAndroid.initialize was not called");
        }
        return helper.getWritableDatabase();
    }

    public static void beginTransaction() {
        getDatabase().beginTransaction();
    }

    public static void setTransactionSuccessful() {
        getDatabase().setTransactionSuccessful();
    }

    public static void endTransaction() {
        getDatabase().endTransaction();
    }
}
