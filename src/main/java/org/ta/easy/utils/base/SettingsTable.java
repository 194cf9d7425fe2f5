/*
 * Defines the settings table, which stores one JSON text per settings type, and moves its layout
 * forward on upgrade. The provider creates it through onCreate and, during an upgrade, calls
 * onUpgrade once for each version after the old one, so the switch sees every step in turn.
 */
package org.ta.easy.utils.base;

import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.util.Log;

public class SettingsTable extends SQLiteTableProvider {

    private static final String TAG = "SettingsTable";

    protected static final String TABLE_NAME = "settings";

    public static final String AUTHORITY = "taxi.lange_fahrten.provider";

    public static final Uri CONTENT_URI = Uri.parse(String.format("content://%s/%s", AUTHORITY, TABLE_NAME));

    private static final String TRIGGER = "prevent_duplicate_keys";

    SettingsTable() {

        super(TABLE_NAME, true);
    }

    /**
     * Returns a projection with only the JSON column, which is named "title".
     */
    public static String[] getProjection() {

        return new String[]{Columns.JSON};
    }

    @Override
    public void onCreate(SQLiteDatabase db) {

        // TYPE is UNIQUE, so inserting a second row with the same type value fails the constraint.
        db.execSQL(("CREATE TABLE IF NOT EXISTS [" + TABLE_NAME + "] (" +
                "[" + Columns.TYPE + "] CHAR (10) NOT NULL UNIQUE," +
                "[" + Columns.JSON + "] TEXT" +
                ");"));
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // The steps fall through: 0 and 1 run the step-7 create, and 9 runs on into 11. An upgrade
        // from 8 to 11 gives steps 9, 10 and 11. Step 9 builds the ID layout and then the TYPE
        // layout, step 10 does nothing, and step 11 drops and rebuilds again, so every stored
        // setting is lost.
        switch (newVersion) {
            case 0:
            case 1:
                Log.i(TAG, "Database version 1 or less is not updatable.");
                // fall through
            case 7:
                db.execSQL("CREATE TABLE IF NOT EXISTS ["+ TABLE_NAME +"] (" +
                        "["+Columns.ID+"]  INTEGER PRIMARY KEY NOT NULL UNIQUE," +
                        "["+Columns.JSON+"] TEXT" +
                        ");");
                break;
            case 9:
                db.execSQL("DROP TABLE "+ TABLE_NAME +";");
                db.execSQL("CREATE TABLE IF NOT EXISTS ["+ TABLE_NAME +"] (" +
                        "["+Columns.ID+"]  INTEGER PRIMARY KEY NOT NULL UNIQUE," +
                        "["+Columns.TYPE+"] CHAR (10) NOT NULL ," +
                        "["+Columns.JSON+"] TEXT" +
                        ");");
                // fall through
            case 11:
                // Leaves the same layout that onCreate builds, with no ID column.
                db.execSQL("DROP TABLE IF EXISTS "+ TABLE_NAME +";");
                db.execSQL("CREATE TABLE IF NOT EXISTS [" + TABLE_NAME + "] (" +
                        "[" + Columns.TYPE + "] CHAR (10) NOT NULL UNIQUE," +
                        "[" + Columns.JSON + "] TEXT" +
                        ");");
                break;
            default:
                break;
        }
    }

    /**
     * The ID column does not exist in the layout that onCreate and step 11 build.
     */
    public interface Columns {

        /**
         * @deprecated The row ID, which is unique.
         */
        @Deprecated
        public static final String ID = "srv_id";

        /**
         * (INTEGER) The row store ID, is unique.
         */
        public static final String ROWID = SQLiteContentProvider.GLOB_TABLES_ROWID;

        /**
         * (STRING) The type of settings.
         * Should be unique.
         */
        public static final String TYPE = "val";

        /**
         * (STRING) The settings in json text format.
         */
        public static final String JSON = "title";
    }

    public static String getTableName() {

        return TABLE_NAME;
    }

    @Override
    public Uri getBaseUri() {

        return CONTENT_URI;
    }
}
