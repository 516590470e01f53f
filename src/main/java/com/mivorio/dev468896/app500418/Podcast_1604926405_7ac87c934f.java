/*
 * Shows a podcast episode list, plays its tracks through a bound audio service and tracks their
 * download state through a bound audio cache service. The playlist comes from a playlist manager
 * service. Load, expand and save requests go out as intents, and the finished list is read back
 * from the manager's static current-playlist slot when a local broadcast arrives. If the track
 * resources are not expandable, the list is built directly in onCreate. onStart binds both
 * services and registers four local broadcast receivers, and onStop saves, unbinds and unregisters
 * them. So audioService, cacheService and the receivers are only usable between those two calls.
 * Context-menu group ids select per-track actions, and CacheSyncTask reconciles cache entries with
 * files on disk in the background.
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

/**
 * Activity that is its own click listener and the adapter's context-menu and item-click listener;
 * refreshList passes this for both roles when it creates the PlaylistAdapter2.
 */
public class Podcast_1604926405_7ac87c934f extends MivorioActivity implements View.OnClickListener,
        PlaylistAdapter2.ContextMenuListener, PlaylistAdapter2.ItemClickListener {
    /**
     * Static, so shared by every instance; when true the context menu may offer the two download
     * entries for remote, uncached, non-live tracks.
     */
    private static boolean showDownloadOptions = true;
    /**
     * Shared helper that isAdEnabled asks with the key "none".
     */
    private static MivorioActivity.AdHelper adChecker = new MivorioActivity.AdHelper();
    /**
     * Last non-negative position passed to applyColors; a -1 call leaves it unchanged.
     */
    private int selectedPosition;
    /**
     * Text last written to the track title view; saved in onSaveInstanceState and shown again by
     * onCreate after recreation.
     */
    private String statusText;
    /**
     * Filled from the binder in audioConnection and cleared in onDestroy; it is null until binding
     * completes, so every use is guarded by a null check.
     */
    private AudioService audioService;
    private AudioServiceReceiver audioServiceReceiver;
    /**
     * Together with cacheServiceStarted, keeps onStart from starting and binding the cache service
     * a second time; onStop resets both after unbinding.
     */
    private boolean cacheServiceBound;
    private boolean cacheServiceStarted;
    private AudioCacheService cacheService;
    private AudioCacheServiceReceiver cacheReceiver;
    private SetRingtoneReceiver ringtoneReceiver;
    private PlaylistManagerReceiver playlistReceiver;
    private LocalBroadcastManager broadcastManager;
    /**
     * Most recent CacheSyncTask; startCacheSync overwrites it with each new task, and onStop
     * cancels whichever one it holds.
     */
    private CacheSyncTask cacheTask;
    /**
     * Inflated in onCreateDialog for dialog 2 and filled again in onPrepareDialog each time that
     * dialog is shown.
     */
    private View trackInfoView;
    /**
     * Vertical scroll of the info dialog's description; read from the ScrollView in
     * onSaveInstanceState and reapplied in onPrepareDialog, reset to 0 whenever new info is shown.
     */
    int trackInfoScrollY;
    /**
     * The trackInfo texts are written by fillTrackInfo, round-tripped through the instance state,
     * and read by onPrepareDialog; an empty or null one hides its section.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Item whose info is being fetched; set before dialog 3 is shown and cleared once the result
     * is shown or the fetch is cancelled. Saved as a Parcelable so onCreate can resume the fetch
     * after recreation.
     */
    AudioItem pendingInfoItem;
    /**
     * Running info fetch (Downloader, AssetInfoTask or MetadataLoadTask); cancelled with
     * interruption when the progress dialog is cancelled or the activity is destroyed.
     */
    TrackInfoTask infoTask;
    /**
     * A live-stream URI equal to this value skips the network info download and shows empty
     * metadata instead; volatile because it is compared from code that may run off the main
     * thread.
     */
    volatile String lastBadHtml;
    /**
     * True when the track resources need expansion by the playlist manager; this decides between
     * loading and direct building in onCreate, and whether onStop and onRestart save or reload.
     */
    private boolean playlistExpandable;
    private boolean autoPlayPending;
    private boolean retainedForConfig;
    protected RecyclerView recyclerView;
    protected LinearLayoutManager layoutManager;
    /**
     * Refresh action of the options menu; it is null before the menu exists or when the menu has
     * no refresh action, and startRefreshAnimation only expands it when present.
     */
    private MenuItem refreshMenuItem;
    /**
     * Remembers that the refresh animation was requested before the menu item existed;
     * onCreateOptionsMenu replays it and it survives recreation through the instance state.
     */
    private boolean showProgress;
    /**
     * Whether the options menu keeps its refresh item; set whenever the playlist is expandable.
     */
    private boolean needRefreshAction;
    /**
     * True while the info dialog is meant to be visible; its OK and cancel handlers clear it, and
     * after recreation it makes onCreate pass a max age of 0 to loadPlaylist.
     */
    boolean showingTrackInfo;
    /**
     * List shown by the adapter; replaced by PLAYLIST_LOADED and PLAYLIST_EXPANDED broadcasts, and
     * after onServiceConnected it may be the very instance the audio service holds.
     */
    private Playlist playlist;
    private CacheSnapshot cacheSnapshot;
    private SeekBar seekBar;
    private TextView currentTimeView;
    private TextView trackTitleView;
    /**
     * Passed to ActivityUtils.getActivityTitle to build the fallback share text when no track text
     * is available.
     */
    int trackIndex = -1;
    /**
     * pendingRequestCode keeps the menu ringtone code (1, 2 or 3) and pendingTrackPosition keeps
     * the track index while a permission prompt or the system settings screen is outstanding; -1
     * means nothing is pending.
     */
    private int pendingRequestCode = -1;
    private int pendingTrackPosition = -1;
    private PlayerType playerType = PlayerType.STREAM;
    /**
     * One Toast reused by setRepeatMode, so repeated messages replace each other instead of
     * queueing.
     */
    private Toast toast = null;
    private int lastSeekTarget = -536870913;
    private int lastDuration = -536870913;
    /**
     * bindService for the audio service is only called while both audioBound and
     * audioBindRequested are false; onStop clears both after unbinding.
     */
    private boolean audioBound = false;
    private boolean audioBindRequested = false;
    /**
     * ringtoneEnabled, notificationEnabled and alarmEnabled gate context-menu groups 1, 2 and 3,
     * and shareEnabled gates group 4 and the share menu entry.
     */
    private boolean ringtoneEnabled = false;
    private boolean notificationEnabled = false;
    private boolean alarmEnabled = false;
    private boolean shareEnabled = true;
    private boolean showShareAction = true;
    private boolean labelVisible = false;
    /**
     * Created during construction, so it posts to the main thread's looper; the info-fetch
     * callbacks use it to move dialog work onto the UI thread.
     */
    private final Handler handler = new Handler();
    /**
     * Display rotation captured at the end of onCreate; stays -1 if no display was returned.
     */
    private int initialRotation = -1;
    /**
     * Track index from the launching intent's "AutoPlayTrack" extra, read only on first creation;
     * -1 means none. It is consumed once, either by onServiceConnected or by refreshList.
     */
    private int autoPlayTrack = -1;

    private ServiceConnection audioConnection = new ServiceConnection() {
        @Override
        public final void onServiceConnected(ComponentName className, IBinder service) {
            // The service object is taken from the binder's reference field, so the later null
            // check on audioService also covers a reference that yields nothing.
            Podcast_1604926405_7ac87c934f.this.audioService = (AudioService) ((WeakBinder) service).reference.get();
            Podcast_1604926405_7ac87c934f.this.audioBound = true;
            // Playback setup only happens once both the list and the service exist; otherwise only
            // the menu is rebuilt.
            if (Podcast_1604926405_7ac87c934f.this.playlist != null && Podcast_1604926405_7ac87c934f.this.audioService != null) {
                Playlist currentPlaylist = Podcast_1604926405_7ac87c934f.this.audioService.getPlaylist();
                // If the service already holds a non-empty list that is the same playlist, the
                // activity adopts the service's instance so both share one current index and
                // state. A service with no list or an empty one gets this activity's list instead.
                // A different non-empty list is left playing untouched.
                if (currentPlaylist != null && currentPlaylist.size() != 0) {
                    if (Podcast_1604926405_7ac87c934f.this.playlist.isSamePlaylist(currentPlaylist)) {
                        Podcast_1604926405_7ac87c934f.this.playlist = currentPlaylist;
                        Podcast_1604926405_7ac87c934f.this.audioService.playerType = 2;
                        Podcast_1604926405_7ac87c934f.this.audioService.setAutoPlay(true);
                        PlaylistAdapter2 adapter2 = (PlaylistAdapter2) Podcast_1604926405_7ac87c934f.this.recyclerView.getAdapter();
                        if (adapter2 != null) {
                            adapter2.setPlaylist(currentPlaylist);
                        }
                    }
                } else {
                    Podcast_1604926405_7ac87c934f.this.audioService.setPlaylist(Podcast_1604926405_7ac87c934f.this.playlist);
                    Podcast_1604926405_7ac87c934f.this.audioService.playerType = 2;
                    Podcast_1604926405_7ac87c934f.this.audioService.setAutoPlay(true);
                }
                // Cache reconciliation compares against the audio service's current track, so it
                // is rerun once that service is known.
                Podcast_1604926405_7ac87c934f.this.startCacheSync();
                // Autoplay happens once: for example, autoPlayTrack 3 plays track 3 and is reset
                // to -1. Without a requested index but with autoPlayPending set, track 0 plays
                // instead.
                if (Podcast_1604926405_7ac87c934f.this.autoPlayTrack >= 0) {
                    Podcast_1604926405_7ac87c934f.this.playTrack(Podcast_1604926405_7ac87c934f.this.autoPlayTrack);
                    Podcast_1604926405_7ac87c934f.this.autoPlayTrack = -1;
                    Podcast_1604926405_7ac87c934f.this.autoPlayPending = false;
                } else if (Podcast_1604926405_7ac87c934f.this.autoPlayPending) {
                    Podcast_1604926405_7ac87c934f.this.playTrack(0);
                    Podcast_1604926405_7ac87c934f.this.autoPlayPending = false;
                }
            }
            // The go-to-current-track item's visibility depends on audioService, so the menu is
            // rebuilt after binding.
            Podcast_1604926405_7ac87c934f.this.supportInvalidateOptionsMenu();
        }

        @Override
        public final void onServiceDisconnected(ComponentName className) {
            // Only the bound flag is cleared; the audioService reference itself is kept until
            // onDestroy.
            Podcast_1604926405_7ac87c934f.this.audioBound = false;
        }
    };

    private ServiceConnection cacheConnection = new ServiceConnection() {
        @Override
        public final void onServiceConnected(ComponentName className, IBinder service) {
            Podcast_1604926405_7ac87c934f.this.cacheService = (AudioCacheService) ((WeakBinder) service).reference.get();
            Podcast_1604926405_7ac87c934f.this.cacheServiceBound = true;
            // Runs mergeAndDelete with the shared cache file name and then selects this activity's
            // own cache file; onStart repeats the same pair when the service was already bound.
            Podcast_1604926405_7ac87c934f.this.cacheService.mergeAndDelete("audio_cache.dat");
            Podcast_1604926405_7ac87c934f.this.cacheService.setCurrentFile("Podcast_1604926405_7ac87c934f_cache.dat");
            if (Podcast_1604926405_7ac87c934f.this.audioService != null && Podcast_1604926405_7ac87c934f.this.playlist != null
                    && Podcast_1604926405_7ac87c934f.this.playlist.isSamePlaylist(Podcast_1604926405_7ac87c934f.this.audioService.getPlaylist())) {
                Podcast_1604926405_7ac87c934f.this.audioService.setAutoPlay(true);
            }
            // The adapter gets the cache so each row can show its download state; refreshList also
            // passes it when it creates the adapter.
            PlaylistAdapter2 adapter2 = (PlaylistAdapter2) Podcast_1604926405_7ac87c934f.this.recyclerView.getAdapter();
            if (adapter2 != null) {
                adapter2.setCache(Podcast_1604926405_7ac87c934f.this.cacheService);
            }
            // Reconciliation needs the cache, so it is started as soon as the cache service
            // connects.
            Podcast_1604926405_7ac87c934f.this.startCacheSync();
        }

        @Override
        public final void onServiceDisconnected(ComponentName className) {
            Podcast_1604926405_7ac87c934f.this.cacheServiceBound = false;
            // The snapshot is dropped and the adapter's cache cleared so rows stop querying a
            // disconnected service.
            Podcast_1604926405_7ac87c934f.this.cacheSnapshot = null;
            PlaylistAdapter2 adapter2 = (PlaylistAdapter2) Podcast_1604926405_7ac87c934f.this.recyclerView.getAdapter();
            if (adapter2 != null) {
                adapter2.setCache((CacheSnapshot) null);
            }
        }
    };

    /**
     * Each tick flips the current-time label between VISIBLE (0) and INVISIBLE (4) and toggles
     * labelVisible for the next tick; nothing happens until the view has been looked up.
     */
    private BlinkTimer labelBlinker = new BlinkTimer(new Runnable() {
        @Override
        public final void run() {
            if (Podcast_1604926405_7ac87c934f.this.currentTimeView != null) {
                Podcast_1604926405_7ac87c934f.this.currentTimeView.setVisibility(Podcast_1604926405_7ac87c934f.this.labelVisible ? 0 : 4);
                Podcast_1604926405_7ac87c934f.this.labelVisible = !Podcast_1604926405_7ac87c934f.this.labelVisible;
            }
        }
    });

    /**
     * Reads the playback position in milliseconds from the service. A position of -1 shows "0:00".
     * While the service is playing, the runnable reposts itself on the seek bar every 1000 ms, so
     * it stops by itself when playback stops or when there is no seek bar.
     */
    private Runnable progressUpdater = new Runnable() {
        @Override
        public final void run() {
            if (Podcast_1604926405_7ac87c934f.this.audioService != null) {
                if (Podcast_1604926405_7ac87c934f.this.seekBar != null) {
                    int currentPosition = Podcast_1604926405_7ac87c934f.this.audioService.getPosition();
                    if (currentPosition != -1) {
                        Podcast_1604926405_7ac87c934f.this.seekBar.setProgress(currentPosition);
                        Podcast_1604926405_7ac87c934f.this.setCurrentTimeText(FormatUtils.formatMilliseconds(currentPosition));
                    } else {
                        Podcast_1604926405_7ac87c934f.this.seekBar.setProgress(currentPosition);
                        Podcast_1604926405_7ac87c934f.this.setCurrentTimeText("0:00");
                    }
                    if (Podcast_1604926405_7ac87c934f.this.audioService.isPlaying()) {
                        Podcast_1604926405_7ac87c934f.this.seekBar.postDelayed(Podcast_1604926405_7ac87c934f.this.progressUpdater, 1000L);
                    }
                }
            }
        }
    };

    /**
     * Collapses the refresh action and clears showProgress, so a later onCreateOptionsMenu does
     * not restart the animation.
     */
    private void stopRefreshAnimation() {
        if (refreshMenuItem != null) {
            MenuItemCompat.collapseActionView(refreshMenuItem);
        }
        showProgress = false;
    }

    /**
     * The list itself travels through the manager's static current-playlist slot, which is set
     * before the service is started; the intent only names the JSON file to write.
     */
    private void savePlaylist() {
        Intent intent = new Intent("com.mivorio.dev468896.app500418.Podcast_1604926405_7ac87c934f.PlaylistManager.action.SAVE",
                null, this, Podcast_1604926405_7ac87c934f_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME",
                "Podcast_1604926405_7ac87c934f_playlist.json");
        Podcast_1604926405_7ac87c934f_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }

    /**
     * PendingIntents that differ only in extras are treated as the same by the platform, so
     * callers pass a fresh request code from RequestCodes.next() to keep each track's play intent
     * distinct.
     */
    static PendingIntent createPlayPendingIntent(Context context, Playlist playlist, int trackIndex, String title,
            int pendingRequestCode) {
        return PendingIntent.getService(context, pendingRequestCode, createPlayIntent(context, playlist, trackIndex, title), 0);
    }

    /**
     * The intent carries the track index, player type 2, the playlist id when there is a list, the
     * manager's action prefix, and the title only when it is non-empty. It also nests a
     * PendingIntent that starts the manager's load of the same saved JSON file.
     */
    private static Intent createPlayIntent(Context context, Playlist playlist, int index, String title) {
        Intent intent = new Intent("com.mivorio.dev468896.app500418.audio.action.PLAY", null, context, AudioService.class);
        intent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", index);
        intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
        if (playlist != null) {
            intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYLIST_ID", playlist.id);
        }
        intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYLIST_MANAGER_PREFIX",
                Podcast_1604926405_7ac87c934f_PlaylistManager.getActionPrefix());
        if (title != null && !title.isEmpty()) {
            intent.putExtra("com.mivorio.dev468896.app500418.extra.TITLE", title);
        }
        Intent loadIntent = Podcast_1604926405_7ac87c934f_PlaylistManager.createLoadIntent(context,
                "Podcast_1604926405_7ac87c934f_playlist.json");
        intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYLIST_LOAD_INTENT",
                PendingIntent.getService(context, RequestCodes.next(), loadIntent, 0));
        return intent;
    }

    /**
     * Builds "title (album, artist, date) uri" and wraps it with the listening_to string; parts
     * that are missing are left out together with their separators. For example, title "Ep 1",
     * artist "Ann", no album and no date give "Ep 1 (Ann) " followed by the uri. Without a title
     * only the uri is used, and a null item wraps an empty string.
     */
    private String buildShareText(AudioItem item) {
        String shareText = "";
        if (item != null) {
            String title = item.title;
            if (title != null && title.length() > 0) {
                String album = item.album;
                String artist = item.artist;
                String year = item.date;
                boolean hasAlbum = album != null && album.length() > 0;
                boolean hasArtist = artist != null && artist.length() > 0;
                boolean hasYear = year != null && year.length() > 0;
                if (hasAlbum || hasArtist || hasYear) {
                    title = title + " (";
                    if (hasAlbum) {
                        title = title + album;
                        if (hasArtist) {
                            title = title + ", " + artist;
                        }
                        if (hasYear) {
                            // item.date is parsed by DateParser and formatted with DateUtils using
                            // the device locale; only the date part is appended.
                            Date d = DateParser.parse(year);
                            title = title + ", " + DateUtils.formatDateTime(this, d.getTime(), 524304);
                        }
                    } else if (hasArtist) {
                        title = title + artist;
                        if (hasYear) {
                            Date d = DateParser.parse(year);
                            title = title + ", " + DateUtils.formatDateTime(this, d.getTime(), 524304);
                        }
                    } else if (hasYear) {
                        Date d = DateParser.parse(year);
                        title = title + DateUtils.formatDateTime(this, d.getTime(), 524304);
                    }
                    title = title + ")";
                }
                // The title is non-empty at this point, so a single space always separates it from
                // the uri.
                shareText = (title.length() > 0 ? title + " " : title) + item.uri;
            } else {
                String url = item.uri;
                if (url != null && url.length() > 0) {
                    shareText = item.uri;
                }
            }
        }
        return getString(R.string.listening_to, shareText);
    }

    /**
     * maxAge is in milliseconds and is sent as the manager's MAX_AGE_MILLISECS extra; the result
     * arrives as PLAYLIST_LOADED or PLAYLIST_NOT_LOADED in PlaylistManagerReceiver.
     */
    private void loadPlaylist(long maxAge) {
        Intent intent = new Intent("com.mivorio.dev468896.app500418.Podcast_1604926405_7ac87c934f.PlaylistManager.action.LOAD",
                null, this, Podcast_1604926405_7ac87c934f_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME",
                "Podcast_1604926405_7ac87c934f_playlist.json");
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
        startService(intent);
    }

    /**
     * Can be called from fetch-task callbacks, so it clears the task and pending item right away
     * and does the UI work on the handler. There it removes the progress dialog (3), fills the
     * texts, resets the scroll to the top and shows the info dialog (2).
     */
    private void showTrackInfo(final AudioItem item, final DownloadResult result) {
        infoTask = null;
        pendingInfoItem = null;
        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public final void run() {
                    Podcast_1604926405_7ac87c934f.this.removeDialog(3);
                    Podcast_1604926405_7ac87c934f.this.fillTrackInfo(item, result);
                    Podcast_1604926405_7ac87c934f.this.trackInfoScrollY = 0;
                    Podcast_1604926405_7ac87c934f.this.showingTrackInfo = true;
                    Podcast_1604926405_7ac87c934f.this.showDialog(2);
                    Podcast_1604926405_7ac87c934f.this.differsFromLastBad(item.uri);
                }
            });
        }
    }

    /**
     * Applies the mode to the service and to the local playlist. It stores the enum name under
     * REPEAT_MODE in the named shared preferences, using a synchronous commit. A toast appears
     * only for a non-empty message, which is why the menu items pass null and stay silent.
     */
    private void setRepeatMode(Playlist.RepeatMode repeatMode, String message) {
        if (audioService != null) {
            audioService.setRepeatMode(repeatMode);
        }
        if (playlist != null) {
            playlist.repeatMode = repeatMode;
        }
        SharedPreferences sharedPreferences = getSharedPreferences("com.mivorio.dev468896.app500418.SoundBoardActivity", Context.MODE_PRIVATE);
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

    private void fillTrackInfo(AudioItem item, DownloadResult result) {
        String description;
        // DownloadResult.empty() is compared by identity as the marker for "no metadata".
        if (result != null && result != DownloadResult.empty()) {
            // With a result, the title becomes the item title, a blank line and the stream's song
            // title (when that is non-empty). The five status, listener and bitrate lines go into
            // the shoutcast section.
            String lineSeparator = System.getProperty("line.separator");
            trackInfoTitle = result.getSongTitle().length() > 0
                    ? item.title + lineSeparator + lineSeparator + result.getSongTitle() : item.title;
            description = new StringBuilder()
                    .append(getString(result.online != 0 ? R.string.metadata_status_online : R.string.metadata_status_offline))
                    .append(lineSeparator)
                    .append(getString(R.string.metadata_current_listeners, Integer.valueOf(result.currentListeners),
                            Integer.valueOf(result.uniqueListeners)))
                    .append(lineSeparator)
                    .append(getString(R.string.metadata_peak_listeners, Integer.valueOf(result.peakListeners)))
                    .append(lineSeparator)
                    .append(getString(R.string.metadata_max_listeners, Integer.valueOf(result.maxListeners)))
                    .append(lineSeparator)
                    .append(getString(R.string.metadata_bitrate, Integer.valueOf(result.bitrate))).toString();
        } else {
            trackInfoTitle = item.title;
            description = "";
        }
        trackInfoShoutcast = description;
        // Artist, album and year are emptied on every path, so onPrepareDialog hides those three
        // sections; the description always comes from the item.
        trackInfoArtist = "";
        trackInfoAlbum = "";
        trackInfoYear = "";
        trackInfoDescription = item.description;
    }

    /**
     * One click listener receives both the OK and Cancel buttons and tells them apart by its which
     * argument; dismissing the dialog with back goes to cancelListener instead.
     */
    private void showConfirmDialog(String message, DialogInterface.OnClickListener buttonListener,
            DialogInterface.OnCancelListener cancelListener) {
        new AlertDialog.Builder(this).setMessage(message).setPositiveButton(android.R.string.ok, buttonListener).setNegativeButton(android.R.string.cancel, buttonListener).setOnCancelListener(cancelListener).create().show();
    }

    /**
     * Returns false for no cache or an empty file name; otherwise it checks that the file at the
     * cache's path for that name exists, which is disk I/O run from CacheSyncTask's background
     * thread.
     */
    private boolean isCachedFileAvailable(AudioCacheService cache, String fileName) {
        return cache != null && fileName != null && fileName.length() > 0
                && new File(cache.getFilePath(fileName)).exists();
    }

    /**
     * A null url returns false, so a live stream without a URI skips the info download like one
     * matching lastBadHtml.
     */
    private boolean differsFromLastBad(String url) {
        return url != null && !url.equals(lastBadHtml);
    }

    /**
     * ringtoneType is the menu code 1, 2 or 3. When storage-write permission is missing, it
     * doubles as the permission request code, so onRequestPermissionsResult knows which kind to
     * set. The pending fields are stored first because the permission dialogs finish
     * asynchronously.
     */
    private void setRingtoneWithPermission(int ringtoneType, int index) {
        pendingRequestCode = ringtoneType;
        pendingTrackPosition = index;
        // A non-zero result means the permission is not granted.
        if (ContextCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE") != 0) {
            // When the platform asks for a rationale, the request is only made after the user
            // confirms in the app's own dialog.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, "android.permission.WRITE_EXTERNAL_STORAGE")) {
                showConfirmDialog(getString(R.string.file_save_permission_request), new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            // -2 is the dialog's negative (Cancel) button and -1 its positive (OK)
                            // button; any other answer also drops the pending request.
                            case -2:
                                Podcast_1604926405_7ac87c934f.this.pendingRequestCode = -1;
                                Podcast_1604926405_7ac87c934f.this.pendingTrackPosition = -1;
                                return;
                            case -1:
                                // The pending fields stay set here and are cleared by
                                // onRequestPermissionsResult.
                                ActivityCompat.requestPermissions(Podcast_1604926405_7ac87c934f.this,
                                        new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"},
                                        Podcast_1604926405_7ac87c934f.this.pendingRequestCode);
                                return;
                            default:
                                Podcast_1604926405_7ac87c934f.this.pendingRequestCode = -1;
                                Podcast_1604926405_7ac87c934f.this.pendingTrackPosition = -1;
                                return;
                        }
                    }
                }, new DialogInterface.OnCancelListener() {
                    @Override
                    public final void onCancel(DialogInterface dialog) {
                        Podcast_1604926405_7ac87c934f.this.pendingRequestCode = -1;
                        Podcast_1604926405_7ac87c934f.this.pendingTrackPosition = -1;
                    }
                });
                return;
            }
            // Requested directly, without a rationale; the pending fields are kept for the result
            // callback.
            ActivityCompat.requestPermissions(this, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, ringtoneType);
            return;
        }
        // The menu code maps to RingtoneManager types: 1 to TYPE_RINGTONE (1), 2 to
        // TYPE_NOTIFICATION (2), and 3 to TYPE_ALARM (4).
        switch (ringtoneType) {
            case 1:
                setRingtone(index, 1);
                break;
            case 2:
                setRingtone(index, 2);
                break;
            case 3:
                setRingtone(index, 4);
                break;
            default:
                break;
        }
        // The request was completed at once, so nothing stays pending.
        pendingRequestCode = -1;
        pendingTrackPosition = -1;
    }

    // Makes the given playlist the service's one, keeping the service's current track when it plays the same list.
    private void syncServicePlaylist(Playlist target) {
        if (audioService != null && target != null) {
            Playlist current = audioService.getPlaylist();
            if (current != null) {
                Playlist.prepare();
                // When the service's list already matches this activity's list, only the playback
                // state is copied over. When it is a different playlist altogether, the method
                // returns and the service is left alone.
                if (!current.matches((Object) playlist)) {
                    if (!current.isSamePlaylist(target)) {
                        return;
                    }
                    // The service's index is kept only if the target's item there is the one the
                    // service is playing. Otherwise the playing item is looked up in the target,
                    // first as an item and then by URI. For example, if the service is at index 4
                    // playing X and the target has X at 6, the target moves to 6.
                    int index = current.getCurrentIndex();
                    if (index == -1 || !AudioItem.areSame(target.getItem(index), audioService.getCurrentItem())) {
                        AudioItem item = audioService.getCurrentItem();
                        if (item != null) {
                            index = target.indexOf(item);
                            if (index == -1) {
                                index = target.indexOfUri(item.uri);
                            }
                        } else {
                            index = -1;
                        }
                    }
                    // An index of -1 or one out of range leaves the target's current index
                    // unchanged.
                    if (target.isValidIndex(index)) {
                        target.setCurrentIndex(index);
                    }
                }
                // The list rows read playlist.state, so the service's playback state is copied
                // onto the target before the target is handed to the service.
                target.state = audioService.getState();
            }
            audioService.setPlaylist(target);
            audioService.playerType = 2;
        }
    }

    /**
     * The title view is looked up lazily and cached; playTrack and onStop clear the cache so the
     * next call looks it up again.
     */
    private void showTrackTitle(String title) {
        statusText = title;
        if (trackTitleView == null) {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(title);
        }
    }

    /**
     * Needed where canWriteSettings is false. OK opens the system's write-settings screen for this
     * package with request code 50, and onActivityResult then resumes the ringtone request.
     */
    private void requestWriteSettingsPermission(int ringtoneType, int index) {
        pendingRequestCode = ringtoneType;
        pendingTrackPosition = index;
        showConfirmDialog(getString(R.string.write_settings_permission_request), new DialogInterface.OnClickListener() {
            @Override
            public final void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case -2:
                        Podcast_1604926405_7ac87c934f.this.pendingRequestCode = -1;
                        Podcast_1604926405_7ac87c934f.this.pendingTrackPosition = -1;
                        return;
                    case -1:
                        Intent intent = new Intent("android.settings.action.MANAGE_WRITE_SETTINGS");
                        intent.setData(Uri.parse("package:com.mivorio.dev468896.app500418"));
                        // 50 is the request code onActivityResult checks to continue the ringtone
                        // flow.
                        Podcast_1604926405_7ac87c934f.this.startActivityForResult(intent, 50);
                        return;
                    default:
                        Podcast_1604926405_7ac87c934f.this.pendingRequestCode = -1;
                        Podcast_1604926405_7ac87c934f.this.pendingTrackPosition = -1;
                        return;
                }
            }
        }, new DialogInterface.OnCancelListener() {
            @Override
            public final void onCancel(DialogInterface dialog) {
                Podcast_1604926405_7ac87c934f.this.pendingRequestCode = -1;
                Podcast_1604926405_7ac87c934f.this.pendingTrackPosition = -1;
            }
        });
    }

    /**
     * ringtoneType is a RingtoneManager type here (1, 2 or 4). Checks run in order: storage
     * mounted, playlist present, valid item, not a live stream, and telephony for the ringtone
     * type. The first check that fails shows a long toast. Otherwise SetRingtoneService is started
     * with the item, the playlist folder and the type.
     */
    private void setRingtone(int index, int ringtoneType) {
        if (isExternalStorageMounted()) {
            if (playlist != null) {
                AudioItem item = null;
                if (playlist.isValidIndex(index)) {
                    item = playlist.getItem(index);
                }
                if (item != null) {
                    if (item.type.isLiveStream()) {
                        Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(ringtoneType)), Toast.LENGTH_LONG)
                                .show();
                        return;
                    }
                    // Only the phone ringtone needs a telephony radio; notification and alarm
                    // sounds continue without one.
                    if (!hasTelephony() && ringtoneType == RingtoneManager.TYPE_RINGTONE) {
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
        Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeName(ringtoneType)), Toast.LENGTH_LONG)
                .show();
    }

    /**
     * The item comes from the adapter at that index, and nothing plays unless both it and the
     * service exist. If the cache holds a saved position of 0 or more for the item's URI, it is
     * sent as SEEK_TO so playback resumes there.
     */
    private void playTrack(int index) {
        if (playlist != null) {
            playlist.setCurrentIndex(index);
        }
        PlaylistAdapter2 adapter2 = (PlaylistAdapter2) recyclerView.getAdapter();
        AudioItem currentItem = null;
        if (adapter2 != null) {
            currentItem = adapter2.getItem(index);
        }
        if (currentItem != null && audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.playerType = 2;
            audioService.setAutoPlay(true);
            Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            intent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", index);
            if (cacheService != null) {
                int lastPosition = cacheService.getPosition(currentItem.uri);
                if (lastPosition >= 0) {
                    intent.putExtra("com.mivorio.dev468896.app500418.extra.SEEK_TO", lastPosition);
                }
            }
            startService(intent);
            // Dropping the cached title view forces the next showTrackTitle to look it up again.
            trackTitleView = null;
            // Binds with the same play intent if the audio service is not bound yet;
            // audioBindRequested keeps onStart from binding again.
            if (!audioBound) {
                audioBindRequested = true;
                bindService(intent, audioConnection, 1);
            }
        }
    }

    /**
     * Only the three RingtoneManager types are accepted; any other value throws
     * IllegalArgumentException, and the callers pass only 1, 2 or 4.
     */
    private String getRingtoneTypeName(int type) {
        int resourceId;
        switch (type) {
            case RingtoneManager.TYPE_RINGTONE:
                resourceId = R.string.ringtone;
                break;
            case RingtoneManager.TYPE_NOTIFICATION:
                resourceId = R.string.notification_sound;
                break;
            case RingtoneManager.TYPE_ALARM:
                resourceId = R.string.alarm_sound;
                break;
            default:
                throw new IllegalArgumentException("Invalid type: " + type);
        }
        return getString(resourceId);
    }

    /**
     * Looks up the current-time view lazily and caches it; missing views are skipped silently.
     */
    private void setCurrentTimeText(String text) {
        if (currentTimeView == null) {
            currentTimeView = (TextView) findViewById(R.id.time_current);
        }
        if (currentTimeView != null) {
            currentTimeView.setText(text);
        }
    }

    /**
     * Each call starts a fresh task; an earlier task keeps running, and only the latest one is
     * cancelled in onStop. Both service connections and the cache LOADED broadcast call this.
     */
    private void startCacheSync() {
        cacheTask = new CacheSyncTask();
        if (cacheTask != null) {
            cacheTask.execute(new Void[0]);
        }
    }

    /**
     * Returns "podcast_event".
     */
    private static String getEventName() {
        return "Podcast".toLowerCase() + "_event";
    }

    /**
     * Publishes a skeleton playlist (fixed id, MANUAL source, repeat OFF, episode activity class)
     * through the manager's static slot. The intent names the four resource arrays and the JSON
     * file and asks the manager to save after expanding. The result comes back as
     * PLAYLIST_EXPANDED or as ERROR with ERROR_EXPANDING.
     */
    private void expandPlaylist() {
        Intent intent = new Intent("com.mivorio.dev468896.app500418.Podcast_1604926405_7ac87c934f.PlaylistManager.action.EXPAND",
                null, getApplicationContext(), Podcast_1604926405_7ac87c934f_PlaylistManager.class);
        Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
        expander.id = "Podcast_1604926405_7ac87c934f/podcast_playlist_198";
        expander.source = Playlist.PlaylistSource.MANUAL;
        expander.shuffleMode = getShuffleMode();
        expander.repeatMode = Playlist.RepeatMode.OFF;
        expander.activityClassName = "com.mivorio.dev468896.app500418.Podcast_1604926405_7ac87c934f_Episode";
        Podcast_1604926405_7ac87c934f_PlaylistManager.setCurrentPlaylist(expander.build());
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILES_RES_ID",
                R.array.Podcast_1604926405_7ac87c934f_track_files);
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.TITLES_RES_ID",
                R.array.Podcast_1604926405_7ac87c934f_track_titles);
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                R.array.Podcast_1604926405_7ac87c934f_track_descriptions);
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                R.array.Podcast_1604926405_7ac87c934f_track_types);
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME",
                "Podcast_1604926405_7ac87c934f_playlist.json");
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
        startService(intent);
        startRefreshAnimation();
    }

    /**
     * Creates the adapter the first time, with the current playlist and cache; later calls only
     * update both. The saved scroll position is restored afterwards.
     */
    private void refreshList() {
        if (recyclerView == null) {
            return;
        }
        if (recyclerView.getAdapter() == null) {
            recyclerView.setAdapter(new PlaylistAdapter2(this, this, this, playlist, cacheService,
                    R.layout.podcast_list_row_podcast_1604926405_7ac87c934f));
        } else {
            PlaylistAdapter2 adapter2 = (PlaylistAdapter2) recyclerView.getAdapter();
            if (adapter2 != null) {
                adapter2.setPlaylist(playlist);
                if (cacheService != null) {
                    adapter2.setCache(cacheService);
                }
            }
        }
        restoreScrollPosition();
        if (playlist != null && audioService != null) {
            // && binds tighter than ||, so autoplay starts when the service is stopped, or when it
            // is paused on another list. For example, if the service is paused on this same list,
            // nothing restarts, but autoPlayTrack is still cleared.
            if (autoPlayTrack >= 0) {
                boolean ourPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
                if (audioService.isStopped() || audioService.isPaused() && !ourPlaylist) {
                    playTrack(autoPlayTrack);
                }
                autoPlayTrack = -1;
            } else {
                // With no pending autoplay the method returns here, which skips clearing the flag
                // below.
                if (!autoPlayPending) {
                    return;
                }
                boolean ourPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
                if (audioService.isStopped() || audioService.isPaused() && !ourPlaylist) {
                    playTrack(0);
                }
            }
            autoPlayPending = false;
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
     * Uses the activity-private preferences written by saveScrollPosition, defaulting to row 0.
     */
    private void restoreScrollPosition() {
        SharedPreferences prefs = getPreferences(0);
        if (prefs != null) {
            int scrollPosition = prefs.getInt("listIndex", 0);
            if (layoutManager != null) {
                layoutManager.scrollToPosition(scrollPosition);
            }
        }
    }

    /**
     * Stores the first fully visible row, with -1 (no row) saved as 0, plus the playlist's state
     * name and current index, using a synchronous commit.
     */
    private void saveScrollPosition() {
        if (layoutManager != null) {
            int listPosition = layoutManager.findFirstCompletelyVisibleItemPosition();
            if (listPosition == -1) {
                listPosition = 0;
            }
            SharedPreferences prefs = getPreferences(0);
            if (prefs != null) {
                SharedPreferences.Editor editor = prefs.edit();
                if (editor != null) {
                    editor.putInt("listIndex", listPosition);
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
     * True only when the service exists and holds the same playlist as this activity;
     * AudioServiceReceiver ignores broadcasts otherwise.
     */
    private boolean isPlayingOurPlaylist() {
        return audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
    }

    /**
     * Before Android 6.0 the write-settings permission is granted at install time, so this is true
     * there.
     */
    private boolean canWriteSettings() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? Settings.System.canWrite(this) : true;
    }

    /**
     * A missing TelephonyManager counts as having telephony; phone type 0 is PHONE_TYPE_NONE, that
     * is, no radio.
     */
    private boolean hasTelephony() {
        TelephonyManager tel = (TelephonyManager) getSystemService("phone");
        return tel == null || tel.getPhoneType() != 0;
    }

    /**
     * "mounted" is Environment.MEDIA_MOUNTED.
     */
    private static boolean isExternalStorageMounted() {
        return "mounted".equals(Environment.getExternalStorageState());
    }

    /**
     * Without a menu item yet, showProgress records the request so onCreateOptionsMenu can start
     * the animation once the item exists.
     */
    private void startRefreshAnimation() {
        boolean delayShowingProgress;
        if (refreshMenuItem != null) {
            MenuItemCompat.expandActionView(refreshMenuItem);
            delayShowingProgress = false;
        } else {
            delayShowingProgress = true;
        }
        showProgress = delayShowingProgress;
    }

    @Override
    protected final void applyColors(int position, int offset) {
        // -1 is ignored, keeping the last real position.
        if (position != -1) {
            selectedPosition = position;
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
                boolean isCurrentTrack = true;
                CacheItem.CacheStatus status;
                if (item != null && item.isRemote() && !item.isLiveStream() && !cacheService.isCached(item.uri)) {
                    if (showDownloadOptions) {
                        // Download is offered unless the track is queued, downloading, downloaded
                        // or playing; "download and play" is also hidden while it streams. For
                        // example, a STREAMING track gets only the plain download entry.
                        boolean canDownload = cacheService != null
                                && (status = cacheService.getStatus(item.uri)) != CacheItem.CacheStatus.QUEUED
                                && status != CacheItem.CacheStatus.DOWNLOADING
                                && status != CacheItem.CacheStatus.DOWNLOADED
                                && status != CacheItem.CacheStatus.PLAYING;
                        if (canDownload) {
                            if (cacheService.getStatus(item.uri) != CacheItem.CacheStatus.STREAMING) {
                                menu.add(11, index, 0, R.string.audio_context_menu_download_and_play);
                            }
                            menu.add(12, index, 0, R.string.audio_context_menu_download);
                        }
                    }
                    if (cacheService != null && cacheService.getStatus(item.uri) == CacheItem.CacheStatus.DOWNLOADING) {
                        menu.add(13, index, 0, R.string.audio_context_menu_cancel_download);
                    }
                    // Streaming is offered unless the track is already streaming, downloading,
                    // downloaded or playing.
                    boolean canStream = cacheService != null
                            && (status = cacheService.getStatus(item.uri)) != CacheItem.CacheStatus.STREAMING
                            && status != CacheItem.CacheStatus.DOWNLOADING
                            && status != CacheItem.CacheStatus.DOWNLOADED
                            && status != CacheItem.CacheStatus.PLAYING;
                    if (canStream) {
                        menu.add(14, index, 0, R.string.audio_context_menu_stream);
                    }
                    // A track is current only when the service holds this playlist and the index
                    // is the playlist's current one.
                    if (!(audioService != null && playlist.isSamePlaylist(audioService.getPlaylist())) || !playlist.isCurrentIndex(index)) {
                        isCurrentTrack = false;
                    }
                    if (isCurrentTrack && audioService.isPlaying()) {
                        menu.add(16, index, 0, R.string.audio_context_menu_pause);
                    }
                    // For the current track, rewind depends on the service's live position; for
                    // any other track, on the position the cache saved for it.
                    if (isCurrentTrack && (audioService.isPlaying() || audioService.isPaused())) {
                        menu.add(17, index, 0, R.string.audio_context_menu_stop);
                        if (audioService != null && audioService.getPosition() > 0) {
                            menu.add(18, index, 0, R.string.audio_context_menu_rewind);
                        }
                    } else if (cacheService.getPosition(item.uri) > 0) {
                        menu.add(18, index, 0, R.string.audio_context_menu_rewind);
                    }
                } else {
                    if (!(audioService != null && playlist.isSamePlaylist(audioService.getPlaylist())) || !playlist.isCurrentIndex(index)) {
                        isCurrentTrack = false;
                    }
                    // This branch reads playlist.state, which syncServicePlaylist copies from the
                    // service, rather than asking the service.
                    AudioService.PlaybackState state = playlist.state;
                    if (!isCurrentTrack || state != AudioService.PlaybackState.Playing) {
                        menu.add(15, index, 0, R.string.audio_context_menu_play);
                    }
                    if (isCurrentTrack) {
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
                    if (item != null && cacheService.isCached(item.uri)) {
                        menu.add(19, index, 0, R.string.audio_context_menu_delete);
                    }
                }
            }
            // Share is offered for every valid index, whatever the cache state.
            if (shareEnabled) {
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

    /**
     * Negative indexes are ignored. The episode screen gets the index, and the playlist goes
     * through the manager's static slot; it is launched after an interstitial through
     * IntentLauncher.
     */
    @Override
    public final void onItemClick(int index) {
        if (index < 0) {
            return;
        }
        Intent intent = new Intent(this, Podcast_1604926405_7ac87c934f_Episode.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("TRACK_INDEX", index);
        Podcast_1604926405_7ac87c934f_PlaylistManager.setCurrentPlaylist(playlist);
        AdLoader.showInterstitial(this, new IntentLauncher(this, intent));
    }

    @Override
    protected final String getActivityTitle() {
        return getString(R.string.Podcast_1604926405_7ac87c934f_activity_title);
    }

    @Override
    protected final boolean isAdEnabled() {
        return adChecker.isEnabled(this, "none");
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
        if (requestCode == 50) {
            if (canWriteSettings()) {
                if (pendingRequestCode != -1 && pendingTrackPosition != -1) {
                    setRingtoneWithPermission(pendingRequestCode, pendingTrackPosition);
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

    @Override
    public void onClick(View v) {
        if (v == null) {
            return;
        }
        switch (v.getId()) {
            case R.id.play:
                if (audioService != null) {
                    audioService.setPlaylist(playlist);
                    audioService.playerType = 2;
                    Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                    intent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX",
                            playlist != null ? playlist.getCurrentIndex() : 0);
                    intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
                    startService(intent);
                    getEventName();
                    getString(R.string.Podcast_1604926405_7ac87c934f_activity_title);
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
                if (isPlayingOurPlaylist()) {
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
                if (isPlayingOurPlaylist()) {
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
                if (getShuffleMode() == Playlist.ShuffleMode.SEQUENTIAL) {
                    Playlist.ShuffleMode shuffleMode = Playlist.ShuffleMode.SHUFFLE;
                    getString(R.string.audio_shuffle_is_on);
                } else {
                    Playlist.ShuffleMode shuffleMode = Playlist.ShuffleMode.SEQUENTIAL;
                    getString(R.string.audio_shuffle_is_off);
                }
                break;
            case R.id.indicator_repeat: {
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
            }
            default:
                break;
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        int index = item.getItemId();
        if (index == -1) {
            return super.onContextItemSelected(item);
        }
        int groupId = item.getGroupId();
        // Group 6 asks for track info: dialog 3's onPrepareDialog starts the fetch for
        // pendingInfoItem.
        if (groupId == 6) {
            if (playlist != null) {
                AudioItem selectedItem = playlist.getItem(index);
                if (selectedItem != null) {
                    pendingInfoItem = selectedItem;
                    showDialog(3);
                }
            }
            return true;
        }
        boolean logEvent = false;
        switch (groupId) {
            // Groups 1 to 3 set a ringtone, notification sound or alarm. The write-settings
            // permission is checked first, then storage access.
            case 1:
                if (ringtoneEnabled) {
                    if (canWriteSettings()) {
                        setRingtoneWithPermission(1, index);
                    } else {
                        requestWriteSettingsPermission(1, index);
                    }
                }
                break;
            case 2:
                if (notificationEnabled) {
                    if (canWriteSettings()) {
                        setRingtoneWithPermission(2, index);
                    } else {
                        requestWriteSettingsPermission(2, index);
                    }
                }
                break;
            case 3:
                if (alarmEnabled) {
                    if (canWriteSettings()) {
                        setRingtoneWithPermission(3, index);
                    } else {
                        requestWriteSettingsPermission(3, index);
                    }
                }
                break;
            case 4:
                if (shareEnabled) {
                    Intent intent = null;
                    if (playlist != null) {
                        AudioItem selectedItem = playlist.getItem(index);
                        if (selectedItem != null) {
                            String shareText = buildShareText(selectedItem);
                            // Fallback share text built from the activity title for this
                            // trackIndex.
                            if (shareText.length() == 0) {
                                shareText = getString(R.string.listening_to, ActivityUtils.getActivityTitle(this, trackIndex));
                            }
                            intent = new Intent("android.intent.action.SEND");
                            intent.setType("text/plain");
                            intent.putExtra("android.intent.extra.TEXT", shareText);
                        } else {
                            Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                    if (intent != null) {
                        startActivity(intent);
                    }
                }
                break;
            case 11:
                if (playlist != null) {
                    AudioItem selectedItem = playlist.getItem(index);
                    if (selectedItem != null && selectedItem.isRemote() && !selectedItem.type.isLiveStream()) {
                        // A fresh request code keeps each track's play PendingIntent distinct. The
                        // cache service receives it so playback can start once the download
                        // finishes. Without a bound cache, the same request is sent as a DOWNLOAD
                        // intent with AUTOPLAY set.
                        int requestCode = RequestCodes.next();
                        PendingIntent playingIntent = createPlayPendingIntent(this, playlist, index, selectedItem.title, requestCode);
                        if (playingIntent != null) {
                            if (cacheService != null) {
                                cacheService.download(selectedItem.uri, false, true, playingIntent);
                            } else {
                                Intent intent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD", null,
                                        getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", selectedItem.uri);
                                intent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY", true);
                                intent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY_INTENT", playingIntent);
                                startService(intent);
                            }
                            logEvent = true;
                        } else {
                            Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
                        }
                    }
                }
                break;
            case 12:
                if (playlist != null) {
                    AudioItem selectedItem = playlist.getItem(index);
                    if (selectedItem != null && selectedItem.isRemote() && !selectedItem.type.isLiveStream()) {
                        // An unbound cache gets a DOWNLOAD intent with AUTOPLAY false; a bound one
                        // is called directly.
                        if (cacheService == null) {
                            Intent intent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD", null,
                                    getApplicationContext(), AudioCacheService.class);
                            intent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", selectedItem.uri);
                            intent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY", false);
                            startService(intent);
                        } else {
                            cacheService.download(selectedItem.uri, false);
                        }
                    }
                }
                break;
            case 13:
                if (playlist != null && cacheService != null) {
                    AudioItem selectedItem = playlist.getItem(index);
                    if (selectedItem != null) {
                        cacheService.cancelDownload(selectedItem.uri);
                    }
                }
                break;
            // Stream (14) and play (15) both start the track through playTrack.
            case 14:
            case 15:
                playTrack(index);
                logEvent = true;
                break;
            case 16:
                // Pause and stop act only on the track the service is currently playing from this
                // list.
                if (audioService != null && playlist != null
                        && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(index)) {
                    audioService.playerType = 2;
                    audioService.setAutoPlay(true);
                    startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
                }
                break;
            case 17:
                if (audioService != null && playlist != null
                        && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(index)) {
                    audioService.playerType = 2;
                    audioService.setAutoPlay(true);
                    startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                }
                break;
            case 18:
                // For the current track, playback seeks to 0 and the cache's saved position is
                // reset. For any other track only the saved position is reset, which needs the
                // cache. The rows redraw only if something changed.
                if (audioService != null && playlist != null) {
                    boolean needNotify = false;
                    if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(index)) {
                        audioService.playerType = 2;
                        audioService.setAutoPlay(true);
                        audioService.seekTo(0);
                        if (cacheService != null) {
                            cacheService.setPosition(playlist.getUri(index), 0);
                        }
                        needNotify = true;
                    } else if (cacheService != null) {
                        cacheService.setPosition(playlist.getUri(index), 0);
                        needNotify = true;
                    }
                    if (needNotify) {
                        RecyclerView.Adapter adapter = recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
                break;
            case 19:
                // Deletes the cached file, directly or through a DELETE intent when the cache is
                // unbound; the DELETED broadcast then shows a toast.
                if (playlist != null) {
                    AudioItem selectedItem = playlist.getItem(index);
                    if (selectedItem != null) {
                        if (cacheService == null) {
                            Intent intent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DELETE", null,
                                    getApplicationContext(), AudioCacheService.class);
                            intent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", selectedItem.uri);
                            startService(intent);
                        } else {
                            cacheService.delete(selectedItem.uri);
                        }
                    }
                }
                break;
            default:
                return super.onContextItemSelected(item);
        }
        if (logEvent) {
            getEventName();
            getString(R.string.Podcast_1604926405_7ac87c934f_activity_title);
        }
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        broadcastManager = LocalBroadcastManager.getInstance(this);
        setActivityTitle(R.string.Podcast_1604926405_7ac87c934f_activity_title);
        recyclerView = (RecyclerView) findViewById(R.id.recycler);
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        boolean autoShowGettingTrackInfo;
        // Restores the info dialog state, title text and menu flags. A pending info item alone is
        // enough to reopen the dialog flow.
        if (savedInstanceState != null) {
            autoShowGettingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            showingTrackInfo = autoShowGettingTrackInfo;
            lastBadHtml = savedInstanceState.getString("LastBad7Html");
            pendingInfoItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
            if (pendingInfoItem != null) {
                autoShowGettingTrackInfo = true;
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
                showTrackTitle(statusText);
            }
            showProgress = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        } else {
            autoShowGettingTrackInfo = false;
        }
        Intent intent = getIntent();
        // Launch extras are read only on first creation, so recreation does not replay autoplay.
        if (intent != null && savedInstanceState == null) {
            autoPlayTrack = intent.getIntExtra("AutoPlayTrack", -1);
            intent.getBooleanExtra("fromNotification", false);
        }
        autoPlayPending = false;
        // While the manager is idle, an expandable list is loaded from its saved file, and a fixed
        // one is built here from the four resource arrays and shown at once. While it is busy, its
        // broadcast will deliver the list.
        if (!Podcast_1604926405_7ac87c934f_PlaylistManager.isLoadingOrExpanding(this)) {
            playlistExpandable = Playlist.isExpandable(this, R.array.Podcast_1604926405_7ac87c934f_track_types,
                    R.array.Podcast_1604926405_7ac87c934f_track_files);
            if (playlistExpandable) {
                needRefreshAction = true;
                // Normally a saved list up to one day old (86400000 ms) is accepted; with the info
                // dialog being restored, 0 is passed instead.
                loadPlaylist(!showingTrackInfo && !autoShowGettingTrackInfo ? 86400000L : 0L);
            } else {
                Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
                expander.id = "Podcast_1604926405_7ac87c934f/podcast_playlist_198";
                Playlist.PlaylistExpander playlistExpander = expander.addTracks(this,
                        R.array.Podcast_1604926405_7ac87c934f_track_files,
                        R.array.Podcast_1604926405_7ac87c934f_track_titles,
                        R.array.Podcast_1604926405_7ac87c934f_track_descriptions,
                        R.array.Podcast_1604926405_7ac87c934f_track_types);
                playlistExpander.source = Playlist.PlaylistSource.MANUAL;
                playlistExpander.shuffleMode = getShuffleMode();
                playlistExpander.repeatMode = Playlist.RepeatMode.OFF;
                playlistExpander.activityClassName = "com.mivorio.dev468896.app500418.Podcast_1604926405_7ac87c934f_Episode";
                playlist = playlistExpander.build();
                refreshList();
            }
        } else {
            // After recreation these flags were already restored from the saved state, so they are
            // only recomputed on first creation.
            if (savedInstanceState == null) {
                needRefreshAction = playlistExpandable = Playlist.isExpandable(this,
                        R.array.Podcast_1604926405_7ac87c934f_track_types,
                        R.array.Podcast_1604926405_7ac87c934f_track_files);
            }
            if (Podcast_1604926405_7ac87c934f_PlaylistManager.isExpanding(this)) {
                startRefreshAnimation();
            }
        }
        setVolumeControlStream(3);
        AdLoader.loadBanner(this, (LinearLayout) findViewById(R.id.contentAdLayout));
        Display display = ((WindowManager) getSystemService("window")).getDefaultDisplay();
        if (display != null) {
            initialRotation = display.getRotation();
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        switch (id) {
            case 2:
                trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
                return new AlertDialog.Builder(this).setCancelable(true).setView(trackInfoView).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialog, int which) {
                        Podcast_1604926405_7ac87c934f.this.showingTrackInfo = false;
                    }
                }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public final void onCancel(DialogInterface dialog) {
                        Podcast_1604926405_7ac87c934f.this.showingTrackInfo = false;
                    }
                }).create();
            case 3: {
                ProgressDialog dialog = new ProgressDialog(this);
                dialog.setMessage(getString(R.string.getting_track_info));
                dialog.setIndeterminate(true);
                dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public final void onCancel(DialogInterface dialog) {
                        if (Podcast_1604926405_7ac87c934f.this.infoTask != null) {
                            Podcast_1604926405_7ac87c934f.this.infoTask.cancel(true);
                            Podcast_1604926405_7ac87c934f.this.infoTask = null;
                            Podcast_1604926405_7ac87c934f.this.pendingInfoItem = null;
                            Podcast_1604926405_7ac87c934f.this.removeDialog(3);
                        }
                    }
                });
                return dialog;
            }
            default:
                return super.onCreateDialog(id);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.podcast_list_options_menu, menu);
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
        if (needRefreshAction) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (showProgress) {
                startRefreshAnimation();
            }
        } else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }
        return super.createOptionsMenu(inflater, menu);
    }

    @Override
    public void onDestroy() {
        if (infoTask != null) {
            infoTask.cancel(true);
            infoTask = null;
        }
        pendingInfoItem = null;
        audioService = null;
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        switch (item.getItemId()) {
            // Opens the episode screen only when the service plays this list and a current index
            // exists; otherwise a no-current-track toast is shown.
            case R.id.goto_current_track: {
                boolean gotTrack = false;
                if (playlist != null && audioService != null) {
                    boolean isPlayingUs = playlist.isSamePlaylist(audioService.getPlaylist());
                    int currentTrackIndex = playlist.getCurrentIndex();
                    if (isPlayingUs && currentTrackIndex != -1) {
                        gotTrack = true;
                        Intent intent = new Intent(this, Podcast_1604926405_7ac87c934f_Episode.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.putExtra("TRACK_INDEX", currentTrackIndex);
                        Podcast_1604926405_7ac87c934f_PlaylistManager.setCurrentPlaylist(playlist);
                        startActivity(intent);
                    }
                }
                if (!gotTrack) {
                    Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                }
                handled = true;
                break;
            }
            case R.id.preferences:
                startActivity(new Intent(this, PodcastPreferences.class));
                handled = true;
                break;
            case R.id.refresh:
                // The scroll position is saved before expanding, so refreshList can restore it
                // when the new list arrives.
                saveScrollPosition();
                expandPlaylist();
                getEventName();
                getString(R.string.Podcast_1604926405_7ac87c934f_activity_title);
                handled = true;
                break;
            case R.id.repeat_mode_all:
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
                    handled = true;
                }
                break;
            case R.id.repeat_mode_off:
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.OFF, null);
                    handled = true;
                }
                break;
            case R.id.repeat_mode_single:
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
                    handled = true;
                }
                break;
            case R.id.share: {
                // With a prepared service, the share text is its now-playing text (unless that is
                // the no_track placeholder) followed by the current item's uri. Otherwise it comes
                // from the playlist's current item, and as a last resort from the activity title.
                String text = "";
                if (audioService != null && audioService.isPrepared()) {
                    String nowPlaying = audioService.getNowPlayingText();
                    if (nowPlaying != null && nowPlaying.length() > 0 && !nowPlaying.equals(getString(R.string.no_track))) {
                        text = getString(R.string.listening_to, nowPlaying);
                    }
                    AudioItem currentItem = audioService.getCurrentItem();
                    if (currentItem != null) {
                        if (text.length() > 0) {
                            text = text + " ";
                        }
                        text = text + currentItem.uri;
                    }
                } else if (playlist != null && playlist.getCurrentIndex() != -1) {
                    text = buildShareText(playlist.getCurrentItem());
                }
                if (text.length() == 0) {
                    text = getString(R.string.listening_to, ActivityUtils.getActivityTitle(this, trackIndex));
                }
                Intent i = new Intent("android.intent.action.SEND");
                i.setType("text/plain");
                i.putExtra("android.intent.extra.TEXT", text);
                startActivity(i);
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
                if (audioService != null) {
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
        super.onPause();
        saveScrollPosition();
        retainedForConfig = false;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        if (id == 2) {
            if (showingTrackInfo && trackInfoView != null) {
                TextView titleView = (TextView) trackInfoView.findViewById(R.id.title_text);
                if (titleView != null) {
                    titleView.setText(trackInfoTitle != null && trackInfoTitle.length() > 0 ? trackInfoTitle
                            : getString(R.string.track_has_no_title));
                }
                View artistHeadingView = trackInfoView.findViewById(R.id.artist_heading);
                View artistLineView = trackInfoView.findViewById(R.id.artist_line);
                TextView artistView = (TextView) trackInfoView.findViewById(R.id.artist_text);
                if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                    if (artistHeadingView != null) {
                        artistHeadingView.setVisibility(View.VISIBLE);
                    }
                    if (artistLineView != null) {
                        artistLineView.setVisibility(View.VISIBLE);
                    }
                    if (artistView != null) {
                        artistView.setText(trackInfoArtist);
                        artistView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (artistHeadingView != null) {
                        artistHeadingView.setVisibility(View.GONE);
                    }
                    if (artistLineView != null) {
                        artistLineView.setVisibility(View.GONE);
                    }
                    if (artistView != null) {
                        artistView.setVisibility(View.GONE);
                    }
                }
                View albumHeadingView = trackInfoView.findViewById(R.id.album_heading);
                View albumLineView = trackInfoView.findViewById(R.id.album_line);
                TextView albumView = (TextView) trackInfoView.findViewById(R.id.album_text);
                if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                    if (albumHeadingView != null) {
                        albumHeadingView.setVisibility(View.VISIBLE);
                    }
                    if (albumLineView != null) {
                        albumLineView.setVisibility(View.VISIBLE);
                    }
                    if (albumView != null) {
                        albumView.setText(trackInfoAlbum);
                        albumView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (albumHeadingView != null) {
                        albumHeadingView.setVisibility(View.GONE);
                    }
                    if (albumLineView != null) {
                        albumLineView.setVisibility(View.GONE);
                    }
                    if (albumView != null) {
                        albumView.setVisibility(View.GONE);
                    }
                }
                View yearHeadingView = trackInfoView.findViewById(R.id.year_heading);
                View yearLineView = trackInfoView.findViewById(R.id.year_line);
                TextView yearView = (TextView) trackInfoView.findViewById(R.id.year_text);
                if (trackInfoYear != null && trackInfoYear.length() > 0) {
                    if (yearHeadingView != null) {
                        yearHeadingView.setVisibility(View.VISIBLE);
                    }
                    if (yearLineView != null) {
                        yearLineView.setVisibility(View.VISIBLE);
                    }
                    if (yearView != null) {
                        yearView.setText(trackInfoYear);
                        yearView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (yearHeadingView != null) {
                        yearHeadingView.setVisibility(View.GONE);
                    }
                    if (yearLineView != null) {
                        yearLineView.setVisibility(View.GONE);
                    }
                    if (yearView != null) {
                        yearView.setVisibility(View.GONE);
                    }
                }
                View shoutcastHeadingView = trackInfoView.findViewById(R.id.shoutcast_heading);
                View shoutcastLineView = trackInfoView.findViewById(R.id.shoutcast_line);
                TextView shoutcastView = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                    if (shoutcastHeadingView != null) {
                        shoutcastHeadingView.setVisibility(View.VISIBLE);
                    }
                    if (shoutcastLineView != null) {
                        shoutcastLineView.setVisibility(View.VISIBLE);
                    }
                    if (shoutcastView != null) {
                        shoutcastView.setText(trackInfoShoutcast);
                        shoutcastView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (shoutcastHeadingView != null) {
                        shoutcastHeadingView.setVisibility(View.GONE);
                    }
                    if (shoutcastLineView != null) {
                        shoutcastLineView.setVisibility(View.GONE);
                    }
                    if (shoutcastView != null) {
                        shoutcastView.setVisibility(View.GONE);
                    }
                }
                View descriptionHeadingView = trackInfoView.findViewById(R.id.description_heading);
                View descriptionLineView = trackInfoView.findViewById(R.id.description_line);
                TextView descriptionView = (TextView) trackInfoView.findViewById(R.id.description_text);
                if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                    if (descriptionHeadingView != null) {
                        descriptionHeadingView.setVisibility(View.VISIBLE);
                    }
                    if (descriptionLineView != null) {
                        descriptionLineView.setVisibility(View.VISIBLE);
                    }
                    if (descriptionView != null) {
                        descriptionView.setText(trackInfoDescription);
                        descriptionView.setVisibility(View.VISIBLE);
                        // The scroll is posted, so it runs after the dialog has laid out the
                        // description text.
                        final ScrollView scroll = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                        if (scroll != null) {
                            scroll.post(new Runnable() {
                                @Override
                                public final void run() {
                                    scroll.scrollTo(0, Podcast_1604926405_7ac87c934f.this.trackInfoScrollY);
                                }
                            });
                        }
                    }
                } else {
                    if (descriptionHeadingView != null) {
                        descriptionHeadingView.setVisibility(View.GONE);
                    }
                    if (descriptionLineView != null) {
                        descriptionLineView.setVisibility(View.GONE);
                    }
                    if (descriptionView != null) {
                        descriptionView.setVisibility(View.GONE);
                    }
                }
            }
        } else if (id == 3) {
            final AudioItem item = pendingInfoItem;
            if (item != null) {
                // Live streams fetch stream status over the network unless the URI matches
                // lastBadHtml or is null. Asset tracks are read from the APK assets, and other
                // tracks by MetadataLoadTask. Only live streams feed a real result to
                // showTrackInfo; the rest pass DownloadResult.empty().
                if (item.type.isLiveStream()) {
                    if (differsFromLastBad(item.uri)) {
                        pendingInfoItem = item;
                        Downloader.DownloadListener2 listener = new Downloader.DownloadListener2() {
                            @Override
                            public void onDownloadComplete(DownloadResult result) {
                                Podcast_1604926405_7ac87c934f.this.showTrackInfo(item, result);
                            }
                        };
                        Downloader task = new Downloader(listener);
                        infoTask = task;
                        task.execute(new String[]{item.uri});
                        return;
                    }
                    showTrackInfo(item, DownloadResult.empty());
                    return;
                }
                pendingInfoItem = item;
                MetadataListener listener = new MetadataListener() {
                    @Override
                    public void onMetadataLoaded(TrackInfo result) {
                        Podcast_1604926405_7ac87c934f.this.showTrackInfo(item, DownloadResult.empty());
                    }
                };
                if (item.isAsset()) {
                    AssetInfoTask task = new AssetInfoTask(listener);
                    infoTask = task;
                    try {
                        String filename = item.uri;
                        String assetFolder = playlist != null ? playlist.folder : null;
                        // Example: folder "audio" and file "ep1.mp3" give "audio/ep1.mp3"; a null
                        // or empty folder uses the file name alone.
                        String fullPath = assetFolder != null && !"".equals(assetFolder) ? assetFolder + "/" + filename : filename;
                        task.execute(new AssetFileDescriptor[]{getAssets().openFd(fullPath)});
                        return;
                    } catch (IOException e) {
                        // If the asset cannot be opened, the dialog still appears, showing just
                        // the title and description.
                        e.printStackTrace();
                        infoTask = null;
                        pendingInfoItem = null;
                        if (handler != null) {
                            handler.post(new Runnable() {
                                @Override
                                public final void run() {
                                    Podcast_1604926405_7ac87c934f.this.showTrackInfo(item, DownloadResult.empty());
                                }
                            });
                        }
                        return;
                    }
                }
                MetadataLoadTask task = new MetadataLoadTask(listener);
                infoTask = task;
                task.execute(new String[]{item.uri});
                return;
            }
            // Posted so the progress dialog is removed after onPrepareDialog returns.
            if (handler != null) {
                handler.post(new Runnable() {
                    @Override
                    public final void run() {
                        Podcast_1604926405_7ac87c934f.this.removeDialog(3);
                    }
                });
            }
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem item = menu.findItem(R.id.goto_current_track);
        if (item != null) {
            boolean enableGoto = false;
            if (playlist != null && audioService != null) {
                boolean isPlayingUs = playlist.isSamePlaylist(audioService.getPlaylist());
                int currentTrackIndex = playlist.getCurrentIndex();
                if (isPlayingUs && currentTrackIndex != -1) {
                    enableGoto = true;
                }
            }
            item.setVisible(enableGoto);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 1:
                if (grantResults.length > 0 && grantResults[0] == 0) {
                    setRingtone(pendingTrackPosition, 1);
                }
                break;
            case 2:
                if (grantResults.length > 0 && grantResults[0] == 0) {
                    setRingtone(pendingTrackPosition, 2);
                }
                break;
            case 3:
                if (grantResults.length > 0 && grantResults[0] == 0) {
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

    @Override
    protected void onRestart() {
        super.onRestart();
        // When returning to an expandable list, the manager's stored status decides: EXPANDED
        // expands again, and SAVED reloads the file if it is at most one day old.
        if (playlistExpandable) {
            AdLoader.reset();
            PlaylistStatus status = Podcast_1604926405_7ac87c934f_PlaylistManager.readStatus(this);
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
    protected void onRestoreInstanceState(Bundle savedState) {
        super.onRestoreInstanceState(savedState);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        retainedForConfig = true;
        return super.onRetainCustomNonConfigurationInstance();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (pendingInfoItem != null) {
            outState.putParcelable("GettingTrackInfo", pendingInfoItem);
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
        outState.putBoolean("StartProgressWhenActionReady", showProgress);
        outState.putBoolean("NeedRefreshAction", needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        outState.putString("StatusText", statusText);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Binds the audio service once. It starts and binds the cache service once, or reapplies
        // its file selection if it is already bound. Then it registers the four local receivers,
        // which onStop unregisters; the null checks prevent double registration.
        playerType = PodcastPreferences.getPlayerType(this);
        if (!audioBound && !audioBindRequested) {
            audioBindRequested = true;
            Intent intent = new Intent("com.mivorio.dev468896.app500418.audio.action.START", null, this, AudioService.class);
            intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
            bindService(intent, audioConnection, 1);
        }
        // The cache service is also started, not only bound, so it keeps running independently of
        // the binding.
        if (!cacheServiceBound && !cacheServiceStarted) {
            cacheServiceStarted = true;
            Intent intent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.START", null,
                    getApplicationContext(), AudioCacheService.class);
            startService(intent);
            bindService(intent, cacheConnection, 65);
        } else if (cacheServiceBound && cacheService != null) {
            cacheService.mergeAndDelete("audio_cache.dat");
            cacheService.setCurrentFile("Podcast_1604926405_7ac87c934f_cache.dat");
        }
        if (cacheReceiver == null) {
            IntentFilter cacheFilter = new IntentFilter("com.mivorio.dev468896.app500418.AudioCache.broadcast.DOWNLOADED");
            cacheFilter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.STATUS_CHANGE");
            cacheFilter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.ALREADY_IN_CACHE");
            cacheFilter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.DELETED");
            cacheFilter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.LOADED");
            cacheFilter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.CANCELLED");
            cacheFilter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.ERROR");
            cacheFilter.addCategory("android.intent.category.DEFAULT");
            cacheReceiver = new AudioCacheServiceReceiver();
            if (cacheReceiver != null) {
                broadcastManager.registerReceiver(cacheReceiver, cacheFilter);
            }
        }
        if (audioServiceReceiver == null) {
            IntentFilter audioFilter = new IntentFilter("com.mivorio.dev468896.app500418.broadcast.STATE_CHANGED");
            audioFilter.addAction("com.mivorio.dev468896.app500418.broadcast.NOW_PLAYING_TEXT_CHANGED");
            audioFilter.addAction("com.mivorio.dev468896.app500418.broadcast.POSITION_CHANGED");
            audioFilter.addAction("com.mivorio.dev468896.app500418.broadcast.TRACK_CHANGED");
            audioFilter.addAction("com.mivorio.dev468896.app500418.broadcast.ERROR");
            audioFilter.addCategory("android.intent.category.DEFAULT");
            audioServiceReceiver = new AudioServiceReceiver();
            if (audioServiceReceiver != null) {
                broadcastManager.registerReceiver(audioServiceReceiver, audioFilter);
            }
        }
        if (ringtoneReceiver == null) {
            IntentFilter ringtoneFilter = new IntentFilter("com.mivorio.dev468896.app500418.SetRingtoneService.RINGTONE_SET");
            ringtoneFilter.addAction("com.mivorio.dev468896.app500418.SetRingtoneService.ERROR");
            ringtoneFilter.addCategory("android.intent.category.DEFAULT");
            ringtoneReceiver = new SetRingtoneReceiver();
            if (ringtoneReceiver != null) {
                broadcastManager.registerReceiver(ringtoneReceiver, ringtoneFilter);
            }
        }
        if (playlistReceiver == null) {
            IntentFilter playlistFilter = new IntentFilter(
                    "com.mivorio.dev468896.app500418.Podcast_1604926405_7ac87c934f.PlaylistManager.broadcast.PLAYLIST_LOADED");
            playlistFilter.addAction(
                    "com.mivorio.dev468896.app500418.Podcast_1604926405_7ac87c934f.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            playlistFilter.addAction(
                    "com.mivorio.dev468896.app500418.Podcast_1604926405_7ac87c934f.PlaylistManager.broadcast.PLAYLIST_SAVED");
            playlistFilter.addAction(
                    "com.mivorio.dev468896.app500418.Podcast_1604926405_7ac87c934f.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            playlistFilter.addAction(
                    "com.mivorio.dev468896.app500418.Podcast_1604926405_7ac87c934f.PlaylistManager.broadcast.ERROR");
            playlistFilter.addCategory("android.intent.category.DEFAULT");
            playlistReceiver = new PlaylistManagerReceiver();
            if (playlistReceiver != null) {
                broadcastManager.registerReceiver(playlistReceiver, playlistFilter);
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (playlistExpandable && !Podcast_1604926405_7ac87c934f_PlaylistManager.isSavingOrExpanding(this)) {
            savePlaylist();
        }
        if (cacheTask != null) {
            cacheTask.cancel(true);
            cacheTask = null;
        }
        if (audioBound) {
            unbindService(audioConnection);
            audioBound = false;
            audioBindRequested = false;
        }
        PlaylistAdapter2 adapter2 = (PlaylistAdapter2) recyclerView.getAdapter();
        if (adapter2 != null) {
            adapter2.setCache((CacheSnapshot) null);
        }
        AudioCacheService.release(this, cacheService);
        if (cacheServiceBound) {
            unbindService(cacheConnection);
            cacheServiceBound = false;
            cacheServiceStarted = false;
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

    public class PlaylistManagerReceiver extends BroadcastReceiver {
        /**
         * Handles the playlist manager's results. Loaded and expanded lists replace the current
         * one with repeat OFF and the current shuffle mode, are synced to the service, and are
         * redrawn. A list that could not be loaded triggers expansion from resources.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.mivorio.dev468896.app500418.Podcast_1604926405_7ac87c934f.PlaylistManager.broadcast.PLAYLIST_LOADED"
                    .equals(action)) {
                // Computed before the field is replaced, so it compares against the old list; a
                // service with no list counts as playing this one.
                boolean wasPlayingOurPlaylist = Podcast_1604926405_7ac87c934f.this.audioService != null
                        && (Podcast_1604926405_7ac87c934f.this.audioService.getPlaylist() == null
                        || Podcast_1604926405_7ac87c934f.this.audioService.getPlaylist().isSamePlaylist(Podcast_1604926405_7ac87c934f.this.playlist));
                Playlist.RepeatMode repeatMode = Playlist.RepeatMode.OFF;
                Playlist.ShuffleMode shuffleMode = Podcast_1604926405_7ac87c934f.this.getShuffleMode();
                Playlist loaded = Podcast_1604926405_7ac87c934f_PlaylistManager.getCurrentPlaylist();
                if (loaded != null) {
                    Podcast_1604926405_7ac87c934f.this.playlist = loaded;
                    Podcast_1604926405_7ac87c934f.this.playlist.repeatMode = repeatMode;
                    Podcast_1604926405_7ac87c934f.this.playlist.shuffleMode = shuffleMode;
                    Podcast_1604926405_7ac87c934f.this.syncServicePlaylist(Podcast_1604926405_7ac87c934f.this.playlist);
                    Podcast_1604926405_7ac87c934f.this.refreshList();
                    // The freshly loaded list is written back through the manager right away.
                    Podcast_1604926405_7ac87c934f.this.savePlaylist();
                    if (wasPlayingOurPlaylist) {
                        Podcast_1604926405_7ac87c934f.this.audioService.setPlaylist(Podcast_1604926405_7ac87c934f.this.playlist);
                        Podcast_1604926405_7ac87c934f.this.audioService.playerType = 2;
                    }
                    Podcast_1604926405_7ac87c934f.this.supportInvalidateOptionsMenu();
                }
                return;
            }
            if ("com.mivorio.dev468896.app500418.Podcast_1604926405_7ac87c934f.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
                    .equals(action)) {
                Podcast_1604926405_7ac87c934f.this.expandPlaylist();
                return;
            }
            if ("com.mivorio.dev468896.app500418.Podcast_1604926405_7ac87c934f.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
                    .equals(action)) {
                boolean wasPlayingOurPlaylist = Podcast_1604926405_7ac87c934f.this.audioService != null
                        && (Podcast_1604926405_7ac87c934f.this.audioService.getPlaylist() == null
                        || Podcast_1604926405_7ac87c934f.this.audioService.getPlaylist().isSamePlaylist(Podcast_1604926405_7ac87c934f.this.playlist));
                Playlist.RepeatMode repeatMode = Playlist.RepeatMode.OFF;
                Playlist.ShuffleMode shuffleMode = Podcast_1604926405_7ac87c934f.this.getShuffleMode();
                Playlist expanded = Podcast_1604926405_7ac87c934f_PlaylistManager.getCurrentPlaylist();
                if (expanded != null) {
                    Podcast_1604926405_7ac87c934f.this.playlist = expanded;
                    Podcast_1604926405_7ac87c934f.this.playlist.repeatMode = repeatMode;
                    Podcast_1604926405_7ac87c934f.this.playlist.shuffleMode = shuffleMode;
                    Podcast_1604926405_7ac87c934f.this.syncServicePlaylist(Podcast_1604926405_7ac87c934f.this.playlist);
                    Podcast_1604926405_7ac87c934f.this.refreshList();
                    if (wasPlayingOurPlaylist) {
                        Podcast_1604926405_7ac87c934f.this.audioService.setPlaylist(Podcast_1604926405_7ac87c934f.this.playlist);
                        Podcast_1604926405_7ac87c934f.this.audioService.playerType = 2;
                    }
                    Podcast_1604926405_7ac87c934f.this.supportInvalidateOptionsMenu();
                }
                // Expansion has ended, so the animation stops even when no list was delivered.
                Podcast_1604926405_7ac87c934f.this.stopRefreshAnimation();
                return;
            }
            if (!"com.mivorio.dev468896.app500418.Podcast_1604926405_7ac87c934f.PlaylistManager.broadcast.PLAYLIST_SAVED"
                    .equals(action)
                    && "com.mivorio.dev468896.app500418.Podcast_1604926405_7ac87c934f.PlaylistManager.broadcast.ERROR"
                    .equals(action)) {
                String statusString = intent.getStringExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.STATUS");
                if (statusString != null) {
                    // valueOf throws IllegalArgumentException for a status name that
                    // PlaylistStatus does not define.
                    PlaylistStatus status = PlaylistStatus.valueOf(statusString);
                    switch (status) {
                        case ERROR_EXPANDING:
                            Podcast_1604926405_7ac87c934f.this.stopRefreshAnimation();
                            // The feed could not be had: say so rather than leave the list empty.
                            Toast.makeText(Podcast_1604926405_7ac87c934f.this, R.string.playback_error_no_playlist, Toast.LENGTH_LONG).show();
                            break;
                        default:
                            break;
                    }
                }
            }
        }
    }

    public class AudioCacheServiceReceiver extends BroadcastReceiver {
        /**
         * Receives cache broadcasts. Status changes redraw the rows, and a deletion shows a toast
         * only for a URI in this list. Loading the shared or own cache file resyncs and redraws,
         * and errors show their message.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
                RecyclerView.Adapter adapter = Podcast_1604926405_7ac87c934f.this.recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                return;
            }
            if (!"com.mivorio.dev468896.app500418.AudioCache.broadcast.DOWNLOADED".equals(action)
                    && !"com.mivorio.dev468896.app500418.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
                if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.DELETED".equals(action)) {
                    String fromUri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
                    if (fromUri != null && fromUri.length() > 0 && Podcast_1604926405_7ac87c934f.this.playlist != null
                            && Podcast_1604926405_7ac87c934f.this.playlist.indexOfUri(fromUri) != -1) {
                        Toast.makeText(Podcast_1604926405_7ac87c934f.this, R.string.downloaded_file_deleted, Toast.LENGTH_LONG).show();
                    }
                    return;
                }
                if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.LOADED".equals(action)) {
                    String filename = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FILENAME");
                    if (filename != null && (filename.equals("audio_cache.dat")
                            || filename.equals("Podcast_1604926405_7ac87c934f_cache.dat"))) {
                        Podcast_1604926405_7ac87c934f.this.startCacheSync();
                        RecyclerView.Adapter adapter = Podcast_1604926405_7ac87c934f.this.recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                    return;
                }
                if (!"com.mivorio.dev468896.app500418.AudioCache.broadcast.CANCELLED".equals(action)
                        && "com.mivorio.dev468896.app500418.AudioCache.broadcast.ERROR".equals(action)) {
                    String message = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.ERROR_MESSAGE");
                    if (message != null && message.length() > 0) {
                        Toast.makeText(Podcast_1604926405_7ac87c934f.this, message, Toast.LENGTH_LONG).show();
                    }
                }
                return;
            }
            String fromUri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
            if (fromUri != null && fromUri.length() > 0 && Podcast_1604926405_7ac87c934f.this.playlist != null) {
                Podcast_1604926405_7ac87c934f.this.playlist.indexOfUri(fromUri);
            }
        }
    }

    public class AudioServiceReceiver extends BroadcastReceiver {
        /**
         * Receives audio service broadcasts, all ignored unless the service plays this list. State
         * changes redraw the rows, position changes update the seek bar and time label in
         * milliseconds, and error messages replace the track title text.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (!Podcast_1604926405_7ac87c934f.this.isPlayingOurPlaylist()) {
                return;
            }
            if ("com.mivorio.dev468896.app500418.broadcast.STATE_CHANGED".equals(action)) {
                intent.getStringExtra("com.mivorio.dev468896.app500418.extra.STATE");
                intent.getIntExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 0);
                RecyclerView.Adapter adapter = Podcast_1604926405_7ac87c934f.this.recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                return;
            }
            if ("com.mivorio.dev468896.app500418.broadcast.POSITION_CHANGED".equals(action)) {
                if (Podcast_1604926405_7ac87c934f.this.seekBar != null) {
                    int currentPosition = intent.getIntExtra("com.mivorio.dev468896.app500418.extra.SEEK_POSITION", 0);
                    Podcast_1604926405_7ac87c934f.this.seekBar.setProgress(currentPosition);
                    Podcast_1604926405_7ac87c934f.this.setCurrentTimeText(FormatUtils.formatMilliseconds(currentPosition));
                }
                return;
            }
            if ("com.mivorio.dev468896.app500418.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                return;
            }
            if (!"com.mivorio.dev468896.app500418.broadcast.TRACK_CHANGED".equals(action)
                    && "com.mivorio.dev468896.app500418.broadcast.ERROR".equals(action)) {
                String errorMessage = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.ERROR_MESSAGE");
                if (errorMessage != null) {
                    Podcast_1604926405_7ac87c934f.this.showTrackTitle(errorMessage);
                }
            }
        }
    }

    // Brings the cache entries of the playlist's tracks in line with the files on disk and the playback state.
    final class CacheSyncTask extends AsyncTask {
        /**
         * Takes no arguments; doInBackground reads everything from the enclosing activity.
         */
        public CacheSyncTask() {}

        @Override
        protected final Object doInBackground(Object[] params) {
            final AudioCacheService cache = Podcast_1604926405_7ac87c934f.this.cacheService;
            final AudioService audioService = Podcast_1604926405_7ac87c934f.this.audioService;
            Playlist currentPlaylist = Podcast_1604926405_7ac87c934f.this.playlist;
            boolean needCacheListRefresh = false;
            if (currentPlaylist != null && cache != null) {
                boolean hasExternalStorage = StorageUtils.isStorageAvailable();
                boolean isWifiConnected = StorageUtils.isStreamAllowed();
                if (audioService != null) {
                    boolean ourPlaylist = Podcast_1604926405_7ac87c934f.this.playlist.isSamePlaylist(
                            audioService.getPlaylist());
                    // With another list playing, AudioItem.empty() is the comparison value, so no
                    // item here is treated as the current track.
                    AudioItem currentTrack = ourPlaylist ? audioService.getCurrentItem()
                            : AudioItem.empty();
                    int count = Podcast_1604926405_7ac87c934f.this.playlist.size();
                    needCacheListRefresh = false;
                    for (int i = 0; i < count && !isCancelled(); i++) {
                        AudioItem item = Podcast_1604926405_7ac87c934f.this.playlist.getItem(i);
                        if (item != null) {
                            String fromUri = item.uri;
                            boolean isCurrentTrack = item.isSameAs(currentTrack);
                            if (cache.contains(fromUri)) {
                                CacheItem cacheItem = cache.getCacheItem(fromUri);
                                // An entry marked downloaded whose file is gone, or with no
                                // storage, loses the flag. An entry with status DOWNLOADED but no
                                // flag gains it if the file exists, and otherwise falls back to
                                // NONE.
                                if (cacheItem.downloaded) {
                                    if (!(hasExternalStorage
                                            && Podcast_1604926405_7ac87c934f.this.isCachedFileAvailable(cache, cacheItem.fileName))) {
                                        cache.setDownloaded(fromUri, false);
                                        needCacheListRefresh = true;
                                    }
                                } else if (cacheItem.status == CacheItem.CacheStatus.DOWNLOADED) {
                                    if (hasExternalStorage
                                            && Podcast_1604926405_7ac87c934f.this.isCachedFileAvailable(cache, cacheItem.fileName)) {
                                        cache.setDownloaded(fromUri, true);
                                    } else {
                                        cache.setStatus(fromUri, CacheItem.CacheStatus.NONE);
                                    }
                                    needCacheListRefresh = true;
                                }
                                CacheItem.CacheStatus currentStatus = cacheItem.status;
                                // Queued remote, non-live items resume downloading only while
                                // StorageUtils.isStreamAllowed() is true. Entries left PLAYING or
                                // STREAMING that are not the service's current track become
                                // STOPPED; for example, switching from track 2 to 5 stops track
                                // 2's entry.
                                if (isWifiConnected && currentStatus == CacheItem.CacheStatus.QUEUED) {
                                    if (item.isRemote() && !item.type.isLiveStream()) {
                                        cache.download(item.uri, false);
                                    }
                                } else if ((currentStatus == CacheItem.CacheStatus.PLAYING
                                        || currentStatus == CacheItem.CacheStatus.STREAMING) && (!ourPlaylist || !isCurrentTrack)) {
                                    cache.setStatus(fromUri, CacheItem.CacheStatus.STOPPED);
                                    needCacheListRefresh = true;
                                }
                            }
                            // The current track's entry follows the service: STREAMING or PLAYING
                            // while playing, PAUSED while paused. If the service is doing neither,
                            // the entry is left as it is.
                            if (ourPlaylist && isCurrentTrack) {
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
                                service.setStatus(fromUri, newStatus);
                                needCacheListRefresh = true;
                            }
                        }
                    }
                } else {
                    // Without an audio service only the file checks run, since there is no
                    // playback state to reflect.
                    int count = Podcast_1604926405_7ac87c934f.this.playlist.size();
                    needCacheListRefresh = false;
                    for (int i = 0; i < count && !isCancelled(); i++) {
                        AudioItem item = Podcast_1604926405_7ac87c934f.this.playlist.getItem(i);
                        if (item != null) {
                            String fromUri = item.uri;
                            if (cache.contains(fromUri)) {
                                CacheItem cacheItem = cache.getCacheItem(fromUri);
                                if (cacheItem.downloaded) {
                                    if (hasExternalStorage
                                            && Podcast_1604926405_7ac87c934f.this.isCachedFileAvailable(cache, cacheItem.fileName)) {
                                        continue;
                                    }
                                    cache.setDownloaded(fromUri, false);
                                } else {
                                    if (cacheItem.status != CacheItem.CacheStatus.DOWNLOADED) {
                                        continue;
                                    }
                                    if (hasExternalStorage
                                            && Podcast_1604926405_7ac87c934f.this.isCachedFileAvailable(cache, cacheItem.fileName)) {
                                        cache.setDownloaded(fromUri, true);
                                    } else {
                                        cache.setStatus(fromUri, CacheItem.CacheStatus.NONE);
                                    }
                                }
                                needCacheListRefresh = true;
                            }
                        }
                    }
                }
            } else if (Podcast_1604926405_7ac87c934f.this.playlist != null) {
                AudioCacheService service = cache;
            }
            return needCacheListRefresh;
        }

        @Override
        protected final void onCancelled() {}

        @Override
        protected final void onPostExecute(Object result) {
            Boolean needCacheListRefresh = (Boolean) result;
            if (!isCancelled() && needCacheListRefresh && Podcast_1604926405_7ac87c934f.this.recyclerView != null) {
                RecyclerView.Adapter adapter = Podcast_1604926405_7ac87c934f.this.recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }
}
