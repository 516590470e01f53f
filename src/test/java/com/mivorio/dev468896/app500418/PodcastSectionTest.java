/*
 * Tests each podcast section's list screen against a local stub feed server, with Robolectric and
 * the app's own services. A recorder keeps every local broadcast from the manager and the cache in
 * arrival order, and the tests read that list back to check what happened and in what order.
 * open() resets the saved playlist and cache state, builds the activity and runs the services it
 * started through ServiceHost. row(), action() and select() then reach rows and context-menu
 * entries as a user would, and await() polls while downloads run on their own threads. The last
 * two tests call DateParser and the playlist expander directly, the second against an in-process
 * HttpServer.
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
import android.text.format.DateUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.mivorio.dev468896.app500418.CacheItem.CacheStatus;
import com.sun.net.httpserver.HttpServer;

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
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The Podcast list screens, in every section: its two feeds fetched, expanded and saved through
 * its manager and listed with their dates, refreshed, and the message when a feed can't be had;
 * download, cancel, delete and play from the cache through the rows' context menu; a tap opening
 * the episode screen. Then the rules these rest on: DateParser and the feed expansion.
 */
@RunWith(RobolectricTestRunner.class)
public class PodcastSectionTest {
    /**
     * Base URL of the stub server started in setUp; the expansion test mixes it with URLs on its
     * own server.
     */
    private static final String SERVER = "http://127.0.0.1:18468/podcast1604902507/";
    private static final String FEED = SERVER + "feed.xml";
    /**
     * Key of the status string that the manager's broadcasts may carry; managerBroadcasts appends
     * it after the action.
     */
    private static final String EXTRA_STATUS = "com.mivorio.dev468896.app500418.PlaylistManager.extra.STATUS";
    /** The screen's context menu groups. */
    private static final int DOWNLOAD_AND_PLAY = 11, DOWNLOAD = 12, CANCEL = 13, PLAY = 15, PAUSE = 16, DELETE = 19;
    /** Rows: the three episodes of feed.xml, newest first, then the one of bonus.xml. */
    private static final List<String> TITLES = Arrays.asList("Episode Three: Low End", "Episode Two: Overtones",
            "Episode One: Tuning In", "Bonus: High Note");

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Every recorded intent, oldest first. It is cleared in open and before any step whose
     * broadcasts a test checks on their own, so assertions see only what followed.
     */
    private final List<Intent> broadcasts = new ArrayList<>();
    /**
     * Registered in open with the filter built there, and unregistered in tearDown.
     */
    private final BroadcastReceiver recorder = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Appending keeps arrival order, which received() relies on to return the latest
            // match.
            broadcasts.add(intent);
        }
    };
    private ServiceHost host;
    private ActivityController<? extends Activity> controller;
    private AudioCacheService cache;
    private Section section;
    /**
     * Set per section by open: prefix is the section's action prefix plus "broadcast.", and
     * episode2 is the section's URL for episode2.ogg, the row at position 1.
     */
    private String prefix, episode2;

    @Before
    public void setUp() throws Exception {
        // The media player shadow reports every source with a 1000 ms duration and no preparation
        // delay, so playback started from a row reaches isPlaying as soon as the services run.
        ServiceHost.startStubServer();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(1000, 0));
    }

    /**
     * Also called by open before each section, so every section starts with no activity, cache
     * service or recorder; nulling the fields makes a second call harmless. Unregistering first
     * keeps anything broadcast during teardown out of the list.
     */
    @After
    public void tearDown() {
        LocalBroadcastManager.getInstance(app).unregisterReceiver(recorder);
        if (controller != null) {
            // Moves through pause, stop and destroy in lifecycle order.
            controller.pause().stop().destroy();
        }
        controller = null;
        if (cache != null) {
            // The cache service obtained from the host is destroyed by hand here.
            cache.onDestroy();
        }
        cache = null;
    }

    /** Opens the section as the app does, with its services; the manager expands the feeds. */
    private Activity open(Section section) throws Exception {
        // Section.forEach runs several sections in one test, so the previous section's screen and
        // services are torn down first.
        tearDown();
        this.section = section;
        prefix = section.actionPrefix() + "broadcast.";
        episode2 = section.url("episode2.ogg");
        // With no saved playlist the manager's first broadcast is PLAYLIST_NOT_LOADED NOT_FOUND;
        // both cache maps, the section's own and audio_cache.dat, are set to null so that no
        // episode starts out cached.
        section.forgetPlaylist();
        AudioCacheService.putCacheMap(section.name + "_cache.dat", null);
        AudioCacheService.putCacheMap("audio_cache.dat", null);
        // Listens for download progress, the manager's five prefixed actions and the cache's three
        // results.
        IntentFilter filter = new IntentFilter(FileDownloader.BROADCAST_PROGRESS);
        for (String action : new String[] {"PLAYLIST_LOADED", "PLAYLIST_NOT_LOADED", "PLAYLIST_EXPANDED", "PLAYLIST_SAVED", "ERROR"}) {
            filter.addAction(prefix + action);
        }
        for (String action : new String[] {AudioCacheService.BROADCAST_DOWNLOADED, AudioCacheService.BROADCAST_CANCELLED,
                AudioCacheService.BROADCAST_DELETED}) {
            filter.addAction(action);
        }
        // Every category an intent carries must be listed in the filter, so without this the
        // CATEGORY_DEFAULT broadcast that the cancel test sends would not be recorded.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        // Cleared before registering, so the list holds only this section's broadcasts.
        broadcasts.clear();
        ServiceHost.dropStaleReceivers();
        LocalBroadcastManager.getInstance(app).registerReceiver(recorder, filter);
        host = new ServiceHost();
        // setup() takes the activity through create, start and resume. host.run() then runs the
        // services the screen started, and that is when the feeds are fetched, expanded and saved.
        controller = Robolectric.buildActivity(section.screen()).setup();
        host.run();
        // Looked up only after the host has run, once the service exists.
        cache = host.service(AudioCacheService.class);
        return controller.get();
    }

    /** The manager's broadcasts so far, as "ACTION STATUS". */
    private List<String> managerBroadcasts() {
        List<String> seen = new ArrayList<>();
        for (Intent intent : broadcasts) {
            // Only the manager's actions carry the prefix. For example, prefix + "ERROR" with
            // status ERROR_EXPANDING becomes "ERROR ERROR_EXPANDING", and PLAYLIST_EXPANDED with
            // no status stays "PLAYLIST_EXPANDED".
            if (intent.getAction().startsWith(prefix)) {
                String status = intent.getStringExtra(EXTRA_STATUS);
                seen.add(intent.getAction().substring(prefix.length()) + (status == null ? "" : " " + status));
            }
        }
        return seen;
    }

    private PlaylistAdapter2 adapter() {
        return (PlaylistAdapter2) list().getAdapter();
    }

    private RecyclerView list() {
        return controller.get().findViewById(R.id.recycler);
    }

    /** The row's view as laid out now. */
    private View row(int position) {
        RecyclerView list = list();
        // Scrolling and then idling the main looper makes the RecyclerView lay out the row; a row
        // left off screen would have no view holder, and itemView would then throw.
        list.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * Formats an instant as the rows show dates: day and year, abbreviated, in the default time
     * zone.
     */
    private String day(long millis) {
        return DateUtils.formatDateTime(app, millis,
                DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_ABBREV_ALL);
    }

    /**
     * Takes a 1-based month; clear() zeroes the seconds and milliseconds. utc(2024, 2, 28, 17, 0)
     * is the same instant as "Wed, 28 Feb 2024 18:00:00 +0100".
     */
    private static long utc(int year, int month, int day, int hour, int minute) {
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        calendar.clear();
        calendar.set(year, month - 1, day, hour, minute);
        return calendar.getTimeInMillis();
    }

    @Test
    public void openingTheSectionExpandsBothFeedsSavesThemAndListsTheEpisodesWithTheirDates() throws Exception {
        Section.forEach("Podcast", section -> {
            Activity screen = open(section);

            // Nothing was saved, the feeds are expanded, and the result is saved, in that order.
            assertEquals(Arrays.asList("PLAYLIST_NOT_LOADED NOT_FOUND", "PLAYLIST_EXPANDED", "PLAYLIST_SAVED"), managerBroadcasts());
            assertEquals(PlaylistStatus.SAVED, section.readStatus(screen));
            assertTrue(new File(app.getFilesDir(), section.name + "_playlist.json").exists());
            assertEquals(TITLES.size(), adapter().getItemCount());
            for (int i = 0; i < TITLES.size(); i++) {
                // Four rows: feed.xml's three episodes newest first, then bonus.xml's one.
                assertEquals(TITLES.get(i), text(row(i), R.id.row_title));
            }
            AudioItem second = adapter().getItem(1);
            assertEquals(episode2, second.uri);
            assertSame(AudioItem.Type.REMOTE_FILE, second.type);
            assertEquals("Four seconds of a 523 Hz tone, with a guest host.", text(row(1), R.id.row_description));
            // The item keeps the feed's date text as written, while the row shows the parsed
            // instant: 18:00 at +0100 is 17:00 UTC, formatted in the default zone.
            assertEquals("Wed, 28 Feb 2024 18:00:00 +0100", second.date);
            assertEquals(day(utc(2024, 2, 28, 17, 0)), text(row(1), R.id.row_date));
            assertEquals(day(utc(2024, 3, 1, 12, 0)), text(row(3), R.id.row_date));
            // The adapter and the AudioService playlist hold the same item object, not equal
            // copies.
            assertSame(adapter().getItem(0), host.service(AudioService.class).getPlaylist().getItem(0));

            // Refresh fetches the feeds again, with the spinner shown until the list is back.
            MenuItem refresh = shadowOf(screen).getOptionsMenu().findItem(R.id.refresh);
            // Only broadcasts that follow the refresh are compared; no NOT_LOADED comes this time,
            // only the expansion and the save.
            broadcasts.clear();
            assertTrue(screen.onOptionsItemSelected(refresh));
            // The spinner is the refresh item's expanded action view. It stays up until host.run()
            // has let the manager finish.
            assertTrue(refresh.isActionViewExpanded());
            host.run();
            assertEquals(Arrays.asList("PLAYLIST_EXPANDED", "PLAYLIST_SAVED"), managerBroadcasts());
            assertFalse(refresh.isActionViewExpanded());
            assertEquals(TITLES.size(), adapter().getItemCount());
            assertEquals(TITLES.get(3), text(row(3), R.id.row_title));
        });
    }

    @Test
    public void aFeedThatCannotBeHadFailsTheExpansionAndTheScreenSaysSo() throws Exception {
        Section.forEach("Podcast", section -> {
            Activity screen = open(section);
            MenuItem refresh = shadowOf(screen).getOptionsMenu().findItem(R.id.refresh);
            broadcasts.clear();
            // The server no longer has the second feed.
            File feed = section.stubFile("bonus.xml"), gone = section.stubFile("bonus.xml.gone");
            // stubFile is the file the stub server serves, so renaming it makes that feed
            // unavailable. It is renamed back in finally so that later sections and tests still
            // find it, even when an assertion fails.
            assertTrue(feed.renameTo(gone));
            try {
                assertTrue(screen.onOptionsItemSelected(refresh));
                host.run();
            } finally {
                assertTrue(gone.renameTo(feed));
            }

            // One failing feed fails the whole expansion: ERROR with status ERROR_EXPANDING is the
            // only broadcast, and nothing is saved.
            assertEquals(Arrays.asList("ERROR ERROR_EXPANDING"), managerBroadcasts());
            assertEquals(PlaylistStatus.ERROR_EXPANDING, section.readStatus(screen));
            assertEquals(app.getString(R.string.playback_error_no_playlist), ShadowToast.getTextOfLatestToast());
            assertFalse(refresh.isActionViewExpanded());
            // The list shown before stays.
            assertEquals(TITLES.size(), adapter().getItemCount());
        });
    }

    /** The row's action of that group in its context menu, built as a long press does, or null. */
    private MenuItem action(int position, int group) {
        // Null when the row's menu has no item in that group; tests use that to check that an
        // action is not offered.
        return ServiceHost.contextAction(row(position), group);
    }

    private void select(int position, int group) {
        MenuItem item = action(position, group);
        assertNotNull("no action " + group + " on row " + position, item);
        // True means the screen handled the selection.
        assertTrue(controller.get().onContextItemSelected(item));
    }

    private Intent received(String action, String uri) {
        Intent found = null;
        // Matches on both the action and EXTRA_FROM_URI, and goes through the whole list so the
        // latest match wins; returns null when nothing matches.
        for (Intent intent : broadcasts) {
            if (action.equals(intent.getAction()) && uri.equals(intent.getStringExtra(AudioCacheService.EXTRA_FROM_URI))) {
                found = intent;
            }
        }
        return found;
    }

    /** Runs the started services and the main looper until the condition holds: downloads run on their own threads. */
    private void await(Callable<Boolean> condition) throws Exception {
        // Fails after 15 seconds. The condition is checked before any wait, and between checks the
        // host runs the started services and the main looper.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(10);
            host.run();
        }
    }

    private String label(CacheStatus status) {
        return status.getLabel(app);
    }

    @Test
    public void anEpisodeIsDownloadedWithProgressShownInItsRowPlayedFromTheCacheThenDeleted() throws Exception {
        Section.forEach("Podcast", section -> {
            open(section);
            assertNull(action(1, DELETE));
            select(1, DOWNLOAD);
            // The row reads QUEUED straight after the selection, before any service has run.
            assertEquals(label(CacheStatus.QUEUED), text(row(1), R.id.row_status));
            await(() -> received(AudioCacheService.BROADCAST_DOWNLOADED, episode2) != null);

            long size = section.stubFile("episode2.ogg").length();
            Intent progress = received(FileDownloader.BROADCAST_PROGRESS, episode2);
            // The progress broadcast's total, the stub file's size and the cached file's length
            // must all agree.
            assertEquals(size, progress.getLongExtra(AudioCacheService.EXTRA_TOTAL_BYTES, 0));
            File file = new File(cache.getFilePath(cache.getCacheItem(episode2).fileName));
            assertEquals(size, file.length());
            assertEquals(label(CacheStatus.DOWNLOADED), text(row(1), R.id.row_status));
            // Once downloaded, the row offers no DOWNLOAD; before that it offered no DELETE.
            assertNull(action(1, DOWNLOAD));

            // Play from the row now plays the cached file.
            AudioService audio = host.service(AudioService.class);
            select(1, PLAY);
            await(audio::isPlaying);
            assertEquals(episode2, audio.getCurrentItem().uri);
            assertTrue(audio.isPlayingLocalFile());
            // The stop request goes to AudioService as a started intent, and the host runs it
            // before the delete.
            app.startService(new Intent(AudioService.ACTION_STOP, null, app, AudioService.class));
            host.run();

            select(1, DELETE);
            await(() -> received(AudioCacheService.BROADCAST_DELETED, episode2) != null);
            assertFalse(file.exists());
            assertFalse(cache.isCached(episode2));
            assertEquals(app.getString(R.string.downloaded_file_deleted), ShadowToast.getTextOfLatestToast());
            // After deletion the row offers DOWNLOAD again.
            assertNotNull(action(1, DOWNLOAD));
        });
    }

    @Test
    public void cancelStopsTheRunningDownload() throws Exception {
        Section.forEach("Podcast", section -> {
            open(section);
            select(1, DOWNLOAD);
            // The row offers cancel once the download runs (DOWNLOADING), not while it is queued.
            Intent request = shadowOf(app).peekNextStartedService();
            assertEquals(FileDownloader.class.getName(), request.getComponent().getClassName());
            LocalBroadcastManager broadcaster = LocalBroadcastManager.getInstance(app);
            // Holding the broadcaster's lock keeps the download's thread at its first broadcast; the
            // test sends that broadcast for it, so the cancel meets a running download whatever the
            // machine's speed.
            synchronized (ServiceHost.receivers()) {
                host.run();
                broadcaster.sendBroadcast(new Intent(FileDownloader.BROADCAST_DOWNLOADING)
                        .addCategory(Intent.CATEGORY_DEFAULT).putExtras(request));
                host.run();
                assertEquals(label(CacheStatus.DOWNLOADING), text(row(1), R.id.row_status));
                // Cancel is chosen while the lock is still held, so the download cannot finish
                // before the cancel arrives.
                select(1, CANCEL);
                host.run();
            }
            await(() -> received(AudioCacheService.BROADCAST_CANCELLED, episode2) != null);
            assertEquals(CacheStatus.CANCELLED, cache.getStatus(episode2));
            assertFalse(cache.isCached(episode2));
            // A cancelled download sends no DOWNLOADED for that URI and leaves nothing cached.
            assertNull(received(AudioCacheService.BROADCAST_DOWNLOADED, episode2));
            assertEquals(label(CacheStatus.CANCELLED), text(row(1), R.id.row_status));
            assertNotNull(action(1, DOWNLOAD));
        });
    }

    @Test
    public void downloadAndPlayPlaysTheEpisodeFromTheCache() throws Exception {
        Section.forEach("Podcast", section -> {
            open(section);
            AudioService audio = host.service(AudioService.class);
            // Row 2 is episode1.ogg, the oldest episode of feed.xml.
            select(2, DOWNLOAD_AND_PLAY);
            await(audio::isPlaying);
            assertNotNull(received(AudioCacheService.BROADCAST_DOWNLOADED, section.url("episode1.ogg")));
            assertEquals(section.url("episode1.ogg"), audio.getCurrentItem().uri);
            assertTrue(audio.isPlayingLocalFile());
            // The playlist's current index follows the chosen row.
            assertEquals(2, audio.getPlaylist().getCurrentIndex());

            // The row's menu follows playback: paused, it offers Play again and no Pause.
            assertNull(action(2, PLAY));
            select(2, PAUSE);
            // Running the host lets AudioService handle the pause before the menu is checked
            // again.
            host.run();
            assertTrue(audio.isPaused());
            assertNotNull(action(2, PLAY));
            assertNull(action(2, PAUSE));
        });
    }

    @Test
    public void tappingARowOpensTheEpisodeScreenOnThatEpisode() throws Exception {
        Section.forEach("Podcast", section -> {
            Activity screen = open(section);
            row(2).performClick();
            Intent started = shadowOf(screen).getNextStartedActivity();
            // The episode screen is told which row was tapped through TRACK_INDEX.
            assertEquals(section.episode().getName(), started.getComponent().getClassName());
            assertEquals(2, started.getIntExtra("TRACK_INDEX", -1));
            // The section's current playlist holds the very items the adapter shows.
            assertSame(adapter().getItem(2), section.currentPlaylist().getItem(2));
        });
    }

    @Test
    public void theDateParserReadsFeedDatesAndRefusesWhatItCannotRead() {
        // Every string is 09:30 UTC on 6 March 2024: with and without a weekday, a one-digit day,
        // no seconds, a two-digit year with UT, 10:30 at +0100, 04:30 EST (UTC minus 5 hours), Z,
        // ISO 8601 with Z, +01:00 and +0000 with fractions, and padded with spaces.
        long march6 = utc(2024, 3, 6, 9, 30);
        for (String text : new String[] {"Wed, 06 Mar 2024 09:30:00 GMT", "06 Mar 2024 09:30:00 GMT",
                "Wed, 6 Mar 2024 09:30 GMT", "Wed,  06 Mar 24 09:30:00 UT", "Wed, 06 Mar 2024 10:30:00 +0100",
                "Wed, 06 Mar 2024 04:30:00 EST", "Wed, 06 Mar 2024 09:30:00 Z", "2024-03-06T09:30:00Z",
                "2024-03-06T10:30:00+01:00", "2024-03-06T09:30:00.000+0000", " 2024-03-06T09:30Z "}) {
            Date date = DateParser.parse(text);
            assertNotNull(text, date);
            assertEquals(text, march6, date.getTime());
        }
        // A bare year or a bare date is read as local midnight in the default zone, not as UTC, so
        // it is compared against a default-zone Calendar.
        Calendar local = Calendar.getInstance();
        local.clear();
        local.set(2024, Calendar.JANUARY, 1);
        assertEquals(local.getTimeInMillis(), DateParser.parse("2024").getTime());
        local.set(2024, Calendar.MARCH, 6);
        assertEquals(local.getTimeInMillis(), DateParser.parse("2024-03-06").getTime());
        // An impossible day (31 February) and trailing text make parse return null, as null, empty
        // and plain words do.
        for (String text : new String[] {null, "", "yesterday", "Wed, 31 Feb 2024 09:30:00 GMT",
                "06 Mar 2024 09:30:00 GMT trailing"}) {
            assertNull(text, DateParser.parse(text));
        }
    }

    private static Playlist expand(String... urls) {
        // Every URL is typed "feed", and the same array is passed for all three arrays that
        // addTracks takes after the URLs. build() returns null when any feed fails.
        String[] types = new String[urls.length];
        Arrays.fill(types, "feed");
        return new Playlist.PlaylistExpander("Podcast_1604902507_2ac0dbccb6/podcast_playlist_92", "Feeds")
                .addTracks(urls, types, types, types).build();
    }

    /**
     * Covers what the stub feeds lack: a channel author and image, an item author that overrides
     * the channel's, the three duration forms, and an item with no enclosure.
     */
    private static final String INLINE_FEED = "<?xml version=\"1.0\"?>\n"
            + "<rss version=\"2.0\" xmlns:itunes=\"http://www.itunes.com/dtds/podcast-1.0.dtd\"><channel>"
            + "<title>Inline</title><link>http://example.invalid/show</link><description>Inline show</description>"
            + "<itunes:author>Channel Author</itunes:author><itunes:image href=\"http://example.invalid/art.png\"/>"
            + "<item><title>Long</title><itunes:duration>1:02:03</itunes:duration><itunes:author>Item Author</itunes:author>"
            + "<enclosure url=\"http://example.invalid/long.ogg\" type=\"audio/ogg\"/></item>"
            + "<item><title>Middle</title><itunes:duration>12:34</itunes:duration>"
            + "<enclosure url=\"http://example.invalid/middle.ogg\" type=\"audio/ogg\"/></item>"
            + "<item><title>Short</title><itunes:duration>75</itunes:duration>"
            + "<enclosure url=\"http://example.invalid/short.ogg\" type=\"audio/ogg\"/></item>"
            + "<item><title>No audio</title><description>An item without an enclosure.</description></item>"
            + "</channel></rss>";

    @Test
    public void aFeedFillsThePlaylistFromItsChannelAndItemsAndAPageThatIsNotAFeedFails() throws Exception {
        // A feed with the cases the stub feeds lack, and a well-formed page that is not a feed.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Port 0 takes any free port, which is read back when base is built. Only the path /feed
        // gets the feed; every other path gets well-formed HTML with status 200 and its exact
        // length.
        server.createContext("/", exchange -> {
            byte[] body = (exchange.getRequestURI().getPath().equals("/feed") ? INLINE_FEED
                    : "<html><body><p>Not a feed</p></body></html>").getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        try {
            String base = "http://127.0.0.1:" + server.getAddress().getPort();
            Playlist playlist = expand(base + "/feed", SERVER + "bonus.xml");
            // The first channel fills the playlist; the second one's does not replace it.
            assertEquals("Channel Author", playlist.author);
            assertEquals("Inline show", playlist.description);
            assertEquals("http://example.invalid/show", playlist.link);
            assertEquals("http://example.invalid/art.png", playlist.imageUrl);
            // The item without an enclosure is left out.
            assertEquals(Arrays.asList("Long", "Middle", "Short", "Bonus: High Note"), Arrays.asList(playlist.getItem(0).title,
                    playlist.getItem(1).title, playlist.getItem(2).title, playlist.getItem(3).title));
            assertEquals(4, playlist.size());
            // itunes:duration as h:mm:ss, mm:ss and seconds.
            assertEquals(3723, playlist.getItem(0).duration);
            assertEquals(754, playlist.getItem(1).duration);
            assertEquals(75, playlist.getItem(2).duration);
            // The item's own author, else its own channel's.
            assertEquals("Item Author", playlist.getItem(0).artist);
            assertEquals("Channel Author", playlist.getItem(1).artist);
            // The bonus item has no author of its own, so it takes bonus.xml's channel author.
            assertEquals("Stub Podcaster", playlist.getItem(3).artist);

            // One page that is not a feed voids the whole expansion, even though the first URL is
            // a good feed; missing.xml on its own gives null as well.
            assertNull(expand(SERVER + "feed.xml", base + "/page"));
            assertNull(expand(SERVER + "missing.xml"));
        } finally {
            // Stopped in finally, so the port is released even when an assertion fails.
            server.stop(0);
        }
    }
}
