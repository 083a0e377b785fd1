/*
 * Defines the SQL for the "game" table and the columns its reads use. The projection has only _ID,
 * type, data and key; title, hostname and hostdevicename are written for filtering and search but
 * never read back through it.
 */
package com.ixleria.scorecard.database.schema;

import android.provider.BaseColumns;

public class GameTable {

    public static abstract class GameColumns implements BaseColumns {
        public static String[] getProjection() {
            return new String[]{_ID, "type", "data", "key"};
        }
    }

     public static final String CREATE_TABLE_SQL =
                    String.format("CREATE TABLE %s (",    "game") +
                    String.format("%s %s,",       GameColumns._ID, "INTEGER PRIMARY KEY") +
                     String.format("%s %s,",       "title", "TEXT" )+
                    String.format("%s %s,",       "hostname", "TEXT" )+
                    String.format("%s %s,",       "hostdevicename", "TEXT" )+
                    String.format("%s %s,",       "data", "TEXT"  )+
                    String.format("%s %s,",         "key", "TEXT"  )+
                    String.format("%s %s); ",     "type", "TEXT" );

    public static final String DROP_TABLE_SQL = "DROP TABLE IF EXISTS game";

}
