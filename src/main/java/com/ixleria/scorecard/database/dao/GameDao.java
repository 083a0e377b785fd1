/*
 * Stores games in the SQLite "game" table as Gson JSON in the data column, beside plain key, type,
 * title, hostname and hostdevicename columns that let rows be filtered and searched without
 * parsing the JSON. Writes serialize the whole Game with TallyApplication.gson and copy a few
 * fields into those columns. Reads go through readGame, which picks LocalGame or RemoteGame from
 * the type column and then sets the row's _ID onto the result. Rows are found either by that row
 * id or by the game's key string.
 */
package com.ixleria.scorecard.database.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.ixleria.scorecard.app.TallyApplication;
import com.ixleria.scorecard.database.schema.GameTable;
import com.ixleria.scorecard.server.models.Game;
import com.ixleria.scorecard.server.models.LocalGame;
import com.ixleria.scorecard.server.models.RemoteGame;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * Game Dao
 *
 * Used to access a Game or list of Game objects stored in the local SQLite Database
 */
public class GameDao extends DatabaseAccess {

    /**
     * The enum name is what goes into the type column; listGames treats ALL, like null, as no type
     * restriction.
     */
    public enum GameType {
        ALL,
        SOLO,
        ROOM,
        REMOTE
    }

    /**
     * Expects the cursor to be on a row holding _ID, data and type, as GameColumns.getProjection
     * supplies, and requires a non-null type value.
     */
    private Game readGame(Cursor cursor) {

        long id = cursor.getLong(
                cursor.getColumnIndexOrThrow(GameTable.GameColumns._ID));

        String data = cursor.getString(
                cursor.getColumnIndexOrThrow("data"));

        String type = cursor.getString(
                cursor.getColumnIndexOrThrow("type"));

        // Any stored type other than REMOTE, such as SOLO or ROOM, is parsed as LocalGame.
        Class gameClass = LocalGame.class;

        if(type.equals(GameType.REMOTE.toString()))
            gameClass = RemoteGame.class;

        // The cast to Type selects Gson's fromJson(String, Type) overload, so the raw Class still
        // yields a result inferred as Game without a cast.
        Game game = TallyApplication.gson.fromJson(data, (Type) gameClass);

        // Applying the row id after parsing gives the object the _ID value that updateGame and
        // deleteGame select on.
        game.setId(id);

        return game;

    }

    /**
     * Inserts a new row and writes the generated row id back onto the game; db.insert returns -1
     * on failure, and that -1 is then set as the id. It is synchronized on this DAO instance and
     * needs a host player, because hostname is read from it.
     */
    public synchronized long insertGame(Game game, GameType gameType) {
        SQLiteDatabase db =  getWritableDb();
        ContentValues values = new ContentValues();

        values.put("key", game.getKey());
        values.put("type", gameType.toString());
        values.put("title", game.getTitle());

        String data =  TallyApplication.gson.toJson(game);

        values.put("data", data);
        values.put("hostname",  game.getHostPlayer().getName());

        // Only REMOTE rows record a device name, and only a non-empty one, so hostdevicename stays
        // NULL otherwise; the cast requires a REMOTE type to be paired with a RemoteGame object.
        if(gameType == GameType.REMOTE) {
            String deviceName = ((RemoteGame)game).getRemoteDeviceName();
            if(!StringUtils.isEmpty(deviceName)) {
                values.put("hostdevicename",  deviceName);
            }
        }

        long _id = db.insert("game", null, values);

        game.setId(_id);

        return _id;
    }

    public Game getGame(long id)  {
        Game game                           = null;
        SQLiteDatabase  db                  = getReadableDb();
        String          table               = "game";
        String          setFilter           = GameTable.GameColumns._ID + "=" + id;
        String[]        setProjection       = GameTable.GameColumns.getProjection();
        Cursor          cursor              = db.query(table, setProjection, setFilter, null, null, null, null);

        // The count check, not moveToFirst, decides the result, so a row id with no matching row
        // returns null.
        cursor.moveToFirst();

        if(cursor != null && cursor.getCount() > 0) {
            game = readGame(cursor);
        }
        cursor.close();

        return game;
    }

    /**
     * Parses the data JSON straight into the caller's class, so unlike readGame it ignores the
     * type column and never sets the id from _ID; it returns null when no row has the key, and the
     * first row returned when several do.
     */
    public <T extends Game> T getGameByKey(String key, Class<T> cls)  {

        SQLiteDatabase  db                  = getReadableDb();
        String          table               = "game";
        String          setFilter           = "key=?";
        String[]        setFilterArgs       = new String[]{String.valueOf(key)};
        String[]        setProjection       = GameTable.GameColumns.getProjection();
        Cursor          cursor              = db.query(table, setProjection, setFilter, setFilterArgs, null, null, null);
        T               game                = null;

        cursor.moveToFirst();

        if(cursor != null && cursor.getCount() > 0) {
            String data = cursor.getString( cursor.getColumnIndexOrThrow("data"));
            game = TallyApplication.gson.fromJson(data, cls);
        }
        cursor.close();
        return game;
    }

    /**
     * Returns one page of games with the newest row id first, optionally limited to one type and
     * to rows where the title, host name or host device name contains searchQuery. For example,
     * skip 20 and limit 10 build the limit "20,10", which is rows 21 to 30 of the sorted result.
     */
    public List<Game> listGames(GameType gameType, String searchQuery, long skip, int limit) {
        List<Game>      list                = new ArrayList<Game>();
        SQLiteDatabase  db                  = getReadableDb();
        String          table               = "game";
        String          setSortOrder        = GameTable.GameColumns._ID + " DESC";
        String[]        setProjection       = GameTable.GameColumns.getProjection();

        List<String> filters =  new ArrayList<String>();
        List<String> filterArgs = new ArrayList<String>();

        if(gameType != null && gameType != GameType.ALL) {
            filters.add("type=\"" + gameType.toString() + "\"");
        }

        // A search for "ace" binds "%ace%" to all three placeholders, so a row matches if any of
        // the three columns contains it; a NULL hostdevicename only fails its own test. SQLite
        // LIKE ignores ASCII case, and a % or _ in the query acts as a wildcard.
        if(!StringUtils.isEmpty(searchQuery)) {
            String titleSearch = "title LIKE ?";
            String hostNameSearch = "hostname LIKE ?";
            String hostDeviceNameSearch = "hostdevicename LIKE ?";
            filters.add("(" + titleSearch + " OR " + hostNameSearch + " OR " + hostDeviceNameSearch + ")");

            // One bound value per LIKE placeholder above
            String likeArg = "%" + searchQuery + "%";
            filterArgs.add(likeArg);
            filterArgs.add(likeArg);
            filterArgs.add(likeArg);
        }

        // With no filters the join is an empty string, which the query treats as no WHERE clause.
        // With both filters the type test is ANDed with the OR group, which is why the group is
        // parenthesized.
        String setFilter = StringUtils.join(filters, " AND ");
        String[] setFilterArgs = filterArgs.isEmpty() ? null : filterArgs.toArray(new String[filterArgs.size()]);
        String limitQuery = skip + "," + limit;
        Cursor cursor = db.query(table, setProjection, setFilter, setFilterArgs, null, null, setSortOrder, limitQuery);

        cursor.moveToFirst();

        // The loop stops at isAfterLast, so an empty result gives an empty list, never null.
        while(cursor.isAfterLast() == false) {
            Game game = readGame(cursor);
            list.add(game);
            cursor.moveToNext();
        }

        cursor.close();
        return list;
    }

    /**
     * Updates the row by row id and leaves its stored type as it was.
     */
    public void updateGame(Game game) {
        updateGame(game, null);
    }

    /**
     * Matches the row by key, not row id, so it works for a RemoteGame whose id was never set, and
     * it updates every row with that key. It leaves key and type alone, and keeps any earlier
     * hostdevicename when the new device name is empty.
     */
    public void updateRemoteGame(RemoteGame game) {
        SQLiteDatabase db           = getWritableDb();
        ContentValues values        = new ContentValues();
        String        data          = TallyApplication.gson.toJson(game);

        values.put("data", data);
        values.put("title", game.getTitle());
        values.put("hostname",  game.getHostPlayer().getName());


        String deviceName = game.getRemoteDeviceName();
        if(!StringUtils.isEmpty(deviceName)) {
            values.put("hostdevicename",  deviceName);
        }

        String selection                = "key=?";
        String table                    = "game";
        String[] selectionArgs          = new String[]{String.valueOf(game.getKey())};


        db.update(
                table,
                values,
                selection,
                selectionArgs);
    }

    /**
     * Removes every row with this key, whatever its type.
     */
    public void deleteGameByKey(String key) {

        SQLiteDatabase db = getWritableDb();

        // Define 'where' part of query.
        String selection = "key=?";
        // Specify arguments in placeholder order.
        String[] selectionArgs = new String[]{String.valueOf(key)};
        // Issue SQL statement.
        db.delete("game", selection, selectionArgs);
    }

    /**
     * A row id with no matching row just deletes nothing.
     */
    public void deleteGame(long gameId) {

        SQLiteDatabase db = getWritableDb();

        // Define 'where' part of query.
        String selection = GameTable.GameColumns._ID + "=" + gameId;
        // Issue SQL statement.
        db.delete("game", selection, null);
    }

    /**
     * Rewrites key, title, data and hostname on the row matching game.getId(), so the game must
     * carry the id set by insertGame or readGame; getGameByKey does not set it. The type column
     * changes only when gameType is non-null, and hostdevicename is never touched here.
     */
    public void updateGame(Game game, GameType gameType) {
        SQLiteDatabase db   = getWritableDb();
        ContentValues values        = new ContentValues();

        values.put("key", game.getKey());
        values.put("title", game.getTitle());
        String data = TallyApplication.gson.toJson(game);

        values.put("data", data);
        values.put("hostname",  game.getHostPlayer().getName());

        if(gameType != null) {
            values.put("type", gameType.toString());
        }

        String selection                = GameTable.GameColumns._ID + "=" + game.getId();
        String table                    = "game";

        db.update(
                table,
                values,
                selection,
                null);
    }
}
