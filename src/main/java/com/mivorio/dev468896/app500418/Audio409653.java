/*
 * Runs a playlist screen for a fixed set of audio tracks. It builds the playlist or loads it,
 * shows it in a RecyclerView, and drives playback by sending action intents to a bound
 * AudioService, while the seek bar, time labels, play/pause buttons and shuffle/repeat indicators
 * follow that service's state. Loading, expanding and saving go through
 * Audio409653_PlaylistManager: the list object travels through the manager's static
 * current-playlist slot, and local broadcasts report results to PlaylistManagerReceiver. A second
 * bound service, AudioCacheService, keeps per-track download records, which CacheSyncTask
 * reconciles with files on storage and with the player. onStart binds both services and registers
 * the receivers, and onStop undoes each of these, so the service references are usable only
 * between the two.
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
import android.graphics.PorterDuff;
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
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;

/**
 * Receives three kinds of callbacks from its own views and adapter. onClick handles the transport
 * buttons and indicators wired up in onCreate, onCreateItemContextMenu handles a long-pressed
 * playlist row, and onItemClick handles a tapped row, which starts that track. All three read the
 * playlist field, so they act on whatever list the last load, expand or service hand-over put
 * there.
 */
public class Audio409653 extends MivorioActivity
        implements View.OnClickListener,
                PlaylistAdapter2.ContextMenuListener,
                PlaylistAdapter2.ItemClickListener {

    /**
     * Shared by every instance of the screen and created once in the static initializer. The
     * isAdEnabled override below passes this activity and the literal "none" to it and returns its
     * answer unchanged.
     */
    private static MivorioActivity.AdHelper adGate;

    static {
        adGate = new MivorioActivity.AdHelper();
    }

    private static boolean defaultFlag;

    static {
        defaultFlag = true;
    }

    /**
     * Ids for the two managed dialogs. Showing DIALOG_GETTING_TRACK_INFO puts up a spinner, and
     * its onPrepareDialog starts the fetch for pendingItem. When the fetch ends, the spinner is
     * removed and DIALOG_TRACK_INFO is shown with the trackInfo fields.
     */
    private static final int DIALOG_TRACK_INFO = 2;
    private static final int DIALOG_GETTING_TRACK_INFO = 3;

    /**
     * Name of the playlist file saved/loaded by the PlaylistManager.
     */
    private static final String PLAYLIST_FILENAME = "Audio409653_playlist.json";

    /**
     * Preferences file for the shuffle and repeat modes only. The list scroll position, playlist
     * state and current index written by saveListState go to getPreferences(0), the activity's own
     * file, so the two sets of keys never mix.
     */
    private static final String PREFS_FILE = "com.mivorio.dev468896.app500418.AudioActivity";
    private static final String PREF_REPEAT_MODE = "REPEAT_MODE";
    /**
     * Only the key text is stored on disk, so changing this string loses every saved shuffle
     * choice. The stored value is ShuffleMode.name(), which is read back with valueOf, so it must
     * stay an exact enum constant name.
     */
    private static final String PREF_SHUFFLE_MODE = "PLAYLIST_MODE";
    private static final String PREF_PLAYER_STATE = "playerState";
    private static final String PREF_CURRENT_TRACK = "currentTrack";

    private int controlsColor;
    /**
     * Last text passed to setTrackTitle. It is kept even when the title view is not found, so it
     * can be saved and restored across recreation. refreshPlayerUi and the state receiver compare
     * it with the no_track string to decide whether a service title may replace it.
     */
    private String statusText;
    /**
     * serviceBound turns true only in onServiceConnected. bindRequested turns true as soon as
     * bindService is called, so an onStart that runs while a connection is still pending does not
     * bind a second time. onStop clears both after unbinding.
     */
    private boolean serviceBound = false;
    private boolean bindRequested = false;
    private AudioService audioService;
    /**
     * Plays the same role for AudioCacheService that serviceBound plays for AudioService: set on
     * connection, cleared on disconnect or in onStop, where cacheService is also released and
     * nulled. Every cache action checks cacheService for null and falls back to an intent when the
     * service is not bound.
     */
    private boolean cacheBound;
    private AudioCacheService cacheService;
    private CacheSnapshot cacheObserver;
    private LocalBroadcastManager localBroadcastManager;
    private AudioServiceReceiver stateReceiver;
    private SetRingtoneReceiver ringtoneReceiver;
    private PlaylistManagerReceiver playlistReceiver;
    /**
     * Feature switches read both by the context menu builder and by onContextItemSelected. Because
     * both places check the same flag, a disabled entry is neither offered nor acted on.
     * shareMenuEnabled controls the toolbar share action instead.
     */
    private boolean ringtoneEnabled = true;
    private boolean notificationEnabled = true;
    private boolean alarmEnabled = true;
    private boolean shareEnabled = true;
    private boolean shareMenuEnabled = true;
    /**
     * State of the blink toggle; true while the current-time label is hidden. Each blinker tick
     * flips it, and resetTimeBlink forces the label visible again.
     */
    private boolean timeHidden = false;
    private Toast toast = null;
    private CacheSyncTask cacheTask;
    /**
     * Inflated once by onCreateDialog and kept, so that onPrepareDialog can fill its sections and
     * onSaveInstanceState can read its scroll offset. It stays null until the track-info dialog
     * has been created.
     */
    private View trackInfoView;
    /**
     * Contents of the track-info dialog, set just before DIALOG_TRACK_INFO is shown. They are
     * saved in onSaveInstanceState, so a dialog restored after rotation is refilled from these
     * values rather than fetched again. trackInfoScrollY is reset to 0 on every fresh fetch.
     */
    int trackInfoScrollY;
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Item whose info is being fetched. It is set when the context menu asks for info and cleared
     * once a result or error arrives, so a non-null value at save time means a fetch was
     * interrupted, and onCreate then treats the dialog as showing.
     */
    AudioItem pendingItem;
    /**
     * The running metadata, asset or status-page task; only one is tracked at a time. Cancelling
     * the spinner dialog or destroying the activity cancels it.
     */
    TrackInfoTask trackInfoTask;
    /**
     * URI of the last stream whose status-page download reported an error. hasNewHtml refuses that
     * URI, so asking for its info again skips the download and shows the dialog at once with an
     * empty result. It is saved across recreation under the key "LastBad7Html".
     */
    volatile String lastBadHtml;
    /**
     * True when the track resources require expansion through the playlist manager rather than an
     * in-place build. It decides whether onStop saves the playlist and whether onRestart reloads
     * or re-expands it.
     */
    private boolean playlistExpandable;
    /**
     * When true, track 0 is started once both a playlist and a bound service exist; a pending
     * autoPlayTrack takes precedence. Each place that acts on it clears it, so it fires at most
     * once.
     */
    private boolean playOnLoad;
    private boolean configChanging;
    protected RecyclerView recyclerView;
    protected LinearLayoutManager layoutManager;
    /**
     * The refresh action item, captured in onCreateOptionsMenu only when needRefreshAction is
     * true. It is null otherwise and before the menu exists.
     */
    private MenuItem refreshMenuItem;
    /**
     * Set when stopRefreshAnimation runs before the menu exists, so that onCreateOptionsMenu can
     * apply it once refreshMenuItem is known. It is saved across recreation, so an expansion still
     * running in the manager keeps its progress display after rotation.
     */
    private boolean startProgressWhenReady;
    /**
     * Whether the options menu keeps its refresh item. It follows playlistExpandable, since a
     * playlist built in place has nothing to refresh.
     */
    private boolean needRefreshAction;
    /**
     * True while the track-info dialog is meant to be on screen. The dialog's button and cancel
     * clear it, and onPrepareDialog refuses to fill the view without it. It is saved, so the
     * dialog can be rebuilt after recreation.
     */
    boolean showingTrackInfo;
    private Playlist playlist;
    /**
     * Created with the activity, so its runnables run on the main thread. Fetch callbacks post
     * through it before touching dialogs or the trackInfo fields.
     */
    private final Handler handler = new Handler();
    private SeekBar seekBar;
    private TextView currentTimeView;
    private TextView totalTimeView;
    private TextView trackTitleView;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private int lastRotation = -1;
    /**
     * Stays -1 in this class. Its only use is as the argument to ActivityUtils.getActivityTitle
     * when share text falls back to the activity title.
     */
    int nowPlayingIndex = -1;
    /**
     * A pending sound request: type 1, 2 or 3 for ringtone, notification or alarm, plus the
     * playlist index. -1 in either field means nothing is pending. The type also serves as the
     * request code for requestPermissions, which is how onRequestPermissionsResult tells the three
     * apart.
     */
    private int pendingPermissionType = -1;
    private int pendingPermissionTrack = -1;
    /**
     * Index from the starting intent's "AutoPlayTrack" extra, read only on a fresh start; -1 means
     * none. Whichever of onServiceConnected or refreshPlaylistAdapter first sees both a playlist
     * and a service consumes it.
     */
    private int autoPlayTrack = -1;
    private PlayerType playerType = PlayerType.STREAM;
    /**
     * Tints for the controls. These starting values hold only until applyColors(-1) at the end of
     * onCreate replaces them. primaryColor keeps its value when the theme has no toolbar theme,
     * and secondaryColor is then set equal to it.
     */
    private int primaryColor = -536870913;
    private int secondaryColor = -536870913;

    // Toggles the visibility of the current time while playback is paused.
    private BlinkTimer blinker = new BlinkTimer(new Runnable() {
        // Each tick flips the current-time label between visible and invisible, so a paused player
        // shows a blinking time. Nothing happens while the label has not been found.
        public void run() {
            if (currentTimeView != null) {
                if (timeHidden) {
                    currentTimeView.setVisibility(View.VISIBLE);
                }
                else {
                    currentTimeView.setVisibility(View.INVISIBLE);
                }
                timeHidden = !timeHidden;
            }
        }
    });

    @Override
    protected final boolean isAdEnabled() {
        return adGate.isEnabled(this, "none");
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
        return "Audio";
    }

    /**
     * Reports whether the device has a phone radio. A missing TelephonyManager counts as having
     * one, and only PHONE_TYPE_NONE gives false. The result hides the ringtone menu entry and
     * makes setAsSound refuse ringtones.
     */
    private boolean isPhoneAvailable() {
        TelephonyManager telManager;
        boolean hasPhone;
        int phoneType;

        telManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        if (telManager == null) {
            hasPhone = true;
        }
        else {
            phoneType = telManager.getPhoneType();
            hasPhone = phoneType != TelephonyManager.PHONE_TYPE_NONE;
        }

        return hasPhone;
    }

    /**
     * Only MEDIA_MOUNTED counts. Any other state, including a read-only mount, makes setAsSound
     * stop with a toast.
     */
    private static boolean isExternalStorageMounted() {
        String state;

        state = Environment.getExternalStorageState();
        return Environment.MEDIA_MOUNTED.equals(state);
    }

    /**
     * Expands the refresh item's action view. expandPlaylist calls it after sending the expand
     * request, and onCreate calls it when an expansion is already running. If the menu does not
     * exist yet, the request is stored in startProgressWhenReady and replayed by
     * onCreateOptionsMenu.
     */
    private void stopRefreshAnimation() {
        if (refreshMenuItem != null) {
            MenuItemCompat.expandActionView(refreshMenuItem);
            startProgressWhenReady = false;
        }
        else {
            startProgressWhenReady = true;
        }
    }

    /**
     * Collapses the refresh item's action view and drops any deferred expand request, undoing
     * stopRefreshAnimation. It is called when expansion ends or fails, and from onStop.
     */
    private void startRefreshAnimation() {
        if (refreshMenuItem != null) {
            MenuItemCompat.collapseActionView(refreshMenuItem);
        }
        startProgressWhenReady = false;
    }

    /**
     * Brings the player controls in line with the bound service. It looks the seek bar up on every
     * call because onStop nulls it, and returns early if the layout has none. When no service is
     * bound, or the service plays another playlist, the controls show an idle state instead of
     * that other playlist's progress.
     */
    private void refreshPlayerUi() {
        int max;
        int position;
        int duration;

        seekBar = (SeekBar) findViewById(R.id.seekbar);
        if (seekBar == null) {
            return;
        }

        // Idle state: disabled seek bar, 0:00 for both times, the no_track title and a steady time
        // label. The list is redrawn so that no row keeps a playing marker.
        if (audioService == null || !isPlayingThisPlaylist()) {
            seekBar.setEnabled(false);
            seekBar.setProgress(0);
            updatePlayPauseButtons(false);
            setCurrentTime("0:00");
            setTotalTime("0:00");
            setTrackTitle(getString(R.string.no_track));
            resetTimeBlink();
            RecyclerView.Adapter adapter;
            adapter = recyclerView.getAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
            return;
        }

        seekBar.setEnabled(true);

        // Duration and position exist only once the player is prepared. Before that, the bar
        // starts at 0 and the labels keep their current text.
        if (audioService.isPrepared()) {
            max = audioService.getDuration();
            seekBar.setMax(max);
            // The title is replaced only when there is none or it is the no_track placeholder.
            // This keeps an error message or status text set by a broadcast from being overwritten
            // on every refresh.
            if (trackTitleView == null || statusText == null || statusText.equals(getString(R.string.no_track))) {
                setTrackTitle(audioService.getNowPlayingText());
            }
            position = audioService.getPosition();
            // -1 from the service means the position is unknown, so 0:00 is shown instead of a
            // formatted value. The duration below follows the same rule.
            if (position != -1) {
                seekBar.setProgress(position);
                setCurrentTime(FormatUtils.formatMilliseconds(position));
            }
            else {
                seekBar.setProgress(0);
                setCurrentTime("0:00");
            }

            duration = audioService.getDuration();
            if (duration != -1) {
                setTotalTime(FormatUtils.formatMilliseconds(duration));
            }
            else {
                setTotalTime("0:00");
            }

            // Polling starts only while playing; progressUpdater then reposts itself every 1000 ms
            // until playback stops.
            if (audioService.isPlaying()) {
                seekBar.postDelayed(progressUpdater, 1000);
            }
        }
        else {
            seekBar.setProgress(0);
        }

        // Each refresh installs a new listener in place of the old one. Only drags by the user
        // seek, and only when this playlist is the service's; otherwise just the label follows the
        // thumb.
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (!fromUser) return;
                if (audioService == null) {
                    return;
                }

                if (isPlayingThisPlaylist()) {
                    audioService.seekTo(progress);
                }

                setCurrentTime(FormatUtils.formatMilliseconds(progress));
            }

            public void onStartTrackingTouch(SeekBar seekBar) {}
            public void onStopTrackingTouch(SeekBar seekBar) {}
        });

        updatePlayPauseButtons(audioService.isPlaying());
    }

    /**
     * Asks the playlist manager service to write the current playlist to PLAYLIST_FILENAME. The
     * list object does not travel in the intent; it goes into the manager's static
     * current-playlist slot, which must be set before startService. The outcome comes back as a
     * PLAYLIST_SAVED broadcast.
     */
    private void savePlaylist() {
        Intent intent;

        intent = new Intent("com.mivorio.dev468896.app500418.Audio409653.PlaylistManager.action.SAVE", null, this,
                Audio409653_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
        Audio409653_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }

    /**
     * Stops blinking and sets the label visible afterwards, whichever phase the blink was in when
     * stopped.
     */
    private void resetTimeBlink() {
        if (blinker != null && currentTimeView != null) {
            blinker.stop();
            currentTimeView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Progress poll: reads the position, updates bar and label, and reposts itself after 1000 ms
     * only while the service is playing. It ends quietly once the service reference or the seek
     * bar has been cleared, as onStop does with the bar.
     */
    private Runnable progressUpdater = new Runnable() {
        public void run() {
            int currentPosition;

            if (audioService == null || seekBar == null) {
                return;
            }

            currentPosition = audioService.getPosition();
            if (currentPosition != -1) {
                seekBar.setProgress(currentPosition);
                setCurrentTime(FormatUtils.formatMilliseconds(currentPosition));
            }
            else {
                seekBar.setProgress(currentPosition);
                setCurrentTime("0:00");
            }

            if (audioService.isPlaying()) {
                seekBar.postDelayed(progressUpdater, 1000);
            }
        }
    };

    /**
     * Builds the share text for one item: the title, then album, artist and year in parentheses,
     * then the URI for remote items, all wrapped in the listening_to string. For example, title
     * "Song", no album, artist "Band", year "1999" and remote URI u give "Song (Band, 1999) u". An
     * untitled item uses its URI alone, and a null item gives listening_to wrapped around an empty
     * string.
     */
    private String describeTrack(AudioItem audioItem) {
        String nowPlaying = "";
        if (audioItem != null) {
            String title = audioItem.title;
            if (title == null || title.length() <= 0) {
                title = audioItem.uri;
                if (title != null && title.length() > 0) {
                    nowPlaying = audioItem.uri;
                }
            }
            else {
                String album;
                String artist;
                String year;
                boolean hasAlbum;
                boolean hasArtist;
                boolean hasYear;

                album = audioItem.album;
                artist = audioItem.artist;
                year = audioItem.year;
                hasAlbum = album != null && album.length() > 0;
                hasArtist = artist != null && artist.length() > 0;
                hasYear = year != null && year.length() > 0;

                // Parentheses appear only when at least one of the three fields is non-empty. The
                // fields present are joined with ", " in album, artist, year order, so no leading
                // or doubled comma can occur.
                if (hasAlbum || hasArtist || hasYear) {
                    title += " (";
                    if (hasAlbum) {
                        title += album;
                        if (hasArtist) {
                            title += ", " + artist;
                        }
                        if (hasYear) {
                            title += ", " + year;
                        }
                    }
                    else if (hasArtist) {
                        title += artist;
                        if (hasYear) {
                            title += ", " + year;
                        }
                    }
                    else if (hasYear) {
                        title += year;
                    }
                    title += ")";
                }

                // Remote items carry their URI, so the shared text points at the stream or file; a
                // local item's URI is left out.
                if (audioItem.isRemote()) {
                    if (title.length() > 0) {
                        title += " ";
                    }
                    title += audioItem.uri;
                }

                nowPlaying = title;
            }
        }

        return getString(R.string.listening_to, nowPlaying);
    }

    /**
     * Background pass that reconciles AudioCacheService records with files on storage and with the
     * player's state. It starts each time the cache service connects and is cancelled in onStop.
     * It returns whether any record changed, so the list is redrawn once at the end rather than
     * once per track.
     */
    final class CacheSyncTask extends AsyncTask<Object, Integer, Boolean> {
        Audio409653 activity = Audio409653.this;

        protected Boolean doInBackground(Object... params) {
            boolean updateNeeded;
            int count;
            int i;
            AudioItem playlistItem;
            AudioItem nowPlaying;
            String key;
            CacheItem cs;
            CacheItem.CacheStatus pc;
            boolean externalAvailable;
            boolean downloadAllowed;
            boolean isCurrentPlaylist;
            boolean isNowPlaying;
            boolean exists;
            AudioCacheService cache;

            updateNeeded = false;
            cache = activity.cacheService;
            // Without both a playlist and a bound cache service nothing is checked, and the result
            // is false.
            if (activity.playlist != null && cache != null) {
                // Storage availability and the stream permission are read once per pass. When
                // storage is unavailable, every downloaded record counts as missing its file.
                externalAvailable = StorageUtils.isStorageAvailable();
                downloadAllowed = StorageUtils.isStreamAllowed();
                // Read once into a local, so the whole pass works with one service reference even
                // if the activity's field changes in the meantime.
                final AudioService audioService = activity.audioService;
                if (audioService != null) {
                    // The now-playing item comes from the service only when the service plays this
                    // playlist. Otherwise AudioItem.empty() is what each row is compared with.
                    isCurrentPlaylist = activity.playlist.isSamePlaylist(audioService.getPlaylist());
                    nowPlaying = isCurrentPlaylist ? audioService.getCurrentItem() : AudioItem.empty();
                    count = activity.playlist.size();
                    // isCancelled is checked for each item, so cancel(true) from onStop ends the
                    // loop at the next track instead of after the whole list.
                    for (i = 0; i < count && !isCancelled(); ++i) {
                        playlistItem = activity.playlist.getItem(i);
                        if (playlistItem != null) {
                            key = playlistItem.uri;
                            isNowPlaying = playlistItem.isSameAs(nowPlaying);
                            if (cache.contains(key)) {
                                cs = cache.getCacheItem(key);
                                // A record marked downloaded loses its downloaded flag when its
                                // file is gone, or cannot be checked because storage is
                                // unavailable.
                                if (cs.downloaded) {
                                    exists = externalAvailable && activity.checkCache(cache, cs.fileName);
                                    if (!exists) {
                                        cache.setDownloaded(key, false);
                                        updateNeeded = true;
                                    }
                                }
                                else if (cs.status == CacheItem.CacheStatus.DOWNLOADED) {
                                    // A DOWNLOADED status without the flag is settled by the file:
                                    // if the file is present the flag is set, if not the status is
                                    // reset to NONE. Either way the row needs redrawing.
                                    exists = externalAvailable && activity.checkCache(cache, cs.fileName);
                                    if (exists) {
                                        cache.setDownloaded(key, true);
                                    }
                                    else {
                                        cache.setStatus(key, CacheItem.CacheStatus.NONE);
                                    }
                                    updateNeeded = true;
                                }

                                // Continue downloading
                                pc = cs.status;
                                // Queued downloads resume only when streaming is allowed, and
                                // never for live streams or items that are not downloadable.
                                if (downloadAllowed && pc == CacheItem.CacheStatus.QUEUED) {
                                    if (playlistItem.isDownloadable() && !playlistItem.type.isLiveStream()) {
                                        cache.download(playlistItem.uri, false);
                                    }
                                }
                                else {
                                    // A PLAYING or STREAMING mark left on any track other than the
                                    // one now playing from this playlist becomes STOPPED.
                                    if ((pc == CacheItem.CacheStatus.PLAYING || pc == CacheItem.CacheStatus.STREAMING)
                                            && (!isCurrentPlaylist || !isNowPlaying)) {
                                        cache.setStatus(key, CacheItem.CacheStatus.STOPPED);
                                        updateNeeded = true;
                                    }
                                }
                            }

                            // The playing track's status is written from the service whether or
                            // not the cache already held a record for it: STREAMING or PLAYING
                            // while playing, PAUSED when paused, untouched when stopped.
                            if (isCurrentPlaylist && isNowPlaying) {
                                if (audioService.isPlaying()) {
                                    if (audioService.isStreaming()) {
                                        cache.setStatus(key, CacheItem.CacheStatus.STREAMING);
                                    }
                                    else {
                                        cache.setStatus(key, CacheItem.CacheStatus.PLAYING);
                                    }
                                    updateNeeded = true;
                                }
                                else if (audioService.isPaused()) {
                                    cache.setStatus(key, CacheItem.CacheStatus.PAUSED);
                                    updateNeeded = true;
                                }
                            }
                        }
                    }
                }
                else {
                    // Without a bound player only the file checks run, and no playback status
                    // changes.
                    count = activity.playlist.size();
                    for (i = 0; i < count && !isCancelled(); ++i) {
                        playlistItem = activity.playlist.getItem(i);
                        if (playlistItem != null) {
                            key = playlistItem.uri;
                            if (cache.contains(key)) {
                                cs = cache.getCacheItem(key);

                                if (cs.downloaded) {
                                    exists = externalAvailable && activity.checkCache(cache, cs.fileName);
                                    if (!exists) {
                                        cache.setDownloaded(key, false);
                                        updateNeeded = true;
                                    }
                                }
                                else if (cs.status == CacheItem.CacheStatus.DOWNLOADED) {
                                    exists = externalAvailable && activity.checkCache(cache, cs.fileName);
                                    if (exists) {
                                        cache.setDownloaded(key, true);
                                    }
                                    else {
                                        cache.setStatus(key, CacheItem.CacheStatus.NONE);
                                    }
                                    updateNeeded = true;
                                }
                            }
                        }
                    }
                }
            }
            else if (activity.playlist != null) {
                if (activity.cacheService != null) {
                }
            }

            return Boolean.valueOf(updateNeeded);
        }

        protected void onCancelled() {

        }

        @Override
        protected void onPostExecute(Boolean updateNeeded) {
            RecyclerView.Adapter adapter;

            // A cancelled pass never touches the list, and a pass that changed nothing skips the
            // redraw.
            if (!isCancelled() && updateNeeded) {
                if (activity.recyclerView != null) {
                    adapter = activity.recyclerView.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        }
    }

    /**
     * True only when a non-empty name resolves through the cache service to an existing file. A
     * null service, null path or empty path gives false without touching the file system.
     */
    private boolean checkCache(AudioCacheService service, String path) {
        return service != null && path != null && path.length() > 0
                && new File(service.getFilePath(path)).exists();
    }

    /**
     * Asks the playlist manager to load the saved playlist file, forwarding maxAge in
     * milliseconds. onCreate and onRestart pass 86,400,000 (24 × 60 × 60 × 1000), and onCreate
     * passes 0 when a track-info dialog is being restored. The answer arrives as a PLAYLIST_LOADED
     * or PLAYLIST_NOT_LOADED broadcast, and the latter makes the receiver expand from resources.
     */
    private void loadPlaylist(long maxAge) {
        Intent intent;
        intent = new Intent("com.mivorio.dev468896.app500418.Audio409653.PlaylistManager.action.LOAD", null, this,
                Audio409653_PlaylistManager.class);

        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
        startService(intent);
    }

    /**
     * Connection to AudioService. The binder holds only a weak reference, so the service obtained
     * here can be null, and each use below checks for that.
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {
        public final void onServiceConnected(ComponentName className, IBinder service) {
            Playlist playlist_playing;

            audioService = (AudioService) ((WeakBinder) service).reference.get();
            serviceBound = true;
            refreshPlayerUi();

            // The service may have paused while this screen was unbound and missed the broadcast,
            // so the blink is restarted from the service's current state.
            if (audioService != null && isPlayingThisPlaylist()
                    && audioService.getState() == AudioService.PlaybackState.Paused) {
                if (blinker != null) {
                    blinker.start();
                }
            }

            if (playlist != null && audioService != null) {
                playlist_playing = audioService.getPlaylist();
                // Three cases. A service with no tracks takes this playlist. A service already on
                // the same playlist keeps its own, and the activity adopts the service's instance
                // so both share index and order. A service on another playlist is left alone. The
                // first two also set player type 0 and turn auto-play off.
                if (playlist_playing == null || playlist_playing.size() == 0) {
                    // No playlist loaded into service yet.
                    audioService.setPlaylist(playlist);
                    audioService.playerType = 0;
                    audioService.setAutoPlay(false);
                }
                else if (playlist.isSamePlaylist(playlist_playing)) {
                    // Keep the service's playlist in sync with the latest scan
                    playlist = playlist_playing;
                    audioService.playerType = 0;
                    audioService.setAutoPlay(false);

                    RecyclerView.Adapter adapter;
                    adapter = recyclerView.getAdapter();
                    if (adapter != null) {
                        PlaylistAdapter2 playlistAdapter = (PlaylistAdapter2) adapter;
                        playlistAdapter.setPlaylist(playlist_playing);
                    }
                }

                // A pending auto-play index wins over playOnLoad. Both are cleared afterwards, so
                // a reconnection does not start the track again.
                if (autoPlayTrack >= 0) {
                    playTrack(autoPlayTrack);
                    autoPlayTrack = -1;
                    playOnLoad = false;
                }
                else if (playOnLoad) {
                    playTrack(0);
                    playOnLoad = false;
                }
            }
            // The indicators are redrawn from the stored modes, which getShuffleMode and
            // getRepeatMode prefer over the service's own.
            updateShuffleIndicator(getShuffleMode());
            updateRepeatIndicator(getRepeatMode());
        }

        public final void onServiceDisconnected(ComponentName className) {
            serviceBound = false;
        }
    };

    /**
     * Connection to AudioCacheService. mergeAndDelete and setCurrentFile run before the sync task
     * is created, so the pass works against the file this screen uses.
     */
    private ServiceConnection cacheConnection = new ServiceConnection() {
        public final void onServiceConnected(ComponentName className, IBinder service) {
            cacheService = (AudioCacheService) ((WeakBinder) service).reference.get();
            cacheBound = true;
            cacheService.mergeAndDelete("audio_cache.dat");
            cacheService.setCurrentFile("Audio409653_cache.dat");
            cacheTask = new CacheSyncTask();
            cacheTask.execute();
        }

        public final void onServiceDisconnected(ComponentName className) {
            cacheBound = false;
            cacheObserver = null;
        }
    };

    /**
     * The time and title views are looked up lazily and then cached. onStop drops the title view,
     * so the next call finds it again. Nothing is shown when the layout has no such view.
     */
    private void setTotalTime(String time) {
        if (totalTimeView == null) {
            totalTimeView = (TextView) findViewById(R.id.time_total);
        }
        if (totalTimeView != null) {
            totalTimeView.setText(time);
        }
    }

    private void setCurrentTime(String time) {
        if (currentTimeView == null) {
            currentTimeView = (TextView) findViewById(R.id.time_current);
        }
        if (currentTimeView != null) {
            currentTimeView.setText(time);
        }
    }

    /**
     * statusText is updated first, even when no view exists, so the text can still be saved and
     * compared later.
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
     * Reuses a single Toast, so a quick series of messages replaces the text shown instead of
     * queueing several toasts. Null or empty messages are ignored.
     */
    private void showToast(String message) {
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

    /**
     * Handles the end of a stream status-page download. The task and pending item are cleared at
     * once, so a later cancel or save does not treat the fetch as still running, and the dialog
     * work is posted to the main thread. With no result the dialog shows the item title only;
     * otherwise the song title is added below a blank line and a status block is built.
     */
    private void showTrackInfo(final AudioItem item, final DownloadResult result) {

        trackInfoTask = null;
        pendingItem = null;
        if (handler != null) {
            handler.post(new Runnable() {
                public void run() {
                    removeDialog(DIALOG_GETTING_TRACK_INFO);
                    // A null result, or the exact DownloadResult.empty() instance, counts as no
                    // information.
                    if (result == null || result == DownloadResult.empty()) {
                        trackInfoTitle = item.title;
                        trackInfoShoutcast = "";
                    }
                    else {
                        String eol = System.getProperty("line.separator");
                        if (result.getSongTitle().length() > 0) {
                            trackInfoTitle = item.title + eol + eol + result.getSongTitle();
                        }
                        else {
                            trackInfoTitle = item.title;
                        }

                        String s;
                        // The status block has five lines joined by the system line separator:
                        // online or offline, with online equal to 0 meaning offline; current and
                        // unique listeners; peak; maximum; bitrate.
                        s = getString(result.online == 0 ? R.string.metadata_status_offline : R.string.metadata_status_online);
                        s += eol;
                        s += getString(R.string.metadata_current_listeners, result.currentListeners, result.uniqueListeners);
                        s += eol;
                        s += getString(R.string.metadata_peak_listeners, result.peakListeners);
                        s += eol;
                        s += getString(R.string.metadata_max_listeners, result.maxListeners);
                        s += eol;
                        s += getString(R.string.metadata_bitrate, result.bitrate);
                        trackInfoShoutcast = s;
                    }

                    // Streams show no tag fields, so artist, album and year are cleared to keep
                    // values from an earlier dialog out of this one.
                    trackInfoArtist = "";
                    trackInfoAlbum = "";
                    trackInfoYear = "";
                    trackInfoDescription = item.description;

                    // A fresh dialog starts at the top; only a restored dialog reuses a saved
                    // scroll offset.
                    trackInfoScrollY = 0;
                    showingTrackInfo = true;
                    showDialog(DIALOG_TRACK_INFO);
                    hasNewHtml(item.uri);
                }
            });
        }
    }

    /**
     * Exactly one of play and pause is visible. The service's playing flag counts only when it
     * plays this playlist, so playback of another list shows the play button here.
     */
    private void updatePlayPauseButtons(boolean isPlaying) {
        boolean playing;

        playing = isPlaying;
        if (playing) {
            playing = isPlayingThisPlaylist();
        }

        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            if (playing) {
                playButton.setVisibility(View.GONE);
            }
            else {
                playButton.setVisibility(View.VISIBLE);
            }
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            if (playing) {
                pauseButton.setVisibility(View.VISIBLE);
            }
            else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * False for a null URI and for the one URI whose status page last failed; true otherwise. A
     * failure on a different stream replaces the remembered URI.
     */
    private boolean hasNewHtml(String uri) {
        return uri != null && !uri.equals(lastBadHtml);
    }

    /**
     * Applies a shuffle mode to both the local playlist and the service's playlist, redraws the
     * indicator, stores the mode and shows msg when given. Turning shuffle on reshuffles the local
     * list.
     */
    private void setShuffleMode(Playlist.ShuffleMode shuffleMode, String msg) {
        SharedPreferences prefs;
        SharedPreferences.Editor editor;
        Playlist playlist_playing;

        if (playlist != null) {
            playlist.shuffleMode = shuffleMode;
            if (shuffleMode == Playlist.ShuffleMode.SHUFFLE) {
                playlist.shuffle();
            }
        }
        if (audioService != null) {
            playlist_playing = audioService.getPlaylist();
        }
        else {
            playlist_playing = null;
        }
        if (playlist_playing != null) {
            playlist_playing.shuffleMode = shuffleMode;
            if (shuffleMode == Playlist.ShuffleMode.SHUFFLE) {
                // The service's list is reshuffled only when there is no local list to compare
                // with, or when its order differs from the local one. A list whose order already
                // matches is not shuffled again.
                if (playlist == null || !playlist_playing.hasSameOrder(playlist)) {
                    playlist_playing.shuffle();
                }
            }
        }
        updateShuffleIndicator(shuffleMode);

        prefs = getPrefs();
        if (prefs != null) {
            editor = prefs.edit();
            if (editor != null) {
                // commit writes synchronously, so the mode is stored before the toast appears and
                // before getShuffleMode next reads it.
                editor.putString(PREF_SHUFFLE_MODE, shuffleMode.name());
                editor.commit();
            }
        }

        if (msg != null && msg.length() > 0) {
            showToast(msg);
        }
    }

    /**
     * SHUFFLE keeps the current icon and tints it primaryColor. SEQUENTIAL resets the shuffle icon
     * and tints it secondaryColor. The default branch treats any other enum value the same way as
     * SEQUENTIAL.
     */
    private void updateShuffleIndicator(Playlist.ShuffleMode shuffleMode) {
        ImageButton shuffleButton;
        int tintColor;

        shuffleButton = (ImageButton) findViewById(R.id.indicator_shuffle);
        if (shuffleButton == null) {
            return;
        }

        switch (shuffleMode) {
            case SHUFFLE:
                tintColor = primaryColor;
                break;
            case SEQUENTIAL:
                shuffleButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
                tintColor = secondaryColor;
                break;
            default:
                shuffleButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
                shuffleButton.setColorFilter(secondaryColor, PorterDuff.Mode.SRC_IN);
                return;
        }

        shuffleButton.setColorFilter(tintColor, PorterDuff.Mode.SRC_IN);
    }

    /**
     * Pushes the repeat mode to the service and to the local playlist, redraws the indicator,
     * stores the mode's name and shows msg when given. It works with either side missing.
     */
    private void setRepeatMode(Playlist.RepeatMode repeatMode, final String msg) {
        SharedPreferences prefs;
        SharedPreferences.Editor editor;

        if (audioService != null) {
            audioService.setRepeatMode(repeatMode);
        }
        if (playlist != null) {
            playlist.repeatMode = repeatMode;
        }
        updateRepeatIndicator(repeatMode);

        prefs = getPrefs();
        if (prefs != null) {
            editor = prefs.edit();
            if (editor != null) {
                editor.putString(PREF_REPEAT_MODE, repeatMode.name());
                editor.commit();
            }
        }

        if (msg != null && msg.length() > 0) {
            showToast(msg);
        }
    }

    /**
     * Picks the icon and tint for a repeat mode: the repeat-one icon for ONE_TRACK, the plain
     * repeat icon otherwise. Active modes use primaryColor and OFF uses secondaryColor. For the
     * three named modes, the SRC_IN filter set at the end decides the final tint.
     */
    private void updateRepeatIndicator(Playlist.RepeatMode repeatMode) {
        ImageView repeatIndicator;
        int tintColor;

        repeatIndicator = (ImageView) findViewById(R.id.indicator_repeat);
        if (repeatIndicator == null) {
            return;
        }

        switch (repeatMode) {
            case ONE_TRACK:
                repeatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_one_black_24dp));
                tintColor = primaryColor;
                break;
            case ALL_TRACKS:
                repeatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                repeatIndicator.setColorFilter(ThemeUtils.resolveColor(this, R.attr.colorPrimary));
                tintColor = primaryColor;
                break;
            case OFF:
                repeatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                tintColor = secondaryColor;
                break;
            default:
                repeatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                repeatIndicator.setColorFilter(secondaryColor, PorterDuff.Mode.SRC_IN);
                return;
        }

        repeatIndicator.setColorFilter(tintColor, PorterDuff.Mode.SRC_IN);
    }

    /**
     * The gate used by nearly every UI update. It is true only when a service is bound, a local
     * playlist exists, and the service's playlist is the same playlist.
     */
    private boolean isPlayingThisPlaylist() {
        return audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
    }

    private SharedPreferences getPrefs() {
        return getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
    }

    /**
     * The stored preference normally decides. loadSavedShuffleMode reads with SEQUENTIAL as the
     * default, so it returns null only when no preferences object exists; only then are the
     * playlist, the service and finally SEQUENTIAL consulted. getRepeatMode below follows the same
     * order, with OFF as the last fallback.
     */
    private Playlist.ShuffleMode getShuffleMode() {
        Playlist.ShuffleMode shuffleMode;

        shuffleMode = loadSavedShuffleMode();

        if (shuffleMode == null) {
            if (playlist != null) {
                shuffleMode = playlist.shuffleMode;
            }
            else if (audioService != null) {
                shuffleMode = audioService.getShuffleMode();
            }
            else {
                shuffleMode = Playlist.ShuffleMode.SEQUENTIAL;
            }
        }

        return shuffleMode;
    }

    private Playlist.RepeatMode getRepeatMode() {
        Playlist.RepeatMode repeatMode;

        repeatMode = loadSavedRepeatMode();

        if (repeatMode == null) {
            if (playlist != null) {
                repeatMode = playlist.repeatMode;
            }
            else if (audioService != null) {
                repeatMode = audioService.getRepeatMode();
            }
            else {
                repeatMode = Playlist.RepeatMode.OFF;
            }
        }

        return repeatMode;
    }

    /**
     * A missing key gives OFF. A stored text that is not a RepeatMode constant name makes valueOf
     * throw IllegalArgumentException, and nothing here catches it.
     */
    private Playlist.RepeatMode loadSavedRepeatMode() {
        SharedPreferences prefs;
        Playlist.RepeatMode repeatMode;
        String repeatModeText;

        repeatMode = null;
        prefs = getPrefs();
        if (prefs != null) {
            repeatModeText = prefs.getString(PREF_REPEAT_MODE, Playlist.RepeatMode.OFF.name());
            repeatMode = Playlist.RepeatMode.valueOf(repeatModeText);
        }

        return repeatMode;
    }

    private Playlist.ShuffleMode loadSavedShuffleMode() {
        SharedPreferences prefs;
        Playlist.ShuffleMode shuffleMode;
        String shuffleModeText;

        shuffleMode = null;
        prefs = getPrefs();
        if (prefs != null) {
            shuffleModeText = prefs.getString(PREF_SHUFFLE_MODE, Playlist.ShuffleMode.SEQUENTIAL.name());
            shuffleMode = Playlist.ShuffleMode.valueOf(shuffleModeText);
        }

        return shuffleMode;
    }

    /**
     * Both buttons share one listener, which tells them apart by its which argument. Dismissing
     * with back or an outside touch goes to cancelListener instead.
     */
    private void showConfirmDialog(String message, DialogInterface.OnClickListener listener, DialogInterface.OnCancelListener cancelListener) {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);

        dialogBuilder
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, listener)
                .setNegativeButton(android.R.string.cancel, listener)
                .setOnCancelListener(cancelListener)
                .create()
                .show();
    }

    /**
     * First step of setting a sound when WRITE_SETTINGS is missing. It records the request, then
     * offers to open the system WRITE_SETTINGS screen for this package. The answer arrives in
     * onActivityResult under request code 50; declining or dismissing clears the pending request.
     */
    private void requestWriteSettingsPermission(final int permissionType, final int trackIndex) {
        DialogInterface.OnClickListener listener;
        DialogInterface.OnCancelListener cancelListener;

        pendingPermissionType = permissionType;
        pendingPermissionTrack = trackIndex;

        listener = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                Intent permissionIntent;
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        permissionIntent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                        // The package in the URI must be this app's own, because the settings
                        // screen toggles the permission for whichever package it is given.
                        permissionIntent.setData(Uri.parse("package:com.mivorio.dev468896.app500418"));
                        startActivityForResult(permissionIntent, 50);
                        break;
                    case DialogInterface.BUTTON_NEGATIVE:
                        pendingPermissionType = -1;
                        pendingPermissionTrack = -1;
                        break;
                    default:
                        pendingPermissionType = -1;
                        pendingPermissionTrack = -1;
                }
            }
        };
        cancelListener = new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface dialog) {
                pendingPermissionType = -1;
                pendingPermissionTrack = -1;
            }
        };

        showConfirmDialog(getString(R.string.write_settings_permission_request), listener, cancelListener);
    }

    /**
     * Second step. With storage permission already granted, the sound is set at once and the
     * pending request cleared. Otherwise the permission is requested with permissionType (1, 2 or
     * 3) as the request code, after an explanatory dialog when the system asks for a rationale,
     * and onRequestPermissionsResult finishes the job.
     */
    private void requestStorageThenSet(final int permissionType, final int trackIndex) {
        boolean alreadyHasPermission;

        pendingPermissionType = permissionType;
        pendingPermissionTrack = trackIndex;
        alreadyHasPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED;
        if (alreadyHasPermission) {
            switch (permissionType) {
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
            }
            pendingPermissionType = -1;
            pendingPermissionTrack = -1;
        }
        else {
            DialogInterface.OnClickListener listener;
            DialogInterface.OnCancelListener cancelListener;
            boolean shouldShowRationale;

            listener = new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    switch (which) {
                        case DialogInterface.BUTTON_POSITIVE:
                            // Uses the field rather than the parameter. The two are equal unless
                            // another request replaced the pending one while the dialog was open.
                            ActivityCompat.requestPermissions(Audio409653.this,
                                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                    pendingPermissionType);
                            break;
                        case DialogInterface.BUTTON_NEGATIVE:
                            pendingPermissionType = -1;
                            pendingPermissionTrack = -1;
                            break;
                        default:
                            pendingPermissionType = -1;
                            pendingPermissionTrack = -1;
                    }
                }
            };
            cancelListener = new DialogInterface.OnCancelListener() {
                public void onCancel(DialogInterface dialog) {
                    pendingPermissionType = -1;
                    pendingPermissionTrack = -1;
                }
            };
            shouldShowRationale = ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE);

            if (shouldShowRationale) {
                showConfirmDialog(getString(R.string.file_save_permission_request), listener, cancelListener);
            }
            else {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, permissionType);
            }
        }
    }

    /**
     * Transport controls. Play, pause and stop act through intents to the bound service and do
     * nothing while it is unbound. Previous and next move the service when it plays this playlist,
     * and only the local cursor otherwise. The indicators toggle shuffle and cycle repeat.
     */
    @Override
    public void onClick(View v) {
        Intent intent;

        if (v == null) {
            return;
        }

        switch (v.getId()) {
            case R.id.play:
                if (audioService == null) {
                    return;
                }

                // Play always hands this playlist to the service first. A tap while another list
                // is loaded therefore switches the service here, starting at the local current
                // index, or 0 without a playlist.
                audioService.setPlaylist(playlist);
                audioService.playerType = 0;
                intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                intent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
                intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 0);
                startService(intent);

                buildEventName();
                getString(R.string.Audio409653_activity_title);
                break;
            case R.id.pause:
                if (audioService == null) {
                    return;
                }

                intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                startService(intent);
                break;
            case R.id.stop:
                if (audioService == null) {
                    return;
                }

                intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                startService(intent);
                break;
            case R.id.prev:
                // When the service is not playing this list, only the highlighted position moves
                // and the redraw shows it; no playback starts.
                if (isPlayingThisPlaylist()) {
                    intent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
                    startService(intent);
                }
                else if (playlist != null) {
                    playlist.previous();
                    RecyclerView.Adapter adapter;
                    adapter = recyclerView.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
                else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.next:
                if (isPlayingThisPlaylist()) {
                    intent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
                    startService(intent);
                }
                else if (playlist != null) {
                    playlist.next(Playlist.AdvanceReason.MANUAL);
                    RecyclerView.Adapter adapter;
                    adapter = recyclerView.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
                else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
                break;
            // Two-state toggle based on the stored mode: SEQUENTIAL turns shuffle on, and any
            // other value turns it off.
            case R.id.indicator_shuffle:
                Playlist.ShuffleMode shuffleMode = getShuffleMode();
                if (shuffleMode == Playlist.ShuffleMode.SEQUENTIAL) {
                    setShuffleMode(Playlist.ShuffleMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                }
                else {
                    setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
                }
                break;
            // Cycles OFF → ONE_TRACK → ALL_TRACKS → OFF, with a toast naming the new mode.
            case R.id.indicator_repeat:
                Playlist.RepeatMode repeatMode = getRepeatMode();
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
                }
                break;
            default:
                break;
        }
    }

    /**
     * Derives the two tints and applies them. A trackColor of -1 means the toolbar theme's text
     * color; if that theme attribute is missing, primaryColor keeps its previous value.
     * secondaryColor is derived from primaryColor through the toolbar theme, or equals it without
     * one. Buttons, title and times use primaryColor; the shuffle and repeat indicators use
     * secondaryColor.
     */
    private void applyColors(int trackColor) {

        int themeColorAttr;

        if (trackColor == -1) {
            themeColorAttr = ThemeUtils.getAttributeResourceId(this, R.attr.toolbar_theme);
            if (themeColorAttr != 0) {
                trackColor = ThemeUtils.getTextColor(ThemeUtils.getThemedContext(this, themeColorAttr));
                primaryColor = trackColor;
            }
        }
        else {
            primaryColor = trackColor;
        }

        secondaryColor = primaryColor;
        themeColorAttr = ThemeUtils.getAttributeResourceId(this, R.attr.toolbar_theme);
        if (themeColorAttr != 0) {
            secondaryColor = ThemeUtils.getSecondaryColor(ThemeUtils.getThemedContext(this, themeColorAttr), primaryColor);
        }

        ImageView playImage = (ImageView) findViewById(R.id.play);
        if (playImage != null) {
            playImage.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
        }
        ImageView pauseImage = (ImageView) findViewById(R.id.pause);
        if (pauseImage != null) {
            pauseImage.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
        }

        TextView trackTitle = (TextView) findViewById(R.id.track_title);
        if (trackTitle != null) {
            trackTitle.setTextColor(primaryColor);
        }

        TextView currentTime = (TextView) findViewById(R.id.time_current);
        if (currentTime != null) {
            currentTime.setTextColor(primaryColor);
        }

        ImageView prevImage = (ImageView) findViewById(R.id.prev);
        if (prevImage != null) {
            prevImage.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
        }
        ImageView nextImage = (ImageView) findViewById(R.id.next);
        if (nextImage != null) {
            nextImage.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
        }

        ImageView shuffleImage = (ImageView) findViewById(R.id.indicator_shuffle);
        if (shuffleImage != null) {
            shuffleImage.setColorFilter(secondaryColor, PorterDuff.Mode.SRC_IN);
        }
        ImageView repeatImage = (ImageView) findViewById(R.id.indicator_repeat);
        if (repeatImage != null) {
            repeatImage.setColorFilter(secondaryColor, PorterDuff.Mode.SRC_IN);
        }

        TextView totalTimeTextView = (TextView) findViewById(R.id.time_total);
        if (totalTimeTextView != null) {
            totalTimeTextView.setTextColor(primaryColor);
        }
    }

    /**
     * Called with theme colors. A bgColor of -1 leaves the controls' background unchanged, and
     * trackColor is passed on with the same -1 meaning.
     */
    @Override
    protected final void applyColors(int bgColor, int trackColor) {
        LinearLayout musicControls;

        // Set the background color of the music controls
        if (bgColor != -1) {
            controlsColor = bgColor;
            musicControls = (LinearLayout) findViewById(R.id.music_controls);
            if (musicControls != null) {
                musicControls.setBackgroundColor(controlsColor);
            }
        }

        applyColors(trackColor);
    }

    /**
     * Builds a row's context menu. Each entry's group id names the action and its item id carries
     * the playlist index, which onContextItemSelected reads back: 6 info, 1 ringtone, 2
     * notification, 3 alarm, 4 share, plus the cache entries. An invalid index leaves the menu
     * empty.
     */
    @Override
    public final void onCreateItemContextMenu(ContextMenu menu, int index) {
        AudioItem audioItem;

        if ((playlist == null) || !playlist.isValidIndex(index)) {
            return;
        }

        audioItem = playlist.getItem(index);
        if (audioItem != null) {
            menu.setHeaderTitle(audioItem.title);
            // Track info is offered only when the item exists. A null item still gets the sound
            // and share entries, under a generic header.
            menu.add(6, index, 0, R.string.audio_context_menu_track_info);
        }
        else {
            menu.setHeaderTitle(R.string.audio_context_menu_title);
        }
        // The ringtone entry needs a phone radio as well as the switch, and setAsSound checks the
        // radio again.
        if (ringtoneEnabled && isPhoneAvailable()) {
            menu.add(1, index, 0, R.string.audio_context_menu_ringtone);
        }
        if (notificationEnabled) {
            menu.add(2, index, 0, R.string.audio_context_menu_notification_sound);
        }
        if (alarmEnabled) {
            menu.add(3, index, 0, R.string.audio_context_menu_alarm_sound);
        }
        // Cache actions (groups 11, 12, 13 and 19 of onContextItemSelected) for downloadable tracks.
        if (audioItem != null && audioItem.isDownloadable() && !audioItem.type.isLiveStream()) {
            AudioCacheService.addCacheActions(menu, index, audioItem, cacheService, 11, 12, 13, 19);
        }
        if (shareEnabled) {
            menu.add(4, index, 0, R.string.audio_context_menu_share);
        }
    }

    /**
     * Checks run in order, each ending with a toast on failure: storage mounted, a playlist, a
     * valid item, not a live stream, and a phone radio for ringtones. SetRingtoneService then does
     * the work, receiving the item, the playlist folder and the RingtoneManager type. Its outcome
     * is broadcast to SetRingtoneReceiver.
     */
    private void setAsSound(int position, int soundType) {
        AudioItem audioItem;
        Intent intent;

        audioItem = null;

        if (!isExternalStorageMounted()) {
            Toast.makeText(this,
                    getString(R.string.unable_to_set_no_external_storage, getSoundTypeName(soundType)), Toast.LENGTH_LONG).show();
            return;
        }

        if (playlist != null) {
            if (playlist.isValidIndex(position)) {
                audioItem = playlist.getItem(position);
            }

            if (audioItem != null) {
                if (audioItem.type.isLiveStream()) {
                    Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getSoundTypeName(soundType)),
                            Toast.LENGTH_LONG).show();
                    return;
                }

                if (!isPhoneAvailable() && soundType == RingtoneManager.TYPE_RINGTONE) {
                    Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                    return;
                }

                intent = new Intent(this, SetRingtoneService.class);
                intent.putExtra("com.mivorio.dev468896.app500418.SetRingtoneService.AUDIO_ITEM", audioItem);
                intent.putExtra("com.mivorio.dev468896.app500418.SetRingtoneService.AUDIO_FOLDER", playlist.folder);
                intent.putExtra("com.mivorio.dev468896.app500418.SetRingtoneService.RINGTONE_TYPE", soundType);
                startService(intent);
            }
            else {
                Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
            }
        }
        else {
            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected final String getActivityTitle() {
        return getString(R.string.Audio409653_activity_title);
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
     * Lower-cases the activity type and appends "_event", giving "audio_event".
     */
    private static String buildEventName() {
        return "Audio".toLowerCase() + "_event";
    }

    /**
     * Continues requestWriteSettingsPermission. The system screen returns no grant result, so
     * canWriteSettings is asked again. If the permission is granted and a request is pending, the
     * storage step follows; otherwise the pending request is dropped. The base class still
     * receives every result.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 50) {
            if (canWriteSettings()) {
                // The user granted permission to WRITE_SETTINGS
                if (pendingPermissionType != -1) {
                    if (pendingPermissionTrack != -1) {
                        requestStorageThenSet(pendingPermissionType, pendingPermissionTrack);
                    }
                }
            }
            else {
                pendingPermissionType = -1;
                pendingPermissionTrack = -1;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Asks the playlist manager to rebuild the playlist from the four resource arrays and to save
     * it afterwards. An empty playlist carrying the id, source, modes and activity class goes into
     * the manager's static slot before startService. The manager replies with PLAYLIST_EXPANDED or
     * an ERROR broadcast, and the refresh progress shows in the meantime.
     */
    private void expandPlaylist() {
        Intent expandIntent;
        Playlist.PlaylistExpander playlistExpander;

        expandIntent = new Intent("com.mivorio.dev468896.app500418.Audio409653.PlaylistManager.action.EXPAND", null,
                getApplicationContext(), Audio409653_PlaylistManager.class);
        playlistExpander = new Playlist.PlaylistExpander(this);
        playlistExpander.id = "Audio409653/playlist_51";
        playlistExpander.source = Playlist.PlaylistSource.AUTOMATIC;
        playlistExpander.shuffleMode = getShuffleMode();
        playlistExpander.repeatMode = getRepeatMode();
        playlistExpander.activityClassName = getClass().getName();
        Audio409653_PlaylistManager.setCurrentPlaylist(playlistExpander.build());
        expandIntent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILES_RES_ID",
                R.array.Audio409653_track_files);
        expandIntent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.TITLES_RES_ID",
                R.array.Audio409653_track_titles);
        expandIntent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                R.array.Audio409653_track_descriptions);
        expandIntent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                R.array.Audio409653_track_types);
        expandIntent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
        expandIntent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
        startService(expandIntent);

        stopRefreshAnimation();
    }

    /**
     * Gives the RecyclerView the current playlist, creating the adapter on first use, and scrolls
     * back to the saved row. A pending auto-play then runs only when the service is stopped, or
     * paused on another playlist. If the service is playing, or paused on this list, the request
     * is dropped: autoPlayTrack 2 with the service paused here just clears the request.
     */
    private void refreshPlaylistAdapter() {
        RecyclerView.Adapter adapter;
        PlaylistAdapter2 playlistAdapter;

        if (recyclerView == null) {
            return;
        }

        if (recyclerView.getAdapter() == null) {
            recyclerView.setAdapter(new PlaylistAdapter2(this, this, this, playlist, R.layout.audio_list_row_audio409653));
        }
        else {
            adapter = recyclerView.getAdapter();
            if (adapter != null) {
                playlistAdapter = (PlaylistAdapter2) adapter;
                playlistAdapter.setPlaylist(playlist);
            }
        }

        // The scroll position is restored on every refresh, so a reloaded list opens at the row
        // saveListState stored.
        restoreListPosition();

        if (playlist != null && audioService != null) {
            if (autoPlayTrack >= 0) {
                boolean sameAsPlayer = playlist.isSamePlaylist(audioService.getPlaylist());
                if (audioService.isStopped() || (audioService.isPaused() && !sameAsPlayer)) {
                    playTrack(autoPlayTrack);
                }
                autoPlayTrack = -1;
                playOnLoad = false;
            }
            else if (playOnLoad) {
                boolean sameAsPlayer = playlist.isSamePlaylist(audioService.getPlaylist());
                if (audioService.isStopped() || (audioService.isPaused() && !sameAsPlayer)) {
                    playTrack(0);
                }
                playOnLoad = false;
            }
        }
    }

    /**
     * Sets up views, restores saved state, then picks where the playlist comes from. If the
     * manager is already loading or expanding, the screen waits for that broadcast; if the track
     * resources need expansion, the saved file is loaded; otherwise the playlist is built in
     * place. Service binding happens later, in onStart.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        Intent startingIntent;
        boolean isLoadingOrExpanding;

        super.onCreate(savedInstanceState);
        localBroadcastManager = LocalBroadcastManager.getInstance(this);
        setActivityTitle(R.string.Audio409653_activity_title);

        ViewStub musicControlsStub;
        // The controls come from a ViewStub inflated with the music_controls layout; the stub is
        // hidden if inflation yields no view.
        musicControlsStub = (ViewStub) findViewById(R.id.music_controls);
        if (musicControlsStub != null) {
            musicControlsStub.setLayoutResource(R.layout.music_controls);
            musicControlsStub.setInflatedId(View.NO_ID);
            if (musicControlsStub.inflate() == null) {
                musicControlsStub.setVisibility(View.GONE);
            }
        }

        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            playButton.setOnClickListener(this);
        }

        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            pauseButton.setOnClickListener(this);
        }

        ImageButton prevButton = (ImageButton) findViewById(R.id.prev);
        if (prevButton != null) {
            prevButton.setOnClickListener(this);
        }
        ImageButton nextButton = (ImageButton) findViewById(R.id.next);
        if (nextButton != null) {
            nextButton.setOnClickListener(this);
        }
        ImageButton shuffleButton = (ImageButton) findViewById(R.id.indicator_shuffle);
        if (shuffleButton != null) {
            shuffleButton.setOnClickListener(this);
        }
        ImageButton repeatButton = (ImageButton) findViewById(R.id.indicator_repeat);
        if (repeatButton != null) {
            repeatButton.setOnClickListener(this);
        }

        // Unlike the controls, the recycler is used without a null check, here and in several
        // handlers, so the layout must contain it.
        recyclerView = (RecyclerView) findViewById(R.id.recycler);
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        boolean showingTrackInfoDialog = false;
        // Reads back what onSaveInstanceState wrote, under the same keys.
        if (savedInstanceState != null) {
            showingTrackInfoDialog = savedInstanceState.getBoolean("ShowingTrackInfo");
            showingTrackInfo = showingTrackInfoDialog;
            lastBadHtml = savedInstanceState.getString("LastBad7Html");
            pendingItem = savedInstanceState.getParcelable("GettingTrackInfo");
            // A fetch still running at save time counts as a showing dialog too, which later makes
            // loadPlaylist receive maxAge 0.
            if (pendingItem != null) {
                showingTrackInfoDialog = true;
            }
            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);

            statusText = savedInstanceState.getString("StatusText");
            // Restore the status text (which is not necessarily the track title)
            if (statusText != null) {
                setTrackTitle(statusText);
            }

            startProgressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }

        startingIntent = getIntent();
        // The auto-play extra is read only on a fresh start, so recreating the activity after
        // rotation does not start the track again.
        if ((startingIntent != null) && (savedInstanceState == null)) {
            autoPlayTrack = startingIntent.getIntExtra("AutoPlayTrack", -1);
            startingIntent.getBooleanExtra("fromNotification", false);
        }

        playOnLoad = false;
        // A load or expansion still running for an earlier instance is not started twice. Its
        // result reaches this instance through the receiver registered in onStart.
        isLoadingOrExpanding = Audio409653_PlaylistManager.isLoadingOrExpanding(this);
        if (!isLoadingOrExpanding) {
            // Decided from the track type and file arrays. An expandable list goes through the
            // manager asynchronously; any other list is built here synchronously.
            playlistExpandable = Playlist.isExpandable(this, R.array.Audio409653_track_types, R.array.Audio409653_track_files);
            if (playlistExpandable) {
                // Display the refresh button.
                needRefreshAction = true;

                // Only load playlist from fallback file if it was saved less than 1 day ago
                long maxAge = 24 * 60 * 60 * 1000;
                // A dialog being restored loads with a maxAge of 0 instead of one day.
                if (showingTrackInfoDialog) {
                    maxAge = 0;
                }
                loadPlaylist(maxAge);
            }
            else {
                Playlist.PlaylistExpander playlistExpander;
                Playlist.PlaylistExpander tempPlaylistExpander;
                playlistExpander = new Playlist.PlaylistExpander(this);
                // This id must match the one used in expandPlaylist.
                playlistExpander.id = "Audio409653/playlist_51";
                // addTracks returns the expander that takes the remaining settings. build then
                // creates the playlist with the stored modes, and the adapter is filled at once
                // because no broadcast will follow.
                tempPlaylistExpander = playlistExpander.addTracks(this, R.array.Audio409653_track_files, R.array.Audio409653_track_titles, R.array.Audio409653_track_descriptions, R.array.Audio409653_track_types);
                tempPlaylistExpander.source = Playlist.PlaylistSource.AUTOMATIC;
                tempPlaylistExpander.shuffleMode = getShuffleMode();
                tempPlaylistExpander.repeatMode = getRepeatMode();
                tempPlaylistExpander.activityClassName = getClass().getName();
                playlist = tempPlaylistExpander.build();
                refreshPlaylistAdapter();
            }
        }
        else {
            // On a fresh start the refresh flags are computed here, since no saved state supplies
            // them; after recreation the saved values stand.
            if (savedInstanceState == null) {
                needRefreshAction = Playlist.isExpandable(this, R.array.Audio409653_track_types, R.array.Audio409653_track_files);
                playlistExpandable = needRefreshAction;
            }
            // An expansion in progress shows the refresh progress again in this new instance.
            if (Audio409653_PlaylistManager.isExpanding(this)) {
                stopRefreshAnimation();
            }
        }

        // Hardware volume keys adjust the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        AdLoader.loadBanner(this, (LinearLayout) findViewById(R.id.contentAdLayout));

        Display display;

        display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null) {
            lastRotation = display.getRotation();
        }

        // Setup the colors
        applyColors(-1);
    }

    /**
     * Inflates the options menu, then adapts it. The share item is either always shown as an
     * action with its icon, or removed. The refresh item is kept only when needRefreshAction is
     * true, and a deferred progress request is applied here because the item did not exist
     * earlier.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        boolean retVal;
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.audio_list_options_menu, menu);

        if (shareMenuEnabled) {

            MenuItem shareMenuItem = menu.findItem(R.id.share);

            if (shareMenuItem != null) {
                shareMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

                if (shareMenuItem != null) {
                    shareMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    shareMenuItem.setIcon(R.drawable.ic_share_black_24dp);
                }
            }
        }
        else {
            menu.removeItem(R.id.share);
        }

        if (needRefreshAction) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (startProgressWhenReady) {
                stopRefreshAnimation();
            }
        }
        else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }

        // The base class adds its own items and supplies the return value.
        retVal = super.createOptionsMenu(inflater, menu);

        return retVal;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;

        switch (item.getItemId()) {
            case R.id.goto_current_track:
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                handled = true;
                break;
            // The scroll position is saved first, so refreshPlaylistAdapter can restore it when
            // the expanded list arrives.
            case R.id.refresh:
                saveListState();
                expandPlaylist();
                buildEventName();
                getString(R.string.Audio409653_activity_title);
                handled = true;
                break;
            case R.id.repeat_mode_all:
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
                    handled = true;
                }
                else {
                    handled = false;
                }
                break;
            case R.id.repeat_mode_off:
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.OFF, null);
                    handled = true;
                }
                else {
                    handled = false;
                }
                break;
            case R.id.repeat_mode_single:
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
                    handled = true;
                }
                else {
                    handled = false;
                }
                break;
            // Share text comes from the first source that yields something. First choice is the
            // service's now-playing text when it is prepared (excluding the no_track placeholder),
            // plus the URI of a remote current item. Next is the local current item through
            // describeTrack, and last is the activity title wrapped in listening_to.
            case R.id.share:
                String nowPlaying = "";
                if (audioService != null && audioService.isPrepared()) {
                    String nowPlayingText = audioService.getNowPlayingText();
                    if (nowPlayingText != null && nowPlayingText.length() > 0
                            && !nowPlayingText.equals(getString(R.string.no_track))) {
                        nowPlaying = getString(R.string.listening_to, nowPlayingText);
                    }
                    AudioItem currentItem = audioService.getCurrentItem();
                    if (currentItem != null && currentItem.isRemote()) {
                        if (nowPlaying.length() > 0) {
                            nowPlaying = nowPlaying + " ";
                        }
                        nowPlaying = nowPlaying + currentItem.uri;
                    }
                }
                else if (playlist != null && playlist.getCurrentIndex() != -1) {
                    nowPlaying = describeTrack(playlist.getCurrentItem());
                }
                if (nowPlaying.length() == 0) {
                    nowPlaying = getString(R.string.listening_to, ActivityUtils.getActivityTitle(this, nowPlayingIndex));
                }
                Intent sendIntent = new Intent(android.content.Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.putExtra(android.content.Intent.EXTRA_TEXT, nowPlaying);
                startActivity(sendIntent);
                handled = true;
                break;
            // The shuffle entries are applied but reported as unhandled, so the base class also
            // receives them.
            case R.id.shuffle_mode_off:
                setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, null);
                handled = false;
                break;
            case R.id.shuffle_mode_on:
                setShuffleMode(Playlist.ShuffleMode.SHUFFLE, null);
                handled = false;
                break;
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
     * Dispatches row context actions. The item id is the playlist index set in
     * onCreateItemContextMenu; -1 means the item came from another menu, and it goes to the base
     * class. Every handled group returns true, even when a guard inside it did nothing.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        int playlistIndex;

        playlistIndex = item.getItemId();
        if (playlistIndex == -1) {
            return super.onContextItemSelected(item);
        }

        switch (item.getGroupId()) {
            // The sound entries need WRITE_SETTINGS first and external storage second. Without the
            // first, requestWriteSettingsPermission runs and the storage step follows from
            // onActivityResult.
            case 1:
                if (ringtoneEnabled) {
                    if (canWriteSettings()) {
                        requestStorageThenSet(1, playlistIndex);
                    }
                    else {
                        requestWriteSettingsPermission(1, playlistIndex);
                    }
                }
                break;
            case 2:
                if (notificationEnabled) {
                    if (canWriteSettings()) {
                        requestStorageThenSet(2, playlistIndex);
                    }
                    else {
                        requestWriteSettingsPermission(2, playlistIndex);
                    }
                }
                break;
            case 3:
                if (alarmEnabled) {
                    if (canWriteSettings()) {
                        requestStorageThenSet(3, playlistIndex);
                    }
                    else {
                        requestWriteSettingsPermission(3, playlistIndex);
                    }
                }
                break;
            // Shares one row's description. The toasts cover a missing playlist or a missing item.
            case 4:
                if (shareEnabled) {
                    AudioItem audioItem;
                    Intent sendIntent;

                    sendIntent = null;

                    // Share the selected track
                    if (playlist != null) {
                        audioItem = playlist.getItem(playlistIndex);
                        if (audioItem != null) {
                            String nowPlaying = describeTrack(audioItem);
                            if (nowPlaying.length() == 0) {
                                nowPlaying = getString(R.string.listening_to, ActivityUtils.getActivityTitle(this, nowPlayingIndex));
                            }
                            sendIntent = new Intent(android.content.Intent.ACTION_SEND);
                            sendIntent.setType("text/plain");
                            sendIntent.putExtra(android.content.Intent.EXTRA_TEXT, nowPlaying);
                        }
                        else {
                            Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                        }
                    }
                    else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }

                    if (sendIntent != null) {
                        startActivity(sendIntent);
                    }
                }
                break;
            // Only records the item and shows the spinner; the fetch itself starts in
            // onPrepareDialog for DIALOG_GETTING_TRACK_INFO.
            case 6:
                if (playlist != null) {
                    AudioItem contextItem = playlist.getItem(playlistIndex);
                    if (contextItem != null) {
                        pendingItem = contextItem;
                        showDialog(DIALOG_GETTING_TRACK_INFO);
                    }
                }
                break;
            // Download, then play. The play request for this index is wrapped in a PendingIntent
            // that the cache service receives along with the download. The play intent also
            // carries a second PendingIntent that reloads the playlist file, and each
            // PendingIntent gets its own request code from RequestCodes.next().
            case 11:
                if (playlist != null) {
                    AudioItem streamItem = playlist.getItem(playlistIndex);
                    if (streamItem != null && streamItem.isDownloadable()) {
                        if (!streamItem.type.isLiveStream()) {
                            int requestCode;
                            String title;
                            PendingIntent pendingIntent;
                            Intent startDownloadIntent;

                            requestCode = RequestCodes.next();
                            title = streamItem.title;

                            startDownloadIntent = new Intent("com.mivorio.dev468896.app500418.audio.action.PLAY", null, this, AudioService.class);
                            startDownloadIntent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", playlistIndex);
                            startDownloadIntent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 0);
                            if (playlist != null) {
                                startDownloadIntent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYLIST_ID", playlist.id);
                            }
                            startDownloadIntent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYLIST_MANAGER_PREFIX",
                                    Audio409653_PlaylistManager.getActionPrefix());

                            if (title != null && !title.isEmpty()) {
                                startDownloadIntent.putExtra("com.mivorio.dev468896.app500418.extra.TITLE", title);
                            }
                            // Intent that reloads the playlist from disk, in case it was expanded
                            Intent loadIntent;
                            loadIntent = Audio409653_PlaylistManager.createLoadIntent(this, PLAYLIST_FILENAME);
                            startDownloadIntent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYLIST_LOAD_INTENT",
                                    PendingIntent.getService(this, RequestCodes.next(), loadIntent, 0));

                            pendingIntent = PendingIntent.getService(this, requestCode, startDownloadIntent, 0);
                            if (pendingIntent != null) {
                                // With the cache service bound, the download is queued directly.
                                // Otherwise a DOWNLOAD intent starts the service, carrying
                                // AUTOPLAY true and the PendingIntent as extras.
                                if (cacheService != null) {
                                    cacheService.download(streamItem.uri, false, true, pendingIntent);
                                }
                                else {
                                    Intent downloadIntent;

                                    downloadIntent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD", null, getApplicationContext(),
                                            AudioCacheService.class);
                                    downloadIntent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", streamItem.uri);
                                    downloadIntent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY", true);
                                    downloadIntent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY_INTENT", pendingIntent);
                                    startService(downloadIntent);
                                }
                                buildEventName();
                                getString(R.string.Audio409653_activity_title);
                            }
                            else {
                                // Error creating service
                                Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
                            }
                        }
                    }
                }
                break;
            // Download only: the same two paths as above, without auto-play.
            case 12:
                if (playlist != null) {
                    AudioItem streamItem = playlist.getItem(playlistIndex);
                    if (streamItem != null && streamItem.isDownloadable()) {
                        if (!streamItem.type.isLiveStream()) {
                            if (cacheService == null) {
                                Intent startDownloadIntent;

                                startDownloadIntent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD", null, getApplicationContext(),
                                        AudioCacheService.class);
                                startDownloadIntent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", streamItem.uri);
                                startDownloadIntent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY", false);
                                startService(startDownloadIntent);
                            }
                            else {
                                cacheService.download(streamItem.uri, false);
                            }
                        }
                    }
                }
                break;
            // Cancelling needs the bound cache service; there is no intent fallback.
            case 13:
                if (playlist != null && cacheService != null) {
                    AudioItem cancelItem = playlist.getItem(playlistIndex);
                    if (cancelItem != null) {
                        cacheService.cancelDownload(cancelItem.uri);
                    }
                }
                break;
            // Groups 14 and 15 both start the row's track.
            case 14:
            case 15:
                playTrack(playlistIndex);
                buildEventName();
                getString(R.string.Audio409653_activity_title);
                break;
            case 16:
                // Pause the selected track if it is the one playing
                if (audioService != null && playlist != null
                        && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(playlistIndex)) {
                    audioService.playerType = 0;
                    audioService.setAutoPlay(false);
                    Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                    startService(intent);
                }
                break;
            case 17:
                // Stop the selected track if it is the one playing
                if (audioService != null && playlist != null
                        && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(playlistIndex)) {
                    audioService.playerType = 0;
                    audioService.setAutoPlay(false);
                    Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(intent);
                }
                break;
            case 18:
                // Reset the selected track's position
                if (audioService != null && playlist != null) {
                    boolean listChanged = false;
                    // For the track now playing from this list, the player also seeks to 0. For
                    // any other track only the cache's stored position is reset, which needs the
                    // bound cache service. The list is redrawn only when something changed.
                    if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(playlistIndex)) {
                        audioService.playerType = 0;
                        audioService.setAutoPlay(false);
                        audioService.seekTo(0);
                        if (cacheService != null) {
                            cacheService.setPosition(playlist.getUri(playlistIndex), 0);
                        }
                        listChanged = true;
                    }
                    else if (cacheService != null) {
                        cacheService.setPosition(playlist.getUri(playlistIndex), 0);
                        listChanged = true;
                    }
                    if (listChanged) {
                        RecyclerView.Adapter adapter;
                        adapter = recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
                break;
            // Deletes the cached file through the bound service, or through a DELETE intent when
            // the service is unbound.
            case 19:
                if (playlist != null) {
                    AudioItem deleteItem = playlist.getItem(playlistIndex);
                    if (deleteItem != null) {
                        if (cacheService == null) {
                            Intent deleteIntent;

                            deleteIntent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DELETE", null, getApplicationContext(),
                                    AudioCacheService.class);
                            deleteIntent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", deleteItem.uri);
                            startService(deleteIntent);
                        }
                        else {
                            cacheService.delete(deleteItem.uri);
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
     * Creates the two managed dialogs. A managed dialog is created once and reused until
     * removeDialog, so onPrepareDialog, not this method, fills in content and starts fetches each
     * time one is shown.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        LayoutInflater factory;

        switch (id) {
            case DIALOG_TRACK_INFO:
                factory = LayoutInflater.from(this);
                trackInfoView = factory.inflate(R.layout.audio_track_info, null);

                return new AlertDialog.Builder(this).setCancelable(true).setView(trackInfoView)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                showingTrackInfo = false;
                            }
                        }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                            public void onCancel(DialogInterface dialog) {
                                showingTrackInfo = false;
                            }
                        }).create();
            case DIALOG_GETTING_TRACK_INFO:
                ProgressDialog progressDialog;
                progressDialog = new ProgressDialog(this);
                progressDialog.setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                // Cancelling the spinner cancels the running task and forgets the pending item.
                // This happens only while a task exists.
                progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    public void onCancel(DialogInterface dialog) {
                        if (trackInfoTask != null) {
                            trackInfoTask.cancel(true);
                            trackInfoTask = null;
                            pendingItem = null;
                            removeDialog(DIALOG_GETTING_TRACK_INFO);
                        }
                    }
                });
                return progressDialog;
            default:
                return super.onCreateDialog(id);
        }
    }

    /**
     * Scrolls to the row saveListState stored in the activity's own preferences; with nothing
     * stored it goes to the top.
     */
    private void restoreListPosition() {
        SharedPreferences prefs;
        int position;

        prefs = getPreferences(0);
        if (prefs == null) {
            return;
        }

        position = prefs.getInt("listIndex", 0);
        if (layoutManager != null) {
            layoutManager.scrollToPosition(position);
        }
    }

    /**
     * Stores the first fully visible row, or 0 when no row is fully visible, together with the
     * playlist's state name and current index. Without a layout manager nothing is written.
     */
    private void saveListState() {
        SharedPreferences prefs;
        SharedPreferences.Editor editor;
        int firstVisibleItemPosition;

        if (layoutManager == null) {
            return;
        }

        firstVisibleItemPosition = layoutManager.findFirstCompletelyVisibleItemPosition();
        if (firstVisibleItemPosition == RecyclerView.NO_POSITION) {
            firstVisibleItemPosition = 0;
        }

        prefs = getPreferences(0);
        if (prefs != null) {
            editor = prefs.edit();
            if (editor != null) {
                editor.putInt("listIndex", firstVisibleItemPosition);
                if (playlist != null) {
                    editor.putString(PREF_PLAYER_STATE, playlist.state.name());
                    editor.putInt(PREF_CURRENT_TRACK, playlist.getCurrentIndex());
                }
                editor.commit();
            }
        }
    }

    /**
     * Saving on every pause keeps the stored position current for restoreListPosition, however the
     * screen is left.
     */
    @Override
    public void onPause() {
        super.onPause();

        saveListState();
        configChanging = false;
    }

    /**
     * Fills or drives a dialog each time it is shown. For track info, it copies the stored fields
     * into the view. For the spinner, it starts the fetch that suits pendingItem: tag reading for
     * files and assets, a status-page download for streams not known to fail, or an immediate
     * empty result.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);

        TextView titleTextView;
        TextView textView;
        View line;
        View heading;

        switch (id) {
            case DIALOG_TRACK_INFO:
                // After recreation the dialog can be prepared before any data exists. Without the
                // flag, the view is left as it is.
                if (!showingTrackInfo || trackInfoView == null) {
                    return;
                }
                titleTextView = (TextView) trackInfoView.findViewById(R.id.title_text);
                if (titleTextView != null) {
                    titleTextView.setText(trackInfoTitle != null && trackInfoTitle.length() > 0 ? trackInfoTitle
                            : getString(R.string.track_has_no_title));
                }
                // Artist, album, year, stream status and description each have a heading, a
                // divider and a text. The three are shown together when the value is non-empty and
                // hidden together otherwise.
                heading = trackInfoView.findViewById(R.id.artist_heading);
                line = trackInfoView.findViewById(R.id.artist_line);
                textView = (TextView) trackInfoView.findViewById(R.id.artist_text);
                if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }
                    if (textView != null) {
                        textView.setText(trackInfoArtist);
                        textView.setVisibility(View.VISIBLE);
                    }
                }
                else {
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }
                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }
                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                }
                heading = trackInfoView.findViewById(R.id.album_heading);
                line = trackInfoView.findViewById(R.id.album_line);
                textView = (TextView) trackInfoView.findViewById(R.id.album_text);
                if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }
                    if (textView != null) {
                        textView.setText(trackInfoAlbum);
                        textView.setVisibility(View.VISIBLE);
                    }
                }
                else {
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }
                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }
                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                }

                heading = trackInfoView.findViewById(R.id.year_heading);
                line = trackInfoView.findViewById(R.id.year_line);
                textView = (TextView) trackInfoView.findViewById(R.id.year_text);
                if (trackInfoYear != null && trackInfoYear.length() > 0) {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }
                    if (textView != null) {
                        textView.setText(trackInfoYear);
                        textView.setVisibility(View.VISIBLE);
                    }
                }
                else {
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }
                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }
                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                }

                heading = trackInfoView.findViewById(R.id.shoutcast_heading);
                line = trackInfoView.findViewById(R.id.shoutcast_line);
                textView = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }
                    if (textView != null) {
                        textView.setText(trackInfoShoutcast);
                        textView.setVisibility(View.VISIBLE);
                    }
                }
                else {
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }
                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }
                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                }

                heading = trackInfoView.findViewById(R.id.description_heading);
                line = trackInfoView.findViewById(R.id.description_line);
                textView = (TextView) trackInfoView.findViewById(R.id.description_text);
                if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }
                    if (textView != null) {
                        textView.setText(trackInfoDescription);
                        textView.setVisibility(View.VISIBLE);

                        // The scroll is posted because the new text is not laid out yet, and
                        // ScrollView limits scrollTo to the current content height.
                        final ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                        if (scrollView != null) {
                            scrollView.post(new Runnable() {
                                public void run() {
                                    scrollView.scrollTo(0, trackInfoScrollY);
                                }
                            });
                        }
                    }
                }
                else {
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }
                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }
                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                }
                break;
            case DIALOG_GETTING_TRACK_INFO:
                // No item means the fetch already finished or was cancelled before the screen was
                // rebuilt. The spinner is removed through the handler, after this preparation
                // ends, rather than during it.
                if (pendingItem == null) {
                    if (handler != null) {
                        handler.post(new Runnable() {
                            public void run() {
                                removeDialog(DIALOG_GETTING_TRACK_INFO);
                            }
                        });
                    }
                    break;
                }

                // Files and assets have their own tags read in the background.
                if (!pendingItem.type.isLiveStream()) {
                    // Not streaming.
                    final AudioItem currentItem = pendingItem;
                    MetadataListener metadataResponse;

                    pendingItem = currentItem;
                    // Runs when the tag read ends. The results, including a null info, are
                    // applied through the handler on the main thread, and the dialog opens even
                    // when no tags were found.
                    metadataResponse = new MetadataListener() {
                        // Clears the task and pending item before posting, so a save in between
                        // does not report a running fetch.
                        public void onMetadataLoaded(final TrackInfo info) {
                            trackInfoTask = null;
                            pendingItem = null;
                            if (handler != null) {
                                handler.post(new Runnable() {
                                    public void run() {
                                        String title = null;
                                        String artist = null;
                                        String album = null;
                                        String yearStr = null;

                                        removeDialog(DIALOG_GETTING_TRACK_INFO);

                                        // Use extracted metadata
                                        if (info != null) {
                                            title = info.title;
                                            artist = info.artist;
                                            album = info.album;
                                            yearStr = info.year;
                                        }

                                        // An empty or missing tag title falls back to the playlist
                                        // title. Artist, album and year may stay null, and their
                                        // sections are then hidden.
                                        trackInfoTitle = title == null || title.length() == 0 ? currentItem.title : title;
                                        trackInfoArtist = artist;
                                        trackInfoAlbum = album;
                                        trackInfoYear = yearStr;
                                        trackInfoShoutcast = "";
                                        trackInfoDescription = currentItem.description;

                                        // Show the dialog even if there is no info
                                        trackInfoScrollY = 0;
                                        showingTrackInfo = true;
                                        showDialog(DIALOG_TRACK_INFO);
                                    }
                                });
                            }
                        }
                    };

                    // Assets are opened as file descriptors, relative to the playlist folder when
                    // it is non-empty. For example, folder "sounds" and uri "a.mp3" open
                    // "sounds/a.mp3".
                    if (currentItem.isAsset()) {
                        AssetInfoTask assetTask;
                        String assetPath;
                        String folder;

                        assetTask = new AssetInfoTask(metadataResponse);
                        trackInfoTask = assetTask;
                        try {
                            assetPath = currentItem.uri;
                            folder = playlist != null ? playlist.folder : null;
                            if (folder != null && !"".equals(folder)) {
                                assetPath = folder + "/" + assetPath;
                            }
                            assetTask.execute(new AssetFileDescriptor[]{getAssets().openFd(assetPath)});
                        }
                        catch (IOException ioex) {
                            // A failed open still produces a dialog, with the playlist's own title
                            // and description and empty tag fields.
                            ioex.printStackTrace();
                            trackInfoTask = null;
                            pendingItem = null;
                            if (handler != null) {
                                handler.post(new Runnable() {
                                    public void run() {
                                        removeDialog(DIALOG_GETTING_TRACK_INFO);
                                        trackInfoTitle = currentItem.title;
                                        trackInfoArtist = "";
                                        trackInfoAlbum = "";
                                        trackInfoYear = "";
                                        trackInfoShoutcast = "";
                                        trackInfoDescription = currentItem.description;

                                        // Show the dialog even if there is no info
                                        showingTrackInfo = true;
                                        showDialog(DIALOG_TRACK_INFO);
                                    }
                                });
                            }
                        }
                    }
                    else {
                        MetadataLoadTask loadTask;

                        // Any other item is read by its URI.
                        loadTask = new MetadataLoadTask(metadataResponse);
                        trackInfoTask = loadTask;
                        loadTask.execute(new String[]{currentItem.uri});
                    }
                }
                else {
                    // Streaming station
                    if (hasNewHtml(pendingItem.uri)) {
                        // Streams get their status page downloaded unless this URI failed before.
                        final Downloader downloader;
                        final AudioItem currentItem = pendingItem;
                        final String currentUrl = pendingItem.uri;
                        pendingItem = currentItem;

                        downloader = new Downloader(new Downloader.DownloadListener2() {
                            public void onDownloadComplete(DownloadResult downloadResult) {
                                showTrackInfo(currentItem, downloadResult);
                            }

                            public void onDownloadError(String streamUri, int code) {
                                // A stream whose status page can't be had is not asked again;
                                // onDownloadComplete follows with the empty result.
                                lastBadHtml = currentUrl;
                            }
                        });
                        trackInfoTask = downloader;
                        downloader.execute(new String[]{currentUrl});

                    }
                    else {
                        // A stream that failed earlier gets its dialog at once, with the empty
                        // result that showTrackInfo treats as no information.
                        showTrackInfo(pendingItem, DownloadResult.empty());
                        break;
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Each time the menu opens, checks the shuffle and repeat radio entries that match the stored
     * modes.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        Playlist.ShuffleMode shuffleMode;
        MenuItem itemShuffleMode;
        SubMenu subMenuShuffle;
        MenuItem itemShuffle;
        MenuItem itemRepeatMode;
        SubMenu subMenuRepeat;
        int currentRepeatModeId;
        MenuItem itemRepeat;

        itemShuffleMode = menu.findItem(R.id.shuffle_mode);
        if (itemShuffleMode != null) {
            subMenuShuffle = itemShuffleMode.getSubMenu();
            if (subMenuShuffle != null) {
                shuffleMode = getShuffleMode();
                itemShuffle = subMenuShuffle.findItem(
                        shuffleMode == Playlist.ShuffleMode.SEQUENTIAL ?
                                R.id.shuffle_mode_off :
                                R.id.shuffle_mode_on);
                if (itemShuffle != null) {
                    itemShuffle.setChecked(true);
                }
            }
        }

        itemRepeatMode = menu.findItem(R.id.repeat_mode);
        if (itemRepeatMode != null) {
            subMenuRepeat = itemRepeatMode.getSubMenu();
            if (subMenuRepeat != null) {
                Playlist.RepeatMode playlistRepeatMode;

                playlistRepeatMode = getRepeatMode();
                currentRepeatModeId = R.id.repeat_mode_off;
                switch (playlistRepeatMode) {
                    case OFF:
                        currentRepeatModeId = R.id.repeat_mode_off;
                        break;
                    case ONE_TRACK:
                        currentRepeatModeId = R.id.repeat_mode_single;
                        break;
                    case ALL_TRACKS:
                        currentRepeatModeId = R.id.repeat_mode_all;
                        break;
                }

                itemRepeat = subMenuRepeat.findItem(currentRepeatModeId);
                if (itemRepeat != null) {
                    itemRepeat.setChecked(true);
                }
            }
        }

        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Finishes requestStorageThenSet, where the request code is the sound type 1, 2 or 3. An empty
     * grantResults, which the system delivers when the request is interrupted, or a denial does
     * nothing. The pending request is cleared in every case, including codes passed to the base
     * class.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 1:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAsSound(pendingPermissionTrack, RingtoneManager.TYPE_RINGTONE);
                }
                break;
            case 2:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAsSound(pendingPermissionTrack, RingtoneManager.TYPE_NOTIFICATION);
                }
                break;
            case 3:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAsSound(pendingPermissionTrack, RingtoneManager.TYPE_ALARM);
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
        pendingPermissionType = -1;
        pendingPermissionTrack = -1;
    }

    /**
     * When the screen returns from the background, an expandable list is brought up to date from
     * the manager's recorded status. EXPANDED expands again from resources; SAVED reloads the file
     * with the one-day limit of 86,400,000 ms; any other status changes nothing.
     */
    @Override
    protected void onRestart() {
        super.onRestart();

        if (playlistExpandable) {
            AdLoader.reset();
            PlaylistStatus plStatus = Audio409653_PlaylistManager.readStatus(this);
            if (plStatus == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            }
            else if (plStatus == PlaylistStatus.SAVED) {
                loadPlaylist(86400000L);
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle state) {
        super.onRestoreInstanceState(state);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * configChanging is set here during a configuration change and cleared again in onPause.
     */
    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        configChanging = true;
        return super.onRetainCustomNonConfigurationInstance();
    }

    /**
     * Writes the keys that onCreate reads back, so the key strings must stay identical on both
     * sides. The dialog's scroll offset is read from the live view only while the dialog is
     * showing; otherwise no offset is written.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        View scrollView;

        if (pendingItem != null) {
            outState.putParcelable("GettingTrackInfo", pendingItem);
        }
        outState.putString("LastBad7Html", lastBadHtml);
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        if (showingTrackInfo && trackInfoView != null) {
            scrollView = trackInfoView.findViewById(R.id.scrollview);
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

        outState.putBoolean("StartProgressWhenActionReady", startProgressWhenReady);
        outState.putBoolean("NeedRefreshAction", needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);

        // Save the status text (which is not necessarily the track title)
        outState.putString("StatusText", statusText);
    }

    @Override
    public void onStart() {
        super.onStart();
        Intent intent;
        IntentFilter stateFilter;
        IntentFilter ringtoneFilter;
        IntentFilter playlistFilter;

        // Read on every start, so a changed preference applies when the screen returns.
        playerType = PodcastPreferences.getPlayerType(this);

        // The service is bound but not started here. bindRequested blocks a second bind while the
        // first connection is pending.
        if (!serviceBound && !bindRequested) {
            bindRequested = true;
            intent = new Intent("com.mivorio.dev468896.app500418.audio.action.START", null, this, AudioService.class);
            intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 0);
            bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
        }
        if (!cacheBound) {
            intent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.START", null, getApplicationContext(), AudioCacheService.class);
            // Started as well as bound, so downloads go on after onStop unbinds it.
            startService(intent);
            bindService(intent, cacheConnection, Context.BIND_AUTO_CREATE);
        }
        // All three receivers use the local broadcast manager, so only broadcasts sent through it
        // inside this process arrive. Each receiver is created once per start and removed in
        // onStop.
        if (stateReceiver == null) {
            stateFilter = new IntentFilter("com.mivorio.dev468896.app500418.broadcast.STATE_CHANGED");
            stateFilter.addAction("com.mivorio.dev468896.app500418.broadcast.NOW_PLAYING_TEXT_CHANGED");
            stateFilter.addAction("com.mivorio.dev468896.app500418.broadcast.POSITION_CHANGED");
            stateFilter.addAction("com.mivorio.dev468896.app500418.broadcast.TRACK_CHANGED");
            stateFilter.addAction("com.mivorio.dev468896.app500418.broadcast.ERROR");
            stateFilter.addCategory(Intent.CATEGORY_DEFAULT);
            // Store the receiver as a member variable, so we can unregister it on stop.
            stateReceiver = new AudioServiceReceiver();
            if (stateReceiver != null) {
                localBroadcastManager.registerReceiver(stateReceiver, stateFilter);
            }
        }
        if (ringtoneReceiver == null) {
            ringtoneFilter = new IntentFilter("com.mivorio.dev468896.app500418.SetRingtoneService.RINGTONE_SET");
            ringtoneFilter.addAction("com.mivorio.dev468896.app500418.SetRingtoneService.ERROR");
            ringtoneFilter.addCategory(Intent.CATEGORY_DEFAULT);
            // Store the receiver as a member variable, so we can unregister it on stop.
            ringtoneReceiver = new SetRingtoneReceiver();
            if (ringtoneReceiver != null) {
                localBroadcastManager.registerReceiver(ringtoneReceiver, ringtoneFilter);
            }
        }
        if (playlistReceiver == null) {
            playlistFilter = new IntentFilter("com.mivorio.dev468896.app500418.Audio409653.PlaylistManager.broadcast.PLAYLIST_LOADED");
            playlistFilter.addAction("com.mivorio.dev468896.app500418.Audio409653.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            playlistFilter.addAction("com.mivorio.dev468896.app500418.Audio409653.PlaylistManager.broadcast.PLAYLIST_SAVED");
            playlistFilter.addAction("com.mivorio.dev468896.app500418.Audio409653.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            playlistFilter.addAction("com.mivorio.dev468896.app500418.Audio409653.PlaylistManager.broadcast.ERROR");
            playlistFilter.addCategory(Intent.CATEGORY_DEFAULT);
            // Store the receiver as a member variable, so we can unregister it on stop.
            playlistReceiver = new PlaylistManagerReceiver();
            if (playlistReceiver != null) {
                localBroadcastManager.registerReceiver(playlistReceiver, playlistFilter);
            }
        }

        // Runs before the service connects, so the controls first show the idle state;
        // onServiceConnected refreshes them again.
        refreshPlayerUi();
    }

    /**
     * Undoes onStart: saves the playlist, cancels the sync pass, unbinds both services,
     * unregisters the receivers, drops cached views and ends the refresh progress. Each step is
     * guarded, so a stop without a prior connection skips the parts that were never set up.
     */
    @Override
    public void onStop() {
        super.onStop();

        // An expandable list is saved on every stop, unless the manager is already busy saving or
        // expanding.
        if (playlistExpandable && !Audio409653_PlaylistManager.isSavingOrExpanding(this)) {
            savePlaylist();
        }

        if (cacheTask != null) {
            cacheTask.cancel(true);
            cacheTask = null;
        }

        if (serviceBound) {
            unbindService(serviceConnection);
            serviceBound = false;
            bindRequested = false;
        }

        // The cache service is released before unbinding and the reference nulled, so cache
        // actions after this use the intent fallbacks.
        if (cacheBound) {
            AudioCacheService.release(this, cacheService);
            unbindService(cacheConnection);
            cacheBound = false;
            cacheService = null;
        }

        if (stateReceiver != null) {
            localBroadcastManager.unregisterReceiver(stateReceiver);
            stateReceiver = null;
        }

        if (ringtoneReceiver != null) {
            localBroadcastManager.unregisterReceiver(ringtoneReceiver);
            ringtoneReceiver = null;
        }

        if (playlistReceiver != null) {
            localBroadcastManager.unregisterReceiver(playlistReceiver);
            playlistReceiver = null;
        }

        // Views are dropped so the next refresh looks them up again in the current layout.
        trackTitleView = null;
        seekBar = null;

        startRefreshAnimation();
    }

    /**
     * Reflects AudioService broadcasts in the controls. Everything is ignored while the service
     * plays another playlist, so that list's events never reach these controls.
     */
    public class AudioServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if (!isPlayingThisPlaylist()) {
                // Not for us
                return;
            }

            if ("com.mivorio.dev468896.app500418.broadcast.STATE_CHANGED".equals(action)) {
                String playbackStateName = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.STATE");
                intent.getIntExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 0);
                // valueOf needs the extra to be a PlaybackState constant name; a missing or
                // unknown state throws.
                AudioService.PlaybackState playbackState = AudioService.PlaybackState.valueOf(playbackStateName);

                switch (playbackState) {
                    // Stopped: progress and time reset, the play button shows and the blink ends.
                    // A real title is cleared, while the placeholder stays.
                    case Stopped:
                        // Reset progress bar
                        if (seekBar == null) {
                            seekBar = (SeekBar) findViewById(R.id.seekbar);
                        }
                        if (seekBar != null) {
                            seekBar.setProgress(0);
                        }
                        setCurrentTime("0:00");
                        updatePlayPauseButtons(false);
                        resetTimeBlink();
                        // Set the status text (may not be the track title)
                        if (statusText != null && !statusText.equals(getString(R.string.no_track))) {
                            setTrackTitle("");
                        }
                        break;
                    // Playing: a full refresh, which also restarts progress polling.
                    case Playing:
                        refreshPlayerUi();
                        updatePlayPauseButtons(true);
                        resetTimeBlink();
                        break;
                    // Preparing: the pause button shows and progress resets while the new title is
                    // taken from the service.
                    case Preparing:
                        // Update song title
                        if (audioService != null) {
                            setTrackTitle(audioService.getNowPlayingText());
                        }
                        updatePlayPauseButtons(true);
                        resetTimeBlink();
                        if (seekBar != null) {
                            seekBar.setProgress(0);
                        }
                        setCurrentTime("0:00");
                        break;
                    case Paused:
                        updatePlayPauseButtons(false);
                        if (blinker != null) {
                            blinker.start();
                        }
                        break;
                    default:
                        break;
                }

                // Rows show playback state, so the list is redrawn after every state change.
                RecyclerView.Adapter adapter;
                adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
            else if ("com.mivorio.dev468896.app500418.broadcast.POSITION_CHANGED".equals(action)) {
                // Positions pushed by the service update the bar and label directly, without
                // polling.
                int position;
                if (seekBar != null) {
                    position = intent.getIntExtra("com.mivorio.dev468896.app500418.extra.SEEK_POSITION", 0);
                    seekBar.setProgress(position);
                    setCurrentTime(FormatUtils.formatMilliseconds(position));
                }
            }
            else if ("com.mivorio.dev468896.app500418.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String nowPlayingText;
                nowPlayingText = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.NOW_PLAYING_TEXT");
                // An empty text becomes the no_track placeholder. A non-empty text arriving while
                // stopped clears a real title instead of showing that text.
                if (nowPlayingText == null || nowPlayingText.length() == 0) {
                    nowPlayingText = getString(R.string.no_track);
                }
                else if (audioService != null &&
                        audioService.getState() == AudioService.PlaybackState.Stopped &&
                        statusText != null && !statusText.equals(getString(R.string.no_track))) {
                    nowPlayingText = "";
                }
                setTrackTitle(nowPlayingText);
            }
            else if ("com.mivorio.dev468896.app500418.broadcast.TRACK_CHANGED".equals(action)) {

            }
            else if ("com.mivorio.dev468896.app500418.broadcast.ERROR".equals(action)) {
                // An error message replaces the title. Stored as statusText, it is kept by
                // refreshPlayerUi, which replaces only a missing or placeholder title.
                String message = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.ERROR_MESSAGE");
                if (message != null) {
                    setTrackTitle(message);
                }
            }
        }
    }

    public class AudioCacheServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
        }
    }

    public class SetRingtoneReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if ("com.mivorio.dev468896.app500418.SetRingtoneService.RINGTONE_SET".equals(action)) {

            }
            else if ("com.mivorio.dev468896.app500418.SetRingtoneService.ERROR".equals(action)) {

            }
        }
    }

    // Brings the service's playlist in line with a newly loaded one.
    private void syncServicePlaylist(Playlist loadedPlaylist) {
        // Adjusts a freshly loaded playlist to continue the service's playback, then gives it to
        // the service. Callers assign the loaded list to the playlist field before calling, so the
        // matches test compares the service's list with the loaded one. If the service is on a
        // different playlist, nothing changes. Example: service index 3, a different item at 3 in
        // the loaded list, and the playing item found at 5 by indexOf, so the current index
        // becomes 5.
        if (audioService != null && loadedPlaylist != null) {
            Playlist playing = audioService.getPlaylist();
            if (playing != null) {
                // The index and the state of the loaded list are both changed while the Playlist
                // class lock is held.
                synchronized (Playlist.class) {
                    if (!playing.matches((Object) playlist)) {
                        if (!playing.isSamePlaylist(loadedPlaylist)) {
                            return;
                        }

                        int nowPlayingIndex = playing.getCurrentIndex();
                        // The service's index is kept only when the loaded list holds the same
                        // item there. Otherwise the item is searched for by identity, then by URI,
                        // and the index stays -1 if neither search finds it.
                        if (nowPlayingIndex == -1
                                || !AudioItem.areSame(loadedPlaylist.getItem(nowPlayingIndex), audioService.getCurrentItem())) {
                            AudioItem nowPlaying = audioService.getCurrentItem();
                            if (nowPlaying != null) {
                                nowPlayingIndex = loadedPlaylist.indexOf(nowPlaying);
                                if (nowPlayingIndex == -1) {
                                    nowPlayingIndex = loadedPlaylist.indexOfUri(nowPlaying.uri);
                                }
                            }
                            else {
                                nowPlayingIndex = -1;
                            }
                        }

                        // When no index is found (-1), the loaded list keeps its own current
                        // index.
                        if (loadedPlaylist.isValidIndex(nowPlayingIndex)) {
                            loadedPlaylist.setCurrentIndex(nowPlayingIndex);
                        }
                    }
                    // The playback state is copied even when the two lists already match.
                    loadedPlaylist.state = audioService.getState();
                }
            }
            // Set the service's state to what we just determined above.
            audioService.setPlaylist(loadedPlaylist);
            // This point is also reached when the service had no playlist at all, so a service
            // without one receives the loaded list. The player type is set to 0 on every
            // hand-over.
            audioService.playerType = 0;
        }
    }

    /**
     * Handles playlist manager results. LOADED and EXPANDED both take the list from the manager's
     * static slot, apply the stored modes, sync it with the service and redraw; LOADED also writes
     * it back and refreshes the controls. NOT_LOADED falls back to expansion, and an expansion
     * error ends the refresh progress.
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action;
            String statusName;
            PlaylistStatus status;
            Playlist.RepeatMode repeatMode;
            Playlist.ShuffleMode shuffleMode;

            action = intent.getAction();
            if ("com.mivorio.dev468896.app500418.Audio409653.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
                Playlist loadedPlaylist;
                // Computed before the field is replaced, so it compares the service with the
                // previous list. It is true when the service has no list or plays the old one.
                boolean isPlaying = audioService != null
                        && (audioService.getPlaylist() == null || audioService.getPlaylist().isSamePlaylist(playlist));
                repeatMode = getRepeatMode();
                shuffleMode = getShuffleMode();
                loadedPlaylist = Audio409653_PlaylistManager.getCurrentPlaylist();

                if (loadedPlaylist != null) {

                    playlist = loadedPlaylist;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;

                    syncServicePlaylist(playlist);

                    refreshPlaylistAdapter();
                    updateShuffleIndicator(getShuffleMode());
                    updateRepeatIndicator(getRepeatMode());
                    // The loaded list, with the modes just applied, is written back to the file.
                    savePlaylist();

                    if (isPlaying) {
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 0;
                    }

                    // The controls and the blink are brought back in line after the list object
                    // changed under them.
                    refreshPlayerUi();
                    if (audioService != null && isPlayingThisPlaylist() &&
                            audioService.getState() == AudioService.PlaybackState.Paused) {
                        if (blinker != null) {
                            blinker.start();
                        }
                    }
                }
            }
            else if ("com.mivorio.dev468896.app500418.Audio409653.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
                // No usable saved file, so the list is rebuilt from resources, which ends in
                // PLAYLIST_EXPANDED.
                expandPlaylist();
            }
            else if ("com.mivorio.dev468896.app500418.Audio409653.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
                Playlist loadedPlaylist;
                boolean isPlaying = audioService != null
                        && (audioService.getPlaylist() == null || audioService.getPlaylist().isSamePlaylist(playlist));
                repeatMode = getRepeatMode();
                shuffleMode = getShuffleMode();
                loadedPlaylist = Audio409653_PlaylistManager.getCurrentPlaylist();

                if (loadedPlaylist != null) {

                    playlist = loadedPlaylist;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;

                    syncServicePlaylist(playlist);

                    refreshPlaylistAdapter();
                    updateShuffleIndicator(getShuffleMode());
                    updateRepeatIndicator(getRepeatMode());

                    if (isPlaying) {
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 0;
                    }

                }
                // The progress ends even when the manager's slot was empty.
                startRefreshAnimation();
            }
            else if ("com.mivorio.dev468896.app500418.Audio409653.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {

            }
            else if ("com.mivorio.dev468896.app500418.Audio409653.PlaylistManager.broadcast.ERROR".equals(action)) {
                statusName = intent.getStringExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.STATUS");
                if (statusName != null) {
                    // valueOf throws for an unknown status name; of the known statuses, only
                    // ERROR_EXPANDING has an effect.
                    status = PlaylistStatus.valueOf(statusName);
                    switch (status) {
                        case ERROR_EXPANDING:
                            startRefreshAnimation();
                            break;
                        default:
                            break;
                    }
                }
            }
        }
    }

    @Override
    protected void onUserLeaveHint() {
    }

    @Override
    public void onDestroy() {
        // Cancels any info fetch and stops the blink before the activity goes away. The service
        // reference is dropped, since onStop already unbound it.
        if (trackInfoTask != null) {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }
        pendingItem = null;
        audioService = null;
        if (blinker != null) {
            blinker.stop();
        }

        super.onDestroy();
    }

    /**
     * Starts a track by index. The local cursor moves first, then the adapter supplies the item.
     * Nothing is sent when the adapter has no item there or no service is bound; otherwise the
     * service receives this playlist and a play intent carrying the index.
     */
    private void playTrack(int position) {
        AudioItem audioItem;

        if (playlist != null) {
            playlist.setCurrentIndex(position);
        }

        RecyclerView.Adapter adapter;
        PlaylistAdapter2 playlistAdapter;
        adapter = recyclerView.getAdapter();
        if (adapter != null) {
            playlistAdapter = (PlaylistAdapter2) adapter;
            audioItem = playlistAdapter.getItem(position);
        }
        else {
            audioItem = null;
        }

        if (audioItem == null || audioService == null) {
            return;
        }

        audioService.setPlaylist(playlist);
        audioService.playerType = 0;
        audioService.setAutoPlay(false);
        Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
        intent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", position);
        startService(intent);
        // The title view is dropped, so the next setTrackTitle looks it up again.
        trackTitleView = null;
        // If the binding was lost, binding again with the same intent restores the connection, and
        // onServiceConnected then refreshes the controls; otherwise they are refreshed at once.
        if (!serviceBound) {
            bindRequested = true;
            bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
        }
        else {
            refreshPlayerUi();
        }
    }

    /**
     * A row tap starts that track; negative positions are ignored.
     */
    @Override
    public final void onItemClick(int position) {
        if (position < 0) {
            return;
        }

        playTrack(position);

        buildEventName();
        getString(R.string.Audio409653_activity_title);
    }

    /**
     * Before API 23 the WRITE_SETTINGS permission is granted at install, so nothing needs asking.
     * From 23 on, Settings.System.canWrite reports the user's choice.
     */
    private boolean canWriteSettings() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        else {
            return Settings.System.canWrite(this);
        }
    }

    /**
     * Maps the three RingtoneManager types to display names for toasts. Any other type throws
     * IllegalArgumentException, and the callers pass only these three.
     */
    private String getSoundTypeName(int ringtoneType) {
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
                throw new IllegalArgumentException("Invalid type: " + String.valueOf(ringtoneType));
        }

        return getString(resId);
    }

}
