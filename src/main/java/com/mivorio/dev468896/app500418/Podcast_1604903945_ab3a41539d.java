/*
 * Lists one podcast's episodes in a RecyclerView, plays them through a bound audio service and
 * downloads them through a bound audio cache service. The playlist is built in place from the
 * episode resource arrays. When those arrays mark the list as expandable, it comes instead from a
 * playlist manager service, which loads a saved JSON file or expands the feed and answers with
 * local broadcasts. onStart binds both services and registers four broadcast receivers, and onStop
 * saves the playlist, unbinds and unregisters them, so service-backed actions work only between
 * those calls. Each service connection starts a background CacheSyncTask that reconciles cache
 * entries with storage and the player before the rows are redrawn. Row context menus, toolbar
 * buttons and options send action intents to the services, and settings and storage permission
 * prompts come before setting an episode as a ringtone, notification or alarm sound.
 */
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

public class Podcast_1604903945_ab3a41539d extends MivorioActivity implements View.OnClickListener,
        PlaylistAdapter2.ContextMenuListener,
        PlaylistAdapter2.ItemClickListener {
    /**
     * Static, so every instance of this screen shares it; when false, the row context menu leaves
     * out the download and download-and-play entries.
     */
    private static boolean allowCacheDownload = true;
    /**
     * Static helper that isAdEnabled consults with the key "none".
     */
    private static MivorioActivity.AdHelper adGate = new MivorioActivity.AdHelper();
    /**
     * Last selection passed to applyColors; a selection of -1 leaves the previous value in place.
     */
    private int currentSelection;
    /**
     * Last text put on the track title view; saved under "StatusText" and put back through
     * setStatusText in onCreate.
     */
    private String statusText;
    /**
     * Set by audioConnection when the bind completes and cleared in onDestroy; almost every
     * playback path checks it for null before acting.
     */
    private AudioService audioService;
    private AudioServiceReceiver audioServiceReceiver;
    /**
     * True only between the cache connection's onServiceConnected and its disconnect or onStop.
     */
    private boolean cacheBound;
    /**
     * Set when onStart starts and binds the cache service, so a second onStart before the
     * connection arrives does not bind again; onStop clears it with cacheBound.
     */
    private boolean cacheStarted;
    private AudioCacheService audioCacheService;
    private AudioCacheServiceReceiver cacheServiceReceiver;
    private SetRingtoneReceiver ringtoneReceiver;
    private PlaylistManagerReceiver playlistReceiver;
    private LocalBroadcastManager broadcastManager;
    /**
     * Task from the latest startCacheSync call; onStop cancels it and drops the reference.
     */
    private CacheSyncTask cacheRefreshTask;
    /**
     * Inflated by onCreateDialog for dialog 2 and read by onPrepareDialog and onSaveInstanceState
     * to fill and measure the track info view.
     */
    private View trackInfoView;
    /**
     * Vertical scroll offset of the track info dialog; captured in onSaveInstanceState, restored
     * in onCreate, reset to 0 whenever fresh info is shown.
     */
    int trackInfoScrollY;
    /**
     * These six strings feed the track info dialog; a null or empty value makes onPrepareDialog
     * hide that section's heading, divider and text.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Item whose info is being fetched while progress dialog 3 is up; saved as "GettingTrackInfo"
     * so a recreated activity knows a fetch was under way.
     */
    AudioItem pendingItem;
    /**
     * Running info fetch, if any; cancelled when the progress dialog is cancelled and in
     * onDestroy.
     */
    TrackInfoTask infoTask;
    /**
     * URL compared by isNewHtml; a live stream whose URI equals it gets empty metadata without a
     * download. Saved and restored under "LastBad7Html".
     */
    volatile String lastBadHtml;
    /**
     * True when the resource arrays say the list must go through the playlist manager; it decides
     * whether onStop saves and onRestart reloads or re-expands.
     */
    private boolean playlistExpandable;
    /**
     * When set, the first track is played once both the service and the playlist exist; onCreate
     * starts it as false.
     */
    private boolean autoPlayPending;
    /**
     * Set when a configuration-change instance is retained and cleared again in onPause.
     */
    private boolean retainedInstance;
    protected RecyclerView recyclerView;
    protected LinearLayoutManager layoutManager;
    /**
     * Refresh action whose expanded action view serves as the busy indicator; null when the menu
     * has no refresh item.
     */
    private MenuItem refreshMenuItem;
    /**
     * Records a request to show the busy indicator made before the options menu existed, so
     * onCreateOptionsMenu can start it; saved as "StartProgressWhenActionReady".
     */
    private boolean gotoCurrentItem;
    /**
     * Whether the options menu keeps its refresh item; true for expandable playlists and saved as
     * "NeedRefreshAction".
     */
    private boolean downloadItem;
    /**
     * True while the track info dialog should be on screen; cleared by its OK button or by
     * cancelling it.
     */
    boolean showingTrackInfo;
    /**
     * This screen's playlist; when the bound service already holds a matching one, the activity
     * adopts the service's instance so both work on the same object.
     */
    private Playlist playlist;
    private CacheSnapshot cacheListener;
    private SeekBar seekBar;
    /**
     * Looked up lazily by setCurrentTimeText; onStop does not clear it, unlike the title view.
     */
    private TextView currentTimeView;
    /**
     * Looked up lazily by setStatusText; playTrack and onStop set it to null so the next use finds
     * the current view again.
     */
    private TextView trackTitleView;
    /**
     * Index handed to ActivityUtils.getActivityTitle when share text falls back to the activity
     * title.
     */
    int selectedIndex = -1;
    /**
     * Permission request in progress: group 1, 2 or 3 (ringtone, notification, alarm) and the row
     * index; -1 in both means none. The group doubles as the permission request code.
     */
    private int pendingPermissionGroup = -1;
    private int pendingPermissionItem = -1;
    /**
     * Reloaded from PodcastPreferences on every onStart.
     */
    private PlayerType playerType = PlayerType.STREAM;
    private Toast toast = null;
    private int buttonsView = -536870913;
    private int defaultSeekValue = -536870913;
    /**
     * audioBound2 is true once the audio connection arrives; audioBinding is true from the
     * bindService call until onStop, so onStart and playTrack do not bind again while a bind is
     * still in flight.
     */
    private boolean audioBound2 = false;
    private boolean audioBinding = false;
    /**
     * Feature switches: with these three false, context menu groups 1, 2 and 3 do nothing when
     * chosen.
     */
    private boolean ringtoneEnabled = false;
    private boolean notificationEnabled = false;
    private boolean alarmEnabled = false;
    /**
     * Enables the share entry (group 4) in row menus and its handling.
     */
    private boolean shareEnabled = true;
    /**
     * Keeps the share action pinned in the toolbar; when false onCreateOptionsMenu removes it.
     */
    private boolean showShareAction = true;
    /**
     * Flipped on each blink tick, so successive ticks alternately show and hide the time view.
     */
    private boolean blinkHelper = false;
    /**
     * Created with the activity on the main thread, so runnables posted from background callbacks
     * run on the UI thread.
     */
    private final Handler handler = new Handler();
    /**
     * Display rotation read at the end of onCreate; -1 means it could not be read.
     */
    private int displayRotation = -1;
    /**
     * Track index from the launch intent's "AutoPlayTrack" extra; -1 means none, and it is
     * consumed once by whichever of audioConnection or refreshAdapter first sees both service and
     * playlist.
     */
    private int autoPlayIndex = -1;
    /**
     * Receives the audio service; on connect it makes the service and this screen agree on one
     * playlist, starts a cache sync and runs any pending autoplay.
     */
    private ServiceConnection audioConnection = new ServiceConnection() {
        @Override
        public final void onServiceConnected(ComponentName name, IBinder binder) {
            // The binder carries a reference to the service instance, which is cast and stored
            // here.
            audioService = (AudioService) ((WeakBinder) binder).reference.get();
            audioBound2 = true;
            isDebugLoggingEnabled();
            // If the service holds a non-empty playlist that matches ours, its instance replaces
            // ours and the adapter; if the service has none or an empty one, it receives ours. A
            // different non-empty service playlist is left alone.
            if (playlist != null && audioService != null) {
                Playlist servicePlaylist = audioService.getPlaylist();
                if (servicePlaylist != null && servicePlaylist.size() != 0) {
                    if (playlist.isSamePlaylist(servicePlaylist)) {
                        playlist = servicePlaylist;
                        audioService.playerType = 2;
                        audioService.setAutoPlay(isAutoStartEnabled());
                        isAutoStartEnabled();
                        PlaylistAdapter2 adapter = (PlaylistAdapter2) recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.setPlaylist(servicePlaylist);
                        }
                    }
                } else {
                    audioService.setPlaylist(playlist);
                    audioService.playerType = 2;
                    audioService.setAutoPlay(isAutoStartEnabled());
                }
                isAutoStartEnabled();
                // Now that the service is known, cache entries can be reconciled against what it
                // is playing.
                startCacheSync();
                // An explicit index wins over the generic pending flag; both are cleared after use
                // so a later reconnect does not replay. Example: launched with AutoPlayTrack 3,
                // playTrack(3) runs and the index goes back to -1.
                if (autoPlayIndex >= 0) {
                    playTrack(autoPlayIndex);
                    autoPlayIndex = -1;
                    autoPlayPending = false;
                } else if (autoPlayPending) {
                    playTrack(0);
                    autoPlayPending = false;
                }
            }
            // Rebuilds the options menu so the go-to-current-track item reflects the newly bound
            // service.
            supportInvalidateOptionsMenu();
        }

        @Override
        public final void onServiceDisconnected(ComponentName name) {
            // Only the flag is cleared; audioService keeps its last value until onDestroy.
            audioBound2 = false;
        }
    };
    /**
     * Receives the audio cache service and shares it with the adapter so rows can show download
     * status.
     */
    private ServiceConnection cacheConnection = new ServiceConnection() {
        @Override
        public final void onServiceConnected(ComponentName name, IBinder binder) {
            audioCacheService = (AudioCacheService) ((WeakBinder) binder).reference.get();
            cacheBound = true;
            // Merges entries from the shared "audio_cache.dat" and switches the service to this
            // podcast's own cache file; onStart repeats these two calls when the service is
            // already bound.
            audioCacheService.mergeAndDelete("audio_cache.dat");
            audioCacheService.setCurrentFile("Podcast_1604903945_ab3a41539d_cache.dat");
            isAutoStartEnabled();
            // When the audio service is playing this screen's playlist, autoplay is switched on.
            if (audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist())) {
                audioService.setAutoPlay(true);
            }
            PlaylistAdapter2 adapter = (PlaylistAdapter2) recyclerView.getAdapter();
            if (adapter != null) {
                adapter.setCache(audioCacheService);
            }
            // Runs a sync now that the cache is available; the audio connection triggers one too,
            // so whichever connects second sees both services.
            startCacheSync();
        }

        @Override
        public final void onServiceDisconnected(ComponentName name) {
            cacheBound = false;
            // The adapter's cache reference is removed as well so rows stop reading from a service
            // that is gone.
            cacheListener = null;
            isAutoStartEnabled();
            PlaylistAdapter2 adapter = (PlaylistAdapter2) recyclerView.getAdapter();
            if (adapter != null) {
                adapter.setCache((CacheSnapshot) null);
            }
        }
    };
    /**
     * Each run toggles the current time view: when blinkHelper is true it becomes visible,
     * otherwise invisible, and the flag then flips, giving a show/hide alternation.
     */
    private BlinkTimer blinkTask = new BlinkTimer(new Runnable() {
        @Override
        public final void run() {
            if (currentTimeView != null) {
                if (blinkHelper) {
                    currentTimeView.setVisibility(View.VISIBLE);
                } else {
                    currentTimeView.setVisibility(View.INVISIBLE);
                }
                blinkHelper = !blinkHelper;
            }
        }
    });
    /**
     * Polls the service's position into the seek bar and time text, then reschedules itself one
     * second later only while the service reports playing, so the loop ends on pause or stop.
     */
    private Runnable progressUpdater = new Runnable() {
        @Override
        public final void run() {
            if (audioService != null) {
                if (seekBar != null) {
                    int position = audioService.getPosition();
                    // A position of -1 means no position is known: the bar still takes the value
                    // and the text shows "0:00" instead of a formatted time.
                    if (position != -1) {
                        seekBar.setProgress(position);
                        setCurrentTimeText(formatTime(position));
                    } else {
                        seekBar.setProgress(position);
                        setCurrentTimeText("0:00");
                    }
                    if (audioService.isPlaying()) {
                        // Scheduled on the seek bar's own message queue, one second ahead.
                        seekBar.postDelayed(Podcast_1604903945_ab3a41539d.this.progressUpdater, 1000L);
                    }
                    return;
                }
                isDebugLoggingEnabled();
            }
        }
    };

    /**
     * Collapses the refresh action view and clears the pending flag, so onCreateOptionsMenu will
     * not restart the indicator later.
     */
    private void stopRefreshAnimation() {
        if (refreshMenuItem != null) {
            MenuItemCompat.collapseActionView(refreshMenuItem);
        }
        gotoCurrentItem = false;
    }

    /**
     * The intent carries only the file name; the playlist itself is passed through the manager's
     * static setCurrentPlaylist, which therefore must be set before the service starts.
     */
    private void savePlaylistToFile() {
        Intent intent = new Intent("com.mivorio.dev468896.app500418.Podcast_1604903945_ab3a41539d.PlaylistManager.action.SAVE",
                null, this, Podcast_1604903945_ab3a41539d_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME",
                "Podcast_1604903945_ab3a41539d_playlist.json");
        Podcast_1604903945_ab3a41539d_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }

    /**
     * Wraps the play intent as a service PendingIntent; callers pass a fresh request code from
     * RequestCodes.next so separate downloads get separate PendingIntents, since with flags 0 a
     * matching existing one would be returned with its old extras.
     */
    static PendingIntent buildPendingIntent(Context context, Playlist playlist, int trackIndex, String title,
            int requestCode) {
        return PendingIntent.getService(context, requestCode, buildPlayIntent(context, playlist, trackIndex, title), 0);
    }

    /**
     * Builds the PLAY action for AudioService with the track index, player type 2, the playlist id
     * when a playlist is given, the manager's action prefix and the title when non-empty. It also
     * carries a nested PendingIntent that starts the playlist manager's load of the saved playlist
     * file.
     */
    private static Intent buildPlayIntent(Context context, Playlist playlist, int trackIndex, String title) {
        Intent intent = new Intent("com.mivorio.dev468896.app500418.audio.action.PLAY", null, context,
                AudioService.class);
        intent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", trackIndex);
        intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
        if (playlist != null) {
            intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYLIST_ID", playlist.id);
        }
        intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYLIST_MANAGER_PREFIX",
                Podcast_1604903945_ab3a41539d_PlaylistManager.getActionPrefix());
        if (title != null && !title.isEmpty()) {
            intent.putExtra("com.mivorio.dev468896.app500418.extra.TITLE", title);
        }
        Intent loadIntent = Podcast_1604903945_ab3a41539d_PlaylistManager.createLoadIntent(context,
                "Podcast_1604903945_ab3a41539d_playlist.json");
        intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYLIST_LOAD_INTENT",
                PendingIntent.getService(context, RequestCodes.next(), loadIntent, 0));
        return intent;
    }

    /**
     * Builds share text as "title (details) uri" wrapped in the listening_to string. Example:
     * title "Ep 5", artist "Ann", album "Vol 1", no date gives "Ep 5 (Ann, Vol 1) <uri>"; with
     * only an album it is "Ep 5 (Vol 1) <uri>". Without a title only the URI is used, and a null
     * item gives empty inner text.
     */
    private String describeItem(AudioItem item) {
        String text = "";
        if (item != null) {
            String title = item.title;
            if (title != null && title.length() > 0) {
                String artist = item.artist;
                String album = item.album;
                String airDate = item.date;
                boolean hasArtist = artist != null && artist.length() > 0;
                boolean hasAlbum = album != null && album.length() > 0;
                boolean hasDate = airDate != null && airDate.length() > 0;
                // Parentheses are added only when at least one of artist, album or date is
                // present; otherwise the title stands alone.
                if (hasArtist || hasAlbum || hasDate) {
                    String details = title + " (";
                    Date date;
                    if (hasArtist) {
                        details = details + artist;
                        if (hasAlbum) {
                            details = details + ", " + album;
                        }
                        if (hasDate) {
                            date = DateParser.parse(airDate);
                            details = details + ", " + DateUtils.formatDateTime(this, date.getTime(), 524304);
                        }
                    } else if (!hasAlbum) {
                        if (hasDate) {
                            date = DateParser.parse(airDate);
                            details = details + DateUtils.formatDateTime(this, date.getTime(), 524304);
                        }
                    } else {
                        details = details + album;
                        if (hasDate) {
                            date = DateParser.parse(airDate);
                            details = details + ", " + DateUtils.formatDateTime(this, date.getTime(), 524304);
                        }
                    }
                    title = details + ")";
                }
                // The title is non-empty on this path, so a single space separates it from the
                // URI.
                text = (title.length() > 0 ? title + " " : title) + item.uri;
            } else {
                String url = item.uri;
                if (url != null && url.length() > 0) {
                    text = item.uri;
                }
            }
        }
        // The result always passes through the listening_to format, even when the inner text is
        // empty.
        return getString(R.string.listening_to, text);
    }

    /**
     * Asks the playlist manager to load the saved playlist file, passing a maximum age; onCreate
     * and onRestart pass one day (86400000 ms, 24 × 60 × 60 × 1000) or 0.
     */
    private void requestLoad(long maxAgeMillis) {
        Intent intent = new Intent("com.mivorio.dev468896.app500418.Podcast_1604903945_ab3a41539d.PlaylistManager.action.LOAD",
                null, this, Podcast_1604903945_ab3a41539d_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME",
                "Podcast_1604903945_ab3a41539d_playlist.json");
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
        startService(intent);
    }

    /**
     * Called from the stream metadata callback, so the work is posted to the main thread. Progress
     * dialog 3 is removed before the fields are filled and dialog 2 is shown, so the two dialogs
     * never overlap.
     */
    private void showTrackInfo(final AudioItem item, final DownloadResult metadata) {
        infoTask = null;
        pendingItem = null;
        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public final void run() {
                    removeDialog(3);
                    applyStreamMetadata(item, metadata);
                    trackInfoScrollY = 0;
                    showingTrackInfo = true;
                    showDialog(2);
                    isNewHtml(item.uri);
                }
            });
        }
    }

    /**
     * Applies the repeat mode to the service and the playlist, stores its name under "REPEAT_MODE"
     * in a private preferences file and shows the message in a single reused Toast, so repeated
     * taps replace the text rather than queueing toasts. A null or empty message shows nothing;
     * the options menu passes null.
     */
    private void setRepeatMode(Playlist.RepeatMode repeatMode, String message) {
        if (audioService != null) {
            audioService.setRepeatMode(repeatMode);
        }
        if (playlist != null) {
            playlist.repeatMode = repeatMode;
        }
        SharedPreferences sharedPreferences = getSharedPreferences("com.mivorio.dev468896.app500418.SoundBoardActivity",
                Context.MODE_PRIVATE);
        if (sharedPreferences != null) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", repeatMode.name());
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

    // Fills the track info fields from the item and its Shoutcast metadata
    private void applyStreamMetadata(AudioItem item, DownloadResult metadata) {
        String shoutcastInfo;
        // DownloadResult.empty() is compared by reference, so only that exact instance counts as
        // no metadata.
        if (metadata != null && metadata != DownloadResult.empty()) {
            String separator = System.getProperty("line.separator");
            // When the stream reports a song, it goes below the item title after a blank line;
            // example: title "Radio X" and song "Live Set" give "Radio X", an empty line, then
            // "Live Set".
            trackInfoTitle = metadata.getSongTitle().length() > 0
                    ? item.title + separator + separator + metadata.getSongTitle() : item.title;
            // Five lines: online or offline status, current and unique listeners, peak listeners,
            // maximum listeners and bitrate, joined with the platform line separator.
            shoutcastInfo = new StringBuilder()
                    .append(getString(metadata.online != 0
                    ? R.string.metadata_status_online
                    : R.string.metadata_status_offline)).append(separator)
                    .append(getString(R.string.metadata_current_listeners,
                    Integer.valueOf(metadata.currentListeners), Integer.valueOf(metadata.uniqueListeners))).append(separator)
                    .append(getString(R.string.metadata_peak_listeners,
                    Integer.valueOf(metadata.peakListeners))).append(separator)
                    .append(getString(R.string.metadata_max_listeners,
                    Integer.valueOf(metadata.maxListeners))).append(separator)
                    .append(getString(R.string.metadata_bitrate,
                    Integer.valueOf(metadata.bitrate))).toString();
        } else {
            trackInfoTitle = item.title;
            shoutcastInfo = "";
        }
        trackInfoShoutcast = shoutcastInfo;
        // Stream metadata has no artist, album or year, so those are emptied and the dialog hides
        // their sections.
        trackInfoArtist = "";
        trackInfoAlbum = "";
        trackInfoYear = "";
        trackInfoDescription = item.description;
    }

    /**
     * Both buttons share one listener, which tells them apart by the which value (BUTTON_POSITIVE
     * is -1, BUTTON_NEGATIVE is -2); cancelling runs the separate cancel listener.
     */
    private void showConfirmDialog(String message, DialogInterface.OnClickListener listener,
            DialogInterface.OnCancelListener cancelListener) {
        new AlertDialog.Builder(this).setMessage(message).setPositiveButton(android.R.string.ok, listener).setNegativeButton(android.R.string.cancel, listener).setOnCancelListener(cancelListener).create().show();
    }

    /**
     * Resolves the cache entry's file name through the cache service and checks the file exists; a
     * null cache, null or empty name gives false. Called from CacheSyncTask's background thread.
     */
    private boolean isCachedFilePresent(AudioCacheService cache, String path) {
        return cache != null && path != null && path.length() > 0
                && new File(cache.getFilePath(path)).exists();
    }

    /**
     * True when the URL is non-null and differs from lastBadHtml; a null URL gives false.
     */
    private boolean isNewHtml(String url) {
        return url != null && !url.equals(lastBadHtml);
    }

    /**
     * Remembers the group and row, then checks WRITE_EXTERNAL_STORAGE (0 is PERMISSION_GRANTED).
     * If missing, it either explains first and asks on OK, or asks directly, using the group as
     * request code so onRequestPermissionsResult can map the answer back. If already granted it
     * acts at once.
     */
    private void requestStoragePermission(int permissionGroup, int itemIndex) {
        this.pendingPermissionGroup = permissionGroup;
        this.pendingPermissionItem = itemIndex;
        if (ContextCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE") != 0) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, "android.permission.WRITE_EXTERNAL_STORAGE")) {
                showConfirmDialog(getString(R.string.file_save_permission_request),
                        new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            // Cancel button: forget the pending request.
                            case -2:
                                pendingPermissionGroup = -1;
                                pendingPermissionItem = -1;
                                return;
                            // OK button: request the permission with the stored group as request
                            // code; the pending row stays set for onRequestPermissionsResult.
                            case -1:
                                ActivityCompat.requestPermissions(Podcast_1604903945_ab3a41539d.this,
                                        new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"},
                                        pendingPermissionGroup);
                                return;
                            // Any other button value is treated like cancel.
                            default:
                                pendingPermissionGroup = -1;
                                pendingPermissionItem = -1;
                                return;
                        }
                    }
                }, new DialogInterface.OnCancelListener() {
                    @Override
                    public final void onCancel(DialogInterface dialog) {
                        pendingPermissionGroup = -1;
                        pendingPermissionItem = -1;
                    }
                });
                return;
            }
            // No rationale needed, so the system prompt is shown directly with the group as
            // request code.
            ActivityCompat.requestPermissions(this, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"},
                    permissionGroup);
            return;
        }
        // Group to RingtoneManager type: 1 gives TYPE_RINGTONE (1), 2 gives TYPE_NOTIFICATION (2),
        // 3 gives TYPE_ALARM (4); any other group does nothing.
        int type;
        switch (permissionGroup) {
            case 1:
                setAsSound(itemIndex, 1);
                break;
            case 2:
                type = 2;
                setAsSound(itemIndex, type);
                break;
            case 3:
                type = 4;
                setAsSound(itemIndex, type);
                break;
            default:
                break;
        }
        // The request has been acted on, so the pending state is cleared.
        this.pendingPermissionGroup = -1;
        this.pendingPermissionItem = -1;
    }

    // Brings the service's playlist in line with a freshly loaded one
    private void syncServicePlaylist(Playlist newPlaylist) {
        // Nothing happens without a service or a new playlist; if the service has no playlist it
        // simply receives the new one.
        if (audioService != null && newPlaylist != null) {
            Playlist current = audioService.getPlaylist();
            if (current != null) {
                Playlist.prepare();
                // When the service's playlist no longer matches ours, it is updated only if it is
                // the same playlist as the new one; the current item is then located in the new
                // list, first at the old index, then by item, then by URI. Example: service at
                // index 4, but a new episode was added at the top, so the item is found at 5.
                if (!current.matches(playlist)) {
                    if (!current.isSamePlaylist(newPlaylist)) {
                        return;
                    }
                    int index = current.getCurrentIndex();
                    if (index == -1 || !AudioItem.areSame(newPlaylist.getItem(index), audioService.getCurrentItem())) {
                        AudioItem item = audioService.getCurrentItem();
                        if (item != null) {
                            index = newPlaylist.indexOf(item);
                            if (index == -1) {
                                index = newPlaylist.indexOfUri(item.uri);
                            }
                        } else {
                            index = -1;
                        }
                    }
                    // Only a valid index is applied; -1 leaves the new playlist's own current
                    // index.
                    if (newPlaylist.isValidIndex(index)) {
                        newPlaylist.setCurrentIndex(index);
                    }
                }
                // The new playlist takes the service's playback state, which the row context menu
                // reads from playlist.state.
                newPlaylist.state = audioService.getState();
            }
            audioService.setPlaylist(newPlaylist);
            audioService.playerType = 2;
        }
    }

    /**
     * Stores the text first so it survives recreation even if the view is not found.
     */
    private void setStatusText(String text) {
        statusText = text;
        if (trackTitleView == null) {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(text);
        }
    }

    /**
     * Asks the user to grant the system write-settings permission in the settings screen for this
     * package, opened with request code 50; onActivityResult then checks the grant and continues
     * to the storage permission with the stored group and row.
     */
    private void requestSettingsPermission(int permissionGroup, int itemIndex) {
        this.pendingPermissionGroup = permissionGroup;
        this.pendingPermissionItem = itemIndex;
        showConfirmDialog(getString(R.string.write_settings_permission_request),
                new DialogInterface.OnClickListener() {
            @Override
            public final void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case -2:
                        pendingPermissionGroup = -1;
                        pendingPermissionItem = -1;
                        return;
                    case -1:
                        Intent intent = new Intent("android.settings.action.MANAGE_WRITE_SETTINGS");
                        intent.setData(Uri.parse("package:com.mivorio.dev468896.app500418"));
                        startActivityForResult(intent, 50);
                        return;
                    default:
                        pendingPermissionGroup = -1;
                        pendingPermissionItem = -1;
                        return;
                }
            }
        }, new DialogInterface.OnCancelListener() {
            @Override
            public final void onCancel(DialogInterface dialog) {
                pendingPermissionGroup = -1;
                pendingPermissionItem = -1;
            }
        });
    }

    private static String formatTime(int milliseconds) {
        return FormatUtils.formatMilliseconds(milliseconds);
    }

    /**
     * Checks in order: external storage mounted, playlist present, row valid, item not a live
     * stream, and for ringtones a phone radio. Any failure shows a long toast; otherwise
     * SetRingtoneService is started with the item, the playlist folder and the type.
     */
    private void setAsSound(int itemIndex, int type) {
        if (isStorageMounted()) {
            if (playlist != null) {
                AudioItem item;
                if (playlist.isValidIndex(itemIndex)) {
                    item = playlist.getItem(itemIndex);
                } else {
                    item = null;
                }
                if (item != null) {
                    if (item.type.isLiveStream()) {
                        Toast.makeText(this, getString(R.string.unable_to_set_live_stream, typeName(type)),
                                Toast.LENGTH_LONG).show();
                        return;
                    }
                    // Only ringtones need telephony; notification and alarm sounds skip this
                    // check.
                    if (!hasPhone() && type == RingtoneManager.TYPE_RINGTONE) {
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                        return;
                    }
                    Intent intent = new Intent(this, SetRingtoneService.class);
                    intent.putExtra("com.mivorio.dev468896.app500418.SetRingtoneService.AUDIO_ITEM", item);
                    intent.putExtra("com.mivorio.dev468896.app500418.SetRingtoneService.AUDIO_FOLDER",
                            playlist.folder);
                    intent.putExtra("com.mivorio.dev468896.app500418.SetRingtoneService.RINGTONE_TYPE", type);
                    startService(intent);
                    return;
                }
                Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                return;
            }
            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            return;
        }
        Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, typeName(type)),
                Toast.LENGTH_LONG).show();
    }

    /**
     * Sets the playlist's current index, takes the item from the adapter, hands the playlist to
     * the service and starts the play action. Without an adapter item or a service, only the index
     * changes.
     */
    private void playTrack(int trackIndex) {
        if (playlist != null) {
            playlist.setCurrentIndex(trackIndex);
        }
        PlaylistAdapter2 adapter = (PlaylistAdapter2) recyclerView.getAdapter();
        AudioItem item;
        if (adapter != null) {
            item = adapter.getItem(trackIndex);
        } else {
            item = null;
        }
        if (item != null && audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.playerType = 2;
            audioService.setAutoPlay(true);
            Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            intent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", trackIndex);
            // A saved cache position of 0 or more is sent as SEEK_TO so a partly heard episode
            // resumes there; a negative position sends no seek.
            if (audioCacheService != null) {
                int seekTo = audioCacheService.getPosition(item.uri);
                if (seekTo >= 0) {
                    intent.putExtra("com.mivorio.dev468896.app500418.extra.SEEK_TO", seekTo);
                }
            }
            startService(intent);
            // Forces setStatusText to look the title view up again.
            trackTitleView = null;
            if (!audioBound2) {
                audioBinding = true;
                // Binds only when not yet bound; flag 1 is BIND_AUTO_CREATE. audioBinding is set
                // first so onStart does not bind a second time.
                bindService(intent, audioConnection, 1);
            }
        }
    }

    /**
     * Maps a RingtoneManager type to its label; example: 4 (TYPE_ALARM) gives the alarm sound
     * string. Any type other than 1, 2 or 4 throws IllegalArgumentException.
     */
    private String typeName(int type) {
        int resId;
        if (type != RingtoneManager.TYPE_ALARM) {
            switch (type) {
                case RingtoneManager.TYPE_RINGTONE:
                    resId = R.string.ringtone;
                    break;
                case RingtoneManager.TYPE_NOTIFICATION:
                    resId = R.string.notification_sound;
                    break;
                default:
                    throw new IllegalArgumentException("Invalid type: ".concat(String.valueOf(type)));
            }
        } else {
            resId = R.string.alarm_sound;
        }
        return getString(resId);
    }

    private void setCurrentTimeText(String text) {
        if (currentTimeView == null) {
            currentTimeView = (TextView) findViewById(R.id.time_current);
        }
        if (currentTimeView != null) {
            currentTimeView.setText(text);
        }
    }

    private static boolean isDebugLoggingEnabled() {
        return false;
    }

    private static boolean isNowPlayingTextShown() {
        return false;
    }

    /**
     * Always true, so every setAutoPlay(isAutoStartEnabled()) call passes true.
     */
    private static boolean isAutoStartEnabled() {
        return true;
    }

    /**
     * Applied to every playlist that PlaylistManagerReceiver takes from a load or an expansion.
     */
    private static Playlist.RepeatMode defaultRepeatMode() {
        return Playlist.RepeatMode.OFF;
    }

    /**
     * Creates a new task each time because an AsyncTask instance can only be executed once.
     */
    private void startCacheSync() {
        cacheRefreshTask = new CacheSyncTask();
        if (cacheRefreshTask != null) {
            cacheRefreshTask.execute(new Void[0]);
        }
    }

    private static boolean isAutoPlayOnLoadEnabled() {
        return false;
    }

    private static String eventName() {
        return "Podcast".toLowerCase() + "_event";
    }

    /**
     * Publishes an empty playlist shell with the fixed id, manual source, current shuffle mode,
     * repeat off and the episode activity class, then asks the manager to expand it from the four
     * resource arrays and save afterwards. The busy indicator starts here and stops on
     * PLAYLIST_EXPANDED or an ERROR_EXPANDING status.
     */
    private void expandPlaylist() {
        Intent intent = new Intent("com.mivorio.dev468896.app500418.Podcast_1604903945_ab3a41539d.PlaylistManager.action.EXPAND",
                null, getApplicationContext(), Podcast_1604903945_ab3a41539d_PlaylistManager.class);
        Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
        // Same id string as the playlist built directly in onCreate, so both ways of building
        // produce the same id.
        expander.id = "Podcast_1604903945_ab3a41539d/podcast_playlist_102";
        expander.source = Playlist.PlaylistSource.MANUAL;
        expander.shuffleMode = getShuffleMode();
        expander.repeatMode = Playlist.RepeatMode.OFF;
        expander.activityClassName = "com.mivorio.dev468896.app500418.Podcast_1604903945_ab3a41539d_Episode";
        Podcast_1604903945_ab3a41539d_PlaylistManager.setCurrentPlaylist(expander.build());
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILES_RES_ID",
                R.array.Podcast_1604903945_ab3a41539d_track_files);
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.TITLES_RES_ID",
                R.array.Podcast_1604903945_ab3a41539d_track_titles);
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                R.array.Podcast_1604903945_ab3a41539d_track_descriptions);
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                R.array.Podcast_1604903945_ab3a41539d_track_types);
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME",
                "Podcast_1604903945_ab3a41539d_playlist.json");
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
        startService(intent);
        startRefreshAnimation();
    }

    /**
     * Creates the adapter on first use, otherwise gives the existing one the current playlist and,
     * when bound, the cache. Then it restores the scroll position and, once both playlist and
     * service exist, runs any pending autoplay.
     */
    private void refreshAdapter() {
        if (recyclerView == null) {
            return;
        }
        if (recyclerView.getAdapter() == null) {
            recyclerView.setAdapter(new PlaylistAdapter2(this, this, this, playlist, audioCacheService,
                    R.layout.podcast_list_row_podcast_1604903945_ab3a41539d));
        } else {
            PlaylistAdapter2 adapter = (PlaylistAdapter2) recyclerView.getAdapter();
            if (adapter != null) {
                adapter.setPlaylist(playlist);
                if (audioCacheService != null) {
                    adapter.setCache(audioCacheService);
                }
            }
        }
        restoreScroll();
        if (playlist != null && audioService != null) {
            // The explicit index is consumed even when the condition fails, so a busy player on
            // this playlist is not interrupted later by a stale request.
            if (autoPlayIndex >= 0) {
                boolean samePlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
                // && binds tighter than ||. Autoplay runs when the service is stopped, or when
                // it is paused on a different playlist.
                if (audioService.isStopped() || audioService.isPaused() && !samePlaylist) {
                    playTrack(autoPlayIndex);
                }
                autoPlayIndex = -1;
            } else {
                // Without a pending autoplay there is nothing more to do, and the flag stays
                // false.
                if (!autoPlayPending) {
                    return;
                }
                boolean samePlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
                if (audioService.isStopped() || audioService.isPaused() && !samePlaylist) {
                    playTrack(0);
                }
            }
            // Reached only with both playlist and service present, so the pending flag is spent
            // here.
            autoPlayPending = false;
        }
    }

    /**
     * The local starts as SEQUENTIAL, and that is the value returned.
     */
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
     * Reads "listIndex" from this activity's private preferences (0 is MODE_PRIVATE), defaulting
     * to the top row.
     */
    private void restoreScroll() {
        SharedPreferences preferences = getPreferences(0);
        if (preferences != null) {
            int position = preferences.getInt("listIndex", 0);
            if (layoutManager != null) {
                layoutManager.scrollToPosition(position);
            }
        }
    }

    /**
     * Stores the first fully visible row under "listIndex" (-1, meaning none visible, is stored as
     * 0) and, with a playlist, its state name and current index. Runs in onPause and before a
     * manual refresh.
     */
    private void saveState() {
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
     * True only when the bound service is playing from a playlist that is the same as this
     * screen's.
     */
    private boolean isPlayingPlaylist() {
        return audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
    }

    /**
     * Before API 23 there is no runtime write-settings permission, so true is returned.
     */
    private boolean canWriteSettings() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? Settings.System.canWrite(this) : true;
    }

    /**
     * A missing TelephonyManager counts as a phone; otherwise any type other than PHONE_TYPE_NONE
     * (0) does.
     */
    private boolean hasPhone() {
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService("phone");
        return telephonyManager == null || telephonyManager.getPhoneType() != 0;
    }

    /**
     * "mounted" is Environment.MEDIA_MOUNTED.
     */
    private static boolean isStorageMounted() {
        return "mounted".equals(Environment.getExternalStorageState());
    }

    /**
     * Expands the refresh action view at once when the menu item exists; otherwise only sets
     * gotoCurrentItem so onCreateOptionsMenu starts it when the menu is built.
     */
    private void startRefreshAnimation() {
        boolean pending;
        if (refreshMenuItem != null) {
            MenuItemCompat.expandActionView(refreshMenuItem);
            pending = false;
        } else {
            pending = true;
        }
        gotoCurrentItem = pending;
    }

    @Override
    protected final void applyColors(int selection, int previous) {
        if (selection != -1) {
            currentSelection = selection;
        }
    }

    /**
     * Builds a row's menu; the group id encodes the action and the item id is the row position,
     * both read back by onContextItemSelected. Playback and download entries need a bound cache
     * service; share is added whenever enabled.
     */
    @Override
    public final void onCreateItemContextMenu(ContextMenu menu, int position) {
        if (playlist != null && playlist.isValidIndex(position)) {
            AudioItem item = playlist.getItem(position);
            if (item != null) {
                menu.setHeaderTitle(item.title);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            if (audioCacheService != null) {
                // Remote, downloadable items not yet in the cache get download-related entries;
                // everything else falls to the play branch below.
                if (item != null && item.isDownloadable() && !item.isLocalFile() && !audioCacheService.isCached(item.uri)) {
                    if (allowCacheDownload) {
                        String url = item.uri;
                        CacheItem.CacheStatus status;
                        // Downloading is offered unless the item is queued, downloading,
                        // downloaded or playing. Example: while STREAMING, plain download (12) is
                        // offered but download-and-play (11) is not.
                        boolean canDownload = audioCacheService != null
                                && (status = audioCacheService.getStatus(url)) != CacheItem.CacheStatus.QUEUED
                                && status != CacheItem.CacheStatus.DOWNLOADING
                                && status != CacheItem.CacheStatus.DOWNLOADED
                                && status != CacheItem.CacheStatus.PLAYING;
                        if (canDownload) {
                            if (audioCacheService.getStatus(item.uri) != CacheItem.CacheStatus.STREAMING) {
                                menu.add(11, position, 0, R.string.audio_context_menu_download_and_play);
                            }
                            menu.add(12, position, 0, R.string.audio_context_menu_download);
                        }
                    }
                    String url = item.uri;
                    if (audioCacheService != null
                            && audioCacheService.getStatus(url) == CacheItem.CacheStatus.DOWNLOADING) {
                        menu.add(13, position, 0, R.string.audio_context_menu_cancel_download);
                    }
                    String streamUrl = item.uri;
                    CacheItem.CacheStatus streamStatus;
                    // Streaming (14) is offered unless the item is already streaming, downloading,
                    // downloaded or playing.
                    boolean canStream = audioCacheService != null
                            && (streamStatus = audioCacheService.getStatus(streamUrl)) != CacheItem.CacheStatus.STREAMING
                            && streamStatus != CacheItem.CacheStatus.DOWNLOADING
                            && streamStatus != CacheItem.CacheStatus.DOWNLOADED
                            && streamStatus != CacheItem.CacheStatus.PLAYING;
                    if (canStream) {
                        menu.add(14, position, 0, R.string.audio_context_menu_stream);
                    }
                    // A row counts as current only when the service plays this playlist and the
                    // row is its current index.
                    boolean isCurrent = audioService != null && playlist.isSamePlaylist(audioService.getPlaylist())
                            && playlist.isCurrentIndex(position);
                    if (isCurrent && audioService.isPlaying()) {
                        menu.add(16, position, 0, R.string.audio_context_menu_pause);
                    }
                    // Rewind for the current row depends on the live player position; for other
                    // rows, on a saved cache position above 0.
                    if (isCurrent && (audioService.isPlaying() || audioService.isPaused())) {
                        menu.add(17, position, 0, R.string.audio_context_menu_stop);
                        if (audioService != null && audioService.getPosition() > 0) {
                            menu.add(18, position, 0, R.string.audio_context_menu_rewind);
                        }
                    } else if (audioCacheService.getPosition(item.uri) > 0) {
                        menu.add(18, position, 0, R.string.audio_context_menu_rewind);
                    }
                } else {
                    boolean isCurrent = audioService != null && playlist.isSamePlaylist(audioService.getPlaylist())
                            && playlist.isCurrentIndex(position);
                    // This branch reads the playback state copied onto the playlist instead of
                    // asking the service.
                    AudioService.PlaybackState state = playlist.state;
                    // Play is offered on every row except the current one while it is Playing.
                    if (!isCurrent || state != AudioService.PlaybackState.Playing) {
                        menu.add(15, position, 0, R.string.audio_context_menu_play);
                    }
                    if (isCurrent) {
                        if (state == AudioService.PlaybackState.Playing || state == AudioService.PlaybackState.Preparing) {
                            menu.add(16, position, 0, R.string.audio_context_menu_pause);
                        }
                        if (state != AudioService.PlaybackState.Stopped) {
                            menu.add(17, position, 0, R.string.audio_context_menu_stop);
                        }
                        if (audioService != null && audioService.getPosition() > 0) {
                            menu.add(18, position, 0, R.string.audio_context_menu_rewind);
                        }
                    } else if (audioCacheService.getPosition(item.uri) > 0) {
                        menu.add(18, position, 0, R.string.audio_context_menu_rewind);
                    }
                    // Delete is offered only when the cache holds the item.
                    if (item != null && audioCacheService.isCached(item.uri)) {
                        menu.add(19, position, 0, R.string.audio_context_menu_delete);
                    }
                }
            }
            if (shareEnabled) {
                menu.add(4, position, 0, R.string.audio_context_menu_share);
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

    /**
     * Negative positions are ignored. The episode screen gets the row index, CLEAR_TOP reuses an
     * existing instance, and the playlist is handed over through the manager's static
     * setCurrentPlaylist; the launch goes through AdLoader.showInterstitial wrapped in an
     * IntentLauncher.
     */
    @Override
    public final void onItemClick(int position) {
        if (position < 0) {
            return;
        }
        Intent intent = new Intent(this, Podcast_1604903945_ab3a41539d_Episode.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("TRACK_INDEX", position);
        Podcast_1604903945_ab3a41539d_PlaylistManager.setCurrentPlaylist(playlist);
        AdLoader.showInterstitial(this, new IntentLauncher(this, intent));
    }

    @Override
    protected final String getActivityTitle() {
        return getString(R.string.Podcast_1604903945_ab3a41539d_activity_title);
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
     * Request code 50 is the write-settings screen opened by requestSettingsPermission; if the
     * grant now exists and a request is pending, the storage step follows, otherwise the pending
     * request is dropped.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 50) {
            if (canWriteSettings()) {
                if (pendingPermissionGroup != -1 && pendingPermissionItem != -1) {
                    requestStoragePermission(pendingPermissionGroup, pendingPermissionItem);
                }
            } else {
                pendingPermissionGroup = -1;
                pendingPermissionItem = -1;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Play sends the current index (0 with no playlist) to the service; pause and stop forward the
     * matching action. Previous and next go to the service when it plays this playlist, otherwise
     * they only move this playlist's index and redraw the rows.
     */
    @Override
    public void onClick(View view) {
        if (view != null) {
            int id = view.getId();
            if (id == R.id.play) {
                if (audioService != null) {
                    audioService.setPlaylist(playlist);
                    audioService.playerType = 2;
                    Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                    intent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX",
                            playlist != null ? playlist.getCurrentIndex() : 0);
                    intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
                    startService(intent);
                    eventName();
                    getString(R.string.Podcast_1604903945_ab3a41539d_activity_title);
                    return;
                }
            } else if (id == R.id.pause) {
                if (audioService != null) {
                    startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
                    return;
                }
            } else if (id == R.id.stop) {
                if (audioService != null) {
                    startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                    return;
                }
            } else {
                if (id == R.id.prev) {
                    if (isPlayingPlaylist()) {
                        startService(new Intent(audioService.getPreviousAction(), null, this, audioService.getClass()));
                        return;
                    }
                    if (playlist != null) {
                        playlist.previous();
                        RecyclerView.Adapter adapter = recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                        return;
                    }
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    return;
                }
                if (id == R.id.next) {
                    if (isPlayingPlaylist()) {
                        startService(new Intent(audioService.getNextAction(), null, this, audioService.getClass()));
                        return;
                    }
                    if (playlist != null) {
                        playlist.next(Playlist.AdvanceReason.MANUAL);
                        RecyclerView.Adapter adapter = recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                        return;
                    }
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    return;
                }
                if (id == R.id.indicator_shuffle) {
                    if (getShuffleMode() == Playlist.ShuffleMode.SEQUENTIAL) {
                        Playlist.ShuffleMode shuffleMode = Playlist.ShuffleMode.SHUFFLE;
                        getString(R.string.audio_shuffle_is_on);
                        return;
                    }
                    Playlist.ShuffleMode shuffleMode = Playlist.ShuffleMode.SEQUENTIAL;
                    getString(R.string.audio_shuffle_is_off);
                    return;
                }
                if (id == R.id.indicator_repeat) {
                    Playlist.RepeatMode repeatMode = Playlist.RepeatMode.OFF;
                    switch (repeatMode) {
                        case OFF:
                            setRepeatMode(Playlist.RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
                            break;
                        case ONE_TRACK:
                            setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
                            return;
                        case ALL_TRACKS:
                            setRepeatMode(Playlist.RepeatMode.OFF, getString(R.string.repeat_is_off));
                            break;
                        default:
                            break;
                    }
                }
            }
        }
    }

    /**
     * The item id is the row position; -1 defers to the base class. Group 6 stores the row's item
     * and shows progress dialog 3, whose prepare step starts the info fetch; every other group is
     * handled in the switch.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId != -1) {
            int groupId = item.getGroupId();
            if (groupId != 6) {
                switch (groupId) {
                    // Groups 1 to 3 need the system write-settings grant first on API 23 and up,
                    // then the storage permission; both steps carry the same group and row.
                    case 1:
                        if (ringtoneEnabled) {
                            if (canWriteSettings()) {
                                requestStoragePermission(1, itemId);
                                break;
                            }
                            requestSettingsPermission(1, itemId);
                        }
                        break;
                    case 2:
                        if (notificationEnabled) {
                            if (canWriteSettings()) {
                                requestStoragePermission(2, itemId);
                                break;
                            }
                            requestSettingsPermission(2, itemId);
                        }
                        break;
                    case 3:
                        if (alarmEnabled) {
                            if (canWriteSettings()) {
                                requestStoragePermission(3, itemId);
                                break;
                            }
                            requestSettingsPermission(3, itemId);
                        }
                        break;
                    // Shares describeItem's text, or the activity-title fallback when that is
                    // empty, as plain text through ACTION_SEND; no activity starts when the item
                    // or playlist is missing.
                    case 4:
                        if (shareEnabled) {
                            Intent intent = null;
                            if (playlist != null) {
                                AudioItem selected = playlist.getItem(itemId);
                                if (selected != null) {
                                    String description = describeItem(selected);
                                    String text = description.length() == 0
                                            ? getString(R.string.listening_to,
                                            ActivityUtils.getActivityTitle(this, this.selectedIndex)) : description;
                                    intent = new Intent("android.intent.action.SEND");
                                    intent.setType("text/plain");
                                    intent.putExtra("android.intent.extra.TEXT", text);
                                } else {
                                    Toast.makeText(this, R.string.error_could_not_get_selected_item,
                                            Toast.LENGTH_LONG).show();
                                }
                            } else {
                                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                            }
                            if (intent != null) {
                                startActivity(intent);
                            }
                        }
                        break;
                    // Download and play: a PendingIntent for playing this row is built with a
                    // fresh request code and given to the cache, by direct call when bound or
                    // through a DOWNLOAD intent with AUTOPLAY set when not. Live streams and
                    // non-downloadable items are skipped.
                    case 11:
                        if (playlist != null) {
                            AudioItem selected = playlist.getItem(itemId);
                            if (selected != null && selected.isDownloadable() && !selected.type.isLiveStream()) {
                                int requestCode = RequestCodes.next();
                                PendingIntent playIntent = buildPendingIntent(this, playlist, itemId, selected.title,
                                        requestCode);
                                if (playIntent != null) {
                                    if (audioCacheService != null) {
                                        audioCacheService.download(selected.uri, false, true, playIntent);
                                    } else {
                                        Intent downloadIntent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD",
                                                null, getApplicationContext(), AudioCacheService.class);
                                        downloadIntent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI",
                                                selected.uri);
                                        downloadIntent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY", true);
                                        downloadIntent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY_INTENT",
                                                playIntent);
                                        startService(downloadIntent);
                                    }
                                    eventName();
                                    getString(R.string.Podcast_1604903945_ab3a41539d_activity_title);
                                    break;
                                }
                                Toast.makeText(this, R.string.error_unable_to_start_audio_service,
                                        Toast.LENGTH_LONG).show();
                            }
                        }
                        break;
                    // Plain download with autoplay off, by direct call when bound, otherwise
                    // through a DOWNLOAD intent.
                    case 12:
                        if (playlist != null) {
                            AudioItem selected = playlist.getItem(itemId);
                            if (selected != null && selected.isDownloadable() && !selected.type.isLiveStream()) {
                                if (audioCacheService == null) {
                                    Intent downloadIntent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD",
                                            null, getApplicationContext(), AudioCacheService.class);
                                    downloadIntent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI",
                                            selected.uri);
                                    downloadIntent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY", false);
                                    startService(downloadIntent);
                                    break;
                                }
                                audioCacheService.download(selected.uri, false);
                            }
                        }
                        break;
                    // Cancelling needs the bound cache service; without it nothing happens.
                    case 13:
                        if (playlist != null && audioCacheService != null) {
                            AudioItem selected = playlist.getItem(itemId);
                            if (selected != null) {
                                audioCacheService.cancelDownload(selected.uri);
                            }
                        }
                        break;
                    // Stream and play both go through playTrack with the row index.
                    case 14:
                    case 15:
                        playTrack(itemId);
                        eventName();
                        getString(R.string.Podcast_1604903945_ab3a41539d_activity_title);
                        break;
                    // Pause and stop only act when the row is the service's current item on this
                    // playlist.
                    case 16:
                        if (audioService != null && playlist != null
                                && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(itemId)) {
                            audioService.playerType = 2;
                            audioService.setAutoPlay(true);
                            startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
                        }
                        break;
                    case 17:
                        if (audioService != null && playlist != null
                                && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(itemId)) {
                            audioService.playerType = 2;
                            audioService.setAutoPlay(true);
                            startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                        }
                        break;
                    // On the current row the player seeks to 0 and the saved cache position is
                    // zeroed; on any other row only the saved position is zeroed, which needs the
                    // cache. Rows are redrawn only when something was reset.
                    case 18:
                        if (audioService != null && playlist != null) {
                            boolean rewound = false;
                            if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(itemId)) {
                                audioService.playerType = 2;
                                audioService.setAutoPlay(true);
                                audioService.seekTo(0);
                                if (audioCacheService != null) {
                                    audioCacheService.setPosition(playlist.getUri(itemId), 0);
                                }
                                rewound = true;
                            } else if (audioCacheService != null) {
                                audioCacheService.setPosition(playlist.getUri(itemId), 0);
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
                    // Deletes the cached file, by direct call when bound, otherwise through a
                    // DELETE intent to the cache service.
                    case 19:
                        if (playlist != null) {
                            AudioItem selected = playlist.getItem(itemId);
                            if (selected != null) {
                                if (audioCacheService == null) {
                                    Intent deleteIntent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DELETE",
                                            null, getApplicationContext(), AudioCacheService.class);
                                    deleteIntent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI",
                                            selected.uri);
                                    startService(deleteIntent);
                                    break;
                                }
                                audioCacheService.delete(selected.uri);
                            }
                        }
                        break;
                    default:
                        return super.onContextItemSelected(item);
                }
            } else if (playlist != null) {
                AudioItem selected = playlist.getItem(itemId);
                if (selected != null) {
                    pendingItem = selected;
                    showDialog(3);
                }
            }
            return true;
        }
        return super.onContextItemSelected(item);
    }

    /**
     * Restores saved fields, then picks the playlist source. If the manager is idle, an expandable
     * list is loaded from file and a fixed one is built from the resource arrays and shown at
     * once. If the manager is already busy, no second request is made and only the indicator is
     * resumed.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        broadcastManager = LocalBroadcastManager.getInstance(this);
        setActivityTitle(R.string.Podcast_1604903945_ab3a41539d_activity_title);
        recyclerView = (RecyclerView) findViewById(R.id.recycler);
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        boolean trackInfoPending;
        if (savedInstanceState != null) {
            // A fetch in progress counts like a visible dialog, so either one makes
            // trackInfoPending true.
            trackInfoPending = savedInstanceState.getBoolean("ShowingTrackInfo");
            showingTrackInfo = trackInfoPending;
            lastBadHtml = savedInstanceState.getString("LastBad7Html");
            pendingItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
            if (pendingItem != null) {
                trackInfoPending = true;
            }
            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            statusText = savedInstanceState.getString("StatusText");
            if (statusText != null) {
                setStatusText(statusText);
            }
            gotoCurrentItem = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            downloadItem = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        } else {
            trackInfoPending = false;
        }
        Intent intent = getIntent();
        // Only a fresh launch reads AutoPlayTrack, so a recreated activity does not autoplay
        // again.
        if ((intent != null) && (savedInstanceState == null)) {
            autoPlayIndex = intent.getIntExtra("AutoPlayTrack", -1);
            intent.getBooleanExtra("fromNotification", false);
        }
        autoPlayPending = false;
        if (!Podcast_1604903945_ab3a41539d_PlaylistManager.isLoadingOrExpanding(this)) {
            playlistExpandable = Playlist.isExpandable(this, R.array.Podcast_1604903945_ab3a41539d_track_types,
                    R.array.Podcast_1604903945_ab3a41539d_track_files);
            if (playlistExpandable) {
                downloadItem = true;
                // With no track info involved the load may use a file up to one day old; otherwise
                // 0 is passed.
                requestLoad(!showingTrackInfo && !trackInfoPending ? 86400000L : 0L);
            } else {
                Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
                expander.id = "Podcast_1604903945_ab3a41539d/podcast_playlist_102";
                Playlist.PlaylistExpander withTracks = expander.addTracks(this,
                        R.array.Podcast_1604903945_ab3a41539d_track_files,
                        R.array.Podcast_1604903945_ab3a41539d_track_titles,
                        R.array.Podcast_1604903945_ab3a41539d_track_descriptions,
                        R.array.Podcast_1604903945_ab3a41539d_track_types);
                withTracks.source = Playlist.PlaylistSource.MANUAL;
                withTracks.shuffleMode = getShuffleMode();
                withTracks.repeatMode = Playlist.RepeatMode.OFF;
                withTracks.activityClassName = "com.mivorio.dev468896.app500418.Podcast_1604903945_ab3a41539d_Episode";
                playlist = withTracks.build();
                refreshAdapter();
            }
        } else {
            if (savedInstanceState == null) {
                // On a fresh launch the flags are recomputed; after recreation they were already
                // restored from the bundle.
                downloadItem = playlistExpandable = Playlist.isExpandable(this,
                        R.array.Podcast_1604903945_ab3a41539d_track_types,
                        R.array.Podcast_1604903945_ab3a41539d_track_files);
            }
            if (Podcast_1604903945_ab3a41539d_PlaylistManager.isExpanding(this)) {
                startRefreshAnimation();
            }
        }
        // 3 is AudioManager.STREAM_MUSIC, so volume keys adjust media volume on this screen.
        setVolumeControlStream(3);
        AdLoader.loadBanner(this, (LinearLayout) findViewById(R.id.contentAdLayout));
        Display defaultDisplay = ((WindowManager) getSystemService("window")).getDefaultDisplay();
        if (defaultDisplay != null) {
            displayRotation = defaultDisplay.getRotation();
        }
    }

    /**
     * Managed dialogs: id 2 is the track info view and id 3 the indeterminate progress shown while
     * info loads. Each is created once and reused; removeDialog(3) discards the progress dialog so
     * the next showDialog(3) builds a fresh one.
     */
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
                {
                    ProgressDialog progressDialog = new ProgressDialog(this);
                    dialog = progressDialog;
                    progressDialog.setMessage(getString(R.string.getting_track_info));
                    progressDialog.setIndeterminate(true);
                    progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public final void onCancel(DialogInterface dialogInterface) {
                            // Cancelling only has an effect when a fetch exists; it stops it,
                            // forgets the pending item and discards the dialog.
                            if (infoTask != null) {
                                infoTask.cancel(true);
                                infoTask = null;
                                pendingItem = null;
                                removeDialog(3);
                            }
                        }
                    });
                    break;
                }
            default:
                dialog = super.onCreateDialog(id);
                break;
        }
        return dialog;
    }

    /**
     * Inflates the options menu, pins or removes share, keeps refresh only for expandable lists
     * and starts any busy indicator requested before the menu existed.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.podcast_list_options_menu, menu);
        if (showShareAction) {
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
        // The refresh item is kept and remembered here, so a pending indicator request can start
        // now.
        if (downloadItem) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (gotoCurrentItem) {
                startRefreshAnimation();
            }
        } else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }
        return super.createOptionsMenu(menuInflater, menu);
    }

    @Override
    public void onDestroy() {
        // The fetch is cancelled so its callback does not try to show a dialog on a destroyed
        // activity.
        if (infoTask != null) {
            infoTask.cancel(true);
            infoTask = null;
        }
        pendingItem = null;
        audioService = null;
        super.onDestroy();
    }

    /**
     * Go-to-current-track opens the episode screen only when the service plays this playlist and
     * has a current index, otherwise a toast. Refresh saves the scroll position, then expands.
     * Repeat items need a playlist, else the base class handles them; shuffle items return false.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;
        switch (item.getItemId()) {
            case R.id.goto_current_track:
                if (playlist != null && audioService != null) {
                    boolean samePlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
                    int currentIndex = playlist.getCurrentIndex();
                    if (samePlaylist && currentIndex != -1) {
                        Intent intent = new Intent(this, Podcast_1604903945_ab3a41539d_Episode.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.putExtra("TRACK_INDEX", currentIndex);
                        Podcast_1604903945_ab3a41539d_PlaylistManager.setCurrentPlaylist(playlist);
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
                saveState();
                expandPlaylist();
                eventName();
                getString(R.string.Podcast_1604903945_ab3a41539d_activity_title);
                handled = true;
                break;
            case R.id.repeat_mode_all:
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
                    handled = true;
                    break;
                }
                handled = false;
                break;
            case R.id.repeat_mode_off:
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.OFF, null);
                    handled = true;
                    break;
                }
                handled = false;
                break;
            case R.id.repeat_mode_single:
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
                    handled = true;
                    break;
                }
                handled = false;
                break;
            case R.id.share:
                {
                    // With a prepared player, the now-playing text is used unless it equals the
                    // no_track string, followed by the current item's URI; otherwise the
                    // playlist's current item is described. Empty text falls back to the activity
                    // title.
                    String text = "";
                    if (audioService != null && audioService.isPrepared()) {
                        String trackTitle = audioService.getNowPlayingText();
                        if (trackTitle != null && trackTitle.length() > 0
                                && !trackTitle.equals(getString(R.string.no_track))) {
                            text = getString(R.string.listening_to, trackTitle);
                        }
                        AudioItem current = audioService.getCurrentItem();
                        if (current != null) {
                            if (text.length() > 0) {
                                text = text + " ";
                            }
                            text = text + current.uri;
                        }
                    } else if (playlist != null && playlist.getCurrentIndex() != -1) {
                        text = describeItem(playlist.getCurrentItem());
                    }
                    String shareText = text.length() == 0
                            ? getString(R.string.listening_to, ActivityUtils.getActivityTitle(this, this.selectedIndex)) : text;
                    Intent shareIntent = new Intent("android.intent.action.SEND");
                    shareIntent.setType("text/plain");
                    shareIntent.putExtra("android.intent.extra.TEXT", shareText);
                    startActivity(shareIntent);
                    handled = true;
                    break;
                }
            case R.id.shuffle_mode_off:
                {
                    Playlist.ShuffleMode shuffleMode = Playlist.ShuffleMode.SEQUENTIAL;
                    handled = false;
                    break;
                }
            case R.id.shuffle_mode_on:
                {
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
        // Unhandled items go to the base class.
        return handled || super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Runs after super.onPause so the list position and player state are stored each time the
        // screen leaves the foreground.
        saveState();
        retainedInstance = false;
    }

    /**
     * Runs before each showing: dialog 2 fills its five sections from the stored strings, and
     * dialog 3 starts the fetch for pendingItem.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        if (id == 2) {
            // Filled only while the dialog is meant to show and its view has been inflated.
            if (showingTrackInfo && trackInfoView != null) {
                TextView titleText = (TextView) trackInfoView.findViewById(R.id.title_text);
                if (titleText != null) {
                    titleText.setText(trackInfoTitle != null && trackInfoTitle.length() > 0 ? trackInfoTitle
                            : getString(R.string.track_has_no_title));
                }
                View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
                View artistLine = trackInfoView.findViewById(R.id.artist_line);
                TextView artistText = (TextView) trackInfoView.findViewById(R.id.artist_text);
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
                        // The scroll is posted so it runs after the dialog lays out the
                        // description.
                        final ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                        if (scrollView != null) {
                            scrollView.post(new Runnable() {
                                @Override
                                public final void run() {
                                    scrollView.scrollTo(0, trackInfoScrollY);
                                }
                            });
                        }
                        return;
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
                return;
            }
        } else if (id == 3) {
            // Live streams download stream metadata unless the URI equals lastBadHtml, in which
            // case empty metadata is shown at once. Assets are read through an
            // AssetFileDescriptor, anything else by URI; all three paths end in showing dialog 2.
            final AudioItem item = this.pendingItem;
            if (item != null) {
                if (item.type.isLiveStream()) {
                    if (isNewHtml(item.uri)) {
                        this.pendingItem = item;
                        Downloader streamTask = new Downloader(new Downloader.DownloadListener2() {
                            @Override
                            public void onDownloadComplete(DownloadResult metadata) {
                                showTrackInfo(item, metadata);
                            }
                        });
                        infoTask = streamTask;
                        streamTask.execute(new String[]{item.uri});
                        return;
                    }
                    showTrackInfo(item, DownloadResult.empty());
                    return;
                }
                this.pendingItem = item;
                MetadataListener callback = new MetadataListener() {
                    @Override
                    public void onMetadataLoaded(TrackInfo metadata) {
                        // The callback clears the fetch state and discards the progress dialog
                        // before filling the fields and showing dialog 2.
                        infoTask = null;
                        pendingItem = null;
                        removeDialog(3);
                        if (metadata != null) {
                            // An empty or missing metadata title falls back to the item title.
                            trackInfoTitle = metadata.title != null && metadata.title.length() > 0
                                    ? metadata.title : item.title;
                            trackInfoAlbum = metadata.album;
                            trackInfoArtist = metadata.artist;
                            trackInfoYear = metadata.year;
                        } else {
                            trackInfoTitle = item.title;
                            trackInfoAlbum = "";
                            trackInfoArtist = "";
                            trackInfoYear = "";
                        }
                        trackInfoShoutcast = "";
                        trackInfoDescription = item.description;
                        trackInfoScrollY = 0;
                        showingTrackInfo = true;
                        showDialog(2);
                    }
                };
                if (item.isAsset()) {
                    AssetInfoTask assetTask = new AssetInfoTask(callback);
                    infoTask = assetTask;
                    try {
                        String url = item.uri;
                        String audioFolder = playlist != null ? playlist.folder : null;
                        // Asset path is folder and URI joined with a slash; example: folder
                        // "audio" and URI "ep1.mp3" give "audio/ep1.mp3". A null or empty folder
                        // uses the URI alone.
                        String path = audioFolder != null && !"".equals(audioFolder) ? audioFolder + "/" + url : url;
                        assetTask.execute(new AssetFileDescriptor[]{getAssets().openFd(path)});
                        return;
                    } catch (IOException e) {
                        e.printStackTrace();
                        infoTask = null;
                        this.pendingItem = null;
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
                MetadataLoadTask metadataTask = new MetadataLoadTask(callback);
                infoTask = metadataTask;
                metadataTask.execute(new String[]{item.uri});
                return;
            }
            // No pending item, so the progress dialog is removed; the removal is posted so it runs
            // after showDialog finishes preparing.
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

    /**
     * The go-to-current-track item shows only when the service plays this playlist and that
     * playlist has a current index.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem item = menu.findItem(R.id.goto_current_track);
        if (item != null) {
            Playlist current = this.playlist;
            boolean visible = false;
            if (current != null && audioService != null) {
                boolean samePlaylist = this.playlist.isSamePlaylist(audioService.getPlaylist());
                int currentIndex = this.playlist.getCurrentIndex();
                if (samePlaylist && currentIndex != -1) {
                    visible = true;
                }
            }
            item.setVisible(visible);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * The request code is the group from requestStoragePermission; a first result of 0
     * (PERMISSION_GRANTED) applies the same mapping 1→1, 2→2, 3→4. The pending state is cleared
     * for every request code.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 1:
                if (grantResults.length > 0 && grantResults[0] == 0) {
                    setAsSound(this.pendingPermissionItem, 1);
                }
                break;
            case 2:
                if (grantResults.length > 0 && grantResults[0] == 0) {
                    setAsSound(this.pendingPermissionItem, 2);
                }
                break;
            case 3:
                if (grantResults.length > 0 && grantResults[0] == 0) {
                    setAsSound(this.pendingPermissionItem, 4);
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
        pendingPermissionGroup = -1;
        this.pendingPermissionItem = -1;
    }

    /**
     * Only expandable lists react: an EXPANDED status runs a fresh expansion, a SAVED status
     * reloads with a one-day maximum age, and any other status does nothing.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if (playlistExpandable) {
            AdLoader.reset();
            PlaylistStatus status = Podcast_1604903945_ab3a41539d_PlaylistManager.readStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
                return;
            }
            if (status == PlaylistStatus.SAVED) {
                requestLoad(86400000L);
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
        retainedInstance = true;
        return super.onRetainCustomNonConfigurationInstance();
    }

    /**
     * The scroll offset is read from the live view only while the dialog shows; otherwise the last
     * stored value is not written.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (pendingItem != null) {
            outState.putParcelable("GettingTrackInfo", pendingItem);
        }
        outState.putString("LastBad7Html", lastBadHtml);
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        if (showingTrackInfo && trackInfoView != null) {
            View scrollView = trackInfoView.findViewById(R.id.scrollview);
            if (scrollView != null) {
                trackInfoScrollY = scrollView.getScrollY();
                outState.putInt("TrackInfoScrollY", trackInfoScrollY);
            }
        }
        outState.putString("TrackInfoTitle", trackInfoTitle);
        outState.putString("TrackInfoAlbum", trackInfoAlbum);
        outState.putString("TrackInfoArtist", trackInfoArtist);
        outState.putString("TrackInfoYear", trackInfoYear);
        outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
        outState.putString("TrackInfoDescription", trackInfoDescription);
        outState.putBoolean("StartProgressWhenActionReady", gotoCurrentItem);
        outState.putBoolean("NeedRefreshAction", downloadItem);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        outState.putString("StatusText", statusText);
    }

    /**
     * Reloads the player type, binds the audio service if no bind is done or in flight, and starts
     * then binds the cache service so it keeps running on its own after unbinding. The four
     * receivers are registered only when absent, matching onStop, which unregisters and nulls
     * them.
     */
    @Override
    public void onStart() {
        super.onStart();
        playerType = PodcastPreferences.getPlayerType(this);
        if (!audioBound2 && !audioBinding) {
            audioBinding = true;
            // Bound with a START action and flag 1 (BIND_AUTO_CREATE); audioConnection does the
            // rest when the connection arrives.
            Intent intent = new Intent("com.mivorio.dev468896.app500418.audio.action.START", null, this,
                    AudioService.class);
            intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
            bindService(intent, audioConnection, 1);
        }
        if (!cacheBound && !cacheStarted) {
            cacheStarted = true;
            Intent intent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.START", null,
                    getApplicationContext(), AudioCacheService.class);
            startService(intent);
            // bindService's flag value includes the BIND_AUTO_CREATE bit.
            bindService(intent, cacheConnection, 65);
        } else if (cacheBound && audioCacheService != null) {
            audioCacheService.mergeAndDelete("audio_cache.dat");
            audioCacheService.setCurrentFile("Podcast_1604903945_ab3a41539d_cache.dat");
        }
        if (cacheServiceReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev468896.app500418.AudioCache.broadcast.DOWNLOADED");
            filter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.STATUS_CHANGE");
            filter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.ALREADY_IN_CACHE");
            filter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.DELETED");
            filter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.LOADED");
            filter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.CANCELLED");
            filter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.ERROR");
            filter.addCategory("android.intent.category.DEFAULT");
            cacheServiceReceiver = new AudioCacheServiceReceiver();
            if (cacheServiceReceiver != null) {
                broadcastManager.registerReceiver(cacheServiceReceiver, filter);
            }
        }
        if (audioServiceReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev468896.app500418.broadcast.STATE_CHANGED");
            filter.addAction("com.mivorio.dev468896.app500418.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.mivorio.dev468896.app500418.broadcast.POSITION_CHANGED");
            filter.addAction("com.mivorio.dev468896.app500418.broadcast.TRACK_CHANGED");
            filter.addAction("com.mivorio.dev468896.app500418.broadcast.ERROR");
            filter.addCategory("android.intent.category.DEFAULT");
            audioServiceReceiver = new AudioServiceReceiver();
            if (audioServiceReceiver != null) {
                broadcastManager.registerReceiver(audioServiceReceiver, filter);
            }
        }
        if (ringtoneReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev468896.app500418.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.mivorio.dev468896.app500418.SetRingtoneService.ERROR");
            filter.addCategory("android.intent.category.DEFAULT");
            ringtoneReceiver = new SetRingtoneReceiver();
            if (ringtoneReceiver != null) {
                broadcastManager.registerReceiver(ringtoneReceiver, filter);
            }
        }
        if (playlistReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev468896.app500418.Podcast_1604903945_ab3a41539d.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.mivorio.dev468896.app500418.Podcast_1604903945_ab3a41539d.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.mivorio.dev468896.app500418.Podcast_1604903945_ab3a41539d.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.mivorio.dev468896.app500418.Podcast_1604903945_ab3a41539d.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.mivorio.dev468896.app500418.Podcast_1604903945_ab3a41539d.PlaylistManager.broadcast.ERROR");
            filter.addCategory("android.intent.category.DEFAULT");
            playlistReceiver = new PlaylistManagerReceiver();
            if (playlistReceiver != null) {
                broadcastManager.registerReceiver(playlistReceiver, filter);
            }
        }
    }

    @Override
    public void onStop() {
        // Saves the playlist unless the manager is already saving or expanding, then cancels the
        // sync, unbinds both services, unregisters all four receivers and drops the lazily found
        // views. The adapter loses the cache before the cache reference is released and cleared.
        super.onStop();
        if (playlistExpandable && !Podcast_1604903945_ab3a41539d_PlaylistManager.isSavingOrExpanding(this)) {
            savePlaylistToFile();
        }
        if (cacheRefreshTask != null) {
            cacheRefreshTask.cancel(true);
            cacheRefreshTask = null;
        }
        // Unbinding resets both flags so the next onStart binds again.
        if (audioBound2) {
            unbindService(audioConnection);
            audioBound2 = false;
            audioBinding = false;
        }
        PlaylistAdapter2 adapter = (PlaylistAdapter2) recyclerView.getAdapter();
        if (adapter != null) {
            adapter.setCache((CacheSnapshot) null);
        }
        AudioCacheService.release(this, audioCacheService);
        if (cacheBound) {
            unbindService(cacheConnection);
            cacheBound = false;
            cacheStarted = false;
            audioCacheService = null;
        }
        if (cacheServiceReceiver != null) {
            broadcastManager.unregisterReceiver(cacheServiceReceiver);
            cacheServiceReceiver = null;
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
        stopRefreshAnimation();
    }

    @Override
    protected void onUserLeaveHint() {}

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
     * Handles the playlist manager's answers: a loaded or expanded playlist replaces this
     * screen's, gets the default repeat and current shuffle modes, is synced into the service and
     * shown; a failed load triggers an expansion; an ERROR carrying ERROR_EXPANDING stops the
     * indicator and shows a toast.
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            boolean loaded = "com.mivorio.dev468896.app500418.Podcast_1604903945_ab3a41539d.PlaylistManager.broadcast.PLAYLIST_LOADED"
                    .equals(action);
            boolean updateService = true;
            if (loaded) {
                // The service is updated only when bound and either without a playlist or holding
                // the same one; example: with no service bound, updateService is false and the
                // calls below are skipped.
                if (audioService == null || audioService.getPlaylist() != null
                        && !audioService.getPlaylist().isSamePlaylist(playlist)) {
                    updateService = false;
                }
                Playlist.RepeatMode repeatMode = defaultRepeatMode();
                Playlist.ShuffleMode shuffleMode = getShuffleMode();
                Playlist loadedPlaylist = Podcast_1604903945_ab3a41539d_PlaylistManager.getCurrentPlaylist();
                if (loadedPlaylist != null) {
                    playlist = loadedPlaylist;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;
                    syncServicePlaylist(playlist);
                    refreshAdapter();
                    // A loaded playlist is written back to the file right away.
                    savePlaylistToFile();
                    if (updateService) {
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 2;
                    }
                    isAutoPlayOnLoadEnabled();
                    isDebugLoggingEnabled();
                    isAutoStartEnabled();
                    supportInvalidateOptionsMenu();
                }
                return;
            }
            // Nothing usable could be loaded, so the list is built by expanding from the resource
            // arrays.
            if ("com.mivorio.dev468896.app500418.Podcast_1604903945_ab3a41539d.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
                    .equals(action)) {
                expandPlaylist();
                return;
            }
            // Same steps as the load path, except the file is not saved here because the expand
            // request already asked for saving. The indicator stops even when no playlist came
            // back.
            if ("com.mivorio.dev468896.app500418.Podcast_1604903945_ab3a41539d.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
                    .equals(action)) {
                if (audioService == null || audioService.getPlaylist() != null
                        && !audioService.getPlaylist().isSamePlaylist(playlist)) {
                    updateService = false;
                }
                Playlist.RepeatMode repeatMode = defaultRepeatMode();
                Playlist.ShuffleMode shuffleMode = getShuffleMode();
                Playlist expandedPlaylist = Podcast_1604903945_ab3a41539d_PlaylistManager.getCurrentPlaylist();
                if (expandedPlaylist != null) {
                    playlist = expandedPlaylist;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;
                    syncServicePlaylist(playlist);
                    refreshAdapter();
                    if (updateService) {
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 2;
                    }
                    isAutoStartEnabled();
                    supportInvalidateOptionsMenu();
                }
                stopRefreshAnimation();
                return;
            }
            // Only ERROR broadcasts reach the status check; the status name must be a
            // PlaylistStatus constant, since valueOf throws IllegalArgumentException otherwise.
            if (!"com.mivorio.dev468896.app500418.Podcast_1604903945_ab3a41539d.PlaylistManager.broadcast.PLAYLIST_SAVED"
                    .equals(action)
                    && "com.mivorio.dev468896.app500418.Podcast_1604903945_ab3a41539d.PlaylistManager.broadcast.ERROR"
                    .equals(action)) {
                String statusName = intent.getStringExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.STATUS");
                if (statusName != null) {
                    PlaylistStatus status = PlaylistStatus.valueOf(statusName);
                    switch (status) {
                        case ERROR_EXPANDING:
                            stopRefreshAnimation();
                            // The feed could not be had: say so rather than leave the list empty.
                            Toast.makeText(Podcast_1604903945_ab3a41539d.this, R.string.playback_error_no_playlist, Toast.LENGTH_LONG).show();
                            break;

                        default:
                            break;
                    }
                }
            }
        }
    }

    /**
     * Reacts to cache broadcasts: a status change redraws rows, a deletion of one of this
     * playlist's URIs shows a toast, a load of either cache file reruns the sync and redraws, and
     * an error shows its message.
     */
    public class AudioCacheServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            isAutoStartEnabled();
            String action = intent.getAction();
            if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                return;
            }
            if (!"com.mivorio.dev468896.app500418.AudioCache.broadcast.DOWNLOADED".equals(action)
                    && !"com.mivorio.dev468896.app500418.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
                if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.DELETED".equals(action)) {
                    String url = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
                    if (url != null && url.length() > 0 && playlist != null && playlist.indexOfUri(url) != -1) {
                        Toast.makeText(Podcast_1604903945_ab3a41539d.this, R.string.downloaded_file_deleted,
                                Toast.LENGTH_LONG).show();
                    }
                    return;
                }
                if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.LOADED".equals(action)) {
                    String filename = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FILENAME");
                    // Only this podcast's own cache file and the shared one matter; loads of other
                    // cache files are ignored.
                    if (filename != null && (filename.equals("audio_cache.dat")
                            || filename.equals("Podcast_1604903945_ab3a41539d_cache.dat"))) {
                        startCacheSync();
                        RecyclerView.Adapter adapter = recyclerView.getAdapter();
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
                        Toast.makeText(Podcast_1604903945_ab3a41539d.this, errorMessage, Toast.LENGTH_LONG).show();
                    }
                }
                return;
            }
            String url = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
            if (url != null && url.length() > 0 && playlist != null) {
                playlist.indexOfUri(url);
            }
        }
    }

    /**
     * Ignores every broadcast unless the service is playing this screen's playlist. State changes
     * redraw the rows, position changes update the seek bar and time when a bar exists, and errors
     * go to the status text.
     */
    public class AudioServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (!isPlayingPlaylist()) {
                return;
            }
            if ("com.mivorio.dev468896.app500418.broadcast.STATE_CHANGED".equals(action)) {
                intent.getStringExtra("com.mivorio.dev468896.app500418.extra.STATE");
                intent.getIntExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 0);
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                return;
            }
            if ("com.mivorio.dev468896.app500418.broadcast.POSITION_CHANGED".equals(action)) {
                if (seekBar != null) {
                    // A missing SEEK_POSITION extra is read as 0.
                    int seekPosition = intent.getIntExtra("com.mivorio.dev468896.app500418.extra.SEEK_POSITION", 0);
                    seekBar.setProgress(seekPosition);
                    setCurrentTimeText(formatTime(seekPosition));
                    return;
                }
                isDebugLoggingEnabled();
                return;
            }
            if ("com.mivorio.dev468896.app500418.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                isNowPlayingTextShown();
                return;
            }
            if (!"com.mivorio.dev468896.app500418.broadcast.TRACK_CHANGED".equals(action)
                    && "com.mivorio.dev468896.app500418.broadcast.ERROR".equals(action)) {
                String errorMessage = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.ERROR_MESSAGE");
                if (errorMessage != null) {
                    setStatusText(errorMessage);
                }
            }
        }
    }

    // Reconciles cache entries with the files on storage and the player state
    final class CacheSyncTask extends AsyncTask {
        public CacheSyncTask() {}

        /**
         * Takes local copies of the cache and audio service at the start, so a disconnect during
         * the run does not null them inside the loop. Returns whether any cache entry was changed;
         * with no playlist or no cache it returns false.
         */
        @Override
        protected final Object doInBackground(Object[] params) {
            final AudioCacheService cache = audioCacheService;
            final AudioService audioService = Podcast_1604903945_ab3a41539d.this.audioService;
            Playlist current = Podcast_1604903945_ab3a41539d.this.playlist;
            boolean changed = false;
            if (current != null && cache != null) {
                boolean storageAvailable = StorageUtils.isStorageAvailable();
                boolean networkAvailable = StorageUtils.isStreamAllowed();
                if (audioService != null) {
                    boolean samePlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
                    AudioItem playingItem = samePlaylist ? audioService.getCurrentItem() : AudioItem.empty();
                    int count = playlist.size();
                    changed = false;
                    // Each pass checks isCancelled, so onStop's cancel ends the loop early.
                    for (int i = 0; i < count && !isCancelled(); i++) {
                        AudioItem item = playlist.getItem(i);
                        if (item != null) {
                            String url = item.uri;
                            boolean isPlayingItem = item.isSameAs(playingItem);
                            if (cache.contains(url)) {
                                CacheItem entry = cache.getCacheItem(url);
                                // An entry marked downloaded whose file is gone, or whose storage
                                // is unavailable, is marked not downloaded.
                                if (entry.downloaded) {
                                    if (!(storageAvailable && isCachedFilePresent(cache, entry.fileName))) {
                                        cache.setDownloaded(url, false);
                                        changed = true;
                                    }
                                } else if (entry.status == CacheItem.CacheStatus.DOWNLOADED) {
                                    if (storageAvailable && isCachedFilePresent(cache, entry.fileName)) {
                                        cache.setDownloaded(url, true);
                                    } else {
                                        cache.setStatus(url, CacheItem.CacheStatus.NONE);
                                    }
                                    changed = true;
                                }
                                CacheItem.CacheStatus status = entry.status;
                                // Queued downloadable, non-live items are restarted when
                                // StorageUtils.isStreamAllowed is true.
                                if (networkAvailable && status == CacheItem.CacheStatus.QUEUED) {
                                    if (item.isDownloadable() && !item.type.isLiveStream()) {
                                        cache.download(item.uri, false);
                                    }
                                } else if ((status == CacheItem.CacheStatus.PLAYING
                                        || status == CacheItem.CacheStatus.STREAMING) && (!samePlaylist || !isPlayingItem)) {
                                    cache.setStatus(url, CacheItem.CacheStatus.STOPPED);
                                    changed = true;
                                }
                            }
                            // The playing item's status mirrors the player: playing gives
                            // STREAMING or PLAYING, paused gives PAUSED, and any other state
                            // leaves it unchanged. Example: the service streams row 2, so row 2
                            // becomes STREAMING and changed is true.
                            if (samePlaylist && isPlayingItem) {
                                AudioCacheService service;
                                CacheItem.CacheStatus newStatus;
                                if (audioService.isPlaying()) {
                                    if (audioService.isStreaming()) {
                                        service = cache;
                                        newStatus = CacheItem.CacheStatus.STREAMING;
                                    } else {
                                        service = cache;
                                        newStatus = CacheItem.CacheStatus.PLAYING;
                                    }
                                } else {
                                    if (!audioService.isPaused()) {
                                        continue;
                                    }
                                    service = cache;
                                    newStatus = CacheItem.CacheStatus.PAUSED;
                                }
                                service.setStatus(url, newStatus);
                                changed = true;
                            }
                        }
                    }
                } else {
                    // Without an audio service only the file checks run; player-related statuses
                    // are left as they are.
                    int count = playlist.size();
                    changed = false;
                    for (int i = 0; i < count && !isCancelled(); i++) {
                        AudioItem item = playlist.getItem(i);
                        if (item != null) {
                            String url = item.uri;
                            if (cache.contains(url)) {
                                CacheItem entry = cache.getCacheItem(url);
                                if (entry.downloaded) {
                                    if (storageAvailable && isCachedFilePresent(cache, entry.fileName)) {
                                        continue;
                                    }
                                    cache.setDownloaded(url, false);
                                } else {
                                    if (entry.status != CacheItem.CacheStatus.DOWNLOADED) {
                                        continue;
                                    }
                                    if (storageAvailable && isCachedFilePresent(cache, entry.fileName)) {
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
                AudioCacheService service = cache;
            }
            return changed;
        }

        @Override
        protected final void onCancelled() {}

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
