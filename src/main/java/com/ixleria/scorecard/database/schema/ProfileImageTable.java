/*
 * Holds the SQL for a "profileimage" table whose rows are identified by the pair of size and
 * userid, so one user can have one image per size; _id here is a plain INTEGER, not the key.
 */
package com.ixleria.scorecard.database.schema;

public class ProfileImageTable {

     public static final String CREATE_TABLE_SQL =
                    String.format("CREATE TABLE %s (", "profileimage") +
                    String.format("%s %s,", "_id", "INTEGER") +
                    String.format("%s %s,", "data", "TEXT"  )+
                    String.format("%s %s,", "size", "INTEGER"  )+
                    String.format("%s %s,", "userid", "TEXT")+
                    "PRIMARY KEY (size, userid))";
    public static final String DROP_TABLE_SQL = "DROP TABLE IF EXISTS profileimage";

}
