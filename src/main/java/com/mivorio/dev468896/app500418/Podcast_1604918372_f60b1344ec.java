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
 * Registers itself as the click listener for the transport buttons and as both adapter callbacks,
 * so PlaylistAdapter2 reports row long-presses to onCreateItemContextMenu and row taps to
 * onItemClick.
 */
public class Podcast_1604918372_f60b1344ec extends MivorioActivity
    implements View.OnClickListener, PlaylistAdapter2.ContextMenuListener, PlaylistAdapter2.ItemClickListener
{
    /**
     * Static, so one value is shared by every instance. It is read only when building a row's
     * context menu, where it gates the "download" and "download and play" entries.
     */
    private static boolean    downloadOptionsEnabled = true;
    /**
     * Index passed to ActivityUtils.getActivityTitle for the fallback share text.
     */
    int                       selectedIndex = -1;

    /**
     * Holds 1, 2 or 3 for ringtone, notification or alarm while a ringtone request waits on a
     * settings screen or permission prompt, and -1 when nothing is pending. The same value is
     * passed as the permission request code, which is how onRequestPermissionsResult knows which
     * sound type to set.
     */
    private int                     pendingAction = -1;
    /**
     * Playlist row the pending ringtone request applies to; -1 when nothing is pending. It is
     * always set and cleared together with pendingAction.
     */
    private int                     pendingItemIndex = -1;

    /**
     * Re-read from PodcastPreferences on every onStart. The intents built in this class pass the
     * player type 2 literally rather than this field.
     */
    private PlayerType playerType = PlayerType.STREAM;

    /**
     * A single toast reused by setRepeatMode, so quick repeated changes replace the shown text
     * instead of queueing several toasts.
     */
    private Toast                   toast = null;

    private                 int flagsMaskA = -536870913;
    private                 int flagsMaskB = -536870913;

    /**
     * Last position reported to applyColors other than -1.
     */
    private int                     pendingScrollIndex;

    /**
     * True from onServiceConnected until onStop unbinds or the system reports a disconnect.
     * playTrack binds again only when this is false.
     */
    private boolean                 serviceConnected = false;
    /**
     * Set when a bind to AudioService has been issued and not yet undone, so onStart does not bind
     * a second time while the first bind is still in flight.
     */
    private boolean                 serviceBindRequested = false;
    /**
     * cacheServiceStarted marks that the start and bind requests were sent; cacheServiceBound
     * marks that the connection actually arrived. onStop clears both only when it really unbinds.
     */
    private boolean                 cacheServiceBound, cacheServiceStarted;
    /**
     * Taken from the WeakBinder's reference when connected, so it can be null even after binding.
     * It is cleared in onDestroy.
     */
    private AudioService            audioService;
    private AudioCacheService       cacheService;

    /**
     * All three flags start false. While they stay false, context menu groups 1 to 3 in
     * onContextItemSelected do nothing.
     */
    private boolean canSetRingtone = false;
    private boolean canSetNotificationSound = false;
    private boolean canSetAlarmSound = false;
    /**
     * Gates the share entry in each row's context menu and its handler in onContextItemSelected.
     */
    private boolean shareEnabled = true;
    /**
     * Decides in onCreateOptionsMenu whether the toolbar share item is shown as an action or
     * removed.
     */
    private boolean shareMenuEnabled = true;

    /**
     * Replaced when the manager reports a loaded or expanded playlist. It is also swapped for the
     * service's own instance in onServiceConnected when both describe the same playlist, after
     * which the activity and the service mutate one shared object.
     */
    private Playlist                playlist;
    /**
     * Only ever cleared here, when the cache service disconnects.
     */
    private CacheSnapshot cacheLoader;

    /**
     * Set by onRetainCustomNonConfigurationInstance and cleared by onPause.
     */
    private boolean                 retainingConfig;
    private SeekBar                 seekBar;
    private TextView                currentTimeView;
    private TextView                trackTitleView;
    /**
     * Flipped by blinkTask on each tick to alternate the time view between shown and hidden.
     */
    private boolean                 titleVisible = false;
    /**
     * Created with the activity, so it posts to the UI thread. Background task callbacks use it to
     * reach dialog methods.
     */
    private final Handler           handler = new Handler();

    /**
     * Display rotation captured at the end of onCreate.
     */
    private int lastRotation = -1;

    private LocalBroadcastManager broadcastManager;
    private AudioCacheServiceReceiver cacheReceiver;
    private AudioServiceReceiver audioServiceReceiver;
    private SetRingtoneReceiver ringtoneReceiver;
    private PlaylistManagerReceiver playlistReceiver;

    private CacheStatusTask cacheTask;

    protected RecyclerView recyclerView;
    protected LinearLayoutManager layoutManager;

    /**
     * Track to start once both the playlist and the service exist. It is read from the launching
     * intent only on a fresh start, and -1 means none. Whichever of onServiceConnected or
     * refreshList sees it first uses it and resets it to -1.
     */
    private int                     autoPlayTrack = -1;

    /**
     * True when Playlist.isExpandable reports that the resource arrays must be expanded by the
     * manager. It selects the load-or-expand path over building the list directly, and it is kept
     * across recreation.
     */
    private boolean                 playlistExpandable;
    private boolean                 restartAutoPlay;

    /**
     * The toolbar refresh item whose action view acts as a busy indicator. It is null until the
     * menu is created, and also when refreshNeeded is false.
     */
    private MenuItem refreshMenuItem;
    /**
     * Records that the refresh indicator should be running while the menu item does not exist yet.
     * onCreateOptionsMenu starts the indicator when it finds this set.
     */
    private boolean                 progressActive;
    /**
     * Keeps the refresh item in the options menu. It is set only when the playlist is expandable.
     */
    private boolean                 refreshNeeded;

    /**
     * Last text passed to setTrackTitle, saved and restored so an error message survives rotation.
     */
    private String statusText;

    /**
     * State of the track info dialog (id 2). The fields below hold the texts it shows, and
     * onSaveInstanceState writes them all so the dialog can be refilled after recreation.
     */
    boolean                 showingTrackInfo;
    int                     trackInfoScrollY;
    String                  trackInfoTitle;
    String                  trackInfoAlbum;
    String                  trackInfoArtist;
    String                  trackInfoYear;
    String                  trackInfoShoutcast;
    String                  trackInfoDescription;
    /**
     * URI of the last live stream whose info download came back empty, used to skip retrying it. It
     * is volatile so a write made on another thread is seen by the UI thread.
     */
    volatile String         lastBadHtml;
    /**
     * Item whose details are being fetched while progress dialog 3 is up. It is parcelled into the
     * saved state so a recreated activity can resume the fetch, and it is cleared once the details
     * are shown or the fetch is cancelled.
     */
    AudioItem               pendingItem;
    /**
     * Background fetch behind dialog 3. Cancelling that dialog or destroying the activity cancels
     * it.
     */
    TrackInfoTask trackInfoTask;
    /**
     * Root view of dialog 2, inflated in onCreateDialog and filled in onPrepareDialog.
     * onSaveInstanceState also reads its scroll position.
     */
    private View            trackInfoView;

    /**
     * Static and shared by all instances. isAdEnabled asks it whether ads are on.
     */
    private static MivorioActivity.AdHelper adGate = new MivorioActivity.AdHelper();

    /**
     * Stops the refresh indicator and clears progressActive, so a later onCreateOptionsMenu does
     * not start it again. Called when expansion ends, when expansion fails, and from onStop.
     */
    private void collapseRefreshAction()
    {
        if (refreshMenuItem != null) {
            MenuItemCompat.collapseActionView(refreshMenuItem);
        }
        progressActive = false;
    }

    /**
     * Each tick shows the time view if titleVisible is set, hides it otherwise, and then flips the
     * flag. Because the flag starts false, the first tick hides the view and the second shows it
     * again.
     */
    private BlinkTimer blinkTask = new BlinkTimer(new Runnable() {
        @Override
        public void run() {
            if (currentTimeView != null)
            {
                currentTimeView.setVisibility(titleVisible ? View.VISIBLE : View.INVISIBLE);
                titleVisible = !titleVisible;
            }
        }
    });
    /**
     * Polls the service for the playback position and mirrors it on the seek bar and the
     * elapsed-time label. It returns without rescheduling when there is no service or no seek bar.
     */
    private Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            if (audioService == null || seekBar == null) {
                return;
            }

            int pos = audioService.getPosition();
            // A position of -1 means the service has none to report, so the label falls back to
            // "0:00" instead of formatting a number.
            if (pos != -1) {
                seekBar.setProgress(pos);
                // The time view is looked up lazily and then cached, because it may not be in the
                // layout when the activity first starts.
                if (currentTimeView == null) {
                    currentTimeView = (TextView)findViewById(R.id.time_current);
                }
                if (currentTimeView != null) {
                    currentTimeView.setText(FormatUtils.formatMilliseconds(pos));
                }
            } else {
                seekBar.setProgress(pos);
                if (currentTimeView == null) {
                    currentTimeView = (TextView)findViewById(R.id.time_current);
                }
                if (currentTimeView != null) {
                    currentTimeView.setText("0:00");
                }
            }

            // Reposts itself on the seek bar one second later only while the service is playing,
            // so polling stops by itself once playback pauses or stops.
            if (audioService.isPlaying()) {
                seekBar.postDelayed(this, 1000);
            }
        }
    };

    /**
     * Asks the manager service to write the current playlist to the activity's JSON file. The
     * intent carries only the file name, so the playlist object is handed over through the
     * manager's static holder, which is set before startService.
     */
    private void savePlaylist()
    {
        Intent intent = new Intent("com.mivorio.dev468896.app500418.Podcast_1604918372_f60b1344ec.PlaylistManager.action.SAVE", null, this, Podcast_1604918372_f60b1344ec_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME", "Podcast_1604918372_f60b1344ec_playlist.json");
        Podcast_1604918372_f60b1344ec_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }

    /**
     * Wraps the play intent in a service PendingIntent with no flags. Android matches
     * PendingIntents by request code and intent without extras, so callers pass a fresh
     * RequestCodes.next() value to keep each track's PendingIntent distinct.
     */
    static PendingIntent createPlayPendingIntent(Context context, Playlist playlist, int trackIndex, String title, int requestCode)
    {
        return PendingIntent.getService(context, requestCode, createPlayIntent(context, playlist, trackIndex, title), 0);
    }

    /**
     * Builds an explicit PLAY intent for AudioService carrying the track index, player type 2, the
     * manager's action prefix, and the playlist id and title when they are present. A null title
     * or an empty string adds no title extra.
     */
    private static Intent createPlayIntent(Context context, Playlist playlist, int trackIndex, String title)
    {
        Intent intent = new Intent("com.mivorio.dev468896.app500418.audio.action.PLAY", null, context, AudioService.class);
        intent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", trackIndex);
        intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
        if (playlist != null)
        {
            intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYLIST_ID", playlist.id);
        }
        intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYLIST_MANAGER_PREFIX", Podcast_1604918372_f60b1344ec_PlaylistManager.getActionPrefix());
        if (title != null && !title.isEmpty()) {
            intent.putExtra("com.mivorio.dev468896.app500418.extra.TITLE" , title);
        }

        // Adds a second PendingIntent that runs the manager's load action on the same file
        // savePlaylist writes. This gives the intent's receiver a way to load the playlist when it
        // is needed.
        Intent loadIntent = Podcast_1604918372_f60b1344ec_PlaylistManager.createLoadIntent(context, "Podcast_1604918372_f60b1344ec_playlist.json");
        PendingIntent loadPending = PendingIntent.getService(context, RequestCodes.next(), loadIntent, 0);
        intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYLIST_LOAD_INTENT", loadPending);

        return intent;
    }

    /** Builds the "listening to" text for a track. */
    private String describeTrack(AudioItem item)
    {
        // Example: title "Ep 5", artist "Ann", album "Live", no date gives "Ep 5 (Ann, Live)
        // <uri>" before the listening_to wrapper. With only a uri the text is the uri alone. A
        // null item, or one with neither title nor uri, formats the wrapper around an empty
        // string.
        String text = "";

        if (item != null && item.title != null && item.title.length() > 0) {
            String artist = item.artist;
            String album = item.album;
            String year = item.date;

            text = item.title;
            boolean hasArtist = artist != null && artist.length() > 0;
            boolean hasAlbum = album != null && album.length() > 0;
            boolean hasYear = year != null && year.length() > 0;
            if (hasArtist || hasAlbum || hasYear) {
                text += " (";
                if (hasArtist) {
                    text += artist;
                    if (hasAlbum) {
                        text += ", " + album;
                    }
                    if (hasYear) {
                        // A date is printed as a short abbreviated date through DateUtils, after
                        // DateParser turns the stored text into a Date.
                        Date date = DateParser.parse(year);
                        text += ", " + DateUtils.formatDateTime(this, date.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                    }
                } else if (hasAlbum) {
                    text += album;
                    if (hasYear) {
                        Date date = DateParser.parse(year);
                        text += ", " + DateUtils.formatDateTime(this, date.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                    }
                } else if (hasYear) {
                    Date date = DateParser.parse(year);
                    text += DateUtils.formatDateTime(this, date.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                }
                text += ")";
            }
            // text already starts with a non-empty title at this point, so the uri is always
            // separated by a space.
            if (text.length() > 0) {
                text += " ";
            }
            text += item.uri;
        } else if (item != null && item.uri != null && item.uri.length() > 0) {
            text = item.uri;
        }
        String message = getString(R.string.listening_to, text);
        return message;
    }

    /**
     * Asks the manager service to load the saved playlist file if it is no older than
     * maxAgeMillis. The answer comes back as a PLAYLIST_LOADED or PLAYLIST_NOT_LOADED broadcast
     * handled by PlaylistManagerReceiver.
     */
    private void loadPlaylist(long maxAgeMillis) {
        Intent intent = new Intent("com.mivorio.dev468896.app500418.Podcast_1604918372_f60b1344ec.PlaylistManager.action.LOAD", null, this, Podcast_1604918372_f60b1344ec_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME", "Podcast_1604918372_f60b1344ec_playlist.json");
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);

        startService(intent);
    }

    //--------------------------------------------------------------------------
    public class AudioServiceReceiver extends BroadcastReceiver {
        //--------------------------------------------------------------------------
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            // Every broadcast is ignored unless the service is playing this activity's playlist.
            // Playback started from another playlist therefore never moves this seek bar or title.
            if (!isPlayingPlaylist()) {
                return;
            }

            if ("com.mivorio.dev468896.app500418.broadcast.STATE_CHANGED".equals(action)) {
                intent.getStringExtra("com.mivorio.dev468896.app500418.extra.STATE");
                intent.getIntExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 0);
                // A state change redraws every row, because the adapter derives play and pause
                // indicators from the service and cache state.
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if ("com.mivorio.dev468896.app500418.broadcast.POSITION_CHANGED".equals(action)) {
                if (seekBar == null) {
                    return;
                }
                // A missing extra is read as position 0.
                int seekPos = intent.getIntExtra("com.mivorio.dev468896.app500418.extra.SEEK_POSITION", 0);

                seekBar.setProgress(seekPos);
                if (currentTimeView == null) {
                    currentTimeView = (TextView)findViewById(R.id.time_current);
                }
                if (currentTimeView != null) {
                    currentTimeView.setText(FormatUtils.formatMilliseconds(seekPos));
                }
            } else if ("com.mivorio.dev468896.app500418.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                // nothing to update
            } else if ("com.mivorio.dev468896.app500418.broadcast.TRACK_CHANGED".equals(action)) {
                // nothing to update
            } else if ("com.mivorio.dev468896.app500418.broadcast.ERROR".equals(action)) {
                // Error text goes through setTrackTitle, which also stores it in statusText so it
                // is saved and shown again after rotation.
                String errMsg = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.ERROR_MESSAGE");

                if (errMsg != null) {
                    setTrackTitle(errMsg);
                }
            }
        }
    }

    public class AudioCacheServiceReceiver extends BroadcastReceiver
    {

        @Override
        public void onReceive(Context context, Intent intent)
        {
            String action = intent.getAction();
            // Any change in cache status redraws all rows so the download indicators stay current.
            if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
            else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.DOWNLOADED".equals(action) || "com.mivorio.dev468896.app500418.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
                String fromUri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
                if (fromUri != null && fromUri.length() > 0 && playlist != null) {
                    playlist.indexOfUri(fromUri);
                }
            }
            else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.DELETED".equals(action)) {
                // A deletion is reported only when the deleted uri belongs to this playlist. A uri
                // that is null or empty is ignored.
                String fromUri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
                if (fromUri != null && fromUri.length() > 0) {
                    if (playlist != null && playlist.indexOfUri(fromUri) != -1) {
                        Toast toast = Toast.makeText(Podcast_1604918372_f60b1344ec.this, R.string.downloaded_file_deleted, Toast.LENGTH_LONG);
                        toast.show();
                    }
                }
            }
            else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.LOADED".equals(action)) {
                String fileName = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FILENAME");
                if (fileName != null) {
                    // Reacts to either the shared audio_cache.dat or this activity's own cache
                    // file. CacheStatusTask is rerun so the freshly loaded entries are checked
                    // against the files on disk and the player state.
                    if (fileName.equals("audio_cache.dat") || fileName.equals("Podcast_1604918372_f60b1344ec_cache.dat")) {
                        cacheTask = new CacheStatusTask();
                        if (cacheTask != null)
                        {
                            cacheTask.execute();
                        }

                        RecyclerView.Adapter adapter = recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
            }
            else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.CANCELLED".equals(action)) {
                // nothing to update
            }
            else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.ERROR".equals(action)) {
                String msg = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.ERROR_MESSAGE");
                // Only non-empty error text is shown; a null or empty message produces no toast.
                if (msg != null && msg.length() > 0) {
                    Toast toast = Toast.makeText(Podcast_1604918372_f60b1344ec.this, msg, Toast.LENGTH_LONG);
                    toast.show();
                }
            }
        }

    }

    //--------------------------------------------------------------------------
    public class SetRingtoneReceiver extends BroadcastReceiver {
        //--------------------------------------------------------------------------
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.mivorio.dev468896.app500418.SetRingtoneService.RINGTONE_SET".equals(action)) {
                // nothing to update
            } else if ("com.mivorio.dev468896.app500418.SetRingtoneService.ERROR".equals(action)) {
                // nothing to update
            }
        }
    }

    public class PlaylistManagerReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            Playlist expandedPlaylist;
            Playlist savedPlaylist;

            String action = intent.getAction();
            if ("com.mivorio.dev468896.app500418.Podcast_1604918372_f60b1344ec.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action))
            {
                // Computed before playlist is replaced, so it compares the service's playlist with
                // the old one. It is true when the service exists and holds either no playlist or
                // the same playlist, and false when there is no service or it is playing something
                // else.
                boolean serviceIsPlayingPlaylist = !(audioService == null || (audioService.getPlaylist() != null && !audioService.getPlaylist().isSamePlaylist(playlist)));
                // The loaded playlist's own modes are overwritten: repeat is reset to OFF and
                // shuffle comes from getPlayOrder.
                Playlist.RepeatMode restoredRepeatMode = Playlist.RepeatMode.OFF;
                Playlist.ShuffleMode restoredShuffleMode = getPlayOrder();

                savedPlaylist = Podcast_1604918372_f60b1344ec_PlaylistManager.getCurrentPlaylist();
                if (savedPlaylist != null) {
                    playlist = savedPlaylist;
                    playlist.repeatMode = restoredRepeatMode;
                    playlist.shuffleMode = restoredShuffleMode;

                    // The order matters. The service's current index and state are merged into the
                    // new playlist first, the list is redrawn from the merged object, and only
                    // then is it saved, so the file records the merged state.
                    syncPlaylistWithService(playlist);

                    refreshList();

                    savePlaylist();

                    // The service is given the new object only when it was already on this
                    // playlist or idle. A service busy with another playlist keeps its own.
                    if (serviceIsPlayingPlaylist) {
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 2;
                    }
                    // Rebuilds the options menu so goto_current_track is shown or hidden for the
                    // new playlist.
                    supportInvalidateOptionsMenu();
                }
            } else if ("com.mivorio.dev468896.app500418.Podcast_1604918372_f60b1344ec.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
                // No usable saved file, either missing or too old, so the playlist is built again
                // from the resource arrays.
                expandPlaylist();
            } else if ("com.mivorio.dev468896.app500418.Podcast_1604918372_f60b1344ec.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
                // Same installation as the loaded case, except that no save is issued here,
                // because the expand intent already asked the manager to save after expanding.
                boolean serviceIsPlayingPlaylist = !(audioService == null || (audioService.getPlaylist() != null && !audioService.getPlaylist().isSamePlaylist(playlist)));
                Playlist.RepeatMode restoredRepeatMode = Playlist.RepeatMode.OFF;
                Playlist.ShuffleMode restoredShuffleMode = getPlayOrder();

                expandedPlaylist = Podcast_1604918372_f60b1344ec_PlaylistManager.getCurrentPlaylist();
                if (expandedPlaylist != null) {
                    playlist = expandedPlaylist;
                    playlist.repeatMode = restoredRepeatMode;
                    playlist.shuffleMode = restoredShuffleMode;

                    syncPlaylistWithService(playlist);

                    refreshList();

                    if (serviceIsPlayingPlaylist) {
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 2;
                    }
                    supportInvalidateOptionsMenu();
                }

                // The expansion is finished, so the refresh indicator stops even if no playlist
                // came back.
                collapseRefreshAction();
            } else if ("com.mivorio.dev468896.app500418.Podcast_1604918372_f60b1344ec.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
                // nothing to update
            } else if ("com.mivorio.dev468896.app500418.Podcast_1604918372_f60b1344ec.PlaylistManager.broadcast.ERROR".equals(action)) {
                String statusStr = intent.getStringExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.STATUS");
                if (statusStr != null) {
                    // The status arrives as an enum name and is converted with valueOf. Only
                    // ERROR_EXPANDING triggers a reaction.
                    PlaylistStatus status = PlaylistStatus.valueOf(statusStr);

                    switch (status) {
                        case ERROR_EXPANDING:
                            collapseRefreshAction();
                            // The feed could not be had: say so rather than leave the list empty.
                            Toast.makeText(Podcast_1604918372_f60b1344ec.this, R.string.playback_error_no_playlist, Toast.LENGTH_LONG).show();
                            break;
                        default:
                            break;
                    }
                }
            }
        }
    }

    private ServiceConnection audioConnection = new ServiceConnection()
    {
        @Override
        public void onServiceConnected(ComponentName className, IBinder object)
        {
            // The binder holds only a weak reference to the service, so audioService can be null
            // here. The block below runs only when both it and the playlist exist.
            audioService = (AudioService) ((WeakBinder) object).reference.get();
            serviceConnected = true;
            Playlist serviceList;

            // Three outcomes. If the service has no playlist or an empty one, it is given this
            // one. If it holds the same playlist, the activity adopts the service's instance so
            // both share the current index and state, and the adapter is pointed at it. Otherwise
            // the service keeps what it is playing.
            if (playlist != null && audioService != null) {
                serviceList = audioService.getPlaylist();
                if (serviceList == null || serviceList.size() == 0) {
                    audioService.setPlaylist(playlist);
                    audioService.playerType = 2;
                    audioService.setAutoPlay(true);
                } else if (playlist.isSamePlaylist(serviceList)) {
                    playlist = serviceList;
                    audioService.playerType = 2;
                    audioService.setAutoPlay(true);

                    PlaylistAdapter2 adapter = (PlaylistAdapter2) recyclerView.getAdapter();
                    if (adapter != null) {
                        adapter.setPlaylist(playlist);
                    }
                }

                // Once the player is known, cache statuses are reconciled so the current row can
                // show playing, paused or streaming.
                cacheTask = new CacheStatusTask();
                if (cacheTask != null)
                {
                    cacheTask.execute();
                }

                // An explicit track from the launching intent wins over restartAutoPlay. Both are
                // consumed so a later reconnect does not start playback again.
                if (autoPlayTrack >= 0) {
                    playTrack(autoPlayTrack);
                    autoPlayTrack = -1;
                    restartAutoPlay = false;
                }
                else if (restartAutoPlay) {
                    playTrack(0);
                    restartAutoPlay = false;
                }
            }

            supportInvalidateOptionsMenu();
        }

        @Override
        public void onServiceDisconnected(ComponentName className)
        {
            // Only the flag is cleared, so the next playTrack binds again.
            serviceConnected = false;
        }
    };

    //--------------------------------------------------------------------------
    private ServiceConnection cacheConnection = new ServiceConnection() {
        //--------------------------------------------------------------------------
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder)
        {
            // Folds the shared audio_cache.dat into this activity's own cache file and makes that
            // file current. onStart repeats the same pair of calls when the service is already
            // bound.
            cacheService = (AudioCacheService) ((WeakBinder) binder).reference.get();
            cacheServiceBound = true;
            cacheService.mergeAndDelete("audio_cache.dat");
            cacheService.setCurrentFile("Podcast_1604918372_f60b1344ec_cache.dat");

            // Mirrors the audio connection: autoplay is switched on only when the service is
            // already playing this playlist.
            if (audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist())) {
                audioService.setAutoPlay(true);
            }

            // The adapter reads download state from the cache service directly, so it gets the
            // reference as soon as the connection arrives.
            PlaylistAdapter2 adapter = (PlaylistAdapter2) recyclerView.getAdapter();
            if (adapter != null) {
                adapter.setCache(cacheService);
            }

            // A fresh reconciliation run is started for every new cache connection.
            cacheTask = new CacheStatusTask();
            if (cacheTask != null)
            {
                cacheTask.execute();
            }
        }

        //--------------------------------------------------------------------------
        @Override
        public void onServiceDisconnected(ComponentName name)
        {
            cacheServiceBound = false;
            cacheLoader = null;
            // The adapter's cache reference is dropped so rows stop reading from a service that is
            // gone.
            PlaylistAdapter2 adapter = (PlaylistAdapter2) recyclerView.getAdapter();
            if (adapter != null) {
                adapter.setCache((CacheSnapshot) null);
            }
        }
    };

    /** Brings the cache status of every playlist item in line with the files on disk and the player state. */
    final class CacheStatusTask extends AsyncTask
    {

        public CacheStatusTask()
        {
        }

        @Override
        protected final void onCancelled()
        {
        }

        /**
         * Runs off the UI thread and reads playlist directly from the activity; cacheService and
         * audioService are read once at the start. The loop checks isCancelled() on every item, so cancel(true) in onStop
         * stops it between items. It returns Boolean.TRUE only when at least one cache entry was
         * changed.
         */
        @Override
        protected final Object doInBackground(Object[] params)
        {
            Playlist currentPlaylist = playlist;
            boolean statusChanged = false;
            final AudioCacheService cache = cacheService;
            final AudioService audioService = Podcast_1604918372_f60b1344ec.this.audioService;

            if (currentPlaylist != null && cache != null) {
                // Both StorageUtils checks are read once per run. The first decides whether cached
                // files can be trusted to exist; the second whether queued downloads may start.
                boolean storageReadable = StorageUtils.isCacheAllowed();
                boolean canDownload = StorageUtils.isStreamAllowed();

                if (audioService != null) {
                    // When the service is on another playlist, currentTrack is AudioItem.empty(),
                    // so no row is treated as the one being played.
                    boolean currentTrackPlaying = playlist.isSamePlaylist(audioService.getPlaylist());
                    AudioItem currentTrack = currentTrackPlaying ? audioService.getCurrentItem() : AudioItem.empty();
                    int trackCount = playlist.size();

                    for (int trackNumber = 0; trackNumber < trackCount && !isCancelled(); trackNumber++)
                    {
                        AudioItem audioItem = playlist.getItem(trackNumber);
                        if (audioItem == null) {
                            continue;
                        }
                        String trackUri = audioItem.uri;
                        boolean isCurrentTrack = audioItem.isSameAs(currentTrack);

                        // The downloaded flag is reconciled with the disk. A flagged entry whose
                        // file is missing loses the flag. An unflagged entry with status
                        // DOWNLOADED gains the flag if its file exists, and otherwise falls back
                        // to status NONE.
                        if (cache.contains(trackUri)) {
                            CacheItem cacheItem = cache.getCacheItem(trackUri);

                            if (cacheItem.downloaded) {
                                if (!(storageReadable && isCachedFilePresent(cache, cacheItem.fileName))) {
                                    cache.setDownloaded(trackUri, false);
                                    statusChanged = true;
                                }
                            } else if (cacheItem.status == CacheItem.CacheStatus.DOWNLOADED) {
                                if (storageReadable && isCachedFilePresent(cache, cacheItem.fileName)) {
                                    cache.setDownloaded(trackUri, true);
                                }
                                else {
                                    cache.setStatus(trackUri, CacheItem.CacheStatus.NONE);
                                }
                                statusChanged = true;
                            }

                            // The status is read from the cacheItem fetched above the
                            // reconciliation, before this pass's setStatus calls on that entry.
                            CacheItem.CacheStatus itemStatus = cacheItem.status;
                            // Queued entries are restarted here when downloads are allowed, but
                            // only for downloadable items that are not live streams.
                            if (canDownload && itemStatus == CacheItem.CacheStatus.QUEUED) {
                                if (audioItem.isDownloadable() && !audioItem.type.isLiveStream()) {
                                    cache.download(audioItem.uri, false);
                                }
                            }
                            else if ((itemStatus == CacheItem.CacheStatus.PLAYING || itemStatus == CacheItem.CacheStatus.STREAMING)
                                    && (!currentTrackPlaying || !isCurrentTrack)) {
                                cache.setStatus(trackUri, CacheItem.CacheStatus.STOPPED);
                                statusChanged = true;
                            }
                        }

                        // The current track takes its status from the service: STREAMING or
                        // PLAYING while playing, and PAUSED while paused. In any other state the
                        // loop continues without marking a change, so the stored status is left as
                        // it was.
                        if (currentTrackPlaying && isCurrentTrack) {
                            CacheItem.CacheStatus newStatus;
                            if (audioService.isPlaying()) {
                                if (audioService.isStreaming()) {
                                    newStatus = CacheItem.CacheStatus.STREAMING;
                                }
                                else {
                                    newStatus = CacheItem.CacheStatus.PLAYING;
                                }
                            }
                            else {
                                if (!audioService.isPaused()) {
                                    continue;
                                }
                                newStatus = CacheItem.CacheStatus.PAUSED;
                            }
                            cache.setStatus(trackUri, newStatus);
                            statusChanged = true;
                        }
                    }
                }
                else {
                    // Without a service only the file reconciliation runs; no playing or paused
                    // statuses are written.
                    int trackCount = playlist.size();

                    for (int trackNumber = 0; trackNumber < trackCount && !isCancelled(); trackNumber++)
                    {
                        AudioItem audioItem = playlist.getItem(trackNumber);
                        if (audioItem == null) {
                            continue;
                        }
                        String trackUri = audioItem.uri;
                        if (cache.contains(trackUri)) {
                            CacheItem cacheItem = cache.getCacheItem(trackUri);
                            if (cacheItem.downloaded) {
                                if (storageReadable && isCachedFilePresent(cache, cacheItem.fileName)) {
                                    continue;
                                }
                                cache.setDownloaded(trackUri, false);
                            } else {
                                if (cacheItem.status != CacheItem.CacheStatus.DOWNLOADED) {
                                    continue;
                                }
                                if (storageReadable && isCachedFilePresent(cache, cacheItem.fileName)) {
                                    cache.setDownloaded(trackUri, true);
                                }
                                else {
                                    cache.setStatus(trackUri, CacheItem.CacheStatus.NONE);
                                }
                            }
                            statusChanged = true;
                        }
                    }
                }
            }
            else if (playlist != null) {
                AudioCacheService service = cache;
            }

            // Autoboxed to Boolean. onPostExecute casts it back.
            return statusChanged;
        }

        @Override
        protected final void onPostExecute(Object booleanObject)
        {
            Boolean statusChanged = (Boolean)booleanObject;

            // A cancelled run changes nothing on screen. A finished one redraws the list only when
            // at least one entry was changed.
            if (!isCancelled() && statusChanged && recyclerView != null)
            {
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null)
                {
                    adapter.notifyDataSetChanged();
                }
            }
        }

    }

    /**
     * An empty or null file name, or no cache service, counts as absent without touching the disk.
     * Otherwise the file path comes from the cache service.
     */
    private boolean isCachedFilePresent(AudioCacheService cache, String fileName)
    {
        return cache != null && fileName != null && fileName.length() > 0
                && new File(cache.getFilePath(fileName)).exists();
    }

    private static String getEventName()
    {
        // Always yields "podcast_event".
        return "Podcast".toLowerCase() + "_event";
    }

    //----------------------------------------------------------------------------
    private void expandPlaylist()
    {
        // Starts a rebuild of the playlist from the resource arrays. An empty playlist carrying
        // the id, source, modes and episode activity class is handed to the manager through its
        // static holder, then the resource ids and file name go in the intent.
        Intent intent = new Intent("com.mivorio.dev468896.app500418.Podcast_1604918372_f60b1344ec.PlaylistManager.action.EXPAND", null, getApplicationContext(), Podcast_1604918372_f60b1344ec_PlaylistManager.class);

        Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);

        // Same id string as the one onCreate uses when it builds the playlist directly.
        expander.id = "Podcast_1604918372_f60b1344ec/podcast_playlist_139";
        expander.source = Playlist.PlaylistSource.MANUAL;
        expander.shuffleMode = getPlayOrder();
        expander.repeatMode = Playlist.RepeatMode.OFF;
        expander.activityClassName = "com.mivorio.dev468896.app500418.Podcast_1604918372_f60b1344ec_Episode";
        Podcast_1604918372_f60b1344ec_PlaylistManager.setCurrentPlaylist(expander.build());

        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILES_RES_ID", R.array.Podcast_1604918372_f60b1344ec_track_files);
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.TITLES_RES_ID", R.array.Podcast_1604918372_f60b1344ec_track_titles);
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Podcast_1604918372_f60b1344ec_track_descriptions);
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Podcast_1604918372_f60b1344ec_track_types);
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME", "Podcast_1604918372_f60b1344ec_playlist.json");
        // Asks the manager to write the file after expanding, which is why the PLAYLIST_EXPANDED
        // handler does not save again.
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);

        startService(intent);

        // The indicator is started now and stopped by the PLAYLIST_EXPANDED or ERROR broadcast, or
        // by onStop.
        startRefreshAction();
    }

    private void refreshList()
    {
        // Does nothing before the RecyclerView exists.
        if (recyclerView == null) {
            return;
        }

        if (recyclerView.getAdapter() == null) {
            // The first call creates the adapter with this activity as both context menu and click
            // listener. Later calls only swap in the new playlist, and the cache once it is bound.
            recyclerView.setAdapter(new PlaylistAdapter2(this, this, this, playlist, cacheService, R.layout.podcast_list_row_podcast_1604918372_f60b1344ec));
        }
        else
        {
            PlaylistAdapter2 adapter = (PlaylistAdapter2)recyclerView.getAdapter();
            if (adapter != null) {
                adapter.setPlaylist(playlist);
                if (cacheService != null) {
                    adapter.setCache(cacheService);
                }
            }
        }

        // Scrolls back to the row saved by saveScrollPosition.
        restoreScrollPosition();

        if (playlist != null && audioService != null) {
            if (autoPlayTrack >= 0) {
                boolean servicePlayedPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
                // Autoplay starts only when the service is stopped, or paused on a different
                // playlist, so an active or paused session on this playlist is not restarted.
                if (audioService.isStopped() || (audioService.isPaused() && !servicePlayedPlaylist)) {
                    playTrack(autoPlayTrack);
                }
                // Cleared even when playback was not started, so the intent's track is tried only
                // once.
                autoPlayTrack = -1;
            }
            else {
                if (!restartAutoPlay) {
                    return;
                }
                boolean servicePlayedPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
                if (audioService.isStopped() || (audioService.isPaused() && !servicePlayedPlaylist)) {
                    playTrack(0);
                }
            }
            restartAutoPlay = false;
        }
    }

    private Playlist.ShuffleMode getPlayOrder()
    {
        // Returns SEQUENTIAL as its starting value. Every new, loaded or expanded playlist takes
        // its shuffle mode from here, and so does the shuffle indicator.
        Playlist.ShuffleMode playOrder = Playlist.ShuffleMode.SEQUENTIAL;

        if (playOrder == null) {
            if (playlist != null) {
                playOrder = playlist.shuffleMode;
            }
            else if (audioService != null) {
                playOrder = audioService.getShuffleMode();
            }
            else {
                playOrder = Playlist.ShuffleMode.SEQUENTIAL;
            }
        }

        return playOrder;
    }

    /**
     * Restore the first visible index and scroll to it.
     */
    private void restoreScrollPosition()
    {
        SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        if (prefs != null) {
            // Activity-private preferences under key listIndex; row 0 when nothing has been saved
            // yet.
            int listViewTopItemIndex = prefs.getInt("listIndex", 0);
            if (layoutManager != null)
            {
                layoutManager.scrollToPosition(listViewTopItemIndex);
            }
        }
    }

    /**
     * Save the first visible index and the player state.
     */
    private void saveScrollPosition()
    {
        if (layoutManager != null)
        {
            // NO_POSITION comes back when no row is completely visible, for example with an empty
            // list, and is stored as row 0.
            int listViewTopItemIndex = layoutManager.findFirstCompletelyVisibleItemPosition();
            if (listViewTopItemIndex == RecyclerView.NO_POSITION)
            {
                listViewTopItemIndex = 0;
            }

            SharedPreferences prefs = getPreferences(MODE_PRIVATE);
            if (prefs != null) {
                SharedPreferences.Editor edit = prefs.edit();
                if (edit != null) {
                    edit.putInt("listIndex", listViewTopItemIndex);
                    if (playlist != null) {
                        // Besides the scroll row, the playlist's playback state name and current
                        // index are written under playerState and currentTrack.
                        edit.putString("playerState", playlist.state.name());
                        edit.putInt("currentTrack", playlist.getCurrentIndex());
                    }

                    // commit writes synchronously, so the values are on disk before the activity
                    // continues stopping.
                    edit.commit();
                }
            }
        }
    }

    private boolean isPlayingPlaylist()
    {
        // True only when the service and the playlist both exist and the service is playing this
        // playlist.
        return !(audioService == null || playlist == null || !playlist.isSamePlaylist(audioService.getPlaylist()));
    }

    private boolean canWriteSettings()
    {
        boolean enabled = true;
        // Before API 23 there is no runtime check for writing system settings, so the result stays
        // true.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            enabled = Settings.System.canWrite(this);
        }
        return enabled;
    }

    private boolean hasCellularRadio()
    {
        // Assumed true when no TelephonyManager is available. Only PHONE_TYPE_NONE counts as
        // having no cellular radio.
        boolean hasCellular = true;

        TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        if (tm != null) {
            if (tm.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE) {
                hasCellular = false;
            }
        }
        return hasCellular;
    }

    private static boolean isExternalStorageMounted() {
        // Only MEDIA_MOUNTED qualifies; storage mounted read-only does not.
        String state = Environment.getExternalStorageState();
        return Environment.MEDIA_MOUNTED.equals(state);
    }

    private String getRingtoneTypeLabel(int ringtoneType)
    {
        int    titleResId;

        // Any value other than the three RingtoneManager types throws IllegalArgumentException.
        // The callers here always pass one of the three.
        switch (ringtoneType) {
            case RingtoneManager.TYPE_RINGTONE:
                titleResId = R.string.ringtone;
                break;
            case RingtoneManager.TYPE_NOTIFICATION:
                titleResId = R.string.notification_sound;
                break;
            case RingtoneManager.TYPE_ALARM:
                titleResId = R.string.alarm_sound;
                break;
            default:
                throw new IllegalArgumentException("Invalid type: " + String.valueOf(ringtoneType));
        }

        return getString(titleResId);
    }

    /**
     * Checks run in a fixed order: external storage is mounted, a playlist exists, the index is
     * valid, the track is not a live stream, and a cellular radio is present when the type is
     * RINGTONE. The first check that fails shows its toast and stops. For example, a tablet
     * without a radio can set a notification sound but not a ringtone.
     */
    private void setRingtone(int position, int whichSound)
    {
        if (!isExternalStorageMounted()) {
            Toast toast = Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeLabel(whichSound)), Toast.LENGTH_LONG);
            toast.show();
            return;
        }

        if (playlist != null) {
            AudioItem track = playlist.isValidIndex(position) ? playlist.getItem(position) : null;
            if (track != null) {

                if (track.type.isLiveStream()) {
                    Toast toast = Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getRingtoneTypeLabel(whichSound)), Toast.LENGTH_LONG);
                    toast.show();
                }
                else {
                    if (!hasCellularRadio() && whichSound == RingtoneManager.TYPE_RINGTONE) {
                        Toast toast = Toast.makeText(Podcast_1604918372_f60b1344ec.this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG);
                        toast.show();
                    }
                    else {

                        // The track, the playlist folder and the sound type go to
                        // SetRingtoneService. Its result broadcasts reach SetRingtoneReceiver.
                        Intent intent = new Intent(Podcast_1604918372_f60b1344ec.this, SetRingtoneService.class);
                        intent.putExtra("com.mivorio.dev468896.app500418.SetRingtoneService.AUDIO_ITEM", track);
                        intent.putExtra("com.mivorio.dev468896.app500418.SetRingtoneService.AUDIO_FOLDER", playlist.folder);
                        intent.putExtra("com.mivorio.dev468896.app500418.SetRingtoneService.RINGTONE_TYPE", whichSound);
                        startService(intent);

                    }
                }
            } else {
                Toast toast = Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG);
                toast.show();
            }
        } else {
            Toast toast = Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG);
            toast.show();
        }
    }

    /**
     * Applies the mode to the service and the playlist when they exist, and stores its name under
     * REPEAT_MODE in a shared preferences file with a fixed name. A toast is shown only for a
     * non-empty message; the options menu passes null, so its changes are silent.
     */
    private void setRepeatMode(Playlist.RepeatMode repeatMode, String message)
    {
        if (audioService != null) {
            audioService.setRepeatMode(repeatMode);
        }

        if (playlist != null) {
            playlist.repeatMode = repeatMode;
        }

        // commit writes synchronously.
        SharedPreferences prefs = getSharedPreferences("com.mivorio.dev468896.app500418.SoundBoardActivity", MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor edit = prefs.edit();
            if (edit != null) {
                edit.putString("REPEAT_MODE", repeatMode.name());
                edit.commit();
            }
        }

        if (message != null && message.length() > 0) {
            if (message != null && message.length() > 0) {
                if (toast == null) {
                    toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
                }
                if (toast != null) {
                    toast.setText(message);
                    toast.show();
                }
            }
        }
    }

    private void requestWriteSettingsPermission(final int whichSound, final int trackIndex)
    {
        // kept until the settings screen returns; reset in onActivityResult
        pendingAction = whichSound;
        pendingItemIndex = trackIndex;

        // Both buttons share this listener. Positive opens the system page for this package with
        // request code 50, which onActivityResult picks up to continue with the storage step. Any
        // other button drops the pending request.
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                switch (which)
                {
                    case DialogInterface.BUTTON_POSITIVE: {
                        Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                        intent.setData(Uri.parse("package:com.mivorio.dev468896.app500418"));
                        startActivityForResult(intent, 50);
                        break;
                    }
                    case DialogInterface.BUTTON_NEGATIVE:
                    default: {
                        pendingAction = -1;
                        pendingItemIndex = -1;
                        return;
                    }
                }
            }
        };

        // Dismissing with back or outside the dialog also drops the pending request.
        DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener()
        {
            @Override
            public void onCancel(DialogInterface dialog)
            {
                pendingAction = -1;
                pendingItemIndex = -1;
            }
        };

        showPermissionDialog(getString(R.string.write_settings_permission_request), listener, cancelListener);
    }

    private void requestStoragePermission(final int whichSound, final int trackIndex)
    {
        // kept until the permission result arrives; reset in onRequestPermissionsResult
        pendingAction = whichSound;
        pendingItemIndex = trackIndex;

        // If the storage permission is already granted, the ringtone is set at once and the
        // pending values are cleared. Otherwise the permission is requested, directly or after an
        // explanation dialog, and the pending values stay set for onRequestPermissionsResult.
        int hasPermission = ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);

        if (hasPermission != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

                DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        switch (which)
                        {
                            case DialogInterface.BUTTON_POSITIVE:
                            {
                                // pendingAction doubles as the request code, so a result with code
                                // 1, 2 or 3 maps back to the sound type.
                                ActivityCompat.requestPermissions(
                                        Podcast_1604918372_f60b1344ec.this,
                                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                        pendingAction);
                                break;
                            }
                            case DialogInterface.BUTTON_NEGATIVE:
                            default:
                            {
                                pendingAction = -1;
                                pendingItemIndex = -1;
                                return;
                            }
                        }
                    }
                };

                DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener()
                {
                    @Override
                    public void onCancel(DialogInterface dialog)
                    {
                        pendingAction = -1;
                        pendingItemIndex = -1;
                    }
                };

                showPermissionDialog(getString(R.string.file_save_permission_request), listener, cancelListener);
            } else {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        pendingAction);
            }
            // Returning here keeps pendingAction and pendingItemIndex set until the permission
            // result arrives.
            return;
        }
        else {
            // 1, 2 and 3 map to ringtone, notification and alarm. Any other value does nothing.
            switch (whichSound) {
                case 1:
                    setRingtone(trackIndex, RingtoneManager.TYPE_RINGTONE);
                    break;
                case 2:
                    setRingtone(trackIndex, RingtoneManager.TYPE_NOTIFICATION);
                    break;
                case 3:
                    setRingtone(trackIndex, RingtoneManager.TYPE_ALARM);
                    break;
                default:
                    break;
            }
        }
        pendingAction = -1;
        pendingItemIndex = -1;
    }

    private void showPermissionDialog(String message, DialogInterface.OnClickListener listener, DialogInterface.OnCancelListener cancelListener)
    {
        // The same listener serves both buttons and tells them apart by the which argument. The
        // cancel listener covers dismissals without a button.
        new AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, listener)
                .setNegativeButton(android.R.string.cancel, listener)
                .setOnCancelListener(cancelListener)
                .create()
                .show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        // Codes 1 to 3 are the ones requestStoragePermission uses. An empty grantResults, as
        // happens when the request is interrupted, or a denial leaves the ringtone unset. Any
        // other code goes to the superclass.
        switch (requestCode) {
            case 1: {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setRingtone(pendingItemIndex, RingtoneManager.TYPE_RINGTONE);
                }
                break;
            }
            case 2: {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setRingtone(pendingItemIndex, RingtoneManager.TYPE_NOTIFICATION);
                }
                break;
            }
            case 3: {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setRingtone(pendingItemIndex, RingtoneManager.TYPE_ALARM);
                }
                break;
            }
            default: {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
            }
        }

        // The pending request is dropped whatever the outcome, including codes this method does
        // not handle.
        pendingAction = -1;
        pendingItemIndex = -1;
    }

    private boolean isNewHtml(String html)
    {
        // False for null and for the uri recorded as a failed download, so only other uris are
        // fetched.
        return html != null && !html.equals(lastBadHtml);
    }

    private void fillTrackInfo(AudioItem item, DownloadResult result)
    {
        String status;
        // With a real result, the title gains two line breaks and the current song title, and the
        // status block lists online state, current and unique listeners, peak and maximum
        // listeners, and bitrate, one per line. For example, item "Ep" with song "Tune" gives
        // "Ep", a blank line, then "Tune". Without a result only the item title is used and the
        // status is empty.
        if (result != null && result != DownloadResult.empty()) {
            String newline = System.getProperty("line.separator");

            if (result.getSongTitle().length() > 0) {
                trackInfoTitle = item.title + newline + newline + result.getSongTitle();
            }
            else {
                trackInfoTitle = item.title;
            }

            status = getString(result.online != 0 ? R.string.metadata_status_online : R.string.metadata_status_offline)
                            + newline + getString(R.string.metadata_current_listeners, result.currentListeners, result.uniqueListeners)
                            + newline + getString(R.string.metadata_peak_listeners, result.peakListeners)
                            + newline + getString(R.string.metadata_max_listeners, result.maxListeners)
                            + newline + getString(R.string.metadata_bitrate, result.bitrate);
        }
        else {
            trackInfoTitle = item.title;
            status = "";
        }
        trackInfoShoutcast = status;
        // Artist, album and year are blanked, so dialog 2 hides those sections for every item
        // shown through this path.
        trackInfoArtist = "";
        trackInfoAlbum = "";
        trackInfoYear = "";
        trackInfoDescription = item.description;
    }

    /**
     * Clears the task and pending item first, so a later onSaveInstanceState no longer records a
     * fetch in progress.
     */
    private void showTrackInfo(final AudioItem item, final DownloadResult result)
    {
        trackInfoTask = null;
        pendingItem = null;

        if (handler != null) {
            // Posted to the UI handler because it can be reached from a background task callback.
            // The progress dialog is removed before the info dialog is filled and shown at the top
            // of its scroll view.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    removeDialog(3);
                    fillTrackInfo(item, result);
                    trackInfoScrollY = 0;
                    showingTrackInfo = true;
                    showDialog(2);

                    isNewHtml(item.uri);
                }
            });
        }
    }

    private void syncPlaylistWithService(Playlist newPlaylist)
    {
        // Merges what the service is playing into a new playlist. When the service holds a
        // playlist that does not match the activity's current one but is the same playlist as the
        // new one, the new playlist's current index is set to the service's current track. The
        // service's playback state is copied over either way.
        if (audioService != null && newPlaylist != null) {
            Playlist servicePlaylist = audioService.getPlaylist();
            if (servicePlaylist != null) {
                Playlist.prepare();
                if (!servicePlaylist.matches(playlist)) {
                    if (!servicePlaylist.isSamePlaylist(newPlaylist)) {
                        // A service playing an unrelated playlist is left alone: this return also
                        // skips the setPlaylist below.
                        return;
                    }
                    int index = servicePlaylist.getCurrentIndex();
                    // The service's index is reused only if the new playlist has the same item
                    // there. Otherwise the current item is searched by identity, then by uri. For
                    // example, if the service is on index 3 playing uri U and the new list holds U
                    // at index 5, index becomes 5. No match, or no current item, leaves the index
                    // unchanged.
                    if (index == -1 || !AudioItem.areSame(newPlaylist.getItem(index), audioService.getCurrentItem())) {
                        AudioItem currentItem = audioService.getCurrentItem();
                        if (currentItem != null) {
                            index = newPlaylist.indexOf(currentItem);
                            if (index == -1) {
                                index = newPlaylist.indexOfUri(currentItem.uri);
                            }
                        } else {
                            index = -1;
                        }
                    }
                    if (newPlaylist.isValidIndex(index)) {
                        newPlaylist.setCurrentIndex(index);
                    }
                }
                newPlaylist.state = audioService.getState();
            }
            // Reached when the service had no playlist, or a matching or same one, so the service
            // always ends up holding newPlaylist in those cases.
            audioService.setPlaylist(newPlaylist);
            audioService.playerType = 2;
        }
    }

    private void startRefreshAction()
    {
        // With a menu item the indicator starts now and progressActive is cleared. Without one,
        // progressActive records the request for onCreateOptionsMenu to act on.
        boolean actionViewNotReady = false;
        if (refreshMenuItem != null) {
            MenuItemCompat.expandActionView(refreshMenuItem);
        }
        else {
            actionViewNotReady = true;
        }
        progressActive = actionViewNotReady;
    }

    /**
     * The index is set on the playlist before the item is looked up through the adapter, so with
     * no adapter nothing plays.
     */
    private void playTrack(int index)
    {
        if (playlist != null) {
            playlist.setCurrentIndex(index);
        }
        PlaylistAdapter2 adapter = (PlaylistAdapter2) recyclerView.getAdapter();
        AudioItem item;
        if (adapter != null) {
            item = adapter.getItem(index);
        } else {
            item = null;
        }
        if (item != null && audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.playerType = 2;
            audioService.setAutoPlay(true);
            // The play intent also carries the position the cache stored for this uri, so a partly
            // heard episode resumes. A negative stored position adds no seek.
            Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            intent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", index);
            if (cacheService != null) {
                int seekTo = cacheService.getPosition(item.uri);
                if (seekTo >= 0) {
                    intent.putExtra("com.mivorio.dev468896.app500418.extra.SEEK_TO", seekTo);
                }
            }
            startService(intent);
            // Dropped so the next setTrackTitle looks the view up again.
            trackTitleView = null;
            // After a disconnect, the same intent is also used to bind again.
            if (!serviceConnected) {
                serviceBindRequested = true;
                bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
            }
        }
    }

    @Override
    protected final void applyColors(int position, int offset)
    {
        // Positions of -1 are ignored.
        if (position != -1)
        {
            pendingScrollIndex = position;
        }
    }

    /**
     * Menu group ids encode the action handled in onContextItemSelected, and item ids carry the
     * row position. With no cache service bound only the share entry can be added.
     */
    @Override
    public final void onCreateItemContextMenu(ContextMenu menu, int position)
    {
        if (playlist != null && playlist.isValidIndex(position)) {
            AudioItem item = playlist.getItem(position);
            if (item != null) {
                menu.setHeaderTitle(item.title);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            if (cacheService != null) {
                // Remote downloadable items not yet cached get download, stream and cancel
                // options. Everything else (local, cached, or not downloadable) gets plain play,
                // pause and stop options driven by the playlist state.
                if (item != null && item.isDownloadable() && !item.isLocalFile() && !cacheService.isCached(item.uri)) {
                    if (downloadOptionsEnabled) {
                        CacheItem.CacheStatus status = cacheService.getStatus(item.uri);
                        // "Download and play" (11) and "download" (12) are offered only when the
                        // item is not queued, downloading, downloaded or playing. 11 is also
                        // withheld while it streams.
                        if (status != CacheItem.CacheStatus.QUEUED && status != CacheItem.CacheStatus.DOWNLOADING
                                && status != CacheItem.CacheStatus.DOWNLOADED && status != CacheItem.CacheStatus.PLAYING) {
                            if (cacheService.getStatus(item.uri) != CacheItem.CacheStatus.STREAMING) {
                                menu.add(11, position, 0, R.string.audio_context_menu_download_and_play);
                            }
                            menu.add(12, position, 0, R.string.audio_context_menu_download);
                        }
                    }
                    if (cacheService.getStatus(item.uri) == CacheItem.CacheStatus.DOWNLOADING) {
                        menu.add(13, position, 0, R.string.audio_context_menu_cancel_download);
                    }
                    CacheItem.CacheStatus streamStatus = cacheService.getStatus(item.uri);
                    if (streamStatus != CacheItem.CacheStatus.STREAMING && streamStatus != CacheItem.CacheStatus.DOWNLOADING
                            && streamStatus != CacheItem.CacheStatus.DOWNLOADED && streamStatus != CacheItem.CacheStatus.PLAYING) {
                        menu.add(14, position, 0, R.string.audio_context_menu_stream);
                    }
                    // A row is current only when the service is playing this playlist and the row
                    // is the playlist's current index.
                    boolean isCurrent = audioService != null && playlist.isSamePlaylist(audioService.getPlaylist())
                            && playlist.isCurrentIndex(position);
                    if (isCurrent && audioService.isPlaying()) {
                        menu.add(16, position, 0, R.string.audio_context_menu_pause);
                    }
                    if (isCurrent && (audioService.isPlaying() || audioService.isPaused())) {
                        menu.add(17, position, 0, R.string.audio_context_menu_stop);
                        // Rewind appears for the current track when the service position is past
                        // zero, and for any other track when the cache holds a stored position
                        // above zero.
                        if (audioService != null && audioService.getPosition() > 0) {
                            menu.add(18, position, 0, R.string.audio_context_menu_rewind);
                        }
                    } else if (cacheService.getPosition(item.uri) > 0) {
                        menu.add(18, position, 0, R.string.audio_context_menu_rewind);
                    }
                } else {
                    boolean isCurrent = audioService != null && playlist.isSamePlaylist(audioService.getPlaylist())
                            && playlist.isCurrentIndex(position);
                    // This branch reads the playback state from the playlist object, which
                    // syncPlaylistWithService and the shared instance keep in step with the
                    // service.
                    AudioService.PlaybackState state = playlist.state;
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
                    } else if (cacheService.getPosition(item.uri) > 0) {
                        menu.add(18, position, 0, R.string.audio_context_menu_rewind);
                    }
                    if (item != null && cacheService.isCached(item.uri)) {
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
    public boolean onContextItemSelected(MenuItem item)
    {
        // An item id of -1 is passed straight to the superclass.
        int itemId = item.getItemId();
        if (itemId == -1) {
            return super.onContextItemSelected(item);
        }

        int groupId = item.getGroupId();
        // Group 6 shows track info: storing the item and showing dialog 3 lets onPrepareDialog
        // start the background fetch.
        if (groupId == 6) {
            // track info
            if (playlist != null) {
                AudioItem audioItem = playlist.getItem(itemId);
                if (audioItem != null) {
                    pendingItem = audioItem;
                    showDialog(3);
                }
            }
            return true;
        }

        boolean logEvent = false;
        switch (groupId) {
            case 1:
                // Groups 1 to 3 first need the write-settings permission where the platform
                // requires it, then the storage permission. requestWriteSettingsPermission
                // continues into requestStoragePermission through onActivityResult.
                if (canSetRingtone) {
                    if (canWriteSettings()) {
                        requestStoragePermission(1, itemId);
                    } else {
                        requestWriteSettingsPermission(1, itemId);
                    }
                }
                break;
            case 2:
                if (canSetNotificationSound) {
                    if (canWriteSettings()) {
                        requestStoragePermission(2, itemId);
                    } else {
                        requestWriteSettingsPermission(2, itemId);
                    }
                }
                break;
            case 3:
                if (canSetAlarmSound) {
                    if (canWriteSettings()) {
                        requestStoragePermission(3, itemId);
                    } else {
                        requestWriteSettingsPermission(3, itemId);
                    }
                }
                break;
            case 4:
                if (shareEnabled) {
                    Intent intent = null;
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(itemId);
                        if (audioItem != null) {
                            // Shares the describeTrack text as plain text. An empty text falls
                            // back to the activity title.
                            String text = describeTrack(audioItem);
                            if (text.length() == 0) {
                                text = getString(R.string.listening_to, ActivityUtils.getActivityTitle(this, selectedIndex));
                            }
                            intent = new Intent(Intent.ACTION_SEND);
                            intent.setType("text/plain");
                            intent.putExtra(Intent.EXTRA_TEXT, text);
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
                // download and play
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(itemId);
                    if (audioItem != null && audioItem.isDownloadable() && !audioItem.type.isLiveStream()) {
                        // A fresh request code keeps this PendingIntent apart from those for other
                        // tracks. When the cache service is bound the download starts directly;
                        // otherwise a DOWNLOAD intent asks the service to start, carrying the
                        // PendingIntent to fire once the file is ready.
                        int requestCode = RequestCodes.next();
                        PendingIntent playIntent = createPlayPendingIntent(this, playlist, itemId, audioItem.title, requestCode);
                        if (playIntent != null) {
                            if (cacheService != null) {
                                cacheService.download(audioItem.uri, false, true, playIntent);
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
            case 12:
                // download
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(itemId);
                    if (audioItem != null && audioItem.isDownloadable() && !audioItem.type.isLiveStream()) {
                        // Without a bound cache service the download is requested through a
                        // started-service intent with autoplay off.
                        if (cacheService == null) {
                            Intent downloadIntent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                            downloadIntent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", audioItem.uri);
                            downloadIntent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY", false);
                            startService(downloadIntent);
                        } else {
                            cacheService.download(audioItem.uri, false);
                        }
                    }
                }
                break;
            case 13:
                // cancel download
                if (playlist != null && cacheService != null) {
                    AudioItem audioItem = playlist.getItem(itemId);
                    if (audioItem != null) {
                        cacheService.cancelDownload(audioItem.uri);
                    }
                }
                break;
            case 14:
            case 15:
                // Stream and play both go through playTrack; the play intent gives the service the
                // index and the stored position.
                playTrack(itemId);
                logEvent = true;
                break;
            case 16:
                // Pause and stop act only when the row is the service's current track on this
                // playlist; for other rows they do nothing.
                if (audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(itemId)) {
                    audioService.playerType = 2;
                    audioService.setAutoPlay(true);
                    startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
                }
                break;
            case 17:
                if (audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(itemId)) {
                    audioService.playerType = 2;
                    audioService.setAutoPlay(true);
                    startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                }
                break;
            case 18:
                // rewind
                if (audioService != null && playlist != null) {
                    boolean rewound = false;
                    // The current track is sought to 0 on the service and its stored cache
                    // position is reset too. Other tracks only have their stored position reset,
                    // and that needs the cache service.
                    if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(itemId)) {
                        audioService.playerType = 2;
                        audioService.setAutoPlay(true);
                        audioService.seekTo(0);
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
                // delete download
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(itemId);
                    if (audioItem != null) {
                        // Deletion goes through a DELETE intent when the cache service is not
                        // bound. The DELETED broadcast later reports it.
                        if (cacheService == null) {
                            Intent deleteIntent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                            deleteIntent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", audioItem.uri);
                            startService(deleteIntent);
                        } else {
                            cacheService.delete(audioItem.uri);
                        }
                    }
                }
                break;
            default:
                return super.onContextItemSelected(item);
        }

        if (logEvent) {
            String label = getEventName();
            label += getString(R.string.Podcast_1604918372_f60b1344ec_activity_title);
        }
        return true;
    }

    @Override
    public void onPause()
    {
        super.onPause();
        // Scroll row and playlist state are saved every time the activity leaves the foreground.
        saveScrollPosition();
        retainingConfig = false;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
        MenuItem goToTrackItem = menu.findItem(R.id.goto_current_track);
        if (goToTrackItem != null)
        {
            boolean itemEnabled = false;
            // The "go to current track" item is visible only while the service plays this playlist
            // and it has a current index.
            if (playlist != null && audioService != null && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.getCurrentIndex() != -1)
            {
                itemEnabled = true;
            }
            goToTrackItem.setVisible(itemEnabled);
        }

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onRestart()
    {
        super.onRestart();
        // Returning from the background re-requests the playlist according to the manager's stored
        // status: EXPANDED expands again and SAVED reloads the file. Any other status does
        // nothing.
        if (playlistExpandable)
        {
            AdLoader.reset();
            PlaylistStatus plStatus = Podcast_1604918372_f60b1344ec_PlaylistManager.readStatus(this);
            if (plStatus == PlaylistStatus.EXPANDED)
            {
                expandPlaylist();
            }
            else if (plStatus == PlaylistStatus.SAVED)
            {
                // accept a saved playlist up to one day old
                loadPlaylist(86400000L);
            }
        }
    }

    @Override
    public void onStart()
    {
        super.onStart();

        playerType = PodcastPreferences.getPlayerType(this);

        // Binds with a START action and player type 2 unless a connection exists or is already
        // pending.
        if (!serviceConnected && !serviceBindRequested)
        {
            serviceBindRequested = true;
            Intent startIntent = new Intent("com.mivorio.dev468896.app500418.audio.action.START", null, Podcast_1604918372_f60b1344ec.this, AudioService.class);
            startIntent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
            bindService(startIntent, audioConnection, Context.BIND_AUTO_CREATE);
        }

        // BIND_AUTO_CREATE and BIND_IMPORTANT are distinct bit flags, so adding them gives the
        // same value as or-ing them.
        if (!cacheServiceBound && !cacheServiceStarted)
        {
            cacheServiceStarted = true;

            Intent cacheIntent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.START", null, getApplicationContext(), AudioCacheService.class);
            // The cache service is started as well as bound, so it keeps running after onStop
            // unbinds it until release stops it.
            startService(cacheIntent);

            bindService(cacheIntent, cacheConnection, BIND_AUTO_CREATE + BIND_IMPORTANT);
        }
        else if (cacheServiceBound && cacheService != null) {
            cacheService.mergeAndDelete("audio_cache.dat");
            cacheService.setCurrentFile("Podcast_1604918372_f60b1344ec_cache.dat");
        }

        // Each receiver is created and registered only when its field is null; onStop unregisters
        // it and sets the field to null, so each start registers it exactly once. This relies on
        // broadcastManager, which onCreate sets.
        if (cacheReceiver == null)
        {
            IntentFilter cacheFilter = new IntentFilter("com.mivorio.dev468896.app500418.AudioCache.broadcast.DOWNLOADED");
            cacheFilter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.STATUS_CHANGE");
            cacheFilter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.ALREADY_IN_CACHE");
            cacheFilter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.DELETED");
            cacheFilter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.LOADED");
            cacheFilter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.CANCELLED");
            cacheFilter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.ERROR");
            cacheFilter.addCategory(Intent.CATEGORY_DEFAULT);
            cacheReceiver = new AudioCacheServiceReceiver();
            if (cacheReceiver != null) {
                broadcastManager.registerReceiver(cacheReceiver, cacheFilter);
            }
        }

        if (audioServiceReceiver == null)
        {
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

        if (ringtoneReceiver == null)
        {
            IntentFilter ringtoneFilter = new IntentFilter("com.mivorio.dev468896.app500418.SetRingtoneService.RINGTONE_SET");
            ringtoneFilter.addAction("com.mivorio.dev468896.app500418.SetRingtoneService.ERROR");
            ringtoneFilter.addCategory(Intent.CATEGORY_DEFAULT);
            ringtoneReceiver = new SetRingtoneReceiver();
            if (ringtoneReceiver != null) {
                broadcastManager.registerReceiver(ringtoneReceiver, ringtoneFilter);
            }
        }

        if (playlistReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev468896.app500418.Podcast_1604918372_f60b1344ec.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.mivorio.dev468896.app500418.Podcast_1604918372_f60b1344ec.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.mivorio.dev468896.app500418.Podcast_1604918372_f60b1344ec.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.mivorio.dev468896.app500418.Podcast_1604918372_f60b1344ec.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.mivorio.dev468896.app500418.Podcast_1604918372_f60b1344ec.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistReceiver = new PlaylistManagerReceiver();
            if (playlistReceiver != null) {
                broadcastManager.registerReceiver(playlistReceiver, filter);
            }
        }
    }

    /**
     * Shutdown order matters here. The adapter drops the cache before the service is stopped and
     * unbound. release still receives the live cacheService reference, which is set to null
     * only afterwards.
     */
    @Override
    public void onStop()
    {
        super.onStop();

        // A save is skipped while the manager is still saving or expanding, so a second request
        // does not overlap a running one.
        if (playlistExpandable)
        {
            if (!Podcast_1604918372_f60b1344ec_PlaylistManager.isSavingOrExpanding(this)) {
                savePlaylist();
            }
        }

        if (cacheTask != null) {
            // cancel(true) lets CacheStatusTask stop between items and keeps its onPostExecute
            // from redrawing.
            cacheTask.cancel(true);
            cacheTask = null;
        }

        if (serviceConnected)
        {
            // Unbinding also resets serviceBindRequested so the next onStart binds again.
            unbindService(audioConnection);
            serviceConnected = false;
            serviceBindRequested = false;
        }

        PlaylistAdapter2 adapter = (PlaylistAdapter2) recyclerView.getAdapter();
        if (adapter != null)
        {
            adapter.setCache((CacheSnapshot) null);
        }

        AudioCacheService.release(this, cacheService);

        if (cacheServiceBound)
        {
            unbindService(cacheConnection);
            cacheServiceBound = false;
            cacheServiceStarted = false;
            cacheService = null;
        }

        if (cacheReceiver != null)
        {
            broadcastManager.unregisterReceiver(cacheReceiver);
            cacheReceiver = null;
        }

        if (audioServiceReceiver != null)
        {
            broadcastManager.unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }

        if (ringtoneReceiver != null)
        {
            broadcastManager.unregisterReceiver(ringtoneReceiver);
            ringtoneReceiver = null;
        }

        if (playlistReceiver != null) {
            broadcastManager.unregisterReceiver(playlistReceiver);
            playlistReceiver = null;
        }

        // View references are dropped so they are looked up again after the activity returns.
        trackTitleView = null;
        seekBar = null;
        collapseRefreshAction();
    }

    //--------------------------------------------------------------------------
    @Override
    protected void onUserLeaveHint() {
    }

    @Override
    public void onDestroy()
    {
        // The info fetch is cancelled and the pending item dropped before the service reference is
        // cleared and the superclass runs.
        if (trackInfoTask != null) {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }
        pendingItem = null;
        audioService = null;
        super.onDestroy();
    }

    //----------------------------------------------------------------------------
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // An intent set by a case is started at the end only when handled stays true. Unhandled
        // items go to the superclass.
        Intent intent = null;
        boolean handled = true;

        switch (item.getItemId()) {
            case R.id.goto_current_track: {
                boolean serviceActive = false;
                int lastPlayedIndex = -1;

                if (playlist != null && audioService != null) {
                    serviceActive = playlist.isSamePlaylist(audioService.getPlaylist());
                    lastPlayedIndex = playlist.getCurrentIndex();
                }

                // Opens the episode screen at the current track with CLEAR_TOP. The playlist is
                // published through the manager's static holder first.
                if (serviceActive && lastPlayedIndex != -1) {
                    intent = new Intent(this, Podcast_1604918372_f60b1344ec_Episode.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("TRACK_INDEX", lastPlayedIndex);
                    Podcast_1604918372_f60b1344ec_PlaylistManager.setCurrentPlaylist(playlist);
                } else {
                    Toast toast = Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG);
                    toast.show();
                }
                break;
            }
            case R.id.refresh: {
                // The scroll row is saved before the list is rebuilt by expansion.
                saveScrollPosition();
                expandPlaylist();
                String message = getEventName();
                message += getString(R.string.Podcast_1604918372_f60b1344ec_activity_title);
                break;
            }
            case R.id.shuffle_mode_on: {
                // handled is set false, so the superclass gets these items.
                Playlist.ShuffleMode shuffle = Playlist.ShuffleMode.SHUFFLE;
                handled = false;
                break;
            }
            case R.id.shuffle_mode_off: {
                Playlist.ShuffleMode shuffle = Playlist.ShuffleMode.SEQUENTIAL;
                handled = false;
                break;
            }
            case R.id.repeat_mode_single:
                // Repeat changes need a playlist. Without one the item goes to the superclass.
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
                } else {
                    handled = false;
                }
                break;
            case R.id.repeat_mode_all:
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
                } else {
                    handled = false;
                }
                break;
            case R.id.repeat_mode_off:
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.OFF, null);
                } else {
                    handled = false;
                }
                break;
            case R.id.stop:
                if (audioService != null) {
                    startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                }
                break;
            case R.id.preferences: {
                intent = new Intent(this, PodcastPreferences.class);
                break;
            }
            case R.id.share: {
                String referenceName = "";
                // Share text: a prepared service gives "listening to" plus its now-playing text,
                // skipped when that equals the no_track string, followed by the current uri.
                // Otherwise the playlist's current item is described. For example, now-playing "Ep
                // 5" with uri U gives the listening_to text and then " U". An empty result falls
                // back to the activity title.
                if (audioService != null && audioService.isPrepared()) {
                    String currentTrackTitle = audioService.getNowPlayingText();
                    if (currentTrackTitle != null && currentTrackTitle.length() > 0) {
                        if (!currentTrackTitle.equals(getString(R.string.no_track))) {
                            referenceName = getString(R.string.listening_to, currentTrackTitle);
                        }
                    }
                    AudioItem currentTrack = audioService.getCurrentItem();
                    if (currentTrack != null) {
                        if (referenceName.length() > 0) {
                            referenceName += " ";
                        }
                        referenceName += currentTrack.uri;
                    }
                } else if (playlist != null && playlist.getCurrentIndex() != -1) {
                    referenceName = describeTrack(playlist.getCurrentItem());
                }
                if (referenceName.length() == 0) {
                    referenceName = getString(R.string.listening_to, ActivityUtils.getActivityTitle(this, selectedIndex));
                }

                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, referenceName);
                startActivity(shareIntent);
                break;
            }
            default:
                handled = false;
                break;
        }

        if (handled) {
            if (intent != null) {
                startActivity(intent);
            }
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);

        if (pendingItem != null) {
            outState.putParcelable("GettingTrackInfo", pendingItem);
        }
        // The key name must match the one onCreate reads back.
        outState.putString("LastBad7Html", lastBadHtml);

        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        // The scroll offset is read from the live view only while dialog 2 is showing; otherwise
        // the last stored value is kept in the field.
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

        // The refresh flags and the expandable flag are kept so onCreate can restore the indicator
        // and the menu without recomputing them.
        outState.putBoolean("StartProgressWhenActionReady", progressActive);
        outState.putBoolean("NeedRefreshAction", refreshNeeded);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        outState.putString("StatusText", statusText);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState)
    {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog)
    {
        super.onPrepareDialog(id, dialog);

        switch (id) {
            case 2: {
                // Runs on every showDialog(2), so fields refilled by fillTrackInfo are always
                // shown. A missing title shows the track_has_no_title text.
                View view = trackInfoView;
                if (showingTrackInfo && view != null) {
                    String title = trackInfoTitle;
                    TextView titleView = (TextView) view.findViewById(R.id.title_text);
                    if (titleView != null) {
                        if (title == null || title.length() == 0) {
                            title = getString(R.string.track_has_no_title);
                        }
                        titleView.setText(title);
                    }

                    View heading, tickLine;
                    TextView textView;

                    // Each section follows the same rule: a null or empty value hides its heading,
                    // divider line and text; otherwise all three are shown with the text set.
                    String artist = trackInfoArtist;
                    heading = view.findViewById(R.id.artist_heading);
                    tickLine = view.findViewById(R.id.artist_line);
                    textView = (TextView) view.findViewById(R.id.artist_text);
                    if (artist != null && artist.length() > 0) {
                        if (heading != null) {
                            heading.setVisibility(View.VISIBLE);
                        }
                        if (tickLine != null) {
                            tickLine.setVisibility(View.VISIBLE);
                        }
                        if (textView != null) {
                            textView.setText(artist);
                            textView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (heading != null) {
                            heading.setVisibility(View.GONE);
                        }
                        if (tickLine != null) {
                            tickLine.setVisibility(View.GONE);
                        }
                        if (textView != null) {
                            textView.setVisibility(View.GONE);
                        }
                    }

                    String album = trackInfoAlbum;
                    heading = view.findViewById(R.id.album_heading);
                    tickLine = view.findViewById(R.id.album_line);
                    textView = (TextView) view.findViewById(R.id.album_text);
                    if (album != null && album.length() > 0) {
                        if (heading != null) {
                            heading.setVisibility(View.VISIBLE);
                        }
                        if (tickLine != null) {
                            tickLine.setVisibility(View.VISIBLE);
                        }
                        if (textView != null) {
                            textView.setText(album);
                            textView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (heading != null) {
                            heading.setVisibility(View.GONE);
                        }
                        if (tickLine != null) {
                            tickLine.setVisibility(View.GONE);
                        }
                        if (textView != null) {
                            textView.setVisibility(View.GONE);
                        }
                    }

                    String year = trackInfoYear;
                    heading = view.findViewById(R.id.year_heading);
                    tickLine = view.findViewById(R.id.year_line);
                    textView = (TextView) view.findViewById(R.id.year_text);
                    if (year != null && year.length() > 0) {
                        if (heading != null) {
                            heading.setVisibility(View.VISIBLE);
                        }
                        if (tickLine != null) {
                            tickLine.setVisibility(View.VISIBLE);
                        }
                        if (textView != null) {
                            textView.setText(year);
                            textView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (heading != null) {
                            heading.setVisibility(View.GONE);
                        }
                        if (tickLine != null) {
                            tickLine.setVisibility(View.GONE);
                        }
                        if (textView != null) {
                            textView.setVisibility(View.GONE);
                        }
                    }

                    String shoutcast = trackInfoShoutcast;
                    heading = view.findViewById(R.id.shoutcast_heading);
                    tickLine = view.findViewById(R.id.shoutcast_line);
                    textView = (TextView) view.findViewById(R.id.shoutcast_text);
                    if (shoutcast != null && shoutcast.length() > 0) {
                        if (heading != null) {
                            heading.setVisibility(View.VISIBLE);
                        }
                        if (tickLine != null) {
                            tickLine.setVisibility(View.VISIBLE);
                        }
                        if (textView != null) {
                            textView.setText(shoutcast);
                            textView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (heading != null) {
                            heading.setVisibility(View.GONE);
                        }
                        if (tickLine != null) {
                            tickLine.setVisibility(View.GONE);
                        }
                        if (textView != null) {
                            textView.setVisibility(View.GONE);
                        }
                    }

                    String description = trackInfoDescription;
                    heading = view.findViewById(R.id.description_heading);
                    tickLine = view.findViewById(R.id.description_line);
                    textView = (TextView) view.findViewById(R.id.description_text);
                    if (description != null && description.length() > 0) {
                        if (heading != null) {
                            heading.setVisibility(View.VISIBLE);
                        }
                        if (tickLine != null) {
                            tickLine.setVisibility(View.VISIBLE);
                        }
                        if (textView != null) {
                            textView.setText(description);
                            textView.setVisibility(View.VISIBLE);
                            // Only the description section restores the saved scroll offset. It is
                            // posted so the scroll runs after the new text has been laid out.
                            final ScrollView scrollView = (ScrollView)view.findViewById(R.id.scrollview);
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
                        if (heading != null) {
                            heading.setVisibility(View.GONE);
                        }
                        if (tickLine != null) {
                            tickLine.setVisibility(View.GONE);
                        }
                        if (textView != null) {
                            textView.setVisibility(View.GONE);
                        }
                    }
                }
                break;
            }
            case 3: {
                final AudioItem item = pendingItem;
                if (item != null) {
                    // Live stream info is downloaded only for a URI that has not failed before. An
                    // empty result records the URI in lastBadHtml, so later requests for it skip
                    // the download and show an empty result.
                    if (item.type.isLiveStream()) {
                        if (isNewHtml(item.uri)) {
                            pendingItem = item;
                            Downloader.DownloadListener2 listener = new Downloader.DownloadListener2() {
                                @Override
                                public void onDownloadComplete(DownloadResult result) {
                                    if (result == DownloadResult.empty()) {
                                        lastBadHtml = item.uri;
                                    }
                                    showTrackInfo(item, result);
                                }
                            };
                            Downloader downloader = new Downloader(listener);
                            trackInfoTask = downloader;
                            downloader.execute(new String[]{item.uri});
                        }
                        else {
                            showTrackInfo(item, DownloadResult.empty());
                        }
                    }
                    else {
                        // For items that are not live streams, loading ends in showTrackInfo with
                        // DownloadResult.empty(), so dialog 2 shows the item's own title and
                        // description.
                        pendingItem = item;
                        MetadataListener listener = new MetadataListener() {
                            @Override
                            public void onMetadataLoaded(TrackInfo result) {
                                showTrackInfo(item, DownloadResult.empty());
                            }
                        };

                        // Assets are opened under the playlist folder when it is non-empty. For
                        // example, folder "audio" and uri "a.mp3" give "audio/a.mp3"; with no
                        // folder the uri alone is used.
                        if (item.isAsset())
                        {
                            AssetInfoTask assetTask = new AssetInfoTask(listener);
                            trackInfoTask = assetTask;

                            try
                            {
                                String uri = item.uri;
                                String audioFolderName = playlist != null ? playlist.folder : null;
                                String audioFolderPath = audioFolderName != null && !"".equals(audioFolderName) ? audioFolderName + "/" + uri : uri;
                                assetTask.execute(new AssetFileDescriptor[]{getAssets().openFd(audioFolderPath)});
                            }
                            catch (IOException e)
                            {
                                // If the asset cannot be opened, the fetch state is cleared and
                                // the info dialog is shown with a null result, which fillTrackInfo
                                // treats as no result.
                                e.printStackTrace();
                                trackInfoTask = null;
                                pendingItem = null;
                                if (handler != null) {
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            showTrackInfo(item, null);
                                        }
                                    });
                                }
                            }
                        }
                        else
                        {
                            MetadataLoadTask streamTask = new MetadataLoadTask(listener);
                            trackInfoTask = streamTask;
                            streamTask.execute(new String[]{item.uri});
                        }

                    }
                }
                else {
                    // With no pending item, as when dialog 3 is restored with nothing to fetch,
                    // the progress dialog is removed. The removal is posted so it runs after the
                    // current showDialog call has finished.
                    if (handler != null) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                removeDialog(3);
                            }
                        });
                    }
                }
                break;
            }
        }
    }

    @Override
    protected Dialog onCreateDialog(int which)
    {
        Dialog dialog;
        DialogInterface.OnClickListener listener;
        DialogInterface.OnCancelListener cancelListener;

        switch (which) {
            case 2: {
                // The view is inflated each time the dialog is created and kept in trackInfoView
                // for onPrepareDialog and onSaveInstanceState.
                LayoutInflater inflater = LayoutInflater.from(this);
                trackInfoView = inflater.inflate(R.layout.audio_track_info, null);

                // OK and cancel both clear showingTrackInfo, so a closed dialog is not reopened
                // after recreation.
                listener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        showingTrackInfo = false;
                    }
                };

                cancelListener = new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        showingTrackInfo = false;
                    }
                };

                dialog = new AlertDialog.Builder(this)
                        .setCancelable(true)
                        .setView(trackInfoView)
                        .setPositiveButton(android.R.string.ok, listener)
                        .setOnCancelListener(cancelListener)
                        .create();
                break;
            }
            case 3: {
                ProgressDialog progressDialog = new ProgressDialog(this);
                dialog = progressDialog;
                progressDialog.setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                // Cancelling the progress dialog cancels the fetch and removes the dialog, so the
                // next showDialog(3) creates a fresh one and onPrepareDialog starts a new fetch.
                // If no task is running, the dialog is simply dismissed.
                progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        if (trackInfoTask != null) {
                            trackInfoTask.cancel(true);
                            trackInfoTask = null;
                            pendingItem = null;
                            removeDialog(3);
                        }
                    }
                });
                break;
            }
            default:
                dialog = super.onCreateDialog(which);
                break;
        }

        return dialog;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.podcast_list_options_menu, menu);

        if (shareMenuEnabled) {
            MenuItem item = menu.findItem(R.id.share);
            if (item != null) {
                item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                if (item != null) {
                    item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    item.setIcon(R.drawable.ic_share_black_24dp);
                }
            }
        }
        else {
            menu.removeItem(R.id.share);
        }

        // The refresh item is kept only when refreshNeeded is set. A deferred indicator recorded
        // in progressActive is started once the item exists. When the item is removed,
        // refreshMenuItem becomes null, so startRefreshAction defers again.
        if (refreshNeeded)
        {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (progressActive) {
                startRefreshAction();
            }
        }
        else
        {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }

        return super.createOptionsMenu(inflater, menu);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Set first because onStart registers every receiver through it.
        broadcastManager = LocalBroadcastManager.getInstance(this);

        setActivityTitle(R.string.Podcast_1604918372_f60b1344ec_activity_title);

        recyclerView = (RecyclerView)findViewById(R.id.recycler);
        recyclerView.setHasFixedSize(true);

        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        // Restores dialog 2's content and flags. trackInfoPending also turns true when a fetch was
        // in progress, which decides the playlist age used below.
        boolean trackInfoPending = false;
        if (savedInstanceState != null) {
            trackInfoPending = savedInstanceState.getBoolean("ShowingTrackInfo");
            showingTrackInfo = trackInfoPending;
            lastBadHtml = savedInstanceState.getString("LastBad7Html");

            pendingItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
            if (pendingItem != null)
                trackInfoPending = true;

            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);

            statusText = savedInstanceState.getString("StatusText");
            // A restored error or status text is shown in the title view again.
            if (statusText != null) {
                setTrackTitle(statusText);
            }

            progressActive = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            refreshNeeded = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }

        Intent intent = getIntent();
        // The AutoPlayTrack extra is read only on a fresh start, so a rotation does not start the
        // track again.
        if ((intent != null) && (savedInstanceState == null)) {
            autoPlayTrack = intent.getIntExtra("AutoPlayTrack", -1);
            intent.getBooleanExtra("fromNotification", false);
        }

        restartAutoPlay = false;

        // When the manager is not already busy for this playlist, an expandable playlist is loaded
        // from its file, and a non-expandable one is built here from the resource arrays and shown
        // immediately.
        if (!Podcast_1604918372_f60b1344ec_PlaylistManager.isLoadingOrExpanding(this)) {
            playlistExpandable = Playlist.isExpandable(this, R.array.Podcast_1604918372_f60b1344ec_track_types, R.array.Podcast_1604918372_f60b1344ec_track_files);
            if (playlistExpandable) {
                refreshNeeded = true;

                // a saved playlist up to one day old is fine unless track info is being restored
                if (!showingTrackInfo && !trackInfoPending) {
                    loadPlaylist(86400000L);
                } else {
                    loadPlaylist(0);
                }
            } else {
                Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
                expander.id = "Podcast_1604918372_f60b1344ec/podcast_playlist_139";
                expander = expander.addTracks(this,
                        R.array.Podcast_1604918372_f60b1344ec_track_files,
                        R.array.Podcast_1604918372_f60b1344ec_track_titles,
                        R.array.Podcast_1604918372_f60b1344ec_track_descriptions,
                        R.array.Podcast_1604918372_f60b1344ec_track_types);
                expander.source = Playlist.PlaylistSource.MANUAL;
                expander.shuffleMode = getPlayOrder();
                expander.repeatMode = Playlist.RepeatMode.OFF;
                expander.activityClassName = "com.mivorio.dev468896.app500418.Podcast_1604918372_f60b1344ec_Episode";
                this.playlist = expander.build();
                refreshList();
            }
        } else {
            // The manager is still working for an earlier instance. Its result arrives through the
            // receiver registered in onStart, so only the flags are recomputed on a fresh start
            // and the indicator is resumed if it is expanding.
            if (savedInstanceState == null) {
                refreshNeeded = playlistExpandable = Playlist.isExpandable(this, R.array.Podcast_1604918372_f60b1344ec_track_types, R.array.Podcast_1604918372_f60b1344ec_track_files);
            }

            if (Podcast_1604918372_f60b1344ec_PlaylistManager.isExpanding(this)) {
                startRefreshAction();
            }
        }

        // Volume keys adjust the music stream while this activity is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        AdLoader.loadBanner(this, (LinearLayout)findViewById(R.id.contentAdLayout));

        Display display = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null) {
            lastRotation = display.getRotation();
        }
    }

    @Override
    public void onClick(View view)
    {
        if (view != null)
        {
            int itemId = view.getId();
            if (itemId == R.id.play) {
                // Play hands the playlist to the service and starts its current index, or index 0
                // when there is no playlist.
                if (audioService != null) {
                    audioService.setPlaylist(playlist);
                    audioService.playerType = 2;

                    Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                    int trackIndex = playlist != null ? playlist.getCurrentIndex() : 0;
                    intent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", trackIndex);
                    intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
                    startService(intent);

                    String label = getEventName();
                    label += getString(R.string.Podcast_1604918372_f60b1344ec_activity_title);
                }
            }
            else if (itemId == R.id.pause) {
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                    startService(intent);
                }
            }
            else if (itemId == R.id.stop) {
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(intent);
                }
            }
            else if (itemId == R.id.prev) {
                // Previous and next go through the service only while it plays this playlist.
                // Otherwise they just move the playlist's cursor and redraw the list, without
                // starting playback.
                if (isPlayingPlaylist()) {
                    Intent intent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
                    startService(intent);
                } else if (playlist == null) {
                    Toast toast = Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG);
                    toast.show();
                } else {
                    playlist.previous();

                    RecyclerView.Adapter adapter = recyclerView.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
            } else if (itemId == R.id.next) {
                if (isPlayingPlaylist()) {
                    Intent intent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
                    startService(intent);
                } else if (playlist == null) {
                    Toast toast = Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG);
                    toast.show();
                } else {
                    playlist.next(Playlist.AdvanceReason.MANUAL);

                    RecyclerView.Adapter adapter = recyclerView.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
            } else if (itemId == R.id.indicator_shuffle) {
                String message;
                if  (getPlayOrder() == Playlist.ShuffleMode.SEQUENTIAL) {
                    Playlist.ShuffleMode shuffle = Playlist.ShuffleMode.SHUFFLE;
                    message = getString(R.string.audio_shuffle_is_on);
                } else {
                    Playlist.ShuffleMode shuffle = Playlist.ShuffleMode.SEQUENTIAL;
                    message = getString(R.string.audio_shuffle_is_off);
                }
            }
            else if (itemId == R.id.indicator_repeat) {
                Playlist.RepeatMode repeatMode = Playlist.RepeatMode.OFF;

                switch (repeatMode) {
                    case OFF: {
                        setRepeatMode(Playlist.RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
                        break;
                    }
                    case ONE_TRACK: {
                        setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
                        break;
                    }
                    case ALL_TRACKS: {
                        setRepeatMode(Playlist.RepeatMode.OFF, getString(R.string.repeat_is_off));
                        break;
                    }
                    default:
                        break;
                }
            }
        }
    }

    private void setTrackTitle(String title)
    {
        // The text is stored before the view lookup, so it is saved and restored even while the
        // title view is missing.
        statusText = title;

        if (trackTitleView == null) {
            trackTitleView = (TextView)findViewById(R.id.track_title);
        }

        if (trackTitleView != null) {
            trackTitleView.setText(title);
        }
    }

    @Override
    public final void onItemClick(int contentItemIndex) {
        // Negative indexes are ignored.
        if (contentItemIndex < 0) {
            return;
        }

        Intent intent = new Intent(this, Podcast_1604918372_f60b1344ec_Episode.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("TRACK_INDEX", contentItemIndex);

        // The episode screen opens through AdLoader.showInterstitial, with the playlist published
        // through the manager's static holder first.
        Podcast_1604918372_f60b1344ec_PlaylistManager.setCurrentPlaylist(playlist);

        AdLoader.showInterstitial(this, new IntentLauncher(this, intent));
    }

    @Override
    protected final boolean isHomeActivity()
    {
        return false;
    }

    @Override
    public final String[] getActivityClasses()
    {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected final String getActivityType()
    {
        return "Podcast";
    }

    @Override
    protected final String getActivityTitle()
    {
        return getString(R.string.Podcast_1604918372_f60b1344ec_activity_title);
    }

    @Override
    protected final boolean isAdEnabled()
    {
        // Whether ads are enabled is decided by the shared adGate, asked with the key "none".
        return adGate.isEnabled(this, "none");
    }

    @Override
    protected final void setContentLayout()
    {
        setContentView(R.layout.audio_main);
    }

    @Override
    public final void loadAds()
    {
        super.loadAds();
        // After the superclass has loaded its ads, the banner is placed into contentAdLayout.
        AdLoader.loadBanner(this, (LinearLayout)findViewById(R.id.contentAdLayout));
    }

    //--------------------------------------------------------------------------
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent)
    {
        // returning from the write-settings screen
        if (requestCode == 50) {
            // If the write-settings permission was granted and a request is still pending, the
            // flow moves on to the storage step. Otherwise the pending request is dropped.
            if (canWriteSettings()) {
                if (pendingAction != -1 && pendingItemIndex != -1) {
                    requestStoragePermission(pendingAction, pendingItemIndex);
                }
            }
            else {
                pendingAction = -1;
                pendingItemIndex = -1;
            }
        }

        super.onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    public void onResume()
    {
        super.onResume();
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance()
    {
        // Marks that state is being retained across a configuration change. onPause clears the
        // flag.
        retainingConfig = true;
        return super.onRetainCustomNonConfigurationInstance();
    }

    //--------------------------------------------------------------------------
    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
    }
}
