/*
 * Robolectric tests that drive AudioService through each Audio section's screen and check the
 * service's state, the screen's controls and texts, and the notification. setUp starts the stub
 * server, makes every media source without its own info report a 125 s track, takes the service
 * from a ServiceHost and records each state broadcast. open() stops what the last section played,
 * resets the shared shuffle and repeat preferences and builds the section's screen. Each test taps
 * rows or controls, calls host.run() before checking the service, and advances the main looper
 * with idleMs to move playback time on. One test uses BlinkTimer alone.
 */
package com.mivorio.dev468896.app500418;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Playback in the Audio sections through AudioService: in every section a tapped row plays, the
 * screen's controls and the service's notification drive it and the end of the list follows the
 * repeat mode; in the first, player errors and another playlist's playback.
 */
@RunWith(RobolectricTestRunner.class)
public class AudioPlaybackTest {
    /** 2:05, so the time texts tell positions apart. */
    private static final int DURATION = 125000;

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The EXTRA_STATE strings of the state broadcasts, in the order they arrive; open() empties
     * it, so each section's checks see only their own.
     */
    private final List<String> states = new ArrayList<>();
    /**
     * Registered through LocalBroadcastManager, so only broadcasts sent locally in this process
     * reach it.
     */
    private final BroadcastReceiver stateRecorder = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            states.add(intent.getStringExtra(AudioService.EXTRA_STATE));
        }
    };
    private ServiceHost host;
    /**
     * Null while no screen is open, so close() can be called any number of times.
     */
    private ActivityController<? extends android.app.Activity> controller;
    private android.app.Activity screen;
    private AudioService service;
    /**
     * The two remote track URLs of the open section, set by open(); the error tests attach
     * failures to exactly these sources.
     */
    private String remote1, remote2;

    @Before
    public void setUp() throws Exception {
        ServiceHost.startStubServer();
        // MediaInfo(duration, preparationDelay): any source with no info of its own lasts DURATION
        // and prepares with no delay.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(DURATION, 0));
        host = new ServiceHost();
        service = host.service(AudioService.class);
        ServiceHost.dropStaleReceivers();
        // Registered after the service is obtained, so only state changes from within the test are
        // recorded.
        LocalBroadcastManager.getInstance(app).registerReceiver(stateRecorder,
                new IntentFilter(AudioService.BROADCAST_STATE_CHANGED));
    }

    @After
    public void tearDown() throws Exception {
        // Each test instance registers its own receiver; unregistering keeps a finished test's
        // list from collecting later broadcasts.
        LocalBroadcastManager.getInstance(app).unregisterReceiver(stateRecorder);
        close();
    }

    /** Opens the section's screen with the services running; what the last one played is stopped. */
    private void open(Section section) throws Exception {
        open(section, null);
    }

    /** Opens the section's screen with the intent it is launched with (null: the launcher's). */
    private void open(Section section, Intent launch) throws Exception {
        // Only one screen is open at a time; the earlier one is destroyed before the next is
        // built.
        close();
        // Stops whatever the previous section left playing, so every section starts from a stopped
        // service.
        app.startService(new Intent(AudioService.ACTION_STOP, null, app, AudioService.class));
        host.run();
        // The shuffle and repeat modes the Audio screens share start as a new install has them.
        app.getSharedPreferences("com.mivorio.dev468896.app500418.AudioActivity", 0).edit().clear().commit();
        remote1 = section.url("remote1.ogg");
        remote2 = section.url("remote2.ogg");
        // setup() takes the activity through create, start and resume, so its views and options
        // menu exist.
        controller = Robolectric.buildActivity(section.screen(), launch).setup();
        screen = controller.get();
        host.run();
        // Cleared last, so broadcasts caused by the stop and by opening the screen do not count.
        states.clear();
    }

    private void close() {
        if (controller != null)
            controller.pause().stop().destroy();
        controller = null;
    }

    /** The list's row at position, laid out so it can be tapped. */
    private View row(int position) {
        // A RecyclerView binds no rows until it is measured and laid out. At 480 by 2000 px it is
        // tall enough for rows up to position 4 to be bound; findViewHolderForAdapterPosition
        // returns null for an unbound position.
        RecyclerView list = (RecyclerView) screen.findViewById(R.id.recycler);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 2000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private void tapRow(int position) throws Exception {
        row(position).performClick();
        host.run();
    }

    private void tap(int id) throws Exception {
        screen.findViewById(id).performClick();
        host.run();
    }

    private String text(int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private boolean shown(int id) {
        return screen.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /**
     * Moves the main looper's clock on by ms and runs every task that falls due, which covers the
     * seek bar's ticks, the 500 ms blink and the end of a track.
     */
    private static void idleMs(long ms) {
        ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
    }

    @Test
    public void tappedTrackPlaysAndTheScreenControlsDriveTheService() throws Exception {
        Section.forEach("Audio", section -> {
            open(section);
            row(0).performClick();
            // Peeked before host.run(), so the PLAY intent is seen as the screen sent it, naming
            // row 0.
            Intent play = shadowOf(app).peekNextStartedService();
            assertEquals(AudioService.ACTION_PLAY, play.getAction());
            assertEquals(0, play.getIntExtra(AudioService.EXTRA_TRACK_INDEX, -1));
            host.run();
            // Exactly two states, with no Stopped or Paused between them.
            assertEquals(Arrays.asList("Preparing", "Playing"), states);
            assertEquals(0, service.currentIndex);
            assertEquals("First tone", text(R.id.track_title));
            assertTrue(shown(R.id.pause));
            assertFalse(shown(R.id.play));
            SeekBar bar = (SeekBar) screen.findViewById(R.id.seekbar);
            assertEquals(DURATION, bar.getMax());
            assertEquals("2:05", text(R.id.time_total));

            // Just short of 1:02: any tick of the second that follows shows 1:02.
            shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, 61999, true);
            idleMs(0);
            // Playing on: a layout frame the idle runs may move Robolectric's clock a few ms on.
            int position = service.getPosition();
            // Allows up to 100 ms past the seek: 61999 up to but not including 62100.
            assertTrue(String.valueOf(position), position >= 61999 && position < 62100);
            // 61999 ms is 61 whole seconds, so 1:01; after the 1000 ms idle the position is at
            // least 62999, which is 62 s, so 1:02.
            assertEquals("1:01", text(R.id.time_current));
            idleMs(1000);
            assertEquals("1:02", text(R.id.time_current));

            tap(R.id.pause);
            assertEquals(AudioService.PlaybackState.Paused, service.getState());
            assertTrue(shown(R.id.play));
            assertFalse(shown(R.id.pause));
            // While paused the current time blinks with a 500 ms period: hidden after the first
            // half second, shown again after the second.
            idleMs(500);
            assertEquals(View.INVISIBLE, screen.findViewById(R.id.time_current).getVisibility());
            idleMs(500);
            assertTrue(shown(R.id.time_current));
            int pausedAt = service.getPosition();

            tap(R.id.play);
            assertEquals(AudioService.PlaybackState.Playing, service.getState());
            // A restart would drop the position back to 0, below pausedAt.
            assertTrue("resumed, not restarted", service.getPosition() >= pausedAt);
            assertTrue(shown(R.id.time_current));
            assertTrue(shown(R.id.pause));

            tap(R.id.next);
            assertEquals(1, service.currentIndex);
            assertEquals("Second tone", text(R.id.track_title));
            tap(R.id.prev);
            assertEquals(0, service.currentIndex);
            assertEquals("First tone", text(R.id.track_title));

            // Moves away from 0 first, so 0:00 and progress 0 after the stop show that the stop
            // reset them.
            shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, 61000, true);
            // onOptionsItemSelected returns true only when the screen handled the stop item.
            assertTrue(screen.onOptionsItemSelected(shadowOf(screen).getOptionsMenu().findItem(R.id.stop)));
            host.run();
            assertEquals(AudioService.PlaybackState.Stopped, service.getState());
            assertEquals("0:00", text(R.id.time_current));
            assertEquals(0, bar.getProgress());
            assertTrue(shown(R.id.play));
            assertFalse(shown(R.id.pause));
        });
    }

    @Test
    public void aTrackTheScreenWasOpenedOnPlaysOnceAndTheGoneScreenStopsBlinking() throws Exception {
        Section.forEach("Audio", section -> {
            // The AutoPlayTrack extra makes the screen start row 1 as soon as it opens.
            open(section, new Intent(app, section.screen()).putExtra("AutoPlayTrack", 1));
            assertEquals(1, service.currentIndex);
            assertEquals(AudioService.PlaybackState.Playing, service.getState());
            tap(R.id.pause);
            View gone = screen.findViewById(R.id.time_current);

            // Turned: the new screen finds the track as the user left it, paused.
            controller.recreate();
            screen = controller.get();
            host.run();
            assertEquals(AudioService.PlaybackState.Paused, service.getState());
            // The old screen's time view must keep this visibility for a full blink period of two
            // 500 ms ticks, which holds only if the old screen's blinking stopped.
            int left = gone.getVisibility();
            idleMs(500);
            assertEquals("the gone screen's time blinks on", left, gone.getVisibility());
            idleMs(500);
            assertEquals("the gone screen's time blinks on", left, gone.getVisibility());
        });
    }

    @Test
    public void aBlinkStoppedByItsOwnTickTicksNoMoreAndStartsOnceAgain() {
        // Arrays let the lambda count ticks and reach the timer, which is assigned only after the
        // lambda is built.
        int[] ticks = {0};
        BlinkTimer[] blinker = new BlinkTimer[1];
        blinker[0] = new BlinkTimer(() -> { ticks[0]++; blinker[0].stop(); });
        blinker[0].start();
        // 2000 ms leaves room for four ticks. At 500 ms the tick counts 1 and calls stop(), which
        // clears running, so the loop does not post itself again.
        idleMs(2000);
        assertEquals(1, ticks[0]);
        // stop() cleared running, so this start() is not ignored and posts one new tick.
        blinker[0].start();
        idleMs(2000);
        assertEquals(2, ticks[0]);
    }

    @Test
    public void playingRowIsDrawnActiveWhilePlayingAndPausedAndNotOnceStopped() throws Exception {
        Section.forEach("Audio", section -> {
            open(section);
            // The accent is read from the screen's own theme, the same colour an active row's
            // title is given.
            int accent = ThemeUtils.resolveColor(screen, R.attr.colorAccent);
            tapRow(0);
            assertEquals(accent, rowTitleColor(0));
            tap(R.id.pause);
            assertEquals(accent, rowTitleColor(0));
            assertTrue(screen.onOptionsItemSelected(shadowOf(screen).getOptionsMenu().findItem(R.id.stop)));
            host.run();
            assertFalse(accent == rowTitleColor(0));
        });
    }

    private int rowTitleColor(int position) {
        return ((TextView) row(position).findViewById(R.id.row_title)).getCurrentTextColor();
    }

    @Test
    public void notificationShowsTheTrackAndItsActionsControlPlaybackWithTheScreenClosed() throws Exception {
        Section.forEach("Audio", section -> {
            open(section);
            tapRow(0);
            NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
            // The service posts its notification with id 1.
            Notification n = shadowOf(nm).getNotification(1);
            assertEquals("First tone", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
            // The actions are used below as 0 previous, 1 pause or play, 2 next and 3 stop.
            assertEquals(4, n.actions.length);
            assertNotNull("a tap on the notification opens the screen", n.contentIntent);
            assertEquals(section.screen().getName(),
                    shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
            // The screen is destroyed here, so every action below reaches the service with no
            // screen open.
            controller.pause().stop().destroy();
            controller = null;

            n.actions[1].actionIntent.send();
            host.run();
            assertEquals(AudioService.PlaybackState.Paused, service.getState());
            // Fetched again: after the pause the notification is rebuilt, and its second action
            // now reads Play.
            n = shadowOf(nm).getNotification(1);
            assertEquals("Play", n.actions[1].title.toString());
            n.actions[1].actionIntent.send();
            host.run();
            assertEquals(AudioService.PlaybackState.Playing, service.getState());
            n.actions[2].actionIntent.send();
            host.run();
            assertEquals(1, service.currentIndex);
            assertEquals("Second tone", shadowOf(nm).getNotification(1).extras.getCharSequence(Notification.EXTRA_TITLE).toString());
            n.actions[0].actionIntent.send();
            host.run();
            assertEquals(0, service.currentIndex);
            n.actions[3].actionIntent.send();
            host.run();
            assertEquals(AudioService.PlaybackState.Stopped, service.getState());
            // Stopping removes every notification and has the service stop itself.
            assertEquals(0, shadowOf(nm).size());
            assertTrue(shadowOf(service).isStoppedBySelf());
        });
    }

    @Test
    public void finishedTrackAdvancesByRepeatModeAndTheEndOfTheListStops() throws Exception {
        Section.forEach("Audio", section -> {
            open(section);
            // Row 3 is the next to last; one DURATION of idling finishes it and moves playback to
            // row 4, the last.
            tapRow(3);
            idleMs(DURATION);
            assertEquals(4, service.currentIndex);
            assertEquals(AudioService.PlaybackState.Playing, service.getState());
            idleMs(DURATION);
            assertEquals(AudioService.PlaybackState.Stopped, service.getState());
            assertTrue(shadowOf(service).isStoppedBySelf());

            // open() cleared the repeat preference, so in each section one tap gives ONE_TRACK and
            // a second gives ALL_TRACKS.
            tap(R.id.indicator_repeat);
            assertEquals(Playlist.RepeatMode.ONE_TRACK, service.getRepeatMode());
            tapRow(4);
            // Cleared after the tap, so only the states from the repeat of track 4 are recorded.
            states.clear();
            idleMs(DURATION);
            assertEquals(4, service.currentIndex);
            // The repeated track goes through preparing again instead of staying at Playing.
            assertEquals(Arrays.asList("Preparing", "Playing"), states);

            tap(R.id.indicator_repeat);
            assertEquals(Playlist.RepeatMode.ALL_TRACKS, service.getRepeatMode());
            // With ALL_TRACKS the end of the last track wraps to the first row.
            idleMs(DURATION);
            assertEquals(0, service.currentIndex);
            assertEquals(AudioService.PlaybackState.Playing, service.getState());
        });
    }

    @Test
    public void playerErrorsStopAndShowTheMessageOnTheNowPlayingLine() throws Exception {
        open(Section.first("Audio"));
        // Plays normally, then reports MEDIA_ERROR_UNKNOWN 1000 ms into playback.
        ShadowMediaPlayer.MediaInfo failing = new ShadowMediaPlayer.MediaInfo(DURATION, 0);
        failing.scheduleErrorAtOffset(1000, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(remote1), failing);
        // remote2 fails with an IOException as soon as it is given to a player, so it never
        // reaches Playing.
        ShadowMediaPlayer.addException(DataSource.toDataSource(remote2), new IOException("refused"));

        // Rows 3 and 4 are the section's two remote tracks, as the error messages' titles show.
        tapRow(3);
        assertEquals(AudioService.PlaybackState.Playing, service.getState());
        idleMs(1000);
        assertEquals(AudioService.PlaybackState.Stopped, service.getState());
        assertEquals(screen.getString(R.string.playback_error, "Stub Artist - Remote Tone One"),
                text(R.id.track_title));

        tapRow(4);
        assertEquals(AudioService.PlaybackState.Stopped, service.getState());
        assertEquals(screen.getString(R.string.playback_error, "Stub Artist - Remote Tone Two"),
                text(R.id.track_title));
        assertTrue(shown(R.id.play));
    }

    @Test
    public void screenIgnoresThePlaybackOfAnotherPlaylist() throws Exception {
        open(Section.first("Audio"));
        // A second playlist made of the same two remote URLs, so only the list, not the source,
        // tells the playback apart.
        Playlist other = new Playlist.PlaylistExpander("Other/list", "Other")
                .addTracks(new String[] {remote1, remote2}, new String[] {"Other one", "Other two"},
                        new String[] {"", ""}, new String[] {"remote", "remote"})
                .build();
        ShadowMediaPlayer.addException(DataSource.toDataSource(remote2), new IOException("refused"));
        service.setPlaylist(other);
        // Started directly on the service, not through the screen.
        app.startService(new Intent(AudioService.ACTION_PLAY, null, app, AudioService.class)
                .putExtra(AudioService.EXTRA_TRACK_INDEX, 0));
        host.run();
        assertEquals(AudioService.PlaybackState.Playing, service.getState());
        String noTrack = screen.getString(R.string.no_track);
        // The screen shows no track and its play button, since what plays is not from its own
        // list.
        assertEquals(noTrack, text(R.id.track_title));
        assertTrue(shown(R.id.play));
        assertFalse(shown(R.id.pause));

        tap(R.id.next);
        assertEquals("the screen's next moves only its own list", 0, service.currentIndex);
        assertEquals(AudioService.PlaybackState.Playing, service.getState());

        // The other list's next track fails: its ERROR is not this screen's either.
        app.startService(new Intent(AudioService.ACTION_NEXT, null, app, AudioService.class));
        host.run();
        // remote2 fails, so the service stops.
        assertEquals(AudioService.PlaybackState.Stopped, service.getState());
        assertEquals(noTrack, text(R.id.track_title));
    }
}
