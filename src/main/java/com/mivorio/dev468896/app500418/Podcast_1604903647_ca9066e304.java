/*
 * Shows a podcast episode list in a RecyclerView and ties it to three services: an audio playback
 * service and an audio cache service, both bound in onStart and unbound in onStop, and a playlist
 * manager service that is started with intents. The playlist is either built at once from four
 * resource arrays or loaded and expanded by the manager, which passes it back through its static
 * current-playlist slot and a local broadcast. Transport buttons, option items and a per-row
 * context menu turn into service intents or direct service calls, and four receivers registered in
 * onStart keep the list, seek bar and menus in step with service broadcasts. CacheSyncTask runs in
 * the background after each connection or cache load and reconciles cache entries with files on
 * disk and with the service's playback state. A track info dialog and a progress dialog, both
 * managed with showDialog and removeDialog, show metadata fetched asynchronously, and their fields
 * go through the saved instance state.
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
 * Registers itself as the click listener for transport buttons and as the adapter's item-click and
 * context-menu listener, so rows and buttons all call back into this activity.
 */
public class Podcast_1604903647_ca9066e304 extends MivorioActivity implements View.OnClickListener, PlaylistAdapter2.ContextMenuListener, PlaylistAdapter2.ItemClickListener {
    /**
     * Static, so it is shared by every instance; while true, onCreateItemContextMenu may add the
     * two download entries (groups 11 and 12) for remote items that are not cached.
     */
    private static boolean downloadEnabled = true;
    private String activityTitle;
    private int pendingPosition;
    /**
     * Last text passed to setTrackTitle; it is saved as "StatusText" and re-applied in onCreate
     * after recreation.
     */
    private String statusText;
    private AudioService audioService;
    private AudioServiceReceiver audioServiceReceiver;
    /**
     * Together with cacheBindRequested this stops onStart from binding a second time while a bind
     * is pending; onStop resets both flags after unbinding.
     */
    private boolean cacheBound;
    private boolean cacheBindRequested;
    private AudioCacheService audioCacheService;
    private AudioCacheServiceReceiver audioCacheReceiver;
    private SetRingtoneReceiver setRingtoneReceiver;
    private PlaylistManagerReceiver playlistReceiver;
    private LocalBroadcastManager broadcastManager;
    /**
     * Holds only the most recent sync task; each service connection and each LOADED cache
     * broadcast assigns a new one, and onStop cancels whatever is held.
     */
    private CacheSyncTask cacheSyncTask;
    /**
     * Starts at -1 and is passed to ActivityUtils.getActivityTitle to build the fallback share
     * text when no track text is available.
     */
    int selectedIndex;
    /**
     * Content view of dialog 2, inflated once in onCreateDialog; onPrepareDialog fills it and
     * onSaveInstanceState reads its scroll offset.
     */
    private View trackInfoView;
    /**
     * Vertical scroll offset of the track info text, saved in onSaveInstanceState and re-applied
     * after layout in onPrepareDialog; each new info load resets it to 0.
     */
    int trackInfoScrollY;
    /**
     * The trackInfo strings are the contents of dialog 2; showTrackInfo or the metadata listener
     * fills them, and they survive recreation through the saved state.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Item whose info is being fetched while progress dialog 3 is shown; it is saved as
     * "GettingTrackInfo", so a recreated activity knows a fetch was in progress, and it is cleared
     * when the fetch ends or is cancelled.
     */
    AudioItem pendingItem;
    /**
     * Running metadata fetch; it is cancelled when the progress dialog is cancelled and in
     * onDestroy, and is nulled once its listener reports.
     */
    TrackInfoTask metadataTask;
    /**
     * Uri compared by isNewHtml; a live-stream item whose uri equals this value skips the network
     * fetch and shows only its title.
     */
    volatile String lastBadHtml;
    /**
     * True when Playlist.isExpandable reports that the resource arrays need expansion; only then
     * is the playlist loaded, expanded and saved through the playlist manager rather than built in
     * onCreate.
     */
    private boolean playlistExpandable;
    /**
     * When true, track 0 is played once the service is connected or the adapter is refreshed;
     * every consumer sets it back to false so the play happens once.
     */
    private boolean autoPlayOnResume;
    private boolean retainingInstance;
    protected RecyclerView recyclerView;
    protected LinearLayoutManager layoutManager;
    /**
     * Static ad helper shared by every instance; isAdEnabled asks it with the key "none".
     */
    private static MivorioActivity.AdHelper adManager = new MivorioActivity.AdHelper();
    /**
     * Menu item whose action view is expanded to show refresh progress; null before the menu is
     * created or when the refresh item was removed.
     */
    private MenuItem refreshMenuItem;
    /**
     * Remembers that a refresh started before the menu existed, so onCreateOptionsMenu can expand
     * the action view once the item is there.
     */
    private boolean startProgressWhenReady;
    /**
     * Decides whether the options menu keeps the refresh item; it is set true only for expandable
     * playlists and is carried over recreation.
     */
    private boolean needRefreshAction;
    /**
     * True while dialog 2 is meant to be visible; it decides whether the scroll offset is saved
     * and whether onPrepareDialog fills the view.
     */
    boolean showingTrackInfo;
    /**
     * Ringtone type code (1 ringtone, 2 notification, 3 alarm) waiting for a permission, with
     * pendingTrackIndex as its row; -1 in both means nothing is waiting, and the code doubles as
     * the permission request code.
     */
    private int pendingPermissionRequest;
    private int pendingTrackIndex;
    /**
     * Refreshed from PodcastPreferences in every onStart.
     */
    private PlayerType playbackMode;
    /**
     * Playlist shown by the adapter; when the audio service already holds the same playlist, the
     * connection callback swaps in the service's instance so the two share one object.
     */
    private Playlist playlist;
    private CacheSnapshot cacheSource;
    private SeekBar seekBar;
    private TextView currentTimeView;
    private TextView trackTitleView;
    private Toast statusToast;
    /**
     * noPosition and noSeekPosition keep the constructor's fixed value; nothing in this class
     * changes them.
     */
    private int noPosition;
    private int noSeekPosition;
    /**
     * audioBound turns true only in onServiceConnected; audioBindRequested is set before each
     * bindService call so onStart does not request a second bind while one is pending.
     */
    private boolean audioBound;
    private boolean audioBindRequested;
    /**
     * Each flag enables one context menu action in onContextItemSelected; ringtone, notification
     * and alarm start false, share and the share menu item start true.
     */
    private boolean ringtoneEnabled;
    private boolean notificationEnabled;
    private boolean alarmEnabled;
    private boolean shareEnabled;
    private boolean shareMenuEnabled;
    /**
     * Visibility the next blink tick applies to the current-time view; every tick flips it.
     */
    private boolean blinkVisible;
    /**
     * Created when the activity is constructed, so on the main thread; background callbacks post
     * dialog changes through it.
     */
    private final Handler handler;
    /**
     * Display rotation read in onCreate.
     */
    private int rotation;
    /**
     * Track index taken from the launch intent's "AutoPlayTrack" extra on a fresh start; -1 means
     * none, and the first place able to play it resets it to -1.
     */
    private int pendingAutoPlayTrack;
    private ServiceConnection audioConnection;
    private ServiceConnection cacheConnection;
    private BlinkTimer blinkTimer;
    /**
     * Reposts itself every second through the seek bar while the service reports it is playing.
     */
    private Runnable progressUpdater;

    /**
     * Sets the sentinels and builds the service connections and runnables; it touches no views,
     * because none exist yet.
     */
    public Podcast_1604903647_ca9066e304() {
        super();
        // The -1 values mean no selection, no pending permission request, no pending row and no
        // autoplay track.
        this.selectedIndex = -1;
        this.pendingPermissionRequest = -1;
        this.pendingTrackIndex = -1;
        this.playbackMode = PlayerType.STREAM;
        this.statusToast = null;
        this.noPosition = -536870913;
        this.noSeekPosition = -536870913;
        this.audioBound = false;
        this.audioBindRequested = false;
        this.ringtoneEnabled = false;
        this.notificationEnabled = false;
        this.alarmEnabled = false;
        this.shareEnabled = true;
        this.shareMenuEnabled = true;
        this.blinkVisible = false;
        this.handler = new Handler();
        this.rotation = -1;
        this.pendingAutoPlayTrack = -1;
        // Binding result for the audio service: stores the service, reconciles its playlist with
        // this one, starts a cache sync and plays any pending autoplay track.
        this.audioConnection = new ServiceConnection() {
            @Override
            public final void onServiceConnected(ComponentName componentName, IBinder serviceBinder) {
                // The binder holds the service through a reference whose get() can return null, so
                // the code below checks audioService before using it.
                WeakBinder binder = (WeakBinder) serviceBinder;
                Podcast_1604903647_ca9066e304.this.audioService = (AudioService) binder.reference.get();
                Podcast_1604903647_ca9066e304.this.audioBound = true;
                if (Podcast_1604903647_ca9066e304.this.playlist != null && Podcast_1604903647_ca9066e304.this.audioService != null) {
                    Playlist servicePlaylist = Podcast_1604903647_ca9066e304.this.audioService.getPlaylist();
                    // A service with no playlist gets this one and autoplay; a service holding the
                    // same playlist gives its instance to this activity and the adapter, so both
                    // show one current index and state; a service holding another playlist is left
                    // untouched.
                    if (servicePlaylist == null || servicePlaylist.size() == 0) {
                        Podcast_1604903647_ca9066e304.this.audioService.setPlaylist(Podcast_1604903647_ca9066e304.this.playlist);
                        // Every play intent built in this class puts the same value 2 into its
                        // PLAYER_TYPE extra.
                        Podcast_1604903647_ca9066e304.this.audioService.playerType = 2;
                        Podcast_1604903647_ca9066e304.this.audioService.setAutoPlay(true);
                    } else if (Podcast_1604903647_ca9066e304.this.playlist.isSamePlaylist(servicePlaylist)) {
                        Podcast_1604903647_ca9066e304.this.playlist = servicePlaylist;
                        Podcast_1604903647_ca9066e304.this.audioService.playerType = 2;
                        Podcast_1604903647_ca9066e304.this.audioService.setAutoPlay(true);
                        PlaylistAdapter2 adapter = (PlaylistAdapter2) Podcast_1604903647_ca9066e304.this.recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.setPlaylist(servicePlaylist);
                        }
                    }

                    // Each connection starts a fresh sync, because the service's current item and
                    // play state are needed to set PLAYING, STREAMING or PAUSED in the cache.
                    Podcast_1604903647_ca9066e304.this.cacheSyncTask = Podcast_1604903647_ca9066e304.this.new CacheSyncTask();
                    if (Podcast_1604903647_ca9066e304.this.cacheSyncTask != null) {
                        Podcast_1604903647_ca9066e304.this.cacheSyncTask.execute();
                    }

                    // A track from the launch intent takes priority over autoPlayOnResume;
                    // clearing both makes the play happen once per launch.
                    if (Podcast_1604903647_ca9066e304.this.pendingAutoPlayTrack >= 0) {
                        Podcast_1604903647_ca9066e304.this.playTrack(Podcast_1604903647_ca9066e304.this.pendingAutoPlayTrack);
                        Podcast_1604903647_ca9066e304.this.pendingAutoPlayTrack = -1;
                        Podcast_1604903647_ca9066e304.this.autoPlayOnResume = false;
                    } else if (Podcast_1604903647_ca9066e304.this.autoPlayOnResume) {
                        Podcast_1604903647_ca9066e304.this.playTrack(0);
                        Podcast_1604903647_ca9066e304.this.autoPlayOnResume = false;
                    }
                }

                // The goto_current_track item depends on the service's playlist, so the menu is
                // rebuilt now that the service is known.
                Podcast_1604903647_ca9066e304.this.supportInvalidateOptionsMenu();
            }

            @Override
            public final void onServiceDisconnected(ComponentName componentName) {
                Podcast_1604903647_ca9066e304.this.audioBound = false;
            }
        };
        // Binding result for the cache service: stores it, switches the cache file, gives the
        // cache to the adapter and starts a sync.
        this.cacheConnection = new ServiceConnection() {
            @Override
            public final void onServiceConnected(ComponentName componentName, IBinder serviceBinder) {
                WeakBinder binder = (WeakBinder) serviceBinder;
                Podcast_1604903647_ca9066e304.this.audioCacheService = (AudioCacheService) binder.reference.get();
                Podcast_1604903647_ca9066e304.this.cacheBound = true;
                // The generic "audio_cache.dat" is merged and deleted before this activity's own
                // file becomes current; onStart repeats the same pair when the cache is already
                // bound.
                Podcast_1604903647_ca9066e304.this.audioCacheService.mergeAndDelete("audio_cache.dat");
                Podcast_1604903647_ca9066e304.this.audioCacheService.setCurrentFile("Podcast_1604903647_ca9066e304_cache.dat");
                // If the audio service already plays this playlist, autoplay is armed again.
                if (Podcast_1604903647_ca9066e304.this.audioService != null) {
                    if (Podcast_1604903647_ca9066e304.this.playlist != null && Podcast_1604903647_ca9066e304.this.playlist.isSamePlaylist(Podcast_1604903647_ca9066e304.this.audioService.getPlaylist())) {
                        Podcast_1604903647_ca9066e304.this.audioService.setAutoPlay(true);
                    }
                }

                // The adapter reads download and play status for each row from the cache.
                PlaylistAdapter2 adapter = (PlaylistAdapter2) Podcast_1604903647_ca9066e304.this.recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.setCache(Podcast_1604903647_ca9066e304.this.audioCacheService);
                }

                // The cache file just changed, so cache entries are reconciled again with files
                // and playback.
                Podcast_1604903647_ca9066e304.this.cacheSyncTask = Podcast_1604903647_ca9066e304.this.new CacheSyncTask();
                if (Podcast_1604903647_ca9066e304.this.cacheSyncTask != null) {
                    Podcast_1604903647_ca9066e304.this.cacheSyncTask.execute();
                }

            }

            @Override
            public final void onServiceDisconnected(ComponentName componentName) {
                Podcast_1604903647_ca9066e304.this.cacheBound = false;
                // The adapter is detached from the cache so rows stop reading from a service that
                // is gone.
                Podcast_1604903647_ca9066e304.this.cacheSource = null;
                PlaylistAdapter2 adapter = (PlaylistAdapter2) Podcast_1604903647_ca9066e304.this.recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.setCache((CacheSnapshot) null);
                }

            }
        };
        // Each timer tick flips the current-time view between visible and invisible; with
        // blinkVisible false at first, the first tick hides it and the next shows it.
        this.blinkTimer = new BlinkTimer(new Runnable() {
            @Override
            public final void run() {
                // Ticks before the time view has been looked up do nothing.
                if (Podcast_1604903647_ca9066e304.this.currentTimeView == null) {
                    return;
                }

                if(Podcast_1604903647_ca9066e304.this.blinkVisible) {
                    Podcast_1604903647_ca9066e304.this.currentTimeView.setVisibility(View.VISIBLE);
                } else {
                    Podcast_1604903647_ca9066e304.this.currentTimeView.setVisibility(View.INVISIBLE);
                }

                Podcast_1604903647_ca9066e304.this.blinkVisible = !Podcast_1604903647_ca9066e304.this.blinkVisible;
            }
        });
        // Polls the service for its position, moves the seek bar and writes the time text; a
        // position of -1 makes the text "0:00".
        this.progressUpdater = new Runnable() {
            @Override
            public final void run() {
                if (Podcast_1604903647_ca9066e304.this.audioService == null) {
                    return;
                }

                if (Podcast_1604903647_ca9066e304.this.seekBar == null) {
                    return;
                }

                int SeekPostition = Podcast_1604903647_ca9066e304.this.audioService.getPosition();
                if (SeekPostition != -1) {
                    Podcast_1604903647_ca9066e304.this.seekBar.setProgress(SeekPostition);
                    // The time view lookup is cached in the field; onStop does not clear it.
                    if (Podcast_1604903647_ca9066e304.this.currentTimeView == null) {
                        Podcast_1604903647_ca9066e304.this.currentTimeView = (TextView) Podcast_1604903647_ca9066e304.this.findViewById(R.id.time_current);
                    }

                    if (Podcast_1604903647_ca9066e304.this.currentTimeView != null) {
                        Podcast_1604903647_ca9066e304.this.currentTimeView.setText(FormatUtils.formatMilliseconds(SeekPostition));
                    }
                } else {
                    Podcast_1604903647_ca9066e304.this.seekBar.setProgress(SeekPostition);
                    if (Podcast_1604903647_ca9066e304.this.currentTimeView == null) {
                        Podcast_1604903647_ca9066e304.this.currentTimeView = ((TextView) Podcast_1604903647_ca9066e304.this.findViewById(R.id.time_current));
                    }

                    if (Podcast_1604903647_ca9066e304.this.currentTimeView != null) {
                        Podcast_1604903647_ca9066e304.this.currentTimeView.setText("0:00");
                    }
                }

                // The delayed repost happens only while playing, so the loop ends by itself once
                // playback pauses or stops.
                if (Podcast_1604903647_ca9066e304.this.audioService.isPlaying()) {
                    Podcast_1604903647_ca9066e304.this.seekBar.postDelayed(Podcast_1604903647_ca9066e304.this.progressUpdater, 1000L);
                }
            }
        };
    }

    /**
     * Collapses the refresh progress view and drops any deferred start; it runs after an expansion
     * ends, after an expansion error and in onStop.
     */
    private void stopRefreshing() {
        if (this.refreshMenuItem != null) {
            MenuItemCompat.collapseActionView(this.refreshMenuItem);
        }

        this.startProgressWhenReady = false;
    }

    /**
     * Asks the playlist manager to write the current playlist to the json file; the playlist
     * travels through the manager's static slot, and the intent carries only the file name.
     */
    private void savePlaylist() {
        Intent intent = new Intent("com.mivorio.dev468896.app500418.Podcast_1604903647_ca9066e304.PlaylistManager.action.SAVE", null, this, Podcast_1604903647_ca9066e304_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME", "Podcast_1604903647_ca9066e304_playlist.json");
        Podcast_1604903647_ca9066e304_PlaylistManager.setCurrentPlaylist(this.playlist);
        this.startService(intent);
    }

    /**
     * Wraps the play intent for later delivery; PendingIntents that match by intent and request
     * code are reused, so callers pass a fresh RequestCodes value for each track.
     */
    static PendingIntent buildPendingPlayIntent(Context context, Playlist playlist, int track_index, String title_text, int request_code) {
        Intent intent = buildPlayIntent(context, playlist, track_index, title_text);
        return PendingIntent.getService(context, request_code, intent, 0);
    }

    /**
     * Builds an explicit PLAY intent for AudioService with track index, player type, playlist id,
     * the manager's action prefix and an optional title.
     */
    private static Intent buildPlayIntent(Context context, Playlist playlist, int track_index, String title_text) {
        Intent intent = new Intent("com.mivorio.dev468896.app500418.audio.action.PLAY", null, context, AudioService.class);
        intent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", track_index);
        intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
        if (playlist != null) {
            intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYLIST_ID", playlist.id);
        }

        intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYLIST_MANAGER_PREFIX", Podcast_1604903647_ca9066e304_PlaylistManager.getActionPrefix());
        // The title extra is added only when non-empty.
        if (title_text != null && !title_text.isEmpty()) {
            intent.putExtra("com.mivorio.dev468896.app500418.extra.TITLE", title_text);
        }

        // A ready PendingIntent that starts a LOAD of this activity's playlist file is embedded,
        // so the receiver can reload the playlist without this activity.
        Intent pm_intent = Podcast_1604903647_ca9066e304_PlaylistManager.createLoadIntent(context, "Podcast_1604903647_ca9066e304_playlist.json");
        // A separate request code keeps this PendingIntent from matching an earlier one built from
        // the same load intent.
        int pm_request_code = RequestCodes.next();
        PendingIntent pm_pending_intent = PendingIntent.getService(context, pm_request_code, pm_intent, 0);
        intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYLIST_LOAD_INTENT", pm_pending_intent);

        return intent;
    }

    /**
     * Builds share text as title, then artist, album and date in parentheses, then the uri; with
     * no title only the uri is used, and with no item and no uri the text is empty.
     */
    private String buildTrackDescription(AudioItem audio_item) {
        String track;
        if (audio_item == null || audio_item.title == null || audio_item.title.length() <= 0) {
            if (audio_item != null && audio_item.uri != null && audio_item.uri.length() > 0) {
                track = audio_item.uri;
            } else {
                track = "";
            }
        } else {
            track = audio_item.title;
            String artist = audio_item.artist;
            String album = audio_item.album;
            String year = audio_item.date;
            boolean has_artist = artist != null && artist.length() > 0;
            boolean has_album = album != null && album.length() > 0;
            boolean has_year = year != null && year.length() > 0;
            // Example: title "Ep 1", artist "Ann", album "Live", no date and uri "u" gives "Ep 1
            // (Ann, Live) u" before it is wrapped in the listening_to string.
            if (has_artist || has_album || has_year) {
                track = track + " (";
                if (has_artist) {
                    track = track + artist;
                    if (has_album) {
                        track = track + ", " + album;
                    }

                    if (has_year) {
                        // The date string is parsed by DateParser and then formatted as an
                        // abbreviated date in the device's locale.
                        Date date = DateParser.parse(year);
                        track = track + ", " + DateUtils.formatDateTime(this, date.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                    }
                } else if (has_album) {
                    track = track + album;
                    if (has_year) {
                        Date date = DateParser.parse(year);
                        track = track + ", " + DateUtils.formatDateTime(this, date.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                    }
                } else if (has_year) {
                    Date date = DateParser.parse(year);
                    track = track + DateUtils.formatDateTime(this, date.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                }

                track = track + ")";
            }

            if (track.length() > 0) {
                track = track + " ";
            }

            // The uri always follows the titled text, separated by the space added above.
            track = track + audio_item.uri;
        }

        // The result is always passed through the listening_to format string, even when the track
        // text is empty.
        return this.getString(R.string.listening_to, track);
    }

    /**
     * Asks the playlist manager to load the saved json playlist if it is no older than max_age
     * milliseconds; the answer comes back as a PLAYLIST_LOADED or PLAYLIST_NOT_LOADED broadcast,
     * and the latter starts an expansion.
     */
    private void loadPlaylist(long max_age) {
        Intent intent = new Intent("com.mivorio.dev468896.app500418.Podcast_1604903647_ca9066e304.PlaylistManager.action.LOAD", null, this, Podcast_1604903647_ca9066e304_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME", "Podcast_1604903647_ca9066e304_playlist.json");
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.MAX_AGE_MILLISECS", max_age);
        this.startService(intent);
    }

    /**
     * Finishes a live-stream info fetch: it clears the task and pending item at once, then posts
     * the dialog changes to the main thread, since the download listener may call it from
     * elsewhere.
     */
    private void showTrackInfo(final AudioItem item, final DownloadResult result) {
        this.metadataTask = null;
        this.pendingItem = null;
        if (this.handler == null) {
            return;
        }

        this.handler.post(new Runnable() {
            @Override
            public final void run() {
                // Closes the progress dialog before the info dialog opens.
                Podcast_1604903647_ca9066e304.this.removeDialog(3);
                String shin_info = "";
                // The != test compares references, so only the exact object returned by empty()
                // counts as no result.
                if (result != null && result != DownloadResult.empty()) {
                    String eol = System.getProperty("line.separator");
                    // A song title from the stream is added under the item title, separated by two
                    // line breaks.
                    if (result.getSongTitle().length() > 0) {
                        Podcast_1604903647_ca9066e304.this.trackInfoTitle = item.title + eol + eol + result.getSongTitle();
                    } else {
                        Podcast_1604903647_ca9066e304.this.trackInfoTitle = item.title;
                    }

                    // Stream statistics become one block, one line each for status, current and
                    // unique listeners, peak, maximum and bitrate, all from string resources.
                    shin_info = Podcast_1604903647_ca9066e304.this.getString(result.online != 0 ? R.string.metadata_status_online : R.string.metadata_status_offline) + eol + Podcast_1604903647_ca9066e304.this.getString(R.string.metadata_current_listeners, result.currentListeners, result.uniqueListeners) + eol + Podcast_1604903647_ca9066e304.this.getString(R.string.metadata_peak_listeners, result.peakListeners) + eol + Podcast_1604903647_ca9066e304.this.getString(R.string.metadata_max_listeners, result.maxListeners) + eol + Podcast_1604903647_ca9066e304.this.getString(R.string.metadata_bitrate, result.bitrate);
                } else {
                    Podcast_1604903647_ca9066e304.this.trackInfoTitle = item.title;
                }

                Podcast_1604903647_ca9066e304.this.trackInfoShoutcast = shin_info;
                // Live streams have no artist, album or year, so those sections are blanked and
                // onPrepareDialog hides them.
                Podcast_1604903647_ca9066e304.this.trackInfoArtist = "";
                Podcast_1604903647_ca9066e304.this.trackInfoAlbum = "";
                Podcast_1604903647_ca9066e304.this.trackInfoYear = "";
                Podcast_1604903647_ca9066e304.this.trackInfoDescription = item.description;
                Podcast_1604903647_ca9066e304.this.trackInfoScrollY = 0;
                Podcast_1604903647_ca9066e304.this.showingTrackInfo = true;
                // showDialog(2) creates the dialog once; onPrepareDialog fills it from the fields
                // set above each time it is shown.
                Podcast_1604903647_ca9066e304.this.showDialog(2);
                Podcast_1604903647_ca9066e304.this.isNewHtml(item.uri);
            }
        });
    }

    /**
     * Hands a newly loaded or expanded playlist to the service while keeping the service's current
     * track and play state; both callers assign it to this.playlist first, so the matches test
     * compares the service's playlist with the incoming one.
     */
    private void syncPlaylist(Playlist new_playlist) {
        if (this.audioService == null || new_playlist == null) {
            return;
        }

        Playlist service_playlist = this.audioService.getPlaylist();
        if (service_playlist != null) {
            Playlist.prepare();
            // When the playlists do not already match, the service must hold the same playlist by
            // identity; if it holds another one, the method returns and the service keeps it.
            if (!service_playlist.matches(this.playlist)) {
                if (!service_playlist.isSamePlaylist(new_playlist)) {
                    return;
                }

                // The service's index is kept only if the item at that index in the new list is
                // still the playing item; otherwise the item is searched by equality and then by
                // uri.
                int track_index = service_playlist.getCurrentIndex();
                // Example: the service plays index 3, and the new list has an extra episode at the
                // top, so index 3 now holds another item; indexOf finds the playing item at 4, and
                // 4 becomes current.
                if (track_index == -1 || !AudioItem.areSame(new_playlist.getItem(track_index), this.audioService.getCurrentItem())) {
                    AudioItem current_item = this.audioService.getCurrentItem();
                    if (current_item != null) {
                        track_index = new_playlist.indexOf(current_item);
                        if (track_index == -1) {
                            track_index = new_playlist.indexOfUri(current_item.uri);
                        }
                    } else {
                        track_index = -1;
                    }
                }

                // An index that is not found (-1) is not applied, and the new playlist keeps
                // whatever current index it had.
                if (new_playlist.isValidIndex(track_index)) {
                    new_playlist.setCurrentIndex(track_index);
                }
            }

            // Copying the state lets the context menu, which reads playlist.state, offer pause or
            // stop for local items.
            new_playlist.state = this.audioService.getState();
        }

        // Reached when the service had no playlist or held this one; in both cases the service
        // takes the new instance.
        this.audioService.setPlaylist(new_playlist);
        this.audioService.playerType = 2;
    }

    /**
     * Shows an OK and Cancel dialog; both buttons share one listener that tells them apart by the
     * which argument, and dismissing by back or outside touch calls the cancel listener.
     */
    private void showConfirmDialog(String text, DialogInterface.OnClickListener listener, DialogInterface.OnCancelListener cancelListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this).setMessage(text).setPositiveButton(android.R.string.ok, listener).setNegativeButton(android.R.string.cancel, listener).setOnCancelListener(cancelListener);
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Creates the adapter on first use or updates the existing one with the playlist and cache,
     * restores the saved scroll position and then consumes any pending autoplay request.
     */
    private void refreshAdapter() {
        if (this.recyclerView == null) {
            return;
        }

        if (this.recyclerView.getAdapter() == null) {
            this.recyclerView.setAdapter(new PlaylistAdapter2(this, this, this, this.playlist, this.audioCacheService, R.layout.podcast_list_row_podcast_1604903647_ca9066e304));
        } else {
            PlaylistAdapter2 adapter = (PlaylistAdapter2) this.recyclerView.getAdapter();
            if (adapter != null) {
                adapter.setPlaylist(this.playlist);
                // The cache is pushed only when bound; an unbound cache leaves the adapter's
                // current cache in place.
                if (this.audioCacheService != null) {
                    adapter.setCache(audioCacheService);
                }
            }
        }

        // Scroll is restored before the early returns, so it happens even while the playlist or
        // service is missing.
        this.restoreScrollPosition();
        if (this.playlist == null) {
            return;
        }

        if (this.audioService == null) {
            return;
        }

        // Autoplay starts only if the service is stopped, or paused on another playlist, so a
        // track already playing or paused here is not interrupted; the request is cleared either
        // way.
        if (this.pendingAutoPlayTrack >= 0) {
            boolean is_same_playlist = this.playlist.isSamePlaylist(audioService.getPlaylist());
            if (audioService.isStopped() || (audioService.isPaused() && !is_same_playlist)) {
                this.playTrack(this.pendingAutoPlayTrack);
            }

            this.pendingAutoPlayTrack = -1;
            this.autoPlayOnResume = false;
        } else if (this.autoPlayOnResume) {
            boolean is_same_playlist = this.playlist.isSamePlaylist(audioService.getPlaylist());
            if (audioService.isStopped() || (audioService.isPaused() && !is_same_playlist)) {
                this.playTrack(0);
            }

            this.autoPlayOnResume = false;
        }
    }

    /**
     * True for a non-null uri that differs from lastBadHtml; a false result makes the live-stream
     * info path skip the network fetch.
     */
    private boolean isNewHtml(String html) {
        return html != null && !html.equals(this.lastBadHtml);
    }

    /**
     * Supplies the shuffle mode for every playlist built, loaded or expanded here, and for the
     * shuffle indicator's toggle.
     */
    private Playlist.ShuffleMode getPlayOrder() {
        Playlist.ShuffleMode order = Playlist.ShuffleMode.SEQUENTIAL;
        if (order == null) {
            if (this.playlist != null) {
                order = this.playlist.shuffleMode;
            } else if (this.audioService != null) {
                order = this.audioService.getShuffleMode();
            } else {
                order = Playlist.ShuffleMode.SEQUENTIAL;
            }
        }

        return order;
    }

    /**
     * Stores the text for the saved state and shows it in the track title view, finding the view
     * on first use; playTrack and onStop null the cached view so the lookup repeats.
     */
    private void setTrackTitle(String text) {
        this.statusText = text;
        if (this.trackTitleView == null) {
            this.trackTitleView = (TextView) this.findViewById(R.id.track_title);
        }

        if (this.trackTitleView != null) {
            this.trackTitleView.setText(text);
        }
    }

    /**
     * Scrolls the list to the "listIndex" value saved by saveScrollPosition in this activity's
     * private preferences, defaulting to the top.
     */
    private void restoreScrollPosition() {
        int index = 0;
        SharedPreferences prefs = this.getPreferences(0);
        if (prefs != null) {
            index = prefs.getInt("listIndex", 0);

            if (this.layoutManager != null) {
                this.layoutManager.scrollToPosition(index);
            }

        }
    }

    /**
     * Saves the first fully visible row, plus the playlist's state and current index, in this
     * activity's private preferences.
     */
    private void saveScrollPosition() {
        if (this.layoutManager == null) {
            return;
        }

        int index = this.layoutManager.findFirstCompletelyVisibleItemPosition();
        // NO_POSITION (-1) means no row is fully visible, for example while the list is empty, and
        // is stored as 0.
        if (index == RecyclerView.NO_POSITION) {
            index = 0;
        }

        SharedPreferences prefs = this.getPreferences(0);
        if (prefs == null) {
            return;
        }

        SharedPreferences.Editor editor = prefs.edit();
        if (editor != null) {
            editor.putInt("listIndex", index);
            if (this.playlist != null) {
                // This needs playlist.state to be non-null, because name() is called on it.
                editor.putString("playerState", this.playlist.state.name());
                editor.putInt("currentTrack", this.playlist.getCurrentIndex());
            }
            // commit writes synchronously, so the values are on disk before onPause returns.
            editor.commit();
        }

    }

    /**
     * Starts a fresh expansion: an empty playlist with the fixed id, modes and episode activity is
     * placed in the manager's static slot, and the manager fills it from the four resource arrays
     * and saves it to the json file.
     */
    private void expandPlaylist() {
        Intent intent = new Intent("com.mivorio.dev468896.app500418.Podcast_1604903647_ca9066e304.PlaylistManager.action.EXPAND", null, this.getApplicationContext(), Podcast_1604903647_ca9066e304_PlaylistManager.class);
        Playlist.PlaylistExpander playlist_expander = new Playlist.PlaylistExpander(this);
        playlist_expander.id = "Podcast_1604903647_ca9066e304/podcast_playlist_95";
        playlist_expander.source = Playlist.PlaylistSource.MANUAL;
        playlist_expander.shuffleMode = getPlayOrder();
        playlist_expander.repeatMode = Playlist.RepeatMode.OFF;
        playlist_expander.activityClassName = "com.mivorio.dev468896.app500418.Podcast_1604903647_ca9066e304_Episode";
        Playlist pl = playlist_expander.build();
        // The manager reads the skeleton from its static slot, so it has to be set before
        // startService.
        Podcast_1604903647_ca9066e304_PlaylistManager.setCurrentPlaylist(pl);
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILES_RES_ID", R.array.Podcast_1604903647_ca9066e304_track_files);
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.TITLES_RES_ID", R.array.Podcast_1604903647_ca9066e304_track_titles);
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Podcast_1604903647_ca9066e304_track_descriptions);
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Podcast_1604903647_ca9066e304_track_types);
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME", "Podcast_1604903647_ca9066e304_playlist.json");
        // With SAVE_AFTER_EXPANDING the manager writes the file itself, which is why the EXPANDED
        // handler does not call savePlaylist.
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
        this.startService(intent);
        // The result arrives as PLAYLIST_EXPANDED or ERROR, and both handlers call stopRefreshing.
        this.startRefreshing();
    }

    /**
     * Shows refresh progress now if the menu item exists; otherwise it sets startProgressWhenReady
     * so onCreateOptionsMenu does it later.
     */
    private void startRefreshing() {
        if (this.refreshMenuItem != null) {
            MenuItemCompat.expandActionView(this.refreshMenuItem);
            this.startProgressWhenReady = false;
        } else {
            this.startProgressWhenReady = true;
        }

    }

    /**
     * Plays a row: it marks the row current, takes the item from the adapter, gives the service
     * this playlist and sends PLAY with the index and any saved resume position, then binds if not
     * bound yet.
     */
    private void playTrack(int track_index) {
        if (this.playlist != null) {
            this.playlist.setCurrentIndex(track_index);
        }

        // The adapter is the source of the item, so nothing is played before refreshAdapter has
        // created it; recyclerView must already be set by onCreate.
        PlaylistAdapter2 adapter = (PlaylistAdapter2) this.recyclerView.getAdapter();
        AudioItem track_item = null;
        if (adapter != null) {
            track_item = adapter.getItem(track_index);
        }

        if (track_item != null && this.audioService != null) {
            this.audioService.setPlaylist(this.playlist);
            this.audioService.playerType = 2;
            this.audioService.setAutoPlay(true);
            Intent intent = new Intent(this.audioService.getPlayAction(), null, this, this.audioService.getClass());
            intent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", track_index);
            if (this.audioCacheService != null) {
                // The cache keeps a resume position per uri; 0 or more is sent as SEEK_TO, while a
                // negative value means none and the track starts from the beginning.
                int last_seek_position = this.audioCacheService.getPosition(track_item.uri);
                if (last_seek_position >= 0) {
                    intent.putExtra("com.mivorio.dev468896.app500418.extra.SEEK_TO", last_seek_position);
                }
            }

            this.startService(intent);
            // The title view is looked up again on its next use.
            this.trackTitleView = null;
            if (!this.audioBound) {
                this.audioBindRequested = true;
                // Binding reuses the PLAY intent; the connection callback then fills audioService.
                this.bindService(intent, this.audioConnection, BIND_AUTO_CREATE);
            }
        }
    }

    /**
     * Maps a RingtoneManager type to its display name for toasts; any other value throws, and
     * callers pass only the three constants.
     */
    private String getRingtoneTypeName(int type) {
        switch (type) {
            case RingtoneManager.TYPE_RINGTONE: {
                return this.getString(R.string.ringtone);
            }
            case RingtoneManager.TYPE_NOTIFICATION: {
                return this.getString(R.string.notification_sound);
            }
            case RingtoneManager.TYPE_ALARM: {
                return this.getString(R.string.alarm_sound);
            }
            default: {
                throw new IllegalArgumentException("Invalid type: " + String.valueOf(type));
            }
        }
    }

    /**
     * Returns the lower-cased activity type followed by "_event", that is "podcast_event".
     */
    private static String getEventPrefix() {
        return "Podcast".toLowerCase() + "_event";
    }

    /**
     * From API 23 (M), WRITE_SETTINGS is a special permission granted on a system settings screen
     * and must be checked; on older versions it is granted at install, so this returns true.
     */
    private boolean canWriteSettings() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return Settings.System.canWrite(this);
        }

        return true;
    }

    /**
     * Handles the context menu built in onCreateItemContextMenu: the item id carries the row index
     * and the group id the action.
     */
    @Override
    public boolean onContextItemSelected(MenuItem menu_item) {
        int track_index = menu_item.getItemId();
        // Items without a row index belong to the base class.
        if (track_index == -1) {
            return super.onContextItemSelected(menu_item);
        }

        int group_id = menu_item.getGroupId();
        // Group 6 requests track info: storing the item and showing dialog 3 makes
        // onPrepareDialog(3) start the fetch.
        if (group_id == 6) {
            if (this.playlist != null) {
                AudioItem item = this.playlist.getItem(track_index);
                if (item != null) {
                    this.pendingItem = item;
                    this.showDialog(3);
                }
            }

            return true;
        }

        Intent intent;
        switch (group_id) {
            // Groups 1 to 3 set the row as ringtone, notification sound or alarm; writing system
            // settings is checked first, then storage permission in setRingtoneWithPermission.
            case 1: {
                if (this.ringtoneEnabled) {
                    if (this.canWriteSettings()) {
                        this.setRingtoneWithPermission(1, track_index);
                    } else {
                        this.requestWriteSettingsPermission(1, track_index);
                    }
                }
                break;
            }
            case 2: {
                if (this.notificationEnabled) {
                    if (this.canWriteSettings()) {
                        this.setRingtoneWithPermission(2, track_index);
                    } else {
                        this.requestWriteSettingsPermission(2, track_index);
                    }
                }
                break;
            }
            case 3: {
                if (this.alarmEnabled) {
                    if (this.canWriteSettings()) {
                        this.setRingtoneWithPermission(3, track_index);
                    } else {
                        this.requestWriteSettingsPermission(3, track_index);
                    }
                }
                break;
            }
            // Share sends the built description as plain text, or the listening_to text with the
            // activity title when the description is empty.
            case 4: {
                if (this.shareEnabled) {
                    intent = null;
                    if (this.playlist != null) {
                        AudioItem item = this.playlist.getItem(track_index);
                        if (item != null) {
                            String track = this.buildTrackDescription(item);
                            if (track.length() == 0) {
                                track = this.getString(R.string.listening_to, ActivityUtils.getActivityTitle(this, this.selectedIndex));
                            }

                            intent = new Intent(android.content.Intent.ACTION_SEND);
                            intent.setType("text/plain");
                            intent.putExtra(android.content.Intent.EXTRA_TEXT, track);
                        } else {
                            Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }

                    if (intent != null) {
                        this.startActivity(intent);
                    }
                }
                break;
            }
            // Download and play: only for remote items that are not live streams; the play
            // PendingIntent is handed to the cache so playback can start when the download
            // finishes.
            case 11: {
                if (this.playlist != null) {
                    AudioItem item = this.playlist.getItem(track_index);
                    if (item != null && item.isRemote() && !item.type.isLiveStream()) {
                        int request_code = RequestCodes.next();
                        PendingIntent play_intent = buildPendingPlayIntent(this, this.playlist, track_index, item.title, request_code);
                        if (play_intent != null) {
                            // A bound cache is called directly; otherwise a DOWNLOAD intent starts
                            // the cache service with the same uri, autoplay flag and
                            // PendingIntent.
                            if (this.audioCacheService != null) {
                                this.audioCacheService.download(item.uri, false, true, play_intent);
                            } else {
                                intent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD", null, this.getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", item.uri);
                                intent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY", true);
                                intent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY_INTENT", play_intent);
                                this.startService(intent);
                            }

                            getEventPrefix();
                            this.getString(R.string.Podcast_1604903647_ca9066e304_activity_title);
                        } else {
                            Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
                        }
                    }
                }
                break;
            }
            // Download only, with autoplay off; it goes through the bound cache or a DOWNLOAD
            // intent, like group 11.
            case 12: {
                if (this.playlist != null) {
                    AudioItem item = this.playlist.getItem(track_index);
                    if (item != null && item.isRemote() && !item.type.isLiveStream()) {
                        if (this.audioCacheService == null) {
                            intent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD", null, this.getApplicationContext(), AudioCacheService.class);
                            intent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", item.uri);
                            intent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY", false);
                            this.startService(intent);
                        } else {
                            this.audioCacheService.download(item.uri, false);
                        }
                    }
                }
                break;
            }
            // Cancelling needs the bound cache; when it is not bound, nothing happens.
            case 13: {
                if (this.playlist != null && this.audioCacheService != null) {
                    AudioItem item = this.playlist.getItem(track_index);
                    if (item != null) {
                        this.audioCacheService.cancelDownload(item.uri);
                    }
                }
                break;
            }
            // Stream (14) and play (15) both go through playTrack; the service decides between
            // streaming and the cached file.
            case 14:
            case 15: {
                this.playTrack(track_index);
                getEventPrefix();
                this.getString(R.string.Podcast_1604903647_ca9066e304_activity_title);
                break;
            }
            // Pause is sent only when the service holds this playlist and this row is its current
            // track.
            case 16: {
                if (this.audioService != null && this.playlist != null && this.playlist.isSamePlaylist(this.audioService.getPlaylist()) && this.playlist.isCurrentIndex(track_index)) {
                    this.audioService.playerType = 2;
                    this.audioService.setAutoPlay(true);
                    intent = new Intent(this.audioService.getPauseAction(), null, this, this.audioService.getClass());
                    this.startService(intent);
                }
                break;
            }
            case 17: {
                if (this.audioService != null && this.playlist != null && this.playlist.isSamePlaylist(this.audioService.getPlaylist()) && this.playlist.isCurrentIndex(track_index)) {
                    this.audioService.playerType = 2;
                    this.audioService.setAutoPlay(true);
                    intent = new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass());
                    this.startService(intent);
                }
                break;
            }
            // Rewind: the current track is sought to 0 in the service, and any other row has only
            // its saved resume position reset; either way the list redraws so the rewind entry and
            // progress update.
            case 18: {
                if (this.audioService != null && this.playlist != null) {
                    boolean rewound = false;
                    if (this.playlist.isSamePlaylist(this.audioService.getPlaylist()) && this.playlist.isCurrentIndex(track_index)) {
                        this.audioService.playerType = 2;
                        this.audioService.setAutoPlay(true);
                        this.audioService.seekTo(0);
                        if (this.audioCacheService != null) {
                            this.audioCacheService.setPosition(this.playlist.getUri(track_index), 0);
                        }
                        rewound = true;
                    } else if (this.audioCacheService != null) {
                        this.audioCacheService.setPosition(this.playlist.getUri(track_index), 0);
                        rewound = true;
                    }

                    if (rewound) {
                        RecyclerView.Adapter adapter = this.recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
                break;
            }
            // Delete goes to the bound cache or, when unbound, through a DELETE intent to the
            // cache service.
            case 19: {
                if (this.playlist != null) {
                    AudioItem item = this.playlist.getItem(track_index);
                    if (item != null) {
                        if (this.audioCacheService == null) {
                            intent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DELETE", null, this.getApplicationContext(), AudioCacheService.class);
                            intent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", item.uri);
                            this.startService(intent);
                        } else {
                            this.audioCacheService.delete(item.uri);
                        }
                    }
                }
                break;
            }
            default: {
                return super.onContextItemSelected(menu_item);
            }
        }

        // Every handled group returns true, even when a disabled flag or a missing service meant
        // nothing was done.
        return true;
    }

    /**
     * Telephony is assumed when TelephonyManager is unavailable; only a reported PHONE_TYPE_NONE
     * counts as a device without a phone.
     */
    private boolean isPhone() {
        TelephonyManager telManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        return telManager == null || telManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    /**
     * The ringtone copy needs external storage mounted read-write.
     */
    private static boolean isExternalStorageMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * First stage of the ringtone flow: it remembers the type and row, then asks whether to open
     * the system write-settings screen; OK opens it with request code 50, and any other answer
     * clears the pending request.
     */
    private void requestWriteSettingsPermission(int ringtone_type, int track_index) {
        this.pendingPermissionRequest = ringtone_type;
        this.pendingTrackIndex = track_index;
        this.showConfirmDialog(this.getString(R.string.write_settings_permission_request), new DialogInterface.OnClickListener() {
            @Override
            public final void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case Dialog.BUTTON_POSITIVE: {
                        Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_WRITE_SETTINGS);
                        // The package uri makes the settings screen open for this app.
                        intent.setData(android.net.Uri.parse("package:com.mivorio.dev468896.app500418"));
                        // Request code 50 is matched in onActivityResult, which checks the
                        // permission again and resumes the ringtone flow.
                        Podcast_1604903647_ca9066e304.this.startActivityForResult(intent, 50);
                        return;
                    }
                    case Dialog.BUTTON_NEGATIVE: {
                        Podcast_1604903647_ca9066e304.this.pendingPermissionRequest = -1;
                        Podcast_1604903647_ca9066e304.this.pendingTrackIndex = -1;
                        return;
                    }
                    default: {
                        Podcast_1604903647_ca9066e304.this.pendingPermissionRequest = -1;
                        Podcast_1604903647_ca9066e304.this.pendingTrackIndex = -1;
                        return;
                    }
                }
            }
        }, new DialogInterface.OnCancelListener() {
            @Override
            public final void onCancel(DialogInterface dialog) {
                Podcast_1604903647_ca9066e304.this.pendingPermissionRequest = -1;
                Podcast_1604903647_ca9066e304.this.pendingTrackIndex = -1;
            }
        });
    }

    /**
     * Second stage of the ringtone flow: it makes sure storage write permission is granted, asking
     * with the ringtone type code as the request code, and sets the ringtone at once when already
     * granted.
     */
    private void setRingtoneWithPermission(int ringtone_type, int track_index) {
        this.pendingPermissionRequest = ringtone_type;
        this.pendingTrackIndex = track_index;

        if (ContextCompat
                .checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {
            // When a rationale should be shown, the user confirms first and only OK triggers the
            // system request.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, "android.permission.WRITE_EXTERNAL_STORAGE")) {
                this.showConfirmDialog(this.getString(R.string.file_save_permission_request), new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case Dialog.BUTTON_POSITIVE: {
                                // The request code carries the type code (1, 2 or 3), so
                                // onRequestPermissionsResult knows which ringtone to set.
                                ActivityCompat.requestPermissions(Podcast_1604903647_ca9066e304.this, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, Podcast_1604903647_ca9066e304.this.pendingPermissionRequest);
                                return;
                            }
                            case Dialog.BUTTON_NEGATIVE: {
                                Podcast_1604903647_ca9066e304.this.pendingPermissionRequest = -1;
                                Podcast_1604903647_ca9066e304.this.pendingTrackIndex = -1;
                                return;
                            }
                            default: {
                                Podcast_1604903647_ca9066e304.this.pendingPermissionRequest = -1;
                                Podcast_1604903647_ca9066e304.this.pendingTrackIndex = -1;
                                return;
                            }
                        }
                    }
                }, new DialogInterface.OnCancelListener() {
                    @Override
                    public final void onCancel(DialogInterface dialog) {
                        Podcast_1604903647_ca9066e304.this.pendingPermissionRequest = -1;
                        Podcast_1604903647_ca9066e304.this.pendingTrackIndex = -1;
                    }
                });
            } else {
                ActivityCompat.requestPermissions(this, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, this.pendingPermissionRequest);
            }
        } else {
            // Permission has already been granted
            switch (this.pendingPermissionRequest) {
                case 1: {
                    this.setRingtone(this.pendingTrackIndex, RingtoneManager.TYPE_RINGTONE);
                    break;
                }
                case 2: {
                    this.setRingtone(this.pendingTrackIndex, RingtoneManager.TYPE_NOTIFICATION);
                    break;
                }
                case 3: {
                    this.setRingtone(this.pendingTrackIndex, RingtoneManager.TYPE_ALARM);
                    break;
                }
            }

            // Pending values are cleared here because no permission result will follow.
            this.pendingPermissionRequest = -1;
            this.pendingTrackIndex = -1;
        }
    }

    /**
     * Checks storage, playlist, item, stream type and telephony in that order, toasting the first
     * failure, then asks SetRingtoneService to copy the item and register it; results come back as
     * local broadcasts.
     */
    private void setRingtone(int track_index, int ringtone_type) {
        if (!isExternalStorageMounted()) {
            Toast.makeText(this, this.getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeName(ringtone_type)), Toast.LENGTH_LONG).show();
            return;
        }

        if (this.playlist == null) {
            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            return;
        }

        AudioItem item = null;
        // An out-of-range index leaves item null and is reported like a missing item.
        if (this.playlist.isValidIndex(track_index)) {
            item = this.playlist.getItem(track_index);
        }

        if (item == null) {
            Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
            return;
        }

        // A live stream has no file to copy.
        if (item.type.isLiveStream()) {
            Toast.makeText(this, this.getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(ringtone_type)), Toast.LENGTH_LONG).show();
            return;
        }

        // Only the ringtone type needs telephony; notification and alarm sounds work on any
        // device.
        if (!this.isPhone() && ringtone_type == RingtoneManager.TYPE_RINGTONE) {
            Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
            return;
        }

        Intent intent = new Intent(this, SetRingtoneService.class);
        intent.putExtra("com.mivorio.dev468896.app500418.SetRingtoneService.AUDIO_ITEM", item);
        // The playlist folder goes with the item, since item uris may be relative to it.
        intent.putExtra("com.mivorio.dev468896.app500418.SetRingtoneService.AUDIO_FOLDER", this.playlist.folder);
        intent.putExtra("com.mivorio.dev468896.app500418.SetRingtoneService.RINGTONE_TYPE", ringtone_type);
        this.startService(intent);
    }

    /**
     * True when the service holds this same playlist, whatever its play state; the audio receiver
     * and the prev and next buttons depend on it.
     */
    private boolean isPlaylistPlaying() {
        boolean is_playing = false;
        if (this.audioService != null && this.playlist != null) {
            is_playing = this.playlist.isSamePlaylist(this.audioService.getPlaylist());
        }

        return is_playing;
    }

    /**
     * Sets up the list, restores dialog and refresh state, reads the launch autoplay extra and
     * then either asks the manager for the playlist or builds it from resources.
     */
    @Override
    public void onCreate(Bundle state) {
        super.onCreate(state);
        this.broadcastManager = LocalBroadcastManager.getInstance(this);
        this.setActivityTitle(R.string.Podcast_1604903647_ca9066e304_activity_title);
        this.recyclerView = (RecyclerView) this.findViewById(R.id.recycler);
        this.recyclerView.setHasFixedSize(true);
        // The layout manager must exist before refreshAdapter, because restoreScrollPosition uses
        // it.
        this.layoutManager = new LinearLayoutManager(this);
        this.recyclerView.setLayoutManager(this.layoutManager);

        boolean track_info_pending;
        if (state != null) {
            // track_info_pending also turns true when a fetch was in progress, and it changes the
            // max age passed to loadPlaylist below.
            track_info_pending = state.getBoolean("ShowingTrackInfo");
            this.showingTrackInfo = track_info_pending;
            // The key must match the one used in onSaveInstanceState.
            this.lastBadHtml = state.getString("LastBad7Html");
            this.pendingItem = (AudioItem) state.getParcelable("GettingTrackInfo");
            if (this.pendingItem != null) {
                track_info_pending = true;
            }

            this.trackInfoTitle = state.getString("TrackInfoTitle");
            this.trackInfoAlbum = state.getString("TrackInfoAlbum");
            this.trackInfoArtist = state.getString("TrackInfoArtist");
            this.trackInfoYear = state.getString("TrackInfoYear");
            this.trackInfoShoutcast = state.getString("TrackInfoShoutcast");
            this.trackInfoDescription = state.getString("TrackInfoDescription");
            this.trackInfoScrollY = state.getInt("TrackInfoScrollY", 0);
            this.statusText = state.getString("StatusText");
            if (this.statusText != null) {
                this.setTrackTitle(this.statusText);
            }

            this.startProgressWhenReady = state.getBoolean("StartProgressWhenActionReady");
            this.needRefreshAction = state.getBoolean("NeedRefreshAction");
            this.playlistExpandable = state.getBoolean("PlaylistIsExpandable");
        } else {
            track_info_pending = false;
        }

        Intent intent = this.getIntent();
        // Launch extras are read only on a fresh start, so recreation does not replay the autoplay
        // request.
        if ((intent != null) && (state == null)) {
            this.pendingAutoPlayTrack = intent.getIntExtra("AutoPlayTrack", -1);
            intent.getBooleanExtra("fromNotification", false);
        }

        this.autoPlayOnResume = false;
        // If the manager is already loading or expanding, its result broadcast will arrive on the
        // receiver registered in onStart, so no new request is made.
        if (!Podcast_1604903647_ca9066e304_PlaylistManager.isLoadingOrExpanding(this)) {
            this.playlistExpandable = Playlist.isExpandable(this, R.array.Podcast_1604903647_ca9066e304_track_types, R.array.Podcast_1604903647_ca9066e304_track_files);
            if (this.playlistExpandable) {
                this.needRefreshAction = true;
                // A fresh start with no info dialog pending accepts a saved playlist up to
                // 86400000 ms old (24 × 60 × 60 × 1000, one day); otherwise 0 is passed.
                this.loadPlaylist(!this.showingTrackInfo && !track_info_pending ? 86400000L : 0L);
            } else {
                // Playlists that need no expansion are built synchronously from the four arrays
                // and shown at once.
                Playlist.PlaylistExpander playlist_expander = new Playlist.PlaylistExpander(this);
                playlist_expander.id = "Podcast_1604903647_ca9066e304/podcast_playlist_95";
                Playlist.PlaylistExpander resource_expander = playlist_expander.addTracks(this, R.array.Podcast_1604903647_ca9066e304_track_files, R.array.Podcast_1604903647_ca9066e304_track_titles, R.array.Podcast_1604903647_ca9066e304_track_descriptions, R.array.Podcast_1604903647_ca9066e304_track_types);
                resource_expander.source = Playlist.PlaylistSource.MANUAL;
                resource_expander.shuffleMode = getPlayOrder();
                resource_expander.repeatMode = Playlist.RepeatMode.OFF;
                resource_expander.activityClassName = "com.mivorio.dev468896.app500418.Podcast_1604903647_ca9066e304_Episode";
                this.playlist = resource_expander.build();
                this.refreshAdapter();
            }
        } else {
            if (state == null) {
                // On a fresh start there is no saved state, so the flags are computed from the
                // arrays here.
                this.needRefreshAction = this.playlistExpandable = Playlist.isExpandable(this, R.array.Podcast_1604903647_ca9066e304_track_types, R.array.Podcast_1604903647_ca9066e304_track_files);
            }

            // An expansion already under way gets its progress indicator back.
            if (Podcast_1604903647_ca9066e304_PlaylistManager.isExpanding(this)) {
                this.startRefreshing();
            }
        }

        this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
        AdLoader.loadBanner(this, (LinearLayout) this.findViewById(R.id.contentAdLayout));
        // The current display rotation is stored in the rotation field.
        Display display = ((WindowManager) this.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null) {
            this.rotation = display.getRotation();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Saving the scroll position here lets refreshAdapter restore it after recreation or a reload.
     */
    @Override
    public void onPause() {
        super.onPause();
        this.saveScrollPosition();
        this.retainingInstance = false;
    }

    /**
     * Returning from the write-settings screen: the result code is not used; the permission is
     * checked again, and the ringtone flow resumes if a request is still pending.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 50: {
                if (this.canWriteSettings()) {
                    if (this.pendingPermissionRequest != -1 && this.pendingTrackIndex != -1) {
                        this.setRingtoneWithPermission(this.pendingPermissionRequest, this.pendingTrackIndex);
                    }
                } else {
                    this.pendingPermissionRequest = -1;
                    this.pendingTrackIndex = -1;
                }
                break;
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Saves dialog, refresh and title state under the keys onCreate reads back.
     */
    @Override
    public void onSaveInstanceState(Bundle state) {
        super.onSaveInstanceState(state);

        if (this.pendingItem != null) {
            state.putParcelable("GettingTrackInfo", this.pendingItem);
        }

        state.putString("LastBad7Html", this.lastBadHtml);
        state.putBoolean("ShowingTrackInfo", this.showingTrackInfo);
        // The scroll offset is read from the live view only while the info dialog is showing;
        // otherwise the last stored offset is not written.
        if (this.showingTrackInfo && this.trackInfoView != null) {
            View scrollView = this.trackInfoView.findViewById(R.id.scrollview);
            if (scrollView != null) {
                this.trackInfoScrollY = scrollView.getScrollY();
                state.putInt("TrackInfoScrollY", this.trackInfoScrollY);
            }
        }

        state.putString("TrackInfoTitle", this.trackInfoTitle);
        state.putString("TrackInfoAlbum", this.trackInfoAlbum);
        state.putString("TrackInfoArtist", this.trackInfoArtist);
        state.putString("TrackInfoYear", this.trackInfoYear);
        state.putString("TrackInfoShoutcast", this.trackInfoShoutcast);
        state.putString("TrackInfoDescription", this.trackInfoDescription);
        state.putBoolean("StartProgressWhenActionReady", this.startProgressWhenReady);
        state.putBoolean("NeedRefreshAction", this.needRefreshAction);
        state.putBoolean("PlaylistIsExpandable", this.playlistExpandable);
        state.putString("StatusText", this.statusText);
    }

    @Override
    protected void onRestoreInstanceState(Bundle state) {
        super.onRestoreInstanceState(state);
    }

    /**
     * Sets retainingInstance before delegating; onPause sets it back to false.
     */
    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        this.retainingInstance = true;
        return super.onRetainCustomNonConfigurationInstance();
    }

    @Override
    protected String getActivityType() {
        return "Podcast";
    }

    @Override
    protected boolean isHomeActivity() {
        return false;
    }

    @Override
    public String[] getActivityClasses() {
        return this.getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected String getActivityTitle() {
        return this.getString(R.string.Podcast_1604903647_ca9066e304_activity_title);
    }

    @Override
    protected boolean isAdEnabled() {
        return Podcast_1604903647_ca9066e304.adManager.isEnabled(this, "none");
    }

    /**
     * audio_main supplies the recycler, the ad container and the track title view found elsewhere
     * in this class.
     */
    @Override
    protected void setContentLayout() {
        this.setContentView(R.layout.audio_main);
    }

    /**
     * The running metadata task is cancelled with interruption allowed, and the service reference
     * is dropped before the base class tears down.
     */
    @Override
    public void onDestroy() {
        if (this.metadataTask != null) {
            this.metadataTask.cancel(true);
            this.metadataTask = null;
        }

        this.pendingItem = null;
        this.audioService = null;
        super.onDestroy();
    }

    /**
     * Opens the episode screen for the tapped row; the playlist goes through the manager's static
     * slot, and IntentLauncher starts the activity after the interstitial step.
     */
    @Override
    public void onItemClick(int track_index) {
        if (track_index < 0) {
            return;
        }

        Intent intent;
        intent = new Intent(this, Podcast_1604903647_ca9066e304_Episode.class);

        // CLEAR_TOP brings back an existing episode screen instead of stacking a new one on top of
        // it.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("TRACK_INDEX", track_index);
        Podcast_1604903647_ca9066e304_PlaylistManager.setCurrentPlaylist(this.playlist);
        AdLoader.showInterstitial(this, new IntentLauncher(this, intent));
    }

    @Override
    public void onClick(View view) {
        if (view == null) {
            return;
        }

        int id = view.getId();
        Intent intent;
        // Play gives the service this playlist and starts its current index, or 0 with no
        // playlist; pause and stop send their actions only when the service is connected.
        if (id == R.id.play) {
            if (this.audioService == null) {
                return;
            }

            this.audioService.setPlaylist(this.playlist);
            this.audioService.playerType = 2;
            intent = new Intent(this.audioService.getPlayAction(), null, this, this.audioService.getClass());
            intent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", this.playlist != null ? this.playlist.getCurrentIndex() : 0);
            intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
            this.startService(intent);
            getEventPrefix();
            getString(R.string.Podcast_1604903647_ca9066e304_activity_title);
        } else if (id == R.id.pause) {
            if (this.audioService == null) {
                return;
            }

            intent = new Intent(this.audioService.getPauseAction(), null, this, this.audioService.getClass());
            this.startService(intent);
        } else if (id == R.id.stop) {
            if (this.audioService == null) {
                return;
            }

            intent = new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass());
            this.startService(intent);
        } else if (id == R.id.prev) {
            // Prev and next go to the service when it holds this playlist; otherwise only the
            // local cursor moves and the list redraws, without starting playback.
            if (this.isPlaylistPlaying()) {
                intent = new Intent(this.audioService.getPreviousAction(), null, this, this.audioService.getClass());
                this.startService(intent);
            } else {
                if (this.playlist == null) {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    return;
                }

                this.playlist.previous();
                RecyclerView.Adapter adapter = this.recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        } else if (id == R.id.next) {
            if (this.isPlaylistPlaying()) {
                intent = new Intent(this.audioService.getNextAction(), null, this, this.audioService.getClass());
                this.startService(intent);
            } else {
                if (this.playlist == null) {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    return;
                }

                this.playlist.next(Playlist.AdvanceReason.MANUAL);
                RecyclerView.Adapter adapter = this.recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        } else {
            String message;
            if (id == R.id.indicator_shuffle) {
                if (this.getPlayOrder() == Playlist.ShuffleMode.SEQUENTIAL) {
                    Playlist.ShuffleMode order = Playlist.ShuffleMode.SHUFFLE;
                    message = this.getString(R.string.audio_shuffle_is_on);
                } else {
                    Playlist.ShuffleMode order = Playlist.ShuffleMode.SEQUENTIAL;
                    message = this.getString(R.string.audio_shuffle_is_off);
                }
            } else if (id == R.id.indicator_repeat) {
                switch (Playlist.RepeatMode.OFF) {
                    case OFF: {
                        message = this.getString(R.string.repeating_current_song);
                        this.setRepeatMode(Playlist.RepeatMode.ONE_TRACK, message);
                        return;
                    }
                    case ONE_TRACK: {
                        message = this.getString(R.string.repeating_all_songs);
                        this.setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, message);
                        break;
                    }
                    case ALL_TRACKS: {
                        message = this.getString(R.string.repeat_is_off);
                        this.setRepeatMode(Playlist.RepeatMode.OFF, message);
                        break;
                    }
                }
            }
        }
    }

    /**
     * Binds the audio and cache services unless already bound or pending, and registers the four
     * local receivers that onStop unregisters.
     */
    @Override
    public void onStart() {
        super.onStart();

        // The player type preference is read again on every start, so changes made in settings
        // apply.
        this.playbackMode = PodcastPreferences.getPlayerType(this);

        if (!this.audioBound && !this.audioBindRequested) {
            this.audioBindRequested = true;
            Intent intent = new Intent("com.mivorio.dev468896.app500418.audio.action.START", null, this, AudioService.class);
            intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
            this.bindService(intent, this.audioConnection, BIND_AUTO_CREATE);
        }

        // The cache service is started before it is bound, so it keeps running after onStop
        // unbinds it; BIND_IMPORTANT raises its priority while bound.
        if (!this.cacheBound && !this.cacheBindRequested) {
            this.cacheBindRequested = true;
            Intent intent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.START", null, this.getApplicationContext(), AudioCacheService.class);
            this.startService(intent);
            int flags = BIND_AUTO_CREATE | BIND_IMPORTANT;
            this.bindService(intent, this.cacheConnection, flags);
        } else if (this.cacheBound && this.audioCacheService != null) {
            this.audioCacheService.mergeAndDelete("audio_cache.dat");
            this.audioCacheService.setCurrentFile("Podcast_1604903647_ca9066e304_cache.dat");
        }

        // Each receiver is created only when its field is null; onStop nulls the field after
        // unregistering, so registrations stay paired.
        if (this.audioCacheReceiver == null) {
            IntentFilter cacheFilter = new IntentFilter("com.mivorio.dev468896.app500418.AudioCache.broadcast.DOWNLOADED");
            cacheFilter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.STATUS_CHANGE");
            cacheFilter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.ALREADY_IN_CACHE");
            cacheFilter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.DELETED");
            cacheFilter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.LOADED");
            cacheFilter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.CANCELLED");
            cacheFilter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.ERROR");
            cacheFilter.addCategory(Intent.CATEGORY_DEFAULT);
            this.audioCacheReceiver = new AudioCacheServiceReceiver();
            if(this.audioCacheReceiver != null) {
                this.broadcastManager.registerReceiver(this.audioCacheReceiver, cacheFilter);
            }
        }

        if (this.audioServiceReceiver == null) {
            IntentFilter audioFilter = new IntentFilter("com.mivorio.dev468896.app500418.broadcast.STATE_CHANGED");
            audioFilter.addAction("com.mivorio.dev468896.app500418.broadcast.NOW_PLAYING_TEXT_CHANGED");
            audioFilter.addAction("com.mivorio.dev468896.app500418.broadcast.POSITION_CHANGED");
            audioFilter.addAction("com.mivorio.dev468896.app500418.broadcast.TRACK_CHANGED");
            audioFilter.addAction("com.mivorio.dev468896.app500418.broadcast.ERROR");
            audioFilter.addCategory(Intent.CATEGORY_DEFAULT);
            this.audioServiceReceiver = new AudioServiceReceiver();
            if(this.audioServiceReceiver != null) {
                this.broadcastManager.registerReceiver(this.audioServiceReceiver, audioFilter);
            }
        }

        if (this.setRingtoneReceiver == null) {
            IntentFilter ringtoneFilter = new IntentFilter("com.mivorio.dev468896.app500418.SetRingtoneService.RINGTONE_SET");
            ringtoneFilter.addAction("com.mivorio.dev468896.app500418.SetRingtoneService.ERROR");
            ringtoneFilter.addCategory(Intent.CATEGORY_DEFAULT);
            this.setRingtoneReceiver = new SetRingtoneReceiver();
            if(this.setRingtoneReceiver != null) {
                this.broadcastManager.registerReceiver(this.setRingtoneReceiver, ringtoneFilter);
            }
        }

        if (this.playlistReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("com.mivorio.dev468896.app500418.Podcast_1604903647_ca9066e304.PlaylistManager.broadcast.PLAYLIST_LOADED");
            intentFilter.addAction("com.mivorio.dev468896.app500418.Podcast_1604903647_ca9066e304.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            intentFilter.addAction("com.mivorio.dev468896.app500418.Podcast_1604903647_ca9066e304.PlaylistManager.broadcast.PLAYLIST_SAVED");
            intentFilter.addAction("com.mivorio.dev468896.app500418.Podcast_1604903647_ca9066e304.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            intentFilter.addAction("com.mivorio.dev468896.app500418.Podcast_1604903647_ca9066e304.PlaylistManager.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            this.playlistReceiver = new PlaylistManagerReceiver();
            if(this.playlistReceiver != null) {
                this.broadcastManager.registerReceiver(this.playlistReceiver, intentFilter);
            }
        }

    }

    /**
     * Order matters here. The playlist is saved first, then the sync task is cancelled while
     * audioCacheService is still set. The adapter is detached from the cache and release is
     * called before the cache service reference is dropped.
     */
    @Override
    public void onStop() {
        super.onStop();
        // The playlist is saved only when it came from the manager and the manager is not already
        // saving or expanding.
        if (this.playlistExpandable && !Podcast_1604903647_ca9066e304_PlaylistManager.isSavingOrExpanding(this)) {
            this.savePlaylist();
        }

        if (this.cacheSyncTask != null) {
            this.cacheSyncTask.cancel(true);
            this.cacheSyncTask = null;
        }

        // Unbinding resets both audio flags so the next onStart binds again; the audioService
        // reference itself is kept.
        if (this.audioBound) {
            this.unbindService(this.audioConnection);
            this.audioBound = false;
            this.audioBindRequested = false;
        }

        PlaylistAdapter2 adapter = (PlaylistAdapter2) this.recyclerView.getAdapter();
        if (adapter != null) {
            adapter.setCache((CacheSnapshot) null);
        }

        AudioCacheService.release(this, audioCacheService);
        if (this.cacheBound) {
            this.unbindService(this.cacheConnection);
            this.cacheBound = false;
            this.cacheBindRequested = false;
            this.audioCacheService = null;
        }

        if (this.audioCacheReceiver != null) {
            this.broadcastManager.unregisterReceiver(this.audioCacheReceiver);
            this.audioCacheReceiver = null;
        }

        if (this.audioServiceReceiver != null) {
            this.broadcastManager.unregisterReceiver(this.audioServiceReceiver);
            this.audioServiceReceiver = null;
        }

        if (this.setRingtoneReceiver != null) {
            this.broadcastManager.unregisterReceiver(this.setRingtoneReceiver);
            this.setRingtoneReceiver = null;
        }

        if (this.playlistReceiver != null) {
            this.broadcastManager.unregisterReceiver(this.playlistReceiver);
            this.playlistReceiver = null;
        }

        // Views are looked up again on next use.
        this.trackTitleView = null;
        this.seekBar = null;
        this.stopRefreshing();
    }

    @Override
    protected void onUserLeaveHint() {
    }

    /**
     * Applies the repeat mode to the service and the playlist and stores its name as "REPEAT_MODE"
     * in the shared preferences file named after SoundBoardActivity, shared by every activity that
     * reads it.
     */
    private void setRepeatMode(Playlist.RepeatMode repeat_mode, String toast_message) {
        if (this.audioService != null) {
            this.audioService.setRepeatMode(repeat_mode);
        }

        if (this.playlist != null) {
            this.playlist.repeatMode = repeat_mode;
        }

        SharedPreferences prefs = this.getSharedPreferences("com.mivorio.dev468896.app500418.SoundBoardActivity", Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", repeat_mode.name());
                editor.commit();
            }
        }

        // Option-menu callers pass null, so they change the mode without a toast.
        if (toast_message != null && toast_message.length() > 0) {
            this.showStatusToast(toast_message);
        }

    }

    /**
     * One Toast is reused and its text replaced, so quick repeated changes update the message
     * instead of queueing toasts.
     */
    private void showStatusToast(String message) {
        if (message != null && message.length() > 0) {
            if (this.statusToast == null) {
                this.statusToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }

            if (this.statusToast != null) {
                this.statusToast.setText(message);
                this.statusToast.show();
            }
        }
    }

    /**
     * Reloads the banner into the same container onCreate used.
     */
    @Override
    public void loadAds() {
        super.loadAds();
        LinearLayout ad_view_layout = (LinearLayout) this.findViewById(R.id.contentAdLayout);
        AdLoader.loadBanner(this, ad_view_layout);
    }

    /**
     * Records the position unless it is -1.
     */
    @Override
    protected final void applyColors(int position, int previous) {
        if (position != -1) {
            pendingPosition = position;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Inflates the list menu, pins share to the action bar with its icon and keeps the refresh
     * item only when a refresh action is needed.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = this.getMenuInflater();
        inflater.inflate(R.menu.podcast_list_options_menu, menu);
        if (this.shareMenuEnabled) {
            final MenuItem item = menu.findItem(R.id.share);
            if (item != null) {
                item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            }

            if (item != null) {
                item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                item.setIcon(R.drawable.ic_share_black_24dp);
            }
        } else {
            menu.removeItem(R.id.share);
        }

        if (this.needRefreshAction) {
            this.refreshMenuItem = menu.findItem(R.id.refresh);
            // A refresh that started before the menu existed shows its progress now.
            if (this.startProgressWhenReady) {
                this.startRefreshing();
            }
        } else {
            this.refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }

        return super.createOptionsMenu(inflater, menu);
    }

    /**
     * goto_current_track is visible only when the service holds this playlist and the playlist has
     * a current index; supportInvalidateOptionsMenu calls elsewhere bring this up to date.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem item = menu.findItem(R.id.goto_current_track);
        if (item != null) {
            boolean enabled = false;
            if (this.playlist != null && this.audioService != null) {
                boolean is_playing = this.playlist.isSamePlaylist(this.audioService.getPlaylist());
                int track_index = this.playlist.getCurrentIndex();
                if (is_playing && track_index != -1) {
                    enabled = true;
                }
            }

            item.setVisible(enabled);
        }

        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Builds the per-row menu: each entry's group id is the action handled in
     * onContextItemSelected, and its item id is the row index.
     */
    @Override
    public void onCreateItemContextMenu(ContextMenu menu, int track_index) {
        if (this.playlist == null || !this.playlist.isValidIndex(track_index)) {
            return;
        }

        AudioItem item = this.playlist.getItem(track_index);
        if (item != null) {
            menu.setHeaderTitle(item.title);
        } else {
            menu.setHeaderTitle(R.string.audio_context_menu_title);
        }

        // Without a bound cache only the share entry can appear.
        if (this.audioCacheService != null) {
            // Remote, non-local items not yet cached get download, stream and transport entries;
            // every other item falls into the branch for local or cached items.
            boolean is_audio = item != null && item.isRemote() && !item.isLocalFile() && !this.audioCacheService.isCached(item.uri);
            if (is_audio) {
                if (downloadEnabled) {
                    boolean can_download = false;
                    if (this.audioCacheService != null && !can_download) {
                        CacheItem.CacheStatus status = this.audioCacheService.getStatus(item.uri);
                        // Example: status NONE allows both download entries; STREAMING allows only
                        // plain download (12), because download and play (11) is left out while
                        // streaming; QUEUED, DOWNLOADING, DOWNLOADED or PLAYING allow neither.
                        can_download = status != CacheItem.CacheStatus.QUEUED && status != CacheItem.CacheStatus.DOWNLOADING && status != CacheItem.CacheStatus.DOWNLOADED && status != CacheItem.CacheStatus.PLAYING;
                    }

                    if (can_download) {
                        if (this.audioCacheService.getStatus(item.uri) != CacheItem.CacheStatus.STREAMING) {
                            menu.add(11, track_index, 0, R.string.audio_context_menu_download_and_play);
                        }

                        menu.add(12, track_index, 0, R.string.audio_context_menu_download);
                    }
                }

                boolean is_downloading = false;
                if (this.audioCacheService != null && !is_downloading) {
                    CacheItem.CacheStatus status = this.audioCacheService.getStatus(item.uri);
                    is_downloading = status == CacheItem.CacheStatus.DOWNLOADING;
                }

                // Cancel appears only while the cache reports DOWNLOADING.
                if (is_downloading) {
                    menu.add(13, track_index, 0, R.string.audio_context_menu_cancel_download);
                }

                boolean can_stream = false;
                if (this.audioCacheService != null && !can_stream) {
                    CacheItem.CacheStatus status = this.audioCacheService.getStatus(item.uri);
                    // Stream is offered unless the item is already streaming, downloading,
                    // downloaded or playing.
                    can_stream = status != CacheItem.CacheStatus.STREAMING && status != CacheItem.CacheStatus.DOWNLOADING && status != CacheItem.CacheStatus.DOWNLOADED && status != CacheItem.CacheStatus.PLAYING;
                }

                if (can_stream) {
                    menu.add(14, track_index, 0, R.string.audio_context_menu_stream);
                }

                boolean is_loaded = this.audioService != null && this.playlist.isSamePlaylist(this.audioService.getPlaylist());
                boolean is_current_track = is_loaded && this.playlist.isCurrentIndex(track_index);
                // For the current track, pause needs the service to be playing, while stop also
                // appears when paused.
                if (is_current_track && this.audioService.isPlaying()) {
                    menu.add(16, track_index, 0, R.string.audio_context_menu_pause);
                }

                if (is_current_track && (this.audioService.isPlaying() || this.audioService.isPaused())) {
                    menu.add(17, track_index, 0, R.string.audio_context_menu_stop);
                    // Rewind appears when the current track has moved past 0; for any other row it
                    // depends on the cache's saved position.
                    if (this.audioService != null && this.audioService.getPosition() > 0) {
                        menu.add(18, track_index, 0, R.string.audio_context_menu_rewind);
                    }
                } else if (this.audioCacheService.getPosition(item.uri) > 0) {
                    menu.add(18, track_index, 0, R.string.audio_context_menu_rewind);
                }
            } else {
                boolean is_loaded = this.audioService != null && this.playlist.isSamePlaylist(this.audioService.getPlaylist());
                boolean is_current_track = is_loaded && this.playlist.isCurrentIndex(track_index);
                // For local or downloaded items the state comes from playlist.state, which
                // syncPlaylist copies from the service.
                AudioService.PlaybackState playbackState = this.playlist.state;
                if (!is_current_track || playbackState != AudioService.PlaybackState.Playing) {
                    menu.add(15, track_index, 0, R.string.audio_context_menu_play);
                }

                if (is_current_track) {
                    if (playbackState == AudioService.PlaybackState.Playing || playbackState == AudioService.PlaybackState.Preparing) {
                        menu.add(16, track_index, 0, R.string.audio_context_menu_pause);
                    }

                    if (playbackState != AudioService.PlaybackState.Stopped) {
                        menu.add(17, track_index, 0, R.string.audio_context_menu_stop);
                    }

                    if (this.audioService != null && this.audioService.getPosition() > 0) {
                        menu.add(18, track_index, 0, R.string.audio_context_menu_rewind);
                    }
                } else {
                    int saved_seek_position = this.audioCacheService.getPosition(item.uri);
                    if (saved_seek_position > 0) {
                        menu.add(18, track_index, 0, R.string.audio_context_menu_rewind);
                    }
                }

                // Delete is offered only for items the cache holds.
                if (item != null && this.audioCacheService.isCached(item.uri)) {
                    menu.add(19, track_index, 0, R.string.audio_context_menu_delete);
                }
            }
        }

        // Share is added for every valid row, cached or not, whenever sharing is enabled.
        if (this.shareEnabled) {
            menu.add(4, track_index, 0, R.string.audio_context_menu_share);
        }
    }

    /**
     * Handles the options menu; anything not marked handled goes to the base class.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem menu_item) {
        boolean handled = false;
        Intent intent;
        switch (menu_item.getItemId()) {
            case R.id.preferences: {
                intent = new Intent(this, PodcastPreferences.class);
                this.startActivity(intent);
                handled = true;
                break;
            }
            case R.id.repeat_mode_off: {
                if (this.playlist != null) {
                    this.setRepeatMode(Playlist.RepeatMode.OFF, null);
                    handled = true;
                }
                break;
            }
            case R.id.repeat_mode_single: {
                if (this.playlist != null) {
                    this.setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
                    handled = true;
                }
                break;
            }
            case R.id.repeat_mode_all: {
                if (this.playlist != null) {
                    this.setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
                    handled = true;
                }
                break;
            }
            case R.id.shuffle_mode_on: {
                Playlist.ShuffleMode order = Playlist.ShuffleMode.SHUFFLE;
                break;
            }
            case R.id.shuffle_mode_off: {
                Playlist.ShuffleMode order = Playlist.ShuffleMode.SEQUENTIAL;
                break;
            }
            case R.id.refresh: {
                // The scroll position is saved first, so refreshAdapter can restore it when the
                // expanded playlist arrives.
                this.saveScrollPosition();
                this.expandPlaylist();
                getEventPrefix();
                this.getString(R.string.Podcast_1604903647_ca9066e304_activity_title);
                handled = true;
                break;
            }
            case R.id.share: {
                String track = "";
                // A prepared service supplies the share text: its now-playing title, unless it is
                // the no_track placeholder, followed by the current uri; example: title "Ep 1" and
                // uri "u" give the listening_to text for "Ep 1" plus " u".
                if (this.audioService != null && this.audioService.isPrepared()) {
                    String title = this.audioService.getNowPlayingText();
                    if (title != null && title.length() > 0 && !title.equals(this.getString(R.string.no_track))) {
                        track = this.getString(R.string.listening_to, title);
                    }

                    AudioItem audio_item = this.audioService.getCurrentItem();
                    if (audio_item != null) {
                        if (track.length() > 0) {
                            track = track + " ";
                        }

                        track = track + audio_item.uri;
                    }
                } else if (this.playlist != null && this.playlist.getCurrentIndex() != -1) {
                    AudioItem current_item = this.playlist.getCurrentItem();
                    track = this.buildTrackDescription(current_item);
                }

                // With nothing else to say, the text falls back to the activity title.
                if (track.length() == 0) {
                    track = this.getString(R.string.listening_to, ActivityUtils.getActivityTitle(this, this.selectedIndex));
                }

                Intent intent1 = new Intent(android.content.Intent.ACTION_SEND);
                intent1.setType("text/plain");
                intent1.putExtra(android.content.Intent.EXTRA_TEXT, track);
                this.startActivity(intent1);
                handled = true;
                break;
            }
            // Opens the episode screen for the playing track; when none is current, a toast
            // explains, and the item still counts as handled.
            case R.id.goto_current_track: {
                if (this.playlist != null && this.audioService != null) {
                    boolean is_playing = this.playlist.isSamePlaylist(this.audioService.getPlaylist());
                    int track_index = this.playlist.getCurrentIndex();
                    if (is_playing && track_index != -1) {
                        intent = new Intent(this, Podcast_1604903647_ca9066e304_Episode.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.putExtra("TRACK_INDEX", track_index);
                        Podcast_1604903647_ca9066e304_PlaylistManager.setCurrentPlaylist(this.playlist);
                        this.startActivity(intent);

                        handled = true;
                    }
                }

                if(!handled) {
                    Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                    handled = true;
                }

                break;
            }
            // Stop counts as handled even when no service is connected.
            case R.id.stop: {
                if (this.audioService != null) {
                    intent = new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass());
                    this.startService(intent);
                }
                handled = true;
                break;
            }
        }

        return handled || super.onOptionsItemSelected(menu_item);
    }

    /**
     * Creates the two managed dialogs: 2 holds the track info view, and 3 is an indeterminate
     * progress dialog whose cancel stops the fetch.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;

        switch (id) {
            case 2: {
                // The inflated view is kept in a field so onPrepareDialog and onSaveInstanceState
                // can reach its children.
                this.trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
                dialog = new AlertDialog.Builder(this).setCancelable(true).setView(this.trackInfoView)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public final void onClick(DialogInterface dialog, int which) {
                                // Both OK and cancel clear showingTrackInfo, so a closed dialog is
                                // not recorded as showing in the saved state.
                                Podcast_1604903647_ca9066e304.this.showingTrackInfo = false;
                            }
                        }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public final void onCancel(DialogInterface dialog) {
                                Podcast_1604903647_ca9066e304.this.showingTrackInfo = false;
                            }
                        }).create();
                break;
            }
            case 3: {
                ProgressDialog progress_dialog = new ProgressDialog(this);
                dialog = progress_dialog;
                progress_dialog.setMessage(this.getString(R.string.getting_track_info));
                progress_dialog.setIndeterminate(true);
                progress_dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public final void onCancel(final DialogInterface dialog) {
                        // Cancelling a running fetch clears the task and item and removes the
                        // dialog, so the next showDialog(3) builds a new one and onPrepareDialog
                        // starts a new fetch.
                        if (Podcast_1604903647_ca9066e304.this.metadataTask != null) {
                            Podcast_1604903647_ca9066e304.this.metadataTask.cancel(true);
                            Podcast_1604903647_ca9066e304.this.metadataTask = null;
                            Podcast_1604903647_ca9066e304.this.pendingItem = null;
                            Podcast_1604903647_ca9066e304.this.removeDialog(3);
                        }

                    }
                });
                break;
            }
            default: {
                dialog = super.onCreateDialog(id);
            }
        }

        return dialog;
    }

    /**
     * Fills dialog 2 from the trackInfo fields each time it is shown, and starts the metadata
     * fetch when dialog 3 is shown.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);

        switch (id) {
            case 2: {
                // Nothing is filled unless the dialog is flagged as showing and its view exists.
                if (!this.showingTrackInfo || this.trackInfoView == null) {
                    return;
                }

                TextView title_view = (TextView) this.trackInfoView.findViewById(R.id.title_text);
                if (title_view != null) {
                    String title = this.trackInfoTitle;
                    // An empty or null title is shown as the track_has_no_title string.
                    if (title == null || title.length() <= 0) {
                        title = this.getString(R.string.track_has_no_title);
                    }

                    title_view.setText(title);
                }

                View artist_label_view = this.trackInfoView.findViewById(R.id.artist_heading);
                View artist_line_view = this.trackInfoView.findViewById(R.id.artist_line);
                TextView artist_view = (TextView) this.trackInfoView.findViewById(R.id.artist_text);
                String artist = this.trackInfoArtist;
                // Each section shows its heading, divider line and text only for a non-empty
                // value; otherwise all three are GONE, so no empty heading remains.
                if (artist != null && artist.length() > 0) {
                    if (artist_label_view != null) {
                        artist_label_view.setVisibility(View.VISIBLE);
                    }

                    if (artist_line_view != null) {
                        artist_line_view.setVisibility(View.VISIBLE);
                    }

                    if (artist_view != null) {
                        artist_view.setText(artist);
                        artist_view.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (artist_label_view != null) {
                        artist_label_view.setVisibility(View.GONE);
                    }

                    if (artist_line_view != null) {
                        artist_line_view.setVisibility(View.GONE);
                    }

                    if (artist_view != null) {
                        artist_view.setVisibility(View.GONE);
                    }
                }

                View album_label_view = this.trackInfoView.findViewById(R.id.album_heading);
                View album_line_view = this.trackInfoView.findViewById(R.id.album_line);
                TextView album_view = (TextView) this.trackInfoView.findViewById(R.id.album_text);
                String album = this.trackInfoAlbum;
                if (album != null && album.length() > 0) {
                    if (album_label_view != null) {
                        album_label_view.setVisibility(View.VISIBLE);
                    }

                    if (album_line_view != null) {
                        album_line_view.setVisibility(View.VISIBLE);
                    }

                    if (album_view != null) {
                        album_view.setText(album);
                        album_view.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (album_label_view != null) {
                        album_label_view.setVisibility(View.GONE);
                    }

                    if (album_line_view != null) {
                        album_line_view.setVisibility(View.GONE);
                    }

                    if (album_view != null) {
                        album_view.setVisibility(View.GONE);
                    }
                }

                View year_label_view = this.trackInfoView.findViewById(R.id.year_heading);
                View year_line_view = this.trackInfoView.findViewById(R.id.year_line);
                TextView year_view = (TextView) this.trackInfoView.findViewById(R.id.year_text);
                String year = this.trackInfoYear;
                if (year != null && year.length() > 0) {
                    if (year_label_view != null) {
                        year_label_view.setVisibility(View.VISIBLE);
                    }

                    if (year_line_view != null) {
                        year_line_view.setVisibility(View.VISIBLE);
                    }

                    if (year_view != null) {
                        year_view.setText(year);
                        year_view.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (year_label_view != null) {
                        year_label_view.setVisibility(View.GONE);
                    }

                    if (year_line_view != null) {
                        year_line_view.setVisibility(View.GONE);
                    }

                    if (year_view != null) {
                        year_view.setVisibility(View.GONE);
                    }
                }

                View shoutcast_label_view = this.trackInfoView.findViewById(R.id.shoutcast_heading);
                View shoutcast_line_view = this.trackInfoView.findViewById(R.id.shoutcast_line);
                TextView shoutcast_view = (TextView) this.trackInfoView.findViewById(R.id.shoutcast_text);
                String shoutcast = this.trackInfoShoutcast;
                if (shoutcast != null && shoutcast.length() > 0) {
                    if (shoutcast_label_view != null) {
                        shoutcast_label_view.setVisibility(View.VISIBLE);
                    }

                    if (shoutcast_line_view != null) {
                        shoutcast_line_view.setVisibility(View.VISIBLE);
                    }

                    if (shoutcast_view != null) {
                        shoutcast_view.setText(shoutcast);
                        shoutcast_view.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (shoutcast_label_view != null) {
                        shoutcast_label_view.setVisibility(View.GONE);
                    }

                    if (shoutcast_line_view != null) {
                        shoutcast_line_view.setVisibility(View.GONE);
                    }

                    if (shoutcast_view != null) {
                        shoutcast_view.setVisibility(View.GONE);
                    }
                }

                View description_label_view = this.trackInfoView.findViewById(R.id.description_heading);
                View description_line_view = this.trackInfoView.findViewById(R.id.description_line);
                TextView description_view = (TextView) this.trackInfoView.findViewById(R.id.description_text);
                String description = this.trackInfoDescription;
                if (description != null && description.length() > 0) {
                    if (description_label_view != null) {
                        description_label_view.setVisibility(View.VISIBLE);
                    }

                    if (description_line_view != null) {
                        description_line_view.setVisibility(View.VISIBLE);
                    }

                    if (description_view != null) {
                        description_view.setText(description);
                        description_view.setVisibility(View.VISIBLE);
                        final ScrollView scrollView = (ScrollView) this.trackInfoView.findViewById(R.id.scrollview);
                        if (scrollView != null) {
                            // The scroll is posted so it runs after the text has been laid out; an
                            // immediate scrollTo could be clamped against the old content height.
                            scrollView.post(new Runnable() {
                                @Override
                                public final void run() {
                                    scrollView.scrollTo(0, Podcast_1604903647_ca9066e304.this.trackInfoScrollY);
                                }
                            });
                        }
                    }
                } else {
                    if (description_label_view != null) {
                        description_label_view.setVisibility(View.GONE);
                    }

                    if (description_line_view != null) {
                        description_line_view.setVisibility(View.GONE);
                    }

                    if (description_view != null) {
                        description_view.setVisibility(View.GONE);
                    }
                }
                break;
            }
            case 3: {
                // Dialog 3 drives the fetch: no item closes it, live streams use Downloader,
                // assets use AssetInfoTask, and anything else uses MetadataLoadTask on the uri.
                AudioItem item = this.pendingItem;
                if (item == null) {
                    if (this.handler == null) {
                        break;
                    }

                    // The removal is posted so it runs after showDialog has returned, not inside
                    // the prepare of the same dialog.
                    this.handler.post(new Runnable() {
                        @Override
                        public final void run() {
                            Podcast_1604903647_ca9066e304.this.removeDialog(3);
                        }
                    });
                    break;
                } else if (item.type.isLiveStream()) {
                    // A uri equal to lastBadHtml skips the download and shows the info dialog with
                    // only the item title.
                    if (this.isNewHtml(item.uri)) {
                        this.pendingItem = item;
                        Downloader.DownloadListener2 listener = new Downloader.DownloadListener2() {
                            @Override
                            public final void onDownloadComplete(final DownloadResult result) {
                                Podcast_1604903647_ca9066e304.this.showTrackInfo(item, result);
                            }
                        };
                        Downloader downloader = new Downloader(listener);
                        this.metadataTask = downloader;
                        downloader.execute(new String[]{item.uri});
                    } else {
                        this.showTrackInfo(item, DownloadResult.empty());
                    }
                } else {
                    this.pendingItem = item;
                    // The listener may be called off the main thread. It only sets fields and
                    // changes dialogs through the handler. The tags give title, artist, album and
                    // year; there is no description. null tags close the progress dialog
                    // without showing info.
                    MetadataListener listener = new MetadataListener() {
                        @Override
                        public final void onMetadataLoaded(TrackInfo tags) {
                            Podcast_1604903647_ca9066e304.this.metadataTask = null;
                            Podcast_1604903647_ca9066e304.this.pendingItem = null;
                            String description = null;
                            if (Podcast_1604903647_ca9066e304.this.handler != null) {
                                if (tags == null) {
                                    Podcast_1604903647_ca9066e304.this.handler.post(new Runnable() {
                                        @Override
                                        public final void run() {
                                            Podcast_1604903647_ca9066e304.this.removeDialog(3);
                                        }
                                    });
                                } else {
                                    Podcast_1604903647_ca9066e304.this.trackInfoTitle = tags.title;
                                    Podcast_1604903647_ca9066e304.this.trackInfoArtist = tags.artist;
                                    Podcast_1604903647_ca9066e304.this.trackInfoAlbum = tags.album;
                                    Podcast_1604903647_ca9066e304.this.trackInfoYear = tags.year;

                                    Podcast_1604903647_ca9066e304.this.trackInfoShoutcast = "";
                                    Podcast_1604903647_ca9066e304.this.trackInfoDescription = description;
                                    Podcast_1604903647_ca9066e304.this.trackInfoScrollY = 0;
                                    Podcast_1604903647_ca9066e304.this.handler.post(new Runnable() {
                                        @Override
                                        public final void run() {
                                            Podcast_1604903647_ca9066e304.this.removeDialog(3);
                                            Podcast_1604903647_ca9066e304.this.showingTrackInfo = true;
                                            Podcast_1604903647_ca9066e304.this.showDialog(2);
                                        }
                                    });
                                }
                            }

                        }
                    };
                    if (item.isAsset()) {
                        AssetInfoTask asset_task = new AssetInfoTask(listener);
                        this.metadataTask = asset_task;
                        try {
                            String full_file_name = item.uri;
                            // Asset paths are joined to the playlist folder; example: folder
                            // "audio" and uri "a.mp3" give "audio/a.mp3", while a null or empty
                            // folder leaves the uri as it is.
                            String folder_name = this.playlist != null ? this.playlist.folder : null;
                            if (folder_name != null && !"".equals(folder_name)) {
                                full_file_name = folder_name + "/" + full_file_name;
                            }

                            // openFd throws IOException when the asset cannot be opened as a
                            // descriptor; the catch then clears the fetch state and closes the
                            // progress dialog.
                            asset_task.execute(new AssetFileDescriptor[]{this.getAssets().openFd(full_file_name)});
                            // After the asset branch every path breaks, so the remote task below
                            // runs only for items that are not assets.
                            break;
                        } catch (IOException ex) {
                            ex.printStackTrace();
                            this.metadataTask = null;
                            this.pendingItem = null;
                            if (this.handler == null) {
                                break;
                            }

                            this.handler.post(new Runnable() {
                                @Override
                                public final void run() {
                                    Podcast_1604903647_ca9066e304.this.removeDialog(3);
                                }
                            });
                            break;
                        }
                    }

                    MetadataLoadTask remote_task = new MetadataLoadTask(listener);
                    this.metadataTask = remote_task;
                    remote_task.execute(new String[]{item.uri});
                }
            }
        }
    }

    /**
     * Expandable playlists are brought up to date on restart: after an expansion the playlist is
     * expanded again, and after a save it is reloaded with a one-day max age; other statuses do
     * nothing.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if (this.playlistExpandable) {
            AdLoader.reset();
            PlaylistStatus playlist_status = Podcast_1604903647_ca9066e304_PlaylistManager.readStatus(this);
            if (playlist_status == PlaylistStatus.EXPANDED) {
                this.expandPlaylist();
            } else if (playlist_status == PlaylistStatus.SAVED) {
                this.loadPlaylist(86400000L);
            }
        }
    }

    /**
     * Request codes 1 to 3 are the ringtone type codes from setRingtoneWithPermission; an empty
     * grantResults, as when the request is interrupted, counts as denial.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 1: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    this.setRingtone(this.pendingTrackIndex, RingtoneManager.TYPE_RINGTONE);
                }
                break;
            }
            case 2: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    this.setRingtone(this.pendingTrackIndex, RingtoneManager.TYPE_NOTIFICATION);
                }
                break;
            }
            case 3: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    this.setRingtone(this.pendingTrackIndex, RingtoneManager.TYPE_ALARM);
                }
                break;
            }
            default: {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
            }
        }

        // Pending values are cleared after every result, granted or not, so a later request starts
        // clean.
        this.pendingPermissionRequest = -1;
        this.pendingTrackIndex = -1;
    }

    /**
     * Reacts to cache broadcasts: status changes redraw the list, deletions of this playlist's
     * items show a toast, loads of either cache file start a sync, and errors show their message.
     */
    public class AudioCacheServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
                RecyclerView.Adapter adapter = Podcast_1604903647_ca9066e304.this.recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if (!"com.mivorio.dev468896.app500418.AudioCache.broadcast.DOWNLOADED".equals(action) && !"com.mivorio.dev468896.app500418.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
                if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.DELETED".equals(action)) {
                    String from_uri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
                    if (from_uri != null && from_uri.length() > 0 && Podcast_1604903647_ca9066e304.this.playlist != null && Podcast_1604903647_ca9066e304.this.playlist.indexOfUri(from_uri) != -1) {
                        Toast.makeText(Podcast_1604903647_ca9066e304.this, R.string.downloaded_file_deleted, Toast.LENGTH_LONG).show();
                    }
                } else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.LOADED".equals(action)) {
                    String file_name = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FILENAME");
                    // Only the generic file and this activity's own file matter; loads of other
                    // activities' cache files are ignored.
                    if (file_name != null && (file_name.equals("audio_cache.dat") || file_name.equals("Podcast_1604903647_ca9066e304_cache.dat"))) {
                        Podcast_1604903647_ca9066e304.this.cacheSyncTask = Podcast_1604903647_ca9066e304.this.new CacheSyncTask();
                        if (Podcast_1604903647_ca9066e304.this.cacheSyncTask != null) {
                            Podcast_1604903647_ca9066e304.this.cacheSyncTask.execute();
                        }

                        RecyclerView.Adapter adapter = Podcast_1604903647_ca9066e304.this.recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }

                } else if (!"com.mivorio.dev468896.app500418.AudioCache.broadcast.CANCELLED".equals(action) && "com.mivorio.dev468896.app500418.AudioCache.broadcast.ERROR".equals(action)) {
                    String message = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.ERROR_MESSAGE");
                    if (message != null && message.length() > 0) {
                        Toast.makeText(Podcast_1604903647_ca9066e304.this, message, Toast.LENGTH_LONG).show();
                    }
                }

            } else {
                String from_uri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
                if (from_uri != null && from_uri.length() > 0 && Podcast_1604903647_ca9066e304.this.playlist != null) {
                    Podcast_1604903647_ca9066e304.this.playlist.indexOfUri(from_uri);
                }
            }
        }
    }

    /**
     * Keeps the list and seek bar in step with the audio service, but only while the service holds
     * this playlist.
     */
    public class AudioServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if (!Podcast_1604903647_ca9066e304.this.isPlaylistPlaying()) {
                return;
            }

            if ("com.mivorio.dev468896.app500418.broadcast.STATE_CHANGED".equals(action)) {
                intent.getStringExtra("com.mivorio.dev468896.app500418.extra.STATE");
                intent.getIntExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 0);

                RecyclerView.Adapter adapter = Podcast_1604903647_ca9066e304.this.recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if ("com.mivorio.dev468896.app500418.broadcast.POSITION_CHANGED".equals(action)) {
                if (Podcast_1604903647_ca9066e304.this.seekBar != null) {

                    // A missing position extra reads as 0.
                    int seek_position = intent.getIntExtra("com.mivorio.dev468896.app500418.extra.SEEK_POSITION", 0);
                    Podcast_1604903647_ca9066e304.this.seekBar.setProgress(seek_position);
                    if (Podcast_1604903647_ca9066e304.this.currentTimeView == null) {
                        Podcast_1604903647_ca9066e304.this.currentTimeView = ((TextView) Podcast_1604903647_ca9066e304.this.findViewById(R.id.time_current));
                    }

                    if (Podcast_1604903647_ca9066e304.this.currentTimeView != null) {
                        Podcast_1604903647_ca9066e304.this.currentTimeView.setText(FormatUtils.formatMilliseconds(seek_position));
                    }
                }

            } else if ("com.mivorio.dev468896.app500418.broadcast.ERROR".equals(action)) {
                // Playback errors replace the track title text, and setTrackTitle also stores them
                // for the saved state.
                String error_message = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.ERROR_MESSAGE");
                if (error_message != null) {
                    Podcast_1604903647_ca9066e304.this.setTrackTitle(error_message);
                }
            }

        }
    }

    /**
     * Receives the playlist manager's results: a loaded or expanded playlist replaces the shown
     * one, a missing saved playlist starts an expansion, and expansion errors end the progress
     * indicator.
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();

            boolean is_audio_playing;
            Playlist.RepeatMode repeat_mode;
            Playlist.ShuffleMode shuffle_mode;
            if ("com.mivorio.dev468896.app500418.Podcast_1604903647_ca9066e304.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
                // Worked out before the playlist is replaced: true when the service is connected
                // and has no playlist or holds the same one as the list shown before this load.
                is_audio_playing = Podcast_1604903647_ca9066e304.this.audioService != null && (Podcast_1604903647_ca9066e304.this.audioService.getPlaylist() == null || Podcast_1604903647_ca9066e304.this.audioService.getPlaylist().isSamePlaylist(Podcast_1604903647_ca9066e304.this.playlist));
                // A playlist from the manager always gets repeat OFF and the shuffle mode from
                // getPlayOrder.
                repeat_mode = Playlist.RepeatMode.OFF;
                shuffle_mode = Podcast_1604903647_ca9066e304.this.getPlayOrder();
                Playlist playlist = Podcast_1604903647_ca9066e304_PlaylistManager.getCurrentPlaylist();
                if (playlist != null) {
                    Podcast_1604903647_ca9066e304.this.playlist = playlist;
                    Podcast_1604903647_ca9066e304.this.playlist.repeatMode = repeat_mode;
                    Podcast_1604903647_ca9066e304.this.playlist.shuffleMode = shuffle_mode;
                    // syncPlaylist runs before the adapter refresh, so rows show the current index
                    // and state taken from the service.
                    Podcast_1604903647_ca9066e304.this.syncPlaylist(Podcast_1604903647_ca9066e304.this.playlist);
                    Podcast_1604903647_ca9066e304.this.refreshAdapter();
                    // A loaded playlist is written back at once; an expanded one was already saved
                    // by the manager.
                    Podcast_1604903647_ca9066e304.this.savePlaylist();
                    if (is_audio_playing) {
                        Podcast_1604903647_ca9066e304.this.audioService.setPlaylist(Podcast_1604903647_ca9066e304.this.playlist);
                        Podcast_1604903647_ca9066e304.this.audioService.playerType = 2;
                    }

                    Podcast_1604903647_ca9066e304.this.supportInvalidateOptionsMenu();
                }
            } else if ("com.mivorio.dev468896.app500418.Podcast_1604903647_ca9066e304.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
                Podcast_1604903647_ca9066e304.this.expandPlaylist();
            } else if ("com.mivorio.dev468896.app500418.Podcast_1604903647_ca9066e304.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
                is_audio_playing = Podcast_1604903647_ca9066e304.this.audioService != null && (Podcast_1604903647_ca9066e304.this.audioService.getPlaylist() == null || Podcast_1604903647_ca9066e304.this.audioService.getPlaylist().isSamePlaylist(Podcast_1604903647_ca9066e304.this.playlist));
                repeat_mode = Playlist.RepeatMode.OFF;
                shuffle_mode = Podcast_1604903647_ca9066e304.this.getPlayOrder();
                Playlist playlist = Podcast_1604903647_ca9066e304_PlaylistManager.getCurrentPlaylist();
                if (playlist != null) {
                    Podcast_1604903647_ca9066e304.this.playlist = playlist;
                    Podcast_1604903647_ca9066e304.this.playlist.repeatMode = repeat_mode;
                    Podcast_1604903647_ca9066e304.this.playlist.shuffleMode = shuffle_mode;
                    Podcast_1604903647_ca9066e304.this.syncPlaylist(Podcast_1604903647_ca9066e304.this.playlist);
                    Podcast_1604903647_ca9066e304.this.refreshAdapter();
                    if (is_audio_playing) {
                        Podcast_1604903647_ca9066e304.this.audioService.setPlaylist(Podcast_1604903647_ca9066e304.this.playlist);
                        Podcast_1604903647_ca9066e304.this.audioService.playerType = 2;
                    }

                    Podcast_1604903647_ca9066e304.this.supportInvalidateOptionsMenu();
                }

                // Progress stops even when the manager's slot was empty.
                Podcast_1604903647_ca9066e304.this.stopRefreshing();
            } else {
                if ("com.mivorio.dev468896.app500418.Podcast_1604903647_ca9066e304.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
                    return;
                }

                if ("com.mivorio.dev468896.app500418.Podcast_1604903647_ca9066e304.PlaylistManager.broadcast.ERROR".equals(action)) {
                    String status_text = intent.getStringExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.STATUS");
                    if (status_text != null) {
                        // valueOf throws IllegalArgumentException for a name that is not a
                        // PlaylistStatus constant.
                        PlaylistStatus status = PlaylistStatus.valueOf(status_text);
                        switch (status) {
                            case ERROR_EXPANDING: {
                                Podcast_1604903647_ca9066e304.this.stopRefreshing();
                                // The feed could not be had: say so rather than leave the list empty.
                                Toast.makeText(Podcast_1604903647_ca9066e304.this, R.string.playback_error_no_playlist, Toast.LENGTH_LONG).show();
                                return;
                            }
                            default: {
                                return;
                            }
                        }
                    }

                }
            }

        }
    }

    /**
     * Registered in onStart for the two result broadcasts of SetRingtoneService.
     */
    public class SetRingtoneReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if ("com.mivorio.dev468896.app500418.SetRingtoneService.RINGTONE_SET".equals(action)) {
            } else if ("com.mivorio.dev468896.app500418.SetRingtoneService.ERROR".equals(action)) {
            }
        }
    }

    /**
     * Background pass that reconciles each playlist item's cache entry with the files on disk and
     * with the audio service's current item and play state, and reports whether anything changed.
     */
    final class CacheSyncTask extends AsyncTask<Void, Void, Boolean> {
        CacheSyncTask() {
            super();
        }

        @Override
        protected void onCancelled() {
        }

        @Override
        protected Boolean doInBackground(Void[] params) {
            // Cache and service are copied to locals at the start, so onStop nulling the fields
            // does not change them mid-loop; the playlist field is still read live.
            final AudioCacheService cache = Podcast_1604903647_ca9066e304.this.audioCacheService;
            final AudioService audioService = Podcast_1604903647_ca9066e304.this.audioService;
            boolean playlist_changed = false;
            if (Podcast_1604903647_ca9066e304.this.playlist == null || cache == null) {
                if (Podcast_1604903647_ca9066e304.this.playlist != null) {
                    AudioCacheService ac_service = cache;
                }

                return playlist_changed;
            }

            // Storage availability and stream permission are read once for the whole pass.
            boolean is_external_storage_valid = StorageUtils.isStorageAvailable();
            boolean is_downloading_allowed = StorageUtils.isStreamAllowed();
            AudioItem current_item;
            String track_uri;
            if (audioService != null) {
                boolean is_this_playlist = Podcast_1604903647_ca9066e304.this.playlist.isSamePlaylist(audioService.getPlaylist());
                if (is_this_playlist) {
                    current_item = audioService.getCurrentItem();
                } else {
                    // With another playlist in the service, is_this_playlist is false, so the
                    // block that sets PLAYING, STREAMING or PAUSED is skipped for every row.
                    current_item = AudioItem.empty();
                }

                int count = Podcast_1604903647_ca9066e304.this.playlist.size();
                // isCancelled is checked before each item, so cancel(true) from onStop ends the
                // loop between items.
                for (int index = 0; index < count && !this.isCancelled(); ++index) {
                    AudioItem item = Podcast_1604903647_ca9066e304.this.playlist.getItem(index);
                    if (item != null) {
                        track_uri = item.uri;
                        boolean this_track = item.isSameAs(current_item);
                        CacheItem cache_item;
                        if (cache.contains(track_uri)) {
                            cache_item = cache.getCacheItem(track_uri);
                            boolean is_downloaded_status_valid;
                            if (cache_item.downloaded) {
                                // Example: an entry marked downloaded whose file "x.mp3" no longer
                                // exists, or whose storage is unavailable, is marked not
                                // downloaded and the list is flagged for redraw.
                                is_downloaded_status_valid = is_external_storage_valid && cache != null && cache_item.fileName != null && cache_item.fileName.length() > 0 && new File(cache.getFilePath(cache_item.fileName)).exists();
                                if (!is_downloaded_status_valid) {
                                    cache.setDownloaded(track_uri, false);
                                    playlist_changed = true;
                                }
                            } else if (cache_item.status == CacheItem.CacheStatus.DOWNLOADED) {
                                is_downloaded_status_valid = is_external_storage_valid && cache != null && cache_item.fileName != null && cache_item.fileName.length() > 0 && new File(cache.getFilePath(cache_item.fileName)).exists();
                                if (is_downloaded_status_valid) {
                                    cache.setDownloaded(track_uri, true);
                                } else {
                                    cache.setStatus(track_uri, CacheItem.CacheStatus.NONE);
                                }

                                playlist_changed = true;
                            }

                            // The status read here is from the entry fetched before the set calls
                            // above.
                            CacheItem.CacheStatus status = cache_item.status;
                            // Queued downloads are requested again when streaming is allowed, but
                            // only for remote items that are not live streams.
                            if (is_downloading_allowed && status == CacheItem.CacheStatus.QUEUED) {
                                if (item.isRemote() && !item.type.isLiveStream()) {
                                    cache.download(item.uri, false);
                                }
                            } else if (status == CacheItem.CacheStatus.PLAYING || status == CacheItem.CacheStatus.STREAMING) {
                                if (!is_this_playlist || !this_track) {
                                    cache.setStatus(track_uri, CacheItem.CacheStatus.STOPPED);
                                    playlist_changed = true;
                                }
                            }
                        }

                        // The service's current track gets STREAMING or PLAYING while playing and
                        // PAUSED while paused; when stopped it keeps its status.
                        if (is_this_playlist && this_track) {
                            boolean is_streaming;
                            if (audioService.isPlaying()) {
                                is_streaming = audioService.isStreaming();
                                if (is_streaming) {
                                    cache.setStatus(track_uri, CacheItem.CacheStatus.STREAMING);
                                } else {
                                    cache.setStatus(track_uri, CacheItem.CacheStatus.PLAYING);
                                }

                                playlist_changed = true;
                            } else if (audioService.isPaused()) {
                                cache.setStatus(track_uri, CacheItem.CacheStatus.PAUSED);
                                playlist_changed = true;
                            }
                        }
                    }
                }
            } else {
                // Without a service only the file checks run, and no play statuses are touched.
                int count = Podcast_1604903647_ca9066e304.this.playlist.size();
                for (int index = 0; index < count && !this.isCancelled(); ++index) {
                    AudioItem item = Podcast_1604903647_ca9066e304.this.playlist.getItem(index);
                    if (item != null) {
                        track_uri = item.uri;
                        if (cache.contains(track_uri)) {
                            CacheItem cache_item = cache.getCacheItem(track_uri);
                            boolean is_downloaded_status_valid;
                            if (cache_item.downloaded) {
                                is_downloaded_status_valid = is_external_storage_valid && cache != null && cache_item.fileName != null && cache_item.fileName.length() > 0 && new File(cache.getFilePath(cache_item.fileName)).exists();
                                if (!is_downloaded_status_valid) {
                                    cache.setDownloaded(track_uri, false);
                                    playlist_changed = true;
                                }
                            } else if (cache_item.status == CacheItem.CacheStatus.DOWNLOADED) {
                                is_downloaded_status_valid = is_external_storage_valid && cache != null && cache_item.fileName != null && cache_item.fileName.length() > 0 && new File(cache.getFilePath(cache_item.fileName)).exists();
                                if (is_downloaded_status_valid) {
                                    cache.setDownloaded(track_uri, true);
                                } else {
                                    cache.setStatus(track_uri, CacheItem.CacheStatus.NONE);
                                }

                                playlist_changed = true;
                            }
                        }
                    }
                }

            }

            return playlist_changed;
        }

        /**
         * Runs on the main thread; the list redraws only when the pass changed something and was
         * not cancelled.
         */
        @Override
        protected void onPostExecute(Boolean result) {
            if (!this.isCancelled() && result && Podcast_1604903647_ca9066e304.this.recyclerView != null) {
                RecyclerView.Adapter adapter = Podcast_1604903647_ca9066e304.this.recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }
}
