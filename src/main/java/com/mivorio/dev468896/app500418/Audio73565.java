/*
 * Drives an audio playlist screen. It builds or loads a playlist, lists it in a RecyclerView and
 * hands it to a bound AudioService for playback, while a bound AudioCacheService tracks downloads.
 * Binding and three local broadcast receivers are set up in onStart and torn down in onStop. On
 * connect, the service connection reconciles the activity's playlist with whatever the service
 * already holds, and playback state comes back through AudioServiceReceiver to the seek bar, time
 * labels, title and play/pause buttons. Expandable playlists are loaded, expanded and saved by
 * Audio73565_PlaylistManager through service intents, and the results arrive in
 * PlaylistManagerReceiver; fixed playlists are built from resource arrays in onCreate. Shuffle and
 * repeat modes persist in shared preferences and are applied to both the activity's and the
 * service's playlist.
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

public class Audio73565 extends MivorioActivity implements PlaylistAdapter2.ContextMenuListener, PlaylistAdapter2.ItemClickListener, View.OnClickListener {

    /**
     * Background colour passed to applyColors; it is only stored when it differs from 0xFFFFFFFF.
     */
    private int backgroundColor;
    /**
     * True between onServiceConnected and onStop or a disconnect; several paths check it before
     * binding again.
     */
    private boolean serviceBound = false;
    /**
     * Set when a bind has been requested but not yet answered, so onStart does not issue a second
     * bindService; onStop clears it together with serviceBound.
     */
    private boolean serviceBinding = false;
    /**
     * Stays null until onServiceConnected runs, and is cleared again in onDestroy; every use in
     * this class checks it for null first.
     */
    private AudioService audioService;
    /**
     * The activity's own playlist, which can be a different object from the service's copy;
     * isPlayingPlaylist compares the two by identity rules in Playlist rather than by reference.
     */
    private Playlist playlist;
    private View trackInfoView;
    /**
     * Last text given to setTrackTitle; it is saved as "StatusText" and compared against the
     * no_track string to decide whether a stopped state should blank the title.
     */
    private String trackTitle;
    private TextView trackTitleView;
    private SeekBar seekBar;
    private TextView totalTimeView;
    private TextView currentTimeView;
    private ImageButton playButton;
    private ImageButton pauseButton;
    /**
     * Records that the refresh spinner was requested before refreshItem existed, so
     * onCreateOptionsMenu can start it once the menu is built; it is also saved across recreation.
     */
    private boolean progressRunning;
    /**
     * Holds the refresh action only while refreshNeeded is true; otherwise onCreateOptionsMenu
     * removes the item and leaves this null.
     */
    private MenuItem refreshItem;

    private static boolean firstRun = true;
    /**
     * These flags gate which entries onCreateItemContextMenu adds and which groups
     * onContextItemSelected acts on.
     */
    private boolean showRingtoneOption = true;
    private boolean showNotificationOption = true;
    private boolean showAlarmOption = true;
    private boolean showShareOption = true;
    private boolean showShareAction = true;
    /**
     * Visibility the blink runnable applies next to the current-time label; it flips after each
     * tick.
     */
    private boolean blinkVisible = false;
    private SetRingtoneReceiver ringtoneReceiver;
    private AudioServiceReceiver audioServiceReceiver;
    private final Handler handler = new Handler();
    private boolean autoLoadPending;
    /**
     * The request code of a ringtone action in progress (1 ringtone, 2 notification, 3 alarm), or
     * -1 when none is pending.
     */
    private int pendingRingtoneRequest = -1;
    /**
     * Holds the list position of the track chosen for the pending ringtone action, or -1;
     * onRequestPermissionsResult and onActivityResult read it back once the permission answer
     * arrives.
     */
    private int pendingRingtoneMode = -1;
    protected RecyclerView recyclerView;
    protected LinearLayoutManager layoutManager;
    private PlaylistManagerReceiver playlistReceiver;
    private int rotation = -1;
    /**
     * True for expandable playlists; it keeps the refresh menu item and is saved as
     * "NeedRefreshAction".
     */
    private boolean refreshNeeded;
    /**
     * Track index from the launch intent's "AutoPlayTrack" extra; it is played once the service
     * and playlist are both ready and then reset to -1.
     */
    private int autoPlayTrack = -1;
    private boolean playlistExpandable;
    private boolean retainingInstance;
    /**
     * The background task fetching track info, kept so the progress dialog's cancel and onDestroy
     * can stop it.
     */
    TrackInfoTask trackInfoLoader;
    /**
     * URI of the last live stream whose status download reported an error; isDifferentFromLastBad
     * uses it to skip fetching that stream again.
     */
    volatile String lastBadHtml;
    /**
     * Track whose info is being fetched; it survives recreation as the "GettingTrackInfo"
     * parcelable and steers onPrepareDialog for dialog 3.
     */
    AudioItem pendingTrack;
    /**
     * True while the track-info dialog is open; the dialog's OK and cancel handlers clear it, and
     * onPrepareDialog only fills the view when it is set.
     */
    boolean showingTrackInfo;
    /**
     * Scroll offset and text of the track-info dialog; all are saved in onSaveInstanceState and
     * restored in onCreate so a recreated dialog shows the same content.
     */
    int trackInfoScrollY;
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * -1 means not yet looked up; onCreate replaces it with this activity's index from
     * ActivityUtils, which sharing uses for the fallback title.
     */
    int themeColor = -1;
    /**
     * Overwritten from PodcastPreferences each time onStart runs.
     */
    private PlayerType playerType = PlayerType.STREAM;
    /**
     * Single Toast reused by showToast so successive messages update one toast rather than
     * creating new ones.
     */
    private Toast feedbackToast = null;
    /**
     * Cache reconciliation task started when the cache service connects; onStop cancels it.
     */
    private CacheRefreshTask cacheSyncTask;
    private boolean cacheBound;
    private AudioCacheService cacheService;
    private LocalBroadcastManager broadcastManager;
    private CacheSnapshot progressTracker;
    /**
     * Connection to AudioService; its callbacks run after bindService from onStart or playTrack.
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {
        // Takes the service out of the binder's reference, which can be null, then refreshes the
        // UI and merges playlists so the activity and service agree before any auto-play.
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The binder holds a reference to the audio service running in this process.
            audioService = (AudioService) ((WeakBinder) service).reference.get();
            serviceBound = true;

            // Find out current state
            updatePlaybackUi();
            // A paused track of this playlist makes the current-time label blink, matching what
            // the Paused broadcast does.
            if (audioService != null && isPlayingPlaylist() && (audioService.getState() == AudioService.PlaybackState.Paused)) {
                if (blinkTimer != null) {
                    blinkTimer.start();
                }
            }

            // Synchronize the activity's playlist with the service's playlist.
            if (playlist != null && audioService != null) {
                // If the service holds the same non-empty playlist, the activity switches to the
                // service's object so index and state follow playback; a different playlist in the
                // service is left alone.
                Playlist p = audioService.getPlaylist();
                if (p != null && p.size() != 0) {
                    if (playlist.isSamePlaylist(p)) {
                        // The service already has this playlist; use the service's copy.
                        playlist = p;
                        // Player type 0 is the value this class uses in every intent it sends to
                        // the service.
                        audioService.playerType = 0;
                        audioService.setAutoPlay(false);
                        PlaylistAdapter2 adapter = (PlaylistAdapter2) recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.setPlaylist(p);
                        }
                    }
                } else {
                    // The service doesn't currently have a playlist.
                    audioService.setPlaylist(playlist);
                    audioService.playerType = 0;
                    audioService.setAutoPlay(false);
                }
                // Auto-play waits until here because playTrack needs audioService; the requested
                // index wins over playing the first track, and both flags are consumed so it
                // happens once.
                if (autoPlayTrack >= 0) {
                    playTrack(autoPlayTrack);
                    autoPlayTrack = -1;
                    autoLoadPending = false;
                } else if (autoLoadPending) {
                    playTrack(0);
                    autoLoadPending = false;
                }
            }

            // Update repeat/shuffle modes (which might have been different on restart)
            updateShuffleIndicator(getShuffleMode());
            updateRepeatIndicator(getRepeatMode());
        }

        // Only the flag is cleared; audioService keeps its reference until onDestroy.
        @Override
        public void onServiceDisconnected(ComponentName name) {
            serviceBound = false;
        }
    };
    /**
     * Connection to AudioCacheService, bound and started in onStart.
     */
    private ServiceConnection cacheServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The binder holds a reference to the cache service running in this process.
            cacheService = (AudioCacheService) ((WeakBinder) service).reference.get();
            cacheBound = true;
            // The cache file calls are made before the refresh task starts, since the task reads
            // cache records through this same service.
            cacheService.mergeAndDelete("audio_cache.dat");
            cacheService.setCurrentFile("Audio73565_cache.dat");
            cacheSyncTask = new CacheRefreshTask();
            cacheSyncTask.execute();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            cacheBound = false;
            progressTracker = null;
        }
    };
    /**
     * Starting icon colours; applyThemeColors, called at the end of onCreate, replaces both from
     * the theme or a passed colour.
     */
    private int normalIconColor = -536870913;
    private int activeIconColor = -536870913;

    /**
     * Applies colours from the base class: the controls strip takes the background colour unless
     * it is 0xFFFFFFFF, and icons and labels are always re-tinted with mainColor.
     */
    @Override
    protected final void applyColors(int backgroundColor, int mainColor) {
        if (backgroundColor != 0xFFFFFFFF) {
            this.backgroundColor = backgroundColor;
            LinearLayout layout = (LinearLayout)findViewById(R.id.music_controls);
            if (layout != null) {
                layout.setBackgroundColor(this.backgroundColor);
            }
        }

        applyThemeColors(mainColor);
    }

    /**
     * Builds the long-press menu for one row; each entry's group id names the action and its item
     * id carries the row position, which onContextItemSelected decodes.
     */
    @Override
    public final void onCreateItemContextMenu(ContextMenu menu, int position) {
        AudioItem item;

        // A null playlist or an out-of-range position adds no entries at all.
        if ((playlist == null) || !playlist.isValidIndex(position)) {
            return;
        }

        item = playlist.getItem(position);
        // Only a real item gets the track-info entry and its title as header; otherwise the
        // generic title is used.
        if (item != null) {
            menu.setHeaderTitle(item.title);
            menu.add(6, position, Menu.NONE, R.string.audio_context_menu_track_info);
        } else {
            menu.setHeaderTitle(R.string.audio_context_menu_title);
        }

        // The ringtone entry needs a device with telephony; notification and alarm sounds do not.
        if (showRingtoneOption && isPhoneAvailable()) {
            menu.add(1, position, Menu.NONE, R.string.audio_context_menu_ringtone);
        }

        if (showNotificationOption) {
            menu.add(2, position, Menu.NONE, R.string.audio_context_menu_notification_sound);
        }

        if (showAlarmOption) {
            menu.add(3, position, Menu.NONE, R.string.audio_context_menu_alarm_sound);
        }

        // Cache actions (groups 11, 12, 13 and 19 of onContextItemSelected) for downloadable tracks.
        if ((item != null) && item.isDownloadable() && !item.type.isLiveStream()) {
            AudioCacheService.addCacheActions(menu, position, item, cacheService, 11, 12, 13, 19);
        }

        // Sharing is added last so it sits below the cache actions.
        if (showShareOption) {
            menu.add(4, position, Menu.NONE, R.string.audio_context_menu_share);
        }
    }

    /**
     * Treats a missing TelephonyManager as a phone being present; only an explicit PHONE_TYPE_NONE
     * reports none.
     */
    private boolean isPhoneAvailable() {
        TelephonyManager phoneMgr = (TelephonyManager) Audio73565.this.getSystemService(Context.TELEPHONY_SERVICE);
        return ((phoneMgr == null) || (phoneMgr.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE));
    }

    /**
     * Receives the audio service's local broadcasts and mirrors playback state into the controls.
     */
    public class AudioServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            // Broadcasts are ignored while the service plays some other playlist, so another
            // screen's playback does not change these controls.
            if (!isPlayingPlaylist()) {
                return;
            }

            // The state extra has to name a PlaybackState constant, because valueOf maps it by
            // name.
            if ("com.mivorio.dev468896.app500418.broadcast.STATE_CHANGED".equals(action)) {
                String stateName = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.STATE");
                intent.getIntExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 0);
                AudioService.PlaybackState state = AudioService.PlaybackState.valueOf(stateName);
                switch (state) {
                    // Playing rebuilds the whole control state, which also restarts the one-second
                    // progress loop.
                    case Playing:
                        updatePlaybackUi();
                        updatePlayPauseButtons(true);
                        showCurrentTime();
                        break;

                    // Preparing shows the new title and resets the bar and time to zero before the
                    // track length is known.
                    case Preparing:
                        if (audioService != null) {
                            setTrackTitle(audioService.getNowPlayingText());
                        }
                        updatePlayPauseButtons(true);
                        showCurrentTime();
                        if (seekBar != null) {
                            seekBar.setProgress(0);
                        }
                        setCurrentTimeText("0:00");
                        break;

                    // Paused makes the current time blink; showCurrentTime stops the blinking on
                    // the next play or stop.
                    case Paused:
                        updatePlayPauseButtons(false);
                        if (blinkTimer != null) {
                            blinkTimer.start();
                        }
                        break;

                    // seekBar is nulled in onStop, so it is looked up again before being reset.
                    case Stopped:
                        if (seekBar == null) {
                            seekBar = (SeekBar) findViewById(R.id.seekbar);
                        }

                        if (seekBar != null) {
                            seekBar.setProgress(0);
                        }
                        setCurrentTimeText("0:00");
                        updatePlayPauseButtons(false);
                        showCurrentTime();
                        // The title is blanked on stop unless it already shows the no-track
                        // placeholder.
                        if ((trackTitle != null) && !trackTitle.equals(getString(R.string.no_track))) {
                            setTrackTitle("");
                        }
                        break;
                }

                // Every state change redraws the list so rows that reflect playback state stay
                // current.
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if ("com.mivorio.dev468896.app500418.broadcast.POSITION_CHANGED".equals(action)) {
                int pos;

                if (seekBar != null) {
                    pos = intent.getIntExtra("com.mivorio.dev468896.app500418.extra.SEEK_POSITION", 0);
                    seekBar.setProgress(pos);
                    setCurrentTimeText(FormatUtils.formatMilliseconds(pos));
                }
            } else if ("com.mivorio.dev468896.app500418.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String text = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.NOW_PLAYING_TEXT");
                if (text == null || text.length() == 0) {
                    text = getString(R.string.no_track);
                } else if (audioService != null &&
                        (audioService.getState() == AudioService.PlaybackState.Stopped) &&
                        (trackTitle != null) && !trackTitle.equals(getString(R.string.no_track))) {
                    text = "";
                }
                setTrackTitle(text);
            } else if ("com.mivorio.dev468896.app500418.broadcast.TRACK_CHANGED".equals(action)) {
            } else if ("com.mivorio.dev468896.app500418.broadcast.ERROR".equals(action)) {
                String errorMessage = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.ERROR_MESSAGE");
                if (errorMessage != null) {
                    setTrackTitle(errorMessage);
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
     * Setting a ringtone needs shared storage mounted; setAsRingtone checks this first.
     */
    private static boolean isExternalStorageMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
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
     * Expands the refresh action to show progress; without the menu item yet, it only records the
     * request in progressRunning.
     */
    private void startProgress() {
        if (refreshItem != null) {
            MenuItemCompat.expandActionView(refreshItem);
            progressRunning = false;
        } else {
            progressRunning = true;
        }
    }

    /**
     * Collapses the refresh action if present and always clears the pending request.
     */
    private void stopProgress() {
        if (refreshItem != null) {
            MenuItemCompat.collapseActionView(refreshItem);
        }
        progressRunning = false;
    }

    /**
     * Receives tag metadata for a non-stream track and opens the info dialog with it.
     */
    private class TrackMetadataCallback implements MetadataListener {
        private final Audio73565 activity;
        private final AudioItem audioItem;

        TrackMetadataCallback(Audio73565 activity, AudioItem audioItem) {
            this.activity = activity;
            this.audioItem = audioItem;
        }

        @Override
        public void onMetadataLoaded(TrackInfo info) {
            // The loader and pending track are cleared first so a later cancel or save does not
            // refer to the finished task.
            activity.trackInfoLoader = null;
            activity.pendingTrack = null;
            activity.trackInfoTitle = info.title;
            activity.trackInfoAlbum = info.album;
            activity.trackInfoArtist = info.artist;
            activity.trackInfoYear = info.year;
            // Tags carry no stream status; the description is the item's.
            activity.trackInfoShoutcast = "";
            activity.trackInfoDescription = audioItem.description;
            activity.trackInfoScrollY = 0;
            // The progress dialog is removed before the info dialog opens so the two never show
            // together.
            activity.removeDialog(3);
            activity.showingTrackInfo = true;
            activity.showDialog(2);
        }
    }

    /**
     * Rebuilds the seek bar, time labels, title and play/pause buttons from the service's state;
     * it is called on start, on connect, after playing a track and on the Playing broadcast.
     */
    private void updatePlaybackUi() {
        seekBar = (SeekBar) findViewById(R.id.seekbar);

        if (seekBar != null) {
            // With no service, or a service playing another playlist, everything resets to zero
            // and the placeholder title.
            if ((audioService == null) || !isPlayingPlaylist()) {
                seekBar.setEnabled(false);
                seekBar.setProgress(0);
                updatePlayPauseButtons(false);
                setCurrentTimeText("0:00");
                setTotalTimeText("0:00");
                setTrackTitle(getString(R.string.no_track));
                showCurrentTime();
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else {
                int sec;
                String minutes;
                seekBar.setEnabled(true);
                // Position and duration are only read once the player is prepared; before that the
                // bar just sits at zero.
                if (audioService.isPrepared()) {
                    seekBar.setMax(audioService.getDuration());
                    // The service's text replaces the title only if none has been set yet or it is
                    // still the placeholder.
                    if ((trackTitleView == null) || (trackTitle == null) || trackTitle.equals(getString(R.string.no_track))) {
                        setTrackTitle(audioService.getNowPlayingText());
                    }
                    sec = audioService.getPosition();
                    // A position of -1 means unknown and is shown as 0:00; for example 75000 ms
                    // would show through FormatUtils as a minutes:seconds string.
                    if (sec != -1) {
                        seekBar.setProgress(sec);
                        minutes = FormatUtils.formatMilliseconds(sec);
                    } else {
                        seekBar.setProgress(0);
                        minutes = "0:00";
                    }
                    setCurrentTimeText(minutes);
                    sec = audioService.getDuration();
                    setTotalTimeText((sec != -1) ? FormatUtils.formatMilliseconds(sec) : "0:00");
                    if (audioService.isPlaying()) {
                        // Starts the once-per-second progress loop, which re-posts itself only
                        // while playing.
                        seekBar.postDelayed(progressRunnable, 1000);
                    }
                } else {
                    seekBar.setProgress(0);
                }

                // A new listener is attached on each call; only drags by the user seek, and only
                // when the service is playing this playlist, though the time label follows the
                // drag either way.
                seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        if (fromUser && (audioService != null)) {
                            if (isPlayingPlaylist()) {
                                audioService.seekTo(progress);
                            }
                            setCurrentTimeText(FormatUtils.formatMilliseconds(progress));
                        }
                    }

                    public void onStartTrackingTouch(SeekBar seekBar) {
                    }

                    public void onStopTrackingTouch(SeekBar seekBar) {
                    }
                });

                // Shows pause instead of play when the service is playing; updatePlayPauseButtons
                // also requires this playlist to be the one playing.
                updatePlayPauseButtons(audioService.isPlaying());
            }
        }
    }

    /**
     * Updates the bar and current time from the service, then posts itself again after 1000 ms
     * while still playing, so the loop ends on its own when playback stops.
     */
    private Runnable progressRunnable = new Runnable() {
        @Override
        public void run() {
            if (audioService != null) {
                if (seekBar != null) {
                    int pos = audioService.getPosition();
                    if (pos != -1) {
                        seekBar.setProgress(pos);
                        setCurrentTimeText(FormatUtils.formatMilliseconds(pos));
                    } else {
                        seekBar.setProgress(pos);
                        setCurrentTimeText("0:00");
                    }
                    if (audioService.isPlaying()) {
                        seekBar.postDelayed(progressRunnable, 1000);
                    }
                }
            }
        }
    };

    /**
     * True only when the service holds a playlist that Playlist.isSamePlaylist treats as this
     * activity's; most UI updates are gated on it.
     */
    private boolean isPlayingPlaylist() {
        return (audioService != null) && (playlist != null) && playlist.isSamePlaylist(audioService.getPlaylist());
    }

    /**
     * Saving goes through the playlist manager: the playlist is handed over by a static setter
     * first, then the SAVE intent names the JSON file to write.
     */
    private void savePlaylist() {
        Intent intent = new Intent("com.mivorio.dev468896.app500418.Audio73565.PlaylistManager.action.SAVE", null, Audio73565.this, Audio73565_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME", "Audio73565_playlist.json");
        Audio73565_PlaylistManager.setCurrentPlaylist(playlist);
        Audio73565.this.startService(intent);
    }

    /**
     * Each tick toggles the current-time label between visible and invisible, giving the paused
     * blink.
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
     * Stops the blink and leaves the label visible, so it does not stay hidden mid-blink.
     */
    private void showCurrentTime() {
        if ((blinkTimer != null) && (currentTimeView != null)) {
            blinkTimer.stop();
            currentTimeView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Handles the transport buttons and the two mode indicators wired up in onCreate.
     */
    public void onClick(View view) {
        if (view != null) {
            int viewId = view.getId();

            if (viewId == R.id.play) {
                if (audioService != null) {
                    // Play always hands the activity's playlist to the service and starts it at
                    // the playlist's current index, or 0 without a playlist.
                    audioService.setPlaylist(playlist);
                    audioService.playerType = 0;
                    Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                    intent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", (playlist != null) ? playlist.getCurrentIndex() : 0);
                    intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 0);
                    startService(intent);
                    getEventName();
                    getString(R.string.Audio73565_activity_title);
                }
            } else if (viewId == R.id.pause) {
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                    startService(intent);
                }
            } else if (viewId == R.id.stop) {
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(intent);
                }
            } else if (viewId == R.id.prev) {
                // While this playlist plays, previous and next are sent to the service; otherwise
                // only the local current index moves and the list is redrawn.
                if (isPlayingPlaylist()) {
                    Intent intent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
                    startService(intent);
                } else if (playlist != null) {
                    playlist.previous();
                    RecyclerView.Adapter adapter = recyclerView.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(Audio73565.this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if (viewId == R.id.next) {
                if (isPlayingPlaylist()) {
                    Intent intent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
                    startService(intent);
                } else if (playlist != null) {
                    playlist.next(Playlist.AdvanceReason.MANUAL);
                    RecyclerView.Adapter adapter = recyclerView.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(Audio73565.this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if (viewId == R.id.indicator_shuffle) {
                // The shuffle indicator toggles between sequential and shuffle, announcing the
                // change in a toast.
                Playlist.ShuffleMode mode = getShuffleMode();
                if (mode == Playlist.ShuffleMode.SEQUENTIAL) {
                    setShuffleMode(Playlist.ShuffleMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                } else {
                    setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
                }
            } else if (viewId == R.id.indicator_repeat) {
                // The repeat indicator cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF.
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
    }


    /**
     * Lower-cases "Audio" and appends a suffix, giving "audio_event".
     */
    private static String getEventName() {
        return "Audio".toLowerCase() + "_event";
    }

    /**
     * Decodes a context-menu choice: the group id selects the action, the item id is the row
     * position from onCreateItemContextMenu.
     */
    @Override
    public boolean onContextItemSelected(final MenuItem item) {
        boolean updated = false;
        AudioItem audioItem;
        int itemPos = item.getItemId();
        Intent intent;

        // An item id of -1 does not carry a row position, so it goes to the base class.
        if (itemPos == -1) {
            return super.onContextItemSelected(item);
        }

        switch (item.getGroupId()) {
            case 1:
                // From Android M, changing a ringtone needs the system write-settings grant first;
                // without it the user is sent to that settings screen, and the request resumes in
                // onActivityResult.
                if (showRingtoneOption) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        if (canWriteSettings()) {
                            requestRingtonePermission(1, itemPos);
                        } else {
                            requestWriteSettingsPermission(1, itemPos);
                        }
                    } else {
                        requestRingtonePermission(1, itemPos);
                    }
                }
                break;

            case 2:
                if (showNotificationOption) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        if (canWriteSettings()) {
                            requestRingtonePermission(2, itemPos);
                        } else {
                            requestWriteSettingsPermission(2, itemPos);
                        }
                    } else {
                        requestRingtonePermission(2, itemPos);
                    }
                }
                break;

            case 3:
                if (showAlarmOption) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        if (canWriteSettings()) {
                            requestRingtonePermission(3, itemPos);
                        } else {
                            requestWriteSettingsPermission(3, itemPos);
                        }
                    } else {
                        requestRingtonePermission(3, itemPos);
                    }
                }
                break;

            case 4:
                // Shares a text/plain line describing the chosen track, falling back to "listening
                // to" plus the activity title.
                if (showShareOption) {
                    intent = null;
                    if (playlist != null) {
                        AudioItem track = playlist.getItem(itemPos);
                        if (track != null) {
                            String songInfo = buildNowPlayingText(track);
                            if (songInfo.length() == 0) {
                                songInfo = getString(R.string.listening_to, ActivityUtils.getActivityTitle(Audio73565.this, themeColor));
                            }
                            intent = new Intent(Intent.ACTION_SEND);
                            intent.setType("text/plain");
                            intent.putExtra(Intent.EXTRA_TEXT, songInfo);
                        } else {
                            Toast.makeText(Audio73565.this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(Audio73565.this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                    if (intent != null) {
                        startActivity(intent);
                    }
                }
                break;

            // Remembers the track and opens progress dialog 3; its onPrepareDialog starts the info
            // loader.
            case 6:
                if (playlist != null) {
                    audioItem = playlist.getItem(itemPos);
                    if (audioItem != null) {
                        pendingTrack = audioItem;
                        showDialog(3);
                    }
                }
                break;

            // Download-then-play: a PLAY intent for this track is wrapped in a PendingIntent that
            // the cache service receives along with the autoplay flag.
            case 11:
                if (playlist != null) {
                    AudioItem selected = playlist.getItem(itemPos);

                    if (selected != null && selected.isDownloadable() && !selected.type.isLiveStream()) {
                        // Each PendingIntent here takes its own request code from
                        // RequestCodes.next, so the play intent and the playlist-load intent are
                        // kept as separate PendingIntents.
                        int id = RequestCodes.next();
                        Playlist p = playlist;

                        String title = selected.title;

                        Intent download = new Intent("com.mivorio.dev468896.app500418.audio.action.PLAY",
                                null, Audio73565.this,
                                AudioService.class);
                        download.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", itemPos);
                        download.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 0);
                        if (p != null) {
                            download.putExtra("com.mivorio.dev468896.app500418.extra.PLAYLIST_ID", p.id);
                        }
                        download.putExtra("com.mivorio.dev468896.app500418.extra.PLAYLIST_MANAGER_PREFIX", Audio73565_PlaylistManager.getActionPrefix());
                        if ((title != null) && !title.isEmpty()) {
                            download.putExtra("com.mivorio.dev468896.app500418.extra.TITLE", title);
                        }
                        // The wrapped PLAY intent also carries a PendingIntent that reloads this
                        // activity's saved playlist file.
                        Intent loadIntent = Audio73565_PlaylistManager.createLoadIntent(this, "Audio73565_playlist.json");
                        download.putExtra("com.mivorio.dev468896.app500418.extra.PLAYLIST_LOAD_INTENT",
                                PendingIntent.getService(this, RequestCodes.next(), loadIntent, 0));
                        PendingIntent where = PendingIntent.getService(this, id, download, 0);

                        if (where == null) {
                            Toast.makeText(Audio73565.this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
                            break;
                        }

                        // With the cache service bound, the download is requested directly;
                        // otherwise a DOWNLOAD intent starts the service with the same URI,
                        // autoplay flag and PendingIntent.
                        if (cacheService != null) {
                            cacheService.download(selected.uri, false, true, where);
                        } else {
                            Intent intent2 = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD",
                                    null, getApplicationContext(), AudioCacheService.class);
                            intent2.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", selected.uri);
                            intent2.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY", true);
                            intent2.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY_INTENT", where);
                            startService(intent2);
                        }
                        getEventName();
                        getString(R.string.Audio73565_activity_title);
                    }
                }
                break;

            // Download only, with autoplay off, by direct call or by intent when the service is
            // not bound.
            case 12:
                if (playlist != null) {
                    AudioItem selected = playlist.getItem(itemPos);

                    if (selected != null && selected.isDownloadable() && !selected.type.isLiveStream()) {
                        if (cacheService != null) {
                            cacheService.download(selected.uri, false);
                        } else {
                            Intent intent2 = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD",
                                    null, getApplicationContext(), AudioCacheService.class);
                            intent2.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", selected.uri);
                            intent2.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY", false);
                            startService(intent2);
                        }
                    }
                }
                break;

            // Cancelling needs the bound cache service; without it nothing happens.
            case 13:
                if ((playlist != null) && (cacheService != null)) {
                    AudioItem selected = playlist.getItem(itemPos);
                    if (selected != null) {
                        cacheService.cancelDownload(selected.uri);
                    }
                }
                break;

            // Both groups play the row at once, as a tap on it would.
            case 14:
            case 15:
                playTrack(itemPos);
                getEventName();
                getString(R.string.Audio73565_activity_title);
                break;

            // Pause, stop and position reset only act on the row that is the current track of the
            // playlist the service is playing.
            case 16:
                if ((audioService != null) && (playlist != null)) {
                    if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(itemPos)) {
                        audioService.playerType = 0;
                        audioService.setAutoPlay(false);
                        intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                        startService(intent);
                    }
                }
                break;

            case 17:
                if ((audioService != null) && (playlist != null)) {
                    if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(itemPos)) {
                        audioService.playerType = 0;
                        audioService.setAutoPlay(false);
                        intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                        startService(intent);
                    }
                }
                break;

            // Rewinds the current track to 0 and clears its saved cache position; for any other
            // row only the cache position is reset, and the list is redrawn if anything changed.
            case 18:
                if ((audioService != null) && (playlist != null)) {
                    if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(itemPos)) {
                        audioService.playerType = 0;
                        audioService.setAutoPlay(false);
                        audioService.seekTo(0);
                        if (cacheService != null) {
                            cacheService.setPosition(playlist.getUri(itemPos), 0);
                        }
                        updated = true;
                    } else if (cacheService != null) {
                        cacheService.setPosition(playlist.getUri(itemPos), 0);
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

            // Deletes the cached file by direct call, or by a DELETE intent when the cache service
            // is not bound.
            case 19:
                if (playlist != null) {
                    AudioItem selected = playlist.getItem(itemPos);
                    if (selected != null) {
                        if (cacheService == null) {
                            Intent intent2 = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DELETE",
                                    null, getApplicationContext(), AudioCacheService.class);
                            intent2.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", selected.uri);
                            startService(intent2);
                        } else {
                            cacheService.delete(selected.uri);
                        }
                    }
                }
                break;

            default:
                return super.onContextItemSelected(item);
        }

        // Every handled group consumes the event.
        return true;
    }

    /**
     * Checks storage, playlist, index, stream type and telephony in turn, showing a toast for the
     * first that fails, then asks SetRingtoneService to apply the track as the given
     * RingtoneManager type.
     */
    private void setAsRingtone(int position, int type) {
        if (isExternalStorageMounted()) {
            AudioItem item = null;

            if (playlist != null) {
                if (playlist.isValidIndex(position)) {
                    item = playlist.getItem(position);
                }

                if (item != null) {
                    if (!item.type.isLiveStream()) {
                        // Only the ringtone type needs telephony; notification and alarm sounds
                        // can still be set on a device without it.
                        if (!isPhoneAvailable() && (type == RingtoneManager.TYPE_RINGTONE)) {
                            Toast.makeText(Audio73565.this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                            return;
                        }
                        Intent intent = new Intent(Audio73565.this, SetRingtoneService.class);
                        intent.putExtra("com.mivorio.dev468896.app500418.SetRingtoneService.AUDIO_ITEM", item);
                        intent.putExtra("com.mivorio.dev468896.app500418.SetRingtoneService.AUDIO_FOLDER", playlist.folder);
                        intent.putExtra("com.mivorio.dev468896.app500418.SetRingtoneService.RINGTONE_TYPE", type);
                        startService(intent);
                    } else {
                        Toast.makeText(Audio73565.this, getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(type)), Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(Audio73565.this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(Audio73565.this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(Audio73565.this, getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeName(type)), Toast.LENGTH_LONG).show();
        }

    }

    /**
     * Maps a RingtoneManager type to its display string for toasts; any other type throws
     * IllegalArgumentException.
     */
    private String getRingtoneTypeName(int type) {
        int resId;

        switch (type) {
            case RingtoneManager.TYPE_ALARM:
                resId = R.string.alarm_sound;
                break;

            case RingtoneManager.TYPE_NOTIFICATION:
                resId = R.string.notification_sound;
                break;

            case RingtoneManager.TYPE_RINGTONE:
                resId = R.string.ringtone;
                break;

            default:
                throw new IllegalArgumentException("Invalid type: " + String.valueOf(type));
        }

        return getString(resId);
    }

    @Override
    public final String[] getActivityClasses() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected final boolean isHomeActivity() {
        return false;
    }

    private static MivorioActivity.AdHelper licenseChecker = new MivorioActivity.AdHelper();

    @SuppressWarnings("SimplifiableIfStatement")
    @Override
    protected final boolean isAdEnabled() {
        return licenseChecker.isEnabled(this, "none");
    }

    @Override
    protected final String getActivityType() {
        return "Audio";
    }

    @Override
    protected final String getActivityTitle() {
        return getString(R.string.Audio73565_activity_title);
    }

    @Override
    protected final void setContentLayout() {
        setContentView(R.layout.audio_main);
    }

    /**
     * Loads the base class's ads and then a banner into the content ad layout.
     */
    @Override
    public final void loadAds() {
        final int contentAdView = R.id.contentAdLayout;

        super.loadAds();
        AdLoader.loadBanner(this, (LinearLayout) findViewById(contentAdView));
    }

    /**
     * Request code 50 is the write-settings screen opened by requestWriteSettingsPermission; the
     * pending ringtone request resumes if the grant now holds, and is dropped if not.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 50) {
            if (!canWriteSettings()) {
                pendingRingtoneRequest = -1;
                pendingRingtoneMode = -1;
            } else if ((pendingRingtoneRequest != -1) && (pendingRingtoneMode != -1)) {
                requestRingtonePermission(pendingRingtoneRequest, pendingRingtoneMode);
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Inflates the controls, wires buttons and list, restores saved dialog and title state, then
     * either starts the playlist manager loading or builds a fixed playlist directly.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        broadcastManager = LocalBroadcastManager.getInstance(this);
        setActivityTitle(R.string.Audio73565_activity_title);
        // The controls layout is inflated into the stub; NO_ID keeps the stub's own id from being
        // applied to the inflated view.
        ViewStub stub = (ViewStub)findViewById(R.id.music_controls);
        if (stub != null) {
            stub.setLayoutResource(R.layout.music_controls);
            stub.setInflatedId(View.NO_ID);
            View inflated = stub.inflate();
            if (inflated == null) {
                stub.setVisibility(View.GONE);
            }
        }

        // Play and pause are kept in fields because updatePlayPauseButtons toggles their
        // visibility later; the other buttons only need listeners.
        if (playButton == null) {
            playButton = (ImageButton)findViewById(R.id.play);
        }
        if (playButton != null) {
            playButton.setOnClickListener(this);
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton)findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            pauseButton.setOnClickListener(this);
        }
        ImageButton control = (ImageButton)findViewById(R.id.prev);
        if (control != null) {
            control.setOnClickListener(this);
        }
        control = (ImageButton)findViewById(R.id.next);
        if (control != null) {
            control.setOnClickListener(this);
        }
        control = (ImageButton)findViewById(R.id.indicator_shuffle);
        if (control != null) {
            control.setOnClickListener(this);
        }
        control = (ImageButton)findViewById(R.id.indicator_repeat);
        if (control != null) {
            control.setOnClickListener(this);
        }

        recyclerView = (RecyclerView) findViewById(R.id.recycler);
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        if (themeColor == -1) {
            themeColor = ActivityUtils.indexOfActivity(this);
        }

        boolean showingInfo = false;
        // Restores the dialog, title and menu state written by onSaveInstanceState; a restored
        // pendingTrack means track info was still loading.
        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            lastBadHtml = savedInstanceState.getString("LastBad7Html");

            pendingTrack = savedInstanceState.getParcelable("GettingTrackInfo");
            showingInfo = pendingTrack != null;

            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);

            trackTitle = savedInstanceState.getString("StatusText");
            if (trackTitle != null) {
                setTrackTitle(trackTitle);
            }

            progressRunning = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            refreshNeeded = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }

        Intent intent = getIntent();
        // The auto-play index is read only on a fresh start, so a recreated activity does not
        // replay the track.
        if ((intent != null) && (savedInstanceState == null)) {
            autoPlayTrack = intent.getIntExtra("AutoPlayTrack", -1);
            intent.getBooleanExtra("fromNotification", false);
        }

        autoLoadPending = false;
        // A playlist manager already loading or expanding will report through
        // PlaylistManagerReceiver, so no new request is made here.
        if (!Audio73565_PlaylistManager.isLoadingOrExpanding(this)) {
            playlistExpandable = Playlist.isExpandable(this, R.array.Audio73565_track_types, R.array.Audio73565_track_files);

            // Expandable playlists load from the saved JSON file with a maximum age of
            // 24*60*60*1000 = 86,400,000 ms; while track info is shown or loading, a maximum age
            // of 0 is passed instead.
            if (playlistExpandable) {
                refreshNeeded = true;
                loadPlaylist(showingTrackInfo || showingInfo ? 0L : 24 * 60 * 60 * 1000);
            } else {
                // A fixed playlist is built synchronously from the track resource arrays with the
                // stored modes and attached to the list at once.
                Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
                expander.id = "Audio73565/playlist_2";
                expander = expander.addTracks(this, R.array.Audio73565_track_files,
                        R.array.Audio73565_track_titles,
                        R.array.Audio73565_track_descriptions,
                        R.array.Audio73565_track_types);
                expander.source = Playlist.PlaylistSource.AUTOMATIC;
                expander.shuffleMode = getShuffleMode();
                expander.repeatMode = getRepeatMode();
                expander.activityClassName = getClass().getName();
                playlist = expander.build();
                refreshPlaylistAdapter();
            }
        } else {
            // While the manager is busy, only the expandable flag is worked out on a fresh start;
            // a recreated activity keeps the saved flags, and a running expansion restarts the
            // spinner.
            if (savedInstanceState == null) {
                playlistExpandable = Playlist.isExpandable(this, R.array.Audio73565_track_types, R.array.Audio73565_track_files);
                refreshNeeded = playlistExpandable;
            }

            if (Audio73565_PlaylistManager.isExpanding(this)) {
                startProgress();
            }
        }

        // Hardware volume keys control the music stream while this screen is in front.
        Audio73565.this.setVolumeControlStream(AudioManager.STREAM_MUSIC);

        AdLoader.loadBanner(this, (LinearLayout) findViewById(R.id.contentAdLayout));

        // The current display rotation is recorded once at creation.
        Display display = ((WindowManager)getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null) {
            rotation = display.getRotation();
        }

        // -1 makes applyThemeColors take the icon colour from the toolbar theme.
        applyThemeColors(-1);
    }

    /**
     * Picks the normal icon colour (theme text colour for -1, else the given colour), derives the
     * active colour from the theme's secondary colour, and tints every control with them.
     */
    private void applyThemeColors(int theme) {
        if (theme == -1) {
            int attrsId = ThemeUtils.getAttributeResourceId(this, R.attr.toolbar_theme);
            if (attrsId != 0) {
                normalIconColor = ThemeUtils.getTextColor(ThemeUtils.getThemedContext(this, attrsId));
            }
        } else {
            normalIconColor = theme;
        }

        activeIconColor = normalIconColor;

        int attrsId = ThemeUtils.getAttributeResourceId(this, R.attr.toolbar_theme);
        if (attrsId != 0) {
            activeIconColor = ThemeUtils.getSecondaryColor(ThemeUtils.getThemedContext(this, attrsId), normalIconColor);
        }

        ImageView icon = (ImageView)findViewById(R.id.play);
        if (icon != null) {
            icon.setColorFilter(normalIconColor, PorterDuff.Mode.SRC_IN);
        }
        icon = (ImageView)findViewById(R.id.pause);
        if (icon != null) {
            icon.setColorFilter(normalIconColor, PorterDuff.Mode.SRC_IN);
        }
        TextView text = (TextView)findViewById(R.id.track_title);
        if (text != null) {
            text.setTextColor(normalIconColor);
        }
        text = (TextView)findViewById(R.id.time_current);
        if (text != null) {
            text.setTextColor(normalIconColor);
        }
        icon = (ImageView)findViewById(R.id.prev);
        if (icon != null) {
            icon.setColorFilter(normalIconColor, PorterDuff.Mode.SRC_IN);
        }
        icon = (ImageView)findViewById(R.id.next);
        if (icon != null) {
            icon.setColorFilter(normalIconColor, PorterDuff.Mode.SRC_IN);
        }
        icon = (ImageView)findViewById(R.id.indicator_shuffle);
        if (icon != null) {
            icon.setColorFilter(activeIconColor, PorterDuff.Mode.SRC_IN);
        }
        icon = (ImageView)findViewById(R.id.indicator_repeat);
        if (icon != null) {
            icon.setColorFilter(activeIconColor, PorterDuff.Mode.SRC_IN);
        }
        text = (TextView)findViewById(R.id.time_total);
        if (text != null) {
            text.setTextColor(normalIconColor);
        }
    }

    /**
     * Dialog 3 is the indeterminate "getting track info" progress; dialog 2 is the track-info view
     * that onPrepareDialog fills.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;

        switch (id) {
            case 3:
                ProgressDialog progressDialog = new ProgressDialog(this);
                dialog = progressDialog;
                progressDialog.setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                // Cancelling the progress dialog stops the loader and clears the pending track so
                // nothing opens the info dialog afterwards.
                progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    public void onCancel(DialogInterface dialog) {
                        if (trackInfoLoader != null) {
                            trackInfoLoader.cancel(true);
                            trackInfoLoader = null;
                            pendingTrack = null;
                            removeDialog(3);
                        }
                    }
                });
                break;

            case 2:
                // The inflated view is kept in a field because onPrepareDialog and
                // onSaveInstanceState look up its children.
                trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
                dialog = new AlertDialog.Builder(this).setCancelable(true)
                        .setView(trackInfoView)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            // OK and cancel both clear showingTrackInfo so the dialog is not
                            // filled or restored again.
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                showingTrackInfo = false;
                            }
                        })
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                showingTrackInfo = false;
                            }
                        })
                        .create();
                break;

            default:
                dialog = super.onCreateDialog(id);
                break;
        }

        return dialog;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.audio_list_options_menu, menu);

        // The share action is pinned to the action bar when enabled and removed otherwise.
        if (showShareAction) {
            MenuItem share = menu.findItem(R.id.share);
            if (share != null) {
                share.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                if (share != null) {
                    share.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    share.setIcon(R.drawable.ic_share_black_24dp);
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }

        // The refresh action exists only for expandable playlists; a spinner requested before the
        // menu existed starts now.
        if (refreshNeeded) {
            refreshItem = menu.findItem(R.id.refresh);
            if (progressRunning) {
                startProgress();
            }
        } else {
            refreshItem = null;
            menu.removeItem(R.id.refresh);
        }


        return super.createOptionsMenu(inflater, menu);
    }

    /**
     * Cancels any running info loader and stops the blink before the activity goes away.
     */
    @Override
    public void onDestroy() {
        if (trackInfoLoader != null) {
            trackInfoLoader.cancel(true);
            trackInfoLoader = null;
        }
        pendingTrack = null;
        audioService = null;
        if (blinkTimer != null) {
            blinkTimer.stop();
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;

        switch (item.getItemId()) {
            // Shuffle choices set the mode quietly, without a toast.
            case R.id.shuffle_mode_on:
                setShuffleMode(Playlist.ShuffleMode.SHUFFLE, null);
                break;

            case R.id.shuffle_mode_off:
                setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, null);
                break;

            // Repeat choices need a playlist; without one the item falls through to the base
            // class.
            case R.id.repeat_mode_off:
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.OFF, null);
                    handled = true;
                }
                break;

            case R.id.repeat_mode_single:
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
                    handled = true;
                }
                break;

            case R.id.repeat_mode_all:
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
                    handled = true;
                }
                break;

            case R.id.stop:
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(intent);
                }
                handled = true;
                break;

            case R.id.goto_current_track:
                String msg = getString(R.string.no_current_track);
                Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
                handled = true;
                break;

            case R.id.share:
                // Builds share text from the service's now-playing text when prepared, adding the
                // URI for remote items; otherwise from the playlist's current item; empty text
                // falls back to the activity title.
                String nowPlaying = "";
                if ((audioService != null) && audioService.isPrepared()) {
                    String track = audioService.getNowPlayingText();
                    if ((track != null) && (track.length() > 0) && !track.equals(getString(R.string.no_track))) {
                        nowPlaying = getString(R.string.listening_to, track);
                    }
                    AudioItem item2 = audioService.getCurrentItem();
                    if ((item2 != null) && item2.isRemote()) {
                        if (nowPlaying.length() > 0) {
                            nowPlaying = nowPlaying + " ";
                        }
                        nowPlaying = nowPlaying + item2.uri;
                    }
                } else if (playlist != null) {
                    int track = playlist.getCurrentIndex();
                    if (track != -1) {
                        AudioItem item3 = playlist.getCurrentItem();
                        nowPlaying = buildNowPlayingText(item3);
                    }
                }

                if (nowPlaying.length() == 0) {
                    nowPlaying = getString(R.string.listening_to, ActivityUtils.getActivityTitle(Audio73565.this, themeColor));
                }

                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, nowPlaying);
                startActivity(intent);
                handled = true;
                break;

            // Refresh saves the scroll position first so restoreListPosition can return to it
            // after the expanded playlist arrives.
            case R.id.refresh:
                saveListPosition();
                expandPlaylist();
                getEventName();
                getString(R.string.Audio73565_activity_title);
                handled = true;
                break;
        }
        return handled || super.onOptionsItemSelected(item);
    }

    /**
     * The list position is saved whenever the activity pauses.
     */
    @Override
    public void onPause() {
        super.onPause();
        saveListPosition();
        retainingInstance = false;
    }

    /**
     * Fills dialog 2 from the stored track-info fields, or for dialog 3 starts the loader that
     * suits the pending track.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        View scrollView;

        if (id == 2) {
            // Nothing is filled unless the dialog is meant to be showing and its view has been
            // inflated.
            if (showingTrackInfo && (trackInfoView != null)) {
                TextView textView = (TextView)trackInfoView.findViewById(R.id.title_text);
                if (textView != null) {
                    textView.setText((trackInfoTitle != null) && (trackInfoTitle.length() > 0) ?
                            trackInfoTitle :
                            getString(R.string.track_has_no_title));
                }

                // Artist, album, year, stream status and description each follow one pattern:
                // heading, divider and text are visible with a non-empty value and gone otherwise.
                View heading = trackInfoView.findViewById(R.id.artist_heading);
                View line = trackInfoView.findViewById(R.id.artist_line);
                textView = (TextView)trackInfoView.findViewById(R.id.artist_text);
                if ((trackInfoArtist != null) && (trackInfoArtist.length() > 0)) {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }
                    if (textView != null) {
                        textView.setText(trackInfoArtist);
                        textView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }
                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }
                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                }

                heading = trackInfoView.findViewById(R.id.album_heading);
                line = trackInfoView.findViewById(R.id.album_line);
                textView = (TextView)trackInfoView.findViewById(R.id.album_text);
                if ((trackInfoAlbum != null) && (trackInfoAlbum.length() > 0)) {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }
                    if (textView != null) {
                        textView.setText(trackInfoAlbum);
                        textView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }
                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }
                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                }

                heading = trackInfoView.findViewById(R.id.year_heading);
                line = trackInfoView.findViewById(R.id.year_line);
                textView = (TextView)trackInfoView.findViewById(R.id.year_text);
                if ((trackInfoYear != null) && (trackInfoYear.length() > 0)) {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }
                    if (textView != null) {
                        textView.setText(trackInfoYear);
                        textView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }
                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }
                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                }

                heading = trackInfoView.findViewById(R.id.shoutcast_heading);
                line = trackInfoView.findViewById(R.id.shoutcast_line);
                textView = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
                if ((trackInfoShoutcast != null) && (trackInfoShoutcast.length() > 0)) {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }
                    if (textView != null) {
                        textView.setText(trackInfoShoutcast);
                        textView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }
                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }
                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                }

                heading = trackInfoView.findViewById(R.id.description_heading);
                line = trackInfoView.findViewById(R.id.description_line);
                textView = (TextView)trackInfoView.findViewById(R.id.description_text);
                if ((trackInfoDescription != null) && (trackInfoDescription.length() > 0)) {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }
                    if (textView != null) {
                        textView.setText(trackInfoDescription);
                        textView.setVisibility(View.VISIBLE);
                        // The scroll is posted so it runs after layout, when the description's
                        // height is known.
                        scrollView = trackInfoView.findViewById(R.id.scrollview);
                        if (scrollView != null) {
                            final ScrollView sv = (ScrollView)scrollView;
                            scrollView.post(new Runnable() {
                                @Override
                                public void run() {
                                    sv.scrollTo(0, trackInfoScrollY);
                                }
                            });
                        }
                    }
                } else {
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }
                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }
                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                }
            }
        } else if (id == 3) {
            // With no pending track, the progress dialog is removed in a posted task so it runs
            // after preparation finishes.
            if (pendingTrack != null) {
                final AudioItem item = pendingTrack;
                if (item.type.isLiveStream()) {
                    // Live streams fetch stream status with a Downloader unless this URI failed
                    // last time, in which case the basic info is shown at once.
                    if (isDifferentFromLastBad(item.uri)) {
                        pendingTrack = item;
                        Downloader.DownloadListener2 callback = new Downloader.DownloadListener2() {
                            @Override
                            public void onDownloadError(String streamUri, int code) {
                                // Remembers the stream that failed so it is not checked again.
                                // onDownloadComplete follows with the empty result.
                                lastBadHtml = item.uri;
                            }

                            @Override
                            public void onDownloadComplete(DownloadResult result) {
                                showTrackInfo(item, result);
                            }
                        };
                        Downloader loader = new Downloader(callback);
                        trackInfoLoader = loader;
                        loader.execute(item.uri);
                    } else {
                        showTrackInfo(item, DownloadResult.empty());
                    }
                } else {
                    pendingTrack = item;
                    MetadataListener callback = new TrackMetadataCallback(this, item);
                    // Asset tracks open a file descriptor under the playlist folder; for folder
                    // "music" and uri "a.mp3" the asset path is "music/a.mp3".
                    if (item.isAsset()) {
                        AssetInfoTask loader = new AssetInfoTask(callback);
                        trackInfoLoader = loader;
                        try {
                            String assetFile = item.uri;
                            String folder = playlist != null ? playlist.folder : null;

                            if ((folder != null) && !"".equals(folder)) {
                                assetFile = folder + "/" + assetFile;
                            }
                            AssetFileDescriptor asset = getAssets().openFd(assetFile);
                            loader.execute(asset);
                        } catch (IOException e) {
                            e.printStackTrace();
                            trackInfoLoader = null;
                            pendingTrack = null;
                            if (handler != null) {
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        removeDialog(3);
                                        showTrackInfo(item, DownloadResult.empty());
                                    }
                                });
                            }
                        }
                    } else {
                        // Other tracks have their tags read from the URI in the background.
                        MetadataLoadTask loader = new MetadataLoadTask(callback);
                        trackInfoLoader = loader;
                        loader.execute(item.uri);
                    }
                }
            } else if (handler != null) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        removeDialog(3);
                    }
                });
            }
        }
    }

    /**
     * Checks the submenu entry that matches the stored shuffle and repeat modes each time the menu
     * opens.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem item = menu.findItem(R.id.shuffle_mode);
        if (item != null) {
            Menu submenu = item.getSubMenu();
            if (submenu != null) {
                item = submenu.findItem((getShuffleMode() == Playlist.ShuffleMode.SEQUENTIAL) ? R.id.shuffle_mode_off : R.id.shuffle_mode_on);
                if (item != null) {
                    item.setChecked(true);
                }
            }
        }

        item = menu.findItem(R.id.repeat_mode);
        if (item != null) {
            Menu submenu = item.getSubMenu();
            if (submenu != null) {
                Playlist.RepeatMode mode = getRepeatMode();
                int id = R.id.repeat_mode_off;
                switch (mode) {
                    case ONE_TRACK:
                        id = R.id.repeat_mode_single;
                        break;

                    case ALL_TRACKS:
                        id = R.id.repeat_mode_all;
                        break;
                }
                item = submenu.findItem(id);
                if (item != null) {
                    item.setChecked(true);
                }
            }
        }

        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Request codes 1–3 are the context-menu groups used by requestRingtonePermission; when
     * granted, the pending position is applied as the matching sound type.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 1:
                if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    setAsRingtone(pendingRingtoneMode, RingtoneManager.TYPE_RINGTONE);
                }
                break;

            case 2:
                if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    setAsRingtone(pendingRingtoneMode, RingtoneManager.TYPE_NOTIFICATION);
                }
                break;

            case 3:
                if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    setAsRingtone(pendingRingtoneMode, RingtoneManager.TYPE_ALARM);
                }
                break;

            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }

        // The pending request is cleared whatever the answer.
        resetRingtoneRequest();
    }

    /**
     * On return to an expandable playlist, the manager's stored status decides between expanding
     * again and reloading the saved file with the one-day maximum age.
     */
    @Override
    protected void onRestart() {
        super.onRestart();

        if (playlistExpandable) {
            AdLoader.reset();
            PlaylistStatus status = Audio73565_PlaylistManager.readStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                loadPlaylist(24 * 60 * 60 * 1000);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        // Marks that the instance is being kept across a configuration change; onPause clears it.
        retainingInstance = true;
        return super.onRetainCustomNonConfigurationInstance();
    }

    @Override
    protected void onUserLeaveHint() {
    }

    /**
     * Writes the keys that onCreate restores; the dialog's scroll offset is read from the live
     * view first so it is current.
     */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);

        if (pendingTrack != null) {
            savedInstanceState.putParcelable("GettingTrackInfo", pendingTrack);
        }

        savedInstanceState.putString("LastBad7Html", lastBadHtml);
        savedInstanceState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        if (showingTrackInfo && (trackInfoView != null)) {
            View v = trackInfoView.findViewById(R.id.scrollview);
            if (v != null) {
                trackInfoScrollY = v.getScrollY();
                savedInstanceState.putInt("TrackInfoScrollY", trackInfoScrollY);
            }
        }
        savedInstanceState.putString("TrackInfoTitle", trackInfoTitle);
        savedInstanceState.putString("TrackInfoAlbum", trackInfoAlbum);
        savedInstanceState.putString("TrackInfoArtist", trackInfoArtist);
        savedInstanceState.putString("TrackInfoYear", trackInfoYear);
        savedInstanceState.putString("TrackInfoShoutcast", trackInfoShoutcast);
        savedInstanceState.putString("TrackInfoDescription", trackInfoDescription);
        savedInstanceState.putBoolean("StartProgressWhenActionReady", progressRunning);
        savedInstanceState.putBoolean("NeedRefreshAction", refreshNeeded);
        savedInstanceState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        savedInstanceState.putString("StatusText", trackTitle);
    }

    /**
     * Reads the player type, binds the audio service once, starts and binds the cache service,
     * registers the three local receivers, then refreshes the controls.
     */
    @Override
    public void onStart() {
        super.onStart();

        playerType = PodcastPreferences.getPlayerType(Audio73565.this);

        // The serviceBinding guard stops a second bind while the first is still unanswered.
        if (!serviceBound && !serviceBinding) {
            serviceBinding = true;
            Intent intent = new Intent("com.mivorio.dev468896.app500418.audio.action.START", null, Audio73565.this, AudioService.class);
            intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 0);
            bindService(intent, serviceConnection, BIND_AUTO_CREATE);
        }

        if (!cacheBound) {
            Intent cacheIntent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.START", null, getApplicationContext(), AudioCacheService.class);
            // Started as well as bound, so downloads go on after onStop unbinds it.
            startService(cacheIntent);
            bindService(cacheIntent, cacheServiceConnection, BIND_AUTO_CREATE);
        }

        // Each receiver is created and registered only when not already present; onStop
        // unregisters them and sets them back to null, so a later onStart registers them again.
        if (audioServiceReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev468896.app500418.broadcast.STATE_CHANGED");
            filter.addAction("com.mivorio.dev468896.app500418.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.mivorio.dev468896.app500418.broadcast.POSITION_CHANGED");
            filter.addAction("com.mivorio.dev468896.app500418.broadcast.TRACK_CHANGED");
            filter.addAction("com.mivorio.dev468896.app500418.broadcast.ERROR");
            filter.addCategory(android.content.Intent.CATEGORY_DEFAULT);

            audioServiceReceiver = new AudioServiceReceiver();
            if (audioServiceReceiver != null) {
                broadcastManager.registerReceiver(audioServiceReceiver, filter);
            }
        }

        if (ringtoneReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev468896.app500418.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.mivorio.dev468896.app500418.SetRingtoneService.ERROR");
            filter.addCategory(android.content.Intent.CATEGORY_DEFAULT);

            ringtoneReceiver = new SetRingtoneReceiver();
            if (ringtoneReceiver != null) {
                broadcastManager.registerReceiver(ringtoneReceiver, filter);
            }
        }

        if (playlistReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev468896.app500418.Audio73565.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.mivorio.dev468896.app500418.Audio73565.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.mivorio.dev468896.app500418.Audio73565.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.mivorio.dev468896.app500418.Audio73565.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.mivorio.dev468896.app500418.Audio73565.PlaylistManager.broadcast.ERROR");
            filter.addCategory(android.content.Intent.CATEGORY_DEFAULT);

            playlistReceiver = new PlaylistManagerReceiver();
            if (playlistReceiver != null) {
                broadcastManager.registerReceiver(playlistReceiver, filter);
            }
        }

        updatePlaybackUi();
    }

    /**
     * Saves an expandable playlist, cancels the cache task, unbinds both services, unregisters
     * receivers and drops cached views; the cache service is released before it is unbound.
     */
    @Override
    public void onStop() {
        super.onStop();

        // The save is skipped while the manager is already saving or expanding.
        if (playlistExpandable && !Audio73565_PlaylistManager.isSavingOrExpanding(this)) {
            savePlaylist();
        }

        if (cacheSyncTask != null) {
            cacheSyncTask.cancel(true);
            cacheSyncTask = null;
        }

        if (serviceBound) {
            unbindService(serviceConnection);
            serviceBound = false;
            serviceBinding = false;
        }

        if (cacheBound) {
            AudioCacheService.release(this, cacheService);
            unbindService(cacheServiceConnection);
            cacheBound = false;
            cacheService = null;
        }

        if (audioServiceReceiver != null) {
            broadcastManager.unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }

        if (ringtoneReceiver != null) {
            broadcastManager.unregisterReceiver(ringtoneReceiver);
            ringtoneReceiver = null;
        }

        if (playlistReceiver != null) {
            broadcastManager.unregisterReceiver(playlistReceiver);
            playlistReceiver = null;
        }

        // Views are dropped so the next use looks them up again.
        trackTitleView = null;
        seekBar = null;

        stopProgress();
    }

    /**
     * Stores the title and shows it, looking the label up only when it is not cached yet.
     */
    private void setTrackTitle(String title) {
        trackTitle = title;

        if (trackTitleView == null) {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }

        if (trackTitleView != null) {
            trackTitleView.setText(title);
        }
    }

    /**
     * Both time setters look up their label once and skip the update if the layout has none.
     */
    private void setCurrentTimeText(String text) {
        if (currentTimeView == null) {
            currentTimeView = (TextView) findViewById(R.id.time_current);
        }

        if (currentTimeView != null) {
            currentTimeView.setText(text);
        }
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
     * A tap plays the row; negative indexes are ignored.
     */
    @Override
    public void onItemClick(int index) {
        if (index >= 0) {
            playTrack(index);
            getEventName();
            getString(R.string.Audio73565_activity_title);
        }
    }

    /**
     * Moves the playlist's current index, hands the playlist to the service and sends PLAY for the
     * position; nothing is sent without a bound service or an adapter item at that position.
     */
    private void playTrack(int position) {
        if (playlist != null) {
            playlist.setCurrentIndex(position);
        }

        PlaylistAdapter2 adapter = (PlaylistAdapter2) recyclerView.getAdapter();
        AudioItem item = (adapter != null) ? adapter.getItem(position) : null;

        if ((item != null) && (audioService != null)) {

            audioService.setPlaylist(playlist);
            audioService.playerType = 0;
            audioService.setAutoPlay(false);

            Intent intent = new Intent(audioService.getPlayAction(), null, this,
                    audioService.getClass());

            intent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", position);
            startService(intent);
            // The title label is looked up again on the next setTrackTitle.
            trackTitleView = null;

            // Binds if needed so onServiceConnected refreshes the UI; when already bound, the UI
            // refreshes at once.
            if (!serviceBound) {
                serviceBinding = true;
                bindService(intent, serviceConnection,
                        Context.BIND_AUTO_CREATE);
            } else {
                updatePlaybackUi();
            }
        }
    }

    /**
     * Applies the mode to the activity's playlist and to the service's copy, saves it as
     * "PLAYLIST_MODE" and optionally shows a toast.
     */
    private void setShuffleMode(Playlist.ShuffleMode mode, String toastMessage) {
        Playlist p = playlist;

        if (p != null) {
            p.shuffleMode = mode;
            if (mode == Playlist.ShuffleMode.SHUFFLE) {
                p.shuffle();
            }
        }
        p = (audioService != null) ? audioService.getPlaylist() : null;
        if (p != null) {
            p.shuffleMode = mode;
            // The service's copy is shuffled only if its order differs from the activity's list,
            // so a shared object is not shuffled twice.
            if ((mode == Playlist.ShuffleMode.SHUFFLE) && ((playlist == null) || !p.hasSameOrder(playlist))) {
                p.shuffle();
            }
        }

        updateShuffleIndicator(mode);

        SharedPreferences preferences = getPlayerPreferences();
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", mode.name());
                editor.commit();
            }
        }

        if ((toastMessage != null) && (toastMessage.length() >  0)) {
            showToast(toastMessage);
        }
    }

    /**
     * Sets the repeat mode on the service and on the playlist, updates the indicator, saves it as
     * "REPEAT_MODE" and optionally shows a toast.
     */
    private void setRepeatMode(Playlist.RepeatMode mode, String toastMessage) {
        if (audioService != null) {
            audioService.setRepeatMode(mode);
        }
        if (playlist != null) {
            playlist.repeatMode = mode;
        }

        updateRepeatIndicator(mode);

        SharedPreferences preferences = getPlayerPreferences();
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", mode.name());
                editor.commit();
            }
        }

        if ((toastMessage != null) && (toastMessage.length() >  0)) {
            showToast(toastMessage);
        }
    }

    /**
     * Shows pause only when playing and the service holds this playlist; in every other case play
     * is shown.
     */
    private void updatePlayPauseButtons(boolean isPlaying) {
        boolean playingPlaylist = isPlaying && isPlayingPlaylist();

        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            playButton.setVisibility(playingPlaylist ? View.GONE : View.VISIBLE);
        }

        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            pauseButton.setVisibility(playingPlaylist ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Hands the manager an empty playlist carrying id, source, modes and activity class, then
     * sends EXPAND with the four track resource arrays and asks for a save afterwards; the result
     * returns through PlaylistManagerReceiver.
     */
    private void expandPlaylist() {
        Intent intent = new Intent("com.mivorio.dev468896.app500418.Audio73565.PlaylistManager.action.EXPAND", null, getApplicationContext(), Audio73565_PlaylistManager.class);

        Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
        expander.id = "Audio73565/playlist_2";
        expander.source = Playlist.PlaylistSource.AUTOMATIC;
        expander.shuffleMode = getShuffleMode();
        expander.repeatMode = getRepeatMode();
        expander.activityClassName = getClass().getName();
        Audio73565_PlaylistManager.setCurrentPlaylist(expander.build());

        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILES_RES_ID", R.array.Audio73565_track_files);
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio73565_track_titles);
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio73565_track_descriptions);
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio73565_track_types);
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME", "Audio73565_playlist.json");
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
        startService(intent);

        startProgress();
    }

    // Hands a freshly loaded playlist to the audio service, keeping the service's current track when possible.
    private void syncServicePlaylist(Playlist newPlaylist) {
        // Both callers assign newPlaylist to playlist before calling, so matches compares
        // the service's copy with the new list. When they differ and the ids differ too, the
        // service is playing some other playlist and is left untouched.
        if ((audioService != null) && (newPlaylist != null)) {
            // With no playlist in the service, the new one is simply handed over.
            Playlist p = audioService.getPlaylist();
            if (p != null) {
                Playlist.prepare();
                if (!p.matches(playlist)) {
                    if (!p.isSamePlaylist(newPlaylist)) {
                        return;
                    }
                    // The current index is trusted only if the new list has the same item there;
                    // otherwise the playing item is searched for by identity and then by URI, for
                    // example a track at index 3 in the old list that now sits at index 5.
                    int currentTrack = p.getCurrentIndex();
                    if ((currentTrack == -1) ||
                        !AudioItem.areSame(newPlaylist.getItem(currentTrack), audioService.getCurrentItem())) {
                        AudioItem track = audioService.getCurrentItem();
                        if (track != null) {
                            currentTrack = newPlaylist.indexOf(track);
                            if (currentTrack == -1) {
                                currentTrack = newPlaylist.indexOfUri(track.uri);
                            }
                        } else {
                            currentTrack = -1;
                        }
                    }

                    if (newPlaylist.isValidIndex(currentTrack)) {
                        newPlaylist.setCurrentIndex(currentTrack);
                    }
                }
                // The new list takes the service's playback state before the service receives it.
                newPlaylist.state = audioService.getState();
            }
            audioService.setPlaylist(newPlaylist);
            audioService.playerType = 0;
        }
    }

    /**
     * Receives the playlist manager's results and installs loaded or expanded playlists into the
     * activity, the list and the service.
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if ("com.mivorio.dev468896.app500418.Audio73565.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
                // Computed before the playlist is replaced: true when the service has no playlist
                // or holds the old one, so the new list may be given to it.
                boolean isPlaying = (audioService != null) && (audioService.getPlaylist() == null || audioService.getPlaylist().isSamePlaylist(playlist));
                Playlist.RepeatMode repeat = getRepeatMode();
                Playlist.ShuffleMode shuffle = getShuffleMode();
                Playlist p = Audio73565_PlaylistManager.getCurrentPlaylist();

                if (p != null) {
                    // The stored repeat and shuffle modes override whatever the loaded list
                    // carried.
                    playlist = p;
                    playlist.repeatMode = repeat;
                    playlist.shuffleMode = shuffle;

                    syncServicePlaylist(playlist);
                    refreshPlaylistAdapter();
                    updateShuffleIndicator(getShuffleMode());
                    updateRepeatIndicator(getRepeatMode());
                    // A loaded playlist is saved again; the expanded branch does not save here
                    // because EXPAND was sent with SAVE_AFTER_EXPANDING.
                    savePlaylist();
                    if (isPlaying) {
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 0;
                    }
                    updatePlaybackUi();
                    if ((audioService != null) && isPlayingPlaylist() && (audioService.getState() == AudioService.PlaybackState.Paused)) {
                        if (blinkTimer != null) {
                            blinkTimer.start();
                        }
                    }
                }
            } else if ("com.mivorio.dev468896.app500418.Audio73565.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
                // A missing or too-old saved playlist triggers a fresh expansion.
                expandPlaylist();
            } else if ("com.mivorio.dev468896.app500418.Audio73565.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
                boolean isPlaying = (audioService != null) && (audioService.getPlaylist() == null || audioService.getPlaylist().isSamePlaylist(playlist));
                Playlist.RepeatMode repeat = getRepeatMode();
                Playlist.ShuffleMode shuffle = getShuffleMode();
                Playlist p = Audio73565_PlaylistManager.getCurrentPlaylist();

                if (p != null) {
                    playlist = p;
                    playlist.repeatMode = repeat;
                    playlist.shuffleMode = shuffle;

                    syncServicePlaylist(playlist);
                    refreshPlaylistAdapter();
                    updateShuffleIndicator(getShuffleMode());
                    updateRepeatIndicator(getRepeatMode());
                    if (isPlaying) {
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 0;
                    }
                }
                stopProgress();
            } else if ("com.mivorio.dev468896.app500418.Audio73565.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
            } else if ("com.mivorio.dev468896.app500418.Audio73565.PlaylistManager.broadcast.ERROR".equals(action)) {
                // Only an expansion error has a handler: it stops the spinner; other statuses are
                // ignored.
                String statusText = intent.getStringExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.STATUS");
                if (statusText != null) {
                    PlaylistStatus status = PlaylistStatus.valueOf(statusText);
                    switch (status) {
                        case ERROR_EXPANDING:
                            stopProgress();
                            break;
                    }
                }
            }
        }
    }

    /**
     * Creates the adapter on first use or swaps its playlist, restores the scroll position, then
     * runs any pending auto-play.
     */
    private void refreshPlaylistAdapter() {
        if (recyclerView == null) {
            return;
        }

        if (recyclerView.getAdapter() == null) {
            recyclerView.setAdapter(new PlaylistAdapter2(this, this, this, playlist, R.layout.audio_list_row_audio73565));
        } else {
            PlaylistAdapter2 adapter = (PlaylistAdapter2) recyclerView.getAdapter();
            if (adapter != null) {
                adapter.setPlaylist(playlist);
            }
        }

        restoreListPosition();

        // Auto-play starts only when the service is stopped, or paused on a different playlist, so
        // it never interrupts this playlist's paused track; the request is consumed either way.
        if ((playlist != null) && (audioService != null)) {
            if (autoPlayTrack >= 0) {
                boolean sameAsService = playlist.isSamePlaylist(audioService.getPlaylist());
                if (audioService.isStopped() ||
                    (audioService.isPaused() && !sameAsService)) {
                    playTrack(autoPlayTrack);
                }
                autoPlayTrack = -1;
                autoLoadPending = false;
            } else if (autoLoadPending) {
                boolean sameAsService = playlist.isSamePlaylist(audioService.getPlaylist());
                if (audioService.isStopped() ||
                    (audioService.isPaused() && !sameAsService)) {
                    playTrack(0);
                }
                autoLoadPending = false;
            }
        }
    }

    /**
     * Asks the playlist manager to load the saved JSON file; overMS is the maximum age in
     * milliseconds passed along with it.
     */
    private void loadPlaylist(long overMS) {
        Intent intent = new Intent("com.mivorio.dev468896.app500418.Audio73565.PlaylistManager.action.LOAD", null,
                Audio73565.this, Audio73565_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME", "Audio73565_playlist.json");
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.MAX_AGE_MILLISECS", overMS);
        startService(intent);
    }

    /**
     * OFF shows the plain repeat icon in the active colour; ONE_TRACK shows the repeat-one icon
     * and ALL_TRACKS the plain icon, both in the normal colour.
     */
    private void updateRepeatIndicator(Playlist.RepeatMode mode) {
        ImageView indicatorView = (ImageView) findViewById(R.id.indicator_repeat);
        if (indicatorView != null) {
            switch (mode) {
                case OFF :
                    indicatorView.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    indicatorView.setColorFilter(activeIconColor, PorterDuff.Mode.SRC_IN);
                    break;

                case ONE_TRACK :
                    indicatorView.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_one_black_24dp));
                    indicatorView.setColorFilter(normalIconColor, PorterDuff.Mode.SRC_IN);
                    break;

                case ALL_TRACKS :
                    indicatorView.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    indicatorView.setColorFilter(ThemeUtils.resolveColor(this, R.attr.colorPrimary));
                    indicatorView.setColorFilter(normalIconColor, PorterDuff.Mode.SRC_IN);
                    break;

                default :
                    indicatorView.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    indicatorView.setColorFilter(activeIconColor, PorterDuff.Mode.SRC_IN);
                    break;
            }
        }
    }

    /**
     * SEQUENTIAL shows the shuffle icon in the active colour, while SHUFFLE only switches the tint
     * to the normal colour.
     */
    private void updateShuffleIndicator(Playlist.ShuffleMode mode) {
        ImageButton indicatorView = (ImageButton) findViewById(R.id.indicator_shuffle);
        if (indicatorView != null) {
            switch (mode) {
                case SEQUENTIAL :
                    indicatorView.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
                    indicatorView.setColorFilter(activeIconColor, PorterDuff.Mode.SRC_IN);
                    break;

                case SHUFFLE :
                    indicatorView.setColorFilter(normalIconColor, PorterDuff.Mode.SRC_IN);
                    break;

                default :
                    indicatorView.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
                    indicatorView.setColorFilter(activeIconColor, PorterDuff.Mode.SRC_IN);
                    break;
            }
        }
    }

    /**
     * Shuffle and repeat modes live in this named private preferences file.
     */
    private SharedPreferences getPlayerPreferences() {
        return getSharedPreferences("com.mivorio.dev468896.app500418.AudioActivity", Context.MODE_PRIVATE);
    }

    /**
     * The stored mode wins; since loading defaults to SEQUENTIAL when nothing is stored, the
     * playlist and service fallbacks apply only if no preferences object is returned.
     */
    private Playlist.ShuffleMode getShuffleMode() {
        Playlist.ShuffleMode mode = loadShuffleMode();
        if (mode == null) {
            if (playlist != null) {
                mode = playlist.shuffleMode;
            } else if (audioService != null) {
                mode = audioService.getShuffleMode();
            } else {
                mode = Playlist.ShuffleMode.SEQUENTIAL;
            }
        }
        return mode;
    }

    /**
     * Same order as for shuffle: stored value, then playlist, then service, then OFF.
     */
    private Playlist.RepeatMode getRepeatMode() {
        Playlist.RepeatMode mode = loadRepeatMode();
        if (mode == null) {
            if (playlist != null) {
                mode = playlist.repeatMode;
            } else if (audioService != null) {
                mode = audioService.getRepeatMode();
            } else {
                mode = Playlist.RepeatMode.OFF;
            }
        }
        return mode;
    }

    /**
     * Enum.valueOf requires the stored string to be a ShuffleMode constant name, which
     * setShuffleMode writes with name().
     */
    private Playlist.ShuffleMode loadShuffleMode() {
        Playlist.ShuffleMode mode = null;
        SharedPreferences preferences = getPlayerPreferences();
        if (preferences != null) {
            String storedValue = preferences.getString("PLAYLIST_MODE", Playlist.ShuffleMode.SEQUENTIAL.name());
            mode = Playlist.ShuffleMode.valueOf(storedValue);
        }
        return mode;
    }

    private Playlist.RepeatMode loadRepeatMode() {
        Playlist.RepeatMode mode = null;
        SharedPreferences preferences = getPlayerPreferences();
        if (preferences != null) {
            String storedValue = preferences.getString("REPEAT_MODE", Playlist.RepeatMode.OFF.name());
            mode = Playlist.RepeatMode.valueOf(storedValue);
        }
        return mode;
    }

    /**
     * Stores the first fully visible row (0 if none) with the playlist's state and current index
     * in this activity's private preferences.
     */
    private void saveListPosition() {
        if (layoutManager != null) {
            int index = layoutManager.findFirstCompletelyVisibleItemPosition();
            if (index == RecyclerView.NO_POSITION) {
                index = 0;
            }
            SharedPreferences preferences = getPreferences(Context.MODE_PRIVATE);
            if (preferences != null) {
                SharedPreferences.Editor editor = preferences.edit();
                if (editor != null) {
                    editor.putInt("listIndex", index);
                    if (playlist != null) {
                        editor.putString("playerState", playlist.state.name());
                        editor.putInt("currentTrack", playlist.getCurrentIndex());
                    }
                    editor.commit();
                }
            }
        }
    }

    /**
     * Scrolls back to the saved row, or to 0 when none is stored; the state and track values are
     * not read here.
     */
    private void restoreListPosition() {
        int index = 0;
        SharedPreferences preferences = getPreferences(Context.MODE_PRIVATE);
        if (preferences != null) {
            index = preferences.getInt("listIndex", 0);
            if (layoutManager != null) {
                layoutManager.scrollToPosition(index);
            }
        }
    }

    /**
     * -1 in both fields means no ringtone action is pending.
     */
    private void resetRingtoneRequest() {
        pendingRingtoneRequest = -1;
        pendingRingtoneMode = -1;
    }

    /**
     * Explains the need, then opens the write-settings screen for this package with request code
     * 50; declining or cancelling clears the pending request.
     */
    private void requestWriteSettingsPermission(final int requestCode, final int ringtoneType) {
        pendingRingtoneRequest = requestCode;
        pendingRingtoneMode = ringtoneType;
        showConfirmDialog(getString(R.string.write_settings_permission_request),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE:
                                Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                                intent.setData(Uri.parse("package:com.mivorio.dev468896.app500418"));
                                startActivityForResult(intent, 50);
                                break;

                            default:
                                resetRingtoneRequest();
                                break;
                        }
                    }
                },
                new DialogInterface.OnCancelListener() {
                    public void onCancel(DialogInterface dialog) {
                        resetRingtoneRequest();
                    }
                }
        );
    }

    /**
     * Below Android M there is no separate grant, so this is always true.
     */
    private boolean canWriteSettings() {
        boolean result = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            result = Settings.System.canWrite(this);
        }
        return result;
    }

    /**
     * Records the request, makes sure storage write permission is held (asking, with an
     * explanation when the platform suggests one), and applies the ringtone once it is; the second
     * argument is the list position.
     */
    private void requestRingtonePermission(final int requestCode, final int ringtoneType) {
        pendingRingtoneRequest = requestCode;
        pendingRingtoneMode = ringtoneType;
        String writePermission = Manifest.permission.WRITE_EXTERNAL_STORAGE;

        // Both permission paths return early and keep the pending fields so
        // onRequestPermissionsResult can finish the action.
        if (ContextCompat.checkSelfPermission(this, writePermission) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, writePermission)) {
                showConfirmDialog(getString(R.string.file_save_permission_request),
                                  new DialogInterface.OnClickListener() {
                                      public void onClick(DialogInterface dialog, int which) {
                                          switch (which) {
                                              case DialogInterface.BUTTON_POSITIVE:
                                                  ActivityCompat.requestPermissions(Audio73565.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, pendingRingtoneRequest);
                                                  break;

                                              default:
                                                  resetRingtoneRequest();
                                                  break;
                                          }
                                      }
                                  },
                                  new DialogInterface.OnCancelListener() {
                                      public void onCancel(DialogInterface dialog) {
                                          resetRingtoneRequest();
                                      }
                                  }
                );
                return;
            }

            ActivityCompat.requestPermissions(this, new String[]{writePermission}, requestCode);
            return;
        }

        // Permission already held: the request code picks the RingtoneManager type for the track
        // at the stored position.
        switch (requestCode) {
            case 1:
                setAsRingtone(ringtoneType, RingtoneManager.TYPE_RINGTONE);
                break;

            case 2:
                setAsRingtone(ringtoneType, RingtoneManager.TYPE_NOTIFICATION);
                break;

            case 3:
                setAsRingtone(ringtoneType, RingtoneManager.TYPE_ALARM);
                break;
        }

        resetRingtoneRequest();
    }

    /**
     * Reconciles cache records with files on storage and with the current playback, then redraws
     * the list if any record changed.
     */
    final class CacheRefreshTask extends AsyncTask {
        Audio73565 activity = Audio73565.this;

        /**
         * Each loop checks isCancelled so onStop's cancel ends the pass early.
         */
        @Override
        protected final Object doInBackground(Object[] params) {
            Playlist playlist = activity.playlist;
            boolean changed = false;
            final AudioCacheService cache = activity.cacheService;

            if ((playlist != null) && (cache != null)) {
                boolean isMounted = StorageUtils.isStorageAvailable();
                boolean canDownload = StorageUtils.isStreamAllowed();
                final AudioService audioService = activity.audioService;
                if (audioService != null) {
                    boolean isPlayingPlaylist = activity.playlist.isSamePlaylist(audioService.getPlaylist());
                    // When another playlist is playing, the empty item stands in so no row counts
                    // as the current track.
                    AudioItem currentTrack = isPlayingPlaylist ? audioService.getCurrentItem() : AudioItem.empty();
                    int trackCount = activity.playlist.size();

                    for (int i = 0; (i < trackCount) && !isCancelled(); ++i) {
                        AudioItem track = activity.playlist.getItem(i);
                        if (track != null) {
                            String fromUri = track.uri;
                            boolean isCurrentTrack = track.isSameAs(currentTrack);

                            if (cache.contains(fromUri)) {
                                CacheItem item = cache.getCacheItem(fromUri);

                                // A record marked downloaded whose file or storage is gone is
                                // unmarked; a DOWNLOADED status without the flag becomes NONE or
                                // gains the flag, depending on the file.
                                if (item.downloaded) {
                                    if (!isMounted ||
                                            (cache == null) ||
                                            (item.fileName == null) ||
                                            (item.fileName.length() <= 0) ||
                                            !new File(cache.getFilePath(item.fileName)).exists()) {

                                        cache.setDownloaded(fromUri, false);
                                        changed = true;
                                    }
                                } else if (item.status == CacheItem.CacheStatus.DOWNLOADED) {
                                    if (!isMounted ||
                                            (cache == null) ||
                                            (item.fileName == null) ||
                                            (item.fileName.length() <= 0) ||
                                            !new File(cache.getFilePath(item.fileName)).exists()) {

                                        cache.setStatus(fromUri, CacheItem.CacheStatus.NONE);
                                    } else {
                                        cache.setDownloaded(fromUri, true);
                                    }
                                    changed = true;
                                }
                                CacheItem.CacheStatus status = item.status;
                                // Queued downloads restart when streaming downloads are allowed; a
                                // PLAYING or STREAMING record for a track that is no longer
                                // current becomes STOPPED.
                                if (canDownload && (status == CacheItem.CacheStatus.QUEUED)) {
                                    if (track.isDownloadable() && !track.type.isLiveStream()) {
                                        cache.download(track.uri, false);
                                    }
                                } else if (((status == CacheItem.CacheStatus.PLAYING) ||
                                           (status == CacheItem.CacheStatus.STREAMING))) {
                                    if (!isPlayingPlaylist || !isCurrentTrack) {
                                        cache.setStatus(fromUri, CacheItem.CacheStatus.STOPPED);
                                        changed = true;
                                    }
                                }
                            }

                            // The current track's record then follows the service: STREAMING or
                            // PLAYING while playing, PAUSED while paused.
                            if (isPlayingPlaylist) {
                                if (isCurrentTrack) {
                                    if (audioService.isPlaying()) {
                                        if (audioService.isStreaming()) {
                                            cache.setStatus(fromUri, CacheItem.CacheStatus.STREAMING);
                                        } else {
                                            cache.setStatus(fromUri, CacheItem.CacheStatus.PLAYING);
                                        }
                                        changed = true;
                                    } else if (audioService.isPaused()) {
                                        cache.setStatus(fromUri, CacheItem.CacheStatus.PAUSED);
                                        changed = true;
                                    }
                                }
                            }
                        }
                    }
                } else {
                    // Without a service, only the file checks run.
                    int trackCount = activity.playlist.size();
                    for (int i = 0; (i < trackCount) && !isCancelled(); ++i) {
                        AudioItem track = activity.playlist.getItem(i);
                        if (track != null) {
                            String fromUri = track.uri;
                            if (cache.contains(fromUri)) {
                                CacheItem item = cache.getCacheItem(fromUri);
                                if (item.downloaded) {
                                    if (!isMounted ||
                                            (cache == null) ||
                                            (item.fileName == null) ||
                                            (item.fileName.length() <= 0) ||
                                            !new File(cache.getFilePath(item.fileName)).exists()) {

                                        cache.setDownloaded(fromUri, false);
                                        changed = true;
                                    }
                                } else if (item.status == CacheItem.CacheStatus.DOWNLOADED) {
                                    if (!isMounted ||
                                            (cache == null) ||
                                            (item.fileName == null) ||
                                            (item.fileName.length() <= 0) ||
                                            !new File(cache.getFilePath(item.fileName)).exists()) {

                                        cache.setStatus(fromUri, CacheItem.CacheStatus.NONE);
                                    } else {
                                        cache.setDownloaded(fromUri, true);
                                    }
                                    changed = true;
                                }
                            }
                        }
                    }
                }
            } else if (activity.playlist != null) {
                AudioCacheService cacheService = cache;
            }

            return changed;
        }

        @Override
        protected final void onCancelled() {
        }

        /**
         * The list is redrawn only if the task was not cancelled and some record changed.
         */
        @Override
        protected final void onPostExecute(Object result) {
            Boolean changedResult = (Boolean) result;
            if (!isCancelled()) {
                if (changedResult) {
                    if (activity.recyclerView != null) {
                        RecyclerView.Adapter adapter = activity.recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
            }
        }
    }

    /**
     * Clears the loader state and, on the handler's thread, fills the track-info fields from the
     * item and any stream data, then opens dialog 2.
     */
    private void showTrackInfo(final AudioItem audioItem, final DownloadResult response) {
        trackInfoLoader = null;
        pendingTrack = null;

        if (handler != null) {
            // The handler was created with the activity, on the main thread, so the dialog work
            // runs there.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    removeDialog(3);
                    trackInfoAlbum = "";
                    trackInfoArtist = "";
                    trackInfoYear = "";
                    trackInfoShoutcast = "";
                    String shoutcast = "";
                    // Without stream data, the title is just the item's title and the status
                    // section stays empty.
                    if ((response == null) || (response == DownloadResult.empty())) {
                        trackInfoTitle = audioItem.title;
                        shoutcast = "";
                    } else {
                        String separator = System.getProperty("line.separator");

                        // IceCast/Shoutcast data
                        trackInfoTitle = audioItem.title;
                        // A stream title is appended after two line separators, e.g. "Radio" then
                        // a blank line then "Artist - Song".
                        String streamTitle = response.getSongTitle();
                        if (streamTitle.length() > 0) {
                            trackInfoTitle += separator;
                            trackInfoTitle += separator;
                            trackInfoTitle += streamTitle;
                        }
                        // The status block lists online state, current and unique listeners, peak,
                        // maximum and bitrate, one per line.
                        shoutcast = getString(response.online != 0 ? R.string.metadata_status_online : R.string.metadata_status_offline) +
                                separator + getString(R.string.metadata_current_listeners, response.currentListeners, response.uniqueListeners) +
                                separator + getString(R.string.metadata_peak_listeners, response.peakListeners) +
                                separator + getString(R.string.metadata_max_listeners, response.maxListeners) +
                                separator + getString(R.string.metadata_bitrate, response.bitrate);
                    }
                    trackInfoShoutcast = shoutcast;
                    trackInfoDescription = audioItem.description;

                    trackInfoScrollY = 0;
                    showingTrackInfo = true;
                    showDialog(2);
                    isDifferentFromLastBad(audioItem.uri);
                }
            });
        }
    }

    /**
     * Returns false for a null URI or the URI of the last failed stream.
     */
    private boolean isDifferentFromLastBad(String uri) {
        return (uri != null) && !uri.equals(lastBadHtml);
    }

    /**
     * The toast is created once with empty text and then only has its text replaced before each
     * show.
     */
    private void showToast(String message) {
        if (feedbackToast == null) {
            feedbackToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
        }
        if (feedbackToast != null) {
            feedbackToast.setText(message);
            feedbackToast.show();
        }
    }

    /**
     * Both buttons share one click listener, which tells them apart by the which argument;
     * cancelling with back goes to the cancel listener.
     */
    private void showConfirmDialog(String message, DialogInterface.OnClickListener clickListener, DialogInterface.OnCancelListener cancelListener) {
        new AlertDialog.Builder(this).setMessage(message)
                .setPositiveButton(android.R.string.ok, clickListener)
                .setNegativeButton(android.R.string.cancel, clickListener)
                .setOnCancelListener(cancelListener)
                .create()
                .show();
    }

    /**
     * Builds "title (album, artist, year)" with empty parts left out, appends the URI for remote
     * items and wraps the result in the listening_to string; e.g. title "Song", album "A", year
     * "1999" gives "Song (A, 1999)".
     */
    private String buildNowPlayingText(AudioItem item) {
        String nowPlaying = "";

        if (item != null) {
            String track = item.title;
            if ((track != null) && (track.length() > 0)) {
                String album = item.album;
                String artist = item.artist;
                String year = item.year;
                boolean showAlbum = (album != null) && (album.length() > 0);
                boolean showArtist = (artist != null) && (artist.length() > 0);
                boolean showYear = (year != null) && (year.length() > 0);

                if (showAlbum || showArtist || showYear) {
                    String details = track + " (";
                    if (showAlbum) {
                        details = details + album;
                        if (showArtist) {
                            details = details + ", " + artist;
                        }
                        if (showYear) {
                            details = details + ", " + year;
                        }
                    } else if (showArtist) {
                        details = details + artist;
                        if (showYear) {
                            details = details + ", " + year;
                        }
                    } else if (showYear) {
                        details = details + year;
                    }
                    details = details + ")";

                    track = details;
                }

                if (item.isRemote()) {
                    if (track.length() > 0) {
                        track = track + " ";
                    }
                    track = track + item.uri;
                }

                nowPlaying = track;
            } else {
                track = item.uri;
                if ((track != null) && (track.length() > 0)) {
                    nowPlaying = item.uri;
                }
            }
        }

        return getString(R.string.listening_to, nowPlaying);
    }

}
