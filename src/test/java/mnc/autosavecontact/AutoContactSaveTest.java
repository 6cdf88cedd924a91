/*
 * Drives AutoContactSave under Robolectric through its views, its preferences file and its
 * contacts table. The tests check which panel each button shows, what it stores, and how the
 * message list deletes rows. Each test seeds preferences, permissions or rows before start(),
 * because the activity reads them while it starts up. Later clicks go through click(), which idles
 * the main looper so that posted work and dialogs settle before anything is asserted. The settings
 * field opens the same "your_prefs" file the app reads, and DatabaseHandler opens the same
 * database, so those two are the only state a test shares with the activity.
 */
package mnc.autosavecontact;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.util.Base64;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.security.MessageDigest;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import mnc.autosavecontact.Database.Contact;
import mnc.autosavecontact.Database.DatabaseHandler;

import static android.Manifest.permission.INTERNET;
import static android.Manifest.permission.READ_SMS;
import static android.Manifest.permission.WRITE_CONTACTS;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AutoContactSaveTest {

    /**
     * Robolectric gives every test a fresh application, so preferences and the database start
     * empty each time.
     */
    Application app = RuntimeEnvironment.getApplication();
    SharedPreferences settings = app.getSharedPreferences("your_prefs", Context.MODE_PRIVATE);
    AutoContactSave activity;

    private void start() {
        // setup() drives the activity through create, start, resume and visible, so its start-up
        // reads and its permission request have already happened when this returns.
        activity = Robolectric.buildActivity(AutoContactSave.class).setup().get();
    }

    private View view(int id) {
        return activity.findViewById(id);
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    private boolean shown(int id) {
        return view(id).getVisibility() == View.VISIBLE;
    }

    private void click(int id) {
        view(id).performClick();
        // Idling runs whatever the click posted, so panel switches and dialogs exist before the
        // next assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void startShowsPrefixRequestsPermissionsAndLogsKeyHash() throws Exception {
        settings.edit().putString("regularExp", "ABC").commit();
        byte[] cert = {1, 2, 3, 4};
        // Gives the package one known signature, so the expected key hash can be computed
        // independently below.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo("mnc.autosavecontact").signatures = new Signature[]{new Signature(cert)};
        start();
        assertTrue(shown(R.id.t1));
        assertEquals("Use below Pattren for sending SMS\n\nPattren String = ABC-Name-PhoneNumber\n\nE.g = ABC-Alex-03001234567", text(R.id.t1));
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // 200 is the request code that the rationale test later feeds back into
        // onRequestPermissionsResult.
        assertEquals(200, request.requestCode);
        assertArrayEquals(new String[]{WRITE_CONTACTS, READ_SMS, INTERNET}, request.requestedPermissions);
        // The expected log entry is the SHA-1 of the four certificate bytes, Base64-encoded with
        // DEFAULT flags, and it must appear as the first entry under tag KeyHash:.
        String hash = Base64.encodeToString(MessageDigest.getInstance("SHA-1").digest(cert), Base64.DEFAULT);
        assertEquals(hash, ShadowLog.getLogsForTag("KeyHash:").get(0).msg);
    }

    @Test
    public void grantedPermissionsAreNotRequested() {
        shadowOf(app).grantPermissions(WRITE_CONTACTS, READ_SMS, INTERNET);
        start();
        // With all three permissions already granted, start must skip the request altogether.
        assertNull(shadowOf(activity).getLastRequestedPermission());
    }

    @Test
    public void patternShowsStoredPrefixAndSaveStoresTheNewOne() {
        settings.edit().putString("regularExp", "XY").commit();
        start();
        click(R.id.pattren);
        assertTrue(shown(R.id.t5) && shown(R.id.pattrenTxt) && shown(R.id.save));
        assertFalse(shown(R.id.t1));
        assertEquals("XY", text(R.id.pattrenTxt));

        ((TextView) view(R.id.pattrenTxt)).setText("ABC");
        click(R.id.save);
        assertEquals("ABC", settings.getString("regularExp", null));
        assertTrue(shown(R.id.t1));
        assertFalse(shown(R.id.pattrenTxt) || shown(R.id.save) || shown(R.id.t5));
        // The home text is rebuilt from the newly saved prefix, not from the one read at start.
        assertTrue(text(R.id.t1).contains("ABC-Name-PhoneNumber") && text(R.id.t1).contains("ABC-Alex-03001234567"));
    }

    @Test
    public void settingShowsStoredBoxesAndClicksStoreThem() {
        start();
        click(R.id.setting);
        assertTrue(shown(R.id.status) && shown(R.id.checkBox1) && shown(R.id.checkBox3));
        assertFalse(shown(R.id.t1));
        // With nothing stored, the boxes start with checkBox1 off and checkBox2 and checkBox3 on.
        assertFalse(((CheckBox) view(R.id.checkBox1)).isChecked());
        assertTrue(((CheckBox) view(R.id.checkBox2)).isChecked());
        assertTrue(((CheckBox) view(R.id.checkBox3)).isChecked());

        click(R.id.checkBox1);
        click(R.id.checkBox2);
        // checkBox1 is stored under the key "checkBox", and the other boxes under their own names.
        // Values are the strings "true" and "false", not booleans.
        assertEquals("true", settings.getString("checkBox", null));
        assertEquals("false", settings.getString("checkBox2", null));

        // Turning checkBox3 off shows no dialog.
        click(R.id.checkBox3);
        assertEquals("false", settings.getString("checkBox3", null));
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void checkBox3TurnedOnShowsTheStatus() {
        // The stored "false" makes checkBox3 start unchecked, so the click turns it on, which must
        // open the status dialog built from prefix ABC.
        settings.edit().putString("regularExp", "ABC").putString("checkBox3", "false").commit();
        start();
        click(R.id.setting);
        assertFalse(((CheckBox) view(R.id.checkBox3)).isChecked());
        click(R.id.checkBox3);
        assertEquals("true", settings.getString("checkBox3", null));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertTrue(((TextView) dialog.findViewById(android.R.id.message)).getText().toString().contains("ABC-yourName-yourNumber"));
    }

    @Test
    public void helpAndHomeShowTheirText() {
        start();
        click(R.id.help);
        assertTrue(shown(R.id.helpTxt));
        assertFalse(shown(R.id.t1));
        click(R.id.home);
        assertTrue(shown(R.id.t1));
        assertFalse(shown(R.id.helpTxt));
    }

    // Stores contacts by SQL through the helper's database, as the app has no writer of its own.
    private DatabaseHandler store(String... namesAndPhones) {
        DatabaseHandler db = new DatabaseHandler(app);
        // Arguments come in name and phone pairs. An odd count throws on the missing phone. Giving
        // no id lets SQLite assign increasing ids, and those ids set the list order.
        for (int i = 0; i < namesAndPhones.length; i += 2) {
            db.getWritableDatabase().execSQL("INSERT INTO contacts (name, phone_number) VALUES (?, ?)",
                    new Object[]{namesAndPhones[i], namesAndPhones[i + 1]});
        }
        return db;
    }

    private List<String> rows() {
        ListView listview = (ListView) view(R.id.listview);
        List<String> rows = new ArrayList<String>();
        // Reads the adapter rather than the drawn rows, so every item counts whether or not it
        // fits on screen. Each item is a String of the name, a newline and the phone.
        for (int i = 0; i < listview.getAdapter().getCount(); i++) {
            rows.add((String) listview.getAdapter().getItem(i));
        }
        return rows;
    }

    private List<String> stored(DatabaseHandler db) {
        List<String> rows = new ArrayList<String>();
        for (Contact contact : db.getAllContacts()) {
            // Uses the same format as rows(), so the list and the table can be checked against one
            // expected list.
            rows.add(contact.getName() + "\n" + contact.getPhoneNumber());
        }
        return rows;
    }

    // Clicks the row at position, then the list_del button with the given id.
    private void clickRowThen(int position, int button) {
        ListView listview = (ListView) view(R.id.listview);
        shadowOf(listview).performItemClick(position);
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(button).performClick();
        // A second of simulated time runs any delayed work the button started, including the 500
        // ms tap posted in the deletion test, before the dialog and the list are checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void messagesListsStoredContacts() {
        store("Alex", "03001234567", "Sara", "03007654321");
        start();
        click(R.id.message);
        assertTrue(shown(R.id.listview));
        assertFalse(shown(R.id.t1));
        assertEquals(List.of("Alex\n03001234567", "Sara\n03007654321"), rows());
    }

    @Test
    public void oneDelRemovesTheRowAndItsRecord() {
        DatabaseHandler db = store("Alex", "03001234567", "Sara", "03007654321", "Omar", "03331112222");
        start();
        click(R.id.message);
        // Another row tapped while the deleted one fades out must not change which one goes.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                shadowOf((ListView) view(R.id.listview)).performItemClick(0);
            }
        }, 500);
        clickRowThen(1, R.id.one_del);
        // Deleting position 1 of three removes the middle contact from both the adapter and the
        // table, leaving the first and third in order.
        assertEquals(List.of("Alex\n03001234567", "Omar\n03331112222"), rows());
        assertEquals(List.of("Alex\n03001234567", "Omar\n03331112222"), stored(db));
    }

    @Test
    public void allRecordEmptiesListAndStoreWhichStaysUsable() {
        DatabaseHandler db = store("Alex", "03001234567", "Sara", "03007654321");
        start();
        click(R.id.message);
        // all_record empties the whole table, whichever row was tapped.
        clickRowThen(0, R.id.all_record);
        assertTrue(rows().isEmpty());
        assertTrue(stored(db).isEmpty());

        // Inserting after the drop shows that the recreated table accepts rows, and reopening the
        // message panel reads it again.
        store("Omar", "03331112222");
        click(R.id.message);
        assertEquals(List.of("Omar\n03331112222"), rows());
    }

    @Test
    public void cancelDeletesNothing() {
        DatabaseHandler db = store("Alex", "03001234567");
        start();
        click(R.id.message);
        // Cancel only closes the dialog, leaving both the list and the table untouched.
        clickRowThen(0, R.id.cancel);
        assertEquals(List.of("Alex\n03001234567"), rows());
        assertEquals(List.of("Alex\n03001234567"), stored(db));
    }

    @Test
    public void deniedContactsShowsRationaleWhoseOkAsksAgain() {
        shadowOf(app).grantPermissions(WRITE_CONTACTS, READ_SMS, INTERNET);
        // Granting everything keeps start() from requesting, so only the rationale flag drives the
        // dialogs that follow.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(WRITE_CONTACTS, true);
        start();
        String[] permissions = {WRITE_CONTACTS, READ_SMS, INTERNET};
        // An empty results array, which Android delivers when a request is interrupted, must show
        // no dialog.
        activity.onRequestPermissionsResult(200, permissions, new int[0]);
        assertNull(ShadowDialog.getLatestDialog());

        // A denied first result, while the rationale should show for WRITE_CONTACTS, must bring up
        // the rationale dialog.
        activity.onRequestPermissionsResult(200, permissions, new int[]{PackageManager.PERMISSION_DENIED, 0, 0});
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("You need to allow access to both the permissions", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // Its positive button must request the same three permissions again.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertArrayEquals(permissions, shadowOf(activity).getLastRequestedPermission().requestedPermissions);
    }
}
