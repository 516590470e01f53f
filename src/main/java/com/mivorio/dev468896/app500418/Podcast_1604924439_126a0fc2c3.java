/*
 * Shows a podcast episode list in a RecyclerView and lets the user play, stream, download, rewind,
 * delete, share or inspect each episode. The list either comes straight from four resource arrays
 * or, when it can be expanded, is loaded, expanded and saved by the playlist manager service,
 * whose answers arrive as local broadcasts and are adopted by PlaylistManagerReceiver. onStart
 * binds AudioService for playback and AudioCacheService for downloads and registers four local
 * broadcast receivers; onStop undoes that, so code that touches either service has to cope with it
 * being null or unbound. CacheRefreshTask brings each row's cache status in line with the files on
 * disk and the player state, and the receivers redraw the adapter when statuses change.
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

public class Podcast_1604924439_126a0fc2c3 extends MivorioActivity
        implements View.OnClickListener,
        PlaylistAdapter2.ContextMenuListener, PlaylistAdapter2.ItemClickListener {
    /**
     * Managed dialog ids passed to showDialog and removeDialog and switched on in onCreateDialog
     * and onPrepareDialog; the first shows the gathered track details, the second is the progress
     * dialog shown while those details are fetched.
     */
    private static final int DIALOG_TRACK_INFO = 2;
    private static final int DIALOG_GETTING_TRACK_INFO = 3;
    /**
     * Request code for the system write-settings screen; onActivityResult matches it to resume a
     * pending ringtone request.
     */
    private static final int WRITE_SETTINGS_REQUEST = 50;
    /**
     * Preference keys written by saveListState into this activity's own preferences; only the list
     * index is read back, by restoreScrollPosition.
     */
    private static final String KEY_LAST_LIST_INDEX = "listIndex";
    private static final String KEY_CURRENT_TRACK = "currentTrack";
    private static final String KEY_PLAYER_STATE = "playerState";
    /**
     * File name handed to the playlist manager for every load, save and expand, and baked into the
     * reload intent built by createPlayIntent.
     */
    private static final String PLAYLIST_FILENAME = "Podcast_1604924439_126a0fc2c3_playlist.json";
    /**
     * Per-screen cache file the cache service is switched to after the shared audio_cache.dat has
     * been merged into it.
     */
    private static final String CACHE_FILENAME = "Podcast_1604924439_126a0fc2c3_cache.dat";
    /**
     * Intent extra holding the row to play on arrival; read only when the activity is created
     * without saved state.
     */
    private static final String AUTO_PLAY_TRACK = "AutoPlayTrack";
    /**
     * Gates the download entries of the row context menu; static, so it is shared by every
     * instance of this class.
     */
    private static boolean cacheEnabled = true;
    /**
     * Static helper asked by isAdEnabled whether ads are on for this screen.
     */
    private static MivorioActivity.AdHelper adHelper = new MivorioActivity.AdHelper();
    /**
     * Passed to ActivityUtils.getActivityTitle to build the fallback share text when no track text
     * is available.
     */
    int selectedIndex = -1;
    /**
     * Ringtone request remembered across permission dialogs and the settings screen: the menu
     * group (1, 2 or 3) and the row index, both -1 when nothing is pending.
     */
    private int pendingGroup = -1;
    private int pendingItemId = -1;
    private CacheSnapshot cacheListener;
    /**
     * Playback service taken from the WeakBinder in playbackConnection; null until bound and set
     * back to null in onDestroy.
     */
    private AudioService audioService;
    private AudioServiceReceiver audioServiceReceiver;
    /**
     * cacheServiceBound is set once the connection arrives and cacheBindRequested as soon as
     * bindService is called, so onStart does not bind a second time while a connection is still on
     * its way; onStop clears both.
     */
    private boolean cacheServiceBound;
    private boolean cacheBindRequested;
    private AudioCacheService audioCacheService;
    private AudioCacheServiceReceiver cacheReceiver;
    private SetRingtoneReceiver ringtoneReceiver;
    private PlaylistManagerReceiver playlistReceiver;
    protected RecyclerView recyclerView;
    protected LinearLayoutManager layoutManager;
    /**
     * Player type read from PodcastPreferences each time the activity starts.
     */
    private PlayerType streamMode = PlayerType.STREAM;
    private SeekBar seekBar;
    private TextView currentTimeView;
    private Toast toast = null;
    private int titleColor = -536870913;
    private int timeColor = -536870913;
    /**
     * audioBound2 is true while playbackConnection is connected and audioBinding while a bind is
     * outstanding; onStart binds only when both are false, and onStop resets both after unbinding.
     */
    private boolean audioBound2 = false;
    private boolean audioBinding = false;
    /**
     * Last index other than -1 that applyColors received.
     */
    private int lastIndex;
    /**
     * Feature switches: the first three allow the ringtone, notification and alarm context
     * actions, shareEnabled adds and allows the share row action, and showShareMenu decides
     * whether the share toolbar item is kept or removed.
     */
    private boolean ringtoneEnabled = false;
    private boolean notificationEnabled = false;
    private boolean alarmEnabled = false;
    private boolean shareEnabled = true;
    private boolean showShareMenu = true;
    private LocalBroadcastManager localBroadcastManager;
    /**
     * Content view of the track-info dialog, inflated in onCreateDialog; onPrepareDialog fills it
     * and onSaveInstanceState reads its scroll position.
     */
    private View infoView;
    /**
     * Vertical scroll of the track-info dialog, saved across recreation and applied by a posted
     * scrollTo once the description text is laid out.
     */
    int infoScrollY;
    /**
     * Texts of the track-info dialog sections, filled by fillTrackInfo and kept in the saved
     * state; an empty or null text hides its section in onPrepareDialog.
     */
    String infoTitle;
    String infoAlbum;
    String infoArtist;
    String infoYear;
    String infoShoutcast;
    String infoDescription;
    /**
     * Item whose info is being fetched and the task fetching it; pendingItem is saved under
     * GettingTrackInfo so a recreated activity knows a fetch was under way, and both are cleared
     * once the result is shown or the fetch is cancelled.
     */
    AudioItem pendingItem;
    TrackInfoTask pendingTask;
    /**
     * Latest cache reconciliation task, cancelled and dropped in onStop.
     */
    private CacheRefreshTask cacheTask;
    /**
     * Uri compared by isNewHtml: a live stream whose uri equals it skips the download and shows
     * empty stream details; kept in the saved state under LastBad7Html.
     */
    volatile String lastBadHtml;
    /**
     * True when the episode list is produced by the playlist manager rather than built from the
     * resource arrays; it decides saving in onStop and reloading in onRestart.
     */
    private boolean playlistExpandable;
    /**
     * Asks for the first row to be played once both the playlist and the playback service are
     * available.
     */
    private boolean autoPlayPending;
    private boolean isRetaining;
    /**
     * Set when a refresh spinner was asked for before the refresh menu item existed, so
     * onCreateOptionsMenu can start it later; saved across recreation.
     */
    private boolean refreshInProgress;
    /**
     * Whether the refresh menu item is kept; it is only needed for an expandable playlist.
     */
    private boolean needRefreshAction;
    /**
     * Refresh menu item whose action view serves as the spinner; null when the item was removed or
     * the menu is not built yet.
     */
    private MenuItem refreshMenuItem;
    /**
     * True while the track-info dialog should be shown; its OK button and cancel clear it, and
     * onCreate uses it to decide the playlist load age.
     */
    boolean showingTrackInfo;
    /**
     * Episode list shown by the adapter; it can be replaced by the service's own instance in
     * playbackConnection or by a loaded or expanded list from the playlist manager.
     */
    private Playlist playlist;
    private boolean blinkVisible = false;
    /**
     * Created along with the activity, so its posts run on the main thread; the track-info
     * callbacks use it to touch dialogs and views.
     */
    private final Handler uiHandler = new Handler();
    /**
     * Display rotation read in onCreate; -1 until then.
     */
    private int displayRotation = -1;
    /**
     * Row to play automatically, -1 when none; cleared once used by playbackConnection or
     * refreshAdapter.
     */
    private int autoPlayTrack = -1;
    /**
     * Last text given to setTrackTitle, kept so it can be saved and shown again after recreation.
     */
    private String statusText;
    /**
     * Title view looked up lazily by setTrackTitle; set back to null after playTrack and in onStop
     * so the next call looks it up again.
     */
    private TextView trackTitleView;

    private ServiceConnection playbackConnection = new ServiceConnection() {
        @Override
        public final void onServiceConnected(ComponentName name, IBinder service) {
            // The binder wraps the service in a reference; get() can yield null, which is why the
            // code below checks audioService before use.
            audioService = (AudioService) ((WeakBinder) service).reference.get();
            audioBound2 = true;
            if (playlist != null &&
                    audioService != null) {
                // If the service already holds a non-empty list that is the same playlist, its
                // instance is adopted so the rows show the service's live index and state; a
                // different non-empty list is left alone, while an empty or missing one is
                // replaced by this screen's list.
                Playlist servicePlaylist = audioService.getPlaylist();
                if (servicePlaylist != null &&
                        servicePlaylist.size() != 0) {
                    if (playlist.isSamePlaylist(servicePlaylist)) {
                        playlist = servicePlaylist;
                        audioService.playerType = 2;
                        audioService.setAutoPlay(true);
                        PlaylistAdapter2 adapter = (PlaylistAdapter2) recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.setPlaylist(servicePlaylist);
                        }
                    }
                } else {
                    audioService.setPlaylist(playlist);
                    audioService.playerType = 2;
                    audioService.setAutoPlay(true);
                }
                // Reconcile cache statuses now that the player state is known.
                startCacheRefresh();
                // An explicit autoplay row wins over the generic first-row request; both are reset
                // so a later reconnection does not start playback again. refreshAdapter consumes
                // the same fields, so whichever of the two first finds both playlist and service
                // starts playback.
                if (autoPlayTrack >= 0) {
                    playTrack(autoPlayTrack);
                    autoPlayTrack = -1;
                    autoPlayPending = false;
                } else if (autoPlayPending) {
                    playTrack(0);
                    autoPlayPending = false;
                }
            }
            // Rebuild the menu so onPrepareOptionsMenu can show or hide the go-to-current-track
            // item against the now bound service.
            supportInvalidateOptionsMenu();
        }

        @Override
        public final void onServiceDisconnected(ComponentName name) {
            // Only the flag is cleared; audioService keeps its last reference.
            audioBound2 = false;
        }
    };

    private ServiceConnection cacheConnection = new ServiceConnection() {
        @Override
        public final void onServiceConnected(ComponentName name, IBinder service) {
            audioCacheService = (AudioCacheService) ((WeakBinder) service).reference.get();
            cacheServiceBound = true;
            // The shared cache file is merged and removed before this screen's file becomes
            // current, so entries recorded under the old name carry over.
            audioCacheService.mergeAndDelete("audio_cache.dat");
            audioCacheService.setCurrentFile(CACHE_FILENAME);
            if (audioService != null && playlist != null &&
                    playlist.isSamePlaylist(audioService.getPlaylist())) {
                audioService.setAutoPlay(true);
            }
            // The adapter reads per-row download status from the cache service, so it gets the
            // service as soon as it is bound.
            PlaylistAdapter2 adapter = (PlaylistAdapter2) recyclerView.getAdapter();
            if (adapter != null) {
                adapter.setCache(audioCacheService);
            }
            startCacheRefresh();
        }

        @Override
        public final void onServiceDisconnected(ComponentName name) {
            // Drop the adapter's cache so rows stop reading from a service that has gone away.
            cacheServiceBound = false;
            cacheListener = null;
            PlaylistAdapter2 adapter = (PlaylistAdapter2) recyclerView.getAdapter();
            if (adapter != null) {
                adapter.setCache((CacheSnapshot) null);
            }
        }
    };

    // Toggles the visibility of the current time label on each tick.
    private BlinkTimer blinkTimer = new BlinkTimer(new Runnable() {
        @Override
        public final void run() {
            if (currentTimeView != null) {
                // The flag flips after each change, so the label alternates between shown and
                // hidden on successive ticks.
                currentTimeView.setVisibility(blinkVisible ? 0 : 4);
                blinkVisible = !blinkVisible;
            }
        }
    });

    // Updates the seek bar and time label once per second while playing.
    private Runnable progressUpdater = new Runnable() {
        @Override
        public final void run() {
            if (audioService != null) {
                if (seekBar != null) {
                    int position = audioService.getPosition();
                    // A position of -1 still goes to the seek bar, but the label shows 0:00
                    // instead of a formatted time.
                    if (position != -1) {
                        seekBar.setProgress(position);
                        setCurrentTimeText(FormatUtils.formatMilliseconds(position));
                    } else {
                        seekBar.setProgress(position);
                        setCurrentTimeText("0:00");
                    }
                    // The runnable reposts itself one second later only while the service reports
                    // playing, so the updates stop once playback pauses or stops.
                    if (audioService.isPlaying()) {
                        seekBar.postDelayed(progressUpdater, 1000L);
                    }
                }
            }
        }
    };

    /**
     * True when the bound service holds the same playlist as this screen, whether or not it is
     * currently playing.
     */
    private boolean isCurrentPlaylistPlaying() {
        return this.audioService != null && this.playlist != null
                && this.playlist.isSamePlaylist(this.audioService.getPlaylist());
    }

    /**
     * Builds the share text for one track: the title, then album, artist and formatted date in
     * parentheses where present, then the uri, all wrapped in the listening_to string. Example:
     * title Intro, album Vol, artist X and no date give Intro (Vol, X) followed by a space and the
     * uri.
     */
    private String formatNowPlaying(AudioItem trackItem) {
        String nowPlayingText = "";
        if (trackItem != null) {
            String trackTitle = trackItem.title;
            if (trackTitle != null &&
                    trackTitle.length() > 0) {
                String trackAlbum = trackItem.album;
                String trackArtist = trackItem.artist;
                String trackYear = trackItem.date;
                boolean hasAlbum = trackAlbum != null && trackAlbum.length() > 0;
                boolean hasArtist = trackArtist != null && trackArtist.length() > 0;
                boolean hasYear = trackYear != null && trackYear.length() > 0;
                // The parentheses are added only when at least one of album, artist or date is
                // non-empty; the branches below decide where the comma separators go.
                if (hasAlbum || hasArtist || hasYear) {
                    String newTrackTitle = trackTitle + " (";
                    Date trackDate;
                    if (hasAlbum) {
                        newTrackTitle = newTrackTitle + trackAlbum;
                        if (hasArtist) {
                            newTrackTitle = newTrackTitle + ", " + trackArtist;
                        }
                        if (hasYear) {
                            trackDate = DateParser.parse(trackYear);
                            newTrackTitle = newTrackTitle + ", " + DateUtils.formatDateTime(this, trackDate.getTime(), 524304);
                        }
                    } else if (!hasArtist) {
                        if (hasYear) {
                            trackDate = DateParser.parse(trackYear);
                            newTrackTitle = newTrackTitle + DateUtils.formatDateTime(this, trackDate.getTime(), 524304);
                        }
                    } else {
                        newTrackTitle = newTrackTitle + trackArtist;
                        if (hasYear) {
                            trackDate = DateParser.parse(trackYear);
                            newTrackTitle = newTrackTitle + ", " + DateUtils.formatDateTime(this, trackDate.getTime(), 524304);
                        }
                    }
                    trackTitle = newTrackTitle + ")";
                }
                // With a title present the uri follows the title after a space.
                nowPlayingText = trackTitle;
                if (nowPlayingText.length() > 0) {
                    nowPlayingText = nowPlayingText + " ";
                }
                nowPlayingText = nowPlayingText + trackItem.uri;
            } else {
                String trackUri = trackItem.uri;
                if (trackUri != null &&
                        trackUri.length() > 0) {
                    nowPlayingText = trackItem.uri;
                }
            }
        }
        return getString(R.string.listening_to, nowPlayingText);
    }

    /**
     * Registers the receiver for the playlist manager's broadcasts and returns it so onStop can
     * unregister it.
     */
    private PlaylistManagerReceiver createPlaylistReceiver() {
        PlaylistManagerReceiver receiver = new PlaylistManagerReceiver();
        if (receiver != null) {
            this.localBroadcastManager.registerReceiver(receiver, getPlaylistManagerReceiverFilter());
        }
        return receiver;
    }

    /**
     * Expands the refresh item's action view as a spinner when the menu exists; otherwise it
     * records the request in refreshInProgress so onCreateOptionsMenu starts the spinner once the
     * item is created.
     */
    private void showRefreshProgress() {
        boolean startWhenReady;
        if (this.refreshMenuItem != null) {
            MenuItemCompat.expandActionView(this.refreshMenuItem);
            startWhenReady = false;
        } else {
            startWhenReady = true;
        }
        this.refreshInProgress = startWhenReady;
    }

    /**
     * Collapses the spinner if shown and drops any deferred request.
     */
    private void hideRefreshProgress() {
        if (this.refreshMenuItem != null) {
            MenuItemCompat.collapseActionView(this.refreshMenuItem);
        }
        this.refreshInProgress = false;
    }

    /**
     * Asks the playlist manager service to save the list to PLAYLIST_FILENAME; the list itself is
     * handed over through the manager's static setter before the SAVE intent is sent, and the
     * intent carries only the file name.
     */
    private void savePlaylist() {
        Intent saveIntent = new Intent("com.mivorio.dev468896.app500418.Podcast_1604924439_126a0fc2c3.PlaylistManager.action.SAVE", null, this, Podcast_1604924439_126a0fc2c3_PlaylistManager.class);
        saveIntent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
        Podcast_1604924439_126a0fc2c3_PlaylistManager.setCurrentPlaylist(this.playlist);
        startService(saveIntent);
    }

    /**
     * Wraps createPlayIntent in a service PendingIntent under the caller's request code;
     * download-and-play passes it to the cache service to start playback once the file is in.
     */
    static PendingIntent createPlayPendingIntent(Context context, Playlist playlist, int trackIndex, String title, int requestCode) {
        return PendingIntent.getService(context, requestCode, createPlayIntent(context, playlist, trackIndex, title), 0);
    }

    /**
     * Builds a PLAY intent for AudioService with the row index, player type 2, playlist id when a
     * list is given, the playlist manager's action prefix and an optional title.
     */
    private static Intent createPlayIntent(Context context, Playlist playlist, int trackIndex, String title) {
        Intent intent = new Intent("com.mivorio.dev468896.app500418.audio.action.PLAY", null, context, AudioService.class);
        intent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", trackIndex);
        intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
        if (playlist != null) {
            intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYLIST_ID", playlist.id);
        }
        intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYLIST_MANAGER_PREFIX", Podcast_1604924439_126a0fc2c3_PlaylistManager.getActionPrefix());
        if (title != null && !title.isEmpty()) {
            intent.putExtra("com.mivorio.dev468896.app500418.extra.TITLE", title);
        }
        // Also attaches a PendingIntent that loads this screen's playlist file; it takes its own
        // fresh request code from RequestCodes.next().
        Intent loadIntent = Podcast_1604924439_126a0fc2c3_PlaylistManager.createLoadIntent(context, PLAYLIST_FILENAME);
        intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYLIST_LOAD_INTENT", PendingIntent.getService(context, RequestCodes.next(), loadIntent, 0));
        return intent;
    }

    /**
     * Asks the playlist manager to load the saved list; maxAgeMillis goes along as the maximum
     * age, for example 86400000 ms, which is 24 hours, from onCreate and onRestart.
     */
    private void loadPlaylist(long maxAgeMillis) {
        Intent loadIntent = new Intent("com.mivorio.dev468896.app500418.Podcast_1604924439_126a0fc2c3.PlaylistManager.action.LOAD", null, this, Podcast_1604924439_126a0fc2c3_PlaylistManager.class);
        loadIntent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
        loadIntent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
        startService(loadIntent);
    }

    /**
     * Records the first fully visible row, plus the playlist's playback state name and current
     * index, in this activity's preferences; commit writes synchronously.
     */
    private void saveListState() {
        if (this.layoutManager != null) {
            int currentIndex = this.layoutManager.findFirstCompletelyVisibleItemPosition();
            // No fully visible row, as with an empty list, is stored as row 0.
            if (currentIndex == -1) {
                currentIndex = 0;
            }
            SharedPreferences appPrefs = getPreferences(0);
            if (appPrefs != null) {
                SharedPreferences.Editor editor = appPrefs.edit();
                if (editor != null) {
                    editor.putInt(KEY_LAST_LIST_INDEX, currentIndex);
                    if (this.playlist != null) {
                        editor.putString(KEY_PLAYER_STATE, this.playlist.state.name());
                        editor.putInt(KEY_CURRENT_TRACK, this.playlist.getCurrentIndex());
                    }
                    editor.commit();
                }
            }
        }
    }

    /**
     * Scrolls to the row saved by saveListState, row 0 if none was saved.
     */
    private void restoreScrollPosition() {
        SharedPreferences appPrefs = getPreferences(0);
        if (appPrefs != null) {
            int value = appPrefs.getInt(KEY_LAST_LIST_INDEX, 0);
            if (this.layoutManager != null) {
                this.layoutManager.scrollToPosition(value);
            }
        }
    }

    /**
     * Matches the five playlist manager broadcasts handled by PlaylistManagerReceiver.
     */
    private IntentFilter getPlaylistManagerReceiverFilter() {
        IntentFilter filter = new IntentFilter("com.mivorio.dev468896.app500418.Podcast_1604924439_126a0fc2c3.PlaylistManager.broadcast.PLAYLIST_LOADED");
        filter.addAction("com.mivorio.dev468896.app500418.Podcast_1604924439_126a0fc2c3.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
        filter.addAction("com.mivorio.dev468896.app500418.Podcast_1604924439_126a0fc2c3.PlaylistManager.broadcast.PLAYLIST_SAVED");
        filter.addAction("com.mivorio.dev468896.app500418.Podcast_1604924439_126a0fc2c3.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
        filter.addAction("com.mivorio.dev468896.app500418.Podcast_1604924439_126a0fc2c3.PlaylistManager.broadcast.ERROR");
        filter.addCategory("android.intent.category.DEFAULT");
        return filter;
    }

    /**
     * Applies a repeat mode to the service and the playlist and persists it under REPEAT_MODE in a
     * separate preferences file, then shows the message if one is given.
     */
    private void setRepeatMode(Playlist.RepeatMode repeatMode, String message) {
        SharedPreferences appPrefs;
        if (this.audioService != null) {
            this.audioService.setRepeatMode(repeatMode);
        }
        if (this.playlist != null) {
            this.playlist.repeatMode = repeatMode;
        }
        appPrefs = getSharedPreferences("com.mivorio.dev468896.app500418.SoundBoardActivity", Context.MODE_PRIVATE);
        if (appPrefs != null) {
            SharedPreferences.Editor editor = appPrefs.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", repeatMode.name());
                editor.commit();
            }
        }
        if (message != null &&
                message.length() > 0) {
            if (message != null &&
                    message.length() > 0) {
                // One Toast is reused, so quick repeated taps replace its text instead of queueing
                // several toasts.
                if (this.toast == null) {
                    this.toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
                }
                if (this.toast != null) {
                    this.toast.setText(message);
                    this.toast.show();
                }
            }
        }
    }

    /**
     * Fills the track-info fields from an item and an optional stream download result.
     */
    private void fillTrackInfo(AudioItem item, DownloadResult result) {
        String shoutcastText;
        // A result counts only if it is non-null and not the same object that
        // DownloadResult.empty() returns; the comparison is by reference.
        if (result != null && result != DownloadResult.empty()) {
            String nl = System.getProperty("line.separator");
            // Example: item title Morning Show with song title Song A gives Morning Show, two line
            // separators, then Song A; an empty song title keeps the item title alone.
            this.infoTitle = result.getSongTitle().length() > 0 ? item.title + nl + nl + result.getSongTitle() : item.title;
            // Stream details are five lines: online or offline, current and unique listeners, peak
            // listeners, maximum listeners and bitrate.
            shoutcastText = getString(result.online != 0 ? R.string.metadata_status_online : R.string.metadata_status_offline) + nl
                    + getString(R.string.metadata_current_listeners, new Object[]{Integer.valueOf(result.currentListeners), Integer.valueOf(result.uniqueListeners)}) + nl
                    + getString(R.string.metadata_peak_listeners, new Object[]{Integer.valueOf(result.peakListeners)}) + nl
                    + getString(R.string.metadata_max_listeners, new Object[]{Integer.valueOf(result.maxListeners)}) + nl
                    + getString(R.string.metadata_bitrate, new Object[]{Integer.valueOf(result.bitrate)});
        } else {
            this.infoTitle = item.title;
            shoutcastText = "";
        }
        this.infoShoutcast = shoutcastText;
        // Artist, album and year are always emptied here, so onPrepareDialog hides those sections
        // for every item shown through this path.
        this.infoArtist = "";
        this.infoAlbum = "";
        this.infoYear = "";
        this.infoDescription = item.description;
    }

    /**
     * True only for a non-empty file name whose path inside the cache service exists on disk; a
     * null cache or name gives false.
     */
    private boolean cacheFileExists(AudioCacheService cache, String fileName) {
        return cache != null && fileName != null && fileName.length() > 0
                && new File(cache.getFilePath(fileName)).exists();
    }

    /**
     * Looks up the time label on first use and writes the text if the layout has one.
     */
    private void setCurrentTimeText(String timeString) {
        if (this.currentTimeView == null) {
            currentTimeView = (TextView) findViewById(R.id.time_current);
        }
        if (this.currentTimeView != null) {
            this.currentTimeView.setText(timeString);
        }
    }

    /**
     * statusText is kept even when no title view exists, so it is still saved and restored.
     */
    private void setTrackTitle(String title) {
        this.statusText = title;
        if (this.trackTitleView == null) {
            this.trackTitleView = (TextView) findViewById(R.id.track_title);
        }
        if (this.trackTitleView != null) {
            this.trackTitleView.setText(title);
        }
    }

    /**
     * Makes a row current and asks the playback service to play it, resuming from the position the
     * cache service stored for that uri.
     */
    private void playTrack(int index) {
        AudioItem trackItem;
        if (this.playlist != null) {
            // The playlist index moves even when nothing can be played below.
            this.playlist.setCurrentIndex(index);
        }
        PlaylistAdapter2 adapter = (PlaylistAdapter2) this.recyclerView.getAdapter();
        trackItem = null;
        if (adapter != null) {
            // The item comes from the adapter, so nothing plays before an adapter exists or when
            // the row has no item.
            trackItem = adapter.getItem(index);
        }
        if (trackItem != null) {
            if (this.audioService != null) {
                this.audioService.setPlaylist(this.playlist);
                this.audioService.playerType = 2;
                this.audioService.setAutoPlay(true);
                Intent intent = new Intent(this.audioService.getPlayAction(), null, this, this.audioService.getClass());
                intent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", index);
                // A stored position of 0 or more is sent as SEEK_TO; a negative one starts the
                // track from the beginning.
                if (this.audioCacheService != null) {
                    int lastPosition = this.audioCacheService.getPosition(trackItem.uri);
                    if (lastPosition >= 0) {
                        intent.putExtra("com.mivorio.dev468896.app500418.extra.SEEK_TO", lastPosition);
                    }
                }
                startService(intent);
                this.trackTitleView = null;
                // If the service is not yet bound, bind with the same play intent so later calls
                // see it.
                if (!this.audioBound2) {
                    this.audioBinding = true;
                    bindService(intent, this.playbackConnection, 1);
                }
            }
        }
    }

    /**
     * Hands a freshly loaded or expanded list to the playback service while keeping the service's
     * current track.
     */
    private void startPlaylistPlayback(Playlist playlist) {
        if (this.audioService != null &&
                playlist != null) {
            Playlist servicePlaylist = this.audioService.getPlaylist();
            if (servicePlaylist != null) {
                Playlist.prepare();
                // When the service's list is not this screen's list but is the same playlist, the
                // service's current item is located in the new list so the highlighted row stays
                // on what is playing; when it is another playlist the method returns without
                // handing anything over.
                if (!servicePlaylist.matches((Object) this.playlist)) {
                    if (!servicePlaylist.isSamePlaylist(playlist)) {
                        return;
                    }
                    int currentTrack = servicePlaylist.getCurrentIndex();
                    // The service's index is trusted only if the new list has the same item at
                    // that index; otherwise the item is searched for by identity, then by uri, and
                    // -1 means it is absent.
                    if (currentTrack == -1 ||
                            !AudioItem.areSame(playlist.getItem(currentTrack), this.audioService.getCurrentItem())) {
                        AudioItem currentTrackItem = this.audioService.getCurrentItem();
                        if (currentTrackItem != null) {
                            currentTrack = playlist.indexOf(currentTrackItem);
                            if (currentTrack == -1) {
                                currentTrack = playlist.indexOfUri(currentTrackItem.uri);
                            }
                        } else {
                            currentTrack = -1;
                        }
                    }
                    // An invalid index, including -1, leaves the new list's current index as it
                    // was.
                    if (playlist.isValidIndex(currentTrack)) {
                        playlist.setCurrentIndex(currentTrack);
                    }
                }
                // The playback state is copied from the service so rows show playing or paused
                // correctly.
                playlist.state = this.audioService.getState();
            }
            this.audioService.setPlaylist(playlist);
            this.audioService.playerType = 2;
        }
    }

    private Playlist.ShuffleMode getShuffleMode() {
        Playlist.ShuffleMode shuffleMode = Playlist.ShuffleMode.SEQUENTIAL;
        if (shuffleMode == null) {
            if (this.playlist != null) {
                shuffleMode = this.playlist.shuffleMode;
            } else if (this.audioService != null) {
                shuffleMode = this.audioService.getShuffleMode();
            } else {
                shuffleMode = Playlist.ShuffleMode.SEQUENTIAL;
            }
        }
        return shuffleMode;
    }

    private static String getEventName() {
        return "Podcast".toLowerCase() + "_event";
    }

    /**
     * Asks the playlist manager to build the episode list from the four track resource arrays and
     * save it afterwards.
     */
    private void expandPlaylist() {
        Intent expandIntent = new Intent("com.mivorio.dev468896.app500418.Podcast_1604924439_126a0fc2c3.PlaylistManager.action.EXPAND", null, getApplicationContext(), Podcast_1604924439_126a0fc2c3_PlaylistManager.class);
        Playlist.PlaylistExpander builder = new Playlist.PlaylistExpander(this);
        // The skeleton list carries the same id as the list built in onCreate, MANUAL source,
        // repeat off and the episode activity class; it is passed through the manager's static
        // setter, while the intent carries only resource ids, file name and the save flag.
        builder.id = "Podcast_1604924439_126a0fc2c3/podcast_playlist_165";
        builder.source = Playlist.PlaylistSource.MANUAL;
        builder.shuffleMode = getShuffleMode();
        builder.repeatMode = Playlist.RepeatMode.OFF;
        builder.activityClassName = "com.mivorio.dev468896.app500418.Podcast_1604924439_126a0fc2c3_Episode";
        Podcast_1604924439_126a0fc2c3_PlaylistManager.setCurrentPlaylist(builder.build());
        expandIntent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILES_RES_ID", R.array.Podcast_1604924439_126a0fc2c3_track_files);
        expandIntent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.TITLES_RES_ID", R.array.Podcast_1604924439_126a0fc2c3_track_titles);
        expandIntent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Podcast_1604924439_126a0fc2c3_track_descriptions);
        expandIntent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Podcast_1604924439_126a0fc2c3_track_types);
        expandIntent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
        expandIntent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
        startService(expandIntent);
        // The spinner runs until PlaylistManagerReceiver sees PLAYLIST_EXPANDED or an expansion
        // error.
        showRefreshProgress();
    }

    /**
     * Starts a new reconciliation task on each call; only the latest one is kept in cacheTask, so
     * onStop cancels just that one.
     */
    private void startCacheRefresh() {
        this.cacheTask = new CacheRefreshTask();
        if (this.cacheTask != null) {
            this.cacheTask.execute(new Void[0]);
        }
    }

    /**
     * Creates the adapter on first call, wired with this activity as both listeners, the playlist,
     * the cache service and the row layout; later calls only swap in the current playlist and
     * cache.
     */
    private void refreshAdapter() {
        if (this.recyclerView != null) {
            if (this.recyclerView.getAdapter() == null) {
                this.recyclerView.setAdapter(new PlaylistAdapter2(this, this, this, this.playlist, this.audioCacheService, R.layout.podcast_list_row_podcast_1604924439_126a0fc2c3));
            } else {
                PlaylistAdapter2 adapter = (PlaylistAdapter2) this.recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(this.playlist);
                    if (this.audioCacheService != null) {
                        adapter.setCache(this.audioCacheService);
                    }
                }
            }
            // Scroll is restored whenever the adapter is refreshed, not only when it is first
            // created.
            restoreScrollPosition();
            if (playlist == null || audioService == null)
                return;
            if (autoPlayTrack >= 0) {

                boolean samePlaylist = playlist.isSamePlaylist(audioService.getPlaylist());

                // Autoplay starts only when the service is stopped, or paused on a different
                // playlist, so returning to a paused episode of this list does not restart
                // playback.
                if (audioService.isStopped() || (audioService.isPaused() && !samePlaylist)) {
                    playTrack(autoPlayTrack);
                }

                // The requested row is cleared whether or not it was played.
                autoPlayTrack = -1;

            } else if (autoPlayPending) {

                boolean samePlaylist = playlist.isSamePlaylist(audioService.getPlaylist());

                if (audioService.isStopped() || (audioService.isPaused() && !samePlaylist)) {
                    playTrack(0);
                }

            } else return;
            // Reached only from the autoPlayPending branch; the else above returns before it.
            autoPlayPending = false;
        }
    }

    // Brings the cached state of every track in line with the files on disk and the player state.
    private final class CacheRefreshTask extends AsyncTask<Object, AudioItem, Boolean> {
        private CacheRefreshTask() {
        }

        /**
         * Runs off the main thread and returns whether any cache entry changed, which decides the
         * redraw in onPostExecute.
         */
        @Override
        protected final Boolean doInBackground(Object... args) {
            AudioCacheService cache = Podcast_1604924439_126a0fc2c3.this.audioCacheService;
            AudioService service = Podcast_1604924439_126a0fc2c3.this.audioService;
            Playlist currentPlaylist = Podcast_1604924439_126a0fc2c3.this.playlist;
            boolean changed = false;
            if (currentPlaylist != null && cache != null) {
                // Storage availability and the stream permission are read once per run and used
                // for every row.
                boolean availableStorage = StorageUtils.isStorageAvailable();
                boolean downloadAllowed = StorageUtils.isStreamAllowed();
                if (service != null) {
                    boolean samePlaylist = Podcast_1604924439_126a0fc2c3.this.playlist.isSamePlaylist(service.getPlaylist());
                    // When the service plays another playlist, rows are compared against
                    // AudioItem.empty(), so none of them counts as current.
                    AudioItem currentItem = samePlaylist ? service.getCurrentItem() : AudioItem.empty();
                    int count = Podcast_1604924439_126a0fc2c3.this.playlist.size();
                    for (int i = 0; i < count && !isCancelled(); i++) {
                        AudioItem audioItem = Podcast_1604924439_126a0fc2c3.this.playlist.getItem(i);
                        if (audioItem != null) {
                            String uri = audioItem.uri;
                            boolean equivalent = audioItem.isSameAs(currentItem);
                            // Rows without a cache entry skip the disk checks below but can still
                            // receive a playing status further on.
                            if (cache.contains(uri)) {
                                CacheItem cacheItem = cache.getCacheItem(uri);
                                // An entry flagged as downloaded whose file is gone, or whose
                                // storage is unavailable, loses the flag.
                                if (cacheItem.downloaded) {
                                    if (!(availableStorage && cacheFileExists(cache, cacheItem.fileName))) {
                                        cache.setDownloaded(uri, false);
                                        changed = true;
                                    }
                                } else if (cacheItem.status == CacheItem.CacheStatus.DOWNLOADED) {
                                    if (availableStorage && cacheFileExists(cache, cacheItem.fileName)) {
                                        cache.setDownloaded(uri, true);
                                    } else {
                                        cache.setStatus(uri, CacheItem.CacheStatus.NONE);
                                    }
                                    changed = true;
                                }
                                CacheItem.CacheStatus cacheStatus = cacheItem.status;
                                // Queued entries start downloading when streaming is allowed, but
                                // only for remote items that are not live streams.
                                if (downloadAllowed && cacheStatus == CacheItem.CacheStatus.QUEUED) {
                                    if (audioItem.isRemote() && !audioItem.type.isLiveStream()) {
                                        cache.download(audioItem.uri, false);
                                    }
                                } else if ((cacheStatus == CacheItem.CacheStatus.PLAYING || cacheStatus == CacheItem.CacheStatus.STREAMING)
                                        && (!samePlaylist || !equivalent)) {
                                    cache.setStatus(uri, CacheItem.CacheStatus.STOPPED);
                                    changed = true;
                                }
                            }
                            // The service's current row is set to STREAMING or PLAYING while it
                            // plays and PAUSED while paused; in any other state the row is left as
                            // is. Example: the service streaming row 3 marks it STREAMING, while a
                            // stale PLAYING on row 5 was turned into STOPPED above.
                            if (samePlaylist && equivalent) {
                                if (service.isPlaying()) {
                                    if (service.isStreaming()) {
                                        cache.setStatus(uri, CacheItem.CacheStatus.STREAMING);
                                    } else {
                                        cache.setStatus(uri, CacheItem.CacheStatus.PLAYING);
                                    }
                                } else {
                                    if (!service.isPaused()) {
                                        continue;
                                    }
                                    cache.setStatus(uri, CacheItem.CacheStatus.PAUSED);
                                }
                                changed = true;
                            }
                        }
                    }
                } else {
                    // Without a bound playback service only the disk checks run; no playing status
                    // is touched.
                    int count = Podcast_1604924439_126a0fc2c3.this.playlist.size();
                    for (int i = 0; i < count && !isCancelled(); i++) {
                        AudioItem audioItem = Podcast_1604924439_126a0fc2c3.this.playlist.getItem(i);
                        if (audioItem != null) {
                            String uri = audioItem.uri;
                            if (cache.contains(uri)) {
                                CacheItem cacheItem = cache.getCacheItem(uri);
                                if (cacheItem.downloaded) {
                                    if (availableStorage && cacheFileExists(cache, cacheItem.fileName)) {
                                        continue;
                                    }
                                    cache.setDownloaded(uri, false);
                                } else {
                                    if (cacheItem.status != CacheItem.CacheStatus.DOWNLOADED) {
                                        continue;
                                    }
                                    if (availableStorage && cacheFileExists(cache, cacheItem.fileName)) {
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
            } else if (Podcast_1604924439_126a0fc2c3.this.playlist != null) {
                AudioCacheService audioCacheService = cache;
            }
            return Boolean.valueOf(changed);
        }

        @Override
        protected final void onPostExecute(Boolean result) {
            RecyclerView.Adapter adapter;
            // A cancelled run, a run with no change or a missing list view leads to no redraw.
            if (!isCancelled() &&
                    result != null &&
                    result.booleanValue() &&
                    Podcast_1604924439_126a0fc2c3.this.recyclerView != null) {
                adapter = Podcast_1604924439_126a0fc2c3.this.recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }

        @Override
        protected final void onCancelled() {
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed before onStart registers any receiver.
        this.localBroadcastManager = LocalBroadcastManager.getInstance(this);
        setActivityTitle(R.string.Podcast_1604924439_126a0fc2c3_activity_title);
        this.recyclerView = (RecyclerView) findViewById(R.id.recycler);
        this.recyclerView.setHasFixedSize(true);
        this.layoutManager = new LinearLayoutManager(this);
        this.recyclerView.setLayoutManager(this.layoutManager);
        boolean trackInfoPending;
        // Restores dialog, fetch, refresh and status state; a pending info item also counts as
        // track info to be shown.
        if (savedInstanceState != null) {
            trackInfoPending = savedInstanceState.getBoolean("ShowingTrackInfo");
            this.showingTrackInfo = trackInfoPending;
            this.lastBadHtml = savedInstanceState.getString("LastBad7Html");
            this.pendingItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
            if (this.pendingItem != null) {
                trackInfoPending = true;
            }
            this.infoTitle = savedInstanceState.getString("TrackInfoTitle");
            this.infoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            this.infoArtist = savedInstanceState.getString("TrackInfoArtist");
            this.infoYear = savedInstanceState.getString("TrackInfoYear");
            this.infoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            this.infoDescription = savedInstanceState.getString("TrackInfoDescription");
            this.infoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            this.statusText = savedInstanceState.getString("StatusText");
            if (this.statusText != null) {
                setTrackTitle(this.statusText);
            }
            this.refreshInProgress = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            this.needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            this.playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        } else {
            trackInfoPending = false;
        }
        Intent intent = getIntent();
        if (intent != null && savedInstanceState == null) {
            // -1 means no track was requested. The extra is read only on a fresh creation, not on
            // recreation with a saved state.
            this.autoPlayTrack = intent.getIntExtra(AUTO_PLAY_TRACK, -1);
            intent.getBooleanExtra("fromNotification", false);
        }
        this.autoPlayPending = false;
        // When the playlist manager is idle, an expandable list is loaded asynchronously, with a
        // 24-hour maximum age, or 0 while track info is showing or pending; a fixed list is built
        // from the four arrays right away and shown.
        if (!Podcast_1604924439_126a0fc2c3_PlaylistManager.isLoadingOrExpanding(this)) {
            this.playlistExpandable = Playlist.isExpandable(this, R.array.Podcast_1604924439_126a0fc2c3_track_types, R.array.Podcast_1604924439_126a0fc2c3_track_files);
            if (this.playlistExpandable) {
                this.needRefreshAction = true;
                loadPlaylist(!this.showingTrackInfo && !trackInfoPending ? 86400000L : 0L);
            } else {
                Playlist.PlaylistExpander builder = new Playlist.PlaylistExpander(this);
                builder.id = "Podcast_1604924439_126a0fc2c3/podcast_playlist_165";
                Playlist.PlaylistExpander tracksBuilder = builder.addTracks(this, R.array.Podcast_1604924439_126a0fc2c3_track_files, R.array.Podcast_1604924439_126a0fc2c3_track_titles, R.array.Podcast_1604924439_126a0fc2c3_track_descriptions, R.array.Podcast_1604924439_126a0fc2c3_track_types);
                tracksBuilder.source = Playlist.PlaylistSource.MANUAL;
                tracksBuilder.shuffleMode = getShuffleMode();
                tracksBuilder.repeatMode = Playlist.RepeatMode.OFF;
                tracksBuilder.activityClassName = "com.mivorio.dev468896.app500418.Podcast_1604924439_126a0fc2c3_Episode";
                this.playlist = tracksBuilder.build();
                refreshAdapter();
            }
        } else {
            // While the manager is busy, only a fresh start recomputes expandability, and a
            // running expansion shows the spinner; the result arrives through
            // PlaylistManagerReceiver once onStart registers it.
            if (savedInstanceState == null) {
                this.playlistExpandable = Playlist.isExpandable(this, R.array.Podcast_1604924439_126a0fc2c3_track_types, R.array.Podcast_1604924439_126a0fc2c3_track_files);
                this.needRefreshAction = this.playlistExpandable;
            }
            if (Podcast_1604924439_126a0fc2c3_PlaylistManager.isExpanding(this)) {
                showRefreshProgress();
            }
        }
        setVolumeControlStream(3);
        AdLoader.loadBanner(this, (LinearLayout) findViewById(R.id.contentAdLayout));
        // Records the current display rotation.
        Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null) {
            this.displayRotation = display.getRotation();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // The player type preference is read again on each start, so a change made in the
        // preferences screen applies on return.
        this.streamMode = PodcastPreferences.getPlayerType(this);
        // Bind the playback service unless already bound or binding; the START intent carries
        // player type 2.
        if (!this.audioBound2 &&
                !this.audioBinding) {
            this.audioBinding = true;
            Intent intent = new Intent("com.mivorio.dev468896.app500418.audio.action.START", null, this, AudioService.class);
            intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
            bindService(intent, this.playbackConnection, 1);
        }
        // The cache service is started as well as bound, and bound only when no bind is
        // outstanding.
        if (!this.cacheServiceBound &&
                !this.cacheBindRequested) {
            this.cacheBindRequested = true;
            Intent intent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.START", null, getApplicationContext(), AudioCacheService.class);
            startService(intent);
            bindService(intent, this.cacheConnection, 65);
        } else {
            // Already bound: repeat the merge and file switch that cacheConnection does on first
            // binding.
            if (this.cacheServiceBound) {
                if (this.audioCacheService != null) {
                    this.audioCacheService.mergeAndDelete("audio_cache.dat");
                    audioCacheService.setCurrentFile(CACHE_FILENAME);
                }
            }
        }
        // Each receiver is registered only while its field is null, and onStop unregisters and
        // nulls them, so every start registers each receiver once.
        if (this.cacheReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev468896.app500418.AudioCache.broadcast.DOWNLOADED");
            filter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.STATUS_CHANGE");
            filter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.ALREADY_IN_CACHE");
            filter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.DELETED");
            filter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.LOADED");
            filter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.CANCELLED");
            filter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.ERROR");
            filter.addCategory("android.intent.category.DEFAULT");
            this.cacheReceiver = new AudioCacheServiceReceiver();
            if (this.cacheReceiver != null) {
                this.localBroadcastManager.registerReceiver(this.cacheReceiver, filter);
            }
        }
        if (this.audioServiceReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev468896.app500418.broadcast.STATE_CHANGED");
            filter.addAction("com.mivorio.dev468896.app500418.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.mivorio.dev468896.app500418.broadcast.POSITION_CHANGED");
            filter.addAction("com.mivorio.dev468896.app500418.broadcast.TRACK_CHANGED");
            filter.addAction("com.mivorio.dev468896.app500418.broadcast.ERROR");
            filter.addCategory("android.intent.category.DEFAULT");
            this.audioServiceReceiver = new AudioServiceReceiver();
            if (this.audioServiceReceiver != null) {
                this.localBroadcastManager.registerReceiver(this.audioServiceReceiver, filter);
            }
        }
        if (this.ringtoneReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev468896.app500418.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.mivorio.dev468896.app500418.SetRingtoneService.ERROR");
            filter.addCategory("android.intent.category.DEFAULT");
            this.ringtoneReceiver = new SetRingtoneReceiver();
            if (this.ringtoneReceiver != null) {
                this.localBroadcastManager.registerReceiver(this.ringtoneReceiver, filter);
            }
        }
        if (this.playlistReceiver == null) {
            this.playlistReceiver = createPlaylistReceiver();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected void onUserLeaveHint() {
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Scroll position and playlist state are saved on every pause.
     */
    @Override
    public void onPause() {
        super.onPause();
        saveListState();
        this.isRetaining = false;
    }

    @Override
    public void onStop() {
        super.onStop();
        // An expandable list is saved on stop unless the manager is already saving or expanding
        // it.
        if (this.playlistExpandable && !Podcast_1604924439_126a0fc2c3_PlaylistManager.isSavingOrExpanding(this)) {
            savePlaylist();
        }
        if (this.cacheTask != null) {
            this.cacheTask.cancel(true);
            this.cacheTask = null;
        }
        // Unbinding resets both playback flags so the next onStart binds again.
        if (this.audioBound2) {
            unbindService(this.playbackConnection);
            this.audioBound2 = false;
            this.audioBinding = false;
        }
        // The adapter's cache is cleared before the cache service is released and unbound, so rows
        // never read from a released service.
        PlaylistAdapter2 adapter = (PlaylistAdapter2) this.recyclerView.getAdapter();
        if (adapter != null) {
            adapter.setCache((CacheSnapshot) null);
        }
        AudioCacheService.release(this, this.audioCacheService);
        if (this.cacheServiceBound) {
            unbindService(this.cacheConnection);
            this.cacheServiceBound = false;
            this.cacheBindRequested = false;
            this.audioCacheService = null;
        }
        if (this.cacheReceiver != null) {
            this.localBroadcastManager.unregisterReceiver(this.cacheReceiver);
            this.cacheReceiver = null;
        }
        if (this.audioServiceReceiver != null) {
            this.localBroadcastManager.unregisterReceiver(this.audioServiceReceiver);
            this.audioServiceReceiver = null;
        }
        if (this.ringtoneReceiver != null) {
            this.localBroadcastManager.unregisterReceiver(this.ringtoneReceiver);
            this.ringtoneReceiver = null;
        }
        if (this.playlistReceiver != null) {
            this.localBroadcastManager.unregisterReceiver(this.playlistReceiver);
            this.playlistReceiver = null;
        }
        // Views are dropped so lookups happen again after the next start.
        this.trackTitleView = null;
        this.seekBar = null;
        hideRefreshProgress();
    }

    @Override
    public void onDestroy() {
        // A running info fetch is cancelled so its callback does not show dialogs for a destroyed
        // activity.
        if (this.pendingTask != null) {
            this.pendingTask.cancel(true);
            this.pendingTask = null;
        }
        this.pendingItem = null;
        this.audioService = null;
        super.onDestroy();
    }

    /**
     * Saves the state read back in onCreate under the same keys.
     */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        if (this.pendingItem != null) {
            savedInstanceState.putParcelable("GettingTrackInfo", this.pendingItem);
        }
        savedInstanceState.putString("LastBad7Html", this.lastBadHtml);
        savedInstanceState.putBoolean("ShowingTrackInfo", this.showingTrackInfo);
        View trackInfoView;
        // The dialog's scroll offset is captured only while the info dialog is showing; otherwise
        // the last stored value is not written.
        if (this.showingTrackInfo &&
                this.infoView != null) {
            trackInfoView = this.infoView.findViewById(R.id.scrollview);
            if (trackInfoView != null) {
                this.infoScrollY = trackInfoView.getScrollY();
                savedInstanceState.putInt("TrackInfoScrollY", this.infoScrollY);
            }
        }
        savedInstanceState.putString("TrackInfoTitle", this.infoTitle);
        savedInstanceState.putString("TrackInfoAlbum", this.infoAlbum);
        savedInstanceState.putString("TrackInfoArtist", this.infoArtist);
        savedInstanceState.putString("TrackInfoYear", this.infoYear);
        savedInstanceState.putString("TrackInfoShoutcast", this.infoShoutcast);
        savedInstanceState.putString("TrackInfoDescription", this.infoDescription);
        savedInstanceState.putBoolean("StartProgressWhenActionReady", this.refreshInProgress);
        savedInstanceState.putBoolean("NeedRefreshAction", this.needRefreshAction);
        savedInstanceState.putBoolean("PlaylistIsExpandable", this.playlistExpandable);
        savedInstanceState.putString("StatusText", this.statusText);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        // Marks that a configuration change is retaining this activity; onPause clears the mark.
        this.isRetaining = true;
        return super.onRetainCustomNonConfigurationInstance();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // On return, an expandable list is refreshed from the manager's status: EXPANDED triggers
        // a new expansion, SAVED a load with a 24-hour maximum age, and any other status does
        // nothing.
        if (this.playlistExpandable) {
            AdLoader.reset();
            PlaylistStatus status = Podcast_1604924439_126a0fc2c3_PlaylistManager.readStatus(this);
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
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;
        switch (item.getItemId()) {
            // Opens the episode screen on the current row only when the service holds this
            // playlist and a row is current; in every other case, including no playlist or no
            // service, a toast says there is no current track.
            case R.id.goto_current_track: {
                handled = true;
                if (this.playlist != null && this.audioService != null) {
                    boolean isPlaying = this.playlist.isSamePlaylist(this.audioService.getPlaylist());
                    int currentTrack = this.playlist.getCurrentIndex();
                    if (isPlaying && currentTrack != -1) {
                        Intent intent = new Intent(this, Podcast_1604924439_126a0fc2c3_Episode.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.putExtra("TRACK_INDEX", currentTrack);
                        Podcast_1604924439_126a0fc2c3_PlaylistManager.setCurrentPlaylist(this.playlist);
                        startActivity(intent);
                        break;
                    }
                }
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                break;
            }
            case R.id.preferences: {
                Intent intent = new Intent(this, PodcastPreferences.class);
                startActivity(intent);
                handled = true;
                break;
            }
            // Saves the scroll position, then rebuilds the list from the resource arrays through
            // the manager.
            case R.id.refresh:
                saveListState();
                expandPlaylist();
                getEventName();
                getString(R.string.Podcast_1604924439_126a0fc2c3_activity_title);
                handled = true;
                break;
            // Without a playlist the repeat items are not handled here and go on to the
            // superclass.
            case R.id.repeat_mode_all:
                if (this.playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
                    handled = true;
                } else {
                    handled = false;
                }
                break;
            case R.id.repeat_mode_off:
                if (this.playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.OFF, null);
                    handled = true;
                } else {
                    handled = false;
                }
                break;
            case R.id.repeat_mode_single:
                if (this.playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
                    handled = true;
                } else {
                    handled = false;
                }
                break;
            // Share text prefers the service's now-playing text plus the current item's uri,
            // skipping the no_track placeholder; without a prepared service it uses
            // formatNowPlaying on the playlist's current item, and with nothing at all the
            // activity title.
            case R.id.share: {
                String message = "";
                if (this.audioService != null && this.audioService.isPrepared()) {
                    String currentTrackTitle = this.audioService.getNowPlayingText();
                    if (currentTrackTitle != null &&
                            currentTrackTitle.length() > 0 &&
                            !currentTrackTitle.equals(getString(R.string.no_track))) {
                        message = getString(R.string.listening_to, currentTrackTitle);
                    }
                    AudioItem currentItem = this.audioService.getCurrentItem();
                    if (currentItem != null) {
                        if (message.length() > 0) {
                            message = message + " ";
                        }
                        message = message + currentItem.uri;
                    }
                } else if (this.playlist != null && this.playlist.getCurrentIndex() != -1) {
                    message = formatNowPlaying(this.playlist.getCurrentItem());
                }
                String shareText = message.length() == 0
                        ? getString(R.string.listening_to, ActivityUtils.getActivityTitle(this, this.selectedIndex))
                        : message;
                Intent shareIntent = new Intent("android.intent.action.SEND");
                shareIntent.setType("text/plain");
                shareIntent.putExtra("android.intent.extra.TEXT", shareText);
                startActivity(shareIntent);
                handled = true;
                break;
            }
            case R.id.shuffle_mode_off: {
                Playlist.ShuffleMode mode = Playlist.ShuffleMode.SEQUENTIAL;
                handled = false;
                break;
            }
            case R.id.shuffle_mode_on: {
                Playlist.ShuffleMode mode = Playlist.ShuffleMode.SHUFFLE;
                handled = false;
                break;
            }
            // Sent as a STOP intent to the service's class; nothing happens before the service is
            // bound.
            case R.id.stop:
                if (this.audioService != null) {
                    startService(new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass()));
                }
                handled = true;
                break;
            default:
                handled = false;
                break;
        }
        // The superclass sees only items not handled above.
        return handled || super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        if (v != null) {
            int buttonId = v.getId();
            Intent intent;
            // Play sends a PLAY intent with the playlist's current index, 0 without a playlist; a
            // current index of -1 is passed on as is.
            if (buttonId == R.id.play) {
                if (this.audioService != null) {
                    this.audioService.setPlaylist(this.playlist);
                    this.audioService.playerType = 2;
                    intent = new Intent(this.audioService.getPlayAction(), null, this, this.audioService.getClass());
                    intent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", this.playlist != null ? this.playlist.getCurrentIndex() : 0);
                    intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
                    startService(intent);
                    getEventName();
                    getString(R.string.Podcast_1604924439_126a0fc2c3_activity_title);
                }
            } else if (buttonId == R.id.pause) {
                if (this.audioService != null) {
                    intent = new Intent(this.audioService.getPauseAction(), null, this, this.audioService.getClass());
                    startService(intent);
                }
            } else if (buttonId == R.id.stop) {
                if (this.audioService != null) {
                    intent = new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass());
                    startService(intent);
                }
            } else if (buttonId == R.id.prev) {
                // Previous and next go to the service when it holds this playlist; otherwise they
                // only move the list's current row and redraw, without playing.
                if (isCurrentPlaylistPlaying()) {
                    intent = new Intent(this.audioService.getPreviousAction(), null, this, this.audioService.getClass());
                    startService(intent);
                } else if (this.playlist != null) {
                    this.playlist.previous();
                    RecyclerView.Adapter adapter = this.recyclerView.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if (buttonId == R.id.next) {
                if (isCurrentPlaylistPlaying()) {
                    intent = new Intent(this.audioService.getNextAction(), null, this, this.audioService.getClass());
                    startService(intent);
                } else if (this.playlist != null) {
                    this.playlist.next(Playlist.AdvanceReason.MANUAL);
                    RecyclerView.Adapter adapter = this.recyclerView.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if (buttonId == R.id.indicator_shuffle) {
                if (getShuffleMode() == Playlist.ShuffleMode.SEQUENTIAL) {
                    Playlist.ShuffleMode mode = Playlist.ShuffleMode.SHUFFLE;
                    getString(R.string.audio_shuffle_is_on);
                } else {
                    Playlist.ShuffleMode mode = Playlist.ShuffleMode.SEQUENTIAL;
                    getString(R.string.audio_shuffle_is_off);
                }
            } else if (buttonId == R.id.indicator_repeat) {
                Playlist.RepeatMode repeatMode = Playlist.RepeatMode.OFF;
                switch (repeatMode) {
                    case OFF:
                        this.setRepeatMode(Playlist.RepeatMode.ONE_TRACK, this.getString(R.string.repeating_current_song));
                        break;
                    case ONE_TRACK:
                        this.setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, this.getString(R.string.repeating_all_songs));
                        break;
                    case ALL_TRACKS:
                        this.setRepeatMode(Playlist.RepeatMode.OFF, this.getString(R.string.repeat_is_off));
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Maps ringtone type 1, 2 or 4 to its label; any other value throws, so callers must pass only
     * those types.
     */
    private String getRingtoneLabel(int ringtoneType) {
        switch (ringtoneType) {
            case 1:
                return getString(R.string.ringtone);
            case 2:
                return getString(R.string.notification_sound);
            case 4:
                return getString(R.string.alarm_sound);
        }
        throw new IllegalArgumentException("Invalid type: " + ringtoneType);
    }

    /**
     * Below Android M writing system settings needs no grant, so this is true there.
     */
    private boolean canWriteSettings() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? Settings.System.canWrite(this) : true;
    }

    private void pendingPermissionCleared() {
        this.pendingGroup = -1;
        this.pendingItemId = -1;
    }

    /**
     * Sends the row's item, the playlist folder and the ringtone type to SetRingtoneService; it
     * refuses without mounted external storage, without a playlist, for an invalid row, for live
     * streams, and for the ringtone type on a device without telephony, each with a toast.
     */
    private void setRingtone(int itemId, int ringtoneType) {
        if (isExternalStorageMounted()) {
            if (this.playlist != null) {
                AudioItem item = this.playlist.isValidIndex(itemId) ? this.playlist.getItem(itemId) : null;
                if (item != null) {
                    Intent intent;
                    if (item.type.isLiveStream()) {
                        Toast.makeText(this, getString(R.string.unable_to_set_live_stream, new Object[]{getRingtoneLabel(ringtoneType)}), Toast.LENGTH_LONG).show();
                    } else if (!hasTelephony() && ringtoneType == RingtoneManager.TYPE_RINGTONE) {
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                    } else {
                        intent = new Intent(this, SetRingtoneService.class);
                        intent.putExtra("com.mivorio.dev468896.app500418.SetRingtoneService.AUDIO_ITEM", item);
                        intent.putExtra("com.mivorio.dev468896.app500418.SetRingtoneService.AUDIO_FOLDER", this.playlist.folder);
                        intent.putExtra("com.mivorio.dev468896.app500418.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
                        startService(intent);
                    }
                } else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
            return;
        }
        Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, new Object[]{getRingtoneLabel(ringtoneType)}), Toast.LENGTH_LONG).show();
    }

    private boolean hasTelephony() {
        TelephonyManager telephony = (TelephonyManager) getSystemService("phone");
        return telephony == null || telephony.getPhoneType() != 0;
    }

    /**
     * Both buttons share one listener, which tells them apart by the which value; cancelling calls
     * the cancel listener.
     */
    private void showPermissionDialog(String message, DialogInterface.OnClickListener clickListener, DialogInterface.OnCancelListener cancelListener) {
        new AlertDialog.Builder(this).setMessage(message).setPositiveButton(android.R.string.ok, clickListener).setNegativeButton(android.R.string.cancel, clickListener).setOnCancelListener(cancelListener).create().show();
    }

    /**
     * Stores the pending request, then offers the system screen for this package's write-settings
     * grant; its result comes back through onActivityResult with WRITE_SETTINGS_REQUEST, and any
     * other choice or a cancel drops the request.
     */
    private void handleWriteSettingsPermission(int ringtoneType, int itemId) {
        this.pendingGroup = ringtoneType;
        this.pendingItemId = itemId;
        showPermissionDialog(getString(R.string.write_settings_permission_request), new DialogInterface.OnClickListener() {
            @Override
            public final void onClick(DialogInterface dialog, int which) {
                Intent intent;
                switch (which) {
                    case -1:
                        intent = new Intent("android.settings.action.MANAGE_WRITE_SETTINGS");
                        intent.setData(Uri.parse("package:com.mivorio.dev468896.app500418"));
                        startActivityForResult(intent, WRITE_SETTINGS_REQUEST);
                        return;
                    default:
                        pendingPermissionCleared();
                        return;
                }
            }
        }, new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                pendingPermissionCleared();
            }
        });
    }

    /**
     * Stores the pending request, then either asks for storage permission or sets the ringtone at
     * once when it is already granted.
     */
    private void handleStoragePermission(int ringtoneType, int itemId) {
        this.pendingGroup = ringtoneType;
        this.pendingItemId = itemId;
        if (ContextCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE") != 0) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, "android.permission.WRITE_EXTERNAL_STORAGE")) {
                showPermissionDialog(getString(R.string.file_save_permission_request), new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case -2:
                                pendingPermissionCleared();
                                return;
                            case -1:
                                // The permission request code is the menu group, 1 to 3, so
                                // onRequestPermissionsResult can map it back to a ringtone type.
                                ActivityCompat.requestPermissions(Podcast_1604924439_126a0fc2c3.this, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, pendingGroup);
                                return;
                            default:
                                pendingPermissionCleared();
                                return;
                        }
                    }
                }, new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        pendingPermissionCleared();
                    }
                });
                return;
            }
            ActivityCompat.requestPermissions(this, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, ringtoneType);
            return;
        }
        // Groups map to ringtone types: 1 to 1, 2 to 2 and 3 to 4. Example: group 3, row 5 with
        // permission already granted calls setRingtone(5, 4).
        switch (ringtoneType) {
            case 1:
                setRingtone(itemId, 1);
                break;
            case 2:
                setRingtone(itemId, 2);
                break;
            case 3:
                setRingtone(itemId, 4);
                break;
            default:
                break;
        }
        // The pending request is done once it has been handled directly.
        this.pendingGroup = -1;
        this.pendingItemId = -1;
    }

    private static boolean isExternalStorageMounted() {
        return "mounted".equals(Environment.getExternalStorageState());
    }

    /**
     * Inflates the options menu, keeps or removes the share item, and keeps the refresh item only
     * for an expandable list.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.podcast_list_options_menu, menu);
        if (this.showShareMenu) {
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
        // Keeping the refresh item lets a spinner requested before the menu existed start now.
        if (this.needRefreshAction) {
            this.refreshMenuItem = menu.findItem(R.id.refresh);
            if (this.refreshInProgress) {
                showRefreshProgress();
            }
        } else {
            // Without a refresh item, refreshMenuItem stays null and showRefreshProgress only
            // records the request.
            this.refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }
        return super.createOptionsMenu(inflater, menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The go-to-current-track item is visible under the same test as its handler: this
        // playlist in the service and a current row.
        MenuItem currentItem = menu.findItem(R.id.goto_current_track);
        if (currentItem != null) {
            boolean currentVisible = false;

            if (this.playlist != null &&
                    this.audioService != null) {
                boolean isPlaying = this.playlist.isSamePlaylist(this.audioService.getPlaylist());
                int currentTrack = this.playlist.getCurrentIndex();
                if (isPlaying &&
                        currentTrack != -1) {
                    currentVisible = true;
                }
            }
            currentItem.setVisible(currentVisible);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Builds the two managed dialogs once; their contents are filled each time in onPrepareDialog.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch (id) {
            case DIALOG_TRACK_INFO:
                // infoView is replaced on each creation, and onPrepareDialog and
                // onSaveInstanceState read whichever view is current.
                this.infoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
                dialog = new AlertDialog.Builder(this).setCancelable(true).setView(this.infoView).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialog, int which) {
                        // Closing or cancelling the dialog clears the flag, so it is not shown
                        // again after recreation.
                        showingTrackInfo = false;
                    }
                }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        showingTrackInfo = false;
                    }
                }).create();
                break;
            case DIALOG_GETTING_TRACK_INFO:
                ProgressDialog progressDialog = new ProgressDialog(this);
                dialog = progressDialog;
                progressDialog.setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        // Cancelling the progress dialog stops the fetch and removes the dialog,
                        // so the next showDialog builds it anew.
                        if (pendingTask != null) {
                            pendingTask.cancel(true);
                            pendingTask = null;
                            pendingItem = null;
                            Podcast_1604924439_126a0fc2c3.this.removeDialog(DIALOG_GETTING_TRACK_INFO);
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
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        if (id == DIALOG_TRACK_INFO) {
            if (this.showingTrackInfo && this.infoView != null) {
                TextView titleView = (TextView) this.infoView.findViewById(R.id.title_text);
                if (titleView != null) {
                    // A null or empty title shows the track_has_no_title string.
                    titleView.setText(this.infoTitle != null && this.infoTitle.length() > 0 ? this.infoTitle
                            : getString(R.string.track_has_no_title));
                }
                View artistHeading = this.infoView.findViewById(R.id.artist_heading);
                View artistLine = this.infoView.findViewById(R.id.artist_line);
                TextView artistText = (TextView) this.infoView.findViewById(R.id.artist_text);
                if (this.infoArtist != null && this.infoArtist.length() > 0) {
                    if (artistHeading != null) {
                        artistHeading.setVisibility(View.VISIBLE);
                    }
                    if (artistLine != null) {
                        artistLine.setVisibility(View.VISIBLE);
                    }
                    if (artistText != null) {
                        artistText.setText(this.infoArtist);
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
                View albumHeading = this.infoView.findViewById(R.id.album_heading);
                View albumLine = this.infoView.findViewById(R.id.album_line);
                TextView albumText = (TextView) this.infoView.findViewById(R.id.album_text);
                if (this.infoAlbum != null && this.infoAlbum.length() > 0) {
                    if (albumHeading != null) {
                        albumHeading.setVisibility(View.VISIBLE);
                    }
                    if (albumLine != null) {
                        albumLine.setVisibility(View.VISIBLE);
                    }
                    if (albumText != null) {
                        albumText.setText(this.infoAlbum);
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
                View yearHeading = this.infoView.findViewById(R.id.year_heading);
                View yearLine = this.infoView.findViewById(R.id.year_line);
                TextView yearText = (TextView) this.infoView.findViewById(R.id.year_text);
                if (this.infoYear != null && this.infoYear.length() > 0) {
                    if (yearHeading != null) {
                        yearHeading.setVisibility(View.VISIBLE);
                    }
                    if (yearLine != null) {
                        yearLine.setVisibility(View.VISIBLE);
                    }
                    if (yearText != null) {
                        yearText.setText(this.infoYear);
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
                View shoutcastHeading = this.infoView.findViewById(R.id.shoutcast_heading);
                View shoutcastLine = this.infoView.findViewById(R.id.shoutcast_line);
                TextView shoutcastText = (TextView) this.infoView.findViewById(R.id.shoutcast_text);
                if (this.infoShoutcast != null && this.infoShoutcast.length() > 0) {
                    if (shoutcastHeading != null) {
                        shoutcastHeading.setVisibility(View.VISIBLE);
                    }
                    if (shoutcastLine != null) {
                        shoutcastLine.setVisibility(View.VISIBLE);
                    }
                    if (shoutcastText != null) {
                        shoutcastText.setText(this.infoShoutcast);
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
                View descriptionHeading = this.infoView.findViewById(R.id.description_heading);
                View descriptionLine = this.infoView.findViewById(R.id.description_line);
                TextView descriptionText = (TextView) this.infoView.findViewById(R.id.description_text);
                if (this.infoDescription != null && this.infoDescription.length() > 0) {
                    if (descriptionHeading != null) {
                        descriptionHeading.setVisibility(View.VISIBLE);
                    }
                    if (descriptionLine != null) {
                        descriptionLine.setVisibility(View.VISIBLE);
                    }
                    if (descriptionText != null) {
                        descriptionText.setText(this.infoDescription);
                        descriptionText.setVisibility(View.VISIBLE);
                        // The scroll is posted so it happens after the new description has been
                        // laid out; the method returns right after.
                        final ScrollView scrollView = (ScrollView) this.infoView.findViewById(R.id.scrollview);
                        if (scrollView != null) {
                            scrollView.post(new Runnable() {
                                @Override
                                public final void run() {
                                    scrollView.scrollTo(0, infoScrollY);
                                }
                            });
                        }
                        return;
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
        } else if (id == DIALOG_GETTING_TRACK_INFO) {
            // The fetch is chosen by item kind. Live streams use Downloader unless their uri
            // equals lastBadHtml, in which case an empty result is shown at once. Assets are read
            // through AssetInfoTask. Everything else uses MetadataLoadTask. With no pending item
            // the progress dialog is removed.
            final AudioItem item = this.pendingItem;
            if (item != null) {
                if (item.type.isLiveStream()) {
                    if (isNewHtml(item.uri)) {
                        this.pendingItem = item;
                        Downloader.DownloadListener2 listener = new Downloader.DownloadListener2() {
                            @Override
                            public final void onDownloadComplete(DownloadResult result) {
                                showTrackInfo(item, result);
                            }
                        };
                        Downloader task = new Downloader(listener);
                        this.pendingTask = task;
                        task.execute(new String[]{item.uri});
                        return;
                    }
                    showTrackInfo(item, DownloadResult.empty());
                    return;
                }
                this.pendingItem = item;
                MetadataListener listener = new MetadataListener() {
                    @Override
                    public final void onMetadataLoaded(TrackInfo result) {
                        showTrackInfo(item, DownloadResult.empty());
                    }
                };
                if (item.isAsset()) {
                    AssetInfoTask task = new AssetInfoTask(listener);
                    this.pendingTask = task;
                    // Asset paths are resolved against the playlist folder when it is non-empty.
                    // Example: folder ep and uri a.mp3 open ep/a.mp3.
                    try {
                        String uri = item.uri;
                        String folder = playlist != null ? playlist.folder : null;
                        String path = folder != null && !"".equals(folder) ? folder + "/" + uri : uri;
                        task.execute(new AssetFileDescriptor[]{getAssets().openFd(path)});
                        return;
                    } catch (IOException e) {
                        e.printStackTrace();
                        this.pendingTask = null;
                        this.pendingItem = null;
                        if (this.uiHandler != null) {
                            this.uiHandler.post(new Runnable() {
                                @Override
                                public final void run() {
                                    removeDialog(DIALOG_GETTING_TRACK_INFO);
                                    showTrackInfo(item, null);
                                }
                            });
                        }
                        return;
                    }
                }
                MetadataLoadTask task = new MetadataLoadTask(listener);
                this.pendingTask = task;
                task.execute(new String[]{item.uri});
                return;
            }
            // With no pending item the progress dialog is removed on the handler, after the
            // current prepare call returns.
            if (this.uiHandler != null) {
                this.uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        removeDialog(DIALOG_GETTING_TRACK_INFO);
                    }
                });
            }
        }
    }

    /**
     * True for a non-null uri that differs from lastBadHtml; a null uri gives false.
     */
    private boolean isNewHtml(String html) {
        return html != null && !html.equals(this.lastBadHtml);
    }

    /**
     * Can be called from fetch callbacks; the pending fields are cleared at once and the dialog
     * work is posted to the main-thread handler.
     */
    private void showTrackInfo(final AudioItem item, final DownloadResult result) {
        this.pendingTask = null;
        this.pendingItem = null;
        if (this.uiHandler != null) {
            this.uiHandler.post(new Runnable() {
                @Override
                public final void run() {
                    removeDialog(DIALOG_GETTING_TRACK_INFO);
                    fillTrackInfo(item, result);
                    infoScrollY = 0;
                    // The flag is set before showDialog so onPrepareDialog fills the sections.
                    showingTrackInfo = true;
                    showDialog(DIALOG_TRACK_INFO);
                    isNewHtml(item.uri);
                }
            });
        }
    }

    @Override
    public final String[] getActivityClasses() {
        // Screen class names come from a string array resource.
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected final String getActivityType() {
        return "Podcast";
    }

    @Override
    protected final String getActivityTitle() {
        return getString(R.string.Podcast_1604924439_126a0fc2c3_activity_title);
    }

    @Override
    protected final boolean isHomeActivity() {
        return false;
    }

    @Override
    protected final boolean isAdEnabled() {
        // Ads are enabled according to the shared helper, asked with the key none.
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

    /**
     * Maps permission request codes 1 to 3 back to ringtone types 1, 2 and 4 and sets the ringtone
     * for the remembered row when the first grant result is 0; the pending request is cleared in
     * every case, including codes passed to the superclass.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 1:
                if (grantResults.length > 0 && grantResults[0] == 0) {
                    setRingtone(this.pendingItemId, 1);
                }
                break;
            case 2:
                if (grantResults.length > 0 && grantResults[0] == 0) {
                    setRingtone(this.pendingItemId, 2);
                }
                break;
            case 3:
                if (grantResults.length > 0 && grantResults[0] == 0) {
                    setRingtone(this.pendingItemId, 4);
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
        this.pendingGroup = -1;
        this.pendingItemId = -1;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Back from the settings screen: with the grant now present and a request still pending,
        // it continues to the storage permission step; without the grant the request is dropped.
        if (requestCode == WRITE_SETTINGS_REQUEST) {
            if (canWriteSettings()) {
                if (this.pendingGroup != -1 && this.pendingItemId != -1) {
                    handleStoragePermission(this.pendingGroup, this.pendingItemId);
                }
            } else {
                this.pendingGroup = -1;
                this.pendingItemId = -1;
            }
        }
        super.onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    protected final void applyColors(int index, int previousIndex) {
        if (index != -1) {
            this.lastIndex = index;
        }
    }

    /**
     * Builds a row's context menu; each entry's group id names the action and its item id is the
     * row index, both read back in onContextItemSelected.
     */
    @Override
    public final void onCreateItemContextMenu(ContextMenu menu, int index) {
        if (this.playlist != null &&
                this.playlist.isValidIndex(index)) {
            AudioItem item = this.playlist.getItem(index);
            if (item != null) {
                menu.setHeaderTitle(item.title);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            // Without a bound cache service only the share entry can be added.
            if (this.audioCacheService != null) {
                boolean isCurrent;
                // Remote, non-local items that are not yet cached get download, cancel and stream
                // entries according to their cache status; other items take the play and delete
                // branch below.
                if (item != null && item.isRemote() && !item.isLocalFile() && !this.audioCacheService.isCached(item.uri)) {
                    if (cacheEnabled) {
                        String uri = item.uri;
                        boolean downloadable = false;
                        if (this.audioCacheService != null) {
                            CacheItem.CacheStatus status = this.audioCacheService.getStatus(uri);
                            // Download entries appear unless the item is queued, downloading,
                            // downloaded or playing; download-and-play is also hidden while it
                            // streams.
                            if (status != CacheItem.CacheStatus.QUEUED && status != CacheItem.CacheStatus.DOWNLOADING
                                    && status != CacheItem.CacheStatus.DOWNLOADED && status != CacheItem.CacheStatus.PLAYING) {
                                downloadable = true;
                            }
                        }
                        if (downloadable) {
                            if (this.audioCacheService.getStatus(item.uri) != CacheItem.CacheStatus.STREAMING) {
                                menu.add(11, index, 0, R.string.audio_context_menu_download_and_play);
                            }
                            menu.add(12, index, 0, R.string.audio_context_menu_download);
                        }
                    }
                    String cancelUri = item.uri;
                    boolean cancellable = false;
                    if (this.audioCacheService != null &&
                            this.audioCacheService.getStatus(cancelUri) == CacheItem.CacheStatus.DOWNLOADING) {
                        cancellable = true;
                    }
                    if (cancellable) {
                        menu.add(13, index, 0, R.string.audio_context_menu_cancel_download);
                    }
                    String streamUri = item.uri;
                    boolean streamable = false;
                    if (this.audioCacheService != null) {
                        CacheItem.CacheStatus streamStatus = this.audioCacheService.getStatus(streamUri);
                        // Stream appears unless the item is streaming, downloading, downloaded or
                        // playing.
                        if (streamStatus != CacheItem.CacheStatus.STREAMING && streamStatus != CacheItem.CacheStatus.DOWNLOADING
                                && streamStatus != CacheItem.CacheStatus.DOWNLOADED && streamStatus != CacheItem.CacheStatus.PLAYING) {
                            streamable = true;
                        }
                    }
                    if (streamable) {
                        menu.add(14, index, 0, R.string.audio_context_menu_stream);
                    }
                    // Pause, stop and rewind for a remote row follow the service's state; a row
                    // that is not current gets rewind only when the cache holds a position above
                    // 0.
                    isCurrent = this.audioService != null && this.playlist.isSamePlaylist(this.audioService.getPlaylist())
                            && this.playlist.isCurrentIndex(index);
                    if (isCurrent && this.audioService.isPlaying()) {
                        menu.add(16, index, 0, R.string.audio_context_menu_pause);
                    }
                    if (isCurrent && (this.audioService.isPlaying() || this.audioService.isPaused())) {
                        menu.add(17, index, 0, R.string.audio_context_menu_stop);
                        if (this.audioService != null && this.audioService.getPosition() > 0) {
                            menu.add(18, index, 0, R.string.audio_context_menu_rewind);
                        }
                    } else if (this.audioCacheService.getPosition(item.uri) > 0) {
                        menu.add(18, index, 0, R.string.audio_context_menu_rewind);
                    }
                } else {
                    isCurrent = this.audioService != null && this.playlist.isSamePlaylist(this.audioService.getPlaylist())
                            && this.playlist.isCurrentIndex(index);
                    // Local and cached rows use the playlist's stored playback state instead of
                    // asking the service.
                    AudioService.PlaybackState state = this.playlist.state;
                    // Play is offered unless this row is current and playing; pause also covers
                    // the preparing state, and stop appears in any state but stopped.
                    if (!isCurrent || state != AudioService.PlaybackState.Playing) {
                        menu.add(15, index, 0, R.string.audio_context_menu_play);
                    }
                    if (isCurrent) {
                        if (state == AudioService.PlaybackState.Playing || state == AudioService.PlaybackState.Preparing) {
                            menu.add(16, index, 0, R.string.audio_context_menu_pause);
                        }
                        if (state != AudioService.PlaybackState.Stopped) {
                            menu.add(17, index, 0, R.string.audio_context_menu_stop);
                        }
                        if (this.audioService != null && this.audioService.getPosition() > 0) {
                            menu.add(18, index, 0, R.string.audio_context_menu_rewind);
                        }
                    } else if (this.audioCacheService.getPosition(item.uri) > 0) {
                        menu.add(18, index, 0, R.string.audio_context_menu_rewind);
                    }
                    // Delete appears only for items held in the cache.
                    if (item != null && this.audioCacheService.isCached(item.uri)) {
                        menu.add(19, index, 0, R.string.audio_context_menu_delete);
                    }
                }
            }
            if (this.shareEnabled) {
                menu.add(4, index, 0, R.string.audio_context_menu_share);
            }
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // The item id is the row index; -1 goes straight to the superclass.
        int position = item.getItemId();
        if (position != -1) {
            int groupId = item.getGroupId();
            // Group 6 opens the track-info flow: the row's item becomes pending and the progress
            // dialog starts the fetch in onPrepareDialog.
            if (groupId != 6) {
                boolean logEvent = false;
                switch (groupId) {
                    // Groups 1 to 3 set a ringtone, notification or alarm sound; they run only
                    // when their feature switch is on and pass first through the write-settings
                    // step when that grant is missing.
                    case 1:
                        if (this.ringtoneEnabled) {
                            if (canWriteSettings()) {
                                handleStoragePermission(1, position);
                            } else {
                                handleWriteSettingsPermission(1, position);
                            }
                        }
                        break;
                    case 2:
                        if (this.notificationEnabled) {
                            if (canWriteSettings()) {
                                handleStoragePermission(2, position);
                            } else {
                                handleWriteSettingsPermission(2, position);
                            }
                        }
                        break;
                    case 3:
                        if (this.alarmEnabled) {
                            if (canWriteSettings()) {
                                handleStoragePermission(3, position);
                            } else {
                                handleWriteSettingsPermission(3, position);
                            }
                        }
                        break;
                    // Shares the row's text built by formatNowPlaying, or the activity title when
                    // it is empty.
                    case 4:
                        if (this.shareEnabled) {
                            Intent shareIntent = null;
                            if (this.playlist != null) {
                                AudioItem audioItemS = this.playlist.getItem(position);
                                if (audioItemS != null) {
                                    String message = formatNowPlaying(audioItemS);
                                    String shareText = message.length() == 0
                                            ? getString(R.string.listening_to, ActivityUtils.getActivityTitle(this, this.selectedIndex))
                                            : message;
                                    shareIntent = new Intent("android.intent.action.SEND");
                                    shareIntent.setType("text/plain");
                                    shareIntent.putExtra("android.intent.extra.TEXT", shareText);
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
                    // Download and play: a play PendingIntent with a fresh request code goes with
                    // the download, through the bound cache service or otherwise as a DOWNLOAD
                    // intent with autoplay extras; live streams and non-remote items are ignored.
                    case 11:
                        if (this.playlist != null) {
                            AudioItem audioItemDnP = this.playlist.getItem(position);
                            if (audioItemDnP != null && audioItemDnP.isRemote() && !audioItemDnP.type.isLiveStream()) {
                                int requestCode = RequestCodes.next();
                                PendingIntent playPendingIntent = createPlayPendingIntent(this, this.playlist, position, audioItemDnP.title, requestCode);
                                if (playPendingIntent != null) {
                                    if (this.audioCacheService != null) {
                                        this.audioCacheService.download(audioItemDnP.uri, false, true, playPendingIntent);
                                    } else {
                                        Intent intentDnP = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                        intentDnP.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", audioItemDnP.uri);
                                        intentDnP.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY", true);
                                        intentDnP.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY_INTENT", playPendingIntent);
                                        startService(intentDnP);
                                    }
                                    logEvent = true;
                                } else {
                                    Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
                                }
                            }
                        }
                        break;
                    // Plain download, through the bound service or otherwise a DOWNLOAD intent
                    // with autoplay false.
                    case 12:
                        if (this.playlist != null) {
                            AudioItem audioItemD = this.playlist.getItem(position);
                            if (audioItemD != null && audioItemD.isRemote() && !audioItemD.type.isLiveStream()) {
                                if (this.audioCacheService == null) {
                                    Intent intentD = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                    intentD.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", audioItemD.uri);
                                    intentD.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY", false);
                                    startService(intentD);
                                } else {
                                    this.audioCacheService.download(audioItemD.uri, false);
                                }
                            }
                        }
                        break;
                    case 13:
                        if (this.playlist != null && this.audioCacheService != null) {
                            AudioItem audioItemC = this.playlist.getItem(position);
                            if (audioItemC != null) {
                                this.audioCacheService.cancelDownload(audioItemC.uri);
                            }
                        }
                        break;
                    // Stream and play both call playTrack on the row.
                    case 14:
                    case 15:
                        playTrack(position);
                        logEvent = true;
                        break;
                    // Pause and stop act only on the current row of this playlist in the service.
                    case 16:
                        if (this.audioService != null && this.playlist != null
                                && this.playlist.isSamePlaylist(this.audioService.getPlaylist()) && this.playlist.isCurrentIndex(position)) {
                            this.audioService.playerType = 2;
                            this.audioService.setAutoPlay(true);
                            startService(new Intent(this.audioService.getPauseAction(), null, this, this.audioService.getClass()));
                        }
                        break;
                    case 17:
                        if (this.audioService != null && this.playlist != null
                                && this.playlist.isSamePlaylist(this.audioService.getPlaylist()) && this.playlist.isCurrentIndex(position)) {
                            this.audioService.playerType = 2;
                            this.audioService.setAutoPlay(true);
                            startService(new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass()));
                        }
                        break;
                    // Rewind seeks the service to 0 for the current row and resets the cached
                    // position; for another row only the cached position is reset, and the list
                    // redraws when either happened.
                    case 18:
                        if (this.audioService != null && this.playlist != null) {
                            boolean rewound = false;
                            if (this.playlist.isSamePlaylist(this.audioService.getPlaylist()) && this.playlist.isCurrentIndex(position)) {
                                this.audioService.playerType = 2;
                                this.audioService.setAutoPlay(true);
                                this.audioService.seekTo(0);
                                if (this.audioCacheService != null) {
                                    this.audioCacheService.setPosition(this.playlist.getUri(position), 0);
                                }
                                rewound = true;
                            } else if (this.audioCacheService != null) {
                                this.audioCacheService.setPosition(this.playlist.getUri(position), 0);
                                rewound = true;
                            }
                            if (rewound) {
                                RecyclerView.Adapter adapter = this.recyclerView.getAdapter();
                                if (adapter != null) {
                                    adapter.notifyDataSetChanged();
                                }
                            }
                        }
                        break;
                    // Delete goes through the bound cache service or, unbound, as a DELETE intent.
                    case 19:
                        if (this.playlist != null) {
                            AudioItem audioItemDel = this.playlist.getItem(position);
                            if (audioItemDel != null) {
                                if (this.audioCacheService == null) {
                                    Intent intentDel = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                                    intentDel.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", audioItemDel.uri);
                                    startService(intentDel);
                                } else {
                                    this.audioCacheService.delete(audioItemDel.uri);
                                }
                            }
                        }
                        break;
                    default:
                        return super.onContextItemSelected(item);
                }
                if (logEvent) {
                    getEventName();
                    getString(R.string.Podcast_1604924439_126a0fc2c3_activity_title);
                }
            } else if (this.playlist != null) {
                AudioItem infoItem = this.playlist.getItem(position);
                if (infoItem != null) {
                    this.pendingItem = infoItem;
                    showDialog(DIALOG_GETTING_TRACK_INFO);
                }
            }
            // Every group other than the default ones returns true, even when its checks led to no
            // action.
            return true;
        }
        return super.onContextItemSelected(item);
    }

    @Override
    public final void onItemClick(int index) {
        // Negative indices are ignored; otherwise the episode screen opens on the row, with the
        // playlist passed through the manager's static setter and the launch handed to
        // AdLoader.showInterstitial inside an IntentLauncher.
        if (index < 0) return;
        Intent intent = new Intent(this, Podcast_1604924439_126a0fc2c3_Episode.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("TRACK_INDEX", index);
        Podcast_1604924439_126a0fc2c3_PlaylistManager.setCurrentPlaylist(this.playlist);
        AdLoader.showInterstitial(this, new IntentLauncher(this, intent));
    }

    /**
     * Reacts to cache service broadcasts while registered between onStart and onStop.
     */
    public class AudioCacheServiceReceiver extends BroadcastReceiver {
        public AudioCacheServiceReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // A status change redraws every row.
            if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
                RecyclerView.Adapter adapter = Podcast_1604924439_126a0fc2c3.this.recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.DOWNLOADED".equals(action)
                    || "com.mivorio.dev468896.app500418.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
                String uri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
                if (uri != null &&
                        uri.length() > 0 &&
                        Podcast_1604924439_126a0fc2c3.this.playlist != null) {
                    Podcast_1604924439_126a0fc2c3.this.playlist.indexOfUri(uri);
                }
            } else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.DELETED".equals(action)) {
                String uri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
                if (uri != null &&
                        uri.length() > 0 &&
                        Podcast_1604924439_126a0fc2c3.this.playlist != null &&
                        Podcast_1604924439_126a0fc2c3.this.playlist.indexOfUri(uri) != -1) {
                    Toast.makeText(Podcast_1604924439_126a0fc2c3.this, R.string.downloaded_file_deleted, Toast.LENGTH_LONG).show();
                }
            } else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.LOADED".equals(action)) {
                String filename = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FILENAME");
                // Both the shared file and this screen's file count, since cacheConnection merges
                // the first into the second.
                if (filename != null &&
                        (filename.equals("audio_cache.dat") ||
                                filename.equals(Podcast_1604924439_126a0fc2c3.CACHE_FILENAME))) {
                    startCacheRefresh();
                    RecyclerView.Adapter adapter = Podcast_1604924439_126a0fc2c3.this.recyclerView.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
            } else if (!"com.mivorio.dev468896.app500418.AudioCache.broadcast.CANCELLED".equals(action)
                    && "com.mivorio.dev468896.app500418.AudioCache.broadcast.ERROR".equals(action)) {
                String errorMessage = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.ERROR_MESSAGE");
                if (errorMessage != null &&
                        errorMessage.length() > 0) {
                    Toast.makeText(Podcast_1604924439_126a0fc2c3.this, errorMessage, Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    /**
     * Reacts to playback broadcasts, but only while the service holds this screen's playlist.
     */
    public class AudioServiceReceiver extends BroadcastReceiver {
        public AudioServiceReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (!isCurrentPlaylistPlaying()) {
                return;
            }
            if ("com.mivorio.dev468896.app500418.broadcast.STATE_CHANGED".equals(action)) {
                intent.getStringExtra("com.mivorio.dev468896.app500418.extra.STATE");
                intent.getIntExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 0);
                RecyclerView.Adapter adapter = Podcast_1604924439_126a0fc2c3.this.recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if ("com.mivorio.dev468896.app500418.broadcast.POSITION_CHANGED".equals(action)) {
                if (Podcast_1604924439_126a0fc2c3.this.seekBar != null) {
                    int currentPosition = intent.getIntExtra("com.mivorio.dev468896.app500418.extra.SEEK_POSITION", 0);
                    Podcast_1604924439_126a0fc2c3.this.seekBar.setProgress(currentPosition);
                    setCurrentTimeText(FormatUtils.formatMilliseconds(currentPosition));
                }
            } else if ("com.mivorio.dev468896.app500418.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                return;
            } else if (!"com.mivorio.dev468896.app500418.broadcast.TRACK_CHANGED".equals(action)
                    && "com.mivorio.dev468896.app500418.broadcast.ERROR".equals(action)) {
                String errorMessage = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.ERROR_MESSAGE");
                if (errorMessage != null) {
                    setTrackTitle(errorMessage);
                }
            }
        }
    }

    /**
     * Adopts lists the playlist manager has loaded or expanded and reacts to its errors.
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver {
        public PlaylistManagerReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String status;
            String action = intent.getAction();
            if ("com.mivorio.dev468896.app500418.Podcast_1604924439_126a0fc2c3.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
                // Decided before the list is replaced, so it refers to the old list: false without
                // a service, true when the service has no list or the same playlist. Example: a
                // bound service with no list gives true, and the new list is handed over below.
                boolean isCurrentPlaylistPlaying = !(audioService == null
                        || audioService.getPlaylist() != null && !audioService.getPlaylist().isSamePlaylist(playlist));

                // A loaded list gets repeat off and the current shuffle mode, is reconciled with
                // the service, shown and saved again.
                Playlist.RepeatMode mode = Playlist.RepeatMode.OFF;
                Playlist.ShuffleMode shuffleMode = getShuffleMode();
                Playlist loadedPlaylist = Podcast_1604924439_126a0fc2c3_PlaylistManager.getCurrentPlaylist();
                if (loadedPlaylist != null) {
                    playlist = loadedPlaylist;
                    playlist.repeatMode = mode;
                    playlist.shuffleMode = shuffleMode;
                    startPlaylistPlayback(playlist);
                    refreshAdapter();
                    savePlaylist();
                    if (isCurrentPlaylistPlaying) {
                        Podcast_1604924439_126a0fc2c3.this.audioService.setPlaylist(Podcast_1604924439_126a0fc2c3.this.playlist);
                        audioService.playerType = 2;
                    }
                    supportInvalidateOptionsMenu();
                }
            } else if ("com.mivorio.dev468896.app500418.Podcast_1604924439_126a0fc2c3.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
                // No saved list could be used, so it is rebuilt from the resource arrays.
                expandPlaylist();
            } else if ("com.mivorio.dev468896.app500418.Podcast_1604924439_126a0fc2c3.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
                boolean isCurrentPlaylistPlaying = !(audioService == null
                        || audioService.getPlaylist() != null && !audioService.getPlaylist().isSamePlaylist(playlist));

                // Same adoption as for a loaded list, without an explicit save because the expand
                // request already asked the manager to save; the spinner is stopped either way.
                Playlist.RepeatMode mode = Playlist.RepeatMode.OFF;
                Playlist.ShuffleMode shuffleMode = getShuffleMode();
                Playlist loadedPlaylist = Podcast_1604924439_126a0fc2c3_PlaylistManager.getCurrentPlaylist();
                if (loadedPlaylist != null) {
                    playlist = loadedPlaylist;
                    playlist.repeatMode = mode;
                    playlist.shuffleMode = shuffleMode;
                    startPlaylistPlayback(playlist);
                    refreshAdapter();
                    if (isCurrentPlaylistPlaying) {
                        Podcast_1604924439_126a0fc2c3.this.audioService.setPlaylist(Podcast_1604924439_126a0fc2c3.this.playlist);
                        audioService.playerType = 2;
                    }
                    supportInvalidateOptionsMenu();
                }

                hideRefreshProgress();
            } else if (!"com.mivorio.dev468896.app500418.Podcast_1604924439_126a0fc2c3.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)
                    && "com.mivorio.dev468896.app500418.Podcast_1604924439_126a0fc2c3.PlaylistManager.broadcast.ERROR".equals(action)
                    && (status = intent.getStringExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.STATUS")) != null) {
                // The status extra must name a PlaylistStatus constant, as valueOf throws
                // IllegalArgumentException for any other text.
                switch (PlaylistStatus.valueOf(status)) {
                    case ERROR_EXPANDING:
                        Podcast_1604924439_126a0fc2c3.this.hideRefreshProgress();
                        // The feed could not be had: say so rather than leave the list empty.
                        Toast.makeText(Podcast_1604924439_126a0fc2c3.this, R.string.playback_error_no_playlist, Toast.LENGTH_LONG).show();
                        return;
                    default:
                        return;
                }
            }
        }
    }

    /**
     * Registered in onStart for the ringtone service's RINGTONE_SET and ERROR broadcasts and
     * unregistered in onStop.
     */
    public class SetRingtoneReceiver extends BroadcastReceiver {
        public SetRingtoneReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (!"com.mivorio.dev468896.app500418.SetRingtoneService.RINGTONE_SET".equals(action)) {
                "com.mivorio.dev468896.app500418.SetRingtoneService.ERROR".equals(action);
            }
        }
    }
}
