/*
 * Shows one podcast episode from the shared playlist and controls its playback and its download to
 * the audio cache. onStart takes the playlist from the playlist manager and shows the track at
 * trackIndex or at the intent's TRACK_INDEX extra. It then binds to AudioService and
 * AudioCacheService and registers three local broadcast receivers, and onStop undoes each of these
 * steps. Clicks and menu items either call the bound service objects directly or send action
 * intents through startService. The services report back through broadcasts, which the receivers
 * match against the shown track's URI or index before updating the seek bar, status text, buttons
 * and menu items. The shared state is playlist, trackIndex and the two service references, and
 * either reference can be null at any moment, so nearly every path checks it first.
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

public class Podcast_1604926041_7645d11d31_Episode extends MivorioActivity {

    // Context menu item ids
    private static final int MENU_DOWNLOAD_AND_PLAY = 11;
    /**
     * These ids are matched directly in onContextItemSelected, and addMenuItem adds each one at
     * most once per menu.
     */
    private static final int MENU_DOWNLOAD = 12;
    private static final int MENU_CANCEL_DOWNLOAD = 13;
    private static final int MENU_STREAM = 14;
    private static final int MENU_PLAY = 15;
    private static final int MENU_PAUSE = 16;
    private static final int MENU_STOP = 17;
    private static final int MENU_REWIND = 18;
    private static final int MENU_DELETE = 19;

    /**
     * Read in onCreateContextMenu and onPrepareOptionsMenu to gate the download entries;
     * updateCacheMenuItems does not read it.
     */
    private static boolean allowCacheDownload = true;

    /**
     * Filled from the WeakBinder reference in audioConnection and set back to null on disconnect
     * or in onStop, so every use is preceded by a null check or by a helper that includes one.
     */
    private AudioService audioService;
    private AudioServiceReceiver audioReceiver;
    private FileDownloaderReceiver fileDownloaderReceiver;
    /**
     * audioBinding is set when bindService is requested and is cleared only in onStop, so onStart
     * never issues a second bind while a connection is pending, and onStop unbinds when either
     * flag is set.
     */
    private boolean audioBound;
    private boolean audioBinding;

    /**
     * Bound in onStart; while it is null the status and menu helpers fall back to NONE, false or
     * hidden items.
     */
    private AudioCacheService audioCacheService;
    private AudioCacheServiceReceiver cacheReceiver;
    /**
     * onStop unbinds the cache connection only when cacheBound is set, and it clears both flags at
     * that point.
     */
    private boolean cacheBound;
    private boolean cacheBinding;

    /**
     * Obtained in onCreate, before onStart uses it to register the three receivers and onStop uses
     * it to unregister them.
     */
    private LocalBroadcastManager localBroadcastManager;

    /**
     * Comes from the playlist manager, or is replaced by the service's own instance when
     * isSamePlaylist matches, so that currentIndex and state are read from the object the service
     * advances.
     */
    private Playlist playlist;

    /**
     * These are captured in onCreateOptionsMenu and stay null until the menu exists, which is why
     * every updater checks them before toggling visibility.
     */
    private MenuItem gotoCurrentItem;
    private MenuItem downloadItem;
    private MenuItem cancelDownloadItem;
    private MenuItem deleteItem;

    /**
     * These views are looked up lazily by findViewById; onStop clears statusText and seekBar so
     * they are looked up again after a restart.
     */
    private SeekBar seekBar;
    private TextView currentTimeView;
    private TextView totalTimeView;
    private TextView statusText;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private View buttonsView;
    private ProgressBar downloadProgress;
    /**
     * Set only by applyColors(int, int) when it receives a background other than -1, and then
     * painted on the controls and header layouts.
     */
    private int headerColor;
    /**
     * The default tint for the buttons and status texts; applyColors(-1) keeps this value when no
     * toolbar theme attribute is found.
     */
    private int statusColor = 0xDFFFFFFF;

    /**
     * Flipped on each blink tick, so the time text alternates between visible and invisible.
     */
    private boolean blinkVisible;
    /**
     * Used by the DELETED cache broadcast to show the normal status again after a delay.
     */
    private final Handler handler = new Handler();

    /**
     * -1 means no episode is shown. showTrack changes it only when the playlist has an item at the
     * requested index, and it is saved and restored under the "Track" key.
     */
    private int trackIndex = -1;
    /**
     * Nothing in this class changes this flag, so onCreateOptionsMenu keeps the share item and
     * pins it to the action bar.
     */
    private boolean shareEnabled = true;
    /**
     * Found in onCreate by class name through ActivityUtils, and -1 until that lookup runs.
     */
    int activityIndex = -1;

    /**
     * Replaced in onStart with the value from PodcastPreferences. The play button and MENU_PLAY
     * use it, while MENU_STREAM always passes STREAM.
     */
    private PlayerType playerType = PlayerType.STREAM;
    /**
     * Static, so all instances of this activity share a single helper.
     */
    private static MivorioActivity.AdHelper adHelper = new MivorioActivity.AdHelper();
    /**
     * Both listeners are created once; setPlayPauseVisible switches which one the buttons
     * container uses, so tapping the container pauses while playing and plays otherwise.
     */
    private PlayClickListener playClickListener = new PlayClickListener();
    private PauseClickListener pauseClickListener = new PauseClickListener();

    private ServiceConnection audioConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName className, IBinder binder) {
            // The binder is a WeakBinder whose referent may already be gone; in that case the
            // method returns without marking the service bound.
            audioService = (AudioService) ((WeakBinder) binder).reference.get();
            if (null == audioService) {
                return;
            }
            audioBound = true;
            // The seek bar is refreshed first, so the bar shows the service's position as soon as
            // the connection exists.
            updateSeekBar();

            // When this activity already holds a playlist, it is reconciled with the service's
            // playlist before anything else is shown.
            if (playlist != null) {

                Playlist pl = audioService.getPlaylist();
                // An empty service takes over this playlist. Player type 2 is the same value sent
                // as PLAYER_TYPE in every intent here, and AudioServiceReceiver checks for it.
                if ((pl == null) || (pl.size() == 0)) {
                    audioService.setPlaylist(playlist);
                    audioService.playerType = 2;
                } else {
                    // If both sides hold the same playlist, the service's instance is adopted, so
                    // the current index shown here follows the service.
                    if (playlist.isSamePlaylist(pl)) {
                        playlist = pl;
                    } else {
                        // A different playlist replaces the service's one only when the service is
                        // not preparing, playing or paused, which leaves active playback of
                        // another playlist untouched.
                        if ((pl.state != PlaybackState.Preparing)
                                && (pl.state != PlaybackState.Playing)
                                && (pl.state != PlaybackState.Paused)) {
                            audioService.setPlaylist(playlist);
                            audioService.playerType = 2;
                        }
                    }
                }
                // The options menu is rebuilt because the visibility of the goto item depends on
                // the newly bound service.
                Podcast_1604926041_7645d11d31_Episode.this.supportInvalidateOptionsMenu();
                // Blinking starts when the shown track is both the playlist's current item and the
                // service's paused item; for example, trackIndex 3 with current index 3 in the
                // Paused state makes the time text blink.
                if ((audioService != null) && (playlist.getCurrentIndex() == trackIndex) && (audioService.state == PlaybackState.Paused)) {
                    AudioItem nowPlaying = playlist.getCurrentItem();
                    if ((nowPlaying != null) && (nowPlaying.isSameAs(audioService.getCurrentItem()))) {
                        startBlink();
                    }
                }

            } else {
                // With no playlist of its own, the activity adopts the service's playlist, but
                // only if it is non-empty, uses player type 2 and was recorded for this activity
                // class. The episode at that playlist's current index is then shown.
                Playlist pl = audioService.getPlaylist();
                if ((pl != null) && (pl.size() > 0) && (audioService.getPlayerType() == 2)) {
                    String className1 = Podcast_1604926041_7645d11d31_Episode.this.getClass().getName();
                    // The playlist matches when its recorded class name equals this class's name,
                    // or when this class's name contains the recorded activity name.
                    if (className1.equals(pl.activityClassName) || className1.contains(pl.activityName)) {
                        playlist = pl;
                        Podcast_1604926041_7645d11d31_Episode.this.showTrack(playlist.getCurrentIndex());
                    }
                }
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            // Only the references are cleared; audioBinding keeps its value, so onStop still calls
            // unbindService.
            audioBound = false;
            audioService = null;
        }
    };

    private ServiceConnection cacheConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName className, IBinder binder) {
            // cacheBound is set even when the weak reference has been cleared, so onStop still
            // unbinds in that case.
            audioCacheService = (AudioCacheService) ((WeakBinder) binder).reference.get();
            cacheBound = true;
            if (null != audioCacheService) {
                // The shared cache file is merged and deleted before this activity's own cache
                // file is made current. onStart repeats both calls when it finds the service
                // already bound.
                audioCacheService.mergeAndDelete("audio_cache.dat");
                audioCacheService.setCurrentFile("Podcast_1604926041_7645d11d31_cache.dat");

                if (playlist != null) {
                    // For the shown track this displays its cache status. It also restores the
                    // stored position onto the seek bar, unless the audio service is on this very
                    // track, in which case updateSeekBar and progressUpdater own the bar.
                    AudioItem item = playlist.getItem(trackIndex);
                    if (item != null) {
                        updateCacheStatus(item.uri);
                        if ((audioService == null) || !(playlist.isSamePlaylist(audioService.getPlaylist()) && (audioService.currentIndex == trackIndex))) {
                            updateCacheProgress(item.uri);
                        }
                    }
                    // The download, cancel and delete items depend on the cache service, so they
                    // are recomputed now that it exists.
                    updateCacheMenuItems();
                }
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            cacheBound = false;
            audioCacheService = null;
        }
    };

    // Toggles the current time text on and off while playback is paused
    private BlinkTimer blinkHelper = new BlinkTimer(new Runnable() {
        @Override
        public void run() {
            // The null check lets a tick that fires before the time view has been looked up do
            // nothing.
            if (currentTimeView != null) {
                currentTimeView.setVisibility(blinkVisible ? View.VISIBLE : View.INVISIBLE);
                blinkVisible = !blinkVisible;
            }
        }
    });

    // Updates the seek bar once a second while audio is playing
    private Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            // The loop runs only while the service is playing or paused. Pausing ends it after one
            // last update, because it reposts itself only while playing, and updateSeekBar starts
            // it again.
            if ((seekBar != null) && (audioService != null) && (audioService.isPlaying() || audioService.isPaused())) {
                // Only the shown track moves the bar; when another track plays, the loop keeps
                // running without changing this screen.
                boolean current = ((playlist != null) && playlist.isSamePlaylist(audioService.getPlaylist()) && (audioService.currentIndex == trackIndex));
                if (current) {
                    int position = audioService.getPosition();
                    // Positions are in milliseconds; for example, 65000 sets progress to 65000 and
                    // shows it formatted, while 0 or a negative value shows "0:00".
                    if (position > 0) {
                        seekBar.setProgress(position);
                        showCurrentTime(FormatUtils.formatMilliseconds(position));
                    } else {
                        seekBar.setProgress(0);
                        showCurrentTime("0:00");
                    }
                }
                if (audioService.isPlaying()) {
                    seekBar.postDelayed(progressUpdater, 1000L);
                }
            }
        }
    };

    /**
     * False when the cache service is unbound. Otherwise any status other than QUEUED,
     * DOWNLOADING, DOWNLOADED or PLAYING allows a new download, so NONE, CANCELLED and ERROR all
     * return true.
     */
    private boolean isDownloadable(String url) {
        if (audioCacheService == null) {
            return false;
        } else {
            CacheStatus status = audioCacheService.getStatus(url);
            return ((status != CacheStatus.QUEUED) && (status != CacheStatus.DOWNLOADING) && (status != CacheStatus.DOWNLOADED) && (status != CacheStatus.PLAYING));
        }
    }

    /**
     * Only DOWNLOADING counts; updateCacheMenuItems uses this to decide whether the cancel item is
     * shown.
     */
    private boolean isDownloading(String url) {
        if (audioCacheService == null) {
            return false;
        } else {
            CacheStatus status = audioCacheService.getStatus(url);
            return (status == CacheStatus.DOWNLOADING);
        }
    }

    /**
     * QUEUED counts as well as DOWNLOADING, so the context menu and onPrepareOptionsMenu offer
     * cancel while a download is still waiting.
     */
    private boolean isQueued(String url) {
        if (audioCacheService == null) {
            return false;
        } else {
            CacheStatus status = audioCacheService.getStatus(url);
            return ((status == CacheStatus.QUEUED) || (status == CacheStatus.DOWNLOADING));
        }
    }

    /**
     * A null or empty URL never matches, so a broadcast without a file cannot match the empty
     * string that getCurrentUrl returns when no track is shown.
     */
    private boolean isCurrentUrl(String url) {
        return ((url != null) && (url.length() > 0) && (url.equals(getCurrentUrl())));
    }

    /**
     * Returns an empty string when there is no playlist or when getItem gives no item for
     * trackIndex, for example while trackIndex is -1.
     */
    private String getCurrentUrl() {
        String uri = "";
        if (playlist != null) {
            AudioItem item = playlist.getItem(trackIndex);
            if (item != null) {
                uri = item.uri;
            }
        }
        return uri;
    }

    /**
     * NONE stands in for an unbound cache, which resolveCacheStatus then replaces with its
     * default.
     */
    private CacheStatus getCacheStatus(String url) {
        if (audioCacheService == null) {
            return CacheStatus.NONE;
        } else {
            return audioCacheService.getStatus(url);
        }
    }

    /**
     * The goto item is visible only when the service is bound, a track is shown, the service holds
     * this playlist and the playlist's current track differs from the shown one. The menu is
     * invalidated only when the visibility actually changes.
     */
    private void updateGotoItem() {
        if (gotoCurrentItem != null) {
            boolean visible = gotoCurrentItem.isVisible();
            boolean newVisible = ((audioService != null) && (trackIndex != -1) && isPlaylistPlaying() && !isCurrentTrackSelected());
            if (visible != newVisible) {
                gotoCurrentItem.setVisible(newVisible);
                supportInvalidateOptionsMenu();
            }
        }
    }

    /**
     * True when the service is on this playlist at this index. It does not check the playback
     * state, so callers add isPlaying or isPaused where that matters, and a true result implies
     * that audioService is non-null.
     */
    private boolean isCurrentTrackPlaying() {
        return ((audioService != null) && (playlist != null) && (playlist.isSamePlaylist(audioService.getPlaylist())) && (audioService.currentIndex == trackIndex));
    }

    /**
     * Compares the playlist's own current index, without consulting the service.
     */
    private boolean isCurrentTrackSelected() {
        return ((playlist != null) && (playlist.getCurrentIndex() == trackIndex));
    }

    /**
     * True whenever the service holds this playlist, whichever track it is on.
     */
    private boolean isPlaylistPlaying() {
        return ((audioService != null) && (playlist != null) && (playlist.isSamePlaylist(audioService.getPlaylist())));
    }

    /**
     * Without the cache service or a playlist, all three items are hidden. Otherwise a remote,
     * uncached item counts as scheduled for caching, and the menu is invalidated once at the end
     * if any item changed.
     */
    private void updateCacheMenuItems() {
        boolean changed = false;
        if ((audioCacheService == null) || (playlist == null)) {
            if ((downloadItem != null) && downloadItem.isVisible()) {
                downloadItem.setVisible(false);
                changed = true;
            }
            if ((cancelDownloadItem != null) && cancelDownloadItem.isVisible()) {
                cancelDownloadItem.setVisible(false);
                changed = true;
            }
            if ((deleteItem != null) && deleteItem.isVisible()) {
                deleteItem.setVisible(false);
                changed = true;
            }
        } else {
            String uri = getCurrentUrl();
            // For example, a remote URL that is not cached, with status NONE, shows download and
            // hides cancel and delete, while a cached remote URL shows only delete.
            boolean scheduledForCaching = false;
            AudioItem item = playlist.getItem(trackIndex);
            if ((item != null) && item.isRemote()) {
                if (!audioCacheService.isCached(uri)) {
                    scheduledForCaching = true;
                }
            }
            if (downloadItem != null) {
                boolean visible = downloadItem.isVisible();
                boolean newVisible = (scheduledForCaching && isDownloadable(uri));
                if (visible != newVisible) {
                    downloadItem.setVisible(newVisible);
                    changed = true;
                }
            }
            if (cancelDownloadItem != null) {
                boolean visible = cancelDownloadItem.isVisible();
                boolean newVisible = (scheduledForCaching && isDownloading(uri));
                if (visible != newVisible) {
                    cancelDownloadItem.setVisible(newVisible);
                    changed = true;
                }
            }
            if (deleteItem != null) {
                boolean visible = deleteItem.isVisible();
                boolean newVisible = ((item != null) && item.isRemote() && audioCacheService.isCached(getCurrentUrl()));
                if (visible != newVisible) {
                    deleteItem.setVisible(newVisible);
                    changed = true;
                }
            }
        }
        if (changed) {
            supportInvalidateOptionsMenu();
        }
    }

    /**
     * The text view is looked up lazily, so calls made before the layout has this view do nothing.
     */
    private void showStatusText(String message) {
        if (statusText == null) {
            statusText = (TextView) findViewById(R.id.status_text);
        }
        if (statusText != null) {
            statusText.setText(message);
        }
    }

    private void showCacheStatus(CacheStatus status) {
        if (statusText == null) {
            statusText = (TextView) findViewById(R.id.status_text);
        }

        if (statusText != null) {
            // STOPPED and READY clear the line; every other status shows its localized label.
            if ((status == CacheStatus.STOPPED) || (status == CacheStatus.READY)) {
                statusText.setText("");
            } else {
                String statusString = status.getLabel(this);
                statusText.setText(statusString);
            }
        }
    }

    private void showCurrentTime(String time) {
        if (currentTimeView == null) {
            currentTimeView = (TextView) findViewById(R.id.time_current);
        }
        if (currentTimeView != null) {
            currentTimeView.setText(time);
        }
    }

    private void showTotalTime(String time) {
        if (totalTimeView == null) {
            totalTimeView = (TextView) findViewById(R.id.time_total);
        }
        if (totalTimeView != null) {
            totalTimeView.setText(time);
        }
    }

    /**
     * An index with no item is ignored, and trackIndex and the screen then keep their previous
     * values. Otherwise every detail view, the cache state, the seek bar and the menus are
     * refreshed for the new track.
     */
    private void showTrack(int index) {
        if (playlist != null) {
            AudioItem item = playlist.getItem(index);
            if (item != null) {
                trackIndex = index;
                String title = item.title;
                String description = item.description;

                // Date
                String dateString = "";
                // A date the parser understands is shown as a span relative to now with minute
                // resolution and abbreviated units. A date it cannot parse is shown as the raw
                // string, and an empty date hides the date view.
                if ((item.date != null) && (item.date.length() > 0)) {
                    Date d = DateParser.parse(item.date);
                    Date now = new Date();
                    if (d != null) {
                        dateString = DateUtils.getRelativeTimeSpanString(d.getTime(),
                                now.getTime(),
                                DateUtils.MINUTE_IN_MILLIS,
                                DateUtils.FORMAT_ABBREV_RELATIVE | DateUtils.FORMAT_ABBREV_MONTH).toString();
                    } else {
                        dateString = item.date;
                    }
                }

                TextView titleText = (TextView) findViewById(R.id.title_text);
                if (titleText != null) {
                    titleText.setText(title);
                }

                // Track number
                TextView trackText = (TextView) findViewById(R.id.track_text);
                if ((trackIndex != -1) && (playlist != null)) {
                    // The track label is 1-based; for example, index 4 in a playlist of 10 items
                    // is passed as 5 and 10 to the x_of_y string.
                    String trackString = getString(R.string.x_of_y, trackIndex + 1, playlist.size());
                    if (trackText != null) {
                        trackText.setText(trackString);
                        trackText.setVisibility(View.VISIBLE);
                    }
                } else if (trackText != null) {
                    trackText.setVisibility(View.GONE);
                }

                TextView dateText = (TextView) findViewById(R.id.date_text);
                if ((dateString != null) && (dateString.length() > 0)) {
                    if (dateText != null) {
                        dateText.setText(dateString);
                        dateText.setVisibility(View.VISIBLE);
                    }
                } else if (dateText != null) {
                    dateText.setVisibility(View.GONE);
                }

                TextView descriptionText = (TextView) findViewById(R.id.description_text);
                if (descriptionText != null) {
                    // A null description shows the no_description text, while an empty one is
                    // shown as it is.
                    descriptionText.setText(description == null ? getString(R.string.no_description) : description);
                }

                TextView artistHeadingText = (TextView) findViewById(R.id.artist_heading);
                View artistLineView = findViewById(R.id.artist_line);
                TextView artistText = (TextView) findViewById(R.id.artist_text);
                String artistNameText = "";
                if (artistNameText.length() > 0) {
                    if (artistHeadingText != null) {
                        artistHeadingText.setVisibility(View.VISIBLE);
                    }
                    if (artistLineView != null) {
                        artistLineView.setVisibility(View.VISIBLE);
                    }
                    if (artistText != null) {
                        artistText.setText(artistNameText);
                        artistText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (artistHeadingText != null) {
                        artistHeadingText.setVisibility(View.GONE);
                    }
                    if (artistLineView != null) {
                        artistLineView.setVisibility(View.GONE);
                    }
                    if (artistText != null) {
                        artistText.setVisibility(View.GONE);
                    }
                }

                String mediaUrl = item.uri;
                // The download bar stays up only if this URL is still downloading; PROGRESS
                // broadcasts keep it updated from then on.
                updateCacheStatus(mediaUrl);

                if (getCacheStatus(mediaUrl) != CacheStatus.DOWNLOADING) {
                    hideDownloadProgress();
                }

                // The item duration is in seconds and the bar works in milliseconds; for example,
                // 1800 gives a maximum of 1800000. A duration of 0 leaves the total time and
                // maximum from the previous track.
                if (item.duration > 0) {
                    showTotalTime(FormatUtils.formatDuration(item.duration));
                    if (getSeekBar() != null) {
                        seekBar.setMax(item.duration * 1000);
                    }
                }

                // The stored position is restored after the maximum is set, so that setProgress is
                // not clamped by the old maximum.
                updateCacheProgress(mediaUrl);

                updateGotoItem();
                updateCacheMenuItems();
                updatePlaybackState();

                getString(R.string.Podcast_1604926041_7645d11d31_activity_title);
                new StringBuilder("Podcast (").append(ActivityUtils.getActivityTitle(this, activityIndex)).append(")");
            }
        }
    }

    /**
     * The bar is looked up lazily and hidden with GONE, so it takes no space until a PROGRESS
     * broadcast shows it again.
     */
    private void hideDownloadProgress() {
        if (downloadProgress == null) {
            downloadProgress = (ProgressBar) findViewById(R.id.download_progress);
        }
        if (downloadProgress != null) {
            downloadProgress.setVisibility(View.GONE);
        }
    }

    /**
     * Callers read the seekBar field directly after this call, relying on this method to have
     * assigned it.
     */
    private SeekBar getSeekBar() {
        if (seekBar == null) {
            seekBar = (SeekBar) findViewById(R.id.seekbar);
        }
        return seekBar;
    }

    /**
     * Returns 0 when the bar is missing. The result is used as SEEK_TO and as the stored position,
     * so playback starts where the bar sits.
     */
    private int getSeekProgress() {
        int progress = 0;
        if (getSeekBar() != null) {
            progress = seekBar.getProgress();
        }
        return progress;
    }

    /**
     * Acts only when the service is on this playlist at this track. The cache status is set to
     * PAUSED first, and the PAUSE intent follows; the buttons change later, when the STATE_CHANGED
     * broadcast arrives.
     */
    private void pausePlayback() {
        if ((audioService != null) && (playlist != null)) {
            boolean isPlaying = ((playlist.isSamePlaylist(audioService.getPlaylist())) && (audioService.currentIndex == trackIndex));
            if (isPlaying) {
                if (audioCacheService != null) {
                    audioCacheService.setStatus(getCurrentUrl(), CacheStatus.PAUSED);
                }
                Intent intent = new Intent("com.mivorio.dev468896.app500418.audio.action.PAUSE", null, getApplicationContext(), AudioService.class);
                startService(intent);
            }
        }
    }

    /**
     * Does nothing unless trackIndex is valid. A bound service first receives this playlist with
     * autoplay. Local files and assets play directly. Remote items play from the cache when
     * cached, stream when the player type is STREAM, and otherwise are downloaded so they play
     * when the download finishes.
     */
    private void playEpisode(PlayerType playerType) {

        if ((playlist != null) && playlist.isValidIndex(trackIndex)) {
            String uri;
            Intent intent;
            int seekTo;

            if (audioService != null) {
                audioService.setPlaylist(playlist);
                audioService.playerType = 2;
                audioService.setAutoPlay(true);
            }
            AudioItem item = playlist.getItem(trackIndex);
            if (item != null) {
                if (!item.isLocalFile() && !item.isAsset()) {
                    if (!item.isLiveStream() && item.isRemote()) {
                        // Remote items need the cache service to find out whether a cached copy
                        // exists, so the user gets an error toast instead of playback.
                        if (audioCacheService == null) {
                            Toast.makeText(this, R.string.error_unable_to_access_cache, Toast.LENGTH_LONG).show();
                        } else if (audioCacheService.isCached(item.uri)) {

                            // Already in the cache, play the cached file
                            intent = new Intent("com.mivorio.dev468896.app500418.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
                            intent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", trackIndex);
                            intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
                            // The bar's position goes into the intent and into the cache record,
                            // so both the service and a later visit start at the same point.
                            seekTo = getSeekProgress();
                            intent.putExtra("com.mivorio.dev468896.app500418.extra.SEEK_TO", seekTo);
                            audioCacheService.setPosition(item.uri, seekTo);
                            // The label is STREAMING only if the service is already streaming this
                            // same URL; otherwise the cached copy is reported as PLAYING.
                            showCacheStatus((audioService != null) && isCurrentUrl(audioService.getCurrentItem().uri) && (audioService.isStreaming()) ? CacheStatus.STREAMING : CacheStatus.PLAYING);
                            startAudioService(intent);

                        } else if (playerType == PlayerType.STREAM) {

                            // Start audio service (if necessary) and stream file
                            intent = new Intent("com.mivorio.dev468896.app500418.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
                            intent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", trackIndex);
                            intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
                            seekTo = getSeekProgress();
                            intent.putExtra("com.mivorio.dev468896.app500418.extra.SEEK_TO", seekTo);
                            audioCacheService.setPosition(item.uri, seekTo);
                            // This is the reverse of the cached branch: PLAYING is shown only if
                            // the service already plays this URL from a local file.
                            showCacheStatus((audioService != null) && isCurrentUrl(audioService.getCurrentItem().uri) && (audioService.isPlayingLocalFile()) ? CacheStatus.PLAYING : CacheStatus.STREAMING);
                            startAudioService(intent);

                        } else if (isDownloadable(item.uri)) {
                            // Download the file to the cache and play it when done
                            uri = item.uri;
                            if ((uri != null) && (uri.length() > 0)) {
                                // The position is stored before the download starts. The second
                                // argument is true here, whereas the plain download menu item
                                // passes false.
                                if (StorageUtils.isStorageAvailable()) {
                                    audioCacheService.setPosition(item.uri, getSeekProgress());
                                    if (!audioCacheService.download(uri, true)) {
                                        Toast.makeText(this, R.string.error_unable_to_start_download, Toast.LENGTH_LONG).show();
                                    }
                                } else {
                                    Toast.makeText(this, R.string.error_external_storage_not_available, Toast.LENGTH_LONG).show();
                                }
                            }
                        }
                    }

                } else {

                    // Start audio service (if necessary) and play local file
                    intent = new Intent("com.mivorio.dev468896.app500418.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
                    intent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", trackIndex);
                    intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
                    seekTo = getSeekProgress();
                    intent.putExtra("com.mivorio.dev468896.app500418.extra.SEEK_TO", seekTo);
                    // Local files do not depend on the cache, so the position is stored only when
                    // the cache service is bound.
                    if (audioCacheService != null) {
                        audioCacheService.setPosition(item.uri, seekTo);
                    }
                    showCacheStatus(CacheStatus.PLAYING);
                    startAudioService(intent);
                }
            }
        }
    }

    /**
     * startService keeps the service running after this activity unbinds. When the activity is
     * already bound, only the seek bar needs a refresh; otherwise it binds with the same intent
     * and marks the bind as pending.
     */
    private void startAudioService(Intent intent) {
        startService(intent);

        if (audioBound) {
            updateSeekBar();
        } else {
            audioBinding = true;
            bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
        }
    }

    /**
     * With the cache unbound, nothing happens and the status line keeps its previous text.
     */
    private void updateCacheStatus(String url) {
        if (audioCacheService != null) {
            CacheStatus status = audioCacheService.getStatus(url);
            showCacheStatus(status);
        }
    }

    /**
     * Only the progress is reset; the maximum and the total time are left as they are.
     */
    private void resetSeekBar() {
        if (seekBar == null) {
            seekBar = (SeekBar) findViewById(R.id.seekbar);
        }

        if (seekBar != null) {
            seekBar.setProgress(0);
        }

        showCurrentTime("0:00");
    }

    /**
     * Positive positions are applied. Zero puts the bar back to the start.
     */
    private void updateCacheProgress(String url) {
        // Nothing happens without the cache service. A negative stored position also resets the
        // bar; for example, 30000 sets progress to 30000, while 0 shows "0:00".
        if (audioCacheService != null) {
            int progress = audioCacheService.getPosition(url);
            if ((progress > 0) && (getSeekBar() != null)) {
                seekBar.setProgress(progress);
                String positionText = FormatUtils.formatMilliseconds(progress);
                showCurrentTime(positionText);
            } else {
                resetSeekBar();
            }
        }
    }

    /**
     * The bar is always looked up again here. It takes its position from the service when the
     * service is prepared and on this track, and from the cache's stored position otherwise. The
     * listener and the button state are installed only when both the bar and the service exist.
     */
    private void updateSeekBar() {
        seekBar = (SeekBar) findViewById(R.id.seekbar);
        if ((seekBar != null) && (audioService != null)) {

            boolean current = (((playlist != null) && (playlist.isSamePlaylist(audioService.getPlaylist()))) && (audioService.currentIndex == trackIndex));

            if (audioService.isPrepared() && current) {
                // The service duration sets the maximum here, in milliseconds, and replaces the
                // seconds-based value that showTrack set.
                seekBar.setMax(audioService.getDuration());
                String currentTime = "0:00";
                int seekPosition = audioService.getPosition();
                if (seekPosition > 0) {
                    seekBar.setProgress(seekPosition);
                    currentTime = FormatUtils.formatMilliseconds(seekPosition);
                } else {
                    seekBar.setProgress(0);
                }
                showCurrentTime(currentTime);
                int duration = audioService.getDuration();
                String totalTime = "0:00";
                if (duration > 0) {
                    totalTime = FormatUtils.formatMilliseconds(duration);
                }
                showTotalTime(totalTime);

                if (audioService.isPlaying()) {
                    // This starts the one-second progressUpdater loop, which keeps itself going
                    // while the service plays.
                    seekBar.postDelayed(progressUpdater, 1000);
                }

            } else {
                // When the service is not on this track, the bar shows the position saved in the
                // cache for the shown item and keeps the maximum that showTrack set.
                AudioItem item = null;
                if (playlist != null) {
                    item = playlist.getItem(trackIndex);
                }

                if ((audioCacheService != null) && (item != null)) {
                    int seekPosition = audioCacheService.getPosition(item.uri);
                    String currentTime = "0:00";
                    if (seekPosition > 0) {
                        seekBar.setProgress(seekPosition);
                        currentTime = FormatUtils.formatMilliseconds(seekPosition);
                    } else {
                        seekBar.setProgress(0);
                    }
                    showCurrentTime(currentTime);

                } else {
                    seekBar.setProgress(0);
                }
            }

            seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // Only drags by the user act. The service seeks only when it is on this track,
                    // but the time text and the cache's stored position always follow the drag, so
                    // the next play starts from there.
                    if ((fromUser) && (audioService != null)) {
                        boolean current = ((playlist != null) && (playlist.isSamePlaylist(audioService.getPlaylist())) && (audioService.currentIndex == trackIndex));
                        if (current) {
                            audioService.seekTo(progress);
                        }
                        String currentTime = FormatUtils.formatMilliseconds(progress);
                        showCurrentTime(currentTime);
                        if (audioCacheService != null) {
                            audioCacheService.setPosition(getCurrentUrl(), progress);
                        }
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                }
            });

            // Update media control buttons
            boolean playing = ((audioService.isPlaying()) && (current));
            setPlayPauseVisible(playing);
        }
    }

    /**
     * An id that is already in the menu is not added again, so overlapping conditions in
     * onCreateContextMenu produce one entry.
     */
    private static void addMenuItem(ContextMenu menu, int id, int titleRes) {
        MenuItem existing = menu.findItem(id);
        if (existing == null) {
            menu.add(Menu.NONE, id, 0, titleRes);
        }
    }

    /**
     * Exactly one of the play and pause buttons is visible. The container's click listener is set
     * to match, so a tap on the container does the same as the visible button.
     */
    private void setPlayPauseVisible(boolean playing) {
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
     * Mirrors the STATE_CHANGED handling of AudioServiceReceiver but reads the state from the
     * bound service. With no service bound, it does nothing.
     */
    private void updatePlaybackState() {
        if (audioService != null) {
            boolean playing = (audioService.isPlaying());
            setPlayPauseVisible(playing);
            PlaybackState playbackState = audioService.getState();
            if (playbackState == PlaybackState.Playing) {
                updateSeekBar();
                stopBlink();
                // A stored cache status such as DOWNLOADED is shown in preference to the generic
                // PLAYING label.
                showCacheStatus(resolveCacheStatus(getCurrentUrl(), CacheStatus.PLAYING));
            } else if (playbackState == PlaybackState.Paused) {
                startBlink();
                showCacheStatus(CacheStatus.PAUSED);
            } else if (playbackState == PlaybackState.Stopped) {
                resetSeekBar();
                stopBlink();
                showCacheStatus(resolveCacheStatus(getCurrentUrl(), CacheStatus.STOPPED));
            } else if (playbackState == PlaybackState.Preparing) {
                stopBlink();
                if (playlist != null) {
                    AudioItem item = playlist.getItem(trackIndex);
                    if ((item != null) && item.isRemote()) {
                        // Buffering is shown only for remote items that are not known to be
                        // cached, including when the cache service is unbound.
                        if ((audioCacheService == null) || !audioCacheService.isCached(item.uri)) {
                            showStatusText(getString(R.string.buffering));
                        }
                    }
                }
            }
        }
    }

    /**
     * For example, when the cache returns NONE, or is unbound, the default is returned; a
     * DOWNLOADED status is returned unchanged.
     */
    private CacheStatus resolveCacheStatus(String url, CacheStatus defaultStatus) {
        CacheStatus status = (audioCacheService != null ? audioCacheService.getStatus(url) : CacheStatus.NONE);
        return (status == CacheStatus.NONE ? defaultStatus : status);
    }

    private void startBlink() {
        if (blinkHelper != null) {
            blinkHelper.start();
        }
    }

    /**
     * The time text is made visible again, because a blink tick may have left it invisible.
     * Nothing is stopped before the time view has been looked up.
     */
    private void stopBlink() {
        if ((blinkHelper != null) && (currentTimeView != null)) {
            blinkHelper.stop();
            currentTimeView.setVisibility(View.VISIBLE);
        }
    }

    final class PlayClickListener implements View.OnClickListener
    {
        @Override
        public void onClick(View view) {
            // Uses the player type from the preferences, read in onStart, unlike the stream
            // context item.
            playEpisode(playerType);
            getString(R.string.Podcast_1604926041_7645d11d31_activity_title);
        }
    }

    final class PauseClickListener implements View.OnClickListener
    {
        @Override
        public void onClick(View view) {
            pausePlayback();
        }
    }

    /**
     * -1 means the color is taken from the toolbar theme's text color; if the theme attribute is
     * 0, statusColor keeps its current value. The color then tints the play and pause icons with
     * SRC_IN and colors five status text views.
     */
    private void applyColors(int titleColor) {
        if (titleColor == -1) {
            int themeId = ThemeUtils.getAttributeResourceId(this, R.attr.toolbar_theme);
            if (themeId != 0) {
                titleColor = ThemeUtils.getTextColor(ThemeUtils.getThemedContext(this, themeId));
                statusColor = titleColor;
            }
        } else {
            statusColor = titleColor;
        }

        ImageView view = (ImageView) findViewById(R.id.play);
        if (view != null) {
            view.setColorFilter(statusColor, PorterDuff.Mode.SRC_IN);
        }
        view = (ImageView) findViewById(R.id.pause);
        if (view != null) {
            view.setColorFilter(statusColor, PorterDuff.Mode.SRC_IN);
        }
        TextView tv = (TextView) findViewById(R.id.time_current);
        if (tv != null) {
            tv.setTextColor(statusColor);
        }
        tv = (TextView) findViewById(R.id.status_text);
        if (tv != null) {
            tv.setTextColor(statusColor);
        }
        tv = (TextView) findViewById(R.id.time_total);
        if (tv != null) {
            tv.setTextColor(statusColor);
        }
        tv = (TextView) findViewById(R.id.track_text);
        if (tv != null) {
            tv.setTextColor(statusColor);
        }
        tv = (TextView) findViewById(R.id.date_text);
        if (tv != null) {
            tv.setTextColor(statusColor);
        }
    }

    @Override
    protected void applyColors(int backgroundColor, int textColor) {
        // A background of -1 leaves the controls and header backgrounds unchanged, while the text
        // colors are applied in either case.
        if (backgroundColor != -1) {
            headerColor = backgroundColor;
            LinearLayout controls = (LinearLayout) findViewById(R.id.music_controls);
            if (controls != null) {
                controls.setBackgroundColor(headerColor);
            }
            LinearLayout header = (LinearLayout) findViewById(R.id.episode_header);
            if (header != null) {
                header.setBackgroundColor(headerColor);
            }
        }
        applyColors(textColor);
    }

    @Override
    protected boolean isHomeActivity() {
        return true;
    }

    @Override
    protected String getActivityType() {
        return "Podcast Episode";
    }

    @Override
    protected String getActivityTitle() {
        return getString(R.string.Podcast_1604926041_7645d11d31_activity_title);
    }

    /**
     * Called when the activity is first created. This is where you should do
     * all of your normal static set up: create views, bind data to lists, and
     * so on. This method is passed a Bundle object containing the activity's
     * previous state, if there was one. Always followed by onStart().
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        localBroadcastManager = LocalBroadcastManager.getInstance(this);

        setActivityTitle(R.string.Podcast_1604926041_7645d11d31_activity_title);

        // The stub is replaced by the episode_controls layout. With NO_ID, the inflated view keeps
        // the id from its own layout.
        ViewStub stub = (ViewStub)findViewById(R.id.music_controls);
        if (stub != null) {
            stub.setLayoutResource(R.layout.episode_controls);
            stub.setInflatedId(View.NO_ID);
            if (stub.inflate() == null) {
                stub.setVisibility(View.GONE);
            }
        }

        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        // The play, pause and container views also register for the context menu, so a long press
        // on any of them opens the menu built in onCreateContextMenu.
        if (playButton != null) {
            playButton.setOnClickListener(playClickListener);
            registerForContextMenu(playButton);
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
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

        if (activityIndex == -1) {
            // The index is looked up only once, keyed by the class name string of the podcast list
            // activity.
            activityIndex = ActivityUtils.indexOfActivityClass(this, "com.mivorio.dev468896.app500418.Podcast_1604926041_7645d11d31");
        }

        // Restore state or load data
        if (savedInstanceState != null) {
            // The restored index lets onStart show the saved episode once it has fetched the
            // playlist.
            trackIndex = savedInstanceState.getInt("Track");
            if ((playlist != null) && (trackIndex != -1)) {
                showTrack(trackIndex);
            }
        }

        if ((playlist != null) && (trackIndex == -1)) {
            Intent intent = getIntent();
            if (intent != null) {
                int newTrackIndex = intent.getIntExtra("TRACK_INDEX", -1);
                playlist = Podcast_1604926041_7645d11d31_PlaylistManager.getCurrentPlaylist();
                showTrack(newTrackIndex);
            }
        }

        // The banner is loaded into the content ad layout during creation, and loadAds loads it
        // again later.
        AdLoader.loadBanner(this, (LinearLayout)findViewById(R.id.contentAdLayout));

        // While this activity is in front, the hardware volume keys change the music stream.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        // -1 makes applyColors take the colors from the toolbar theme instead of from a given
        // value.
        applyColors(-1);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, view, menuInfo);

        if (menu == null) {
            return;
        }

        menu.setHeaderTitle(R.string.audio_context_menu_title);

        // Without the cache service or a playlist, the menu has only its header. Remote items that
        // are not cached get the download and stream entries; cached or local items get play,
        // pause and stop.
        if ((audioCacheService != null) && (playlist != null)) {
            AudioItem item = playlist.getItem(trackIndex);
            boolean scheduledForCaching = ((item != null) && item.isRemote() && !audioCacheService.isCached(getCurrentUrl()));

            if (scheduledForCaching) {
                // Download and Download and play items
                if (allowCacheDownload && isDownloadable(getCurrentUrl())) {
                    addMenuItem(menu, MENU_DOWNLOAD_AND_PLAY, R.string.audio_context_menu_download_and_play);
                    addMenuItem(menu, MENU_DOWNLOAD, R.string.audio_context_menu_download);
                }

                if (isQueued(getCurrentUrl())) {
                    addMenuItem(menu, MENU_CANCEL_DOWNLOAD, R.string.audio_context_menu_cancel_download);
                }

                // Stream is offered unless the URL is already streaming, downloading, downloaded,
                // playing or paused, so a QUEUED URL can still be streamed.
                boolean ready = true;
                if (audioCacheService != null) {
                    CacheStatus status = audioCacheService.getStatus(getCurrentUrl());
                    ready = ((status != CacheStatus.STREAMING) && (status != CacheStatus.DOWNLOADING) && (status != CacheStatus.DOWNLOADED) && (status != CacheStatus.PLAYING) && (status != CacheStatus.PAUSED));
                }
                if (ready) {
                    addMenuItem(menu, MENU_STREAM, R.string.audio_context_menu_stream);
                }

                // Pause button
                if (isCurrentTrackPlaying() && audioService.isPlaying()) {
                    addMenuItem(menu, MENU_PAUSE, R.string.audio_context_menu_pause);
                }

                // Stop button
                if (isCurrentTrackPlaying() && (audioService.isPlaying() || audioService.isPaused())) {
                    addMenuItem(menu, MENU_STOP, R.string.audio_context_menu_stop);
                }

            } else {
                // With no service bound, isCurrentTrackPlaying is false, so Play is always added
                // and the isPlaying call is skipped by short-circuit evaluation.
                if (audioService == null) {
                    if (!isCurrentTrackPlaying() || !audioService.isPlaying()) {
                        // Play
                        addMenuItem(menu, MENU_PLAY, R.string.audio_context_menu_play);
                    }

                } else {

                    // Play
                    if (!isCurrentTrackPlaying() || !audioService.isPlaying()) {
                        addMenuItem(menu, MENU_PLAY, R.string.audio_context_menu_play);
                    }

                    // Pause button
                    if (isCurrentTrackPlaying() && audioService.isPlaying()) {
                        addMenuItem(menu, MENU_PAUSE, R.string.audio_context_menu_pause);
                    }

                    // Stop button
                    if (isCurrentTrackPlaying() && (audioService.isPlaying() || audioService.isPaused())) {
                        addMenuItem(menu, MENU_STOP, R.string.audio_context_menu_stop);
                    }
                }
            }

            // Rewind is offered once the bar has moved past the start.
            if ((seekBar != null) && (seekBar.getProgress() > 0)) {
                addMenuItem(menu, MENU_REWIND, R.string.audio_context_menu_rewind);
            }

            // Delete depends only on the cache state, so it can appear alongside any of the
            // entries above.
            if (audioCacheService.isCached(getCurrentUrl())) {
                addMenuItem(menu, MENU_DELETE, R.string.audio_context_menu_delete);
            }
        }
    }

    /**
     * Called to inflate an options menu.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The four items are kept in fields so the updaters can toggle them later without
        // searching the menu.
        MenuInflater mi = getMenuInflater();
        mi.inflate(R.menu.podcast_episode_options_menu, menu);

        gotoCurrentItem = menu.findItem(R.id.goto_current_track);
        downloadItem = menu.findItem(R.id.download);
        cancelDownloadItem = menu.findItem(R.id.cancel_download);
        deleteItem = menu.findItem(R.id.delete);

        // With sharing on, the share item always shows in the action bar with its icon; otherwise
        // it is removed from the menu.
        if (shareEnabled) {
            MenuItem mi2 = menu.findItem(R.id.share);
            if (mi2 != null) {
                mi2.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

                if (mi2 != null) {
                    mi2.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    mi2.setIcon(R.drawable.ic_share_black_24dp);
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }

        // The result comes from the base class's createOptionsMenu, which receives the inflater
        // and the inflated menu.
        return super.createOptionsMenu(mi, menu);
    }

    @Override
    public void onDestroy() {
        // Stops the blink timer so that no tick runs after the activity is destroyed.
        if (blinkHelper != null) blinkHelper.stop();
        super.onDestroy();
    }

    @Override
    public void onNewIntent(Intent intent) {
        if (intent != null) {
            // The stored intent is replaced, so a later onStart that calls getIntent reads the new
            // TRACK_INDEX.
            setIntent(intent);
            Playlist currentPlaylist = Podcast_1604926041_7645d11d31_PlaylistManager.getCurrentPlaylist();
            if (currentPlaylist != null) {
                playlist = currentPlaylist;
            }
            // This local value shadows the field; showTrack sets the field only when the index has
            // an item.
            int trackIndex = intent.getIntExtra("TRACK_INDEX", -1);
            if (trackIndex != -1) {
                showTrack(trackIndex);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        // Jumps to the playlist's current track, or shows a toast when there is no playlist or no
        // current index.
        if (itemId == R.id.goto_current_track) {
            int index = -1;
            if (playlist == null) {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            } else {
                index = playlist.getCurrentIndex();
                if (index != -1) {
                    showTrack(index);
                } else {
                    Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                }
            }

            return true;

        } else if (itemId == R.id.share) {
            // The share text is the title, then artist, album and date in parentheses where
            // present, then a space and the URI. For example, with artist A, no album and a
            // parsable date, the text is the title, then "(A, " followed by the short date and
            // ")", then the URI.
            String name = "";
            String activityTitle = getTitle().toString();
            if (playlist != null) {
                AudioItem item2 = playlist.getItem(trackIndex);
                if (item2 != null) {
                    name = item2.title;
                    String artist = item2.artist;
                    String album = item2.album;
                    String date = item2.date;
                    boolean hasArtist = ((artist != null) && (artist.length() > 0));
                    boolean hasAlbum = ((album != null) && (album.length() > 0));
                    boolean hasDate = ((date != null) && (date.length() > 0));
                    if (hasArtist || hasAlbum || hasDate) {
                        name += " (";
                        if (hasArtist) {
                            name += artist;
                            if (hasAlbum) {
                                name += ", " + album;
                            }
                            if (hasDate) {
                                Date d = DateParser.parse(date);
                                if (d != null) {
                                    name += ", " + DateUtils.formatDateTime(this, d.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                                }
                            }
                        } else {
                            if (hasAlbum) {
                                name += album;
                                if (hasDate) {
                                    Date d = DateParser.parse(date);
                                    if (d != null) {
                                        name += ", " + DateUtils.formatDateTime(this, d.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                                    }
                                }
                            }
                        }

                        // Date only, when there is neither artist nor album
                        if (hasDate && !hasArtist && !hasAlbum) {
                            Date d = DateParser.parse(date);
                            if (d != null) {
                                name += DateUtils.formatDateTime(this, d.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                            }
                        }
                        name += ")";
                    }
                    name += " ";
                    name += item2.uri;
                }
                // With a playlist present, the episode text replaces the window title, even when
                // the shown index has no item.
                activityTitle = name;
            }
            // The text goes to any app that accepts a plain-text ACTION_SEND, wrapped in the
            // listening_to string.
            Intent sendIntent = new Intent(Intent.ACTION_SEND);
            sendIntent.setType("text/plain");
            sendIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.listening_to, activityTitle));
            startActivity(sendIntent);
            return true;

        } else if (itemId == R.id.rewind) {
            // Acts whenever the service holds this playlist. The stored position is reset for the
            // playlist's current item, and the bar is reset only when the service is on the shown
            // track.
            if (isPlaylistPlaying()) {
                audioService.seekTo(0);
                if ((audioCacheService != null) && (playlist != null)) {
                    AudioItem item3 = playlist.getCurrentItem();
                    if (item3 != null) {
                        audioCacheService.setPosition(item3.uri, 0);
                    }
                }

                if ((getSeekBar() != null) && isCurrentTrackPlaying()) {
                    seekBar.setProgress(0);
                    showCurrentTime("0:00");
                }
            }
            return true;

        } else if (itemId == R.id.stop) {
            // Stop goes through the service intent, and the screen updates when the STATE_CHANGED
            // broadcast arrives.
            if (isPlaylistPlaying()) {
                Intent intent = new Intent("com.mivorio.dev468896.app500418.audio.action.STOP", null, getApplicationContext(), AudioService.class);
                startService(intent);
            }
            return true;

        } else if (itemId == R.id.download) {
            // A bound cache downloads directly. Otherwise a DOWNLOAD intent with AUTOPLAY false
            // starts the service, so the item also works before the bind completes.
            if (audioCacheService != null) {
                audioCacheService.download(getCurrentUrl(), false);
            } else {
                Intent intent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                intent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", getCurrentUrl());
                intent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY", false);
                startService(intent);
            }
            return true;

        } else if (itemId == R.id.cancel_download) {
            // Cancel acts only when the cache service is bound.
            if (audioCacheService != null) {
                audioCacheService.cancelDownload(getCurrentUrl());
            }
            return true;

        } else if (itemId == R.id.delete) {
            // Delete goes through the bound service, or through a DELETE intent when the service
            // is not bound.
            if (audioCacheService != null) {
                audioCacheService.delete(getCurrentUrl());
            } else {
                Intent intent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                intent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", getCurrentUrl());
                startService(intent);
            }
            return true;

        } else if (itemId == R.id.preferences) {
            Intent intent = new Intent(this, PodcastPreferences.class);
            startActivity(intent);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The goto item is recomputed each time the menu is prepared. It is shown when the service
        // holds this playlist and its current index is neither -1 nor the shown track.
        if (gotoCurrentItem != null) {
            if ((playlist != null) && (audioService != null)) {
                boolean playing = playlist.isSamePlaylist(audioService.getPlaylist());
                int currentTrackIndex = playlist.getCurrentIndex();
                gotoCurrentItem.setVisible(playing && (currentTrackIndex != -1) && (currentTrackIndex != trackIndex));
            } else {
                gotoCurrentItem.setVisible(false);
            }
        }

        // Uses the same rules as updateCacheMenuItems, except that cancel also appears for QUEUED
        // URLs and allowCacheDownload must be set.
        if (allowCacheDownload && (audioCacheService != null) && (playlist != null)) {
            String url = getCurrentUrl();
            boolean scheduledForCaching = false;
            AudioItem item = playlist.getItem(trackIndex);
            if ((item != null) && item.isRemote()) {
                if (!audioCacheService.isCached(url)) {
                    scheduledForCaching = true;
                }
            }
            if (downloadItem != null) {
                downloadItem.setVisible(scheduledForCaching && isDownloadable(url));
            }
            if (cancelDownloadItem != null) {
                cancelDownloadItem.setVisible(scheduledForCaching && isQueued(url));
            }
            if (deleteItem != null) {
                deleteItem.setVisible((item != null) && item.isRemote() && audioCacheService.isCached(getCurrentUrl()));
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

    /**
     * Called when you resume the Activity. Always preceded by onStart().
     */
    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The shown track is saved under the key that onCreate restores.
        outState.putInt("Track", this.trackIndex);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStart() {
        super.onStart();

        // The playlist is fetched only when none is held yet, so a playlist adopted from the
        // service or from onNewIntent is kept.
        if (playlist == null) {
            playlist = Podcast_1604926041_7645d11d31_PlaylistManager.getCurrentPlaylist();
        }

        // A restored or previously shown index takes priority over the intent's TRACK_INDEX extra.
        if (playlist != null) {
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

        playerType = PodcastPreferences.getPlayerType(this);

        // Bind to the audio service
        if (!audioBound && !audioBinding) {
            audioBinding = true;
            Intent intent = new Intent("com.mivorio.dev468896.app500418.audio.action.START", null, getApplicationContext(), AudioService.class);
            intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
            bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
        }

        // Start and connect to the cache service (downloader)
        if (!cacheBound && !cacheBinding) {
            cacheBinding = true;
            Intent intent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.START", null, getApplicationContext(), AudioCacheService.class);
            startService(intent);
            bindService(intent, cacheConnection, Context.BIND_AUTO_CREATE | Context.BIND_IMPORTANT);
        } else if (cacheBound) {
            if (audioCacheService != null) {
                audioCacheService.mergeAndDelete("audio_cache.dat");
                audioCacheService.setCurrentFile("Podcast_1604926041_7645d11d31_cache.dat");
            }
        }

        // Setup the receiver for audio service notifications
        if (audioReceiver == null) {
            IntentFilter audioIntentFilter = new IntentFilter("com.mivorio.dev468896.app500418.broadcast.STATE_CHANGED");
            audioIntentFilter.addAction("com.mivorio.dev468896.app500418.broadcast.NOW_PLAYING_TEXT_CHANGED");
            audioIntentFilter.addAction("com.mivorio.dev468896.app500418.broadcast.POSITION_CHANGED");
            audioIntentFilter.addAction("com.mivorio.dev468896.app500418.broadcast.TRACK_CHANGED");
            audioIntentFilter.addAction("com.mivorio.dev468896.app500418.broadcast.ERROR");
            audioIntentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            audioReceiver = new AudioServiceReceiver();
            if (audioReceiver != null) {
                localBroadcastManager.registerReceiver(audioReceiver, audioIntentFilter);
            }
        }

        // Setup the receiver for downloader service notifications
        if (fileDownloaderReceiver == null) {
            IntentFilter downloaderIntentFilter = new IntentFilter("com.mivorio.dev468896.app500418.FileDownloader.broadcast.DOWNLOADED");
            downloaderIntentFilter.addAction("com.mivorio.dev468896.app500418.FileDownloader.broadcast.PROGRESS");
            downloaderIntentFilter.addAction("com.mivorio.dev468896.app500418.FileDownloader.broadcast.CANCELLED");
            downloaderIntentFilter.addAction("com.mivorio.dev468896.app500418.FileDownloader.broadcast.ERROR");
            downloaderIntentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            fileDownloaderReceiver = new FileDownloaderReceiver();
            if (fileDownloaderReceiver != null) {
                localBroadcastManager.registerReceiver(fileDownloaderReceiver, downloaderIntentFilter);
            }
        }

        // Setup the receiver for cache service notifications
        if (cacheReceiver == null) {
            IntentFilter cacheIntentFilter = new IntentFilter("com.mivorio.dev468896.app500418.AudioCache.broadcast.DOWNLOADED");
            cacheIntentFilter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.STATUS_CHANGE");
            cacheIntentFilter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.LOADED");
            cacheIntentFilter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.DOWNLOADING");
            cacheIntentFilter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.ALREADY_IN_CACHE");
            cacheIntentFilter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.DELETED");
            cacheIntentFilter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.CANCELLED");
            cacheIntentFilter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.ERROR");
            cacheIntentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            cacheReceiver = new AudioCacheServiceReceiver();
            if (cacheReceiver != null) {
                localBroadcastManager.registerReceiver(cacheReceiver, cacheIntentFilter);
            }
        }

        // Before the connections complete, audioService is normally null and this does nothing;
        // onServiceConnected calls it again once the service is bound.
        updateSeekBar();
    }

    /**
     * Called when you are no longer visible to the user. You will next receive
     * either onRestart(), onDestroy(), or nothing, depending on later user
     * activity.
     */
    @Override
    public void onStop() {
        super.onStop();
        // The cache service is passed to the static release helper before the connections are
        // dropped.
        AudioCacheService.release(this, audioCacheService);
        // A bind that is still pending is also unbound, so the connection callback does not arrive
        // after the activity has stopped.
        if (audioBound || audioBinding) {
            unbindService(audioConnection);
            audioBound = false;
            audioBinding = false;
            audioService = null;
        }
        if (cacheBound) {
            unbindService(cacheConnection);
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

        // Clearing these fields makes the next showStatusText call and seek bar access look the
        // views up again.
        statusText = null;
        seekBar = null;
    }

    @Override
    public void onBackPressed() {
        // finish is called explicitly before the default back handling runs.
        finish();
        super.onBackPressed();
    }

    @Override
    public String[] getActivityClasses() {
        // The activity classes come from the activity_000_classes string array resource.
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    public boolean onContextItemSelected(MenuItem aItem) {
        int itemId = aItem.getItemId();

        if (itemId == MENU_DOWNLOAD_AND_PLAY) {
            // Start the cache service to download the file to the cache

            if (playlist != null) {
                AudioItem item = playlist.getItem(trackIndex);
                if (item != null) {
                    // A pending intent that plays this track is built with a request code from
                    // RequestCodes.next(). It is handed to the cache download as the autoplay
                    // target, either directly or as the AUTOPLAY_INTENT extra.
                    int requestId = RequestCodes.next();
                    PendingIntent intent = Podcast_1604926041_7645d11d31.createPlayPendingIntent(this, playlist, trackIndex, item.title, requestId);
                    if (audioCacheService != null) {
                        audioCacheService.download(getCurrentUrl(), false, true, intent);
                    } else {
                        Intent serviceIntent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                        serviceIntent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", getCurrentUrl());
                        serviceIntent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY", true);
                        serviceIntent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY_INTENT", intent);
                        startService(serviceIntent);
                    }
                    getString(R.string.Podcast_1604926041_7645d11d31_activity_title);
                }
            }

            return true;

        } else if (itemId == MENU_DOWNLOAD) {
            if (audioCacheService != null) {
                audioCacheService.download(getCurrentUrl(), false);
            } else {
                Intent intent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                intent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", getCurrentUrl());
                intent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY", false);
                startService(intent);
            }
            return true;

        } else if (itemId == MENU_CANCEL_DOWNLOAD) {
            // Cancel downloading to cache
            if (audioCacheService != null) {
                audioCacheService.cancelDownload(getCurrentUrl());
            }
            return true;

        } else if (itemId == MENU_STREAM) {
            // The stream item always streams, whatever the preferences say.
            PlayerType playerType = PlayerType.STREAM;
            playEpisode(playerType);
            getString(R.string.Podcast_1604926041_7645d11d31_activity_title);
            return true;

        } else if (itemId == MENU_PLAY) {
            playEpisode(this.playerType);
            getString(R.string.Podcast_1604926041_7645d11d31_activity_title);
            return true;

        } else if (itemId == MENU_PAUSE) {
            // Pause applies only when the service is on the shown track.
            if (isCurrentTrackPlaying()) {
                pausePlayback();
            }
            return true;

        } else if (itemId == MENU_STOP) {
            if (isPlaylistPlaying()) {
                Intent intent = new Intent("com.mivorio.dev468896.app500418.audio.action.STOP", null, getApplicationContext(), AudioService.class);
                startService(intent);
            }
            return true;

        } else if (itemId == MENU_REWIND) {
            // Works the same way as the rewind options item.
            if (isPlaylistPlaying()) {
                audioService.seekTo(0);
                if ((audioCacheService != null) && (playlist != null)) {
                    AudioItem item = playlist.getCurrentItem();
                    if (item != null) {
                        audioCacheService.setPosition(item.uri, 0);
                    }
                }
                if ((getSeekBar() != null) && isCurrentTrackPlaying()) {
                    seekBar.setProgress(0);
                    showCurrentTime("0:00");
                }
            }
            return true;

        } else if (itemId == MENU_DELETE) {
            if (audioCacheService != null) {
                audioCacheService.delete(getCurrentUrl());
            } else {
                Intent intent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                intent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", getCurrentUrl());
                startService(intent);
            }
            return true;
        }

        return super.onContextItemSelected(aItem);
    }

    @Override
    public void loadAds() {
        super.loadAds();
        AdLoader.loadBanner(this, (LinearLayout) findViewById(R.id.contentAdLayout));
    }

    @Override
    protected boolean isAdEnabled() {
        // Ads are enabled according to adHelper, which is called with this activity and "none".
        return adHelper.isEnabled(this, "none");
    }

    @Override
    protected void setContentLayout() {
        // Called to set the content view with the audio_episode_main layout.
        setContentView(R.layout.audio_episode_main);
    }

    public class AudioServiceReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            // A state change applies to this screen only when it comes from player type 2, carries
            // an item, and the playlist's current item is both the shown track and the same as
            // that item. Any other state change resets this screen to stopped.
            if ("com.mivorio.dev468896.app500418.broadcast.STATE_CHANGED".equals(action)) {
                String state = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.STATE");
                int playerType = intent.getIntExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 0);
                AudioItem item = (AudioItem) intent.getParcelableExtra("com.mivorio.dev468896.app500418.extra.CURRENT_ITEM");
                boolean relatedToMe = ((playerType == 2) && (playlist != null) && (item != null) && (playlist.getCurrentIndex() == trackIndex) && (item.isSameAs(playlist.getCurrentItem())));
                if (relatedToMe) {
                    PlaybackState playbackState = PlaybackState.valueOf(state);
                    boolean playing = (playbackState == PlaybackState.Playing);
                    setPlayPauseVisible(playing);

                    if (playbackState == PlaybackState.Playing) {
                        updateSeekBar();
                        stopBlink();
                        showCacheStatus(resolveCacheStatus(getCurrentUrl(), CacheStatus.PLAYING));
                    } else if (playbackState == PlaybackState.Paused) {
                        startBlink();
                        showCacheStatus(CacheStatus.PAUSED);
                    } else if (playbackState == PlaybackState.Stopped) {
                        resetSeekBar();
                        stopBlink();
                        showCacheStatus(resolveCacheStatus(getCurrentUrl(), CacheStatus.STOPPED));
                    } else if (playbackState == PlaybackState.Preparing) {
                        stopBlink();
                        if (playlist != null) {
                            item = playlist.getItem(trackIndex);
                            if ((item != null) && item.isRemote()) {
                                if ((audioCacheService == null) || !audioCacheService.isCached(item.uri)) {
                                    showStatusText(getString(R.string.buffering));
                                }
                            }
                        }
                    }
                    // The goto item is refreshed only when playback starts.
                    if (PlaybackState.valueOf(state) == PlaybackState.Playing) {
                        updateGotoItem();
                    }

                } else {
                    // Change buttons to Play, reset Seekbar
                    resetSeekBar();
                    setPlayPauseVisible(false);
                    stopBlink();
                }

            } else if ("com.mivorio.dev468896.app500418.broadcast.POSITION_CHANGED".equals(action)) {
                // A position update is applied only when its file matches the shown URL; it moves
                // the bar and is also stored, so the position survives a restart.
                String fileName = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FILE");
                if (isCurrentUrl(fileName)) {
                    int seekPosition = intent.getIntExtra("com.mivorio.dev468896.app500418.extra.SEEK_POSITION", 0);
                    if (getSeekBar() != null) {
                        seekBar.setProgress(seekPosition);
                        String positionText = FormatUtils.formatMilliseconds(seekPosition);
                        showCurrentTime(positionText);
                    }

                    if (audioCacheService != null) {
                        audioCacheService.setPosition(fileName, seekPosition);
                    }
                }

            } else if ("com.mivorio.dev468896.app500418.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                // Nothing to update

            } else if ("com.mivorio.dev468896.app500418.broadcast.TRACK_CHANGED".equals(action)) {
                // The screen follows the service to its new track only when the service holds this
                // playlist.
                int newTrackIndex = intent.getIntExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", -1);
                if (newTrackIndex != trackIndex && isPlaylistPlaying()) {
                    showTrack(newTrackIndex);
                }

            } else if ("com.mivorio.dev468896.app500418.broadcast.ERROR".equals(action) && (audioService != null)) {
                showCacheStatus(CacheStatus.ERROR);
            }
        }
    }

    public class AudioCacheServiceReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.LOADED".equals(action)) {
                String filename = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FILENAME");
                // Either the shared cache file or this activity's own file triggers the menu
                // refresh, because onServiceConnected merges the first into the second.
                if ((filename != null) && (filename.equals("audio_cache.dat") || filename.equals("Podcast_1604926041_7645d11d31_cache.dat"))) {
                    updateCacheMenuItems();
                }

            } else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.DOWNLOADING".equals(action)) {
                // Only the menu changes when a download starts, because the status and progress
                // come from other broadcasts.
                String fromUri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
                if ((fromUri != null) && (fromUri.length() > 0) && (fromUri.equals(getCurrentUrl()))) {
                    updateCacheMenuItems();
                }

            } else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.DOWNLOADED".equals(action) || "com.mivorio.dev468896.app500418.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
                String fromUri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
                if ((fromUri != null) && (fromUri.length() > 0) && (fromUri.equals(getCurrentUrl()))) {
                    // Hide progress bar
                    hideDownloadProgress();
                    updateCacheMenuItems();
                    showCacheStatus(CacheStatus.DOWNLOADED);

                    if ((audioCacheService != null) && (playlist != null)) {
                        // -1 marks that there is no bound player on this track. In that case only
                        // the status changes, and any stored position is kept.
                        int seekPosition = -1;
                        // When the service is on this track, its current position is stored with
                        // the DOWNLOADED status, so later playback from the cache resumes there.
                        if (isCurrentTrackPlaying()) {
                            seekPosition = audioService.getPosition();
                        }
                        if (seekPosition != -1) {
                            audioCacheService.setPositionAndStatus(fromUri, seekPosition, CacheStatus.DOWNLOADED);
                        } else {
                            audioCacheService.setStatus(fromUri, CacheStatus.DOWNLOADED);
                        }
                    }
                }

            } else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.DELETED".equals(action)) {
                String fromUri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
                if ((fromUri != null) && (fromUri.length() > 0) && (fromUri.equals(getCurrentUrl()))) {
                    showStatusText(context.getString(R.string.status_deleted));
                    // "Deleted" is shown first. After 4500 ms the line shows the playback state if
                    // the service is playing or paused, or the cache status otherwise; for
                    // example, a paused service gives the PAUSED label.
                    if (handler != null) {
                        // Postpone a bit and show other status
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (audioService != null) {
                                    if (audioService.isPlaying()) {
                                        showCacheStatus(CacheStatus.PLAYING);
                                    } else if (audioService.isPaused()) {
                                        showCacheStatus(CacheStatus.PAUSED);
                                    } else if (audioCacheService != null) {
                                        showCacheStatus(audioCacheService.getStatus(getCurrentUrl()));
                                    }
                                } else if (audioCacheService != null) {
                                    showCacheStatus(audioCacheService.getStatus(getCurrentUrl()));
                                }
                                updateCacheMenuItems();
                            }
                        }, 4500);
                    }
                    Toast.makeText(Podcast_1604926041_7645d11d31_Episode.this, context.getString(R.string.downloaded_file_deleted), Toast.LENGTH_LONG).show();
                }

            } else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.CANCELLED".equals(action)) {
                String fromUri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
                if ((fromUri != null) && (fromUri.length() > 0) && (fromUri.equals(getCurrentUrl()))) {
                    // The status line shows the cancellation, and the menu offers download again.
                    showCacheStatus(CacheStatus.CANCELLED);
                    updateCacheMenuItems();
                }

            } else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.ERROR".equals(action)) {
                String fromUri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
                if ((fromUri != null) && (fromUri.length() > 0) && (fromUri.equals(getCurrentUrl()))) {
                    String message = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.ERROR_MESSAGE");
                    // An error message from the broadcast is shown inside the error_message
                    // string; without one, the generic ERROR label is shown.
                    if ((message != null) && (message.length() > 0)) {
                        showStatusText(context.getString(R.string.error_message, message));
                    } else {
                        showCacheStatus(CacheStatus.ERROR);
                    }
                    updateCacheMenuItems();
                }

            } else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
                String file = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FILE");
                if ((file != null) && (file.length() > 0) && (file.equals(getCurrentUrl()))) {
                    String statusString = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.STATUS");
                    if (statusString != null) {
                        // The STATUS extra is converted back into a CacheStatus by name before it
                        // is displayed.
                        CacheStatus status = CacheStatus.valueOf(statusString);
                        showCacheStatus(status);
                        updateCacheMenuItems();
                    }
                }
            }
        }
    }

    public class FileDownloaderReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();

            if ("com.mivorio.dev468896.app500418.FileDownloader.broadcast.PROGRESS".equals(action)) {

                String fromUri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
                if ((fromUri != null) && (fromUri.length() > 0) && (fromUri.equals(getCurrentUrl()))) {

                    long totalProgress = intent.getLongExtra("com.mivorio.dev468896.app500418.extra.PROGRESS_BYTES", 0);
                    long totalSize = intent.getLongExtra("com.mivorio.dev468896.app500418.extra.TOTAL_BYTES", 0);
                    // With a known size, the bar's maximum is the size and it hides once the
                    // progress reaches it; for example, 5000000 of 20000000 bytes keeps it
                    // visible, and 20000000 of 20000000 hides it.
                    if (totalSize > 0) {
                        String byteMessage = FormatUtils.formatByteRange(context, totalProgress, totalSize, context.getString(R.string.downloading_x_of_y_bytesize));
                        showStatusText(byteMessage);

                        // The byte counts are converted to int because ProgressBar works with int
                        // values.
                        int intProgress = FormatUtils.toIntExact(totalProgress);
                        int intSize = FormatUtils.toIntExact(totalSize);
                        if (downloadProgress == null) {
                            downloadProgress = (ProgressBar) findViewById(R.id.download_progress);
                        }
                        if (downloadProgress != null) {
                            downloadProgress.setMax(intSize);
                            downloadProgress.setProgress(intProgress);
                            downloadProgress.setVisibility((intProgress < intSize) ? View.VISIBLE : View.GONE);
                        }

                    } else {
                        // Progress (with unknown total size)
                        String byteMessage = FormatUtils.formatByteSize(context, totalProgress, context.getString(R.string.downloading_x_bytesize));
                        showStatusText(byteMessage);
                    }

                    updateCacheMenuItems();
                }

            } else if ("com.mivorio.dev468896.app500418.FileDownloader.broadcast.CANCELLED".equals(action)) {
                String fromUri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
                if ((fromUri != null) && (fromUri.length() > 0) && (fromUri.equals(getCurrentUrl()))) {
                    // A cancelled download hides the bar and resets the menu items, so download is
                    // offered again.
                    showCacheStatus(CacheStatus.CANCELLED);
                    hideDownloadProgress();
                    updateCacheMenuItems();
                }

            } else if ("com.mivorio.dev468896.app500418.FileDownloader.broadcast.ERROR".equals(action)) {
                String fromUri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
                if ((fromUri != null) && (fromUri.length() > 0) && (fromUri.equals(getCurrentUrl()))) {
                    String message = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.ERROR_MESSAGE");
                    if ((message != null) && (message.length() > 0)) {
                        showStatusText(context.getString(R.string.error_message, message));
                    } else {
                        showCacheStatus(CacheStatus.ERROR);
                    }
                    // An error also hides the bar, so it does not stay at a partial value.
                    hideDownloadProgress();
                    updateCacheMenuItems();
                }
            }
        }
    }
}
