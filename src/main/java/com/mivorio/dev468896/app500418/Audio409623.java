/*
 * Shows a list of audio tracks in a RecyclerView, with a control bar of play, pause, previous,
 * next, shuffle and repeat, and plays them through a bound AudioService. The playlist is built
 * straight from array resources when those are not expandable. Otherwise
 * Audio409623_PlaylistManager loads, expands and saves it as a started service, reports back
 * through local broadcasts, and passes the Playlist object itself through its static
 * current-playlist slot. onStart binds the player and cache services and registers three local
 * receivers, and onStop saves, cancels the cache sync, unbinds and unregisters them again. Each
 * row's context menu can set the track as a ringtone, notification or alarm sound after two
 * permission steps, share it, show a track-info dialog filled by background tasks, or drive
 * AudioCacheService downloads. Shuffle and repeat modes are kept in shared preferences and copied
 * onto both the activity's playlist and the service's.
 */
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

/**
 * The activity is its own click listener for the control bar and its own context-menu and
 * item-click listener for the adapter, which is why refreshPlaylistAdapter passes this three
 * times.
 */
public class Audio409623 extends MivorioActivity implements View.OnClickListener, PlaylistAdapter2.ContextMenuListener, PlaylistAdapter2.ItemClickListener {
    private static boolean blinkHelper = true;
    /**
     * Static, so every instance shares one helper; isAdEnabled asks it with the placement name
     * "none".
     */
    private static MivorioActivity.AdHelper adHelper = new MivorioActivity.AdHelper();

    /**
     * Ids of the managed dialogs built in onCreateDialog and filled in onPrepareDialog.
     * DIALOG_WAIT_FOR_INFO shows a spinner while a background task fetches the data that
     * DIALOG_TRACK_INFO then displays.
     */
    private static final int DIALOG_TRACK_INFO = 2;
    private static final int DIALOG_WAIT_FOR_INFO = 3;
    /**
     * Request code used when the system write-settings screen is opened, and matched again in
     * onActivityResult to continue a pending set-as-sound action.
     */
    static final int REQUEST_CODE_WRITE_SETTINGS_PERMISSION = 50;

    private int backgroundColor;
    /**
     * Last text given to setTrackTitle. It is kept even when the title view is not found and is
     * saved across recreation, and several checks compare it with the no_track string to tell a
     * real title from the placeholder.
     */
    private String statusText;
    /**
     * Set from the binder in playerConnection and cleared only in onDestroy, so the field can
     * still hold the service after onStop has unbound it.
     */
    private AudioService audioService;
    private AudioServiceReceiver audioServiceReceiver;
    private boolean cacheServiceBound;
    /**
     * Held between cacheConnection connecting and onStop; while it is null, the download and
     * delete actions start AudioCacheService with an intent instead of calling it.
     */
    private AudioCacheService audioCacheService;
    private SetRingtoneReceiver setRingtoneReceiver;
    private PlaylistManagerReceiver playlistManagerReceiver;
    private LocalBroadcastManager broadcastManager;
    /**
     * Started each time the cache service connects and cancelled in onStop.
     */
    private PlaylistCacheSyncTask playlistSyncTask;
    /**
     * Inflated when DIALOG_TRACK_INFO is first created; onPrepareDialog fills it and
     * onSaveInstanceState reads its scroll offset.
     */
    private View trackInfoView;
    /**
     * Content of the track-info dialog. showTrackInfo or TrackInfoListener writes these fields
     * before calling showDialog, and onSaveInstanceState stores them so the dialog can be filled
     * again after recreation.
     */
    int trackInfoScrollY;
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Item whose info is being fetched. The context menu sets it before showing the wait dialog,
     * onPrepareDialog reads it to start the fetch, and it is saved in the bundle so onCreate can
     * tell that a fetch was under way.
     */
    AudioItem pendingTrackItem;
    /**
     * Running info task. The wait dialog's cancel listener and onDestroy cancel it, and the
     * listeners set it to null when a result arrives.
     */
    TrackInfoTask trackInfoTask;
    /**
     * Uri of the last live stream whose status download failed, set in
     * TrackInfoDownloadListener.onDownloadError and compared by isNewHtml; volatile makes a write
     * from any thread visible to later reads.
     */
    volatile String lastBadHtml;
    /**
     * True when Playlist.isExpandable says the track arrays must be expanded through the manager;
     * only then does onStop save the playlist and onRestart reload or expand it.
     */
    private boolean playlistExpandable;
    /**
     * When true, the first track is played once both the playlist and the service are present;
     * onCreate clears it and both playback entry points reset it after use.
     */
    private boolean autoPlayPending;
    private boolean inBackground;
    protected RecyclerView recyclerView;
    protected LinearLayoutManager layoutManager;
    /**
     * Refresh action item, kept only when needRefreshAction held at menu creation; null otherwise,
     * which makes the spinner calls fall back to progressPending.
     */
    private MenuItem refreshMenuItem;
    /**
     * Records that the spinner was asked for before the menu existed, so onCreateOptionsMenu can
     * start it; also saved across recreation.
     */
    private boolean progressPending;
    /**
     * Whether the options menu keeps the refresh item; true only for expandable playlists.
     */
    private boolean needRefreshAction;
    /**
     * True while the info dialog is open. The dialog's OK and cancel clear it, and onPrepareDialog
     * fills the dialog only while it holds.
     */
    boolean showingTrackInfo;
    private Playlist playlist;
    private CacheSnapshot trackInfoDialogState;
    private SeekBar seekBar;
    private TextView currentTimeView;
    private TextView totalTimeView;
    private TextView trackTitleView;
    private ImageButton playButton;
    private ImageButton pauseButton;
    /**
     * Passed to ActivityUtils.getActivityTitle to build the share text when no track text can be
     * had.
     */
    int selectedIndex = -1;
    /**
     * Menu group (1 ringtone, 2 notification, 3 alarm) and playlist row of a set-as-sound action
     * that waits on a permission; both go back to -1 once the action runs or is refused.
     */
    private int pendingPermissionGroup = -1;
    private int pendingPermissionItem = -1;
    private PlayerType streamType = PlayerType.STREAM;
    private Toast toast = null;
    /**
     * Tint values that applyThemeColors overwrites; when it is given -1 and the theme has no
     * toolbar_theme attribute, this initial value stays as the primary color.
     */
    private int primaryColor = -536870913;
    private int secondaryColor = -536870913;
    /**
     * serviceBound follows playerConnection; serviceBindRequested keeps onStart from binding a
     * second time while a bind is pending, and both are reset when onStop unbinds.
     */
    private boolean serviceBound = false;
    private boolean serviceBindRequested = false;
    /**
     * Feature switches checked both when the context menu is built and when an entry is chosen;
     * all start true and, being private, are not changed anywhere else in this class.
     */
    private boolean ringtoneEnabled = true;
    private boolean notificationEnabled = true;
    private boolean alarmEnabled = true;
    private boolean shareEnabled = true;
    private boolean shareMenuEnabled = true;
    private boolean blinkVisible = false;
    /**
     * Created with the activity, so it posts to the main thread; background callbacks use it for
     * dialog and view work.
     */
    private final Handler handler = new Handler();
    private int displayRotation = -1;
    /**
     * Row to play from the launching intent's AutoPlayTrack extra, -1 for none. It is consumed by
     * whichever comes first of the service connecting with a playlist present or
     * refreshPlaylistAdapter running with the service present.
     */
    private int autoPlayTrack = -1;

    /**
     * Connection to AudioService. The binder is unwrapped to the service object itself, so the
     * activity calls its getters and setters directly and uses intents only for transport actions.
     */
    private ServiceConnection playerConnection = new ServiceConnection() {
        @Override
        public final void onServiceConnected(ComponentName className, IBinder service) {
            // The cast assumes the bound service hands back a WeakBinder; the result may be null,
            // which the checks below allow for.
            audioService = (AudioService) ((WeakBinder) service).reference.get();
            serviceBound = true;
            // Runs before the playlist is reconciled below, so the controls first reflect the
            // activity's own playlist.
            updatePlaybackUi();

            // A service already paused on this playlist makes the elapsed time blink straight
            // away, as the Paused broadcast would.
            if (audioService != null && isPlayingCurrentPlaylist()
                    && audioService.getState() == AudioService.PlaybackState.Paused) {
                if (blinkTimer != null) {
                    blinkTimer.start();
                }
            }

            if (playlist != null && audioService != null) {
                Playlist servicePlaylist = audioService.getPlaylist();

                // A missing or empty service playlist is replaced by this one, while a non-empty
                // list that is a different playlist is left alone so its playback goes on.
                if (servicePlaylist != null && servicePlaylist.size() != 0) {
                    if (playlist.isSamePlaylist(servicePlaylist)) {
                        // Adopting the service's instance means the activity and the service share
                        // one Playlist object, with the service's order and current index, and the
                        // adapter is pointed at the same object.
                        playlist = servicePlaylist;
                        audioService.playerType = 0;
                        audioService.setAutoPlay(false);

                        PlaylistAdapter2 adapter = (PlaylistAdapter2) recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.setPlaylist(servicePlaylist);
                        }
                    }
                }
                else {
                    audioService.setPlaylist(playlist);
                    audioService.playerType = 0;
                    audioService.setAutoPlay(false);
                }

                // A row requested by the launching intent takes precedence over autoPlayPending,
                // and each is used only once here.
                if (autoPlayTrack >= 0) {
                    playTrack(autoPlayTrack);
                    autoPlayTrack = -1;
                    autoPlayPending = false;
                }
                else if (autoPlayPending) {
                    playTrack(0);
                    autoPlayPending = false;
                }
            }

            // Icons are refreshed after the reconcile because getShuffleMode and getRepeatMode
            // fall back to the playlist or the service when preferences give nothing.
            updateShuffleIcon(getShuffleMode());
            updateRepeatIcon(getRepeatMode());
        }

        @Override
        public final void onServiceDisconnected(ComponentName className) {
            serviceBound = false;
        }
    };

    /**
     * On connect, the two file calls run before PlaylistCacheSyncTask starts, so the task's
     * contains and getCacheItem lookups see the state they leave.
     */
    private ServiceConnection cacheConnection = new ServiceConnection() {
        @Override
        public final void onServiceConnected(ComponentName name, IBinder service) {
            audioCacheService = (AudioCacheService) ((WeakBinder) service).reference.get();
            cacheServiceBound = true;
            audioCacheService.mergeAndDelete("audio_cache.dat");
            audioCacheService.setCurrentFile("Audio409623_cache.dat");
            playlistSyncTask = new PlaylistCacheSyncTask();
            playlistSyncTask.execute();
        }

        @Override
        public final void onServiceDisconnected(ComponentName name) {
            // Only the flag is reset here; audioCacheService keeps its value until onStop clears
            // it.
            cacheServiceBound = false;
            trackInfoDialogState = null;
        }
    };

    // Makes the current time blink while playback is paused
    private BlinkTimer blinkTimer = new BlinkTimer(new Runnable() {
        @Override
        public final void run() {
            // A tick before the time view has been found does nothing and leaves blinkVisible
            // unchanged; showCurrentTimeView stops the timer and forces the view visible.
            if (currentTimeView != null) {
                currentTimeView.setVisibility(blinkVisible ? View.VISIBLE : View.INVISIBLE);
                blinkVisible = !blinkVisible;
            }
        }
    });

    /**
     * Refreshes the seek bar and elapsed time once a second. It reposts itself only while
     * isPlaying holds, so a pause ends the loop and updatePlaybackUi starts it again.
     */
    private Runnable progressUpdater = new Runnable() {
        @Override
        public final void run() {
            if (audioService != null && seekBar != null) {
                int position = audioService.getPosition();
                String timeValue;

                // -1 from getPosition is treated as no position and shown as 0:00.
                if (position != -1) {
                    seekBar.setProgress(position);
                    timeValue = FormatUtils.formatMilliseconds(position);
                }
                else {
                    seekBar.setProgress(position);
                    timeValue = "0:00";
                }

                setCurrentTimeText(timeValue);

                if (audioService.isPlaying()) {
                    // onStop sets seekBar to null, so a tick still queued after that returns at
                    // the first check.
                    seekBar.postDelayed(progressUpdater, 1000L);
                }
            }
        }
    };

    /**
     * A missing TelephonyManager counts as having telephony; only PHONE_TYPE_NONE returns false,
     * which hides the ringtone entry and refuses to set a ringtone.
     */
    private boolean hasTelephony() {
        TelephonyManager telephonyService = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        return telephonyService == null || telephonyService.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    /**
     * A read-only mount reports a state other than MEDIA_MOUNTED and so fails this test.
     */
    private static boolean isExternalStorageMounted() {
        String storageState = Environment.getExternalStorageState();
        return Environment.MEDIA_MOUNTED.equals(storageState);
    }

    /**
     * Only turns the spinner on, by expanding the refresh item's action view; stopRefreshIndicator
     * collapses it.
     */
    private void toggleRefreshIndicator() {
        if (null != refreshMenuItem) {
            MenuItemCompat.expandActionView(refreshMenuItem);
            progressPending = false;
        }
        else {
            // The menu isn't ready yet, so start the indicator once it is.
            progressPending = true;
        }
    }

    /**
     * progressPending is cleared even without a menu, so a spinner asked for earlier does not
     * start when the menu is later built.
     */
    private void stopRefreshIndicator() {
        if (null != refreshMenuItem) {
            MenuItemCompat.collapseActionView(refreshMenuItem);
        }
        progressPending = false;
    }

    /**
     * Brings the seek bar, times, title and play/pause buttons in line with the service. The seek
     * bar is looked up on every call because onStop drops it, and a layout without one ends the
     * method at once. When there is no service or it plays another playlist, the controls are
     * reset to an idle look.
     */
    private void updatePlaybackUi() {
        seekBar = (SeekBar) findViewById(R.id.seekbar);

        if (seekBar == null) {
            return;
        }

        if (audioService == null || !isPlayingCurrentPlaylist()) {
            seekBar.setEnabled(false);
            seekBar.setProgress(0);
            updatePlayPauseButtons(false);
            setCurrentTimeText("0:00");
            setTotalTimeText("0:00");
            setTrackTitle(getString(R.string.no_track));

            showCurrentTimeView();

            RecyclerView.Adapter adapter = recyclerView.getAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }

            return;
        }
        else {
            seekBar.setEnabled(true);
        }

        int position;
        int duration;
        String timeValue;

        // Until the player is prepared, neither position nor duration is read; the bar just goes
        // to 0.
        if (audioService.isPrepared()) {
            seekBar.setMax(audioService.getDuration());

            // The service's text replaces the shown title only when no title view is cached, no
            // title was set, or the no_track placeholder is showing; playTrack drops the cached
            // view to force this for a new track.
            if (trackTitleView == null || statusText == null || statusText.equals(getString(R.string.no_track))) {
                setTrackTitle(audioService.getNowPlayingText());
            }

            position = audioService.getPosition();

            if (position != -1) {
                seekBar.setProgress(position);
                timeValue = FormatUtils.formatMilliseconds(position);
            }
            else {
                seekBar.setProgress(0);
                timeValue = "0:00";
            }

            setCurrentTimeText(timeValue);

            duration = audioService.getDuration();

            if (duration != -1) {
                timeValue = FormatUtils.formatMilliseconds(duration);
            }
            else {
                timeValue = "0:00";
            }

            setTotalTimeText(timeValue);

            if (audioService.isPlaying()) {
                // Starts the once-a-second progressUpdater loop while playing.
                seekBar.postDelayed(progressUpdater, 1000L);
            }
        }
        else {
            seekBar.setProgress(0);
        }

        // A new listener is set on every call. Only user drags act: they seek only when this
        // playlist is playing, but the time label follows the thumb either way.
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser && audioService != null) {
                    if (isPlayingCurrentPlaylist()) {
                        audioService.seekTo(progress);
                    }
                    setCurrentTimeText(FormatUtils.formatMilliseconds(progress));
                }
            }

            @Override
            public final void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public final void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        // updatePlayPauseButtons also requires isPlayingCurrentPlaylist, so the pause button shows
        // only for this playlist.
        updatePlayPauseButtons(audioService.isPlaying());
    }

    /**
     * The playlist travels through the manager's shared static slot, not the intent, so
     * setCurrentPlaylist must run before startService.
     */
    private void savePlaylist() {
        Intent intent = new Intent("com.mivorio.dev468896.app500418.Audio409623.PlaylistManager.action.SAVE", null,
                this, Audio409623_PlaylistManager.class);
        // loadPlaylist, expandPlaylist and the download-and-play action use the same file name, so
        // all of them work on one saved playlist.
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME", "Audio409623_playlist.json");
        Audio409623_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }

    /**
     * Ends the blinking and leaves the time visible; used when playback starts or stops and when
     * the controls go idle.
     */
    private void showCurrentTimeView() {
        if (blinkTimer != null && currentTimeView != null) {
            blinkTimer.stop();
            currentTimeView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Builds share text from a row. Example: title "Song", artist "A", no album, year "1999" gives
     * "Song (A, 1999)"; with shouldShareUrl true the uri follows after a space. An empty title
     * falls back to the uri alone, and the result is always wrapped in the listening_to string,
     * even for a null item.
     */
    private String buildTrackTitle(AudioItem item) {
        String message = "";

        if (item != null) {
            String title = item.title;

            if (title != null && title.length() > 0) {
                String artist = item.artist;
                String album = item.album;
                String year = item.year;

                boolean hasArtist = artist != null && artist.length() > 0;
                boolean hasAlbum = album != null && album.length() > 0;
                boolean hasYear = year != null && year.length() > 0;

                // Details are joined with ", " in the order artist, album, year, leaving out empty
                // ones; with album "B" alone the result is "Song (B)".
                if (hasArtist || hasAlbum || hasYear) {
                    String details = title + " (";

                    if (hasArtist) {
                        details += artist;

                        if (hasAlbum) {
                            details += ", " + album;
                        }

                        if (hasYear) {
                            details += ", " + year;
                        }
                    } else if (hasAlbum) {
                        details += album;

                        if (hasYear) {
                            details += ", " + year;
                        }
                    } else if (hasYear) {
                        details += year;
                    }

                    title = details + ")";
                }

                if (item.shouldShareUrl()) {
                    message = (title.length() > 0 ? title + " " : title) + item.uri;
                }
                else {
                    message = title;
                }
            }
            else if (item.uri != null && item.uri.length() > 0) {
                message = item.uri;
            }
        }

        return getString(R.string.listening_to, message);
    }

    /**
     * maxAgeMilliseconds tells the manager how old a saved file may be; callers pass one day,
     * 60*60*24*1000 = 86,400,000 ms, or 0. The reply arrives as PLAYLIST_LOADED or
     * PLAYLIST_NOT_LOADED, and the latter makes the receiver call expandPlaylist.
     */
    private void loadPlaylist(long maxAgeMilliseconds) {
        Intent intent = new Intent("com.mivorio.dev468896.app500418.Audio409623.PlaylistManager.action.LOAD", null,
                this, Audio409623_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME", "Audio409623_playlist.json");
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMilliseconds);
        startService(intent);
    }

    /**
     * Used by the download listener and by AssetLoadFailure. The task fields are cleared first, so
     * a late cancel of the wait dialog finds nothing to cancel, and the dialog work is posted to
     * the main thread.
     */
    private void showTrackInfo(final AudioItem selectedItem, final DownloadResult result) {
        trackInfoTask = null;
        pendingTrackItem = null;

        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public final void run() {
                    String title;
                    String line1;

                    // The wait dialog is removed rather than dismissed, so the next request
                    // creates it anew.
                    removeDialog(DIALOG_WAIT_FOR_INFO);

                    // The result is compared with DownloadResult.empty() using !=, so only that
                    // object counts as having no stream status. A non-zero online value is shown
                    // as online.
                    if (result != null && result != DownloadResult.empty()) {
                        String sep = System.getProperty("line.separator");

                        // Example: item title "Station" and song title "Tune" give "Station", two
                        // line separators, then "Tune".
                        if (result.getSongTitle().length() > 0) {
                            title = selectedItem.title + sep + sep + result.getSongTitle();
                        }
                        else {
                            title = selectedItem.title;
                        }

                        line1 = getString(result.online != 0 ? R.string.metadata_status_online
                                : R.string.metadata_status_offline);

                        line1 += sep;
                        line1 += getString(R.string.metadata_current_listeners, result.currentListeners,
                                result.uniqueListeners);

                        line1 += sep;
                        line1 += getString(R.string.metadata_peak_listeners, result.peakListeners);

                        line1 += sep;
                        line1 += getString(R.string.metadata_max_listeners, result.maxListeners);

                        line1 += sep;
                        line1 += getString(R.string.metadata_bitrate, result.bitrate);
                    }
                    else {
                        title = selectedItem.title;
                        line1 = "";
                    }

                    trackInfoTitle = title;
                    // The stream status goes into the shoutcast section; artist, album and year
                    // are blanked, so onPrepareDialog hides their sections.
                    trackInfoShoutcast = line1;
                    trackInfoArtist = "";
                    trackInfoAlbum = "";
                    trackInfoYear = "";
                    trackInfoDescription = selectedItem.description;
                    trackInfoScrollY = 0;
                    showingTrackInfo = true;

                    showDialog(DIALOG_TRACK_INFO);
                    isNewHtml(selectedItem.uri);
                }
            });
        }
    }

    /**
     * SEQUENTIAL and any other mode show the plain icon tinted with the secondary color; SHUFFLE
     * keeps the current drawable and tints it with the primary color.
     */
    private void updateShuffleIcon(Playlist.ShuffleMode shuffleMode) {
        ImageButton shuffleImageView = (ImageButton) findViewById(R.id.indicator_shuffle);

        if (shuffleImageView != null) {
            int color;

            switch (shuffleMode) {
                case SEQUENTIAL:
                    shuffleImageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
                    color = secondaryColor;
                    break;

                case SHUFFLE:
                    color = primaryColor;
                    break;

                default:
                    shuffleImageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
                    shuffleImageView.setColorFilter(secondaryColor, PorterDuff.Mode.SRC_IN);
                    return;
            }

            shuffleImageView.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        }
    }

    /**
     * Puts the mode on the activity's playlist and on the service's, stores it under
     * PLAYLIST_MODE, refreshes the icon and shows a toast for a non-empty message. The service's
     * list is shuffled only when hasSameOrder reports that its order differs from the activity's
     * freshly shuffled one.
     */
    private void setShuffleMode(Playlist.ShuffleMode newMode, String message) {
        Playlist shufflePlaylist = null;

        if (null != playlist) {
            playlist.shuffleMode = newMode;

            if (newMode == Playlist.ShuffleMode.SHUFFLE) {
                playlist.shuffle();
            }
        }

        if (null != audioService) {
            shufflePlaylist = audioService.getPlaylist();
        }

        if (null != shufflePlaylist) {
            shufflePlaylist.shuffleMode = newMode;
            if (newMode == Playlist.ShuffleMode.SHUFFLE) {
                if (null == playlist || !shufflePlaylist.hasSameOrder(playlist)) {
                    shufflePlaylist.shuffle();
                }
            }
        }

        updateShuffleIcon(newMode);

        SharedPreferences settings = getPrefs();

        if (null != settings) {
            SharedPreferences.Editor editor = settings.edit();

            if (null != editor) {
                editor.putString("PLAYLIST_MODE", newMode.name());
                // commit writes to disk at once on the calling thread, and its result is not
                // checked.
                editor.commit();
            }
        }

        if (null != message && message.length() > 0) {
            showToast(message);
        }
    }

    /**
     * OFF shows the plain icon in the secondary color, ONE_TRACK the repeat-one icon in the
     * primary color, and ALL_TRACKS the plain icon in the primary color.
     */
    private void updateRepeatIcon(Playlist.RepeatMode repeatMode) {
        ImageView repeatImageView = (ImageView) findViewById(R.id.indicator_repeat);

        if (repeatImageView != null) {
            int color;

            switch (repeatMode) {
                case OFF:
                    repeatImageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    color = secondaryColor;
                    break;

                case ONE_TRACK:
                    repeatImageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_one_black_24dp));
                    color = primaryColor;
                    break;

                case ALL_TRACKS:
                    repeatImageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    repeatImageView.setColorFilter(ThemeUtils.resolveColor(this, R.attr.colorPrimary));
                    color = primaryColor;
                    break;

                default:
                    repeatImageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    repeatImageView.setColorFilter(secondaryColor, PorterDuff.Mode.SRC_IN);
                    return;
            }

            repeatImageView.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        }
    }

    /**
     * Unlike shuffle, repeat reaches the service through setRepeatMode rather than a field on its
     * playlist. The activity's playlist gets the field directly, and the mode is stored under
     * REPEAT_MODE.
     */
    private void setRepeatMode(Playlist.RepeatMode newMode, String message) {
        if (null != audioService) {
            audioService.setRepeatMode(newMode);
        }

        if (null != playlist) {
            playlist.repeatMode = newMode;
        }

        updateRepeatIcon(newMode);

        SharedPreferences settings = getPrefs();

        if (null != settings) {
            SharedPreferences.Editor editor = settings.edit();

            if (null != editor) {
                editor.putString("REPEAT_MODE", newMode.name());
                editor.commit();
            }
        }

        if (null != message && message.length() > 0) {
            showToast(message);
        }
    }

    /**
     * OK and Cancel share one listener, which tells them apart by the which argument; closing with
     * back or an outside touch goes to the cancel listener instead.
     */
    private void showDialogMessage(String message, DialogInterface.OnClickListener buttonListener,
            DialogInterface.OnCancelListener cancelListener) {
        new AlertDialog.Builder(this).setMessage(message).setPositiveButton(android.R.string.ok, buttonListener).setNegativeButton(android.R.string.cancel, buttonListener).setOnCancelListener(cancelListener).create().show();
    }

    /**
     * Play and pause are shown one at a time; each button is looked up only if it is not already
     * cached.
     */
    private void updatePlayPauseButtons(boolean playing) {
        boolean isPlaying = playing && isPlayingCurrentPlaylist();

        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            if (isPlaying) {
                playButton.setVisibility(View.GONE);
            }
            else {
                playButton.setVisibility(View.VISIBLE);
            }
        }

        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            if (isPlaying) {
                pauseButton.setVisibility(View.VISIBLE);
            }
            else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * False for null and for the uri held in lastBadHtml, so a live stream whose status fetch
     * failed shows its info at once without another download.
     */
    private boolean isNewHtml(String html) {
        return html != null && !html.equals(lastBadHtml);
    }

    /**
     * Second step of set-as-sound, reached once writing settings is allowed. Without storage
     * permission it asks for it, using the menu group as request code so
     * onRequestPermissionsResult knows the sound type, and keeps the pending fields; with it,
     * setAsSound runs and the fields are cleared.
     */
    private void requestRingtonePermission(int menuGroupId, int position) {
        pendingPermissionGroup = menuGroupId;
        pendingPermissionItem = position;

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            // When Android reports that a rationale is due, a dialog explains first and only OK
            // sends the request; Cancel or back drops the pending action.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                showDialogMessage(getString(R.string.file_save_permission_request), new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE:
                                ActivityCompat.requestPermissions(Audio409623.this,
                                        new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE },
                                        pendingPermissionGroup);
                                break;

                            case DialogInterface.BUTTON_NEGATIVE:
                            default:
                                pendingPermissionGroup = -1;
                                pendingPermissionItem = -1;
                                break;
                        }
                    }
                },
                new DialogInterface.OnCancelListener() {
                    @Override
                    public final void onCancel(DialogInterface dialog) {
                        pendingPermissionGroup = -1;
                        pendingPermissionItem = -1;
                    }
                });
                return;
            }

            ActivityCompat.requestPermissions(this,
                    new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, menuGroupId);
            return;
        }

        // Groups 1, 2 and 3 match the context-menu groups; any other value does nothing but still
        // clears the pending fields.
        switch (menuGroupId) {
            case 1:
                setAsSound(position, RingtoneManager.TYPE_RINGTONE);
                break;

            case 2:
                setAsSound(position, RingtoneManager.TYPE_NOTIFICATION);
                break;

            case 3:
                setAsSound(position, RingtoneManager.TYPE_ALARM);
                break;

            default:
                break;
        }

        pendingPermissionGroup = -1;
        pendingPermissionItem = -1;
    }

    /**
     * One Toast is created and reused, so each new message replaces the text of the same toast
     * instead of creating another.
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
     * First step of set-as-sound when canWriteSettings is false. OK opens the system
     * write-settings screen for this package, and onActivityResult continues from there; Cancel or
     * back drops the pending action.
     */
    private void requestWriteSettingsPermission(int menuGroupId, int position) {
        pendingPermissionGroup = menuGroupId;
        pendingPermissionItem = position;

        showDialogMessage(getString(R.string.write_settings_permission_request),
                new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE:
                                Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                                intent.setData(Uri.parse("package:com.mivorio.dev468896.app500418"));
                                startActivityForResult(intent, REQUEST_CODE_WRITE_SETTINGS_PERMISSION);
                                break;

                            case DialogInterface.BUTTON_NEGATIVE:
                            default:
                                pendingPermissionGroup = -1;
                                pendingPermissionItem = -1;
                                break;
                        }
                    }
                },
                new DialogInterface.OnCancelListener() {
                    @Override
                    public final void onCancel(DialogInterface dialog) {
                        pendingPermissionGroup = -1;
                        pendingPermissionItem = -1;
                    }
                });
    }

    private void setTotalTimeText(String text) {
        if (totalTimeView == null) {
            totalTimeView = (TextView) findViewById(R.id.time_total);
        }

        if (totalTimeView != null) {
            totalTimeView.setText(text);
        }
    }

    /**
     * Checks in order: external storage is mounted, a playlist exists, the index is valid, the
     * item is not a live stream, and a ringtone is set only on a device with telephony. It then
     * hands the item, the playlist folder and the type to SetRingtoneService, and each failed
     * check shows a long toast instead.
     */
    private void setAsSound(int index, int type) {
        if (!isExternalStorageMounted()) {
            Toast.makeText(this,
                    getString(R.string.unable_to_set_no_external_storage,
                    getSoundTypeName(type)), Toast.LENGTH_LONG).show();
            return;
        }

        if (playlist != null) {
            AudioItem item = playlist.isValidIndex(index)
                    ? playlist.getItem(index) : null;

            if (item != null) {
                if (item.type.isLiveStream()) {
                    Toast.makeText(this,
                            getString(R.string.unable_to_set_live_stream,
                            getSoundTypeName(type)), Toast.LENGTH_LONG).show();
                    return;
                }

                if (!hasTelephony() && type == RingtoneManager.TYPE_RINGTONE) {
                    Toast.makeText(this,
                            R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                    return;
                }

                Intent intent = new Intent(this, SetRingtoneService.class);
                // AudioItem travels as a Parcelable extra, the same way onSaveInstanceState stores
                // it.
                intent.putExtra("com.mivorio.dev468896.app500418.SetRingtoneService.AUDIO_ITEM", item);
                intent.putExtra("com.mivorio.dev468896.app500418.SetRingtoneService.AUDIO_FOLDER", playlist.folder);
                intent.putExtra("com.mivorio.dev468896.app500418.SetRingtoneService.RINGTONE_TYPE", type);
                startService(intent);
            }
            else {
                Toast.makeText(this,
                        R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
            }
        }
        else {
            Toast.makeText(this,
                    R.string.error_no_playlist, Toast.LENGTH_LONG).show();
        }
    }

    private void setCurrentTimeText(String text) {
        if (currentTimeView == null) {
            currentTimeView = (TextView) findViewById(R.id.time_current);
        }

        if (currentTimeView != null) {
            currentTimeView.setText(text);
        }
    }

    /**
     * Works out the primary color, from the argument or, for -1, from the toolbar theme's text
     * color, and derives the secondary one through ThemeUtils.getSecondaryColor. Play, pause,
     * prev, next, title and both times get the primary color, and the shuffle and repeat icons get
     * the secondary.
     */
    private void applyThemeColors(int themeColor) {
        View view;
        int themeId;

        // -1 means the color comes from the toolbar theme
        if (themeColor == -1) {
            themeId = ThemeUtils.getAttributeResourceId(this, R.attr.toolbar_theme);

            if (0 != themeId) {
                themeColor = ThemeUtils.getTextColor(ThemeUtils.getThemedContext(this, themeId));
                primaryColor = themeColor;
            }
        }
        else {
            primaryColor = themeColor;
        }

        // Secondary starts equal to primary, so it has a value when the theme defines no
        // toolbar_theme.
        secondaryColor = primaryColor;

        themeId = ThemeUtils.getAttributeResourceId(this, R.attr.toolbar_theme);

        if (0 != themeId) {
            secondaryColor = ThemeUtils.getSecondaryColor(ThemeUtils.getThemedContext(this, themeId), primaryColor);
        }

        view = findViewById(R.id.play);
        if (view != null) {
            ((ImageView) view).setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
        }

        view = findViewById(R.id.pause);
        if (view != null) {
            ((ImageView) view).setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
        }

        view = findViewById(R.id.track_title);
        if (view != null) {
            ((TextView) view).setTextColor(primaryColor);
        }

        view = findViewById(R.id.time_current);
        if (view != null) {
            ((TextView) view).setTextColor(primaryColor);
        }

        view = findViewById(R.id.prev);
        if (view != null) {
            ((ImageView) view).setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
        }

        view = findViewById(R.id.next);
        if (view != null) {
            ((ImageView) view).setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
        }

        view = findViewById(R.id.indicator_shuffle);
        if (view != null) {
            ((ImageView) view).setColorFilter(secondaryColor, PorterDuff.Mode.SRC_IN);
        }

        view = findViewById(R.id.indicator_repeat);
        if (view != null) {
            ((ImageView) view).setColorFilter(secondaryColor, PorterDuff.Mode.SRC_IN);
        }

        view = findViewById(R.id.time_total);
        if (view != null) {
            ((TextView) view).setTextColor(primaryColor);
        }
    }

    /**
     * statusText is updated even when no view is found, so the title survives into
     * onSaveInstanceState and the no_track comparisons.
     */
    private void setTrackTitle(String title) {
        statusText = title;

        if (trackTitleView == null) {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }

        if (trackTitleView != null) {
            trackTitleView.setText(title);
        }
    }

    /**
     * Moves the playlist's current index, then, if the adapter has an item at that row and the
     * service is known, hands the playlist to the service and sends its play action with the row.
     * An unbound service is bound with the same intent, and onServiceConnected then refreshes the
     * UI; a bound one has its UI refreshed at once.
     */
    private void playTrack(int index) {
        if (null != playlist) {
            playlist.setCurrentIndex(index);
        }
        PlaylistAdapter2 adapter = (PlaylistAdapter2) recyclerView.getAdapter();
        AudioItem item = adapter != null ? adapter.getItem(index) : null;

        if (item != null && audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.playerType = 0;
            audioService.setAutoPlay(false);

            Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            intent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", index);
            startService(intent);
            // Dropping the cached title view makes updatePlaybackUi take the service's now-playing
            // text for the new track.
            trackTitleView = null;

            if (!serviceBound) {
                serviceBindRequested = true;
                bindService(intent, playerConnection, Context.BIND_AUTO_CREATE);
            }
            else {
                updatePlaybackUi();
            }
        }
    }

    /**
     * Only the three RingtoneManager types that setAsSound receives are accepted; any other value
     * throws IllegalArgumentException.
     */
    private String getSoundTypeName(int type) {
        int resId;

        switch (type) {
        case RingtoneManager.TYPE_RINGTONE:
            resId = R.string.ringtone;
            break;

        case RingtoneManager.TYPE_NOTIFICATION:
            resId = R.string.notification_sound;
            break;

        case RingtoneManager.TYPE_ALARM:
            resId = R.string.alarm_sound;
            break;

        default:
            throw new IllegalArgumentException("Invalid type: " + type);
        }

        return getString(resId);
    }

    /**
     * "Audio".toLowerCase() + "_event" gives "audio_event".
     */
    private static String getEventName() {
        String eventName = "Audio";

        return eventName.toLowerCase() + "_event";
    }

    /**
     * Builds a playlist shell with this activity's id, current modes and class name, places it in
     * the manager's slot, and asks the manager to fill it from the four track arrays and save it
     * to the shared file. The spinner starts here and stops on PLAYLIST_EXPANDED or an
     * ERROR_EXPANDING status.
     */
    private void expandPlaylist() {
        Intent intent = new Intent("com.mivorio.dev468896.app500418.Audio409623.PlaylistManager.action.EXPAND", null,
                getApplicationContext(), Audio409623_PlaylistManager.class);
        Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
        expander.id = "Audio409623/playlist_21";
        expander.source = Playlist.PlaylistSource.AUTOMATIC;
        expander.shuffleMode = getShuffleMode();
        expander.repeatMode = getRepeatMode();
        expander.activityClassName = getClass().getName();

        // As with savePlaylist, the shell must be in the slot before startService.
        Audio409623_PlaylistManager.setCurrentPlaylist(expander.build());
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILES_RES_ID",
                R.array.Audio409623_track_files);
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.TITLES_RES_ID",
                R.array.Audio409623_track_titles);
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                R.array.Audio409623_track_descriptions);
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                R.array.Audio409623_track_types);

        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME", "Audio409623_playlist.json");
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);

        startService(intent);

        toggleRefreshIndicator();
    }

    /**
     * Creates the adapter on first use and otherwise gives it the current playlist, then scrolls
     * to the saved row. Auto-play then starts only when the service is stopped or paused on
     * another playlist, so anything already playing is never interrupted; a requested row is
     * consumed either way, and autoPlayPending is cleared once its branch runs.
     */
    private void refreshPlaylistAdapter() {
        if (null == recyclerView) {
            return;
        }

        if (recyclerView.getAdapter() == null) {
            // The row layout is specific to this activity; the adapter gets this activity as its
            // three listeners.
            recyclerView.setAdapter(new PlaylistAdapter2(this, this, this, playlist, R.layout.audio_list_row_audio409623));
        }
        else {
            PlaylistAdapter2 playlistAdapter = (PlaylistAdapter2) recyclerView.getAdapter();
            if (playlistAdapter != null) {
                playlistAdapter.setPlaylist(playlist);
            }
        }

        restoreListPosition();

        if (playlist != null && audioService != null) {
            if (autoPlayTrack >= 0) {
                boolean samePlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
                if (audioService.isStopped() || (audioService.isPaused() && !samePlaylist)) {
                    playTrack(autoPlayTrack);
                }
                autoPlayTrack = -1;
            }
            else if (autoPlayPending) {
                boolean samePlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
                if (audioService.isStopped() || (audioService.isPaused() && !samePlaylist)) {
                    playTrack(0);
                }
            }
            else {
                return;
            }

            autoPlayPending = false;
        }
    }

    /**
     * Fixed file name holding the shuffle and repeat modes; the list position uses getPreferences
     * instead, whose file belongs to this activity.
     */
    private SharedPreferences getPrefs() {
        return getSharedPreferences("com.mivorio.dev468896.app500418.AudioActivity", MODE_PRIVATE);
    }

    /**
     * Stored preferences win, and the playlist, service and OFF fallbacks are reached only when
     * loadRepeatMode returns null, which happens only when getPrefs does.
     */
    private Playlist.RepeatMode getRepeatMode() {
        Playlist.RepeatMode repeat = loadRepeatMode();

        if (null == repeat) {
            if (null != playlist) {
                repeat = playlist.repeatMode;
            }
            else if (null != audioService) {
                repeat = audioService.getRepeatMode();
            }
            else {
                repeat = Playlist.RepeatMode.OFF;
            }
        }

        return repeat;
    }

    private Playlist.ShuffleMode getShuffleMode() {
        Playlist.ShuffleMode shuffle = loadShuffleMode();

        if (null == shuffle) {
            if (null != playlist) {
                shuffle = playlist.shuffleMode;
            }
            else if (null != audioService) {
                shuffle = audioService.getShuffleMode();
            }
            else {
                shuffle = Playlist.ShuffleMode.SEQUENTIAL;
            }
        }

        return shuffle;
    }

    private Playlist.RepeatMode loadRepeatMode() {
        SharedPreferences settings = getPrefs();

        // With nothing stored, OFF's name is read back; a stored name that is not a RepeatMode
        // constant makes valueOf throw IllegalArgumentException.
        return settings != null
                ? Playlist.RepeatMode.valueOf(settings.getString("REPEAT_MODE", Playlist.RepeatMode.OFF.name()))
                : null;
    }

    private Playlist.ShuffleMode loadShuffleMode() {
        SharedPreferences settings = getPrefs();

        // Same as loadRepeatMode, with SEQUENTIAL as the default under the PLAYLIST_MODE key.
        return settings != null
                ? Playlist.ShuffleMode.valueOf(settings.getString("PLAYLIST_MODE", Playlist.ShuffleMode.SEQUENTIAL.name()))
                : null;
    }

    /**
     * Scrolls to the row saved by saveListPosition, 0 if none was saved; runs each time
     * refreshPlaylistAdapter does.
     */
    private void restoreListPosition() {
        SharedPreferences settings = getPreferences(MODE_PRIVATE);

        if (null != settings) {
            int listIndex = settings.getInt("listIndex", 0);

            if (layoutManager != null) {
                layoutManager.scrollToPosition(listIndex);
            }
        }
    }

    /**
     * Stores the first completely visible row, or 0 when none is, together with the playlist's
     * state name and current index; runs in onPause and before a manual refresh.
     */
    private void saveListPosition() {
        if (layoutManager != null) {
            int listIndex = layoutManager.findFirstCompletelyVisibleItemPosition();

            if (listIndex == RecyclerView.NO_POSITION) {
                listIndex = 0;
            }

            SharedPreferences settings = getPreferences(MODE_PRIVATE);

            if (null != settings) {
                SharedPreferences.Editor editor = settings.edit();

                if (null != editor) {
                    editor.putInt("listIndex", listIndex);

                    if (null != playlist) {
                        editor.putString("playerState", playlist.state.name());
                        editor.putInt("currentTrack", playlist.getCurrentIndex());
                    }

                    editor.commit();
                }
            }
        }
    }

    /**
     * True only when both exist and the service holds the same playlist by isSamePlaylist; it
     * gates the transport controls, seeking and all handling of service broadcasts.
     */
    private boolean isPlayingCurrentPlaylist() {
        return audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
    }

    /**
     * Settings.System.canWrite exists only from API 23; earlier versions are treated as able to
     * write.
     */
    private boolean canWriteSettings() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? Settings.System.canWrite(this) : true;
    }

    // Hands a freshly loaded playlist to the service, keeping the track that is playing.
    private void playlistLoadedSync(Playlist newPlaylist) {
        if (audioService != null && newPlaylist != null) {
            Playlist currPlaylist = audioService.getPlaylist();

            if (null != currPlaylist) {
                Playlist.prepare();

                // Example: the service plays item "B" at row 4 of its list, and the new list has
                // "B" at row 6. If row 4 of the new list is not the same item, "B" is looked up by
                // equality, then by uri, and the new list's index becomes 6; a service on an
                // unrelated playlist is left untouched.
                if (!currPlaylist.matches(playlist)) {
                    if (!currPlaylist.isSamePlaylist(newPlaylist)) {
                        return;
                    }

                    int currentIndex = currPlaylist.getCurrentIndex();

                    if (currentIndex == -1
                            || !AudioItem.areSame(newPlaylist.getItem(currentIndex), audioService.getCurrentItem())) {
                        AudioItem currItem = audioService.getCurrentItem();

                        if (null != currItem) {
                            currentIndex = newPlaylist.indexOf(currItem);

                            if (-1 == currentIndex) {
                                currentIndex = newPlaylist.indexOfUri(currItem.uri);
                            }
                        }
                        else {
                            currentIndex = -1;
                        }
                    }

                    if (newPlaylist.isValidIndex(currentIndex)) {
                        newPlaylist.setCurrentIndex(currentIndex);
                    }
                }

                // The new list takes the service's playback state, so it reports the same Playing
                // or Paused state.
                newPlaylist.state = audioService.getState();
            }

            // Reached also when the service has no playlist, which then simply receives the new
            // one.
            audioService.setPlaylist(newPlaylist);
            audioService.playerType = 0;
        }
    }

    /**
     * A color of -1 leaves the controls' background alone; the theme color goes on to
     * applyThemeColors, where -1 has a meaning of its own.
     */
    @Override
    protected final void applyColors(int color, int themeColor) {
        if (color != -1) {
            backgroundColor = color;

            LinearLayout controls = (LinearLayout) findViewById(R.id.music_controls);

            if (null != controls) {
                controls.setBackgroundColor(backgroundColor);
            }
        }

        applyThemeColors(themeColor);
    }

    /**
     * Each entry's item id is the row and its group the action, which onContextItemSelected
     * switches on: 6 track info, 1 to 3 set-as-sound, 4 share. A row whose item is null still gets
     * the set-as-sound and share entries under a generic header.
     */
    @Override
    public final void onCreateItemContextMenu(ContextMenu menu, int position) {
        if (playlist != null && playlist.isValidIndex(position)) {
            AudioItem playlistItem = playlist.getItem(position);

            if (playlistItem != null) {
                menu.setHeaderTitle(playlistItem.title);
                menu.add(6, position, 0, R.string.audio_context_menu_track_info);
            }
            else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }

            // The ringtone entry also needs telephony, matching the check in setAsSound.
            if (ringtoneEnabled && hasTelephony()) {
                menu.add(1, position, 0, R.string.audio_context_menu_ringtone);
            }

            if (notificationEnabled) {
                menu.add(2, position, 0, R.string.audio_context_menu_notification_sound);
            }

            if (alarmEnabled) {
                menu.add(3, position, 0, R.string.audio_context_menu_alarm_sound);
            }

            // Cache actions (groups 11, 12, 13 and 19 of onContextItemSelected) for remote tracks
            // that aren't live streams.
            if (playlistItem != null && playlistItem.isRemote() && !playlistItem.type.isLiveStream()) {
                AudioCacheService.addCacheActions(menu, position, playlistItem, audioCacheService, 11, 12, 13, 19);
            }

            if (shareEnabled) {
                menu.add(4, position, 0, R.string.audio_context_menu_share);
            }
        }
    }

    @Override
    protected final boolean isHomeActivity() {
        return false;
    }

    @Override
    public final String[] getActivityClasses() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected final String getActivityType() {
        return "Audio";
    }

    /**
     * Negative positions are ignored; any other row is played.
     */
    @Override
    public final void onItemClick(int newPosition) {
        if (newPosition < 0) {
            return;
        }

        playTrack(newPosition);

        String eventAction = Audio409623.getEventName();
        String activityLabel = getString(R.string.Audio409623_activity_title);
    }

    @Override
    protected final String getActivityTitle() {
        return getString(R.string.Audio409623_activity_title);
    }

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

    /**
     * Back from the write-settings screen: if writing is now allowed and an action is pending, the
     * storage step follows, otherwise the action is dropped. The result code is not read; canWrite
     * alone decides.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CODE_WRITE_SETTINGS_PERMISSION) {
            if (canWriteSettings()) {
                if (pendingPermissionGroup != -1 && pendingPermissionItem != -1) {
                    requestRingtonePermission(pendingPermissionGroup, pendingPermissionItem);
                }
            }
            else {
                pendingPermissionGroup = -1;
                pendingPermissionItem = -1;
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Routes the control bar. Play hands the service the activity's playlist and current index,
     * while pause and stop send only the action. Prev and next go through the service only when it
     * plays this playlist; otherwise they move the playlist's index locally and redraw the rows.
     */
    @Override
    public void onClick(View view) {
        int id;

        if (null == view) {
            return;
        }

        id = view.getId();

        if (id == R.id.play) {
            if (audioService != null) {
                audioService.setPlaylist(playlist);
                audioService.playerType = 0;

                Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                // With no playlist, row 0 is sent.
                int index = playlist != null ? playlist.getCurrentIndex() : 0;
                intent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", index);
                intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 0);

                startService(intent);

                String eventAction = getEventName();
                String activityLabel = getString(R.string.Audio409623_activity_title);
            }
        }
        else if (id == R.id.pause) {
            if (audioService != null) {
                Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                startService(intent);
            }
        }
        else if (id == R.id.stop) {
            if (audioService != null) {
                Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                startService(intent);
            }
        }
        else if (id == R.id.prev) {
            if (isPlayingCurrentPlaylist()) {
                Intent intent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
                startService(intent);
            }
            else if (playlist != null) {
                playlist.previous();
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
            else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        }
        else if (id == R.id.next) {
            if (isPlayingCurrentPlaylist()) {
                Intent intent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
                startService(intent);
            }
            else if (playlist != null) {
                playlist.next(Playlist.AdvanceReason.MANUAL);
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
            else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        }
        else if (id == R.id.indicator_shuffle) {
            Playlist.ShuffleMode mode = getShuffleMode();

            if (mode == Playlist.ShuffleMode.SEQUENTIAL) {
                setShuffleMode(Playlist.ShuffleMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
            }
            else {
                setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
            }
        }
        else if (id == R.id.indicator_repeat) {
            Playlist.RepeatMode mode = getRepeatMode();

            // Each tap advances the cycle OFF, ONE_TRACK, ALL_TRACKS and back to OFF.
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

                default:
                    break;
            }
        }
    }

    /**
     * The item id is the row and the group the action, as set by onCreateItemContextMenu and
     * AudioCacheService.addCacheActions. Every handled group returns true, while an id of -1 and
     * unknown groups go to the superclass.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        int position = item.getItemId();

        if (position == -1) {
            return super.onContextItemSelected(item);
        }

        int menuGroupId = item.getGroupId();

        switch (menuGroupId) {
            // Track info
            case 6:
                if (playlist != null) {
                    AudioItem selectedItem = playlist.getItem(position);

                    if (selectedItem != null) {
                        // The item must be parked before showDialog, because showDialog triggers
                        // onPrepareDialog, which reads it to start the fetch.
                        pendingTrackItem = selectedItem;
                        showDialog(DIALOG_WAIT_FOR_INFO);
                    }
                }
                break;

            // Set as ringtone
            case 1:
                if (ringtoneEnabled) {
                    // Set-as-sound needs two grants in turn, writing settings and then storage;
                    // the group number travels through both steps so the right sound type is set
                    // at the end.
                    if (canWriteSettings()) {
                        requestRingtonePermission(1, position);
                    }
                    else {
                        requestWriteSettingsPermission(1, position);
                    }
                }
                break;

            // Set as notification sound
            case 2:
                if (notificationEnabled) {
                    if (canWriteSettings()) {
                        requestRingtonePermission(2, position);
                    }
                    else {
                        requestWriteSettingsPermission(2, position);
                    }
                }
                break;

            // Set as alarm sound
            case 3:
                if (alarmEnabled) {
                    if (canWriteSettings()) {
                        requestRingtonePermission(3, position);
                    }
                    else {
                        requestWriteSettingsPermission(3, position);
                    }
                }
                break;

            // Share
            case 4:
                if (shareEnabled) {
                    Intent sendIntent = null;

                    if (playlist != null) {
                        AudioItem selectedItem = playlist.getItem(position);

                        if (selectedItem != null) {
                            // buildTrackTitle wraps the text in the listening_to string.
                            String message = buildTrackTitle(selectedItem);

                            if (message.length() == 0) {
                                message = getString(R.string.listening_to,
                                    ActivityUtils.getActivityTitle(this, selectedIndex));
                            }

                            sendIntent = new Intent(Intent.ACTION_SEND);
                            sendIntent.setType("text/plain");
                            sendIntent.putExtra(Intent.EXTRA_TEXT, message);
                        }
                        else {
                            Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                        }
                    }
                    else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }

                    if (null != sendIntent) {
                        startActivity(sendIntent);
                    }
                }
                break;

            // Download and play once downloaded
            case 11:
                if (playlist != null) {
                    AudioItem selectedItem = playlist.getItem(position);

                    if (selectedItem != null && selectedItem.isRemote() && !selectedItem.type.isLiveStream()) {
                        // Two request codes are drawn, so the play and reload PendingIntents are
                        // kept apart and neither replaces the other.
                        int requestCode = RequestCodes.next();
                        Playlist currentPlaylist = playlist;
                        String title = selectedItem.title;
                        // The play intent carries the row, player type, playlist id, the manager's
                        // action prefix, the title and a PendingIntent that reloads the saved
                        // playlist file; it is wrapped in a PendingIntent and handed to the cache
                        // service as the autoplay intent.
                        Intent playIntent = new Intent("com.mivorio.dev468896.app500418.audio.action.PLAY",
                                null, this, AudioService.class);
                        playIntent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", position);
                        playIntent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 0);

                        if (currentPlaylist != null) {
                            playIntent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYLIST_ID", currentPlaylist.id);
                        }

                        playIntent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYLIST_MANAGER_PREFIX",
                                Audio409623_PlaylistManager.getActionPrefix());

                        if (title != null && !title.isEmpty()) {
                            playIntent.putExtra("com.mivorio.dev468896.app500418.extra.TITLE", title);
                        }

                        Intent loadIntent = Audio409623_PlaylistManager.createLoadIntent(this, "Audio409623_playlist.json");
                        playIntent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYLIST_LOAD_INTENT",
                                PendingIntent.getService(this, RequestCodes.next(), loadIntent, 0));
                        PendingIntent playPendingIntent = PendingIntent.getService(this, requestCode, playIntent, 0);

                        if (playPendingIntent != null) {
                            // A bound cache service is called directly; otherwise the same request
                            // goes out as a DOWNLOAD intent with AUTOPLAY true.
                            if (audioCacheService != null) {
                                audioCacheService.download(selectedItem.uri, false, true, playPendingIntent);
                            }
                            else {
                                Intent downloadIntent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD",
                                        null, getApplicationContext(), AudioCacheService.class);
                                downloadIntent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", selectedItem.uri);
                                downloadIntent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY", true);
                                downloadIntent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY_INTENT",
                                        playPendingIntent);
                                startService(downloadIntent);
                            }

                            String eventAction = Audio409623.getEventName();
                            String activityLabel = getString(R.string.Audio409623_activity_title);
                        }
                        else {
                            Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
                        }
                    }
                }
                break;

            // Download
            case 12:
                if (playlist != null) {
                    AudioItem selectedItem = playlist.getItem(position);

                    if (selectedItem != null && selectedItem.isRemote() && !selectedItem.type.isLiveStream()) {
                        // Without a bound cache service the request is sent as a DOWNLOAD intent
                        // with AUTOPLAY false.
                        if (audioCacheService == null) {
                            Intent intent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD",
                                    null, getApplicationContext(), AudioCacheService.class);
                            intent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", selectedItem.uri);
                            intent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY", false);
                            startService(intent);
                        }
                        else {
                            audioCacheService.download(selectedItem.uri, false);
                        }
                    }
                }
                break;

            // Cancel download
            case 13:
                // Cancelling needs the bound cache service; there is no intent fallback.
                if (playlist != null && audioCacheService != null) {
                    AudioItem selectedItem = playlist.getItem(position);

                    if (selectedItem != null) {
                        audioCacheService.cancelDownload(selectedItem.uri);
                    }
                }
                break;

            // Play
            case 14:
            case 15:
                // Groups 14 and 15 both just play the row.
                playTrack(position);

                String eventAction = Audio409623.getEventName();
                String activityLabel = getString(R.string.Audio409623_activity_title);
                break;

            // Pause
            case 16:
                // Pause and stop act only when the service plays this playlist and the position is
                // its current track.
                if (audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist())
                        && playlist.isCurrentIndex(position)) {
                    audioService.playerType = 0;
                    audioService.setAutoPlay(false);
                    startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
                }
                break;

            // Stop
            case 17:
                if (audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist())
                        && playlist.isCurrentIndex(position)) {
                    audioService.playerType = 0;
                    audioService.setAutoPlay(false);
                    startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                }
                break;

            // Rewind to the start
            case 18:
                // If the row is the one playing in this playlist, the player seeks to 0 and the
                // cache's stored position for its uri is reset too; otherwise only the stored
                // position is reset, which needs the cache service. The rows are redrawn only when
                // something changed.
                if (audioService != null && playlist != null) {
                    boolean updated = false;

                    if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
                        audioService.playerType = 0;
                        audioService.setAutoPlay(false);
                        audioService.seekTo(0);

                        if (audioCacheService != null) {
                            audioCacheService.setPosition(playlist.getUri(position), 0);
                        }

                        updated = true;
                    }
                    else if (audioCacheService != null) {
                        audioCacheService.setPosition(playlist.getUri(position), 0);
                        updated = true;
                    }

                    if (updated) {
                        RecyclerView.Adapter adapter = recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
                break;

            // Delete from cache
            case 19:
                if (playlist != null) {
                    AudioItem selectedItem = playlist.getItem(position);

                    if (selectedItem != null) {
                        // Like download, deletion falls back to a DELETE intent when the cache
                        // service is not bound.
                        if (audioCacheService == null) {
                            Intent intent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DELETE",
                                    null, getApplicationContext(), AudioCacheService.class);
                            intent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", selectedItem.uri);
                            startService(intent);
                        }
                        else {
                            audioCacheService.delete(selectedItem.uri);
                        }
                    }
                }
                break;

            default:
                return super.onContextItemSelected(item);
        }

        return true;
    }

    /**
     * Inflates the controls, wires the buttons and restores track-info and menu state from the
     * bundle. The playlist then comes one of three ways: the manager loads the saved file when the
     * arrays are expandable, it is built at once from the arrays when they are not, or, while the
     * manager is already loading or expanding, nothing is started and the result comes through the
     * broadcasts registered in onStart.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        Intent intent;
        boolean blocked = false;
        Display display;
        ViewStub musicControls;
        ImageButton button;

        super.onCreate(savedInstanceState);

        broadcastManager = LocalBroadcastManager.getInstance(this);
        setActivityTitle(R.string.Audio409623_activity_title);

        musicControls = (ViewStub) findViewById(R.id.music_controls);

        if (musicControls != null) {
            musicControls.setLayoutResource(R.layout.music_controls);
            // With NO_ID the inflated view keeps the id from its own layout instead of taking the
            // stub's.
            musicControls.setInflatedId(View.NO_ID);
            if (musicControls.inflate() == null) {
                musicControls.setVisibility(View.GONE);
            }
        }

        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            playButton.setOnClickListener(this);
        }

        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            pauseButton.setOnClickListener(this);
        }

        button = (ImageButton) findViewById(R.id.prev);
        if (button != null) {
            button.setOnClickListener(this);
        }

        button = (ImageButton) findViewById(R.id.next);
        if (button != null) {
            button.setOnClickListener(this);
        }

        button = (ImageButton) findViewById(R.id.indicator_shuffle);
        if (button != null) {
            button.setOnClickListener(this);
        }

        button = (ImageButton) findViewById(R.id.indicator_repeat);
        if (button != null) {
            button.setOnClickListener(this);
        }

        recyclerView = (RecyclerView) findViewById(R.id.recycler);
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            lastBadHtml = savedInstanceState.getString("LastBad7Html");
            // A saved item marks that a fetch was under way; it changes the load below through
            // blocked.
            pendingTrackItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");

            if (pendingTrackItem != null) {
                blocked = true;
            }

            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            statusText = savedInstanceState.getString("StatusText");

            if (statusText != null) {
                setTrackTitle(statusText);
            }

            progressPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }

        intent = getIntent();

        if ((intent != null) && (savedInstanceState == null)) {
            // Read only on a fresh start, so recreation does not auto-play again.
            autoPlayTrack = intent.getIntExtra("AutoPlayTrack", -1);
            intent.getBooleanExtra("fromNotification", false);
        }

        autoPlayPending = false;

        // A load or expansion that is already running is not started a second time.
        if (!Audio409623_PlaylistManager.isLoadingOrExpanding(this)) {
            playlistExpandable = Playlist.isExpandable(this, R.array.Audio409623_track_types, R.array.Audio409623_track_files);

            if (playlistExpandable) {
                needRefreshAction = true;

                // Accept a saved playlist up to a day old unless a track info request is being restored.
                if (!blocked && !showingTrackInfo) {
                    loadPlaylist(60 * 60 * 24 * 1000L);
                }
                else {
                    loadPlaylist(0L);
                }
            }
            else {
                // The arrays list the tracks directly, so the playlist is built in place with no
                // manager round trip and no refresh action.
                Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
                expander.id = "Audio409623/playlist_21";
                Playlist.PlaylistExpander resourceExpander = expander.addTracks(this, R.array.Audio409623_track_files,
                        R.array.Audio409623_track_titles, R.array.Audio409623_track_descriptions,
                        R.array.Audio409623_track_types);
                resourceExpander.source = Playlist.PlaylistSource.AUTOMATIC;
                resourceExpander.shuffleMode = getShuffleMode();
                resourceExpander.repeatMode = getRepeatMode();
                resourceExpander.activityClassName = getClass().getName();

                playlist = resourceExpander.build();
                refreshPlaylistAdapter();
            }
        }
        else {
            // On recreation the bundle's values stand; only a fresh start works them out again.
            if (savedInstanceState == null) {
                needRefreshAction = Playlist.isExpandable(this, R.array.Audio409623_track_types, R.array.Audio409623_track_files);
                playlistExpandable = needRefreshAction;
            }

            // If the playlist is still being expanded, show the refresh animation.
            if (Audio409623_PlaylistManager.isExpanding(this)) {
                toggleRefreshIndicator();
            }
        }

        // Hardware volume keys then adjust the music stream while this activity is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        AdLoader.loadBanner(this, (LinearLayout) findViewById(R.id.contentAdLayout));

        display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
        if (null != display) {
            displayRotation = display.getRotation();
        }

        // -1 makes applyThemeColors take the primary color from the toolbar theme.
        applyThemeColors(-1);
    }

    /**
     * Builds the managed dialogs. The info dialog's OK and cancel both clear showingTrackInfo, and
     * the wait dialog's cancel stops a running fetch and removes itself so a later request gets a
     * new one.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        ProgressDialog progressDialog;

        switch (id) {
        case DIALOG_TRACK_INFO:
            trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
            dialog = new AlertDialog.Builder(this).setCancelable(true).setView(trackInfoView)
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public final void onClick(DialogInterface dialog, int whichButton) {
                            showingTrackInfo = false;
                        }
                    }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public final void onCancel(DialogInterface dialog) {
                            showingTrackInfo = false;
                        }
                    }).create();
            break;

        case DIALOG_WAIT_FOR_INFO:
            progressDialog = new ProgressDialog(this);
            dialog = progressDialog;
            progressDialog.setMessage(getString(R.string.getting_track_info));
            progressDialog.setIndeterminate(true);
            progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public final void onCancel(DialogInterface dialog) {
                    // If the task has already reported, trackInfoTask is null and nothing is
                    // cancelled.
                    if (trackInfoTask != null) {
                        trackInfoTask.cancel(true);
                        trackInfoTask = null;
                        pendingTrackItem = null;
                        removeDialog(DIALOG_WAIT_FOR_INFO);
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
     * Keeps the refresh item only when needRefreshAction holds, and starts a spinner that was
     * asked for before the menu existed. The result comes from the superclass's createOptionsMenu,
     * which also receives the inflater.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuItem shareItem;
        MenuInflater inflater = getMenuInflater();

        inflater.inflate(R.menu.audio_list_options_menu, menu);

        if (shareMenuEnabled) {
            shareItem = menu.findItem(R.id.share);

            if (shareItem != null) {
                shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                shareItem.setIcon(R.drawable.ic_share_black_24dp);
            }
        }
        else {
            menu.removeItem(R.id.share);
        }

        if (needRefreshAction) {
            refreshMenuItem = menu.findItem(R.id.refresh);

            if (progressPending) {
                toggleRefreshIndicator();
            }
        }
        else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }

        return super.createOptionsMenu(inflater, menu);
    }

    /**
     * Cancels a running info fetch and drops the service reference; unbinding already happened in
     * onStop.
     */
    @Override
    public void onDestroy() {
        if (trackInfoTask != null) {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }

        pendingTrackItem = null;
        audioService = null;

        if (blinkTimer != null) {
            blinkTimer.stop();
        }

        super.onDestroy();
    }

    /**
     * goto_current_track only shows a toast. The repeat items count as handled only when a
     * playlist exists, and the shuffle items call setShuffleMode but leave handled false, so the
     * superclass also sees them.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        Playlist.RepeatMode newRepeatMode;
        Playlist.ShuffleMode newShuffleMode;

        switch (item.getItemId()) {
        case R.id.goto_current_track:
            Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
            handled = true;
            break;

        case R.id.refresh:
            saveListPosition();

            expandPlaylist();

            String eventAction = Audio409623.getEventName();
            String activityLabel = getString(R.string.Audio409623_activity_title);

            handled = true;
            break;

        case R.id.repeat_mode_all:
            newRepeatMode = Playlist.RepeatMode.ALL_TRACKS;
            if (null != playlist) {
                setRepeatMode(newRepeatMode, null);
                handled = true;
            }
            break;

        case R.id.repeat_mode_off:
            newRepeatMode = Playlist.RepeatMode.OFF;
            if (null != playlist) {
                setRepeatMode(newRepeatMode, null);
                handled = true;
            }
            break;

        case R.id.repeat_mode_single:
            newRepeatMode = Playlist.RepeatMode.ONE_TRACK;
            if (null != playlist) {
                setRepeatMode(newRepeatMode, null);
                handled = true;
            }
            break;

        case R.id.share:
            String message = "";

            // Prefers the service's now-playing text when its player is prepared, adding the uri
            // when the item allows sharing it; otherwise uses the playlist's current item, and
            // with neither, the activity title.
            if (audioService != null && audioService.isPrepared()) {
                String title = audioService.getNowPlayingText();

                if (title != null && title.length() > 0 && !title.equals(getString(R.string.no_track))) {
                    message = getString(R.string.listening_to, title);
                }
                AudioItem currentItem = audioService.getCurrentItem();

                if (currentItem != null && currentItem.shouldShareUrl()) {
                    if (message.length() > 0) {
                        message += " ";
                    }
                    message += currentItem.uri;
                }
            }
            else if (playlist != null && playlist.getCurrentIndex() != -1) {
                message = buildTrackTitle(playlist.getCurrentItem());
            }

            if (message.length() == 0) {
                message = getString(R.string.listening_to,
                    ActivityUtils.getActivityTitle(this, selectedIndex));
            }

            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_TEXT, message);
            startActivity(intent);

            handled = true;
            break;

        case R.id.shuffle_mode_off:
            newShuffleMode = Playlist.ShuffleMode.SEQUENTIAL;
            setShuffleMode(newShuffleMode, null);
            break;

        case R.id.shuffle_mode_on:
            newShuffleMode = Playlist.ShuffleMode.SHUFFLE;
            setShuffleMode(newShuffleMode, null);
            break;

        case R.id.stop:
            if (audioService != null) {
                startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
            }
            handled = true;
            break;

        default:
            break;
        }

        return handled || super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
        // The visible row is saved each time the activity leaves the foreground, for
        // restoreListPosition.
        saveListPosition();
        inBackground = false;
    }

    /**
     * Runs on every showDialog. For the info dialog it sets the title, with a fallback text, and
     * five sections; for the wait dialog it starts the fetch that suits the pending item.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);

        if (id == DIALOG_TRACK_INFO) {
            if (!showingTrackInfo || trackInfoView == null) {
                return;
            }

            int visibility;
            int separatorVisibility;
            TextView text;

            text = (TextView) trackInfoView.findViewById(R.id.title_text);

            if (text != null) {
                if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
                    text.setText(trackInfoTitle);
                }
                else {
                    text.setText(getString(R.string.track_has_no_title));
                }
            }

            // Artist, album, year, stream status and description follow one pattern: heading,
            // separator line and text are all hidden when the value is null or empty.
            visibility = View.GONE;
            separatorVisibility = View.GONE;

            if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                visibility = View.VISIBLE;
                separatorVisibility = View.VISIBLE;
            }

            View heading = trackInfoView.findViewById(R.id.artist_heading);

            if (heading != null) {
                heading.setVisibility(visibility);
            }

            heading = trackInfoView.findViewById(R.id.artist_line);

            if (heading != null) {
                heading.setVisibility(separatorVisibility);
            }

            View artistText = trackInfoView.findViewById(R.id.artist_text);

            if (artistText != null) {
                if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                    TextView txt = (TextView) artistText;
                    txt.setText(trackInfoArtist);
                    artistText.setVisibility(visibility);
                }
                else {
                    artistText.setVisibility(View.GONE);
                }
            }

            visibility = View.GONE;
            separatorVisibility = View.GONE;

            if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                visibility = View.VISIBLE;
                separatorVisibility = View.VISIBLE;
            }

            heading = trackInfoView.findViewById(R.id.album_heading);

            if (heading != null) {
                heading.setVisibility(visibility);
            }

            heading = trackInfoView.findViewById(R.id.album_line);

            if (heading != null) {
                heading.setVisibility(separatorVisibility);
            }

            View albumText = trackInfoView.findViewById(R.id.album_text);

            if (albumText != null) {
                if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                    TextView txt = (TextView) albumText;
                    txt.setText(trackInfoAlbum);
                    albumText.setVisibility(visibility);
                }
                else {
                    albumText.setVisibility(View.GONE);
                }
            }

            visibility = View.GONE;
            separatorVisibility = View.GONE;

            if (trackInfoYear != null && trackInfoYear.length() > 0) {
                visibility = View.VISIBLE;
                separatorVisibility = View.VISIBLE;
            }

            heading = trackInfoView.findViewById(R.id.year_heading);

            if (heading != null) {
                heading.setVisibility(visibility);
            }

            heading = trackInfoView.findViewById(R.id.year_line);

            if (heading != null) {
                heading.setVisibility(separatorVisibility);
            }

            View yearText = trackInfoView.findViewById(R.id.year_text);

            if (yearText != null) {
                if (trackInfoYear != null && trackInfoYear.length() > 0) {
                    TextView txt = (TextView) yearText;
                    txt.setText(trackInfoYear);
                    yearText.setVisibility(visibility);
                }
                else {
                    yearText.setVisibility(View.GONE);
                }
            }

            visibility = View.GONE;
            separatorVisibility = View.GONE;

            if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                visibility = View.VISIBLE;
                separatorVisibility = View.VISIBLE;
            }

            heading = trackInfoView.findViewById(R.id.shoutcast_heading);

            if (heading != null) {
                heading.setVisibility(visibility);
            }

            heading = trackInfoView.findViewById(R.id.shoutcast_line);

            if (heading != null) {
                heading.setVisibility(separatorVisibility);
            }

            View shoutcastText = trackInfoView.findViewById(R.id.shoutcast_text);

            if (shoutcastText != null) {
                if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                    TextView txt = (TextView) shoutcastText;
                    txt.setText(trackInfoShoutcast);
                    shoutcastText.setVisibility(visibility);
                }
                else {
                    shoutcastText.setVisibility(View.GONE);
                }
            }

            visibility = View.GONE;
            separatorVisibility = View.GONE;

            if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                visibility = View.VISIBLE;
                separatorVisibility = View.VISIBLE;
            }

            heading = trackInfoView.findViewById(R.id.description_heading);

            if (heading != null) {
                heading.setVisibility(visibility);
            }

            heading = trackInfoView.findViewById(R.id.description_line);

            if (heading != null) {
                heading.setVisibility(separatorVisibility);
            }

            View descriptionText = trackInfoView.findViewById(R.id.description_text);

            if (descriptionText != null) {
                if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                    TextView txt = (TextView) descriptionText;
                    txt.setText(trackInfoDescription);
                    descriptionText.setVisibility(visibility);

                    final ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);

                    if (scrollView != null) {
                        // The scroll is posted so it runs after layout, when the scroll view has
                        // its content; it restores the offset saved by onSaveInstanceState, which
                        // showTrackInfo and TrackInfoListener reset to 0 for new info.
                        scrollView.post(new Runnable() {
                            @Override
                            public final void run() {
                                scrollView.scrollTo(0, trackInfoScrollY);
                            }
                        });
                    }
                }
                else {
                    descriptionText.setVisibility(View.GONE);
                }
            }
        }
        else if (id == DIALOG_WAIT_FOR_INFO) {
            // Live streams fetch a status page with Downloader, unless that uri failed before, in
            // which case the empty result is shown at once. Assets are read through an
            // AssetFileDescriptor, and anything else goes to MetadataLoadTask by uri.
            AudioItem selectedItem = pendingTrackItem;

            if (selectedItem != null) {
                if (selectedItem.type.isLiveStream()) {
                    if (!isNewHtml(selectedItem.uri)) {
                        showTrackInfo(selectedItem, DownloadResult.empty());
                        return;
                    }

                    pendingTrackItem = selectedItem;
                    TrackInfoDownloadListener listener = new TrackInfoDownloadListener(selectedItem);
                    Downloader downloader = new Downloader(listener);
                    trackInfoTask = downloader;
                    downloader.execute(new String[] { selectedItem.uri });
                    return;
                }

                pendingTrackItem = selectedItem;
                TrackInfoListener listener = new TrackInfoListener(selectedItem);

                if (selectedItem.isAsset()) {
                    AssetInfoTask task = new AssetInfoTask(listener);
                    trackInfoTask = task;
                    try {
                        String path = selectedItem.uri;
                        String folder = playlist != null ? playlist.folder : null;
                        if (folder != null && !"".equals(folder)) {
                            // Example: folder "music" and uri "a.mp3" give "music/a.mp3"; a null
                            // or empty folder leaves the uri as it is.
                            path = folder + "/" + path;
                        }
                        // openFd throws IOException for a missing asset and for one stored
                        // compressed in the package.
                        task.execute(new AssetFileDescriptor[] { getAssets().openFd(path) });
                    } catch (IOException e) {
                        e.printStackTrace();
                        trackInfoTask = null;
                        pendingTrackItem = null;

                        if (handler != null) {
                            // On failure the dialog shows the item's own title and description
                            // through showTrackInfo, posted so it runs after this method returns.
                            handler.post(new AssetLoadFailure(selectedItem));
                        }
                    }
                    return;
                }

                MetadataLoadTask task = new MetadataLoadTask(listener);
                trackInfoTask = task;
                task.execute(new String[] { selectedItem.uri });
            }
            else {
                if (handler != null) {
                    // With no pending item there is nothing to fetch, so only the spinner is
                    // removed.
                    handler.post(new MissingTrackNotice());
                }
            }
        }
    }

    /**
     * Checks the submenu entries that match the current shuffle and repeat modes; any repeat mode
     * other than ONE_TRACK and ALL_TRACKS checks the off entry.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem shuffleItem = menu.findItem(R.id.shuffle_mode);

        if (shuffleItem != null) {
            SubMenu subMenu = shuffleItem.getSubMenu();

            if (subMenu != null) {
                MenuItem checkedItem = subMenu.findItem(getShuffleMode() == Playlist.ShuffleMode.SEQUENTIAL
                        ? R.id.shuffle_mode_off : R.id.shuffle_mode_on);

                if (checkedItem != null) {
                    checkedItem.setChecked(true);
                }
            }
        }

        MenuItem repeatItem = menu.findItem(R.id.repeat_mode);

        if (repeatItem != null) {
            SubMenu subMenu = repeatItem.getSubMenu();

            if (subMenu != null) {
                int checkedId = R.id.repeat_mode_off;

                switch (getRepeatMode()) {
                    case ONE_TRACK:
                        checkedId = R.id.repeat_mode_single;
                        break;

                    case ALL_TRACKS:
                        checkedId = R.id.repeat_mode_all;
                        break;

                    default:
                        break;
                }

                MenuItem checkedItem = subMenu.findItem(checkedId);

                if (checkedItem != null) {
                    checkedItem.setChecked(true);
                }
            }
        }

        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Request codes 1 to 3 are the menu groups sent by requestRingtonePermission, and a grant
     * carries the pending row to setAsSound. The pending fields are cleared whatever the outcome,
     * including for other request codes.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        boolean granted = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;

        switch (requestCode) {
            case 1:
                if (granted) {
                    setAsSound(pendingPermissionItem, RingtoneManager.TYPE_RINGTONE);
                }
                break;

            case 2:
                if (granted) {
                    setAsSound(pendingPermissionItem, RingtoneManager.TYPE_NOTIFICATION);
                }
                break;

            case 3:
                if (granted) {
                    setAsSound(pendingPermissionItem, RingtoneManager.TYPE_ALARM);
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
     * For expandable playlists, coming back to the activity expands again when the manager's
     * status is EXPANDED, or reloads the saved file when it is SAVED; any other status does
     * nothing.
     */
    @Override
    protected void onRestart() {
        super.onRestart();

        if (playlistExpandable) {
            AdLoader.reset();

            PlaylistStatus status = Audio409623_PlaylistManager.readStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
                return;
            }

            if (status == PlaylistStatus.SAVED) {
                // Check to see if the list file is still valid.
                loadPlaylist(60 * 60 * 24 * 1000L);
            }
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
        inBackground = true;
        return super.onRetainCustomNonConfigurationInstance();
    }

    /**
     * Saves what onCreate reads back under the same keys. The scroll offset is stored only while
     * the info dialog is showing, and onCreate falls back to 0 when it is absent.
     */
    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);

        if (pendingTrackItem != null) {
            bundle.putParcelable("GettingTrackInfo", pendingTrackItem);
        }

        bundle.putString("LastBad7Html", lastBadHtml);
        bundle.putBoolean("ShowingTrackInfo", showingTrackInfo);

        if (showingTrackInfo && trackInfoView != null) {
            View view = trackInfoView.findViewById(R.id.scrollview);

            if (view != null) {
                trackInfoScrollY = view.getScrollY();
                bundle.putInt("TrackInfoScrollY", trackInfoScrollY);
            }
        }

        bundle.putString("TrackInfoTitle", trackInfoTitle);
        bundle.putString("TrackInfoAlbum", trackInfoAlbum);
        bundle.putString("TrackInfoArtist", trackInfoArtist);
        bundle.putString("TrackInfoYear", trackInfoYear);
        bundle.putString("TrackInfoShoutcast", trackInfoShoutcast);
        bundle.putString("TrackInfoDescription", trackInfoDescription);
        bundle.putBoolean("StartProgressWhenActionReady", progressPending);
        bundle.putBoolean("NeedRefreshAction", needRefreshAction);
        bundle.putBoolean("PlaylistIsExpandable", playlistExpandable);
        bundle.putString("StatusText", statusText);
    }

    /**
     * Binds the player with a START intent unless it is bound or a bind is pending, starts and
     * binds the cache service, registers the three receivers with the local broadcast manager and
     * then syncs the controls. Each receiver is registered only while its field is null, and
     * onStop sets them back to null.
     */
    @Override
    public void onStart() {
        super.onStart();

        streamType = PodcastPreferences.getPlayerType(this);

        if (!serviceBound && !serviceBindRequested) {
            serviceBindRequested = true;
            Intent intent = new Intent("com.mivorio.dev468896.app500418.audio.action.START", null, this,
                    AudioService.class);
            intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 0);
            // The player is only bound here, not started; playTrack and the play button start it
            // with their actions.
            bindService(intent, playerConnection, Context.BIND_AUTO_CREATE);
        }

        if (!cacheServiceBound) {
            Intent intent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.START", null,
                    getApplicationContext(), AudioCacheService.class);
            // Started as well as bound, so downloads go on after onStop unbinds it.
            startService(intent);
            bindService(intent, cacheConnection, Context.BIND_AUTO_CREATE);
        }

        if (audioServiceReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev468896.app500418.broadcast.STATE_CHANGED");
            filter.addAction("com.mivorio.dev468896.app500418.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.mivorio.dev468896.app500418.broadcast.POSITION_CHANGED");
            filter.addAction("com.mivorio.dev468896.app500418.broadcast.TRACK_CHANGED");
            filter.addAction("com.mivorio.dev468896.app500418.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new AudioServiceReceiver();

            if (audioServiceReceiver != null) {
                broadcastManager.registerReceiver(audioServiceReceiver, filter);
            }
        }

        if (setRingtoneReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev468896.app500418.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.mivorio.dev468896.app500418.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            setRingtoneReceiver = new SetRingtoneReceiver();

            if (setRingtoneReceiver != null) {
                broadcastManager.registerReceiver(setRingtoneReceiver, filter);
            }
        }

        if (playlistManagerReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev468896.app500418.Audio409623.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.mivorio.dev468896.app500418.Audio409623.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.mivorio.dev468896.app500418.Audio409623.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.mivorio.dev468896.app500418.Audio409623.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.mivorio.dev468896.app500418.Audio409623.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistManagerReceiver = new PlaylistManagerReceiver();

            if (playlistManagerReceiver != null) {
                broadcastManager.registerReceiver(playlistManagerReceiver, filter);
            }
        }

        updatePlaybackUi();
    }

    /**
     * Undoes onStart. It saves an expandable playlist unless the manager is already saving or
     * expanding, cancels the cache sync, unbinds both services, unregisters the receivers and
     * drops cached views so they are looked up again.
     */
    @Override
    public void onStop() {
        super.onStop();

        if (playlistExpandable && !Audio409623_PlaylistManager.isSavingOrExpanding(this)) {
            savePlaylist();
        }

        // Stop any playlist sync running in the background
        if (playlistSyncTask != null) {
            playlistSyncTask.cancel(true);
            playlistSyncTask = null;
        }

        if (serviceBound) {
            unbindService(playerConnection);
            serviceBound = false;
            serviceBindRequested = false;
        }

        if (cacheServiceBound) {
            // The cache service is released before it is unbound, while the reference is still
            // held.
            AudioCacheService.release(this, audioCacheService);
            unbindService(cacheConnection);
            cacheServiceBound = false;
            audioCacheService = null;
        }

        if (audioServiceReceiver != null) {
            broadcastManager.unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }

        if (setRingtoneReceiver != null) {
            broadcastManager.unregisterReceiver(setRingtoneReceiver);
            setRingtoneReceiver = null;
        }

        if (playlistManagerReceiver != null) {
            broadcastManager.unregisterReceiver(playlistManagerReceiver);
            playlistManagerReceiver = null;
        }

        // setTrackTitle and updatePlaybackUi look these views up again on their next use.
        trackTitleView = null;
        seekBar = null;

        stopRefreshIndicator();
    }

    @Override
    protected void onUserLeaveHint() {
    }

    /**
     * Registered in onStart for the RINGTONE_SET and ERROR broadcasts of SetRingtoneService.
     */
    public class SetRingtoneReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if (!"com.mivorio.dev468896.app500418.SetRingtoneService.RINGTONE_SET".equals(action)) {
                "com.mivorio.dev468896.app500418.SetRingtoneService.ERROR".equals(action);
            }
        }
    }

    /**
     * Handles the manager's replies. LOADED and EXPANDED both take the playlist from the manager's
     * slot, reapply the stored modes, sync it into the service and refresh the list and icons;
     * LOADED also saves it back and refreshes the controls, while EXPANDED stops the spinner.
     * NOT_LOADED starts an expansion, and an ERROR with status ERROR_EXPANDING stops the spinner.
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Playlist newPlaylist;

            if ("com.mivorio.dev468896.app500418.Audio409623.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
                // Worked out before playlist is replaced, so it compares the service with the old
                // list; a service without a playlist counts as the same one and is given the new
                // list.
                boolean samePlaylist = audioService != null
                        && (audioService.getPlaylist() == null || audioService.getPlaylist().isSamePlaylist(playlist));
                // The modes are read before the swap, so their fallbacks use the old playlist
                // rather than whatever the loaded file holds.
                Playlist.RepeatMode repeatMode = getRepeatMode();
                Playlist.ShuffleMode shuffleMode = getShuffleMode();

                newPlaylist = Audio409623_PlaylistManager.getCurrentPlaylist();

                if (newPlaylist != null) {
                    playlist = newPlaylist;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;
                    playlistLoadedSync(playlist);
                    refreshPlaylistAdapter();

                    updateShuffleIcon(getShuffleMode());
                    updateRepeatIcon(getRepeatMode());
                    // Save any change to the track list.
                    savePlaylist();

                    if (samePlaylist) {
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 0;
                    }

                    updatePlaybackUi();

                    // A service paused on this playlist makes the time blink, as
                    // onServiceConnected does.
                    if (audioService != null && isPlayingCurrentPlaylist()
                            && audioService.getState() == AudioService.PlaybackState.Paused) {
                        if (blinkTimer != null) {
                            blinkTimer.start();
                        }
                    }
                }
            }
            else if ("com.mivorio.dev468896.app500418.Audio409623.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
                // No usable saved file, so the list is rebuilt from the arrays.
                expandPlaylist();
            }
            else if ("com.mivorio.dev468896.app500418.Audio409623.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
                boolean samePlaylist = audioService != null
                        && (audioService.getPlaylist() == null || audioService.getPlaylist().isSamePlaylist(playlist));
                Playlist.RepeatMode repeatMode = getRepeatMode();
                Playlist.ShuffleMode shuffleMode = getShuffleMode();

                newPlaylist = Audio409623_PlaylistManager.getCurrentPlaylist();

                if (newPlaylist != null) {
                    playlist = newPlaylist;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;
                    playlistLoadedSync(playlist);
                    refreshPlaylistAdapter();

                    updateShuffleIcon(getShuffleMode());
                    updateRepeatIcon(getRepeatMode());

                    if (samePlaylist) {
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 0;
                    }
                }

                // The spinner stops even when the slot held no playlist.
                stopRefreshIndicator();
            }
            else if ("com.mivorio.dev468896.app500418.Audio409623.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
            }
            else if ("com.mivorio.dev468896.app500418.Audio409623.PlaylistManager.broadcast.ERROR".equals(action)) {
                String statusValue = intent.getStringExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.STATUS");

                if (null != statusValue) {
                    // valueOf throws IllegalArgumentException for a status name that is not a
                    // PlaylistStatus constant.
                    PlaylistStatus playlistStatus = PlaylistStatus.valueOf(statusValue);

                    switch (playlistStatus) {
                        case ERROR_EXPANDING:
                            stopRefreshIndicator();
                            break;

                        default:
                            break;
                    }
                }
            }
        }
    }

    public class AudioCacheServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
        }
    }

    /**
     * Drops every broadcast while the service plays another playlist. STATE_CHANGED maps each
     * state onto the controls, POSITION_CHANGED moves the bar and time, NOW_PLAYING_TEXT_CHANGED
     * and ERROR set the title.
     */
    public class AudioServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if (!isPlayingCurrentPlaylist()) {
                return;
            }

            if ("com.mivorio.dev468896.app500418.broadcast.STATE_CHANGED".equals(action)) {
                String stateValue = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.STATE");
                intent.getIntExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 0);

                // A missing STATE extra makes valueOf throw.
                switch (AudioService.PlaybackState.valueOf(stateValue)) {
                    case Preparing:
                        if (audioService != null) {
                            setTrackTitle(audioService.getNowPlayingText());
                        }
                        // Pause shows already while preparing, before sound starts, with the time
                        // reset to 0:00.
                        updatePlayPauseButtons(true);
                        showCurrentTimeView();
                        if (seekBar != null) {
                            seekBar.setProgress(0);
                        }
                        setCurrentTimeText("0:00");
                        break;

                    case Stopped:
                        if (seekBar == null) {
                            seekBar = (SeekBar) findViewById(R.id.seekbar);
                        }
                        if (seekBar != null) {
                            seekBar.setProgress(0);
                        }
                        setCurrentTimeText("0:00");

                        updatePlayPauseButtons(false);
                        showCurrentTimeView();
                        // A real title is blanked on stop, while the no_track placeholder is kept.
                        if (statusText != null && !statusText.equals(getString(R.string.no_track))) {
                            setTrackTitle("");
                        }
                        break;

                    case Playing:
                        updatePlaybackUi();
                        updatePlayPauseButtons(true);
                        showCurrentTimeView();
                        break;

                    // Pause starts the blinking time, which the next Preparing, Stopped or Playing
                    // state ends through showCurrentTimeView.
                    case Paused:
                        updatePlayPauseButtons(false);
                        if (blinkTimer != null) {
                            blinkTimer.start();
                        }
                        break;

                    default:
                        break;
                }

                // Rows are redrawn after every state change.
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
            else if ("com.mivorio.dev468896.app500418.broadcast.POSITION_CHANGED".equals(action)) {
                if (seekBar != null) {
                    int position = intent.getIntExtra("com.mivorio.dev468896.app500418.extra.SEEK_POSITION", 0);
                    seekBar.setProgress(position);
                    setCurrentTimeText(FormatUtils.formatMilliseconds(position));
                }
            }
            else if ("com.mivorio.dev468896.app500418.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String newValue = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.NOW_PLAYING_TEXT");

                // An empty text shows no_track; a non-empty one is blanked while the service is
                // stopped and a real title is showing.
                if (newValue == null || newValue.length() == 0) {
                    newValue = getString(R.string.no_track);
                }
                else if ((audioService != null && audioService.getState() == AudioService.PlaybackState.Stopped)
                        && (statusText != null && !statusText.equals(getString(R.string.no_track)))) {
                    newValue = "";
                }

                setTrackTitle(newValue);
            }
            else if ("com.mivorio.dev468896.app500418.broadcast.TRACK_CHANGED".equals(action)) {
            }
            else if ("com.mivorio.dev468896.app500418.broadcast.ERROR".equals(action)) {
                String message = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.ERROR_MESSAGE");

                if (null != message) {
                    setTrackTitle(message);
                }
            }
        }
    }

    // Brings the cache states of the playlist's tracks in line with the cache and the player.
    final class PlaylistCacheSyncTask extends AsyncTask {
        /**
         * doInBackground reads the playlist and both services through it off the main thread.
         */
        Audio409623 activity = Audio409623.this;

        /**
         * For each row known to the cache, a downloaded entry whose file is gone, or any when
         * caching is disallowed, loses that flag. A DOWNLOADED status becomes downloaded if the
         * file exists and NONE if not, QUEUED rows are downloaded when isStreamAllowed holds, and
         * PLAYING or STREAMING rows that are not the service's current item become STOPPED. The
         * current item then takes STREAMING, PLAYING or PAUSED from the service. The result says
         * whether anything changed.
         */
        @Override
        protected final Object doInBackground(Object[] args) {
            boolean cleared = false;
            AudioCacheService cacheService = activity.audioCacheService;

            if (activity.playlist != null && cacheService != null) {
                boolean cacheAllowed = StorageUtils.isCacheAllowed();
                boolean prefetchAllowed = StorageUtils.isStreamAllowed();

                final AudioService audioService = activity.audioService;
                if (audioService != null) {
                    boolean isCurrentPlaylist = activity.playlist.isSamePlaylist(audioService.getPlaylist());
                    AudioItem item;
                    // When the service holds another playlist this comes from
                    // AudioItem.empty(). The per-item match below is then never acted on,
                    // because every use of it is paired with isCurrentPlaylist.
                    AudioItem serviceItem = isCurrentPlaylist ? audioService.getCurrentItem()
                            : AudioItem.empty();
                    int itemCount = activity.playlist.size();

                    // isCancelled is tested before each row, so onStop's cancel ends the scan
                    // between rows.
                    for (int i = 0; i < itemCount && !isCancelled(); ++i) {
                        item = activity.playlist.getItem(i);

                        if (item != null) {
                            String uri = item.uri;
                            boolean currentItem = item.isSameAs(serviceItem);

                            if (cacheService.contains(uri)) {
                                CacheItem cacheItem = cacheService.getCacheItem(uri);

                                if (cacheItem.downloaded) {
                                    // Pinned items whose file is gone lose their pin.
                                    boolean exists = !cacheAllowed || cacheItem.fileName == null || cacheItem.fileName.length() == 0
                                            ? false : new File(cacheService.getFilePath(cacheItem.fileName)).exists();

                                    if (!exists) {
                                        cacheService.setDownloaded(uri, false);
                                        cleared = true;
                                    }
                                }
                                else if (cacheItem.status == CacheItem.CacheStatus.DOWNLOADED) {
                                    boolean exists = !cacheAllowed || cacheItem.fileName == null || cacheItem.fileName.length() == 0
                                            ? false : new File(cacheService.getFilePath(cacheItem.fileName)).exists();

                                    if (exists) {
                                        cacheService.setDownloaded(uri, true);
                                    }
                                    else {
                                        cacheService.setStatus(uri, CacheItem.CacheStatus.NONE);
                                    }

                                    cleared = true;
                                }

                                CacheItem.CacheStatus status = cacheItem.status;

                                if (prefetchAllowed && status == CacheItem.CacheStatus.QUEUED) {
                                    if (item.isRemote() && !item.type.isLiveStream()) {
                                        cacheService.download(item.uri, false);
                                    }
                                }
                                else if (status == CacheItem.CacheStatus.PLAYING || status == CacheItem.CacheStatus.STREAMING) {
                                    if (!isCurrentPlaylist || !currentItem) {
                                        cacheService.setStatus(uri, CacheItem.CacheStatus.STOPPED);
                                        cleared = true;
                                    }
                                }
                            }

                            // Handle the current playing item differently
                            if (isCurrentPlaylist && currentItem) {
                                if (audioService.isPlaying()) {
                                    cacheService.setStatus(uri, audioService.isStreaming()
                                            ? CacheItem.CacheStatus.STREAMING : CacheItem.CacheStatus.PLAYING);
                                    cleared = true;
                                }
                                else if (audioService.isPaused()) {
                                    cacheService.setStatus(uri, CacheItem.CacheStatus.PAUSED);
                                    cleared = true;
                                }
                            }
                        }
                    }
                }
                else {
                    // With no service nothing is playing or paused, so only the pinned and
                    // downloaded states are checked.
                    int itemCount = activity.playlist.size();

                    for (int i = 0; i < itemCount && !isCancelled(); ++i) {
                        AudioItem item = activity.playlist.getItem(i);

                        if (item != null) {
                            String uri = item.uri;

                            if (cacheService.contains(uri)) {
                                CacheItem cacheItem = cacheService.getCacheItem(uri);

                                if (cacheItem.downloaded) {
                                    boolean exists = !cacheAllowed || cacheItem.fileName == null || cacheItem.fileName.length() == 0
                                            ? false : new File(cacheService.getFilePath(cacheItem.fileName)).exists();

                                    if (!exists) {
                                        cacheService.setDownloaded(uri, false);
                                        cleared = true;
                                    }
                                }
                                else if (cacheItem.status == CacheItem.CacheStatus.DOWNLOADED) {
                                    boolean exists = !cacheAllowed || cacheItem.fileName == null || cacheItem.fileName.length() == 0
                                            ? false : new File(cacheService.getFilePath(cacheItem.fileName)).exists();

                                    if (exists) {
                                        cacheService.setDownloaded(uri, true);
                                    }
                                    else {
                                        cacheService.setStatus(uri, CacheItem.CacheStatus.NONE);
                                    }

                                    cleared = true;
                                }
                            }
                        }
                    }
                }
            }

            // Boxed for onPostExecute, which unboxes it again.
            return Boolean.valueOf(cleared);
        }

        @Override
        protected final void onCancelled() {
        }

        @Override
        protected final void onPostExecute(Object result) {
            boolean cleared = ((Boolean) result).booleanValue();

            // Rows are redrawn only when the scan changed a status.
            if (!isCancelled() && cleared && activity.recyclerView != null) {
                RecyclerView.Adapter adapter = activity.recyclerView.getAdapter();

                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    // Receives the stream status downloaded for a live stream.
    final class TrackInfoDownloadListener implements Downloader.DownloadListener2 {
        private final AudioItem selectedItem;

        TrackInfoDownloadListener(AudioItem selectedItem) {
            this.selectedItem = selectedItem;
        }

        @Override
        public final void onDownloadComplete(DownloadResult result) {
            // showTrackInfo posts its UI work to the handler, so this callback may arrive on any
            // thread.
            showTrackInfo(selectedItem, result);
        }

        @Override
        public final void onDownloadError(String streamUri, int code) {
            // A stream whose status page can't be had is not asked again;
            // onDownloadComplete follows with the empty result.
            lastBadHtml = selectedItem.uri;
        }
    }

    // Receives the metadata read from a track file.
    final class TrackInfoListener implements MetadataListener {
        private final AudioItem selectedItem;

        TrackInfoListener(AudioItem selectedItem) {
            this.selectedItem = selectedItem;
        }

        /**
         * Called when metadata loading finishes; a null info falls back to the item's own fields,
         * and the description is always the item's own. The UI work is posted to handler, and the
         * stream status is cleared because file metadata has none.
         */
        @Override
        public final void onMetadataLoaded(final TrackInfo info) {
            // Clearing the task first means a late cancel of the wait dialog no longer cancels
            // anything.
            trackInfoTask = null;
            pendingTrackItem = null;

            if (handler != null) {
                handler.post(new Runnable() {
                    @Override
                    public final void run() {
                        removeDialog(DIALOG_WAIT_FOR_INFO);

                        trackInfoTitle = info != null ? info.title : selectedItem.title;
                        trackInfoShoutcast = "";
                        trackInfoArtist = info != null ? info.artist : selectedItem.artist;
                        trackInfoAlbum = info != null ? info.album : selectedItem.album;
                        trackInfoYear = info != null ? info.year : selectedItem.year;
                        trackInfoDescription = selectedItem.description;
                        trackInfoScrollY = 0;
                        showingTrackInfo = true;

                        showDialog(DIALOG_TRACK_INFO);
                    }
                });
            }
        }
    }

    /**
     * Posted when an asset cannot be opened; shows the dialog with the item's own title and
     * description and no stream status.
     */
    final class AssetLoadFailure implements Runnable {
        private final AudioItem item;

        AssetLoadFailure(AudioItem item) {
            this.item = item;
        }

        @Override
        public final void run() {
            showTrackInfo(item, DownloadResult.empty());
        }
    }

    /**
     * Posted when the wait dialog is prepared without a pending item; only removes the spinner.
     */
    final class MissingTrackNotice implements Runnable {
        @Override
        public final void run() {
            removeDialog(DIALOG_WAIT_FOR_INFO);
        }
    }
}
