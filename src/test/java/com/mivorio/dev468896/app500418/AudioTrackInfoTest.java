/*
 * Robolectric tests that drive the context menu of each Audio section's playlist rows and check
 * the dialogs, toasts, started services and intents that result. setUp makes AsyncTasks run
 * inline, starts the stub server through ServiceHost and mounts external storage. open() then
 * builds a section's activity and lets the host run what it started, and choose() picks a menu
 * entry and drains the main looper so posted results appear. Most tests loop over every Audio
 * section, reopening per section, so state left on the shared application must be undone inside
 * the loop. The last two tests call Downloader and DownloadResult directly, with no activity.
 */
package com.mivorio.dev468896.app500418;

import android.Manifest;
import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.media.MediaMetadataRetriever;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.Process;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.app.AlertDialog;
import android.view.MenuItem;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.ByteArrayOutputStream;
import java.io.FileDescriptor;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The row menu of the Audio sections: in every one, track info of an asset and of the live stream
 * (its SHOUTcast status page) and of a stream without one, with no second fetch of a status page
 * that failed, setting a track as ringtone, notification or alarm sound, and sharing; in the first,
 * the rules: the wait for the settings grant, and the status page rules of Downloader and
 * DownloadResult.
 */
@RunWith(RobolectricTestRunner.class)
public class AudioTrackInfoTest {
    /**
     * Menu group ids passed to select as the group; within a group, select requires the entry's
     * item id to equal the row's adapter position.
     */
    private static final int INFO = 6, RINGTONE = 1, NOTIFICATION = 2, ALARM = 3, SHARE = 4;
    /**
     * Adapter positions of the first tone and of the live stream row, the same in every section's
     * playlist.
     */
    private static final int TONE1 = 0, LIVE = 2;

    /**
     * One application for the whole test, so permissions granted on it outlive a section's
     * activity and must be denied again before the next section.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Fresh per test; run() is called after opening an activity and after starting services, and
     * service(Class) returns a running service instance.
     */
    private ServiceHost host;
    private ActivityController<? extends Activity> controller;
    private Activity activity;
    /**
     * Set by open before the activity is built, and read by tagFirstTone for the asset folder.
     */
    private Section section;

    @Before
    public void setUp() throws Exception {
        // Every data source the shadow player gets reports 1000 ms of duration and no preparation
        // delay, so tapping a row in the share test reaches the prepared state.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        // AsyncTasks run at once on the calling thread; results still come through the main looper.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // The live-stream tests that keep the playlist's own uri expect their status page answer
        // from this server.
        ServiceHost.startStubServer();
        // Robolectric starts with no external storage; a phone has it.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        host = new ServiceHost();
    }

    @After
    public void tearDown() {
        // Closing here also covers tests that fail mid-way; resetting DataSource drops the
        // descriptor transform set by tagFirstTone, so it cannot leak into a later test.
        close();
        DataSource.reset();
    }

    private void open(Section section) throws Exception {
        // Only one section's activity is alive at a time; reopening also gives a fresh playlist,
        // undoing any uri a test changed on an item.
        close();
        this.section = section;
        controller = Robolectric.buildActivity(section.screen()).setup();
        activity = controller.get();
        // Lets the host run whatever the new activity set off before the test acts on it.
        host.run();
    }

    private void close() {
        if (controller != null) {
            // Lifecycle calls go in the order Android would make them.
            controller.pause().stop().destroy();
        }
        // Cleared so that tearDown's call after open's own close does nothing.
        controller = null;
    }

    private RecyclerView list() {
        return (RecyclerView) activity.findViewById(R.id.recycler);
    }

    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private AudioItem item(int position) {
        // The row's item is the adapter's own object, so changing its uri changes what the next
        // menu action uses.
        return ((PlaylistAdapter2) list().getAdapter()).getItem(position);
    }

    private void choose(int position, int group) {
        select(position, group);
        // Without draining the looper, results the app posts back, such as the info dialog
        // replacing the progress dialog, would not be visible yet.
        idle();
    }

    /** Picks the entry of the group in the row's context menu, as a long press and a tap do. */
    private void select(int position, int group) {
        MenuItem entry = ServiceHost.contextAction(
                list().findViewHolderForAdapterPosition(position).itemView, group);
        assertNotNull("no menu entry of group " + group, entry);
        // The item id carries the row position, so the activity can tell which row was chosen from
        // the entry alone.
        assertEquals(position, entry.getItemId());
        // True means the activity handled the entry rather than passing it on.
        assertTrue(activity.onContextItemSelected(entry));
    }

    /** The text of a view of the shown track info dialog, null when the view is hidden. */
    private static String shown(int id) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Guards against reading a stale dialog or the progress dialog that precedes the info
        // dialog.
        assertTrue(dialog instanceof AlertDialog && dialog.isShowing());
        TextView view = dialog.findViewById(id);
        // isShown is false when the view or any ancestor is not visible, so hidden fields come
        // back as null.
        return view.isShown() ? view.getText().toString() : null;
    }

    private void setCanWriteSettings(boolean allowed) {
        // Sets the app op behind Settings.System.canWrite; MODE_ERRORED stands for the user having
        // refused.
        shadowOf((AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE)).setMode(
                AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), app.getPackageName(),
                allowed ? AppOpsManager.MODE_ALLOWED : AppOpsManager.MODE_ERRORED);
        // Confirms the shadow reports the mode just set before the test relies on it.
        assertEquals(allowed, Settings.System.canWrite(activity));
    }

    /** Tags for the section's first tone, as the media retriever reads them from its asset. */
    private void tagFirstTone() throws Exception {
        // The retriever's data source is the asset's descriptor, told apart by its offset.
        DataSource.setFileDescriptorTransform((fd, offset) -> "asset at " + offset);
        // With the transform, this key matches any descriptor the app opens on the same asset,
        // since only the offset is compared.
        DataSource tone1;
        // The descriptor is opened only to learn where the asset starts and is closed right away.
        try (AssetFileDescriptor asset = app.getAssets().openFd(section.assetFolder() + "/tone1.ogg")) {
            tone1 = DataSource.toDataSource(new FileDescriptor(), asset.getStartOffset(), 0);
        }
        ShadowMediaMetadataRetriever.addMetadata(tone1, MediaMetadataRetriever.METADATA_KEY_TITLE, "Tagged Tone");
        // No album tag is added, which is why the tags test expects the album field hidden.
        ShadowMediaMetadataRetriever.addMetadata(tone1, MediaMetadataRetriever.METADATA_KEY_ALBUMARTIST, "Tone Band");
        ShadowMediaMetadataRetriever.addMetadata(tone1, MediaMetadataRetriever.METADATA_KEY_YEAR, "1999");
    }

    @Test
    public void trackInfoOfAnAssetShowsItsTitleAndDescription() throws Exception {
        Section.forEach("Audio", section -> {
            open(section);
            tagFirstTone();
            select(TONE1, INFO);
            // The progress dialog is checked before idling, because the retriever's result is only
            // delivered through the main looper.
            Dialog progress = ShadowDialog.getLatestDialog();
            assertTrue(progress instanceof ProgressDialog && progress.isShowing());
            idle();

            // The tag's title, or the playlist's in the copies that show only some tags or none.
            assertTrue(Arrays.asList("Tagged Tone", "First tone").contains(shown(R.id.title_text)));
            // An asset has no status page, so the status field stays hidden.
            assertNull(shown(R.id.shoutcast_text));
            assertEquals("A second of 440 Hz", shown(R.id.description_text));
        });
    }

    @Test
    public void trackInfoOfAnAssetShowsItsTags() throws Exception {
        open(Section.first("Audio"));
        tagFirstTone();
        choose(TONE1, INFO);

        assertEquals("Tagged Tone", shown(R.id.title_text));
        assertEquals("Tone Band", shown(R.id.artist_text));
        assertNull(shown(R.id.album_text));
        assertEquals("1999", shown(R.id.year_text));
    }

    @Test
    public void trackInfoOfTheLiveStreamShowsItsStatusPageOrWithoutOneItsBasicInfo() throws Exception {
        Section.forEach("Audio", section -> {
            open(section);
            choose(LIVE, INFO);

            // The playlist title and the song title from the status page, separated by a blank
            // line.
            assertEquals("Live tone\n\nStub Radio - Test Tone", shown(R.id.title_text));
            // The status line rendered field by field: current listeners with unique ones in
            // brackets, then peak, maximum and bitrate.
            assertEquals("Stream is online\nListeners: 3 (5 unique)\nPeak listeners: 7\nMaximum listeners: 100"
                    + "\nBitrate: 128 kbit/s", shown(R.id.shoutcast_text));
            assertNull(shown(R.id.artist_text));

            open(section);
            // Nothing listens on that port, so the status fetch fails and the dialog falls back to
            // the playlist's title and description.
            item(LIVE).uri = closedPort();
            choose(LIVE, INFO);
            assertEquals("Live tone", shown(R.id.title_text));
            assertNull(shown(R.id.shoutcast_text));
            assertEquals("A stream from the server", shown(R.id.description_text));
        });
    }

    private static String closedPort() throws Exception {
        // Port 0 lets the system pick a free port; the socket closes on return, leaving the port
        // unbound.
        try (ServerSocket socket = new ServerSocket(0)) {
            return "http://127.0.0.1:" + socket.getLocalPort() + "/live.ogg";
        }
    }

    @Test
    public void aStreamWhoseStatusPageFailedIsNotAskedAgain() throws Exception {
        AtomicInteger asked = new AtomicInteger();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/7.html", exchange -> {
            asked.incrementAndGet();
            // A 503 with length -1 sends no body, so the status page fetch fails every time.
            exchange.sendResponseHeaders(503, -1);
            exchange.close();
        });
        server.start();
        try {
            Section.forEach("Audio", section -> {
                open(section);
                // The server and its counter are shared across sections, so the count restarts for
                // each one.
                asked.set(0);
                item(LIVE).uri = "http://127.0.0.1:" + server.getAddress().getPort() + "/live.ogg";
                choose(LIVE, INFO);
                assertEquals(1, asked.get());
                // Dismissed so that shown() reads the dialog of the second request, not this one.
                ShadowDialog.getLatestDialog().dismiss();

                choose(LIVE, INFO);
                // The remembered failure is reused, and the dialog still shows the fallback title
                // and description.
                assertEquals("no second fetch", 1, asked.get());
                assertEquals("Live tone", shown(R.id.title_text));
                assertEquals("A stream from the server", shown(R.id.description_text));
            });
        } finally {
            // Stops at once, without waiting for open exchanges.
            server.stop(0);
        }
    }

    @Test
    public void setsAnAssetTrackAsTheRingtone() throws Exception {
        Section.forEach("Audio", section -> {
            open(section);
            choose(TONE1, RINGTONE);
            // Setting a sound first asks for storage access with request code 1.
            ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
            assertEquals(1, request.requestCode);
            assertArrayEquals(new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, request.requestedPermissions);
            shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            activity.onRequestPermissionsResult(1, request.requestedPermissions,
                    new int[] {PackageManager.PERMISSION_GRANTED});

            // Peeking leaves the intent queued, so host.run below still runs the service.
            Intent started = shadowOf(app).peekNextStartedService();
            assertEquals(SetRingtoneService.class.getName(), started.getComponent().getClassName());
            assertEquals("tone1.ogg", ((AudioItem) started.getParcelableExtra(SetRingtoneService.EXTRA_AUDIO_ITEM)).uri);
            assertEquals(section.assetFolder(), started.getStringExtra(SetRingtoneService.EXTRA_AUDIO_FOLDER));
            assertEquals(RingtoneManager.TYPE_RINGTONE, started.getIntExtra(SetRingtoneService.EXTRA_RINGTONE_TYPE, -1));

            // The shadow resolver numbers its inserts from 1.
            ContentResolver media = host.service(SetRingtoneService.class).getContentResolver();
            int inserts = shadowOf(media).getInsertStatements().size();
            // With no earlier inserts the expected sound uri ends in /1; with two it would end in
            // /3.
            Uri sound = ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, inserts + 1);
            ByteArrayOutputStream copy = new ByteArrayOutputStream();
            // Whatever the service writes through an output stream opened on that uri lands in
            // copy, so its bytes can be compared with the asset.
            shadowOf(media).registerOutputStream(sound, copy);
            List<String> replies = new ArrayList<>();
            BroadcastReceiver receiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    replies.add(intent.getAction());
                }
            };
            // Registered before host.run because the reply is broadcast while the service runs,
            // and unregistered after so later sections do not add to this list.
            LocalBroadcastManager.getInstance(app).registerReceiver(receiver,
                    new IntentFilter(SetRingtoneService.BROADCAST_RINGTONE_SET));
            host.run();
            LocalBroadcastManager.getInstance(app).unregisterReceiver(receiver);

            assertEquals(Arrays.asList(SetRingtoneService.BROADCAST_RINGTONE_SET), replies);
            assertEquals(sound, RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_RINGTONE));
            // The inserted row places the copy under the ringtones directory.
            assertEquals(Environment.DIRECTORY_RINGTONES, shadowOf(media).getInsertStatements().get(inserts)
                    .getContentValues().getAsString(MediaStore.MediaColumns.RELATIVE_PATH));
            // The copy must match the asset byte for byte, read here in 8 KB chunks.
            try (InputStream asset = app.getAssets().open(section.assetFolder() + "/tone1.ogg")) {
                ByteArrayOutputStream expected = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                for (int n; (n = asset.read(buffer)) != -1; ) {
                    expected.write(buffer, 0, n);
                }
                assertArrayEquals(expected.toByteArray(), copy.toByteArray());
            }
            // Denied again so the next section's activity must ask for storage access anew, as the
            // test expects at its start.
            shadowOf(app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        });
    }

    @Test
    public void withoutTheWriteSettingsGrantTheSoundWaitsForIt() throws Exception {
        open(Section.first("Audio"));
        // Storage access is granted up front so the settings grant is the only thing missing.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        setCanWriteSettings(false);

        choose(TONE1, ALARM);
        // No service starts until the user has agreed and granted the setting.
        assertNull(shadowOf(app).peekNextStartedService());
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.write_settings_permission_request),
                ((TextView) confirm.findViewById(android.R.id.message)).getText().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        ShadowActivity.IntentForResult settings = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, settings.intent.getAction());
        // The settings page opens for this package only.
        assertEquals(Uri.parse("package:" + app.getPackageName()), settings.intent.getData());

        setCanWriteSettings(true);
        shadowOf(activity).receiveResult(settings.intent, Activity.RESULT_OK, null);
        // Once the grant is there, the OK result starts the service with the alarm type that was
        // chosen before the detour; get, unlike peek, removes it from the queue.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(RingtoneManager.TYPE_ALARM, started.getIntExtra(SetRingtoneService.EXTRA_RINGTONE_TYPE, -1));

        // Refused on the settings page: nothing is set.
        setCanWriteSettings(false);
        choose(TONE1, NOTIFICATION);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent,
                Activity.RESULT_CANCELED, null);
        // A cancelled result with the grant still off starts nothing.
        assertNull(shadowOf(app).peekNextStartedService());
    }

    @Test
    public void aLiveStreamOrMissingStorageCannotBeSet() throws Exception {
        Section.forEach("Audio", section -> {
            open(section);
            // Storage is mounted again because the previous section's iteration left it removed.
            ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
            shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);

            choose(LIVE, NOTIFICATION);
            // A live stream is refused with a toast before any storage check.
            assertEquals("A live stream cannot be set as " + activity.getString(R.string.notification_sound),
                    ShadowToast.getTextOfLatestToast());

            ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
            choose(TONE1, RINGTONE);
            assertEquals("No storage to set the " + activity.getString(R.string.ringtone),
                    ShadowToast.getTextOfLatestToast());
            // Neither refusal starts the service.
            assertNull(shadowOf(app).peekNextStartedService());
        });
    }

    @Test
    public void sharesATrackWithItsTitleAndTheUrlOfRemoteOnes() throws Exception {
        Section.forEach("Audio", section -> {
            open(section);
            // The live row's address as the section builds it, expected at the end of the shared
            // text.
            String liveUri = section.url("live.ogg");
            choose(TONE1, SHARE);
            Intent share = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_SEND, share.getAction());
            assertEquals("text/plain", share.getType());
            // A local asset is shared by title only, as plain text.
            assertEquals("Listening to First tone", share.getStringExtra(Intent.EXTRA_TEXT));

            choose(LIVE, SHARE);
            assertEquals("Listening to Live tone " + liveUri,
                    shadowOf(activity).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT));

            // The options menu shares what plays.
            list().findViewHolderForAdapterPosition(LIVE).itemView.performClick();
            host.run();
            assertTrue(host.service(AudioService.class).isPrepared());
            // The share action in the options menu uses the playing track rather than a chosen
            // row.
            assertTrue(activity.onOptionsItemSelected(shadowOf(activity).getOptionsMenu().findItem(R.id.share)));
            share = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_SEND, share.getAction());
            assertEquals("Listening to Live tone " + liveUri, share.getStringExtra(Intent.EXTRA_TEXT));
            // Stopped so the next section's activity starts with nothing playing.
            app.startService(new Intent(AudioService.ACTION_STOP, null, app, AudioService.class));
            host.run();
        });
    }

    @Test
    public void downloaderTellsWhyAStatusPageGaveNothingThenCompletesEmpty() throws Exception {
        String page = "<html><body>Server is down for maintenance</body></html>";
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // The server answers only the status page path with a page that is not a status line, so
        // Downloader must derive that path from the stream address.
        server.createContext("/7.html", exchange -> {
            byte[] body = page.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        // The stream address, without the status page path, is what Downloader receives.
        String stream = "http://127.0.0.1:" + server.getAddress().getPort() + "/live";
        List<Object> heard = new ArrayList<>();
        Downloader.DownloadListener2 listener = new Downloader.DownloadListener2() {
            @Override
            public void onDownloadComplete(DownloadResult result) {
                heard.add(result);
            }

            @Override
            public void onDownloadError(String streamUri, int code) {
                heard.add(streamUri + " " + code);
            }
        };
        try {
            new Downloader(listener).execute(stream);
            idle();
            // The error comes first, -3 here because a page arrived but could not be read, and
            // completion with an empty result follows.
            assertEquals(Arrays.asList(stream + " -3", DownloadResult.empty()), heard);
        } finally {
            server.stop(0);
        }
        heard.clear();
        new Downloader(listener).execute(stream);
        idle();
        // With the server stopped the connection fails, reported as -1, and again completion
        // follows with an empty result.
        assertEquals(Arrays.asList(stream + " -1", DownloadResult.empty()), heard);
    }

    @Test
    public void statusLineKeepsCommasInTheTitleAndRefusesOtherLines() {
        // Spaces around the fields are trimmed; the first six fields are numbers, and everything
        // after the sixth comma, commas included, is the song title.
        DownloadResult result = DownloadResult.parse(" 12, 1,30,500,9,64,Band, The - Song, Part 2 ");
        assertEquals(12, result.currentListeners);
        assertEquals(1, result.online);
        assertEquals(30, result.peakListeners);
        assertEquals(500, result.maxListeners);
        assertEquals(9, result.uniqueListeners);
        assertEquals(64, result.bitrate);
        assertEquals("Band, The - Song, Part 2", result.getSongTitle());

        // A trailing comma gives an empty title rather than a refusal.
        assertEquals("", DownloadResult.parse("0,0,0,0,0,0,").getSongTitle());
        // Fewer than seven fields, a field that is not a number, or an empty line all give null.
        assertNull(DownloadResult.parse("12,1,30,500,9,64"));
        assertNull(DownloadResult.parse("12,on,30,500,9,64,Song"));
        assertNull(DownloadResult.parse(""));
    }
}
