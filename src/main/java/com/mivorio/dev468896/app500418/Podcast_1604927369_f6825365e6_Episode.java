/*
 * Shows one podcast episode from a shared playlist and lets the user play, pause, stop, rewind,
 * seek, download, cancel, delete and share it. onStart takes the playlist from the playlist
 * manager and loads the track index from saved state or the launching intent. It then binds the
 * audio service and the audio cache service and registers three local broadcast receivers; onStop
 * unbinds the services and unregisters the receivers. The audio service supplies live playback
 * state and position, and the cache service keeps a status and a saved position for each URI. Most
 * refresh methods compare this screen's playlist and trackIndex with the service's playlist and
 * currentIndex to choose between live values and saved values.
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

import java.util.Date;

public class Podcast_1604927369_f6825365e6_Episode extends MivorioActivity {

    // region Static Fields

    private static boolean downloadEnabled = true;

    /**
     * Shared by all instances; isAdEnabled asks it with the key "none" each time it is called.
     */
    private static MivorioActivity.AdHelper accessChecker = new MivorioActivity.AdHelper();

    // endregion

    // region Private Fields

    private LocalBroadcastManager broadcastManager;

    /**
     * Set true only in onServiceConnected and only after the binder's reference yields a non-null
     * service. It is cleared on disconnect and in onStop.
     */
    private boolean audioBound;

    /**
     * Set when bindService is called and cleared only in onStop. It stops onStart and
     * startPlaybackService from binding a second time while a bind is still pending.
     */
    private boolean audioBindRequested;

    /**
     * Set true in onServiceConnected even when the binder's reference yields null, so a connected
     * but empty cache binding still counts as bound.
     */
    private boolean cacheBound;

    /**
     * Keeps onStart from starting and binding the cache service twice before the connection
     * callback arrives. onStop resets it only when cacheBound is set.
     */
    private boolean cacheBindRequested;

    /**
     * Visibility the blink timer applies on its next tick, flipped after each tick, so the current
     * time text alternates between shown and hidden.
     */
    private boolean blinkVisible;

    /**
     * Each receiver field is non-null only while registered. onStart creates and registers a
     * receiver only when its field is null, and onStop unregisters it and nulls the field, so no
     * receiver is registered twice.
     */
    private AudioServiceReceiver audioReceiver;

    private FileDownloaderReceiver downloaderReceiver;

    private AudioCacheServiceReceiver cacheReceiver;

    /**
     * The four option items are captured in onCreateOptionsMenu and stay null until the options
     * menu exists. Every method that updates them checks for null first.
     */
    private MenuItem gotoCurrentItem;

    private MenuItem downloadItem;

    private MenuItem cancelDownloadItem;

    private MenuItem deleteItem;

    /**
     * The view fields below are looked up lazily by their setters. onStop clears seekBar and
     * statusText so they are found again after a restart.
     */
    private SeekBar seekBar;

    private TextView currentTimeText;

    private TextView totalTimeText;

    private TextView statusText;

    private ImageButton playButton;

    private ImageButton pauseButton;

    private View controlsView;

    private ProgressBar downloadProgress;

    /**
     * Written only by applyColors, and only when the background color passed in is not -1.
     */
    private int backgroundColor;

    /**
     * Holds the text color last applied by applyColorTheme. Passing -1 to that method asks it to
     * resolve the color from the toolbar theme instead.
     */
    private int textColor;

    /**
     * May be swapped for the audio service's own playlist instance when both describe the same
     * playlist, so that current index and state are read from the object the service uses.
     */
    private Playlist playlist;

    /**
     * -1 means not resolved yet. onCreate then looks up the index of the podcast activity class.
     */
    int prefId;

    /**
     * -1 means no track is shown. loadTrack changes it only when the playlist has an item at the
     * new index. onSaveInstanceState stores it under "Track".
     */
    private int trackIndex;

    /**
     * True keeps the share option shown as an action; false removes it from the options menu.
     */
    private boolean shareEnabled;

    /**
     * Re-read from preferences in each onStart. STREAM makes startPlayback stream an uncached
     * remote item; any other value makes it queue a download instead.
     */
    private PlayerType playerType;

    /**
     * Null while unbound. Nearly every helper checks it before reading playback state.
     */
    private AudioService audioService;

    /**
     * Null while unbound. Status, position and cache checks then fall back to NONE, false or
     * no-ops.
     */
    private AudioCacheService audioCacheService;

    /**
     * Used only to post the delayed status restore after a cached file is deleted.
     */
    private final Handler handler = new Handler();

    // endregion

    // region Constructors

    public Podcast_1604927369_f6825365e6_Episode() {
        // The constructor sets the defaults and builds the callbacks once as fields. bindService
        // and unbindService must receive the same ServiceConnection object, so the connections are
        // not created per call.
        prefId = -1;
        trackIndex = -1;
        shareEnabled = true;
        playerType = PlayerType.STREAM;
        textColor = -536870913;
        playClickListener = new PlayClickListener();
        pauseClickListener = new PauseClickListener();
        // On connect, the audio connection syncs this screen's playlist with the service's
        // playlist, adopting one or the other depending on which is empty, equal or busy.
        audioServiceConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                // The binder carries a reference whose get() can return null. In that case nothing
                // is marked bound and the method exits.
                audioService = (AudioService) ((WeakBinder) service).reference.get();
                if (audioService == null) {
                    return;
                }
                audioBound = true;

                // Runs before the playlist is reconciled below. refreshPlaybackUi has its own null
                // checks and falls back to the saved cache position when the service is not on
                // this track.
                refreshPlaybackUi();

                // When the service has no playlist, it gets ours. When both describe the same
                // playlist, ours is replaced by the service's instance. When they differ, ours
                // replaces the service's only if the service is not preparing, playing or paused,
                // so active playback from another playlist is not cut off.
                if (playlist != null) {
                    Playlist audioPlaylist = audioService.getPlaylist();
                    if ((audioPlaylist == null) || (audioPlaylist.size() == 0)) {
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 2;
                    } else {
                        if (playlist.isSamePlaylist(audioPlaylist)) {
                            playlist = audioPlaylist;
                        } else {
                            if ((audioPlaylist.state != PlaybackState.Preparing) &&
                                    (audioPlaylist.state != PlaybackState.Playing) &&
                                    (audioPlaylist.state != PlaybackState.Paused)) {
                                audioService.setPlaylist(playlist);
                                audioService.playerType = 2;
                            }
                        }
                    }

                    // The goto option depends on audioService, which was null when the menu was
                    // last prepared.
                    supportInvalidateOptionsMenu();

                    // Despite its name, this flag is true when the service is paused and the
                    // playlist's current index is the shown track. The item check below also
                    // requires that the shown item is the service's current item. Only then does
                    // blinking start to mark the paused position.
                    boolean playing = (audioService != null) && (playlist.getCurrentIndex() == trackIndex) && (audioService.state == PlaybackState.Paused);
                    if (playing) {
                        AudioItem selectedItem = playlist.getCurrentItem();
                        playing = (selectedItem != null) && (selectedItem.isSameAs(audioService.getCurrentItem()));
                        if (playing) {
                            startBlinking();
                        }
                    }
                } else {
                    // With no playlist on this screen, the service's playlist is taken only if it
                    // has items, was started with player type 2, and belongs to this screen. It
                    // belongs if its activityClassName equals this class name or its activityName appears inside
                    // it.
                    Playlist audioPlaylist = audioService.getPlaylist();
                    if ((audioPlaylist != null) && (audioPlaylist.size() > 0) && (audioService.getPlayerType() == 2)) {
                        // The match uses the runtime class name of this screen, so a subclass
                        // would have a different name here.
                        String playlist1ClassName = getClass().getName();
                        if (playlist1ClassName.equals(audioPlaylist.activityClassName)  || playlist1ClassName.contains(audioPlaylist.activityName)) {
                            playlist = audioPlaylist;
                            // Opens the screen on the track the service is currently on, for
                            // example index 4 of the adopted playlist.
                            loadTrack(playlist.getCurrentIndex());
                        }
                    }
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                // audioBindRequested stays set here, so onStart will not rebind until onStop has
                // cleared it.
                audioBound = false;
                audioService = null;
            }
        };

        cacheServiceConnection = new ServiceConnection() {

            @Override
            public void onServiceConnected(ComponentName componentName, IBinder service) {
                // cacheBound is set before the null check, so onStop still unbinds even when the
                // reference yielded no service.
                audioCacheService = (AudioCacheService) ((WeakBinder) service).reference.get();
                cacheBound = true;
                if (audioCacheService != null) {
                    // Same pair of calls as onStart's already-bound branch, so the cache service
                    // is pointed at this screen's file whichever path runs. The LOADED receiver
                    // reacts to either of these two file names.
                    audioCacheService.mergeAndDelete("audio_cache.dat");
                    audioCacheService.setCurrentFile("Podcast_1604927369_f6825365e6_cache.dat");

                    if (playlist != null) {
                        AudioItem item = playlist.getItem(trackIndex);
                        if (item != null) {
                            // Shows the cache status first. The saved position is then restored
                            // only when the audio service is not on this exact track, so a live
                            // position set by refreshPlaybackUi is not overwritten.
                            refreshCacheStatus(item.uri);

                            boolean foundItem = ((audioService != null) && (playlist.isSamePlaylist(audioService.getPlaylist())) && (audioService.currentIndex == trackIndex));
                            if (!foundItem) {
                                restoreCachedProgress(item.uri);
                            }
                        }

                        // Download, cancel and delete visibility all depend on the cache service,
                        // which has only now become available.
                        updateMenuState();
                    }
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName componentName) {
                cacheBound = false;
                audioCacheService = null;
            }
        };

        // Each tick toggles the current time text between visible and invisible. stopBlinking ends
        // the cycle and forces the text visible.
        blinkHandler = new BlinkTimer(new Runnable() {
            @Override
            public void run() {
                if (currentTimeText != null) {
                    currentTimeText.setVisibility(blinkVisible ? View.VISIBLE : View.INVISIBLE);
                    blinkVisible = !blinkVisible;
                }
            }
        });

        // Polls the service position once a second. It reschedules itself only while the service
        // is playing, so a pause or stop ends the loop, and refreshPlaybackUi starts it again. The
        // bar moves only when the service is on this playlist and track; for example a position of
        // 0 shows 0:00.
        progressUpdater = new Runnable() {
            @Override
            public void run() {
                if ((seekBar == null) || (audioService == null)) {
                    return;
                }

                if (audioService.isPlaying() || audioService.isPaused()) {
                    boolean playing = true;
                    if ((playlist == null) || !(playlist.isSamePlaylist(audioService.getPlaylist())) || (audioService.currentIndex != trackIndex)) {
                        playing = false;
                    }

                    if (playing) {
                        int pos = audioService.getPosition();
                        if (pos > 0) {
                            seekBar.setProgress(pos);
                            setCurrentTimeText(FormatUtils.formatMilliseconds(pos));
                        } else {
                            seekBar.setProgress(0);
                            setCurrentTimeText("0:00");
                        }
                    }

                    if (audioService.isPlaying()) {
                        seekBar.postDelayed(progressUpdater, 1000);
                    }
                }
            }
        };
    }

    // endregion

    // region Helper Methods

    private CacheItem.CacheStatus resolveCacheState(String str, CacheItem.CacheStatus status) {
        // The cache's own status wins unless it is NONE or the cache is unbound. For example, with
        // the cache reporting DOWNLOADED and the fallback PLAYING, DOWNLOADED is returned; with
        // NONE, PLAYING is returned.
        CacheItem.CacheStatus cacheState = audioCacheService != null ? audioCacheService.getStatus(str) : CacheItem.CacheStatus.NONE;
        if (cacheState != CacheItem.CacheStatus.NONE) {
            return cacheState;
        }
        return status;
    }

    /**
     * Starts the service so it outlives the binding, then binds with flag 1, which is
     * Context.BIND_AUTO_CREATE. If already bound, only the seek bar and buttons are refreshed.
     */
    private void startPlaybackService(Intent service) {
        startService(service);

        if (!this.audioBound) {
            this.audioBindRequested = true;
            bindService(service, this.audioServiceConnection, 1);
        } else {
            refreshPlaybackUi();
        }
    }

    /**
     * Adds the item only when its id is not present yet, so repeated calls while the menu is built
     * never duplicate an entry.
     */
    private static void addMenuItem(ContextMenu menu, int id, int resId) {
        MenuItem item = menu.findItem(id);
        if (item == null) {
            menu.add(Menu.NONE, id, 0, resId);
        }
    }

    /**
     * STOPPED and READY clear the status line. Every other status shows its own label.
     */
    private void showCacheStatus(CacheItem.CacheStatus status) {
        if (this.statusText == null) {
            this.statusText = (TextView)findViewById(R.id.status_text);
        }
        if (this.statusText != null) {
            this.statusText.setText((status == CacheItem.CacheStatus.STOPPED) || (status == CacheItem.CacheStatus.READY) ? "" : status.getLabel(this));
        }
    }

    /**
     * The bar stays visible only while progress is below max. For example, 500 of 1000 shows it;
     * 1000 of 1000 hides it.
     */
    private void updateDownloadProgress(int progress, int max) {
        if (this.downloadProgress == null) {
            this.downloadProgress = (ProgressBar)findViewById(R.id.download_progress);
        }
        if (this.downloadProgress != null) {
            this.downloadProgress.setMax(max);
            this.downloadProgress.setProgress(progress);
            this.downloadProgress.setVisibility(progress < max ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Used only for state broadcasts that match this track. It maps the state to buttons, blinking
     * and status text; updatePlaybackState does the same using the service's own state.
     */
    private void applyPlaybackState(PlaybackState state) {
        updatePlayPauseButtons(state == PlaybackState.Playing);
        boolean playing = state == PlaybackState.Playing;
        if (playing) {
            refreshPlaybackUi();
            stopBlinking();

            // A cache status such as DOWNLOADED or STREAMING takes precedence over the generic
            // PLAYING label.
            CacheItem.CacheStatus cacheState = resolveCacheState(getCurrentUri(), CacheItem.CacheStatus.PLAYING);

            showCacheStatus(cacheState);

        } else if (state == PlaybackState.Paused) {
            startBlinking();

            showCacheStatus(CacheItem.CacheStatus.PAUSED);

        } else if (state == PlaybackState.Stopped) {
            resetSeekBar();
            stopBlinking();

            CacheItem.CacheStatus cacheState = resolveCacheState(getCurrentUri(), CacheItem.CacheStatus.STOPPED);

            showCacheStatus(cacheState);

        } else if (state == PlaybackState.Preparing) {
            stopBlinking();

            if (playlist != null) {
                AudioItem currentItem = playlist.getItem(trackIndex);
                // "Buffering" is shown only for remote items that are not cached. Local or cached
                // items leave the status text unchanged while preparing.
                if ((currentItem != null) && currentItem.isRemote() && ((audioCacheService == null) || (!audioCacheService.isCached(currentItem.uri)))) {
                    // The item isn't cached
                    setStatusText(getString(R.string.buffering));
                }
            }

        }
    }

    // Stores the cache status together with the current playback position, if one is known
    private void updateCacheStatus(String uri, CacheItem.CacheStatus status) {
        if ((uri == null) || (this.audioCacheService == null) || (this.playlist == null)) {
            return;
        }
        // The position is stored with the status only when the service is on this track.
        // Otherwise only the status changes and the saved position is kept.
        int position = this.isCurrentItemActive() ? this.audioService.getPosition() : -1;
        if (position != -1) {
            this.audioCacheService.setPositionAndStatus(uri, position, status);
        } else {
            this.audioCacheService.setStatus(uri, status);
        }
    }

    /**
     * Exactly one of play and pause is visible, and the container's click follows the same state.
     * While playing, a tap anywhere on the container pauses.
     */
    private void updatePlayPauseButtons(boolean playing) {
        if (playButton == null) {
            playButton = (ImageButton)findViewById(R.id.play);
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton)findViewById(R.id.pause);
        }
        if (controlsView == null) {
            controlsView = findViewById(R.id.buttons);
        }
        if (controlsView != null) {
            controlsView.setOnClickListener(playing ? pauseClickListener : playClickListener);
        }
        if (playButton != null) {
            playButton.setVisibility(playing ? View.GONE : View.VISIBLE);
        }
        if (pauseButton != null) {
            pauseButton.setVisibility(playing ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * False when the cache service is unbound. For example, a DOWNLOADED or QUEUED item returns
     * false, while NONE, PAUSED or CANCELLED returns true.
     */
    private boolean canStartDownload(String uri) {
        if (audioCacheService == null) {
            return false;
        }
        CacheItem.CacheStatus cacheStatus = audioCacheService.getStatus(uri);
        return (cacheStatus != CacheItem.CacheStatus.QUEUED) && (cacheStatus != CacheItem.CacheStatus.DOWNLOADING) && (cacheStatus != CacheItem.CacheStatus.DOWNLOADED) && (cacheStatus != CacheItem.CacheStatus.PLAYING);
    }

    /**
     * Counts only DOWNLOADING, not QUEUED. updateMenuState uses this method, while
     * onPrepareOptionsMenu and the context menu use isQueuedOrDownloading.
     */
    private boolean isDownloading(String uri) {
        if (audioCacheService == null) {
            return false;
        }
        return audioCacheService.getStatus(uri) == CacheItem.CacheStatus.DOWNLOADING;
    }

    /**
     * With -1, the color comes from the toolbar theme. If that theme attribute is missing (0), the
     * field keeps its previous value and that value is applied. The color is applied to the play
     * and pause icons and to the time, status, track and date texts, but not to the title or
     * description.
     */
    private void applyColorTheme(int textColor) {
        if (textColor == -1) {
            int theme = ThemeUtils.getAttributeResourceId(this, R.attr.toolbar_theme);
            if (theme != 0) {
                textColor = ThemeUtils.getTextColor(ThemeUtils.getThemedContext(this, theme));
                this.textColor = textColor;
            }
        } else {
            this.textColor = textColor;
        }

        ImageView breakoutPlay = (ImageView)findViewById(R.id.play);
        if (breakoutPlay != null) {
            breakoutPlay.setColorFilter(this.textColor, PorterDuff.Mode.SRC_IN);
        }

        ImageView breakoutPause = (ImageView)findViewById(R.id.pause);
        if (breakoutPause != null) {
            breakoutPause.setColorFilter(this.textColor, PorterDuff.Mode.SRC_IN);
        }

        TextView textViewCurrent = (TextView)findViewById(R.id.time_current);
        if (textViewCurrent != null) {
            textViewCurrent.setTextColor(this.textColor);
        }
        TextView viewStatus = (TextView)findViewById(R.id.status_text);
        if (viewStatus != null) {
            viewStatus.setTextColor(this.textColor);
        }

        TextView textViewDuration = (TextView)findViewById(R.id.time_total);
        if (textViewDuration != null) {
            textViewDuration.setTextColor(this.textColor);
        }
        TextView trackText = (TextView)findViewById(R.id.track_text);
        if (trackText != null) {
            trackText.setTextColor(this.textColor);
        }
        TextView dateText = (TextView)findViewById(R.id.date_text);
        if (dateText != null) {
            dateText.setTextColor(this.textColor);
        }
    }

    /**
     * Feeds the cancel entries in the context menu and in onPrepareOptionsMenu.
     */
    private boolean isQueuedOrDownloading(String uri) {
        if (audioCacheService == null) {
            return false;
        }
        CacheItem.CacheStatus cacheStatus = audioCacheService.getStatus(uri);
        return (cacheStatus == CacheItem.CacheStatus.QUEUED) || (cacheStatus == CacheItem.CacheStatus.DOWNLOADING);
    }

    /**
     * Does nothing, not even change trackIndex, when there is no playlist or no item at the index.
     * Otherwise it fills every text view for the item and then refreshes cache status, seek bar,
     * menus and buttons.
     */
    private void loadTrack(int trackIndex) {
        if (this.playlist == null) {
            return;
        }

        AudioItem item = this.playlist.getItem(trackIndex);
        if (item == null) {
            return;
        }

        this.trackIndex = trackIndex;
        String title = item.title;
        String description = item.description;

        String dateString = "";
        // A parsable date becomes a relative span measured against now in minute steps. A date
        // that cannot be parsed is shown as stored. An empty or missing date hides the date view.
        if ((item.date != null) && (item.date.length() > 0)) {
            Date date = DateParser.parse(item.date);
            Date now = new Date();
            if (date != null) {
                dateString = DateUtils.getRelativeTimeSpanString(date.getTime(), now.getTime(), DateUtils.MINUTE_IN_MILLIS, DateUtils.FORMAT_ABBREV_RELATIVE | DateUtils.FORMAT_ABBREV_MONTH).toString();
            } else {
                dateString = item.date;
            }
        }

        TextView trackView = (TextView)findViewById(R.id.title_text);
        if (trackView != null) {
            trackView.setText(title);
        }

        TextView trackNumText = (TextView)findViewById(R.id.track_text);
        String trackLabel = null;
        if ((this.trackIndex != -1) && (this.playlist != null)) {
            // The label is one-based. For example, index 2 in a ten-item playlist passes 3 and 10
            // to the format string.
            trackLabel = this.getString(R.string.x_of_y, (this.trackIndex + 1), this.playlist.size());
        }
        if (trackLabel != null) {
            if (trackNumText != null) {
                trackNumText.setText(trackLabel);
                trackNumText.setVisibility(View.VISIBLE);
            }
        } else {
            if (trackNumText != null) {
                trackNumText.setVisibility(View.GONE);
            }
        }

        TextView dateText = (TextView)findViewById(R.id.date_text);
        if ((dateString != null) && (dateString.length() > 0)) {
            if (dateText != null) {
                dateText.setText(dateString);
                dateText.setVisibility(View.VISIBLE);
            }
        } else {
            if (dateText != null) {
                dateText.setVisibility(View.GONE);
            }
        }

        TextView descriptionView = (TextView)findViewById(R.id.description_text);
        if (descriptionView != null) {
            descriptionView.setText((description == null ? getString(R.string.no_description) : description));
        }

        TextView artistHeading = (TextView)findViewById(R.id.artist_heading);
        View artistLine = findViewById(R.id.artist_line);
        TextView artistText = (TextView)findViewById(R.id.artist_text);

        String artistName = "";
        if (artistName.length() > 0) {
            if (artistHeading != null) artistHeading.setVisibility(View.VISIBLE);
            if (artistLine != null) artistLine.setVisibility(View.VISIBLE);
            if (artistText != null) {
                artistText.setText(artistName);
                artistText.setVisibility(View.VISIBLE);
            }
        } else {
            if (artistHeading != null) artistHeading.setVisibility(View.GONE);
            if (artistLine != null) artistLine.setVisibility(View.GONE);
            if (artistText != null) {
                artistText.setVisibility(View.GONE);
            }
        }

        this.refreshCacheStatus(item.uri);
        // The download bar is kept only while this item is downloading, so a leftover bar from
        // another item disappears.
        if (!(this.getCacheState(item.uri) == CacheItem.CacheStatus.DOWNLOADING)) {
            hideDownloadProgress();
        }

        // The item duration is treated as seconds and the seek bar uses milliseconds; 1800 becomes
        // a max of 1,800,000. A duration of 0 or less leaves the old total and max in place.
        if (item.duration > 0) {
            setTotalTimeText(FormatUtils.formatDuration(item.duration));
            if (this.getSeekBar() != null) {
                this.seekBar.setMax(item.duration * 1000);
            }
        }

        // Runs after the max is set, because the seek bar limits progress to its max and an older,
        // shorter max would clip the saved position.
        this.restoreCachedProgress(item.uri);

        // These refreshes come last because they read the trackIndex that was set above.
        this.updateGotoMenuItem();
        this.updateMenuState();
        this.updatePlaybackState();

        String activityTitle = this.getString(R.string.Podcast_1604927369_f6825365e6_activity_title);
        String pageTitle = "Podcast (" + ActivityUtils.getActivityTitle(this, prefId) + ")";
    }

    /**
     * A null or empty path never matches, so the empty string that getCurrentUri returns when no
     * item is shown cannot produce a false match.
     */
    private boolean isCurrentTrack(String path) {
        String currentUri = this.getCurrentUri();
        boolean isThisTrack = ((path != null) && (path.length() > 0) && (path.equals(currentUri)));
        return isThisTrack;
    }

    /**
     * Reports NONE while the cache service is unbound.
     */
    private CacheItem.CacheStatus getCacheState(String uri) {
        if (this.audioCacheService != null) {
            return this.audioCacheService.getStatus(uri);
        } else {
            return CacheItem.CacheStatus.NONE;
        }
    }

    private void setStatusText(String str) {
        if (this.statusText == null) {
            this.statusText = (TextView)this.findViewById(R.id.status_text);
        }
        if (this.statusText != null) {
            this.statusText.setText(str);
        }
    }

    private void refreshCacheStatus(String uri) {
        if (this.audioCacheService == null) {
            return;
        }

        CacheItem.CacheStatus cacheState = this.audioCacheService.getStatus(uri);
        this.showCacheStatus(cacheState);
    }

    private void restoreCachedProgress(String url) {
        if (this.audioCacheService == null) {
            return;
        }

        // Positions are stored per URI in milliseconds, the same unit the seek bar uses.
        int savedPosition = this.audioCacheService.getPosition(url);
        // A positive saved position moves the bar there; zero puts it back at 0:00.
        if ((savedPosition > 0) && (this.getSeekBar() != null)) {
            seekBar.setProgress(savedPosition);
            setCurrentTimeText(FormatUtils.formatMilliseconds(savedPosition));
        } else {
            resetSeekBar();
        }
    }

    private void setTotalTimeText(String str) {
        if (this.totalTimeText == null) {
            this.totalTimeText = (TextView)this.findViewById(R.id.time_total);
        }
        if (this.totalTimeText != null) {
            this.totalTimeText.setText(str);
        }
    }

    private void setCurrentTimeText(String str) {
        if (this.currentTimeText == null) {
            this.currentTimeText = (TextView)findViewById(R.id.time_current);
        }
        if (this.currentTimeText != null) {
            this.currentTimeText.setText(str);
        }
    }

    /**
     * Looks the seek bar up only when the field is empty, which happens at first use and after
     * onStop.
     */
    private SeekBar getSeekBar() {
        if (seekBar == null) {
            seekBar = (SeekBar)findViewById(R.id.seekbar);
        }
        return seekBar;
    }

    /**
     * True whenever the service is bound and holds the same playlist. It does not check the track
     * index or whether anything is playing.
     */
    private boolean isCurrentItemPlaying() {
        boolean playing = ((audioService != null) && (playlist != null) && (playlist.isSamePlaylist(audioService.getPlaylist())));

        return playing;
    }

    /**
     * The goto option is shown when the service holds this playlist and the playlist's current
     * index is not the shown track. The menu is invalidated only when visibility actually changes.
     */
    private void updateGotoMenuItem() {
        if (gotoCurrentItem == null) {
            return;
        }
        boolean wasVisible = gotoCurrentItem.isVisible();
        boolean enable = ((this.audioService != null) && (this.trackIndex != -1) && this.isCurrentItemPlaying() && !isCurrentTrackSelected());
        if (wasVisible != enable) {
            gotoCurrentItem.setVisible(enable);
            supportInvalidateOptionsMenu();
        }

    }

    /**
     * True when the playlist's current index is the shown track; false when there is no playlist.
     */
    private boolean isCurrentTrackSelected() {
        return ((this.playlist != null) && (this.playlist.getCurrentIndex() == this.trackIndex));
    }

    /**
     * The strictest match used here: service bound, same playlist, and the service's currentIndex
     * equal to the shown track.
     */
    private boolean isCurrentItemActive() {
        return ((audioService != null) && (playlist != null) && (playlist.isSamePlaylist(audioService.getPlaylist())) && (audioService.currentIndex == trackIndex));
    }

    /**
     * Does nothing unless the service is on this exact track. The cache status is marked PAUSED
     * before the pause intent goes out, so the saved status is already updated when the resulting
     * state broadcast arrives.
     */
    private void pausePlayback() {
        boolean ok = ((this.audioService != null) && (this.playlist != null) && (this.playlist.isSamePlaylist(this.audioService.getPlaylist())) && (this.audioService.currentIndex == this.trackIndex));
        if (ok) {
            if (this.audioCacheService != null) {
                this.audioCacheService.setStatus(getCurrentUri(), CacheItem.CacheStatus.PAUSED);
            }
            Intent intent = new Intent("com.mivorio.dev468896.app500418.audio.action.PAUSE", null, getApplicationContext(), AudioService.class);
            startService(intent);
        }
    }

    /**
     * Returns 0 without a seek bar, so playback then starts from the beginning.
     */
    private int getSeekPosition() {
        if (getSeekBar() != null) {
            return seekBar.getProgress();
        }
        return 0;
    }

    /**
     * Returns an empty string, not null, when there is no playlist or item. Callers compare
     * broadcast URIs to it with equals, so a non-empty URI never matches.
     */
    private String getCurrentUri() {
        if (this.playlist != null) {
            AudioItem currentItem = this.playlist.getItem(this.trackIndex);
            if (currentItem != null) {
                return currentItem.uri;
            }
        }
        return "";
    }

    private void hideDownloadProgress() {
        if (this.downloadProgress == null) {
            this.downloadProgress = (ProgressBar)findViewById(R.id.download_progress);
        }
        if (this.downloadProgress != null) {
            this.downloadProgress.setVisibility(View.GONE);
        }
    }

    /**
     * Checks run in order. A local file or asset plays directly. A live stream or non-remote item
     * does nothing. An unbound cache shows an error. A cached item plays. With STREAM, an uncached
     * item streams. Otherwise a download is queued. Each path that plays stores the seek bar
     * position in the cache and sends it as the seek extra.
     */
    private void startPlayback(PlayerType playerType) {
        if (this.playlist == null) {
            return;
        }
        if (!this.playlist.isValidIndex(this.trackIndex)) {
            return;
        }
        // The service is given this playlist before the intent is sent, so the track index in the
        // intent refers to this playlist.
        if (this.audioService != null) {
            this.audioService.setPlaylist(this.playlist);
            this.audioService.playerType = 2;
            this.audioService.setAutoPlay(true);
        }
        AudioItem currentItem = this.playlist.getItem(this.trackIndex);
        if (currentItem == null) {
            return;
        }

        if (currentItem.isLocalFile() || currentItem.isAsset()) {
            Intent playIntent = new Intent("com.mivorio.dev468896.app500418.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
            playIntent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", this.trackIndex);
            playIntent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
            int seekPosition = this.getSeekPosition();
            playIntent.putExtra("com.mivorio.dev468896.app500418.extra.SEEK_TO", seekPosition);
            if (this.audioCacheService != null) {
                this.audioCacheService.setPosition(currentItem.uri, seekPosition);
            }
            this.showCacheStatus(CacheItem.CacheStatus.PLAYING);
            this.startPlaybackService(playIntent);
            return;
        }

        if (currentItem.isLiveStream() || !currentItem.isRemote()) {
            return;
        }

        if (this.audioCacheService == null) {
            Toast.makeText(this, R.string.error_unable_to_access_cache, Toast.LENGTH_LONG).show();
            return;
        }

        if (this.audioCacheService.isCached(currentItem.uri)) {
            Intent playIntent = new Intent("com.mivorio.dev468896.app500418.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
            playIntent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", this.trackIndex);
            playIntent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
            int seekPosition = this.getSeekPosition();
            playIntent.putExtra("com.mivorio.dev468896.app500418.extra.SEEK_TO", seekPosition);
            this.audioCacheService.setPosition(currentItem.uri, seekPosition);
            // If the service is already on this URI and streaming, the label says STREAMING;
            // otherwise PLAYING.
            boolean streaming = (this.audioService != null) && this.isCurrentTrack(this.audioService.getCurrentItem().uri) && this.audioService.isStreaming();
            this.showCacheStatus(streaming ? CacheItem.CacheStatus.STREAMING : CacheItem.CacheStatus.PLAYING);
            this.startPlaybackService(playIntent);
            return;
        }

        if (playerType == PlayerType.STREAM) {
            Intent playIntent = new Intent("com.mivorio.dev468896.app500418.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
            playIntent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", this.trackIndex);
            playIntent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
            int seekPosition = this.getSeekPosition();
            playIntent.putExtra("com.mivorio.dev468896.app500418.extra.SEEK_TO", seekPosition);
            this.audioCacheService.setPosition(currentItem.uri, seekPosition);
            // The reverse of the cached case: the label is PLAYING only if the service is already
            // playing this URI from a local file, and STREAMING otherwise.
            boolean fromCache = (this.audioService != null) && this.isCurrentTrack(this.audioService.getCurrentItem().uri) && this.audioService.isPlayingLocalFile();
            this.showCacheStatus(fromCache ? CacheItem.CacheStatus.PLAYING : CacheItem.CacheStatus.STREAMING);
            this.startPlaybackService(playIntent);
            return;
        }

        // Reached only when the preference is not STREAM. The position is saved before the
        // download request, and a failed request or missing external storage only shows a toast.
        if (this.canStartDownload(currentItem.uri)) {
            String uri = currentItem.uri;
            if ((uri != null) && (uri.length() > 0)) {
                if (StorageUtils.isStorageAvailable()) {
                    this.audioCacheService.setPosition(currentItem.uri, this.getSeekPosition());
                    if (!this.audioCacheService.download(uri, true)) {
                        Toast.makeText(this, R.string.error_unable_to_start_download, Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(this, R.string.error_external_storage_not_available, Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    /**
     * Sets each of the three options from the current cache state, changing visibility only when
     * it differs and invalidating the menu at most once. Without the cache service or a playlist,
     * all three are hidden.
     */
    private void updateMenuState() {
        boolean invalidate = false;

        if ((this.audioCacheService != null) && (this.playlist != null)) {
            String uri = this.getCurrentUri();
            AudioItem currentItem = this.playlist.getItem(this.trackIndex);
            // Download and cancel apply only to remote items not yet cached. Delete applies only
            // to remote items already cached.
            boolean downloadable = ((currentItem != null) && (currentItem.isRemote()) && !this.audioCacheService.isCached(uri));
            if (this.downloadItem != null) {
                boolean wasVisible = this.downloadItem.isVisible();
                if (downloadable && this.canStartDownload(uri)) {
                    if (wasVisible != true) {
                        this.downloadItem.setVisible(true);
                        invalidate = true;
                    }
                } else {
                    if (wasVisible != false) {
                        this.downloadItem.setVisible(false);
                        invalidate = true;
                    }
                }
            }
            if (this.cancelDownloadItem != null) {
                boolean wasVisible = this.cancelDownloadItem.isVisible();
                if (downloadable && this.isDownloading(uri)) {
                    if (wasVisible != true) {
                        this.cancelDownloadItem.setVisible(true);
                        invalidate = true;
                    }
                } else {
                    if (wasVisible != false) {
                        this.cancelDownloadItem.setVisible(false);
                        invalidate = true;
                    }
                }
            }
            if (this.deleteItem != null) {
                boolean wasVisible = this.deleteItem.isVisible();
                if ((currentItem != null) && (currentItem.isRemote()) && this.audioCacheService.isCached(this.getCurrentUri())) {
                    if (wasVisible != true) {
                        this.deleteItem.setVisible(true);
                        invalidate = true;
                    }
                } else {
                    if (wasVisible != false) {
                        this.deleteItem.setVisible(false);
                        invalidate = true;
                    }
                }
            }

        } else {
            if (this.downloadItem != null) {
                if (this.downloadItem.isVisible()) {
                    this.downloadItem.setVisible(false);
                    invalidate = true;
                }
            }
            if (this.cancelDownloadItem != null) {
                if (this.cancelDownloadItem.isVisible()) {
                    this.cancelDownloadItem.setVisible(false);
                    invalidate = true;
                }
            }
            if (this.deleteItem != null) {
                if (this.deleteItem.isVisible()) {
                    this.deleteItem.setVisible(false);
                    invalidate = true;
                }
            }
        }

        if (invalidate) {
            this.supportInvalidateOptionsMenu();
        }
    }

    /**
     * Same mapping as applyPlaybackState, but the state is read from the service without checking
     * which track it is on. Button state comes from isPlaying rather than from the state value.
     */
    private void updatePlaybackState() {
        if (this.audioService == null) {
            return;
        }

        this.updatePlayPauseButtons(this.audioService.isPlaying());
        PlaybackState playbackState = this.audioService.getState();
        boolean playing = playbackState == PlaybackState.Playing;
        CacheItem.CacheStatus cacheState;
        if (playing) {
            this.refreshPlaybackUi();
            this.stopBlinking();
            cacheState = this.resolveCacheState(this.getCurrentUri(), CacheItem.CacheStatus.PLAYING);
            this.showCacheStatus(cacheState);
        } else if (playbackState == PlaybackState.Paused) {
            this.startBlinking();
            this.showCacheStatus(CacheItem.CacheStatus.PAUSED);
        } else if (playbackState == PlaybackState.Stopped) {
            this.resetSeekBar();
            this.stopBlinking();
            cacheState = this.resolveCacheState(this.getCurrentUri(), CacheItem.CacheStatus.STOPPED);
            this.showCacheStatus(cacheState);
        } else if (playbackState == PlaybackState.Preparing) {
            this.stopBlinking();
            if (playlist != null) {
                AudioItem currentItem = this.playlist.getItem(this.trackIndex);
                if ((currentItem != null) && currentItem.isRemote() && ((audioCacheService == null) || (!audioCacheService.isCached(currentItem.uri)))) {
                    // The item isn't cached
                    setStatusText(getString(R.string.buffering));
                }
            }
        }
    }

    /**
     * Clears both the bar and the time text together so they never disagree.
     */
    private void resetSeekBar() {
        if (seekBar == null) {
            seekBar = (SeekBar)findViewById(R.id.seekbar);
        }
        if (seekBar != null) {
            seekBar.setProgress(0);
        }
        setCurrentTimeText("0:00");
    }

    /**
     * Always re-finds the seek bar instead of using the cached field. When the service is prepared
     * and on this track it shows live duration and position and restarts the one-second poll while
     * playing; otherwise it shows the cache's saved position. The change listener is replaced on
     * every call.
     */
    private void refreshPlaybackUi() {
        seekBar = (SeekBar)findViewById(R.id.seekbar);
        if ((seekBar == null) || (audioService == null)) {
            return;
        }
        boolean playing = (((playlist != null) && (playlist.isSamePlaylist(audioService.getPlaylist()))) && (audioService.currentIndex == trackIndex));
        if (audioService.isPrepared() && playing) {
            seekBar.setMax(audioService.getDuration());
            int pos = audioService.getPosition();
            if (pos > 0) {
                seekBar.setProgress(pos);
                setCurrentTimeText(FormatUtils.formatMilliseconds(pos));
            } else {
                seekBar.setProgress(0);
                setCurrentTimeText("0:00");
            }
            int duration = audioService.getDuration();
            setTotalTimeText((duration > 0) ? FormatUtils.formatMilliseconds(duration) : "0:00");
            if (audioService.isPlaying()) {
                seekBar.postDelayed(progressUpdater, 1000);
            }
        } else {
            AudioItem item = (playlist != null) ? playlist.getItem(trackIndex) : null;

            // Without the cache service or an item, only the bar is zeroed and the time text is
            // left as it was.
            if ((audioCacheService == null) || (item == null)) {
                seekBar.setProgress(0);
            } else {
                int savedPosition = this.audioCacheService.getPosition(item.uri);
                if (savedPosition > 0) {
                    seekBar.setProgress(savedPosition);
                    setCurrentTimeText(FormatUtils.formatMilliseconds(savedPosition));
                } else {
                    seekBar.setProgress(0);
                    setCurrentTimeText("0:00");
                }
            }
        }

        // Reacts only to user drags. It seeks the service only when it is on this track, and it
        // always stores the position in the cache, so a later play sends it as the seek extra.
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean byUser) {
                if (byUser && (audioService != null)) {
                    if ((playlist != null) && (playlist.isSamePlaylist(audioService.getPlaylist())) && (audioService.currentIndex == trackIndex)) {
                        // The playlist is loaded or playing
                        audioService.seekTo(progress);
                    }
                    setCurrentTimeText(FormatUtils.formatMilliseconds(progress));
                    if (audioCacheService != null) {
                        audioCacheService.setPosition(getCurrentUri(), progress);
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

        // The pause button shows only when the service is playing this exact track.
        updatePlayPauseButtons(this.audioService.isPlaying() && playing);
    }

    /**
     * A missing timer makes this a no-op.
     */
    private void startBlinking() {
        if (blinkHandler != null) {
            blinkHandler.start();
        }
    }

    /**
     * Does nothing unless the time text has been found, so the text is never left hidden by a
     * half-finished stop.
     */
    private void stopBlinking() {
        if ((blinkHandler != null) && (currentTimeText != null)) {
            blinkHandler.stop();
            currentTimeText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Self-rescheduling poll built in the constructor; see its body for when it stops.
     */
    private Runnable progressUpdater;

    private BlinkTimer blinkHandler;

    /**
     * Kept as a field so the same object goes to bindService and unbindService.
     */
    private ServiceConnection audioServiceConnection;

    private ServiceConnection cacheServiceConnection;

    private PauseClickListener pauseClickListener;

    private PlayClickListener playClickListener;

    // endregion

    @Override
    protected boolean isHomeActivity() {
        // Reports this screen as a home activity to the base class.
        return true;
    }

    @Override
    public String[] getActivityClasses() {
        // The class list comes from a string array resource rather than from code.
        return this.getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected String getActivityType() {
        return "Podcast Episode";
    }

    @Override
    protected String getActivityTitle() {
        return this.getString(R.string.Podcast_1604927369_f6825365e6_activity_title);
    }

    /**
     * Asks the shared checker with the key "none" on each call.
     */
    @Override
    protected boolean isAdEnabled() {
        return accessChecker.isEnabled(this, "none");
    }

    @Override
    protected void setContentLayout() {
        this.setContentView(R.layout.audio_episode_main);
    }

    @Override
    public void loadAds() {
        super.loadAds();

        LinearLayout adLayout = (LinearLayout)findViewById(R.id.contentAdLayout);
        AdLoader.loadBanner(this, adLayout);
    }

    /**
     * finish runs before the default back handling.
     */
    @Override
    public void onBackPressed() {
        this.finish();
        super.onBackPressed();
    }

    /**
     * Handles ids 11 to 19, which match the entries added in onCreateContextMenu. Any other id
     * goes to the base class, and every handled id returns true even when nothing was done.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        Intent intent;
        Intent playStartIntent;
        int id = item.getItemId();
        switch (id) {
            case 11:
                if (playlist != null) {
                    AudioItem currentItem = playlist.getItem(trackIndex);
                    if (currentItem != null) {
                        // A fresh request code per call keeps each PendingIntent distinct, so an
                        // earlier auto-play request is not replaced.
                        int requestCode = RequestCodes.next();
                        PendingIntent autoPlayIntent = Podcast_1604927369_f6825365e6.getPlayPendingIntent(this, playlist, trackIndex, currentItem.title, requestCode);

                        if (audioCacheService != null) {
                            audioCacheService.download(getCurrentUri(), false, true, autoPlayIntent);
                        } else {
                            intent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                            intent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", this.getCurrentUri());
                            intent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY", true);
                            intent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY_INTENT", autoPlayIntent);
                            startService(intent);
                        }
                    }
                }
                break;

            case 12:
                if (audioCacheService != null) {
                    audioCacheService.download(getCurrentUri(), false);
                } else {
                    intent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                    intent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", this.getCurrentUri());
                    intent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY", false);
                    startService(intent);
                }
                break;
            case 13:
                if (audioCacheService != null) {
                    audioCacheService.cancelDownload(getCurrentUri());
                }
                break;
            case 14:
                // Stream always forces STREAM, while Play (15) uses the player type from
                // preferences.
                startPlayback(PlayerType.STREAM);
                break;
            case 16:
                if (this.isCurrentItemActive()) {
                    this.pausePlayback();
                }
                break;
            case 15:
                startPlayback(playerType);
                break;
            case 17:
                // Stop is sent whenever the service holds this playlist, even if it is on another
                // track.
                if (isCurrentItemPlaying()) {
                    playStartIntent = new Intent("com.mivorio.dev468896.app500418.audio.action.STOP", null, getApplicationContext(), AudioService.class);
                    startService(playStartIntent);
                }
                break;
            case 18:
                if (isCurrentItemPlaying()) {
                    // Rewind seeks the service and zeroes the saved position of the playlist's
                    // current item. The seek bar is zeroed only when that item is the shown track.
                    audioService.seekTo(0);
                    if ((audioCacheService != null) && (playlist != null)) {
                        AudioItem currentItem = playlist.getCurrentItem();
                        if (currentItem != null) {
                            audioCacheService.setPosition(currentItem.uri, 0);
                        }
                    }
                    if ((this.getSeekBar() != null) && isCurrentItemActive()) {
                        seekBar.setProgress(0);
                        setCurrentTimeText("0:00");
                    }
                }
                break;
            case 19:
                // Delete goes straight to the bound cache service, or as a start-service intent
                // with the URI when it is not bound.
                if (this.audioCacheService != null) {
                    this.audioCacheService.delete(this.getCurrentUri());
                } else {
                    intent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DELETE", null, this.getApplicationContext(), AudioCacheService.class);
                    intent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", this.getCurrentUri());
                    this.startService(intent);
                }
                break;

            default:
                return super.onContextItemSelected(item);
        }

        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.broadcastManager = LocalBroadcastManager.getInstance(this);
        this.setActivityTitle(R.string.Podcast_1604927369_f6825365e6_activity_title);
        // Replaces the stub with the episode controls layout. -1 (View.NO_ID) keeps the inflated
        // view's own id, so the controls' buttons are then found by id below.
        ViewStub stub = (ViewStub) this.findViewById(R.id.music_controls);
        if (stub != null) {
            stub.setLayoutResource(R.layout.episode_controls);
            stub.setInflatedId(-1);
            View result = stub.inflate();
            if (result == null) {
                stub.setVisibility(View.GONE);
            }
        }
        if (this.playButton == null) {
            this.playButton = (ImageButton)findViewById(R.id.play);
        }
        if (this.playButton != null) {
            // Play, pause and the container all open the same context menu on long press.
            this.playButton.setOnClickListener(this.playClickListener);
            this.registerForContextMenu(this.playButton);
        }
        if (this.pauseButton == null) {
            this.pauseButton = (ImageButton)findViewById(R.id.pause);
        }
        if (this.pauseButton != null) {
            this.pauseButton.setOnClickListener(this.pauseClickListener);
            this.registerForContextMenu(this.pauseButton);
        }
        if (this.controlsView == null) {
            this.controlsView = findViewById(R.id.buttons);
        }
        if (this.controlsView != null) {
            this.registerForContextMenu(this.controlsView);
        }
        // Resolved only once, while still -1.
        if (this.prefId == -1) {
            this.prefId = ActivityUtils.indexOfActivityClass(this, "com.mivorio.dev468896.app500418.Podcast_1604927369_f6825365e6");
        }
        // Restores the track index from saved state. onStart later loads that index once the
        // playlist has been fetched.
        if (savedInstanceState != null) {
            this.trackIndex = savedInstanceState.getInt("Track");
            if ((this.playlist != null)  && (this.trackIndex != -1)) {
                this.loadTrack(this.trackIndex);
            }
        }
        if ((this.playlist != null) && (this.trackIndex == -1)) {
            // Get our track number
            Intent intent = getIntent();
            if (intent != null) {
                int index = intent.getIntExtra("TRACK_INDEX", -1);
                this.playlist = Podcast_1604927369_f6825365e6_PlaylistManager.getCurrentPlaylist();
                this.loadTrack(index);
            }

        }

        LinearLayout layout = (LinearLayout)this.findViewById(R.id.contentAdLayout);
        AdLoader.loadBanner(this, layout);

        // Volume keys on this screen adjust the music stream.
        this.setVolumeControlStream(AudioManager.STREAM_MUSIC);

        // -1 asks applyColorTheme to resolve the text color from the toolbar theme.
        this.applyColorTheme(-1);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        if (menu == null) {
            return;
        }

        // The title is set even when no entries are added below, which happens when the cache
        // service or playlist is missing.
        menu.setHeaderTitle(R.string.audio_context_menu_title);

        // Remote items not yet cached get download, cancel, stream, pause and stop entries. Other
        // items get play, pause and stop entries. Rewind and delete are added in both cases.
        if ((this.audioCacheService != null) && (this.playlist != null)) {
            AudioItem currentItem = this.playlist.getItem(this.trackIndex);
            boolean downloadable = ((currentItem != null) && (currentItem.isRemote()) && !this.audioCacheService.isCached(getCurrentUri()));
            if (downloadable) {
                if (downloadEnabled && canStartDownload(getCurrentUri())) {
                    addMenuItem(menu, 11, R.string.audio_context_menu_download_and_play);
                    addMenuItem(menu, 12, R.string.audio_context_menu_download);
                }
                if (this.isQueuedOrDownloading(this.getCurrentUri())) {
                    addMenuItem(menu, 13, R.string.audio_context_menu_cancel_download);
                }

                String uri = getCurrentUri();
                boolean canStream = true;
                boolean result = false;
                if (this.audioCacheService != null) {
                    CacheItem.CacheStatus cacheStatus = this.audioCacheService.getStatus(uri);
                    // Stream is offered only when the cached status is none of STREAMING,
                    // DOWNLOADING, DOWNLOADED, PLAYING or PAUSED. For example, NONE, QUEUED or
                    // CANCELLED allows it.
                    result = ((cacheStatus != CacheItem.CacheStatus.STREAMING) && (cacheStatus != CacheItem.CacheStatus.DOWNLOADING) && (cacheStatus != CacheItem.CacheStatus.DOWNLOADED) && (cacheStatus != CacheItem.CacheStatus.PLAYING) && (cacheStatus != CacheItem.CacheStatus.PAUSED));
                }
                canStream = result;

                if (canStream) {
                    addMenuItem(menu, 14, R.string.audio_context_menu_stream);
                }
                // Pause needs the service to be on this exact track and playing; Stop also accepts
                // paused.
                if (this.isCurrentItemActive() && this.audioService.isPlaying()) {
                    addMenuItem(menu, 16, R.string.audio_context_menu_pause);
                }
                if (this.isCurrentItemActive() && (this.audioService.isPlaying() || this.audioService.isPaused())) {
                    addMenuItem(menu, 17, R.string.audio_context_menu_stop);
                }
            } else {
                if (audioService == null) {
                    // The service isn't bound yet so neither is playing
                    if (!this.isCurrentItemActive() || !audioService.isPlaying()) {
                        addMenuItem(menu, 15, R.string.audio_context_menu_play);
                    }
                } else {
                    if (!this.isCurrentItemActive() || !audioService.isPlaying()) {
                        addMenuItem(menu, 15, R.string.audio_context_menu_play);
                    }
                    if (this.isCurrentItemActive() && audioService.isPlaying()) {
                        addMenuItem(menu, 16, R.string.audio_context_menu_pause);
                    }
                    if (this.isCurrentItemActive() && (audioService.isPlaying() || audioService.isPaused())) {
                        addMenuItem(menu, 17, R.string.audio_context_menu_stop);
                    }
                }
            }
            // Rewind is offered whenever the seek bar is past 0, whatever the service is doing.
            if ((seekBar != null) && (seekBar.getProgress() > 0)) {
                addMenuItem(menu, 18, R.string.audio_context_menu_rewind);
            }
            // Delete is offered for any cached URI here, while the options menu also requires a
            // remote item.
            if (this.audioCacheService.isCached(this.getCurrentUri())) {
                addMenuItem(menu, 19, R.string.audio_context_menu_delete);
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.podcast_episode_options_menu, menu);
        // These references let later updates toggle visibility without searching the menu again.
        this.gotoCurrentItem = menu.findItem(R.id.goto_current_track);
        this.downloadItem = menu.findItem(R.id.download);
        this.cancelDownloadItem = menu.findItem(R.id.cancel_download);
        this.deleteItem = menu.findItem(R.id.delete);

        // Share is forced to show as an action with its own icon, or removed when sharing is
        // disabled.
        if (shareEnabled) {
            MenuItem share = menu.findItem(R.id.share);
            if (share != null) {
                // SHOW_AS_ACTION_ALWAYS
                share.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                if (share != null) {
                    share.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    share.setIcon(R.drawable.ic_share_black_24dp);
                }

            }
        } else {
            menu.removeItem(R.id.share);
        }

        // Finishes through the base class's createOptionsMenu with the same inflater.
        return super.createOptionsMenu(menuInflater, menu);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the blink timer so no tick runs after the screen is gone.
        if (blinkHandler != null) {
            blinkHandler.stop();
        }
    }

    /**
     * Adopts the manager's playlist only when it has one. A missing index (-1) keeps the current
     * track.
     */
    @Override
    public void onNewIntent(Intent intent) {
        if (intent != null) {
            this.setIntent(intent);
            Playlist playlist = Podcast_1604927369_f6825365e6_PlaylistManager.getCurrentPlaylist();
            if (playlist != null) {
                this.playlist = playlist;
            }
            int index = intent.getIntExtra("TRACK_INDEX", -1);
            if (index != -1) {
                this.loadTrack(index);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Cases that need another screen set this intent, and it is started once after the switch.
        Intent intent = null;
        boolean result = true;

        switch (item.getItemId()) {
            case R.id.preferences:
                intent = new Intent(this, PodcastPreferences.class);
                break;
            case R.id.goto_current_track:
                if (playlist != null) {
                    // A current index of -1 means the playlist has nothing selected, and only a
                    // toast is shown.
                    int currentTrackIndex = playlist.getCurrentIndex();
                    if (currentTrackIndex != -1) {
                        loadTrack(currentTrackIndex);
                    } else {
                        Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.stop:
                if (isCurrentItemPlaying()) {
                    Intent playIntent = new Intent("com.mivorio.dev468896.app500418.audio.action.STOP", null, this.getApplicationContext(), AudioService.class);
                    startService(playIntent);
                }
                break;
            case R.id.download:
                if (this.audioCacheService != null) {
                    this.audioCacheService.download(this.getCurrentUri(), false);
                } else {
                    Intent downloadIntent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD", null, this.getApplicationContext(), AudioCacheService.class);
                    downloadIntent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", this.getCurrentUri());
                    downloadIntent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY", false);
                    startService(downloadIntent);
                }
                break;
            case R.id.cancel_download:
                if (this.audioCacheService != null) {
                    this.audioCacheService.cancelDownload(this.getCurrentUri());
                }
                break;
            case R.id.rewind:
                if (this.isCurrentItemPlaying()) {
                    this.audioService.seekTo(0);
                    if ((audioCacheService != null) && (playlist != null)) {
                        AudioItem currentItem = playlist.getCurrentItem();
                        if (currentItem != null) {
                            audioCacheService.setPosition(currentItem.uri, 0);
                        }
                    }
                    if ((this.getSeekBar() != null) && isCurrentItemActive()) {
                        seekBar.setProgress(0);
                        this.setCurrentTimeText("0:00");
                    }
                }
                break;
            case R.id.delete:
                if (this.audioCacheService != null) {
                    this.audioCacheService.delete(this.getCurrentUri());
                } else {
                    Intent deleteIntent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DELETE", null, this.getApplicationContext(), AudioCacheService.class);
                    deleteIntent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", this.getCurrentUri());
                    this.startService(deleteIntent);
                }
                break;
            case R.id.share:
                // Builds "title (artist, album, date) uri" from the parts present. For example,
                // artist A with a parsable date gives "T (A, date) uri"; an unparsable date adds
                // nothing but keeps the parentheses. With no item, the title becomes the empty
                // description.
                String description = "";
                String titleText = this.getTitle().toString();
                if (playlist != null) {
                    AudioItem currentItem = playlist.getItem(trackIndex);
                    if (currentItem != null) {
                        titleText = currentItem.title;
                        String artist = currentItem.artist;
                        String album = currentItem.album;
                        String date = currentItem.date;
                        boolean hasArtist = (artist != null) && (artist.length() > 0);
                        boolean hasAlbum = (album != null) && (album.length() > 0);
                        boolean hasDate = (date != null) && (date.length() > 0);
                        if (hasArtist || hasAlbum || hasDate) {
                            titleText += " (";
                            if (hasArtist) {
                                titleText += artist;
                                if (hasAlbum) {
                                    titleText += ", " + album;
                                }
                                if (hasDate) {
                                    Date dateObject = DateParser.parse(date);
                                    if (dateObject != null) {
                                        int flags = DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL;
                                        titleText += ", " + DateUtils.formatDateTime(this, dateObject.getTime(), flags);
                                    }
                                }
                            } else if (hasAlbum) {
                                titleText += album;
                                if (hasDate) {
                                    Date dateObject = DateParser.parse(date);
                                    if (dateObject != null) {
                                        int flags = DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL;
                                        titleText += ", " + DateUtils.formatDateTime(this, dateObject.getTime(), flags);
                                    }
                                }
                            } else if (hasDate) {
                                Date dateObject = DateParser.parse(date);
                                if (dateObject != null) {
                                    int flags = DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL;
                                    titleText += DateUtils.formatDateTime(this, dateObject.getTime(), flags);
                                }
                            }
                            titleText += ")";
                        }
                        titleText += " " + currentItem.uri;
                    } else {
                        titleText = description;
                    }
                }
                intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                // The composed text is wrapped by the listening_to format string and sent as plain
                // text to any app that accepts ACTION_SEND.
                intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.listening_to, titleText));


                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }

        if (intent != null) {
            this.startActivity(intent);
        }

        return result;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Goto is visible when the service holds this playlist, the playlist has a current track,
        // and that track is not the one shown.
        if (this.gotoCurrentItem != null) {
            if ((playlist != null) && (audioService != null)) {
                boolean sameTrack = playlist.isSamePlaylist(audioService.getPlaylist());
                int currentIndex = playlist.getCurrentIndex();
                this.gotoCurrentItem.setVisible(sameTrack && (currentIndex != -1) && (currentIndex != trackIndex));
            } else {
                this.gotoCurrentItem.setVisible(false);
            }
        }

        // Rebuilds download, cancel and delete visibility on each menu preparation. Unlike
        // updateMenuState, cancel also appears for QUEUED items and everything is hidden when
        // downloadEnabled is false.
        if (downloadEnabled && (this.audioCacheService != null) && (this.playlist != null)) {
            String uri = this.getCurrentUri();
            AudioItem currentItem = this.playlist.getItem(this.trackIndex);
            boolean downloadable = ((currentItem != null) && (currentItem.isRemote()) && !this.audioCacheService.isCached(uri));
            if (this.downloadItem != null) {
                this.downloadItem.setVisible(downloadable && this.canStartDownload(uri));
            }
            if (this.cancelDownloadItem != null) {
                this.cancelDownloadItem.setVisible(downloadable && this.isQueuedOrDownloading(uri));
            }
            if (this.deleteItem != null) {
                this.deleteItem.setVisible((currentItem != null) && (currentItem.isRemote()) && this.audioCacheService.isCached(this.getCurrentUri()));
            }
        } else {
            if (this.downloadItem != null) {
                this.downloadItem.setVisible(false);
            }
            if (this.cancelDownloadItem != null) {
                this.cancelDownloadItem.setVisible(false);
            }
            if (this.deleteItem != null) {
                this.deleteItem.setVisible(false);
            }
        }

        boolean result = super.onPrepareOptionsMenu(menu);
        return result;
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
        // Saved under "Track"; onCreate reads it back with the same key.
        outState.putInt("Track", trackIndex);
    }

    /**
     * Order matters: the playlist and track are loaded first, then the services are bound, the
     * receivers registered, and the seek bar refreshed last. The service connection callbacks then
     * reconcile state again when they arrive.
     */
    @Override
    public void onStart() {
        super.onStart();

        // Keeps an adopted service playlist across restarts; the manager's playlist is used only
        // when none is held.
        if (playlist == null) {
            playlist = Podcast_1604927369_f6825365e6_PlaylistManager.getCurrentPlaylist();
        }

        if (playlist != null) {
            int index = trackIndex;
            // A restored or already loaded index wins over the intent's TRACK_INDEX extra.
            if (index != -1) {
                loadTrack(index);
            } else {
                Intent track = getIntent();
                if (track != null) {
                    index = track.getIntExtra("TRACK_INDEX", -1);
                    if (index != -1) {
                        loadTrack(index);
                    }
                }
            }
        }

        // Read on every start, so a preference change takes effect when the user returns to this
        // screen.
        playerType = PodcastPreferences.getPlayerType(this);

        // The audio service is only bound here; startPlaybackService starts it when playback is
        // requested.
        if (!audioBound) {
            if (!audioBindRequested) {
                audioBindRequested = true;
                Intent startIntent = new Intent("com.mivorio.dev468896.app500418.audio.action.START", null, getApplicationContext(), AudioService.class);
                startIntent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
                bindService(startIntent, audioServiceConnection, Context.BIND_AUTO_CREATE);
            }
        }

        if (!cacheBound) {
            if (!cacheBindRequested) {
                cacheBindRequested = true;
                // The cache service is started as well as bound, so it keeps running after this
                // screen unbinds.
                Intent cacheIntent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.START", null, getApplicationContext(), AudioCacheService.class);
                startService(cacheIntent);
                bindService(cacheIntent, cacheServiceConnection, Context.BIND_AUTO_CREATE | Context.BIND_IMPORTANT);
            }
        } else if (audioCacheService != null) {
            audioCacheService.mergeAndDelete("audio_cache.dat");
            audioCacheService.setCurrentFile("Podcast_1604927369_f6825365e6_cache.dat");
        }

        if (audioReceiver == null) {
            IntentFilter audioIntentFilter = new IntentFilter("com.mivorio.dev468896.app500418.broadcast.STATE_CHANGED");
            audioIntentFilter.addAction("com.mivorio.dev468896.app500418.broadcast.NOW_PLAYING_TEXT_CHANGED");
            audioIntentFilter.addAction("com.mivorio.dev468896.app500418.broadcast.POSITION_CHANGED");
            audioIntentFilter.addAction("com.mivorio.dev468896.app500418.broadcast.TRACK_CHANGED");
            audioIntentFilter.addAction("com.mivorio.dev468896.app500418.broadcast.ERROR");
            audioIntentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            audioReceiver = new AudioServiceReceiver();

            if (audioReceiver != null) {
                broadcastManager.registerReceiver(audioReceiver, audioIntentFilter);
            }
        }

        if (downloaderReceiver == null) {
            IntentFilter broadcastInfo2 = new IntentFilter("com.mivorio.dev468896.app500418.FileDownloader.broadcast.DOWNLOADED");
            broadcastInfo2.addAction("com.mivorio.dev468896.app500418.FileDownloader.broadcast.PROGRESS");
            broadcastInfo2.addAction("com.mivorio.dev468896.app500418.FileDownloader.broadcast.CANCELLED");
            broadcastInfo2.addAction("com.mivorio.dev468896.app500418.FileDownloader.broadcast.ERROR");
            broadcastInfo2.addCategory(Intent.CATEGORY_DEFAULT);
            downloaderReceiver = new FileDownloaderReceiver();
            if (downloaderReceiver != null) {
                broadcastManager.registerReceiver(downloaderReceiver, broadcastInfo2);
            }
        }

        if (cacheReceiver == null) {
            IntentFilter broadcastInfo3 = new IntentFilter("com.mivorio.dev468896.app500418.AudioCache.broadcast.DOWNLOADED");
            broadcastInfo3.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.STATUS_CHANGE");
            broadcastInfo3.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.LOADED");
            broadcastInfo3.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.DOWNLOADING");
            broadcastInfo3.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.ALREADY_IN_CACHE");
            broadcastInfo3.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.DELETED");
            broadcastInfo3.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.CANCELLED");
            broadcastInfo3.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.ERROR");
            broadcastInfo3.addCategory(Intent.CATEGORY_DEFAULT);
            cacheReceiver = new AudioCacheServiceReceiver();
            if (cacheReceiver != null) {
                broadcastManager.registerReceiver(cacheReceiver, broadcastInfo3);
            }
        }
        // With the services usually not yet connected, this shows the seek bar's saved or zeroed
        // state until the connection callbacks refresh it.
        this.refreshPlaybackUi();

    }

    @Override
    public void onStop() {
        super.onStop();

        // The cache service is released before unbinding, while the reference is still held.
        AudioCacheService.release(this, audioCacheService);

        // The audio binding is undone even if it was only requested, while the cache binding is
        // undone only once connected.
        if (audioBound || audioBindRequested) {
            unbindService(audioServiceConnection);
            audioBound = false;
            audioBindRequested = false;
            audioService = null;
        }

        if (cacheBound) {
            unbindService(cacheServiceConnection);
            cacheBound = false;
            cacheBindRequested = false;
            audioCacheService = null;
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

        // Cleared so the lazy setters look these views up again after a restart.
        this.statusText = null;
        this.seekBar = null;
    }

    @Override
    protected void applyColors(int bgColor, int textColor) {
        // -1 keeps the current background. The text color is always passed on, and -1 there means
        // resolve it from the theme.
        if (bgColor != -1) {
            this.backgroundColor = bgColor;
            LinearLayout controlsView = (LinearLayout)findViewById(R.id.music_controls);
            if (controlsView != null) {
                controlsView.setBackgroundColor(this.backgroundColor);
            }
            LinearLayout toolbar = (LinearLayout)findViewById(R.id.episode_header);
            if (toolbar != null) {
                toolbar.setBackgroundColor(this.backgroundColor);
            }

        }
        this.applyColorTheme(textColor);
    }

    /**
     * Pauses only when the service is on this exact track.
     */
    final class PauseClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            pausePlayback();
        }
    }

    /**
     * Starts playback with the player type read from preferences in onStart.
     */
    final class PlayClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            startPlayback(playerType);
            getString(R.string.Podcast_1604927369_f6825365e6_activity_title);
        }
    }

    /**
     * Reacts to audio service broadcasts. State changes update controls only for player type 2 on
     * this exact track; position changes are mirrored into the seek bar and the cache.
     */
    public class AudioServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String actionName = intent.getAction();
            if ("com.mivorio.dev468896.app500418.broadcast.STATE_CHANGED".equals(actionName)) {
                String stateString = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.STATE");
                int playerType = intent.getIntExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 0);
                AudioItem audioItem = intent.getParcelableExtra("com.mivorio.dev468896.app500418.extra.CURRENT_ITEM");
                // Any mismatch resets the controls to stopped. For example, with the service
                // playing track 3 while this screen shows track 5, the bar goes to 0:00 and the
                // play button returns.
                if ((playerType != 2) || (playlist == null) || (audioItem == null) || (playlist.getCurrentIndex() != trackIndex) || (!audioItem.isSameAs(playlist.getCurrentItem()))) {

                    // The UI isn't for the same file, reset it to stop
                    resetSeekBar();
                    updatePlayPauseButtons(false);
                    stopBlinking();
                } else {
                    // The state extra must hold a PlaybackState constant name, since valueOf is
                    // given it directly.
                    applyPlaybackState(PlaybackState.valueOf(stateString));
                    if (PlaybackState.valueOf(stateString) == PlaybackState.Playing) {
                        updateGotoMenuItem();
                    }
                }

            } else if ("com.mivorio.dev468896.app500418.broadcast.POSITION_CHANGED".equals(actionName)) {
                String path = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FILE");
                // Only broadcasts for the shown URI move the bar, and the position is also saved
                // so it survives leaving this screen.
                if (isCurrentTrack(path)) {
                    int position = intent.getIntExtra("com.mivorio.dev468896.app500418.extra.SEEK_POSITION", 0);
                    if (getSeekBar() != null) {
                        seekBar.setProgress(position);
                        setCurrentTimeText(FormatUtils.formatMilliseconds(position));
                    }
                    if (audioCacheService != null) {
                        audioCacheService.setPosition(path, position);
                    }
                }
            } else if ("com.mivorio.dev468896.app500418.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(actionName)) {
                // Nothing to update
            } else if ("com.mivorio.dev468896.app500418.broadcast.TRACK_CHANGED".equals(actionName)) {
                int trackNumber = intent.getIntExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", -1);
                // Any index other than the shown one, in this playlist, switches the screen to
                // follow the service.
                if (trackNumber != trackIndex && isCurrentItemPlaying()) {
                    loadTrack(trackNumber);
                }
            } else if ("com.mivorio.dev468896.app500418.broadcast.ERROR".equals(actionName)) {
                // The error label is shown only while bound to the audio service.
                if (audioService != null) {
                    showCacheStatus(CacheItem.CacheStatus.ERROR);
                }
            }
        }
    }

    /**
     * Reacts to cache service broadcasts, filtering each by the shown URI or by this screen's
     * cache file names before updating status text and menus.
     */
    public class AudioCacheServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String actionName = intent.getAction();
            if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.LOADED".equals(actionName)) {
                String path = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FILENAME");
                // A load of either the shared cache file or this screen's file can change which
                // options apply.
                if ((path != null) && (path.equals("audio_cache.dat") || path.equals("Podcast_1604927369_f6825365e6_cache.dat"))) {
                    updateMenuState();
                }
            } else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.DOWNLOADING".equals(actionName)) {
                String uri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
                if ((uri != null) && (uri.length() > 0) && uri.equals(getCurrentUri())) {
                    updateMenuState();
                }
            } else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.DOWNLOADED".equals(actionName)
                    || "com.mivorio.dev468896.app500418.AudioCache.broadcast.ALREADY_IN_CACHE".equals(actionName)) {
                String uri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
                if ((uri != null) && (uri.length() > 0) && uri.equals(getCurrentUri())) {
                    // Hides the bar, updates the menus, shows DOWNLOADED, and then records it,
                    // saving the live position too when the service is on this track.
                    hideDownloadProgress();
                    updateMenuState();
                    showCacheStatus(CacheItem.CacheStatus.DOWNLOADED);
                    updateCacheStatus(uri, CacheItem.CacheStatus.DOWNLOADED);
                }
            } else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.DELETED".equals(actionName)) {
                String uriStr = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
                if ((uriStr != null) && (uriStr.length() > 0) && uriStr.equals(getCurrentUri())) {
                    setStatusText(context.getString(R.string.status_deleted));
                    if (handler != null) {
                        // The "deleted" text stays for 4500 ms. The status is then restored from
                        // the service's playing or paused state, or from the cache's status
                        // otherwise.
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (audioService != null) {
                                    if (audioService.isPlaying()) {
                                        showCacheStatus(CacheItem.CacheStatus.PLAYING);
                                    } else if (audioService.isPaused()) {
                                        showCacheStatus(CacheItem.CacheStatus.PAUSED);
                                    } else {
                                        if (audioCacheService != null) {
                                            showCacheStatus(audioCacheService.getStatus(getCurrentUri()));
                                        }
                                    }
                                } else {

                                    if (audioCacheService != null) {
                                        showCacheStatus(audioCacheService.getStatus(getCurrentUri()));
                                    }
                                }
                                updateMenuState();
                            }
                        }, 4500);
                    }
                    Toast.makeText(Podcast_1604927369_f6825365e6_Episode.this, context.getString(R.string.downloaded_file_deleted), Toast.LENGTH_LONG).show();
                }
            } else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.CANCELLED".equals(actionName)) {
                String uri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
                if ((uri != null) && (uri.length() > 0) && uri.equals(getCurrentUri())) {
                    showCacheStatus(CacheItem.CacheStatus.CANCELLED);
                    updateMenuState();
                }
            } else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.ERROR".equals(actionName)) {
                String uri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
                if ((uri != null) && (uri.length() > 0) && uri.equals(getCurrentUri())) {
                    String errorMessage = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.ERROR_MESSAGE");
                    // A non-empty message is shown through the error format; otherwise the generic
                    // error label is used.
                    if ((errorMessage != null) && (errorMessage.length() > 0)) {
                        setStatusText(context.getString(R.string.error_message, errorMessage));
                    } else {
                        showCacheStatus(CacheItem.CacheStatus.ERROR);
                    }
                    updateMenuState();
                }
            } else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.STATUS_CHANGE".equals(actionName)) {
                String filename = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FILE");
                if ((filename != null) && (filename.length() > 0) && filename.equals(getCurrentUri())) {
                    String str = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.STATUS");
                    if (str != null) {
                        // The status extra must hold a CacheStatus constant name; it is shown as
                        // is and the menus are re-evaluated.
                        CacheItem.CacheStatus status = CacheItem.CacheStatus.valueOf(str);
                        showCacheStatus(status);
                        updateMenuState();
                    }
                }
            }
        }
    }

    /**
     * Handles file downloader broadcasts for the shown URI only: progress text and bar,
     * cancellation and errors.
     */
    public class FileDownloaderReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String actionName = intent.getAction();
            if ("com.mivorio.dev468896.app500418.FileDownloader.broadcast.PROGRESS".equals(actionName)) {
                String uri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
                if ((uri != null) && (uri.length() > 0) && uri.equals(getCurrentUri())) {
                    long count = intent.getLongExtra("com.mivorio.dev468896.app500418.extra.PROGRESS_BYTES", 0);
                    long total = intent.getLongExtra("com.mivorio.dev468896.app500418.extra.TOTAL_BYTES", 0);
                    // With a known total, both byte counts are shown and the bar is updated;
                    // 512000 of 1024000 fills half of it. With an unknown total, only the count is
                    // shown and the bar is left unchanged.
                    if (total > 0) {
                        String fileSize = FormatUtils.formatByteRange(context, count, total, context.getString(R.string.downloading_x_of_y_bytesize));
                        setStatusText(fileSize);
                        updateDownloadProgress(FormatUtils.toIntExact(count), FormatUtils.toIntExact(total));
                    } else {
                        String fileSize = FormatUtils.formatByteSize(context, count, context.getString(R.string.downloading_x_bytesize));
                        setStatusText(fileSize);
                    }
                    updateMenuState();
                }
            } else if ("com.mivorio.dev468896.app500418.FileDownloader.broadcast.CANCELLED".equals(actionName)) {
                String uri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
                if ((uri != null) && (uri.length() > 0) && uri.equals(getCurrentUri())) {
                    showCacheStatus(CacheItem.CacheStatus.CANCELLED);
                    // A cancelled or failed download hides the bar and re-evaluates the menus so
                    // Download can be offered again.
                    hideDownloadProgress();
                    updateMenuState();
                }
            } else if ("com.mivorio.dev468896.app500418.FileDownloader.broadcast.ERROR".equals(actionName)) {
                String uri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
                if ((uri != null) && (uri.length() > 0) && uri.equals(getCurrentUri())) {
                    String errorMessage = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.ERROR_MESSAGE");
                    if ((errorMessage != null) && (errorMessage.length() > 0)) {
                        setStatusText(context.getString(R.string.error_message, errorMessage));
                    } else {
                        showCacheStatus(CacheItem.CacheStatus.ERROR);
                    }
                    hideDownloadProgress();
                    updateMenuState();
                }
            }
        }
    }
}
