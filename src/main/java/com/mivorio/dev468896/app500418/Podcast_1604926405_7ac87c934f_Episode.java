/*
 * Shows one episode of a podcast playlist and drives its playback and download through two bound
 * services, AudioService for playback and AudioCacheService for cached files, stored positions and
 * per-URI status. onStart picks the playlist and track index, binds both services and registers
 * three local broadcast receivers; onStop unbinds and unregisters them again, so the service
 * fields are null outside that window. The service connections, the receivers and the menu
 * handlers all feed one set of helpers (updateStatusText, updateMenuItems, setupSeekBar,
 * updateControls) that redraw the status line, menu visibility, play/pause buttons and seek bar.
 * Broadcast handlers act only when the URI they carry equals getCurrentUri(), the URI of the item
 * at trackIndex, so events for other episodes change nothing here. Seek positions are written to
 * AudioCacheService per URI, which is how the seek bar is put back when an episode is shown again.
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
 * Activity built on MivorioActivity; it overrides that base class's hooks for layout, colours, ads
 * and titles, and reports itself as a home activity of type "Podcast Episode".
 */
public class Podcast_1604926405_7ac87c934f_Episode extends MivorioActivity {
    /**
     * Non-null only between registration in onStart and unregistration in onStop, so null also
     * means "not registered".
     */
    private FileDownloaderReceiver fileDownloaderReceiver;
    /**
     * Reacts to progress, cancel and error broadcasts from the file downloader, updating the
     * status line, the download progress bar and the menu for the episode on screen.
     */
    public class FileDownloaderReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();

            // With a known total the status reads "x of y" and the bar is shown; without one
            // (TOTAL_BYTES missing or 0) only the byte count is shown and the bar is left as it
            // was.
            if ("com.mivorio.dev468896.app500418.FileDownloader.broadcast.PROGRESS".equals(action)) {
                final String fromUri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
                // getCurrentUri() returns an empty string when no item is loaded, and the length
                // check keeps an empty FROM_URI from matching that and updating a screen with no
                // episode.
                if (fromUri != null && fromUri.length() > 0 && fromUri.equals(getCurrentUri())) {
                    long progress = intent.getLongExtra("com.mivorio.dev468896.app500418.extra.PROGRESS_BYTES", 0);
                    long max = intent.getLongExtra("com.mivorio.dev468896.app500418.extra.TOTAL_BYTES", 0);
                    if (max > 0) {
                        // Example: 1,048,576 of 4,194,304 bytes is passed to formatByteRange with
                        // the downloading_x_of_y_bytesize template.
                        setStatusMessage(FormatUtils.formatByteRange(context, progress, max, context.getString(R.string.downloading_x_of_y_bytesize)));
                        // ProgressBar takes int values, so both longs go through
                        // FormatUtils.toIntExact; setDownloadProgress hides the bar once progress
                        // reaches max.
                        setDownloadProgress(FormatUtils.toIntExact(progress), FormatUtils.toIntExact(max));
                    } else {
                        setStatusMessage(FormatUtils.formatByteSize(context, progress, context.getString(R.string.downloading_x_bytesize)));
                    }
                    // Refreshing here keeps Download and Cancel menu entries in step with a
                    // download that is now running.
                    updateMenuItems();
                }
            }
            else if ("com.mivorio.dev468896.app500418.FileDownloader.broadcast.CANCELLED".equals(action)) {
                final String fromUri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
                if (fromUri != null && fromUri.length() > 0 && fromUri.equals(getCurrentUri())) {
                    // Cancel resets the status label and hides the bar, but leaves any cached
                    // position alone.
                    updateStatusText(CacheItem.CacheStatus.CANCELLED);
                    hideDownloadProgress();
                    updateMenuItems();
                }
            }
            else if ("com.mivorio.dev468896.app500418.FileDownloader.broadcast.ERROR".equals(action)) {
                final String fromUri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
                if (fromUri != null && fromUri.length() > 0 && fromUri.equals(getCurrentUri())) {
                    // A non-empty ERROR_MESSAGE is shown inside the error_message template;
                    // otherwise the generic ERROR status label is used.
                    final String errorMsg =  intent.getStringExtra("com.mivorio.dev468896.app500418.extra.ERROR_MESSAGE");
                    if (errorMsg != null && errorMsg.length() > 0) {
                        setStatusMessage(context.getString(R.string.error_message, errorMsg));
                    }
                    else {
                        updateStatusText(CacheItem.CacheStatus.ERROR);
                    }
                    // The bar is hidden on error either way, so a failed download does not leave a
                    // frozen partial bar.
                    hideDownloadProgress();
                    updateMenuItems();
                }
            }
        }
    }

    /**
     * Same lifecycle as fileDownloaderReceiver: created and registered in onStart, unregistered
     * and nulled in onStop.
     */
    private AudioCacheServiceReceiver cacheReceiver;
    /**
     * Reacts to AudioCacheService broadcasts (cache loaded, download started, finished, deleted,
     * cancelled, failed, status changed) for the episode on screen.
     */
    public class AudioCacheServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();

            if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.LOADED".equals(action)) {
                final String fileName = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FILENAME");
                // LOADED carries a file name instead of a URI; only the two cache files this
                // activity uses (the shared file merged in and this activity's own file) are
                // relevant, and a load can change isCached, so only the menu is refreshed.
                if (fileName != null && (fileName.equals("audio_cache.dat") || fileName.equals("Podcast_1604926405_7ac87c934f_cache.dat"))) {
                    updateMenuItems();
                }
            }
            else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.DOWNLOADING".equals(action)) {
                final String fromUri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
                if (fromUri != null && fromUri.length() > 0 && fromUri.equals(getCurrentUri())) {
                    updateMenuItems();
                }
            }
            else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.DOWNLOADED".equals(action) || "com.mivorio.dev468896.app500418.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
                final String fromUri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
                if (fromUri != null && fromUri.length() > 0 && fromUri.equals(getCurrentUri())) {
                    // Order: the bar is hidden and menu refreshed before the status label is set
                    // to DOWNLOADED.
                    hideDownloadProgress();
                    updateMenuItems();
                    updateStatusText(CacheItem.CacheStatus.DOWNLOADED);
                    // Writes DOWNLOADED back to the cache service, with the live playback position
                    // when this track is the one playing.
                    updateProgress(fromUri, CacheItem.CacheStatus.DOWNLOADED);
                }
            }
            else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.DELETED".equals(action)) {
                final String fromUri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
                if (fromUri != null && fromUri.length() > 0 && fromUri.equals(getCurrentUri())) {
                    // The "deleted" message stays up for 4500 ms, after which the runnable below
                    // replaces it with the real state.
                    setStatusMessage(context.getString(R.string.status_deleted));
                    if (handler != null) {
                        // After the delay the status is recomputed in priority order: playing,
                        // paused, then whatever the cache service reports for the URI; with
                        // neither service bound the deleted message stays.
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (audioService != null) {
                                    if (audioService.isPlaying()) {
                                        updateStatusText(CacheItem.CacheStatus.PLAYING);
                                    } else if (audioService.isPaused()) {
                                        updateStatusText(CacheItem.CacheStatus.PAUSED);
                                    } else if (audioCacheService != null) {
                                        updateStatusText(audioCacheService.getStatus(getCurrentUri()));
                                    }
                                } else if (audioCacheService != null) {
                                    updateStatusText(audioCacheService.getStatus(getCurrentUri()));
                                }
                                updateMenuItems();
                            }
                        }, 4500);
                    }
                    // A long toast is shown as well, since the status line itself reverts after
                    // 4.5 seconds.
                    Toast.makeText(Podcast_1604926405_7ac87c934f_Episode.this, context.getString(R.string.downloaded_file_deleted), Toast.LENGTH_LONG).show();
                }
            }
            else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.CANCELLED".equals(action)) {
                // Cache-service cancel only resets the label and menu; the download bar is handled
                // by the file downloader's own CANCELLED broadcast.
                final String fromUri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
                if (fromUri != null && fromUri.length() > 0 && fromUri.equals(getCurrentUri())) {
                    updateStatusText(CacheItem.CacheStatus.CANCELLED);
                    updateMenuItems();
                }
            }
            else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.ERROR".equals(action)) {
                final String fromUri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
                if (fromUri != null && fromUri.length() > 0 && fromUri.equals(getCurrentUri())) {
                    // Same error handling as the downloader receiver, but the download bar is not
                    // hidden here.
                    final String errorMsg =  intent.getStringExtra("com.mivorio.dev468896.app500418.extra.ERROR_MESSAGE");
                    if (errorMsg != null && errorMsg.length() > 0) {
                        setStatusMessage(context.getString(R.string.error_message, errorMsg));
                    }
                    else {
                        updateStatusText(CacheItem.CacheStatus.ERROR);
                    }
                    updateMenuItems();
                }
            }
            else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
                // STATUS_CHANGE identifies the episode through the FILE extra rather than
                // FROM_URI.
                final String fromUri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FILE");
                if (fromUri != null && fromUri.length() > 0 && fromUri.equals(getCurrentUri())) {
                    final String status = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.STATUS");
                    if (status != null) {
                        // STATUS must be the exact name of a CacheStatus constant, because
                        // Enum.valueOf throws IllegalArgumentException for any other string.
                        final CacheItem.CacheStatus cs = CacheItem.CacheStatus.valueOf(status);
                        updateStatusText(cs);
                        updateMenuItems();
                    }
                }
            }
        }
    }

    /**
     * Obtained in onCreate; used in onStart and onStop to register and unregister the three
     * receivers.
     */
    private LocalBroadcastManager localBroadcastManager;
    /**
     * Toggled by the blink runnable; its value decides whether the next tick shows or hides the
     * current-time label.
     */
    private boolean labelVisible;
    /**
     * Registered for AudioService state, position, track and error broadcasts in onStart.
     */
    private AudioServiceReceiver audioReceiver;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private View buttonsView;
    /**
     * True only between onServiceConnected and onServiceDisconnected or onStop.
     */
    private boolean audioBound;
    /**
     * Set before bindService so that onStop unbinds a bind still in progress and onStart does not
     * request a second bind.
     */
    private boolean audioBindRequested;
    private AudioService audioService;
    /**
     * Receives the AudioService instance and reconciles the service's playlist with this screen's
     * playlist.
     */
    private ServiceConnection audioConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The service object is taken from the WeakBinder's reference; if that yields null the
            // connection is ignored and audioBound stays false.
            audioService = (AudioService) ((WeakBinder) service).reference.get();
            if (audioService == null) {
                return;
            }

            audioBound = true;
            // Run first so the seek bar shows the live position as soon as the service is known.
            setupSeekBar();
            // With a playlist of our own there are three cases: the service has none, has the same
            // one, or has a different one.
            if (playlist != null) {
                Playlist serviceList = audioService.getPlaylist();
                if (serviceList == null || serviceList.size() == 0) {
                    // audioService does not have a playlist for us yet so assign
                    // ours to audioService
                    audioService.setPlaylist(playlist);
                    // Player type 2 is the value this activity also sends as PLAYER_TYPE in its
                    // intents and requires in STATE_CHANGED broadcasts.
                    audioService.playerType = 2;
                }
                else if (playlist.isSamePlaylist(serviceList)) {
                    // audioService has the same playlist so continue with it.
                    playlist = serviceList;
                }
                else {
                    // audioService has a different playlist. If it is playing
                    // or paused then leave it alone, otherwise assign ours to
                    // audioService
                    if (serviceList.state == AudioService.PlaybackState.Preparing
                            || serviceList.state == AudioService.PlaybackState.Playing
                            || serviceList.state == AudioService.PlaybackState.Paused) {
                        // Leave audioService alone
                    }
                    else {
                        // A different playlist is replaced only when it is not preparing, playing
                        // or paused, so switching screens does not take over audio that is still
                        // in use.
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 2;
                    }
                }
                // Forces onPrepareOptionsMenu to run again now that audioService is set, so the
                // "go to current track" item can appear.
                supportInvalidateOptionsMenu();

                // When the service is paused on this very item the blinking time label is stopped,
                // matching what updateControls does for the Paused state.
                if (audioService != null && playlist.getCurrentIndex() == trackIndex) {
                    if (audioService.state == AudioService.PlaybackState.Paused) {
                        AudioItem item = playlist.getCurrentItem();
                        if (item != null && item.isSameAs(audioService.getCurrentItem())) {
                            stopBlink();
                        }
                    }
                }
            }
            else {
                // Without a playlist of our own, the service's list is adopted only if it is of
                // player type 2 and was recorded for this activity class, by full class name or by
                // containing activityName.
                Playlist serviceList = audioService.getPlaylist();
                if (serviceList != null && serviceList.size() > 0 && audioService.getPlayerType() == 2) {
                    String currentClass = Podcast_1604926405_7ac87c934f_Episode.this.getClass().getName();
                    if (currentClass.equals(serviceList.activityClassName) || currentClass.contains(serviceList.activityName)) {
                        playlist = serviceList;
                        // Shows whichever track the adopted playlist currently points at.
                        loadTrack(playlist.getCurrentIndex());
                    }
                }
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Clearing audioService makes every later isPlaying... check fall back to "not
            // playing".
            audioBound = false;
            audioService = null;
        }
    };

    /**
     * cacheBound tracks the cache connection; cacheStarted keeps onStart from starting and binding
     * the cache service twice before it connects.
     */
    private boolean cacheBound;
    private boolean cacheStarted;
    private AudioCacheService audioCacheService;
    /**
     * Receives the AudioCacheService instance, selects this activity's cache file and refreshes
     * the episode's status and position.
     */
    private ServiceConnection cacheConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // Unlike the audio connection, cacheBound is set even if the reference yields null;
            // the rest of the setup then is skipped.
            audioCacheService = (AudioCacheService) ((WeakBinder) service).reference.get();
            cacheBound = true;
            if (audioCacheService != null) {
                // The shared cache file is merged and deleted before this activity's file is made
                // current; onStart repeats the same pair when the service is already bound.
                audioCacheService.mergeAndDelete("audio_cache.dat");
                audioCacheService.setCurrentFile("Podcast_1604926405_7ac87c934f_cache.dat");

                if (playlist != null) {
                    AudioItem item = playlist.getItem(trackIndex);
                    if (item != null) {
                        // Shows the stored cache status for the episode as soon as the cache
                        // becomes available.
                        refreshStatus(item.uri);
                        // The stored position is restored only when the audio service is not on
                        // this track, because setupSeekBar reports the live position in that case.
                        boolean isSameTrack = false;
                        if (audioService != null) {
                            if (playlist.isSamePlaylist(audioService.getPlaylist())) {
                                if (audioService.currentIndex == trackIndex) {
                                    isSameTrack = true;
                                }
                            }
                        }

                        if (!isSameTrack) {
                            restoreProgress(item.uri);
                        }
                    }
                    // Download, Cancel and Delete depend on the cache service, so they are
                    // recomputed once it is bound.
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
     * Each tick sets the current-time label to the value held in labelVisible and then flips it,
     * so visible and invisible alternate.
     */
    private BlinkTimer blinkTimer = new BlinkTimer(new Runnable() {
        @Override
        public void run() {
            if (currentTimeView != null) {
                currentTimeView.setVisibility(labelVisible ? View.VISIBLE : View.INVISIBLE);
                labelVisible = !labelVisible;
            }
        }
    });

    /**
     * Background colour for the controls and header, set by applyColors.
     */
    private int headerColor;
    private Playlist playlist;
    /**
     * Position of the podcast activity in the activity list; -1 until onCreate looks it up.
     */
    int selectedIndex = -1;
    /**
     * -1 means no track is loaded; loadTrack and the saved "Track" value set it.
     */
    private int trackIndex = -1;
    /**
     * When false, onCreateOptionsMenu removes the share item.
     */
    private boolean shareEnabled = true;
    /**
     * Replaced in onStart from PodcastPreferences; playTrack uses it to choose between streaming
     * and downloading an uncached episode.
     */
    private PlayerType playerType = PlayerType.STREAM;

    /**
     * Created with the activity, so it posts to the main thread that builds the activity; used for
     * the delayed status reset after a delete.
     */
    private final Handler handler = new Handler();
    private TextView currentTimeView;
    private TextView totalTimeView;
    private TextView statusText;
    private ProgressBar downloadProgress;
    private SeekBar seekBar;
    /**
     * Colour applied to the controls' icons and texts; applyTint replaces it.
     */
    private int tintColor = 0xdfffffff;
    /**
     * The four menu items are captured in onCreateOptionsMenu and are null before the menu exists,
     * so every use checks them first.
     */
    private MenuItem gotoCurrentItem;
    private MenuItem downloadItem;
    private MenuItem cancelDownloadItem;
    private MenuItem deleteItem;

    /**
     * Static switch that gates the download menu entries; when false those entries stay hidden.
     */
    private static boolean allowCacheDownload = true;

    /**
     * Also attached to the buttons container by setPlayPauseVisible when the play button is
     * showing.
     */
    private PlayClickListener playClickListener = new PlayClickListener();
    final class PlayClickListener implements View.OnClickListener
    {
        @Override
        public void onClick(View view) {
            // Plays with the player type chosen in the preferences.
            playTrack(playerType);
            getString(R.string.Podcast_1604926405_7ac87c934f_activity_title);
        }
    };

    /**
     * Attached to the pause button and, while pause is showing, to the buttons container.
     */
    private PauseClickListener pauseClickListener = new PauseClickListener();
    final class PauseClickListener implements View.OnClickListener
    {
        @Override
        public void onClick(View view) {
            pausePlayback();
        }
    };

    /**
     * Handles the options menu; each handled item returns true and unknown ids go to the base
     * class.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intent intent = null;

        switch (item.getItemId()) {
            case R.id.preferences:
                intent = new Intent(this, PodcastPreferences.class);
                startActivity(intent);
                return true;

            // The share text is "title (artist, album, date) uri", leaving out missing parts.
            // Example: title "Ep 5", artist "A", no album and no parsable date gives "Ep 5 (A)
            // <uri>"; with none of the three the parentheses are dropped.
            case R.id.share:
                String shareText = "";
                // Without a playlist the activity title is what gets shared.
                String tm = this.getTitle().toString();
                if (this.playlist != null) {
                    AudioItem item1 = this.playlist.getItem(trackIndex);
                    if (item1 != null) {
                        shareText = item1.title;
                        String artist = item1.artist;
                        String albumName = item1.album;
                        String date = item1.date;
                        boolean hasArtist = false, hasAlbum = false, hasDate = false;
                        if (artist != null && artist.length() > 0) {
                            hasArtist = true;
                        }
                        if (albumName != null && albumName.length() > 0) {
                            hasAlbum = true;
                        }
                        if (date != null && date.length() > 0) {
                            hasDate = true;
                        }
                        if (hasArtist || hasAlbum || hasDate) {
                            shareText += " (";
                            if (hasArtist) {
                                shareText += artist;
                                if (hasAlbum) {
                                    shareText += ", " + albumName;
                                }
                                if (hasDate) {
                                    // A date that DateParser cannot parse is left out instead of
                                    // being shown raw.
                                    Date songDate = DateParser.parse(date);
                                    if (songDate != null) {
                                        shareText += ", " + DateUtils.formatDateTime(this, songDate.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                                    }
                                }
                            } else if (hasAlbum) {
                                shareText += albumName;
                                if (hasDate) {
                                    Date songDate = DateParser.parse(date);
                                    if (songDate != null) {
                                        shareText += ", " + DateUtils.formatDateTime(this, songDate.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                                    }
                                }
                            } else if (hasDate) {
                                // With only a date there is no leading comma inside the
                                // parentheses.
                                Date songDate = DateParser.parse(date);
                                if (songDate != null) {
                                    shareText += DateUtils.formatDateTime(this, songDate.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                                }
                            }
                            shareText += ")";
                        }
                        shareText += " ";
                        shareText += item1.uri;
                    }
                    // When a playlist exists, the built text replaces the title, and it stays
                    // empty if no item is found at trackIndex.
                    tm = shareText;
                }
                intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                // The text is wrapped in the listening_to template and sent with a plain-text
                // ACTION_SEND.
                intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.listening_to, tm));
                startActivity(intent);
                return true;

            // Stop goes through a STOP intent to the service and is sent only when the service
            // holds our playlist.
            case R.id.stop:
                if (isPlayingOurPlaylist()) {
                    intent = new Intent("com.mivorio.dev468896.app500418.audio.action.STOP", null, getApplicationContext(), AudioService.class);
                    startService(intent);
                }
                return true;

            // Rewind seeks to 0, stores position 0 for the playlist's current item, and resets the
            // seek bar only when the service is on the track shown here.
            case R.id.rewind:
                if (isPlayingOurPlaylist()) {
                    // isPlayingOurPlaylist returned true, so audioService is non-null at this
                    // call.
                    audioService.seekTo(0);
                    if (audioCacheService != null && playlist != null) {
                        AudioItem item1 = playlist.getCurrentItem();
                        if (item1 != null) {
                            audioCacheService.setPosition(item1.uri, 0);
                        }
                    }
                    if (getSeekBar() != null) {
                        if (isPlayingOurPlaylist()) {
                            if (audioService.currentIndex == trackIndex) {
                                seekBar.setProgress(0);
                                setCurrentTime("0:00");
                            }
                        }
                    }
                }
                return true;

            // Jumps to the playlist's current track; an index of -1 means nothing is current and a
            // toast says so.
            case R.id.goto_current_track:
                if (playlist != null) {
                    int current = playlist.getCurrentIndex();
                    if (current != -1) {
                        loadTrack(current);
                    } else {
                        Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
                return true;

            // When the cache service is bound it is called directly; otherwise it is started with
            // a DOWNLOAD intent carrying the URI and AUTOPLAY false.
            case R.id.download:
                if (audioCacheService != null) {
                    audioCacheService.download(getCurrentUri(), false);
                } else {
                    intent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                    intent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", getCurrentUri());
                    intent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY", false);
                    startService(intent);
                }
                return true;

            // Cancel needs a bound cache service and does nothing otherwise.
            case R.id.cancel_download:
                if (audioCacheService != null) {
                    audioCacheService.cancelDownload(getCurrentUri());
                }
                return true;

            // Delete follows the same direct-call-or-intent pattern as download.
            case R.id.delete:
                if (audioCacheService != null) {
                    audioCacheService.delete(getCurrentUri());
                } else {
                    intent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                    intent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", getCurrentUri());
                    startService(intent);
                }
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Recomputes the visibility of the captured menu items each time the menu is prepared.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        if (gotoCurrentItem != null) {
            if (this.playlist != null && audioService != null) {
                boolean ourPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
                int current = playlist.getCurrentIndex();
                // "Go to current" appears only when the service holds our playlist and its current
                // index is set and differs from this screen; for example, service on index 3 while
                // this screen shows index 1.
                gotoCurrentItem.setVisible(ourPlaylist && current != -1 && current != trackIndex);
            } else {
                gotoCurrentItem.setVisible(false);
            }
        }

        // Without downloads allowed, a bound cache service and a playlist, all three cache entries
        // are hidden.
        if (allowCacheDownload && audioCacheService != null && playlist != null) {
            final String currUri = getCurrentUri();
            boolean canDownload = false;
            AudioItem item = playlist.getItem(trackIndex);

            // canDownload means the item can be downloaded and is not yet cached.
            if (item != null && item.isDownloadable() && !audioCacheService.isCached(currUri)) {
                canDownload = true;
            }

            if (downloadItem != null) {
                // Download additionally requires a status other than QUEUED, DOWNLOADING,
                // DOWNLOADED or PLAYING.
                downloadItem.setVisible(canDownload && isDownloadable(currUri));
            }
            if (cancelDownloadItem != null) {
                // Cancel appears while the item is QUEUED or DOWNLOADING.
                cancelDownloadItem.setVisible(canDownload && isQueuedOrDownloading(currUri));
            }
            if (deleteItem != null) {
                // Delete depends only on the item being downloadable and cached.
                deleteItem.setVisible((item != null) && item.isDownloadable() && audioCacheService.isCached(getCurrentUri()));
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
     * Handles the context menu; the numeric ids are the ones added by onCreateContextMenu.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        int menuItemId = item.getItemId();
        Intent intent = null;
        AudioItem audioItem = null;

        switch (menuItemId) {
            // 12 is the plain Download entry, handled like the options-menu download.
            case 12:
                // Download
                if (audioCacheService != null) {
                    audioCacheService.download(getCurrentUri(), false);
                } else {
                    intent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                    intent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", getCurrentUri());
                    intent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY", false);
                    startService(intent);
                }
                return true;

            case 13:
                // Cancel download
                if (audioCacheService != null) {
                    audioCacheService.cancelDownload(getCurrentUri());
                }
                return true;

            // 11 downloads and then plays: a PendingIntent for this playlist and track is handed
            // to the cache service to run once the file is ready.
            case 11:
                // Download and play
                if (playlist != null) {
                    audioItem = playlist.getItem(trackIndex);
                    if (audioItem != null) {
                        // A fresh request code keeps this PendingIntent from being matched to an
                        // earlier one built from an equal intent.
                        int reqCode = RequestCodes.next();
                        PendingIntent pintent = Podcast_1604926405_7ac87c934f.createPlayPendingIntent(this, playlist, trackIndex, audioItem.title, reqCode);
                        if (audioCacheService != null) {
                            audioCacheService.download(getCurrentUri(), false, true, pintent);
                        } else {
                            // The unbound path sends the same PendingIntent in AUTOPLAY_INTENT
                            // with AUTOPLAY true.
                            intent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                            intent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", getCurrentUri());
                            intent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY", true);
                            intent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY_INTENT", pintent);
                            startService(intent);
                        }
                        getString(R.string.Podcast_1604926405_7ac87c934f_activity_title);
                        return true;
                    }
                }
                return true;

            // 19 deletes the cached file, by direct call or DELETE intent.
            case 19:
                // Delete downloaded file
                if (audioCacheService != null) {
                    audioCacheService.delete(getCurrentUri());
                } else {
                    intent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                    intent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", getCurrentUri());
                    startService(intent);
                }
                return true;

            // 15 plays with the preferred player type, while 14 below forces streaming.
            case 15:
                // Play
                playTrack(playerType);
                getString(R.string.Podcast_1604926405_7ac87c934f_activity_title);
                return true;

            case 14:
                // Stream
                playTrack(PlayerType.STREAM);
                getString(R.string.Podcast_1604926405_7ac87c934f_activity_title);
                return true;

            // 16 pauses only when the service is on this track.
            case 16:
                // Pause
                if (isPlayingThisTrack()) {
                    pausePlayback();
                }
                return true;

            // 17 stops through the STOP intent when the service holds our playlist.
            case 17:
                // Stop
                if (isPlayingOurPlaylist()) {
                    intent = new Intent("com.mivorio.dev468896.app500418.audio.action.STOP", null, getApplicationContext(), AudioService.class);
                    startService(intent);
                }
                return true;

            // 18 rewinds, with the same steps as the options-menu rewind.
            case 18:
                // Rewind to beginning
                if (isPlayingOurPlaylist()) {
                    audioService.seekTo(0);
                    if (audioCacheService != null && playlist != null) {
                        AudioItem current = playlist.getCurrentItem();
                        if (current != null) {
                            audioCacheService.setPosition(current.uri, 0);
                        }
                    }
                    if (getSeekBar() != null) {
                        if (isPlayingOurPlaylist()) {
                            if (audioService.currentIndex == trackIndex) {
                                seekBar.setProgress(0);
                                setCurrentTime("0:00");
                            }
                        }
                    }
                }
                return true;
        }
        return super.onContextItemSelected(item);
    }

    /**
     * Builds the context menu for the play, pause and buttons views, offering entries based on
     * cache status and playback state.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);

        if (menu == null) {
            return;
        }

        menu.setHeaderTitle(R.string.audio_context_menu_title);
        // With no cache service or playlist the menu has only its header.
        if (audioCacheService == null || playlist == null) {
            return;
        }

        AudioItem item = playlist.getItem(trackIndex);

        // A missing, non-downloadable or already cached item only gets playback entries; otherwise
        // download entries are offered.
        if (item == null || !item.isDownloadable() || audioCacheService.isCached(getCurrentUri())) {
            // Nothing to download - Play, Pause, Stop
            if (audioService == null) {
                // With no audio service isPlayingThisTrack() is false, so the negation
                // short-circuits and Play is added without touching audioService.
                if (!isPlayingThisTrack() || !audioService.isPlaying()) {
                    addMenuItem(menu, 15, R.string.audio_context_menu_play);
                }
            } else {
                // Play appears unless this track is currently playing; Pause appears only while it
                // plays; Stop while it plays or is paused.
                if (!isPlayingThisTrack() || !audioService.isPlaying()) {
                    addMenuItem(menu, 15, R.string.audio_context_menu_play);
                }
                if (isPlayingThisTrack() && audioService.isPlaying()) {
                    addMenuItem(menu, 16, R.string.audio_context_menu_pause);
                }
                if (isPlayingThisTrack() && (audioService.isPlaying() || audioService.isPaused())) {
                    addMenuItem(menu, 17, R.string.audio_context_menu_stop);
                }
            }
        } else {
            // Downloadable episode
            if (allowCacheDownload) {
                // Download and play (11) and Download (12) are offered together when the status
                // allows a new download.
                if (isDownloadable(getCurrentUri())) {
                    // Download and Play
                    addMenuItem(menu, 11, R.string.audio_context_menu_download_and_play);

                    // Download
                    addMenuItem(menu, 12, R.string.audio_context_menu_download);
                }
            }

            // Cancel is offered while the episode is queued or downloading.
            if (isQueuedOrDownloading(getCurrentUri())) {
                // Cancel download
                addMenuItem(menu, 13, R.string.audio_context_menu_cancel_download);
            }

            final String currUri = getCurrentUri();
            boolean isStreamable = false;
            if (audioCacheService != null) {
                CacheItem.CacheStatus cs = audioCacheService.getStatus(currUri);
                // Stream is offered only when the status is none of STREAMING, DOWNLOADING,
                // DOWNLOADED, PLAYING or PAUSED.
                if (cs != CacheItem.CacheStatus.STREAMING 
                        && cs != CacheItem.CacheStatus.DOWNLOADING
                        && cs != CacheItem.CacheStatus.DOWNLOADED
                        && cs != CacheItem.CacheStatus.PLAYING
                        && cs != CacheItem.CacheStatus.PAUSED) {
                    isStreamable = true;
                }
            }

            if (isStreamable) {
                // Stream
                addMenuItem(menu, 14, R.string.audio_context_menu_stream);
            }

            // isPlayingThisTrack() being true guarantees audioService is non-null for the
            // isPlaying call that follows.
            if (isPlayingThisTrack() && audioService.isPlaying()) {
                // Pause
                addMenuItem(menu, 16, R.string.audio_context_menu_pause);
            }
            if (isPlayingThisTrack() && (audioService.isPlaying() || audioService.isPaused())) {
                // Stop
                addMenuItem(menu, 17, R.string.audio_context_menu_stop);
            }
        }

        // Rewind is offered only when the seek bar is past 0.
        if (seekBar != null && seekBar.getProgress() > 0) {
            // Rewind
            addMenuItem(menu, 18, R.string.audio_context_menu_rewind);
        }

        // Delete
        if (audioCacheService.isCached(getCurrentUri())) {
            // Delete is added for any cached file, whichever branch ran above.
            addMenuItem(menu, 19, R.string.audio_context_menu_delete);
        }
    }

    /**
     * Inflates the options menu and keeps references to the items whose visibility other methods
     * toggle.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.podcast_episode_options_menu, menu);

        gotoCurrentItem = menu.findItem(R.id.goto_current_track);
        downloadItem = menu.findItem(R.id.download);
        cancelDownloadItem = menu.findItem(R.id.cancel_download);
        deleteItem = menu.findItem(R.id.delete);

        // Share is removed when disabled; otherwise it is shown as an action with the share icon.
        if (shareEnabled == false) {
            menu.removeItem(R.id.share);
        } else {
            MenuItem item = menu.findItem(R.id.share);
            if (item != null) {
                item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                item.setIcon(R.drawable.ic_share_black_24dp);
            }
        }
        return super.createOptionsMenu(inflater, menu);
    }

    /**
     * Adds an item only if its id is not already present, so a repeated id gives one entry; all
     * items use group 0 and order 0.
     */
    private static void addMenuItem(ContextMenu menu, int itemId, int resId) {
        if (menu.findItem(itemId) == null) {
            menu.add(0, itemId, 0, resId);
        }
    }

    /**
     * NONE from the cache service, or no service at all, counts as "no information" and yields
     * defaultStatus; for example an unbound cache with default PLAYING returns PLAYING.
     */
    private CacheItem.CacheStatus getCacheStatus(String song, CacheItem.CacheStatus defaultStatus) {
        CacheItem.CacheStatus status = CacheItem.CacheStatus.NONE;
        if (audioCacheService != null) {
            status = audioCacheService.getStatus(song);
        }

        if (status != CacheItem.CacheStatus.NONE) {
            return status;
        }
        return defaultStatus;
    }

    /**
     * Starts the service so it keeps running after the activity unbinds, then binds only if not
     * yet bound; when already bound the seek bar is refreshed instead.
     */
    private void startAudioService(Intent intent) {
        startService(intent);
        if (!audioBound) {
            audioBindRequested = true;
            bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
        } else {
            setupSeekBar();
        }
    }

    /**
     * STOPPED and READY clear the status line; any other status shows its label.
     */
    private void updateStatusText(CacheItem.CacheStatus status) {
        // statusText is cleared in onStop, so it is looked up again on the next use.
        if (statusText == null) {
            statusText = (TextView) findViewById(R.id.status_text);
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
     * Starts or prepares playback of the track at trackIndex; an invalid index or missing playlist
     * does nothing.
     */
    private void playTrack(PlayerType playerType) {
        if (playlist == null || !playlist.isValidIndex(trackIndex)) {
            return;
        }

        // Our playlist is handed to a bound service with autoplay on before any PLAY intent is
        // sent.
        if (audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.playerType = 2;
            audioService.setAutoPlay(true);
        }

        AudioItem song = playlist.getItem(trackIndex);
        if (song != null) {
            // Live streams and local files are played directly without involving the cache.
            if (song.isLiveStream() || song.isLocalFile()) {
                // Play directly
                Intent intent = new Intent("com.mivorio.dev468896.app500418.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
                intent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", trackIndex);
                intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);

                // The seek bar position is both sent as SEEK_TO and stored, so playback resumes
                // where the bar shows and the cache remembers it.
                int seekPos = getSeekProgress();
                intent.putExtra("com.mivorio.dev468896.app500418.extra.SEEK_TO", seekPos);
                if (audioCacheService != null) {
                    audioCacheService.setPosition(song.uri, seekPos);
                }

                // The label is set to PLAYING before the service reports back.
                updateStatusText(CacheItem.CacheStatus.PLAYING);
                // startAudioService both starts the service and binds it if this activity is not
                // bound yet.
                startAudioService(intent);
            } else if (song.type.needsExpanding()) {
                // Playlists are not played from here
            } else if (song.isDownloadable()) {
                // Downloadable items need the cache service; when it is unbound a toast reports
                // that the cache is unavailable.
                if (audioCacheService != null) {
                    if (audioCacheService.isCached(song.uri)) {
                        // File has already been downloaded. Play the cached
                        // file.
                        Intent intent = new Intent("com.mivorio.dev468896.app500418.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
                        // A cached file is played with the same PLAY intent; the choice of file is
                        // left to the service.
                        intent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", trackIndex);
                        intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);

                        int seekPos = getSeekProgress();
                        intent.putExtra("com.mivorio.dev468896.app500418.extra.SEEK_TO", seekPos);
                        audioCacheService.setPosition(song.uri, seekPos);

                        // The label becomes STREAMING instead of PLAYING when the service's
                        // current item is this track and it is streaming.
                        CacheItem.CacheStatus status = CacheItem.CacheStatus.PLAYING;

                        if (audioService != null && isCurrentTrack(audioService.getCurrentItem().uri)) {
                            if (audioService.isStreaming()) {
                                status = CacheItem.CacheStatus.STREAMING;
                            }
                        }
                        updateStatusText(status);
                        startAudioService(intent);
                    } else {
                        // File has not been downloaded yet. Stream it by
                        // default
                        if (playerType == PlayerType.STREAM) {
                            // With the STREAM preference an uncached episode is streamed.
                            Intent intent = new Intent("com.mivorio.dev468896.app500418.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
                            intent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", trackIndex);
                            intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);

                            int seekPos = getSeekProgress();
                            intent.putExtra("com.mivorio.dev468896.app500418.extra.SEEK_TO", seekPos);
                            audioCacheService.setPosition(song.uri, seekPos);

                            CacheItem.CacheStatus status = CacheItem.CacheStatus.STREAMING;

                            // Conversely the label becomes PLAYING if the service is already
                            // playing a local file for this track.
                            if (audioService != null && isCurrentTrack(audioService.getCurrentItem().uri)) {
                                if (audioService.isPlayingLocalFile()) {
                                    status = CacheItem.CacheStatus.PLAYING;
                                }
                            }
                            updateStatusText(status);
                            startAudioService(intent);
                        } else {
                            // Download the file and play it
                            if (isDownloadable(song.uri)) {
                                // Otherwise the episode is downloaded first, after checking for a
                                // non-empty URI and available storage.
                                final String currUri = song.uri;
                                if (currUri != null && currUri.length() > 0) {
                                    if (StorageUtils.isStorageAvailable()) {
                                        // The position is stored before the download so it can be
                                        // used when playback starts later.
                                        audioCacheService.setPosition(song.uri, getSeekProgress());
                                        boolean openRequested = audioCacheService.download(currUri, true);
                                        // A false return from download means the request was not
                                        // taken, and a toast reports it.
                                        if (!openRequested) {
                                            Toast.makeText(Podcast_1604926405_7ac87c934f_Episode.this, R.string.error_unable_to_start_download, Toast.LENGTH_LONG).show();
                                        }
                                    } else {
                                        Toast.makeText(this, R.string.error_external_storage_not_available, Toast.LENGTH_LONG).show();
                                    }
                                }
                            }
                        }
                    }
                } else {
                    Toast.makeText(this, R.string.error_unable_to_access_cache, Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    /**
     * Shows exactly one of play or pause and points the buttons container's click at the matching
     * listener; for example showPause true hides play and makes a tap on the container pause.
     */
    private void setPlayPauseVisible(boolean showPause) {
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
            buttonsView.setOnClickListener(showPause ? pauseClickListener : playClickListener);
        }

        if (playButton != null) {
            playButton.setVisibility(showPause ? View.GONE : View.VISIBLE);
        }
        if (pauseButton != null) {
            pauseButton.setVisibility(showPause ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Returns true for any status other than QUEUED, DOWNLOADING, DOWNLOADED or PLAYING, including
     * NONE; false when the cache service is not bound.
     */
    private boolean isDownloadable(String uri) {
        if (audioCacheService == null) {
            return false;
        }

        CacheItem.CacheStatus cs = audioCacheService.getStatus(uri);
        if (cs != CacheItem.CacheStatus.QUEUED 
                && cs != CacheItem.CacheStatus.DOWNLOADING
                && cs != CacheItem.CacheStatus.DOWNLOADED
                && cs != CacheItem.CacheStatus.PLAYING) {
            return true;
        }

        return false;
    }

    /**
     * True only for DOWNLOADING; updateMenuItems uses it for the Cancel entry.
     */
    private boolean isDownloading(String uri) {
        if (audioCacheService == null) {
            return false;
        }

        CacheItem.CacheStatus cs = audioCacheService.getStatus(uri);
        if (cs == CacheItem.CacheStatus.DOWNLOADING) {
            return true;
        }
        return false;
    }

    /**
     * A tint of -1 means "take the toolbar theme's text colour"; if the theme attribute is not
     * found (id 0) the previous tintColor stays.
     */
    private void applyTint(int tint) {
        if (tint == -1) {
            int themeAttr = ThemeUtils.getAttributeResourceId(this, R.attr.toolbar_theme);
            if (themeAttr != 0) {
                tint = ThemeUtils.getTextColor(ThemeUtils.getThemedContext(this, themeAttr));
                tintColor = tint;
            }
        } else {
            tintColor = tint;
        }

        // SRC_IN keeps each icon's shape and alpha but replaces its colour with the tint.
        ImageView iv = (ImageView) findViewById(R.id.play);
        if (iv != null) {
            iv.setColorFilter(tintColor, PorterDuff.Mode.SRC_IN);
        }
        iv = (ImageView) findViewById(R.id.pause);
        if (iv != null) {
            iv.setColorFilter(tintColor, PorterDuff.Mode.SRC_IN);
        }
        // The same tint is applied to the time, status, track and date texts.
        TextView tv = (TextView) findViewById(R.id.time_current);
        if (tv != null) {
            tv.setTextColor(tintColor);
        }
        tv = (TextView) findViewById(R.id.status_text);
        if (tv != null) {
            tv.setTextColor(tintColor);
        }
        tv = (TextView) findViewById(R.id.time_total);
        if (tv != null) {
            tv.setTextColor(tintColor);
        }

        tv = (TextView) findViewById(R.id.track_text);
        if (tv != null) {
            tv.setTextColor(tintColor);
        }
        tv = (TextView) findViewById(R.id.date_text);
        if (tv != null) {
            tv.setTextColor(tintColor);
        }
    }

    /**
     * True for QUEUED or DOWNLOADING; used by the options and context menus for Cancel.
     */
    private boolean isQueuedOrDownloading(String uri) {
        if (audioCacheService == null) {
            return false;
        }

        CacheItem.CacheStatus cs = audioCacheService.getStatus(uri);
        if (cs == CacheItem.CacheStatus.QUEUED || cs == CacheItem.CacheStatus.DOWNLOADING) {
            return true;
        }
        return false;
    }

    /**
     * Shows the item at index and makes it the current track; an index with no item leaves
     * trackIndex and the screen unchanged.
     */
    private void loadTrack(int index) {
        if (playlist == null) {
            return;
        }
        AudioItem item = playlist.getItem(index);
        if (item == null) {
            return;
        }

        // trackIndex is set first because getCurrentUri and the status helpers called later depend
        // on it.
        trackIndex = index;
        String title = item.title;
        String description = item.description;
        String dateStr = "";
        if (item.date != null && item.date.length() > 0) {
            Date date = DateParser.parse(item.date);
            Date now = new Date();
            if (date != null) {
                // A parsable date is shown relative to now, counted in minutes at the finest; an
                // unparsable one is shown as the raw string.
                dateStr = DateUtils.getRelativeTimeSpanString(date.getTime(), now.getTime(), DateUtils.MINUTE_IN_MILLIS, DateUtils.FORMAT_ABBREV_MONTH | DateUtils.FORMAT_ABBREV_RELATIVE).toString();
            } else {
                dateStr = item.date;
            }
        }

        TextView tv = (TextView) findViewById(R.id.title_text);
        if (tv != null) {
            tv.setText(title);
        }

        tv = (TextView) findViewById(R.id.track_text);
        if (this.trackIndex != -1 && playlist != null) {
            // Track text is 1-based: index 0 in a list of 12 gives the x_of_y string with 1 and
            // 12.
            String trackText = getString(R.string.x_of_y, this.trackIndex + 1, this.playlist.size());
            if (tv != null) {
                tv.setText(trackText);
                tv.setVisibility(View.VISIBLE);
            }
        } else {
            if (tv != null) {
                tv.setVisibility(View.GONE);
            }
        }

        // An empty date string hides the date view.
        tv = (TextView) findViewById(R.id.date_text);
        if (dateStr != null && dateStr.length() > 0) {
            if (tv != null) {
                tv.setText(dateStr);
                tv.setVisibility(View.VISIBLE);
            }
        } else {
            if (tv != null) {
                tv.setVisibility(View.GONE);
            }
        }

        tv = (TextView) findViewById(R.id.description_text);
        if (tv != null) {
            // A null description is replaced by the no_description text.
            tv.setText(description == null ? this.getString(R.string.no_description) : description);
        }

        TextView artistHeading = (TextView) findViewById(R.id.artist_heading);
        View artistLine = findViewById(R.id.artist_line);
        TextView artistText = (TextView) findViewById(R.id.artist_text);
        String artistNames = "";
        if (artistNames.length() > 0) {
            // Artists
            if (artistHeading != null) {
                artistHeading.setVisibility(View.VISIBLE);
            }
            if (artistLine != null) {
                artistLine.setVisibility(View.VISIBLE);
            }
            if (artistText != null) {
                artistText.setText(artistNames);
                artistText.setVisibility(View.VISIBLE);
            }
        } else {
            // No artists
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

        // The status is refreshed and the download bar hidden unless this episode is currently
        // downloading.
        refreshStatus(item.uri);
        CacheItem.CacheStatus mCurrentStatus = lookupCacheStatus(item.uri);
        if (mCurrentStatus != CacheItem.CacheStatus.DOWNLOADING) {
            hideDownloadProgress();
        }

        // item.duration is multiplied by 1000 to match the millisecond positions used elsewhere;
        // 1800 gives a seek bar max of 1,800,000.
        if (item.duration > 0) {
            setTotalTime(FormatUtils.formatDuration(item.duration));
            if (getSeekBar() != null) {
                seekBar.setMax(item.duration * 1000);
            }
        }
        // The stored position is restored before the controls are updated, so updateControls can
        // still override it with the live state.
        restoreProgress(item.uri);
        updateGotoItem();
        updateMenuItems();
        updateControls();
        
        getString(R.string.Podcast_1604926405_7ac87c934f_activity_title);
        new StringBuilder("Podcast (").append(ActivityUtils.getActivityTitle(this, selectedIndex)).append(")");
    }

    /**
     * The list of activity classes comes from the activity_000_classes string array.
     */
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
        return getString(R.string.Podcast_1604926405_7ac87c934f_activity_title);
    }

    /**
     * Matches a non-empty URI against the episode on screen.
     */
    private boolean isCurrentTrack(String track) {
        return (track != null && track.length() > 0 && track.equals(getCurrentUri()));
    }

    /**
     * NONE when the cache service is unbound.
     */
    private CacheItem.CacheStatus lookupCacheStatus(String uri) {
        if (audioCacheService != null) {
            return audioCacheService.getStatus(uri);
        }
        return CacheItem.CacheStatus.NONE;
    }

    /**
     * Writes free text to the status line, looking the view up lazily.
     */
    private void setStatusMessage(String mesg) {
        if (statusText == null) {
            statusText = (TextView) findViewById(R.id.status_text);
        }
        if (statusText != null) {
            statusText.setText(mesg);
        }
    }

    /**
     * Does nothing while the cache service is unbound.
     */
    private void refreshStatus(String track) {
        if (audioCacheService == null) {
            return;
        }

        CacheItem.CacheStatus status = audioCacheService.getStatus(track);
        updateStatusText(status);
    }

    /**
     * Hides the bar once sofar reaches total; for example 100 of 100 hides it, 40 of 100 shows it
     * at 40.
     */
    private void setDownloadProgress(int sofar, int total) {
        if (downloadProgress == null) {
            downloadProgress = (ProgressBar) findViewById(R.id.download_progress);
        }

        if (downloadProgress != null) {
            downloadProgress.setMax(total);
            downloadProgress.setProgress(sofar);
            downloadProgress.setVisibility(sofar < total ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Records a status for the track; when the service is on this track its position is saved with
     * it, and -1 from getPosition means there is no position, so only the status is written.
     */
    private void updateProgress(String track, CacheItem.CacheStatus status) {
        if (track == null || audioCacheService == null || playlist == null) {
            return;
        }

        if (isPlayingThisTrack()) {
            int seekPos = audioService.getPosition();

            if (seekPos != -1) {
                audioCacheService.setPositionAndStatus(track, seekPos, status);
            } else {
                audioCacheService.setStatus(track, status);
            }
        } else {
            audioCacheService.setStatus(track, status);
        }
    }

    /**
     * Puts the seek bar at the position stored for the track, or back to 0:00 when none is stored.
     */
    private void restoreProgress(String track) {
        if (audioCacheService == null) {
            return;
        }

        int pos = audioCacheService.getPosition(track);
        // Zero or missing positions put the seek bar back to the start.
        if (pos > 0) {
            if (getSeekBar() != null) {
                seekBar.setProgress(pos);
                setCurrentTime(FormatUtils.formatMilliseconds(pos));
            }
        } else {
            resetSeekBar();
        }
    }

    /**
     * Lazily looks up the total-time view and sets its text.
     */
    private void setTotalTime(String totalTime) {
        if (totalTimeView == null) {
            totalTimeView = (TextView) findViewById(R.id.time_total);
        }
        if (totalTimeView != null) {
            totalTimeView.setText(totalTime);
        }
    }

    /**
     * Lazily looks up the current-time view; startBlink needs this view to have been found.
     */
    private void setCurrentTime(String currTime) {
        if (currentTimeView == null) {
            currentTimeView = (TextView) findViewById(R.id.time_current);
        }
        if (currentTimeView != null) {
            currentTimeView.setText(currTime);
        }
    }

    /**
     * Lazy lookup; onStop clears seekBar so it is found again after a restart.
     */
    private SeekBar getSeekBar() {
        if (seekBar == null) {
            seekBar = (SeekBar) findViewById(R.id.seekbar);
        }
        return seekBar;
    }

    /**
     * Compares playlists only, not the track index; use isPlayingThisTrack for the track itself.
     */
    private boolean isPlayingOurPlaylist() {
        if (audioService != null && playlist != null) {
            return playlist.isSamePlaylist(audioService.getPlaylist());
        }
        return false;
    }

    /**
     * Compares the playlist's own current index with trackIndex, without asking the service.
     */
    private boolean isCurrentPlaylistIndex() {
        if (playlist != null) {
            return playlist.getCurrentIndex() == trackIndex;
        }
        return false;
    }

    /**
     * True when the service holds our playlist and its index equals trackIndex; whether it is
     * actually playing is left for callers to check.
     */
    private boolean isPlayingThisTrack() {
        if (audioService != null && playlist != null) {
            if (playlist.isSamePlaylist(audioService.getPlaylist())) {
                if (audioService.currentIndex == trackIndex) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Pauses only when the service is on this track: the cache status is set to PAUSED first, then
     * a PAUSE intent is sent.
     */
    private void pausePlayback() {
        boolean isPlayingThisTrack = false;
        if (audioService != null && playlist != null) {
            if (playlist.isSamePlaylist(audioService.getPlaylist())) {
                if (audioService.currentIndex == trackIndex) {
                    isPlayingThisTrack = true;
                }
            }

            if (isPlayingThisTrack) {
                if (audioCacheService != null) {
                    audioCacheService.setStatus(getCurrentUri(), CacheItem.CacheStatus.PAUSED);
                }

                Intent intent = new Intent("com.mivorio.dev468896.app500418.audio.action.PAUSE", null, getApplicationContext(), AudioService.class);
                startService(intent);
            }
        }
    }

    /**
     * 0 when no seek bar is found.
     */
    private int getSeekProgress() {
        if (getSeekBar() != null) {
            return seekBar.getProgress();
        }
        return 0;
    }

    /**
     * Empty string when there is no playlist or no item at trackIndex.
     */
    private String getCurrentUri() {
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
     * Lazily finds the download bar and sets it GONE.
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
     * Recomputes "go to current" and invalidates the menu only if its visibility changed.
     */
    private void updateGotoItem() {
        // Update menu items
        boolean updateMenu = false;
        if (gotoCurrentItem != null) {
            boolean currentVisible = gotoCurrentItem.isVisible();
            // Visible when the service holds our playlist, a track is loaded, and the playlist's
            // current index differs from this screen.
            boolean visible = audioService != null && trackIndex != -1 && isPlayingOurPlaylist() && !isCurrentPlaylistIndex();
            if (currentVisible != visible) {
                gotoCurrentItem.setVisible(visible);
                updateMenu = true;
            }
        }

        if (updateMenu) {
            supportInvalidateOptionsMenu();
        }
    }

    /**
     * Same rules as onPrepareOptionsMenu, but changes visibility only where it differs and
     * invalidates the menu only then.
     */
    private void updateMenuItems() {
        // Update menu items
        boolean updateMenu = false;

        if (audioCacheService != null && playlist != null) {
            final String currUri = getCurrentUri();
            boolean enabled = false;
            AudioItem item = playlist.getItem(trackIndex);

            // enabled means downloadable and not yet cached.
            if (item != null && item.isDownloadable() && !audioCacheService.isCached(currUri)) {
                enabled = true;
            }

            if (downloadItem != null) {
                boolean currentVisible = downloadItem.isVisible();
                boolean visible = false;
                if (enabled && isDownloadable(currUri)) {
                    visible = true;
                }

                if (currentVisible != visible) {
                    updateMenu = true;
                    downloadItem.setVisible(visible);
                }
            }

            if (cancelDownloadItem != null) {
                boolean currentVisible = cancelDownloadItem.isVisible();
                boolean visible = false;
                // Here Cancel follows isDownloading, so it shows only while the status is
                // DOWNLOADING.
                if (enabled && isDownloading(currUri)) {
                    visible = true;
                }

                if (currentVisible != visible) {
                    updateMenu = true;
                    cancelDownloadItem.setVisible(visible);
                }
            }

            if (deleteItem != null) {
                boolean currentVisible = deleteItem.isVisible();
                boolean visible = (item != null) && item.isDownloadable() && audioCacheService.isCached(getCurrentUri());

                if (currentVisible != visible) {
                    updateMenu = true;
                    deleteItem.setVisible(visible);
                }
            }
        } else {
            // Without a cache service or playlist any visible cache entry is hidden.
            if (downloadItem != null && downloadItem.isVisible()) {
                updateMenu = true;
                downloadItem.setVisible(false);
            }
            if (cancelDownloadItem != null && cancelDownloadItem.isVisible()) {
                updateMenu = true;
                cancelDownloadItem.setVisible(false);
            }
            if (deleteItem != null && deleteItem.isVisible()) {
                updateMenu = true;
                deleteItem.setVisible(false);
            }
        }

        if (updateMenu) {
            supportInvalidateOptionsMenu();
        }
    }

    /**
     * Syncs the buttons, seek bar, blinking and status line with the service's playback state;
     * does nothing while unbound.
     */
    private void updateControls() {
        if (audioService == null) {
            return;
        }

        boolean isPlaying = audioService.isPlaying();
        setPlayPauseVisible(isPlaying);

        AudioService.PlaybackState state = audioService.getState();
        // Playing: live seek bar, blinking time, and the cached status with PLAYING as fallback.
        if (state == AudioService.PlaybackState.Playing) {
            setupSeekBar();
            startBlink();

            final String currUri = getCurrentUri();
            CacheItem.CacheStatus status = getCacheStatus(currUri, CacheItem.CacheStatus.PLAYING);
            updateStatusText(status);
        } else if (state == AudioService.PlaybackState.Paused) {
            // Paused: the time label stops blinking and the status reads PAUSED.
            stopBlink();
            updateStatusText(CacheItem.CacheStatus.PAUSED);
        } else if (state == AudioService.PlaybackState.Stopped) {
            // Stopped: the seek bar goes back to 0:00 and the status falls back to STOPPED, which
            // updateStatusText shows as empty.
            resetSeekBar();
            startBlink();

            final String currUri = getCurrentUri();
            CacheItem.CacheStatus status = getCacheStatus(currUri, CacheItem.CacheStatus.STOPPED);
            updateStatusText(status);
        } else if (state == AudioService.PlaybackState.Preparing) {
            // Preparing: "buffering" is shown only for a downloadable item that is not cached.
            startBlink();
            if (playlist != null) {
                AudioItem item = playlist.getItem(trackIndex);
                if (item != null) {
                    if (item.isDownloadable() && (audioCacheService == null || !audioCacheService.isCached(item.uri))) {
                        setStatusMessage(getString(R.string.buffering));
                    }
                }
            }
        }
    }

    /**
     * Returns the seek bar to 0 and the time label to 0:00.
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
     * Updates the seek bar from the service once a second and reposts itself while playback
     * continues; it stops when paused, stopped or once seekBar is cleared.
     */
    private Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            if (seekBar == null) {
                return;
            }
            if (audioService != null && (audioService.isPlaying() || audioService.isPaused())) {
                boolean isSameTrack = false;

                if (playlist != null) {
                    if (playlist.isSamePlaylist(audioService.getPlaylist())) {
                        if (audioService.currentIndex == trackIndex) {
                            isSameTrack = true;
                        }
                    }
                }

                // The bar moves only when the service is on this track; another track's position
                // is not shown here.
                if (isSameTrack) {
                    int progress = audioService.getPosition();
                    if (progress > 0) {
                        seekBar.setProgress(progress);
                        setCurrentTime(FormatUtils.formatMilliseconds(progress));
                    } else {
                        seekBar.setProgress(0);
                        setCurrentTime("0:00");
                    }
                }

                if (audioService != null && audioService.isPlaying()) {
                    // Reposting on the seek bar ties the next update to that view.
                    seekBar.postDelayed(progressUpdater, 1000);
                }
            }
        }
    };

    /**
     * Looks the seek bar up again, fills it from the live service or from the stored position, and
     * installs the drag listener.
     */
    private void setupSeekBar() {
        seekBar = (SeekBar) findViewById(R.id.seekbar);

        if (seekBar != null && audioService != null) {
            boolean isSameTrack = false;

            if (playlist != null) {
                if (playlist.isSamePlaylist(audioService.getPlaylist())) {
                    if (audioService.currentIndex == trackIndex) {
                        isSameTrack = true;
                    }
                }
            }

            // When the service is prepared on this track the max and total time come from the
            // service duration; otherwise only the stored position is shown.
            if (audioService.isPrepared() && isSameTrack) {
                seekBar.setMax(audioService.getDuration());

                int progress = audioService.getPosition();
                if (progress > 0) {
                    seekBar.setProgress(progress);
                    setCurrentTime(FormatUtils.formatMilliseconds(progress));
                } else {
                    seekBar.setProgress(0);
                    setCurrentTime("0:00");
                }

                int totalDuration = audioService.getDuration();
                String totalTime = "0:00";
                // A duration of 0 or less leaves total time at 0:00.
                if (totalDuration > 0) {
                    totalTime = FormatUtils.formatMilliseconds(totalDuration);
                }
                setTotalTime(totalTime);

                // Starts the once-a-second update chain while playing.
                if (audioService != null && audioService.isPlaying()) {
                    seekBar.postDelayed(progressUpdater, 1000);
                }
            } else {
                AudioItem item = null;
                if (playlist != null) {
                    item = playlist.getItem(trackIndex);
                }

                // Not on this track: the stored position for the URI is used, or 0 if none.
                if (audioCacheService != null && item != null) {
                    int pos = audioCacheService.getPosition(item.uri);
                    if (pos > 0) {
                        seekBar.setProgress(pos);
                        setCurrentTime(FormatUtils.formatMilliseconds(pos));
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
                public void onStopTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // Only user drags act; progress set by code is ignored.
                    if (fromUser) {
                        if (audioService != null) {
                            if (isPlayingOurPlaylist()) {
                                if (audioService.currentIndex == trackIndex) {
                                    // The service seeks only if it is on this track; the time
                                    // label and stored position follow the drag in either case.
                                    audioService.seekTo(progress);
                                }
                            }
                            setCurrentTime(FormatUtils.formatMilliseconds(progress));
                            if (audioCacheService != null) {
                                // Storing the dragged position lets a later play start from there
                                // through getSeekProgress.
                                audioCacheService.setPosition(getCurrentUri(), progress);
                            }
                        }
                    }
                }
            });

            boolean enabled = false;
            if (audioService.isPlaying() && isSameTrack) {
                enabled = true;
            }
            // Pause is shown only when the service is playing this exact track.
            setPlayPauseVisible(enabled);
        }
    }

    /**
     * Stops the blinking time label.
     */
    private void stopBlink() {
        if (blinkTimer != null) {
            blinkTimer.stop();
        }
    }

    private void startBlink() {
        // Blinking starts only once the current-time view has been looked up; the label is made
        // visible at the start.
        if (blinkTimer != null && currentTimeView != null) {
            blinkTimer.start();
            currentTimeView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Layout used by the base class to build the screen.
     */
    @Override
    protected final void setContentLayout() {
        setContentView(R.layout.audio_episode_main);
    }

    /**
     * Loads the banner into contentAdLayout after the base class's ad setup.
     */
    @Override
    public final void loadAds() {
        super.loadAds();
        AdLoader.loadBanner(this, (LinearLayout) findViewById(R.id.contentAdLayout));
    }

    /**
     * Builds the controls, registers context menus and picks up a saved track; services and
     * receivers are set up later in onStart.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        localBroadcastManager = LocalBroadcastManager.getInstance(this);
        setActivityTitle(R.string.Podcast_1604926405_7ac87c934f_activity_title);

        ViewStub controlsStub = (ViewStub) findViewById(R.id.music_controls);
        if (controlsStub != null) {
            // The music_controls stub is filled with episode_controls; with NO_ID as inflated id
            // the inflated view keeps the id from its own layout.
            controlsStub.setLayoutResource(R.layout.episode_controls);
            controlsStub.setInflatedId(View.NO_ID);
            View view = controlsStub.inflate();
            // If nothing was inflated the stub is hidden.
            if (view == null) {
                controlsStub.setVisibility(View.GONE);
            }
        }

        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            playButton.setOnClickListener(playClickListener);
            // Play, pause and the buttons container all open the same context menu.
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

        // Finds this podcast's position in the activity list for later title lookups.
        if (selectedIndex == -1) {
            selectedIndex = ActivityUtils.indexOfActivityClass(this, Podcast_1604926405_7ac87c934f.class.getName());
        }

        if (savedInstanceState != null) {
            // A saved "Track" index is restored before onStart runs loadTrack for it.
            trackIndex = savedInstanceState.getInt("Track");
            if (playlist != null && trackIndex != -1) {
                loadTrack(trackIndex);
            }
        }

        if (playlist != null && trackIndex == -1) {
            Intent i = getIntent();
            if (i != null) {
                int idx = i.getIntExtra("TRACK_INDEX", -1);
                playlist = Podcast_1604926405_7ac87c934f_PlaylistManager.getCurrentPlaylist();
                loadTrack(idx);
            }
        }

        AdLoader.loadBanner(this, (LinearLayout) findViewById(R.id.contentAdLayout));
        
        // Volume keys adjust the music stream while this screen is shown.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        // -1 makes applyTint take its colour from the toolbar theme.
        applyTint(-1);
    }

    /**
     * A trackColor of -1 leaves the backgrounds alone; adColor goes to applyTint, where -1 again
     * means the theme colour.
     */
    @Override
    protected final void applyColors(int trackColor, int adColor) {
        if (trackColor != -1) {
            headerColor = trackColor;
            LinearLayout controls = (LinearLayout) findViewById(R.id.music_controls);
            if (controls != null) {
                controls.setBackgroundColor(headerColor);
            }

            controls = (LinearLayout) findViewById(R.id.episode_header);
            if (controls != null) {
                controls.setBackgroundColor(headerColor);
            }
        }
        applyTint(adColor);
    }

    /**
     * Reported to the base class as a home activity.
     */
    @Override
    protected final boolean isHomeActivity() {
        return true;
    }
    
    /**
     * Stops the blink timer so it does not keep firing after the activity is gone.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (blinkTimer != null) {
            blinkTimer.stop();
        }
    }

    /**
     * Tears down what onStart set up: the cache service is released, both services unbound, the
     * three receivers unregistered, and cached views dropped for a fresh lookup.
     */
    @Override
    public void onStop() {
        super.onStop();

        AudioCacheService.release(this, audioCacheService);
        // audioBindRequested is included because a bind can be pending without a connection yet.
        if (audioBound || audioBindRequested) {
            unbindService(audioConnection);
            audioBound = false;
            audioBindRequested = false;
            audioService = null;
        }
        // cacheStarted is reset too, so the next onStart starts and binds the cache service again.
        if (cacheBound) {
            unbindService(cacheConnection);
            cacheBound = false;
            cacheStarted = false;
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

        // Cleared so the next lookup finds the views again.
        statusText = null;
        seekBar = null;
    }

    /**
     * Shared by all instances of this activity.
     */
    private static MivorioActivity.AdHelper adHelper = new MivorioActivity.AdHelper();
    @Override
    protected final boolean isAdEnabled() {
        // Ads are enabled when the helper reports true for the "none" key.
        if (adHelper.isEnabled(this, "none")) {
            return true;
        }
        return false;
    }

    /**
     * Picks the playlist and track, reads the player preference, binds both services, registers
     * the receivers, and finishes by setting up the seek bar.
     */
    @Override
    public void onStart() {
        super.onStart();

        // A playlist kept from earlier is reused; otherwise the playlist manager's current one is
        // taken.
        if (playlist == null) {
            playlist = Podcast_1604926405_7ac87c934f_PlaylistManager.getCurrentPlaylist();
        }
        if (playlist != null) {
            int idx = -1;
            // A track already chosen wins over the intent's TRACK_INDEX.
            if (trackIndex != -1) {
                idx = trackIndex;
                loadTrack(idx);
            } else {
                Intent i = getIntent();
                if (i != null) {
                    idx = i.getIntExtra("TRACK_INDEX", -1);
                    if (idx != -1) {
                        loadTrack(idx);
                    }
                }
            }
        }

        // Read on every start so a change made in the preferences screen takes effect on return.
        playerType = PodcastPreferences.getPlayerType(this);

        // The audio service is only bound here, with a START action; it is started later by
        // startAudioService when something is played.
        if (!audioBound && !audioBindRequested) {
            audioBindRequested = true;
            Intent intent = new Intent("com.mivorio.dev468896.app500418.audio.action.START", null, getApplicationContext(), AudioService.class);
            intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
            bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
        }

        // The cache service is both started and bound, with BIND_IMPORTANT raising its priority
        // while bound.
        if (!cacheBound && !cacheStarted) {
            cacheStarted = true;
            Intent intent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.START", null, getApplicationContext(), AudioCacheService.class);
            startService(intent);
            bindService(intent, cacheConnection, Context.BIND_AUTO_CREATE | Context.BIND_IMPORTANT);
        } else {
            // When already bound, the cache files are selected again because another screen may
            // have switched them.
            if (cacheBound && audioCacheService != null) {
                audioCacheService.mergeAndDelete("audio_cache.dat");
                audioCacheService.setCurrentFile("Podcast_1604926405_7ac87c934f_cache.dat");
            }
        }

        if (audioReceiver == null) {
            // Audio Service receiver
            IntentFilter intentFilter = new IntentFilter("com.mivorio.dev468896.app500418.broadcast.STATE_CHANGED");
            intentFilter.addAction("com.mivorio.dev468896.app500418.broadcast.NOW_PLAYING_TEXT_CHANGED");
            intentFilter.addAction("com.mivorio.dev468896.app500418.broadcast.POSITION_CHANGED");
            intentFilter.addAction("com.mivorio.dev468896.app500418.broadcast.TRACK_CHANGED");
            intentFilter.addAction("com.mivorio.dev468896.app500418.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);

            // Each receiver is registered only when its field is null, so repeated onStart calls
            // do not register it twice.
            audioReceiver = new AudioServiceReceiver();
            if (audioReceiver != null) {
                localBroadcastManager.registerReceiver(audioReceiver, intentFilter);
            }
        }

        if (fileDownloaderReceiver == null) {
            // File Downloader Receiver - Local
            IntentFilter intentFilter = new IntentFilter("com.mivorio.dev468896.app500418.FileDownloader.broadcast.DOWNLOADED");
            intentFilter.addAction("com.mivorio.dev468896.app500418.FileDownloader.broadcast.PROGRESS");
            intentFilter.addAction("com.mivorio.dev468896.app500418.FileDownloader.broadcast.CANCELLED");
            intentFilter.addAction("com.mivorio.dev468896.app500418.FileDownloader.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);

            // Listens on the local broadcast manager, so it hears this app's downloader
            // broadcasts.
            fileDownloaderReceiver = new FileDownloaderReceiver();
            if (fileDownloaderReceiver != null) {
                localBroadcastManager.registerReceiver(fileDownloaderReceiver, intentFilter);
            }
        }

        if (cacheReceiver == null) {
            // Audio Cache Service Receiver - Local
            IntentFilter intentFilter = new IntentFilter("com.mivorio.dev468896.app500418.AudioCache.broadcast.DOWNLOADED");
            intentFilter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.STATUS_CHANGE");
            intentFilter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.LOADED");
            intentFilter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.DOWNLOADING");
            intentFilter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.ALREADY_IN_CACHE");
            intentFilter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.DELETED");
            intentFilter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.CANCELLED");
            intentFilter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);

            // Handles the cache actions listed in the filter above.
            cacheReceiver = new AudioCacheServiceReceiver();
            if (cacheReceiver != null) {
                localBroadcastManager.registerReceiver(cacheReceiver, intentFilter);
            }
        }

        // Run last, after the track and services are set, although the services may still be
        // connecting.
        setupSeekBar();
    }

    /**
     * Saves trackIndex under "Track", the key onCreate reads back.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("Track", trackIndex);
    }

    @Override
    protected void onRestoreInstanceState(Bundle inState) {
        super.onRestoreInstanceState(inState);
    }
    
    @Override
    public void onResume() {
        super.onResume();
    }
    
    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onBackPressed() {
        // finish() runs before the default back handling.
        finish();
        super.onBackPressed();
    }

    /**
     * Re-targets the screen at a new intent; setIntent makes later getIntent calls see it.
     */
    @Override
    public void onNewIntent(Intent intent) {
        if (intent != null) {
            int idx = -1;
            setIntent(intent);
            // The playlist is replaced only when the manager has one.
            Playlist pl = Podcast_1604926405_7ac87c934f_PlaylistManager.getCurrentPlaylist();
            if (pl != null) {
                playlist = pl;
            }

            // A missing TRACK_INDEX (-1) keeps the current track on screen.
            idx = intent.getIntExtra("TRACK_INDEX", -1);
            if (idx != -1) {
                loadTrack(idx);
            }
        }
    }

    /**
     * Reacts to AudioService broadcasts: playback state, position, track change and errors.
     */
    public class AudioServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();

            if ("com.mivorio.dev468896.app500418.broadcast.STATE_CHANGED".equals(action)) {
                String status = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.STATE");
                int playerTypeValue = intent.getIntExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 0);
                AudioItem song = (AudioItem) intent.getParcelableExtra("com.mivorio.dev468896.app500418.extra.CURRENT_ITEM");

                // A state change affects this screen only when it is for player type 2, this track
                // is the playlist's current index, and the broadcast item is that current item.
                if (playerTypeValue == 2 && playlist != null) {
                    if (song != null && playlist.getCurrentIndex() == trackIndex) {
                        if (song.isSameAs(playlist.getCurrentItem())) {
                            // STATE must be a PlaybackState constant name; Enum.valueOf throws for
                            // null or any other string.
                            AudioService.PlaybackState state = AudioService.PlaybackState.valueOf(status);
                            // The button shown follows the state: pause while playing, play
                            // otherwise.
                            setPlayPauseVisible(state == AudioService.PlaybackState.Playing);

                            // The state handling below matches updateControls, but is driven by
                            // the broadcast state instead of asking the service.
                            if (state == AudioService.PlaybackState.Playing) {
                                setupSeekBar();
                                startBlink();

                                final String currUri = getCurrentUri();
                                CacheItem.CacheStatus cs = getCacheStatus(currUri, CacheItem.CacheStatus.PLAYING);
                                updateStatusText(cs);
                            } else if (state == AudioService.PlaybackState.Paused) {
                                // Paused stops the blinking time label and shows PAUSED.
                                stopBlink();
                                updateStatusText(CacheItem.CacheStatus.PAUSED);
                            } else if (state == AudioService.PlaybackState.Stopped) {
                                // Stopped resets the seek bar and falls back to STOPPED, shown as
                                // an empty status.
                                resetSeekBar();
                                startBlink();

                                final String currUri = getCurrentUri();
                                CacheItem.CacheStatus cs = getCacheStatus(currUri, CacheItem.CacheStatus.STOPPED);
                                updateStatusText(cs);
                            } else if (state == AudioService.PlaybackState.Preparing) {
                                // Preparing shows "buffering" only for an uncached downloadable
                                // item.
                                startBlink();
                                if (playlist != null) {
                                    AudioItem item = playlist.getItem(trackIndex);
                                    if (item != null) {
                                        if (item.isDownloadable() && (audioCacheService == null || !audioCacheService.isCached(item.uri))) {
                                            setStatusMessage(getString(R.string.buffering));
                                        }
                                    }
                                }
                            }

                            // "Go to current" is rechecked when playback starts.
                            if (AudioService.PlaybackState.valueOf(status) == AudioService.PlaybackState.Playing) {
                                updateGotoItem();
                            }
                            // Returning here skips the reset below, which is meant for other
                            // tracks.
                            return;
                        }
                    }
                }
                // Not our playlist/track, so reset the controls
                resetSeekBar();
                // With play showing and the time blinking, the controls look idle for this
                // episode.
                setPlayPauseVisible(false);
                startBlink();
            } else if ("com.mivorio.dev468896.app500418.broadcast.POSITION_CHANGED".equals(action)) {
                // A position broadcast moves the seek bar and is stored, but only for the episode
                // on screen.
                String track = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FILE");
                if (isCurrentTrack(track)) {
                    int progress = intent.getIntExtra("com.mivorio.dev468896.app500418.extra.SEEK_POSITION", 0);
                    if (getSeekBar() != null) {
                        seekBar.setProgress(progress);
                        setCurrentTime(FormatUtils.formatMilliseconds(progress));
                    }
                    if (audioCacheService != null) {
                        audioCacheService.setPosition(track, progress);
                    }
                }
            } else if ("com.mivorio.dev468896.app500418.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
            } else if ("com.mivorio.dev468896.app500418.broadcast.TRACK_CHANGED".equals(action)) {
                // When the service moves to another track of our playlist, the screen follows it.
                int index = intent.getIntExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", -1);
                if (index != trackIndex && isPlayingOurPlaylist()) {
                    loadTrack(index);
                }
            } else if ("com.mivorio.dev468896.app500418.broadcast.ERROR".equals(action)) {
                // Errors are shown only while the audio service is bound.
                if (audioService == null) {
                    return;
                }
                updateStatusText(CacheItem.CacheStatus.ERROR);
            }
        }
    }
}
