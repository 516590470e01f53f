/*
 * Android screen for one podcast episode taken from a shared playlist. It shows the episode's
 * details, play and pause controls, a seek bar, and download, cancel and delete actions. In
 * onStart it binds to AudioService for playback and to AudioCacheService for downloads, cache
 * status and saved positions, and it registers three local broadcast receivers; onStop undoes all
 * of this. loadTrack fills the views for one playlist index. startPlayback chooses between playing
 * a local file, playing from the cache, streaming, or downloading first. Most UI decisions compare
 * the fields playlist and trackIndex against the playlist and currentIndex held by the service.
 */
package com.mivorio.dev468896.app500418;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.res.Resources;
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

public class Podcast_1604924561_14d731bb0c_Episode extends MivorioActivity {

    // Context menu item ids.
    private static final int ID_DOWNLOAD_AND_PLAY = 11;
    private static final int ID_DOWNLOAD = 12;
    private static final int ID_CANCEL_DOWNLOAD = 13;
    private static final int ID_STREAM = 14;
    private static final int ID_PLAY = 15;
    private static final int ID_PAUSE = 16;
    private static final int ID_STOP = 17;
    private static final int ID_REWIND = 18;
    private static final int ID_DELETE = 19;

    /**
     * Gates the Download and Play and Download entries of the context menu. When false,
     * onPrepareOptionsMenu also hides the download, cancel and delete menu items. Being static, it
     * applies to every instance of this screen.
     */
    private static boolean downloadEnabled = true;
    /**
     * Used only by isAdEnabled, which passes it the key "none". The field is static, so all
     * instances share one checker.
     */
    private static MivorioActivity.AdHelper accessChecker = new MivorioActivity.AdHelper();

	/**
	 * Stays -1 until onCreate looks up this podcast's activity class with
	 * ActivityUtils.indexOfActivityClass. It is package-private, not private.
	 */
	int instanceId = -1;
	/**
	 * Index into playlist of the episode shown, or -1 when none is shown. Only loadTrack assigns
	 * it from a lookup, and only after the item exists. onSaveInstanceState stores it under the
	 * key "Track".
	 */
	private int trackIndex = -1;
    /**
     * Comes from the playlist manager. When the bound service holds a playlist that isSamePlaylist
     * reports as equal, it is swapped for the service's own object, so both sides then read the
     * same current index and state.
     */
    private Playlist playlist;

    /**
     * When true, onCreateOptionsMenu pins the share item to the action bar with an icon. When
     * false, the share item is removed from the menu.
     */
    private boolean showShareOption = true;

    /**
     * Set only after the connection delivers a live service object. onStop clears it together with
     * bindRequested.
     */
    private boolean serviceBound;
    /**
     * Set just before bindService is called, so that onStart and startAudioService do not bind a
     * second time while a connection is still pending.
     */
    private boolean bindRequested;
    private AudioService audioService;
    /**
     * Same pair of flags as above, for the cache service connection.
     */
    private boolean cacheServiceBound;
    private boolean cacheBindRequested;
    private AudioCacheService audioCacheService;

    /**
     * A non-null receiver means it is registered with localBroadcastManager. onStart registers a
     * receiver only when its field is null, and onStop unregisters it and nulls the field.
     */
    private AudioServiceReceiver audioReceiver;
    private AudioCacheServiceReceiver cacheReceiver;
    private FileDownloaderReceiver downloaderReceiver;
    private LocalBroadcastManager localBroadcastManager;

    /**
     * These four items are looked up in onCreateOptionsMenu and stay null until the menu exists.
     * Every method that updates them checks for null first.
     */
    private MenuItem gotoCurrentMenuItem;
    private MenuItem downloadMenuItem;
    private MenuItem cancelDownloadMenuItem;
    private MenuItem deleteMenuItem;

    /**
     * Looked up lazily the first time a download progress update or a hide request needs it.
     */
    private ProgressBar downloadProgress;

	/**
	 * View references are filled lazily with findViewById. onStop nulls seekBar and statusText, so
	 * they are looked up again after the screen is restarted.
	 */
	private SeekBar seekBar;
	private TextView totalTimeText;
	private TextView currentTimeText;
	private TextView statusText;
	private ImageButton pauseButton;
	private View controlsView;
	private ImageButton playButton;

	/**
	 * Replaced in onStart by the player type saved in PodcastPreferences. The play button and the
	 * context menu Play entry pass it to startPlayback.
	 */
	private PlayerType playMode = PlayerType.STREAM;
	/**
	 * Flipped on every run of the blink runnable, so the current-time text alternates between
	 * visible and invisible.
	 */
	private boolean blinkVisible;
    /**
     * Runs the delayed status restore after a cached file has been deleted.
     */
    private final Handler handler = new Handler();

	private int headerColor;

    /**
     * Tint color used until applyTint replaces it, either with the color passed in or with the
     * toolbar theme's text color.
     */
    private int tintColor = 0xDFFFFFFF;

    /**
     * One instance of each listener is shared by its button and by the controls container, so
     * updatePlayPauseButtons can swap the container's click action without creating new objects.
     */
    private PlayClickListener playClickListener = new PlayClickListener();
    private PauseClickListener pauseClickListener = new PauseClickListener();

    ///////////////////////////////////////////////////////////////////////////////////////////////////

    private ServiceConnection audioConnection = new ServiceConnection() {
        // The binder is a WeakBinder. If its reference has already been cleared, the method
        // returns early and serviceBound stays false, so later calls keep treating the service as
        // absent.
        public final void onServiceConnected(ComponentName name, IBinder binder) {
            audioService = (AudioService) ((WeakBinder) binder).reference.get();
            if (audioService == null)
                return;

            serviceBound = true;
            // The seek bar is synced as soon as the service is available, using its duration and
            // position or the cached position.
            syncSeekBar();
            // When this screen already has a playlist, there are three cases. If the service holds
            // the same playlist, the service's object is adopted. If the service holds a different
            // playlist that is not preparing, playing or paused, the service is given ours. If the
            // service holds no playlist or an empty one, it is given ours as well.
            if (playlist != null) {
                Playlist servicePlaylist = audioService.getPlaylist();
                if ((servicePlaylist != null) && (servicePlaylist.size() != 0)) {
                    if (playlist.isSamePlaylist(servicePlaylist))
                        playlist = servicePlaylist;
                    else if ((servicePlaylist.state != AudioService.PlaybackState.Preparing) && (servicePlaylist.state != AudioService.PlaybackState.Playing) && (servicePlaylist.state != AudioService.PlaybackState.Paused)) {
                        // The value 2 given to playerType is the same player type that this class
                        // sends in PLAYER_TYPE extras and checks in onServiceConnected and in
                        // STATE_CHANGED broadcasts.
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 2;
                    }
                }
                else {
                    audioService.setPlaylist(playlist);
                    audioService.playerType = 2;
                }

                // Rebuilds the options menu so that onPrepareOptionsMenu can evaluate the
                // go-to-current item now that the service is known.
                supportInvalidateOptionsMenu();

                if (audioService != null) {
                    // If the service is paused on the very item shown, the time text stops
                    // blinking and stays steady.
                    if (playlist.getCurrentIndex() == trackIndex && audioService.state == AudioService.PlaybackState.Paused) {
                        AudioItem item = playlist.getCurrentItem();

                        if ((item != null) && (item.isSameAs(audioService.getCurrentItem())))
                            stopBlinking();
                    }
                }
                return;
            }

            // With no playlist of its own, the screen adopts the service's playlist only if it was
            // started with player type 2. The playlist's recorded activity must also be this
            // class, either by exact class name or by containing activityName. The screen then
            // shows that playlist's current track.
            Playlist servicePlaylist = audioService.getPlaylist();
            if ((servicePlaylist != null) && (servicePlaylist.size() > 0) && (audioService.getPlayerType() == 2)) {
                String s = Podcast_1604924561_14d731bb0c_Episode.this.getClass().getName();
                if (s.equals(servicePlaylist.activityClassName) || s.contains(servicePlaylist.activityName)) {
                    playlist = servicePlaylist;
                    loadTrack(playlist.getCurrentIndex());
                }
            }
        }

        // The service has gone away. Clearing the reference makes every later check treat playback
        // as absent until the service binds again.
        public final void onServiceDisconnected(final ComponentName name) {
            serviceBound = false;
            audioService = null;
        }
    };

    ///////////////////////////////////////////////////////////////////////////////////////////////////

    private ServiceConnection cacheConnection = new ServiceConnection() {
        public final void onServiceConnected(ComponentName componentName, IBinder binder) {
            // serviceBound is set even when the weak reference is null. The work below runs only
            // when the reference is non-null.
            audioCacheService = (AudioCacheService) ((WeakBinder) binder).reference.get();
            cacheServiceBound = true;

            if (audioCacheService != null) {
                // This is the same pair of calls that onStart makes when the cache service is
                // already bound. The LOADED broadcast handler accepts either of these two file
                // names.
                audioCacheService.mergeAndDelete("audio_cache.dat");
                audioCacheService.setCurrentFile("Podcast_1604924561_14d731bb0c_cache.dat");

                if (playlist != null) {
                    AudioItem currentItem = playlist.getItem(trackIndex);

                    if (currentItem != null) {
                        // Shows the cache status of the displayed track as soon as the cache
                        // service becomes available.
                        refreshCacheStatus(currentItem.uri);

                        boolean restoreProgress = true;

                        // The track that is currently playing keeps the service's position.
                        if (audioService != null) {
                            Playlist servicePlaylist = audioService.getPlaylist();

                            if ((playlist.isSamePlaylist(servicePlaylist)) && (audioService.currentIndex == trackIndex))
                                restoreProgress = false;
                        }

                        // When this track is not the one the service is on, the seek bar shows the
                        // position saved in the cache for its URI.
                        if (restoreProgress)
                            restoreProgress(currentItem.uri);
                    }

                    // Download, cancel and delete visibility depend on the cache service, so it is
                    // recomputed now that the service is bound.
                    updateMenuItems();
                }
            }
        }

        public final void onServiceDisconnected(final ComponentName componentName) {
            cacheServiceBound = false;
            audioCacheService = null;
        }
    };

    ///////////////////////////////////////////////////////////////////////////////////////////////////

    private BlinkTimer blinkTask = new BlinkTimer(new Runnable() {
        // Each run flips currentTimeText between visible and invisible, so repeated runs from
        // BlinkTimer make it blink. The run does nothing while the view has not yet been found.
        public final void run() {
            if (currentTimeText != null) {
                if (blinkVisible)
                    currentTimeText.setVisibility(View.VISIBLE);
                else
                    currentTimeText.setVisibility(View.INVISIBLE);

                blinkVisible = !blinkVisible;
            }
        }
    });

    ///////////////////////////////////////////////////////////////////////////////////////////////////

    private Runnable progressUpdater = new Runnable() {
        public final void run() {
            // Works only while the service is playing or paused. Otherwise it returns without
            // reposting, and the loop ends.
            if ((seekBar != null) && (audioService != null) && ((audioService.isPlaying()) ||
                    (audioService.isPaused()))) {
                // The seek bar follows the service only when the service is on this playlist and
                // on the displayed index, so playback of another track never moves this screen's
                // bar.
                boolean isPlaylist = (playlist != null) && (playlist.isSamePlaylist(audioService.getPlaylist())) && (audioService.currentIndex == trackIndex);

                if (isPlaylist) {
                    int currentPosition = audioService.getPosition();

                    if (currentPosition > 0) {
                        seekBar.setProgress(currentPosition);
                        setCurrentTime(FormatUtils.formatMilliseconds(currentPosition));
                    }
                    else {
                        seekBar.setProgress(0);
                        setCurrentTime("0:00");
                    }
                }

                // Reposts itself 1000 ms later only while playing. A pause therefore stops the
                // loop, and syncSeekBar posts it again when playback resumes.
                if(audioService.isPlaying())
                    seekBar.postDelayed(progressUpdater, 1000L);
            }
        }
    };

    ///////////////////////////////////////////////////////////////////////////////////////////////////

    private static void addMenuItem(ContextMenu menu, int menuItemId, int stringId) {
        // Adds the item only when its id is not already in the menu, so adding the same id twice
        // leaves a single entry.
        if (menu.findItem(menuItemId) == null)
            menu.add(ContextMenu.NONE, menuItemId, 0, stringId);
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////////

    private CacheStatus resolveCacheState(String url, CacheStatus defaultState) {
        // Returns the cache service's status for the URL. It returns defaultState when that status
        // is NONE or when the service is unbound. For example, a stream with status NONE is
        // reported as PLAYING, while a track with status DOWNLOADED keeps DOWNLOADED.
        CacheStatus result = CacheStatus.NONE;

        if (audioCacheService != null)
            result = audioCacheService.getStatus(url);

        if (result == CacheStatus.NONE)
            return defaultState;

        return result;
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////////

    private void startAudioService(final Intent intent) {
        // The service is started as well as bound, so it keeps running after this screen unbinds.
        // If a bind is still needed, the connection callback syncs the seek bar. Otherwise the
        // seek bar is synced here.
        startService(intent);
        if (!serviceBound) {
            bindRequested = true;
            bindService(intent, audioConnection, BIND_AUTO_CREATE);
            return;
        }

        syncSeekBar();
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////////

    private void showStatus(CacheStatus status) {
        if (statusText == null)
            statusText = (TextView) findViewById(R.id.status_text);

        if (statusText != null) {
            // STOPPED and READY clear the status line. Every other status shows its own label.
            if ((status == CacheStatus.STOPPED) || (status == CacheStatus.READY))
                statusText.setText("");
            else
                statusText.setText(status.getLabel(this));
        }
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////////

    private void startPlayback(PlayerType playerType) {
        // Does nothing unless a playlist is loaded and trackIndex is a valid index in it.
        if ((playlist != null) && (playlist.isValidIndex(trackIndex))) {
            AudioItem currentItem;

            if (audioService != null) {
                // The service receives this playlist with auto-play switched on before the PLAY
                // intent is sent, so that TRACK_INDEX in the intent refers to this playlist.
                audioService.setPlaylist(playlist);
                audioService.playerType = 2;
                audioService.setAutoPlay(true);
            }

            currentItem = playlist.getItem(trackIndex);

            if (currentItem == null)
                return;

            // A local file or asset needs no cache check. It plays from the current seek bar
            // position, and that position is also saved for the URI.
            if ((currentItem.isLocalFile()) || (currentItem.isAsset())) {
                Intent intent;
                int targetPosition;

                // Playing local file.
                intent = new Intent("com.mivorio.dev468896.app500418.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
                intent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", trackIndex);
                intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);

                // While we're starting up, just use the current seek bar value.
                targetPosition = getSeekProgress();

                intent.putExtra("com.mivorio.dev468896.app500418.extra.SEEK_TO", targetPosition);
                // Unlike the remote branches below, this one works without the cache service and
                // simply skips saving the position.
                if (audioCacheService != null)
                    audioCacheService.setPosition(currentItem.uri, targetPosition);

                showStatus(CacheStatus.PLAYING);

                startAudioService(intent);
            }
            else if (!currentItem.isLiveStream()) {
                // Remote items need the cache service to tell whether the file is cached. Without
                // it, a toast is shown and nothing plays.
                if (currentItem.isRemote()) {
                    if (audioCacheService != null) {
                        // A cached file plays from the cache. The status reads STREAMING only when
                        // the service's current item is this URL and the service is still
                        // streaming it; otherwise it reads PLAYING.
                        if (audioCacheService.isCached(currentItem.uri)) {
                            Intent intent;
                            int targetPosition;
                            boolean isCurrentFile;

                            // Already downloaded, so play from cache.
                            intent = new Intent("com.mivorio.dev468896.app500418.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
                            intent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", trackIndex);
                            intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);

                            // While we're starting up, just use the current seek bar value.
                            targetPosition = getSeekProgress();

                            intent.putExtra("com.mivorio.dev468896.app500418.extra.SEEK_TO", targetPosition);
                            audioCacheService.setPosition(currentItem.uri, targetPosition);

                            isCurrentFile = false;

                            if (audioService != null) {
                                // isCurrentFile compares the service's current URI with the URI of
                                // the displayed track.
                                isCurrentFile = isCurrentFile(audioService.getCurrentItem().uri);
                            }

                            if ((isCurrentFile) && (audioService.isStreaming()))
                                showStatus(CacheStatus.STREAMING);
                            else
                                showStatus(CacheStatus.PLAYING);

                            startAudioService(intent);
                        }
                        else {
                            // An uncached file in STREAM mode is streamed. The status reads
                            // PLAYING only if the service is already playing this URL from a local
                            // file.
                            if (playerType == PlayerType.STREAM) {
                                Intent intent;
                                int targetPosition;
                                boolean isCurrentFile;

                                intent = new Intent("com.mivorio.dev468896.app500418.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
                                intent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", trackIndex);
                                intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);

                                // While we're starting up, just use the current seek bar value.
                                targetPosition = getSeekProgress();

                                intent.putExtra("com.mivorio.dev468896.app500418.extra.SEEK_TO", targetPosition);
                                audioCacheService.setPosition(currentItem.uri, targetPosition);

                                isCurrentFile = false;

                                if (audioService != null) {
                                    isCurrentFile = isCurrentFile(audioService.getCurrentItem().uri);
                                }

                                if ((isCurrentFile) && (audioService.isPlayingLocalFile()))
                                    showStatus(CacheStatus.PLAYING);
                                else
                                    showStatus(CacheStatus.STREAMING);

                                startAudioService(intent);
                            }
                            else {
                                // Not streaming, so download the file first.

                                if (isDownloadable(currentItem.uri)) {
                                    // Reached only when the file is not queued, downloading,
                                    // downloaded or playing. In any of those states nothing
                                    // happens, and the user has to wait for the download to
                                    // finish.
                                    String url = currentItem.uri;

                                    if ((url != null) && (url.length() > 0)) {
                                        // The seek position is saved for the URL before the
                                        // download is queued. A false return from download shows
                                        // an error toast.
                                        if (StorageUtils.isStorageAvailable()) {
                                            audioCacheService.setPosition(currentItem.uri, getSeekProgress());
                                            if (!audioCacheService.download(url, true))
                                                Toast.makeText(this, R.string.error_unable_to_start_download, Toast.LENGTH_LONG).show();
                                        }
                                        else
                                            Toast.makeText(this, R.string.error_external_storage_not_available, Toast.LENGTH_LONG).show();
                                    }

                                    // Returns without sending a PLAY intent, so download-first
                                    // mode never starts playback from this method.
                                    return;
                                }
                            }
                        }
                    }
                    else
                        Toast.makeText(this, R.string.error_unable_to_access_cache, Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////////

    private void updatePlayPauseButtons(boolean isPlaying) {
        // Exactly one of the play and pause buttons is visible. A tap on the controls container
        // does the opposite of the current state: it pauses while playing and plays otherwise.
        if(playButton == null)
            playButton = (ImageButton) findViewById(R.id.play);

        if(pauseButton == null)
            pauseButton = (ImageButton) findViewById(R.id.pause);

        if(controlsView == null)
            controlsView = findViewById(R.id.buttons);

        if(controlsView != null)
            controlsView.setOnClickListener(isPlaying ? pauseClickListener : playClickListener);

        if(playButton != null)
            playButton.setVisibility(isPlaying ? View.GONE : View.VISIBLE);

        if(pauseButton != null)
            pauseButton.setVisibility(isPlaying ? View.VISIBLE : View.GONE);
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////////

    private boolean isDownloadable(String url) {
        // Returns false when the cache service is unbound. Otherwise it returns false only for
        // QUEUED, DOWNLOADING, DOWNLOADED and PLAYING, so every other status, NONE included,
        // counts as downloadable.
        if (audioCacheService == null)
            return false;

        CacheStatus cacheState = audioCacheService.getStatus(url);

        return (cacheState != CacheStatus.QUEUED) && (cacheState != CacheStatus.DOWNLOADING) &&
                (cacheState != CacheStatus.DOWNLOADED) && (cacheState != CacheStatus.PLAYING);
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////////

    private boolean isDownloading(String url) {
        // Returns true only for DOWNLOADING. Unlike isQueuedOrDownloading, a queued file does not
        // count.
        if (audioCacheService == null)
            return false;

        CacheStatus cacheState = audioCacheService.getStatus(url);

        return cacheState == CacheStatus.DOWNLOADING;
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////

    private void applyTint(int color) {
        // The value -1 means no color was given, and the text color of the toolbar theme is used
        // instead. If the theme attribute is missing, so that styleId is 0, the previous tintColor
        // stays.
        if (color == -1) {
            int styleId = ThemeUtils.getAttributeResourceId(this, R.attr.toolbar_theme);

            if(styleId != 0) {
                color = ThemeUtils.getTextColor(ThemeUtils.getThemedContext(this, styleId));
                tintColor = color;
            }
        }
        else
            tintColor = color;

        // These views are looked up again on each call rather than taken from the cached fields,
        // so tinting works before those fields have been filled.
        ImageView playButton = (ImageView) findViewById(R.id.play);
        if (playButton != null)
            playButton.setColorFilter(tintColor, PorterDuff.Mode.SRC_IN);

        ImageView pauseButton = (ImageView) findViewById(R.id.pause);
        if (pauseButton != null)
            pauseButton.setColorFilter(tintColor, PorterDuff.Mode.SRC_IN);

        TextView currentTimeText = (TextView) findViewById(R.id.time_current);
        if (currentTimeText != null)
            currentTimeText.setTextColor(tintColor);

        TextView statusText = (TextView) findViewById(R.id.status_text);
        if (statusText != null)
            statusText.setTextColor(tintColor);

        TextView totalTimeText = (TextView) findViewById(R.id.time_total);
        if (totalTimeText != null)
            totalTimeText.setTextColor(tintColor);

        TextView trackText = (TextView) findViewById(R.id.track_text);
        if (trackText != null)
            trackText.setTextColor(tintColor);

        TextView dateText = (TextView) findViewById(R.id.date_text);
        if (dateText != null)
            dateText.setTextColor(tintColor);
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////////

    private boolean isQueuedOrDownloading(String url) {
        // Returns true for QUEUED or DOWNLOADING. It decides whether the Cancel entry appears in
        // the context menu and in onPrepareOptionsMenu.
        if (audioCacheService == null)
            return false;

        CacheStatus cacheState = audioCacheService.getStatus(url);

        return (cacheState == CacheStatus.QUEUED) || (cacheState == CacheStatus.DOWNLOADING);
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////////

    private void loadTrack(int index) {
        // An index with no item leaves trackIndex and every view unchanged. This also means
        // loadTrack(-1) has no effect.
        if (playlist == null)
            return;

        final AudioItem currentItem = playlist.getItem(index);

        if (currentItem == null)
            return;

        trackIndex = index;

        String itemTitle = currentItem.title;
        final String itemDescription = currentItem.description;
        String itemDate = "";

        // A date that DateParser can read is shown as an abbreviated relative span, measured from
        // now to the minute. A date it cannot read is shown as the raw string.
        if ((currentItem.date != null) && (currentItem.date.length() > 0)) {
            Date date = DateParser.parse(currentItem.date);
            Date now = new Date();

            if (date != null)
                itemDate = DateUtils.getRelativeTimeSpanString(date.getTime(), now.getTime(), DateUtils.MINUTE_IN_MILLIS, DateUtils.FORMAT_ABBREV_RELATIVE | DateUtils.FORMAT_ABBREV_MONTH).toString();
            else
                itemDate = currentItem.date;
        }

        TextView titleText = (TextView) findViewById(R.id.title_text);

        if (titleText != null)
            titleText.setText(itemTitle);

        final TextView trackText = (TextView) findViewById(R.id.track_text);

        if ((trackIndex != -1) && (playlist != null)) {
            // The track position is shown with a 1-based number. For example, trackIndex 0 in a
            // playlist of 12 items is formatted with 1 and 12.
            String trackString = getString(R.string.x_of_y, new Object[]{Integer.valueOf(trackIndex + 1), Integer.valueOf(playlist.size())});

            if (trackText != null) {
                trackText.setText(trackString);
                trackText.setVisibility(View.VISIBLE);
            }
        }
        else {
            if (trackText != null)
                trackText.setVisibility(View.GONE);
        }

        final TextView dateText = (TextView) findViewById(R.id.date_text);

        // The date row is hidden when there is no date text.
        if ((itemDate == null) || (itemDate.length() <= 0)) {
            if (dateText != null)
                dateText.setVisibility(View.GONE);
        }
        else {
            if (dateText != null) {
                dateText.setText(itemDate);
                dateText.setVisibility(View.VISIBLE);
            }
        }

        TextView descriptionText = (TextView) findViewById(R.id.description_text);

        if (descriptionText != null) {
            // A null description shows the no_description resource. An empty string is shown as it
            // is.
            if (itemDescription == null)
                descriptionText.setText(R.string.no_description);
            else
                descriptionText.setText(itemDescription);
        }

        descriptionText = (TextView) findViewById(R.id.artist_heading);
        View artistLine = findViewById(R.id.artist_line);
        TextView artistText = (TextView) findViewById(R.id.artist_text);
        final String itemAuthor = "";

        if (itemAuthor.length() > 0) {
            if (descriptionText != null)
                descriptionText.setVisibility(View.VISIBLE);

            if (artistLine != null)
                artistLine.setVisibility(View.VISIBLE);

            if (artistText != null) {
                artistText.setText(itemAuthor);
                artistText.setVisibility(View.VISIBLE);
            }
        }
        else {
            if (descriptionText != null)
                descriptionText.setVisibility(View.GONE);

            if (artistLine != null)
                artistLine.setVisibility(View.GONE);

            if (artistText != null)
                artistText.setVisibility(View.GONE);
        }

        // The status line and the download progress bar are refreshed for the new URI. The
        // progress bar stays only while that URI is DOWNLOADING.
        refreshCacheStatus(currentItem.uri);

        CacheStatus cacheState = getCacheState(currentItem.uri);

        if (cacheState != CacheStatus.DOWNLOADING)
            hideDownloadProgress();

        int duration;

        // The seek bar max is the item duration multiplied by 1000, matching the millisecond
        // positions used elsewhere. For example, a duration of 90 gives a max of 90000. A duration
        // of 0 or less leaves both the total time and the max unchanged.
        if (currentItem.duration > 0) {
            duration = currentItem.duration;
            setTotalTime(FormatUtils.formatDuration(duration));
        }

        duration = currentItem.duration;

        if ((duration > 0) && (getSeekBar() != null))
            seekBar.setMax(currentItem.duration * 1000);

        // Shows the position saved in the cache for the new track, or resets the bar to zero.
        restoreProgress(currentItem.uri);

        // Menus and play controls are recomputed because they depend on which track is displayed.
        updateGotoMenuItem();
        updateMenuItems();
        updatePlaybackUi();

        getString(R.string.Podcast_1604924561_14d731bb0c_activity_title);
        new StringBuilder("Podcast (").append(ActivityUtils.getActivityTitle(this, instanceId)).append(")");
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////////

    private boolean isCurrentFile(String url) {
        // A null or empty URL never matches. getCurrentFileUrl returns an empty string when no
        // track is displayed, so broadcasts cannot match in that case.
        return (url != null) && (url.length() > 0) && (url.equals(getCurrentFileUrl()));
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////////

    private CacheStatus getCacheState(String url) {
        // Unlike resolveCacheState, this keeps NONE, and it also returns NONE when the cache
        // service is unbound.
        CacheStatus result = CacheStatus.NONE;

        if (audioCacheService != null)
            result = audioCacheService.getStatus(url);

        return result;
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////////

    private void showStatusText(String text) {
        // Shows free text on the status line, for example buffering, download progress or error
        // messages, rather than a CacheStatus label.
        if (statusText == null)
            statusText = (TextView) findViewById(R.id.status_text);

        if (statusText != null)
            statusText.setText(text);
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////////

    private void refreshCacheStatus(String fileUrl) {
        // When the cache service is unbound, the status line keeps whatever it showed before.
        if (audioCacheService != null) {
            CacheStatus cacheState = audioCacheService.getStatus(fileUrl);

            showStatus(cacheState);
        }
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////////

    private void restoreProgress(String url) {
        // Only positive saved positions are applied. A zero position puts the seek bar back to
        // the start.
        if (audioCacheService != null) {
            int position = audioCacheService.getPosition(url);

            if (position > 0) {
                // If the seek bar view cannot be found, the saved position is not applied.
                if (getSeekBar() != null) {
                    seekBar.setProgress(position);
                    setCurrentTime(FormatUtils.formatMilliseconds(position));
                }
            } else {
                resetSeekBar();
            }
        }
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////////

    private void setTotalTime(String time) {
        // The time views are looked up on first use, because some callers run before or after the
        // fields are filled.
        if (totalTimeText == null)
            totalTimeText = (TextView) findViewById(R.id.time_total);

        if (totalTimeText != null)
            totalTimeText.setText(time);
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////////

    private void setCurrentTime(String time) {
        if (currentTimeText == null)
            currentTimeText = (TextView) findViewById(R.id.time_current);

        if (currentTimeText != null)
            currentTimeText.setText(time);
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////////

    private SeekBar getSeekBar() {
        // Lazily looks up the seek bar. Callers check for null and then use the seekBar field
        // directly.
        if (seekBar == null)
            seekBar = (SeekBar) findViewById(R.id.seekbar);

        return seekBar;
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////////

    private boolean isPlaylistActive() {
        // True when the service holds this screen's playlist, whatever track it is on.
        return (audioService != null) && (playlist != null) && (playlist.isSamePlaylist(audioService.getPlaylist()));
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////////

    private boolean isAtCurrentPlaylistPosition() {
        // True when the playlist's own current index is the displayed track.
        return (playlist != null) && (playlist.getCurrentIndex() == trackIndex);
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////////

    private boolean isPlayingCurrentTrack() {
        // Despite its name, this does not test whether audio is playing. It is true whenever the
        // service is on this playlist and on the displayed index, including when paused or
        // stopped, so callers add their own isPlaying checks.
        boolean playlistMatches = (playlist != null) && (audioService != null) && (playlist.isSamePlaylist(audioService.getPlaylist())),
                isTrackMatch = (audioService != null) && (audioService.currentIndex == trackIndex);

        return (audioService != null) && playlistMatches && (playlistMatches) && (isTrackMatch);
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////////

    private void pausePlayback() {
        Intent intent;

        if (audioService == null)
            return;

        // The same match as isPlayingCurrentTrack is repeated inline. Pausing only applies when
        // the service is on the displayed track of this playlist.
        boolean playlistMatches = (playlist != null) && (audioService != null) && (playlist.isSamePlaylist(audioService.getPlaylist()));
        boolean isTrackMatch = (audioService != null) && (audioService.currentIndex == trackIndex);
        boolean isPlayingCurrentTrack = (audioService != null) && playlistMatches && (playlistMatches) && (isTrackMatch);

        if ((playlist == null) || (!isPlayingCurrentTrack))
            return;

        // The cache status is set to PAUSED before the PAUSE intent is sent to the service.
        if (audioCacheService != null)
            audioCacheService.setStatus(getCurrentFileUrl(), CacheStatus.PAUSED);

        intent = new Intent("com.mivorio.dev468896.app500418.audio.action.PAUSE", null, getApplicationContext(), AudioService.class);
        startService(intent);
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////////

    private int getSeekProgress() {
        // Returns 0 when no seek bar exists, so playback then starts at the beginning.
        if (getSeekBar() != null)
            return seekBar.getProgress();

        return 0;
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////////

    private String getCurrentFileUrl() {
        // Returns an empty string when no playlist is loaded or when trackIndex has no item.
        if (playlist != null) {
            AudioItem item = playlist.getItem(trackIndex);

            if (item != null)
                return item.uri;
        }

        return "";
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////////

    private void hideDownloadProgress() {
        if (downloadProgress == null)
            downloadProgress = (ProgressBar) findViewById(R.id.download_progress);

        if (downloadProgress != null)
            downloadProgress.setVisibility(View.GONE);
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////////

    private void updateGotoMenuItem() {
        // Returns until onCreateOptionsMenu has captured the item.
        if (gotoCurrentMenuItem == null)
            return;

        boolean menuVisible = gotoCurrentMenuItem.isVisible();
        // The go-to item is visible when the service is on this playlist but its current index is
        // not the displayed track. For example, when the playlist is at index 3 and index 5 is
        // displayed, the item shows; loading index 3 hides it again.
        boolean shouldBeVisible = (audioService != null) && (trackIndex != -1) && (isPlaylistActive()) &&
                (!isAtCurrentPlaylistPosition());

        // The menu is invalidated only when visibility actually changes.
        if (shouldBeVisible != menuVisible) {
            gotoCurrentMenuItem.setVisible(shouldBeVisible);
            supportInvalidateOptionsMenu();
        }
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////////

    private void updateMenuItems() {
        boolean invalidate = false;

        // Without the cache service or a playlist, all three items are hidden in the else branch.
        if ((audioCacheService != null) && (playlist != null)) {
            boolean streamableUrl = false;
            String url = getCurrentFileUrl();
            AudioItem item = playlist.getItem(trackIndex);

            // A track counts as streamable when it is remote and not yet cached. Download and
            // Cancel are offered only for such tracks.
            if ((item != null) && (item.isRemote()) && (!audioCacheService.isCached(url)))
                streamableUrl = true;

            if (downloadMenuItem != null) {
                boolean isVisible = downloadMenuItem.isVisible();
                boolean shouldBeVisible = (streamableUrl) && (isDownloadable(url));

                if (isVisible != shouldBeVisible) {
                    downloadMenuItem.setVisible(shouldBeVisible);
                    invalidate = true;
                }
            }

            if (cancelDownloadMenuItem != null) {
                boolean isVisible = cancelDownloadMenuItem.isVisible();
                // Cancel is visible only while DOWNLOADING here. onPrepareOptionsMenu also shows
                // it for QUEUED.
                boolean shouldBeVisible = (streamableUrl) && (isDownloading(url));

                if (isVisible != shouldBeVisible) {
                    cancelDownloadMenuItem.setVisible(shouldBeVisible);
                    invalidate = true;
                }
            }

            if (deleteMenuItem != null) {
                boolean isVisible = deleteMenuItem.isVisible();
                // Delete requires that the item reports itself as downloadable and that its file
                // is already cached.
                boolean shouldBeVisible = (item != null) && (item.isDownloadable()) && (audioCacheService.isCached(getCurrentFileUrl()));

                if (isVisible != shouldBeVisible) {
                    deleteMenuItem.setVisible(shouldBeVisible);
                    invalidate = true;
                }
            }
        }
        else {
            if ((downloadMenuItem != null) && (downloadMenuItem.isVisible())) {
                downloadMenuItem.setVisible(false);
                invalidate = true;
            }

            if ((cancelDownloadMenuItem != null) && (cancelDownloadMenuItem.isVisible())) {
                cancelDownloadMenuItem.setVisible(false);
                invalidate = true;
            }

            if ((deleteMenuItem != null) && (deleteMenuItem.isVisible())) {
                deleteMenuItem.setVisible(false);
                invalidate = true;
            }
        }

        // All changes are collected first, so the menu is rebuilt at most once per call.
        if (invalidate)
            supportInvalidateOptionsMenu();
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////////

    private void updatePlaybackUi() {
        // Mirrors the service state on screen. Unlike the STATE_CHANGED handler, it does not check
        // whether the service is on the displayed track.
        if (audioService == null)
            return;

        updatePlayPauseButtons(audioService.isPlaying());

        AudioService.PlaybackState playbackState = audioService.getState();
        CacheStatus cacheState;

        // Playing: the seek bar is synced, the time text blinks, and the status comes from the
        // cache, or PLAYING when the cache reports NONE.
        if (playbackState == AudioService.PlaybackState.Playing) {
            syncSeekBar();
            startBlinking();
            cacheState = resolveCacheState(getCurrentFileUrl(), CacheStatus.PLAYING);
        }
        else if (playbackState == AudioService.PlaybackState.Paused) {
            // Paused: the time text stays steady and the status reads PAUSED whatever the cache
            // reports.
            stopBlinking();
            cacheState = CacheStatus.PAUSED;
        }
        else if (playbackState == AudioService.PlaybackState.Stopped) {
            // Stopped: the bar goes back to zero and the time text blinks. The status falls back
            // to STOPPED, which showStatus shows as an empty line.
            resetSeekBar();
            startBlinking();
            cacheState = resolveCacheState(getCurrentFileUrl(), CacheStatus.STOPPED);
        }
        else {
            // Any state other than those handled here leaves the screen unchanged.
            if (playbackState != AudioService.PlaybackState.Preparing)
                return;

            // Preparing shows "buffering" only for a remote track that is not cached. A cached or
            // local track keeps its current status text.
            startBlinking();

            if (playlist != null) {
                AudioItem currentItem = playlist.getItem(trackIndex);

                if ((currentItem != null) && (currentItem.isRemote())) {
                    if ((audioCacheService != null) && (audioCacheService.isCached(currentItem.uri)))
                        return;

                    showStatusText(getString(R.string.buffering));
                }
            }

            return;
        }

        showStatus(cacheState);
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////////

    private void resetSeekBar() {
        // Puts the bar and the time label back to zero without touching the saved cache position.
        if (seekBar == null)
            seekBar = (SeekBar) findViewById(R.id.seekbar);

        if (seekBar != null)
            seekBar.setProgress(0);

        setCurrentTime("0:00");
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////////

    private void syncSeekBar() {
        // The seek bar is looked up again on every call, because onStop nulls it.
        seekBar = (SeekBar) findViewById(R.id.seekbar);

        if ((seekBar != null) && (audioService != null)) {
            boolean nowPlaylistActive = (playlist != null) && (playlist.isSamePlaylist(audioService.getPlaylist())),
                    nowTrackActive = (audioService.currentIndex == trackIndex);
            boolean isPlaylistUrl = nowPlaylistActive && nowTrackActive;

            // A prepared service on this track supplies both the max and the position, in
            // milliseconds. Otherwise the bar shows the position saved in the cache and keeps the
            // max that loadTrack set.
            if (audioService.isPrepared() && isPlaylistUrl) {
                seekBar.setMax(audioService.getDuration());

                String currentTime;
                int currentPosition = audioService.getPosition();

                if (currentPosition > 0) {
                    seekBar.setProgress(currentPosition);
                    currentTime = FormatUtils.formatMilliseconds(currentPosition);
                }
                else {
                    seekBar.setProgress(0);
                    currentTime = "0:00";
                }

                setCurrentTime(currentTime);

                int totalTime = audioService.getDuration();
                String totalTimeText;

                if (totalTime > 0)
                    totalTimeText = FormatUtils.formatMilliseconds(totalTime);
                else
                    totalTimeText = "0:00";

                // The total time is formatted from the service's duration. A duration of 0 or less
                // shows 0:00.
                setTotalTime(totalTimeText);

                // Starts the once-a-second progressUpdater loop while the service is playing.
                if (audioService.isPlaying())
                    seekBar.postDelayed(progressUpdater, 1000L);
            }
            else {
                AudioItem currentItem = null;

                if (playlist != null)
                    currentItem = playlist.getItem(trackIndex);

                if ((audioCacheService != null) && (currentItem != null)) {
                    int position = audioCacheService.getPosition(currentItem.uri);
                    String currentTime;

                    if (position > 0) {
                        seekBar.setProgress(position);
                        currentTime = FormatUtils.formatMilliseconds(position);
                    }
                    else {
                        seekBar.setProgress(0);
                        currentTime = "0:00";
                    }

                    setCurrentTime(currentTime);
                }
                else
                    seekBar.setProgress(0);
            }

            // A new listener replaces the previous one on each sync.
            seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // Progress changes made by code, from the updater, restores and resets, are
                    // ignored. Only drags by the user act here.
                    if (!fromUser)
                        return;

                    if (audioService != null) {
                        boolean playlistMatches = (playlist != null) && (audioService != null) && (playlist.isSamePlaylist(audioService.getPlaylist()));
                        boolean isTrackMatch = (audioService != null) && (audioService.currentIndex == trackIndex);
                        boolean isPlayingCurrentTrack = (audioService != null) && playlistMatches && (playlistMatches) && (isTrackMatch);

                        // A drag moves the service's playback only when the service is on this
                        // track. The position is still saved in the cache, so it is used when this
                        // track is played later. Nothing is saved while the service is unbound.
                        if (isPlayingCurrentTrack)
                            audioService.seekTo(progress);

                        setCurrentTime(FormatUtils.formatMilliseconds(progress));

                        if (audioCacheService != null)
                            audioCacheService.setPosition(getCurrentFileUrl(), progress);
                    }

                }

                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                public void onStopTrackingTouch(SeekBar seekBar) {
                }
            });

            boolean playlistMatches = (playlist != null) && (audioService != null) && (playlist.isSamePlaylist(audioService.getPlaylist()));
            boolean isTrackMatch = (audioService != null) && (audioService.currentIndex == trackIndex);
            boolean isPlayingCurrentTrack = (audioService != null) && playlistMatches && (playlistMatches) && (isTrackMatch);

            // The pause button shows only while the service is playing this very track. Playback
            // of another track shows the play button.
            updatePlayPauseButtons(audioService.isPlaying() && isPlayingCurrentTrack);
        }
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////////

    private void stopBlinking() {
        // Stops the blink timer. The time text is not made visible here, so it stays in whichever
        // visibility it last had.
        if (blinkTask != null)
            blinkTask.stop();
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////////

    private void startBlinking() {
        // Blinking starts only once the time text view has been found. The text is made visible
        // when the blink starts.
        if ((blinkTask != null) && (currentTimeText != null)) {
            blinkTask.start();
            currentTimeText.setVisibility(View.VISIBLE);
        }
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////////

    @Override
    protected final void applyColors(int cornerstoneColor, int keystoneColor) {
        // A value of -1 for the first color leaves the header and control backgrounds unchanged.
        // The second color goes to applyTint, where -1 means the toolbar theme color.
        if (cornerstoneColor != -1) {
            headerColor = cornerstoneColor;

            LinearLayout controls = (LinearLayout) findViewById(R.id.music_controls);
            if (controls != null)
                controls.setBackgroundColor(headerColor);

            LinearLayout header = (LinearLayout) findViewById(R.id.episode_header);
            if (header != null)
                header.setBackgroundColor(headerColor);
        }

        applyTint(keystoneColor);
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////////

    @Override
    protected final boolean isHomeActivity() {
        return true;
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////////

    @Override
    public final String[] getActivityClasses() {
        Resources resources;

        resources = this.getResources();

        // The class names come from a string-array resource rather than from code.
        return resources.getStringArray(R.array.activity_000_classes);
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////////

    @Override
    protected final String getActivityType() {
        return "Podcast Episode";
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////////

    @Override
    protected final String getActivityTitle() {
        return getString(R.string.Podcast_1604924561_14d731bb0c_activity_title);
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////////

    @Override
    protected final boolean isAdEnabled() {
        boolean access;

        // Whether ads are enabled depends on the shared checker, queried with the key "none".
        access = accessChecker.isEnabled(this, "none");

        return access;
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////////

    @Override
    protected final void setContentLayout() {
        setContentView(R.layout.audio_episode_main);
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////////

    @Override
    public final void loadAds() {
        super.loadAds();

        AdLoader.loadBanner(this, (LinearLayout) findViewById(R.id.contentAdLayout));
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////////

    @Override
    public void onBackPressed() {
        finish();
        super.onBackPressed();
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////////

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        PlayerType playerType;

        switch (item.getItemId()) {
            case ID_PLAY:

                // Play uses the player type from preferences, while Stream below always forces
                // STREAM.
                playerType = playMode;
                startPlayback(playerType);
                break;

            case ID_DOWNLOAD_AND_PLAY:

                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(trackIndex);

                    if (audioItem != null) {
                        // Download and play builds a PendingIntent that can start playback of this
                        // track once the file is cached. Each PendingIntent gets its own request
                        // code from RequestCodes.next().
                        int requestCode = RequestCodes.next();
                        PendingIntent pendingIntent = Podcast_1604924561_14d731bb0c.createPlayPendingIntent(this, playlist, trackIndex, audioItem.title, requestCode);

                        // When the cache service is bound, it is called directly. Otherwise a
                        // DOWNLOAD intent carries the URI, the autoplay flag and the
                        // PendingIntent, and the service is started with it.
                        if (audioCacheService != null) {
                            audioCacheService.download(getCurrentFileUrl(), false, true, pendingIntent);
                        } else {
                            Intent intent;
                            intent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                            intent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", getCurrentFileUrl());
                            intent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY", true);
                            intent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY_INTENT", pendingIntent);
                            startService(intent);
                        }
                    }
                }
                break;

            case ID_STREAM:

                playerType = PlayerType.STREAM;
                startPlayback(playerType);
                break;

            case ID_DOWNLOAD:

                // A plain download sends false where download-first playback in startPlayback
                // sends true, and uses the same intent fallback with AUTOPLAY false.
                if (audioCacheService != null)
                    audioCacheService.download(getCurrentFileUrl(), false);
                else {
                    Intent intent;
                    intent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                    intent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", getCurrentFileUrl());
                    intent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY", false);
                    startService(intent);
                }

                break;

            case ID_CANCEL_DOWNLOAD:

                if (audioCacheService != null) {
                    // Cancelling needs a bound cache service. Unlike download and delete, there is
                    // no intent fallback.
                    audioCacheService.cancelDownload(getCurrentFileUrl());
                }

                break;

            case ID_PAUSE:

                // isPlayingCurrentTrack is also true when paused. pausePlayback repeats the same
                // check before it sends PAUSE.
                if (isPlayingCurrentTrack())
                    pausePlayback();

                break;

            case ID_STOP:

                // Stop is sent only when the service holds this playlist, so playback started by
                // another screen is not stopped from here.
                if (isPlaylistActive()) {
                    Intent intent;
                    intent = new Intent("com.mivorio.dev468896.app500418.audio.action.STOP", null, getApplicationContext(),
                            AudioService.class);
                    startService(intent);
                }

                break;

            case ID_REWIND:

                if (isPlaylistActive()) {
                    // Rewind moves the service to 0 on whatever track of this playlist it is on.
                    // It also clears the saved position of the playlist's current item. The
                    // on-screen bar is reset only when that track is the displayed one.
                    audioService.seekTo(0);

                    if ((audioCacheService != null) && (playlist != null)) {
                        AudioItem audioItem = playlist.getCurrentItem();

                        if (audioItem != null)
                            audioCacheService.setPosition(audioItem.uri, 0);
                    }

                    if ((getSeekBar() != null) && (isPlayingCurrentTrack())) {
                        seekBar.setProgress(0);
                        setCurrentTime("0:00");
                    }
                }

                break;

            case ID_DELETE:

                // Delete calls the bound cache service, or starts it with a DELETE intent for the
                // current URI.
                if (audioCacheService != null) {
                    audioCacheService.delete(getCurrentFileUrl());

                } else {
                    Intent intent;
                    intent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                    intent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", getCurrentFileUrl());
                    startService(intent);
                }

                break;

            default:
                // Ids not handled here are passed to the base class, which decides the return
                // value.
                return super.onContextItemSelected(item);
        }

        getString(R.string.Podcast_1604924561_14d731bb0c_activity_title);

        return true;
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////////

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Intent intent;

        super.onCreate(savedInstanceState);

        // The broadcast manager must exist before onStart registers the receivers with it.
        localBroadcastManager = LocalBroadcastManager.getInstance(this);

        setActivityTitle(R.string.Podcast_1604924561_14d731bb0c_activity_title);

        // The controls layout is inflated into the ViewStub. Because the inflated id is set to
        // NO_ID, the inflated view keeps the id from its own layout, which the button lookups
        // below rely on.
        ViewStub musicControlStub = (ViewStub) findViewById(R.id.music_controls);
        if (musicControlStub != null) {
            musicControlStub.setLayoutResource(R.layout.episode_controls);
            musicControlStub.setInflatedId(View.NO_ID);
            View view = musicControlStub.inflate();

            if (view == null)
                musicControlStub.setVisibility(View.GONE);
        }

        if (playButton == null)
            playButton = (ImageButton) findViewById(R.id.play);

        if (playButton != null) {
            playButton.setOnClickListener(playClickListener);
            // The play button, the pause button and the controls container are all registered for
            // the context menu, so a long press on any of them opens the audio actions.
            registerForContextMenu(playButton);
        }

        if (pauseButton == null)
            pauseButton = (ImageButton) findViewById(R.id.pause);

        if (pauseButton != null) {
            pauseButton.setOnClickListener(pauseClickListener);
            registerForContextMenu(pauseButton);
        }

        if (controlsView == null)
            controlsView = findViewById(R.id.buttons);

        if (controlsView != null)
            registerForContextMenu(controlsView);

        // The podcast activity's index is resolved only once per instance.
        if (instanceId == -1)
            instanceId = ActivityUtils.indexOfActivityClass(this, "com.mivorio.dev468896.app500418.Podcast_1604924561_14d731bb0c");

        if (savedInstanceState != null) {
            // A restored Bundle supplies the saved track. Bundle.getInt returns 0 when the key is
            // missing, so a missing key selects the first item.
            trackIndex = savedInstanceState.getInt("Track");

            if ((playlist != null) && (trackIndex != -1))
                loadTrack(trackIndex);
        }

        // Takes TRACK_INDEX from the starting intent when a playlist exists but no track has been
        // chosen. The playlist is replaced with the manager's current one before loading, and a
        // missing extra passes -1, which loadTrack ignores.
        if ((playlist != null) && (trackIndex == -1)) {
            intent = getIntent();
            if (intent != null) {
                int index = intent.getIntExtra("TRACK_INDEX", -1);
                playlist = Podcast_1604924561_14d731bb0c_PlaylistManager.getCurrentPlaylist();
                loadTrack(index);
            }
        }

        AdLoader.loadBanner(this, (LinearLayout) findViewById(R.id.contentAdLayout));

        // The hardware volume keys adjust the music stream while this screen is shown.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        // Applies the toolbar theme's text color as the initial tint.
        applyTint(-1);
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////////

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);

        if (menu == null)
            return;

        menu.setHeaderTitle(R.string.audio_context_menu_title);

        // Without the cache service or a playlist, the menu shows only its header title.
        if ((audioCacheService == null) || (playlist == null))
            return;

        AudioItem item = playlist.getItem(trackIndex);

        // A remote track that is not yet cached can get Download and Play, Download, Cancel,
        // Stream, Pause and Stop. Pause and Stop appear only when the service is on this track.
        if ((item != null) && (item.isRemote()) && (!audioCacheService.isCached(getCurrentFileUrl()))) {
            if ((downloadEnabled) && (isDownloadable(getCurrentFileUrl()))) {
                addMenuItem(menu, ID_DOWNLOAD_AND_PLAY, R.string.audio_context_menu_download_and_play);
                addMenuItem(menu, ID_DOWNLOAD, R.string.audio_context_menu_download);
            }

            if (isQueuedOrDownloading(getCurrentFileUrl()))
                addMenuItem(menu, ID_CANCEL_DOWNLOAD, R.string.audio_context_menu_cancel_download);

            boolean showStreamOption = false;
            String url = getCurrentFileUrl();
            CacheStatus cacheState;

            if (audioCacheService != null) {
                cacheState = audioCacheService.getStatus(url);

                // Stream is offered unless the file is streaming, downloading, downloaded, playing
                // or paused. A QUEUED file can still be streamed.
                showStreamOption = (cacheState != CacheStatus.STREAMING) && (cacheState != CacheStatus.DOWNLOADING) &&
                        (cacheState != CacheStatus.DOWNLOADED) && (cacheState != CacheStatus.PLAYING) &&
                        (cacheState != CacheStatus.PAUSED);
            }

            if (showStreamOption)
                addMenuItem(menu, ID_STREAM, R.string.audio_context_menu_stream);

            if ((isPlayingCurrentTrack()) && (audioService.isPlaying()))
                addMenuItem(menu, ID_PAUSE, R.string.audio_context_menu_pause);

            if ((isPlayingCurrentTrack()) && ((audioService.isPlaying()) || (audioService.isPaused())))
                addMenuItem(menu, ID_STOP, R.string.audio_context_menu_stop);
        } else if (audioService == null) {
            // With no service bound, isPlayingCurrentTrack returns false, so the condition is true
            // without dereferencing audioService and Play is always added.
            if ((!isPlayingCurrentTrack()) || (!audioService.isPlaying()))
                addMenuItem(menu, ID_PLAY, R.string.audio_context_menu_play);
        }
        else {
            // For a local or cached track: Play appears when this track is not playing, Pause when
            // it is, and Stop when it is playing or paused.
            if ((!isPlayingCurrentTrack()) || (!audioService.isPlaying()))
                addMenuItem(menu, ID_PLAY, R.string.audio_context_menu_play);

            if ((isPlayingCurrentTrack()) && (audioService.isPlaying()))
                addMenuItem(menu, ID_PAUSE, R.string.audio_context_menu_pause);

            if ((isPlayingCurrentTrack()) && ((audioService.isPlaying()) || (audioService.isPaused())))
                addMenuItem(menu, ID_STOP, R.string.audio_context_menu_stop);
        }

        // Rewind is offered only when the bar is past zero.
        if ((seekBar != null) && (seekBar.getProgress() > 0))
            addMenuItem(menu, ID_REWIND, R.string.audio_context_menu_rewind);

        // audioCacheService cannot be null here, because the early return above already handled
        // that case.
        if (audioCacheService.isCached(getCurrentFileUrl()))
            addMenuItem(menu, ID_DELETE, R.string.audio_context_menu_delete);
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////////

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater;

        inflater = getMenuInflater();
        inflater.inflate(R.menu.podcast_episode_options_menu, menu);

        // These references let updateMenuItems and updateGotoMenuItem change visibility later
        // without rebuilding the menu.
        gotoCurrentMenuItem = menu.findItem(R.id.goto_current_track);
        downloadMenuItem = menu.findItem(R.id.download);
        cancelDownloadMenuItem = menu.findItem(R.id.cancel_download);
        deleteMenuItem = menu.findItem(R.id.delete);

        if (showShareOption) {
            MenuItem sendItem = menu.findItem(R.id.share);
            if (sendItem != null) {
                sendItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

                if (sendItem != null) {
                    sendItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    sendItem.setIcon(R.drawable.ic_share_black_24dp);
                }
            }
        } else
            menu.removeItem(R.id.share);

        // Returns the base class's createOptionsMenu result instead of true.
        return super.createOptionsMenu(inflater, menu);
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////////

    @Override
    public void onDestroy() {
        // The blink timer is stopped so that it does not keep changing a view after the screen is
        // destroyed.
        if (blinkTask != null) blinkTask.stop();
        super.onDestroy();
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////////

    @Override
    public void onNewIntent(Intent intent) {
        Playlist thePlaylist;
        int trackIndex;

        if (intent != null) {
            setIntent(intent);
            // A new intent adopts the manager's current playlist only when one exists. It loads
            // the track only when TRACK_INDEX is present, which loadTrack then stores in the
            // field.
            thePlaylist = Podcast_1604924561_14d731bb0c_PlaylistManager.getCurrentPlaylist();

            if (thePlaylist != null)
                playlist = thePlaylist;

            // This local trackIndex shadows the field. The field changes only through loadTrack.
            trackIndex = intent.getIntExtra("TRACK_INDEX", -1);
            if (trackIndex != -1) {
                loadTrack(trackIndex);
            }
        }
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////////

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the preferences and share cases leave intent non-null. The activity is then started
        // at the end and true is returned.
        Intent intent = null;

        switch (item.getItemId()) {
            case R.id.download:
                // The same download path as the context menu's Download entry, without autoplay.
                if (audioCacheService != null)
                    audioCacheService.download(getCurrentFileUrl(), false);
                else {
                    Intent intent1;
                    intent1 = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                    intent1.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", getCurrentFileUrl());
                    intent1.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY", false);
                    startService(intent1);
                }

                return true;

            case R.id.cancel_download:
                if (audioCacheService != null)
                    audioCacheService.cancelDownload(getCurrentFileUrl());

                return true;

            case R.id.delete:
                if (audioCacheService != null)
                    audioCacheService.delete(getCurrentFileUrl());
                else {
                    Intent intent1;
                    intent1 = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                    intent1.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", getCurrentFileUrl());
                    startService(intent1);
                }

                return true;

            case R.id.rewind:
                // The same rewind logic as ID_REWIND in the context menu.
                if (isPlaylistActive()) {
                    audioService.seekTo(0);

                    if ((audioCacheService != null) && (playlist != null)) {
                        AudioItem audioItem = playlist.getCurrentItem();

                        if (audioItem != null)
                            audioCacheService.setPosition(audioItem.uri, 0);
                    }

                    if ((getSeekBar() != null) && (isPlayingCurrentTrack())) {
                        seekBar.setProgress(0);
                        setCurrentTime("0:00");
                    }
                }

                return true;

            case R.id.stop:
                if (isPlaylistActive()) {
                    intent = new Intent("com.mivorio.dev468896.app500418.audio.action.STOP", null, getApplicationContext(), AudioService.class);
                    startService(intent);
                }

                return true;

            case R.id.preferences:

                intent = new Intent(this, PodcastPreferences.class);
                break;

            case R.id.goto_current_track:
                if (playlist != null) {
                    // Shows the playlist's current track. When the playlist has no current index,
                    // a toast is shown instead, and true is still returned.
                    int index = playlist.getCurrentIndex();

                    if (index != -1) {
                        loadTrack(index);
                        return true;
                    }
                    else
                        Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                }
                else
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                return true;

            case R.id.share:
                // The share text is built as the title, then details in parentheses, then the URI.
                // For example, title T, artist A, album B and a date that can be parsed give "T
                // (A, B, formatted date) uri". A date that cannot be parsed is left out.
                String contentTitle = "";
                String currentTitle = getTitle().toString();
                String shareText = currentTitle;
                String segmentText = "";

                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(trackIndex);

                    if (audioItem != null) {
                        String itemTitle = audioItem.title;
                        String itemAuthor = audioItem.artist;
                        String itemAlbum = audioItem.album;
                        String itemDate = audioItem.date;
                        boolean hasAuthor = (itemAuthor != null) && (itemAuthor.length() > 0);
                        boolean hasAlbum = (itemAlbum != null) && (itemAlbum.length() > 0);
                        boolean hasDate = (itemDate != null) && (itemDate.length() > 0);

                        if ((hasAuthor) || (hasAlbum) || (hasDate)) {
                            segmentText = itemTitle + " (";
                            Date date;

                            if (hasAuthor) {
                                segmentText = segmentText + itemAuthor;
                                if (hasAlbum)
                                    segmentText = new StringBuilder().append(segmentText).append(", ").append(itemAlbum).toString();
                                if (hasDate) {
                                    date = DateParser.parse(itemDate);
                                    if (date != null)
                                        segmentText = new StringBuilder().append(segmentText).append(", ").append(DateUtils.formatDateTime(this, date.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL)).toString();
                                }
                            }
                            else if (hasAlbum) {
                                segmentText = new StringBuilder().append(segmentText).append(itemAlbum).toString();
                                if (hasDate) {
                                    date = DateParser.parse(itemDate);
                                    if (date != null)
                                        segmentText = new StringBuilder().append(segmentText).append(", ").append(DateUtils.formatDateTime(this, date.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL)).toString();
                                }
                            }
                            else if (hasDate) {
                                date = DateParser.parse(itemDate);
                                if (date != null)
                                    segmentText = new StringBuilder().append(segmentText).append(DateUtils.formatDateTime(this, date.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL)).toString();
                            }

                            itemTitle = new StringBuilder().append(segmentText).append(")").toString();
                        }

                        contentTitle = new StringBuilder().append(itemTitle).append(" ").toString();

                        contentTitle = new StringBuilder().append(contentTitle).append(audioItem.uri).toString();
                    }

                    // When a playlist exists but the index has no item, contentTitle is still
                    // empty and that empty text is what gets shared. The screen title is used only
                    // when there is no playlist.
                    shareText = contentTitle;
                }

                intent = new Intent(android.content.Intent.ACTION_SEND);
                intent.setType("text/plain");
                // The text is wrapped in the listening_to string resource and sent as plain text
                // through ACTION_SEND.
                intent.putExtra(android.content.Intent.EXTRA_TEXT, getString(R.string.listening_to, shareText));
                break;
        }

        if (intent != null) {
            startActivity(intent);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////////

    @Override
    public void onPause() {
        super.onPause();
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////////

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The go-to item is shown only when the service holds this playlist and the playlist's
        // current index is set and differs from the displayed track.
        if (gotoCurrentMenuItem != null) {
            if ((playlist == null) || (audioService == null)) {
                gotoCurrentMenuItem.setVisible(false);
            } else {
                boolean nowIsCurrentPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
                int newTrackPos = playlist.getCurrentIndex();

                if ((!nowIsCurrentPlaylist) || (newTrackPos == -1) || (newTrackPos == trackIndex))
                    gotoCurrentMenuItem.setVisible(false);
                else
                    gotoCurrentMenuItem.setVisible(true);
            }
        }

        // Download, cancel and delete are hidden when downloads are disabled or when the cache
        // service or playlist is missing.
        if ((!downloadEnabled) || (audioCacheService == null) || (playlist == null)) {
            if (downloadMenuItem != null)
                downloadMenuItem.setVisible(false);

            if (cancelDownloadMenuItem != null)
                cancelDownloadMenuItem.setVisible(false);

            if (deleteMenuItem != null)
                deleteMenuItem.setVisible(false);
        }
        else {
            AudioItem item = playlist.getItem(trackIndex);
            String url = getCurrentFileUrl();
            // Here Cancel also appears for a QUEUED file, while updateMenuItems shows it only
            // while DOWNLOADING.
            boolean streamableUrl = ((item != null) && (item.isRemote()) && (!audioCacheService.isCached(url)));

            if (downloadMenuItem != null)
                downloadMenuItem.setVisible((streamableUrl) && (isDownloadable(url)));

            if (cancelDownloadMenuItem != null)
                cancelDownloadMenuItem.setVisible((streamableUrl) && (isQueuedOrDownloading(url)));

            if (deleteMenuItem != null)
                deleteMenuItem.setVisible((item != null) && (item.isDownloadable()) && (audioCacheService.isCached(getCurrentFileUrl())));
        }

        return super.onPrepareOptionsMenu(menu);
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////////

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

    }

    ///////////////////////////////////////////////////////////////////////////////////////////////////

    @Override
    public void onResume() {
        super.onResume();

    }

    ///////////////////////////////////////////////////////////////////////////////////////////////////

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // The track index is saved so that onCreate can restore it under the same key.
        outState.putInt("Track", trackIndex);
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////////

    @Override
    public void onStart() {
        Intent intent;

        super.onStart();

        // The playlist comes from the manager only when the screen has none yet. A playlist
        // adopted earlier from the service is kept.
        if (playlist == null)
            playlist = Podcast_1604924561_14d731bb0c_PlaylistManager.getCurrentPlaylist();

        if (playlist != null) {
            // A track chosen earlier is reloaded. Otherwise TRACK_INDEX from the intent is used,
            // and a missing extra leaves nothing loaded.
            if (trackIndex != -1)
                loadTrack(trackIndex);
            else {
                intent = getIntent();
                if (intent != null) {
                    int trackIndex = intent.getIntExtra("TRACK_INDEX", -1);
                    if (trackIndex != -1) {
                        loadTrack(trackIndex);
                    }
                }
            }
        }

        // The preferred player type is read on each start, so a change made in preferences applies
        // on return.
        playMode = PodcastPreferences.getPlayerType(this);

        if ((!serviceBound) && (!bindRequested)) {
            bindRequested = true;
            // The audio service is only bound here, with a START action and player type 2.
            // startAudioService also starts it before the first playback.
            intent = new Intent("com.mivorio.dev468896.app500418.audio.action.START", null, getApplicationContext(), AudioService.class);
            intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
            bindService(intent, audioConnection, BIND_AUTO_CREATE);
        }

        if ((!cacheServiceBound) && (!cacheBindRequested)) {
            cacheBindRequested = true;

            // The cache service is both started and bound, with BIND_IMPORTANT, so it can keep
            // downloading on its own.
            intent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.START", null, getApplicationContext(), AudioCacheService.class);
            startService(intent);
            bindService(intent, cacheConnection, BIND_AUTO_CREATE | BIND_IMPORTANT);
        }
        else {
            // When already bound, the same two cache-file calls as in the connection callback are
            // repeated.
            if (cacheServiceBound && (audioCacheService != null)) {
                audioCacheService.mergeAndDelete("audio_cache.dat");
                audioCacheService.setCurrentFile("Podcast_1604924561_14d731bb0c_cache.dat");
            }
        }

        IntentFilter intentFilter;

        // Audio receiver for state, now-playing text, position, track and error broadcasts from
        // the playback service.
        if (audioReceiver == null) {
            intentFilter = new IntentFilter("com.mivorio.dev468896.app500418.broadcast.STATE_CHANGED");
            intentFilter.addAction("com.mivorio.dev468896.app500418.broadcast.NOW_PLAYING_TEXT_CHANGED");
            intentFilter.addAction("com.mivorio.dev468896.app500418.broadcast.POSITION_CHANGED");
            intentFilter.addAction("com.mivorio.dev468896.app500418.broadcast.TRACK_CHANGED");
            intentFilter.addAction("com.mivorio.dev468896.app500418.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            audioReceiver = new AudioServiceReceiver();
            if (audioReceiver != null)
                localBroadcastManager.registerReceiver(audioReceiver, intentFilter);
        }

        // Download receiver for byte progress, cancel and error broadcasts.
        if (downloaderReceiver == null) {
            intentFilter = new IntentFilter("com.mivorio.dev468896.app500418.FileDownloader.broadcast.DOWNLOADED");
            intentFilter.addAction("com.mivorio.dev468896.app500418.FileDownloader.broadcast.PROGRESS");
            intentFilter.addAction("com.mivorio.dev468896.app500418.FileDownloader.broadcast.CANCELLED");
            intentFilter.addAction("com.mivorio.dev468896.app500418.FileDownloader.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            downloaderReceiver = new FileDownloaderReceiver();
            if (downloaderReceiver != null)
                localBroadcastManager.registerReceiver(downloaderReceiver, intentFilter);
        }

        // Cache receiver for file load, download start and end, delete, cancel, error and status
        // change broadcasts.
        if (cacheReceiver == null) {
            intentFilter = new IntentFilter("com.mivorio.dev468896.app500418.AudioCache.broadcast.DOWNLOADED");
            intentFilter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.STATUS_CHANGE");
            intentFilter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.LOADED");
            intentFilter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.DOWNLOADING");
            intentFilter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.ALREADY_IN_CACHE");
            intentFilter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.DELETED");
            intentFilter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.CANCELLED");
            intentFilter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            cacheReceiver = new AudioCacheServiceReceiver();
            if (cacheReceiver != null)
                localBroadcastManager.registerReceiver(cacheReceiver, intentFilter);
        }

        // Syncs the seek bar right away, in case the services were already bound.
        syncSeekBar();
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////////

    @Override
    public void onStop() {
        super.onStop();

        // The cache service reference is handed back to AudioCacheService.release before
        // unbinding.
        AudioCacheService.release(this, audioCacheService);

        // Unbinding is also done when a bind was only requested, so a pending connection from
        // onStart is cancelled as well.
        if (serviceBound || bindRequested) {
            unbindService(audioConnection);
            serviceBound = false;
            bindRequested = false;
            audioService = null;
        }

        // The cache connection is unbound only after it has connected.
        if (cacheServiceBound) {
            unbindService(cacheConnection);
            cacheServiceBound = false;
            cacheBindRequested = false;
            audioCacheService = null;
        }

        if (audioReceiver != null) {
            localBroadcastManager.unregisterReceiver(audioReceiver);
            audioReceiver = null;
        }

        if (downloaderReceiver != null) {
            localBroadcastManager.unregisterReceiver(downloaderReceiver);
            downloaderReceiver = null;
        }

        if (cacheReceiver != null) {
            localBroadcastManager.unregisterReceiver(cacheReceiver);
            cacheReceiver = null;
        }

        // These view references are dropped so that the next start looks them up again.
        statusText = null;
        seekBar = null;
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////////

    final class PauseClickListener implements View.OnClickListener {
        public final void onClick(View view) {
            // Pausing only takes effect when the service is on the displayed track of this
            // playlist.
            pausePlayback();
            return;
        }
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////////

    final class PlayClickListener implements View.OnClickListener {
        public final void onClick(View view) {
            // Starts playback with the player type read from preferences in onStart.
            Podcast_1604924561_14d731bb0c_Episode.this.startPlayback(playMode);
            getString(R.string.Podcast_1604924561_14d731bb0c_activity_title);
        }
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////////

    public class AudioCacheServiceReceiver extends BroadcastReceiver {
        public AudioCacheServiceReceiver() {
        }

        /**
         * Every branch acts only when the broadcast's URL equals the displayed track's URL.
         * Broadcasts about other files are ignored.
         */
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            // Cache file loaded.
            if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.LOADED".equals(action)) {
                String cacheFilename = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FILENAME");

                // A LOADED broadcast for either the shared cache file or this podcast's cache file
                // refreshes the download menu items.
                if ((cacheFilename != null) &&
                        ((cacheFilename.equals("audio_cache.dat")) || (cacheFilename.equals("Podcast_1604924561_14d731bb0c_cache.dat")))) {
                    updateMenuItems();
                }
            }

            // Download started.
            else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.DOWNLOADING".equals(action)) {
                // A download start for the displayed track refreshes the menu, so Cancel can
                // appear and Download can disappear.
                String fromUri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");

                if ((fromUri != null) && (fromUri.length() > 0)) {
                    if (fromUri.equals(getCurrentFileUrl()))
                        updateMenuItems();
                }
            }

            // Download completed.
            else if (("com.mivorio.dev468896.app500418.AudioCache.broadcast.DOWNLOADED".equals(action)) ||
                    ("com.mivorio.dev468896.app500418.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action))) {
                String fromUri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");

                if ((fromUri == null) || (fromUri.length() <= 0))
                    return;

                // Broadcasts for other urls are ignored. The service's current position is saved
                // with the DOWNLOADED status; when the service is not on this track, only the status is
                // set.
                if (fromUri.equals(getCurrentFileUrl())) {
                    hideDownloadProgress();
                    updateMenuItems();
                    showStatus(CacheStatus.DOWNLOADED);

                    if (audioCacheService != null) {
                        if (playlist != null) {
                            int position = -1;

                            // isPlayingCurrentTrack is also true when paused, so a paused position
                            // is saved too.
                            if (isPlayingCurrentTrack())
                                position = audioService.getPosition();

                            if (position != -1)
                                audioCacheService.setPositionAndStatus(fromUri, position, CacheStatus.DOWNLOADED);
                            else
                                audioCacheService.setStatus(fromUri, CacheStatus.DOWNLOADED);
                        }
                    }
                }
            }

            // File deleted.
            else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.DELETED".equals(action)) {
                String fromUri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");

                if ((fromUri != null) && (fromUri.length() > 0)) {
                    if (fromUri.equals(getCurrentFileUrl())) {
                        String message;

                        message = context.getString(R.string.status_deleted);
                        // The deleted message stays for 1500 * 3 = 4500 ms. After that the status
                        // is restored from playback, PLAYING or PAUSED, or from the cache status,
                        // and the menu items are recomputed.
                        showStatusText(message);

                        if (handler != null) {
                            handler.postDelayed(new Runnable() {
                                        public final void run() {
                                            if (audioService != null) {
                                                if (audioService.isPlaying())
                                                    showStatus(CacheStatus.PLAYING);
                                                else if (audioService.isPaused())
                                                    showStatus(CacheStatus.PAUSED);
                                                else if (audioCacheService != null) {
                                                    showStatus(audioCacheService.getStatus(getCurrentFileUrl()));
                                                }
                                            }
                                            else if (audioCacheService != null) {
                                                showStatus(audioCacheService.getStatus(getCurrentFileUrl()));
                                            }

                                            updateMenuItems();
                                        }
                                    }
                                    , 1500L * 3L);
                        }

                        message = context.getString(R.string.downloaded_file_deleted);
                        Toast.makeText(Podcast_1604924561_14d731bb0c_Episode.this, message, Toast.LENGTH_LONG).show();
                    }
                }
            } else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.CANCELLED".equals(action)) {
                // A cancel shows the CANCELLED label and restores the Download item.
                String fromUri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");

                if ((fromUri != null) && (fromUri.length() > 0)) {
                    if (fromUri.equals(getCurrentFileUrl())) {
                        showStatus(CacheStatus.CANCELLED);
                        updateMenuItems();
                    }
                }
            }

                // Download error.
            else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.ERROR".equals(action)) {
                String fromUri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");

                if ((fromUri != null) && (fromUri.length() > 0)) {
                    if (fromUri.equals(getCurrentFileUrl())) {
                        // A non-empty error message from the service is shown inside the
                        // error_message resource. Otherwise the ERROR label is shown.
                        String errorMessage = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.ERROR_MESSAGE");

                        if ((errorMessage != null && (errorMessage.length() > 0)))
                            showStatusText(context.getString(R.string.error_message, new Object[]{errorMessage}));
                        else
                            showStatus(CacheStatus.ERROR);

                        updateMenuItems();
                    }
                }
            }

            // Change in file download status.
            else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
                // STATUS_CHANGE names the file in a FILE extra rather than FROM_URI.
                String url = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FILE");

                if ((url != null) && (url.length() > 0)) {
                    if (url.equals(getCurrentFileUrl())) {
                        String statusString = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.STATUS");

                        if (statusString != null) {
                            // CacheStatus.valueOf throws IllegalArgumentException for a name that
                            // is not in the enum.
                            CacheStatus newState = CacheStatus.valueOf(statusString);
                            showStatus(newState);
                            updateMenuItems();
                        }
                    }
                }
            }
        }
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////////

    public class AudioServiceReceiver extends BroadcastReceiver {
        public AudioServiceReceiver() {
        }

        /**
         * Handles playback broadcasts. State changes are applied only to the displayed track.
         * Position and track changes are matched by file and by playlist.
         */
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            AudioService.PlaybackState audioState;
            CacheStatus cacheState;
            AudioItem item;
            String file;

            if ("com.mivorio.dev468896.app500418.broadcast.STATE_CHANGED".equals(action)) {
                String status = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.STATE");
                int playerType = intent.getIntExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 0);

                AudioItem ai = intent.getParcelableExtra("com.mivorio.dev468896.app500418.extra.CURRENT_ITEM");

                boolean isPlaylistUrl = false;

                // A state change counts for this screen only when it has player type 2 and the
                // playlist's current index is the displayed track. The broadcast's item must also
                // be the same as that current item.
                if (playerType == 2) {
                    if (ai != null) {
                        if ((playlist != null) && (playlist.getCurrentIndex() == trackIndex))
                            isPlaylistUrl = ai.isSameAs(playlist.getCurrentItem());
                    }
                }

                if (isPlaylistUrl) {
                    // These branches follow updatePlaybackUi. This one uses the state from the
                    // broadcast instead of asking the service.
                    audioState = AudioService.PlaybackState.valueOf(status);
                    boolean isPlaying = audioState == AudioService.PlaybackState.Playing;

                    updatePlayPauseButtons(isPlaying);

                    if (isPlaying) {
                        syncSeekBar();
                        startBlinking();
                        cacheState = resolveCacheState(getCurrentFileUrl(), CacheStatus.PLAYING);
                    }
                    else if (audioState == AudioService.PlaybackState.Paused) {
                        // A pause leaves the time text steady and shows PAUSED.
                        stopBlinking();
                        cacheState = CacheStatus.PAUSED;
                    }
                    else if (audioState == AudioService.PlaybackState.Stopped) {
                        // A stop resets the bar to zero and starts blinking. STOPPED then clears
                        // the status line.
                        resetSeekBar();
                        startBlinking();
                        cacheState = resolveCacheState(getCurrentFileUrl(), CacheStatus.STOPPED);
                    }
                    else if (audioState == AudioService.PlaybackState.Preparing) {
                        // Preparing a remote file that is not cached shows "buffering". This also
                        // happens when the cache service is unbound.
                        startBlinking();

                        if (playlist != null) {
                            item = playlist.getItem(trackIndex);

                            if ((item != null) && (item.isRemote())) {
                                if ((audioCacheService == null) || (!audioCacheService.isCached(item.uri)))
                                    showStatusText(getString(R.string.buffering));
                            }
                        }

                        return;
                    }
                    else
                        return;

                    showStatus(cacheState);

                    // The go-to item is refreshed only when the new state is Playing.
                    if (AudioService.PlaybackState.valueOf(status) != AudioService.PlaybackState.Playing)
                        return;

                    updateGotoMenuItem();
                }
                else {
                    // A state change for another item or player type resets this screen to not
                    // playing: zero position, play button and blinking time.
                    resetSeekBar();
                    updatePlayPauseButtons(false);
                    startBlinking();
                }
            }
            else if ("com.mivorio.dev468896.app500418.broadcast.POSITION_CHANGED".equals(action)) {
                // A position broadcast applies only when its FILE is the displayed track's URL.
                // The seek bar and the time label are updated, and the position is saved in the
                // cache.
                file = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FILE");

                if (isCurrentFile(file)) {
                    int seekPosition = intent.getIntExtra("com.mivorio.dev468896.app500418.extra.SEEK_POSITION", 0);

                    if (getSeekBar() != null) {
                        seekBar.setProgress(seekPosition);
                        setCurrentTime(FormatUtils.formatMilliseconds(seekPosition));
                    }

                    if (audioCacheService != null)
                        audioCacheService.setPosition(file, seekPosition);
                }
            }
            else if ("com.mivorio.dev468896.app500418.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                return;
            }
            else if ("com.mivorio.dev468896.app500418.broadcast.TRACK_CHANGED".equals(action)) {
                // When the service moves to another index of this same playlist, the screen
                // follows it. A missing extra gives -1, which loadTrack ignores.
                int index = intent.getIntExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", -1);

                if (index != trackIndex && isPlaylistActive())
                    loadTrack(index);
            }
            else if ("com.mivorio.dev468896.app500418.broadcast.ERROR".equals(action)) {
                // A playback error shows the ERROR label only while the service is bound.
                if (audioService != null) {
                    showStatus(CacheStatus.ERROR);
                }
            }
        }
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////////

    public class FileDownloaderReceiver extends BroadcastReceiver {
        public FileDownloaderReceiver() {
        }

        /**
         * Shows byte progress of the displayed track's download on the status line and in the
         * progress bar, and clears both on cancel or error.
         */
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            // File download progress.
            if ("com.mivorio.dev468896.app500418.FileDownloader.broadcast.PROGRESS".equals(action)) {
                String url = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");

                if ((url != null) && (url.length() > 0)) {
                    if (url.equals(getCurrentFileUrl())) {
                        long currentByteCount = intent.getLongExtra("com.mivorio.dev468896.app500418.extra.PROGRESS_BYTES", 0);
                        long totalByteCount = intent.getLongExtra("com.mivorio.dev468896.app500418.extra.TOTAL_BYTES", 0);

                        // With a known total, the byte counts are converted to int and used for
                        // the progress bar. For example, 5000000 of 20000000 bytes sets max
                        // 20000000 and progress 5000000 and shows the bar. The bar is hidden once
                        // the progress reaches the total.
                        if (totalByteCount > 0) {
                            String message = FormatUtils.formatByteRange(context, currentByteCount, totalByteCount, context.getString(R.string.downloading_x_of_y_bytesize));

                            showStatusText(message);

                            int currentProgress = FormatUtils.toIntExact(currentByteCount);
                            int totalProgress = FormatUtils.toIntExact(totalByteCount);

                            if (downloadProgress == null)
                                downloadProgress = (ProgressBar) findViewById(R.id.download_progress);

                            if (downloadProgress != null) {
                                downloadProgress.setMax(totalProgress);
                                downloadProgress.setProgress(currentProgress);

                                if (currentProgress < totalProgress)
                                    downloadProgress.setVisibility(View.VISIBLE);
                                else
                                    downloadProgress.setVisibility(View.GONE);
                            }
                        } else {
                            // With an unknown total, only the downloaded size is shown and the
                            // progress bar is left as it is.
                            String message = FormatUtils.formatByteSize(context, currentByteCount, context.getString(R.string.downloading_x_bytesize));

                            showStatusText(message);
                        }

                        // Refreshes the menu on each progress update, so Download and Cancel match
                        // the current cache status.
                        updateMenuItems();
                    }
                }
            }

            // Download cancelled.
            else if ("com.mivorio.dev468896.app500418.FileDownloader.broadcast.CANCELLED".equals(action)) {
                String url = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");

                if ((url != null) && (url.length() > 0)) {
                    if (url.equals(getCurrentFileUrl())) {
                        // A cancel shows the CANCELLED label and hides the progress bar.
                        showStatus(CacheStatus.CANCELLED);
                        hideDownloadProgress();
                        updateMenuItems();
                    }
                }
            }

            // Download error.
            else if ("com.mivorio.dev468896.app500418.FileDownloader.broadcast.ERROR".equals(action)) {
                String url = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");

                if ((url != null) && (url.length() > 0)) {
                    if (url.equals(getCurrentFileUrl())) {
                        // A non-empty error message is shown inside error_message. Otherwise the
                        // ERROR label is shown. In both cases the progress bar is hidden.
                        String errorMessage = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.ERROR_MESSAGE");

                        if ((errorMessage != null) && (errorMessage.length() > 0))
                            showStatusText(context.getString(R.string.error_message, new Object[]{errorMessage}));
                        else
                            showStatus(CacheStatus.ERROR);

                        hideDownloadProgress();
                        updateMenuItems();
                    }
                }
            }
        }
    }
}
