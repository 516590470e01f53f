/*
 * Shows one episode of a playlist with play and pause controls, a seek bar, download progress and
 * context and options menus that play, stream, download, cancel, delete, rewind or share it.
 * onStart takes the shared playlist, loads the track named by saved state or the launching intent,
 * binds to the audio playback service and the audio cache service, and registers three local
 * broadcast receivers; onStop undoes each of these. loadTrack fills the texts for a track index
 * and then syncs the cache status, the saved seek position and the menu items. Playback state
 * arrives through the audio service connection, through state broadcasts and through
 * refreshPlaybackState, and each path drives the same button, blink and status-text updates. Cache
 * and downloader broadcasts touch the screen only when their uri equals the shown track's uri, and
 * most helpers allow either service to be unbound, since either binding may still be pending.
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
 * Overrides the layout, color, ad, title and menu hooks of MivorioActivity; everything else here
 * is driven by the Android lifecycle callbacks and the service and broadcast callbacks defined
 * further down.
 */
public class Podcast_1604904066_e09df392e9_Episode extends MivorioActivity {

    /**
     * -1 means not resolved yet; onCreate then looks it up from the activity class list, and
     * loadTrack passes it to ActivityUtils.getActivityTitle.
     */
    int episodeId = -1;
    /**
     * Index of the shown track in playlist, or -1 when none is shown. Only loadTrack sets it, and
     * only when the playlist has an item at that index; onSaveInstanceState stores it under
     * "Track".
     */
    private int currentTrack = -1;
    /**
     * serviceBound turns true only once onServiceConnected gets a live service, while
     * serviceBindRequested turns true as soon as bindService is called. onStart checks both so it
     * never issues a second bind, and onStop clears both.
     */
    private boolean serviceBound;
    /**
     * Not cleared by onServiceDisconnected, so after an unexpected disconnect onStart does not
     * bind again until onStop has reset it.
     */
    private boolean serviceBindRequested;


    /**
     * Same pair for the cache connection; onStop unbinds the cache only when cacheBound is set.
     */
    private boolean cacheBound;
    private boolean cacheBindRequested;

    /**
     * Set in onCreate; onStart registers all three receivers with it and onStop unregisters them,
     * so broadcasts reach this screen only between start and stop.
     */
    private LocalBroadcastManager broadcastManager;

    /**
     * Flipped on each tick of blinkTimer, so the current-time text alternates between visible and
     * invisible while playback is paused.
     */
    private boolean blinkVisible;
    /**
     * onCreateOptionsMenu reads it to either pin the share action to the toolbar or remove it from
     * the menu.
     */
    private boolean shareEnabled = true;
    /**
     * Last background color handed to applyColors, used for the controls bar and the episode
     * header.
     */
    private int headerColor;

    /**
     * Captured in onCreateOptionsMenu and null until the options menu has been built, which is why
     * updateGoToCurrentItem and updateCacheMenuItems check them before use.
     */
    private MenuItem goToCurrentItem;
    private MenuItem downloadItem;
    private MenuItem cancelDownloadItem;
    private MenuItem deleteItem;

    /**
     * Replaced in onStart by the player type stored in PodcastPreferences; the play button and the
     * context-menu Play entry pass it to play, which streams only for STREAM.
     */
    private PlayerType playMode = PlayerType.STREAM;
    /**
     * Created with the activity, so runnables posted from the cache receiver run on that same
     * thread; the DELETED branch uses it to delay restoring the status text.
     */
    private final Handler handler = new Handler();
    /**
     * Static, so it is shared by every instance; when false the context menu offers no download
     * entries and onPrepareOptionsMenu hides all three cache items.
     */
    private static boolean allowDownload = true;
    /**
     * Shared by all instances and asked by isAdEnabled whether ads are on for this screen.
     */
    private static MivorioActivity.AdHelper licenseChecker = new MivorioActivity.AdHelper();
    /**
     * Foreground color for the play and pause icons and the time, status, track and date texts.
     * applyThemeColor replaces it, and when it is passed -1 and no toolbar theme resolves, this
     * initial value stays in use.
     */
    private int themeColor = 0xDFFFFFFF;

    /**
     * Either the playlist manager's current playlist or, after the audio service connects, the
     * service's own instance when isSamePlaylist matches; null until one of these has been found.
     */
    private Playlist playlist;
    /**
     * Receivers exist only while registered; onStart creates and registers each one when its field
     * is null, and onStop unregisters it and sets the field back to null.
     */
    private AudioServiceReceiver audioReceiver;
    private FileDownloaderReceiver downloadReceiver;

    /**
     * View references looked up lazily on first use. onStop clears statusText and seekBar, so
     * their next use looks them up again.
     */
    private ProgressBar downloadProgress;
    private SeekBar seekBar;
    private TextView currentTimeText;
    private TextView totalTimeText;
    private TextView statusText;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private View controlsView;

    /**
     * Example: the cache reports DOWNLOADED, so DOWNLOADED is returned even for a fallback of
     * PLAYING; the cache reports NONE or is unbound, so the fallback is returned.
     */
    private CacheItem.CacheStatus resolveCacheState(String uri, CacheItem.CacheStatus fallback) {
        CacheItem.CacheStatus status = audioCacheService != null ? audioCacheService.getStatus(uri) : CacheItem.CacheStatus.NONE;
        // Prefer the cached status; fall back when the cache has none.
        return (status != CacheItem.CacheStatus.NONE) ? status : fallback;
    }

    /**
     * Keeps exactly one of play and pause visible, and points a click on the surrounding buttons
     * container at the matching action: when playing, the pause button shows and a container click
     * pauses; otherwise the play button shows and a click plays.
     */
    private void updatePlayPauseButtons(boolean isPlaying) {
        if (playButton == null)
            playButton = (ImageButton)findViewById(R.id.play);
        if (pauseButton == null)
            pauseButton = (ImageButton)findViewById(R.id.pause);
        if (controlsView == null)
            controlsView = findViewById(R.id.buttons);
        if (controlsView != null)
            controlsView.setOnClickListener(isPlaying ? pauseClickListener : playClickListener);
        if (playButton != null)
            playButton.setVisibility(isPlaying ? View.GONE : View.VISIBLE);
        if (pauseButton != null)
            pauseButton.setVisibility(isPlaying ? View.VISIBLE : View.GONE);
    }

    /**
     * A new download is allowed only while the cache is bound and the uri is not queued,
     * downloading, downloaded or playing; NONE, CANCELLED, ERROR and the other remaining statuses
     * allow one.
     */
    private boolean canDownload(String url) {
        if (audioCacheService == null)
            return false;
        CacheItem.CacheStatus status = audioCacheService.getStatus(url);
        return (status != CacheItem.CacheStatus.QUEUED
                && status != CacheItem.CacheStatus.DOWNLOADING
                && status != CacheItem.CacheStatus.DOWNLOADED
                && status != CacheItem.CacheStatus.PLAYING);
    }

    /**
     * The service is started as well as bound so playback can outlive this binding. A bind is
     * issued only when none exists yet; if the service is already bound, onServiceConnected will
     * not fire again, so the seek bar is refreshed here instead.
     */
    private void startAndBindService(Intent intent) {
        startService(intent);
        if (!serviceBound) {
            serviceBindRequested = true;
            bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
        } else
            updateSeekBar();
    }

    /**
     * Adds the entry only when the menu does not already hold that id, so repeated calls or
     * entries added by the superclass never produce duplicates.
     */
    private static void addMenuItem(ContextMenu menu, int id, int titleResource) {
        MenuItem item = menu.findItem(id);
        if (item == null)
            menu.add(Menu.NONE, id, Menu.NONE, titleResource);
    }

    /**
     * Only DOWNLOADING counts here; isQueuedOrDownloading also counts QUEUED. updateCacheMenuItems
     * uses this one to show Cancel, while onPrepareOptionsMenu uses the wider check.
     */
    private boolean isDownloading(String uri) {
        return (audioCacheService == null) ? false : audioCacheService.getStatus(uri) == CacheItem.CacheStatus.DOWNLOADING;
    }

    /**
     * A null or empty uri never matches, so a broadcast with no file does not match the empty
     * string that getCurrentTrackUrl returns when no track is shown.
     */
    private boolean isCurrentTrack(String uri) {
        return uri != null && uri.length() > 0 && uri.equals(getCurrentTrackUrl());
    }

    /**
     * STOPPED and READY blank the status line; every other status shows the label it supplies for
     * this context.
     */
    private void updateStatusText(CacheItem.CacheStatus status) {
        if (statusText == null)
            statusText = (TextView)findViewById(R.id.status_text);
        if (statusText != null) {
            if (status == CacheItem.CacheStatus.STOPPED || status == CacheItem.CacheStatus.READY)
                statusText.setText("");
            else
                statusText.setText(status.getLabel(Podcast_1604904066_e09df392e9_Episode.this));
        }
    }

    /**
     * Shows free text such as buffering, byte progress or error messages in the same line that
     * updateStatusText writes, so the next status update overwrites it.
     */
    private void showStatusMessage(String message) {
        if (statusText == null)
            statusText = (TextView)findViewById(R.id.status_text);
        if (statusText != null)
            statusText.setText(message);
    }

    /**
     * A value of -1 asks for the text color of the toolbar theme attribute; when that attribute
     * resolves to 0, the stored color is left unchanged. Any other value is stored as given. The
     * stored color then tints both icons and five texts.
     */
    private void applyThemeColor(int themeColor) {
        if (themeColor == -1) {
            themeColor = ThemeUtils.getAttributeResourceId(this, R.attr.toolbar_theme);
            if (themeColor != 0) {
                themeColor = ThemeUtils.getTextColor(ThemeUtils.getThemedContext(this, themeColor));
                this.themeColor = themeColor;
            }
        } else
            this.themeColor = themeColor;
        // SRC_IN keeps the icon's shape and alpha but replaces its pixels with the theme color.
        ImageView playView = (ImageView)findViewById(R.id.play);
        if (playView != null)
            playView.setColorFilter(this.themeColor, PorterDuff.Mode.SRC_IN);
        ImageView pauseView = (ImageView)findViewById(R.id.pause);
        if (pauseView != null)
            pauseView.setColorFilter(this.themeColor, PorterDuff.Mode.SRC_IN);

        TextView txtView = (TextView)findViewById(R.id.time_current);
        if (txtView != null)
            txtView.setTextColor(this.themeColor);
        txtView = (TextView)findViewById(R.id.status_text);
        if (txtView != null)
            txtView.setTextColor(this.themeColor);
        txtView = (TextView)findViewById(R.id.time_total);
        if (txtView != null)
            txtView.setTextColor(this.themeColor);
        txtView = (TextView)findViewById(R.id.track_text);
        if (txtView != null)
            txtView.setTextColor(this.themeColor);
        txtView = (TextView)findViewById(R.id.date_text);
        if (txtView != null)
            txtView.setTextColor(this.themeColor);
    }

    private boolean isQueuedOrDownloading(String uri) {
        if (audioCacheService == null)
            return false;
        CacheItem.CacheStatus status = audioCacheService.getStatus(uri);
        return (status == CacheItem.CacheStatus.QUEUED || status == CacheItem.CacheStatus.DOWNLOADING);
    }

    /**
     * Chooses among four routes: local files and assets play directly; live streams and other
     * non-remote items do nothing; remote items already cached play from the cache; uncached
     * remote items stream when mode is STREAM and otherwise are downloaded first. Each play
     * request sends the track index, player type 2 and the seek bar position, and stores that
     * position in the cache as well.
     */
    private void play(PlayerType mode) {
        // Guards against no playlist or a currentTrack outside it, such as -1 before any track has
        // loaded.
        if (playlist == null || !playlist.isValidIndex(currentTrack))
            return;
        // The service gets this playlist with auto-play before the play intent is sent, so the
        // track index in the intent refers to this playlist.
        if (audioService != null) {
            audioService.setPlaylist(playlist);
            // Player type 2 is the value the state receiver and the connection handler compare
            // against to recognise playback started from this screen.
            audioService.playerType = 2;
            audioService.setAutoPlay(true);
        }
        AudioItem item = playlist.getItem(currentTrack);
        if (item == null)
            return;

        if (item.isLocalFile() || item.isAsset()) {
            // Local items are played directly.
            Intent intent = new Intent("com.mivorio.dev468896.app500418.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
            intent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", currentTrack);
            intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
            // Milliseconds, since loadTrack sets the seek bar maximum to duration times 1000; 0
            // when the seek bar cannot be found.
            int seekPosition = getSeekPosition();
            intent.putExtra("com.mivorio.dev468896.app500418.extra.SEEK_TO", seekPosition);
            if (audioCacheService != null)
                audioCacheService.setPosition(item.uri, seekPosition);
            updateStatusText(CacheItem.CacheStatus.PLAYING);
            startAndBindService(intent);
            return;
        }

        // Items that are neither local, asset nor remote, and live streams, return here without
        // any message.
        if (item.isLiveStream() || !item.isRemote())
            return;

        // Every route below needs the cache to check or record the item, so an unbound cache ends
        // with a toast instead.
        if (audioCacheService == null) {
            Toast.makeText(this, R.string.error_unable_to_access_cache, Toast.LENGTH_LONG).show();
            return;
        }

        if (audioCacheService.isCached(item.uri)) {
            Intent intent = new Intent("com.mivorio.dev468896.app500418.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
            intent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", currentTrack);
            intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
            int seekPosition = getSeekPosition();
            intent.putExtra("com.mivorio.dev468896.app500418.extra.SEEK_TO", seekPosition);
            audioCacheService.setPosition(item.uri, seekPosition);
            // Shows STREAMING only when the service is already on this uri and reports streaming;
            // a cached track otherwise shows PLAYING.
            updateStatusText(audioService != null && isCurrentTrack(audioService.getCurrentItem().uri) && audioService.isStreaming()
                    ? CacheItem.CacheStatus.STREAMING : CacheItem.CacheStatus.PLAYING);
            startAndBindService(intent);
            return;
        }

        // Streaming does not wait for the cache. If the service is already on this uri from a
        // local file, PLAYING is shown; otherwise STREAMING.
        if (mode == PlayerType.STREAM) {
            Intent intent = new Intent("com.mivorio.dev468896.app500418.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
            intent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", currentTrack);
            intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
            int seekPosition = getSeekPosition();
            intent.putExtra("com.mivorio.dev468896.app500418.extra.SEEK_TO", seekPosition);
            audioCacheService.setPosition(item.uri, seekPosition);
            updateStatusText(audioService != null && isCurrentTrack(audioService.getCurrentItem().uri) && audioService.isPlayingLocalFile()
                    ? CacheItem.CacheStatus.PLAYING : CacheItem.CacheStatus.STREAMING);
            startAndBindService(intent);
            return;
        }

        // Download first, then play.
        if (canDownload(item.uri)) {
            // Does nothing when canDownload refuses the uri or the uri is empty. Otherwise the
            // seek position is stored first, then a download is requested with true as its second
            // argument; a false result and unavailable storage each end in their own toast.
            String uri = item.uri;
            if (uri != null && uri.length() > 0) {
                if (StorageUtils.isStorageAvailable()) {
                    audioCacheService.setPosition(item.uri, getSeekPosition());
                    if (!audioCacheService.download(uri, true))
                        Toast.makeText(this, R.string.error_unable_to_start_download, Toast.LENGTH_LONG).show();
                    return;
                }
                Toast.makeText(this, R.string.error_external_storage_not_available, Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * An index with no item in the playlist changes nothing, and currentTrack keeps its previous
     * value. Otherwise the texts are filled first, then cache status, download progress, seek
     * position, menus and playback state are synced for the new uri.
     */
    private void loadTrack(int trackIndex) {
        if (playlist == null)
            return;

        AudioItem audioItem = playlist.getItem(trackIndex);
        if (audioItem != null) {
            currentTrack = trackIndex;
            String title = audioItem.title;
            String description = audioItem.description;
            String date = audioItem.date;
            // A parseable date becomes a relative span from now with minute resolution and
            // abbreviated wording; an unparseable date is shown as stored, and a missing or empty
            // one hides the date text.
            if (date != null && date.length() > 0) {
                Date dateMs = DateParser.parse(date);
                Date nowDt = new Date();
                if (dateMs != null)
                    date = DateUtils.getRelativeTimeSpanString(dateMs.getTime(), nowDt.getTime(), DateUtils.MINUTE_IN_MILLIS, DateUtils.FORMAT_ABBREV_RELATIVE | DateUtils.FORMAT_ABBREV_MONTH).toString();
                else
                    date = audioItem.date;
            } else
                date = "";

            TextView txtView = (TextView)findViewById(R.id.title_text);
            if (txtView != null)
                txtView.setText(title);
            txtView = (TextView)findViewById(R.id.track_text);
            // Example: currentTrack 0 in a playlist of 5 formats x_of_y with 1 and 5, since the
            // index is shown counting from one.
            if (currentTrack != -1 && playlist != null) {
                String trackNo = getString(R.string.x_of_y, currentTrack + 1, playlist.size());
                if (txtView != null) {
                    txtView.setText(trackNo);
                    txtView.setVisibility(View.VISIBLE);
                }
            } else
                if (txtView != null)
                    txtView.setVisibility(View.GONE);

            txtView = (TextView)findViewById(R.id.date_text);
            if (date != null && date.length() > 0) {
                if (txtView != null) {
                    txtView.setText(date);
                    txtView.setVisibility(View.VISIBLE);
                }
            } else if (txtView != null)
                txtView.setVisibility(View.GONE);

            txtView = (TextView)findViewById(R.id.description_text);
            // A null description shows the no_description string; an empty description is shown as
            // empty.
            if (txtView != null)
                txtView.setText((description == null) ? getString(R.string.no_description) : description);

            // The artist heading, divider line and artist text are always shown or hidden
            // together.
            TextView artistHeader = (TextView)findViewById(R.id.artist_heading);
            View artistLine = findViewById(R.id.artist_line);
            TextView artistView = (TextView)findViewById(R.id.artist_text);
            if ("".length() > 0) {
                if (artistHeader != null)
                    artistHeader.setVisibility(View.VISIBLE);
                if (artistLine != null)
                    artistLine.setVisibility(View.VISIBLE);
                if (artistView != null) {
                    artistView.setText("");
                    artistView.setVisibility(View.VISIBLE);
                }
            } else {
                if (artistHeader != null)
                    artistHeader.setVisibility(View.GONE);
                if (artistLine != null)
                    artistLine.setVisibility(View.GONE);
                if (artistView != null)
                    artistView.setVisibility(View.GONE);
            }

            // The download bar is hidden unless this uri is downloading, so a bar left by the
            // previous track does not stay on screen.
            refreshCacheState(audioItem.uri);
            if (getCacheState(audioItem.uri) != CacheItem.CacheStatus.DOWNLOADING)
                hideDownloadProgress();

            // Duration is in seconds and the seek bar works in milliseconds: 90 gives a maximum of
            // 90000. A duration of 0 or less leaves the total-time text and the seek bar maximum
            // as they were.
            if (audioItem.duration > 0) {
                String trackLength = FormatUtils.formatDuration(audioItem.duration);
                setTotalTime(trackLength);
                if (getSeekBar() != null)
                    seekBar.setMax(audioItem.duration * 1000);
            }
            // A saved position for this uri is restored into the seek bar and time text; a
            // position of zero puts them back to the start.
            restoreCacheProgress(audioItem.uri);
            // The menu updates run after currentTrack has changed, since both read the current
            // track's uri.
            updateGoToCurrentItem();
            updateCacheMenuItems();
            refreshPlaybackState();

            String title1 = getString(R.string.Podcast_1604904066_e09df392e9_activity_title);
            String formatTitle = "Podcast (" + ActivityUtils.getActivityTitle(this, episodeId) + ")";
        }
    }

    /**
     * NONE when the cache is unbound, the same value resolveCacheState treats as having no cached
     * status.
     */
    private CacheItem.CacheStatus getCacheState(String uri) {
        return audioCacheService != null ? audioCacheService.getStatus(uri) : CacheItem.CacheStatus.NONE;
    }

    /**
     * Leaves the status text untouched when the cache is unbound.
     */
    private void refreshCacheState(String uri) {
        if (audioCacheService != null) {
            CacheItem.CacheStatus status = audioCacheService.getStatus(uri);
            updateStatusText(status);
        }
    }

    /**
     * Positions are milliseconds on the same scale as the seek bar. Nothing changes when the cache
     * is unbound.
     */
    private void restoreCacheProgress(String uri) {
        if (audioCacheService == null)
            return;

        int seekPosition = audioCacheService.getPosition(uri);
        if (seekPosition > 0) {
            if (getSeekBar() != null) {
                seekBar.setProgress(seekPosition);
                String currentTime = FormatUtils.formatMilliseconds(seekPosition);
                setCurrentTime(currentTime);
            }
        } else {
            resetSeekBar();
        }
    }

    /**
     * The view is looked up once and kept in totalTimeText for later calls.
     */
    private void setTotalTime(String time) {
        if (totalTimeText == null)
            totalTimeText = (TextView)findViewById(R.id.time_total);
        if (totalTimeText != null)
            totalTimeText.setText(time);
    }

    private void setCurrentTime(String time) {
        if (currentTimeText == null)
            currentTimeText = (TextView)findViewById(R.id.time_current);
        if (currentTimeText != null)
            currentTimeText.setText(time);
    }

    /**
     * Callers test the result and then use the seekBar field, which this call has just filled.
     */
    private SeekBar getSeekBar() {
        if (seekBar == null)
            seekBar = (SeekBar)findViewById(R.id.seekbar);
        return seekBar;
    }

    /**
     * True whenever the service holds the same playlist, whatever track or state it is in; rewind
     * and stop rely on this wider test.
     */
    private boolean isPlaylistPlaying() {
        return audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
    }

    /**
     * Compares the playlist's own current index, not the service's, with the shown track.
     */
    private boolean isPlaylistAtCurrentTrack() {
        return playlist != null && playlist.getCurrentIndex() == currentTrack;
    }

    /**
     * True when the service holds this playlist and sits on the shown track, whether it is
     * playing, paused or stopped; callers add isPlaying or isPaused when they need the state.
     */
    private boolean isPlayingThisTrack() {
        return audioService != null && playlist != null
                && playlist.isSamePlaylist(audioService.getPlaylist())
                && audioService.currentIndex == currentTrack;
    }

    /**
     * Acts only when the service is on the shown track. The cache status is set to PAUSED before
     * the pause intent is sent, so the stored status already matches when the service broadcasts
     * its new state.
     */
    private void pausePlayback() {
        if (audioService != null && playlist != null
                && playlist.isSamePlaylist(audioService.getPlaylist())
                && audioService.currentIndex == currentTrack) {
            if (audioCacheService != null)
                audioCacheService.setStatus(getCurrentTrackUrl(), CacheItem.CacheStatus.PAUSED);
            startService(new Intent("com.mivorio.dev468896.app500418.audio.action.PAUSE", null, getApplicationContext(), AudioService.class));
        }
    }

    private int getSeekPosition() {
        if (getSeekBar() != null)
            return seekBar.getProgress();
        return 0;
    }

    /**
     * Returns an empty string when there is no playlist or no item at currentTrack; the receivers
     * check that their uri is non-empty before comparing with this.
     */
    private String getCurrentTrackUrl() {
        if (playlist != null) {
            AudioItem item = playlist.getItem(currentTrack);
            if (item != null)
                return item.uri;
        }
        return "";
    }

    private void hideDownloadProgress() {
        if (downloadProgress == null)
            downloadProgress = (ProgressBar)findViewById(R.id.download_progress);
        if (downloadProgress != null)
            downloadProgress.setVisibility(View.GONE);
    }

    /**
     * Shows the go-to-current item when the service is bound and holds this playlist, a track is
     * shown, and the playlist's current index differs from it. The menu is invalidated only when
     * the visibility actually changes.
     */
    private void updateGoToCurrentItem() {
        if (goToCurrentItem == null)
            return;
        boolean isVisible = goToCurrentItem.isVisible();
        boolean doShow = (audioService != null && currentTrack != -1 && isPlaylistPlaying() && ! isPlaylistAtCurrentTrack());
        if (isVisible != doShow) {
            goToCurrentItem.setVisible(doShow);
            supportInvalidateOptionsMenu();
        }
    }

    /**
     * With the cache or playlist missing, all three items are hidden. Otherwise Download shows for
     * a remote, uncached uri that canDownload accepts, Cancel for one that is downloading, and
     * Delete for a downloadable item that is cached. One invalidation covers all changes, and none
     * happens when nothing changed.
     */
    private void updateCacheMenuItems() {
        boolean invalidate = false;
        if (audioCacheService == null || playlist == null) {
            if (downloadItem != null && downloadItem.isVisible()) {
                downloadItem.setVisible(false);
                invalidate = true;
            }
            if (cancelDownloadItem != null && cancelDownloadItem.isVisible()) {
                cancelDownloadItem.setVisible(false);
                invalidate = true;
            }
            if (deleteItem != null && deleteItem.isVisible()) {
                deleteItem.setVisible(false);
                invalidate = true;
            }
        } else {
            String uri = getCurrentTrackUrl();
            AudioItem item = playlist.getItem(currentTrack);
            boolean isDownloadable = (item != null && item.isRemote() && ! audioCacheService.isCached(uri));
            if (downloadItem != null) {
                boolean isVisible = downloadItem.isVisible();
                boolean doShow = (isDownloadable && canDownload(uri));
                if (isVisible != doShow) {
                    downloadItem.setVisible(doShow);
                    invalidate = true;
                }
            }
            if (cancelDownloadItem != null) {
                boolean isVisible = cancelDownloadItem.isVisible();
                boolean doShow = (isDownloadable && isDownloading(uri));
                if (isVisible != doShow) {
                    cancelDownloadItem.setVisible(doShow);
                    invalidate = true;
                }
            }
            if (deleteItem != null) {
                boolean isVisible = deleteItem.isVisible();
                boolean doShow = (item != null && item.isDownloadable() && audioCacheService.isCached(getCurrentTrackUrl()));
                if (isVisible != doShow) {
                    deleteItem.setVisible(doShow);
                    invalidate = true;
                }
            }
        }

        if (invalidate)
            supportInvalidateOptionsMenu();
    }

    /**
     * Applies the service's current state, as the state broadcast does. Playing refreshes the seek
     * bar and stops blinking; Paused starts blinking and shows PAUSED; Stopped resets the seek
     * bar. Preparing shows buffering only for a remote item not in the cache and otherwise leaves
     * the status line alone, and any other state changes no text.
     */
    private void refreshPlaybackState() {
        if (audioService == null)
            return;
        updatePlayPauseButtons(audioService.isPlaying());

        CacheItem.CacheStatus newStatus = CacheItem.CacheStatus.NONE;
        AudioService.PlaybackState state = audioService.getState();
        boolean doUpdate = true;
        if (state == AudioService.PlaybackState.Playing) {
            updateSeekBar();
            stopBlinking();
            newStatus = resolveCacheState(getCurrentTrackUrl(), CacheItem.CacheStatus.PLAYING);
        } else if (state == AudioService.PlaybackState.Paused) {
            startBlinking();
            newStatus = CacheItem.CacheStatus.PAUSED;
        } else if (state == AudioService.PlaybackState.Stopped) {
            resetSeekBar();
            stopBlinking();
            newStatus = resolveCacheState(getCurrentTrackUrl(), CacheItem.CacheStatus.STOPPED);
        } else if (state == AudioService.PlaybackState.Preparing) {
            doUpdate = false;
            stopBlinking();
            if (playlist != null) {
                AudioItem item = playlist.getItem(currentTrack);
                if (item != null && item.isRemote()) {
                    if (audioCacheService == null || ! audioCacheService.isCached(item.uri))
                        showStatusMessage(getString(R.string.buffering));
                }
            }
        } else
            doUpdate = false;
        if (doUpdate)
            updateStatusText(newStatus);
    }

    /**
     * Puts the bar back to 0 and the current time to the fixed "0:00" text, matching the
     * zero-position case elsewhere.
     */
    private void resetSeekBar() {
        if (seekBar == null)
            seekBar = (SeekBar)findViewById(R.id.seekbar);
        if (seekBar != null)
            seekBar.setProgress(0);
        String zeroTime = "0:00";
        setCurrentTime(zeroTime);
    }

    /**
     * Always looks the seek bar up again. When the service is prepared and on the shown track,
     * maximum, progress and both time texts come from the service, and progress polling starts if
     * it is playing. Otherwise progress comes from the cache's saved position, or 0. A listener is
     * then attached and the buttons are set.
     */
    private void updateSeekBar() {
        seekBar = (SeekBar)findViewById(R.id.seekbar);
        if (seekBar == null || audioService == null)
            return;
        // The shown track counts as running only when the service holds this playlist and its
        // index equals currentTrack.
        boolean isThisRunning = ((playlist != null ) && playlist.isSamePlaylist(audioService.getPlaylist()) && audioService.currentIndex == currentTrack);
        if (audioService.isPrepared() && isThisRunning) {
            seekBar.setMax(audioService.getDuration());
            int currentPos = audioService.getPosition();
            String currentTime = "0:00";
            // A position of 0 or less shows "0:00" at the start of the bar; otherwise the text is
            // formatted from the milliseconds value.
            if (currentPos > 0) {
                seekBar.setProgress(currentPos);
                currentTime = FormatUtils.formatMilliseconds(currentPos);
            } else
                seekBar.setProgress(0);
            setCurrentTime(currentTime);
            String totalTime = "";
            int maxPos = audioService.getDuration();
            totalTime = "0:00";
            if (maxPos > 0)
                totalTime = FormatUtils.formatMilliseconds(maxPos);
            setTotalTime(totalTime);
            // progressUpdater runs after one second and keeps rescheduling itself only while the
            // service is still playing.
            if (audioService.isPlaying())
                seekBar.postDelayed(progressUpdater, 1000);
        } else {
            AudioItem item = (playlist != null) ? playlist.getItem(currentTrack) : null;
            if (audioCacheService != null && item != null) {
                String currentTime = "0:00";
                int seekPosition = audioCacheService.getPosition(item.uri);
                if (seekPosition > 0) {
                    seekBar.setProgress(seekPosition);
                    currentTime = FormatUtils.formatMilliseconds(seekPosition);
                } else
                    seekBar.setProgress(0);
                setCurrentTime(currentTime);
            } else
                seekBar.setProgress(0);
        }

        // Only drags by the user act, and only while the audio service is bound. The service seeks
        // only when it is on the shown track, while the time text and the cache's saved position
        // follow the drag either way, so the next play starts from the dragged point.
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (!fromUser)
                    return;
                if (audioService != null) {
                    boolean isThisRunning = ((playlist != null) && playlist.isSamePlaylist(audioService.getPlaylist()) && audioService.currentIndex == currentTrack);
                    if (isThisRunning)
                        audioService.seekTo(progress);
                    String time = FormatUtils.formatMilliseconds(progress);
                    setCurrentTime(time);
                    if (audioCacheService != null)
                        audioCacheService.setPosition(getCurrentTrackUrl(), progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) { }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) { }
        });

        // Shows the pause button only when the service is playing the shown track; playback of
        // another track leaves the play button visible.
        updatePlayPauseButtons(audioService.isPlaying() && isThisRunning);
    }

    /**
     * Started while paused; stopBlinking stops it when playback resumes or stops.
     */
    private void startBlinking() {
        if (blinkTimer != null)
            blinkTimer.start();
    }

    /**
     * The text is made visible again after the timer stops, since a tick may have left it
     * invisible. Nothing happens until currentTimeText has been looked up.
     */
    private void stopBlinking() {
        if (blinkTimer != null && currentTimeText != null) {
            blinkTimer.stop();
            currentTimeText.setVisibility(View.VISIBLE);
        }
    }


    /**
     * A background of -1 leaves the header and controls colors unchanged; a foreground of -1 makes
     * applyThemeColor derive the color from the toolbar theme.
     */
    @Override
    protected void applyColors(int backgroundColor, int foregroundColor) {
        if (backgroundColor != -1) {
            headerColor = backgroundColor;
            LinearLayout controlsLayout = (LinearLayout)findViewById(R.id.music_controls);
            if (controlsLayout != null)
                controlsLayout.setBackgroundColor(headerColor);
            LinearLayout headerLayout = (LinearLayout)findViewById(R.id.episode_header);
            if (headerLayout != null)
                headerLayout.setBackgroundColor(headerColor);
        }
        applyThemeColor(foregroundColor);
    }

    @Override
    protected boolean isHomeActivity() {
        return true;
    }

    /**
     * Ad display depends on licenseChecker's answer for this context with the key "none".
     */
    @Override
    protected boolean isAdEnabled() {
        return licenseChecker.isEnabled(this, "none");
    }

    @Override
    protected void setContentLayout() {
        setContentView(R.layout.audio_episode_main);
    }

    /**
     * Loads the banner into contentAdLayout after the base class has loaded its own ads.
     */
    @Override
    public void loadAds() {
        super.loadAds();
        AdLoader.loadBanner(this, (LinearLayout)findViewById(R.id.contentAdLayout));
    }

    @Override
    protected String getActivityType() {
        return "Podcast Episode";
    }

    @Override
    protected String getActivityTitle() {
        return getString(R.string.Podcast_1604904066_e09df392e9_activity_title);
    }

    @Override
    public String[] getActivityClasses() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    public void onBackPressed() {
        finish();
        super.onBackPressed();
    }

    /**
     * The ids 11 to 19 are the ones onCreateContextMenu adds through addMenuItem; any other id
     * goes to the base class and its answer is returned.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        boolean handled = true;
        switch (item.getItemId()) {
            case 15: { // play
                play(playMode);
                getString(R.string.Podcast_1604904066_e09df392e9_activity_title);
                break;
            }

            case 14: { // stream
                play(PlayerType.STREAM);
                getString(R.string.Podcast_1604904066_e09df392e9_activity_title);
                break;
            }

            // The pending intent asks to play this playlist at the shown track once the download
            // finishes. It is passed to the bound cache service directly, or, when the cache is
            // unbound, carried in a DOWNLOAD intent with AUTOPLAY set.
            case 11: { // download and play
                if (playlist != null) {
                    AudioItem currentItem = playlist.getItem(currentTrack);
                    if (currentItem != null) {
                        // The platform treats pending intents with the same request code and equal
                        // intents as one, so taking a new code from RequestCodes.next() for each
                        // request keeps a later one from replacing an earlier one when the codes
                        // differ.
                        int requestCode = RequestCodes.next();
                        PendingIntent pendingIntent = Podcast_1604904066_e09df392e9.createPlayPendingIntent(this, playlist, currentTrack, currentItem.title, requestCode);
                        if (audioCacheService != null)
                            audioCacheService.download(getCurrentTrackUrl(), false, true, pendingIntent);
                        else {
                            Intent intent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                            intent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", getCurrentTrackUrl());
                            intent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY", true);
                            intent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY_INTENT", pendingIntent);
                            startService(intent);
                        }
                        getString(R.string.Podcast_1604904066_e09df392e9_activity_title);
                    }
                }
                break;
            }

            // Plain download: the bound cache gets false as the second argument, and the intent
            // fallback sets AUTOPLAY to false.
            case 12: { // download
                if (audioCacheService != null)
                    audioCacheService.download(getCurrentTrackUrl(), false);
                else {
                    Intent intent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                    intent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", getCurrentTrackUrl());
                    intent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY", false);
                    startService(intent);
                }
                break;
            }

            // Cancelling needs a bound cache; with none, the selection is consumed and nothing
            // happens.
            case 13: { // cancel download
                if (audioCacheService != null)
                    audioCacheService.cancelDownload(getCurrentTrackUrl());
                break;
            }

            case 16: { // pause
                if (isPlayingThisTrack())
                    pausePlayback();
                break;
            }

            // Stops whenever the service holds this playlist, even if it is on another track.
            case 17: { // stop
                if (isPlaylistPlaying()) {
                    Intent intent = new Intent("com.mivorio.dev468896.app500418.audio.action.STOP", null, getApplicationContext(), AudioService.class);
                    startService(intent);
                }
                break;
            }

            case 19: { // delete
                if (audioCacheService != null)
                    audioCacheService.delete(getCurrentTrackUrl());
                else {
                    Intent intent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                    intent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", getCurrentTrackUrl());
                    startService(intent);
                }
                break;
            }

            // Seeks the service to 0 and clears the saved position of the playlist's current item,
            // which may differ from the shown track; the seek bar is reset only when the service
            // is on the shown track.
            case 18: { // rewind
                if (isPlaylistPlaying()) {
                    audioService.seekTo(0);
                    if (audioCacheService != null && playlist != null) {
                        AudioItem currentItem = playlist.getCurrentItem();
                        if (currentItem != null)
                            audioCacheService.setPosition(currentItem.uri, 0);
                    }
                    if (getSeekBar() != null && isPlayingThisTrack()) {
                        seekBar.setProgress(0);
                        String time = "0:00";
                        setCurrentTime(time);
                    }
                }
                break;
            }

            default:
                handled = super.onContextItemSelected(item);
        }
        return handled;
    }

    /**
     * Wires views and listeners, resolves episodeId and the track to show, loads the banner and
     * applies theme colors. Playlist and services are mostly handled in onStart, which runs after
     * this.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        broadcastManager = LocalBroadcastManager.getInstance(this);
        setActivityTitle(R.string.Podcast_1604904066_e09df392e9_activity_title);

        // The controls layout is inflated into the stub; when inflate yields nothing, the stub is
        // hidden so it takes no space.
        ViewStub controlsStub = (ViewStub)findViewById(R.id.music_controls);
        if (controlsStub != null) {
            controlsStub.setLayoutResource(R.layout.episode_controls);
            controlsStub.setInflatedId(View.NO_ID);
            if (controlsStub.inflate() == null)
                controlsStub.setVisibility(View.GONE);
        }

        // Both buttons and the container take a long press, which opens the context menu built in
        // onCreateContextMenu.
        if (playButton == null)
            playButton = (ImageButton)findViewById(R.id.play);
        if (playButton != null) {
            playButton.setOnClickListener(playClickListener);
            registerForContextMenu(playButton);
        }
        if (pauseButton == null)
            pauseButton = (ImageButton)findViewById(R.id.pause);
        if (pauseButton != null) {
            pauseButton.setOnClickListener(pauseClickListener);
            registerForContextMenu(pauseButton);
        }
        if (controlsView == null)
            controlsView = findViewById(R.id.buttons);
        if (controlsView != null)
            registerForContextMenu(controlsView);
        if (episodeId == -1)
            episodeId = ActivityUtils.indexOfActivityClass(this, "com.mivorio.dev468896.app500418.Podcast_1604904066_e09df392e9");
        // The restored index stays in currentTrack, so onStart loads it again once the playlist
        // has been fetched.
        if (savedInstanceState != null) {
            currentTrack = savedInstanceState.getInt("Track");
            if (playlist != null && currentTrack != -1)
                loadTrack(currentTrack);
        }
        // TRACK_INDEX defaults to -1, for which loadTrack finds no item and changes nothing.
        if (playlist != null && currentTrack == -1) {
            Intent intent = getIntent();
            if (intent != null) {
                int trackIndex = intent.getIntExtra("TRACK_INDEX", -1);
                playlist = Podcast_1604904066_e09df392e9_PlaylistManager.getCurrentPlaylist();
                loadTrack(trackIndex);
            }
        }

        AdLoader.loadBanner(this, (LinearLayout)findViewById(R.id.contentAdLayout));
        // Volume keys adjust the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        // -1 means colors come from the toolbar theme attribute.
        applyThemeColor(-1);
    }

    /**
     * Only the header is added when the cache or playlist is missing. A track that cannot be
     * downloaded gets play, pause and stop by service state; a downloadable one gets download,
     * cancel, stream, pause and stop. Rewind and Delete follow either way.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, view, menuInfo);
        if (menu == null)
            return;
        menu.setHeaderTitle(R.string.audio_context_menu_title);

        if (audioCacheService == null || playlist == null)
            return;

        AudioItem item = playlist.getItem(currentTrack);
        boolean isDownloadable = (item != null && item.isRemote() && ! audioCacheService.isCached(getCurrentTrackUrl()));
        // Example: a cached remote track the service is playing gets Pause and Stop but not Play;
        // the same track paused gets Play and Stop.
        if (! isDownloadable) {
            if (audioService == null)
                addMenuItem(menu, 15, R.string.audio_context_menu_play);
            else {
                if (! isPlayingThisTrack() || ! audioService.isPlaying())
                    addMenuItem(menu, 15, R.string.audio_context_menu_play);
                if (isPlayingThisTrack() && audioService.isPlaying())
                    addMenuItem(menu, 16, R.string.audio_context_menu_pause);
                if (isPlayingThisTrack() && (audioService.isPlaying() || audioService.isPaused()))
                    addMenuItem(menu, 17, R.string.audio_context_menu_stop);
            }
        } else {
            // Download and Download and play appear together, only while downloads are allowed and
            // the uri is not already queued, downloading, downloaded or playing.
            if (allowDownload && canDownload(getCurrentTrackUrl())) {
                addMenuItem(menu, 11, R.string.audio_context_menu_download_and_play);
                addMenuItem(menu, 12, R.string.audio_context_menu_download);
            }
            if (isQueuedOrDownloading(getCurrentTrackUrl()))
                addMenuItem(menu, 13, R.string.audio_context_menu_cancel_download);

            // Clearing uri hides Stream when the cache reports STREAMING, DOWNLOADING, DOWNLOADED,
            // PLAYING or PAUSED for it.
            String uri = getCurrentTrackUrl();
            if (audioCacheService != null) {
                CacheItem.CacheStatus status = audioCacheService.getStatus(uri);
                if (status == CacheItem.CacheStatus.STREAMING
                        || status == CacheItem.CacheStatus.DOWNLOADING
                        || status == CacheItem.CacheStatus.DOWNLOADED
                        || status == CacheItem.CacheStatus.PLAYING
                        || status == CacheItem.CacheStatus.PAUSED)
                    uri = null;
            }

            if (uri != null)
                addMenuItem(menu, 14, R.string.audio_context_menu_stream);
            // isPlayingThisTrack is false when the audio service is unbound, and the && stops
            // before audioService is dereferenced.
            if (isPlayingThisTrack() && audioService.isPlaying())
                addMenuItem(menu, 16, R.string.audio_context_menu_pause);
            if (isPlayingThisTrack() && (audioService.isPlaying() || audioService.isPaused()))
                addMenuItem(menu, 17, R.string.audio_context_menu_stop);
        }
        // Rewind is offered only when the seek bar is past 0.
        if (seekBar != null && seekBar.getProgress() > 0)
            addMenuItem(menu, 18, R.string.audio_context_menu_rewind);
        // The cache is known to be bound here because of the early return above.
        if (audioCacheService.isCached(getCurrentTrackUrl()))
            addMenuItem(menu, 19, R.string.audio_context_menu_delete);
    }

    /**
     * Keeps references to the go-to-current, download, cancel and delete items so later updates
     * can toggle them without rebuilding the menu, then lets the base class finish building it.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.podcast_episode_options_menu, menu);

        goToCurrentItem = menu.findItem(R.id.goto_current_track);
        downloadItem = menu.findItem(R.id.download);
        cancelDownloadItem = menu.findItem(R.id.cancel_download);
        deleteItem = menu.findItem(R.id.delete);
        if (shareEnabled) {
            MenuItem shareMenuItem = menu.findItem(R.id.share);
            if (shareMenuItem != null) {
                shareMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                if (shareMenuItem != null) {
                    shareMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    shareMenuItem.setIcon(R.drawable.ic_share_black_24dp);
                }
            }
        }
        else
            menu.removeItem(R.id.share);
        return super.createOptionsMenu(inflater, menu);
    }

    /**
     * The blink timer is stopped before teardown so it does not keep toggling a view of a
     * destroyed activity.
     */
    @Override
    public void onDestroy() {
        if (blinkTimer != null) {
            blinkTimer.stop();
        }

        super.onDestroy();
    }

    /**
     * The playlist manager's playlist replaces the current one only when it exists, and a
     * TRACK_INDEX of -1 leaves the shown track as it is.
     */
    @Override
    public void onNewIntent(Intent intent) {
        if (intent != null) {
            setIntent(intent);
            Playlist _playlist = Podcast_1604904066_e09df392e9_PlaylistManager.getCurrentPlaylist();
            if (_playlist != null)
                playlist = _playlist;
            int trackIndex = intent.getIntExtra("TRACK_INDEX", -1);
            if (trackIndex != -1)
                loadTrack(trackIndex);
        }
    }

    /**
     * These cases repeat the matching context-menu actions; ids this screen does not handle go to
     * the base class.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intent intent;
        boolean handled = true;
        switch (item.getItemId()) {
            case R.id.download: {
                    if (audioCacheService != null)
                        audioCacheService.download(getCurrentTrackUrl(), false);
                    else {
                        intent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                        intent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", getCurrentTrackUrl());
                        intent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY", false);
                        startService(intent);
                    }
                }
                break;

            case R.id.cancel_download: {
                    if (audioCacheService != null)
                        audioCacheService.cancelDownload(getCurrentTrackUrl());
                }
                break;

            case R.id.delete: {
                    if (audioCacheService != null)
                        audioCacheService.delete(getCurrentTrackUrl());
                    else {
                        intent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                        intent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", getCurrentTrackUrl());
                        startService(intent);
                    }
                }
                break;

            // This currentTrack is the playlist's own current index and hides the field of the
            // same name; a value of -1 gives a toast instead of loading.
            case R.id.goto_current_track: {
                    if (playlist != null) {
                        int currentTrack = playlist.getCurrentIndex();
                        if (currentTrack != -1)
                            loadTrack(currentTrack);
                        else
                            Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                    } else
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
                break;

            case R.id.preferences: {
                    intent = new Intent(this, PodcastPreferences.class);
                    startActivity(intent);
                }
                break;

            case R.id.rewind: {
                    if (isPlaylistPlaying()) {
                        audioService.seekTo(0);
                        if (audioCacheService != null && playlist != null) {
                            AudioItem currentItem = playlist.getCurrentItem();
                            if (currentItem != null)
                                audioCacheService.setPosition(currentItem.uri, 0);
                        }
                        if (getSeekBar() != null && isPlayingThisTrack()) {
                            seekBar.setProgress(0);
                            String time = "0:00";
                            setCurrentTime(time);
                        }
                    }
                }
                break;

            // The text is title, then artist, album and a short date in parentheses joined by
            // commas, then the uri. Example: title "Ep 5", album "Show" and a parseable date give
            // "Ep 5 (Show, <date>) <uri>"; with none of the three it is "Ep 5 <uri>". With no
            // playlist the activity title is used, and the result is wrapped in listening_to.
            case R.id.share: {
                    String shareText = "";
                    String trackName;
                    if (playlist != null) {
                        AudioItem currentItem = playlist.getItem(currentTrack);
                        if (currentItem != null) {
                            trackName = currentItem.title;
                            String artist = currentItem.artist;
                            String album = currentItem.album;
                            String date = currentItem.date;
                            boolean hasArtist = (artist != null && artist.length() > 0);
                            boolean hasAlbum = (album != null && album.length() > 0);
                            boolean hasDate = (date != null && date.length() > 0);

                            if (hasArtist || hasAlbum || hasDate) {
                                trackName += " ";
                                trackName += "(";
                                if (hasArtist) {
                                    trackName += artist;
                                    if (hasAlbum)
                                        trackName += ", " + album;
                                    if (hasDate) {
                                        Date dateMs = DateParser.parse(date);
                                        if (dateMs != null)
                                            trackName += ", " + DateUtils.formatDateTime(this, dateMs.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                                    }
                                } else if (hasAlbum) {
                                    trackName += album;
                                    if (hasDate) {
                                        Date dateMs = DateParser.parse(date);
                                        if (dateMs != null)
                                            trackName += ", " + DateUtils.formatDateTime(this, dateMs.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                                    }
                                } else if (hasDate) {
                                    Date dateMs = DateParser.parse(date);
                                    if (dateMs != null) {
                                        trackName += DateUtils.formatDateTime(this, dateMs.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                                    }
                                }
                                trackName += ")";
                            }
                            trackName += " ";
                            trackName += currentItem.uri;
                            shareText = trackName;
                        }
                    } else
                        shareText = getTitle().toString();
                    intent = new Intent(Intent.ACTION_SEND);
                    intent.setType("text/plain");
                    intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.listening_to, shareText));
                    startActivity(intent);
                }
                break;

            case R.id.stop: {
                    if (isPlaylistPlaying()) {
                        intent = new Intent("com.mivorio.dev468896.app500418.audio.action.STOP", null, getApplicationContext(), AudioService.class);
                        startService(intent);
                    }
                }
                break;

            default:
                handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Runs each time the menu is shown and recomputes every item instead of relying on the cached
     * visibility. Go-to-current shows when the service holds this playlist and the playlist's
     * current index is set and differs from the shown track. Cancel here covers queued as well as
     * downloading uris.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        if (goToCurrentItem != null) {
            if (playlist == null || audioService == null)
                goToCurrentItem.setVisible(false);
            else {
                boolean playing = playlist.isSamePlaylist(audioService.getPlaylist());
                int currentTrack = playlist.getCurrentIndex();
                boolean doShow = (playing && currentTrack != -1 && currentTrack != this.currentTrack);
                goToCurrentItem.setVisible(doShow);
            }
        }

        if (allowDownload == false || audioCacheService == null || playlist == null) {
            if (downloadItem != null)
                downloadItem.setVisible(false);
            if (cancelDownloadItem != null)
                cancelDownloadItem.setVisible(false);
            if (deleteItem != null)
                deleteItem.setVisible(false);
        } else {
            String uri = getCurrentTrackUrl();
            boolean isDownloadable;

            AudioItem item = playlist.getItem(this.currentTrack);
            isDownloadable = (item != null && item.isRemote() && ! audioCacheService.isCached(uri));
            if (downloadItem != null)
                downloadItem.setVisible(isDownloadable && canDownload(uri));
            if (cancelDownloadItem != null)
                cancelDownloadItem.setVisible(isDownloadable && isQueuedOrDownloading(uri));
            if (deleteItem != null)
                deleteItem.setVisible(item != null && item.isDownloadable() && audioCacheService.isCached(getCurrentTrackUrl()));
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

    /**
     * Stored under "Track", the key onCreate reads back.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("Track", currentTrack);
    }

    /**
     * Order matters: the playlist must exist before a track loads, and the services are bound
     * after loading, so their connection callbacks find playlist and currentTrack already set. The
     * receivers are registered and the seek bar is refreshed last.
     */
    @Override
    public void onStart() {
        super.onStart();
        if (playlist == null)
            playlist = Podcast_1604904066_e09df392e9_PlaylistManager.getCurrentPlaylist();
        if (playlist != null) {
            // A track index kept from saved state or an earlier start takes priority over the
            // intent's TRACK_INDEX.
            if (currentTrack != -1)
                loadTrack(currentTrack);
            else {
                Intent intent = getIntent();
                if (intent != null) {
                    int trackIndex = intent.getIntExtra("TRACK_INDEX", -1);
                    if (trackIndex != -1)
                        loadTrack(trackIndex);
                }
            }
        }
        playMode = PodcastPreferences.getPlayerType(this);

        // The audio service is only bound here; BIND_AUTO_CREATE creates it for the binding, and
        // play starts it explicitly through startAndBindService.
        if (! serviceBound && ! serviceBindRequested) {
            serviceBindRequested = true;
            Intent intent = new Intent("com.mivorio.dev468896.app500418.audio.action.START", null, getApplicationContext(), AudioService.class);
            intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
            bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
        }
        if (! cacheBound && ! cacheBindRequested) {
            cacheBindRequested = true;
            Intent intent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.START", null, getApplicationContext(), AudioCacheService.class);
            // The cache service is started as well as bound, and BIND_IMPORTANT asks the platform
            // to rank its process as highly as this foreground one.
            startService(intent);
            bindService(intent, cacheConnection, Context.BIND_AUTO_CREATE | Context.BIND_IMPORTANT);
        } else if (cacheBound && audioCacheService != null) {
            // When the cache is still bound, the merge and file switch done in cacheConnection are
            // repeated here in the same order, so the cache uses this screen's file after a
            // restart as well.
            audioCacheService.mergeAndDelete("audio_cache.dat");
            audioCacheService.setCurrentFile("Podcast_1604904066_e09df392e9_cache.dat");
        }
        if (audioReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("com.mivorio.dev468896.app500418.broadcast.STATE_CHANGED");
            intentFilter.addAction("com.mivorio.dev468896.app500418.broadcast.NOW_PLAYING_TEXT_CHANGED");
            intentFilter.addAction("com.mivorio.dev468896.app500418.broadcast.POSITION_CHANGED");
            intentFilter.addAction("com.mivorio.dev468896.app500418.broadcast.TRACK_CHANGED");
            intentFilter.addAction("com.mivorio.dev468896.app500418.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            audioReceiver = new AudioServiceReceiver();
            if (audioReceiver != null)
                broadcastManager.registerReceiver(audioReceiver, intentFilter);
        }
        if (downloadReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("com.mivorio.dev468896.app500418.FileDownloader.broadcast.DOWNLOADED");
            intentFilter.addAction("com.mivorio.dev468896.app500418.FileDownloader.broadcast.PROGRESS");
            intentFilter.addAction("com.mivorio.dev468896.app500418.FileDownloader.broadcast.CANCELLED");
            intentFilter.addAction("com.mivorio.dev468896.app500418.FileDownloader.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            downloadReceiver = new FileDownloaderReceiver();
            if (downloadReceiver != null)
                broadcastManager.registerReceiver(downloadReceiver, intentFilter);
        }
        if (cacheReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("com.mivorio.dev468896.app500418.AudioCache.broadcast.DOWNLOADED");
            intentFilter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.LOADED");
            intentFilter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.DOWNLOADING");
            intentFilter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.STATUS_CHANGE");
            intentFilter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.ALREADY_IN_CACHE");
            intentFilter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.DELETED");
            intentFilter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.CANCELLED");
            intentFilter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            cacheReceiver = new AudioCacheServiceReceiver();
            if (cacheReceiver != null)
                broadcastManager.registerReceiver(cacheReceiver, intentFilter);
        }
        updateSeekBar();
    }

    /**
     * The cache is released before its connection is unbound; then both bindings, all three
     * receivers and the cached status and seek bar views are dropped.
     */
    @Override
    public void onStop() {
        super.onStop();

        AudioCacheService.release(this, audioCacheService);

        // A bind that was requested but has not connected yet is also unbound, so the pending
        // connection does not outlive the stop.
        if (serviceBound || serviceBindRequested) {
            unbindService(audioConnection);
            serviceBound = false;
            serviceBindRequested = false;
            audioService = null;
        }
        if (cacheBound) {
            unbindService(cacheConnection);
            cacheBound = false;
            cacheBindRequested = false;
            audioCacheService = null;
        }
        if (audioReceiver != null) {
            broadcastManager.unregisterReceiver(audioReceiver);
            audioReceiver = null;
        }
        if (downloadReceiver != null) {
            broadcastManager.unregisterReceiver(downloadReceiver);
            downloadReceiver = null;
        }
        if (cacheReceiver != null) {
            broadcastManager.unregisterReceiver(cacheReceiver);
            cacheReceiver = null;
        }
        statusText = null;
        seekBar = null;
    }


    /**
     * Pausing acts only when the service is on the shown track.
     */
    final class PauseClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            pausePlayback();
        }
    }

    /**
     * Plays with the mode read from preferences in onStart.
     */
    final class PlayClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            play(playMode);
            String title = getString(R.string.Podcast_1604904066_e09df392e9_activity_title);
        }
    }

    /**
     * Each tick flips the current-time text between VISIBLE and INVISIBLE; INVISIBLE keeps its
     * space, so the neighbouring views do not move.
     */
    private BlinkTimer blinkTimer = new BlinkTimer(new Runnable() {
        public void run() {
            if (currentTimeText != null) {
                currentTimeText.setVisibility(blinkVisible ? View.VISIBLE : View.INVISIBLE);
                blinkVisible = !blinkVisible;
            }
        }
    });

    private PlayClickListener playClickListener = new PlayClickListener();
    private PauseClickListener pauseClickListener = new PauseClickListener();

    /**
     * Polls the service once a second: the position is copied to the seek bar and time text only
     * while the service is on the shown track, and polling stops once the service is no longer
     * playing. A paused service gets one last update.
     */
    private Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            if (seekBar == null || audioService == null)
                return;
            if (audioService.isPlaying() || audioService.isPaused()) {
                boolean isThisRunning = ((playlist != null) && playlist.isSamePlaylist(audioService.getPlaylist()) && audioService.currentIndex == currentTrack);
                if (isThisRunning) {
                    int currentPos = audioService.getPosition();
                    if (currentPos > 0) {
                        seekBar.setProgress(currentPos);
                        String currentTime = FormatUtils.formatMilliseconds(currentPos);
                        setCurrentTime(currentTime);
                    } else {
                        seekBar.setProgress(0);
                        String zeroTime = "0:00";
                        setCurrentTime(zeroTime);
                    }
                }
                if (audioService.isPlaying())
                    seekBar.postDelayed(progressUpdater, 1000);
            }
        }
    };

    /**
     * The binder holds the service through a reference that may already be cleared, in which case
     * nothing is marked bound. Playlists are reconciled so the service and this screen share one
     * instance whenever possible.
     */
    private ServiceConnection audioConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName className, IBinder binder) {
            audioService = (AudioService) ((WeakBinder) binder).reference.get();
            if (audioService == null)
                return;
            serviceBound = true;
            updateSeekBar();
            if (playlist != null) {
                Playlist _playlist = audioService.getPlaylist();
                // A service with no playlist or an empty one takes this screen's playlist; a
                // matching one replaces ours so indices and state come from the service's
                // instance.
                if (_playlist == null || _playlist.size() == 0) {
                    audioService.setPlaylist(playlist);
                    audioService.playerType = 2;
                } else if (playlist.isSamePlaylist(_playlist))
                    playlist = _playlist;
                else {
                    // A different playlist in Preparing, Playing or Paused stays in the service;
                    // only an idle one is replaced by this screen's.
                    if ((_playlist.state == AudioService.PlaybackState.Preparing) || (_playlist.state == AudioService.PlaybackState.Playing) || (_playlist.state == AudioService.PlaybackState.Paused)) {
                        // Leave a playlist that is in use alone.
                    } else {
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 2;
                    }
                }

                supportInvalidateOptionsMenu();

                // When the service is paused on the shown track and its item is the same as the
                // playlist's current one, the time text starts blinking at once.
                if (audioService != null && (playlist.getCurrentIndex() == currentTrack && audioService.state == AudioService.PlaybackState.Paused)) {
                    AudioItem item = playlist.getCurrentItem();
                    if (item != null)
                        if (item.isSameAs(audioService.getCurrentItem()))
                            startBlinking();
                }
            } else {
                // With no playlist of its own, the screen adopts the service's when it came from
                // player type 2 and its activity class name equals this class name, or this class
                // name contains its activity name; the service's current index is then loaded.
                Playlist _playlist = audioService.getPlaylist();
                if (_playlist != null && _playlist.size() > 0 && audioService.getPlayerType() == 2) {
                    String className2 = Podcast_1604904066_e09df392e9_Episode.this.getClass().getName();
                    if (className2.equals(_playlist.activityClassName) || className2.contains(_playlist.activityName)) {
                        playlist = _playlist;
                        loadTrack(playlist.getCurrentIndex());
                    }
                }
            }
        }

        // serviceBindRequested stays set here; onStop clears it.
        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            serviceBound = false;
            audioService = null;
        }
    };


    /**
     * Null until onServiceConnected resolves a live service, and null again after a disconnect or
     * onStop; nearly every use checks it first.
     */
    private AudioService audioService;
    /**
     * The cache file is switched before the status is read, so status and position come from this
     * screen's file. The saved position is restored only when the service is not on the shown
     * track, so a live position is not overwritten.
     */
    private ServiceConnection cacheConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName className, IBinder binder) {
            audioCacheService = (AudioCacheService) ((WeakBinder) binder).reference.get();
            // cacheBound is set even when the reference is cleared, so onStop still unbinds.
            cacheBound = true;
            if (audioCacheService != null) {
                audioCacheService.mergeAndDelete("audio_cache.dat");
                audioCacheService.setCurrentFile("Podcast_1604904066_e09df392e9_cache.dat");
                if (playlist != null) {
                    AudioItem item = playlist.getItem(currentTrack);
                    if (item != null) {
                        refreshCacheState(item.uri);
                        boolean isThisRunning = (audioService != null && playlist.isSamePlaylist(audioService.getPlaylist()) && audioService.currentIndex == currentTrack);
                        if (!isThisRunning)
                            restoreCacheProgress(item.uri);
                    }
                    updateCacheMenuItems();
                }
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            cacheBound = false;
            audioCacheService = null;
        }
    };

    /**
     * STATE_CHANGED is applied only for player type 2 and for the item the playlist marks current
     * when that index is the shown track; any other state broadcast resets the seek bar and
     * buttons. POSITION_CHANGED, TRACK_CHANGED and ERROR each act on their own.
     */
    public class AudioServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.mivorio.dev468896.app500418.broadcast.STATE_CHANGED".equals(action)) {
                final String state = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.STATE");
                int playerType = intent.getIntExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 0);
                AudioItem currentItem = intent.getParcelableExtra("com.mivorio.dev468896.app500418.extra.CURRENT_ITEM");
                if (playerType == 2
                        && playlist != null
                        && currentItem != null
                        && playlist.getCurrentIndex() == currentTrack
                        && currentItem.isSameAs(playlist.getCurrentItem())) {

                    // The STATE extra must be the exact name of a PlaybackState, since valueOf
                    // throws for null or for any other text.
                    AudioService.PlaybackState newState = AudioService.PlaybackState.valueOf(state);
                    updatePlayPauseButtons(newState == AudioService.PlaybackState.Playing);
                    CacheItem.CacheStatus newStatus = CacheItem.CacheStatus.NONE;
                    boolean doUpdate = true;
                    if (newState == AudioService.PlaybackState.Playing) {
                        updateSeekBar();
                        stopBlinking();
                        newStatus = resolveCacheState(getCurrentTrackUrl(), CacheItem.CacheStatus.PLAYING);
                    } else if (newState == AudioService.PlaybackState.Paused) {
                        startBlinking();
                        newStatus = CacheItem.CacheStatus.PAUSED;
                    } else if (newState == AudioService.PlaybackState.Stopped) {
                        resetSeekBar();
                        stopBlinking();
                        newStatus = resolveCacheState(getCurrentTrackUrl(), CacheItem.CacheStatus.STOPPED);
                    }
                    else if (newState == AudioService.PlaybackState.Preparing) {
                        doUpdate = false;
                        stopBlinking();
                        if (playlist != null) {
                            AudioItem item = playlist.getItem(currentTrack);
                            if (item != null && item.isRemote()) {
                                if (audioCacheService == null ||  ! audioCacheService.isCached(item.uri))
                                    showStatusMessage(getString(R.string.buffering));
                            }
                        }
                    } else
                        doUpdate = false;
                    if (doUpdate)
                        updateStatusText(newStatus);
                    // The go-to-current item is refreshed only when the new state is Playing.
                    AudioService.PlaybackState lastState = AudioService.PlaybackState.valueOf(state);
                    if (lastState == AudioService.PlaybackState.Playing)
                        updateGoToCurrentItem();
                    return;
                } else {
                    // Playback of another track, another playlist or another player type leaves
                    // this screen showing a stopped track.
                    resetSeekBar();
                    updatePlayPauseButtons(false);
                    stopBlinking();
                }
            } else if ("com.mivorio.dev468896.app500418.broadcast.POSITION_CHANGED".equals(action)) {
                // The position, in milliseconds and 0 when missing, goes to the seek bar and time
                // text and is saved in the cache only when the FILE extra is the shown track's
                // uri.
                String uri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FILE");
                if (isCurrentTrack(uri)) {
                    int audioSeekPosition = intent.getIntExtra("com.mivorio.dev468896.app500418.extra.SEEK_POSITION", 0);
                    if (getSeekBar() != null) {
                        seekBar.setProgress(audioSeekPosition);
                        String currentTime = FormatUtils.formatMilliseconds(audioSeekPosition);
                        setCurrentTime(currentTime);
                    }
                    if (audioCacheService != null)
                        audioCacheService.setPosition(uri, audioSeekPosition);
                }
                return;
            } else if ("com.mivorio.dev468896.app500418.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                // Not shown on this screen.
            } else if ("com.mivorio.dev468896.app500418.broadcast.TRACK_CHANGED".equals(action)) {
                // A new index loads only when the service holds this playlist; an index of -1
                // finds no item, so loadTrack changes nothing.
                int newTrack = intent.getIntExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", -1);
                if ((newTrack != currentTrack) && isPlaylistPlaying())
                    loadTrack(newTrack);
            } else if ("com.mivorio.dev468896.app500418.broadcast.ERROR".equals(action)) {
                // The ERROR label is shown only while the audio service is bound.
                if (audioService != null)
                    updateStatusText(CacheItem.CacheStatus.ERROR);
            }
        }
    }

    /**
     * Null until cacheConnection resolves the service, and null again after a disconnect or
     * onStop.
     */
    private AudioCacheService audioCacheService;
    private AudioCacheServiceReceiver cacheReceiver;

    /**
     * Except for LOADED, every action is ignored unless its uri is non-empty and equals the shown
     * track's uri; LOADED refreshes menus only for the two cache file names used in onStart and
     * cacheConnection.
     */
    public class AudioCacheServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.LOADED".equals(action)) {
                String fileName = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FILENAME");
                if (fileName != null && (fileName.equals("audio_cache.dat") || fileName.equals("Podcast_1604904066_e09df392e9_cache.dat")))
                    updateCacheMenuItems();
            } else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.DOWNLOADING".equals(action)) {
                String uri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
                if (uri != null && uri.length() > 0) {
                    if (uri.equals(getCurrentTrackUrl())) {
                        updateCacheMenuItems();
                    }
                }
            } else if (("com.mivorio.dev468896.app500418.AudioCache.broadcast.DOWNLOADED".equals(action) || "com.mivorio.dev468896.app500418.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action))) {
                String uri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
                if (uri != null && uri.length() > 0) {
                    if (uri.equals(getCurrentTrackUrl())) {
                        hideDownloadProgress();
                        updateCacheMenuItems();
                        updateStatusText(CacheItem.CacheStatus.DOWNLOADED);
                        if (audioCacheService != null && playlist != null) {
                            // -1 stands for no service playing or pausing this track. In that case
                            // only the status is stored, and the saved position stays as it was.
                            int audioSeekPosition = -1;
                            // The live position is taken only when the service is playing or
                            // paused on the shown track, so a finished download keeps its place in
                            // a track being listened to.
                            if (isPlayingThisTrack() && (audioService.isPlaying() || audioService.isPaused()))
                                audioSeekPosition = audioService.getPosition();
                            if (audioSeekPosition != -1)
                                audioCacheService.setPositionAndStatus(uri, audioSeekPosition, CacheItem.CacheStatus.DOWNLOADED);
                            else
                                audioCacheService.setStatus(uri, CacheItem.CacheStatus.DOWNLOADED);
                        }
                    }
                }
            } else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.DELETED".equals(action)) {
                String uri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
                if (uri != null && uri.length() > 0) {
                    if (uri.equals(getCurrentTrackUrl())) {
                        showStatusMessage(context.getString(R.string.status_deleted));
                        if (handler != null) {
                            // The deleted message stays for 4500 ms; then the status reverts to
                            // PLAYING or PAUSED from the service, or to the cache's status, and
                            // the menus are refreshed.
                            handler.postDelayed(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        if (audioService != null) {
                                                            if (audioService.isPlaying())
                                                                updateStatusText(CacheItem.CacheStatus.PLAYING);
                                                            else if (audioService.isPaused())
                                                                updateStatusText(CacheItem.CacheStatus.PAUSED);
                                                            else if (audioCacheService != null)
                                                                updateStatusText(audioCacheService.getStatus(getCurrentTrackUrl()));
                                                        } else {
                                                            if (audioCacheService != null)
                                                                updateStatusText(audioCacheService.getStatus(getCurrentTrackUrl()));
                                                        }
                                                        updateCacheMenuItems();
                                                    }
                                                },
                                    4500L);
                        }
                        Toast.makeText(Podcast_1604904066_e09df392e9_Episode.this, context.getString(R.string.downloaded_file_deleted), Toast.LENGTH_LONG).show();
                    }
                }
            } else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.CANCELLED".equals(action)) {
                String uri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
                if (uri != null && uri.length() > 0) {
                    if (uri.equals(getCurrentTrackUrl())) {
                        updateStatusText(CacheItem.CacheStatus.CANCELLED);
                        updateCacheMenuItems();
                    }
                }
            } else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.ERROR".equals(action)) {
                String uri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
                if (uri != null && uri.length() > 0) {
                    if (uri.equals(getCurrentTrackUrl())) {
                        String errorMessage = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.ERROR_MESSAGE");
                        if (errorMessage != null && errorMessage.length() > 0)
                            showStatusMessage(context.getString(R.string.error_message, errorMessage));
                        else
                            updateStatusText(CacheItem.CacheStatus.ERROR);
                        updateCacheMenuItems();
                    }
                }
            } else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
                String uri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FILE");
                if (uri != null && uri.length() > 0) {
                    if (uri.equals(getCurrentTrackUrl())) {
                        String status = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.STATUS");
                        if (status != null) {
                            // STATUS must be the exact name of a CacheStatus, since valueOf throws
                            // for any other text.
                            CacheItem.CacheStatus newStatus = CacheItem.CacheStatus.valueOf(status);
                            updateStatusText(newStatus);
                            updateCacheMenuItems();
                        }
                    }
                }
            }
        }
    }

    /**
     * Handles download progress, cancellation and errors for the shown track's uri only; the
     * status line shows the bytes or the error, and the menus are refreshed after each.
     */
    public class FileDownloaderReceiver extends BroadcastReceiver  {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.mivorio.dev468896.app500418.FileDownloader.broadcast.PROGRESS".equals(action)) {
                String loadingUri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
                if (loadingUri != null && loadingUri.length() > 0) {
                    if (loadingUri.equals(getCurrentTrackUrl())) {
                        long bytesLoaded = intent.getLongExtra("com.mivorio.dev468896.app500418.extra.PROGRESS_BYTES", 0);
                        long totalSize = intent.getLongExtra("com.mivorio.dev468896.app500418.extra.TOTAL_BYTES", 0);
                        // A known total gives a range message and fills the download bar, which
                        // hides once the loaded bytes reach the total: 512 of 1024 shows it half
                        // full, 1024 of 1024 hides it. A total of 0, meaning unknown, shows only
                        // the loaded byte count.
                        if (totalSize > 0) {
                            String message = FormatUtils.formatByteRange(context, bytesLoaded, totalSize,
                                    context.getString(R.string.downloading_x_of_y_bytesize));
                            showStatusMessage(message);

                            int progressOffset = FormatUtils.toIntExact(bytesLoaded);
                            int progressMax = FormatUtils.toIntExact(totalSize);
                            if (downloadProgress == null)
                                downloadProgress = (ProgressBar)findViewById(R.id.download_progress);
                            if (downloadProgress != null){
                                downloadProgress.setMax(progressMax);
                                downloadProgress.setProgress(progressOffset);
                                downloadProgress.setVisibility((progressOffset < progressMax) ? View.VISIBLE : View.GONE);
                            }
                        } else {
                            String message = FormatUtils.formatByteSize(context, bytesLoaded, context.getString(R.string.downloading_x_bytesize));
                            showStatusMessage(message);
                        }
                        updateCacheMenuItems();
                    }
                }
            } else if ("com.mivorio.dev468896.app500418.FileDownloader.broadcast.CANCELLED".equals(action)) {
                String cancelledUri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
                if (cancelledUri != null && cancelledUri.length() > 0) {
                    if (cancelledUri.equals(getCurrentTrackUrl())) {
                        updateStatusText(CacheItem.CacheStatus.CANCELLED);
                        hideDownloadProgress();
                        updateCacheMenuItems();
                    }
                }
            } else if ("com.mivorio.dev468896.app500418.FileDownloader.broadcast.ERROR".equals(action)) {
                String uri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
                if (uri != null && uri.length() > 0) {
                    if (uri.equals(getCurrentTrackUrl())) {
                        // A non-empty ERROR_MESSAGE is shown inside error_message; otherwise the
                        // ERROR status label is shown, and the download bar is hidden either way.
                        String errorMessage = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.ERROR_MESSAGE");
                        if (errorMessage != null && errorMessage.length() > 0)
                            showStatusMessage(context.getString(R.string.error_message, errorMessage));
                        else
                            updateStatusText(CacheItem.CacheStatus.ERROR);
                        hideDownloadProgress();
                        updateCacheMenuItems();
                    }
                }
            }
        }
    }
}
