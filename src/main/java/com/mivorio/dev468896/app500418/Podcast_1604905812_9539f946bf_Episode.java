/*
 * Shows one podcast episode from a shared playlist and drives its playback and offline caching
 * through two bound services: an audio player and an audio cache. onStart binds both services and
 * registers three local broadcast receivers, and onStop releases all of them, so each service
 * reference here is only usable between those callbacks and may be null at any moment. When a
 * service connects, its callback decides whether this screen's playlist or the player's playlist
 * is used, then refreshes the seek bar, status line and menus. Buttons, the context menu and the
 * options menu lead into startPlayback, pausePlayback and the cache service's download, cancel and
 * delete calls; when the cache isn't bound, service intents are sent instead. Broadcasts from the
 * player, cache and downloader update the status text, seek bar, progress bar and menu items, but
 * only for the track at trackIndex.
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

import java.util.Date;

/**
 * Fills in the base activity's hooks for ads, title, layout, colors and menu creation, and keeps
 * all of this screen's playback state in the fields below.
 */
public class Podcast_1604905812_9539f946bf_Episode extends MivorioActivity {
    /**
     * Bundle key under which onSaveInstanceState stores trackIndex and onCreate reads it back.
     */
    private static final String TRACK_KEY = "Track";

    /**
     * Static, so it is shared by every instance; nothing in this class changes it. It gates the
     * download entries in the context menu and all three download-related items in
     * onPrepareOptionsMenu.
     */
    private static boolean downloadsEnabled = true;

    /**
     * Valid only while bound; onServiceDisconnected and onStop both set it back to null.
     */
    private AudioService audioService;
    /**
     * Set only after the weak binder yields a live service, so a connection whose reference is
     * gone leaves this false.
     */
    private boolean serviceBound;
    /**
     * Set before bindService is called, so onStart and startAudioService don't bind a second time
     * while a connection is still pending; onStop unbinds when either this flag or serviceBound is
     * set.
     */
    private boolean bindRequested;
    /**
     * The bound cache service; null outside the bound period and whenever the weak reference is
     * gone.
     */
    private AudioCacheService cacheService;
    /**
     * Unlike serviceBound, this is set as soon as the connection arrives, even when the reference
     * is null, so onStop still unbinds in that case.
     */
    private boolean cacheBound;
    /**
     * Keeps onStart from binding the cache twice before its connection callback has run.
     */
    private boolean cacheBindRequested;
    /**
     * Position of the playlist activity class in the app's activity list, found once in onCreate;
     * -1 means it has not been looked up yet. showTrack passes it to
     * ActivityUtils.getActivityTitle.
     */
    int storedId = -1;

    /**
     * Index of the episode this screen shows, which can differ from playlist.getCurrentIndex, the
     * track the player is on; -1 means no episode has been shown yet.
     */
    private int trackIndex = -1;
    /**
     * Each receiver field is non-null exactly while that receiver is registered: onStart creates
     * it only when it is null, and onStop unregisters it and sets it back to null, so repeated
     * start and stop cycles never register a receiver twice.
     */
    private AudioServiceReceiver audioReceiver;
    private FileDownloaderReceiver downloadReceiver;
    private AudioCacheServiceReceiver cacheReceiver;
    private LocalBroadcastManager broadcastManager;

    /**
     * True here, so onCreateOptionsMenu pins the share action to the toolbar instead of removing
     * it.
     */
    private boolean showShareAction = true;
    /**
     * Either this screen's own playlist from the playlist manager or, after a service connects,
     * the player's instance when isSamePlaylist reports a match. This lets current index and state
     * come from the player.
     */
    private Playlist playlist;

    /**
     * Defaults to STREAM and is replaced from PodcastPreferences on each onStart; the play button
     * and the context-menu play entry pass it to startPlayback.
     */
    private PlayerType playerMode = PlayerType.STREAM;

    /**
     * Null until onCreateOptionsMenu runs; updateGotoTrackItem, updateOptionsMenuItems and
     * onPrepareOptionsMenu all check it before toggling visibility.
     */
    private MenuItem gotoTrackItem;
    private MenuItem downloadItem;
    private MenuItem cancelDownloadItem;
    private MenuItem deleteItem;

    /**
     * Used only to delay restoring the status line after a delete broadcast.
     */
    private final Handler handler = new Handler();
    /**
     * Views below are looked up lazily with findViewById and cached; onStop clears statusText and
     * seekBar so they are looked up again after a restart.
     */
    private TextView statusText;
    private TextView currentTimeText;
    private TextView totalTimeText;
    private SeekBar seekBar;
    private ProgressBar downloadProgress;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private View buttonsView;
    /**
     * Tint for the play and pause icons and the time, status, track and date texts;
     * applyThemeColor replaces it with the theme's text color or a color passed in.
     */
    private int themeColor = -536870913;

    /**
     * Static and shared across instances; isAdEnabled asks it with the key "none".
     */
    private static MivorioActivity.AdHelper featureChecker = new MivorioActivity.AdHelper();

    /**
     * One instance of each listener, so updatePlayPauseButtons can point buttonsView at whichever
     * action matches the current state.
     */
    private PlayClickListener playClickListener = new PlayClickListener();
    private PauseClickListener pauseClickListener = new PauseClickListener();

    @Override
    protected final boolean isAdEnabled() {
        return featureChecker.isEnabled(this, "none");
    }

    @Override
    protected final boolean isHomeActivity() {
        return true;
    }

    /**
     * Sends the intent with startService so the service receives its action. It then binds with
     * the same intent if no connection exists or is pending. When already bound, the connection
     * callback won't run again, so the seek bar is refreshed here directly.
     */
    private void startAudioService(Intent intent) {
        startService(intent);
        if(!serviceBound) {
            bindRequested = true;
            bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
        } else {
            setupSeekBar();
        }
    }

    /**
     * Handles the audio player connection. The binder holds the service only weakly. When this
     * screen has a playlist, the player's playlist is replaced only if the player is empty or
     * idle; a matching playlist is adopted instead. With no playlist, this screen adopts the
     * player's playlist if it belongs to this activity.
     */
    private ServiceConnection audioConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            WeakBinder localBinder = (WeakBinder)binder;
            audioService = (AudioService)localBinder.reference.get();
            // A cleared weak reference ends here without marking the service bound; bindRequested
            // stays set, so onStop still unbinds.
            if(audioService == null) return;
            serviceBound = true;

            setupSeekBar();
            if(playlist != null) {
                final Playlist currPlaylist = audioService.getPlaylist();
                // An empty player is given this screen's playlist, tagged with player type 2, the
                // same value every intent here sends as PLAYER_TYPE.
                if(currPlaylist == null || currPlaylist.size() == 0) {
                    audioService.setPlaylist(playlist);
                    audioService.playerType = 2;
                } else {
                    // For the same playlist, switch to the player's own instance so its current
                    // index and state are read from now on.
                    if(playlist.isSamePlaylist(currPlaylist)) {
                        playlist = currPlaylist;
                    } else {
                        // Only take over the player when it isn't busy with another playlist
                        if(currPlaylist.state != AudioService.PlaybackState.Preparing && currPlaylist.state != AudioService.PlaybackState.Playing && currPlaylist.state != AudioService.PlaybackState.Paused) {
                            audioService.setPlaylist(playlist);
                            audioService.playerType = 2;
                        }
                    }
                }
                // The goto-track and download items depend on audioService, which was just set.
                supportInvalidateOptionsMenu();

                // If the player is paused on the track shown here, stop the blinking time so the
                // paused position stays visible.
                if(audioService != null && playlist.getCurrentIndex() == trackIndex && (audioService.state == AudioService.PlaybackState.Paused)) {
                    AudioItem item = playlist.getCurrentItem();
                    if(item != null && item.isSameAs(audioService.getCurrentItem())) {
                        stopBlinking();
                    }
                }
            } else {
                // Get the current playlist and display it, but verify that it is a Podcast playlist first
                Playlist currPlaylist = audioService.getPlaylist();
                // Only a non-empty playlist of player type 2 is considered for display.
                if(currPlaylist != null && currPlaylist.size() > 0 && audioService.getPlayerType() == 2) {
                    // If the playlist was created by this activity, it belongs to us
                    String className = getClass().getName();
                    // The contains check accepts any activityName that is a substring of this
                    // class's name, as well as an exact match of the full class name.
                    if(className.equals(currPlaylist.activityClassName) || className.contains(currPlaylist.activityName)) {
                        playlist = currPlaylist;
                        showTrack(playlist.getCurrentIndex());
                    }
                }
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // bindRequested is left as is, so onStop still calls unbindService for this
            // connection.
            serviceBound = false;
            audioService = null;
        }
    };

    private ServiceConnection cacheConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            // The weak reference may be gone; cacheBound is set regardless so onStop unbinds, but
            // the work below is skipped.
            WeakBinder localBinder = (WeakBinder)binder;
            cacheService = (AudioCacheService)localBinder.reference.get();
            cacheBound = true;
            if(cacheService != null) {
                // First folds the shared "audio_cache.dat" into the cache, then switches to this
                // screen's own cache file; onStart repeats this pair when the cache is already
                // bound.
                cacheService.mergeAndDelete("audio_cache.dat");
                cacheService.setCurrentFile("Podcast_1604905812_9539f946bf_cache.dat");
                if(playlist != null) {
                    AudioItem item = playlist.getItem(trackIndex);
                    if(item != null) {
                        // Now that statuses can be read, show the shown track's cache status in
                        // the status line.
                        updateCacheStatus(item.uri);

                        // Only restore the saved position when this track isn't the one loaded in the player
                        boolean isSamePlaylist = false;
                        if(audioService != null) {
                            if(playlist.isSamePlaylist(audioService.getPlaylist()) && audioService.currentIndex == trackIndex) {
                                isSamePlaylist = true;
                            }
                        }
                        if(!isSamePlaylist) {
                            restoreCachedPosition(item.uri);
                        }
                    }
                    // Download, cancel and delete visibility all need the cache service, which is
                    // now available.
                    updateOptionsMenuItems();
                }
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            cacheBound = false;
            cacheService = null;
        }
    };

    /**
     * Lets the cache's status override the playback status unless the cache reports NONE. For
     * example, a DOWNLOADED file with fallback PLAYING shows DOWNLOADED, while a NONE status with
     * fallback STOPPED shows STOPPED. With the cache unbound, the fallback is always used.
     */
    private CacheItem.CacheStatus resolveCacheStatus(String uri, CacheItem.CacheStatus status) {
        CacheItem.CacheStatus cacheStatus = (cacheService != null) ? cacheService.getStatus(uri) : CacheItem.CacheStatus.NONE;
        return (cacheStatus != CacheItem.CacheStatus.NONE) ? cacheStatus : status;
    }

    /**
     * Skips ids already present, so an entry is never added twice to the same menu.
     */
    private static void addMenuItem(ContextMenu menu, int menuId, int stringId) {
        if(menu.findItem(menuId) == null) {
            menu.add(Menu.NONE, menuId, Menu.NONE, stringId);
        }
    }

    /**
     * STOPPED and READY blank the status line; every other status shows its own label.
     */
    private void updateStatusText(CacheItem.CacheStatus status) {
        if(statusText == null)
            statusText = (TextView)findViewById(R.id.status_text);
        if(statusText == null) return;

        if(status == CacheItem.CacheStatus.STOPPED || status == CacheItem.CacheStatus.READY) {
            statusText.setText("");
        } else {
            statusText.setText(status.getLabel(this));
        }
    }

    /**
     * The branches are checked in order: local files and assets play directly, live streams and
     * items that cannot be downloaded do nothing, then a missing cache service gives a toast.
     * After that come cached items, stream mode, and finally queueing a download.
     */
    private void startPlayback(PlayerType playerType) {
        // Nothing happens without a playlist or for an index the playlist rejects, so every branch
        // below may assume trackIndex is valid.
        if(playlist == null || !playlist.isValidIndex(trackIndex)) return;

        // The player is given this playlist before the PLAY intent, so TRACK_INDEX refers to this
        // playlist; auto-play is switched on.
        if(audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.playerType = 2;
            audioService.setAutoPlay(true);
        }

        AudioItem item = playlist.getItem(trackIndex);
        if(item == null) return;
        // Local files and assets go straight to the player, with no cache lookup.
        if(item.isLocalFile() || item.isAsset()) {
            Intent playIntent = new Intent("com.mivorio.dev468896.app500418.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
            playIntent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", trackIndex);
            playIntent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
            // The start point is the seek bar's progress in milliseconds. It is also stored in the
            // cache so the track resumes there later.
            int seekPosition = getSeekPosition();
            playIntent.putExtra("com.mivorio.dev468896.app500418.extra.SEEK_TO", seekPosition);
            if(cacheService != null) {
                cacheService.setPosition(item.uri, seekPosition);
            }
            updateStatusText(CacheItem.CacheStatus.PLAYING);
            startAudioService(playIntent);
        } else if(item.isLiveStream() || !item.isDownloadable()) {
            // Nothing to play for these items
        } else if(cacheService == null) {
            Toast.makeText(this, R.string.error_unable_to_access_cache, Toast.LENGTH_LONG).show();
        } else if(cacheService.isCached(item.uri)) {
            Intent playIntent = new Intent("com.mivorio.dev468896.app500418.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
            playIntent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", trackIndex);
            playIntent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
            int seekPosition = getSeekPosition();
            playIntent.putExtra("com.mivorio.dev468896.app500418.extra.SEEK_TO", seekPosition);
            cacheService.setPosition(item.uri, seekPosition);
            CacheItem.CacheStatus status = CacheItem.CacheStatus.PLAYING;
            // The status starts as PLAYING for a cached file. It shows STREAMING only when the
            // player's current item has this uri and reports that it is streaming.
            boolean isCurrent = (audioService != null);
            if(isCurrent) {
                AudioItem currentItem = audioService.getCurrentItem();
                isCurrent = isCurrentFile(currentItem.uri);
            }
            if(isCurrent && audioService.isStreaming()) {
                status = CacheItem.CacheStatus.STREAMING;
            }
            updateStatusText(status);
            startAudioService(playIntent);
        } else if(playerType == PlayerType.STREAM) {
            Intent playIntent = new Intent("com.mivorio.dev468896.app500418.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
            playIntent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", trackIndex);
            playIntent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
            int seekPosition = getSeekPosition();
            playIntent.putExtra("com.mivorio.dev468896.app500418.extra.SEEK_TO", seekPosition);
            cacheService.setPosition(item.uri, seekPosition);
            CacheItem.CacheStatus status = CacheItem.CacheStatus.STREAMING;
            boolean isCurrent = (audioService != null);
            if(isCurrent) {
                AudioItem currentItem = audioService.getCurrentItem();
                isCurrent = isCurrentFile(currentItem.uri);
            }
            if(isCurrent && audioService.isPlayingLocalFile()) {
                status = CacheItem.CacheStatus.PLAYING;
            }
            updateStatusText(status);
            startAudioService(playIntent);
        } else if(isDownloadable(item.uri)) {
            String uri = item.uri;
            if(uri == null || uri.length() == 0) return;

            if(!StorageUtils.isStorageAvailable()) {
                Toast.makeText(this, R.string.error_external_storage_not_available, Toast.LENGTH_LONG).show();
                return;
            }
            // The current seek position is saved before queueing, so later playback of the
            // downloaded file can start from it.
            cacheService.setPosition(item.uri, getSeekPosition());
            // download is called with true here, and the context-menu download with false,
            // each choosing its own mode for download. A false return value means the
            // download could not be queued.
            if(!cacheService.download(uri, true)) {
                Toast.makeText(this, R.string.error_unable_to_start_download, Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Exactly one of play and pause is visible. The container's click runs the other action: with
     * isPlaying true, pause shows and a tap on the container pauses; with false, play shows and a
     * tap starts playback.
     */
    private void updatePlayPauseButtons(boolean isPlaying) {
        if(playButton == null) {
            playButton = (ImageButton)findViewById(R.id.play);
        }
        if(pauseButton == null) {
            pauseButton = (ImageButton)findViewById(R.id.pause);
        }
        if(buttonsView == null) {
            buttonsView = findViewById(R.id.buttons);
        }

        if(buttonsView != null) {
            buttonsView.setOnClickListener(isPlaying ? pauseClickListener : playClickListener);
        }
        if(playButton != null) {
            playButton.setVisibility((isPlaying) ? View.GONE : View.VISIBLE);
        }
        if(pauseButton != null) {
            pauseButton.setVisibility((isPlaying) ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Starts playback in the mode chosen in preferences.
     */
    final class PlayClickListener implements ImageButton.OnClickListener {
        @Override
        public void onClick(View v) {
            startPlayback(playerMode);
            getString(R.string.Podcast_1604905812_9539f946bf_activity_title);
        }
    }

    /**
     * Pauses only when the player is on this screen's track; pausePlayback checks this.
     */
    final class PauseClickListener implements ImageButton.OnClickListener {
        @Override
        public void onClick(View v) {
            pausePlayback();
        }
    }

    /**
     * True for any status outside QUEUED, DOWNLOADING, DOWNLOADED and PLAYING, such as NONE,
     * STREAMING, PAUSED, CANCELLED or ERROR. False whenever the cache service isn't bound.
     */
    private boolean isDownloadable(String uri) {
        if(cacheService == null) return false;

        CacheItem.CacheStatus status = cacheService.getStatus(uri);
        if(status == CacheItem.CacheStatus.QUEUED || status == CacheItem.CacheStatus.DOWNLOADING
                || status == CacheItem.CacheStatus.DOWNLOADED || status == CacheItem.CacheStatus.PLAYING)
            return false;

        return true;
    }

    /**
     * True only for DOWNLOADING; a file that is merely QUEUED gives false.
     */
    private boolean isDownloading(String uri) {
        if(cacheService == null) return false;

        CacheItem.CacheStatus status = cacheService.getStatus(uri);
        if(status == CacheItem.CacheStatus.DOWNLOADING)
            return true;

        return false;
    }

    /**
     * Counts both QUEUED and DOWNLOADING, so cancel is offered before bytes start arriving as well
     * as during the transfer.
     */
    private boolean isQueued(String uri) {
        if(cacheService == null) return false;

        CacheItem.CacheStatus status = cacheService.getStatus(uri);
        if(status == CacheItem.CacheStatus.QUEUED || status == CacheItem.CacheStatus.DOWNLOADING)
            return true;

        return false;
    }

    /**
     * Makes newIndex the shown episode and fills in every detail view from its item. An index with
     * no item leaves trackIndex and the views unchanged. It ends by syncing seek bar, menus and
     * play state, so it is safe to call again for the same index.
     */
    private void showTrack(int newIndex) {
        if(playlist == null) return;

        AudioItem item = playlist.getItem(newIndex);
        if(item == null) return;

        trackIndex = newIndex;
        String title = item.title;
        String description = item.description;
        String date = "";
        // A parseable date is shown relative to now at minute resolution with abbreviated units
        // and months. A date that fails to parse is shown as its raw text, and an empty date hides
        // the date view.
        if(item.date != null && item.date.length() > 0) {
            Date parsedDate = DateParser.parse(item.date);
            Date now = new Date();
            if(parsedDate != null) {
                CharSequence relativeDate = DateUtils.getRelativeTimeSpanString(parsedDate.getTime(), now.getTime(), DateUtils.MINUTE_IN_MILLIS, DateUtils.FORMAT_ABBREV_RELATIVE | DateUtils.FORMAT_ABBREV_MONTH);
                date = relativeDate.toString();
            } else {
                date = item.date;
            }
        }
        String artist = "";

        TextView titleText = (TextView)findViewById(R.id.title_text);
        if(titleText != null) titleText.setText(title);

        TextView trackText = (TextView)findViewById(R.id.track_text);
        // Shows the one-based position; for example, index 0 in a five-item playlist gives x_of_y
        // filled with 1 and 5.
        if(trackIndex != -1 && playlist != null) {
            String trackDescription = getString(R.string.x_of_y, trackIndex + 1, playlist.size());
            if(trackText != null) {
                trackText.setText(trackDescription);
                trackText.setVisibility(View.VISIBLE);
            }
        } else {
            if(trackText != null) trackText.setVisibility(View.GONE);
        }

        TextView dateText = (TextView)findViewById(R.id.date_text);
        if(date != null && date.length() > 0) {
            if(dateText != null) {
                dateText.setText(date);
                dateText.setVisibility(View.VISIBLE);
            }
        } else {
            if(dateText != null) dateText.setVisibility(View.GONE);
        }

        TextView descriptionText = (TextView)findViewById(R.id.description_text);
        // A null description shows the no_description string instead.
        if(descriptionText != null) descriptionText.setText((description != null) ? description : getString(R.string.no_description));

        TextView artistHeading = (TextView)findViewById(R.id.artist_heading);
        View artistLine = findViewById(R.id.artist_line);
        TextView artistText = (TextView)findViewById(R.id.artist_text);
        if(artist.length() > 0) {
            if(artistHeading != null) artistHeading.setVisibility(View.VISIBLE);
            if(artistLine != null) artistLine.setVisibility(View.VISIBLE);
            if(artistText != null) {
                artistText.setText(artist);
                artistText.setVisibility(View.VISIBLE);
            }
        } else {
            if(artistHeading != null) artistHeading.setVisibility(View.GONE);
            if(artistLine != null) artistLine.setVisibility(View.GONE);
            if(artistText != null) artistText.setVisibility(View.GONE);
        }

        // The download progress bar stays visible only while this track's cache status is
        // DOWNLOADING.
        updateCacheStatus(item.uri);
        if(getCacheStatus(item.uri) != CacheItem.CacheStatus.DOWNLOADING) hideDownloadProgress();

        // item.duration times 1000 becomes the seek bar's max; for example, 1800 becomes 1800000,
        // the millisecond scale of the positions shown through formatMilliseconds. A duration of 0
        // or less leaves the previous max and total time as they were.
        if(item.duration > 0) {
            String durationString = FormatUtils.formatDuration(item.duration);
            setTotalTime(durationString);
            SeekBar timeBar = getSeekBar();
            if(timeBar != null) timeBar.setMax(item.duration * 1000);
        }
        // The stored position is applied first. updatePlaybackUi then overrides buttons and status
        // with the player's live state when the service is bound.
        restoreCachedPosition(item.uri);
        updateGotoTrackItem();
        updateOptionsMenuItems();
        // Ensure that the correct state is applied
        updatePlaybackUi();

        getString(R.string.Podcast_1604905812_9539f946bf_activity_title);
        new StringBuilder("Podcast (").append(ActivityUtils.getActivityTitle(this, storedId)).append(")");
    }

    /**
     * Compares with the uri of the track shown here; null or empty input is always false, so the
     * "" that getCurrentFilePath returns with no item never matches.
     */
    private boolean isCurrentFile(String uri) {
        return (uri != null && uri.length() > 0) ? uri.equals(getCurrentFilePath()) : false;
    }

    /**
     * NONE when the cache service isn't bound; otherwise whatever the cache reports for the uri.
     */
    private CacheItem.CacheStatus getCacheStatus(String uri) {
        CacheItem.CacheStatus status = (cacheService != null) ? cacheService.getStatus(uri) : CacheItem.CacheStatus.NONE;
        return status;
    }

    /**
     * Writes free text such as "buffering", byte counts or error messages, unlike
     * updateStatusText, which writes a status label.
     */
    private void setStatusMessage(String status) {
        if(statusText == null)
            statusText = (TextView)findViewById(R.id.status_text);
        if(statusText != null) {
            statusText.setText(status);
        }
    }

    /**
     * Does nothing while the cache is unbound, so the status line keeps its last text.
     */
    private void updateCacheStatus(String uri) {
        if(cacheService != null) {
            CacheItem.CacheStatus status = cacheService.getStatus(uri);
            updateStatusText(status);
        }
    }

    /**
     * A stored position above 0 moves the seek bar and current-time text to it, for example 65000
     * through formatMilliseconds. Any other value resets both to the start. Without the cache
     * service nothing changes.
     */
    private void restoreCachedPosition(String uri) {
        if(cacheService != null) {
            int position = cacheService.getPosition(uri);
            if(position > 0) {
                SeekBar timeBar = getSeekBar();
                if(timeBar != null) {
                    timeBar.setProgress(position);
                    String posString = FormatUtils.formatMilliseconds(position);
                    setCurrentTime(posString);
                }
            } else {
                resetSeekBar();
            }
        }
    }

    /**
     * The total-time view is looked up on first use and cached.
     */
    private void setTotalTime(String value) {
        if(totalTimeText == null) {
            totalTimeText = (TextView)findViewById(R.id.time_total);
        }
        if(totalTimeText != null) {
            totalTimeText.setText(value);
        }
    }

    /**
     * Same lazy lookup for the current-time view, which the blink timer and startBlinking also
     * use.
     */
    private void setCurrentTime(String value) {
        if(currentTimeText == null) {
            currentTimeText = (TextView)findViewById(R.id.time_current);
        }
        if(currentTimeText != null) {
            currentTimeText.setText(value);
        }
    }

    /**
     * Lazy lookup; returns null if the layout has no seek bar.
     */
    private SeekBar getSeekBar() {
        if(seekBar == null) {
            seekBar = (SeekBar)findViewById(R.id.seekbar);
        }
        return seekBar;
    }

    /**
     * True when the player holds this playlist, whichever track it is on.
     */
    private boolean isPlaylistActive() {
        return audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
    }

    /**
     * Reads only the playlist's current index, so it works without a bound service.
     */
    private boolean isCurrentTrack() {
        boolean isCurrent = (playlist != null && playlist.getCurrentIndex() == trackIndex);
        return isCurrent;
    }

    /**
     * True when the player holds this playlist and is on this screen's track, whether playing,
     * paused or stopped.
     */
    private boolean isPlayingCurrentTrack() {
        return audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()) && audioService.currentIndex == trackIndex;
    }

    /**
     * Acts only when the player is on this track. The cache entry is marked PAUSED first, then the
     * PAUSE action is sent as a service intent rather than through the binder.
     */
    private void pausePlayback() {
        if(audioService != null && playlist != null && (playlist.isSamePlaylist(audioService.getPlaylist()) && audioService.currentIndex == trackIndex)) {
            if(cacheService != null) {
                cacheService.setStatus(getCurrentFilePath(), CacheItem.CacheStatus.PAUSED);
            }
            Intent pauseIntent = new Intent("com.mivorio.dev468896.app500418.audio.action.PAUSE", null, getApplicationContext(), AudioService.class);
            startService(pauseIntent);
        }
    }

    /**
     * The blink timer is a field, so this is safe to call at any point in the lifecycle.
     */
    private void stopBlinking() {
        if(blinker != null) blinker.stop();
    }

    /**
     * Needs the current-time view to have been looked up already; the view is made visible before
     * blinking starts.
     */
    private void startBlinking() {
        if(blinker != null && currentTimeText != null) {
            blinker.start();
            currentTimeText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Milliseconds from the seek bar, or 0 without one; this is the position every play and
     * download request starts from.
     */
    private int getSeekPosition() {
        SeekBar timeBar = getSeekBar();
        return timeBar != null ? timeBar.getProgress() : 0;
    }

    /**
     * The uri of the item at trackIndex, or "" when there is no playlist or item. Receivers
     * compare their uri extras against this value.
     */
    private String getCurrentFilePath() {
        String path = "";
        if(playlist != null) {
            AudioItem item = playlist.getItem(trackIndex);
            if(item != null) path = item.uri;
        }
        return path;
    }

    /**
     * The progress bar is looked up on first use and cached.
     */
    private void hideDownloadProgress() {
        if(downloadProgress == null)
            downloadProgress = (ProgressBar)findViewById(R.id.download_progress);
        if(downloadProgress != null) downloadProgress.setVisibility(View.GONE);
    }

    /**
     * Shows goto-track when the player holds this playlist but this screen shows a different
     * track. The menu is redrawn only when visibility actually changes, which avoids a redraw for
     * every state broadcast.
     */
    private void updateGotoTrackItem() {
        if(gotoTrackItem != null) {
            boolean isVisible = gotoTrackItem.isVisible();
            boolean shouldShow = (audioService != null && trackIndex != -1 && isPlaylistActive() && !isCurrentTrack());
            if(isVisible != shouldShow)  {
                gotoTrackItem.setVisible(shouldShow);
                supportInvalidateOptionsMenu();
            }
        }
    }

    /**
     * Syncs download, cancel and delete with the cache state of the shown track, redrawing once at
     * the end only if at least one item changed. All three are hidden while the cache or playlist
     * is missing.
     */
    private void updateOptionsMenuItems() {
        boolean requestRefresh = false;
        if(cacheService == null || playlist == null) {
            if(downloadItem != null && downloadItem.isVisible()) {
                downloadItem.setVisible(false);
                requestRefresh = true;
            }
            if(cancelDownloadItem != null && cancelDownloadItem.isVisible()) {
                cancelDownloadItem.setVisible(false);
                requestRefresh = true;
            }
            if(deleteItem != null && deleteItem.isVisible()) {
                deleteItem.setVisible(false);
                requestRefresh = true;
            }
        } else {
            String path = getCurrentFilePath();
            AudioItem item = playlist.getItem(trackIndex);
            // Only a downloadable item that isn't cached yet can offer download or cancel.
            boolean notCached = (item != null && item.isDownloadable() && !cacheService.isCached(path));
            if(downloadItem != null) {
                boolean isVisible = downloadItem.isVisible();
                boolean shouldShow = (notCached && isDownloadable(path));
                if(isVisible != shouldShow)  {
                    downloadItem.setVisible(shouldShow);
                    requestRefresh = true;
                }
            }
            if(cancelDownloadItem != null) {
                boolean isVisible = cancelDownloadItem.isVisible();
                boolean shouldShow = (notCached && isDownloading(path));
                if(isVisible != shouldShow)  {
                    cancelDownloadItem.setVisible(shouldShow);
                    requestRefresh = true;
                }
            }
            if(deleteItem != null) {
                boolean isVisible = deleteItem.isVisible();
                // Delete is offered only for a file that is already cached, which excludes the
                // download and cancel cases.
                boolean shouldShow = (notCached) ? false : cacheService.isCached(getCurrentFilePath());
                if(isVisible != shouldShow)  {
                    deleteItem.setVisible(shouldShow);
                    requestRefresh = true;
                }
            }
        }
        if(requestRefresh) supportInvalidateOptionsMenu();
    }

    /**
     * Applies the player's current state the same way the STATE_CHANGED broadcast does, so the
     * screen is correct without waiting for the next broadcast. Does nothing until the player is
     * bound.
     */
    private void updatePlaybackUi() {
        if(audioService == null) return;

        updatePlayPauseButtons(audioService.isPlaying());

        AudioService.PlaybackState playbackState = audioService.getState();
        if(playbackState == AudioService.PlaybackState.Playing) {
            setupSeekBar();
            startBlinking();
            updateStatusText(resolveCacheStatus(getCurrentFilePath(), CacheItem.CacheStatus.PLAYING));
        } else if(playbackState == AudioService.PlaybackState.Paused) {
            stopBlinking();
            updateStatusText(CacheItem.CacheStatus.PAUSED);
        } else if(playbackState == AudioService.PlaybackState.Stopped) {
            resetSeekBar();
            startBlinking();
            updateStatusText(resolveCacheStatus(getCurrentFilePath(), CacheItem.CacheStatus.STOPPED));
        } else if(playbackState == AudioService.PlaybackState.Preparing) {
            startBlinking();
            if(playlist != null) {
                AudioItem item = playlist.getItem(trackIndex);
                // The buffering text is shown only for a network track that is neither local nor
                // cached.
                if(item != null && item.isDownloadable() && (cacheService == null || !cacheService.isCached(item.uri))) {
                    setStatusMessage(getString(R.string.buffering));
                }
            }
        }
    }

    /**
     * Polls the player once a second. It reads the seekBar field directly, so polling ends once
     * onStop clears it. The position is shown only while the player is on this track; a paused
     * player gets one last update and no further repost.
     */
    private Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            SeekBar timeBar = seekBar;
            if(timeBar != null && audioService != null && (audioService.isPlaying() || audioService.isPaused())) {
                boolean isSamePlaylist = false;
                if(playlist != null && playlist.isSamePlaylist(audioService.getPlaylist())) {
                    isSamePlaylist = true;
                }
                boolean isSameTrackIndex = false;
                if(isSamePlaylist && audioService.currentIndex == trackIndex) {
                    isSameTrackIndex = true;
                }
                if(isSameTrackIndex) {
                    int position = audioService.getPosition();
                    if(position > 0) {
                        timeBar.setProgress(position);
                        String posString = FormatUtils.formatMilliseconds(position);
                        setCurrentTime(posString);
                    } else {
                        timeBar.setProgress(0);
                        setCurrentTime("0:00");
                    }
                }
                // Keep polling the position while playing
                if(audioService.isPlaying()) {
                    // Reposting on the seek bar keeps the loop going only as long as playback
                    // continues.
                    timeBar.postDelayed(progressUpdater, 1000);
                }
            }
        }
    };

    /**
     * Moves the bar to 0 and the time text to "0:00", without changing the max or the total time.
     */
    private void resetSeekBar() {
        if(seekBar == null)
            seekBar = (SeekBar)findViewById(R.id.seekbar);
        if(seekBar != null) {
            seekBar.setProgress(0);
        }
        setCurrentTime("0:00");
    }

    /**
     * Always repeats the lookup, since onStop may have cleared the field. A prepared player on
     * this track supplies duration, position and total time and starts polling. Otherwise the
     * cache's stored position is used, or 0. The slider listener and play or pause buttons are set
     * each time.
     */
    private void setupSeekBar() {
        seekBar = (SeekBar)findViewById(R.id.seekbar);
        SeekBar timeBar = seekBar;
        if(timeBar != null && audioService != null) {
            boolean isSamePlaylist = false;
            if(playlist != null && playlist.isSamePlaylist(audioService.getPlaylist())) {
                isSamePlaylist = true;
            }
            boolean isSameTrackIndex = false;
            if(isSamePlaylist && audioService.currentIndex == trackIndex) {
                isSameTrackIndex = true;
            }
            if(audioService.isPrepared() && isSameTrackIndex) {
                timeBar.setMax(audioService.getDuration());
                int position = audioService.getPosition();
                if(position > 0) {
                    timeBar.setProgress(position);
                    String posString = FormatUtils.formatMilliseconds(position);
                    setCurrentTime(posString);
                } else {
                    timeBar.setProgress(0);
                    setCurrentTime("0:00");
                }
                int duration = audioService.getDuration();
                String durationString = duration > 0 ? FormatUtils.formatMilliseconds(duration) : "0:00";
                setTotalTime(durationString);
                if(audioService.isPlaying()) {
                    timeBar.postDelayed(progressUpdater, 1000);
                }
            } else {
                AudioItem item = null;
                if(playlist != null) item = playlist.getItem(trackIndex);
                if(cacheService != null && item != null) {
                    int position = cacheService.getPosition(item.uri);
                    if(position > 0) {
                        timeBar.setProgress(position);
                        String posString = FormatUtils.formatMilliseconds(position);
                        setCurrentTime(posString);
                    } else {
                        timeBar.setProgress(0);
                        setCurrentTime("0:00");
                    }
                } else {
                    // No cache or item: only the bar goes to 0; the time text is left as it is.
                    timeBar.setProgress(0);
                }
            }
            timeBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // If the user changes the slider, seek to the new position
                    if(fromUser && audioService != null) {
                        boolean isSamePlaylist = false;
                        if(playlist != null && playlist.isSamePlaylist(audioService.getPlaylist())) {
                            isSamePlaylist = true;
                        }
                        boolean isSameTrackIndex = false;
                        if(isSamePlaylist && audioService.currentIndex == trackIndex) {
                            isSameTrackIndex = true;
                        }
                        if(isSameTrackIndex) {
                            audioService.seekTo(progress);
                        }
                        String posString = FormatUtils.formatMilliseconds(progress);
                        setCurrentTime(posString);
                        if(cacheService != null) {
                            cacheService.setPosition(getCurrentFilePath(), progress);
                        }
                    }
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {

                }
            });
            updatePlayPauseButtons(audioService.isPlaying() && isSameTrackIndex);
        }
    }

    /**
     * Context-menu ids; they only need to be distinct from one another, since they are matched in
     * onContextItemSelected.
     */
    private static final int AUDIO_CONTEXT_DOWNLOAD_PLAY = 11;
    private static final int AUDIO_CONTEXT_DOWNLOAD = 12;
    private static final int AUDIO_CONTEXT_CANCEL_DOWNLOAD = 13;
    private static final int AUDIO_CONTEXT_PLAY_ONLINE = 14;
    private static final int AUDIO_CONTEXT_PLAY_OFFLINE = 15;
    private static final int AUDIO_CONTEXT_PAUSE = 16;
    private static final int AUDIO_CONTEXT_STOP = 17;
    private static final int AUDIO_CONTEXT_REWIND = 18;
    private static final int AUDIO_CONTEXT_DELETE = 19;
    
    /**
     * Builds the long-press menu for the play, pause and button views. The header is always set,
     * but no items are added until both the cache service and the playlist exist. Uncached network
     * tracks get download, cancel and stream entries; cached or local tracks get play. Rewind and
     * delete depend only on seek position and cache state.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        if(menu == null) return;
        menu.setHeaderTitle(R.string.audio_context_menu_title);
        if(cacheService == null || playlist == null) return;
        
        AudioItem item = playlist.getItem(trackIndex);
        // Same notCached rule as the options menu: a downloadable item whose uri isn't cached.
        boolean notCached = (item != null && item.isDownloadable() && !cacheService.isCached(getCurrentFilePath()));
        if(notCached) {
            if(downloadsEnabled && isDownloadable(getCurrentFilePath())) {
                addMenuItem(menu, AUDIO_CONTEXT_DOWNLOAD_PLAY, R.string.audio_context_menu_download_and_play);
                addMenuItem(menu, AUDIO_CONTEXT_DOWNLOAD, R.string.audio_context_menu_download);
            }
            if(isQueued(getCurrentFilePath())) {
                addMenuItem(menu, AUDIO_CONTEXT_CANCEL_DOWNLOAD, R.string.audio_context_menu_cancel_download);
            }
            // Streaming is offered only while the track isn't already streaming, downloading,
            // downloaded, playing or paused.
            if(getCacheStatus(getCurrentFilePath()) != CacheItem.CacheStatus.STREAMING
                    && getCacheStatus(getCurrentFilePath()) != CacheItem.CacheStatus.DOWNLOADING
                    && getCacheStatus(getCurrentFilePath()) != CacheItem.CacheStatus.DOWNLOADED
                    && getCacheStatus(getCurrentFilePath()) != CacheItem.CacheStatus.PLAYING
                    && getCacheStatus(getCurrentFilePath()) != CacheItem.CacheStatus.PAUSED) {
                addMenuItem(menu, AUDIO_CONTEXT_PLAY_ONLINE, R.string.audio_context_menu_stream);
            }
            if(isPlayingCurrentTrack() && audioService.isPlaying()) {
                addMenuItem(menu, AUDIO_CONTEXT_PAUSE, R.string.audio_context_menu_pause);
            }
            if(isPlayingCurrentTrack() && (audioService.isPlaying() || audioService.isPaused())) {
                addMenuItem(menu, AUDIO_CONTEXT_STOP, R.string.audio_context_menu_stop);
            }
        } else {
            // With no player bound, isPlayingCurrentTrack is false and the condition below
            // short-circuits, so play is always added here.
            if(audioService == null) {
                if(!isPlayingCurrentTrack() || !audioService.isPlaying()) {
                    addMenuItem(menu, AUDIO_CONTEXT_PLAY_OFFLINE, R.string.audio_context_menu_play);
                }
            } else {
                if(!isPlayingCurrentTrack() || !audioService.isPlaying()) {
                    addMenuItem(menu, AUDIO_CONTEXT_PLAY_OFFLINE, R.string.audio_context_menu_play);
                }
                if(isPlayingCurrentTrack() && audioService.isPlaying()) {
                    addMenuItem(menu, AUDIO_CONTEXT_PAUSE, R.string.audio_context_menu_pause);
                }
                if(isPlayingCurrentTrack() && (audioService.isPlaying() || audioService.isPaused())) {
                    addMenuItem(menu, AUDIO_CONTEXT_STOP, R.string.audio_context_menu_stop);
                }
            }
        }
        // Rewind appears only when the bar is past its start.
        SeekBar timeBar = seekBar;
        if(timeBar != null && timeBar.getProgress() > 0) {
            addMenuItem(menu, AUDIO_CONTEXT_REWIND, R.string.audio_context_menu_rewind);
        }
        // Delete depends only on whether the file is cached, in both branches above.
        if(cacheService.isCached(getCurrentFilePath())) {
            addMenuItem(menu, AUDIO_CONTEXT_DELETE, R.string.audio_context_menu_delete);
        }
    }

    /**
     * Each handled id returns true to consume the selection; any other id goes to the base class.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        switch(item.getItemId()) {
            // Play uses the mode from preferences, while "play online" below always streams.
            case AUDIO_CONTEXT_PLAY_OFFLINE:
                startPlayback(playerMode);
                getString(R.string.Podcast_1604905812_9539f946bf_activity_title);
                return true;
            case AUDIO_CONTEXT_PLAY_ONLINE:
                startPlayback(PlayerType.STREAM);
                getString(R.string.Podcast_1604905812_9539f946bf_activity_title);
                return true;
            case AUDIO_CONTEXT_PAUSE:
                if(isPlayingCurrentTrack()) {
                    pausePlayback();
                }
                return true;
            // When the cache isn't bound, a DELETE intent with the uri starts the cache service to
            // do the work.
            case AUDIO_CONTEXT_DELETE:
                if (cacheService != null) {
                    cacheService.delete(getCurrentFilePath());
                } else {
                    Intent deleteIntent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                    deleteIntent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", getCurrentFilePath());
                    startService(deleteIntent);
                }
                return true;
            // Plain download: false is passed to the binder call, and AUTOPLAY false to the intent
            // fallback.
            case AUDIO_CONTEXT_DOWNLOAD:
                if (cacheService != null) {
                    cacheService.download(getCurrentFilePath(), false);
                } else {
                    Intent downloadIntent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                    downloadIntent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", getCurrentFilePath());
                    downloadIntent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY", false);
                    startService(downloadIntent);
                }
                return true;
            // Download and play: a PendingIntent for this playlist and track, built with a request
            // code from RequestCodes.next, is handed to the cache so it can start playback after
            // the download. The intent fallback sends it as AUTOPLAY_INTENT.
            case AUDIO_CONTEXT_DOWNLOAD_PLAY:
                if (playlist == null) return true;
                AudioItem audioItem = playlist.getItem(trackIndex);
                if(audioItem == null) return true;
                int requestCode = RequestCodes.next();
                String playTitle = audioItem.title;
                PendingIntent resumeIntent = Podcast_1604905812_9539f946bf.buildPlayPendingIntent(this, playlist, trackIndex, playTitle, requestCode);
                if (cacheService != null) {
                    cacheService.download(getCurrentFilePath(), false, true, resumeIntent);
                } else {
                    Intent downloadIntent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                    downloadIntent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", getCurrentFilePath());
                    downloadIntent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY", true);
                    downloadIntent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY_INTENT", resumeIntent);
                    startService(downloadIntent);
                }
                getString(R.string.Podcast_1604905812_9539f946bf_activity_title);
                return true;
            case AUDIO_CONTEXT_CANCEL_DOWNLOAD:
                if (cacheService != null) {
                    cacheService.cancelDownload(getCurrentFilePath());
                }
                return true;
            // Seeks the player to 0 and resets the stored position of the player's current item.
            // The visible bar is reset only when the player is on the track shown here.
            case AUDIO_CONTEXT_REWIND:
                if(isPlaylistActive()) {
                    audioService.seekTo(0);
                    if (cacheService != null) {
                        if (playlist != null) {
                            AudioItem currentItem = playlist.getCurrentItem();
                            if (currentItem != null) {
                                cacheService.setPosition(currentItem.uri, 0);
                            }
                        }
                    }
                    SeekBar timeBar = getSeekBar();
                    if(timeBar != null && isPlayingCurrentTrack()) {
                        timeBar.setProgress(0);
                        setCurrentTime("0:00");
                    }
                }
                return true;
            // Stops through a service intent, and only while the player holds this playlist.
            case AUDIO_CONTEXT_STOP:
                if(isPlaylistActive()) {
                    Intent stopIntent = new Intent("com.mivorio.dev468896.app500418.audio.action.STOP", null, getApplicationContext(), AudioService.class);
                    startService(stopIntent);
                }
                return true;
            default:
                return super.onContextItemSelected(item);
        }
    }

    /**
     * The list comes from a string-array resource, not from code.
     */
    @Override
    public final String[] getActivityClasses() {
        String[] activities = getResources().getStringArray(R.array.activity_000_classes);
        return activities;
    }

    @Override
    protected final String getActivityType() {
        return "Podcast Episode";
    }

    @Override
    protected final String getActivityTitle() {
        return getString(R.string.Podcast_1604905812_9539f946bf_activity_title);
    }

    @Override
    protected final void setContentLayout() {
        setContentView(R.layout.audio_episode_main);
    }

    @Override
    public void onBackPressed() {
        finish();
        super.onBackPressed();
    }

    /**
     * Inflates the controls stub, wires the click handlers and context menus, and finds this
     * screen's activity index. It then restores or reads the track to show, loads the banner,
     * routes the volume keys to music and applies the theme tint.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        broadcastManager = LocalBroadcastManager.getInstance(this);
        setActivityTitle(R.string.Podcast_1604905812_9539f946bf_activity_title);

        // The stub is replaced by the episode controls layout; NO_ID keeps the inflated view from
        // taking a new id.
        ViewStub viewStub = (ViewStub)findViewById(R.id.music_controls);
        if (viewStub != null) {
            viewStub.setLayoutResource(R.layout.episode_controls);
            viewStub.setInflatedId(View.NO_ID);
            View controlsView = viewStub.inflate();
            if (controlsView == null) viewStub.setVisibility(View.GONE);
        }

        // Registering the views makes a long press open the context menu built in
        // onCreateContextMenu.
        if(playButton == null) {
            playButton = (ImageButton)findViewById(R.id.play);
        }
        if(playButton != null) {
            playButton.setOnClickListener(playClickListener);
            registerForContextMenu(playButton);
        }
        if(pauseButton == null) {
            pauseButton = (ImageButton)findViewById(R.id.pause);
        }
        if(pauseButton != null) {
            pauseButton.setOnClickListener(pauseClickListener);
            registerForContextMenu(pauseButton);
        }
        if(buttonsView == null) {
            buttonsView = findViewById(R.id.buttons);
        }
        if(buttonsView != null) {
            registerForContextMenu(buttonsView);
        }

        // Looked up only once per instance; -1 marks "not looked up yet".
        if(storedId == -1) {
            storedId = ActivityUtils.indexOfActivityClass(this, "com.mivorio.dev468896.app500418.Podcast_1604905812_9539f946bf");
        }

        // Check for saved values when the bundle is not empty
        if (savedInstanceState != null) {
            trackIndex = savedInstanceState.getInt(TRACK_KEY);
            if(playlist != null && trackIndex != -1) {
                showTrack(trackIndex);
            }
        }

        // Only when a playlist exists but no track is chosen: the playlist is refreshed from the
        // manager and the intent's TRACK_INDEX is shown. An index of -1 there is ignored by
        // showTrack.
        if(playlist != null && trackIndex == -1) {
            // this will update the UI
            Intent intent = getIntent();
            if(intent != null) {
                int index = intent.getIntExtra("TRACK_INDEX", -1);
                playlist = Podcast_1604905812_9539f946bf_PlaylistManager.getCurrentPlaylist();
                showTrack(index);
            }
        }

        AdLoader.loadBanner(this, (LinearLayout)findViewById(R.id.contentAdLayout));
        // Set the volume controls to the media stream
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        // -1 means "take the color from the theme"; see applyThemeColor.
        applyThemeColor(-1);
    }

    /**
     * A backgroundColor of -1 leaves the controls and header backgrounds as they are; the text and
     * icon color is always passed on to applyThemeColor.
     */
    @Override
    protected final void applyColors(int backgroundColor, int color) {
        if(backgroundColor != -1) {
            this.backgroundColor = backgroundColor;
            LinearLayout controlsLayout = (LinearLayout)findViewById(R.id.music_controls);
            if(controlsLayout != null) controlsLayout.setBackgroundColor(this.backgroundColor);
            LinearLayout headerLayout = (LinearLayout)findViewById(R.id.episode_header);
            if(headerLayout != null) headerLayout.setBackgroundColor(this.backgroundColor);
        }
        applyThemeColor(color);
    }

    /**
     * With -1, the text color is read from the toolbar_theme attribute's themed context; if the
     * attribute isn't found, themeColor keeps its previous value. Any other value is stored as is.
     * The icons are tinted with SRC_IN, so only their shape keeps its place and the color replaces
     * the rest.
     */
    private void applyThemeColor(int color) {
        if(color == -1) {
            // Resolve the theme-specified widget highlight color
            int resId = ThemeUtils.getAttributeResourceId(this, R.attr.toolbar_theme);
            if (resId != 0) {
                color = ThemeUtils.getTextColor(ThemeUtils.getThemedContext(this, resId));
                themeColor = color;
            }
        } else {
            themeColor = color;
        }

        ImageView playPause = (ImageView)findViewById(R.id.play);
        if(playPause != null) {
            playPause.setColorFilter(themeColor, PorterDuff.Mode.SRC_IN);
        }
        playPause = (ImageView)findViewById(R.id.pause);
        if(playPause != null) {
            playPause.setColorFilter(themeColor, PorterDuff.Mode.SRC_IN);
        }

        TextView textView = (TextView)findViewById(R.id.time_current);
        if(textView != null) textView.setTextColor(themeColor);

        textView = (TextView)findViewById(R.id.status_text);
        if(textView != null) textView.setTextColor(themeColor);

        textView = (TextView)findViewById(R.id.time_total);
        if(textView != null) textView.setTextColor(themeColor);

        textView = (TextView)findViewById(R.id.track_text);
        if(textView != null) textView.setTextColor(themeColor);

        textView = (TextView)findViewById(R.id.date_text);
        if(textView != null) textView.setTextColor(themeColor);
    }

    @Override
    public final void loadAds() {
        super.loadAds();

        AdLoader.loadBanner(this, (LinearLayout)findViewById(R.id.contentAdLayout));
    }

    /**
     * Each tick shows or hides the current-time view and flips blinkVisible, so the text
     * alternates between visible and invisible at the timer's rate.
     */
    private BlinkTimer blinker = new BlinkTimer(new Runnable() {
        @Override
        public void run() {
            if(currentTimeText != null) {
                currentTimeText.setVisibility((blinkVisible) ? View.VISIBLE : View.INVISIBLE);
                blinkVisible = !blinkVisible;
            }
        }
    });
    private boolean blinkVisible;
    private int backgroundColor;

    /**
     * The playlist and shown track are set first, so the connection callbacks that follow can
     * compare playlists. Then the player mode is read from preferences, both services are bound,
     * and the three receivers are registered. The final setupSeekBar runs before any connection
     * arrives; each connection callback refreshes it again.
     */
    @Override
    public void onStart() {
        super.onStart();

        if(playlist == null) {
            playlist = Podcast_1604905812_9539f946bf_PlaylistManager.getCurrentPlaylist();
        }
        if(playlist != null) {
            if(trackIndex != -1) {
                showTrack(trackIndex);
            } else {
                // this will update the UI
                Intent intent = getIntent();
                if(intent != null) {
                    int index = intent.getIntExtra("TRACK_INDEX", -1);
                    if(index != -1) {
                        showTrack(index);
                    }
                }
            }
        }

        playerMode = PodcastPreferences.getPlayerType(this);

        // The player is only bound here, not started; it is started by the PLAY intent in
        // startAudioService.
        if(!serviceBound && !bindRequested) {
            bindRequested = true;
            Intent startIntent = new Intent("com.mivorio.dev468896.app500418.audio.action.START", null, getApplicationContext(), AudioService.class);
            startIntent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
            bindService(startIntent, audioConnection, Context.BIND_AUTO_CREATE);
        }
        // The cache is both started and bound, with BIND_IMPORTANT. If it is already bound, the
        // cache-file pair from the connection callback is applied again.
        if(!cacheBound && !cacheBindRequested) {
            cacheBindRequested = true;
            Intent startIntent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.START", null, getApplicationContext(), AudioCacheService.class);
            startService(startIntent);
            bindService(startIntent, cacheConnection, Context.BIND_IMPORTANT | Context.BIND_AUTO_CREATE);
        } else if(cacheBound) {
            if(cacheService != null) {
                cacheService.mergeAndDelete("audio_cache.dat");
                cacheService.setCurrentFile("Podcast_1604905812_9539f946bf_cache.dat");
            }
        }

        // Player broadcasts: state, now-playing text, position, track change and error.
        if(audioReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev468896.app500418.broadcast.STATE_CHANGED");
            filter.addAction("com.mivorio.dev468896.app500418.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.mivorio.dev468896.app500418.broadcast.POSITION_CHANGED");
            filter.addAction("com.mivorio.dev468896.app500418.broadcast.TRACK_CHANGED");
            filter.addAction("com.mivorio.dev468896.app500418.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioReceiver = new AudioServiceReceiver();
            if(audioReceiver != null) broadcastManager.registerReceiver(audioReceiver, filter);
        }
        // Downloader broadcasts: progress, finished, cancelled and error, for the download
        // progress bar and status text.
        if(downloadReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev468896.app500418.FileDownloader.broadcast.DOWNLOADED");
            filter.addAction("com.mivorio.dev468896.app500418.FileDownloader.broadcast.PROGRESS");
            filter.addAction("com.mivorio.dev468896.app500418.FileDownloader.broadcast.CANCELLED");
            filter.addAction("com.mivorio.dev468896.app500418.FileDownloader.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            downloadReceiver = new FileDownloaderReceiver();
            if(downloadReceiver != null) broadcastManager.registerReceiver(downloadReceiver, filter);
        }
        // Cache broadcasts for load, status changes, downloads, deletes, cancels and errors.
        if(cacheReceiver == null) {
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
            if(cacheReceiver != null) broadcastManager.registerReceiver(cacheReceiver, filter);
        }

        setupSeekBar();
    }

    /**
     * Stops the blink timer so its runnable no longer touches this activity's view.
     */
    @Override
    public void onDestroy() {
        if(blinker != null) blinker.stop();
        super.onDestroy();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    // invoked when the activity may be temporarily destroyed, save the instance state here
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(TRACK_KEY, trackIndex);
    }

    /**
     * Keeps references to goto-track, download, cancel and delete so their visibility can be
     * changed later without searching the menu.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.podcast_episode_options_menu, menu);
        gotoTrackItem = menu.findItem(R.id.goto_current_track);

        downloadItem = menu.findItem(R.id.download);
        cancelDownloadItem = menu.findItem(R.id.cancel_download);
        deleteItem = menu.findItem(R.id.delete);

        if(showShareAction) {
            // Have the appropriate buttons only if they are enabled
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

        return super.createOptionsMenu(inflater, menu);
    }

    /**
     * Handles share, rewind, stop, the three download items, goto-track and preferences; anything
     * else goes to the base class.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            // Builds "title (author, album, date) uri" from the shown item, using only the parts
            // present. For example, with author A, no album and a parseable date, it gives "T (A,
            // <short date>) uri"; with none of the three it gives "T uri". A date that doesn't
            // parse is left out.
            case R.id.share: {
                String titleText = "";
                String shareText = getTitle().toString();
                if (playlist != null) {
                    AudioItem current = playlist.getItem(trackIndex);
                    if (current != null) {
                        String title = current.title;
                        String author = current.artist;
                        String message = current.album;
                        String dateValue = current.date;
                        boolean hasAuthor = (author != null && author.length() > 0);
                        boolean hasMessage = (message != null && message.length() > 0);
                        boolean hasDate = (dateValue != null && dateValue.length() > 0);
                        if (hasAuthor || hasMessage || hasDate) {
                            title += " (";
                            if (hasAuthor) {
                                title += author;
                                if (hasMessage) title += ", " + message;
                                if (hasDate) {
                                    Date parsedDate = DateParser.parse(dateValue);
                                    if (parsedDate != null) {
                                        title += ", " + DateUtils.formatDateTime(this, parsedDate.getTime(), DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE);
                                    }
                                }
                            } else if (hasMessage) {
                                title += message;
                                if (hasDate) {
                                    Date parsedDate = DateParser.parse(dateValue);
                                    if (parsedDate != null) {
                                        title += ", " + DateUtils.formatDateTime(this, parsedDate.getTime(), DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE);
                                    }
                                }
                            } else if (hasDate) {
                                Date parsedDate = DateParser.parse(dateValue);
                                if (parsedDate != null) {
                                    title += DateUtils.formatDateTime(this, parsedDate.getTime(), DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE);
                                }
                            }
                            title += ")";
                        }
                        titleText = title + " " + current.uri;
                    }
                    shareText = titleText;
                }
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.listening_to, shareText));
                startActivity(intent);
                return true;
            }
            // Same rewind steps as the context-menu entry.
            case R.id.rewind:
                if(isPlaylistActive()) {
                    audioService.seekTo(0);
                    if (cacheService != null) {
                        if (playlist != null) {
                            AudioItem currentItem = playlist.getCurrentItem();
                            if (currentItem != null) {
                                cacheService.setPosition(currentItem.uri, 0);
                            }
                        }
                    }
                    SeekBar timeBar = getSeekBar();
                    if(timeBar != null && isPlayingCurrentTrack()) {
                        timeBar.setProgress(0);
                        setCurrentTime("0:00");
                    }
                }
                return true;
            case R.id.stop:
                if(isPlaylistActive())
                    startService(new Intent("com.mivorio.dev468896.app500418.audio.action.STOP", null, getApplicationContext(), AudioService.class));
                return true;
            case R.id.cancel_download:
                if (cacheService != null) {
                    cacheService.cancelDownload(getCurrentFilePath());
                }
                return true;
            case R.id.delete:
                if(cacheService != null) {
                    cacheService.delete(getCurrentFilePath());
                } else {
                    Intent deleteIntent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                    deleteIntent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", getCurrentFilePath());
                    startService(deleteIntent);
                }
                return true;
            case R.id.download:
                if (cacheService != null) {
                    cacheService.download(getCurrentFilePath(), false);
                } else {
                    Intent downloadIntent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                    downloadIntent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", getCurrentFilePath());
                    downloadIntent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY", false);
                    startService(downloadIntent);
                }
                return true;
            // Jumps to the playlist's current track, or shows a toast when there is no playlist or
            // no current index.
            case R.id.goto_current_track:
                Playlist currentPlaylist = this.playlist;
                if(currentPlaylist != null) {
                    int currentIndex = currentPlaylist.getCurrentIndex();
                    if(currentIndex != -1) {
                        showTrack(currentIndex);
                        return true;
                    } else {
                        // Show that there is no current track
                        Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                        return true;
                    }
                } else {
                    // Show that there is no playlist
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    return true;
                }
            case R.id.preferences:
                Intent preferences = new Intent(this, PodcastPreferences.class);
                startActivity(preferences);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Recomputes every item's visibility each time the menu is prepared. Goto-track shows when the
     * player holds this playlist and its current index differs from the shown one; for example,
     * current 3 and shown 1 show it, and 3 and 3 hide it. Cancel follows isQueued here, so it
     * covers QUEUED as well as DOWNLOADING.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        if(gotoTrackItem != null) {
            if(playlist != null && audioService != null) {
                boolean isMatching = playlist.isSamePlaylist(audioService.getPlaylist());
                int playlistIndex = playlist.getCurrentIndex();
                gotoTrackItem.setVisible(isMatching && (playlistIndex != -1) && (playlistIndex != trackIndex));
            } else {
                gotoTrackItem.setVisible(false);
            }
        }

        if(!downloadsEnabled || cacheService == null || playlist == null) {
            if(downloadItem != null) downloadItem.setVisible(false);
            if(cancelDownloadItem != null) cancelDownloadItem.setVisible(false);
            if(deleteItem != null) deleteItem.setVisible(false);
        } else {
            String path = getCurrentFilePath();
            AudioItem item = playlist.getItem(trackIndex);
            boolean notCached = (item != null && item.isDownloadable() && !cacheService.isCached(path));
            if(downloadItem != null)
                downloadItem.setVisible(notCached && isDownloadable(path));
            if(cancelDownloadItem != null)
                cancelDownloadItem.setVisible(notCached && isQueued(path));
            if(deleteItem != null)
                deleteItem.setVisible((notCached) ? false : cacheService.isCached(getCurrentFilePath()));
        }

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onPause() {
        super.onPause();
    }
    
    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Replaces the stored intent so later getIntent calls see it, takes the manager's current
     * playlist if there is one, and shows TRACK_INDEX when it isn't -1.
     */
    @Override
    public void onNewIntent(Intent intent) {
        if(intent != null) {
            // Ensure the latest up-to-date copy of the intent is stored
            setIntent(intent);
            Playlist currentPlaylist = Podcast_1604905812_9539f946bf_PlaylistManager.getCurrentPlaylist();
            if(currentPlaylist != null) playlist = currentPlaylist;

            int newIndex = intent.getIntExtra("TRACK_INDEX", -1);
            if(newIndex != -1) showTrack(newIndex);
        }
    }

    /**
     * Undoes everything onStart set up: releases and unbinds both services and unregisters the
     * three receivers, resetting each flag so the next onStart binds and registers again. The
     * cached status and seek bar views are cleared, which also ends progressUpdater's polling.
     */
    @Override
    public void onStop() {
        super.onStop();

        // The cache service is released before its connection is unbound, while the reference is
        // still set.
        AudioCacheService.release(this, cacheService);
        if(serviceBound || bindRequested) {
            unbindService(audioConnection);
            serviceBound = false;
            bindRequested = false;
            audioService = null;
        }
        if(cacheBound) {
            unbindService(cacheConnection);
            cacheBound = false;
            cacheBindRequested = false;
            cacheService = null;
        }

        if(audioReceiver != null) {
            broadcastManager.unregisterReceiver(audioReceiver);
            audioReceiver = null;
        }
        if(downloadReceiver != null) {
            broadcastManager.unregisterReceiver(downloadReceiver);
            downloadReceiver = null;
        }
        if(cacheReceiver != null) {
            broadcastManager.unregisterReceiver(cacheReceiver);
            cacheReceiver = null;
        }

        statusText = null;
        seekBar = null;
    }

    /**
     * Handles player broadcasts. A state change is applied only when it comes from player type 2
     * and its current item matches this playlist's current item on the shown track; otherwise the
     * screen shows play, resets the bar and blinks. Position updates are applied and stored only
     * for this track's uri, and a track change moves the screen along while the player holds this
     * playlist.
     */
    public class AudioServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if("com.mivorio.dev468896.app500418.broadcast.STATE_CHANGED".equals(action)) {
                String stateValue = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.STATE");
                int playerType = intent.getIntExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 0);
                AudioItem currentItem = intent.getParcelableExtra("com.mivorio.dev468896.app500418.extra.CURRENT_ITEM");
                // The STATE extra has to be the exact name of a PlaybackState constant, because
                // Enum.valueOf throws for anything else.
                if(playerType == 2 && playlist != null && currentItem != null && playlist.getCurrentIndex() == trackIndex && currentItem.isSameAs(playlist.getCurrentItem())) {
                    updatePlayPauseButtons(AudioService.PlaybackState.valueOf(stateValue) == AudioService.PlaybackState.Playing);
                } else {
                    resetSeekBar();
                    updatePlayPauseButtons(false);
                    startBlinking();
                    return;
                }

                AudioService.PlaybackState playbackState = AudioService.PlaybackState.valueOf(stateValue);
                if(playbackState == AudioService.PlaybackState.Playing) {
                    setupSeekBar();
                    startBlinking();
                    updateStatusText(resolveCacheStatus(getCurrentFilePath(), CacheItem.CacheStatus.PLAYING));
                } else if(playbackState == AudioService.PlaybackState.Paused) {
                    stopBlinking();
                    updateStatusText(CacheItem.CacheStatus.PAUSED);
                } else if(playbackState == AudioService.PlaybackState.Stopped) {
                    resetSeekBar();
                    startBlinking();
                    updateStatusText(resolveCacheStatus(getCurrentFilePath(), CacheItem.CacheStatus.STOPPED));
                } else if(playbackState == AudioService.PlaybackState.Preparing) {
                    startBlinking();
                    if(playlist != null) {
                        AudioItem item = playlist.getItem(trackIndex);
                        if(item != null && item.isDownloadable() && (cacheService == null || !cacheService.isCached(item.uri))) {
                            setStatusMessage(getString(R.string.buffering));
                        }
                    }
                    // Preparing ends here, so the goto-track update below runs only for Playing.
                    return;
                }
                playbackState = AudioService.PlaybackState.valueOf(stateValue);
                if(playbackState == AudioService.PlaybackState.Playing) {
                    updateGotoTrackItem();
                }
            } else if("com.mivorio.dev468896.app500418.broadcast.POSITION_CHANGED".equals(action)) {
                // The position is shown and also stored in the cache, so a later play or restore
                // starts from the last position the player reported.
                String filePath = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FILE");
                if(isCurrentFile(filePath)) {
                    int position = intent.getIntExtra("com.mivorio.dev468896.app500418.extra.SEEK_POSITION", 0);
                    SeekBar timeBar = getSeekBar();
                    if(timeBar != null) {
                        timeBar.setProgress(position);
                        String posString = FormatUtils.formatMilliseconds(position);
                        setCurrentTime(posString);
                    }
                    if(cacheService != null) {
                        cacheService.setPosition(filePath, position);
                    }
                }
            } else if("com.mivorio.dev468896.app500418.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                // Nothing to do
            } else if("com.mivorio.dev468896.app500418.broadcast.TRACK_CHANGED".equals(action)) {
                // Follows the player to its new track only while it plays this playlist and the
                // index actually changed.
                int newTrackIndex = intent.getIntExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", -1);
                if(newTrackIndex != trackIndex && isPlaylistActive()) {
                    showTrack(newTrackIndex);
                }
            } else if("com.mivorio.dev468896.app500418.broadcast.ERROR".equals(action)) {
                if(audioService != null) {
                    updateStatusText(CacheItem.CacheStatus.ERROR);
                }
            }
        }
    }

    /**
     * Handles cache broadcasts. Each one except LOADED applies only when its uri matches the track
     * shown here. LOADED refreshes the menus for either of the two cache files this screen uses.
     * The others update the status line and menus, and DOWNLOADED also stores the player's
     * position or just the status.
     */
    public class AudioCacheServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if("com.mivorio.dev468896.app500418.AudioCache.broadcast.LOADED".equals(action)) {
                String filename = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FILENAME");
                if(filename != null) {
                    if(filename.equals("audio_cache.dat") || filename.equals("Podcast_1604905812_9539f946bf_cache.dat"))
                        updateOptionsMenuItems();
                }
            } else if("com.mivorio.dev468896.app500418.AudioCache.broadcast.DOWNLOADING".equals(action)) {
                String fromUri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
                if(fromUri != null && fromUri.length() > 0 && fromUri.equals(getCurrentFilePath())) {
                    updateOptionsMenuItems();
                }
            } else if("com.mivorio.dev468896.app500418.AudioCache.broadcast.DOWNLOADED".equals(action) || "com.mivorio.dev468896.app500418.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
                String fromUri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
                if(fromUri != null && fromUri.length() > 0 && fromUri.equals(getCurrentFilePath())) {
                    hideDownloadProgress();
                    updateOptionsMenuItems();
                    CacheItem.CacheStatus status = CacheItem.CacheStatus.DOWNLOADED;
                    updateStatusText(status);

                    // Store the downloaded status, with the current position when the player knows it
                    if(fromUri != null && cacheService != null && playlist != null) {
                        // -1 stands for "no player on this track". In that case the status is
                        // stored without a position.
                        int position = isPlayingCurrentTrack() ? audioService.getPosition() : -1;
                        if(position != -1) {
                            cacheService.setPositionAndStatus(fromUri, position, CacheItem.CacheStatus.DOWNLOADED);
                        } else {
                            cacheService.setStatus(fromUri, CacheItem.CacheStatus.DOWNLOADED);
                        }
                    }
                }
            } else if("com.mivorio.dev468896.app500418.AudioCache.broadcast.CANCELLED".equals(action)) {
                String fromUri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
                if(fromUri != null && fromUri.length() > 0 && fromUri.equals(getCurrentFilePath())) {
                    updateStatusText(CacheItem.CacheStatus.CANCELLED);
                    updateOptionsMenuItems();
                }
            } else if("com.mivorio.dev468896.app500418.AudioCache.broadcast.DELETED".equals(action)) {
                String fromUri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
                if(fromUri != null && fromUri.length() > 0 && fromUri.equals(getCurrentFilePath())) {
                    setStatusMessage(context.getString(R.string.status_deleted));
                    // After a delete, "deleted" is shown for 4500 ms, then the status line goes
                    // back to the player's playing or paused state, or else the cache status, and
                    // the menus are refreshed.
                    if(handler != null) {
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if(audioService != null) {
                                    if(audioService.isPlaying()) {
                                        updateStatusText(CacheItem.CacheStatus.PLAYING);
                                    } else if(audioService.isPaused()) {
                                        updateStatusText(CacheItem.CacheStatus.PAUSED);
                                    } else if(cacheService != null) {
                                        updateStatusText(cacheService.getStatus(getCurrentFilePath()));
                                    }
                                } else if(cacheService != null) {
                                    updateStatusText(cacheService.getStatus(getCurrentFilePath()));
                                }
                                updateOptionsMenuItems();
                            }
                        }, 4500);
                    }
                    Toast.makeText(Podcast_1604905812_9539f946bf_Episode.this, context.getString(R.string.downloaded_file_deleted), Toast.LENGTH_LONG).show();
                }
            } else if("com.mivorio.dev468896.app500418.AudioCache.broadcast.ERROR".equals(action)) {
                String fromUri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
                if(fromUri != null && fromUri.length() > 0 && fromUri.equals(getCurrentFilePath())) {
                    String errorMessage = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.ERROR_MESSAGE");
                    if(errorMessage != null && errorMessage.length() > 0) {
                        setStatusMessage(context.getString(R.string.error_message, errorMessage));
                    } else {
                        updateStatusText(CacheItem.CacheStatus.ERROR);
                    }
                    updateOptionsMenuItems();
                }
            } else if("com.mivorio.dev468896.app500418.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
                String file = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FILE");
                if(file != null && file.length() > 0 && file.equals(getCurrentFilePath())) {
                    String statusString = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.STATUS");
                    if(statusString != null) {
                        // The STATUS extra has to match a CacheStatus constant name for valueOf.
                        CacheItem.CacheStatus status = CacheItem.CacheStatus.valueOf(statusString);
                        updateStatusText(status);
                        updateOptionsMenuItems();
                    }
                }
            }
        }
    }

    /**
     * Handles downloader broadcasts for the track shown here: progress text and bar while bytes
     * arrive, and on cancel or error a status message, a hidden progress bar and refreshed menus.
     */
    public class FileDownloaderReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if("com.mivorio.dev468896.app500418.FileDownloader.broadcast.PROGRESS".equals(action)) {
                String fromUri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
                if(fromUri != null && fromUri.length() > 0 && fromUri.equals(getCurrentFilePath())) {
                    long progress = intent.getLongExtra("com.mivorio.dev468896.app500418.extra.PROGRESS_BYTES", 0);
                    long total = intent.getLongExtra("com.mivorio.dev468896.app500418.extra.TOTAL_BYTES", 0);
                    // With a known total, for example 500 of 1000 bytes, the bar shows at half and
                    // stays visible; at 1000 of 1000 it is hidden. A total of 0 shows only the
                    // bytes received so far.
                    if(total > 0) {
                        setStatusMessage(FormatUtils.formatByteRange(context, progress, total, context.getString(R.string.downloading_x_of_y_bytesize)));
                        int intProgress = FormatUtils.toIntExact(progress);
                        int intTotal = FormatUtils.toIntExact(total);
                        if(downloadProgress == null) {
                            downloadProgress = (ProgressBar)findViewById(R.id.download_progress);
                        }
                        if(downloadProgress != null) {
                            downloadProgress.setMax(intTotal);
                            downloadProgress.setProgress(intProgress);
                            downloadProgress.setVisibility((intProgress < intTotal) ? View.VISIBLE : View.GONE);
                        }
                    } else {
                        setStatusMessage(FormatUtils.formatByteSize(context, progress, context.getString(R.string.downloading_x_bytesize)));
                    }
                    updateOptionsMenuItems();
                }
            } else if("com.mivorio.dev468896.app500418.FileDownloader.broadcast.CANCELLED".equals(action)) {
                String fromUri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
                if(fromUri != null && fromUri.length() > 0 && fromUri.equals(getCurrentFilePath())) {
                    updateStatusText(CacheItem.CacheStatus.CANCELLED);
                    hideDownloadProgress();
                    updateOptionsMenuItems();
                }
            } else if("com.mivorio.dev468896.app500418.FileDownloader.broadcast.ERROR".equals(action)) {
                String fromUri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
                if(fromUri != null && fromUri.length() > 0 && fromUri.equals(getCurrentFilePath())) {
                    String errorMessage = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.ERROR_MESSAGE");
                    if(errorMessage != null && errorMessage.length() > 0) {
                        setStatusMessage(context.getString(R.string.error_message, errorMessage));
                    } else {
                        updateStatusText(CacheItem.CacheStatus.ERROR);
                    }
                    hideDownloadProgress();
                    updateOptionsMenuItems();
                }
            }
        }
    }
}
