/*
 * Shows one episode of a podcast playlist and lets the user play, pause, seek, stream, download,
 * cancel and delete it. In onStart it fetches the shared playlist, loads the episode at
 * trackIndex, binds an audio playback service and an audio cache service, and registers three
 * local broadcast receivers; onStop undoes all of that. The two ServiceConnections reconcile the
 * screen's playlist with the service's and restore saved positions, while the receivers push
 * state, position, track and download events into the views. trackIndex names the episode on
 * screen, which can differ from the service's current index, so most helpers compare the two
 * before they touch playback or the seek bar.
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

public class Podcast_1604902507_2ac0dbccb6_Episode extends MivorioActivity {
    /**
     * Static, so every instance of this screen shares it. It gates the download entries in the
     * context menu and the download, cancel and delete entries in onPrepareOptionsMenu.
     */
    private static boolean showDownloadOptions = true;
    /**
     * Shared static helper; isAdEnabled asks it with the key "none".
     */
    private static MivorioActivity.AdHelper settingChecker = new MivorioActivity.AdHelper();

    /**
     * Taken from the WeakBinder in audioConnection. It is null before connection, after
     * disconnection and after onStop, so every use is guarded by a null check.
     */
    private AudioService audioService;
    /**
     * Taken from the WeakBinder in cacheConnection. It is cleared in onStop, and a null value
     * makes the download paths fall back to service intents or toasts.
     */
    private AudioCacheService cacheService;
    private LocalBroadcastManager broadcastManager;
    private AudioServiceReceiver audioReceiver;
    private FileDownloaderReceiver downloaderReceiver;
    private AudioCacheServiceReceiver cacheReceiver;
    /**
     * serviceBound is true only after onServiceConnected gets a live reference.
     * serviceBindRequested is set before bindService so onStart does not bind twice while a
     * connection is pending, and onStop unbinds when either flag is set.
     */
    private boolean serviceBound;
    private boolean serviceBindRequested;
    /**
     * cacheServiceBound becomes true in onServiceConnected even if the weak reference was already
     * cleared. cacheBindRequested blocks a second bind while a connection is pending.
     */
    private boolean cacheServiceBound;
    private boolean cacheBindRequested;
    /**
     * Stays -1 until onCreate looks up this screen's position among the activity classes.
     * Package-private, unlike the other fields.
     */
    int episodeId = -1;
    /**
     * Index into playlist of the episode on screen, or -1 before any episode is loaded. loadTrack
     * sets it only after it finds a valid item, and onSaveInstanceState stores it under "Track".
     */
    private int trackIndex = -1;
    /**
     * Comes from the playlist manager in onStart or onNewIntent. audioConnection may swap it for
     * the service's own instance when both describe the same playlist, so the current index then
     * follows the service.
     */
    private Playlist playlist;
    private int themeBackgroundColor;
    private boolean shareEnabled = true;
    /**
     * Flipped on every blinkerCallback run, so the current-time label alternates between visible
     * and invisible while blinking.
     */
    private boolean textBlinkVisible;
    /**
     * Starts as STREAM and is replaced from the preferences in each onStart. It decides in
     * playTrack whether an uncached episode is streamed or downloaded first.
     */
    private PlayerType playerType = PlayerType.STREAM;
    /**
     * Only used to delay the status restore after a DELETED broadcast.
     */
    private final Handler handler = new Handler();
    /**
     * Starting tint for the controls and texts; applyTextColor replaces it with the given color or
     * the toolbar theme's text color.
     */
    private int textColor = 0xdfffffff;
    /**
     * Listener instances are kept in fields so updatePlayButtons can move the same objects onto
     * buttonsView as the playing state changes.
     */
    private PlayClickListener playClickListener = new PlayClickListener();
    private PauseClickListener pauseClickListener = new PauseClickListener();
    private MenuItem gotoTrackItem;
    private MenuItem downloadItem;
    private MenuItem cancelDownloadItem;
    private MenuItem deleteItem;
    private ProgressBar downloadProgress;
    private SeekBar seekBar;
    private TextView timeCurrentView;
    private TextView timeTotalView;
    private TextView statusView;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private View buttonsView;


    /**
     * Starts playback of the shown episode with the player type taken from the preferences.
     * Attached to the play button and, while nothing plays, to the whole buttons area.
     */
    private final class PlayClickListener implements View.OnClickListener {
        @Override
        public final void onClick(View v) {
            playTrack(playerType);
            final String title = getString(R.string.Podcast_1604902507_2ac0dbccb6_activity_title);
        }
    }

    /**
     * Attached to the pause button and, while playing, to the buttons area. pausePlayback does
     * nothing unless the service is on this exact episode.
     */
    private final class PauseClickListener implements View.OnClickListener {
        @Override
        public final void onClick(View v) {
            pausePlayback();
        }
    }

    /**
     * Reconciles this screen with the audio service on connection, in one of two cases. With a
     * playlist already loaded, it decides whose playlist the service keeps. Without one, it adopts
     * the service's playlist if that playlist was started from this screen.
     */
    private final ServiceConnection audioConnection = new ServiceConnection() {
        @Override
        public final void onServiceConnected(ComponentName componentName, final IBinder serviceBinder) {
            // The binder holds only a weak reference, which may already be cleared. In that case
            // audioService stays null, serviceBound stays false and nothing else runs.
            audioService = (AudioService) ((WeakBinder) serviceBinder).reference.get();
            if (audioService != null) {
                serviceBound = true;
                // Set up the seek bar first, since it needs the service's duration and position
                // for the shown track.
                setupSeekBar();

                if (playlist != null) {
                    final Playlist serviceList = audioService.getPlaylist();

                    // Four cases, in order. If the service has no items, our playlist is given to
                    // it. If it holds the same playlist, its instance is adopted. If it holds
                    // another playlist that is preparing, playing or paused, it is left alone.
                    // Otherwise, when that other playlist is idle, ours replaces it.
                    if (serviceList == null || serviceList.size() == 0) {
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 2;
                    } else if (playlist.isSamePlaylist(serviceList)) {
                        // Adopting the service's object makes playlist.getCurrentIndex() follow
                        // the service, which isNowPlayingTrack and the state receiver rely on.
                        playlist = serviceList;
                    } else if ((serviceList.state == AudioService.PlaybackState.Preparing) ||
                            (serviceList.state == AudioService.PlaybackState.Playing) ||
                            (serviceList.state == AudioService.PlaybackState.Paused)) {
                        // another playlist is active in the service; leave it alone
                    } else {
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 2;
                    }
                    // The go-to-current-track item depends on whether the playlists match, so the
                    // menu is rebuilt.
                    supportInvalidateOptionsMenu();

                    // When the service is paused on the shown track, the time label stops blinking
                    // so the paused position stays readable.
                    if ((audioService != null) && (playlist.getCurrentIndex() == trackIndex) &&
                            (audioService.state == AudioService.PlaybackState.Paused)) {
                        final AudioItem item = playlist.getCurrentItem();

                        if ((item != null) && item.isSameAs(audioService.getCurrentItem()))
                            stopBlinking();
                    }
                } else {
                    // No playlist yet, for example when the screen opens without one. The
                    // service's list is adopted only when it is non-empty, uses player type 2 and
                    // names this activity's class, either exactly or through activityName as a
                    // substring.
                    final Playlist serviceList = audioService.getPlaylist();

                    if ((serviceList != null) && (serviceList.size() > 0) && (audioService.getPlayerType() == 2)) {
                        final String className = getClass().getName();

                        if (className.equals(serviceList.activityClassName) || className.contains(serviceList.activityName)) {
                            playlist = serviceList;
                            // Loads the service's current episode so the screen opens on what is
                            // playing.
                            loadTrack(playlist.getCurrentIndex());
                        }
                    }
                }
            }
        }

        @Override
        public final void onServiceDisconnected(ComponentName arg0) {
            serviceBound = false;
            audioService = null;
        }
    };

    /**
     * On connection it prepares the cache files, shows the cache status of the shown episode and,
     * unless the service is playing that episode, restores the position saved for it.
     */
    private final ServiceConnection cacheConnection = new ServiceConnection() {
        @Override
        public final void onServiceConnected(ComponentName className, final IBinder service) {
            cacheService = (AudioCacheService) ((WeakBinder) service).reference.get();
            cacheServiceBound = true;

            if (cacheService != null) {
                // The shared cache file name goes to mergeAndDelete and the activity-specific one
                // becomes current. onStart repeats this pair when the service is already bound,
                // and the LOADED broadcast reacts to either name.
                cacheService.mergeAndDelete("audio_cache.dat");
                cacheService.setCurrentFile("Podcast_1604902507_2ac0dbccb6_cache.dat");

                if (playlist != null) {
                    final AudioItem item = playlist.getItem(trackIndex);

                    if (item != null) {
                        refreshCacheStatus(item.uri);

                        // usePlayingState ends up true only when the audio service holds the same
                        // playlist at trackIndex. Then the seek bar is already driven by the
                        // service, and restoring the saved position would overwrite the live one.
                        boolean usePlayingState = false;

                        if ((audioService != null) &&
                                playlist.isSamePlaylist(audioService.getPlaylist())) {
                            if (audioService.currentIndex == trackIndex) {
                                usePlayingState = true;
                            } else {
                                usePlayingState = false;
                            }
                        } else {
                            usePlayingState = false;
                        }

                        if (!usePlayingState) {
                            restoreSavedPosition(item.uri);
                        }
                    }
                    // Download, cancel and delete items depend on cache status, which only now is
                    // known.
                    updateMenuItems();
                }
            }
        }

        @Override
        public final void onServiceDisconnected(ComponentName arg0) {
            cacheServiceBound = false;
            cacheService = null;
        }
    };

    /**
     * Returns the cache's status for uri unless it is NONE or the service is unbound, in which
     * case defaultStatus is returned. For example, a playing episode with no cache entry reports
     * NONE, so the caller's PLAYING is shown instead.
     */
    private CacheStatus getCacheStateOr(final String uri, final CacheStatus defaultStatus) {
        final CacheStatus status = (cacheService != null) ? cacheService.getStatus(uri) : CacheStatus.NONE;

        if (status != CacheStatus.NONE)
            return status;

        return defaultStatus;
    }

    /**
     * Always starts the service so it keeps running after unbinding. It binds only when not yet
     * bound; when already bound, onServiceConnected will not run again, so the seek bar is
     * refreshed here.
     */
    private void startAndBind(final Intent serviceIntent) {
        startService(serviceIntent);

        if (!serviceBound) {
            serviceBindRequested = true;
            bindService(serviceIntent, audioConnection, Context.BIND_AUTO_CREATE);
        } else {
            setupSeekBar();
        }
    }

    /**
     * Adds an entry only if its id is not in the menu yet, so branches that request the same id,
     * such as 15, 16 or 17, never produce duplicates.
     */
    private static void addMenuItem(final ContextMenu menu, final int id, final int title) {
        final MenuItem item = menu.findItem(id);

        if (item == null)
            menu.add(0, id, 0, title);
    }

    /**
     * STOPPED and READY clear the text. Every other status shows its own label from
     * CacheStatus.getLabel.
     */
    private void setStatusText(final CacheStatus status) {
        if (statusView == null) {
            statusView = (TextView)findViewById(R.id.status_text);
        }

        if (statusView != null) {
            if ((status == CacheStatus.STOPPED) || (status == CacheStatus.READY)) {
                statusView.setText("");
            } else {
                statusView.setText(status.getLabel(this));
            }
        }
    }

    /**
     * Maximum and progress share one unit, bytes from the downloader broadcast. The bar hides once
     * progress reaches the total: 500 of 1000 keeps it visible, 1000 of 1000 hides it, and 0 of 0
     * hides it too.
     */
    private void setProgress(final int progress, final int totalSize) {
        if (downloadProgress == null) {
            downloadProgress = (ProgressBar)findViewById(R.id.download_progress);
        }

        if (downloadProgress != null) {
            downloadProgress.setMax(totalSize);
            downloadProgress.setProgress(progress);
            final int visibility = (progress < totalSize) ? View.VISIBLE : View.GONE;
            downloadProgress.setVisibility(visibility);
        }
    }

    /**
     * Applies a state broadcast that already matched the shown episode. The button swap comes
     * first so the play and pause controls are right even in states that change nothing else.
     */
    private void onPlaybackStateChanged(final AudioService.PlaybackState state) {
        updatePlayButtons(state == AudioService.PlaybackState.Playing);

        // While playing, the seek bar is resynced, which also starts the per-second updater. The
        // cache status wins over the plain PLAYING label, so a STREAMING entry stays visible.
        if (state == AudioService.PlaybackState.Playing) {
            setupSeekBar();
            startBlinking();
            setStatusText(getCacheStateOr(getCurrentUrl(), CacheStatus.PLAYING));
        } else if (state == AudioService.PlaybackState.Paused) {
            stopBlinking();
            setStatusText(CacheStatus.PAUSED);
        } else if (state == AudioService.PlaybackState.Stopped) {
            // Stopped resets the bar to 0:00 and blinks the time. The status falls back to
            // STOPPED, which setStatusText shows as empty text.
            resetSeekBar();
            startBlinking();
            setStatusText(getCacheStateOr(getCurrentUrl(), CacheStatus.STOPPED));
        } else if (state == AudioService.PlaybackState.Preparing) {
            startBlinking();

            if (playlist != null) {
                final AudioItem item = playlist.getItem(trackIndex);

                if ((item != null) && item.isDownloadable() &&
                        ((cacheService == null) || !cacheService.isCached(item.uri))) {
                    showStatus(getString(R.string.buffering));
                }
            }
        }
    }

    /**
     * Stores the status with the service's position when one is known. -1 stands for no service
     * on this track.
     */
    private void updateCacheStatus(final String uri, final CacheStatus status) {
        if ((uri != null) && (cacheService != null) && (playlist != null)) {
            final int position = isServiceOnThisTrack() ? audioService.getPosition() : -1;

            // getPosition returning -1 is handled the same way as no service on this track. Only
            // the status is stored then, and any position saved earlier is left as it was.
            if (position != -1) {
                cacheService.setPositionAndStatus(uri, position, status);
                return;
            }
            cacheService.setStatus(uri, status);
        }
    }

    /**
     * Plays the episode at trackIndex in one of four ways. Local files and assets play at once;
     * cached downloads play from the cache; uncached downloads are streamed when
     * requestedPlayerType is STREAM, or else downloaded with autoplay. Live streams and
     * non-downloadable remote items match none of these branches, so nothing starts for them.
     */
    private void playTrack(final PlayerType requestedPlayerType) {
        if ((playlist != null) && playlist.isValidIndex(trackIndex)) {
            // Before any intent is sent, the service gets this playlist and autoplay, so the PLAY
            // intent's TRACK_INDEX refers to this list.
            if (audioService != null) {
                audioService.setPlaylist(playlist);
                audioService.playerType = 2;
                audioService.setAutoPlay(true);
            }

            final AudioItem item = playlist.getItem(trackIndex);

            if (item != null) {
                if (item.isLocalFile() || item.isAsset()) {
                    // The PLAY intent carries the track index, player type 2 and the seek bar's
                    // position in milliseconds, so playback resumes where the bar stands. The same
                    // position is saved in the cache under the item's uri.
                    final Intent serviceIntent = new Intent("com.mivorio.dev468896.app500418.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
                    serviceIntent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", trackIndex);
                    serviceIntent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
                    final int seekPosition = getSeekProgress();
                    serviceIntent.putExtra("com.mivorio.dev468896.app500418.extra.SEEK_TO", seekPosition);
                    final String uri = item.uri;
                    if (cacheService != null) {
                        cacheService.setPosition(uri, seekPosition);
                    }
                    setStatusText(CacheStatus.PLAYING);
                    startAndBind(serviceIntent);
                } else if (!item.isLiveStream() && item.isDownloadable()) {
                    if (cacheService != null) {
                        if (cacheService.isCached(item.uri)) {
                            final Intent serviceIntent = new Intent("com.mivorio.dev468896.app500418.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
                            serviceIntent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", trackIndex);
                            serviceIntent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
                            final int seekPosition = getSeekProgress();
                            serviceIntent.putExtra("com.mivorio.dev468896.app500418.extra.SEEK_TO", seekPosition);
                            final String uri = item.uri;
                            cacheService.setPosition(uri, seekPosition);
                            // STREAMING is shown only if the service already streams this same
                            // uri. Otherwise the cached copy is playing and PLAYING is shown.
                            final boolean streaming = (audioService != null) && isCurrentFile(audioService.getCurrentItem().uri) && audioService.isStreaming();
                            setStatusText(streaming ? CacheStatus.STREAMING : CacheStatus.PLAYING);
                            startAndBind(serviceIntent);
                        } else if (requestedPlayerType == PlayerType.STREAM) {
                            final Intent serviceIntent = new Intent("com.mivorio.dev468896.app500418.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
                            serviceIntent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", trackIndex);
                            serviceIntent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
                            final int seekPosition = getSeekProgress();
                            serviceIntent.putExtra("com.mivorio.dev468896.app500418.extra.SEEK_TO", seekPosition);
                            final String uri = item.uri;
                            cacheService.setPosition(uri, seekPosition);
                            final boolean cached = (audioService != null) && isCurrentFile(audioService.getCurrentItem().uri) && audioService.isPlayingLocalFile();
                            setStatusText(cached ? CacheStatus.PLAYING : CacheStatus.STREAMING);
                            startAndBind(serviceIntent);
                        } else {
                            // Download preference: a download starts with autoplay only if
                            // canDownload reports the uri as not queued, downloading, downloaded
                            // or playing. The position is saved first so playback can start there
                            // when the file is ready.
                            if (canDownload(item.uri)) {
                                final String uri = item.uri;

                                if ((uri != null) && (uri.length() > 0)) {
                                    if (StorageUtils.isStorageAvailable()) {
                                        cacheService.setPosition(item.uri, getSeekProgress());
                                        final boolean autoplay = true;

                                        // download returns false when the cache service refuses to
                                        // start; the user sees a toast and nothing else changes.
                                        if (!cacheService.download(uri, autoplay)) {
                                            Toast.makeText(this, R.string.error_unable_to_start_download, Toast.LENGTH_LONG).show();
                                        }
                                    } else {
                                        Toast.makeText(this, R.string.error_external_storage_not_available, Toast.LENGTH_LONG).show();
                                    }
                                }
                            }
                        }
                    } else {
                        // A downloadable item with no bound cache service cannot be checked for a
                        // cached copy, so it is neither streamed nor downloaded.
                        Toast.makeText(this, R.string.error_unable_to_access_cache, Toast.LENGTH_LONG).show();
                    }
                }
            }
        }
    }

    /**
     * Swaps the visible button and rebinds the buttons area so a tap anywhere in it toggles.
     * Playing shows pause and taps pause; otherwise it shows play and taps play.
     */
    private void updatePlayButtons(final boolean playing) {
        if (playButton == null) {
            playButton = (ImageButton)findViewById(R.id.play);
        }

        if (pauseButton == null) {
            pauseButton = (ImageButton)findViewById(R.id.pause);
        }

        if (buttonsView == null) {
            buttonsView = findViewById(R.id.buttons);
        }

        if (buttonsView != null) {
            buttonsView.setOnClickListener(playing ? pauseClickListener : playClickListener);
        }

        if (playButton != null) {
            playButton.setVisibility(playing ? View.GONE : View.VISIBLE);
        }

        if (pauseButton != null) {
            pauseButton.setVisibility(playing ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Returns false when the cache service is unbound. Otherwise every status except QUEUED,
     * DOWNLOADING, DOWNLOADED and PLAYING allows a new download, NONE included.
     */
    private boolean canDownload(final String uri) {
        if (cacheService == null)
            return false;

        final CacheStatus status = cacheService.getStatus(uri);

        return (status != CacheStatus.QUEUED) && (status != CacheStatus.DOWNLOADING) &&
                (status != CacheStatus.DOWNLOADED) && (status != CacheStatus.PLAYING);
    }

    /**
     * Counts only DOWNLOADING, not QUEUED. updateMenuItems uses it, while onPrepareOptionsMenu and
     * the context menu use isQueued, which also counts QUEUED.
     */
    private boolean isDownloading(final String uri) {
        if (cacheService == null)
            return false;

        final CacheStatus status = cacheService.getStatus(uri);
        return (status == CacheStatus.DOWNLOADING);
    }

    // A value of -1 takes the text color from the toolbar theme.
    private void applyTextColor(final int color) {
        if (color == -1) {
            // A theme id of 0 means the attribute is not set, and textColor keeps its previous
            // value.
            final int themeId = ThemeUtils.getAttributeResourceId(this, R.attr.toolbar_theme);

            if (themeId != 0) {
                textColor = ThemeUtils.getTextColor(ThemeUtils.getThemedContext(this, themeId));
            }
        } else {
            textColor = color;
        }

        // SRC_IN keeps the icon's shape but paints it entirely in textColor.
        final ImageView playView = (ImageView)findViewById(R.id.play);
        if (playView != null) {
            playView.setColorFilter(textColor, PorterDuff.Mode.SRC_IN);
        }

        final ImageView pauseView = (ImageView)findViewById(R.id.pause);
        if (pauseView != null) {
            pauseView.setColorFilter(textColor, PorterDuff.Mode.SRC_IN);
        }

        TextView v = (TextView)findViewById(R.id.time_current);
        if (v != null) {
            v.setTextColor(textColor);
        }

        v = (TextView)findViewById(R.id.status_text);
        if (v != null) {
            v.setTextColor(textColor);
        }

        v = (TextView)findViewById(R.id.time_total);
        if (v != null) {
            v.setTextColor(textColor);
        }

        v = (TextView)findViewById(R.id.track_text);
        if (v != null) {
            v.setTextColor(textColor);
        }

        v = (TextView)findViewById(R.id.date_text);
        if (v != null) {
            v.setTextColor(textColor);
        }
    }

    /**
     * Shows the item at index and makes it the current episode. An index without an item,
     * including -1, returns early and keeps the previous trackIndex and views. trackIndex is set
     * before the views so getCurrentUrl already returns the new uri.
     */
    private void loadTrack(int index) {
        if (playlist == null)
            return;

        final AudioItem item = playlist.getItem(index);

        if (item == null)
            return;

        trackIndex = index;

        final String title = item.title;
        final String description = item.description;
        String date = item.date;

        // A parsable date becomes a relative span at minute resolution, with abbreviated units and
        // months. An unparsable date is shown raw, and a missing or empty one hides the date view.
        if ((date != null) && (date.length() > 0)) {
            final Date dt = DateParser.parse(date);
            final Date now = new Date();

            if (dt != null) {
                date = DateUtils.getRelativeTimeSpanString(dt.getTime(), now.getTime(), DateUtils.MINUTE_IN_MILLIS,
                        DateUtils.FORMAT_ABBREV_RELATIVE | DateUtils.FORMAT_ABBREV_MONTH).toString();
            } else {
                date = item.date;
            }
        } else {
            date = "";
        }

        TextView v = (TextView)findViewById(R.id.title_text);
        if (v != null) {
            v.setText(title);
        }

        v = (TextView)findViewById(R.id.track_text);

        if ((trackIndex != -1) && (playlist != null)) {
            // Uses a 1-based position: trackIndex 0 in a 12-item playlist is formatted with 1 and
            // 12.
            final String pos = getString(R.string.x_of_y, trackIndex + 1, playlist.size());

            if (v != null) {
                v.setText(pos);
                v.setVisibility(View.VISIBLE);
            }
        } else {
            if (v != null) {
                v.setVisibility(View.GONE);
            }
        }

        v = (TextView)findViewById(R.id.date_text);
        if ((date != null) && (date.length() > 0)) {
            if (v != null) {
                v.setText(date);
                v.setVisibility(View.VISIBLE);
            }
        } else {
            if (v != null) {
                v.setVisibility(View.GONE);
            }
        }

        v = (TextView)findViewById(R.id.description_text);
        if (v != null) {
        	// A null description shows the placeholder string instead of an empty view.
        	v.setText((description == null) ? getString(R.string.no_description) : description);
        }

        final TextView viewArtistHeading = (TextView)findViewById(R.id.artist_heading);
        final View viewArtistLine = findViewById(R.id.artist_line);
        v = (TextView)findViewById(R.id.artist_text);

        String artist = "";

        if (artist.length() > 0) {
            if (viewArtistHeading != null) {
                viewArtistHeading.setVisibility(View.VISIBLE);
            }

            if (viewArtistLine != null) {
                viewArtistLine.setVisibility(View.VISIBLE);
            }

            if (v != null) {
                v.setText(artist);
                v.setVisibility(View.VISIBLE);
            }
        } else {
            if (viewArtistHeading != null) {
                viewArtistHeading.setVisibility(View.GONE);
            }

            if (viewArtistLine != null) {
                viewArtistLine.setVisibility(View.GONE);
            }

            if (v != null) {
                v.setVisibility(View.GONE);
            }
        }

        // The status line reflects this uri's cache entry, but only when the cache service is
        // bound.
        refreshCacheStatus(item.uri);

        // The download bar is hidden unless this uri is downloading, so a previous episode's
        // progress does not carry over.
        if (getCacheState(item.uri) != CacheStatus.DOWNLOADING)
            hideDownloadProgress();

        // The item's duration is in seconds and the seek bar counts milliseconds: 1800 seconds
        // gives a maximum of 1,800,000. A duration of 0 or less leaves the total time and maximum
        // unchanged.
        if (item.duration > 0) {
            setTotalTime(FormatUtils.formatDuration(item.duration));

            if (getSeekBar() != null) {
                seekBar.setMax(item.duration * 1000);
            }
        }
        // The saved position goes in first, and syncWithService then lets a live service state,
        // with its own position, replace it.
        restoreSavedPosition(item.uri);
        updateGotoMenuItem();
        updateMenuItems();
        syncWithService();
        String viewTitle = getString(R.string.Podcast_1604902507_2ac0dbccb6_activity_title);
        viewTitle = "Podcast (" + ActivityUtils.getActivityTitle(this, episodeId) + ")";
    }

    /**
     * Null or empty input never matches. Otherwise the uri is compared with the shown episode's
     * uri.
     */
    private boolean isCurrentFile(final String uri) {
        if ((uri != null) && (uri.length() > 0)) {
            final String currentUrl = getCurrentUrl();

            if (uri.equals(currentUrl))
                return true;
        }
        return false;
    }

    /**
     * Returns NONE when the cache service is unbound, like the fallback in getCacheStateOr.
     */
    private CacheStatus getCacheState(final String uri) {
        CacheStatus status = CacheStatus.NONE;

        if (cacheService != null) {
            status = cacheService.getStatus(uri);
        }

        return status;
    }

    /**
     * Shows free text such as buffering or download progress, where setStatusText shows a
     * CacheStatus label.
     */
    private void showStatus(final String text) {
        if (statusView == null) {
            statusView = (TextView)findViewById(R.id.status_text);
        }

        if (statusView != null) {
            statusView.setText(text);
        }
    }

    /**
     * Does nothing while the cache service is unbound, so the old text stays.
     */
    private void refreshCacheStatus(String uri) {
        if (cacheService != null) {
            final CacheStatus status = cacheService.getStatus(uri);
            setStatusText(status);
        }
    }

    /**
     * A saved position of 0 or less puts the seek bar back to the start.
     */
    private void restoreSavedPosition(final String uri) {
        // Unbound cache service: no change. Bound: a saved position above 0 moves the bar and
        // label there, and any other value resets them to 0:00.
        if (cacheService != null) {
            final int position = cacheService.getPosition(uri);

            if (position > 0) {
                if (getSeekBar() != null) {
                    seekBar.setProgress(position);
                    setCurrentTime(FormatUtils.formatMilliseconds(position));
                }
            } else {
                resetSeekBar();
            }
        }
    }

    private void setTotalTime(String time) {
        if (timeTotalView == null) {
            timeTotalView = (TextView)findViewById(R.id.time_total);
        }

        if (timeTotalView != null) {
            timeTotalView.setText(time);
        }
    }

    private void setCurrentTime(String time) {
        if (timeCurrentView == null) {
            timeCurrentView = (TextView)findViewById(R.id.time_current);
        }

        if (timeCurrentView != null) {
            timeCurrentView.setText(time);
        }
    }

    /**
     * Looks the seek bar up once and caches it. onStop clears the field, and setupSeekBar always
     * looks it up again.
     */
    private SeekBar getSeekBar() {
        if (seekBar == null) {
            seekBar = (SeekBar)findViewById(R.id.seekbar);
        }
        return seekBar;
    }

    /**
     * True when the service holds this playlist, whatever track it is on. Stop and rewind use it,
     * so they act even when another episode of the same playlist is playing.
     */
    private boolean hasActivePlaylist() {
        final boolean activeItem = (audioService != null) && (playlist != null) && playlist.isSamePlaylist(audioService.getPlaylist());
        return activeItem;
    }

    /**
     * Pauses only when the service is on this playlist at trackIndex. The cache entry is marked
     * PAUSED before the PAUSE intent goes out.
     */
    private void pausePlayback() {
        if (audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()) &&
                (audioService.currentIndex == trackIndex)) {
            if (cacheService != null) {
                cacheService.setStatus(getCurrentUrl(), CacheStatus.PAUSED);
            }
            startService(new Intent("com.mivorio.dev468896.app500418.audio.action.PAUSE", null, getApplicationContext(), AudioService.class));
        }
    }

    /**
     * Returns 0 when the seek bar view is missing, so playback then starts from the beginning.
     */
    private int getSeekProgress() {
        if (getSeekBar() != null) {
            return seekBar.getProgress();
        }
        return 0;
    }

    /**
     * Returns "" when there is no playlist or item. Callers compare broadcast uris with it, and
     * they reject null and empty uris before comparing.
     */
    private String getCurrentUrl() {
        if (playlist != null) {
            final AudioItem item = playlist.getItem(trackIndex);
            if (item != null)
                return item.uri;
        }
        return "";
    }

    private void hideDownloadProgress() {
        if (downloadProgress == null) {
            downloadProgress = (ProgressBar)findViewById(R.id.download_progress);
        }

        if (downloadProgress != null) {
            downloadProgress.setVisibility(View.GONE);
        }
    }

    /**
     * Compares with the playlist's current index, not the service's, which match only after the
     * service's instance has been adopted.
     */
    private boolean isNowPlayingTrack() {
        return (playlist != null) && (playlist.getCurrentIndex() == trackIndex);
    }

    /**
     * True for QUEUED or DOWNLOADING, the states in which cancelling means something. Returns
     * false when the cache service is unbound.
     */
    private boolean isQueued(final String uri) {
        if (cacheService == null)
            return false;

        CacheStatus status = cacheService.getStatus(uri);
        return (status == CacheStatus.QUEUED) || (status == CacheStatus.DOWNLOADING);
    }

    /**
     * All three must hold: a bound service, the same playlist and the service's current index
     * equal to trackIndex. Seeking, pausing and position saving check this before acting on the
     * service.
     */
    private boolean isServiceOnThisTrack() {
        return (audioService != null) &&
                (playlist != null) && playlist.isSamePlaylist(audioService.getPlaylist()) &&
                (audioService.currentIndex == trackIndex);
    }

    /**
     * Shows the go-to item only when the service holds this playlist and the shown episode is not
     * the playlist's current one. The menu is invalidated only when visibility actually changes.
     */
    private void updateGotoMenuItem() {
        if (gotoTrackItem != null) {
            final boolean visible = gotoTrackItem.isVisible();
            final boolean shouldBeVisible = (audioService != null) && (trackIndex != -1) && hasActivePlaylist() &&
                    !isNowPlayingTrack();

            if (visible != shouldBeVisible) {
                gotoTrackItem.setVisible(shouldBeVisible);
                supportInvalidateOptionsMenu();
            }
        }
    }

    /**
     * cachable means downloadable and not yet cached. Download shows when cachable and canDownload
     * agree, cancel when cachable and actually downloading, delete when downloadable and cached.
     * Without cache service or playlist all three are hidden. The menu is invalidated once, and
     * only if something changed.
     */
    private void updateMenuItems() {
        boolean needToRedraw = false;

        if ((cacheService != null) && (playlist != null)) {
            final String uri = getCurrentUrl();
            boolean cachable = true;

            final AudioItem item = playlist.getItem(trackIndex);

            if ((item == null) || !item.isDownloadable()) {
                cachable = false;
            }

            if (cachable && cacheService.isCached(uri)) {
                cachable = false;
            }

            if ((downloadItem != null)) {
                final boolean visible = downloadItem.isVisible();
                final boolean shouldBeVisible = cachable && canDownload(uri);

                if (visible != shouldBeVisible) {
                    downloadItem.setVisible(shouldBeVisible);
                    needToRedraw = true;
                }
            }

            if (cancelDownloadItem != null) {
                final boolean visible = cancelDownloadItem.isVisible();
                final boolean shouldBeVisible = cachable && isDownloading(uri);

                if (visible != shouldBeVisible) {
                    cancelDownloadItem.setVisible(shouldBeVisible);
                    needToRedraw = true;
                }
            }

            if (deleteItem != null) {
                final boolean visible = deleteItem.isVisible();
                final boolean shouldBeVisible = (item != null) && item.isDownloadable() && cacheService.isCached(getCurrentUrl());

                if (visible != shouldBeVisible) {
                    deleteItem.setVisible(shouldBeVisible);
                    needToRedraw = true;
                }
            }
        } else {
            if (downloadItem != null) {
                if (downloadItem.isVisible()) {
                    downloadItem.setVisible(false);
                    needToRedraw = true;
                }
            }

            if (cancelDownloadItem != null) {
                if (cancelDownloadItem.isVisible()) {
                    cancelDownloadItem.setVisible(false);
                    needToRedraw = true;
                }
            }

            if (deleteItem != null) {
                if (deleteItem.isVisible()) {
                    deleteItem.setVisible(false);
                    needToRedraw = true;
                }
            }
        }

        if (needToRedraw)
            supportInvalidateOptionsMenu();
    }

    /**
     * Pulls the current state from the service instead of waiting for a broadcast, with the same
     * per-state handling as onPlaybackStateChanged. Does nothing while the service is unbound.
     */
    private void syncWithService() {
        if (audioService != null) {
            final boolean playing = audioService.isPlaying();
            updatePlayButtons(playing);
            final AudioService.PlaybackState state = audioService.getState();

            if (state == AudioService.PlaybackState.Playing) {
                CacheStatus status = CacheStatus.PLAYING;
                setupSeekBar();
                startBlinking();
                status = getCacheStateOr(getCurrentUrl(), status);
                setStatusText(status);
            } else if (state == AudioService.PlaybackState.Paused) {
                stopBlinking();
                setStatusText(CacheStatus.PAUSED);
            } else if (state == AudioService.PlaybackState.Stopped) {
                CacheStatus status = CacheStatus.STOPPED;
                resetSeekBar();
                startBlinking();
                status = getCacheStateOr(getCurrentUrl(), status);
                setStatusText(status);
            } else if (state == AudioService.PlaybackState.Preparing) {
                startBlinking();

                if (playlist != null) {
                    final AudioItem item = playlist.getItem(trackIndex);

                    if (item != null) {
                        if (item.isDownloadable()) {
                            boolean cached = false;

                            if (cacheService != null) {
                                cached = cacheService.isCached(item.uri);
                            }

                            if (!cached) {
                                showStatus(getString(R.string.buffering));
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Looks up the seek bar if needed and puts both the bar and the current-time label back to
     * 0:00.
     */
    private void resetSeekBar() {
        if (seekBar == null) {
            seekBar = (SeekBar)findViewById(R.id.seekbar);
        }

        if (seekBar != null) {
            seekBar.setProgress(0);
        }
        setCurrentTime("0:00");
    }

    /**
     * Has two sources for the bar. When the service is prepared on this track, it uses the
     * service's duration and position and starts the per-second updater if playing. Otherwise it
     * uses the position saved in the cache. It always looks the view up again, since onStop
     * cleared the field.
     */
    private void setupSeekBar() {
        seekBar = (SeekBar)findViewById(R.id.seekbar);

        if ((seekBar != null) && (audioService != null)) {
            boolean sameTrack = false;

            if ((playlist != null) && playlist.isSamePlaylist(audioService.getPlaylist())) {
                if (audioService.currentIndex == trackIndex) {
                    sameTrack = true;
                }
            }

            if (audioService.isPrepared() && sameTrack) {
                // The bar's maximum comes from the service in milliseconds, matching loadTrack's
                // seconds-times-1000 value.
                seekBar.setMax(audioService.getDuration());

                int position = audioService.getPosition();

                if (position > 0) {
                    seekBar.setProgress(position);
                    setCurrentTime(FormatUtils.formatMilliseconds(position));
                } else {
                    seekBar.setProgress(0);
                    setCurrentTime("0:00");
                }
                final int duration = audioService.getDuration();
                setTotalTime((duration > 0) ? FormatUtils.formatMilliseconds(duration) : "0:00");

                if (audioService.isPlaying()) {
                    // Starts the once-per-second updater; progressUpdater posts itself again only
                    // while the service keeps playing.
                    seekBar.postDelayed(progressUpdater, 1000L);
                }
            } else {
                final AudioItem item = (playlist != null) ?
                        playlist.getItem(trackIndex) : null;

                if ((cacheService != null) && (item != null)) {
                    final int position = cacheService.getPosition(item.uri);

                    if (position > 0) {
                        seekBar.setProgress(position);
                        setCurrentTime(FormatUtils.formatMilliseconds(position));
                    } else {
                        seekBar.setProgress(0);
                        setCurrentTime("0:00");
                    }
                } else {
                    seekBar.setProgress(0);
                }
            }

            // Replaced on each call. Only user drags reach the service.
            seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onStopTrackingTouch(final SeekBar seekBar) {
                }

                @Override
                public void onStartTrackingTouch(final SeekBar seekBar) {
                }

                @Override
                public void onProgressChanged(SeekBar seekBar, final int progress, final boolean fromUser) {
                    // A drag seeks the service only when it is on this track. The label and the
                    // saved cache position update in every case, so dragging on an episode that is
                    // not playing sets where playTrack will start it.
                    if (fromUser && (audioService != null)) {
                        boolean sameTrack = false;

                        if ((playlist != null) && playlist.isSamePlaylist(audioService.getPlaylist())) {
                            if (audioService.currentIndex == trackIndex) {
                                sameTrack = true;
                            }
                        }

                        if (sameTrack) {
                            audioService.seekTo(progress);
                        }
                        setCurrentTime(FormatUtils.formatMilliseconds(progress));

                        if (cacheService != null) {
                            cacheService.setPosition(getCurrentUrl(), progress);
                        }
                    }
                }
            });

            // The pause button shows only if the service is playing this exact track; playing
            // another episode still shows play here.
            updatePlayButtons(audioService.isPlaying() && sameTrack);
        }
    }

    /**
     * Moves the bar to the service's position once a second while this track is playing. It stops
     * posting itself once the service is no longer playing, so a pause ends the loop until
     * setupSeekBar starts it again.
     */
    private final Runnable progressUpdater = new Runnable() {
        public void run() {
            if ((seekBar != null) && (audioService != null)) {
                // A paused service still gets one final position update, but no repost follows.
                if (audioService.isPlaying() || audioService.isPaused()) {
                    boolean sameTrack = false;

                    if ((playlist != null) && playlist.isSamePlaylist(audioService.getPlaylist())) {
                        if (audioService.currentIndex == trackIndex) {
                            sameTrack = true;
                        }
                    }

                    if (sameTrack) {
                        final int cp = audioService.getPosition();

                        if (cp > 0) {
                            seekBar.setProgress(cp);
                            setCurrentTime(FormatUtils.formatMilliseconds(cp));
                        } else {
                            seekBar.setProgress(0);
                            setCurrentTime("0:00");
                        }
                    }

                    if (audioService.isPlaying()) {
                        seekBar.postDelayed(progressUpdater, 1000L);
                    }
                }
            }
        }
    };

    /**
     * Stops the blink timer. The label keeps whichever visibility the last tick left it with.
     */
    private void stopBlinking() {
        if (blinker != null) {
            blinker.stop();
        }
    }

    /**
     * Needs timeCurrentView to have been looked up already. Otherwise nothing starts and the label
     * stays as it is.
     */
    private void startBlinking() {
        if ((blinker != null) && (timeCurrentView != null)) {
            blinker.start();
            timeCurrentView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Each timer tick shows or hides the current-time label and flips textBlinkVisible, so two
     * ticks make one blink.
     */
    final Runnable blinkerCallback = new Runnable() {
        public final void run() {
            if (timeCurrentView != null) {
                timeCurrentView.setVisibility(textBlinkVisible ? View.VISIBLE : View.INVISIBLE);
                textBlinkVisible = !textBlinkVisible;
            }
        }
    };

    /**
     * Field initializers run in declaration order, so blinkerCallback already exists when it is
     * passed here; declaring this field above it would pass null.
     */
    private BlinkTimer blinker = new BlinkTimer(blinkerCallback);

    /**
     * A background of -1 leaves the existing background unchanged. The foreground goes straight to
     * applyTextColor, where -1 means the toolbar theme's text color.
     */
    @Override
    protected final void applyColors(int backgroundColor, int foregroundColor) {
        if (backgroundColor != -1) {
            themeBackgroundColor = backgroundColor;

            final LinearLayout controls = (LinearLayout)findViewById(R.id.music_controls);
            if (controls != null) {
                controls.setBackgroundColor(themeBackgroundColor);
            }

            final LinearLayout header = (LinearLayout)findViewById(R.id.episode_header);
            if (header != null) {
                header.setBackgroundColor(themeBackgroundColor);
            }
        }
        applyTextColor(foregroundColor);
    }

    @Override
    protected final boolean isHomeActivity() {
        return true;
    }

    @Override
    public final String[] getActivityClasses() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected final String getActivityType() {
        return "Podcast Episode";
    }

    @Override
    protected final String getActivityTitle() {
        return getString(R.string.Podcast_1604902507_2ac0dbccb6_activity_title);
    }

    @Override
    protected final boolean isAdEnabled() {
        return settingChecker.isEnabled(this, "none");
    }

    @Override
    protected final void setContentLayout() {
        setContentView(R.layout.audio_episode_main);
    }

    @Override
    public final void loadAds() {
        super.loadAds();
        AdLoader.loadBanner(this, (LinearLayout)findViewById(R.id.contentAdLayout));
    }

    /**
     * Finishes this screen before the default back handling runs.
     */
    @Override
    public void onBackPressed() {
        finish();
        super.onBackPressed();
    }

    /**
     * The ids match those added in onCreateContextMenu: 11 download and play, 12 download, 13
     * cancel, 14 stream, 15 play, 16 pause, 17 stop, 18 rewind, 19 delete. Cases that break reach
     * the shared return true at the end. The download and delete cases use the bound cache service
     * and otherwise send the same request as a service intent.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        Intent intent;

        switch (item.getItemId()) {
            case 11:
                if (playlist != null) {
                    final AudioItem audioItem = playlist.getItem(trackIndex);

                    if (audioItem != null) {
                        // A new request code is taken for each download-and-play, and the
                        // PendingIntent built with it is handed to the cache so it can start
                        // playback when the file arrives.
                        final int requestCode = RequestCodes.next();
                        final PendingIntent playIntent = Podcast_1604902507_2ac0dbccb6.createPlayPendingIntent(this, playlist, trackIndex, audioItem.title, requestCode);

                        if (cacheService != null) {
                            cacheService.download(getCurrentUrl(), false, true, playIntent);
                            break;
                        }

                        // Unbound fallback: the same download is requested through a DOWNLOAD
                        // intent that carries autoplay and the pending play intent.
                        intent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                        intent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", getCurrentUrl());
                        intent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY", true);
                        intent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY_INTENT", playIntent);
                        startService(intent);
                        break;
                    }
                }
                return true;
            case 12:
                if (cacheService != null) {
                    cacheService.download(getCurrentUrl(), false);
                    return true;
                }
                intent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                intent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", getCurrentUrl());
                intent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY", false);
                startService(intent);
                return true;
            case 13:
                if (cacheService != null) {
                    cacheService.cancelDownload(getCurrentUrl());
                }
                return true;
            case 14:
                // Stream forces STREAM whatever the preference is. Play, in the next case, follows
                // the preference, so it may download first.
                playTrack(PlayerType.STREAM);
                break;
            case 15:
                playTrack(playerType);
                break;
            case 16:
                if (isServiceOnThisTrack()) {
                    pausePlayback();
                }
                return true;
            case 17:
                if (hasActivePlaylist()) {
                    intent = new Intent("com.mivorio.dev468896.app500418.audio.action.STOP", null, getApplicationContext(), AudioService.class);
                    startService(intent);
                }
                return true;
            case 18:
                if (hasActivePlaylist()) {
                    // Rewind seeks the service to 0 and clears the saved position of the
                    // playlist's current item, which may differ from the shown episode. The bar is
                    // reset only when the service is on the shown track.
                    audioService.seekTo(0);

                    if ((cacheService != null) && (playlist != null)) {
                        final AudioItem audioItem = playlist.getCurrentItem();

                        if (audioItem != null) {
                            cacheService.setPosition(audioItem.uri, 0);
                        }
                    }

                    if ((getSeekBar() != null) && isServiceOnThisTrack()) {
                        seekBar.setProgress(0);
                        setCurrentTime("0:00");
                    }
                }
                return true;
            case 19:
                if (cacheService != null) {
                    cacheService.delete(getCurrentUrl());
                    return true;
                }
                intent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                intent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", getCurrentUrl());
                startService(intent);
                return true;
            default:
                return super.onContextItemSelected(item);
        }
        getString(R.string.Podcast_1604902507_2ac0dbccb6_activity_title);
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        broadcastManager = LocalBroadcastManager.getInstance(this);
        setActivityTitle(R.string.Podcast_1604902507_2ac0dbccb6_activity_title);

        final ViewStub stub = (ViewStub)findViewById(R.id.music_controls);
        if (stub != null) {
            stub.setLayoutResource(R.layout.episode_controls);
            // With NO_ID the inflated view keeps the id from its own layout, so later lookups by
            // the control ids still find it.
            stub.setInflatedId(View.NO_ID);

            // If inflation returns nothing, the stub is hidden and the button lookups below simply
            // find no views.
            if (stub.inflate() == null) {
                stub.setVisibility(View.GONE);
            }
        }

        if (playButton == null) {
            playButton = (ImageButton)findViewById(R.id.play);
        }

        if (playButton != null) {
            playButton.setOnClickListener(playClickListener);
            registerForContextMenu(playButton);
        }

        if (pauseButton == null) {
            pauseButton = (ImageButton)findViewById(R.id.pause);
        }

        if (pauseButton != null) {
            pauseButton.setOnClickListener(pauseClickListener);
            registerForContextMenu(pauseButton);
        }

        if (buttonsView == null) {
            buttonsView = findViewById(R.id.buttons);
        }

        if (buttonsView != null) {
            registerForContextMenu(buttonsView);
        }

        if (episodeId == -1) {
            episodeId = ActivityUtils.indexOfActivityClass(this, "com.mivorio.dev468896.app500418.Podcast_1604902507_2ac0dbccb6");
        }

        if (savedInstanceState != null) {
            // The restored index stays in trackIndex, so onStart loads that episode instead of the
            // intent's TRACK_INDEX.
            trackIndex = savedInstanceState.getInt("Track");

            if ((playlist != null) && (trackIndex != -1)) {
                loadTrack(trackIndex);
            }
        }

        if ((playlist != null) && (trackIndex == -1)) {
            final Intent intent = getIntent();

            if (intent != null) {
                final int index = intent.getIntExtra("TRACK_INDEX", -1);
                playlist = Podcast_1604902507_2ac0dbccb6_PlaylistManager.getCurrentPlaylist();
                loadTrack(index);
            }
        }

        AdLoader.loadBanner(this, (LinearLayout)findViewById(R.id.contentAdLayout));
        // Volume keys on this screen adjust the music stream.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        // -1 takes the text color from the toolbar theme, since no color has been given yet.
        applyTextColor(-1);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, view, menuInfo);

        if (menu == null)
            return;

        menu.setHeaderTitle(R.string.audio_context_menu_title);

        if ((cacheService != null) && (playlist != null)) {
            final AudioItem item = playlist.getItem(trackIndex);

            // A downloadable episode that is not cached offers download, cancel and stream
            // entries. If it is cached or not downloadable, only play, pause and stop are offered,
            // and only play when the audio service is unbound.
            if ((item != null) && item.isDownloadable() && !cacheService.isCached(getCurrentUrl())) {
                if (showDownloadOptions && canDownload(getCurrentUrl())) {
                    addMenuItem(menu, 11, R.string.audio_context_menu_download_and_play);
                    addMenuItem(menu, 12, R.string.audio_context_menu_download);
                }

                if (isQueued(getCurrentUrl())) {
                    addMenuItem(menu, 13, R.string.audio_context_menu_cancel_download);
                }

                final String uri = getCurrentUrl();
                boolean canStream = false;

                if (cacheService != null) {
                    final CacheStatus status = cacheService.getStatus(uri);
                    // Streaming is offered for any status except STREAMING, DOWNLOADING,
                    // DOWNLOADED, PLAYING and PAUSED. NONE and QUEUED both allow it.
                    canStream = (status != CacheStatus.STREAMING) && (status != CacheStatus.DOWNLOADING) &&
                            (status != CacheStatus.DOWNLOADED) && (status != CacheStatus.PLAYING) &&
                            (status != CacheStatus.PAUSED);
                }

                if (canStream) {
                    addMenuItem(menu, 14, R.string.audio_context_menu_stream);
                }

                if (isServiceOnThisTrack() && audioService.isPlaying()) {
                    addMenuItem(menu, 16, R.string.audio_context_menu_pause);
                }

                if (isServiceOnThisTrack() && (audioService.isPlaying() || audioService.isPaused())) {
                    addMenuItem(menu, 17, R.string.audio_context_menu_stop);
                }
            } else if (audioService == null) {
                // Here audioService is null, so isServiceOnThisTrack is false and the play entry
                // is always added; the isPlaying call is never reached.
                if (!isServiceOnThisTrack() || !audioService.isPlaying()) {
                    addMenuItem(menu, 15, R.string.audio_context_menu_play);
                }
            } else {
                if (!isServiceOnThisTrack() || !audioService.isPlaying()) {
                    addMenuItem(menu, 15, R.string.audio_context_menu_play);
                }

                if (isServiceOnThisTrack() && audioService.isPlaying()) {
                    addMenuItem(menu, 16, R.string.audio_context_menu_pause);
                }

                if (isServiceOnThisTrack() && (audioService.isPlaying() || audioService.isPaused())) {
                    addMenuItem(menu, 17, R.string.audio_context_menu_stop);
                }
            }

            // Rewind appears only once the bar has moved past 0.
            if ((seekBar != null) && (seekBar.getProgress() > 0)) {
                addMenuItem(menu, 18, R.string.audio_context_menu_rewind);
            }

            // Delete appears for any cached uri, whichever branch ran above.
            if (cacheService.isCached(getCurrentUrl())) {
                addMenuItem(menu, 19, R.string.audio_context_menu_delete);
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        final MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.podcast_episode_options_menu, menu);

        gotoTrackItem = menu.findItem(R.id.goto_current_track);
        downloadItem = menu.findItem(R.id.download);
        cancelDownloadItem = menu.findItem(R.id.cancel_download);
        deleteItem = menu.findItem(R.id.delete);

        if (shareEnabled) {
            final MenuItem shareItem = menu.findItem(R.id.share);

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
        // The base class gets the same inflater and menu to finish building it.
        return super.createOptionsMenu(menuInflater, menu);
    }

    @Override
    public void onDestroy() {
        // Stops the blink timer so it no longer fires its callback on a destroyed screen.
        if (blinker != null) {
            blinker.stop();
        }

        super.onDestroy();
    }

    @Override
    public void onNewIntent(Intent intent) {
        if (intent != null) {
            setIntent(intent);

            final Playlist newPlaylist = Podcast_1604902507_2ac0dbccb6_PlaylistManager.getCurrentPlaylist();
            if (newPlaylist != null) {
                playlist = newPlaylist;
            }

            final int index = intent.getIntExtra("TRACK_INDEX", -1);
            if (index != -1) {
                loadTrack(index);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intent intent;

        switch (item.getItemId()) {
            case R.id.cancel_download:
                if (cacheService != null) {
                    cacheService.cancelDownload(getCurrentUrl());
                }
                return true;
            case R.id.delete:
                if (cacheService != null) {
                    cacheService.delete(getCurrentUrl());
                } else {
                    final Intent deleteIntent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                    deleteIntent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", getCurrentUrl());
                    startService(deleteIntent);
                }
                return true;
            case R.id.download:
                if (cacheService != null) {
                    cacheService.download(getCurrentUrl(), false);
                } else {
                    final Intent downloadIntent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                    downloadIntent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", getCurrentUrl());
                    downloadIntent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY", false);
                    startService(downloadIntent);
                }
                return true;
            // Jumps to the playlist's current episode, or shows a toast when no playlist is loaded
            // or its current index is -1.
            case R.id.goto_current_track: {
                int message;

                if (playlist != null) {
                    final int current = playlist.getCurrentIndex();

                    if (current != -1) {
                        loadTrack(current);
                        return true;
                    }
                    message = R.string.no_current_track;
                } else {
                    message = R.string.error_no_playlist;
                }
                Toast.makeText(this, message, Toast.LENGTH_LONG).show();
                return true;
            }
            case R.id.preferences:
                intent = new Intent(this, PodcastPreferences.class);
                break;
            case R.id.rewind:
                // Works like the rewind entry of the context menu: the service seeks to 0, and the
                // bar is reset only when the service is on the shown track.
                if (hasActivePlaylist()) {
                    audioService.seekTo(0);

                    if ((cacheService != null) && (playlist != null)) {
                        final AudioItem audioItem = playlist.getCurrentItem();

                        if (audioItem != null) {
                            cacheService.setPosition(audioItem.uri, 0);
                        }
                    }

                    if ((getSeekBar() != null) && isServiceOnThisTrack()) {
                        seekBar.setProgress(0);
                        setCurrentTime("0:00");
                    }
                }
                return true;
            case R.id.share: {
                // Builds "title (artist, album, date) uri". Only parts that are present are
                // included, and a date is included only if DateParser can read it. For example, a
                // title "Ep 5" with artist "Host" and nothing else gives "Ep 5 (Host) " followed
                // by the uri. Without a playlist the window title is used instead.
                String shareText = "";
                String listeningTo = getTitle().toString();

                if (playlist != null) {
                    final AudioItem audioItem = playlist.getItem(trackIndex);

                    if (audioItem != null) {
                        String text = audioItem.title;
                        final String artist = audioItem.artist;
                        final String album = audioItem.album;
                        final String date = audioItem.date;
                        final boolean hasArtist = (artist != null) && (artist.length() > 0);
                        final boolean hasAlbum = (album != null) && (album.length() > 0);
                        final boolean hasDate = (date != null) && (date.length() > 0);
                        final int dateFlags = DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE;

                        if (hasArtist || hasAlbum || hasDate) {
                            String details = text + " (";

                            if (hasArtist) {
                                details = details + artist;

                                if (hasAlbum) {
                                    details = details + ", " + album;
                                }

                                if (hasDate) {
                                    final Date dt = DateParser.parse(date);

                                    if (dt != null) {
                                        details = details + ", " + DateUtils.formatDateTime(this, dt.getTime(), dateFlags);
                                    }
                                }
                            } else if (hasAlbum) {
                                details = details + album;

                                if (hasDate) {
                                    final Date dt = DateParser.parse(date);

                                    if (dt != null) {
                                        details = details + ", " + DateUtils.formatDateTime(this, dt.getTime(), dateFlags);
                                    }
                                }
                            } else if (hasDate) {
                                final Date dt = DateParser.parse(date);

                                if (dt != null) {
                                    details = details + DateUtils.formatDateTime(this, dt.getTime(), dateFlags);
                                }
                            }
                            text = details + ")";
                        }
                        shareText = text + " " + audioItem.uri;
                    }
                    listeningTo = shareText;
                }

                intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                // The text is wrapped in the listening_to string before it goes to the share
                // sheet.
                intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.listening_to, listeningTo));
                break;
            }
            case R.id.stop:
                if (hasActivePlaylist()) {
                    startService(new Intent("com.mivorio.dev468896.app500418.audio.action.STOP", null, getApplicationContext(), AudioService.class));
                }
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
        startActivity(intent);
        return true;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        if (gotoTrackItem != null) {
            if ((playlist != null) && (audioService != null)) {
                final boolean samePlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
                final int current = playlist.getCurrentIndex();
                gotoTrackItem.setVisible(samePlaylist && (current != -1) && (current != trackIndex));
            } else {
                gotoTrackItem.setVisible(false);
            }
        }

        if (showDownloadOptions && (cacheService != null) && (playlist != null)) {
            final String uri = getCurrentUrl();
            final AudioItem item = playlist.getItem(trackIndex);
            // cachable means downloadable and not yet cached. Cancel uses isQueued, so a queued
            // download can be cancelled from this menu as well.
            final boolean cachable = (item != null) && item.isDownloadable() && !cacheService.isCached(uri);

            if (downloadItem != null) {
                downloadItem.setVisible(cachable && canDownload(uri));
            }

            if (cancelDownloadItem != null) {
                cancelDownloadItem.setVisible(cachable && isQueued(uri));
            }

            if (deleteItem != null) {
                deleteItem.setVisible((item != null) && item.isDownloadable() && cacheService.isCached(getCurrentUrl()));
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
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Read back in onCreate, so a recreated screen reopens on the same episode.
        outState.putInt("Track", trackIndex);
    }

    @Override
    public void onStart() {
        super.onStart();

        if (playlist == null) {
            playlist = Podcast_1604902507_2ac0dbccb6_PlaylistManager.getCurrentPlaylist();
        }

        if (playlist != null) {
            // A restored or earlier trackIndex wins over the intent. The intent's TRACK_INDEX is
            // read only when trackIndex is still -1.
            if (trackIndex != -1) {
                loadTrack(trackIndex);
            } else {
                final Intent intent = getIntent();

                if (intent != null) {
                    final int index = intent.getIntExtra("TRACK_INDEX", -1);

                    if (index != -1) {
                        loadTrack(index);
                    }
                }
            }
        }

        playerType = PodcastPreferences.getPlayerType(this);

        // The audio service is only bound here, not started; startAndBind starts it once playback
        // is requested.
        if (!serviceBound && !serviceBindRequested) {
            serviceBindRequested = true;
            final Intent intent = new Intent("com.mivorio.dev468896.app500418.audio.action.START", null, getApplicationContext(), AudioService.class);
            intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
            bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
        }

        if (!cacheServiceBound && !cacheBindRequested) {
            // The cache service is started and bound with BIND_IMPORTANT, and
            // serviceBindRequested-style flagging stops a second bind while the first is pending.
            cacheBindRequested = true;
            final Intent intent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.START", null, getApplicationContext(), AudioCacheService.class);
            startService(intent);
            bindService(intent, cacheConnection, Context.BIND_AUTO_CREATE | Context.BIND_IMPORTANT);
        } else if (cacheServiceBound && (cacheService != null)) {
            cacheService.mergeAndDelete("audio_cache.dat");
            cacheService.setCurrentFile("Podcast_1604902507_2ac0dbccb6_cache.dat");
        }

        // Each receiver is registered only while its field is null, and onStop clears the fields,
        // so one start never registers a receiver twice.
        if (audioReceiver == null) {
            final IntentFilter filter = new IntentFilter("com.mivorio.dev468896.app500418.broadcast.STATE_CHANGED");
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

        if (downloaderReceiver == null) {
            final IntentFilter filter = new IntentFilter("com.mivorio.dev468896.app500418.FileDownloader.broadcast.DOWNLOADED");
            filter.addAction("com.mivorio.dev468896.app500418.FileDownloader.broadcast.PROGRESS");
            filter.addAction("com.mivorio.dev468896.app500418.FileDownloader.broadcast.CANCELLED");
            filter.addAction("com.mivorio.dev468896.app500418.FileDownloader.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            downloaderReceiver = new FileDownloaderReceiver();

            if (downloaderReceiver != null) {
                broadcastManager.registerReceiver(downloaderReceiver, filter);
            }
        }

        if (cacheReceiver == null) {
            final IntentFilter filter = new IntentFilter("com.mivorio.dev468896.app500418.AudioCache.broadcast.DOWNLOADED");
            filter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.STATUS_CHANGE");
            filter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.LOADED");
            filter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.DOWNLOADING");
            filter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.ALREADY_IN_CACHE");
            filter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.DELETED");
            filter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.CANCELLED");
            filter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            cacheReceiver = new AudioCacheServiceReceiver();

            if (cacheReceiver != null) {
                broadcastManager.registerReceiver(cacheReceiver, filter);
            }
        }

        // Runs last so the bar reflects whichever services and episode are present at this point.
        setupSeekBar();
    }

    @Override
    public void onStop() {
        super.onStop();
        AudioCacheService.release(this, cacheService);

        // Unbinds even when only a bind was requested, and resets both flags so the next onStart
        // binds again.
        if (serviceBound || serviceBindRequested) {
            unbindService(audioConnection);
            serviceBound = false;
            serviceBindRequested = false;
            audioService = null;
        }

        // Unbinds the cache only if it actually connected. Its request flag is reset together with
        // the connected flag.
        if (cacheServiceBound) {
            unbindService(cacheConnection);
            cacheServiceBound = false;
            cacheBindRequested = false;
            cacheService = null;
        }

        if (audioReceiver != null) {
            broadcastManager.unregisterReceiver(audioReceiver);
            audioReceiver = null;
        }

        if (downloaderReceiver != null) {
            broadcastManager.unregisterReceiver(downloaderReceiver);
            downloaderReceiver = null;
        }

        if (cacheReceiver != null) {
            broadcastManager.unregisterReceiver(cacheReceiver);
            cacheReceiver = null;
        }

        // The views are looked up again on the next use, since setupSeekBar and setStatusText find
        // them lazily.
        statusView = null;
        seekBar = null;
    }

    public class AudioServiceReceiver extends BroadcastReceiver {
        /**
         * Routes the audio service's local broadcasts into the views. Only state changes for the
         * shown episode update the controls; any other state broadcast puts the screen into its
         * stopped look.
         */
        @Override
        public void onReceive(final Context context, final Intent intent) {
            final String action = intent.getAction();

            if ("com.mivorio.dev468896.app500418.broadcast.STATE_CHANGED".equals(action)) {
                final String stateName = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.STATE");
                final int playerType = intent.getIntExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 0);
                final AudioItem currentItem = (AudioItem) intent.getParcelableExtra("com.mivorio.dev468896.app500418.extra.CURRENT_ITEM");

                // A state is applied only when the player type is 2, the playlist's current index
                // equals trackIndex and the broadcast item matches that current item. The STATE
                // extra must be a PlaybackState name, since Enum.valueOf throws on anything else.
                if (playerType == 2 && (playlist != null) && (currentItem != null) &&
                        (playlist.getCurrentIndex() == trackIndex) &&
                        currentItem.isSameAs(playlist.getCurrentItem())) {
                    onPlaybackStateChanged(AudioService.PlaybackState.valueOf(stateName));

                    // Entering Playing can change which episode is current, so the go-to item is
                    // rechecked.
                    if ((AudioService.PlaybackState.valueOf(stateName)) == AudioService.PlaybackState.Playing) {
                        updateGotoMenuItem();
                    }
                } else {
                    // A broadcast for another episode or player resets the bar, shows play and
                    // blinks the time, like a stopped state.
                    resetSeekBar();
                    updatePlayButtons(false);
                    startBlinking();
                }
            } else if ("com.mivorio.dev468896.app500418.broadcast.POSITION_CHANGED".equals(action)) {
                final String uri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FILE");

                // Positions for other uris are ignored. For this one the bar moves and the
                // position is saved in the cache, so reopening the episode restores it.
                if (isCurrentFile(uri)) {
                    final int position = intent.getIntExtra("com.mivorio.dev468896.app500418.extra.SEEK_POSITION", 0);

                    if (getSeekBar() != null) {
                        seekBar.setProgress(position);
                        setCurrentTime(FormatUtils.formatMilliseconds(position));
                    }

                    if (cacheService != null) {
                        cacheService.setPosition(uri, position);
                    }
                }
            } else if ("com.mivorio.dev468896.app500418.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                // nothing to update on this screen
            } else if ("com.mivorio.dev468896.app500418.broadcast.TRACK_CHANGED".equals(action)) {
                final int newIndex = intent.getIntExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", -1);

                // Follows the service to a new track only if the service holds this playlist, and
                // skips the reload when the index is unchanged.
                if ((newIndex != trackIndex) && hasActivePlaylist())
                    loadTrack(newIndex);
            } else if ("com.mivorio.dev468896.app500418.broadcast.ERROR".equals(action)) {
                if (audioService != null) {
                    // The error status is shown only while the audio service is bound.
                    setStatusText(CacheStatus.ERROR);
                }
            }
        }
    }

    public class FileDownloaderReceiver extends BroadcastReceiver {
        /**
         * Handles downloader broadcasts for the shown episode only, matched by comparing FROM_URI
         * with getCurrentUrl.
         */
        @Override
        public void onReceive(final Context context, final Intent intent) {
            final String action = intent.getAction();

            if ("com.mivorio.dev468896.app500418.FileDownloader.broadcast.PROGRESS".equals(action)) {
                final String uri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");

                if ((uri != null) && (uri.length() > 0)) {
                    if (uri.equals(getCurrentUrl())) {
                        final long bytesDownloaded = intent.getLongExtra("com.mivorio.dev468896.app500418.extra.PROGRESS_BYTES", 0L);
                        final long totalSize = intent.getLongExtra("com.mivorio.dev468896.app500418.extra.TOTAL_BYTES", 0L);

                        // With a known total, the range text and the bar both show: 2,000,000 of
                        // 10,000,000 bytes leaves the bar visible at a fifth. A total of 0 means
                        // unknown size, so only the downloaded byte count appears and the bar is
                        // not touched.
                        if (totalSize > 0) {
                            showStatus(FormatUtils.formatByteRange(context, bytesDownloaded, totalSize, context.getString(R.string.downloading_x_of_y_bytesize)));
                            setProgress(FormatUtils.toIntExact(bytesDownloaded), FormatUtils.toIntExact(totalSize));
                        } else {
                            showStatus(FormatUtils.formatByteSize(context, bytesDownloaded, context.getString(R.string.downloading_x_bytesize)));
                        }
                        // Refreshed on every progress event so the cancel item appears once the
                        // cache reports DOWNLOADING.
                        updateMenuItems();
                    }
                }
            } else if ("com.mivorio.dev468896.app500418.FileDownloader.broadcast.CANCELLED".equals(action)) {
                final String uri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");

                if ((uri != null) && (uri.length() > 0)) {
                    if (uri.equals(getCurrentUrl())) {
                        setStatusText(CacheStatus.CANCELLED);
                        hideDownloadProgress();
                        updateMenuItems();
                    }
                }
            } else if ("com.mivorio.dev468896.app500418.FileDownloader.broadcast.ERROR".equals(action)) {
                final String uri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");

                if ((uri != null) && (uri.length() > 0)) {
                    if (uri.equals(getCurrentUrl())) {
                        final String error = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.ERROR_MESSAGE");

                        if ((error != null) && (error.length() > 0)) {
                            showStatus(context.getString(R.string.error_message, error));
                        } else {
                            // Without an error message, the generic ERROR label is shown instead.
                            setStatusText(CacheStatus.ERROR);
                        }
                        hideDownloadProgress();
                        updateMenuItems();
                    }
                }
            }
        }
    }

/**
 * Handles the cache service's broadcasts. Each one except LOADED applies only to the shown
 * episode, matched by uri, and most end by refreshing the download menu items.
 */
public class AudioCacheServiceReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
	String action = intent.getAction();
	if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.LOADED".equals(action)) {
	String name = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FILENAME");
	if (name != null) {
	// LOADED matters only for the shared and the activity-specific cache files, the two names set
	// up in onServiceConnected and onStart.
	if (name.equals("audio_cache.dat") || name.equals("Podcast_1604902507_2ac0dbccb6_cache.dat")) {
	updateMenuItems();
	}
	}
	 }  else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.DOWNLOADING".equals(action)) {
	String uri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
	          if ((uri != null) && (uri.length() > 0)) {
	             if (uri.equals(getCurrentUrl())) {
	                  updateMenuItems();
	            }
	         }
	    } else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.DOWNLOADED".equals(action) ||
	    		"com.mivorio.dev468896.app500418.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
	    	// DOWNLOADED and ALREADY_IN_CACHE are handled the same way: the bar hides, the menu
	    	// refreshes and DOWNLOADED is stored, together with the service's position when it is
	    	// on this track.
	    	final String uri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
	    	if ((uri != null) && (uri.length() > 0)) {
	    		if (uri.equals(getCurrentUrl())) {
	    			hideDownloadProgress();
	    			updateMenuItems();
	    			final CacheStatus status = CacheStatus.DOWNLOADED;
	                 setStatusText(status);
	                 updateCacheStatus(uri, status);
	    		}
	    	}
	    } else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.DELETED".equals(action)) {
	    	String uri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
	          if ((uri != null) && (uri.length() > 0)) {
	               if (uri.equals(getCurrentUrl())) {
	                     // The deleted notice shows for 4500 ms. After that the status goes back
	                     // to PLAYING or PAUSED from the service, or to the cache's status for the
	                     // uri.
	                     showStatus(context.getString(R.string.status_deleted));
	                 if (handler != null) {
	     	handler.postDelayed(new Runnable() {
	     		@Override
	     		public final void run() {
	     			// The fields are read when the delayed task runs, not when it was posted, so
	     			// services unbound in the meantime are skipped.
	     			if (audioService != null) {
	     		if (audioService.isPlaying()) {
	     			setStatusText(CacheStatus.PLAYING);
	     		} else if (audioService.isPaused()) {
	     			setStatusText(CacheStatus.PAUSED);
	     		} else if (cacheService != null) {
	     			setStatusText(cacheService.getStatus(getCurrentUrl()));
	     		}
	     	} else if (cacheService != null) {
	     		setStatusText(cacheService.getStatus(getCurrentUrl()));
	     	}
	     		updateMenuItems();
	     		}
	     		}, 4500L);
	     	}
	     	Toast.makeText(Podcast_1604902507_2ac0dbccb6_Episode.this, context.getString(R.string.downloaded_file_deleted), Toast.LENGTH_LONG).show();
	     	}
	 }
	 } else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.CANCELLED".equals(action)) {
	String uri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
	if ((uri != null) && (uri.length() > 0)) {
	if (uri.equals(getCurrentUrl())) {
	setStatusText(CacheStatus.CANCELLED);
	updateMenuItems();
	}
	}
	} else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.ERROR".equals(action)) {
	String uri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");

	if ((uri != null) && (uri.length() > 0)) {
	if (uri.equals(getCurrentUrl())) {
	String error = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.ERROR_MESSAGE");

	if ((error != null) && (error.length() > 0)) {
		showStatus(context.getString(R.string.error_message, error));
	} else {
		setStatusText(CacheStatus.ERROR);
	}
	updateMenuItems();
	    }
	 }
	    } else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
	    	// STATUS_CHANGE carries the uri in FILE, not FROM_URI. Its STATUS must be a
	    	// CacheStatus name, since Enum.valueOf throws on an unknown one.
	    	String file = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FILE");
	    	if ((file != null) && (file.length() > 0)) {
	    		if (file.equals(getCurrentUrl())) {
	    			String val = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.STATUS");
	    			if (val != null) {
	    	final CacheStatus newStatus = CacheStatus.valueOf(val);
	                 setStatusText(newStatus);
	                 updateMenuItems();
	    			}
	    		}
	    	}
	    }
	 } 
	}

}
