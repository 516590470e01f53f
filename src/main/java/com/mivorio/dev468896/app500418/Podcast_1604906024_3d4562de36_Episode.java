/*
 * Displays one episode from a podcast playlist and drives its playback and download through two
 * bound services, AudioService for playing and AudioCacheService for cached files, stored
 * positions and per-file status. onStart picks up the playlist from the playlist manager, reloads
 * the shown track, binds both services and registers three local broadcast receivers; onStop
 * releases all of them. loadTrack sets currentTrack and fills in the views. playTrack and the
 * menus turn user actions into service calls or intents, and the receivers turn service broadcasts
 * back into status text, seek-bar progress and menu visibility. Shared state is the playlist,
 * currentTrack, the two service references and their bound flags, and views that are looked up
 * lazily and cached in fields.
 */
package com.mivorio.dev468896.app500418;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.PorterDuff;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;
import android.text.format.DateUtils;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.mivorio.dev468896.app500418.AudioService.PlaybackState;
import com.mivorio.dev468896.app500418.CacheItem.CacheStatus;

import java.util.Date;

/**
 * The base activity calls the overridden hooks below for the layout, title, activity classes, ads
 * and header and text colors. The rest of the class handles the episode screen itself.
 */
public class Podcast_1604906024_3d4562de36_Episode
        extends MivorioActivity {

    // -------------------------------------------------------------------------
    // Constants and Types
    // -------------------------------------------------------------------------

    final class PlayClickListener implements View.OnClickListener {
        @Override
        public final void onClick(final View view) {
            // Plays with the playerType field. It starts as STREAM and onStart replaces it with
            // the value from PodcastPreferences, so a tap before onStart has run streams the
            // track.
            playTrack(playerType);
            getString(R.string.Podcast_1604906024_3d4562de36_activity_title);
        }
    }

    final class PauseClickListener implements View.OnClickListener {
        @Override
        public final void onClick(final View view) {
            // pauseTrack acts only when the bound service is on this playlist and on the shown
            // track, so tapping pause while another episode plays does nothing.
            pauseTrack();
        }
    }

    /**
     * Receives playback broadcasts while the activity is started: onStart registers it with
     * LocalBroadcastManager for five actions and onStop unregisters it and clears the field. Each
     * branch checks that the broadcast concerns the track shown here before it touches the views.
     */
    public class AudioServiceReceiver
            extends BroadcastReceiver {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            final String action = intent.getAction();
            if ("com.mivorio.dev468896.app500418.broadcast.STATE_CHANGED".equals(action)) {
                final String stateName = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.STATE");
                // A missing player type extra reads as 0 and fails the player type 2 test, so the
                // broadcast falls through to the reset below. A matching broadcast must also carry
                // a current item equal to the playlist's current item, and the playlist's current
                // index must equal the shown track.
                final int playerType = intent.getIntExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 0);
                final AudioItem currentItem = intent.getParcelableExtra("com.mivorio.dev468896.app500418.extra.CURRENT_ITEM");

                // Check if this was our player type
                if (playerType == 2) {
                    // Check the current playlist
                    if ((playlist != null) && (currentItem != null)
                            && (playlist.getCurrentIndex() == currentTrack)
                            && (currentItem.isSameAs(playlist.getCurrentItem()))) {
                        // Process the broadcast
                        onStateChanged(PlaybackState.valueOf(stateName));
                        // Runs after onStateChanged so that the goto-track menu item is recomputed
                        // once the service reports Playing. Enum.valueOf throws for a null or
                        // unknown state name, so the service has to send one of the PlaybackState
                        // constant names.
                        final PlaybackState state = PlaybackState.valueOf(stateName);
                        if (state == PlaybackState.Playing) {
                            // Playback has started
                            updateGotoItem();
                        }
                        // Returning here skips the reset below, which applies only to broadcasts
                        // this screen did not match.
                        return;
                    }
                }

                // We did not handle the service state change so revert to defaults
                resetProgress();
                // Any state change for another player type or another track puts this screen back
                // to idle. For example, if a different episode starts playing, the seek bar goes
                // to 0, the time reads 0:00, the play button shows and the paused-time blink
                // stops.
                updatePlayPauseButtons(false);
                stopBlinking();
            } else if ("com.mivorio.dev468896.app500418.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                // Nothing to update for the now playing text
            } else if ("com.mivorio.dev468896.app500418.broadcast.POSITION_CHANGED".equals(action)) {
                // Positions are milliseconds, as the formatMilliseconds call shows. Broadcasts for
                // other files are ignored through isCurrentFile, and a null or empty FILE extra
                // never matches.
                final String file = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FILE");
                if (isCurrentFile(file)) {
                    final int position = intent.getIntExtra("com.mivorio.dev468896.app500418.extra.SEEK_POSITION", 0);
                    if (getSeekBar() != null) {
                        seekBar.setProgress(position);
                        setCurrentTimeText(FormatUtils.formatMilliseconds(position));
                    }

                    // Save last play position in cache service
                    if (audioCacheService != null) {
                        // The cache service keeps the latest position per file, so reopening the
                        // episode later restores it through refreshProgress or setupPlayback.
                        audioCacheService.setPosition(file, position);
                    }
                }
            } else if ("com.mivorio.dev468896.app500418.broadcast.TRACK_CHANGED".equals(action)) {
                // A missing index reads as -1. The screen follows the service to the new track
                // only when this playlist is the one the service holds, so a track change in an
                // unrelated playlist leaves the view alone.
                final int trackIndex = intent.getIntExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", -1);
                if (trackIndex != currentTrack && isPlaylistActive()) {
                    loadTrack(trackIndex);
                }
            } else if ("com.mivorio.dev468896.app500418.broadcast.ERROR".equals(action)) {
                // Error status is shown only while the audio service is bound. After onStop the
                // service field is null and the broadcast is not delivered anyway.
                if (audioService != null) {
                    showStatus(CacheStatus.ERROR);
                }
            }
        }
    }

    /**
     * Receives cache-service broadcasts while the activity is started. All branches except LOADED
     * and STATUS_CHANGE read the FROM_URI extra and act only when it is non-empty and equal to
     * getCurrentUri(). The empty check matters because getCurrentUri() returns "" when no track is
     * loaded, so an empty URI would otherwise match.
     */
    public class AudioCacheServiceReceiver
            extends BroadcastReceiver {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            final String action = intent.getAction();
            if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.LOADED".equals(action)) {
                final String filename = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FILENAME");
                if ((filename != null) && (filename.equals(CACHE_FILENAME)
                        || filename.equals(PODCAST_CACHE_FILENAME))) {
                    // A LOADED broadcast for either cache file means cached-file knowledge may
                    // have changed, so the download, cancel and delete items are recomputed.
                    updateOptionItems();
                }
            } else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.DOWNLOADING".equals(action)) {
                final String uri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
                if (uri != null) {
                    // A download that has just begun for the shown episode changes which menu
                    // items apply, for example hiding Download and offering Delete or Cancel.
                    if ((uri.length() > 0) && uri.equals(getCurrentUri())) {
                        updateOptionItems();
                    }
                }
            } else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.DOWNLOADED".equals(action)
                    || "com.mivorio.dev468896.app500418.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
                final String uri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
                if (uri != null) {
                    if ((uri.length() > 0) && uri.equals(getCurrentUri())) {
                        // Update player status
                        hideDownloadProgress();
                        updateOptionItems();
                        showStatus(CacheStatus.DOWNLOADED);
                        // Once the file is in the cache, its status is stored as DOWNLOADED. If
                        // the service is playing this very track, its live position is saved along
                        // with the status in one call. A position of -1 from the service skips
                        // that and only the status is set.
                        if ((audioCacheService != null) && (playlist != null)) {
                            final CacheStatus status = CacheStatus.DOWNLOADED;
                            if (isPlayingCurrent()) {
                                // isPlayingCurrent() being true implies audioService is non-null,
                                // so the service can be queried directly here.
                                final int position = audioService.getPosition();
                                if (position != -1) {
                                    audioCacheService.setPositionAndStatus(uri, position, status);
                                    return;
                                }
                            }

                            // Ignoring setting the position
                            audioCacheService.setStatus(uri, status);
                        }
                    }
                }
            } else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.DELETED".equals(action)) {
                final String uri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
                if (uri != null) {
                    if ((uri.length() > 0) && uri.equals(getCurrentUri())) {
                        // Show status message that the downloaded file was
                        // deleted
                        setStatusMessage(context.getString(R.string.status_deleted));
                        // The deleted message is temporary: after 4500 ms the runnable restores a
                        // status from current state. That is PLAYING or PAUSED from the audio
                        // service, or otherwise the stored cache status for the current URI, read
                        // at run time and not at scheduling time.
                        if (handler != null) {
                            final Runnable runner = new Runnable() {
                                @Override
                                public final void run() {
                                    // Return status to what is currently playing
                                    if (audioService != null) {
                                        if (audioService.isPlaying()) {
                                            showStatus(CacheStatus.PLAYING);
                                        } else if (audioService.isPaused()) {
                                            showStatus(CacheStatus.PAUSED);
                                        } else if (audioCacheService != null) {
                                            showStatus(audioCacheService.getStatus(getCurrentUri()));
                                        }
                                    } else if (audioCacheService != null) {
                                        showStatus(audioCacheService.getStatus(getCurrentUri()));
                                    }
                                    updateOptionItems();
                                }
                            };
                            // The delayed runnable reads the service fields when it runs, and
                            // onStop may have nulled them by then, which is why each use inside is
                            // guarded.
                            handler.postDelayed(runner, 4500);
                        }
                        Toast.makeText(
                                Podcast_1604906024_3d4562de36_Episode.this,
                                context.getString(R.string.downloaded_file_deleted),
                                Toast.LENGTH_LONG).show();
                    }
                }
            } else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.CANCELLED".equals(action)) {
                final String uri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
                if (uri != null) {
                    if ((uri.length() > 0) && uri.equals(getCurrentUri())) {
                        // Show message that the download was cancelled
                        showStatus(CacheStatus.CANCELLED);
                        updateOptionItems();
                    }
                }
            } else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.ERROR".equals(action)) {
                final String uri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
                if (uri != null) {
                    if ((uri.length() > 0) && uri.equals(getCurrentUri())) {
                        // Show error message
                        final String errorMsg = intent
                                .getStringExtra("com.mivorio.dev468896.app500418.extra.ERROR_MESSAGE");
                        // A non-empty error text from the service is shown inside the
                        // error_message format. Without one, the generic ERROR label from
                        // showStatus is used.
                        if ((errorMsg != null) && (errorMsg.length() > 0)) {
                            setStatusMessage(context.getString(R.string.error_message, errorMsg));
                        } else {
                            showStatus(CacheStatus.ERROR);
                        }
                        updateOptionItems();
                    }
                }
            } else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
                final String file = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FILE");
                if (file != null) {
                    // STATUS_CHANGE carries the file in the FILE extra rather than FROM_URI. A
                    // null STATUS extra is ignored, and an unknown status name makes
                    // CacheStatus.valueOf throw.
                    if ((file.length() > 0 && file.equals(getCurrentUri()))) {
                        // Update player status
                        final String statusName = intent
                                .getStringExtra("com.mivorio.dev468896.app500418.extra.STATUS");
                        if (statusName != null) {
                            // The status is shown first and then the menu items are recomputed.
                            // The new status may make Download, Cancel or Delete appear or
                            // disappear.
                            final CacheStatus status = CacheStatus.valueOf(statusName);

                            // Show status
                            showStatus(status);

                            // Update options menu
                            updateOptionItems();
                        }
                    }
                }
            }
        }
    }

    /**
     * Receives download-progress broadcasts while started. Only PROGRESS, CANCELLED and ERROR have
     * branches here, and each one acts only for the current episode's URI.
     */
    public class FileDownloaderReceiver
            extends BroadcastReceiver {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            final String action = intent.getAction();
            if ("com.mivorio.dev468896.app500418.FileDownloader.broadcast.PROGRESS".equals(action)) {
                final String from_uri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
                if (from_uri != null) {
                    // Show progress
                    if ((from_uri.length() > 0) && from_uri.equals(getCurrentUri())) {
                        final long progressBytes = intent.getLongExtra(
                                "com.mivorio.dev468896.app500418.extra.PROGRESS_BYTES", 0);
                        final long totalBytes = intent.getLongExtra(
                                "com.mivorio.dev468896.app500418.extra.TOTAL_BYTES", 0);
                        // When the total size is known, the text shows both amounts and the
                        // progress bar is sized to the total. When the total is 0 or negative,
                        // only the bytes received so far are shown and the bar is left as it was.
                        if (totalBytes > 0) {
                            setStatusMessage(FormatUtils.formatByteRange(context, progressBytes,
                                    totalBytes,
                                    context.getString(R.string.downloading_x_of_y_bytesize)));

                            // Set progress on progress bar
                            final int progress = FormatUtils.toIntExact(progressBytes);
                            // For example, 5,000,000 of 20,000,000 bytes gives the bar a max of
                            // 20000000 and progress 5000000 and keeps it visible. When progress
                            // reaches the total, the bar is hidden.
                            final int total = FormatUtils.toIntExact(totalBytes);
                            if (downloadProgress == null) {
                                downloadProgress = (ProgressBar)findViewById(R.id.download_progress);
                            }
                            if (downloadProgress != null) {
                                downloadProgress.setMax(total);
                                downloadProgress.setProgress(progress);
                                // Visibility follows each broadcast, so the bar disappears by
                                // itself on the final progress update, even without a separate
                                // DOWNLOADED broadcast.
                                downloadProgress.setVisibility(progress < total ? View.VISIBLE
                                        : View.GONE);
                            }
                        } else {
                            setStatusMessage(FormatUtils.formatByteSize(context, progressBytes,
                                    context.getString(R.string.downloading_x_bytesize)));
                        }
                        updateOptionItems();
                    }
                }
            } else if ("com.mivorio.dev468896.app500418.FileDownloader.broadcast.CANCELLED".equals(action)) {
                final String from_uri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
                if (from_uri != null) {
                    if ((from_uri.length() > 0) && from_uri.equals(getCurrentUri())) {
                        // Show message that the download was cancelled
                        showStatus(CacheStatus.CANCELLED);
                        // A cancelled or failed download must hide the bar, since no further
                        // progress broadcast will arrive to hide it.
                        hideDownloadProgress();
                        updateOptionItems();
                    }
                }
            } else if ("com.mivorio.dev468896.app500418.FileDownloader.broadcast.ERROR".equals(action)) {
                final String from_uri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
                if (from_uri != null) {
                    if ((from_uri.length() > 0) && from_uri.equals(getCurrentUri())) {
                        // Show error message
                        final String errorMsg = intent
                                .getStringExtra("com.mivorio.dev468896.app500418.extra.ERROR_MESSAGE");
                        if ((errorMsg != null) && (errorMsg.length() > 0)) {
                            setStatusMessage(context.getString(R.string.error_message, errorMsg));
                        } else {
                            showStatus(CacheStatus.ERROR);
                        }
                        hideDownloadProgress();
                        updateOptionItems();
                    }
                }
            }
        }
    }

    // -------------------------------------------------------------------------
    // Variables
    // -------------------------------------------------------------------------

    private static final String CACHE_FILENAME = "audio_cache.dat";
    /**
     * Both names go to the cache service when it connects and when onStart runs while already
     * bound: mergeAndDelete gets the shared name and setCurrentFile gets this podcast's name. The
     * LOADED broadcast is acted on for either.
     */
    private static final String PODCAST_CACHE_FILENAME = "Podcast_1604906024_3d4562de36_cache.dat";

    /**
     * Gates every download-related option in the options and context menus. It is static, so it
     * holds for all instances of this activity.
     */
    private static boolean cacheEnabled = true;
    /**
     * Static, so one checker is shared by every instance. isAdEnabled asks it with this activity
     * and the key "none".
     */
    private static AdHelper startupChecker = new AdHelper();

    /**
     * -1 means not yet looked up. onCreate fills it once from the activity class list through
     * ActivityUtils.indexOfActivityClass.
     */
    int preferenceIndex = -1;

    /**
     * Index of the shown item in the playlist, or -1 when none. Only loadTrack sets it, and only
     * after the item is found, so it is never left at an index with no item. onCreate also
     * restores it from the saved Bundle.
     */
    private int currentTrack = -1;
    /**
     * Decides in onCreateOptionsMenu whether the share item is shown as an action or removed from
     * the menu.
     */
    private boolean shareEnabled = true;

    private LocalBroadcastManager broadcastManager;
    private MenuItem gotoTrackItem;
    /**
     * serviceBound is true only between onServiceConnected and disconnect or unbind. bindRequested
     * is set before bindService so a second onStart or startPlayerService does not bind again
     * while the connection is pending. onStop unbinds when either flag is set.
     */
    private boolean serviceBound;
    private boolean bindRequested;
    private AudioService audioService;
    private AudioServiceReceiver audioReceiver;

    private FileDownloaderReceiver downloadReceiver;

    /**
     * Same pattern for the cache service, except that onStop unbinds only when cacheBound is true.
     * cacheBound is set as soon as the connection callback runs, even if the weak reference has
     * already been cleared.
     */
    private boolean cacheBound;
    private boolean cacheBindRequested;
    private AudioCacheService audioCacheService;
    private AudioCacheServiceReceiver cacheReceiver;

    private TextView statusText;

    private int headerColor;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private View buttonsView;
    private Playlist playlist;
    private ProgressBar downloadProgress;
    private TextView currentTimeText;
    private TextView totalTimeText;
    private SeekBar seekBar;
    private MenuItem downloadItem;
    private MenuItem cancelDownloadItem;
    private MenuItem deleteItem;
    /**
     * Flipped on every tick of blinkHelper, so the current-time label alternates between visible
     * and invisible while playback is paused.
     */
    private boolean blinkVisible;

    /**
     * Stream is the default until onStart reads the preference. playTrack uses it to decide
     * between streaming and downloading an uncached remote episode.
     */
    private PlayerType playerType = PlayerType.STREAM;

    // Default text color
    private static final int DEFAULT_TEXT_COLOR = -536870913;

    // -------------------------------------------------------------------------
    // Helper classes
    // -------------------------------------------------------------------------

    /**
     * Handler for delayed status updates
     */
    private final Handler handler = new Handler();

    /**
     * Single shared instance of the play click listener
     */
    private PlayClickListener playClickListener = new PlayClickListener();

    /**
     * Single shared instance of the pause click listener
     */
    private PauseClickListener pauseClickListener = new PauseClickListener();

    /**
     * Last text color applied to the labels and button tints. It keeps its previous value when the
     * theme lookup in applyColors(int) finds no toolbar theme.
     */
    private int appliedColor = DEFAULT_TEXT_COLOR;

    /**
     * Reconciles this screen's playlist with whatever the audio service already holds when the
     * binding completes. onStop unbinds and clears the service field, so this runs again on every
     * start.
     */
    private ServiceConnection audioConnection = new ServiceConnection() {
        @Override
        public final void onServiceConnected(final ComponentName name, final IBinder binder) {
            // The binder holds only a weak reference. If the service object is already gone, the
            // method returns without marking the service bound.
            audioService = (AudioService)((WeakBinder)binder).reference.get();
            if (audioService == null) {
                return;
            }
            serviceBound = true;

            // setupPlayback runs before the playlists are compared, so the seek bar and buttons
            // reflect the service before this activity may hand it a new playlist.
            setupPlayback();

            // Four outcomes: an empty service takes this playlist; the same playlist in the
            // service replaces the local object so both share its state; another playlist that is
            // preparing, playing or paused is left alone; and an idle other playlist is replaced
            // by this one.
            if (playlist != null) {
                final Playlist audioPlaylist = audioService.getPlaylist();
                if ((audioPlaylist == null) || (audioPlaylist.size() == 0)) {
                    // Service is not currently playing, so set this playlist here.
                    audioService.setPlaylist(playlist);
                    audioService.playerType = 2;
                } else if (playlist.isSamePlaylist(audioPlaylist)) {
                    // Service is already playing the requested playlist, so
                    // switch to it
                    playlist = audioPlaylist;
                } else if (audioPlaylist.state == PlaybackState.Preparing
                        || audioPlaylist.state == PlaybackState.Playing
                        || audioPlaylist.state == PlaybackState.Paused) {
                    // Service is playing some other playlist, so just open this
                    // one.
                } else {
                    // Some other playlist is open but is not playing. Switch to
                    // our playlist.
                    audioService.setPlaylist(playlist);
                    audioService.playerType = 2;
                }

                // The goto-track item depends on the service, so the menu is rebuilt now that it
                // is bound.
                supportInvalidateOptionsMenu();

                // Blink the time of the current track if it is paused
                if (audioService != null) {
                    // If the service is paused on exactly the shown track, the time label starts
                    // blinking at once instead of waiting for the next state broadcast.
                    if (playlist.getCurrentIndex() == currentTrack) {
                        final PlaybackState state = audioService.state;
                        if (state == PlaybackState.Paused) {
                            final AudioItem currentItem = playlist.getCurrentItem();
                            if ((currentItem != null)
                                    && currentItem.isSameAs(audioService.getCurrentItem())) {
                                startBlinking();
                            }
                        }
                    }
                }
            } else {
                // No playlist yet, so see if one for this activity is playing in the service.
                final Playlist audioPlaylist = audioService.getPlaylist();
                // Without a local playlist, the service's playlist is adopted only when it is
                // non-empty, the service's player type is 2, and its stored activity class name
                // equals this class or its activity name is contained in this class name. The view
                // then jumps to its current index.
                if ((audioPlaylist != null) && (audioPlaylist.size() > 0)) {
                    // Playlist exists. See if it is playing in the service
                    if (audioService.getPlayerType() == 2) {
                        final String activityClassName = Podcast_1604906024_3d4562de36_Episode.this.getClass().getName();
                        if (activityClassName.equals(audioPlaylist.activityClassName)
                                || activityClassName.contains(audioPlaylist.activityName)) {
                            // Found playing playlist for this activity
                            playlist = audioPlaylist;
                            loadTrack(playlist.getCurrentIndex());
                        }
                    }
                }
            }
        }

        @Override
        public final void onServiceDisconnected(final ComponentName name) {
            // Only the reference and flag are cleared. bindRequested stays set, so onStart will
            // not bind again and onStop will still unbind.
            serviceBound = false;
            audioService = null;
        }
    };

    private ServiceConnection cacheConnection = new ServiceConnection() {
        @Override
        public final void onServiceConnected(final ComponentName name, final IBinder service) {
            // cacheBound is set even when the weak reference is already cleared. The work below
            // then runs only when a service object was obtained.
            audioCacheService = (AudioCacheService)((WeakBinder)service).reference.get();
            cacheBound = true;
            if (audioCacheService != null) {
                // The shared cache file is merged and the podcast-specific file is made current
                // before any status or position is read, so the lookups below use this podcast's
                // data.
                audioCacheService.mergeAndDelete(CACHE_FILENAME);
                audioCacheService.setCurrentFile(PODCAST_CACHE_FILENAME);

                if (playlist != null) {
                    // Refresh status of the current track
                    final AudioItem item = playlist.getItem(currentTrack);
                    if (item != null) {
                        refreshStatus(item.uri);

                        // Sync the player
                        boolean syncPlay = false;
                        if (audioService != null) {
                            final Playlist servicePlaylist = audioService.getPlaylist();
                            // When the service is on this playlist and this track, syncPlay is set
                            // and the stored position is not applied. setupPlayback already shows
                            // the live position, and the stored one could be older.
                            if (playlist.isSamePlaylist(servicePlaylist)
                                    && audioService.currentIndex == currentTrack) {
                                syncPlay = true;
                            }
                        }
                        if (!syncPlay) {
                            refreshProgress(item.uri);
                        }
                    }

                    // A service is bound, so refresh menu options
                    updateOptionItems();
                }
            }
        }

        @Override
        public final void onServiceDisconnected(final ComponentName name) {
            cacheBound = false;
            audioCacheService = null;
        }
    };

    // -------------------------------------------------------------------------
    // Utility Functions
    // -------------------------------------------------------------------------

    private static void addMenuItem(final ContextMenu menu, final int id, final int title) {
        // Menus are built freshly on each show, but the check keeps an id from being added twice
        // within one build, for example 16 and 17 from two branches. Items go in group 0 with
        // order 0.
        if (menu.findItem(id) == null) {
            menu.add(0, id, 0, title);
        }
    }

    /**
     * Returns the cache service's status unless it is NONE or no service is bound; then it returns
     * the fallback. For example, a DOWNLOADED file that starts playing shows DOWNLOADED instead of
     * PLAYING, while a streamed file with NONE shows PLAYING.
     */
    private CacheStatus resolveStatus(final String uri, final CacheStatus defaultValue) {
        CacheStatus status = CacheStatus.NONE;
        if (audioCacheService != null) {
            status = audioCacheService.getStatus(uri);
        }
        if (status != CacheStatus.NONE) {
            return status;
        }
        return defaultValue;
    }

    /**
     * startService keeps the player alive after this activity unbinds. If no binding exists yet,
     * one is requested and setupPlayback runs from onServiceConnected; if already bound,
     * setupPlayback is called at once.
     */
    private void startPlayerService(final Intent intent) {
        startService(intent);
        if (!serviceBound) {
            bindRequested = true;
            bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
        } else {
            // Setup playback already bound
            setupPlayback();
        }
    }

    // ************************************************************************
    // 
    // Public Functions
    // 
    // ************************************************************************

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        // Keeps references to the goto, download, cancel and delete items so updateOptionItems and
        // updateGotoItem can toggle them later without a menu rebuild.
        final MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.podcast_episode_options_menu, menu);

        // Save menu items we care about
        gotoTrackItem = menu.findItem(R.id.goto_current_track);
        downloadItem = menu.findItem(R.id.download);
        cancelDownloadItem = menu.findItem(R.id.cancel_download);
        deleteItem = menu.findItem(R.id.delete);

        // Force the share item to show as an action if it is enabled
        if (shareEnabled) {
            // The share item is forced into the action bar with its share icon. When sharing is
            // disabled, the item is removed from the menu.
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

        // Returns the base-class createOptionsMenu result instead of calling
        // super.onCreateOptionsMenu, so the base class decides whether the menu is shown.
        return super.createOptionsMenu(inflater, menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(final Menu menu) {
        // Goto-track shows only when the service holds this playlist, the playlist has a current
        // index and that index is not the shown one. For example, viewing track 3 while track 5
        // plays shows it; viewing track 5 hides it.
        if (gotoTrackItem != null) {
            if ((playlist == null) || (audioService == null)) {
                gotoTrackItem.setVisible(false);
            } else {
                final boolean activePlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
                final int playlistTrack = playlist.getCurrentIndex();
                gotoTrackItem.setVisible(activePlaylist
                        && (playlistTrack != -1) && (playlistTrack != currentTrack));
            }
        }

        // Cancel is shown here for QUEUED or DOWNLOADING through isQueued. updateOptionItems uses
        // DOWNLOADING only through isDownloading. Delete shows only for a remote item whose URI is
        // cached.
        if (cacheEnabled && (audioCacheService != null) && (playlist != null)) {
            final String currentUri = getCurrentUri();
            final AudioItem item = playlist.getItem(currentTrack);
            final boolean canDownload = (item != null) && item.isRemote()
                    && !audioCacheService.isCached(currentUri);

            if (downloadItem != null) {
                downloadItem.setVisible(canDownload && canDownload(currentUri));
            }
            if (cancelDownloadItem != null) {
                cancelDownloadItem.setVisible(canDownload && isQueued(currentUri));
            }
            if (deleteItem != null) {
                deleteItem.setVisible((item != null) && item.isRemote()
                        && audioCacheService.isCached(getCurrentUri()));
            }
        } else {
            if (downloadItem != null) {
                downloadItem.setVisible(false);
            }
            if (cancelDownloadItem != null) {
                cancelDownloadItem.setVisible(false);
            }
            if (deleteItem != null) {
                deleteItem.setVisible(false);
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // Handle item selection
        Intent intent;
        switch (item.getItemId()) {
            // Builds a message text from the current item: the title, then an optional group in
            // parentheses holding artist, album and date in that order, comma-separated, then a
            // space and the URI. For example, a title with only an artist gives "Title (Artist)
            // uri". With no metadata it gives "Title uri".
            case R.id.share: {
                String payload = "";
                String title = getTitle().toString();
                if (playlist != null) {
                    final AudioItem currentItem = playlist.getItem(currentTrack);
                    if (currentItem != null) {
                        payload = currentItem.title;
                        final String artist = currentItem.artist;
                        final String album = currentItem.album;
                        final String sDate = currentItem.date;
                        final boolean isArtist = (artist != null) && (artist.length() > 0);
                        final boolean isAlbum = (album != null) && (album.length() > 0);
                        final boolean isDate = (sDate != null) && (sDate.length() > 0);
                        if (isArtist || isAlbum || isDate) {
                            payload += " (";
                            if (isArtist) {
                                payload += artist;
                                if (isAlbum) {
                                    payload += ", " + album;
                                }
                                if (isDate) {
                                    // A date that DateParser cannot parse is left out, and the
                                    // rest of the group is still written.
                                    final Date date = DateParser.parse(sDate);
                                    if (date != null) {
                                        payload += ", "
                                                + DateUtils.formatDateTime(
                                                        Podcast_1604906024_3d4562de36_Episode.this,
                                                        date.getTime(), DateUtils.FORMAT_SHOW_DATE
                                                        | DateUtils.FORMAT_ABBREV_ALL);
                                    }
                                }
                            } else if (isAlbum) {
                                payload += album;
                                if (isDate) {
                                    final Date date = DateParser.parse(sDate);
                                    if (date != null) {
                                        payload += ", "
                                                + DateUtils.formatDateTime(
                                                        Podcast_1604906024_3d4562de36_Episode.this,
                                                        date.getTime(), DateUtils.FORMAT_SHOW_DATE
                                                        | DateUtils.FORMAT_ABBREV_ALL);
                                    }
                                }
                            } else if (isDate) {
                                final Date date = DateParser.parse(sDate);
                                if (date != null) {
                                    payload += DateUtils.formatDateTime(
                                            Podcast_1604906024_3d4562de36_Episode.this,
                                            date.getTime(), DateUtils.FORMAT_SHOW_DATE
                                            | DateUtils.FORMAT_ABBREV_ALL);
                                }
                            }
                            payload += ")";
                        }
                        payload += " ";
                        payload += currentItem.uri;
                    }
                    title = payload;
                }
                final Intent sendIntent = new Intent(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.putExtra(
                        Intent.EXTRA_TEXT,
                        this.getString(R.string.listening_to, title));
                startActivity(sendIntent);
            }
                return true;

            case R.id.preferences:
                intent = new Intent(this, PodcastPreferences.class);
                startActivity(intent);
                return true;

            case R.id.stop:
                // Stop is sent as a service intent and not as a direct call, and only when the
                // service holds this playlist, so another playlist's playback is never stopped
                // from here.
                if (isPlaylistActive()) {
                    intent = new Intent("com.mivorio.dev468896.app500418.audio.action.STOP", null,
                            getApplicationContext(), AudioService.class);
                    startService(intent);
                }
                return true;

            case R.id.rewind:
                // isPlaylistActive() guarantees audioService is non-null. The saved zero position
                // is for the playlist's current item, which is the one playing. The on-screen bar
                // resets only if that is also the shown track.
                if (isPlaylistActive()) {
                    audioService.seekTo(0);

                    // Save new position in cache service
                    if (audioCacheService != null) {
                        if (playlist != null) {
                            final AudioItem playingItem = playlist.getCurrentItem();
                            if (playingItem != null) {
                                audioCacheService.setPosition(playingItem.uri, 0);
                            }
                        }
                    }

                    // Reset the progress of the currently play track
                    if (getSeekBar() != null) {
                        if (isPlayingCurrent()) {
                            seekBar.setProgress(0);
                            setCurrentTimeText("0:00");
                        }
                    }
                }
                return true;

            // Jumps the view to the playlist's current index. A Toast reports when there is no
            // current track or no playlist.
            case R.id.goto_current_track:
                if (playlist != null) {
                    final int trackIndex = playlist.getCurrentIndex();
                    if (trackIndex != -1) {
                        loadTrack(trackIndex);
                    } else {
                        Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
                return true;

            case R.id.download:
                // With the cache service bound, the download starts directly. Otherwise a DOWNLOAD
                // intent starts the service with autoplay off. In both cases the URI is the shown
                // episode's, which is "" when none is loaded.
                if (audioCacheService != null) {
                    audioCacheService.download(getCurrentUri(), false);
                } else {
                    // Send intent to start the download
                    final Intent downloadIntent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD",
                            null, getApplicationContext(), AudioCacheService.class);
                    downloadIntent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", getCurrentUri());
                    downloadIntent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY", false);
                    startService(downloadIntent);
                }
                return true;

            case R.id.cancel_download:
                if (audioCacheService != null) {
                    audioCacheService.cancelDownload(getCurrentUri());
                }
                return true;

            // Same direct-call-or-intent split as download. The DELETED broadcast that follows
            // then shows the temporary deleted message.
            case R.id.delete:
                if (audioCacheService != null) {
                    audioCacheService.delete(getCurrentUri());
                } else {
                    // Send intent to delete the downloaded file
                    final Intent deleteIntent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DELETE", null,
                            getApplicationContext(), AudioCacheService.class);
                    deleteIntent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", getCurrentUri());
                    startService(deleteIntent);
                }
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected final boolean isHomeActivity() {
        // Reported as a home activity to the base class.
        return true;
    }

    @Override
    public final String[] getActivityClasses() {
        // The class list comes from a string-array resource and is not built in code.
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected final String getActivityType() {
        return "Podcast Episode";
    }

    @Override
    protected final String getActivityTitle() {
        return getString(R.string.Podcast_1604906024_3d4562de36_activity_title);
    }

    @Override
    protected final boolean isAdEnabled() {
        // Ads are enabled when the shared checker allows them for this activity.
        return Podcast_1604906024_3d4562de36_Episode.startupChecker.isEnabled(this, "none");
    }

    @Override
    protected final void setContentLayout() {
        setContentView(R.layout.audio_episode_main);
    }

    @Override
    public void onBackPressed() {
        // finish() is called before the default back handling, so the activity closes even if the
        // base handling would do something else.
        finish();
        super.onBackPressed();
    }

    @Override
    public final void loadAds() {
        super.loadAds();
        AdLoader.loadBanner(this, (LinearLayout)findViewById(R.id.contentAdLayout));
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        // Nothing is bound here. Binding, receivers and track loading happen in onStart, so they
        // repeat on every return to the foreground.
        super.onCreate(savedInstanceState);

        // Obtain handle to broadcast manager
        broadcastManager = LocalBroadcastManager.getInstance(this);

        setActivityTitle(R.string.Podcast_1604906024_3d4562de36_activity_title);

        // Inflate the library controls
        final ViewStub stub = (ViewStub)findViewById(R.id.music_controls);
        if (stub != null) {
            stub.setLayoutResource(R.layout.episode_controls);
            // An inflated id of -1, which is View.NO_ID, leaves the inflated layout with its own
            // root id instead of overriding it.
            stub.setInflatedId(-1);
            final View episodeControls = stub.inflate();
            if (episodeControls == null) {
                stub.setVisibility(View.GONE);
            }
        }

        // Obtain handle to play button
        if (playButton == null) {
            // Each control gets its click listener and is registered for the context menu. A long
            // press on play, pause or the buttons row opens the episode context menu.
            playButton = (ImageButton)findViewById(R.id.play);
        }
        if (playButton != null) {
            playButton.setOnClickListener(playClickListener);
            this.registerForContextMenu(playButton);
        }

        // Obtain handle to pause button
        if (pauseButton == null) {
            pauseButton = (ImageButton)findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            pauseButton.setOnClickListener(pauseClickListener);
            this.registerForContextMenu(pauseButton);
        }
        if (buttonsView == null) {
            buttonsView = findViewById(R.id.buttons);
        }
        if (buttonsView != null) {
            this.registerForContextMenu(buttonsView);
        }

        // Looked up only while still -1, so the search through the activity classes runs once per
        // instance.
        if (preferenceIndex == -1) {
            preferenceIndex = ActivityUtils.indexOfActivityClass(
                    this,
                    "com.mivorio.dev468896.app500418.Podcast_1604906024_3d4562de36");
        }

        // Restore state
        if (savedInstanceState != null) {
            // The restored index is kept so that onStart, which sees currentTrack != -1, reloads
            // the same episode after recreation.
            currentTrack = savedInstanceState.getInt("Track");
            if ((playlist != null) && (currentTrack != -1)) {
                // Set the current track
                loadTrack(currentTrack);
            }
        }

        // Check if we have a playlist but nothing loaded yet
        if ((playlist != null) && (currentTrack == -1)) {
            final Intent activityIntent = getIntent();
            if (activityIntent != null) {
                final int trackIndex = activityIntent.getIntExtra("TRACK_INDEX", -1);
                playlist = Podcast_1604906024_3d4562de36_PlaylistManager.getCurrentPlaylist();
                loadTrack(trackIndex);
            }
        }

        AdLoader.loadBanner(this, (LinearLayout)findViewById(R.id.contentAdLayout));

        // Hardware volume keys adjust the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        // -1 asks applyColors(int) to take the text color from the toolbar theme.
        applyColors(-1);
    }

    @Override
    public void onCreateContextMenu(final ContextMenu menu, final View v,
            final ContextMenu.ContextMenuInfo menuInfo) {
        // Built fresh on each long press from the current cache and playback state. Items are
        // added only when the cache service is bound and a playlist exists; otherwise the menu has
        // just its header. The numeric ids match the cases in onContextItemSelected.
        super.onCreateContextMenu(menu, v, menuInfo);

        if (menu == null) {
            return;
        }

        menu.setHeaderTitle(R.string.audio_context_menu_title);

        // Remote episodes not yet cached get the download, cancel and stream choices. Local or
        // cached ones get play. Pause and stop appear in both branches only when the service is on
        // this track.
        if ((audioCacheService != null) && (playlist != null)) {
            // Check if this media type allows audio pass through
            final AudioItem item = playlist.getItem(currentTrack);
            if ((item != null) && item.isRemote()
                    && !audioCacheService.isCached(getCurrentUri())) {
                // Show download options
                if (cacheEnabled && canDownload(getCurrentUri())) {
                    // Download choices require caching to be enabled and a status other than
                    // QUEUED, DOWNLOADING, DOWNLOADED or PLAYING.
                    addMenuItem(menu, 11,
                            R.string.audio_context_menu_download_and_play);
                    addMenuItem(menu, 12,
                            R.string.audio_context_menu_download);
                }
                if (isQueued(getCurrentUri())) {
                    addMenuItem(menu, 13,
                            R.string.audio_context_menu_cancel_download);
                }

                // Show stream option
                if (isAllowStreaming(getCurrentUri())) {
                    addMenuItem(menu, 14,
                            R.string.audio_context_menu_stream);
                }

                // Show pause/stop options
                if (isPlayingCurrent() && audioService.isPlaying()) {
                    addMenuItem(menu, 16,
                            R.string.audio_context_menu_pause);
                }
                // Stop is offered when the shown track is the service's track and it is either
                // playing or paused.
                if (isPlayingCurrent() && (audioService.isPlaying() || audioService.isPaused())) {
                    addMenuItem(menu, 17,
                            R.string.audio_context_menu_stop);
                }
            } else {
                // Show the play option
                if (audioService == null) {
                    if (!isPlayingCurrent() || !audioService.isPlaying()) {
                        addMenuItem(menu, 15,
                                R.string.audio_context_menu_play);
                    }
                } else {
                    if (!isPlayingCurrent() || !audioService.isPlaying()) {
                        addMenuItem(menu, 15,
                                R.string.audio_context_menu_play);
                    }
                    // Show pause/stop options
                    if (isPlayingCurrent() && audioService.isPlaying()) {
                        addMenuItem(menu, 16,
                                R.string.audio_context_menu_pause);
                    }
                    if (isPlayingCurrent()
                            && (audioService.isPlaying() || audioService.isPaused())) {
                        addMenuItem(menu, 17,
                                R.string.audio_context_menu_stop);
                    }
                }
            }

            // Only show the rewind option if we are not at the beginning
            if (seekBar != null) {
                if (seekBar.getProgress() > 0) {
                    addMenuItem(menu, 18,
                            R.string.audio_context_menu_rewind);
                }
            }

            // Only show the delete option if there is a file to delete
            if (audioCacheService.isCached(getCurrentUri())) {
                addMenuItem(menu, 19,
                        R.string.audio_context_menu_delete);
            }
        }
    }

    @Override
    public boolean onContextItemSelected(final MenuItem menuItem) {
        Intent intent;
        // Cases that finish their work return true directly. Stream (14) and play (15) break out
        // of the switch and reach the final return true. Unknown ids go to the base class.
        switch (menuItem.getItemId()) {
            case 11: {
                // Download and play
                if (playlist != null) {
                    final AudioItem item = playlist.getItem(currentTrack);
                    if (item != null) {
                        // Each call takes a fresh request code, so separate download-and-play
                        // requests get distinct PendingIntents that do not replace one another.
                        final int requestCode = RequestCodes.next();
                        final PendingIntent autoplayIntent = Podcast_1604906024_3d4562de36.createPlayPendingIntent(
                                this, playlist, currentTrack, item.title, requestCode);
                        if (audioCacheService != null) {
                            // With the service bound, the PendingIntent goes to it directly.
                            // Otherwise the same intent travels as an extra on a DOWNLOAD intent
                            // with autoplay set.
                            audioCacheService.download(getCurrentUri(), false, true, autoplayIntent);
                        } else {
                            final Intent downloadIntent = new Intent(
                                    "com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD", null,
                                    getApplicationContext(), AudioCacheService.class);
                            downloadIntent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI",
                                    getCurrentUri());
                            downloadIntent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY", true);
                            downloadIntent
                                    .putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY_INTENT", autoplayIntent);
                            startService(downloadIntent);
                        }
                    }
                }
            }
                return true;

            case 12:
                // Download
                if (audioCacheService != null) {
                    audioCacheService.download(getCurrentUri(), false);
                } else {
                    final Intent downloadIntent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD",
                            null, getApplicationContext(), AudioCacheService.class);
                    downloadIntent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", getCurrentUri());
                    downloadIntent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY", false);
                    startService(downloadIntent);
                }
                return true;

            case 13:
                // Cancel download
                if (audioCacheService != null) {
                    audioCacheService.cancelDownload(getCurrentUri());
                }
                return true;

            case 19:
                // Delete
                if (audioCacheService != null) {
                    audioCacheService.delete(getCurrentUri());
                } else {
                    final Intent deleteIntent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DELETE", null,
                            getApplicationContext(), AudioCacheService.class);
                    deleteIntent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", getCurrentUri());
                    startService(deleteIntent);
                }
                return true;

            case 14:
                // Stream
                playTrack(PlayerType.STREAM);
                break;

            case 15:
                // Play
                playTrack(playerType);
                break;

            case 16:
                // Pause
                if (isPlayingCurrent()) {
                    // Checked again here because the menu could have been opened before playback
                    // moved to another track.
                    pauseTrack();
                }
                return true;

            case 17:
                // Stop
                if (isPlaylistActive()) {
                    intent = new Intent("com.mivorio.dev468896.app500418.audio.action.STOP", null,
                            getApplicationContext(), AudioService.class);
                    startService(intent);
                }
                return true;

            case 18:
                // Rewind
                if (isPlaylistActive()) {
                    audioService.seekTo(0);

                    // Save new position in cache service
                    if (audioCacheService != null) {
                        if (playlist != null) {
                            final AudioItem item = playlist.getCurrentItem();
                            if (item != null) {
                                audioCacheService.setPosition(item.uri, 0);
                            }
                        }
                    }

                    // Reset the progress of the currently play track
                    if (getSeekBar() != null) {
                        if (isPlayingCurrent()) {
                            seekBar.setProgress(0);
                            setCurrentTimeText("0:00");
                        }
                    }
                }
                return true;

            default:
                return super.onContextItemSelected(menuItem);
        }
        getString(R.string.Podcast_1604906024_3d4562de36_activity_title);
        return true;
    }

    @Override
    public void onNewIntent(final Intent intent) {
        // setIntent makes later getIntent() calls in onStart see the new TRACK_INDEX. The playlist
        // is refreshed from the playlist manager only when it has one, and the view moves only for
        // a real index.
        if (intent != null) {
            setIntent(intent);

            // Check the current playlist
            final Playlist activePlaylist = Podcast_1604906024_3d4562de36_PlaylistManager.getCurrentPlaylist();
            if (activePlaylist != null) {
                playlist = activePlaylist;
            }

            final int trackIndex = intent.getIntExtra("TRACK_INDEX", -1);
            if (trackIndex != -1) {
                loadTrack(trackIndex);
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(final Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(final Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);

        // Saved under "Track" and read back in onCreate, so a recreated activity shows the same
        // episode.
        savedInstanceState.putInt("Track", currentTrack);
    }

    @Override
    public void onStart() {
        // Runs on every return to the foreground and reverses everything onStop releases. It loads
        // the track, reads preferences, binds both services, registers receivers and syncs
        // playback views.
        super.onStart();

        // Check if we do not have the current playlist
        if (playlist == null) {
            playlist = Podcast_1604906024_3d4562de36_PlaylistManager.getCurrentPlaylist();
        }

        // Check if we have a current track to load
        if (playlist != null) {
            final int trackIndex;
            // A remembered track takes priority over the intent's TRACK_INDEX. The intent is used
            // only on first display or after no track was ever loaded.
            if (currentTrack != -1) {
                // Ensure we showing the current track
                trackIndex = currentTrack;
                loadTrack(trackIndex);
            } else {
                // No track selected, so check the activity intent
                final Intent activityIntent = getIntent();
                if (activityIntent != null) {
                    // Activity started so perform requested track
                    int trackNumber = activityIntent.getIntExtra("TRACK_INDEX", -1);
                    if (trackNumber != -1) {
                        loadTrack(trackNumber);
                    }
                }
            }
        }

        // Update preferences
        playerType = PodcastPreferences.getPlayerType(this);

        // The bind intent names the START action and player type 2. bindService alone does not
        // start the service, and BIND_AUTO_CREATE creates it for the life of the binding.
        if (!serviceBound && !bindRequested) {
            bindRequested = true;

            // Bind to the service
            final Intent intent = new Intent("com.mivorio.dev468896.app500418.audio.action.START", null,
                    getApplicationContext(), AudioService.class);
            intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
            bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
        }

        // Bind to audio cache
        if (!cacheBound && !cacheBindRequested) {
            // The cache service is started before binding so it keeps running on its own.
            // BIND_IMPORTANT raises the priority of the bound service while the binding lasts.
            cacheBindRequested = true;

            // Make sure the service is started. It will stop itself when done
            // though.
            final Intent startIntent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.START", null,
                    getApplicationContext(), AudioCacheService.class);
            startService(startIntent);

            // Bind to the service
            bindService(startIntent, cacheConnection, Context.BIND_AUTO_CREATE
                    | Context.BIND_IMPORTANT);
        } else if (cacheBound) {
            if (audioCacheService != null) {
                // When still bound from an earlier start, the cache file selection is applied
                // again, because onServiceConnected will not run a second time.
                audioCacheService.mergeAndDelete(CACHE_FILENAME);
                audioCacheService.setCurrentFile(PODCAST_CACHE_FILENAME);
            }
        }

        // Hook up receivers for receiving audio service broadcasts
        if (audioReceiver == null) {
            // Receivers are recreated on each start because onStop unregisters them and nulls the
            // fields. The null check prevents registering twice.
            final IntentFilter intentFilter = new IntentFilter(
                    "com.mivorio.dev468896.app500418.broadcast.STATE_CHANGED");
            intentFilter.addAction("com.mivorio.dev468896.app500418.broadcast.NOW_PLAYING_TEXT_CHANGED");
            intentFilter.addAction("com.mivorio.dev468896.app500418.broadcast.POSITION_CHANGED");
            intentFilter.addAction("com.mivorio.dev468896.app500418.broadcast.TRACK_CHANGED");
            intentFilter.addAction("com.mivorio.dev468896.app500418.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            audioReceiver = new AudioServiceReceiver();
            if (audioReceiver != null) {
                broadcastManager.registerReceiver(audioReceiver, intentFilter);
            }
        }

        // Hook in file downloader receiver
        if (downloadReceiver == null) {
            final IntentFilter intentFilter = new IntentFilter(
                    "com.mivorio.dev468896.app500418.FileDownloader.broadcast.DOWNLOADED");
            intentFilter.addAction("com.mivorio.dev468896.app500418.FileDownloader.broadcast.PROGRESS");
            intentFilter.addAction("com.mivorio.dev468896.app500418.FileDownloader.broadcast.CANCELLED");
            intentFilter.addAction("com.mivorio.dev468896.app500418.FileDownloader.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            downloadReceiver = new FileDownloaderReceiver();
            if (downloadReceiver != null) {
                broadcastManager.registerReceiver(downloadReceiver, intentFilter);
            }
        }

        // Hook in file cache receiver
        if (cacheReceiver == null) {
            final IntentFilter intentFilter = new IntentFilter(
                    "com.mivorio.dev468896.app500418.AudioCache.broadcast.DOWNLOADED");
            intentFilter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.LOADED");
            intentFilter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.DOWNLOADING");
            intentFilter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.STATUS_CHANGE");
            intentFilter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.ALREADY_IN_CACHE");
            intentFilter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.DELETED");
            intentFilter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.CANCELLED");
            intentFilter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            cacheReceiver = new AudioCacheServiceReceiver();
            if (cacheReceiver != null) {
                broadcastManager.registerReceiver(cacheReceiver, intentFilter);
            }
        }

        // Syncs the seek bar and buttons with any service already bound. On the first start the
        // service is usually not yet connected, so onServiceConnected repeats this.
        setupPlayback();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        // The cache service is told about the exit through AudioCacheService.release before its
        // reference is cleared below.
        super.onStop();

        // Signal exiting the activity
        AudioCacheService.release(this, audioCacheService);

        // Unbind from audio service if we bound to it earlier
        if (serviceBound || bindRequested) {
            // Unbinding also clears both flags, so the next onStart binds again.
            unbindService(audioConnection);
            serviceBound = false;
            bindRequested = false;
            audioService = null;
        }
        if (cacheBound) {
            unbindService(cacheConnection);
            cacheBound = false;
            cacheBindRequested = false;
            audioCacheService = null;
        }

        // Unhook the receiver for receiving audio service broadcasts
        if (audioReceiver != null) {
            broadcastManager.unregisterReceiver(audioReceiver);
            audioReceiver = null;
        }

        // Unhook file downloader receiver
        if (downloadReceiver != null) {
            broadcastManager.unregisterReceiver(downloadReceiver);
            downloadReceiver = null;
        }

        // Unhook file cache receiver
        if (cacheReceiver != null) {
            broadcastManager.unregisterReceiver(cacheReceiver);
            cacheReceiver = null;
        }

        // The cached status and seek-bar views are dropped so later lookups find them again. Other
        // cached views are kept.
        statusText = null;
        seekBar = null;
    }

    @Override
    public void onDestroy() {
        // The blink timer is stopped so it does not keep running after the activity is gone.
        if (blinkHelper != null) {
            blinkHelper.stop();
        }
        super.onDestroy();
    }

    // ************************************************************************
    // 
    // Private Functions
    // 
    // ************************************************************************

    private boolean isCurrentFile(final String fileUri) {
        // Empty or null URIs never count as current, even though getCurrentUri() returns "" when
        // nothing is loaded.
        if ((fileUri == null) || (fileUri.length() == 0)) {
            return false;
        }
        return fileUri.equals(getCurrentUri());
    }

    private void startBlinking() {
        // Does nothing if the blink helper is null.
        if (blinkHelper != null) {
            blinkHelper.start();
        }
    }

    private void stopBlinking() {
        // Forces the label back to VISIBLE because stopping mid-blink could leave it invisible.
        // Nothing happens until the time label has been looked up.
        if (blinkHelper != null) {
            if (currentTimeText != null) {
                blinkHelper.stop();
                currentTimeText.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Downloading is allowed unless the file is already queued, downloading, downloaded or
     * playing. Without the cache service the answer is always false.
     */
    private boolean canDownload(final String fileUri) {
        if (audioCacheService == null) {
            return false;
        }

        final CacheStatus status = audioCacheService.getStatus(fileUri);
        return (status != CacheStatus.QUEUED) && (status != CacheStatus.DOWNLOADING)
                && (status != CacheStatus.DOWNLOADED) && (status != CacheStatus.PLAYING);
    }

    /**
     * NONE stands in for a missing cache service, so callers can compare against specific statuses
     * without a null check.
     */
    private CacheStatus getStatus(final String fileUri) {
        if (audioCacheService != null) {
            return audioCacheService.getStatus(fileUri);
        }
        return CacheStatus.NONE;
    }

    /**
     * The parameter shadows the playerType field, so the context menu's stream choice can override
     * the preference. Nothing happens without a playlist or with an invalid current index.
     */
    private void playTrack(final PlayerType playerType) {
        if (playlist == null) {
            return;
        }

        if (!playlist.isValidIndex(currentTrack)) {
            return;
        }

        // Hand the playlist to the player service
        if (audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.playerType = 2;
            audioService.setAutoPlay(true);
        }

        // Get the item for the current track
        final AudioItem item = playlist.getItem(currentTrack);

        // Determine if this item can played
        if (item == null) {
            return;
        }
        // Local files and assets play through a PLAY intent carrying the track index, player type
        // 2 and the seek-bar position as a start offset.
        if (item.isLocalFile() || item.isAsset()) {
            // Send intent to start playing the currently selected
            // file
            final Intent playIntent = new Intent("com.mivorio.dev468896.app500418.audio.action.PLAY",
                    null, getApplicationContext(), AudioService.class);
            playIntent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", currentTrack);
            playIntent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);

            // Remember the start position in the cache service
            final int position = getSeekPosition();
            playIntent.putExtra("com.mivorio.dev468896.app500418.extra.SEEK_TO", position);
            if (audioCacheService != null) {
                audioCacheService.setPosition(item.uri, position);
            }
            showStatus(CacheStatus.PLAYING);

            // Start the player service
            startPlayerService(playIntent);
        } else if (!item.isLiveStream() && item.isRemote()) {
            if (audioCacheService == null) {
                Toast.makeText(this,
                        R.string.error_unable_to_access_cache, Toast.LENGTH_LONG)
                        .show();
                return;
            }

            // Check if the file has already been downloaded
            if (audioCacheService.isCached(item.uri)) {
                // Play back the file using the cache directly
                final Intent playIntent = new Intent("com.mivorio.dev468896.app500418.audio.action.PLAY",
                        null, getApplicationContext(), AudioService.class);
                playIntent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", currentTrack);
                playIntent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
                final int position = getSeekPosition();
                playIntent.putExtra("com.mivorio.dev468896.app500418.extra.SEEK_TO", position);
                audioCacheService.setPosition(item.uri, position);
                CacheStatus status = CacheStatus.PLAYING;
                // Status normally reads PLAYING for a cached file, but reads STREAMING if the
                // service is still streaming this same file.
                if ((audioService != null) && isCurrentFile(audioService.getCurrentItem().uri)
                        && audioService.isStreaming()) {
                    status = CacheStatus.STREAMING;
                }
                showStatus(status);

                // Start the player service
                startPlayerService(playIntent);
            } else {
                // Play by streaming or downloading the file
                if (playerType == PlayerType.STREAM) {
                    final Intent playIntent = new Intent(
                            "com.mivorio.dev468896.app500418.audio.action.PLAY", null,
                            getApplicationContext(), AudioService.class);
                    playIntent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", currentTrack);
                    playIntent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
                    final int position = getSeekPosition();
                    playIntent.putExtra("com.mivorio.dev468896.app500418.extra.SEEK_TO", position);
                    audioCacheService.setPosition(item.uri, position);
                    CacheStatus status = CacheStatus.STREAMING;
                    if ((audioService != null) && isCurrentFile(audioService.getCurrentItem().uri)
                            && audioService.isPlayingLocalFile()) {
                        status = CacheStatus.PLAYING;
                    }
                    showStatus(status);

                    // Start the player service
                    startPlayerService(playIntent);
                } else {
                    // Download the file if possible
                    if (canDownload(item.uri)) {
                        final String uri = item.uri;
                        if ((uri != null) && (uri.length() > 0)) {
                            if (StorageUtils.isStorageAvailable()) {
                                audioCacheService.setPosition(item.uri, getSeekPosition());

                                if (!audioCacheService.download(uri, true)) {
                                    Toast.makeText(
                                            this,
                                            R.string.error_unable_to_start_download,
                                            Toast.LENGTH_LONG).show();
                                }
                            } else {
                                Toast.makeText(
                                        this,
                                        R.string.error_external_storage_not_available,
                                        Toast.LENGTH_LONG).show();
                            }
                        }
                    } else {
                        return;
                    }
                }
            }
        }
    }

    /**
     * Marks the file PAUSED in the cache before sending the PAUSE intent, so the status is set
     * before any state broadcast from the service arrives.
     */
    private void pauseTrack() {
        if (audioService != null) {
            boolean playing = false;
            if (playlist != null) {
                playing = playlist.isSamePlaylist(audioService.getPlaylist())
                        && (audioService.currentIndex == currentTrack) ? true : false;
            }
            if (playing) {
                if (audioCacheService != null) {
                    audioCacheService.setStatus(getCurrentUri(),
                            CacheStatus.PAUSED);
                }
                final Intent pauseIntent = new Intent("com.mivorio.dev468896.app500418.audio.action.PAUSE", null,
                        getApplicationContext(), AudioService.class);
                startService(pauseIntent);
            }
        }
    }

    /**
     * Returns "" when nothing is loaded. Callers that compare URIs check the length first, so ""
     * never matches a broadcast.
     */
    private String getCurrentUri() {
        if (playlist != null) {
            final AudioItem item = playlist.getItem(currentTrack);
            if (item != null) {
                return item.uri;
            }
        }

        return "";
    }

    /**
     * Reads the seek bar, looking it up if needed, and falls back to 0 when the layout has no seek
     * bar.
     */
    private int getSeekPosition() {
        if (getSeekBar() != null) {
            return seekBar.getProgress();
        }
        return 0;
    }

    /**
     * Streaming is offered unless the file is already streaming, downloading, downloaded, playing
     * or paused. QUEUED still allows it.
     */
    private boolean isAllowStreaming(final String fileUri) {
        if (audioCacheService == null) {
            return false;
        }

        final CacheStatus status = audioCacheService.getStatus(fileUri);
        return !((status == CacheStatus.STREAMING) || (status == CacheStatus.DOWNLOADING)
                || (status == CacheStatus.DOWNLOADED) || (status == CacheStatus.PLAYING) || (status == CacheStatus.PAUSED));
    }

    /**
     * Narrower than isQueued: only an active download counts.
     */
    private boolean isDownloading(final String fileUri) {
        if (audioCacheService == null) {
            return false;
        }

        final CacheStatus status = audioCacheService.getStatus(fileUri);
        return (status == CacheStatus.DOWNLOADING);
    }

    /**
     * Counts both waiting and running downloads as queued.
     */
    private boolean isQueued(final String fileUri) {
        if (audioCacheService == null) {
            return false;
        }

        final CacheStatus status = audioCacheService.getStatus(fileUri);
        return (status == CacheStatus.QUEUED) || (status == CacheStatus.DOWNLOADING);
    }

    /**
     * True when the service holds this playlist, whatever track it is on.
     */
    private boolean isPlaylistActive() {
        return (audioService != null) && (playlist != null)
                && playlist.isSamePlaylist(audioService.getPlaylist());
    }

    /**
     * Compares the playlist's own current index with the shown track. The service is not
     * consulted.
     */
    private boolean isCurrentTrack() {
        return (playlist != null) && (playlist.getCurrentIndex() == currentTrack);
    }

    /**
     * Stricter than isPlaylistActive: the service's index must also equal the shown track. This is
     * the test used before touching the live seek bar.
     */
    private boolean isPlayingCurrent() {
        return (audioService != null) && (playlist != null)
                && playlist.isSamePlaylist(audioService.getPlaylist())
                && (audioService.currentIndex == currentTrack);
    }

    /**
     * Does nothing until the cache service is bound. onServiceConnected for the cache repeats this
     * for the current track.
     */
    private void refreshStatus(final String fileUri) {
        if (audioCacheService != null) {
            final CacheStatus status = audioCacheService.getStatus(fileUri);
            showStatus(status);
        }
    }

    /**
     * Changes each cached menu item only when its visibility differs, and rebuilds the menu only
     * if at least one changed. Frequent progress broadcasts therefore do not rebuild the menu each
     * time.
     */
    private void updateOptionItems() {
        boolean requestUpdate = false;

        if ((audioCacheService != null) && (playlist != null)) {
            final String currentUri = getCurrentUri();
            final AudioItem item = playlist.getItem(currentTrack);
            final boolean canDownload = (item != null) && item.isRemote()
                    && !audioCacheService.isCached(currentUri);

            if (downloadItem != null) {
                final boolean oldShow = downloadItem.isVisible();
                final boolean newShow = canDownload && canDownload(currentUri);
                if (oldShow != newShow) {
                    requestUpdate = true;
                    downloadItem.setVisible(newShow);
                }
            }
            if (cancelDownloadItem != null) {
                final boolean oldShow = cancelDownloadItem.isVisible();
                final boolean newShow = canDownload && isDownloading(currentUri);
                if (oldShow != newShow) {
                    requestUpdate = true;
                    cancelDownloadItem.setVisible(newShow);
                }
            }
            if (deleteItem != null) {
                final boolean oldShow = deleteItem.isVisible();
                final boolean newShow = (item != null) && item.isRemote()
                        && audioCacheService.isCached(getCurrentUri());
                if (oldShow != newShow) {
                    requestUpdate = true;
                    deleteItem.setVisible(newShow);
                }
            }
        } else {
            if (downloadItem != null) {
                if (downloadItem.isVisible()) {
                    requestUpdate = true;
                    downloadItem.setVisible(false);
                }
            }
            if (cancelDownloadItem != null) {
                if (cancelDownloadItem.isVisible()) {
                    requestUpdate = true;
                    cancelDownloadItem.setVisible(false);
                }
            }
            if (deleteItem != null) {
                if (deleteItem.isVisible()) {
                    requestUpdate = true;
                    deleteItem.setVisible(false);
                }
            }
        }

        if (requestUpdate) {
            supportInvalidateOptionsMenu();
        }
    }

    /**
     * STOPPED and READY clear the text. Every other status shows its label from
     * CacheStatus.getLabel.
     */
    private void showStatus(final CacheStatus status) {
        if (statusText == null) {
            statusText = (TextView)findViewById(R.id.status_text);
        }
        if (statusText != null) {
            if ((status == CacheStatus.STOPPED) || (status == CacheStatus.READY)) {
                statusText.setText("");
            } else {
                statusText.setText(status.getLabel(this));
            }
        }
    }

    /**
     * Free text replaces whatever label showStatus set, until the next status update.
     */
    private void setStatusMessage(final String message) {
        if (statusText == null) {
            statusText = (TextView)findViewById(R.id.status_text);
        }
        if (statusText != null) {
            statusText.setText(message);
        }
    }

    /**
     * Playing re-syncs the seek bar, which also schedules the position updater, and stops the
     * blink. Paused blinks. Stopped rewinds the display. Preparing shows buffering only for remote
     * files that are not cached, since cached files play without network delay.
     */
    private void onStateChanged(final PlaybackState state) {
        // Reflect a state change broadcast by the service
        updatePlayPauseButtons(state == PlaybackState.Playing);
        if (state == PlaybackState.Playing) {
            setupPlayback();
            stopBlinking();
            showStatus(resolveStatus(getCurrentUri(), CacheStatus.PLAYING));
        } else if (state == PlaybackState.Paused) {
            startBlinking();
            showStatus(CacheStatus.PAUSED);
        } else if (state == PlaybackState.Stopped) {
            resetProgress();
            stopBlinking();
            showStatus(resolveStatus(getCurrentUri(), CacheStatus.STOPPED));
        } else if (state == PlaybackState.Preparing) {
            stopBlinking();
            if (playlist != null) {
                final AudioItem item = playlist.getItem(currentTrack);
                if ((item != null)
                        && item.isRemote()
                        && ((audioCacheService == null) || !audioCacheService
                                .isCached(item.uri))) {
                    setStatusMessage(getString(R.string.buffering));
                }
            }
        }
    }

    /**
     * Pulls the same mapping as onStateChanged from the service's current state instead of from a
     * broadcast. loadTrack calls it so a newly shown track reflects live playback.
     */
    private void syncWithService() {
        // Sync infrastructure with the current state of the service
        if (audioService != null) {
            // Sync play/pause buttons
            updatePlayPauseButtons(audioService.isPlaying());

            // Sync status being displayed
            final PlaybackState state = audioService.getState();
            if (state == PlaybackState.Playing) {
                setupPlayback();
                stopBlinking();
                showStatus(resolveStatus(getCurrentUri(), CacheStatus.PLAYING));
            } else if (state == PlaybackState.Paused) {
                startBlinking();
                showStatus(CacheStatus.PAUSED);
            } else if (state == PlaybackState.Stopped) {
                // Reset the progress of the currently play track
                resetProgress();

                stopBlinking();

                showStatus(resolveStatus(getCurrentUri(), CacheStatus.STOPPED));
            } else if (state == PlaybackState.Preparing) {
                stopBlinking();
                if (playlist != null) {
                    final AudioItem item = playlist.getItem(currentTrack);
                    if ((item != null)
                            && item.isRemote()
                            && ((audioCacheService == null) || !audioCacheService
                                    .isCached(item.uri))) {
                        setStatusMessage(getString(R.string.buffering));
                    }
                }
            }
        }
    }

    /**
     * Looks the seek bar up if needed, because onStop clears the cached reference.
     */
    private void resetProgress() {
        if (seekBar == null) {
            seekBar = (SeekBar)findViewById(R.id.seekbar);
        }
        if (seekBar != null) {
            seekBar.setProgress(0);
        }
        setCurrentTimeText("0:00");
    }

    /**
     * Returns early without changing currentTrack when there is no playlist or no item at that
     * index. Otherwise it fills every view, then refreshes status, progress and menus, and finally
     * syncs with the service.
     */
    private void loadTrack(final int trackIndex) {
        // Check if we can do anything first
        if (playlist == null) {
            return;
        }

        // Get the item for the track index
        final AudioItem item = playlist.getItem(trackIndex);
        if (item == null) {
            return;
        }

        // Save the current track
        currentTrack = trackIndex;

        // Fill in the current track details
        final String title = item.title;
        String album = "";
        final String description = item.description;
        final String sDate = item.date;
        String date = "";

        // Format the date
        if ((sDate != null) && (sDate.length() > 0)) {
            // A parsable date becomes a relative span against the current time with minute
            // resolution and abbreviated forms. An unparsable date is shown as its raw string.
            final Date parsedDate = DateParser.parse(sDate);
            final Date currentDate = new Date();
            if (parsedDate != null) {
                date = android.text.format.DateUtils.getRelativeTimeSpanString(
                        parsedDate.getTime(), currentDate.getTime(),
                        DateUtils.MINUTE_IN_MILLIS,
                        DateUtils.FORMAT_ABBREV_MONTH | DateUtils.FORMAT_ABBREV_RELATIVE)
                        .toString();
            } else {
                date = sDate;
            }
        }

        // Show title
        TextView textView = (TextView)findViewById(R.id.title_text);
        if (textView != null) {
            textView.setText(title);
        }

        // Show track in the playlist
        textView = (TextView)findViewById(R.id.track_text);
        if (currentTrack != -1) {
            if (playlist != null) {
                // The position is shown as one-based. Index 0 in a 12-item playlist gives 1 and 12
                // to the x_of_y format.
                final String trackValue = getString(R.string.x_of_y, currentTrack + 1,
                        playlist.size());
                if (textView != null) {
                    textView.setText(trackValue);
                    textView.setVisibility(View.VISIBLE);
                }
            }
        } else {
            if (textView != null) {
                textView.setVisibility(View.GONE);
            }
        }

        // Show date
        textView = (TextView)findViewById(R.id.date_text);
        if ((date != null) && (date.length() > 0)) {
            if (textView != null) {
                textView.setText(date);
                textView.setVisibility(View.VISIBLE);
            }
        } else {
            if (textView != null) {
                textView.setVisibility(View.GONE);
            }
        }

        // Show description
        textView = (TextView)findViewById(R.id.description_text);
        if (textView != null) {
            textView.setText(description == null ? getString(R.string.no_description)
                    : description);
        }

        // Show album artist
        final TextView heading = (TextView)findViewById(R.id.artist_heading);
        final View divider = findViewById(R.id.artist_line);
        final TextView artistText = (TextView)findViewById(R.id.artist_text);
        if (album.length() > 0) {
            if (heading != null) {
                heading.setVisibility(View.VISIBLE);
            }
            if (divider != null) {
                divider.setVisibility(View.VISIBLE);
            }
            if (artistText != null) {
                artistText.setText(album);
                artistText.setVisibility(View.VISIBLE);
            }
        } else {
            if (heading != null) {
                heading.setVisibility(View.GONE);
            }
            if (divider != null) {
                divider.setVisibility(View.GONE);
            }
            if (artistText != null) {
                artistText.setVisibility(View.GONE);
            }
        }

        // Query the cache service to refresh the status of this track
        refreshStatus(item.uri);
        if (getStatus(item.uri) != CacheStatus.DOWNLOADING) {
            hideDownloadProgress();
        }

        // Fill in the total duration
        if (item.duration > 0) {
            setTotalTimeText(FormatUtils.formatDuration(item.duration));
            if (getSeekBar() != null) {
                seekBar.setMax(Integer.valueOf(item.duration) * 1000);
            }
        }

        // Applies the stored position. syncWithService below then overrides it with the live
        // position if the service is playing this track.
        refreshProgress(item.uri);

        // Enable or disable the 'goto track' menu option
        updateGotoItem();

        // Enable or disable the caching oriented menu options
        updateOptionItems();

        // Sync the track change with the service
        syncWithService();

        String title1 = getString(R.string.Podcast_1604906024_3d4562de36_activity_title);
        String title2 = ActivityUtils.getActivityTitle(this, preferenceIndex);
        String title3 = "Podcast (" + title2 + ")";
    }

    /**
     * The seek bar is looked up again each time. Everything else needs a bound audio service, so
     * before binding this only refreshes the reference.
     */
    private void setupPlayback() {
        seekBar = (SeekBar)findViewById(R.id.seekbar);
        if (seekBar != null) {
            if (audioService != null) {
                // If the current track has a service running, connect and set
                // displays for the
                // already playing track
                boolean playing = false;
                if (playlist != null) {
                    playing = playlist.isSamePlaylist(audioService.getPlaylist())
                            && (audioService.currentIndex == currentTrack) ? true : false;
                }
                // For a prepared service on this track, the bar's range and position come from the
                // service. The one-second updater is scheduled only while it plays.
                if (audioService.isPrepared() && playing) {
                    // Looks like the service has been configured
                    seekBar.setMax(audioService.getDuration());
                    final int p = audioService.getPosition();
                    String currentString = "0:00";
                    if (p > 0) {
                        seekBar.setProgress(p);
                        currentString = FormatUtils.formatMilliseconds(p);
                    } else {
                        seekBar.setProgress(0);
                    }
                    setCurrentTimeText(currentString);
                    final int d = audioService.getDuration();
                    String totalString = "0:00";
                    if (d > 0) {
                        totalString = FormatUtils.formatMilliseconds(d);
                    }
                    setTotalTimeText(totalString);
                    if (audioService.isPlaying()) {
                        seekBar.postDelayed(seekUpdater, 1000);
                    }
                } else {
                    AudioItem item = null;
                    if (playlist != null) {
                        item = playlist.getItem(currentTrack);
                    }
                    if (audioCacheService != null && item != null) {
                        // Check for a stored position for this track
                        int p = audioCacheService.getPosition(item.uri);
                        String currentString = "0:00";
                        if (p > 0) {
                            seekBar.setProgress(p);
                            currentString = FormatUtils.formatMilliseconds(p);
                        } else {
                            seekBar.setProgress(0);
                        }
                        setCurrentTimeText(currentString);
                    } else {
                        seekBar.setProgress(0);
                    }
                }

                // Hook up handler to allow for seeking to be performed by the
                // user
                seekBar.setOnSeekBarChangeListener(new SeekBarChangeListener());

                // Hookup up handler to allow control of playback and
                // indications of status
                updatePlayPauseButtons(audioService.isPlaying()
                        && playing ? true : false);
            }
        }
    }

    /**
     * Reschedules itself every second while the service plays. Once paused or stopped it stops
     * rescheduling, and setupPlayback restarts it. It moves the bar only when the service is on
     * the shown track.
     */
    private Runnable seekUpdater = new Runnable() {
        @Override
        public final void run() {
            if ((seekBar != null) && (audioService != null)) {
                if ((audioService.isPlaying()
                        || audioService.isPaused())) {
                    // Check if the current track is playing
                    boolean playing = false;
                    if (playlist != null) {
                        playing = playlist.isSamePlaylist(audioService.getPlaylist())
                                && (audioService.currentIndex == currentTrack) ? true : false;
                    }
                    if (playing) {
                        int p = audioService.getPosition();
                        if (p > 0) {
                            seekBar.setProgress(p);
                            setCurrentTimeText(FormatUtils.formatMilliseconds(p));
                        } else {
                            seekBar.setProgress(0);
                            setCurrentTimeText("0:00");
                        }
                    }

                    // Update the progress every 1 second
                    if (audioService.isPlaying()) {
                        seekBar.postDelayed(seekUpdater, 1000);
                    }
                }
            }
        }
    };

    /**
     * Only user drags count. Programmatic setProgress calls from broadcasts and the updater arrive
     * with fromUser false and are ignored here.
     */
    private class SeekBarChangeListener implements SeekBar.OnSeekBarChangeListener {
        @Override
        public void onProgressChanged(final SeekBar seekBar, final int progress,
                final boolean fromUser) {
            if (fromUser) {
                if (audioService != null) {
                    boolean playing = false;
                    if (playlist != null) {
                        playing = playlist.isSamePlaylist(audioService.getPlaylist())
                                && (audioService.currentIndex == currentTrack) ? true : false;
                    }
                    if (playing) {
                        // The service seeks only when it is on the shown track. For any other
                        // track the drag only changes the time text and the stored start position
                        // used by the next play.
                        audioService.seekTo(progress);
                    }
                    setCurrentTimeText(FormatUtils.formatMilliseconds(progress));

                    // Save new position in cache service
                    if (audioCacheService != null) {
                        audioCacheService.setPosition(getCurrentUri(), progress);
                    }
                }
            }
        }

        @Override
        public void onStartTrackingTouch(final SeekBar seekBar) {
            // Handler not needed for anything here
        }

        @Override
        public void onStopTrackingTouch(final SeekBar seekBar) {
            // Handler not needed for anything here
        }
    }

    /**
     * A positive stored position is applied. Zero or none puts the seek bar back to the start.
     */
    private void refreshProgress(final String fileUri) {
        // Does nothing until the cache service is bound. Stored positions are milliseconds.
        if (audioCacheService != null) {
            int position = audioCacheService.getPosition(fileUri);
            if (position > 0) {
                if (getSeekBar() != null) {
                    seekBar.setProgress(position);
                    setCurrentTimeText(FormatUtils.formatMilliseconds(position));
                }
            } else {
                resetProgress();
            }
        }
    }

    /**
     * The buttons row acts as one toggle: while playing, a tap pauses, and otherwise it plays.
     * Only one of the two buttons is visible at a time.
     */
    private void updatePlayPauseButtons(final boolean playing) {
        // Get handles to the play/pause buttons
        if (playButton == null) {
            playButton = (ImageButton)findViewById(R.id.play);
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton)findViewById(R.id.pause);
        }
        if (buttonsView == null) {
            buttonsView = findViewById(R.id.buttons);
        }

        // Hook up handlers
        if (buttonsView != null) {
            buttonsView.setOnClickListener(playing ? pauseClickListener : playClickListener);
        }

        // Show only visible buttons
        if (playButton != null) {
            playButton.setVisibility(playing ? View.GONE : View.VISIBLE);
        }
        if (pauseButton != null) {
            pauseButton.setVisibility(playing ? View.VISIBLE : View.GONE);
        }
    }

    private void setCurrentTimeText(final String text) {
        // The lazy lookups cache views in fields so repeated broadcasts do not search the view
        // tree each time.
        if (currentTimeText == null) {
            currentTimeText = (TextView)findViewById(R.id.time_current);
        }
        if (currentTimeText != null) {
            currentTimeText.setText(text);
        }
    }

    private void setTotalTimeText(final String text) {
        if (totalTimeText == null) {
            totalTimeText = (TextView)findViewById(R.id.time_total);
        }
        if (totalTimeText != null) {
            totalTimeText.setText(text);
        }
    }

    private SeekBar getSeekBar() {
        // Returns null if the layout has no seek bar, which is why callers check the result before
        // use.
        if (seekBar == null) {
            seekBar = (SeekBar)findViewById(R.id.seekbar);
        }
        return seekBar;
    }

    private void hideDownloadProgress() {
        // Looks the bar up on first use, then hides it.
        if (downloadProgress == null) {
            downloadProgress = (ProgressBar)findViewById(R.id.download_progress);
        }
        if (downloadProgress != null) {
            downloadProgress.setVisibility(View.GONE);
        }
    }

    private void updateGotoItem() {
        if (gotoTrackItem != null) {
            final boolean oldShow = gotoTrackItem.isVisible();
            // Shown when the service holds this playlist and the playlist's current index differs
            // from the shown track. The menu is rebuilt only when visibility actually changes.
            final boolean newShow = (audioService != null) && (currentTrack != -1)
                    && isPlaylistActive() && !isCurrentTrack();
            if (oldShow != newShow) {
                gotoTrackItem.setVisible(newShow);
                supportInvalidateOptionsMenu();
            }
        }
    }

    /**
     * The runnable only toggles the time label. Start and stop are handled by startBlinking and
     * stopBlinking, and blinkVisible keeps the phase between ticks.
     */
    private BlinkTimer blinkHelper = new BlinkTimer(new Runnable() {
        @Override
        public final void run() {
            if (currentTimeText != null) {
                // Set the visibility of the element being blinked
                currentTimeText.setVisibility(blinkVisible ? View.VISIBLE : View.INVISIBLE);

                // Toggle the blink flag
                blinkVisible = !blinkVisible;
            }
        }
    });

    private void applyColors(int textColor) {
        // -1 asks for the toolbar theme's text color. If the theme attribute resolves to 0, the
        // previous appliedColor is reused. Play and pause icons are tinted with SRC_IN so only
        // their shapes take the color.
        if (textColor == -1) {
            int selectedTheme = ThemeUtils.getAttributeResourceId(this,
                    R.attr.toolbar_theme);
            if (selectedTheme != 0) {
                Context themedContext = ThemeUtils.getThemedContext(this,
                        selectedTheme);
                textColor = ThemeUtils.getTextColor(themedContext);
                appliedColor = textColor;
            }
        } else {
            appliedColor = textColor;
        }

        // Colorize play button
        ImageView image = (ImageView)findViewById(R.id.play);
        if (image != null) {
            image.setColorFilter(appliedColor, PorterDuff.Mode.SRC_IN);
        }

        // Colorize pause button
        image = (ImageView)findViewById(R.id.pause);
        if (image != null) {
            image.setColorFilter(appliedColor, PorterDuff.Mode.SRC_IN);
        }

        // Always colorize time label(s)
        TextView label = (TextView)findViewById(R.id.time_current);
        if (label != null) {
            label.setTextColor(appliedColor);
        }
        label = (TextView)findViewById(R.id.status_text);
        if (label != null) {
            label.setTextColor(appliedColor);
        }
        label = (TextView)findViewById(R.id.time_total);
        if (label != null) {
            label.setTextColor(appliedColor);
        }

        // Colorize the track/date labels
        label = (TextView)findViewById(R.id.track_text);
        if (label != null) {
            label.setTextColor(appliedColor);
        }
        label = (TextView)findViewById(R.id.date_text);
        if (label != null) {
            label.setTextColor(appliedColor);
        }
    }

    @Override
    protected final void applyColors(int headerColor, int textColor) {
        // Apply colors to the background
        if (headerColor != -1) {
            this.headerColor = headerColor;
            LinearLayout layout = (LinearLayout)findViewById(R.id.music_controls);
            if (layout != null) {
                layout.setBackgroundColor(this.headerColor);
            }
            layout = (LinearLayout)findViewById(R.id.episode_header);
            if (layout != null) {
                layout.setBackgroundColor(this.headerColor);
            }
        }

        // Apply text colors
        applyColors(textColor);
    }
}
