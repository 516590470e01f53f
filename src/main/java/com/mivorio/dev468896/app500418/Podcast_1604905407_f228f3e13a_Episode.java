/*
 * Shows one episode of a podcast playlist with play and pause controls, a seek bar, a status line
 * and download, delete and share actions, and keeps them in step with two background services. In
 * onStart it loads the playlist and shows a track, binds to AudioService and AudioCacheService,
 * and registers three local broadcast receivers. onStop releases the cache state, unbinds both
 * services and unregisters the receivers. The service connection callbacks decide which playlist
 * object is in use. The receivers react to playback, download and cache events only when the
 * event's URI or item matches the shown track. The fields playlist, trackIndex, audioService and
 * cacheService are shared by every handler, and nearly every method checks them for null first,
 * because the services connect asynchronously and can go away at any time.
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

import com.mivorio.dev468896.app500418.CacheItem.CacheStatus;

import java.util.Date;

/**
 * Builds on MivorioActivity by overriding its hooks for type, title, layout, colours and ads. All
 * other behaviour lives in the lifecycle callbacks, the menu handlers and the inner receiver
 * classes below.
 */
public class Podcast_1604905407_f228f3e13a_Episode extends MivorioActivity
{
    /**
     * The playlist whose item is shown. It can be replaced by the service's own Playlist object
     * when both describe the same list, so index changes made by the service become visible here
     * through getCurrentIndex.
     */
    private Playlist playlist;

    /**
     * Index of the podcast activity class among the app's activity classes. It is looked up once
     * in onCreate and stays -1 until then.
     */
    int episodeId = -1;

    /**
     * Index of the shown item in playlist, where -1 means none is shown yet. It is saved under the
     * key "Track" and is only changed by showTrack when the index resolves to a real item, so
     * getCurrentUrl and every URI comparison depend on it.
     */
    private int trackIndex = -1;
    /**
     * When false, onCreateOptionsMenu removes the share item instead of pinning it to the action
     * bar.
     */
    private boolean shareVisible = true;
    /**
     * Mode used by the play button and context item 15. onStart overwrites it from
     * PodcastPreferences, so the STREAM initialiser only matters before the first onStart. In
     * playTrack, STREAM streams an uncached remote item, and any other mode goes down the download
     * path instead.
     */
    private PlayerType playerMode = PlayerType.STREAM;

    /**
     * Set only from the binder's weak reference in onServiceConnected, and cleared on disconnect
     * and in onStop, so it must be null-checked on every use.
     */
    private AudioService audioService;
    /**
     * True once the connection delivered a live service. audioBindRequested is set before
     * bindService returns a callback, so onStart does not issue a second bind while the first is
     * pending, and onStop unbinds when either flag is set.
     */
    private boolean audioServiceBound;
    private boolean audioBindRequested;

    /**
     * Bound cache service, null whenever not connected. Menu visibility, cache status text and
     * stored positions all fall back to hidden, NONE or nothing when it is null.
     */
    private AudioCacheService cacheService;
    /**
     * Set to true in onServiceConnected even when the weak reference yields null, so onStop still
     * unbinds in that case.
     */
    private boolean cacheServiceBound;
    /**
     * Guards against a second bind from onStart while a cache bind is pending. onStop resets it
     * only inside the cacheServiceBound branch.
     */
    private boolean cacheBindRequested;

    /**
     * Last non -1 background colour passed to applyColors, applied to the controls and the header
     * layouts.
     */
    private int headerColor;

    /**
     * Created while the activity is constructed, so its posted runnables run on that thread's
     * looper. It is used only for the delayed status restore after a DELETED broadcast.
     */
    private final Handler handler = new Handler();
    /**
     * Colour filter and text colour for the play and pause icons and the time, status, track and
     * date texts. applyTint replaces it with the theme's toolbar text colour or with an explicit
     * foreground colour.
     */
    private int tintColor = 0xdfffffff;

    /**
     * Menu items are cached in onCreateOptionsMenu so that updateGotoMenu and updateMenuItems can
     * toggle their visibility later. They stay null until the options menu has been created, hence
     * the null checks.
     */
    private MenuItem gotoCurrentItem;
    private MenuItem downloadItem;
    private MenuItem cancelDownloadItem;
    private MenuItem deleteItem;
    /**
     * Looked up lazily by the progress handler and hideDownloadProgress. It is visible only while
     * a download for the shown URI reports progress below its total.
     */
    private ProgressBar downloadProgress;

    /**
     * View references are filled lazily with findViewById. statusText and seekBar are reset to
     * null in onStop, so they are looked up again after a restart.
     */
    private ImageButton playButton;
    private ImageButton pauseButton;
    private View buttonsView;
    private SeekBar seekBar;
    private TextView currentTimeText;
    private TextView totalTimeText;
    private TextView statusText;
    
    /**
     * Single instances, so updateControlButtons can swap the click listener on buttonsView between
     * play and pause without allocating new ones.
     */
    private PlayClickListener playListener = new PlayClickListener();
    private PauseClickListener pauseListener = new PauseClickListener();
    
    /**
     * Static, so it is shared by every instance of this activity. isAdEnabled queries it with the
     * key "none".
     */
    private static MivorioActivity.AdHelper dialogHelper = new MivorioActivity.AdHelper();
    /**
     * Obtained in onCreate and used by onStart and onStop to register and unregister the
     * receivers, so those calls depend on onCreate having run first, which the activity lifecycle
     * provides.
     */
    private LocalBroadcastManager broadcastManager;

    /**
     * Each receiver is non-null only while registered. onStop unregisters it and sets it to null,
     * so the next onStart builds and registers a fresh one.
     */
    private AudioServiceReceiver audioReceiver;
    private FileDownloaderReceiver downloadReceiver;
    private AudioCacheServiceReceiver cacheReceiver;

    /**
     * Static switch that hides the download, cancel and delete actions in onPrepareOptionsMenu and
     * the download entries in the context menu when false.
     */
    private static boolean downloadsEnabled = true;

    /**
     * Manages bindings to the audio playback service.
     */
    private ServiceConnection audioConnection = new ServiceConnection()
    {
        // Reconciles the activity's playlist with the one loaded in the service. An empty service
        // takes ours; an identical playlist is adopted from the service; a different one replaces
        // the service's only when nothing is preparing, playing or paused. With no playlist of our
        // own, it takes over the service's playlist if it was made by this activity.
        public void onServiceConnected(ComponentName className, IBinder service)
        {
            // The binder is expected to be a WeakBinder. If its reference has already been
            // cleared, audioService stays null and the whole callback does nothing, leaving
            // audioServiceBound false while audioBindRequested remains true.
            audioService = (AudioService) ((WeakBinder) service).reference.get();
            if (audioService != null)
            {
                audioServiceBound = true;
                // The seek bar is set up before the playlist is reconciled, so it compares the
                // service against the playlist held at this moment. The state broadcasts call it
                // again later.
                setupSeekBar();
                if (playlist != null)
                {
                    Playlist p = audioService.getPlaylist();
                    // A service with no playlist or an empty one receives ours, together with
                    // player type 2. That is the same value this activity sends in its intents and
                    // requires in STATE_CHANGED broadcasts.
                    if (p == null || p.size() == 0)
                    {
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 2;
                    }
                    else // playlist != null
                    {
                        // Adopting the service's object rather than keeping ours means the later
                        // getCurrentIndex check, and every isSamePlaylist test, see the track the
                        // service is actually on.
                        if (playlist.isSamePlaylist(p))
                        {
                            // Use the playlist that is currently loaded in
                            // the audio service.
                            playlist = p;
                        }
                        else
                        {
                            // Only switch to the new playlist if we're not
                            // already playing something.
                            if (p.state != AudioService.PlaybackState.Preparing
                                    && p.state != AudioService.PlaybackState.Playing
                                    && p.state != AudioService.PlaybackState.Paused)
                            {
                                audioService.setPlaylist(playlist);
                                audioService.playerType = 2;
                            }
                        }
                    }

                    // The service is now known, so the options menu is rebuilt and
                    // onPrepareOptionsMenu can re-evaluate the goto and download items.
                    supportInvalidateOptionsMenu();
                    // The time only starts blinking when the service is paused on exactly the
                    // shown track. Both the playlist's current index must equal trackIndex and the
                    // playlist's current item must match the service's current item.
                    if (audioService != null && playlist.getCurrentIndex() == trackIndex)
                    {
                        if (audioService.state == AudioService.PlaybackState.Paused)
                        {
                            AudioItem item = playlist.getCurrentItem();
                            if (item != null)
                            {
                                if (item.isSameAs(audioService.getCurrentItem()))
                                {
                                    startTimeBlink();
                                }
                            }
                        }
                    }
                }
                else // playlist == null
                {
                    // Without a playlist of our own, only a non-empty service playlist that was
                    // loaded with player type 2 is considered.
                    Playlist p = audioService.getPlaylist();
                    if (p != null && p.size() > 0
                            && audioService.getPlayerType() == 2)
                    {
                        // If no playlist was specified but the audio service
                        // is playing something, check whether the playlist
                        // is meant for this activity and use it if it is.
                        String playlistName = getClass().getName();
                        // The playlist belongs here when its stored class name equals this class's
                        // name, or when this class's name contains its stored activity name.
                        if (playlistName.equals(p.activityClassName)
                                || playlistName.contains(p.activityName))
                        {
                            playlist = p;
                            // Opens on whatever the service is currently on, which also sets
                            // trackIndex and refreshes the whole screen.
                            showTrack(playlist.getCurrentIndex());
                        }
                    }
                }

            }
        }

        // audioBindRequested is left true, so onStart will not bind again; onStop still unbinds
        // because that flag is set.
        public void onServiceDisconnected(ComponentName arg0)
        {
            audioServiceBound = false;
            audioService = null;
        }
    };

    /**
     * Manages bindings to the audio caching service.
     */
    private ServiceConnection cacheConnection = new ServiceConnection()
    {
        // Selects this activity's cache file and shows the cached status, the stored position and
        // the download menu state for the shown track.
        public void onServiceConnected(ComponentName className, IBinder service)
        {
            cacheService = (AudioCacheService) ((WeakBinder) service).reference.get();
            cacheServiceBound = true;
            if (cacheService != null)
            {
                // The generic cache file name is merged first and then this activity's own file is
                // made current. onStart repeats the same two calls when the service is already
                // bound, so both paths leave the service on the same file.
                cacheService.mergeAndDelete("audio_cache.dat");
                cacheService.setCurrentFile("Podcast_1604905407_f228f3e13a_cache.dat");
                if (playlist != null)
                {
                    // A trackIndex of -1 or out of range gives no item, in which case only the
                    // menu items are refreshed.
                    AudioItem item = playlist.getItem(trackIndex);
                    if (item != null)
                    {
                        refreshCacheStatus(item.uri);
                        // When the audio service is on this same track, the seek bar already shows
                        // the player's live position through setupSeekBar and progressUpdater. The
                        // stored cache position is applied only otherwise, so it does not
                        // overwrite the live value.
                        boolean usingMediaPlayerCache = audioService != null &&
								playlist.isSamePlaylist(audioService.getPlaylist()) &&
								audioService.currentIndex == trackIndex;
                        
						if (!usingMediaPlayerCache) {
							updateCachedProgress(item.uri);
						}
                    }
                    updateMenuItems();
                }
            }
        }

        public void onServiceDisconnected(ComponentName arg0)
        {
            cacheServiceBound = false;
            cacheService = null;
        }
    };

    /**
     * Reacts to cache service broadcasts. Every action except LOADED is ignored unless its URI
     * extra is non-empty and equals the shown track's URI. Because getCurrentUrl returns "" when
     * no track resolves, nothing matches in that case.
     */
    public class AudioCacheServiceReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            String action = intent.getAction();
            // LOADED carries the name of the cache file that finished loading, and only the two
            // files this activity uses trigger a menu refresh.
            if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.LOADED".equals(action))
            {
                String cacheFileName = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FILENAME");
                if (cacheFileName != null && (cacheFileName.equals("audio_cache.dat") || cacheFileName.equals("Podcast_1604905407_f228f3e13a_cache.dat")))
                {
                    updateMenuItems();
                }
            }
            else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.DOWNLOADING".equals(action))
            {
                String fromUri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
                // A download starting only changes which of download, cancel and delete should be
                // visible.
                if (fromUri != null && fromUri.length() > 0 && fromUri.equals(getCurrentUrl()))
                {
                    updateMenuItems();
                }
            }
            else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.DOWNLOADED".equals(action) || "com.mivorio.dev468896.app500418.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action))
            {
                String fromUri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
                if (fromUri != null && fromUri.length() > 0 && fromUri.equals(getCurrentUrl()))
                {
                    // Hide download progress bar.
                    hideDownloadProgress();

                    // Update menu items.
                    updateMenuItems();

                    // The download finished or the file was already cached. The progress bar is
                    // hidden and DOWNLOADED is shown, then the status is written back to the
                    // cache.
                    showCacheStatus(CacheItem.CacheStatus.DOWNLOADED);

                    if (fromUri != null && cacheService != null && playlist != null)
                    {
                        // The position stays -1 unless the audio service is on this track. In that
                        // case only the status is stored, through setStatus, and no position is
                        // passed.
                        int position = -1;
                        // isPlayingCurrentTrack ensures audioService is non-null and on this track
                        // before its position is read. For example, a track playing at 65000 ms is
                        // stored with position 65000 and status DOWNLOADED.
                        if (isPlayingCurrentTrack())
                        {
                            position = audioService.getPosition();
                        }
                        if (position != -1)
                        {
                            cacheService.setPositionAndStatus(
                                    fromUri, position,
                                    CacheItem.CacheStatus.DOWNLOADED);
                        }
                        else
                        {
                            cacheService.setStatus(
                                    fromUri,
                                    CacheItem.CacheStatus.DOWNLOADED);
                        }
                    }
                }
            }
            else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.DELETED".equals(action))
            {
                String fromUri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
                if (fromUri != null && fromUri.length() > 0 && fromUri.equals(getCurrentUrl()))
                {
                    // Show the deleted status for several seconds.
                    showStatusMessage(context.getString(R.string.status_deleted));
                    if (handler != null)
                    {
                        handler.postDelayed(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                // When the runnable runs, playing takes precedence over paused,
                                // and paused over the cache status. With no audio service, only
                                // the cache status is shown, and with neither service bound, only
                                // the menu items are refreshed.
                                if (audioService != null)
                                {
                                    if (audioService.isPlaying())
                                    {
                                        showCacheStatus(CacheItem.CacheStatus.PLAYING);
                                    }
                                    else if (audioService.isPaused())
                                    {
                                        showCacheStatus(CacheItem.CacheStatus.PAUSED);
                                    }
                                    else if (cacheService != null)
                                    {
                                        // getCurrentUrl is evaluated when the runnable runs, so if
                                        // the user has moved to another track during the delay,
                                        // that track's status is shown.
                                        showCacheStatus(cacheService.getStatus(getCurrentUrl()));
                                    }
                                }
                                else if (cacheService != null)
                                {
                                    showCacheStatus(cacheService.getStatus(getCurrentUrl()));
                                }

                                // Update menu items.
                                updateMenuItems();
                            }
                        }, 4500);
                    }
                    // Notify the user that downloaded data was deleted.
                    Toast.makeText(Podcast_1604905407_f228f3e13a_Episode.this, context.getString(R.string.downloaded_file_deleted), Toast.LENGTH_LONG).show();
                }
            }
            else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.CANCELLED".equals(action))
            {
                String fromUri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
                if (fromUri != null && fromUri.length() > 0 && fromUri.equals(getCurrentUrl()))
                {
                    // The cache service cancelled the download of this track. Only the status and
                    // the menus change; the progress bar is hidden by the FileDownloader CANCELLED
                    // handler instead.
                    showCacheStatus(CacheItem.CacheStatus.CANCELLED);

                    // Update menu items.
                    updateMenuItems();
                }
            }
            else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.ERROR".equals(action))
            {
                String fromUri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
                if (fromUri != null && fromUri.length() > 0 && fromUri.equals(getCurrentUrl()))
                {
                    // A non-empty error text is formatted into the error_message resource;
                    // otherwise the generic ERROR label is shown.
                    String msg = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.ERROR_MESSAGE");
                    if (msg != null && msg.length() > 0)
                    {
                        showStatusMessage(context.getString(R.string.error_message, msg));
                    }
                    else
                    {
                        showCacheStatus(CacheItem.CacheStatus.ERROR);
                    }

                    // Update menu items.
                    updateMenuItems();
                }
            }
            else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.STATUS_CHANGE".equals(action))
            {
                // STATUS_CHANGE names the track in the FILE extra rather than FROM_URI.
                String fromUri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FILE");
                if (fromUri != null && fromUri.length() > 0 && fromUri.equals(getCurrentUrl()))
                {
                    String statusString = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.STATUS");
                    if (statusString != null)
                    {
                        // Enum.valueOf throws IllegalArgumentException when the string is not the
                        // name of a CacheStatus constant, so the sender must use the constant
                        // names.
                        CacheStatus status = CacheStatus.valueOf(statusString);
                        showCacheStatus(status);

                        // Refresh the Download/Cancel/Delete buttons.
                        updateMenuItems();
                    }
                }
            }
        }
    };

    /**
     * Handles download progress, cancellation and errors reported by the file downloader, again
     * only for the shown track's URI.
     */
    public class FileDownloaderReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            String action = intent.getAction();
            if ("com.mivorio.dev468896.app500418.FileDownloader.broadcast.PROGRESS".equals(action))
            {
                String fromUri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
                if (fromUri != null && fromUri.length() > 0 && fromUri.equals(getCurrentUrl()))
                {
                    // Both extras default to 0, and a total of 0 or less is treated as an unknown
                    // size, so only the byte count received so far is shown.
                    long current = intent.getLongExtra("com.mivorio.dev468896.app500418.extra.PROGRESS_BYTES", 0);
                    long total = intent.getLongExtra("com.mivorio.dev468896.app500418.extra.TOTAL_BYTES", 0);
                    if (total > 0)
                    {
                        String percentText = FormatUtils.formatByteRange(context, current, total, context.getString(R.string.downloading_x_of_y_bytesize));
                        showStatusMessage(percentText);
                        // The byte counts are converted to int because ProgressBar takes int
                        // values.
                        int progressValue = FormatUtils.toIntExact(current);
                        int maxValue = FormatUtils.toIntExact(total);
                        if (downloadProgress == null)
                        {
                            downloadProgress = (ProgressBar) findViewById(R.id.download_progress);
                        }
                        if (downloadProgress != null)
                        {
                            downloadProgress.setMax(maxValue);
                            downloadProgress.setProgress(progressValue);
                            // The bar stays visible only while progress is below its maximum. For
                            // example, 5000000 of 10000000 bytes keeps it visible at half, while
                            // 10000000 of 10000000 hides it.
                            downloadProgress.setVisibility(progressValue < maxValue ? View.VISIBLE : View.GONE);
                        }
                    }
                    else
                    {
                        String message = FormatUtils.formatByteSize(context, current, context.getString(R.string.downloading_x_bytesize));
                        showStatusMessage(message);
                    }

                    // Update menu items.
                    updateMenuItems();
                }
            }
            else if ("com.mivorio.dev468896.app500418.FileDownloader.broadcast.CANCELLED".equals(action))
            {
                String fromUri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
                if (fromUri != null && fromUri.length() > 0 && fromUri.equals(getCurrentUrl()))
                {
                    showCacheStatus(CacheItem.CacheStatus.CANCELLED);

                    // Hide download progress bar.
                    hideDownloadProgress();

                    // Update menu items.
                    updateMenuItems();
                }
            }
            else if ("com.mivorio.dev468896.app500418.FileDownloader.broadcast.ERROR".equals(action))
            {
                String fromUri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
                if (fromUri != null && fromUri.length() > 0 && fromUri.equals(getCurrentUrl()))
                {
                    String msg = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.ERROR_MESSAGE");
                    if (msg != null && msg.length() > 0)
                    {
                        showStatusMessage(context.getString(R.string.error_message, msg));
                    }
                    else
                    {
                        showCacheStatus(CacheItem.CacheStatus.ERROR);
                    }

                    // Hide download progress bar.
                    hideDownloadProgress();

                    // Update menu items.
                    updateMenuItems();
                }
            }
        }
    }

    /**
     * Mirrors playback events from the audio service onto the controls, the seek bar, the time
     * text and the status line of the shown track.
     */
    public class AudioServiceReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            String action = intent.getAction();
            if ("com.mivorio.dev468896.app500418.broadcast.STATE_CHANGED".equals(action))
            {
                // Update the state and/or current item.
                String newState = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.STATE");
                // A missing player type defaults to 0, so such broadcasts take the branch for
                // another player and reset the controls.
                int playerType = intent.getIntExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 0);
                AudioItem newItem = (AudioItem) intent.getParcelableExtra("com.mivorio.dev468896.app500418.extra.CURRENT_ITEM");
                // The state applies here only when it comes from player type 2, our playlist's
                // current index is the shown track, and the broadcast item matches that item.
                // Everything else is treated as another player or track.
                if (playerType == 2 && playlist != null && newItem != null && playlist.getCurrentIndex() == trackIndex && newItem.isSameAs(playlist.getCurrentItem()))
                {
                    // A missing or unknown state string makes valueOf throw, so the service must
                    // send a PlaybackState constant name.
                    AudioService.PlaybackState state = AudioService.PlaybackState.valueOf(newState);
                    updateControlButtons(state == AudioService.PlaybackState.Playing);
                    if (state == AudioService.PlaybackState.Playing)
                    {
                        // Make sure the seekbar is set up correctly.
                        setupSeekBar();
                        stopTimeBlink();

                        CacheStatus defaultStatus = CacheStatus.PLAYING;
                        // A known cache status wins over the plain PLAYING label. For example, a
                        // downloaded file that starts playing shows the DOWNLOADED label, and
                        // PLAYING appears only when the cache reports NONE or is unbound.
                        CacheStatus status = resolveCacheStatus(getCurrentUrl(), defaultStatus);
                        showCacheStatus(status);
                    }
                    else if (state == AudioService.PlaybackState.Paused)
                    {
                        startTimeBlink();
                        showCacheStatus(CacheItem.CacheStatus.PAUSED);
                    }
                    else if (state == AudioService.PlaybackState.Stopped)
                    {
                        // Stopped rewinds the seek bar display to 0 and shows the stored cache
                        // status, or STOPPED, which showCacheStatus renders as empty text.
                        resetSeekBar();
                        stopTimeBlink();

                        CacheStatus defaultStatus = CacheItem.CacheStatus.STOPPED;
                        CacheStatus status = resolveCacheStatus(getCurrentUrl(), defaultStatus);
                        showCacheStatus(status);
                    }
                    else if (state == AudioService.PlaybackState.Preparing)
                    {
                        stopTimeBlink();

                        if (playlist != null)
                        {
                            AudioItem item = playlist.getItem(trackIndex);
                            if (item != null)
                            {
                                // Buffering is shown only for remote items that are not cached. An
                                // unbound cache service counts as not cached.
                                if (item.isRemote())
                                {
                                    if (cacheService == null || !cacheService.isCached(item.uri))
                                    {
                                        // Show buffering status.
                                        showStatusMessage(getString(R.string.buffering));
                                    }
                                }
                            }
                        }
                    }

                    // The state is parsed again, and only Playing updates the goto menu, because
                    // that is when the service's current track may have moved away from the shown
                    // one.
                    if (AudioService.PlaybackState.valueOf(newState) == AudioService.PlaybackState.Playing)
                    {
                        updateGotoMenu();
                    }
                }
                else // Another player or another track.
                {
                    // For another player or track, this screen shows the idle state: bar at 0,
                    // play button visible and no blinking.
                    resetSeekBar();
                    updateControlButtons(false);
                    stopTimeBlink();
                }
            }
            else if ("com.mivorio.dev468896.app500418.broadcast.POSITION_CHANGED".equals(action))
            {
                // Positions are keyed by the FILE extra and applied only when it equals the shown
                // track's URI.
                String file = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FILE");
                if (isCurrentTrack(file))
                {
                    int newPosition = intent.getIntExtra("com.mivorio.dev468896.app500418.extra.SEEK_POSITION", 0);
                    if (getSeekBar() != null)
                    {
                        seekBar.setProgress(newPosition);
                        showCurrentTime(FormatUtils.formatMilliseconds(newPosition));
                    }
                    if (cacheService != null)
                    {
                        // The position is saved in the cache, so updateCachedProgress and
                        // setupSeekBar can restore it when the track is shown again without
                        // playing.
                        cacheService.setPosition(file, newPosition);
                    }
                }
            }
            else if ("com.mivorio.dev468896.app500418.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action))
            {
                // The now playing text is not shown here.
            }
            else if ("com.mivorio.dev468896.app500418.broadcast.TRACK_CHANGED".equals(action))
            {
                // Set the current track.
                int newTrackIndex = intent.getIntExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", -1);
                // The display follows the service to the new track only when our playlist is the
                // one loaded in it. A repeated index is ignored, because trackIndex already equals
                // it.
                if (newTrackIndex != trackIndex && isPlaylistActive())
                {
                    showTrack(newTrackIndex);
                }
            }
            else if ("com.mivorio.dev468896.app500418.broadcast.ERROR".equals(action))
            {
                // Errors are shown only while bound to the service, since the broadcast carries no
                // URI to match against the shown track.
                if (audioService != null)
                {
                    showCacheStatus(CacheItem.CacheStatus.ERROR);
                }
            }
        }
    }

    /**
     * Plays the shown track with the mode read from preferences in onStart.
     */
    final class PlayClickListener implements View.OnClickListener
    {
        @Override
        public void onClick(View v)
        {
            // Use the default playerMode value.
            playTrack(playerMode);

            getString(R.string.Podcast_1604905407_f228f3e13a_activity_title);
        }
    }

    /**
     * Pauses only if the service is on the shown track; see pausePlayback.
     */
    final class PauseClickListener implements View.OnClickListener
    {
        @Override
        public void onClick(View v)
        {
            pausePlayback();
        }
    }

    @Override
    protected String getActivityType()
    {
        return "Podcast Episode";
    }

    @Override
    protected String getActivityTitle()
    {
        return getString(R.string.Podcast_1604905407_f228f3e13a_activity_title);
    }

    @Override
    protected boolean isHomeActivity()
    {
        return true;
    }

    /**
     * The list of activity class names is read from a string-array resource.
     */
    @Override
    public String[] getActivityClasses()
    {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected void setContentLayout()
    {
        setContentView(R.layout.audio_episode_main);
    }

    /**
     * A background of -1 leaves the controls and header backgrounds unchanged. The foreground
     * colour is always passed on to applyTint, where -1 means use the theme's toolbar text colour.
     */
    @Override
    protected void applyColors(int backgroundColor, int foregroundColor)
    {
        if (backgroundColor != -1)
        {
            headerColor = backgroundColor;

            // Set the background color of the buttons.
            LinearLayout layout = (LinearLayout) findViewById(R.id.music_controls);
            if (layout != null)
            {
                // Set the background color.
                layout.setBackgroundColor(headerColor);
            }

            // Set the background color of the header
            layout = (LinearLayout) findViewById(R.id.episode_header);
            if (layout != null)
            {
                // Set the background color.
                layout.setBackgroundColor(headerColor);
            }
        }

        // Make sure the icons are drawn correctly.
        applyTint(foregroundColor);
    }

    @Override
    protected boolean isAdEnabled()
    {
        return dialogHelper.isEnabled(this, "none");
    }

    /**
     * The base class loads its ads first, then the banner goes into this layout's content ad
     * container; onCreate loads the same banner directly as well.
     */
    @Override
    public void loadAds()
    {
        super.loadAds();
        AdLoader.loadBanner(this, (LinearLayout) findViewById(R.id.contentAdLayout));
    }

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        broadcastManager = LocalBroadcastManager.getInstance(this);

        setActivityTitle(R.string.Podcast_1604905407_f228f3e13a_activity_title);

        ViewStub controlsStub = (ViewStub) findViewById(R.id.music_controls);
        if (controlsStub != null)
        {
            // Passing -1, which is View.NO_ID, keeps the id declared on the root of
            // episode_controls instead of replacing it with the stub's id.
            controlsStub.setLayoutResource(R.layout.episode_controls);
            controlsStub.setInflatedId(-1);
            View inflated = controlsStub.inflate();
            if (inflated == null)
            {
                // Disable the stub by setting the Visibility to GONE.
                controlsStub.setVisibility(View.GONE);
            }
        }

        // Find the play button.
        if (playButton == null)
        {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        // Install the click listener.
        if (playButton != null)
        {
            // Long-pressing play, pause or the buttons container opens onCreateContextMenu, whose
            // entries depend on the cache and playback state at that moment.
            playButton.setOnClickListener(playListener);

            // Register the play button for a context menu.
            registerForContextMenu(playButton);
        }

        // Find the pause button.
        if (pauseButton == null)
        {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        // Install the click listener.
        if (pauseButton != null)
        {
            pauseButton.setOnClickListener(pauseListener);

            // Register the pause button for a context menu.
            registerForContextMenu(pauseButton);
        }

        // Find the view that contains the buttons.
        if (buttonsView == null)
        {
            buttonsView = findViewById(R.id.buttons);
        }
        if (buttonsView != null)
        {
            registerForContextMenu(buttonsView);
        }

        // Looked up only when still -1, so an existing value is kept.
        if (episodeId == -1)
        {
            episodeId = ActivityUtils.indexOfActivityClass(this,
                    "com.mivorio.dev468896.app500418.Podcast_1604905407_f228f3e13a");
        }

        // Restore the saved instance, if any, to this state.
        if (savedInstanceState != null)
        {
            // The restored index is what onStart later passes to showTrack once the playlist has
            // been obtained from Podcast_1604905407_f228f3e13a_PlaylistManager.
            trackIndex = savedInstanceState.getInt("Track");
            if (playlist != null)
            {
                if (trackIndex != -1)
                {
                    showTrack(trackIndex);
                }
            }
        }

        if (playlist != null && trackIndex == -1)
        {
            Intent intent = getIntent();
            if (intent != null)
            {
                // The intent's TRACK_INDEX is used only when no index was restored, and the
                // manager's current playlist replaces ours before the track is shown.
                int newTrackIndex = intent.getIntExtra("TRACK_INDEX", -1);
                playlist = Podcast_1604905407_f228f3e13a_PlaylistManager.getCurrentPlaylist();
                showTrack(newTrackIndex);
            }
        }

        AdLoader.loadBanner(this, (LinearLayout) findViewById(R.id.contentAdLayout));

        // Hardware volume keys control the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        // Apply theme colors to the content.
        applyTint(-1);
    }

    /**
     * The blink timer is stopped so it no longer toggles the time text after the activity is gone.
     */
    @Override
    public void onDestroy()
    {
        if (blinkTimer != null)
        {
            blinkTimer.stop();
        }

        super.onDestroy();
    }

    @Override
    public void onNewIntent(Intent intent)
    {
        if (intent != null)
        {
            // setIntent makes a later getIntent in onStart see the new TRACK_INDEX. The playlist
            // is replaced only when the manager has one, and -1 keeps the current track.
            setIntent(intent);
            Playlist newPlaylist = Podcast_1604905407_f228f3e13a_PlaylistManager.getCurrentPlaylist();
            if (newPlaylist != null)
            {
                playlist = newPlaylist;
            }
            int newTrackIndex = intent.getIntExtra("TRACK_INDEX", -1);
            if (newTrackIndex != -1)
            {
                // Select the specified track.
                showTrack(newTrackIndex);
            }
        }
    }

    /**
     * The download, cancel, delete and goto items are kept in fields so their visibility can be
     * changed later without a menu reference. The share item is either removed or pinned to the
     * action bar with its icon.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        android.view.MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.podcast_episode_options_menu, menu);

        gotoCurrentItem = menu
                .findItem(R.id.goto_current_track);

        downloadItem = menu.findItem(R.id.download);
        cancelDownloadItem = menu.findItem(R.id.cancel_download);
        deleteItem = menu.findItem(R.id.delete);

        if (!shareVisible)
        {
            menu.removeItem(R.id.share);
        }
        else
        {
            MenuItem shareItem = menu.findItem(R.id.share);
            if (shareItem != null)
            {
                shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                if (shareItem != null)
                {
                    shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    shareItem.setIcon(R.drawable.ic_share_black_24dp);
                }
            }
        }
        return super.createOptionsMenu(menuInflater, menu);
    }

    /**
     * Handles the options menu actions. Actions that touch the audio service first check
     * isPlaylistActive, which guarantees audioService is non-null and holds our playlist.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        Intent intent;
        switch (item.getItemId())
        {
        case R.id.preferences:
            intent = new Intent(this, PodcastPreferences.class);
            startActivity(intent);
            return true;

        case R.id.goto_current_track:
            if (playlist != null)
            {
                // The playlist's current index follows the service, so this jumps back to the
                // playing track; -1 means the service has no current track.
                int currentIndex = playlist.getCurrentIndex();
                if (currentIndex != -1)
                {
                    showTrack(currentIndex);
                }
                else
                {
                    Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                }
            }
            else
            {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
            return true;

        case R.id.rewind:
            // The service is sought to 0, and position 0 is stored for the playlist's current
            // item, which may differ from the shown track. The seek bar and time text are reset
            // only when the service is on the shown track.
            if (isPlaylistActive())
            {
                // Rewind to the beginning.
                audioService.seekTo(0);
                if (cacheService != null && playlist != null)
                {
                    AudioItem audioItem = playlist.getCurrentItem();
                    if (audioItem != null)
                    {
                        cacheService.setPosition(audioItem.uri, 0);
                    }
                }

                // Reset the seekbar.
                if (getSeekBar() != null && isPlayingCurrentTrack())
                {
                    seekBar.setProgress(0);
                    showCurrentTime("0:00");
                }
            }
            return true;

        case R.id.stop:
            if (isPlaylistActive())
            {
                // Stopping goes through a STOP intent to the service rather than a direct call.
                Intent stopIntent = new Intent("com.mivorio.dev468896.app500418.audio.action.STOP", null, getApplicationContext(), AudioService.class);
                startService(stopIntent);
            }
            return true;

        case R.id.download:
            // Uses the bound service directly when possible. Otherwise it starts the cache service
            // with a DOWNLOAD intent carrying the URI and AUTOPLAY false, so the request works
            // before the bind completes.
            if (cacheService != null)
            {
                cacheService.download(getCurrentUrl(), false);
            }
            else
            {
                Intent downloadIntent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                downloadIntent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", getCurrentUrl());
                downloadIntent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY", false);
                startService(downloadIntent);
            }
            return true;

        case R.id.cancel_download:
            // Cancelling needs a bound cache service; otherwise nothing happens.
            if (cacheService != null)
            {
                cacheService.cancelDownload(getCurrentUrl());
            }
            return true;

        case R.id.delete:
            if (cacheService != null)
            {
                cacheService.delete(getCurrentUrl());
            }
            else
            {
                Intent deleteIntent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                deleteIntent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", getCurrentUrl());
                startService(deleteIntent);
            }
            return true;

        case R.id.share:
            // Builds "title (artist, album, date) uri", leaving out missing parts. For example,
            // title T, artist A, album B and a parsable date d give "T (A, B, d) U", where U is
            // the item URI and d is the date formatted with abbreviations. Title T with only album
            // B gives "T (B) U".
            String shareString;
            if (playlist != null)
            {
                AudioItem audioItem = playlist.getItem(trackIndex);
                if (audioItem != null)
                {
                    shareString = audioItem.title;
                    String artist = audioItem.artist;
                    String album = audioItem.album;
                    String dateString = audioItem.date;
                    boolean hasArtist = artist != null && artist.length() > 0;
                    boolean hasAlbum = album != null && album.length() > 0;
                    boolean hasDate = dateString != null && dateString.length() > 0;
                    if (hasArtist || hasAlbum || hasDate)
                    {
                        shareString += " (";
                        if (hasArtist)
                        {
                            shareString += artist;
                            if (hasAlbum)
                            {
                                shareString += ", " + album;
                            }
                            if (hasDate)
                            {
                                // A date that DateParser cannot parse is left out, but the
                                // parentheses are still added.
                                Date d = DateParser.parse(dateString);
                                if (d != null)
                                {
                                    shareString += ", " + DateUtils.formatDateTime(this, d.getTime(), DateUtils.FORMAT_SHOW_DATE
                                            | DateUtils.FORMAT_ABBREV_ALL);
                                }
                            }
                        }
                        else if (hasAlbum)
                        {
                            shareString += album;
                            if (hasDate)
                            {
                                Date d = DateParser.parse(dateString);
                                if (d != null)
                                {
                                    shareString += ", " + DateUtils.formatDateTime(this, d.getTime(), DateUtils.FORMAT_SHOW_DATE
                                            | DateUtils.FORMAT_ABBREV_ALL);
                                }
                            }
                        }
                        else if (hasDate)
                        {
                            Date d = DateParser.parse(dateString);
                            if (d != null)
                            {
                                shareString += DateUtils.formatDateTime(this, d.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                            }
                        }
                        shareString += ")";
                    }
                    shareString += " ";
                    shareString += audioItem.uri;
                }
                else
                {
                    // No item at trackIndex gives an empty string, so only the listening_to text
                    // is shared.
                    shareString = "";
                }
            }
            else
            {
                shareString = getTitle().toString();
            }
            intent = new Intent(android.content.Intent.ACTION_SEND);
            intent.setType("text/plain");
            // The built string is inserted into the listening_to resource and sent as plain text
            // through a chooser-less ACTION_SEND.
            intent.putExtra(android.content.Intent.EXTRA_TEXT, getString(R.string.listening_to, shareString));
            startActivity(intent);
            return true;

        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Recomputes visibility every time the menu is shown. Goto is visible only when the service
     * holds our playlist and is on a different, valid track. Download needs a remote, uncached
     * item whose status allows downloading. Cancel uses isQueued, so it is shown for QUEUED as
     * well as DOWNLOADING. Delete needs a downloadable item that is cached.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
        if (gotoCurrentItem != null)
        {
            boolean isActive = playlist != null && audioService != null && playlist.isSamePlaylist(audioService.getPlaylist());
            int currentTrack = playlist != null ? playlist.getCurrentIndex() : -1;
            gotoCurrentItem.setVisible(isActive && currentTrack != -1 && currentTrack != trackIndex);
        }

        if (downloadsEnabled && cacheService != null && playlist != null)
        {
            // Update the Download/Cancel/Delete buttons.
            String url = getCurrentUrl();
            AudioItem item = playlist.getItem(trackIndex);
            boolean downloadable = item != null && item.isRemote() && !cacheService.isCached(url);
            if (downloadItem != null)
            {
                downloadItem.setVisible(downloadable && isDownloadable(url));
            }
            if (cancelDownloadItem != null)
            {
                cancelDownloadItem.setVisible(downloadable && isQueued(url));
            }
            if (deleteItem != null)
            {
                deleteItem.setVisible(item != null && item.isDownloadable() && cacheService.isCached(getCurrentUrl()));
            }
        }
        else
        {
            if (downloadItem != null)
            {
                downloadItem.setVisible(false);
            }
            if (cancelDownloadItem != null)
            {
                cancelDownloadItem.setVisible(false);
            }
            if (deleteItem != null)
            {
                deleteItem.setVisible(false);
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Entries use ids 11 to 19, which onContextItemSelected maps to actions. All of them depend on
     * a bound cache service and a playlist; without those only the header title is set.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
    {
        super.onCreateContextMenu(menu, v, menuInfo);
        if (menu == null)
        {
            return;
        }

        menu.setHeaderTitle(R.string.audio_context_menu_title);

        // Only add the download option if the cache service exists.
        if (cacheService != null && playlist != null)
        {
            AudioItem item = playlist.getItem(trackIndex);
            // This branch covers remote tracks that are not cached yet; the else branch covers
            // cached or non-remote tracks.
            if (item != null && item.isRemote() && !cacheService.isCached(getCurrentUrl()))
            {
                if (downloadsEnabled)
                {
                    if (isDownloadable(getCurrentUrl()))
                    {
                        addMenuItem(menu, 11, R.string.audio_context_menu_download_and_play);
                        addMenuItem(menu, 12, R.string.audio_context_menu_download);
                    }
                }
                if (isQueued(getCurrentUrl()))
                {
                    addMenuItem(menu, 13, R.string.audio_context_menu_cancel_download);
                }
                CacheStatus status = CacheItem.CacheStatus.READY;
                String filePath = getCurrentUrl();
                if (cacheService != null)
                {
                    status = cacheService.getStatus(filePath);
                }
                // Streaming is offered only when the track is not already streaming, downloading,
                // downloaded, playing or paused. For example, READY, QUEUED or ERROR all allow it.
                boolean fileNotInUse = status != CacheItem.CacheStatus.STREAMING &&
						status != CacheItem.CacheStatus.DOWNLOADING &&
						status != CacheItem.CacheStatus.DOWNLOADED &&
						status != CacheItem.CacheStatus.PLAYING &&
						status != CacheItem.CacheStatus.PAUSED;
                if (fileNotInUse)
                {
                   addMenuItem(menu, 14, R.string.audio_context_menu_stream);
                }
                // isPlayingCurrentTrack is checked first, so audioService is known to be non-null
                // before isPlaying or isPaused is called.
                if (isPlayingCurrentTrack() && audioService.isPlaying())
                {
                    addMenuItem(menu, 16, R.string.audio_context_menu_pause);
                }
                if (isPlayingCurrentTrack() && (audioService.isPlaying() || audioService.isPaused()))
                {
                    addMenuItem(menu, 17, R.string.audio_context_menu_stop);
                }
            }
            else
            {
                // The track is cached or can't be downloaded; offer playback.
                if (audioService == null)
                {
                    // With audioService null, isPlayingCurrentTrack is false, so the negation
                    // short-circuits and play is added without touching the service.
                    if (!isPlayingCurrentTrack() || !audioService.isPlaying())
                    {
                        addMenuItem(menu, 15, R.string.audio_context_menu_play);
                    }
                }
                else
                {
                    if (!isPlayingCurrentTrack() || !audioService.isPlaying())
                    {
                        addMenuItem(menu, 15, R.string.audio_context_menu_play);
                    }
                    if (isPlayingCurrentTrack() && audioService.isPlaying())
                    {
                        addMenuItem(menu, 16, R.string.audio_context_menu_pause);
                    }
                    if (isPlayingCurrentTrack() && (audioService.isPlaying() || audioService.isPaused()))
                    {
                        addMenuItem(menu, 17, R.string.audio_context_menu_stop);
                    }
                }
            }

            // Rewind is offered only when the bar shows a position past 0.
            if (seekBar != null && seekBar.getProgress() > 0)
            {
                addMenuItem(menu, 18, R.string.audio_context_menu_rewind);
            }

            if (cacheService.isCached(getCurrentUrl()))
            {
                addMenuItem(menu, 19, R.string.audio_context_menu_delete);
            }
        }
    }

    /**
     * Adds an entry only if none with that id exists yet, because the same id can be requested
     * from more than one branch above.
     */
    private static void addMenuItem(ContextMenu menu, int itemId, int titleRes)
    {
        // Avoid adding the same item twice.
        if (menu.findItem(itemId) == null)
        {
            menu.add(0, itemId, 0, titleRes);
        }
    }

    /**
     * Maps the context menu ids from onCreateContextMenu to actions. Each case returns true, and
     * unknown ids go to the base class.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
        case 11:
            // Download the file and start playback.
            if (playlist != null)
            {
                AudioItem audioItem = playlist.getItem(trackIndex);
                if (audioItem != null)
                {
                    // A fresh request code keeps this PendingIntent distinct from others built for
                    // the same target, since Android treats PendingIntents with the same intent
                    // and request code as one.
                    int requestCode = RequestCodes.next();
                    PendingIntent intent = Podcast_1604905407_f228f3e13a.buildPendingPlayIntent(this, playlist, trackIndex, audioItem.title, requestCode);
                    if (cacheService != null)
                    {
                        // Downloads with autoplay enabled and hands over the PendingIntent. The
                        // unbound fallback carries the same request as AUTOPLAY true and
                        // AUTOPLAY_INTENT extras.
                        cacheService.download(getCurrentUrl(), false, true, intent);
                    }
                    else
                    {
                        Intent downloadIntent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                        downloadIntent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", getCurrentUrl());
                        downloadIntent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY", true);
                        downloadIntent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY_INTENT", intent);
                        startService(downloadIntent);
                    }
                    getString(R.string.Podcast_1604905407_f228f3e13a_activity_title);
                }
            }
            return true;

        case 12:
            // Download the file.
            if (cacheService != null)
            {
                cacheService.download(getCurrentUrl(), false);
            }
            else
            {
                Intent downloadIntent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                downloadIntent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", getCurrentUrl());
                downloadIntent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY", false);
                startService(downloadIntent);
            }
            return true;

        case 13:
            // Cancel the download.
            if (cacheService != null)
            {
                cacheService.cancelDownload(getCurrentUrl());
            }
            return true;

        case 14:
            // Internet Streaming
            playTrack(PlayerType.STREAM);
            getString(R.string.Podcast_1604905407_f228f3e13a_activity_title);
            return true;

        case 15:
            playTrack(playerMode);
            getString(R.string.Podcast_1604905407_f228f3e13a_activity_title);
            return true;

        case 16:
            // Pause.
            if (isPlayingCurrentTrack())
            {
                // Pause only applies when the service is on the shown track.
                pausePlayback();
            }
            return true;

        case 17:
            // Stop.
            if (isPlaylistActive())
            {
                Intent stopIntent = new Intent("com.mivorio.dev468896.app500418.audio.action.STOP", null, getApplicationContext(), AudioService.class);
                startService(stopIntent);
            }
            return true;

        case 18:
            // Rewind to the beginning.
            if (isPlaylistActive())
            {
                // Rewind to the beginning.
                audioService.seekTo(0);
                if (cacheService != null && playlist != null)
                {
                    AudioItem audioItem = playlist.getCurrentItem();
                    if (audioItem != null)
                    {
                        cacheService.setPosition(audioItem.uri, 0);
                    }
                }

                // Reset the seekbar.
                if (getSeekBar() != null && isPlayingCurrentTrack())
                {
                    seekBar.setProgress(0);
                    showCurrentTime("0:00");
                }
            }
            return true;

        case 19:
            // Delete the fromUri from the cache.
            if (cacheService != null)
            {
                cacheService.delete(getCurrentUrl());
            }
            else
            {
                Intent deleteIntent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                deleteIntent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", getCurrentUrl());
                startService(deleteIntent);
            }
            return true;
        }
        return super.onContextItemSelected(item);
    }

    @Override
    public void onBackPressed()
    {
        finish();
        super.onBackPressed();
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        // The shown track is saved so onCreate can restore it after recreation.
        outState.putInt("Track", trackIndex);
    }

    @Override
    protected void onRestoreInstanceState(Bundle state)
    {
        super.onRestoreInstanceState(state);
    }

    @Override
    public void onResume()
    {
        super.onResume();
    }

    /**
     * Runs on every start. It loads the playlist, shows a track, reads the player mode, binds both
     * services, registers the receivers and sets up the seek bar. The bindings complete
     * asynchronously, so the final setupSeekBar usually finds audioService still null, and the
     * connection callback does the real setup.
     */
    @Override
    public void onStart()
    {
        super.onStart();

        if (playlist == null)
        {
            playlist = Podcast_1604905407_f228f3e13a_PlaylistManager.getCurrentPlaylist();
        }

        if (playlist != null)
        {
            // A known trackIndex, restored or kept from before, takes priority over the intent's
            // TRACK_INDEX.
            int trackIdx = trackIndex;
            if (trackIdx != -1)
            {
                showTrack(trackIdx);
            }
            else
            {
                Intent intent = getIntent();
                if (intent != null)
                {
                    trackIdx = intent.getIntExtra("TRACK_INDEX", -1);
                    if (trackIdx != -1)
                    {
                        showTrack(trackIdx);
                    }
                }
            }
        }

        // Use the preference setting for the initial value of playerMode.
        playerMode = PodcastPreferences.getPlayerType(this);

        // Bind to the audio playback service to retrieve state.
        if (!audioServiceBound && !audioBindRequested)
        {
            // The flag is set before bindService so that a second onStart before the callback does
            // not bind twice.
            audioBindRequested = true;
            Intent audioIntent = new Intent("com.mivorio.dev468896.app500418.audio.action.START", null, getApplicationContext(), AudioService.class);
            audioIntent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
            bindService(audioIntent, audioConnection, Context.BIND_AUTO_CREATE);
        }

        if(!cacheServiceBound && !cacheBindRequested){
        	cacheBindRequested = true;
        	Intent cacheIntent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.START", null,
        			getApplicationContext(), AudioCacheService.class);
        	// The cache service is started as well as bound, so it can keep running after onStop
        	// unbinds. The bind uses BIND_IMPORTANT in addition to BIND_AUTO_CREATE.
        	startService(cacheIntent);
        	bindService(cacheIntent, cacheConnection,
        			Context.BIND_AUTO_CREATE | Context.BIND_IMPORTANT);
        }else if (cacheServiceBound && cacheService != null) {
            // Make sure the cache settings are restored.
            cacheService.mergeAndDelete("audio_cache.dat");
            cacheService.setCurrentFile("Podcast_1604905407_f228f3e13a_cache.dat");
        }

        // Create the audio service receiver.
        if (audioReceiver == null)
        {
            // Subscribes to every playback broadcast that AudioServiceReceiver handles.
            // Registration is local to the app through LocalBroadcastManager.
            IntentFilter filter = new IntentFilter("com.mivorio.dev468896.app500418.broadcast.STATE_CHANGED");
            filter.addAction("com.mivorio.dev468896.app500418.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.mivorio.dev468896.app500418.broadcast.POSITION_CHANGED");
            filter.addAction("com.mivorio.dev468896.app500418.broadcast.TRACK_CHANGED");
            filter.addAction("com.mivorio.dev468896.app500418.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioReceiver = new AudioServiceReceiver();
            if (audioReceiver != null)
            {
                broadcastManager.registerReceiver(audioReceiver, filter);
            }
        }

        // Create the file downloader receiver.
        if (downloadReceiver == null)
        {
            // Subscribes to the file downloader's broadcasts, including DOWNLOADED, which the
            // receiver has no branch for.
            IntentFilter filter = new IntentFilter("com.mivorio.dev468896.app500418.FileDownloader.broadcast.DOWNLOADED");
            filter.addAction("com.mivorio.dev468896.app500418.FileDownloader.broadcast.PROGRESS");
            filter.addAction("com.mivorio.dev468896.app500418.FileDownloader.broadcast.CANCELLED");
            filter.addAction("com.mivorio.dev468896.app500418.FileDownloader.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            downloadReceiver = new FileDownloaderReceiver();
            if (downloadReceiver != null)
            {
                broadcastManager.registerReceiver(downloadReceiver, filter);
            }
        }

        // Create the audio cache service receiver.
        if (cacheReceiver == null)
        {
            // Subscribes to every cache action that AudioCacheServiceReceiver handles.
            IntentFilter filter = new IntentFilter("com.mivorio.dev468896.app500418.AudioCache.broadcast.DOWNLOADED");
            filter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.STATUS_CHANGE");
            filter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.LOADED");
            filter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.DOWNLOADING");
            filter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.ALREADY_IN_CACHE");
            filter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.DELETED");
            filter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.CANCELLED");
            filter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            cacheReceiver = new AudioCacheServiceReceiver();
            if (cacheReceiver != null)
            {
                broadcastManager.registerReceiver(cacheReceiver, filter);
            }
        }

        // Make sure we are showing the latest state for the seek-bar.
        setupSeekBar();
    }

    @Override
    public void onPause()
    {
        super.onPause();
    }

    /**
     * Runs in reverse of onStart. The cache service is released while the reference is still set,
     * the services are unbound and their references cleared, the receivers are unregistered, and
     * the cached status and seek bar views are dropped.
     */
    @Override
    public void onStop()
    {
        super.onStop();

        // Persist the audio cache state.
        AudioCacheService.release(this, cacheService);

        // Unbinds when a bind was only requested as well, so a connection still pending when the
        // activity stops is cancelled.
        if (audioServiceBound || audioBindRequested)
        {
            unbindService(audioConnection);
            audioServiceBound = false;
            audioBindRequested = false;
            audioService = null;
        }

        // The cache connection is unbound only when the callback has already run.
        // cacheBindRequested is reset only here.
        if (cacheServiceBound)
        {
            unbindService(cacheConnection);
            cacheServiceBound = false;
            cacheBindRequested = false;
            cacheService = null;
        }

        if (audioReceiver != null)
        {
            broadcastManager.unregisterReceiver(audioReceiver);
            audioReceiver = null;
        }

        if (downloadReceiver != null)
        {
            broadcastManager.unregisterReceiver(downloadReceiver);
            downloadReceiver = null;
        }

        if (cacheReceiver != null)
        {
            broadcastManager.unregisterReceiver(cacheReceiver);
            cacheReceiver = null;
        }

        statusText = null;
        seekBar = null;
    }

    /**
     * Looks the seek bar up once and caches it. Callers then use the seekBar field directly after
     * checking this method's result.
     */
    private SeekBar getSeekBar()
    {
        if (seekBar == null)
        {
            seekBar = (SeekBar) findViewById(R.id.seekbar);
        }
        return seekBar;
    }

    /**
     * Does nothing unless the index resolves to an item. trackIndex is set first, because
     * getCurrentUrl, the cache status, progress, menu and playback updates that follow all read
     * it. The title, track count, date and description are filled in before that state is
     * refreshed.
     */
    private void showTrack(int index)
    {
        if (playlist != null)
        {
            AudioItem audioItem;
            audioItem = playlist.getItem(index);
            if (audioItem != null)
            {
                trackIndex = index;
                String title = audioItem.title;
                String description = audioItem.description;
                String date = audioItem.date;

                if (date != null && date.length() > 0)
                {
                    Date dt = DateParser.parse(date);
                    Date today = new Date();
                    if (dt != null)
                    {
                        // The date is shown relative to now with minute resolution and abbreviated
                        // units. An unparsable date keeps its raw text.
                        CharSequence dateString = DateUtils.getRelativeTimeSpanString(dt.getTime(), today.getTime(), DateUtils.MINUTE_IN_MILLIS,
                                DateUtils.FORMAT_ABBREV_RELATIVE | DateUtils.FORMAT_ABBREV_MONTH);
                        date = dateString.toString();
                    }
                }
                else
                {
                    date = "";
                }

                // Update the name of the track.
                TextView textView = (TextView) findViewById(R.id.title_text);
                if (textView != null)
                {
                    textView.setText(title);
                }

                // Update the track text.
                textView = (TextView) findViewById(R.id.track_text);
                if (trackIndex != -1 && playlist != null)
                {
                    // The position is shown one-based: index 2 in a 10-item playlist gives the
                    // arguments 3 and 10 for the x_of_y text.
                    String trackText = getString(R.string.x_of_y, trackIndex + 1, playlist.size());
                    if (textView != null)
                    {
                        textView.setText(trackText);
                        textView.setVisibility(View.VISIBLE);
                    }
                }
                else
                {
                    if (textView != null)
                    {
                        textView.setVisibility(View.GONE);
                    }
                }

                // Update the date
                textView = (TextView) findViewById(R.id.date_text);
                if (date != null && date.length() > 0)
                {
                    if (textView != null)
                    {
                        textView.setText(date);
                        textView.setVisibility(View.VISIBLE);
                    }
                }
                else
                {
                    if (textView != null)
                    {
                        textView.setVisibility(View.GONE);
                    }
                }

                // Update the outline text.
                textView = (TextView) findViewById(R.id.description_text);
                if (textView != null)
                {
                    // A null description shows the no_description text; an empty one is shown as
                    // empty.
                    textView.setText(description == null ? getString(R.string.no_description) : description);
                }

                // Handle the artist text box.
                String trackArtist = "";
                TextView artistHeading = (TextView) findViewById(R.id.artist_heading);
                View artistLine = findViewById(R.id.artist_line);
                TextView artistText = (TextView) findViewById(R.id.artist_text);
                // The artist views are shown or hidden together, depending on whether trackArtist
                // has text.
                if (trackArtist.length() > 0)
                {
                    if (artistHeading != null)
                    {
                        artistHeading.setVisibility(View.VISIBLE);
                    }
                    if (artistLine != null)
                    {
                        artistLine.setVisibility(View.VISIBLE);
                    }
                    if (artistText != null)
                    {
                        artistText.setText(trackArtist);
                        artistText.setVisibility(View.VISIBLE);
                    }
                }
                else
                {
                    if (artistHeading != null)
                    {
                        artistHeading.setVisibility(View.GONE);
                    }
                    if (artistLine != null)
                    {
                        artistLine.setVisibility(View.GONE);
                    }
                    if (artistText != null)
                    {
                        artistText.setVisibility(View.GONE);
                    }
                }

                refreshCacheStatus(audioItem.uri);

                // The download progress bar stays only when the cache reports DOWNLOADING for the
                // new track. An unbound cache reports NONE, which hides it.
                if (getCacheStatus(audioItem.uri) != CacheItem.CacheStatus.DOWNLOADING)
                {
                    hideDownloadProgress();
                }

                if (audioItem.duration > 0)
                {
                    showTotalTime(FormatUtils.formatDuration(audioItem.duration));
                    if (getSeekBar() != null)
                    {
                        // The duration is multiplied by 1000 to match the millisecond positions
                        // the bar uses elsewhere. For example, 90 gives a maximum of 90000.
                        seekBar.setMax(audioItem.duration * 1000);
                    }
                }

                // Display the cached progress, if any.
                updateCachedProgress(audioItem.uri);

                // Update the Goto Current Track menu item.
                updateGotoMenu();

                // Update the menu items.
                updateMenuItems();

                // Make sure the pause button/play button are in the right
                // place.
                updatePlaybackState();

                getString(R.string.Podcast_1604905407_f228f3e13a_activity_title);
                new StringBuilder("Podcast (").append(ActivityUtils.getActivityTitle(this, episodeId)).append(")");
            }
        }
    }

    /**
     * The time text view is found once and cached. The blink timer and stopTimeBlink rely on this
     * field being set.
     */
    private void showCurrentTime(String time)
    {
        if (currentTimeText == null)
        {
            currentTimeText = (TextView) findViewById(R.id.time_current);
        }
        if (currentTimeText != null)
        {
            currentTimeText.setText(time);
        }
    }

    private void showTotalTime(String time)
    {
        if (totalTimeText == null)
        {
            totalTimeText = (TextView) findViewById(R.id.time_total);
        }
        if (totalTimeText != null)
        {
            totalTimeText.setText(time);
        }
    }

    /**
     * Shares the statusText field with showCacheStatus, so both write to the same view.
     */
    private void showStatusMessage(String text)
    {
        if (statusText == null)
        {
            statusText = (TextView) findViewById(R.id.status_text);
        }
        if (statusText != null)
        {
            statusText.setText(text);
        }
    }

    /**
     * A foreground of -1 means use the text colour of the theme referenced by the toolbar_theme
     * attribute. If that attribute resolves to 0, the previous tintColor is kept. The colour is
     * applied to both icons through SRC_IN filters and to four text views.
     */
    private void applyTint(int foregroundColor)
    {
        if (foregroundColor == -1)
        {
            int r = ThemeUtils.getAttributeResourceId(this, R.attr.toolbar_theme);
            if (r != 0)
            {
                int textColor = ThemeUtils.getTextColor(ThemeUtils.getThemedContext(this, r));
                tintColor = textColor;
            }
        }
        else
        {
            tintColor = foregroundColor;
        }

        ImageView playIcon = (ImageView) findViewById(R.id.play);
        if (playIcon != null)
        {
            playIcon.setColorFilter(tintColor, PorterDuff.Mode.SRC_IN);
        }
        ImageView pauseIcon = (ImageView) findViewById(R.id.pause);
        if (pauseIcon != null)
        {
            pauseIcon.setColorFilter(tintColor, PorterDuff.Mode.SRC_IN);
        }

        // Set the color of the current time text.
        TextView textView = (TextView) findViewById(R.id.time_current);
        if (textView != null)
        {
            textView.setTextColor(tintColor);
        }

        // Set the color of the status text.
        textView = (TextView) findViewById(R.id.status_text);
        if (textView != null)
        {
            textView.setTextColor(tintColor);
        }

        // Set the color of the total time text.
        textView = (TextView) findViewById(R.id.time_total);
        if (textView != null)
        {
            textView.setTextColor(tintColor);
        }

        // Set the color of the track text.
        textView = (TextView) findViewById(R.id.track_text);
        if (textView != null)
        {
            textView.setTextColor(tintColor);
        }

        // Set the color of the date text.
        textView = (TextView) findViewById(R.id.date_text);
        if (textView != null)
        {
            textView.setTextColor(tintColor);
        }
    }

    /**
     * Always looks the bar up again rather than using the cached field. It acts only when the
     * audio service is bound. With the service prepared on the shown track, it shows the live
     * duration and position and starts progressUpdater. Otherwise it shows the stored cache
     * position. In both cases it installs the drag listener and updates the buttons.
     */
    private void setupSeekBar()
    {
        seekBar = (SeekBar) findViewById(R.id.seekbar);
        if (seekBar != null && audioService != null)
        {
            Playlist p = audioService.getPlaylist();
            boolean samePlaylist = playlist != null && playlist.isSamePlaylist(p);
            boolean sameTrack = samePlaylist && audioService.currentIndex == trackIndex;
            if (audioService.isPrepared() && sameTrack)
            {
                // The service's duration becomes the bar's maximum, replacing the item-based value
                // set in showTrack.
                seekBar.setMax(audioService.getDuration());
                int pos = audioService.getPosition();
                if (pos > 0)
                {
                    seekBar.setProgress(pos);
                    showCurrentTime(FormatUtils.formatMilliseconds(pos));
                }
                else
                {
                    seekBar.setProgress(0);
                    showCurrentTime("0:00");
                }

                int durationMillis = audioService.getDuration();
                showTotalTime(durationMillis > 0 ? FormatUtils.formatMilliseconds(durationMillis) : "0:00");
                
                if (audioService.isPlaying())
                {
                    // Playing
                    seekBar.postDelayed(progressUpdater, 1000);
                }
            }
            else
            {
                // Initialize the seekbar even if we don't have position or
                // duration information yet.
                AudioItem item = null;
                if (playlist != null)
                {
                    item = playlist.getItem(trackIndex);
                }

                // Find the cache position, if any.
                if (cacheService != null && item != null)
                {
                    int cachePosition = cacheService.getPosition(item.uri);
                    if (cachePosition > 0)
                    {
                        seekBar.setProgress(cachePosition);
                        showCurrentTime(FormatUtils.formatMilliseconds(cachePosition));
                    }
                    else
                    {
                        seekBar.setProgress(0);
                        showCurrentTime("0:00");
                    }
                }
                else
                {
                    // Without a cache service or an item, the bar goes to 0 but the time text is
                    // left as it was.
                    seekBar.setProgress(0);
                }
            }
            seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
            {

                @Override
                public void onStopTrackingTouch(SeekBar seekBar)
                {
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar)
                {
                }

                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
                {
                    // Reacts only to user drags. The service seeks only when it is on this track,
                    // but the time text and the stored cache position follow the drag even when it
                    // is not, so a later play starts from there. None of this happens while
                    // audioService is null.
                    if (fromUser)
                    {
                        if (audioService != null)
                        {
                            // Only seek the player when it is playing this track.
                            if (playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()) && audioService.currentIndex == trackIndex)
                            {
                                audioService.seekTo(progress);
                            }
                            showCurrentTime(FormatUtils.formatMilliseconds(progress));

                            if (cacheService != null)
                            {
                                cacheService.setPosition(getCurrentUrl(), progress);
                            }
                        }
                    }
                }
            });

            // Update the control buttons.
            updateControlButtons(audioService.isPlaying() && sameTrack);
        }
    }

    /**
     * STOPPED and READY clear the status line. Every other status shows its label from
     * CacheStatus.getLabel.
     */
    private void showCacheStatus(CacheItem.CacheStatus status)
    {
        if (statusText == null)
        {
            statusText = (TextView) findViewById(R.id.status_text);
        }
        if (statusText != null)
        {
            if (status == CacheItem.CacheStatus.STOPPED || status == CacheItem.CacheStatus.READY)
            {
                statusText.setText("");
            }
            else
            {
                statusText.setText(status.getLabel(this));
            }
        }
    }

    private void refreshCacheStatus(String url)
    {
        if (cacheService != null)
        {
            CacheStatus status = cacheService.getStatus(url);
            showCacheStatus(status);
        }
    }

    /**
     * Reports NONE when the cache service is unbound, so showTrack then hides the download
     * progress bar.
     */
    private CacheItem.CacheStatus getCacheStatus(String url)
    {
        if (cacheService != null)
        {
            return cacheService.getStatus(url);
        }
        else
        {
            return CacheItem.CacheStatus.NONE;
        }
    }

    private void hideDownloadProgress()
    {
        if (downloadProgress == null)
        {
            downloadProgress = (ProgressBar) findViewById(R.id.download_progress);
        }
        if (downloadProgress != null)
        {
            downloadProgress.setVisibility(View.GONE);
        }
    }

    /**
     * Applies the stored position when it is above 0 and a seek bar exists. A position of 0 or
     * less, or no seek bar, resets the display to 0:00. Nothing happens when the cache is unbound.
     */
    private void updateCachedProgress(String url)
    {
        if (cacheService != null)
        {
            int cachePosition = cacheService.getPosition(url);
            if (cachePosition > 0 && getSeekBar() != null)
            {
                seekBar.setProgress(cachePosition);
                showCurrentTime(FormatUtils.formatMilliseconds(cachePosition));
            }
            else
            {
                resetSeekBar();
            }
        }
    }

    /**
     * Falls back to defaultStatus when the cache is unbound or reports NONE. For example, with
     * defaultStatus PLAYING, a cached DOWNLOADED is returned as DOWNLOADED, and NONE becomes
     * PLAYING.
     */
    private CacheItem.CacheStatus resolveCacheStatus(String filePath, CacheItem.CacheStatus defaultStatus)
    {
        CacheItem.CacheStatus status = CacheItem.CacheStatus.NONE;
        if (cacheService != null)
        {
            status = cacheService.getStatus(filePath);
        }
        if (status != CacheItem.CacheStatus.NONE)
        {
            return status;
        }
        else
        {
            return defaultStatus;
        }
    }

    /**
     * Goto is visible when the service holds our playlist and its current index differs from the
     * shown track. The menu is invalidated only when the visibility actually changes.
     */
    private void updateGotoMenu()
    {
        if (gotoCurrentItem != null)
        {
            boolean isVisible = gotoCurrentItem.isVisible();
            boolean isActive = audioService != null && trackIndex != -1 && isPlaylistActive() && !isOnCurrentTrack();
            if (isVisible != isActive)
            {
                gotoCurrentItem.setVisible(isActive);
                supportInvalidateOptionsMenu();
            }
        }
    }

    /**
     * Computes the download, cancel and delete visibility the same way as onPrepareOptionsMenu,
     * except that cancel follows isDownloading, and hides all three without a cache service or
     * playlist. supportInvalidateOptionsMenu is called only when at least one item changed.
     */
    private void updateMenuItems()
    {
        boolean menuChanged = false;
        if (cacheService != null && playlist != null)
        {
            // Update the Download/Cancel/Delete buttons.
            String url = getCurrentUrl();
            AudioItem item = playlist.getItem(trackIndex);
            boolean downloadable = item != null && item.isRemote() && !cacheService.isCached(url);
            if (downloadItem != null)
            {
                boolean isVisible = downloadItem.isVisible();
                boolean showButton = downloadable && isDownloadable(url);
                if (isVisible != showButton)
                {
                    menuChanged = true;
                    downloadItem.setVisible(showButton);
                }
            }
            if (cancelDownloadItem != null)
            {
                boolean isVisible = cancelDownloadItem.isVisible();
                boolean showButton = downloadable && isDownloading(url);
                if (isVisible != showButton)
                {
                    menuChanged = true;
                    cancelDownloadItem.setVisible(showButton);
                }
            }
            if (deleteItem != null)
            {
                boolean isVisible = deleteItem.isVisible();
                boolean showButton = item != null && item.isDownloadable() && cacheService.isCached(getCurrentUrl());
                if (isVisible != showButton)
                {
                    menuChanged = true;
                    deleteItem.setVisible(showButton);
                }
            }
        }
        else
        {
            if (downloadItem != null && downloadItem.isVisible())
            {
                menuChanged = true;
                downloadItem.setVisible(false);
            }
            if (cancelDownloadItem != null && cancelDownloadItem.isVisible())
            {
                menuChanged = true;
                cancelDownloadItem.setVisible(false);
            }
            if (deleteItem != null && deleteItem.isVisible())
            {
                menuChanged = true;
                deleteItem.setVisible(false);
            }
        }

        if (menuChanged)
        {
            supportInvalidateOptionsMenu();
        }
    }

    /**
     * True when the audio service is bound and holds the same playlist as ours, whatever track it
     * is on.
     */
    private boolean isPlaylistActive()
    {
        return audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
    }

    /**
     * Compares the playlist's current index with the shown track. It does not check that the audio
     * service holds this playlist.
     */
    private boolean isOnCurrentTrack()
    {
        return playlist != null && playlist.getCurrentIndex() == trackIndex;
    }

    /**
     * True only when the service is bound, holds our playlist and its own current index is the
     * shown track. Callers rely on it to guarantee audioService is non-null.
     */
    private boolean isPlayingCurrentTrack()
    {
        return audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()) && audioService.currentIndex == trackIndex;
    }

    /**
     * Downloadable means any cache status other than QUEUED, DOWNLOADING, DOWNLOADED or PLAYING.
     * For example, NONE, ERROR and CANCELLED return true. An unbound cache returns false.
     */
    private boolean isDownloadable(String fromUri)
    {
        // Check whether this can be downloaded to disk.
        if (cacheService != null)
        {
            CacheStatus status = cacheService.getStatus(fromUri);
            return status != CacheItem.CacheStatus.QUEUED &&
            		status != CacheItem.CacheStatus.DOWNLOADING &&
            		status != CacheItem.CacheStatus.DOWNLOADED && 
            		status != CacheItem.CacheStatus.PLAYING;
        }
        else
        {
            return false;
        }
    }

    private boolean isDownloading(String fromUri)
    {
        if (cacheService != null)
        {
            CacheStatus status = cacheService.getStatus(fromUri);
            return status == CacheItem.CacheStatus.DOWNLOADING;
        }
        else
        {
            return false;
        }
    }

    /**
     * Counts a running download as queued too, so cancel is offered for both states.
     */
    private boolean isQueued(String fromUri)
    {
        // If the cache service is not bound return queued = false.
        if (cacheService != null)
        {
            CacheStatus status = cacheService.getStatus(fromUri);
            return (status == CacheItem.CacheStatus.QUEUED || status == CacheItem.CacheStatus.DOWNLOADING);
        }
        else
        {
            return false;
        }
    }

    /**
     * Does nothing unless trackIndex is valid. It hands our playlist to a bound service with
     * autoplay, replacing whatever the service held. Local and asset items play directly. Live
     * streams do nothing. Remote items play from the cache when cached, stream when the mode is
     * STREAM, or otherwise start a download that plays afterwards. Every playing path stores the
     * seek bar position first and sends it as SEEK_TO.
     */
    private void playTrack(PlayerType mode)
    {
        if (playlist != null && playlist.isValidIndex(trackIndex))
        {
            if (audioService != null)
            {
                audioService.setPlaylist(playlist);
                audioService.playerType = 2;
                audioService.setAutoPlay(true);
            }

            AudioItem audioItem = playlist.getItem(trackIndex);
            if (audioItem != null)
            {
                // Local files and assets need no cache service; they are played from the index
                // with the position the user chose on the bar.
                if (audioItem.isLocalFile() || audioItem.isAsset())
                {
                    // Local item: play it directly.
                    Intent audioIntent = new Intent("com.mivorio.dev468896.app500418.audio.action.PLAY", null, getApplicationContext(), AudioService.class);

                    audioIntent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", trackIndex);

                    audioIntent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);

                    // Get the play position set by the user in the UI.
                    int seekPosition = getSeekPosition();

                    audioIntent.putExtra("com.mivorio.dev468896.app500418.extra.SEEK_TO", seekPosition);

                    if (cacheService != null)
                    {
                        cacheService.setPosition(audioItem.uri, seekPosition);
                    }
                    showCacheStatus(CacheItem.CacheStatus.PLAYING);

                    startAudioService(audioIntent);
                }
                else if (audioItem.isLiveStream())
                {
                    // Nothing to do for live streams.
                }
                else if (audioItem.isRemote())
                {
                    //
                    // If the cache service isn't bound; show a failure message.
                    //
                    if (cacheService != null)
                    {
                        // A cached copy is played rather than streamed, even when the mode is
                        // STREAM.
                        if (cacheService.isCached(audioItem.uri))
                        {
                            // If the file is cached, play it from the cache.
                            Intent audioIntent = new Intent("com.mivorio.dev468896.app500418.audio.action.PLAY", null, getApplicationContext(), AudioService.class);

                            audioIntent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", trackIndex);

                            audioIntent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);

                            // Get the play position set by the user in the UI.
                            int seekPosition = getSeekPosition();

                            audioIntent.putExtra("com.mivorio.dev468896.app500418.extra.SEEK_TO", seekPosition);
                            cacheService.setPosition(audioItem.uri, seekPosition);
                            // STREAMING is shown only if the service is already streaming this
                            // very URI. Otherwise PLAYING is shown for the cached copy.
                            if (audioService != null && isCurrentTrack(audioService.getCurrentItem().uri)
                                    && audioService.isStreaming())
                            {
                                showCacheStatus(CacheItem.CacheStatus.STREAMING);
                            }
                            else
                            {
                                showCacheStatus(CacheItem.CacheStatus.PLAYING);
                            }

                            startAudioService(audioIntent);
                        }
                        else if (mode == PlayerType.STREAM)
                        {
                            // If the file is not cached, stream it.
                            Intent audioIntent = new Intent("com.mivorio.dev468896.app500418.audio.action.PLAY", null, getApplicationContext(), AudioService.class);

                            audioIntent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", trackIndex);

                            audioIntent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);

                            // Get the play position set by the user in the UI.
                            int seekPosition = getSeekPosition();

                            audioIntent.putExtra("com.mivorio.dev468896.app500418.extra.SEEK_TO", seekPosition);
                            cacheService.setPosition(audioItem.uri, seekPosition);
                            // PLAYING is shown only if the service is already playing this URI
                            // from a local file; otherwise STREAMING is shown.
                            if (audioService != null && isCurrentTrack(audioService.getCurrentItem().uri) &&
                                    audioService.isPlayingLocalFile())
                            {
                                showCacheStatus(CacheItem.CacheStatus.PLAYING);
                            }
                            else
                            {
                                showCacheStatus(CacheItem.CacheStatus.STREAMING);
                            }

                            startAudioService(audioIntent);
                        }
                        else if (isDownloadable(audioItem.uri))
                        {
                            if (audioItem.uri != null && audioItem.uri.length() > 0)
                            {
                                // Check to see if we can download the file or not.
                                if (StorageUtils.isStorageAvailable())
                                {
                                    // Get the play position set by the user in
                                    // the UI.
                                    int seekPosition = getSeekPosition();
                                    cacheService.setPosition(audioItem.uri, seekPosition);
                                    // A false return from download means the request was not
                                    // started, which is reported with a toast.
                                    if (!cacheService.download(audioItem.uri, true))
                                    {
                                        Toast.makeText(Podcast_1604905407_f228f3e13a_Episode.this, R.string.error_unable_to_start_download, Toast.LENGTH_LONG)
                                                .show();
                                    }
                                }
                                else
                                {
                                    Toast.makeText(this, R.string.error_external_storage_not_available, Toast.LENGTH_LONG).show();
                                }
                            } // have path
                        }
                    }
                    else
                    // Cache Service not connected.
                    {
                        // Remote items cannot be played at all without the cache service, because
                        // every remote path needs it.
                        Toast.makeText(this, R.string.error_unable_to_access_cache, Toast.LENGTH_LONG).show();
                    }
                }
            }
        } // have playlist and track
    }

    /**
     * Acts only when the service is on the shown track. PAUSED is written to the cache before the
     * PAUSE intent is sent, so the stored status is already set when the service's broadcasts
     * arrive.
     */
    private void pausePlayback()
    {
        if (audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()) && audioService.currentIndex == trackIndex)
        {
            if (cacheService != null)
            {
                cacheService.setStatus(getCurrentUrl(), CacheItem.CacheStatus.PAUSED);
            }
            Intent pauseIntent = new Intent("com.mivorio.dev468896.app500418.audio.action.PAUSE", null, getApplicationContext(), AudioService.class);
            startService(pauseIntent);
        }
    }

    /**
     * The service is started so playback outlives the binding. If it is not bound yet, it is bound
     * with the same intent and the connection callback sets up the seek bar. If it is already
     * bound, the seek bar is refreshed at once.
     */
    private void startAudioService(Intent audioIntent)
    {
        startService(audioIntent);

        // Bind to the audio playback service to retrieve state.
        if (!audioServiceBound)
        {
            audioBindRequested = true;
            bindService(audioIntent, audioConnection, Context.BIND_AUTO_CREATE);
        }
        else
        {
            setupSeekBar();
        }
    }

    /**
     * Null and empty strings never match, so the "" that getCurrentUrl returns with no track never
     * counts as the current track.
     */
    private boolean isCurrentTrack(String file)
    {
        return file != null && file.length() > 0 && file.equals(getCurrentUrl());
    }

    /**
     * Returns the bar's progress in milliseconds, or 0 when the seek bar cannot be found.
     */
    private int getSeekPosition()
    {
        // Find the seek position set by the user in the UI.
        int seekPosition = 0;
        if (getSeekBar() != null)
        {
            seekPosition = seekBar.getProgress();
        }
        return seekPosition;
    }

    /**
     * Returns "" when there is no playlist or trackIndex does not resolve to an item, and never
     * null.
     */
    private String getCurrentUrl()
    {
        if (playlist != null)
        {
            AudioItem item = playlist.getItem(trackIndex);
            if (item != null)
            {
                return item.uri;
            }
        }
        return "";
    }

    /**
     * Applies the service's current state to the buttons, the seek bar, the blinking and the
     * status line, in the same way the STATE_CHANGED handler does. Preparing shows at most the
     * buffering text and returns early, as does any other state, so showCacheStatus runs only for
     * Playing, Paused and Stopped.
     */
    private void updatePlaybackState()
    {
        // Update the play/pause button.
        if (audioService != null)
        {
            // Enable or disable the pause button.
            updateControlButtons(audioService.isPlaying());

            AudioService.PlaybackState state = audioService.getState();
            CacheStatus status;
            if (state == AudioService.PlaybackState.Playing)
            {
                // Make sure the seekbar is set up correctly.
                setupSeekBar();
                stopTimeBlink();
                status = resolveCacheStatus(getCurrentUrl(), CacheItem.CacheStatus.PLAYING);
            }
            else if (state == AudioService.PlaybackState.Paused)
            {
                startTimeBlink();
                status = CacheItem.CacheStatus.PAUSED;
            }
            else if (state == AudioService.PlaybackState.Stopped)
            {
                resetSeekBar();
                stopTimeBlink();
                status = resolveCacheStatus(getCurrentUrl(), CacheItem.CacheStatus.STOPPED);
            }
            else if (state == AudioService.PlaybackState.Preparing)
            {
                stopTimeBlink();
                if (playlist != null)
                {
                    AudioItem item = playlist.getItem(trackIndex);
                    if (item != null && item.isRemote() && (cacheService == null || !cacheService.isCached(item.uri)))
                    {
                        // Show buffering status.
                        showStatusMessage(getString(R.string.buffering));
                    }
                }
                return;
            }
            else
            {
                // Player state is undefined.
                return;
            }
            showCacheStatus(status);
        }
    }

    /**
     * The time text is reset to 0:00 even when no seek bar is found.
     */
    private void resetSeekBar()
    {
        // Bind the seekbar's properties.
        if (seekBar == null)
        {
            seekBar = (SeekBar) findViewById(R.id.seekbar);
        }
        if (seekBar != null)
        {
            seekBar.setProgress(0);
        }
        showCurrentTime("0:00");
    }

    /**
     * Shows exactly one of play or pause. The container's click listener becomes pause while
     * playing and play otherwise, so tapping anywhere on the buttons does the action of the
     * visible icon.
     */
    private void updateControlButtons(boolean isPlaying)
    {
        if (playButton == null)
        {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (pauseButton == null)
        {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (buttonsView == null)
        {
            buttonsView = findViewById(R.id.buttons);
        }
        if (buttonsView != null)
        {
            View.OnClickListener listener = isPlaying ? pauseListener : playListener;
            buttonsView.setOnClickListener(listener);
        }
        if (playButton != null)
        {
            playButton.setVisibility(isPlaying ? View.GONE : View.VISIBLE);
        }
        if (pauseButton != null)
        {
            pauseButton.setVisibility(isPlaying ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Starts BlinkTimer, whose runnable toggles the current time text. It is used while paused on
     * the shown track.
     */
    private void startTimeBlink()
    {
        if (blinkTimer != null)
        {
            blinkTimer.start();
        }
    }

    /**
     * Next visibility for the blinking time text; flipped on each tick.
     */
    private boolean blinkVisible;

    /**
     * Stops the blinking and leaves the time visible. It does nothing until showCurrentTime has
     * looked up currentTimeText.
     */
    private void stopTimeBlink()
    {
        if (blinkTimer != null && currentTimeText != null)
        {
            blinkTimer.stop();
            currentTimeText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Each tick sets the time text to the current blinkVisible value and then flips it, so
     * consecutive ticks alternate between visible and invisible.
     */
    private BlinkTimer blinkTimer = new BlinkTimer(new Runnable()
    {
        @Override
        public void run()
        {
            if (currentTimeText != null)
            {
                currentTimeText.setVisibility(blinkVisible ? View.VISIBLE : View.INVISIBLE);
                blinkVisible = !blinkVisible;
            }
        }
    });

    /**
     * Refreshes the seek bar and time text from the service once a second. It reposts itself only
     * while playing, so it stops on pause or stop, and it stops after onStop because seekBar is
     * null then. Only the shown track's position is applied: a position of 0 or less shows 0:00,
     * and 65000 shows the formatted 65000 ms.
     */
    private Runnable progressUpdater = new Runnable()
    {
        @Override
        public void run()
        {
            if (seekBar != null && audioService != null && (audioService.isPlaying() || audioService.isPaused()))
            {
                boolean samePlaylist = playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
                boolean sameTrack = samePlaylist && audioService.currentIndex == trackIndex;
                if (sameTrack)
                {
                    int position = audioService.getPosition();
                    if (position > 0)
                    {
                        seekBar.setProgress(position);
                        showCurrentTime(FormatUtils.formatMilliseconds(position));
                    }
                    else
                    {
                        seekBar.setProgress(0);
                        showCurrentTime("0:00");
                    }
                }
                if (audioService.isPlaying())
                {
                    // Playing
                    seekBar.postDelayed(progressUpdater, 1000);
                }
            }
        }
    };
}
