package org.ta.easy.utils.base;

import static org.junit.Assert.assertEquals;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SQLiteContentProviderTest {

    private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

    private static ContentValues service(long id, String ip) {
        ContentValues values = new ContentValues();
        values.put(ServicesTable.Columns.ID, id);
        values.put(ServicesTable.Columns.PROTOCOL, "https");
        values.put(ServicesTable.Columns.IP, ip);
        values.put(ServicesTable.Columns.FORMAT, "json");
        values.put(ServicesTable.Columns.DETAIL, "city");
        return values;
    }

    @Test
    public void insertedServicesComeBackFromQuery() {
        resolver.insert(ServicesTable.CONTENT_URI, service(1, "192.0.2.1"));
        resolver.insert(ServicesTable.CONTENT_URI, service(2, "192.0.2.2"));

        try (Cursor cursor = resolver.query(ServicesTable.CONTENT_URI, null, null, null, ServicesTable.Columns.ID)) {
            assertEquals(2, cursor.getCount());
            cursor.moveToFirst();
            assertEquals("192.0.2.1", cursor.getString(cursor.getColumnIndexOrThrow(ServicesTable.Columns.IP)));
            cursor.moveToNext();
            assertEquals("192.0.2.2", cursor.getString(cursor.getColumnIndexOrThrow(ServicesTable.Columns.IP)));
        }
    }
}
