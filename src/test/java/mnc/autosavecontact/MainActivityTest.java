/*
 * Checks the Facebook share path: the fb button on the main screen starts MainActivity, and
 * MainActivity passes the share dialog a quote chosen by the checkBox3 preference. The tests
 * expect ShareDialog to start com.facebook.FacebookActivity. sharedQuote() reads the quote from
 * the params bundle inside that intent's method arguments. Each call to sharedQuote() builds a new
 * MainActivity, so it reads preferences changed between calls.
 */
package mnc.autosavecontact;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static android.Manifest.permission.INTERNET;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // As on a phone without Google services, and with INTERNET granted at install.
        shadowOf(app).declareActionUnbindable("com.google.android.gms.ads.identifier.service.START");
        shadowOf(app).grantPermissions(INTERNET);
    }

    @Test
    public void fbStartsMainActivity() {
        AutoContactSave activity = Robolectric.buildActivity(AutoContactSave.class).setup().get();
        activity.findViewById(R.id.fb).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void sharesStatusOrPatternOnFacebook() {
        SharedPreferences settings = app.getSharedPreferences("your_prefs", Context.MODE_PRIVATE);
        settings.edit().putString("regularExp", "ABC").commit();
        String quote = sharedQuote();
        // checkBox3 is unset here and defaults to "true", so the quote is the status text for ABC.
        assertEquals(AutoContactSave.statusText("ABC"), quote);
        assertTrue(quote.contains("ABC-yourName-yourNumber"));
        settings.edit().putString("checkBox3", "false").commit();
        // With the option off, the shared quote is the bare pattern, the prefix followed by
        // -Name-PhoneNumber.
        assertEquals("ABC-Name-PhoneNumber", sharedQuote());
    }

    // Starts MainActivity and reads the quote from the FacebookActivity it starts.
    private String sharedQuote() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.facebook.FacebookActivity", intent.getComponent().getClassName());
        // MainActivity must already be finishing right after setup, having shown the dialog.
        assertTrue(activity.isFinishing());
        return intent.getBundleExtra("com.facebook.platform.protocol.METHOD_ARGS").getBundle("params").getString("quote");
    }
}
