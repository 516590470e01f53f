/*
 * Shows a podcast's episodes in a RecyclerView and drives playback, downloads, sharing and
 * ringtone setting for them. It binds to an audio playback service and an audio cache service, and
 * it exchanges local broadcasts with them and with a playlist manager service. The playlist is
 * either built at once from resource arrays or loaded or expanded by the manager. Manager results
 * arrive in PlaylistManagerReceiver, which hands the list to the player through
 * syncServicePlaylist and redraws it through refreshList. Binding and receiver registration happen
 * in onStart and are undone in onStop. A CacheSyncTask runs after each service connection and each
 * cache load, and it brings cache entries in line with the files on storage and with the player's
 * current track.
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
 * Implements the adapter's item-click and context-menu listeners, so rows report back to
 * onItemClick and onCreateItemContextMenu. It is also the click listener for the player control
 * buttons, which onClick tells apart by view id. The fields below hold the bound services, the
 * receivers and the track info dialog state that onSaveInstanceState and onCreate carry across
 * recreation.
 */
public class Podcast_1604903614_0260ba0b6e extends MivorioActivity implements View.OnClickListener, PlaylistAdapter2.ContextMenuListener, PlaylistAdapter2.ItemClickListener {

    /**
     * Actions the audio service broadcasts through the local broadcast manager.
     * AudioServiceReceiver registers for all five in onStart, and it ignores every one of them
     * while the service holds some other playlist.
     */
    private static final String BROADCASTS_STATE_CHANGED = "com.mivorio.dev468896.app500418.broadcast.STATE_CHANGED";
    private static final String BROADCASTS_NOW_PLAYING_TEXT_CHANGED = "com.mivorio.dev468896.app500418.broadcast.NOW_PLAYING_TEXT_CHANGED";
    private static final String BROADCASTS_POSITION_CHANGED = "com.mivorio.dev468896.app500418.broadcast.POSITION_CHANGED";
    private static final String BROADCASTS_TRACK_CHANGED = "com.mivorio.dev468896.app500418.broadcast.TRACK_CHANGED";
    private static final String BROADCASTS_ERROR = "com.mivorio.dev468896.app500418.broadcast.ERROR";

    /**
     * File name given to the playlist manager for saving, loading and expanding. It is also baked
     * into the load intent that createPlayIntent attaches, so these paths must keep using the same
     * constant for a saved list to be found again.
     */
    private static final String PLAYLIST_FILENAME = "Podcast_1604903614_0260ba0b6e_playlist.json";

    /**
     * Cache service broadcasts handled by AudioCacheServiceReceiver. The LOADED broadcast carries
     * a file name, and the receiver compares that name with the two cache file names used in this
     * class.
     */
    private static final String BROADCASTS_CACHE_STATUS_CHANGE = "com.mivorio.dev468896.app500418.AudioCache.broadcast.STATUS_CHANGE";
    private static final String BROADCASTS_CACHE_DOWNLOADED = "com.mivorio.dev468896.app500418.AudioCache.broadcast.DOWNLOADED";
    private static final String BROADCASTS_CACHE_ALREADY_DOWNLOADED = "com.mivorio.dev468896.app500418.AudioCache.broadcast.ALREADY_IN_CACHE";
    private static final String BROADCASTS_CACHE_DELETED = "com.mivorio.dev468896.app500418.AudioCache.broadcast.DELETED";
    private static final String BROADCASTS_CACHE_LOADED = "com.mivorio.dev468896.app500418.AudioCache.broadcast.LOADED";
    private static final String BROADCASTS_CACHE_CANCELLED = "com.mivorio.dev468896.app500418.AudioCache.broadcast.CANCELLED";
    private static final String BROADCASTS_CACHE_ERROR = "com.mivorio.dev468896.app500418.AudioCache.broadcast.ERROR";

    /**
     * Results from the ringtone service started by setRingtone, received by SetRingtoneReceiver
     * while the screen is started.
     */
    private static final String BROADCASTS_RINGTONE_SET = "com.mivorio.dev468896.app500418.SetRingtoneService.RINGTONE_SET";
    private static final String BROADCASTS_RINGTONE_SET_ERROR = "com.mivorio.dev468896.app500418.SetRingtoneService.ERROR";

    /**
     * Playlist manager results. LOADED and EXPANDED both pull the manager's current playlist into
     * this screen, NOT_LOADED starts an expansion, and ERROR carries a status name as an extra.
     */
    private static final String BROADCASTS_PLAYLIST_LOADED = "com.mivorio.dev468896.app500418.Podcast_1604903614_0260ba0b6e.PlaylistManager.broadcast.PLAYLIST_LOADED";
    private static final String BROADCASTS_PLAYLIST_NOT_LOADED = "com.mivorio.dev468896.app500418.Podcast_1604903614_0260ba0b6e.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    private static final String BROADCASTS_PLAYLIST_SAVED = "com.mivorio.dev468896.app500418.Podcast_1604903614_0260ba0b6e.PlaylistManager.broadcast.PLAYLIST_SAVED";
    private static final String BROADCASTS_PLAYLIST_EXPANDED = "com.mivorio.dev468896.app500418.Podcast_1604903614_0260ba0b6e.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    private static final String BROADCASTS_PLAYLIST_ERROR = "com.mivorio.dev468896.app500418.Podcast_1604903614_0260ba0b6e.PlaylistManager.broadcast.ERROR";

    /**
     * Static, so the value is shared by every instance. When it is false, onCreateItemContextMenu
     * leaves out the two download entries but still offers cancel, stream and the playback
     * entries.
     */
    private static boolean downloadOptionsEnabled = true;

    /**
     * One policy object shared by all instances; isAdEnabled asks it with the key "none".
     */
    private static MivorioActivity.AdHelper adPolicy = new MivorioActivity.AdHelper();

    /**
     * Updated by applyColors with any play progress other than -1.
     */
    private int savedPlayProgress;
    /**
     * Last text passed to setTrackTitle. It is saved as StatusText and reapplied in onCreate, so
     * an error message shown as the title survives rotation.
     */
    private String statusText;

    private AudioService audioService;
    private AudioServiceReceiver audioServiceReceiver;

    /**
     * Bound and binding flags for the cache service. onStart binds only when both are false, so a
     * bind still in flight is not started twice. onStop clears both after unbinding.
     */
    private boolean cacheServiceBound;
    private boolean cacheServiceBinding;
    private AudioCacheService audioCacheService;
    private AudioCacheServiceReceiver audioCacheReceiver;

    private SetRingtoneReceiver setRingtoneReceiver;
    private PlaylistManagerReceiver playlistManagerReceiver;

    private LocalBroadcastManager localBroadcastManager;

    /**
     * Latest sync task. startCacheSyncTask replaces this reference without cancelling the previous
     * task, and onStop cancels only the one held here.
     */
    private CacheSyncTask cacheSyncTask;

    /**
     * Content view of track info dialog 2. onPrepareDialog fills its rows, and onSaveInstanceState
     * reads its scroll offset from it.
     */
    private View trackInfoView;
    /**
     * Scroll offset of the track info scroll view. onPrepareDialog applies it once the description
     * has been laid out, and loadTrackInfo resets it to 0 for each newly fetched item.
     */
    int trackInfoScrollY;
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;

    // not null while track info is being fetched
    AudioItem pendingTrackInfoItem;
    /**
     * Running track info fetch. Cancelling progress dialog 3 or destroying the activity cancels
     * it. The download error callback checks it, so a fetch that was cancelled through the dialog
     * does not open the info dialog afterwards.
     */
    TrackInfoTask trackInfoTask;

    /**
     * isDifferentFromLastError compares an item's uri with this value. A live stream whose uri
     * equals it skips the download and shows empty info. It is saved and restored under the key
     * LastBad7Html.
     */
    volatile String lastErrorHtml;

    /**
     * True when the track arrays contain entries that the playlist manager must expand. It gates
     * saving in onStop, reloading in onRestart, and the refresh menu item through refreshNeeded.
     */
    private boolean playlistExpandable;
    /**
     * When true, track 0 plays as soon as both the playlist and the audio service are available.
     * onCreate sets it false, and it is cleared after use in both onServiceConnected and
     * refreshList.
     */
    private boolean resumeOnLoad;
    /**
     * Set true in onRetainCustomNonConfigurationInstance and cleared in onPause.
     */
    private boolean retainingInstance;

    protected RecyclerView recyclerView;
    protected LinearLayoutManager layoutManager;

    /**
     * Refresh action item, kept only when refreshNeeded is true. progressPending records that the
     * refresh animation was requested before this item existed, so onCreateOptionsMenu can start
     * it then.
     */
    private MenuItem refreshMenuItem;
    private boolean progressPending;
    private boolean refreshNeeded;
    /**
     * True while the track info dialog should be on screen. onPrepareDialog fills the dialog only
     * when this is set, and the value is saved so the dialog state survives recreation.
     */
    boolean showingTrackInfo;

    /**
     * Current playlist. onServiceConnected may replace it with the audio service's own copy when
     * both are the same playlist, so index and state changes then show on both sides.
     */
    private Playlist playlist;
    private CacheSnapshot cacheListener;

    private SeekBar seekBar;
    private TextView timeCurrentView;
    private TextView trackTitleView;

    /**
     * Row index passed to ActivityUtils.getActivityTitle when share text has to fall back to the
     * activity title; it stays -1 unless set elsewhere.
     */
    int selectedIndex = -1;
    /**
     * Pending ringtone action. Code 1, 2 or 3 means ringtone, notification or alarm, and
     * pendingTrackIndex holds the row. Both stay set while a permission dialog or the settings
     * screen is open. Both go back to -1 when the action finishes or the user cancels.
     */
    private int permissionRequestCode = -1;
    private int pendingTrackIndex = -1;
    /**
     * Read again from PodcastPreferences on every onStart.
     */
    private PlayerType playerType = PlayerType.STREAM;

    /**
     * Created once and reused, so repeated repeat-mode messages replace each other instead of
     * queueing.
     */
    private Toast statusToast = null;

    private int placeholderIndex = -536870913;
    private int placeholderOffset = -536870913;

    private boolean audioServiceBound = false;
    private boolean audioServiceBinding = false;

    private boolean ringtoneEnabled = false;
    private boolean notificationEnabled = false;
    private boolean alarmEnabled = false;

    private boolean shareEnabled = true;
    private boolean shareMenuVisible = true;
    private boolean timeBlinkVisible = false;

    /**
     * Bound to the thread that creates the activity. Track info callbacks use it to move their
     * dialog work onto that thread.
     */
    private final Handler handler = new Handler();

    /**
     * Rotation of the default display, read in onCreate.
     */
    private int displayRotation = -1;
    /**
     * Track index from the launching intent's AutoPlayTrack extra. It is played once both the
     * playlist and the audio service exist, and then reset to -1 so that a reconnect does not play
     * it again.
     */
    private int autoPlayTrack = -1;

    /**
     * The binder is a WeakBinder whose reference yields the service instance. onStart binds with
     * this connection, and playTrack binds with it too when the service is not yet bound.
     */
    private ServiceConnection audioServiceConnection = new ServiceConnection() {
        @Override
        public final void onServiceConnected(ComponentName name, IBinder binder) {
            audioService = (AudioService) ((WeakBinder) binder).reference.get();
            audioServiceBound = true;
            isPlayerControlsEnabled();

            // Nothing is synced until both the playlist and the service exist. If the playlist
            // arrives later, PlaylistManagerReceiver hands it over instead.
            if (playlist != null && audioService != null) {
                Playlist temp = audioService.getPlaylist();
                // When the service already holds tracks, a matching playlist is adopted and a
                // different one is left playing untouched. Only an empty or missing service
                // playlist gets this screen's list.
                if (temp != null && temp.size() != 0) {
                    // the service already holds this playlist, so use its copy
                    if (playlist.isSamePlaylist(temp)) {
                        playlist = temp;
                        audioService.playerType = 2;
                        audioService.setAutoPlay(isCacheEnabled());
                        isCacheEnabled();

                        // The adapter can be absent when the playlist was not yet shown;
                        // refreshList passes the adopted list when it creates the adapter.
                        PlaylistAdapter2 adapter = (PlaylistAdapter2) recyclerView.getAdapter();
                        if (adapter != null)
                            adapter.setPlaylist(temp);
                    }
                }
                else {
                    // service initially starts out with an empty playlist
                    audioService.setPlaylist(playlist);
                    audioService.playerType = 2;
                    audioService.setAutoPlay(isCacheEnabled());
                }

                isCacheEnabled();
                startCacheSyncTask();

                // A track named by the intent wins over resuming at track 0. Both pending flags
                // are cleared, so a later reconnect does not start playback again.
                if (autoPlayTrack >= 0) {
                    playTrack(autoPlayTrack);
                    autoPlayTrack = -1;
                    resumeOnLoad = false;
                }
                else if (resumeOnLoad) {
                    playTrack(0);
                    resumeOnLoad = false;
                }
            }

            // Rebuilds the options menu so that onPrepareOptionsMenu can show goto_current_track
            // now that the service is known.
            supportInvalidateOptionsMenu();
        }

        @Override
        public final void onServiceDisconnected(ComponentName name) {
            // Only the flag drops; the audioService field keeps its last value until onDestroy
            // nulls it.
            audioServiceBound = false;
        }
    };

    /**
     * Cache service connection. On connect it switches the cache to this screen's file, gives the
     * adapter the cache and runs a sync pass. On disconnect it takes the cache away from the
     * adapter again.
     */
    private ServiceConnection cacheServiceConnection = new ServiceConnection() {
        @Override
        public final void onServiceConnected(ComponentName name, IBinder binder) {
            audioCacheService = (AudioCacheService) ((WeakBinder) binder).reference.get();
            cacheServiceBound = true;

            // update to use correct cache file
            audioCacheService.mergeAndDelete("audio_cache.dat");
            audioCacheService.setCurrentFile("Podcast_1604903614_0260ba0b6e_cache.dat");
            isCacheEnabled();

            // Auto-play on the player is switched on only while it holds this screen's playlist.
            if (audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist())) {
                audioService.setAutoPlay(true);
            }

            // The adapter may not exist yet; refreshList passes the cache when it first creates
            // one.
            PlaylistAdapter2 adapter = (PlaylistAdapter2) recyclerView.getAdapter();
            if (adapter != null)
                adapter.setCache(audioCacheService);

            startCacheSyncTask();
        }

        @Override
        public final void onServiceDisconnected(ComponentName name) {
            cacheServiceBound = false;
            // The adapter drops its cache too, so rows stop showing cache status once the service
            // is gone.
            cacheListener = null;
            isCacheEnabled();

            PlaylistAdapter2 adapter = (PlaylistAdapter2) recyclerView.getAdapter();
            if (adapter != null)
                adapter.setCache((CacheSnapshot) null);
        }
    };

    /**
     * Flips the current-time view between visible and invisible on each tick. timeBlinkVisible
     * holds the visibility that the next tick will apply.
     */
    private BlinkTimer timeBlinker = new BlinkTimer(new Runnable() {
        @Override
        public final void run() {
            if (timeCurrentView != null) {
                timeCurrentView.setVisibility(timeBlinkVisible ? View.VISIBLE : View.INVISIBLE);
                timeBlinkVisible = !timeBlinkVisible;
            }
        }
    });

    // refreshes the seek bar once a second while playing
    private Runnable seekBarUpdater = new Runnable() {
        // Each run copies the player's position into the seek bar and the time text. It reposts
        // itself after one second only while the service reports playing, so a pause or stop ends
        // the loop after one last update. A position of -1 is still written to the bar, and the
        // time text shows 0:00.
        @Override
        public final void run() {
            if (audioService != null) {
                if (seekBar != null) {
                    int position = audioService.getPosition();
                    if (position != -1) {
                        seekBar.setProgress(position);
                        setCurrentTimeText(formatTime(position));
                    }
                    else {
                        seekBar.setProgress(position);
                        setCurrentTimeText("0:00");
                    }
                    if (audioService.isPlaying())
                        seekBar.postDelayed(Podcast_1604903614_0260ba0b6e.this.seekBarUpdater, 1000L);
                    return;
                }
                // Without a seek bar the loop ends here without reposting.
                isPlayerControlsEnabled();
            }
        }
    };

    /**
     * Stops the refresh animation and clears progressPending, so a later onCreateOptionsMenu does
     * not start it again.
     */
    private void collapseRefreshAction() {
        if (refreshMenuItem != null)
            MenuItemCompat.collapseActionView(refreshMenuItem);
        progressPending = false;
    }

    /**
     * The manager receives the playlist through its static setCurrentPlaylist before the SAVE
     * intent is sent. The intent itself carries only the file name.
     */
    private void savePlaylist() {
        Intent intent = new Intent("com.mivorio.dev468896.app500418.Podcast_1604903614_0260ba0b6e.PlaylistManager.action.SAVE", (Uri)null, this, Podcast_1604903614_0260ba0b6e_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
        Podcast_1604903614_0260ba0b6e_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }

    /**
     * Wraps the play intent for the audio service. Callers pass a fresh request code from
     * RequestCodes.next(), because pending intents that differ only in extras would otherwise
     * resolve to one and the same pending intent.
     */
    static PendingIntent createPlayPendingIntent(Context context, Playlist playlist, int index, String title, int rq) {
        return PendingIntent.getService(context, rq, createPlayIntent(context, playlist, index, title), 0);
    }

    /**
     * Builds a PLAY intent that lets the audio service start track index even when this screen is
     * gone. It carries player type 2, the playlist id, the manager's action prefix, an optional
     * non-empty title, and a pending intent asking the manager to load PLAYLIST_FILENAME.
     */
    private static Intent createPlayIntent(Context context, Playlist playlist, int index, String title) {
        Intent intent = new Intent("com.mivorio.dev468896.app500418.audio.action.PLAY", (Uri)null, context, AudioService.class);
        intent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", index);
        intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);

        // add playlist ID
        if (playlist != null)
            intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYLIST_ID", playlist.id);

        // add action prefix
        intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYLIST_MANAGER_PREFIX", Podcast_1604903614_0260ba0b6e_PlaylistManager.getActionPrefix());

        // add title
        if (title != null && !title.isEmpty())
            intent.putExtra("com.mivorio.dev468896.app500418.extra.TITLE", title);

        // add pending intent to load playlist
        Intent loadIntent = Podcast_1604903614_0260ba0b6e_PlaylistManager.createLoadIntent(context, PLAYLIST_FILENAME);
        // The load intent gets its own request code, so it stays distinct from the outer play
        // pending intent.
        PendingIntent pendingIntent = PendingIntent.getService(context, RequestCodes.next(), loadIntent, 0);
        intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYLIST_LOAD_INTENT", pendingIntent);

        return intent;
    }

    /**
     * Builds share text: the title, then a parenthesised list of whichever of artist, album and
     * date exist, then the uri. For example, title "Ep 1" with artist "A", no album and a date
     * gives "Ep 1 (A, date) uri". Without a title only the uri is used, and a null item gives an
     * empty string. Every result is formatted through the listening_to string.
     */
    private String buildNowPlayingText(AudioItem item) {
        String destText = "";
        AudioItem currentItem = item;
        if (currentItem != null) {
            String itemTitle = currentItem.title;
            if (itemTitle != null && itemTitle.length() > 0) {
                String artist = currentItem.artist;
                String album = currentItem.album;
                String pubDate = currentItem.date;
                boolean haveArtist = artist != null && artist.length() > 0;
                boolean haveAlbum = album != null && album.length() > 0;
                boolean havePubDate = pubDate != null && pubDate.length() > 0;

                // Dates show only the date, with abbreviated names, in the device locale through
                // DateUtils. Commas separate the parts only after the first part present.
                if (haveArtist || haveAlbum || havePubDate) {
                    itemTitle += " (";
                    if (haveArtist) {
                        itemTitle += artist;
                        if (haveAlbum)
                            itemTitle += ", " + album;
                        if (havePubDate) {
                            Date crackedDate = DateParser.parse(pubDate);
                            itemTitle += ", " + DateUtils.formatDateTime(this, crackedDate.getTime(),
                                    DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                        }
                    }
                    else if (haveAlbum) {
                        itemTitle += album;
                        if (havePubDate) {
                            Date crackedDate = DateParser.parse(pubDate);
                            itemTitle += ", " + DateUtils.formatDateTime(this, crackedDate.getTime(),
                                    DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                        }
                    }
                    else if (havePubDate) {
                        Date crackedDate = DateParser.parse(pubDate);
                        itemTitle += DateUtils.formatDateTime(this, crackedDate.getTime(),
                                DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                    }
                    itemTitle += ")";
                }

                destText = (itemTitle.length() > 0 ? itemTitle + " " : itemTitle) + currentItem.uri;
            }
            else {
                String text = currentItem.uri;
                if (text != null && text.length() > 0)
                    destText = currentItem.uri;
            }
        }

        return getString(R.string.listening_to, destText);
    }

    /**
     * Asks the manager to load the saved playlist file. maxAge in milliseconds limits how old the
     * file may be; 86400000 is one day, and onCreate passes 0 when track info is showing or
     * pending. The answer arrives as one of the broadcasts that PlaylistManagerReceiver handles.
     */
    private void loadPlaylist(long maxAge) {
        Intent intent = new Intent("com.mivorio.dev468896.app500418.Podcast_1604903614_0260ba0b6e.PlaylistManager.action.LOAD", (Uri)null, this, Podcast_1604903614_0260ba0b6e_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
        startService(intent);
    }

    /**
     * Called from the fetch callbacks, which may run off the main thread, so the dialog work is
     * posted to the handler. The task and the pending item are cleared first, so
     * onSaveInstanceState no longer records the item as loading.
     */
    private void loadTrackInfo(final AudioItem item, final DownloadResult result) {
        trackInfoTask = null;
        pendingTrackInfoItem = null;
        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public final void run() {
                    // Progress dialog 3 is removed rather than dismissed, so onCreateDialog builds
                    // a fresh one for the next fetch. Info dialog 2 then opens at the top, with
                    // showingTrackInfo set.
                    removeDialog(3);
                    setTrackInfo(item, result);
                    trackInfoScrollY = 0;

                    // set status flag and show dialog
                    showingTrackInfo = true;
                    showDialog(2);
                    isDifferentFromLastError(item.uri);
                }
            });
        }
    }

    /**
     * Applies the mode to the player and to the local playlist, then persists its name under
     * REPEAT_MODE in a named shared preferences file. A non-empty toastMessage is shown through
     * the reused status toast. Menu callers pass null, so they change the mode silently.
     */
    private void setRepeatMode(Playlist.RepeatMode repeatMode, String toastMessage) {
        if (audioService != null)
            audioService.setRepeatMode(repeatMode);
        if (playlist != null)
            playlist.repeatMode = repeatMode;

        SharedPreferences settings = getSharedPreferences("com.mivorio.dev468896.app500418.SoundBoardActivity", Context.MODE_PRIVATE);
        if (settings != null) {
            SharedPreferences.Editor editor = settings.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", repeatMode.name());
                // commit writes synchronously before returning; the toast below shows only after
                // the write.
                editor.commit();
            }
        }

        // display a toast if specified
        if (toastMessage != null && toastMessage.length() > 0) {
            final String text = toastMessage;
            if (toastMessage != null && toastMessage.length() > 0) {
                // Created on first use and reused afterwards, so a fast series of taps updates one
                // toast instead of stacking several.
                if (statusToast == null)
                    statusToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
                if (statusToast != null) {
                    statusToast.setText(text);
                    statusToast.show();
                }
            }
        }
    }

    /**
     * Fills the track info fields for dialog 2. With a non-empty download result, the title gains
     * the stream's song title as a separate paragraph, and the status text lists online state,
     * listeners, peak, maximum and bitrate on separate lines. Artist, album and year are always
     * set empty, so onPrepareDialog hides those rows.
     */
    private void setTrackInfo(AudioItem item, DownloadResult result) {
        String shoutcastInfo;
        // A null result and the exact DownloadResult.empty() object both take the plain branch;
        // the second test compares references.
        if (result != null && result != DownloadResult.empty()) {
            String delim = System.getProperty("line.separator");
            trackInfoTitle = result.getSongTitle().length() > 0 ? item.title + delim + delim + result.getSongTitle() : item.title;
            shoutcastInfo = getString(result.online != 0 ? R.string.metadata_status_online : R.string.metadata_status_offline) + delim
                    + getString(R.string.metadata_current_listeners, Integer.valueOf(result.currentListeners), Integer.valueOf(result.uniqueListeners)) + delim
                    + getString(R.string.metadata_peak_listeners, Integer.valueOf(result.peakListeners)) + delim
                    + getString(R.string.metadata_max_listeners, Integer.valueOf(result.maxListeners)) + delim
                    + getString(R.string.metadata_bitrate, Integer.valueOf(result.bitrate));
        }
        else {
            trackInfoTitle = item.title;
            shoutcastInfo = "";
        }
        trackInfoShoutcast = shoutcastInfo;
        trackInfoArtist = "";
        trackInfoAlbum = "";
        trackInfoYear = "";
        trackInfoDescription = item.description;
    }

    /**
     * Both buttons report to the same clickListener, which tells them apart by its button
     * argument. Back or a touch outside calls cancelListener instead, so callers reset their
     * pending state in both places.
     */
    private void showConfirmDialog(String message, DialogInterface.OnClickListener clickListener, DialogInterface.OnCancelListener cancelListener) {
        new AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, clickListener)
                .setNegativeButton(android.R.string.cancel, clickListener)
                .setOnCancelListener(cancelListener)
                .create()
                .show();
    }

    /**
     * True only when a cache, a non-empty file name and an existing file at the path the cache
     * maps that name to are all present. CacheSyncTask calls it with the cache entry's file name
     * rather than the item uri.
     */
    private boolean isCachedFileAvailable(AudioCacheService cache, String cacheUri) {
        return cache != null && cacheUri != null && cacheUri.length() > 0
                && new File(cache.getFilePath(cacheUri)).exists();
    }

    /**
     * A null url counts as not different, so a live stream without a uri shows empty info instead
     * of starting a download.
     */
    private boolean isDifferentFromLastError(String url) {
        return url != null && !url.equals(lastErrorHtml);
    }

    /**
     * Storage step of the ringtone flow, reached once WRITE_SETTINGS is available. The code and
     * index are stored first, because the rationale dialog and onRequestPermissionsResult read
     * them later. When the permission is already held, the action runs at once. Otherwise a
     * rationale dialog appears when the system advises one, or the request goes out directly.
     */
    private void requestStoragePermission(int requestCode, int index) {
        // save id of pending action
        permissionRequestCode = requestCode;
        pendingTrackIndex = index;
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                String message = getString(R.string.file_save_permission_request);

                showConfirmDialog(message, new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialog, int button) {
                        switch (button) {
                            case DialogInterface.BUTTON_POSITIVE:
                                // Uses the stored code rather than the argument; the two differ
                                // only if another request began while this dialog was open.
                                ActivityCompat.requestPermissions(Podcast_1604903614_0260ba0b6e.this,
                                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                        permissionRequestCode);
                                break;

                            case DialogInterface.BUTTON_NEGATIVE:
                            default:
                                // operation cancelled
                                permissionRequestCode = -1;
                                pendingTrackIndex = -1;
                                break;
                        }
                    }
                }, new DialogInterface.OnCancelListener() {
                    @Override
                    public final void onCancel(DialogInterface dialog) {
                        permissionRequestCode = -1;
                        pendingTrackIndex = -1;
                    }
                });
                return;
            }

            // No explanation needed, we can request the permission.
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    requestCode);
            return;
        }

        // we have the permission, continue with the specified action
        switch (requestCode) {
            case 1:
                setRingtone(index, RingtoneManager.TYPE_RINGTONE);
                break;

            case 2:
                setRingtone(index, RingtoneManager.TYPE_NOTIFICATION);
                break;

            case 3:
                setRingtone(index, RingtoneManager.TYPE_ALARM);
                break;

            default:
                break;
        }
        permissionRequestCode = -1;
        pendingTrackIndex = -1;
    }

    /**
     * Hands list to the audio service, first carrying over what the service already knows about
     * it. Callers pass the playlist field itself, so the matches() test compares the service's
     * copy with that same field. Nothing is carried over when the service holds some other
     * playlist (isSamePlaylist false); the list is still handed over.
     */
    private void syncServicePlaylist(Playlist list) {
        if (audioService != null && list != null) {
            Playlist current = audioService.getPlaylist();
            if (current != null) {
                Playlist.prepare();
                if (!current.matches(playlist)) {
                    // When the service holds a different playlist, the method returns here, before
                    // the state copy and before setPlaylist, so the service keeps its own list.
                    if (!current.isSamePlaylist(list))
                        return;

                    // keep the track the service is currently on
                    int currentTrack = current.getCurrentIndex();
                    // If the service has no current index, or that slot of list holds an item
                    // other than the one playing, the playing item is searched in list, first with
                    // indexOf and then by uri. For example, with the service at index 3 playing
                    // episode X and X now at index 5 of list, the index becomes 5.
                    if (currentTrack == -1 || !AudioItem.areSame(list.getItem(currentTrack), audioService.getCurrentItem())) {
                        AudioItem nowPlayingItem = audioService.getCurrentItem();
                        if (nowPlayingItem != null) {
                            currentTrack = list.indexOf(nowPlayingItem);
                            if (currentTrack == -1)
                                currentTrack = list.indexOfUri(nowPlayingItem.uri);
                        } else {
                            currentTrack = -1;
                        }
                    }
                    // An index still -1 or out of range leaves list's own current index as it was.
                    if (list.isValidIndex(currentTrack))
                        list.setCurrentIndex(currentTrack);
                }
                // Copies the player state even when the indexes already matched, so list shows the
                // live playing or paused state.
                list.state = audioService.getState();
            }
            // Reached when the service had no playlist, when its copy matches, or when it holds
            // the same playlist. In each case the service now holds list with player type 2.
            audioService.setPlaylist(list);
            audioService.playerType = 2;
        }
    }

    /**
     * The view is looked up on first use and cached. playTrack and onStop null the cache, so the
     * next call looks it up again.
     */
    private void setTrackTitle(String title) {
        statusText = title;
        if (trackTitleView == null)
            trackTitleView = (TextView)findViewById(R.id.track_title);
        if (trackTitleView != null)
            trackTitleView.setText(title);
    }

    /**
     * Stores the pending action, then asks the user to grant WRITE_SETTINGS on the system screen.
     * The screen returns with request code 50, and onActivityResult continues with
     * requestStoragePermission if the grant was made.
     */
    private void requestWriteSettingsPermission(int requestCode, int index) {
        // save id of pending action
        permissionRequestCode = requestCode;
        pendingTrackIndex = index;

        String message = getString(R.string.write_settings_permission_request);
        DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener() {
            @Override
            public final void onClick(DialogInterface dialog, int button) {
                switch (button) {
                    case DialogInterface.BUTTON_POSITIVE:
                        Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                        // The package uri makes the settings screen open for this app's own
                        // toggle.
                        intent.setData(Uri.parse("package:com.mivorio.dev468896.app500418"));

                        // WRITE_SETTINGS has to be granted in the system settings screen
                        startActivityForResult(intent, 50);
                        break;

                    case DialogInterface.BUTTON_NEGATIVE:
                    default:
                        permissionRequestCode = -1;
                        pendingTrackIndex = -1;
                        break;
                }
            }
        };

        DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
            @Override
            public final void onCancel(DialogInterface dialogInterface) {
                permissionRequestCode = -1;
                pendingTrackIndex = -1;
            }
        };

        showConfirmDialog(message, clickListener, cancelListener);
    }

    /**
     * Both the seek bar progress and this text come from the same millisecond value reported by
     * the player.
     */
    private static String formatTime(int milliseconds) {
        return FormatUtils.formatMilliseconds(milliseconds);
    }

    /**
     * Checks, in order, that external storage is mounted, that there is a playlist, that the index
     * is valid, that the item is not a live stream and, for ringtones, that the device has
     * telephony. Each failed check ends in a long toast. Otherwise the item, the playlist folder
     * and the type go to SetRingtoneService.
     */
    private void setRingtone(int index, int ringtoneType) {
        if (!isExternalStorageMounted()) {
            String ringtoneTypeName = getRingtoneTypeName(ringtoneType);
            String message = getString(R.string.unable_to_set_no_external_storage, ringtoneTypeName);
            Toast.makeText(this, message, Toast.LENGTH_LONG).show();
            return;
        }

        if (playlist != null) {
            AudioItem audioItem = null;
            if (playlist.isValidIndex(index))
                audioItem = playlist.getItem(index);

            if (audioItem != null) {
                if (audioItem.type.isLiveStream()) {
                    String ringtoneTypeName = getRingtoneTypeName(ringtoneType);
                    Toast.makeText(this,
                            getString(R.string.unable_to_set_live_stream, ringtoneTypeName),
                            Toast.LENGTH_LONG).show();
                } else if (!hasPhoneService() && ringtoneType == RingtoneManager.TYPE_RINGTONE) {
                    Toast.makeText(this,
                            R.string.unable_to_set_ringtone_on_wifi,
                            Toast.LENGTH_LONG).show();
                } else {
                    Intent intent = new Intent(this, SetRingtoneService.class);
                    intent.putExtra("com.mivorio.dev468896.app500418.SetRingtoneService.AUDIO_ITEM", audioItem);
                    intent.putExtra("com.mivorio.dev468896.app500418.SetRingtoneService.AUDIO_FOLDER", playlist.folder);
                    intent.putExtra("com.mivorio.dev468896.app500418.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
                    startService(intent);
                }
            } else {
                Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Sets the playlist's current index, then hands the whole playlist to the player and starts a
     * play action for that index. A cached resume position of 0 or more is added as SEEK_TO. The
     * item comes from the adapter, so nothing is sent when the adapter is missing, returns no
     * item, or the service is not bound.
     */
    private void playTrack(int index) {
        // make sure currently selected playlist index is set right
        if (playlist != null)
            playlist.setCurrentIndex(index);

        PlaylistAdapter2 adapter = (PlaylistAdapter2) recyclerView.getAdapter();
        AudioItem item = null;
        if (adapter != null)
            item = adapter.getItem(index);
        if (item != null && audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.playerType = 2;
            audioService.setAutoPlay(true);

            Intent intent = new Intent(audioService.getPlayAction(), (Uri)null, this, audioService.getClass());
            intent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", index);

            // resume from the last saved position
            if (audioCacheService != null) {
                int playbackPosition = audioCacheService.getPosition(item.uri);
                if (playbackPosition >= 0)
                    intent.putExtra("com.mivorio.dev468896.app500418.extra.SEEK_TO", playbackPosition);
            }

            startService(intent);

            // Forces setTrackTitle to look the view up again.
            trackTitleView = null;

            // If not yet bound, binds with the same play intent. audioServiceBinding stops onStart
            // from starting a second bind meanwhile.
            if (!audioServiceBound) {
                audioServiceBinding = true;
                bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
            }
        }
    }

    /**
     * Any type other than the three RingtoneManager types throws IllegalArgumentException, so
     * callers pass only those constants.
     */
    private String getRingtoneTypeName(int ringtoneType) {
        int stringRes;
        switch (ringtoneType) {
            case RingtoneManager.TYPE_RINGTONE:
                stringRes = R.string.ringtone;
                break;

            case RingtoneManager.TYPE_NOTIFICATION:
                stringRes = R.string.notification_sound;
                break;

            case RingtoneManager.TYPE_ALARM:
                stringRes = R.string.alarm_sound;
                break;

            default:
                throw new IllegalArgumentException("Invalid type: " + String.valueOf(ringtoneType));
        }
        return getString(stringRes);
    }

    /**
     * Same lazy lookup as setTrackTitle; onStop does not clear this cached view.
     */
    private void setCurrentTimeText(String text) {
        if (timeCurrentView == null)
            timeCurrentView = (TextView)findViewById(R.id.time_current);
        if (timeCurrentView != null)
            timeCurrentView.setText(text);
    }

    /**
     * Constant switch returning false; the places that would refresh player controls call it.
     */
    private static boolean isPlayerControlsEnabled() {
        return false;
    }

    private static boolean isNowPlayingTextEnabled() {
        return false;
    }

    /**
     * Constant switch returning true; it is called where cache-dependent parts of the screen would
     * be updated.
     */
    private static boolean isCacheEnabled() {
        return true;
    }

    /**
     * Applied to every playlist the manager delivers, replacing whatever repeat mode that list
     * carried.
     */
    private static Playlist.RepeatMode getDefaultRepeatMode() {
        return Playlist.RepeatMode.OFF;
    }

    /**
     * Starts a new sync pass with AsyncTask's default executor. Each service connection and each
     * cache LOADED broadcast calls this.
     */
    private void startCacheSyncTask() {
        cacheSyncTask = new CacheSyncTask();
        if (cacheSyncTask != null)
            cacheSyncTask.execute(new Void[0]);
    }

    private static boolean isIndicatorsEnabled() {
        return false;
    }

    /**
     * Gives "podcast_event".
     */
    private static String getEventName() {
        return "Podcast".toLowerCase() + "_event";
    }

    /**
     * Builds an empty playlist with this screen's id, modes and episode activity, and parks it in
     * the manager. It then sends EXPAND with the four resource arrays describing the tracks, the
     * file name and a save-after-expanding flag. The manager answers with EXPANDED or ERROR, and
     * PlaylistManagerReceiver collapses the refresh animation started here.
     */
    private void expandPlaylist() {
        Intent intent = new Intent("com.mivorio.dev468896.app500418.Podcast_1604903614_0260ba0b6e.PlaylistManager.action.EXPAND", null, getApplicationContext(), Podcast_1604903614_0260ba0b6e_PlaylistManager.class);

        // create the playlist now, set it in the manager, and tell the manager to expand it
        Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
        // Same id as the playlist built directly in onCreate.
        expander.id = "Podcast_1604903614_0260ba0b6e/podcast_playlist_94";
        expander.source = Playlist.PlaylistSource.MANUAL;
        expander.shuffleMode = getShuffleMode();
        expander.repeatMode = Playlist.RepeatMode.OFF;
        expander.activityClassName = "com.mivorio.dev468896.app500418.Podcast_1604903614_0260ba0b6e_Episode";

        Podcast_1604903614_0260ba0b6e_PlaylistManager.setCurrentPlaylist(expander.build());

        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILES_RES_ID", R.array.Podcast_1604903614_0260ba0b6e_track_files);
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.TITLES_RES_ID", R.array.Podcast_1604903614_0260ba0b6e_track_titles);
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Podcast_1604903614_0260ba0b6e_track_descriptions);
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Podcast_1604903614_0260ba0b6e_track_types);

        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
        startService(intent);

        // start refresh animation
        expandRefreshAction();
    }

    /**
     * Creates the adapter on the first call, with this activity as context-menu and click listener
     * and the podcast row layout. Later calls only swap in the playlist and, when bound, the
     * cache. Then it scrolls back to the saved row and handles a pending auto-play or resume.
     */
    private void refreshList() {
        if (recyclerView == null)
            return;
        else if (recyclerView.getAdapter() == null)
            recyclerView.setAdapter(new PlaylistAdapter2(this, this, this, playlist, audioCacheService, R.layout.podcast_list_row_podcast_1604903614_0260ba0b6e));
        else {
            PlaylistAdapter2 adapter = (PlaylistAdapter2) recyclerView.getAdapter();
            if (adapter != null) {
                adapter.setPlaylist(playlist);
                if (audioCacheService != null)
                    adapter.setCache(audioCacheService);
            }
        }
        restoreListPosition();

        if (playlist != null && audioService != null) {
            if (autoPlayTrack >= 0) {
                boolean isCurrentPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
                // A pending play interrupts the service only when it is stopped, or paused on
                // another playlist. A session that is playing, or this playlist paused, is left
                // alone. The pending values are cleared either way.
                if (audioService.isStopped() || (audioService.isPaused() && !isCurrentPlaylist))
                    playTrack(autoPlayTrack);
                autoPlayTrack = -1;
                resumeOnLoad = false;
            }
            else if (resumeOnLoad) {
                boolean isCurrentPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
                if (audioService.isStopped() || (audioService.isPaused() && !isCurrentPlaylist))
                    playTrack(0);
                resumeOnLoad = false;
            }
        }
    }

    private Playlist.ShuffleMode getShuffleMode() {
        Playlist.ShuffleMode mode = Playlist.ShuffleMode.SEQUENTIAL;
        if (mode == null) {
            if (playlist != null)
                mode = playlist.shuffleMode;
            else if (audioService != null)
                mode = audioService.getShuffleMode();
            else
                mode = Playlist.ShuffleMode.SEQUENTIAL;
        }
        return mode;
    }

    /**
     * Reads listIndex from this activity's own preferences, defaulting to 0, and scrolls there;
     * saveListPosition writes it.
     */
    private void restoreListPosition() {
        // restore previous list position if used
        SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
        if (prefs != null) {
            int listIndex = prefs.getInt("listIndex", 0);
            if (layoutManager != null)
                layoutManager.scrollToPosition(listIndex);
        }
    }

    /**
     * Saves the first fully visible row, or 0 when none is fully visible, together with the
     * playlist's state name and current index. It runs on pause and before a refresh. Nothing is
     * saved before the layout manager exists.
     */
    private void saveListPosition() {
        if (layoutManager != null) {
            int listIndex = layoutManager.findFirstCompletelyVisibleItemPosition();

            if (listIndex == RecyclerView.NO_POSITION)
                listIndex = 0;

            SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
            if (prefs != null) {
                SharedPreferences.Editor edit = prefs.edit();
                if (edit != null) {
                    edit.putInt("listIndex", listIndex);

                    // also store player status
                    if (playlist != null) {
                        edit.putString("playerState", playlist.state.name());
                        edit.putInt("currentTrack", playlist.getCurrentIndex());
                    }
                    edit.commit();
                }
            }
        }
    }

    /**
     * True when the service holds this screen's playlist. It gates every audio service broadcast
     * and decides whether prev and next go to the service or only move the local index.
     */
    private boolean isPlaylistActive() {
        return audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
    }

    private boolean canWriteSettings() {
        // WRITE_SETTINGS needs a runtime grant from API 23 on
        boolean haveWriteSettings = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? Settings.System.canWrite(this) : true;
        return haveWriteSettings;
    }

    /**
     * Assumes telephony when the manager cannot be had. Otherwise a phone type of NONE means no
     * calling radio, as on a Wi-Fi-only tablet.
     */
    private boolean hasPhoneService() {
        boolean hasPhoneService = true;

        TelephonyManager tm = (TelephonyManager)getSystemService(TELEPHONY_SERVICE);
        if (tm != null)
            hasPhoneService = tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;

        return hasPhoneService;
    }

    private static boolean isExternalStorageMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * Before onCreateOptionsMenu has stored the refresh item, the request is remembered in
     * progressPending and replayed there.
     */
    private void expandRefreshAction() {
        if (refreshMenuItem != null) {
            MenuItemCompat.expandActionView(refreshMenuItem);
            progressPending = false;
        }
        else
            progressPending = true;
    }

    /**
     * Only play progress is kept; -1 means no value, and buffer progress is not used.
     */
    @Override
    protected final void applyColors(int playProgress, int bufferProgress) {
        if (playProgress != -1)
            savedPlayProgress = playProgress;
    }

    /**
     * Builds one row's context menu. Each entry's group id picks the action in
     * onContextItemSelected, and its item id carries the row index. Remote, uncached items get
     * download, cancel, stream, pause, stop and rewind entries chosen by cache status and player
     * state. Other items get play, pause, stop, rewind and delete. Share is added whenever sharing
     * is on, and nothing but the header appears without a cache service.
     */
    @Override
    public final void onCreateItemContextMenu(ContextMenu menu, int index) {
        if (playlist == null || !playlist.isValidIndex(index))
            return;
        AudioItem item = playlist.getItem(index);
        if (item != null)
            menu.setHeaderTitle(item.title);
        else
            menu.setHeaderTitle(R.string.audio_context_menu_title);

        if (audioCacheService != null) {
            // add caching entries
            if (item != null && item.isRemote() && !item.isLocalFile() && !audioCacheService.isCached(item.uri)) {
                // Download is offered unless the item is queued, downloading, downloaded or
                // playing. Download-and-play is also withheld while it streams, leaving plain
                // download.
                if (downloadOptionsEnabled) {
                    CacheItem.CacheStatus status = audioCacheService.getStatus(item.uri);
                    boolean canDownload = status != CacheItem.CacheStatus.QUEUED
                            && status != CacheItem.CacheStatus.DOWNLOADING
                            && status != CacheItem.CacheStatus.DOWNLOADED
                            && status != CacheItem.CacheStatus.PLAYING;
                    if (canDownload) {
                        if (audioCacheService.getStatus(item.uri) != CacheItem.CacheStatus.STREAMING)
                            menu.add(11, index, 0, R.string.audio_context_menu_download_and_play);
                        menu.add(12, index, 0, R.string.audio_context_menu_download);
                    }
                }
                boolean canCancel = audioCacheService.getStatus(item.uri) == CacheItem.CacheStatus.DOWNLOADING;
                if (canCancel)
                    menu.add(13, index, 0, R.string.audio_context_menu_cancel_download);

                CacheItem.CacheStatus streamStatus = audioCacheService.getStatus(item.uri);
                // Stream is offered unless the item is already streaming, downloading, downloaded
                // or playing.
                boolean canStream = streamStatus != CacheItem.CacheStatus.STREAMING
                        && streamStatus != CacheItem.CacheStatus.DOWNLOADING
                        && streamStatus != CacheItem.CacheStatus.DOWNLOADED
                        && streamStatus != CacheItem.CacheStatus.PLAYING;
                if (canStream)
                    menu.add(14, index, 0, R.string.audio_context_menu_stream);

                boolean playingList = isPlaylistActive();
                boolean playingItem = playingList && playlist.isCurrentIndex(index);
                if (playingItem && audioService.isPlaying())
                    menu.add(16, index, 0, R.string.audio_context_menu_pause);
                // Stop needs the row to be the current item of the active playlist, with the
                // service playing or paused. Rewind then depends on the live position, and
                // otherwise on the position saved in the cache.
                if (playingItem && (audioService.isPlaying() || audioService.isPaused())) {
                    menu.add(17, index, 0, R.string.audio_context_menu_stop);
                    if (audioService != null && audioService.getPosition() > 0)
                        menu.add(18, index, 0, R.string.audio_context_menu_rewind);
                }
                else {
                    if (audioCacheService.getPosition(item.uri) > 0)
                        menu.add(18, index, 0, R.string.audio_context_menu_rewind);
                }
            }
            else {
                boolean playingList = isPlaylistActive();
                boolean playingItem = playingList && playlist.isCurrentIndex(index);
                // Here the state recorded on the playlist, not a live query of the player, decides
                // which entries appear.
                AudioService.PlaybackState playbackState = playlist.state;

                // Play is offered unless this very row is the one playing, so a paused or stopped
                // current item still offers it.
                if (!playingItem || playbackState != AudioService.PlaybackState.Playing)
                    menu.add(15, index, 0, R.string.audio_context_menu_play);
                if (playingItem) {
                    if (playbackState == AudioService.PlaybackState.Playing || playbackState == AudioService.PlaybackState.Preparing)
                        menu.add(16, index, 0, R.string.audio_context_menu_pause);
                    if (playbackState != AudioService.PlaybackState.Stopped)
                        menu.add(17, index, 0, R.string.audio_context_menu_stop);
                    if (audioService != null && audioService.getPosition() > 0)
                        menu.add(18, index, 0, R.string.audio_context_menu_rewind);
                }
                else {
                    if (audioCacheService.getPosition(item.uri) > 0)
                        menu.add(18, index, 0, R.string.audio_context_menu_rewind);
                }
                if (item != null && audioCacheService.isCached(item.uri))
                    menu.add(19, index, 0, R.string.audio_context_menu_delete);
            }
        }

        if (shareEnabled)
            menu.add(4, index, 0, R.string.audio_context_menu_share);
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
     * Opens the episode screen for the row. The playlist is parked in the manager for that screen,
     * and CLEAR_TOP brings back an episode screen already on the stack by clearing what lies above
     * it. The launch goes through the interstitial helper with an IntentLauncher.
     */
    @Override
    public final void onItemClick(int index) {
        if (index < 0)
            return;

        Intent intent = new Intent(this, Podcast_1604903614_0260ba0b6e_Episode.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("TRACK_INDEX", index);
        Podcast_1604903614_0260ba0b6e_PlaylistManager.setCurrentPlaylist(playlist);
        AdLoader.showInterstitial(this, new IntentLauncher(this, intent));
    }

    @Override
    protected final String getActivityTitle() {
        return getString(R.string.Podcast_1604903614_0260ba0b6e_activity_title);
    }

    @Override
    protected final boolean isAdEnabled() {
        return adPolicy.isEnabled(this, "none");
    }

    @Override
    protected final void setContentLayout() {
        setContentView(R.layout.audio_main);
    }

    /**
     * Adds the banner to contentAdLayout after the base class's ad setup; onCreate loads the same
     * banner once as well.
     */
    @Override
    public final void loadAds() {
        super.loadAds();

        LinearLayout adLayout = (LinearLayout)findViewById(R.id.contentAdLayout);
        AdLoader.loadBanner(this, adLayout);
    }

    /**
     * Request code 50 is the return from the WRITE_SETTINGS screen. The grant is checked again
     * instead of reading resultCode. If granted with an action pending, the storage step follows;
     * otherwise the pending action is dropped.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 50) {
            // check settings permission again
            if (canWriteSettings()) {
                if (permissionRequestCode != -1 && pendingTrackIndex != -1)
                    requestStoragePermission(permissionRequestCode, pendingTrackIndex);
            }
            else {
                permissionRequestCode = -1;
                pendingTrackIndex = -1;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Player control buttons by view id. Play, pause and stop send the matching action to the
     * bound service and do nothing while it is unbound. Prev and next go to the service only when
     * it holds this playlist, and otherwise they move the local playlist's index and redraw the
     * list.
     */
    @Override
    public void onClick(View v) {
        if (v != null) {
            int id = v.getId();
            if (id == R.id.play) {
                if (audioService != null) {
                    audioService.setPlaylist(playlist);
                    audioService.playerType = 2;

                    Intent intent = new Intent(audioService.getPlayAction(), (Uri) null, this, audioService.getClass());
                    // Plays the playlist's current index, or index 0 when there is no playlist.
                    int index = playlist != null ? playlist.getCurrentIndex() : 0;
                    intent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", index);
                    intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
                    startService(intent);

                    String eventName = getEventName();
                    String label = getString(R.string.Podcast_1604903614_0260ba0b6e_activity_title);
                }
            } else if (id == R.id.pause) {
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getPauseAction(), (Uri) null, this, audioService.getClass());
                    startService(intent);
                }
            } else if (id == R.id.stop) {
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getStopAction(), (Uri) null, this, audioService.getClass());
                    startService(intent);
                }
            } else if (id == R.id.prev) {
                if (isPlaylistActive()) {
                    Intent intent = new Intent(audioService.getPreviousAction(), (Uri) null, this, audioService.getClass());
                    startService(intent);
                } else if (playlist != null) {
                    playlist.previous();
                    RecyclerView.Adapter adapter = recyclerView.getAdapter();
                    if (adapter != null)
                        adapter.notifyDataSetChanged();
                } else
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            } else if (id == R.id.next) {
                if (isPlaylistActive()) {
                    Intent intent = new Intent(audioService.getNextAction(), (Uri) null, this, audioService.getClass());
                    startService(intent);
                } else if (playlist != null) {
                    playlist.next(Playlist.AdvanceReason.MANUAL);
                    RecyclerView.Adapter adapter = recyclerView.getAdapter();
                    if (adapter != null)
                        adapter.notifyDataSetChanged();
                } else
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            } else if (id == R.id.indicator_shuffle) {
                Playlist.ShuffleMode shuffleMode = getShuffleMode();
                if (shuffleMode == Playlist.ShuffleMode.SEQUENTIAL) {
                    shuffleMode = Playlist.ShuffleMode.SHUFFLE;
                    String message =  getString(R.string.audio_shuffle_is_on);
                } else {
                    shuffleMode = Playlist.ShuffleMode.SEQUENTIAL;
                    String message =  getString(R.string.audio_shuffle_is_off);
                }
            } else if (id == R.id.indicator_repeat) {
                // The starting mode is fixed at OFF, so a tap takes the first case: ONE_TRACK with
                // the repeating-current-song toast.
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

    /**
     * Context menu actions. The item id is the row index (-1 goes to the base class), and the
     * group id chooses the action, matching the groups added in onCreateItemContextMenu. Groups 1
     * to 3 and 6 are not added by that method. Every listed group returns true, even when its
     * guard turned the action down.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        int index = item.getItemId();
        if (index == -1)
            return super.onContextItemSelected(item);

        int groupId = item.getGroupId();
        switch (groupId) {
            case 1:
                // Ringtone flow: the enable flag must be on, WRITE_SETTINGS is requested first if
                // missing, then storage permission, then setRingtone. Groups 2 and 3 repeat it for
                // notification and alarm.
                if (ringtoneEnabled) {
                    if (canWriteSettings())
                        requestStoragePermission(1, index);
                    else
                        requestWriteSettingsPermission(1, index);
                }
                break;

            case 2:
                if (notificationEnabled) {
                    if (canWriteSettings())
                        requestStoragePermission(2, index);
                    else
                        requestWriteSettingsPermission(2, index);
                }
                break;

            case 3:
                if (alarmEnabled) {
                    if (canWriteSettings())
                        requestStoragePermission(3, index);
                    else
                        requestWriteSettingsPermission(3, index);
                }
                break;

            case 4:
                if (shareEnabled) {
                    Intent sendIntent = null;
                    if (playlist != null) {
                        AudioItem item1 = playlist.getItem(index);
                        if (item1 != null) {
                            // Share text for one row is built from that item's metadata; the
                            // activity title is only the fallback.
                            String textToShare = buildNowPlayingText(item1);
                            if (textToShare.length() == 0)
                                textToShare = getString(R.string.listening_to, ActivityUtils.getActivityTitle(this, selectedIndex));

                            sendIntent = new Intent();
                            sendIntent.setAction(Intent.ACTION_SEND);
                            sendIntent.setType("text/plain");
                            sendIntent.putExtra(Intent.EXTRA_TEXT, textToShare);
                        } else
                            Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                    } else
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    if (sendIntent != null)
                        startActivity(sendIntent);
                }
                break;

            case 6:
                if (playlist != null) {
                    AudioItem item1 = playlist.getItem(index);
                    if (item1 != null) {
                        // Stores the item and shows progress dialog 3; onPrepareDialog starts the
                        // fetch for pendingTrackInfoItem.
                        pendingTrackInfoItem = item1;
                        showDialog(3);
                    }
                }
                break;

            // Download and then play. The pending play intent goes to the cache along with the
            // download request. When the cache is not bound, the same request goes out as a
            // DOWNLOAD intent with AUTOPLAY and the pending intent. Live streams and local items
            // are skipped.
            case 11:
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(index);
                    if (audioItem != null && audioItem.isRemote() && !audioItem.type.isLiveStream()) {
                        // create a pending intent and pass it to the service
                        int requestCode = RequestCodes.next();
                        PendingIntent pendingIntent = createPlayPendingIntent(this, playlist, index, audioItem.title, requestCode);
                        if (pendingIntent != null) {
                            if (audioCacheService != null)
                                audioCacheService.download(audioItem.uri, false, true, pendingIntent);
                            else {
                                Intent intent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD", (Uri) null, getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", audioItem.uri);
                                intent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY", true);
                                intent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY_INTENT", pendingIntent);
                                startService(intent);
                            }
                            getEventName();
                            getString(R.string.Podcast_1604903614_0260ba0b6e_activity_title);
                        } else {
                            Toast.makeText(this,
                                    R.string.error_unable_to_start_audio_service,
                                    Toast.LENGTH_LONG).show();
                        }
                    }
                }
                break;

            // Download only. With the cache unbound, it sends a DOWNLOAD intent with AUTOPLAY
            // false to the cache service.
            case 12:
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(index);
                    if (audioItem != null && audioItem.isRemote() && !audioItem.type.isLiveStream()) {
                        if (audioCacheService != null) {
                            audioCacheService.download(audioItem.uri, false);
                        } else {
                            Intent intent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD", (Uri) null, getApplicationContext(), AudioCacheService.class);
                            intent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", audioItem.uri);
                            intent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY", false);
                            startService(intent);
                        }
                    }
                }
                break;

            case 13:
                if (playlist != null && audioCacheService != null) {
                    AudioItem audioItem = playlist.getItem(index);
                    if (audioItem != null)
                        audioCacheService.cancelDownload(audioItem.uri);
                }
                break;

            // Stream and play share one path, playTrack, which also resumes from the position
            // saved in the cache.
            case 14:
            case 15:
                playTrack(index);
                getEventName();
                getString(R.string.Podcast_1604903614_0260ba0b6e_activity_title);
                break;

            // Pause acts only when the row is the current track of the playlist the service holds;
            // any other row is ignored silently.
            case 16:
                if (audioService != null && playlist != null) {
                    boolean playingList = playlist.isSamePlaylist(audioService.getPlaylist());
                    if (playingList && playlist.isCurrentIndex(index)) {
                        audioService.playerType = 2;
                        audioService.setAutoPlay(true);
                        Intent intent = new Intent(audioService.getPauseAction(), (Uri) null, this, audioService.getClass());
                        startService(intent);
                    }
                }
                break;

            // Stop has the same guard as pause; auto-play is switched on before the action is
            // sent.
            case 17:
                if (audioService != null && playlist != null) {
                    boolean playingList = playlist.isSamePlaylist(audioService.getPlaylist());
                    if (playingList && playlist.isCurrentIndex(index)) {
                        audioService.playerType = 2;
                        audioService.setAutoPlay(true);
                        Intent intent = new Intent(audioService.getStopAction(), (Uri) null, this, audioService.getClass());
                        startService(intent);
                    }
                }
                break;

            // Rewind seeks the live player to 0 for the current track. In every case with a cache
            // it resets the saved position to 0, so a later play starts from the beginning. The
            // list then redraws.
            case 18:
                if (audioService != null && playlist != null) {
                    boolean playingList = playlist.isSamePlaylist(audioService.getPlaylist());
                    boolean needToRefreshList = false;
                    if (playingList && playlist.isCurrentIndex(index)) {
                        audioService.playerType = 2;
                        audioService.setAutoPlay(true);
                        audioService.seekTo(0);

                        if (audioCacheService != null)
                            audioCacheService.setPosition(playlist.getUri(index), 0);

                        needToRefreshList = true;
                    } else if (audioCacheService != null) {
                        audioCacheService.setPosition(playlist.getUri(index), 0);
                        needToRefreshList = true;
                    }

                    if (needToRefreshList) {
                        RecyclerView.Adapter adapter = recyclerView.getAdapter();
                        if (adapter != null)
                            adapter.notifyDataSetChanged();
                    }
                }
                break;

            // Delete goes straight to the bound cache, or as a DELETE intent when it is unbound;
            // the DELETED broadcast then toasts.
            case 19:
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(index);
                    if (audioItem != null) {
                        if (audioCacheService != null)
                            audioCacheService.delete(audioItem.uri);
                        else {
                            Intent intent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DELETE", (Uri) null, getApplicationContext(), AudioCacheService.class);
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

    /**
     * Sets up the list, restores saved state, then gets a playlist in one of three ways. If the
     * manager is already loading or expanding, it waits for the broadcast. If the track arrays
     * contain expandable entries, it asks the manager to load the saved file. Otherwise it builds
     * the list straight from the arrays and shows it at once.
     */
    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        localBroadcastManager = LocalBroadcastManager.getInstance(this);

        setActivityTitle(R.string.Podcast_1604903614_0260ba0b6e_activity_title);

        recyclerView = (RecyclerView)findViewById(R.id.recycler);
        recyclerView.setHasFixedSize(true);

        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        boolean trackInfoPending;
        if (bundle != null) {
            // Track info counts as pending when the dialog was up, or when an item was still being
            // fetched at save time.
            trackInfoPending = bundle.getBoolean("ShowingTrackInfo");
            showingTrackInfo = trackInfoPending;
            lastErrorHtml = bundle.getString("LastBad7Html");
            pendingTrackInfoItem = (AudioItem) bundle.getParcelable("GettingTrackInfo");
            if (pendingTrackInfoItem != null)
                trackInfoPending = true;
            trackInfoTitle = bundle.getString("TrackInfoTitle");
            trackInfoAlbum = bundle.getString("TrackInfoAlbum");
            trackInfoArtist = bundle.getString("TrackInfoArtist");
            trackInfoYear = bundle.getString("TrackInfoYear");
            trackInfoShoutcast = bundle.getString("TrackInfoShoutcast");
            trackInfoDescription = bundle.getString("TrackInfoDescription");
            trackInfoScrollY = bundle.getInt("TrackInfoScrollY", 0);

            statusText = bundle.getString("StatusText");
            if (statusText != null)
                setTrackTitle(statusText);

            progressPending = bundle.getBoolean("StartProgressWhenActionReady");
            refreshNeeded = bundle.getBoolean("NeedRefreshAction");
            playlistExpandable = bundle.getBoolean("PlaylistIsExpandable");
        }
        else {
            trackInfoPending = false;
        }

        // get auto play track if it was set
        Intent intent = getIntent();
        // The AutoPlayTrack extra is read only on a fresh start, so recreation after rotation does
        // not restart playback.
        if ((intent != null) && (bundle == null)) {
            autoPlayTrack = intent.getIntExtra("AutoPlayTrack", -1);
            intent.getBooleanExtra("fromNotification", false);
        }

        this.resumeOnLoad = false;

        // get existing playlist or create a new one and request expansion
        if (!Podcast_1604903614_0260ba0b6e_PlaylistManager.isLoadingOrExpanding(this)) {
            // determine if we have any dynamic tracks
            playlistExpandable = Playlist.isExpandable(this, R.array.Podcast_1604903614_0260ba0b6e_track_types, R.array.Podcast_1604903614_0260ba0b6e_track_files);
            if (playlistExpandable) {
                this.refreshNeeded = true;

                // reuse a saved playlist if it's less than a day old
                long maxAge = !showingTrackInfo && !trackInfoPending ? 86400000L : 0L;
                this.loadPlaylist(maxAge);
            }
            else {
                Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
                expander.id = "Podcast_1604903614_0260ba0b6e/podcast_playlist_94";
                Playlist.PlaylistExpander expanderBuilder = expander.addTracks(this, R.array.Podcast_1604903614_0260ba0b6e_track_files, R.array.Podcast_1604903614_0260ba0b6e_track_titles, R.array.Podcast_1604903614_0260ba0b6e_track_descriptions, R.array.Podcast_1604903614_0260ba0b6e_track_types);
                expanderBuilder.source = Playlist.PlaylistSource.MANUAL;
                expanderBuilder.shuffleMode = getShuffleMode();
                expanderBuilder.repeatMode = Playlist.RepeatMode.OFF;
                expanderBuilder.activityClassName = "com.mivorio.dev468896.app500418.Podcast_1604903614_0260ba0b6e_Episode";

                // A list built directly is not expandable, so onStop never saves it and no refresh
                // item appears.
                this.playlist = expanderBuilder.build();

                refreshList();
            }
        }
        else {
            // on a fresh start we can tell now if we have dynamic items
            if (bundle == null)
                this.refreshNeeded = this.playlistExpandable = Playlist.isExpandable(this, R.array.Podcast_1604903614_0260ba0b6e_track_types, R.array.Podcast_1604903614_0260ba0b6e_track_files);

            // start refresh animation if we're expanding the playlist
            if (Podcast_1604903614_0260ba0b6e_PlaylistManager.isExpanding(this))
                expandRefreshAction();
        }
        // Hardware volume keys adjust the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        LinearLayout adLayout = (LinearLayout)findViewById(R.id.contentAdLayout);
        AdLoader.loadBanner(this, adLayout);

        // get the display orientation for later
        Display display = ((WindowManager)getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null)
            this.displayRotation = display.getRotation();
    }

    /**
     * Dialog 2 shows track info, and dialog 3 is the progress shown while fetching it. OK and
     * cancel on dialog 2 both clear showingTrackInfo, so it is not reopened after recreation.
     * Cancelling dialog 3 cancels the fetch and removes the dialog so it is rebuilt next time.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;

        switch (id) {
            case 2:
                // Kept in trackInfoView for onPrepareDialog and onSaveInstanceState.
                trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
                dialog = new AlertDialog.Builder(this).setCancelable(true)
                        .setView(trackInfoView)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public final void onClick(DialogInterface dialog, int button) {
                                Podcast_1604903614_0260ba0b6e.this.showingTrackInfo = false;
                            }
                        })
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public final void onCancel(DialogInterface dialog) {
                                Podcast_1604903614_0260ba0b6e.this.showingTrackInfo = false;
                            }
                        })
                        .create();
                break;

            case 3:
                // getting track info
                ProgressDialog waiter = new ProgressDialog(this);
                dialog = waiter;
                waiter.setMessage(getString(R.string.getting_track_info));
                waiter.setIndeterminate(true);
                waiter.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public final void onCancel(DialogInterface dialog) {
                        if (trackInfoTask != null) {
                            trackInfoTask.cancel(true);
                            trackInfoTask = null;
                            pendingTrackInfoItem = null;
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
     * Share is always shown as an action with its icon when shareMenuVisible is set, and removed
     * otherwise. Refresh exists only while refreshNeeded, and a refresh started before the menu
     * existed begins animating now.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.podcast_list_options_menu, menu);

        if (shareMenuVisible) {
            // add share action button
            MenuItem shareItem = menu.findItem(R.id.share);
            if (shareItem != null) {
                shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                if (shareItem != null) {
                    shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    shareItem.setIcon(R.drawable.ic_share_black_24dp);
                }
            }
        }
        else
            menu.removeItem(R.id.share);

        if (refreshNeeded) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (progressPending)
                expandRefreshAction();
        }
        else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }

        return super.createOptionsMenu(inflater, menu);
    }

    /**
     * Cancels a running track info fetch and drops the service reference; the services were
     * already unbound in onStop.
     */
    @Override
    public void onDestroy() {
        if (trackInfoTask != null) {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }
        pendingTrackInfoItem = null;
        audioService = null;
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        switch (item.getItemId()) {
            // Needs the service to hold this playlist with a current index. Otherwise a toast says
            // there is no current track, and the item still counts as handled.
            case R.id.goto_current_track: {
                boolean started = false;
                if (playlist != null && audioService != null) {
                    boolean playingList = playlist.isSamePlaylist(audioService.getPlaylist());
                    int index = playlist.getCurrentIndex();
                    if (playingList && index != -1) {
                        Intent intent = new Intent(this, Podcast_1604903614_0260ba0b6e_Episode.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.putExtra("TRACK_INDEX", index);
                        Podcast_1604903614_0260ba0b6e_PlaylistManager.setCurrentPlaylist(playlist);
                        startActivity(intent);
                        started = true;
                    }
                }
                if (!started)
                    Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                handled = true;
                break;
            }

            case R.id.preferences: {
                Intent intent = new Intent(this, PodcastPreferences.class);
                startActivity(intent);
                handled = true;
                break;
            }

            // Saves the scroll position first, so refreshList can return to it after the manager
            // rebuilds the playlist.
            case R.id.refresh: {
                saveListPosition();
                expandPlaylist();
                String eventName = getEventName();
                getString(R.string.Podcast_1604903614_0260ba0b6e_activity_title);
                handled = true;
                break;
            }

            // Repeat choices from the menu change the mode silently. Without a playlist they stay
            // unhandled and fall to the base class.
            case R.id.repeat_mode_all: {
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
                    handled = true;
                }
                break;
            }

            case R.id.repeat_mode_off: {
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.OFF, null);
                    handled = true;
                }
                break;
            }

            case R.id.repeat_mode_single: {
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
                    handled = true;
                }
                break;
            }

            // Share prefers the player's now-playing text plus the current item's uri, skipping
            // the text when it equals the no_track string. Without a prepared player it uses the
            // playlist's current item, and last of all the activity title.
            case R.id.share: {
                String buildTitle = "";
                if (audioService != null && audioService.isPrepared()) {
                    String title = audioService.getNowPlayingText();
                    if (title != null && title.length() > 0 && !title.equals(getString(R.string.no_track)))
                        buildTitle = getString(R.string.listening_to, title);

                    AudioItem nowPlayingItem = audioService.getCurrentItem();
                    if (nowPlayingItem != null) {
                        if (buildTitle.length() > 0)
                            buildTitle += " ";
                        buildTitle += nowPlayingItem.uri;
                    }
                }
                else if (playlist != null && playlist.getCurrentIndex() != -1) {
                    AudioItem nowPlayingItem = playlist.getCurrentItem();
                    buildTitle = buildNowPlayingText(nowPlayingItem);
                }
                if (buildTitle.length() == 0)
                    buildTitle =  getString(R.string.listening_to, ActivityUtils.getActivityTitle(this, selectedIndex));

                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, buildTitle);

                startActivity(shareIntent);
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

            // Stop from the menu counts as handled even when the service is not bound.
            case R.id.stop: {
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getStopAction(), (Uri)null, this, audioService.getClass());
                    startService(intent);
                }
                handled = true;
                break;
            }

            default:
                break;
        }
        return handled || super.onOptionsItemSelected(item);
    }

    /**
     * Saves the scroll position and player state each time the screen leaves the foreground.
     */
    @Override
    public void onPause() {
        super.onPause();
        saveListPosition();
        retainingInstance = false;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        switch (id) {
            // Fills dialog 2 only while showingTrackInfo is set. Each optional row, with its
            // heading and rule line, shows only when its field is non-empty. The title alone falls
            // back to track_has_no_title.
            case 2:
                if (showingTrackInfo && trackInfoView != null) {
                    TextView title = (TextView)trackInfoView.findViewById(R.id.title_text);
                    if (title != null)
                        title.setText(trackInfoTitle != null && trackInfoTitle.length() > 0 ? trackInfoTitle : getString(R.string.track_has_no_title));

                    View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
                    View artistLineView = trackInfoView.findViewById(R.id.artist_line);
                    TextView artist = (TextView)trackInfoView.findViewById(R.id.artist_text);
                    if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                        if (artistHeading != null)
                            artistHeading.setVisibility(View.VISIBLE);
                        if (artistLineView != null)
                            artistLineView.setVisibility(View.VISIBLE);
                        if (artist != null) {
                            artist.setText(trackInfoArtist);
                            artist.setVisibility(View.VISIBLE);
                        }
                    }
                    else {
                        if (artistHeading != null)
                            artistHeading.setVisibility(View.GONE);
                        if (artistLineView != null)
                            artistLineView.setVisibility(View.GONE);
                        if (artist != null)
                            artist.setVisibility(View.GONE);
                    }
                    View albumHeading = trackInfoView.findViewById(R.id.album_heading);
                    View albumLineView = trackInfoView.findViewById(R.id.album_line);
                    TextView album = (TextView)trackInfoView.findViewById(R.id.album_text);
                    if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                        if (albumHeading != null)
                            albumHeading.setVisibility(View.VISIBLE);
                        if (albumLineView != null)
                            albumLineView.setVisibility(View.VISIBLE);
                        if (album != null) {
                            album.setText(trackInfoAlbum);
                            album.setVisibility(View.VISIBLE);
                        }
                    }
                    else {
                        if (albumHeading != null)
                            albumHeading.setVisibility(View.GONE);
                        if (albumLineView != null)
                            albumLineView.setVisibility(View.GONE);
                        if (album != null)
                            album.setVisibility(View.GONE);
                    }

                    View yearHeading = trackInfoView.findViewById(R.id.year_heading);
                    View yearLineView = trackInfoView.findViewById(R.id.year_line);
                    TextView year = (TextView)trackInfoView.findViewById(R.id.year_text);
                    if (trackInfoYear != null && trackInfoYear.length() > 0) {
                        if (yearHeading != null)
                            yearHeading.setVisibility(View.VISIBLE);
                        if (yearLineView != null)
                            yearLineView.setVisibility(View.VISIBLE);
                        if (year != null) {
                            year.setText(trackInfoYear);
                            year.setVisibility(View.VISIBLE);
                        }
                    }
                    else {
                        if (yearHeading != null)
                            yearHeading.setVisibility(View.GONE);
                        if (yearLineView != null)
                            yearLineView.setVisibility(View.GONE);
                        if (year != null)
                            year.setVisibility(View.GONE);
                    }

                    View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
                    View shoutcastLineView = trackInfoView.findViewById(R.id.shoutcast_line);
                    TextView shoutcast = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
                    if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                        if (shoutcastHeading != null)
                            shoutcastHeading.setVisibility(View.VISIBLE);
                        if (shoutcastLineView != null)
                            shoutcastLineView.setVisibility(View.VISIBLE);
                        if (shoutcast != null) {
                            shoutcast.setText(trackInfoShoutcast);
                            shoutcast.setVisibility(View.VISIBLE);
                        }
                    }
                    else {
                        if (shoutcastHeading != null)
                            shoutcastHeading.setVisibility(View.GONE);
                        if (shoutcastLineView != null)
                            shoutcastLineView.setVisibility(View.GONE);
                        if (shoutcast != null)
                            shoutcast.setVisibility(View.GONE);
                    }

                    View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
                    View descriptionLineView = trackInfoView.findViewById(R.id.description_line);
                    TextView description = (TextView)trackInfoView.findViewById(R.id.description_text);
                    if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                        if (descriptionHeading != null)
                            descriptionHeading.setVisibility(View.VISIBLE);
                        if (descriptionLineView != null)
                            descriptionLineView.setVisibility(View.VISIBLE);
                        if (description != null) {
                            description.setText(trackInfoDescription);
                            description.setVisibility(View.VISIBLE);

                            // scroll to correct position when description gets laid out
                            final ScrollView scrollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
                            if (scrollView != null) {
                                scrollView.post(new Runnable() {
                                    @Override
                                    public final void run() {
                                        // Posting waits for the layout pass, since before it the
                                        // description has no height to scroll into.
                                        scrollView.scrollTo(0, trackInfoScrollY);
                                    }
                                });
                            }
                        }
                    }
                    else {
                        if (descriptionHeading != null)
                            descriptionHeading.setVisibility(View.GONE);
                        if (descriptionLineView != null)
                            descriptionLineView.setVisibility(View.GONE);
                        if (description != null)
                            description.setVisibility(View.GONE);
                    }
                }
                break;

            case 3:
                // Starts the fetch for the item stored by the context menu. Live streams are
                // queried with Downloader, unless the uri equals lastErrorHtml, in which case
                // empty info is shown at once. Asset items are read from the app's assets, and any
                // other uri goes to MetadataLoadTask.
                final AudioItem item = pendingTrackInfoItem;
                if (item != null) {
                    if (item.type.isLiveStream()) {
                        if (!isDifferentFromLastError(item.uri)) {
                            loadTrackInfo(item, DownloadResult.empty());
                            break;
                        }

                        pendingTrackInfoItem = item;
                        Downloader.DownloadListener2 listener = new Downloader.DownloadListener2() {
                            @Override
                            public void onDownloadError(String url, int code) {
                                // A download error still opens the info dialog with title and
                                // description only. The task check stops a fetch cancelled through
                                // dialog 3 from opening it.
                                if (trackInfoTask != null) {
                                    trackInfoTask = null;
                                    loadTrackInfo(item, null);
                                }
                            }

                            @Override
                            public void onDownloadComplete(DownloadResult result) {
                                loadTrackInfo(item, result);
                            }
                        };

                        Downloader task = new Downloader(listener);
                        trackInfoTask = task;
                        task.execute(new String[]{item.uri});
                    }
                    else {
                        pendingTrackInfoItem = item;
                        MetadataListener listener = new MetadataListener() {
                            @Override
                            public void onMetadataLoaded(TrackInfo result) {
                                // With a null result, setTrackInfo fills in only the item's own
                                // title and description.
                                loadTrackInfo(item, null);
                            }
                        };

                        if (item.isAsset()) {
                            // read the metadata from the asset file
                            AssetInfoTask task = new AssetInfoTask(listener);
                            trackInfoTask = task;
                            try {
                                String uri = item.uri;
                                // Asset paths are relative to the playlist folder when it has one;
                                // for example, folder audio and uri ep1.mp3 open audio/ep1.mp3.
                                String folder = playlist != null ? playlist.folder : null;
                                if (folder != null && !"".equals(folder))
                                    uri = folder + "/" + uri;
                                AssetFileDescriptor fd = getAssets().openFd(uri);
                                task.execute(new AssetFileDescriptor[]{fd});
                            } catch (IOException e) {
                                // When the asset cannot be opened, the fetch is dropped and the
                                // item's uri is posted as the track title.
                                e.printStackTrace();
                                trackInfoTask = null;
                                pendingTrackInfoItem = null;
                                Handler h = handler;
                                if (h != null) {
                                    h.post(new Runnable() {
                                        @Override
                                        public final void run() {
                                            setTrackTitle(item.uri);
                                        }
                                    });
                                }
                            }
                        }
                        else {
                            MetadataLoadTask task = new MetadataLoadTask(listener);
                            trackInfoTask = task;
                            task.execute(new String[]{item.uri});
                        }
                    }
                }
                else {
                    // item has gone away, dismiss dialog
                    Handler h = handler;
                    if (h != null) {
                        h.post(new Runnable() {
                            @Override
                            public final void run() {
                                removeDialog(3);
                            }
                        });
                    }
                }
                break;

            default:
                break;
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // if playing this playlist, can display where the play position is
        MenuItem gotoCurrentTrackItem = menu.findItem(R.id.goto_current_track);
        if (gotoCurrentTrackItem != null) {
            boolean enabled = false;
            if (this.playlist != null && audioService != null) {
                boolean playingList = this.playlist.isSamePlaylist(audioService.getPlaylist());
                int index = this.playlist.getCurrentIndex();
                enabled = playingList && index != -1;
            }
            // Hidden unless the service holds this playlist with a current index;
            // onServiceConnected and the playlist receiver refresh the menu.
            gotoCurrentTrackItem.setVisible(enabled);
        }

        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Answers to the storage request made with code 1, 2 or 3. A grant runs setRingtone for the
     * stored row, and a denial runs nothing. The pending action is cleared in every case,
     * including codes passed to the base class.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 1:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setRingtone(pendingTrackIndex, RingtoneManager.TYPE_RINGTONE);
                }
                break;

            case 2:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setRingtone(pendingTrackIndex, RingtoneManager.TYPE_NOTIFICATION);
                }
                break;

            case 3:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setRingtone(pendingTrackIndex, RingtoneManager.TYPE_ALARM);
                }
                break;

            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }

        permissionRequestCode = -1;
        pendingTrackIndex = -1;
    }

    @Override
    protected void onRestart() {
        super.onRestart();

        // Back from a stopped state with an expandable playlist, the manager's last status
        // decides. After an expansion it expands again; after a save it reloads the file if under
        // one day old, 1000*60*60*24 = 86400000 ms. The ad loader is reset first in this branch.
        if (playlistExpandable) {
            AdLoader.reset();

            PlaylistStatus status = Podcast_1604903614_0260ba0b6e_PlaylistManager.readStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            }
            else if (status == PlaylistStatus.SAVED) {
                loadPlaylist(1000 * 60 * 60 * 24);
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
        // Marks that an instance is being retained across a configuration change; onPause clears
        // the flag.
        retainingInstance = true;
        return super.onRetainCustomNonConfigurationInstance();
    }

    /**
     * Saves the track info state and the refresh flags under the keys onCreate reads back. The
     * scroll offset is stored only while the dialog is shown; otherwise onCreate restores 0.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        if (pendingTrackInfoItem != null)
            outState.putParcelable("GettingTrackInfo", pendingTrackInfoItem);
        outState.putString("LastBad7Html", lastErrorHtml);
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
        outState.putBoolean("StartProgressWhenActionReady", progressPending);
        outState.putBoolean("NeedRefreshAction", refreshNeeded);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        outState.putString("StatusText", statusText);
    }

    /**
     * Binds the audio and cache services unless bound or binding, and registers the four local
     * receivers; onStop undoes each step. The player type is read again from preferences first.
     */
    @Override
    public void onStart() {
        super.onStart();

        playerType = PodcastPreferences.getPlayerType(this);

        if (!audioServiceBound && !audioServiceBinding) {
            audioServiceBinding = true;

            // Binding with BIND_AUTO_CREATE creates the audio service without startService, so it
            // lives only while bound unless a play action starts it.
            Intent serviceIntent = new Intent("com.mivorio.dev468896.app500418.audio.action.START", (Uri)null, this, AudioService.class);
            serviceIntent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
            bindService(serviceIntent, audioServiceConnection, Context.BIND_AUTO_CREATE);
        }

        if (!cacheServiceBound && !cacheServiceBinding) {
            cacheServiceBinding = true;
            Intent serviceIntent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.START", (Uri)null, getApplicationContext(), AudioCacheService.class);
            // The cache service is also started, so it keeps running after unbinding;
            // BIND_IMPORTANT raises its priority while bound.
            startService(serviceIntent);
            bindService(serviceIntent, cacheServiceConnection, Context.BIND_AUTO_CREATE | Context.BIND_IMPORTANT);
        }
        else if (cacheServiceBound && audioCacheService != null) {
            // update to use correct cache file
            audioCacheService.mergeAndDelete("audio_cache.dat");
            audioCacheService.setCurrentFile("Podcast_1604903614_0260ba0b6e_cache.dat");
        }

        // Each receiver is created and registered only when null, and onStop unregisters and nulls
        // it, so none is ever registered twice.
        if (audioCacheReceiver == null) {
            IntentFilter filter = new IntentFilter(BROADCASTS_CACHE_DOWNLOADED);
            filter.addAction(BROADCASTS_CACHE_STATUS_CHANGE);
            filter.addAction(BROADCASTS_CACHE_ALREADY_DOWNLOADED);
            filter.addAction(BROADCASTS_CACHE_DELETED);
            filter.addAction(BROADCASTS_CACHE_LOADED);
            filter.addAction(BROADCASTS_CACHE_CANCELLED);
            filter.addAction(BROADCASTS_CACHE_ERROR);
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioCacheReceiver = new AudioCacheServiceReceiver();
            if (audioCacheReceiver != null)
                localBroadcastManager.registerReceiver(audioCacheReceiver, filter);
        }

        if (audioServiceReceiver == null) {
            IntentFilter filter = new IntentFilter(BROADCASTS_STATE_CHANGED);
            filter.addAction(BROADCASTS_NOW_PLAYING_TEXT_CHANGED);
            filter.addAction(BROADCASTS_POSITION_CHANGED);
            filter.addAction(BROADCASTS_TRACK_CHANGED);
            filter.addAction(BROADCASTS_ERROR);
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new AudioServiceReceiver();
            if (audioServiceReceiver != null)
                localBroadcastManager.registerReceiver(audioServiceReceiver, filter);
        }

        if (setRingtoneReceiver == null) {
            IntentFilter filter = new IntentFilter(BROADCASTS_RINGTONE_SET);
            filter.addAction(BROADCASTS_RINGTONE_SET_ERROR);
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            setRingtoneReceiver = new SetRingtoneReceiver();
            if (setRingtoneReceiver != null)
                localBroadcastManager.registerReceiver(setRingtoneReceiver, filter);
        }

        if (playlistManagerReceiver == null) {
            IntentFilter filter = new IntentFilter(BROADCASTS_PLAYLIST_LOADED);
            filter.addAction(BROADCASTS_PLAYLIST_NOT_LOADED);
            filter.addAction(BROADCASTS_PLAYLIST_SAVED);
            filter.addAction(BROADCASTS_PLAYLIST_EXPANDED);
            filter.addAction(BROADCASTS_PLAYLIST_ERROR);
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistManagerReceiver = new PlaylistManagerReceiver();
            if (playlistManagerReceiver != null)
                localBroadcastManager.registerReceiver(playlistManagerReceiver, filter);
        }
    }

    /**
     * Undoes onStart. It saves an expandable playlist unless the manager is already saving or
     * expanding, cancels the sync task, unbinds both services and releases the cache. It also
     * unregisters the receivers and drops cached views.
     */
    @Override
    public void onStop() {
        super.onStop();

        // only save the playlist if it's expandable and it isn't being saved already
        if (playlistExpandable && !Podcast_1604903614_0260ba0b6e_PlaylistManager.isSavingOrExpanding(this)) {
            savePlaylist();
        }

        if (cacheSyncTask != null) {
            cacheSyncTask.cancel(true);
            cacheSyncTask = null;
        }

        if (audioServiceBound) {
            unbindService(audioServiceConnection);
            audioServiceBound = false;
            audioServiceBinding = false;
        }

        // The adapter drops the cache before the service reference is cleared, so rows no longer
        // read it.
        PlaylistAdapter2 adapter = (PlaylistAdapter2)recyclerView.getAdapter();
        if (adapter != null)
            adapter.setCache((CacheSnapshot) null);

        // release our hold on the cache service
        AudioCacheService.release(this, audioCacheService);

        if (cacheServiceBound) {
            unbindService(cacheServiceConnection);
            cacheServiceBound = false;
            cacheServiceBinding = false;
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

        if (setRingtoneReceiver != null) {
            localBroadcastManager.unregisterReceiver(setRingtoneReceiver);
            setRingtoneReceiver = null;
        }

        if (playlistManagerReceiver != null) {
            localBroadcastManager.unregisterReceiver(playlistManagerReceiver);
            playlistManagerReceiver = null;
        }

        // release current refs
        trackTitleView = null;
        seekBar = null;
        // A manager broadcast sent while stopped is missed because the receiver is gone; onRestart
        // reads the manager's status instead.
        collapseRefreshAction();
    }

    @Override
    protected void onUserLeaveHint() {
    }

    public class SetRingtoneReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (!BROADCASTS_RINGTONE_SET.equals(action)) {
                BROADCASTS_RINGTONE_SET_ERROR.equals(action);
            }
        }
    }

    public class PlaylistManagerReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (BROADCASTS_PLAYLIST_LOADED.equals(action)) {
                // Decided before the playlist is replaced: true when the player has no playlist or
                // holds the one shown until now, as on a refresh of the list being played.
                boolean autoPlay = audioService != null && (audioService.getPlaylist() == null || audioService.getPlaylist().isSamePlaylist(playlist));
                Playlist.RepeatMode repeatMode = getDefaultRepeatMode();
                Playlist.ShuffleMode shuffleMode = getShuffleMode();

                Playlist tempList = Podcast_1604903614_0260ba0b6e_PlaylistManager.getCurrentPlaylist();
                if (tempList != null) {
                    // The manager's list replaces the field, and the default repeat mode and the
                    // shuffle mode are imposed on it.
                    playlist = tempList;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;

                    // The sync runs before the redraw, so rows show the player's current track and
                    // state.
                    syncServicePlaylist(playlist);
                    refreshList();

                    // save the playlist we just loaded
                    savePlaylist();

                    // Hands the list to the player even when syncServicePlaylist returned early
                    // because the player held another copy of this playlist.
                    if (autoPlay) {
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 2;
                    }

                    isIndicatorsEnabled();
                    isPlayerControlsEnabled();
                    isCacheEnabled();
                    supportInvalidateOptionsMenu();
                }
            }
            else if (BROADCASTS_PLAYLIST_NOT_LOADED.equals(action)) {
                // No saved playlist could be loaded, so an expansion builds it instead.
                expandPlaylist();
            }
            else if (BROADCASTS_PLAYLIST_EXPANDED.equals(action)) {
                boolean autoPlay = audioService != null && (audioService.getPlaylist() == null || audioService.getPlaylist().isSamePlaylist(playlist));
                Playlist.RepeatMode repeatMode = getDefaultRepeatMode();
                Playlist.ShuffleMode shuffleMode = getShuffleMode();

                Playlist tempList = Podcast_1604903614_0260ba0b6e_PlaylistManager.getCurrentPlaylist();
                if (tempList != null) {
                    playlist = tempList;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;

                    syncServicePlaylist(playlist);
                    refreshList();

                    if (autoPlay) {
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 2;
                    }

                    isCacheEnabled();
                    supportInvalidateOptionsMenu();
                }

                // Collapses the refresh animation whether or not the manager delivered a list.
                collapseRefreshAction();
            }
            else if (!BROADCASTS_PLAYLIST_SAVED.equals(action) && BROADCASTS_PLAYLIST_ERROR.equals(action)) {
                String stringStatus = intent.getStringExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.STATUS");
                if (stringStatus != null) {
                    // valueOf throws IllegalArgumentException for a name that is not a
                    // PlaylistStatus constant.
                    PlaylistStatus status = PlaylistStatus.valueOf(stringStatus);
                    switch (status) {
                        case ERROR_EXPANDING:
                            collapseRefreshAction();
                            // The feed could not be had: say so rather than leave the list empty.
                            Toast.makeText(Podcast_1604903614_0260ba0b6e.this, R.string.playback_error_no_playlist, Toast.LENGTH_LONG).show();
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
            // Any status change redraws the whole list; the broadcast's uri is not read here.
            if (BROADCASTS_CACHE_STATUS_CHANGE.equals(action)) {
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null)
                    adapter.notifyDataSetChanged();
            }
            else if (BROADCASTS_CACHE_DOWNLOADED.equals(action) || BROADCASTS_CACHE_ALREADY_DOWNLOADED.equals(action)) {
                String uri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
                if (uri != null && uri.length() > 0 && playlist != null)
                    playlist.indexOfUri(uri);
            }
            else if (BROADCASTS_CACHE_DELETED.equals(action)) {
                String uri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
                // The deletion toast appears only for uris that belong to this playlist.
                if (uri != null && uri.length() > 0 && playlist != null && playlist.indexOfUri(uri) != -1)
                    Toast.makeText(Podcast_1604903614_0260ba0b6e.this, R.string.downloaded_file_deleted, Toast.LENGTH_LONG).show();
            }
            else if (BROADCASTS_CACHE_LOADED.equals(action)) {
                String filename = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FILENAME");
                // Either cache file name counts, the shared one and this screen's own. A load of
                // either runs the sync again and redraws.
                if (filename != null && (filename.equals("audio_cache.dat") || filename.equals("Podcast_1604903614_0260ba0b6e_cache.dat"))) {
                    startCacheSyncTask();

                    // refresh UI since cache was loaded
                    RecyclerView.Adapter adapter = recyclerView.getAdapter();
                    if (adapter != null)
                        adapter.notifyDataSetChanged();
                }
            }
            else if (!BROADCASTS_CACHE_CANCELLED.equals(action) && BROADCASTS_CACHE_ERROR.equals(action)) {
                // Cancellations pass silently; errors toast the service's message when it is
                // non-empty.
                String message = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.ERROR_MESSAGE");
                if (message != null && message.length() > 0)
                    Toast.makeText(Podcast_1604903614_0260ba0b6e.this, message, Toast.LENGTH_LONG).show();
            }
        }
    }

    public class AudioServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Ignores every player broadcast unless the player holds this playlist. State changes
            // redraw the list, position changes move the seek bar and the time text, and errors
            // replace the track title.
            String action = intent.getAction();

            // make sure our playlist is active
            if (!isPlaylistActive())
                return;

            if (BROADCASTS_STATE_CHANGED.equals(action)) {
                intent.getStringExtra("com.mivorio.dev468896.app500418.extra.STATE");
                intent.getIntExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 0);

                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null)
                    adapter.notifyDataSetChanged();
            }
            else if (BROADCASTS_POSITION_CHANGED.equals(action)) {
                if (seekBar != null) {
                    int position = intent.getIntExtra("com.mivorio.dev468896.app500418.extra.SEEK_POSITION", 0);
                    seekBar.setProgress(position);
                    setCurrentTimeText(formatTime(position));
                }
                else
                    isPlayerControlsEnabled();
            }
            else if (BROADCASTS_NOW_PLAYING_TEXT_CHANGED.equals(action)) {
                isNowPlayingTextEnabled();
            }
            else if (!BROADCASTS_TRACK_CHANGED.equals(action) && BROADCASTS_ERROR.equals(action)) {
                String text = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.ERROR_MESSAGE");
                if (text != null)
                    setTrackTitle(text);
            }
        }
    }

    // brings the cache status of every playlist item in line with the files and the player
    final class CacheSyncTask extends AsyncTask {
        public CacheSyncTask() {
        }

        /**
         * Runs off the main thread. For each item with a cache entry, a downloaded entry whose
         * file is gone reverts to not downloaded, and a DOWNLOADED status becomes downloaded when
         * the file exists, else NONE. With the player present, queued downloads restart, stray
         * PLAYING or STREAMING entries become STOPPED, and the current track gets its status from
         * the player. The result says whether anything changed.
         */
        @Override
        protected final Object doInBackground(Object[] params) {
            final AudioCacheService cache = audioCacheService;
            final AudioService audioService = Podcast_1604903614_0260ba0b6e.this.audioService;
            Playlist currentPlaylist = playlist;
            boolean updateList = false;
            if (currentPlaylist != null && cache != null) {
                boolean storageAvailable = StorageUtils.isStorageAvailable();
                boolean resumeDownloads = StorageUtils.isStreamAllowed();
                if (audioService != null) {
                    boolean playerExists = playlist.isSamePlaylist(audioService.getPlaylist());
                    // When the player holds another playlist, playingTrack has no effect, since
                    // both of its uses also test playerExists.
                    AudioItem currentTrack = playerExists ? audioService.getCurrentItem() : AudioItem.empty();

                    int nTracks = playlist.size();
                    for (int i = 0; i < nTracks && !isCancelled(); i++) {
                        AudioItem item = playlist.getItem(i);
                        if (item != null) {
                            String uri = item.uri;
                            boolean playingTrack = item.isSameAs(currentTrack);
                            if (cache.contains(uri)) {
                                CacheItem cacheItem = cache.getCacheItem(uri);
                                if (cacheItem.downloaded) {
                                    if (!(storageAvailable && isCachedFileAvailable(cache, cacheItem.fileName))) {
                                        // file has been deleted, change from cached to stream
                                        cache.setDownloaded(uri, false);
                                        updateList = true;
                                    }
                                }
                                else if (cacheItem.status == CacheItem.CacheStatus.DOWNLOADED) {
                                    if (storageAvailable && isCachedFileAvailable(cache, cacheItem.fileName))
                                        cache.setDownloaded(uri, true);
                                    else
                                        cache.setStatus(uri, CacheItem.CacheStatus.NONE);
                                    updateList = true;
                                }

                                CacheItem.CacheStatus status = cacheItem.status;
                                // Queued downloads restart only when StorageUtils allows
                                // streaming, and only for remote items that are not live streams.
                                if (resumeDownloads && status == CacheItem.CacheStatus.QUEUED) {
                                    // restart downloads that were queued when we last stopped
                                    if (item.isRemote() && !item.type.isLiveStream()) {
                                        cache.download(item.uri, false);
                                    }
                                }
                                else if ((status == CacheItem.CacheStatus.PLAYING || status == CacheItem.CacheStatus.STREAMING) && (!playerExists || !playingTrack)) {
                                    cache.setStatus(uri, CacheItem.CacheStatus.STOPPED);
                                    updateList = true;
                                }
                            }

                            if (playerExists && playingTrack) {
                                // update status based on whether player is playing or paused at the moment
                                CacheItem.CacheStatus newStatus;
                                if (audioService.isPlaying()) {
                                    newStatus = audioService.isStreaming() ? CacheItem.CacheStatus.STREAMING : CacheItem.CacheStatus.PLAYING;
                                }
                                else {
                                    // Neither playing nor paused, as when stopped: the entry keeps
                                    // the status set above and the loop moves on.
                                    if (!audioService.isPaused())
                                        continue;
                                    newStatus = CacheItem.CacheStatus.PAUSED;
                                }
                                cache.setStatus(uri, newStatus);
                                updateList = true;
                            }
                        }
                    }
                }
                else {
                    // Without the player only the downloaded flag is brought in line with the
                    // files; play statuses are left as they are.
                    int nTracks = playlist.size();
                    for (int i = 0; i < nTracks && !isCancelled(); i++) {
                        AudioItem item = playlist.getItem(i);
                        if (item != null) {
                            String uri = item.uri;
                            if (cache.contains(uri)) {
                                CacheItem cacheItem = cache.getCacheItem(uri);
                                if (cacheItem.downloaded) {
                                    if (storageAvailable && isCachedFileAvailable(cache, cacheItem.fileName))
                                        continue;
                                    cache.setDownloaded(uri, false);
                                }
                                else {
                                    if (cacheItem.status != CacheItem.CacheStatus.DOWNLOADED)
                                        continue;
                                    if (storageAvailable && isCachedFileAvailable(cache, cacheItem.fileName))
                                        cache.setDownloaded(uri, true);
                                    else
                                        cache.setStatus(uri, CacheItem.CacheStatus.NONE);
                                }
                                updateList = true;
                            }
                        }
                    }
                }
            }
            else if (playlist != null) {
                AudioCacheService service = cache;
            }

            return updateList;
        }

        @Override
        protected final void onCancelled() {
        }

        /**
         * Runs on the main thread and redraws only when the pass changed something and was not
         * cancelled.
         */
        @Override
        protected final void onPostExecute(Object result) {
            Boolean updateList = (Boolean) result;
            if (!isCancelled() && updateList && recyclerView != null) {
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null)
                    adapter.notifyDataSetChanged();
            }
        }
    }
}
