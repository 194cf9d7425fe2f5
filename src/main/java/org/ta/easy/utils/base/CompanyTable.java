/*
 * Declares the companies SQLite table, which stores one JSON text setting per service id, together
 * with its content URI. onCreate and onUpgrade issue the same CREATE TABLE IF NOT EXISTS
 * statement. An upgrade therefore adds the table when it is missing and leaves existing rows
 * untouched.
 */
package org.ta.easy.utils.base;

import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.util.Log;

import org.ta.easy.BuildConfig;

public class CompanyTable extends SQLiteTableProvider {
    private static final String TAG = "CompaniesTable";
    private static final String TRIGGER = "prevent_duplicate_keys";

    protected static final String TABLE_NAME = "companies";

    public static final String AUTHORITY = BuildConfig.APPLICATION_ID + ".provider";
    public static final Uri CONTENT_URI = Uri.parse(String.format("content://%s/%s", AuthorityView.AUTHORITY, TABLE_NAME));

    CompanyTable() {
        super(TABLE_NAME, true);
    }

    public static String getTableName() {
        return TABLE_NAME;
    }

    public static String[] getProjection() {
        return new String[]{Columns.ID,
                Columns.JSON};
    }

    public interface Columns {
        String ROWID = "rowid";

        String ID = "srv_id";
        String JSON = "setting";
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS [" + TABLE_NAME + "] ("
                + "[" + Columns.ID + "] INTEGER NOT NULL PRIMARY KEY,"
                + "[" + Columns.JSON + "] TEXT);");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Only target versions 13 and 21 create anything. Versions 0 to 2 only log, and all others
        // do nothing.
        switch (newVersion) {
            case 0:
            case 1:
                Log.i(TAG, "Database version 1 or less is not updatable.");
                break;
            case 2:
                Log.i(TAG, "Database version 2 or less is not updatable.");
                break;
            case 13:
            case 21:
                db.execSQL("CREATE TABLE IF NOT EXISTS [" + TABLE_NAME + "] ("
                        + "[" + Columns.ID + "] INTEGER NOT NULL PRIMARY KEY,"
                        + "[" + Columns.JSON + "] TEXT);");
        }
    }

    @Override
    public Uri getBaseUri() {
        return CONTENT_URI;
    }
}
