// Stand-in for LitePal (org.litepal.LitePal): holds the app context and opens the one SQLite database the models live in.
package org.litepal;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public class LitePal {
    private static final String DB_NAME = "litepal.db";
    private static Context context;
    private static SQLiteDatabase database;

    /** Remembers the application context; a new context closes the database opened for the old one. */
    public static synchronized void initialize(Context ctx) {
        if (database != null && database.isOpen()) database.close();
        database = null;
        context = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
    }

    /** Opens (or creates) the database; model tables are created on their first use. */
    public static synchronized SQLiteDatabase getDatabase() {
        if (context == null) throw new IllegalStateException("LitePal.initialize(Context) was not called");
        if (database == null || !database.isOpen()) {
            database = context.openOrCreateDatabase(DB_NAME, Context.MODE_PRIVATE, null);
        }
        return database;
    }
}
