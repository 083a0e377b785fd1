/*
 * Defines the "profile" table, keyed by uniqueid, and the projection ProfileDao reads. The
 * projection lists every column; the table declares no _id column, so BaseColumns._ID cannot be
 * selected from it.
 */
package com.ixleria.scorecard.database.schema;

import android.provider.BaseColumns;

public class ProfileTable {

    public static abstract class ProfileColumns implements BaseColumns {
        public static String[] getProjection() {
            return new String[]{"uniqueid", "firstname", "lastname", "fullname", "email", "userid", "signedin", "nickname"};
        }
    }

     public static final String CREATE_TABLE_SQL =
                    String.format("CREATE TABLE %s (",    "profile") +
                    String.format("%s %s,",       "email", "TEXT") +
                     String.format("%s %s,",       "lastname", "TEXT" )+
                    String.format("%s %s,",       "firstname", "TEXT" )+
                    String.format("%s %s,",       "fullname", "TEXT"  )+
                    String.format("%s %s,",       "nickname", "TEXT"  )+
                    String.format("%s %s,",       "signedin", "INTEGER"  )+
                     String.format("%s %s,",       "uniqueid", "TEXT PRIMARY KEY"  )+
                    String.format("%s %s); ",     "userid", "TEXT"  );

    public static final String DROP_TABLE_SQL = "DROP TABLE IF EXISTS profile";

}
