/*
 * Shows a podcast's episodes from a playlist and lets the user play, stream, download, delete,
 * share or inspect each one, keeping the list in step with a bound playback service and a bound
 * download cache. The playlist is either built straight from resource arrays or, when it is
 * expandable, loaded from a saved JSON file and expanded through a playlist-manager service, with
 * results coming back as local broadcasts. onStart binds both services and registers four
 * broadcast receivers, and onStop saves the playlist, cancels the cache sync, unbinds and
 * unregisters. Because of this, code that touches audioService or audioCache checks them for null.
 * A background task matches the cached state of playlist items to the files on storage and to the
 * player's state, then redraws the adapter. Track details are fetched behind a progress dialog and
 * then shown in a second dialog whose text is kept in fields that survive recreation.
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

/**
 * The activity is the click listener for the player buttons and the adapter's item-click and
 * context-menu listener; refreshList passes the activity itself to the PlaylistAdapter2
 * constructor.
 */
public class Podcast_1604905530_b0e71dfbfd extends MivorioActivity implements View.OnClickListener, PlaylistAdapter2.ContextMenuListener, PlaylistAdapter2.ItemClickListener {

    /**
     * Static, so one value serves every instance; when false the context menu offers neither
     * Download nor Download and Play for an uncached item, though Cancel Download and Stream can
     * still appear.
     */
    private static boolean cacheMenuEnabled = true;
    /**
     * Static helper asked by isAdEnabled whether ads show on this screen.
     */
    private static MivorioActivity.AdHelper adHelper = new MivorioActivity.AdHelper();

    /**
     * Context-menu group IDs: onContextItemSelected switches on the group while the menu item ID
     * carries the playlist position. Groups 1, 2 and 3 are also used as permission request codes,
     * so onRequestPermissionsResult can tell which kind of sound was being set.
     */
    private static final int MENU_GROUP_RINGTONE = 1;
    private static final int MENU_GROUP_NOTIFICATION = 2;
    private static final int MENU_GROUP_ALARM = 3;
    private static final int MENU_GROUP_SHARE = 4;
    private static final int MENU_GROUP_TRACK_INFO = 6;
    private static final int MENU_GROUP_DOWNLOAD_AND_PLAY = 11;
    private static final int MENU_GROUP_DOWNLOAD = 12;
    private static final int MENU_GROUP_CANCEL_DOWNLOAD = 13;
    private static final int MENU_GROUP_STREAM = 14;
    private static final int MENU_GROUP_PLAY = 15;
    private static final int MENU_GROUP_PAUSE = 16;
    private static final int MENU_GROUP_STOP = 17;
    private static final int MENU_GROUP_REWIND = 18;
    private static final int MENU_GROUP_DELETE = 19;

    /**
     * Request code for the system write-settings screen; onActivityResult resumes the pending
     * ringtone flow only for this code.
     */
    private static final int WRITE_SETTINGS = 50;

    private int savedPosition;
    private String statusText;
    /**
     * Taken from the WeakBinder when the service connects and cleared in onDestroy; it can be null
     * before binding or when the weak reference has gone, so each use is guarded.
     */
    private AudioService audioService;
    private AudioServiceReceiver audioServiceReceiver;
    /**
     * cacheBound is true from the cache connection until onStop unbinds; cacheBindPending stops
     * onStart from starting a second bind while one is already pending.
     */
    private boolean cacheBound;
    private boolean cacheBindPending;
    private AudioCacheService audioCache;
    private AudioCacheServiceReceiver audioCacheReceiver;
    private SetRingtoneReceiver ringtoneReceiver;
    private PlaylistManagerReceiver playlistManagerReceiver;
    private LocalBroadcastManager broadcastManager;
    /**
     * Only the most recently started sync task is kept here, for onStop to cancel.
     */
    private CacheSyncTask cacheSyncTask;
    private View trackInfoView;
    /**
     * Text for the track-info dialog (id 2). setTrackInfo fills these fields, onPrepareDialog
     * reads them, and onSaveInstanceState and onCreate carry them across recreation so the dialog
     * can be rebuilt. trackInfoScrollY is the description's scroll offset.
     */
    int trackInfoScrollY;
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * The item whose details are being fetched while progress dialog 3 is up. It is saved as
     * GettingTrackInfo, and onCreate treats a restored value as track info still on screen.
     */
    AudioItem pendingItem;
    /**
     * The running track-info fetch; it is cancelled when the progress dialog is cancelled or the
     * activity is destroyed.
     */
    TrackInfoTask infoTask;
    /**
     * A live stream whose URI equals this value is shown with empty metadata instead of being
     * fetched; see isNewHtml. volatile makes writes visible across threads.
     */
    volatile String lastBadHtml;
    /**
     * True when the resource arrays describe a playlist that the manager must expand. It decides
     * whether the playlist is loaded at start, saved in onStop and reloaded in onRestart.
     */
    private boolean playlistExpandable;
    private boolean refreshOnResume;
    private boolean retainingInstance;
    protected RecyclerView recycler;
    protected LinearLayoutManager layoutManager;
    private MenuItem refreshMenuItem;
    /**
     * progressActive records that the refresh indicator should spin once the refresh menu item
     * exists. needRefreshAction decides whether that item is kept in the options menu at all.
     */
    private boolean progressActive;
    private boolean needRefreshAction;
    boolean showingTrackInfo;
    private Playlist playlist;
    private CacheSnapshot playbackController;
    private SeekBar seekBar;
    private TextView currentTimeView;
    private TextView trackTitleView;
    int trackIndex = -1;
    /**
     * -1 means nothing is pending. These fields carry the chosen menu group and playlist position
     * across the write-settings screen and the storage permission dialog, and the paths that
     * finish or abandon that flow reset both.
     */
    private int pendingRingtoneType = -1;
    private int pendingPosition = -1;
    private PlayerType playerType = PlayerType.STREAM;
    private Toast statusToast = null;
    private int unsetRequestId = -536870913;
    private int unsetRequestCode = -536870913;
    /**
     * audioBindPending stops onStart and playTrack from binding again while a bind is in flight;
     * onStop clears both flags after unbinding.
     */
    private boolean audioBound = false;
    private boolean audioBindPending = false;
    private boolean ringtoneMenuShown = false;
    private boolean notificationMenuShown = false;
    private boolean alarmMenuShown = false;
    private boolean shareMenuEnabled = true;
    private boolean shareOnActionBar = true;
    private boolean titleVisible = false;
    /**
     * Created with the no-argument constructor, so it posts to the looper of the thread that built
     * the activity. Track-info results are passed through it before any dialog is touched.
     */
    private final Handler handler = new Handler();
    private int displayRotation = -1;
    /**
     * Track index taken from the launching intent's AutoPlayTrack extra. Whichever of the service
     * connection or refreshList first sees both a playlist and the service plays it, then resets
     * it to -1 so it plays once.
     */
    private int pendingAutoPlayTrack = -1;

    /**
     * Binding to the playback service decides which playlist instance the activity and the service
     * share.
     */
    private ServiceConnection audioConnection = new ServiceConnection() {
        @Override
        public final void onServiceConnected(ComponentName className, IBinder service) {
            // The binder holds only a weak reference to the service, so get() may return null; the
            // block below runs only when both the service and a playlist are present.
            audioService = (AudioService) ((WeakBinder) service).reference.get();
            audioBound = true;
            if (playlist != null && audioService != null) {
                Playlist servicePlaylist = audioService.getPlaylist();
                // When the service already holds a non-empty playlist equal to ours by
                // isSamePlaylist, the activity adopts the service's instance so both share one
                // current index and state. A different non-empty playlist in the service is left
                // alone.
                if (servicePlaylist != null && servicePlaylist.size() != 0) {
                    if (playlist.isSamePlaylist(servicePlaylist)) {
                        playlist = servicePlaylist;
                        audioService.playerType = 2;
                        audioService.setAutoPlay(true);
                        PlaylistAdapter2 adapter = (PlaylistAdapter2) recycler.getAdapter();
                        if (adapter != null) {
                            adapter.setPlaylist(servicePlaylist);
                        }
                    }
                } else {
                    // The service has no playlist or an empty one, so it is handed ours, with
                    // player type 2 and auto-play on, as elsewhere in this class.
                    audioService.setPlaylist(playlist);
                    audioService.playerType = 2;
                    audioService.setAutoPlay(true);
                }

                // Cache sync runs now because it reads the player's current item and state, which
                // only became reachable with the connection.
                startCacheSync();

                // A pending AutoPlayTrack wins over refreshOnResume; either one is consumed here
                // so refreshList will not start playback a second time.
                if (pendingAutoPlayTrack >= 0) {
                    playTrack(pendingAutoPlayTrack);
                    pendingAutoPlayTrack = -1;
                    refreshOnResume = false;
                } else if (refreshOnResume) {
                    playTrack(0);
                    refreshOnResume = false;
                }
            }
            // The options menu is rebuilt because the visibility of Go to Current Track depends on
            // the service's playlist.
            Podcast_1604905530_b0e71dfbfd.this.supportInvalidateOptionsMenu();
        }

        @Override
        public final void onServiceDisconnected(ComponentName className) {
            audioBound = false;
        }
    };

    /**
     * On connection, the general cache file audio_cache.dat is merged in and this screen's own
     * cache file becomes current, then the adapter receives the cache and a sync starts.
     */
    private ServiceConnection cacheConnection = new ServiceConnection() {
        @Override
        public final void onServiceConnected(ComponentName className, IBinder service) {
            audioCache = (AudioCacheService) ((WeakBinder) service).reference.get();
            cacheBound = true;
            audioCache.mergeAndDelete("audio_cache.dat");
            audioCache.setCurrentFile("Podcast_1604905530_b0e71dfbfd_cache.dat");
            // Auto-play is turned on only when the service is already playing this same playlist.
            if (audioService != null && playlist != null
                    && playlist.isSamePlaylist(audioService.getPlaylist())) {
                audioService.setAutoPlay(true);
            }
            PlaylistAdapter2 adapter = (PlaylistAdapter2) recycler.getAdapter();
            if (adapter != null) {
                adapter.setCache(audioCache);
            }
            startCacheSync();
        }

        @Override
        public final void onServiceDisconnected(ComponentName className) {
            // After the cache service disconnects, the adapter's cache is cleared so rows stop
            // reading from a service that is gone.
            cacheBound = false;
            playbackController = null;
            PlaylistAdapter2 adapter = (PlaylistAdapter2) recycler.getAdapter();
            if (adapter != null) {
                adapter.setCache((CacheSnapshot) null);
            }
        }
    };

    /**
     * Each tick flips titleVisible after applying it, so the current-time label alternates between
     * shown and hidden.
     */
    private BlinkTimer blinkTimer = new BlinkTimer(new Runnable() {

        @Override
        public final void run() {
            if (currentTimeView != null) {
                currentTimeView.setVisibility(titleVisible ? View.VISIBLE : View.INVISIBLE);
                titleVisible = !titleVisible;
            }
        }
    });

    /**
     * A Runnable that will be run to update the progress indicator
     * that shows the current audio position.  As long as the playback is playing
     * it will automatically post a message to run it again in 1000ms.
     */
    private Runnable progressUpdater = new Runnable() {

        @Override
        public final void run() {
            if (audioService != null && seekBar != null) {
                int seekPosition = audioService.getPosition();
                // A position of -1 sets the bar to -1 and shows 0:00. Any other value is shown as
                // formatted minutes and seconds, for example 75000 ms as 1:15.
                if (seekPosition != -1) {
                    seekBar.setProgress(seekPosition);
                    setCurrentTimeText(FormatUtils.formatMilliseconds(seekPosition));
                } else {
                    seekBar.setProgress(seekPosition);
                    setCurrentTimeText("0:00");
                }
                if (audioService.isPlaying()) {
                    // re-run this method in another second, so that it can update the progress bar
                    seekBar.postDelayed(progressUpdater, 1000L);
                }
            }
        }
    };

    /**
     * Collapses the refresh action view if the menu exists, and clears progressActive so a later
     * onCreateOptionsMenu does not start the indicator again.
     */
    private void stopRefreshIndicator() {
        if (this.refreshMenuItem != null)
            MenuItemCompat.collapseActionView(this.refreshMenuItem);
        this.progressActive = false;
    }

    /**
     * The playlist is handed to the manager through its static setCurrentPlaylist before the SAVE service
     * call starts. The json file name is passed as an extra.
     */
    private void savePlaylist() {
        // It uses the same JSON file name as loadPlaylist and expandPlaylist, so a later LOAD
        // reads what this SAVE writes.
        Intent intent = new Intent("com.mivorio.dev468896.app500418.Podcast_1604905530_b0e71dfbfd.PlaylistManager.action.SAVE", null, this, Podcast_1604905530_b0e71dfbfd_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME", "Podcast_1604905530_b0e71dfbfd_playlist.json");
        Podcast_1604905530_b0e71dfbfd_PlaylistManager.setCurrentPlaylist(this.playlist);
        startService(intent);
    }

    /**
     * Wraps buildPlayIntent in a service PendingIntent. Download and Play hands it to the cache
     * together with the autoplay flag.
     */
    static PendingIntent buildPlayPendingIntent(Context context, Playlist playlist, int trackIndex, String trackTitle, int requestCode) {
        return PendingIntent.getService(context, requestCode,
                buildPlayIntent(context, playlist, trackIndex, trackTitle), 0);
    }

    /**
     * Builds a PLAY request for the audio service with the track index, player type 2, the
     * playlist ID when there is a playlist, the manager's action prefix and, if it is non-empty,
     * the track title.
     */
    private static Intent buildPlayIntent(Context context, Playlist playlist, int trackIndex, String trackTitle) {
        Intent playIntent = new Intent("com.mivorio.dev468896.app500418.audio.action.PLAY", null,
                context, AudioService.class);
        playIntent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", trackIndex);
        playIntent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
        if (playlist != null)
            playIntent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYLIST_ID", playlist.id);
        playIntent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYLIST_MANAGER_PREFIX",
                Podcast_1604905530_b0e71dfbfd_PlaylistManager.getActionPrefix());
        if (trackTitle != null && !trackTitle.isEmpty())
            playIntent.putExtra("com.mivorio.dev468896.app500418.extra.TITLE",
                    trackTitle);
        // A PendingIntent that loads this screen's saved playlist file travels inside the play
        // intent. Each call takes a fresh request code from RequestCodes.next(); PendingIntents
        // with equal intents and the same request code would otherwise be shared.
        Intent loadPlaylistIntent = Podcast_1604905530_b0e71dfbfd_PlaylistManager.createLoadIntent(context,
                "Podcast_1604905530_b0e71dfbfd_playlist.json");
        playIntent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYLIST_LOAD_INTENT",
                PendingIntent.getService(context, RequestCodes.next(),
                        loadPlaylistIntent, 0));
        return playIntent;
    }

    /**
     * Builds share text from an item. A titled item gives its title, an optional parenthesised
     * artist/album/date group and then its uri. An untitled item gives its uri. A null item gives
     * an empty string. The result is always wrapped in the listening_to format.
     */
    private String buildNowPlayingText(AudioItem currentItem) {
        String nowPlayingText = "";
        if (currentItem != null &&
                currentItem.title != null &&
                currentItem.title.length() > 0) {
            String artist = currentItem.artist;
            String album = currentItem.album;
            String date = currentItem.date;
            boolean haveArtist = artist != null && artist.length() > 0;
            boolean haveAlbum = album != null && album.length() > 0;
            boolean haveDate = date != null && date.length() > 0;
            // Only the present fields go into the group, separated by commas. For example, artist
            // Ann and album Talks with no date give "(Ann, Talks)"; a date alone gives just the
            // abbreviated date, parsed by DateParser and formatted by DateUtils.
            if (haveArtist || haveAlbum || haveDate) {
                nowPlayingText += '(';
                if (haveArtist) {
                    nowPlayingText += artist;
                    if (haveAlbum)
                        nowPlayingText += ", " + album;
                    if (haveDate)
                        nowPlayingText += ", " +
                                DateUtils.formatDateTime(this, DateParser.parse(date).getTime(),
                                DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                } else {
                    if (haveAlbum) {
                        nowPlayingText += album;
                        if (haveDate)
                            nowPlayingText += ", " +
                                    DateUtils.formatDateTime(this, DateParser.parse(date).getTime(),
                                    DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                    } else {
                        if (haveDate)
                            nowPlayingText += DateUtils.formatDateTime(this, DateParser.parse(date).getTime(),
                                    DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                    }
                }
                nowPlayingText += ')';
            }
            // The title goes first, with a space before the group if there is one: "Episode 5
            // (Ann, Talks)".
            if (nowPlayingText.length() > 0)
                nowPlayingText = currentItem.title + ' ' + nowPlayingText;
            else
                nowPlayingText = currentItem.title;
            // The uri is appended after a space whenever the item has a title, group or not.
            nowPlayingText += ' ' + currentItem.uri;
        } else if (currentItem != null &&
                currentItem.uri != null &&
                currentItem.uri.length() > 0) {
            nowPlayingText = currentItem.uri;
        }
        // Even an empty result goes through the listening_to format string, so callers never
        // receive a bare empty string from here.
        nowPlayingText = getString(R.string.listening_to, nowPlayingText);
        return nowPlayingText;
    }

    /**
     * Asks the playlist manager to load this screen's JSON file, passing a maximum age in
     * milliseconds. onCreate and onRestart pass 86400000, which is 24 × 60 × 60 × 1000, one day;
     * onCreate passes 0 when track info was showing.
     */
    private void loadPlaylist(long maxAge) {
        Intent intent = new Intent("com.mivorio.dev468896.app500418.Podcast_1604905530_b0e71dfbfd.PlaylistManager.action.LOAD", null, this, Podcast_1604905530_b0e71dfbfd_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME", "Podcast_1604905530_b0e71dfbfd_playlist.json");
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
        startService(intent);
    }

    /**
     * Called by the track-info fetches when they finish. infoTask and pendingItem are cleared
     * first so a save of the instance state no longer records a fetch in progress. The dialog work
     * is posted to the handler so it runs on the main thread.
     */
    private void showTrackInfo(final AudioItem item, final DownloadResult metadata) {
        infoTask = null;
        pendingItem = null;
        if (handler != null) {
            handler.post(new Runnable() {

                @Override
                public final void run() {
                    // The progress dialog (3) is removed before the info dialog (2) is shown. The
                    // scroll offset is reset so a new description starts at the top.
                    removeDialog(3);
                    setTrackInfo(item, metadata);
                    trackInfoScrollY = 0;
                    showingTrackInfo = true;
                    showDialog(2);
                    isNewHtml(item.uri);
                }
            });
        }
    }

    /**
     * Applies a repeat mode to the service and the playlist, stores its name under REPEAT_MODE in
     * the SoundBoardActivity preferences file, and optionally shows a status toast. commit()
     * writes the preferences synchronously.
     */
    private void setRepeatMode(Playlist.RepeatMode repeatMode, String statusMessage) {
        if (this.audioService != null)
            this.audioService.setRepeatMode(repeatMode);
        if (this.playlist != null)
            this.playlist.repeatMode = repeatMode;
        SharedPreferences prefs = getSharedPreferences("com.mivorio.dev468896.app500418.SoundBoardActivity", Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", repeatMode.name());
                editor.commit();
            }
        }
        if (statusMessage != null && statusMessage.length() > 0) {
            if (statusMessage != null && statusMessage.length() > 0) {
                // One Toast is created and then reused, so quick repeated changes replace its text
                // rather than stacking toasts.
                if (this.statusToast == null)
                    this.statusToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
                if (this.statusToast != null) {
                    this.statusToast.setText(statusMessage);
                    this.statusToast.show();
                }
            }
        }
    }

    /**
     * Fills the dialog fields from an item and optional stream metadata. Artist, album and year
     * are always cleared, so onPrepareDialog hides those sections.
     */
    private void setTrackInfo(AudioItem item, DownloadResult metadata) {
        String shoutcastSummary;
        // DownloadResult.empty() is compared by identity, so only that shared instance counts as
        // no metadata.
        if (metadata != null && metadata != DownloadResult.empty()) {
            String newline = System.getProperty("line.separator");
            // A non-empty song title is added under the item title after two line separators, for
            // example "Morning Show", a blank line, then "Song A". Otherwise the item title stands
            // alone.
            trackInfoTitle = metadata.getSongTitle().length() > 0 ?
                    item.title + newline + newline + metadata.getSongTitle() : item.title;
            // The stream summary has five lines: online or offline, current and unique listeners,
            // peak listeners, maximum listeners and bitrate.
            shoutcastSummary = getString(metadata.online != 0 ?
                    R.string.metadata_status_online :
                    R.string.metadata_status_offline) + newline
                    + getString(R.string.metadata_current_listeners,
                    metadata.currentListeners, metadata.uniqueListeners) + newline
                    + getString(R.string.metadata_peak_listeners,
                    metadata.peakListeners) + newline
                    + getString(R.string.metadata_max_listeners,
                    metadata.maxListeners) + newline
                    + getString(R.string.metadata_bitrate,
                    metadata.bitrate);
        } else {
            trackInfoTitle = item.title;
            shoutcastSummary = "";
        }
        trackInfoShoutcast = shoutcastSummary;
        trackInfoArtist = "";
        trackInfoAlbum = "";
        trackInfoYear = "";
        trackInfoDescription = item.description;
    }

    /**
     * The same listener is attached to OK and Cancel, so callers tell the buttons apart by
     * switching on the which argument.
     */
    private void showConfirmDialog(String message, DialogInterface.OnClickListener listener, DialogInterface.OnCancelListener cancelListener) {
        new AlertDialog.Builder(this).setMessage(message).setPositiveButton(android.R.string.ok, listener).setNegativeButton(android.R.string.cancel, listener).setOnCancelListener(cancelListener).create().show();
    }

    /**
     * True only when the cache is present, the name is non-empty and a file exists at the path the
     * cache gives for that name.
     */
    private boolean cacheFileExists(AudioCacheService cache, String fileName) {
        return cache != null && fileName != null && fileName.length() > 0
                && new File(cache.getFilePath(fileName)).exists();
    }

    /**
     * True for a non-null URI that differs from lastBadHtml; a null URI is never treated as new.
     */
    private boolean isNewHtml(String uri) {
        return uri != null && !uri.equals(this.lastBadHtml);
    }

    /**
     * Second step of setting a sound: it makes sure the app may write external storage, then calls
     * setAudioAs. The menu group is remembered first because the permission result arrives later,
     * in onRequestPermissionsResult.
     */
    private void requestRingtonePermission(int ringtoneType, int position) {
        pendingRingtoneType = ringtoneType;
        pendingPosition = position;
        if (ContextCompat.checkSelfPermission(this,
                "android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {
            // When the system says a rationale should be shown, a confirm dialog explains why.
            // Cancel, back or dismissal clear the pending choice, and OK requests the permission.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    "android.permission.WRITE_EXTERNAL_STORAGE")) {
                showConfirmDialog(
                        getString(R.string.file_save_permission_request),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public final void onClick(DialogInterface dialog, int which) {
                                switch (which) {
                                    case DialogInterface.BUTTON_NEGATIVE :
                                        pendingRingtoneType = -1;
                                        pendingPosition = -1;
                                        break;
                                    case DialogInterface.BUTTON_POSITIVE :
                                        // The request code is the pending menu group (1, 2 or 3),
                                        // which onRequestPermissionsResult maps back to a sound
                                        // type.
                                        ActivityCompat.requestPermissions(Podcast_1604905530_b0e71dfbfd.this,
                                                new String[] {"android.permission.WRITE_EXTERNAL_STORAGE"},
                                                pendingRingtoneType);
                                        break;
                                    default :
                                        pendingRingtoneType = -1;
                                        pendingPosition = -1;
                                        break;
                                }
                            }
                }, new DialogInterface.OnCancelListener() {
                    @Override
                    public final void onCancel(DialogInterface dialog) {
                        pendingRingtoneType = -1;
                        pendingPosition = -1;
                    }
                });
                return;
            }
            // Without a rationale, the permission is requested directly, with the group as the
            // request code.
            ActivityCompat.requestPermissions(this,
                    new String[] {"android.permission.WRITE_EXTERNAL_STORAGE"},
                    ringtoneType);
            return;
        }
        // The permission is already held, so the menu group is mapped to the RingtoneManager type
        // and the sound is set at once; then the pending state is cleared.
        switch (ringtoneType) {
            case MENU_GROUP_RINGTONE :
                setAudioAs(position, RingtoneManager.TYPE_RINGTONE);
                break;
            case MENU_GROUP_NOTIFICATION :
                setAudioAs(position, RingtoneManager.TYPE_NOTIFICATION);
                break;
            case MENU_GROUP_ALARM :
                setAudioAs(position, RingtoneManager.TYPE_ALARM);
                break;
        }
        pendingRingtoneType = -1;
        pendingPosition = -1;
    }

    /**
     * Hands a freshly loaded or expanded playlist to the service while keeping the service's place
     * in it. When the service holds a different playlist, nothing changes.
     */
    private void syncServicePlaylist(Playlist loadedPlaylist) {
        if (audioService != null && loadedPlaylist != null) {
            Playlist servicePlaylist = audioService.getPlaylist();
            if (servicePlaylist != null) {
                Playlist.prepare();
                // When the service's playlist does not match and is not the same playlist, the
                // method returns before touching the service.
                if (!servicePlaylist.matches((Object) playlist)) {
                    if (!servicePlaylist.isSamePlaylist(loadedPlaylist)) {
                        return;
                    }
                    // The service's current index is trusted only if the loaded playlist has the
                    // same item there. Otherwise the service's current item is looked up by
                    // equality and then by uri. For example, an item that moved from index 3 to 5
                    // is found again at 5.
                    int index = servicePlaylist.getCurrentIndex();
                    if (index == -1 || !AudioItem.areSame(loadedPlaylist.getItem(index), audioService.getCurrentItem())) {
                        AudioItem item = audioService.getCurrentItem();
                        if (item != null) {
                            index = loadedPlaylist.indexOf(item);
                            if (index == -1)
                                index = loadedPlaylist.indexOfUri(item.uri);
                        } else {
                            index = -1;
                        }
                    }
                    // An index that was not found (-1) leaves the loaded playlist's current index
                    // unchanged.
                    if (loadedPlaylist.isValidIndex(index))
                        loadedPlaylist.setCurrentIndex(index);
                }
                // The loaded playlist takes the service's playback state so the rows show the
                // right play or pause state.
                loadedPlaylist.state = audioService.getState();
            }
            // Reached when the service had no playlist, or after the index and state were carried
            // over.
            audioService.setPlaylist(loadedPlaylist);
            audioService.playerType = 2;
        }
    }

    /**
     * Stores the text for saving in onSaveInstanceState and shows it. The view is looked up lazily
     * because playTrack and onStop drop the cached reference.
     */
    private void setTrackTitle(String title) {
        this.statusText = title;
        if (this.trackTitleView == null) {
            this.trackTitleView = (TextView) this.findViewById(R.id.track_title);
        }
        if (this.trackTitleView != null)
            this.trackTitleView.setText(title);
    }

    /**
     * First step when the app may not change system settings: it explains, and on OK opens the
     * system's write-settings page for this package. onActivityResult continues the flow on
     * return.
     */
    private void requestWriteSettingsPermission(int ringtoneType, int position) {
        pendingRingtoneType = ringtoneType;
        pendingPosition = position;
        showConfirmDialog(
                getString(R.string.write_settings_permission_request),
                new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_NEGATIVE :
                                pendingRingtoneType = -1;
                                pendingPosition = -1;
                                break;
                            case DialogInterface.BUTTON_POSITIVE :
                                Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                                // A package: URI opens the settings page for this one app rather
                                // than the general list.
                                intent.setData(Uri.parse("package:com.mivorio.dev468896.app500418"));
                                startActivityForResult(intent, WRITE_SETTINGS);
                                break;
                            default :
                                pendingRingtoneType = -1;
                                pendingPosition = -1;
                                break;
                        }
                    }
                }, new DialogInterface.OnCancelListener() {
                    @Override
                    public final void onCancel(DialogInterface dialog) {
                        pendingRingtoneType = -1;
                        pendingPosition = -1;
                    }
                });
    }

    /**
     * Checks in order: external storage mounted, a playlist, a valid position, not a live stream,
     * and a telephony-capable device when setting a ringtone. Only when every check passes does it
     * start SetRingtoneService with the item, the playlist folder and the type.
     */
    private void setAudioAs(int position, int ringtoneType) {
        if (isExternalStorageMounted()) {
            if (playlist != null) {
                AudioItem selectedItem = playlist.isValidIndex(position) ? playlist.getItem(position) : null;
                if (selectedItem != null) {
                    if (selectedItem.type.isLiveStream()) {
                        Toast.makeText(this, getString(R.string.unable_to_set_live_stream,
                                ringtoneTypeName(ringtoneType)),
                                Toast.LENGTH_LONG).show();
                    } else if (!isPhone() && ringtoneType == RingtoneManager.TYPE_RINGTONE) {
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi,
                                Toast.LENGTH_LONG).show();
                    } else {
                        Intent setRingtoneIntent = new Intent(this, SetRingtoneService.class);
                        setRingtoneIntent.putExtra("com.mivorio.dev468896.app500418.SetRingtoneService.AUDIO_ITEM", selectedItem);
                        setRingtoneIntent.putExtra("com.mivorio.dev468896.app500418.SetRingtoneService.AUDIO_FOLDER", playlist.folder);
                        setRingtoneIntent.putExtra("com.mivorio.dev468896.app500418.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
                        startService(setRingtoneIntent);
                    }
                } else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage,
                    ringtoneTypeName(ringtoneType)),
                    Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Makes position current and starts the service on it, resuming from the cache's saved
     * position for that uri when there is one.
     */
    private void playTrack(int position) {
        if (playlist != null)
            playlist.setCurrentIndex(position);
        // The item comes from the adapter, so nothing is played when the adapter does not exist
        // yet or has no item at that position.
        PlaylistAdapter2 adapter = (PlaylistAdapter2) recycler.getAdapter();
        AudioItem item = null;
        if (adapter != null) {
            item = adapter.getItem(position);
        }
        if (item != null && audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.playerType = 2;
            audioService.setAutoPlay(true);
            Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            intent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", position);
            // A negative cached position means none is saved, so no SEEK_TO extra is added and
            // playback starts from the beginning.
            if (audioCache != null) {
                int seekToPosition = audioCache.getPosition(item.uri);
                if (seekToPosition >= 0)
                    intent.putExtra("com.mivorio.dev468896.app500418.extra.SEEK_TO", seekToPosition);
            }
            startService(intent);

            // The cached title view is dropped so the next setTrackTitle looks it up again.
            this.trackTitleView = null;
            // If the service is not bound yet, it is bound with the same play intent so the
            // connection callback can finish setup.
            if (!audioBound) {
                audioBindPending = true;
                bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
            }
        }
    }

    /**
     * Maps a RingtoneManager type to its display name; any other value throws
     * IllegalArgumentException.
     */
    private String ringtoneTypeName(int type) {
        String name;
        switch (type) {
            case RingtoneManager.TYPE_RINGTONE :
                name = getString(R.string.ringtone);
                break;
            case RingtoneManager.TYPE_NOTIFICATION :
                name = getString(R.string.notification_sound);
                break;
            case RingtoneManager.TYPE_ALARM :
                name = getString(R.string.alarm_sound);
                break;
            default :
                throw new IllegalArgumentException("Invalid type: " + type);
        }
        return name;
    }

    /**
     * The view is looked up lazily and cached; if the layout has no time view, the call does
     * nothing.
     */
    private void setCurrentTimeText(String text) {
        if (currentTimeView == null)
            currentTimeView = (TextView) findViewById(R.id.time_current);
        if (currentTimeView != null)
            currentTimeView.setText(text);
    }

    /**
     * Each call starts a new task. Only the latest one is held in cacheSyncTask, which onStop
     * cancels.
     */
    private void startCacheSync() {
        cacheSyncTask = new CacheSyncTask();
        if (cacheSyncTask != null) {
            cacheSyncTask.execute(new Void[0]);
        }
    }

    private static String trackEventName() {
        return "Podcast".toLowerCase() + "_event";
    }

    /**
     * The expander's settings reach the manager through its static setCurrentPlaylist before the service
     * starts. Files, titles, descriptions and types go by resource ID.
     */
    private void expandPlaylist() {
        // The intent uses the application context. The expander's settings reach the manager
        // through setCurrentPlaylist, and the track data is passed as resource array IDs.
        Intent intent = new Intent("com.mivorio.dev468896.app500418.Podcast_1604905530_b0e71dfbfd.PlaylistManager.action.EXPAND", null, this.getApplicationContext(), Podcast_1604905530_b0e71dfbfd_PlaylistManager.class);
        Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
        expander.id = "Podcast_1604905530_b0e71dfbfd/podcast_playlist_110";
        expander.source = Playlist.PlaylistSource.MANUAL;
        expander.shuffleMode = currentShuffleMode();
        expander.repeatMode = Playlist.RepeatMode.OFF;
        expander.activityClassName = "com.mivorio.dev468896.app500418.Podcast_1604905530_b0e71dfbfd_Episode";
        Podcast_1604905530_b0e71dfbfd_PlaylistManager.setCurrentPlaylist(expander.build());
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILES_RES_ID", R.array.Podcast_1604905530_b0e71dfbfd_track_files);
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.TITLES_RES_ID", R.array.Podcast_1604905530_b0e71dfbfd_track_titles);
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Podcast_1604905530_b0e71dfbfd_track_descriptions);
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Podcast_1604905530_b0e71dfbfd_track_types);
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME", "Podcast_1604905530_b0e71dfbfd_playlist.json");
        // SAVE_AFTER_EXPANDING asks the manager to save the result, which is why the
        // PLAYLIST_EXPANDED handler does not call savePlaylist itself.
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
        startService(intent);
        // The refresh indicator starts here and stops when PLAYLIST_EXPANDED or an ERROR_EXPANDING
        // status arrives.
        showRefreshIndicator();
    }

    /**
     * Creates the adapter on first use or gives the existing one the current playlist and cache,
     * restores the scroll position, then may start playback.
     */
    private void refreshList() {
        if (this.recycler == null)
            return;

        if (this.recycler.getAdapter() == null) {
            this.recycler.setAdapter(new PlaylistAdapter2(this, this, this, this.playlist, this.audioCache, R.layout.podcast_list_row_podcast_1604905530_b0e71dfbfd));
        } else {
            PlaylistAdapter2 adapter = (PlaylistAdapter2) this.recycler.getAdapter();
            if (adapter != null) {
                adapter.setPlaylist(playlist);
                if (audioCache != null)
                    adapter.setCache(audioCache);
            }
        }

        restoreScrollPosition();

        // With a pending AutoPlayTrack, or with refreshOnResume set (track 0), playback starts
        // only if the service is stopped, or paused on a different playlist; it never interrupts
        // playback of this playlist. The pending value is consumed either way.
        if (playlist != null && audioService != null) {
            if (this.pendingAutoPlayTrack >= 0) {
                boolean serviceIsPlaying = playlist.isSamePlaylist(audioService.getPlaylist());
                if (audioService.isStopped() || (audioService.isPaused() && !serviceIsPlaying)) {
                    playTrack(this.pendingAutoPlayTrack);
                }
                this.pendingAutoPlayTrack = -1;
            } else {
                if (refreshOnResume) {
                    boolean serviceIsPlaying = playlist.isSamePlaylist(audioService.getPlaylist());
                    if (audioService.isStopped() || (audioService.isPaused() && !serviceIsPlaying)) {
                        playTrack(0);
                    }

                } else {
                    // Nothing was pending, so refreshOnResume is left as it is.
                    return;
                }
            }
            refreshOnResume = false;
        }
    }

    private Playlist.ShuffleMode currentShuffleMode() {
        Playlist.ShuffleMode shuffleMode = Playlist.ShuffleMode.SEQUENTIAL;
        if (shuffleMode == null) {
            if (this.playlist != null)
                shuffleMode = this.playlist.shuffleMode;
            else if (this.audioService != null)
                shuffleMode = this.audioService.getShuffleMode();
            else {
                shuffleMode = Playlist.ShuffleMode.SEQUENTIAL;
            }
        }
        return shuffleMode;
    }

    /**
     * Scrolls to the index stored by saveListPosition, or to 0 when nothing is stored.
     */
    private void restoreScrollPosition() {
        SharedPreferences sp = getPreferences(Context.MODE_PRIVATE);
        if (sp != null) {
            int listIndex = sp.getInt("listIndex", 0);
            if (this.layoutManager != null)
                this.layoutManager.scrollToPosition(listIndex);
        }
    }

    /**
     * Stores the first fully visible row plus the playlist's state name and current index in this
     * activity's private preferences. A -1 from findFirstCompletelyVisibleItemPosition, meaning no
     * row is fully visible, is stored as 0.
     */
    private void saveListPosition() {
        if (layoutManager != null) {
            int listIndex = layoutManager.findFirstCompletelyVisibleItemPosition();
            if (listIndex == -1)
                listIndex = 0;
            SharedPreferences sp = getPreferences(Context.MODE_PRIVATE);
            if (sp != null) {
                SharedPreferences.Editor editor = sp.edit();
                if (editor != null) {
                    editor.putInt("listIndex", listIndex);
                    if (this.playlist != null) {
                        editor.putString("playerState", this.playlist.state.name());
                        editor.putInt("currentTrack", this.playlist.getCurrentIndex());
                    }
                    editor.commit();
                }
            }
        }
    }

    /**
     * "This playlist" means one that isSamePlaylist the service's, not necessarily the same object.
     */
    private boolean isPlayingThisPlaylist() {
        return audioService != null && playlist != null &&
                playlist.isSamePlaylist(audioService.getPlaylist());
    }

    /**
     * Before Android M no runtime check exists, so writing settings counts as allowed.
     */
    private boolean canWriteSettings() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return Settings.System.canWrite(this);
        }
        return true;
    }

    /**
     * A missing TelephonyManager counts as a phone; only PHONE_TYPE_NONE makes this false.
     */
    private boolean isPhone() {
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        return telephonyManager == null ||
                telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    private static boolean isExternalStorageMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * If the refresh item exists the action view expands now and progressActive stays false;
     * otherwise the flag waits for onCreateOptionsMenu.
     */
    private void showRefreshIndicator() {
        // the indicator is shown once the refresh action is ready; if it is ready already, show it now
        boolean active = true;
        if (this.refreshMenuItem != null) {
            MenuItemCompat.expandActionView(this.refreshMenuItem);
            active = false;
        }
        this.progressActive = active;
    }

    @Override
    protected final void applyColors(int requestId, int requestCode) {
        if (requestId != -1)
            savedPosition = requestId;
    }

    @Override
    public final void onCreateItemContextMenu(ContextMenu menu, int position) {
        if (this.playlist != null && this.playlist.isValidIndex(position)) {
            AudioItem item = this.playlist.getItem(position);
            if (item != null)
                menu.setHeaderTitle(item.title);
            else
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            if (audioCache != null) {
                boolean currentlyPlaying = audioService != null && playlist.isSamePlaylist(audioService.getPlaylist())
                        && playlist.isCurrentIndex(position);
                // A remote, downloadable item not yet in the cache gets download and stream
                // entries. Any other item, whether cached, local or not downloadable, gets the
                // play, pause and stop entries.
                if (item != null && item.isDownloadable() && !item.isLocalFile() && !audioCache.isCached(item.uri)) {
                    if (cacheMenuEnabled) {
                        boolean canDownload = canDownload(item.uri);
                        if (canDownload) {
                            CacheItem.CacheStatus status = audioCache.getStatus(item.uri);

                            // Download and Play is left out while the item is already streaming,
                            // but plain Download is still offered.
                            if (status != CacheItem.CacheStatus.STREAMING) {
                                menu.add(MENU_GROUP_DOWNLOAD_AND_PLAY, position, 0, R.string.audio_context_menu_download_and_play);
                            }
                            menu.add(MENU_GROUP_DOWNLOAD, position, 0, R.string.audio_context_menu_download);
                        }
                    }
                    if (isDownloading(item.uri))
                        menu.add(MENU_GROUP_CANCEL_DOWNLOAD, position, 0, R.string.audio_context_menu_cancel_download);

                    // Stream is offered only when the item is not streaming, downloading,
                    // downloaded or playing. For example, a QUEUED item can still be streamed.
                    boolean canStream = false;
                    CacheItem.CacheStatus status = audioCache.getStatus(item.uri);
                    canStream = status != CacheItem.CacheStatus.STREAMING &&
                            status != CacheItem.CacheStatus.DOWNLOADING &&
                            status != CacheItem.CacheStatus.DOWNLOADED &&
                            status != CacheItem.CacheStatus.PLAYING;
                    if (canStream)
                        menu.add(MENU_GROUP_STREAM, position, 0, R.string.audio_context_menu_stream);
                    // For an uncached item, pause and stop follow the live service state. Rewind
                    // appears when the service position or the cache's saved position is above
                    // zero.
                    boolean fromSamePlaylist = currentlyPlaying;
                    if (fromSamePlaylist && audioService.isPlaying())
                        menu.add(MENU_GROUP_PAUSE, position, 0, R.string.audio_context_menu_pause);
                    if (fromSamePlaylist && (audioService.isPlaying() || audioService.isPaused())) {
                        menu.add(MENU_GROUP_STOP, position, 0, R.string.audio_context_menu_stop);
                        if (audioService != null && audioService.getPosition() > 0)
                            menu.add(MENU_GROUP_REWIND, position, 0, R.string.audio_context_menu_rewind);
                    } else if (audioCache.getPosition(item.uri) > 0) {
                        menu.add(MENU_GROUP_REWIND, position, 0, R.string.audio_context_menu_rewind);
                    }
                } else {
                    // For other items the playlist's own state decides: Play unless this row is
                    // current and Playing; Pause while Playing or Preparing; Stop unless Stopped.
                    AudioService.PlaybackState state = playlist.state;
                    if (!currentlyPlaying || state != AudioService.PlaybackState.Playing)
                        menu.add(MENU_GROUP_PLAY, position, 0, R.string.audio_context_menu_play);
                    if (currentlyPlaying) {
                        if (state == AudioService.PlaybackState.Playing || state == AudioService.PlaybackState.Preparing)
                            menu.add(MENU_GROUP_PAUSE, position, 0, R.string.audio_context_menu_pause);
                        if (state != AudioService.PlaybackState.Stopped)
                            menu.add(MENU_GROUP_STOP, position, 0, R.string.audio_context_menu_stop);
                        if (audioService != null && audioService.getPosition() > 0)
                            menu.add(MENU_GROUP_REWIND, position, 0, R.string.audio_context_menu_rewind);
                    } else if (audioCache.getPosition(item.uri) > 0) {
                        menu.add(MENU_GROUP_REWIND, position, 0, R.string.audio_context_menu_rewind);
                    }
                    // Delete is offered only for an item the cache already holds.
                    if (item != null && audioCache.isCached(item.uri))
                        menu.add(MENU_GROUP_DELETE, position, 0, R.string.audio_context_menu_delete);
                }
            }
            if (shareMenuEnabled)
                menu.add(MENU_GROUP_SHARE, position, 0, R.string.audio_context_menu_share);
        }
    }

    /**
     * False for QUEUED, DOWNLOADING, DOWNLOADED or PLAYING; true for every other status, STREAMING
     * included.
     */
    private boolean canDownload(String uri) {
        CacheItem.CacheStatus status = this.audioCache.getStatus(uri);
        return status == CacheItem.CacheStatus.QUEUED || status == CacheItem.CacheStatus.DOWNLOADING ||
                status == CacheItem.CacheStatus.DOWNLOADED || status == CacheItem.CacheStatus.PLAYING ? false : true;
    }

    private boolean isDownloading(String uri) {
        CacheItem.CacheStatus status = this.audioCache.getStatus(uri);
        return status == CacheItem.CacheStatus.DOWNLOADING ? true : false;
    }

    @Override
    protected final boolean isHomeActivity() {
        return false;
    }

    @Override
    public final String[] getActivityClasses() {
        // The list of activity classes comes from a string-array resource.
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected final String getActivityType() {
        return "Podcast";
    }

    /**
     * Negative indexes are ignored. CLEAR_TOP closes any activities above an existing episode
     * screen instead of stacking a new one. The playlist is handed over through the manager's
     * static setCurrentPlaylist before launch.
     */
    @Override
    public final void onItemClick(int index) {
        if (index < 0)
            return;

        Intent it = new Intent(this, Podcast_1604905530_b0e71dfbfd_Episode.class);
        it.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        it.putExtra("TRACK_INDEX", index);

        Podcast_1604905530_b0e71dfbfd_PlaylistManager.setCurrentPlaylist(this.playlist);

        AdLoader.showInterstitial(this, new IntentLauncher(this, it));
    }

    @Override
    protected final String getActivityTitle() {
        return getString(R.string.Podcast_1604905530_b0e71dfbfd_activity_title);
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
        AdLoader.loadBanner(this, (LinearLayout) findViewById(R.id.contentAdLayout));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == WRITE_SETTINGS) {
            if (canWriteSettings()) {
                if (pendingRingtoneType != -1 && pendingPosition != -1) {
                    requestRingtonePermission(pendingRingtoneType, pendingPosition);
                }
            } else {
                pendingRingtoneType = -1;
                pendingPosition = -1;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onClick(View view) {
        if (view != null) {
            int id = view.getId();
            if (id == R.id.play) {
                if (audioService != null) {
                    audioService.setPlaylist(playlist);
                    audioService.playerType = 2;
                    Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                    // Play starts at the playlist's current index, or at 0 when there is no
                    // playlist.
                    intent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
                    intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
                    startService(intent);
                    trackEventName();
                    getString(R.string.Podcast_1604905530_b0e71dfbfd_activity_title);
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
                // Previous and next go to the service when it is playing this playlist. Otherwise
                // only the playlist's cursor moves and the list is redrawn, with no playback.
                if (isPlayingThisPlaylist()) {
                    startService(new Intent(audioService.getPreviousAction(), null, this, audioService.getClass()));
                } else if (playlist != null) {
                    playlist.previous();
                    RecyclerView.Adapter adapter = recycler.getAdapter();
                    if (adapter != null)
                        adapter.notifyDataSetChanged();
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if (id == R.id.next) {
                if (isPlayingThisPlaylist()) {
                    startService(new Intent(audioService.getNextAction(), null, this, audioService.getClass()));
                } else if (playlist != null) {
                    playlist.next(Playlist.AdvanceReason.MANUAL);
                    RecyclerView.Adapter adapter = recycler.getAdapter();
                    if (adapter != null)
                        adapter.notifyDataSetChanged();
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if (id == R.id.indicator_shuffle) {
                if (currentShuffleMode() == Playlist.ShuffleMode.SEQUENTIAL) {
                    Playlist.ShuffleMode shuffleMode = Playlist.ShuffleMode.SHUFFLE;
                    getString(R.string.audio_shuffle_is_on);
                } else {
                    Playlist.ShuffleMode shuffleMode = Playlist.ShuffleMode.SEQUENTIAL;
                    getString(R.string.audio_shuffle_is_off);
                }
            } else if (id == R.id.indicator_repeat) {
                Playlist.RepeatMode repeatMode = Playlist.RepeatMode.OFF;
                switch (repeatMode) {
                    case OFF:
                        setRepeatMode(Playlist.RepeatMode.ONE_TRACK,
                                getString(R.string.repeating_current_song));
                        break;
                    case ONE_TRACK:
                        setRepeatMode(Playlist.RepeatMode.ALL_TRACKS,
                                getString(R.string.repeating_all_songs));
                        break;
                    case ALL_TRACKS:
                        setRepeatMode(Playlist.RepeatMode.OFF, getString(R.string.repeat_is_off));
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * The menu item ID is the row position and the group picks the action. An ID of -1, or an
     * unknown group, goes to the superclass.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        int position = item.getItemId();
        if (position != -1) {
            int groupId = item.getGroupId();
            switch (groupId) {
                case MENU_GROUP_RINGTONE:
                    // The three sound entries act only when their menuShown flag is set. Each
                    // first passes through the write-settings step when canWriteSettings is false.
                    if (this.ringtoneMenuShown) {
                        if (canWriteSettings())
                            requestRingtonePermission(MENU_GROUP_RINGTONE, position);
                        else
                            requestWriteSettingsPermission(MENU_GROUP_RINGTONE, position);
                    }
                    break;
                case MENU_GROUP_NOTIFICATION:
                    if (this.notificationMenuShown) {
                        if (canWriteSettings())
                            requestRingtonePermission(MENU_GROUP_NOTIFICATION, position);
                        else
                            requestWriteSettingsPermission(MENU_GROUP_NOTIFICATION, position);
                    }
                    break;
                case MENU_GROUP_ALARM:
                    if (this.alarmMenuShown) {
                        if (canWriteSettings())
                            requestRingtonePermission(MENU_GROUP_ALARM, position);
                        else
                            requestWriteSettingsPermission(MENU_GROUP_ALARM, position);
                    }
                    break;
                // Shares the chosen row's text through an ACTION_SEND chooser. A bad position or a
                // missing playlist shows a toast instead.
                case MENU_GROUP_SHARE:
                    if (this.shareMenuEnabled) {
                        Intent shareIntent = null;
                        if (playlist != null) {
                            AudioItem shareItem = playlist.getItem(position);
                            if (shareItem != null) {
                                String shareText = buildNowPlayingText(shareItem);
                                if (shareText.length() == 0)
                                    shareText = getString(R.string.listening_to, ActivityUtils.getActivityTitle(this, trackIndex));
                                shareIntent = new Intent(Intent.ACTION_SEND);
                                shareIntent.setType("text/plain");
                                shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
                            } else {
                                Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                        }
                        if (shareIntent != null)
                            startActivity(shareIntent);
                    }
                    break;
                // Track Info stores the item and opens progress dialog 3, and onPrepareDialog then
                // starts the fetch.
                case MENU_GROUP_TRACK_INFO:
                    if (this.playlist != null) {
                        AudioItem infoItem = this.playlist.getItem(position);
                        if (infoItem != null) {
                            this.pendingItem = infoItem;
                            showDialog(3);
                        }
                    }
                    break;
                // Live streams and items that cannot be downloaded are ignored. The play
                // PendingIntent carries the row position and a fresh request code.
                case MENU_GROUP_DOWNLOAD_AND_PLAY:
                    if (this.playlist != null) {
                        AudioItem downloadItem = this.playlist.getItem(position);
                        if (downloadItem != null && downloadItem.isDownloadable() &&
                                !downloadItem.type.isLiveStream()) {
                            PendingIntent autoPlayIntent = buildPlayPendingIntent(this,
                                    this.playlist, position, downloadItem.title, RequestCodes.next());
                            if (autoPlayIntent != null) {
                                // With the cache bound, the download is requested directly.
                                // Otherwise a DOWNLOAD command with the uri and autoplay extras
                                // starts the cache service, which does the same work without a
                                // binding.
                                if (audioCache != null) {
                                    audioCache.download(downloadItem.uri, false, true, autoPlayIntent);
                                } else {
                                    Intent intent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD", null,
                                            getApplicationContext(), AudioCacheService.class);
                                    intent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", downloadItem.uri);
                                    intent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY", true);
                                    intent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY_INTENT", autoPlayIntent);
                                    startService(intent);
                                }
                                trackEventName();
                                getString(R.string.Podcast_1604905530_b0e71dfbfd_activity_title);
                            } else {
                                Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
                            }
                        }
                    }
                    break;
                // A plain download takes the same two routes with autoplay false and no play
                // intent.
                case MENU_GROUP_DOWNLOAD:
                    if (this.playlist != null) {
                        AudioItem downloadItem = this.playlist.getItem(position);
                        if (downloadItem != null && downloadItem.isDownloadable() &&
                                !downloadItem.type.isLiveStream()) {
                            if (audioCache != null) {
                                audioCache.download(downloadItem.uri, false);
                            } else {
                                Intent intent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD", null,
                                        getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", downloadItem.uri);
                                intent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY", false);
                                startService(intent);
                            }
                        }
                    }
                    break;
                // Cancelling needs the bound cache; without it the entry does nothing.
                case MENU_GROUP_CANCEL_DOWNLOAD:
                    if (this.playlist != null) {
                        if (this.audioCache != null) {
                            AudioItem cancelItem = this.playlist.getItem(position);
                            if (cancelItem != null)
                                audioCache.cancelDownload(cancelItem.uri);
                        }
                    }
                    break;
                // Stream and Play both go through playTrack, which streams when nothing is cached.
                case MENU_GROUP_STREAM:
                case MENU_GROUP_PLAY:
                    playTrack(position);
                    trackEventName();
                    getString(R.string.Podcast_1604905530_b0e71dfbfd_activity_title);
                    break;
                // Pause and Stop act only when the service holds this playlist and the row is its
                // current item, so an entry from a stale menu cannot pause some other track.
                case MENU_GROUP_PAUSE:
                    if (audioService != null && this.playlist != null) {
                        boolean serviceIsPlaying = this.playlist.isSamePlaylist(audioService.getPlaylist());
                        if (serviceIsPlaying && this.playlist.isCurrentIndex(position)) {
                            audioService.playerType = 2;
                            audioService.setAutoPlay(true);
                            Intent pauseIntent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                            startService(pauseIntent);
                        }
                    }
                    break;
                case MENU_GROUP_STOP:
                    if (audioService != null && this.playlist != null) {
                        boolean serviceIsPlaying = this.playlist.isSamePlaylist(audioService.getPlaylist());
                        if (serviceIsPlaying && this.playlist.isCurrentIndex(position)) {
                            audioService.playerType = 2;
                            audioService.setAutoPlay(true);
                            Intent stopIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                            startService(stopIntent);
                        }
                    }
                    break;
                // For the current track of this playlist, the service seeks to 0 and the cache's
                // saved position is reset. For any other row only the saved position is reset, and
                // only when the cache is bound. The list is redrawn in both cases.
                case MENU_GROUP_REWIND:
                    if (audioService != null && this.playlist != null) {
                        boolean needRefresh = false;
                        boolean serviceIsPlaying = false;
                        if (this.playlist.isSamePlaylist(audioService.getPlaylist()) && this.playlist.isCurrentIndex(position))
                            serviceIsPlaying = true;
                        if (serviceIsPlaying) {
                            audioService.playerType = 2;
                            audioService.setAutoPlay(true);
                            audioService.seekTo(0);
                            if (this.audioCache != null)
                                audioCache.setPosition(this.playlist.getUri(position), 0);
                            needRefresh = true;
                        } else if (this.audioCache != null) {
                            audioCache.setPosition(this.playlist.getUri(position), 0);
                            needRefresh = true;
                        }
                        if (needRefresh) {
                            RecyclerView.Adapter adapter = this.recycler.getAdapter();
                            if (adapter != null)
                                adapter.notifyDataSetChanged();
                        }
                    }
                    break;
                // Deletes through the bound cache or, without it, through a DELETE command to the
                // cache service.
                case MENU_GROUP_DELETE:
                    if (this.playlist != null) {
                        AudioItem deleteItem = this.playlist.getItem(position);
                        if (deleteItem != null) {
                            if (this.audioCache == null) {
                                Intent intent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DELETE", null,
                                        getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", deleteItem.uri);
                                startService(intent);
                            } else {
                                audioCache.delete(deleteItem.uri);
                            }
                        }
                    }
                    break;
                default:
                    return super.onContextItemSelected(item);
            }
            return true;
        }
        return super.onContextItemSelected(item);
    }

    /**
     * Restores the track-info and refresh state, then either asks the manager to load an
     * expandable playlist or builds a fixed playlist from resources at once. When the manager is
     * already busy, the state is left for its broadcast.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.broadcastManager = LocalBroadcastManager.getInstance(this);
        setActivityTitle(R.string.Podcast_1604905530_b0e71dfbfd_activity_title);
        this.recycler = (RecyclerView) this.findViewById(R.id.recycler);
        this.recycler.setHasFixedSize(true);
        this.layoutManager = new LinearLayoutManager(this);
        this.recycler.setLayoutManager(this.layoutManager);
        // This local is separate from the field: it also becomes true when a fetch was in
        // progress, which picks a maximum age of 0 further down.
        boolean showingTrackInfo = false;

        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            this.showingTrackInfo = showingTrackInfo;
            // The key LastBad7Html must match the one onSaveInstanceState writes.
            lastBadHtml = savedInstanceState.getString("LastBad7Html");
            pendingItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
            if (pendingItem != null)
                showingTrackInfo = true;
            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            statusText = savedInstanceState.getString("StatusText");
            if (statusText != null)
                this.setTrackTitle(statusText);
            progressActive = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }

        Intent intent = getIntent();
        // The AutoPlayTrack extra is read only on the first creation, so a recreated activity does
        // not start playback again.
        if ((intent != null) && (savedInstanceState == null)) {
            pendingAutoPlayTrack = intent.getIntExtra("AutoPlayTrack", -1);
            intent.getBooleanExtra("fromNotification", false);
        }

        refreshOnResume = false;
        // When the manager is not loading or expanding, this activity starts the work itself.
        if (!Podcast_1604905530_b0e71dfbfd_PlaylistManager.isLoadingOrExpanding(this)) {
            playlistExpandable = Playlist.isExpandable(this, R.array.Podcast_1604905530_b0e71dfbfd_track_types, R.array.Podcast_1604905530_b0e71dfbfd_track_files);
            if (playlistExpandable) {
                this.needRefreshAction = true;
                long maxAge = 86400000L;
                if (this.showingTrackInfo || showingTrackInfo) {
                    maxAge = 0L;
                }
                loadPlaylist(maxAge);
            } else {
                // A playlist that needs no expanding is built directly from the four resource
                // arrays and shown at once, without going through the manager.
                Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
                expander.id = "Podcast_1604905530_b0e71dfbfd/podcast_playlist_110";
                Playlist.PlaylistExpander builder = expander.addTracks(this,
                        R.array.Podcast_1604905530_b0e71dfbfd_track_files,
                        R.array.Podcast_1604905530_b0e71dfbfd_track_titles,
                        R.array.Podcast_1604905530_b0e71dfbfd_track_descriptions,
                        R.array.Podcast_1604905530_b0e71dfbfd_track_types);
                builder.source = Playlist.PlaylistSource.MANUAL;
                builder.shuffleMode = currentShuffleMode();
                builder.repeatMode = Playlist.RepeatMode.OFF;
                builder.activityClassName = "com.mivorio.dev468896.app500418.Podcast_1604905530_b0e71dfbfd_Episode";
                this.playlist = builder.build();
                refreshList();
            }
        } else {
            // The manager is busy, so the playlist stays null until its broadcast arrives. On a
            // first creation the refresh action follows whether the playlist can be expanded.
            if (savedInstanceState == null) {
                playlistExpandable = Playlist.isExpandable(this, R.array.Podcast_1604905530_b0e71dfbfd_track_types, R.array.Podcast_1604905530_b0e71dfbfd_track_files);
                this.needRefreshAction = playlistExpandable;
            }
            if (Podcast_1604905530_b0e71dfbfd_PlaylistManager.isExpanding(this)) {
                showRefreshIndicator();
            }
        }
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        AdLoader.loadBanner(this, (LinearLayout) findViewById(R.id.contentAdLayout));

        // The display rotation is recorded once at creation.
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        if (display != null)
            this.displayRotation = display.getRotation();
    }

    /**
     * Dialog 2 shows track details and dialog 3 is the indeterminate progress shown while they
     * load. Other IDs go to the superclass.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch (id) {
            case 2:
                trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
                dialog = new AlertDialog.Builder(this).setCancelable(true).setView(trackInfoView).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface di, int which) {
                        // Closing the dialog either way clears showingTrackInfo, so a saved state
                        // no longer asks for it after recreation.
                        showingTrackInfo = false;
                    }
                }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public final void onCancel(DialogInterface di) {
                        showingTrackInfo = false;
                    }
                }).create();
                break;
            case 3:
                ProgressDialog progressDialog = new ProgressDialog(this);
                dialog = progressDialog;
                progressDialog.setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                // Cancelling progress cancels the fetch and removes the dialog, so a late result
                // has no pendingItem and cannot open dialog 2.
                progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public final void onCancel(DialogInterface di) {
                        if (infoTask != null) {
                            infoTask.cancel(true);
                            infoTask = null;
                            pendingItem = null;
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

    /**
     * Share is pinned to the action bar with an icon. Refresh stays only when needRefreshAction is
     * set, and a spin requested before the menu existed starts here.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = this.getMenuInflater();
        inflater.inflate(R.menu.podcast_list_options_menu, menu);
        if (shareOnActionBar) {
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
            this.refreshMenuItem = menu.findItem(R.id.refresh);
            if (this.progressActive)
                showRefreshIndicator();
        } else {
            this.refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }
        return super.createOptionsMenu(inflater, menu);
    }

    /**
     * Cancels any track-info fetch and drops the service and pending item before the activity is
     * destroyed.
     */
    @Override
    public void onDestroy() {
        if (this.infoTask != null) {
            this.infoTask.cancel(true);
            this.infoTask = null;
        }
        this.pendingItem = null;
        this.audioService = null;
        super.onDestroy();
    }

    /**
     * Cases that set intent fall through to one startActivity at the end. Cases that handle the
     * item themselves set itemHandled. Anything else goes to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean itemHandled = false;
        Intent intent = null;

        switch (item.getItemId()) {
            case R.id.goto_current_track:
                if (this.playlist != null && audioService != null) {
                    boolean serviceIsPlaying = this.playlist.isSamePlaylist(audioService.getPlaylist());
                    int index = this.playlist.getCurrentIndex();
                    // Go to Current Track opens the episode screen only when the service holds
                    // this playlist and it has a current index; otherwise a toast says there is
                    // none.
                    if (serviceIsPlaying && index != -1) {
                        intent = new Intent(this, Podcast_1604905530_b0e71dfbfd_Episode.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.putExtra("TRACK_INDEX", index);
                        Podcast_1604905530_b0e71dfbfd_PlaylistManager.setCurrentPlaylist(this.playlist);
                        break;
                    }
                }
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                itemHandled = true;
                break;
            case R.id.preferences:
                intent = new Intent(this, PodcastPreferences.class);
                break;
            // The scroll position is saved before expanding because the list is rebuilt when the
            // result arrives.
            case R.id.refresh:
                saveListPosition();
                expandPlaylist();
                trackEventName();
                getString(R.string.Podcast_1604905530_b0e71dfbfd_activity_title);
                itemHandled = true;
                break;
            case R.id.shuffle_mode_off: {
                Playlist.ShuffleMode shuffleMode = Playlist.ShuffleMode.SEQUENTIAL;
                break;
            }
            case R.id.shuffle_mode_on: {
                Playlist.ShuffleMode shuffleMode = Playlist.ShuffleMode.SHUFFLE;
                break;
            }
            case R.id.repeat_mode_all:
                if (this.playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
                    itemHandled = true;
                }
                break;
            case R.id.repeat_mode_off:
                if (this.playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.OFF, null);
                    itemHandled = true;
                }
                break;
            case R.id.repeat_mode_single:
                if (this.playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
                    itemHandled = true;
                }
                break;
            // With a prepared service, the share text is its now-playing text (unless it equals
            // the no_track text) followed by the current item's uri. Otherwise the text comes from
            // the playlist's current item. The activity title is the last fallback.
            case R.id.share:
                String shareText = "";

                if (audioService != null && audioService.isPrepared()) {
                    String nowPlayingText = audioService.getNowPlayingText();
                    if (nowPlayingText != null && nowPlayingText.length() > 0 &&
                            ! nowPlayingText.equals(getString(R.string.no_track))) {
                        shareText = getString(R.string.listening_to, nowPlayingText);
                    }
                    AudioItem currentItem = audioService.getCurrentItem();
                    if (currentItem != null) {
                        if (shareText.length() > 0)
                            shareText += " ";
                        shareText += currentItem.uri;
                    }
                } else {
                    if (this.playlist != null && this.playlist.getCurrentIndex() != -1) {
                        AudioItem currentItem = this.playlist.getCurrentItem();
                        shareText = buildNowPlayingText(currentItem);
                    }
                }

                if (shareText.length() == 0)
                    shareText = getString(R.string.listening_to, ActivityUtils.getActivityTitle(this, trackIndex));

                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
                startActivity(shareIntent);
                itemHandled = true;
                break;
            case R.id.stop:
                if (audioService != null) {
                    Intent stopIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(stopIntent);
                }
                itemHandled = true;
                break;
            default:
                break;
        }

        if (intent != null) {
            startActivity(intent);
            itemHandled = true;
        }
        return itemHandled || super.onOptionsItemSelected(item);
    }

    /**
     * The list position and playback state are saved each time the activity leaves the foreground.
     */
    @Override
    public void onPause() {
        super.onPause();
        saveListPosition();
        retainingInstance = false;
    }

    /**
     * Fills dialog 2 from the stored fields, or for dialog 3 starts the fetch that matches the
     * pending item.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        if (id == 2) {
            // The title falls back to track_has_no_title. Each optional section (artist, album,
            // year, stream summary, description) is shown with its heading and separator only when
            // its text is non-empty, and is hidden otherwise.
            if (this.showingTrackInfo && this.trackInfoView != null) {
                TextView textView = (TextView) this.trackInfoView.findViewById(R.id.title_text);
                if (textView != null) {
                    String text = null;
                    if (this.trackInfoTitle != null && this.trackInfoTitle.length() > 0) {
                        text = this.trackInfoTitle;
                    } else {
                        text = getString(R.string.track_has_no_title);
                    }
                    textView.setText(text);
                }
                View heading = this.trackInfoView.findViewById(R.id.artist_heading);
                View line = this.trackInfoView.findViewById(R.id.artist_line);
                TextView artistView = (TextView) this.trackInfoView.findViewById(R.id.artist_text);
                if (this.trackInfoArtist != null && this.trackInfoArtist.length() > 0) {
                    if (heading != null)
                        heading.setVisibility(View.VISIBLE);
                    if (line != null)
                        line.setVisibility(View.VISIBLE);
                    if (artistView != null) {
                        artistView.setText(this.trackInfoArtist);
                        artistView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (heading != null)
                        heading.setVisibility(View.GONE);
                    if (line != null)
                        line.setVisibility(View.GONE);
                    if (artistView != null)
                        artistView.setVisibility(View.GONE);
                }
                heading = this.trackInfoView.findViewById(R.id.album_heading);
                line = this.trackInfoView.findViewById(R.id.album_line);
                TextView albumView = (TextView) this.trackInfoView.findViewById(R.id.album_text);
                if (this.trackInfoAlbum != null && this.trackInfoAlbum.length() > 0) {
                    if (heading != null)
                        heading.setVisibility(View.VISIBLE);
                    if (line != null)
                        line.setVisibility(View.VISIBLE);
                    if (albumView != null) {
                        albumView.setText(this.trackInfoAlbum);
                        albumView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (heading != null)
                        heading.setVisibility(View.GONE);
                    if (line != null)
                        line.setVisibility(View.GONE);
                    if (albumView != null)
                        albumView.setVisibility(View.GONE);
                }
                heading = this.trackInfoView.findViewById(R.id.year_heading);
                line = this.trackInfoView.findViewById(R.id.year_line);
                TextView yearView = (TextView) this.trackInfoView.findViewById(R.id.year_text);
                if (this.trackInfoYear != null && this.trackInfoYear.length() > 0) {
                    if (heading != null)
                        heading.setVisibility(View.VISIBLE);
                    if (line != null)
                        line.setVisibility(View.VISIBLE);
                    if (yearView != null) {
                        yearView.setText(this.trackInfoYear);
                        yearView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (heading != null)
                        heading.setVisibility(View.GONE);
                    if (line != null)
                        line.setVisibility(View.GONE);
                    if (yearView != null)
                        yearView.setVisibility(View.GONE);
                }
                heading = this.trackInfoView.findViewById(R.id.shoutcast_heading);
                line = this.trackInfoView.findViewById(R.id.shoutcast_line);
                TextView shoutcastView = (TextView) this.trackInfoView.findViewById(R.id.shoutcast_text);
                if (this.trackInfoShoutcast != null && this.trackInfoShoutcast.length() > 0) {
                    if (heading != null)
                        heading.setVisibility(View.VISIBLE);
                    if (line != null)
                        line.setVisibility(View.VISIBLE);
                    if (shoutcastView != null) {
                        shoutcastView.setText(this.trackInfoShoutcast);
                        shoutcastView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (heading != null)
                        heading.setVisibility(View.GONE);
                    if (line != null)
                        line.setVisibility(View.GONE);
                    if (shoutcastView != null)
                        shoutcastView.setVisibility(View.GONE);
                }
                heading = this.trackInfoView.findViewById(R.id.description_heading);
                line = this.trackInfoView.findViewById(R.id.description_line);
                TextView descriptionView = (TextView) this.trackInfoView.findViewById(R.id.description_text);
                if (this.trackInfoDescription != null && this.trackInfoDescription.length() > 0) {
                    if (heading != null)
                        heading.setVisibility(View.VISIBLE);
                    if (line != null)
                        line.setVisibility(View.VISIBLE);
                    if (descriptionView != null) {
                        descriptionView.setText(this.trackInfoDescription);
                        descriptionView.setVisibility(View.VISIBLE);

                        final ScrollView scrollView = (ScrollView)
                                this.trackInfoView.findViewById(R.id.scrollview);
                        if (scrollView != null) {
                            // The scroll is posted so it runs after the ScrollView has laid out
                            // its new text, restoring the saved offset.
                            scrollView.post(new Runnable() {
                                @Override
                                public final void run() {
                                    scrollView.scrollTo(0, trackInfoScrollY);
                                }
                            });
                        }
                    }
                } else {
                    if (heading != null)
                        heading.setVisibility(View.GONE);
                    if (line != null)
                        line.setVisibility(View.GONE);
                    if (descriptionView != null)
                        descriptionView.setVisibility(View.GONE);
                }
            }
        } else if (id == 3) {
            // A live stream fetches stream metadata unless its URI equals lastBadHtml, in which
            // case it is shown with empty metadata. An asset is read through a file descriptor.
            // Anything else goes to MetadataLoadTask.
            final AudioItem item = this.pendingItem;
            if (item != null) {
                if (item.type.isLiveStream()) {
                    if (isNewHtml(item.uri)) {
                        this.pendingItem = item;
                        Downloader task = new Downloader(new Downloader.DownloadListener2() {
                            @Override
                            public void onDownloadComplete(DownloadResult result) {
                                showTrackInfo(item, result);
                            }
                        });
                        infoTask = task;
                        task.execute(new String[]{item.uri});
                        return;
                    }
                    showTrackInfo(item, DownloadResult.empty());
                    return;
                }
                this.pendingItem = item;
                // When loading finishes, the dialog is built from the item alone (null metadata),
                // so it shows the item's title and description.
                MetadataListener listener = new MetadataListener() {
                    @Override
                    public void onMetadataLoaded(TrackInfo result) {
                        showTrackInfo(item, null);
                    }
                };
                if (item.isAsset()) {
                    AssetInfoTask task = new AssetInfoTask(listener);
                    infoTask = task;
                    try {
                        String uri = item.uri;
                        String folder = this.playlist != null ? this.playlist.folder : null;
                        // The playlist folder, when non-empty, is prefixed: folder "audio" and uri
                        // "ep1.mp3" open "audio/ep1.mp3".
                        String uriToOpen = folder != null && !"".equals(folder) ? folder + "/" + uri : uri;
                        task.execute(new AssetFileDescriptor[]{getAssets().openFd(uriToOpen)});
                    } catch (IOException e) {
                        e.printStackTrace();
                        infoTask = null;
                        this.pendingItem = null;
                        if (handler != null) {
                            handler.post(new Runnable() {
                                @Override
                                public final void run() {
                                    showTrackInfo(item, null);
                                }
                            });
                        }
                    }
                    return;
                }
                MetadataLoadTask task = new MetadataLoadTask(listener);
                infoTask = task;
                task.execute(new String[]{item.uri});
                return;
            }
            // With no pending item there is nothing to fetch, so removal of the progress dialog is
            // posted to run after this callback returns.
            if (this.handler != null) {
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
     * Go to Current Track is visible only while the service holds this playlist and the playlist
     * has a current index.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem item = menu.findItem(R.id.goto_current_track);
        if (item != null) {
            boolean enabled = false;
            if (this.playlist != null && audioService != null) {
                boolean serviceIsPlaying = this.playlist.isSamePlaylist(audioService.getPlaylist());
                int index = this.playlist.getCurrentIndex();
                if (serviceIsPlaying && index != -1)
                    enabled = true;
            }
            item.setVisible(enabled);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * The request code is the menu group that requestRingtonePermission passed. A grant sets the
     * matching sound at the pending position, and the pending choice is cleared whatever the
     * outcome.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case MENU_GROUP_RINGTONE:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                    setAudioAs(this.pendingPosition, RingtoneManager.TYPE_RINGTONE);
                break;
            case MENU_GROUP_NOTIFICATION:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                    setAudioAs(this.pendingPosition, RingtoneManager.TYPE_NOTIFICATION);
                break;
            case MENU_GROUP_ALARM:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                    setAudioAs(this.pendingPosition, RingtoneManager.TYPE_ALARM);
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
        pendingRingtoneType = -1;
        this.pendingPosition = -1;
    }

    /**
     * After the activity was stopped, an expandable playlist is refreshed according to the
     * manager's saved status: EXPANDED starts a new expansion, SAVED reloads with a one-day
     * maximum age, and any other status does nothing.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if (playlistExpandable) {
            AdLoader.reset();
            PlaylistStatus status = Podcast_1604905530_b0e71dfbfd_PlaylistManager.readStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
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

    /**
     * Marks that a configuration-change instance is being kept; onPause clears the mark again.
     */
    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        retainingInstance = true;
        return super.onRetainCustomNonConfigurationInstance();
    }

    /**
     * Saves everything onCreate restores. The scroll offset is read from the live dialog only
     * while it is showing, and the key names must match the ones onCreate reads.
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
        outState.putBoolean("StartProgressWhenActionReady", progressActive);
        outState.putBoolean("NeedRefreshAction", needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        outState.putString("StatusText", statusText);
    }

    /**
     * Binds the playback and cache services unless they are bound or a bind is pending, then
     * registers the four local receivers that onStop unregisters.
     */
    @Override
    public void onStart() {
        super.onStart();
        playerType = PodcastPreferences.getPlayerType(this);
        if (!audioBound && !audioBindPending) {
            audioBindPending = true;
            Intent intent = new Intent("com.mivorio.dev468896.app500418.audio.action.START", null, this,
                    AudioService.class);
            intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
            bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
        }
        if (!cacheBound && !cacheBindPending) {
            cacheBindPending = true;
            Intent intent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.START", null,
                    getApplicationContext(), AudioCacheService.class);
            startService(intent);
            bindService(intent, cacheConnection, 65);
        } else if (cacheBound && audioCache != null) {
            audioCache.mergeAndDelete("audio_cache.dat");
            audioCache.setCurrentFile("Podcast_1604905530_b0e71dfbfd_cache.dat");
        }
        // Each receiver is created only while its field is null; onStop nulls the fields, so every
        // start registers them again.
        if (audioCacheReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev468896.app500418.AudioCache.broadcast.DOWNLOADED");
            filter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.STATUS_CHANGE");
            filter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.ALREADY_IN_CACHE");
            filter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.DELETED");
            filter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.LOADED");
            filter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.CANCELLED");
            filter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.ERROR");
            filter.addCategory("android.intent.category.DEFAULT");
            audioCacheReceiver = new AudioCacheServiceReceiver();
            if (audioCacheReceiver != null) {
                broadcastManager.registerReceiver(audioCacheReceiver, filter);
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
        if (playlistManagerReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev468896.app500418.Podcast_1604905530_b0e71dfbfd.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.mivorio.dev468896.app500418.Podcast_1604905530_b0e71dfbfd.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.mivorio.dev468896.app500418.Podcast_1604905530_b0e71dfbfd.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.mivorio.dev468896.app500418.Podcast_1604905530_b0e71dfbfd.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.mivorio.dev468896.app500418.Podcast_1604905530_b0e71dfbfd.PlaylistManager.broadcast.ERROR");
            filter.addCategory("android.intent.category.DEFAULT");
            playlistManagerReceiver = new PlaylistManagerReceiver();
            if (playlistManagerReceiver != null) {
                broadcastManager.registerReceiver(playlistManagerReceiver, filter);
            }
        }
    }

    /**
     * Saves an expandable playlist unless the manager is already saving or expanding, then undoes
     * onStart: cancels the sync, unbinds both services and unregisters the receivers.
     */
    @Override
    public void onStop() {
        super.onStop();
        if (playlistExpandable && !Podcast_1604905530_b0e71dfbfd_PlaylistManager.isSavingOrExpanding(this)) {
            savePlaylist();
        }
        if (cacheSyncTask != null) {
            cacheSyncTask.cancel(true);
            cacheSyncTask = null;
        }
        if (audioBound) {
            unbindService(audioConnection);
            audioBound = false;
            audioBindPending = false;
        }
        // The adapter lets go of the cache before the cache is released and unbound, so no row
        // reads a released cache.
        PlaylistAdapter2 adapter = (PlaylistAdapter2) recycler.getAdapter();
        if (adapter != null) {
            adapter.setCache((CacheSnapshot) null);
        }
        AudioCacheService.release(this, audioCache);
        if (cacheBound) {
            unbindService(cacheConnection);
            cacheBound = false;
            cacheBindPending = false;
            audioCache = null;
        }
        if (audioCacheReceiver != null) {
            broadcastManager.unregisterReceiver(audioCacheReceiver);
            audioCacheReceiver = null;
        }
        if (audioServiceReceiver != null) {
            broadcastManager.unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }
        if (ringtoneReceiver != null) {
            broadcastManager.unregisterReceiver(ringtoneReceiver);
            ringtoneReceiver = null;
        }
        if (playlistManagerReceiver != null) {
            broadcastManager.unregisterReceiver(playlistManagerReceiver);
            playlistManagerReceiver = null;
        }
        // Cached views are dropped so later lookups find them again, and the refresh indicator is
        // stopped.
        trackTitleView = null;
        seekBar = null;
        stopRefreshIndicator();
    }

    @Override
    protected void onUserLeaveHint() {}

    /**
     * A concrete BroadcastReceiver that listens for changes related to the SetRingtoneService when this Activity is in the foreground.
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
     * A concrete BroadcastReceiver that listens for changes in the Playlist Manager state.
     * (ie. loading, saving, or expanding the playlist).
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.mivorio.dev468896.app500418.Podcast_1604905530_b0e71dfbfd.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
                // Whether the service should follow is decided before playlist is replaced: true
                // when the service has no playlist or holds the one being replaced.
                boolean serviceIsPlaying = false;
                if (audioService != null) {
                    if (audioService.getPlaylist() == null || audioService.getPlaylist().isSamePlaylist(playlist))
                        serviceIsPlaying = true;
                }

                // The new playlist gets repeat mode OFF and the current shuffle mode, then the
                // service's place is carried over, the list is rebuilt and the result is saved.
                Playlist.RepeatMode repeatMode = Playlist.RepeatMode.OFF;
                Playlist.ShuffleMode shuffleMode = currentShuffleMode();

                Playlist loadedPlaylist = Podcast_1604905530_b0e71dfbfd_PlaylistManager.getCurrentPlaylist();
                if (loadedPlaylist != null) {
                    playlist = loadedPlaylist;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;
                    syncServicePlaylist(playlist);

                    refreshList();

                    savePlaylist();

                    // The service also receives the new instance directly when it had no playlist
                    // or held the old one.
                    if (serviceIsPlaying) {
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 2;
                    }

                    supportInvalidateOptionsMenu();
                }
            } else if ("com.mivorio.dev468896.app500418.Podcast_1604905530_b0e71dfbfd.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
                // No saved playlist could be loaded, so it is built by expanding instead.
                expandPlaylist();
            } else if ("com.mivorio.dev468896.app500418.Podcast_1604905530_b0e71dfbfd.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
                boolean serviceIsPlaying = false;
                if (audioService != null) {
                    if (audioService.getPlaylist() == null || audioService.getPlaylist().isSamePlaylist(playlist))
                        serviceIsPlaying = true;
                }

                Playlist.RepeatMode repeatMode = Playlist.RepeatMode.OFF;
                Playlist.ShuffleMode shuffleMode = currentShuffleMode();

                Playlist loadedPlaylist = Podcast_1604905530_b0e71dfbfd_PlaylistManager.getCurrentPlaylist();
                if (loadedPlaylist != null) {
                    playlist = loadedPlaylist;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;
                    syncServicePlaylist(playlist);

                    refreshList();

                    if (serviceIsPlaying) {
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 2;
                    }

                    supportInvalidateOptionsMenu();
                }
                // The indicator stops whether or not a playlist came back.
                stopRefreshIndicator();
            } else if ("com.mivorio.dev468896.app500418.Podcast_1604905530_b0e71dfbfd.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
            } else if ("com.mivorio.dev468896.app500418.Podcast_1604905530_b0e71dfbfd.PlaylistManager.broadcast.ERROR".equals(action)) {
                String statusText = intent.getStringExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.STATUS");
                if (statusText != null) {
                    // Enum valueOf throws IllegalArgumentException for a status name that is not a
                    // PlaylistStatus constant. Only ERROR_EXPANDING is acted on.
                    PlaylistStatus status = PlaylistStatus.valueOf(statusText);
                    switch (status) {
                        case ERROR_EXPANDING:
                            stopRefreshIndicator();
                            // The feed could not be had: say so rather than leave the list empty.
                            Toast.makeText(Podcast_1604905530_b0e71dfbfd.this, R.string.playback_error_no_playlist, Toast.LENGTH_LONG).show();
                            break;
                        default:
                            break;
                    }
                }
            }
        }
    }

    /**
     * Receives the cache service's broadcasts while the activity is started. Status changes and
     * cache-file loads redraw the list, a deletion is announced when the uri belongs to this
     * playlist, and errors are shown as toasts.
     */
    public class AudioCacheServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
                RecyclerView.Adapter adapter = recycler.getAdapter();
                if (adapter != null)
                    adapter.notifyDataSetChanged();
            } else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.DOWNLOADED".equals(action) ||
                    "com.mivorio.dev468896.app500418.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
                String fromUri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
                if (fromUri != null && fromUri.length() > 0 && playlist != null) {
                    playlist.indexOfUri(fromUri);
                }
            } else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.DELETED".equals(action)) {
                // The deletion toast appears only for a non-empty uri found in this playlist.
                String fromUri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
                if (fromUri != null && fromUri.length() > 0) {
                    if (playlist != null) {
                        int index = playlist.indexOfUri(fromUri);
                        if (index != -1)
                            Toast.makeText(Podcast_1604905530_b0e71dfbfd.this, R.string.downloaded_file_deleted, Toast.LENGTH_LONG).show();
                    }
                }
            } else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.LOADED".equals(action)) {
                // Only the general cache file or this screen's own cache file trigger a new sync
                // and a redraw.
                String cacheFileName = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FILENAME");
                if (cacheFileName != null &&
                        (cacheFileName.equals("audio_cache.dat") || cacheFileName.equals("Podcast_1604905530_b0e71dfbfd_cache.dat"))) {
                    startCacheSync();
                    RecyclerView.Adapter adapter = recycler.getAdapter();
                    if (adapter != null)
                        adapter.notifyDataSetChanged();
                }
            } else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.CANCELLED".equals(action)) {
            } else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.ERROR".equals(action)) {
                String errorMessage = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.ERROR_MESSAGE");
                if (errorMessage != null && errorMessage.length() > 0) {
                    Toast.makeText(Podcast_1604905530_b0e71dfbfd.this, errorMessage, Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    /**
     * A concrete BroadcastReceiver that listens for AudioService state changes when this Activity is in the foreground.
     * (ie. player state changes, track changes, text status changes, errors, etc.)
     */
    public class AudioServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            // Every broadcast is ignored unless the service is playing this playlist, so other
            // screens' playback never changes this list.
            if (! Podcast_1604905530_b0e71dfbfd.this.isPlayingThisPlaylist())
                return;
            if ("com.mivorio.dev468896.app500418.broadcast.STATE_CHANGED".equals(action)) {
                intent.getStringExtra("com.mivorio.dev468896.app500418.extra.STATE");
                intent.getIntExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 0);
                RecyclerView.Adapter adapter = recycler.getAdapter();
                if (adapter != null)
                    adapter.notifyDataSetChanged();
            } else if ("com.mivorio.dev468896.app500418.broadcast.POSITION_CHANGED".equals(action)) {
                // POSITION_CHANGED moves the seek bar and time label only when a seek bar exists;
                // a missing position counts as 0.
                if (seekBar != null) {
                    int seekPosition = intent.getIntExtra("com.mivorio.dev468896.app500418.extra.SEEK_POSITION", 0);
                    seekBar.setProgress(seekPosition);
                    setCurrentTimeText(FormatUtils.formatMilliseconds(seekPosition));
                }
            } else if ("com.mivorio.dev468896.app500418.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
            } else if ("com.mivorio.dev468896.app500418.broadcast.TRACK_CHANGED".equals(action)) {
            } else if ("com.mivorio.dev468896.app500418.broadcast.ERROR".equals(action)) {
                // A playback error replaces the track title text.
                String errorMessage = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.ERROR_MESSAGE");
                if (errorMessage != null)
                    Podcast_1604905530_b0e71dfbfd.this.setTrackTitle(errorMessage);
            }
        }
    }

    /**
     * Brings the cache state of every playlist item in line with the files on storage and the player state.
     */
    final class CacheSyncTask extends AsyncTask<Void, Void, Boolean> {
        public CacheSyncTask() {}

        @Override
        protected final Boolean doInBackground(Void... voids) {
            // The cache and service are copied into locals so an onStop that nulls the fields does
            // not change them in the middle of the loop; the playlist field is still read
            // directly.
            final AudioCacheService syncCache = audioCache;
            final AudioService audioService = Podcast_1604905530_b0e71dfbfd.this.audioService;
            boolean changed = false;
            if (playlist != null && syncCache != null) {
                boolean hasExternalStorage = StorageUtils.isStorageAvailable();
                boolean shouldAutoDownload = StorageUtils.isStreamAllowed();
                if (audioService != null) {
                    boolean isThisPlaylistLoaded = playlist.isSamePlaylist(audioService.getPlaylist());
                    // When the service is not on this playlist, the empty item stands in for the
                    // current track so that no row counts as current.
                    AudioItem currentItem = isThisPlaylistLoaded ? audioService.getCurrentItem() : AudioItem.empty();
                    int size = playlist.size();
                    for (int i = 0; i < size && !isCancelled(); i++) {
                        AudioItem item = playlist.getItem(i);
                        if (item != null) {
                            String uri = item.uri;
                            boolean isCurrentTrack = item.isSameAs(currentItem);
                            if (syncCache.contains(uri)) {
                                CacheItem cacheItem = syncCache.getCacheItem(uri);
                                // An item marked downloaded whose file is missing, or whose
                                // storage is unavailable, loses that mark. For example, a file
                                // removed from storage shows as not downloaded after the next
                                // sync.
                                if (cacheItem.downloaded) {
                                    if (!(hasExternalStorage && cacheFileExists(syncCache, cacheItem.fileName))) {
                                        syncCache.setDownloaded(uri, false);
                                        changed = true;
                                    }
                                } else if (cacheItem.status == CacheItem.CacheStatus.DOWNLOADED) {
                                    if (hasExternalStorage && cacheFileExists(syncCache, cacheItem.fileName))
                                        syncCache.setDownloaded(uri, true);
                                    else
                                        syncCache.setStatus(uri, CacheItem.CacheStatus.NONE);
                                    changed = true;
                                }
                                CacheItem.CacheStatus status = cacheItem.status;
                                // When isStreamAllowed permits it, queued downloadable items that
                                // are not live streams are started. A playing or streaming mark on
                                // any row that is not the current track becomes STOPPED.
                                if (shouldAutoDownload && status == CacheItem.CacheStatus.QUEUED) {
                                    if (item.isDownloadable() && !item.type.isLiveStream()) {
                                        syncCache.download(item.uri, false);
                                    }
                                } else if ((status == CacheItem.CacheStatus.PLAYING ||
                                        status == CacheItem.CacheStatus.STREAMING) &&
                                        (!isThisPlaylistLoaded || !isCurrentTrack)) {
                                    syncCache.setStatus(uri, CacheItem.CacheStatus.STOPPED);
                                    changed = true;
                                }
                            }
                            // The current track's status follows the service: STREAMING or PLAYING
                            // while it plays, PAUSED when paused, unchanged otherwise.
                            if (isThisPlaylistLoaded && isCurrentTrack) {
                                if (audioService.isPlaying()) {
                                    syncCache.setStatus(uri, audioService.isStreaming() ? CacheItem.CacheStatus.STREAMING :
                                            CacheItem.CacheStatus.PLAYING);
                                    changed = true;
                                } else if (audioService.isPaused()) {
                                    syncCache.setStatus(uri, CacheItem.CacheStatus.PAUSED);
                                    changed = true;
                                }
                            }
                        }
                    }
                } else {
                    // Without the service only the file checks run; a row whose file state already
                    // agrees is skipped and does not mark a change.
                    int size = playlist.size();
                    for (int i = 0; i < size && !isCancelled(); i++) {
                        AudioItem item = playlist.getItem(i);
                        if (item != null) {
                            String uri = item.uri;
                            if (syncCache.contains(uri)) {
                                CacheItem cacheItem = syncCache.getCacheItem(uri);
                                if (cacheItem.downloaded) {
                                    if (hasExternalStorage && cacheFileExists(syncCache, cacheItem.fileName)) {
                                        continue;
                                    }
                                    syncCache.setDownloaded(uri, false);
                                } else {
                                    if (cacheItem.status != CacheItem.CacheStatus.DOWNLOADED) {
                                        continue;
                                    }
                                    if (hasExternalStorage && cacheFileExists(syncCache, cacheItem.fileName))
                                        syncCache.setDownloaded(uri, true);
                                    else
                                        syncCache.setStatus(uri, CacheItem.CacheStatus.NONE);
                                }
                                changed = true;
                            }
                        }
                    }
                }
            } else if (playlist != null) {
                AudioCacheService cache = syncCache;
            }
            return changed;
        }

        @Override
        protected final void onCancelled() {

        }

        @Override
        protected final void onPostExecute(Boolean changed) {
            // The list is redrawn only for a task that was not cancelled and that changed
            // something.
            if (!isCancelled() && changed && recycler != null) {
                RecyclerView.Adapter adapter = recycler.getAdapter();
                if (adapter != null)
                    adapter.notifyDataSetChanged();
            }
        }
    }

}
