/*
 * Defines an SQLite view named authority that joins the services and user tables on srv_id and
 * exposes it under a content URI. onCreate builds the view for a new database. onUpgrade rebuilds
 * it only when the target version is 11. Columns holds the names shared by the view's SQL and by
 * callers.
 */
package org.ta.easy.utils.base;

import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.util.Log;

import org.ta.easy.BuildConfig;

public class AuthorityView extends SQLiteTableProvider {
    private static final String TAG = AuthorityView.class.getSimpleName();
    protected static final String TABLE_NAME = "authority";
    public static final String AUTHORITY = BuildConfig.APPLICATION_ID + ".provider";
    public static final Uri CONTENT_URI = Uri.parse(String.format("content://%s/%s", AUTHORITY, TABLE_NAME));

    AuthorityView() {
        super(TABLE_NAME, false);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The inner join keeps only ids present in both tables. Only srv_id is qualified with
        // "a.", so every other selected column must exist in just one of the two tables, or SQLite
        // rejects the name as ambiguous.
        db.execSQL("CREATE VIEW IF NOT EXISTS " + TABLE_NAME + " AS SELECT a." + Columns.ID + ", " + Columns.PROTOCOL + ", " + Columns.IP + ", " + Columns.FORMAT + ", " + Columns.DETAIL +
                ", " + Columns.FNAME +
                ", " + Columns.LNAME +
                ", " + Columns.EMAIL +
                ", " + Columns.PHONE +
                ", " + Columns.CODE +
                " FROM services as a INNER JOIN user as b ON a." + Columns.ID + " = b." + Columns.ID + ";");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Branches on the target version, not the old one. Target versions other than 0, 1, 2 and
        // 11 change nothing.
        switch (newVersion) {
            case 1:
            case 0:
                Log.i(TAG, "Database version 1 or less is not updatable.");
                break;
            case 2:
                Log.i(TAG, "Database version 2 or less is not updatable.");
                break;
            case 11:
                // The view is dropped first because CREATE VIEW IF NOT EXISTS alone would keep an
                // older definition. A view stores no rows, so nothing is lost.
                db.execSQL("DROP VIEW IF EXISTS " + TABLE_NAME + ";");
                db.execSQL("CREATE VIEW IF NOT EXISTS " + TABLE_NAME + " AS SELECT a." + Columns.ID + ", " + Columns.PROTOCOL + ", " + Columns.IP + ", " + Columns.FORMAT + ", " + Columns.DETAIL +
                        ", " + Columns.FNAME +
                        ", " + Columns.LNAME +
                        ", " + Columns.EMAIL +
                        ", " + Columns.PHONE +
                        ", " + Columns.CODE +
                        " FROM services as a INNER JOIN user as b ON a." + Columns.ID + " = b." + Columns.ID + ";");
        }
    }

    @Override
    public Uri getBaseUri() {
        return CONTENT_URI;
    }

    public static String getTableName() {
        return TABLE_NAME;
    }

    public interface Columns {

        String ID = "srv_id";
        String ROWID = "rowid";
        String PROTOCOL = "web";
        String IP = "srv_ip";
        String FORMAT = "srv_f";
        String DETAIL = "srv_info";

        String FNAME = "fname";
        String LNAME = "lname";
        String EMAIL = "email";
        String PHONE = "phone";
        String CODE = "code";
    }
}
