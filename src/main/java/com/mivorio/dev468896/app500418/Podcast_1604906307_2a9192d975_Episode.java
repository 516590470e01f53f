/*
 * Shows one podcast episode from a shared playlist and controls its playback, download and cache
 * state through a bound audio service and a bound audio cache service. showTrack fills the screen
 * for a playlist index. playWithMode either sends PLAY intents to the audio service or asks the
 * cache service to download first. onStart loads the playlist, binds both services and registers
 * three local broadcast receivers, and onStop undoes all of it, so every use of a service field
 * checks for null. Receivers and service connections route state changes into shared display
 * helpers, and a runnable advances the seek bar once a second during playback.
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

public class Podcast_1604906307_2a9192d975_Episode extends MivorioActivity {

    private TextView statusText;
    private TextView currentTimeText;
    private ProgressBar downloadProgressBar;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private View buttonsView;
    private MenuItem gotoTrackItem;
    private MenuItem downloadItem;
    private MenuItem cancelDownloadItem;
    private MenuItem deleteItem;
    /**
     * Index of the podcast list activity among the app's activity classes, looked up once in
     * onCreate and used when building the title text in showTrack; -1 means it has not been
     * resolved yet.
     */
    int activityId = -1;
    private Playlist playlist;
    private AudioServiceReceiver audioReceiver;
    private FileDownloaderReceiver downloaderReceiver;
    private AudioCacheServiceReceiver cacheReceiver;
    /**
     * Mode used by the play button and by context item 15. onStart overwrites it from the podcast
     * preferences. Only STREAM is tested for, so any other value makes an uncached remote track
     * download before it plays.
     */
    private PlayerType playerMode = PlayerType.STREAM;
    /**
     * Playlist index of the track on screen; -1 means none. showTrack changes it only after the
     * playlist returns an item for the new index, and onSaveInstanceState stores it under "Track"
     * for onCreate to read back.
     */
    private int trackIndex = -1;
    private int headerColor;
    /**
     * Tint for the play and pause icons and the header texts. applyThemeColor replaces it, but
     * keeps this starting value when it is called with -1 and the toolbar theme attribute cannot
     * be resolved.
     */
    private int themeColor = -536870913;
    private boolean showShareItem = true;
    /**
     * Set true only in onServiceConnected once the binder yields a live service. They are set
     * false on disconnect and in onStop, so while they are false the matching service field is
     * null or not yet assigned.
     */
    private boolean audioBound;
    private boolean cacheBound;
    /**
     * Set as soon as bindService is called, so onStart and startAudioService do not bind a second
     * time while a connection is still pending. onStop clears the audio flag whenever a bind was
     * made or requested, but clears the cache flag only after the cache service has connected.
     */
    private boolean audioBindRequested;
    private boolean cacheBindRequested;
    /**
     * Visibility that the blink runnable applies to the current-time text on its next tick; it is
     * flipped after each tick, so the text alternates between shown and hidden.
     */
    private boolean blinkVisible;
    /**
     * Static, so every instance shares it; it gates the download entries in the context menu and
     * the download, cancel and delete entries in the options menu.
     */
    private static boolean downloadsAllowed = true;

    private SeekBar seekBar;
    private TextView totalTimeText;

    /**
     * Created on the thread that builds the activity and used only to restore the status text 4500
     * ms after a DELETED broadcast.
     */
    private final Handler handler = new Handler();
    private LocalBroadcastManager broadcastManager;

    private AudioService audioService;
    private AudioCacheService cacheService;

    /**
     * Kept as fields so updatePlayButtons can swap the click listener on the buttons container
     * between play and pause without creating new objects.
     */
    private PlayClickListener playClickListener = new PlayClickListener();
    private PauseClickListener pauseClickListener = new PauseClickListener();

    private static MivorioActivity.AdHelper featureCheck = new MivorioActivity.AdHelper();
    /**
     * The cache service's status wins unless it is NONE or no cache service is bound. Example:
     * while playing a downloaded track the cache reports DOWNLOADED, so that label is shown
     * instead of the PLAYING default.
     */
    private CacheItem.CacheStatus resolveCacheState(String uri, CacheItem.CacheStatus defaultState) {
        CacheItem.CacheStatus state;
        if (cacheService != null) {
            state = cacheService.getStatus(uri);
        } else {
            state = CacheItem.CacheStatus.NONE;
        }
        if (state != CacheItem.CacheStatus.NONE) {
            return state;
        } else {
            return defaultState;
        }
    }
    /**
     * startService comes first so the audio service keeps running after this screen unbinds. If no
     * connection exists yet, a bind is requested and onServiceConnected refreshes the progress. If
     * already bound, the refresh is done here, because no new connection callback will fire.
     */
    private void startAudioService(Intent serviceIntent) {
        startService(serviceIntent);
        if (!audioBound) {
            audioBindRequested = true;
            bindService(serviceIntent, audioConnection, Context.BIND_AUTO_CREATE);
        } else {
            updateProgressDisplay();
        }
    }
    /**
     * Adds an entry only when the menu does not already hold that id, so repeated or overlapping
     * checks in onCreateContextMenu never produce duplicate entries.
     */
    private static void addMenuItem(ContextMenu menu, int id, int stringResId) {
        if (menu.findItem(id) == null) {
            menu.add(Menu.NONE, id, Menu.NONE, stringResId);
        }
    }
    /**
     * The view is looked up lazily because onStop clears the field. STOPPED and READY show an
     * empty line, and every other status shows its own label.
     */
    private void showCacheStatus(CacheItem.CacheStatus status) {
        if (statusText == null) {
            statusText = (TextView)findViewById(R.id.status_text);
        }

        if (statusText != null) {
            if (status == CacheItem.CacheStatus.STOPPED || status == CacheItem.CacheStatus.READY) {
                statusText.setText("");
            } else {
                statusText.setText(status.getLabel(this));
            }
        }
    }
    /**
     * Picks how to start the displayed track. Local files and assets play at once. A remote track
     * that is not a live stream plays from the cache if it is already cached, otherwise it streams
     * in STREAM mode or downloads and then plays. A remote live stream matches neither branch, so
     * nothing is started. Without a playlist or with an invalid index the method returns at once.
     */
    private void playWithMode(PlayerType mode) {
        if (playlist == null || !playlist.isValidIndex(trackIndex)) {
            return;
        }
        // Hands the playlist to an already bound service before the PLAY intent arrives, so the
        // index sent in the intent refers to this playlist.
        if (audioService != null) {
            audioService.setPlaylist(playlist);
            // 2 is the player type this screen uses; the PLAY intents, the service-connected
            // handler and the STATE_CHANGED receiver all use the same value.
            audioService.playerType = 2;
            audioService.setAutoPlay(true);
        }
        AudioItem track = playlist.getItem(trackIndex);
        if (track == null) {
            return;
        }
        // Local files and assets need no cache, so the status goes straight to PLAYING.
        if (track.isLocalFile() || track.isAsset()) {
            Intent playIntent = new Intent("com.mivorio.dev468896.app500418.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
            playIntent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", trackIndex);
            playIntent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
            // The start position is the seek bar's current progress in milliseconds, or 0 when the
            // bar is missing. It is also stored in the cache service so the position survives
            // leaving the screen.
            int position = getSeekPosition();
            playIntent.putExtra("com.mivorio.dev468896.app500418.extra.SEEK_TO", position);
            if (cacheService != null) {
                cacheService.setPosition(track.uri, position);
            }
            showCacheStatus(CacheItem.CacheStatus.PLAYING);
            startAudioService(playIntent);
        } else if (!track.isLiveStream() && track.isRemote()) {
            if (cacheService == null) {
                Toast.makeText(this, R.string.error_unable_to_access_cache, Toast.LENGTH_LONG).show();
            } else if (cacheService.isCached(track.uri)) {
                // already in the cache, play the local copy
                Intent playIntent = new Intent("com.mivorio.dev468896.app500418.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
                playIntent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", trackIndex);
                playIntent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
                int position = getSeekPosition();
                playIntent.putExtra("com.mivorio.dev468896.app500418.extra.SEEK_TO", position);
                cacheService.setPosition(track.uri, position);
                // Shows STREAMING only when the bound service is already streaming this same file,
                // otherwise PLAYING, because the cached copy is what will play.
                showCacheStatus(audioService != null && isCurrentFile(audioService.getCurrentItem().uri) && audioService.isStreaming()
                        ? CacheItem.CacheStatus.STREAMING : CacheItem.CacheStatus.PLAYING);
                startAudioService(playIntent);
            } else if (mode == PlayerType.STREAM) {
                // Streaming without downloading. The status mirrors the cached case: PLAYING when
                // the service already plays a local copy of this file, otherwise STREAMING.
                Intent playIntent = new Intent("com.mivorio.dev468896.app500418.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
                playIntent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", trackIndex);
                playIntent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
                int position = getSeekPosition();
                playIntent.putExtra("com.mivorio.dev468896.app500418.extra.SEEK_TO", position);
                cacheService.setPosition(track.uri, position);
                showCacheStatus(audioService != null && isCurrentFile(audioService.getCurrentItem().uri) && audioService.isPlayingLocalFile()
                        ? CacheItem.CacheStatus.PLAYING : CacheItem.CacheStatus.STREAMING);
                startAudioService(playIntent);
            } else if (isDownloadable(track.uri)) {
                // download first, playback starts when the download is done
                String uri = track.uri;
                // An empty or null uri skips the download silently, with no toast.
                if (uri != null && uri.length() > 0) {
                    // Downloads need external storage. When it is missing a toast is shown and no
                    // position is saved.
                    if (StorageUtils.isStorageAvailable()) {
                        cacheService.setPosition(track.uri, getSeekPosition());
                        // The second argument is true here, while the plain download actions pass
                        // false. A false return means the cache service did not start the download
                        // and is reported with a toast.
                        if (!cacheService.download(uri, true)) {
                            Toast.makeText(this, R.string.error_unable_to_start_download, Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_external_storage_not_available, Toast.LENGTH_LONG).show();
                    }
                }
            }
        }
    }
    /**
     * Exactly one of play or pause is visible. The whole buttons container also gets the listener
     * for the opposite action, so a tap anywhere on it pauses while playing and plays otherwise.
     * Views are looked up lazily and skipped when absent.
     */
    private void updatePlayButtons(boolean isPlaying) {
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
     * Any status other than QUEUED, DOWNLOADING, DOWNLOADED or PLAYING counts as downloadable,
     * including NONE for an unknown uri. With no cache service bound this always returns false.
     */
    private boolean isDownloadable(String uri) {
        if (cacheService == null) {
            return false;
        }
        CacheItem.CacheStatus status = cacheService.getStatus(uri);
        return status != CacheItem.CacheStatus.QUEUED
                && status != CacheItem.CacheStatus.DOWNLOADING
                && status != CacheItem.CacheStatus.DOWNLOADED
                && status != CacheItem.CacheStatus.PLAYING;
    }
    /**
     * Only the DOWNLOADING status counts; QUEUED does not, unlike isQueued below.
     */
    private boolean isDownloading(String uri) {
        if (cacheService == null) {
            return false;
        }
        return cacheService.getStatus(uri) == CacheItem.CacheStatus.DOWNLOADING;
    }
    /**
     * -1 means "use the toolbar theme's text colour". When that theme attribute resolves to 0, the
     * stored colour is kept. Any other value is stored as given. The result tints the play and
     * pause icons with SRC_IN, so their shape keeps its form and takes the colour, and it also
     * colours the time, status, track and date texts.
     */
    private void applyThemeColor(int themeColor) {
        if (themeColor == -1) {
            int themeId = ThemeUtils.getAttributeResourceId(this, R.attr.toolbar_theme);
            if (themeId != 0) {
                themeColor = ThemeUtils.getTextColor(ThemeUtils.getThemedContext(this, themeId));
                this.themeColor = themeColor;
            }
        } else {
            this.themeColor = themeColor;
        }
        int actualColor = this.themeColor;
        ImageView imageView = (ImageView)findViewById(R.id.play);
        if (imageView != null) {
            imageView.setColorFilter(actualColor, PorterDuff.Mode.SRC_IN);
        }
        ImageView secondImage = (ImageView)findViewById(R.id.pause);
        if (secondImage != null) {
            secondImage.setColorFilter(actualColor, PorterDuff.Mode.SRC_IN);
        }
        TextView time = (TextView)findViewById(R.id.time_current);
        if (time != null) {
            time.setTextColor(actualColor);
        }
        TextView statusText = (TextView)findViewById(R.id.status_text);
        if (statusText != null) {
            statusText.setTextColor(actualColor);
        }
        TextView totalTimeText = (TextView)findViewById(R.id.time_total);
        if (totalTimeText != null) {
            totalTimeText.setTextColor(actualColor);
        }
        TextView trackText = (TextView)findViewById(R.id.track_text);
        if (trackText != null) {
            trackText.setTextColor(actualColor);
        }
        TextView dateText = (TextView)findViewById(R.id.date_text);
        if (dateText != null) {
            dateText.setTextColor(actualColor);
        }
    }
    /**
     * QUEUED and DOWNLOADING both count, so the cancel entries appear while a download is waiting
     * or running.
     */
    private boolean isQueued(String uri) {
        if (cacheService == null) {
            return false;
        }
        CacheItem.CacheStatus status = cacheService.getStatus(uri);
        return status == CacheItem.CacheStatus.QUEUED || status == CacheItem.CacheStatus.DOWNLOADING;
    }
    /**
     * Fills every episode view for the given index, then aligns cache status, seek bar, menus and
     * play buttons with the services. Returns without changing anything when the playlist is null
     * or has no item at that index.
     */
    private void showTrack(int trackIndex) {
        if (playlist == null) {
            return;
        }
        AudioItem trackInfo = playlist.getItem(trackIndex);
        if (trackInfo == null) {
            return;
        }
        this.trackIndex = trackIndex;

        String title = trackInfo.title;
        String description = trackInfo.description;
        String date = "";
        // A parsed date is shown relative to now, at minute granularity, with abbreviated units
        // and months. A date that DateParser cannot parse is shown as the raw string.
        if (trackInfo.date != null && trackInfo.date.length() > 0) {
            Date d = DateParser.parse(trackInfo.date);
            Date now = new Date();
            if (d != null) {
                date = DateUtils.getRelativeTimeSpanString(d.getTime(), now.getTime(), DateUtils.MINUTE_IN_MILLIS, DateUtils.FORMAT_ABBREV_RELATIVE | DateUtils.FORMAT_ABBREV_MONTH).toString();
            } else {
                date = trackInfo.date;
            }
        }

        TextView titleText = (TextView)findViewById(R.id.title_text);
        if (titleText != null) {
            titleText.setText(title);
        }

        TextView trackText = (TextView)findViewById(R.id.track_text);
        String trackInfoText;
        if (this.trackIndex != -1 && playlist != null) {
            // Position is shown one-based; index 2 in a 10-item playlist passes 3 and 10 to the
            // x_of_y string.
            trackInfoText = getString(R.string.x_of_y, this.trackIndex + 1, playlist.size());
            if (trackText != null) {
                trackText.setText(trackInfoText);
                trackText.setVisibility(View.VISIBLE);
            }
        } else {
            if (trackText != null) {
                trackText.setVisibility(View.GONE);
            }
        }

        TextView dateText = (TextView)findViewById(R.id.date_text);
        // The date row disappears when there is no date, rather than showing an empty line.
        if (date != null && date.length() > 0) {
            if (dateText != null) {
                dateText.setText(date);
                dateText.setVisibility(View.VISIBLE);
            }
        } else {
            if (dateText != null) {
                dateText.setVisibility(View.GONE);
            }
        }

        TextView episodeDescription = (TextView) findViewById(R.id.description_text);
        if (episodeDescription != null) {
            // A missing description is replaced by the no_description string, so the text view
            // never keeps the previous track's text.
            if (description == null) {
                description = getString(R.string.no_description);
            }
            episodeDescription.setText(description);
        }

        TextView artistLabel = (TextView)findViewById(R.id.artist_heading);
        View artistLine = findViewById(R.id.artist_line);
        TextView artistName = (TextView)findViewById(R.id.artist_text);
        // With artist empty the else branch below runs, hiding the artist heading, divider line
        // and text.
        String artist = "";
        if (artist.length() > 0) {
            if (artistLabel != null) {
                artistLabel.setVisibility(View.VISIBLE);
            }
            if (artistLine != null) {
                artistLine.setVisibility(View.VISIBLE);
            }
            if (artistName != null) {
                artistName.setText(artist);
                artistName.setVisibility(View.VISIBLE);
            }
        } else {
            if (artistLabel != null) {
                artistLabel.setVisibility(View.GONE);
            }
            if (artistLine != null) {
                artistLine.setVisibility(View.GONE);
            }
            if (artistName != null) {
                artistName.setVisibility(View.GONE);
            }
        }

        // Shows the cache status only when the cache service is bound; otherwise the status text
        // keeps its current content.
        refreshCacheStatus(trackInfo.uri);

        CacheItem.CacheStatus cacheStatus = getCacheStatus(trackInfo.uri);
        // The download bar stays only while this uri is downloading; switching to any other track,
        // or to one in another state, hides it.
        if (cacheStatus != CacheItem.CacheStatus.DOWNLOADING) {
            hideDownloadProgress();
        }

        // Duration is multiplied by 1000 so the bar's range is in the same milliseconds as
        // playback positions; 90 gives a maximum of 90000. A duration of 0 or less leaves the
        // total time and maximum untouched.
        if (trackInfo.duration > 0) {
            String totalTime = FormatUtils.formatDuration(trackInfo.duration);
            SeekBar seekBar;
            setTotalTime(totalTime);
            seekBar = getSeekBar();
            if (seekBar != null) {
                seekBar.setMax(trackInfo.duration * 1000);
            }
        }

        // Restores the saved position first. syncWithService runs afterwards and, when the service
        // is playing this track, replaces it with the live position.
        restoreProgress(trackInfo.uri);

        updateGotoTrackItem();
        updateMenuItems();
        syncWithService();

        getString(R.string.Podcast_1604906307_2a9192d975_activity_title);
        new StringBuilder("Podcast (").append(ActivityUtils.getActivityTitle(this, activityId)).append(")");
    }
    /**
     * Empty and null names never match, so the "" returned by getCurrentUri when no track is shown
     * cannot be treated as the current file.
     */
    private boolean isCurrentFile(String filename) {
        return filename != null && filename.length() > 0 && filename.equals(getCurrentUri());
    }
    /**
     * Unlike resolveCacheState this returns NONE as it is, with no fallback status.
     */
    private CacheItem.CacheStatus getCacheStatus(String uri) {
        if (cacheService != null) {
            return cacheService.getStatus(uri);
        } else {
            return CacheItem.CacheStatus.NONE;
        }
    }
    private void showStatus(String status) {
        if (statusText == null) {
            statusText = (TextView)findViewById(R.id.status_text);
        }

        if (statusText != null) {
            statusText.setText(status);
        }
    }
    private void refreshCacheStatus(String uri) {
        if (cacheService != null) {
            CacheItem.CacheStatus status = cacheService.getStatus(uri);
            showCacheStatus(status);
        }
    }
    /**
     * A stored position of 0 puts the bar back to 0, so a track never played starts at 0:00.
     */
    private void restoreProgress(String uri) {
        if (cacheService != null) {
            int seekPosition = cacheService.getPosition(uri);
            if (seekPosition > 0) {
                SeekBar seekBar = getSeekBar();
                if (seekBar != null) {
                    seekBar.setProgress(seekPosition);
                    setCurrentTime(FormatUtils.formatMilliseconds(seekPosition));
                }
            } else {
                resetSeekBar();
            }
        }
    }
    /**
     * Lazy lookups for the time texts and seek bar. onStop nulls seekBar and statusText, so these
     * rebuild the references after the next start.
     */
    private void setTotalTime(String totalTime) {
        if (totalTimeText == null) {
            totalTimeText = (TextView)findViewById(R.id.time_total);
        }
        if (totalTimeText != null) {
            totalTimeText.setText(totalTime);
        }
    }
    private void setCurrentTime(String currentTime) {
        if (currentTimeText == null) {
            currentTimeText = (TextView)findViewById(R.id.time_current);
        }
        if (currentTimeText != null) {
            currentTimeText.setText(currentTime);
        }
    }
    private SeekBar getSeekBar() {
        if (seekBar == null) {
            seekBar = (SeekBar)findViewById(R.id.seekbar);
        }
        return seekBar;
    }
    /**
     * True whenever the bound service holds this playlist, whatever track it is on.
     */
    private boolean isPlayingThisTrack() {
        return audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
    }
    /**
     * Compares the playlist's own current index with the index on screen.
     */
    private boolean isSelectedTrack() {
        return playlist != null && playlist.getCurrentIndex() == trackIndex;
    }
    /**
     * Stricter than isPlayingThisTrack: the service must hold this playlist and sit on the
     * displayed index.
     */
    private boolean isCurrentPlaying() {
        return audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()) && audioService.currentIndex == trackIndex;
    }
    /**
     * Acts only when the service is on this playlist and the displayed index. The cache entry is
     * marked PAUSED before the PAUSE intent is sent, so the stored status is already updated when
     * the state broadcast arrives.
     */
    private void pausePlayback() {
        if (audioService == null || playlist == null) {
            return;
        }
        boolean isPlaying = playlist.isSamePlaylist(audioService.getPlaylist()) && audioService.currentIndex == trackIndex;
        if (isPlaying) {
            if (cacheService != null) {
                cacheService.setStatus(getCurrentUri(), CacheItem.CacheStatus.PAUSED);
            }
            Intent pauseIntent = new Intent("com.mivorio.dev468896.app500418.audio.action.PAUSE", null, getApplicationContext(), AudioService.class);
            startService(pauseIntent);
        }
    }
    /**
     * Milliseconds from the seek bar, or 0 when the bar is not in the layout.
     */
    private int getSeekPosition() {
        SeekBar seekBar = getSeekBar();
        return seekBar != null ? seekBar.getProgress() : 0;
    }
    /**
     * Uri of the displayed track, or "" when there is no playlist or no item at trackIndex.
     * Receivers compare broadcast uris against it.
     */
    private String getCurrentUri() {
        if (playlist != null) {
            AudioItem track = playlist.getItem(trackIndex);
            if (track != null) {
                return track.uri;
            }
        }

        return "";
    }
    private void hideDownloadProgress() {
        if (downloadProgressBar == null) {
            downloadProgressBar = (ProgressBar)findViewById(R.id.download_progress);
        }
        if (downloadProgressBar != null) {
            downloadProgressBar.setVisibility(View.GONE);
        }
    }
    /**
     * The "go to current track" item shows when the service holds this playlist and the playlist's
     * current index differs from the one on screen. The menu is invalidated only when visibility
     * actually changes.
     */
    private void updateGotoTrackItem() {
        if (gotoTrackItem != null) {
            boolean currentVisible = gotoTrackItem.isVisible();
            boolean newVisible = audioService != null && trackIndex != -1 && isPlayingThisTrack() && !isSelectedTrack();
            if (currentVisible != newVisible) {
                gotoTrackItem.setVisible(newVisible);
                supportInvalidateOptionsMenu();
            }
        }
    }
    /**
     * Recomputes the download, cancel and delete items and invalidates the menu once, only if at
     * least one visibility changed. Without the cache service or playlist all three are hidden.
     */
    private void updateMenuItems() {
        boolean wasStateChanged = false;
        if (cacheService != null && playlist != null) {
            String uri = getCurrentUri();
            AudioItem trackInfo = playlist.getItem(trackIndex);
            // Remote here means remote and not yet cached; a cached remote track offers neither
            // download nor cancel.
            boolean isRemote = trackInfo != null && trackInfo.isRemote() && !cacheService.isCached(uri);
            if (downloadItem != null) {
                boolean currentlyVisible = downloadItem.isVisible();
                boolean newVisible = isRemote && isDownloadable(uri);
                if (currentlyVisible != newVisible) {
                    downloadItem.setVisible(newVisible);
                    wasStateChanged = true;
                }
            }
            if (cancelDownloadItem != null) {
                boolean currentlyVisible = cancelDownloadItem.isVisible();
                boolean newVisible = isRemote && isDownloading(uri);
                if (currentlyVisible != newVisible) {
                    cancelDownloadItem.setVisible(newVisible);
                    wasStateChanged = true;
                }
            }
            if (deleteItem != null) {
                boolean currentlyVisible = deleteItem.isVisible();
                // Delete needs an item that reports itself downloadable and a cached copy in the
                // cache service.
                boolean newVisible = trackInfo != null && trackInfo.isDownloadable() && cacheService.isCached(getCurrentUri());
                if (currentlyVisible != newVisible) {
                    deleteItem.setVisible(newVisible);
                    wasStateChanged = true;
                }
            }
        } else {
            if (downloadItem != null && downloadItem.isVisible()) {
                downloadItem.setVisible(false);
                wasStateChanged = true;
            }
            if (cancelDownloadItem != null && cancelDownloadItem.isVisible()) {
                cancelDownloadItem.setVisible(false);
                wasStateChanged = true;
            }
            if (deleteItem != null && deleteItem.isVisible()) {
                deleteItem.setVisible(false);
                wasStateChanged = true;
            }
        }

        // A single invalidation covers all three items, so redundant redraws are avoided when
        // nothing changed.
        if (wasStateChanged) {
            supportInvalidateOptionsMenu();
        }
    }
    /**
     * Pulls the current state straight from the bound service, as the STATE_CHANGED receiver does
     * from broadcasts. Playing refreshes progress and stops blinking. Paused starts the blinking
     * time. Stopped rewinds the bar to 0. Preparing shows "buffering" for a remote track that is
     * not cached. Returns early when unbound.
     */
    private void syncWithService() {
        if (audioService == null) {
            return;
        }
        boolean isPlaying = audioService.isPlaying();
        updatePlayButtons(isPlaying);

        AudioService.PlaybackState playbackState = audioService.getState();
        if (playbackState == AudioService.PlaybackState.Playing) {
            updateProgressDisplay();
            stopBlinking();
            String uri = getCurrentUri();
            CacheItem.CacheStatus cacheStatus = resolveCacheState(uri, CacheItem.CacheStatus.PLAYING);
            showCacheStatus(cacheStatus);
        } else if (playbackState == AudioService.PlaybackState.Paused) {
            startBlinking();
            CacheItem.CacheStatus cacheStatus = CacheItem.CacheStatus.PAUSED;
            showCacheStatus(cacheStatus);
        } else if (playbackState == AudioService.PlaybackState.Stopped) {
            resetSeekBar();
            stopBlinking();
            String uri = getCurrentUri();
            CacheItem.CacheStatus cacheStatus = resolveCacheState(uri, CacheItem.CacheStatus.STOPPED);
            showCacheStatus(cacheStatus);
        } else if (playbackState == AudioService.PlaybackState.Preparing)  {
            stopBlinking();
            if (playlist != null) {
                AudioItem track = playlist.getItem(trackIndex);
                if (track != null && track.isRemote()) {
                    String uri = track.uri;
                    if (cacheService == null || !cacheService.isCached(uri)) {
                        String message = getString(R.string.buffering);
                        showStatus(message);
                    }
                }
            }
        }
    }
    /**
     * Puts the bar and the current-time text back at zero. The total time is left unchanged.
     */
    private void resetSeekBar() {
        if (seekBar == null) {
            seekBar = (SeekBar)findViewById(R.id.seekbar);
        }
        if (seekBar != null) {
            seekBar.setProgress(0);
        }
        String currentTime = "0:00";
        setCurrentTime(currentTime);
    }
    /**
     * Positions the seek bar from the live service when it is prepared and on this track;
     * otherwise it uses the position saved in the cache service for this uri. It also reinstalls
     * the seek listener and sets the play buttons. The seek bar is looked up fresh on each call,
     * and nothing happens without it or without the audio service.
     */
    private void updateProgressDisplay() {
        seekBar = (SeekBar)findViewById(R.id.seekbar);
        if (seekBar == null || audioService == null) {
            return;
        }

        boolean isSamePlaylist = playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()) && audioService.currentIndex == trackIndex;
        if (audioService.isPrepared() && isSamePlaylist) {
            // The service's duration replaces any maximum that showTrack derived from the playlist
            // item.
            seekBar.setMax(audioService.getDuration());

            String currentTime;
            int currentPosition = audioService.getPosition();
            if (currentPosition > 0) {
                seekBar.setProgress(currentPosition);
                currentTime = FormatUtils.formatMilliseconds(currentPosition);
            } else {
                seekBar.setProgress(0);
                currentTime = "0:00";
            }
            setCurrentTime(currentTime);

            String totalTime;
            int totalDuration = audioService.getDuration();
            if (totalDuration > 0) {
                totalTime = FormatUtils.formatMilliseconds(totalDuration);
            } else {
                totalTime = "0:00";
            }
            setTotalTime(totalTime);

            // Starts the once-a-second refresh only while audio actually plays; a paused service
            // keeps a static bar.
            if (audioService.isPlaying()) {
                seekBar.postDelayed(progressUpdater, 1000);
            }
        } else {
            // Not the live track: show the position saved for this uri so the bar reflects where
            // playback would resume. Without cache data the bar goes to 0.
            AudioItem track = null;
            if (playlist != null) {
                track = playlist.getItem(trackIndex);
            }
            if (cacheService != null && track != null) {
                int seekPosition = cacheService.getPosition(track.uri);
                String currentTime;
                if (seekPosition > 0) {
                    seekBar.setProgress(seekPosition);
                    currentTime = FormatUtils.formatMilliseconds(seekPosition);
                } else {
                    seekBar.setProgress(0);
                    currentTime = "0:00";
                }
                setCurrentTime(currentTime);
            } else {
                seekBar.setProgress(0);
            }
        }

        // A listener is installed on every call, replacing the previous one on this bar. Only user
        // drags are handled.
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Programmatic setProgress calls pass fromUser false, so position updates from the
                // service do not loop back as seeks.
                if (fromUser) {
                    if (audioService != null) {
                        // The service seeks only when it is on this playlist and index. The time
                        // text and the stored cache position still follow the drag, so the next
                        // play starts from the chosen point.
                        if (playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()) && audioService.currentIndex == trackIndex) {
                            audioService.seekTo(progress);
                        }
                        String currentTime = FormatUtils.formatMilliseconds(progress);
                        setCurrentTime(currentTime);

                        if (cacheService != null) {
                            cacheService.setPosition(getCurrentUri(), progress);
                        }
                    }
                }
            }
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        // isSamePlaylist here already includes the index check, so the pause button shows only
        // when this exact track is playing.
        boolean isPlaying = audioService != null && isSamePlaylist && audioService.isPlaying();
        updatePlayButtons(isPlaying);
    }
    /**
     * The blink timer is started only for the paused state; stopBlinking also forces the time text
     * back to visible so it does not stay hidden mid-blink.
     */
    private void startBlinking() {
        if (blinkTimer != null) {
            blinkTimer.start();
        }
    }
    private void stopBlinking() {
        // Needs currentTimeText to be set; when it has never been looked up, the timer is left
        // running.
        if (blinkTimer != null && currentTimeText != null) {
            blinkTimer.stop();
            currentTimeText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Attached to the pause button and, while playing, to the buttons container.
     */
    final class PauseClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            pausePlayback();
        }
    }

    final class PlayClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Uses the preference-derived mode, unlike context item 14, which forces STREAM.
            playWithMode(playerMode);
            getString(R.string.Podcast_1604906307_2a9192d975_activity_title);
        }
    }

    /**
     * Refreshes the bar and time text once a second. It stops rescheduling itself as soon as the
     * service is not playing, and does nothing at all when unbound or when the service is neither
     * playing nor paused.
     */
    private Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            if (seekBar == null || audioService == null) {
                return;
            }
            if (!audioService.isPlaying() && !audioService.isPaused()) {
                return;
            }
            Playlist audioServicePlaylist = audioService.getPlaylist();
            // The bar is moved only while the service is on this playlist and index, but the loop
            // keeps running while another track plays.
            boolean isMatchingPlaylist = playlist != null && playlist.isSamePlaylist(audioServicePlaylist) && audioService.currentIndex == trackIndex;

            if (isMatchingPlaylist) {
                int currentPosition = audioService.getPosition();
                String currentTime;
                if (currentPosition > 0) {
                    seekBar.setProgress(currentPosition);
                    currentTime = FormatUtils.formatMilliseconds(currentPosition);
                } else {
                    seekBar.setProgress(0);
                    currentTime = "0:00";
                }
                setCurrentTime(currentTime);
            }

            if (audioService.isPlaying()) {
                seekBar.postDelayed(progressUpdater, 1000);
            }
        }
    };

    /**
     * The service instance comes from the binder's reference. If that yields null, audioBound
     * stays false and nothing else is touched.
     */
    private ServiceConnection audioConnection = new ServiceConnection() {
        // The binder wraps the service in a reference that may already be cleared. The rest of the
        // method decides which playlist the service and this screen should share.
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            WeakBinder audioBinder = (WeakBinder)service;
            audioService = (AudioService) audioBinder.reference.get();
            if (audioService == null) {
                return;
            }
            audioBound = true;

            // Runs before the playlist hand-over, so the bar first reflects whatever the service
            // was doing when the connection arrived.
            updateProgressDisplay();

            if (playlist != null) {
                // check whether the audio service already holds another playlist
                Playlist currentPlaylist = audioService.getPlaylist();
                // An empty or missing service playlist simply receives this screen's playlist.
                if (currentPlaylist == null || currentPlaylist.size() == 0) {
                    audioService.setPlaylist(playlist);
                    audioService.playerType = 2;
                } else if (playlist.isSamePlaylist(currentPlaylist)) {
                    // Adopts the service's own instance of the same playlist, so its current index
                    // stays shared with this screen.
                    playlist = currentPlaylist;
                } else {
                    // only hand our playlist to the service when its own playlist is not active
                    AudioService.PlaybackState playbackState = currentPlaylist.state;
                    // A different playlist replaces the service's only when that playlist is not
                    // preparing, playing or paused, so opening an episode never interrupts other
                    // audio.
                    if (playbackState != AudioService.PlaybackState.Preparing && playbackState != AudioService.PlaybackState.Playing && playbackState != AudioService.PlaybackState.Paused) {
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 2;
                    }
                }

                supportInvalidateOptionsMenu();
                // The time starts blinking right after connecting when the service is paused on
                // this screen's current track, matching what syncWithService shows for a pause.
                if (audioService != null && playlist.getCurrentIndex() == trackIndex) {
                    if (audioService.state == AudioService.PlaybackState.Paused) {
                        AudioItem trackInfo = playlist.getCurrentItem();
                        if (trackInfo != null) {
                            if (trackInfo.isSameAs(audioService.getCurrentItem())) {
                                startBlinking();
                            }
                        }
                    }
                }
            } else {
                // With no playlist of its own, the screen adopts the service's playlist. This
                // requires player type 2 and a playlist whose stored activity class equals this
                // class, or whose base name is part of this class name. It then shows that
                // playlist's current track.
                Playlist currentPlaylist = audioService.getPlaylist();
                if (currentPlaylist != null && currentPlaylist.size() > 0) {
                    int playerType = audioService.getPlayerType();
                    if (playerType == 2) {
                        String episodeClassName = Podcast_1604906307_2a9192d975_Episode.this.getClass().getName();
                        String listClassName = currentPlaylist.activityClassName;
                        String listBaseClassName = currentPlaylist.activityName;
                        if (episodeClassName.equals(listClassName) || episodeClassName.contains(listBaseClassName)) {
                            playlist = currentPlaylist;
                            showTrack(playlist.getCurrentIndex());
                        }
                    }
                }
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Clears both together so any later use sees the service as absent.
            audioBound = false;
            audioService = null;
        }
    };

    private ServiceConnection cacheConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // Unlike the audio connection, cacheBound is set even when the reference yields null,
            // and the null is then handled by the check below.
            WeakBinder cacheBinder = (WeakBinder)service;
            cacheService = (AudioCacheService) cacheBinder.reference.get();
            cacheBound = true;
            if (cacheService != null) {
                String cacheFile = "audio_cache.dat";
                String cachePrefs = "Podcast_1604906307_2a9192d975_cache.dat";
                // Merges the shared cache file into the store and then switches to this podcast's
                // own file. onStart repeats the same pair when already bound, and the LOADED
                // receiver reacts to either name.
                cacheService.mergeAndDelete(cacheFile);
                cacheService.setCurrentFile(cachePrefs);
                if (playlist != null) {
                    AudioItem track = playlist.getItem(trackIndex);
                    if (track != null) {
                        refreshCacheStatus(track.uri);

                        // A saved position is restored only when the audio service is not on this
                        // track, because a live track's position comes from the service instead.
                        boolean restoreProgress = true;
                        if (audioService != null
                                && playlist.isSamePlaylist(audioService.getPlaylist())
                                && audioService.currentIndex == trackIndex) {
                            restoreProgress = false;
                        }
                        if (restoreProgress) {
                            restoreProgress(track.uri);
                        }
                    }
                    // Runs once per connection with a playlist, even when there is no item at
                    // trackIndex, so the menus reflect the newly available cache state.
                    updateMenuItems();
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
     * Each tick applies blinkVisible to the current-time text and then flips it, producing an
     * on/off blink while the timer runs.
     */
    private BlinkTimer blinkTimer = new BlinkTimer(new Runnable() {
        @Override
        public void run() {
            if (currentTimeText != null) {
                TextView target = currentTimeText;
                int visibility = blinkVisible ? View.VISIBLE : View.INVISIBLE;
                target.setVisibility(visibility);
                blinkVisible = !blinkVisible;
            }
        }
    });

    /**
     * The first argument, when not -1, is stored as the header colour and painted on the controls
     * and header layouts. The second goes to applyThemeColor, where -1 means "read it from the
     * toolbar theme".
     */
    @Override
    protected void applyColors(int prevIndex, int newIndex) {
        // set header color
        if (prevIndex != -1) {
            headerColor = prevIndex;
            LinearLayout ll = (LinearLayout)findViewById(R.id.music_controls);
            if (ll != null) {
                ll.setBackgroundColor(headerColor);
            }
            ll = (LinearLayout)findViewById(R.id.episode_header);
            if (ll != null) {
                ll.setBackgroundColor(headerColor);
            }
        }
        applyThemeColor(newIndex);
    }
    @Override
    protected boolean isHomeActivity() {
        return true;
    }
    @Override
    public String[] getActivityClasses() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }
    @Override
    protected String getActivityType() {
        return "Podcast Episode";
    }
    @Override
    protected String getActivityTitle() {
        return getString(R.string.Podcast_1604906307_2a9192d975_activity_title);
    }
    @Override
    protected boolean isAdEnabled() {
        return featureCheck.isEnabled(this, "none");
    }
    @Override
    protected void setContentLayout() {
        setContentView(R.layout.audio_episode_main);
    }
    /**
     * Loads a banner into contentAdLayout after the base class has loaded its own; onCreate loads
     * the same banner directly as well.
     */
    @Override
    public void loadAds() {
        super.loadAds();
        LinearLayout ll = (LinearLayout)findViewById(R.id.contentAdLayout);
        AdLoader.loadBanner(this, ll);

    }
    @Override
    public void onBackPressed() {
        finish();
        super.onBackPressed();
    }
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Ids 11 to 19 match the entries added in onCreateContextMenu; every handled id returns
        // true even when its precondition fails and nothing happens.
        switch(item.getItemId()) {
            // Stream entry: always STREAM mode, regardless of the preference.
            case 14:
                playWithMode(PlayerType.STREAM);
                getString(R.string.Podcast_1604906307_2a9192d975_activity_title);
                return true;
            case 15:
                playWithMode(playerMode);
                getString(R.string.Podcast_1604906307_2a9192d975_activity_title);
                return true;
            case 16:
                // Pause only when the service is on this exact track.
                if (isCurrentPlaying()) {
                    pausePlayback();
                }
                return true;
            case 17:
                // Stop goes through a STOP intent whenever the service holds this playlist,
                // whichever track it is on.
                if (isPlayingThisTrack()) {
                    Intent stopIntent = new Intent("com.mivorio.dev468896.app500418.audio.action.STOP", null, getApplicationContext(), AudioService.class);
                    startService(stopIntent);
                }
                return true;
            case 18:
                // Rewind seeks the service to 0 and zeroes the stored position of the playlist's
                // current item. The bar and text reset only when the displayed track is the one
                // playing.
                if (isPlayingThisTrack()) {
                    audioService.seekTo(0);
                    if (cacheService != null && playlist != null) {
                        AudioItem trackInfo = playlist.getCurrentItem();
                        if (trackInfo != null) {
                            int position = 0;
                            cacheService.setPosition(trackInfo.uri, position);
                        }
                    }
                    SeekBar seekBar = getSeekBar();
                    if (seekBar != null) {
                        if (isCurrentPlaying()) {
                            seekBar.setProgress(0);
                            String currentTime = "0:00";
                            setCurrentTime(currentTime);
                        }
                    }
                }
                return true;
            case 19: {
                // Delete and download call the bound cache service directly. When it is not bound
                // they fall back to intents that start AudioCacheService with the uri as FROM_URI.
                if (cacheService != null) {
                    cacheService.delete(getCurrentUri());
                } else {
                    Intent deleteIntent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                    deleteIntent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", getCurrentUri());
                    startService(deleteIntent);
                }
                return true;
            }
            case 12: {
                if (cacheService != null) {
                    cacheService.download(getCurrentUri(), false);
                } else {
                    Intent downloadIntent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                    downloadIntent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", getCurrentUri());
                    downloadIntent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY", false);
                    startService(downloadIntent);
                }
                return true;
            }
            case 13: {
                // Cancel has no intent fallback; without a bound cache service it does nothing.
                if (cacheService != null) {
                    cacheService.cancelDownload(getCurrentUri());
                }
                return true;
            }
            case 11: {
                if (playlist != null) {
                    AudioItem trackInfo = playlist.getItem(trackIndex);
                    if (trackInfo != null) {
                        // Download-and-play passes a PendingIntent built for this playlist, index
                        // and title under a fresh request code. Playback can then be launched from
                        // it after the download ends, even when this screen is gone.
                        int requestCode = RequestCodes.next();
                        PendingIntent downloadCompleteIntent = Podcast_1604906307_2a9192d975.createPlayPendingIntent(this, playlist, trackIndex, trackInfo.title, requestCode);

                        if (cacheService != null) {
                            cacheService.download(getCurrentUri(), false, true, downloadCompleteIntent);
                        } else {
                            Intent downloadIntent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                            downloadIntent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", getCurrentUri());
                            downloadIntent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY", true);
                            downloadIntent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY_INTENT", downloadCompleteIntent);
                            startService(downloadIntent);
                        }
                        getString(R.string.Podcast_1604906307_2a9192d975_activity_title);
                    }
                }
                return true;
            }
            default:
                return super.onContextItemSelected(item);
        }

    }
    /**
     * Inflates the controls, wires the play and pause buttons, resolves activityId, restores or
     * reads the track index, loads the banner, routes volume keys to the music stream and applies
     * the theme colour. Services are not bound here; onStart does that.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        broadcastManager = LocalBroadcastManager.getInstance(this);

        setActivityTitle(R.string.Podcast_1604906307_2a9192d975_activity_title);

        // The controls come from a stub. Passing -1 as inflated id keeps the inflated layout's own
        // id, so findViewById(R.id.music_controls) in applyColors finds the LinearLayout.
        ViewStub viewStub  = (ViewStub) findViewById(R.id.music_controls);
        if (viewStub != null) {
            viewStub.setLayoutResource(R.layout.episode_controls);
            viewStub.setInflatedId(-1);
            View inflated = viewStub.inflate();
            if (inflated == null) {
                viewStub.setVisibility(View.GONE);
            }
        }

        if (playButton == null) {
            playButton = (ImageButton)findViewById(R.id.play);
        }
        if (playButton != null) {
            playButton.setOnClickListener(playClickListener);
            // Registering the buttons and their container lets a long press open the context menu
            // built in onCreateContextMenu.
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

        if (activityId == -1) {
            activityId = ActivityUtils.indexOfActivityClass(this, "com.mivorio.dev468896.app500418.Podcast_1604906307_2a9192d975");
        }

        if (savedInstanceState != null) {
            // getInt returns 0 when the key is missing, so a restored bundle without "Track"
            // yields index 0.
            trackIndex = savedInstanceState.getInt("Track");
            if (playlist != null && trackIndex != -1) {
                showTrack(trackIndex);
            }
        }

        // When a playlist exists but no track is chosen, the index comes from the launching
        // intent's TRACK_INDEX extra, and the playlist is reloaded from the playlist manager.
        if (playlist != null && trackIndex == -1) {
            Intent intent = getIntent();
            if (intent != null) {
                int trackIndex = intent.getIntExtra("TRACK_INDEX", -1);
                playlist = Podcast_1604906307_2a9192d975_PlaylistManager.getCurrentPlaylist();
                showTrack(trackIndex);
            }
        }
        LinearLayout ll = (LinearLayout)findViewById(R.id.contentAdLayout);
        AdLoader.loadBanner(this, ll);
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        // -1 makes applyThemeColor read the toolbar theme's text colour.
        applyThemeColor(-1);
    }
    /**
     * Builds the long-press menu from the current cache and playback state. Nothing is added until
     * both the cache service and the playlist exist.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        if (menu == null)  return;
        menu.setHeaderTitle(R.string.audio_context_menu_title);
        if (cacheService != null && playlist != null) {
            AudioItem trackInfo = playlist.getItem(trackIndex);
            // Remote means remote and not cached. Such tracks get download, cancel, stream, pause
            // and stop entries, while cached or local tracks get play, pause and stop.
            boolean isRemote = trackInfo != null && trackInfo.isRemote() && !cacheService.isCached(getCurrentUri());
            if (isRemote) {
                // Both download entries depend on the static downloadsAllowed flag and on
                // isDownloadable.
                if (downloadsAllowed && isDownloadable(getCurrentUri())) {
                    addMenuItem(menu, 11, R.string.audio_context_menu_download_and_play);
                    addMenuItem(menu, 12, R.string.audio_context_menu_download);
                }
                if (isQueued(getCurrentUri())) {
                    addMenuItem(menu, 13, R.string.audio_context_menu_cancel_download);
                }
                String currentUri = getCurrentUri();
                boolean canStream = false;
                if (cacheService != null) {
                    CacheItem.CacheStatus status = cacheService.getStatus(currentUri);
                    // Streaming is offered only when the uri is not already streaming,
                    // downloading, downloaded, playing or paused. For example NONE, QUEUED or
                    // ERROR allow it.
                    canStream = status != CacheItem.CacheStatus.STREAMING &&
                            status != CacheItem.CacheStatus.DOWNLOADING &&
                            status != CacheItem.CacheStatus.DOWNLOADED &&
                            status != CacheItem.CacheStatus.PLAYING &&
                            status != CacheItem.CacheStatus.PAUSED;
                }
                if (canStream) {
                    addMenuItem(menu, 14, R.string.audio_context_menu_stream);
                }
                if (isCurrentPlaying() && audioService.isPlaying()) {
                    addMenuItem(menu, 16, R.string.audio_context_menu_pause);
                }
                if (isCurrentPlaying() && (audioService.isPlaying() || audioService.isPaused())) {
                    addMenuItem(menu, 17, R.string.audio_context_menu_stop);
                }
            } else {
                // When no audio service is bound, isCurrentPlaying is false, so the play entry is
                // always added.
                if (audioService == null) {
                    if (!isCurrentPlaying() || !audioService.isPlaying()) {
                        addMenuItem(menu, 15, R.string.audio_context_menu_play);
                    }
                } else {
                    if (!isCurrentPlaying() || !audioService.isPlaying())
                        addMenuItem(menu, 15, R.string.audio_context_menu_play);
                    if (isCurrentPlaying() && audioService.isPlaying())
                        addMenuItem(menu, 16, R.string.audio_context_menu_pause);
                    if (isCurrentPlaying() && (audioService.isPlaying() || audioService.isPaused()))
                        addMenuItem(menu, 17, R.string.audio_context_menu_stop);
                }
            }
            // Rewind appears only when the bar has moved past 0. The bar field can be null after
            // onStop until the next lookup.
            if (seekBar != null && seekBar.getProgress() > 0) {
                addMenuItem(menu, 18, R.string.audio_context_menu_rewind);
            }
            // Delete is offered whenever a cached copy exists, for remote and local tracks alike.
            if (cacheService.isCached(getCurrentUri())) {
                addMenuItem(menu, 19, R.string.audio_context_menu_delete);
            }

        }
    }
    /**
     * The four items are kept in fields so updateMenuItems and updateGotoTrackItem can change
     * their visibility later without searching the menu.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.podcast_episode_options_menu, menu);

        gotoTrackItem = menu.findItem(R.id.goto_current_track);
        downloadItem = menu.findItem(R.id.download);
        cancelDownloadItem = menu.findItem(R.id.cancel_download);
        deleteItem = menu.findItem(R.id.delete);

        // With sharing enabled the share item is always shown in the action bar with its icon;
        // otherwise it is removed from the menu.
        if (showShareItem) {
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
        if (blinkTimer != null) {
            blinkTimer.stop();
        }
        super.onDestroy();
    }
    /**
     * Reuses this instance for a new launch: the stored intent is replaced, a non-null playlist
     * from the playlist manager replaces the current one, and a TRACK_INDEX other than -1 is
     * shown.
     */
    @Override
    public void onNewIntent(Intent intent) {
        if (intent != null) {
            setIntent(intent);
            Playlist loadedPlaylist = Podcast_1604906307_2a9192d975_PlaylistManager.getCurrentPlaylist();
            if (loadedPlaylist != null) {
                playlist = loadedPlaylist;
            }
            int newTrackIndex = intent.getIntExtra("TRACK_INDEX", -1);
            if (newTrackIndex != -1) {
                showTrack(newTrackIndex);
            }
        }
    }
    /**
     * Share and preferences only build an intent that is started at the end. The other handled
     * items act directly and return true.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intent intent = null;
        switch (item.getItemId()) {
            case R.id.share: {
                // Starts from the screen title, which stays the text when there is no playlist.
                // With a playlist but no item at trackIndex the text is empty.
                String title = getTitle().toString();
                if (playlist != null) {
                    AudioItem item1 = playlist.getItem(trackIndex);
                    String artist, album, date, uri;
                    if (item1 != null) {
                        title = item1.title;
                        artist = item1.artist;
                        boolean hasArtist = artist != null && artist.length() > 0;
                        album = item1.album;
                        boolean hasAlbum = album != null && album.length() > 0;
                        date = item1.date;
                        boolean hasDate = date != null && date.length() > 0;
                        // Details go in parentheses, joined by ", ". Example: title "Episode 4",
                        // artist "Host", album "Season 2" and a parsable date give "Episode 4
                        // (Host, Season 2, <date>)". A date that cannot be parsed is left out; if
                        // it was the only detail the result is "Episode 4 ()".
                        if (hasArtist || hasAlbum || hasDate) {
                            title += " (";
                            if (hasArtist) {
                                title += artist;
                                if (hasAlbum) {
                                    title += ", " + album;
                                }
                                if (hasDate) {
                                    Date d = DateParser.parse(date);
                                    if (d != null) {
                                        title += ", " + DateUtils.formatDateTime(this, d.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                                    }
                                }
                            } else if (hasAlbum) {
                                title += album;
                                if (hasDate) {
                                    Date d = DateParser.parse(date);
                                    if (d != null) {
                                        title += ", " + DateUtils.formatDateTime(this, d.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                                    }
                                }
                            } else if (hasDate) {
                                Date d = DateParser.parse(date);
                                if (d != null) {
                                    title += DateUtils.formatDateTime(this, d.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                                }
                            }
                            title += ")";
                        }
                        // A space and the track's uri always follow the title, whether or not
                        // details were added.
                        title += " ";
                        uri = item1.uri;
                        title += uri;
                    } else {
                        title = "";
                    }
                }
                // The composed text is wrapped by the listening_to string and sent as plain text.
                intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.listening_to, title));
                break;
            }
            case R.id.preferences: {
                intent = new Intent(this, PodcastPreferences.class);
                break;
            }
            case R.id.download: {
                if (cacheService != null) {
                    cacheService.download(getCurrentUri(), false);
                } else {
                    Intent downloadIntent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                    downloadIntent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", getCurrentUri());
                    downloadIntent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY", false);
                    startService(downloadIntent);
                }
                return true;
            }
            case R.id.cancel_download: {
                if (cacheService != null) {
                    cacheService.cancelDownload(getCurrentUri());
                }
                return true;
            }
            case R.id.delete: {
                if (cacheService != null) {
                    cacheService.delete(getCurrentUri());
                } else {
                    Intent deleteIntent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                    deleteIntent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", getCurrentUri());
                    startService(deleteIntent);
                }
                return true;
            }
            // Jumps the screen to the playlist's current track. A toast explains when the playlist
            // has no current index or there is no playlist.
            case R.id.goto_current_track: {
                if (playlist != null) {
                    int currentTrack = playlist.getCurrentIndex();
                    if (currentTrack != -1) {
                        showTrack(currentTrack);
                        return true;
                    } else {
                        Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
                return true;
            }
            case R.id.stop: {
                if (isPlayingThisTrack()) {
                    Intent stopIntent = new Intent("com.mivorio.dev468896.app500418.audio.action.STOP", null, getApplicationContext(), AudioService.class);
                    startService(stopIntent);
                }
                return true;
            }
            case R.id.rewind: {
                // Same rewind behaviour as context item 18.
                if (isPlayingThisTrack()) {
                    audioService.seekTo(0);
                    if (cacheService != null && playlist != null) {
                        AudioItem trackInfo = playlist.getCurrentItem();
                        if (trackInfo != null) {
                            int position = 0;
                            cacheService.setPosition(trackInfo.uri, position);
                        }
                    }
                    SeekBar seekBar = getSeekBar();
                    if (seekBar != null) {
                        if (isCurrentPlaying()) {
                            seekBar.setProgress(0);
                            String currentTime = "0:00";
                            setCurrentTime(currentTime);
                        }
                    }
                }
                return true;
            }
        }
        // Only share and preferences reach here with an intent; anything unhandled goes to the
        // base class.
        if (intent != null) {
            startActivity(intent);
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }
    @Override
    public void onPause() {
        super.onPause();
    }
    /**
     * Recomputes every visibility from scratch each time the menu is prepared. Here the cancel
     * item uses isQueued, so it also shows for queued downloads, while updateMenuItems uses
     * isDownloading.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        if (gotoTrackItem != null) {
            if (playlist != null && audioService != null) {
                boolean isMatchingPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
                int currentTrack = playlist.getCurrentIndex();
                gotoTrackItem.setVisible(isMatchingPlaylist && currentTrack != -1 && currentTrack != trackIndex);
            } else {
                gotoTrackItem.setVisible(false);
            }
        }
        // Download, cancel and delete all depend on downloadsAllowed, a bound cache service and a
        // playlist; otherwise all three are hidden.
        if (downloadsAllowed && cacheService != null && playlist != null) {
            String uri = getCurrentUri();
            AudioItem audioItem = playlist.getItem(trackIndex);
            boolean isRemote = audioItem != null && audioItem.isRemote() && !cacheService.isCached(uri);
            if (downloadItem != null) {
                downloadItem.setVisible(isRemote && isDownloadable(uri));
            }
            if (cancelDownloadItem != null) {
                cancelDownloadItem.setVisible(isRemote && isQueued(uri));
            }
            if (deleteItem != null) {
                deleteItem.setVisible(audioItem != null && audioItem.isDownloadable() && cacheService.isCached(getCurrentUri()));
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
        // Read back under the same key in onCreate.
        outState.putInt("Track", trackIndex);
    }
    /**
     * Loads the playlist, shows the saved or requested track, reads the player mode, binds the
     * services, registers the broadcast receivers and refreshes the progress.
     */
    @Override
    public void onStart() {
        super.onStart();
        // The playlist manager supplies the playlist only when none is held yet, so a playlist
        // adopted from the service or from onNewIntent is kept.
        if (playlist == null) {
            playlist = Podcast_1604906307_2a9192d975_PlaylistManager.getCurrentPlaylist();
        }
        if (playlist != null) {
            // A saved index wins over the intent's TRACK_INDEX; an intent value of -1 shows
            // nothing.
            if (trackIndex != -1) {
                showTrack(trackIndex);
            } else {
                Intent intent = getIntent();
                if (intent != null) {
                    int trackIndex = intent.getIntExtra("TRACK_INDEX", -1);
                    if (trackIndex != -1) {
                        showTrack(trackIndex);
                    }
                }
            }
        }
        playerMode = PodcastPreferences.getPlayerType(this);
        // The audio service is only bound here, not started; startAudioService starts it when
        // playback is requested.
        if (!audioBound && !audioBindRequested) {
            audioBindRequested = true;
            Intent startAudioIntent = new Intent("com.mivorio.dev468896.app500418.audio.action.START", null, getApplicationContext(), AudioService.class);
            startAudioIntent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
            bindService(startAudioIntent, audioConnection, Context.BIND_AUTO_CREATE);
        }
        // The cache service is both started and bound. When already bound, only the cache file
        // switch is repeated.
        if (!cacheBound && !cacheBindRequested) {
            cacheBindRequested = true;
            Intent startCacheIntent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.START", null, getApplicationContext(), AudioCacheService.class);
            startService(startCacheIntent);
            bindService(startCacheIntent, cacheConnection, Context.BIND_IMPORTANT | Context.BIND_AUTO_CREATE);
        } else if (cacheBound) {
            if (cacheService != null) {
                String cacheFile = "audio_cache.dat";
                String cachePrefs = "Podcast_1604906307_2a9192d975_cache.dat";
                cacheService.mergeAndDelete(cacheFile);
                cacheService.setCurrentFile(cachePrefs);
            }
        }

        // Each receiver is created and registered only when its field is null. onStop unregisters
        // and nulls them, so every start registers exactly one of each with the local broadcast
        // manager.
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

        if (downloaderReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev468896.app500418.FileDownloader.broadcast.DOWNLOADED");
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

        // Uses the audio service if it is already bound; otherwise returns early and the service
        // connection refreshes the bar later.
        updateProgressDisplay();
    }
    /**
     * Releases the cache service, unbinds both connections, unregisters the receivers and drops
     * cached view references, so the next onStart rebinds and looks them up again.
     */
    @Override
    public void onStop() {
        super.onStop();

        AudioCacheService.release(this, cacheService);
        // A pending bind request is unbound too, so a connection that has not arrived yet does not
        // stay registered.
        if (audioBound || audioBindRequested) {
            unbindService(audioConnection);
            audioBound = false;
            audioBindRequested = false;
            audioService = null;
        }
        if (cacheBound) {
            unbindService(cacheConnection);
            cacheBound = false;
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
        // These fields are rebuilt lazily by their helpers after the next start.
        statusText = null;
        seekBar = null;
    }

    /**
     * Reacts to cache broadcasts. Each action except LOADED acts only when its uri extra equals
     * the displayed track's uri, so events for other episodes are ignored.
     */
    public class AudioCacheServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.LOADED".equals(action)) {
                String fileName = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FILENAME");
                // Only the shared cache file and this podcast's own file trigger a menu refresh;
                // loads of other files are ignored.
                if (fileName != null && (fileName.equals("audio_cache.dat") || fileName.equals("Podcast_1604906307_2a9192d975_cache.dat"))) {
                    updateMenuItems();
                }
            } else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.DOWNLOADING".equals(action)) {
                String fromUri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
                if (fromUri != null && fromUri.length() > 0 && fromUri.equals(getCurrentUri())) {
                    updateMenuItems();
                }
            } else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.DOWNLOADED".equals(action) || "com.mivorio.dev468896.app500418.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
                String fromUri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
                if (fromUri != null && fromUri.length() > 0 && fromUri.equals(getCurrentUri())) {
                    // Download finished or already cached: the progress bar is hidden, the menus
                    // move from download to delete, and the status shows DOWNLOADED.
                    hideDownloadProgress();
                    updateMenuItems();
                    showCacheStatus(CacheItem.CacheStatus.DOWNLOADED);
                    if (cacheService != null && playlist != null) {
                        // -1 marks "no audio service on this track". With the service on this
                        // track, the current playback position is stored together with DOWNLOADED,
                        // so a stream that was playing carries its position over to the local copy.
                        int seekPosition = -1;
                        if (isCurrentPlaying()) {
                            seekPosition = audioService.getPosition();
                        }
                        if (seekPosition != -1) {
                            CacheItem.CacheStatus cacheStatus = CacheItem.CacheStatus.DOWNLOADED;
                            cacheService.setPositionAndStatus(fromUri, seekPosition, cacheStatus);
                        } else {
                            CacheItem.CacheStatus cacheStatus = CacheItem.CacheStatus.DOWNLOADED;
                            cacheService.setStatus(fromUri, cacheStatus);
                        }
                    }
                }
            } else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.DELETED".equals(action)) {
                String fromUri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
                if (fromUri != null && fromUri.length() > 0 && fromUri.equals(getCurrentUri())) {
                    // The "deleted" notice replaces the status line at once. The delayed runnable
                    // restores PLAYING or PAUSED from the audio service, or otherwise the cache's
                    // own status, after 4.5 seconds.
                    String statusText = context.getString(R.string.status_deleted);
                    showStatus(statusText);
                    if (handler != null) {
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (audioService != null) {
                                    if (audioService.isPlaying()) {
                                        showCacheStatus(CacheItem.CacheStatus.PLAYING);
                                    } else if (audioService.isPaused()) {
                                        showCacheStatus(CacheItem.CacheStatus.PAUSED);
                                    } else if (cacheService != null) {
                                        CacheItem.CacheStatus cacheStatus = cacheService.getStatus(getCurrentUri());
                                        showCacheStatus(cacheStatus);
                                    }
                                } else if (cacheService != null) {
                                    CacheItem.CacheStatus cacheStatus = cacheService.getStatus(getCurrentUri());
                                    showCacheStatus(cacheStatus);
                                }
                                updateMenuItems();
                            }
                        }, 4500);
                    }
                    String displayString = context.getString(R.string.downloaded_file_deleted);
                    Toast.makeText(Podcast_1604906307_2a9192d975_Episode.this, displayString, Toast.LENGTH_LONG).show();
                }
            } else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.CANCELLED".equals(action)) {
                String fromUri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
                if (fromUri != null && fromUri.length() > 0 && fromUri.equals(getCurrentUri())) {
                    // Cancelled and failed downloads only update the status and menus; the stored
                    // position is left unchanged.
                    showCacheStatus(CacheItem.CacheStatus.CANCELLED);
                    updateMenuItems();
                }
            } else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.ERROR".equals(action)) {
                String fromUri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
                if (fromUri != null && fromUri.length() > 0 && fromUri.equals(getCurrentUri())) {
                    String errorText = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.ERROR_MESSAGE");
                    // A non-empty error message is shown through the error_message string;
                    // otherwise the generic ERROR label is used.
                    if (errorText != null && errorText.length() > 0) {
                        String statusText = context.getString(R.string.error_message, errorText);
                        showStatus(statusText);
                    } else {
                        showCacheStatus(CacheItem.CacheStatus.ERROR);
                    }
                    updateMenuItems();
                }
            } else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
                String filename = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FILE");
                if (filename != null && filename.length() > 0 && filename.equals(getCurrentUri())) {
                    String statusString = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.STATUS");
                    if (statusString != null) {
                        // The STATUS extra must be the exact name of a CacheStatus constant, since
                        // Enum.valueOf rejects any other string.
                        CacheItem.CacheStatus currentStatus = CacheItem.CacheStatus.valueOf(statusString);
                        showCacheStatus(currentStatus);
                        updateMenuItems();
                    }
                }
            }
        }
    }
    /**
     * Reacts to the audio service's local broadcasts about state, position, track and errors.
     */
    public class AudioServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.mivorio.dev468896.app500418.broadcast.STATE_CHANGED".equals(action)) {
                String state = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.STATE");
                int playerType = intent.getIntExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 0);
                AudioItem currentTrack = intent.getParcelableExtra("com.mivorio.dev468896.app500418.extra.CURRENT_ITEM");
                // State is mirrored only when the broadcast is for player type 2, the playlist's
                // current index is the one on screen, and the broadcast item matches that current
                // item. Any other state change resets this screen to the idle look.
                if (playerType == 2 && playlist != null && currentTrack != null
                        && playlist.getCurrentIndex() == trackIndex && currentTrack.isSameAs(playlist.getCurrentItem())) {
                    // The STATE extra must name a PlaybackState constant, since Enum.valueOf
                    // rejects anything else.
                    AudioService.PlaybackState playbackState = AudioService.PlaybackState.valueOf(state);
                    updatePlayButtons(playbackState == AudioService.PlaybackState.Playing);

                    CacheItem.CacheStatus cacheStatus;
                    if (playbackState == AudioService.PlaybackState.Playing) {
                        updateProgressDisplay();
                        stopBlinking();
                        String uri = getCurrentUri();
                        cacheStatus = resolveCacheState(uri, CacheItem.CacheStatus.PLAYING);
                        showCacheStatus(cacheStatus);
                        updateGotoTrackItem();
                    } else if (playbackState == AudioService.PlaybackState.Paused) {
                        startBlinking();
                        cacheStatus = CacheItem.CacheStatus.PAUSED;
                        showCacheStatus(cacheStatus);
                    } else if (playbackState == AudioService.PlaybackState.Stopped) {
                        resetSeekBar();
                        stopBlinking();
                        String uri = getCurrentUri();
                        cacheStatus = resolveCacheState(uri, CacheItem.CacheStatus.STOPPED);
                        showCacheStatus(cacheStatus);
                    } else if (playbackState == AudioService.PlaybackState.Preparing) {
                        stopBlinking();
                        if (playlist != null) {
                            AudioItem track = playlist.getItem(trackIndex);
                            if (track != null && track.isRemote()) {
                                String uri = track.uri;
                                if (cacheService == null || !cacheService.isCached(uri)) {
                                    String message = getString(R.string.buffering);
                                    showStatus(message);
                                }
                            }
                        }
                    }
                } else {
                    // Another track or player is active: the bar goes to 0, the play button shows
                    // and blinking stops.
                    resetSeekBar();
                    updatePlayButtons(false);
                    stopBlinking();
                }
            } else if ("com.mivorio.dev468896.app500418.broadcast.POSITION_CHANGED".equals(action)) {
                String filename = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FILE");
                // Positions for other files are ignored. A matching position moves the bar and
                // time text and is also saved in the cache service, so it can be restored later.
                if (isCurrentFile(filename)) {
                    int position = intent.getIntExtra("com.mivorio.dev468896.app500418.extra.SEEK_POSITION", 0);
                    SeekBar seekBar = getSeekBar();
                    if (seekBar != null) {
                        seekBar.setProgress(position);
                        String currentTime = FormatUtils.formatMilliseconds(position);
                        setCurrentTime(currentTime);
                    }
                    if (cacheService != null) {
                        cacheService.setPosition(filename, position);
                    }
                }
            } else if ("com.mivorio.dev468896.app500418.broadcast.TRACK_CHANGED".equals(action)) {
                int newTrackIndex = intent.getIntExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", -1);
                // Follows the service to its new track only while the service holds this playlist;
                // an index of -1 is passed on to showTrack, which ignores it when the playlist has
                // no such item.
                if (newTrackIndex != trackIndex && isPlayingThisTrack()) {
                    showTrack(newTrackIndex);
                }
            } else if ("com.mivorio.dev468896.app500418.broadcast.ERROR".equals(action)) {
                // The ERROR label is shown only while bound, whichever track the error concerns.
                if (audioService != null) {
                    showCacheStatus(CacheItem.CacheStatus.ERROR);
                }
            }
        }
    }
    /**
     * Reacts to file downloader broadcasts for the displayed uri: it shows progress, cancellation
     * and errors, and hides the progress bar once a download ends.
     */
    public class FileDownloaderReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.mivorio.dev468896.app500418.FileDownloader.broadcast.PROGRESS".equals(action)) {
                String fromUri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
                if (fromUri != null && fromUri.length() > 0 && fromUri.equals(getCurrentUri())) {
                    long progress = intent.getLongExtra("com.mivorio.dev468896.app500418.extra.PROGRESS_BYTES", 0);
                    long total = intent.getLongExtra("com.mivorio.dev468896.app500418.extra.TOTAL_BYTES", 0);
                    // With a known total the bar's maximum is the total byte count. Example: 300
                    // of 1200 bytes sets a maximum of 1200 and progress 300 and keeps the bar
                    // visible; 1200 of 1200 hides it. With total 0 only the byte count is shown.
                    if (total > 0) {
                        String statusText = context.getString(R.string.downloading_x_of_y_bytesize);
                        statusText = FormatUtils.formatByteRange(context, progress, total, statusText);
                        showStatus(statusText);
                        int progressPercent = FormatUtils.toIntExact(progress);
                        int totalPercent = FormatUtils.toIntExact(total);
                        if (downloadProgressBar == null) {
                            downloadProgressBar = (ProgressBar)findViewById(R.id.download_progress);
                        }
                        if (downloadProgressBar != null) {
                            downloadProgressBar.setMax(totalPercent);
                            downloadProgressBar.setProgress(progressPercent);
                            boolean isCompleted = progressPercent >= totalPercent;
                            downloadProgressBar.setVisibility(isCompleted ? View.GONE : View.VISIBLE);
                        }
                    } else {
                        String statusText = context.getString(R.string.downloading_x_bytesize);
                        statusText = FormatUtils.formatByteSize(context, progress, statusText);
                        showStatus(statusText);
                    }
                    updateMenuItems();
                }
            } else if ("com.mivorio.dev468896.app500418.FileDownloader.broadcast.CANCELLED".equals(action)) {
                String fromUri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
                if (fromUri != null && fromUri.length() > 0 && fromUri.equals(getCurrentUri())) {
                    // Cancellation and errors both hide the progress bar and refresh the menus so
                    // download can be offered again.
                    showCacheStatus(CacheItem.CacheStatus.CANCELLED);
                    hideDownloadProgress();
                    updateMenuItems();
                }
            } else if ("com.mivorio.dev468896.app500418.FileDownloader.broadcast.ERROR".equals(action)) {
                String fromUri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
                if (fromUri != null && fromUri.length() > 0 && fromUri.equals(getCurrentUri())) {
                    String errorText = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.ERROR_MESSAGE");
                    if (errorText != null && errorText.length() > 0) {
                        String statusText = context.getString(R.string.error_message, errorText);
                        showStatus(statusText);
                    } else {
                        showCacheStatus(CacheItem.CacheStatus.ERROR);
                    }
                    hideDownloadProgress();
                    updateMenuItems();
                }
            }
        }
    }
}
