/*
 * Drives the episode screens of every Podcast section with episodes, one section after another
 * through Section.forEach, against the AudioService and AudioCacheService that ServiceHost hosts.
 * enter resets static state, builds the list screen or seeds the playlist, then takes the services
 * from the host and records cache broadcasts. open taps a row, or builds that row's intent, and
 * starts the episode screen. tap, select and contextEntry act as the user does, and each step
 * calls host.run so services and broadcasts settle before the asserts. tearDown destroys screens
 * and services so that the next section starts clean.
 */
package com.mivorio.dev468896.app500418;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Environment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.android.internal.view.menu.ContextMenuBuilder;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The episode screens of the Podcast sections, opened from a row of their list as the app does (or,
 * with no list screen, with the intent a list sends, once the manager holds the feeds): in
 * every section the episode's texts, playback through AudioService and its notification with the
 * screens closed, resume from the saved position, download / cancel / delete / play from the
 * cache and share; in the first, the rules these rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class PodcastEpisodeTest {
    /** 2:05, unlike the feed's itunes:duration, so the times tell the service's duration apart. */
    private static final int DURATION = 125000;
    /** Rows of the expanded list: feed.xml's three episodes in its order, then bonus.xml's. */
    private static final int ROW_EP3 = 0, ROW_EP2 = 1;
    /** The ids of the entries of the screen's context menu on its buttons. */
    private static final int DOWNLOAD = 12, PAUSE = 16, DELETE = 19;

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Every recorded broadcast, in order of arrival; received searches it by action and source
     * URI.
     */
    private final List<Intent> broadcasts = new ArrayList<>();
    private final BroadcastReceiver recorder = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            broadcasts.add(intent);
        }
    };
    /**
     * Every screen built so far, so that close and tearDown can pause, stop and destroy them.
     */
    private final List<ActivityController<?>> controllers = new ArrayList<>();
    private ServiceHost host;
    private Section section;
    private Activity list;
    private Activity screen;
    private AudioService audio;
    private AudioCacheService cache;
    /**
     * The section's URLs for episode2.ogg and episode3.ogg. They are the keys by which the cache,
     * the service and the broadcasts identify these episodes.
     */
    private String ep2, ep3;

    @Before
    public void setUp() throws Exception {
        // Before any section is entered, ServiceHost's server is started and external storage is
        // reported as mounted.
        ServiceHost.startStubServer();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Every MediaPlayer reports DURATION whatever source it is given, so a time of 2:05 can
        // only come from the service and never from the feed.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(DURATION, 0));
    }

    /**
     * Opens the section's list with new services, as a new start of the app does. A section with
     * no list screen gets what its list would have done: its manager loads and expands the feeds.
     */
    private void enter(Section section) throws Exception {
        // enter runs once for each section within one test, so it first tears down the previous
        // section's screens and services.
        tearDown();
        this.section = section;
        ep2 = section.url("episode2.ogg");
        ep3 = section.url("episode3.ogg");
        broadcasts.clear();
        // Static stores outlive a test: an earlier test's map or list would stand in for this one's.
        AudioCacheService.putCacheMap(section.name + "_cache.dat", null);
        AudioCacheService.putCacheMap("audio_cache.dat", null);
        // forgetPlaylist clears the section's saved playlist for the same reason as the cache maps
        // above.
        section.forgetPlaylist();
        LocalBroadcastManager broadcaster = LocalBroadcastManager.getInstance(app);
        // Receivers left behind by earlier hosts are dropped before the new host starts any
        // services.
        ServiceHost.dropStaleReceivers();
        host = new ServiceHost();
        list = null;
        if (section.listed()) {
            // setup takes the list through create, start and resume. host.run then lets the
            // services that the list started load and expand the feeds.
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(section.screen()).setup();
            controllers.add(controller);
            host.run();
            list = controller.get();
        } else {
            // The seeded playlist carries the section's playlist id and the episode class that a
            // row opens. Starting expandIntent then loads the feeds into it, as the list would.
            Playlist.PlaylistExpander seed = new Playlist.PlaylistExpander(app);
            seed.id = section.name + "/podcast_playlist";
            seed.activityClassName = section.episode().getName();
            section.setCurrentPlaylist(seed.build());
            app.startService(section.expandIntent());
            host.run();
        }
        // The services only exist once host.run has started them, so they are taken from the host
        // here.
        audio = host.service(AudioService.class);
        cache = host.service(AudioCacheService.class);
        // broadcasts was cleared above and the recorder registers only now, so received sees only
        // this section's downloaded, cancelled and deleted events.
        broadcaster.registerReceiver(recorder, filter(AudioCacheService.BROADCAST_DOWNLOADED,
                AudioCacheService.BROADCAST_CANCELLED, AudioCacheService.BROADCAST_DELETED));
    }

    private static IntentFilter filter(String... actions) {
        IntentFilter filter = new IntentFilter();
        for (String action : actions) {
            filter.addAction(action);
        }
        // LocalBroadcastManager matching needs every category of the intent to be in the filter.
        // The broadcasts here carry CATEGORY_DEFAULT, so the filter adds it.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        return filter;
    }

    @After
    public void tearDown() {
        // The recorder is unregistered first, so that whatever the screens and services send while
        // being destroyed is not recorded.
        LocalBroadcastManager.getInstance(app).unregisterReceiver(recorder);
        for (ActivityController<?> controller : controllers) {
            controller.pause().stop().destroy();
        }
        controllers.clear();
        if (audio != null) {
            // The services are destroyed by hand. cache is always set together with audio, so
            // checking audio covers both.
            audio.onDestroy();
            cache.onDestroy();
        }
        audio = null;
    }

    /**
     * Taps the list's row and builds the episode screen from the intent the tap started; with no
     * list, from the intent a list sends.
     */
    private Activity open(int row) throws Exception {
        // This is the intent a list row sends: the episode class, CLEAR_TOP and the row as
        // TRACK_INDEX. Sections without a list use it as it is.
        Intent started = new Intent(app, section.episode()).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                .putExtra("TRACK_INDEX", row);
        if (list != null) {
            RecyclerView rows = list.findViewById(R.id.recycler);
            // The RecyclerView is measured and laid out at 480x2000, so that the row's view holder
            // exists when it is looked up and clicked.
            rows.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
            rows.layout(0, 0, 480, 2000);
            rows.findViewHolderForAdapterPosition(row).itemView.performClick();
            started = shadowOf(list).getNextStartedActivity();
        }
        // Both paths must end at the section's episode class.
        assertEquals(section.episode().getName(), started.getComponent().getClassName());
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(section.episode(), started).setup();
        controllers.add(controller);
        host.run();
        screen = controller.get();
        return screen;
    }

    private void close(Activity episode) throws Exception {
        for (ActivityController<?> controller : controllers) {
            if (controller.get() == episode) {
                controller.pause().stop().destroy();
                // The loop breaks right after the removal, so the list is not iterated again once
                // it has changed.
                controllers.remove(controller);
                break;
            }
        }
        // host.run lets the services handle whatever the destroyed screen sent them.
        host.run();
    }

    private String text(int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private boolean shown(int id) {
        return screen.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private void tap(int id) throws Exception {
        screen.findViewById(id).performClick();
        host.run();
    }

    /** The options menu's entry as the user sees it: opening the menu prepares it. */
    private MenuItem option(int id) {
        // onPrepareOptionsMenu is called here, so isVisible reflects the screen's current state
        // rather than how the menu was created.
        Menu menu = shadowOf(screen).getOptionsMenu();
        screen.onPrepareOptionsMenu(menu);
        return menu.findItem(id);
    }

    private void select(int id) throws Exception {
        assertTrue(screen.onOptionsItemSelected(option(id)));
        host.run();
    }

    /** The entry of the context menu of the screen's buttons, built as a long press does, or null. */
    private MenuItem contextEntry(int id) {
        // createContextMenu on the buttons view fills the menu as a long press would. findItem
        // returns null when the screen did not add that entry.
        ContextMenuBuilder menu = new ContextMenuBuilder(screen);
        screen.findViewById(R.id.buttons).createContextMenu(menu);
        return menu.findItem(id);
    }

    private void seek(int ms) {
        SeekBar bar = screen.findViewById(R.id.seekbar);
        // Passing fromUser as true makes the screen treat the change as the user's drag, which is
        // what seeks the service.
        shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, ms, true);
    }

    private int seekBarProgress() {
        return ((SeekBar) screen.findViewById(R.id.seekbar)).getProgress();
    }

    private String status(CacheItem.CacheStatus status) {
        return status.getLabel(screen);
    }

    private static void idleMs(long ms) {
        ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
    }

    /** Runs the started services and the main looper until the condition holds: downloads run on their own threads. */
    private void await(Callable<Boolean> condition) throws Exception {
        // The wait gives up after 15 seconds. Each round sleeps 10 ms so the download threads can
        // progress, then runs the services and the looper.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(10);
            host.run();
        }
    }

    private boolean received(String action, String uri) {
        for (Intent intent : broadcasts) {
            // A broadcast counts only when both its action and its EXTRA_FROM_URI match.
            if (action.equals(intent.getAction()) && uri.equals(intent.getStringExtra(AudioCacheService.EXTRA_FROM_URI))) {
                return true;
            }
        }
        return false;
    }

    /** Feb 28 2024 18:00 +0100, episode 2's pubDate, as an instant. */
    private static final long EP2_DATE = 1709139600000L;

    @Test
    public void tappedEpisodeShowsItsTextsAndPlaysPausesSeeksAndRewindsThroughTheService() throws Exception {
        // Each section with episodes runs the whole body in turn, starting with its own enter.
        Section.forEach(Section.withEpisodes(), section -> {
            enter(section);
            open(ROW_EP2);
            assertEquals("Episode Two: Overtones", text(R.id.title_text));
            // Row 1 shows as track 2 of four rows: feed.xml's three episodes plus one from
            // bonus.xml.
            assertEquals("2 of 4", text(R.id.track_text));
            // The date relative to now, with the month abbreviated or, in a copy that says so, in numbers.
            List<String> dates = new ArrayList<>();
            // Sections differ in their date format, so the shown text must exactly equal one of
            // the two formattings.
            for (int format : new int[] {DateUtils.FORMAT_ABBREV_MONTH, DateUtils.FORMAT_NUMERIC_DATE}) {
                dates.add(DateUtils.getRelativeTimeSpanString(EP2_DATE, System.currentTimeMillis(),
                        DateUtils.MINUTE_IN_MILLIS, DateUtils.FORMAT_ABBREV_RELATIVE | format).toString());
            }
            assertTrue(text(R.id.date_text), dates.contains(text(R.id.date_text)));
            assertEquals("Four seconds of a 523 Hz tone, with a guest host.", text(R.id.description_text));
            // Before playback the total is the feed's 0:04. Once the service plays, it is
            // DURATION's 2:05.
            assertEquals("0:04", text(R.id.time_total));
            assertTrue(shown(R.id.play));

            tap(R.id.play);
            assertEquals(AudioService.PlaybackState.Playing, audio.getState());
            assertEquals(2, audio.getPlayerType());
            assertEquals(ROW_EP2, audio.currentIndex);
            assertEquals(ep2, audio.getCurrentItem().uri);
            assertFalse("streamed, not downloaded", audio.isPlayingLocalFile());
            assertEquals(status(CacheItem.CacheStatus.PLAYING), text(R.id.status_text));
            assertTrue(shown(R.id.pause));
            assertFalse(shown(R.id.play));
            assertEquals("2:05", text(R.id.time_total));

            // Just short of 1:02: any tick of the second that follows shows 1:02.
            seek(61999);
            // idleMs(0) runs the pending seek without moving the clock. The position is 61999 plus
            // only the little real time that has passed, shown as 1:01.
            idleMs(0);
            int position = audio.getPosition();
            assertTrue(String.valueOf(position), position >= 61999 && position < 62100);
            assertEquals("1:01", text(R.id.time_current));
            // One second later the screen's tick must show 1:02.
            idleMs(1000);
            assertEquals("1:02", text(R.id.time_current));

            tap(R.id.pause);
            assertEquals(AudioService.PlaybackState.Paused, audio.getState());
            assertEquals(status(CacheItem.CacheStatus.PAUSED), text(R.id.status_text));
            assertTrue(shown(R.id.play));
            assertFalse(shown(R.id.pause));

            // Rewind while paused puts the service, the bar, the shown time and the cache's saved
            // position back to 0.
            select(R.id.rewind);
            assertEquals(0, audio.getPosition());
            assertEquals(0, seekBarProgress());
            assertEquals("0:00", text(R.id.time_current));
            assertEquals(0, cache.getPosition(ep2));

            // Left while paused: the gone screen's time stops blinking with it.
            View time = screen.findViewById(R.id.time_current);
            close(screen);
            // The visibility at the moment of leaving is kept; it must be unchanged after each of
            // the next two half-second ticks.
            int left = time.getVisibility();
            idleMs(500);
            assertEquals("the gone screen's time blinks on", left, time.getVisibility());
            idleMs(500);
            assertEquals("the gone screen's time blinks on", left, time.getVisibility());
        });
    }

    @Test
    public void downloadShowsItsProgressThenPlayPlaysTheCachedFileAndDeleteRemovesIt() throws Exception {
        Section.forEach(Section.withEpisodes(), section -> {
            enter(section);
            open(ROW_EP3);
            // Before downloading, the options menu offers download and not delete.
            assertTrue(option(R.id.download).isVisible());
            assertFalse(option(R.id.delete).isVisible());
            // Registered after the screen's receiver: it sees the screen as each progress report left it.
            List<String> expected = new ArrayList<>(), shown = new ArrayList<>();
            LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // Both receivers write a report in the same shape: text, done/total and
                    // whether the download still runs. Equal lists therefore mean the status line
                    // showed the formatted range, the bar's progress and max were the byte counts,
                    // and the bar was visible until done reached total. A value of -1 marks a
                    // missing extra.
                    long done = intent.getLongExtra(AudioCacheService.EXTRA_PROGRESS_BYTES, -1);
                    long total = intent.getLongExtra(AudioCacheService.EXTRA_TOTAL_BYTES, -1);
                    expected.add(FormatUtils.formatByteRange(screen, done, total, screen.getString(R.string.downloading_x_of_y_bytesize))
                            + " " + done + "/" + total + " " + (done < total));
                    ProgressBar bar = screen.findViewById(R.id.download_progress);
                    shown.add(text(R.id.status_text) + " " + bar.getProgress() + "/" + bar.getMax() + " " + shown(R.id.download_progress));
                }
            }, filter(FileDownloader.BROADCAST_PROGRESS));

            select(R.id.download);
            // The download runs on its own thread, so the test polls until DOWNLOADED for ep3
            // arrives.
            await(() -> received(AudioCacheService.BROADCAST_DOWNLOADED, ep3));
            assertFalse(shown.isEmpty());
            assertEquals(expected, shown);
            // The very first progress report already carries the full file size as its total.
            long size = section.stubFile("episode3.ogg").length();
            assertTrue(expected.get(0), expected.get(0).contains("/" + size + " "));
            assertEquals(status(CacheItem.CacheStatus.DOWNLOADED), text(R.id.status_text));
            assertFalse(shown(R.id.download_progress));
            assertTrue(cache.isCached(ep3));
            assertFalse(option(R.id.download).isVisible());
            assertTrue("the options menu offers delete once downloaded", option(R.id.delete).isVisible());

            tap(R.id.play);
            assertEquals(AudioService.PlaybackState.Playing, audio.getState());
            assertEquals(ep3, audio.getCurrentItem().uri);
            assertTrue(audio.isPlayingLocalFile());

            // The file's path is read before the delete, while the cache item still exists.
            File file = new File(cache.getFilePath(cache.getCacheItem(ep3).fileName));
            assertTrue(screen.onContextItemSelected(contextEntry(DELETE)));
            await(() -> received(AudioCacheService.BROADCAST_DELETED, ep3));
            assertFalse(file.exists());
            assertFalse(cache.isCached(ep3));
            // Right after deletion the status reads status_deleted. Once 4.5 seconds pass it
            // returns to the playing status, and download is offered again.
            assertEquals(screen.getString(R.string.status_deleted), text(R.id.status_text));
            idleMs(4500);
            assertEquals(status(CacheItem.CacheStatus.PLAYING), text(R.id.status_text));
            assertTrue(option(R.id.download).isVisible());
            assertFalse(option(R.id.delete).isVisible());
        });
    }

    @Test
    public void anEpisodeDownloadedWhileAnotherPlaysKeepsItsSavedPositionAndAnotherListLeavesTheScreenOnIt() throws Exception {
        Section.forEach(Section.withEpisodes(), section -> {
            enter(section);
            // ep2 gets a saved position of 3 seconds before anything plays.
            cache.setPosition(ep2, 3000);
            open(ROW_EP3);
            tap(R.id.play);
            idleMs(1500);
            open(ROW_EP2);
            // ep2's screen is opened while ep3 plays, so it offers play and not pause.
            assertTrue("not this episode's playback", shown(R.id.play));
            assertFalse(shown(R.id.pause));

            select(R.id.download);
            await(() -> received(AudioCacheService.BROADCAST_DOWNLOADED, ep2));
            // Downloading ep2 must not overwrite ep2's saved position with that of the episode
            // playing.
            assertEquals("the other episode's position is not this one's", 3000, cache.getPosition(ep2));
            assertEquals(ep3, audio.getCurrentItem().uri);

            // Another screen's list going on to its next track leaves this screen on its episode.
            String[] none = {"", "", ""};
            // A three-track list that is not the section's is set on the service, and its track at
            // index 2 is started. The open screen must stay on episode two, 2 of 4, even though
            // the service's index is now 2.
            audio.setPlaylist(new Playlist.PlaylistExpander("another list", "Another")
                    .addTracks(new String[] {ep3, ep2, ep3}, none, none, new String[] {"remote", "remote", "remote"}).build());
            app.startService(new Intent(AudioService.ACTION_PLAY, null, app, AudioService.class)
                    .putExtra(AudioService.EXTRA_TRACK_INDEX, 2).putExtra(AudioService.EXTRA_PLAYER_TYPE, 2));
            host.run();
            assertEquals(2, audio.currentIndex);
            assertEquals("2 of 4", text(R.id.track_text));
            assertEquals("Episode Two: Overtones", text(R.id.title_text));
        });
    }

    @Test
    public void goingToThePausedEpisodePutsItsOwnSavedPositionOnTheBar() throws Exception {
        Section.forEach(Section.withEpisodes(), section -> {
            enter(section);
            open(ROW_EP3);
            tap(R.id.play);
            tap(R.id.pause);
            // ep3 has no saved position and ep2 has 2 seconds. ep2's screen first shows 2000;
            // after going to ep3 the bar must read 0, not ep2's value.
            cache.setPosition(ep3, 0);
            cache.setPosition(ep2, 2000);
            open(ROW_EP2);
            assertEquals(2000, seekBarProgress());
            select(R.id.goto_current_track);
            assertEquals("Episode Three: Low End", text(R.id.title_text));
            assertEquals("no position of its own: its start, not the other episode's", 0, seekBarProgress());
            assertEquals("0:00", text(R.id.time_current));

            // Paused past the 0:04 of the episode shown before, within its own 0:05.
            tap(R.id.play);
            seek(4500);
            idleMs(0);
            tap(R.id.pause);
            // The paused position is saved as ep3's. After going to ep3 from ep2's screen, that
            // position must reach the bar unchanged.
            int paused = audio.getPosition();
            cache.setPosition(ep3, paused);
            open(ROW_EP2);
            select(R.id.goto_current_track);
            assertEquals("not cut to the other episode's length", paused, seekBarProgress());
        });
    }

    @Test
    public void cancelStopsTheRunningDownloadAndOffersItAgain() throws Exception {
        Section.forEach(Section.withEpisodes(), section -> {
            enter(section);
            open(ROW_EP3);
            // The download entry only queues a request to FileDownloader. peekNextStartedService
            // shows that request without taking it off the queue.
            assertTrue(screen.onContextItemSelected(contextEntry(DOWNLOAD)));
            Intent request = shadowOf(app).peekNextStartedService();
            assertEquals(FileDownloader.class.getName(), request.getComponent().getClassName());
            // The download's first step is its DOWNLOADING broadcast: holding the broadcaster's lock
            // keeps it there until the cancel has reached FileDownloader (as in AudioCacheTest); the
            // test sends that broadcast for it, so the menu offers cancel as it does once the
            // download runs (some copies offer it only then, not while it is queued).
            synchronized (ServiceHost.receivers()) {
                host.run();
                // The request's extras are copied so that this broadcast names the same episode as
                // the queued download.
                LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent(FileDownloader.BROADCAST_DOWNLOADING)
                        .addCategory(Intent.CATEGORY_DEFAULT).putExtras(request));
                host.run();
                assertTrue(option(R.id.cancel_download).isVisible());
                assertFalse(option(R.id.download).isVisible());
                select(R.id.cancel_download);
            }
            await(() -> received(AudioCacheService.BROADCAST_CANCELLED, ep3));

            // After CANCELLED the status shows the cancelled label and the progress bar is hidden.
            assertEquals(status(CacheItem.CacheStatus.CANCELLED), text(R.id.status_text));
            assertFalse(shown(R.id.download_progress));
            assertFalse(cache.isCached(ep3));
            // No DOWNLOADED broadcast may follow the cancel, and download is offered again.
            assertFalse(received(AudioCacheService.BROADCAST_DOWNLOADED, ep3));
            assertTrue(option(R.id.download).isVisible());
            assertFalse(option(R.id.cancel_download).isVisible());
        });
    }

    @Test
    public void shareSendsTheEpisodeWithItsTitleAndUrl() throws Exception {
        // The first Podcast section must word the text with the author. The other sections may use
        // any of the three wordings.
        Section first = Section.first("Podcast");
        Section.forEach(Section.withEpisodes(), section -> {
            enter(section);
            open(ROW_EP2);
            select(R.id.share);
            Intent sent = shadowOf(screen).getNextStartedActivity();
            assertEquals(Intent.ACTION_SEND, sent.getAction());
            assertEquals("text/plain", sent.getType());
            String text = sent.getStringExtra(Intent.EXTRA_TEXT);
            // The episode's author and its date, once; two copies name its duration or its
            // description where the others name the author.
            String date = DateUtils.formatDateTime(screen, EP2_DATE, DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE);
            List<String> worded = new ArrayList<>();
            for (String by : new String[] {"Guest Host", "0:04", "Four seconds of a 523 Hz tone, with a guest host."}) {
                worded.add(screen.getString(R.string.listening_to, "Episode Two: Overtones (" + by + ", " + date + ") " + ep2));
            }
            assertTrue(text, section.name.equals(first.name) ? worded.get(0).equals(text) : worded.contains(text));
        });
    }

    @Test
    public void notificationControlsPlaybackWithTheScreensClosedAndOpensTheEpisodeScreen() throws Exception {
        Section.forEach(Section.withEpisodes(), section -> {
            enter(section);
            open(ROW_EP2);
            tap(R.id.play);
            NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
            // Notification 1 carries the playing episode's title, and its content intent opens the
            // section's episode screen.
            Notification shown = shadowOf(notifications).getNotification(1);
            assertEquals("Episode Two: Overtones", shown.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
            assertEquals(section.episode().getName(),
                    shadowOf(shown.contentIntent).getSavedIntent().getComponent().getClassName());
            // All screens are destroyed, so only the notification's actions drive the service from
            // here on.
            for (ActivityController<?> controller : controllers) {
                controller.pause().stop().destroy();
            }
            controllers.clear();

            // actions[1] toggles playback. Sent once, it pauses; sent again from the notification
            // as reposted after the pause, it plays. actions[2] moves to the next row, and
            // actions[3] stops playback and removes the notification.
            shown.actions[1].actionIntent.send();
            host.run();
            assertEquals(AudioService.PlaybackState.Paused, audio.getState());
            shadowOf(notifications).getNotification(1).actions[1].actionIntent.send();
            host.run();
            assertEquals(AudioService.PlaybackState.Playing, audio.getState());
            shown.actions[2].actionIntent.send();
            host.run();
            assertEquals(ROW_EP2 + 1, audio.currentIndex);
            shown.actions[3].actionIntent.send();
            host.run();
            assertEquals(AudioService.PlaybackState.Stopped, audio.getState());
            assertEquals(0, shadowOf(notifications).size());
        });
    }

    @Test
    public void downloadAndPlaybackErrorsShowOnTheStatusLineOfTheirEpisodeOnly() throws Exception {
        enter(Section.first("Podcast"));
        open(ROW_EP3);
        LocalBroadcastManager broadcaster = LocalBroadcastManager.getInstance(app);
        // What FileDownloader reports for a failed download of another episode, then of this one.
        broadcaster.sendBroadcast(new Intent(FileDownloader.BROADCAST_ERROR).addCategory(Intent.CATEGORY_DEFAULT)
                .putExtra(AudioCacheService.EXTRA_FROM_URI, ep2).putExtra(AudioCacheService.EXTRA_ERROR_MESSAGE, "HTTP 404"));
        host.run();
        // The error names ep2, so this screen's status line stays empty.
        assertEquals("", text(R.id.status_text));
        broadcaster.sendBroadcast(new Intent(FileDownloader.BROADCAST_ERROR).addCategory(Intent.CATEGORY_DEFAULT)
                .putExtra(AudioCacheService.EXTRA_FROM_URI, ep3).putExtra(AudioCacheService.EXTRA_ERROR_MESSAGE, "HTTP 404"));
        host.run();
        // The error names ep3, so the formatted message shows, the progress bar hides and download
        // is offered again.
        assertEquals(screen.getString(R.string.error_message, "HTTP 404"), text(R.id.status_text));
        assertFalse(shown(R.id.download_progress));
        assertTrue(option(R.id.download).isVisible());

        // The player cannot open the stream: playback stops and the status line says so.
        ShadowMediaPlayer.addException(DataSource.toDataSource(ep3), new IOException("refused"));
        tap(R.id.play);
        // The player's failure leaves the service Stopped, the status at the error label and the
        // play button shown.
        assertEquals(AudioService.PlaybackState.Stopped, audio.getState());
        assertEquals(status(CacheItem.CacheStatus.ERROR), text(R.id.status_text));
        assertTrue(shown(R.id.play));
    }

    @Test
    public void reopenedEpisodeResumesFromItsSavedPosition() throws Exception {
        Section.forEach(Section.withEpisodes(), section -> {
            enter(section);
            Activity first = open(ROW_EP2);
            tap(R.id.play);
            // Within the feed's 0:04: the reopened screen's seek bar spans it until the service plays.
            seek(2000);
            idleMs(1000);
            // Stop saves the position. After the seek to 2000 and a second of play, it lies
            // between 2 and 4 seconds.
            select(R.id.stop);
            assertEquals(AudioService.PlaybackState.Stopped, audio.getState());
            int saved = cache.getPosition(ep2);
            assertTrue(String.valueOf(saved), saved > 2000 && saved < 4000);
            close(first);

            open(ROW_EP2);
            // The reopened screen puts the bar and the time at the saved position before any
            // playback.
            assertEquals(saved, seekBarProgress());
            assertEquals(FormatUtils.formatMilliseconds(saved), text(R.id.time_current));
            tap(R.id.play);
            assertEquals(AudioService.PlaybackState.Playing, audio.getState());
            // Playback then resumes from the saved position rather than from 0.
            assertTrue(String.valueOf(audio.getPosition()), audio.getPosition() >= saved);
        });
    }

    @Test
    public void anotherEpisodesScreenLeavesItsPlaybackAloneGoesToItAndFollowsTheService() throws Exception {
        enter(Section.first("Podcast"));
        open(ROW_EP3);
        tap(R.id.play);
        open(ROW_EP2);
        assertTrue("not this episode's playback", shown(R.id.play));
        assertFalse(shown(R.id.pause));
        assertEquals("", text(R.id.status_text));
        // contextEntry returns null: a screen offers no pause for an episode it is not playing.
        assertNull("no pause of another episode", contextEntry(PAUSE));

        // goto_current_track shows while another episode plays, and hides once the screen is on
        // that episode.
        assertTrue(option(R.id.goto_current_track).isVisible());
        select(R.id.goto_current_track);
        assertEquals("Episode Three: Low End", text(R.id.title_text));
        assertTrue(shown(R.id.pause));
        assertFalse(option(R.id.goto_current_track).isVisible());

        // The episode ends: the service goes on to the next one and the screen follows.
        idleMs(DURATION);
        // After DURATION ms ep3 ends and the service goes on to row 1, ep2. The screen follows
        // with that episode's title, its track text and the pause button.
        assertEquals(ROW_EP2, audio.currentIndex);
        assertEquals("Episode Two: Overtones", text(R.id.title_text));
        assertEquals("2 of 4", text(R.id.track_text));
        assertTrue(shown(R.id.pause));
    }
}
