/*
 * Drives a podcast episode list screen: it holds a Playlist, shows it in a RecyclerView through
 * PlaylistAdapter2, and turns taps and menu choices into intents or direct calls on the bound
 * AudioService (playback) and AudioCacheService (downloads and saved positions). The playlist is
 * either built at once from four resource arrays or, when expandable, loaded or expanded by the
 * playlist manager service, which hands the result back through its static current-playlist slot
 * and announces it with a local broadcast. onStart binds both services and registers four local
 * receivers, and onStop saves the playlist, cancels the cache sync task, unbinds and unregisters
 * them. CacheSyncTask reconciles cache records with files on disk and with what the service is
 * playing, then redraws the rows. A pair of managed dialogs fetches and then shows track details,
 * keeping the text in fields that survive rotation through the saved-instance bundle.
 */
package com.mivorio.dev468896.app500418;

import android.Manifest;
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
import android.content.pm.PackageManager;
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
 * The adapter calls back into this class for row taps (onItemClick) and long presses
 * (onCreateItemContextMenu), and the transport buttons route through onClick.
 */
public class Podcast_1604906145_52cc7ba1cc extends MivorioActivity
    implements View.OnClickListener, PlaylistAdapter2.ContextMenuListener,
    PlaylistAdapter2.ItemClickListener {

    /**
     * Static, so the flag is shared by every instance; when false, the download and
     * download-and-play entries are left out of the row context menu.
     */
    private static boolean showDownloadOptions = true;
    /**
     * Consulted by isAdEnabled with the key "none"; static, so one helper serves all instances of
     * this screen.
     */
    private static MivorioActivity.AdHelper adGate = new MivorioActivity.AdHelper();
    private int savedListIndex;
    /**
     * Launch extra naming a track to start on a fresh launch; onCreate reads it only when there is
     * no saved state, and -1 means none.
     */
    private static String EXTRA_AUTOPLAY_TRACK = "AutoPlayTrack";
    static final String EXTRA_FROMNOTIFICATION = "fromNotification";
    /**
     * These three request codes share values 1, 2 and 3 with MENU_ITEMGROUP_RINGTONE,
     * _NOTIFICATION and _ALARM, because requestStoragePermission passes the menu group id as the
     * request code and onRequestPermissionsResult switches on these constants; changing one set
     * without the other breaks the permission round trip.
     */
    private static final int REQUEST_PERMISSION_RINGTONE = 1;
    private static final int REQUEST_PERMISSION_NOTIFICATION = 2;
    private static final int REQUEST_PERMISSION_ALARM = 3;
    /**
     * Request code for the system write-settings screen; onActivityResult matches it to resume a
     * ringtone request that was waiting on that permission.
     */
    private static final int REQUEST_ENABLE_MODIFY_SETTINGS = 50;
    /**
     * Managed dialog ids: 3 is the progress dialog shown while track details load, and
     * DIALOG_TRACK_INFO (2) is the dialog that shows them; the two must stay distinct.
     */
    private static final int DIALOG_GETTING_TRACK_INFO = 3;
    /**
     * Bundle key for pendingAudioItem, so a rotation while details are loading brings the progress
     * dialog back and restarts the fetch for the same item.
     */
    private static final String KEY_GETTING_TRACK_INFO = "GettingTrackInfo";
    private static final String KEY_LAST_BAD7_HTML = "LastBad7Html";
    private static final int DIALOG_TRACK_INFO = 2;
    private static final String KEY_SHOWING_TRACK_INFO = "ShowingTrackInfo";
    /**
     * PLAYLIST_FILE is the manager's saved playlist for this screen; CACHE_FILE is this screen's
     * cache record file and GLOBAL_CACHE_FILE is merged into it whenever the cache service is
     * connected or the screen restarts while bound.
     */
    private static final String PLAYLIST_FILE = "Podcast_1604906145_52cc7ba1cc_playlist.json";
    private static final String CACHE_FILE = "Podcast_1604906145_52cc7ba1cc_cache.dat";
    private static final String GLOBAL_CACHE_FILE = "audio_cache.dat";
    private static final String KEY_PLAYLIST_IS_EXPANDABLE = "PlaylistIsExpandable";
    private static final String KEY_NEED_REFRESH_ACTION = "NeedRefreshAction";
    private static final String KEY_START_PROGRESS_WHEN_ACTION_READY = "StartProgressWhenActionReady";
    private static final String KEY_TRACK_INFO_TITLE = "TrackInfoTitle";
    private static final String KEY_TRACK_INFO_ALBUM = "TrackInfoAlbum";
    private static final String KEY_TRACK_INFO_ARTIST = "TrackInfoArtist";
    private static final String KEY_TRACK_INFO_YEAR = "TrackInfoYear";
    private static final String KEY_TRACK_INFO_SHOUTCAST = "TrackInfoShoutcast";
    private static final String KEY_TRACK_INFO_DESCRIPTION = "TrackInfoDescription";
    private static final String KEY_TRACK_INFO_SCROLLY = "TrackInfoScrollY";
    private static final String KEY_STATUS_TEXT = "StatusText";

    /**
     * Every receiver here is registered through this manager, so only broadcasts sent within the
     * app process reach them.
     */
    private LocalBroadcastManager localBroadcastManager;

    /**
     * Set from the WeakBinder in onServiceConnected; serviceBound tracks the live binding, and
     * serviceBindRequested stops onStart and playTrack from issuing a second bindService while the
     * first connection is still pending.
     */
    private AudioService audioService;
    private boolean serviceBound = false;
    private boolean serviceBindRequested = false;
    private AudioServiceReceiver audioServiceReceiver;

    private CacheSyncTask cacheSyncTask;

    /**
     * Same pattern for the cache service: audioCacheBinding is set before bindService so onStart
     * does not bind twice, and both flags are cleared in onStop.
     */
    private AudioCacheService audioCacheService;
    private boolean audioCacheBound;
    private boolean audioCacheBinding;
    private AudioCacheServiceReceiver audioCacheReceiver;

    private SetRingtoneReceiver ringtoneReceiver;

    private PlaylistManagerReceiver playlistManagerReceiver;

    protected RecyclerView recyclerView;
    protected LinearLayoutManager layoutManager;
    private CacheSnapshot playlistListener;
    /**
     * Stays -1 in the shown code and is passed to ActivityUtils.getActivityTitle to build fallback
     * share text.
     */
    int selectedPosition = -1;
    /**
     * Remember which ringtone action (menu group) and which track a permission request was for
     * while the permission dialog or settings screen is away; -1 in both means nothing is pending,
     * and every exit path resets both.
     */
    private int pendingPermissionGroup = -1;
    private int pendingPermissionIndex = -1;

    /**
     * Refreshed from PodcastPreferences in onStart; the intents and service calls here still pass
     * player type 2.
     */
    private PlayerType playerType = PlayerType.STREAM;

    private Playlist playlist;

    /**
     * Track whose details are being fetched; non-null from the context-menu choice until the
     * result arrives, and saved in the bundle so the fetch resumes after rotation.
     */
    AudioItem pendingAudioItem;

    /**
     * Inflated in onCreateDialog for DIALOG_TRACK_INFO and filled in onPrepareDialog;
     * onSaveInstanceState reads its scroll view to keep the scroll offset.
     */
    private View trackInfoView;
    /**
     * True while the track-info dialog is up; the OK button and cancel clear it, and
     * onPrepareDialog leaves the view unchanged when it is false.
     */
    boolean showingTrackInfo;
    /**
     * Text shown in the track-info dialog, kept in fields so onSaveInstanceState can store it and
     * onCreate can restore it without fetching again.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    int trackInfoScrollY;

    /**
     * The running background fetch for track details; cancelled when the progress dialog is
     * cancelled or the activity is destroyed, and cleared when a result arrives.
     */
    TrackInfoTask trackInfoTask;

    // Stream address whose status page could not be read
    volatile String lastBadHtml;

    private Toast toast = null;

    // True if the playlist can be expanded, which needs a refresh button.
    private boolean playlistExpandable;

    // True if the activity is starting and it should
    // try to automatically play a track after the
    // playlist has been loaded.
    private boolean autoPlayPending;

    /**
     * True from onRetainCustomNonConfigurationInstance until the next onPause.
     */
    private boolean retainedInstance;

    /**
     * Context menu group ids: each entry's item id is the playlist position, so
     * onContextItemSelected reads the track from getItemId and the action from getGroupId.
     */
    private static final int MENU_ITEMGROUP_RINGTONE = 1;
    private static final int MENU_ITEMGROUP_NOTIFICATION = 2;
    private static final int MENU_ITEMGROUP_ALARM = 3;
    private static final int MENU_ITEMGROUP_SHARE = 4;
    private static final int MENU_ITEMGROUP_TRACK_INFO = 6;

    private static final int MENU_ITEMGROUP_DOWNLOAD_AND_PLAY = 11;
    private static final int MENU_ITEMGROUP_DOWNLOAD = 12;
    private static final int MENU_ITEMGROUP_CANCEL_DOWNLOAD = 13;
    private static final int MENU_ITEMGROUP_STREAM = 14;
    private static final int MENU_ITEMGROUP_PLAY = 15;
    private static final int MENU_ITEMGROUP_PAUSE = 16;
    private static final int MENU_ITEMGROUP_STOP = 17;
    private static final int MENU_ITEMGROUP_REWIND = 18;
    private static final int MENU_ITEMGROUP_DELETE = 19;

    /**
     * needRefreshAction keeps the refresh item in the options menu; refreshSpinning records a
     * request to animate it made before the menu existed, and both are saved across rotation.
     */
    private boolean needRefreshAction;
    private boolean refreshSpinning;
    private TextView trackTitleView;
    private SeekBar progressSeekBar;
    private TextView currentTimeView;
    private MenuItem refreshMenuItem;
    private int defaultSeekValue = -536870913;
    private int lastSeekValue = -536870913;
    /**
     * Last text put on the track title view, saved in the bundle and replayed by onCreate.
     */
    private String statusText;

    /**
     * With these three false, the ringtone, notification and alarm context cases return without
     * acting; showShareItem adds the share entry to every row menu and showShareOption keeps the
     * toolbar share action.
     */
    private boolean showRingtoneOption = false;
    private boolean showNotificationOption = false;
    private boolean showAlarmOption = false;
    private boolean showShareItem = true;
    private boolean showShareOption = true;

    /**
     * Flipped by titleBlinker each time it runs, to alternate the time view between shown and
     * hidden.
     */
    private boolean titleBlinkVisible = false;

    /**
     * Created with the activity on the main thread; background callbacks post their dialog work
     * here so showDialog and removeDialog run on that thread.
     */
    private final Handler handler = new Handler();

    // Display rotation at creation time
    private int displayRotation = -1;

    /**
     * Track index to start once both the playlist and the audio service are ready; whichever of
     * onServiceConnected or refreshList gets there first plays it and resets it to -1 so it is
     * played once.
     */
    private int autoPlayTrackIndex = -1;

    /**
     * Connection for AudioService; it reconciles the activity's playlist with the one the service
     * already holds before starting any auto-play.
     */
    private ServiceConnection audioServiceConnection = new ServiceConnection() {
        @Override
        public final void onServiceConnected(ComponentName name, IBinder service) {
            // The binder wraps a weak reference, so the service can come back null; the null check
            // below skips all playlist work in that case.
            audioService = (AudioService) ((WeakBinder) service).reference.get();
            serviceBound = true;

            // Nothing happens here until a playlist exists; if the playlist arrives later,
            // refreshList does the auto-play instead.
            if (playlist != null && audioService != null) {
                // There are a few possibilities:
                //
                // 1) Nothing in the service playlist, so set the new one
                // 2) Service has a playlist, and it is the same so use
                //    the service's playlist because it has settings
                //    that we will accidentally overwrite if we don't use them.
                // 3) Service has a playlist, but its not the same.
                Playlist servicePlaylist = audioService.getPlaylist();
                // When the service holds a different, non-empty playlist, neither branch replaces
                // it, so the service keeps its own list and only the cache sync and auto-play
                // below run.
                if (servicePlaylist != null && servicePlaylist.size() != 0) {
                    if (playlist.isSamePlaylist(servicePlaylist)) {
                        // Use the playlist instance we got from the service
                        playlist = servicePlaylist;
                        audioService.playerType = 2;
                        audioService.setAutoPlay(true);

                        // The adapter is switched to the service's instance so the rows show the
                        // service's current track and state.
                        PlaylistAdapter2 adapter = (PlaylistAdapter2) recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.setPlaylist(servicePlaylist);
                        }
                    }
                } else {
                    audioService.setPlaylist(playlist);
                    audioService.playerType = 2;
                    audioService.setAutoPlay(true);
                }

                // Re-sync cache records now that the service is known, so the current item's row
                // can show playing or streaming.
                startCacheSync();
                // An explicit launch index takes priority over plain auto-play, which starts at
                // track 0; both flags are cleared so refreshList does not start playback a second
                // time.
                if (autoPlayTrackIndex >= 0) {
                    playTrack(autoPlayTrackIndex);
                    autoPlayTrackIndex = -1;
                    autoPlayPending = false;
                } else if (autoPlayPending) {
                    playTrack(0);
                    autoPlayPending = false;
                }
            }
            // Rebuilds the options menu, since the go-to-current-track item is shown only once the
            // service is on this playlist.
            supportInvalidateOptionsMenu();
        }

        @Override
        public final void onServiceDisconnected(ComponentName name) {
            // Only the flag is cleared, so onStop does not unbind a connection that is already
            // gone.
            serviceBound = false;
        }
    };

    private ServiceConnection audioCacheConnection = new ServiceConnection() {
        @Override
        public final void onServiceConnected(ComponentName name, IBinder service) {
            // The shared cache file is merged and removed before this screen's own file is
            // selected, the same order the already-bound branch of onStart uses.
            audioCacheService = (AudioCacheService) ((WeakBinder) service).reference.get();
            audioCacheBound = true;
            audioCacheService.mergeAndDelete(GLOBAL_CACHE_FILE);
            audioCacheService.setCurrentFile(CACHE_FILE);

            // If the service is already on this playlist, auto-play is re-enabled now that the
            // cache service can feed it.
            if (audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist())) {
                audioService.setAutoPlay(true);
            }

            // The adapter reads download status for each row from the cache service, so it gets
            // the service as soon as it is bound.
            PlaylistAdapter2 adapter = (PlaylistAdapter2) recyclerView.getAdapter();
            if (adapter != null) {
                adapter.setCache(audioCacheService);
            }
            startCacheSync();
        }

        @Override
        public final void onServiceDisconnected(ComponentName name) {
            audioCacheBound = false;
            // The adapter's cache is cleared so rows stop reading from a service that has gone
            // away.
            playlistListener = null;

            PlaylistAdapter2 adapter = (PlaylistAdapter2) recyclerView.getAdapter();
            if (adapter != null) {
                adapter.setCache((CacheSnapshot) null);
            }
        }
    };

    /**
     * Each run applies the current flag and then flips it; starting from false, the first run
     * hides the time view and the next shows it.
     */
    private BlinkTimer titleBlinker = new BlinkTimer(new Runnable() {
        @Override
        public final void run() {
            if (currentTimeView != null) {
                if (titleBlinkVisible) {
                    currentTimeView.setVisibility(View.VISIBLE);
                } else {
                    currentTimeView.setVisibility(View.INVISIBLE);
                }
                titleBlinkVisible = !titleBlinkVisible;
            }
        }
    });

    /**
     * Updates the seek bar and time text from the service position once a second, reposting itself
     * through the seek bar only while the service is playing, so the loop ends by itself when
     * playback stops.
     */
    private Runnable progressUpdater = new Runnable() {
        @Override
        public final void run() {
            if (audioService != null) {
                if (progressSeekBar != null) {
                    int position = audioService.getPosition();
                    // A position of -1 means the service has none, so the text shows "0:00"; any
                    // other value, say 75000 ms, is formatted by FormatUtils.formatMilliseconds.
                    if (position != -1) {
                        progressSeekBar.setProgress(position);
                        setTimeText(FormatUtils.formatMilliseconds(position));
                    } else {
                        progressSeekBar.setProgress(position);
                        setTimeText("0:00");
                    }
                    if (audioService.isPlaying()) {
                        progressSeekBar.postDelayed(this, 1000L);
                    }
                }
            }
        }
    };

    /**
     * Collapses the refresh action view and drops any deferred request, so a menu rebuilt later
     * does not start spinning again.
     */
    private void stopRefreshAnimation() {
        if (refreshMenuItem != null) {
            MenuItemCompat.collapseActionView(refreshMenuItem);
        }
        refreshSpinning = false;
    }

    /**
     * Expands the refresh action view when the menu item exists; otherwise sets refreshSpinning so
     * onCreateOptionsMenu starts it once the menu is built.
     */
    private void startRefreshAnimation() {
        if (refreshMenuItem != null) {
            MenuItemCompat.expandActionView(refreshMenuItem);
            refreshSpinning = false;
        } else {
            // Start it once the menu item exists
            refreshSpinning = true;
        }
    }

    /**
     * The playlist reaches the manager through the static setCurrentPlaylist slot, not through the
     * intent, so it must be set before startService.
     */
    private void savePlaylist() {
        Intent playlistIntent = new Intent("com.mivorio.dev468896.app500418.Podcast_1604906145_52cc7ba1cc.PlaylistManager.action.SAVE",
            null, this, Podcast_1604906145_52cc7ba1cc_PlaylistManager.class);
        playlistIntent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME", PLAYLIST_FILE);
        Podcast_1604906145_52cc7ba1cc_PlaylistManager.setCurrentPlaylist(playlist);
        startService(playlistIntent);
    }

    /**
     * Wraps the play intent for use by the cache service after a download. With flags 0,
     * getService returns an existing PendingIntent when request code and intent match, without
     * updating extras, so callers pass a fresh RequestCodes.next() value.
     */
    static PendingIntent createPlayPendingIntent(Context context, Playlist playlist, int trackIndex, String streamName, int requestCode) {
        Intent intent = createPlayIntent(context, playlist, trackIndex, streamName);
        PendingIntent pendingIntent = PendingIntent.getService(context, requestCode, intent, 0);
        return pendingIntent;
    }

    /**
     * Builds an AudioService PLAY intent carrying the track index, player type 2, the playlist id
     * when a playlist is given, the manager's action prefix and, when non-empty, a title.
     */
    private static Intent createPlayIntent(Context context, Playlist playlist, int trackIndex, String streamName) {
        Intent intent = new Intent("com.mivorio.dev468896.app500418.audio.action.PLAY", null, context, AudioService.class);
        intent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", trackIndex);
        intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
        if (playlist != null) {
            intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYLIST_ID", playlist.id);
        }
        intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYLIST_MANAGER_PREFIX",
            Podcast_1604906145_52cc7ba1cc_PlaylistManager.getActionPrefix());
        if (streamName != null && !streamName.isEmpty()) {
            intent.putExtra("com.mivorio.dev468896.app500418.extra.TITLE", streamName);
        }
        // Lets the service reload the locally saved playlist
        Intent loadIntent = Podcast_1604906145_52cc7ba1cc_PlaylistManager.createLoadIntent(context, PLAYLIST_FILE);
        // A fresh request code per call keeps each load PendingIntent distinct, so its extras are
        // not replaced by those of an earlier one.
        PendingIntent loadPendingIntent = PendingIntent.getService(context, RequestCodes.next(), loadIntent, 0);
        intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYLIST_LOAD_INTENT", loadPendingIntent);
        return intent;
    }

    /**
     * Builds the text shared for one item: title, then artist, album and a formatted date in
     * parentheses when any are present, then the uri, all wrapped in the listening_to string. For
     * title "Ep 1" and artist "A" only, the inner text is "Ep 1 (A) " followed by the uri; an item
     * with only a uri gives the uri alone, and a null item gives an empty inner text.
     */
    private String describeItem(AudioItem item) {
        String describe = "";
        if (item != null) {
            if (item.title != null && item.title.length() > 0) {
                describe = item.title;
                String artist = item.artist;
                String album = item.album;
                String year = item.date;
                boolean hasArtist = artist != null && artist.length() > 0;
                boolean hasAlbum = album != null && album.length() > 0;
                boolean hasYear = year != null && year.length() > 0;
                // Only the first present field goes after "(" without a comma; a year alone is
                // appended straight after the parenthesis.
                if (hasArtist || hasAlbum || hasYear) {
                    describe += " (";
                    Date date;
                    if (hasArtist) {
                        describe += artist;
                        if (hasAlbum) {
                            describe += ", " + album;
                        }
                        if (hasYear) {
                            date = DateParser.parse(year);
                            describe = describe + ", " + DateUtils.formatDateTime(this, date.getTime(), DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE);
                        }
                    } else if (hasAlbum) {
                        describe += album;
                        if (hasYear) {
                            date = DateParser.parse(year);
                            describe = describe + ", " + DateUtils.formatDateTime(this, date.getTime(), DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE);
                        }
                    } else {
                        if (hasYear) {
                            date = DateParser.parse(year);
                            describe = describe + DateUtils.formatDateTime(this, date.getTime(), DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE);
                        }
                    }
                    describe += ")";
                }
                // After a title this length is never zero, so the uri is always set apart by one
                // space.
                if (describe.length() > 0) {
                    describe += " ";
                }
                describe += item.uri;
            } else if (item.uri != null && item.uri.length() > 0) {
                describe = item.uri;
            }
        }
        describe = getString(R.string.listening_to, describe);
        return describe;
    }

    /**
     * Asks the playlist manager to load PLAYLIST_FILE, passing maxAge as the max-age extra. The
     * answer arrives as PLAYLIST_LOADED or PLAYLIST_NOT_LOADED, and the latter makes the receiver
     * fall back to expandPlaylist. onCreate passes 0 while a track-info dialog is showing or
     * pending and 86400000 ms (24 hours) otherwise.
     */
    private void loadPlaylist(long maxAge) {
        Intent loadIntent = new Intent("com.mivorio.dev468896.app500418.Podcast_1604906145_52cc7ba1cc.PlaylistManager.action.LOAD",
            null, this, Podcast_1604906145_52cc7ba1cc_PlaylistManager.class);
        loadIntent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME", PLAYLIST_FILE);
        loadIntent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
        startService(loadIntent);
    }

    /**
     * May be called from a download callback, so the task and pending fields are cleared at once
     * and the dialog swap is posted to the main-thread handler.
     */
    private void showTrackInfo(final AudioItem item, final DownloadResult result) {
        trackInfoTask = null;
        pendingAudioItem = null;
        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public final void run() {
                    removeDialog(DIALOG_GETTING_TRACK_INFO);
                    setTrackInfo(item, result);
                    trackInfoScrollY = 0;
                    showingTrackInfo = true;
                    showDialog(DIALOG_TRACK_INFO);
                    isNewBadHtml(item.uri);
                }
            });
        }
    }

    /**
     * With no result or the empty result, the dialog shows the item title and no stream status.
     * Otherwise the song title follows the item title after two line separators, and a five-line
     * block gives online or offline, current and unique listeners, peak listeners, max listeners
     * and bitrate.
     */
    private void setTrackInfo(AudioItem item, DownloadResult result) {
        // The result is compared with DownloadResult.empty() by reference, the same way the
        // download callback tests for a failed page.
        if (result == null || result == DownloadResult.empty()) {
            trackInfoTitle = item.title;
            trackInfoShoutcast = "";
        } else {
            String linesep = System.getProperty("line.separator");
            if (result.getSongTitle().length() > 0) {
                trackInfoTitle = item.title + linesep + linesep + result.getSongTitle();
            } else {
                trackInfoTitle = item.title;
            }
            trackInfoShoutcast = getString(result.online != 0 ? R.string.metadata_status_online : R.string.metadata_status_offline) + linesep
                + getString(R.string.metadata_current_listeners, result.currentListeners, result.uniqueListeners) + linesep
                + getString(R.string.metadata_peak_listeners, result.peakListeners) + linesep
                + getString(R.string.metadata_max_listeners, result.maxListeners) + linesep
                + getString(R.string.metadata_bitrate, result.bitrate);
        }
        // Artist, album and year are blanked here; the metadata path fills them in afterwards, so
        // this call must come first there.
        trackInfoArtist = "";
        trackInfoAlbum = "";
        trackInfoYear = "";
        trackInfoDescription = item.description;
    }

    /**
     * Both buttons share one listener, which tells them apart by the which argument; dismissing
     * the dialog by back or outside touch goes to the cancel listener instead.
     */
    private void showConfirmDialog(String title, DialogInterface.OnClickListener onClickListener, DialogInterface.OnCancelListener onCancelListener) {
        new AlertDialog.Builder(this)
            .setMessage(title)
            .setPositiveButton(android.R.string.ok, onClickListener)
            .setNegativeButton(android.R.string.cancel, onClickListener)
            .setOnCancelListener(onCancelListener)
            .create()
            .show();
    }

    /**
     * Returns false for a null cache or a null or empty path; otherwise asks the cache for the
     * file's full path and checks that the file exists. Called from CacheSyncTask off the main
     * thread.
     */
    private boolean isCachedFilePresent(AudioCacheService cache, String path) {
        return cache != null && path != null && path.length() > 0
            && new File(cache.getFilePath(path)).exists();
    }

    /**
     * Say whether this is a new bad text value.
     */
    private boolean isNewBadHtml(String html) {
        boolean isNew = false;
        if (html != null) {
            isNew = !html.equals(lastBadHtml);
        }
        return isNew;
    }

    /**
     * Stores the pending action before anything else, since every later callback reads it. If
     * storage permission is missing, either an explanation dialog or the system request follows,
     * using the menu group id as request code; if it is granted, the ringtone action runs at once
     * and the pending fields are cleared.
     */
    private void requestStoragePermission(final int menuItemId, final int index) {
        pendingPermissionGroup = menuItemId;
        pendingPermissionIndex = index;
        // Check permissions, if needed
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {

            // Should we show an explanation?
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                // Show an explanation to the user *asynchronously* -- don't block
                // this thread waiting for the user's response! After the user
                // sees the explanation, try again to request the permission.
                showConfirmDialog(getString(R.string.file_save_permission_request), new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                        case DialogInterface.BUTTON_POSITIVE:
                            // Yes, permission is OK
                            ActivityCompat.requestPermissions(Podcast_1604906145_52cc7ba1cc.this, new String[] {
                                Manifest.permission.WRITE_EXTERNAL_STORAGE
                            }, pendingPermissionGroup);
                            break;
                        case DialogInterface.BUTTON_NEGATIVE:
                        default:
                            pendingPermissionGroup = -1;
                            pendingPermissionIndex = -1;
                        }
                    }
                }, new DialogInterface.OnCancelListener() {
                    @Override
                    public final void onCancel(DialogInterface dialog) {
                        pendingPermissionGroup = -1;
                        pendingPermissionIndex = -1;
                    }
                });
            } else {

                // No explanation needed, we can request the permission.
                ActivityCompat.requestPermissions(this, new String[] {
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
                }, menuItemId);
            }
        } else {
            // Permission granted.
            switch (menuItemId) {
            case Podcast_1604906145_52cc7ba1cc.MENU_ITEMGROUP_RINGTONE:
                setAsRingtone(index, RingtoneManager.TYPE_RINGTONE);
                break;
            case Podcast_1604906145_52cc7ba1cc.MENU_ITEMGROUP_NOTIFICATION:
                setAsRingtone(index, RingtoneManager.TYPE_NOTIFICATION);
                break;
            case Podcast_1604906145_52cc7ba1cc.MENU_ITEMGROUP_ALARM:
                setAsRingtone(index, RingtoneManager.TYPE_ALARM);
                break;
            default:
                break;
            }
            pendingPermissionGroup = -1;
            pendingPermissionIndex = -1;
        }
    }

    /**
     * Stores the text before the view lookup, so onSaveInstanceState keeps it even when the title
     * view is not in the layout.
     */
    private void setTrackTitle(String text) {
        statusText = text;
        if (trackTitleView == null) {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(text);
        }
    }

    /**
     * Always shows the explanation first; on OK it opens the system write-settings page for this
     * package, and onActivityResult picks up the saved group and index to go on to the
     * storage-permission step.
     */
    private void requestWriteSettingsPermission(final int menuItemId, final int index) {
        pendingPermissionGroup = menuItemId;
        pendingPermissionIndex = index;
        // We always show an explanation here, because there is no
        // "requestPermissions()" method for settings.
        showConfirmDialog(getString(R.string.write_settings_permission_request), new DialogInterface.OnClickListener() {
            @Override
            public final void onClick(DialogInterface dialog, int which) {
                switch (which) {
                case DialogInterface.BUTTON_POSITIVE:
                    Intent settingsActivityIntent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                    settingsActivityIntent.setData(Uri.parse("package:com.mivorio.dev468896.app500418"));
                    startActivityForResult(settingsActivityIntent, Podcast_1604906145_52cc7ba1cc.REQUEST_ENABLE_MODIFY_SETTINGS);
                    break;
                case DialogInterface.BUTTON_NEGATIVE:
                default:
                    pendingPermissionGroup = -1;
                    pendingPermissionIndex = -1;
                }
            }
        }, new DialogInterface.OnCancelListener() {
            @Override
            public final void onCancel(DialogInterface dialog) {
                pendingPermissionGroup = -1;
                pendingPermissionIndex = -1;
            }
        });
    }

    /**
     * Checks, in order, that external storage is mounted, that a playlist and a valid item exist,
     * that the item is not a live stream and, for ringtones only, that the device has telephony;
     * the first failed check shows a toast and stops. Otherwise SetRingtoneService gets the item,
     * the playlist folder and the type, and reports back by local broadcast.
     */
    private void setAsRingtone(int selectedIndex, int which) {
        // Is there external storage available for writing?
        boolean available = isExternalStorageMounted();
        if (!available) {
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeName(which)), Toast.LENGTH_LONG).show();
            return;
        }
        // Make sure there's a playlist to work with
        if (playlist == null) {
            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            return;
        }
        // Grab the "item" that was selected
        AudioItem sourceItem = null;
        if (playlist.isValidIndex(selectedIndex)) {
            sourceItem = playlist.getItem(selectedIndex);
        }
        if (sourceItem == null) {
            Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
            return;
        }
        if (sourceItem.type.isLiveStream()) {
            Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(which)), Toast.LENGTH_LONG).show();
            return;
        }
        if (!hasTelephony() && which == RingtoneManager.TYPE_RINGTONE) {
            Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
            return;
        }
        // Start the service that copies the ring tone and registers it
        Intent ringtoneSetterIntent = new Intent(this, SetRingtoneService.class);
        ringtoneSetterIntent.putExtra("com.mivorio.dev468896.app500418.SetRingtoneService.AUDIO_ITEM", sourceItem);
        ringtoneSetterIntent.putExtra("com.mivorio.dev468896.app500418.SetRingtoneService.AUDIO_FOLDER", playlist.folder);
        ringtoneSetterIntent.putExtra("com.mivorio.dev468896.app500418.SetRingtoneService.RINGTONE_TYPE", which);
        startService(ringtoneSetterIntent);
    }

    /**
     * Moves the playlist's current index first, even when playback cannot start. It then returns
     * if the adapter has no item at that index or the service is not bound; otherwise it sends a
     * PLAY intent and, if not bound yet, binds with the same intent.
     */
    private void playTrack(int trackIndex) {
        if (playlist != null) {
            playlist.setCurrentIndex(trackIndex);
        }

        PlaylistAdapter2 adapter = (PlaylistAdapter2) recyclerView.getAdapter();
        AudioItem item = null;
        if (adapter != null) {
            item = adapter.getItem(trackIndex);
        }
        if (item == null || audioService == null) {
            return;
        }
        audioService.setPlaylist(playlist);
        audioService.playerType = 2;
        audioService.setAutoPlay(true);

        Intent playIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
        playIntent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", trackIndex);

        if (audioCacheService != null) {
            // Resumes where the cache service last recorded: a stored position of 0 or more goes
            // out as SEEK_TO, so a rewound track with position 0 starts from the top, while -1
            // adds no extra.
            int resumePosition = audioCacheService.getPosition(item.uri);
            if (resumePosition >= 0) {
                playIntent.putExtra("com.mivorio.dev468896.app500418.extra.SEEK_TO", resumePosition);
            }
        }
        startService(playIntent);

        // Dropping the cached view makes the next setTrackTitle look it up again.
        trackTitleView = null;

        if (!serviceBound) {
            serviceBindRequested = true;
            bindService(playIntent, audioServiceConnection, BIND_AUTO_CREATE);
        }
    }

    /**
     * Maps a RingtoneManager type to its display name; any other value throws
     * IllegalArgumentException, and setAsRingtone only passes the three handled types.
     */
    private String getRingtoneTypeName(int which) {
        int stringId = -1;
        switch (which) {
        case RingtoneManager.TYPE_ALARM:
            stringId = R.string.alarm_sound;
            break;
        case RingtoneManager.TYPE_NOTIFICATION:
            stringId = R.string.notification_sound;
            break;
        case RingtoneManager.TYPE_RINGTONE:
            stringId = R.string.ringtone;
            break;
        default:
            throw new IllegalArgumentException("Invalid type: " + which);
        }
        String rtn = getString(stringId);
        return rtn;
    }

    /**
     * Looks the time view up lazily and keeps it, so calls before the layout has the view do
     * nothing.
     */
    private void setTimeText(String str) {
        if (currentTimeView == null) {
            currentTimeView = (TextView) findViewById(R.id.time_current);
        }

        if (currentTimeView != null) {
            currentTimeView.setText(str);
        }
    }

    /**
     * Creates a new task on each call and overwrites the field, so onStop cancels only the most
     * recently started one.
     */
    private void startCacheSync() {
        cacheSyncTask = new CacheSyncTask();
        if (cacheSyncTask != null) {
            cacheSyncTask.execute();
        }
    }

    /**
     * Hands newPlaylist to the service. If the service holds a list that is the same playlist but
     * does not match, the service's current track is carried over: the old index is kept when the
     * new list has the same item there, otherwise the item is searched for, first as an item and
     * then by uri. A service list of a different playlist makes the method return without touching
     * the service.
     */
    private void syncServicePlaylist(Playlist newPlaylist) {
        if (audioService == null || newPlaylist == null) {
            return;
        }
        Playlist servicePlaylist = audioService.getPlaylist();
        if (servicePlaylist != null) {
            // This must run before matches().
            Playlist.prepare();
            // The receivers assign playlist before calling, so this compares the service's list
            // with the new list itself.
            if (!servicePlaylist.matches((Object) playlist)) {
                if (!servicePlaylist.isSamePlaylist(newPlaylist)) {
                    return;
                }
                // Carry the track the service is on over to the new playlist
                int index = servicePlaylist.getCurrentIndex();
                // Example: the service is on index 3, and a refresh inserted one episode at the
                // top, so index 3 now holds another item; indexOf finds the playing item at 4 and
                // that becomes current.
                if (index == -1 || !AudioItem.areSame(newPlaylist.getItem(index), audioService.getCurrentItem())) {
                    AudioItem currentItem = audioService.getCurrentItem();
                    if (currentItem != null) {
                        index = newPlaylist.indexOf(currentItem);
                        if (index == -1) {
                            index = newPlaylist.indexOfUri(currentItem.uri);
                        }
                    } else {
                        index = -1;
                    }
                }
                if (newPlaylist.isValidIndex(index)) {
                    newPlaylist.setCurrentIndex(index);
                }
            }
            // The service's playback state is copied onto the new list so row menus that read
            // playlist.state stay right.
            newPlaylist.state = audioService.getState();
        }
        audioService.setPlaylist(newPlaylist);
        audioService.playerType = 2;
    }

    /**
     * Returns "podcast_event".
     */
    private static String getEventName() {
        return "Podcast".toLowerCase() + "_event";
    }

    /**
     * Puts an empty playlist built by the expander, with the same id, mode and episode activity
     * class as onCreate's direct build, into the manager's slot, then sends EXPAND with the four
     * resource arrays and asks for a save afterwards. The refresh spinner runs until
     * PLAYLIST_EXPANDED or an ERROR_EXPANDING status stops it.
     */
    private void expandPlaylist() {
        Intent expandIntent = new Intent("com.mivorio.dev468896.app500418.Podcast_1604906145_52cc7ba1cc.PlaylistManager.action.EXPAND",
            null, getApplicationContext(), Podcast_1604906145_52cc7ba1cc_PlaylistManager.class);
        Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
        expander.id = "Podcast_1604906145_52cc7ba1cc/podcast_playlist_124";
        expander.source = Playlist.PlaylistSource.MANUAL;
        expander.shuffleMode = getPlayMode();
        expander.repeatMode = Playlist.RepeatMode.OFF;
        expander.activityClassName = "com.mivorio.dev468896.app500418.Podcast_1604906145_52cc7ba1cc_Episode";
        Podcast_1604906145_52cc7ba1cc_PlaylistManager.setCurrentPlaylist(expander.build());
        expandIntent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILES_RES_ID", R.array.Podcast_1604906145_52cc7ba1cc_track_files);
        expandIntent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.TITLES_RES_ID", R.array.Podcast_1604906145_52cc7ba1cc_track_titles);
        expandIntent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Podcast_1604906145_52cc7ba1cc_track_descriptions);
        expandIntent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Podcast_1604906145_52cc7ba1cc_track_types);
        expandIntent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME", PLAYLIST_FILE);
        expandIntent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
        startService(expandIntent);
        startRefreshAnimation();
    }

    /**
     * Creates the adapter on first use and updates it afterwards, restores the saved scroll
     * position, and then handles any pending auto-play once both the playlist and the service
     * exist. The auto-play flags are cleared even when playback is not started.
     */
    private void refreshList() {
        if (recyclerView == null) {
            return;
        }
        PlaylistAdapter2 adapter2;
        if (recyclerView.getAdapter() == null) {
            adapter2 = new PlaylistAdapter2(this, this, this, playlist, audioCacheService, R.layout.podcast_list_row_podcast_1604906145_52cc7ba1cc);
            recyclerView.setAdapter(adapter2);
        } else {
            adapter2 = (PlaylistAdapter2) recyclerView.getAdapter();
            if (adapter2 != null) {
                adapter2.setPlaylist(playlist);
                if (audioCacheService != null) {
                    adapter2.setCache(audioCacheService);
                }
            }
        }
        restoreScrollPosition();
        if (playlist == null || audioService == null) {
            return;
        }
        if (autoPlayTrackIndex >= 0) {
            boolean isSamePlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
            // Java binds && before ||, so this reads isStopped() || (isPaused() &&
            // !isSamePlaylist). A service that is paused on this same playlist is left alone
            // rather than restarted.
            if (audioService.isStopped() || audioService.isPaused() && !isSamePlaylist) {
                playTrack(autoPlayTrackIndex);
            }
            autoPlayTrackIndex = -1;
            autoPlayPending = false;
        } else if (autoPlayPending) {
            boolean isSamePlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
            if (audioService.isStopped() || audioService.isPaused() && !isSamePlaylist) {
                playTrack(0);
            }
            autoPlayPending = false;
        }
    }

    /**
     * Returns SEQUENTIAL on every call, as the local starts set; this is the shuffle mode given to
     * every playlist built or loaded here.
     */
    private Playlist.ShuffleMode getPlayMode() {
        Playlist.ShuffleMode mode = Playlist.ShuffleMode.SEQUENTIAL;
        if (mode != null) {
            return mode;
        }
        if (playlist != null) {
            mode = playlist.shuffleMode;
        } else if (audioService != null) {
            mode = audioService.getShuffleMode();
        } else {
            mode = Playlist.ShuffleMode.SEQUENTIAL;
        }
        return mode;
    }

    /**
     * Scrolls to the first row saved by saveScrollPosition, or to row 0 when nothing was saved.
     */
    private void restoreScrollPosition() {
        final SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
        if (prefs != null) {
            int listIndex = prefs.getInt("listIndex", 0);
            if (layoutManager != null) {
                layoutManager.scrollToPosition(listIndex);
            }
        }
    }

    /**
     * Saves the first fully visible row, using 0 when no row is fully visible, plus the playlist's
     * state name and current index. commit() writes synchronously, so the values are on disk
     * before onPause returns.
     */
    private void saveScrollPosition() {
        if (layoutManager == null) {
            return;
        }
        int currentPosition = layoutManager.findFirstCompletelyVisibleItemPosition();
        if (currentPosition == RecyclerView.NO_POSITION) {
            currentPosition = 0;
        }

        final SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
        if (prefs != null) {
            final SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putInt("listIndex", currentPosition);
                if (playlist != null) {
                    editor.putString("playerState", playlist.state.name());
                    editor.putInt("currentTrack", playlist.getCurrentIndex());
                }
                editor.commit();
            }
        }
    }

    /**
     * True only when the service is bound, a playlist exists and both are the same playlist; the
     * service receiver and several menu actions use it to act only on this screen's list.
     */
    private boolean isPlayingThisPlaylist() {
        boolean isPlayingThisPlaylist = audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
        return isPlayingThisPlaylist;
    }

    /**
     * Before API 23 there is no write-settings permission to grant, so the answer is true.
     */
    private boolean canWriteSettings() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? Settings.System.canWrite(this) : true;
    }

    /**
     * A missing TelephonyManager counts as having telephony; only PHONE_TYPE_NONE blocks setting a
     * ringtone.
     */
    private boolean hasTelephony() {
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        return telephonyManager == null || telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    private static boolean isExternalStorageMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * Applies the mode to the service and the playlist and stores its name under REPEAT_MODE in a
     * shared preference file. A non-empty message is shown in one reused toast, so quick repeated
     * taps replace its text instead of stacking toasts; the menu path passes null and shows none.
     */
    private void setRepeatMode(Playlist.RepeatMode repeatMode, String message) {
        if (audioService != null) {
            audioService.setRepeatMode(repeatMode);
        }
        if (playlist != null) {
            playlist.repeatMode = repeatMode;
        }
        SharedPreferences prefs = getSharedPreferences("com.mivorio.dev468896.app500418.SoundBoardActivity", Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", repeatMode.name());
                editor.commit();
            }
        }
        if (message != null && message.length() > 0) {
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
     * Records the index unless it is -1; the offset is not used here.
     */
    @Override
    protected final void applyColors(int index, int offset) {
        if (index != -1) {
            this.savedListIndex = index;
        }
    }

    /**
     * Builds the long-press menu for one row, with the position as every entry's item id. A
     * remote, uncached item gets download, cancel, stream, pause, stop and rewind entries chosen
     * from its cache status and whether it is the active track; a local or cached item gets play,
     * pause, stop, rewind and delete. Without a bound cache service only share can be added.
     */
    @Override
    public final void onCreateItemContextMenu(ContextMenu menu, int position) {
        if (playlist == null || !playlist.isValidIndex(position)) {
            return;
        }
        AudioItem item = playlist.getItem(position);
        if (item != null) {
            menu.setHeaderTitle(item.title);
        } else {
            menu.setHeaderTitle(R.string.audio_context_menu_title);
        }

        if (audioCacheService != null) {
            if (item != null && item.isRemote() && !item.isLocalFile() && !audioCacheService.isCached(item.uri)) {
                // The track is not cached and it supports caching.

                if (showDownloadOptions) {
                    boolean canDownload = false;
                    if (audioCacheService != null) {
                        CacheItem.CacheStatus status = audioCacheService.getStatus(item.uri);
                        // Download is offered only when the status is none of QUEUED, DOWNLOADING,
                        // DOWNLOADED or PLAYING; example: STREAMING still allows download, but the
                        // next check hides download-and-play.
                        if (status != CacheItem.CacheStatus.QUEUED && status != CacheItem.CacheStatus.DOWNLOADING
                            && status != CacheItem.CacheStatus.DOWNLOADED && status != CacheItem.CacheStatus.PLAYING) {
                            canDownload = true;
                        }
                    }
                    if (canDownload) {
                        if (audioCacheService.getStatus(item.uri) != CacheItem.CacheStatus.STREAMING) {
                            menu.add(MENU_ITEMGROUP_DOWNLOAD_AND_PLAY, position, 0, R.string.audio_context_menu_download_and_play);
                        }
                        menu.add(MENU_ITEMGROUP_DOWNLOAD, position, 0, R.string.audio_context_menu_download);
                    }
                }

                boolean hasPendingDownload = audioCacheService != null
                    && audioCacheService.getStatus(item.uri) == CacheItem.CacheStatus.DOWNLOADING;
                if (hasPendingDownload) {
                    menu.add(MENU_ITEMGROUP_CANCEL_DOWNLOAD, position, 0, R.string.audio_context_menu_cancel_download);
                }

                boolean canStream = false;
                if (audioCacheService != null) {
                    CacheItem.CacheStatus status = audioCacheService.getStatus(item.uri);
                    // Streaming is offered unless the item is already streaming, downloading,
                    // downloaded or playing.
                    if (status != CacheItem.CacheStatus.STREAMING && status != CacheItem.CacheStatus.DOWNLOADING
                        && status != CacheItem.CacheStatus.DOWNLOADED && status != CacheItem.CacheStatus.PLAYING) {
                        canStream = true;
                    }
                }
                if (canStream) {
                    menu.add(MENU_ITEMGROUP_STREAM, position, 0, R.string.audio_context_menu_stream);
                }

                // This can only be true when audioService is set, as isPlayingThisPlaylist
                // requires it, so the service calls that follow run only with a bound service.
                boolean isActiveTrack = isPlayingThisPlaylist() && playlist.isCurrentIndex(position);
                if (isActiveTrack && audioService.isPlaying()) {
                    menu.add(MENU_ITEMGROUP_PAUSE, position, 0, R.string.audio_context_menu_pause);
                }

                if (isActiveTrack && (audioService.isPlaying() || audioService.isPaused())) {
                    menu.add(MENU_ITEMGROUP_STOP, position, 0, R.string.audio_context_menu_stop);
                    if (audioService != null && audioService.getPosition() > 0) {
                        menu.add(MENU_ITEMGROUP_REWIND, position, 0, R.string.audio_context_menu_rewind);
                    }
                } else if (audioCacheService.getPosition(item.uri) > 0) {
                    menu.add(MENU_ITEMGROUP_REWIND, position, 0, R.string.audio_context_menu_rewind);
                }
            } else {
                // The track is local, or cached, or was not cacheable. Offer
                // normal actions for it.
                boolean isActiveTrack = isPlayingThisPlaylist() && playlist.isCurrentIndex(position);
                // Uses the playlist's own state, which syncServicePlaylist copies from the
                // service, rather than asking the service.
                AudioService.PlaybackState trackState = playlist.state;
                if (!isActiveTrack || trackState != AudioService.PlaybackState.Playing) {
                    menu.add(MENU_ITEMGROUP_PLAY, position, 0, R.string.audio_context_menu_play);
                }

                if (isActiveTrack) {
                    if (trackState == AudioService.PlaybackState.Playing || trackState == AudioService.PlaybackState.Preparing) {
                        menu.add(MENU_ITEMGROUP_PAUSE, position, 0, R.string.audio_context_menu_pause);
                    }
                    if (trackState != AudioService.PlaybackState.Stopped) {
                        menu.add(MENU_ITEMGROUP_STOP, position, 0, R.string.audio_context_menu_stop);
                    }
                    if (audioService != null && audioService.getPosition() > 0) {
                        menu.add(MENU_ITEMGROUP_REWIND, position, 0, R.string.audio_context_menu_rewind);
                    }
                } else if (audioCacheService.getPosition(item.uri) > 0) {
                    menu.add(MENU_ITEMGROUP_REWIND, position, 0, R.string.audio_context_menu_rewind);
                }
                if (item != null && audioCacheService.isCached(item.uri)) {
                    menu.add(MENU_ITEMGROUP_DELETE, position, 0, R.string.audio_context_menu_delete);
                }
            }
        }

        if (showShareItem) {
            menu.add(MENU_ITEMGROUP_SHARE, position, 0, R.string.audio_context_menu_share);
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

    /**
     * Opens the episode screen on the tapped position, handing the playlist over through the
     * manager's static slot before the launch; the launch itself is passed to
     * AdLoader.showInterstitial wrapped in an IntentLauncher.
     */
    @Override
    public final void onItemClick(int position) {
        if (position < 0) {
            return;
        }
        Intent intent = new Intent(this, Podcast_1604906145_52cc7ba1cc_Episode.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("TRACK_INDEX", position);
        Podcast_1604906145_52cc7ba1cc_PlaylistManager.setCurrentPlaylist(playlist);
        AdLoader.showInterstitial(this, new IntentLauncher(this, intent));
    }

    @Override
    protected final String getActivityTitle() {
        return getString(R.string.Podcast_1604906145_52cc7ba1cc_activity_title);
    }

    @Override
    protected final boolean isAdEnabled() {
        return adGate.isEnabled(this, "none");
    }

    @Override
    protected final void setContentLayout() {
        setContentView(R.layout.audio_main);
    }

    @Override
    public final void loadAds() {
        super.loadAds();
        AdLoader.loadBanner(this, (LinearLayout) findViewById(R.id.contentAdLayout));
    }

    /**
     * Back from the write-settings screen: with the permission now granted and a request pending,
     * the storage-permission step is run for the saved action and track; otherwise the pending
     * request is dropped.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_ENABLE_MODIFY_SETTINGS) {
            // User has come back from the settings screen
            if (canWriteSettings()) {
                // Re-initiate the original request
                if (pendingPermissionGroup != -1 && pendingPermissionIndex != -1) {
                    requestStoragePermission(pendingPermissionGroup, pendingPermissionIndex);
                }
            } else {
                // Didn't get the permission
                pendingPermissionGroup = -1;
                pendingPermissionIndex = -1;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Handles the on-screen controls. Play, pause and stop go to the service by intent; previous
     * and next go to the service when it is on this playlist, and otherwise only move this list's
     * current index and redraw.
     */
    @Override
    public void onClick(View view) {
        if (view == null) {
            return;
        }
        int currentIndex;

        switch (view.getId()) {
        case R.id.play:
            if (audioService != null) {
                audioService.setPlaylist(playlist);
                audioService.playerType = 2;
                Intent playIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                // With no playlist, play is asked for track 0.
                currentIndex = playlist != null ? playlist.getCurrentIndex() : 0;
                playIntent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", currentIndex);
                playIntent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
                startService(playIntent);
                getEventName();
                getString(R.string.Podcast_1604906145_52cc7ba1cc_activity_title);
            }
            break;
        case R.id.pause:
            if (audioService != null) {
                startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
            }
            break;
        case R.id.stop:
            if (audioService != null) {
                startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
            }
            break;
        case R.id.prev:
            if (isPlayingThisPlaylist()) {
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
            break;
        case R.id.next:
            if (isPlayingThisPlaylist()) {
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
            break;
        case R.id.indicator_shuffle:
            Playlist.ShuffleMode shuffleMode = getPlayMode();
            if (shuffleMode == Playlist.ShuffleMode.SEQUENTIAL) {
                shuffleMode = Playlist.ShuffleMode.SHUFFLE;
                getString(R.string.audio_shuffle_is_on);
            } else {
                shuffleMode = Playlist.ShuffleMode.SEQUENTIAL;
                getString(R.string.audio_shuffle_is_off);
            }
            break;
        case R.id.indicator_repeat:
            Playlist.RepeatMode repeatMode = Playlist.RepeatMode.OFF;
            switch (repeatMode) {
            case OFF:
                setRepeatMode(Playlist.RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
                break;
            case ONE_TRACK:
                setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
                break;
            case ALL_TRACKS:
                setRepeatMode(Playlist.RepeatMode.OFF, getString(R.string.repeat_is_off));
                break;
            default:
                break;
            }
            break;
        default:
            break;
        }
    }

    /**
     * The item id is the playlist position, and -1 is left to the base class. Track info only
     * stores the item and shows the progress dialog, whose onPrepareDialog starts the fetch.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        int itemIndex = item.getItemId();
        if (itemIndex == -1) {
            return super.onContextItemSelected(item);
        }

        int groupId = item.getGroupId();

        if (groupId == MENU_ITEMGROUP_TRACK_INFO) {
            if (playlist != null) {
                AudioItem audioItem = playlist.getItem(itemIndex);
                if (audioItem != null) {
                    pendingAudioItem = audioItem;
                    showDialog(DIALOG_GETTING_TRACK_INFO);
                }
            }
            return true;
        }

        // For the ringtone, notification and alarm groups, write-settings permission comes first
        // when missing, then storage permission; each step remembers the group and track.
        switch (groupId) {
        case MENU_ITEMGROUP_RINGTONE:
            if (showRingtoneOption) {
                if (canWriteSettings()) {
                    requestStoragePermission(MENU_ITEMGROUP_RINGTONE, itemIndex);
                } else {
                    requestWriteSettingsPermission(MENU_ITEMGROUP_RINGTONE, itemIndex);
                }
            }
            break;
        case MENU_ITEMGROUP_NOTIFICATION:
            if (showNotificationOption) {
                if (canWriteSettings()) {
                    requestStoragePermission(MENU_ITEMGROUP_NOTIFICATION, itemIndex);
                } else {
                    requestWriteSettingsPermission(MENU_ITEMGROUP_NOTIFICATION, itemIndex);
                }
            }
            break;
        case MENU_ITEMGROUP_ALARM:
            if (showAlarmOption) {
                if (canWriteSettings()) {
                    requestStoragePermission(MENU_ITEMGROUP_ALARM, itemIndex);
                } else {
                    requestWriteSettingsPermission(MENU_ITEMGROUP_ALARM, itemIndex);
                }
            }
            break;
        case MENU_ITEMGROUP_SHARE:
            if (showShareItem) {
                // User wants to share the description of the item
                Intent shareIntent = null;
                String describe = "";
                int errorMessage = 0;
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(itemIndex);
                    if (audioItem != null) {
                        describe = describeItem(audioItem);
                        if (describe.length() == 0) {
                            // Falls back to the activity title when the item text comes out empty.
                            describe = getString(R.string.listening_to, ActivityUtils.getActivityTitle(this, this.selectedPosition));
                        }
                        shareIntent = new Intent(Intent.ACTION_SEND);
                        shareIntent.setType("text/plain");
                        shareIntent.putExtra(Intent.EXTRA_TEXT, describe);
                    } else {
                        errorMessage = R.string.error_could_not_get_selected_item;
                    }
                } else {
                    errorMessage = R.string.error_no_playlist;
                }
                if (shareIntent != null) {
                    startActivity(shareIntent);
                } else if (errorMessage != 0) {
                    Toast.makeText(this, errorMessage, Toast.LENGTH_LONG).show();
                }
            }
            break;
        case MENU_ITEMGROUP_STREAM:
        case MENU_ITEMGROUP_PLAY:
            playTrack(itemIndex);
            getEventName();
            getString(R.string.Podcast_1604906145_52cc7ba1cc_activity_title);
            break;
        case MENU_ITEMGROUP_PAUSE:
            if (audioService != null && playlist != null) {
                // Pause and stop act only when the row is the current track of the list the
                // service is playing.
                boolean isActiveTrack = playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(itemIndex);
                if (isActiveTrack) {
                    audioService.playerType = 2;
                    audioService.setAutoPlay(true);
                    Intent pauseIntent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                    startService(pauseIntent);
                }
            }
            break;
        case MENU_ITEMGROUP_REWIND:
            if (audioService != null && playlist != null) {
                boolean rewound = false;
                // The active track is rewound in the service and its stored position reset; any
                // other track only has its stored position set to 0, so the next playTrack sends
                // SEEK_TO 0.
                boolean isActiveTrack = playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(itemIndex);
                if (isActiveTrack) {
                    audioService.playerType = 2;
                    audioService.setAutoPlay(true);
                    audioService.seekTo(0);
                    if (audioCacheService != null) {
                        audioCacheService.setPosition(playlist.getUri(itemIndex), 0);
                    }
                    rewound = true;
                } else if (audioCacheService != null) {
                    audioCacheService.setPosition(playlist.getUri(itemIndex), 0);
                    rewound = true;
                }
                if (rewound) {
                    RecyclerView.Adapter adapter = recyclerView.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
            }
            break;
        case MENU_ITEMGROUP_STOP:
            if (audioService != null && playlist != null) {
                boolean isActiveTrack = playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(itemIndex);
                if (isActiveTrack) {
                    audioService.playerType = 2;
                    audioService.setAutoPlay(true);
                    Intent stopIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(stopIntent);
                }
            }
            break;
        case MENU_ITEMGROUP_DOWNLOAD_AND_PLAY:
            if (playlist != null) {
                AudioItem audioItem = playlist.getItem(itemIndex);
                if (audioItem != null && audioItem.isRemote() && !audioItem.type.isLiveStream()) {
                    // A fresh request code keeps this play PendingIntent separate from earlier
                    // ones. With the cache service bound the download is started directly;
                    // otherwise the cache service is started with a DOWNLOAD intent that carries
                    // the same PendingIntent as its autoplay intent.
                    int requestCode = RequestCodes.next();
                    PendingIntent pendingIntent = createPlayPendingIntent(this, playlist, itemIndex, audioItem.title, requestCode);
                    if (pendingIntent != null) {
                        if (audioCacheService != null) {
                            audioCacheService.download(audioItem.uri, false, true, pendingIntent);
                        } else {
                            Intent cacheIntent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                            cacheIntent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", audioItem.uri);
                            cacheIntent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY", true);
                            cacheIntent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY_INTENT", pendingIntent);
                            startService(cacheIntent);
                        }
                        getEventName();
                        getString(R.string.Podcast_1604906145_52cc7ba1cc_activity_title);
                    } else {
                        Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
                    }
                }
            }
            break;
        case MENU_ITEMGROUP_DOWNLOAD:
            if (playlist != null) {
                AudioItem audioItem = playlist.getItem(itemIndex);
                if (audioItem != null && audioItem.isRemote() && !audioItem.type.isLiveStream()) {
                    if (audioCacheService != null) {
                        // Plain download: no autoplay intent is given, so nothing plays when it
                        // finishes.
                        audioCacheService.download(audioItem.uri, false);
                    } else {
                        Intent cacheIntent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                        cacheIntent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", audioItem.uri);
                        cacheIntent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY", false);
                        startService(cacheIntent);
                    }
                }
            }
            break;
        case MENU_ITEMGROUP_CANCEL_DOWNLOAD:
            if (playlist != null && audioCacheService != null) {
                AudioItem audioItem = playlist.getItem(itemIndex);
                if (audioItem != null) {
                    audioCacheService.cancelDownload(audioItem.uri);
                }
            }
            break;
        case MENU_ITEMGROUP_DELETE:
            if (playlist != null) {
                AudioItem audioItem = playlist.getItem(itemIndex);
                if (audioItem != null) {
                    if (audioCacheService != null) {
                        // The cache service answers with a DELETED broadcast, on which the
                        // receiver shows a toast if the uri is in this playlist.
                        audioCacheService.delete(audioItem.uri);
                    } else {
                        Intent cacheIntent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                        cacheIntent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", audioItem.uri);
                        startService(cacheIntent);
                    }
                }
            }
            break;
        default:
            return super.onContextItemSelected(item);
        }
        return true;
    }

    /**
     * Restores dialog text, status and refresh flags from the bundle, reads the auto-play index on
     * a fresh launch only, and then picks where the playlist comes from.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        localBroadcastManager = LocalBroadcastManager.getInstance(this);

        setActivityTitle(R.string.Podcast_1604906145_52cc7ba1cc_activity_title);

        recyclerView = (RecyclerView) findViewById(R.id.recycler);
        recyclerView.setHasFixedSize(true);

        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        boolean hasTrackInfo = false;

        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean(KEY_SHOWING_TRACK_INFO);
            lastBadHtml = savedInstanceState.getString(KEY_LAST_BAD7_HTML);
            pendingAudioItem = (AudioItem) savedInstanceState.getParcelable(KEY_GETTING_TRACK_INFO);
            if (pendingAudioItem != null) hasTrackInfo = true;
            trackInfoTitle = savedInstanceState.getString(KEY_TRACK_INFO_TITLE);
            trackInfoAlbum = savedInstanceState.getString(KEY_TRACK_INFO_ALBUM);
            trackInfoArtist = savedInstanceState.getString(KEY_TRACK_INFO_ARTIST);
            trackInfoYear = savedInstanceState.getString(KEY_TRACK_INFO_YEAR);
            trackInfoShoutcast = savedInstanceState.getString(KEY_TRACK_INFO_SHOUTCAST);
            trackInfoDescription = savedInstanceState.getString(KEY_TRACK_INFO_DESCRIPTION);
            trackInfoScrollY = savedInstanceState.getInt(KEY_TRACK_INFO_SCROLLY, 0);
            statusText = savedInstanceState.getString(KEY_STATUS_TEXT);
            if (statusText != null) {
                setTrackTitle(statusText);
            }
            refreshSpinning = savedInstanceState.getBoolean(KEY_START_PROGRESS_WHEN_ACTION_READY);
            needRefreshAction = savedInstanceState.getBoolean(KEY_NEED_REFRESH_ACTION);
            playlistExpandable = savedInstanceState.getBoolean(KEY_PLAYLIST_IS_EXPANDABLE);
        }

        // see what track we're supposed to auto-play
        Intent intent = getIntent();
        if ((intent != null) && (savedInstanceState == null)) {
            autoPlayTrackIndex = intent.getIntExtra(EXTRA_AUTOPLAY_TRACK, -1);
            intent.getBooleanExtra(EXTRA_FROMNOTIFICATION, false);
        }

        // Plain auto-play is switched off here, so on start only a launch index in the intent
        // triggers playback.
        autoPlayPending = false;

        // When the manager is idle, an expandable playlist is loaded from its file and anything
        // else is built at once from the resource arrays; when the manager is busy, its pending
        // result broadcast supplies the playlist and only the spinner is restarted.
        if (!Podcast_1604906145_52cc7ba1cc_PlaylistManager.isLoadingOrExpanding(this)) {
            playlistExpandable = Playlist.isExpandable(this, R.array.Podcast_1604906145_52cc7ba1cc_track_types, R.array.Podcast_1604906145_52cc7ba1cc_track_files);
            if (playlistExpandable) {
                needRefreshAction = true;
                long expireMillisecs;
                // A max age of 0 is used while a track-info dialog is shown or pending; otherwise
                // the saved file is accepted up to 86400000 ms (24 hours) old.
                if (showingTrackInfo || hasTrackInfo) {
                    expireMillisecs = 0;
                } else {
                    expireMillisecs = 86400000;
                }
                loadPlaylist(expireMillisecs);
            } else {
                Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
                expander.id = "Podcast_1604906145_52cc7ba1cc/podcast_playlist_124";
                Playlist.PlaylistExpander expander2 = expander.addTracks(this, R.array.Podcast_1604906145_52cc7ba1cc_track_files, R.array.Podcast_1604906145_52cc7ba1cc_track_titles,
                    R.array.Podcast_1604906145_52cc7ba1cc_track_descriptions, R.array.Podcast_1604906145_52cc7ba1cc_track_types);
                expander2.source = Playlist.PlaylistSource.MANUAL;
                expander2.shuffleMode = getPlayMode();
                expander2.repeatMode = Playlist.RepeatMode.OFF;
                expander2.activityClassName = "com.mivorio.dev468896.app500418.Podcast_1604906145_52cc7ba1cc_Episode";
                playlist = expander2.build();
                refreshList();
            }
        } else {
            if (savedInstanceState == null) {
                // Both flags get the same value; with saved state they were already restored from
                // the bundle above.
                needRefreshAction = playlistExpandable = Playlist.isExpandable(this, R.array.Podcast_1604906145_52cc7ba1cc_track_types, R.array.Podcast_1604906145_52cc7ba1cc_track_files);
            }
            if (Podcast_1604906145_52cc7ba1cc_PlaylistManager.isExpanding(this)) {
                startRefreshAnimation();
            }
        }

        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        AdLoader.loadBanner(this, (LinearLayout) findViewById(R.id.contentAdLayout));

        Display display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null) {
            displayRotation = display.getRotation();
        }
    }

    /**
     * The progress dialog cancels the fetch when cancelled and removes itself so the next show
     * builds a fresh one. The info dialog inflates a new view into trackInfoView, and both OK and
     * cancel clear showingTrackInfo so a rotation does not bring it back.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch (id) {
        case DIALOG_GETTING_TRACK_INFO:
            ProgressDialog progressDialog = new ProgressDialog(this);
            dialog = progressDialog;
            progressDialog.setMessage(getString(R.string.getting_track_info));
            progressDialog.setIndeterminate(true);
            progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public final void onCancel(DialogInterface dialog) {
                    if (trackInfoTask != null) {
                        trackInfoTask.cancel(true);
                        trackInfoTask = null;
                        pendingAudioItem = null;
                        removeDialog(DIALOG_GETTING_TRACK_INFO);
                    }
                }
            });
            break;
        case DIALOG_TRACK_INFO:
            trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
            dialog = new AlertDialog.Builder(this).setCancelable(true).setView(trackInfoView).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public final void onClick(DialogInterface dialog, int which) {
                    showingTrackInfo = false;
                }
            }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public final void onCancel(DialogInterface dialog) {
                    showingTrackInfo = false;
                }
            }).create();
            break;
        default:
            dialog = super.onCreateDialog(id);
        }
        return dialog;
    }

    /**
     * Shows share as an action when enabled, and keeps the refresh item only when the playlist can
     * be expanded; a spin requested before the menu existed starts here.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.podcast_list_options_menu, menu);
        if (showShareOption) {
            MenuItem shareItem = menu.findItem(R.id.share);
            if (shareItem != null) {
                shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                if (shareItem != null) {
                    shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    shareItem.setIcon(R.drawable.ic_share_black_24dp);
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }
        if (needRefreshAction) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (refreshSpinning) {
                startRefreshAnimation();
            }
        } else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }
        return super.createOptionsMenu(menuInflater, menu);
    }

    /**
     * Cancels any running details fetch and drops the item and service references before the base
     * class is torn down.
     */
    @Override
    public void onDestroy() {
        if (trackInfoTask != null) {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }
        pendingAudioItem = null;
        audioService = null;
        super.onDestroy();
    }

    /**
     * Handles the options menu. Refresh saves the scroll position before expanding, since
     * refreshList restores it when the new list arrives. Share prefers the service's now-playing
     * text plus uri, then the playlist's current item, then the activity title. Go-to-current
     * opens the episode screen only under the same test onPrepareOptionsMenu uses, and otherwise
     * shows a toast.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intent intent;
        int option = item.getItemId();

        boolean actionTaken = false;

        switch (option) {
        case R.id.stop:
            if (audioService != null) {
                startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
            }
            actionTaken = true;
            break;
        case R.id.refresh:
            saveScrollPosition();
            expandPlaylist();
            getEventName();
            getString(R.string.Podcast_1604906145_52cc7ba1cc_activity_title);
            actionTaken = true;
            break;
        case R.id.preferences:
            intent = new Intent(this, PodcastPreferences.class);
            startActivity(intent);
            actionTaken = true;
            break;
        case R.id.share:
            String describe = "";
            if (audioService != null && audioService.isPrepared()) {
                String streamTitle = audioService.getNowPlayingText();
                if (streamTitle != null && streamTitle.length() > 0 && !streamTitle.equals(getString(R.string.no_track))) {
                    describe = getString(R.string.listening_to, streamTitle);
                }
                AudioItem audioItem = audioService.getCurrentItem();
                if (audioItem != null) {
                    if (describe.length() > 0) {
                        describe += " ";
                    }
                    describe += audioItem.uri;
                }
            } else if (playlist != null && playlist.getCurrentIndex() != -1) {
                describe = describeItem(playlist.getCurrentItem());
            }
            if (describe.length() == 0) {
                describe = getString(R.string.listening_to, ActivityUtils.getActivityTitle(this, this.selectedPosition));
            }
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("text/plain");
            shareIntent.putExtra(Intent.EXTRA_TEXT, describe);
            startActivity(shareIntent);
            actionTaken = true;
            break;
        case R.id.goto_current_track:
            if (playlist != null && audioService != null) {
                boolean isSameList = playlist.isSamePlaylist(audioService.getPlaylist());
                int currentIndex = playlist.getCurrentIndex();
                if (isSameList && currentIndex != -1) {
                    intent = new Intent(this, Podcast_1604906145_52cc7ba1cc_Episode.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("TRACK_INDEX", currentIndex);
                    Podcast_1604906145_52cc7ba1cc_PlaylistManager.setCurrentPlaylist(playlist);
                    startActivity(intent);
                    actionTaken = true;
                    break;
                }
            }
            Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
            actionTaken = true;
            break;
        case R.id.repeat_mode_off:
            // The repeat choices act only with a playlist loaded; without one the base class gets
            // the item.
            if (playlist != null) {
                setRepeatMode(Playlist.RepeatMode.OFF, null);
                actionTaken = true;
            }
            break;
        case R.id.repeat_mode_single:
            if (playlist != null) {
                setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
                actionTaken = true;
            }
            break;
        case R.id.repeat_mode_all:
            if (playlist != null) {
                setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
                actionTaken = true;
            }
            break;
        case R.id.shuffle_mode_off: {
            Playlist.ShuffleMode sequential = Playlist.ShuffleMode.SEQUENTIAL;
            break;
        }
        case R.id.shuffle_mode_on: {
            Playlist.ShuffleMode shuffleOn = Playlist.ShuffleMode.SHUFFLE;
            break;
        }
        default:
            break;
        }
        if (actionTaken) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Saves the list position on every pause so restoreScrollPosition can return to it.
     */
    @Override
    public void onPause() {
        super.onPause();
        saveScrollPosition();
        retainedInstance = false;
    }

    /**
     * Fills the info dialog from the stored fields, hiding each heading, rule and text row whose
     * field is empty, or starts the fetch for the progress dialog.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        switch (id) {
        case DIALOG_TRACK_INFO: {
            if (!showingTrackInfo || trackInfoView == null) {
                return;
            }
            TextView textView = (TextView) trackInfoView.findViewById(R.id.title_text);
            if (textView != null) {
                // An empty or null title shows the no-title string instead.
                textView.setText(trackInfoTitle != null && trackInfoTitle.length() > 0 ? trackInfoTitle : getString(R.string.track_has_no_title));
            }
            View heading = trackInfoView.findViewById(R.id.artist_heading);
            View summary = trackInfoView.findViewById(R.id.artist_line);
            textView = (TextView) trackInfoView.findViewById(R.id.artist_text);
            if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                if (heading != null) {
                    heading.setVisibility(View.VISIBLE);
                }
                if (summary != null) {
                    summary.setVisibility(View.VISIBLE);
                }
                if (textView != null) {
                    textView.setText(trackInfoArtist);
                    textView.setVisibility(View.VISIBLE);
                }
            } else {
                if (heading != null) {
                    heading.setVisibility(View.GONE);
                }
                if (summary != null) {
                    summary.setVisibility(View.GONE);
                }
                if (textView != null) {
                    textView.setVisibility(View.GONE);
                }
            }
            heading = trackInfoView.findViewById(R.id.album_heading);
            summary = trackInfoView.findViewById(R.id.album_line);
            textView = (TextView) trackInfoView.findViewById(R.id.album_text);
            if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                if (heading != null) {
                    heading.setVisibility(View.VISIBLE);
                }
                if (summary != null) {
                    summary.setVisibility(View.VISIBLE);
                }
                if (textView != null) {
                    textView.setText(trackInfoAlbum);
                    textView.setVisibility(View.VISIBLE);
                }
            } else {
                if (heading != null) {
                    heading.setVisibility(View.GONE);
                }
                if (summary != null) {
                    summary.setVisibility(View.GONE);
                }
                if (textView != null) {
                    textView.setVisibility(View.GONE);
                }
            }
            heading = trackInfoView.findViewById(R.id.year_heading);
            summary = trackInfoView.findViewById(R.id.year_line);
            textView = (TextView) trackInfoView.findViewById(R.id.year_text);
            if (trackInfoYear != null && trackInfoYear.length() > 0) {
                if (heading != null) {
                    heading.setVisibility(View.VISIBLE);
                }
                if (summary != null) {
                    summary.setVisibility(View.VISIBLE);
                }
                if (textView != null) {
                    textView.setText(trackInfoYear);
                    textView.setVisibility(View.VISIBLE);
                }
            } else {
                if (heading != null) {
                    heading.setVisibility(View.GONE);
                }
                if (summary != null) {
                    summary.setVisibility(View.GONE);
                }
                if (textView != null) {
                    textView.setVisibility(View.GONE);
                }
            }
            heading = trackInfoView.findViewById(R.id.shoutcast_heading);
            summary = trackInfoView.findViewById(R.id.shoutcast_line);
            textView = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
            if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                if (heading != null) {
                    heading.setVisibility(View.VISIBLE);
                }
                if (summary != null) {
                    summary.setVisibility(View.VISIBLE);
                }
                if (textView != null) {
                    textView.setText(trackInfoShoutcast);
                    textView.setVisibility(View.VISIBLE);
                }
            } else {
                if (heading != null) {
                    heading.setVisibility(View.GONE);
                }
                if (summary != null) {
                    summary.setVisibility(View.GONE);
                }
                if (textView != null) {
                    textView.setVisibility(View.GONE);
                }
            }
            heading = trackInfoView.findViewById(R.id.description_heading);
            summary = trackInfoView.findViewById(R.id.description_line);
            textView = (TextView) trackInfoView.findViewById(R.id.description_text);
            if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                if (heading != null) {
                    heading.setVisibility(View.VISIBLE);
                }
                if (summary != null) {
                    summary.setVisibility(View.VISIBLE);
                }
                if (textView != null) {
                    textView.setText(trackInfoDescription);
                    textView.setVisibility(View.VISIBLE);
                    final ScrollView scroll = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                    if (scroll != null) {
                        // Restore the scroll position once the layout is done
                        scroll.post(new Runnable() {
                            @Override
                            public final void run() {
                                scroll.scrollTo(0, trackInfoScrollY);
                            }
                        });
                    }
                }
            } else {
                if (heading != null) {
                    heading.setVisibility(View.GONE);
                }
                if (summary != null) {
                    summary.setVisibility(View.GONE);
                }
                if (textView != null) {
                    textView.setVisibility(View.GONE);
                }
            }
            break;
        }
        // With no pending item the progress dialog is removed by a post, after this prepare call
        // returns. A live stream downloads its status page unless its uri is the last failed one;
        // an asset reads tags from its file; anything else loads metadata from its uri.
        case DIALOG_GETTING_TRACK_INFO: {
            final AudioItem item = pendingAudioItem;
            if (item == null) {
                if (handler != null) {
                    handler.post(new Runnable() {
                        @Override
                        public final void run() {
                            removeDialog(DIALOG_GETTING_TRACK_INFO);
                        }
                    });
                }
                return;
            }

            if (item.type.isLiveStream()) {
                if (isNewBadHtml(item.uri)) {
                    pendingAudioItem = item;
                    Downloader downloader = new Downloader(new Downloader.DownloadListener2() {
                        @Override
                        public void onDownloadComplete(DownloadResult result) {
                            // An empty result means the page could not be read. Its uri is
                            // remembered so the next request skips the download.
                            if (result == DownloadResult.empty()) {
                                // Remember the stream so its status page is not fetched again
                                lastBadHtml = item.uri;
                                result = DownloadResult.empty();
                            }
                            showTrackInfo(item, result);
                        }
                    });
                    trackInfoTask = downloader;
                    // The result comes back through onDownloadComplete, which calls showTrackInfo.
                    downloader.execute(new String[] { item.uri });
                    return;
                }
                showTrackInfo(item, DownloadResult.empty());
                return;
            }

            pendingAudioItem = item;
            MetadataListener listener = new MetadataListener() {
                @Override
                public void onMetadataLoaded(final TrackInfo info) {
                    trackInfoTask = null;
                    pendingAudioItem = null;
                    if (handler != null) {
                        handler.post(new Runnable() {
                            @Override
                            public final void run() {
                                removeDialog(DIALOG_GETTING_TRACK_INFO);
                                setTrackInfo(item, null);
                                if (info.title != null && info.title.length() > 0) {
                                    trackInfoTitle = info.title;
                                }
                                trackInfoArtist = info.artist;
                                trackInfoAlbum = info.album;
                                trackInfoYear = info.year;
                                trackInfoScrollY = 0;
                                showingTrackInfo = true;
                                showDialog(DIALOG_TRACK_INFO);
                            }
                        });
                    }
                }
            };
            if (item.isAsset()) {
                AssetInfoTask assetTask = new AssetInfoTask(listener);
                trackInfoTask = assetTask;
                try {
                    String assetName = item.uri;
                    // Asset names are relative to the playlist folder when one is set, e.g. folder
                    // "ep" and uri "a.mp3" open "ep/a.mp3".
                    String folder = playlist != null ? playlist.folder : null;
                    if (folder != null && !"".equals(folder)) {
                        assetName = folder + "/" + assetName;
                    }
                    assetTask.execute(new AssetFileDescriptor[] { getAssets().openFd(assetName) });
                    return;
                } catch (IOException e) {
                    e.printStackTrace();
                    trackInfoTask = null;
                    pendingAudioItem = null;
                    if (handler != null) {
                        handler.post(new Runnable() {
                            @Override
                            public final void run() {
                                removeDialog(DIALOG_GETTING_TRACK_INFO);
                                setTrackInfo(item, null);
                                trackInfoScrollY = 0;
                                showingTrackInfo = true;
                                showDialog(DIALOG_TRACK_INFO);
                            }
                        });
                    }
                    return;
                }
            }
            MetadataLoadTask metadataTask = new MetadataLoadTask(listener);
            trackInfoTask = metadataTask;
            metadataTask.execute(new String[] { item.uri });
            break;
        }
        default:
            break;
        }
    }

    /**
     * The go-to-current-track item is shown only when the service is on this playlist and it has a
     * current index.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem currentTrackItem = menu.findItem(R.id.goto_current_track);
        if (currentTrackItem != null) {
            boolean hasCurrent = false;
            if (playlist != null && audioService != null) {
                boolean isSameList = playlist.isSamePlaylist(audioService.getPlaylist());
                int currentIndex = playlist.getCurrentIndex();
                if (isSameList && currentIndex != -1) {
                    hasCurrent = true;
                }
            }
            currentTrackItem.setVisible(hasCurrent);
        }

        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * The request code is the menu group id. An empty result array means the request was cancelled
     * and nothing is set; the pending fields are cleared afterwards in every case.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
        case REQUEST_PERMISSION_RINGTONE:
            // If request is cancelled, the result arrays are empty.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                setAsRingtone(pendingPermissionIndex, RingtoneManager.TYPE_RINGTONE);
            }
            break;
        case REQUEST_PERMISSION_NOTIFICATION:
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                setAsRingtone(pendingPermissionIndex, RingtoneManager.TYPE_NOTIFICATION);
            }
            break;
        case REQUEST_PERMISSION_ALARM:
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                setAsRingtone(pendingPermissionIndex, RingtoneManager.TYPE_ALARM);
            }
            break;
        default:
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            break;
        }
        pendingPermissionGroup = -1;
        pendingPermissionIndex = -1;
    }

    /**
     * Returning to an expandable list: a playlist last expanded is expanded again, one last saved
     * is reloaded if under 24 hours old, and any other status does nothing.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if (playlistExpandable) {
            AdLoader.reset();
            final PlaylistStatus playlistStatus = Podcast_1604906145_52cc7ba1cc_PlaylistManager.readStatus(this);
            if (playlistStatus == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (playlistStatus == PlaylistStatus.SAVED) {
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

    /**
     * Marks that the instance is being kept across a configuration change; onPause clears the
     * mark.
     */
    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        retainedInstance = true;
        return super.onRetainCustomNonConfigurationInstance();
    }

    /**
     * The scroll offset is written only while the info dialog is up and its view exists; otherwise
     * the key is absent and onCreate reads 0.
     */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        if (pendingAudioItem != null) {
            savedInstanceState.putParcelable(KEY_GETTING_TRACK_INFO, pendingAudioItem);
        }
        savedInstanceState.putString(KEY_LAST_BAD7_HTML, lastBadHtml);
        savedInstanceState.putBoolean(KEY_SHOWING_TRACK_INFO, showingTrackInfo);
        if (showingTrackInfo && trackInfoView != null) {
            View scroll = trackInfoView.findViewById(R.id.scrollview);
            if (scroll != null) {
                trackInfoScrollY = scroll.getScrollY();
                savedInstanceState.putInt(KEY_TRACK_INFO_SCROLLY, trackInfoScrollY);
            }
        }
        savedInstanceState.putString(KEY_TRACK_INFO_TITLE, trackInfoTitle);
        savedInstanceState.putString(KEY_TRACK_INFO_ALBUM, trackInfoAlbum);
        savedInstanceState.putString(KEY_TRACK_INFO_ARTIST, trackInfoArtist);
        savedInstanceState.putString(KEY_TRACK_INFO_YEAR, trackInfoYear);
        savedInstanceState.putString(KEY_TRACK_INFO_SHOUTCAST, trackInfoShoutcast);
        savedInstanceState.putString(KEY_TRACK_INFO_DESCRIPTION, trackInfoDescription);
        savedInstanceState.putBoolean(KEY_START_PROGRESS_WHEN_ACTION_READY, refreshSpinning);
        savedInstanceState.putBoolean(KEY_NEED_REFRESH_ACTION, needRefreshAction);
        savedInstanceState.putBoolean(KEY_PLAYLIST_IS_EXPANDABLE, playlistExpandable);
        savedInstanceState.putString(KEY_STATUS_TEXT, statusText);
    }

    /**
     * Binds the audio service with a START intent unless bound or already requested. The cache
     * service is started before it is bound so it keeps running after onStop unbinds it, and when
     * already bound only the cache files are re-selected. Each receiver is created and registered
     * only when its field is null, pairing with onStop, which unregisters and clears it.
     */
    @Override
    public void onStart() {
        super.onStart();
        playerType = PodcastPreferences.getPlayerType(this);

        if (!serviceBound && !serviceBindRequested) {
            serviceBindRequested = true;
            Intent startIntent = new Intent("com.mivorio.dev468896.app500418.audio.action.START", null, this, AudioService.class);
            startIntent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
            bindService(startIntent, audioServiceConnection, BIND_AUTO_CREATE);
        }

        // Start the cache service and bind it.
        if (!audioCacheBound && !audioCacheBinding) {
            audioCacheBinding = true;
            // Start the service first so it keeps running
            // after the binding is released.
            Intent startIntent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.START", null, getApplicationContext(), AudioCacheService.class);
            startService(startIntent);
            bindService(startIntent, audioCacheConnection, Context.BIND_AUTO_CREATE | Context.BIND_IMPORTANT);
        } else if (audioCacheBound && audioCacheService != null) {
            audioCacheService.mergeAndDelete(GLOBAL_CACHE_FILE);
            audioCacheService.setCurrentFile(CACHE_FILE);
        }

        if (audioCacheReceiver == null) {
            final IntentFilter cacheFilter = new IntentFilter("com.mivorio.dev468896.app500418.AudioCache.broadcast.DOWNLOADED");
            cacheFilter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.STATUS_CHANGE");
            cacheFilter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.ALREADY_IN_CACHE");
            cacheFilter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.DELETED");
            cacheFilter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.LOADED");
            cacheFilter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.CANCELLED");
            cacheFilter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.ERROR");
            cacheFilter.addCategory(Intent.CATEGORY_DEFAULT);
            audioCacheReceiver = new AudioCacheServiceReceiver();
            if (audioCacheReceiver != null) {
                localBroadcastManager.registerReceiver(audioCacheReceiver, cacheFilter);
            }
        }

        if (audioServiceReceiver == null) {
            final IntentFilter psi = new IntentFilter("com.mivorio.dev468896.app500418.broadcast.STATE_CHANGED");
            psi.addAction("com.mivorio.dev468896.app500418.broadcast.NOW_PLAYING_TEXT_CHANGED");
            psi.addAction("com.mivorio.dev468896.app500418.broadcast.POSITION_CHANGED");
            psi.addAction("com.mivorio.dev468896.app500418.broadcast.TRACK_CHANGED");
            psi.addAction("com.mivorio.dev468896.app500418.broadcast.ERROR");
            psi.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new AudioServiceReceiver();
            if (audioServiceReceiver != null) {
                localBroadcastManager.registerReceiver(audioServiceReceiver, psi);
            }
        }
        if (ringtoneReceiver == null) {
            final IntentFilter ci = new IntentFilter("com.mivorio.dev468896.app500418.SetRingtoneService.RINGTONE_SET");
            ci.addAction("com.mivorio.dev468896.app500418.SetRingtoneService.ERROR");
            ci.addCategory(Intent.CATEGORY_DEFAULT);
            ringtoneReceiver = new SetRingtoneReceiver();
            if (ringtoneReceiver != null) {
                localBroadcastManager.registerReceiver(ringtoneReceiver, ci);
            }
        }
        if (playlistManagerReceiver == null) {
            final IntentFilter pmi = new IntentFilter("com.mivorio.dev468896.app500418.Podcast_1604906145_52cc7ba1cc.PlaylistManager.broadcast.PLAYLIST_LOADED");
            pmi.addAction("com.mivorio.dev468896.app500418.Podcast_1604906145_52cc7ba1cc.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            pmi.addAction("com.mivorio.dev468896.app500418.Podcast_1604906145_52cc7ba1cc.PlaylistManager.broadcast.PLAYLIST_SAVED");
            pmi.addAction("com.mivorio.dev468896.app500418.Podcast_1604906145_52cc7ba1cc.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            pmi.addAction("com.mivorio.dev468896.app500418.Podcast_1604906145_52cc7ba1cc.PlaylistManager.broadcast.ERROR");
            pmi.addCategory(Intent.CATEGORY_DEFAULT);
            playlistManagerReceiver = new PlaylistManagerReceiver();
            if (playlistManagerReceiver != null) {
                localBroadcastManager.registerReceiver(playlistManagerReceiver, pmi);
            }
        }
    }

    /**
     * Saves an expandable playlist unless the manager is already saving or expanding it, cancels
     * the sync task, unbinds the audio service and clears the adapter's cache before releasing and
     * unbinding the cache service. It then unregisters every receiver and drops cached views, and
     * stops the spinner so a rebuilt menu starts idle.
     */
    @Override
    public void onStop() {
        super.onStop();

        if (playlistExpandable && !Podcast_1604906145_52cc7ba1cc_PlaylistManager.isSavingOrExpanding(this)) {
            savePlaylist();
        }

        if (cacheSyncTask != null) {
            cacheSyncTask.cancel(true);
            cacheSyncTask = null;
        }

        if (serviceBound) {
            unbindService(audioServiceConnection);
            serviceBound = false;
            serviceBindRequested = false;
        }

        PlaylistAdapter2 adapter = (PlaylistAdapter2) recyclerView.getAdapter();
        if (adapter != null) {
            adapter.setCache((CacheSnapshot) null);
        }

        AudioCacheService.release(this, audioCacheService);

        if (audioCacheBound) {
            unbindService(audioCacheConnection);
            audioCacheBound = false;
            audioCacheBinding = false;
            audioCacheService = null;
        }

        if (audioCacheReceiver != null) {
            localBroadcastManager.unregisterReceiver(audioCacheReceiver);
            audioCacheReceiver = null;
        }

        if (audioServiceReceiver != null) {
            localBroadcastManager.unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }
        if (ringtoneReceiver != null) {
            localBroadcastManager.unregisterReceiver(ringtoneReceiver);
            ringtoneReceiver = null;
        }
        if (playlistManagerReceiver != null) {
            localBroadcastManager.unregisterReceiver(playlistManagerReceiver);
            playlistManagerReceiver = null;
        }

        trackTitleView = null;
        progressSeekBar = null;

        stopRefreshAnimation();
    }

    @Override
    protected void onUserLeaveHint() {
    }

    /**
     * Background pass over the playlist that brings cache records in line with files on disk and
     * with what the service is playing. doInBackground returns a Boolean saying whether any record
     * changed, and onPostExecute redraws the rows only then.
     */
    final class CacheSyncTask extends AsyncTask {

        public CacheSyncTask() {
        }

        @Override
        protected final Object doInBackground(Object[] params) {
            boolean hasChanges = false;
            // Service references are copied into locals once, so later null checks and calls in
            // the loop use the same objects.
            final AudioCacheService cache = audioCacheService;
            final AudioService audioService = Podcast_1604906145_52cc7ba1cc.this.audioService;
            if (playlist == null || cache == null) {
                return hasChanges;
            }
            boolean canRead = StorageUtils.isCacheAllowed();
            boolean canWrite = StorageUtils.isStreamAllowed();

            if (audioService != null) {
                boolean samePlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
                // When the service is on another list, the empty item stands in as current, so the
                // comparison below does not treat any row as current.
                AudioItem currentItem = samePlaylist ? audioService.getCurrentItem() : AudioItem.empty();

                int playlistSize = playlist.size();
                for (int i = 0; i < playlistSize && !isCancelled(); i++) {
                    AudioItem item = playlist.getItem(i);
                    if (item == null) {
                        continue;
                    }

                    String uri = item.uri;
                    boolean isCurrentItem = item.isSameAs(currentItem);

                    // A record marked downloaded whose file is unreadable or missing loses the
                    // mark. A record with DOWNLOADED status but no mark gains it when the file is
                    // there, or is reset to NONE when it is not; for example, a file removed
                    // outside the app turns a downloaded row back into a plain remote one.
                    if (cache.contains(uri)) {
                        CacheItem cacheItem = cache.getCacheItem(uri);
                        // A downloaded entry whose file is unreadable or gone loses its downloaded
                        // flag.
                        if (cacheItem.downloaded) {
                            if (!(canRead && isCachedFilePresent(cache, cacheItem.fileName))) {
                                cache.setDownloaded(uri, false);
                                hasChanges = true;
                            }
                        } else if (cacheItem.status == CacheItem.CacheStatus.DOWNLOADED) {
                            if (canRead && isCachedFilePresent(cache, cacheItem.fileName)) {
                                cache.setDownloaded(uri, true);
                            } else {
                                cache.setStatus(uri, CacheItem.CacheStatus.NONE);
                            }
                            hasChanges = true;
                        }

                        // A queued item gets its download started.
                        CacheItem.CacheStatus status = cacheItem.status;
                        // When downloads are allowed, a queued remote non-live item is started; an
                        // item marked playing or streaming that is not the service's current track
                        // is set to STOPPED.
                        if (canWrite && status == CacheItem.CacheStatus.QUEUED) {
                            if (item.isRemote() && !item.type.isLiveStream()) {
                                cache.download(item.uri, false);
                            }
                        } else if ((status == CacheItem.CacheStatus.PLAYING || status == CacheItem.CacheStatus.STREAMING)
                            && (!samePlaylist || !isCurrentItem)) {
                            cache.setStatus(uri, CacheItem.CacheStatus.STOPPED);
                            hasChanges = true;
                        }
                    }
                    // The current item of this list is marked STREAMING or PLAYING to match the
                    // service, or PAUSED; a stopped service leaves its status as it is.
                    if (samePlaylist && isCurrentItem) {
                        if (audioService.isPlaying()) {
                            if (audioService.isStreaming()) {
                                cache.setStatus(uri, CacheItem.CacheStatus.STREAMING);
                            } else {
                                cache.setStatus(uri, CacheItem.CacheStatus.PLAYING);
                            }
                            hasChanges = true;
                        } else if (audioService.isPaused()) {
                            cache.setStatus(uri, CacheItem.CacheStatus.PAUSED);
                            hasChanges = true;
                        }
                    }
                }
            } else {
                // Without the service only the download marks and file presence are reconciled;
                // playback statuses stay unchanged.
                int playlistSize = playlist.size();
                for (int i = 0; i < playlistSize && !isCancelled(); i++) {
                    AudioItem item = playlist.getItem(i);
                    if (item == null) {
                        continue;
                    }
                    String uri = item.uri;
                    if (cache.contains(uri)) {
                        CacheItem cacheItem = cache.getCacheItem(uri);
                        if (cacheItem.downloaded) {
                            if (canRead && isCachedFilePresent(cache, cacheItem.fileName)) {
                                continue;
                            }
                            cache.setDownloaded(uri, false);
                        } else {
                            if (cacheItem.status != CacheItem.CacheStatus.DOWNLOADED) {
                                continue;
                            }
                            if (canRead && isCachedFilePresent(cache, cacheItem.fileName)) {
                                cache.setDownloaded(uri, true);
                            } else {
                                cache.setStatus(uri, CacheItem.CacheStatus.NONE);
                            }
                        }
                        hasChanges = true;
                    }
                }
            }
            return hasChanges;
        }

        @Override
        protected final void onCancelled() {
        }

        /**
         * Runs on the main thread; a cancelled task or an unchanged cache leaves the list alone.
         */
        @Override
        protected final void onPostExecute(Object result) {
            Boolean hasChanges = (Boolean) result;
            if (!isCancelled() && hasChanges && recyclerView != null) {
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Ignores every event unless the service is on this playlist. A state change redraws the rows,
     * a position change moves the seek bar and time text when the seek bar exists, and an error
     * message replaces the track title.
     */
    public class AudioServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String eventName = intent.getAction();

            // Ignore events that aren't for our playlist
            if (!isPlayingThisPlaylist()) {
                return;
            }

            if ("com.mivorio.dev468896.app500418.broadcast.STATE_CHANGED".equals(eventName)) {
                intent.getStringExtra("com.mivorio.dev468896.app500418.extra.STATE");
                intent.getIntExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 0);
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if ("com.mivorio.dev468896.app500418.broadcast.POSITION_CHANGED".equals(eventName)) {
                if (progressSeekBar != null) {
                    int seekPosition = intent.getIntExtra("com.mivorio.dev468896.app500418.extra.SEEK_POSITION", 0);
                    progressSeekBar.setProgress(seekPosition);
                    setTimeText(FormatUtils.formatMilliseconds(seekPosition));
                }
            } else if ("com.mivorio.dev468896.app500418.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(eventName)) {
                // Nothing to update
            } else if ("com.mivorio.dev468896.app500418.broadcast.TRACK_CHANGED".equals(eventName)) {
                // Nothing to update
            } else if ("com.mivorio.dev468896.app500418.broadcast.ERROR".equals(eventName)) {
                String alertMessage = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.ERROR_MESSAGE");
                if (alertMessage != null) {
                    setTrackTitle(alertMessage);
                }
            }
        }
    }

    /**
     * A status change redraws the rows; a deletion shows a toast if the uri is in this playlist;
     * loading either cache file starts a new sync and redraws; an error with text shows it in a
     * toast.
     */
    public class AudioCacheServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.DOWNLOADED".equals(action)
                || "com.mivorio.dev468896.app500418.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
                String uri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
                if (uri != null && uri.length() > 0 && playlist != null) {
                    playlist.indexOfUri(uri);
                }
            } else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.DELETED".equals(action)) {
                String uri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
                if (uri != null && uri.length() > 0 && playlist != null) {
                    int index = playlist.indexOfUri(uri);
                    if (index != -1) {
                        Toast.makeText(Podcast_1604906145_52cc7ba1cc.this, R.string.downloaded_file_deleted, Toast.LENGTH_LONG).show();
                    }
                }
            } else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.LOADED".equals(action)) {
                String filename = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FILENAME");
                if (filename != null && (filename.equals(GLOBAL_CACHE_FILE) || filename.equals(Podcast_1604906145_52cc7ba1cc.CACHE_FILE))) {
                    // Check our records again
                    startCacheSync();
                    RecyclerView.Adapter adapter = recyclerView.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
            } else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.CANCELLED".equals(action)) {
                // Nothing to do
            } else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.ERROR".equals(action)) {
                String alertMessage = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.ERROR_MESSAGE");
                if (alertMessage != null && alertMessage.length() > 0) {
                    Toast.makeText(Podcast_1604906145_52cc7ba1cc.this, alertMessage, Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    public class SetRingtoneReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (!"com.mivorio.dev468896.app500418.SetRingtoneService.RINGTONE_SET".equals(action)) {
                "com.mivorio.dev468896.app500418.SetRingtoneService.ERROR".equals(action);
            }
        }
    }

    /**
     * Takes results from the playlist manager. LOADED and EXPANDED adopt the manager's current
     * playlist with repeat OFF and the screen's shuffle mode, sync it to the service and redraw;
     * NOT_LOADED starts an expansion; an ERROR_EXPANDING status stops the spinner and shows a
     * toast.
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String eventName = intent.getAction();
            if ("com.mivorio.dev468896.app500418.Podcast_1604906145_52cc7ba1cc.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(eventName)) {

                // Worked out before playlist is replaced, so it asks whether the service had no
                // list or held the old one; only then is the new list handed to the service
                // directly.
                boolean isAudioPlaylist = false;
                if (audioService != null) {
                    if (audioService.getPlaylist() == null || audioService.getPlaylist().isSamePlaylist(playlist)) {
                        isAudioPlaylist = true;
                    }
                }

                Playlist.RepeatMode repeatMode = Playlist.RepeatMode.OFF;
                Playlist.ShuffleMode shuffleMode = getPlayMode();
                Playlist p = Podcast_1604906145_52cc7ba1cc_PlaylistManager.getCurrentPlaylist();
                if (p != null) {
                    playlist = p;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;
                    syncServicePlaylist(playlist);
                    refreshList();
                    // A loaded list is saved back through the manager, the path onStop also uses.
                    savePlaylist();
                    if (isAudioPlaylist) {
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 2;
                    }
                    supportInvalidateOptionsMenu();
                }
            } else if ("com.mivorio.dev468896.app500418.Podcast_1604906145_52cc7ba1cc.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(eventName)) {
                expandPlaylist();
            } else if ("com.mivorio.dev468896.app500418.Podcast_1604906145_52cc7ba1cc.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(eventName)) {
                boolean isAudioPlaylist = false;
                if (audioService != null) {
                    if (audioService.getPlaylist() == null || audioService.getPlaylist().isSamePlaylist(playlist)) {
                        isAudioPlaylist = true;
                    }
                }
                Playlist.RepeatMode repeatMode = Playlist.RepeatMode.OFF;
                Playlist.ShuffleMode shuffleMode = getPlayMode();
                Playlist p = Podcast_1604906145_52cc7ba1cc_PlaylistManager.getCurrentPlaylist();
                if (p != null) {
                    playlist = p;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;
                    syncServicePlaylist(playlist);
                    refreshList();
                    // No save here: expandPlaylist already asked the manager to save after
                    // expanding.
                    if (isAudioPlaylist) {
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 2;
                    }
                    supportInvalidateOptionsMenu();
                }
                stopRefreshAnimation();
            } else if ("com.mivorio.dev468896.app500418.Podcast_1604906145_52cc7ba1cc.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(eventName)) {
                // Nothing to do
            } else if ("com.mivorio.dev468896.app500418.Podcast_1604906145_52cc7ba1cc.PlaylistManager.broadcast.ERROR".equals(eventName)) {
                String statusName = intent.getStringExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.STATUS");
                if (statusName != null) {
                    // valueOf throws IllegalArgumentException for a name not in PlaylistStatus, so
                    // the manager must send one of its constants.
                    PlaylistStatus status = PlaylistStatus.valueOf(statusName);
                    switch (status) {
                    case ERROR_EXPANDING:
                        stopRefreshAnimation();
                        // The feed could not be had: say so rather than leave the list empty.
                        Toast.makeText(Podcast_1604906145_52cc7ba1cc.this, R.string.playback_error_no_playlist, Toast.LENGTH_LONG).show();
                        break;
                    default:
                        break;
                    }
                }
            }
        }
    }
}
