package org.ta.easy.utils.base;

import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.util.Log;

public class UserTable extends SQLiteTableProvider {

    private static final String TAG = "UserTable";

    protected static final String TABLE_NAME = "user";

    public static final String AUTHORITY = "taxi.lange_fahrten.provider";

    public static final Uri CONTENT_URI = Uri.parse(String.format("content://%s/%s", AUTHORITY, TABLE_NAME));

    private static final String TRIGGER = "prevent_duplicate_keys";

    UserTable() {
        super(TABLE_NAME, true);
    }

    /**
     * Leaves out ID and PICTURE, so the photo blob is not read through this projection.
     */
    public static String[] getProjection() {
        return new String[] {
                Columns.PHONE,
                Columns.CODE,
                Columns.TOKEN,
                Columns.FNAME,
                Columns.LNAME,
                Columns.MNAME,
                Columns.EMAIL
        };
    }

    @Override
    public void onCreate(SQLiteDatabase db){
        db.execSQL(("CREATE TABLE IF NOT EXISTS ["+TABLE_NAME+"] (" +
                "["+Columns.ID+"] INTEGER NOT NULL PRIMARY KEY UNIQUE," +
                "["+Columns.FNAME+"] TEXT," +
                "["+Columns.LNAME+"] TEXT," +
                "["+Columns.MNAME+"] TEXT," +
                "["+Columns.EMAIL+"] TEXT," +
                "["+Columns.PHONE+"] TEXT NOT NULL," +
                "["+Columns.CODE+"] CHAR(8)," +
                "["+Columns.PICTURE+"] BLOB," +
                "["+Columns.TOKEN+"] TEXT" +
                ");"));
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        // Switches on the step version. Steps 20 and 21 drop the table and every stored row.
        // Going from 19 to 23 drops the table twice.
        switch (newVersion) {
            case 0:
            case 1:
                // no upgrade needed in the first version
                Log.i(TAG, "Database version 1 or less is not updatable.");
                break;
            case 2:
                Log.i(TAG, "Database version 2 or less is not updatable.");
                break;
            case 20:
            case 21:
                db.execSQL("DROP TABLE IF EXISTS user;");
                // The column names are written out literally here. They must stay equal to Columns
                // and to onCreate, which they repeat.
                db.execSQL("CREATE TABLE [user] (" +
                        "[srv_id] INTEGER NOT NULL PRIMARY KEY UNIQUE," +
                        "[fname] TEXT," +
                        "[lname] TEXT," +
                        "[mname] TEXT," +
                        "[email] TEXT," +
                        "[phone] TEXT NOT NULL," +
                        "[code] CHAR(8)," +
                        "[ava] BLOB," +
                        "[token] TEXT" +
                        ");");
            // Step 21 falls into default, which only breaks.
            default:
                break;
        }
    }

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
         * (STRING) The first name of the user.
         */
        public static final String FNAME = "fname";

        /**
         * (STRING) The last name of the user.
         */
        public static final String LNAME = "lname";

        /**
         * (STRING) The middle name of the user.
         */
        public static final String MNAME = "mname";

        /**
         * (STRING) The email of the user.
         */
        public static final String EMAIL = "email";

        /**
         * (STRING) The mobile phone number of user.
         */
        public static final String PHONE = "phone";

        /**
         * (STRING) The friend code of user.
         */
        public static final String CODE = "code";

        /**
         * photo of user.
         */
        public static final String PICTURE = "ava";

        /**
         * (STRING) The token of user.
         */
        public static final String TOKEN = "token";
    }

    public static String getTableName() {
        return TABLE_NAME;
    }

    @Override
    public Uri getBaseUri() {
        return CONTENT_URI;
    }
}
