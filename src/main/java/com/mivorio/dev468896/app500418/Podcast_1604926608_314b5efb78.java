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
 * The list adapter calls back into onCreateItemContextMenu and onItemClick through the two adapter
 * interfaces, and the player buttons reach onClick; all of them act on the shared playlist,
 * playbackService and cacheService fields.
 */
public class Podcast_1604926608_314b5efb78 extends MivorioActivity implements View.OnClickListener, PlaylistAdapter2.ContextMenuListener, PlaylistAdapter2.ItemClickListener {

    // Service variables
    private AudioService playbackService;
    /**
     * Obtained in onCreate; every receiver is registered through it in onStart and unregistered in
     * onStop, so broadcasts are only handled between those two calls.
     */
    private LocalBroadcastManager localBroadcastManager;
    /**
     * Null whenever it is not registered; onStart registers it only when null, so a second onStart
     * without an onStop in between cannot register it twice.
     */
    private AudioServiceReceiver playbackReceiver;

    /**
     * Set by cacheServiceConnection and cleared in onStop. Several menu actions fall back to
     * sending an intent to AudioCacheService when this is null instead of calling it directly.
     */
    private AudioCacheService cacheService;
    /**
     * Listens for the cache service's download, status, delete, load, cancel and error broadcasts
     * while the screen is started.
     */
    private AudioCacheServiceReceiver cacheReceiver;

    /**
     * True between the cache connection callback and its disconnect or onStop.
     */
    private boolean cacheBound;
    /**
     * Together with cacheBound, keeps onStart from sending the START intent and binding a second
     * time; onStop resets both so the next start binds again.
     */
    private boolean cacheStarted;     // Has the Start action been sent to the cache service?

    // Static variables
    private static MivorioActivity.AdHelper adHelper = new MivorioActivity.AdHelper();
    /**
     * Last text given to setTrackTitle; saved under "StatusText" and put back into the title view
     * in onCreate after recreation.
     */
    private String statusText;
    /**
     * Static, so one value is shared by every instance; while true the download entries may appear
     * in the item context menu.
     */
    private static boolean downloadEnabled = true;

    // Ringtone-related members
    private SetRingtoneReceiver ringtoneReceiver;
    /**
     * Receives the playlist manager's loaded, not-loaded, saved, expanded and error broadcasts.
     */
    private PlaylistManagerReceiver playlistManagerReceiver;
    /**
     * Set-as-sound choice waiting on a permission step: 1 ringtone, 2 notification, 3 alarm, -1
     * when nothing is waiting. It must outlive the write-settings screen and the permission
     * dialog, so it is a field and not a local.
     */
    private int pendingRingtoneType = -1;
    /**
     * Playlist row that the pending set-as-sound request applies to, -1 when nothing is waiting;
     * every path that finishes or abandons the request puts both fields back to -1.
     */
    private int pendingTrackIndex = -1;
    /**
     * True from the audio service connection callback until onServiceDisconnected or onStop;
     * playTrack binds only while it is false.
     */
    private boolean serviceBound = false;
    // Set when bindService() is called for the audio service and cleared again in onStop().
    private boolean bindRequested = false;
    /**
     * Gates context menu group 1 in onContextItemSelected; while false, choosing that group does
     * nothing but is still reported as handled.
     */
    private boolean ringtoneEnabled = false;
    /**
     * Gates context menu group 2 the same way as ringtoneEnabled gates group 1.
     */
    private boolean notificationEnabled = false;
    /**
     * Gates context menu group 3 the same way as ringtoneEnabled gates group 1.
     */
    private boolean alarmEnabled = false;
    /**
     * When true, each valid row's context menu gets a share entry (group 4) and that group builds
     * a text share intent.
     */
    private boolean shareEnabled = true;
    /**
     * Decides in onCreateOptionsMenu whether the share item is pinned to the action bar or removed
     * from the menu.
     */
    private boolean showShareAction = true;
    /**
     * Rotation of the default display read at the end of onCreate; -1 until then.
     */
    private int displayRotation = -1;
    /**
     * Row to start playing once both the playlist and the audio service are present, read from the
     * launch intent extra "AutoPlayTrack" only on a fresh start. The service connection or
     * updatePlaylistView, whichever sees both first, consumes it and puts it back to -1.
     */
    private int pendingAutoPlayTrack = -1;
    /**
     * Set by applyColors; a color of -1 leaves the previous value in place.
     */
    private int primaryColor;

    // Playlist State
    private Playlist playlist;
    /**
     * Passed to ActivityUtils.getActivityTitle to build the fallback share text when no track text
     * is available.
     */
    int selectedIndex = -1;
    /**
     * Overwritten from PodcastPreferences at every onStart.
     */
    private PlayerType playerType = PlayerType.STREAM;
    /**
     * Reused so that quick repeat-mode changes replace the text of one toast instead of queuing
     * several.
     */
    private Toast toast = null;
    /**
     * True from onRetainCustomNonConfigurationInstance until the next onPause.
     */
    private boolean retainedInstance;
    /**
     * True when the resource arrays say the playlist must be expanded by the playlist manager
     * instead of being built directly. It decides whether onStop saves the playlist and whether
     * onRestart reloads it, and it is saved in the instance state.
     */
    private boolean playlistExpandable;

    private int noneSentinel = -536870913;  // 0xDFFFFFFF
    private int noneSentinelB = -536870913;  // 0xDFFFFFFF
    /**
     * When true, row 0 is played once the playlist and the service are both available; cleared
     * after that single attempt.
     */
    private boolean autoPlayFirst;
    /**
     * True while dialog 2 is showing; cleared by its OK button or by cancelling it. onCreate uses
     * it to load the playlist with a zero maximum age instead of one day.
     */
    boolean showingTrackInfo;
    /**
     * Created with the thread that builds the activity, so runnables posted from lookup callbacks
     * run on that thread, where dialogs may be shown.
     */
    private final Handler handler = new android.os.Handler();
    /**
     * Inflated when dialog 2 is first created and filled in onPrepareDialog each time it is shown.
     */
    private View trackInfoView;
    /**
     * Vertical scroll of the description in dialog 2; captured in onSaveInstanceState while the
     * dialog shows and applied again after layout in onPrepareDialog.
     */
    int trackInfoScrollY;
    /**
     * These six fields are the content of dialog 2. A null or empty value hides that section's
     * heading, divider and text, and all of them are saved in the instance state so the dialog can
     * be rebuilt after recreation.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Item whose information is being looked up; non-null means a lookup is under way. It is saved
     * as "GettingTrackInfo" and makes onCreate treat the state as restoring track info.
     */
    AudioItem trackInfoItem;
    /**
     * The running lookup task, kept so cancelling dialog 3 or destroying the activity can cancel
     * it.
     */
    TrackInfoTask trackInfoTask;
    /**
     * Uri of the last stream whose statistics download gave a null result; that uri is then shown
     * without another download. Volatile because the download callback writes it.
     */
    volatile String lastBadHtml;
    /**
     * Whether the refresh item stays in the options menu; set for expandable playlists and saved
     * in the instance state.
     */
    private boolean needRefreshAction;
    /**
     * A refresh animation asked for before the menu existed; onCreateOptionsMenu starts it and
     * stopRefreshAnimation clears it.
     */
    private boolean startProgressWhenReady;
    /**
     * The menu's refresh item, whose action view is expanded as the busy indicator; null when the
     * menu has none.
     */
    private MenuItem refreshItem;

    /**
     * Newest cache sync task; onStop cancels it.
     */
    private CacheSyncTask cacheSyncTask;
    /**
     * Cleared when the cache service disconnects.
     */
    private CacheSnapshot cacheSnapshot;
    /**
     * Found lazily by setTrackTitle; playTrack and onStop null it so the next use looks it up
     * again.
     */
    private TextView trackTitleView;
    private TextView currentTimeView;
    private SeekBar seekBar;
    /**
     * Flipped on each blink tick so the time text alternates between visible and invisible.
     */
    private boolean blinkVisible = false;
    /**
     * Set in onCreate. Many methods call recyclerView.getAdapter() without a null check, so they
     * may only run after onCreate.
     */
    protected RecyclerView recyclerView;
    /**
     * Used to restore the scroll position and to read the first fully visible row when saving list
     * state.
     */
    protected LinearLayoutManager layoutManager;

    /**
     * The audio service hands back a WeakBinder, and the service object is taken from its
     * reference.
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public final void onServiceConnected(ComponentName name, IBinder binder) {
            // The weak reference can be empty, which is why the block below checks playbackService
            // for null.
            playbackService = (AudioService) ((WeakBinder) binder).reference.get();
            serviceBound = true;
            isDebugEnabled();
            // Reconciles the two playlists. If the service already holds a non-empty playlist that
            // is the same playlist, its instance is adopted so activity and service share one
            // object; if the service holds nothing, it is given ours. If it holds a different
            // non-empty playlist, neither side is changed.
            if (playlist != null && playbackService != null) {
                Playlist servicePlaylist = playbackService.getPlaylist();
                if (servicePlaylist != null && servicePlaylist.size() != 0) {
                    if (playlist.isSamePlaylist(servicePlaylist)) {
                        // Adopting the service's instance keeps current index and playback state
                        // the same on both sides.
                        playlist = servicePlaylist;
                        playbackService.playerType = 2;
                        playbackService.setAutoPlay(isCacheEnabled());
                        isCacheEnabled();
                        // The adapter has to be pointed at the adopted instance too, or its rows
                        // would show the replaced object.
                        PlaylistAdapter2 adapter = (PlaylistAdapter2) recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.setPlaylist(servicePlaylist);
                        }
                    }
                } else {
                    // An empty or missing service playlist is replaced by the activity's.
                    playbackService.setPlaylist(playlist);
                    playbackService.playerType = 2;
                    playbackService.setAutoPlay(isCacheEnabled());
                }
                isCacheEnabled();
                // Cache records are checked against the player now that the service is known.
                startCacheSync();
                // A pending launch track wins over autoPlayFirst; both are cleared so neither
                // plays again on a later reconnection.
                if (pendingAutoPlayTrack >= 0) {
                    playTrack(pendingAutoPlayTrack);
                    pendingAutoPlayTrack = -1;
                    autoPlayFirst = false;
                } else if (autoPlayFirst) {
                    playTrack(0);
                    autoPlayFirst = false;
                }
            }
            // Rebuilds the options menu so that "go to current track" is shown or hidden for the
            // new service state.
            supportInvalidateOptionsMenu();
        }

        @Override
        public final void onServiceDisconnected(ComponentName name) {
            // Only the flag is cleared; playbackService keeps its reference until onDestroy.
            serviceBound = false;
        }
    };

    private ServiceConnection cacheServiceConnection = new ServiceConnection() {
        @Override
        public final void onServiceConnected(ComponentName name, IBinder binder) {
            // Same weak-reference binder pattern as the audio service connection.
            cacheService = (AudioCacheService) ((WeakBinder) binder).reference.get();
            cacheBound = true;
            // Records in the shared "audio_cache.dat" file are merged and that file is deleted,
            // then this screen's own cache file becomes the current one; onStart repeats both
            // steps when the service is already bound.
            cacheService.mergeAndDelete("audio_cache.dat");
            cacheService.setCurrentFile("Podcast_1604926608_314b5efb78_cache.dat");
            isCacheEnabled();
            // Auto-play is switched on only when the service is playing this screen's playlist.
            if (playbackService != null && playlist != null
                    && playlist.isSamePlaylist(playbackService.getPlaylist())) {
                playbackService.setAutoPlay(true);
            }
            // Rows read download status from the cache, so the adapter gets the service as soon as
            // it is bound.
            PlaylistAdapter2 adapter = (PlaylistAdapter2) recyclerView.getAdapter();
            if (adapter != null) {
                adapter.setCache(cacheService);
            }
            // Checks cache records against disk now that the cache is reachable.
            startCacheSync();
        }

        @Override
        public final void onServiceDisconnected(ComponentName name) {
            cacheBound = false;
            // The snapshot belonged to the cache that went away.
            cacheSnapshot = null;
            isCacheEnabled();
            // The adapter is detached from the cache so its rows stop asking a disconnected
            // service.
            PlaylistAdapter2 adapter = (PlaylistAdapter2) recyclerView.getAdapter();
            if (adapter != null) {
                adapter.setCache(null);
            }
        }
    };

    // Toggles the visibility of the current time text.
    private BlinkTimer blinkTimer = new BlinkTimer(new Runnable() {
        @Override
        public final void run() {
            // Starting with blinkVisible false, the first tick hides the text and sets the flag
            // true, and the next tick shows it again.
            if (currentTimeView != null) {
                currentTimeView.setVisibility(blinkVisible ? View.VISIBLE : View.INVISIBLE);
                blinkVisible = !blinkVisible;
            }
        }
    });

    // Updates the seek bar and time text once a second while playing.
    private Runnable progressUpdater = new Runnable() {
        @Override
        public final void run() {
            // Does nothing until the audio service is bound.
            if (playbackService != null) {
                if (seekBar != null) {
                    int position = playbackService.getPosition();
                    // -1 means the service has no position; the bar is still set to -1 and the
                    // text shows "0:00".
                    if (position != -1) {
                        seekBar.setProgress(position);
                        setCurrentTimeText(formatTime(position));
                    } else {
                        seekBar.setProgress(position);
                        setCurrentTimeText("0:00");
                    }
                    // Reposts itself every 1000 ms only while playing, so after a pause or stop it
                    // must be posted again to resume.
                    if (playbackService.isPlaying()) {
                        seekBar.postDelayed(Podcast_1604926608_314b5efb78.this.progressUpdater, 1000L);
                    }
                    return;
                }
                isDebugEnabled();
            }
        }
    };

    /**
     * Clearing startProgressWhenReady as well keeps a later onCreateOptionsMenu from starting the
     * animation again.
     */
    private void stopRefreshAnimation() {
        if (refreshItem != null) {
            MenuItemCompat.collapseActionView(refreshItem);
        }
        startProgressWhenReady = false;
    }

    /**
     * The intent carries only the action and the file name; the playlist itself is handed over
     * through the static setCurrentPlaylist just before the service is started.
     */
    private void savePlaylist() {
        Intent msg = new Intent(
                "com.mivorio.dev468896.app500418.Podcast_1604926608_314b5efb78.PlaylistManager.action.SAVE",
                null, this, Podcast_1604926608_314b5efb78_PlaylistManager.class);
        msg.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME", "Podcast_1604926608_314b5efb78_playlist.json");
        Podcast_1604926608_314b5efb78_PlaylistManager.setCurrentPlaylist(playlist);
        startService(msg);
    }

    /**
     * Each caller passes its own request code. PendingIntents with the same action, component and
     * request code are treated as the same intent and extras are not compared, so distinct codes
     * keep the track indexes of different downloads apart.
     */
    static PendingIntent createPlayPendingIntent(Context context, Playlist playlist, int trackIndex, String title, int requestCode) {
        Intent intent = createPlayIntent(context, playlist, trackIndex, title);

        return PendingIntent.getService(context, requestCode, intent, 0);
    }
    
    /**
     * Builds an explicit PLAY intent for AudioService carrying the track index, player type 2, the
     * playlist id when there is a playlist, the manager's action prefix and the title when it is
     * non-empty.
     */
    private static Intent createPlayIntent(Context context, Playlist playlist, int trackIndex, String title) {
        Intent intent = new Intent(
                "com.mivorio.dev468896.app500418.audio.action.PLAY",
                null, context, AudioService.class);
        intent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", trackIndex);
        intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
        if (playlist != null) {
            intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYLIST_ID", playlist.id);
        }
        intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYLIST_MANAGER_PREFIX", Podcast_1604926608_314b5efb78_PlaylistManager.getActionPrefix());

        if (title != null && !title.isEmpty()) {
            intent.putExtra("com.mivorio.dev468896.app500418.extra.TITLE", title);
        }

        // A PendingIntent for loading the saved playlist file is attached so that whoever receives
        // the play intent can start the playlist manager's load.
        Intent loadIntent = Podcast_1604926608_314b5efb78_PlaylistManager.createLoadIntent(context, "Podcast_1604926608_314b5efb78_playlist.json");
        // A fresh request code keeps this load intent apart from the ones built for other tracks.
        PendingIntent loadPendingIntent = PendingIntent.getService(context, RequestCodes.next(), loadIntent, 0);

        intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYLIST_LOAD_INTENT", loadPendingIntent);
        return intent;
    }

    /**
     * Builds the share text "title (details) uri" inside the listening_to string. With title "T",
     * no album, artist "A" and no date, details gives "T (A)" and the result is "T (A) u" for uri
     * "u". With only a uri the text is "u", and with a null item it is empty.
     */
    private String buildNowPlayingText(AudioItem item) {
        String titlePart = "";
        if (item != null) {
            String title = item.title;
            if (title != null && title.length() > 0) {
                String album = item.album;
                String artist = item.artist;
                String date = item.date;

                boolean hasAlbum = album != null && album.length() > 0;
                boolean hasArtist = artist != null && artist.length() > 0;
                boolean hasDate = date != null && date.length() > 0;

                // The parentheses are added only when at least one detail exists; otherwise the
                // title stays bare.
                if (hasAlbum || hasArtist || hasDate) {
                    String details = title + " (";
                    // Album comes first, then ", artist", then ", date"; the date is parsed and
                    // shown abbreviated.
                    if (hasAlbum) {
                        details += album;
                        if (hasArtist) {
                            details += ", " + artist;
                        }
                        if (hasDate) {
                            Date parsedDate = DateParser.parse(date);
                            details += ", " + DateUtils.formatDateTime(this, parsedDate.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                        }
                    } else if (!hasArtist) {
                        // has only date
                        if (hasDate) {
                            Date parsedDate = DateParser.parse(date);
                            details += DateUtils.formatDateTime(this, parsedDate.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                        }
                    } else {
                        details += artist;
                        if (hasDate) {
                            Date parsedDate = DateParser.parse(date);
                            details += ", " + DateUtils.formatDateTime(this, parsedDate.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                        }
                    }
                    title = details + ")";
                }

                // The title is non-empty here, so a space always separates it from the uri.
                titlePart = (title.length() > 0 ? title + " " : title) + item.uri;
            } else {
                // Without a title only a non-empty uri is used; otherwise the part stays empty.
                if (item.uri != null && item.uri.length() > 0) {
                    titlePart = item.uri;
                }
            }
        }

        // Whatever was built is passed to the listening_to format string.
        return getString(R.string.listening_to, titlePart);
    }

    /**
     * The maximum age is handed to the playlist manager with the file name. onCreate passes one
     * day or 0, and onRestart passes one day.
     */
    private void loadPlaylist(long maxAgeMillis) {
        Intent msg = new Intent(
                "com.mivorio.dev468896.app500418.Podcast_1604926608_314b5efb78.PlaylistManager.action.LOAD",
                null, this, Podcast_1604926608_314b5efb78_PlaylistManager.class);
        msg.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME", "Podcast_1604926608_314b5efb78_playlist.json");
        msg.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
        startService(msg);
    }

    /**
     * May be reached from a background download callback. The task and item are cleared at once,
     * and all dialog work is posted to the handler: the progress dialog is removed, the fields are
     * filled, the scroll is reset and dialog 2 is shown.
     */
    private void showTrackInfo(final AudioItem item, final DownloadResult result) {
        trackInfoTask = null;
        this.trackInfoItem = null;               // done with item
        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // Removing dialog 3 instead of dismissing it makes the next showDialog(3)
                    // create a new one and run onPrepareDialog again.
                    removeDialog(3);
                    fillStreamTrackInfo(item, result);
                    trackInfoScrollY = 0;
                    showingTrackInfo = true;
                    showDialog(2);
                    isNewBadHtml(item.uri);
                }
            });
        }
    }

    /**
     * Fills the dialog fields for a live stream. A result that is neither null nor the
     * DownloadResult.empty() instance adds the song title after a blank line, so item title "T"
     * and song "S" give "T", an empty line, then "S". The statistics go to the shoutcast field.
     */
    private void fillStreamTrackInfo(AudioItem item, DownloadResult result) {
        String shoutcast;
        // DownloadResult.empty() is compared by identity, so only that exact instance counts as
        // "no data".
        if (result != null && result != DownloadResult.empty()) {
            final String nl = System.getProperty("line.separator");
            trackInfoTitle = result.getSongTitle().length() > 0 ? item.title + nl + nl + result.getSongTitle() : item.title;
            // Five lines: online or offline (online counts as any non-zero value), current and
            // unique listeners, peak, maximum and bitrate, separated by the platform line
            // separator.
            shoutcast = new StringBuilder()
                    .append(getString(result.online != 0 ? R.string.metadata_status_online : R.string.metadata_status_offline))
                    .append(nl)
                    .append(getString(R.string.metadata_current_listeners, Integer.valueOf(result.currentListeners), Integer.valueOf(result.uniqueListeners)))
                    .append(nl)
                    .append(getString(R.string.metadata_peak_listeners, Integer.valueOf(result.peakListeners)))
                    .append(nl)
                    .append(getString(R.string.metadata_max_listeners, Integer.valueOf(result.maxListeners)))
                    .append(nl)
                    .append(getString(R.string.metadata_bitrate, Integer.valueOf(result.bitrate)))
                    .toString();
        } else {
            trackInfoTitle = item.title;
            shoutcast = "";
        }
        trackInfoShoutcast = shoutcast;
        // Stream information has no tags, so artist, album and year are cleared and their sections
        // are hidden.
        trackInfoArtist = "";
        trackInfoAlbum = "";
        trackInfoYear = "";
        trackInfoDescription = item.description;
    }

    /**
     * Applies the mode to the service if bound and to the local playlist, stores the mode's name
     * under "REPEAT_MODE" and shows the message when it is non-empty. Menu callers pass null and
     * get no toast.
     */
    private void setRepeatMode(Playlist.RepeatMode mode, String message) {
        if (playbackService != null) {
            playbackService.setRepeatMode(mode);
        }
        if (playlist != null) {
            playlist.repeatMode = mode;
        }
        SharedPreferences sharedPreferences = getSharedPreferences("com.mivorio.dev468896.app500418.SoundBoardActivity", Context.MODE_PRIVATE);
        if (sharedPreferences != null) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", mode.name());
                // commit() writes synchronously, so the value is on disk before the method
                // returns.
                editor.commit();
            }
        }
        if (message != null && message.length() > 0) {
            // The toast is created once with empty text and then only re-texted.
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
     * The same listener serves both buttons and tells them apart by its which argument; the cancel
     * listener handles back presses and outside touches.
     */
    private void showConfirmDialog(String message, DialogInterface.OnClickListener listener, DialogInterface.OnCancelListener cancelListener) {
        (new AlertDialog.Builder(this)).setMessage(message)
                .setPositiveButton(android.R.string.ok, listener)
                .setNegativeButton(android.R.string.cancel, listener)
                .setOnCancelListener(cancelListener)
                .create().show();
    }

    /**
     * Resolves the cache file name through cache.getFilePath and checks that the file exists on
     * disk; a null cache or a null or empty name gives false.
     */
    private boolean isCachedFileAvailable(AudioCacheService cache, String path) {
        return cache != null && path != null && path.length() > 0
                && new File(cache.getFilePath(path)).exists();
    }

    /**
     * Has this URL not yet been recorded as returning bad HTML?
     */
    private boolean isNewBadHtml(String url) {
        // A null url gives false, so it is never downloaded. While lastBadHtml is null, any
        // non-null url counts as new.
        return url != null && !url.equals(lastBadHtml);
    }

    // The request code is also the ringtone choice: 1 ringtone, 2 notification, 3 alarm.
    private void requestStorageAccess(int requestCode, int trackIndex) {

        // Stored before any asynchronous step because the dialog, permission and activity-result
        // callbacks read these fields and not the arguments.
        pendingRingtoneType = requestCode;
        pendingTrackIndex = trackIndex;

        // Without the storage permission the request goes through the runtime permission flow, and
        // onRequestPermissionsResult finishes it.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {

            // Should we show an explanation?
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

                // Show an explanation to the user *asynchronously* -- don't block
                // this thread waiting for the user's response! After the user
                // sees the explanation, try again to request the permission.
                showConfirmDialog(getString(R.string.file_save_permission_request),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                switch (which) {
                                    case DialogInterface.BUTTON_POSITIVE:
                                        // The stored type is used as the permission request code,
                                        // so the result callback maps 1, 2 or 3 back to the sound
                                        // type.
                                        ActivityCompat.requestPermissions(Podcast_1604926608_314b5efb78.this,
                                                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                                pendingRingtoneType);
                                        break;
                                    case DialogInterface.BUTTON_NEGATIVE:
                                        // Declining or any other button drops the pending request.
                                        pendingRingtoneType = -1;
                                        pendingTrackIndex = -1;
                                        break;
                                    default:
                                        pendingRingtoneType = -1;
                                        pendingTrackIndex = -1;
                                        break;
                                }
                            }
                        },
                        new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                pendingRingtoneType = -1;
                                pendingTrackIndex = -1;
                            }
                        });
            } else {
                // No explanation needed, we can request the permission.
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        requestCode);        // Request argument is request code to return in callback
            }
        } else {
            // We had file access permission so go straight to processing.
            switch (requestCode) {
                // Permission already held: the request code maps straight to the RingtoneManager
                // type, and any other code does nothing.
                case 1:
                    setAsSound(trackIndex, RingtoneManager.TYPE_RINGTONE);
                    break;
                case 2:
                    setAsSound(trackIndex, RingtoneManager.TYPE_NOTIFICATION);
                    break;
                case 3:
                    setAsSound(trackIndex, RingtoneManager.TYPE_ALARM);
                    break;
                default:
                    break;
            }
            // Finished synchronously, so nothing is left pending.
            pendingRingtoneType = -1;
            pendingTrackIndex = -1;
        }
    }

    /**
     * Hands a newly loaded or expanded playlist to the service while keeping its place. When the
     * service holds a playlist that does not match the activity's previous one and is a different
     * playlist, the method returns without touching the service. Otherwise the new playlist takes
     * the service's playback state and is given to it.
     */
    private void syncServicePlaylist(Playlist newPlaylist) {
        if (playbackService != null && newPlaylist != null) {
            Playlist servicePlaylist = playbackService.getPlaylist();
            if (servicePlaylist != null) {
                // Called before the match test below.
                Playlist.prepare();
                // When the service's playlist matches the activity's previous one, no index is
                // carried over and only the state is copied.
                if (!servicePlaylist.matches(playlist)) {
                    if (!servicePlaylist.isSamePlaylist(newPlaylist)) {
                        return;
                    }
                    // Carry the service's current track over to the new playlist.
                    int index = servicePlaylist.getCurrentIndex();
                    if (index == -1 || !AudioItem.areSame(newPlaylist.getItem(index), playbackService.getCurrentItem())) {
                        AudioItem current = playbackService.getCurrentItem();
                        if (current != null) {
                            index = newPlaylist.indexOf(current);
                            if (index == -1) {
                                index = newPlaylist.indexOfUri(current.uri);
                            }
                        } else {
                            index = -1;
                        }
                    }
                    // An index of -1 or out of range leaves the new playlist's current index
                    // unchanged.
                    if (newPlaylist.isValidIndex(index)) {
                        newPlaylist.setCurrentIndex(index);
                    }
                }
                // The state is copied even when no index was carried over, so the rows show the
                // service's real state.
                newPlaylist.state = playbackService.getState();
            }
            // Also reached when the service had no playlist at all.
            playbackService.setPlaylist(newPlaylist);
            playbackService.playerType = 2;
        }
    }

    /**
     * The text is stored first so it survives recreation through the bundle even when the layout
     * has no title view; the view is looked up only once and reused.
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
     * Asks for permission to write system settings, which set-as-sound needs. On OK the system
     * settings screen for this app is opened with request code 50, and onActivityResult carries on
     * with the stored choice.
     */
    private void requestWriteSettings(int requestCode, int trackIndex) {

        pendingRingtoneType = requestCode;
        pendingTrackIndex = trackIndex;

        showConfirmDialog(getString(R.string.write_settings_permission_request),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE:
                                Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                                // The screen is opened for this app's own package.
                                intent.setData(Uri.parse("package:com.mivorio.dev468896.app500418"));
                                startActivityForResult(intent, 50);
                                break;
                            case DialogInterface.BUTTON_NEGATIVE:
                                pendingRingtoneType = -1;
                                pendingTrackIndex = -1;
                                break;
                            default:
                                pendingRingtoneType = -1;
                                pendingTrackIndex = -1;
                                break;
                        }
                    }
                },
                new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        pendingRingtoneType = -1;
                        pendingTrackIndex = -1;
                    }
                });
    }

    /**
     * Delegates to FormatUtils; used for both the seek bar time and the position broadcasts.
     */
    private static String formatTime(int millis) {
        return FormatUtils.formatMilliseconds(millis);
    }

    /**
     * Hands the item at the given index to SetRingtoneService to be set as a system sound.
     *
     * @param index index of item to set as sound
     * @param ringtoneType one of RingtoneManager.TYPE_RINGTONE, TYPE_NOTIFICATION or TYPE_ALARM.
     */
    private void setAsSound(
            final int index,
            final int ringtoneType)
    {
        // If no external storage, we aren't going to be able to do anything.
        if (!isExternalStorageMounted()) {
            // Each check below shows a long toast and returns, so at most one message appears and
            // the service is not started.
            Toast.makeText(
                    this,
                    getString(R.string.unable_to_set_no_external_storage, getSoundTypeName(ringtoneType)),
                    Toast.LENGTH_LONG).show();
            return;
        }

        if (playlist == null) {
            Toast.makeText(
                    this,
                    R.string.error_no_playlist,
                    Toast.LENGTH_LONG).show();
            return;
        }

        // An out-of-range index gives the same "could not get item" message as a missing item.
        AudioItem item = (playlist.isValidIndex(index)) ? playlist.getItem(index) : null;
        if (item == null) {
            Toast.makeText(
                    this,
                    R.string.error_could_not_get_selected_item,
                    Toast.LENGTH_LONG).show();
            return;
        }

        // Live streams have no file to use as a sound.
        if (item.type.isLiveStream()) {
            Toast.makeText(
                    this,
                    getString(R.string.unable_to_set_live_stream, getSoundTypeName(ringtoneType)),
                    Toast.LENGTH_LONG).show();
            return;
        }

        if (!hasTelephony() && ringtoneType == RingtoneManager.TYPE_RINGTONE) {
            // A device without telephony can't have a ringtone set.
            Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
            return;
        }

        // The service gets the item, the playlist's folder and the RingtoneManager type; its
        // result comes back as the RINGTONE_SET or ERROR broadcast.
        Intent intent = new Intent(this, SetRingtoneService.class);
        intent.putExtra("com.mivorio.dev468896.app500418.SetRingtoneService.AUDIO_ITEM", item);
        intent.putExtra("com.mivorio.dev468896.app500418.SetRingtoneService.AUDIO_FOLDER", playlist.folder);
        intent.putExtra("com.mivorio.dev468896.app500418.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
        startService(intent);
    }

    /**
     * The current index is set even when nothing plays. The item is read from the adapter, so
     * without an adapter or a bound service nothing more happens. Otherwise the service gets the
     * playlist and auto-play, and a PLAY intent is sent with the row and any saved position.
     */
    private void playTrack(final int pos) {

        if (playlist != null) {
            playlist.setCurrentIndex(pos);
        }

        PlaylistAdapter2 adapter = (PlaylistAdapter2) recyclerView.getAdapter();
        AudioItem item;
        if (adapter != null) {
            // The adapter is asked instead of the playlist; both hold the same playlist after
            // updatePlaylistView.
            item = adapter.getItem(pos);
        } else {
            item = null;
        }
        if (item != null && playbackService != null) {
            playbackService.setPlaylist(playlist);
            playbackService.playerType = 2;
            playbackService.setAutoPlay(true);
            Intent intent = new Intent(playbackService.getPlayAction(), null, this, playbackService.getClass());
            intent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", pos);
            if (cacheService != null) {
                // Resumes where the cache last recorded: a stored position of 90000 is sent as
                // SEEK_TO 90000, while a negative value means none and no seek is added.
                int savedPosition = cacheService.getPosition(item.uri);
                if (savedPosition >= 0) {
                    intent.putExtra("com.mivorio.dev468896.app500418.extra.SEEK_TO", savedPosition);
                }
            }
            startService(intent);
            // Forces setTrackTitle to look the title view up again.
            trackTitleView = null;
            // Binds with the same PLAY intent when not bound yet, and marks the bind as requested
            // so onStart does not bind a second time.
            if (!serviceBound) {
                bindRequested = true;
                bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
            }
        }
    }

    /**
     * Maps the three RingtoneManager types to their label strings. Any other value throws
     * IllegalArgumentException, so type 7 would fail with "Invalid type: 7"; the callers here pass
     * only the three constants.
     */
    private String getSoundTypeName(int ringtoneType) {
        int resId;
        if (ringtoneType != RingtoneManager.TYPE_ALARM) {
            switch (ringtoneType) {
                case RingtoneManager.TYPE_RINGTONE:
                    resId = R.string.ringtone;
                    break;
                case RingtoneManager.TYPE_NOTIFICATION:
                    resId = R.string.notification_sound;
                    break;
                default:
                    throw new IllegalArgumentException("Invalid type: ".concat(String.valueOf(ringtoneType)));
            }
        } else {
            resId = R.string.alarm_sound;
        }
        return getString(resId);
    }

    /**
     * Looks the time view up once and reuses it; does nothing when the layout has no such view.
     */
    private void setCurrentTimeText(String text) {
        if (currentTimeView == null) {
            currentTimeView = (TextView) findViewById(R.id.time_current);
        }
        if (currentTimeView != null) {
            currentTimeView.setText(text);
        }
    }

    private static boolean isDebugEnabled() {
        return false;
    }

    private static boolean showsNowPlayingText() {
        return false;
    }

    /**
     * Fixed true, so setAutoPlay(isCacheEnabled()) in the service connection always passes true.
     */
    private static boolean isCacheEnabled() {
        return true;
    }

    /**
     * Loaded and expanded playlists are given this mode, which replaces whatever repeat mode they
     * carried.
     */
    private static Playlist.RepeatMode getDefaultRepeatMode() {
        return Playlist.RepeatMode.OFF;
    }

    /**
     * Each call creates and runs a new task and keeps only the newest in cacheSyncTask, which is
     * the one onStop cancels. AsyncTask.execute runs tasks one after another on its default serial
     * executor.
     */
    private void startCacheSync() {
        cacheSyncTask = new CacheSyncTask();
        if (cacheSyncTask != null) {
            cacheSyncTask.execute(new Void[0]);
        }
    }

    private static boolean isAutoPlayEnabled() {
        return false;
    }

    /**
     * Gives "podcast_event"; lower-casing uses the default locale.
     */
    private static String getAnalyticsEventName() {
        return "Podcast".toLowerCase() + "_event";
    }

    /**
     * Asks the playlist manager to rebuild the playlist from the four resource arrays. A template
     * built with the same fixed id as the directly built playlist in onCreate, sequential shuffle,
     * repeat off and the episode screen class is published through the static setter, and the
     * intent names the arrays and the file to save to afterwards. The answer arrives as
     * PLAYLIST_EXPANDED or ERROR.
     */
    private void expandPlaylist() {
        Intent intent = new Intent("com.mivorio.dev468896.app500418.Podcast_1604926608_314b5efb78.PlaylistManager.action.EXPAND",
                null, getApplicationContext(), Podcast_1604926608_314b5efb78_PlaylistManager.class);
        Playlist.PlaylistExpander builder = new Playlist.PlaylistExpander(this);
        builder.id = "Podcast_1604926608_314b5efb78/podcast_playlist_203";
        builder.source = Playlist.PlaylistSource.MANUAL;
        builder.shuffleMode = getShuffleMode();
        builder.repeatMode = Playlist.RepeatMode.OFF;
        builder.activityClassName = "com.mivorio.dev468896.app500418.Podcast_1604926608_314b5efb78_Episode";
        Podcast_1604926608_314b5efb78_PlaylistManager.setCurrentPlaylist(builder.build());
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILES_RES_ID",
                R.array.Podcast_1604926608_314b5efb78_track_files);
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.TITLES_RES_ID",
                R.array.Podcast_1604926608_314b5efb78_track_titles);
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                R.array.Podcast_1604926608_314b5efb78_track_descriptions);
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                R.array.Podcast_1604926608_314b5efb78_track_types);
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME",
                "Podcast_1604926608_314b5efb78_playlist.json");
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
        startService(intent);
        // The busy indicator runs until the expanded or error broadcast calls
        // stopRefreshAnimation.
        startRefreshAnimation();
    }

    /**
     * The first call creates the adapter with this activity as context, menu listener and click
     * listener; later calls give it the new playlist and, when bound, the cache. After restoring
     * the scroll position it tries the pending track, or row 0 when autoPlayFirst is set.
     */
    private void updatePlaylistView() {
        if (recyclerView == null) {
            return;
        }
        if (recyclerView.getAdapter() == null) {
            recyclerView.setAdapter(new PlaylistAdapter2(this, this, this, playlist, cacheService,
                    R.layout.podcast_list_row_podcast_1604926608_314b5efb78));
        } else {
            PlaylistAdapter2 adapter = (PlaylistAdapter2) recyclerView.getAdapter();
            if (adapter != null) {
                adapter.setPlaylist(playlist);
                if (cacheService != null) {
                    adapter.setCache(cacheService);
                }
            }
        }
        // Scrolls back to the row saved by saveListState, so the list returns to where it was
        // after a reload.
        restoreListPosition();
        if (playlist != null && playbackService != null) {
            if (pendingAutoPlayTrack >= 0) {
                boolean isOurPlaylist = playlist.isSamePlaylist(playbackService.getPlaylist());
                // && binds tighter, so this reads "stopped, or paused on another playlist". If the
                // service is paused on this playlist, the pending track is not played but is still
                // cleared.
                if (playbackService.isStopped() || playbackService.isPaused() && !isOurPlaylist) {
                    playTrack(pendingAutoPlayTrack);
                }
                pendingAutoPlayTrack = -1;
            } else {
                if (!autoPlayFirst) {
                    // Without autoPlayFirst nothing is played and the flag is left as it is.
                    return;
                }
                boolean isOurPlaylist = playlist.isSamePlaylist(playbackService.getPlaylist());
                if (playbackService.isStopped() || playbackService.isPaused() && !isOurPlaylist) {
                    playTrack(0);
                }
            }
            autoPlayFirst = false;
        }
    }

    /**
     * mode starts as SEQUENTIAL, so the null branch is skipped and the result is SEQUENTIAL.
     */
    private Playlist.ShuffleMode getShuffleMode() {
        Playlist.ShuffleMode mode = Playlist.ShuffleMode.SEQUENTIAL;
        if (mode == null) {
            if (playlist != null) {
                mode = playlist.shuffleMode;
            } else if (playbackService != null) {
                mode = playbackService.getShuffleMode();
            } else {
                mode = Playlist.ShuffleMode.SEQUENTIAL;
            }
        }
        return mode;
    }

    /**
     * Reads "listIndex" from this activity's private preferences, defaulting to row 0.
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
     * Saves the first fully visible row, the playlist's state name and its current index. With no
     * fully visible row (an empty list, or one row taller than the screen) the position is -1 and
     * row 0 is stored instead. playlist.state must be non-null because name() is called on it.
     */
    private void saveListState() {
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

    private boolean isServicePlayingOurPlaylist() {
        return playbackService != null && playlist != null && playlist.isSamePlaylist(playbackService.getPlaylist());
    }

    private boolean canWriteSettings() {
        // Before API 23 there is no runtime write-settings grant, so the check passes.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? Settings.System.canWrite(this) : true;
    }

    private boolean hasTelephony() {
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        // A missing TelephonyManager counts as having telephony; only PHONE_TYPE_NONE, as on a
        // Wi-Fi-only device, counts as none.
        return telephonyManager == null || telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    private static boolean isExternalStorageMounted() {
        // Only the fully mounted read-write state counts.
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * Expands the refresh item's action view at once when the menu exists; otherwise it records
     * the request, which is saved in the bundle and carried out by onCreateOptionsMenu.
     */
    private void startRefreshAnimation() {
        boolean startWhenReady;
        if (refreshItem != null) {
            MenuItemCompat.expandActionView(refreshItem);
            startWhenReady = false;
        } else {
            // The menu isn't there yet; start once it is created.
            startWhenReady = true;
        }
        startProgressWhenReady = startWhenReady;
    }

    @Override
    protected final void applyColors(int color, int secondaryColor) {
        // -1 means no color and keeps the previous one.
        if (color != -1) {
            primaryColor = color;
        }
    }

    @Override
    public final void onCreateItemContextMenu(ContextMenu menu, int index) {
        if (playlist != null && playlist.isValidIndex(index)) {
            AudioItem item = playlist.getItem(index);
            if (item != null) {
                // Title of the menu header, with a generic string when the row has no item.
                menu.setHeaderTitle(item.title);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            // Without a bound cache only the share entry can appear.
            if (cacheService != null) {
                boolean isCurrent;
                if (item != null && item.isRemote() && !item.isLocalFile() && !cacheService.isCached(item.uri)) {
                    if (downloadEnabled) {
                        CacheItem.CacheStatus downloadStatus = cacheService.getStatus(item.uri);
                        // Download is offered only while the uri is not queued, downloading,
                        // downloaded or playing; "download and play" is also hidden while the uri
                        // is streaming.
                        boolean canDownload = downloadStatus != CacheItem.CacheStatus.QUEUED
                                && downloadStatus != CacheItem.CacheStatus.DOWNLOADING
                                && downloadStatus != CacheItem.CacheStatus.DOWNLOADED
                                && downloadStatus != CacheItem.CacheStatus.PLAYING;
                        if (canDownload) {
                            if (cacheService.getStatus(item.uri) != CacheItem.CacheStatus.STREAMING) {
                                menu.add(11, index, 0, R.string.audio_context_menu_download_and_play);
                            }
                            menu.add(12, index, 0, R.string.audio_context_menu_download);
                        }
                    }
                    // Cancel appears only during an active download.
                    if (cacheService.getStatus(item.uri) == CacheItem.CacheStatus.DOWNLOADING) {
                        menu.add(13, index, 0, R.string.audio_context_menu_cancel_download);
                    }
                    CacheItem.CacheStatus streamStatus = cacheService.getStatus(item.uri);
                    // Streaming is offered unless the uri is already streaming, downloading,
                    // downloaded or playing.
                    boolean canStream = streamStatus != CacheItem.CacheStatus.STREAMING
                            && streamStatus != CacheItem.CacheStatus.DOWNLOADING
                            && streamStatus != CacheItem.CacheStatus.DOWNLOADED
                            && streamStatus != CacheItem.CacheStatus.PLAYING;
                    if (canStream) {
                        menu.add(14, index, 0, R.string.audio_context_menu_stream);
                    }
                    // "Current" means the service holds this playlist and this row is its current
                    // index.
                    isCurrent = playbackService != null && playlist.isSamePlaylist(playbackService.getPlaylist())
                            && playlist.isCurrentIndex(index);
                    if (isCurrent && playbackService.isPlaying()) {
                        menu.add(16, index, 0, R.string.audio_context_menu_pause);
                    }
                    // Stop appears while the current row plays or is paused, with rewind when the
                    // live position is past 0. For other rows rewind depends on the position saved
                    // in the cache.
                    if (isCurrent && (playbackService.isPlaying() || playbackService.isPaused())) {
                        menu.add(17, index, 0, R.string.audio_context_menu_stop);
                        if (playbackService != null && playbackService.getPosition() > 0) {
                            menu.add(18, index, 0, R.string.audio_context_menu_rewind);
                        }
                    } else if (cacheService.getPosition(item.uri) > 0) {
                        menu.add(18, index, 0, R.string.audio_context_menu_rewind);
                    }
                } else {
                    isCurrent = playbackService != null && playlist.isSamePlaylist(playbackService.getPlaylist())
                            && playlist.isCurrentIndex(index);
                    // Local or cached rows use the playlist's own state instead of asking the
                    // service.
                    AudioService.PlaybackState state = playlist.state;
                    // Play appears unless this row is current and already playing.
                    if (!isCurrent || state != AudioService.PlaybackState.Playing) {
                        menu.add(15, index, 0, R.string.audio_context_menu_play);
                    }
                    if (isCurrent) {
                        // Pause appears while the current row plays or is preparing, and stop in
                        // any state but Stopped.
                        if (state == AudioService.PlaybackState.Playing || state == AudioService.PlaybackState.Preparing) {
                            menu.add(16, index, 0, R.string.audio_context_menu_pause);
                        }
                        if (state != AudioService.PlaybackState.Stopped) {
                            menu.add(17, index, 0, R.string.audio_context_menu_stop);
                        }
                        if (playbackService != null && playbackService.getPosition() > 0) {
                            menu.add(18, index, 0, R.string.audio_context_menu_rewind);
                        }
                    } else if (cacheService.getPosition(item.uri) > 0) {
                        menu.add(18, index, 0, R.string.audio_context_menu_rewind);
                    }
                    // Delete appears only when the cache holds a copy.
                    if (item != null && cacheService.isCached(item.uri)) {
                        menu.add(19, index, 0, R.string.audio_context_menu_delete);
                    }
                }
            }
            // Share is added for every valid row, whatever its cache state.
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
        // The list of activity classes comes from a string array resource.
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected final String getActivityType() {
        return "Podcast";
    }

    @Override
    public final void onItemClick(int index) {
        // Negative indexes are ignored.
        if (index < 0) {
            return;
        }
        // CLEAR_TOP reuses an episode screen already in the task instead of stacking another one.
        Intent intent = new Intent(this, Podcast_1604926608_314b5efb78_Episode.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("TRACK_INDEX", index);
        // The episode screen receives the playlist through the static setter, not through the
        // intent.
        Podcast_1604926608_314b5efb78_PlaylistManager.setCurrentPlaylist(playlist);
        // The launch is wrapped in an IntentLauncher and handed to AdLoader.showInterstitial
        // instead of being started directly.
        AdLoader.showInterstitial(this, new IntentLauncher(this, intent));
    }

    @Override
    protected final String getActivityTitle() {
        return getString(R.string.Podcast_1604926608_314b5efb78_activity_title);
    }

    @Override
    protected final boolean isAdEnabled() {
        // adHelper is static, so all instances share it; the placement passed is "none".
        return adHelper.isEnabled(this, "none");
    }

    @Override
    protected final void setContentLayout() {
        setContentView(R.layout.audio_main);
    }

    @Override
    public final void loadAds() {
        super.loadAds();
        // The banner goes into the contentAdLayout container after the base class has loaded its
        // own ads.
        AdLoader.loadBanner(this, (LinearLayout) findViewById(R.id.contentAdLayout));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 50 is the code the write-settings screen was opened with. If permission is now granted
        // and a choice is still pending, the flow moves on to the storage permission step;
        // otherwise the choice is dropped. The base class is called in every case.
        if (requestCode == 50) {
            if (canWriteSettings()) {
                if (pendingRingtoneType != -1 && pendingTrackIndex != -1) {
                    requestStorageAccess(pendingRingtoneType, pendingTrackIndex);
                }
            } else {
                pendingRingtoneType = -1;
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
        if (view != null) {
            int id = view.getId();
            if (id == R.id.play) {
                if (playbackService != null) {
                    // Play does nothing until the service is bound.
                    playbackService.setPlaylist(playlist);
                    playbackService.playerType = 2;
                    Intent intent = new Intent(playbackService.getPlayAction(), null, this, playbackService.getClass());
                    intent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
                    intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
                    startService(intent);
                    getAnalyticsEventName();
                    getString(R.string.Podcast_1604926608_314b5efb78_activity_title);
                }
            } else if (id == R.id.pause) {
                if (playbackService != null) {
                    startService(new Intent(playbackService.getPauseAction(), null, this, playbackService.getClass()));
                }
            } else if (id == R.id.stop) {
                if (playbackService != null) {
                    startService(new Intent(playbackService.getStopAction(), null, this, playbackService.getClass()));
                }
            } else if (id == R.id.prev) {
                // The service moves tracks only when it is on this playlist, so another playlist's
                // playback is left alone.
                if (isServicePlayingOurPlaylist()) {
                    startService(new Intent(playbackService.getPreviousAction(), null, this, playbackService.getClass()));
                    return;
                }
                if (playlist != null) {
                    // Without the service only the highlighted row changes; nothing starts
                    // playing.
                    playlist.previous();
                    RecyclerView.Adapter adapter = recyclerView.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                    return;
                }
                // Reached only when there is neither a matching service nor a playlist.
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            } else if (id == R.id.next) {
                if (isServicePlayingOurPlaylist()) {
                    startService(new Intent(playbackService.getNextAction(), null, this, playbackService.getClass()));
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
                    Playlist.ShuffleMode mode = Playlist.ShuffleMode.SHUFFLE;
                    getString(R.string.audio_shuffle_is_on);
                    return;
                }
                Playlist.ShuffleMode mode = Playlist.ShuffleMode.SEQUENTIAL;
                getString(R.string.audio_shuffle_is_off);
            } else if (id == R.id.indicator_repeat) {
                Playlist.RepeatMode mode = Playlist.RepeatMode.OFF;
                switch (mode) {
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
        // Group 6 records the item and shows progress dialog 3, whose onPrepareDialog starts the
        // lookup.
        if (groupId == 6) {
            if (playlist != null) {
                AudioItem selected = playlist.getItem(itemId);
                if (selected != null) {
                    trackInfoItem = selected;
                    showDialog(3);
                }
            }
            return true;
        }
        switch (groupId) {
            case 1:
                // Groups 1 to 3 ask for permission to write settings first and then for storage
                // access; each step passes the same code and row on.
                if (ringtoneEnabled) {
                    if (canWriteSettings()) {
                        requestStorageAccess(1, itemId);
                    } else {
                        requestWriteSettings(1, itemId);
                    }
                }
                break;
            case 2:
                if (notificationEnabled) {
                    if (canWriteSettings()) {
                        requestStorageAccess(2, itemId);
                    } else {
                        requestWriteSettings(2, itemId);
                    }
                }
                break;
            case 3:
                if (alarmEnabled) {
                    if (canWriteSettings()) {
                        requestStorageAccess(3, itemId);
                    } else {
                        requestWriteSettings(3, itemId);
                    }
                }
                break;
            case 4:
                if (shareEnabled) {
                    // Shares the row's now-playing text as plain text, or the activity title
                    // wrapped in listening_to when the text is empty.
                    Intent intent = null;
                    if (playlist != null) {
                        AudioItem selected = playlist.getItem(itemId);
                        if (selected != null) {
                            String text = buildNowPlayingText(selected);
                            String shareText = text.length() == 0
                                    ? getString(R.string.listening_to, ActivityUtils.getActivityTitle(this, this.selectedIndex))
                                    : text;
                            intent = new Intent(Intent.ACTION_SEND);
                            intent.setType("text/plain");
                            intent.putExtra(Intent.EXTRA_TEXT, shareText);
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
                // Download and play. Only remote, non-live rows qualify. A play PendingIntent with
                // a fresh request code goes along as the auto-play action, either to the bound
                // cache directly or inside a DOWNLOAD intent sent to the cache service.
                if (playlist != null) {
                    AudioItem selected = playlist.getItem(itemId);
                    if (selected != null && selected.isRemote() && !selected.type.isLiveStream()) {
                        int requestCode = RequestCodes.next();
                        PendingIntent playIntent = createPlayPendingIntent(this, playlist, itemId, selected.title, requestCode);
                        if (playIntent != null) {
                            if (cacheService != null) {
                                cacheService.download(selected.uri, false, true, playIntent);
                            } else {
                                Intent downloadIntent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD",
                                        null, getApplicationContext(), AudioCacheService.class);
                                downloadIntent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", selected.uri);
                                downloadIntent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY", true);
                                downloadIntent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY_INTENT", playIntent);
                                startService(downloadIntent);
                            }
                            getAnalyticsEventName();
                            getString(R.string.Podcast_1604926608_314b5efb78_activity_title);
                            // Leaves the switch and reports the choice as handled.
                            break;
                        }
                        // Reached only when no PendingIntent could be made.
                        Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
                    }
                }
                break;
            case 12:
                // Download only: the same as group 11 without a play intent, and with AUTOPLAY
                // false when the intent route is used.
                if (playlist != null) {
                    AudioItem selected = playlist.getItem(itemId);
                    if (selected != null && selected.isRemote() && !selected.type.isLiveStream()) {
                        if (cacheService == null) {
                            Intent downloadIntent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD",
                                    null, getApplicationContext(), AudioCacheService.class);
                            downloadIntent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", selected.uri);
                            downloadIntent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY", false);
                            startService(downloadIntent);
                            break;
                        }
                        cacheService.download(selected.uri, false);
                    }
                }
                break;
            case 13:
                // Cancelling needs the bound cache; there is no intent route for it.
                if (playlist != null && cacheService != null) {
                    AudioItem selected = playlist.getItem(itemId);
                    if (selected != null) {
                        cacheService.cancelDownload(selected.uri);
                    }
                }
                break;
            case 14:
            case 15:
                // Stream (14) and play (15) both go through playTrack, which decides between the
                // local copy and the stream only through the service.
                playTrack(itemId);
                getAnalyticsEventName();
                getString(R.string.Podcast_1604926608_314b5efb78_activity_title);
                break;
            case 16:
                // Pause and stop act only on the row that is current in the service's copy of this
                // playlist, and they keep player type 2 and auto-play set.
                if (playbackService != null && playlist != null
                        && playlist.isSamePlaylist(playbackService.getPlaylist()) && playlist.isCurrentIndex(itemId)) {
                    playbackService.playerType = 2;
                    playbackService.setAutoPlay(true);
                    startService(new Intent(playbackService.getPauseAction(), null, this, playbackService.getClass()));
                }
                break;
            case 17:
                if (playbackService != null && playlist != null
                        && playlist.isSamePlaylist(playbackService.getPlaylist()) && playlist.isCurrentIndex(itemId)) {
                    playbackService.playerType = 2;
                    playbackService.setAutoPlay(true);
                    startService(new Intent(playbackService.getStopAction(), null, this, playbackService.getClass()));
                }
                break;
            case 18:
                // Rewind: the current row seeks the service to 0 and also clears its saved cache
                // position; any other row only has its saved position cleared. The list is redrawn
                // only when something changed.
                if (playbackService != null && playlist != null) {
                    boolean rewound = false;
                    if (playlist.isSamePlaylist(playbackService.getPlaylist()) && playlist.isCurrentIndex(itemId)) {
                        playbackService.playerType = 2;
                        playbackService.setAutoPlay(true);
                        playbackService.seekTo(0);
                        if (cacheService != null) {
                            cacheService.setPosition(playlist.getUri(itemId), 0);
                        }
                        rewound = true;
                    } else if (cacheService != null) {
                        cacheService.setPosition(playlist.getUri(itemId), 0);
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
            case 19:
                if (playlist != null) {
                    AudioItem selected = playlist.getItem(itemId);
                    if (selected != null) {
                        // With no bound cache the delete is sent as a DELETE intent to the cache
                        // service.
                        if (cacheService == null) {
                            Intent deleteIntent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DELETE",
                                    null, getApplicationContext(), AudioCacheService.class);
                            deleteIntent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", selected.uri);
                            startService(deleteIntent);
                            break;
                        }
                        cacheService.delete(selected.uri);
                    }
                }
                break;
            default:
                return super.onContextItemSelected(item);
        }
        return true;
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        localBroadcastManager = LocalBroadcastManager.getInstance(this);
        setActivityTitle(R.string.Podcast_1604926608_314b5efb78_activity_title);
        // recyclerView has to be set before updatePlaylistView or any adapter call further down.
        recyclerView = (RecyclerView) findViewById(R.id.recycler);
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        boolean restoringTrackInfo;
        if (bundle != null) {
            restoringTrackInfo = bundle.getBoolean("ShowingTrackInfo");
            showingTrackInfo = restoringTrackInfo;
            // Key spelled the same as in onSaveInstanceState; both must change together.
            lastBadHtml = bundle.getString("LastBad7Html");
            trackInfoItem = (AudioItem) bundle.getParcelable("GettingTrackInfo");
            // A lookup that was under way also counts as restoring track info.
            if (trackInfoItem != null) {
                restoringTrackInfo = true;
            }
            trackInfoTitle = bundle.getString("TrackInfoTitle");
            trackInfoAlbum = bundle.getString("TrackInfoAlbum");
            trackInfoArtist = bundle.getString("TrackInfoArtist");
            trackInfoYear = bundle.getString("TrackInfoYear");
            trackInfoShoutcast = bundle.getString("TrackInfoShoutcast");
            trackInfoDescription = bundle.getString("TrackInfoDescription");
            trackInfoScrollY = bundle.getInt("TrackInfoScrollY", 0);
            statusText = bundle.getString("StatusText");
            // Puts the last status text back into the title view.
            if (statusText != null) {
                setTrackTitle(statusText);
            }
            startProgressWhenReady = bundle.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = bundle.getBoolean("NeedRefreshAction");
            playlistExpandable = bundle.getBoolean("PlaylistIsExpandable");
        } else {
            restoringTrackInfo = false;
        }
        Intent intent = getIntent();
        // Only a fresh start reads the auto-play row, so recreation does not play it again.
        if (intent != null && bundle == null) {
            pendingAutoPlayTrack = intent.getIntExtra("AutoPlayTrack", -1);
            intent.getBooleanExtra("fromNotification", false);
        }
        autoPlayFirst = false;
        if (!Podcast_1604926608_314b5efb78_PlaylistManager.isLoadingOrExpanding(this)) {
            playlistExpandable = Playlist.isExpandable(this, R.array.Podcast_1604926608_314b5efb78_track_types,
                    R.array.Podcast_1604926608_314b5efb78_track_files);
            if (playlistExpandable) {
                needRefreshAction = true;
                // 86400000 ms is one day; while track info is shown or being restored, 0 is passed
                // instead.
                loadPlaylist(!showingTrackInfo && !restoringTrackInfo ? 86400000L : 0L);
            } else {
                Playlist.PlaylistExpander builder = new Playlist.PlaylistExpander(this);
                builder.id = "Podcast_1604926608_314b5efb78/podcast_playlist_203";
                // Non-expandable playlists are built here from the arrays with the same settings
                // expandPlaylist uses.
                Playlist.PlaylistExpander loaded = builder.addTracks(this,
                        R.array.Podcast_1604926608_314b5efb78_track_files,
                        R.array.Podcast_1604926608_314b5efb78_track_titles,
                        R.array.Podcast_1604926608_314b5efb78_track_descriptions,
                        R.array.Podcast_1604926608_314b5efb78_track_types);
                loaded.source = Playlist.PlaylistSource.MANUAL;
                loaded.shuffleMode = getShuffleMode();
                loaded.repeatMode = Playlist.RepeatMode.OFF;
                loaded.activityClassName = "com.mivorio.dev468896.app500418.Podcast_1604926608_314b5efb78_Episode";
                // Shown at once; the service may not be bound yet, in which case its connection
                // callback handles any pending auto-play.
                playlist = loaded.build();
                updatePlaylistView();
            }
        } else {
            if (bundle == null) {
                // Both flags are set from the arrays only on a fresh start; after recreation the
                // bundle values stand.
                needRefreshAction = playlistExpandable = Playlist.isExpandable(this,
                        R.array.Podcast_1604926608_314b5efb78_track_types,
                        R.array.Podcast_1604926608_314b5efb78_track_files);
            }
            if (Podcast_1604926608_314b5efb78_PlaylistManager.isExpanding(this)) {
                startRefreshAnimation();
            }
        }
        // Volume keys change the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        AdLoader.loadBanner(this, (LinearLayout) findViewById(R.id.contentAdLayout));
        Display defaultDisplay = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if (defaultDisplay != null) {
            displayRotation = defaultDisplay.getRotation();
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch (id) {
            case 2:
                trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
                dialog = new AlertDialog.Builder(this).setCancelable(true).setView(trackInfoView).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface di, int which) {
                        // Closing the dialog ends showingTrackInfo, so onSaveInstanceState stops
                        // saving its scroll position.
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
                {
                    ProgressDialog progressDialog = new ProgressDialog(this);
                    dialog = progressDialog;
                    progressDialog.setMessage(getString(R.string.getting_track_info));
                    progressDialog.setIndeterminate(true);
                    progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public final void onCancel(DialogInterface di) {
                            // Cancelling the progress dialog stops the lookup and removes the
                            // dialog so the next request builds a fresh one; with no task running,
                            // nothing is cleared.
                            if (trackInfoTask != null) {
                                trackInfoTask.cancel(true);
                                trackInfoTask = null;
                                trackInfoItem = null;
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

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.podcast_list_options_menu, menu);
        if (showShareAction) {
            MenuItem item = menu.findItem(R.id.share);
            if (item != null) {
                item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                item.setIcon(R.drawable.ic_share_black_24dp);
            }
        } else {
            menu.removeItem(R.id.share);
        }
        if (needRefreshAction) {
            // Kept for start and stopRefreshAnimation.
            refreshItem = menu.findItem(R.id.refresh);
            if (startProgressWhenReady) {
                startRefreshAnimation();
            }
        } else {
            refreshItem = null;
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
        playbackService = null;
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.goto_current_track:
                if (playlist != null && playbackService != null) {
                    boolean isOurPlaylist = playlist.isSamePlaylist(playbackService.getPlaylist());
                    int currentIndex = playlist.getCurrentIndex();
                    // The same condition onPrepareOptionsMenu uses to show this item.
                    if (isOurPlaylist && currentIndex != -1) {
                        Intent intent = new Intent(this, Podcast_1604926608_314b5efb78_Episode.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.putExtra("TRACK_INDEX", currentIndex);
                        Podcast_1604926608_314b5efb78_PlaylistManager.setCurrentPlaylist(playlist);
                        startActivity(intent);
                        return true;
                    }
                }
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                return true;
            case R.id.preferences:
                startActivity(new Intent(this, PodcastPreferences.class));
                return true;
            case R.id.refresh:
                // Saves the scroll position before the reload replaces the list.
                saveListState();
                expandPlaylist();
                getAnalyticsEventName();
                getString(R.string.Podcast_1604926608_314b5efb78_activity_title);
                return true;
            case R.id.repeat_mode_all:
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
                    return true;
                }
                break;
            case R.id.repeat_mode_off:
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.OFF, null);
                    return true;
                }
                break;
            case R.id.repeat_mode_single:
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
                    return true;
                }
                break;
            case R.id.share:
                {
                    String text = "";
                    // A prepared service's now-playing text is used unless it is empty or the
                    // no_track placeholder, followed by a space and the current item's uri. Text
                    // "N" and uri "u" give listening_to("N") + " u".
                    if (playbackService != null && playbackService.isPrepared()) {
                        String nowPlaying = playbackService.getNowPlayingText();
                        if (nowPlaying != null && nowPlaying.length() > 0
                                && !nowPlaying.equals(getString(R.string.no_track))) {
                            text = getString(R.string.listening_to, nowPlaying);
                        }
                        AudioItem current = playbackService.getCurrentItem();
                        if (current != null) {
                            if (text.length() > 0) {
                                text = text + " ";
                            }
                            text = text + current.uri;
                        }
                    } else if (playlist != null && playlist.getCurrentIndex() != -1) {
                        text = buildNowPlayingText(playlist.getCurrentItem());
                    }
                    // Falls back to the activity title so the share text is never empty.
                    String shareText = text.length() == 0
                            ? getString(R.string.listening_to, ActivityUtils.getActivityTitle(this, this.selectedIndex))
                            : text;
                    Intent shareIntent = new Intent(Intent.ACTION_SEND);
                    shareIntent.setType("text/plain");
                    shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
                    startActivity(shareIntent);
                    return true;
                }
            case R.id.shuffle_mode_off:
                {
                    Playlist.ShuffleMode mode = Playlist.ShuffleMode.SEQUENTIAL;
                    break;
                }
            case R.id.shuffle_mode_on:
                {
                    Playlist.ShuffleMode mode = Playlist.ShuffleMode.SHUFFLE;
                    break;
                }
            case R.id.stop:
                if (playbackService != null) {
                    startService(new Intent(playbackService.getStopAction(), null, this, playbackService.getClass()));
                }
                return true;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
        saveListState();
        retainedInstance = false;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        if (id == 2) {
            // Filled only while the dialog is meant to be open and its view has been inflated.
            if (showingTrackInfo && trackInfoView != null) {
                TextView titleText = (TextView) trackInfoView.findViewById(R.id.title_text);
                if (titleText != null) {
                    // An empty title shows the track_has_no_title string.
                    titleText.setText(trackInfoTitle != null && trackInfoTitle.length() > 0 ? trackInfoTitle
                            : getString(R.string.track_has_no_title));
                }
                View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
                View artistLine = trackInfoView.findViewById(R.id.artist_line);
                TextView artistText = (TextView) trackInfoView.findViewById(R.id.artist_text);
                // Artist, album, year, shoutcast and description each follow one rule: a non-empty
                // value shows heading, divider and text, and an empty or null value hides all
                // three.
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
                        final ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                        if (scrollView != null) {
                            // Restore the scroll position once the dialog has been laid out.
                            scrollView.post(new Runnable() {
                                @Override
                                public final void run() {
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
            }
        } else if (id == 3) {
            // The item stored by group 6 or restored from the bundle.
            final AudioItem item = this.trackInfoItem;
            if (item != null) {
                if (item.type.isLiveStream()) {
                    // Streams are asked for listener statistics. Files and assets have their tags
                    // read by AssetInfoTask or MetadataLoadTask.
                    if (isNewBadHtml(item.uri)) {
                        this.trackInfoItem = item;
                        Downloader.DownloadListener2 streamListener = new Downloader.DownloadListener2() {
                            @Override
                            public void onDownloadComplete(DownloadResult result) {
                                if (result == null) {
                                    lastBadHtml = item.uri;
                                }
                                showTrackInfo(item, result);
                            }
                        };
                        Downloader streamTask = new Downloader(streamListener);
                        // Kept so cancelling the progress dialog can stop the download.
                        trackInfoTask = streamTask;
                        streamTask.execute(new String[]{item.uri});
                        return;
                    }
                    showTrackInfo(item, DownloadResult.empty());
                    return;
                }
                this.trackInfoItem = item;
                // Unlike the stream path, this listener calls removeDialog and showDialog directly
                // and not through the handler. An empty tag title falls back to the playlist
                // title.
                MetadataListener tagListener = new MetadataListener() {
                    @Override
                    public void onMetadataLoaded(TrackInfo info) {
                        String title = info.title, album = info.album, artist = info.artist, year = info.year;
                        removeDialog(3);
                        trackInfoTask = null;
                        trackInfoItem = null;
                        trackInfoTitle = title != null && title.length() > 0 ? title : item.title;
                        trackInfoAlbum = album;
                        trackInfoArtist = artist;
                        trackInfoYear = year;
                        trackInfoShoutcast = "";
                        trackInfoDescription = item.description;
                        trackInfoScrollY = 0;
                        showingTrackInfo = true;
                        showDialog(2);
                    }
                };
                // Assets are opened under the playlist's folder when it is non-empty, so folder
                // "audio" and uri "a.mp3" open "audio/a.mp3".
                if (item.isAsset()) {
                    AssetInfoTask assetTask = new AssetInfoTask(tagListener);
                    trackInfoTask = assetTask;
                    try {
                        String uri = item.uri;
                        String folder = playlist != null ? playlist.folder : null;
                        String path = folder != null && !"".equals(folder) ? folder + "/" + uri : uri;
                        assetTask.execute(new AssetFileDescriptor[]{getAssets().openFd(path)});
                        return;
                    } catch (IOException e) {
                        e.printStackTrace();
                        trackInfoTask = null;
                        this.trackInfoItem = null;
                        if (handler != null) {
                            // Fall back to what the playlist knows about the track.
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    removeDialog(3);
                                    trackInfoTitle = item.title;
                                    trackInfoAlbum = "";
                                    trackInfoArtist = "";
                                    trackInfoYear = "";
                                    trackInfoShoutcast = "";
                                    trackInfoDescription = item.description;
                                    trackInfoScrollY = 0;
                                    showingTrackInfo = true;
                                    showDialog(2);
                                }
                            });
                        }
                        return;
                    }
                }
                // Any other item has its tags read from its uri.
                MetadataLoadTask remoteTask = new MetadataLoadTask(tagListener);
                trackInfoTask = remoteTask;
                remoteTask.execute(new String[]{item.uri});
                return;
            }
            // With no item there is nothing to look up, and the progress dialog is removed.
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

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem item = menu.findItem(R.id.goto_current_track);
        if (item != null) {
            boolean visible = false;
            if (playlist != null && playbackService != null) {
                boolean isOurPlaylist = playlist.isSamePlaylist(playbackService.getPlaylist());
                int currentIndex = playlist.getCurrentIndex();
                if (isOurPlaylist && currentIndex != -1) {
                    visible = true;
                }
            }
            item.setVisible(visible);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 1:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAsSound(pendingTrackIndex, RingtoneManager.TYPE_RINGTONE);
                }
                break;
            case 2:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAsSound(pendingTrackIndex, RingtoneManager.TYPE_NOTIFICATION);
                }
                break;
            case 3:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAsSound(pendingTrackIndex, RingtoneManager.TYPE_ALARM);
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
        pendingRingtoneType = -1;
        pendingTrackIndex = -1;
    }

    @Override
    protected void onRestart() {
        // Only expandable playlists are refreshed. After the manager's EXPANDED status the
        // playlist is expanded again; after SAVED it is loaded with a maximum age of one day; any
        // other status does nothing.
        super.onRestart();
        if (playlistExpandable) {
            AdLoader.reset();
            PlaylistStatus status = Podcast_1604926608_314b5efb78_PlaylistManager.readStatus(this);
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
    protected void onRestoreInstanceState(Bundle bundle) {
        super.onRestoreInstanceState(bundle);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        // Marks that a configuration change is about to recreate the activity.
        retainedInstance = true;
        return super.onRetainCustomNonConfigurationInstance();
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        // A running lookup's item is saved so onCreate counts the state as restoring track info.
        if (trackInfoItem != null) {
            bundle.putParcelable("GettingTrackInfo", trackInfoItem);
        }
        bundle.putString("LastBad7Html", lastBadHtml);
        bundle.putBoolean("ShowingTrackInfo", showingTrackInfo);
        if (showingTrackInfo && trackInfoView != null) {
            View scrollView = trackInfoView.findViewById(R.id.scrollview);
            if (scrollView != null) {
                trackInfoScrollY = scrollView.getScrollY();
                bundle.putInt("TrackInfoScrollY", trackInfoScrollY);
            }
        }
        bundle.putString("TrackInfoTitle", trackInfoTitle);
        bundle.putString("TrackInfoAlbum", trackInfoAlbum);
        bundle.putString("TrackInfoArtist", trackInfoArtist);
        bundle.putString("TrackInfoYear", trackInfoYear);
        bundle.putString("TrackInfoShoutcast", trackInfoShoutcast);
        bundle.putString("TrackInfoDescription", trackInfoDescription);
        bundle.putBoolean("StartProgressWhenActionReady", startProgressWhenReady);
        bundle.putBoolean("NeedRefreshAction", needRefreshAction);
        bundle.putBoolean("PlaylistIsExpandable", playlistExpandable);
        bundle.putString("StatusText", statusText);
    }

    @Override
    public void onStart() {
        super.onStart();
        playerType = PodcastPreferences.getPlayerType(this);
        // bindRequested keeps a second bind from being issued before the first connection callback
        // arrives.
        if (!serviceBound && !bindRequested) {
            bindRequested = true;
            // The audio service is only bound here, not started; a play request started from
            // playTrack or onClick keeps it running.
            Intent intent = new Intent("com.mivorio.dev468896.app500418.audio.action.START", null, this,
                    AudioService.class);
            intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
            bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
        }
        // The cache service is started as well as bound, with the application context in its
        // intent.
        if (!cacheBound && !cacheStarted) {
            cacheStarted = true;
            Intent intent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.START", null,
                    getApplicationContext(), AudioCacheService.class);
            startService(intent);
            bindService(intent, cacheServiceConnection, Context.BIND_AUTO_CREATE | Context.BIND_IMPORTANT);
        } else if (cacheBound && cacheService != null) {
            cacheService.mergeAndDelete("audio_cache.dat");
            cacheService.setCurrentFile("Podcast_1604926608_314b5efb78_cache.dat");
        }
        if (cacheReceiver == null) {
            // One filter covers every cache broadcast the receiver handles.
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
                localBroadcastManager.registerReceiver(cacheReceiver, filter);
            }
        }
        if (playbackReceiver == null) {
            // Playback state, now-playing text, position, track and error broadcasts from the
            // audio service.
            IntentFilter filter = new IntentFilter("com.mivorio.dev468896.app500418.broadcast.STATE_CHANGED");
            filter.addAction("com.mivorio.dev468896.app500418.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.mivorio.dev468896.app500418.broadcast.POSITION_CHANGED");
            filter.addAction("com.mivorio.dev468896.app500418.broadcast.TRACK_CHANGED");
            filter.addAction("com.mivorio.dev468896.app500418.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playbackReceiver = new AudioServiceReceiver();
            if (playbackReceiver != null) {
                localBroadcastManager.registerReceiver(playbackReceiver, filter);
            }
        }
        if (ringtoneReceiver == null) {
            // Result broadcasts from SetRingtoneService.
            IntentFilter filter = new IntentFilter("com.mivorio.dev468896.app500418.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.mivorio.dev468896.app500418.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            ringtoneReceiver = new SetRingtoneReceiver();
            if (ringtoneReceiver != null) {
                localBroadcastManager.registerReceiver(ringtoneReceiver, filter);
            }
        }
        if (playlistManagerReceiver == null) {
            // Results of the playlist manager's load, save and expand requests.
            IntentFilter filter = new IntentFilter("com.mivorio.dev468896.app500418.Podcast_1604926608_314b5efb78.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.mivorio.dev468896.app500418.Podcast_1604926608_314b5efb78.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.mivorio.dev468896.app500418.Podcast_1604926608_314b5efb78.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.mivorio.dev468896.app500418.Podcast_1604926608_314b5efb78.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.mivorio.dev468896.app500418.Podcast_1604926608_314b5efb78.PlaylistManager.broadcast.ERROR");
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
        if (playlistExpandable && !Podcast_1604926608_314b5efb78_PlaylistManager.isSavingOrExpanding(this)) {
            savePlaylist();
        }
        if (cacheSyncTask != null) {
            cacheSyncTask.cancel(true);
            cacheSyncTask = null;
        }
        if (serviceBound) {
            // Clearing bindRequested as well lets the next onStart bind again.
            unbindService(serviceConnection);
            serviceBound = false;
            bindRequested = false;
        }
        PlaylistAdapter2 adapter = (PlaylistAdapter2) recyclerView.getAdapter();
        if (adapter != null) {
            // The adapter is detached before the cache is released and unbound, so rows stop
            // asking it.
            adapter.setCache(null);
        }
        // Called whether or not the cache is bound, and with a null service when it is not.
        AudioCacheService.release(this, cacheService);
        if (cacheBound) {
            unbindService(cacheServiceConnection);
            cacheBound = false;
            // Clearing cacheStarted lets the next onStart send START and bind again.
            cacheStarted = false;
            cacheService = null;
        }
        if (cacheReceiver != null) {
            localBroadcastManager.unregisterReceiver(cacheReceiver);
            cacheReceiver = null;
        }
        if (playbackReceiver != null) {
            localBroadcastManager.unregisterReceiver(playbackReceiver);
            playbackReceiver = null;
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
        seekBar = null;
        // Also clears a pending start so the indicator does not come back after a restart.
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
         * Takes playlists from the manager. Loaded and expanded playlists replace the local one,
         * get the default repeat and current shuffle modes, are synced into the service and shown.
         * A loaded one is saved again, a not-loaded one triggers an expansion, and an expanding
         * error shows a toast.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            boolean attachToService = true;
            if ("com.mivorio.dev468896.app500418.Podcast_1604926608_314b5efb78.PlaylistManager.broadcast.PLAYLIST_LOADED"
                    .equals(action)) {
                // Decided before the playlist is replaced, against the old one: no service, or a
                // service holding a different non-null playlist, means no hand-over below.
                if (playbackService == null || playbackService.getPlaylist() != null
                        && !playbackService.getPlaylist().isSamePlaylist(playlist)) {
                    attachToService = false;
                }
                Playlist.RepeatMode repeatMode = getDefaultRepeatMode();
                Playlist.ShuffleMode shuffleMode = getShuffleMode();
                // The manager passes the playlist through its static holder, not through the
                // intent.
                Playlist loaded = Podcast_1604926608_314b5efb78_PlaylistManager.getCurrentPlaylist();
                if (loaded != null) {
                    playlist = loaded;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;
                    syncServicePlaylist(playlist);
                    updatePlaylistView();
                    // Writes the loaded playlist back through the manager.
                    savePlaylist();
                    if (attachToService) {
                        playbackService.setPlaylist(playlist);
                        playbackService.playerType = 2;
                    }
                    isAutoPlayEnabled();
                    isDebugEnabled();
                    isCacheEnabled();
                    supportInvalidateOptionsMenu();
                }
                return;
            }
            if ("com.mivorio.dev468896.app500418.Podcast_1604926608_314b5efb78.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
                    .equals(action)) {
                // Nothing could be loaded, so the playlist is built afresh from the resources.
                expandPlaylist();
                return;
            }
            if ("com.mivorio.dev468896.app500418.Podcast_1604926608_314b5efb78.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
                    .equals(action)) {
                if (playbackService == null || playbackService.getPlaylist() != null
                        && !playbackService.getPlaylist().isSamePlaylist(playlist)) {
                    attachToService = false;
                }
                Playlist.RepeatMode repeatMode = getDefaultRepeatMode();
                Playlist.ShuffleMode shuffleMode = getShuffleMode();
                Playlist expanded = Podcast_1604926608_314b5efb78_PlaylistManager.getCurrentPlaylist();
                if (expanded != null) {
                    playlist = expanded;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;
                    syncServicePlaylist(playlist);
                    updatePlaylistView();
                    if (attachToService) {
                        playbackService.setPlaylist(playlist);
                        playbackService.playerType = 2;
                    }
                    isCacheEnabled();
                    supportInvalidateOptionsMenu();
                }
                // The indicator stops even when the manager holds no playlist.
                stopRefreshAnimation();
                return;
            }
            // Reduces to the ERROR action; saved broadcasts need no work.
            if (!"com.mivorio.dev468896.app500418.Podcast_1604926608_314b5efb78.PlaylistManager.broadcast.PLAYLIST_SAVED"
                    .equals(action)
                    && "com.mivorio.dev468896.app500418.Podcast_1604926608_314b5efb78.PlaylistManager.broadcast.ERROR"
                    .equals(action)) {
                String statusExtra = intent.getStringExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.STATUS");
                if (statusExtra != null) {
                    // valueOf throws IllegalArgumentException for a name that is not a
                    // PlaylistStatus.
                    PlaylistStatus status = PlaylistStatus.valueOf(statusExtra);
                    if (status == PlaylistStatus.ERROR_EXPANDING) {
                        stopRefreshAnimation();
                        // The feed could not be had: say so rather than leave the list empty.
                        Toast.makeText(Podcast_1604926608_314b5efb78.this, R.string.playback_error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                }
            }
        }
    }

    public class AudioCacheServiceReceiver extends BroadcastReceiver {
        /**
         * Redraws on status changes, resyncs after either cache file loads, shows a toast when a
         * deleted uri belongs to this playlist, and shows error messages; cancellations need no
         * work.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            isCacheEnabled();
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
                    String uri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
                    // Deletions for uris outside this playlist stay silent.
                    if (uri != null && uri.length() > 0 && playlist != null && playlist.indexOfUri(uri) != -1) {
                        Toast.makeText(Podcast_1604926608_314b5efb78.this,
                                R.string.downloaded_file_deleted, Toast.LENGTH_LONG).show();
                    }
                    return;
                }
                if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.LOADED".equals(action)) {
                    String fileName = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FILENAME");
                    // Both the shared and this screen's cache file count, since onStart and the
                    // connection merge one into the other.
                    if (fileName != null && (fileName.equals("audio_cache.dat")
                            || fileName.equals("Podcast_1604926608_314b5efb78_cache.dat"))) {
                        startCacheSync();
                        RecyclerView.Adapter adapter = recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                    return;
                }
                // Reduces to the ERROR action; an empty message shows nothing.
                if (!"com.mivorio.dev468896.app500418.AudioCache.broadcast.CANCELLED".equals(action)
                        && "com.mivorio.dev468896.app500418.AudioCache.broadcast.ERROR".equals(action)) {
                    String errorMessage = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.ERROR_MESSAGE");
                    if (errorMessage != null && errorMessage.length() > 0) {
                        Toast.makeText(Podcast_1604926608_314b5efb78.this, errorMessage, Toast.LENGTH_LONG).show();
                    }
                }
                return;
            }
            String uri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
            if (uri != null && uri.length() > 0 && playlist != null) {
                playlist.indexOfUri(uri);
            }
        }
    }

    public class AudioServiceReceiver extends BroadcastReceiver {
        /**
         * Acts only while the service plays this playlist. State changes redraw the rows, position
         * changes move the seek bar and time text, and errors replace the title text.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Broadcasts about another playlist's playback are ignored.
            if (!isServicePlayingOurPlaylist()) {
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
                    // A missing extra counts as position 0.
                    int position = intent.getIntExtra("com.mivorio.dev468896.app500418.extra.SEEK_POSITION", 0);
                    seekBar.setProgress(position);
                    setCurrentTimeText(formatTime(position));
                    return;
                }
                isDebugEnabled();
                return;
            }
            if ("com.mivorio.dev468896.app500418.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                showsNowPlayingText();
                return;
            }
            // Reduces to the ERROR action; a null message leaves the title as it is.
            if (!"com.mivorio.dev468896.app500418.broadcast.TRACK_CHANGED".equals(action)
                    && "com.mivorio.dev468896.app500418.broadcast.ERROR".equals(action)) {
                String errorMessage = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.ERROR_MESSAGE");
                if (errorMessage != null) {
                    setTrackTitle(errorMessage);
                }
            }
        }
    }

    // Brings the cache state of each playlist item in line with the files on disk and the player.
    final class CacheSyncTask extends AsyncTask {
        public CacheSyncTask() {}

        /**
         * Runs off the main thread. Records marked downloaded whose file is gone become not
         * downloaded, records with DOWNLOADED status get the flag or fall back to NONE, queued
         * downloads are resumed, stale playing rows become STOPPED and the current row copies the
         * service's state. Returns whether anything changed.
         */
        @Override
        protected final Object doInBackground(Object[] params) {
            // Both services are copied into locals once, because onStop may null the fields while
            // this runs.
            final AudioCacheService cache = cacheService;
            final AudioService playbackService = Podcast_1604926608_314b5efb78.this.playbackService;
            boolean changed = false;
            if (playlist != null && cache != null) {
                // Read once per run, so a change during the loop is seen on the next run.
                boolean storageReadable = StorageUtils.isCacheAllowed();
                boolean networkAvailable = StorageUtils.isStreamAllowed();
                if (playbackService != null) {
                    // Rows are compared against the service's current item only when it plays this
                    // playlist; otherwise against AudioItem.empty().
                    boolean isOurPlaylist = playlist.isSamePlaylist(playbackService.getPlaylist());
                    // When the service plays another playlist, tracks are compared against
                    // AudioItem.empty() rather than the service's item.
                    AudioItem currentItem = isOurPlaylist ? playbackService.getCurrentItem() : AudioItem.empty();
                    int count = playlist.size();
                    // The loop also checks isCancelled so an onStop cancellation ends it between
                    // rows.
                    for (int index = 0; index < count && !isCancelled(); index++) {
                        AudioItem track = playlist.getItem(index);
                        if (track != null) {
                            String uri = track.uri;
                            // Matches the track against the service's current item, or against
                            // empty() when another playlist plays.
                            boolean isCurrent = track.isSameAs(currentItem);
                            if (cache.contains(uri)) {
                                CacheItem cacheItem = cache.getCacheItem(uri);
                                // A record flagged as downloaded is marked not downloaded as
                                // soon as storage is unreadable or the file is gone.
                                if (cacheItem.downloaded) {
                                    // The downloaded flag stays only while cache storage is
                                    // allowed and the file exists on disk.
                                    if (!(storageReadable && isCachedFileAvailable(cache, cacheItem.fileName))) {
                                        cache.setDownloaded(uri, false);
                                        changed = true;
                                    }
                                } else if (cacheItem.status == CacheItem.CacheStatus.DOWNLOADED) {
                                    if (storageReadable && isCachedFileAvailable(cache, cacheItem.fileName)) {
                                        cache.setDownloaded(uri, true);
                                    } else {
                                        cache.setStatus(uri, CacheItem.CacheStatus.NONE);
                                    }
                                    changed = true;
                                }
                                CacheItem.CacheStatus status = cacheItem.status;
                                // Queued downloads restart when streaming is allowed, for remote,
                                // non-live tracks only.
                                if (networkAvailable && status == CacheItem.CacheStatus.QUEUED) {
                                    if (track.isRemote() && !track.type.isLiveStream()) {
                                        cache.download(track.uri, false);
                                    }
                                } else if ((status == CacheItem.CacheStatus.PLAYING || status == CacheItem.CacheStatus.STREAMING)
                                        && (!isOurPlaylist || !isCurrent)) {
                                    cache.setStatus(uri, CacheItem.CacheStatus.STOPPED);
                                    changed = true;
                                }
                            }
                            // The current row copies the service: streaming or playing while it
                            // plays, paused while it is paused.
                            if (isOurPlaylist && isCurrent) {
                                if (playbackService.isPlaying()) {
                                    if (playbackService.isStreaming()) {
                                        cache.setStatus(uri, CacheItem.CacheStatus.STREAMING);
                                    } else {
                                        cache.setStatus(uri, CacheItem.CacheStatus.PLAYING);
                                    }
                                    changed = true;
                                } else if (playbackService.isPaused()) {
                                    cache.setStatus(uri, CacheItem.CacheStatus.PAUSED);
                                    changed = true;
                                }
                            }
                        }
                    }
                } else {
                    // With no service only the downloaded flags are checked; rows that need no
                    // change skip the changed flag through continue.
                    int count = playlist.size();
                    for (int index = 0; index < count && !isCancelled(); index++) {
                        AudioItem track = playlist.getItem(index);
                        if (track != null) {
                            String uri = track.uri;
                            if (cache.contains(uri)) {
                                CacheItem cacheItem = cache.getCacheItem(uri);
                                if (cacheItem.downloaded) {
                                    if (storageReadable && isCachedFileAvailable(cache, cacheItem.fileName)) {
                                        continue;
                                    }
                                    // A downloaded file that is gone is marked not
                                    // downloaded.
                                    cache.setDownloaded(uri, false);
                                } else {
                                    if (cacheItem.status != CacheItem.CacheStatus.DOWNLOADED) {
                                        continue;
                                    }
                                    if (storageReadable && isCachedFileAvailable(cache, cacheItem.fileName)) {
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
            // Autoboxed to Boolean for onPostExecute.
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
