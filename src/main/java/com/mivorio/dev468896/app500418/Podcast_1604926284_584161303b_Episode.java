/*
 * Shows one podcast episode from a playlist and lets the user play, pause, stop, rewind, stream,
 * download, cancel or delete it through buttons, a seek bar, a context menu and an options menu.
 * Playback goes to AudioService and caching to AudioCacheService: onStart binds both services
 * (starting the cache service as well) and registers three local broadcast receivers, and onStop
 * unbinds and unregisters them, so the service fields are null outside that window. loadTrack
 * fills the views for currentTrackIndex, and the connection callbacks, receivers and update
 * helpers keep the buttons, seek bar, status text and menu items in step with the services. The
 * playlist field, currentTrackIndex and the lazily found view references are the shared state, and
 * the seek bar's progress doubles as the start position sent with the next play request.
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
 * Extends MivorioActivity and overrides its hooks for the class list, type, title, ads, home flag,
 * layout and colors; everything else on the screen is driven from the lifecycle methods and the
 * service callbacks below.
 */
public class Podcast_1604926284_584161303b_Episode extends MivorioActivity {
    /**
     * Bound AudioService, taken from a WeakBinder in audioConnection.onServiceConnected and
     * cleared on disconnect or in onStop; null whenever the activity is not bound.
     */
    private AudioService audioService;
    /** Flag indicating whether the activity is bound to the music service */
    private boolean audioBound;
    /**
     * True from the moment a bind to AudioService is requested (onStart, startAndBind) until
     * onStop; together with audioBound it keeps onStart from binding again while a connection is
     * still pending.
     */
    private boolean audioBinding;
    /**
     * Each receiver is created and registered in onStart only while its field is null, and onStop
     * unregisters it and sets the field back to null, so one instance of each is registered per
     * start.
     */
    private FileDownloaderReceiver fileDownloaderReceiver;
    /**
     * Bound cache service, reached through a WeakBinder like the audio service; it supplies
     * per-uri status, cached state and saved positions for the status text, the menus and the
     * resume point.
     */
    private AudioCacheService audioCacheService;
    private boolean cacheBound;
    /**
     * Set in onStart when the bind to the cache service is requested, and reset in onStop after
     * unbinding.
     */
    private boolean cacheBinding;
    private AudioServiceReceiver audioReceiver;
    private AudioCacheServiceReceiver cacheReceiver;
    private LocalBroadcastManager localBroadcastManager;
    /**
     * Playlist shown by this screen. It starts null, is filled from the playlist manager in
     * onStart and onNewIntent, and is replaced by the service's own instance when
     * onServiceConnected finds both describe the same playlist.
     */
    private Playlist playlist;
    /**
     * These view references are found lazily with findViewById on first use; onStop clears
     * statusText and seekBar so they are looked up again after a restart.
     */
    private TextView totalTimeView;
    private TextView currentTimeView;
    private SeekBar seekBar;
    private TextView statusText;
    /**
     * Static, so one helper is shared by every instance; isAdEnabled asks it with the string
     * "none".
     */
    private final static AdHelper dialogHelper = new AdHelper();
    private ImageButton pauseButton;
    private ImageButton playButton;
    /**
     * Container around the play and pause buttons; updateControls swaps its click listener so a
     * tap on it pauses while playing and plays otherwise.
     */
    private View buttonsView;
    /**
     * Flipped on each run of the blinkTimer runnable to toggle the current time text between
     * visible and invisible.
     */
    private boolean blinkVisible;
    /**
     * Background color last applied by applyColors to the controls and the header.
     */
    private int controlsBackgroundColor;

    /**
     * Options menu items captured in onCreateOptionsMenu; they stay null until the menu is first
     * created, which is why each visibility helper checks them before use.
     */
    private MenuItem downloadItem;
    private MenuItem cancelDownloadItem;
    private MenuItem deleteItem;
    private MenuItem gotoCurrentItem;
    /**
     * Position of this activity's class in the app's activity list; looked up in onCreate while
     * still -1 and passed to ActivityUtils.getActivityTitle.
     */
    int selectedIndex = -1;
    /**
     * Index of the shown track, or -1 when none is loaded; set by loadTrack only when the playlist
     * has an item at that index, and by the restored "Track" value in onCreate.
     */
    private int currentTrackIndex = -1;
    /**
     * When false, onCreateOptionsMenu removes the share item instead of pinning it to the action
     * bar.
     */
    private boolean shareEnabled = true;
    /**
     * Download progress bar; shown while FileDownloader PROGRESS broadcasts report fewer bytes
     * than the total, and hidden by hideDownloadProgress otherwise.
     */
    private ProgressBar downloadProgress;
    /**
     * Decides how playTrack treats an uncached remote item: STREAM streams it, any other value
     * queues a download. onStart replaces this default with the value from PodcastPreferences.
     */
    private PlayerType playerType = PlayerType.STREAM;
    /** Whether downloading to the audio cache is offered */
    private static boolean allowCacheDownload = true;
    /**
     * Created on the main thread, so the delayed status restore posted after a delete runs there
     * and may touch views.
     */
    private final Handler handler = new Handler();
    /**
     * Text and tint color for the controls; applyTheme overwrites it with an explicit color or the
     * toolbar theme's text color.
     */
    private int textColor = 0xDFFFFFFF;

    /**
     * Starts playback of the shown track. Local files, assets and cached remote files always go to
     * the audio service. An uncached remote item is streamed when type is STREAM; otherwise it is
     * queued for download, if canDownload allows it. Nothing happens without a playlist or with an
     * invalid index, and live streams are not started here.
     */
    private void playTrack(PlayerType type){
        // Nothing happens unless a playlist is loaded and currentTrackIndex passes its
        // isValidIndex check.
        if (playlist != null && playlist.isValidIndex(currentTrackIndex)) {
            // When already bound, the service is handed this playlist, player type 2 and auto-play
            // before any PLAY intent carrying a track index is sent.
            if (audioService != null) {
                audioService.setPlaylist(playlist);
                audioService.playerType = 2;
                audioService.setAutoPlay(true);
            }
            AudioItem selectedItem = playlist.getItem(currentTrackIndex);
            if (selectedItem != null) {
                if (selectedItem.isLocalFile() || selectedItem.isAsset()) {
                    // Play file from disk/asset
                    Intent playIntent = new Intent("com.mivorio.dev468896.app500418.audio.action.PLAY", null,
                            getApplicationContext(), AudioService.class);
                    playIntent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX",
                            currentTrackIndex);
                    playIntent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
                    // The seek bar's progress becomes the start position, so playback begins where
                    // the bar stands; storing it with the cache service keeps that position for
                    // this uri as well.
                    int seekPosition = getSeekPosition();
                    playIntent.putExtra("com.mivorio.dev468896.app500418.extra.SEEK_TO", seekPosition);
                    if (audioCacheService != null) {
                        audioCacheService.setPosition(selectedItem.uri, seekPosition);
                    }
                    setCacheStatusText(CacheStatus.PLAYING);
                    // startAndBind starts the service with this intent, then binds if not bound
                    // yet, or refreshes the seek bar if it is.
                    startAndBind(playIntent);
                } else if (selectedItem.isLiveStream()) {
                    // Live streams are not played from here
                } else if (selectedItem.isRemote()) {
                    // Without a bound cache service a remote item can be neither checked nor
                    // downloaded, so the else branch only shows an error toast.
                    if (audioCacheService != null) {
                        if (audioCacheService.isCached(selectedItem.uri)) {
                            // Play cached audio file
                            Intent playIntent = new Intent("com.mivorio.dev468896.app500418.audio.action.PLAY", null,
                                    getApplicationContext(), AudioService.class);
                            playIntent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX",
                                    currentTrackIndex);
                            playIntent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
                            int seekPosition = getSeekPosition();
                            playIntent.putExtra("com.mivorio.dev468896.app500418.extra.SEEK_TO", seekPosition);
                            audioCacheService.setPosition(selectedItem.uri, seekPosition);
                            // A cached file is labelled PLAYING, unless the service is already on
                            // this uri and reports streaming, in which case STREAMING is shown
                            // instead.
                            CacheStatus status = CacheStatus.PLAYING;
                            if ((audioService != null) && isCurrentTrack(audioService.getCurrentItem().uri)
                                    && audioService.isStreaming())
                                status = CacheStatus.STREAMING;
                            setCacheStatusText(status);
                            startAndBind(playIntent);
                        } else if (type == PlayerType.STREAM) {
                            // Stream remote file
                            Intent playIntent = new Intent("com.mivorio.dev468896.app500418.audio.action.PLAY", null,
                                    getApplicationContext(), AudioService.class);
                            playIntent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX",
                                    currentTrackIndex);
                            playIntent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
                            int seekPosition = getSeekPosition();
                            playIntent.putExtra("com.mivorio.dev468896.app500418.extra.SEEK_TO", seekPosition);
                            audioCacheService.setPosition(selectedItem.uri, seekPosition);
                            // Mirror of the cached case: the label is STREAMING unless the service
                            // is already on this uri and playing a local file.
                            CacheStatus status = CacheStatus.STREAMING;
                            if ((audioService != null) && isCurrentTrack(audioService.getCurrentItem().uri)
                                    && audioService.isPlayingLocalFile())
                                status = CacheStatus.PLAYING;
                            setCacheStatusText(status);
                            startAndBind(playIntent);
                        } else if (canDownload(selectedItem.uri)) {
                            // Download and stream remote file
                            if (selectedItem.uri != null && selectedItem.uri.length() > 0) {
                                // The download needs storage; when it is unavailable only a toast
                                // is shown and no position is stored.
                                if (StorageUtils.isStorageAvailable()) {
                                    int seekPosition = this.getSeekPosition();
                                    audioCacheService.setPosition(selectedItem.uri, seekPosition);
                                    // The start position is stored before the download request so
                                    // it is in place when the file later plays; a false return
                                    // means the download did not start and a toast says so.
                                    if (!audioCacheService.download(selectedItem.uri, true)) {
                                        Toast.makeText(
                                                        this,
                                                        R.string.error_unable_to_start_download,
                                                        Toast.LENGTH_LONG)
                                                .show();
                                    }

                                } else {
                                    Toast.makeText(
                                                    this,
                                                    R.string.error_external_storage_not_available,
                                                    Toast.LENGTH_LONG)
                                            .show();
                                }
                            }
                        }
                    } else{
                        Toast.makeText(this,R.string.error_unable_to_access_cache,Toast.LENGTH_LONG).show();
                    }
                }
            }
        }
    }

    /**
     * Finds the buttons lazily, then shows play or pause and points the container's click at the
     * opposite action. For example, isPlaying true hides play, shows pause and makes a tap on the
     * buttons area call pausePlayback.
     */
    private void updateControls(boolean isPlaying) {
        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (buttonsView == null) {
            buttonsView = findViewById(R.id.buttons);
        }
        if (buttonsView != null) {
            buttonsView
                    .setOnClickListener(isPlaying ? pauseClickListener : playClickListener);
        }
        if(playButton != null)
            playButton.setVisibility(isPlaying ? View.GONE : View.VISIBLE);
        if (pauseButton != null) {
            pauseButton.setVisibility(isPlaying ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * True when the cache service is bound and the uri is in none of QUEUED, DOWNLOADING,
     * DOWNLOADED or PLAYING. NONE, CANCELLED or ERROR give true; an unbound cache service always
     * gives false.
     */
    private boolean canDownload(String uri) {
        if (audioCacheService == null)
            return false;
        CacheStatus status = audioCacheService.getStatus(uri);
        return (status != CacheStatus.QUEUED
                && status != CacheStatus.DOWNLOADING
                && status != CacheStatus.DOWNLOADED && status != CacheStatus.PLAYING);
    }

    /**
     * True only for DOWNLOADING, so a QUEUED uri gives false here, unlike isQueuedOrDownloading.
     */
    private boolean isDownloading(String uri) {
        if (audioCacheService == null)
            return false;
        CacheStatus status = audioCacheService.getStatus(uri);
        return (status == CacheStatus.DOWNLOADING);
    }

    /**
     * Picks the text color and applies it as a tint to both buttons and as the text color of the
     * time, status, track and date views.
     */
    private void applyTheme(int headingTextColor) {
        int color = headingTextColor;
        // Opaque white means no explicit color: the color then comes from the text color of the
        // toolbar_theme attribute, and if that attribute is missing textColor keeps its previous
        // value (0xDFFFFFFF at first). Any other value is used as given.
        if (color == 0xffffffff) {
            // The header color has not been explicitly set, so initialize from
            // the theme
            int titleRes = ThemeUtils.getAttributeResourceId(this,
                    R.attr.toolbar_theme);
            if (titleRes != 0) {
                color = ThemeUtils.getTextColor(ThemeUtils.getThemedContext(this, titleRes));
                textColor = color;
            }
        } else {
            // The header color has been explicitly set
            textColor = color;
        }
        // SRC_IN keeps each icon's shape and replaces its pixels' color with textColor.
        ImageView playView = (ImageView) findViewById(R.id.play);
        if (playView != null) {
            playView.setColorFilter(textColor, PorterDuff.Mode.SRC_IN);
        }
        ImageView pauseView = (ImageView) findViewById(R.id.pause);
        if (pauseView != null) {
            pauseView.setColorFilter(textColor, PorterDuff.Mode.SRC_IN);
        }
        TextView currentTimeView = (TextView) findViewById(R.id.time_current);
        if (currentTimeView != null) {
            currentTimeView.setTextColor(textColor);
        }
        TextView statusTextView = (TextView) findViewById(R.id.status_text);
        if (statusTextView != null) {
            statusTextView.setTextColor(textColor);
        }
        TextView totalTimeView = (TextView) findViewById(R.id.time_total);
        if (totalTimeView != null) {
            totalTimeView.setTextColor(textColor);
        }
        TextView trackTextView = (TextView) findViewById(R.id.track_text);
        if (trackTextView != null) {
            trackTextView.setTextColor(textColor);
        }
        TextView dateTextView = (TextView) findViewById(R.id.date_text);
        if (dateTextView != null) {
            dateTextView.setTextColor(textColor);
        }
    }

    /**
     * Used for the cancel items in the context menu and onPrepareOptionsMenu, where a queued
     * download can be cancelled too.
     */
    private boolean isQueuedOrDownloading(String uri) {
        if (audioCacheService == null)
            return false;
        CacheStatus status = audioCacheService.getStatus(uri);
        return (status == CacheStatus.QUEUED || status == CacheStatus.DOWNLOADING);
    }

    /**
     * Shows the playlist item at trackIndex: title, position in the list, relative date,
     * description, cache status, duration and saved position, then updates the goto item, menus
     * and playback controls. With no playlist or no item at that index nothing changes,
     * currentTrackIndex included.
     */
    private void loadTrack(int trackIndex) {
        if (playlist != null) {
            AudioItem item = playlist.getItem(trackIndex);
            if (item != null) {
                // Set before the views are filled because getCurrentUri, refreshProgress and the
                // menu helpers called below all read currentTrackIndex.
                currentTrackIndex = trackIndex;
                String title = item.title;
                String text = item.description;
                String dateText = "";
                String dateInfo = item.date;
                // A date DateParser can read is shown relative to now at minute resolution with
                // abbreviated units and month; unparsable text is shown as given, and a null or
                // empty date hides the date view.
                if ((dateInfo != null) && (dateInfo.length() > 0)) {
                    Date navDate = DateParser.parse(dateInfo);
                    Date nowDate = new Date();
                    if (navDate != null) {
                        dateText = DateUtils.getRelativeTimeSpanString(
                                navDate.getTime(), nowDate.getTime(),
                                DateUtils.MINUTE_IN_MILLIS,
                                DateUtils.FORMAT_ABBREV_RELATIVE | DateUtils.FORMAT_ABBREV_MONTH).toString();
                    } else {
                        dateText = dateInfo;
                    }
                }
                TextView titleView = (TextView) findViewById(R.id.title_text);
                if (titleView != null) {
                    titleView.setText(title);
                }
                TextView trackTextView = (TextView) findViewById(R.id.track_text);
                String trackText;
                // The position text is 1-based: index 0 in a 5-item playlist passes 1 and 5 to the
                // x_of_y string.
                if ((currentTrackIndex != -1) && (playlist != null)) {
                    trackText = getString(R.string.x_of_y,
                            currentTrackIndex + 1, playlist.size());
                    if (trackTextView != null) {
                        trackTextView.setText(trackText);
                        trackTextView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (trackTextView != null) {
                        trackTextView.setVisibility(View.GONE);
                    }
                }
                TextView dateTextView = (TextView) findViewById(R.id.date_text);
                if ((dateText != null) && (dateText.length() > 0)) {
                    if (dateTextView != null) {
                        dateTextView.setText(dateText);
                        dateTextView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (dateTextView != null) {
                        dateTextView.setVisibility(View.GONE);
                    }
                }
                TextView descriptionTextView = (TextView) findViewById(R.id.description_text);
                if (descriptionTextView != null) {
                    // A null description shows the no_description string, while an empty one is
                    // shown as empty.
                    String description = text != null ? text : getString(R.string.no_description);
                    descriptionTextView.setText(description);
                }
                TextView artistHeadingView = (TextView) findViewById(R.id.artist_heading);
                View artistLineView = findViewById(R.id.artist_line);
                TextView artistTextView = (TextView) findViewById(R.id.artist_text);
                String artist = "";
                if (artist.length() > 0) {
                    if (artistHeadingView != null)
                        artistHeadingView.setVisibility(View.VISIBLE);
                    if (artistLineView != null)
                        artistLineView.setVisibility(View.VISIBLE);
                    if (artistTextView != null) {
                        artistTextView.setText(artist);
                        artistTextView.setVisibility(View.VISIBLE);
                    }

                } else {
                    if (artistHeadingView != null)
                        artistHeadingView.setVisibility(View.GONE);
                    if (artistLineView != null)
                        artistLineView.setVisibility(View.GONE);
                    if (artistTextView != null)
                        artistTextView.setVisibility(View.GONE);
                }
                // status
                refreshCacheStatus(item.uri);
                // The download bar is kept only while the item is still DOWNLOADING, so PROGRESS
                // broadcasts can keep updating it; any other status hides it.
                if (getCacheStatus(item.uri) != CacheStatus.DOWNLOADING)
                    hideDownloadProgress();
                // A zero or negative duration leaves the total time and the seek bar max as they
                // were. The max is the duration times 1000 to match the positions that elsewhere
                // go through formatMilliseconds, so a duration of 90 gives a max of 90000.
                if (item.duration > 0) {
                    setTotalTime(FormatUtils.formatDuration(item.duration));
                    if (getSeekBar() != null) {
                        getSeekBar().setMax(item.duration * 1000);
                    }
                }
                // Runs after setMax because a SeekBar clamps progress to its max, so a saved
                // position could be cut short by an older, smaller max.
                refreshProgress(item.uri);
                updateGotoItem();
                updateMenuItems();
                updatePlaybackUi();
                final String title2 = getString(R.string.Podcast_1604926284_584161303b_activity_title);
                final String message = "Podcast (" + ActivityUtils.getActivityTitle(this, selectedIndex) + ")";
            }
        }
    }

    /**
     * Null or empty uris never match; getCurrentUri returns an empty string when nothing is shown,
     * and without this check an empty uri would count as the current track.
     */
    private boolean isCurrentTrack(String uriToCheck) {
        return ((uriToCheck != null) && (uriToCheck.length() > 0) && uriToCheck
                .equals(getCurrentUri()));
    }

    /**
     * Falls back to NONE while the cache service is unbound, which lets callers compare statuses
     * without a null check.
     */
    private CacheStatus getCacheStatus(String uri) {
        if (audioCacheService != null) {
            return audioCacheService.getStatus(uri);
        } else {
            return CacheStatus.NONE;
        }
    }

    /**
     * STOPPED and READY clear the status line; every other status shows the label it supplies for
     * this context.
     */
    private void setCacheStatusText(CacheStatus status) {
        if (statusText == null) {
            statusText = (TextView) findViewById(R.id.status_text);
        }
        if (statusText != null) {
            if ((status == CacheStatus.STOPPED)
                    || (status == CacheStatus.READY)) {
                statusText.setText("");
            } else {
                statusText.setText(status.getLabel(this));
            }
        }
    }

    /**
     * The cache service's status wins, and only NONE or an unbound service lets overrideStatus
     * through. Example: a DOWNLOADED uri stays DOWNLOADED while playing, but NONE with override
     * PLAYING gives PLAYING.
     */
    private CacheStatus resolveCacheStatus(String uri,
                                           CacheStatus overrideStatus) {
        CacheStatus status = CacheStatus.NONE;
        if (audioCacheService != null) {
            status = audioCacheService.getStatus(uri);
        }
        if (status == CacheStatus.NONE) {
            status = overrideStatus;
        }
        return status;
    }

    /**
     * Writes free text such as buffering, byte progress or error messages into the same view
     * setCacheStatusText uses, so the next status update replaces it.
     */
    private void setStatusMessage(String message) {
        if (statusText == null) {
            statusText = (TextView) findViewById(R.id.status_text);
        }
        if (statusText != null) {
            statusText.setText(message);
        }
    }

    /**
     * Does nothing while the cache service is unbound, leaving the old status text on screen.
     */
    private void refreshCacheStatus(String currentUri) {
        if (audioCacheService != null) {
            CacheStatus status = audioCacheService
                    .getStatus(currentUri);
            setCacheStatusText(status);
        }
    }

    /**
     * Shows the cache service's saved position for the uri on the bar and the time text; nothing
     * changes while that service is unbound.
     */
    private void refreshProgress(String currentUri) {
        if (audioCacheService != null) {
            int progress = audioCacheService.getPosition(currentUri);
            // Zero means no stored position and puts the seek bar back to the start.
            if (progress > 0) {
                if (getSeekBar() != null) {
                    getSeekBar().setProgress(progress);
                    setCurrentTime(FormatUtils.formatMilliseconds(progress));
                }
            } else {
                resetSeekBar();
            }
        }
    }

    private void setTotalTime(String time) {
        if (totalTimeView == null) {
            totalTimeView = (TextView) findViewById(R.id.time_total);
        }
        if (totalTimeView != null) {
            totalTimeView.setText(time);
        }
    }

    private void setCurrentTime(String currentTime) {
        if (currentTimeView == null) {
            currentTimeView = (TextView) findViewById(R.id.time_current);
        }
        if (currentTimeView != null) {
            currentTimeView.setText(currentTime);
        }
    }

    /**
     * Lazy lookup that stores the view in seekBar; returns null if the layout has no seekbar view.
     */
    private SeekBar getSeekBar() {
        if (seekBar == null) {
            seekBar = (SeekBar) findViewById(R.id.seekbar);
        }
        return seekBar;
    }

    /**
     * True when the bound service holds the same playlist as this screen, whatever track it is on.
     */
    private boolean isPlayingThisPlaylist() {
        return ((audioService != null) && (playlist != null) && playlist
                .isSamePlaylist(audioService.getPlaylist()));
    }

    /**
     * Compares the playlist's current index with the shown track only; it does not ask the service
     * whether anything is playing.
     */
    private boolean isCurrentTrackSelected() {
        return ((playlist != null) && (playlist.getCurrentIndex() == currentTrackIndex));
    }

    /**
     * Stricter than isPlayingThisPlaylist: the service's currentIndex must also be the shown
     * track. It stays true while the service is paused or stopped on that track.
     */
    private boolean isPlayingThisTrack() {
        return ((audioService != null) && (playlist != null)
                && (playlist.isSamePlaylist(audioService.getPlaylist())) && (audioService.currentIndex == currentTrackIndex));
    }

    /**
     * Only acts when the service is on the shown track: it marks that uri PAUSED in the cache
     * service, if bound, and then sends a PAUSE intent through startService.
     */
    private void pausePlayback() {
        if (isPlayingThisTrack()) {
            if (audioCacheService != null) {
                audioCacheService.setStatus(getCurrentUri(),
                        CacheStatus.PAUSED);
            }
            Intent intent = new Intent("com.mivorio.dev468896.app500418.audio.action.PAUSE", null,
                    getApplicationContext(), AudioService.class);
            startService(intent);
        }
    }

    /**
     * Kept in fields so updateControls can put these same instances on the buttons container.
     */
    private final PlayClickListener playClickListener = new PlayClickListener();
    private final PauseClickListener pauseClickListener = new PauseClickListener();
    private final ServiceConnection audioConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // If the weak referent is already gone the callback returns at once and audioBound
            // stays false.
            audioService = (AudioService) ((WeakBinder) service).reference.get();
            if (audioService == null) {
                return;
            }
            audioBound = true;
            // The seek bar is synced as soon as the service is available, whichever playlist it
            // holds.
            updateSeekBar();
            if (playlist != null) {
                Playlist playlist2 = audioService.getPlaylist();
                // A service with no or an empty playlist takes this one. The same playlist is
                // adopted from the service so both work on one instance. A different playlist
                // replaces the service's only when it is not preparing, playing or paused, so that
                // playback is left alone.
                if ((playlist2 == null) || (playlist2.size() == 0)) {
                    audioService.setPlaylist(playlist);
                    audioService.playerType = 2;
                } else {
                    if (playlist.isSamePlaylist(playlist2)) {
                        playlist = playlist2;
                    } else if ((playlist2.state != PlaybackState.Preparing)
                            && (playlist2.state != PlaybackState.Playing)
                            && (playlist2.state != PlaybackState.Paused)) {
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 2;
                    }
                }
                // The options menu is rebuilt because the goto and download items depend on the
                // service now being bound.
                supportInvalidateOptionsMenu();
                if ((audioService != null)
                        && (playlist.getCurrentIndex() == currentTrackIndex)
                        && (audioService.state == PlaybackState.Paused)) {
                    AudioItem playState = playlist.getCurrentItem();
                    if ((playState != null)
                            && playState
                            .isSameAs(audioService
                                    .getCurrentItem())) {
                        stopBlink();
                    }
                }
            } else {
                // Without a playlist of its own, the activity adopts the service's playlist and
                // shows its current track. This happens only when it is a podcast playlist (player
                // type 2) whose id is this class name, or whose activityName the class name
                // contains.
                Playlist playState = audioService.getPlaylist();
                if ((playState != null) && (playState.size() > 0)
                        && (audioService.getPlayerType() == 2)) {
                    // We are already playing so update the view for this
                    // playlist
                    String activityName = Podcast_1604926284_584161303b_Episode.this.getClass().getName();
                    String playlistId = playState.id;
                    String playlistClass = playState.activityName;
                    if (activityName.equals(playlistId)
                            || (activityName.contains(playlistClass))) {
                        playlist = playState;
                        // Loads the service's current index so the screen opens on the track the
                        // service is on.
                        loadTrack(playlist.getCurrentIndex());
                    }
                }
            }
        }

        // Called when the connection is lost without an unbind; clearing the fields makes later
        // calls treat the service as unbound.
        @Override
        public void onServiceDisconnected(ComponentName name) {
            audioBound = false;
            audioService = null;
        }
    };
    private final ServiceConnection cacheConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // cacheBound is set even when the weak referent is gone; the rest only runs with a
            // live service.
            audioCacheService = (AudioCacheService) ((WeakBinder) service).reference.get();
            cacheBound = true;
            if (audioCacheService != null) {
                // Selects this screen's cache files; the two names are the ones the LOADED handler
                // of the cache receiver reacts to.
                audioCacheService.mergeAndDelete("audio_cache.dat");
                audioCacheService.setCurrentFile("Podcast_1604926284_584161303b_cache.dat");
                if (playlist != null) {
                    AudioItem item = playlist.getItem(currentTrackIndex);
                    if (item != null) {
                        refreshCacheStatus(item.uri);

                        // only update the progress when the playlists are not
                        // the same or the track is not the current track.
                        boolean otherPlaylist = (audioService == null);
                        if (!otherPlaylist) {
                            Playlist serviceList = audioService.getPlaylist();
                            otherPlaylist = (!playlist.isSamePlaylist(serviceList)
                                    || (audioService.currentIndex != currentTrackIndex));
                        }
                        if (otherPlaylist) {
                            // When the service is on this track, the live position from
                            // updateSeekBar and progressUpdater drives the bar instead of the
                            // stored one.
                            refreshProgress(item.uri);
                        }
                    }
                    // Download, cancel and delete visibility depends on cache state, which is only
                    // known now that the cache service is bound.
                    updateMenuItems();
                }
            }

        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            cacheBound = false;
            audioCacheService = null;
        }
    };
    /**
     * Each run flips currentTimeView between visible and invisible; runs before that view has been
     * looked up do nothing.
     */
    private BlinkTimer blinkTimer = new BlinkTimer(new Runnable() {

        public void run() {
            if (currentTimeView != null) {
                currentTimeView.setVisibility(blinkVisible ? View.VISIBLE
                        : View.INVISIBLE);
                blinkVisible = !blinkVisible;
            }
        }
    });
    /**
     * Self-reposting tick: while the service plays, it updates the bar for the shown track and
     * posts itself again after 1000 ms. Pausing updates once and stops the chain, as does an
     * unbound service or a null seekBar field after onStop.
     */
    private Runnable progressUpdater = new Runnable() {

        @Override
        public void run() {
            if ((seekBar != null) && (audioService != null)
                    && (audioService.isPlaying() || audioService.isPaused())) {
                // Only the shown track's bar is updated, but the chain keeps going while another
                // track plays, so it picks up again once the shown track is the playing one.
                boolean thisTrack = (playlist != null)
                        && playlist.isSamePlaylist(audioService.getPlaylist())
                        && (audioService.currentIndex == currentTrackIndex);
                if (thisTrack) {
                    int position = audioService.getPosition();
                    // A zero or negative position shows the bar at the start and the time as 0:00.
                    if (position > 0) {
                        seekBar.setProgress(position);
                        setCurrentTime(FormatUtils.formatMilliseconds(position));
                    } else {
                        seekBar.setProgress(0);
                        setCurrentTime("0:00");
                    }
                }
                // Repeat every second
                if (audioService.isPlaying()) {
                    seekBar.postDelayed(progressUpdater, 1000);
                }
            }

        }
    };

    /**
     * Class names come from the activity_000_classes string array in resources.
     */
    @Override
    public String[] getActivityClasses() {
        return this.getResources()
                .getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected String getActivityType() {
        return "Podcast Episode";
    }

    @Override
    protected String getActivityTitle() {
        return getString(R.string.Podcast_1604926284_584161303b_activity_title);
    }

    /**
     * Ads follow the shared dialogHelper's answer for the string "none".
     */
    @Override
    protected boolean isAdEnabled() {
        return dialogHelper.isEnabled(this, "none");
    }

    @Override
    protected boolean isHomeActivity() {
        return true;
    }

    @Override
    protected void setContentLayout() {
        setContentView(R.layout.audio_episode_main);
    }

    @Override
    public void loadAds() {
        super.loadAds();
        AdLoader.loadBanner(this, (LinearLayout) findViewById(R.id.contentAdLayout));
    }

    @Override
    public void onBackPressed() {
        finish();
        super.onBackPressed();
    }

    /**
     * Handles the ids added in onCreateContextMenu: 11 download and play, 12 download, 13 cancel,
     * 14 stream, 15 play, 16 pause, 17 stop, 18 rewind, 19 delete. Each handled id returns true,
     * and any other id goes to the base class.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        Intent downloadIntent;
        switch (item.getItemId()) {
            case 15:
                // Play uses the preferred player type, so an uncached remote item may be
                // downloaded instead of streamed.
                playTrack(playerType);
                final String title = getString(R.string.Podcast_1604926284_584161303b_activity_title);
                return true;
            case 14:
                // Stream forces streaming, whatever the preference says.
                playTrack(PlayerType.STREAM);
                final String streamTitle = getString(R.string.Podcast_1604926284_584161303b_activity_title);
                return true;
            case 16:
                if (isPlayingThisTrack()) {
                    pausePlayback();
                }
                return true;
            case 17:
                // Stop is only sent when the service holds this playlist, so playback of another
                // playlist is not stopped from here.
                if (isPlayingThisPlaylist()) {
                    Intent stopIntent = new Intent("com.mivorio.dev468896.app500418.audio.action.STOP", null,
                            getApplicationContext(), AudioService.class);
                    startService(stopIntent);
                }
                return true;
            case 18:
                // Rewind seeks the service to 0 and resets the saved position of the playlist's
                // current item; the visible bar and time are only zeroed when the service is on
                // the shown track.
                if (isPlayingThisPlaylist()) {
                    audioService.seekTo(0);
                    if ((audioCacheService != null) && (playlist != null)) {
                        AudioItem selectedItem = playlist.getCurrentItem();
                        if (selectedItem != null) {
                            audioCacheService.setPosition(selectedItem.uri,
                                    0);
                        }
                    }
                    if (getSeekBar() != null) {
                        if (isPlayingThisTrack()) {
                            getSeekBar().setProgress(0);
                            setCurrentTime("0:00");
                        }
                    }
                }
                return true;
            case 11:
                if (playlist != null) {
                    AudioItem selectedItem = playlist.getItem(currentTrackIndex);
                    if (selectedItem != null) {
                        // A PendingIntent that plays this track is built with a new request code
                        // and passed to the download request together with the autoplay flag.
                        int requestCode = RequestCodes.next();
                        PendingIntent autoplayIntent = Podcast_1604926284_584161303b
                                .createPlayPendingIntent(this, playlist,
                                        currentTrackIndex, selectedItem.title, requestCode);
                        // A bound cache service is called directly; when unbound, the same request
                        // goes as a DOWNLOAD intent through startService with FROM_URI, AUTOPLAY
                        // true and AUTOPLAY_INTENT extras.
                        if (audioCacheService != null) {
                            audioCacheService.download(getCurrentUri(),
                                    false, true, autoplayIntent);
                        } else {
                            downloadIntent = new Intent(
                                    "com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD",
                                    null, getApplicationContext(),
                                    AudioCacheService.class);
                            downloadIntent.putExtra(
                                    "com.mivorio.dev468896.app500418.extra.FROM_URI",
                                    getCurrentUri());
                            downloadIntent
                                    .putExtra(
                                            "com.mivorio.dev468896.app500418.extra.AUTOPLAY",
                                            true);
                            downloadIntent
                                    .putExtra(
                                            "com.mivorio.dev468896.app500418.extra.AUTOPLAY_INTENT",
                                            autoplayIntent);
                            startService(downloadIntent);
                        }
                        final String title2 = getString(R.string.Podcast_1604926284_584161303b_activity_title);
                    }
                }
                return true;
            case 12:
                // A plain download passes false, which matches the AUTOPLAY false extra in the
                // intent used when the service is unbound.
                if (audioCacheService != null) {
                    audioCacheService.download(getCurrentUri(), false);
                } else {
                    downloadIntent = new Intent(
                            "com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD", null,
                            getApplicationContext(), AudioCacheService.class);
                    downloadIntent.putExtra(
                            "com.mivorio.dev468896.app500418.extra.FROM_URI",
                            getCurrentUri());
                    downloadIntent
                            .putExtra(
                                    "com.mivorio.dev468896.app500418.extra.AUTOPLAY", false);
                    startService(downloadIntent);
                }
                return true;
            case 13:
                // Cancel needs a bound cache service; with none, nothing happens and the item is
                // still consumed.
                if (audioCacheService != null) {
                    audioCacheService.cancelDownload(getCurrentUri());
                }
                return true;
            case 19:
                // Delete falls back to a DELETE intent with FROM_URI when the cache service is
                // unbound.
                if (audioCacheService != null) {
                    audioCacheService.delete(getCurrentUri());
                } else {
                    Intent deleteIntent = new Intent(
                            "com.mivorio.dev468896.app500418.AudioCache.action.DELETE", null,
                            getApplicationContext(), AudioCacheService.class);
                    deleteIntent.putExtra(
                            "com.mivorio.dev468896.app500418.extra.FROM_URI",
                            getCurrentUri());
                    startService(deleteIntent);
                }
                return true;
            default:
                return super.onContextItemSelected(item);
        }
    }

    /**
     * Inflates the episode controls, wires the play, pause and buttons views to click listeners
     * and context menus, restores the shown track index and applies the theme color; binding to
     * the services waits for onStart.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent currentIntent;
        localBroadcastManager = LocalBroadcastManager.getInstance(this);
        this.setActivityTitle(R.string.Podcast_1604926284_584161303b_activity_title);
        // The stub is replaced by episode_controls; with NO_ID the inflated root keeps the id from
        // its own layout. If inflation yields no view, the stub is hidden.
        ViewStub controlsStub = (ViewStub) findViewById(R.id.music_controls);
        if (controlsStub != null) {
            controlsStub.setLayoutResource(R.layout.episode_controls);
            controlsStub.setInflatedId(View.NO_ID);
            if (controlsStub.inflate() == null) {
                controlsStub.setVisibility(View.GONE);
            }
        }
        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            playButton.setOnClickListener(playClickListener);
            // Long-pressing play, pause or the buttons area opens the menu built in
            // onCreateContextMenu.
            this.registerForContextMenu(playButton);
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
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

        // Only looked up while still -1, so a value already set is kept.
        if (selectedIndex == -1) {
            selectedIndex = ActivityUtils.indexOfActivityClass(this,
                    "com.mivorio.dev468896.app500418.Podcast_1604926284_584161303b");
        }
        // The saved index comes from onSaveInstanceState under "Track"; the track is loaded here
        // only when a playlist is already present, otherwise onStart loads it.
        if (savedInstanceState != null) {
            currentTrackIndex = savedInstanceState.getInt("Track");
            if ((playlist != null) && (currentTrackIndex != -1)) {
                loadTrack(currentTrackIndex);
            }
        }
        if ((playlist != null) && (currentTrackIndex == -1)) {
            currentIntent = getIntent();
            if (currentIntent != null) {
                int trackIndex = currentIntent.getIntExtra(
                        "TRACK_INDEX", -1);
                playlist = Podcast_1604926284_584161303b_PlaylistManager.getCurrentPlaylist();
                loadTrack(trackIndex);
            }
        }
        AdLoader.loadBanner(this, (LinearLayout) findViewById(R.id.contentAdLayout));
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        // Take the text color from the toolbar theme
        applyTheme(0xFFFFFFFF);
    }

    /**
     * Builds the context menu for the shown track. Nothing past the header is added unless the
     * cache service is bound and a playlist is loaded. Uncached remote items get download, cancel
     * and stream choices by cache status, other items get play, pause and stop by service state,
     * and rewind and delete are added when they apply.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
                                    ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        if (menu == null) {
            return;
        }
        menu.setHeaderTitle(R.string.audio_context_menu_title);
        if ((audioCacheService != null) && (playlist != null)) {
            AudioItem selectedItem = playlist.getItem(currentTrackIndex);
            if ((selectedItem != null) && selectedItem.isRemote()
                    && !audioCacheService.isCached(getCurrentUri())) {
                // Download choices need allowCacheDownload and a status canDownload accepts; a
                // QUEUED uri therefore shows cancel and stream but no download.
                if (allowCacheDownload && canDownload(getCurrentUri())) {

                    // Download the audio file prior to playback
                    addMenuItem(menu, 11,
                            R.string.audio_context_menu_download_and_play);
                    // Download the audio file without playback
                    addMenuItem(menu, 12,
                            R.string.audio_context_menu_download);
                }
                if (isQueuedOrDownloading(getCurrentUri())) {
                    addMenuItem(menu, 13,
                            R.string.audio_context_menu_cancel_download);
                }
                // Build streaming options
                boolean enableStream = true;
                // Stream is hidden once the uri is streaming, downloading, downloaded, playing or
                // paused; a QUEUED or NONE uri still offers it.
                CacheStatus status = getCacheStatus(getCurrentUri());
                if ((status == CacheStatus.STREAMING)
                        || (status == CacheStatus.DOWNLOADING)
                        || (status == CacheStatus.DOWNLOADED)
                        || (status == CacheStatus.PLAYING)
                        || (status == CacheStatus.PAUSED)) {
                    enableStream = false;
                }
                if (enableStream) {
                    addMenuItem(menu, 14,
                            R.string.audio_context_menu_stream);
                }
                // Pause needs the service playing the shown track, and stop also appears while it
                // is paused there.
                if (isPlayingThisTrack() && audioService.isPlaying()) {
                    addMenuItem(menu, 16,
                            R.string.audio_context_menu_pause);
                }
                if (isPlayingThisTrack()
                        && (audioService.isPlaying() || audioService
                        .isPaused())) {
                    addMenuItem(menu, 17,
                            R.string.audio_context_menu_stop);
                }
            } else {
                // File cannot be cached
                if ((audioService != null)) {
                    // Play is offered unless the service is playing the shown track, so a paused
                    // or stopped track shows play again.
                    if (!isPlayingThisTrack() || !audioService.isPlaying()) {
                        addMenuItem(menu, 15,
                                R.string.audio_context_menu_play);
                    }
                    if (isPlayingThisTrack() && audioService.isPlaying()) {
                        addMenuItem(menu, 16,
                                R.string.audio_context_menu_pause);
                    }
                    if (isPlayingThisTrack()
                            && (audioService.isPlaying() || audioService
                            .isPaused())) {
                        addMenuItem(menu, 17,
                                R.string.audio_context_menu_stop);
                    }
                } else {
                    // With no service, isPlayingThisTrack is false and the condition stops before
                    // reaching audioService, so play is always offered here.
                    if (!isPlayingThisTrack() || !audioService.isPlaying()) {
                        addMenuItem(menu, 15,
                                R.string.audio_context_menu_play);
                    }
                }
            }
            // Rewind appears only when the bar has moved past 0; the seekBar field is read
            // directly, so before its first lookup no rewind is offered.
            if ((seekBar != null) && (seekBar.getProgress() > 0)) {
                addMenuItem(menu, 18,
                        R.string.audio_context_menu_rewind);
            }
            // Delete is offered whenever the shown uri is in the cache, whichever branch built the
            // rest of the menu.
            if (audioCacheService.isCached(getCurrentUri())) {
                addMenuItem(menu, 19,
                        R.string.audio_context_menu_delete);
            }
        }
    }

    /**
     * Inflates the episode menu and keeps the goto, download, cancel and delete items so the
     * update helpers can toggle them later. The share item is pinned to the action bar with a
     * share icon, or removed when shareEnabled is false, and the result comes from the base
     * class's createOptionsMenu.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.podcast_episode_options_menu, menu);
        gotoCurrentItem = menu.findItem(R.id.goto_current_track);
        downloadItem = menu.findItem(R.id.download);
        cancelDownloadItem = menu.findItem(R.id.cancel_download);
        deleteItem = menu.findItem(R.id.delete);
        if (shareEnabled) {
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

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (blinkTimer != null) {
            blinkTimer.stop();
        }
    }

    /**
     * Re-reads the current playlist from the playlist manager, keeping the old one when that
     * returns null, and loads the track in TRACK_INDEX. Without that extra the playlist field may
     * change while the views still show the old track.
     */
    @Override
    public void onNewIntent(Intent intent) {
        if (intent != null) {
            setIntent(intent);
            Playlist playlist2 = Podcast_1604926284_584161303b_PlaylistManager.getCurrentPlaylist();
            if (playlist2 != null) {
                playlist = playlist2;
            }
            int trackIndex = intent.getIntExtra("TRACK_INDEX",
                    -1);
            if (trackIndex != -1) {
                loadTrack(trackIndex);
            }
        }
    }

    /**
     * Handles goto current, rewind, download, cancel, delete, share, preferences and stop; rewind,
     * download, cancel, delete and stop do the same as the matching context menu ids.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        Intent intent;
        switch (item.getItemId()) {
            case R.id.goto_current_track:
                // Loads the playlist's current index; -1 means nothing is current, and only a
                // toast is shown.
                int selected = -1;
                if (playlist != null) {
                    selected = playlist.getCurrentIndex();
                    if (selected != -1) {
                        loadTrack(selected);
                        return true;
                    }
                    Toast.makeText(this, R.string.no_current_track,
                            Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(this, R.string.error_no_playlist,
                            Toast.LENGTH_LONG).show();
                }
                return true;
            case R.id.rewind:
                if (isPlayingThisPlaylist()) {
                    audioService.seekTo(0);
                    if ((audioCacheService != null) && (playlist != null)) {
                        AudioItem selectedItem = playlist.getCurrentItem();
                        if (selectedItem != null) {
                            audioCacheService.setPosition(selectedItem.uri,
                                    0);
                        }
                    }
                    if (getSeekBar() != null) {
                        if (isPlayingThisTrack()) {
                            getSeekBar().setProgress(0);
                            setCurrentTime("0:00");
                        }
                    }
                }
                return true;
            // Same as context id 12: a direct call when the cache service is bound, otherwise a
            // DOWNLOAD intent with AUTOPLAY false.
            case R.id.download:
                if (audioCacheService != null) {
                    audioCacheService.download(getCurrentUri(), false);
                } else {
                    intent = new Intent(
                            "com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD", null,
                            getApplicationContext(), AudioCacheService.class);
                    intent.putExtra(
                            "com.mivorio.dev468896.app500418.extra.FROM_URI",
                            getCurrentUri());
                    intent.putExtra(
                            "com.mivorio.dev468896.app500418.extra.AUTOPLAY", false);
                    startService(intent);
                }
                return true;
            case R.id.cancel_download:
                if (audioCacheService != null) {
                    audioCacheService.cancelDownload(getCurrentUri());
                }
                return true;
            case R.id.delete:
                if (audioCacheService != null) {
                    audioCacheService.delete(getCurrentUri());
                } else {
                    intent = new Intent(
                            "com.mivorio.dev468896.app500418.AudioCache.action.DELETE", null,
                            getApplicationContext(), AudioCacheService.class);
                    intent.putExtra(
                            "com.mivorio.dev468896.app500418.extra.FROM_URI",
                            getCurrentUri());
                    startService(intent);
                }
                return true;
            case R.id.share:
                String message = "";
                String title = getTitle().toString();
                String stuff = "";
                // The shared text is the item title, then the artist, album and formatted
                // date that are present, comma-separated in parentheses, then a space and the
                // uri. For example: "Ep 5 (Host, News) " followed by the uri. Without a playlist,
                // the activity title is shared alone.
                if (playlist != null) {
                    AudioItem selectedItem = playlist.getItem(currentTrackIndex);
                    if (selectedItem != null) {
                        title = selectedItem.title;
                        stuff = selectedItem.artist;
                        boolean hasAuthor = stuff != null && stuff.length() > 0;
                        String date = selectedItem.album;
                        boolean hasDate = (date != null) && (date.length() > 0);
                        String duration = selectedItem.date;
                        boolean hasDuration = (duration != null)
                                && (duration.length() > 0);
                        // With none of the three fields present, the bare title is used without
                        // parentheses.
                        if (hasAuthor || hasDate || hasDuration) {
                            String info = "";
                            info = title + " (";
                            if (hasAuthor) {
                                info += stuff;
                                if (hasDate) {
                                    info += ", " + date;
                                }
                                if (hasDuration) {
                                    Date navDate = DateParser
                                            .parse(duration);
                                    // A date DateParser cannot read is left out, rather than shown
                                    // as raw text.
                                    if (navDate != null) {
                                        info += ", "
                                                + DateUtils
                                                .formatDateTime(
                                                        this,
                                                        navDate.getTime(),
                                                        (DateUtils.FORMAT_SHOW_DATE
                                                                | DateUtils.FORMAT_ABBREV_ALL));
                                    }
                                }
                            } else if (hasDate) {
                                info += date;
                                if (hasDuration) {
                                    Date navDate = DateParser
                                            .parse(duration);
                                    if (navDate != null) {
                                        info += ", "
                                                + DateUtils
                                                .formatDateTime(
                                                        this,
                                                        navDate.getTime(),
                                                        (DateUtils.FORMAT_SHOW_DATE
                                                                | DateUtils.FORMAT_ABBREV_ALL));
                                    }
                                }
                            } else if (hasDuration) {
                                Date navDate = DateParser
                                        .parse(duration);
                                if (navDate != null) {
                                    info += DateUtils
                                            .formatDateTime(
                                                    Podcast_1604926284_584161303b_Episode.this,
                                                    navDate.getTime(),
                                                    (DateUtils.FORMAT_SHOW_DATE
                                                            | DateUtils.FORMAT_ABBREV_ALL));
                                }
                            }
                            title = info + ")";
                        }
                        message = title + " ";
                        message += selectedItem.uri;
                    }
                    title = message;
                }
                // The result is sent with ACTION_SEND as plain text, wrapped in the listening_to
                // string.
                Intent sendIntent = new Intent(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.putExtra(Intent.EXTRA_TEXT,
                        getString(R.string.listening_to, title));
                intent = sendIntent;
                startActivity(intent);
                return true;
            // The player type chosen there is read again in onStart when this screen comes back.
            case R.id.preferences:
                intent = new Intent(this, PodcastPreferences.class);
                startActivity(intent);
                return true;
            // Like context id 17, this stops only when the service holds this playlist.
            case R.id.stop:
                if (isPlayingThisPlaylist()) {
                    Intent stopIntent = new Intent("com.mivorio.dev468896.app500418.audio.action.STOP",
                            null, getApplicationContext(), AudioService.class);
                    startService(stopIntent);
                }
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Shows the goto item only while the service plays this playlist and the playlist's current
     * track is not the one shown. The menu is invalidated only when the visibility really changes,
     * so loading a track does not always rebuild it.
     */
    private void updateGotoItem() {

        if (gotoCurrentItem != null) {
            boolean wasVisible = gotoCurrentItem.isVisible();
            boolean showCurrent = (audioService != null)
                    && (currentTrackIndex != -1) && isPlayingThisPlaylist()
                    && !isCurrentTrackSelected();
            if (wasVisible != showCurrent) {
                gotoCurrentItem.setVisible(showCurrent);
                supportInvalidateOptionsMenu();
            }
        }
    }

    /**
     * Keeps the download, cancel and delete items in step with the cache: download and cancel only
     * for uncached remote items (download when canDownload allows, cancel while DOWNLOADING),
     * delete for cached remote items. Without a bound cache service or a playlist all three are
     * hidden. The menu is invalidated once, only if any item changed.
     */
    private void updateMenuItems() {
        if ((audioCacheService != null) && (playlist != null)) {
            String uri = getCurrentUri();
            AudioItem selectedItem = playlist.getItem(currentTrackIndex);
            boolean enableMenu = ((selectedItem != null)
                    && selectedItem.isRemote() && !audioCacheService
                    .isCached(uri));
            boolean menuChanged = false;
            if (downloadItem != null) {
                boolean wasVisible = downloadItem.isVisible();
                boolean showDownload = enableMenu && canDownload(uri);
                if (wasVisible != showDownload) {
                    menuChanged = true;
                    downloadItem.setVisible(showDownload);
                }
            }
            if (cancelDownloadItem != null) {
                boolean wasVisible = cancelDownloadItem.isVisible();
                boolean showCancelDownload = enableMenu && isDownloading(uri);
                if (wasVisible != showCancelDownload) {
                    menuChanged = true;
                    cancelDownloadItem.setVisible(showCancelDownload);
                }
            }
            if (deleteItem != null) {
                boolean wasVisible = deleteItem.isVisible();
                boolean showDelete = (selectedItem != null) && selectedItem.isRemote()
                        && audioCacheService.isCached(getCurrentUri());
                if (wasVisible != showDelete) {
                    menuChanged = true;
                    deleteItem.setVisible(showDelete);
                }
            }
            if (menuChanged) {
                supportInvalidateOptionsMenu();
            }
        } else {
            boolean menuChanged = false;
            if (downloadItem != null && downloadItem.isVisible()) {
                downloadItem.setVisible(false);
                menuChanged = true;
            }
            if (cancelDownloadItem != null
                    && cancelDownloadItem.isVisible()) {
                cancelDownloadItem.setVisible(false);
                menuChanged = true;
            }
            if (deleteItem != null && deleteItem.isVisible()) {
                deleteItem.setVisible(false);
                menuChanged = true;
            }
            if (menuChanged) {
                supportInvalidateOptionsMenu();
            }
        }
    }

    /**
     * Maps the service state onto the controls and status: Playing syncs the bar and shows PLAYING
     * unless the cache has a status, Paused shows PAUSED, Stopped resets the bar, and Preparing
     * shows buffering for uncached remote items. Preparing and unknown states return early, so the
     * buffering text is not replaced by a label.
     */
    private void updatePlaybackUi() {
        if (audioService != null) {
            updateControls(audioService.isPlaying());
            CacheStatus status;
            PlaybackState playTrack = audioService.getState();
            if (playTrack == PlaybackState.Playing) {
                updateSeekBar();
                startBlink();
                status = resolveCacheStatus(getCurrentUri(),
                        CacheStatus.PLAYING);
            } else if (playTrack == PlaybackState.Paused) {
                stopBlink();
                status = CacheStatus.PAUSED;
            } else if (playTrack == PlaybackState.Stopped) {
                resetSeekBar();
                startBlink();
                status = resolveCacheStatus(getCurrentUri(),
                        CacheStatus.STOPPED);
            } else if (playTrack == PlaybackState.Preparing) {
                startBlink();
                if (playlist != null) {
                    AudioItem selectedItem = playlist.getItem(currentTrackIndex);
                    if ((selectedItem != null)
                            && selectedItem.isRemote()
                            && ((audioCacheService == null) || !audioCacheService
                            .isCached(selectedItem.uri))) {
                        setStatusMessage(getString(R.string.buffering));
                    }
                }
                return;
            } else {
                return;
            }
            setCacheStatusText(status);
        }
    }

    /**
     * Zeroes the bar and the time text; used when playback stops and when no saved position
     * exists.
     */
    private void resetSeekBar() {
        if (seekBar == null) {
            seekBar = (SeekBar) findViewById(R.id.seekbar);
        }
        if (seekBar != null) {
            seekBar.setProgress(0);
        }
        setCurrentTime("0:00");
    }

    /**
     * Brings the bar up to date with the service. When the service is prepared on the shown track,
     * max and progress come from it and progressUpdater starts if playing; otherwise the cache's
     * saved position for the shown item is used. It then installs the drag listener and sets the
     * buttons, and changes nothing on screen while the service is unbound.
     */
    private void updateSeekBar() {
        // Always looked up again, since onStop clears the field.
        seekBar = (SeekBar) findViewById(R.id.seekbar);
        if ((seekBar != null) && (audioService != null)) {
            // Only update the progress when playing the active track.
            boolean thisTrack = ((playlist != null) && playlist
                    .isSamePlaylist(audioService.getPlaylist()))
                    && (audioService.currentIndex == currentTrackIndex);
            if (audioService.isPrepared() && thisTrack) {
                // The max now comes from the service in the same units as getPosition, replacing
                // the one loadTrack derived from the item's duration.
                seekBar.setMax(audioService.getDuration());
                int position = audioService.getPosition();
                if (position > 0) {
                    seekBar.setProgress(position);
                    setCurrentTime(FormatUtils.formatMilliseconds(position));
                } else {
                    seekBar.setProgress(0);
                    setCurrentTime("0:00");
                }
                int duration = audioService.getDuration();
                if (duration > 0) {
                    setTotalTime(FormatUtils.formatMilliseconds(duration));
                } else {
                    setTotalTime("0:00");
                }
                // Starts the one-second progress chain only while playing; a paused track keeps
                // the position just set.
                if (audioService.isPlaying()) {
                    seekBar.postDelayed(progressUpdater, 1000);

                }
            } else {
                AudioItem item = null;
                if (playlist != null) {
                    item = playlist.getItem(currentTrackIndex);
                }
                if ((audioCacheService != null) && (item != null)) {
                    int position = audioCacheService.getPosition(item.uri);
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
            seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

                @Override
                public void onProgressChanged(SeekBar seekBar2,
                                              int newPosition, boolean fromUser) {
                    // Only drags by the user act, since the setProgress calls made elsewhere also
                    // reach this listener with fromUser false and must not seek.
                    if (fromUser) {
                        if (audioService != null) {
                            boolean thisTrack = ((playlist != null) && playlist
                                    .isSamePlaylist(audioService.getPlaylist()))
                                    && (audioService.currentIndex == currentTrackIndex);
                            // A drag seeks the service only when it is on the shown track;
                            // otherwise the position is just stored, and the next play starts
                            // there through getSeekPosition.
                            if (thisTrack) {
                                audioService.seekTo(newPosition);
                            }
                            setCurrentTime(FormatUtils
                                    .formatMilliseconds(newPosition));
                            if (audioCacheService != null) {
                                audioCacheService.setPosition(getCurrentUri(),
                                        newPosition);
                            }
                        }
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar2) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar2) {
                }
            });
            // Pause shows only while the service is playing the shown track.
            updateControls(audioService.isPlaying() && thisTrack);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Recomputes item visibility each time the menu is about to show. Goto is shown when the
     * service holds this playlist and its current index is a different, valid track. Download,
     * cancel and delete need allowCacheDownload, a bound cache service and a playlist, and cancel
     * here covers QUEUED as well as DOWNLOADING.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        if (gotoCurrentItem != null) {

            boolean showCurrent = false;
            if ((playlist != null) && (audioService != null)) {
                boolean playingThisPlaylist = playlist.isSamePlaylist(audioService
                        .getPlaylist());
                int currentTrack = playlist.getCurrentIndex();
                showCurrent = playingThisPlaylist && (currentTrack != -1)
                        && (currentTrack != currentTrackIndex);
            }
            gotoCurrentItem.setVisible(showCurrent);
        }
        if (allowCacheDownload && (audioCacheService != null)
                && (playlist != null)) {
            String current = getCurrentUri();
            AudioItem selectedItem = playlist.getItem(currentTrackIndex);
            boolean enableMenu = (selectedItem != null)
                    && selectedItem.isRemote()
                    && !audioCacheService.isCached(current);
            if (downloadItem != null) {
                downloadItem.setVisible(enableMenu && canDownload(current));
            }
            if (cancelDownloadItem != null) {
                cancelDownloadItem.setVisible(enableMenu
                        && isQueuedOrDownloading(current));
            }
            if (deleteItem != null) {
                deleteItem.setVisible((selectedItem != null) && selectedItem.isRemote()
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

    /**
     * Opaque white means no background color, leaving the controls and header as they are; the
     * text color always goes on to applyTheme, where white again means take it from the theme.
     */
    @Override
    protected void applyColors(int backgroundColor, int textColor) {
        if (backgroundColor != 0xffffffff) {
            controlsBackgroundColor = backgroundColor;
            LinearLayout controls = (LinearLayout) findViewById(R.id.music_controls);
            if (controls != null) {
                controls.setBackgroundColor(controlsBackgroundColor);
            }

            final LinearLayout header = (LinearLayout) findViewById(R.id.episode_header);
            if (header != null) {
                header.setBackgroundColor(controlsBackgroundColor);
            }
        }
        applyTheme(textColor);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onResume() {

        super.onResume();
    }

    /**
     * Stores the shown track under "Track", which onCreate reads back.
     */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        savedInstanceState.putInt("Track", currentTrackIndex);
    }

    /**
     * Loads the shown track (a restored index first, else TRACK_INDEX from the intent), reads the
     * player type preference, binds the audio service, starts and binds the cache service and
     * registers the three local receivers. The bind flags keep a pending or live connection from
     * being bound again, and the final updateSeekBar changes nothing until audioService is set.
     */
    @Override
    public void onStart() {
        super.onStart();
        if (playlist == null) {
            playlist = Podcast_1604926284_584161303b_PlaylistManager.getCurrentPlaylist();
        }
        if (playlist != null) {
            if (currentTrackIndex != -1) {
                loadTrack(currentTrackIndex);
            } else {
                Intent currentIntent = getIntent();
                if (currentIntent != null) {
                    int trackIndex = currentIntent
                            .getIntExtra("TRACK_INDEX", -1);
                    if (trackIndex != -1) {
                        loadTrack(trackIndex);
                    }
                }
            }
        }
        // Read on every start so a change made in PodcastPreferences applies on return.
        playerType = PodcastPreferences.getPlayerType(this);
        if (!audioBound && !audioBinding) {
            audioBinding = true;
            // The audio service is only bound here; startService is used on it by the play, pause
            // and stop actions.
            Intent startIntent = new Intent("com.mivorio.dev468896.app500418.audio.action.START", null,
                    getApplicationContext(), AudioService.class);
            startIntent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
            bindService(startIntent, audioConnection, 1);
        }
        if (!cacheBound && !cacheBinding) {
            cacheBinding = true;
            Intent startIntent = new Intent(
                    "com.mivorio.dev468896.app500418.AudioCache.action.START", null,
                    getApplicationContext(), AudioCacheService.class);
            // The cache service is started as well as bound, so unbinding in onStop does not by
            // itself end it.
            startService(startIntent);
            bindService(startIntent, cacheConnection,
                    1 | 64);
        } else if (cacheBound && (audioCacheService != null)) {
            audioCacheService.mergeAndDelete("audio_cache.dat");
            audioCacheService.setCurrentFile("Podcast_1604926284_584161303b_cache.dat");
        }
        // Registered with LocalBroadcastManager, so only broadcasts sent inside this process reach
        // these receivers.
        if (audioReceiver == null) {
            IntentFilter filter = new IntentFilter(
                    "com.mivorio.dev468896.app500418.broadcast.STATE_CHANGED");
            filter.addAction("com.mivorio.dev468896.app500418.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.mivorio.dev468896.app500418.broadcast.POSITION_CHANGED");
            filter.addAction("com.mivorio.dev468896.app500418.broadcast.TRACK_CHANGED");
            filter.addAction("com.mivorio.dev468896.app500418.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioReceiver = new AudioServiceReceiver();
            if (audioReceiver != null) {
                localBroadcastManager.registerReceiver(audioReceiver, filter);
            }
        }
        if (fileDownloaderReceiver == null) {
            IntentFilter filter = new IntentFilter(
                    "com.mivorio.dev468896.app500418.FileDownloader.broadcast.DOWNLOADED");
            filter.addAction("com.mivorio.dev468896.app500418.FileDownloader.broadcast.PROGRESS");
            filter.addAction("com.mivorio.dev468896.app500418.FileDownloader.broadcast.CANCELLED");
            filter.addAction("com.mivorio.dev468896.app500418.FileDownloader.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            fileDownloaderReceiver = new FileDownloaderReceiver();
            if (fileDownloaderReceiver != null) {
                localBroadcastManager.registerReceiver(fileDownloaderReceiver, filter);
            }
        }
        if (cacheReceiver == null) {
            IntentFilter filter = new IntentFilter(
                    "com.mivorio.dev468896.app500418.AudioCache.broadcast.DOWNLOADED");
            filter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.STATUS_CHANGE");
            filter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.LOADED");
            filter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.DOWNLOADING");
            // File is already downloaded
            filter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.ALREADY_IN_CACHE");
            // Cache file was deleted
            filter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.DELETED");
            // The download was cancelled
            filter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.CANCELLED");
            filter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            cacheReceiver = new AudioCacheServiceReceiver();
            if (cacheReceiver != null) {
                localBroadcastManager.registerReceiver(cacheReceiver, filter);
            }
        }
        updateSeekBar();
    }

    /**
     * Releases the cache service, unbinds both services, unregisters the receivers and forgets the
     * status and seek bar views. Clearing seekBar also ends the progressUpdater chain at its next
     * run.
     */
    @Override
    public void onStop() {
        super.onStop();
        AudioCacheService.release(this, audioCacheService);
        // A pending bind counts too: unbindService also applies to a bind that has not connected
        // yet.
        if (audioBound || audioBinding) {
            this.unbindService(audioConnection);
            audioBound = false;
            audioBinding = false;
            audioService = null;
        }
        if (cacheBound) {
            this.unbindService(cacheConnection);
            cacheBound = false;
            cacheBinding = false;
            audioCacheService = null;
        }
        if (audioReceiver != null) {
            localBroadcastManager.unregisterReceiver(audioReceiver);
            audioReceiver = null;
        }
        if (fileDownloaderReceiver != null) {
            localBroadcastManager.unregisterReceiver(fileDownloaderReceiver);
            fileDownloaderReceiver = null;
        }
        if (cacheReceiver != null) {
            localBroadcastManager.unregisterReceiver(cacheReceiver);
            cacheReceiver = null;
        }
        statusText = null;
        seekBar = null;
    }

    /**
     * Ids already in the menu are skipped, so no choice is added twice; new items go in group 0
     * with order 0.
     */
    private static void addMenuItem(ContextMenu menu, int menuItemId, int resId) {
        if (menu.findItem(menuItemId) == null) {
            menu.add(0, menuItemId, 0, resId);
        }
    }

    /**
     * Get the current seek position
     */
    private int getSeekPosition() {
        // Returns 0 when there is no seek bar, so SEEK_TO then gets 0.
        int position = 0;
        if (getSeekBar() != null) {
            position = seekBar.getProgress();
        }
        return position;
    }

    /**
     * Get the currently selected URI
     */
    private String getCurrentUri() {
        // Returns an empty string when there is no playlist or no item at currentTrackIndex,
        // otherwise the item's uri as stored.
        String uri = "";
        if (playlist != null) {
            AudioItem selectedItem = playlist.getItem(currentTrackIndex);
            if (selectedItem != null) {
                uri = selectedItem.uri;
            }
        }
        return uri;
    }

    /**
     * Looks up the bar lazily and hides it; nothing happens if the layout has no download_progress
     * view.
     */
    private void hideDownloadProgress() {
        if (downloadProgress == null) {
            downloadProgress = (ProgressBar) findViewById(R.id.download_progress);
        }
        if (downloadProgress != null) {
            downloadProgress.setVisibility(View.GONE);
        }
    }

    private void stopBlink() {
        if (blinkTimer != null) {
            blinkTimer.start();
        }
    }

    private void startBlink() {
        if (blinkTimer != null) {
            if (currentTimeView != null) {
                blinkTimer.stop();
                currentTimeView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Start and bind the audio service
     */
    private void startAndBind(Intent serviceIntent) {

        // The intent is started first so the service receives it even when already bound. Binding
        // is only requested when not bound; when bound, onServiceConnected will not run again, so
        // the seek bar is refreshed here.
        startService(serviceIntent);
        if (!audioBound) {
            audioBinding = true;
            this.bindService(serviceIntent, audioConnection, 1);
        } else {
            updateSeekBar();
        }
    }

    /**
     * Reacts to AudioService broadcasts: state changes, position updates, track changes and
     * errors. NOW_PLAYING_TEXT_CHANGED is received but leaves the screen as it is.
     */
    public class AudioServiceReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.mivorio.dev468896.app500418.broadcast.STATE_CHANGED".equals(action)) {
                String state = intent
                        .getStringExtra("com.mivorio.dev468896.app500418.extra.STATE");
                int playerType = intent
                        .getIntExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 0);
                AudioItem currentTrack = intent
                        .getParcelableExtra("com.mivorio.dev468896.app500418.extra.CURRENT_ITEM");
                // The state is applied only for player type 2, when the shown track is the
                // playlist's current one and the broadcast's item is that same item; any other
                // state change resets the bar and shows the play button.
                if ((playerType == 2)
                        && (Podcast_1604926284_584161303b_Episode.this.playlist != null)
                        && (currentTrack != null)
                        && (Podcast_1604926284_584161303b_Episode.this.playlist.getCurrentIndex() == currentTrackIndex)
                        && currentTrack
                        .isSameAs(Podcast_1604926284_584161303b_Episode.this.playlist.getCurrentItem())) {
                    // The STATE extra must name a PlaybackState constant; valueOf throws
                    // otherwise.
                    PlaybackState ps = PlaybackState.valueOf(state);
                    updateControls(ps == PlaybackState.Playing);
                    CacheStatus status2;
                    // Same mapping as updatePlaybackUi, driven by the broadcast state instead of
                    // asking the service.
                    if (ps == PlaybackState.Playing) {
                        updateSeekBar();
                        startBlink();
                        status2 = resolveCacheStatus(getCurrentUri(),
                                CacheStatus.PLAYING);
                    } else if (ps == PlaybackState.Paused) {
                        stopBlink();
                        status2 = CacheStatus.PAUSED;
                    } else if (ps == PlaybackState.Stopped) {
                        resetSeekBar();
                        startBlink();
                        status2 = resolveCacheStatus(getCurrentUri(),
                                CacheStatus.STOPPED);
                    } else if (ps == PlaybackState.Preparing) {
                        startBlink();
                        if (playlist != null) {
                            AudioItem selectedItem = playlist.getItem(currentTrackIndex);
                            if ((selectedItem != null)
                                    && selectedItem.isRemote()
                                    && ((audioCacheService == null) || !audioCacheService
                                    .isCached(selectedItem.uri))) {
                                setStatusMessage(getString(R.string.buffering));
                            }
                        }
                        return;
                    } else {
                        return;
                    }
                    setCacheStatusText(status2);
                    // Only Playing needs a follow-up: the goto item may have to appear or hide.
                    switch (PlaybackState.valueOf(state)) {
                        case Playing:
                            Podcast_1604926284_584161303b_Episode.this.updateGotoItem();
                            break;
                        case Stopped:
                            break;
                        case Paused:
                            break;
                        default:
                            break;
                    }
                } else {
                    resetSeekBar();
                    updateControls(false);
                    startBlink();
                }
            } else if ("com.mivorio.dev468896.app500418.broadcast.POSITION_CHANGED".equals(action)) {
                String uri = intent
                        .getStringExtra("com.mivorio.dev468896.app500418.extra.FILE");
                // Positions for other uris are ignored; for the shown uri the bar, the time text
                // and the cache's stored position are all updated.
                if (isCurrentTrack(uri)) {
                    int position = intent
                            .getIntExtra(
                                    "com.mivorio.dev468896.app500418.extra.SEEK_POSITION", 0);
                    if (getSeekBar() != null) {
                        seekBar.setProgress(position);
                        setCurrentTime(FormatUtils
                                .formatMilliseconds(position));
                    }
                    if (audioCacheService != null) {
                        audioCacheService.setPosition(uri, position);
                    }
                }
            } else if ("com.mivorio.dev468896.app500418.broadcast.NOW_PLAYING_TEXT_CHANGED"
                    .equals(action)) {
                // Nothing to update
            } else if ("com.mivorio.dev468896.app500418.broadcast.TRACK_CHANGED".equals(action)) {
                int newTrackIndex = intent
                        .getIntExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX",
                                -1);
                // Follows the service to its new track only when it plays this playlist and the
                // index differs from the one shown.
                if ((newTrackIndex != currentTrackIndex) && isPlayingThisPlaylist()) {
                    loadTrack(newTrackIndex);
                }
            } else if ("com.mivorio.dev468896.app500418.broadcast.ERROR".equals(action)) {
                // The error label is shown only while the audio service is bound.
                if (audioService != null) {
                    setCacheStatusText(CacheStatus.ERROR);
                }
            }
        }
    }

    /**
     * Reacts to cache service broadcasts for the shown uri, and to cache file loads, by updating
     * the status text, download bar and menu items. Most actions compare FROM_URI with
     * getCurrentUri; STATUS_CHANGE uses the FILE extra instead.
     */
    public class AudioCacheServiceReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.LOADED".equals(action)) {
                String restoredFilename = intent
                        .getStringExtra("com.mivorio.dev468896.app500418.extra.FILENAME");
                if (restoredFilename != null) {
                    // Only the two cache files selected in cacheConnection and onStart refresh the
                    // menus.
                    if (restoredFilename.equals("audio_cache.dat")
                            || (restoredFilename
                            .equals("Podcast_1604926284_584161303b_cache.dat"))) {
                        updateMenuItems();
                    }
                }
            } else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.DOWNLOADING".equals(action)) {
                String uri = intent
                        .getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
                if ((uri != null) && (uri.length() > 0)
                        && uri.equals(getCurrentUri())) {
                    updateMenuItems();
                }
            } else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.DOWNLOADED"
                    .equals(action)
                    || "com.mivorio.dev468896.app500418.AudioCache.broadcast.ALREADY_IN_CACHE"
                    .equals(action)) {
                String uri = intent
                        .getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
                if ((uri != null) && (uri.length() > 0)
                        && uri.equals(getCurrentUri())) {
                    // For the shown uri the progress bar goes away, the menus are recomputed and
                    // DOWNLOADED is shown.
                    hideDownloadProgress();
                    updateMenuItems();
                    setCacheStatusText(CacheItem.CacheStatus.DOWNLOADED);
                    // Store the DOWNLOADED status, with the playback position when known
                    if ((audioCacheService != null) && (playlist != null)) {
                        CacheStatus status = CacheItem.CacheStatus.DOWNLOADED;
                        // -1 means the audio service is not on this track, in which case only the
                        // status is stored, without a position.
                        int position = isPlayingThisTrack() ? audioService.getPosition() : -1;
                        if (position != -1) {
                            audioCacheService.setPositionAndStatus(uri, position, status);
                        } else {
                            audioCacheService.setStatus(uri, status);
                        }
                    }
                }
            } else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.DELETED".equals(action)) {
                String uri = intent
                        .getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
                if ((uri != null) && (uri.length() > 0)
                        && uri.equals(getCurrentUri())) {
                    // The deleted message stays for 4500 ms; then the runnable puts back the
                    // playing or paused label, or the cache's status, and refreshes the menus,
                    // checking each service for null when it runs.
                    setStatusMessage(context
                            .getString(R.string.status_deleted));
                    if (handler != null) {
                        handler.postDelayed(new Runnable() {
                            public void run() {
                                if (audioService != null) {
                                    // Update the last status
                                    if (audioService.isPlaying()) {
                                        setCacheStatusText(CacheStatus.PLAYING);
                                    } else if (audioService.isPaused()) {
                                        setCacheStatusText(CacheStatus.PAUSED);
                                    } else if (audioCacheService != null) {
                                        setCacheStatusText(audioCacheService
                                                .getStatus(getCurrentUri()));
                                    }
                                } else if (audioCacheService != null) {
                                    setCacheStatusText(audioCacheService
                                            .getStatus(getCurrentUri()));
                                }
                                updateMenuItems();
                            }
                        }, 4500);
                    }
                    Toast.makeText(Podcast_1604926284_584161303b_Episode.this,
                            context.getString(R.string.downloaded_file_deleted),
                            Toast.LENGTH_LONG).show();
                }
            } else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.CANCELLED"
                    .equals(action)) {
                String uri = intent
                        .getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
                if ((uri != null) && (uri.length() > 0)
                        && uri.equals(getCurrentUri())) {
                    setCacheStatusText(CacheItem.CacheStatus.CANCELLED);
                    updateMenuItems();
                }
            } else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.ERROR".equals(action)) {
                String uri = intent
                        .getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
                if ((uri != null) && (uri.length() > 0)
                        && uri.equals(getCurrentUri())) {
                    String errorMessage = intent
                            .getStringExtra("com.mivorio.dev468896.app500418.extra.ERROR_MESSAGE");
                    // A non-empty ERROR_MESSAGE is shown through the error_message string;
                    // otherwise the ERROR label is used.
                    if ((errorMessage != null) && (errorMessage.length() > 0)) {
                        setStatusMessage(context.getString(
                                R.string.error_message, errorMessage));
                    } else {
                        setCacheStatusText(CacheItem.CacheStatus.ERROR);
                    }
                    updateMenuItems();
                }
            } else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
                String uri = intent
                        .getStringExtra("com.mivorio.dev468896.app500418.extra.FILE");
                if ((uri != null) && (uri.length() > 0)
                        && uri.equals(getCurrentUri())) {
                    String statusString = intent
                            .getStringExtra("com.mivorio.dev468896.app500418.extra.STATUS");
                    if (statusString != null) {
                        // STATUS must name a CacheStatus constant; valueOf throws otherwise.
                        CacheStatus status = CacheItem.CacheStatus
                                .valueOf(statusString);
                        setCacheStatusText(status);
                        updateMenuItems();
                    }
                }
            }
        }
    }

    /**
     * Follows FileDownloader broadcasts for the shown uri: byte progress, cancellation and errors,
     * each ending with a menu refresh.
     */
    public class FileDownloaderReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.mivorio.dev468896.app500418.FileDownloader.broadcast.PROGRESS".equals(action)) {
                String uri = intent
                        .getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
                if ((uri != null) && (uri.length() > 0)
                        && uri.equals(getCurrentUri())) {
                    long progress = intent
                            .getLongExtra(
                                    "com.mivorio.dev468896.app500418.extra.PROGRESS_BYTES",
                                    0);
                    long loadSize = intent
                            .getLongExtra(
                                    "com.mivorio.dev468896.app500418.extra.TOTAL_BYTES",
                                    0);
                    // With a known total the status reads x of y and the bar shows bytes against
                    // total: 512000 of 1024000 shows a half-full visible bar, while 1024000 of
                    // 1024000 hides it. A total of 0 shows only the bytes received so far.
                    if (loadSize > 0) {
                        setStatusMessage(FormatUtils
                                .formatByteRange(
                                        context,
                                        progress,
                                        loadSize,
                                        context.getString(R.string.downloading_x_of_y_bytesize)));
                        // The byte counts are narrowed to int with FormatUtils.toIntExact because
                        // ProgressBar takes int values.
                        int percentage = FormatUtils.toIntExact(progress);
                        int percentMax = FormatUtils.toIntExact(loadSize);
                        if (downloadProgress == null) {
                            downloadProgress = (ProgressBar) findViewById(R.id.download_progress);
                        }
                        if (downloadProgress != null) {

                            downloadProgress.setMax(percentMax);
                            downloadProgress.setProgress(percentage);
                            downloadProgress
                                    .setVisibility(percentage < percentMax ? View.VISIBLE
                                            : View.GONE);
                        }
                    } else {
                        setStatusMessage(FormatUtils.formatByteSize(context,
                                progress,
                                context.getString(R.string.downloading_x_bytesize)));
                    }
                    updateMenuItems();
                }
            } else if ("com.mivorio.dev468896.app500418.FileDownloader.broadcast.CANCELLED"
                    .equals(action)) {
                String uri = intent
                        .getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
                if ((uri != null) && (uri.length() > 0)
                        && uri.equals(getCurrentUri())) {
                    setCacheStatusText(CacheItem.CacheStatus.CANCELLED);
                    // Hide the progress indicator.
                    hideDownloadProgress();
                    updateMenuItems();
                }
            } else if ("com.mivorio.dev468896.app500418.FileDownloader.broadcast.ERROR".equals(action)) {
                String uri = intent
                        .getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
                if ((uri != null) && (uri.length() > 0)
                        && uri.equals(getCurrentUri())) {
                    String errorMessage = intent
                            .getStringExtra("com.mivorio.dev468896.app500418.extra.ERROR_MESSAGE");
                    if ((errorMessage != null) && (errorMessage.length() > 0)) {
                        setStatusMessage(context.getString(
                                R.string.error_message, errorMessage));
                    } else {
                        setCacheStatusText(CacheItem.CacheStatus.ERROR);
                    }
                    // Hide the progress indicator.
                    hideDownloadProgress();
                    updateMenuItems();
                }
            }
        }
    }

    /**
     * Click handler for the pause button and for the buttons area while playing.
     */
    final class PauseClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            pausePlayback();
        }
    }

    /**
     * Click handler for the play button and for the buttons area while not playing; it uses the
     * preferred player type.
     */
    final class PlayClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            playTrack(Podcast_1604926284_584161303b_Episode.this.playerType);
            String title = getString(R.string.Podcast_1604926284_584161303b_activity_title);
        }
    }
}
