/*
 * Opens the Facebook share dialog with a quote built from stored preferences, then finishes at
 * once, so this activity never keeps a screen of its own.
 */
package mnc.autosavecontact;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;

public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SharedPreferences settings = getApplicationContext().getSharedPreferences("your_prefs", Context.MODE_PRIVATE);
        String reg = settings.getString("regularExp", "???");
        // With the Facebook status option on, the status of the checkBox3 dialog is shared, else
        // the pattern string.
        String cbox3 = settings.getString("checkBox3", "true");
        // Boolean.valueOf is true only for "true" in any letter case, so an unset option shares
        // the status. Any other value gives the bare pattern, for example prefix ABC gives
        // ABC-Name-PhoneNumber.
        String s = Boolean.valueOf(cbox3) ? AutoContactSave.statusText(reg) : reg + "-Name-PhoneNumber";
        ShareDialog.show(this, new ShareLinkContent.Builder().setQuote(s).build());
        finish();
    }
}
