/*
 * Holds a Context for a background Thread, and a database field it never assigns; run() is empty,
 * so a started thread ends at once.
 */
package com.soldaren.util;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public class DatabaseThread extends Thread {
    private static final String TAG = DatabaseThread.class.getSimpleName();
    private static final int INITIAL_VERSION = 0;

    private Context context;
    private SQLiteDatabase database;

    public DatabaseThread(Context context) {
        this.context = context;
    }

    @Override
    public void run() {

    }
}
