/*
 * Declares the messages SQLite table, its column names, the default projection and the content
 * URI. onCreate builds the current schema, keyed on the pair of message text and time. onUpgrade
 * branches on the target version and rebuilds the table by dropping and recreating it, so stored
 * messages are discarded whenever a DROP runs. Most cases fall through, so the last CREATE
 * executed decides the final schema. For targets 5 through 23, that is the same schema onCreate
 * builds.
 */
package org.ta.easy.utils.base;

import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.util.Log;

import org.ta.easy.BuildConfig;

public class MessagesTable extends SQLiteTableProvider {
    private static final String TAG = "MessageTable";
    private static final String TRIGGER = "prevent_duplicate_keys";

    protected static final String TABLE_NAME = "messages";

    public static final String AUTHORITY = BuildConfig.APPLICATION_ID + ".provider";
    public static final Uri CONTENT_URI = Uri.parse(String.format("content://%s/%s", AuthorityView.AUTHORITY, TABLE_NAME));

    MessagesTable() {
        super(TABLE_NAME, true);
    }

    public static String getTableName() {
        return TABLE_NAME;
    }

    /**
     * Leaves out the deprecated SERVICE column. Only the version 5 schema creates that column, and
     * the cases that fall through after it drop it again.
     */
    public static String[] getProjection() {
        return new String[]{Columns.ID,
                Columns.TITLE,
                Columns.MESSAGE,
                Columns.TIME,
                Columns.TYPE,
                Columns.ORDER_ID,
                Columns.IMG_LNK
        };
    }

    public interface Columns {
        String ROWID = "rowid";

        String ID = "srv_id";
        String TITLE = "title";
        String MESSAGE = "message";
        String TIME = "time";
        String TYPE = "type";
        String ORDER_ID = "ord";
        String IMG_LNK = "ilink";
        @Deprecated
        String SERVICE = "taxi";
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The composite primary key means a second insert with identical text and timestamp
        // conflicts. srv_id and ord default to 0 when an insert omits them. BINARY collation
        // compares bytes exactly, so two texts that differ only in letter case count as distinct.
        db.execSQL("CREATE TABLE IF NOT EXISTS [" + TABLE_NAME + "] ("
                + "[" + Columns.ID + "]  INTEGER NOT NULL DEFAULT (0),"
                + "[" + Columns.TITLE + "] TEXT,"
                + "[" + Columns.MESSAGE + "] TEXT,"
                + "[" + Columns.TIME + "] INTEGER NOT NULL,"
                + "[" + Columns.TYPE + "] INTEGER(1), [" + Columns.IMG_LNK + "] TEXT,"
                + "[" + Columns.ORDER_ID + "] INTEGER NOT NULL DEFAULT (0),"
                + " PRIMARY KEY ([" + Columns.MESSAGE + "] COLLATE BINARY , [" + Columns.TIME + "] COLLATE BINARY));");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Target versions not listed, such as 3, leave the table unchanged.
        switch (newVersion) {
            case 0:
            case 1:
                Log.i(TAG, "Database version 1 or less is not updatable.");
                break;
            case 2:
                // Target 2 creates a schema with an autoincrement id and then falls into case 4.
                // Case 4 drops that table and recreates it with the added ilink column before the
                // break, so the net result is the case 4 schema.
                db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME + ";");
                db.execSQL("CREATE TABLE [" + TABLE_NAME + "] ("
                        + "[" + Columns.ID + "]  INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,"
                        + "[" + Columns.TITLE + "] TEXT,"
                        + "[" + Columns.MESSAGE + "] TEXT,"
                        + "[" + Columns.TIME + "] INTEGER NOT NULL,"
                        + "[" + Columns.TYPE + "] INTEGER(1),"
                        + "[" + Columns.ORDER_ID + "] INTEGER NOT NULL);");
                // falls through
            case 4:
                db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME + ";");
                db.execSQL("CREATE TABLE [" + TABLE_NAME + "] ("
                        + "[" + Columns.ID + "]  INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,"
                        + "[" + Columns.TITLE + "] TEXT,"
                        + "[" + Columns.MESSAGE + "] TEXT,"
                        + "[" + Columns.TIME + "] INTEGER NOT NULL,"
                        + "[" + Columns.TYPE + "] INTEGER(1),[" + Columns.IMG_LNK + "] TEXT,"
                        + "[" + Columns.ORDER_ID + "] INTEGER NOT NULL);");
                break;
            case 5:
                // Worked path for target 5: this CREATE runs, then cases 11, 15, 16 and 22 each
                // drop and replace the previous table. Only the last schema survives, so the taxi
                // column built here is gone.
                db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME + ";");
                db.execSQL("CREATE TABLE [" + TABLE_NAME + "] ("
                        + "[" + Columns.ID + "]  INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,"
                        + "[" + Columns.TITLE + "] TEXT,"
                        + "[" + Columns.MESSAGE + "] TEXT,"
                        + "[" + Columns.TIME + "] INTEGER NOT NULL,"
                        + "[" + Columns.TYPE + "] INTEGER(1),[" + Columns.IMG_LNK + "] TEXT,"
                        + "[" + Columns.SERVICE + "] INTEGER NOT NULL,"
                        + "[" + Columns.ORDER_ID + "] INTEGER NOT NULL);");
                // falls through
            case 11:
                db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME + ";");
                // Reached directly for target 11, or by fall-through from 5. In this schema srv_id
                // is the unique key, but later cases replace the table anyway.
                db.execSQL("CREATE TABLE [" + TABLE_NAME + "] ("
                        + "[" + Columns.ID + "]  INTEGER PRIMARY KEY NOT NULL UNIQUE,"
                        + "[" + Columns.TITLE + "] TEXT,"
                        + "[" + Columns.MESSAGE + "] TEXT,"
                        + "[" + Columns.TIME + "] INTEGER NOT NULL,"
                        + "[" + Columns.TYPE + "] INTEGER(1),[" + Columns.IMG_LNK + "] TEXT,"
                        + "[" + Columns.ORDER_ID + "] INTEGER NOT NULL);");
                // falls through
            case 15:
                db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME + ";");
                // This schema has no declared primary key, only the implicit rowid, so rows with
                // repeated values are accepted until the next case replaces the table.
                db.execSQL("CREATE TABLE [" + TABLE_NAME + "] ("
                        + "[" + Columns.ID + "]  INTEGER NOT NULL,"
                        + "[" + Columns.TITLE + "] TEXT,"
                        + "[" + Columns.MESSAGE + "] TEXT,"
                        + "[" + Columns.TIME + "] INTEGER NOT NULL,"
                        + "[" + Columns.TYPE + "] INTEGER(1),[" + Columns.IMG_LNK + "] TEXT,"
                        + "[" + Columns.ORDER_ID + "] INTEGER NOT NULL);");
                // falls through
            case 16:
            case 21:
                // This is the first schema in the chain keyed on message and time. Targets 16 and
                // 21 start here.
                db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME + ";");
                db.execSQL("CREATE TABLE [" + TABLE_NAME + "] ("
                        + "[" + Columns.ID + "] INTEGER NOT NULL,"
                        + "[" + Columns.TITLE + "] TEXT,"
                        + "[" + Columns.MESSAGE + "] TEXT,"
                        + "[" + Columns.TIME + "] INTEGER NOT NULL,"
                        + "[" + Columns.TYPE + "] INTEGER(1),[" + Columns.IMG_LNK + "] TEXT,"
                        + "[" + Columns.ORDER_ID + "] INTEGER NOT NULL,"
                        + " PRIMARY KEY ([" + Columns.MESSAGE + "] COLLATE BINARY , [" + Columns.TIME + "] COLLATE BINARY));");
                // falls through
            case 22:
            case 23:
                // This is the final step of every fall-through chain from target 5 onward, and the
                // direct entry point for 22 and 23. It matches onCreate, including the 0 defaults
                // for srv_id and ord.
                db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME + ";");
                db.execSQL("CREATE TABLE [" + TABLE_NAME + "] ("
                        + "[" + Columns.ID + "] INTEGER NOT NULL DEFAULT (0),"
                        + "[" + Columns.TITLE + "] TEXT,"
                        + "[" + Columns.MESSAGE + "] TEXT,"
                        + "[" + Columns.TIME + "] INTEGER NOT NULL,"
                        + "[" + Columns.TYPE + "] INTEGER(1),[" + Columns.IMG_LNK + "] TEXT,"
                        + "[" + Columns.ORDER_ID + "] INTEGER NOT NULL DEFAULT (0),"
                        + " PRIMARY KEY ([" + Columns.MESSAGE + "] COLLATE BINARY , [" + Columns.TIME + "] COLLATE BINARY));");
        }
    }

    @Override
    public Uri getBaseUri() {
        return CONTENT_URI;
    }
}
