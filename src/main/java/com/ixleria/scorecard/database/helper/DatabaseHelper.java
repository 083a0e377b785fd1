/*
 * Owns the app's SQLite database through one shared helper: onCreate builds five tables and seeds
 * the default preset, and any version change, upward or downward, drops all five tables and
 * rebuilds them empty, discarding all stored data.
 */
package com.ixleria.scorecard.database.helper;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.ixleria.scorecard.database.schema.GameTable;
import com.ixleria.scorecard.database.schema.PresetTable;
import com.ixleria.scorecard.database.schema.ProfileImageTable;
import com.ixleria.scorecard.database.schema.ProfileTable;
import com.ixleria.scorecard.database.schema.SavedDeviceTable;

public class DatabaseHelper extends SQLiteOpenHelper {

    /**
     * Changing this number makes SQLiteOpenHelper call onUpgrade or onDowngrade on the next open,
     * which here wipes every table.
     */
    private static final int DB_VERSION = 20;
    private static final String DB_NAME = "ezbrd.db";

    private static DatabaseHelper instance;

    protected DatabaseHelper(Context context) {
        super(context,DB_NAME,null,DB_VERSION);
    }

    /**
     * Only the context from the first call is kept; later calls get the same instance whatever
     * context they pass.
     */
    public synchronized static DatabaseHelper getInstance(Context context) {
        if(instance == null) {
            instance = new DatabaseHelper(context);
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {

        db.execSQL(ProfileTable.CREATE_TABLE_SQL);
        db.execSQL(GameTable.CREATE_TABLE_SQL);
        db.execSQL(PresetTable.CREATE_TABLE_SQL);
        db.execSQL(ProfileImageTable.CREATE_TABLE_SQL);
        db.execSQL(SavedDeviceTable.CREATE_TABLE_SQL);

        PresetTable.insertDefaultPreset(db);
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Reuses the drop-and-recreate path, where SQLiteOpenHelper's default onDowngrade would
        // throw instead.
        onUpgrade(db,oldVersion,newVersion);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        db.execSQL(ProfileTable.DROP_TABLE_SQL);
        db.execSQL(GameTable.DROP_TABLE_SQL);
        db.execSQL(PresetTable.DROP_TABLE_SQL);
        db.execSQL(ProfileImageTable.DROP_TABLE_SQL);
        db.execSQL(SavedDeviceTable.DROP_TABLE_SQL);

        onCreate(db);
    }
}
