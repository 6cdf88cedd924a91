/*
 * Native graphics mode makes the Canvas draw real pixels, so the saved PNG shows the laid-out
 * window rather than an empty image.
 */
package mnc.autosavecontact;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * Starts the app under Robolectric, its host here: prints the home text and writes a screenshot
 * of the window to target/autosavecontact.png. Run with mvn -B test -Dtest=Start.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        AutoContactSave activity = Robolectric.buildActivity(AutoContactSave.class).setup().get();
        System.out.println(((TextView) activity.findViewById(R.id.t1)).getText());
        View view = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size, which setup() has already measured. A
        // zero width or height would make createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        // FileOutputStream does not create folders, so the target directory must already exist.
        FileOutputStream out = new FileOutputStream("target/autosavecontact.png");
        // PNG is lossless, so the quality value 100 has no effect on the output.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
    }
}
