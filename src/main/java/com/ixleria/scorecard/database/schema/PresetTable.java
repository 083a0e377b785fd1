/*
 * Defines the "preset" table, a row id plus a JSON data column, and seeds it with a default
 * preset. insertDefaultPreset writes that preset at row id 1 and then records 1 in PresetStore as
 * both the default and the selected preset id, so both stored ids point at the seeded row.
 */
package com.ixleria.scorecard.database.schema;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

import com.ixleria.scorecard.app.TallyApplication;
import com.ixleria.scorecard.helpers.PresetStore;
import com.ixleria.scorecard.models.CardPreset;

public class PresetTable {

    public static abstract class PresetColumns implements BaseColumns {

        public static String[] getProjection() {
        return new String[]{_ID, "data"};
            }
    }

     public static final String CREATE_TABLE_SQL =
                    String.format("CREATE TABLE %s (",    "preset") +
                    String.format("%s %s,",       PresetColumns._ID, "INTEGER PRIMARY KEY") +
                    String.format("%s %s); ",         "data", "TEXT"  );
    public static final String DROP_TABLE_SQL = "DROP TABLE IF EXISTS preset";

    public static void insertDefaultPreset(SQLiteDatabase db) {
        CardPreset defaultPreset  = new CardPreset("Default");
        ContentValues values = new ContentValues();
        // The id is fixed at 1 rather than generated so it matches the ids set in PresetStore
        // below; if row 1 already exists the insert fails and leaves that row alone, but the
        // PresetStore ids are still set.
        values.put(PresetTable.PresetColumns._ID,   1);
        String presetValue = TallyApplication.gson.toJson(defaultPreset);
        values.put("data",  presetValue);

        db.insert("preset", null, values);

        PresetStore.setDefaultPresetId(1L);
        PresetStore.setSelectedPresetId(1L);
    }
}
