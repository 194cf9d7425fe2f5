package org.ta.easy.utils.base;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import java.sql.SQLException;

/**
 * Base of every table and view that SQLiteContentProvider serves: it creates and upgrades its own
 * schema, and reads and writes the rows of its own name.
 */
public abstract class SQLiteTableProvider {

    private final String mName;

    private final boolean mIsTable;

    public SQLiteTableProvider(String name, boolean isTable) {
        mName = name;
        mIsTable = isTable;
    }

    /**
     * False for a view, which can be queried but not written.
     */
    public boolean isTable() {
        return mIsTable;
    }

    public abstract void onCreate(SQLiteDatabase db);

    public abstract void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion);

    public abstract Uri getBaseUri();

    public Cursor query(SQLiteDatabase db, String[] projection, String selection, String[] selectionArgs, String orderBy) {
        return db.query(mName, projection, selection, selectionArgs, null, null, orderBy);
    }

    /**
     * @return the rowid of the new row
     * @throws SQLException when the row is not stored, for instance on a duplicate key
     */
    public long insert(SQLiteDatabase db, ContentValues values) throws SQLException {
        try {
            return db.insertOrThrow(mName, null, values);
        } catch (android.database.SQLException e) {
            throw new SQLException(e.getMessage(), e);
        }
    }

    /**
     * Stores all rows in one transaction, or none of them.
     *
     * @return the count of rows stored
     * @throws SQLException when a row is not stored; then no row is kept
     */
    public int bulkInsert(SQLiteDatabase db, ContentValues[] values) throws SQLException {
        db.beginTransaction();
        try {
            for (ContentValues row : values) {
                insert(db, row);
            }
            db.setTransactionSuccessful();
            return values.length;
        } finally {
            db.endTransaction();
        }
    }

    public int delete(SQLiteDatabase db, String selection, String[] selectionArgs) {
        return db.delete(mName, selection, selectionArgs);
    }

    public int update(SQLiteDatabase db, ContentValues values, String selection, String[] selectionArgs) {
        return db.update(mName, values, selection, selectionArgs);
    }
}
