/*
 * Exercises the app's content provider through the ContentResolver of the Robolectric application,
 * checking that the provider creates, writes, reads, types and upgrades taxiadmin.db. Small
 * helpers build one row for each table, and observe registers observers whose onChange calls
 * collect URIs in notified, so a test can count change notifications. schema opens the database
 * file directly and read-only, so it sees sqlite_master and the stored version without going
 * through the provider. The two upgrade tests first build an older database with their own
 * SQLiteOpenHelper and close it, so the provider's next query opens that file and upgrades it to
 * version 23.
 */
package org.ta.easy.utils.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * What the provider does, through the application's ContentResolver, which reaches the provider
 * that the manifest registers.
 */
@RunWith(RobolectricTestRunner.class)
public class SQLiteContentProviderTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final ContentResolver resolver = context.getContentResolver();

    /** The URIs that the provider announced, in order. */
    private final List<Uri> notified = new ArrayList<>();

    private void observe(Uri uri) {
        // With false, only notifications for exactly this URI are recorded, not those for row URIs
        // below it. A null Handler means onChange is called directly instead of being posted to a
        // looper.
        resolver.registerContentObserver(uri, false, new ContentObserver(null) {
            @Override
            public void onChange(boolean selfChange, Uri changed) {
                notified.add(changed);
            }
        });
    }

    private static ContentValues service(long id, String ip) {
        ContentValues values = new ContentValues();
        values.put(ServicesTable.Columns.ID, id);
        values.put(ServicesTable.Columns.PROTOCOL, "https");
        values.put(ServicesTable.Columns.IP, ip);
        values.put(ServicesTable.Columns.FORMAT, "json");
        values.put(ServicesTable.Columns.DETAIL, "city");
        return values;
    }

    private static ContentValues user(long id, String fname) {
        ContentValues values = new ContentValues();
        values.put(UserTable.Columns.ID, id);
        values.put(UserTable.Columns.FNAME, fname);
        // The phone number is built from the id, so two users never share one.
        values.put(UserTable.Columns.PHONE, "+41000000" + id);
        return values;
    }

    private static ContentValues message(String text, long time) {
        ContentValues values = new ContentValues();
        values.put(MessagesTable.Columns.MESSAGE, text);
        values.put(MessagesTable.Columns.TIME, time);
        return values;
    }

    private static ContentValues setting(String type) {
        ContentValues values = new ContentValues();
        values.put(SettingsTable.Columns.TYPE, type);
        values.put(SettingsTable.Columns.JSON, "{}");
        return values;
    }

    private int count(Uri uri) {
        // The cursor is closed by try-with-resources once the count is read.
        try (Cursor cursor = resolver.query(uri, null, null, null, null)) {
            return cursor.getCount();
        }
    }

    private List<String> column(Cursor cursor, String name) {
        List<String> values = new ArrayList<>();
        // This try form closes the cursor that was passed in, so callers can pass a fresh query
        // result without closing it themselves.
        try (cursor) {
            while (cursor.moveToNext()) {
                values.add(cursor.getString(cursor.getColumnIndexOrThrow(name)));
            }
        }
        return values;
    }

    /** Name to type (table or view) of what taxiadmin.db holds, and its version under "version". */
    private Map<String, String> schema() {
        Map<String, String> schema = new HashMap<>();
        // Opens the file at the path that Context gives for taxiadmin.db; OPEN_READONLY keeps this
        // check from writing, and the database and cursor are both closed at the end.
        try (SQLiteDatabase db = SQLiteDatabase.openDatabase(context.getDatabasePath("taxiadmin.db").getPath(), null,
                SQLiteDatabase.OPEN_READONLY);
             Cursor cursor = db.rawQuery("SELECT name, type FROM sqlite_master", null)) {
            while (cursor.moveToNext()) {
                schema.put(cursor.getString(0), cursor.getString(1));
            }
            // getVersion reads the user version that SQLiteOpenHelper stores in the file.
            schema.put("version", String.valueOf(db.getVersion()));
        }
        return schema;
    }

    @Test
    public void firstUseCreatesTheDatabase() {
        // The count is ignored; the query only makes the provider open, and so create, the
        // database.
        count(ServicesTable.CONTENT_URI);

        Map<String, String> schema = schema();
        assertEquals("23", schema.get("version"));
        // Passing table as the message names the failing table when the assertion fails.
        for (String table : new String[]{"services", "user", "messages", "settings", "companies"}) {
            assertEquals(table, "table", schema.get(table));
        }
        assertEquals("view", schema.get("authority"));
    }

    @Test
    public void insertStoresRowsInEachTableAndLogsARowThatCannotBeStored() {
        observe(MessagesTable.CONTENT_URI);
        // Two rows per table, with ids 1 and 2; the two messages differ only in time, 1001 and
        // 1002.
        for (int i = 1; i <= 2; i++) {
            resolver.insert(ServicesTable.CONTENT_URI, service(i, "192.0.2." + i));
            resolver.insert(UserTable.CONTENT_URI, user(i, "Anna"));
            resolver.insert(MessagesTable.CONTENT_URI, message("Your taxi is here", 1000 + i));
            resolver.insert(SettingsTable.CONTENT_URI, setting("type" + i));
            ContentValues company = new ContentValues();
            company.put(CompanyTable.Columns.ID, i);
            company.put(CompanyTable.Columns.JSON, "{}");
            resolver.insert(CompanyTable.CONTENT_URI, company);
        }
        assertEquals(2, count(ServicesTable.CONTENT_URI));
        assertEquals(2, count(UserTable.CONTENT_URI));
        assertEquals(2, count(SettingsTable.CONTENT_URI));
        assertEquals(2, count(CompanyTable.CONTENT_URI));

        // A message with the same text and time as the first one is not stored: the provider
        // returns null instead of throwing, and the count stays at 2.
        assertNull(resolver.insert(MessagesTable.CONTENT_URI, message("Your taxi is here", 1001)));

        assertEquals(2, count(MessagesTable.CONTENT_URI));
        // Only the two stored messages were announced; the refused one added no URI.
        assertEquals(List.of(MessagesTable.CONTENT_URI, MessagesTable.CONTENT_URI), notified);
    }

    @Test
    public void bulkInsertStoresAllRowsOrNone() {
        observe(ServicesTable.CONTENT_URI);
        ContentValues[] rows = {service(1, "192.0.2.1"), service(2, "192.0.2.2"), service(3, "192.0.2.3")};
        // All three rows are stored, and the whole batch is announced once, not once per row.
        assertEquals(3, resolver.bulkInsert(ServicesTable.CONTENT_URI, rows));
        assertEquals(3, count(ServicesTable.CONTENT_URI));
        assertEquals(List.of(ServicesTable.CONTENT_URI), notified);

        // Id 1 is already stored, so SQLiteTableProvider.bulkInsert ends its transaction without
        // success and id 4 is not kept either; the provider returns 0, and no new notification
        // follows.
        ContentValues[] withDuplicate = {service(4, "192.0.2.4"), service(1, "192.0.2.5")};
        assertEquals(0, resolver.bulkInsert(ServicesTable.CONTENT_URI, withDuplicate));
        assertEquals(3, count(ServicesTable.CONTENT_URI));
        assertEquals(1, notified.size());
    }

    @Test
    public void queryTakesProjectionSelectionAndSortOrder() {
        for (int i = 1; i <= 4; i++) {
            resolver.insert(ServicesTable.CONTENT_URI, service(i, "192.0.2." + i));
        }

        // One projected column, ids 2 to 4 selected, in descending id order, so the IPs come out
        // as ending in 4, 3, 2.
        Cursor cursor = resolver.query(ServicesTable.CONTENT_URI, new String[]{ServicesTable.Columns.IP},
                ServicesTable.Columns.ID + " >= ?", new String[]{"2"}, ServicesTable.Columns.ID + " DESC");

        assertEquals(1, cursor.getColumnCount());
        assertEquals(List.of("192.0.2.4", "192.0.2.3", "192.0.2.2"), column(cursor, ServicesTable.Columns.IP));
        // The id appended to the URI limits the query to row 2 although no selection is given.
        assertEquals(List.of("192.0.2.2"), column(resolver.query(ContentUris.withAppendedId(ServicesTable.CONTENT_URI, 2),
                null, null, null, null), ServicesTable.Columns.IP));
    }

    @Test
    public void authorityViewJoinsServicesWithUsersAndRefusesWrites() {
        for (int i = 1; i <= 3; i++) {
            resolver.insert(ServicesTable.CONTENT_URI, service(i, "192.0.2." + i));
        }
        resolver.insert(UserTable.CONTENT_URI, user(1, "Anna"));
        resolver.insert(UserTable.CONTENT_URI, user(3, "Ben"));

        // Services 1 to 3 exist but users only for 1 and 3, so the view gives exactly Anna and
        // Ben: service 2, which has no user, gives no row.
        Cursor cursor = resolver.query(AuthorityView.CONTENT_URI, null, null, null, AuthorityView.Columns.ID);
        assertEquals(List.of("Anna", "Ben"), column(cursor, AuthorityView.Columns.FNAME));

        Uri view = AuthorityView.CONTENT_URI;
        // Every kind of write to the view, bulkInsert included, fails with SQLiteException.
        assertThrows(SQLiteException.class, () -> resolver.insert(view, user(2, "Eva")));
        assertThrows(SQLiteException.class, () -> resolver.bulkInsert(view, new ContentValues[]{user(2, "Eva")}));
        assertThrows(SQLiteException.class, () -> resolver.update(view, user(2, "Eva"), null, null));
        assertThrows(SQLiteException.class, () -> resolver.delete(view, null, null));
    }

    @Test
    public void updateAndDeleteBySelectionCountRowsAndNotifyOnChange() {
        for (int i = 1; i <= 3; i++) {
            resolver.insert(UserTable.CONTENT_URI, user(i, "Anna"));
        }
        observe(UserTable.CONTENT_URI);
        ContentValues values = new ContentValues();
        values.put(UserTable.Columns.FNAME, "Eva");
        String selection = UserTable.Columns.ID + " < ?";

        // Ids 1 and 2 are below 3, so two rows change; the next update matches no row, returns 0
        // and adds no notification.
        assertEquals(2, resolver.update(UserTable.CONTENT_URI, values, selection, new String[]{"3"}));
        assertEquals(List.of("Eva", "Eva", "Anna"),
                column(resolver.query(UserTable.CONTENT_URI, null, null, null, UserTable.Columns.ID), UserTable.Columns.FNAME));
        assertEquals(0, resolver.update(UserTable.CONTENT_URI, values, selection, new String[]{"0"}));
        assertEquals(1, notified.size());

        // Removes the two rows renamed to Eva and leaves user 3; a delete that matches nothing
        // returns 0 and announces nothing.
        assertEquals(2, resolver.delete(UserTable.CONTENT_URI, UserTable.Columns.FNAME + " = ?", new String[]{"Eva"}));
        assertEquals(1, count(UserTable.CONTENT_URI));
        assertEquals(0, resolver.delete(UserTable.CONTENT_URI, selection, new String[]{"0"}));
        Uri third = ContentUris.withAppendedId(UserTable.CONTENT_URI, 3);
        // With a row URI and no selection, exactly the row with id 3 is updated and then deleted.
        assertEquals(1, resolver.update(third, values, null, null));
        assertEquals(1, resolver.delete(third, null, null));
        assertEquals(0, count(UserTable.CONTENT_URI));
        // Only the update and the delete by selection are recorded; the observer was registered
        // without descendants, so no notification for the row URI of user 3 can reach it.
        assertEquals(List.of(UserTable.CONTENT_URI, UserTable.CONTENT_URI), notified);
    }

    @Test
    public void getTypeNamesEachTableAndRefusesAnUnknownUri() {
        // Every type shares this prefix; the suffixes are msg, prefs and company rather than the
        // table names messages, settings and companies.
        String dir = "vnd.android.cursor.dir/vnd.taxi.lange_fahrten.provider.";
        assertEquals(dir + "services", resolver.getType(ServicesTable.CONTENT_URI));
        assertEquals(dir + "user", resolver.getType(UserTable.CONTENT_URI));
        assertEquals(dir + "msg", resolver.getType(MessagesTable.CONTENT_URI));
        assertEquals(dir + "prefs", resolver.getType(SettingsTable.CONTENT_URI));
        assertEquals(dir + "company", resolver.getType(CompanyTable.CONTENT_URI));

        Uri unknown = Uri.parse("content://taxi.lange_fahrten.provider/unknown");
        // An unknown path makes getType throw IllegalStateException, while query on it throws
        // SQLiteException.
        assertThrows(IllegalStateException.class, () -> resolver.getType(unknown));
        assertThrows(SQLiteException.class, () -> resolver.query(unknown, null, null, null, null));
    }

    @Test
    public void upgradeFromVersion10RunsEachTablesSteps() {
        // Builds a version 10 database in which services and user come from the current onCreate,
        // messages and settings are written out here, and neither companies nor the authority view
        // exists. onUpgrade stays empty because this helper only ever creates the file.
        SQLiteOpenHelper version10 = new SQLiteOpenHelper(context, "taxiadmin.db", null, 10) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                new ServicesTable().onCreate(db);
                new UserTable().onCreate(db);
                db.execSQL("CREATE TABLE [messages] ([srv_id] INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, [title] TEXT,"
                        + " [message] TEXT, [time] INTEGER NOT NULL, [type] INTEGER(1), [ilink] TEXT,"
                        + " [taxi] INTEGER NOT NULL, [ord] INTEGER NOT NULL);");
                db.execSQL("CREATE TABLE [settings] ([val] CHAR (10) NOT NULL UNIQUE, [title] TEXT);");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        // Closing the database before the provider opens the same file.
        try (SQLiteDatabase db = version10.getWritableDatabase()) {
            for (int i = 1; i <= 2; i++) {
                db.insert("services", null, service(i, "192.0.2." + i));
                db.insert("user", null, user(i, "Anna"));
                db.execSQL("INSERT INTO messages (message, time, taxi, ord) VALUES (?, ?, 0, 0)", new Object[]{"Hi", i});
                db.insert("settings", null, setting("type" + i));
            }
        }
        // Before the provider touches the file, no companies table exists.
        assertFalse(schema().containsKey("companies"));

        // This first query through the provider upgrades the file from 10 to 23, and the services
        // rows survive.
        assertEquals(2, count(ServicesTable.CONTENT_URI));

        Map<String, String> schema = schema();
        assertEquals("23", schema.get("version"));
        // After the upgrade the user, messages and settings tables are empty, while companies and
        // the authority view now exist.
        assertEquals(0, count(UserTable.CONTENT_URI));
        assertEquals(0, count(MessagesTable.CONTENT_URI));
        assertEquals(0, count(SettingsTable.CONTENT_URI));
        assertEquals("table", schema.get("companies"));
        assertEquals("view", schema.get("authority"));

        resolver.insert(MessagesTable.CONTENT_URI, message("Hi", 1));
        resolver.insert(MessagesTable.CONTENT_URI, message("Hi", 1));
        // The second message has the same text and time, so the upgraded messages table refuses it
        // just as in the insert test.
        assertEquals(1, count(MessagesTable.CONTENT_URI));
        resolver.insert(UserTable.CONTENT_URI, user(2, "Ben"));
        // User 2 joins the surviving service 2, so the view works over the upgraded tables.
        assertTrue(column(resolver.query(AuthorityView.CONTENT_URI, null, null, null, null), AuthorityView.Columns.FNAME)
                .contains("Ben"));
    }

    @Test
    public void upgradeRunsNoStepOfTheStoredVersionAgain() {
        // A version 21 database built by the current onCreate of every table and the view.
        SQLiteOpenHelper version21 = new SQLiteOpenHelper(context, "taxiadmin.db", null, 21) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                for (SQLiteTableProvider table : new SQLiteTableProvider[]{new ServicesTable(), new UserTable(),
                        new AuthorityView(), new MessagesTable(), new SettingsTable(), new CompanyTable()}) {
                    table.onCreate(db);
                }
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        try (SQLiteDatabase db = version21.getWritableDatabase()) {
            db.insert("user", null, user(1, "Anna"));
        }

        // Unlike the upgrade from 10, which empties user, the upgrade from 21 keeps the stored
        // user row while still raising the version to 23.
        assertEquals(1, count(UserTable.CONTENT_URI));
        assertEquals("23", schema().get("version"));
    }
}
