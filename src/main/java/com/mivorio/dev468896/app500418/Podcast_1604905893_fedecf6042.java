/*
 * Shows a podcast's episodes as a list and lets the user play, stream, download, rewind, delete or
 * share each one, with per-episode details in a dialog. In onStart the activity binds to
 * AudioService for playback and to AudioCacheService for download state, and onStop unbinds both;
 * four local broadcast receivers registered in onStart carry state changes back into the list. The
 * playlist is either built directly from resource arrays in onCreate or obtained through the
 * playlist manager service, whose loaded or expanded result arrives in PlaylistManagerReceiver and
 * is then handed to the audio service and the adapter. CacheSyncTask reconciles each row's cache
 * entry with the files on storage and with the player state whenever a service connects or a cache
 * file loads. Ringtone actions pass through a chain of permission steps tracked by
 * pendingPermissionGroup and pendingPermissionItem.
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

public class Podcast_1604905893_fedecf6042 extends MivorioActivity implements View.OnClickListener,
        PlaylistAdapter2.ItemClickListener, PlaylistAdapter2.ContextMenuListener {
    /**
     * Static, so every instance shares it; when false, onCreateItemContextMenu offers no download
     * entries (groups 11 and 12), while cancel, stream and the other entries are unaffected.
     */
    private static boolean allowDownloads = true;
    /**
     * Static helper that isAdEnabled queries with the key "none"; being static, it is shared by
     * all instances of this activity.
     */
    private static MivorioActivity.AdHelper adGate = new MivorioActivity.AdHelper();
    /**
     * Last drawer position passed to applyColors; a position of -1 is ignored there, so the
     * previous value is kept.
     */
    private int drawerPosition;
    /**
     * Text last written to the track title through setTrackTitle, kept so that onSaveInstanceState
     * can store it under "StatusText" and onCreate can put it back after recreation.
     */
    private String statusText;
    /**
     * Taken from the WeakBinder in audioConnection and nulled only in onDestroy, not on disconnect
     * or in onStop; most uses check it for null first or sit behind a test that does.
     */
    private AudioService audioService;
    private AudioServiceReceiver audioServiceReceiver;
    /**
     * cacheBound is set once cacheConnection reports the service, and cacheBinding as soon as
     * bindService is called; onStart checks both so it never binds twice, and onStop clears both
     * after unbinding.
     */
    private boolean cacheBound;
    private boolean cacheBinding;
    /**
     * Bound cache service; besides download status it holds the saved playback positions that
     * playTrackAt and the rewind action read and reset. Null before the connection and after
     * onStop.
     */
    private AudioCacheService audioCacheService;
    private AudioCacheServiceReceiver cacheReceiver;
    private SetRingtoneReceiver ringtoneReceiver;
    private PlaylistManagerReceiver playlistReceiver;
    private LocalBroadcastManager broadcastManager;
    /**
     * Only the newest task started by startCacheSync is kept here; onStop cancels it.
     */
    private CacheSyncTask cacheSyncTask;
    /**
     * View inflated for dialog 2 in onCreateDialog; onPrepareDialog fills it and
     * onSaveInstanceState reads the description's scroll position from it.
     */
    private View trackInfoView;
    /**
     * Scroll offset of the track-info description, saved as "TrackInfoScrollY", reset to 0
     * whenever new info arrives and applied by a posted scrollTo in onPrepareDialog.
     */
    int trackInfoScrollY;
    /**
     * The six trackInfo strings are filled by setTrackInfo, saved in onSaveInstanceState and
     * restored in onCreate so dialog 2 can be rebuilt after recreation; an empty or null string
     * hides its section.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Episode whose details are being fetched: set before showDialog(3), cleared when the lookup
     * ends or is cancelled, and saved as a Parcelable so that a restored dialog 3 can fetch again.
     */
    AudioItem pendingItem;
    /**
     * Running details lookup (a Downloader, AssetInfoTask or MetadataLoadTask), held so that
     * cancelling dialog 3 or destroying the activity can cancel it.
     */
    TrackInfoTask infoTask;
    /**
     * Compared with a live stream's uri by isNewHtml; when the two are equal, onPrepareDialog
     * skips the Downloader and delivers an empty result. It is saved and restored under
     * "LastBad7Html".
     */
    volatile String lastBadHtml;
    /**
     * Result of Playlist.isExpandable on the track type and file arrays; it decides between
     * loading through the manager and building locally in onCreate, and it gates saving in onStop
     * and reloading in onRestart.
     */
    private boolean playlistExpandable;
    /**
     * Request to play the first row once both the service and the list are ready; audioConnection
     * and refreshList clear it after use, so the first row plays at most once.
     */
    private boolean autoPlayFirstTrack;
    /**
     * True between onRetainCustomNonConfigurationInstance and the next onPause.
     */
    private boolean retainingInstance;
    protected RecyclerView recyclerView;
    protected LinearLayoutManager layoutManager;
    /**
     * Refresh item captured in onCreateOptionsMenu only when needRefreshAction is true, and null
     * otherwise, in which case startRefreshAnimation defers instead of expanding it.
     */
    private MenuItem refreshMenuItem;
    /**
     * True while a refresh animation is wanted but the menu item does not yet exist; it is saved
     * as "StartProgressWhenActionReady" so that onCreateOptionsMenu can start the animation after
     * recreation.
     */
    private boolean refreshAnimating;
    /**
     * Whether the options menu keeps its refresh item; it is set when the playlist is expandable
     * and saved across recreation.
     */
    private boolean needRefreshAction;
    /**
     * True while dialog 2 is meant to be visible; onPrepareDialog fills the dialog only when it is
     * set, and in onCreate it lowers the playlist load max age to 0.
     */
    boolean showingTrackInfo;
    /**
     * Playlist shown by the list. PlaylistManagerReceiver replaces it whole, and audioConnection
     * swaps in the service's own instance when both hold the same playlist, so the activity and
     * the service then share one object.
     */
    private Playlist playlist;
    private CacheSnapshot audioSource;
    private SeekBar seekBar;
    private TextView currentTimeView;
    private TextView trackTitleView;
    /**
     * Passed to ActivityUtils.getActivityTitle for the fallback share text; nothing here assigns
     * it, so it stays -1.
     */
    int selectedIndex = -1;
    /**
     * Request code (1 ringtone, 2 notification, 3 alarm) and playlist row of a ringtone action
     * that is waiting on a permission. A value of -1 in both means nothing is pending, and the
     * chain resets both once it ends in a grant or a refusal.
     */
    private int pendingPermissionGroup = -1;
    private int pendingPermissionItem = -1;
    /**
     * Reread from PodcastPreferences on each onStart.
     */
    private PlayerType playMode = PlayerType.STREAM;
    /**
     * Created on first use by setRepeatMode and then reused, so repeated taps update one toast
     * rather than creating a new one each time.
     */
    private Toast toast = null;
    private int primaryTextColor = -536870913;
    private int secondaryTextColor = -536870913;
    /**
     * serviceBinding marks a bindService call in flight and serviceBound a live connection;
     * onStart binds only when both are false, and onStop resets both after unbinding.
     */
    private boolean serviceBound = false;
    private boolean serviceBinding = false;
    /**
     * Feature switches for the context menu. With the three sound flags false, groups 1 to 3 do
     * nothing; shareEnabled adds the share entry (group 4) to every row's menu and lets group 4
     * run.
     */
    private boolean ringtoneEnabled = false;
    private boolean notificationEnabled = false;
    private boolean alarmEnabled = false;
    private boolean shareEnabled = true;

    // Share may need to be removed from the action bar.
    private boolean showShareIcon = true;

    /**
     * Toggled on each blinker tick so the current-time label alternates between visible and
     * invisible.
     */
    private boolean blinkVisible = false;
    /**
     * Created along with the activity, so it posts to the main thread; task callbacks use it to
     * touch dialogs and toasts.
     */
    private final Handler mainHandler = new Handler();
    /**
     * Display rotation captured in onCreate; it is -1 until then.
     */
    private int displayRotation = -1;
    /**
     * Track index from the launching intent's "AutoPlayTrack" extra, read only on first creation.
     * Whichever of audioConnection and refreshList finds both a playlist and a service consumes it
     * and resets it to -1, so it plays once.
     */
    private int autoPlayTrack = -1;

    /**
     * Connection to AudioService, made by bindService in onStart or playTrackAt and undone in
     * onStop. On connect the activity works out which playlist object both sides share, starts a
     * cache sync and consumes any pending auto-play request.
     */
    private ServiceConnection audioConnection = new ServiceConnection() {
        @Override
        public final void onServiceConnected(ComponentName name, IBinder binder) {
            // The binder is expected to be a WeakBinder. reference.get() can yield null; the check
            // below then skips all playlist work, but the connection is still marked bound.
            audioService = (AudioService) ((WeakBinder) binder).reference.get();
            serviceBound = true;
            hasPlayerControls();
            if (playlist != null && audioService != null) {
                Playlist servicePlaylist = audioService.getPlaylist();
                if (servicePlaylist != null && servicePlaylist.size() != 0) {
                    // Only an equal playlist is adopted; when the service holds some other
                    // non-empty playlist, neither side is changed, so opening this screen does not
                    // take over that playback.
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
                    // An empty or missing service playlist is replaced by this one, so that later
                    // play commands by index refer to these rows.
                    audioService.setPlaylist(playlist);
                    audioService.playerType = 2;
                    audioService.setAutoPlay(isCacheEnabled());
                }
                isCacheEnabled();
                startCacheSync();
                // An explicit track wins over the first-track request, and both are cleared so
                // that a launch request plays only once. Example: AutoPlayTrack 3 from the intent
                // calls playTrackAt(3), after which autoPlayTrack is -1.
                if (autoPlayTrack >= 0) {
                    playTrackAt(autoPlayTrack);
                    autoPlayTrack = -1;
                    autoPlayFirstTrack = false;
                } else if (autoPlayFirstTrack) {
                    playTrackAt(0);
                    autoPlayFirstTrack = false;
                }
            }
            // Rebuilds the options menu so that onPrepareOptionsMenu can show goto_current_track
            // now that the service is known.
            supportInvalidateOptionsMenu();
        }

        @Override
        public final void onServiceDisconnected(ComponentName name) {
            // Only the flag is cleared; audioService keeps pointing at the old object until
            // onDestroy.
            serviceBound = false;
        }
    };

    /**
     * Connection to AudioCacheService, bound in onStart with BIND_IMPORTANT and unbound in onStop.
     */
    private ServiceConnection cacheConnection = new ServiceConnection() {
        @Override
        public final void onServiceConnected(ComponentName name, IBinder binder) {
            audioCacheService = (AudioCacheService) ((WeakBinder) binder).reference.get();
            cacheBound = true;
            // Calls mergeAndDelete on the shared "audio_cache.dat" and then makes this screen's
            // own cache file current. onStart repeats the same pair when the service is already
            // bound, so every start points the service at this screen's file.
            audioCacheService.mergeAndDelete("audio_cache.dat");
            audioCacheService.setCurrentFile("Podcast_1604905893_fedecf6042_cache.dat");
            isCacheEnabled();
            // Auto-play is turned on only when the service holds this very playlist.
            if (audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist())) {
                audioService.setAutoPlay(true);
            }
            // Gives the adapter the cache so that rows can show download status; refreshList does
            // the same whenever it rebuilds the list.
            PlaylistAdapter2 adapter = (PlaylistAdapter2) recyclerView.getAdapter();
            if (adapter != null) {
                adapter.setCache(audioCacheService);
            }
            startCacheSync();
        }

        @Override
        public final void onServiceDisconnected(ComponentName name) {
            cacheBound = false;
            // The adapter drops the cache too, so rows no longer read from a service that has
            // disconnected.
            audioSource = null;
            isCacheEnabled();
            PlaylistAdapter2 adapter = (PlaylistAdapter2) recyclerView.getAdapter();
            if (adapter != null) {
                adapter.setCache((CacheSnapshot) null);
            }
        }
    };

    /**
     * Flips the current-time label on each tick: a tick with blinkVisible false hides the label
     * and sets the flag, and the next tick shows it again. Nothing happens while the label has not
     * been looked up.
     */
    BlinkTimer blinker = new BlinkTimer(new Runnable() {
        @Override
        public void run() {
            if (null != currentTimeView) {
                currentTimeView.setVisibility(blinkVisible ? View.VISIBLE : View.INVISIBLE);
                blinkVisible = !blinkVisible;
            }
        }
    });

    /**
     * Mirrors the service's playback position on the seek bar and the time label. A position of -1
     * means none is available, so the bar gets -1 and the label shows "0:00". Without a seek bar
     * it only calls hasPlayerControls and stops.
     */
    private Runnable progressUpdater = new Runnable() {
        public void run() {
            if (audioService != null) {
                if (seekBar != null) {
                    int currentPosition = audioService.getPosition();
                    if (currentPosition != -1) {
                        seekBar.setProgress(currentPosition);
                        setCurrentTimeText(FormatUtils.formatMilliseconds(currentPosition));
                    } else {
                        seekBar.setProgress(currentPosition);
                        setCurrentTimeText("0:00");
                    }

                    if (audioService.isPlaying()) {
                        // Only requeue while the music is still playing.
                        seekBar.postDelayed(progressUpdater, 1000L);
                    }
                    return;
                }
                hasPlayerControls();
            }
        }
    };

    /**
     * Collapses the refresh item's action view when the menu exists and clears refreshAnimating,
     * so that a later onCreateOptionsMenu does not restart it. Runs when an expansion ends or
     * fails, and when the activity stops.
     */
    private void stopRefreshAnimation() {
        if (refreshMenuItem != null) {
            MenuItemCompat.collapseActionView(refreshMenuItem);
        }
        refreshAnimating = false;
    }

    /**
     * Asks the playlist manager service to write the playlist to this screen's JSON file. The
     * playlist itself travels through the static setCurrentPlaylist, set before startService, and
     * only the file name goes in the intent.
     */
    private void savePlaylist() {
        Intent intent = new Intent("com.mivorio.dev468896.app500418.Podcast_1604905893_fedecf6042.PlaylistManager.action.SAVE",
                null, this, Podcast_1604905893_fedecf6042_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME",
                "Podcast_1604905893_fedecf6042_playlist.json");
        Podcast_1604905893_fedecf6042_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }

    /**
     * Wraps createPlayIntent in a service PendingIntent. Callers pass a fresh request code because
     * PendingIntents that differ only in their extras are treated as the same one.
     * Download-and-play uses it so that the cache service can start playback later.
     */
    static PendingIntent createPlayPendingIntent(Context context, Playlist playlist, int trackIndex, String title,
            int requestCode) {
        return PendingIntent.getService(context, requestCode, createPlayIntent(context, playlist, trackIndex, title), 0);
    }

    /**
     * Builds the play command for AudioService without needing a bound service: track index,
     * player type 2, the playlist id when a playlist is given, the manager's action prefix, and a
     * title only when it is non-empty. It also nests a PendingIntent that makes the manager load
     * this screen's playlist JSON, with its own request code from RequestCodes.next().
     */
    private static Intent createPlayIntent(Context context, Playlist playlist, int trackIndex, String title) {
        Intent intent = new Intent("com.mivorio.dev468896.app500418.audio.action.PLAY", null, context,
                AudioService.class);
        intent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", trackIndex);
        intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
        if (playlist != null) {
            intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYLIST_ID", playlist.id);
        }
        intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYLIST_MANAGER_PREFIX",
                Podcast_1604905893_fedecf6042_PlaylistManager.getActionPrefix());
        if (title != null && !title.isEmpty()) {
            intent.putExtra("com.mivorio.dev468896.app500418.extra.TITLE", title);
        }
        Intent loadIntent = Podcast_1604905893_fedecf6042_PlaylistManager.createLoadIntent(context,
                "Podcast_1604905893_fedecf6042_playlist.json");
        intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYLIST_LOAD_INTENT",
                PendingIntent.getService(context, RequestCodes.next(), loadIntent, 0));
        return intent;
    }

    /**
     * Builds share text for one item, always wrapped by R.string.listening_to. A title gets the
     * non-empty details among artist, album and date in parentheses, then a space and the uri.
     * Example: title "Ep 1", artist "Ann", no album and a date give "Ep 1 (Ann, <formatted date>)
     * <uri>", and a title alone gives "Ep 1 <uri>". Without a title the uri alone is used; with
     * neither, or with a null item, the wrapped text is empty.
     */
    private String describeTrack(AudioItem item) {
        String text = "";
        if (item != null) {
            String title = item.title;
            if (title != null && title.length() > 0) {
                String author = item.artist;
                String album = item.album;
                String pubDate = item.date;
                boolean hasAuthor = author != null && author.length() > 0;
                boolean hasAlbum = album != null && album.length() > 0;
                boolean hasDate = pubDate != null && pubDate.length() > 0;
                // The three branches place ", " only between two present parts, so album only
                // gives "(Album)" and date only gives "(<date>)".
                if (hasAuthor || hasAlbum || hasDate) {
                    String details = title + " (";
                    if (hasAuthor) {
                        details = details + author;
                        if (hasAlbum) {
                            details = details + ", " + album;
                        }
                        if (hasDate) {
                            // The date string goes through DateParser before formatting, and all
                            // three branches use the same flags value, so a date looks the same
                            // wherever it appears.
                            Date date = DateParser.parse(pubDate);
                            details = details + ", " + DateUtils.formatDateTime(this, date.getTime(), 524304);
                        }
                    } else if (!hasAlbum) {
                        if (hasDate) {
                            Date date = DateParser.parse(pubDate);
                            details = details + DateUtils.formatDateTime(this, date.getTime(), 524304);
                        }
                    } else {
                        details = details + album;
                        if (hasDate) {
                            Date date = DateParser.parse(pubDate);
                            details = details + ", " + DateUtils.formatDateTime(this, date.getTime(), 524304);
                        }
                    }
                    title = details + ")";
                }
                // The title is non-empty at this point, so exactly one space always separates it
                // from the uri.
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
     * Asks the manager to load the saved playlist JSON, passing the max age in milliseconds.
     * onCreate and onRestart pass 24 hours, and onCreate passes 0 while a details dialog is open
     * or pending. The answer comes back as PLAYLIST_LOADED, or as PLAYLIST_NOT_LOADED, which makes
     * the receiver expand from resources instead.
     */
    private void loadPlaylist(long maxAge) {
        Intent intent = new Intent("com.mivorio.dev468896.app500418.Podcast_1604905893_fedecf6042.PlaylistManager.action.LOAD",
                null, this, Podcast_1604905893_fedecf6042_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME",
                "Podcast_1604905893_fedecf6042_playlist.json");
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
        startService(intent);
    }

    /**
     * Final step of every details lookup. The fields are cleared at once, so a cancel or a state
     * save in between no longer sees a running lookup. The dialog work is posted to the main
     * thread because the listeners may call in from task callbacks. showingTrackInfo is set before
     * showDialog(2) because onPrepareDialog fills the views only when it is true.
     */
    private void onTrackInfoLoaded(final AudioItem item, final DownloadResult result) {
        infoTask = null;
        pendingItem = null;
        if (mainHandler != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    // removeDialog discards the progress dialog instead of only hiding it, so the
                    // next onCreateDialog(3) builds it anew.
                    removeDialog(3);
                    setTrackInfo(item, result);
                    trackInfoScrollY = 0;
                    // Close the loading dialog and show the track info dialog.
                    showingTrackInfo = true;
                    showDialog(2);
                    isNewHtml(item.uri);
                }
            });
        }
    }

    /**
     * Applies a repeat mode to the service and to the playlist, whichever exist, and persists its
     * enum name under "REPEAT_MODE" with commit, which writes synchronously. A toast appears only
     * for a non-empty message: the repeat button passes one, and the options menu items pass null.
     */
    private void setRepeatMode(Playlist.RepeatMode mode, String message) {
        if (audioService != null) {
            audioService.setRepeatMode(mode);
        }

        if (playlist != null) {
            playlist.repeatMode = mode;
        }

        // Save the repeat mode to preferences.
        SharedPreferences preferences = getSharedPreferences("com.mivorio.dev468896.app500418.SoundBoardActivity",
                Context.MODE_PRIVATE);
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", mode.name());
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

    private void setTrackInfo(AudioItem item, DownloadResult result) {
        String shoutcastText;
        // DownloadResult.empty() is compared by reference, so only that shared instance counts as
        // having no data.
        if (result != null && result != DownloadResult.empty()) {
            String lineSeparator = System.getProperty("line.separator");
            // Example: item title "Radio" and song "Song A" give "Radio", a blank line, then "Song
            // A"; an empty song title leaves just "Radio".
            trackInfoTitle = result.getSongTitle().length() > 0
                    ? item.title + lineSeparator + lineSeparator + result.getSongTitle() : item.title;
            // Five lines of server status: online or offline, current and unique listeners, peak,
            // maximum and bitrate, each filled into its format string.
            shoutcastText = getString(result.online != 0 ? R.string.metadata_status_online
                    : R.string.metadata_status_offline) + lineSeparator
                    + getString(R.string.metadata_current_listeners, result.currentListeners, result.uniqueListeners)
                    + lineSeparator + getString(R.string.metadata_peak_listeners, result.peakListeners)
                    + lineSeparator + getString(R.string.metadata_max_listeners, result.maxListeners)
                    + lineSeparator + getString(R.string.metadata_bitrate, result.bitrate);
        } else {
            trackInfoTitle = item.title;
            shoutcastText = "";
        }
        trackInfoShoutcast = shoutcastText;
        // Artist, album and year are always emptied here, so dialog 2 hides those three sections
        // for info that comes through this method.
        trackInfoArtist = "";
        trackInfoAlbum = "";
        trackInfoYear = "";
        trackInfoDescription = item.description;
    }

    /**
     * One listener serves both buttons and tells them apart by which. The cancel listener covers
     * back presses and outside taps, which would otherwise leave the pending permission values
     * set.
     */
    private void showPermissionDialog(String message, DialogInterface.OnClickListener listener,
            DialogInterface.OnCancelListener cancelListener) {
        new AlertDialog.Builder(this).setMessage(message).setPositiveButton(android.R.string.ok, listener).setNegativeButton(android.R.string.cancel, listener).setOnCancelListener(cancelListener).create().show();
    }

    /**
     * False for a missing cache or an empty name; otherwise it checks that a file exists at the
     * path the cache service reports for that name.
     */
    private boolean isCachedFilePresent(AudioCacheService cache, String filename) {
        return cache != null && filename != null && filename.length() > 0
                && new File(cache.getFilePath(filename)).exists();
    }

    /**
     * False for null; while lastBadHtml is null, every non-null value counts as new.
     */
    private boolean isNewHtml(String html) {
        return html != null && !html.equals(lastBadHtml);
    }

    /**
     * Storage step of the ringtone chain. Group and row are stored first because the permission
     * answer comes back later in onRequestPermissionsResult. If storage permission is missing, it
     * either explains first or asks directly; if the permission is held, it acts at once. Example:
     * group 2 and row 5 with the permission held call setTrackAsRingtone(5, TYPE_NOTIFICATION) and
     * clear the pending values.
     */
    private void requestStorageForRingtone(int requestCode, int menuIndex) {
        pendingPermissionGroup = requestCode;
        pendingPermissionItem = menuIndex;

        // 0 is PackageManager.PERMISSION_GRANTED, so any other answer means the permission is
        // missing.
        if (ContextCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE") != 0) {

            // Should we show an explanation?
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, "android.permission.WRITE_EXTERNAL_STORAGE")) {
                showPermissionDialog(getString(R.string.file_save_permission_request),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                switch (which) {
                                    case DialogInterface.BUTTON_POSITIVE:
                                        // Uses the stored group as the request code so that
                                        // onRequestPermissionsResult can pick the ringtone type
                                        // from it.
                                        ActivityCompat.requestPermissions(Podcast_1604905893_fedecf6042.this,
                                                new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"},
                                                pendingPermissionGroup);
                                        break;
                                    case DialogInterface.BUTTON_NEGATIVE:
                                    default:
                                        pendingPermissionGroup = -1;
                                        pendingPermissionItem = -1;

                                        break;
                                }
                            }
                        }, new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                pendingPermissionGroup = -1;
                                pendingPermissionItem = -1;
                            }
                        });

            } else {
                // No explanation needed, we can request the permission.

                ActivityCompat.requestPermissions(this,
                        new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"},
                        requestCode);
            }
        } else {
            // Codes 1 to 3 map to the three RingtoneManager types; any other code does nothing but
            // still clears the pending values.
            switch (requestCode) {
                case 1:
                    setTrackAsRingtone(menuIndex, RingtoneManager.TYPE_RINGTONE);
                    break;

                case 2:
                    setTrackAsRingtone(menuIndex, RingtoneManager.TYPE_NOTIFICATION);
                    break;

                case 3:
                    setTrackAsRingtone(menuIndex, RingtoneManager.TYPE_ALARM);
                    break;

                default:
                    break;
            }

            pendingPermissionGroup = -1;
            pendingPermissionItem = -1;
        }
    }

    /**
     * Hands a newly loaded or expanded playlist to the service while keeping the playing track. If
     * the service holds a playlist that neither matches the activity's playlist nor is the same
     * playlist as the new one, the method returns and the service keeps what it has. Otherwise the
     * current index is moved to where the playing item now sits, the service's state is copied and
     * the new playlist is installed. With no service playlist, the new one is installed directly.
     */
    private void syncServicePlaylist(Playlist newPlaylist) {
        if (audioService != null && newPlaylist != null) {
            Playlist servicePlaylist = audioService.getPlaylist();
            if (servicePlaylist != null) {
                Playlist.prepare();
                if (!servicePlaylist.matches((Object) playlist)) {
                    if (!servicePlaylist.isSamePlaylist(newPlaylist)) {
                        return;
                    }
                    // Example: the service is on index 4 playing episode X, and the reloaded feed
                    // has one more episode on top. getItem(4) is no longer X, indexOf finds X at
                    // 5, and the new playlist's current index becomes 5. If X is gone, both
                    // searches return -1 and the index is left as it was.
                    int currentTrack = servicePlaylist.getCurrentIndex();
                    if (currentTrack == -1
                            || !AudioItem.areSame(newPlaylist.getItem(currentTrack), audioService.getCurrentItem())) {
                        // Find the playing track in the new playlist.
                        AudioItem currentItem = audioService.getCurrentItem();
                        if (currentItem != null) {
                            currentTrack = newPlaylist.indexOf(currentItem);
                            if (currentTrack == -1) {
                                currentTrack = newPlaylist.indexOfUri(currentItem.uri);
                            }
                        } else {
                            currentTrack = -1;
                        }
                    }
                    if (newPlaylist.isValidIndex(currentTrack)) {
                        newPlaylist.setCurrentIndex(currentTrack);
                    }
                }
                // Copies the service's playback state onto the new playlist; the context menu
                // reads it as playlist.state for local or cached rows.
                newPlaylist.state = audioService.getState();
            }
            audioService.setPlaylist(newPlaylist);
            audioService.playerType = 2;
        }
    }

    /**
     * Stores the text for instance state and writes it to the track title view. The view is looked
     * up lazily because playTrackAt and onStop clear the cached reference, and nothing is shown
     * when the layout lacks the view.
     */
    private void setTrackTitle(String title) {
        statusText = title;
        if (trackTitleView == null) {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(title);
        }
    }

    /**
     * First step of the ringtone chain when writing system settings is not allowed: it explains,
     * then opens the system screen for this package with request code 50. onActivityResult
     * continues the chain from there, using the pending values stored first.
     */
    private void requestWriteSettingsPermission(int requestCode, int menuIndex) {
        pendingPermissionGroup = requestCode;
        pendingPermissionItem = menuIndex;

        showPermissionDialog(getString(R.string.write_settings_permission_request),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE:
                                Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                                intent.setData(Uri.parse("package:com.mivorio.dev468896.app500418"));
                                startActivityForResult(intent, 50);
                                break;
                            case DialogInterface.BUTTON_NEGATIVE:
                            default:
                                pendingPermissionGroup = -1;
                                pendingPermissionItem = -1;

                                break;
                        }
                    }
                }, new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        pendingPermissionGroup = -1;
                        pendingPermissionItem = -1;
                    }
                });

    }

    /**
     * Last step of the ringtone chain. It checks, in order, that external storage is mounted, the
     * row is valid, the item is not a live stream and, for a ringtone, that the device has
     * telephony, with a separate toast for each failure. When all checks pass, SetRingtoneService
     * receives the item, the playlist folder and the type.
     */
    private void setTrackAsRingtone(int menuIndex, int ringtoneType) {
        if (!isExternalStorageMounted()) {
            Toast.makeText(this,
                    getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeName(ringtoneType)),
                    Toast.LENGTH_LONG).show();
            return;
        }

        AudioItem selectedItem = null;
        if (playlist != null) {
            if (playlist.isValidIndex(menuIndex)) {
                selectedItem = playlist.getItem(menuIndex);
            }

            if (selectedItem != null) {
                if (selectedItem.type.isLiveStream()) {
                    Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
                    return;
                }

                // Devices without telephony can't take a ringtone.
                if (!isPhoneDevice() && ringtoneType == RingtoneManager.TYPE_RINGTONE) {
                    Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                    return;
                }

                Intent intent = new Intent(this, SetRingtoneService.class);
                intent.putExtra("com.mivorio.dev468896.app500418.SetRingtoneService.AUDIO_ITEM", selectedItem);
                intent.putExtra("com.mivorio.dev468896.app500418.SetRingtoneService.AUDIO_FOLDER", playlist.folder);
                intent.putExtra("com.mivorio.dev468896.app500418.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
                startService(intent);
            } else {
                Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Starts playback of one row. The playlist's index is moved first, even when the method then
     * returns because the adapter has no item there or the service is not bound yet. Otherwise the
     * service takes the playlist and receives a play intent with the index and, when the cache
     * holds a saved position of 0 or more, a SEEK_TO extra. Example: a saved position of 90000
     * resumes playback there.
     */
    private void playTrackAt(int index) {
        if (null != playlist) {
            playlist.setCurrentIndex(index);
        }
        PlaylistAdapter2 adapter = (PlaylistAdapter2) recyclerView.getAdapter();
        AudioItem clickedFile = null;
        if (adapter != null) {
            clickedFile = adapter.getItem(index);
        }
        if (clickedFile == null || audioService == null) {
            return;
        }

        audioService.setPlaylist(playlist);
        audioService.playerType = 2;
        audioService.setAutoPlay(true);
        Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
        intent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", index);

        // Resume from the saved position, if any.
        if (audioCacheService != null) {
            int seekPos = audioCacheService.getPosition(clickedFile.uri);
            if (seekPos >= 0) {
                intent.putExtra("com.mivorio.dev468896.app500418.extra.SEEK_TO", seekPos);
            }
        }

        startService(intent);
        // Drops the cached title view so that the next setTrackTitle looks it up again.
        trackTitleView = null;

        // startService alone gives no reference to the service; binding here delivers audioService
        // through onServiceConnected.
        if (!serviceBound) {
            serviceBinding = true;
            bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
        }
    }

    /**
     * Maps the three RingtoneManager types to their display names for error toasts; any other
     * value throws IllegalArgumentException.
     */
    private String getRingtoneTypeName(int type) {
        int resource;
        switch (type) {
            case RingtoneManager.TYPE_RINGTONE:
                resource = R.string.ringtone;
                break;

            case RingtoneManager.TYPE_NOTIFICATION:
                resource = R.string.notification_sound;
                break;

            case RingtoneManager.TYPE_ALARM:
                resource = R.string.alarm_sound;
                break;

            default:
                throw new IllegalArgumentException("Invalid type: " + String.valueOf(type));
        }

        return getString(resource);
    }

    /**
     * Looks up R.id.time_current lazily and writes the text; nothing happens when the layout lacks
     * that view.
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
     * These four return constants: no player controls, no now-playing text, caching on, and repeat
     * OFF as the mode applied to loaded playlists.
     */
    private static boolean hasPlayerControls() {
        return false;
    }

    private static boolean showsNowPlayingText() {
        return false;
    }

    private static boolean isCacheEnabled() {
        return true;
    }

    private static Playlist.RepeatMode getCacheRepeatDefault() {
        return Playlist.RepeatMode.OFF;
    }

    /**
     * Starts a fresh CacheSyncTask each call. AsyncTask.execute runs tasks one after another on
     * current platforms, so syncs do not overlap. The field keeps only the newest task. It is
     * called when either service connects and when a cache file finishes loading.
     */
    private void startCacheSync() {
        cacheSyncTask = new CacheSyncTask();
        if (cacheSyncTask != null) {
            cacheSyncTask.execute(new Void[0]);
        }
    }

    /**
     * Constant false: no header is placed above the list.
     */
    private static boolean showsPlaylistHeader() {
        return false;
    }

    /**
     * Yields "podcast_event", lowercasing the literal at call time.
     */
    private static String getEventName() {
        return "Podcast".toLowerCase() + "_event";
    }

    /**
     * Rebuilds the playlist from the four parallel resource arrays (files, titles, descriptions,
     * track types) through the manager service. A playlist built without track arrays is handed
     * over first through setCurrentPlaylist; it carries the same id string that onCreate uses,
     * manual source, the current shuffle mode, repeat OFF and the episode activity's class. The
     * manager is asked to save once it has expanded it. The refresh animation runs until
     * PLAYLIST_EXPANDED or an ERROR_EXPANDING status stops it.
     */
    public void expandPlaylist() {
        Intent intent = new Intent("com.mivorio.dev468896.app500418.Podcast_1604905893_fedecf6042.PlaylistManager.action.EXPAND",
                null, getApplicationContext(), Podcast_1604905893_fedecf6042_PlaylistManager.class);
        Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
        expander.id = "Podcast_1604905893_fedecf6042/podcast_playlist_119";
        expander.source = Playlist.PlaylistSource.MANUAL;
        expander.shuffleMode = getShuffleMode();
        expander.repeatMode = Playlist.RepeatMode.OFF;
        expander.activityClassName = "com.mivorio.dev468896.app500418.Podcast_1604905893_fedecf6042_Episode";
        Podcast_1604905893_fedecf6042_PlaylistManager.setCurrentPlaylist(expander.build());
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILES_RES_ID",
                R.array.Podcast_1604905893_fedecf6042_track_files);
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.TITLES_RES_ID",
                R.array.Podcast_1604905893_fedecf6042_track_titles);
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                R.array.Podcast_1604905893_fedecf6042_track_descriptions);
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                R.array.Podcast_1604905893_fedecf6042_track_types);
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME",
                "Podcast_1604905893_fedecf6042_playlist.json");
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
        startService(intent);
        startRefreshAnimation();
    }

    /**
     * Puts the current playlist into the list. On first use it creates the adapter with the
     * podcast row layout; later it updates the playlist and, when bound, the cache. It then
     * restores the saved scroll row and honours one pending auto-play request. Playback starts
     * only if the service is stopped, or paused on a different playlist, so a playing service is
     * not interrupted.
     */
    private void refreshList() {
        if (recyclerView == null) {
            return;
        }
        if (recyclerView.getAdapter() == null) {
            recyclerView.setAdapter(new PlaylistAdapter2(this, this, this, playlist, audioCacheService,
                    R.layout.podcast_list_row_podcast_1604905893_fedecf6042));
        } else {
            PlaylistAdapter2 adapter = (PlaylistAdapter2) recyclerView.getAdapter();
            if (adapter != null) {
                adapter.setPlaylist(playlist);
                if (audioCacheService != null) {
                    adapter.setCache(audioCacheService);
                }
            }
        }
        restoreListPosition();
        if (playlist != null && audioService != null) {
            if (autoPlayTrack >= 0) {
                boolean samePlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
                // && binds tighter than ||, so this reads as stopped, or paused on a different
                // playlist. Example: AutoPlayTrack 2 while the service is paused on this playlist
                // plays nothing, yet the request is still cleared.
                if (audioService.isStopped() || audioService.isPaused() && !samePlaylist) {
                    playTrackAt(autoPlayTrack);
                }
                autoPlayTrack = -1;
            } else {
                if (!autoPlayFirstTrack) {
                    return;
                }
                boolean samePlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
                if (audioService.isStopped() || audioService.isPaused() && !samePlaylist) {
                    playTrackAt(0);
                }
            }
            autoPlayFirstTrack = false;
        }
    }

    /**
     * Returns SEQUENTIAL, since the variable holds that value before the null test.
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
     * Scrolls to the row saved as "listIndex" in this activity's private preferences, or to the
     * top when none was saved.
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
     * Stores the first fully visible row as "listIndex", using 0 when no row is fully visible (the
     * layout manager then reports -1), plus the playlist's state name and current index. Nothing
     * is written before the layout manager exists. Runs in onPause and before a refresh, so the
     * list returns to the same spot.
     */
    private void savePlaybackState() {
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
     * True when the service is bound and holds the same playlist as this screen; it gates
     * previous/next and every AudioServiceReceiver broadcast.
     */
    private boolean isPlaybackActive() {
        return audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
    }

    /**
     * Below API level M there is no separate grant, so the answer is true; from M on,
     * Settings.System.canWrite decides.
     */
    private boolean canWriteSettings() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? Settings.System.canWrite(this) : true;
    }

    /**
     * A missing TelephonyManager counts as a phone. Only PHONE_TYPE_NONE makes the device
     * non-phone, which blocks the ringtone type.
     */
    private boolean isPhoneDevice() {
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        return telephonyManager == null || telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    private static boolean isExternalStorageMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * When the menu exists, it expands the refresh item's action view and leaves refreshAnimating
     * false. Without the menu it sets the flag, so that onCreateOptionsMenu expands the item
     * later; the flag is also saved across recreation.
     */
    private void startRefreshAnimation() {
        boolean pending;
        if (refreshMenuItem != null) {
            MenuItemCompat.expandActionView(refreshMenuItem);
            pending = false;
        } else {
            // Start once the menu item exists.
            pending = true;
        }
        refreshAnimating = pending;
    }

    /**
     * Records the drawer position; -1 leaves the stored value unchanged.
     */
    @Override
    protected final void applyColors(int position, int id) {
        if (position != -1) {
            drawerPosition = position;
        }
    }

    /**
     * Builds one row's context menu. Each entry's group id names the action and its item id is the
     * row position, which onContextItemSelected decodes. Rows outside the playlist get no menu.
     * Download and playback entries appear only while the cache service is bound. Remote items
     * that are not local and not cached follow the download/stream path based on live service
     * state; all other rows use the playlist's stored state.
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
                boolean isCurrentTrack = true;
                // Remote, not a local file and not yet cached: the entries offered depend on the
                // item's cache status.
                if (item != null && item.isRemote() && !item.isLocalFile() && !audioCacheService.isCached(item.uri)) {
                    if (allowDownloads) {
                        CacheItem.CacheStatus status;
                        // Download entries need a status other than QUEUED, DOWNLOADING,
                        // DOWNLOADED and PLAYING. Example: status NONE offers both
                        // download-and-play (11) and download (12); STREAMING offers only 12.
                        boolean canDownload = audioCacheService != null
                                && (status = audioCacheService.getStatus(item.uri)) != CacheItem.CacheStatus.QUEUED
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
                    // Cancel (13) appears only while the item is downloading.
                    if (audioCacheService != null
                            && audioCacheService.getStatus(item.uri) == CacheItem.CacheStatus.DOWNLOADING) {
                        menu.add(13, position, 0, R.string.audio_context_menu_cancel_download);
                    }
                    CacheItem.CacheStatus status;
                    // Stream (14) needs a status other than STREAMING, DOWNLOADING, DOWNLOADED and
                    // PLAYING, so a QUEUED item can still be streamed.
                    boolean canStream = audioCacheService != null
                            && (status = audioCacheService.getStatus(item.uri)) != CacheItem.CacheStatus.STREAMING
                            && status != CacheItem.CacheStatus.DOWNLOADING
                            && status != CacheItem.CacheStatus.DOWNLOADED
                            && status != CacheItem.CacheStatus.PLAYING;
                    if (canStream) {
                        menu.add(14, position, 0, R.string.audio_context_menu_stream);
                    }
                    // The row counts as current only if the service holds this playlist and the
                    // row is its current index.
                    if (!(audioService != null && playlist.isSamePlaylist(audioService.getPlaylist()))
                            || !playlist.isCurrentIndex(position)) {
                        isCurrentTrack = false;
                    }
                    if (isCurrentTrack && audioService.isPlaying()) {
                        menu.add(16, position, 0, R.string.audio_context_menu_pause);
                    }
                    // Stop needs the row to be playing or paused, and rewind then also needs a
                    // position above 0. A row that is not current gets rewind from its saved cache
                    // position instead, so a partly heard episode can be reset without playing it.
                    if (isCurrentTrack && (audioService.isPlaying() || audioService.isPaused())) {
                        menu.add(17, position, 0, R.string.audio_context_menu_stop);
                        if (audioService != null && audioService.getPosition() > 0) {
                            menu.add(18, position, 0, R.string.audio_context_menu_rewind);
                        }
                    } else if (audioCacheService.getPosition(item.uri) > 0) {
                        menu.add(18, position, 0, R.string.audio_context_menu_rewind);
                    }
                } else {
                    if (!(audioService != null && playlist.isSamePlaylist(audioService.getPlaylist()))
                            || !playlist.isCurrentIndex(position)) {
                        isCurrentTrack = false;
                    }
                    // Example: a current row in state Preparing gets play, pause and stop; in
                    // state Stopped it gets play and, with a position above 0, rewind.
                    AudioService.PlaybackState state = playlist.state;
                    if (!isCurrentTrack || state != AudioService.PlaybackState.Playing) {
                        menu.add(15, position, 0, R.string.audio_context_menu_play);
                    }
                    if (isCurrentTrack) {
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
                    // Delete (19) is offered only for items in the cache.
                    if (item != null && audioCacheService.isCached(item.uri)) {
                        menu.add(19, position, 0, R.string.audio_context_menu_delete);
                    }
                }
            }
            // Share is added outside the cache test, so it appears even before the cache service
            // connects.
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
        // Class names for the activity list come from the activity_000_classes array.
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected final String getActivityType() {
        return "Podcast";
    }

    /**
     * Opens the episode screen for a tapped row; negative indexes are ignored. CLEAR_TOP closes
     * any screens above an existing episode screen in the task instead of adding another one. The
     * playlist goes through the manager's static holder, and the start is handed to
     * AdLoader.showInterstitial through an IntentLauncher.
     */
    @Override
    public final void onItemClick(int index) {
        if (index < 0) {
            return;
        }
        Intent intent = new Intent(this, Podcast_1604905893_fedecf6042_Episode.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("TRACK_INDEX", index);
        Podcast_1604905893_fedecf6042_PlaylistManager.setCurrentPlaylist(playlist);
        AdLoader.showInterstitial(this, new IntentLauncher(this, intent));
    }

    @Override
    protected final String getActivityTitle() {
        return getString(R.string.Podcast_1604905893_fedecf6042_activity_title);
    }

    @Override
    protected final boolean isAdEnabled() {
        // Whether ads show depends on adGate's answer for the key "none".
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
     * Request code 50 belongs to the write-settings screen opened by
     * requestWriteSettingsPermission. If writing is now allowed and a ringtone action is pending,
     * the chain continues to the storage step with the same group and row; otherwise the pending
     * values are dropped.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 50) {
            if (canWriteSettings()) {
                if (pendingPermissionGroup != -1 && pendingPermissionItem != -1) {
                    requestStorageForRingtone(pendingPermissionGroup, pendingPermissionItem);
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
     * Handles the transport buttons. Play hands the playlist to the service and sends a play
     * command for the current index, or 0 without a playlist. Pause and stop only send the
     * service's actions. Previous and next go to the service only while it plays this playlist;
     * otherwise they move the playlist's own index and redraw, without starting playback.
     */
    @Override
    public void onClick(View view) {
        if (null != view) {
            int id = view.getId();
            if (id == R.id.play) {
                if (audioService != null) {
                    audioService.setPlaylist(playlist);
                    audioService.playerType = 2;
                    Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                    intent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
                    intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
                    startService(intent);
                    getEventName();
                    getString(R.string.Podcast_1604905893_fedecf6042_activity_title);
                }
            } else if (id == R.id.pause) {
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                    startService(intent);
                }
            } else if (id == R.id.stop) {
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(intent);
                }
            } else if (id == R.id.prev) {
                if (isPlaybackActive()) {
                    Intent intent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
                    startService(intent);
                } else {
                    if (null != playlist) {
                        playlist.previous();

                        RecyclerView.Adapter adapter = recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                }
            } else if (id == R.id.next) {
                if (isPlaybackActive()) {
                    Intent intent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
                    startService(intent);
                } else {
                    if (null != playlist) {
                        playlist.next(Playlist.AdvanceReason.MANUAL);

                        RecyclerView.Adapter adapter = recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                }
            } else if (id == R.id.indicator_shuffle) {
                if (getShuffleMode() == Playlist.ShuffleMode.SEQUENTIAL) {
                    Playlist.ShuffleMode shuffleMode = Playlist.ShuffleMode.SHUFFLE;
                    getString(R.string.audio_shuffle_is_on);
                } else {
                    Playlist.ShuffleMode shuffleMode = Playlist.ShuffleMode.SEQUENTIAL;
                    getString(R.string.audio_shuffle_is_off);
                }
            } else if (id == R.id.indicator_repeat) {
                // The starting mode is fixed at OFF, so the switch always takes the OFF case, and
                // a tap sets ONE_TRACK with the repeating-current-song message.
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
     * Dispatches context menu choices by group id, with the item id carrying the row index; an
     * item id of -1 goes to the base class. Group 6 starts the details flow: the item becomes
     * pendingItem and dialog 3 is shown, and its onPrepareDialog starts the lookup. Handled groups
     * return true even when a condition inside keeps them from doing anything.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        int menuIndex = item.getItemId();
        if (menuIndex == -1) {
            return super.onContextItemSelected(item);
        }
        int groupId = item.getGroupId();
        if (groupId == 6) {
            if (playlist != null) {
                AudioItem selectedItem = playlist.getItem(menuIndex);
                if (selectedItem != null) {
                    pendingItem = selectedItem;
                    showDialog(3);
                }
            }
            return true;
        }

        Intent intent;
        switch (groupId) {
            case 1:
                // Ringtone chain: without write-settings access it starts at the settings dialog,
                // and onActivityResult then calls requestStorageForRingtone. That step asks for
                // storage if needed, and onRequestPermissionsResult or the granted path finally
                // calls setTrackAsRingtone. With ringtoneEnabled false nothing happens.
                if (ringtoneEnabled) {
                    if (canWriteSettings()) {
                        requestStorageForRingtone(1, menuIndex);
                    } else {
                        requestWriteSettingsPermission(1, menuIndex);
                    }
                }
                break;

            case 2:
                if (notificationEnabled) {
                    if (canWriteSettings()) {
                        requestStorageForRingtone(2, menuIndex);
                    } else {
                        requestWriteSettingsPermission(2, menuIndex);
                    }
                }
                break;

            case 3:
                if (alarmEnabled) {
                    if (canWriteSettings()) {
                        requestStorageForRingtone(3, menuIndex);
                    } else {
                        requestWriteSettingsPermission(3, menuIndex);
                    }
                }
                break;

            case 4:
                if (shareEnabled) {
                    Intent shareIntent = null;
                    if (playlist != null) {
                        AudioItem selectedItem = playlist.getItem(menuIndex);
                        if (selectedItem != null) {
                            String trackDetails = describeTrack(selectedItem);
                            if (trackDetails.length() == 0) {
                                trackDetails = getString(R.string.listening_to,
                                        ActivityUtils.getActivityTitle(this, this.selectedIndex));
                            }

                            // A plain-text ACTION_SEND lets the system offer every app that
                            // accepts shared text.
                            shareIntent = new Intent(Intent.ACTION_SEND);
                            shareIntent.setType("text/plain");
                            shareIntent.putExtra(Intent.EXTRA_TEXT, trackDetails);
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

            // Download then play, for remote items that are not live streams only. The play
            // command is built now as a PendingIntent with its own request code. It goes to the
            // cache service directly when bound, or through a DOWNLOAD intent with AUTOPLAY extras
            // when not.
            case 11:
                if (playlist != null) {
                    AudioItem selectedItem = playlist.getItem(menuIndex);
                    if (selectedItem != null && selectedItem.isRemote() && !selectedItem.type.isLiveStream()) {
                        int requestCode = RequestCodes.next();
                        PendingIntent playIntent = createPlayPendingIntent(this, playlist, menuIndex, selectedItem.title,
                                requestCode);
                        if (playIntent != null) {
                            // Playback starts once the download has finished.
                            if (audioCacheService != null) {
                                audioCacheService.download(selectedItem.uri, false, true, playIntent);
                            } else {
                                intent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD", null,
                                        getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", selectedItem.uri);
                                intent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY", true);
                                intent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY_INTENT", playIntent);
                                startService(intent);
                            }
                            getEventName();
                            getString(R.string.Podcast_1604905893_fedecf6042_activity_title);
                        } else {
                            Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
                        }
                    }
                }
                break;

            case 12:
                if (playlist != null) {
                    AudioItem selectedItem = playlist.getItem(menuIndex);
                    // Download only, for remote items that are not live streams; when unbound, the
                    // cache service is started with AUTOPLAY false.
                    if (selectedItem != null && selectedItem.isRemote() && !selectedItem.type.isLiveStream()) {
                        if (audioCacheService == null) {
                            intent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD", null,
                                    getApplicationContext(), AudioCacheService.class);
                            intent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", selectedItem.uri);
                            intent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY", false);
                            startService(intent);
                        } else {
                            audioCacheService.download(selectedItem.uri, false);
                        }
                    }
                }
                break;

            case 13:
                // Cancel download of the selected item.
                if (playlist != null && audioCacheService != null) {
                    // Cancelling needs the bound service; unlike download and delete, there is no
                    // intent fallback.
                    AudioItem selectedItem = playlist.getItem(menuIndex);
                    if (selectedItem != null) {
                        audioCacheService.cancelDownload(selectedItem.uri);
                    }
                }
                break;

            case 14:
            case 15:
                // Stream and play share playTrackAt, which also resumes from the saved cache
                // position.
                playTrackAt(menuIndex);
                getEventName();
                getString(R.string.Podcast_1604905893_fedecf6042_activity_title);
                break;

            case 16:
                // Pause and stop act only on the service's current row of this playlist, and
                // auto-play is turned on first, as on the other play paths.
                if (audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist())
                        && playlist.isCurrentIndex(menuIndex)) {
                    audioService.playerType = 2;
                    audioService.setAutoPlay(true);
                    intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                    startService(intent);
                }
                break;

            case 17:
                if (audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist())
                        && playlist.isCurrentIndex(menuIndex)) {
                    audioService.playerType = 2;
                    audioService.setAutoPlay(true);
                    intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(intent);
                }
                break;

            // For the row the service is playing, rewind seeks to 0 and also resets the saved
            // position. For any other row only the saved position is set to 0, so a later
            // playTrackAt passes SEEK_TO 0. The list redraws only when something changed; for
            // another row that requires the cache service.
            case 18:
                if (audioService != null && playlist != null) {
                    boolean doUpdate = false;
                    if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(menuIndex)) {
                        audioService.playerType = 2;
                        audioService.setAutoPlay(true);
                        audioService.seekTo(0);
                        if (audioCacheService != null) {
                            audioCacheService.setPosition(playlist.getUri(menuIndex), 0);
                        }
                        doUpdate = true;
                    } else if (audioCacheService != null) {
                        audioCacheService.setPosition(playlist.getUri(menuIndex), 0);
                        doUpdate = true;
                    }

                    if (doUpdate) {
                        RecyclerView.Adapter adapter = recyclerView.getAdapter();
                        if (null != adapter) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
                break;

            // Delete goes through the bound cache service or, when unbound, a DELETE intent. The
            // DELETED broadcast then shows a toast if the uri is in this playlist.
            case 19:
                if (playlist != null) {
                    AudioItem selectedItem = playlist.getItem(menuIndex);
                    if (selectedItem != null) {
                        if (audioCacheService == null) {
                            intent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DELETE", null,
                                    getApplicationContext(), AudioCacheService.class);
                            intent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", selectedItem.uri);
                            startService(intent);
                        } else {
                            audioCacheService.delete(selectedItem.uri);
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
     * Sets up the list and restores dialog and title state, then obtains the playlist by one of
     * three routes. If the manager is idle and the playlist is expandable, the saved JSON is
     * loaded. If the manager is idle and the playlist is not expandable, it is built from the
     * resource arrays and shown at once. If the manager is busy, only flags are restored and its
     * broadcast is awaited, which reaches this screen once onStart registers the receiver.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        broadcastManager = LocalBroadcastManager.getInstance(this);
        setActivityTitle(R.string.Podcast_1604905893_fedecf6042_activity_title);
        recyclerView = (RecyclerView) findViewById(R.id.recycler);
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        boolean trackInfoPending;
        if (savedInstanceState != null) {
            // Dialog state is restored first because it decides the load max age below. A restored
            // pendingItem counts as a pending lookup: the framework recreates a dialog 3 that was
            // showing, and its onPrepareDialog starts the lookup again.
            trackInfoPending = savedInstanceState.getBoolean("ShowingTrackInfo");
            showingTrackInfo = trackInfoPending;
            // These keys must match the ones written in onSaveInstanceState exactly.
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
                setTrackTitle(statusText);
            }
            refreshAnimating = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        } else {
            trackInfoPending = false;
        }
        Intent intent = getIntent();
        // The extra is read only on first creation, so a rotation does not replay the auto-play
        // request.
        if ((intent != null) && (savedInstanceState == null)) {
            autoPlayTrack = intent.getIntExtra("AutoPlayTrack", -1);
            intent.getBooleanExtra("fromNotification", false);
        }
        autoPlayFirstTrack = false;
        if (!Podcast_1604905893_fedecf6042_PlaylistManager.isLoadingOrExpanding(this)) {
            playlistExpandable = Playlist.isExpandable(this, R.array.Podcast_1604905893_fedecf6042_track_types,
                    R.array.Podcast_1604905893_fedecf6042_track_files);
            if (playlistExpandable) {
                needRefreshAction = true;
                // Example: a fresh start passes 86400000 ms (24 hours); with dialog 2 showing or a
                // lookup pending, it passes 0.
                loadPlaylist(!showingTrackInfo && !trackInfoPending ? 86400000L : 0L);
            } else {
                // Built synchronously from the four resource arrays, with the same id string,
                // source, shuffle, repeat and activity class that expandPlaylist uses, then shown
                // through refreshList.
                Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
                expander.id = "Podcast_1604905893_fedecf6042/podcast_playlist_119";
                Playlist.PlaylistExpander withTracks = expander.addTracks(this,
                        R.array.Podcast_1604905893_fedecf6042_track_files,
                        R.array.Podcast_1604905893_fedecf6042_track_titles,
                        R.array.Podcast_1604905893_fedecf6042_track_descriptions,
                        R.array.Podcast_1604905893_fedecf6042_track_types);
                withTracks.source = Playlist.PlaylistSource.MANUAL;
                withTracks.shuffleMode = getShuffleMode();
                withTracks.repeatMode = Playlist.RepeatMode.OFF;
                withTracks.activityClassName = "com.mivorio.dev468896.app500418.Podcast_1604905893_fedecf6042_Episode";
                playlist = withTracks.build();
                refreshList();
            }
        } else {
            if (savedInstanceState == null) {
                // The chained assignment sets both flags, so the refresh item appears whenever the
                // playlist is expandable. This happens only on first creation; after recreation
                // the saved values stand.
                needRefreshAction = playlistExpandable = Playlist.isExpandable(this,
                        R.array.Podcast_1604905893_fedecf6042_track_types,
                        R.array.Podcast_1604905893_fedecf6042_track_files);
            }
            // An expansion that is already running keeps its animation going on the new screen.
            if (Podcast_1604905893_fedecf6042_PlaylistManager.isExpanding(this)) {
                startRefreshAnimation();
            }
        }
        setVolumeControlStream(3);
        AdLoader.loadBanner(this, (LinearLayout) findViewById(R.id.contentAdLayout));
        // The window manager's default display gives the current rotation.
        Display defaultDisplay = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if (defaultDisplay != null) {
            displayRotation = defaultDisplay.getRotation();
        }
    }

    /**
     * Builds the two managed dialogs. Dialog 2 shows track details in a cancelable alert whose
     * view is kept in trackInfoView, and both OK and cancel clear showingTrackInfo. Dialog 3 is an
     * indeterminate progress dialog shown during a lookup; cancelling it cancels infoTask with
     * interruption and removes the dialog, so it is built fresh next time.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        switch (id) {
            case 2:
                trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
                return new AlertDialog.Builder(this)
                        .setCancelable(true)
                        .setView(trackInfoView)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                showingTrackInfo = false;
                            }
                        })
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialogInterface) {
                                showingTrackInfo = false;
                            }
                        })
                        .create();

            case 3:
                // Shown while the track metadata is loading.
                ProgressDialog metaLoadDialog = new ProgressDialog(this);
                metaLoadDialog.setMessage(getString(R.string.getting_track_info));
                metaLoadDialog.setIndeterminate(true);
                metaLoadDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        // Only a lookup that is still running is cleaned up; once a result has
                        // arrived, onTrackInfoLoaded has already removed the dialog.
                        if (infoTask != null) {
                            infoTask.cancel(true);
                            infoTask = null;
                            pendingItem = null;
                            removeDialog(3);
                        }
                    }
                });
                return metaLoadDialog;

            default:
                return super.onCreateDialog(id);
        }
    }

    /**
     * Inflates the options menu. With showShareIcon set, the share item becomes an always-shown
     * icon; otherwise it is removed. The refresh item is kept only for expandable playlists and
     * captured so that startRefreshAnimation can expand it, and a deferred animation starts now.
     * The base class's createOptionsMenu gives the final result.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.podcast_list_options_menu, menu);
        if (showShareIcon) {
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
            if (refreshAnimating) {
                startRefreshAnimation();
            }
        } else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }
        return super.createOptionsMenu(menuInflater, menu);
    }

    /**
     * Cancels any running details lookup and drops references; onStop has already handled
     * unbinding and the receivers.
     */
    @Override
    public void onDestroy() {
        if (infoTask != null) {
            infoTask.cancel(true);
            infoTask = null;
        }
        pendingItem = null;
        audioService = null;
        super.onDestroy();
    }

    /**
     * Handles the options menu. Handled items return true and the rest go to the base class; the
     * two shuffle items report not handled, so they also fall through to it.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;
        switch (item.getItemId()) {
            case R.id.goto_current_track:
                handled = true;
                // The episode screen opens only when the service holds this playlist and has a
                // current row; the break inside the if skips the toast.
                if (playlist != null && audioService != null) {
                    boolean samePlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
                    int currentTrack = playlist.getCurrentIndex();
                    if (samePlaylist && currentTrack != -1) {
                        Intent intent = new Intent(this, Podcast_1604905893_fedecf6042_Episode.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.putExtra("TRACK_INDEX", currentTrack);
                        Podcast_1604905893_fedecf6042_PlaylistManager.setCurrentPlaylist(playlist);
                        startActivity(intent);
                        break;
                    }
                }
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                break;

            case R.id.preferences:
                startActivity(new Intent(this, PodcastPreferences.class));
                handled = true;
                break;

            case R.id.refresh:
                // Saves the scroll row before expanding, so that refreshList can put the list back
                // after PLAYLIST_EXPANDED.
                savePlaybackState();
                expandPlaylist();
                getEventName();
                getString(R.string.Podcast_1604905893_fedecf6042_activity_title);
                handled = true;
                break;

            case R.id.repeat_mode_all:
                // Repeat items count as handled only while a playlist is loaded; passing null as
                // the message suppresses the toast.
                handled = playlist != null;
                if (handled) {
                    setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
                }
                break;

            case R.id.repeat_mode_off:
                handled = playlist != null;
                if (handled) {
                    setRepeatMode(Playlist.RepeatMode.OFF, null);
                }
                break;

            case R.id.repeat_mode_single:
                handled = playlist != null;
                if (handled) {
                    setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
                }
                break;

            // Share text prefers what the service is playing: its now-playing text unless it is
            // the no_track placeholder, then the current item's uri after a space. Example:
            // now-playing "Ep 3" with uri U gives the listening_to text for "Ep 3", a space, then
            // U. Without a prepared service the playlist's current item is described, and with
            // nothing at all the screen title is used.
            case R.id.share: {
                String text = "";
                if (audioService != null && audioService.isPrepared()) {
                    String nowPlaying = audioService.getNowPlayingText();
                    if (nowPlaying != null && nowPlaying.length() > 0
                            && !nowPlaying.equals(getString(R.string.no_track))) {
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
                    text = describeTrack(playlist.getCurrentItem());
                }
                String shareText = text.length() == 0
                        ? getString(R.string.listening_to, ActivityUtils.getActivityTitle(this, this.selectedIndex))
                        : text;
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
                startActivity(shareIntent);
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
        return handled || super.onOptionsItemSelected(item);
    }

    /**
     * Saves the scroll position and playback state every time the screen leaves the foreground.
     */
    @Override
    public void onPause() {
        super.onPause();
        savePlaybackState();
        retainingInstance = false;
    }

    /**
     * Fills the dialog views just before a dialog shows. For dialog 2 nothing happens unless
     * showingTrackInfo is set and the view exists.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);

        if (id == 2) {
            if (showingTrackInfo && trackInfoView != null) {
                View trackInfo = trackInfoView;
                TextView titleView = (TextView) trackInfo.findViewById(R.id.title_text);
                if (titleView != null) {
                    // An empty or missing title falls back to the track_has_no_title string.
                    String trackTitleText = (null != trackInfoTitle && trackInfoTitle.length() > 0) ? trackInfoTitle : getString(R.string.track_has_no_title);
                    titleView.setText(trackTitleText);
                }

                // The same pattern repeats for artist, album, year, server status and description:
                // heading, divider line and text are shown only for non-empty text and set to GONE
                // otherwise, so empty sections take no space. Each view is null-checked before
                // use.
                View artistTitle = trackInfo.findViewById(R.id.artist_heading);
                View artistBottom = trackInfo.findViewById(R.id.artist_line);
                TextView artistView = (TextView) trackInfo.findViewById(R.id.artist_text);
                if (null != trackInfoArtist && trackInfoArtist.length() > 0) {
                    if (artistTitle != null) {
                        artistTitle.setVisibility(View.VISIBLE);
                    }
                    if (artistBottom != null) {
                        artistBottom.setVisibility(View.VISIBLE);
                    }
                    if (artistView != null) {
                        artistView.setText(trackInfoArtist);
                        artistView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (artistTitle != null) {
                        artistTitle.setVisibility(View.GONE);
                    }
                    if (artistBottom != null) {
                        artistBottom.setVisibility(View.GONE);
                    }
                    if (artistView != null) {
                        artistView.setVisibility(View.GONE);
                    }
                }

                View albumTitle = trackInfo.findViewById(R.id.album_heading);
                View albumBottom = trackInfo.findViewById(R.id.album_line);
                TextView albumView = (TextView) trackInfo.findViewById(R.id.album_text);
                if (null != trackInfoAlbum && trackInfoAlbum.length() > 0) {
                    if (albumTitle != null) {
                        albumTitle.setVisibility(View.VISIBLE);
                    }
                    if (albumBottom != null) {
                        albumBottom.setVisibility(View.VISIBLE);
                    }
                    if (albumView != null) {
                        albumView.setText(trackInfoAlbum);
                        albumView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (albumTitle != null) {
                        albumTitle.setVisibility(View.GONE);
                    }
                    if (albumBottom != null) {
                        albumBottom.setVisibility(View.GONE);
                    }
                    if (albumView != null) {
                        albumView.setVisibility(View.GONE);
                    }
                }

                View yearTitle = trackInfo.findViewById(R.id.year_heading);
                View yearBottom = trackInfo.findViewById(R.id.year_line);
                TextView yearView = (TextView) trackInfo.findViewById(R.id.year_text);
                if (null != trackInfoYear && trackInfoYear.length() > 0) {
                    if (yearTitle != null) {
                        yearTitle.setVisibility(View.VISIBLE);
                    }
                    if (yearBottom != null) {
                        yearBottom.setVisibility(View.VISIBLE);
                    }
                    if (yearView != null) {
                        yearView.setText(trackInfoYear);
                        yearView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (yearTitle != null) {
                        yearTitle.setVisibility(View.GONE);
                    }
                    if (yearBottom != null) {
                        yearBottom.setVisibility(View.GONE);
                    }
                    if (yearView != null) {
                        yearView.setVisibility(View.GONE);
                    }
                }

                View castTitle = trackInfo.findViewById(R.id.shoutcast_heading);
                View castBottom = trackInfo.findViewById(R.id.shoutcast_line);
                TextView castView = (TextView) trackInfo.findViewById(R.id.shoutcast_text);
                // Server status text is non-empty only when setTrackInfo received a real
                // DownloadResult, which in the lookup below happens only on the live-stream path.
                if (null != trackInfoShoutcast && trackInfoShoutcast.length() > 0) {
                    if (castTitle != null) {
                        castTitle.setVisibility(View.VISIBLE);
                    }
                    if (castBottom != null) {
                        castBottom.setVisibility(View.VISIBLE);
                    }
                    if (castView != null) {
                        castView.setText(trackInfoShoutcast);
                        castView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (castTitle != null) {
                        castTitle.setVisibility(View.GONE);
                    }
                    if (castBottom != null) {
                        castBottom.setVisibility(View.GONE);
                    }
                    if (castView != null) {
                        castView.setVisibility(View.GONE);
                    }
                }

                View descriptionTitle = trackInfo.findViewById(R.id.description_heading);
                View descriptionBottom = trackInfo.findViewById(R.id.description_line);
                TextView descriptionView = (TextView) trackInfo.findViewById(R.id.description_text);
                if (null != trackInfoDescription && trackInfoDescription.length() > 0) {
                    if (descriptionTitle != null) {
                        descriptionTitle.setVisibility(View.VISIBLE);
                    }
                    if (descriptionBottom != null) {
                        descriptionBottom.setVisibility(View.VISIBLE);
                    }
                    if (descriptionView != null) {
                        descriptionView.setText(trackInfoDescription);
                        descriptionView.setVisibility(View.VISIBLE);
                        final ScrollView scrollView = (ScrollView) trackInfo.findViewById(R.id.scrollview);
                        if (null != scrollView) {
                            // Posting defers the scroll until the new text is laid out; ScrollView
                            // clamps scrollTo to the current content height, so an earlier call
                            // could stop short.
                            scrollView.post(new Runnable() {
                                public void run() {
                                    scrollView.scrollTo(0, trackInfoScrollY);
                                }
                            });
                        }
                    }
                } else {
                    if (descriptionTitle != null) {
                        descriptionTitle.setVisibility(View.GONE);
                    }
                    if (descriptionBottom != null) {
                        descriptionBottom.setVisibility(View.GONE);
                    }
                    if (descriptionView != null) {
                        descriptionView.setVisibility(View.GONE);
                    }
                }
            }
        } else if (id == 3) {
            // Starts the lookup for pendingItem. A live stream uses Downloader unless its uri
            // equals lastBadHtml; in that case an empty result is delivered at once. Bundled
            // assets go through AssetInfoTask and anything else through MetadataLoadTask. Each path
            // stores its task in infoTask so the progress dialog can cancel it.
            final AudioItem _pendingItem = pendingItem;
            // A null pendingItem, for example a restored dialog 3 with nothing to fetch, only
            // removes the dialog further down.
            if (_pendingItem != null) {
                if (_pendingItem.type.isLiveStream()) {
                    if (isNewHtml(_pendingItem.uri)) {
                        pendingItem = _pendingItem;

                        // The listener passes the stream's result to onTrackInfoLoaded, which
                        // fills the server status lines.
                        Downloader.DownloadListener2 streamInfoListener = new Downloader.DownloadListener2() {
                            @Override
                            public void onDownloadComplete(DownloadResult result) {
                                onTrackInfoLoaded(_pendingItem, result);
                            }
                        };

                        Downloader tempTask = new Downloader(streamInfoListener);
                        infoTask = tempTask;
                        tempTask.execute(new String[]{_pendingItem.uri});
                        return;
                    }
                    // The uri equals lastBadHtml, so no request is made and the dialog opens with
                    // an empty result.
                    onTrackInfoLoaded(_pendingItem, DownloadResult.empty());
                    return;
                }
                pendingItem = _pendingItem;

                // The TrackInfo argument is not passed on; onTrackInfoLoaded receives
                // DownloadResult.empty(), so dialog 2 shows the item's own title and description.
                MetadataListener metaLoadListener = new MetadataListener() {
                    @Override
                    public void onMetadataLoaded(TrackInfo result) {
                        onTrackInfoLoaded(_pendingItem, DownloadResult.empty());
                    }
                };

                // Bundled assets are read through a file descriptor, everything else by URI.
                if (_pendingItem.isAsset()) {
                    AssetInfoTask tempTask = new AssetInfoTask(metaLoadListener);
                    infoTask = tempTask;

                    try {
                        String filePath = _pendingItem.uri;
                        String containerName = playlist != null ? playlist.folder : null;
                        // Example: folder "podcast" and uri "ep1.mp3" open "podcast/ep1.mp3" from
                        // the assets; a null or empty folder opens "ep1.mp3" directly.
                        String path = containerName != null && !"".equals(containerName)
                                ? containerName + "/" + filePath : filePath;
                        tempTask.execute(new AssetFileDescriptor[]{getAssets().openFd(path)});
                        return;
                    } catch (IOException ioe) {
                        ioe.printStackTrace();
                        infoTask = null;
                        pendingItem = null;
                        if (mainHandler != null) {
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    removeDialog(3);
                                    Toast.makeText(Podcast_1604905893_fedecf6042.this,
                                            R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                                }
                            });
                        }
                        return;
                    }
                }
                MetadataLoadTask tempTask = new MetadataLoadTask(metaLoadListener);
                infoTask = tempTask;
                tempTask.execute(new String[]{_pendingItem.uri});
                return;
            }
            if (mainHandler != null) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        removeDialog(3);
                    }
                });
            }
        }
    }

    /**
     * goto_current_track is visible only when the service holds this playlist and has a current
     * row, the same test that onOptionsItemSelected applies.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem gotoItem = menu.findItem(R.id.goto_current_track);
        if (gotoItem != null) {
            boolean visible = false;
            if (playlist != null && audioService != null) {
                boolean samePlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
                int currentTrack = playlist.getCurrentIndex();
                if (samePlaylist && currentTrack != -1) {
                    visible = true;
                }
            }
            gotoItem.setVisible(visible);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Request codes 1 to 3 are the ringtone groups used by requestStorageForRingtone, and a grant
     * code of 0 continues with the stored row. An empty result array, as when the request is
     * interrupted, does nothing. The pending values are cleared afterwards for every code,
     * including ones handed to the base class.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case 1:
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == 0) {
                    setTrackAsRingtone(pendingPermissionItem, RingtoneManager.TYPE_RINGTONE);
                }
                break;

            case 2:
                if (grantResults.length > 0 && grantResults[0] == 0) {
                    setTrackAsRingtone(pendingPermissionItem, RingtoneManager.TYPE_NOTIFICATION);
                }
                break;

            case 3:
                if (grantResults.length > 0 && grantResults[0] == 0) {
                    setTrackAsRingtone(pendingPermissionItem, RingtoneManager.TYPE_ALARM);
                }
                break;

            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }

        pendingPermissionGroup = -1;
        pendingPermissionItem = -1;
    }

    /**
     * For expandable playlists, on returning from the stopped state the manager's status decides
     * what happens: EXPANDED refetches through expandPlaylist, SAVED reloads the file with a
     * 24-hour max age, and any other status does nothing. AdLoader.reset runs first.
     */
    @Override
    protected void onRestart() {
        super.onRestart();

        if (playlistExpandable) {
            AdLoader.reset();
            PlaylistStatus readValue = Podcast_1604905893_fedecf6042_PlaylistManager.readStatus(this);
            if (readValue == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (readValue == PlaylistStatus.SAVED) {
                loadPlaylist(24 * 60 * 60 * 1000L); // 24 hours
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
        // Marks that the activity is being kept through a configuration change; onPause clears the
        // flag.
        retainingInstance = true;
        return super.onRetainCustomNonConfigurationInstance();
    }

    /**
     * Writes the keys that onCreate reads back. The description scroll offset is read from the
     * live view only while dialog 2 shows; otherwise the key is left out and onCreate restores 0.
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

        outState.putBoolean("StartProgressWhenActionReady", refreshAnimating);
        outState.putBoolean("NeedRefreshAction", needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);

        outState.putString("StatusText", statusText);
    }

    /**
     * Binds to both services and registers the four receivers, each only if that is not already
     * done, so repeated starts do not register twice. The audio service is only bound. The cache
     * service is also started, so it keeps running after onStop unbinds it. An already-bound cache
     * service is pointed back at this screen's cache file.
     */
    @Override
    public void onStart() {
        super.onStart();
        playMode = PodcastPreferences.getPlayerType(this);
        if (!serviceBound && !serviceBinding) {
            serviceBinding = true;
            Intent intent = new Intent("com.mivorio.dev468896.app500418.audio.action.START", null, this,
                    AudioService.class);
            intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
            bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
        }
        if (!cacheBound && !cacheBinding) {
            cacheBinding = true;
            Intent intent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.START", null,
                    getApplicationContext(), AudioCacheService.class);
            startService(intent);
            // BIND_IMPORTANT asks the system to raise the cache service to the importance of this
            // client while it is in the foreground.
            bindService(intent, cacheConnection, Context.BIND_AUTO_CREATE | Context.BIND_IMPORTANT);
        } else if (cacheBound && audioCacheService != null) {
            audioCacheService.mergeAndDelete("audio_cache.dat");
            audioCacheService.setCurrentFile("Podcast_1604905893_fedecf6042_cache.dat");
        }
        // Cache broadcasts for download finished, status change, already cached, deleted, cache
        // file loaded, cancelled and error, all delivered to AudioCacheServiceReceiver.
        if (cacheReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev468896.app500418.AudioCache.broadcast.DOWNLOADED");
            filter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.STATUS_CHANGE");
            filter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.ALREADY_IN_CACHE");
            filter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.DELETED");
            filter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.LOADED");
            filter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.CANCELLED");
            filter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            cacheReceiver = new AudioCacheServiceReceiver();
            if (cacheReceiver != null) {
                broadcastManager.registerReceiver(cacheReceiver, filter);
            }
        }
        // Player broadcasts for state, now-playing text, position, track change and errors.
        if (audioServiceReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev468896.app500418.broadcast.STATE_CHANGED");
            filter.addAction("com.mivorio.dev468896.app500418.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.mivorio.dev468896.app500418.broadcast.POSITION_CHANGED");
            filter.addAction("com.mivorio.dev468896.app500418.broadcast.TRACK_CHANGED");
            filter.addAction("com.mivorio.dev468896.app500418.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new AudioServiceReceiver();
            if (audioServiceReceiver != null) {
                broadcastManager.registerReceiver(audioServiceReceiver, filter);
            }
        }
        if (ringtoneReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev468896.app500418.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.mivorio.dev468896.app500418.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            ringtoneReceiver = new SetRingtoneReceiver();
            if (ringtoneReceiver != null) {
                broadcastManager.registerReceiver(ringtoneReceiver, filter);
            }
        }
        // Playlist manager results for loaded, not loaded, saved, expanded and error.
        if (playlistReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev468896.app500418.Podcast_1604905893_fedecf6042.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.mivorio.dev468896.app500418.Podcast_1604905893_fedecf6042.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.mivorio.dev468896.app500418.Podcast_1604905893_fedecf6042.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.mivorio.dev468896.app500418.Podcast_1604905893_fedecf6042.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.mivorio.dev468896.app500418.Podcast_1604905893_fedecf6042.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistReceiver = new PlaylistManagerReceiver();
            if (playlistReceiver != null) {
                broadcastManager.registerReceiver(playlistReceiver, filter);
            }
        }
    }

    /**
     * Saves an expandable playlist when the manager is not already saving or expanding, then tears
     * down what onStart set up. The sync task is cancelled before the services go, and the adapter
     * drops its cache before audioCacheService is released and nulled. The receivers are
     * unregistered and nulled, so the next onStart registers them again. Cached views are dropped,
     * and any refresh animation stops.
     */
    @Override
    public void onStop() {
        super.onStop();
        if (playlistExpandable && !Podcast_1604905893_fedecf6042_PlaylistManager.isSavingOrExpanding(this)) {
            savePlaylist();
        }
        if (cacheSyncTask != null) {
            cacheSyncTask.cancel(true);
            cacheSyncTask = null;
        }
        if (serviceBound) {
            unbindService(audioConnection);
            serviceBound = false;
            serviceBinding = false;
        }
        PlaylistAdapter2 adapter = (PlaylistAdapter2) recyclerView.getAdapter();
        if (adapter != null) {
            adapter.setCache((CacheSnapshot) null);
        }
        AudioCacheService.release(this, audioCacheService);
        if (cacheBound) {
            unbindService(cacheConnection);
            cacheBound = false;
            cacheBinding = false;
            audioCacheService = null;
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
    protected void onUserLeaveHint() {
    }

    public class SetRingtoneReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String actionName = intent.getAction();
            if (!"com.mivorio.dev468896.app500418.SetRingtoneService.RINGTONE_SET".equals(actionName)) {
                "com.mivorio.dev468896.app500418.SetRingtoneService.ERROR".equals(actionName);
            }
        }
    }

    /**
     * Applies the playlist manager's results to this screen.
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String actionName = intent.getAction();
            boolean restoreService = true;

            if ("com.mivorio.dev468896.app500418.Podcast_1604905893_fedecf6042.PlaylistManager.broadcast.PLAYLIST_LOADED"
                    .equals(actionName)) {
                // && binds tighter than ||, so the service is left alone when it is missing or
                // already holds a different playlist. Example: with no service bound,
                // restoreService is false and the setPlaylist call below is skipped. The test uses
                // the old playlist, before it is replaced.
                if (audioService == null || audioService.getPlaylist() != null
                        && !audioService.getPlaylist().isSamePlaylist(playlist)) {
                    restoreService = false;
                }
                // A loaded playlist always gets repeat OFF and the current shuffle mode, then goes
                // through syncServicePlaylist, into the list and back to the file.
                Playlist.RepeatMode configureRepeat = getCacheRepeatDefault();
                Playlist.ShuffleMode configureShuffle = getShuffleMode();
                Playlist loadedPlaylist = Podcast_1604905893_fedecf6042_PlaylistManager.getCurrentPlaylist();
                if (loadedPlaylist != null) {
                    playlist = loadedPlaylist;
                    playlist.repeatMode = configureRepeat;
                    playlist.shuffleMode = configureShuffle;
                    syncServicePlaylist(playlist);
                    refreshList();
                    savePlaylist();
                    if (restoreService) {
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 2;
                    }
                    showsPlaylistHeader();
                    hasPlayerControls();
                    isCacheEnabled();
                    supportInvalidateOptionsMenu();
                }
                return;
            }
            if ("com.mivorio.dev468896.app500418.Podcast_1604905893_fedecf6042.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
                    .equals(actionName)) {
                // With no usable saved file, the playlist is rebuilt from resources.
                expandPlaylist();
                return;
            }
            // Like the loaded case but without a save here, since expandPlaylist asked the manager
            // to save after expanding. The animation stops even when no playlist came back.
            if ("com.mivorio.dev468896.app500418.Podcast_1604905893_fedecf6042.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
                    .equals(actionName)) {
                if (audioService == null || audioService.getPlaylist() != null
                        && !audioService.getPlaylist().isSamePlaylist(playlist)) {
                    restoreService = false;
                }
                Playlist.RepeatMode configureRepeat = getCacheRepeatDefault();
                Playlist.ShuffleMode configureShuffle = getShuffleMode();
                Playlist expandedPlaylist = Podcast_1604905893_fedecf6042_PlaylistManager.getCurrentPlaylist();
                if (expandedPlaylist != null) {
                    playlist = expandedPlaylist;
                    playlist.repeatMode = configureRepeat;
                    playlist.shuffleMode = configureShuffle;
                    syncServicePlaylist(playlist);
                    refreshList();
                    if (restoreService) {
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 2;
                    }
                    isCacheEnabled();
                    supportInvalidateOptionsMenu();
                }
                stopRefreshAnimation();
                return;
            }
            // Only ERROR is acted on, and SAVED falls through. PlaylistStatus.valueOf throws
            // IllegalArgumentException for a name it does not know.
            if (!"com.mivorio.dev468896.app500418.Podcast_1604905893_fedecf6042.PlaylistManager.broadcast.PLAYLIST_SAVED"
                    .equals(actionName)
                    && "com.mivorio.dev468896.app500418.Podcast_1604905893_fedecf6042.PlaylistManager.broadcast.ERROR"
                    .equals(actionName)) {
                String statusString = intent.getStringExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.STATUS");
                if (null != statusString) {
                    PlaylistStatus status = PlaylistStatus.valueOf(statusString);
                    switch (status) {
                        case ERROR_EXPANDING:
                            stopRefreshAnimation();
                            // The feed could not be had: say so rather than leave the list empty.
                            Toast.makeText(Podcast_1604905893_fedecf6042.this, R.string.playback_error_no_playlist, Toast.LENGTH_LONG).show();
                            break;

                        default:
                            break;
                    }
                }
            }
        }
    }

    /**
     * Handles cache broadcasts. STATUS_CHANGE redraws the rows. DELETED shows a toast only when
     * the uri belongs to this playlist. LOADED resyncs and redraws, but only for the shared cache
     * file or this screen's own file. ERROR shows its message when one is given.
     */
    public class AudioCacheServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            isCacheEnabled();
            String actionName = intent.getAction();
            if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.STATUS_CHANGE".equals(actionName)) {
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                return;
            }
            if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.DOWNLOADED".equals(actionName)
                    || "com.mivorio.dev468896.app500418.AudioCache.broadcast.ALREADY_IN_CACHE".equals(actionName)) {
                String uri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
                if (uri != null && uri.length() > 0 && playlist != null) {
                    playlist.indexOfUri(uri);
                }
                return;
            }
            if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.DELETED".equals(actionName)) {
                String uri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
                if (uri != null && uri.length() > 0 && playlist != null && playlist.indexOfUri(uri) != -1) {
                    Toast.makeText(Podcast_1604905893_fedecf6042.this, R.string.downloaded_file_deleted,
                            Toast.LENGTH_LONG).show();
                }
                return;
            }
            if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.LOADED".equals(actionName)) {
                String metadataFile = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FILENAME");
                if (metadataFile != null && (metadataFile.equals("audio_cache.dat")
                        || metadataFile.equals("Podcast_1604905893_fedecf6042_cache.dat"))) {
                    startCacheSync();
                    RecyclerView.Adapter adapter = recyclerView.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
                return;
            }
            if (!"com.mivorio.dev468896.app500418.AudioCache.broadcast.CANCELLED".equals(actionName)
                    && "com.mivorio.dev468896.app500418.AudioCache.broadcast.ERROR".equals(actionName)) {
                String message = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.ERROR_MESSAGE");
                if (message != null && message.length() > 0) {
                    Toast.makeText(Podcast_1604905893_fedecf6042.this, message, Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    /**
     * Handles broadcasts from the player, ignored unless it is playing this playlist. State
     * changes redraw the rows, and positions move the seek bar and time label when a seek bar
     * exists. An error message replaces the track title, which also keeps it as statusText.
     */
    public class AudioServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String actionName = intent.getAction();

            // Only react to broadcasts about this playlist.
            if (!isPlaybackActive()) {
                return;
            }

            if ("com.mivorio.dev468896.app500418.broadcast.STATE_CHANGED".equals(actionName)) {
                intent.getStringExtra("com.mivorio.dev468896.app500418.extra.STATE");
                intent.getIntExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 0);
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (null != adapter) {
                    adapter.notifyDataSetChanged();
                }
            } else if ("com.mivorio.dev468896.app500418.broadcast.POSITION_CHANGED".equals(actionName)) {
                if (null != seekBar) {
                    int currentPosition = intent.getIntExtra("com.mivorio.dev468896.app500418.extra.SEEK_POSITION", 0);
                    seekBar.setProgress(currentPosition);
                    setCurrentTimeText(FormatUtils.formatMilliseconds(currentPosition));
                } else {
                    hasPlayerControls();
                }
            } else if ("com.mivorio.dev468896.app500418.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(actionName)) {
                showsNowPlayingText();
            } else if (!"com.mivorio.dev468896.app500418.broadcast.TRACK_CHANGED".equals(actionName)
                    && "com.mivorio.dev468896.app500418.broadcast.ERROR".equals(actionName)) {
                String errorMessage = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.ERROR_MESSAGE");
                if (errorMessage != null) {
                    setTrackTitle(errorMessage);
                }
            }
        }
    }

    /**
     * Brings the cache status of every playlist item in line with the files on storage and the
     * state of the player.
     */
    final class CacheSyncTask extends AsyncTask {
        public CacheSyncTask() {
        }

        /**
         * Runs on a worker thread. Both services are copied into locals at the start, so onStop
         * nulling the fields does not affect this run, while playlist is read from the field. For
         * each cached row: if it is downloaded but the file is missing or storage is not allowed,
         * it is marked not downloaded; if its status is DOWNLOADED without the flag, the flag is
         * set when the file exists, and otherwise the status becomes NONE. isCancelled is checked
         * for each row, so onStop ends the loop early.
         */
        @Override
        protected final Object doInBackground(Object[] params) {
            boolean changed = false;
            final AudioCacheService cache = audioCacheService;
            final AudioService audioService = Podcast_1604905893_fedecf6042.this.audioService;

            if (playlist != null && cache != null) {
                // haveStorage decides whether cached files count as present, and canWrite whether
                // queued downloads are sent again.
                boolean haveStorage = StorageUtils.isCacheAllowed();
                boolean canWrite = StorageUtils.isStreamAllowed();

                if (audioService != null) {
                    boolean samePlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
                    // For another playlist a placeholder item stands in, and the row-state updates
                    // below require samePlaylist anyway.
                    AudioItem currentTrack = samePlaylist ? audioService.getCurrentItem() : AudioItem.empty();
                    int count = playlist.size();

                    for (int i = 0; i < count && !isCancelled(); i++) {
                        AudioItem item = playlist.getItem(i);
                        if (null != item) {
                            String uri = item.uri;
                            boolean isCurrentTrack = item.isSameAs(currentTrack);
                            if (cache.contains(uri)) {
                                CacheItem entry = cache.getCacheItem(uri);
                                if (entry.downloaded) {
                                    if (!(haveStorage && isCachedFilePresent(cache, entry.fileName))) {
                                        cache.setDownloaded(uri, false);
                                        changed = true;
                                    }
                                } else if (entry.status == CacheItem.CacheStatus.DOWNLOADED) {
                                    if (haveStorage && isCachedFilePresent(cache, entry.fileName)) {
                                        cache.setDownloaded(uri, true);
                                    } else {
                                        cache.setStatus(uri, CacheItem.CacheStatus.NONE);
                                    }
                                    changed = true;
                                }

                                CacheItem.CacheStatus status = entry.status;
                                // Example: a QUEUED remote episode is sent to download again when
                                // canWrite is true, while a live stream stays queued.
                                if (canWrite && status == CacheItem.CacheStatus.QUEUED) {
                                    if (item.isRemote() && !item.type.isLiveStream()) {
                                        cache.download(item.uri, false);
                                    }
                                } else if ((status == CacheItem.CacheStatus.PLAYING
                                        || status == CacheItem.CacheStatus.STREAMING)
                                        && (!samePlaylist || !isCurrentTrack)) {
                                    // Reached when a row still marked PLAYING or STREAMING is not
                                    // the service's current track of this playlist.
                                    cache.setStatus(uri, CacheItem.CacheStatus.STOPPED);
                                    changed = true;
                                }
                            }

                            // The current row's status follows the service: STREAMING or PLAYING
                            // while playing, PAUSED while paused; any other state leaves it
                            // unchanged.
                            if (samePlaylist && isCurrentTrack) {
                                if (audioService.isPlaying()) {
                                    cache.setStatus(uri, audioService.isStreaming()
                                            ? CacheItem.CacheStatus.STREAMING : CacheItem.CacheStatus.PLAYING);
                                    changed = true;
                                } else if (audioService.isPaused()) {
                                    cache.setStatus(uri, CacheItem.CacheStatus.PAUSED);
                                    changed = true;
                                }
                            }
                        }
                    }
                } else {
                    // Without a service, only file presence is reconciled, and playing states are
                    // left as they are.
                    int count = playlist.size();

                    for (int i = 0; i < count && !isCancelled(); i++) {
                        AudioItem item = playlist.getItem(i);
                        if (null != item) {
                            String uri = item.uri;
                            if (cache.contains(uri)) {
                                CacheItem entry = cache.getCacheItem(uri);
                                if (entry.downloaded) {
                                    if (haveStorage && isCachedFilePresent(cache, entry.fileName)) {
                                        continue;
                                    }
                                    cache.setDownloaded(uri, false);
                                } else {
                                    if (entry.status != CacheItem.CacheStatus.DOWNLOADED) {
                                        continue;
                                    }
                                    if (haveStorage && isCachedFilePresent(cache, entry.fileName)) {
                                        cache.setDownloaded(uri, true);
                                    } else {
                                        cache.setStatus(uri, CacheItem.CacheStatus.NONE);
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
        protected final void onCancelled() {
        }

        /**
         * Back on the main thread, the list redraws once, and only when a row changed and the task
         * was not cancelled. Example: a downloaded episode whose file was deleted is marked not
         * downloaded in the background, changed is true, and the list redraws here.
         */
        @Override
        protected final void onPostExecute(Object result) {
            Boolean changed = (Boolean) result;
            if (!isCancelled() && changed && recyclerView != null) {
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (null != adapter) {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }
}
