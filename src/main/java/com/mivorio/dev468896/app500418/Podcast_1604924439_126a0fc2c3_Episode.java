/*
 * Shows one podcast episode from a shared playlist and lets the user play, pause, stream, download
 * and delete it. onStart binds an audio service that plays tracks and a cache service that keeps a
 * status and a position for each URL and runs downloads. onStop unbinds both and unregisters the
 * three local broadcast receivers that onStart registered. The receivers turn service broadcasts
 * about state, position, track changes, download progress and cache status into updates of the
 * play and pause buttons, seek bar, time labels, status line and menu entries, and they act only
 * on those that name the shown track's URL. The shared state is playlist plus currentTrackIndex:
 * showTrack sets the index and then refreshes every view, and most helpers get the URL they work
 * on from these two through getCurrentFileUrl.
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

public class Podcast_1604924439_126a0fc2c3_Episode extends MivorioActivity {
    /**
     * Static, so every instance of this activity shares it. This file only reads it, in
     * onCreateContextMenu, where false hides the two download entries (ids 11 and 12) even when a
     * download could start.
     */
    private static boolean downloadMenuEnabled = true;
    /**
     * Static helper shared across instances; isAdEnabled asks it whether ads are on for this
     * activity, passing the key "none".
     */
    private static MivorioActivity.AdHelper adsHelper = new MivorioActivity.AdHelper();

    @Override
    protected final boolean isAdEnabled() {
        return adsHelper.isEnabled(this, "none");
    }

    @Override
    protected final void setContentLayout() {
        setContentView(R.layout.audio_episode_main);
    }

    @Override
    protected final String getActivityType() {
        return "Podcast Episode";
    }

    /**
     * -1 means not looked up yet. onCreate fills it once from the activity-class list, and
     * showTrack passes it to ActivityUtils.getActivityTitle.
     */
    int themeId = -1;

    @Override
    public final String[] getActivityClasses() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected final String getActivityTitle() {
        return getString(R.string.Podcast_1604924439_126a0fc2c3_activity_title);
    }

    @Override
    protected final boolean isHomeActivity() {
        return true;
    }

    /**
     * Prefers the cache service's status for the URL and falls back to the given status when no
     * service is bound or the service reports NONE. Example: while playback is Playing, a URL the
     * cache marks STREAMING shows the streaming label, while a URL the cache does not know shows
     * PLAYING.
     */
    private CacheStatus resolveCacheStatus(String url, CacheStatus fallback) {
        CacheStatus status = audioCacheService != null ? audioCacheService.getStatus(url) : CacheStatus.NONE;
        return status != CacheStatus.NONE ? status : fallback;
    }

    /**
     * Starts the audio service before binding, so it keeps running after onStop unbinds. Without a
     * binding, this requests one and returns; onServiceConnected sets up the seek bar once the
     * binder arrives. With a binding already in place, the seek bar is refreshed at once.
     */
    private void startAudioIntent(Intent intent) {
        startService(intent);
        if (!serviceBound) {
            serviceBindRequested = true;
            bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
            return;
        }
        setupSeekBar();
    }

    /**
     * A backgroundColor of -1 keeps the stored background and leaves both strips untouched. The
     * text color is passed on to applyThemeColor in every case, and that method resolves its own
     * -1 from the theme.
     */
    @Override
    protected final void applyColors(int backgroundColor, int textColor) {
        if (backgroundColor != -1) {
            this.backgroundColor = backgroundColor;
            LinearLayout ll = (LinearLayout) findViewById(R.id.music_controls);
            if (ll != null) {
                ll.setBackgroundColor(this.backgroundColor);
            }
            LinearLayout ll2 = (LinearLayout) findViewById(R.id.episode_header);
            if (ll2 != null) {
                ll2.setBackgroundColor(this.backgroundColor);
            }
        }
        applyThemeColor(textColor);
    }

    /**
     * A textColor of -1 is replaced by the text color of the context themed with the toolbar_theme
     * attribute. When that attribute resolves to 0, the field keeps its earlier value. The stored
     * field, not the argument, is then applied to the play and pause icons and the five labels,
     * and each view the layout lacks is skipped.
     */
    private void applyThemeColor(int textColor) {
        if (textColor == -1) {
            int themeIconLightDark = ThemeUtils.getAttributeResourceId(this, R.attr.toolbar_theme);
            if (themeIconLightDark != 0) {
                textColor = ThemeUtils.getTextColor(ThemeUtils.getThemedContext(this, themeIconLightDark));
                this.textColor = textColor;
            }
        } else {
            this.textColor = textColor;
        }
        ImageView playView = (ImageView) findViewById(R.id.play);
        if (playView != null) {
            // SRC_IN keeps only the icon's alpha shape and fills it with the text color, so the
            // icon follows the theme whatever colour its drawable has.
            playView.setColorFilter(this.textColor, PorterDuff.Mode.SRC_IN);
        }
        ImageView pauseView = (ImageView) findViewById(R.id.pause);
        if (pauseView != null) {
            pauseView.setColorFilter(this.textColor, PorterDuff.Mode.SRC_IN);
        }
        TextView timeView = (TextView) findViewById(R.id.time_current);
        if (timeView != null) {
            timeView.setTextColor(this.textColor);
        }
        TextView statusView = (TextView) findViewById(R.id.status_text);
        if (statusView != null) {
            statusView.setTextColor(this.textColor);
        }
        TextView tt = (TextView) findViewById(R.id.time_total);
        if (tt != null) {
            tt.setTextColor(this.textColor);
        }
        TextView track = (TextView) findViewById(R.id.track_text);
        if (track != null) {
            track.setTextColor(this.textColor);
        }
        TextView date = (TextView) findViewById(R.id.date_text);
        if (date != null) {
            date.setTextColor(this.textColor);
        }
    }

    /**
     * Adds the entry only when its id is not yet in the menu, so a second call with the same id
     * leaves a single entry, in group 0 at order 0.
     */
    private static void addMenuItem(ContextMenu menu, int id, int titleResId) {
        if (menu.findItem(id) == null) {
            menu.add(0, id, 0, titleResId);
        }
    }

    /**
     * STOPPED and READY clear the line, so an idle or ready track shows no status text; every
     * other status shows its own label. The TextView is looked up on first use, and onStop drops
     * it so it is found again after a restart.
     */
    private void setCacheStatusText(CacheStatus status) {
        if (statusText == null) {
            statusText = (TextView) findViewById(R.id.status_text);
        }
        if (statusText != null) {
            if (status == CacheStatus.STOPPED || status == CacheStatus.READY) {
                statusText.setText("");
            } else {
                statusText.setText(status.getLabel(this));
            }
        }
    }

    /**
     * Does nothing without a playlist or when the playlist rejects currentTrackIndex. Local files
     * and assets play at once. A remote track that is not a live stream plays from the cache when
     * cached, is streamed when the type is STREAM, or else is queued for download when
     * canStartDownload allows; all of this needs a bound cache service. Any other track, such as a
     * live stream, leads to no action. Each play intent carries the track index, the player type
     * and the seek bar position as the start offset.
     */
    private void startPlayback(PlayerType type) {
        if (playlist != null && playlist.isValidIndex(currentTrackIndex)) {
            // When the audio service is bound, it gets this playlist with autoplay before the PLAY
            // intent is sent. When no service is bound, this is skipped, and onServiceConnected
            // hands the playlist over later if the service's own playlist is empty or idle.
            if (audioService != null) {
                audioService.setPlaylist(playlist);
                audioService.playerType = 2;
                audioService.setAutoPlay(true);
            }
            AudioItem track = playlist.getItem(currentTrackIndex);
            if (track != null) {
                if (track.isLocalFile() || track.isAsset()) {
                    Intent play = new Intent("com.mivorio.dev468896.app500418.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
                    play.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", currentTrackIndex);
                    play.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
                    // The bar counts milliseconds, so a bar at 90000 asks the service to start at
                    // 1:30. The same offset is stored against the URL, so the cache keeps the
                    // resume point.
                    int seekTo = getSeekPosition();
                    play.putExtra("com.mivorio.dev468896.app500418.extra.SEEK_TO", seekTo);
                    if (audioCacheService != null) {
                        audioCacheService.setPosition(track.uri, seekTo);
                    }
                    setCacheStatusText(CacheStatus.PLAYING);
                    startAudioIntent(play);
                } else if (!track.isLiveStream() && track.isRemote()) {
                    if (audioCacheService != null) {
                        String fileName = track.uri;
                        if (audioCacheService.isCached(fileName)) {
                            Intent play2 = new Intent("com.mivorio.dev468896.app500418.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
                            play2.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", currentTrackIndex);
                            play2.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
                            int seekTo2 = getSeekPosition();
                            play2.putExtra("com.mivorio.dev468896.app500418.extra.SEEK_TO", seekTo2);
                            audioCacheService.setPosition(track.uri, seekTo2);
                            // Shows STREAMING only when the service's current item is this track
                            // and the service reports streaming; otherwise it shows PLAYING.
                            setCacheStatusText(audioService != null && isCurrentTrackFile(audioService.getCurrentItem().uri) && audioService.isStreaming() ? CacheStatus.STREAMING : CacheStatus.PLAYING);
                            startAudioIntent(play2);
                        } else if (type == PlayerType.STREAM) {
                            Intent play3 = new Intent("com.mivorio.dev468896.app500418.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
                            play3.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", currentTrackIndex);
                            play3.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
                            int seekTo3 = getSeekPosition();
                            play3.putExtra("com.mivorio.dev468896.app500418.extra.SEEK_TO", seekTo3);
                            audioCacheService.setPosition(track.uri, seekTo3);
                            setCacheStatusText(audioService != null && isCurrentTrackFile(audioService.getCurrentItem().uri) && audioService.isPlayingLocalFile() ? CacheStatus.PLAYING : CacheStatus.STREAMING);
                            startAudioIntent(play3);
                        } else if (canStartDownload(fileName)) {
                            String fileName2 = track.uri;
                            if (fileName2 != null && fileName2.length() > 0) {
                                if (StorageUtils.isStorageAvailable()) {
                                    // The bar position is stored against the URL before the
                                    // download is requested, so the cache entry keeps it whatever
                                    // download returns.
                                    audioCacheService.setPosition(track.uri, getSeekPosition());
                                    if (!audioCacheService.download(fileName2, true)) {
                                        Toast.makeText(this, R.string.error_unable_to_start_download, Toast.LENGTH_LONG).show();
                                    }
                                } else {
                                    Toast.makeText(this, R.string.error_external_storage_not_available, Toast.LENGTH_LONG).show();
                                }
                            }
                        }
                    } else {
                        // Without a bound cache service, a remote track can be neither checked nor
                        // fetched, so the user only sees a toast.
                        Toast.makeText(this, R.string.error_unable_to_access_cache, Toast.LENGTH_LONG).show();
                    }
                }
            }
        }
    }

    /**
     * Shows exactly one of the two buttons: pause while playing, play otherwise. The surrounding
     * buttons view gets the listener for the action a tap should take next, so a tap anywhere in
     * it pauses a playing track and plays a stopped one.
     */
    private void updatePlayPauseButtons(boolean isPlaying) {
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
            buttonsView.setOnClickListener(isPlaying ? pauseListener : playListener);
        }
        if (playButton != null) {
            playButton.setVisibility(isPlaying ? View.GONE : View.VISIBLE);
        }
        if (pauseButton != null) {
            pauseButton.setVisibility(isPlaying ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * False when no cache service is bound; otherwise true for every status except QUEUED,
     * DOWNLOADING, DOWNLOADED and PLAYING. Example: NONE, CANCELLED, ERROR, STREAMING and PAUSED
     * all allow a new download.
     */
    private boolean canStartDownload(String fileName) {
        if (audioCacheService == null) {
            return false;
        }
        CacheStatus status = audioCacheService.getStatus(fileName);
        return (status == CacheStatus.QUEUED || status == CacheStatus.DOWNLOADING || status == CacheStatus.DOWNLOADED || status == CacheStatus.PLAYING) ? false : true;
    }

    /**
     * Unlike isDownloading below, this also counts a queued download. The context menu uses this
     * one to offer cancel, and the options menu uses the stricter one.
     */
    private boolean isQueuedOrDownloading(String fileName) {
        if (audioCacheService == null) {
            return false;
        }
        CacheStatus status = audioCacheService.getStatus(fileName);
        return status == CacheStatus.QUEUED || status == CacheStatus.DOWNLOADING;
    }

    /**
     * Only DOWNLOADING counts, so the options menu's cancel entry stays hidden while a download is
     * merely queued.
     */
    private boolean isDownloading(String fileName) {
        if (audioCacheService == null) {
            return false;
        }
        return audioCacheService.getStatus(fileName) == CacheStatus.DOWNLOADING;
    }

    /**
     * An index for which the playlist returns no item is ignored, and currentTrackIndex and all
     * views stay as they were. Otherwise the index is stored first, because the status, progress
     * and menu helpers called at the end read the URL through getCurrentFileUrl.
     */
    private void showTrack(int trackIndex) {
        if (playlist != null) {
            AudioItem track = playlist.getItem(trackIndex);
            if (track != null) {
                this.currentTrackIndex = trackIndex;
                String title = track.title;
                String desc = track.description;
                boolean hasDesc = desc != null;
                String date = track.date;
                String dateString = "";
                if (date != null && date.length() > 0) {
                    // A parseable date is shown relative to now, in whole minutes with abbreviated
                    // units and months. A date that does not parse is shown as written, and a null
                    // or empty one hides the date view further down.
                    Date d = DateParser.parse(date);
                    Date now = new Date();
                    if (d != null) {
                        dateString = DateUtils.getRelativeTimeSpanString(d.getTime(), now.getTime(), DateUtils.MINUTE_IN_MILLIS, DateUtils.FORMAT_ABBREV_RELATIVE | DateUtils.FORMAT_ABBREV_MONTH).toString();
                    } else {
                        dateString = date;
                    }
                }
                TextView titleView = (TextView) findViewById(R.id.title_text);
                if (titleView != null) {
                    titleView.setText(title);
                }
                TextView trackView = (TextView) findViewById(R.id.track_text);
                if (this.currentTrackIndex == -1 || playlist == null) {
                    if (trackView != null) {
                        trackView.setVisibility(View.GONE);
                    }
                } else {
                    // The count is one-based: index 2 in a playlist of 10 items formats x_of_y
                    // with 3 and 10.
                    String trackText = getString(R.string.x_of_y, new Object[]{Integer.valueOf(this.currentTrackIndex + 1), Integer.valueOf(playlist.size())});
                    if (trackView != null) {
                        trackView.setText(trackText);
                        trackView.setVisibility(View.VISIBLE);
                    }
                }
                TextView dateView = (TextView) findViewById(R.id.date_text);
                if (dateString != null && dateString.length() > 0) {
                    if (dateView != null) {
                        dateView.setText(dateString);
                        dateView.setVisibility(View.VISIBLE);
                    }
                } else if (dateView != null) {
                    dateView.setVisibility(View.GONE);
                }
                TextView descView = (TextView) findViewById(R.id.description_text);
                if (descView != null) {
                    // Only a null description is replaced by the no_description text; an empty one
                    // is shown as an empty view.
                    if (!hasDesc) {
                        desc = getString(R.string.no_description);
                    }
                    descView.setText(desc);
                }
                TextView artistHeading = (TextView) findViewById(R.id.artist_heading);
                View artistLine = findViewById(R.id.artist_line);
                TextView artistText = (TextView) findViewById(R.id.artist_text);
                // The artist string is empty on every call, so the else branch runs and the artist
                // heading, line and text are hidden.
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
                // The download progress bar stays only while this track's status is DOWNLOADING,
                // so moving from a downloading track to another one does not leave the first
                // track's progress on screen.
                updateCacheStatus(track.uri);
                if (getCacheItemStatus(track.uri) != CacheStatus.DOWNLOADING) {
                    hideDownloadProgress();
                }
                // The item duration is in seconds and the bar works in milliseconds. For example,
                // 1800 gives a total label from formatDuration(1800) and a bar maximum of 1800000.
                // With no positive duration, both keep their previous values until setupSeekBar
                // takes them from a service that is prepared on this track.
                if (track.duration > 0) {
                    setTotalTimeText(FormatUtils.formatDuration(track.duration));
                    if (getSeekBar() != null) {
                        seekBar.setMax(track.duration * 1000);
                    }
                }
                // Moves the bar to the stored position, or back to 0 when none above zero exists.
                restoreCacheProgress(track.uri);
                // The menu entries and the player view are refreshed after the index changes,
                // because both depend on which track is shown.
                updateMenuItems();
                updateCacheMenuState();
                syncPlayerState();
                getString(R.string.Podcast_1604924439_126a0fc2c3_activity_title);
                new StringBuilder("Podcast (").append(ActivityUtils.getActivityTitle(this, this.themeId)).append(")");
            }
        }
    }

    /**
     * A null or empty name never matches, so broadcasts without a file name are ignored, even when
     * no track is shown and getCurrentFileUrl returns an empty string.
     */
    private boolean isCurrentTrackFile(String fileName) {
        return fileName != null && fileName.length() > 0 && fileName.equals(getCurrentFileUrl());
    }

    private CacheStatus getCacheItemStatus(String fileName) {
        return audioCacheService != null ? audioCacheService.getStatus(fileName) : CacheStatus.NONE;
    }

    /**
     * Without a bound cache service, the status line is left as it is; the cache connection calls
     * this again once it connects.
     */
    private void updateCacheStatus(String fileName) {
        if (audioCacheService != null) {
            setCacheStatusText(audioCacheService.getStatus(fileName));
        }
    }

    /**
     * Leaves the bar and time label as they were when no cache service is bound, so the cache
     * connection's onServiceConnected calls it again once the service arrives.
     */
    private void restoreCacheProgress(String fileName) {
        if (audioCacheService != null) {
            int progress = audioCacheService.getPosition(fileName);
            if (progress > 0 && getSeekBar() != null) {
                seekBar.setProgress(progress);
                setCurrentTimeText(FormatUtils.formatMilliseconds(progress));
            } else {
                resetSeekBar();
            }
        }
    }

    /**
     * The label is looked up on first use and kept; setTotalTimeText below does the same for the
     * total label. Unlike statusText and seekBar, these two fields are not cleared in onStop.
     */
    private void setCurrentTimeText(String currentTime) {
        if (currentTimeText == null) {
            currentTimeText = (TextView) findViewById(R.id.time_current);
        }
        if (currentTimeText != null) {
            currentTimeText.setText(currentTime);
        }
    }

    private void setTotalTimeText(String totalTime) {
        if (totalTimeText == null) {
            totalTimeText = (TextView) findViewById(R.id.time_total);
        }
        if (totalTimeText != null) {
            totalTimeText.setText(totalTime);
        }
    }

    /**
     * Looks the bar up on first use. Callers test this result and then use the seekBar field
     * directly, which this call has just filled.
     */
    private SeekBar getSeekBar() {
        if (seekBar == null) {
            seekBar = (SeekBar) findViewById(R.id.seekbar);
        }
        return seekBar;
    }

    /**
     * Shows free text, such as download progress or an error message, where setCacheStatusText
     * shows a status label.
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
     * True whenever the bound service holds the same playlist as this activity, by isSamePlaylist,
     * whether or not anything is playing. False when either the service or the playlist is
     * missing.
     */
    private boolean isPlaylistPlaying() {
        return (audioService == null || playlist == null || !playlist.isSamePlaylist(audioService.getPlaylist())) ? false : true;
    }

    /**
     * Compares the playlist's own current index, not the service's, with the shown track.
     */
    private boolean isCurrentTrackSelected() {
        return (playlist == null || playlist.getCurrentIndex() != currentTrackIndex) ? false : true;
    }

    /**
     * A true result implies a bound service, so callers may use audioService right after it in the
     * same && chain.
     */
    private boolean isCurrentTrackActive() {
        return (!isPlaylistPlaying() || audioService.currentIndex != currentTrackIndex) ? false : true;
    }

    /**
     * Acts only when the shown track is the one the service is on. The cache status is set to
     * PAUSED before the PAUSE intent is sent, so later cache lookups for this URL read PAUSED.
     */
    private void pausePlayback() {
        if (isPlaylistPlaying() && isCurrentTrackActive()) {
            if (audioCacheService != null) {
                audioCacheService.setStatus(getCurrentFileUrl(), CacheStatus.PAUSED);
            }
            startService(new Intent("com.mivorio.dev468896.app500418.audio.action.PAUSE", null, getApplicationContext(), AudioService.class));
        }
    }

    /**
     * The bar's current progress in milliseconds, or 0 when the layout has no seek bar.
     */
    private int getSeekPosition() {
        return getSeekBar() != null ? seekBar.getProgress() : 0;
    }

    /**
     * Returns an empty string rather than null when there is no playlist or no item at the index,
     * so callers can compare it with equals and pass it on without a null check.
     */
    private String getCurrentFileUrl() {
        AudioItem track = playlist != null ? playlist.getItem(currentTrackIndex) : null;
        return track != null ? track.uri : "";
    }

    /**
     * Inflates the controls, wires the buttons, restores the saved track index, loads the ad
     * banner and applies the theme text color; onStart then shows the track and binds the
     * services.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.broadcastManager = LocalBroadcastManager.getInstance(this);
        setActivityTitle(R.string.Podcast_1604924439_126a0fc2c3_activity_title);
        // The stub is inflated with the episode_controls layout. An inflated id of -1 leaves the
        // inflated root with the id its own layout gives it.
        ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
        if (stub != null) {
            stub.setLayoutResource(R.layout.episode_controls);
            stub.setInflatedId(-1);
            View inflated = stub.inflate();
            if (inflated == null) {
                stub.setVisibility(View.GONE);
            }
        }
        // The play, pause and buttons views get their listeners and are registered for the context
        // menu, so a long press on any of them opens the menu built in onCreateContextMenu.
        if (this.playButton == null) {
            this.playButton = (ImageButton) findViewById(R.id.play);
        }
        if (this.playButton != null) {
            this.playButton.setOnClickListener(this.playListener);
            registerForContextMenu(this.playButton);
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            pauseButton.setOnClickListener(this.pauseListener);
            registerForContextMenu(pauseButton);
        }
        if (this.buttonsView == null) {
            this.buttonsView = findViewById(R.id.buttons);
        }
        if (this.buttonsView != null) {
            registerForContextMenu(this.buttonsView);
        }
        // The activity-class index is looked up once per instance; -1 marks it as not yet known.
        if (this.themeId == -1) {
            this.themeId = ActivityUtils.indexOfActivityClass(this, "com.mivorio.dev468896.app500418.Podcast_1604924439_126a0fc2c3");
        }
        // Restores the index that onSaveInstanceState saved under "Track". onStart prefers this
        // index over the intent's TRACK_INDEX when it chooses which track to show.
        if (savedInstanceState != null) {
            this.currentTrackIndex = savedInstanceState.getInt("Track");
            if (playlist != null && this.currentTrackIndex != -1) {
                showTrack(this.currentTrackIndex);
            }
        }
        if (playlist != null && this.currentTrackIndex == -1) {
            Intent intent = getIntent();
            if (intent != null) {
                int trackToPlay = intent.getIntExtra("TRACK_INDEX", -1);
                playlist = Podcast_1604924439_126a0fc2c3_PlaylistManager.getCurrentPlaylist();
                showTrack(trackToPlay);
            }
        }
        AdLoader.loadBanner(this, (LinearLayout) findViewById(R.id.contentAdLayout));
        setVolumeControlStream(3);
        // -1 makes applyThemeColor take the text color from the toolbar theme.
        applyThemeColor(-1);
    }

    /**
     * Handles the audio service's local broadcasts registered in onStart. State changes, positions
     * and track changes for the shown track move the controls. A state change about another track
     * resets the controls to their idle look, and an error broadcast shows the ERROR status while
     * a service is bound.
     */
    public class AudioServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            PlaybackState playState;
            if ("com.mivorio.dev468896.app500418.broadcast.STATE_CHANGED".equals(action)) {
                String state = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.STATE");
                int playerType = intent.getIntExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 0);
                AudioItem currentItem = (AudioItem) intent.getParcelableExtra("com.mivorio.dev468896.app500418.extra.CURRENT_ITEM");
                // Applies only to player type 2, when the broadcast item matches the playlist's
                // current item and the playlist's current index is the shown one. Example: if the
                // service plays index 4 while index 2 is shown, the path below resets the bar to 0
                // and shows the play button.
                if (playerType == 2 && playlist != null && currentItem != null && playlist.getCurrentIndex() == currentTrackIndex && currentItem.isSameAs(playlist.getCurrentItem())) {
                    playState = PlaybackState.valueOf(state);
                    updatePlaybackState(playState);
                    if (playState == PlaybackState.Playing) {
                        Podcast_1604924439_126a0fc2c3_Episode.this.updateMenuItems();
                    }
                    return;
                }
                resetSeekBar();
                updatePlayPauseButtons(false);
                stopBlinking();
            } else if ("com.mivorio.dev468896.app500418.broadcast.POSITION_CHANGED".equals(action)) {
                // Positions for other files are ignored. For the shown track, the bar, the time
                // label and the position stored in the cache all follow the broadcast.
                String fileName = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FILE");
                if (Podcast_1604924439_126a0fc2c3_Episode.this.isCurrentTrackFile(fileName)) {
                    int seekPosition = intent.getIntExtra("com.mivorio.dev468896.app500418.extra.SEEK_POSITION", 0);
                    if (Podcast_1604924439_126a0fc2c3_Episode.this.getSeekBar() != null) {
                        seekBar.setProgress(seekPosition);
                        setCurrentTimeText(FormatUtils.formatMilliseconds(seekPosition));
                    }
                    if (audioCacheService != null) {
                        audioCacheService.setPosition(fileName, seekPosition);
                    }
                }
            } else if (!"com.mivorio.dev468896.app500418.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                // NOW_PLAYING_TEXT_CHANGED is registered in onStart but changes nothing here. A
                // track change is followed only while the service plays this playlist, and the
                // refresh is skipped when the index is the one already shown.
                if ("com.mivorio.dev468896.app500418.broadcast.TRACK_CHANGED".equals(action)) {
                    int trackIndex = intent.getIntExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", -1);
                    if (trackIndex != Podcast_1604924439_126a0fc2c3_Episode.this.currentTrackIndex && isPlaylistPlaying()) {
                        showTrack(trackIndex);
                    }
                } else if ("com.mivorio.dev468896.app500418.broadcast.ERROR".equals(action) && audioService != null) {
                    setCacheStatusText(CacheStatus.ERROR);
                }
            }
        }
    }

    /**
     * Handles the cache service's broadcasts. LOADED reacts to either of the two cache file names,
     * and DOWNLOADED and ALREADY_IN_CACHE share the final else branch. Every other action takes
     * effect only when the URL in the intent is the shown track's.
     */
    public class AudioCacheServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            String fileName;
            if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.LOADED".equals(action)) {
                fileName = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FILENAME");
                // Any other file name is ignored; for these two, only the menu entries are
                // refreshed.
                if (fileName != null && (fileName.equals("audio_cache.dat") || fileName.equals("Podcast_1604924439_126a0fc2c3_cache.dat"))) {
                    Podcast_1604924439_126a0fc2c3_Episode.this.updateCacheMenuState();
                }
            } else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.DOWNLOADING".equals(action)) {
                fileName = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
                if (fileName != null && fileName.length() > 0 && fileName.equals(Podcast_1604924439_126a0fc2c3_Episode.this.getCurrentFileUrl())) {
                    Podcast_1604924439_126a0fc2c3_Episode.this.updateCacheMenuState();
                }
            } else if (!"com.mivorio.dev468896.app500418.AudioCache.broadcast.DOWNLOADED".equals(action) && !"com.mivorio.dev468896.app500418.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
                if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.DELETED".equals(action)) {
                    fileName = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
                    if (fileName != null && fileName.length() > 0 && fileName.equals(Podcast_1604924439_126a0fc2c3_Episode.this.getCurrentFileUrl())) {
                        // The deleted message shows at once, and a toast reports the deletion.
                        // 4500 ms later the message is replaced by the current status, and the
                        // menu entries are refreshed.
                        setStatusMessage(context.getString(R.string.status_deleted));
                        if (handler != null) {
                            handler.postDelayed(new Runnable() {
                                @Override
                                public final void run() {
                                    // Order of precedence: a playing service shows PLAYING, a
                                    // paused one shows PAUSED, and otherwise the line shows the
                                    // cache's status for whatever track is shown when this runs,
                                    // which may differ from the deleted one.
                                    if (audioService != null) {
                                        if (audioService.isPlaying()) {
                                            setCacheStatusText(CacheStatus.PLAYING);
                                        } else if (audioService.isPaused()) {
                                            setCacheStatusText(CacheStatus.PAUSED);
                                        } else if (audioCacheService != null) {
                                            setCacheStatusText(audioCacheService.getStatus(getCurrentFileUrl()));
                                        }
                                    } else if (audioCacheService != null) {
                                        setCacheStatusText(audioCacheService.getStatus(getCurrentFileUrl()));
                                    }
                                    Podcast_1604924439_126a0fc2c3_Episode.this.updateCacheMenuState();
                                }
                            }, 4500L);
                        }
                        Toast.makeText(Podcast_1604924439_126a0fc2c3_Episode.this, context.getString(R.string.downloaded_file_deleted), Toast.LENGTH_LONG).show();
                    }
                } else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.CANCELLED".equals(action)) {
                    fileName = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
                    if (fileName != null && fileName.length() > 0 && fileName.equals(Podcast_1604924439_126a0fc2c3_Episode.this.getCurrentFileUrl())) {
                        setCacheStatusText(CacheStatus.CANCELLED);
                        updateCacheMenuState();
                    }
                } else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.ERROR".equals(action)) {
                    fileName = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
                    if (fileName != null && fileName.length() > 0 && fileName.equals(Podcast_1604924439_126a0fc2c3_Episode.this.getCurrentFileUrl())) {
                        String errorMessage = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.ERROR_MESSAGE");
                        // A null or empty message shows the generic ERROR label; otherwise the
                        // message is placed into the error_message string.
                        if (errorMessage == null || errorMessage.length() <= 0) {
                            setCacheStatusText(CacheStatus.ERROR);
                        } else {
                            setStatusMessage(context.getString(R.string.error_message, new Object[]{errorMessage}));
                        }
                        updateCacheMenuState();
                    }
                } else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
                    fileName = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FILE");
                    if (fileName != null && fileName.length() > 0 && fileName.equals(Podcast_1604924439_126a0fc2c3_Episode.this.getCurrentFileUrl())) {
                        String statusName = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.STATUS");
                        if (statusName != null) {
                            // The extra must name a CacheStatus constant, because valueOf throws
                            // IllegalArgumentException for any other string; a null status is
                            // skipped.
                            setCacheStatusText(CacheStatus.valueOf(statusName));
                            updateCacheMenuState();
                        }
                    }
                }
            } else {
                // Reached for DOWNLOADED and ALREADY_IN_CACHE. Besides updating the view,
                // saveCacheState writes DOWNLOADED, and also the service's position when the
                // service is on this track.
                fileName = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
                if (fileName != null && fileName.length() > 0 && fileName.equals(Podcast_1604924439_126a0fc2c3_Episode.this.getCurrentFileUrl())) {
                    hideDownloadProgress();
                    updateCacheMenuState();
                    setCacheStatusText(CacheStatus.DOWNLOADED);
                    saveCacheState(fileName, CacheStatus.DOWNLOADED);
                }
            }
        }
    }

    /**
     * Handles the file downloader's progress, cancel and error broadcasts for the shown track. Its
     * DOWNLOADED action is registered in onStart but has no branch here, so it changes nothing.
     */
    public class FileDownloaderReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            String fileName;
            if ("com.mivorio.dev468896.app500418.FileDownloader.broadcast.PROGRESS".equals(action)) {
                fileName = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
                if (fileName != null && fileName.length() > 0 && fileName.equals(Podcast_1604924439_126a0fc2c3_Episode.this.getCurrentFileUrl())) {
                    long progress = intent.getLongExtra("com.mivorio.dev468896.app500418.extra.PROGRESS_BYTES", 0L);
                    long total = intent.getLongExtra("com.mivorio.dev468896.app500418.extra.TOTAL_BYTES", 0L);
                    // With a known total, the status reads "x of y" and the bar shows the
                    // fraction, for example 5 MB of 20 MB. With a total of 0, only the bytes
                    // received so far are shown and the bar is left as it is.
                    if (total > 0L) {
                        setStatusMessage(FormatUtils.formatByteRange(context, progress, total, context.getString(R.string.downloading_x_of_y_bytesize)));
                        showDownloadProgress(FormatUtils.toIntExact(progress), FormatUtils.toIntExact(total));
                    } else {
                        setStatusMessage(FormatUtils.formatByteSize(context, progress, context.getString(R.string.downloading_x_bytesize)));
                    }
                    updateCacheMenuState();
                }
            } else if ("com.mivorio.dev468896.app500418.FileDownloader.broadcast.CANCELLED".equals(action)) {
                fileName = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
                if (fileName != null && fileName.length() > 0 && fileName.equals(Podcast_1604924439_126a0fc2c3_Episode.this.getCurrentFileUrl())) {
                    setCacheStatusText(CacheStatus.CANCELLED);
                    hideDownloadProgress();
                    updateCacheMenuState();
                }
            } else if ("com.mivorio.dev468896.app500418.FileDownloader.broadcast.ERROR".equals(action)) {
                fileName = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
                if (fileName != null && fileName.length() > 0 && fileName.equals(Podcast_1604924439_126a0fc2c3_Episode.this.getCurrentFileUrl())) {
                    String errorMessage = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.ERROR_MESSAGE");
                    if (errorMessage == null || errorMessage.length() <= 0) {
                        setCacheStatusText(CacheStatus.ERROR);
                    } else {
                        setStatusMessage(context.getString(R.string.error_message, new Object[]{errorMessage}));
                    }
                    hideDownloadProgress();
                    updateCacheMenuState();
                }
            }
        }
    }

    /**
     * The bar is visible only while progress is below max, so a final update with equal values,
     * such as 20000000 of 20000000, hides it.
     */
    private void showDownloadProgress(int progress, int max) {
        if (downloadProgress == null) {
            downloadProgress = (ProgressBar) findViewById(R.id.download_progress);
        }
        if (downloadProgress != null) {
            downloadProgress.setMax(max);
            downloadProgress.setProgress(progress);
            downloadProgress.setVisibility(progress < max ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Maps a broadcast state onto the view. Playing sets up the seek bar, which starts the
     * once-a-second updater. Paused makes the time label blink. Stopped resets the bar. Preparing
     * shows the buffering text, but only for remote tracks that are not in the cache. Any other
     * state only updates the buttons. syncPlayerState uses the same mapping for states read from
     * the service.
     */
    private void updatePlaybackState(PlaybackState state) {
        updatePlayPauseButtons(state == PlaybackState.Playing);
        if (state == PlaybackState.Playing) {
            setupSeekBar();
            stopBlinking();
            setCacheStatusText(resolveCacheStatus(getCurrentFileUrl(), CacheStatus.PLAYING));
        } else if (state == PlaybackState.Paused) {
            startBlinking();
            setCacheStatusText(CacheStatus.PAUSED);
        } else if (state == PlaybackState.Stopped) {
            resetSeekBar();
            stopBlinking();
            setCacheStatusText(resolveCacheStatus(getCurrentFileUrl(), CacheStatus.STOPPED));
        } else if (state == PlaybackState.Preparing) {
            stopBlinking();
            if (this.playlist != null) {
                AudioItem track = this.playlist.getItem(this.currentTrackIndex);
                if (track != null && track.isRemote() && (this.audioCacheService == null || !this.audioCacheService.isCached(track.uri))) {
                    setStatusMessage(getString(R.string.buffering));
                }
            }
        }
    }

    private void saveCacheState(String fileName, CacheStatus status) {
        if (fileName != null && audioCacheService != null && playlist != null) {
            // Without a service on this track the position is -1, so only the status is written
            // and the stored position is kept.
            int position = isCurrentTrackActive() ? audioService.getPosition() : -1;
            if (position != -1) {
                audioCacheService.setPositionAndStatus(fileName, position, status);
                return;
            }
            audioCacheService.setStatus(fileName, status);
        }
    }

    private void hideDownloadProgress() {
        if (downloadProgress == null) {
            downloadProgress = (ProgressBar) findViewById(R.id.download_progress);
        }
        if (downloadProgress != null) {
            downloadProgress.setVisibility(View.GONE);
        }
    }

    /**
     * Needs both a seek bar and a bound audio service, and does nothing otherwise. When the
     * service is not prepared or is on another track, the bar shows the position stored in the
     * cache, or 0. When it is prepared on this track, the maximum, position and total time come
     * from the service. In both cases the drag listener is installed and the buttons follow the
     * service's playing state.
     */
    private void setupSeekBar() {
        this.seekBar = (SeekBar) findViewById(R.id.seekbar);
        if (this.seekBar != null && this.audioService != null) {
            boolean z = this.playlist != null && this.playlist.isSamePlaylist(this.audioService.getPlaylist()) && this.audioService.currentIndex == this.currentTrackIndex;
            if (!this.audioService.isPrepared() || !z) {
                AudioItem track = null;
                if (playlist != null) {
                    track = playlist.getItem(currentTrackIndex);
                }
                if (audioCacheService != null && track != null) {
                    int progress = audioCacheService.getPosition(track.uri);
                    if (progress > 0) {
                        seekBar.setProgress(progress);
                        setCurrentTimeText(FormatUtils.formatMilliseconds(progress));
                    } else {
                        seekBar.setProgress(0);
                        setCurrentTimeText("0:00");
                    }
                } else {
                    seekBar.setProgress(0);
                }
            } else {
                // The service's duration replaces the maximum that showTrack set from the item's
                // duration.
                this.seekBar.setMax(this.audioService.getDuration());
                int position = this.audioService.getPosition();
                if (position > 0) {
                    this.seekBar.setProgress(position);
                    setCurrentTimeText(FormatUtils.formatMilliseconds(position));
                } else {
                    this.seekBar.setProgress(0);
                    setCurrentTimeText("0:00");
                }
                int duration = this.audioService.getDuration();
                String duration2 = duration > 0 ? FormatUtils.formatMilliseconds(duration) : "0:00";
                setTotalTimeText(duration2);
                if (this.audioService.isPlaying()) {
                    // The first tick comes one second from now; progressUpdater reposts itself
                    // while the service keeps playing.
                    this.seekBar.postDelayed(this.progressUpdater, 1000L);
                }
            }
            this.seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public final void onStopTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public final void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // Only user drags act. setProgress calls made by broadcasts and the updater
                    // arrive with fromUser false, so they never echo back into seekTo. When the
                    // service is on another track, the new position is only kept on the bar and in
                    // the cache, and startPlayback reads the bar as its start offset.
                    if (fromUser && audioService != null) {
                        boolean z = playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()) && audioService.currentIndex == currentTrackIndex;
                        if (z) {
                            audioService.seekTo(progress);
                        }
                        setCurrentTimeText(FormatUtils.formatMilliseconds(progress));
                        if (audioCacheService != null) {
                            audioCacheService.setPosition(getCurrentFileUrl(), progress);
                        }
                    }
                }
            });
            // Pause is shown only when the service is playing this very track.
            boolean isPlaying2 = this.audioService.isPlaying() && z;
            updatePlayPauseButtons(isPlaying2);
        }
    }

    /**
     * Only the progress and the label return to zero; the maximum is kept.
     */
    private void resetSeekBar() {
        if (this.seekBar == null) {
            this.seekBar = (SeekBar) findViewById(R.id.seekbar);
        }
        if (this.seekBar != null) {
            this.seekBar.setProgress(0);
        }
        setCurrentTimeText("0:00");
    }

    /**
     * The goto entry is offered while the service plays this playlist but the playlist's current
     * track is not the one shown.
     */
    private void updateMenuItems() {
        if (this.gotoTrackMenuItem != null) {
            boolean currentVisible = this.gotoTrackMenuItem.isVisible();
            boolean newVisible = this.audioService != null && this.currentTrackIndex != -1 && isPlaylistPlaying() && !this.isCurrentTrackSelected();
            // Set only on a real change. The live menu redraws itself; a rebuilt menu gets the
            // entry again from onPrepareOptionsMenu.
            if (currentVisible != newVisible) {
                this.gotoTrackMenuItem.setVisible(newVisible);
            }
        }
    }

    /**
     * Without a cache service or a playlist, all three entries are hidden. Otherwise download
     * shows for a remote, uncached track whose status allows a download; cancel shows only while
     * that track is DOWNLOADING; delete shows for a remote, cached track. Example: a remote track
     * in QUEUED state shows none of the three. Each entry is changed only when its visibility
     * differs.
     */
    private void updateCacheMenuState() {
        boolean changed = false;
        if (this.audioCacheService == null || this.playlist == null) {
            if (!(this.downloadMenuItem == null || !this.downloadMenuItem.isVisible())) {
                this.downloadMenuItem.setVisible(false);
                changed = true;
            }
            if (!(this.cancelDownloadMenuItem == null || !this.cancelDownloadMenuItem.isVisible())) {
                this.cancelDownloadMenuItem.setVisible(false);
                changed = true;
            }
            if (this.deleteMenuItem != null && this.deleteMenuItem.isVisible()) {
                this.deleteMenuItem.setVisible(false);
                changed = true;
            }
        } else {
            String fileName = getCurrentFileUrl();
            AudioItem item = this.playlist.getItem(this.currentTrackIndex);
            boolean isStreamable = item != null && item.isRemote() && !this.audioCacheService.isCached(fileName);
            if (this.downloadMenuItem != null) {
                boolean newVisible = isStreamable && canStartDownload(fileName);
                if (this.downloadMenuItem.isVisible() != newVisible) {
                    this.downloadMenuItem.setVisible(newVisible);
                    changed = true;
                }
            }
            if (this.cancelDownloadMenuItem != null) {
                boolean newVisible2 = isStreamable && isDownloading(fileName);
                if (this.cancelDownloadMenuItem.isVisible() != newVisible2) {
                    this.cancelDownloadMenuItem.setVisible(newVisible2);
                    changed = true;
                }
            }
            if (this.deleteMenuItem != null) {
                boolean newVisible3 = item != null && item.isRemote() && this.audioCacheService.isCached(getCurrentFileUrl());
                if (this.deleteMenuItem.isVisible() != newVisible3) {
                    this.deleteMenuItem.setVisible(newVisible3);
                    changed = true;
                }
            }
        }
    }

    /**
     * Reads the state from the bound service rather than from a broadcast, for use right after
     * showTrack, and does nothing when no service is bound. The buttons follow isPlaying; the rest
     * follows the same mapping as updatePlaybackState.
     */
    private void syncPlayerState() {
        if (this.audioService != null) {
            boolean isPlaying = this.audioService.isPlaying();
            updatePlayPauseButtons(isPlaying);
            PlaybackState state = this.audioService.getState();
            if (state == PlaybackState.Playing) {
                setupSeekBar();
                stopBlinking();
                setCacheStatusText(resolveCacheStatus(getCurrentFileUrl(), CacheStatus.PLAYING));
            } else if (state == PlaybackState.Paused) {
                startBlinking();
                setCacheStatusText(CacheStatus.PAUSED);
            } else if (state == PlaybackState.Stopped) {
                resetSeekBar();
                stopBlinking();
                setCacheStatusText(resolveCacheStatus(getCurrentFileUrl(), CacheStatus.STOPPED));
            } else if (state == PlaybackState.Preparing) {
                stopBlinking();
                if (this.playlist != null) {
                    AudioItem track = this.playlist.getItem(this.currentTrackIndex);
                    if (track != null && track.isRemote()) {
                        if (this.audioCacheService == null || !this.audioCacheService.isCached(track.uri)) {
                            setStatusMessage(getString(R.string.buffering));
                        }
                    }
                }
            }
        }
    }

    // Blinks the current time text while playback is paused.
    private void startBlinking() {
        if (this.blinkHandler != null) {
            this.blinkHandler.start();
        }
    }

    /**
     * Also forces the label visible, because the timer may stop during its invisible phase.
     */
    private void stopBlinking() {
        if (this.blinkHandler != null && this.currentTimeText != null) {
            this.blinkHandler.stop();
            this.currentTimeText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Keeps the four entries that updateMenuItems and updateCacheMenuState toggle later.
     * showShareMenu starts true and nothing in this class changes it, so the share entry is shown
     * as an action with its icon.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.podcast_episode_options_menu, menu);
        this.gotoTrackMenuItem = menu.findItem(R.id.goto_current_track);
        downloadMenuItem = menu.findItem(R.id.download);
        cancelDownloadMenuItem = menu.findItem(R.id.cancel_download);
        deleteMenuItem = menu.findItem(R.id.delete);
        if (showShareMenu) {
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
    public boolean onPrepareOptionsMenu(Menu menu) {
        // A rebuilt menu starts from the menu file, and the state may have changed since the last
        // broadcast: the entries are set from the current state each time the menu is shown.
        updateMenuItems();
        updateCacheMenuState();
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Entries that set menuIntent and break end in startActivity. Download and delete use
     * menuIntent only for startService, when no cache service is bound, and then return, so
     * startActivity is reached only for preferences and share.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intent menuIntent = null;
        switch (item.getItemId()) {
            case R.id.preferences:
                menuIntent = new Intent(this, PodcastPreferences.class);
                break;
            // Acts only while the service holds this playlist. Position 0 is stored for the
            // playlist's current item, which may differ from the shown track, and the bar resets
            // only when the service is on the shown track.
            case R.id.rewind:
                if (isPlaylistPlaying()) {
                    audioService.seekTo(0);
                    if (audioCacheService != null && playlist != null) {
                        AudioItem track = playlist.getCurrentItem();
                        if (track != null) {
                            audioCacheService.setPosition(track.uri, 0);
                        }
                    }
                    if (getSeekBar() != null && isCurrentTrackActive()) {
                        seekBar.setProgress(0);
                        setCurrentTimeText("0:00");
                    }
                }
                return true;
            case R.id.stop:
                if (isPlaylistPlaying()) {
                    startService(new Intent("com.mivorio.dev468896.app500418.audio.action.STOP", null, getApplicationContext(), AudioService.class));
                }
                return true;
            // Shows the playlist's current track; an index of -1 means it has none, and a toast
            // says so.
            case R.id.goto_current_track:
                if (playlist != null) {
                    int currentTrackIndex = playlist.getCurrentIndex();
                    if (currentTrackIndex != -1) {
                        showTrack(currentTrackIndex);
                    } else {
                        Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
                return true;
            // Builds "title (artist, album, date) uri" from whichever of these the track has.
            // Example: title "Ep 5", artist "A", no album and a parseable date give "Ep 5 (A, "
            // plus the formatted date and ")", then a space and the uri. A date that does not
            // parse adds nothing, and with no artist or album that leaves "()" after the title.
            case R.id.share:
                String title = "";
                String track2 = getTitle().toString();
                if (this.playlist != null) {
                    AudioItem track3 = this.playlist.getItem(this.currentTrackIndex);
                    if (track3 != null) {
                        String details = track3.title;
                        String artist = track3.artist;
                        String album = track3.album;
                        String date = track3.date;
                        boolean hasArtist = artist != null && artist.length() > 0;
                        boolean hasAlbum = album != null && album.length() > 0;
                        boolean hasDate = date != null && date.length() > 0;
                        if (hasArtist || hasAlbum || hasDate) {
                            String fullDetails = details + " (";
                            if (hasArtist) {
                                fullDetails = fullDetails + artist;
                                if (hasAlbum) {
                                    fullDetails = fullDetails + ", " + album;
                                }
                                if (hasDate) {
                                    Date d = DateParser.parse(date);
                                    if (d != null) {
                                        fullDetails = fullDetails + ", " + DateUtils.formatDateTime(this, d.getTime(), DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE);
                                    }
                                }
                            } else if (hasAlbum) {
                                fullDetails = fullDetails + album;
                                if (hasDate) {
                                    Date d = DateParser.parse(date);
                                    if (d != null) {
                                        fullDetails = fullDetails + ", " + DateUtils.formatDateTime(this, d.getTime(), DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE);
                                    }
                                }
                            } else if (hasDate) {
                                Date d2 = DateParser.parse(date);
                                if (d2 != null) {
                                    fullDetails = fullDetails + DateUtils.formatDateTime(this, d2.getTime(), DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE);
                                }
                            }
                            details = fullDetails + ")";
                        }
                        title = details + " ";
                        title = title + track3.uri;
                    }
                    // With a playlist but no item at the index, the shared detail is an empty
                    // string; the window title is used only when there is no playlist.
                    track2 = title;
                }
                // A plain-text ACTION_SEND lets the user pick any app that accepts shared text.
                menuIntent = new Intent("android.intent.action.SEND");
                menuIntent.setType("text/plain");
                menuIntent.putExtra("android.intent.extra.TEXT", getString(R.string.listening_to, track2));
                break;
            // With a cache service bound, the download starts directly; otherwise the same request
            // goes to the cache service as a DOWNLOAD intent, without autoplay.
            case R.id.download:
                if (audioCacheService != null) {
                    audioCacheService.download(getCurrentFileUrl(), false);
                } else {
                    menuIntent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                    menuIntent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", getCurrentFileUrl());
                    menuIntent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY", false);
                }
                if (menuIntent != null) {
                    startService(menuIntent);
                }
                return true;
            case R.id.cancel_download:
                if (audioCacheService != null) {
                    audioCacheService.cancelDownload(getCurrentFileUrl());
                }
                return true;
            case R.id.delete:
                if (audioCacheService != null) {
                    audioCacheService.delete(getCurrentFileUrl());
                } else {
                    menuIntent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                    menuIntent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", getCurrentFileUrl());
                }
                if (menuIntent != null) {
                    startService(menuIntent);
                }
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
        startActivity(menuIntent);
        return true;
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    /**
     * Saved under "Track" and read back in onCreate.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("Track", this.currentTrackIndex);
    }

    /**
     * Fetches the playlist when none is held, then shows the saved index or, failing that, the
     * intent's TRACK_INDEX. It binds the audio service without starting it, starts and binds the
     * cache service, registers each receiver not yet registered, and sets up the seek bar, which
     * changes nothing until the audio service is bound.
     */
    @Override
    public void onStart() {
        super.onStart();
        if (this.playlist == null) {
            this.playlist = Podcast_1604924439_126a0fc2c3_PlaylistManager.getCurrentPlaylist();
        }
        if (this.playlist != null) {
            int showTrackIndex = -1;
            if (this.currentTrackIndex != -1) {
                showTrackIndex = this.currentTrackIndex;
            } else {
                Intent intent = getIntent();
                if (intent != null) {
                    showTrackIndex = intent.getIntExtra("TRACK_INDEX", -1);
                }
            }
            if (showTrackIndex != -1) {
                showTrack(showTrackIndex);
            }
        }
        // Read from preferences on each start and used by the play button and by context entry 15.
        this.playerType = PodcastPreferences.getPlayerType(this);
        // Bound only, not started; startAudioIntent starts the service once playback is requested.
        // The requested flag stops a second bind while the first is still pending.
        if (!this.serviceBound && !this.serviceBindRequested) {
            this.serviceBindRequested = true;
            Intent intent = new Intent("com.mivorio.dev468896.app500418.audio.action.START", null, getApplicationContext(), AudioService.class);
            intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
            bindService(intent, this.audioServiceConnection, Context.BIND_AUTO_CREATE);
        }
        // Unlike the audio service, the cache service is started as well as bound. When a binding
        // is already in place, the cache file is switched with the same two calls the cache
        // connection makes when it connects.
        if (!this.cacheServiceBound && !this.cacheServiceBindRequested) {
            this.cacheServiceBindRequested = true;
            Intent intent2 = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.START", null, getApplicationContext(), AudioCacheService.class);
            startService(intent2);
            bindService(intent2, this.audioCacheServiceConnection, 65);
        } else if (this.cacheServiceBound && this.audioCacheService != null) {
            this.audioCacheService.mergeAndDelete("audio_cache.dat");
            this.audioCacheService.setCurrentFile("Podcast_1604924439_126a0fc2c3_cache.dat");
        }
        String action;
        // Each receiver is registered only while its field is null. onStop unregisters and nulls
        // all three, so each start registers each receiver once. They listen through the local
        // broadcast manager, so only broadcasts sent within this app's process arrive.
        if (this.audioServiceReceiver == null) {
            IntentFilter audioServiceFilter = new IntentFilter("com.mivorio.dev468896.app500418.broadcast.STATE_CHANGED");
            action = "com.mivorio.dev468896.app500418.broadcast.NOW_PLAYING_TEXT_CHANGED";
            audioServiceFilter.addAction(action);
            action = "com.mivorio.dev468896.app500418.broadcast.POSITION_CHANGED";
            audioServiceFilter.addAction(action);
            action = "com.mivorio.dev468896.app500418.broadcast.TRACK_CHANGED";
            audioServiceFilter.addAction(action);
            action = "com.mivorio.dev468896.app500418.broadcast.ERROR";
            audioServiceFilter.addAction(action);
            audioServiceFilter.addCategory("android.intent.category.DEFAULT");
            this.audioServiceReceiver = new AudioServiceReceiver();
            if (this.audioServiceReceiver != null) {
                this.broadcastManager.registerReceiver(this.audioServiceReceiver, audioServiceFilter);
            }
        }
        if (this.fileDownloaderReceiver == null) {
            IntentFilter downloaderFilter = new IntentFilter("com.mivorio.dev468896.app500418.FileDownloader.broadcast.DOWNLOADED");
            action = "com.mivorio.dev468896.app500418.FileDownloader.broadcast.PROGRESS";
            downloaderFilter.addAction(action);
            action = "com.mivorio.dev468896.app500418.FileDownloader.broadcast.CANCELLED";
            downloaderFilter.addAction(action);
            action = "com.mivorio.dev468896.app500418.FileDownloader.broadcast.ERROR";
            downloaderFilter.addAction(action);
            downloaderFilter.addCategory("android.intent.category.DEFAULT");
            this.fileDownloaderReceiver = new FileDownloaderReceiver();
            if (this.fileDownloaderReceiver != null) {
                this.broadcastManager.registerReceiver(this.fileDownloaderReceiver, downloaderFilter);
            }
        }
        if (this.audioCacheServiceReceiver == null) {
            IntentFilter cacheFilter = new IntentFilter("com.mivorio.dev468896.app500418.AudioCache.broadcast.DOWNLOADED");
            action = "com.mivorio.dev468896.app500418.AudioCache.broadcast.STATUS_CHANGE";
            cacheFilter.addAction(action);
            action = "com.mivorio.dev468896.app500418.AudioCache.broadcast.LOADED";
            cacheFilter.addAction(action);
            action = "com.mivorio.dev468896.app500418.AudioCache.broadcast.DOWNLOADING";
            cacheFilter.addAction(action);
            action = "com.mivorio.dev468896.app500418.AudioCache.broadcast.ALREADY_IN_CACHE";
            cacheFilter.addAction(action);
            action = "com.mivorio.dev468896.app500418.AudioCache.broadcast.DELETED";
            cacheFilter.addAction(action);
            action = "com.mivorio.dev468896.app500418.AudioCache.broadcast.CANCELLED";
            cacheFilter.addAction(action);
            action = "com.mivorio.dev468896.app500418.AudioCache.broadcast.ERROR";
            cacheFilter.addAction(action);
            cacheFilter.addCategory("android.intent.category.DEFAULT");
            this.audioCacheServiceReceiver = new AudioCacheServiceReceiver();
            if (this.audioCacheServiceReceiver != null) {
                this.broadcastManager.registerReceiver(this.audioCacheServiceReceiver, cacheFilter);
            }
        }
        setupSeekBar();
    }

    /**
     * The cache service is released before unbinding. Both services are unbound and their
     * references dropped, so helpers see no service until onStart binds again. The receivers are
     * unregistered, and statusText and seekBar are cleared so they are looked up again.
     */
    @Override
    public void onStop() {
        super.onStop();
        AudioCacheService.release(this, this.audioCacheService);
        // Also unbinds when the bind was only requested, and clears both flags so the next onStart
        // binds again.
        if (this.serviceBound || this.serviceBindRequested) {
            unbindService(this.audioServiceConnection);
            this.serviceBound = false;
            this.serviceBindRequested = false;
            this.audioService = null;
        }
        if (this.cacheServiceBound) {
            unbindService(this.audioCacheServiceConnection);
            this.cacheServiceBound = false;
            this.cacheServiceBindRequested = false;
            this.audioCacheService = null;
        }
        if (this.audioServiceReceiver != null) {
            this.broadcastManager.unregisterReceiver(this.audioServiceReceiver);
            this.audioServiceReceiver = null;
        }
        if (this.fileDownloaderReceiver != null) {
            this.broadcastManager.unregisterReceiver(this.fileDownloaderReceiver);
            this.fileDownloaderReceiver = null;
        }
        if (this.audioCacheServiceReceiver != null) {
            this.broadcastManager.unregisterReceiver(this.audioCacheServiceReceiver);
            this.audioCacheServiceReceiver = null;
        }
        this.statusText = null;
        this.seekBar = null;
    }

    /**
     * Reloads the content banner after the base activity loads its ads, using the same layout that
     * onCreate fills.
     */
    @Override
    public final void loadAds() {
        super.loadAds();
        AdLoader.loadBanner(this, (LinearLayout) findViewById(R.id.contentAdLayout));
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
     * Stops the blink timer before the activity is destroyed, so it stops toggling the label's
     * visibility.
     */
    @Override
    public void onDestroy() {
        if (this.blinkHandler != null) {
            this.blinkHandler.stop();
        }
        super.onDestroy();
    }

    /**
     * Finishes the activity before the default back handling runs.
     */
    @Override
    public void onBackPressed() {
        finish();
        super.onBackPressed();
    }

    /**
     * Stores the new intent so a later onStart reads its TRACK_INDEX. The old playlist is kept
     * when the manager has none, and the display stays unchanged when the index is -1 or missing.
     */
    @Override
    public void onNewIntent(Intent intent) {
        if (intent != null) {
            setIntent(intent);
            Playlist playlist = Podcast_1604924439_126a0fc2c3_PlaylistManager.getCurrentPlaylist();
            if (playlist != null) {
                this.playlist = playlist;
            }
            int trackToPlay = intent.getIntExtra("TRACK_INDEX", -1);
            if (trackToPlay != -1) {
                showTrack(trackToPlay);
            }
        }
    }

    /**
     * Entries are added only when a cache service and a playlist are present. Local or cached
     * tracks get play unless this track is playing, pause while it plays, and stop while it plays
     * or is paused. Remote, uncached tracks get download-and-play and download when these are
     * allowed, cancel while queued or downloading, stream unless one of the statuses below rules
     * it out, and pause and stop as before. Rewind is added when the bar is past 0, and delete
     * when the URL is cached.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        if (menu != null) {
            menu.setHeaderTitle(R.string.audio_context_menu_title);
            if (audioCacheService != null) {
                if (playlist != null) {
                    AudioItem track = playlist.getItem(currentTrackIndex);
                    if (track == null || !track.isRemote() || audioCacheService.isCached(getCurrentFileUrl())) {
                        if (audioService == null) {
                            if (!(isCurrentTrackActive() && audioService.isPlaying())) {
                                addMenuItem(menu, 15, R.string.audio_context_menu_play);
                            }
                        } else {
                            if (!(isCurrentTrackActive() && audioService.isPlaying())) {
                                addMenuItem(menu, 15, R.string.audio_context_menu_play);
                            }
                            if (isCurrentTrackActive() && audioService.isPlaying()) {
                                addMenuItem(menu, 16, R.string.audio_context_menu_pause);
                            }
                            if (isCurrentTrackActive() && (audioService.isPlaying() || audioService.isPaused())) {
                                addMenuItem(menu, 17, R.string.audio_context_menu_stop);
                            }
                        }
                    } else {
                        if (downloadMenuEnabled) {
                            if (canStartDownload(getCurrentFileUrl())) {
                                addMenuItem(menu, 11, R.string.audio_context_menu_download_and_play);
                                addMenuItem(menu, 12, R.string.audio_context_menu_download);
                            }
                        }
                        if (isQueuedOrDownloading(getCurrentFileUrl())) {
                            addMenuItem(menu, 13, R.string.audio_context_menu_cancel_download);
                        }
                        String fileName = getCurrentFileUrl();
                        boolean canStream = false;
                        if (audioCacheService != null) {
                            CacheStatus status = audioCacheService.getStatus(fileName);
                            // Stream is offered unless the URL is already streaming, downloading,
                            // downloaded, playing or paused; a QUEUED URL, for example, offers
                            // stream next to cancel.
                            canStream = status != CacheStatus.STREAMING && status != CacheStatus.DOWNLOADING && status != CacheStatus.DOWNLOADED && status != CacheStatus.PLAYING && status != CacheStatus.PAUSED;
                        }
                        if (canStream) {
                            addMenuItem(menu, 14, R.string.audio_context_menu_stream);
                        }
                        if (isCurrentTrackActive() && audioService.isPlaying()) {
                            addMenuItem(menu, 16, R.string.audio_context_menu_pause);
                        }
                        if (isCurrentTrackActive() && (audioService.isPlaying() || audioService.isPaused())) {
                            addMenuItem(menu, 17, R.string.audio_context_menu_stop);
                        }
                    }
                    if (seekBar != null && seekBar.getProgress() > 0) {
                        addMenuItem(menu, 18, R.string.audio_context_menu_rewind);
                    }
                    if (audioCacheService.isCached(getCurrentFileUrl())) {
                        addMenuItem(menu, 19, R.string.audio_context_menu_delete);
                    }
                }
            }
        }
    }

    /**
     * Entries 11, 12, 13 and 19 use the cache service directly when it is bound, and otherwise
     * send it the matching intent. Entries 14 and 15 start playback, either as a stream or with
     * the preferred player type. Entries that break reach the final return true.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        Intent intent;
        switch (item.getItemId()) {
            case 11:
                if (playlist != null) {
                    AudioItem track = playlist.getItem(currentTrackIndex);
                    if (track != null) {
                        // A fresh request code on each call keeps this PendingIntent apart from
                        // earlier ones whose intents compare equal, because the request code is
                        // part of a PendingIntent's identity.
                        int requestCode = RequestCodes.next();
                        PendingIntent pending = Podcast_1604924439_126a0fc2c3.createPlayPendingIntent(this, playlist, currentTrackIndex, track.title, requestCode);
                        if (audioCacheService != null) {
                            audioCacheService.download(getCurrentFileUrl(), false, true, pending);
                        } else {
                            intent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                            intent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", getCurrentFileUrl());
                            intent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY", true);
                            intent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY_INTENT", pending);
                            startService(intent);
                        }
                        break;
                    }
                }
                return true;
            case 12:
                if (audioCacheService != null) {
                    audioCacheService.download(getCurrentFileUrl(), false);
                } else {
                    intent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                    intent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", getCurrentFileUrl());
                    intent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY", false);
                    startService(intent);
                }
                return true;
            case 13:
                if (audioCacheService != null) {
                    audioCacheService.cancelDownload(getCurrentFileUrl());
                }
                return true;
            // Forces streaming whatever the preferred player type is; entry 15 below uses the
            // preference.
            case 14:
                startPlayback(PlayerType.STREAM);
                break;
            case 15:
                startPlayback(this.playerType);
                break;
            case 16:
                if (isCurrentTrackActive()) {
                    pausePlayback();
                }
                return true;
            case 17:
                if (isPlaylistPlaying()) {
                    startService(new Intent("com.mivorio.dev468896.app500418.audio.action.STOP", null, getApplicationContext(), AudioService.class));
                }
                return true;
            // Same steps as the options menu's rewind.
            case 18:
                if (isPlaylistPlaying()) {
                    audioService.seekTo(0);
                    if (audioCacheService != null && playlist != null) {
                        AudioItem track = playlist.getCurrentItem();
                        if (track != null) {
                            audioCacheService.setPosition(track.uri, 0);
                        }
                    }
                    if (getSeekBar() != null && isCurrentTrackActive()) {
                        seekBar.setProgress(0);
                        setCurrentTimeText("0:00");
                    }
                }
                return true;
            case 19:
                if (audioCacheService != null) {
                    audioCacheService.delete(getCurrentFileUrl());
                } else {
                    intent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                    intent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", getCurrentFileUrl());
                    startService(intent);
                }
                return true;
            default:
                return super.onContextItemSelected(item);
        }
        getString(R.string.Podcast_1604924439_126a0fc2c3_activity_title);
        return true;
    }

    private boolean showShareMenu = true;
    /**
     * Set when a bind of the audio service is issued, before the connection arrives; serviceBound
     * follows once the binder is in hand. onStart checks both to avoid a second bind, and onStop
     * clears both.
     */
    private boolean serviceBindRequested;
    private boolean serviceBound;
    /**
     * STREAM until onStart reads the preference.
     */
    private PlayerType playerType = PlayerType.STREAM;
    private SeekBar seekBar;
    private FileDownloaderReceiver fileDownloaderReceiver;
    private LocalBroadcastManager broadcastManager;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private TextView statusText;
    private MenuItem gotoTrackMenuItem;
    private MenuItem downloadMenuItem;
    private MenuItem cancelDownloadMenuItem;
    private MenuItem deleteMenuItem;
    private View buttonsView;
    private ProgressBar downloadProgress;
    /**
     * -1 while no track is shown.
     */
    private int currentTrackIndex = -1;
    /**
     * Replaced by the service's own instance when both hold the same playlist, so index reads see
     * the changes the service makes.
     */
    private Playlist playlist;
    private AudioService audioService;
    /**
     * cacheServiceBound is set on connect even when the binder's reference is gone, in which case
     * audioCacheService stays null.
     */
    private boolean cacheServiceBindRequested;
    private boolean cacheServiceBound;
    private AudioCacheService audioCacheService;
    private AudioServiceReceiver audioServiceReceiver;
    private AudioCacheServiceReceiver audioCacheServiceReceiver;
    private TextView currentTimeText;
    private TextView totalTimeText;

    /**
     * Listener for the play button and, while nothing plays, for the buttons view; it plays with
     * the preferred player type.
     */
    final class PlayClickListener implements View.OnClickListener {
        @Override
        public final void onClick(View view) {
            startPlayback(playerType);
            getString(R.string.Podcast_1604924439_126a0fc2c3_activity_title);
        }
    }

    /**
     * Listener for the pause button and, while playing, for the buttons view.
     */
    final class PauseClickListener implements View.OnClickListener {
        @Override
        public final void onClick(View view) {
            pausePlayback();
        }
    }

    /**
     * Created with the activity on its thread; it runs the delayed status restore after a delete.
     */
    private final Handler handler = new Handler();
    /**
     * Current blink phase, flipped on each tick.
     */
    private boolean blinkVisible;
    /**
     * Each tick shows or hides the current time label. INVISIBLE rather than GONE keeps the
     * label's space, so the layout does not shift while it blinks.
     */
    private BlinkTimer blinkHandler = new BlinkTimer(new Runnable() {
        @Override
        public final void run() {
            if (currentTimeText != null) {
                currentTimeText.setVisibility(blinkVisible ? View.VISIBLE : View.INVISIBLE);
                blinkVisible = !blinkVisible;
            }
        }
    });
    private int backgroundColor;
    /**
     * Overwritten by applyThemeColor whenever a text color is given or resolved from the theme.
     */
    private int textColor = -536870913;
    private PlayClickListener playListener = new PlayClickListener();
    private PauseClickListener pauseListener = new PauseClickListener();
    /**
     * Reposts itself every second while the service plays. Once the service is paused it runs a
     * last time and stops, and setupSeekBar starts it again. It moves the bar only when the
     * service is on the shown track.
     */
    private Runnable progressUpdater = new Runnable() {
        @Override
        public final void run() {
            if (seekBar != null && audioService != null && (audioService.isPlaying() || audioService.isPaused())) {
                boolean z = playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()) && audioService.currentIndex == currentTrackIndex;
                if (z) {
                    int progress = audioService.getPosition();
                    if (progress > 0) {
                        seekBar.setProgress(progress);
                        setCurrentTimeText(FormatUtils.formatMilliseconds(progress));
                    } else {
                        seekBar.setProgress(0);
                        setCurrentTimeText("0:00");
                    }
                }
                if (audioService.isPlaying()) {
                    seekBar.postDelayed(this, 1000L);
                }
            }
        }
    };
    /**
     * The binder is a WeakBinder; when its reference has been cleared, audioService stays null and
     * serviceBound stays false. With a playlist of its own, the activity syncs it with the
     * service; without one, it may adopt the service's playlist.
     */
    private ServiceConnection audioServiceConnection = new ServiceConnection() {
        @Override
        public final void onServiceConnected(ComponentName className, IBinder service) {
            audioService = (AudioService) ((WeakBinder) service).reference.get();
            if (audioService != null) {
                serviceBound = true;
                setupSeekBar();
                if (playlist != null) {
                    boolean update = false;
                    Playlist servicePlaylist = audioService.getPlaylist();
                    // The activity's playlist is handed to the service when the service has none,
                    // an empty one, or one that is not preparing, playing or paused; a different
                    // playlist that is active is left alone. With the same playlist, the service's
                    // instance is adopted instead.
                    if (servicePlaylist == null || servicePlaylist.size() == 0) {
                        update = true;
                    } else if (playlist.isSamePlaylist(servicePlaylist)) {
                        playlist = servicePlaylist;
                    } else if (servicePlaylist.state != PlaybackState.Preparing && servicePlaylist.state != PlaybackState.Playing && servicePlaylist.state != PlaybackState.Paused) {
                        update = true;
                    }
                    if (update) {
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 2;
                    }
                    // Rebuilds the options menu, so onPrepareOptionsMenu sets the entries for the
                    // new service state.
                    supportInvalidateOptionsMenu();
                    // Resumes blinking when the service is paused on the shown track.
                    if (!(audioService == null || playlist.getCurrentIndex() != currentTrackIndex || audioService.state != PlaybackState.Paused)) {
                        AudioItem currentItem = playlist.getCurrentItem();
                        if (currentItem != null && currentItem.isSameAs(audioService.getCurrentItem())) {
                            startBlinking();
                        }
                    }
                    return;
                }
                // Without a playlist of its own, the activity takes the service's playlist if the
                // service was started with player type 2 for this activity, matched by full class
                // name or by the stored activity name, and shows that playlist's current track.
                Playlist currentPlaylist = audioService.getPlaylist();
                if (currentPlaylist != null && currentPlaylist.size() > 0) {
                    int serviceType = audioService.getPlayerType();
                    if (serviceType == 2) {
                        String activityName = Podcast_1604924439_126a0fc2c3_Episode.this.getClass().getName();
                        if (activityName.equals(currentPlaylist.activityClassName) || activityName.contains(currentPlaylist.activityName)) {
                            playlist = currentPlaylist;
                            showTrack(playlist.getCurrentIndex());
                        }
                    }
                }
            }
        }

        @Override
        public final void onServiceDisconnected(ComponentName className) {
            // serviceBindRequested stays true, so onStart does not bind again before onStop resets
            // it.
            serviceBound = false;
            audioService = null;
        }
    };
    /**
     * On connect, switches the cache to this podcast's file, shows the shown track's status and
     * refreshes the menus. It restores the stored position unless the audio service is on that
     * track, because then setupSeekBar and the position broadcasts keep the bar up to date.
     */
    private ServiceConnection audioCacheServiceConnection = new ServiceConnection() {
        @Override
        public final void onServiceConnected(ComponentName className, IBinder service) {
            audioCacheService = (AudioCacheService) ((WeakBinder) service).reference.get();
            cacheServiceBound = true;
            if (audioCacheService != null) {
                boolean isPlaying = false;
                audioCacheService.mergeAndDelete("audio_cache.dat");
                audioCacheService.setCurrentFile("Podcast_1604924439_126a0fc2c3_cache.dat");
                if (playlist != null) {
                    AudioItem track = playlist.getItem(currentTrackIndex);
                    if (track != null) {
                        updateCacheStatus(track.uri);
                        if (audioService != null) {
                            boolean z = playlist.isSamePlaylist(audioService.getPlaylist()) && audioService.currentIndex == currentTrackIndex;
                            isPlaying = z;
                        }
                        if (!isPlaying) {
                            restoreCacheProgress(track.uri);
                        }
                    }
                    updateCacheMenuState();
                }
            }
        }

        @Override
        public final void onServiceDisconnected(ComponentName className) {
            cacheServiceBound = false;
            audioCacheService = null;
        }
    };
}
