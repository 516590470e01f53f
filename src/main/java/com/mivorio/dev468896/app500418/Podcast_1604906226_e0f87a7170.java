/*
 * Shows a podcast's episode list in a RecyclerView and ties it to two bound services: AudioService
 * plays tracks and AudioCacheService downloads them and keeps per-track status and resume
 * positions. onStart binds both services and registers four local broadcast receivers; onStop
 * saves the playlist, cancels the cache sync, unbinds and unregisters them. The playlist is either
 * built at once from resource arrays in onCreate, or loaded or expanded by the playlist manager
 * service, whose broadcasts replace the playlist field, hand it to the audio service and rebuild
 * the list. Row context menus carry the row position as the menu item id, and
 * onContextItemSelected turns each group id into a cache, playback, share or ringtone action.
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
 * The activity is itself the adapter's item-click and context-menu listener, because refreshList
 * passes this for both roles when it creates PlaylistAdapter2. Nearly all fields are touched only
 * on the main thread. The exception is CacheSyncTask, which reads playlist, audioService and
 * audioCacheService from a background thread, so any code that swaps those fields can race with a
 * running sync.
 */
public class Podcast_1604906226_e0f87a7170 extends MivorioActivity implements View.OnClickListener, PlaylistAdapter2.ContextMenuListener, PlaylistAdapter2.ItemClickListener {
    /**
     * Ids for the managed dialogs. DLG_TRACKINFO_PROGRESS is shown first, and its onPrepareDialog
     * starts the metadata load. The load result then fills the trackInfo fields and shows
     * DLG_TRACKINFO, which renders them.
     */
    private static final int DLG_TRACKINFO = 2;
    private static final int DLG_TRACKINFO_PROGRESS = 3;
    /**
     * Static, so every instance shares it. When false, onCreateItemContextMenu leaves out the
     * download and download-and-play entries for remote tracks, but cancel, stream, pause, stop
     * and rewind are still offered.
     */
    private static boolean showCacheActions = true;
    /**
     * Static helper asked by isAdEnabled. Being static, it lives as long as the class, not one
     * activity instance.
     */
    private static MivorioActivity.AdHelper activityHelper = new MivorioActivity.AdHelper();
    /**
     * Scroll offset of the description ScrollView in the track-info dialog. onSaveInstanceState
     * captures it only while the dialog is showing, and onPrepareDialog scrolls back to it. New
     * track info resets it to 0.
     */
    int trackInfoScrollY;
    String trackInfoYear, trackInfoDescription;
    /**
     * Uri compared by isNewBadHtml. A live stream whose uri equals it skips the network lookup,
     * and onPrepareDialog shows an empty result for it instead. The value survives recreation
     * through the "LastBad7Html" key.
     */
    volatile String lastBadHtml;
    /**
     * Last playback position passed to applyColors. The value -1 is ignored there, so the field
     * keeps the last real position.
     */
    private int lastPlaybackPosition;
    /**
     * The list shown on screen. It is replaced wholesale when the playlist manager broadcasts a
     * load or an expansion. After onServiceConnected it may be the same object the audio service
     * holds, so index changes made here are then seen by the service too.
     */
    private Playlist playlist;
    private String statusText;
    private CacheSnapshot cacheSnapshot;
    /**
     * Set from the WeakBinder in audioConnection, and null until the first connection.
     * onServiceDisconnected leaves it set; onDestroy clears it. Every use outside the connection
     * callbacks checks it for null, or relies on isPlayingThisPlaylist having checked it.
     */
    private AudioService audioService;
    private AudioServiceReceiver audioServiceReceiver;
    /**
     * cacheServiceBound reflects the live connection. cacheServiceStarted records that onStart has
     * already started and bound the cache service, so a second onStart before the connection
     * arrives does not bind twice. onStop resets both.
     */
    private boolean cacheServiceBound;
    private boolean cacheServiceStarted;
    private AudioCacheService audioCacheService;
    private AudioCacheServiceReceiver audioCacheServiceReceiver;
    private SetRingtoneReceiver setRingtoneReceiver;

    private LocalBroadcastManager localBroadcastManager;
    /**
     * The most recently started sync task, kept so onStop can cancel it. Each startCacheSync
     * replaces it with a fresh task, because an AsyncTask instance can execute only once.
     */
    private CacheSyncTask cacheSyncTask;
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoShoutcast;
    /**
     * Item whose details are being fetched. It is non-null while a lookup is in flight, or while
     * the progress dialog is about to start one. It is saved under "GettingTrackInfo", and on
     * restore it makes onCreate load the playlist with a max age of 0.
     */
    AudioItem trackInfoItem;
    /**
     * The running metadata task. The progress dialog's cancel listener and onDestroy call
     * cancel(true) on it. The completion paths set it to null first, so a late cancel finds
     * nothing to stop.
     */
    TrackInfoTask trackInfoTask;
    /**
     * True from the moment DLG_TRACKINFO is shown until its OK button or cancel clears it.
     * onPrepareDialog fills the dialog only while this is set, and onSaveInstanceState captures
     * the dialog's scroll offset only while it is set.
     */
    boolean showingTrackInfo;
    private View trackInfoView;
    /**
     * Whether the resource arrays describe a playlist that must be expanded through the playlist
     * manager, as decided by Playlist.isExpandable. It controls onRestart's reload, onStop's save
     * and the refresh menu item, and it is kept across recreation.
     */
    private boolean playlistExpandable;
    /**
     * Request to start track 0 once both a playlist and the service exist. onServiceConnected or
     * refreshList consume it and reset it, whichever comes first; autoPlayTrack takes priority
     * over it when set.
     */
    private boolean autoPlayPending;
    /**
     * When false, onCreateOptionsMenu removes the refresh item and leaves refreshMenuItem null, so
     * showRefreshProgress can then only record progressActive.
     */
    private boolean needRefreshAction;
    private PlaylistManagerReceiver playlistManagerReceiver;
    private boolean retainedForConfigChange;
    /**
     * A ringtone request waiting on a permission. The group is 1 for ringtone, 2 for notification
     * and 3 for alarm, and it is also the request code sent to requestPermissions. The item is a
     * playlist index. -1 in either field means nothing is pending, and every dialog outcome resets
     * both.
     */
    private int pendingPermissionGroup = -1, pendingPermissionItem = -1;
    protected RecyclerView recyclerView;
    protected LinearLayoutManager layoutManager;
    private PlayerType playbackMode = PlayerType.STREAM;
    private TextView titleView;
    private SeekBar seekBar;
    private TextView currentTimeView;
    private Toast toast = null;
    private int defaultSeekValue = -536870913;
    private int lastSeekValue = -536870913;
    /**
     * audioBindRequested stops onStart from binding the audio service again while a bind is still
     * outstanding; playTrack and onStop also set or clear it. progressActive remembers a refresh
     * spinner asked for before the menu item existed. blinkVisible flips on each blinkTimer tick.
     */
    private boolean audioServiceBound = false, audioBindRequested = false, ringtoneEnabled = false, notificationEnabled = false, alarmEnabled = false, shareEnabled = true, shareActionVisible = true, progressActive, blinkVisible = false;
    /**
     * Index passed to ActivityUtils.getActivityTitle when share text has to fall back to the
     * activity title.
     */
    int selectedIndex = -1;
    /**
     * The refresh action item, collapsed or expanded to show progress. It stays null until
     * onCreateOptionsMenu finds it, and also when needRefreshAction is false.
     */
    private MenuItem refreshMenuItem;
    /**
     * A Handler built with no arguments binds to the Looper of the thread that creates the
     * activity, which is the main thread. Metadata callbacks post to it so that dialog calls run
     * on the UI thread.
     */
    private final Handler handler = new Handler();
    /**
     * autoPlayTrack comes from the launching intent's "AutoPlayTrack" extra, and only on a fresh
     * start. -1 means no track was requested. It is consumed once by onServiceConnected or
     * refreshList.
     */
    private int displayRotation = -1, autoPlayTrack = -1;
    /**
     * Runs when the audio service binds, which may happen before or after the playlist arrives.
     * When a playlist is already known, it reconciles it with the service's playlist, starts a
     * cache sync and fires any pending autoplay. If the playlist is still null, the
     * PLAYLIST_LOADED handler does that work later.
     */
    private ServiceConnection audioConnection = new ServiceConnection() {
        @Override
        public final void onServiceConnected(ComponentName className, IBinder service) {
            // The binder wraps the service in a WeakBinder reference. The null check below covers
            // the case where that reference yields nothing.
            audioService = (AudioService) ((WeakBinder) service).reference.get();
            audioServiceBound = true;
            if (playlist != null) {
                if (audioService != null) {
                    Playlist pl = audioService.getPlaylist();
                    if (pl != null && pl.size() != 0) {
                        // If the service already plays the same playlist, the activity adopts the
                        // service's object, so both share one current index and state, and the
                        // adapter is repointed at it. If the service has no playlist or an empty
                        // one, the activity's playlist is pushed to the service instead. A
                        // different non-empty playlist in the service is left alone.
                        if (playlist.isSamePlaylist(pl)) {
                            playlist = pl;
                            audioService.playerType = 2;
                            audioService.setAutoPlay(true);
                            PlaylistAdapter2 adapter = (PlaylistAdapter2) recyclerView.getAdapter();
                            if (adapter != null) {
                                adapter.setPlaylist(pl);
                            }
                        }
                    } else {
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 2;
                        audioService.setAutoPlay(true);
                    }
                    startCacheSync();
                    // An explicit track from the intent wins over the generic pending flag. Both
                    // are cleared after use, so a later reconnect does not start playback again.
                    if (autoPlayTrack >= 0) {
                        playTrack(autoPlayTrack);
                        autoPlayTrack = -1;
                        autoPlayPending = false;
                    } else if (autoPlayPending) {
                        playTrack(0);
                        autoPlayPending = false;
                    }
                }
            }
            // Rebuilds the options menu so onPrepareOptionsMenu can show goto_current_track now
            // that the service is known.
            Podcast_1604906226_e0f87a7170.this.supportInvalidateOptionsMenu();
        }

        @Override
        public final void onServiceDisconnected(ComponentName arg0) {
            // Only the flag is cleared here; audioService still points at the old object until
            // onDestroy.
            audioServiceBound = false;
        }
    };
    /**
     * Runs when the cache service binds. It points the service at this activity's cache file,
     * gives the adapter the cache so rows can show download status, and starts a sync that checks
     * cache records against files on storage.
     */
    private ServiceConnection cacheConnection = new ServiceConnection() {
        @Override
        public final void onServiceConnected(ComponentName className, IBinder service) {
            audioCacheService = (AudioCacheService) ((WeakBinder) service).reference.get();
            cacheServiceBound = true;
            // Calls mergeAndDelete with the shared file name, then makes this activity's own file
            // current. onStart repeats the same pair when the service is still bound on a restart.
            // The LOADED receiver reacts to either name by syncing again.
            audioCacheService.mergeAndDelete("audio_cache.dat");
            audioCacheService.setCurrentFile("Podcast_1604906226_e0f87a7170_cache.dat");
            if (audioService != null) {
                if (playlist != null) {
                    if (playlist.isSamePlaylist(audioService.getPlaylist())) {
                        audioService.setAutoPlay(true);
                    }
                }
            }
            PlaylistAdapter2 adapter = (PlaylistAdapter2) recyclerView.getAdapter();
            if (adapter != null) {
                adapter.setCache(audioCacheService);
            }
            startCacheSync();
        }

        @Override
        public final void onServiceDisconnected(ComponentName arg0) {
            // Drops the snapshot and detaches the adapter from the cache, so rows stop reading a
            // service that is gone.
            cacheServiceBound = false;
            cacheSnapshot = null;
            PlaylistAdapter2 adapter = (PlaylistAdapter2) recyclerView.getAdapter();
            if (adapter != null) {
                adapter.setCache((CacheSnapshot) null);
            }
        }
    };
    /**
     * Toggles currentTimeView between visible and invisible on each tick, so the elapsed time
     * blinks. It does nothing until the view has been looked up by setCurrentTimeText.
     */
    private BlinkTimer blinkTimer = new BlinkTimer(new Runnable() {
        @Override
        public final void run() {
            if (currentTimeView != null) {
                currentTimeView.setVisibility(blinkVisible ? View.VISIBLE : View.INVISIBLE);
                blinkVisible = !blinkVisible;
            }
        }
    });
    /**
     * Copies the service position into the seek bar and time label, then reposts itself after 1000
     * ms only while the service is playing, so the updates stop once playback pauses or stops. A
     * position of -1 is passed to the seek bar as is, and the label reads "0:00".
     */
    private Runnable progressUpdater = new Runnable() {
        @Override
        public final void run() {
            if (audioService != null) {
                if (seekBar != null) {
                    final int position = audioService.getPosition();
                    if (position != -1) {
                        seekBar.setProgress(position);
                        setCurrentTimeText(FormatUtils.formatMilliseconds(position));
                    } else {
                        seekBar.setProgress(position);
                        setCurrentTimeText("0:00");
                    }
                    if (audioService.isPlaying()) {
                        seekBar.postDelayed(progressUpdater, 1000);
                    }
                }
            }
        }
    };

    /**
     * Collapses the refresh action view and clears progressActive, so onCreateOptionsMenu does not
     * restart the spinner later.
     */
    private void hideRefreshProgress() {
        if (refreshMenuItem != null) {
            MenuItemCompat.collapseActionView(refreshMenuItem);
        }
        progressActive = false;
    }

    /**
     * True only when the service exists and its playlist is the same playlist as the one shown.
     * Many branches rely on this to know that audioService is non-null.
     */
    private boolean isPlayingThisPlaylist() {
        return (audioService != null) && (playlist != null) && playlist.isSamePlaylist(audioService.getPlaylist());
    }

    /**
     * The playlist goes into the manager's static slot before startService, because the SAVE
     * intent carries only the file name. The manager must therefore take the list from that slot,
     * and a later setCurrentPlaylist before the service runs would change what gets saved.
     */
    private void requestPlaylistSave() {
        Intent intent = new Intent("com.mivorio.dev468896.app500418.Podcast_1604906226_e0f87a7170.PlaylistManager.action.SAVE", null, Podcast_1604906226_e0f87a7170.this, Podcast_1604906226_e0f87a7170_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME", "Podcast_1604906226_e0f87a7170_playlist.json");
        Podcast_1604906226_e0f87a7170_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }

    /**
     * Wraps the play intent for later delivery, for example by the cache service after a download.
     * With flags 0, a PendingIntent that matches an existing one is reused with the old extras, so
     * callers pass a fresh RequestCodes.next() value to keep different tracks apart.
     */
    static PendingIntent createPlaybackPendingIntent(Context context, Playlist playlist, int trackIndex, String title, int requestCode) {
        return PendingIntent.getService(context, requestCode, createPlayIntent(context, playlist, trackIndex, title), 0);
    }

    /**
     * Builds a PLAY intent for AudioService holding the track index, the player type, the playlist
     * id if there is one, the manager's action prefix and a non-empty title. It also carries a
     * PendingIntent that asks the playlist manager to load the saved playlist file, so the service
     * has a way to get the list by itself.
     */
    private static Intent createPlayIntent(Context context, Playlist playlist, int trackIndex, String title) {
        Intent intent = new Intent("com.mivorio.dev468896.app500418.audio.action.PLAY", null, context, AudioService.class);
        intent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", trackIndex);
        intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
        if (playlist != null) {
            intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYLIST_ID", playlist.id);
        }
        intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYLIST_MANAGER_PREFIX", Podcast_1604906226_e0f87a7170_PlaylistManager.getActionPrefix());
        if ((title != null) && !title.isEmpty()) {
            intent.putExtra("com.mivorio.dev468896.app500418.extra.TITLE", title);
        }
        final Intent loadIntent = Podcast_1604906226_e0f87a7170_PlaylistManager.createLoadIntent(context, "Podcast_1604906226_e0f87a7170_playlist.json");
        intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYLIST_LOAD_INTENT", PendingIntent.getService(context, RequestCodes.next(), loadIntent, 0));
        return intent;
    }

    /**
     * Builds share text of the form "title (artist, album, date) uri", leaving out the missing
     * parts, and wraps it in the listening_to string. For example, title "Ep 1", artist "Ann", no
     * album and no date gives "Ep 1 (Ann) " followed by the uri. With no title, only the uri is
     * used, or an empty string if there is no uri.
     */
    private String describeItem(AudioItem audioItem) {
        String string = "";
        if (audioItem != null) {
            String describedItem = audioItem.title;
            if ((describedItem != null) && (describedItem.length() > 0)) {
                String artist = audioItem.artist;
                String album = audioItem.album;
                String year = audioItem.date;
                boolean hasArtist = (artist != null) && (artist.length() > 0);
                boolean hasAlbum = (album != null) && (album.length() > 0);
                boolean hasYear = (year != null) && (year.length() > 0);
                if (hasArtist || hasAlbum || hasYear) {
                    describedItem += " (";
                    if (hasArtist) {
                        describedItem += artist;
                        if (hasAlbum) {
                            describedItem += ", " + album;
                        }
                        if (hasYear) {
                            // The raw date string is parsed by DateParser and formatted as an
                            // abbreviated, locale-aware date. A date that DateParser cannot parse
                            // is not guarded against here.
                            Date date = DateParser.parse(year);
                            describedItem = describedItem + ", " + DateUtils.formatDateTime(this, date.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                        }
                    } else if (hasAlbum) {
                        // In the album-only branch no separator follows the opening parenthesis,
                        // so "Ep 1", album "Live" gives "Ep 1 (Live)".
                        describedItem = describedItem + album;
                        if (hasYear) {
                            Date date = DateParser.parse(year);
                            describedItem = describedItem + ", " + DateUtils.formatDateTime(this, date.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                        }
                    } else if (hasYear) {
                        Date date = DateParser.parse(year);
                        describedItem = describedItem + DateUtils.formatDateTime(this, date.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                    }
                    describedItem += ")";
                }
                // The title is non-empty in this branch, so a space always separates the
                // description from the uri.
                if (describedItem.length() > 0) {
                    describedItem += " ";
                }
                describedItem += audioItem.uri;
                string = describedItem;
            } else {
                String uri = audioItem.uri;
                if ((uri != null) && (uri.length() > 0)) {
                    string = audioItem.uri;
                }
            }
        }
        // Formatting happens even when string is empty, so the caller's length check sees the
        // template text rather than an empty string.
        string = getString(R.string.listening_to, string);
        return string;
    }

    /**
     * Asks the playlist manager to load the saved JSON playlist. maxAgeMillis tells it how old the
     * file may be: onCreate passes 0 when track info is involved and 86400000 (one day) otherwise,
     * and onRestart passes one day. The outcome arrives as PLAYLIST_LOADED or PLAYLIST_NOT_LOADED.
     */
    private void loadPlaylist(long maxAgeMillis) {
        Intent intent = new Intent("com.mivorio.dev468896.app500418.Podcast_1604906226_e0f87a7170.PlaylistManager.action.LOAD", null, Podcast_1604906226_e0f87a7170.this, Podcast_1604906226_e0f87a7170_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME", "Podcast_1604906226_e0f87a7170_playlist.json");
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
        startService(intent);
    }

    /**
     * Called from the downloader's completion callback, which may run off the main thread, so all
     * dialog work is posted to handler. The in-flight markers are cleared at once, before the
     * post, so a save or cancel in between sees no pending lookup.
     */
    private void showTrackInfo(final AudioItem item, final DownloadResult result) {
        trackInfoTask = null;
        trackInfoItem = null;
        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public final void run() {
                    removeDialog(DLG_TRACKINFO_PROGRESS);
                    final String LS = System.getProperty("line.separator");
                    String theTrackInfoShoutcast = "";
                    // A result counts as real only when it is non-null and is not the very
                    // DownloadResult.empty() object, which is compared by reference. In that case
                    // the song title and the listener and bitrate statistics are shown; otherwise
                    // only the item title appears.
                    if ((result != null) && (result != DownloadResult.empty())) {
                        final String statistics = result.getSongTitle();
                        if (statistics.length() > 0) {
                            trackInfoTitle = item.title + LS + LS + statistics;
                        } else {
                            trackInfoTitle = item.title;
                        }
                        // A non-zero online value is shown as online and zero as offline.
                        final boolean isLive = result.online != 0;
                        theTrackInfoShoutcast = getString(isLive ? R.string.metadata_status_online : R.string.metadata_status_offline) +
                                LS + getString(R.string.metadata_current_listeners, result.currentListeners, result.uniqueListeners) +
                                LS + getString(R.string.metadata_peak_listeners, result.peakListeners) +
                                LS + getString(R.string.metadata_max_listeners, result.maxListeners) +
                                LS + getString(R.string.metadata_bitrate, result.bitrate);
                    } else {
                        trackInfoTitle = item.title;
                    }
                    // Artist, album and year are set to empty strings, so onPrepareDialog hides
                    // those sections for streams. The shoutcast section shows only when statistics
                    // were built.
                    trackInfoShoutcast = theTrackInfoShoutcast;
                    trackInfoArtist = "";
                    trackInfoAlbum = "";
                    trackInfoYear = "";
                    trackInfoDescription = item.description;
                    trackInfoScrollY = 0;
                    showingTrackInfo = true;
                    showDialog(DLG_TRACKINFO);
                    isNewBadHtml(item.uri);
                }
            });
        }
    }

    /**
     * Applies the mode in three places: the service, the playlist, and the "REPEAT_MODE"
     * preference, stored as the enum name so it can be read back with valueOf. commit() writes
     * synchronously on the calling thread. A single Toast is reused, so quick repeated taps
     * replace its text instead of queuing new toasts.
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
     * Both buttons share one listener, which tells them apart by the which argument; dismissing
     * the dialog goes to onCancelListener instead.
     */
    private void showRationaleDialog(String rationale, DialogInterface.OnClickListener listener, DialogInterface.OnCancelListener onCancelListener) {
        new AlertDialog.Builder(this).setMessage(rationale).setPositiveButton(android.R.string.ok, listener).setNegativeButton(android.R.string.cancel, listener).setOnCancelListener(onCancelListener).create().show();
    }

    /**
     * True when the url is non-null and differs from the last uri recorded as bad. onPrepareDialog
     * uses it to decide whether a live stream gets a network lookup.
     */
    private boolean isNewBadHtml(String url) {
        return (url != null) && !url.equals(lastBadHtml);
    }

    // Checks whether a cached file is present on external storage
    private boolean isCachedFileAvailable(AudioCacheService cache, String fileName) {
        // A null or empty name counts as absent. The check touches storage, and in this class it
        // is only called from CacheSyncTask's background loop.
        return (cache != null) && (fileName != null) && (fileName.length() > 0)
                && new File(cache.getFilePath(fileName)).exists();
    }

    /**
     * Stores the pending group and item before anything else, because the rationale dialog and the
     * system permission callback run later and read them back. The group doubles as the request
     * code, which onRequestPermissionsResult maps back to a ringtone type. When the permission is
     * already granted, the ringtone is set at once and the pending values are cleared.
     */
    private void requestStoragePermission(final int group, final int itemId) {
        pendingPermissionGroup = group;
        pendingPermissionItem = itemId;
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                showRationaleDialog(getString(R.string.file_save_permission_request),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public final void onClick(DialogInterface dialog, int which) {
                                switch (which) {
                                    case Dialog.BUTTON_POSITIVE:
                                        // Uses the stored field rather than the group parameter,
                                        // so the request code is whatever is pending when the
                                        // button is tapped.
                                        ActivityCompat.requestPermissions(Podcast_1604906226_e0f87a7170.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, pendingPermissionGroup);
                                        break;
                                    case Dialog.BUTTON_NEGATIVE:
                                    default:
                                        pendingPermissionGroup = -1;
                                        pendingPermissionItem = -1;
                                        break;
                                }
                            }
                        },
                        new DialogInterface.OnCancelListener() {
                            @Override
                            public final void onCancel(DialogInterface dialog) {
                                pendingPermissionGroup = -1;
                                pendingPermissionItem = -1;
                            }
                        });
            } else {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, pendingPermissionGroup);
            }
        } else {
            // Permission already held: group 1, 2 or 3 sets a ringtone, notification or alarm
            // sound. Any other group does nothing, and the pending values are still cleared.
            switch (group) {
                case 1:
                    setRingtone(itemId, RingtoneManager.TYPE_RINGTONE);
                    break;
                case 2:
                    setRingtone(itemId, RingtoneManager.TYPE_NOTIFICATION);
                    break;
                case 3:
                    setRingtone(itemId, RingtoneManager.TYPE_ALARM);
                    break;
            }
            pendingPermissionGroup = -1;
            pendingPermissionItem = -1;
        }
    }

    // Applies the stored playlist to the audio service, keeping the current track selected
    private void syncPlaylistWithService(Playlist newPlaylist) {
        if ((audioService != null) && (newPlaylist != null)) {
            Playlist audioPlaylist = audioService.getPlaylist();
            if (audioPlaylist != null) {
                Playlist.prepare();
                if (!audioPlaylist.matches(playlist)) {
                    if (!audioPlaylist.isSamePlaylist(newPlaylist)) {
                        // The service plays a different playlist, so it keeps it and is not handed
                        // this one.
                        return;
                    }
                    int index = audioPlaylist.getCurrentIndex();
                    // Example: the service is on index 3, playing episode X, and the new list
                    // gained one episode at the top. getItem(3) is no longer X, so indexOf finds X
                    // at 4 and the new list's current index becomes 4. If X is gone entirely,
                    // index stays -1 and the new list keeps its own current index.
                    if ((index == -1) || !AudioItem.areSame(newPlaylist.getItem(index), audioService.getCurrentItem())) {
                        // selected track = current track
                        AudioItem pi = audioService.getCurrentItem();
                        if (pi != null) {
                            index = newPlaylist.indexOf(pi);
                            if (index == -1) {
                                index = newPlaylist.indexOfUri(pi.uri);
                            }
                        } else {
                            index = -1;
                        }
                    }
                    if (newPlaylist.isValidIndex(index)) {
                        newPlaylist.setCurrentIndex(index);
                    }
                }
                // The playback state is copied whenever the service has a playlist, even when
                // contents match, so row icons show the real state. The list is then handed to the
                // service, also when the service had no playlist at all.
                newPlaylist.state = audioService.getState();
            }
            audioService.setPlaylist(newPlaylist);
            audioService.playerType = 2;
        }
    }

    /**
     * Stores the text so onSaveInstanceState can restore it, and finds the title view lazily.
     * playTrack and onStop set titleView to null, so the next call looks the view up again.
     */
    private void setStatusText(String statusText) {
        this.statusText = statusText;
        if (titleView == null) {
            titleView = (TextView) findViewById(R.id.track_title);
        }
        if (titleView != null) {
            titleView.setText(statusText);
        }
    }

    /**
     * On Android M and later, changing system sounds needs the user to grant write-settings access
     * on a system screen. The OK button opens that screen for this package with request code 50,
     * and onActivityResult then continues into the storage permission step using the stored group
     * and item.
     */
    private void requestWriteSettingsPermission(final int group, final int itemId) {
        pendingPermissionGroup = group;
        pendingPermissionItem = itemId;
        showRationaleDialog(getString(R.string.write_settings_permission_request),
                new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case Dialog.BUTTON_POSITIVE:
                                Intent intent = new Intent("android.settings.action.MANAGE_WRITE_SETTINGS");
                                intent.setData(Uri.parse("package:com.mivorio.dev468896.app500418"));
                                startActivityForResult(intent, 50);
                                break;
                            case Dialog.BUTTON_NEGATIVE:
                            default:
                                pendingPermissionGroup = -1;
                                pendingPermissionItem = -1;
                                break;
                        }
                    }
                },
                new DialogInterface.OnCancelListener() {
                    @Override
                    public final void onCancel(DialogInterface dialog) {
                        pendingPermissionGroup = -1;
                        pendingPermissionItem = -1;
                    }
                });
    }

    /**
     * Checks, in order: external storage is mounted, a playlist exists, the index is valid, the
     * item is not a live stream, and a ringtone (but not a notification or alarm sound) needs a
     * phone radio. Each failure shows its own toast. On success the item, the playlist folder and
     * the type go to SetRingtoneService, which reports back through the broadcasts that
     * SetRingtoneReceiver listens for.
     */
    private void setRingtone(final int itemId, final int ringtoneType) {
        if (isStorageMounted()) {
            if (playlist != null) {
                AudioItem audioItem = null;
                if (playlist.isValidIndex(itemId)) {
                    audioItem = playlist.getItem(itemId);
                }
                if (audioItem != null) {
                    if (audioItem.type.isLiveStream()) {
                        Toast.makeText(this, getString(R.string.unable_to_set_live_stream, ringtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
                    } else if (!hasTelephony() && (ringtoneType == RingtoneManager.TYPE_RINGTONE)) {
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                    } else {
                        Intent serviceIntent = new Intent(this, SetRingtoneService.class);
                        serviceIntent.putExtra("com.mivorio.dev468896.app500418.SetRingtoneService.AUDIO_ITEM", audioItem);
                        serviceIntent.putExtra("com.mivorio.dev468896.app500418.SetRingtoneService.AUDIO_FOLDER", playlist.folder);
                        serviceIntent.putExtra("com.mivorio.dev468896.app500418.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
                        startService(serviceIntent);
                    }
                } else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, ringtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Sets the playlist's current index before handing the playlist to the service, so the service
     * sees the chosen track as current. The item comes from the adapter, so a position the adapter
     * cannot resolve does nothing. When audioService is null, only the index changes and nothing
     * plays.
     */
    private void playTrack(int position) {
        if (playlist != null) {
            playlist.setCurrentIndex(position);
        }
        PlaylistAdapter2 adapter = (PlaylistAdapter2) recyclerView.getAdapter();
        AudioItem audioItem = (adapter != null) ? adapter.getItem(position) : null;
        if (audioItem != null) {
            if (audioService != null) {
                audioService.setPlaylist(playlist);
                audioService.playerType = 2;
                audioService.setAutoPlay(true);
                Intent serviceIntent = new Intent(audioService.getPlayAction(), null, Podcast_1604906226_e0f87a7170.this, audioService.getClass());
                serviceIntent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", position);
                if (audioCacheService != null) {
                    // Resumes from the position the cache service saved for this uri. Negative
                    // values are not sent, so the service starts at its default position.
                    int seekTo = audioCacheService.getPosition(audioItem.uri);
                    if (seekTo >= 0) {
                        serviceIntent.putExtra("com.mivorio.dev468896.app500418.extra.SEEK_TO", seekTo);
                    }
                }
                startService(serviceIntent);
                titleView = null;
                // A play started before the service is bound also binds it, so onServiceConnected
                // can wire up the connection. audioBindRequested stops onStart from binding a
                // second time.
                if (!audioServiceBound) {
                    audioBindRequested = true;
                    bindService(serviceIntent, audioConnection, Context.BIND_AUTO_CREATE);
                }
            }
        }
    }

    /**
     * Maps the three RingtoneManager types to display names. Any other value throws
     * IllegalArgumentException, so callers must pass only TYPE_RINGTONE, TYPE_NOTIFICATION or
     * TYPE_ALARM.
     */
    private String ringtoneTypeName(int ringtoneType) {
        int resId;
        switch (ringtoneType) {
            case RingtoneManager.TYPE_RINGTONE:
                resId = R.string.ringtone;
                break;
            case RingtoneManager.TYPE_NOTIFICATION:
                resId = R.string.notification_sound;
                break;
            case RingtoneManager.TYPE_ALARM:
                resId = R.string.alarm_sound;
                break;
            default:
                throw new IllegalArgumentException("Invalid type: " + ringtoneType);
        }
        return getString(resId);
    }

    /**
     * Finds the elapsed-time view on first use. onStop does not clear this cached view, unlike
     * titleView and seekBar.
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
     * Starts a new sync each time, because an AsyncTask cannot be executed twice. The previous
     * task is replaced without being cancelled, so two syncs can run at once; each one's
     * onPostExecute redraws on its own.
     */
    private void startCacheSync() {
        cacheSyncTask = new CacheSyncTask();
        if (cacheSyncTask != null) {
            cacheSyncTask.execute();
        }
    }

    /**
     * Returns "podcast_event", lowercased from the activity type literal.
     */
    private static String getEventCategory() {
        return "Podcast".toLowerCase() + "_event";
    }

    /**
     * Builds a playlist shell with this list's id, manual source, current shuffle mode, repeat off
     * and the episode activity class, and places it in the manager's static slot. The EXPAND
     * intent then names the four resource arrays to expand from and asks the manager to save the
     * result. The spinner started here is stopped by the PLAYLIST_EXPANDED broadcast, or by an
     * ERROR broadcast with ERROR_EXPANDING.
     */
    private void expandPlaylist() {
        Intent intent = new Intent("com.mivorio.dev468896.app500418.Podcast_1604906226_e0f87a7170.PlaylistManager.action.EXPAND", null, getApplicationContext(), Podcast_1604906226_e0f87a7170_PlaylistManager.class);
        Playlist.PlaylistExpander builder = new Playlist.PlaylistExpander(this);
        builder.id = "Podcast_1604906226_e0f87a7170/podcast_playlist_126";
        builder.source = Playlist.PlaylistSource.MANUAL;
        builder.shuffleMode = currentShuffleMode();
        builder.repeatMode = Playlist.RepeatMode.OFF;
        builder.activityClassName = "com.mivorio.dev468896.app500418.Podcast_1604906226_e0f87a7170_Episode";
        Podcast_1604906226_e0f87a7170_PlaylistManager.setCurrentPlaylist(builder.build());
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILES_RES_ID", R.array.Podcast_1604906226_e0f87a7170_track_files);
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.TITLES_RES_ID", R.array.Podcast_1604906226_e0f87a7170_track_titles);
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Podcast_1604906226_e0f87a7170_track_descriptions);
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Podcast_1604906226_e0f87a7170_track_types);
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME", "Podcast_1604906226_e0f87a7170_playlist.json");
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
        startService(intent);
        showRefreshProgress();
    }

    /**
     * Creates the adapter on first use; later calls give the existing adapter the new playlist
     * and, if bound, the cache. The saved scroll position is restored, then any requested autoplay
     * runs.
     */
    private void refreshList() {
        if (recyclerView == null) {
            return;
        }
        if (recyclerView.getAdapter() == null) {
            recyclerView.setAdapter(new PlaylistAdapter2(this, this, this, playlist, audioCacheService, R.layout.podcast_list_row_podcast_1604906226_e0f87a7170));
        } else {
            PlaylistAdapter2 adapter = (PlaylistAdapter2) recyclerView.getAdapter();
            if (adapter != null) {
                adapter.setPlaylist(playlist);
                if (audioCacheService != null) {
                    adapter.setCache(audioCacheService);
                }
            }
        }
        restoreScrollPosition();
        if ((playlist != null) && (audioService != null)) {
            if (autoPlayTrack >= 0) {
                boolean isPlayingThisPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
                // Since && binds tighter than ||, playback starts when the service is stopped, or
                // when it is paused on a different playlist. A pause on this playlist is left
                // alone. autoPlayTrack is cleared either way, so the request fires at most once.
                if (audioService.isStopped() || audioService.isPaused() && !isPlayingThisPlaylist) {
                    playTrack(autoPlayTrack);
                }
                autoPlayTrack = -1;
            } else {
                // Without an explicit track, this returns early and keeps autoPlayPending
                // untouched unless autoplay was requested.
                if (!autoPlayPending) {
                    return;
                }
                boolean isPlayingThisPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
                if (audioService.isStopped() || audioService.isPaused() && !isPlayingThisPlaylist) {
                    playTrack(0);
                }
            }
            autoPlayPending = false;
        }
    }

    /**
     * Gives the shuffle mode stamped onto playlists built in onCreate and expandPlaylist and onto
     * playlists arriving from the manager; the shuffle indicator click also reads it.
     */
    private Playlist.ShuffleMode currentShuffleMode() {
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
     * getPreferences(0) is this activity's private preferences file, so the saved row index is not
     * shared with other screens. A missing value scrolls to row 0.
     */
    private void restoreScrollPosition() {
        SharedPreferences preferences = getPreferences(0);
        if (preferences != null) {
            int listIndex = preferences.getInt("listIndex", 0);
            if (layoutManager != null) {
                layoutManager.scrollToPosition(listIndex);
            }
        }
    }

    /**
     * findFirstCompletelyVisibleItemPosition returns -1 when no row is fully visible, for example
     * when one tall row fills the screen, so row 0 is stored instead. The playlist state name and
     * current index are saved alongside the row and committed synchronously.
     */
    private void saveScrollPosition() {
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
     * Below Android M no runtime grant exists for writing settings, so the check passes.
     */
    private boolean canWriteSettings() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? Settings.System.canWrite(this) : true;
    }

    /**
     * A missing TelephonyManager counts as having telephony. Only PHONE_TYPE_NONE, as on a
     * Wi-Fi-only tablet, makes setRingtone refuse the ringtone type.
     */
    private boolean hasTelephony() {
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        return telephonyManager == null || telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    private static boolean isStorageMounted() {
        final String state = Environment.getExternalStorageState();
        return Environment.MEDIA_MOUNTED.equals(state);
    }

    /**
     * If the menu item exists, its action view is expanded at once. Otherwise progressActive
     * records the request, and onCreateOptionsMenu replays it once the item is found.
     */
    private void showRefreshProgress() {
        if (refreshMenuItem != null) {
            MenuItemCompat.expandActionView(refreshMenuItem);
            progressActive = false;
        } else {
            progressActive = true;
        }
    }

    @Override
    protected final void applyColors(int position, int duration) {
        if (position != -1) {
            lastPlaybackPosition = position;
        }
    }

    /**
     * The menu differs by item kind. Remote items not yet downloaded get cache actions (download,
     * cancel, stream). Local or downloaded items get play, pause and stop driven by
     * playlist.state, plus delete when downloaded. Menu item ids carry the playlist
     * position, which onContextItemSelected reads back.
     */
    @Override
    public final void onCreateItemContextMenu(ContextMenu contextMenu, int position) {
        if ((playlist != null) && playlist.isValidIndex(position)) {
            AudioItem audioItem = playlist.getItem(position);
            if (audioItem != null) {
                contextMenu.setHeaderTitle(audioItem.title);
            } else {
                contextMenu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            if (audioCacheService != null) {
                // isCurrentTrack starts true and is cleared below unless the service plays this
                // playlist and this row is its current index. That also means audioService is
                // non-null wherever isCurrentTrack is still true.
                boolean isCurrentTrack = true;
                // Remote, non-live, uncached items take the download-oriented branch. Local or
                // cached items, and live streams, take the playback branch below.
                if ((audioItem != null) && audioItem.isRemote() && !audioItem.isLiveStream() && !audioCacheService.isCached(audioItem.uri)) {
                    if (showCacheActions) {
                        String uri = audioItem.uri;
                        CacheItem.CacheStatus status;
                        // Download is offered only when the status is none of QUEUED, DOWNLOADING,
                        // DOWNLOADED or PLAYING. Download-and-play is also hidden while the item
                        // is STREAMING.
                        boolean needsDownload = (audioCacheService != null)
                                && ((status = audioCacheService.getStatus(uri)) != CacheItem.CacheStatus.QUEUED)
                                && (status != CacheItem.CacheStatus.DOWNLOADING)
                                && (status != CacheItem.CacheStatus.DOWNLOADED)
                                && (status != CacheItem.CacheStatus.PLAYING);
                        if (needsDownload) {
                            if (audioCacheService.getStatus(audioItem.uri) != CacheItem.CacheStatus.STREAMING) {
                                contextMenu.add(GroupId.DOWNLOAD_AND_PLAY, position, Menu.NONE, R.string.audio_context_menu_download_and_play);
                            }
                            contextMenu.add(GroupId.DOWNLOAD, position, Menu.NONE, R.string.audio_context_menu_download);
                        }
                    }
                    String uri = audioItem.uri;
                    boolean isDownloading = (audioCacheService != null) && (audioCacheService.getStatus(uri) == CacheItem.CacheStatus.DOWNLOADING);
                    if (isDownloading) {
                        contextMenu.add(GroupId.CANCEL_DOWNLOAD, position, Menu.NONE, R.string.audio_context_menu_cancel_download);
                    }
                    String streamUri = audioItem.uri;
                    CacheItem.CacheStatus streamStatus;
                    // Stream is offered under the same kind of test, but it excludes STREAMING
                    // instead of QUEUED, so a queued item can still be streamed.
                    boolean isStreamable = (audioCacheService != null)
                            && ((streamStatus = audioCacheService.getStatus(streamUri)) != CacheItem.CacheStatus.STREAMING)
                            && (streamStatus != CacheItem.CacheStatus.DOWNLOADING)
                            && (streamStatus != CacheItem.CacheStatus.DOWNLOADED)
                            && (streamStatus != CacheItem.CacheStatus.PLAYING);
                    if (isStreamable) {
                        contextMenu.add(GroupId.STREAM, position, Menu.NONE, R.string.audio_context_menu_stream);
                    }
                    if (!isPlayingThisPlaylist() || !playlist.isCurrentIndex(position)) {
                        isCurrentTrack = false;
                    }
                    if (isCurrentTrack && audioService.isPlaying()) {
                        contextMenu.add(GroupId.PAUSE, position, Menu.NONE, R.string.audio_context_menu_pause);
                    }
                    // Stop applies while the current track is playing or paused, and rewind only
                    // once the service position is past 0. For other rows, rewind depends on a
                    // resume position saved in the cache service.
                    if (isCurrentTrack && (audioService.isPlaying() || audioService.isPaused())) {
                        contextMenu.add(GroupId.STOP, position, Menu.NONE, R.string.audio_context_menu_stop);
                        if ((audioService != null) && (audioService.getPosition() > 0)) {
                            contextMenu.add(GroupId.REWIND, position, Menu.NONE, R.string.audio_context_menu_rewind);
                        }
                    } else if (audioCacheService.getPosition(audioItem.uri) > 0) {
                        contextMenu.add(GroupId.REWIND, position, Menu.NONE, R.string.audio_context_menu_rewind);
                    }
                } else {
                    if (!isPlayingThisPlaylist() || !playlist.isCurrentIndex(position)) {
                        isCurrentTrack = false;
                    }
                    // This branch reads playlist.state rather than asking the service. Play is
                    // hidden only while this very row is playing; Pause also covers Preparing;
                    // Stop is offered in any state except Stopped.
                    AudioService.PlaybackState playbackState = playlist.state;
                    if (!isCurrentTrack || (playbackState != AudioService.PlaybackState.Playing)) {
                        contextMenu.add(GroupId.PLAY, position, Menu.NONE, R.string.audio_context_menu_play);
                    }
                    if (isCurrentTrack) {
                        if ((playbackState == AudioService.PlaybackState.Playing) || (playbackState == AudioService.PlaybackState.Preparing)) {
                            contextMenu.add(GroupId.PAUSE, position, Menu.NONE, R.string.audio_context_menu_pause);
                        }
                        if (playbackState != AudioService.PlaybackState.Stopped) {
                            contextMenu.add(GroupId.STOP, position, Menu.NONE, R.string.audio_context_menu_stop);
                        }
                        if ((audioService != null) && (audioService.getPosition() > 0)) {
                            contextMenu.add(GroupId.REWIND, position, Menu.NONE, R.string.audio_context_menu_rewind);
                        }
                    } else if (audioCacheService.getPosition(audioItem.uri) > 0) {
                        contextMenu.add(GroupId.REWIND, position, Menu.NONE, R.string.audio_context_menu_rewind);
                    }
                    // Delete appears only for items the cache service reports as cached.
                    if ((audioItem != null) && audioCacheService.isCached(audioItem.uri)) {
                        contextMenu.add(GroupId.DELETE, position, Menu.NONE, R.string.audio_context_menu_delete);
                    }
                }
            }
            // Share is added in every case when shareEnabled is set, even when audioCacheService
            // is not bound and no playback entries were added.
            if (shareEnabled) {
                contextMenu.add(GroupId.SHARE, position, Menu.NONE, R.string.audio_context_menu_share);
            }
        }
    }

    @Override
    protected final boolean isHomeActivity() {
        return false;
    }

    /**
     * Returns the class names from the activity_000_classes string array.
     */
    @Override
    public final String[] getActivityClasses() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected final String getActivityType() {
        return "Podcast";
    }

    @Override
    public final void onItemClick(int position) {
        if (position < 0)
            return;

        Intent intent = new Intent(this, Podcast_1604906226_e0f87a7170_Episode.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("TRACK_INDEX", position);
        Podcast_1604906226_e0f87a7170_PlaylistManager.setCurrentPlaylist(playlist);
        AdLoader.showInterstitial(this, new IntentLauncher(this, intent));
    }

    @Override
    protected final String getActivityTitle() {
        return getString(R.string.Podcast_1604906226_e0f87a7170_activity_title);
    }

    @Override
    protected final boolean isAdEnabled() {
        // Asks the shared static helper with the key "none".
        MivorioActivity.AdHelper checker = activityHelper;
        return checker.isEnabled(this, "none");
    }

    @Override
    protected final void setContentLayout() {
        setContentView(R.layout.audio_main);
    }

    @Override
    public final void loadAds() {
        super.loadAds();
        LinearLayout topLayout = (LinearLayout) findViewById(R.id.contentAdLayout);
        AdLoader.loadBanner(this, topLayout);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 50) {
            if (canWriteSettings()) {
                if ((pendingPermissionGroup != -1) && (pendingPermissionItem != -1)) {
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

    @Override
    public void onClick(View view) {
        if (view != null) {
            int id = view.getId();
            if (id == R.id.play) {
                if (audioService != null) {
                    audioService.setPlaylist(playlist);
                    audioService.playerType = 2;
                    Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                    intent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
                    intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
                    startService(intent);
                    getEventCategory();
                    getString(R.string.Podcast_1604906226_e0f87a7170_activity_title);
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
            } else if (id == R.id.next) {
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
        int itemId = item.getItemId();
        if (itemId == -1) {
            return super.onContextItemSelected(item);
        }
        int groupId = item.getGroupId();
        if (groupId == 6) {
            if (playlist != null) {
                AudioItem audioItem = playlist.getItem(itemId);
                if (audioItem != null) {
                    trackInfoItem = audioItem;
                    // Only the item is recorded here. onPrepareDialog for this id reads it and
                    // starts the matching metadata task.
                    showDialog(DLG_TRACKINFO_PROGRESS);
                }
            }
            return true;
        }
        boolean logEvent = false;
        switch (groupId) {
            case 1:
                if (ringtoneEnabled) {
                    if (canWriteSettings()) {
                        requestStoragePermission(1, itemId);
                    } else {
                        requestWriteSettingsPermission(1, itemId);
                    }
                }
                break;
            case 2:
                if (notificationEnabled) {
                    if (canWriteSettings()) {
                        requestStoragePermission(2, itemId);
                    } else {
                        requestWriteSettingsPermission(2, itemId);
                    }
                }
                break;
            case 3:
                if (alarmEnabled) {
                    if (canWriteSettings()) {
                        requestStoragePermission(3, itemId);
                    } else {
                        requestWriteSettingsPermission(3, itemId);
                    }
                }
                break;
            case GroupId.SHARE:
                if (shareEnabled) {
                    Intent intent = null;
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(itemId);
                        if (audioItem != null) {
                            String text = describeItem(audioItem);
                            // Falls back to the activity title when the description came out
                            // empty.
                            if (text.length() == 0) {
                                text = getString(R.string.listening_to, ActivityUtils.getActivityTitle(this, selectedIndex));
                            }
                            intent = new Intent("android.intent.action.SEND");
                            intent.setType("text/plain");
                            intent.putExtra("android.intent.extra.TEXT", text);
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
            case GroupId.DOWNLOAD_AND_PLAY:
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(itemId);
                    if ((audioItem != null) && audioItem.isRemote() && !audioItem.type.isLiveStream()) {
                        // A fresh request code for each download keeps this PendingIntent separate
                        // from earlier ones for other tracks, whose extras would otherwise be
                        // reused.
                        int requestCode = RequestCodes.next();
                        PendingIntent playIntent = createPlaybackPendingIntent(this, playlist, itemId, audioItem.title, requestCode);
                        if (playIntent != null) {
                            // With the service bound, the download is requested directly.
                            // Otherwise a DOWNLOAD intent with the uri, autoplay flag and play
                            // intent starts the service, so it works before binding finishes.
                            if (audioCacheService != null) {
                                audioCacheService.download(audioItem.uri, false, true, playIntent);
                            } else {
                                Intent downloadIntent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                downloadIntent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", audioItem.uri);
                                downloadIntent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY", true);
                                downloadIntent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY_INTENT", playIntent);
                                startService(downloadIntent);
                            }
                            logEvent = true;
                        } else {
                            Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
                        }
                    }
                }
                break;
            case GroupId.DOWNLOAD:
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(itemId);
                    // Live streams and local items are not downloaded. Unlike download-and-play,
                    // this path passes no play intent, and autoplay is false.
                    if ((audioItem != null) && audioItem.isRemote() && !audioItem.type.isLiveStream()) {
                        if (audioCacheService == null) {
                            Intent downloadIntent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                            downloadIntent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", audioItem.uri);
                            downloadIntent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY", false);
                            startService(downloadIntent);
                        } else {
                            audioCacheService.download(audioItem.uri, false);
                        }
                    }
                }
                break;
            case GroupId.CANCEL_DOWNLOAD:
                if ((playlist != null) && (audioCacheService != null)) {
                    AudioItem audioItem = playlist.getItem(itemId);
                    if (audioItem != null) {
                        audioCacheService.cancelDownload(audioItem.uri);
                    }
                }
                break;
            case GroupId.STREAM:
            // Stream and play share one path: playTrack decides, through the cache status and the
            // service, how the item is played.
            case GroupId.PLAY:
                playTrack(itemId);
                logEvent = true;
                break;
            case GroupId.PAUSE:
                // Pause and stop act only when the tapped row is the track the service is on in
                // this playlist, so a stale menu cannot pause some other track.
                if ((audioService != null) && (playlist != null) && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(itemId)) {
                    audioService.playerType = 2;
                    audioService.setAutoPlay(true);
                    startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
                }
                break;
            case GroupId.STOP:
                if ((audioService != null) && (playlist != null) && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(itemId)) {
                    audioService.playerType = 2;
                    audioService.setAutoPlay(true);
                    startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                }
                break;
            case GroupId.REWIND:
                // For the current track, the service seeks to 0 and the saved resume position is
                // cleared. For any other track, only the saved position is cleared, and it can
                // only be cleared while the cache service is bound. The rows are redrawn when
                // either happened, so rewind entries and progress refresh.
                if ((audioService != null) && (playlist != null)) {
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
            case GroupId.DELETE:
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(itemId);
                    if (audioItem != null) {
                        // Deleting works whether or not the cache service is bound. The DELETED
                        // broadcast then tells the user if the uri belongs to this list.
                        if (audioCacheService == null) {
                            Intent deleteIntent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                            deleteIntent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", audioItem.uri);
                            startService(deleteIntent);
                        } else {
                            audioCacheService.delete(audioItem.uri);
                        }
                    }
                }
                break;
            default:
                return super.onContextItemSelected(item);
        }
        if (logEvent) {
            getEventCategory();
            getString(R.string.Podcast_1604906226_e0f87a7170_activity_title);
        }
        return true;
    }

    /**
     * Handles AudioService broadcasts, but only while the service plays this activity's playlist;
     * broadcasts about other playlists are dropped. State changes redraw all rows, position
     * changes move the seek bar and time label, and errors replace the title text.
     */
    public class AudioServiceReceiver extends BroadcastReceiver {
        public AudioServiceReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if (Podcast_1604906226_e0f87a7170.this.isPlayingThisPlaylist()) {
                if ("com.mivorio.dev468896.app500418.broadcast.STATE_CHANGED".equals(action)) {
                    final String state = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.STATE");
                    final int streamType = intent.getIntExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 0);
                    RecyclerView.Adapter adapter = recyclerView.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else if ("com.mivorio.dev468896.app500418.broadcast.POSITION_CHANGED".equals(action)) {
                    if (seekBar != null) {
                        final int position = intent.getIntExtra("com.mivorio.dev468896.app500418.extra.SEEK_POSITION", 0);
                        seekBar.setProgress(position);
                        setCurrentTimeText(FormatUtils.formatMilliseconds(position));
                    }
                } else if ("com.mivorio.dev468896.app500418.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                } else if ("com.mivorio.dev468896.app500418.broadcast.TRACK_CHANGED".equals(action)) {
                } else if ("com.mivorio.dev468896.app500418.broadcast.ERROR".equals(action)) {
                    final String message = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.ERROR_MESSAGE");
                    if (message != null) {
                        setStatusText(message);
                    }
                }
            }
        }
    }

    /**
     * Handles cache broadcasts regardless of which playlist is playing. Status changes redraw the
     * rows, deletions of this list's items show a toast, a LOADED for either cache file starts a
     * new sync, and errors with non-empty text are shown as a toast.
     */
    public class AudioCacheServiceReceiver extends BroadcastReceiver {
        public AudioCacheServiceReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action) || "com.mivorio.dev468896.app500418.AudioCache.broadcast.DOWNLOADED".equals(action)) {
                String uri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
                if (uri != null) {
                    if (uri.length() > 0) {
                        if (playlist != null) {
                            playlist.indexOfUri(uri);
                        }
                    }
                }
            } else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.DELETED".equals(action)) {
                String uri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
                if (uri != null) {
                    if (uri.length() > 0) {
                        if (playlist != null) {
                            int index = playlist.indexOfUri(uri);
                            if (index != -1) {
                                Toast.makeText(Podcast_1604906226_e0f87a7170.this, R.string.downloaded_file_deleted, Toast.LENGTH_LONG).show();
                            }
                        }
                    }
                }
            } else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.LOADED".equals(action)) {
                String filename = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FILENAME");
                if (filename != null) {
                    // Only the shared file and this activity's file matter. Cache files loaded for
                    // other screens are ignored.
                    if (filename.equals("audio_cache.dat") || filename.equals("Podcast_1604906226_e0f87a7170_cache.dat")) {
                        startCacheSync();
                        RecyclerView.Adapter adapter = recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
            } else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.CANCELLED".equals(action)) {
            } else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.ERROR".equals(action)) {
                String message = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.ERROR_MESSAGE");
                if (message != null) {
                    if (message.length() > 0) {
                        Toast.makeText(Podcast_1604906226_e0f87a7170.this, message, Toast.LENGTH_LONG).show();
                    }
                }
            }
        }
    }

    /**
     * Registered in onStart and unregistered in onStop, so SetRingtoneService's two result actions
     * reach this activity only while it is started.
     */
    public class SetRingtoneReceiver extends BroadcastReceiver {
        public SetRingtoneReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if ("com.mivorio.dev468896.app500418.SetRingtoneService.RINGTONE_SET".equals(action)) {
            } else if ("com.mivorio.dev468896.app500418.SetRingtoneService.ERROR".equals(action)) {
            }
        }
    }

    /**
     * Reacts to the playlist manager. A loaded or expanded playlist replaces the field and is
     * reconciled with the service and shown; a failed load falls back to expanding from resources;
     * an expansion error stops the spinner and tells the user.
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver {
        public PlaylistManagerReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if ("com.mivorio.dev468896.app500418.Podcast_1604906226_e0f87a7170.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
                // Worked out before the swap, against the old playlist. A service with no playlist
                // counts as playing this one, so it is handed the new list below.
                final boolean isPlayingPlaylist = (audioService != null) && ((audioService.getPlaylist() == null) || audioService.getPlaylist().isSamePlaylist(playlist));
                // Repeat is set to OFF on every load, whatever the stored preference says.
                final Playlist.RepeatMode repeatMode = Playlist.RepeatMode.OFF;
                final Playlist.ShuffleMode shuffleMode = currentShuffleMode();
                final Playlist newPlaylist = Podcast_1604906226_e0f87a7170_PlaylistManager.getCurrentPlaylist();
                if (newPlaylist != null) {
                    playlist = newPlaylist;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;
                    // Order matters: the service is synced first so the current track carries
                    // over, then the list is rebuilt, which may autoplay, then the merged list is
                    // saved back to its file.
                    syncPlaylistWithService(playlist);
                    refreshList();
                    requestPlaylistSave();
                    if (isPlayingPlaylist) {
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 2;
                    }
                    supportInvalidateOptionsMenu();
                }
            } else if ("com.mivorio.dev468896.app500418.Podcast_1604906226_e0f87a7170.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
                // No usable saved file, so the playlist is built again from the resource arrays.
                expandPlaylist();
            } else if ("com.mivorio.dev468896.app500418.Podcast_1604906226_e0f87a7170.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
                final boolean isPlayingPlaylist = (audioService != null) && ((audioService.getPlaylist() == null) || audioService.getPlaylist().isSamePlaylist(playlist));
                final Playlist.RepeatMode repeatMode = Playlist.RepeatMode.OFF;
                final Playlist.ShuffleMode shuffleMode = currentShuffleMode();
                final Playlist newPlaylist = Podcast_1604906226_e0f87a7170_PlaylistManager.getCurrentPlaylist();
                if (newPlaylist != null) {
                    playlist = newPlaylist;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;
                    syncPlaylistWithService(playlist);
                    refreshList();
                    if (isPlayingPlaylist) {
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 2;
                    }
                    supportInvalidateOptionsMenu();
                }
                // The spinner stops even when the manager returned no playlist.
                hideRefreshProgress();
            } else if ("com.mivorio.dev468896.app500418.Podcast_1604906226_e0f87a7170.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
            } else if ("com.mivorio.dev468896.app500418.Podcast_1604906226_e0f87a7170.PlaylistManager.broadcast.ERROR".equals(action)) {
                final String statusText = intent.getStringExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.STATUS");
                if (statusText != null) {
                    // valueOf throws IllegalArgumentException for a name the enum lacks, so the
                    // extra must hold an exact PlaylistStatus name. Statuses other than
                    // ERROR_EXPANDING are ignored.
                    final PlaylistStatus status = PlaylistStatus.valueOf(statusText);
                    switch (status) {
                        case ERROR_EXPANDING:
                            hideRefreshProgress();
                            // The feed could not be had: say so rather than leave the list empty.
                            Toast.makeText(Podcast_1604906226_e0f87a7170.this, R.string.playback_error_no_playlist, Toast.LENGTH_LONG).show();
                            break;
                        default:
                            break;
                    }
                }
            }
        }
    }

    /**
     * Runs off the main thread to check cache records against files on storage and against what
     * the audio service is doing. It returns whether any record changed, so onPostExecute redraws
     * only when needed. The fields are read once at the start, but playlist is read again on each
     * pass through the loop.
     */
    final class CacheSyncTask extends AsyncTask<Void, Void, Boolean> {
        public CacheSyncTask() {
        }

        @Override
        protected final Boolean doInBackground(Void... params) {
            boolean changed = false;
            // Local copies keep the loop working with one service instance even if onStop or
            // onDestroy clear the fields while it runs.
            final AudioCacheService cache = audioCacheService;
            final AudioService audioService = Podcast_1604906226_e0f87a7170.this.audioService;
            if ((playlist != null) && (cache != null)) {
                final boolean storageEnabled = StorageUtils.isStorageAvailable();
                final boolean downloadsEnabled = StorageUtils.isStreamAllowed();
                if (audioService != null) {
                    final boolean isPlayingPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
                    // Only the track the service is currently on, in this playlist, can match;
                    // AudioItem.empty() is used otherwise. addSeekPosition is only relied on
                    // together with isPlayingPlaylist below.
                    final AudioItem seekTrack = isPlayingPlaylist ? audioService.getCurrentItem() : AudioItem.empty();
                    // isCancelled is checked before each item, so cancel(true) from onStop ends
                    // the loop between items.
                    for (int i = 0, cnt = playlist.size(); (!isCancelled() && (i < cnt)); i++) {
                        final AudioItem item = playlist.getItem(i);
                        if (item != null) {
                            final String uri = item.uri;
                            final boolean addSeekPosition = item.isSameAs(seekTrack);
                            if (cache.contains(uri)) {
                                final CacheItem cacheItem = cache.getCacheItem(uri);
                                // Check external cached files for existence
                                if (cacheItem.downloaded) {
                                    boolean fileExists = storageEnabled && isCachedFileAvailable(cache, cacheItem.fileName);
                                    if (!fileExists) {
                                        cache.setDownloaded(uri, false);
                                        changed = true;
                                    }
                                } else if (cacheItem.status == CacheItem.CacheStatus.DOWNLOADED) {
                                    boolean fileExists = storageEnabled && isCachedFileAvailable(cache, cacheItem.fileName);
                                    if (fileExists) {
                                        cache.setDownloaded(uri, true);
                                    } else {
                                        cache.setStatus(uri, CacheItem.CacheStatus.NONE);
                                    }
                                    changed = true;
                                }
                                final CacheItem.CacheStatus cacheStatus = cacheItem.status;
                                // Queued downloads are restarted when streaming is allowed, but
                                // only for remote, non-live items.
                                if (downloadsEnabled && (cacheStatus == CacheItem.CacheStatus.QUEUED)) {
                                    if (item.isRemote()) {
                                        if (!item.type.isLiveStream()) {
                                            cache.download(item.uri, false);
                                        }
                                    }
                                } else if ((cacheStatus == CacheItem.CacheStatus.PLAYING) || (cacheStatus == CacheItem.CacheStatus.STREAMING)) {
                                    if (!isPlayingPlaylist || !addSeekPosition) {
                                        cache.setStatus(uri, CacheItem.CacheStatus.STOPPED);
                                        changed = true;
                                    }
                                }
                            }
                            // The current track's status is taken from the service: STREAMING or
                            // PLAYING while playing, PAUSED while paused, and unchanged otherwise.
                            if (isPlayingPlaylist && addSeekPosition) {
                                if (audioService.isPlaying()) {
                                    if (audioService.isStreaming()) {
                                        cache.setStatus(uri, CacheItem.CacheStatus.STREAMING);
                                    } else {
                                        cache.setStatus(uri, CacheItem.CacheStatus.PLAYING);
                                    }
                                    changed = true;
                                } else if (audioService.isPaused()) {
                                    cache.setStatus(uri, CacheItem.CacheStatus.PAUSED);
                                    changed = true;
                                }
                            }
                        }
                    }
                } else {
                    // Without an audio service only the file checks run; playback statuses are not
                    // touched.
                    for (int i = 0, cnt = playlist.size(); (!isCancelled() && (i < cnt)); i++) {
                        final AudioItem item = playlist.getItem(i);
                        if (item != null) {
                            final String uri = item.uri;
                            if (cache.contains(uri)) {
                                final CacheItem cacheItem = cache.getCacheItem(uri);
                                // Check external cached files for existence
                                if (cacheItem.downloaded) {
                                    boolean fileExists = storageEnabled && isCachedFileAvailable(cache, cacheItem.fileName);
                                    if (!fileExists) {
                                        cache.setDownloaded(uri, false);
                                        changed = true;
                                    }
                                } else if (cacheItem.status == CacheItem.CacheStatus.DOWNLOADED) {
                                    boolean fileExists = storageEnabled && isCachedFileAvailable(cache, cacheItem.fileName);
                                    if (fileExists) {
                                        cache.setDownloaded(uri, true);
                                    } else {
                                        cache.setStatus(uri, CacheItem.CacheStatus.NONE);
                                    }
                                    changed = true;
                                }
                            }
                        }
                    }
                }
            } else if (playlist != null) {
                if (cache != null) {
                }
            }
            return changed;
        }

        @Override
        protected final void onCancelled() {
        }

        @Override
        protected final void onPostExecute(Boolean changed) {
            // A cancelled task never redraws, even if it changed records before the cancel.
            if (!isCancelled() && changed) {
                if (recyclerView != null) {
                    RecyclerView.Adapter adapter = recyclerView.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        }
    }

    /**
     * Gets the live-stream statistics lookup result. A null result is replaced by
     * DownloadResult.empty(), which showTrackInfo treats as having no statistics.
     */
    private class DownloadTrackInfoListener implements Downloader.DownloadListener2 {
        private AudioItem item;

        public DownloadTrackInfoListener(AudioItem streamingItem) {
            item = streamingItem;
        }

        @Override
        public final void onDownloadComplete(final DownloadResult trackInfo) {
            showTrackInfo(item, trackInfo != null ? trackInfo : DownloadResult.empty());
        }
    }

    /**
     * The tags come as a TrackInfo, not an item, so the item that was asked about is shown.
     * Showing the dialog is posted to handler.
     */
    private class TrackInfoListener implements MetadataListener {
        private AudioItem item;

        TrackInfoListener(AudioItem streamingItem) {
            item = streamingItem;
        }

        @Override
        public final void onMetadataLoaded(final TrackInfo trackInfo) {
            // The in-flight markers are cleared before posting, so onSaveInstanceState stops
            // saving the item and a later cancel finds no task.
            trackInfoTask = null;
            trackInfoItem = null;
            if (handler != null) {
                handler.post(new TrackInfoFallbackRunnable(item));
            }
        }
    }

    /**
     * Fills the dialog from the item's own title, artist, album, date and description, with no
     * stream statistics. It is used when tags are loaded and when an asset cannot be opened; it
     * closes the progress dialog first.
     */
    private class TrackInfoFallbackRunnable implements Runnable {
        private AudioItem item;

        public TrackInfoFallbackRunnable(AudioItem streamingItem) {
            item = streamingItem;
        }

        @Override
        public final void run() {
            removeDialog(DLG_TRACKINFO_PROGRESS);
            trackInfoTitle = item.title;
            trackInfoArtist = item.artist;
            trackInfoAlbum = item.album;
            trackInfoYear = item.date;
            trackInfoShoutcast = "";
            trackInfoDescription = item.description;
            trackInfoScrollY = 0;
            showingTrackInfo = true;
            showDialog(DLG_TRACKINFO);
        }
    }

    /**
     * Closes the progress dialog when there is no item to look up, for example after recreation
     * without a saved item.
     */
    private class ClearTrackInfoRunnable implements Runnable {
        @Override
        public final void run() {
            Podcast_1604906226_e0f87a7170.this.trackInfoItem = null;
            removeDialog(DLG_TRACKINFO_PROGRESS);
        }
    }

    /**
     * Context-menu group ids. Groups 1, 2, 3 and 6 are used as literal numbers in
     * onContextItemSelected for ringtone, notification, alarm and track info, so any new constant
     * must avoid those values as well as these.
     */
    private static class GroupId {
        public static final int SHARE = 4, PAUSE = 16, DOWNLOAD_AND_PLAY = 11, CANCEL_DOWNLOAD = 13, PLAY = 15, DELETE = 19, DOWNLOAD = 12, STOP = 17, REWIND = 18, STREAM = 14;

        private GroupId() {
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        localBroadcastManager = LocalBroadcastManager.getInstance(this);

        setActivityTitle(R.string.Podcast_1604906226_e0f87a7170_activity_title);

        recyclerView = (RecyclerView) findViewById(R.id.recycler);
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        boolean trackInfoCreated = false;
        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            lastBadHtml = savedInstanceState.getString("LastBad7Html");
            trackInfoItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
            trackInfoCreated = trackInfoItem != null;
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
            progressActive = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }
        Intent intent = getIntent();
        if ((intent != null) && (savedInstanceState == null)) {
            autoPlayTrack = intent.getIntExtra("AutoPlayTrack", -1);
            intent.getBooleanExtra("fromNotification", false);
        }
        autoPlayPending = false;
        // If the manager is already loading or expanding, for example after rotation, no new
        // request is sent. The pending broadcast will deliver the playlist, and only the spinner
        // is restored.
        if (!Podcast_1604906226_e0f87a7170_PlaylistManager.isLoadingOrExpanding(this)) {
            playlistExpandable = Playlist.isExpandable(this, R.array.Podcast_1604906226_e0f87a7170_track_types, R.array.Podcast_1604906226_e0f87a7170_track_files);
            if (playlistExpandable) {
                needRefreshAction = true;
                // A max age of 0 is passed when track info was showing or being fetched before
                // recreation; otherwise a saved file up to one day old is accepted.
                loadPlaylist((showingTrackInfo || trackInfoCreated) ? 0L : 86400000L);
            } else {
                // A playlist that needs no expansion is built synchronously from the four resource
                // arrays and shown at once, with no service round trip.
                Playlist.PlaylistExpander builder = new Playlist.PlaylistExpander(this);
                builder.id = "Podcast_1604906226_e0f87a7170/podcast_playlist_126";
                Playlist.PlaylistExpander tracksBuilder = builder.addTracks(this, R.array.Podcast_1604906226_e0f87a7170_track_files,
                        R.array.Podcast_1604906226_e0f87a7170_track_titles,
                        R.array.Podcast_1604906226_e0f87a7170_track_descriptions,
                        R.array.Podcast_1604906226_e0f87a7170_track_types);
                tracksBuilder.source = Playlist.PlaylistSource.MANUAL;
                tracksBuilder.shuffleMode = currentShuffleMode();
                tracksBuilder.repeatMode = Playlist.RepeatMode.OFF;
                tracksBuilder.activityClassName = "com.mivorio.dev468896.app500418.Podcast_1604906226_e0f87a7170_Episode";
                playlist = tracksBuilder.build();
                refreshList();
            }
        } else {
            if (savedInstanceState == null) {
                playlistExpandable = Playlist.isExpandable(this, R.array.Podcast_1604906226_e0f87a7170_track_types, R.array.Podcast_1604906226_e0f87a7170_track_files);
                needRefreshAction = playlistExpandable;
            }
            if (Podcast_1604906226_e0f87a7170_PlaylistManager.isExpanding(this)) {
                showRefreshProgress();
            }
        }

        // Volume keys change the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        LinearLayout topLayout = (LinearLayout) findViewById(R.id.contentAdLayout);
        AdLoader.loadBanner(this, topLayout);
        final WindowManager windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        final Display display = windowManager.getDefaultDisplay();
        if (display != null) {
            displayRotation = display.getRotation();
        }
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        switch (id) {
            case DLG_TRACKINFO:
                if (showingTrackInfo && (trackInfoView != null)) {
                    TextView text = (TextView) trackInfoView.findViewById(R.id.title_text);
                    if (text != null) {
                        // An empty or missing title shows the track_has_no_title text instead of a
                        // blank line.
                        text.setText((trackInfoTitle != null) && (trackInfoTitle.length() > 0) ? trackInfoTitle : getString(R.string.track_has_no_title));
                    }

                    View heading = trackInfoView.findViewById(R.id.artist_heading);
                    View line = trackInfoView.findViewById(R.id.artist_line);
                    text = (TextView) trackInfoView.findViewById(R.id.artist_text);
                    if ((trackInfoArtist != null) && (trackInfoArtist.length() > 0)) {
                        if (heading != null) {
                            heading.setVisibility(View.VISIBLE);
                        }
                        if (line != null) {
                            line.setVisibility(View.VISIBLE);
                        }
                        if (text != null) {
                            text.setText(trackInfoArtist);
                            text.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (heading != null) {
                            heading.setVisibility(View.GONE);
                        }
                        if (line != null) {
                            line.setVisibility(View.GONE);
                        }
                        if (text != null) {
                            text.setVisibility(View.GONE);
                        }
                    }

                    heading = trackInfoView.findViewById(R.id.album_heading);
                    line = trackInfoView.findViewById(R.id.album_line);
                    text = (TextView) trackInfoView.findViewById(R.id.album_text);
                    if ((trackInfoAlbum != null) && (trackInfoAlbum.length() > 0)) {
                        if (heading != null) {
                            heading.setVisibility(View.VISIBLE);
                        }
                        if (line != null) {
                            line.setVisibility(View.VISIBLE);
                        }
                        if (text != null) {
                            text.setText(trackInfoAlbum);
                            text.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (heading != null) {
                            heading.setVisibility(View.GONE);
                        }
                        if (line != null) {
                            line.setVisibility(View.GONE);
                        }
                        if (text != null) {
                            text.setVisibility(View.GONE);
                        }
                    }

                    heading = trackInfoView.findViewById(R.id.year_heading);
                    line = trackInfoView.findViewById(R.id.year_line);
                    text = (TextView) trackInfoView.findViewById(R.id.year_text);
                    if ((trackInfoYear != null) && (trackInfoYear.length() > 0)) {
                        if (heading != null) {
                            heading.setVisibility(View.VISIBLE);
                        }
                        if (line != null) {
                            line.setVisibility(View.VISIBLE);
                        }
                        if (text != null) {
                            text.setText(trackInfoYear);
                            text.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (heading != null) {
                            heading.setVisibility(View.GONE);
                        }
                        if (line != null) {
                            line.setVisibility(View.GONE);
                        }
                        if (text != null) {
                            text.setVisibility(View.GONE);
                        }
                    }

                    heading = trackInfoView.findViewById(R.id.shoutcast_heading);
                    line = trackInfoView.findViewById(R.id.shoutcast_line);
                    text = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                    if ((trackInfoShoutcast != null) && (trackInfoShoutcast.length() > 0)) {
                        if (heading != null) {
                            heading.setVisibility(View.VISIBLE);
                        }
                        if (line != null) {
                            line.setVisibility(View.VISIBLE);
                        }
                        if (text != null) {
                            text.setText(trackInfoShoutcast);
                            text.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (heading != null) {
                            heading.setVisibility(View.GONE);
                        }
                        if (line != null) {
                            line.setVisibility(View.GONE);
                        }
                        if (text != null) {
                            text.setVisibility(View.GONE);
                        }
                    }

                    heading = trackInfoView.findViewById(R.id.description_heading);
                    line = trackInfoView.findViewById(R.id.description_line);
                    text = (TextView) trackInfoView.findViewById(R.id.description_text);
                    if ((trackInfoDescription != null) && (trackInfoDescription.length() > 0)) {
                        if (heading != null) {
                            heading.setVisibility(View.VISIBLE);
                        }
                        if (line != null) {
                            line.setVisibility(View.VISIBLE);
                        }
                        if (text != null) {
                            text.setText(trackInfoDescription);
                            text.setVisibility(View.VISIBLE);
                            final ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                            if (scrollView != null) {
                                // The scroll is posted so it runs after layout has measured the
                                // new description; scrolling straight away would have no height to
                                // scroll within.
                                scrollView.post(new Runnable() {
                                    @Override
                                    public final void run() {
                                        scrollView.scrollTo(0, trackInfoScrollY);
                                    }
                                });
                            }
                        }
                    } else {
                        if (heading != null) {
                            heading.setVisibility(View.GONE);
                        }
                        if (line != null) {
                            line.setVisibility(View.GONE);
                        }
                        if (text != null) {
                            text.setVisibility(View.GONE);
                        }
                    }
                }
                break;

            case DLG_TRACKINFO_PROGRESS:
                if (trackInfoItem != null) {
                    final AudioItem item = trackInfoItem;
                    if (item.type.isLiveStream()) {
                        // A live stream whose uri matches lastBadHtml skips the lookup and shows
                        // the dialog with an empty result.
                        final boolean retrieveTrackInfo = isNewBadHtml(item.uri);
                        if (retrieveTrackInfo) {
                            trackInfoItem = item;
                            DownloadTrackInfoListener listener = new DownloadTrackInfoListener(item);
                            Downloader task = new Downloader(listener);
                            trackInfoTask = task;
                            task.execute(item.uri);
                        } else {
                            showTrackInfo(item, DownloadResult.empty());
                        }
                    } else {
                        trackInfoItem = item;
                        TrackInfoListener listener = new TrackInfoListener(item);
                        if (item.isAsset()) {
                            AssetInfoTask task = new AssetInfoTask(listener);
                            trackInfoTask = task;
                            try {
                                String uri = item.uri;
                                String albumFolder = playlist != null ? playlist.folder : null;
                                // Assets are opened relative to the playlist folder when one is
                                // set. For example, folder "ep" and uri "a.mp3" open "ep/a.mp3".
                                if ((albumFolder != null) && !"".equals(albumFolder)) {
                                    uri = albumFolder + "/" + uri;
                                }
                                task.execute(getAssets().openFd(uri));
                            } catch (IOException ie) {
                                ie.printStackTrace();
                                trackInfoTask = null;
                                trackInfoItem = null;
                                if (handler != null) {
                                    handler.post(new TrackInfoFallbackRunnable(item));
                                }
                            }
                        } else {
                            MetadataLoadTask task = new MetadataLoadTask(listener);
                            trackInfoTask = task;
                            task.execute(item.uri);
                        }
                    }
                } else {
                    if (handler != null) handler.post(new ClearTrackInfoRunnable());
                }
                break;
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        switch (id) {
            case DLG_TRACKINFO_PROGRESS:
                final ProgressDialog progressDialog = new ProgressDialog(this);
                progressDialog.setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public final void onCancel(DialogInterface dialog) {
                        // Cancelling does something only while a task exists. Once the result has
                        // arrived, the fields are already cleared and the result dialog goes
                        // ahead.
                        if (trackInfoTask != null) {
                            trackInfoTask.cancel(true);
                            trackInfoTask = null;
                            trackInfoItem = null;
                            removeDialog(DLG_TRACKINFO_PROGRESS);
                        }
                    }
                });
                return progressDialog;

            case DLG_TRACKINFO:

                final LayoutInflater inflater = LayoutInflater.from(this);
                trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
                final AlertDialog.Builder builder = new AlertDialog.Builder(Podcast_1604906226_e0f87a7170.this);
                return builder.setCancelable(true).setView(trackInfoView).setPositiveButton(android.R.string.ok,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public final void onClick(DialogInterface dialog, int which) {
                            // Closing the dialog by OK or by cancel clears the flag, so
                            // onPrepareDialog and onSaveInstanceState stop treating track info as
                            // shown.
                            showingTrackInfo = false;
                        }
                    }
                ).setOnCancelListener(
                    new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            showingTrackInfo = false;
                        }
                    }
                ).create();

            default:
                return super.onCreateDialog(id);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.podcast_list_options_menu, menu);

        if (shareActionVisible) {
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
            if (progressActive) {
                showRefreshProgress();
            }
        } else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }

        return super.createOptionsMenu(menuInflater, menu);
    }

    @Override
    public void onDestroy() {
        if (trackInfoTask != null) {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }
        trackInfoItem = null;
        audioService = null;
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        Intent intent = null;
        switch (item.getItemId()) {
            case R.id.goto_current_track:
                if (playlist != null) {
                    if (audioService != null) {
                        boolean isPlayingThisPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
                        int currentTrackIndex = playlist.getCurrentIndex();
                        // The break inside this check skips the no-current-track toast. Every
                        // other path through this case shows the toast.
                        if (isPlayingThisPlaylist && (currentTrackIndex != -1)) {
                            Intent trackIntent = new Intent(this, Podcast_1604906226_e0f87a7170_Episode.class);
                            trackIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            trackIntent.putExtra("TRACK_INDEX", currentTrackIndex);
                            Podcast_1604906226_e0f87a7170_PlaylistManager.setCurrentPlaylist(playlist);
                            intent = trackIntent;
                            handled = true;
                            break;
                        }
                    }
                }
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                handled = true;
                break;

            case R.id.refresh:
                saveScrollPosition();
                expandPlaylist();
                getEventCategory();
                getString(R.string.Podcast_1604906226_e0f87a7170_activity_title);
                handled = true;
                break;

            case R.id.share:
                String sharedItemName = "";
                // While the service is prepared, the share text is the now-playing text, unless it
                // equals the no_track string, followed by the current item's uri. Without a
                // prepared service, the shown playlist's current item is described. If the text is
                // still empty, the activity title is used.
                if ((audioService != null) && audioService.isPrepared()) {
                    String currentTrack = audioService.getNowPlayingText();
                    if ((currentTrack != null) && (currentTrack.length() > 0) && !currentTrack.equals(getString(R.string.no_track))) {
                        sharedItemName = getString(R.string.listening_to, currentTrack);
                    }
                    AudioItem item2 = audioService.getCurrentItem();
                    if (item2 != null) {
                        if (sharedItemName.length() > 0) {
                            sharedItemName += " ";
                        }
                        sharedItemName += item2.uri;
                    }
                } else if ((playlist != null) && playlist.getCurrentIndex() != -1) {
                    sharedItemName = describeItem(playlist.getCurrentItem());
                }
                if (sharedItemName.length() == 0) {
                    sharedItemName = getString(R.string.listening_to, ActivityUtils.getActivityTitle(this, selectedIndex));
                }
                intent = new Intent("android.intent.action.SEND");
                intent.setType("text/plain");
                intent.putExtra("android.intent.extra.TEXT", sharedItemName);
                handled = true;
                break;
            case R.id.preferences:
                intent = new Intent(this, PodcastPreferences.class);
                handled = true;
                break;

            case R.id.stop:
                if (audioService != null) {
                    startService(new Intent(audioService.getStopAction(), null, Podcast_1604906226_e0f87a7170.this, audioService.getClass()));
                }
                handled = true;
                break;

            case R.id.shuffle_mode_on:
                Playlist.ShuffleMode shuffleMode = Playlist.ShuffleMode.SHUFFLE;
                break;

            case R.id.shuffle_mode_off:
                shuffleMode = Playlist.ShuffleMode.SEQUENTIAL;
                break;

            case R.id.repeat_mode_off:
                if (playlist != null) {
                    final Playlist.RepeatMode newRepeatMode = Playlist.RepeatMode.OFF;
                    setRepeatMode(newRepeatMode, null);
                    handled = true;
                }
                break;

            case R.id.repeat_mode_single:
                if (playlist != null) {
                    final Playlist.RepeatMode newRepeatMode = Playlist.RepeatMode.ONE_TRACK;
                    setRepeatMode(newRepeatMode, null);
                    handled = true;
                }
                break;

            case R.id.repeat_mode_all:
                if (playlist != null) {
                    final Playlist.RepeatMode newRepeatMode = Playlist.RepeatMode.ALL_TRACKS;
                    setRepeatMode(newRepeatMode, null);
                    handled = true;
                }
                break;
        }
        if (intent != null) {
            startActivity(intent);
        }
        return handled ? handled : super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
        saveScrollPosition();
        retainedForConfigChange = false;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem item = menu.findItem(R.id.goto_current_track);
        if (item != null) {
            boolean visible = false;
            if ((playlist != null) && (audioService != null)) {
                boolean isPlayingThisPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
                int currentTrackIndex = playlist.getCurrentIndex();
                visible = isPlayingThisPlaylist && (currentTrackIndex != -1);
            }

            item.setVisible(visible);
        }

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 1:
                if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    setRingtone(pendingPermissionItem, RingtoneManager.TYPE_RINGTONE);
                }
                break;

            case 2:
                if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    setRingtone(pendingPermissionItem, RingtoneManager.TYPE_NOTIFICATION);
                }
                break;

            case 3:
                if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    setRingtone(pendingPermissionItem, RingtoneManager.TYPE_ALARM);
                }
                break;

            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
        pendingPermissionGroup = -1;
        pendingPermissionItem = -1;
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        if (playlistExpandable) {
            AdLoader.reset();
            PlaylistStatus playlistStatus = Podcast_1604906226_e0f87a7170_PlaylistManager.readStatus(this);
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

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        // Set when the activity is being kept across a configuration change, and cleared again in
        // onPause.
        retainedForConfigChange = true;
        return super.onRetainCustomNonConfigurationInstance();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (trackInfoItem != null) {
            outState.putParcelable("GettingTrackInfo", trackInfoItem);
        }
        outState.putString("LastBad7Html", lastBadHtml);
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        if (showingTrackInfo && (trackInfoView != null)) {
            View tiv = trackInfoView.findViewById(R.id.scrollview);
            if (tiv != null) {
                trackInfoScrollY = tiv.getScrollY();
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

    @Override
    protected void onUserLeaveHint() {
    }

    @Override
    public void onStart() {
        super.onStart();

        playbackMode = PodcastPreferences.getPlayerType(this);

        if (!audioServiceBound && !audioBindRequested) {
            audioBindRequested = true;
            Intent intent = new Intent("com.mivorio.dev468896.app500418.audio.action.START", null, Podcast_1604906226_e0f87a7170.this, AudioService.class);
            intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
            bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
        }
        if (!cacheServiceBound && !cacheServiceStarted) {
            cacheServiceStarted = true;
            Intent intent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.START", null, getApplicationContext(), AudioCacheService.class);
            startService(intent);
            // BIND_IMPORTANT asks the system to treat the cache service as important to this
            // foreground client.
            bindService(intent, cacheConnection, Context.BIND_AUTO_CREATE | Context.BIND_IMPORTANT);
        } else if (cacheServiceBound && (audioCacheService != null)) {
            audioCacheService.mergeAndDelete("audio_cache.dat");
            audioCacheService.setCurrentFile("Podcast_1604906226_e0f87a7170_cache.dat");
        }

        if (audioCacheServiceReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev468896.app500418.AudioCache.broadcast.DOWNLOADED");
            filter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.STATUS_CHANGE");
            filter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.ALREADY_IN_CACHE");
            filter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.DELETED");
            filter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.LOADED");
            filter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.CANCELLED");
            filter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioCacheServiceReceiver = new AudioCacheServiceReceiver();
            if (audioCacheServiceReceiver != null) {
                localBroadcastManager.registerReceiver(audioCacheServiceReceiver, filter);
            }
        }

        if (audioServiceReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev468896.app500418.broadcast.STATE_CHANGED");
            filter.addAction("com.mivorio.dev468896.app500418.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.mivorio.dev468896.app500418.broadcast.POSITION_CHANGED");
            filter.addAction("com.mivorio.dev468896.app500418.broadcast.TRACK_CHANGED");
            filter.addAction("com.mivorio.dev468896.app500418.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new AudioServiceReceiver();
            if (audioServiceReceiver != null) {
                localBroadcastManager.registerReceiver(audioServiceReceiver, filter);
            }
        }

        if (setRingtoneReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev468896.app500418.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.mivorio.dev468896.app500418.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            setRingtoneReceiver = new SetRingtoneReceiver();
            if (setRingtoneReceiver != null) {
                localBroadcastManager.registerReceiver(setRingtoneReceiver, filter);
            }
        }

        if (playlistManagerReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev468896.app500418.Podcast_1604906226_e0f87a7170.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.mivorio.dev468896.app500418.Podcast_1604906226_e0f87a7170.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.mivorio.dev468896.app500418.Podcast_1604906226_e0f87a7170.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.mivorio.dev468896.app500418.Podcast_1604906226_e0f87a7170.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.mivorio.dev468896.app500418.Podcast_1604906226_e0f87a7170.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistManagerReceiver = new PlaylistManagerReceiver();
            if (playlistManagerReceiver != null) {
                localBroadcastManager.registerReceiver(playlistManagerReceiver, filter);
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        if (playlistExpandable) {
            if (!Podcast_1604906226_e0f87a7170_PlaylistManager.isSavingOrExpanding(this)) {
                requestPlaylistSave();
            }
        }
        if (cacheSyncTask != null) {
            cacheSyncTask.cancel(true);
            cacheSyncTask = null;
        }

        if (audioServiceBound) {
            unbindService(audioConnection);
            audioServiceBound = false;
            audioBindRequested = false;
        }
        PlaylistAdapter2 adapter = (PlaylistAdapter2) recyclerView.getAdapter();
        if (adapter != null) {
            adapter.setCache((CacheSnapshot) null);
        }
        // AudioCacheService.release is called before unbinding, while the connection is still
        // held.
        AudioCacheService.release(this, audioCacheService);
        if (cacheServiceBound) {
            unbindService(cacheConnection);
            cacheServiceBound = false;
            cacheServiceStarted = false;
            audioCacheService = null;
        }

        if (audioCacheServiceReceiver != null) {
            localBroadcastManager.unregisterReceiver(audioCacheServiceReceiver);
            audioCacheServiceReceiver = null;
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

        titleView = null;
        seekBar = null;
        // The spinner stops here; if an expansion is still running, onCreate shows it again only
        // when the activity is recreated.
        hideRefreshProgress();
    }
}
