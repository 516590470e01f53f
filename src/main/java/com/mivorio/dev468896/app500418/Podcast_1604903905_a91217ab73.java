package com.mivorio.dev468896.app500418;

import android.app.Dialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.telephony.TelephonyManager;
import android.text.format.DateUtils;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.util.Date;

/**
 * The adapter is built with this activity as both its ContextMenuListener and its
 * ItemClickListener, so row long-presses come back to onCreateItemContextMenu and row taps to
 * onItemClick, while the player buttons arrive through onClick.
 */
public class Podcast_1604903905_a91217ab73 extends MivorioActivity implements View.OnClickListener,
        PlaylistAdapter2.ContextMenuListener,
        PlaylistAdapter2.ItemClickListener {
    /**
     * Bundle keys written in onSaveInstanceState and read back in onCreate; a key's text does not
     * always match the field it carries, so look up the put and get calls rather than the constant
     * name when changing one.
     */
    private static final String SHOWING_TRACK_INFO = "ShowingTrackInfo";
    private static final String LAST_BAD_7_HTML = "LastBad7Html";
    private static final String TRACK_INFO_TITLE = "TrackInfoTitle";
    private static final String TRACK_INFO_ARTIST = "TrackInfoArtist";
    private static final String TRACK_INFO_ALBUM = "TrackInfoAlbum";
    private static final String TRACK_INFO_YEAR = "TrackInfoYear";
    private static final String TRACK_INFO_SHOUTCAST = "TrackInfoShoutcast";
    private static final String TRACK_INFO_DESCRIPTION = "TrackInfoDescription";
    private static final String TRACK_INFO_SCROLL_Y = "TrackInfoScrollY";
    private static final String GETTING_TRACK_INFO = "GettingTrackInfo";
    /**
     * This key carries the refreshing flag, not a playback flag: onSaveInstanceState puts
     * refreshing under it and onCreate reads it back into refreshing.
     */
    private static final String START_PLAYBACK_WHEN_ACTION_READY = "StartProgressWhenActionReady";
    private static final String NEED_REFRESH_ACTION = "NeedRefreshAction";
    private static final String STATUS_TEXT = "StatusText";
    private static final String PLAYLIST_EXPANDABLE = "PlaylistIsExpandable";

    /**
     * Static, so it is shared by every instance of this screen; when false,
     * onCreateItemContextMenu leaves out the download and download-and-play items.
     */
    private static boolean downloadMenuEnabled = true;
    /**
     * Static helper queried by isAdEnabled; being static, it lives on across activity instances
     * and rotations.
     */
    private static MivorioActivity.AdHelper adHelper = new MivorioActivity.AdHelper();
    /**
     * Last playback position reported through applyColors; a reported -1 is ignored, so the field
     * keeps the previous real position.
     */
    private int lastSeenPosition;
    /**
     * Text last passed to setTrackTitle; it is saved in the bundle and, if not null, put back on
     * screen in onCreate after a rotation.
     */
    private String statusText;
    private AudioService audioService;
    private AudioServiceReceiver audioServiceReceiver;
    /**
     * cacheServiceBound turns true only in onServiceConnected; cacheServiceBinding is set as soon
     * as bindService is called, so a second onStart before the connection arrives does not bind
     * twice. onStop clears both.
     */
    private boolean cacheServiceBound;
    private boolean cacheServiceBinding;
    private AudioCacheService cacheService;
    private AudioCacheServiceReceiver cacheReceiver;
    private SetRingtoneReceiver ringtoneReceiver;
    private PlaylistManagerReceiver playlistReceiver;
    private LocalBroadcastManager broadcastManager;
    /**
     * Only the most recently started sync task is kept here; onStop cancels this one and drops it.
     */
    private CacheSyncTask cacheTask;
    /**
     * Created in onCreateDialog for dialog 2 and reused by onPrepareDialog and onSaveInstanceState
     * to reach the title, section and scroll views of the track info dialog.
     */
    private View trackInfoView;
    /**
     * Scroll offset of the track info text, restored after a rotation and reset to 0 each time new
     * info is shown.
     */
    int trackInfoScrollY;
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * The item whose details are being fetched for dialog 3; it is set before the dialog opens,
     * saved in the bundle while non-null, and cleared when the result arrives, the fetch fails or
     * the progress dialog is cancelled.
     */
    AudioItem gettingTrackItem;
    /**
     * The running detail fetch (Downloader, AssetInfoTask or MetadataLoadTask); kept so the
     * progress dialog's cancel and onDestroy can stop it.
     */
    TrackInfoTask trackInfoTask;
    /**
     * Uri of the last live stream whose status lookup returned nothing; isNewBadHtml checks
     * against it so that stream is not looked up again. Volatile so a write from the download
     * callback is seen by other threads.
     */
    volatile String lastBadHtml;
    /**
     * True when the track resource arrays describe a playlist that must go through the playlist
     * manager; it decides whether onStop saves and whether onRestart reloads.
     */
    private boolean playlistExpandable;
    /**
     * Request to start track 0 once both the playlist and the audio service are present; consumed
     * and cleared in refreshList or onServiceConnected.
     */
    private boolean startPlaybackOnLoad;
    /**
     * Set when the instance is retained for a configuration change and cleared in onPause.
     */
    private boolean retainingInstance;
    protected RecyclerView recyclerView;
    protected LinearLayoutManager layoutManager;
    /**
     * The refresh item of the options menu, or null when the menu is not built yet or the refresh
     * action is not wanted; startRefreshIndicator and stopRefreshIndicator expand or collapse its
     * action view.
     */
    private MenuItem refreshMenuItem;
    /**
     * True while a refresh is wanted but the menu item does not exist yet, so onCreateOptionsMenu
     * can start the indicator once it has the item.
     */
    private boolean refreshing;
    /**
     * Whether the options menu keeps its refresh item; set for expandable playlists and saved
     * across rotation.
     */
    private boolean needRefreshAction;
    /**
     * True while the track info dialog is on screen; it is cleared by the dialog's OK and cancel
     * handlers and drives saving of the scroll offset.
     */
    boolean showingTrackInfo;
    /**
     * The playlist this screen lists. It may be swapped for the audio service's own instance when
     * both describe the same list, so index and state changes made by the service show up here
     * directly.
     */
    private Playlist playlist;
    private CacheSnapshot playlistSource;
    private SeekBar seekBar;
    private TextView currentTimeView;
    private TextView trackTitleView;
    /**
     * Passed to ActivityUtils.getActivityTitle when a share has no track text; stays -1 here.
     */
    int selectedIndex = -1;
    /**
     * Permission flow state: the sound type (1 ringtone, 2 notification, 3 alarm) and the row
     * index waiting for a permission; -1 means nothing is pending. Both are cleared when the flow
     * ends, however it ends.
     */
    private int pendingPermissionType = -1;
    private int pendingTrackIndex = -1;
    private PlayerType playerType = PlayerType.STREAM;
    private Toast toast = null;
    private int noValueFlag = ~(1 << 29);
    private int noValueAltFlag = ~(1 << 29);
    /**
     * serviceBound is true between onServiceConnected and onStop or a disconnect;
     * serviceBindRequested marks that bindService has already been called, so onStart and
     * playTrack do not bind twice.
     */
    private boolean serviceBound = false;
    private boolean serviceBindRequested = false;
    /**
     * Gates for the context menu groups 1, 2 and 3 (ringtone, notification, alarm) and 4 (share);
     * a group whose flag is false is ignored in onContextItemSelected.
     */
    private boolean canSetRingtone = false;
    private boolean canSetNotificationSound = false;
    private boolean canSetAlarmSound = false;
    private boolean canShare = true;
    /**
     * When true, the share item of the options menu is shown as an action with an icon; when false
     * it is removed.
     */
    private boolean showShareIcon = true;
    /**
     * Current phase of the blinking time label; flipped on each blink tick.
     */
    private boolean blinkOn = false;
    /**
     * Created with the looper of the thread that builds the activity, so runnables posted here run
     * on the UI thread, where dialogs may be shown.
     */
    private final Handler handler = new Handler();
    /**
     * Display rotation read in onCreate; -1 until then or when no display is found.
     */
    private int displayRotation = -1;
    /**
     * Track index from the launching intent's AutoPlayTrack extra, or -1; played once the playlist
     * and the audio service are both ready, then reset to -1.
     */
    private int autoPlayTrack = -1;

    /**
     * Audio service connection; on connect it reconciles this screen's playlist with whatever the
     * service is already holding.
     */
    private ServiceConnection audioConnection = new ServiceConnection() {
        @Override
        public final void onServiceConnected(ComponentName className, IBinder service) {
            // The binder is a WeakBinder whose reference holds the service; get() can return null,
            // which is why the code below checks audioService again.
            audioService = (AudioService) ((WeakBinder) service).reference.get();
            serviceBound = true;
            hasPlayerControls();
            if (playlist != null && audioService != null) {
                Playlist servicePlaylist = audioService.getPlaylist();
                // Three cases: the service holds this same list, so adopt the service's instance
                // and give it to the adapter; the service holds nothing or an empty list, so hand
                // it ours; the service holds a different non-empty list, so leave it alone and
                // keep ours.
                if (servicePlaylist != null && servicePlaylist.size() != 0) {
                    if (playlist.isSamePlaylist(servicePlaylist)) {
                        playlist = servicePlaylist;
                        audioService.playerType = 2;
                        audioService.setAutoPlay(isCacheEnabled());
                        isCacheEnabled();
                        PlaylistAdapter2 adapter = (PlaylistAdapter2) recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.setPlaylist(servicePlaylist);
                        }
                    }
                } else {
                    audioService.setPlaylist(playlist);
                    audioService.playerType = 2;
                    audioService.setAutoPlay(isCacheEnabled());
                }
                isCacheEnabled();
                startCacheSync();
                // A track requested by the launching intent wins over the start-from-the-top
                // request; both flags are cleared so only the first connection starts playback.
                if (autoPlayTrack >= 0) {
                    playTrack(autoPlayTrack);
                    autoPlayTrack = -1;
                    startPlaybackOnLoad = false;
                } else if (startPlaybackOnLoad) {
                    playTrack(0);
                    startPlaybackOnLoad = false;
                }
            }
            // Rebuilds the menu so onPrepareOptionsMenu can now show the go-to-current-track item,
            // which needs the service.
            supportInvalidateOptionsMenu();
        }

        @Override
        public final void onServiceDisconnected(ComponentName className) {
            // Only the flag is cleared; audioService keeps its last reference until onDestroy.
            serviceBound = false;
        }
    };

    /**
     * Cache service connection; on connect it selects this screen's cache file, hands the service
     * to the adapter and starts a status sync.
     */
    private ServiceConnection cacheConnection = new ServiceConnection() {
        @Override
        public final void onServiceConnected(ComponentName className, IBinder service) {
            cacheService = (AudioCacheService) ((WeakBinder) service).reference.get();
            cacheServiceBound = true;
            // Folds the shared audio_cache.dat into the service and then switches to this screen's
            // own cache file; onStart repeats the same pair when the service is already bound.
            cacheService.mergeAndDelete("audio_cache.dat");
            cacheService.setCurrentFile("Podcast_1604903905_a91217ab73_cache.dat");
            isCacheEnabled();
            // When the audio service is already playing this playlist, auto play is turned on for
            // it now that the cache is available.
            if (audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist())) {
                audioService.setAutoPlay(true);
            }
            PlaylistAdapter2 adapter = (PlaylistAdapter2) recyclerView.getAdapter();
            if (adapter != null) {
                adapter.setCache(cacheService);
            }
            startCacheSync();
        }

        @Override
        public final void onServiceDisconnected(ComponentName className) {
            // On disconnect the adapter loses the cache so rows stop reading a service that is
            // gone.
            cacheServiceBound = false;
            playlistSource = null;
            isCacheEnabled();
            PlaylistAdapter2 adapter = (PlaylistAdapter2) recyclerView.getAdapter();
            if (adapter != null) {
                adapter.setCache(null);
            }
        }
    };

    // Toggles the current time label on and off.
    private BlinkTimer blinkTimer = new BlinkTimer(new Runnable() {
        @Override
        public final void run() {
            if (currentTimeView != null) {
                currentTimeView.setVisibility(blinkOn ? View.VISIBLE : View.INVISIBLE);
                // Visibility is set from the old phase before it is flipped, so each tick shows
                // the opposite state of the previous one.
                blinkOn = !blinkOn;
            }
        }
    });

    /**
     * Pushes the audio service's position into the seek bar and time label, then reposts itself
     * every 1000 ms only while the service reports playing, so it stops by itself on pause or stop
     * and must be posted again to resume.
     */
    private Runnable progressUpdater = new Runnable() {
        @Override
        public final void run() {
            if (audioService != null) {
                if (seekBar != null) {
                    int position = audioService.getPosition();
                    // A position of -1 means the service has none; the label then shows 0:00
                    // instead of a formatted time. For 75000 ms FormatUtils.formatMilliseconds
                    // gives the label text for 1:15.
                    if (position != -1) {
                        seekBar.setProgress(position);
                        updateCurrentTime(FormatUtils.formatMilliseconds(position));
                    } else {
                        seekBar.setProgress(position);
                        updateCurrentTime("0:00");
                    }
                    if (audioService.isPlaying()) {
                        seekBar.postDelayed(progressUpdater, 1000L);
                    }
                    // Returns once the seek bar has been updated; the fallback below is only
                    // reached when there is no seek bar.
                    return;
                }
                hasPlayerControls();
            }
        }
    };

    /**
     * Collapses the refresh action view if the menu exists and clears refreshing, so a later
     * onCreateOptionsMenu does not start the indicator again.
     */
    private void stopRefreshIndicator() {
        if (refreshMenuItem != null) {
            MenuItemCompat.collapseActionView(refreshMenuItem);
        }
        refreshing = false;
    }

    /**
     * Asks the playlist manager to write the playlist to its JSON file; the intent carries only
     * the file name, so the playlist itself is handed over through the manager's static current
     * playlist before the service is started.
     */
    private void savePlaylist() {
        Intent intent = new Intent("com.mivorio.dev468896.app500418.Podcast_1604903905_a91217ab73.PlaylistManager.action.SAVE",
                null, this, Podcast_1604903905_a91217ab73_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME",
                "Podcast_1604903905_a91217ab73_playlist.json");
        Podcast_1604903905_a91217ab73_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }

    /**
     * Wraps the play intent in a service PendingIntent. PendingIntents that differ only in extras
     * are treated as the same, so callers pass a fresh request code to keep each track's intent
     * from replacing another's.
     */
    static PendingIntent buildPlayPendingIntent(Context context, Playlist playlist, int index, String title, int requestCode) {
        return PendingIntent.getService(context, requestCode, buildPlayIntent(context, playlist, index, title), 0);
    }

    /**
     * Builds the PLAY intent the audio service receives: track index, player type 2, playlist id
     * when there is a playlist, the manager's action prefix, an optional title, and a nested
     * PendingIntent that asks the manager to load this screen's JSON playlist.
     */
    private static Intent buildPlayIntent(Context context, Playlist playlist, int index, String title) {
        Intent intent = new Intent("com.mivorio.dev468896.app500418.audio.action.PLAY", null, context,
                AudioService.class);
        intent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", index);
        intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
        if (playlist != null) {
            intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYLIST_ID", playlist.id);
        }
        intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYLIST_MANAGER_PREFIX",
                Podcast_1604903905_a91217ab73_PlaylistManager.getActionPrefix());
        if (title != null && !title.isEmpty()) {
            intent.putExtra("com.mivorio.dev468896.app500418.extra.TITLE", title);
        }
        Intent loadIntent = Podcast_1604903905_a91217ab73_PlaylistManager.createLoadIntent(context,
                "Podcast_1604903905_a91217ab73_playlist.json");
        intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYLIST_LOAD_INTENT",
                PendingIntent.getService(context, RequestCodes.next(), loadIntent, 0));
        return intent;
    }

    /**
     * Builds share text as "title (artist, album, date) uri" using only the parts present, wrapped
     * in R.string.listening_to. For title "Ep 1", album "Talk", a date and no artist this gives
     * "Ep 1 (Talk, <date>) <uri>"; with no title only the uri is used, and with no item or uri the
     * format gets an empty string.
     */
    private String buildNowPlayingText(AudioItem item) {
        String text = "";
        if (item != null) {
            String title = item.title;
            if (title != null && title.length() > 0) {
                String artist = item.artist;
                String album = item.album;
                String date = item.date;
                boolean hasArtist = artist != null && artist.length() > 0;
                boolean hasAlbum = album != null && album.length() > 0;
                boolean hasDate = date != null && date.length() > 0;
                // The parenthesis is opened only when at least one of artist, album or date is
                // present; with a bare title the text is the title, a space and the uri.
                if (hasArtist || hasAlbum || hasDate) {
                    String details = title + " (";
                    if (hasArtist) {
                        details = details + artist;
                        if (hasAlbum) {
                            details = details + ", " + album;
                        }
                        if (hasDate) {
                            // The date string is parsed by DateParser and formatted with DateUtils
                            // using this activity's locale settings and the given flag value.
                            Date parsed = DateParser.parse(date);
                            details = details + ", " + DateUtils.formatDateTime(this, parsed.getTime(), 524304);
                        }
                    } else if (!hasAlbum) {
                        if (hasDate) {
                            Date parsed = DateParser.parse(date);
                            details = details + DateUtils.formatDateTime(this, parsed.getTime(), 524304);
                        }
                    } else {
                        details = details + album;
                        if (hasDate) {
                            Date parsed = DateParser.parse(date);
                            details = details + ", " + DateUtils.formatDateTime(this, parsed.getTime(), 524304);
                        }
                    }
                    title = details + ")";
                }
                text = (title.length() > 0 ? title + " " : title) + item.uri;
            } else {
                String uri = item.uri;
                if (uri != null && uri.length() > 0) {
                    text = item.uri;
                }
            }
        }
        return getString(R.string.listening_to, text);
    }

    /**
     * Asks the playlist manager to load the saved JSON playlist; the maximum age travels with the
     * request. onCreate passes 86400000 ms normally and 0 when the track info dialog is showing or
     * pending; onRestart passes 86400000. The result comes back as a PLAYLIST_LOADED or
     * PLAYLIST_NOT_LOADED broadcast.
     */
    private void loadPlaylist(long maxAgeMillis) {
        Intent intent = new Intent("com.mivorio.dev468896.app500418.Podcast_1604903905_a91217ab73.PlaylistManager.action.LOAD",
                null, this, Podcast_1604903905_a91217ab73_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME",
                "Podcast_1604903905_a91217ab73_playlist.json");
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
        startService(intent);
    }

    /**
     * Called by the detail fetch callbacks. The task and item are cleared first so
     * onSaveInstanceState stops saving a finished fetch; the dialog work is posted to the
     * UI-thread handler: drop the progress dialog, fill the info fields, reset the scroll to the
     * top and show dialog 2.
     */
    private void showTrackInfo(final AudioItem item, final DownloadResult result) {
        trackInfoTask = null;
        gettingTrackItem = null;
        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public final void run() {
                    removeDialog(3);
                    setTrackInfo(item, result);
                    trackInfoScrollY = 0;
                    showingTrackInfo = true;
                    showDialog(2);
                    isNewBadHtml(item.uri);
                }
            });
        }
    }

    /**
     * Applies a repeat mode to the service and to the playlist and stores its name under
     * REPEAT_MODE in private preferences; a single Toast is reused so quick changes replace its
     * text instead of stacking toasts.
     */
    private void setRepeatMode(Playlist.RepeatMode mode, String message) {
        if (audioService != null) {
            audioService.setRepeatMode(mode);
        }
        if (playlist != null) {
            playlist.repeatMode = mode;
        }
        SharedPreferences prefs = getSharedPreferences("com.mivorio.dev468896.app500418.SoundBoardActivity", Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", mode.name());
                // commit writes synchronously on the calling thread, so the value is on disk when
                // this returns.
                editor.commit();
            }
        }
        if (message != null && message.length() > 0 && message != null && message.length() > 0) {
            if (toast == null) {
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if (toast != null) {
                toast.setText(message);
                toast.show();
            }
        }
    }

    /**
     * Fills the fields onPrepareDialog shows. A non-empty download result adds the stream's song
     * title after two line breaks and builds five status lines: online or offline, current and
     * unique listeners, peak, maximum and bitrate. Otherwise only the item title is used and the
     * status text is empty, which hides that section.
     */
    private void setTrackInfo(AudioItem item, DownloadResult result) {
        String shoutcastText;
        // The empty result is recognised by reference with !=, not by equals.
        if (result != null && result != DownloadResult.empty()) {
            String lineSeparator = System.getProperty("line.separator");
            trackInfoTitle = result.getSongTitle().length() > 0
                    ? item.title + lineSeparator + lineSeparator + result.getSongTitle() : item.title;
            shoutcastText = new StringBuilder()
                    .append(getString(result.online != 0
                            ? R.string.metadata_status_online
                            : R.string.metadata_status_offline)).append(lineSeparator)
                    .append(getString(R.string.metadata_current_listeners,
                            Integer.valueOf(result.currentListeners), Integer.valueOf(result.uniqueListeners)))
                    .append(lineSeparator)
                    .append(getString(R.string.metadata_peak_listeners, Integer.valueOf(result.peakListeners)))
                    .append(lineSeparator)
                    .append(getString(R.string.metadata_max_listeners, Integer.valueOf(result.maxListeners)))
                    .append(lineSeparator)
                    .append(getString(R.string.metadata_bitrate, Integer.valueOf(result.bitrate))).toString();
        } else {
            trackInfoTitle = item.title;
            shoutcastText = "";
        }
        trackInfoShoutcast = shoutcastText;
        // Artist, album and year are cleared on every call, so those three sections of the info
        // dialog are hidden.
        trackInfoArtist = "";
        trackInfoAlbum = "";
        trackInfoYear = "";
        trackInfoDescription = item.description;
    }

    /**
     * One listener serves both buttons, so callers tell OK from Cancel by the which argument; back
     * or outside touch goes to the cancel listener instead.
     */
    private void showConfirmDialog(String message, DialogInterface.OnClickListener clickListener,
            DialogInterface.OnCancelListener cancelListener) {
        new AlertDialog.Builder(this).setMessage(message).setPositiveButton(android.R.string.ok, clickListener).setNegativeButton(android.R.string.cancel, clickListener).setOnCancelListener(cancelListener).create().show();
    }

    /**
     * True only when there is a cache, a non-empty file name and a file at the path the cache
     * builds for that name.
     */
    private boolean isCachedFilePresent(AudioCacheService cache, String fileName) {
        return cache != null && fileName != null && fileName.length() > 0
                && new File(cache.getFilePath(fileName)).exists();
    }

    /**
     * False for a null uri; otherwise true unless the uri is the one last recorded as returning no
     * stream status.
     */
    private boolean isNewBadHtml(String urlToHtml) {
        return urlToHtml != null && !urlToHtml.equals(lastBadHtml);
    }

    /**
     * Step two of setting a sound, after write settings is allowed: records what is pending, then
     * checks the storage permission. Without it, either a rationale dialog or a direct request
     * follows, using the sound type 1, 2 or 3 as request code so onRequestPermissionsResult can
     * finish. With it, the track is set now and the pending values are cleared.
     */
    private void checkStoragePermission(int ringtoneType, int itemId) {
        pendingPermissionType = ringtoneType;
        pendingTrackIndex = itemId;
        if (ContextCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE") != 0) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, "android.permission.WRITE_EXTERNAL_STORAGE")) {
                showConfirmDialog(getString(R.string.file_save_permission_request), new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_NEGATIVE:
                                pendingPermissionType = -1;
                                pendingTrackIndex = -1;
                                return;
                            case DialogInterface.BUTTON_POSITIVE:
                                // The stored type is used as request code; the pending values are
                                // left in place for onRequestPermissionsResult to read.
                                ActivityCompat.requestPermissions(Podcast_1604903905_a91217ab73.this,
                                        new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"},
                                        pendingPermissionType);
                                return;
                            default:
                                pendingPermissionType = -1;
                                pendingTrackIndex = -1;
                                return;
                        }
                    }
                }, new DialogInterface.OnCancelListener() {
                    @Override
                    public final void onCancel(DialogInterface dialog) {
                        pendingPermissionType = -1;
                        pendingTrackIndex = -1;
                    }
                });
                return;
            }
            ActivityCompat.requestPermissions(this, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"},
                    ringtoneType);
            return;
        }
        // Maps the menu's sound type to the RingtoneManager type: 1 ringtone and 2 notification
        // stay, 3 becomes 4, TYPE_ALARM.
        switch (ringtoneType) {
            case 1:
                setTrackAsSound(itemId, 1);
                break;
            case 2:
                setTrackAsSound(itemId, 2);
                break;
            case 3:
                setTrackAsSound(itemId, 4);
                break;
            default:
                break;
        }
        pendingPermissionType = -1;
        pendingTrackIndex = -1;
    }

    // Hands the loaded playlist to the audio service, keeping the service's current track if it plays this list.
    private void syncServicePlaylist(Playlist loaded) {
        // Nothing happens without a service or a loaded list; if the service has no playlist, it
        // simply receives the loaded one below.
        if (audioService != null && loaded != null) {
            Playlist servicePlaylist = audioService.getPlaylist();
            if (servicePlaylist != null) {
                Playlist.prepare();
                // If the service's list does not match the current playlist field, the loaded list
                // must at least be the same playlist as the service's, or the service is left
                // alone. Then the service's current track is looked up in the loaded list: the
                // same index if the item there matches, else by item, else by uri.
                if (!servicePlaylist.matches((Object) playlist)) {
                    if (!servicePlaylist.isSamePlaylist(loaded)) {
                        return;
                    }
                    // Example: the service is at index 3 playing episode X, and a refresh put X at
                    // index 5 in the loaded list. loaded.getItem(3) is not X, indexOf finds 5, and
                    // the loaded list's current index becomes 5.
                    int index = servicePlaylist.getCurrentIndex();
                    if (index == -1 || !AudioItem.areSame(loaded.getItem(index), audioService.getCurrentItem())) {
                        AudioItem currentItem = audioService.getCurrentItem();
                        if (currentItem != null) {
                            index = loaded.indexOf(currentItem);
                            if (index == -1) {
                                index = loaded.indexOfUri(currentItem.uri);
                            }
                        } else {
                            index = -1;
                        }
                    }
                    if (loaded.isValidIndex(index)) {
                        loaded.setCurrentIndex(index);
                    }
                }
                // The loaded list takes the service's playback state, so rows show play or pause
                // correctly after the swap.
                loaded.state = audioService.getState();
            }
            audioService.setPlaylist(loaded);
            audioService.playerType = 2;
        }
    }

    /**
     * Saves the text for rotation, finds the title view lazily and shows the text; if the layout
     * has no such view, only statusText is kept.
     */
    private void setTrackTitle(String trackTitle) {
        statusText = trackTitle;
        if (trackTitleView == null) {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(trackTitle);
        }
    }

    /**
     * Step one when the app may not change system settings: a confirm dialog, and on OK the system
     * write-settings screen for this package opened with request code 50. onActivityResult then
     * checks again and moves on to the storage permission step.
     */
    private void requestWriteSettingsPermission(int ringtoneType, int itemId) {
        pendingPermissionType = ringtoneType;
        pendingTrackIndex = itemId;
        showConfirmDialog(getString(R.string.write_settings_permission_request), new DialogInterface.OnClickListener() {
            @Override
            public final void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_NEGATIVE:
                        pendingPermissionType = -1;
                        pendingTrackIndex = -1;
                        return;
                    case DialogInterface.BUTTON_POSITIVE:
                        Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                        intent.setData(Uri.parse("package:com.mivorio.dev468896.app500418"));
                        startActivityForResult(intent, 50);
                        return;
                    default:
                        pendingPermissionType = -1;
                        pendingTrackIndex = -1;
                        return;
                }
            }
        }, new DialogInterface.OnCancelListener() {
            @Override
            public final void onCancel(DialogInterface dialog) {
                pendingPermissionType = -1;
                pendingTrackIndex = -1;
            }
        });
    }

    /**
     * Checks in order: storage mounted, a playlist, a valid row, not a live stream, and for
     * ringtones a phone radio. Each failure shows a toast naming the sound type or the error;
     * otherwise SetRingtoneService gets the item, the playlist folder and the RingtoneManager
     * type.
     */
    private void setTrackAsSound(int itemId, int ringtoneType) {
        if (canPlayTrackSound()) {
            if (playlist != null) {
                AudioItem item;
                if (playlist.isValidIndex(itemId)) {
                    item = playlist.getItem(itemId);
                } else {
                    item = null;
                }
                if (item != null) {
                    if (item.type.isLiveStream()) {
                        Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getSoundTypeName(ringtoneType)),
                                Toast.LENGTH_LONG).show();
                        return;
                    }
                    // Only ringtones need a phone radio; notification and alarm sounds are allowed
                    // on devices without one.
                    if (!hasCellularRadio() && ringtoneType == RingtoneManager.TYPE_RINGTONE) {
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                        return;
                    }
                    Intent intent = new Intent(this, SetRingtoneService.class);
                    intent.putExtra("com.mivorio.dev468896.app500418.SetRingtoneService.AUDIO_ITEM", item);
                    intent.putExtra("com.mivorio.dev468896.app500418.SetRingtoneService.AUDIO_FOLDER", playlist.folder);
                    intent.putExtra("com.mivorio.dev468896.app500418.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
                    startService(intent);
                    return;
                }
                Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                return;
            }
            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            return;
        }
        Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getSoundTypeName(ringtoneType)),
                Toast.LENGTH_LONG).show();
    }

    /**
     * Sets the playlist's current index first, so the list handed to the service already points at
     * the chosen row. Nothing is sent if the adapter has no item at that index or the service is
     * not connected.
     */
    private void playTrack(int index) {
        if (playlist != null) {
            playlist.setCurrentIndex(index);
        }
        PlaylistAdapter2 adapter = (PlaylistAdapter2) recyclerView.getAdapter();
        AudioItem newTrack;
        if (adapter != null) {
            newTrack = adapter.getItem(index);
        } else {
            newTrack = null;
        }
        if (newTrack != null && audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.playerType = 2;
            audioService.setAutoPlay(true);
            Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            intent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", index);
            if (cacheService != null) {
                // A saved position of 0 or more from the cache is sent as SEEK_TO, so the episode
                // resumes where it was left; -1 or less starts it normally.
                int savedPosition = cacheService.getPosition(newTrack.uri);
                if (savedPosition >= 0) {
                    intent.putExtra("com.mivorio.dev468896.app500418.extra.SEEK_TO", savedPosition);
                }
            }
            startService(intent);
            // Dropped so the next setTrackTitle looks the view up again.
            trackTitleView = null;
            // If the service was started but not bound, bind with the same intent so this screen
            // gets its reference.
            if (!serviceBound) {
                serviceBindRequested = true;
                bindService(intent, audioConnection, BIND_AUTO_CREATE);
            }
        }
    }

    /**
     * Turns a RingtoneManager type into its display name for toasts; any other value throws
     * IllegalArgumentException, so callers must pass 1, 2 or 4, not the menu's 3.
     */
    private String getSoundTypeName(int ringtoneType) {
        switch (ringtoneType) {
            case RingtoneManager.TYPE_RINGTONE:
                return getString(R.string.ringtone);
            case RingtoneManager.TYPE_NOTIFICATION:
                return getString(R.string.notification_sound);
            case RingtoneManager.TYPE_ALARM:
                return getString(R.string.alarm_sound);
            default:
                throw new IllegalArgumentException("Invalid type: " + String.valueOf(ringtoneType));
        }
    }

    /**
     * Finds the time label lazily; with no such view in the layout the text is dropped.
     */
    private void updateCurrentTime(String timeString) {
        if (currentTimeView == null) {
            currentTimeView = (TextView) findViewById(R.id.time_current);
        }
        if (currentTimeView != null) {
            currentTimeView.setText(timeString);
        }
    }

    private static boolean hasPlayerControls() {
        return false;
    }

    private static boolean showsNowPlayingText() {
        return false;
    }

    /**
     * Fixed at true, so setAutoPlay(isCacheEnabled()) always enables the cache.
     */
    private static boolean isCacheEnabled() {
        return true;
    }

    private static Playlist.RepeatMode getDefaultRepeatMode() {
        return Playlist.RepeatMode.OFF;
    }

    /**
     * Each call starts a new background sync; an earlier one still running is not cancelled, and
     * only the newest is kept in cacheTask.
     */
    private void startCacheSync() {
        cacheTask = new CacheSyncTask();
        if (cacheTask != null) {
            cacheTask.execute(new Void[0]);
        }
    }

    private static boolean isAutoPlayEnabled() {
        return false;
    }

    private static String buildEventKey() {
        return "Podcast".toLowerCase() + "_event";
    }

    /**
     * Forces a rebuild of the playlist from the resource arrays: an empty playlist with this
     * screen's id, manual source, shuffle mode, repeat off and the episode screen's class name is
     * published to the manager, which expands the file, title, description and type arrays and
     * saves the result. The outcome arrives as PLAYLIST_EXPANDED or an ERROR broadcast.
     */
    private void loadPlaylistFromExpander() {
        Intent intent = new Intent("com.mivorio.dev468896.app500418.Podcast_1604903905_a91217ab73.PlaylistManager.action.EXPAND",
                null, getApplicationContext(), Podcast_1604903905_a91217ab73_PlaylistManager.class);
        Playlist.PlaylistExpander builder = new Playlist.PlaylistExpander(this);
        builder.id = "Podcast_1604903905_a91217ab73/podcast_playlist_101";
        builder.source = Playlist.PlaylistSource.MANUAL;
        builder.shuffleMode = getShuffleMode();
        builder.repeatMode = Playlist.RepeatMode.OFF;
        builder.activityClassName = "com.mivorio.dev468896.app500418.Podcast_1604903905_a91217ab73_Episode";
        Podcast_1604903905_a91217ab73_PlaylistManager.setCurrentPlaylist(builder.build());
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILES_RES_ID",
                R.array.Podcast_1604903905_a91217ab73_track_files);
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.TITLES_RES_ID",
                R.array.Podcast_1604903905_a91217ab73_track_titles);
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                R.array.Podcast_1604903905_a91217ab73_track_descriptions);
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                R.array.Podcast_1604903905_a91217ab73_track_types);
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME",
                "Podcast_1604903905_a91217ab73_playlist.json");
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
        startService(intent);
        // The indicator stays on until PLAYLIST_EXPANDED or an ERROR_EXPANDING status stops it.
        startRefreshIndicator();
    }

    /**
     * Shows the current playlist: the first call creates the adapter with the row layout, later
     * calls give it the new playlist and cache. After restoring the scroll position it starts any
     * pending auto play, but only when the service is stopped, or paused on some other playlist.
     */
    private void refreshList() {
        if (recyclerView == null) {
            return;
        }
        if (recyclerView.getAdapter() == null) {
            recyclerView.setAdapter(new PlaylistAdapter2(this, this, this, playlist, cacheService,
                    R.layout.podcast_list_row_podcast_1604903905_a91217ab73));
        } else {
            PlaylistAdapter2 adapter = (PlaylistAdapter2) recyclerView.getAdapter();
            if (adapter != null) {
                adapter.setPlaylist(playlist);
                if (cacheService != null) {
                    adapter.setCache(cacheService);
                }
            }
        }
        restoreListPosition();
        if (playlist != null && audioService != null) {
            if (autoPlayTrack >= 0) {
                boolean samePlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
                // Reads as stopped OR (paused AND other playlist), since && binds tighter.
                // Example: autoPlayTrack 2 with the service paused on this same list gives no
                // playback, but autoPlayTrack is still reset to -1.
                if (audioService.isStopped() || audioService.isPaused() && !samePlaylist) {
                    playTrack(autoPlayTrack);
                }
                autoPlayTrack = -1;
            } else {
                if (!startPlaybackOnLoad) {
                    // Without a pending start request there is nothing more to do, and
                    // startPlaybackOnLoad stays false.
                    return;
                }
                boolean samePlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
                if (audioService.isStopped() || audioService.isPaused() && !samePlaylist) {
                    playTrack(0);
                }
            }
            startPlaybackOnLoad = false;
        }
    }

    private Playlist.ShuffleMode getShuffleMode() {
        Playlist.ShuffleMode shuffleMode = Playlist.ShuffleMode.SEQUENTIAL;
        if (shuffleMode == null) {
            if (playlist != null) {
                shuffleMode = playlist.shuffleMode;
            } else if (audioService != null) {
                shuffleMode = audioService.getShuffleMode();
            } else {
                shuffleMode = Playlist.ShuffleMode.SEQUENTIAL;
            }
        }
        return shuffleMode;
    }

    /**
     * Scrolls to the row stored under listIndex in this activity's preferences, or to row 0 when
     * none is stored.
     */
    private void restoreListPosition() {
        SharedPreferences preferences = getPreferences(0);
        if (preferences != null) {
            int listIndex = preferences.getInt("listIndex", 0);
            if (layoutManager != null) {
                layoutManager.scrollToPosition(listIndex);
            }
        }
    }

    /**
     * Stores the first fully visible row, or 0 when no row is fully visible (-1), plus the
     * playlist's state name and current track. Called from onPause and before a refresh.
     */
    private void saveListPosition() {
        if (layoutManager != null) {
            int firstVisible = layoutManager.findFirstCompletelyVisibleItemPosition();
            if (firstVisible == -1) {
                firstVisible = 0;
            }
            SharedPreferences preferences = getPreferences(0);
            if (preferences != null) {
                SharedPreferences.Editor editor = preferences.edit();
                if (editor != null) {
                    editor.putInt("listIndex", firstVisible);
                    if (playlist != null) {
                        editor.putString("playerState", playlist.state.name());
                        editor.putInt("currentTrack", playlist.getCurrentIndex());
                    }
                    editor.commit();
                }
            }
        }
    }

    /**
     * True when the service's playlist is the same playlist as this one, whether or not it is
     * actually playing; prev and next and AudioServiceReceiver use it to decide whether the
     * service is in charge.
     */
    private boolean isPlaylistPlaying() {
        return audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
    }

    /**
     * Before Android M any app may write settings; from M on the user must grant it.
     */
    private boolean canWriteSettings() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? Settings.System.canWrite(this) : true;
    }

    /**
     * A missing TelephonyManager counts as having a radio; phone type 0, PHONE_TYPE_NONE, means no
     * radio.
     */
    private boolean hasCellularRadio() {
        TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        return tm == null || tm.getPhoneType() != 0;
    }

    /**
     * True only when external storage is in the "mounted" state, Environment.MEDIA_MOUNTED.
     */
    private static boolean canPlayTrackSound() {
        return "mounted".equals(Environment.getExternalStorageState());
    }

    /**
     * With the menu item present the indicator starts now and refreshing stays false; without it
     * refreshing is set so onCreateOptionsMenu starts the indicator once the item exists.
     */
    private void startRefreshIndicator() {
        boolean z;
        if (refreshMenuItem != null) {
            MenuItemCompat.expandActionView(refreshMenuItem);
            z = false;
        } else {
            z = true;
        }
        refreshing = z;
    }

    @Override
    protected final void applyColors(int position, int duration) {
        // -1 means no position, so the last real one is kept.
        if (position != -1) {
            lastSeenPosition = position;
        }
    }

    @Override
    public final void onCreateItemContextMenu(ContextMenu menu, int index) {
        if (playlist != null && playlist.isValidIndex(index)) {
            AudioItem item = playlist.getItem(index);
            if (item != null) {
                menu.setHeaderTitle(item.title);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            if (cacheService != null) {
                boolean isCurrent = true;
                // Remote episodes that are not live and not yet cached get download-related items;
                // all other items take the second branch.
                if (item != null && item.isRemote() && !item.isLiveStream() && !cacheService.isCached(item.uri)) {
                    if (downloadMenuEnabled) {
                        CacheItem.CacheStatus status;
                        // Download is offered unless the episode is queued, downloading,
                        // downloaded or playing; download-and-play is further left out while it
                        // streams.
                        boolean downloadable = cacheService != null
                                && (status = cacheService.getStatus(item.uri)) != CacheItem.CacheStatus.QUEUED
                                && status != CacheItem.CacheStatus.DOWNLOADING
                                && status != CacheItem.CacheStatus.DOWNLOADED
                                && status != CacheItem.CacheStatus.PLAYING;
                        if (downloadable) {
                            if (cacheService.getStatus(item.uri) != CacheItem.CacheStatus.STREAMING) {
                                menu.add(11, index, 0, R.string.audio_context_menu_download_and_play);
                            }
                            menu.add(12, index, 0, R.string.audio_context_menu_download);
                        }
                    }
                    if (cacheService != null && cacheService.getStatus(item.uri) == CacheItem.CacheStatus.DOWNLOADING) {
                        menu.add(13, index, 0, R.string.audio_context_menu_cancel_download);
                    }
                    CacheItem.CacheStatus streamStatus;
                    // Stream is offered unless the episode is already streaming, downloading,
                    // downloaded or playing.
                    boolean streamable = cacheService != null
                            && (streamStatus = cacheService.getStatus(item.uri)) != CacheItem.CacheStatus.STREAMING
                            && streamStatus != CacheItem.CacheStatus.DOWNLOADING
                            && streamStatus != CacheItem.CacheStatus.DOWNLOADED
                            && streamStatus != CacheItem.CacheStatus.PLAYING;
                    if (streamable) {
                        menu.add(14, index, 0, R.string.audio_context_menu_stream);
                    }
                    // The row is current only when the service holds this playlist and the row is
                    // its current index; when isCurrent stays true audioService is known to be
                    // non-null, which the calls below rely on.
                    if (!(audioService != null && playlist.isSamePlaylist(audioService.getPlaylist())) || !playlist.isCurrentIndex(index)) {
                        isCurrent = false;
                    }
                    if (isCurrent && audioService.isPlaying()) {
                        menu.add(16, index, 0, R.string.audio_context_menu_pause);
                    }
                    if (isCurrent && (audioService.isPlaying() || audioService.isPaused())) {
                        menu.add(17, index, 0, R.string.audio_context_menu_stop);
                        if (audioService != null && audioService.getPosition() > 0) {
                            menu.add(18, index, 0, R.string.audio_context_menu_rewind);
                        }
                    } else if (cacheService.getPosition(item.uri) > 0) {
                        menu.add(18, index, 0, R.string.audio_context_menu_rewind);
                    }
                } else {
                    // Local, live or cached items use the playlist's own state instead of asking
                    // the service.
                    if (!(audioService != null && playlist.isSamePlaylist(audioService.getPlaylist())) || !playlist.isCurrentIndex(index)) {
                        isCurrent = false;
                    }
                    AudioService.PlaybackState state = playlist.state;
                    // Play is offered unless this is the current row and already Playing; pause
                    // needs Playing or Preparing; stop is offered in any state but Stopped.
                    if (!isCurrent || state != AudioService.PlaybackState.Playing) {
                        menu.add(15, index, 0, R.string.audio_context_menu_play);
                    }
                    if (isCurrent) {
                        if (state == AudioService.PlaybackState.Playing || state == AudioService.PlaybackState.Preparing) {
                            menu.add(16, index, 0, R.string.audio_context_menu_pause);
                        }
                        if (state != AudioService.PlaybackState.Stopped) {
                            menu.add(17, index, 0, R.string.audio_context_menu_stop);
                        }
                        if (audioService != null && audioService.getPosition() > 0) {
                            menu.add(18, index, 0, R.string.audio_context_menu_rewind);
                        }
                    } else if (cacheService.getPosition(item.uri) > 0) {
                        menu.add(18, index, 0, R.string.audio_context_menu_rewind);
                    }
                    // Delete is offered only for an item whose file is in the cache.
                    if (item != null && cacheService.isCached(item.uri)) {
                        menu.add(19, index, 0, R.string.audio_context_menu_delete);
                    }
                }
            }
            // Share is independent of the cache service and added whenever canShare is set.
            if (canShare) {
                menu.add(4, index, 0, R.string.audio_context_menu_share);
            }
        }
    }

    @Override
    protected final boolean isHomeActivity() {
        return false;
    }

    @Override
    public final String[] getActivityClasses() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected final String getActivityType() {
        return "Podcast";
    }

    @Override
    public final void onItemClick(int trackIndex) {
        if (trackIndex < 0) {
            return;
        }
        Intent intent = new Intent(this, Podcast_1604903905_a91217ab73_Episode.class);
        // FLAG_ACTIVITY_CLEAR_TOP reuses an episode screen already in the task and removes
        // activities above it, instead of stacking a new copy.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("TRACK_INDEX", trackIndex);
        Podcast_1604903905_a91217ab73_PlaylistManager.setCurrentPlaylist(playlist);
        AdLoader.showInterstitial(this, new IntentLauncher(this, intent));
    }

    @Override
    protected final String getActivityTitle() {
        return getString(R.string.Podcast_1604903905_a91217ab73_activity_title);
    }

    @Override
    protected final boolean isAdEnabled() {
        return adHelper.isEnabled(this, "none");
    }

    @Override
    protected final void setContentLayout() {
        setContentView(R.layout.audio_main);
    }

    @Override
    public final void loadAds() {
        super.loadAds();
        // The banner is loaded into contentAdLayout on top of whatever the base class loads.
        AdLoader.loadBanner(this, (LinearLayout) findViewById(R.id.contentAdLayout));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Return from the write-settings screen opened with request code 50: if writing is now
        // allowed and a sound request is pending, move on to the storage permission; otherwise the
        // request is dropped. Other codes only go to super.
        if (requestCode == 50) {
            if (canWriteSettings()) {
                if (pendingPermissionType != -1 && pendingTrackIndex != -1) {
                    checkStoragePermission(pendingPermissionType, pendingTrackIndex);
                }
            } else {
                pendingPermissionType = -1;
                pendingTrackIndex = -1;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        if (v != null) {
            int viewId = v.getId();
            // Play hands the playlist to the service and plays its current index, or index 0 when
            // there is no playlist.
            if (viewId == R.id.play) {
                if (audioService != null) {
                    audioService.setPlaylist(playlist);
                    audioService.playerType = 2;
                    Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                    intent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX",
                            playlist != null ? playlist.getCurrentIndex() : 0);
                    intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
                    startService(intent);
                    buildEventKey();
                    getString(R.string.Podcast_1604903905_a91217ab73_activity_title);
                }
            } else if (viewId == R.id.pause) {
                if (audioService != null) {
                    startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
                }
            } else if (viewId == R.id.stop) {
                if (audioService != null) {
                    startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                }
            } else if (viewId == R.id.prev) {
                // When the service holds this playlist it moves to the previous track; otherwise
                // only the playlist's index moves and the rows are redrawn to show the new current
                // row.
                if (isPlaylistPlaying()) {
                    startService(new Intent(audioService.getPreviousAction(), null, this, audioService.getClass()));
                } else if (playlist != null) {
                    playlist.previous();
                    RecyclerView.Adapter adapter = recyclerView.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if (viewId == R.id.next) {
                if (isPlaylistPlaying()) {
                    startService(new Intent(audioService.getNextAction(), null, this, audioService.getClass()));
                } else if (playlist != null) {
                    playlist.next(Playlist.AdvanceReason.MANUAL);
                    RecyclerView.Adapter adapter = recyclerView.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if (viewId == R.id.indicator_shuffle) {
                if (getShuffleMode() == Playlist.ShuffleMode.SEQUENTIAL) {
                    Playlist.ShuffleMode shuffleMode = Playlist.ShuffleMode.SHUFFLE;
                    getString(R.string.audio_shuffle_is_on);
                } else {
                    Playlist.ShuffleMode shuffleMode = Playlist.ShuffleMode.SEQUENTIAL;
                    getString(R.string.audio_shuffle_is_off);
                }
            } else if (viewId == R.id.indicator_repeat) {
                switch (Playlist.RepeatMode.OFF) {
                    case OFF:
                        setRepeatMode(Playlist.RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
                        return;
                    case ONE_TRACK:
                        setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
                        return;
                    case ALL_TRACKS:
                        setRepeatMode(Playlist.RepeatMode.OFF, getString(R.string.repeat_is_off));
                        return;
                    default:
                        break;
                }
            }
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // The item id is the row index set when the menu was built; -1 means an item that does not
        // belong to a row, so the base class handles it.
        int itemId = item.getItemId();
        if (itemId == -1) {
            return super.onContextItemSelected(item);
        }
        int groupId = item.getGroupId();
        // Group 6 stores the chosen item and opens progress dialog 3, whose onPrepareDialog starts
        // the detail fetch.
        if (groupId == 6) {
            if (playlist != null) {
                AudioItem selected = playlist.getItem(itemId);
                if (selected != null) {
                    gettingTrackItem = selected;
                    showDialog(3);
                }
            }
            return true;
        }
        switch (groupId) {
            // Groups 1 to 3 set a system sound. Write-settings permission comes first; if it is
            // missing, requestWriteSettingsPermission takes over and resumes through
            // onActivityResult, else the storage check runs directly.
            case 1:
                if (canSetRingtone) {
                    if (canWriteSettings()) {
                        checkStoragePermission(1, itemId);
                    } else {
                        requestWriteSettingsPermission(1, itemId);
                    }
                }
                return true;
            case 2:
                if (canSetNotificationSound) {
                    if (canWriteSettings()) {
                        checkStoragePermission(2, itemId);
                    } else {
                        requestWriteSettingsPermission(2, itemId);
                    }
                }
                return true;
            case 3:
                if (canSetAlarmSound) {
                    if (canWriteSettings()) {
                        checkStoragePermission(3, itemId);
                    } else {
                        requestWriteSettingsPermission(3, itemId);
                    }
                }
                return true;
            case 4:
                // Shares the row's text; buildNowPlayingText wraps even an empty detail in the
                // listening_to format.
                if (canShare) {
                    Intent shareIntent = null;
                    if (playlist != null) {
                        AudioItem selected = playlist.getItem(itemId);
                        if (selected != null) {
                            String text = buildNowPlayingText(selected);
                            String shareText = text.length() == 0
                                    ? getString(R.string.listening_to, ActivityUtils.getActivityTitle(this, selectedIndex))
                                    : text;
                            shareIntent = new Intent("android.intent.action.SEND");
                            shareIntent.setType("text/plain");
                            shareIntent.putExtra("android.intent.extra.TEXT", shareText);
                        } else {
                            Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                    if (shareIntent != null) {
                        startActivity(shareIntent);
                    }
                }
                return true;
            // Download and play: a PendingIntent that plays this row is created with a fresh
            // request code and given to the cache, either through the bound service or through a
            // DOWNLOAD intent with the AUTOPLAY extras when the service is not bound.
            case 11:
                if (playlist != null) {
                    AudioItem selected = playlist.getItem(itemId);
                    if (selected != null && selected.isRemote() && !selected.type.isLiveStream()) {
                        int requestCode = RequestCodes.next();
                        PendingIntent playIntent = buildPlayPendingIntent(this, playlist, itemId, selected.title, requestCode);
                        if (playIntent != null) {
                            if (cacheService != null) {
                                cacheService.download(selected.uri, false, true, playIntent);
                            } else {
                                Intent downloadIntent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD",
                                        null, getApplicationContext(), AudioCacheService.class);
                                downloadIntent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", selected.uri);
                                downloadIntent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY", true);
                                downloadIntent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY_INTENT", playIntent);
                                startService(downloadIntent);
                            }
                            buildEventKey();
                            getString(R.string.Podcast_1604903905_a91217ab73_activity_title);
                            return true;
                        }
                        // Reached only when the PendingIntent could not be created.
                        Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
                    }
                }
                return true;
            // Download only: the same two routes as above, with auto play off.
            case 12:
                if (playlist != null) {
                    AudioItem selected = playlist.getItem(itemId);
                    if (selected != null && selected.isRemote() && !selected.type.isLiveStream()) {
                        if (cacheService == null) {
                            Intent downloadIntent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD",
                                    null, getApplicationContext(), AudioCacheService.class);
                            downloadIntent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", selected.uri);
                            downloadIntent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY", false);
                            startService(downloadIntent);
                        } else {
                            cacheService.download(selected.uri, false);
                        }
                    }
                }
                return true;
            // Cancel needs the bound cache service; without it nothing happens.
            case 13:
                if (playlist != null && cacheService != null) {
                    AudioItem selected = playlist.getItem(itemId);
                    if (selected != null) {
                        cacheService.cancelDownload(selected.uri);
                    }
                }
                return true;
            // Stream and play both go through playTrack, which also sends any saved position.
            case 14:
            case 15:
                playTrack(itemId);
                buildEventKey();
                getString(R.string.Podcast_1604903905_a91217ab73_activity_title);
                return true;
            case 16:
                // Pause and stop act only on the row the service is currently playing from this
                // playlist; any other row is ignored.
                if (audioService != null && playlist != null
                        && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(itemId)) {
                    audioService.playerType = 2;
                    audioService.setAutoPlay(true);
                    startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
                }
                return true;
            case 17:
                if (audioService != null && playlist != null
                        && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(itemId)) {
                    audioService.playerType = 2;
                    audioService.setAutoPlay(true);
                    startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                }
                return true;
            case 18:
                // Rewind: for the playing row the service seeks to 0 and the saved position is
                // reset; for another row only the saved position is reset, so the next playTrack
                // sends SEEK_TO 0. The rows are redrawn only if something changed.
                if (audioService != null && playlist != null) {
                    boolean rewound = false;
                    if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(itemId)) {
                        audioService.playerType = 2;
                        audioService.setAutoPlay(true);
                        audioService.seekTo(0);
                        if (cacheService != null) {
                            cacheService.setPosition(playlist.getUri(itemId), 0);
                        }
                        rewound = true;
                    } else if (cacheService != null) {
                        cacheService.setPosition(playlist.getUri(itemId), 0);
                        rewound = true;
                    }
                    if (rewound) {
                        RecyclerView.Adapter adapter = recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
                return true;
            case 19:
                // Delete goes to the bound service or, without it, as a DELETE intent; the DELETED
                // broadcast then shows a toast.
                if (playlist != null) {
                    AudioItem selected = playlist.getItem(itemId);
                    if (selected != null) {
                        if (cacheService == null) {
                            Intent deleteIntent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DELETE",
                                    null, getApplicationContext(), AudioCacheService.class);
                            deleteIntent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", selected.uri);
                            startService(deleteIntent);
                        } else {
                            cacheService.delete(selected.uri);
                        }
                    }
                }
                return true;
            default:
                return super.onContextItemSelected(item);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        broadcastManager = LocalBroadcastManager.getInstance(this);
        setActivityTitle(R.string.Podcast_1604903905_a91217ab73_activity_title);
        // The recycler view is looked up right after super.onCreate, so the content view holding
        // R.id.recycler must exist by then.
        recyclerView = (RecyclerView) findViewById(R.id.recycler);
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        boolean trackInfoPending;
        // trackInfoPending is true when the info dialog was open or a detail fetch was running
        // before the restart; it decides the maximum age passed to loadPlaylist below.
        if (savedInstanceState != null) {
            trackInfoPending = savedInstanceState.getBoolean(SHOWING_TRACK_INFO);
            showingTrackInfo = trackInfoPending;
            lastBadHtml = savedInstanceState.getString(LAST_BAD_7_HTML);
            // A fetch that was running is not restarted here; the item is restored so the
            // recreated dialog 3 can start it again in onPrepareDialog.
            gettingTrackItem = (AudioItem) savedInstanceState.getParcelable(GETTING_TRACK_INFO);
            if (gettingTrackItem != null) {
                trackInfoPending = true;
            }
            trackInfoTitle = savedInstanceState.getString(TRACK_INFO_TITLE);
            trackInfoAlbum = savedInstanceState.getString(TRACK_INFO_ALBUM);
            trackInfoArtist = savedInstanceState.getString(TRACK_INFO_ARTIST);
            trackInfoYear = savedInstanceState.getString(TRACK_INFO_YEAR);
            trackInfoShoutcast = savedInstanceState.getString(TRACK_INFO_SHOUTCAST);
            trackInfoDescription = savedInstanceState.getString(TRACK_INFO_DESCRIPTION);
            trackInfoScrollY = savedInstanceState.getInt(TRACK_INFO_SCROLL_Y, 0);
            statusText = savedInstanceState.getString(STATUS_TEXT);
            if (statusText != null) {
                setTrackTitle(statusText);
            }
            refreshing = savedInstanceState.getBoolean(START_PLAYBACK_WHEN_ACTION_READY);
            needRefreshAction = savedInstanceState.getBoolean(NEED_REFRESH_ACTION);
            playlistExpandable = savedInstanceState.getBoolean(PLAYLIST_EXPANDABLE);
        } else {
            trackInfoPending = false;
        }
        Intent intent = getIntent();
        // The auto play extra is read only on a fresh start, so a rotation does not start the
        // track again.
        if ((intent != null) && (savedInstanceState == null)) {
            autoPlayTrack = intent.getIntExtra("AutoPlayTrack", -1);
            intent.getBooleanExtra("fromNotification", false);
        }
        startPlaybackOnLoad = false;
        // If the manager is idle: an expandable playlist is loaded from its saved JSON, while any
        // other playlist is built straight from the resource arrays and shown at once. If the
        // manager is busy, its broadcast will deliver the playlist; the flags are only recomputed
        // on a fresh start and the indicator is shown if it is expanding.
        if (!Podcast_1604903905_a91217ab73_PlaylistManager.isLoadingOrExpanding(this)) {
            playlistExpandable = Playlist.isExpandable(this, R.array.Podcast_1604903905_a91217ab73_track_types,
                    R.array.Podcast_1604903905_a91217ab73_track_files);
            if (playlistExpandable) {
                needRefreshAction = true;
                // Example: a normal start passes 86400000 ms as maximum age; with the info dialog
                // open or pending it passes 0.
                loadPlaylist(!showingTrackInfo && !trackInfoPending ? 86400000L : 0L);
            } else {
                Playlist.PlaylistExpander builder = new Playlist.PlaylistExpander(this);
                builder.id = "Podcast_1604903905_a91217ab73/podcast_playlist_101";
                Playlist.PlaylistExpander resourceBuilder = builder.addTracks(this,
                        R.array.Podcast_1604903905_a91217ab73_track_files,
                        R.array.Podcast_1604903905_a91217ab73_track_titles,
                        R.array.Podcast_1604903905_a91217ab73_track_descriptions,
                        R.array.Podcast_1604903905_a91217ab73_track_types);
                resourceBuilder.source = Playlist.PlaylistSource.MANUAL;
                resourceBuilder.shuffleMode = getShuffleMode();
                resourceBuilder.repeatMode = Playlist.RepeatMode.OFF;
                resourceBuilder.activityClassName = "com.mivorio.dev468896.app500418.Podcast_1604903905_a91217ab73_Episode";
                playlist = resourceBuilder.build();
                refreshList();
            }
        } else {
            if (savedInstanceState == null) {
                needRefreshAction = playlistExpandable = Playlist.isExpandable(this,
                        R.array.Podcast_1604903905_a91217ab73_track_types,
                        R.array.Podcast_1604903905_a91217ab73_track_files);
            }
            if (Podcast_1604903905_a91217ab73_PlaylistManager.isExpanding(this)) {
                startRefreshIndicator();
            }
        }
        // Hardware volume keys control the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        AdLoader.loadBanner(this, (LinearLayout) findViewById(R.id.contentAdLayout));
        Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null) {
            displayRotation = display.getRotation();
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch (id) {
            case 2:
                trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
                dialog = new AlertDialog.Builder(this).setCancelable(true).setView(trackInfoView).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialogInterface, int which) {
                        showingTrackInfo = false;
                    }
                }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public final void onCancel(DialogInterface dialogInterface) {
                        showingTrackInfo = false;
                    }
                }).create();
                break;
            case 3:
                ProgressDialog progressDialog = new ProgressDialog(this);
                dialog = progressDialog;
                progressDialog.setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public final void onCancel(DialogInterface dialogInterface) {
                        if (trackInfoTask != null) {
                            trackInfoTask.cancel(true);
                            trackInfoTask = null;
                            gettingTrackItem = null;
                            removeDialog(3);
                        }
                    }
                });
                break;
            default:
                dialog = super.onCreateDialog(id);
                break;
        }
        return dialog;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater mi = getMenuInflater();
        mi.inflate(R.menu.podcast_list_options_menu, menu);
        if (showShareIcon) {
            MenuItem menuItem = menu.findItem(R.id.share);
            if (menuItem != null) {
                menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                if (menuItem != null) {
                    menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    menuItem.setIcon(R.drawable.ic_share_black_24dp);
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }
        if (needRefreshAction) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (refreshing) {
                startRefreshIndicator();
            }
        } else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }
        return super.createOptionsMenu(mi, menu);
    }

    @Override
    public void onDestroy() {
        if (trackInfoTask != null) {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }
        gettingTrackItem = null;
        audioService = null;
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;
        switch (item.getItemId()) {
            case R.id.goto_current_track:
                if (playlist != null && audioService != null) {
                    boolean isMyPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
                    int index = playlist.getCurrentIndex();
                    if (isMyPlaylist && index != -1) {
                        Intent intent = new Intent(this, Podcast_1604903905_a91217ab73_Episode.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.putExtra("TRACK_INDEX", index);
                        Podcast_1604903905_a91217ab73_PlaylistManager.setCurrentPlaylist(playlist);
                        startActivity(intent);
                        handled = true;
                        break;
                    }
                }
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                handled = true;
                break;
            case R.id.preferences:
                startActivity(new Intent(this, PodcastPreferences.class));
                handled = true;
                break;
            case R.id.refresh:
                saveListPosition();
                loadPlaylistFromExpander();
                buildEventKey();
                getString(R.string.Podcast_1604903905_a91217ab73_activity_title);
                handled = true;
                break;
            case R.id.repeat_mode_all:
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
                    handled = true;
                } else {
                    handled = false;
                }
                break;
            case R.id.repeat_mode_off:
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.OFF, null);
                    handled = true;
                } else {
                    handled = false;
                }
                break;
            case R.id.repeat_mode_single:
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
                    handled = true;
                } else {
                    handled = false;
                }
                break;
            case R.id.share: {
                String text = "";
                // Share prefers the service's now-playing text when it is prepared, skipping the
                // no_track placeholder, and appends the current item's uri; without a prepared
                // service it builds text from the playlist's current item, and with no text at all
                // it falls back to the screen title.
                if (audioService != null && audioService.isPrepared()) {
                    String title = audioService.getNowPlayingText();
                    if (title != null && title.length() > 0 && !title.equals(getString(R.string.no_track))) {
                        text = getString(R.string.listening_to, title);
                    }
                    AudioItem currentItem = audioService.getCurrentItem();
                    if (currentItem != null) {
                        if (text.length() > 0) {
                            text = text + " ";
                        }
                        text = text + currentItem.uri;
                    }
                } else if (playlist != null && playlist.getCurrentIndex() != -1) {
                    text = buildNowPlayingText(playlist.getCurrentItem());
                }
                String shareText = text.length() == 0
                        ? getString(R.string.listening_to, ActivityUtils.getActivityTitle(this, selectedIndex))
                        : text;
                Intent intent = new Intent("android.intent.action.SEND");
                intent.setType("text/plain");
                intent.putExtra("android.intent.extra.TEXT", shareText);
                startActivity(intent);
                handled = true;
                break;
            }
            case R.id.shuffle_mode_off: {
                Playlist.ShuffleMode shuffleMode = Playlist.ShuffleMode.SEQUENTIAL;
                handled = false;
                break;
            }
            case R.id.shuffle_mode_on: {
                Playlist.ShuffleMode shuffleMode = Playlist.ShuffleMode.SHUFFLE;
                handled = false;
                break;
            }
            case R.id.stop:
                if (audioService != null) {
                    startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                }
                handled = true;
                break;
            default:
                handled = false;
                break;
        }
        // Items not handled here, including the shuffle items, fall through to the base class.
        return handled || super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
        // The scroll position and player state are saved every time the screen leaves the
        // foreground.
        saveListPosition();
        retainingInstance = false;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        if (id == 2) {
            if (showingTrackInfo && trackInfoView != null) {
                TextView titleView = (TextView) trackInfoView.findViewById(R.id.title_text);
                if (titleView != null) {
                    // A null or empty title shows the track_has_no_title text instead.
                    titleView.setText(trackInfoTitle != null && trackInfoTitle.length() > 0 ? trackInfoTitle
                            : getString(R.string.track_has_no_title));
                }
                View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
                View artistLine = trackInfoView.findViewById(R.id.artist_line);
                TextView artistText = (TextView) trackInfoView.findViewById(R.id.artist_text);
                // Each section (artist, album, year, status, description) shows its heading, rule
                // and text only when its value is non-empty; otherwise all three are GONE so no
                // empty heading is left.
                if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                    if (artistHeading != null) {
                        artistHeading.setVisibility(View.VISIBLE);
                    }
                    if (artistLine != null) {
                        artistLine.setVisibility(View.VISIBLE);
                    }
                    if (artistText != null) {
                        artistText.setText(trackInfoArtist);
                        artistText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (artistHeading != null) {
                        artistHeading.setVisibility(View.GONE);
                    }
                    if (artistLine != null) {
                        artistLine.setVisibility(View.GONE);
                    }
                    if (artistText != null) {
                        artistText.setVisibility(View.GONE);
                    }
                }
                View albumHeading = trackInfoView.findViewById(R.id.album_heading);
                View albumLine = trackInfoView.findViewById(R.id.album_line);
                TextView albumText = (TextView) trackInfoView.findViewById(R.id.album_text);
                if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                    if (albumHeading != null) {
                        albumHeading.setVisibility(View.VISIBLE);
                    }
                    if (albumLine != null) {
                        albumLine.setVisibility(View.VISIBLE);
                    }
                    if (albumText != null) {
                        albumText.setText(trackInfoAlbum);
                        albumText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (albumHeading != null) {
                        albumHeading.setVisibility(View.GONE);
                    }
                    if (albumLine != null) {
                        albumLine.setVisibility(View.GONE);
                    }
                    if (albumText != null) {
                        albumText.setVisibility(View.GONE);
                    }
                }
                View yearHeading = trackInfoView.findViewById(R.id.year_heading);
                View yearLine = trackInfoView.findViewById(R.id.year_line);
                TextView yearText = (TextView) trackInfoView.findViewById(R.id.year_text);
                if (trackInfoYear != null && trackInfoYear.length() > 0) {
                    if (yearHeading != null) {
                        yearHeading.setVisibility(View.VISIBLE);
                    }
                    if (yearLine != null) {
                        yearLine.setVisibility(View.VISIBLE);
                    }
                    if (yearText != null) {
                        yearText.setText(trackInfoYear);
                        yearText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (yearHeading != null) {
                        yearHeading.setVisibility(View.GONE);
                    }
                    if (yearLine != null) {
                        yearLine.setVisibility(View.GONE);
                    }
                    if (yearText != null) {
                        yearText.setVisibility(View.GONE);
                    }
                }
                View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
                View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
                TextView shoutcastText = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                    if (shoutcastHeading != null) {
                        shoutcastHeading.setVisibility(View.VISIBLE);
                    }
                    if (shoutcastLine != null) {
                        shoutcastLine.setVisibility(View.VISIBLE);
                    }
                    if (shoutcastText != null) {
                        shoutcastText.setText(trackInfoShoutcast);
                        shoutcastText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (shoutcastHeading != null) {
                        shoutcastHeading.setVisibility(View.GONE);
                    }
                    if (shoutcastLine != null) {
                        shoutcastLine.setVisibility(View.GONE);
                    }
                    if (shoutcastText != null) {
                        shoutcastText.setVisibility(View.GONE);
                    }
                }
                View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
                View descriptionLine = trackInfoView.findViewById(R.id.description_line);
                TextView descriptionText = (TextView) trackInfoView.findViewById(R.id.description_text);
                if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                    if (descriptionHeading != null) {
                        descriptionHeading.setVisibility(View.VISIBLE);
                    }
                    if (descriptionLine != null) {
                        descriptionLine.setVisibility(View.VISIBLE);
                    }
                    if (descriptionText != null) {
                        descriptionText.setText(trackInfoDescription);
                        descriptionText.setVisibility(View.VISIBLE);
                        final ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                        if (scrollView != null) {
                            // The scroll is posted so it runs after the new text is laid out; the
                            // offset is 0 for fresh info and the saved value after a rotation.
                            scrollView.post(new Runnable() {
                                @Override
                                public final void run() {
                                    scrollView.scrollTo(0, trackInfoScrollY);
                                }
                            });
                        }
                    }
                } else {
                    if (descriptionHeading != null) {
                        descriptionHeading.setVisibility(View.GONE);
                    }
                    if (descriptionLine != null) {
                        descriptionLine.setVisibility(View.GONE);
                    }
                    if (descriptionText != null) {
                        descriptionText.setVisibility(View.GONE);
                    }
                }
            }
        } else if (id == 3) {
            final AudioItem item = gettingTrackItem;
            if (item != null) {
                // Live streams: a uri not recorded as bad is looked up with a Downloader; an empty
                // or null result records the uri in lastBadHtml, so reopening the same stream
                // shows the plain info at once without a new lookup.
                if (item.type.isLiveStream()) {
                    if (isNewBadHtml(item.uri)) {
                        gettingTrackItem = item;
                        Downloader.DownloadListener2 streamReceiver = new Downloader.DownloadListener2() {
                            @Override
                            public void onDownloadComplete(DownloadResult result) {
                                if (result == null || result == DownloadResult.empty()) {
                                    lastBadHtml = item.uri;
                                }
                                showTrackInfo(item, result);
                            }
                        };
                        Downloader downloader = new Downloader(streamReceiver);
                        trackInfoTask = downloader;
                        downloader.execute(new String[]{item.uri});
                        return;
                    }
                    showTrackInfo(item, DownloadResult.empty());
                    return;
                }
                gettingTrackItem = item;
                // Non-stream items get their details through a MetadataListener that shows the
                // dialog when the lookup finishes.
                MetadataListener receiver = new MetadataListener() {
                    @Override
                    public void onMetadataLoaded(TrackInfo result) {
                        // Tags are not shown here: the dialog takes the item's own title and
                        // description, as for a stream with no status.
                        showTrackInfo(item, DownloadResult.empty());
                    }
                };
                // Asset items are opened from the app's assets: with folder "audio" and uri
                // "ep1.mp3" the path is "audio/ep1.mp3"; a null or empty folder uses "ep1.mp3"
                // alone.
                if (item.isAsset()) {
                    AssetInfoTask assetTask = new AssetInfoTask(receiver);
                    trackInfoTask = assetTask;
                    try {
                        String fileName = item.uri;
                        String folder = playlist != null ? playlist.folder : null;
                        String assetPath = folder != null && !"".equals(folder) ? folder + "/" + fileName : fileName;
                        assetTask.execute(new AssetFileDescriptor[]{getAssets().openFd(assetPath)});
                        return;
                    } catch (IOException e) {
                        e.printStackTrace();
                        trackInfoTask = null;
                        gettingTrackItem = null;
                        if (handler != null) {
                            handler.post(new Runnable() {
                                @Override
                                public final void run() {
                                    showTrackInfo(item, DownloadResult.empty());
                                }
                            });
                        }
                        return;
                    }
                }
                // Other items are looked up by uri with a MetadataLoadTask.
                MetadataLoadTask loadTask = new MetadataLoadTask(receiver);
                trackInfoTask = loadTask;
                loadTask.execute(new String[]{item.uri});
                return;
            }
            // Without a pending item there is nothing to fetch, so the progress dialog is removed
            // on a later pass of the handler.
            if (handler != null) {
                handler.post(new Runnable() {
                    @Override
                    public final void run() {
                        removeDialog(3);
                    }
                });
            }
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem menuItem = menu.findItem(R.id.goto_current_track);
        if (menuItem != null) {
            boolean visible = false;
            if (playlist != null && audioService != null) {
                boolean isMyPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
                int index = playlist.getCurrentIndex();
                if (isMyPlaylist && index != -1) {
                    visible = true;
                }
            }
            menuItem.setVisible(visible);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 1:
                if (grantResults.length > 0 && grantResults[0] == 0) {
                    setTrackAsSound(pendingTrackIndex, 1);
                }
                break;
            case 2:
                if (grantResults.length > 0 && grantResults[0] == 0) {
                    setTrackAsSound(pendingTrackIndex, 2);
                }
                break;
            case 3:
                if (grantResults.length > 0 && grantResults[0] == 0) {
                    setTrackAsSound(pendingTrackIndex, 4);
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
        pendingPermissionType = -1;
        pendingTrackIndex = -1;
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        if (playlistExpandable) {
            AdLoader.reset();
            PlaylistStatus status = Podcast_1604903905_a91217ab73_PlaylistManager.readStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                loadPlaylistFromExpander();
                return;
            }
            if (status == PlaylistStatus.SAVED) {
                loadPlaylist(86400000L);
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        retainingInstance = true;
        return super.onRetainCustomNonConfigurationInstance();
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        if (gettingTrackItem != null) {
            savedInstanceState.putParcelable(GETTING_TRACK_INFO, gettingTrackItem);
        }
        savedInstanceState.putString(LAST_BAD_7_HTML, lastBadHtml);
        savedInstanceState.putBoolean(SHOWING_TRACK_INFO, showingTrackInfo);
        if (showingTrackInfo && trackInfoView != null) {
            View scrollView = trackInfoView.findViewById(R.id.scrollview);
            if (scrollView != null) {
                trackInfoScrollY = scrollView.getScrollY();
                savedInstanceState.putInt(TRACK_INFO_SCROLL_Y, trackInfoScrollY);
            }
        }
        savedInstanceState.putString(TRACK_INFO_TITLE, trackInfoTitle);
        savedInstanceState.putString(TRACK_INFO_ALBUM, trackInfoAlbum);
        savedInstanceState.putString(TRACK_INFO_ARTIST, trackInfoArtist);
        savedInstanceState.putString(TRACK_INFO_YEAR, trackInfoYear);
        savedInstanceState.putString(TRACK_INFO_SHOUTCAST, trackInfoShoutcast);
        savedInstanceState.putString(TRACK_INFO_DESCRIPTION, trackInfoDescription);
        savedInstanceState.putBoolean(START_PLAYBACK_WHEN_ACTION_READY, refreshing);
        savedInstanceState.putBoolean(NEED_REFRESH_ACTION, needRefreshAction);
        savedInstanceState.putBoolean(PLAYLIST_EXPANDABLE, playlistExpandable);
        savedInstanceState.putString(STATUS_TEXT, statusText);
    }

    @Override
    public void onStart() {
        super.onStart();
        Intent intent;
        playerType = PodcastPreferences.getPlayerType(this);
        if (!serviceBound && !serviceBindRequested) {
            serviceBindRequested = true;
            intent = new Intent("com.mivorio.dev468896.app500418.audio.action.START", null, this, AudioService.class);
            intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
            bindService(intent, audioConnection, BIND_AUTO_CREATE);
        }
        if (!cacheServiceBound && !cacheServiceBinding) {
            cacheServiceBinding = true;
            intent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.START", null,
                    getApplicationContext(), AudioCacheService.class);
            // The cache service is started as well as bound, so it keeps running after onStop
            // unbinds it until it stops itself.
            startService(intent);
            bindService(intent, cacheConnection, 65);
        } else if (cacheServiceBound && cacheService != null) {
            cacheService.mergeAndDelete("audio_cache.dat");
            cacheService.setCurrentFile("Podcast_1604903905_a91217ab73_cache.dat");
        }
        IntentFilter intentFilter;
        if (cacheReceiver == null) {
            intentFilter = new IntentFilter("com.mivorio.dev468896.app500418.AudioCache.broadcast.DOWNLOADED");
            intentFilter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.STATUS_CHANGE");
            intentFilter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.ALREADY_IN_CACHE");
            intentFilter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.DELETED");
            intentFilter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.LOADED");
            intentFilter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.CANCELLED");
            intentFilter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.ERROR");
            intentFilter.addCategory("android.intent.category.DEFAULT");
            cacheReceiver = new AudioCacheServiceReceiver();
            if (cacheReceiver != null) {
                broadcastManager.registerReceiver(cacheReceiver, intentFilter);
            }
        }
        if (audioServiceReceiver == null) {
            intentFilter = new IntentFilter("com.mivorio.dev468896.app500418.broadcast.STATE_CHANGED");
            intentFilter.addAction("com.mivorio.dev468896.app500418.broadcast.NOW_PLAYING_TEXT_CHANGED");
            intentFilter.addAction("com.mivorio.dev468896.app500418.broadcast.POSITION_CHANGED");
            intentFilter.addAction("com.mivorio.dev468896.app500418.broadcast.TRACK_CHANGED");
            intentFilter.addAction("com.mivorio.dev468896.app500418.broadcast.ERROR");
            intentFilter.addCategory("android.intent.category.DEFAULT");
            audioServiceReceiver = new AudioServiceReceiver();
            if (audioServiceReceiver != null) {
                broadcastManager.registerReceiver(audioServiceReceiver, intentFilter);
            }
        }
        if (ringtoneReceiver == null) {
            intentFilter = new IntentFilter("com.mivorio.dev468896.app500418.SetRingtoneService.RINGTONE_SET");
            intentFilter.addAction("com.mivorio.dev468896.app500418.SetRingtoneService.ERROR");
            intentFilter.addCategory("android.intent.category.DEFAULT");
            ringtoneReceiver = new SetRingtoneReceiver();
            if (ringtoneReceiver != null) {
                broadcastManager.registerReceiver(ringtoneReceiver, intentFilter);
            }
        }
        if (playlistReceiver == null) {
            intentFilter = new IntentFilter("com.mivorio.dev468896.app500418.Podcast_1604903905_a91217ab73.PlaylistManager.broadcast.PLAYLIST_LOADED");
            intentFilter.addAction("com.mivorio.dev468896.app500418.Podcast_1604903905_a91217ab73.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            intentFilter.addAction("com.mivorio.dev468896.app500418.Podcast_1604903905_a91217ab73.PlaylistManager.broadcast.PLAYLIST_SAVED");
            intentFilter.addAction("com.mivorio.dev468896.app500418.Podcast_1604903905_a91217ab73.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            intentFilter.addAction("com.mivorio.dev468896.app500418.Podcast_1604903905_a91217ab73.PlaylistManager.broadcast.ERROR");
            intentFilter.addCategory("android.intent.category.DEFAULT");
            playlistReceiver = new PlaylistManagerReceiver();
            if (playlistReceiver != null) {
                broadcastManager.registerReceiver(playlistReceiver, intentFilter);
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (playlistExpandable && !Podcast_1604903905_a91217ab73_PlaylistManager.isSavingOrExpanding(this)) {
            savePlaylist();
        }
        if (cacheTask != null) {
            cacheTask.cancel(true);
            cacheTask = null;
        }
        if (serviceBound) {
            unbindService(audioConnection);
            // serviceBindRequested is reset with serviceBound, so the next onStart binds again.
            serviceBound = false;
            serviceBindRequested = false;
        }
        PlaylistAdapter2 adapter = (PlaylistAdapter2) recyclerView.getAdapter();
        if (adapter != null) {
            adapter.setCache(null);
        }
        AudioCacheService.release(this, cacheService);
        if (cacheServiceBound) {
            unbindService(cacheConnection);
            cacheServiceBound = false;
            cacheServiceBinding = false;
            cacheService = null;
        }
        if (cacheReceiver != null) {
            broadcastManager.unregisterReceiver(cacheReceiver);
            cacheReceiver = null;
        }
        if (audioServiceReceiver != null) {
            broadcastManager.unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }
        if (ringtoneReceiver != null) {
            broadcastManager.unregisterReceiver(ringtoneReceiver);
            ringtoneReceiver = null;
        }
        if (playlistReceiver != null) {
            broadcastManager.unregisterReceiver(playlistReceiver);
            playlistReceiver = null;
        }
        trackTitleView = null;
        seekBar = null;
        stopRefreshIndicator();
    }

    @Override
    protected void onUserLeaveHint() {
    }

    public class SetRingtoneReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.mivorio.dev468896.app500418.SetRingtoneService.RINGTONE_SET".equals(action)) {
            } else if ("com.mivorio.dev468896.app500418.SetRingtoneService.ERROR".equals(action)) {
            }
        }
    }

    public class PlaylistManagerReceiver extends BroadcastReceiver {
        /**
         * Reacts to playlist manager results: a loaded or expanded playlist replaces the current
         * one, a missing saved playlist triggers an expansion, and an expansion error stops the
         * indicator with a toast.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.mivorio.dev468896.app500418.Podcast_1604903905_a91217ab73.PlaylistManager.broadcast.PLAYLIST_LOADED"
                    .equals(action)) {
                boolean existingService = true;
                // existingService is decided before the playlist is replaced: true when a service
                // exists and holds either no playlist or the same playlist as the old one. Since
                // && binds tighter, this reads null OR (has a list AND it differs).
                if (Podcast_1604903905_a91217ab73.this.audioService == null
                        || Podcast_1604903905_a91217ab73.this.audioService.getPlaylist() != null
                        && !Podcast_1604903905_a91217ab73.this.audioService.getPlaylist().isSamePlaylist(Podcast_1604903905_a91217ab73.this.playlist)) {
                    existingService = false;
                }
                Playlist.RepeatMode repeatMode = getDefaultRepeatMode();
                Playlist.ShuffleMode shuffleMode = Podcast_1604903905_a91217ab73.this.getShuffleMode();
                Playlist loadedPlaylist = Podcast_1604903905_a91217ab73_PlaylistManager.getCurrentPlaylist();
                if (loadedPlaylist != null) {
                    // The loaded list gets repeat OFF and the current shuffle mode, is synced to
                    // the service, shown, and saved back through the manager.
                    Podcast_1604903905_a91217ab73.this.playlist = loadedPlaylist;
                    Podcast_1604903905_a91217ab73.this.playlist.repeatMode = repeatMode;
                    Podcast_1604903905_a91217ab73.this.playlist.shuffleMode = shuffleMode;
                    Podcast_1604903905_a91217ab73.this.syncServicePlaylist(Podcast_1604903905_a91217ab73.this.playlist);
                    Podcast_1604903905_a91217ab73.this.refreshList();
                    Podcast_1604903905_a91217ab73.this.savePlaylist();
                    if (existingService) {
                        Podcast_1604903905_a91217ab73.this.audioService.setPlaylist(Podcast_1604903905_a91217ab73.this.playlist);
                        Podcast_1604903905_a91217ab73.this.audioService.playerType = 2;
                    }
                    isAutoPlayEnabled();
                    hasPlayerControls();
                    isCacheEnabled();
                    Podcast_1604903905_a91217ab73.this.supportInvalidateOptionsMenu();
                }
                return;
            }
            if ("com.mivorio.dev468896.app500418.Podcast_1604903905_a91217ab73.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
                    .equals(action)) {
                // No usable saved playlist, so it is rebuilt from the resource arrays; the result
                // comes back as PLAYLIST_EXPANDED.
                Podcast_1604903905_a91217ab73.this.loadPlaylistFromExpander();
                return;
            }
            if ("com.mivorio.dev468896.app500418.Podcast_1604903905_a91217ab73.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
                    .equals(action)) {
                boolean existingService = true;
                if (Podcast_1604903905_a91217ab73.this.audioService == null
                        || Podcast_1604903905_a91217ab73.this.audioService.getPlaylist() != null
                        && !Podcast_1604903905_a91217ab73.this.audioService.getPlaylist().isSamePlaylist(Podcast_1604903905_a91217ab73.this.playlist)) {
                    existingService = false;
                }
                Playlist.RepeatMode repeatMode = getDefaultRepeatMode();
                Playlist.ShuffleMode shuffleMode = Podcast_1604903905_a91217ab73.this.getShuffleMode();
                Playlist loadedPlaylist = Podcast_1604903905_a91217ab73_PlaylistManager.getCurrentPlaylist();
                if (loadedPlaylist != null) {
                    Podcast_1604903905_a91217ab73.this.playlist = loadedPlaylist;
                    Podcast_1604903905_a91217ab73.this.playlist.repeatMode = repeatMode;
                    Podcast_1604903905_a91217ab73.this.playlist.shuffleMode = shuffleMode;
                    Podcast_1604903905_a91217ab73.this.syncServicePlaylist(Podcast_1604903905_a91217ab73.this.playlist);
                    Podcast_1604903905_a91217ab73.this.refreshList();
                    if (existingService) {
                        Podcast_1604903905_a91217ab73.this.audioService.setPlaylist(Podcast_1604903905_a91217ab73.this.playlist);
                        Podcast_1604903905_a91217ab73.this.audioService.playerType = 2;
                    }
                    isCacheEnabled();
                    Podcast_1604903905_a91217ab73.this.supportInvalidateOptionsMenu();
                }
                Podcast_1604903905_a91217ab73.this.stopRefreshIndicator();
                return;
            }
            if (!"com.mivorio.dev468896.app500418.Podcast_1604903905_a91217ab73.PlaylistManager.broadcast.PLAYLIST_SAVED"
                    .equals(action)
                    && "com.mivorio.dev468896.app500418.Podcast_1604903905_a91217ab73.PlaylistManager.broadcast.ERROR"
                    .equals(action)) {
                String statusString = intent.getStringExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.STATUS");
                if (statusString != null) {
                    // valueOf throws IllegalArgumentException for a status name not in
                    // PlaylistStatus.
                    PlaylistStatus status = PlaylistStatus.valueOf(statusString);
                    switch (status) {
                        case ERROR_EXPANDING:
                            Podcast_1604903905_a91217ab73.this.stopRefreshIndicator();
                            // The feed could not be had: say so rather than leave the list empty.
                            Toast.makeText(Podcast_1604903905_a91217ab73.this, R.string.playback_error_no_playlist, Toast.LENGTH_LONG).show();
                            break;

                        default:
                            break;
                    }
                }
            }
        }
    }

    public class AudioCacheServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            isCacheEnabled();
            String action = intent.getAction();
            if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
                RecyclerView.Adapter adapter = Podcast_1604903905_a91217ab73.this.recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                return;
            }
            if (!"com.mivorio.dev468896.app500418.AudioCache.broadcast.DOWNLOADED".equals(action)
                    && !"com.mivorio.dev468896.app500418.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
                if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.DELETED".equals(action)) {
                    String fromUri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
                    // The deleted toast appears only when the uri belongs to this playlist, not
                    // for files deleted by other screens.
                    if (fromUri != null && fromUri.length() > 0 && Podcast_1604903905_a91217ab73.this.playlist != null
                            && Podcast_1604903905_a91217ab73.this.playlist.indexOfUri(fromUri) != -1) {
                        Toast.makeText(Podcast_1604903905_a91217ab73.this, R.string.downloaded_file_deleted,
                                Toast.LENGTH_LONG).show();
                    }
                    return;
                }
                if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.LOADED".equals(action)) {
                    String filename = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FILENAME");
                    // Both the shared file and this screen's own file count, since onStart and
                    // onServiceConnected merge the first into the second.
                    if (filename != null && (filename.equals("audio_cache.dat")
                            || filename.equals("Podcast_1604903905_a91217ab73_cache.dat"))) {
                        Podcast_1604903905_a91217ab73.this.startCacheSync();
                        RecyclerView.Adapter adapter = Podcast_1604903905_a91217ab73.this.recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                    return;
                }
                if (!"com.mivorio.dev468896.app500418.AudioCache.broadcast.CANCELLED".equals(action)
                        && "com.mivorio.dev468896.app500418.AudioCache.broadcast.ERROR".equals(action)) {
                    String errorMessage = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.ERROR_MESSAGE");
                    if (errorMessage != null && errorMessage.length() > 0) {
                        Toast.makeText(Podcast_1604903905_a91217ab73.this, errorMessage, Toast.LENGTH_LONG).show();
                    }
                }
                return;
            }
            String fromUri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
            if (fromUri != null && fromUri.length() > 0 && Podcast_1604903905_a91217ab73.this.playlist != null) {
                Podcast_1604903905_a91217ab73.this.playlist.indexOfUri(fromUri);
            }
        }
    }

    public class AudioServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (!Podcast_1604903905_a91217ab73.this.isPlaylistPlaying()) {
                return;
            }
            if ("com.mivorio.dev468896.app500418.broadcast.STATE_CHANGED".equals(action)) {
                intent.getStringExtra("com.mivorio.dev468896.app500418.extra.STATE");
                intent.getIntExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 0);
                RecyclerView.Adapter adapter = Podcast_1604903905_a91217ab73.this.recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                return;
            }
            if ("com.mivorio.dev468896.app500418.broadcast.POSITION_CHANGED".equals(action)) {
                if (Podcast_1604903905_a91217ab73.this.seekBar != null) {
                    // The broadcast's SEEK_POSITION is in milliseconds as used by FormatUtils; 0
                    // is used when the extra is missing.
                    int position = intent.getIntExtra("com.mivorio.dev468896.app500418.extra.SEEK_POSITION", 0);
                    Podcast_1604903905_a91217ab73.this.seekBar.setProgress(position);
                    Podcast_1604903905_a91217ab73.this.updateCurrentTime(FormatUtils.formatMilliseconds(position));
                    return;
                }
                hasPlayerControls();
                return;
            }
            if ("com.mivorio.dev468896.app500418.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                showsNowPlayingText();
                return;
            }
            if (!"com.mivorio.dev468896.app500418.broadcast.TRACK_CHANGED".equals(action)
                    && "com.mivorio.dev468896.app500418.broadcast.ERROR".equals(action)) {
                String errorMessage = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.ERROR_MESSAGE");
                if (errorMessage != null) {
                    Podcast_1604903905_a91217ab73.this.setTrackTitle(errorMessage);
                }
            }
        }
    }

    // Brings the cache entries of the playlist in line with the files on disk and the player state.
    final class CacheSyncTask extends AsyncTask {
        public CacheSyncTask() {
        }

        @Override
        protected final Object doInBackground(Object[] params) {
            final AudioCacheService cache = cacheService;
            final AudioService audioService = Podcast_1604903905_a91217ab73.this.audioService;
            boolean changed = false;
            if (playlist != null && cache != null) {
                boolean storageAvailable = StorageUtils.isStorageAvailable();
                boolean networkAvailable = StorageUtils.isStreamAllowed();
                if (audioService != null) {
                    boolean onCurrentPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
                    // When another playlist is playing, an empty placeholder item is compared
                    // instead of the service's item.
                    AudioItem nowPlayingItem = onCurrentPlaylist ? audioService.getCurrentItem() : AudioItem.empty();
                    int count = playlist.size();
                    for (int i = 0; i < count && !isCancelled(); i++) {
                        AudioItem item = playlist.getItem(i);
                        if (item != null) {
                            String url = item.uri;
                            boolean itemIsPlaying = item.isSameAs(nowPlayingItem);
                            if (cache.contains(url)) {
                                CacheItem cacheItem = cache.getCacheItem(url);
                                // A downloaded flag whose file is gone, or whose storage is
                                // unavailable, is cleared; a DOWNLOADED status without the flag is
                                // confirmed when the file exists and reset to NONE when it does
                                // not.
                                if (cacheItem.downloaded) {
                                    if (!(storageAvailable && isCachedFilePresent(cache, cacheItem.fileName))) {
                                        cache.setDownloaded(url, false);
                                        changed = true;
                                    }
                                } else if (cacheItem.status == CacheItem.CacheStatus.DOWNLOADED) {
                                    if (storageAvailable && isCachedFilePresent(cache, cacheItem.fileName)) {
                                        cache.setDownloaded(url, true);
                                    } else {
                                        cache.setStatus(url, CacheItem.CacheStatus.NONE);
                                    }
                                    changed = true;
                                }
                                CacheItem.CacheStatus cacheStatus = cacheItem.status;
                                // Queued remote, non-live episodes start downloading once
                                // streaming is allowed; a PLAYING or STREAMING status left on a
                                // row that is not the service's current track becomes STOPPED.
                                if (networkAvailable && cacheStatus == CacheItem.CacheStatus.QUEUED) {
                                    if (item.isRemote() && !item.type.isLiveStream()) {
                                        cache.download(item.uri, false);
                                    }
                                } else if ((cacheStatus == CacheItem.CacheStatus.PLAYING || cacheStatus == CacheItem.CacheStatus.STREAMING)
                                        && (!onCurrentPlaylist || !itemIsPlaying)) {
                                    cache.setStatus(url, CacheItem.CacheStatus.STOPPED);
                                    changed = true;
                                }
                            }
                            // The row the service is on gets STREAMING or PLAYING while playing
                            // and PAUSED while paused; when stopped the row is skipped and keeps
                            // its status.
                            if (onCurrentPlaylist && itemIsPlaying) {
                                CacheItem.CacheStatus playStatus;
                                if (audioService.isPlaying()) {
                                    if (audioService.isStreaming()) {
                                        playStatus = CacheItem.CacheStatus.STREAMING;
                                    } else {
                                        playStatus = CacheItem.CacheStatus.PLAYING;
                                    }
                                } else {
                                    if (!audioService.isPaused()) {
                                        continue;
                                    }
                                    playStatus = CacheItem.CacheStatus.PAUSED;
                                }
                                cache.setStatus(url, playStatus);
                                changed = true;
                            }
                        }
                    }
                } else {
                    // Without an audio service only the file-presence rules are applied.
                    int count = playlist.size();
                    for (int i = 0; i < count && !isCancelled(); i++) {
                        AudioItem item = playlist.getItem(i);
                        if (item != null) {
                            String url = item.uri;
                            if (cache.contains(url)) {
                                CacheItem cacheItem = cache.getCacheItem(url);
                                if (cacheItem.downloaded) {
                                    if (storageAvailable && isCachedFilePresent(cache, cacheItem.fileName)) {
                                        continue;
                                    }
                                    cache.setDownloaded(url, false);
                                } else {
                                    if (cacheItem.status != CacheItem.CacheStatus.DOWNLOADED) {
                                        continue;
                                    }
                                    if (storageAvailable && isCachedFilePresent(cache, cacheItem.fileName)) {
                                        cache.setDownloaded(url, true);
                                    } else {
                                        cache.setStatus(url, CacheItem.CacheStatus.NONE);
                                    }
                                }
                                changed = true;
                            }
                        }
                    }
                }
            } else if (playlist != null) {
                AudioCacheService audioCacheService = cache;
            }
            return changed;
        }

        @Override
        protected final void onCancelled() {
        }

        @Override
        protected final void onPostExecute(Object result) {
            Boolean changed = (Boolean) result;
            if (!isCancelled() && changed && recyclerView != null) {
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }
}
