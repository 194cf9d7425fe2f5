/*
 * Defines the services table, where each row holds a server entry with its protocol, address, REST
 * format and remarks. The provider keeps one instance in its schema map under the name "services",
 * builds the table through onCreate on a fresh database, and calls onUpgrade once for each step
 * version during an upgrade.
 */
package org.ta.easy.utils.base;

import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.util.Log;

public final class ServicesTable extends SQLiteTableProvider {

    private static final String TAG = "ServicesTable";

    protected static final String TABLE_NAME = "services";

    public static final String AUTHORITY = "taxi.lange_fahrten.provider";

    /**
     * Base URI for this table. The provider sends change notices to it after inserts, and
     * "services/<rowid>" under it selects a single row.
     */
    public static final Uri CONTENT_URI = Uri.parse(String.format("content://%s/%s", AUTHORITY, TABLE_NAME));

    private static final String TRIGGER = "prevent_duplicate_keys";

    ServicesTable() {
        super(TABLE_NAME, true);
    }

    @Override
    public void onCreate(SQLiteDatabase db){
        // IF NOT EXISTS means a repeated run leaves an existing table and its rows untouched.
        db.execSQL(("CREATE TABLE IF NOT EXISTS ["+TABLE_NAME+"] (" +
                "["+ Columns.ID +"] INTEGER NOT NULL PRIMARY KEY UNIQUE," +
                "["+Columns.PROTOCOL+"] CHAR (8) NOT NULL," +
                "["+Columns.IP+"] TEXT NOT NULL," +
                "["+Columns.FORMAT+"] CHAR(5) NOT NULL," +
                "["+Columns.DETAIL+"] CHAR(6) NOT NULL" +
                ");"));
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Only steps 0 to 2 log anything. Every other step, such as 22 or 23, does nothing, so the
        // layout never changes after creation.
        switch (newVersion) {
            case 0:
            case 1:
                // no upgrade needed in the first version
                Log.i(TAG, "Database version 1 or less is not updatable.");
                break;
            case 2:
                Log.i(TAG, "Database version 2 or less is not updatable.");
                break;
            default:
                break;
        }
    }

    /**
     * ROWID is the SQLite row key that the provider matches when a URI ends in an ID.
     */
    public interface Columns {

        /**
         * (INTEGER) The row ID, which is unique.
         */
        public static final String ID = "srv_id";

        /**
         * (INTEGER) The row store ID, is unique.
         */
        public static final String ROWID = SQLiteContentProvider.GLOB_TABLES_ROWID;

        /**
         * The connection protocol between the client and server.
         */
        public static final String PROTOCOL = "web";

        /**
         * (STRING) The server IP address, eg. 203.0.113.22
         */
        public static final String IP = "srv_ip";

        /**
         * (STRING) The format of REST.
         */
        public static final String FORMAT = "srv_f";

        /**
         * (STRING) The remarks of server.
         */
        public static final String DETAIL = "srv_info";
    }

    public static String getTableName() {
        return TABLE_NAME;
    }

    @Override
    public Uri getBaseUri() {
        return CONTENT_URI;
    }
}
