/*
 * Keeps contacts in one SQLite table through SQLiteOpenHelper, which runs onCreate to build the
 * table the first time the database is opened. Each read or delete opens a connection and closes
 * it before returning, so callers never hold a database handle. The integer id only orders the
 * rows. Deletion matches on name and phone instead, so every row with both values equal is removed
 * at once.
 */
package mnc.autosavecontact.Database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * The store of contacts behind the messages panel: one table of names and phone numbers.
 */
public class DatabaseHandler extends SQLiteOpenHelper {

    private static final int DATABASE_VERSION = 1;
    private static final String DATABASE_NAME = "contactsManager";
    private static final String TABLE_CONTACTS = "contacts";
    private static final String KEY_ID = "id";
    private static final String KEY_NAME = "name";
    private static final String KEY_PH_NO = "phone_number";

    public DatabaseHandler(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE_CONTACTS + "(" + KEY_ID + " INTEGER PRIMARY KEY,"
                + KEY_NAME + " TEXT," + KEY_PH_NO + " TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Version 1 is the only one: nothing to upgrade.
    }

    // Every stored contact, in the order stored.
    public List<Contact> getAllContacts() {
        List<Contact> contactList = new ArrayList<Contact>();
        SQLiteDatabase db = getReadableDatabase();
        // Only name and phone are selected, so column 0 is the name and column 1 the phone.
        // Ordering by ascending id lists rows that were inserted without an id in the order they
        // went in.
        Cursor cursor = db.query(TABLE_CONTACTS, new String[]{KEY_NAME, KEY_PH_NO}, null, null, null, null, KEY_ID);
        while (cursor.moveToNext()) {
            contactList.add(new Contact(cursor.getString(0), cursor.getString(1)));
        }
        cursor.close();
        db.close();
        return contactList;
    }

    public void deleteContact(Contact contact) {
        SQLiteDatabase db = getWritableDatabase();
        // Both placeholders are bound from the contact, so the deletion needs an exact match on
        // name and phone. Zero matches leave the table unchanged.
        db.delete(TABLE_CONTACTS, KEY_NAME + " = ? AND " + KEY_PH_NO + " = ?",
                new String[]{contact.getName(), contact.getPhoneNumber()});
        db.close();
    }

    // Drops the table and creates it anew, empty, so the store stays usable.
    public void Drop_table() {
        SQLiteDatabase db = getWritableDatabase();
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_CONTACTS);
        // Recreating the table through onCreate means later reads, deletes and inserts find it
        // again instead of failing on a missing table.
        onCreate(db);
        db.close();
    }
}
