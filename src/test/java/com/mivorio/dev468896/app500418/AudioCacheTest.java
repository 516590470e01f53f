/*
 * Robolectric tests that use the audio screens the way a user does. open starts a section's screen
 * with new services and records the cache's local broadcasts. action and select build a row's
 * context menu and pick an entry by its title. await keeps running the ServiceHost and main looper
 * until a condition holds. Each test then checks the cache service's status, its files and the
 * broadcasts it sent. Static state is reset around every open: the maps AudioCacheService keeps,
 * stale receivers and the recorder's registration. close destroys the screen and the service, so
 * each section starts from nothing.
 */
package com.mivorio.dev468896.app500418;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;

import com.android.internal.view.menu.ContextMenuBuilder;
import com.mivorio.dev468896.app500418.CacheItem.CacheStatus;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The audio cache of the Audio sections: in every one, download, cancel, delete and play from the
 * cache through the rows' context menu; in the first, the rules they rest on (the saved index, the
 * shared old index, download errors, the sync of the index with the files).
 */
@RunWith(RobolectricTestRunner.class)
public class AudioCacheTest {
    /** Rows of the expanded playlist: two assets, the live stream, then the tracks of tracks.m3u. */
    private static final int ROW_ASSET = 0, ROW_LIVE = 2, ROW_remote1 = 3;
    /** The rows' cache actions, by their titles: the copies number their menu groups their own way. */
    private static final int DOWNLOAD_AND_PLAY = R.string.audio_context_menu_download_and_play,
            DOWNLOAD = R.string.audio_context_menu_download, CANCEL = R.string.audio_context_menu_cancel_download,
            DELETE = R.string.audio_context_menu_delete;
    /**
     * The old shared index file. setUp empties its in-memory map, so no test sees another's.
     */
    private static final String SHARED_FILE = "audio_cache.dat";

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Every broadcast that passes filter is appended in arrival order. received scans this list.
     */
    private final List<Intent> broadcasts = new ArrayList<>();
    private final BroadcastReceiver recorder = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            broadcasts.add(intent);
        }
    };
    /**
     * The fields below are set by open and cleared by close. They are null before the first open.
     */
    private ServiceHost host;
    private ActivityController<? extends Activity> controller;
    private AudioCacheService cache;
    private Section section;
    private String remote1, remote2, cacheFile;
    private IntentFilter filter;

    @Before
    public void setUp() throws Exception {
        // Started before every test; the remote rows download from it.
        ServiceHost.startStubServer();
        // Robolectric's shared storage starts unmounted; a device's is mounted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Every data source given to the player reports a duration of 1000 ms and no preparation
        // delay, so playback can start.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        // Drops any map for the shared file left in memory by an earlier test.
        AudioCacheService.putCacheMap(SHARED_FILE, null);
        // The filter covers the downloader's progress actions and every cache action the tests
        // check.
        filter = new IntentFilter(FileDownloader.BROADCAST_PROGRESS);
        filter.addAction(FileDownloader.BROADCAST_DOWNLOADING);
        for (String action : new String[] {AudioCacheService.BROADCAST_DOWNLOADED, AudioCacheService.BROADCAST_CANCELLED,
                AudioCacheService.BROADCAST_DELETED, AudioCacheService.BROADCAST_ERROR,
                AudioCacheService.BROADCAST_ALREADY_IN_CACHE, AudioCacheService.BROADCAST_SAVED}) {
            filter.addAction(action);
        }
        // Lets broadcasts that carry CATEGORY_DEFAULT match too, since an intent with a category
        // the filter lacks is not delivered.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
    }

    @After
    public void tearDown() {
        // Runs after each test, so no screen, service or receiver outlives it.
        close();
    }

    /** Opens the section's screen with new services; the manager loads and expands the playlist. */
    private void open(Section section) throws Exception {
        // Closing first lets a test open several sections in turn, as Section.forEach does.
        close();
        this.section = section;
        // The stub URLs of the section's two remote tracks and its own index file: a section named
        // "x" gets "x_cache.dat".
        remote1 = section.url("remote1.ogg");
        remote2 = section.url("remote2.ogg");
        cacheFile = section.name + "_cache.dat";
        // The service keeps the maps in a static store: an earlier test's map would stand in for the file.
        AudioCacheService.putCacheMap(cacheFile, null);
        // Broadcasts from an earlier section are dropped, so received only sees this screen's.
        broadcasts.clear();
        // Stale receivers are removed before the recorder is registered again.
        ServiceHost.dropStaleReceivers();
        LocalBroadcastManager.getInstance(app).registerReceiver(recorder, filter);
        host = new ServiceHost();
        // setup runs the screen through resume. The host then runs the services the screen
        // started.
        controller = Robolectric.buildActivity(section.screen()).setup();
        host.run();
        // The cache service the host started for this screen. The assertions read its state
        // directly.
        cache = host.service(AudioCacheService.class);
    }

    private void close() {
        // LocalBroadcastManager ignores a receiver that is not registered, so close also works
        // before the first open.
        LocalBroadcastManager.getInstance(app).unregisterReceiver(recorder);
        if (controller != null) {
            // The lifecycle is run all the way down, so the screen's stop-time work, such as
            // saving the index, takes place.
            controller.pause().stop().destroy();
        }
        controller = null;
        if (cache != null) {
            // Its receivers would otherwise stay on the shared LocalBroadcastManager.
            cache.onDestroy();
        }
        cache = null;
    }

    /** The row's action of that group in its context menu, built as a long press does, or null. */
    private MenuItem action(int row, int title) {
        RecyclerView list = controller.get().findViewById(R.id.recycler);
        // The row is scrolled into view and the looper idled, so its view holder exists when it is
        // looked up.
        list.scrollToPosition(row);
        shadowOf(Looper.getMainLooper()).idle();
        // A fresh menu for each call, filled by the item view just as a long press fills it.
        ContextMenuBuilder menu = new ContextMenuBuilder(app);
        list.findViewHolderForAdapterPosition(row).itemView.createContextMenu(menu);
        for (int i = 0; i < menu.size(); i++) {
            // Compared by title string, so null is returned when the row offers no such action.
            if (app.getString(title).equals(menu.getItem(i).getTitle().toString())) {
                return menu.getItem(i);
            }
        }
        return null;
    }

    private void select(int row, int group) {
        MenuItem item = action(row, group);
        assertNotNull("no action " + app.getString(group) + " on row " + row, item);
        // A true result means the screen handled the item.
        assertTrue(controller.get().onContextItemSelected(item));
    }

    /** The last recorded broadcast of that action for the uri, or null. */
    private Intent received(String action, String uri) {
        Intent found = null;
        // found is overwritten on every match, so the last broadcast wins.
        for (Intent intent : broadcasts) {
            // equals is called on the argument, so a broadcast without the uri extra simply does
            // not match.
            if (action.equals(intent.getAction()) && uri.equals(intent.getStringExtra(AudioCacheService.EXTRA_FROM_URI))) {
                found = intent;
            }
        }
        return found;
    }

    /** Runs the started services and the main looper until the condition holds: downloads run on their own threads. */
    private void await(Callable<Boolean> condition) throws Exception {
        // A 15-second limit. Each round runs the host once and sleeps 10 ms, so the condition is
        // checked about every 10 ms plus the host's work.
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            host.run();
            if (condition.call()) {
                return;
            }
            // Fails the test instead of looping forever when the condition never holds.
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(10);
        }
    }

    private void awaitBroadcast(String action, String uri) throws Exception {
        await(() -> received(action, uri) != null);
    }

    private File cachedFile(AudioCacheService service, String uri) {
        // The path comes from the file name in the service's entry for the uri.
        return new File(service.getFilePath(service.getCacheItem(uri).fileName));
    }

    @Test
    public void downloadFromTheRowMenuCachesTheTrack() throws Exception {
        // The same steps run in every Audio section.
        Section.forEach("Audio", section -> {
            open(section);
            // The asset and live rows offer no download, and a track that is not cached offers no
            // delete.
            assertNull(action(ROW_ASSET, DOWNLOAD));
            assertNull(action(ROW_LIVE, DOWNLOAD));
            assertNull(action(ROW_remote1, DELETE));

            select(ROW_remote1, DOWNLOAD);
            // Right after the selection, the track is queued and the service is in the foreground
            // with a notification.
            assertEquals(CacheStatus.QUEUED, cache.getStatus(remote1));
            assertNotNull(shadowOf(cache).getLastForegroundNotification());
            awaitBroadcast(AudioCacheService.BROADCAST_DOWNLOADED, remote1);
            // The foreground state ends once the download has finished.
            assertTrue(shadowOf(cache).isForegroundStopped());

            // The stub file's length is the expected total. The last progress broadcast must
            // report it along with a positive count of bytes received.
            long size = section.stubFile("remote1.ogg").length();
            Intent progress = received(FileDownloader.BROADCAST_PROGRESS, remote1);
            assertEquals(size, progress.getLongExtra(AudioCacheService.EXTRA_TOTAL_BYTES, 0));
            assertTrue(progress.getLongExtra(AudioCacheService.EXTRA_PROGRESS_BYTES, 0) > 0);
            CacheItem item = cache.getCacheItem(remote1);
            assertTrue(item.downloaded);
            assertEquals(CacheStatus.DOWNLOADED, item.status);
            assertEquals(size, cachedFile(cache, remote1).length());
            // Once the track is cached, the row offers delete instead of download.
            assertNull(action(ROW_remote1, DOWNLOAD));
            assertNotNull(action(ROW_remote1, DELETE));
        });
    }

    @Test
    public void cancelFromTheRowMenuStopsTheRunningDownload() throws Exception {
        Section.forEach("Audio", section -> {
            open(section);
            select(ROW_remote1, DOWNLOAD);
            // Download leaves the menu as soon as the track is queued.
            assertNull(action(ROW_remote1, DOWNLOAD));
            select(ROW_remote1, CANCEL);
            // The download's first step is its DOWNLOADING broadcast: holding the broadcaster's lock
            // keeps it there until the cancel has reached FileDownloader, so the cancel always meets a
            // running download, whatever the machine's speed.
            synchronized (ServiceHost.receivers()) {
                host.run();
            }
            // Once the lock is released, the download goes on, meets the cancel and reports
            // CANCELLED.
            awaitBroadcast(AudioCacheService.BROADCAST_CANCELLED, remote1);

            // The DOWNLOADING broadcast shows the cancel reached a running download, not just a
            // queued one.
            assertNotNull(received(FileDownloader.BROADCAST_DOWNLOADING, remote1));
            assertEquals(CacheStatus.CANCELLED, cache.getStatus(remote1));
            assertFalse(cache.isCached(remote1));
            // Neither the final file nor the temporary file may remain after a cancel.
            assertFalse(cachedFile(cache, remote1).exists());
            assertFalse(new File(cache.getTempPath(remote1)).exists());
            assertNull(received(AudioCacheService.BROADCAST_DOWNLOADED, remote1));
            // A cancelled track can be downloaded again from the same menu.
            assertNotNull(action(ROW_remote1, DOWNLOAD));
        });
    }

    @Test
    public void deleteFromTheRowMenuRemovesTheFile() throws Exception {
        Section.forEach("Audio", section -> {
            open(section);
            select(ROW_remote1, DOWNLOAD);
            awaitBroadcast(AudioCacheService.BROADCAST_DOWNLOADED, remote1);
            // Taken while the entry still names the file, so the file can be checked after the
            // delete.
            File file = cachedFile(cache, remote1);

            select(ROW_remote1, DELETE);
            awaitBroadcast(AudioCacheService.BROADCAST_DELETED, remote1);

            assertFalse(file.exists());
            assertFalse(cache.isCached(remote1));
            // The status goes back to READY, and the row offers download again.
            assertEquals(CacheStatus.READY, cache.getStatus(remote1));
            assertNotNull(action(ROW_remote1, DOWNLOAD));
        });

        // The screen and the service may be gone before the file is: the entry is reset all the same.
        open(Section.first("Audio"));
        select(ROW_remote1, DOWNLOAD);
        awaitBroadcast(AudioCacheService.BROADCAST_DOWNLOADED, remote1);
        File file = cachedFile(cache, remote1);
        select(ROW_remote1, DELETE);
        // The map is taken from the static store before close, so it can still be checked after
        // the service is destroyed.
        AudioCacheMap map = AudioCacheService.getCacheMap(cacheFile);
        close();
        // The delete must still complete after close: the file goes and the map no longer stores
        // the uri.
        await(() -> !file.exists() && !map.isStored(remote1));
    }

    @Test
    public void downloadAndPlayPlaysTheCachedFile() throws Exception {
        Section.forEach("Audio", section -> {
            open(section);
            // The audio service the host started along with the screen.
            AudioService audio = host.service(AudioService.class);
            select(ROW_remote1, DOWNLOAD_AND_PLAY);
            // Playback starts only after the download, and it plays the local file.
            await(audio::isPlaying);
            assertNotNull(received(AudioCacheService.BROADCAST_DOWNLOADED, remote1));
            assertEquals(remote1, audio.getCurrentItem().uri);
            assertTrue(audio.isPlayingLocalFile());

            // Once cached, the track plays at once, from the file, with no new download.
            app.startService(new Intent(AudioService.ACTION_STOP, null, app, AudioService.class));
            host.run();
            // Cleared so that the ALREADY_IN_CACHE broadcast below can only come from the second
            // selection.
            broadcasts.clear();
            select(ROW_remote1, DOWNLOAD_AND_PLAY);
            host.run();
            assertTrue(audio.isPlaying());
            assertTrue(audio.isPlayingLocalFile());
            assertNotNull(received(AudioCacheService.BROADCAST_ALREADY_IN_CACHE, remote1));
            // A track played from the cache leaves the status at READY.
            assertEquals(CacheStatus.READY, cache.getStatus(remote1));
            app.startService(new Intent(AudioService.ACTION_STOP, null, app, AudioService.class));
            host.run();
        });
    }

    @Test
    public void theIndexIsSavedWhenTheScreenStopsAndLoadedByANewService() throws Exception {
        open(Section.first("Audio"));
        select(ROW_remote1, DOWNLOAD);
        awaitBroadcast(AudioCacheService.BROADCAST_DOWNLOADED, remote1);
        // The cached file name must come through the reload unchanged.
        String fileName = cache.getCacheItem(remote1).fileName;
        // A change in the same millisecond as the last completed save counts as saved (isChanged).
        Thread.sleep(5);
        // A second entry with only a position and a status, and no file.
        cache.setPositionAndStatus(remote2, 1234, CacheStatus.STOPPED);

        broadcasts.clear();
        // Destroying the screen runs its stop, which asks for a save. host.run then carries out
        // that request.
        controller.pause().stop().destroy();
        controller = null;
        host.run();
        // The SAVED broadcast must name this section's index file.
        assertTrue("the screen's stop saves the index", broadcasts.stream().anyMatch(intent ->
                cacheFile.equals(intent.getStringExtra(AudioCacheService.EXTRA_FILENAME))
                        && AudioCacheService.BROADCAST_SAVED.equals(intent.getAction())));
        cache.onDestroy();
        cache = null;
        host.run();
        // A new process: nothing in memory, the index comes from its file.
        AudioCacheService.putCacheMap(cacheFile, null);
        // Built directly rather than through the host, so the test decides when the service gets
        // its file.
        AudioCacheService fresh = Robolectric.buildService(AudioCacheService.class).create().get();
        try {
            // A position set before the service has its file is kept once the file is read.
            String early = section.url("early.ogg");
            fresh.setPosition(early, 4321);
            // The host's next run handles what setCurrentFile started, before the checks below.
            fresh.setCurrentFile(cacheFile);
            host.run();
            assertEquals(4321, fresh.getPosition(early));
            assertTrue(fresh.isCached(remote1));
            assertEquals(fileName, fresh.getCacheItem(remote1).fileName);
            assertTrue(cachedFile(fresh, remote1).exists());
            assertEquals(1234, fresh.getPosition(remote2));
            assertEquals(CacheStatus.STOPPED, fresh.getStatus(remote2));
        } finally {
            // Destroyed in finally, so its receivers go even when an assertion fails.
            fresh.onDestroy();
        }
    }

    @Test
    public void theOldSharedIndexIsMergedOnceAndDeleted() throws Exception {
        String remote2 = Section.first("Audio").url("remote2.ogg");
        // An old-style shared index holding one stopped position, written to the shared file
        // before any screen opens.
        AudioCacheMap shared = new AudioCacheMap(AudioCacheService.cacheSize(), null);
        shared.setProgress(remote2, 777, CacheStatus.STOPPED);
        AudioCacheSaver.writeMap(app, SHARED_FILE, shared);

        open(Section.first("Audio"));
        // The section's service takes over that position and status.
        assertEquals(777, cache.getPosition(remote2));
        assertEquals(CacheStatus.STOPPED, cache.getStatus(remote2));
        // The shared file may be deleted after open returns, hence the await.
        await(() -> !app.getFileStreamPath(SHARED_FILE).exists());
        // Its map is gone from the static store as well.
        assertNull(AudioCacheService.getCacheMap(SHARED_FILE));
        // Marked as gone: later starts do not look for it again.
        cache.mergeAndDelete(SHARED_FILE);
        // No service was started, so the repeated merge queued no work.
        assertNull(shadowOf(app).peekNextStartedService());
    }

    @Test
    public void aMissingFileOrAPageIsADownloadErrorNamingTheUri() throws Exception {
        open(Section.first("Audio"));
        String missing = section.url("missing.ogg");
        // An HTML page on the stub server, not an audio file.
        String page = "http://127.0.0.1:18468/website.html";
        // download is called on the service directly and accepts both uris. The errors come later,
        // from the download itself.
        assertTrue(cache.download(missing, false));
        assertTrue(cache.download(page, false));
        await(() -> received(AudioCacheService.BROADCAST_ERROR, missing) != null
                && received(AudioCacheService.BROADCAST_ERROR, page) != null);

        // The message carries the HTTP status for the missing file and the content type for the
        // page.
        assertTrue(received(AudioCacheService.BROADCAST_ERROR, missing)
                .getStringExtra(AudioCacheService.EXTRA_ERROR_MESSAGE).contains("404"));
        assertTrue(received(AudioCacheService.BROADCAST_ERROR, page)
                .getStringExtra(AudioCacheService.EXTRA_ERROR_MESSAGE).contains("text/html"));
        // Either failure leaves the ERROR status and no final or temporary file.
        for (String uri : new String[] {missing, page}) {
            assertEquals(CacheStatus.ERROR, cache.getStatus(uri));
            assertFalse(cache.isCached(uri));
            assertFalse(cachedFile(cache, uri).exists());
            assertFalse(new File(cache.getTempPath(uri)).exists());
        }
    }

    @Test
    public void theSyncOnStartDropsADownloadWhoseFileIsGone() throws Exception {
        open(Section.first("Audio"));
        select(ROW_remote1, DOWNLOAD);
        awaitBroadcast(AudioCacheService.BROADCAST_DOWNLOADED, remote1);
        // The cached file is removed without the service being told.
        assertTrue(cachedFile(cache, remote1).delete());

        // Stopping and restarting the screen triggers the sync of the index with the files.
        controller.pause().stop().start().resume();
        // Once the sync sees the file is gone, the entry is no longer cached, and the row offers
        // download and no delete.
        await(() -> !cache.isCached(remote1));
        assertNotNull(action(ROW_remote1, DOWNLOAD));
        assertNull(action(ROW_remote1, DELETE));
    }
}
