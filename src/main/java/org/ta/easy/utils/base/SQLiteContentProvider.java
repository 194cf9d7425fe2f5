package org.ta.easy.utils.base;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import java.sql.SQLException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class SQLiteContentProvider extends ContentProvider {

    private static final String TAG = "SQLiteContentProvider";

    private static final String DATABASE_NAME = "taxiadmin.db";

    private static final int DATABASE_VERSION = 23;

    /**
     * Static, so every instance of the provider shares one helper. Each onCreate replaces it with
     * a new one.
     */
    private static SQLiteOpenHelper mHelper;

    static final String GLOB_TABLES_ID = "_id"; // назначаемый локально

    static final String GLOB_TABLES_ROWID = "rowid"; // остается в каждой таблице

    /**
     * Must equal the AUTHORITY strings in the table classes, or their CONTENT_URI values will not
     * address this provider.
     */
    public static final String AUTHORITY = "taxi.lange_fahrten.provider";

    public static final String SERVICES_MIME_TYPE = String.format("vnd.android.cursor.dir/vnd.%s.services", AUTHORITY);
    public static final String USERS_MIME_TYPE = String.format("vnd.android.cursor.dir/vnd.%s.user", AUTHORITY);
    public static final String MESSAGES_MIME_TYPE = String.format("vnd.android.cursor.dir/vnd.%s.msg", AUTHORITY);
    public static final String SETTINGS_MIME_TYPE = String.format("vnd.android.cursor.dir/vnd.%s.prefs", AUTHORITY);
    public static final String COMPANY_MIME_TYPE = String.format("vnd.android.cursor.dir/vnd.%s.company", AUTHORITY);

    private static final int AUTH = 100;
    private static final int SERVICES = 101;
    private static final int USER = 102;
    private static final int MESSAGES = 103;
    private static final int SETTINGS = 104;
    private static final int COMPANIES = 105;

    /**
     * Keys must be the same strings registered in uriMatcher and returned by getTableName. A
     * matched URI whose name is missing here fails with "No such table".
     */
    private static final Map<String, SQLiteTableProvider> SCHEMA = new ConcurrentHashMap<>();
    private static final UriMatcher uriMatcher;
    private Context mContext;

    static {
        SCHEMA.put(ServicesTable.getTableName(), new ServicesTable());
        SCHEMA.put(UserTable.getTableName(), new UserTable());
        SCHEMA.put(AuthorityView.getTableName(), new AuthorityView());
        SCHEMA.put(MessagesTable.getTableName(), new MessagesTable());
        SCHEMA.put(SettingsTable.getTableName(), new SettingsTable());
        SCHEMA.put(CompanyTable.getTableName(), new CompanyTable());

        // Each table also takes "<table>/<rowid>"; the view only its bare path. A URI with any
        // other path gets NO_MATCH.
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        uriMatcher.addURI(AUTHORITY, ServicesTable.getTableName(), SERVICES);
        uriMatcher.addURI(AUTHORITY, UserTable.getTableName(), USER);
        uriMatcher.addURI(AUTHORITY, AuthorityView.getTableName(), AUTH);
        uriMatcher.addURI(AUTHORITY, MessagesTable.getTableName(), MESSAGES);
        uriMatcher.addURI(AUTHORITY, SettingsTable.getTableName(), SETTINGS);
        uriMatcher.addURI(AUTHORITY, CompanyTable.getTableName(), COMPANIES);
        uriMatcher.addURI(AUTHORITY, ServicesTable.getTableName() + "/#", SERVICES);
        uriMatcher.addURI(AUTHORITY, UserTable.getTableName() + "/#", USER);
        uriMatcher.addURI(AUTHORITY, MessagesTable.getTableName() + "/#", MESSAGES);
        uriMatcher.addURI(AUTHORITY, SettingsTable.getTableName() + "/#", SETTINGS);
        uriMatcher.addURI(AUTHORITY, CompanyTable.getTableName() + "/#", COMPANIES);
    }

    private static final class SQLiteOpenHelperImpl extends SQLiteOpenHelper {

        /**
         * Create a helper object to create, open, and/or manage a database.
         *
         * @param context
         */
        SQLiteOpenHelperImpl(Context context) {

            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        /**
         * This method is invoked by the containing <code>ContentProvider</code>
         * the first time there is a request to access the database contents. It
         * needs to create all the tables associated with the
         * <code>ContentProvider</code> and populate them with any initial data.
         * <p>
         * Among other things, <code>onCreate</code> needs to initialize any
         * global state variables so that it can then check whether the database
         * has been constructed.
         *
         * @param db
         *            A handle to the database.
         */
        @Override
        public void onCreate(SQLiteDatabase db) {

            // All tables are created in one transaction. If any table's onCreate throws,
            // endTransaction runs without setTransactionSuccessful and none of the tables created
            // here are kept.
            db.beginTransaction();
            try {
                doTableCreate(ServicesTable.getTableName(), db);
                doTableCreate(UserTable.getTableName(), db);
                doTableCreate(AuthorityView.getTableName(), db);
                doTableCreate(MessagesTable.getTableName(), db);
                doTableCreate(SettingsTable.getTableName(), db);
                doTableCreate(CompanyTable.getTableName(), db);
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        }

        /**
         * This method is invoked whenever the <code>ContentProvider</code>
         * detects that the version of the associated database and the
         * <code>DATABASE_VERSION</code> are different. If that is the case,
         * then it should modify the schema of the associated database to make
         * the two consistent, possibly by destroying and recreating all the
         * tables associated with the <code>ContentProvider</code>.
         *
         * @param db
         *            A handle to the database.
         * @param oldVersion
         *            The previous version in the database.
         * @param newVersion
         *            The new version number that the database has to be
         *            upgraded to
         */
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            Log.i("TEST", "onUpgrade: ver:" + oldVersion + " to: " + newVersion);

            // Same all-or-nothing rule as onCreate: a failed step in any table rolls back the
            // upgrade of every table.
            db.beginTransaction();
            try {
                doTableUpgrade(ServicesTable.getTableName(), db, oldVersion, newVersion);
                doTableUpgrade(UserTable.getTableName(), db, oldVersion, newVersion);
                doTableUpgrade(AuthorityView.getTableName(), db, oldVersion, newVersion);
                doTableUpgrade(MessagesTable.getTableName(), db, oldVersion, newVersion);
                doTableUpgrade(SettingsTable.getTableName(), db, oldVersion, newVersion);
                doTableUpgrade(CompanyTable.getTableName(), db, oldVersion, newVersion);
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        }
        /**
         * Call local method "onCreate".
         *
         * @param table            - current table
         * @param db            - object of readable database
         */
        private void doTableCreate(String table, SQLiteDatabase db){
            SQLiteTableProvider schema;
            // A name not in SCHEMA is skipped without error.
            if(SCHEMA.containsKey(table)) {
                schema = SCHEMA.get(table);
                if (schema != null) schema.onCreate(db);
            }
        }

        /**
         * Call local method "onUpgrade".
         *
         * @param table            - current table
         * @param db            - object of readable database
         * @param oldVersion    - incoming version id
         * @param newVersion    - outcoming version id
         */
        private void doTableUpgrade(String table, SQLiteDatabase db, int oldVersion, int newVersion){
            SQLiteTableProvider schema;
            if(SCHEMA.containsKey(table)) {
                schema = SCHEMA.get(table);
                if (schema != null) {
                    // Each table gets one call per version after oldVersion through newVersion
                    // inclusive, with that version passed as newVersion. For 20 to 23 the calls
                    // get 21, 22 and 23, so table onUpgrade methods switch on the step version,
                    // not the final one.
                    for (int version = oldVersion + 1; version <= newVersion; version++)
                        schema.onUpgrade(db, oldVersion, version);
                }
            }
        }
    }


    /**
     * Gets table name from URI.
     *
     * @param uri - URI
     * @return table name
     */
    private static String getTableName(final Uri uri) {
        // An unregistered URI throws SQLiteException here, while getType below throws
        // IllegalStateException for the same case.
        int uriType = uriMatcher.match(uri);
        switch (uriType) {
            case AUTH:
                return AuthorityView.getTableName();
            case SERVICES:
                return ServicesTable.getTableName();
            case USER:
                return UserTable.getTableName();
            case MESSAGES:
                return MessagesTable.getTableName();
            case SETTINGS:
                return SettingsTable.getTableName();
            case COMPANIES:
                return CompanyTable.getTableName();
            default:
                throw new SQLiteException("Unknown URI " + uri + " with match " + uriType);
        }
    }

    /**
     * If the URI contains an ID, it will return true.
     *
     * @param uri - URI
     * @return true - if the URI contains an ID
     */
    private static boolean hasID(final Uri uri) {
        // True only for "<table>/<digits>", with exactly two path segments.
        return uri.getPathSegments() != null && uri.getPathSegments().size() == 2 && TextUtils.isDigitsOnly(uri.getPathSegments().get(1));
    }

    @Override
    public String getType(Uri uri) {
        int uriType = uriMatcher.match(uri);
        switch (uriType) {
            case SERVICES:
                return SERVICES_MIME_TYPE;
            case USER:
                return USERS_MIME_TYPE;
            case MESSAGES:
                return MESSAGES_MIME_TYPE;
            case SETTINGS:
                return SETTINGS_MIME_TYPE;
            case COMPANIES:
                return COMPANY_MIME_TYPE;
            default:
                throw new IllegalStateException("Unknown URI " + uri + " with match " + uriType);
        }
    }

    @Override
    public boolean onCreate() {
        // Any failure while building the helper is rethrown as SQLiteException carrying only the
        // message, without the original exception as cause.
        try {
            mContext = getContext();
            mHelper = new SQLiteOpenHelperImpl(getContext());
        } catch (Exception e) {
            throw new SQLiteException(e.getMessage());
        }
        return true;
    }

    @Override
    public Cursor query(final Uri uri, final String[] whiteList, String selection, String[] selectionArgs, final String orderBy) {

        // Определиться с таблицей, учитывая рестрикции
        final String tableName = getTableName(uri);
        final SQLiteTableProvider schema = SCHEMA.get(tableName);
        if (schema == null)
            throw new SQLiteException("No such table " + tableName);

        // ID может быть только в одном месте
        if (hasID(uri)) {
            // The ID replaces the caller's selection and arguments entirely; they are not
            // combined.
            selection = GLOB_TABLES_ROWID+"=?";
            selectionArgs = new String[] { uri.getLastPathSegment() };
        }

        // Выполнение запроса
        final SQLiteDatabase db = mHelper.getReadableDatabase();
        final Cursor cursor = schema.query(db, whiteList, selection, selectionArgs, orderBy);
        // Lets this cursor's observers see the changes announced by the write methods for this
        // URI.
        cursor.setNotificationUri(mContext.getContentResolver(), uri);
        return cursor;
    }

    @Override
    public int bulkInsert(final Uri uri, final ContentValues[] values) {

        final String tableName = getTableName(uri);
        final SQLiteTableProvider schema = SCHEMA.get(tableName);
        if (schema == null)
            throw new SQLiteException("No such table " + tableName);
        // A schema whose isTable() is false can still be queried, but every write on it throws
        // SQLiteException.
        if (!schema.isTable())
            throw new SQLiteException("The action 'bulkInsert' is unacceptable on " + tableName);

        // Вставка данных
        int affectedRows = 0;
        try {
            // A java.sql.SQLException from the schema is only logged. Then 0 is returned and no
            // change is announced.
            affectedRows = schema.bulkInsert(mHelper.getWritableDatabase(), values);
            // Observers of the table's base URI are notified, not the URI passed in.
            if(affectedRows>0) mContext.getContentResolver().notifyChange(schema.getBaseUri(), null);
        } catch (SQLException e) {
            Log.e(TAG, ""+e.getMessage());
        }
        return affectedRows;
    }

    @Override
    public Uri insert(final Uri uri, final ContentValues values) {

        final String tableName = getTableName(uri);
        final SQLiteTableProvider schema = SCHEMA.get(tableName);
        if (schema == null)
            throw new SQLiteException("No such table " + tableName);
        if (!schema.isTable())
            throw new SQLiteException("The action 'insert' is unacceptable on " + tableName);

        // Вставка данных
        try {
            // A failure here is only logged, nothing is announced and the caller gets null.
            final long rowId = schema.insert(mHelper.getWritableDatabase(), values);
            mContext.getContentResolver().notifyChange(schema.getBaseUri(), null);
            return ContentUris.withAppendedId(schema.getBaseUri(), rowId);
        } catch (SQLException e) {
            Log.e(TAG, ""+e.getMessage());
        }
        return null;
    }

    @Override
    public int delete(final Uri uri, String selection, String[] selectionArgs) {

        final String tableName = getTableName(uri);
        final SQLiteTableProvider schema = SCHEMA.get(tableName);
        if (schema == null)
            throw new SQLiteException("No such table " + tableName);
        if (!schema.isTable())
            throw new SQLiteException("The action 'delete' is unacceptable on " + tableName);

        // ID может быть только в одном месте
        if (hasID(uri)) {
            selection = GLOB_TABLES_ROWID+"=?";
            selectionArgs = new String[] { uri.getLastPathSegment() };
        }

        // Удаление данных
        int affectedRows = schema.delete(mHelper.getWritableDatabase(), selection, selectionArgs);
        // Notifies the request URI, unlike the insert methods, which notify the table's base URI.
        // Nothing is sent when no row was deleted.
        if (affectedRows > 0) mContext.getContentResolver().notifyChange(uri, null);
        return affectedRows;
    }

    @Override
    public int update(final Uri uri, final ContentValues values, String selection, String[] selectionArgs) {

        final String tableName = getTableName(uri);
        final SQLiteTableProvider schema = SCHEMA.get(tableName);
        if (schema == null)
            throw new SQLiteException("No such table " + tableName);
        if (!schema.isTable())
            throw new SQLiteException("The action 'update' is unacceptable on " + tableName);

        // ID может быть только в одном месте
        if (hasID(uri)) {
            selection = GLOB_TABLES_ROWID+"=?";
            selectionArgs = new String[] { uri.getLastPathSegment() };
        }

        // Обновление данных
        int affectedRows = schema.update(mHelper.getWritableDatabase(), values, selection, selectionArgs);
        // Same notification rule as delete: the request URI, and only when a row changed.
        if (affectedRows > 0) mContext.getContentResolver().notifyChange(uri, null);
        return affectedRows;
    }
}
