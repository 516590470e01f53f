/*
 * Shows a podcast's episode list in a RecyclerView and drives playback and downloads through two
 * bound services, an audio playback service and an audio cache service. onStart binds both
 * services and registers four local broadcast receivers, and onStop saves an expandable list,
 * cancels the cache sync, unbinds the services and unregisters the receivers. The list is either
 * built at once from resource arrays in onCreate or loaded and expanded by a separate playlist
 * manager service. That service's broadcasts replace the playlist field, which is then synced with
 * the playback service and redrawn. Context menu items carry the list position as item id and a
 * group id that picks the action. Track info uses two managed dialogs: preparing spinner 3 starts
 * a background fetch, and showTrackInfo then fills shared fields and shows dialog 2.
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

/**
 * The activity is the click listener for the transport buttons and both adapter callbacks.
 * refreshList passes this same instance three times when it creates the PlaylistAdapter2, so item
 * taps, context menu building and button clicks all land in the methods below.
 */
public class Podcast_1604926041_7645d11d31 extends MivorioActivity implements View.OnClickListener,
        PlaylistAdapter2.ContextMenuListener, PlaylistAdapter2.ItemClickListener {
    /**
     * Static and initialised to true. onCreateItemContextMenu checks it before offering the two
     * download entries, so setting it false hides them while the streaming and player entries
     * remain.
     */
    private static boolean offlineCacheEnabled = true;

    /**
     * Shared by all instances; isAdEnabled asks it, with the key "none", whether ads are on for
     * this screen.
     */
    private static MivorioActivity.AdHelper adSettings = new MivorioActivity.AdHelper();

    private int pendingIndex;
    /**
     * Last text passed to setTrackTitle. onSaveInstanceState stores it under "StatusText" and
     * onCreate puts it back on the title view after recreation.
     */
    private String statusText;

    // For handling service binding
    private boolean serviceBound;
    /**
     * Set as soon as a bind is issued and cleared in onStop. Together with serviceBound it keeps
     * onStart from binding a second time while the first connection is still pending.
     */
    private boolean serviceStarted;
    /**
     * Taken from the WeakBinder's reference, so it is null if that reference no longer holds the
     * service. Nearly every use checks for null first, and onDestroy drops it.
     */
    private AudioService audioService;

    // For handling audio cache binding
    private boolean audioCacheBound;
    private boolean audioCacheStarted;
    /**
     * Bound cache service, set in cacheConnection and cleared in onStop after unbinding. While it
     * is null, download and delete requests go to AudioCacheService as intents instead of direct
     * calls.
     */
    private AudioCacheService audioCache;

    /**
     * Each receiver field is null while unregistered. onStart creates and registers only the null
     * ones, and onStop unregisters and nulls them, so a start and stop pair leaves no receiver
     * behind.
     */
    private AudioServiceReceiver audioServiceReceiver;
    private AudioCacheServiceReceiver audioCacheReceiver;
    private SetRingtoneReceiver ringtoneReceiver;
    private PlaylistManagerReceiver playlistReceiver;

    private LocalBroadcastManager localBroadcastManager;

    /**
     * Most recent cache sync, which onStop cancels. Each service connection and each LOADED cache
     * broadcast starts a fresh one and stores it here.
     */
    private CacheSyncTask cacheSyncTask;
    private View trackInfoView;
    /**
     * Vertical scroll offset of the description in the track info dialog. onSaveInstanceState
     * reads it from the live ScrollView, and onPrepareDialog reapplies it with a posted scrollTo.
     */
    int trackInfoScrollY;
    /**
     * Text for the sections of dialog 2. onPrepareDialog hides any section whose string is null or
     * empty. showTrackInfo blanks album, artist and year, so after a fresh fetch only title,
     * stream status and description can appear.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Item whose info is being fetched while spinner dialog 3 is up; it is cleared when the result
     * arrives or the dialog is cancelled. It is saved as a parcelable, so a recreated activity
     * sees it and treats track info as pending.
     */
    AudioItem gettingTrackInfo;
    /**
     * The running fetch task, whichever of Downloader, AssetInfoTask or MetadataLoadTask
     * onPrepareDialog chose. Cancelling dialog 3 or destroying the activity cancels it with
     * interruption.
     */
    TrackInfoTask trackInfoTask;
    /**
     * A live stream whose uri equals this value is not queried again; onPrepareDialog shows its
     * title and description with an empty result instead. The value is saved to and restored from
     * instance state under "LastBad7Html".
     */
    volatile String lastBadHtml;
    /**
     * True when the track arrays describe a list that the playlist manager must load or expand. It
     * makes onCreate use loadPlaylist instead of building from resources, and it gates the save in
     * onStop and the reload in onRestart.
     */
    private boolean playlistExpandable;

    /**
     * Request to start track 0 once both the list and the playback service exist. onCreate clears
     * it, refreshList and onServiceConnected consume it, and autoPlayTrack takes precedence over
     * it.
     */
    private boolean playOnStart;
    private boolean configChanging;

    protected RecyclerView recyclerView;
    protected LinearLayoutManager layoutManager;

    private MenuItem refreshMenuItem;
    /**
     * Records that the refresh animation should run while the menu item does not exist yet.
     * onCreateOptionsMenu replays it, and it is saved as "StartProgressWhenActionReady".
     */
    private boolean refreshing;
    /**
     * Whether the refresh item stays in the options menu. It is set in onCreate for expandable
     * lists and saved across recreation.
     */
    private boolean needRefreshAction;

    /**
     * True from the moment showTrackInfo shows dialog 2 until OK or cancel. onPrepareDialog skips
     * filling the view while it is false, and onCreate passes a max age of 0 to loadPlaylist while
     * it is set.
     */
    boolean showingTrackInfo;
    /**
     * Handed to ActivityUtils.getActivityTitle to build the fallback share text when no track
     * description is available.
     */
    int currentIndex = -1;
    /**
     * Ringtone kind waiting on a permission step: 1 for ringtone, 2 for notification, 3 for alarm;
     * -1 means nothing is pending. It also serves as the permission request code, so
     * onRequestPermissionsResult knows which kind to apply.
     */
    private int pendingRequestCode = -1;
    /**
     * List position of the track waiting to become a sound. It pairs with pendingRequestCode and
     * is reset to -1 whenever the permission flow ends, is refused or is cancelled.
     */
    private int pendingTrackPosition = -1;
    /**
     * The shown list. It is replaced whole when the playlist manager broadcasts a loaded or
     * expanded list. When the service already holds an equal list, it is swapped for the service's
     * instance so both share one cursor.
     */
    private Playlist playlist;
    private CacheSnapshot cachedItems;
    private PlayerType playerType = PlayerType.STREAM;
    private SeekBar seekBar;
    private TextView currentTimeView;
    private TextView trackTitleView;
    private Toast toast = null;
    private int defaultSeekValue = -536870913;
    private int buttonsView = -536870913;
    /**
     * The ringtone, notification and alarm context actions (groups 1 to 3) run only while the
     * matching flag is true.
     */
    private boolean ringtoneAllowed = false;
    private boolean notificationAllowed = false;
    private boolean alarmAllowed = false;
    /**
     * Adds a Share entry to each item's context menu and lets group 4 build a send intent.
     */
    private boolean shareEnabled = true;
    /**
     * When true, the options menu shows Share as an action with an icon; when false, the item is
     * removed.
     */
    private boolean shareMenuVisible = true;
    /**
     * Flipped on each blinkHelper run, so consecutive runs alternate the elapsed time view between
     * visible and invisible.
     */
    private boolean timerVisible = false;
    /**
     * Created with the activity on the thread that constructs it, so runnables posted here run on
     * that thread. Background task callbacks use it to reach dialogs and views.
     */
    private final Handler handler = new Handler();
    /**
     * Display rotation at creation, read from the default display in onCreate.
     */
    private int rotation = -1;

    /**
     * Track index from the launching intent's "AutoPlayTrack" extra, read only on a fresh start.
     * The first of onServiceConnected or refreshList that finds both list and service handles it
     * and resets it to -1. onServiceConnected plays it unconditionally, while refreshList plays it
     * only when the service is stopped or paused on another list.
     */
    private int autoPlayTrack = -1;

    /**
     * On connection, reconciles the activity's list with the service's before any auto-play.
     */
    private ServiceConnection playbackConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The service's binder must be a WeakBinder. If its reference yields null, the list
            // handling below is skipped but serviceBound is still set.
            audioService = (AudioService) ((WeakBinder) service).reference.get();
            serviceBound = true;
            // There are three cases. If the service holds a non-empty list equal to ours, we adopt
            // its instance. If it holds nothing or an empty list, it gets ours. A different
            // non-empty list is left playing untouched.
            if (playlist != null && audioService != null) {
                Playlist playbackList = audioService.getPlaylist();
                if ((playbackList != null) && (playbackList.size() != 0)) {
                    if (playlist.isSamePlaylist(playbackList)) {
                        playlist = playbackList;
                        // Same value as the PLAYER_TYPE extra this activity puts in its play
                        // intents.
                        audioService.playerType = 2;
                        audioService.setAutoPlay(true);
                        PlaylistAdapter2 adapter = (PlaylistAdapter2) recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.setPlaylist(playbackList);
                        }
                    }
                } else {
                    audioService.setPlaylist(playlist);
                    audioService.playerType = 2;
                    audioService.setAutoPlay(true);
                }
                // The sync runs after the lists are reconciled, so it compares cache statuses with
                // the service's current item.
                cacheSyncTask = new CacheSyncTask();
                if (cacheSyncTask != null) {
                    cacheSyncTask.execute();
                }
                // Unlike refreshList, this path starts the requested track even if the service is
                // busy. autoPlayTrack wins over playOnStart, and both are consumed.
                if (autoPlayTrack >= 0) {
                    playTrack(autoPlayTrack);
                    autoPlayTrack = -1;
                    playOnStart = false;
                } else if (playOnStart) {
                    playTrack(0);
                    playOnStart = false;
                }
            }
            // Recomputes the goto-current-track item, whose visibility depends on the service.
            supportInvalidateOptionsMenu();
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            // Only the flag is cleared; audioService keeps its last value until onDestroy.
            serviceBound = false;
        }
    };

    private ServiceConnection cacheConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            audioCache = (AudioCacheService) ((WeakBinder) service).reference.get();
            audioCacheBound = true;
            // First folds the shared "audio_cache.dat" into the cache, then switches the cache to
            // this podcast's own file. onStart repeats the same pair when the cache is already
            // bound.
            audioCache.mergeAndDelete("audio_cache.dat");
            audioCache.setCurrentFile("Podcast_1604926041_7645d11d31_cache.dat");
            // Auto-play is turned back on only when the service holds this very list.
            if ((audioService != null) && (playlist != null) && playlist.isSamePlaylist(audioService.getPlaylist())) {
                audioService.setAutoPlay(true);
            }
            // The adapter reads each row's download and play status from the cache. The cache is
            // therefore attached here and detached on disconnect and in onStop.
            PlaylistAdapter2 adapter = (PlaylistAdapter2) recyclerView.getAdapter();
            if (adapter != null) {
                adapter.setCache(audioCache);
            }
            cacheSyncTask = new CacheSyncTask();
            if (cacheSyncTask != null) {
                cacheSyncTask.execute();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            audioCacheBound = false;
            cachedItems = null;
            PlaylistAdapter2 adapter = (PlaylistAdapter2) recyclerView.getAdapter();
            if (adapter != null) {
                adapter.setCache((CacheSnapshot) null);
            }
        }
    };

    /**
     * Each run applies the current timerVisible to the elapsed time view and then flips it.
     * Nothing happens while the view has not been looked up.
     */
    private BlinkTimer blinkHelper = new BlinkTimer(new Runnable() {
        @Override
        public void run() {
            if (currentTimeView != null) {
                currentTimeView.setVisibility(timerVisible ? View.VISIBLE : View.INVISIBLE);
                timerVisible = !timerVisible;
            }
        }
    });

    /**
     * Polls the service position into the seek bar and time label. It reposts itself after 1000 ms
     * only while the service is playing, so the loop ends by itself when playback pauses or stops.
     */
    private Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            if (audioService != null) {
                if (seekBar != null) {
                    int progress = audioService.getPosition();
                    String playedTime;
                    // A position of -1 from the service is still passed to the seek bar but is
                    // shown as "0:00".
                    if (progress != -1) {
                        seekBar.setProgress(progress);
                        playedTime = FormatUtils.formatMilliseconds(progress);
                    } else {
                        seekBar.setProgress(progress);
                        playedTime = "0:00";
                    }
                    // Looked up once and cached; onStop does not clear this view, only
                    // trackTitleView and seekBar.
                    if (currentTimeView == null) {
                        currentTimeView = (TextView) findViewById(R.id.time_current);
                    }
                    if (currentTimeView != null) {
                        currentTimeView.setText(playedTime);
                    }
                    if (audioService.isPlaying()) {
                        seekBar.postDelayed(this, 1000L);
                    }
                }
            }
        }
    };

    /**
     * Collapses the refresh action view and clears refreshing, so a later onCreateOptionsMenu does
     * not restart the animation.
     */
    private void stopRefreshAnimation() {
        if (refreshMenuItem != null) {
            MenuItemCompat.collapseActionView(refreshMenuItem);
        }
        refreshing = false;
    }

    /**
     * The list travels through the manager's static setCurrentPlaylist, not the intent; only the
     * target file name is an extra. setCurrentPlaylist runs before startService so the list is in
     * place when the request goes out.
     */
    private void savePlaylist() {
        Intent intent = new Intent("com.mivorio.dev468896.app500418.Podcast_1604926041_7645d11d31.PlaylistManager.action.SAVE",
                null, this, Podcast_1604926041_7645d11d31_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME",
                "Podcast_1604926041_7645d11d31_playlist.json");
        Podcast_1604926041_7645d11d31_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }

    /**
     * With flags 0, the system returns an existing PendingIntent for an equal intent and request
     * code. Group 11 in onContextItemSelected passes a fresh RequestCodes.next() value and hands
     * the result to the cache with its download request.
     */
    static PendingIntent createPlayPendingIntent(Context context, Playlist playlist, int trackPosition, String title, int requestCode) {
        Intent playIntent = createPlayIntent(context, playlist, trackPosition, title);
        return PendingIntent.getService(context, requestCode, playIntent, 0);
    }

    /**
     * Builds the play request for AudioService with the track index, player type, playlist id,
     * manager action prefix and, when non-empty, a title. It also embeds a PendingIntent for the
     * manager's load request on this podcast's playlist file. That PendingIntent gets a new
     * request code on every call, so separate calls do not share one.
     */
    private static Intent createPlayIntent(Context context, Playlist playlist, int trackPosition, String title) {
        Intent playIntent = new Intent("com.mivorio.dev468896.app500418.audio.action.PLAY", null, context,
                AudioService.class);
        playIntent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", trackPosition);
        playIntent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
        if (playlist != null) {
            playIntent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYLIST_ID", playlist.id);
        }
        playIntent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYLIST_MANAGER_PREFIX",
                Podcast_1604926041_7645d11d31_PlaylistManager.getActionPrefix());
        if ((title != null) && !title.isEmpty()) {
            playIntent.putExtra("com.mivorio.dev468896.app500418.extra.TITLE", title);
        }
        Intent loadIntent = Podcast_1604926041_7645d11d31_PlaylistManager.createLoadIntent(context,
                "Podcast_1604926041_7645d11d31_playlist.json");
        playIntent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYLIST_LOAD_INTENT",
                PendingIntent.getService(context, RequestCodes.next(), loadIntent, 0));
        return playIntent;
    }

    /**
     * Builds the share text. Example: title "Intro", artist "Host", no album and a date give
     * "Intro (Host, <formatted date>) " followed by the uri, all wrapped by R.string.listening_to.
     * Without a title only the uri is used. A null item gives an empty description, which is still
     * wrapped.
     */
    private String describeTrack(AudioItem item) {
        String description = "";
        if (item != null) {
            String title = item.title;
            if ((title != null) && (title.length() > 0)) {
                String artist = item.artist;
                String album = item.album;
                String dateString = item.date;
                boolean hasArtist = (artist != null) && (artist.length() > 0);
                boolean hasAlbum = (album != null) && (album.length() > 0);
                boolean hasDate = (dateString != null) && (dateString.length() > 0);
                // The bracket lists artist, album and abbreviated date in that order, joined by ",
                // " and skipping absent parts.
                if (hasArtist || hasAlbum || hasDate) {
                    title += " (";
                    if (hasArtist) {
                        title += artist;
                        if (hasAlbum) {
                            title += ", " + album;
                        }
                        if (hasDate) {
                            // The date string is parsed by DateParser, then formatted for the
                            // device with the date shown and names abbreviated.
                            title += ", " + DateUtils.formatDateTime(this, DateParser.parse(dateString).getTime(),
                                    DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                        }
                    } else if (hasAlbum) {
                        title += album;
                        if (hasDate) {
                            title += ", " + DateUtils.formatDateTime(this, DateParser.parse(dateString).getTime(),
                                    DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                        }
                    } else if (hasDate) {
                        title += DateUtils.formatDateTime(this, DateParser.parse(dateString).getTime(),
                                DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                    }
                    title += ")";
                }
                if (title.length() > 0) {
                    title += " ";
                }
                description = title + item.uri;
            } else {
                String url = item.uri;
                if ((url != null) && (url.length() > 0)) {
                    description = item.uri;
                }
            }
        }
        return getString(R.string.listening_to, new Object[]{description});
    }

    /**
     * Asks the playlist manager to load this podcast's saved list file, passing maxAgeMillis
     * through. Callers pass 86400000 (24 hours) normally and 0 when track info was showing. The
     * outcome arrives in PlaylistManagerReceiver as PLAYLIST_LOADED or PLAYLIST_NOT_LOADED.
     */
    private void loadPlaylist(long maxAgeMillis) {
        Intent intent = new Intent("com.mivorio.dev468896.app500418.Podcast_1604926041_7645d11d31.PlaylistManager.action.LOAD",
                null, this, Podcast_1604926041_7645d11d31_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME",
                "Podcast_1604926041_7645d11d31_playlist.json");
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
        startService(intent);
    }

    /**
     * Called from fetch callbacks. The task fields are cleared at once and the view work is posted
     * to handler. That work removes spinner 3, fills the info fields and shows dialog 2, in that
     * order.
     */
    private void showTrackInfo(final AudioItem entry, final DownloadResult result) {
        trackInfoTask = null;
        gettingTrackInfo = null;
        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    removeDialog(3);
                    String shoutcast;
                    // A result counts as stream data unless it is null or the very object
                    // DownloadResult.empty() returns, compared by reference.
                    if ((result != null) && (result != DownloadResult.empty())) {
                        String separator = System.getProperty("line.separator");
                        // A non-empty song title is added below the episode title after a blank
                        // line.
                        trackInfoTitle = (result.getSongTitle().length() > 0) ? (entry.title
                                + separator + separator + result.getSongTitle())
                                : entry.title;
                        // The stream text has one line each for online or offline state, current
                        // and unique listeners, peak listeners, maximum listeners and bitrate,
                        // joined with the system line separator.
                        shoutcast = getString((result.online != 0) ? R.string.metadata_status_online
                                : R.string.metadata_status_offline)
                                + separator
                                + getString(R.string.metadata_current_listeners, new Object[]{
                                Integer.valueOf(result.currentListeners),
                                Integer.valueOf(result.uniqueListeners)})
                                + separator
                                + getString(R.string.metadata_peak_listeners, new Object[]{Integer.valueOf(result.peakListeners)})
                                + separator
                                + getString(R.string.metadata_max_listeners, new Object[]{Integer.valueOf(result.maxListeners)})
                                + separator
                                + getString(R.string.metadata_bitrate, new Object[]{Integer.valueOf(result.bitrate)});
                    } else {
                        trackInfoTitle = entry.title;
                        shoutcast = "";
                    }
                    trackInfoShoutcast = shoutcast;
                    trackInfoArtist = "";
                    trackInfoAlbum = "";
                    trackInfoYear = "";
                    trackInfoDescription = entry.description;
                    // The scroll is reset so new info opens at the top. showingTrackInfo is set
                    // before showDialog so that onPrepareDialog fills the view.
                    trackInfoScrollY = 0;
                    showingTrackInfo = true;
                    showDialog(2);
                    isDifferentFromLastBad(entry.uri);
                }
            });
        }
    }

    /**
     * Applies the mode to the service, the list and the "REPEAT_MODE" preference in a private
     * preferences file, written with a blocking commit. A non-empty message goes into one reused
     * toast, so quick repeated taps replace its text instead of queuing toasts.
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
        if ((message != null) && (message.length() > 0)) {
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
     * Both buttons share one listener, which tells them apart by which: -1 is
     * DialogInterface.BUTTON_POSITIVE and -2 is BUTTON_NEGATIVE. Back or a touch outside goes to
     * cancelListener.
     */
    private void showConfirmDialog(String message, DialogInterface.OnClickListener listener, DialogInterface.OnCancelListener cancelListener) {
        new AlertDialog.Builder(this).setMessage(message).setPositiveButton(android.R.string.ok, listener).setNegativeButton(android.R.string.cancel, listener).setOnCancelListener(cancelListener).create().show();
    }

    /**
     * Returns false for a missing cache or a null or empty name. Otherwise it resolves the name
     * through the cache and checks for the file on disk.
     */
    private static boolean isCachedFileExisting(AudioCacheService cache, String path) {
        return (cache != null) && (path != null) && (path.length() > 0)
                && (new File(cache.getFilePath(path)).exists());
    }

    /**
     * Returns false for a null name or one equal to lastBadHtml.
     */
    private boolean isDifferentFromLastBad(String fileName) {
        return (fileName != null) && (!fileName.equals(lastBadHtml));
    }

    // Carries the playback position of the service's list over to a freshly loaded playlist
    private void syncPlaylistWithService(Playlist loadedPlaylist) {
        // If the service holds no list, the loaded list is simply handed over. If the service's
        // list matches the activity's list, only the state is copied. If it is neither matching
        // nor the same playlist, the method returns without touching the service.
        if ((audioService != null) && (loadedPlaylist != null)) {
            Playlist playbackList = audioService.getPlaylist();
            if (playbackList != null) {
                Playlist.prepare();
                if (!playbackList.matches(playlist)) {
                    if (!playbackList.isSamePlaylist(loadedPlaylist)) {
                        return;
                    }
                    // Example: the service plays item 3, and a refreshed feed added one episode at
                    // the top, moving that item to 4. getItem(3) differs from the current item, so
                    // indexOf finds 4 and the loaded list's cursor is set there. If neither item
                    // nor uri is found, the cursor stays as loaded.
                    int currentTrack = playbackList.getCurrentIndex();
                    if ((currentTrack == -1) || (!AudioItem.areSame(loadedPlaylist.getItem(currentTrack), audioService.getCurrentItem()))) {
                        AudioItem entry = audioService.getCurrentItem();
                        if (entry != null) {
                            currentTrack = loadedPlaylist.indexOf(entry);
                            if (currentTrack == -1) {
                                currentTrack = loadedPlaylist.indexOfUri(entry.uri);
                            }
                        } else {
                            currentTrack = -1;
                        }
                    }
                    if (loadedPlaylist.isValidIndex(currentTrack)) {
                        loadedPlaylist.setCurrentIndex(currentTrack);
                    }
                }
                // The playback state is copied so rows and menus reflect the service, and then the
                // service takes the new list.
                loadedPlaylist.state = audioService.getState();
            }
            audioService.setPlaylist(loadedPlaylist);
            audioService.playerType = 2;
        }
    }

    /**
     * Before API 23 the WRITE_SETTINGS permission is granted at install, so only M and later need
     * the runtime check.
     */
    private boolean canWriteSettings() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return Settings.System.canWrite(this);
        }
        return true;
    }

    /**
     * Phone type 0 is TelephonyManager.PHONE_TYPE_NONE. A missing manager counts as having
     * telephony.
     */
    private boolean hasTelephony() {
        TelephonyManager mgr = (TelephonyManager) getSystemService("phone");
        return (mgr == null) || (mgr.getPhoneType() != 0);
    }

    /**
     * Second permission step. The kind and position are stored first, because both the rationale
     * dialog and the system prompt answer later. If permission is granted (0 is
     * PERMISSION_GRANTED), the kind is mapped at once to a RingtoneManager type: 1 to
     * TYPE_RINGTONE (1), 2 to TYPE_NOTIFICATION (2) and 3 to TYPE_ALARM (4).
     */
    private void checkStoragePermission(int ringtoneType, int trackPosition) {
        pendingRequestCode = ringtoneType;
        pendingTrackPosition = trackPosition;
        if (ContextCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE") != 0) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, "android.permission.WRITE_EXTERNAL_STORAGE")) {
                DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case -1:
                                // Uses the stored kind as the request code, so
                                // onRequestPermissionsResult can map it back.
                                ActivityCompat.requestPermissions(Podcast_1604926041_7645d11d31.this, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, pendingRequestCode);
                                break;
                            case -2:
                                pendingRequestCode = -1;
                                pendingTrackPosition = -1;
                                break;
                            default:
                                pendingRequestCode = -1;
                                pendingTrackPosition = -1;
                        }
                    }
                };
                DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        pendingRequestCode = -1;
                        pendingTrackPosition = -1;
                    }
                };
                showConfirmDialog(getString(R.string.file_save_permission_request), listener, cancelListener);
            } else {
                // No rationale is needed, so the system prompt is shown directly; its answer
                // reaches onRequestPermissionsResult.
                ActivityCompat.requestPermissions(this, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, ringtoneType);
            }
        } else {
            switch (ringtoneType) {
                case 1:
                    setRingtone(trackPosition, 1);
                    break;
                case 2:
                    setRingtone(trackPosition, 2);
                    break;
                case 3:
                    setRingtone(trackPosition, 4);
                    break;
            }
            pendingRequestCode = -1;
            pendingTrackPosition = -1;
        }
    }

    /**
     * The view lookup is cached. playTrack nulls trackTitleView, so the next call finds the view
     * again.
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

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 1:
                if ((grantResults.length > 0) && (grantResults[0] == 0)) {
                    setRingtone(pendingTrackPosition, 1);
                }
                break;
            case 2:
                if ((grantResults.length > 0) && (grantResults[0] == 0)) {
                    setRingtone(pendingTrackPosition, 2);
                }
                break;
            case 3:
                if ((grantResults.length > 0) && (grantResults[0] == 0)) {
                    setRingtone(pendingTrackPosition, 4);
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
        pendingRequestCode = -1;
        pendingTrackPosition = -1;
    }

    /**
     * First permission step on Android M and later. After the user confirms, the system
     * write-settings screen for this package opens with request code 50, and onActivityResult
     * continues with the storage step. Declining or cancelling clears the pending pair.
     */
    private void requestWriteSettingsPermission(int ringtoneType, int trackPosition) {
        pendingRequestCode = ringtoneType;
        pendingTrackPosition = trackPosition;
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case -1:
                        Intent intent = new Intent("android.settings.action.MANAGE_WRITE_SETTINGS");
                        intent.setData(Uri.parse("package:com.mivorio.dev468896.app500418"));
                        startActivityForResult(intent, 50);
                        break;
                    case -2:
                        pendingRequestCode = -1;
                        pendingTrackPosition = -1;
                        break;
                    default:
                        pendingRequestCode = -1;
                        pendingTrackPosition = -1;
                        break;
                }
            }
        };
        DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                pendingRequestCode = -1;
                pendingTrackPosition = -1;
            }
        };
        showConfirmDialog(getString(R.string.write_settings_permission_request), listener, cancelListener);
    }

    /**
     * Checks run in order: storage mounted, list present, valid index, not a live stream, and a
     * phone radio when the type is TYPE_RINGTONE, since notification and alarm sounds need none.
     * Each failure shows its own toast. On success, SetRingtoneService receives the item, the list
     * folder and the type.
     */
    private void setRingtone(int index, int ringtoneType) {
        if (isExternalStorageMounted()) {
            if (playlist != null) {
                AudioItem selectedItem = null;
                if (playlist.isValidIndex(index)) {
                    selectedItem = playlist.getItem(index);
                }
                if (selectedItem != null) {
                    if (selectedItem.type.isLiveStream()) {
                        Toast.makeText(this, getString(R.string.unable_to_set_live_stream, new Object[]{getRingtoneTypeName(ringtoneType)}), Toast.LENGTH_LONG).show();
                    } else if ((hasTelephony()) || (ringtoneType != RingtoneManager.TYPE_RINGTONE)) {
                        Intent setRingtoneIntent = new Intent(this, SetRingtoneService.class);
                        setRingtoneIntent.putExtra("com.mivorio.dev468896.app500418.SetRingtoneService.AUDIO_ITEM", selectedItem);
                        setRingtoneIntent.putExtra("com.mivorio.dev468896.app500418.SetRingtoneService.AUDIO_FOLDER", playlist.folder);
                        setRingtoneIntent.putExtra("com.mivorio.dev468896.app500418.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
                        startService(setRingtoneIntent);
                    } else {
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, new Object[]{getRingtoneTypeName(ringtoneType)}), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Compares with Environment.MEDIA_MOUNTED, whose value is "mounted"; read-only mounts fail the
     * check.
     */
    private static boolean isExternalStorageMounted() {
        String state = Environment.getExternalStorageState();
        return "mounted".equals(state);
    }

    /**
     * Accepts only TYPE_RINGTONE, TYPE_NOTIFICATION and TYPE_ALARM, and throws
     * IllegalArgumentException for any other value. Its callers pass 1, 2 or 4.
     */
    private String getRingtoneTypeName(int ringtoneType) {
        switch (ringtoneType) {
            case RingtoneManager.TYPE_RINGTONE:
                return getString(R.string.ringtone);
            case RingtoneManager.TYPE_NOTIFICATION:
                return getString(R.string.notification_sound);
            case RingtoneManager.TYPE_ALARM:
                return getString(R.string.alarm_sound);
        }
        throw new IllegalArgumentException("Invalid type: " + ringtoneType);
    }

    /**
     * Builds a template list with the id, manual source, shuffle and repeat modes and the episode
     * screen class, and publishes it through setCurrentPlaylist. It then asks the manager to
     * expand it from the four resource arrays and save the result. The outcome arrives as
     * PLAYLIST_EXPANDED or ERROR, and the refresh animation runs until then.
     */
    private void expandPlaylist() {
        Intent expandIntent = new Intent("com.mivorio.dev468896.app500418.Podcast_1604926041_7645d11d31.PlaylistManager.action.EXPAND",
                null, getApplicationContext(), Podcast_1604926041_7645d11d31_PlaylistManager.class);
        Playlist.PlaylistExpander listManager = new Playlist.PlaylistExpander(this);
        listManager.id = "Podcast_1604926041_7645d11d31/podcast_playlist_189";
        listManager.source = Playlist.PlaylistSource.MANUAL;
        listManager.shuffleMode = getShuffleMode();
        listManager.repeatMode = Playlist.RepeatMode.OFF;
        listManager.activityClassName = "com.mivorio.dev468896.app500418.Podcast_1604926041_7645d11d31_Episode";
        Podcast_1604926041_7645d11d31_PlaylistManager.setCurrentPlaylist(listManager.build());
        expandIntent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILES_RES_ID", R.array.Podcast_1604926041_7645d11d31_track_files);
        expandIntent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.TITLES_RES_ID", R.array.Podcast_1604926041_7645d11d31_track_titles);
        expandIntent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Podcast_1604926041_7645d11d31_track_descriptions);
        expandIntent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Podcast_1604926041_7645d11d31_track_types);
        expandIntent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME", "Podcast_1604926041_7645d11d31_playlist.json");
        expandIntent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
        startService(expandIntent);
        startRefreshAnimation();
    }

    /**
     * Creates the adapter on the first call; later calls swap its list and, if the cache is bound,
     * its cache. The scroll position is restored on every call, and then a pending auto-play
     * request is handled.
     */
    private void refreshList() {
        if (recyclerView == null) {
            return;
        }

        if (recyclerView.getAdapter() == null) {
            recyclerView.setAdapter(new PlaylistAdapter2(this, this, this, playlist, audioCache,
                    R.layout.podcast_list_row_podcast_1604926041_7645d11d31));
        } else {
            PlaylistAdapter2 adapter = (PlaylistAdapter2) recyclerView.getAdapter();
            if (adapter != null) {
                adapter.setPlaylist(playlist);
                if (audioCache != null) {
                    adapter.setCache(audioCache);
                }
            }
        }

        restoreListPosition();
        // Without both a list and a service, the requests stay pending for onServiceConnected.
        // Example: with autoPlayTrack 2 and the service playing another list, it is neither
        // stopped nor paused, so nothing plays, yet autoPlayTrack is reset to -1.
        if ((playlist != null) && (audioService != null)) {
            // The requested track is started only when the service is stopped, or is
            // paused on another list. A list that is paused on this podcast is not restarted. The
            // request is consumed either way.
            if (autoPlayTrack >= 0) {
                boolean thisListIsPlaying = playlist.isSamePlaylist(audioService.getPlaylist());
                if (audioService.isStopped() || (audioService.isPaused() && (!thisListIsPlaying))) {
                    playTrack(autoPlayTrack);
                }
                autoPlayTrack = -1;
            } else {
                if (!playOnStart) {
                    return;
                }
                boolean thisListIsPlaying = playlist.isSamePlaylist(audioService.getPlaylist());
                if (audioService.isStopped() || (audioService.isPaused() && (!thisListIsPlaying))) {
                    playTrack(0);
                }
            }
            playOnStart = false;
        }
    }

    /**
     * The item comes from the adapter, so position is an adapter position. With no item or no
     * service nothing is sent, although the list cursor has already moved.
     */
    private void playTrack(int position) {
        AudioItem entry = null;
        if (playlist != null) {
            playlist.setCurrentIndex(position);
        }
        PlaylistAdapter2 adapter = (PlaylistAdapter2) recyclerView.getAdapter();
        if (adapter != null) {
            entry = adapter.getItem(position);
        }
        if ((entry != null) && (audioService != null)) {
            audioService.setPlaylist(playlist);
            audioService.playerType = 2;
            audioService.setAutoPlay(true);
            Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            intent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", position);
            // Resumes where the cache last saw this uri: a stored position of 120000 adds SEEK_TO
            // 120000. Negative values mean no position, and the extra is left out.
            if (audioCache != null) {
                int progress = audioCache.getPosition(entry.uri);
                if (progress >= 0) {
                    intent.putExtra("com.mivorio.dev468896.app500418.extra.SEEK_TO", progress);
                }
            }
            // startService keeps the service running after unbinding. Binding follows only if
            // onStart's bind has not connected yet.
            startService(intent);
            trackTitleView = null;
            if (!serviceBound) {
                serviceStarted = true;
                bindService(intent, playbackConnection, Context.BIND_AUTO_CREATE);
            }
        }
    }

    /**
     * Reads "listIndex" from this activity's own preferences, defaulting to the first row.
     */
    private void restoreListPosition() {
        SharedPreferences preferences = getPreferences(Context.MODE_PRIVATE);
        if (preferences != null) {
            int index = preferences.getInt("listIndex", 0);
            if (layoutManager != null) {
                layoutManager.scrollToPosition(index);
            }
        }
    }

    /**
     * Stores, in one commit, the first fully visible row (0 when none is fully visible and the
     * lookup gives -1), the list's player state name and its current track.
     */
    private void saveListPosition() {
        if (layoutManager != null) {
            int index = layoutManager.findFirstCompletelyVisibleItemPosition();
            if (index == -1) {
                index = 0;
            }
            SharedPreferences preferences = getPreferences(Context.MODE_PRIVATE);

            int currentTrack;
            if (preferences != null) {
                SharedPreferences.Editor editor = preferences.edit();
                if (editor != null) {
                    editor.putInt("listIndex", index);
                    if (playlist != null) {
                        editor.putString("playerState", playlist.state.name());
                        currentTrack = playlist.getCurrentIndex();
                        editor.putInt("currentTrack", currentTrack);
                    }
                    editor.commit();
                }
            }
        }
    }

    /**
     * True whenever the service holds this list, whether it is playing, paused or stopped.
     */
    private boolean isCurrentPlaylistPlaying() {
        return (audioService != null) && (playlist != null) && playlist.isSamePlaylist(audioService.getPlaylist());
    }

    /**
     * When the menu item exists, the animation starts now and refreshing stays false. Otherwise
     * refreshing is set, so onCreateOptionsMenu starts the animation once the item is found.
     */
    private void startRefreshAnimation() {
        boolean z = true;
        if (refreshMenuItem != null) {
            MenuItemCompat.expandActionView(refreshMenuItem);
            z = false;
        }
        refreshing = z;
    }

    /**
     * Always returns "podcast_event".
     */
    private static String getEventName() {
        return "Podcast".toLowerCase() + "_event";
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

    @Override
    protected final boolean isHomeActivity() {
        return false;
    }

    @Override
    protected final boolean isAdEnabled() {
        return adSettings.isEnabled(this, "none");
    }

    @Override
    protected final void setContentLayout() {
        setContentView(R.layout.audio_main);
    }

    /**
     * After the base class's own loading, adds the banner to contentAdLayout; onCreate loads the
     * same banner directly as well.
     */
    @Override
    public final void loadAds() {
        super.loadAds();
        LinearLayout adLayout = (LinearLayout) findViewById(R.id.contentAdLayout);
        AdLoader.loadBanner(this, adLayout);
    }

    @Override
    protected final void applyColors(int index, int trackOffset) {
        if (index != -1) {
            pendingIndex = index;
        }
    }

    @Override
    protected final String getActivityType() {
        return "Podcast";
    }

    @Override
    public final String[] getActivityClasses() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected final String getActivityTitle() {
        return getString(R.string.Podcast_1604926041_7645d11d31_activity_title);
    }

    /**
     * Request code 50 comes from the write-settings screen. If the right is now granted and a
     * request is pending, the storage step continues with the stored kind and position; otherwise
     * the request is dropped. super always runs.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 50) {
            if (canWriteSettings()) {
                if ((pendingRequestCode != -1) && (pendingTrackPosition != -1)) {
                    checkStoragePermission(pendingRequestCode, pendingTrackPosition);
                }
            } else {
                pendingRequestCode = -1;
                pendingTrackPosition = -1;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Play hands the list to the service and sends its play action with the list's current index,
     * or 0 without a list. Pause and stop send the service's actions. Previous and next go to the
     * service when it holds this list. Otherwise only the list's own cursor moves and the rows
     * redraw, and with no list a toast is shown.
     */
    @Override
    public void onClick(View view) {
        if (view == null) {
            return;
        }
        int id = view.getId();
        if (id == R.id.play) {
            if (audioService != null) {
                audioService.setPlaylist(playlist);
                audioService.playerType = 2;
                Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                intent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", (playlist != null) ? playlist.getCurrentIndex() : 0);
                intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
                startService(intent);
                getEventName();
                getString(R.string.Podcast_1604926041_7645d11d31_activity_title);
            }
        } else if (id == R.id.pause) {
            if (audioService != null) {
                startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
            }
        } else if (id == R.id.stop) {
            if (audioService != null) {
                startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
            }
        } else if (id == R.id.prev) {
            if (isCurrentPlaylistPlaying()) {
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
        } else if (id == R.id.next) {
            if (isCurrentPlaylistPlaying()) {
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
        } else if (id == R.id.indicator_shuffle) {
            if (getShuffleMode() == Playlist.ShuffleMode.SEQUENTIAL) {
                Playlist.ShuffleMode shuffleMode = Playlist.ShuffleMode.SHUFFLE;
                getString(R.string.audio_shuffle_is_on);
                return;
            }
            Playlist.ShuffleMode shuffleMode = Playlist.ShuffleMode.SEQUENTIAL;
            getString(R.string.audio_shuffle_is_off);
        } else if (id == R.id.indicator_repeat) {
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

    /**
     * Restores UI state first, then decides how the list is obtained. If the manager is already
     * loading or expanding, no new request is sent and the result comes by broadcast. An
     * expandable list is loaded from file. Any other list is built at once from the resource
     * arrays and shown.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        localBroadcastManager = LocalBroadcastManager.getInstance(this);

        setActivityTitle(R.string.Podcast_1604926041_7645d11d31_activity_title);
        recyclerView = (RecyclerView) findViewById(R.id.recycler);
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        boolean trackInfoPending = false;
        if (savedInstanceState != null) {
            // Track info counts as pending when dialog 2 was showing or a fetch was in progress at
            // save time.
            trackInfoPending = savedInstanceState.getBoolean("ShowingTrackInfo");
            showingTrackInfo = trackInfoPending;
            lastBadHtml = savedInstanceState.getString("LastBad7Html");
            gettingTrackInfo = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
            if (gettingTrackInfo != null) {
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
                setTrackTitle(statusText);
            }
            refreshing = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }
        Intent startIntent = getIntent();
        // Read only on a fresh start, so recreation after rotation does not replay the auto-play
        // request.
        if ((startIntent != null) && (savedInstanceState == null)) {
            autoPlayTrack = startIntent.getIntExtra("AutoPlayTrack", -1);
            startIntent.getBooleanExtra("fromNotification", false);
        }
        playOnStart = false;
        if (Podcast_1604926041_7645d11d31_PlaylistManager.isLoadingOrExpanding(this)) {
            // Expandability is computed here only on a fresh start; after recreation the saved
            // value stays.
            if (savedInstanceState == null) {
                playlistExpandable = Playlist.isExpandable(this, R.array.Podcast_1604926041_7645d11d31_track_types,
                        R.array.Podcast_1604926041_7645d11d31_track_files);
                needRefreshAction = playlistExpandable;
            }
            if (Podcast_1604926041_7645d11d31_PlaylistManager.isExpanding(this)) {
                startRefreshAnimation();
            }
        } else {
            playlistExpandable = Playlist.isExpandable(this, R.array.Podcast_1604926041_7645d11d31_track_types,
                    R.array.Podcast_1604926041_7645d11d31_track_files);
            if (playlistExpandable) {
                needRefreshAction = true;
                // On a fresh start with no track info, the max age is 86400000 ms (24 hours); with
                // track info showing or pending, it is 0.
                long maxAge = (!showingTrackInfo && !trackInfoPending) ? 86400000L : 0L;
                loadPlaylist(maxAge);
            } else {
                Playlist.PlaylistExpander listManager = new Playlist.PlaylistExpander(this);
                listManager.id = "Podcast_1604926041_7645d11d31/podcast_playlist_189";
                // addTracks reads files, titles, descriptions and types from four parallel
                // resource arrays.
                Playlist.PlaylistExpander resourceList = listManager.addTracks(this, R.array.Podcast_1604926041_7645d11d31_track_files, R.array.Podcast_1604926041_7645d11d31_track_titles, R.array.Podcast_1604926041_7645d11d31_track_descriptions, R.array.Podcast_1604926041_7645d11d31_track_types);
                resourceList.source = Playlist.PlaylistSource.MANUAL;
                resourceList.shuffleMode = getShuffleMode();
                resourceList.repeatMode = Playlist.RepeatMode.OFF;
                resourceList.activityClassName = "com.mivorio.dev468896.app500418.Podcast_1604926041_7645d11d31_Episode";
                playlist = resourceList.build();
                refreshList();
            }
        }
        // Volume keys change the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        LinearLayout adLayout = (LinearLayout) findViewById(R.id.contentAdLayout);
        AdLoader.loadBanner(this, adLayout);
        Display display = ((WindowManager) getSystemService("window")).getDefaultDisplay();
        if (display != null) {
            rotation = display.getRotation();
        }
    }

    /**
     * Managed dialogs: 2 shows the collected track info and 3 is a cancellable spinner shown while
     * it is fetched. The info view is kept in trackInfoView so onPrepareDialog and
     * onSaveInstanceState can reach it.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog t = null;

        switch (id) {
            case 2:
                trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
                t = new AlertDialog.Builder(this).setCancelable(true)
                        .setView(trackInfoView)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                showingTrackInfo = false;
                            }
                        }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialogInterface) {
                                showingTrackInfo = false;
                            }
                        }).create();
                break;
            case 3:
                ProgressDialog progress = new ProgressDialog(this);
                t = progress;
                progress.setMessage(getString(R.string.getting_track_info));
                progress.setIndeterminate(true);
                progress.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        // Cancelling acts only while a task runs. It then cancels the task with
                        // interruption, forgets the item and removes the dialog, so the next
                        // showDialog(3) builds a fresh one.
                        if (trackInfoTask != null) {
                            trackInfoTask.cancel(true);
                            trackInfoTask = null;
                            gettingTrackInfo = null;
                            removeDialog(3);
                        }
                    }
                });
                break;
            default:
                t = super.onCreateDialog(id);
        }
        return t;
    }

    /**
     * Share is either promoted to an always-shown action with its icon or removed, per
     * shareMenuVisible. Refresh is kept only when needRefreshAction is set. Finding it here also
     * replays an animation requested while the item did not exist.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.podcast_list_options_menu, menu);
        if (shareMenuVisible) {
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
            if (refreshing) {
                startRefreshAnimation();
            }
        } else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }
        return super.createOptionsMenu(menuInflater, menu);
    }

    /**
     * Unbinding happens in onStop; here only the fetch is cancelled and references are dropped.
     */
    @Override
    public void onDestroy() {
        if (trackInfoTask != null) {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }
        gettingTrackInfo = null;
        audioService = null;
        super.onDestroy();
    }

    /**
     * Saves the scroll row and list state on every pause, so restoreListPosition can return there.
     */
    @Override
    public void onPause() {
        super.onPause();
        saveListPosition();
        configChanging = false;
    }

    /**
     * For dialog 2, each of the five sections shows its heading, divider and text when its string
     * is non-empty, and hides all three otherwise. The title falls back to track_has_no_title. For
     * dialog 3, preparing the spinner is what starts the fetch, with the task chosen by item kind.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        if (id == 2) {
            if (!showingTrackInfo || (trackInfoView == null)) {
                return;
            }
            TextView titleText = (TextView) trackInfoView.findViewById(R.id.title_text);
            if (titleText != null) {
                String title = trackInfoTitle;
                titleText.setText((title != null) && (title.length() > 0) ? title
                        : getString(R.string.track_has_no_title));
            }
            View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
            View artistLine = trackInfoView.findViewById(R.id.artist_line);
            TextView artistText = (TextView) trackInfoView.findViewById(R.id.artist_text);
            if ((trackInfoArtist != null) && (trackInfoArtist.length() > 0)) {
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
            if ((trackInfoAlbum != null) && (trackInfoAlbum.length() > 0)) {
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
            if ((trackInfoYear != null) && (trackInfoYear.length() > 0)) {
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
            if ((trackInfoShoutcast != null) && (trackInfoShoutcast.length() > 0)) {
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
            if ((trackInfoDescription != null) && (trackInfoDescription.length() > 0)) {
                if (descriptionHeading != null) {
                    descriptionHeading.setVisibility(View.VISIBLE);
                }
                if (descriptionLine != null) {
                    descriptionLine.setVisibility(View.VISIBLE);
                }
                if (descriptionText != null) {
                    descriptionText.setText(trackInfoDescription);
                    descriptionText.setVisibility(View.VISIBLE);
                    // The scroll is posted so it runs after the text set above has been laid out.
                    final ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                    if (scrollView != null) {
                        scrollView.post(new Runnable() {
                            @Override
                            public void run() {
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
        } else if (id == 3) {
            final AudioItem selection = gettingTrackInfo;
            if (selection != null) {
                // Live streams are queried with Downloader for stream status. If the uri equals
                // lastBadHtml, an empty result is shown at once instead.
                if (selection.type.isLiveStream()) {
                    if (isDifferentFromLastBad(selection.uri)) {
                        gettingTrackInfo = selection;
                        Downloader.DownloadListener2 streamCallback = new Downloader.DownloadListener2() {
                            @Override
                            public void onDownloadComplete(DownloadResult result) {
                                showTrackInfo(selection, result);
                            }
                        };
                        Downloader downloader = new Downloader(streamCallback);
                        trackInfoTask = downloader;
                        downloader.execute(new String[]{selection.uri});
                    } else {
                        showTrackInfo(selection, DownloadResult.empty());
                    }
                    return;
                }
                gettingTrackInfo = selection;
                MetadataListener callback = new MetadataListener() {
                    @Override
                    public void onMetadataLoaded(TrackInfo result) {
                        // Tags are no stream data: the title and description are shown.
                        showTrackInfo(selection, DownloadResult.empty());
                    }
                };
                // Assets are opened from the app's assets by file descriptor; other items are read
                // by MetadataLoadTask from their uri.
                if (selection.isAsset()) {
                    AssetInfoTask assetTask = new AssetInfoTask(callback);
                    trackInfoTask = assetTask;
                    try {
                        String path;
                        String url = selection.uri;
                        String folder = playlist != null ? playlist.folder : null;
                        // Example: folder "audio" and uri "ep1.mp3" give "audio/ep1.mp3"; a null
                        // or empty folder leaves "ep1.mp3".
                        if ((folder == null) || ("".equals(folder))) {
                            path = url;
                        } else {
                            path = folder + "/" + url;
                        }
                        AssetFileDescriptor fd = getAssets().openFd(path);
                        assetTask.execute(new AssetFileDescriptor[]{fd});
                    } catch (IOException e) {
                        e.printStackTrace();
                        trackInfoTask = null;
                        gettingTrackInfo = null;
                        if (handler != null) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    showTrackInfo(selection, DownloadResult.empty());
                                }
                            });
                        }
                    }
                    return;
                }
                MetadataLoadTask metadataTask = new MetadataLoadTask(callback);
                trackInfoTask = metadataTask;
                metadataTask.execute(new String[]{selection.uri});
                return;
            }
            // With no item to fetch, the spinner is removed through a post instead of from inside
            // its own preparation.
            if (handler != null) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        removeDialog(3);
                    }
                });
            }
        }
    }

    /**
     * goto_current_track is visible only when the service holds this list and the list has a
     * current index.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem item = menu.findItem(R.id.goto_current_track);
        if (item != null) {
            boolean visible = false;
            if ((playlist != null) && (audioService != null)) {
                boolean thisListIsPlaying = playlist.isSamePlaylist(audioService.getPlaylist());
                int index = playlist.getCurrentIndex();
                if (thisListIsPlaying && index != -1) {
                    visible = true;
                }
            }
            item.setVisible(visible);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Items handled here return true; unhandled ones and repeat changes without a list fall
     * through to super.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        Intent intent;
        switch (item.getItemId()) {
            // Opens the episode screen at the playing index after publishing the list through
            // setCurrentPlaylist. Otherwise it toasts no_current_track.
            case R.id.goto_current_track:
                if ((playlist != null) && (audioService != null)) {
                    boolean thisListIsPlaying = playlist.isSamePlaylist(audioService.getPlaylist());
                    int index = playlist.getCurrentIndex();
                    if (thisListIsPlaying && (index != -1)) {
                        intent = new Intent(this, Podcast_1604926041_7645d11d31_Episode.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.putExtra("TRACK_INDEX", index);
                        Podcast_1604926041_7645d11d31_PlaylistManager.setCurrentPlaylist(playlist);
                        startActivity(intent);
                        break;
                    }
                }
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                break;
            case R.id.preferences:
                intent = new Intent(this, PodcastPreferences.class);
                startActivity(intent);
                break;
            case R.id.refresh:
                // The position is saved before expanding, so the refreshed list can scroll back to
                // the same row.
                saveListPosition();
                expandPlaylist();
                getEventName();
                getString(R.string.Podcast_1604926041_7645d11d31_activity_title);
                break;
            // Repeat items need a list; without one they report unhandled and go to super.
            case R.id.repeat_mode_all:
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
                } else {
                    result = false;
                }
                break;
            case R.id.repeat_mode_off:
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.OFF, null);
                } else {
                    result = false;
                }
                break;
            case R.id.repeat_mode_single:
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
                } else {
                    result = false;
                }
                break;
            // Share text, in order of preference: the service's now-playing text plus the current
            // item's uri when the service is prepared; otherwise the list's current item through
            // describeTrack; otherwise the activity title wrapped in listening_to.
            case R.id.share: {
                String text = "";
                if ((audioService != null) && (audioService.isPrepared())) {
                    String trackTitle = audioService.getNowPlayingText();
                    // The no_track placeholder is never shared as a title.
                    if ((trackTitle != null) && (trackTitle.length() > 0) && (!trackTitle.equals(getString(R.string.no_track)))) {
                        text = getString(R.string.listening_to, new Object[]{trackTitle});
                    }
                    AudioItem entry = audioService.getCurrentItem();
                    if (entry != null) {
                        if (text.length() > 0) {
                            text += " ";
                        }
                        text += entry.uri;
                    }
                } else if ((playlist != null) && (playlist.getCurrentIndex() != -1)) {
                    text = describeTrack(playlist.getCurrentItem());
                }
                String string = (text.length() == 0)
                        ? getString(R.string.listening_to, new Object[]{ActivityUtils.getActivityTitle(this, currentIndex)})
                        : text;
                Intent sendIntent = new Intent("android.intent.action.SEND");
                sendIntent.setType("text/plain");
                sendIntent.putExtra("android.intent.extra.TEXT", string);
                startActivity(sendIntent);
                break;
            }
            case R.id.shuffle_mode_off: {
                Playlist.ShuffleMode shuffleMode = Playlist.ShuffleMode.SEQUENTIAL;
                result = false;
                break;
            }
            case R.id.shuffle_mode_on: {
                Playlist.ShuffleMode shuffleMode = Playlist.ShuffleMode.SHUFFLE;
                result = false;
                break;
            }
            case R.id.stop:
                if (audioService != null) {
                    startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                }
                break;
            default:
                result = false;
                break;
        }

        return result || super.onOptionsItemSelected(item);
    }

    /**
     * Only expandable lists are reloaded on return. An EXPANDED manager status expands again,
     * SAVED reloads the file with a 24-hour max age, and other statuses do nothing.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if (playlistExpandable) {
            AdLoader.reset();
            PlaylistStatus status = Podcast_1604926041_7645d11d31_PlaylistManager.readStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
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
        configChanging = true;
        return super.onRetainCustomNonConfigurationInstance();
    }

    /**
     * The keys mirror those read in onCreate. The scroll offset is read from the live view only
     * while dialog 2 shows; otherwise no TrackInfoScrollY is written and onCreate falls back to 0.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (gettingTrackInfo != null) {
            outState.putParcelable("GettingTrackInfo", gettingTrackInfo);
        }
        outState.putString("LastBad7Html", lastBadHtml);
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        if (showingTrackInfo && (trackInfoView != null)) {
            View scroller = trackInfoView.findViewById(R.id.scrollview);
            if (scroller != null) {
                trackInfoScrollY = scroller.getScrollY();
                outState.putInt("TrackInfoScrollY", trackInfoScrollY);
            }
        }
        outState.putString("TrackInfoTitle", trackInfoTitle);
        outState.putString("TrackInfoAlbum", trackInfoAlbum);
        outState.putString("TrackInfoArtist", trackInfoArtist);
        outState.putString("TrackInfoYear", trackInfoYear);
        outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
        outState.putString("TrackInfoDescription", trackInfoDescription);

        outState.putBoolean("StartProgressWhenActionReady", refreshing);
        outState.putBoolean("NeedRefreshAction", needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);

        outState.putString("StatusText", statusText);
    }

    /**
     * Binds the playback service without starting it; playTrack and the play button start it. The
     * cache service is both started and bound, with BIND_ADJUST_WITH_ACTIVITY tying its priority
     * to this activity's visibility. Receivers are registered on the local broadcast manager only
     * when not already held.
     */
    @Override
    public void onStart() {
        super.onStart();
        playerType = PodcastPreferences.getPlayerType(this);
        Intent serviceIntent;
        if ((!serviceBound) && (!serviceStarted)) {
            serviceStarted = true;
            serviceIntent = new Intent("com.mivorio.dev468896.app500418.audio.action.START", null, this, AudioService.class);
            serviceIntent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
            bindService(serviceIntent, playbackConnection, Context.BIND_AUTO_CREATE);
        }

        if ((!audioCacheBound) && (!audioCacheStarted)) {
            audioCacheStarted = true;
            serviceIntent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.START", null, getApplicationContext(), AudioCacheService.class);
            startService(serviceIntent);
            bindService(serviceIntent, cacheConnection, BIND_AUTO_CREATE | BIND_ADJUST_WITH_ACTIVITY);
        } else if ((audioCacheBound) && (audioCache != null)) {
            audioCache.mergeAndDelete("audio_cache.dat");
            audioCache.setCurrentFile("Podcast_1604926041_7645d11d31_cache.dat");
        }

        if (audioCacheReceiver == null) {
            IntentFilter internalReceiver = new IntentFilter("com.mivorio.dev468896.app500418.AudioCache.broadcast.DOWNLOADED");
            internalReceiver.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.STATUS_CHANGE");
            internalReceiver.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.ALREADY_IN_CACHE");
            internalReceiver.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.DELETED");
            internalReceiver.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.LOADED");
            internalReceiver.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.CANCELLED");
            internalReceiver.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.ERROR");
            internalReceiver.addCategory("android.intent.category.DEFAULT");
            audioCacheReceiver = new AudioCacheServiceReceiver();
            if (audioCacheReceiver != null) {
                localBroadcastManager.registerReceiver(audioCacheReceiver, internalReceiver);
            }
        }

        if (audioServiceReceiver == null) {
            IntentFilter internalReceiver = new IntentFilter("com.mivorio.dev468896.app500418.broadcast.STATE_CHANGED");
            internalReceiver.addAction("com.mivorio.dev468896.app500418.broadcast.NOW_PLAYING_TEXT_CHANGED");
            internalReceiver.addAction("com.mivorio.dev468896.app500418.broadcast.POSITION_CHANGED");
            internalReceiver.addAction("com.mivorio.dev468896.app500418.broadcast.TRACK_CHANGED");
            internalReceiver.addAction("com.mivorio.dev468896.app500418.broadcast.ERROR");
            internalReceiver.addCategory("android.intent.category.DEFAULT");
            audioServiceReceiver = new AudioServiceReceiver();
            if (audioServiceReceiver != null) {
                localBroadcastManager.registerReceiver(audioServiceReceiver, internalReceiver);
            }
        }

        if (ringtoneReceiver == null) {
            IntentFilter internalReceiver = new IntentFilter("com.mivorio.dev468896.app500418.SetRingtoneService.RINGTONE_SET");
            internalReceiver.addAction("com.mivorio.dev468896.app500418.SetRingtoneService.ERROR");
            internalReceiver.addCategory("android.intent.category.DEFAULT");
            ringtoneReceiver = new SetRingtoneReceiver();
            if (ringtoneReceiver != null) {
                localBroadcastManager.registerReceiver(ringtoneReceiver, internalReceiver);
            }
        }

        if (playlistReceiver == null) {
            IntentFilter internalReceiver = new IntentFilter("com.mivorio.dev468896.app500418.Podcast_1604926041_7645d11d31.PlaylistManager.broadcast.PLAYLIST_LOADED");
            internalReceiver.addAction("com.mivorio.dev468896.app500418.Podcast_1604926041_7645d11d31.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            internalReceiver.addAction("com.mivorio.dev468896.app500418.Podcast_1604926041_7645d11d31.PlaylistManager.broadcast.PLAYLIST_SAVED");
            internalReceiver.addAction("com.mivorio.dev468896.app500418.Podcast_1604926041_7645d11d31.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            internalReceiver.addAction("com.mivorio.dev468896.app500418.Podcast_1604926041_7645d11d31.PlaylistManager.broadcast.ERROR");
            internalReceiver.addCategory("android.intent.category.DEFAULT");
            playlistReceiver = new PlaylistManagerReceiver();

            if (playlistReceiver != null) {
                localBroadcastManager.registerReceiver(playlistReceiver, internalReceiver);
            }
        }
    }

    /**
     * Teardown mirrors onStart. An expandable list is saved unless the manager is busy saving or
     * expanding. Then the cache sync is cancelled and the playback service unbound. The adapter is
     * detached from the cache before AudioCacheService.release runs and the cache is unbound.
     */
    @Override
    public void onStop() {
        super.onStop();

        if (playlistExpandable && !Podcast_1604926041_7645d11d31_PlaylistManager.isSavingOrExpanding(this)) {
            savePlaylist();
        }

        if (cacheSyncTask != null) {
            cacheSyncTask.cancel(true);
            cacheSyncTask = null;
        }

        if (serviceBound) {
            unbindService(playbackConnection);
            serviceBound = false;
            serviceStarted = false;
        }

        // The adapter is detached first, so rows stop reading a cache that is about to be
        // released.
        PlaylistAdapter2 adapter = (PlaylistAdapter2) recyclerView.getAdapter();
        if (adapter != null) {
            adapter.setCache((CacheSnapshot) null);
        }

        AudioCacheService.release(this, audioCache);

        if (audioCacheBound) {
            unbindService(cacheConnection);
            audioCacheBound = false;
            audioCacheStarted = false;
            audioCache = null;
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

        if (playlistReceiver != null) {
            localBroadcastManager.unregisterReceiver(playlistReceiver);
            playlistReceiver = null;
        }

        // The views are dropped so they are looked up again after the next start.
        trackTitleView = null;
        seekBar = null;
        stopRefreshAnimation();
    }

    @Override
    protected void onUserLeaveHint() {
    }

    /**
     * Item ids are list positions and group ids pick the action, matching those added in
     * onCreateItemContextMenu. An item id of -1 and unknown groups go to super; everything else
     * reports handled.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == -1) {
            return super.onContextItemSelected(item);
        }
        int groupId = item.getGroupId();
        AudioItem entry;
        // Group 6 stores the item and shows the spinner; preparing dialog 3 then starts the fetch.
        if (groupId == 6) {
            if (playlist != null) {
                entry = playlist.getItem(itemId);
                if (entry != null) {
                    gettingTrackInfo = entry;
                    showDialog(3);
                }
            }
            return true;
        }
        Intent cacheServiceIntent;
        switch (groupId) {
            // Ringtone kinds 1 to 3 go through the write-settings permission first if needed, then
            // the storage permission. Either step can defer through pendingRequestCode and
            // pendingTrackPosition.
            case 1:
                if (ringtoneAllowed) {
                    if (canWriteSettings()) {
                        checkStoragePermission(1, itemId);
                    } else {
                        requestWriteSettingsPermission(1, itemId);
                    }
                }
                break;
            case 2:
                if (notificationAllowed) {
                    if (canWriteSettings()) {
                        checkStoragePermission(2, itemId);
                    } else {
                        requestWriteSettingsPermission(2, itemId);
                    }
                }
                break;
            case 3:
                if (alarmAllowed) {
                    if (canWriteSettings()) {
                        checkStoragePermission(3, itemId);
                    } else {
                        requestWriteSettingsPermission(3, itemId);
                    }
                }
                break;
            case 4:
                if (shareEnabled) {
                    Intent shareIntent = null;
                    if (playlist != null) {
                        entry = playlist.getItem(itemId);
                        if (entry != null) {
                            String description = describeTrack(entry);
                            String text = (description.length() == 0)
                                    ? getString(R.string.listening_to, new Object[]{ActivityUtils.getActivityTitle(this, currentIndex)})
                                    : description;
                            shareIntent = new Intent("android.intent.action.SEND");
                            shareIntent.setType("text/plain");
                            shareIntent.putExtra("android.intent.extra.TEXT", text);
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
                break;
            // Download and play, skipped for live streams and for items that cannot be downloaded.
            // The play PendingIntent gets its own request code. A bound cache downloads directly;
            // otherwise AudioCacheService is started with a DOWNLOAD intent carrying the uri, the
            // autoplay flag and the PendingIntent.
            case 11:
                if (playlist != null) {
                    entry = playlist.getItem(itemId);
                    if ((entry != null) && entry.isDownloadable() && !entry.type.isLiveStream()) {
                        int requestCode = RequestCodes.next();
                        PendingIntent autoPlayIntent = createPlayPendingIntent(this, playlist, itemId, entry.title, requestCode);
                        if (autoPlayIntent != null) {
                            if (audioCache != null) {
                                audioCache.download(entry.uri, false, true, autoPlayIntent);
                            } else {
                                cacheServiceIntent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                cacheServiceIntent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", entry.uri);
                                cacheServiceIntent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY", true);
                                cacheServiceIntent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY_INTENT", autoPlayIntent);
                                startService(cacheServiceIntent);
                            }
                            getEventName();
                            getString(R.string.Podcast_1604926041_7645d11d31_activity_title);
                        } else {
                            Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
                        }
                    }
                }
                break;
            // Download only, with the same checks and no play intent; the intent path sets
            // AUTOPLAY to false.
            case 12:
                if (playlist != null) {
                    entry = playlist.getItem(itemId);
                    if ((entry != null) && entry.isDownloadable() && !entry.type.isLiveStream()) {
                        if (audioCache == null) {
                            cacheServiceIntent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                            cacheServiceIntent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", entry.uri);
                            cacheServiceIntent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY", false);
                            startService(cacheServiceIntent);
                        } else {
                            audioCache.download(entry.uri, false);
                        }
                    }
                }
                break;
            // Cancel needs a bound cache; without one nothing happens.
            case 13:
                if ((playlist != null) && (audioCache != null)) {
                    entry = playlist.getItem(itemId);
                    if (entry != null) {
                        audioCache.cancelDownload(entry.uri);
                    }
                }
                break;
            // Stream and play both go through playTrack, which resumes at the cache's saved
            // position.
            case 14:
            case 15:
                playTrack(itemId);
                getEventName();
                getString(R.string.Podcast_1604926041_7645d11d31_activity_title);
                break;
            // Pause and stop act only when the service holds this list and the item is its current
            // track.
            case 16:
                if ((audioService != null) && (playlist != null)
                        && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(itemId)) {
                    audioService.playerType = 2;
                    audioService.setAutoPlay(true);
                    startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
                }
                break;
            case 17:
                if ((audioService != null) && (playlist != null)
                        && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(itemId)) {
                    audioService.playerType = 2;
                    audioService.setAutoPlay(true);
                    startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                }
                break;
            // Rewind. For the playing item, the service seeks to 0 and the saved position is
            // reset. For any other item, only the saved position is reset, which needs a bound
            // cache. The rows redraw when either happened.
            case 18:
                if ((audioService != null) && (playlist != null)) {
                    boolean rewound = false;
                    if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(itemId)) {
                        audioService.playerType = 2;
                        audioService.setAutoPlay(true);
                        audioService.seekTo(0);
                        if (audioCache != null) {
                            audioCache.setPosition(playlist.getUri(itemId), 0);
                        }
                        rewound = true;
                    } else if (audioCache != null) {
                        audioCache.setPosition(playlist.getUri(itemId), 0);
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
            // Delete goes directly to a bound cache, or as a DELETE intent to AudioCacheService.
            case 19:
                if (playlist != null) {
                    entry = playlist.getItem(itemId);
                    if (entry != null) {
                        if (audioCache == null) {
                            cacheServiceIntent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                            cacheServiceIntent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", entry.uri);
                            startService(cacheServiceIntent);
                        } else {
                            audioCache.delete(entry.uri);
                        }
                    }
                }
                break;
            default:
                return super.onContextItemSelected(item);
        }

        return true;
    }

    @Override
    public final void onItemClick(int position) {
        // Negative positions are ignored. The episode screen gets the shown list through
        // setCurrentPlaylist and the position as TRACK_INDEX, and is started through
        // AdLoader.showInterstitial, not startActivity.
        if (position < 0) {
            return;
        }
        Intent intent = new Intent(this, Podcast_1604926041_7645d11d31_Episode.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("TRACK_INDEX", position);
        Podcast_1604926041_7645d11d31_PlaylistManager.setCurrentPlaylist(playlist);

        AdLoader.showInterstitial(this, new IntentLauncher(this, intent));
    }

    /**
     * Offers entries according to the item's cache status and the live player. Downloadable remote
     * items not yet cached get download, cancel, stream and player controls. Cached, local or
     * other items get play, player controls and delete. Only Share is offered while the cache is
     * unbound.
     */
    @Override
    public final void onCreateItemContextMenu(ContextMenu menu, int position) {
        if ((playlist == null) || (!playlist.isValidIndex(position))) {
            return;
        }
        AudioItem entry = playlist.getItem(position);
        if (entry != null) {
            menu.setHeaderTitle(entry.title);
        } else {
            menu.setHeaderTitle(R.string.audio_context_menu_title);
        }

        if (audioCache != null) {
            boolean isPlayingThisPlaylist = true;
            if ((entry != null) && entry.isDownloadable() && !entry.isLocalFile() && !audioCache.isCached(entry.uri)) {
                if (offlineCacheEnabled) {
                    CacheItem.CacheStatus downloadStatus = audioCache.getStatus(entry.uri);
                    // Example: an uncached remote episode with status NONE, while the service is
                    // on another list, gets Download and play, Download and Stream. It also gets
                    // Rewind if the cache holds a position above 0, and then Share.
                    boolean canDownload = (downloadStatus != CacheItem.CacheStatus.QUEUED)
                            && (downloadStatus != CacheItem.CacheStatus.DOWNLOADING)
                            && (downloadStatus != CacheItem.CacheStatus.DOWNLOADED)
                            && (downloadStatus != CacheItem.CacheStatus.PLAYING);
                    if (canDownload) {
                        if (audioCache.getStatus(entry.uri) != CacheItem.CacheStatus.STREAMING) {
                            menu.add(11, position, 0, R.string.audio_context_menu_download_and_play);
                        }
                        menu.add(12, position, 0, R.string.audio_context_menu_download);
                    }
                }
                if (audioCache.getStatus(entry.uri) == CacheItem.CacheStatus.DOWNLOADING) {
                    menu.add(13, position, 0, R.string.audio_context_menu_cancel_download);
                }
                CacheItem.CacheStatus streamStatus = audioCache.getStatus(entry.uri);
                boolean canStream = (streamStatus != CacheItem.CacheStatus.STREAMING)
                        && (streamStatus != CacheItem.CacheStatus.DOWNLOADING)
                        && (streamStatus != CacheItem.CacheStatus.DOWNLOADED)
                        && (streamStatus != CacheItem.CacheStatus.PLAYING);
                if (canStream) {
                    menu.add(14, position, 0, R.string.audio_context_menu_stream);
                }
                // isPlayingThisPlaylist stays true only when the service holds this list and this
                // row is its current index.
                if (!((audioService != null) && playlist.isSamePlaylist(audioService.getPlaylist())) || !playlist.isCurrentIndex(position)) {
                    isPlayingThisPlaylist = false;
                }
                // In this branch pause and stop follow the live service state; the other branch
                // reads the list's stored state.
                if ((isPlayingThisPlaylist) && (audioService.isPlaying())) {
                    menu.add(16, position, 0, R.string.audio_context_menu_pause);
                }
                if ((isPlayingThisPlaylist) && ((audioService.isPlaying()) || (audioService.isPaused()))) {
                    menu.add(17, position, 0, R.string.audio_context_menu_stop);
                    if ((audioService != null) && (audioService.getPosition() > 0)) {
                        menu.add(18, position, 0, R.string.audio_context_menu_rewind);
                    }
                } else if (audioCache.getPosition(entry.uri) > 0) {
                    menu.add(18, position, 0, R.string.audio_context_menu_rewind);
                }
            } else {
                if (!((audioService != null) && playlist.isSamePlaylist(audioService.getPlaylist())) || !playlist.isCurrentIndex(position)) {
                    isPlayingThisPlaylist = false;
                }
                // The list's state, which syncPlaylistWithService copies from the service, decides
                // the entries. Play is offered unless this row is the one playing.
                AudioService.PlaybackState playbackState = playlist.state;
                if ((!isPlayingThisPlaylist) || (playbackState != AudioService.PlaybackState.Playing)) {
                    menu.add(15, position, 0, R.string.audio_context_menu_play);
                }
                if (isPlayingThisPlaylist) {
                    if ((playbackState == AudioService.PlaybackState.Playing) || (playbackState == AudioService.PlaybackState.Preparing)) {
                        menu.add(16, position, 0, R.string.audio_context_menu_pause);
                    }
                    if (playbackState != AudioService.PlaybackState.Stopped) {
                        menu.add(17, position, 0, R.string.audio_context_menu_stop);
                    }
                    if ((audioService != null) && (audioService.getPosition() > 0)) {
                        menu.add(18, position, 0, R.string.audio_context_menu_rewind);
                    }
                } else if (audioCache.getPosition(entry.uri) > 0) {
                    menu.add(18, position, 0, R.string.audio_context_menu_rewind);
                }
                if ((entry != null) && (audioCache.isCached(entry.uri))) {
                    menu.add(19, position, 0, R.string.audio_context_menu_delete);
                }
            }
        }

        if (shareEnabled) {
            menu.add(4, position, 0, R.string.audio_context_menu_share);
        }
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

    /**
     * Applies the playlist manager's results to the activity.
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.mivorio.dev468896.app500418.Podcast_1604926041_7645d11d31.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
                // Computed against the old list, before it is replaced. It is true when the
                // service holds no list or an equal one, and in that case the new instance is
                // handed to the service below.
                boolean thisListIsPlaying = (audioService != null) && (audioService.getPlaylist() == null || audioService.getPlaylist().isSamePlaylist(playlist));
                Playlist.RepeatMode repeatMode = Playlist.RepeatMode.OFF;
                Playlist.ShuffleMode shuffleMode = getShuffleMode();
                Playlist loadedPlaylist = Podcast_1604926041_7645d11d31_PlaylistManager.getCurrentPlaylist();
                if (loadedPlaylist != null) {
                    // The manager's list replaces ours. Repeat is reset to OFF and the shuffle
                    // mode reapplied, then the cursor is synced with the service, the rows
                    // refreshed and the list saved again.
                    playlist = loadedPlaylist;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;
                    syncPlaylistWithService(playlist);
                    refreshList();
                    savePlaylist();
                    if (thisListIsPlaying) {
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 2;
                    }
                    supportInvalidateOptionsMenu();
                }
            } else if ("com.mivorio.dev468896.app500418.Podcast_1604926041_7645d11d31.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
                // No saved list could be used, so the list is fetched and expanded instead.
                expandPlaylist();
            } else if ("com.mivorio.dev468896.app500418.Podcast_1604926041_7645d11d31.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
                boolean thisListIsPlaying = (audioService != null) && (audioService.getPlaylist() == null || audioService.getPlaylist().isSamePlaylist(playlist));
                Playlist.RepeatMode repeatMode = Playlist.RepeatMode.OFF;
                Playlist.ShuffleMode shuffleMode = getShuffleMode();
                // Same as loading, but without the extra save, since the expand request already
                // asked for one. The refresh animation ends after this branch.
                Playlist loadedPlaylist = Podcast_1604926041_7645d11d31_PlaylistManager.getCurrentPlaylist();
                if (loadedPlaylist != null) {
                    playlist = loadedPlaylist;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;
                    syncPlaylistWithService(playlist);
                    refreshList();
                    if (thisListIsPlaying) {
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 2;
                    }
                    supportInvalidateOptionsMenu();
                }
                stopRefreshAnimation();
            } else if (!"com.mivorio.dev468896.app500418.Podcast_1604926041_7645d11d31.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)
                    && "com.mivorio.dev468896.app500418.Podcast_1604926041_7645d11d31.PlaylistManager.broadcast.ERROR".equals(action)) {
                // The status extra is parsed with PlaylistStatus.valueOf, which throws
                // IllegalArgumentException for a name that is not a constant.
                String name = intent.getStringExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.STATUS");
                if (name != null) {
                    PlaylistStatus status = PlaylistStatus.valueOf(name);
                    switch (status) {
                        case ERROR_EXPANDING:
                            stopRefreshAnimation();
                            // The feed could not be had: say so rather than leave the list empty.
                            Toast.makeText(Podcast_1604926041_7645d11d31.this, R.string.playback_error_no_playlist, Toast.LENGTH_LONG).show();
                            break;
                        default:
                            break;
                    }
                }
            }
        }
    }

    /**
     * Keeps the rows in step with the cache service.
     */
    public class AudioCacheServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            String url;
            if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.DOWNLOADED".equals(action)
                    || "com.mivorio.dev468896.app500418.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
                url = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
                if ((url != null) && (url.length() > 0) && (playlist != null)) {
                    playlist.indexOfUri(url);
                }
            } else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.DELETED".equals(action)) {
                // The toast shows only when the deleted uri belongs to this list.
                url = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
                if ((url != null) && (url.length() > 0) && (playlist != null)) {
                    int index = playlist.indexOfUri(url);
                    if (index != -1) {
                        Toast.makeText(Podcast_1604926041_7645d11d31.this, R.string.downloaded_file_deleted, Toast.LENGTH_LONG).show();
                    }
                }
            } else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.LOADED".equals(action)) {
                // Only loads of the shared file or this podcast's own file trigger a resync; other
                // cache files are ignored.
                String path = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FILENAME");
                if ((path != null)
                        && ((path.equals("audio_cache.dat")) || (path.equals("Podcast_1604926041_7645d11d31_cache.dat")))) {
                    cacheSyncTask = new CacheSyncTask();
                    if (cacheSyncTask != null) {
                        cacheSyncTask.execute();
                    }
                    RecyclerView.Adapter adapter = recyclerView.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
            } else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.CANCELLED".equals(action)) {
            } else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.ERROR".equals(action)) {
                // Any non-empty error text from the cache is toasted.
                String text = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.ERROR_MESSAGE");
                if ((text != null) && (text.length() > 0)) {
                    Toast.makeText(Podcast_1604926041_7645d11d31.this, text, Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    /**
     * Player updates for this screen.
     */
    public class AudioServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Broadcasts are ignored entirely while the service holds another list.
            if (!isCurrentPlaylistPlaying()) {
                return;
            }

            if ("com.mivorio.dev468896.app500418.broadcast.STATE_CHANGED".equals(action)) {
                intent.getStringExtra("com.mivorio.dev468896.app500418.extra.STATE");
                intent.getIntExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 0);
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if ("com.mivorio.dev468896.app500418.broadcast.POSITION_CHANGED".equals(action)) {
                if (seekBar != null) {
                    // A missing SEEK_POSITION extra counts as 0.
                    int progress = intent.getIntExtra("com.mivorio.dev468896.app500418.extra.SEEK_POSITION", 0);
                    seekBar.setProgress(progress);
                    String playedTime = FormatUtils.formatMilliseconds(progress);
                    if (currentTimeView == null) {
                        currentTimeView = (TextView) findViewById(R.id.time_current);
                    }
                    if (currentTimeView != null) {
                        currentTimeView.setText(playedTime);
                    }
                }
            } else if ("com.mivorio.dev468896.app500418.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
            } else if ("com.mivorio.dev468896.app500418.broadcast.TRACK_CHANGED".equals(action)) {
            } else if ("com.mivorio.dev468896.app500418.broadcast.ERROR".equals(action)) {
                // Player errors replace the track title text, and therefore also the saved
                // StatusText.
                String text = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.ERROR_MESSAGE");
                if (text != null) {
                    setTrackTitle(text);
                }
            }
        }
    }

    // Brings the cache entries of this playlist in line with the files on disk and the player state
    final class CacheSyncTask extends AsyncTask {
        public CacheSyncTask() {
        }

        /**
         * Runs off the UI thread, reading the activity's fields. It returns whether any cache
         * entry changed, and the loops stop before the next item once the task is cancelled.
         */
        @Override
        protected final Object doInBackground(Object[] params) {
            final AudioCacheService cache = audioCache;
            final AudioService audioService = Podcast_1604926041_7645d11d31.this.audioService;
            boolean cacheChanged = false;

            boolean thisPlaylistIsPlaying;
            int count;
            int i;
            if ((playlist != null) && (cache != null)) {
                // When storage is unavailable, keepInCache makes downloaded false, so every entry
                // of this list marked downloaded is unmarked.
                boolean keepInCache = StorageUtils.isStorageAvailable();
                boolean startQueuedDownloads = StorageUtils.isStreamAllowed();
                if (audioService != null) {
                    thisPlaylistIsPlaying = playlist.isSamePlaylist(audioService.getPlaylist());
                    // When the service holds another list, AudioItem.empty() is the comparison
                    // item instead of the service's current item.
                    AudioItem entry = thisPlaylistIsPlaying ? audioService.getCurrentItem() : AudioItem.empty();
                    count = playlist.size();
                    for (i = 0; (i < count) && (!isCancelled()); i++) {
                        AudioItem track = playlist.getItem(i);
                        if (track != null) {
                            String url = track.uri;
                            boolean isCurrentEntry = track.isSameAs(entry);
                            if (cache.contains(url)) {
                                CacheItem cacheItem = cache.getCacheItem(url);
                                boolean downloaded;
                                // Two repairs. An entry marked downloaded whose file is gone is
                                // unmarked. An entry whose status says DOWNLOADED but is not
                                // marked gets marked if its file exists; otherwise its status
                                // drops to NONE. Example: a file deleted outside the app hits the
                                // first case.
                                if (cacheItem.downloaded) {
                                    downloaded = (keepInCache) && (isCachedFileExisting(cache, cacheItem.fileName));
                                    if (!downloaded) {
                                        cache.setDownloaded(url, false);
                                        cacheChanged = true;
                                    }
                                } else if (cacheItem.status == CacheItem.CacheStatus.DOWNLOADED) {
                                    downloaded = (keepInCache) && (isCachedFileExisting(cache, cacheItem.fileName));
                                    if (downloaded) {
                                        cache.setDownloaded(url, true);
                                    } else {
                                        cache.setStatus(url, CacheItem.CacheStatus.NONE);
                                    }
                                    cacheChanged = true;
                                }
                                CacheItem.CacheStatus cacheStatus = cacheItem.status;
                                // With streaming allowed, queued downloads of downloadable
                                // non-live items restart. A PLAYING or STREAMING status on any
                                // item other than this list's current one becomes STOPPED.
                                if ((startQueuedDownloads) && (cacheStatus == CacheItem.CacheStatus.QUEUED)) {
                                    if ((track.isDownloadable()) && (!track.type.isLiveStream())) {
                                        cache.download(track.uri, false);
                                    }
                                } else if ((cacheStatus == CacheItem.CacheStatus.PLAYING) || (cacheStatus == CacheItem.CacheStatus.STREAMING)) {
                                    if ((!thisPlaylistIsPlaying) || (!isCurrentEntry)) {
                                        cache.setStatus(url, CacheItem.CacheStatus.STOPPED);
                                        cacheChanged = true;
                                    }
                                }
                            }
                            // The current item's status follows the service: STREAMING or PLAYING
                            // while playing, PAUSED while paused. In any other state the item is
                            // left as it is and no change is counted.
                            if ((thisPlaylistIsPlaying) && (isCurrentEntry)) {
                                if (audioService.isPlaying()) {
                                    if (audioService.isStreaming()) {
                                        cache.setStatus(url, CacheItem.CacheStatus.STREAMING);
                                    } else {
                                        cache.setStatus(url, CacheItem.CacheStatus.PLAYING);
                                    }
                                } else if (audioService.isPaused()) {
                                    cache.setStatus(url, CacheItem.CacheStatus.PAUSED);
                                } else {
                                    continue;
                                }
                                cacheChanged = true;
                            }
                        }
                    }
                } else {
                    // Without a service, only the downloaded-file repairs run and play statuses
                    // are left untouched.
                    count = playlist.size();
                    for (i = 0; (i < count) && (!isCancelled()); i++) {
                        AudioItem entry = playlist.getItem(i);
                        if (entry != null) {
                            String url = entry.uri;
                            if (cache.contains(url)) {
                                CacheItem item = cache.getCacheItem(url);
                                boolean downloaded;
                                if (item.downloaded) {
                                    downloaded = (keepInCache) && (isCachedFileExisting(cache, item.fileName));
                                    if (!downloaded) {
                                        cache.setDownloaded(url, false);
                                        cacheChanged = true;
                                    }
                                } else if (item.status == CacheItem.CacheStatus.DOWNLOADED) {
                                    downloaded = (keepInCache) && (isCachedFileExisting(cache, item.fileName));
                                    if (downloaded) {
                                        cache.setDownloaded(url, true);
                                    } else {
                                        cache.setStatus(url, CacheItem.CacheStatus.NONE);
                                    }
                                    cacheChanged = true;
                                }
                            }
                        }
                    }
                }
            } else if ((playlist != null) && (cache == null)) {
            }
            return cacheChanged;
        }

        @Override
        protected final void onPostExecute(Object result) {
            // A cancelled task does not redraw, and neither does a run that changed nothing.
            Boolean changed = (Boolean) result;
            if ((!isCancelled()) && changed && (recyclerView != null)) {
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }

        @Override
        protected final void onCancelled() {
        }
    }
}
