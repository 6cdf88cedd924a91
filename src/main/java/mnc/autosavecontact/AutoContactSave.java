/*
 * Runs the app's single main screen. Its panes (home, pattern editor, help, saved contacts and
 * settings) are switched by image buttons that change view visibility. On create it logs the
 * package's signing-key hashes, requests the contact, SMS and internet permissions if any is
 * missing, and wires the handlers. The preferences file "your_prefs" is the shared state: click
 * handlers write the pattern string and three checkbox flags, and panes read them back when they
 * open. The contacts pane lists DatabaseHandler rows through StableArrayAdapter. A row click opens
 * a dialog, which One_del, All_record and cancel then act on.
 */
package mnc.autosavecontact;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.FacebookSdk;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import mnc.autosavecontact.Database.Contact;
import mnc.autosavecontact.Database.DatabaseHandler;

import static android.Manifest.permission.INTERNET;
import static android.Manifest.permission.READ_SMS;
import static android.Manifest.permission.WRITE_CONTACTS;

public class AutoContactSave extends AppCompatActivity {

    private static final int PERMISSION_REQUEST_CODE = 200;
    /**
     * Set to the pattern each time the save button stores one. The handlers in this class read the
     * pattern back from the preferences file, with the same default, rather than from this field.
     */
    public static String regularExp = "???";
    /**
     * Rebuilt by the messages button and by All_record and bound to listview. It must exist before
     * One_del runs, since One_del notifies it.
     */
    StableArrayAdapter adapter;
    List<Contact> contacts;
    DatabaseHandler db;
    /**
     * Row texts in the form name, newline, phone number. One_del splits them on that newline to
     * rebuild the Contact to delete.
     */
    ArrayList<String> list;
    ListView listview;
    /**
     * The last dialog opened by a row click. One_del, All_record and cancel all close it, so a row
     * must be clicked before any of them is called.
     */
    AlertDialog dialog;
    /**
     * Text of the last clicked row, read by One_del when it starts.
     */
    String item;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FacebookSdk.sdkInitialize(getApplicationContext());
        setContentView(R.layout.activity_test2);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setLogo(R.mipmap.autosavecontact);
        actionBar.setDisplayUseLogoEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);
        Log.d("Name", " not send");

        // Logs a Base64 SHA digest of each signing certificate of the package under the tag
        // KeyHash. Any exception is caught, so a failure only skips the log and onCreate goes on.
        try {
            PackageInfo info = getPackageManager().getPackageInfo(
                    "mnc.autosavecontact",
                    PackageManager.GET_SIGNATURES);
            for (Signature signature : info.signatures) {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                Log.d("KeyHash:", Base64.encodeToString(md.digest(), Base64.DEFAULT));
            }
        } catch (PackageManager.NameNotFoundException e) {

        } catch (NoSuchAlgorithmException e) {

        } catch (Exception e) {

        }

        // Asks for all three permissions together when any one is missing. The reply arrives in
        // onRequestPermissionsResult.
        if (!checkPermission()) {
            requestPermission();
        }

        final TextView helpTxt = findViewById(R.id.helpTxt);
        final TextView pattrenTxt = findViewById(R.id.pattrenTxt);
        final TextView ptrTitle = findViewById(R.id.t5);
        final TextView hometxt = findViewById(R.id.t1);
        final ImageButton home = findViewById(R.id.home);
        final ImageButton help = findViewById(R.id.help);
        final ImageButton pattren = findViewById(R.id.pattren);
        final ImageButton save = findViewById(R.id.save);
        final ImageButton messages = findViewById(R.id.message);
        final ImageButton setting = findViewById(R.id.setting);
        final ImageButton fb = findViewById(R.id.fb);
        listview = findViewById(R.id.listview);

        final CheckBox checkbox = findViewById(R.id.checkBox1);
        final CheckBox checkbox2 = findViewById(R.id.checkBox2);
        final CheckBox checkbox3 = findViewById(R.id.checkBox3);
        final TextView status = findViewById(R.id.status);

        // Every setting lives in this private preferences file as a string. The checkboxes are
        // saved as the text "true" or "false", not as booleans.
        SharedPreferences settings = getApplicationContext().getSharedPreferences("your_prefs", Context.MODE_PRIVATE);
        String reg = settings.getString("regularExp", "???");

        // Worked example: with "ABC" saved, the home text shows the pattern "ABC-Name-PhoneNumber"
        // and the sample "ABC-Alex-03001234567". The save handler rebuilds the same text after a
        // change.
        hometxt.setText("Use below Pattren for sending SMS\n\nPattren String = " + reg + "-Name-PhoneNumber" + "\n\nE.g = " + reg + "-Alex-03001234567");


        // Each of the first two checkboxes stores its new checked state on every click. commit
        // writes the value before the handler returns.
        checkbox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferences settings = getApplicationContext().getSharedPreferences("your_prefs", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = settings.edit();
                editor.putString("checkBox", "" + checkbox.isChecked());
                editor.commit();
            }
        });

        checkbox2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferences settings = getApplicationContext().getSharedPreferences("your_prefs", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = settings.edit();
                editor.putString("checkBox2", "" + checkbox2.isChecked());
                editor.commit();
            }
        });

        checkbox3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferences settings = getApplicationContext().getSharedPreferences("your_prefs", Context.MODE_PRIVATE);
                // The value read here is the one saved before this click, so the dialog appears
                // when the stored state was "false". Once the settings pane has loaded the box
                // from preferences, that is the click that ticks it. With the default "true", no
                // dialog shows before the box has ever been saved.
                String cbox = settings.getString("checkBox3", "true");
                if (cbox.equals("false")) {
                    final AlertDialog.Builder alert = new AlertDialog.Builder(
                            AutoContactSave.this);
                    String reg = settings.getString("regularExp", "???");
                    alert.setTitle("Status will use when you share Pattern String on Facebook");
                    alert.setMessage(statusText(reg));
                    alert.create().show();
                }
                // Saved after the check above, so that check still sees the old value.
                SharedPreferences.Editor editor = settings.edit();
                editor.putString("checkBox3", "" + checkbox3.isChecked());
                editor.commit();
            }
        });

        // Panes are switched only by visibility. Each button hides the other panes' views and
        // shows its own, so a view added to one pane must also be hidden in every other handler.
        setting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hometxt.setVisibility(View.INVISIBLE);
                pattrenTxt.setVisibility(View.INVISIBLE);
                ptrTitle.setVisibility(View.INVISIBLE);
                save.setVisibility(View.INVISIBLE);
                listview.setVisibility(View.INVISIBLE);
                helpTxt.setVisibility(View.INVISIBLE);
                checkbox.setVisibility(View.VISIBLE);
                checkbox2.setVisibility(View.VISIBLE);
                checkbox3.setVisibility(View.VISIBLE);
                status.setVisibility(View.VISIBLE);

                SharedPreferences settings = getApplicationContext().getSharedPreferences("your_prefs", Context.MODE_PRIVATE);

                // Defaults differ per box: the first is unchecked, the second and third are
                // checked. Boolean.valueOf gives true only for "true" in any letter case, so any
                // other stored text shows as unchecked.
                String cbox = settings.getString("checkBox", "false");
                String cbox2 = settings.getString("checkBox2", "true");
                String cbox3 = settings.getString("checkBox3", "true");
                checkbox.setChecked(Boolean.valueOf(cbox));
                checkbox2.setChecked(Boolean.valueOf(cbox2));
                checkbox3.setChecked(Boolean.valueOf(cbox3));
            }
        });

        home.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkbox.setVisibility(View.INVISIBLE);
                checkbox2.setVisibility(View.INVISIBLE);
                checkbox3.setVisibility(View.INVISIBLE);
                status.setVisibility(View.INVISIBLE);
                hometxt.setVisibility(View.VISIBLE);
                pattrenTxt.setVisibility(View.INVISIBLE);
                ptrTitle.setVisibility(View.INVISIBLE);
                save.setVisibility(View.INVISIBLE);
                listview.setVisibility(View.INVISIBLE);
                helpTxt.setVisibility(View.INVISIBLE);
            }
        });

        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The edited text goes into the static field and the preferences. The home pane is
                // then shown with its text rebuilt from the value just stored.
                regularExp = pattrenTxt.getText().toString();
                pattrenTxt.setText(regularExp);

                SharedPreferences settings = getApplicationContext().getSharedPreferences("your_prefs", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = settings.edit();
                editor.putString("regularExp", regularExp);
                editor.commit();

                pattrenTxt.setVisibility(View.INVISIBLE);
                ptrTitle.setVisibility(View.INVISIBLE);
                checkbox.setVisibility(View.INVISIBLE);
                checkbox2.setVisibility(View.INVISIBLE);
                checkbox3.setVisibility(View.INVISIBLE);
                status.setVisibility(View.INVISIBLE);
                save.setVisibility(View.INVISIBLE);
                listview.setVisibility(View.INVISIBLE);
                hometxt.setVisibility(View.VISIBLE);

                String reg = settings.getString("regularExp", "???");
                hometxt.setText("Use below Pattren for sending SMS\n\nPattren String = " + reg + "-Name-PhoneNumber" + "\n\nE.g = " + reg + "-Alex-03001234567");
            }
        });

        // Loads the stored pattern into the edit field on every visit, so edits left unsaved on an
        // earlier visit are replaced.
        pattren.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferences settings = getApplicationContext().getSharedPreferences("your_prefs", Context.MODE_PRIVATE);
                String reg = settings.getString("regularExp", "???");
                helpTxt.setVisibility(View.INVISIBLE);
                listview.setVisibility(View.INVISIBLE);
                checkbox.setVisibility(View.INVISIBLE);
                checkbox2.setVisibility(View.INVISIBLE);
                checkbox3.setVisibility(View.INVISIBLE);
                status.setVisibility(View.INVISIBLE);
                ptrTitle.setVisibility(View.VISIBLE);
                pattrenTxt.setVisibility(View.VISIBLE);
                pattrenTxt.setText(reg);
                save.setVisibility(View.VISIBLE);
                hometxt.setVisibility(View.INVISIBLE);
            }
        });


        help.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                pattrenTxt.setVisibility(View.INVISIBLE);
                checkbox.setVisibility(View.INVISIBLE);
                checkbox2.setVisibility(View.INVISIBLE);
                checkbox3.setVisibility(View.INVISIBLE);
                status.setVisibility(View.INVISIBLE);
                ptrTitle.setVisibility(View.INVISIBLE);
                save.setVisibility(View.INVISIBLE);
                listview.setVisibility(View.INVISIBLE);
                helpTxt.setVisibility(View.VISIBLE);
                hometxt.setVisibility(View.INVISIBLE);
            }
        });

        messages.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pattrenTxt.setVisibility(View.INVISIBLE);
                checkbox.setVisibility(View.INVISIBLE);
                checkbox2.setVisibility(View.INVISIBLE);
                checkbox3.setVisibility(View.INVISIBLE);
                status.setVisibility(View.INVISIBLE);
                ptrTitle.setVisibility(View.INVISIBLE);
                save.setVisibility(View.INVISIBLE);
                helpTxt.setVisibility(View.INVISIBLE);
                hometxt.setVisibility(View.INVISIBLE);
                listview.setVisibility(View.VISIBLE);

                // Reloads every contact from the database on each click and binds a new adapter.
                // The list therefore matches the stored contacts at the moment of the click.
                db = new DatabaseHandler(AutoContactSave.this.getApplicationContext());
                contacts = db.getAllContacts();
                list = new ArrayList<String>();

                for (int i = 0; i < contacts.size(); i++) {
                    // Name and number are joined by a newline. One_del relies on this exact format
                    // when it splits a row back into name and number.
                    list.add(contacts.get(i).getName() + "\n" + contacts.get(i).getPhoneNumber());
                }
                adapter = new StableArrayAdapter(AutoContactSave.this.getApplicationContext(), android.R.layout.simple_list_item_1, list);
                listview.setAdapter(adapter);
            }
        });

        fb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), mnc.autosavecontact.MainActivity.class);
                startActivity(intent);
            }
        });

        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, final View view,
                                    int position, long id) {
                // Stores the clicked row's text for One_del. The created dialog is kept in the
                // field so the delete and cancel methods can close it.
                item = (String) parent.getItemAtPosition(position);
                final AlertDialog.Builder alert = new AlertDialog.Builder(
                        AutoContactSave.this);
                LayoutInflater li = LayoutInflater.from(AutoContactSave.this);
                // The dialog's content comes from the list_del layout. It is inflated with no
                // parent because setView attaches it to the dialog.
                View promptsView = li
                        .inflate(R.layout.list_del, null);
                alert.setView(promptsView);
                dialog = alert.create();
                dialog.show();
            }
        });

    }

    // The status that the checkBox3 dialog shows and MainActivity shares on Facebook.
    static String statusText(String reg) {
        return "Hello \nI have changed my mobile phone and I need your mobile Number.Please send me a text message using this pattren \n" + reg + "-yourName-yourNumber E.g:\n" + reg + "-Alex-03007654321.";
    }

    /**
     * Returns true only when all three permissions are granted. If even one is missing, onCreate
     * requests all three again.
     */
    private boolean checkPermission() {
        int contactsResult = ContextCompat.checkSelfPermission(getApplicationContext(), WRITE_CONTACTS);
        int smsResult = ContextCompat.checkSelfPermission(getApplicationContext(), READ_SMS);
        int internetResult = ContextCompat.checkSelfPermission(getApplicationContext(), INTERNET);
        return contactsResult == PackageManager.PERMISSION_GRANTED && smsResult == PackageManager.PERMISSION_GRANTED && internetResult == PackageManager.PERMISSION_GRANTED;
    }

    private void requestPermission() {
        ActivityCompat.requestPermissions(this, new String[]{WRITE_CONTACTS, READ_SMS, INTERNET}, PERMISSION_REQUEST_CODE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only results for PERMISSION_REQUEST_CODE are handled. An empty result array, or a
        // platform below M, ends with no action.
        switch (requestCode) {
            case PERMISSION_REQUEST_CODE:
                if (grantResults.length > 0) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        // When the platform says a reason should be shown for WRITE_CONTACTS, an
                        // OK/Cancel dialog appears, and OK requests all three permissions again.
                        // Otherwise the result is accepted as it came, even if some permissions
                        // were refused.
                        if (shouldShowRequestPermissionRationale(WRITE_CONTACTS)) {
                            showMessageOKCancel("You need to allow access to both the permissions",
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                                requestPermissions(new String[]{WRITE_CONTACTS, READ_SMS, INTERNET},
                                                        PERMISSION_REQUEST_CODE);
                                            }
                                        }
                                    });
                            return;
                        }
                    }
                }
                break;
        }
    }

    /**
     * Cancel has a null listener, so it only dismisses the dialog.
     */
    private void showMessageOKCancel(String message, DialogInterface.OnClickListener okListener) {
        new AlertDialog.Builder(AutoContactSave.this)
                .setMessage(message)
                .setPositiveButton("OK", okListener)
                .setNegativeButton("Cancel", null)
                .create()
                .show();
    }

    public void One_del(final View v) {
        // Runs after the 1000 ms fade ends, while the dialog is cancelled at once below. So the
        // list, adapter and database change only once the animation finishes; the clicked row is
        // kept in row, as item changes when another row is clicked before then.
        final String row = item;
        v.animate().setDuration(1000).alpha(0).withEndAction(new Runnable() {
            @Override
            public void run() {
                // Removes the first entry whose text equals row, so rows with identical text lose
                // only one entry.
                list.remove(row);
                adapter.notifyDataSetChanged();
                v.setAlpha(1);
                // s[0] is the name and s[1] the number, matching the row format built by the
                // messages button.
                String s[] = row.split("\n");
                DatabaseHandler db = new DatabaseHandler(v.getContext());
                db.deleteContact(new Contact(s[0], s[1]));
                Log.d("Deleted", s[0] + s[1]);
            }
        });
        dialog.cancel();
    }

    /**
     * Clears all rows. After a 100 ms fade, a fresh empty list replaces list, Drop_table runs on
     * the database, and a new adapter over the empty list is bound. The new adapter is needed
     * because reassigning list does not change the list the old adapter holds. The dialog is
     * cancelled at once, before the fade ends.
     */
    public void All_record(final View v) {
        v.animate().setDuration(100).alpha(0).withEndAction(new Runnable() {
            @Override
            public void run() {
                list = new ArrayList<String>();
                v.setAlpha(1);
                adapter.notifyDataSetChanged();
                DatabaseHandler db = new DatabaseHandler(v.getContext());
                db.Drop_table();

                adapter = new StableArrayAdapter(getApplicationContext(), android.R.layout.simple_list_item_1, list);
                listview.setAdapter(adapter);
            }
        });
        dialog.cancel();
    }

    /**
     * Closes the row dialog without changing the list or the database.
     */
    public void cancel(View v) {

        dialog.cancel();
    }

    /**
     * Gives each row an id equal to the index its text had when the adapter was built, so ids stay
     * fixed when rows are removed. For example, rows A, B and C get ids 0, 1 and 2; after B is
     * removed, C sits at position 1 but still reports id 2.
     */
    private class StableArrayAdapter extends ArrayAdapter<String> {

        /**
         * Keyed by row text, so identical rows share one entry. A later duplicate overwrites the
         * earlier index: two rows "X" at positions 0 and 3 both report id 3.
         */
        HashMap<String, Integer> mIdMap = new HashMap<String, Integer>();

        public StableArrayAdapter(Context context, int textViewResourceId,
                                  List<String> objects) {
            super(context, textViewResourceId, objects);
            for (int i = 0; i < objects.size(); ++i) {
                mIdMap.put(objects.get(i), i);
            }
        }

        @Override
        public long getItemId(int position) {
            String item = getItem(position);
            // Looks the id up by the row's text rather than its position, so the id follows the
            // text as rows move.
            return mIdMap.get(item);
        }

        @Override
        public boolean hasStableIds() {
            // Tells ListView that the ids from getItemId identify the same rows across data
            // changes.
            return true;
        }

    }
}
