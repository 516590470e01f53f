/*
 * Checks how each Audio section gets, saves and lists its playlist, and how shuffle and repeat are
 * set and applied. enter() switches to a section: it closes open screens, makes the manager forget
 * its playlist, clears the shared modes and listens to the manager's five broadcasts, which
 * recorder reduces to the action's suffix plus any status. Tests open screens and close them so
 * they save, age or corrupt the saved JSON, then reopen and compare the broadcasts and listed
 * titles. The last tests build Playlist objects directly to check next(), shuffling, the save and
 * load round trip, and isExpandable.
 */
package com.mivorio.dev468896.app500418;

import android.app.Application;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ImageView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileNotFoundException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * The Audio sections: in every one its playlist loaded, expanded from the stub server and saved
 * through its manager and listed on the screen, and shuffle and repeat choosing the next track and
 * shown by the indicators and the options menu; in the first, the rules these rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class AudioPlaylistSectionTest {
    /**
     * Extra that carries why a manager's load failed or its expansion ended in an error, such as
     * NOT_FOUND, STALE or CANCELLED_EXPANDING.
     */
    private static final String EXTRA_STATUS = "com.mivorio.dev468896.app500418.PlaylistManager.extra.STATUS";

    private final Application app = RuntimeEnvironment.getApplication();
    private final List<String> broadcasts = new ArrayList<>();
    private final BroadcastReceiver recorder = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Keeps the part of the action after "broadcast.", whose 10 characters the + 10 skips,
            // plus the status. For example, a PLAYLIST_NOT_LOADED action with status NOT_FOUND is
            // recorded as "PLAYLIST_NOT_LOADED NOT_FOUND".
            String status = intent.getStringExtra(EXTRA_STATUS);
            broadcasts.add(intent.getAction().substring(intent.getAction().indexOf("broadcast.") + 10)
                    + (status == null ? "" : " " + status));
        }
    };
    /**
     * Every screen open() has made, so closeAll can stop them all and so trigger their saves.
     */
    private final List<ActivityController<? extends Activity>> controllers = new ArrayList<>();
    private ServiceHost host;
    /**
     * Set by enter(); file() and the broadcast filter depend on it, so enter must come before
     * open.
     */
    private Section section;

    @Before
    public void setUp() throws Exception {
        ServiceHost.startStubServer();
        ServiceHost.dropStaleReceivers();
        host = new ServiceHost();
    }

    /** From here on the test is in this section: its manager starts afresh and is listened to. */
    private void enter(Section section) throws Exception {
        closeAll();
        // Unregistered first, so the recorder listens only to the new section's actions.
        LocalBroadcastManager.getInstance(app).unregisterReceiver(recorder);
        broadcasts.clear();
        this.section = section;
        // The first open() then finds no playlist, which the tests expect as PLAYLIST_NOT_LOADED
        // NOT_FOUND.
        section.forgetPlaylist();
        app.getSharedPreferences("com.mivorio.dev468896.app500418.AudioActivity", 0).edit().clear().commit();
        IntentFilter filter = new IntentFilter();
        for (String action : new String[] {"PLAYLIST_LOADED", "PLAYLIST_NOT_LOADED", "PLAYLIST_EXPANDED", "PLAYLIST_SAVED", "ERROR"}) {
            filter.addAction(section.actionPrefix() + "broadcast." + action);
        }
        // An IntentFilter matches only if it lists every category the intent carries, so this lets
        // broadcasts that carry the default category through.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        LocalBroadcastManager.getInstance(app).registerReceiver(recorder, filter);
    }

    private String file() {
        // Name of the saved playlist in getFilesDir(), which ageSavedFile reads and rewrites.
        return section.name + "_playlist.json";
    }

    @After
    public void tearDown() throws Exception {
        LocalBroadcastManager.getInstance(app).unregisterReceiver(recorder);
        closeAll();
    }

    /** Opens the section and delivers what it starts (load, expand, save). */
    private Activity open() throws Exception {
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(section.screen()).setup();
        controllers.add(controller);
        host.run();
        return controller.get();
    }

    /** Leaves the section as the user does; its stop saves the playlist. */
    private void closeAll() throws Exception {
        for (ActivityController<? extends Activity> controller : controllers) {
            // Stopping a screen saves its playlist; the host.run() below delivers that save before
            // the test goes on.
            controller.pause().stop().destroy();
        }
        controllers.clear();
        host.run();
    }

    private static PlaylistAdapter2 adapter(Activity screen) {
        return (PlaylistAdapter2) ((RecyclerView) screen.findViewById(R.id.recycler)).getAdapter();
    }

    private static List<String> titles(PlaylistAdapter2 adapter) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            titles.add(adapter.getItem(i).title);
        }
        return titles;
    }

    /**
     * The listed titles after expansion, in order; item 4 is the remote track whose URI and type
     * are checked below.
     */
    private static final List<String> EXPANDED = Arrays.asList("First tone", "Second tone", "Live tone",
            "Stub Artist - Remote Tone One", "Stub Artist - Remote Tone Two");

    @Test
    public void openingTheSectionExpandsItsPlaylistFromTheServerSavesItAndListsTheTracks() throws Exception {
        Section.forEach("Audio", section -> {
            enter(section);
            Activity screen = open();

            // Nothing is saved yet, so loading reports NOT_FOUND, and the expansion and its save
            // follow.
            assertEquals(Arrays.asList("PLAYLIST_NOT_LOADED NOT_FOUND", "PLAYLIST_EXPANDED", "PLAYLIST_SAVED"), broadcasts);
            assertEquals(PlaylistStatus.SAVED, section.readStatus(screen));
            assertTrue(new File(app.getFilesDir(), file()).exists());
            assertEquals(EXPANDED, titles(adapter(screen)));
            assertEquals(section.url("remote2.ogg"), adapter(screen).getItem(4).uri);
            assertSame(AudioItem.Type.REMOTE_FILE, adapter(screen).getItem(4).type);
        });
    }

    /**
     * Moves the saved "timestamp" back by byMillis, so the manager sees the file as that much
     * older; the rest of the JSON is written back as it was read.
     */
    private void ageSavedFile(long byMillis) throws Exception {
        File file = new File(app.getFilesDir(), file());
        JSONObject json = new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
        json.put("timestamp", json.getLong("timestamp") - byMillis);
        Files.write(file.toPath(), json.toString().getBytes(StandardCharsets.UTF_8));
    }

    /**
     * A file one minute old is loaded as it is. One aged two days (2 × 86400000 ms) is STALE and
     * expanded again. A lone "{" cannot be parsed, gives ERROR_LOADING and is expanded again. Each
     * open ends with a save.
     */
    @Test
    public void aFreshSavedPlaylistIsLoadedAndAStaleOneExpandedAgain() throws Exception {
        Section.forEach("Audio", section -> {
            enter(section);
            open();
            // Closed first, so the screen's save is written before the file is aged.
            closeAll();
            ageSavedFile(60000);
            broadcasts.clear();
            Activity fresh = open();
            assertEquals(Arrays.asList("PLAYLIST_LOADED", "PLAYLIST_SAVED"), broadcasts);
            assertEquals(EXPANDED, titles(adapter(fresh)));

            closeAll();
            ageSavedFile(2 * 86400000L);
            broadcasts.clear();
            Activity stale = open();
            assertEquals(Arrays.asList("PLAYLIST_NOT_LOADED STALE", "PLAYLIST_EXPANDED", "PLAYLIST_SAVED"), broadcasts);
            assertEquals(EXPANDED, titles(adapter(stale)));

            closeAll();
            Files.write(new File(app.getFilesDir(), file()).toPath(), "{".getBytes(StandardCharsets.UTF_8));
            broadcasts.clear();
            Activity unreadable = open();
            assertEquals(Arrays.asList("PLAYLIST_NOT_LOADED ERROR_LOADING", "PLAYLIST_EXPANDED", "PLAYLIST_SAVED"), broadcasts);
            assertEquals(EXPANDED, titles(adapter(unreadable)));
        });
    }

    /**
     * A manager that no screen drives is checked through its intents alone. LOAD with nothing
     * saved gives NOT_FOUND, EXPAND fills and saves the handed playlist, a second LOAD finds it
     * fresh, and aging it two days makes it STALE.
     */
    @Test
    public void aManagerWithoutScreenLoadsExpandsSavesAndReloadsItsPlaylistThroughItsIntents() throws Exception {
        List<Section> managers = Section.withoutScreen("Audio");
        assertFalse(managers.isEmpty());
        Section.forEach(managers, section -> {
            enter(section);
            Intent load = section.managerIntent("LOAD");
            app.startService(load);
            host.run();
            assertEquals(Arrays.asList("PLAYLIST_NOT_LOADED NOT_FOUND"), broadcasts);

            // What a screen hands the manager before EXPAND: an empty list with its id and owner.
            Playlist.PlaylistExpander seed = new Playlist.PlaylistExpander(app);
            // The seed's id and owner decide which assets are expanded and whose playlist it is,
            // which the loaded activityClassName confirms.
            seed.id = section.assetFolder();
            seed.activityClassName = section.name;
            // Handed to the manager before the EXPAND intent is sent.
            section.setCurrentPlaylist(seed.build());
            broadcasts.clear();
            app.startService(section.expandIntent());
            host.run();
            assertEquals(Arrays.asList("PLAYLIST_EXPANDED", "PLAYLIST_SAVED"), broadcasts);
            assertEquals(PlaylistStatus.SAVED, section.readStatus(app));

            broadcasts.clear();
            app.startService(load);
            host.run();
            // The save just written is fresh, so LOAD reports only PLAYLIST_LOADED, with no
            // expansion.
            assertEquals(Arrays.asList("PLAYLIST_LOADED"), broadcasts);
            Playlist loaded = section.currentPlaylist();
            List<String> titles = new ArrayList<>();
            for (int i = 0; i < loaded.size(); i++) {
                titles.add(loaded.getItem(i).title);
            }
            assertEquals(EXPANDED, titles);
            assertEquals(section.url("remote2.ogg"), loaded.getUri(4));
            assertEquals(section.name, loaded.activityClassName);

            ageSavedFile(2 * 86400000L);
            broadcasts.clear();
            app.startService(load);
            host.run();
            assertEquals(Arrays.asList("PLAYLIST_NOT_LOADED STALE"), broadcasts);
        });
    }

    /**
     * A CANCEL that arrives before an EXPAND is handled makes that expansion end in a single ERROR
     * CANCELLED_EXPANDING broadcast, and the saved status is CANCELLED_EXPANDING.
     */
    @Test
    public void aCancelBeforeTheExpansionIsReportedOnceAndLeavesTheStatusCancelled() throws Exception {
        // Every manager, Audio and Podcast, with or without a screen: the same rule of EXPAND.
        List<Section> managers = Section.all("Audio");
        managers.addAll(Section.withoutScreen("Audio"));
        managers.addAll(Section.all("Podcast"));
        managers.addAll(Section.withoutScreen("Podcast"));
        Section.forEach(managers, section -> {
            enter(section);
            Playlist.PlaylistExpander seed = new Playlist.PlaylistExpander(app);
            seed.id = section.name;
            seed.activityClassName = section.name;
            section.setCurrentPlaylist(seed.build());
            // CANCEL acts in onStartCommand as it arrives, before the EXPAND queued with it runs.
            host.service(section.manager()).onStartCommand(section.managerIntent("CANCEL"), 0, 1);
            // Sent through startService, so host.run() handles it only after the cancel has
            // already acted.
            app.startService(section.expandIntent());
            host.run();
            assertEquals(Arrays.asList("ERROR CANCELLED_EXPANDING"), broadcasts);
            assertEquals(PlaylistStatus.CANCELLED_EXPANDING, section.readStatus(app));
        });
    }

    private static int icon(ImageView indicator) {
        // The resource id the indicator's drawable was created from, so the icon shown can be
        // compared with R.drawable ids.
        return shadowOf(indicator.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void repeatAndShuffleIndicatorsAndMenuSetTheModesTheServiceAdvancesBy() throws Exception {
        Section.forEach("Audio", section -> {
            enter(section);
            Activity screen = open();
            // The service's playlist is the object the indicators change, so the modes are read
            // from it directly.
            Playlist playing = host.service(AudioService.class).getPlaylist();
            ImageView repeat = (ImageView) screen.findViewById(R.id.indicator_repeat);
            ImageView shuffle = (ImageView) screen.findViewById(R.id.indicator_shuffle);
            Menu menu = shadowOf(screen).getOptionsMenu();
            SharedPreferences saved = screen.getSharedPreferences("com.mivorio.dev468896.app500418.AudioActivity", 0);
            assertEquals(R.drawable.ic_repeat_black_24dp, icon(repeat));

            // Each tap moves repeat one step: OFF, ONE_TRACK, ALL_TRACKS, then OFF again at the
            // third tap below. ALL_TRACKS and OFF share the plain repeat icon.
            repeat.performClick();
            assertSame(Playlist.RepeatMode.ONE_TRACK, playing.repeatMode);
            assertEquals(R.drawable.ic_repeat_one_black_24dp, icon(repeat));
            // Under ONE_TRACK, a finished track is held: next returns true and the index stays 0.
            assertTrue(playing.next(Playlist.AdvanceReason.TRACK_FINISHED));
            assertEquals(0, playing.getCurrentIndex());
            repeat.performClick();
            assertSame(Playlist.RepeatMode.ALL_TRACKS, playing.repeatMode);
            assertEquals(R.drawable.ic_repeat_black_24dp, icon(repeat));
            // Modes are stored by enum name in the shared preferences the Audio screens share,
            // under REPEAT_MODE and PLAYLIST_MODE.
            assertEquals("ALL_TRACKS", saved.getString("REPEAT_MODE", null));

            shuffle.performClick();
            assertSame(Playlist.ShuffleMode.SHUFFLE, playing.shuffleMode);
            assertEquals("SHUFFLE", saved.getString("PLAYLIST_MODE", null));
            // Called by hand so the checked menu items reflect the modes just set.
            screen.onPrepareOptionsMenu(menu);
            assertTrue(menu.findItem(R.id.repeat_mode_all).isChecked());
            assertTrue(menu.findItem(R.id.shuffle_mode_on).isChecked());

            repeat.performClick();
            shuffle.performClick();
            assertSame(Playlist.RepeatMode.OFF, playing.repeatMode);
            assertSame(Playlist.ShuffleMode.SEQUENTIAL, playing.shuffleMode);
            screen.onPrepareOptionsMenu(menu);
            assertTrue(menu.findItem(R.id.repeat_mode_off).isChecked());
            assertTrue(menu.findItem(R.id.shuffle_mode_off).isChecked());

            // The menu sets the same mode as the indicator, and the indicator's icon follows it.
            assertTrue(screen.onOptionsItemSelected(menu.findItem(R.id.repeat_mode_single)));
            assertSame(Playlist.RepeatMode.ONE_TRACK, playing.repeatMode);
            assertEquals(R.drawable.ic_repeat_one_black_24dp, icon(repeat));
        });
    }

    /**
     * Builds one track per given type, named track0.ogg and "Track 0" and so on, in the first
     * section's folder; the titles array is passed a second time as well.
     */
    private static Playlist playlist(String... types) {
        String[] files = new String[types.length], titles = new String[types.length];
        for (int i = 0; i < types.length; i++) {
            files[i] = "track" + i + ".ogg";
            titles[i] = "Track " + i;
        }
        return new Playlist.PlaylistExpander("Audio409617/playlist_15", "Tones")
                .addTracks(files, titles, titles, types).build();
    }

    /**
     * The app's resources, but the "playlist" track points at a port nothing listens on: the
     * manager's expander then fails its fetch and build() gives null.
     */
    private Resources unreachable() {
        Resources real = app.getResources();
        return new Resources(real.getAssets(), real.getDisplayMetrics(), real.getConfiguration()) {
            @Override
            public String[] getStringArray(int id) {
                // Only the returned array is changed, at index 3, so every other array and the
                // app's own resources read as before.
                String[] values = super.getStringArray(id);
                if (id == R.array.Audio409617_track_files) {
                    values[3] = "http://127.0.0.1:1/audio409617/tracks.m3u";
                }
                return values;
            }
        };
    }

    /**
     * Refresh expands its action view while an EXPAND runs. The EXPAND is handled by a manager
     * whose playlist track points at an unreachable port, so it ends in ERROR_EXPANDING, collapses
     * refresh and leaves the listed tracks as they were.
     */
    @Test
    public void anUnreachablePlaylistFailsTheExpansionAndItsErrorStopsTheRefresh() throws Exception {
        enter(Section.first("Audio"));
        Activity screen = open();
        MenuItem refresh = shadowOf(screen).getOptionsMenu().findItem(R.id.refresh);
        assertFalse(refresh.isActionViewExpanded());
        assertTrue(screen.onOptionsItemSelected(refresh));
        assertTrue(refresh.isActionViewExpanded());
        // get, not peek: it takes the EXPAND off the queue, so only the manager built below
        // handles it.
        Intent expand = shadowOf(app).getNextStartedService();
        assertEquals(Audio409617_PlaylistManager.ACTION_EXPAND, expand.getAction());

        broadcasts.clear();
        final Resources resources = unreachable();
        Audio409617_PlaylistManager manager = new Audio409617_PlaylistManager() {
            {
                // Gives the manager the app as its base context before onCreate; getResources is
                // overridden so the fetch uses the altered track list.
                attachBaseContext(app);
            }

            @Override
            public Resources getResources() {
                return resources;
            }
        };
        // The lifecycle is run by hand: onCreate, one onHandleIntent on this thread, then idling
        // the main looper so what was posted there is delivered, then onDestroy.
        manager.onCreate();
        manager.onHandleIntent(expand);
        shadowOf(Looper.getMainLooper()).idle();
        manager.onDestroy();

        assertEquals(Arrays.asList("ERROR ERROR_EXPANDING"), broadcasts);
        assertEquals(PlaylistStatus.ERROR_EXPANDING, section.readStatus(screen));
        assertFalse(refresh.isActionViewExpanded());
        assertEquals(EXPANDED, titles(adapter(screen)));
    }

    /**
     * With repeat off, next walks the list and returns false at its end. ALL_TRACKS wraps to 0.
     * ONE_TRACK holds the track when it finishes but moves on at a manual skip, without wrapping
     * at the end. Under shuffle, from every starting track, each track is played exactly once
     * before the list ends.
     */
    @Test
    public void nextFollowsTheRepeatModeAndTheReasonAndShufflePlaysEveryTrackOnce() {
        Playlist p = playlist("asset", "asset", "asset");
        assertTrue(p.next(Playlist.AdvanceReason.TRACK_FINISHED));
        assertTrue(p.next(Playlist.AdvanceReason.MANUAL));
        assertEquals(2, p.getCurrentIndex());
        assertFalse(p.next(Playlist.AdvanceReason.TRACK_FINISHED)); // repeat OFF: the list ends
        assertEquals(2, p.getCurrentIndex());
        p.repeatMode = Playlist.RepeatMode.ALL_TRACKS;
        assertTrue(p.next(Playlist.AdvanceReason.TRACK_FINISHED));
        assertEquals(0, p.getCurrentIndex());
        p.repeatMode = Playlist.RepeatMode.ONE_TRACK;
        assertTrue(p.next(Playlist.AdvanceReason.TRACK_FINISHED));
        assertEquals(0, p.getCurrentIndex());
        assertTrue(p.next(Playlist.AdvanceReason.MANUAL)); // the user skips the held track
        assertEquals(1, p.getCurrentIndex());
        p.setCurrentIndex(2);
        assertFalse(p.next(Playlist.AdvanceReason.MANUAL)); // ONE_TRACK does not wrap

        Playlist shuffled = playlist("asset", "asset", "asset", "asset", "asset", "asset");
        shuffled.shuffleMode = Playlist.ShuffleMode.SHUFFLE;
        for (int start = 0; start < 6; start++) { // from each track, every track once, then the end
            shuffled.selectTrack(start);
            shuffled.shuffle();
            Set<Integer> played = new HashSet<>(Arrays.asList(start));
            // add() returning false would mean a track came up twice before next reported the end.
            while (shuffled.next(Playlist.AdvanceReason.TRACK_FINISHED)) {
                assertTrue(played.add(shuffled.getCurrentIndex()));
            }
            assertEquals(6, played.size());
        }
    }

    /**
     * Saves a shuffled three-track list with track 2 selected and loads it back. The titles, URIs,
     * types, index, modes, shuffled order, folder and timestamp must all match.
     */
    @Test
    public void theLoaderReadsBackWhatItSavedAndAMissingFileIsNotFound() throws Exception {
        Playlist saved = playlist("asset", "stream", "remote");
        saved.selectTrack(2);
        saved.repeatMode = Playlist.RepeatMode.ALL_TRACKS;
        saved.shuffleMode = Playlist.ShuffleMode.SHUFFLE;
        saved.shuffle();
        Playlist.PlaylistLoader saver = new Playlist.PlaylistLoader(saved);
        saver.save(app, "round.json");

        Playlist.PlaylistLoader loader = new Playlist.PlaylistLoader();
        loader.load(app, "round.json");
        Playlist loaded = loader.getPlaylist(app);
        assertEquals(saver.timestamp, loader.timestamp);
        assertEquals(3, loaded.size());
        for (int i = 0; i < 3; i++) {
            assertEquals(saved.getItem(i).title, loaded.getItem(i).title);
            assertEquals(saved.getUri(i), loaded.getUri(i));
            assertSame(saved.getItem(i).type, loaded.getItem(i).type);
        }
        assertEquals(2, loaded.getCurrentIndex());
        assertSame(Playlist.RepeatMode.ALL_TRACKS, loaded.repeatMode);
        assertSame(Playlist.ShuffleMode.SHUFFLE, loaded.shuffleMode);
        // The shuffled order survives the save, not only the tracks themselves.
        assertTrue(loaded.hasSameOrder(saved));
        assertEquals("Audio409617/playlist_15", loaded.folder);

        Playlist.PlaylistLoader missing = new Playlist.PlaylistLoader();
        try {
            // A missing file makes load throw FileNotFoundException and leaves the loader marked
            // failed.
            missing.load(app, "missing.json");
            fail("loaded a missing file");
        } catch (FileNotFoundException expected) {
            assertTrue(missing.isFailed());
        }
    }

    @Test
    public void onlyAPlaylistOrFeedTrackMakesTheListExpandable() {
        // The section's track types include a playlist entry, which makes its list expandable.
        assertTrue(Playlist.isExpandable(app, R.array.Audio409617_track_types, R.array.Audio409617_track_files));
        // The titles array as types: none of them names a playlist or feed.
        assertFalse(Playlist.isExpandable(app, R.array.Audio409617_track_titles, R.array.Audio409617_track_files));
    }
}
