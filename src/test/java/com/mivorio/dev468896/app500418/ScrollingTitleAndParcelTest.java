/*
 * Runs two unrelated checks. The first builds the audio screen with real text measurement, gives
 * it a long title and looks at TextView's private marquee through reflection, to see that the
 * marquee runs and keeps running without focus. The second writes two maps into one parcel, the
 * second of them null, and reads them back through both ParcelableMaps read methods, then reads
 * again with no parcel at all.
 */
package com.mivorio.dev468896.app500418;

import android.os.Parcel;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The now-playing title of Audio409617 (a ScrollingTextView) and ParcelableMaps' parcel round trip.
 */
@RunWith(RobolectricTestRunner.class)
public class ScrollingTitleAndParcelTest {

    /** Real text measuring, so a long title is wider than the bar and the marquee has to run. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void nowPlayingTitleScrollsWithoutFocus() {
        // The audio screen binds its services when it is created, so their binders must be
        // registered first.
        new ServiceHost();
        Audio409617 screen = Robolectric.buildActivity(Audio409617.class).setup().get();
        TextView title = screen.findViewById(R.id.track_title);
        assertTrue(title instanceof ScrollingTextView);
        title.setText("A now-playing title far longer than the control bar is wide, so it has to scroll");
        // Runs the layout and marquee work that setting the text posted before anything is
        // checked.
        ShadowLooper.idleMainLooper();

        // Nothing gave the title focus, yet it reports focus and its marquee runs.
        assertTrue(title.isFocused());
        assertTrue(marqueeRunning(title));
        // Losing focus or the window's focus does not stop it.
        title.onWindowFocusChanged(false);
        ((ScrollingTextView) title).onFocusChanged(false, 0, null);
        assertTrue(marqueeRunning(title));
    }

    private static boolean marqueeRunning(TextView view) {
        // TextView keeps its marquee in a private field that may hold no object at all, hence the
        // null check before isRunning is called by reflection.
        Object marquee = ReflectionHelpers.getField(view, "mMarquee");
        return marquee != null && (Boolean) ReflectionHelpers.callInstanceMethod(marquee, "isRunning");
    }

    @Test
    public void parcelableMapRoundTrip() {
        Map<String, AudioItem> map = new HashMap<>();
        map.put("one", new AudioItem("First tone", "tone1.mp3", "A tone", AudioItem.Type.ASSET));
        map.put("two", new AudioItem("Live", "http://127.0.0.1:18468/live", null, AudioItem.Type.LIVE_STREAM));
        // A key mapped to null must come back as a key mapped to null, not be dropped.
        map.put("none", null);
        Parcel parcel = Parcel.obtain();
        ParcelableMaps.writeParcelableMap(map, parcel);
        // Written straight after the first map in the same parcel, so the two reads below must
        // consume the maps in this order.
        ParcelableMaps.writeParcelableMap(null, parcel);
        // Rewinds to the start; otherwise reading would begin where writing ended.
        parcel.setDataPosition(0);

        Map<String, AudioItem> read = ParcelableMaps.readParcelableMap(parcel, AudioItem.class);
        assertEquals(map.keySet(), read.keySet());
        assertEquals("First tone", read.get("one").title);
        assertEquals("tone1.mp3", read.get("one").uri);
        assertEquals(AudioItem.Type.LIVE_STREAM, read.get("two").type);
        assertNull(read.get("none"));

        // The null map was written as an empty one; reading it into a map clears that map.
        Map<String, AudioItem> target = new HashMap<>(read);
        ParcelableMaps.readParcelableMapInto(target, parcel, AudioItem.class);
        assertTrue(target.isEmpty());
        parcel.recycle();

        // No parcel: an empty map, and a cleared target.
        assertTrue(ParcelableMaps.readParcelableMap(null, AudioItem.class).isEmpty());
        // Refilled so that the clearing done by the null-parcel read can be seen.
        target.putAll(read);
        ParcelableMaps.readParcelableMapInto(target, null, AudioItem.class);
        assertTrue(target.isEmpty());
    }
}
