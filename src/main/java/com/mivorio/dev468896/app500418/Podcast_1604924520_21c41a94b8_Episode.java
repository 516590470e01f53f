/*
 * Shows one podcast episode from a playlist with play and pause buttons, a seek bar, elapsed and
 * total time, a status line and download, cancel and delete actions. Playback goes through a bound
 * AudioService, while cache status, saved positions and downloads come from a bound
 * AudioCacheService. Local broadcasts from the audio service, the file downloader and the cache
 * service keep the screen in step. onStart resolves the playlist, shows the track, binds both
 * services and registers the receivers, and onStop undoes all of it. Every helper finds the shown
 * item through playlist.getItem(trackIndex), and player type 2 marks playback started from this
 * screen.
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

public class Podcast_1604924520_21c41a94b8_Episode extends MivorioActivity {

    /**
     * Static, so it is shared by every instance of this screen; it gates the download entries in
     * onPrepareOptionsMenu and in the context menu.
     */
    private static boolean downloadsEnabled = true;
    /**
     * Queried only by isAdEnabled, with the key "none".
     */
    private static MivorioActivity.AdHelper featureGate = new MivorioActivity.AdHelper();
    /**
     * Obtained in onCreate and used in onStart and onStop to register and unregister the three
     * receivers below.
     */
    private LocalBroadcastManager broadcastManager;
    /**
     * Null until onStart, onNewIntent or the audio service connection supplies one, which is why
     * every helper checks it before use.
     */
    private Playlist playlist;
    /**
     * Non-null only between onStart and onStop; onStart's null check stops a second registration
     * of the same receiver.
     */
    private AudioServiceReceiver audioReceiver;
    private FileDownloaderReceiver fileDownloaderReceiver;
    private AudioCacheServiceReceiver cacheReceiver;
    /**
     * Nothing in this class assigns it false, so onCreateOptionsMenu pins the share item to the
     * action bar instead of removing it.
     */
    private boolean shareEnabled = true;
    /**
     * Starts as STREAM and is replaced in onStart from PodcastPreferences; the play button and the
     * PLAY context item pass it to playTrack.
     */
    private PlayerType playerType = PlayerType.STREAM;
    /**
     * Flipped by the blink runnable on each tick so the elapsed-time text alternates between shown
     * and hidden.
     */
    private boolean blinkVisible;
    /**
     * The four menu items are captured in onCreateOptionsMenu; before the menu exists they are
     * null and the visibility updaters skip them.
     */
    private MenuItem gotoCurrentTrackItem;
    private MenuItem downloadItem;
    private MenuItem cancelDownloadItem;
    private MenuItem deleteItem;
    /**
     * These views are looked up on first use; onStop clears statusText and seekBar so they are
     * fetched again from the view hierarchy.
     */
    private ProgressBar downloadProgress;
    private SeekBar seekBar;
    private TextView currentTimeText;
    private TextView totalTimeText;
    private TextView statusText;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private View buttonsView;
    /**
     * Set by applyColors when it gets a colour other than -1, then painted onto the controls and
     * header backgrounds.
     */
    private int accentColor;
    /**
     * Stays -1 until onCreate looks up this screen's position among the activity classes;
     * showTrack passes it to ActivityUtils.getActivityTitle.
     */
    int sourceId = -1;
    /**
     * Index of the shown track, -1 when none; it is saved across recreation under STATE_TRACK and
     * is the key every lookup uses.
     */
    private int trackIndex = -1;

    /**
     * Prefers the cache's own status and falls back to the status the caller passes when no cache
     * service is bound or the cache reports NONE. For example, if playback starts while the file
     * is DOWNLOADING, the status line shows DOWNLOADING; if the cache says NONE, it shows the
     * PLAYING fallback.
     */
    private CacheItem.CacheStatus resolveCacheStatus(String fileName, CacheItem.CacheStatus currentStatus) {
        CacheItem.CacheStatus status = cacheService != null ? cacheService.getStatus(fileName) : CacheItem.CacheStatus.NONE;
        if (status != CacheItem.CacheStatus.NONE) {
            return status;
        }
        return currentStatus;
    }

    /**
     * Starting the service first keeps it running after this screen unbinds. It binds only when no
     * binding exists, and sets audioBindRequested first so onStart does not bind again and onStop
     * knows to unbind. When the binding already exists, onServiceConnected will not fire again, so
     * the seek bar is refreshed here instead.
     */
    private void startAndBindService(Intent intent) {
        startService(intent);
        if (!audioServiceBound) {
            audioBindRequested = true;
            bindService(intent, audioConnection, BIND_AUTO_CREATE);
        }
        else {
            updateSeekBar();
        }
    }

    /**
     * Adds the entry only when its id is not already in the menu, so an id that
     * super.onCreateContextMenu or an earlier branch added stays single. New entries go into group
     * 0 with order 0, so they keep insertion order.
     */
    private static void addMenuItem(ContextMenu menu, int id, int resId) {
        MenuItem menuItem = menu.findItem(id);
        if (menuItem == null) {
            menu.add(0, id, 0, resId);
        }
    }

    /**
     * STOPPED and READY clear the line; every other status shows its own label from getLabel. The
     * view is looked up lazily because onStop drops the cached reference.
     */
    private void setStatusText(CacheItem.CacheStatus status) {
        if (statusText == null) {
            statusText = (TextView)findViewById(R.id.status_text);
        }
        if (statusText != null) {
            if (status == CacheItem.CacheStatus.STOPPED || status == CacheItem.CacheStatus.READY) {
                statusText.setText("");
            }
            else {
                statusText.setText(status.getLabel(this));
            }
        }
    }

    /**
     * Shows exactly one of play and pause, and points the surrounding buttons area at the matching
     * action, so tapping it while playing pauses and tapping it otherwise plays.
     */
    private void updatePlayPauseButtons(boolean isPlaying) {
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
            buttonsView.setOnClickListener(isPlaying ? pauseClickListener : playClickListener);
        }
        if (playButton != null) {
            playButton.setVisibility(isPlaying ? View.GONE : View.VISIBLE);
        }
        if (pauseButton != null) {
            pauseButton.setVisibility(isPlaying ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * False without a cache service. Otherwise it is true for every status except QUEUED,
     * DOWNLOADING, DOWNLOADED and PLAYING, so NONE, STREAMING, PAUSED, CANCELLED or ERROR leave
     * the download action available.
     */
    private boolean isDownloadable(String uri) {
        CacheItem.CacheStatus status;
        if (cacheService == null) {
            return false;
        }
        status = cacheService.getStatus(uri);
        return !(status == CacheItem.CacheStatus.QUEUED ||
                status == CacheItem.CacheStatus.DOWNLOADING ||
                status == CacheItem.CacheStatus.DOWNLOADED ||
                status == CacheItem.CacheStatus.PLAYING);
    }

    /**
     * Counts only DOWNLOADING, not QUEUED. updateMenuVisibility uses this test for the cancel
     * item, while onPrepareOptionsMenu and the context menu use isQueuedOrDownloading.
     */
    private boolean isDownloading(String uri) {
        if (cacheService == null) {
            return false;
        }
        return cacheService.getStatus(uri) == CacheItem.CacheStatus.DOWNLOADING;
    }

    /**
     * Colour used to tint the play and pause icons and the time, status, track and date texts;
     * applyColorTheme replaces it.
     */
    private int toolbarColor = 0xdfffffff;

    /**
     * A colour of -1 asks for the text colour of the toolbar_theme attribute's theme. When that
     * attribute resolves to 0, toolbarColor keeps its previous value. The icons use SRC_IN, so
     * only their shape takes the colour.
     */
    private void applyColorTheme(int color) {
        if (color == -1) {
            int themeResId = ThemeUtils.getAttributeResourceId(this, R.attr.toolbar_theme);
            if (themeResId != 0) {
                color = ThemeUtils.getTextColor(ThemeUtils.getThemedContext(this, themeResId));
                toolbarColor = color;
            }
        }
        else {
            toolbarColor = color;
        }

        ImageView imageView = (ImageView)findViewById(R.id.play);
        if (imageView != null) {
            imageView.setColorFilter(toolbarColor, PorterDuff.Mode.SRC_IN);
        }
        imageView = (ImageView)findViewById(R.id.pause);
        if (imageView != null) {
            imageView.setColorFilter(toolbarColor, PorterDuff.Mode.SRC_IN);
        }

        TextView textView = (TextView)findViewById(R.id.time_current);
        if (textView != null) {
            textView.setTextColor(toolbarColor);
        }
        textView = (TextView)findViewById(R.id.status_text);
        if (textView != null) {
            textView.setTextColor(toolbarColor);
        }
        textView = (TextView)findViewById(R.id.time_total);
        if (textView != null) {
            textView.setTextColor(toolbarColor);
        }
        textView = (TextView)findViewById(R.id.track_text);
        if (textView != null) {
            textView.setTextColor(toolbarColor);
        }
        textView = (TextView)findViewById(R.id.date_text);
        if (textView != null) {
            textView.setTextColor(toolbarColor);
        }
    }

    /**
     * Used where a queued download should count as cancellable too; false without a cache service.
     */
    private boolean isQueuedOrDownloading(String uri) {
        if (cacheService == null) {
            return false;
        }
        CacheItem.CacheStatus status = cacheService.getStatus(uri);
        return status == CacheItem.CacheStatus.QUEUED || status == CacheItem.CacheStatus.DOWNLOADING;
    }

    /**
     * Returns silently when there is no playlist or no item at that index, leaving the previous
     * track on screen. A found index becomes trackIndex, after which the title, position, date,
     * description, cache status, seek bar, menus and play state are all refreshed for it.
     */
    private void showTrack(int currentTrack) {
        if (playlist == null) {
            return;
        }
        AudioItem trackInfo = playlist.getItem(currentTrack);
        if (trackInfo == null) {
            return;
        }

        // getCurrentItemUrl and the cache lookups below resolve the item through trackIndex, so
        // setting it later would refresh the screen with the old track's cache state.
        trackIndex = currentTrack; // must be set before updating the cache status
        String title = trackInfo.title;
        String desc = trackInfo.description;
        String date = "";
        // A parsable date is shown as an abbreviated relative span with minute resolution, for
        // example an item dated two hours ago shows as that relative time. An unparsable date is
        // shown as its raw string, and a null or empty date hides the date view.
        if (trackInfo.date != null && trackInfo.date.length() > 0) {
            Date dt = DateParser.parse(trackInfo.date);
            Date now = new Date();
            if (dt != null) {
                date = DateUtils.getRelativeTimeSpanString(dt.getTime(), now.getTime(), DateUtils.MINUTE_IN_MILLIS, DateUtils.FORMAT_ABBREV_RELATIVE | DateUtils.FORMAT_ABBREV_MONTH).toString();
            }
            else {
                date = trackInfo.date;
            }
        }

        TextView textView = (TextView) findViewById(R.id.title_text);
        if (textView != null) {
            textView.setText(title);
        }
        textView = (TextView) findViewById(R.id.track_text);
        if (trackIndex != -1 && playlist != null) {
            // Shown one-based, so trackIndex 0 in a playlist of 12 passes 1 and 12 to the x_of_y
            // string.
            String trackText = getString(R.string.x_of_y, trackIndex + 1, playlist.size());
            if (textView != null) {
                textView.setText(trackText);
                textView.setVisibility(View.VISIBLE);
            }
        }
        else {
            if (textView != null) {
                textView.setVisibility(View.GONE);
            }
        }
        textView = (TextView) findViewById(R.id.date_text);
        if (date != null && date.length() > 0) {
            if (textView != null) {
                textView.setText(date);
                textView.setVisibility(View.VISIBLE);
            }
        }
        else {
            if (textView != null) {
                textView.setVisibility(View.GONE);
            }
        }
        textView = (TextView) findViewById(R.id.description_text);
        if (textView != null) {
            // Only a null description gets the no_description text; an empty string is shown as
            // empty.
            if (desc == null) {
                desc = getString(R.string.no_description);
            }
            textView.setText(desc);
        }

        TextView artistHeading = (TextView) findViewById(R.id.artist_heading);
        View artistLine = findViewById(R.id.artist_line);
        TextView artistText = (TextView) findViewById(R.id.artist_text);
        boolean artistTextShown = false;

        String artistString = "";

        if (artistString.length() > 0) {
            if (artistHeading != null) {
                artistHeading.setVisibility(View.VISIBLE);
            }
            if (artistLine != null) {
                artistLine.setVisibility(View.VISIBLE);
            }
            if (artistText != null) {
                artistText.setText(artistString);
                artistText.setVisibility(View.VISIBLE);
            }
            artistTextShown = true;
        }
        if (!artistTextShown) {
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

        String track = trackInfo.uri;

        // The status line comes from the cache. The download progress bar stays visible only while
        // this track is downloading, because progress broadcasts will keep updating it.
        updateCacheStatus(track);
        CacheItem.CacheStatus status = getCacheStatus(track);
        if (status != CacheItem.CacheStatus.DOWNLOADING) {
            hideDownloadProgress();
        }

        // The duration is in seconds while the seek bar works in milliseconds, so 1800 seconds
        // sets a maximum of 1,800,000. A duration of 0 or less leaves the total time and maximum
        // as they were.
        if (trackInfo.duration > 0) {
            String duration = FormatUtils.formatDuration(trackInfo.duration);
            setTotalTime(duration);
            if (getSeekBar() != null) {
                getSeekBar().setMax(trackInfo.duration * 1000);
            }
        }
        // The maximum is set first because a SeekBar clamps progress to its maximum, so a saved
        // position beyond the old maximum would be cut short.
        updateCachedProgress(track);

        // Menu visibility and play state depend on the new trackIndex, so they are recomputed
        // last.
        updateGotoCurrentVisibility();
        updateMenuVisibility();

        updatePlaybackState();

        String title2 = getString(R.string.Podcast_1604924520_21c41a94b8_activity_title);
        String title3 = "Podcast (" + ActivityUtils.getActivityTitle(this, sourceId) + ")";
    }

    /**
     * A null or empty name never matches, so the empty URL that getCurrentItemUrl returns when
     * nothing is resolved is not taken as the current file.
     */
    private boolean isCurrentFile(String fileName) {
        String s = getCurrentItemUrl();
        return fileName != null && fileName.length() > 0 && fileName.equals(s);
    }

    /**
     * Installed on the play button and, while not playing, on the buttons area.
     */
    private View.OnClickListener playClickListener = new PlayClickListener();

    final class PlayClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Plays with the preferred player type loaded in onStart.
            playTrack(playerType);
            getString(R.string.Podcast_1604924520_21c41a94b8_activity_title);
        }
    }

    /**
     * Installed on the pause button and, while playing, on the buttons area.
     */
    private View.OnClickListener pauseClickListener = new PauseClickListener();

    final class PauseClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // pausePlayback acts only when the service is on this exact track.
            pausePlayback();
        }
    }

    // toggles the elapsed time text on each tick
    private BlinkTimer blinkTimer = new BlinkTimer(new Runnable() {
        @Override
        public void run() {
            // With blinkVisible true the text is shown, otherwise hidden, and the flag then flips,
            // so successive ticks alternate. Nothing happens before the time view has been looked
            // up.
            if (currentTimeText != null) {
                if (blinkVisible) {
                    currentTimeText.setVisibility(View.VISIBLE);
                }
                else {
                    currentTimeText.setVisibility(View.INVISIBLE);
                }
                blinkVisible = !blinkVisible;
            }
        }
    });

    /**
     * NONE when no cache service is bound, so callers can compare without a null check.
     */
    private CacheItem.CacheStatus getCacheStatus(String filename) {
        CacheItem.CacheStatus s;
        if (cacheService != null) {
            s = cacheService.getStatus(filename);
        }
        else {
            s = CacheItem.CacheStatus.NONE;
        }
        return s;
    }

    /**
     * Free text, used for buffering, byte counts, error messages and the deleted notice, as
     * opposed to setStatusText's status labels.
     */
    private void setStatusMessage(String message) {
        if (statusText == null) {
            statusText = (TextView)findViewById(R.id.status_text);
        }
        if (statusText != null) {
            statusText.setText(message);
        }
    }

    /**
     * Without a cache service the line keeps whatever it showed before.
     */
    private void updateCacheStatus(String filename) {
        CacheItem.CacheStatus status;
        if (cacheService != null) {
            status = cacheService.getStatus(filename);
            setStatusText(status);
        }
    }

    /**
     * The cache keeps a position in milliseconds per URL. A positive value moves the seek bar and
     * the elapsed time to it, for example 65000 is formatted by formatMilliseconds; 0 or less
     * resets both to 0:00.
     */
    private void updateCachedProgress(String filename) {
        if (cacheService != null) {
            int pos = cacheService.getPosition(filename);
            if (pos > 0) {
                if (getSeekBar() != null) {
                    getSeekBar().setProgress(pos);
                    String currentString = FormatUtils.formatMilliseconds(pos);
                    setCurrentTime(currentString);
                }
            } else {
                resetSeekBar();
            }
        }
    }

    private void setTotalTime(String duration) {
        if (totalTimeText == null) {
            totalTimeText = (TextView)findViewById(R.id.time_total);
        }
        if (totalTimeText != null) {
            totalTimeText.setText(duration);
        }
    }

    private void setCurrentTime(String elapsed) {
        if (currentTimeText == null) {
            currentTimeText = (TextView)findViewById(R.id.time_current);
        }
        if (currentTimeText != null) {
            currentTimeText.setText(elapsed);
        }
    }

    /**
     * Looked up once and reused until onStop clears the field.
     */
    private SeekBar getSeekBar() {
        if (seekBar == null) {
            View view = findViewById(R.id.seekbar);
            seekBar = (SeekBar)view;
        }
        return seekBar;
    }

    /**
     * True when the service holds this screen's playlist, whatever track it is on.
     */
    private boolean isCurrentPlaying() {
        return (audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()));
    }

    /**
     * Compares only the playlist's own current index with the shown track and does not consult the
     * service.
     */
    private boolean isCurrentTrack() {
        return (playlist != null && playlist.getCurrentIndex() == trackIndex);
    }

    /**
     * True only when the service holds this playlist and its current index is the shown track, so
     * it implies audioService is non-null.
     */
    private boolean isTrackActive() {
        return (audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()) && audioService.currentIndex == trackIndex);
    }

    /**
     * Does nothing unless the service is on this track. The cache is marked PAUSED before the
     * PAUSE intent goes out, so the status is already stored when the service's state broadcast
     * arrives.
     */
    private void pausePlayback() {
        if (audioService == null || playlist == null) {
            return;
        }
        final boolean currentPlaying = playlist.isSamePlaylist(audioService.getPlaylist()) && audioService.currentIndex == trackIndex;
        if (currentPlaying) {
            if (cacheService != null) {
                cacheService.setStatus(getCurrentItemUrl(), CacheItem.CacheStatus.PAUSED);
            }
            Intent serviceIntent = new Intent("com.mivorio.dev468896.app500418.audio.action.PAUSE", null, getApplicationContext(), AudioService.class);
            startService(serviceIntent);
        }
    }

    /**
     * Hands this playlist to the service with player type 2 and autoplay, then picks one route:
     * local or asset files play directly; live streams and non-remote items stop here; remote
     * items need the cache and play from it when cached, stream when the type is STREAM, or
     * otherwise start a download. Each play route first stores the seek bar position in the cache
     * so playback resumes where the bar points.
     */
    private void playTrack(PlayerType type) {
        if (playlist == null || !playlist.isValidIndex(trackIndex)) {
            return;
        }
        if (audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.playerType = 2;
            audioService.setAutoPlay(true);
        }
        AudioItem audioItem = playlist.getItem(trackIndex);
        if (audioItem == null) {
            return;
        }
        // Local files and assets play with no cache lookup; the cache service is optional here and
        // only records the start position.
        if (audioItem.isLocalFile() || audioItem.isAsset()) {
            Intent serviceIntent = new Intent("com.mivorio.dev468896.app500418.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
            serviceIntent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", trackIndex);
            serviceIntent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
            int seekTo = getSeekProgress();
            serviceIntent.putExtra("com.mivorio.dev468896.app500418.extra.SEEK_TO", seekTo);
            if (cacheService != null) {
                cacheService.setPosition(audioItem.uri, seekTo);
            }
            setStatusText(CacheItem.CacheStatus.PLAYING);
            startAndBindService(serviceIntent);
            return;
        }
        if (audioItem.isLiveStream() || !audioItem.isRemote()) {
            return;
        }
        // Remote items need the cache to decide between cached playback, streaming and download,
        // so without it the user gets a toast and nothing plays.
        if (cacheService == null) {
            Toast.makeText(this, R.string.error_unable_to_access_cache, Toast.LENGTH_LONG).show();
            return;
        }
        if (cacheService.isCached(audioItem.uri)) {
            Intent serviceIntent = new Intent("com.mivorio.dev468896.app500418.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
            serviceIntent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", trackIndex);
            serviceIntent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
            int seekTo = getSeekProgress();
            serviceIntent.putExtra("com.mivorio.dev468896.app500418.extra.SEEK_TO", seekTo);
            cacheService.setPosition(audioItem.uri, seekTo);
            // STREAMING is shown only when the service is already on this file and streaming it; a
            // fresh start from the cached file shows PLAYING.
            setStatusText(audioService != null && isCurrentFile(audioService.getCurrentItem().uri) && audioService.isStreaming()
                    ? CacheItem.CacheStatus.STREAMING : CacheItem.CacheStatus.PLAYING);
            startAndBindService(serviceIntent);
            return;
        }
        if (type == PlayerType.STREAM) {
            Intent serviceIntent = new Intent("com.mivorio.dev468896.app500418.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
            serviceIntent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", trackIndex);
            serviceIntent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
            int seekTo = getSeekProgress();
            serviceIntent.putExtra("com.mivorio.dev468896.app500418.extra.SEEK_TO", seekTo);
            cacheService.setPosition(audioItem.uri, seekTo);
            // The reverse of the cached case: PLAYING is shown only when the service is already
            // playing this file from local storage, otherwise STREAMING.
            setStatusText(audioService != null && isCurrentFile(audioService.getCurrentItem().uri) && audioService.isPlayingLocalFile()
                    ? CacheItem.CacheStatus.PLAYING : CacheItem.CacheStatus.STREAMING);
            startAndBindService(serviceIntent);
            return;
        }
        // Reached for remote, uncached items when the player type is not STREAM. A status such as
        // QUEUED or DOWNLOADING skips the download, and the true flag passed to download asks for
        // playback once it finishes.
        if (isDownloadable(audioItem.uri)) {
            String url = audioItem.uri;
            if (url != null && url.length() > 0) {
                if (StorageUtils.isStorageAvailable()) {
                    cacheService.setPosition(audioItem.uri, getSeekProgress());
                    if (!cacheService.download(url, true)) {
                        Toast.makeText(this, R.string.error_unable_to_start_download, Toast.LENGTH_LONG).show();
                    }
                    return;
                }
                Toast.makeText(this, R.string.error_external_storage_not_available, Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Milliseconds; 0 when the seek bar is not found.
     */
    private int getSeekProgress() {
        if (getSeekBar() != null) {
            return getSeekBar().getProgress();
        }
        return 0;
    }

    /**
     * Returns an empty string when there is no playlist or no item at trackIndex, and broadcast
     * handlers compare incoming URLs with this value.
     */
    private String getCurrentItemUrl() {
        String currentItem = "";
        if (playlist != null) {
            AudioItem audioItem = playlist.getItem(trackIndex);
            if (audioItem != null) {
                currentItem = audioItem.uri;
            }
        }
        return currentItem;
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
     * The "go to current track" item is wanted when the service plays this playlist but on another
     * track than the one shown. The menu is invalidated only when that state changes, so
     * onPrepareOptionsMenu recomputes it.
     */
    private void updateGotoCurrentVisibility() {
        if (gotoCurrentTrackItem != null) {
            boolean visible = gotoCurrentTrackItem.isVisible();
            boolean shouldBeVisible = (audioService != null && trackIndex != -1 && isCurrentPlaying() && !isCurrentTrack());
            if (visible != shouldBeVisible) {
                gotoCurrentTrackItem.setVisible(shouldBeVisible);
                supportInvalidateOptionsMenu();
            }
        }
    }

    /**
     * A stream item is remote and not yet cached. Download shows for streams that isDownloadable
     * allows, cancel for streams in DOWNLOADING, and delete for downloadable items already cached.
     * Without cache or playlist all three are hidden. The changed flag limits menu invalidation to
     * real changes, which matters because download progress calls this for every broadcast.
     */
    private void updateMenuVisibility() {
        boolean changed = false;
        if (cacheService != null && playlist != null) {
            String currentUrl = getCurrentItemUrl();
            AudioItem audioItem = playlist.getItem(trackIndex);
            boolean stream = audioItem != null && audioItem.isRemote() && !cacheService.isCached(currentUrl);
            if (downloadItem != null) {
                boolean visible = downloadItem.isVisible();
                boolean shouldBeVisible = stream && isDownloadable(getCurrentItemUrl());
                if (visible != shouldBeVisible) {
                    downloadItem.setVisible(shouldBeVisible);
                    changed = true;
                }
            }
            if (cancelDownloadItem != null) {
                boolean visible = cancelDownloadItem.isVisible();
                boolean shouldBeVisible = stream && isDownloading(getCurrentItemUrl());
                if (visible != shouldBeVisible) {
                    cancelDownloadItem.setVisible(shouldBeVisible);
                    changed = true;
                }
            }
            if (deleteItem != null) {
                boolean visible = deleteItem.isVisible();
                boolean shouldBeVisible = audioItem != null && audioItem.isDownloadable() && cacheService.isCached(getCurrentItemUrl());
                if (visible != shouldBeVisible) {
                    deleteItem.setVisible(shouldBeVisible);
                    changed = true;
                }
            }
        }
        else {
            if (downloadItem != null && downloadItem.isVisible()) {
                downloadItem.setVisible(false);
                changed = true;
            }
            if (cancelDownloadItem != null && cancelDownloadItem.isVisible()) {
                cancelDownloadItem.setVisible(false);
                changed = true;
            }
            if (deleteItem != null && deleteItem.isVisible()) {
                deleteItem.setVisible(false);
                changed = true;
            }
        }
        if (changed) {
            supportInvalidateOptionsMenu();
        }
    }

    /**
     * Copies the service's state onto the buttons, seek bar, blink and status line; it does
     * nothing while the service is not bound.
     */
    private void updatePlaybackState() {
        if (audioService == null) {
            return;
        }
        updatePlayPauseButtons(audioService.isPlaying());
        AudioService.PlaybackState state = audioService.getState();
        // Playing refreshes the seek bar and stops the blink, and the cache status wins over
        // PLAYING when it says something else, such as DOWNLOADING.
        if (state == AudioService.PlaybackState.Playing) {
            updateSeekBar();
            stopBlink();

            String currentUrl = getCurrentItemUrl();
            CacheItem.CacheStatus initialStatus = CacheItem.CacheStatus.PLAYING;
            setStatusText(resolveCacheStatus(currentUrl, initialStatus));
        }
        else if (state == AudioService.PlaybackState.Paused) {
            startBlink();
            setStatusText(CacheItem.CacheStatus.PAUSED);
        }
        else if (state == AudioService.PlaybackState.Stopped) {
            resetSeekBar();
            stopBlink();

            String currentUrl = getCurrentItemUrl();
            CacheItem.CacheStatus initialStatus = CacheItem.CacheStatus.STOPPED;
            setStatusText(resolveCacheStatus(currentUrl, initialStatus));
        }
        else if (state == AudioService.PlaybackState.Preparing) {
            stopBlink();
            if (playlist != null) {
                AudioItem currentItem = playlist.getItem(trackIndex);
                if (currentItem != null && currentItem.isRemote()) {
                    boolean skipStreaming = cacheService != null && cacheService.isCached(currentItem.uri);
                    if (!skipStreaming) {
                        setStatusMessage(getString(R.string.buffering));
                    }
                }
            }
        }
    }

    /**
     * Obtained through the WeakBinder reference on connect and cleared on disconnect and in
     * onStop.
     */
    private AudioService audioService;

    /**
     * Bound means onServiceConnected ran and found the service; requested means bindService was
     * called and is undone in onStop even if no connection arrived.
     */
    private boolean audioServiceBound;
    private boolean audioBindRequested;

    /**
     * Reconciles playlists on connect. An empty service receives this screen's playlist. The same
     * playlist makes this screen adopt the service's instance so both share one current index and
     * state. A different playlist replaces the service's only when it is not preparing, playing or
     * paused. With no playlist of its own, the screen adopts the service's when the player type is
     * 2 and the class names match.
     */
    private ServiceConnection audioConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName className,
                                       IBinder service)
        {
            audioService = (AudioService) ((WeakBinder) service).reference.get();
            // A cleared reference leaves audioServiceBound false, so the rest of the setup waits
            // for a later connection.
            if (audioService == null) {
                return;
            }
            audioServiceBound = true;
            updateSeekBar();

            if (playlist != null) {
                Playlist currentPlaylist = audioService.getPlaylist();
                if (currentPlaylist == null || currentPlaylist.size() == 0) {
                    audioService.setPlaylist(playlist);
                    audioService.playerType = 2;
                }
                else {
                    if (playlist.isSamePlaylist(currentPlaylist)) {
                        playlist = currentPlaylist;
                    }
                    else {
                        // initialise service with new playlist if it isn't busy
                        if (currentPlaylist.state != AudioService.PlaybackState.Preparing &&
                                currentPlaylist.state != AudioService.PlaybackState.Playing &&
                                currentPlaylist.state != AudioService.PlaybackState.Paused) {
                            audioService.setPlaylist(playlist);
                            audioService.playerType = 2;
                        }
                    }
                }

                // initialise menu items based on this playlist
                supportInvalidateOptionsMenu();

                // When the service sits paused on this track and holds the same item, the elapsed
                // time starts blinking as it would after a pause.
                if (audioService != null && playlist.getCurrentIndex() == trackIndex && audioService.state == AudioService.PlaybackState.Paused) {
                    AudioItem pausedItem = playlist.getCurrentItem();
                    if (pausedItem != null && pausedItem.isSameAs(audioService.getCurrentItem())) {
                        startBlink();
                    }
                }
            }
            else {
                // initialise activity playlist
                Playlist currentPlaylist = audioService.getPlaylist();
                // The service's playlist is taken only when it belongs to this player type and
                // records this screen's class, by full name or by a contained activity name; the
                // service's current track is then shown.
                if (currentPlaylist != null && currentPlaylist.size() > 0 && audioService.getPlayerType() == 2) {
                    String activityClass = Podcast_1604924520_21c41a94b8_Episode.this.getClass().getName();
                    if (activityClass.equals(currentPlaylist.activityClassName) || activityClass.contains(currentPlaylist.activityName)) {
                        playlist = currentPlaylist;
                        showTrack(playlist.getCurrentIndex());
                    }
                }
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            audioServiceBound = false;
            audioService = null;
        }
    };

    /**
     * Touches only the elapsed side; the total time and maximum stay as they were.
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
     * Set from the WeakBinder reference on connect; null while unbound.
     */
    private AudioCacheService cacheService;

    private boolean cacheServiceBound;
    private boolean cacheBindRequested;

    /**
     * On connect, the shared audio_cache.dat is merged in and this screen's own cache file becomes
     * current, before any status or position is read. The saved position is applied only when this
     * track is not the one playing, because then updateSeekBar and progressUpdater own the bar.
     */
    private ServiceConnection cacheConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName classname, IBinder service) {
            cacheService = (AudioCacheService) ((WeakBinder) service).reference.get();
            cacheServiceBound = true;
            if (cacheService != null) {
                cacheService.mergeAndDelete("audio_cache.dat");
                cacheService.setCurrentFile("Podcast_1604924520_21c41a94b8_cache.dat");
                if (playlist != null) {
                    AudioItem trackInfo = playlist.getItem(trackIndex);
                    if (trackInfo != null) {
                        updateCacheStatus(trackInfo.uri);

                        final boolean currentPlaying =
                                (playlist != null && audioService != null &&
                                        playlist.isSamePlaylist(audioService.getPlaylist()) && audioService.currentIndex == trackIndex);
                        if (!currentPlaying) {
                            updateCachedProgress(trackInfo.uri);
                        }
                    }
                    updateMenuVisibility();
                }
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            cacheServiceBound = false;
            cacheService = null;
        }
    };

    /**
     * Looks the seek bar up again on each call and needs a bound service. Two modes: when the
     * service is unprepared or on another track, it shows the position saved in the cache;
     * otherwise it shows the service's live position and duration, and posts progressUpdater after
     * 1000 ms while playing.
     */
    private void updateSeekBar() {
        View view = findViewById(R.id.seekbar);
        seekBar = (SeekBar)view;
        if (seekBar == null || audioService == null) {
            return;
        }
        boolean currentPlaying = (playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()) && audioService.currentIndex == trackIndex);
        if (!audioService.isPrepared() || !currentPlaying) {
            AudioItem trackInfo;
            if (playlist != null) {
                trackInfo = playlist.getItem(trackIndex);
            }
            else {
                trackInfo = null;
            }
            if (cacheService != null && trackInfo != null) {
                int pos = cacheService.getPosition(trackInfo.uri);
                if (pos > 0) {
                    seekBar.setProgress(pos);
                    String currentString = FormatUtils.formatMilliseconds(pos);
                    setCurrentTime(currentString);
                }
                else {
                    seekBar.setProgress(0);
                    setCurrentTime("0:00");
                }
            }
            else {
                // Without the cache or an item, only the bar is reset; the elapsed text keeps its
                // value.
                seekBar.setProgress(0);
            }
        }
        else {
            // The live duration from the service replaces the maximum that showTrack set from the
            // playlist.
            seekBar.setMax(audioService.getDuration());
            int pos = audioService.getPosition();
            if (pos > 0) {
                seekBar.setProgress(pos);
                String currentString = FormatUtils.formatMilliseconds(pos);
                setCurrentTime(currentString);
            }
            else {
                seekBar.setProgress(0);
                setCurrentTime("0:00");
            }
            int totalTime = audioService.getDuration();
            String totalString = "0:00";
            if (totalTime > 0) {
                totalString = FormatUtils.formatMilliseconds(totalTime);
            }
            setTotalTime(totalString);
            if (audioService.isPlaying()) {
                seekBar.postDelayed(progressUpdater, 1000);
            }
        }
        // Reinstalled on each call. User drags seek the service only when it is on this track, but
        // the position is always written to the cache, so a later play starts from it through
        // getSeekProgress.
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar,
                                          int progress,
                                          boolean fromUser)
            {
                if (fromUser && audioService != null) {
                    boolean currentPlaying = (playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()) && audioService.currentIndex == trackIndex);
                    if (currentPlaying) {
                        audioService.seekTo(progress);
                    }

                    // progress is in milliseconds
                    String currentString = FormatUtils.formatMilliseconds(progress);
                    setCurrentTime(currentString);

                    if (cacheService != null) {
                        cacheService.setPosition(getCurrentItemUrl(), progress);
                    }
                }
            }
        });

        // The pause button is shown only when the service is playing and on this exact track.
        boolean isPlaying = audioService.isPlaying() && currentPlaying;
        updatePlayPauseButtons(isPlaying);
    }

    /**
     * Refreshes the bar from the service once a second and reposts itself only while the service
     * plays, so pausing, stopping, unbinding or onStop clearing seekBar ends the loop.
     */
    private Runnable progressUpdater = new Runnable() {

        @Override
        public void run() {

            if (seekBar != null && audioService != null && (audioService.isPlaying() || audioService.isPaused())) {
                boolean currentPlaying = (playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()) && audioService.currentIndex == trackIndex);
                // Another track's position is skipped, but the loop keeps running while the
                // service plays.
                if (currentPlaying) {
                    // progress is in milliseconds
                    int position = audioService.getPosition();
                    if (position > 0) {
                        seekBar.setProgress(position);
                        String currentString = FormatUtils.formatMilliseconds(position);
                        setCurrentTime(currentString);
                    } else {
                        seekBar.setProgress(0);
                        setCurrentTime("0:00");
                    }
                }

                if (audioService.isPlaying()) {
                    seekBar.postDelayed(progressUpdater, 1000);
                }
            }
        }
    };

    /**
     * Keeps the download, cancel, delete and go-to-current items so visibility can be toggled
     * without a menu lookup. The result comes from super.createOptionsMenu.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.podcast_episode_options_menu, menu);

        gotoCurrentTrackItem = menu.findItem(R.id.goto_current_track);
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
        }
        else {
            menu.removeItem(R.id.share);
        }

        return super.createOptionsMenu(inflater, menu);
    }

    /**
     * Rebuilds visibility from the current state each time the menu is invalidated. Go-to-current
     * needs the service to hold this playlist and the playlist's current index to be a real track
     * other than the one shown; for example, shown track 2 with current index 5 makes it visible.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        if (gotoCurrentTrackItem != null) {
            boolean visible = true;
            if (playlist == null || audioService == null) {
                visible = false;
            }
            else {
                visible = playlist.isSamePlaylist(audioService.getPlaylist());
                int currentTrack = playlist.getCurrentIndex();
                if (visible) {
                    visible = (currentTrack != -1 && currentTrack != trackIndex);
                }
            }
            gotoCurrentTrackItem.setVisible(visible);
        }

        // The download entries also need downloadsEnabled, a bound cache and a playlist; otherwise
        // all three are hidden.
        if (downloadsEnabled && cacheService != null && playlist != null) {
            String currentUrl = getCurrentItemUrl();
            AudioItem audioItem = playlist.getItem(trackIndex);
            boolean stream = audioItem != null && audioItem.isRemote() && !cacheService.isCached(currentUrl);
            if (downloadItem != null) {
                downloadItem.setVisible(stream && isDownloadable(currentUrl));
            }
            if (cancelDownloadItem != null) {
                cancelDownloadItem.setVisible(stream && isQueuedOrDownloading(currentUrl));
            }
            if (deleteItem != null) {
                deleteItem.setVisible(audioItem != null && audioItem.isDownloadable() && cacheService.isCached(getCurrentItemUrl()));
            }
        }
        else {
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
     * The header is set before the early return, so the menu still has a title without a cache or
     * playlist. Local, asset and cached items get play, pause and stop. Remote uncached items get
     * download, cancel, stream, pause and stop. Rewind and delete are added in both cases when
     * they apply.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
                                    ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);

        if (menu == null) {
            return;
        }

        // Add the context menu items
        menu.setHeaderTitle(R.string.audio_context_menu_title);

        if (cacheService == null || playlist == null) {
            return;
        }

        AudioItem audioItem = playlist.getItem(trackIndex);
        boolean stream = audioItem != null && audioItem.isRemote() && !cacheService.isCached(getCurrentItemUrl());
        if (!stream) {
            // If audioService is null, isTrackActive is false and the first operand ends the test
            // before audioService is dereferenced.
            if (!isTrackActive() || !audioService.isPlaying()) {
                addMenuItem(menu, 15, R.string.audio_context_menu_play);
            }
            if (audioService != null) {
                if (isTrackActive() && audioService.isPlaying()) {
                    addMenuItem(menu, 16, R.string.audio_context_menu_pause);
                }
                if (isTrackActive() && (audioService.isPlaying() || audioService.isPaused())) {
                    addMenuItem(menu, 17, R.string.audio_context_menu_stop);
                }
            }
        }
        else {
            if (downloadsEnabled && isDownloadable(getCurrentItemUrl())) {
                addMenuItem(menu, 11, R.string.audio_context_menu_download_and_play);
                addMenuItem(menu, 12, R.string.audio_context_menu_download);
            }
            if (isQueuedOrDownloading(getCurrentItemUrl())) {
                addMenuItem(menu, 13, R.string.audio_context_menu_cancel_download);
            }

            // Stream is offered unless the cache already streams, downloads, holds or plays the
            // file, or has it paused.
            String currentUrl = getCurrentItemUrl();
            boolean streamingUrl = true;
            if (cacheService != null) {
                CacheItem.CacheStatus status = cacheService.getStatus(currentUrl);
                if (status == CacheItem.CacheStatus.STREAMING ||
                        status == CacheItem.CacheStatus.DOWNLOADING ||
                        status == CacheItem.CacheStatus.DOWNLOADED ||
                        status == CacheItem.CacheStatus.PLAYING ||
                        status == CacheItem.CacheStatus.PAUSED) {
                    streamingUrl = false;
                }
            }
            if (streamingUrl) {
                addMenuItem(menu, 14, R.string.audio_context_menu_stream);
            }

            // isTrackActive implies a bound service, so audioService can be dereferenced in both
            // tests.
            if (isTrackActive() && audioService.isPlaying()) {
                addMenuItem(menu, 16, R.string.audio_context_menu_pause);
            }
            if (isTrackActive() && (audioService.isPlaying() || audioService.isPaused())) {
                addMenuItem(menu, 17, R.string.audio_context_menu_stop);
            }
        }
        // Rewind is offered only when the bar is past 0.
        if (seekBar != null && seekBar.getProgress() > 0) {
            addMenuItem(menu, 18, R.string.audio_context_menu_rewind);
        }
        if (cacheService.isCached(getCurrentItemUrl())) {
            addMenuItem(menu, 19, R.string.audio_context_menu_delete);
        }
    }

    /**
     * Context item ids; they match the literal ids passed to addMenuItem in onCreateContextMenu.
     */
    private static final int STREAM_ID = 14;
    private static final int DOWNLOAD_ID = 12;
    private static final int DOWNLOAD_AND_PLAY_ID = 11;
    private static final int CANCEL_DOWNLOAD_ID = 13;
    private static final int PLAY_ID = 15;
    private static final int STOP_ID = 17;
    private static final int REWIND_ID = 18;
    private static final int PAUSE_ID = 16;
    private static final int DELETE_ID = 19;

    /**
     * The download and delete items call the bound cache service directly and otherwise send the
     * same request as an intent that starts the service. Every handled id returns true; unknown
     * ids go to super.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        Intent serviceIntent = null;
        switch (item.getItemId()) {
            case PLAY_ID:
                playTrack(playerType);
                getString(R.string.Podcast_1604924520_21c41a94b8_activity_title);
                return true;
            case STREAM_ID:
                // Forces streaming regardless of the preferred player type.
                playTrack(PlayerType.STREAM);
                getString(R.string.Podcast_1604924520_21c41a94b8_activity_title);
                return true;
            case DOWNLOAD_ID:
                if (cacheService != null) {
                    cacheService.download(getCurrentItemUrl(), false);
                }
                else {
                    serviceIntent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                    serviceIntent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", getCurrentItemUrl());
                    serviceIntent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY", false);
                    startService(serviceIntent);
                }
                return true;
            case DOWNLOAD_AND_PLAY_ID:
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(trackIndex);
                    if (audioItem != null) {
                        // A fresh request code keeps each play PendingIntent from matching and
                        // replacing an earlier one; the cache service receives it to start
                        // playback when the download completes.
                        int requestId = RequestCodes.next();
                        PendingIntent pendingIntent = Podcast_1604924520_21c41a94b8.createPlayPendingIntent(this, playlist, trackIndex, audioItem.title, requestId);
                        if (cacheService != null) {
                            cacheService.download(getCurrentItemUrl(), false, true, pendingIntent);
                        }
                        else {
                            serviceIntent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                            serviceIntent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", getCurrentItemUrl());
                            serviceIntent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY", true);
                            serviceIntent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY_INTENT", pendingIntent);
                            startService(serviceIntent);
                        }
                        getString(R.string.Podcast_1604924520_21c41a94b8_activity_title);
                    }
                }
                return true;
            case CANCEL_DOWNLOAD_ID:
                if (cacheService != null) {
                    cacheService.cancelDownload(getCurrentItemUrl());
                }
                return true;
            case DELETE_ID:
                if (cacheService != null) {
                    cacheService.delete(getCurrentItemUrl());
                }
                else {
                    serviceIntent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                    serviceIntent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", getCurrentItemUrl());
                    startService(serviceIntent);
                }
                return true;
            case STOP_ID:
                // Stop is sent only when the service holds this playlist, so it cannot stop
                // another screen's playback.
                if (isCurrentPlaying()) {
                    serviceIntent = new Intent("com.mivorio.dev468896.app500418.audio.action.STOP", null, getApplicationContext(), AudioService.class);
                    startService(serviceIntent);
                }
                return true;
            case REWIND_ID:
                if (isCurrentPlaying()) {
                    // The service rewinds; the cache position is reset for the playlist's current
                    // item, and the on-screen bar only when that item is the shown track.
                    audioService.seekTo(0);
                    if (cacheService != null && playlist != null) {
                        AudioItem currentItem = playlist.getCurrentItem();
                        if (currentItem != null) {
                            cacheService.setPosition(currentItem.uri, 0);
                        }
                    }
                    if (getSeekBar() != null && isTrackActive()) {
                        getSeekBar().setProgress(0);
                        setCurrentTime("0:00");
                    }
                }
                return true;
            case PAUSE_ID:
                // pausePlayback repeats the same test before acting.
                if (isTrackActive()) {
                    pausePlayback();
                }
                return true;
            default:
                return super.onContextItemSelected(item);
        }
    }

    @Override
    public final String[] getActivityClasses() {
        // Read from the activity_000_classes array resource.
        String[] activityClasses = getResources().getStringArray(R.array.activity_000_classes);
        return activityClasses;
    }

    @Override
    protected final boolean isAdEnabled() {
        return featureGate.isEnabled(this, "none");
    }

    @Override
    protected final void setContentLayout() {
        setContentView(R.layout.audio_episode_main);
    }

    @Override
    protected final String getActivityType() {
        return "Podcast Episode";
    }

    @Override
    protected final String getActivityTitle() {
        return getString(R.string.Podcast_1604924520_21c41a94b8_activity_title);
    }

    @Override
    protected final boolean isHomeActivity() {
        return true;
    }

    @Override
    public final void loadAds() {
        super.loadAds();
        LinearLayout layout = (LinearLayout)findViewById(R.id.contentAdLayout);
        AdLoader.loadBanner(this, layout);
    }

    /**
     * elementIndex is used as the accent colour, with -1 leaving the backgrounds alone. albumType
     * becomes applyColorTheme's colour argument, where -1 selects the toolbar theme's text colour.
     */
    @Override
    protected final void applyColors(int elementIndex, int albumType) {
        final int customColor = elementIndex;
        if (customColor != -1) {
            accentColor = customColor;
            LinearLayout linearLayout = (LinearLayout)findViewById(R.id.music_controls);
            if (linearLayout != null) {
                linearLayout.setBackgroundColor(accentColor);
            }
            linearLayout = (LinearLayout)findViewById(R.id.episode_header);
            if (linearLayout != null) {
                linearLayout.setBackgroundColor(accentColor);
            }
        }
        applyColorTheme(albumType);
    }

    /**
     * Inflates the controls, wires the buttons, resolves sourceId and restores the saved track
     * index, then loads the banner, routes volume keys to music and applies the theme colours.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        broadcastManager = LocalBroadcastManager.getInstance(this);

        setActivityTitle(R.string.Podcast_1604924520_21c41a94b8_activity_title);

        ViewStub stub = (ViewStub)findViewById(R.id.music_controls);
        if (stub != null) {
            stub.setLayoutResource(R.layout.episode_controls);
            // With NO_ID the inflated root keeps the id from its own layout instead of taking the
            // stub's.
            stub.setInflatedId(View.NO_ID);
            View inflated = stub.inflate();
            if (inflated == null) {
                stub.setVisibility(View.GONE);
            }
        }

        // Click listeners plus context-menu registration let a tap play or pause while a long
        // press opens the track actions.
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

        if (sourceId == -1) {
            sourceId = ActivityUtils.indexOfActivityClass(this, "com.mivorio.dev468896.app500418.Podcast_1604924520_21c41a94b8");
        }

        // A Bundle without the key yields 0 here. When the restored value is not -1, onStart shows
        // that track.
        if (savedInstanceState != null) {
            trackIndex = savedInstanceState.getInt(STATE_TRACK);
            if (playlist != null && trackIndex != -1) {
                showTrack(trackIndex);
            }
        }

        // When a playlist exists and no track is set, the playlist manager's current playlist and
        // the intent's TRACK_INDEX pick the track.
        if (playlist != null && trackIndex == -1) {
            Intent intent = getIntent();
            if (intent != null) {
                int selectedItem = intent.getIntExtra("TRACK_INDEX", -1);
                playlist = Podcast_1604924520_21c41a94b8_PlaylistManager.getCurrentPlaylist();
                showTrack(selectedItem);
            }
        }

        LinearLayout linearLayout = (LinearLayout)findViewById(R.id.contentAdLayout);
        AdLoader.loadBanner(this, linearLayout);

        // Hardware volume keys adjust the music stream while this screen has focus.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        applyColorTheme(-1);
    }

    private static final String STATE_TRACK = "Track";

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Saved so recreation reopens the same episode.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(STATE_TRACK, trackIndex);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * The order matters: the playlist and track come first so the later service callbacks and
     * updateSeekBar find a trackIndex. The saved index wins over the intent's TRACK_INDEX. The
     * audio service is only bound here and gets started once something plays; the cache service is
     * started and bound as important.
     */
    @Override
    public void onStart() {
        super.onStart();

        if (playlist == null) {
            playlist = Podcast_1604924520_21c41a94b8_PlaylistManager.getCurrentPlaylist();
        }

        if (playlist != null) {
            int currentTrack = trackIndex;
            if (currentTrack != -1) {
                showTrack(currentTrack);
            }
            else {
                Intent intent = getIntent();
                if (intent != null) {
                    currentTrack = intent.getIntExtra("TRACK_INDEX", -1);
                    if (currentTrack != -1) {
                        showTrack(currentTrack);
                    }
                }
            }
        }

        playerType = PodcastPreferences.getPlayerType(this);

        // Both flags are checked because a bind in flight has set requested without bound; binding
        // again would create a second connection.
        if (!audioServiceBound && !audioBindRequested) {
            audioBindRequested = true;
            Intent playServiceIntent = new Intent("com.mivorio.dev468896.app500418.audio.action.START", null, getApplicationContext(), AudioService.class);
            playServiceIntent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
            bindService(playServiceIntent, audioConnection, BIND_AUTO_CREATE);
        }
        if (!cacheServiceBound && !cacheBindRequested) {
            cacheBindRequested = true;
            Intent cacheServiceIntent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.START", null, getApplicationContext(), AudioCacheService.class);
            startService(cacheServiceIntent);
            bindService(cacheServiceIntent, cacheConnection, BIND_AUTO_CREATE | BIND_IMPORTANT);
        }
        else {
            // When the cache is still bound, the cache file is reselected as onServiceConnected
            // would do.
            if (cacheServiceBound && cacheService != null) {
                cacheService.mergeAndDelete("audio_cache.dat");
                cacheService.setCurrentFile("Podcast_1604924520_21c41a94b8_cache.dat");
            }
        }

        // Each receiver is created and registered only when absent; onStop nulls them so the next
        // onStart registers fresh ones.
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
        if (fileDownloaderReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev468896.app500418.FileDownloader.broadcast.DOWNLOADED");
            filter.addAction("com.mivorio.dev468896.app500418.FileDownloader.broadcast.PROGRESS");
            filter.addAction("com.mivorio.dev468896.app500418.FileDownloader.broadcast.CANCELLED");
            filter.addAction("com.mivorio.dev468896.app500418.FileDownloader.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            fileDownloaderReceiver = new FileDownloaderReceiver();
            if (fileDownloaderReceiver != null) {
                broadcastManager.registerReceiver(fileDownloaderReceiver, filter);
            }
        }
        if (cacheReceiver == null) {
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
            if (cacheReceiver != null) {
                broadcastManager.registerReceiver(cacheReceiver, filter);
            }
        }
        // Returns early if the audio service has not connected yet; onServiceConnected calls it
        // again.
        updateSeekBar();
    }

    @Override
    public void onStop() {
        super.onStop();

        // The cache service is handed to AudioCacheService.release before the unbinding below.
        AudioCacheService.release(this, cacheService);

        // Unbinds whenever a bind was requested, even if no connection arrived yet, and clears
        // both flags so the next onStart binds again.
        if (audioServiceBound || audioBindRequested) {
            unbindService(audioConnection);
            audioServiceBound = false;
            audioBindRequested = false;
            audioService = null;
        }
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
        if (fileDownloaderReceiver != null) {
            broadcastManager.unregisterReceiver(fileDownloaderReceiver);
            fileDownloaderReceiver = null;
        }
        if (cacheReceiver != null) {
            broadcastManager.unregisterReceiver(cacheReceiver);
            cacheReceiver = null;
        }

        // Dropping these views makes progressUpdater's seekBar check fail, which stops the update
        // loop, and forces fresh lookups after restart.
        statusText = null;
        seekBar = null;
    }

    @Override
    public void onDestroy() {
        // Stops the blink so its runnable stops touching the views of a destroyed screen.
        if (blinkTimer != null) blinkTimer.stop();
        super.onDestroy();
    }

    private void startBlink() {
        if (blinkTimer != null) {
            blinkTimer.start();
        }
    }

    /**
     * Leaves the time visible so it never stays hidden from the middle of a blink; nothing happens
     * before the time view has been looked up.
     */
    private void stopBlink() {
        if (blinkTimer != null && currentTimeText != null) {
            blinkTimer.stop();
            currentTimeText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Runs the delayed status restore after a DELETED broadcast.
     */
    private final Handler handler = new Handler();

    /**
     * setIntent makes later getIntent calls in onStart see the new extras. The playlist manager's
     * current playlist replaces the field when it has one, and an index of -1 leaves the shown
     * track unchanged.
     */
    @Override
    public void onNewIntent(Intent intent) {
        if (intent != null) {
            setIntent(intent);
            Playlist newPlaylist = Podcast_1604924520_21c41a94b8_PlaylistManager.getCurrentPlaylist();
            if (newPlaylist != null) {
                playlist = newPlaylist;
            }
            int newIndex = intent.getIntExtra("TRACK_INDEX", -1);
            if (newIndex != -1) {
                showTrack(newIndex);
            }
        }
    }

    @Override
    public void onBackPressed() {
        finish();

        super.onBackPressed();
    }

    /**
     * The share and preferences cases break out to the shared startActivity; every other handled
     * case returns directly, and unknown ids go to super.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intent intent;
        switch (item.getItemId()) {
            case R.id.goto_current_track:
                if (playlist != null) {
                    int currentTrack = playlist.getCurrentIndex();
                    if (currentTrack != -1) {
                        showTrack(currentTrack);
                    }
                    else {
                        Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                    }
                }
                else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
                return true;

            case R.id.stop:
                if (isCurrentPlaying()) {
                    startService(new Intent("com.mivorio.dev468896.app500418.audio.action.STOP", null, getApplicationContext(), AudioService.class));
                }
                return true;

            case R.id.rewind:
                if (isCurrentPlaying()) {
                    audioService.seekTo(0);
                    if (cacheService != null && playlist != null) {
                        AudioItem currentItem = playlist.getCurrentItem();
                        if (currentItem != null) {
                            cacheService.setPosition(currentItem.uri, 0);
                        }
                    }
                    if (getSeekBar() != null && isTrackActive()) {
                        getSeekBar().setProgress(0);
                        setCurrentTime("0:00");
                    }
                }
                return true;

            case R.id.download:
                if (cacheService != null) {
                    cacheService.download(getCurrentItemUrl(), false);
                }
                else {
                    intent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                    intent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", getCurrentItemUrl());
                    intent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY", false);
                    startService(intent);
                }
                return true;
            case R.id.cancel_download:
                if (cacheService != null) {
                    cacheService.cancelDownload(getCurrentItemUrl());
                }
                return true;
            case R.id.delete:
                if (cacheService != null) {
                    cacheService.delete(getCurrentItemUrl());
                }
                else {
                    intent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                    intent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", getCurrentItemUrl());
                    startService(intent);
                }
                return true;

            case R.id.share:
                // The screen title is the fallback when there is no playlist; with a playlist but
                // no item at trackIndex, the shared text is empty.
                String shareText = getTitle().toString();
                if (playlist != null) {
                    String text = "";
                    AudioItem currentItem = playlist.getItem(trackIndex);
                    if (currentItem != null) {
                        String trackTitle = currentItem.title;
                        String artist = currentItem.artist;
                        String album = currentItem.album;
                        String pubDate = currentItem.date;
                        boolean hasArtist = artist != null && artist.length() > 0;
                        boolean hasAlbum = album != null && album.length() > 0;
                        boolean hasPubDate = pubDate != null && pubDate.length() > 0;
                        // For title "Ep 1", artist "A", album "B" and a parsable date, the text
                        // becomes "Ep 1 (A, B, <formatted date>)" followed by a space and the
                        // item's URI. With only an album, "Show", and no date it becomes "Ep 1
                        // (Show)". Without artist, album and date the plain title is used.
                        if (hasArtist || hasAlbum || hasPubDate) {
                            String text1 = trackTitle + " (";
                            if (hasArtist) {
                                text1 = text1 + artist;
                                if (hasAlbum) {
                                    text1 = text1 + ", " + album;
                                }
                                if (hasPubDate) {
                                    Date sqlDate = DateParser.parse(pubDate);
                                    if (sqlDate != null) {
                                        text1 = text1 + ", " + DateUtils.formatDateTime(this, sqlDate.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                                    }
                                }
                            }
                            else if (hasAlbum) {
                                text1 = text1 + album;
                                if (hasPubDate) {
                                    Date sqlDate = DateParser.parse(pubDate);
                                    if (sqlDate != null) {
                                        text1 = text1 + ", " + DateUtils.formatDateTime(this, sqlDate.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                                    }
                                }
                            }
                            else if (hasPubDate) {
                                Date sqlDate = DateParser.parse(pubDate);
                                if (sqlDate != null) {
                                    text1 = text1 + DateUtils.formatDateTime(this, sqlDate.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                                }
                            }
                            trackTitle = text1 + ")";
                        }
                        text = trackTitle + " " + currentItem.uri;
                    }
                    shareText = text;
                }
                intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                // The built text is wrapped in the listening_to string and sent as plain text
                // through ACTION_SEND.
                intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.listening_to, shareText));
                break;

            case R.id.preferences:
                intent = new Intent(this, PodcastPreferences.class);
                break;

            default:
                return super.onOptionsItemSelected(item);
        }
        startActivity(intent);
        return true;
    }

    /**
     * Handles downloader progress, cancel and error broadcasts only for the shown track's URL; a
     * missing or empty URL does nothing.
     */
    public class FileDownloaderReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if ("com.mivorio.dev468896.app500418.FileDownloader.broadcast.PROGRESS".equals(action)) {
                String filename = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
                if (filename != null && filename.length() > 0) {

                    if (!filename.equals(getCurrentItemUrl())) {
                        return;
                    }

                    long progressBytes = intent.getLongExtra("com.mivorio.dev468896.app500418.extra.PROGRESS_BYTES", 0);
                    long totalBytes = intent.getLongExtra("com.mivorio.dev468896.app500418.extra.TOTAL_BYTES", 0);
                    // With a known total, the line shows "x of y" and the bar hides once progress
                    // reaches the total. For example, 500 of 1000 bytes shows the bar half full,
                    // and 1000 of 1000 hides it. An unknown total shows the byte count alone.
                    if (totalBytes > 0) {
                        setStatusMessage(FormatUtils.formatByteRange(context, progressBytes, totalBytes, context.getString(R.string.downloading_x_of_y_bytesize)));
                        int progressInt = FormatUtils.toIntExact(progressBytes);
                        int totalInt = FormatUtils.toIntExact(totalBytes);
                        if (downloadProgress == null) {
                            downloadProgress = (ProgressBar)findViewById(R.id.download_progress);
                        }
                        if (downloadProgress != null) {
                            downloadProgress.setMax(totalInt);
                            downloadProgress.setProgress(progressInt);
                            downloadProgress.setVisibility(progressInt < totalInt ? View.VISIBLE : View.GONE);
                        }
                    }
                    else {
                        setStatusMessage(FormatUtils.formatByteSize(context, progressBytes, context.getString(R.string.downloading_x_bytesize)));
                    }
                    // Progress can flip the download and cancel items, and updateMenuVisibility
                    // invalidates the menu only when they change.
                    updateMenuVisibility();
                }
            }
            else if ("com.mivorio.dev468896.app500418.FileDownloader.broadcast.CANCELLED".equals(action)) {
                String filename = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
                if (filename != null && filename.length() > 0) {
                    if (!filename.equals(getCurrentItemUrl())) {
                        return;
                    }
                    setStatusText(CacheItem.CacheStatus.CANCELLED);
                    hideDownloadProgress();
                    updateMenuVisibility();
                }
            }
            else if ("com.mivorio.dev468896.app500418.FileDownloader.broadcast.ERROR".equals(action)) {
                String filename = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
                if (filename != null && filename.length() > 0) {
                    if (!filename.equals(getCurrentItemUrl())) {
                        return;
                    }
                    String message = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.ERROR_MESSAGE");
                    if (message != null && message.length() > 0) {
                        // A message from the sender is shown with the error_message string;
                        // without one the generic ERROR label is shown.
                        setStatusMessage(context.getString(R.string.error_message, message));
                    }
                    else {
                        setStatusText(CacheItem.CacheStatus.ERROR);
                    }
                    hideDownloadProgress();
                    updateMenuVisibility();
                }
            }
        }
    }

    /**
     * Reacts to cache-service broadcasts that concern the shown track, or one of the two cache
     * files this screen uses, refreshing the status line and menu.
     */
    public class AudioCacheServiceReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.LOADED".equals(action)) {
                String filename = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FILENAME");
                // Only the shared audio_cache.dat and this screen's own cache file refresh the
                // menu, because those are the two files onServiceConnected merges and selects.
                if (filename != null && filename.equals("audio_cache.dat") ||
                        filename != null && filename.equals("Podcast_1604924520_21c41a94b8_cache.dat")) {
                    updateMenuVisibility();
                }
            }
            else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.DOWNLOADING".equals(action)) {
                String filename = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
                if (filename != null && filename.length() > 0) {
                    if (!filename.equals(getCurrentItemUrl())) {
                        return;
                    }
                    updateMenuVisibility();
                }
            }
            else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.DOWNLOADED".equals(action) ||
                    "com.mivorio.dev468896.app500418.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
                String filename = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
                if (filename != null && filename.length() > 0) {
                    if (!filename.equals(getCurrentItemUrl())) {
                        return;
                    }
                    // ALREADY_IN_CACHE is handled like a finished download: the progress bar goes,
                    // the menu updates and the status becomes DOWNLOADED.
                    hideDownloadProgress();
                    updateMenuVisibility();
                    setStatusText(CacheItem.CacheStatus.DOWNLOADED);
                    CacheItem.CacheStatus newStatus = CacheItem.CacheStatus.DOWNLOADED;
                    if (filename != null && cacheService != null && playlist != null) {
                        // -1 marks no audio service on this track. Otherwise the service's current
                        // position is stored together with the DOWNLOADED status.
                        int seekProgress = isTrackActive() ? audioService.getPosition() : -1;
                        if (seekProgress != -1) {
                            cacheService.setPositionAndStatus(filename, seekProgress, newStatus);
                        }
                        else {
                            cacheService.setStatus(filename, newStatus);
                        }
                    }
                }
            }
            else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.DELETED".equals(action)) {
                String filename = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
                if (filename != null && filename.length() > 0) {
                    if (!filename.equals(getCurrentItemUrl())) {
                        return;
                    }
                    setStatusMessage(context.getString(R.string.status_deleted));

                    // The deleted notice stays for 4500 ms, after which the line shows PLAYING or
                    // PAUSED from the service, or the cache's status, and the menu is refreshed.
                    final int restoreDelay = 4500;
                    if (handler != null) {
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (audioService != null) {
                                    if (audioService.isPlaying()) {
                                        setStatusText(CacheItem.CacheStatus.PLAYING);
                                    }
                                    else if (audioService.isPaused()) {
                                        setStatusText(CacheItem.CacheStatus.PAUSED);
                                    }
                                    else {
                                        if (cacheService != null) {
                                            setStatusText(cacheService.getStatus(getCurrentItemUrl()));
                                        }
                                    }
                                }
                                else {
                                    if (cacheService != null) {
                                        setStatusText(cacheService.getStatus(getCurrentItemUrl()));
                                    }
                                }
                                updateMenuVisibility();
                            }
                        }, restoreDelay);
                    }

                    Toast.makeText(Podcast_1604924520_21c41a94b8_Episode.this, context.getString(R.string.downloaded_file_deleted), Toast.LENGTH_LONG).show();
                }
            }
            else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.CANCELLED".equals(action)) {
                String filename = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
                if (filename != null && filename.length() > 0) {
                    if (!filename.equals(getCurrentItemUrl())) {
                        return;
                    }
                    setStatusText(CacheItem.CacheStatus.CANCELLED);
                    updateMenuVisibility();
                }
            }
            else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.ERROR".equals(action)) {
                String filename = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
                if (filename != null && filename.length() > 0) {
                    if (!filename.equals(getCurrentItemUrl())) {
                        return;
                    }
                    String message = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.ERROR_MESSAGE");
                    if (message != null && message.length() > 0) {
                        setStatusMessage(context.getString(R.string.error_message, message));
                    }
                    else {
                        setStatusText(CacheItem.CacheStatus.ERROR);
                    }
                    updateMenuVisibility();
                }
            }
            else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
                // The file name arrives under FILE, not FROM_URI. A status string that names no
                // CacheStatus constant makes valueOf throw IllegalArgumentException.
                String filename = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FILE");
                if (filename != null && filename.length() > 0) {
                    if (!filename.equals(getCurrentItemUrl())) {
                        return;
                    }
                    String statusString = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.STATUS");
                    if (statusString != null) {
                        CacheItem.CacheStatus newStatus = CacheItem.CacheStatus.valueOf(statusString);
                        setStatusText(newStatus);
                        updateMenuVisibility();
                    }
                }
            }
        }
    }

    /**
     * Follows the audio service's state, position, track and error broadcasts;
     * NOW_PLAYING_TEXT_CHANGED is accepted and ignored.
     */
    public class AudioServiceReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if ("com.mivorio.dev468896.app500418.broadcast.STATE_CHANGED".equals(action)) {
                String stateString = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.STATE");
                int playerType = intent.getIntExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 0);
                AudioItem audioItemA = (AudioItem) intent.getParcelableExtra("com.mivorio.dev468896.app500418.extra.CURRENT_ITEM");
                // Playback of another player type, or of an item other than the playlist's current
                // one at the shown index, resets the bar and shows the play button, so this screen
                // never reflects someone else's playback. For example, a broadcast with player
                // type 1 resets it.
                if (playerType != 2) {
                    resetSeekBar();
                    updatePlayPauseButtons(false);
                    stopBlink();
                }
                else if (playlist == null || audioItemA == null ||
                        !(playlist.getCurrentIndex() == trackIndex && audioItemA.isSameAs(playlist.getCurrentItem())))
                {
                    resetSeekBar();
                    updatePlayPauseButtons(false);
                    stopBlink();
                }
                else {
                    // The state string must name a PlaybackState constant; the branches mirror
                    // updatePlaybackState, but use the broadcast's state rather than the
                    // service's.
                    AudioService.PlaybackState state = AudioService.PlaybackState.valueOf(stateString);
                    updatePlayPauseButtons(state == AudioService.PlaybackState.Playing);
                    if (state == AudioService.PlaybackState.Playing) {
                        updateSeekBar();
                        stopBlink();

                        String currentUrl = getCurrentItemUrl();
                        CacheItem.CacheStatus initialStatus = CacheItem.CacheStatus.PLAYING;
                        setStatusText(resolveCacheStatus(currentUrl, initialStatus));

                    }
                    else if (state == AudioService.PlaybackState.Paused) {
                        startBlink();
                        setStatusText(CacheItem.CacheStatus.PAUSED);
                    }
                    else if (state == AudioService.PlaybackState.Stopped) {
                        resetSeekBar();
                        stopBlink();

                        String currentUrl = getCurrentItemUrl();
                        CacheItem.CacheStatus initialStatus = CacheItem.CacheStatus.STOPPED;
                        setStatusText(resolveCacheStatus(currentUrl, initialStatus));
                    }
                    else if (state == AudioService.PlaybackState.Preparing) {
                        stopBlink();
                        if (playlist != null) {
                            AudioItem currentItem = playlist.getItem(trackIndex);
                            if (currentItem != null && currentItem.isRemote()) {
                                boolean skipStreaming = cacheService != null && cacheService.isCached(currentItem.uri);
                                if (!skipStreaming) {
                                    setStatusMessage(getString(R.string.buffering));
                                }
                            }
                        }
                    }

                    // Playback may have started on a track other than the one shown, so the
                    // go-to-current item is rechecked.
                    if (AudioService.PlaybackState.valueOf(stateString) == AudioService.PlaybackState.Playing) {
                        updateGotoCurrentVisibility();
                    }
                }
            }
            else if ("com.mivorio.dev468896.app500418.broadcast.POSITION_CHANGED".equals(action)) {
                String filename = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FILE");
                if (isCurrentFile(filename)) {
                    int seekPosition = intent.getIntExtra("com.mivorio.dev468896.app500418.extra.SEEK_POSITION", 0);
                    // getSeekBar fills the seekBar field before it is used directly. The position
                    // is stored in the cache too, so a restart resumes from it.
                    if (getSeekBar() != null) {
                        seekBar.setProgress(seekPosition);
                        String currentString = FormatUtils.formatMilliseconds(seekPosition);
                        setCurrentTime(currentString);
                    }
                    if (cacheService != null) {
                        cacheService.setPosition(filename, seekPosition);
                    }
                }
            }
            else if ("com.mivorio.dev468896.app500418.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
            }
            else if ("com.mivorio.dev468896.app500418.broadcast.TRACK_CHANGED".equals(action)) {
                int newTrackIndex = intent.getIntExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", -1);
                // Follows the service to a new track only when it plays this playlist; for
                // example, when the service moves from track 3 to 4, track 4 is shown.
                if (newTrackIndex != trackIndex && isCurrentPlaying()) {
                    showTrack(newTrackIndex);
                }
            }
            else if ("com.mivorio.dev468896.app500418.broadcast.ERROR".equals(action)) {
                // The ERROR label is shown only while the service is bound.
                if (audioService != null) {
                    setStatusText(CacheItem.CacheStatus.ERROR);
                }
            }
        }
    }
}
