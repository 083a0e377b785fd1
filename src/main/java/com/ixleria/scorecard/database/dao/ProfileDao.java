/*
 * Maps a PlayerProfile to and from the "profile" table column by column, using the player's unique
 * id as the key and storing the player's name as nickname. insertProfile adds a row, updateProfile
 * rewrites the other columns of the row with the same unique id, and getProfile reads back the
 * first row of an unfiltered query and ignores any further rows.
 */
package com.ixleria.scorecard.database.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.ixleria.scorecard.database.schema.ProfileTable;
import com.ixleria.scorecard.models.PlayerProfile;

public class ProfileDao extends DatabaseAccess {


    /**
     * Reads the row the cursor is already on and returns null for a null or empty cursor. Only a
     * stored signedin of 1 reads as signed in, and uniqueid and nickname are set through
     * getPlayer(), so a new PlayerProfile must already have a player.
     */
    private PlayerProfile readProfile(Cursor cursor) {
        PlayerProfile profile     = null;

        if(cursor != null && cursor.getCount() > 0) {

            profile = new PlayerProfile();
            profile.setFirstName(cursor.getString(cursor.getColumnIndexOrThrow("firstname")));
            profile.setLastName(cursor.getString(cursor.getColumnIndexOrThrow("lastname")));
            profile.setSignedIn(1 == cursor.getInt(cursor.getColumnIndexOrThrow("signedin")));
            profile.setEmail(cursor.getString(cursor.getColumnIndexOrThrow("email")));
            profile.setFullName(cursor.getString(cursor.getColumnIndexOrThrow("fullname")));
            profile.setUserId(cursor.getString(cursor.getColumnIndexOrThrow("userid")));

            String uniqueId = cursor.getString(cursor.getColumnIndexOrThrow("uniqueid"));
            profile.getPlayer().setUniqueId(uniqueId);

            String nickname = cursor.getString(cursor.getColumnIndexOrThrow("nickname"));
            profile.getPlayer().setName(nickname);
        }



        return profile;
    }

    /**
     * signedin is written as 1 or 0. The method returns the new row id, or -1 when the insert
     * fails, for example when a row with the same uniqueid already exists.
     */
    public synchronized long insertProfile(PlayerProfile profile) {
        SQLiteDatabase db = getWritableDb();
        ContentValues values = new ContentValues();

        values.put("uniqueid", profile.getPlayer().getUniqueId());
        values.put("email", profile.getEmail());
        values.put("firstname", profile.getFirstName());
        values.put("fullname", profile.getFullName());
        values.put("lastname", profile.getLastName());
        values.put("nickname", profile.getPlayer().getName());
        values.put("signedin", profile.isSignedIn() ? 1 : 0);
        values.put("userid", profile.getUserId());

        return db.insert("profile", null, values);
    }

    /**
     * uniqueid is only the selection, so it cannot be changed here; if no row has that id nothing
     * is written and no row is added.
     */
    public void updateProfile(PlayerProfile profile) {
        SQLiteDatabase db = getWritableDb();
        ContentValues values = new ContentValues();

        values.put("email", profile.getEmail());
        values.put("firstname", profile.getFirstName());
        values.put("fullname", profile.getFullName());
        values.put("lastname", profile.getLastName());
        values.put("nickname", profile.getPlayer().getName());
        values.put("signedin", profile.isSignedIn() ? 1 : 0);
        values.put("userid", profile.getUserId());

        String selection = "uniqueid=?";
        String[] selectionArgs = new String[]{String.valueOf(profile.getPlayer().getUniqueId())};
        String table = "profile";

        db.update(
                table,
                values,
                selection,
                selectionArgs);
    }

    /**
     * With more than one row in the table, which profile comes back depends on SQLite's row order.
     */
    public PlayerProfile getProfile()  {
        SQLiteDatabase db                   = getReadableDb();
        String          table               = "profile";
        String          setFilter           = null;
        String[]        setProjection       = ProfileTable.ProfileColumns.getProjection();
        Cursor          cursor              = db.query(table, setProjection, setFilter, null, null, null, null);

        cursor.moveToFirst();

        PlayerProfile profile = readProfile(cursor);

        cursor.close();
        return profile;
    }
}
