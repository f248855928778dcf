/*
 * One test starts the activity with no stored session, checks the first-run state, then draws the
 * window into a PNG under target. The fixed screen qualifiers and native graphics mode make that
 * drawing produce real pixels at a known size.
 */
package org.garlavo.checkmate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import org.garlavo.baseproject.BaseApplication;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
/** The app's start; also writes the first screen to target/start-screen.png. */
public class StartTest {

    @Test
    public void firstRunShowsSettingsOverGameWithBackHidden() throws Exception {
        ChessBaseActivity activity = Robolectric.buildActivity(ChessBaseActivity.class).setup().get();
        // The bold typeface and the ad manager are in place by the time setup() returns.
        assertNotNull(BaseApplication.typefaces.get(BaseApplication.fontBold));
        assertNotNull(activity.app.getAdManager());
        // Settings are stacked over the game fragment on first run.
        assertEquals(2, activity.app.fragments.size());
        assertTrue(activity.app.fragments.getFirst() instanceof ChessGameFragment);
        View back = activity.findViewById(R.id.btnBack);
        // INVISIBLE rather than GONE, so the hidden Back button still takes its place in the
        // layout.
        assertEquals(View.INVISIBLE, back.getVisibility());

        View root = activity.getWindow().getDecorView();
        // The decor view is already laid out by setup(), so its size gives the bitmap dimensions.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new android.graphics.Canvas(bitmap));
        new File("target").mkdirs();
        try (FileOutputStream out = new FileOutputStream("target/start-screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
