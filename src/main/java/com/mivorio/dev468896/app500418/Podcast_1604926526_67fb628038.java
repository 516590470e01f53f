/*
 * Shows a podcast's episodes in a list and lets the user play, stream, download, rewind, delete,
 * share or inspect each one through two bound services, one for audio playback and one for the
 * audio cache. The playlist is either built directly from resource arrays in onCreate, or loaded
 * and expanded by a separate playlist manager service, which answers with local broadcasts that
 * PlaylistManagerReceiver turns into a new playlist and a refreshed adapter. onStart binds both
 * services and registers four local receivers, and onStop undoes all of it, so service callbacks
 * and broadcasts arrive only while the screen is visible. Each service connection and each cache
 * file load starts a CacheSyncTask that matches cache entries against files on disk and the track
 * now playing, then redraws the list. Track info dialogs are filled from a background metadata or
 * stream status fetch, and their contents are kept in fields that are saved and restored across
 * recreation.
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
 * Serves as the click listener for the transport buttons and as both the item click and context
 * menu listener that PlaylistAdapter2 calls back; refreshAdapter passes this activity to the
 * adapter's constructor three times for these roles.
 */
public class Podcast_1604926526_67fb628038 extends MivorioActivity
        implements View.OnClickListener, PlaylistAdapter2.ContextMenuListener, PlaylistAdapter2.ItemClickListener {
    /**
     * Ids handed to showDialog, onCreateDialog and onPrepareDialog: DIALOG_TRACK_INFO shows the
     * fetched details, while DIALOG_GETTING_TRACK_INFO is an indeterminate progress dialog whose
     * onPrepareDialog pass starts the fetch itself.
     */
    private static final int DIALOG_TRACK_INFO = 2;
    private static final int DIALOG_GETTING_TRACK_INFO = 3;
    /**
     * Bundle keys written in onSaveInstanceState and read back in onCreate; renaming one would
     * drop that piece of state across a rotation, because the old and new instance must agree on
     * the key.
     */
    private static final String SHOWING_TRACK_INFO = "ShowingTrackInfo";
    private static final String GETTING_TRACK_INFO = "GettingTrackInfo";
    private static final String LAST_BAD_7_HTML = "LastBad7Html";
    private static final String TRACK_INFO_TITLE = "TrackInfoTitle";
    private static final String TRACK_INFO_ALBUM = "TrackInfoAlbum";
    private static final String TRACK_INFO_ARTIST = "TrackInfoArtist";
    private static final String TRACK_INFO_YEAR = "TrackInfoYear";
    private static final String TRACK_INFO_SHOUTCAST = "TrackInfoShoutcast";
    private static final String TRACK_INFO_DESCRIPTION = "TrackInfoDescription";
    private static final String TRACK_INFO_SCROLL_Y = "TrackInfoScrollY";
    /**
     * Request code for the system write settings screen; it is kept apart from the values 1 to 3,
     * which double as runtime permission request codes and as the pending ringtone type marker.
     */
    private static final int REQUEST_CODE_CHANGE_SETTING = 50;
    private static final String START_PROGRESS_WHEN_ACTION_READY = "StartProgressWhenActionReady";
    private static final String REFRESH_ACTION_NEEDED = "NeedRefreshAction";
    private static final String PLAYLIST_IS_EXPANDABLE = "PlaylistIsExpandable";
    /**
     * Formatted by eventKey with the lowercased activity type, so "%s_event" with "podcast" gives
     * "podcast_event".
     */
    protected static final String EVENT_KEY_FORMAT = "%s_event";
    private static final String STATUS_TEXT = "StatusText";
    /**
     * SharedPreferences keys written by saveState into this activity's own preference file;
     * restoreScrollPosition reads back only LIST_INDEX_KEY.
     */
    private static final String PLAYER_STATE_KEY = "playerState";
    private static final String CURRENT_TRACK_KEY = "currentTrack";
    private static final String LIST_INDEX_KEY = "listIndex";
    /**
     * Each of these codes is both a permission request code and the value kept in
     * pendingRequestCode; onRequestPermissionsResult and requestStoragePermission map 1, 2 and 3
     * to the ringtone, notification and alarm types of RingtoneManager.
     */
    private static final int REQUEST_CODE_RINGTONE = 1;
    private static final int REQUEST_CODE_NOTIFICATION = 2;
    private static final int REQUEST_CODE_ALARM = 3;

    /**
     * Static, so its value is shared by every instance of this activity; when false,
     * onCreateItemContextMenu leaves out both download items while the cancel and stream items are
     * still offered.
     */
    private static boolean downloadMenuEnabled = true;

    private static MivorioActivity.AdHelper adGate = new MivorioActivity.AdHelper();

    /**
     * True from the moment the track info dialog is shown until its OK button or cancel clears it;
     * it is saved in instance state, makes onPrepareDialog fill the dialog, and makes onCreate ask
     * for the playlist with a max age of 0 instead of 24 hours.
     */
    boolean showingTrackInfo;
    /**
     * Contents of the track info dialog, set by startTrackInfo or by the metadata listener just
     * before showDialog and read by onPrepareDialog; they are saved and restored so a recreated
     * activity shows the same text and scroll offset.
     */
    int trackInfoScrollY;
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * The item whose info is being fetched. It is saved in instance state when non-null, and
     * onCreate then treats the dialog as being restored; onPrepareDialog for the progress dialog
     * reads it to decide whether to start a fetch or to dismiss.
     */
    AudioItem pendingItem;
    /**
     * The running info fetch, cancelled when the progress dialog is cancelled and in onDestroy; it
     * is cleared as soon as a result is delivered.
     */
    TrackInfoTask pendingTask;
    /**
     * The uri of the last live stream whose status lookup gave a null or empty result, so
     * isNewHtml can skip fetching it again; it is written from the download callback and kept
     * volatile so the write is visible to the next reader on any thread.
     */
    volatile String lastBadHtml;
    /**
     * Passed to ActivityUtils.getActivityTitle when share text has to fall back to the activity
     * title; this class only ever gives it the value -1.
     */
    int contextPosition = -1;
    /**
     * Remembers which ringtone type and which track a permission flow is for while dialogs, the
     * settings screen and the system permission prompt are in between; -1 in either means no flow,
     * and every exit path resets both.
     */
    private int pendingRequestCode = -1;
    private int pendingTrackIndex = -1;
    private int playbackPosition;
    protected RecyclerView recyclerView;
    protected LinearLayoutManager layoutManager;
    private View trackInfoView;
    private MenuItem refreshMenuItem;
    /**
     * True when a refresh was started while the refresh menu item did not exist yet;
     * onCreateOptionsMenu then expands the item, and stopRefreshing clears the flag. It is saved
     * in instance state so a spinner survives rotation.
     */
    private boolean refreshInProgress;
    /**
     * Decides whether onCreateOptionsMenu keeps the refresh item; it is set whenever the playlist
     * is expandable and is saved in instance state.
     */
    private boolean needRefreshAction;
    /**
     * True when the track arrays describe a playlist that the manager service must expand, as
     * opposed to one built directly; it gates the save in onStop and the reload or re-expansion in
     * onRestart.
     */
    private boolean playlistExpandable;
    /**
     * Cleared in onCreate; when set, onServiceConnected and refreshAdapter start track 0 once, and
     * each of them clears it after acting.
     */
    private boolean autoStartPending;
    /**
     * The playlist shown in the list. PlaylistManagerReceiver replaces it after each load or
     * expansion, and onServiceConnected swaps it for the service's own instance when both describe
     * the same playlist.
     */
    private Playlist playlist;
    private CacheSnapshot cacheProvider;
    private PlayerType playerType = PlayerType.STREAM;
    private Toast toast = null;
    private int defaultFlags = -536870913;
    private int fallbackFlags = -536870913;
    /**
     * audioBound is true between onServiceConnected and the unbind in onStop; audioBinding stays
     * true from bindService until that unbind, so onStart does not issue a second bind while the
     * first is still pending.
     */
    private boolean audioBound = false;
    private boolean audioBinding = false;

    private AudioService audioService;
    private AudioServiceReceiver audioReceiver;

    /**
     * Set in onRetainCustomNonConfigurationInstance, which runs only during a configuration
     * change, and cleared again in onPause.
     */
    private boolean configChanging;

    /**
     * Gates for the context menu actions: the first three guard groups 1 to 3 in
     * onContextItemSelected, shareAllowed adds and handles group 4, and shareMenuVisible keeps the
     * share action in the options menu.
     */
    private boolean ringtoneAllowed = false;
    private boolean notificationAllowed = false;
    private boolean alarmAllowed = false;
    private boolean shareAllowed = true;
    private boolean shareMenuVisible = true;

    private AudioCacheService cacheService;
    private boolean cacheBound;
    /**
     * Set once onStart has started and bound the cache service, so a second onStart before the
     * connection arrives does not bind again; onStop clears it together with cacheBound.
     */
    private boolean cacheStarted;
    private AudioCacheServiceReceiver cacheReceiver;
    private SetRingtoneReceiver ringtoneReceiver;
    private PlaylistManagerReceiver playlistReceiver;
    /**
     * The latest CacheSyncTask; each new start replaces the reference without cancelling the older
     * task, and only the task held here is cancelled in onStop.
     */
    private CacheSyncTask syncTask;
    private SeekBar seekBar;
    private TextView currentTimeView;
    private boolean blinkVisible = false;
    private TextView trackTitleView;
    private String statusText;
    /**
     * Created on the main thread with the activity, so runnables posted to it from fetch callbacks
     * run on the UI thread where dialogs may be shown and removed.
     */
    private final Handler handler = new Handler();
    private int displayRotation = -1;
    /**
     * Track index from the launching intent's "AutoPlayTrack" extra, or -1 for none; whichever of
     * onServiceConnected and refreshAdapter acts on it first resets it to -1, so it plays at most
     * once.
     */
    private int autoPlayTrack = -1;
    private LocalBroadcastManager broadcastManager;
    /**
     * Handles the audio service binding. When the service has no playlist it is given this one;
     * when it already plays the same playlist the activity adopts the service's instance, so the
     * list shows the service's current track and state; a different playlist in the service is
     * left alone.
     */
    private ServiceConnection audioConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            // The binder is expected to be a WeakBinder, and its reference can yield null once the
            // service is gone, which is why the block below also checks audioService for null.
            audioService = (AudioService) ((WeakBinder) service).reference.get();
            audioBound = true;
            if (playlist != null && audioService != null) {
                final Playlist servicePlaylist = audioService.getPlaylist();
                // A missing or empty service playlist is replaced by ours, with auto play turned
                // on.
                if (servicePlaylist == null || servicePlaylist.size() == 0) {
                    audioService.setPlaylist(playlist);
                    audioService.playerType = 2;
                    audioService.setAutoPlay(true);
                } else {
                    // Taking the service's instance means later index changes made by the service
                    // are seen directly by this activity and its adapter.
                    if (playlist.isSamePlaylist(servicePlaylist)) {
                        playlist = servicePlaylist;
                        audioService.playerType = 2;
                        audioService.setAutoPlay(true);
                        PlaylistAdapter2 adapter = (PlaylistAdapter2) recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.setPlaylist(servicePlaylist);
                        }
                    }
                }
                // A fresh sync marks the row of the track now playing as playing, streaming or
                // paused.
                syncTask = new CacheSyncTask();
                if (syncTask != null) {
                    syncTask.execute();
                }
                // A track index from the launch intent wins over autoStartPending; both are
                // cleared afterwards so refreshAdapter will not start playback a second time.
                if (autoPlayTrack >= 0) {
                    playTrack(autoPlayTrack);
                    autoPlayTrack = -1;
                    autoStartPending = false;
                } else if (autoStartPending) {
                    playTrack(0);
                    autoStartPending = false;
                }
            }
            // Rebuilds the menu because goto_current_track visibility depends on audioService
            // being set.
            supportInvalidateOptionsMenu();
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            audioBound = false;
        }
    };
    /**
     * Handles the cache service binding: it selects the cache files, gives the adapter the cache
     * so rows can show download state, and resyncs cache state with the playlist.
     */
    private ServiceConnection cacheConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            cacheService = (AudioCacheService) ((WeakBinder) service).reference.get();
            cacheBound = true;
            // The same mergeAndDelete and setCurrentFile pair runs again in onStart when the
            // service is already bound; a LOADED broadcast for either of these two file names
            // later makes AudioCacheServiceReceiver resync.
            cacheService.mergeAndDelete("audio_cache.dat");
            cacheService.setCurrentFile("Podcast_1604926526_67fb628038_cache.dat");
            if (audioService != null) {
                // Auto play is switched on only when the service already plays this same playlist.
                if (playlist != null && playlist.isSamePlaylist(audioService.getPlaylist())) {
                    audioService.setAutoPlay(true);
                }
            }
            final PlaylistAdapter2 adapter = (PlaylistAdapter2) recyclerView.getAdapter();
            if (adapter != null) {
                adapter.setCache(cacheService);
            }
            syncTask = new CacheSyncTask();
            if (syncTask != null) {
                syncTask.execute();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            // The adapter stops reading cache state as soon as the cache service goes away.
            cacheBound = false;
            cacheProvider = null;
            final PlaylistAdapter2 adapter = (PlaylistAdapter2) recyclerView.getAdapter();
            if (adapter != null) {
                adapter.setCache((CacheSnapshot) null);
            }
        }

    };

    /**
     * Each tick flips the elapsed time view between visible and invisible, giving a blinking time
     * display; nothing happens while that view is not found.
     */
    private BlinkTimer blinker = new BlinkTimer(new Runnable() {

        @Override
        public void run() {
            if (currentTimeView != null) {
                currentTimeView.setVisibility(blinkVisible ? View.VISIBLE : View.INVISIBLE);
                blinkVisible = !blinkVisible;
            }
        }

    });
    /**
     * Refreshes the seek bar and the elapsed time text from the service's position and reposts
     * itself every 1000 ms while the service reports playing, so the loop ends by itself when
     * playback stops or pauses.
     */
    private Runnable progressUpdater = new Runnable() {

        @Override
        public void run() {
            int iPos = 0;
            if (audioService != null) {
                if (seekBar != null) {
                    String sPos = null;
                    iPos = audioService.getPosition();
                    // A position of -1 means none is available: the bar is then set to -1 and the
                    // text to "0:00" instead of a formatted time.
                    if (iPos != -1) {
                        seekBar.setProgress(iPos);
                        sPos = FormatUtils.formatMilliseconds(iPos);
                        if (currentTimeView == null) {
                            currentTimeView = (TextView) findViewById(R.id.time_current);
                        }
                        if (currentTimeView != null) {
                            currentTimeView.setText(sPos);
                        }
                    } else {
                        seekBar.setProgress(iPos);
                        if (currentTimeView == null) {
                            currentTimeView = (TextView) findViewById(R.id.time_current);
                        }
                        if (currentTimeView != null) {
                            sPos = "0:00";
                            currentTimeView.setText(sPos);
                        }
                    }
                    if (audioService.isPlaying()) {
                        // Posted on the seek bar, so no further updates are queued once isPlaying
                        // turns false; onStop nulls seekBar, which stops the loop at its next run.
                        seekBar.postDelayed(progressUpdater, 1000);
                    }
                }
            }
        }

    };

    /**
     * Collapses the refresh item's action view, which ends the spinner, and clears
     * refreshInProgress so the next menu rebuild does not expand it again.
     */
    private void stopRefreshing() {
        if (refreshMenuItem != null) {
            android.support.v4.view.MenuItemCompat.collapseActionView(refreshMenuItem);
        }
        refreshInProgress = false;
    }

    /**
     * The intent carries only the file name, so the playlist is handed over through the manager's
     * static setCurrentPlaylist before the SAVE request is started; PLAYLIST_SAVED comes back as a
     * broadcast.
     */
    private void savePlaylist() {
        Intent intent = new Intent("com.mivorio.dev468896.app500418.Podcast_1604926526_67fb628038.PlaylistManager.action.SAVE", null, Podcast_1604926526_67fb628038.this, Podcast_1604926526_67fb628038_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME", "Podcast_1604926526_67fb628038_playlist.json");
        Podcast_1604926526_67fb628038_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }

    /**
     * Callers pass a fresh RequestCodes.next() id because, with flags 0, a PendingIntent whose id
     * and intent match an existing one is reused with its old extras, which would play the wrong
     * track.
     */
    static PendingIntent createPlayPendingIntent(final Context context, final Playlist playlist, final int trackIndex, final String title, final int pendingIntentId) {
        final Intent intent = buildPlayIntent(context, playlist, trackIndex, title);
        return PendingIntent.getService(context, pendingIntentId, intent, 0);
    }

    /**
     * Builds the PLAY intent for AudioService with the track index, player type 2, the playlist id
     * when there is one, the manager's action prefix and a non-empty title, plus a PendingIntent
     * that starts the manager's load of the saved playlist file, so the service can get the
     * playlist back without this activity.
     */
    private static Intent buildPlayIntent(final Context context, final Playlist playlist, final int trackIndex, final String title) {
        final Intent intent = new Intent("com.mivorio.dev468896.app500418.audio.action.PLAY", null, context, AudioService.class);
        intent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", trackIndex);
        intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
        if (playlist != null) {
            intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYLIST_ID", playlist.id);
        }
        intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYLIST_MANAGER_PREFIX", Podcast_1604926526_67fb628038_PlaylistManager.getActionPrefix());
        if (title != null && !title.isEmpty()) {
            intent.putExtra("com.mivorio.dev468896.app500418.extra.TITLE", title);
        }
        final Intent loadIntent = Podcast_1604926526_67fb628038_PlaylistManager.createLoadIntent(context, "Podcast_1604926526_67fb628038_playlist.json");
        final PendingIntent loadPendingIntent = PendingIntent.getService(context, RequestCodes.next(), loadIntent, 0);
        intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYLIST_LOAD_INTENT", loadPendingIntent);
        return intent;
    }

    /**
     * Builds share text for one item. With a title, optional artist, album and date go in
     * parentheses, joined by commas, and the uri follows after a space: title "Ep 1", artist
     * "Ann", album "Live", no date gives "Ep 1 (Ann, Live) " plus the uri. Without a title only
     * the uri is used, and the result is always wrapped in the listening_to string.
     */
    private String buildTrackLabel(final AudioItem item) {
        String label = "";
        if (item != null) {
            final String title = item.title;
            if (title != null && title.length() > 0) {
                final String artist = item.artist;
                final String album = item.album;
                final String releaseDate = item.date;
                final boolean hasArtist = (artist != null && artist.length() > 0);
                final boolean hasAlbum = (album != null && album.length() > 0);
                final boolean hasReleaseDate = (releaseDate != null && releaseDate.length() > 0);
                String details = title;
                if (hasArtist || hasAlbum || hasReleaseDate) {
                    details += " (";
                    if (hasArtist) {
                        details += artist;
                        if (hasAlbum) {
                            details += ", ";
                            details += album;
                        }
                        if (hasReleaseDate) {
                            final Date date = DateParser.parse(releaseDate);
                            details += ", ";
                            // FORMAT_SHOW_DATE with FORMAT_ABBREV_ALL formats only the date, with
                            // abbreviated month and weekday names and no time of day.
                            details += DateUtils.formatDateTime(this, date.getTime(), (DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL));
                        }
                    } else if (hasAlbum) {
                        details += album;
                        if (hasReleaseDate) {
                            final Date date = DateParser.parse(releaseDate);
                            details += ", ";
                            details += DateUtils.formatDateTime(this, date.getTime(), (DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL));
                        }
                    } else if (hasReleaseDate) {
                        final Date date = DateParser.parse(releaseDate);
                        details += DateUtils.formatDateTime(this, date.getTime(), (DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL));
                    }
                    details += ")";
                }
                label = details;
                if (label.length() > 0) {
                    label += " ";
                }
                label += item.uri;
            } else {
                final String source = item.uri;
                if (source != null && source.length() > 0) {
                    label = item.uri;
                }
            }
        }
        return getString(R.string.listening_to, label);
    }

    /**
     * Asks the manager service to load the saved playlist file with the given max age in
     * milliseconds; the answer arrives as PLAYLIST_LOADED, or as PLAYLIST_NOT_LOADED, which makes
     * PlaylistManagerReceiver expand the playlist from its resources instead.
     */
    private void loadPlaylist(final long maxAgeMillisecs) {
        Intent intent = new Intent("com.mivorio.dev468896.app500418.Podcast_1604926526_67fb628038.PlaylistManager.action.LOAD", null, Podcast_1604926526_67fb628038.this, Podcast_1604926526_67fb628038_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME", "Podcast_1604926526_67fb628038_playlist.json");
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillisecs);
        startService(intent);
    }

    /**
     * Receives the result of a live stream status lookup. The pending fields are cleared at once,
     * and the dialog work is posted to the main thread. With a result, the title becomes the item
     * title, two line separators and the current song title, and the stream block lists status,
     * listeners, peak, maximum and bitrate. Artist, album and year are blanked because a status
     * result carries none of them.
     */
    private void startTrackInfo(final AudioItem item, final DownloadResult result) {
        pendingTask = null;
        pendingItem = null;
        if (handler != null) {
            handler.post(new Runnable() {

                @Override
                public void run() {
                    // The progress dialog is removed, not just dismissed, so the next showDialog
                    // creates a fresh one, and its onPrepareDialog then starts a new fetch for the
                    // next item.
                    removeDialog(DIALOG_GETTING_TRACK_INFO);
                    String shoutcast = "";
                    // Identity check against DownloadResult.empty(), the value onPrepareDialog
                    // passes when it skips the lookup for a uri that failed before.
                    if (result != null && result != DownloadResult.empty()) {
                        final String eol = System.getProperty("line.separator");
                        String c = "";
                        if (result.getSongTitle().length() > 0) {
                            c = item.title + eol + eol + result.getSongTitle();
                        } else {
                            c = item.title;
                        }
                        trackInfoTitle = c;
                        // A non-zero online value is reported as online, and zero as offline.
                        shoutcast = getString(result.online != 0
                                ? R.string.metadata_status_online : R.string.metadata_status_offline) + eol;
                        shoutcast += getString(R.string.metadata_current_listeners, result.currentListeners, result.uniqueListeners) + eol;
                        shoutcast += getString(R.string.metadata_peak_listeners, result.peakListeners) + eol;
                        shoutcast += getString(R.string.metadata_max_listeners, result.maxListeners) + eol;
                        shoutcast += getString(R.string.metadata_bitrate, result.bitrate);
                    } else {
                        trackInfoTitle = item.title;
                    }
                    trackInfoShoutcast = shoutcast;
                    trackInfoArtist = "";
                    trackInfoAlbum = "";
                    trackInfoYear = "";
                    trackInfoDescription = item.description;
                    // A new dialog opens at the top; onPrepareDialog scrolls the description to
                    // this value after layout.
                    trackInfoScrollY = 0;
                    showingTrackInfo = true;
                    showDialog(DIALOG_TRACK_INFO);
                    isNewHtml(item.uri);
                }

            });
        }
    }

    /**
     * Applies a repeat mode to the service and to the playlist, stores its enum name under
     * REPEAT_MODE, and shows the message when it is non-empty. One Toast is reused, so quick
     * repeated changes replace its text instead of queuing several toasts.
     */
    private void setRepeatMode(final Playlist.RepeatMode repeatMode,
                               final String message) {
        if (audioService != null) {
            audioService.setRepeatMode(repeatMode);
        }
        if (playlist != null) {
            playlist.repeatMode = repeatMode;
        }
        SharedPreferences prefs = getSharedPreferences("com.mivorio.dev468896.app500418.SoundBoardActivity", Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", repeatMode.name());
                // commit writes the preference synchronously on the calling thread and reports
                // whether the write succeeded.
                editor.commit();
            }
        }
        if (message != null) {
            if (message.length() > 0
             && message != null
             && message.length() > 0) {
                if (toast == null) {
                    toast = Toast.makeText(Podcast_1604926526_67fb628038.this, "", Toast.LENGTH_SHORT);
                }
                if (toast != null) {
                    toast.setText(message);
                    toast.show();
                }
            }
        }
    }

    /**
     * Both buttons are wired to the same listener, which switches on the button id it receives;
     * the cancel listener covers dismissal by back or by touching outside, which reaches no
     * button.
     */
    private void showConfirmDialog(final String message, final DialogInterface.OnClickListener okListener, final DialogInterface.OnCancelListener cancelListener) {
        new AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, okListener)
                .setNegativeButton(android.R.string.cancel, okListener)
                .setOnCancelListener(cancelListener)
                .create().show();
    }

    /**
     * True only for a non-null value different from lastBadHtml: if lastBadHtml is "a", then "a"
     * gives false and onPrepareDialog shows the dialog without a fetch, "b" gives true, and null
     * always gives false.
     */
    private boolean isNewHtml(String html) {
        boolean isNew = false;
        if (html != null) {
            isNew = !html.equals(lastBadHtml);
        }
        return isNew;
    }

    /**
     * Records the pending request, then either shows a rationale dialog, asks the system directly,
     * or, when storage access is already granted, sets the sound right away and clears the pending
     * state. A system answer arrives in onRequestPermissionsResult with pendingRequestCode as its
     * request code.
     */
    private void requestStoragePermission(final int requestCode, final int position) {
        pendingRequestCode = requestCode;
        pendingTrackIndex = position;
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                final String message = getString(R.string.file_save_permission_request);
                final DialogInterface.OnClickListener okListener = new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(final DialogInterface dialog, final int which) {
                        switch (which) {
                            // Only the positive button goes on to the system prompt; the negative
                            // button, any other button and a cancel all drop the pending request.
                            case DialogInterface.BUTTON_POSITIVE:
                                ActivityCompat.requestPermissions(Podcast_1604926526_67fb628038.this,
                                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                        pendingRequestCode);
                                break;
                            default:
                                pendingRequestCode = -1;
                                pendingTrackIndex = -1;
                                break;
                            case DialogInterface.BUTTON_NEGATIVE:
                                pendingRequestCode = -1;
                                pendingTrackIndex = -1;
                                break;
                        }
                    }

                };
                final DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {

                    @Override
                    public void onCancel(final DialogInterface dialog) {
                        pendingRequestCode = -1;
                        pendingTrackIndex = -1;
                    }

                };
                showConfirmDialog(message, okListener, cancelListener);
            } else {
                // No rationale is needed, so the system prompt is shown directly and its answer
                // comes back through onRequestPermissionsResult.
                ActivityCompat.requestPermissions(Podcast_1604926526_67fb628038.this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        pendingRequestCode);
            }
        } else {
            // Storage access is already granted, so the request code picks the ringtone type
            // directly and no permission callback will follow.
            switch (requestCode) {
                case REQUEST_CODE_RINGTONE:
                    setRingtone(position, RingtoneManager.TYPE_RINGTONE);
                    break;
                case REQUEST_CODE_NOTIFICATION:
                    setRingtone(position, RingtoneManager.TYPE_NOTIFICATION);
                    break;
                case REQUEST_CODE_ALARM:
                    setRingtone(position, RingtoneManager.TYPE_ALARM);
                    break;
                default:
                    break;
            }
            pendingRequestCode = -1;
            pendingTrackIndex = -1;
        }
    }

    /**
     * Keeps the text in statusText, which is saved in instance state and restored in onCreate, and
     * shows it in the title view, found on first use and cached; playTrack and onStop null the
     * cache so the next call looks the view up again.
     */
    private void setTrackTitle(final String title) {
        statusText = title;
        if (trackTitleView == null) {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(title);
        }
    }

    /**
     * From Android M on, writing system settings needs a separate grant checked with
     * Settings.System.canWrite; on earlier versions the permission is granted at install, so this
     * returns true.
     */
    private boolean canWriteSettings() {
        boolean can = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            can = Settings.System.canWrite(this);
        } else {
            can = true;
        }
        return can;
    }

    /**
     * Shows a confirm dialog and, on OK, opens the system write settings screen for this package
     * with request code 50; onActivityResult then re-checks the grant and continues with the
     * storage permission for the remembered track.
     */
    private void requestSettingsPermission(int requestCode, int position) {
        pendingRequestCode = requestCode;
        pendingTrackIndex = position;

        final String message = getString(R.string.write_settings_permission_request);
        final DialogInterface.OnClickListener okListener = new DialogInterface.OnClickListener() {

            @Override
            public void onClick(final DialogInterface dialog, final int which) {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                        intent.setData(Uri.parse("package:com.mivorio.dev468896.app500418"));
                        startActivityForResult(intent, REQUEST_CODE_CHANGE_SETTING);
                        break;
                    default:
                        pendingRequestCode = -1;
                        pendingTrackIndex = -1;
                        break;
                    case DialogInterface.BUTTON_NEGATIVE:
                        pendingRequestCode = -1;
                        pendingTrackIndex = -1;
                        break;
                }
            }

        };
        final DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(final DialogInterface dialog) {
                pendingRequestCode = -1;
                pendingTrackIndex = -1;
            }

        };
        showConfirmDialog(message, okListener, cancelListener);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQUEST_CODE_CHANGE_SETTING:
                if (canWriteSettings()) {
                    // Both values must still be set, because -1 in either means the flow was
                    // abandoned before the settings screen returned.
                    if ((pendingRequestCode != -1)
                            && (pendingTrackIndex != -1)) {
                        requestStoragePermission(pendingRequestCode, pendingTrackIndex);
                    }
                } else {
                    pendingRequestCode = -1;
                    pendingTrackIndex = -1;
                }
                break;
            default:
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode,
                                           final String[] permissions,
                                           final int[] grantResults) {
        switch (requestCode) {
            case REQUEST_CODE_RINGTONE:
                if ((grantResults.length > 0)
                 && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    setRingtone(pendingTrackIndex, RingtoneManager.TYPE_RINGTONE);
                }
                break;
            case REQUEST_CODE_NOTIFICATION:
                if ((grantResults.length > 0)
                 && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    setRingtone(pendingTrackIndex, RingtoneManager.TYPE_NOTIFICATION);
                }
                break;
            case REQUEST_CODE_ALARM:
                if ((grantResults.length > 0)
                 && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    setRingtone(pendingTrackIndex, RingtoneManager.TYPE_ALARM);
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
        pendingRequestCode = -1;
        pendingTrackIndex = -1;
    }

    private static boolean isExternalStorageMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * Checks in order that external storage is mounted, that a playlist exists, that the index is
     * valid, that the item is not a live stream, and that a ringtone is not being set on a device
     * without a phone radio; only then does it start SetRingtoneService, and each failed check
     * shows its own toast.
     */
    private void setRingtone(final int itemIndex, final int ringtoneType) {
        if (isExternalStorageMounted()) {
            if (playlist != null) {
                AudioItem item = null;
                if (playlist.isValidIndex(itemIndex)) {
                    item = playlist.getItem(itemIndex);
                }
                if (item != null) {
                    if (item.type.isLiveStream()) {
                        Toast.makeText(this, getString(R.string.unable_to_set_live_stream,
                                getRingtoneTypeLabel(ringtoneType)), Toast.LENGTH_LONG).show();
                    } else if (!hasPhoneService()
                            && (ringtoneType == RingtoneManager.TYPE_RINGTONE)) {
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                    } else {
                        Intent intent = new Intent(this, SetRingtoneService.class);
                        intent.putExtra("com.mivorio.dev468896.app500418.SetRingtoneService.AUDIO_ITEM", item);
                        intent.putExtra("com.mivorio.dev468896.app500418.SetRingtoneService.AUDIO_FOLDER", playlist.folder);
                        intent.putExtra("com.mivorio.dev468896.app500418.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
                        startService(intent);
                    }
                } else {
                    Toast.makeText(Podcast_1604926526_67fb628038.this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(Podcast_1604926526_67fb628038.this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage,
                    getRingtoneTypeLabel(ringtoneType)), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Sets the playlist's current index first, then takes the item at that position from the
     * adapter. When the audio service is bound, the service gets the playlist and a PLAY intent
     * with the index and any saved resume point; with no item or no service only the index
     * changes.
     */
    private void playTrack(final int position) {
        if (playlist != null) {
            playlist.setCurrentIndex(position);
        }
        PlaylistAdapter2 adapter = (PlaylistAdapter2) recyclerView.getAdapter();
        AudioItem item = null;
        if (adapter != null) {
            item = adapter.getItem(position);
        }
        if (item != null) {
            if (audioService != null) {
                audioService.setPlaylist(playlist);
                audioService.playerType = 2;
                audioService.setAutoPlay(true);
                Intent intent = new Intent(audioService.getPlayAction(), null, Podcast_1604926526_67fb628038.this, audioService.getClass());
                intent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", position);
                if (cacheService != null) {
                    // The cache service keeps a resume point per uri; a negative value means none,
                    // so no SEEK_TO extra is added and playback starts at the beginning.
                    int playbackPosition = cacheService.getPosition(item.uri);
                    if (playbackPosition >= 0) {
                        intent.putExtra("com.mivorio.dev468896.app500418.extra.SEEK_TO", playbackPosition);
                    }
                }
                startService(intent);
                trackTitleView = null;
                // Binding with the same PLAY intent reconnects when the service is not yet bound,
                // and onServiceConnected then runs its own playlist checks.
                if (!audioBound) {
                    audioBinding = true;
                    bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
                }
            }
        }
    }

    /**
     * Reports a phone radio unless the phone type is PHONE_TYPE_NONE; when no TelephonyManager is
     * available it answers true, so the ringtone is not refused in that case.
     */
    private boolean hasPhoneService() {
        boolean hasPhoneService = false;
        TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        if (tm != null) {
            hasPhoneService = (tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
        } else {
            hasPhoneService = true;
        }
        return hasPhoneService;
    }

    /**
     * Maps the three RingtoneManager types used here to label strings; any other value throws
     * IllegalArgumentException, and callers pass only those three types.
     */
    private String getRingtoneTypeLabel(final int type) {
        int labelResourceId;
        switch (type) {
            case RingtoneManager.TYPE_RINGTONE:
                labelResourceId = R.string.ringtone;
                break;
            case RingtoneManager.TYPE_NOTIFICATION:
                labelResourceId = R.string.notification_sound;
                break;
            case RingtoneManager.TYPE_ALARM:
                labelResourceId = R.string.alarm_sound;
                break;
            default:
                throw new IllegalArgumentException("Invalid type: " + String.valueOf(type));
        }
        return getString(labelResourceId);
    }

    private static String eventKey() {
        return String.format(EVENT_KEY_FORMAT, "Podcast".toLowerCase());
    }

    @Override
    protected void onRestoreInstanceState(Bundle state) {
        super.onRestoreInstanceState(state);
    }

    /**
     * Runs only when the activity is being recreated for a configuration change, which is what
     * configChanging records.
     */
    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        configChanging = true;
        return super.onRetainCustomNonConfigurationInstance();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Left empty and without a call to super, so leaving through the Home key runs no base class
     * handling.
     */
    @Override
    protected void onUserLeaveHint() {
    }

    /**
     * Publishes an empty playlist with the same id, source, shuffle, repeat and episode activity
     * as the one built in onCreate, then asks the manager to fill it from the four resource arrays
     * and save the result. The spinner stays up until PLAYLIST_EXPANDED or ERROR_EXPANDING calls
     * stopRefreshing.
     */
    private void expandPlaylist() {
        Intent intent = new Intent("com.mivorio.dev468896.app500418.Podcast_1604926526_67fb628038.PlaylistManager.action.EXPAND", null, getApplicationContext(), Podcast_1604926526_67fb628038_PlaylistManager.class);
        Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
        expander.id = "Podcast_1604926526_67fb628038/podcast_playlist_201";
        expander.source = Playlist.PlaylistSource.MANUAL;
        expander.shuffleMode = getShuffleMode();
        expander.repeatMode = Playlist.RepeatMode.OFF;
        expander.activityClassName = "com.mivorio.dev468896.app500418.Podcast_1604926526_67fb628038_Episode";
        final Playlist playlist2 = expander.build();
        Podcast_1604926526_67fb628038_PlaylistManager.setCurrentPlaylist(playlist2);
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILES_RES_ID", R.array.Podcast_1604926526_67fb628038_track_files);
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.TITLES_RES_ID", R.array.Podcast_1604926526_67fb628038_track_titles);
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Podcast_1604926526_67fb628038_track_descriptions);
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Podcast_1604926526_67fb628038_track_types);
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME", "Podcast_1604926526_67fb628038_playlist.json");
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
        startService(intent);
        showRefreshIcon();
    }

    @Override
    protected final String getActivityType() {
        return "Podcast";
    }

    @Override
    protected final String getActivityTitle() {
        return getString(R.string.Podcast_1604926526_67fb628038_activity_title);
    }

    /**
     * Only stores newState as playbackPosition, ignoring -1; oldState is not used.
     */
    @Override
    protected final void applyColors(int newState, int oldState) {
        if (newState != -1) {
            playbackPosition = newState;
        }
    }

    @Override
    protected final boolean isAdEnabled() {
        return adGate.isEnabled(this, "none");
    }

    @Override
    protected final void setContentLayout() {
        setContentView(R.layout.audio_main);
    }

    @Override
    protected final boolean isHomeActivity() {
        return false;
    }

    @Override
    public final void loadAds() {
        super.loadAds();
        AdLoader.loadBanner(this, (LinearLayout) findViewById(R.id.contentAdLayout));
    }

    @Override
    public final String[] getActivityClasses() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    /**
     * Must run after onCreate, which sets broadcastManager. It reads the player type from the
     * preferences, binds the audio service unless it is bound or binding, starts and binds the
     * cache service once, or reselects the cache files when already bound, and registers each of
     * the four receivers only when its field is null, so a repeated onStart never registers one
     * twice.
     */
    @Override
    public void onStart() {
        super.onStart();
        playerType = PodcastPreferences.getPlayerType(this);
        if (!audioBound && !audioBinding) {
            audioBinding = true;
            Intent intent = new Intent("com.mivorio.dev468896.app500418.audio.action.START", null, Podcast_1604926526_67fb628038.this, AudioService.class);
            intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
            bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
        }
        if (!cacheBound && !cacheStarted) {
            cacheStarted = true;
            Intent intent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.START", null, Podcast_1604926526_67fb628038.this.getApplicationContext(), AudioCacheService.class);
            // The cache service is started before it is bound, so it keeps running after onStop
            // unbinds it; BIND_IMPORTANT asks the system to treat it as important as this
            // activity.
            startService(intent);
            bindService(intent, cacheConnection, Context.BIND_AUTO_CREATE | Context.BIND_IMPORTANT);
        } else if (cacheBound) {
            if (cacheService != null) {
                cacheService.mergeAndDelete("audio_cache.dat");
                cacheService.setCurrentFile("Podcast_1604926526_67fb628038_cache.dat");
            }
        }
        // The receivers are registered with LocalBroadcastManager, so only broadcasts sent inside
        // this app through the same manager reach them.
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
        if (audioReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev468896.app500418.broadcast.STATE_CHANGED");
            filter.addAction("com.mivorio.dev468896.app500418.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.mivorio.dev468896.app500418.broadcast.POSITION_CHANGED");
            filter.addAction("com.mivorio.dev468896.app500418.broadcast.TRACK_CHANGED");
            filter.addAction("com.mivorio.dev468896.app500418.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioReceiver = new AudioServiceReceiver();
            if (audioReceiver != null) {
                broadcastManager.registerReceiver(audioReceiver, filter);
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
        if (playlistReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev468896.app500418.Podcast_1604926526_67fb628038.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.mivorio.dev468896.app500418.Podcast_1604926526_67fb628038.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.mivorio.dev468896.app500418.Podcast_1604926526_67fb628038.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.mivorio.dev468896.app500418.Podcast_1604926526_67fb628038.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.mivorio.dev468896.app500418.Podcast_1604926526_67fb628038.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistReceiver = new PlaylistManagerReceiver();
            if (playlistReceiver != null) {
                broadcastManager.registerReceiver(playlistReceiver, filter);
            }
        }
    }

    /**
     * Runs only for expandable playlists: it resets the ad loader, then re-expands if the
     * manager's stored status is EXPANDED, or reloads with a 24 hour max age (86400000 ms) if it
     * is SAVED; any other status leaves the current playlist as it is.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if (playlistExpandable) {
            AdLoader.reset();
            PlaylistStatus status = Podcast_1604926526_67fb628038_PlaylistManager.readStatus(Podcast_1604926526_67fb628038.this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                loadPlaylist(86400000L);
            }
        }
    }

    /**
     * Undoes onStart in a fixed order: save the playlist if the manager is idle, cancel the sync,
     * unbind audio, detach the cache from the adapter before releasing the cache service so rows
     * never read a released cache, unbind the cache, unregister all receivers, drop cached views
     * and end the spinner.
     */
    @Override
    public void onStop() {
        super.onStop();
        if (playlistExpandable) {
            if (!Podcast_1604926526_67fb628038_PlaylistManager.isSavingOrExpanding(Podcast_1604926526_67fb628038.this)) {
                savePlaylist();
            }
        }
        // cancel(true) also interrupts the background thread; onPostExecute will not run for a
        // cancelled task, so no list refresh follows.
        if (syncTask != null) {
            syncTask.cancel(true);
            syncTask = null;
        }
        if (audioBound) {
            unbindService(audioConnection);
            audioBound = false;
            audioBinding = false;
        }
        final PlaylistAdapter2 adapter = (PlaylistAdapter2) recyclerView.getAdapter();
        if (adapter != null) {
            adapter.setCache((CacheSnapshot) null);
        }
        AudioCacheService.release(this, cacheService);
        if (cacheBound) {
            unbindService(cacheConnection);
            cacheBound = false;
            cacheStarted = false;
            cacheService = null;
        }
        if (cacheReceiver != null) {
            broadcastManager.unregisterReceiver(cacheReceiver);
            cacheReceiver = null;
        }
        if (audioReceiver != null) {
            broadcastManager.unregisterReceiver(audioReceiver);
            audioReceiver = null;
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
        stopRefreshing();
    }

    /**
     * State is saved on every pause, so the scroll position and playback state are stored even if
     * the activity is killed before onStop.
     */
    @Override
    public void onPause() {
        super.onPause();
        saveState();
        configChanging = false;
    }

    /**
     * Stores the first fully visible row, the playlist's state name and its current index. If rows
     * 3 to 7 are fully visible, 3 is saved; NO_POSITION, for example an empty list, becomes 0.
     * Nothing is written while layoutManager is null.
     */
    private void saveState() {
        int index = 0;
        if (layoutManager != null) {
            index = layoutManager.findFirstCompletelyVisibleItemPosition();
            if (index == RecyclerView.NO_POSITION) {
                index = 0;
            }
            SharedPreferences prefs = getPreferences(MODE_PRIVATE);
            if (prefs != null) {
                SharedPreferences.Editor editor = prefs.edit();
                if (editor != null) {
                    editor.putInt(LIST_INDEX_KEY, index);
                    if (playlist != null) {
                        editor.putString(PLAYER_STATE_KEY, playlist.state.name());
                        editor.putInt(CURRENT_TRACK_KEY, playlist.getCurrentIndex());
                    }
                    editor.commit();
                }
            }
        }
    }

    /**
     * pendingItem is written only when non-null, so onCreate can tell from its presence that a
     * fetch was in progress; the scroll offset is read from the live view only while the info
     * dialog is up, and otherwise the old field value is kept.
     */
    @Override
    public void onSaveInstanceState(Bundle state) {
        super.onSaveInstanceState(state);
        if (pendingItem != null) {
            state.putParcelable(GETTING_TRACK_INFO, pendingItem);
        }
        state.putString(LAST_BAD_7_HTML, lastBadHtml);
        state.putBoolean(SHOWING_TRACK_INFO, showingTrackInfo);
        if (showingTrackInfo) {
            if (trackInfoView != null) {
                final View scrollview = trackInfoView.findViewById(R.id.scrollview);
                if (scrollview != null) {
                    trackInfoScrollY = scrollview.getScrollY();
                    state.putInt(TRACK_INFO_SCROLL_Y, trackInfoScrollY);
                }
            }
        }
        state.putString(TRACK_INFO_TITLE, trackInfoTitle);
        state.putString(TRACK_INFO_ALBUM, trackInfoAlbum);
        state.putString(TRACK_INFO_ARTIST, trackInfoArtist);
        state.putString(TRACK_INFO_YEAR, trackInfoYear);
        state.putString(TRACK_INFO_SHOUTCAST, trackInfoShoutcast);
        state.putString(TRACK_INFO_DESCRIPTION, trackInfoDescription);
        state.putBoolean(START_PROGRESS_WHEN_ACTION_READY, refreshInProgress);
        state.putBoolean(REFRESH_ACTION_NEEDED, needRefreshAction);
        state.putBoolean(PLAYLIST_IS_EXPANDABLE, playlistExpandable);
        state.putString(STATUS_TEXT, statusText);
    }

    /**
     * Sets up the list, restores saved state, and reads AutoPlayTrack only on a fresh launch. If
     * the manager is idle, an expandable playlist is requested from the saved file and a plain one
     * is built from the arrays at once; if the manager is busy, its broadcast will deliver the
     * playlist and only the spinner is restored.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        broadcastManager = LocalBroadcastManager.getInstance(this);
        setActivityTitle(R.string.Podcast_1604926526_67fb628038_activity_title);
        recyclerView = (RecyclerView) findViewById(R.id.recycler);
        // The list's own size does not depend on its contents, so RecyclerView can skip a layout
        // pass when items change.
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(layoutManager = new LinearLayoutManager(this));
        boolean restoringTrackInfo;
        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean(SHOWING_TRACK_INFO);
            restoringTrackInfo = showingTrackInfo;
            lastBadHtml = savedInstanceState.getString(LAST_BAD_7_HTML);
            pendingItem = savedInstanceState.getParcelable(GETTING_TRACK_INFO);
            if (pendingItem != null) {
                restoringTrackInfo = true;
            }
            trackInfoTitle = savedInstanceState.getString(TRACK_INFO_TITLE);
            trackInfoAlbum = savedInstanceState.getString(TRACK_INFO_ALBUM);
            trackInfoArtist = savedInstanceState.getString(TRACK_INFO_ARTIST);
            trackInfoYear = savedInstanceState.getString(TRACK_INFO_YEAR);
            trackInfoShoutcast = savedInstanceState.getString(TRACK_INFO_SHOUTCAST);
            trackInfoDescription = savedInstanceState.getString(TRACK_INFO_DESCRIPTION);
            trackInfoScrollY = savedInstanceState.getInt(TRACK_INFO_SCROLL_Y, 0);
            statusText = savedInstanceState.getString(STATUS_TEXT);
            if (statusText != null) {
                setTrackTitle(statusText);
            }
            refreshInProgress = savedInstanceState.getBoolean(START_PROGRESS_WHEN_ACTION_READY);
            needRefreshAction = savedInstanceState.getBoolean(REFRESH_ACTION_NEEDED);
            playlistExpandable = savedInstanceState.getBoolean(PLAYLIST_IS_EXPANDABLE);
        } else {
            restoringTrackInfo = false;
        }
        Intent intent = getIntent();
        // Read only when there is no saved state, so a rotation does not replay auto play from the
        // original intent.
        if ((intent != null) && (savedInstanceState == null)) {
            autoPlayTrack = intent.getIntExtra("AutoPlayTrack", -1);
            intent.getBooleanExtra("fromNotification", false);
        }
        autoStartPending = false;
        if (!Podcast_1604926526_67fb628038_PlaylistManager.isLoadingOrExpanding(Podcast_1604926526_67fb628038.this)) {
            playlistExpandable = Playlist.isExpandable(Podcast_1604926526_67fb628038.this, R.array.Podcast_1604926526_67fb628038_track_types, R.array.Podcast_1604926526_67fb628038_track_files);
            if (playlistExpandable) {
                needRefreshAction = true;
                // When a track info dialog is showing or being restored, max age 0 is passed
                // instead of 24 hours.
                loadPlaylist(!showingTrackInfo && !restoringTrackInfo ? 86400000L : 0L);
            } else {
                Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
                expander.id = "Podcast_1604926526_67fb628038/podcast_playlist_201";
                expander = expander.addTracks(this, R.array.Podcast_1604926526_67fb628038_track_files, R.array.Podcast_1604926526_67fb628038_track_titles,
                                      R.array.Podcast_1604926526_67fb628038_track_descriptions, R.array.Podcast_1604926526_67fb628038_track_types);
                expander.source = Playlist.PlaylistSource.MANUAL;
                expander.shuffleMode = getShuffleMode();
                expander.repeatMode = Playlist.RepeatMode.OFF;
                expander.activityClassName = "com.mivorio.dev468896.app500418.Podcast_1604926526_67fb628038_Episode";
                playlist = expander.build();
                refreshAdapter();
            }
        } else {
            // While the manager is busy, a fresh launch recomputes expandability from the arrays;
            // after recreation the values restored from the bundle are kept.
            if (savedInstanceState == null) {
                playlistExpandable = Playlist.isExpandable(Podcast_1604926526_67fb628038.this, R.array.Podcast_1604926526_67fb628038_track_types, R.array.Podcast_1604926526_67fb628038_track_files);
                needRefreshAction = playlistExpandable;
            }
            if (Podcast_1604926526_67fb628038_PlaylistManager.isExpanding(Podcast_1604926526_67fb628038.this)) {
                showRefreshIcon();
            }
        }
        // Makes the hardware volume keys control the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        AdLoader.loadBanner(Podcast_1604926526_67fb628038.this, (LinearLayout) findViewById(R.id.contentAdLayout));
        final Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null) {
            displayRotation = display.getRotation();
        }
    }

    /**
     * Each dialog is created once per id and then reused until removeDialog. The track info view
     * is kept in trackInfoView so onPrepareDialog and onSaveInstanceState can reach it, and both
     * its OK button and its cancel clear showingTrackInfo so the dialog is not restored after
     * recreation.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch (id) {
            case DIALOG_TRACK_INFO:
                trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
                dialog = new android.support.v7.app.AlertDialog.Builder(this).setCancelable(true).setView(trackInfoView).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(final DialogInterface dialogInterface, final int which) {
                        showingTrackInfo = false;
                    }

                }).setOnCancelListener(new DialogInterface.OnCancelListener() {

                    @Override
                    public void onCancel(final DialogInterface dialogInterface) {
                        showingTrackInfo = false;
                    }

                }).create();
                break;
            case DIALOG_GETTING_TRACK_INFO:
                ProgressDialog progressDialog = new ProgressDialog(this);
                dialog = progressDialog;
                progressDialog.setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                // Cancelling while a fetch runs stops the task and forgets the item; the dialog is
                // removed so the next request builds a new one.
                progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

                    @Override
                    public void onCancel(final DialogInterface dialogInterface) {
                        if (pendingTask != null) {
                            pendingTask.cancel(true);
                            pendingTask = null;
                            pendingItem = null;
                            removeDialog(DIALOG_GETTING_TRACK_INFO);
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
     * The share action is kept as an always-visible icon when shareMenuVisible is set; the refresh
     * item is kept only when needRefreshAction is set, and is expanded at once if a refresh
     * started before the menu existed.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.podcast_list_options_menu, menu);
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
            if (refreshInProgress) {
                showRefreshIcon();
            }
        } else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }
        return super.createOptionsMenu(inflater, menu);
    }

    /**
     * goto_current_track is shown only when the service plays this same playlist and the playlist
     * has a current index.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem backItem = menu.findItem(R.id.goto_current_track);
        if (backItem != null) {
            boolean visible = false;
            if ((playlist != null)
                    && (audioService != null)) {
                visible = ((playlist.isSamePlaylist(audioService.getPlaylist()))
                        && (playlist.getCurrentIndex() != -1));
            }
            backItem.setVisible(visible);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Any case that sets intent has it started after the switch; the repeat items count as handled
     * only when a playlist exists, and unhandled ids fall through to super.
     */
    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        boolean handled = false;
        Intent intent = null;
        switch (item.getItemId()) {
            case R.id.goto_current_track:
                boolean showCurrentTrack = false;
                int currentTrackIndex = 0;
                if ((playlist != null)
                        && (audioService != null)) {
                    showCurrentTrack = playlist.isSamePlaylist(audioService.getPlaylist());
                    currentTrackIndex = playlist.getCurrentIndex();
                }
                if (showCurrentTrack
                        && (currentTrackIndex != -1)) {
                    intent = new Intent(Podcast_1604926526_67fb628038.this, Podcast_1604926526_67fb628038_Episode.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("TRACK_INDEX", currentTrackIndex);
                    Podcast_1604926526_67fb628038_PlaylistManager.setCurrentPlaylist(playlist);
                } else {
                    Toast.makeText(Podcast_1604926526_67fb628038.this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                }
                handled = true;
                break;
            case R.id.preferences:
                intent = new Intent(this, PodcastPreferences.class);
                handled = true;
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
            case R.id.repeat_mode_all:
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
                    handled = true;
                }
                break;
            case R.id.shuffle_mode_on:
                break;
            case R.id.shuffle_mode_off:
                break;
            case R.id.share:
                // Share text is taken from the service when it is prepared, from the playlist's
                // current item otherwise, and from the activity title when both give nothing.
                String status = "";
                if ((audioService != null) && audioService.isPrepared()) {
                    final String nowPlaying = audioService.getNowPlayingText();
                    if (nowPlaying != null
                     && nowPlaying.length() > 0
                     && !nowPlaying.equals(getString(R.string.no_track))) {
                        status = getString(R.string.listening_to, nowPlaying);
                    }
                    AudioItem item1 = audioService.getCurrentItem();
                    if (item1 != null) {
                        if (status.length() > 0) {
                            status += " ";
                        }
                        status += item1.uri;
                    }
                } else if ((playlist != null) && (playlist.getCurrentIndex() != -1)) {
                    status = buildTrackLabel(playlist.getCurrentItem());
                }
                if (status.length() == 0) {
                    status = getString(R.string.listening_to, ActivityUtils.getActivityTitle(this, contextPosition));
                }
                final Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, status);
                startActivity(shareIntent);
                handled = true;
                break;
            case R.id.refresh:
                // Saving the scroll index first lets restoreScrollPosition, called from
                // refreshAdapter after the expansion, return to the same row.
                saveState();
                expandPlaylist();
                eventKey();
                getString(R.string.Podcast_1604926526_67fb628038_activity_title);
                handled = true;
                break;
            case R.id.stop:
                if (audioService != null) {
                    startService(new Intent(audioService.getStopAction(), null, Podcast_1604926526_67fb628038.this, audioService.getClass()));
                }
                handled = true;
                break;
        }
        if (intent != null) {
            startActivity(intent);
            handled = true;
        }
        if (!handled) {
            handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    /**
     * Without a menu item the flag stays set so onCreateOptionsMenu expands it later; with one,
     * the action view is expanded now and the flag is cleared.
     */
    private void showRefreshIcon() {
        refreshInProgress = (refreshMenuItem == null);
        if (refreshMenuItem != null) {
            android.support.v4.view.MenuItemCompat.expandActionView(refreshMenuItem);
        }
    }

    /**
     * Negative positions are ignored. The intent carries only the index, so the playlist is
     * published through the manager's static setCurrentPlaylist; the intent is handed to
     * AdLoader.showInterstitial wrapped in an IntentLauncher.
     */
    @Override
    public final void onItemClick(int position) {
        if (position >= 0) {
            final Intent intent = new Intent(Podcast_1604926526_67fb628038.this, Podcast_1604926526_67fb628038_Episode.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("TRACK_INDEX", position);
            Podcast_1604926526_67fb628038_PlaylistManager.setCurrentPlaylist(playlist);
            final IntentLauncher launcher = new IntentLauncher(this, intent);
            AdLoader.showInterstitial(Podcast_1604926526_67fb628038.this, launcher);
        }
    }

    /**
     * Every item's id is the row position and its group id names the action, which
     * onContextItemSelected switches on. Downloadable remote items that are not cached get
     * download, cancel, stream, pause, stop and rewind; all other items get play, pause, stop,
     * rewind and delete based on the playlist's state. Without the cache service only share is
     * offered.
     */
    @Override
    public final void onCreateItemContextMenu(ContextMenu menu, final int position) {
        if ((playlist != null)
        && playlist.isValidIndex(position)) {
            AudioItem item = playlist.getItem(position);
            if (item != null) {
                menu.setHeaderTitle(item.title);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            if (cacheService != null) {
                boolean isP = false;
                if (item != null
                 && item.isDownloadable()
                 && (!item.isLocalFile())
                 && (!cacheService.isCached(item.uri))) {
                    if (downloadMenuEnabled) {
                        String from = item.uri;
                        boolean canDownload = true;
                        if (cacheService != null) {
                            CacheItem.CacheStatus cs = cacheService.getStatus(from);
                            // Download is offered unless the cache status is queued, downloading,
                            // downloaded or playing, and "download and play" is further hidden
                            // while the item is streaming.
                            canDownload = ((cs != CacheItem.CacheStatus.QUEUED)
                                    && (cs != CacheItem.CacheStatus.DOWNLOADING)
                                    && (cs != CacheItem.CacheStatus.DOWNLOADED)
                                    && (cs != CacheItem.CacheStatus.PLAYING));
                        }
                        if (canDownload) {
                            if (cacheService.getStatus(item.uri) != CacheItem.CacheStatus.STREAMING) {
                                menu.add(11, position, 0,
                                        R.string.audio_context_menu_download_and_play);
                            }
                            menu.add(12, position, 0,
                                    R.string.audio_context_menu_download);
                        }
                    }
                    boolean canCancel = false;
                    String from = item.uri;
                    if (cacheService != null) {
                        CacheItem.CacheStatus cs = cacheService.getStatus(from);
                        canCancel = (cs == CacheItem.CacheStatus.DOWNLOADING);
                    }
                    if (canCancel) {
                        menu.add(13, position, 0,
                                R.string.audio_context_menu_cancel_download);
                    }
                    boolean canStream = true;
                    from = item.uri;
                    if (cacheService != null) {
                        CacheItem.CacheStatus cs = cacheService.getStatus(from);
                        // Stream is offered unless the item is already streaming, downloading,
                        // downloaded or playing.
                        canStream = ((cs != CacheItem.CacheStatus.STREAMING)
                                && (cs != CacheItem.CacheStatus.DOWNLOADING)
                                && (cs != CacheItem.CacheStatus.DOWNLOADED)
                                && (cs != CacheItem.CacheStatus.PLAYING));
                    }
                    if (canStream) {
                        menu.add(14, position, 0, R.string.audio_context_menu_stream);
                    }
                    // isP is true only for the row that is the service's current track in this
                    // same playlist.
                    isP = (audioService != null)
                            && (playlist.isSamePlaylist(audioService.getPlaylist()))
                            && (playlist.isCurrentIndex(position));
                    if (isP && audioService.isPlaying()) {
                        menu.add(16, position, 0,
                                R.string.audio_context_menu_pause);
                    }
                    if (isP && (audioService.isPlaying() || audioService.isPaused())) {
                        menu.add(17, position, 0,
                                R.string.audio_context_menu_stop);
                        // Rewind appears when there is a position to go back from: the service's
                        // position for the current row, or the cache's saved resume point for any
                        // other row.
                        if ((audioService != null) && (audioService.getPosition() > 0)) {
                            menu.add(18, position, 0,
                                    R.string.audio_context_menu_rewind);
                        }
                    } else if (cacheService.getPosition(item.uri) > 0) {
                        menu.add(18, position, 0,
                                R.string.audio_context_menu_rewind);
                    }
                } else {
                    isP = (audioService != null)
                            && (playlist.isSamePlaylist(audioService.getPlaylist()))
                            && (playlist.isCurrentIndex(position));
                    AudioService.PlaybackState state = playlist.state;
                    // Play is offered on every row except the one the service is playing right
                    // now.
                    if (!isP || (state != AudioService.PlaybackState.Playing)) {
                        menu.add(15, position, 0,
                                R.string.audio_context_menu_play);
                    }
                    if (isP) {
                        if ((state == AudioService.PlaybackState.Playing)
                                || (state == AudioService.PlaybackState.Preparing)) {
                            menu.add(16, position, 0,
                                    R.string.audio_context_menu_pause);
                        }
                        if (state != AudioService.PlaybackState.Stopped) {
                            menu.add(17, position, 0,
                                    R.string.audio_context_menu_stop);
                        }
                        if ((audioService != null) && (audioService.getPosition() > 0)) {
                            menu.add(18, position, 0,
                                    R.string.audio_context_menu_rewind);
                        }
                    } else if (cacheService.getPosition(item.uri) > 0) {
                        menu.add(18, position, 0,
                                R.string.audio_context_menu_rewind);
                    }
                    if ((item != null) && (cacheService.isCached(item.uri))) {
                        menu.add(19, position, 0,
                                R.string.audio_context_menu_delete);
                    }
                }
            }
            if (shareAllowed) {
                menu.add(4, position, 0, R.string.audio_context_menu_share);
            }
        }
    }

    /**
     * The item id is the row position, and -1 goes to super. Groups: 1 to 3 set ringtone,
     * notification or alarm, 4 share, 6 info, 11 download and play, 12 download, 13 cancel, 14
     * stream, 15 play, 16 pause, 17 stop, 18 rewind, 19 delete. Known groups return true even when
     * their checks prevent any action.
     */
    @Override
    public boolean onContextItemSelected(final MenuItem item) {
        final int position = item.getItemId();
        if (position != -1) {
            final int group = item.getGroupId();
            Intent intent = null;
            switch (group) {
                case 1:
                    if (ringtoneAllowed) {
                        // The write settings grant is obtained first and storage access second;
                        // onActivityResult continues from the settings screen to
                        // requestStoragePermission.
                        if (canWriteSettings()) {
                            requestStoragePermission(REQUEST_CODE_RINGTONE, position);
                        } else {
                            requestSettingsPermission(REQUEST_CODE_RINGTONE, position);
                        }
                    }
                    break;
                case 2:
                    if (notificationAllowed) {
                        if (canWriteSettings()) {
                            requestStoragePermission(REQUEST_CODE_NOTIFICATION, position);
                        } else {
                            requestSettingsPermission(REQUEST_CODE_NOTIFICATION, position);
                        }
                    }
                    break;
                case 3:
                    if (alarmAllowed) {
                        if (canWriteSettings()) {
                            requestStoragePermission(REQUEST_CODE_ALARM, position);
                        } else {
                            requestSettingsPermission(REQUEST_CODE_ALARM, position);
                        }
                    }
                    break;
                case 4:
                    if (shareAllowed) {
                        AudioItem item2 = null;
                        if (playlist != null) {
                            item2 = playlist.getItem(position);
                            if (item2 != null) {
                                String status = buildTrackLabel(item2);
                                if (status.length() == 0) {
                                    status = getString(R.string.listening_to, ActivityUtils.getActivityTitle(this, contextPosition));
                                }
                                intent = new Intent(Intent.ACTION_SEND);
                                intent.setType("text/plain");
                                intent.putExtra(Intent.EXTRA_TEXT, status);
                            } else {
                                Toast.makeText(Podcast_1604926526_67fb628038.this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(Podcast_1604926526_67fb628038.this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                        }
                        if (intent != null) {
                            startActivity(intent);
                        }
                    }
                    break;
                case 6:
                    if (playlist != null) {
                        AudioItem item2 = playlist.getItem(position);
                        if (item2 != null) {
                            // Setting pendingItem before showDialog matters: onPrepareDialog for
                            // the progress dialog reads it to start the fetch.
                            pendingItem = item2;
                            showDialog(DIALOG_GETTING_TRACK_INFO);
                        }
                    }
                    break;
                case 11:
                    if (playlist != null) {
                        AudioItem item2 = playlist.getItem(position);
                        if ((item2 != null)
                            && item2.isDownloadable()
                            && (!item2.type.isLiveStream())) {
                            // A fresh request code per download gives each one its own
                            // PendingIntent.
                            final int requestCode = RequestCodes.next();
                            final PendingIntent pendingIntent = Podcast_1604926526_67fb628038.createPlayPendingIntent(Podcast_1604926526_67fb628038.this, playlist, position, item2.title, requestCode);
                                if (pendingIntent != null) {
                                    if (cacheService != null) {
                                        // With the cache bound the download is started directly;
                                        // otherwise a DOWNLOAD intent carries the uri, auto play
                                        // true and the play PendingIntent, which the cache service
                                        // can fire when the file is ready.
                                        cacheService.download(item2.uri, false, true, pendingIntent);
                                    } else {
                                        final Intent cacheIntent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                        cacheIntent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", item2.uri);
                                        cacheIntent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY", true);
                                        cacheIntent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY_INTENT", pendingIntent);
                                        startService(cacheIntent);
                                    }
                                    eventKey();
                                    getString(R.string.Podcast_1604926526_67fb628038_activity_title);
                                } else {
                                    Toast.makeText(Podcast_1604926526_67fb628038.this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
                                }
                        }
                    }
                    break;
                case 12:
                    if (playlist != null) {
                        AudioItem item2 = playlist.getItem(position);
                        if ((item2 != null)
                            && item2.isDownloadable()
                            && (!item2.type.isLiveStream())) {
                            if (cacheService != null) {
                                // A plain download has auto play off and no play PendingIntent, in
                                // both the bound and the unbound path.
                                cacheService.download(item2.uri, false);
                            } else {
                                final Intent cacheIntent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                cacheIntent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", item2.uri);
                                cacheIntent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY", false);
                                startService(cacheIntent);
                            }
                        }
                    }
                    break;
                case 13:
                    if ((playlist != null)
                            && (cacheService != null)) {
                        AudioItem item2 = playlist.getItem(position);
                        if (item2 != null) {
                            cacheService.cancelDownload(item2.uri);
                        }
                    }
                    break;
                case 14:
                // Stream and play both go through playTrack, which passes any saved resume point
                // from the cache.
                case 15:
                    playTrack(position);
                    eventKey();
                    getString(R.string.Podcast_1604926526_67fb628038_activity_title);
                    break;
                case 16:
                    boolean isP = false;
                    intent = null;
                    if ((audioService != null) && (playlist != null)) {
                        isP = (playlist.isSamePlaylist(audioService.getPlaylist()) && (playlist.isCurrentIndex(position)));
                    }
                    // Pause and stop are sent only when this row is the service's current track in
                    // this playlist; for any other row the choice does nothing.
                    if (isP) {
                        audioService.playerType = 2;
                        audioService.setAutoPlay(true);
                        intent = new Intent(audioService.getPauseAction(), null, Podcast_1604926526_67fb628038.this, audioService.getClass());
                    }
                    if (intent != null) {
                        startService(intent);
                    }
                    break;
                case 17:
                    isP = false;
                    intent = null;
                    if ((audioService != null) && (playlist != null)) {
                        isP = (playlist.isSamePlaylist(audioService.getPlaylist()) && (playlist.isCurrentIndex(position)));
                    }
                    if (isP) {
                        audioService.playerType = 2;
                        audioService.setAutoPlay(true);
                        intent = new Intent(audioService.getStopAction(), null, Podcast_1604926526_67fb628038.this, audioService.getClass());
                    }
                    if (intent != null) {
                        startService(intent);
                    }
                    break;
                // For the current row the service seeks to 0 and the cached resume point is reset;
                // for other rows only the cached point is reset, and the list is redrawn so rows
                // show the cleared position.
                case 18:
                    boolean isPlayed = false;
                    isP = false;
                    intent = null;
                    if ((audioService != null) && (playlist != null)) {
                        isP = (playlist.isSamePlaylist(audioService.getPlaylist()) && (playlist.isCurrentIndex(position)));
                        if (isP) {
                            audioService.playerType = 2;
                            audioService.setAutoPlay(true);
                            audioService.seekTo(0);
                            if (cacheService != null) {
                                cacheService.setPosition(playlist.getUri(position), 0);
                            }
                            isPlayed = true;
                        } else if (cacheService != null) {
                            cacheService.setPosition(playlist.getUri(position), 0);
                            isPlayed = true;
                        }
                        if (isPlayed) {
                            RecyclerView rv = recyclerView;
                            RecyclerView.Adapter adapter = rv.getAdapter();
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                    break;
                case 19:
                    if (playlist != null) {
                        AudioItem item2 = playlist.getItem(position);
                        if (item2 != null) {
                            if (cacheService != null) {
                                // With the cache bound the file is deleted directly, otherwise
                                // through a DELETE intent; either way a DELETED broadcast later
                                // shows a toast if the uri is in this playlist.
                                cacheService.delete(item2.uri);
                            } else {
                                final Intent cacheIntent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                                cacheIntent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", item2.uri);
                                startService(cacheIntent);
                            }
                        }
                    }
                    break;
                default:
                    return super.onContextItemSelected(item);
            }
        } else {
            return super.onContextItemSelected(item);
        }
        return true;
    }

    /**
     * Runs on every showDialog. For track info, each of the artist, album, year, stream status and
     * description sections shows its heading, divider and text only when its field is non-empty,
     * and is set to GONE otherwise; the title falls back to track_has_no_title.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        switch (id) {
            default:
                break;
            case DIALOG_TRACK_INFO:
                if (showingTrackInfo && (trackInfoView != null)) {
                    TextView titleView = (TextView) trackInfoView.findViewById(R.id.title_text);
                    if (titleView != null) {
                        titleView.setText(((trackInfoTitle != null) && (trackInfoTitle.length() > 0)) ? trackInfoTitle : getString(R.string.track_has_no_title));
                    }
                    View header = trackInfoView.findViewById(R.id.artist_heading);
                    View line = trackInfoView.findViewById(R.id.artist_line);
                    TextView text = (TextView) trackInfoView.findViewById(R.id.artist_text);
                    if ((trackInfoArtist != null)
                            && (trackInfoArtist.length() > 0)) {
                        if (header != null) {
                            header.setVisibility(View.VISIBLE);
                        }
                        if (line != null) {
                            line.setVisibility(View.VISIBLE);
                        }
                        if (text != null) {
                            text.setText(trackInfoArtist);
                            text.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (header != null) {
                            header.setVisibility(View.GONE);
                        }
                        if (line != null) {
                            line.setVisibility(View.GONE);
                        }
                        if (text != null) {
                            text.setVisibility(View.GONE);
                        }
                    }
                    header = trackInfoView.findViewById(R.id.album_heading);
                    line = trackInfoView.findViewById(R.id.album_line);
                    text = (TextView) trackInfoView.findViewById(R.id.album_text);
                    if ((trackInfoAlbum != null)
                            && (trackInfoAlbum.length() > 0)) {
                        if (header != null) {
                            header.setVisibility(View.VISIBLE);
                        }
                        if (line != null) {
                            line.setVisibility(View.VISIBLE);
                        }
                        if (text != null) {
                            text.setText(trackInfoAlbum);
                            text.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (header != null) {
                            header.setVisibility(View.GONE);
                        }
                        if (line != null) {
                            line.setVisibility(View.GONE);
                        }
                        if (text != null) {
                            text.setVisibility(View.GONE);
                        }
                    }
                    header = trackInfoView.findViewById(R.id.year_heading);
                    line = trackInfoView.findViewById(R.id.year_line);
                    text = (TextView) trackInfoView.findViewById(R.id.year_text);
                    if ((trackInfoYear != null)
                            && (trackInfoYear.length() > 0)) {
                        if (header != null) {
                            header.setVisibility(View.VISIBLE);
                        }
                        if (line != null) {
                            line.setVisibility(View.VISIBLE);
                        }
                        if (text != null) {
                            text.setText(trackInfoYear);
                            text.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (header != null) {
                            header.setVisibility(View.GONE);
                        }
                        if (line != null) {
                            line.setVisibility(View.GONE);
                        }
                        if (text != null) {
                            text.setVisibility(View.GONE);
                        }
                    }
                    header = trackInfoView.findViewById(R.id.shoutcast_heading);
                    line = trackInfoView.findViewById(R.id.shoutcast_line);
                    text = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                    if ((trackInfoShoutcast != null)
                            && (trackInfoShoutcast.length() > 0)) {
                        if (header != null) {
                            header.setVisibility(View.VISIBLE);
                        }
                        if (line != null) {
                            line.setVisibility(View.VISIBLE);
                        }
                        if (text != null) {
                            text.setText(trackInfoShoutcast);
                            text.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (header != null) {
                            header.setVisibility(View.GONE);
                        }
                        if (line != null) {
                            line.setVisibility(View.GONE);
                        }
                        if (text != null) {
                            text.setVisibility(View.GONE);
                        }
                    }
                    header = trackInfoView.findViewById(R.id.description_heading);
                    line = trackInfoView.findViewById(R.id.description_line);
                    text = (TextView) trackInfoView.findViewById(R.id.description_text);
                    if ((trackInfoDescription != null)
                            && (trackInfoDescription.length() > 0)) {
                        if (header != null) {
                            header.setVisibility(View.VISIBLE);
                        }
                        if (line != null) {
                            line.setVisibility(View.VISIBLE);
                        }
                        if (text != null) {
                            text.setText(trackInfoDescription);
                            text.setVisibility(View.VISIBLE);
                            final ScrollView scrollview = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                            if (scrollview != null) {
                                // Scrolling is posted so it runs after the new text has been laid
                                // out; an earlier scrollTo would be clamped to the old content
                                // height.
                                scrollview.post(new Runnable() {

                                    @Override
                                    public void run() {
                                        scrollview.scrollTo(0, trackInfoScrollY);
                                    }

                                });
                            }
                        }
                    } else {
                        if (header != null) {
                            header.setVisibility(View.GONE);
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
            // A non-null pendingItem starts a fetch; a null one, for example when the dialog is
            // reshown after its fetch ended, posts the dialog's removal.
            case DIALOG_GETTING_TRACK_INFO:
                final AudioItem item = pendingItem;
                if (item != null) {
                    // Live streams get a status page lookup, unless their uri is the last one that
                    // failed, in which case the info dialog opens at once with the empty result.
                    if (item.type.isLiveStream()) {
                        if (isNewHtml(item.uri)) {
                            pendingItem = item;
                            // stream status page lookup; a failed page is remembered so it is not fetched again
                            final Downloader.DownloadListener2 downloadListener = new Downloader.DownloadListener2() {

                                @Override
                                public void onDownloadComplete(final DownloadResult result) {
                                    if ((result == null) || (result == DownloadResult.empty())) {
                                        lastBadHtml = item.uri;
                                    }
                                    startTrackInfo(item, result);
                                }

                            };
                            final Downloader task = new Downloader(downloadListener);
                            pendingTask = task;
                            task.execute(item.uri);
                        } else {
                            startTrackInfo(item, DownloadResult.empty());
                        }
                    } else {
                        pendingItem = item;
                        // For non-stream items, the metadata listener fills title, artist, album
                        // and year, using the item title when the metadata title is missing or
                        // empty, and leaves the stream section blank.
                        final MetadataListener listener = new MetadataListener() {

                            @Override
                            public void onMetadataLoaded(final TrackInfo info) {
                                pendingTask = null;
                                pendingItem = null;
                                if (handler != null) {
                                    handler.post(new Runnable() {

                                        @Override
                                        public void run() {
                                            removeDialog(DIALOG_GETTING_TRACK_INFO);
                                            trackInfoTitle = ((info.title != null) && (info.title.length() > 0)) ? info.title : item.title;
                                            trackInfoArtist = info.artist;
                                            trackInfoAlbum = info.album;
                                            trackInfoYear = info.year;
                                            trackInfoShoutcast = "";
                                            trackInfoDescription = item.description;
                                            trackInfoScrollY = 0;
                                            showingTrackInfo = true;
                                            showDialog(DIALOG_TRACK_INFO);
                                        }

                                    });
                                }
                            }

                        };
                        // Assets are opened as file descriptors, with the playlist folder prefixed
                        // when it is set: folder "audio" and uri "ep1.mp3" open "audio/ep1.mp3".
                        // openFd throws IOException for a missing asset or one stored compressed,
                        // which removes the progress dialog and shows a toast.
                        if (item.isAsset()) {
                            final AssetInfoTask task = new AssetInfoTask(listener);
                            pendingTask = task;
                            try {
                                String assetPath = item.uri;
                                String folder = playlist != null ? playlist.folder : null;
                                if ((folder != null)
                                        && (!"".equals(folder))) {
                                    assetPath = folder + "/" + assetPath;
                                }
                                AssetFileDescriptor afd = getAssets().openFd(assetPath);
                                task.execute(afd);
                            } catch (IOException e) {
                                e.printStackTrace();
                                pendingTask = null;
                                pendingItem = null;
                                if (handler != null) {
                                    handler.post(new Runnable() {

                                        @Override
                                        public void run() {
                                            removeDialog(DIALOG_GETTING_TRACK_INFO);
                                            final String message = getString(R.string.error_could_not_read_asset_file, item.title);
                                            Toast.makeText(Podcast_1604926526_67fb628038.this, message, Toast.LENGTH_LONG).show();
                                        }

                                    });
                                }
                            }
                        } else {
                            // Remote files are read by MetadataLoadTask, which is given the uri.
                            final MetadataLoadTask task = new MetadataLoadTask(listener);
                            pendingTask = task;
                            task.execute(item.uri);
                        }
                    }
                } else {
                    if (handler != null) {
                        handler.post(new Runnable() {

                            @Override
                            public void run() {
                                removeDialog(DIALOG_GETTING_TRACK_INFO);
                            }

                        });
                    }
                }
        }
    }

    /**
     * Cancels any running fetch so its callback cannot show a dialog on a destroyed activity.
     */
    @Override
    public void onDestroy() {
        if (pendingTask != null) {
            pendingTask.cancel(true);
            pendingTask = null;
        }
        pendingItem = null;
        audioService = null;
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * True when the service holds a playlist that isSamePlaylist matches to this one; the
     * receivers and the next and previous buttons use it.
     */
    private boolean isPlayingPlaylist() {
        return (audioService != null)
            && (playlist != null)
            && (playlist.isSamePlaylist(audioService.getPlaylist()));
    }

    /**
     * Play sends the playlist's current index to the service. Next and previous go to the service
     * when it plays this playlist; otherwise they only move the local playlist's index and redraw
     * the list, so nothing starts playing.
     */
    @Override
    public void onClick(final View v) {
        if (v != null) {
            switch (v.getId()) {
                case R.id.play:
                    if (audioService != null) {
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 2;
                        final Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                        int trackIndex = 0;
                        if (playlist != null) {
                            trackIndex = playlist.getCurrentIndex();
                        }
                        intent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", trackIndex);
                        intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
                        startService(intent);
                        eventKey();
                        getString(R.string.Podcast_1604926526_67fb628038_activity_title);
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
                case R.id.next:
                    if (isPlayingPlaylist()) {
                        startService(new Intent(audioService.getNextAction(), null, this, audioService.getClass()));
                    } else {
                        if (playlist != null) {
                            playlist.next(Playlist.AdvanceReason.MANUAL);
                            RecyclerView rv = recyclerView;
                            RecyclerView.Adapter adapter = rv.getAdapter();
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        } else {
                            Toast.makeText(Podcast_1604926526_67fb628038.this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                        }
                    }
                    break;
                case R.id.prev:
                    if (isPlayingPlaylist()) {
                        startService(new Intent(audioService.getPreviousAction(), null, this, audioService.getClass()));
                    } else {
                        if (playlist != null) {
                            playlist.previous();
                            RecyclerView rv = recyclerView;
                            RecyclerView.Adapter adapter = rv.getAdapter();
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        } else {
                            Toast.makeText(Podcast_1604926526_67fb628038.this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                        }
                    }
                    break;
                case R.id.indicator_shuffle:
                    Playlist.ShuffleMode mode = getShuffleMode();
                    String message;
                    if (mode == Playlist.ShuffleMode.SEQUENTIAL) {
                        mode = Playlist.ShuffleMode.SHUFFLE;
                        message = getString(R.string.audio_shuffle_is_on);
                    } else {
                        mode = Playlist.ShuffleMode.SEQUENTIAL;
                        message = getString(R.string.audio_shuffle_is_off);
                    }
                    break;
                case R.id.indicator_repeat:
                    Playlist.RepeatMode repeatMode = Playlist.RepeatMode.OFF;
                    switch (repeatMode) {
                        default:
                            break;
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
            }
        }
    }

    private Playlist.ShuffleMode getShuffleMode() {
        Playlist.ShuffleMode mode = Playlist.ShuffleMode.SEQUENTIAL;
        if (mode == null) {
            if (playlist != null) {
                mode = playlist.shuffleMode;
            } else if (audioService != null) {
                mode = audioService.getShuffleMode();
            } else {
                mode = Playlist.ShuffleMode.SEQUENTIAL;
            }
        }
        return mode;
    }

    /**
     * Reads the stored row index, 0 by default, from this activity's own preference file and
     * scrolls there; refreshAdapter calls it after every playlist change.
     */
    private void restoreScrollPosition() {
        SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        if (prefs != null) {
            int listIndex = prefs.getInt(LIST_INDEX_KEY, 0);
            if (layoutManager != null) {
                layoutManager.scrollToPosition(listIndex);
            }
        }
    }

    /**
     * Hands the loaded playlist to the audio service, keeping the service's current track
     * when it is playing the same playlist.
     */
    private void syncServicePlaylist(final Playlist loadedPlaylist) {
        // Only the track index and playback state are reconciled here. The caller has already
        // assigned loadedPlaylist to the playlist field, so the matches test below compares
        // the service's copy with the playlist that was just loaded.
        if ((audioService != null) && (loadedPlaylist != null)) {
            Playlist servicePlaylist = audioService.getPlaylist();
            if (servicePlaylist != null) {
                Playlist.prepare();
                // When the service's copy does not match the one just loaded but is the same
                // playlist, the service's current track is found in the loaded one by the
                // service's index if the item there is the same, else by item, else by uri. For
                // example, if the service is at index 4 but the episode is now at 5, indexOf
                // returns 5.
                if (!servicePlaylist.matches((Object) playlist)) {
                    if (!servicePlaylist.isSamePlaylist(loadedPlaylist)) {
                        return;
                    }
                    int serviceTrackIndex = servicePlaylist.getCurrentIndex();
                    if ((serviceTrackIndex == -1) || (!AudioItem.areSame(loadedPlaylist.getItem(serviceTrackIndex), audioService.getCurrentItem()))) {
                        AudioItem serviceTrack = audioService.getCurrentItem();
                        serviceTrackIndex = -1;
                        if (serviceTrack != null) {
                            serviceTrackIndex = loadedPlaylist.indexOf(serviceTrack);
                            if (serviceTrackIndex == -1) {
                                serviceTrackIndex = loadedPlaylist.indexOfUri(serviceTrack.uri);
                            }
                        }
                    }
                    if (loadedPlaylist.isValidIndex(serviceTrackIndex)) {
                        loadedPlaylist.setCurrentIndex(serviceTrackIndex);
                    }
                }
                // The loaded playlist takes the service's playback state, so the context menu's
                // play, pause and stop choices match what the service is doing.
                loadedPlaylist.state = audioService.getState();
            }
            audioService.setPlaylist(loadedPlaylist);
            audioService.playerType = 2;
        }
    }

    /**
     * Background pass over the playlist that brings cache entries in line with files on disk and
     * with the service. Entries marked downloaded whose file is gone are unmarked, DOWNLOADED
     * entries are marked when the file exists and reset to NONE otherwise, queued items are
     * resumed, stale playing marks become STOPPED, and the current item's status follows the
     * service. It returns whether anything changed.
     */
    final class CacheSyncTask extends AsyncTask<Void, Void, Boolean> {

        public CacheSyncTask() {
        }

        @Override
        protected Boolean doInBackground(final Void... p) {
            // The fields are copied into locals once, so onStop setting cacheService to null
            // during the loop does not affect this pass.
            final AudioCacheService cache = cacheService;
            final AudioService audioService = Podcast_1604926526_67fb628038.this.audioService;
            boolean changed = false;
            if ((playlist != null)
                    && (cache != null)) {
                boolean allowReadFromFiles = StorageUtils.isStorageAvailable();
                boolean allowDownload = StorageUtils.isStreamAllowed();
                if (audioService != null) {
                    boolean isP = playlist.isSamePlaylist(audioService.getPlaylist());
                    // AudioItem.empty() stands for "no current item" when the service plays a
                    // different playlist, so isSameAs below always gets a non-null argument.
                    AudioItem current = AudioItem.empty();
                    if (isP) {
                        current = audioService.getCurrentItem();
                    }
                    final int itemCount = playlist.size();
                    for (int n = 0;
                        (n < itemCount);
                        n += 1) {
                        // The cancellation check on each item lets onStop's cancel(true) end the
                        // loop quickly.
                        if (isCancelled()) {
                            break;
                        }
                        final AudioItem item = playlist.getItem(n);
                        if (item != null) {
                            final String fromUri = item.uri;
                            final boolean isCurrent = item.isSameAs(current);
                            if (cache.contains(fromUri)) {
                                CacheItem cacheItem = cache.getCacheItem(fromUri);
                                if (cacheItem.downloaded) {
                                    boolean read = false;
                                    if (allowReadFromFiles) {
                                        // A downloaded entry is kept only when reading files is
                                        // allowed and its non-empty file name resolves to an
                                        // existing file; an empty name or unavailable storage
                                        // unmarks it.
                                        read = ((cache != null)
                                                && (cacheItem.fileName != null)
                                                && (cacheItem.fileName.length() > 0)
                                                && (new File(cache.getFilePath(cacheItem.fileName)).exists()));
                                    }
                                    if (!read) {
                                        cache.setDownloaded(fromUri, false);
                                        changed = true;
                                    }
                                } else if (cacheItem.status == CacheItem.CacheStatus.DOWNLOADED) {
                                    boolean read = false;
                                    if (allowReadFromFiles) {
                                        read = ((cache != null)
                                            && (cacheItem.fileName != null)
                                            && (cacheItem.fileName.length() > 0)
                                            && (new File(cache.getFilePath(cacheItem.fileName)).exists()));
                                    }
                                    if (read) {
                                        cache.setDownloaded(fromUri, true);
                                    } else {
                                        cache.setStatus(fromUri, CacheItem.CacheStatus.NONE);
                                    }
                                    changed = true;
                                }
                                final CacheItem.CacheStatus status = cacheItem.status;
                                // Queued downloads are resumed only when streaming is allowed and
                                // the item is downloadable and not a live stream.
                                if (allowDownload && (status == CacheItem.CacheStatus.QUEUED)) {
                                    if (item.isDownloadable()) {
                                        if (!item.type.isLiveStream()) {
                                            cache.download(item.uri, false);
                                        }
                                    }
                                } else if (((status == CacheItem.CacheStatus.PLAYING)
                                        || (status == CacheItem.CacheStatus.STREAMING))
                                        && (!isP || !isCurrent)) {
                                    cache.setStatus(fromUri, CacheItem.CacheStatus.STOPPED);
                                    changed = true;
                                }
                            }
                            // The current item's mark follows the service: STREAMING or PLAYING
                            // while playing, PAUSED while paused, and unchanged otherwise.
                            if (isP && isCurrent) {
                                if (audioService.isPlaying()) {
                                    if (audioService.isStreaming()) {
                                        cache.setStatus(fromUri, CacheItem.CacheStatus.STREAMING);
                                    } else {
                                        cache.setStatus(fromUri, CacheItem.CacheStatus.PLAYING);
                                    }
                                    changed = true;
                                } else if (audioService.isPaused()) {
                                    cache.setStatus(fromUri, CacheItem.CacheStatus.PAUSED);
                                    changed = true;
                                }
                            }
                        }
                    }
                } else {
                    final int itemCount = playlist.size();
                    for (int n = 0;
                         (n < itemCount);
                         n += 1) {
                        if (isCancelled()) {
                            break;
                        }
                        final AudioItem item = playlist.getItem(n);
                        if (item != null) {
                            final String fromUri = item.uri;
                            if (cache.contains(fromUri)) {
                                CacheItem cacheItem = cache.getCacheItem(fromUri);
                                if (cacheItem.downloaded) {
                                    boolean read = false;
                                    if (allowReadFromFiles) {
                                        read = ((cache != null)
                                                && (cacheItem.fileName != null)
                                                && (cacheItem.fileName.length() > 0)
                                                && (new File(cache.getFilePath(cacheItem.fileName)).exists()));
                                    }
                                    if (!read) {
                                        cache.setDownloaded(fromUri, false);
                                        changed = true;
                                    }
                                } else if (cacheItem.status == CacheItem.CacheStatus.DOWNLOADED) {
                                    boolean read = false;
                                    if (allowReadFromFiles) {
                                        read = ((cache != null)
                                                && (cacheItem.fileName != null)
                                                && (cacheItem.fileName.length() > 0)
                                                && (new File(cache.getFilePath(cacheItem.fileName)).exists()));
                                    }
                                    if (read) {
                                        cache.setDownloaded(fromUri, true);
                                    } else {
                                        cache.setStatus(fromUri, CacheItem.CacheStatus.NONE);
                                    }
                                    changed = true;
                                }
                            }
                        }
                    }
                }
            } else if (playlist != null) {
            }
            return Boolean.valueOf(changed);
        }

        @Override
        protected void onPostExecute(final Boolean changed) {
            if (!isCancelled()) {
                if (changed) {
                    if (recyclerView != null) {
                        RecyclerView rv = recyclerView;
                        RecyclerView.Adapter adapter = rv.getAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
            }
        }

        @Override
        protected void onCancelled() {
        }

    }

    /**
     * STATUS_CHANGE redraws the list, DELETED shows a toast when the uri is in this playlist,
     * LOADED for either selected cache file starts a new sync and redraws, and ERROR shows the
     * service's message when it is non-empty.
     */
    public class AudioCacheServiceReceiver extends BroadcastReceiver {

        public AudioCacheServiceReceiver() {
        }

        @Override
        public void onReceive(final Context context, final Intent intent) {
            final String action = intent.getAction();
            if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
                RecyclerView rv = recyclerView;
                RecyclerView.Adapter adapter = rv.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.DOWNLOADED".equals(action)) {
                String uri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
                if ((uri != null) && (uri.length() > 0)) {
                    if (playlist != null) {
                        playlist.indexOfUri(uri);
                    }
                }
            } else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
                String uri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
                if ((uri != null) && (uri.length() > 0)) {
                    if (playlist != null) {
                        playlist.indexOfUri(uri);
                    }
                }
            } else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.DELETED".equals(action)) {
                final String from = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
                if ((from != null)
                        && (from.length() > 0)) {
                    final int itemIndex = ((playlist != null)) ? playlist.indexOfUri(from) : -1;
                    if (itemIndex != -1) {
                        Toast.makeText(Podcast_1604926526_67fb628038.this, R.string.downloaded_file_deleted, Toast.LENGTH_LONG).show();
                    }
                }
            } else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.LOADED".equals(action)) {
                final String filename = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FILENAME");
                if (filename != null) {
                    // Only the two file names chosen in cacheConnection and onStart trigger a
                    // resync.
                    if ((filename.equals("audio_cache.dat"))
                        || (filename.equals("Podcast_1604926526_67fb628038_cache.dat"))) {
                        syncTask = new CacheSyncTask();
                        if (syncTask != null) {
                            syncTask.execute();
                        }
                        RecyclerView rv = recyclerView;
                        RecyclerView.Adapter adapter = rv.getAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
            } else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.CANCELLED".equals(action)) {
            } else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.ERROR".equals(action)) {
                final String errorMessage = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.ERROR_MESSAGE");
                if ((errorMessage != null)
                        && (errorMessage.length() > 0)) {
                    Toast.makeText(Podcast_1604926526_67fb628038.this, errorMessage, Toast.LENGTH_LONG).show();
                }
            }
        }

    }

    /**
     * Broadcasts are ignored unless the service plays this playlist. STATE_CHANGED redraws the
     * list, POSITION_CHANGED updates the seek bar and time text, and ERROR puts the message in the
     * title view.
     */
    public class AudioServiceReceiver extends BroadcastReceiver {

        public AudioServiceReceiver() {
        }

        @Override
        public void onReceive(final Context context, final Intent intent) {
            final String action = intent.getAction();
            if (!isPlayingPlaylist()) {
                return;
            }
            if ("com.mivorio.dev468896.app500418.broadcast.STATE_CHANGED".equals(action)) {
                intent.getStringExtra("com.mivorio.dev468896.app500418.extra.STATE");
                intent.getIntExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 0);
                RecyclerView rv = recyclerView;
                RecyclerView.Adapter adapter = rv.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if ("com.mivorio.dev468896.app500418.broadcast.POSITION_CHANGED".equals(action)) {
                if (seekBar != null) {
                    // A missing position extra reads as 0, which moves the bar to the start and
                    // shows the formatted zero time.
                    final int iPos = intent.getIntExtra("com.mivorio.dev468896.app500418.extra.SEEK_POSITION", 0);
                    seekBar.setProgress(iPos);
                    final String sPos = FormatUtils.formatMilliseconds(iPos);
                    if (currentTimeView == null) {
                        currentTimeView = (TextView) findViewById(R.id.time_current);
                    }
                    if (currentTimeView != null) {
                        currentTimeView.setText(sPos);
                    }
                }
            } else if ("com.mivorio.dev468896.app500418.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
            } else if ("com.mivorio.dev468896.app500418.broadcast.TRACK_CHANGED".equals(action)) {
            } else if ("com.mivorio.dev468896.app500418.broadcast.ERROR".equals(action)) {
                final String errorMessage = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.ERROR_MESSAGE");
                if (errorMessage != null) {
                    setTrackTitle(errorMessage);
                }
            }
        }

    }

    /**
     * Registered in onStart for the two SetRingtoneService outcome actions and unregistered in
     * onStop.
     */
    public class SetRingtoneReceiver extends BroadcastReceiver {

        public SetRingtoneReceiver() {
        }

        @Override
        public void onReceive(final Context context, final Intent intent) {
            final String action = intent.getAction();
            if ("com.mivorio.dev468896.app500418.SetRingtoneService.RINGTONE_SET".equals(action)) {
            } else if ("com.mivorio.dev468896.app500418.SetRingtoneService.ERROR".equals(action)) {
            }
        }

    }

    /**
     * LOADED and EXPANDED adopt the manager's current playlist with repeat OFF and the shuffle
     * mode from getShuffleMode, reconcile it with the service and rebuild the adapter; LOADED also
     * saves it back. NOT_LOADED falls back to a fresh expansion, and EXPANDED and ERROR_EXPANDING
     * end the spinner.
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver {

        public PlaylistManagerReceiver() {
        }

        @Override
        public void onReceive(final Context context, final Intent intent) {
            final String action = intent.getAction();
            if ("com.mivorio.dev468896.app500418.Podcast_1604926526_67fb628038.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
                // Computed before playlist is replaced, so it compares the service's playlist with
                // the previous one: the service is updated only when it had none or held the same
                // playlist.
                boolean shouldUpdateAudioService = ((audioService != null) && ((audioService.getPlaylist() == null) || (audioService.getPlaylist().isSamePlaylist(playlist))));
                Playlist.RepeatMode repeatMode = Playlist.RepeatMode.OFF;
                Playlist.ShuffleMode shuffleMode = getShuffleMode();
                Playlist pl = Podcast_1604926526_67fb628038_PlaylistManager.getCurrentPlaylist();
                if (pl != null) {
                    playlist = pl;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;
                    syncServicePlaylist(playlist);
                    refreshAdapter();
                    savePlaylist();
                    if (shouldUpdateAudioService) {
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 2;
                    }
                    supportInvalidateOptionsMenu();
                }
            } else if ("com.mivorio.dev468896.app500418.Podcast_1604926526_67fb628038.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
                // A missing or too old saved file makes the manager report NOT_LOADED, and the
                // playlist is rebuilt from its resources.
                expandPlaylist();
            } else if ("com.mivorio.dev468896.app500418.Podcast_1604926526_67fb628038.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
                boolean shouldUpdateAudioService = ((audioService != null) && ((audioService.getPlaylist() == null) || (audioService.getPlaylist().isSamePlaylist(playlist))));
                Playlist.RepeatMode repeatMode = Playlist.RepeatMode.OFF;
                Playlist.ShuffleMode shuffleMode = getShuffleMode();
                Playlist pl = Podcast_1604926526_67fb628038_PlaylistManager.getCurrentPlaylist();
                if (pl != null) {
                    playlist = pl;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;
                    syncServicePlaylist(playlist);
                    refreshAdapter();
                    if (shouldUpdateAudioService) {
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 2;
                    }
                    supportInvalidateOptionsMenu();
                }
                stopRefreshing();
            } else if ("com.mivorio.dev468896.app500418.Podcast_1604926526_67fb628038.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
            } else if ("com.mivorio.dev468896.app500418.Podcast_1604926526_67fb628038.PlaylistManager.broadcast.ERROR".equals(action)) {
                final String statusName = intent.getStringExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.STATUS");
                if (statusName != null) {
                    // PlaylistStatus.valueOf throws IllegalArgumentException for a name that is
                    // not one of its constants.
                    final PlaylistStatus status = PlaylistStatus.valueOf(statusName);
                    switch (status) {
                        case ERROR_EXPANDING:
                            stopRefreshing();
                            // The feed could not be had: say so rather than leave the list empty.
                            Toast.makeText(Podcast_1604926526_67fb628038.this, R.string.playback_error_no_playlist, Toast.LENGTH_LONG).show();
                            break;
                        default:
                            break;
                    }
                }
            }
        }

    }

    /**
     * Creates the adapter on first use and otherwise gives it the new playlist and cache, then
     * restores the scroll position. A pending auto play runs only when the service is bound and
     * either stopped or paused on another playlist: AutoPlayTrack 3 with the service paused on
     * this playlist plays nothing, yet autoPlayTrack is still cleared.
     */
    private void refreshAdapter() {
        if (recyclerView == null) {
            return;
        }
        if (recyclerView.getAdapter() == null) {
            recyclerView.setAdapter(new PlaylistAdapter2(Podcast_1604926526_67fb628038.this,
                                       Podcast_1604926526_67fb628038.this,
                                       Podcast_1604926526_67fb628038.this,
                                       playlist,
                                       cacheService,
                                       R.layout.podcast_list_row_podcast_1604926526_67fb628038));
        } else {
            PlaylistAdapter2 recyclerViewAdapter = (PlaylistAdapter2) recyclerView.getAdapter();
            if (recyclerViewAdapter != null) {
                recyclerViewAdapter.setPlaylist(playlist);
                if (cacheService != null) {
                    recyclerViewAdapter.setCache(cacheService);
                }
            }
        }
        restoreScrollPosition();
        if ((playlist != null)
                && (audioService != null)) {
            boolean autoPlay = false;
            if (autoPlayTrack >= 0) {
                final Playlist servicePlaylist = audioService.getPlaylist();
                final boolean isPlayingPlaylist = playlist.isSamePlaylist(servicePlaylist);
                autoPlay = (audioService.isStopped()
                        || (audioService.isPaused() && !isPlayingPlaylist));
                if (autoPlay) {
                    playTrack(autoPlayTrack);
                }
                autoPlayTrack = -1;
            } else if (autoStartPending) {
                final Playlist servicePlaylist = audioService.getPlaylist();
                final boolean isPlayingPlaylist = playlist.isSamePlaylist(servicePlaylist);
                autoPlay = (audioService.isStopped()
                        || (audioService.isPaused() && !isPlayingPlaylist));
                if (autoPlay) {
                    playTrack(0);
                }
            } else {
                // Nothing is pending, so the method returns here without touching
                // autoStartPending.
                return;
            }
            autoStartPending = false;
        }
    }
}
