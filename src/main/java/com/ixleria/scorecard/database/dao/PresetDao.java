/*
 * Stores card presets in the "preset" table as Gson JSON in a single data column, keyed by an
 * integer row id. Each preset read back gets its id from _ID and its selected flag from comparing
 * that id with PresetStore.getSelectedPresetId. The flag therefore reflects the stored selection
 * at read time and overrides whatever the JSON held.
 */
package com.ixleria.scorecard.database.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.ixleria.scorecard.app.TallyApplication;
import com.ixleria.scorecard.database.schema.PresetTable;
import com.ixleria.scorecard.helpers.PresetStore;
import com.ixleria.scorecard.models.CardPreset;

import java.util.ArrayList;

public class PresetDao extends DatabaseAccess {

    private CardPreset readPreset(Cursor cursor) {
        long id         = cursor.getLong(cursor.getColumnIndexOrThrow(PresetTable.PresetColumns._ID));
        String data     = cursor.getString(cursor.getColumnIndexOrThrow("data"));
        CardPreset preset     = TallyApplication.gson.fromJson(data, CardPreset.class);
        preset.setId(id);

        // For example, with selected id 3 the preset on row 3 is marked selected and every other
        // preset is marked unselected.
        preset.setSelected(id == PresetStore.getSelectedPresetId());
        return preset;
    }

    /**
     * Synchronized on this instance; the generated row id, or -1 on failure, is written back onto
     * the preset.
     */
    public synchronized long insertPreset(CardPreset preset) {
        SQLiteDatabase db = getWritableDb();
        ContentValues values = new ContentValues();
        String data = TallyApplication.gson.toJson(preset);
        values.put("data", data);
        long _id = db.insert("preset", null, values);
        preset.setId(_id);
        return _id;
    }

    /**
     * Returns null when no row has this id.
     */
    public CardPreset getPreset(long id)  {
        CardPreset preset                       = null;
        SQLiteDatabase db                       = getReadableDb();
        String          table                   = "preset";
        String   setFilter                      = PresetTable.PresetColumns._ID + "=" + id;
        String[] setProjection                  = PresetTable.PresetColumns.getProjection();
        Cursor cursor                           = db.query(table, setProjection, setFilter, null, null, null, null);
        cursor.moveToFirst();

        if(cursor != null && cursor.getCount() > 0) {
            preset = readPreset(cursor);
        }
        cursor.close();

        return preset;
    }

    /**
     * Removes only the row; the selected and default preset ids kept by PresetStore are not
     * changed here.
     */
    public void deletePreset(long presetId) {

        SQLiteDatabase db = getWritableDb();

        // Define 'where' part of query.
        String selection = PresetTable.PresetColumns._ID + "=" + presetId;
        // Issue SQL statement.
        db.delete("preset", selection, null);
    }

    /**
     * Rewrites only the JSON of the row whose id equals preset.getId(); a preset whose id matches
     * no row updates nothing.
     */
    public void updatePreset(CardPreset preset) {
        SQLiteDatabase db = getWritableDb();
        ContentValues values = new ContentValues();
        String data = TallyApplication.gson.toJson(preset);

        values.put("data", data);

        String selection = PresetTable.PresetColumns._ID + "=" + preset.getId();
        String table = "preset";

        db.update(
                table,
                values,
                selection,
                null);
    }

    /**
     * There is no sort order, so presets come back in whatever order SQLite returns them; an empty
     * table gives an empty list.
     */
    public ArrayList<CardPreset> getAllPresets() {
        ArrayList<CardPreset> presets           = new ArrayList<CardPreset>();
        SQLiteDatabase db                       = getReadableDb();
        String          table                   = "preset";
        String   setFilter                      = null;
        String[] setProjection                  = PresetTable.PresetColumns.getProjection();
        String setSortOrder = null;

        Cursor cursor = db.query(table, setProjection, setFilter, null, null, null, setSortOrder);
        cursor.moveToFirst();

        while(cursor.isAfterLast() == false) {
            CardPreset preset = readPreset(cursor);
            presets.add(preset);
            cursor.moveToNext();
        }
        cursor.close();
        return presets;
    }
}
