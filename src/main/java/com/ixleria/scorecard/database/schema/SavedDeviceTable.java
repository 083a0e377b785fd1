/*
 * Holds the SQL for a "saveddevice" table keyed by address, with type, name and last game title
 * beside a data column. The projection returns only data, so reads through it see neither the
 * address nor the other columns.
 */
package com.ixleria.scorecard.database.schema;

import android.provider.BaseColumns;

public class SavedDeviceTable {

    public static abstract class SavedDeviceColumns implements BaseColumns {
        public static String[] getProjection() {
            return new String[]{"data"};
        }
    }

     public static final String CREATE_TABLE_SQL =
                    String.format("CREATE TABLE %s (",    "saveddevice") +
                     String.format("%s %s,",       "address", "TEXT PRIMARY KEY" )+
                     String.format("%s %s,",       "type", "TEXT" )+
                    String.format("%s %s,",       "name", "TEXT"  )+
                    String.format("%s %s,",       "lastgametitle", "TEXT" )+
                    String.format("%s %s); ",         "data", "TEXT"  );

    public static final String DROP_TABLE_SQL = "DROP TABLE IF EXISTS saveddevice";
}
