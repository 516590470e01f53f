package com.mivorio.dev468896.app500418;

import android.Manifest;
import android.app.Dialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.graphics.PorterDuff;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.telephony.TelephonyManager;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

/**
 * Receives clicks from the control bar buttons wired in onCreate, and row taps and context-menu
 * creation from the PlaylistAdapter2 it installs, so all three callback paths act on the same
 * playlist and service fields.
 */
public class Audio409693 extends MivorioActivity
        implements View.OnClickListener, PlaylistAdapter2.ItemClickListener, PlaylistAdapter2.ContextMenuListener {

    /**
     * Ids for the legacy managed dialogs: showDialog builds each one once in onCreateDialog and
     * refills it in onPrepareDialog every time it is shown, and removeDialog discards it so the
     * next showDialog builds it afresh.
     */
    private static final int DIALOG_TRACK_INFO = 2;
    private static final int DIALOG_PROGRESS = 3;

    /**
     * Static, so every instance shares it; isAdEnabled asks it whether ads are on for the "none"
     * key.
     */
    private static AdHelper adHelper = new AdHelper();

    /**
     * Assigned in onCreate before any binding or broadcast registration happens, which the
     * unchecked recyclerView.getAdapter() calls further down rely on.
     */
    protected RecyclerView recyclerView;
    protected LinearLayoutManager layoutManager;
    /**
     * While a storage-permission request or the write-settings screen is outstanding, these hold
     * the context-menu group (1 ringtone, 2 notification, 3 alarm) and the track index to act on;
     * -1 in either means nothing is pending. The group also serves as the permission request code,
     * which is how onRequestPermissionsResult knows which sound type to set.
     */
    private int pendingPermissionGroup = -1;
    private int pendingPermissionItem = -1;
    private PlayerType playerType = PlayerType.STREAM;

    /**
     * The list this screen shows and edits. It is null until onCreate builds it from the arrays or
     * a PLAYLIST_LOADED or PLAYLIST_EXPANDED broadcast supplies it. onServiceConnected may replace
     * it with the service's own object, after which both sides share one current index and state.
     */
    private Playlist playlist;
    private CacheSnapshot cacheSnapshot;
    /**
     * Tints for the control bar. applyTheme replaces both and derives the inactive one from the
     * active one. The shuffle and repeat icons take the inactive tint when off and the active tint
     * when on.
     */
    private int activeColor = 0xDFFFFFFF;
    private int inactiveColor = 0xDFFFFFFF;

    /**
     * Taken from a weak reference inside the binder, so it can be null even after a connection.
     * onServiceDisconnected clears only serviceBound and leaves this reference in place, and
     * onDestroy drops it.
     */
    private AudioService audioService;
    private boolean serviceBound = false;
    /**
     * Set once a bind has been issued, so onStart does not bind again after playTrack already did;
     * onStop resets it together with serviceBound.
     */
    private boolean bindRequested = false;
    /**
     * The last text passed to setTrackTitle, kept even when the title view is missing. It is saved
     * in the instance state and compared against the no_track string to decide whether a real
     * title is showing.
     */
    private String statusText;

    /**
     * Like audioService, read from a weak binder reference. It is non-null only between
     * onServiceConnected and onStop, and CacheSyncTask copies it once at the start of each run.
     */
    private AudioCacheService audioCacheService;
    private boolean cacheServiceBound;

    /**
     * All three receivers go through this one manager, so registration in onStart and removal in
     * onStop match.
     */
    private LocalBroadcastManager localBroadcastManager;
    private AudioServiceReceiver audioReceiver;
    private SetRingtoneReceiver ringtoneReceiver;
    private PlaylistManagerReceiver playlistReceiver;

    /**
     * Started each time the cache service connects and cancelled in onStop; onPostExecute checks
     * isCancelled, so a cancelled run never redraws the list.
     */
    private CacheSyncTask cacheSyncTask;
    /**
     * Content view of the track-info dialog, kept so onPrepareDialog can fill it and
     * onSaveInstanceState can read its scroll offset.
     */
    private View trackInfoView;
    /**
     * Created with the activity, on the main thread, so runnables posted to it from download and
     * metadata callbacks touch dialogs on the main thread.
     */
    private final Handler handler = new Handler();

    private ImageButton playButton;
    private ImageButton pauseButton;
    private SeekBar seekBar;
    private TextView currentTimeView;
    private TextView totalTimeView;
    private TextView trackTitleView;
    /**
     * Flipped by each blinkTimer tick, so the elapsed-time label alternates between visible and
     * invisible.
     */
    private boolean blinkVisible = false;

    /**
     * These gate the ringtone, notification, alarm and share entries of the context menu, and the
     * share item of the options menu. Nothing in this class changes them, so those entries appear
     * whenever their other conditions hold.
     */
    private boolean ringtoneEnabled = true;
    private boolean notificationEnabled = true;
    private boolean alarmEnabled = true;
    private boolean shareEnabled = true;
    private boolean shareMenuEnabled = true;

    /**
     * Reused by showToast, so a new message replaces the one on screen instead of queuing behind
     * it.
     */
    private Toast toast = null;
    /**
     * Background color of the control bar; applyColors sets it only when it gets a theme color
     * other than -1.
     */
    private int layoutBackground;

    /**
     * The refresh item of the options menu, or null when the menu has not been created yet or the
     * item was removed because no refresh is needed.
     */
    private MenuItem refreshMenuItem;
    /**
     * Records a request to show refresh progress that arrived before the options menu existed.
     * onCreateOptionsMenu replays it, and the saved instance state carries it across recreation.
     */
    private boolean startProgressWhenReady;
    /**
     * Whether the refresh item stays in the options menu; it is set only when the track arrays are
     * expandable.
     */
    private boolean needRefreshAction;

    /**
     * True when Playlist.isExpandable reports that the playlist manager must expand the track
     * arrays. It turns on loading in onCreate, saving in onStop and reloading in onRestart.
     */
    private boolean playlistExpandable;
    /**
     * Passed to ActivityUtils.getActivityTitle to name the app in share text when no track text is
     * available.
     */
    int selectedIndex = -1;

    /**
     * Set when the system retains data across a configuration change and cleared again in onPause.
     */
    private boolean retainedInstance;

    /**
     * Auto-play requests. autoPlayTrack comes from the AutoPlayTrack launch extra and names a
     * track index; autoPlayPending asks for the first track. Whichever of onServiceConnected or
     * setupAdapter runs with both the playlist and the service present consumes them, and
     * autoPlayTrack takes precedence.
     */
    private boolean autoPlayPending;
    private int autoPlayTrack = -1;
    /**
     * Rotation read from the default display at the end of onCreate; -1 until then.
     */
    private int displayRotation = -1;

    /**
     * State of the track-info dialog. These fields go into the instance state and are read back in
     * onCreate, so an open dialog can be refilled after recreation.
     */
    boolean showingTrackInfo;
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoDescription;
    String trackInfoYear;
    String trackInfoShoutcast;
    int trackInfoScrollY;
    /**
     * The track whose info is being fetched. It is set from the context-menu choice until the
     * fetch ends, fails or is cancelled, and it is saved as a parcelable so a recreated activity
     * can restart the fetch when the progress dialog is restored.
     */
    AudioItem pendingItem;
    /**
     * The running info task; the progress dialog's cancel or onDestroy cancels it, and
     * showTrackInfo clears it when a result arrives.
     */
    TrackInfoTask infoTask;
    /**
     * Uri of the last live stream whose metadata fetch failed or returned the empty result; the
     * next request for that uri skips the download and shows info without listener figures.
     * Volatile, so a write made in a download callback is seen by other threads.
     */
    volatile String lastBadHtml;

    private static boolean defaultFlag = true;

    /**
     * Paused-state indicator: each tick toggles the elapsed-time label, so it blinks until
     * stopBlinking stops the timer and leaves the label visible.
     */
    private BlinkTimer blinkTimer = new BlinkTimer(new Runnable() {
        @Override
        public void run() {
            if (currentTimeView != null) {
                currentTimeView.setVisibility(blinkVisible ? View.VISIBLE : View.INVISIBLE);
                blinkVisible = !blinkVisible;
            }
        }
    });

    /**
     * Refreshes the seek bar and elapsed time once a second. It reposts itself only while the
     * service reports playing, so polling ends by itself after a pause or stop, and
     * updatePlaybackUi starts it again. A position of -1 shows 0:00 in the label.
     */
    private Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            if (audioService != null && seekBar != null) {
                int position = audioService.getPosition();
                if (position != -1) {
                    seekBar.setProgress(position);
                    setCurrentTime(FormatUtils.formatMilliseconds(position));
                } else {
                    seekBar.setProgress(position);
                    setCurrentTime("0:00");
                }
                if (audioService.isPlaying())
                    seekBar.postDelayed(this, 1000);
            }
        }
    };

    /**
     * Connection for AudioService. On connect it redraws the controls first and restarts blinking
     * if the service is paused on this playlist. Then it reconciles the two playlists, runs any
     * pending auto-play and finally syncs the shuffle and repeat icons.
     */
    private ServiceConnection audioConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            // The binder holds only a weak reference, so get() can yield null; the steps below
            // check for that before using the service.
            audioService = (AudioService) ((WeakBinder) service).reference.get();
            serviceBound = true;

            updatePlaybackUi();

            if (audioService != null && isServicePlayingPlaylist()) {
                if (audioService.getState() == AudioService.PlaybackState.Paused) {
                    if (blinkTimer != null)
                        blinkTimer.start();
                }
            }

            // A service with an empty list is simply given this one. If the service already holds
            // the same playlist, the activity adopts the service's object so that the index and
            // state it shows are the service's, and the adapter is pointed at it. A different
            // playlist in the service is left alone.
            if (playlist != null && audioService != null) {
                Playlist servicePlaylist = audioService.getPlaylist();
                if (servicePlaylist == null || servicePlaylist.size() == 0) {
                    audioService.setPlaylist(playlist);
                    audioService.playerType = 0;
                    audioService.setAutoPlay(false);
                } else
                if (playlist.isSamePlaylist(servicePlaylist)) {
                    playlist = servicePlaylist;
                    audioService.playerType = 0;
                    audioService.setAutoPlay(false);
                    PlaylistAdapter2 adapter = (PlaylistAdapter2) recyclerView.getAdapter();
                    if (adapter != null)
                        adapter.setPlaylist(servicePlaylist);
                }

                // A requested track index wins over the general request for the first track, and
                // each request is cleared after one use, so a later reconnect does not start
                // playback again.
                if (autoPlayTrack >= 0) {
                    playTrack(autoPlayTrack);
                    autoPlayTrack = -1;
                    autoPlayPending = false;
                } else
                if (autoPlayPending) {
                    playTrack(0);
                    autoPlayPending = false;
                }
            }

            // The icons follow the saved modes even when no playlist exists yet.
            updateShuffleIcon(getShuffleMode());
            updateRepeatIcon(getRepeatMode());
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            // Only the flag is cleared; audioService keeps its last reference until onDestroy.
            serviceBound = false;
        }
    };

    /**
     * Connection for AudioCacheService. The mergeAndDelete call and the switch to this screen's
     * own cache file both happen before the sync task starts, so the task runs against the file
     * set here.
     */
    private ServiceConnection cacheConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            audioCacheService = (AudioCacheService) ((WeakBinder) service).reference.get();
            cacheServiceBound = true;

            audioCacheService.mergeAndDelete("audio_cache.dat");
            audioCacheService.setCurrentFile("Audio409693_cache.dat");
            cacheSyncTask = new CacheSyncTask();
            cacheSyncTask.execute();
        }

        // Clears the snapshot along with the flag; audioCacheService itself is cleared only in
        // onStop.
        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            cacheServiceBound = false;
            cacheSnapshot = null;
        }
    };

    /**
     * Counts the device as a phone unless TelephonyManager reports PHONE_TYPE_NONE, and also
     * answers true when no TelephonyManager is available. The result hides the ringtone menu entry
     * and blocks setting a ringtone.
     */
    private boolean hasCellularPhone() {
        TelephonyManager tm = (TelephonyManager)this.getSystemService(Context.TELEPHONY_SERVICE);
        if (tm != null) {
            switch (tm.getPhoneType()) {
                case TelephonyManager.PHONE_TYPE_NONE:
                    return false;
                default:
                    return true;
            }
        }

        return true;
    }

    /**
     * Only the fully mounted state counts; read-only or removed storage makes setSoundFromItem
     * refuse with a toast.
     */
    private static boolean isExternalStorageMounted() {
        String state = Environment.getExternalStorageState();
        return Environment.MEDIA_MOUNTED.equals(state);
    }

    /**
     * Expands the refresh item's action view to show that work is in progress. If the options menu
     * does not exist yet, startProgressWhenReady stays true, and onCreateOptionsMenu calls this
     * again once it has found refreshMenuItem.
     */
    private void collapseRefreshAction() {
        boolean isYetToStart = true;
        if (refreshMenuItem != null) {
            isYetToStart = false;
            MenuItemCompat.expandActionView(refreshMenuItem);
        }

        startProgressWhenReady = isYetToStart;
    }

    /**
     * Collapses the refresh item's action view and drops any pending request, so a later menu
     * creation does not show progress again.
     */
    private void expandRefreshAction() {
        if (refreshMenuItem != null) {
            MenuItemCompat.collapseActionView(refreshMenuItem);
        }

        startProgressWhenReady = false;
    }

    /**
     * Brings the control bar in line with the service. It looks the seek bar up again on every
     * call because onStop clears the field, and it does nothing when the layout has no seek bar.
     */
    private void updatePlaybackUi() {
        seekBar = (SeekBar) findViewById(R.id.seekbar);
        if (seekBar == null) {
            return;
        }

        // When the service is absent or busy with another playlist, the controls are reset to
        // idle, the title shows no_track and the rows are redrawn.
        boolean playlistIsPlaying = audioService != null && isServicePlayingPlaylist();
        if (!playlistIsPlaying) {
            seekBar.setEnabled(false);
            seekBar.setProgress(0);
            updatePlayPauseButtons(false);
            setCurrentTime("0:00");
            setTotalTime("0:00");
            setTrackTitle(getString(R.string.no_track));
            stopBlinking();
            RecyclerView.Adapter adapter = recyclerView.getAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
            return;
        }

        seekBar.setEnabled(true);
        // Duration and position are asked for only once the service reports the track prepared;
        // until then the bar is enabled but stays at zero.
        if (audioService.isPrepared()) {
            seekBar.setMax(audioService.getDuration());

            // The service's title replaces the current one only when no title has been shown or it
            // is the no_track string, so an error line set by a broadcast is not overwritten here.
            if (trackTitleView == null || statusText == null || statusText.equals(getString(R.string.no_track))) {
                setTrackTitle(audioService.getNowPlayingText());
            }

            int position = audioService.getPosition();
            String current;
            if (position != -1) {
                seekBar.setProgress(position);
                current = FormatUtils.formatMilliseconds(position);
            } else {
                current = "0:00";
                seekBar.setProgress(0);
            }
            setCurrentTime(current);

            String total;
            int duration = audioService.getDuration();
            if (duration != -1) {
                total = FormatUtils.formatMilliseconds(duration);
            } else {
                total = "0:00";
            }
            setTotalTime(total);
            // Starts the once-a-second updater, which stops by itself when playback stops.
            if (audioService.isPlaying())
                seekBar.postDelayed(progressUpdater, 1000);
        } else {
            seekBar.setProgress(0);
        }

        // A drag seeks only when it comes from the user and the service is playing this playlist;
        // the elapsed-time label follows the thumb in either case.
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser && audioService != null) {
                    if (isServicePlayingPlaylist())
                        audioService.seekTo(progress);
                    setCurrentTime(FormatUtils.formatMilliseconds(progress));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        // Runs last, so the buttons reflect the service even when the track is not yet prepared.
        updatePlayPauseButtons(audioService.isPlaying());
    }

    /**
     * The save intent carries only the action and the file name; the list itself travels through
     * the static setCurrentPlaylist slot, which must be filled before startService runs.
     */
    private void savePlaylist() {
        final Intent intent = new Intent("com.mivorio.dev468896.app500418.Audio409693.PlaylistManager.action.SAVE",
                null, this, Audio409693_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME", "Audio409693_playlist.json");
        Audio409693_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }

    /**
     * Stops the blink timer and leaves the label visible, whatever phase the blink was in.
     */
    private void stopBlinking() {
        if (blinkTimer != null && currentTimeView != null) {
            blinkTimer.stop();
            currentTimeView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Builds share text from a track. With a title, any present album, artist and year follow in
     * brackets separated by commas, so title Song, no album, artist Band and year 1999 give Song
     * (Band, 1999); a remote track also gets its uri after a space. Without a title the uri alone
     * is used. The text is always wrapped in the listening_to string, so even a null item yields
     * that string with an empty argument.
     */
    private String buildNowPlayingText(AudioItem item) {
        String text = "";
        if (item != null) {
            String title = item.title;
            if (title != null && title.length() > 0) {
                String album = item.album;
                String artist = item.artist;
                String year = item.year;
                boolean hasAlbum = album != null && album.length() > 0;
                boolean hasArtist = artist != null && artist.length() > 0;
                boolean hasYear = year != null && year.length() > 0;
                // Brackets appear only when at least one of the three parts is present, so a bare
                // title stays as it is.
                if (hasAlbum || hasArtist || hasYear) {
                    title += " (";
                    if (hasAlbum) {
                        title += album;
                        if (hasArtist)
                            title += ", " + artist;
                        if (hasYear)
                            title += ", " + year;
                    } else if (hasArtist) {
                        title += artist;
                        if (hasYear)
                            title += ", " + year;
                    } else if (hasYear) {
                        title += year;
                    }

                    title += ")";
                }

                // Remote tracks get their address appended after a space.
                if (item.isRemote()) {
                    if (title.length() > 0)
                        title += " ";
                    title += item.uri;
                }

                text = title;
            } else {
                // A track without a title falls back to its uri; with neither, the argument stays
                // empty.
                String fromUri = item.uri;
                if (fromUri != null && fromUri.length() > 0) {
                    text = item.uri;
                }
            }
        }

        String message = getString(R.string.listening_to, text);
        return message;
    }

    /**
     * Asks the playlist manager to load the list from the same file that savePlaylist writes, with
     * maxAgeMillis sent as its MAX_AGE_MILLISECS extra. The answer comes back as PLAYLIST_LOADED
     * or PLAYLIST_NOT_LOADED, and the latter leads to expandPlaylist.
     */
    private void loadPlaylist(long maxAgeMillis) {
        final Intent intent = new Intent("com.mivorio.dev468896.app500418.Audio409693.PlaylistManager.action.LOAD",
                null, this, Audio409693_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME", "Audio409693_playlist.json");
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
        startService(intent);
    }

    /**
     * False when the cache service is missing or the file name is empty; otherwise it asks the
     * cache service for the file's path and tests that the file exists.
     */
    private boolean cachedFileExists(AudioCacheService cache, String fileName) {
        return cache != null && fileName != null && fileName.length() > 0
                && new File(cache.getFilePath(fileName)).exists();
    }

    /**
     * True for any non-null uri other than the last failed one. With no failure recorded, every
     * non-null uri counts as different, and a null uri never does.
     */
    private boolean differsFromLastBad(String html) {
        return html != null && !html.equals(lastBadHtml);
    }

    /**
     * Fills the track-info fields from a track and an optional stream result. With a real result,
     * the title gets two line breaks followed by the stream's current song, and the stream block
     * gets five lines: on-air status, current and unique listeners, peak, maximum and bitrate. A
     * null or empty result leaves only the track title and an empty stream block. Artist, album
     * and year are always cleared, so those dialog sections stay hidden.
     */
    private void setTrackInfo(AudioItem item, DownloadResult result) {
        String shoutcastText;
        // The empty result is recognised by identity: only the instance that
        // DownloadResult.empty() returns counts as empty.
        if (result != null && result != DownloadResult.empty()) {
            String lf = System.getProperty("line.separator");
            if (result.getSongTitle().length() > 0)
                trackInfoTitle = item.title + lf + lf + result.getSongTitle();
            else
                trackInfoTitle = item.title;
            // A nonzero online value is shown as online.
            shoutcastText = getString(result.online != 0 ? R.string.metadata_status_online : R.string.metadata_status_offline) + lf +
                    getString(R.string.metadata_current_listeners, result.currentListeners, result.uniqueListeners) + lf +
                    getString(R.string.metadata_peak_listeners, result.peakListeners) + lf +
                    getString(R.string.metadata_max_listeners, result.maxListeners) + lf +
                    getString(R.string.metadata_bitrate, result.bitrate);
        } else {
            trackInfoTitle = item.title;
            shoutcastText = "";
        }

        trackInfoShoutcast = shoutcastText;
        trackInfoArtist = "";
        trackInfoAlbum = "";
        trackInfoYear = "";
        trackInfoDescription = item.description;
    }

    /**
     * Called from the download and metadata callbacks when info is ready. The task and item are
     * released at once. The dialog work is posted to the main-thread handler, where the progress
     * dialog is removed before the info dialog is shown scrolled to the top.
     */
    private void showTrackInfo(final AudioItem item, final DownloadResult result) {
        infoTask = null;
        pendingItem = null;
        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    removeDialog(DIALOG_PROGRESS);
                    setTrackInfo(item, result);
                    trackInfoScrollY = 0;
                    showingTrackInfo = true;
                    showDialog(DIALOG_TRACK_INFO);

                    differsFromLastBad(item.uri);
                }
            });
        }
    }

    /**
     * Shuffle on keeps the button's current drawable and only takes the active tint; sequential
     * and any other mode reset the drawable and use the inactive tint.
     */
    private void updateShuffleIcon(Playlist.ShuffleMode mode) {
        ImageButton button = (ImageButton) findViewById(R.id.indicator_shuffle);
        if (button == null)
            return;

        switch (mode) {
            case SEQUENTIAL:
                button.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
                button.setColorFilter(inactiveColor, PorterDuff.Mode.SRC_IN);
                break;
            case SHUFFLE:
                button.setColorFilter(activeColor, PorterDuff.Mode.SRC_IN);
                break;
            default:
                button.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
                button.setColorFilter(inactiveColor, PorterDuff.Mode.SRC_IN);
                break;
        }
    }

    /**
     * Applies a shuffle mode to the activity's list and to the service's list, redraws the icon,
     * persists the mode under PLAYLIST_MODE and shows the optional toast. Turning shuffle on
     * reshuffles the activity's list on every call.
     */
    private void setShuffleMode(Playlist.ShuffleMode mode, String toastText) {

        if (playlist != null) {
            playlist.shuffleMode = mode;
            if (mode == Playlist.ShuffleMode.SHUFFLE) {
                playlist.shuffle();
            }
        }

        // The service's list is reshuffled only when there is no activity list or hasSameOrder
        // reports that its order differs from the activity list just handled above.
        Playlist servicePlaylist = (audioService != null) ? audioService.getPlaylist() : null;
        if (servicePlaylist != null) {
            servicePlaylist.shuffleMode = mode;
            if (mode == Playlist.ShuffleMode.SHUFFLE) {
                if (playlist == null || !servicePlaylist.hasSameOrder(playlist))
                    servicePlaylist.shuffle();
            }
        }

        updateShuffleIcon(mode);

        // commit writes synchronously, so the new mode is stored before getShuffleMode reads it
        // again.
        SharedPreferences prefs = getPlayerPrefs();
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", mode.name());
                editor.commit();
            }
        }

        if (toastText != null && toastText.length() > 0) {
            showToast(toastText);
        }
    }

    /**
     * Each mode picks its own drawable. ONE_TRACK and ALL_TRACKS both end with the active tint
     * because the last setColorFilter call wins, while OFF and any other mode use the inactive
     * tint.
     */
    private void updateRepeatIcon(Playlist.RepeatMode mode) {
        ImageView imageView = (ImageView) findViewById(R.id.indicator_repeat);
        if (imageView == null)
            return;

        switch (mode) {
            case OFF:
                imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                imageView.setColorFilter(inactiveColor, PorterDuff.Mode.SRC_IN);
                break;
            case ONE_TRACK:
                imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_one_black_24dp));
                imageView.setColorFilter(activeColor, PorterDuff.Mode.SRC_IN);
                break;
            case ALL_TRACKS:
                imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                imageView.setColorFilter(ThemeUtils.resolveColor(this, R.attr.colorPrimary));
                imageView.setColorFilter(activeColor, PorterDuff.Mode.SRC_IN);
                break;
            default:
                imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                imageView.setColorFilter(inactiveColor, PorterDuff.Mode.SRC_IN);
                break;
        }
    }

    /**
     * Sets the repeat mode on the service and on the activity list separately, since they may be
     * different objects, then redraws the icon, persists the mode under REPEAT_MODE and shows the
     * optional toast.
     */
    private void setRepeatMode(Playlist.RepeatMode mode, String toastText) {

        if (audioService != null) {
            audioService.setRepeatMode(mode);
        }

        if (playlist != null) {
            playlist.repeatMode = mode;
        }

        updateRepeatIcon(mode);

        SharedPreferences prefs = getPlayerPrefs();
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", mode.name());
                editor.commit();
            }
        }

        if (toastText != null && toastText.length() > 0) {
            showToast(toastText);
        }
    }

    /**
     * One listener serves both buttons and tells them apart by its which argument; back or a tap
     * outside goes to cancelListener instead.
     */
    private void showConfirmDialog(String message, DialogInterface.OnClickListener listener,
                                   DialogInterface.OnCancelListener cancelListener) {
        new AlertDialog.Builder(this).setMessage(message).setPositiveButton(android.R.string.ok, listener).setNegativeButton(android.R.string.cancel, listener)
                .setOnCancelListener(cancelListener).create().show();
    }

    /**
     * The pause button shows only while the service is playing this playlist; in every other case
     * the play button shows. Both views are looked up lazily and cached.
     */
    private void updatePlayPauseButtons(boolean isPlaying) {
        boolean allowPlayButton = isPlaying && isServicePlayingPlaylist();
        if (playButton == null)
            playButton = (ImageButton) findViewById(R.id.play);
        if (playButton != null) {
            playButton.setVisibility(allowPlayButton ? View.GONE : View.VISIBLE);
        }

        if (pauseButton == null)
            pauseButton = (ImageButton) findViewById(R.id.pause);
        if (pauseButton != null) {
            pauseButton.setVisibility(allowPlayButton ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Second step of setting a sound, after write-settings access is settled. It records the
     * request; if storage permission is missing, it asks for it (first through an explanation
     * dialog when the system says one is due) and returns, and the grant then arrives in
     * onRequestPermissionsResult with the group as request code. With permission already granted,
     * it maps group 1, 2 or 3 to the ringtone, notification or alarm type, ignores other groups
     * and clears the request.
     */
    private void setSoundWithPermission(int group, final int item) {
        pendingPermissionGroup = group;
        pendingPermissionItem = item;

        String permission = Manifest.permission.WRITE_EXTERNAL_STORAGE;
        if (ContextCompat.checkSelfPermission(this, permission) !=
                PackageManager.PERMISSION_GRANTED) {
            // When OK is pressed, the dialog path reads the group back from the field; declining
            // or cancelling clears the pending request.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
                showConfirmDialog(getString(R.string.file_save_permission_request),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                switch (which) {
                                    case DialogInterface.BUTTON_POSITIVE:
                                        ActivityCompat.requestPermissions(Audio409693.this,
                                                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                                pendingPermissionGroup);
                                        break;
                                    case DialogInterface.BUTTON_NEGATIVE:
                                    default:
                                        pendingPermissionGroup = -1;
                                        pendingPermissionItem = -1;
                                }
                            }
                        },
                        new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                pendingPermissionGroup = -1;
                                pendingPermissionItem = -1;
                            }
                        });
            } else {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        group);
            }

            return;
        }

        // Only groups 1 to 3 do anything here; the pending fields are cleared afterwards either
        // way.
        switch (group) {
            case 1:
                setSoundFromItem(item, RingtoneManager.TYPE_RINGTONE);
                break;
            case 2:
                setSoundFromItem(item, RingtoneManager.TYPE_NOTIFICATION);
                break;
            case 3:
                setSoundFromItem(item, RingtoneManager.TYPE_ALARM);
        }

        pendingPermissionGroup = -1;
        pendingPermissionItem = -1;
    }

    /**
     * First step when the app may not change system settings. After confirmation it opens the
     * system's write-settings screen for this package with request code 50, and onActivityResult
     * resumes from the stored group and item.
     */
    private void requestWriteSettings(int group, final int item) {
        pendingPermissionGroup = group;
        pendingPermissionItem = item;

        showConfirmDialog(getString(R.string.write_settings_permission_request),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE:
                                Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                                intent.setData(Uri.parse("package:com.mivorio.dev468896.app500418"));
                                startActivityForResult(intent, 50);
                                break;
                            case DialogInterface.BUTTON_NEGATIVE:
                            default:
                                pendingPermissionGroup = -1;
                                pendingPermissionItem = -1;
                        }
                    }
                },

                new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        pendingPermissionGroup = -1;
                        pendingPermissionItem = -1;
                    }
                });
    }

    private void setTotalTime(String time) {
        if (totalTimeView == null)
            totalTimeView = (TextView) findViewById(R.id.time_total);
        if (totalTimeView != null)
            totalTimeView.setText(time);
    }

    /**
     * Checks, in order, for mounted storage, a playlist, a valid index, a track that is not a live
     * stream and, for ringtones, a phone, and ends with a long toast at the first failure. Only
     * then does it pass the track, the playlist's folder and the sound type to SetRingtoneService,
     * whose outcome is broadcast as RINGTONE_SET or ERROR.
     */
    private void setSoundFromItem(int item, int type) {
        if (!isExternalStorageMounted()) {
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, soundTypeName(type)),
                    Toast.LENGTH_LONG).show();
            return;
        }

        if (playlist == null) {
            Toast.makeText(Audio409693.this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            return;
        }

        AudioItem audioItem = playlist.isValidIndex(item) ? playlist.getItem(item) : null;
        if (audioItem == null) {
            Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
            return;
        }

        if (audioItem.type.isLiveStream()) {
            Toast.makeText(this, getString(R.string.unable_to_set_live_stream, soundTypeName(type)),
                    Toast.LENGTH_LONG).show();
            return;
        }

        if (!hasCellularPhone() && type == RingtoneManager.TYPE_RINGTONE) {
            Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
            return;
        }

        final Intent intent = new Intent(this, SetRingtoneService.class);
        intent.putExtra("com.mivorio.dev468896.app500418.SetRingtoneService.AUDIO_ITEM", audioItem);
        intent.putExtra("com.mivorio.dev468896.app500418.SetRingtoneService.AUDIO_FOLDER", playlist.folder);
        intent.putExtra("com.mivorio.dev468896.app500418.SetRingtoneService.RINGTONE_TYPE", type);
        startService(intent);
    }

    private void setCurrentTime(String time) {
        if (currentTimeView == null)
            currentTimeView = (TextView) findViewById(R.id.time_current);
        if (currentTimeView != null)
            currentTimeView.setText(time);
    }

    /**
     * Recomputes the active and inactive tints and applies them to the control bar. Play, pause,
     * previous, next, both time labels and the title take the active color; shuffle and repeat
     * start with the inactive color until updateShuffleIcon and updateRepeatIcon retint them.
     */
    private void applyTheme(int color) {

        // -1 means no text color was given; take it from the toolbar theme
        if (color == -1) {
            int styleId = ThemeUtils.getAttributeResourceId(this, R.attr.toolbar_theme);
            if (styleId != 0) {
                activeColor = ThemeUtils.getTextColor(ThemeUtils.getThemedContext(this, styleId));
            }
        } else {
            activeColor = color;
        }

        // The inactive tint starts equal to the active one and is replaced by the toolbar theme's
        // secondary color when that theme attribute resolves; a style id of 0 means it did not.
        inactiveColor = activeColor;
        int styleId = ThemeUtils.getAttributeResourceId(this, R.attr.toolbar_theme);
        if (styleId != 0) {
            inactiveColor = ThemeUtils.getSecondaryColor(ThemeUtils.getThemedContext(this, styleId), activeColor);
        }

        ImageView view = (ImageView) findViewById(R.id.play);
        if (view != null)
            view.setColorFilter(activeColor, PorterDuff.Mode.SRC_IN);

        view = (ImageView) findViewById(R.id.pause);
        if (view != null)
            view.setColorFilter(activeColor, PorterDuff.Mode.SRC_IN);

        TextView textView = (TextView) findViewById(R.id.track_title);
        if (textView != null)
            textView.setTextColor(activeColor);

        textView = (TextView) findViewById(R.id.time_current);
        if (textView != null)
            textView.setTextColor(activeColor);

        view = (ImageView) findViewById(R.id.prev);
        if (view != null)
            view.setColorFilter(activeColor, PorterDuff.Mode.SRC_IN);

        view = (ImageView) findViewById(R.id.next);
        if (view != null)
            view.setColorFilter(activeColor, PorterDuff.Mode.SRC_IN);

        view = (ImageView) findViewById(R.id.indicator_shuffle);
        if (view != null)
            view.setColorFilter(inactiveColor, PorterDuff.Mode.SRC_IN);

        view = (ImageView) findViewById(R.id.indicator_repeat);
        if (view != null)
            view.setColorFilter(inactiveColor, PorterDuff.Mode.SRC_IN);

        textView = (TextView) findViewById(R.id.time_total);
        if (textView != null)
            textView.setTextColor(activeColor);
    }

    private void setTrackTitle(String title) {
        // statusText is updated even when the view cannot be found, so saved state and the
        // no_track comparisons still see the latest text.
        statusText = title;
        if (trackTitleView == null)
            trackTitleView = (TextView) findViewById(R.id.track_title);

        if (trackTitleView != null)
            trackTitleView.setText(title);
    }

    /**
     * Starts a track by index. The activity list's current index is set first, then the track is
     * fetched through the adapter; if the adapter has no item there, nothing is sent but the index
     * change stays. The play request goes through startService so playback outlives the binding,
     * and the service is bound here if it is not yet, so onServiceConnected can redraw the
     * controls.
     */
    private void playTrack(int position) {
        if (playlist != null) {
            playlist.setCurrentIndex(position);
        }

        PlaylistAdapter2 adapter = (PlaylistAdapter2) recyclerView.getAdapter();
        AudioItem item = (adapter != null ? adapter.getItem(position) : null);
        if (item == null)
            return;

        if (audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.playerType = 0;
            audioService.setAutoPlay(false);

            Intent svcIntent = new Intent(audioService.getPlayAction(),
                    null, this, audioService.getClass());
            svcIntent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", position);
            startService(svcIntent);

            // Makes setTrackTitle look the view up again on the next update.
            trackTitleView = null;

            if (!serviceBound) {
                bindRequested = true;
                bindService(svcIntent, audioConnection, Context.BIND_AUTO_CREATE);
            } else {
                updatePlaybackUi();
            }
        }
    }

    /**
     * Maps a RingtoneManager type to its display name. Its callers here pass only the ringtone,
     * notification or alarm types; any other type throws.
     */
    private String soundTypeName(int type) {
        int id;
        switch (type) {
            case RingtoneManager.TYPE_RINGTONE:
                id = R.string.ringtone;
                break;
            case RingtoneManager.TYPE_NOTIFICATION:
                id = R.string.notification_sound;
                break;
            case RingtoneManager.TYPE_ALARM:
                id = R.string.alarm_sound;
                break;
            default:
                throw new IllegalArgumentException("Invalid type: " + String.valueOf(type));
        }

        return getString(id);
    }

    /**
     * Lower-cases the activity type, giving audio_event.
     */
    private static String eventName() {
        return "Audio".toLowerCase() + "_event";
    }

    @Override
    protected final String getActivityType() {
        return "Audio";
    }

    @Override
    protected final String getActivityTitle() {
        return getString(R.string.Audio409693_activity_title);
    }

    /**
     * Asks the shared AdHelper; loadAds then places a banner in contentAdLayout.
     */
    @Override
    protected final boolean isAdEnabled() {
        return adHelper.isEnabled(this, "none");
    }

    @Override
    protected final void setContentLayout() {
        setContentView(R.layout.audio_main);
    }

    @Override
    public final void loadAds() {
        super.loadAds();
        AdLoader.loadBanner(this, (LinearLayout) findViewById(R.id.contentAdLayout));
    }

    @Override
    protected final boolean isHomeActivity() {
        return false;
    }

    /**
     * A theme color of -1 leaves the control bar background as it is. The text color, including -1
     * for the toolbar default, always goes to applyTheme.
     */
    @Override
    protected final void applyColors(int themeColor, int textColor) {

        if (themeColor != -1) {
            layoutBackground = themeColor;
            LinearLayout controls = (LinearLayout) findViewById(R.id.music_controls);
            if (controls != null)
                controls.setBackgroundColor(layoutBackground);
        }

        applyTheme(textColor);
    }

    @Override
    public final String[] getActivityClasses() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    /**
     * Rebuilds the playlist from the resource arrays through the playlist manager. It places a
     * playlist built with this screen's id, modes and class name, but no tracks, in the manager's
     * static slot, passes the four array ids, asks for the result to be saved to the playlist file
     * and then shows refresh progress. The manager answers with PLAYLIST_EXPANDED, whose handler
     * stops the progress, or with ERROR.
     */
    private void expandPlaylist() {

        final Intent intent = new Intent("com.mivorio.dev468896.app500418.Audio409693.PlaylistManager.action.EXPAND",
                null, getApplicationContext(), Audio409693_PlaylistManager.class);

        Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
        expander.id = "Audio409693/playlist_80";
        expander.source = Playlist.PlaylistSource.AUTOMATIC;
        expander.shuffleMode = getShuffleMode();
        expander.repeatMode = getRepeatMode();
        expander.activityClassName = getClass().getName();
        Audio409693_PlaylistManager.setCurrentPlaylist(expander.build());

        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILES_RES_ID", R.array.Audio409693_track_files);
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio409693_track_titles);
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio409693_track_descriptions);
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio409693_track_types);
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME", "Audio409693_playlist.json");
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
        startService(intent);

        collapseRefreshAction();
    }

    /**
     * Installs the list adapter the first time and afterwards points it at the current playlist,
     * then restores the saved scroll position and handles auto-play. The adapter receives this
     * activity three times: as context, as row-click listener and as context-menu listener.
     */
    private void setupAdapter() {

        if (recyclerView == null)
            return;

        if (recyclerView.getAdapter() == null) {
            RecyclerView.Adapter adapter = new PlaylistAdapter2(this,
                    this, this, playlist, R.layout.audio_list_row_audio409693);
            recyclerView.setAdapter(adapter);
        } else {
            PlaylistAdapter2 adapter = (PlaylistAdapter2) recyclerView.getAdapter();
            if (adapter != null) {
                adapter.setPlaylist(playlist);
            }
        }

        restoreScrollPosition();

        // Auto-play needs both a playlist and the service; if either is missing, the requests wait
        // for onServiceConnected.
        if (playlist != null && audioService != null) {
            boolean servicePlayingPlaylist = true;
            if (autoPlayTrack >= 0) {
                Playlist servicePlaylist = audioService.getPlaylist();
                servicePlayingPlaylist = playlist.isSamePlaylist(servicePlaylist);
                // The requested track starts only when the service is stopped or paused on a
                // different playlist, so playback of something else, or a pause on this playlist,
                // is not interrupted. && binds tighter than ||, so this reads as stopped, or
                // paused and on another list.
                if (audioService.isStopped() || audioService.isPaused() && !servicePlayingPlaylist) {
                    playTrack(autoPlayTrack);
                }
                // The track request is dropped after one try even when no playback was started.
                autoPlayTrack = -1;
            } else {
                // Without a pending request there is nothing more to do.
                if (!autoPlayPending)
                    return;
                Playlist servicePlaylist = audioService.getPlaylist();
                servicePlayingPlaylist = playlist.isSamePlaylist(servicePlaylist);
                if (audioService.isStopped() || (audioService.isPaused() && !servicePlayingPlaylist)) {
                    playTrack(0);
                }
            }
            autoPlayPending = false;
        }
    }

    /**
     * One named preferences file holds the player's shuffle and repeat modes, separate from the
     * activity-private preferences that saveState and restoreScrollPosition use.
     */
    private SharedPreferences getPlayerPrefs() {
        SharedPreferences prefs = getSharedPreferences("com.mivorio.dev468896.app500418.AudioActivity",
                Context.MODE_PRIVATE);
        return prefs;
    }

    /**
     * The saved preference comes first. Because readSavedRepeatMode substitutes OFF when nothing
     * is stored, the playlist, service and OFF fallbacks are reached only when no preferences
     * object is returned.
     */
    private Playlist.RepeatMode getRepeatMode() {
        Playlist.RepeatMode mode = readSavedRepeatMode();
        if (mode == null) {
            if (playlist != null)
                mode = playlist.repeatMode;
            else if (audioService != null)
                mode = audioService.getRepeatMode();
            else
                mode = Playlist.RepeatMode.OFF;
        }

        return mode;
    }

    /**
     * Same order as getRepeatMode: the saved preference, which defaults to SEQUENTIAL, then the
     * playlist, the service and SEQUENTIAL.
     */
    private Playlist.ShuffleMode getShuffleMode() {
        Playlist.ShuffleMode mode = readSavedShuffleMode();
        if (mode == null) {
            if (playlist != null)
                mode = playlist.shuffleMode;
            else if (audioService != null)
                mode = audioService.getShuffleMode();
            else
                mode = Playlist.ShuffleMode.SEQUENTIAL;
        }

        return mode;
    }

    private Playlist.RepeatMode readSavedRepeatMode() {
        Playlist.RepeatMode mode = null;

        SharedPreferences prefs = getPlayerPrefs();
        if (prefs != null) {
            // valueOf throws IllegalArgumentException if the stored name is not a RepeatMode
            // constant; readSavedShuffleMode behaves the same way for ShuffleMode.
            mode = Playlist.RepeatMode.valueOf(prefs.getString("REPEAT_MODE", Playlist.RepeatMode.OFF.name()));
        }

        return mode;
    }

    private Playlist.ShuffleMode readSavedShuffleMode() {
        Playlist.ShuffleMode mode = null;

        SharedPreferences prefs = getPlayerPrefs();
        if (prefs != null) {
            mode = Playlist.ShuffleMode.valueOf(prefs.getString("PLAYLIST_MODE", Playlist.ShuffleMode.SEQUENTIAL.name()));
        }

        return mode;
    }

    /**
     * Scrolls to the first fully visible row that saveState recorded, or to row 0 when nothing was
     * saved.
     */
    private void restoreScrollPosition() {
        SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        if (prefs != null) {
            int position = prefs.getInt("listIndex", 0);

            if (layoutManager != null) {
                layoutManager.scrollToPosition(position);
            }
        }
    }

    private void saveState() {
        // Save position of first item that's completely visible in recycler view
        // and the playlist's player state and current track

        if (layoutManager == null)
            return;

        int index = layoutManager.findFirstCompletelyVisibleItemPosition();

        // No visible items means it's at the top
        if (index == RecyclerView.NO_POSITION)
            index = 0;

        SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putInt("listIndex", index);

                // The player state and current index are stored only when there is a playlist; the
                // scroll index is stored either way.
                if (playlist != null) {
                    editor.putString("playerState", playlist.state.name());
                    editor.putInt("currentTrack", playlist.getCurrentIndex());
                }

                editor.commit();
            }
        }
    }

    /**
     * The test used throughout to decide whether service state belongs on this screen: the service
     * must exist and hold the same playlist as the activity, as judged by isSamePlaylist.
     */
    private boolean isServicePlayingPlaylist() {
        return audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
    }

    /**
     * Before Android 6.0 (API 23) no special access was needed to write system settings, so this
     * answers true there.
     */
    private boolean canWriteSettings () {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return Settings.System.canWrite(this);
        } else {
            return true;
        }
    }

    /**
     * Request code 50 comes back from the write-settings screen that requestWriteSettings opened.
     * If access is now granted and a request is still stored, the flow continues with the
     * storage-permission step; otherwise the request is dropped. Only the current permission is
     * examined, not resultCode.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        switch (requestCode) {
            case 50:
                if (canWriteSettings()) {
                    if (pendingPermissionGroup != -1 && pendingPermissionItem != -1) {
                        setSoundWithPermission(pendingPermissionGroup, pendingPermissionItem);
                    }
                } else {
                    pendingPermissionGroup = -1;
                    pendingPermissionItem = -1;
                }
                break;
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onClick(View view) {

        if (view == null)
            return;

        int viewId = view.getId();

        // Play hands the activity's list to the service and, through startService, asks it to play
        // the list's current index, or 0 when there is no list.
        if (viewId == R.id.play) {

            if (audioService != null) {
                audioService.setPlaylist(playlist);
                audioService.playerType = 0;

                Intent svcIntent = new Intent(audioService.getPlayAction(),
                        null, this, audioService.getClass());
                svcIntent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", (playlist != null) ? playlist.getCurrentIndex() : 0);
                svcIntent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 0);
                startService(svcIntent);

                String eventName = eventName();

                String eventText = getString(R.string.Audio409693_activity_title);

            }
        } else if (viewId == R.id.pause) {

            if (audioService != null) {
                Intent svcIntent = new Intent(audioService.getPauseAction(),
                        null, this, audioService.getClass());
                startService(svcIntent);
            }
        } else if (viewId == R.id.stop) {

            if (audioService != null) {
                Intent svcIntent = new Intent(audioService.getStopAction(),
                        null, this, audioService.getClass());
                startService(svcIntent);
            }
        } else if (viewId == R.id.prev) {

            // Previous and next go to the service when it is playing this list. Otherwise they
            // only move the activity list's current index and redraw the rows, without starting
            // playback.
            if (isServicePlayingPlaylist()) {
                Intent svcIntent = new Intent(audioService.getPreviousAction(),
                        null, this, audioService.getClass());
                startService(svcIntent);
            } else {
                if (playlist != null) {
                    playlist.previous();
                    RecyclerView.Adapter adapter = recyclerView.getAdapter();
                    if (adapter != null)
                        adapter.notifyDataSetChanged();
                } else
                    Toast.makeText(Audio409693.this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else if (viewId == R.id.next) {

            if (isServicePlayingPlaylist()) {
                Intent svcIntent = new Intent(audioService.getNextAction(),
                        null, this, audioService.getClass());
                startService(svcIntent);
            } else {
                if (playlist != null) {
                    playlist.next(Playlist.AdvanceReason.MANUAL);
                    RecyclerView.Adapter adapter = recyclerView.getAdapter();
                    if (adapter != null)
                        adapter.notifyDataSetChanged();
                } else
                    Toast.makeText(Audio409693.this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else if (viewId == R.id.indicator_shuffle) {

            // Toggles between sequential and shuffle based on the saved mode and shows a toast for
            // the new one.
            Playlist.ShuffleMode mode = getShuffleMode();
            if (mode == Playlist.ShuffleMode.SEQUENTIAL) {
                setShuffleMode(Playlist.ShuffleMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
            } else {
                setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
            }
        } else if (viewId == R.id.indicator_repeat) {

            // Cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF, with a toast for each new mode.
            Playlist.RepeatMode mode = getRepeatMode();
            switch (mode) {
                case OFF:
                    setRepeatMode(Playlist.RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
                    break;
                case ONE_TRACK:
                    setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
                    break;
                case ALL_TRACKS:
                    setRepeatMode(Playlist.RepeatMode.OFF, getString(R.string.repeat_is_off));
                    break;
            }
        }
    }

    /**
     * Null or empty messages are ignored. The single toast is created with empty text on first use
     * and gets new text on each call.
     */
    private void showToast(String message) {
        if (message != null && message.length() > 0) {
            if (toast == null) {
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if (toast != null) {
                toast.setText(message);
                toast.show();
            }
        }
    }

    /**
     * Builds the per-track menu. Each entry's item id is the track index, and its group id names
     * the action that onContextItemSelected handles: 6 info, 1 ringtone, 2 notification, 3 alarm
     * and 4 share, plus the cache groups that AudioCacheService adds. A missing playlist or an
     * index outside it gives an empty menu.
     */
    @Override
    public final void onCreateItemContextMenu(ContextMenu menu, int index) {
        int groupId;

        if (playlist == null || !playlist.isValidIndex(index))
            return;

        AudioItem item = playlist.getItem(index);
        if (item != null) {
            menu.setHeaderTitle(item.title);
            groupId = 6;
            menu.add(groupId, index, Menu.NONE, R.string.audio_context_menu_track_info);
        } else {
            menu.setHeaderTitle(R.string.audio_context_menu_title);
        }

        // Ringtone is offered only on devices that report a phone type.
        if (ringtoneEnabled && hasCellularPhone()) {
            groupId = 1;
            menu.add(groupId, index, Menu.NONE, R.string.audio_context_menu_ringtone);
        }

        if (notificationEnabled) {
            groupId = 2;
            menu.add(groupId, index, Menu.NONE, R.string.audio_context_menu_notification_sound);
        }

        if (alarmEnabled) {
            groupId = 3;
            menu.add(groupId, index, Menu.NONE, R.string.audio_context_menu_alarm_sound);
        }

        // Cache actions (groups 11, 12, 13 and 19 of onContextItemSelected) for downloadable tracks.
        if (item != null && item.isDownloadable() && !item.type.isLiveStream()) {
            AudioCacheService.addCacheActions(menu, index, item, audioCacheService, 11, 12, 13, 19);
        }

        if (shareEnabled) {
            groupId = 4;
            menu.add(groupId, index, Menu.NONE, R.string.audio_context_menu_share);
        }
    }

    /**
     * Reads the track index from the item id and the action from the group id. Unknown groups go
     * to the superclass, and every handled group returns true.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        final int index = item.getItemId();

        // An item id of -1 does not refer to a track; leave it to the superclass
        if (index == -1) {
            return super.onContextItemSelected(item);
        }

        String text;
        Intent mailIntent;
        Intent intent = null;

        switch (item.getGroupId()) {
            case 1:
                if (ringtoneEnabled) {
                    // Each sound entry checks write-settings access first: with it, the
                    // storage-permission step runs at once; without it, the system settings screen
                    // opens and onActivityResult continues later.
                    if (canWriteSettings())
                        setSoundWithPermission(1, index);
                    else
                        requestWriteSettings(1, index);
                }
                break;
            case 2:
                if (notificationEnabled) {
                    if (canWriteSettings())
                        setSoundWithPermission(2, index);
                    else
                        requestWriteSettings(2, index);
                }
                break;
            case 3:
                if (alarmEnabled) {
                    if (canWriteSettings())
                        setSoundWithPermission(3, index);
                    else
                        requestWriteSettings(3, index);
                }
                break;
            case 6:
                if (playlist != null) {
                    AudioItem track = playlist.getItem(index);
                    if (track != null) {

                        // onPrepareDialog for the progress dialog reads pendingItem to start the
                        // fetch, so it must be set before showDialog.
                        pendingItem = track;
                        showDialog(DIALOG_PROGRESS);
                    }
                }
                break;
            // Shares the track's now-playing text as plain text through an ACTION_SEND intent,
            // falling back to the app name in listening_to when the text is empty.
            case 4:
                if (shareEnabled) {
                    if (playlist == null) {
                        Toast.makeText(Audio409693.this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    } else {
                        AudioItem trackItem = playlist.getItem(index);
                        if (trackItem != null) {
                            String trackText = buildNowPlayingText(trackItem);
                            if (trackText.length() == 0) {
                                String appName = ActivityUtils.getActivityTitle(this, selectedIndex);
                                trackText = getString(R.string.listening_to, appName);
                            }
                            mailIntent = new Intent(Intent.ACTION_SEND);
                            mailIntent.setType("text/plain");
                            mailIntent.putExtra(Intent.EXTRA_TEXT, trackText);
                            startActivity(mailIntent);
                        } else {
                            Toast.makeText(Audio409693.this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                        }
                    }
                }
                break;
            // Download and play: builds a play intent for AudioService with the track index,
            // player type 0, the playlist id, the manager's action prefix, the title and a
            // PendingIntent that reloads the playlist file. It wraps that intent in a
            // PendingIntent and passes it to the cache download as the autoplay intent. When the
            // cache service is not bound, the same request goes out as a DOWNLOAD intent with
            // AUTOPLAY set.
            case 11:
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(index);
                    if (audioItem != null && audioItem.isDownloadable() && !audioItem.type.isLiveStream()) {
                        // RequestCodes.next gives each PendingIntent here its own request code;
                        // PendingIntents that differ only in extras and share a request code would
                        // match the same one.
                        int reqCode = RequestCodes.next();
                        Playlist currentList = playlist;
                        final String fromUri = audioItem.uri;
                        final String itemTitle = audioItem.title;
                        final Intent svcIntent = new Intent("com.mivorio.dev468896.app500418.audio.action.PLAY",
                                null, this, AudioService.class);
                        svcIntent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", index);
                        svcIntent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 0);
                        if (currentList != null)
                            svcIntent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYLIST_ID", currentList.id);
                        String prefix = Audio409693_PlaylistManager.getActionPrefix();
                        svcIntent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYLIST_MANAGER_PREFIX", prefix);
                        if (itemTitle != null && !itemTitle.isEmpty())
                            svcIntent.putExtra("com.mivorio.dev468896.app500418.extra.TITLE", itemTitle);
                        final Intent loadIntent = Audio409693_PlaylistManager.createLoadIntent(this, "Audio409693_playlist.json");
                        svcIntent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYLIST_LOAD_INTENT",
                                PendingIntent.getService(this, RequestCodes.next(),
                                        loadIntent, 0));
                        PendingIntent pendingIntent =
                                PendingIntent.getService(this, reqCode, svcIntent, 0);
                        if (pendingIntent != null) {
                            if (audioCacheService != null) {
                                audioCacheService.download(fromUri, false,
                                        true, pendingIntent);
                            } else {
                                final Intent cacheIntent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD",
                                        null, getApplicationContext(), AudioCacheService.class);
                                cacheIntent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", fromUri);
                                cacheIntent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY", true);
                                cacheIntent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY_INTENT", pendingIntent);
                                startService(cacheIntent);
                            }

                            eventName();

                            text = getString(R.string.Audio409693_activity_title);
                        } else {
                            Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
                        }
                    }
                }
                break;
            // Download only, without autoplay; when the cache service is not bound, a DOWNLOAD
            // intent reaches it instead.
            case 12:
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(index);
                    if (audioItem != null && audioItem.isDownloadable() && !audioItem.type.isLiveStream()) {
                        if (audioCacheService != null) {
                            audioCacheService.download(audioItem.uri, false);
                        } else {
                            final Intent cacheIntent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD",
                                    null, getApplicationContext(), AudioCacheService.class);
                            cacheIntent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", audioItem.uri);
                            cacheIntent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY", false);
                            startService(cacheIntent);
                        }
                    }
                }
                break;
            // Cancel needs the bound cache service; without it nothing happens.
            case 13:
                if (playlist != null && audioCacheService != null) {
                    AudioItem audioItem = playlist.getItem(index);
                    if (audioItem != null) {
                        audioCacheService.cancelDownload(audioItem.uri);
                    }
                }
                break;
            // Both groups start the track the same way a row tap does.
            case 14:
            case 15:
                playTrack(index);

                eventName();

                text = getString(R.string.Audio409693_activity_title);

                break;
            // Pause and stop act only when the chosen row is the track the service is currently
            // playing from this list; the intent is sent after the switch.
            case 16:
                boolean isCurrentTrack = audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(index);
                if (isCurrentTrack) {
                    audioService.playerType = 0;
                    audioService.setAutoPlay(false);
                    intent = new Intent(audioService.getPauseAction(),
                            null, this, audioService.getClass());
                }
                break;
            case 17:
                isCurrentTrack = audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(index);
                if (isCurrentTrack) {
                    audioService.playerType = 0;
                    audioService.setAutoPlay(false);
                    intent = new Intent(audioService.getStopAction(),
                            null, this, audioService.getClass());
                }
                break;
            // Rewind: for the current track the service seeks to 0, and whenever the cache is
            // bound its saved position for the track's uri is reset to 0. The rows are redrawn
            // only if one of these happened.
            case 18:
                if (audioService != null && playlist != null) {
                    boolean refresh = false;
                    isCurrentTrack = playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(index);
                    if (isCurrentTrack) {
                        audioService.playerType = 0;
                        audioService.setAutoPlay(false);
                        audioService.seekTo(0);
                        if (audioCacheService != null)
                            audioCacheService.setPosition(playlist.getUri(index), 0);
                        refresh = true;
                    } else {
                        if (audioCacheService != null) {
                            audioCacheService.setPosition(playlist.getUri(index), 0);
                            refresh = true;
                        }
                    }

                    if (refresh) {
                        RecyclerView.Adapter adapter = recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
                break;
            // Deletes the cached copy, directly or through a DELETE intent when the cache service
            // is not bound.
            case 19:
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(index);
                    if (audioItem != null) {
                        if (audioCacheService != null) {
                            audioCacheService.delete(audioItem.uri);
                        } else {
                            final Intent cacheIntent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DELETE",
                                    null, getApplicationContext(), AudioCacheService.class);
                            cacheIntent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", audioItem.uri);
                            startService(cacheIntent);
                        }
                    }
                }
                break;
            default:
                return super.onContextItemSelected(item);
        }

        // Only the pause and stop groups set intent.
        if (intent != null)
            startService(intent);

        return true;
    }

    @Override
    public final void onItemClick(int position) {
        // Negative positions are ignored.
        if (position < 0)
            return;

        playTrack(position);

        final String eventName = eventName();

        final String eventText = getString(R.string.Audio409693_activity_title);
    }

    /**
     * Sets up the screen in this order: base setup, control bar inflation and click wiring, the
     * list, restored dialog and menu state, the launch intent's auto-play request, the playlist
     * itself, then volume keys, ads, display rotation and colors.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        localBroadcastManager = LocalBroadcastManager.getInstance(this);

        setActivityTitle(R.string.Audio409693_activity_title);

        ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
        if (stub != null) {
            stub.setLayoutResource(R.layout.music_controls);
            // An inflated id of -1 (View.NO_ID) lets the inflated root keep the id its layout
            // gives it.
            stub.setInflatedId(-1);
            View controls = stub.inflate();
            if (controls == null)
                stub.setVisibility(View.GONE);
        }

        playButton = (ImageButton) findViewById(R.id.play);
        if (playButton != null)
            playButton.setOnClickListener(this);
        pauseButton = (ImageButton) findViewById(R.id.pause);
        if (pauseButton != null)
            pauseButton.setOnClickListener(this);

        ImageButton button = (ImageButton) findViewById(R.id.prev);
        if (button != null)
            button.setOnClickListener(this);

        button = (ImageButton) findViewById(R.id.next);
        if (button != null)
            button.setOnClickListener(this);

        button = (ImageButton) findViewById(R.id.indicator_shuffle);
        if (button != null)
            button.setOnClickListener(this);

        button = (ImageButton) findViewById(R.id.indicator_repeat);
        if (button != null)
            button.setOnClickListener(this);

        recyclerView = (RecyclerView) findViewById(R.id.recycler);
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        boolean gettingTrackInfo = false;
        // Restores dialog, title and refresh state after recreation. A saved pendingItem means an
        // info fetch was under way, and onPrepareDialog starts it again when the progress dialog
        // is restored.
        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            // The key must match the one written in onSaveInstanceState.
            lastBadHtml = savedInstanceState.getString("LastBad7Html");
            pendingItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
            gettingTrackInfo = pendingItem != null;
            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            statusText = savedInstanceState.getString("StatusText");
            if (statusText != null)
                setTrackTitle(statusText);
            startProgressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }

        Intent intent = getIntent();
        // Launch extras are read only on a fresh start, so a recreated activity does not auto-play
        // again.
        if ((intent != null) && (savedInstanceState == null)) {
            autoPlayTrack = intent.getIntExtra("AutoPlayTrack", -1);
            intent.getBooleanExtra("fromNotification", false);
        }

        autoPlayPending = false;
        // If the manager is idle, an expandable list is loaded from the saved file with a maximum
        // age of one day, or 0 while track info is shown or being fetched, and a fixed list is
        // built here from the four arrays and installed at once. If the manager is busy, its
        // result arrives later as a broadcast, so this only marks the refresh action and shows
        // progress during an expansion.
        if (!Audio409693_PlaylistManager.isLoadingOrExpanding(this)) {
            playlistExpandable = Playlist.isExpandable(this,
                    R.array.Audio409693_track_types, R.array.Audio409693_track_files);
            if (playlistExpandable) {
                needRefreshAction = true;
                loadPlaylist(!showingTrackInfo && !gettingTrackInfo ?
                        TimeUnit.DAYS.toMillis(1) : 0);
            } else {
                Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
                expander.id = "Audio409693/playlist_80";
                expander = expander.addTracks(this,
                        R.array.Audio409693_track_files, R.array.Audio409693_track_titles,
                        R.array.Audio409693_track_descriptions, R.array.Audio409693_track_types);
                expander.source = Playlist.PlaylistSource.AUTOMATIC;
                expander.shuffleMode = getShuffleMode();
                expander.repeatMode = getRepeatMode();
                expander.activityClassName = getClass().getName();
                playlist = expander.build();
                setupAdapter();
            }
        } else {
            if (savedInstanceState == null) {
                playlistExpandable = Playlist.isExpandable(this,
                        R.array.Audio409693_track_types, R.array.Audio409693_track_files);
                if (playlistExpandable) {
                    needRefreshAction = true;
                }
            }

            if (Audio409693_PlaylistManager.isExpanding(this)) {
                collapseRefreshAction();
            }
        }

        // Volume keys on this screen control the music stream.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        LinearLayout container = (LinearLayout) findViewById(R.id.contentAdLayout);
        AdLoader.loadBanner(this, container);

        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        if (display != null) {
            displayRotation = display.getRotation();
        }

        // Runs last, after the control bar has been inflated, so every view it tints exists; -1
        // selects the toolbar theme's text color.
        applyTheme(-1);
    }

    /**
     * Builds each of the two managed dialogs once per removeDialog; onPrepareDialog fills in their
     * content.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch (id) {
            case DIALOG_TRACK_INFO:
                trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
                dialog = new AlertDialog.Builder(this).setCancelable(true).setView(trackInfoView).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        // OK and cancel both clear showingTrackInfo, so the dialog is neither
                        // refilled nor saved as open.
                        showingTrackInfo = false;
                    }
                }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialogInterface) {
                        showingTrackInfo = false;
                    }
                }).create();
                break;
            case DIALOG_PROGRESS:
                ProgressDialog progressDialog = new ProgressDialog(this);
                dialog = progressDialog;
                progressDialog.setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                // Cancelling stops the running task and drops the item; if no task is running,
                // nothing is reset.
                progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialogInterface) {
                        if (infoTask != null) {
                            infoTask.cancel(true);
                            infoTask = null;
                            pendingItem = null;
                            removeDialog(DIALOG_PROGRESS);
                        }
                    }
                });
                break;
            default:
                dialog = super.onCreateDialog(id);
                break;
        }
        return dialog;
    }

    /**
     * Share is pinned to the action bar when enabled. The refresh item is kept only when a refresh
     * action is needed, and a progress request recorded before the menu existed is replayed here.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.audio_list_options_menu, menu);

        if (shareMenuEnabled) {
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

        if (needRefreshAction) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (startProgressWhenReady)
                collapseRefreshAction();
        } else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }

        return super.createOptionsMenu(inflater, menu);
    }

    /**
     * Cancels any info fetch and stops the blink timer, so no callback or tick outlives the
     * activity.
     */
    @Override
    public void onDestroy() {

        if (infoTask != null) {
            infoTask.cancel(true);
            infoTask = null;
        }
        pendingItem = null;
        audioService = null;
        if (blinkTimer != null)
            blinkTimer.stop();
        super.onDestroy();
    }

    /**
     * intercepted decides whether the superclass also gets the item: it does for the shuffle
     * items, for the repeat items when there is no playlist, and for unknown ids.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean intercepted = true;

        switch (item.getItemId()) {

            case R.id.goto_current_track:

                intercepted = true;
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                break;

            // Share prefers the service's text when a track is prepared: the now-playing title
            // inside listening_to unless it is the no_track string, plus a remote track's uri.
            // Otherwise the activity list's current track is used, and with no text at all the app
            // name goes into listening_to.
            case R.id.share:
                String trackText = "";
                String statusText;
                if (audioService != null && audioService.isPrepared()) {
                    String title = audioService.getNowPlayingText();
                    statusText = "";
                    if (title != null && title.length() > 0 && !title.equals(getString(R.string.no_track))) {
                        statusText = getString(R.string.listening_to, title);
                    }

                    AudioItem track = audioService.getCurrentItem();
                    if (track != null && track.isRemote()) {
                        if (statusText.length() > 0)
                            statusText += " ";
                        statusText += track.uri;
                    }

                    trackText = statusText;
                } else {
                    if (playlist != null && playlist.getCurrentIndex() != -1)
                        trackText = buildNowPlayingText(playlist.getCurrentItem());
                }

                String shareText = trackText;
                if (trackText.length() == 0) {
                    String appName = ActivityUtils.getActivityTitle(this, selectedIndex);
                    shareText = getString(R.string.listening_to, appName);
                }

                Intent mailIntent = new Intent(Intent.ACTION_SEND);
                mailIntent.setType("text/plain");
                mailIntent.putExtra(Intent.EXTRA_TEXT, shareText);
                startActivity(mailIntent);
                break;

            case R.id.shuffle_mode_on:
                setShuffleMode(Playlist.ShuffleMode.SHUFFLE, null);
                intercepted = false;
                break;

            case R.id.shuffle_mode_off:
                setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, null);
                intercepted = false;
                break;

            case R.id.repeat_mode_off:
                if (playlist != null)
                    setRepeatMode(Playlist.RepeatMode.OFF, null);
                else
                    intercepted = false;
                break;

            case R.id.repeat_mode_single:
                if (playlist != null)
                    setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
                else
                    intercepted = false;
                break;

            case R.id.repeat_mode_all:
                if (playlist != null)
                    setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
                else
                    intercepted = false;
                break;
            // Saves the scroll position first, so that setupAdapter's restoreScrollPosition
            // returns to the same row once the expanded list arrives.
            case R.id.refresh:
                saveState();
                expandPlaylist();
                String eventName = eventName();

                String eventText = getString(R.string.Audio409693_activity_title);

                break;

            case R.id.stop:
                if (audioService != null) {
                    Intent stopIntent = new Intent(audioService.getStopAction(),
                            null, this, audioService.getClass());
                    startService(stopIntent);
                }
                break;
            default:
                intercepted = false;
                break;
        }

        return intercepted || super.onOptionsItemSelected(item);
    }

    /**
     * Saves the scroll position and player state whenever the screen leaves the foreground.
     */
    @Override
    public void onPause() {
        super.onPause();
        saveState();
        retainedInstance = false;
    }

    /**
     * Runs on every showDialog, including when the system restores managed dialogs after
     * recreation. For track info it fills each section from the stored fields; for the progress
     * dialog it starts fetching info for pendingItem.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);

        if (id == DIALOG_TRACK_INFO) {

            // Skipped when the dialog is no longer meant to be open or its view has not been
            // created.
            if (!showingTrackInfo || trackInfoView == null) {
                return;
            }

            TextView textView;
            View headingView;
            View lineView;

            // A missing title shows the track_has_no_title string.
            textView = (TextView) trackInfoView.findViewById(R.id.title_text);
            if (textView != null)
                textView.setText((trackInfoTitle != null && trackInfoTitle.length() > 0) ?
                        trackInfoTitle : getString(R.string.track_has_no_title));

            // Each optional section shows its heading, divider line and text together when its
            // value is non-empty, and hides all three otherwise.
            headingView = trackInfoView.findViewById(R.id.artist_heading);
            lineView = trackInfoView.findViewById(R.id.artist_line);
            textView = (TextView) trackInfoView.findViewById(R.id.artist_text);
            if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                if (headingView != null)
                    headingView.setVisibility(View.VISIBLE);
                if (lineView != null)
                    lineView.setVisibility(View.VISIBLE);
                if (textView != null) {
                    textView.setText(trackInfoArtist);
                    textView.setVisibility(View.VISIBLE);
                }
            } else {
                if (headingView != null)
                    headingView.setVisibility(View.GONE);
                if (lineView != null)
                    lineView.setVisibility(View.GONE);
                if (textView != null)
                    textView.setVisibility(View.GONE);
            }

            headingView = trackInfoView.findViewById(R.id.album_heading);
            lineView = trackInfoView.findViewById(R.id.album_line);
            textView = (TextView) trackInfoView.findViewById(R.id.album_text);
            if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                if (headingView != null)
                    headingView.setVisibility(View.VISIBLE);
                if (lineView != null)
                    lineView.setVisibility(View.VISIBLE);
                if (textView != null) {
                    textView.setText(trackInfoAlbum);
                    textView.setVisibility(View.VISIBLE);
                }
            } else {
                if (headingView != null)
                    headingView.setVisibility(View.GONE);
                if (lineView != null)
                    lineView.setVisibility(View.GONE);
                if (textView != null)
                    textView.setVisibility(View.GONE);
            }

            headingView = trackInfoView.findViewById(R.id.year_heading);
            lineView = trackInfoView.findViewById(R.id.year_line);
            textView = (TextView) trackInfoView.findViewById(R.id.year_text);
            if (trackInfoYear != null && trackInfoYear.length() > 0) {
                if (headingView != null)
                    headingView.setVisibility(View.VISIBLE);
                if (lineView != null)
                    lineView.setVisibility(View.VISIBLE);
                if (textView != null) {
                    textView.setText(trackInfoYear);
                    textView.setVisibility(View.VISIBLE);
                }
            } else {
                if (headingView != null)
                    headingView.setVisibility(View.GONE);
                if (lineView != null)
                    lineView.setVisibility(View.GONE);
                if (textView != null)
                    textView.setVisibility(View.GONE);
            }

            headingView = trackInfoView.findViewById(R.id.shoutcast_heading);
            lineView = trackInfoView.findViewById(R.id.shoutcast_line);
            textView = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
            if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                if (headingView != null)
                    headingView.setVisibility(View.VISIBLE);
                if (lineView != null)
                    lineView.setVisibility(View.VISIBLE);
                if (textView != null) {
                    textView.setText(trackInfoShoutcast);
                    textView.setVisibility(View.VISIBLE);
                }
            } else {
                if (headingView != null)
                    headingView.setVisibility(View.GONE);
                if (lineView != null)
                    lineView.setVisibility(View.GONE);
                if (textView != null)
                    textView.setVisibility(View.GONE);
            }

            headingView = trackInfoView.findViewById(R.id.description_heading);
            lineView = trackInfoView.findViewById(R.id.description_line);
            textView = (TextView) trackInfoView.findViewById(R.id.description_text);
            if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                if (headingView != null)
                    headingView.setVisibility(View.VISIBLE);
                if (lineView != null)
                    lineView.setVisibility(View.VISIBLE);
                if (textView != null) {
                    textView.setText(trackInfoDescription);
                    textView.setVisibility(View.VISIBLE);

                    // The saved scroll offset is restored only when a description is shown.
                    final ScrollView scroll = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                    if (scroll != null) {
                        // post() ensures view is laid out and will scroll to desired position
                        scroll.post(new Runnable() {
                            @Override
                            public void run() {
                                scroll.scrollTo(0, trackInfoScrollY);
                            }
                        });
                    }
                }
            } else {
                if (headingView != null)
                    headingView.setVisibility(View.GONE);
                if (lineView != null)
                    lineView.setVisibility(View.GONE);
                if (textView != null)
                    textView.setVisibility(View.GONE);
            }
        } else if (id == DIALOG_PROGRESS) {

            // Without an item, as when the fetch had already ended before a recreation, the dialog
            // removes itself; the removal is posted so it runs after the current show completes.
            final AudioItem item = pendingItem;
            if (item == null) {
                if (handler != null) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            removeDialog(DIALOG_PROGRESS);
                        }
                    });
                }
                return;
            }

            // Live streams are queried with Downloader for listener figures unless this uri failed
            // last time, in which case the info appears at once without them.
            if (item.type.isLiveStream()) {
                if (differsFromLastBad(item.uri)) {
                    pendingItem = item;
                    Downloader.DownloadListener2 callback = new Downloader.DownloadListener2() {
                        @Override
                        public void onDownloadComplete(DownloadResult result) {
                            // A null or empty result is remembered as a failure but still shown,
                            // with the track title only.
                            if (result == null || result == DownloadResult.empty()) {
                                lastBadHtml = item.uri;
                            }
                            showTrackInfo(item, result);
                        }

                        // On error no info dialog appears: the uri is remembered, the item dropped
                        // and the progress dialog removed.
                        @Override
                        public void onDownloadError(String streamUri, int code) {
                            lastBadHtml = item.uri;
                            pendingItem = null;
                            if (handler != null) {
                                handler.post(new Runnable() {
                                    public void run() {
                                        removeDialog(DIALOG_PROGRESS);
                                    }
                                });
                            }
                        }
                    };

                    Downloader downloader = new Downloader(callback);
                    infoTask = downloader;
                    downloader.execute(new String[]{item.uri});
                } else {
                    showTrackInfo(item, DownloadResult.empty());
                }
                return;
            }

            // Other tracks go through a metadata task whose callback shows the dialog from the
            // track alone.
            pendingItem = item;
            MetadataListener callback = new MetadataListener() {
                @Override
                public void onMetadataLoaded(TrackInfo metadata) {
                    // The tags are not shown: setTrackInfo clears artist, album and year.
                    showTrackInfo(item, DownloadResult.empty());
                }
            };
            // Assets are opened as file descriptors under the playlist's folder when one is set,
            // so folder music and uri a.mp3 give music/a.mp3. openFd throws for a missing or
            // compressed asset, which clears the task and closes the progress dialog.
            if (item.isAsset()) {
                AssetInfoTask task = new AssetInfoTask(callback);
                infoTask = task;
                try {
                    String filename = item.uri;
                    String audioFolder = playlist != null ? playlist.folder : null;
                    if (audioFolder != null && !"".equals(audioFolder))
                        filename = audioFolder + "/" + item.uri;
                    AssetFileDescriptor afd = getAssets().openFd(filename);
                    task.execute(new AssetFileDescriptor[]{afd});
                } catch (IOException e) {
                    e.printStackTrace();
                    infoTask = null;
                    pendingItem = null;
                    if (handler != null) {
                        handler.post(new Runnable() {
                            public void run() {
                                removeDialog(DIALOG_PROGRESS);
                            }
                        });
                    }
                }
                return;
            }

            // Any other track is read by its uri.
            MetadataLoadTask task = new MetadataLoadTask(callback);
            infoTask = task;
            task.execute(new String[]{item.uri});
        }
    }

    /**
     * Checks the submenu entries that match the current shuffle and repeat modes each time the
     * menu is shown; any repeat mode other than ONE_TRACK or ALL_TRACKS checks the off entry.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem item = menu.findItem(R.id.shuffle_mode);
        if (item != null) {
            SubMenu submenu = item.getSubMenu();
            if (submenu != null) {
                Playlist.ShuffleMode mode = getShuffleMode();
                int id = (mode == Playlist.ShuffleMode.SEQUENTIAL) ?
                        R.id.shuffle_mode_off : R.id.shuffle_mode_on;
                item = submenu.findItem(id);
                if (item != null)
                    item.setChecked(true);
            }
        }

        item = menu.findItem(R.id.repeat_mode);
        if (item != null) {
            SubMenu submenu = item.getSubMenu();
            if (submenu != null) {
                int id = R.id.repeat_mode_off;
                Playlist.RepeatMode mode = getRepeatMode();
                switch (mode) {
                    case ONE_TRACK:
                        id = R.id.repeat_mode_single;
                        break;
                    case ALL_TRACKS:
                        id = R.id.repeat_mode_all;
                        break;
                }
                item = submenu.findItem(id);
                if (item != null)
                    item.setChecked(true);
            }
        }

        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * The request codes here are the sound groups that setSoundWithPermission passed. A grant goes
     * straight to setSoundFromItem with the stored item, a denial does nothing more, and every
     * path clears the request at the end.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        switch (requestCode) {
            case 1:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    setSoundFromItem(pendingPermissionItem, RingtoneManager.TYPE_RINGTONE);
                }
                break;
            case 2:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    setSoundFromItem(pendingPermissionItem, RingtoneManager.TYPE_NOTIFICATION);
                }
                break;
            case 3:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    setSoundFromItem(pendingPermissionItem, RingtoneManager.TYPE_ALARM);
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }

        pendingPermissionGroup = -1;
        pendingPermissionItem = -1;
    }

    /**
     * Applies only to expandable lists. When the screen comes back, an EXPANDED status from the
     * manager triggers another expansion, a SAVED status triggers a reload with a one-day maximum
     * age, and other statuses do nothing.
     */
    @Override
    protected void onRestart() {
        super.onRestart();

        if (!playlistExpandable)
            return;

        AdLoader.reset();
        PlaylistStatus status = Audio409693_PlaylistManager.readStatus(this);
        if (status == PlaylistStatus.EXPANDED) {
            expandPlaylist();
            return;
        }

        if (status == PlaylistStatus.SAVED) {
            loadPlaylist(TimeUnit.DAYS.toMillis(1));
        }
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
    public Object onRetainCustomNonConfigurationInstance() {
        // Marks that the system is keeping data across a configuration change; onPause clears the
        // flag again.
        retainedInstance = true;
        return super.onRetainCustomNonConfigurationInstance();
    }

    /**
     * Saves everything that onCreate restores. The scroll offset is read from the dialog, and
     * written, only while the info dialog is open.
     */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);

        if (pendingItem != null)
            savedInstanceState.putParcelable("GettingTrackInfo", pendingItem);
        // The key matches the one read in onCreate.
        savedInstanceState.putString("LastBad7Html", lastBadHtml);
        savedInstanceState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        if (showingTrackInfo && trackInfoView != null) {
            View scrollView = trackInfoView.findViewById(R.id.scrollview);
            if (scrollView != null) {
                trackInfoScrollY = scrollView.getScrollY();
                savedInstanceState.putInt("TrackInfoScrollY", trackInfoScrollY);
            }
        }

        savedInstanceState.putString("TrackInfoTitle", trackInfoTitle);
        savedInstanceState.putString("TrackInfoAlbum", trackInfoAlbum);
        savedInstanceState.putString("TrackInfoArtist", trackInfoArtist);
        savedInstanceState.putString("TrackInfoYear", trackInfoYear);
        savedInstanceState.putString("TrackInfoShoutcast", trackInfoShoutcast);
        savedInstanceState.putString("TrackInfoDescription", trackInfoDescription);
        savedInstanceState.putBoolean("StartProgressWhenActionReady", startProgressWhenReady);
        savedInstanceState.putBoolean("NeedRefreshAction", needRefreshAction);
        savedInstanceState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        savedInstanceState.putString("StatusText", statusText);
    }

    /**
     * Binds the playback service with a START action and player type 0, starts and binds the cache
     * service, registers the three receivers and redraws the controls. Binding and registration
     * are skipped when the flags or receiver fields show they were already done.
     */
    @Override
    public void onStart() {
        super.onStart();

        playerType = PodcastPreferences.getPlayerType(this);

        if (!serviceBound && !bindRequested) {
            bindRequested = true;
            Intent intent = new Intent("com.mivorio.dev468896.app500418.audio.action.START", null, this, AudioService.class);
            intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 0);
            bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
        }

        if (!cacheServiceBound) {
            Intent cache = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.START", null,
                    getApplicationContext(), AudioCacheService.class);
            // Started as well as bound, so downloads go on after onStop unbinds it.
            startService(cache);
            bindService(cache, cacheConnection, Context.BIND_AUTO_CREATE);
        }

        // Playback broadcasts: state, now-playing text, position, track change and error.
        if (audioReceiver == null) {
            IntentFilter i = new IntentFilter("com.mivorio.dev468896.app500418.broadcast.STATE_CHANGED");
            i.addAction("com.mivorio.dev468896.app500418.broadcast.NOW_PLAYING_TEXT_CHANGED");
            i.addAction("com.mivorio.dev468896.app500418.broadcast.POSITION_CHANGED");
            i.addAction("com.mivorio.dev468896.app500418.broadcast.TRACK_CHANGED");
            i.addAction("com.mivorio.dev468896.app500418.broadcast.ERROR");
            i.addCategory(Intent.CATEGORY_DEFAULT);
            audioReceiver = new AudioServiceReceiver();
            if (audioReceiver != null) {
                localBroadcastManager.registerReceiver(audioReceiver, i);
            }
        }

        if (ringtoneReceiver == null) {
            IntentFilter i = new IntentFilter("com.mivorio.dev468896.app500418.SetRingtoneService.RINGTONE_SET");
            i.addAction("com.mivorio.dev468896.app500418.SetRingtoneService.ERROR");
            i.addCategory(Intent.CATEGORY_DEFAULT);
            ringtoneReceiver = new SetRingtoneReceiver();
            if (ringtoneReceiver != null) {
                localBroadcastManager.registerReceiver(ringtoneReceiver, i);
            }
        }

        if (playlistReceiver == null) {
            IntentFilter i = new IntentFilter("com.mivorio.dev468896.app500418.Audio409693.PlaylistManager.broadcast.PLAYLIST_LOADED");
            i.addAction("com.mivorio.dev468896.app500418.Audio409693.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            i.addAction("com.mivorio.dev468896.app500418.Audio409693.PlaylistManager.broadcast.PLAYLIST_SAVED");
            i.addAction("com.mivorio.dev468896.app500418.Audio409693.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            i.addAction("com.mivorio.dev468896.app500418.Audio409693.PlaylistManager.broadcast.ERROR");
            i.addCategory(Intent.CATEGORY_DEFAULT);
            playlistReceiver = new PlaylistManagerReceiver();
            if (playlistReceiver != null) {
                localBroadcastManager.registerReceiver(playlistReceiver, i);
            }
        }

        // With no service bound yet this shows idle controls; onServiceConnected redraws them once
        // the binding completes.
        updatePlaybackUi();
    }

    /**
     * Undoes onStart: saves an expandable list unless the manager is already saving or expanding,
     * cancels the sync task, unbinds both services, unregisters the receivers, drops the cached
     * seek bar and title views and clears refresh progress.
     */
    @Override
    public void onStop() {
        super.onStop();

        if (playlistExpandable && !Audio409693_PlaylistManager.isSavingOrExpanding(this))
            savePlaylist();

        if (cacheSyncTask != null) {
            cacheSyncTask.cancel(true);
            cacheSyncTask = null;
        }

        if (serviceBound) {
            unbindService(audioConnection);
            serviceBound = false;
            bindRequested = false;
        }

        if (cacheServiceBound) {
            // The cache service is released before unbinding, while the reference is still held.
            AudioCacheService.release(this, audioCacheService);
            unbindService(cacheConnection);
            cacheServiceBound = false;
            audioCacheService = null;
        }

        if (audioReceiver != null) {
            localBroadcastManager.unregisterReceiver(audioReceiver);
            audioReceiver = null;
        }

        if (ringtoneReceiver != null) {
            localBroadcastManager.unregisterReceiver(ringtoneReceiver);
            ringtoneReceiver = null;
        }

        if (playlistReceiver != null) {
            localBroadcastManager.unregisterReceiver(playlistReceiver);
            playlistReceiver = null;
        }

        // Both views are looked up again on the next update after onStart.
        trackTitleView = null;
        seekBar = null;

        expandRefreshAction();
    }

    @Override
    protected void onUserLeaveHint() {
    }

    /**
     * Applies playback broadcasts to the controls, but only while the service is playing this
     * screen's playlist; broadcasts about any other list are ignored.
     */
    public class AudioServiceReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if (!isServicePlayingPlaylist()) {
                // Not monitoring service
                return;
            }

            if ("com.mivorio.dev468896.app500418.broadcast.STATE_CHANGED".equals(action)) {
                String stateText = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.STATE");
                intent.getIntExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 0);

                // valueOf throws if the state extra is missing or is not a PlaybackState name.
                AudioService.PlaybackState state = AudioService.PlaybackState.valueOf(stateText);
                switch (state) {
                    // Preparing already shows the pause button and resets the bar and time;
                    // Playing redraws through updatePlaybackUi; Paused shows play and starts
                    // blinking; Stopped resets the bar and blanks a real title.
                    case Preparing:
                        if (audioService != null) {
                            setTrackTitle(audioService.getNowPlayingText());
                        }
                        updatePlayPauseButtons(true);
                        stopBlinking();
                        if (seekBar != null) {
                            seekBar.setProgress(0);
                        }
                        setCurrentTime("0:00");
                        break;

                    case Playing:
                        updatePlaybackUi();
                        updatePlayPauseButtons(true);
                        stopBlinking();
                        break;

                    case Paused:
                        updatePlayPauseButtons(false);
                        if (blinkTimer != null)
                            blinkTimer.start();
                        break;
                    case Stopped:
                        if (seekBar == null)
                            seekBar = (SeekBar) findViewById(R.id.seekbar);
                        if (seekBar != null) {
                            seekBar.setProgress(0);
                        }
                        setCurrentTime("0:00");
                        updatePlayPauseButtons(false);
                        stopBlinking();
                        if (statusText != null && !statusText.equals(getString(R.string.no_track))) {
                            setTrackTitle("");
                        }
                        break;
                    default:
                        break;
                }

                // The rows are redrawn after every state change.
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }

            } else if ("com.mivorio.dev468896.app500418.broadcast.POSITION_CHANGED".equals(action)) {
                if (seekBar != null) {
                    int position = intent.getIntExtra("com.mivorio.dev468896.app500418.extra.SEEK_POSITION", 0);
                    seekBar.setProgress(position);
                    setCurrentTime(FormatUtils.formatMilliseconds(position));
                }
            } else if ("com.mivorio.dev468896.app500418.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                // An empty text becomes the no_track string. A non-empty one is blanked while the
                // service is stopped and a real title is showing, matching the Stopped case above.
                String trackText = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.NOW_PLAYING_TEXT");
                if (trackText == null || trackText.length() == 0) {
                    trackText = getString(R.string.no_track);
                } else {
                    if (audioService != null && audioService.getState() == AudioService.PlaybackState.Stopped &&
                            statusText != null && !statusText.equals(getString(R.string.no_track)))
                        trackText = "";
                }

                setTrackTitle(trackText);
            } else if ("com.mivorio.dev468896.app500418.broadcast.TRACK_CHANGED".equals(action)) {

            } else if ("com.mivorio.dev468896.app500418.broadcast.ERROR".equals(action)) {
                // Errors replace the track title.
                String message = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.ERROR_MESSAGE");
                if (message != null) {
                    setTrackTitle(message);
                }
            }
        }
    }

    // Brings the cache states of the playlist's items in line with the files on disk and the player's state
    final class CacheSyncTask extends AsyncTask {

        Audio409693 activity;

        /**
         * Runs off the main thread and reads the activity's playlist and service fields. It
         * returns true when any cache entry changed, so onPostExecute can redraw the rows, and
         * false when there is no playlist or cache. The loops stop early once the task is
         * cancelled.
         */
        @Override
        protected final Object doInBackground(Object[] objects) {

            boolean refresh = false;
            // Both services are copied to locals once, so fields cleared in the meantime do not
            // change mid-loop.
            final AudioCacheService cache = audioCacheService;
            final AudioService audioService = Audio409693.this.audioService;
            if (playlist == null ||
                    cache == null)
                return refresh;

            boolean storageAvailable = StorageUtils.isStorageAvailable();
            boolean downloadAllowed = StorageUtils.isStreamAllowed();
            // With the playback service known, cache entries are also matched against what is
            // playing; without it, only the downloaded flags are reconciled.
            if (audioService != null) {
                boolean playlistPlaying = playlist.isSamePlaylist(audioService.getPlaylist());
                AudioItem current = (playlistPlaying) ? audioService.getCurrentItem() :
                        AudioItem.empty();

                int count = playlist.size();
                for (int i = 0; i < count && !isCancelled(); ++i) {
                    AudioItem item = playlist.getItem(i);
                    if (item == null)
                        continue;

                    String fromUri = item.uri;
                    boolean itemPlaying = item.isSameAs(current);
                    CacheItem.CacheStatus queueStatus;

                    // A downloaded entry loses its flag when its file is gone or storage is
                    // unavailable. An entry whose status is DOWNLOADED but whose flag is off gets
                    // the flag when the file exists, and falls back to NONE when it does not.
                    if (cache.contains(fromUri)) {
                        CacheItem cacheItem = cache.getCacheItem(fromUri);
                        if (cacheItem.downloaded) {
                            if (!(storageAvailable && cachedFileExists(cache, cacheItem.fileName))) {
                                cache.setDownloaded(fromUri, false);
                                refresh = true;
                            }
                        } else if (cacheItem.status == CacheItem.CacheStatus.DOWNLOADED) {
                            if (storageAvailable && cachedFileExists(cache, cacheItem.fileName)) {
                                cache.setDownloaded(fromUri, true);
                            } else {
                                cache.setStatus(fromUri, CacheItem.CacheStatus.NONE);
                            }
                            refresh = true;
                        }
                        queueStatus = cacheItem.status;

                        // Queued downloads are resumed when streaming is allowed, but only for
                        // downloadable tracks that are not live streams. PLAYING or STREAMING
                        // entries that are not the current track of this playlist are set to
                        // STOPPED.
                        if (downloadAllowed && queueStatus == CacheItem.CacheStatus.QUEUED) {
                            if (item.isDownloadable() && !item.type.isLiveStream()) {
                                cache.download(item.uri, false);
                            }
                        } else if (queueStatus == CacheItem.CacheStatus.PLAYING ||
                                queueStatus == CacheItem.CacheStatus.STREAMING) {
                            if (!playlistPlaying || !itemPlaying) {
                                cache.setStatus(fromUri, CacheItem.CacheStatus.STOPPED);
                                refresh = true;
                            }
                        }
                    }

                    // The current track's entry becomes STREAMING or PLAYING while the service
                    // plays and PAUSED while it is paused; in any other player state it is left
                    // alone. This runs even when the track has no cache entry.
                    if (playlistPlaying && itemPlaying) {
                        if (audioService.isPlaying()) {
                            queueStatus = audioService.isStreaming() ? CacheItem.CacheStatus.STREAMING : CacheItem.CacheStatus.PLAYING;
                        } else if (audioService.isPaused()) {
                            queueStatus = CacheItem.CacheStatus.PAUSED;
                        } else {
                            continue;
                        }

                        cache.setStatus(fromUri, queueStatus);
                        refresh = true;
                    }
                }
            } else {
                // Without the playback service only the file reconciliation runs, with the same
                // rules as above.
                int count = playlist.size();
                for (int i = 0; i < count && !isCancelled(); ++i) {
                    AudioItem item = playlist.getItem(i);
                    if (item == null)
                        continue;

                    String fromUri = item.uri;
                    if (cache.contains(fromUri)) {

                        CacheItem cacheItem = cache.getCacheItem(fromUri);
                        if (cacheItem.downloaded) {
                            if (storageAvailable && cachedFileExists(cache, cacheItem.fileName))
                                continue;
                            cache.setDownloaded(fromUri, false);
                        } else {
                            if (cacheItem.status != CacheItem.CacheStatus.DOWNLOADED)
                                continue;
                            if (storageAvailable && cachedFileExists(cache, cacheItem.fileName)) {
                                cache.setDownloaded(fromUri, true);
                            } else {
                                cache.setStatus(fromUri, CacheItem.CacheStatus.NONE);
                            }
                        }
                        refresh = true;
                    }
                }
            }

            return refresh;
        }

        @Override
        protected final void onCancelled() {
        }

        /**
         * Redraws the rows on the main thread when the run changed something and was not
         * cancelled.
         */
        @Override
        protected final void onPostExecute(Object result) {
            if (isCancelled())
                return;

            if ((Boolean)result && recyclerView != null) {

                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Hands a newly loaded or expanded list to the service while keeping playback where it is;
     * nothing happens without a service or a list.
     */
    private void mergePlaylist(Playlist newPlaylist) {
        if (audioService == null || newPlaylist == null)
            return;

        Playlist servicePlaylist = audioService.getPlaylist();
        if (servicePlaylist != null) {
            Playlist.prepare();
            // Both callers assign the new list to playlist before calling, so this compares the
            // service's list with the new list itself. When the service already holds that very
            // list, it keeps its own current index and only the player state is carried over.
            if (!servicePlaylist.matches((Object) playlist)) {
                // If the service holds a different playlist, it is left alone and the new list is
                // not handed over.
                if (!servicePlaylist.isSamePlaylist(newPlaylist))
                    return;

                // The service's index is kept when the new list has the same track at that
                // position. Otherwise the service's current track is searched for in the new list,
                // first as an item and then by uri: a service at index 3 on b.mp3 and a new list
                // with b.mp3 at position 5 put the new list at 5. If nothing matches, the new
                // list's index stays as it was.
                int serviceIndex = servicePlaylist.getCurrentIndex();
                if (serviceIndex == -1 ||
                        !AudioItem.areSame(newPlaylist.getItem(serviceIndex), audioService.getCurrentItem())) {

                    AudioItem item = audioService.getCurrentItem();
                    if (item != null) {
                        serviceIndex = newPlaylist.indexOf(item);
                        if (serviceIndex == -1)
                            serviceIndex = newPlaylist.indexOfUri(item.uri);
                    } else {
                        serviceIndex = -1;
                    }
                }

                if (newPlaylist.isValidIndex(serviceIndex)) {
                    newPlaylist.setCurrentIndex(serviceIndex);
                }
            }

            // The player state is carried over whenever the service already had a list.
            newPlaylist.state = audioService.getState();
        }

        // The list is handed over last, so the service sees it only after its index and state are
        // set.
        audioService.setPlaylist(newPlaylist);
        audioService.playerType = 0;
    }

    public class AudioCacheServiceReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

        }
    }

    public class SetRingtoneReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if ("com.mivorio.dev468896.app500418.SetRingtoneService.RINGTONE_SET".equals(action)) {

            } else if ("com.mivorio.dev468896.app500418.SetRingtoneService.ERROR".equals(action)) {

            }
        }
    }

    /**
     * Applies the playlist manager's results: LOADED and EXPANDED install the new list, NOT_LOADED
     * falls back to expanding from the arrays, and ERROR ends refresh progress when the expansion
     * failed.
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.mivorio.dev468896.app500418.Audio409693.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {

                // Worked out before playlist is replaced, because the comparison is with the old
                // list: true when the service has no list or holds the same one.
                boolean playlistIsServicePlaylist = audioService != null &&
                        (audioService.getPlaylist() == null || audioService.getPlaylist().isSamePlaylist(playlist));

                // The modes are read before the swap and copied onto the new list, so a loaded
                // file does not override the saved shuffle and repeat choices.
                Playlist.RepeatMode repeatMode = getRepeatMode();
                Playlist.ShuffleMode shuffleMode = getShuffleMode();
                Playlist newPlaylist = Audio409693_PlaylistManager.getCurrentPlaylist();
                if (newPlaylist != null) {
                    playlist = newPlaylist;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;
                    mergePlaylist(playlist);
                    setupAdapter();
                    updateShuffleIcon(getShuffleMode());
                    updateRepeatIcon(getRepeatMode());
                    // Only the LOADED path saves here; expandPlaylist already asked the manager to
                    // save an expanded list through SAVE_AFTER_EXPANDING.
                    savePlaylist();

                    // When the service was on the old list or had none, it is given the new list
                    // object as well.
                    if (playlistIsServicePlaylist) {
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 0;
                    }
                    updatePlaybackUi();

                    if (audioService != null && isServicePlayingPlaylist()) {
                        if (audioService.getState() == AudioService.PlaybackState.Paused) {
                            if (blinkTimer != null)
                                blinkTimer.start();
                        }
                    }
                }

            } else if ("com.mivorio.dev468896.app500418.Audio409693.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
                // A list that could not be loaded is rebuilt from the resource arrays.
                expandPlaylist();
            } else if ("com.mivorio.dev468896.app500418.Audio409693.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {

                boolean playlistIsServicePlaylist = audioService != null &&
                        (audioService.getPlaylist() == null || audioService.getPlaylist().isSamePlaylist(playlist));

                Playlist.RepeatMode repeatMode = getRepeatMode();
                Playlist.ShuffleMode shuffleMode = getShuffleMode();
                Playlist newPlaylist = Audio409693_PlaylistManager.getCurrentPlaylist();
                if (newPlaylist != null) {
                    playlist = newPlaylist;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;
                    mergePlaylist(playlist);
                    setupAdapter();
                    updateShuffleIcon(getShuffleMode());
                    updateRepeatIcon(getRepeatMode());

                    if (playlistIsServicePlaylist) {
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 0;
                    }
                }

                // Refresh progress ends whether or not a list arrived.
                expandRefreshAction();
            } else if ("com.mivorio.dev468896.app500418.Audio409693.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {

            } else if ("com.mivorio.dev468896.app500418.Audio409693.PlaylistManager.broadcast.ERROR".equals(action)) {
                String statusText = intent.getStringExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.STATUS");
                if (statusText == null)
                    return;

                // valueOf throws if the status is not a PlaylistStatus name; only ERROR_EXPANDING
                // has an effect.
                final PlaylistStatus status = PlaylistStatus.valueOf(statusText);
                switch (status) {
                    case ERROR_EXPANDING:
                        expandRefreshAction();
                        break;
                    default:
                        break;
                }
            }
        }
    }
}
