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

public class Podcast_1604926877_1870806578 extends MivorioActivity implements View.OnClickListener,
        PlaylistAdapter2.ContextMenuListener, PlaylistAdapter2.ItemClickListener {

    /**
     * Static, so one value is shared by every instance of this screen. When false,
     * onCreateItemContextMenu leaves out the Download and Play and Download entries but still
     * offers Cancel and Stream.
     */
    private static boolean showDownloadOptions = true;
    /**
     * Shared by all instances; isAdEnabled asks it whether ads are on for this screen, passing
     * "none".
     */
    private static MivorioActivity.AdHelper adHelper = new MivorioActivity.AdHelper();

    /**
     * Created in onCreate. The layout manager's first fully visible position is what saveListState
     * stores under "listIndex" and what restoreListScroll scrolls back to.
     */
    protected RecyclerView recyclerView;
    protected LinearLayoutManager layoutManager;
    private LocalBroadcastManager localBroadcastManager;
    /**
     * Set only by onCreateOptionsMenu and left null when the refresh action is removed, so
     * startRefreshAnimation and stopRefreshAnimation must cope with null.
     */
    private MenuItem refreshMenuItem;
    /**
     * True when a refresh animation was asked for before the menu existed; onCreateOptionsMenu
     * starts it once the item is there. Saved as "StartProgressWhenActionReady" so the request
     * survives recreation.
     */
    private boolean refreshing;
    /**
     * Decides whether onCreateOptionsMenu keeps the refresh item. Set true whenever the playlist
     * turns out to be expandable, and saved and restored with the instance state.
     */
    private boolean needRefreshAction;
    // Position of this activity in the contents list, used for the fallback share title
    int currentPosition = -1;
    /**
     * Holds the last request code passed to applyColors, except -1, which is ignored.
     */
    private int lastResultIndex;
    /**
     * True from the moment showTrackInfo posts the dialog until its OK button or a cancel.
     * onPrepareDialog fills the dialog only while it is true, and onCreate uses it to force a
     * fresh playlist load (max age 0) when the dialog is being restored.
     */
    boolean showingTrackInfo;
    /**
     * Set true when a non-configuration instance is retained and reset in onPause.
     */
    private boolean retainingConfig;
    /**
     * The sound type (DLG_AS_RINGTONE, DLG_AS_NOTIFICATION or DLG_AS_ALARM) and the track index
     * waiting for a permission answer; -1 means nothing waits. They carry the request across the
     * storage permission dialog and the write-settings screen, and the handlers for each answer
     * reset both to -1.
     */
    private int pendingPermissionId = -1;
    private int pendingTrackIndex = -1;
    // True when this screen can Refresh to re-expand its playlist
    private boolean playlistExpandable;
    /**
     * The list this screen shows. It is replaced when the PlaylistManager broadcasts a loaded or
     * expanded list, and swapped for the player's own instance in onServiceConnected when the
     * player already holds the same playlist.
     */
    private Playlist playlist;
    /**
     * Cleared when the cache service disconnects.
     */
    private CacheSnapshot pendingPlaylistSource;
    /**
     * Read again from PodcastPreferences on every onStart.
     */
    private PlayerType playerMode = PlayerType.STREAM;
    /**
     * Created once and reused, so a quick series of repeat-mode changes replaces the text on
     * screen instead of queuing one toast per change.
     */
    private Toast toast = null;
    private int defaultFlags = -536870913;
    private int lastFlags = -536870913;
    /**
     * playerBound is true from onServiceConnected until onStop or a disconnect; playerBinding is
     * true from the bindService call until onStop. onStart binds only when both are false, so a
     * bind still in flight is not repeated.
     */
    private boolean playerBound = false;
    private boolean playerBinding = false;
    /**
     * The cache counterparts of the player flags: cacheStarted is set when onStart starts and
     * binds the cache service, cacheBound once it connects, and onStop resets both after
     * unbinding.
     */
    private boolean cacheBound;
    private boolean cacheStarted;
    // Track whose information is being loaded for the Track Information dialog
    AudioItem pendingAudioItem;
    /**
     * Gate the ringtone, notification and alarm branches of onContextItemSelected; while a flag is
     * false its branch does nothing and the item still counts as handled.
     */
    private boolean ringtoneEnabled = false;
    private boolean notificationEnabled = false;
    private boolean alarmEnabled = false;
    /**
     * Gates both the Share context menu entry and its handler.
     */
    private boolean shareEnabled = true;
    // Show the share item in the action bar
    private boolean shareAsAction = true;
    /**
     * Flipped by each run of blinkRunnable, so successive runs alternate between showing and
     * hiding the current time.
     */
    private boolean blinkVisible = false;
    /**
     * Bound to the thread that creates the activity; task callbacks post their dialog changes
     * through it so those changes run on that thread.
     */
    private final Handler handler = new Handler();
    /**
     * Last text put in the track title view; saved as "StatusText" and shown again by onCreate
     * after recreation.
     */
    private String statusText;
    private AudioCacheService audioCacheService;
    private AudioCacheServiceReceiver cacheReceiver;
    private AudioService audioService;
    private SeekBar progressBar;
    private AudioServiceReceiver audioServiceReceiver;
    private SetRingtoneReceiver ringtoneReceiver;
    private PlaylistManagerReceiver playlistReceiver;
    /**
     * The most recent sync task. startCacheSync replaces it on each call, and onStop cancels the
     * one held here.
     */
    private CacheSyncTask cacheSyncTask;
    /**
     * Rotation of the default display, captured once in onCreate; -1 until then.
     */
    private int displayRotation = -1;
    /**
     * autoPlayTrack comes from the "AutoPlayTrack" extra on a fresh start, with -1 meaning none;
     * autoPlayPending asks for track 0 instead. Whichever of onServiceConnected or refreshList
     * first has both a playlist and a player consumes and clears them.
     */
    private int autoPlayTrack = -1;
    private boolean autoPlayPending;
    /**
     * Looked up lazily on first use and dropped in onStop (the title view also in playTrack), so
     * the next use finds the view in the current layout.
     */
    private TextView trackTitleView;
    private TextView currentTimeView;
    // Values shown in the Track Information dialog; persisted in case the screen rotates while it is open.
    String trackTitle;
    String trackAlbum;
    String trackArtist;
    String trackYear;
    String trackShoutcast;
    String trackDescription;
    /**
     * Vertical scroll offset of the info dialog's description; read from the view in
     * onSaveInstanceState and applied again by onPrepareDialog after recreation.
     */
    int trackInfoScrollY;
    /**
     * Inflated by onCreateDialog for DLG_TRACKINFO and searched by onPrepareDialog and
     * onSaveInstanceState.
     */
    private View trackInfoView;
    /**
     * The background task fetching info behind the progress dialog; cancelled when that dialog is
     * cancelled or the activity is destroyed.
     */
    TrackInfoTask pendingInfoTask;
    /**
     * Compared with a live stream's uri by isNewBadHtml to decide whether to fetch its metadata
     * again. volatile, so a write from another thread is seen by the next read. Saved under
     * "LastBad7Html".
     */
    volatile String lastBadHtml;

    /**
     * Receives the player binding started in onStart or playTrack and reconciles this screen's
     * list with the one the player already holds.
     */
    private ServiceConnection playerConnection = new ServiceConnection() {
        @Override
        public final void onServiceConnected(ComponentName className, IBinder service) {
            // The binder is expected to be a WeakBinder; the service taken from its reference may
            // be null, which the check below handles by only refreshing the menu.
            WeakBinder binder = (WeakBinder) service;
            audioService = (AudioService) binder.reference.get();
            playerBound = true;
            if (null != playlist && null != audioService) {
                Playlist currentPlaylist = audioService.getPlaylist();
                if (null != currentPlaylist && 0 != currentPlaylist.size()) {
                    // Adopting the player's instance makes this screen show the player's current
                    // index and state. A player holding a different non-empty list is left alone,
                    // and this screen keeps its own list.
                    if (playlist.isSamePlaylist(currentPlaylist)) {
                        // Same playlist: use the player's copy
                        playlist = currentPlaylist;
                        audioService.playerType = 2;
                        audioService.setAutoPlay(true);
                        PlaylistAdapter2 adapter = (PlaylistAdapter2) recyclerView.getAdapter();
                        if (null != adapter) {
                            adapter.setPlaylist(currentPlaylist);
                        }
                    }
                } else {
                    // The player has no playlist yet, so give it this one
                    audioService.setPlaylist(playlist);
                    audioService.playerType = 2;
                    audioService.setAutoPlay(true);
                }
                // Now that the player's state is known, cache statuses can be compared with it.
                startCacheSync();
                // An explicit track wins over the pending start at track 0. Both are cleared here
                // so refreshList does not start playback a second time.
                if (autoPlayTrack >= 0) {
                    playTrack(autoPlayTrack);
                    autoPlayTrack = -1;
                    autoPlayPending = false;
                } else if (autoPlayPending) {
                    playTrack(0);
                    autoPlayPending = false;
                }
            }
            // Lets onPrepareOptionsMenu recompute whether "go to current track" is visible now
            // that the player is known.
            supportInvalidateOptionsMenu();
        }

        @Override
        public final void onServiceDisconnected(ComponentName arg0) {
            // Only the flag is cleared; audioService keeps its reference until onDestroy.
            playerBound = false;
        }
    };

    /**
     * Receives the cache binding started in onStart, points the service at this screen's cache
     * file and shares the service with the list adapter.
     */
    private ServiceConnection cacheConnection = new ServiceConnection() {
        @Override
        public final void onServiceConnected(ComponentName className, IBinder service) {
            WeakBinder binder = (WeakBinder) service;
            audioCacheService = (AudioCacheService) binder.reference.get();
            cacheBound = true;
            // Merges the shared "audio_cache.dat" into the service and makes this screen's own
            // file current. onStart repeats both calls when the service is already bound, so each
            // start switches the service back to this file.
            audioCacheService.mergeAndDelete("audio_cache.dat");
            audioCacheService.setCurrentFile("Podcast_1604926877_1870806578_cache.dat");
            // Auto-play is switched on only when the player holds this same list.
            if (null != audioService && null != playlist && playlist.isSamePlaylist(audioService.getPlaylist())) {
                audioService.setAutoPlay(true);
            }
            // The adapter reads download status from the cache to draw each row.
            PlaylistAdapter2 adapter = (PlaylistAdapter2) recyclerView.getAdapter();
            if (null != adapter) {
                adapter.setCache(audioCacheService);
            }
            // The cache is now reachable, so statuses can be checked against files on disk.
            startCacheSync();
        }

        @Override
        public final void onServiceDisconnected(ComponentName arg0) {
            // The adapter loses the cache so rows stop reading it; the audioCacheService field
            // itself is only cleared in onStop.
            cacheBound = false;
            pendingPlaylistSource = null;
            PlaylistAdapter2 adapter = (PlaylistAdapter2) recyclerView.getAdapter();
            if (null != adapter) {
                adapter.setCache((CacheSnapshot) null);
            }
        }
    };

    /**
     * Each run flips the current time view between visible and invisible; it does nothing until
     * that view has been looked up.
     */
    private BlinkTimer blinkRunnable = new BlinkTimer(new Runnable() {
        @Override
        public final void run() {
            if (null != currentTimeView) {
                currentTimeView.setVisibility(blinkVisible ? View.VISIBLE : View.INVISIBLE);
                blinkVisible = !blinkVisible;
            }
        }
    });

    /**
     * Copies the player's position to the seek bar and time text and posts itself again 1000 ms
     * later only while the player is playing, so it stops by itself on pause or stop. It does
     * nothing when the player or the bar is missing.
     */
    private Runnable progressRunnable = new Runnable() {
        @Override
        public final void run() {
            if (null == audioService) {
                return;
            }
            if (null != progressBar) {
                // Current position in the track, or -1 if unknown
                int seekPosition = audioService.getPosition();
                // -1 means the player has no position; the bar receives -1 as it is and the text
                // shows "0:00".
                if (seekPosition != -1) {
                    progressBar.setProgress(seekPosition);
                    setCurrentTimeText(FormatUtils.formatMilliseconds(seekPosition));
                } else {
                    progressBar.setProgress(seekPosition);
                    setCurrentTimeText("0:00");
                }
                if (audioService.isPlaying()) {
                    progressBar.postDelayed(progressRunnable, 1000L);
                }
            }
        }
    };

    /**
     * Clearing refreshing also drops any animation waiting for the menu, so a later
     * onCreateOptionsMenu does not start it.
     */
    private void stopRefreshAnimation() {
        if (null != refreshMenuItem) {
            MenuItemCompat.collapseActionView(refreshMenuItem);
        }
        refreshing = false;
    }

    /**
     * The list travels through the manager's static current-playlist slot, not in the intent, and
     * is set before startService so it is in place when the SAVE request is sent. The file name
     * matches the one loadPlaylist and expandPlaylist use.
     */
    private void savePlaylist() {
        Intent playlistIntent = new Intent("com.mivorio.dev468896.app500418.Podcast_1604926877_1870806578.PlaylistManager.action.SAVE",
                null, this, Podcast_1604926877_1870806578_PlaylistManager.class);
        playlistIntent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME",
                "Podcast_1604926877_1870806578_playlist.json");
        Podcast_1604926877_1870806578_PlaylistManager.setCurrentPlaylist(playlist);
        startService(playlistIntent);
    }

    /**
     * PendingIntents that differ only in their extras match each other, so callers pass a fresh
     * requestId from RequestCodes.next() for each track; with flags 0 an existing match would be
     * reused with its old extras.
     */
    static PendingIntent createPlayPendingIntent(Context context, Playlist playlist, int trackIndex, String text, int requestId) {
        return PendingIntent.getService(context, requestId, createPlayIntent(context, playlist, trackIndex, text), 0);
    }

    /**
     * Builds the PLAY intent: the track index, player type 2, the playlist id when there is a
     * list, the manager's action prefix, an optional title, and a nested PendingIntent asking the
     * PlaylistManager to load the same playlist file this screen saves.
     */
    private static Intent createPlayIntent(Context context, Playlist playlist, int trackIndex, String statusText) {
        Intent intent = new Intent("com.mivorio.dev468896.app500418.audio.action.PLAY", null, context,
                AudioService.class);
        intent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", trackIndex);
        intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
        if (null != playlist) {
            intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYLIST_ID", playlist.id);
        }
        intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYLIST_MANAGER_PREFIX",
                Podcast_1604926877_1870806578_PlaylistManager.getActionPrefix());
        // A null or empty title adds no TITLE extra.
        if (null != statusText && !statusText.isEmpty()) {
            intent.putExtra("com.mivorio.dev468896.app500418.extra.TITLE", statusText);
        }
        // Lets the player load the persisted playlist
        final Intent loadIntent = Podcast_1604926877_1870806578_PlaylistManager.createLoadIntent(context,
                "Podcast_1604926877_1870806578_playlist.json");
        intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYLIST_LOAD_INTENT",
                PendingIntent.getService(context, RequestCodes.next(), loadIntent, 0));
        return intent;
    }

    /**
     * Builds "title (artist, album, date) uri" from whichever parts are non-empty, then wraps it
     * in the listening_to string. For title "Ep 1", artist "Ann", no album, no date and uri
     * "ep1.mp3" the text is "Ep 1 (Ann) ep1.mp3"; with only album "Show" it is "Ep 1 (Show)
     * ep1.mp3". Without a title the uri alone is used.
     */
    private String buildListeningText(AudioItem audioItem) {
        String text = "";
        if (null != audioItem) {
            String title = audioItem.title;
            if (null != title && title.length() > 0) {
                final boolean artist_exists = null != audioItem.artist && audioItem.artist.length() > 0;
                final boolean album_exists = null != audioItem.album && audioItem.album.length() > 0;
                final boolean date_exists = null != audioItem.date && audioItem.date.length() > 0;
                // Parentheses are added only if at least one of artist, album or date is present.
                if (artist_exists || album_exists || date_exists) {
                    title += " (";
                    if (artist_exists) {
                        title += audioItem.artist;
                        if (album_exists) {
                            title += ", " + audioItem.album;
                        }
                        if (date_exists) {
                            // The date string is parsed by DateParser and printed as an
                            // abbreviated date in the device's format.
                            Date date_value = DateParser.parse(audioItem.date);
                            title += ", " + DateUtils.formatDateTime(this, date_value.getTime(),
                                    DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                        }
                    } else if (!album_exists) {
                        if (date_exists) {
                            Date date_value = DateParser.parse(audioItem.date);
                            title += DateUtils.formatDateTime(this, date_value.getTime(),
                                    DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                        }
                    } else {
                        title += audioItem.album;
                        if (date_exists) {
                            Date date_value = DateParser.parse(audioItem.date);
                            title += ", " + DateUtils.formatDateTime(this, date_value.getTime(),
                                    DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                        }
                    }
                    title += ")";
                }
                // title is non-empty at this point, so a single space separates it from the uri.
                text = (title.length() > 0 ? title + " " : title) + audioItem.uri;
            } else {
                final String track_uri = audioItem.uri;
                if (null != track_uri && track_uri.length() > 0) {
                    text = audioItem.uri;
                }
            }
        }
        return getString(R.string.listening_to, text);
    }

    /**
     * Asks the PlaylistManager to read the saved playlist file, passing the allowed age; onCreate
     * passes 0 when the info dialog is being restored and 86,400,000 ms (24 hours) otherwise. The
     * outcome comes back as the PLAYLIST_LOADED or PLAYLIST_NOT_LOADED broadcast handled by
     * PlaylistManagerReceiver.
     */
    private void loadPlaylist(long maxAgeMilliseconds) {
        Intent intent = new Intent("com.mivorio.dev468896.app500418.Podcast_1604926877_1870806578.PlaylistManager.action.LOAD",
                null, this, Podcast_1604926877_1870806578_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME",
                "Podcast_1604926877_1870806578_playlist.json");
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMilliseconds);
        startService(intent);
    }

    /*
     * Fills the fields with the new info and shows the dialog.
     */
    private void showTrackInfo(final AudioItem audioItem, final DownloadResult result) {
        // Clearing these first means onSaveInstanceState stops saving a finished request and the
        // progress dialog's cancel listener finds no task to cancel.
        pendingInfoTask = null;
        pendingAudioItem = null;
        if (null != handler) {
            // Posted so the dialog changes run on the handler's thread whichever thread calls this
            // method.
            handler.post(new Runnable() {
                @Override
                public final void run() {
                    // Close the busy dialog
                    removeDialog(DLG_TRACKINFOPROGRESS);
                    // The progress dialog is removed rather than dismissed, so its next show
                    // creates it anew; the fields are filled before showDialog so onPrepareDialog
                    // finds them.
                    fillTrackInfo(audioItem, result);
                    // A new track's description starts at the top.
                    trackInfoScrollY = 0;
                    showingTrackInfo = true;
                    showDialog(DLG_TRACKINFO);
                    isNewBadHtml(audioItem.uri);
                }
            });
        }
    }

    /**
     * Applies the mode to the player and this list, persists it, and shows toastText if given; the
     * options menu passes null, so its changes are silent.
     */
    private void setRepeatMode(Playlist.RepeatMode repeatMode, String toastText) {
        if (null != audioService) {
            audioService.setRepeatMode(repeatMode);
        }
        if (null != playlist) {
            playlist.repeatMode = repeatMode;
        }
        // Persist the new setting
        SharedPreferences preferences = getSharedPreferences(
                "com.mivorio.dev468896.app500418.SoundBoardActivity", MODE_PRIVATE);
        if (null != preferences) {
            SharedPreferences.Editor editor = preferences.edit();
            if (null != editor) {
                // Stored by enum name under "REPEAT_MODE"; commit writes synchronously before
                // returning.
                editor.putString("REPEAT_MODE", repeatMode.name());
                editor.commit();
            }
        }
        if (null != toastText && toastText.length() > 0) {
            if (null != toastText && toastText.length() > 0) {
                if (null == toast) {
                    toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
                }
                if (null != toast) {
                    toast.setText(toastText);
                    toast.show();
                }
            }
        }
    }

    /**
     * With a non-empty stream result the title gets the stream's current song after a blank line,
     * for example "Station", a blank line, then "Song A", and the Shoutcast section gets five
     * lines: online status, current and unique listeners, peak, maximum and bitrate. Artist, album
     * and year are cleared in both cases, so onPrepareDialog hides those sections.
     */
    private void fillTrackInfo(AudioItem audioItem, DownloadResult result) {
        if (null != result && result != DownloadResult.empty()) {
            final String NEWLINE = System.getProperty("line.separator");
            trackTitle = result.getSongTitle().length() > 0
                    ? audioItem.title + NEWLINE + NEWLINE + result.getSongTitle() : audioItem.title;
            trackShoutcast = getString(result.online != 0 ? R.string.metadata_status_online : R.string.metadata_status_offline) + NEWLINE +
                    getString(R.string.metadata_current_listeners, result.currentListeners, result.uniqueListeners) + NEWLINE +
                    getString(R.string.metadata_peak_listeners, result.peakListeners) + NEWLINE +
                    getString(R.string.metadata_max_listeners, result.maxListeners) + NEWLINE +
                    getString(R.string.metadata_bitrate, result.bitrate);
        } else {
            trackTitle = audioItem.title;
            trackShoutcast = "";
        }
        trackArtist = "";
        trackAlbum = "";
        trackYear = "";
        trackDescription = audioItem.description;
    }

    /**
     * Both buttons share one listener, which tells them apart by its which argument; the cancel
     * listener covers the back key and touches outside the dialog.
     */
    private void showConfirmDialog(String message, DialogInterface.OnClickListener listener, DialogInterface.OnCancelListener cancelListener) {
        new AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, listener)
                .setNegativeButton(android.R.string.cancel, listener)
                .setOnCancelListener(cancelListener)
                .create()
                .show();
    }

    /**
     * False for a missing cache or a null or empty name; otherwise checks the path the cache gives
     * for the name. Called from CacheSyncTask off the main thread.
     */
    private boolean isCachedFileOnDisk(AudioCacheService cache, String fileName) {
        return null != cache && null != fileName && fileName.length() > 0
                && new File(cache.getFilePath(fileName)).exists();
    }

    /**
     * True for any non-null uri that differs from the last recorded one; while lastBadHtml is null
     * every non-null uri counts as new.
     */
    private boolean isNewBadHtml(String uri) {
        return null != uri && !uri.equals(lastBadHtml);
    }

    /**
     * Records the request and then needs WRITE_EXTERNAL_STORAGE. If it is missing, it shows a
     * rationale or asks directly, using the sound type as the request code so
     * onRequestPermissionsResult can map the answer back. If granted, it maps the type to a
     * RingtoneManager type, calls setAsRingtone at once and clears the pending values.
     */
    private void setRingtoneOrPrompt(int ringtoneTypeId, int trackIndex) {
        pendingPermissionId = ringtoneTypeId;
        pendingTrackIndex = trackIndex;
        final String WRITE_EXTERNAL_STORAGE = Manifest.permission.WRITE_EXTERNAL_STORAGE;
        if (PackageManager.PERMISSION_GRANTED != ContextCompat.checkSelfPermission(this, WRITE_EXTERNAL_STORAGE)) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, WRITE_EXTERNAL_STORAGE)) {
                // Explain why the permission is needed before asking again
                showConfirmDialog(getString(R.string.file_save_permission_request),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public final void onClick(DialogInterface dialog, int which) {
                                // Only the positive button asks for the permission; any other
                                // answer drops the pending request.
                                switch (which) {
                                    case DialogInterface.BUTTON_POSITIVE:
                                        ActivityCompat.requestPermissions(Podcast_1604926877_1870806578.this, new String[]{WRITE_EXTERNAL_STORAGE}, pendingPermissionId);
                                        // pendingPermissionId will be cleared in the callback
                                        break;
                                    case DialogInterface.BUTTON_NEGATIVE:
                                    default:
                                        pendingPermissionId = -1;
                                        pendingTrackIndex = -1;
                                        break;
                                }
                            }
                        }
                        , new DialogInterface.OnCancelListener() {
                            // Backing out of the rationale also drops the request.
                            @Override
                            public final void onCancel(DialogInterface dialog) {
                                pendingPermissionId = -1;
                                pendingTrackIndex = -1;
                            }
                        });
            } else {
                // Same request-code scheme as the rationale path.
                ActivityCompat.requestPermissions(this, new String[]{WRITE_EXTERNAL_STORAGE}, pendingPermissionId);
                // pendingPermissionId will be cleared in the callback
            }
        } else {
            int ringtoneType;
            // The codes 1, 2 and 3 map to the ringtone, notification and alarm types; any other
            // code sets nothing but still clears the pending values below.
            switch (ringtoneTypeId) {
                case DLG_AS_RINGTONE:
                    ringtoneType = RingtoneManager.TYPE_RINGTONE;
                    setAsRingtone(pendingTrackIndex, ringtoneType);
                    break;
                case DLG_AS_NOTIFICATION:
                    ringtoneType = RingtoneManager.TYPE_NOTIFICATION;
                    setAsRingtone(pendingTrackIndex, ringtoneType);
                    break;
                case DLG_AS_ALARM:
                    ringtoneType = RingtoneManager.TYPE_ALARM;
                    setAsRingtone(pendingTrackIndex, ringtoneType);
                    break;
                default:
                    break;
            }
            pendingPermissionId = -1;
            pendingTrackIndex = -1;
        }
    }

    // Gives the player the new playlist, keeping the player's current track where possible
    private void attachPlaylistToService(Playlist newPlaylist) {
        // With no player or no new list nothing changes. A player holding no list gets the new
        // list unchanged.
        if (null != audioService && null != newPlaylist) {
            Playlist oldPlaylist = audioService.getPlaylist();
            if (null != oldPlaylist) {
                Playlist.prepare();
                // At both call sites the field has already been set to newPlaylist, so this asks
                // whether the player's list matches the new one. If it does, only the state is
                // copied; if not, the player's list must at least be the same playlist, or the
                // method returns without touching the player.
                if (!oldPlaylist.matches((Object) playlist)) {
                    if (!oldPlaylist.isSamePlaylist(newPlaylist)) {
                        return;
                    }
                    // The player's index is kept if the new list has the player's current item
                    // there; otherwise the item is searched by identity and then by uri. If the
                    // player is on index 3 and a new episode is prepended, index 3 now holds
                    // another item, indexOf finds the playing one at 4, and the new list's current
                    // index becomes 4.
                    int newIndex = oldPlaylist.getCurrentIndex();
                    if (-1 == newIndex || !AudioItem.areSame(newPlaylist.getItem(newIndex), audioService.getCurrentItem())) {
                        final AudioItem oldAudioItem = audioService.getCurrentItem();
                        if (null != oldAudioItem) {
                            newIndex = newPlaylist.indexOf(oldAudioItem);
                            if (newIndex == -1) {
                                newIndex = newPlaylist.indexOfUri(oldAudioItem.uri);
                            }
                        } else {
                            newIndex = -1;
                        }
                    }
                    // An index of -1 or out of range leaves the new list's own current index as it
                    // was.
                    if (newPlaylist.isValidIndex(newIndex)) {
                        newPlaylist.setCurrentIndex(newIndex);
                    }
                }
                // Carries the player's playback state over, since onCreateItemContextMenu and
                // saveListState read playlist.state.
                newPlaylist.state = audioService.getState();
            }
            audioService.setPlaylist(newPlaylist);
            audioService.playerType = 2;
        }
    }

    /**
     * statusText is saved across recreation; the view is found on first use, since playTrack and
     * onStop drop it.
     */
    private void setTrackTitle(String text) {
        statusText = text;
        if (null == trackTitleView) {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }
        if (null != trackTitleView) {
            trackTitleView.setText(text);
        }
    }

    /**
     * Explains why the setting is needed and, on OK, opens the system write-settings screen with
     * SYSTEM_SETTINGS_REQUEST; onActivityResult picks the pending values up when the user returns.
     */
    private void requestWriteSettingsPermission(int id, int index) {
        pendingPermissionId = id;
        pendingTrackIndex = index;
        showConfirmDialog(getString(R.string.write_settings_permission_request),
                new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE:
                                final Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                                // The "package:" uri opens this app's own entry on that screen.
                                intent.setData(Uri.parse("package:com.mivorio.dev468896.app500418"));
                                startActivityForResult(intent, SYSTEM_SETTINGS_REQUEST);
                                // pendingPermissionId and index will be cleared in the callback
                                break;
                            case DialogInterface.BUTTON_NEGATIVE:
                            default:
                                pendingPermissionId = -1;
                                pendingTrackIndex = -1;
                                break;
                        }
                    }
                }
                , new DialogInterface.OnCancelListener() {
                    @Override
                    public final void onCancel(DialogInterface dialog) {
                        pendingPermissionId = -1;
                        pendingTrackIndex = -1;
                    }
                });
    }

    /**
     * Checks in order: external storage mounted, a playlist, a valid index, not a live stream, and
     * for the ringtone type a phone radio; each failure shows its own toast. On success the item,
     * the playlist's folder and the type go to SetRingtoneService.
     */
    private void setAsRingtone(final int trackIndex, int ringtoneType) {
        final AudioItem audioItem;
        if (hasExternalStorage()) {
            if (null != playlist) {
                if (playlist.isValidIndex(trackIndex)) {
                    audioItem = playlist.getItem(trackIndex);
                } else {
                    audioItem = null;
                }
                if (null != audioItem) {
                    // A live stream can't be used as a sound
                    if (audioItem.type.isLiveStream()) {
                        // getRingtoneTypeName throws for unknown types; only the three
                        // RingtoneManager types reach it.
                        final String ringtoneName = getRingtoneTypeName(ringtoneType);
                        Toast.makeText(this, getString(R.string.unable_to_set_live_stream, ringtoneName), Toast.LENGTH_LONG).show();
                        return;
                    }
                    // On a device reporting PHONE_TYPE_NONE, TYPE_ALARM and TYPE_NOTIFICATION pass
                    // this test and only TYPE_RINGTONE is refused.
                    if (hasTelephony() || RingtoneManager.TYPE_RINGTONE != ringtoneType) {
                        // Done in a Service so it completes even if the Activity is destroyed
                        Intent intent = new Intent(this, SetRingtoneService.class);
                        intent.putExtra("com.mivorio.dev468896.app500418.SetRingtoneService.AUDIO_ITEM", audioItem);
                        intent.putExtra("com.mivorio.dev468896.app500418.SetRingtoneService.AUDIO_FOLDER", playlist.folder);
                        intent.putExtra("com.mivorio.dev468896.app500418.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
                        startService(intent);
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
            final String ringtoneName = getRingtoneTypeName(ringtoneType);
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, ringtoneName), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Moves this list's cursor to the track, takes the item from the adapter, hands this list to
     * the player and sends a PLAY intent for the index. If the adapter or player is missing, only
     * the cursor moves.
     */
    private void playTrack(final int trackIndex) {
        AudioItem audioItem;
        if (null != playlist) {
            playlist.setCurrentIndex(trackIndex);
        }
        PlaylistAdapter2 recyclerViewAdapter = (PlaylistAdapter2) recyclerView.getAdapter();
        if (null != recyclerViewAdapter) {
            audioItem = recyclerViewAdapter.getItem(trackIndex);
        } else {
            // Adapter has not been created yet
            audioItem = null;
        }
        if (null != audioItem && null != audioService) {
            audioService.setPlaylist(playlist);
            audioService.playerType = 2;
            audioService.setAutoPlay(true);
            Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            intent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", trackIndex);
            // Resume from a saved position, if there is one
            if (null != audioCacheService) {
                int position = audioCacheService.getPosition(audioItem.uri);
                // A negative position means nothing is saved; a saved 42000 goes out as SEEK_TO
                // 42000.
                if (position >= 0) {
                    intent.putExtra("com.mivorio.dev468896.app500418.extra.SEEK_TO", position);
                }
            }
            // The player is started as well as bound, so it keeps running after this screen
            // unbinds in onStop.
            startService(intent);
            // Dropped so the next setTrackTitle looks the view up again.
            trackTitleView = null;
            // If the player was not bound, bind it now
            if (!playerBound) {
                // Marks a bind in flight so onStart does not bind a second time.
                playerBinding = true;
                bindService(intent, playerConnection, Context.BIND_AUTO_CREATE);
            }
        }
    }

    /**
     * Maps a RingtoneManager type to its display name; any other value throws
     * IllegalArgumentException.
     */
    private String getRingtoneTypeName(int ringtoneType) {
        int id;
        switch (ringtoneType) {
            case RingtoneManager.TYPE_RINGTONE:
                id = R.string.ringtone;
                break;
            case RingtoneManager.TYPE_NOTIFICATION:
                id = R.string.notification_sound;
                break;
            case RingtoneManager.TYPE_ALARM:
                id = R.string.alarm_sound;
                break;
            default:
                throw new IllegalArgumentException("Invalid type: " + String.valueOf(ringtoneType));
        }
        return getString(id);
    }

    /**
     * The view is looked up once and kept until onStop.
     */
    private void setCurrentTimeText(String text) {
        if (null == currentTimeView) {
            currentTimeView = (TextView) findViewById(R.id.time_current);
        }
        if (null != currentTimeView) {
            currentTimeView.setText(text);
        }
    }

    /**
     * A new task is made on each call; the field keeps only the latest, which is the one onStop
     * cancels.
     */
    private void startCacheSync() {
        cacheSyncTask = new CacheSyncTask();
        if (null != cacheSyncTask) {
            // doInBackground runs off the main thread and onPostExecute back on it.
            cacheSyncTask.execute(new Void[0]);
        }
    }

    /**
     * Returns "podcast_event".
     */
    private static String getEventName() {
        return "Podcast".toLowerCase() + "_event";
    }

    /**
     * Puts an empty list template with this playlist's id, manual source, shuffle from
     * getPlayMode, repeat off and the episode screen's class into the manager's static slot, then
     * asks the manager to expand it from the four resource arrays. The refresh animation runs
     * until PLAYLIST_EXPANDED or an ERROR_EXPANDING status arrives.
     */
    private void expandPlaylist() {
        Intent intent = new Intent("com.mivorio.dev468896.app500418.Podcast_1604926877_1870806578.PlaylistManager.action.EXPAND",
                null, getApplicationContext(), Podcast_1604926877_1870806578_PlaylistManager.class);
        final Playlist.PlaylistExpander builder = new Playlist.PlaylistExpander(this);
        // The same id onCreate gives the list it builds directly.
        builder.id = "Podcast_1604926877_1870806578/podcast_playlist_209";
        builder.source = Playlist.PlaylistSource.MANUAL;
        builder.shuffleMode = getPlayMode();
        builder.repeatMode = Playlist.RepeatMode.OFF;
        builder.activityClassName = "com.mivorio.dev468896.app500418.Podcast_1604926877_1870806578_Episode";
        Podcast_1604926877_1870806578_PlaylistManager.setCurrentPlaylist(builder.build());
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILES_RES_ID",
                R.array.Podcast_1604926877_1870806578_track_files);
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.TITLES_RES_ID",
                R.array.Podcast_1604926877_1870806578_track_titles);
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                R.array.Podcast_1604926877_1870806578_track_descriptions);
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                R.array.Podcast_1604926877_1870806578_track_types);
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME",
                "Podcast_1604926877_1870806578_playlist.json");
        // Because the manager saves after expanding, the PLAYLIST_EXPANDED branch of
        // PlaylistManagerReceiver does not call savePlaylist.
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
        startService(intent);
        startRefreshAnimation();
    }

    /**
     * Creates the adapter on first use with this activity as context-menu and click listener,
     * otherwise hands the current list and cache to it, then restores the saved scroll position.
     * Last, it consumes any pending auto-play once both a list and a player exist.
     */
    private void refreshList() {
        if (null == recyclerView) return;
        if (null == recyclerView.getAdapter()) {
            recyclerView.setAdapter(new PlaylistAdapter2(this, this, this,
                    playlist, audioCacheService, R.layout.podcast_list_row_podcast_1604926877_1870806578));
        } else {
            PlaylistAdapter2 recyclerAdapter = (PlaylistAdapter2) recyclerView.getAdapter();
            if (null != recyclerAdapter) {
                recyclerAdapter.setPlaylist(playlist);
                if (null != audioCacheService) {
                    recyclerAdapter.setCache(audioCacheService);
                }
            }
        }
        restoreListScroll();
        if (null != playlist && null != audioService) {
            if (autoPlayTrack >= 0) {
                boolean sameAsPlayerPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
                // Reads as stopped OR (paused AND on another list): a stopped player, or one
                // paused on a different list, starts the requested track, while a playing player
                // or one paused on this list is left as it is. The request is cleared either way.
                if (audioService.isStopped() || audioService.isPaused() && !sameAsPlayerPlaylist) {
                    playTrack(autoPlayTrack);
                }
                autoPlayTrack = -1;
            } else {
                // With no request there is nothing to clear.
                if (!autoPlayPending) {
                    return;
                }
                boolean sameAsPlayerPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
                if (audioService.isStopped() || audioService.isPaused() && !sameAsPlayerPlaylist) {
                    playTrack(0);
                }
            }
            autoPlayPending = false;
        }
    }

    private Playlist.ShuffleMode getPlayMode() {
        Playlist.ShuffleMode shuffle = Playlist.ShuffleMode.SEQUENTIAL;
        if (null == shuffle) {
            if (null != playlist) {
                shuffle = playlist.shuffleMode;
            } else if (null != audioService) {
                shuffle = audioService.getShuffleMode();
            } else {
                shuffle = Playlist.ShuffleMode.SEQUENTIAL;
            }
        }
        return shuffle;
    }

    /**
     * getPreferences is private to this activity, so "listIndex" does not mix with other screens'
     * values; the position is 0, the top, when nothing is saved.
     */
    protected void restoreListScroll() {
        SharedPreferences preferences = getPreferences(MODE_PRIVATE);
        if (null != preferences) {
            int position = preferences.getInt("listIndex", 0);
            if (null != layoutManager) {
                layoutManager.scrollToPosition(position);
            }
        }
    }

    /**
     * Stores the first fully visible row, or 0 when there is none (an empty list, or one row
     * taller than the screen), plus the list's playback state name and current index.
     */
    protected void saveListState() {
        if (null != layoutManager) {
            int position = layoutManager.findFirstCompletelyVisibleItemPosition();
            if (position == RecyclerView.NO_POSITION) {
                position = 0;
            }
            SharedPreferences preferences = getPreferences(MODE_PRIVATE);
            if (null != preferences) {
                SharedPreferences.Editor editor = preferences.edit();
                if (null != editor) {
                    editor.putInt("listIndex", position);
                    if (null != playlist) {
                        AudioService.PlaybackState state = playlist.state;
                        editor.putString("playerState", state.name());
                        editor.putInt("currentTrack", playlist.getCurrentIndex());
                    }
                    editor.commit();
                }
            }
        }
    }

    /**
     * True when the player holds this same playlist, whether it is playing, paused or stopped.
     */
    private boolean isPlayingThisPlaylist() {
        return null != audioService && null != playlist && playlist.isSamePlaylist(audioService.getPlaylist());
    }

    /**
     * From API 23, writing system settings needs the special access that Settings.System.canWrite
     * reports; earlier versions grant it at install.
     */
    private boolean canWriteSettings() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return Settings.System.canWrite(this);
        }
        return true;
    }

    /**
     * Only a reported PHONE_TYPE_NONE counts as no telephony; a missing TelephonyManager is
     * treated as having it.
     */
    private boolean hasTelephony() {
        TelephonyManager manager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        return (null == manager || manager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
    }

    /**
     * Storage must be mounted read-write (MEDIA_MOUNTED); read-only media counts as absent.
     */
    private static boolean hasExternalStorage() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * Expands the refresh item's action view; if the menu does not exist yet, it sets refreshing
     * so onCreateOptionsMenu starts it later. After recreation, onCreate restarts it when the
     * manager is still expanding.
     */
    private void startRefreshAnimation() {
        if (null != refreshMenuItem) {
            MenuItemCompat.expandActionView(refreshMenuItem);
            refreshing = false;
        } else {
            // Menu isn't created yet; start when it is
            refreshing = true;
        }
    }

    @Override
    protected final void applyColors(int requestCode, int resultCode) {
        // Records the request code unless it is -1.
        if (-1 != requestCode) {
            lastResultIndex = requestCode;
        }
    }

    @Override
    public final void onCreateItemContextMenu(ContextMenu menu, int mediaIndex) {
        // Builds the long-press menu for one track. Each entry uses the track index as item id and
        // the action as group id, which onContextItemSelected switches on. A remote, downloadable
        // track not yet cached gets download, stream and transport entries; any other track gets
        // play, pause, stop, rewind and delete entries. Without the cache service only the title
        // and, when enabled, Share are offered.
        if (null != playlist && playlist.isValidIndex(mediaIndex)) {
            AudioItem audioItem = playlist.getItem(mediaIndex);
            if (null != audioItem) {
                menu.setHeaderTitle(audioItem.title);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            if (null != audioCacheService) {
                boolean thisTrackIsCurrent;
                // This branch is for tracks that must come over the network: downloadable, not a
                // local file and not cached.
                if (null != audioItem && audioItem.isDownloadable() && !audioItem.isLocalFile()
                        && !audioCacheService.isCached(audioItem.uri)) {
                    if (showDownloadOptions) {
                        final CacheItem.CacheStatus downloadStatus = audioCacheService.getStatus(audioItem.uri);
                        // Download is offered only when no download is queued, running or done and
                        // the track is not playing from cache. A streaming track still gets plain
                        // Download but not Download and Play.
                        final boolean canDownload = downloadStatus != CacheItem.CacheStatus.QUEUED
                                && downloadStatus != CacheItem.CacheStatus.DOWNLOADING
                                && downloadStatus != CacheItem.CacheStatus.DOWNLOADED
                                && downloadStatus != CacheItem.CacheStatus.PLAYING;
                        if (canDownload) {
                            if (audioCacheService.getStatus(audioItem.uri) != CacheItem.CacheStatus.STREAMING) {
                                menu.add(GROUP_DOWNLOAD_AND_PLAY, mediaIndex, 0, R.string.audio_context_menu_download_and_play);
                            }
                            menu.add(GROUP_DOWNLOAD, mediaIndex, 0, R.string.audio_context_menu_download);
                        }
                    }
                    // Cancel appears only while the download runs.
                    final boolean track_downloading = audioCacheService.getStatus(audioItem.uri) == CacheItem.CacheStatus.DOWNLOADING;
                    if (track_downloading) {
                        menu.add(GROUP_CANCEL_DOWNLOAD, mediaIndex, 0, R.string.audio_context_menu_cancel_download);
                    }
                    // No Stream option when the track is already streaming, playing, downloading or downloaded
                    final CacheItem.CacheStatus trackStatus = audioCacheService.getStatus(audioItem.uri);
                    final boolean enableStream = trackStatus != CacheItem.CacheStatus.STREAMING
                            && trackStatus != CacheItem.CacheStatus.DOWNLOADING
                            && trackStatus != CacheItem.CacheStatus.DOWNLOADED
                            && trackStatus != CacheItem.CacheStatus.PLAYING;
                    if (enableStream) {
                        menu.add(GROUP_STREAM, mediaIndex, 0, R.string.audio_context_menu_stream);
                    }
                    // Current means the player holds this list and this list's cursor is on this
                    // track.
                    thisTrackIsCurrent = null != audioService && playlist.isSamePlaylist(audioService.getPlaylist())
                            && playlist.isCurrentIndex(mediaIndex);
                    if (thisTrackIsCurrent && audioService.isPlaying()) {
                        menu.add(GROUP_PAUSE, mediaIndex, 0, R.string.audio_context_menu_pause);
                    }
                    // For the current track, Stop while playing or paused, and Rewind when the
                    // player is past 0; for other tracks Rewind appears when the cache has a saved
                    // position past 0.
                    if (thisTrackIsCurrent && (audioService.isPlaying() || audioService.isPaused())) {
                        menu.add(GROUP_STOP, mediaIndex, 0, R.string.audio_context_menu_stop);
                        if (null != audioService && audioService.getPosition() > 0) {
                            menu.add(GROUP_REWIND, mediaIndex, 0, R.string.audio_context_menu_rewind);
                        }
                    } else if (audioCacheService.getPosition(audioItem.uri) > 0) {
                        menu.add(GROUP_REWIND, mediaIndex, 0, R.string.audio_context_menu_rewind);
                    }
                } else {
                    thisTrackIsCurrent = null != audioService && playlist.isSamePlaylist(audioService.getPlaylist())
                            && playlist.isCurrentIndex(mediaIndex);
                    // Uses the state copied into the list from the player rather than asking the
                    // player.
                    final AudioService.PlaybackState playerState = playlist.state;
                    // Play is offered unless this exact track is playing. The current track while
                    // Paused gets Play and Stop, plus Rewind when the player's position is past 0.
                    if (!thisTrackIsCurrent || playerState != AudioService.PlaybackState.Playing) {
                        menu.add(GROUP_PLAY, mediaIndex, 0, R.string.audio_context_menu_play);
                    }
                    if (thisTrackIsCurrent) {
                        if (playerState == AudioService.PlaybackState.Playing || playerState == AudioService.PlaybackState.Preparing) {
                            menu.add(GROUP_PAUSE, mediaIndex, 0, R.string.audio_context_menu_pause);
                        }
                        // Stop for any state but Stopped, including Preparing.
                        if (playerState != AudioService.PlaybackState.Stopped) {
                            menu.add(GROUP_STOP, mediaIndex, 0, R.string.audio_context_menu_stop);
                        }
                        if (null != audioService && audioService.getPosition() > 0) {
                            menu.add(GROUP_REWIND, mediaIndex, 0, R.string.audio_context_menu_rewind);
                        }
                    } else if (audioCacheService.getPosition(audioItem.uri) > 0) {
                        menu.add(GROUP_REWIND, mediaIndex, 0, R.string.audio_context_menu_rewind);
                    }
                    // Delete only for tracks with a cached copy.
                    if (null != audioItem && audioCacheService.isCached(audioItem.uri)) {
                        menu.add(GROUP_DELETE, mediaIndex, 0, R.string.audio_context_menu_delete);
                    }
                }
            }
            // Share is added for any valid index, with or without the cache service.
            if (shareEnabled) {
                menu.add(GROUP_SHARE, mediaIndex, 0, R.string.audio_context_menu_share);
            }
        }
    }

    @Override
    protected final boolean isHomeActivity() {
        return false;
    }

    @Override
    public final String[] getActivityClasses() {
        // The class list comes from the activity_000_classes string array.
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected final String getActivityType() {
        return "Podcast";
    }

    @Override
    public final void onItemClick(int position) {
        // Opens the episode screen at the tapped index; negative positions such as
        // RecyclerView.NO_POSITION (-1) are ignored. The list goes through the manager's static
        // slot, CLEAR_TOP brings back an existing episode screen instead of stacking a new one,
        // and the launch is handed to AdLoader.showInterstitial wrapped in an IntentLauncher
        // rather than started directly.
        if (position < 0) {
            return;
        }
        Intent intent = new Intent(this, Podcast_1604926877_1870806578_Episode.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("TRACK_INDEX", position);
        Podcast_1604926877_1870806578_PlaylistManager.setCurrentPlaylist(playlist);
        AdLoader.showInterstitial(this, new IntentLauncher(this, intent));
    }

    @Override
    protected final String getActivityTitle() {
        return getString(R.string.Podcast_1604926877_1870806578_activity_title);
    }

    @Override
    protected final boolean isAdEnabled() {
        // Asks the shared helper, passing "none".
        return adHelper.isEnabled(this, "none");
    }

    @Override
    protected final void setContentLayout() {
        setContentView(R.layout.audio_main);
    }

    @Override
    public final void loadAds() {
        // Adds the content banner after the base class has loaded its ads.
        super.loadAds();
        AdLoader.loadBanner(this, (LinearLayout) findViewById(R.id.contentAdLayout));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Runs when the user returns from the write-settings screen. If writing is now allowed and
        // a request is still pending, it continues with setRingtoneOrPrompt, which may next ask
        // for storage permission; otherwise the request is dropped. Every result is still passed
        // to the base class.
        if (requestCode == SYSTEM_SETTINGS_REQUEST) {
            if (canWriteSettings()) {
                // Only continue if something was waiting
                if (-1 != pendingPermissionId && -1 != pendingTrackIndex) {
                    setRingtoneOrPrompt(pendingPermissionId, pendingTrackIndex);
                }
            } else {
                pendingPermissionId = -1;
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
    public void onClick(View view) {
        // Handles the transport buttons. Play hands this list to the player and plays its current
        // index, or 0 with no list; pause and stop just send their actions.
        if (null != view) {
            final int id = view.getId();
            if (id == R.id.play) {
                if (null != audioService) {
                    audioService.setPlaylist(playlist);
                    audioService.playerType = 2;
                    Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                    intent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", null != playlist ? playlist.getCurrentIndex() : 0);
                    intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
                    startService(intent);
                    getEventName();
                    getString(R.string.Podcast_1604926877_1870806578_activity_title);
                }
            } else if (id == R.id.pause) {
                if (null != audioService) {
                    startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
                }
            } else if (id == R.id.stop) {
                if (null != audioService) {
                    startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                }
            } else if (id == R.id.prev) {
                // If the player has this list, the service moves; otherwise only this list's
                // cursor moves and the rows are redrawn to show it, without starting playback.
                if (isPlayingThisPlaylist()) {
                    startService(new Intent(audioService.getPreviousAction(), null, this, audioService.getClass()));
                } else if (null != playlist) {
                    playlist.previous();
                    RecyclerView.Adapter adapter = recyclerView.getAdapter();
                    if (null != adapter) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if (id == R.id.next) {
                if (isPlayingThisPlaylist()) {
                    startService(new Intent(audioService.getNextAction(), null, this, audioService.getClass()));
                } else if (null != playlist) {
                    playlist.next(Playlist.AdvanceReason.MANUAL);
                    RecyclerView.Adapter adapter = recyclerView.getAdapter();
                    if (null != adapter) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if (id == R.id.indicator_shuffle) {
                if (getPlayMode() == Playlist.ShuffleMode.SEQUENTIAL) {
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
            }
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Item ids are track indices set by onCreateItemContextMenu, and group ids pick the
        // action; -1 ids and unknown groups go to the base class. Each handled group returns true,
        // even when a check stops it from acting.
        final int itemId = item.getItemId();
        if (itemId == -1) {
            return super.onContextItemSelected(item);
        }
        final int groupId = item.getGroupId();
        switch (groupId) {
            // Only records the track and shows the progress dialog; onPrepareDialog starts the
            // actual fetch for pendingAudioItem.
            case GROUP_TRACK_INFO:
                if (null != playlist) {
                    AudioItem audioItem = playlist.getItem(itemId);
                    if (null != audioItem) {
                        pendingAudioItem = audioItem;
                        showDialog(DLG_TRACKINFOPROGRESS);
                    }
                }
                break;
            // If system settings can be written, the sound is set (after any storage permission);
            // otherwise the write-settings screen is requested first and onActivityResult resumes.
            // The notification and alarm branches follow the same pattern.
            case GROUP_RINGTONE:
                if (ringtoneEnabled) {
                    if (canWriteSettings()) {
                        setRingtoneOrPrompt(DLG_AS_RINGTONE, itemId);
                    } else {
                        requestWriteSettingsPermission(DLG_AS_RINGTONE, itemId);
                    }
                }
                break;
            case GROUP_NOTIFICATION:
                if (notificationEnabled) {
                    if (canWriteSettings()) {
                        setRingtoneOrPrompt(DLG_AS_NOTIFICATION, itemId);
                    } else {
                        requestWriteSettingsPermission(DLG_AS_NOTIFICATION, itemId);
                    }
                }
                break;
            case GROUP_ALARM:
                if (alarmEnabled) {
                    if (canWriteSettings()) {
                        setRingtoneOrPrompt(DLG_AS_ALARM, itemId);
                    } else {
                        requestWriteSettingsPermission(DLG_AS_ALARM, itemId);
                    }
                }
                break;
            // Sends the track's listening text as plain text with ACTION_SEND; if the text came
            // out empty, the title of this screen is used instead. With no list or no item, a
            // toast explains and nothing is sent.
            case GROUP_SHARE:
                if (shareEnabled) {
                    Intent intent = null;
                    if (null != playlist) {
                        AudioItem audioItem = playlist.getItem(itemId);
                        if (null != audioItem) {
                            final String listening = buildListeningText(audioItem);
                            final String what = listening.length() == 0
                                    ? getString(R.string.listening_to, ActivityUtils.getActivityTitle(this, currentPosition))
                                    : listening;
                            intent = new Intent(Intent.ACTION_SEND);
                            intent.setType("text/plain");
                            intent.putExtra(Intent.EXTRA_TEXT, what);
                        } else {
                            Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                    if (null != intent) {
                        startActivity(intent);
                    }
                }
                break;
            case GROUP_DOWNLOAD_AND_PLAY:
                // Download the track and play it once the download completes
                if (null != playlist) {
                    AudioItem audioItem = playlist.getItem(itemId);
                    // Live streams and tracks that are not downloadable are skipped without a
                    // message.
                    if (null != audioItem && audioItem.isDownloadable() && !audioItem.type.isLiveStream()) {
                        // A unique request code for each pending intent
                        int requestId = RequestCodes.next();
                        // The pending intent starts this track through AudioService when fired;
                        // the cache receives it as the autoplay intent for the download.
                        final PendingIntent playPendingIntent = createPlayPendingIntent(this, playlist, itemId, audioItem.title, requestId);
                        if (null != playPendingIntent) {
                            // A bound cache is called directly; before binding completes, the same
                            // request goes as a DOWNLOAD intent with FROM_URI, AUTOPLAY and
                            // AUTOPLAY_INTENT, so the action still reaches the service.
                            if (null != audioCacheService) {
                                audioCacheService.download(audioItem.uri, false, true, playPendingIntent);
                            } else {
                                Intent intent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD", null,
                                        getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", audioItem.uri);
                                intent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY", true);
                                intent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY_INTENT", playPendingIntent);
                                startService(intent);
                            }
                            getEventName();
                            getString(R.string.Podcast_1604926877_1870806578_activity_title);
                        } else {
                            Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
                        }
                    }
                }
                break;
            case GROUP_DOWNLOAD:
                if (null != playlist) {
                    AudioItem audioItem = playlist.getItem(itemId);
                    if (null != audioItem && audioItem.isDownloadable() && !audioItem.type.isLiveStream()) {
                        // Same direct-or-intent choice as above, with autoplay off and no pending
                        // intent.
                        if (null != audioCacheService) {
                            audioCacheService.download(audioItem.uri, false);
                        } else {
                            Intent intent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD", null,
                                    getApplicationContext(), AudioCacheService.class);
                            intent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", audioItem.uri);
                            intent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY", false);
                            startService(intent);
                        }
                    }
                }
                break;
            case GROUP_CANCEL_DOWNLOAD:
                // Cancelling needs the bound service; there is no intent fallback.
                if (null != playlist && null != audioCacheService) {
                    AudioItem audioItem = playlist.getItem(itemId);
                    if (null != audioItem) {
                        audioCacheService.cancelDownload(audioItem.uri);
                    }
                }
                break;
            case GROUP_STREAM:
            case GROUP_PLAY:
                // Stream and Play share one path; playTrack resumes from a saved position when the
                // cache has one.
                playTrack(itemId);
                getEventName();
                getString(R.string.Podcast_1604926877_1870806578_activity_title);
                break;
            case GROUP_PAUSE:
                // Pause and Stop act only if the player holds this list and its cursor is on this
                // track, so a track of another list is not touched.
                if (null != audioService && null != playlist
                        && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(itemId)) {
                    audioService.playerType = 2;
                    audioService.setAutoPlay(true);
                    startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
                }
                break;
            case GROUP_STOP:
                if (null != audioService && null != playlist
                        && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(itemId)) {
                    audioService.playerType = 2;
                    audioService.setAutoPlay(true);
                    startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                }
                break;
            case GROUP_REWIND:
                if (null != audioService && null != playlist) {
                    boolean updated = false;
                    // For the track loaded in the player, both the player and the saved position
                    // go to 0; for any other track only the saved position is reset, which needs
                    // the cache service. The rows are redrawn only when something changed.
                    if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(itemId)) {
                        // The track is loaded in the player, so rewind the player too
                        audioService.playerType = 2;
                        audioService.setAutoPlay(true);
                        audioService.seekTo(0);
                        if (null != audioCacheService) {
                            audioCacheService.setPosition(playlist.getUri(itemId), 0);
                        }
                        updated = true;
                    } else if (null != audioCacheService) {
                        audioCacheService.setPosition(playlist.getUri(itemId), 0);
                        updated = true;
                    }
                    if (updated) {
                        RecyclerView.Adapter adapter = recyclerView.getAdapter();
                        if (null != adapter) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
                break;
            case GROUP_DELETE:
                if (null != playlist) {
                    AudioItem audioItem = playlist.getItem(itemId);
                    if (null != audioItem) {
                        // Same direct-or-intent choice as the download branches.
                        if (null != audioCacheService) {
                            audioCacheService.delete(audioItem.uri);
                        } else {
                            Intent intent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DELETE", null,
                                    getApplicationContext(), AudioCacheService.class);
                            intent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", audioItem.uri);
                            startService(intent);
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
    public void onCreate(Bundle savedInstanceState) {
        // Sets up the list, restores saved fields and chooses how to get the playlist: if the
        // manager is idle and the list is expandable, it loads the saved file; if not expandable,
        // it builds the list from the resource arrays and shows it at once; if the manager is
        // busy, it waits for its broadcast. Volume stream, banner and display rotation are set
        // last.
        super.onCreate(savedInstanceState);
        localBroadcastManager = LocalBroadcastManager.getInstance(this);
        setActivityTitle(R.string.Podcast_1604926877_1870806578_activity_title);
        recyclerView = (RecyclerView) findViewById(R.id.recycler);
        // Tells the RecyclerView that item changes do not change its own size, so it can skip a
        // full relayout.
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        boolean restoringTrackInfo;
        if (savedInstanceState != null) {
            // A saved pendingAudioItem means an info fetch was interrupted, which also counts as
            // restoring the dialog.
            restoringTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            showingTrackInfo = restoringTrackInfo;
            // These keys must match those written in onSaveInstanceState.
            lastBadHtml = savedInstanceState.getString("LastBad7Html");
            pendingAudioItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
            if (null != pendingAudioItem) {
                restoringTrackInfo = true;
            }
            trackTitle = savedInstanceState.getString("TrackInfoTitle");
            trackAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackArtist = savedInstanceState.getString("TrackInfoArtist");
            trackYear = savedInstanceState.getString("TrackInfoYear");
            trackShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            statusText = savedInstanceState.getString("StatusText");
            if (null != statusText) {
                setTrackTitle(statusText);
            }
            refreshing = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        } else {
            restoringTrackInfo = false;
        }
        Intent intent = getIntent();
        // Read only on a fresh start, so recreation after a rotation does not replay the auto-play
        // request.
        if (null != intent && null == savedInstanceState) {
            autoPlayTrack = intent.getIntExtra("AutoPlayTrack", -1);
            intent.getBooleanExtra("fromNotification", false);
        }
        autoPlayPending = false;
        // While a request from the manager is still running, no new one is sent; its broadcast
        // will deliver the list.
        if (!Podcast_1604926877_1870806578_PlaylistManager.isLoadingOrExpanding(this)) {
            playlistExpandable = Playlist.isExpandable(this, R.array.Podcast_1604926877_1870806578_track_types, R.array.Podcast_1604926877_1870806578_track_files);
            if (playlistExpandable) {
                needRefreshAction = true;
                // Force a reload when the track info dialog is being restored
                long maxAgeMilliseconds = 86400000L;
                if (showingTrackInfo || restoringTrackInfo) {
                    maxAgeMilliseconds = 0L;
                }
                loadPlaylist(maxAgeMilliseconds);
            } else {
                // Built directly from the four resource arrays, with the same id expandPlaylist
                // uses.
                Playlist.PlaylistExpander builder = new Playlist.PlaylistExpander(this);
                builder.id = "Podcast_1604926877_1870806578/podcast_playlist_209";
                Playlist.PlaylistExpander tracks = builder.addTracks(this, R.array.Podcast_1604926877_1870806578_track_files,
                        R.array.Podcast_1604926877_1870806578_track_titles,
                        R.array.Podcast_1604926877_1870806578_track_descriptions,
                        R.array.Podcast_1604926877_1870806578_track_types);
                tracks.source = Playlist.PlaylistSource.MANUAL;
                tracks.shuffleMode = getPlayMode();
                tracks.repeatMode = Playlist.RepeatMode.OFF;
                tracks.activityClassName = "com.mivorio.dev468896.app500418.Podcast_1604926877_1870806578_Episode";
                playlist = tracks.build();
                // refreshList also handles auto-play if the player is already bound; otherwise
                // onServiceConnected does.
                refreshList();
            }
        } else {
            // On recreation these flags were already restored from the bundle.
            if (null == savedInstanceState) {
                needRefreshAction = playlistExpandable = Playlist.isExpandable(this, R.array.Podcast_1604926877_1870806578_track_types, R.array.Podcast_1604926877_1870806578_track_files);
            }
            // If the manager is still expanding, the refresh animation resumes; the result will
            // arrive as a broadcast.
            if (Podcast_1604926877_1870806578_PlaylistManager.isExpanding(this)) {
                startRefreshAnimation();
            }
        }
        // Volume keys adjust music volume while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        AdLoader.loadBanner(this, (LinearLayout) findViewById(R.id.contentAdLayout));
        final Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if (null != display) {
            displayRotation = display.getRotation();
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // DLG_TRACKINFO is inflated once and kept in trackInfoView so onPrepareDialog can refill
        // it on each show; OK and cancel both clear showingTrackInfo. DLG_TRACKINFOPROGRESS is an
        // indeterminate spinner whose cancel stops the fetch. Other ids go to the base class.
        Dialog dialog;
        AlertDialog.Builder builder;
        LayoutInflater li;
        switch (id) {
            case DLG_TRACKINFO:
                li = LayoutInflater.from(this);
                // Inflated with no parent; the builder places it as the dialog's content.
                trackInfoView = li.inflate(R.layout.audio_track_info, null);
                builder = new AlertDialog.Builder(this);
                dialog = builder.setCancelable(true)
                        .setView(trackInfoView)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public final void onClick(DialogInterface dialog, int whichButton) {
                                showingTrackInfo = false;
                            }
                        })
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public final void onCancel(DialogInterface dialog) {
                                showingTrackInfo = false;
                            }
                        })
                        .create();
                break;
            case DLG_TRACKINFOPROGRESS:
                dialog = new ProgressDialog(this);
                ((ProgressDialog) dialog).setMessage(getString(R.string.getting_track_info));
                ((ProgressDialog) dialog).setIndeterminate(true);
                ((ProgressDialog) dialog).setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public final void onCancel(DialogInterface dialog) {
                        // The dialog is removed, not only dismissed, so the next show creates it
                        // again and onPrepareDialog starts a new fetch. With no task running,
                        // cancelling just closes it.
                        if (null != pendingInfoTask) {
                            pendingInfoTask.cancel(true);
                            pendingInfoTask = null;
                            pendingAudioItem = null;
                            removeDialog(DLG_TRACKINFOPROGRESS);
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
        MenuInflater inflater;
        MenuItem item;
        // Shows Share as an action with its icon or removes it, keeps Refresh only when
        // needRefreshAction is set, and starts a waiting refresh animation now that the item
        // exists. The result comes from the base class's createOptionsMenu helper.
        inflater = getMenuInflater();
        inflater.inflate(R.menu.podcast_list_options_menu, menu);
        if (shareAsAction) {
            item = menu.findItem(R.id.share);
            if (null != item) {
                item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                if (null != item) {
                    item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    item.setIcon(R.drawable.ic_share_black_24dp);
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }
        // Without a refresh item, refreshMenuItem must be null so the animation methods skip it.
        if (!needRefreshAction) {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        } else {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (refreshing) {
                startRefreshAnimation();
            }
        }
        return super.createOptionsMenu(inflater, menu);
    }

    @Override
    public void onDestroy() {
        // Cancels a running info fetch and drops the pending item and player reference before the
        // base class tears the activity down.
        if (null != pendingInfoTask) {
            pendingInfoTask.cancel(true);
            pendingInfoTask = null;
        }
        pendingAudioItem = null;
        audioService = null;
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returns true for the items handled here and asks the base class otherwise.
        Intent intent;
        boolean handled;
        handled = false;
        switch (item.getItemId()) {
            case R.id.goto_current_track: {
                boolean isPlaying = false;
                int currentIndex = -1;
                if (null != playlist && null != audioService) {
                    isPlaying = playlist.isSamePlaylist(audioService.getPlaylist());
                    currentIndex = playlist.getCurrentIndex();
                }
                // The same test as onPrepareOptionsMenu; when it fails, a toast explains instead
                // of opening the episode screen.
                if (!isPlaying || currentIndex == -1) {
                    Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                } else {
                    intent = new Intent(this, Podcast_1604926877_1870806578_Episode.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("TRACK_INDEX", currentIndex);
                    // The episode screen gets the list through the same static slot as
                    // onItemClick.
                    Podcast_1604926877_1870806578_PlaylistManager.setCurrentPlaylist(playlist);
                    startActivity(intent);
                }
                handled = true;
                break;
            }
            case R.id.preferences:
                intent = new Intent(this, PodcastPreferences.class);
                startActivity(intent);
                handled = true;
                break;
            case R.id.refresh:
                // Saves the scroll position first so refreshList restores it once the expanded
                // list arrives.
                saveListState();
                expandPlaylist();
                getEventName();
                getString(R.string.Podcast_1604926877_1870806578_activity_title);
                handled = true;
                break;
            // Menu changes pass no toast text, so they are silent.
            case R.id.repeat_mode_all:
                if (null != playlist) {
                    setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
                    handled = true;
                }
                break;
            case R.id.repeat_mode_off:
                if (null != playlist) {
                    setRepeatMode(Playlist.RepeatMode.OFF, null);
                    handled = true;
                }
                break;
            case R.id.repeat_mode_single:
                if (null != playlist) {
                    setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
                    handled = true;
                }
                break;
            case R.id.share: {
                // Prefers the player's now-playing text when the player is prepared, skipping it
                // when it equals the no_track string, and appends the current item's uri. For "Ep
                // 5" and uri "ep5.mp3" that gives listening_to("Ep 5") followed by " ep5.mp3".
                // Without a prepared player it uses this list's current item; with nothing, the
                // screen title.
                String what_text = "";
                if (null != audioService && audioService.isPrepared()) {
                    final String title = audioService.getNowPlayingText();
                    if (null != title && title.length() > 0 && !title.equals(getString(R.string.no_track))) {
                        what_text = getString(R.string.listening_to, title);
                    }
                    AudioItem audioItem = audioService.getCurrentItem();
                    if (null != audioItem) {
                        if (what_text.length() > 0) what_text += " ";
                        what_text += audioItem.uri;
                    }
                } else if (null != playlist && playlist.getCurrentIndex() != -1) {
                    what_text = buildListeningText(playlist.getCurrentItem());
                }
                final String what = what_text.length() == 0
                        ? getString(R.string.listening_to, ActivityUtils.getActivityTitle(this, currentPosition))
                        : what_text;
                intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, what);
                startActivity(intent);
                handled = true;
                break;
            }
            case R.id.shuffle_mode_off: {
                Playlist.ShuffleMode shuffleMode = Playlist.ShuffleMode.SEQUENTIAL;
                break;
            }
            case R.id.shuffle_mode_on: {
                Playlist.ShuffleMode shuffleMode = Playlist.ShuffleMode.SHUFFLE;
                break;
            }
            case R.id.stop:
                // Stop is reported as handled even when no player is bound.
                if (null != audioService) {
                    startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                }
                handled = true;
                break;
            default:
                break;
        }
        return handled || super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        // Saves the scroll row and playback state each time the screen leaves the foreground.
        super.onPause();
        saveListState();
        retainingConfig = false;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        // For DLG_TRACKINFO it fills title, artist, album, year, Shoutcast and description,
        // showing each section's heading, line and text only when its value is non-empty, with
        // track_has_no_title for a missing title; nothing is filled unless showingTrackInfo is
        // true. For DLG_TRACKINFOPROGRESS it starts the fetch for pendingAudioItem.
        super.onPrepareDialog(id, dialog);
        if (DLG_TRACKINFO == id) {
            if (showingTrackInfo && null != trackInfoView) {
                TextView textView = (TextView) trackInfoView.findViewById(R.id.title_text);
                if (null != textView) {
                    textView.setText((null != trackTitle && trackTitle.length() > 0) ?
                            trackTitle : getString(R.string.track_has_no_title));
                }
                View heading = trackInfoView.findViewById(R.id.artist_heading);
                View line = trackInfoView.findViewById(R.id.artist_line);
                textView = (TextView) trackInfoView.findViewById(R.id.artist_text);
                if (null != trackArtist && trackArtist.length() > 0) {
                    if (null != heading) heading.setVisibility(View.VISIBLE);
                    if (null != line) line.setVisibility(View.VISIBLE);
                    if (null != textView) {
                        textView.setText(trackArtist);
                        textView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (null != heading) heading.setVisibility(View.GONE);
                    if (null != line) line.setVisibility(View.GONE);
                    if (null != textView) textView.setVisibility(View.GONE);
                }
                heading = trackInfoView.findViewById(R.id.album_heading);
                line = trackInfoView.findViewById(R.id.album_line);
                textView = (TextView) trackInfoView.findViewById(R.id.album_text);
                if (null != trackAlbum && trackAlbum.length() > 0) {
                    if (null != heading) heading.setVisibility(View.VISIBLE);
                    if (null != line) line.setVisibility(View.VISIBLE);
                    if (null != textView) {
                        textView.setText(trackAlbum);
                        textView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (null != heading) heading.setVisibility(View.GONE);
                    if (null != line) line.setVisibility(View.GONE);
                    if (null != textView) textView.setVisibility(View.GONE);
                }
                heading = trackInfoView.findViewById(R.id.year_heading);
                line = trackInfoView.findViewById(R.id.year_line);
                textView = (TextView) trackInfoView.findViewById(R.id.year_text);
                if (null != trackYear && trackYear.length() > 0) {
                    if (null != heading) heading.setVisibility(View.VISIBLE);
                    if (null != line) line.setVisibility(View.VISIBLE);
                    if (null != textView) {
                        textView.setText(trackYear);
                        textView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (null != heading) heading.setVisibility(View.GONE);
                    if (null != line) line.setVisibility(View.GONE);
                    if (null != textView) textView.setVisibility(View.GONE);
                }
                heading = trackInfoView.findViewById(R.id.shoutcast_heading);
                line = trackInfoView.findViewById(R.id.shoutcast_line);
                textView = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                if (null != trackShoutcast && trackShoutcast.length() > 0) {
                    if (null != heading) heading.setVisibility(View.VISIBLE);
                    if (null != line) line.setVisibility(View.VISIBLE);
                    if (null != textView) {
                        textView.setText(trackShoutcast);
                        textView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (null != heading) heading.setVisibility(View.GONE);
                    if (null != line) line.setVisibility(View.GONE);
                    if (null != textView) textView.setVisibility(View.GONE);
                }
                heading = trackInfoView.findViewById(R.id.description_heading);
                line = trackInfoView.findViewById(R.id.description_line);
                textView = (TextView) trackInfoView.findViewById(R.id.description_text);
                if (null != trackDescription && trackDescription.length() > 0) {
                    if (null != heading) heading.setVisibility(View.VISIBLE);
                    if (null != line) line.setVisibility(View.VISIBLE);
                    if (null != textView) {
                        textView.setText(trackDescription);
                        textView.setVisibility(View.VISIBLE);
                        final ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                        if (null != scrollView) {
                            // Posted to the scroll view so it runs after the current layout pass,
                            // once the new text is in place.
                            scrollView.post(new Runnable() {
                                @Override
                                public final void run() {
                                    scrollView.scrollTo(0, trackInfoScrollY);
                                }
                            });
                        }
                    }
                } else {
                    if (null != heading) heading.setVisibility(View.GONE);
                    if (null != line) line.setVisibility(View.GONE);
                    if (null != textView) textView.setVisibility(View.GONE);
                }
            }
        } else if (DLG_TRACKINFOPROGRESS == id) {
            final AudioItem audioItem = pendingAudioItem;
            // Nothing to fetch: the spinner is removed from a posted runnable after this prepare
            // call returns.
            if (null == audioItem) {
                if (null != handler) {
                    handler.post(new Runnable() {
                        @Override
                        public final void run() {
                            // Close the busy dialog
                            removeDialog(DLG_TRACKINFOPROGRESS);
                        }
                    });
                }
                return;
            }
            // Live streams are probed with Downloader unless the uri equals lastBadHtml, in which
            // case the dialog opens at once with an empty result.
            if (audioItem.type.isLiveStream()) {
                if (isNewBadHtml(audioItem.uri)) {
                    pendingAudioItem = audioItem;
                    final Downloader.DownloadListener2 downloadListener = new Downloader.DownloadListener2() {
                        @Override
                        public void onDownloadComplete(final DownloadResult result) {
                            showTrackInfo(audioItem, result);
                        }
                    };
                    final Downloader task = new Downloader(downloadListener);
                    pendingInfoTask = task;
                    task.execute(audioItem.uri);
                } else {
                    showTrackInfo(audioItem, DownloadResult.empty());
                }
            } else {
                pendingAudioItem = audioItem;
                // For files, whichever task finishes, the dialog is filled from the audio item
                // with DownloadResult.empty(), so it shows the title and description.
                final MetadataListener downloadListener = new MetadataListener() {
                    @Override
                    public void onMetadataLoaded(final TrackInfo result) {
                        showTrackInfo(audioItem, DownloadResult.empty());
                    }
                };
                if (audioItem.isAsset()) {
                    // The track is an app asset
                    final AssetInfoTask task = new AssetInfoTask(downloadListener);
                    pendingInfoTask = task;
                    try {
                        String fileToPlay = audioItem.uri;
                        // The asset path is the playlist folder plus the uri when a folder is set:
                        // folder "audio" and uri "ep1.mp3" open "audio/ep1.mp3".
                        String audio_folder = playlist != null ? playlist.folder : null;
                        if (null != audio_folder && !"".equals(audio_folder)) {
                            fileToPlay = audio_folder + "/" + audioItem.uri;
                        }
                        AssetFileDescriptor assetFileDescriptor = getAssets().openFd(fileToPlay);
                        task.execute(assetFileDescriptor);
                    } catch (IOException e) {
                        // If the asset cannot be opened, the request is cleared and the spinner
                        // removed, so no info dialog appears.
                        e.printStackTrace();
                        pendingInfoTask = null;
                        pendingAudioItem = null;
                        if (null != handler) {
                            handler.post(new Runnable() {
                                @Override
                                public final void run() {
                                    // Close the busy dialog
                                    removeDialog(DLG_TRACKINFOPROGRESS);
                                }
                            });
                        }
                    }
                } else {
                    // The track is read over the network
                    final MetadataLoadTask task = new MetadataLoadTask(downloadListener);
                    pendingInfoTask = task;
                    task.execute(audioItem.uri);
                }
            }
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Shows "go to current track" only while the player holds this list and the list has a
        // current index; supportInvalidateOptionsMenu after each player connection and each new
        // list makes this run again.
        final MenuItem item = menu.findItem(R.id.goto_current_track);
        if (null != item) {
            boolean isPlaying = false;
            int currentIndex = -1;
            if (null != playlist && null != audioService) {
                Playlist currentPlaylist = audioService.getPlaylist();
                isPlaying = playlist.isSamePlaylist(currentPlaylist);
                currentIndex = playlist.getCurrentIndex();
            }
            final boolean visible = (isPlaying && currentIndex != -1);
            item.setVisible(visible);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Callback with the result of requestPermissions(...)
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        // Request codes are the DLG_AS_ values sent by setRingtoneOrPrompt. A grant sets the sound
        // for pendingTrackIndex; a denial or an empty result array from an interrupted request
        // does nothing. The pending values are cleared after every result, including codes handed
        // to the base class.
        int ringtoneType;
        switch (requestCode) {
            case DLG_AS_RINGTONE:
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    ringtoneType = RingtoneManager.TYPE_RINGTONE;
                    setAsRingtone(pendingTrackIndex, ringtoneType);
                }
                break;
            case DLG_AS_NOTIFICATION:
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    ringtoneType = RingtoneManager.TYPE_NOTIFICATION;
                    setAsRingtone(pendingTrackIndex, ringtoneType);
                }
                break;
            case DLG_AS_ALARM:
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    ringtoneType = RingtoneManager.TYPE_ALARM;
                    setAsRingtone(pendingTrackIndex, ringtoneType);
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
        pendingPermissionId = -1;
        pendingTrackIndex = -1;
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Only for expandable lists: after AdLoader is reset, the manager's last status decides
        // the refresh. EXPANDED expands again from the source, SAVED loads the file with a 24-hour
        // limit, and other statuses do nothing.
        if (playlistExpandable) {
            AdLoader.reset();
            final PlaylistStatus status = Podcast_1604926877_1870806578_PlaylistManager.readStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                long maxAgeMilliseconds = 86400000L;
                loadPlaylist(maxAgeMilliseconds);
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // Always call the superclass so it can restore the view hierarchy
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        // Marks that the activity is being kept across a configuration change; onPause clears it.
        retainingConfig = true;
        return super.onRetainCustomNonConfigurationInstance();
    }

    // Save UI state changes; the bundle is passed to onCreate if the activity is recreated.
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // Written only while a fetch is pending; its presence tells onCreate to restore the info
        // dialog.
        if (null != pendingAudioItem) savedInstanceState.putParcelable("GettingTrackInfo", pendingAudioItem);
        savedInstanceState.putString("LastBad7Html", lastBadHtml);
        savedInstanceState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        // The scroll offset is read only while the dialog shows; otherwise no key is written and
        // onCreate falls back to 0.
        if (showingTrackInfo && null != trackInfoView) {
            View scrollView = trackInfoView.findViewById(R.id.scrollview);
            if (null != scrollView) {
                trackInfoScrollY = scrollView.getScrollY();
                savedInstanceState.putInt("TrackInfoScrollY", trackInfoScrollY);
            }
        }
        savedInstanceState.putString("TrackInfoTitle", trackTitle);
        savedInstanceState.putString("TrackInfoAlbum", trackAlbum);
        savedInstanceState.putString("TrackInfoArtist", trackArtist);
        savedInstanceState.putString("TrackInfoYear", trackYear);
        savedInstanceState.putString("TrackInfoShoutcast", trackShoutcast);
        savedInstanceState.putString("TrackInfoDescription", trackDescription);
        // Saved so a refresh animation waiting for the menu is still started after recreation.
        savedInstanceState.putBoolean("StartProgressWhenActionReady", refreshing);
        savedInstanceState.putBoolean("NeedRefreshAction", needRefreshAction);
        savedInstanceState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        savedInstanceState.putString("StatusText", statusText);
    }

    @Override
    public void onStart() {
        // Binds the player, starts and binds the cache service, then registers the four receivers.
        // Each step is skipped if already done, so a second onStart without onStop does not bind
        // or register twice.
        super.onStart();
        playerMode = PodcastPreferences.getPlayerType(this);
        Intent intent;
        // The player is only bound here, not started; playTrack and the play button start it.
        if (!playerBound && !playerBinding) {
            playerBinding = true;
            intent = new Intent("com.mivorio.dev468896.app500418.audio.action.START", null, this, AudioService.class);
            intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
            // Creates the service if necessary; onServiceConnected is called when it is ready
            bindService(intent, playerConnection, Context.BIND_AUTO_CREATE);
        }
        // The cache service is started as well as bound so it keeps running after onStop unbinds,
        // and BIND_IMPORTANT marks the binding as important to this client. With a live binding,
        // only the cache files are switched back.
        if (!cacheBound && !cacheStarted) {
            cacheStarted = true;
            intent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.START", null,
                    getApplicationContext(), AudioCacheService.class);
            startService(intent);
            bindService(intent, cacheConnection, Context.BIND_AUTO_CREATE | Context.BIND_IMPORTANT);
        } else if (cacheBound && null != audioCacheService) {
            audioCacheService.mergeAndDelete("audio_cache.dat");
            audioCacheService.setCurrentFile("Podcast_1604926877_1870806578_cache.dat");
        }
        // Registered with LocalBroadcastManager, so only broadcasts sent inside this app's process
        // arrive.
        if (null == cacheReceiver) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev468896.app500418.AudioCache.broadcast.DOWNLOADED");
            filter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.STATUS_CHANGE");
            filter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.ALREADY_IN_CACHE");
            filter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.DELETED");
            filter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.LOADED");
            filter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.CANCELLED");
            filter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            cacheReceiver = new AudioCacheServiceReceiver();
            if (null != cacheReceiver) {
                localBroadcastManager.registerReceiver(cacheReceiver, filter);
            }
        }
        if (null == audioServiceReceiver) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev468896.app500418.broadcast.STATE_CHANGED");
            filter.addAction("com.mivorio.dev468896.app500418.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.mivorio.dev468896.app500418.broadcast.POSITION_CHANGED");
            filter.addAction("com.mivorio.dev468896.app500418.broadcast.TRACK_CHANGED");
            filter.addAction("com.mivorio.dev468896.app500418.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new AudioServiceReceiver();
            if (null != audioServiceReceiver) {
                localBroadcastManager.registerReceiver(audioServiceReceiver, filter);
            }
        }
        if (null == ringtoneReceiver) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev468896.app500418.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.mivorio.dev468896.app500418.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            ringtoneReceiver = new SetRingtoneReceiver();
            if (null != ringtoneReceiver) {
                localBroadcastManager.registerReceiver(ringtoneReceiver, filter);
            }
        }
        if (null == playlistReceiver) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev468896.app500418.Podcast_1604926877_1870806578.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.mivorio.dev468896.app500418.Podcast_1604926877_1870806578.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.mivorio.dev468896.app500418.Podcast_1604926877_1870806578.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.mivorio.dev468896.app500418.Podcast_1604926877_1870806578.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.mivorio.dev468896.app500418.Podcast_1604926877_1870806578.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistReceiver = new PlaylistManagerReceiver();
            if (null != playlistReceiver) {
                localBroadcastManager.registerReceiver(playlistReceiver, filter);
            }
        }
    }

    @Override
    public void onStop() {
        // Saves the list unless the manager is already saving or expanding it, then releases the
        // sync task, the player binding, the cache binding and the receivers in turn.
        super.onStop();
        if (playlistExpandable && !Podcast_1604926877_1870806578_PlaylistManager.isSavingOrExpanding(this)) {
            savePlaylist();
        }
        if (null != cacheSyncTask) {
            cacheSyncTask.cancel(true);
            cacheSyncTask = null;
        }
        if (playerBound) {
            unbindService(playerConnection);
            playerBound = false;
            playerBinding = false;
        }
        // The adapter drops the cache before the service reference is cleared, so rows stop
        // reading it first.
        PlaylistAdapter2 recyclerViewAdapter = (PlaylistAdapter2) recyclerView.getAdapter();
        if (null != recyclerViewAdapter) {
            recyclerViewAdapter.setCache((CacheSnapshot) null);
        }
        AudioCacheService.release(this, audioCacheService);
        // Clearing cacheStarted and the field lets the next onStart start and bind again;
        // audioService stays set until onDestroy.
        if (cacheBound) {
            unbindService(cacheConnection);
            cacheBound = false;
            cacheStarted = false;
            audioCacheService = null;
        }
        if (null != cacheReceiver) {
            localBroadcastManager.unregisterReceiver(cacheReceiver);
            cacheReceiver = null;
        }
        if (null != audioServiceReceiver) {
            localBroadcastManager.unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }
        if (null != ringtoneReceiver) {
            localBroadcastManager.unregisterReceiver(ringtoneReceiver);
            ringtoneReceiver = null;
        }
        if (null != playlistReceiver) {
            localBroadcastManager.unregisterReceiver(playlistReceiver);
            playlistReceiver = null;
        }
        // Views are looked up again after a restart.
        trackTitleView = null;
        progressBar = null;
        stopRefreshAnimation();
    }

    @Override
    protected void onUserLeaveHint() {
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
     * Applies PlaylistManager results. LOADED adopts the manager's list, resets repeat, sets
     * shuffle, passes it to the player and adapter and saves it; NOT_LOADED falls back to
     * expanding; EXPANDED does the same as LOADED without saving and stops the animation; an ERROR
     * with status ERROR_EXPANDING stops the animation and shows a toast.
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.mivorio.dev468896.app500418.Podcast_1604926877_1870806578.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
                // The player takes the new list only if it has none or already has this one
                final boolean playerBusy = null != audioService
                        && (null == audioService.getPlaylist() || audioService.getPlaylist().isSamePlaylist(playlist));
                // The repeat mode of a loaded list is reset to OFF.
                final Playlist.RepeatMode repeatMode = Playlist.RepeatMode.OFF;
                final Playlist.ShuffleMode shuffleMode = getPlayMode();
                // The list comes from the manager's static slot, not from the intent.
                final Playlist newPlaylist = Podcast_1604926877_1870806578_PlaylistManager.getCurrentPlaylist();
                if (null != newPlaylist) {
                    playlist = newPlaylist;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;
                    attachPlaylistToService(playlist);
                    refreshList();
                    savePlaylist();
                    // playerBusy was worked out before the field changed, so it compared the
                    // player's list with the previous one: a player with no list, or with the old
                    // version of this list, gets the new one, while a player on another list keeps
                    // it.
                    if (playerBusy) {
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 2;
                    }
                    supportInvalidateOptionsMenu();
                }
            } else if ("com.mivorio.dev468896.app500418.Podcast_1604926877_1870806578.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
                // A failed load falls back to expanding the playlist, which also saves it.
                expandPlaylist();
            } else if ("com.mivorio.dev468896.app500418.Podcast_1604926877_1870806578.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
                // Worked out before the field changes, as in the LOADED branch.
                final boolean playerBusy = null != audioService
                        && (null == audioService.getPlaylist() || audioService.getPlaylist().isSamePlaylist(playlist));
                final Playlist.RepeatMode repeatMode = Playlist.RepeatMode.OFF;
                final Playlist.ShuffleMode shuffleMode = getPlayMode();
                final Playlist newPlaylist = Podcast_1604926877_1870806578_PlaylistManager.getCurrentPlaylist();
                if (null != newPlaylist) {
                    playlist = newPlaylist;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;
                    attachPlaylistToService(playlist);
                    refreshList();
                    // The expanded list is already saved
                    if (playerBusy) {
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 2;
                    }
                    supportInvalidateOptionsMenu();
                }
                // Stops the animation even when no list came back.
                stopRefreshAnimation();
            } else if (!"com.mivorio.dev468896.app500418.Podcast_1604926877_1870806578.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)
                    && "com.mivorio.dev468896.app500418.Podcast_1604926877_1870806578.PlaylistManager.broadcast.ERROR".equals(action)) {
                final String statusText = intent.getStringExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.STATUS");
                if (null != statusText) {
                    // The STATUS extra must be the name of a PlaylistStatus constant; valueOf
                    // throws IllegalArgumentException otherwise. Statuses other than
                    // ERROR_EXPANDING are ignored.
                    final PlaylistStatus status = PlaylistStatus.valueOf(statusText);
                    switch (status) {
                        case ERROR_EXPANDING:
                            stopRefreshAnimation();
                            // The feed could not be had: say so rather than leave the list empty.
                            Toast.makeText(Podcast_1604926877_1870806578.this, R.string.playback_error_no_playlist, Toast.LENGTH_LONG).show();
                            break;
                        default:
                            break;
                    }
                }
            }
        }
    }

    /**
     * Keeps the list in step with cache events: a status change redraws the rows, the deletion of
     * one of this list's tracks shows a toast, a reload of either cache file starts a new sync,
     * and an error message is shown as a toast. CANCELLED is ignored.
     */
    public class AudioCacheServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (null != adapter) {
                    adapter.notifyDataSetChanged();
                }
            } else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.DOWNLOADED".equals(action)
                    || "com.mivorio.dev468896.app500418.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
                String track_uri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
                if (null != track_uri && track_uri.length() > 0 && null != playlist) {
                    playlist.indexOfUri(track_uri);
                }
            } else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.DELETED".equals(action)) {
                String name = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
                // The toast appears only for a uri that belongs to this list.
                if (null != name && name.length() > 0 && null != playlist && playlist.indexOfUri(name) != -1) {
                    Toast.makeText(Podcast_1604926877_1870806578.this, R.string.downloaded_file_deleted, Toast.LENGTH_LONG).show();
                }
            } else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.LOADED".equals(action)) {
                final String fileName = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FILENAME");
                // Matches the two names set in cacheConnection and onStart; loads of other
                // screens' files are ignored.
                if (null != fileName && (fileName.equals("audio_cache.dat") || fileName.equals("Podcast_1604926877_1870806578_cache.dat"))) {
                    startCacheSync();
                    RecyclerView.Adapter adapter = recyclerView.getAdapter();
                    if (null != adapter) {
                        adapter.notifyDataSetChanged();
                    }
                }
            } else if (!"com.mivorio.dev468896.app500418.AudioCache.broadcast.CANCELLED".equals(action)
                    && "com.mivorio.dev468896.app500418.AudioCache.broadcast.ERROR".equals(action)) {
                final String message = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.ERROR_MESSAGE");
                // Empty or missing messages are not shown.
                if (null != message && message.length() > 0) {
                    Toast.makeText(Podcast_1604926877_1870806578.this, message, Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    /*
     * Receives Intents from the AudioService broadcaster
     */
    public class AudioServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String broadcastAction, broadcastText;
            broadcastAction = intent.getAction();
            // Ignore broadcasts when the player is not playing this list
            if (!isPlayingThisPlaylist()) return;
            // STATE_CHANGED redraws the rows, POSITION_CHANGED moves the seek bar and time text
            // when the bar exists, and an ERROR puts its message in the title;
            // NOW_PLAYING_TEXT_CHANGED and TRACK_CHANGED change nothing.
            if ("com.mivorio.dev468896.app500418.broadcast.STATE_CHANGED".equals(broadcastAction)) {
                intent.getStringExtra("com.mivorio.dev468896.app500418.extra.STATE");
                intent.getIntExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 0);
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (null != adapter) {
                    adapter.notifyDataSetChanged();
                }
            } else if ("com.mivorio.dev468896.app500418.broadcast.POSITION_CHANGED".equals(broadcastAction)) {
                if (null != progressBar) {
                    // A missing extra moves the bar to 0.
                    int seekPosition = intent.getIntExtra("com.mivorio.dev468896.app500418.extra.SEEK_POSITION", 0);
                    progressBar.setProgress(seekPosition);
                    setCurrentTimeText(FormatUtils.formatMilliseconds(seekPosition));
                }
            } else if ("com.mivorio.dev468896.app500418.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(broadcastAction)) {
            } else if (!"com.mivorio.dev468896.app500418.broadcast.TRACK_CHANGED".equals(broadcastAction)
                    && "com.mivorio.dev468896.app500418.broadcast.ERROR".equals(broadcastAction)) {
                broadcastText = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.ERROR_MESSAGE");
                if (null != broadcastText) {
                    // The error replaces the title text and is saved with it across recreation.
                    setTrackTitle(broadcastText);
                }
            }
        }
    }

    // Brings the cache state of each track in line with the files on disk and the player state
    final class CacheSyncTask extends AsyncTask {
        public CacheSyncTask() {
        }

        // The input is ignored
        @Override
        protected final Object doInBackground(Object[] params) {
            // Fields are copied to locals once, so a field cleared by onStop during the run does
            // not change this pass.
            final AudioCacheService cache_service = audioCacheService;
            final AudioService audioService = Podcast_1604926877_1870806578.this.audioService;
            boolean sync_done = false;
            if (null != playlist && null != cache_service) {
                // Both StorageUtils answers are read once per run and used for every track.
                final boolean allowed_to_download = StorageUtils.isStorageAvailable();
                final boolean allowed_to_download_queued_tracks = StorageUtils.isStreamAllowed();
                if (null != audioService) {
                    final boolean playerHasThisList = playlist.isSamePlaylist(audioService.getPlaylist());
                    // For another list the player track is AudioItem.empty(); the status updates
                    // below also require playerHasThisList.
                    final AudioItem playerTrack = playerHasThisList ? audioService.getCurrentItem() : AudioItem.empty();
                    int track_count = playlist.size();
                    sync_done = false;
                    // isCancelled is checked on each step so onStop can end the loop early.
                    for (int index = 0; index < track_count && !isCancelled(); index++) {
                        final AudioItem audioItem = playlist.getItem(index);
                        if (null == audioItem) continue;
                        final String track_uri = audioItem.uri;
                        final boolean isPlayerTrack = audioItem.isSameAs(playerTrack);
                        if (cache_service.contains(track_uri)) {
                            CacheItem cache_info = cache_service.getCacheItem(track_uri);
                            // A track marked downloaded loses the mark when storage is unavailable
                            // or its file no longer exists; setDownloaded(false) then sets
                            // sync_done, so the rows are redrawn.
                            if (cache_info.downloaded) {
                                if (!(allowed_to_download && isCachedFileOnDisk(cache_service, cache_info.fileName))) {
                                    cache_service.setDownloaded(track_uri, false);
                                    sync_done = true;
                                }
                            } else if (cache_info.status == CacheItem.CacheStatus.DOWNLOADED) {
                                if (allowed_to_download && isCachedFileOnDisk(cache_service, cache_info.fileName)) {
                                    cache_service.setDownloaded(track_uri, true);
                                } else {
                                    // The file is gone, so forget it
                                    cache_service.setStatus(track_uri, CacheItem.CacheStatus.NONE);
                                }
                                sync_done = true;
                            }
                            final CacheItem.CacheStatus streamStatus = cache_info.status;
                            // A queued download is started when streaming is allowed, unless the
                            // track is a live stream or not downloadable; this alone does not set
                            // sync_done.
                            if (allowed_to_download_queued_tracks && streamStatus == CacheItem.CacheStatus.QUEUED) {
                                // Start the queued download
                                if (audioItem.isDownloadable() && !audioItem.type.isLiveStream()) {
                                    cache_service.download(audioItem.uri, false);
                                }
                            } else if ((streamStatus == CacheItem.CacheStatus.PLAYING || streamStatus == CacheItem.CacheStatus.STREAMING)
                                    && (!playerHasThisList || !isPlayerTrack)) {
                                // Only the player's current track can be playing
                                cache_service.setStatus(track_uri, CacheItem.CacheStatus.STOPPED);
                                sync_done = true;
                            }
                        }
                        // The player's current track takes its status from the live player:
                        // STREAMING or PLAYING while playing, PAUSED while paused; a stopped
                        // player leaves the entry as it is.
                        if (playerHasThisList && isPlayerTrack) {
                            CacheItem.CacheStatus cacheStatus;
                            if (audioService.isPlaying()) {
                                if (audioService.isStreaming()) {
                                    cacheStatus = CacheItem.CacheStatus.STREAMING;
                                } else {
                                    cacheStatus = CacheItem.CacheStatus.PLAYING;
                                }
                            } else {
                                if (!audioService.isPaused()) {
                                    continue;
                                }
                                cacheStatus = CacheItem.CacheStatus.PAUSED;
                            }
                            cache_service.setStatus(track_uri, cacheStatus);
                            sync_done = true;
                        }
                    }
                } else {
                    // No player yet, so only sync the downloaded tracks
                    int track_count = playlist.size();
                    // Without a player only the download checks run; queued and playing states are
                    // left as they are.
                    sync_done = false;
                    for (int index = 0; index < track_count && !isCancelled(); index++) {
                        final AudioItem audioItem = playlist.getItem(index);
                        if (null == audioItem) continue;
                        final String track_uri = audioItem.uri;
                        if (cache_service.contains(track_uri)) {
                            CacheItem cache_info = cache_service.getCacheItem(track_uri);
                            if (cache_info.downloaded) {
                                if (allowed_to_download && isCachedFileOnDisk(cache_service, cache_info.fileName)) {
                                    continue;
                                }
                                cache_service.setDownloaded(track_uri, false);
                            } else {
                                if (cache_info.status != CacheItem.CacheStatus.DOWNLOADED) {
                                    continue;
                                }
                                if (allowed_to_download && isCachedFileOnDisk(cache_service, cache_info.fileName)) {
                                    cache_service.setDownloaded(track_uri, true);
                                } else {
                                    cache_service.setStatus(track_uri, CacheItem.CacheStatus.NONE);
                                }
                            }
                            sync_done = true;
                        }
                    }
                }
            }
            // Boxed as a Boolean; true means at least one cache entry changed.
            return sync_done;
        }

        @Override
        protected final void onCancelled() {
        }

        @Override
        protected final void onPostExecute(Object result) {
            RecyclerView.Adapter list;
            Boolean sync_done;
            sync_done = (Boolean) result;
            // Redraws only when something changed and the task was not cancelled, so a run
            // cancelled by onStop leaves the rows alone.
            if (!isCancelled() && sync_done && null != recyclerView) {
                list = recyclerView.getAdapter();
                if (null != list) list.notifyDataSetChanged();
            }
        }
    }

    /**
     * Request code for the write-settings screen; onActivityResult matches on it.
     */
    final static int SYSTEM_SETTINGS_REQUEST = 50;
    /**
     * Dialog ids for showDialog and removeDialog. They share the values 2 and 3 with
     * DLG_AS_NOTIFICATION and DLG_AS_ALARM, which are permission request codes in a separate
     * number space.
     */
    private final static int DLG_TRACKINFO = 2;
    private final static int DLG_TRACKINFOPROGRESS = 3;
    // Permission request codes for setting a sound
    private final static int DLG_AS_RINGTONE = 1;
    private final static int DLG_AS_NOTIFICATION = 2;
    private final static int DLG_AS_ALARM = 3;
    // Context menu groups
    private final static int GROUP_RINGTONE = 1;
    private final static int GROUP_NOTIFICATION = 2;
    private final static int GROUP_ALARM = 3;
    private final static int GROUP_SHARE = 4;
    private final static int GROUP_TRACK_INFO = 6;
    private final static int GROUP_DOWNLOAD_AND_PLAY = 11;
    private final static int GROUP_DOWNLOAD = 12;
    private final static int GROUP_CANCEL_DOWNLOAD = 13;
    private final static int GROUP_STREAM = 14;
    private final static int GROUP_PLAY = 15;
    private final static int GROUP_PAUSE = 16;
    private final static int GROUP_STOP = 17;
    private final static int GROUP_REWIND = 18;
    private final static int GROUP_DELETE = 19;

}
