/*
 * Renders a scrim-inset layout to bitmaps before and after it is given fixed system-window insets,
 * then compares the two pixel by pixel so that only the four edge strips may differ. Each test
 * finds the layout as the parent of a known child: on the launcher screen, on the audio screen and
 * in a dialog that screen shows. All of them go through the same check. Native graphics mode makes
 * drawing produce real pixels to compare.
 */
package com.mivorio.dev468896.app500418;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Insets;
import android.os.Looper;
import android.view.View;
import android.view.WindowInsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The ScrimInsets*Layout views where the app shows them: the insets a view is given are painted
 * with its scrim, on top of its content, and nothing else is.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScrimInsetsTest {
    /**
     * Each side has a different value and the top is the largest, so a strip drawn on the wrong
     * edge or at the wrong width shows up in the comparison.
     */
    private static final int LEFT = 3, TOP = 20, RIGHT = 4, BOTTOM = 6;

    private static Bitmap draw(View view) {
        // The bitmap takes the view's laid-out size, so the view must already be measured and laid
        // out; a zero width or height would make createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /** Dispatches insets to the view; then exactly the pixels of the inset strips change. */
    private static void assertScrimOverInsetsOnly(View view) {
        // Leaves an interior that no strip covers: the width must exceed 7 pixels and the height
        // 26.
        assertTrue(view.getWidth() > LEFT + RIGHT && view.getHeight() > TOP + BOTTOM);
        Bitmap before = draw(view);
        WindowInsets rest = view.dispatchApplyWindowInsets(new WindowInsets.Builder()
                .setSystemWindowInsets(Insets.of(LEFT, TOP, RIGHT, BOTTOM)).build());
        // The layout must consume every system-window inset; anything it returned would pass on to
        // other views.
        assertEquals(Insets.NONE, rest.getSystemWindowInsets());
        Bitmap after = draw(view);

        int width = view.getWidth(), height = view.getHeight();
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // For a 100x50 view, (96,10) is inset because 96 >= 100-4, while (50,30) is not,
                // since 3 <= 50 < 96 and 20 <= 30 < 44.
                boolean inset = x < LEFT || y < TOP || x >= width - RIGHT || y >= height - BOTTOM;
                // The coordinate is the message, so a failure names the first pixel that differs
                // from the expectation.
                assertEquals(x + "," + y, inset, before.getPixel(x, y) != after.getPixel(x, y));
            }
        }
        // Over the empty corner the scrim's own colour shows.
        assertEquals(view.getResources().getColor(R.color.scrim_insets), after.getPixel(0, 0));
    }

    @Test
    public void launcherPageFrameDrawsTheScrim() {
        Html160421 screen = Robolectric.buildActivity(Html160421.class).setup().get();
        View root = (View) screen.findViewById(R.id.webView1).getParent();
        assertTrue(root instanceof ScrimInsetsRelativeLayout);
        assertScrimOverInsetsOnly(root);
    }

    @Test
    public void audioScreenAndTrackInfoDrawTheScrim() {
        // Creates the audio services and registers their binders, which the audio screen's
        // bindService calls expect.
        new ServiceHost();
        Audio409617 screen = Robolectric.buildActivity(Audio409617.class).setup().get();
        View root = (View) screen.findViewById(R.id.recycler).getParent();
        assertTrue(root instanceof ScrimInsetsLinearLayout);
        assertScrimOverInsetsOnly(root);

        screen.showDialog(2);
        // Showing the dialog posts work to the main looper, so the looper is idled before the
        // latest dialog is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        View info = (View) ShadowDialog.getLatestDialog().findViewById(R.id.scrollview).getParent();
        assertTrue(info instanceof ScrimInsetsFrameLayout);
        assertScrimOverInsetsOnly(info);
    }
}
