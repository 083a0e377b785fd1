/*
 * Serves as the base class that gives each DAO readable and writable SQLite handles from the
 * DatabaseHelper returned by DatabaseHelper.getInstance for the application. Subclasses ask for a
 * handle per operation through getReadableDb or getWritableDb instead of holding one themselves.
 */
package com.ixleria.scorecard.database.dao;

import android.database.sqlite.SQLiteDatabase;

import com.ixleria.scorecard.app.TallyApplication;
import com.ixleria.scorecard.database.helper.DatabaseHelper;

public class DatabaseAccess {

    private DatabaseHelper dbHelper;

    public DatabaseAccess() {
        dbHelper = DatabaseHelper.getInstance(TallyApplication.getInstance());
    }

    public SQLiteDatabase getReadableDb() {
        return dbHelper.getReadableDatabase();
    }

    public SQLiteDatabase getWritableDb() {
        return dbHelper.getWritableDatabase();
    }
}
