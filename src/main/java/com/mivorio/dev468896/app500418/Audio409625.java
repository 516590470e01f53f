/*
 * Shows one playlist of audio tracks with transport controls. It plays them through a bound
 * AudioService and caches them through a bound AudioCacheService; both services are bound in
 * onStart and released in onStop. The playlist is either built at once from resource arrays or,
 * when those arrays need expanding, loaded, expanded and saved by Audio409625_PlaylistManager,
 * whose local broadcasts PlaylistManagerReceiver handles. Whenever the service holds the same
 * playlist, the activity hands its instance over or adopts the service's one, and
 * AudioServiceReceiver keeps seek bar, times, title and play/pause buttons in step with it.
 * Shuffle and repeat modes persist in shared preferences, and a per-track context menu offers
 * ringtone setting behind a two-stage permission flow, sharing, cache actions and an
 * asynchronously fetched track-info dialog.
 */
package com.mivorio.dev468896.app500418;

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
import android.content.res.AssetFileDescriptor;
import android.graphics.PorterDuff;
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
 * Listens to its own buttons through onClick and to the list adapter through onItemClick and
 * onCreateItemContextMenu, so tapping a row plays that position and a long press builds the menu
 * that onContextItemSelected decodes.
 */
public class Audio409625 extends MivorioActivity implements View.OnClickListener, PlaylistAdapter2.ItemClickListener,
        PlaylistAdapter2.ContextMenuListener {
    private static boolean blinkEnabled = true;
    /**
     * Static, so every instance shares one helper; isAdEnabled asks it with the key "none".
     */
    private static MivorioActivity.AdHelper adHelper = new MivorioActivity.AdHelper();
    private int backgroundColor;
    /**
     * Last text passed to setTrackTitle, kept even when the title view is not found. It is saved
     * as "StatusText" and compared with the no_track string to decide whether a new now-playing
     * text or an empty title may replace it.
     */
    private String statusText;
    /**
     * Taken from the WeakBinder's reference when the playback connection comes up, and set to null
     * in onDestroy. get() on a weak reference may give null, so callers test it before use.
     */
    private AudioService audioService;
    private AudioServiceReceiver audioReceiver;
    private boolean cacheBound;
    /**
     * Null whenever the cache connection is down. The cache actions in onContextItemSelected then
     * fall back to startService intents to AudioCacheService instead of direct calls.
     */
    private AudioCacheService cacheService;
    private SetRingtoneReceiver ringtoneReceiver;
    private PlaylistManagerReceiver playlistReceiver;
    private LocalBroadcastManager localBroadcastManager;
    /**
     * A new task is created and started on each cache connection, and onStop cancels and drops it.
     */
    private CacheSyncTask cacheSyncTask;
    /**
     * Inflated in onCreateDialog for id 2 and filled in onPrepareDialog; onSaveInstanceState reads
     * the dialog's scroll offset through it.
     */
    private View trackInfoView;
    /**
     * Vertical scroll offset of the track-info dialog. It is captured in onSaveInstanceState,
     * reapplied in onPrepareDialog after layout, and reset to 0 whenever new info arrives.
     */
    int trackInfoScrollY;
    /**
     * These six strings are what dialog 2 shows, and each null or empty one hides its heading,
     * divider and text. fillStreamTrackInfo fills them for live streams and the metadata listener
     * for other tracks; all six are saved in the instance state.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Track whose info is being fetched while the progress dialog is up. onSaveInstanceState
     * stores it as "GettingTrackInfo" and onCreate reads it back, so onPrepareDialog, which runs
     * again when the managed dialog is restored, can restart the fetch. It is cleared when the
     * result arrives, on failure and on cancel.
     */
    AudioItem pendingTrack;
    /**
     * The running info fetch, kept so the progress dialog's cancel listener and onDestroy can
     * cancel it with interruption.
     */
    TrackInfoTask metadataTask;
    /**
     * Uri of the last live stream whose status download reported an error. isNewHtml treats that
     * uri as already failed, so opening its info again skips the download and shows the title with
     * the empty result. Saved under "LastBad7Html".
     */
    volatile String lastBadHtml;
    /**
     * True when the track resource arrays need expanding by the playlist manager. The playlist is
     * then loaded, expanded and saved through that service, the refresh menu item is offered, and
     * onRestart and onStop act on the manager's state.
     */
    private boolean playlistExpandable;
    /**
     * When set, whichever of onServiceConnected or refreshAdapter first has both a playlist and
     * the service plays track 0 and clears the flag; autoPlayTrack takes precedence over it.
     */
    private boolean autoPlayPending;
    private boolean inBackground;
    protected RecyclerView recyclerView;
    protected LinearLayoutManager layoutManager;
    /**
     * The refresh action, present only while refreshAvailable is true. refreshAnimating records
     * that its progress view should start as soon as the item exists, which covers an expand
     * requested before the options menu was created.
     */
    private MenuItem refreshMenuItem;
    private boolean refreshAnimating;
    private boolean refreshAvailable;
    /**
     * True while the track-info dialog is meant to be visible; both of its dismiss paths clear it.
     * It is saved with the instance, and when it is restored true onCreate reloads the playlist
     * with a max age of 0.
     */
    boolean showingTrackInfo;
    /**
     * The playlist shown in the list. When onServiceConnected finds the service holding the same
     * playlist, this field points at the service's instance, so index and state changes the
     * service makes appear here directly.
     */
    private Playlist playlist;
    private CacheSnapshot cacheListener;
    private SeekBar seekBar;
    private TextView currentTimeView;
    private TextView totalTimeView;
    private TextView trackTitleView;
    private ImageButton playButton;
    private ImageButton pauseButton;
    /**
     * Passed to ActivityUtils.getActivityTitle when share text falls back to the activity title.
     */
    int selectedIndex = -1;
    /**
     * Menu group (1 ringtone, 2 notification, 3 alarm) and list position of a sound request that
     * waits for a permission or the write-settings screen; -1 means nothing waits. The group also
     * serves as the permission request code, which onRequestPermissionsResult maps back.
     */
    private int pendingPermissionGroup = -1;
    private int pendingPermissionItem = -1;
    private PlayerType playerType = PlayerType.STREAM;
    /**
     * Created on first use and then reused, so each showToast changes the text of one toast and
     * shows it again.
     */
    private Toast toast = null;
    /**
     * Both start at the same fixed value until applyThemeColors runs. activeColor tints transport
     * buttons, times, title and switched-on mode indicators; inactiveColor tints switched-off
     * indicators.
     */
    private int activeColor = -536870913;
    private int inactiveColor = -536870913;
    /**
     * serviceBound follows the playback connection. serviceStarting is set as soon as a bind is
     * requested, so onStart does not request a second bind before onServiceConnected arrives.
     * onStop clears both after unbinding.
     */
    private boolean serviceBound = false;
    private boolean serviceStarting = false;
    /**
     * Switches for the ringtone, notification, alarm and share context entries and for the share
     * menu action. With one off, its entry is not offered and its handler does nothing.
     */
    private boolean ringtoneEnabled = true;
    private boolean notificationEnabled = true;
    private boolean alarmEnabled = true;
    private boolean shareEnabled = true;
    private boolean shareMenuEnabled = true;
    /**
     * Phase of the paused-time blink: true means the next tick shows the time, false means it
     * hides it.
     */
    private boolean blinkOn = false;
    /**
     * Built with the activity, so runnables posted to it run on the thread that created the
     * activity; dialog changes from fetch callbacks go through it.
     */
    private final Handler handler = new Handler();
    private int displayRotation = -1;
    /**
     * Track index from the launching intent's "AutoPlayTrack" extra, read only on a fresh start;
     * -1 means none. The first of onServiceConnected or refreshAdapter that has both playlist and
     * service consumes it.
     */
    private int autoPlayTrack = -1;
    /**
     * On connect this stores the service, redraws the controls, reconciles the playlist between
     * activity and service, and runs any pending auto-play.
     */
    private ServiceConnection playbackConnection = new ServiceConnection() {
        @Override
        public final void onServiceConnected(ComponentName name, IBinder binder) {
            // The binder wraps the service in a weak reference, so the cast value can be null; the
            // steps below test audioService before using it.
            audioService = (AudioService) ((WeakBinder) binder).reference.get();
            serviceBound = true;
            updatePlaybackUi();
            onSeekBarUpdated();
            // When rebinding while the service sits paused on this playlist, this restarts the
            // blinking time that the paused state shows.
            if (audioService != null && isPlayingThisPlaylist()
                    && audioService.getState() == AudioService.PlaybackState.Paused) {
                startTimeBlink();
            }
            // There are three cases. If the service already holds the same non-empty playlist, the
            // activity adopts the service's instance; if the service has no playlist or an empty
            // one, it takes ours; if it holds a different non-empty playlist, that playlist is
            // left untouched.
            if (playlist != null && audioService != null) {
                Playlist servicePlaylist = audioService.getPlaylist();
                if (servicePlaylist != null && servicePlaylist.size() != 0) {
                    if (playlist.isSamePlaylist(servicePlaylist)) {
                        playlist = servicePlaylist;
                        audioService.playerType = 0;
                        // onCacheStateChanged() always returns false, so this call is
                        // setAutoPlay(false).
                        audioService.setAutoPlay(onCacheStateChanged());
                        onCacheStateChanged();
                        // The adapter is given the service's instance too, so the rows reflect the
                        // service's current index and state.
                        PlaylistAdapter2 adapter = (PlaylistAdapter2) recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.setPlaylist(servicePlaylist);
                        }
                    }
                } else {
                    // The service holds nothing yet, so it receives the activity's playlist.
                    // playerType 0 matches the PLAYER_TYPE value the activity puts on its own play
                    // intents.
                    audioService.setPlaylist(playlist);
                    audioService.playerType = 0;
                    audioService.setAutoPlay(onCacheStateChanged());
                }
                onCacheStateChanged();
                // An explicit track from the launching intent wins over the play-from-start
                // request. Each is cleared after use, so a later reconnect does not replay it.
                if (autoPlayTrack >= 0) {
                    playTrack(autoPlayTrack);
                    autoPlayTrack = -1;
                    autoPlayPending = false;
                } else if (autoPlayPending) {
                    playTrack(0);
                    autoPlayPending = false;
                }
            }
            // The mode icons come from the saved preferences, which getShuffleMode and
            // getRepeatMode read first.
            updateModeIndicators();
        }

        @Override
        public final void onServiceDisconnected(ComponentName name) {
            // Only the flag changes; audioService keeps its last value.
            serviceBound = false;
        }
    };
    /**
     * On connect this sets which cache file the service uses and starts a CacheSyncTask against
     * the now-available cache.
     */
    private ServiceConnection cacheConnection = new ServiceConnection() {
        @Override
        public final void onServiceConnected(ComponentName name, IBinder binder) {
            cacheService = (AudioCacheService) ((WeakBinder) binder).reference.get();
            cacheBound = true;
            // "audio_cache.dat" is handed to mergeAndDelete before "Audio409625_cache.dat" becomes
            // the current file, and the sync task starts only after both calls.
            cacheService.mergeAndDelete("audio_cache.dat");
            cacheService.setCurrentFile("Audio409625_cache.dat");
            cacheSyncTask = new CacheSyncTask();
            cacheSyncTask.execute();
            onCacheStateChanged();
        }

        @Override
        public final void onServiceDisconnected(ComponentName name) {
            cacheBound = false;
            cacheListener = null;
            onCacheStateChanged();
        }
    };
    // Blinks the current time while playback is paused.
    private BlinkTimer timeBlinker = new BlinkTimer(new Runnable() {
        @Override
        public final void run() {
            if (currentTimeView != null) {
                TextView view;
                int visibility;
                // Visibility 0 is View.VISIBLE and 4 is View.INVISIBLE. INVISIBLE keeps the text's
                // space in the layout, so the row does not shift while it blinks.
                if (blinkOn) {
                    view = currentTimeView;
                    visibility = 0;
                } else {
                    view = currentTimeView;
                    visibility = 4;
                }
                view.setVisibility(visibility);
                blinkOn = !blinkOn;
            }
        }
    });
    /**
     * Polls the service once a second while it plays, setting the bar and current time and
     * reposting itself on the seek bar; updatePlaybackUi starts it. The loop ends when playback
     * stops or when the seek bar reference is null, as it is after onStop.
     */
    private Runnable progressUpdater = new Runnable() {
        @Override
        public final void run() {
            if (audioService != null) {
                if (seekBar != null) {
                    int position = audioService.getPosition();
                    // A position of -1 means the service has none, and the text then reads 0:00.
                    if (position != -1) {
                        seekBar.setProgress(position);
                        setCurrentTime(formatTime(position));
                    } else {
                        seekBar.setProgress(position);
                        setCurrentTime("0:00");
                    }
                    if (audioService.isPlaying()) {
                        seekBar.postDelayed(progressUpdater, 1000L);
                    }
                    return;
                }
                onSeekBarUpdated();
            }
        }
    };

    /**
     * True unless a TelephonyManager exists and reports phone type 0 (PHONE_TYPE_NONE); a missing
     * manager counts as telephony. It hides the ringtone entry and refuses the ringtone type on
     * devices without a phone radio.
     */
    private boolean hasTelephony() {
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService("phone");
        return telephonyManager == null || telephonyManager.getPhoneType() != 0;
    }

    private static boolean isExternalStorageMounted() {
        // "mounted" is Environment.MEDIA_MOUNTED, the read-write state, so read-only media fail
        // this test.
        return "mounted".equals(Environment.getExternalStorageState());
    }

    // Starts the refresh animation now, or remembers to start it once the menu item exists.
    private void toggleRefreshAnimation() {
        boolean startWhenReady;
        if (refreshMenuItem != null) {
            MenuItemCompat.expandActionView(refreshMenuItem);
            startWhenReady = false;
        } else {
            startWhenReady = true;
        }
        // With the menu item present, the action view is expanded now and nothing waits. Otherwise
        // the flag makes onCreateOptionsMenu start the animation later.
        refreshAnimating = startWhenReady;
    }

    /**
     * Collapses the action view if there is one and drops any deferred start, so a menu created
     * later stays idle.
     */
    private void stopRefreshAnimation() {
        if (refreshMenuItem != null) {
            MenuItemCompat.collapseActionView(refreshMenuItem);
        }
        refreshAnimating = false;
    }

    /**
     * Redraws the transport area from the service. When the service holds this playlist the seek
     * bar is enabled and, once the service is prepared, gets duration, position, times and title;
     * otherwise everything resets to zero with the no_track title. The seek bar is looked up on
     * every call because onStop clears the reference.
     */
    private void updatePlaybackUi() {
        seekBar = (SeekBar) findViewById(R.id.seekbar);
        if (seekBar != null) {
            if (audioService != null && isPlayingThisPlaylist()) {
                seekBar.setEnabled(true);
                // Not prepared means there is no duration yet, so the bar stays enabled at 0 and
                // the time texts keep their previous values.
                if (audioService.isPrepared()) {
                    seekBar.setMax(audioService.getDuration());
                    // The title is replaced only when no title view is cached or the current text
                    // is missing or is the no_track placeholder, so an error or now-playing text
                    // set by a broadcast is kept. playTrack clears trackTitleView to force this
                    // replacement.
                    if (trackTitleView == null || statusText == null
                            || statusText.equals(getString(R.string.no_track))) {
                        setTrackTitle(audioService.getNowPlayingText());
                    }
                    // Example: position 65000 ms sets progress 65000 and the FormatUtils text for
                    // 65000 ms, while -1 sets progress 0 and "0:00". The total time follows the
                    // same rule with the duration.
                    int position = audioService.getPosition();
                    String positionText;
                    if (position != -1) {
                        seekBar.setProgress(position);
                        positionText = FormatUtils.formatMilliseconds(position);
                    } else {
                        seekBar.setProgress(0);
                        positionText = "0:00";
                    }
                    setCurrentTime(positionText);
                    int duration = audioService.getDuration();
                    setTotalTime(duration != -1 ? FormatUtils.formatMilliseconds(duration) : "0:00");
                    // Polling is started only while the service is playing; progressUpdater stops
                    // itself once playback ends.
                    if (audioService.isPlaying()) {
                        seekBar.postDelayed(progressUpdater, 1000L);
                    }
                } else {
                    seekBar.setProgress(0);
                }
                // A new listener is installed on each redraw. Only user drags act: they seek the
                // service while it holds this playlist and always update the current-time text,
                // while programmatic progress changes are ignored.
                seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public final void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                        if (fromUser && audioService != null) {
                            if (isPlayingThisPlaylist()) {
                                audioService.seekTo(progress);
                            }
                            setCurrentTime(formatTime(progress));
                        }
                    }

                    @Override
                    public final void onStartTrackingTouch(SeekBar bar) {}

                    @Override
                    public final void onStopTrackingTouch(SeekBar bar) {}
                });
                updatePlayPauseButtons(audioService.isPlaying());
                return;
            }
            // Reached when the service is missing or on another playlist. The controls are
            // disabled and zeroed, the blink stops, and the list rows are redrawn.
            seekBar.setEnabled(false);
            seekBar.setProgress(0);
            updatePlayPauseButtons(false);
            setCurrentTime("0:00");
            setTotalTime("0:00");
            setTrackTitle(getString(R.string.no_track));
            resetTimeBlink();
            RecyclerView.Adapter adapter = recyclerView.getAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Passes the playlist through the static setCurrentPlaylist before startService, then asks the
     * manager to SAVE it under the activity's playlist file name.
     */
    private void savePlaylist() {
        Intent intent = new Intent("com.mivorio.dev468896.app500418.Audio409625.PlaylistManager.action.SAVE", null,
                this, Audio409625_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME", "Audio409625_playlist.json");
        Audio409625_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }

    /**
     * Stops the blink and leaves the time visible; does nothing when the timer or the view is
     * missing.
     */
    private void resetTimeBlink() {
        if (timeBlinker != null && currentTimeView != null) {
            timeBlinker.stop();
            currentTimeView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Builds share text: the title with any available artist, album and year in brackets, the uri
     * after it for remote items, or only the uri when there is no title. Example: title "Song",
     * artist "A", no album and year "1999" give "Song (A, 1999)"; album "B" with year only gives
     * "Song (B, 1999)"; nothing extra gives "Song". The result is always wrapped in the
     * listening_to string, even for a null item.
     */
    private String describeTrack(AudioItem item) {
        String description = "";
        if (item != null) {
            String title = item.title;
            if (title != null && title.length() > 0) {
                String artist = item.artist;
                String album = item.album;
                String year = item.year;
                int hasArtist;
                if (artist != null && artist.length() > 0) {
                    hasArtist = 1;
                } else {
                    hasArtist = 0;
                }
                int hasAlbum;
                if (album != null && album.length() > 0) {
                    hasAlbum = 1;
                } else {
                    hasAlbum = 0;
                }
                int hasYear;
                if (year != null && year.length() > 0) {
                    hasYear = 1;
                } else {
                    hasYear = 0;
                }
                if (hasArtist != 0 || hasAlbum != 0 || hasYear != 0) {
                    // Commas separate only the parts that exist; artist and album without year
                    // give "Song (A, B)", and year alone gives "Song (1999)".
                    String text = title + " (";
                    StringBuilder builder;
                    if (hasArtist != 0) {
                        String withArtist = text + artist;
                        text = hasAlbum != 0 ? withArtist + ", " + album : withArtist;
                        if (hasYear != 0) {
                            builder = new StringBuilder();
                            builder.append(text);
                            text = ", ";
                            text = builder.append(text).append(year).toString();
                        }
                    } else if (hasAlbum == 0) {
                        if (hasYear != 0) {
                            builder = new StringBuilder();
                            text = builder.append(text).append(year).toString();
                        }
                    } else {
                        text = text + album;
                        if (hasYear != 0) {
                            builder = new StringBuilder();
                            builder.append(text);
                            text = ", ";
                            text = builder.append(text).append(year).toString();
                        }
                    }
                    title = text + ")";
                }
                // Remote items append a space and their uri, e.g. "Song (A)" followed by a space
                // and the stream uri.
                description = item.isRemote() ? (title.length() > 0 ? title + " " : title) + item.uri : title;
            } else {
                String uri = item.uri;
                if (uri != null && uri.length() > 0) {
                    description = item.uri;
                }
            }
        }
        return getString(R.string.listening_to, description);
    }

    /**
     * maxAgeMillis goes to the manager as MAX_AGE_MILLISECS with the LOAD request. onCreate and
     * onRestart pass one day (86400000 ms), and onCreate passes 0 while the track-info dialog is
     * showing or being fetched. PlaylistManagerReceiver handles the LOADED and NOT_LOADED
     * broadcasts.
     */
    private void loadPlaylist(long maxAgeMillis) {
        Intent intent = new Intent("com.mivorio.dev468896.app500418.Audio409625.PlaylistManager.action.LOAD", null,
                this, Audio409625_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME", "Audio409625_playlist.json");
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
        startService(intent);
    }

    /**
     * Fills the dialog fields for a live stream. With a real result the title gains two line
     * breaks and the current song title, if there is one, and the stream text lists online status,
     * current and unique listeners, peak, maximum and bitrate, one per line. With no result or the
     * empty result only the item title shows. Artist, album and year are blanked so their sections
     * hide.
     */
    private void fillStreamTrackInfo(AudioItem item, DownloadResult result) {
        String shoutcastInfo;
        // The empty result is recognised by reference, so only the instance returned by
        // DownloadResult.empty() counts as empty.
        if (result != null && result != DownloadResult.empty()) {
            String lineSeparator = System.getProperty("line.separator");
            trackInfoTitle = result.getSongTitle().length() > 0
                    ? item.title + lineSeparator + lineSeparator + result.getSongTitle() : item.title;
            shoutcastInfo = new StringBuilder()
                    .append(getString(result.online != 0 ? R.string.metadata_status_online
                    : R.string.metadata_status_offline)).append(lineSeparator)
                    .append(getString(R.string.metadata_current_listeners,
                    Integer.valueOf(result.currentListeners), Integer.valueOf(result.uniqueListeners)))
                    .append(lineSeparator)
                    .append(getString(R.string.metadata_peak_listeners,
                    Integer.valueOf(result.peakListeners))).append(lineSeparator)
                    .append(getString(R.string.metadata_max_listeners,
                    Integer.valueOf(result.maxListeners))).append(lineSeparator)
                    .append(getString(R.string.metadata_bitrate,
                    Integer.valueOf(result.bitrate))).toString();
        } else {
            trackInfoTitle = item.title;
            shoutcastInfo = "";
        }
        trackInfoShoutcast = shoutcastInfo;
        trackInfoArtist = "";
        trackInfoAlbum = "";
        trackInfoYear = "";
        trackInfoDescription = item.description;
    }

    /**
     * Clears the fetch state at once, then posts the dialog switch to the handler: remove the
     * progress dialog, fill the fields, reset the scroll and show dialog 2. Both the download
     * callback and onPrepareDialog call it.
     */
    private void showTrackInfo(final AudioItem item, final DownloadResult result) {
        metadataTask = null;
        pendingTrack = null;
        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public final void run() {
                    removeDialog(3);
                    fillStreamTrackInfo(item, result);
                    trackInfoScrollY = 0;
                    showingTrackInfo = true;
                    showDialog(2);
                    isNewHtml(item.uri);
                }
            });
        }
    }

    /**
     * SEQUENTIAL sets the shuffle icon in the inactive color, SHUFFLE keeps the current icon in
     * the active color, and any other mode falls back to the icon in the inactive color.
     */
    private void updateShuffleIndicator(Playlist.ShuffleMode mode) {
        ImageButton button = (ImageButton) findViewById(R.id.indicator_shuffle);
        if (button != null) {
            int color;
            switch (mode) {
                case SEQUENTIAL:
                    button.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
                    color = inactiveColor;
                    break;
                case SHUFFLE:
                    color = activeColor;
                    break;
                default:
                    button.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
                    button.setColorFilter(inactiveColor, PorterDuff.Mode.SRC_IN);
                    return;
            }
            button.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        }
    }

    /**
     * Applies a shuffle mode to the activity's playlist and then the service's, updates the icon,
     * saves it as "PLAYLIST_MODE" and toasts a non-empty message. The options menu passes null, so
     * it gets no toast.
     */
    private void setShuffleMode(Playlist.ShuffleMode mode, String message) {
        if (playlist != null) {
            playlist.shuffleMode = mode;
            if (mode == Playlist.ShuffleMode.SHUFFLE) {
                playlist.shuffle();
            }
        }
        Playlist servicePlaylist;
        if (audioService != null) {
            servicePlaylist = audioService.getPlaylist();
        } else {
            servicePlaylist = null;
        }
        if (servicePlaylist != null) {
            servicePlaylist.shuffleMode = mode;
            // The service's list is reshuffled only when there is no activity playlist or
            // hasSameOrder reports a different order. When it reports the same order as the list
            // just shuffled, both keep that one order.
            if (mode == Playlist.ShuffleMode.SHUFFLE
                    && (playlist != null ? !servicePlaylist.hasSameOrder(playlist) : true)) {
                servicePlaylist.shuffle();
            }
        }
        updateShuffleIndicator(mode);
        SharedPreferences preferences = getAudioPreferences();
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", mode.name());
                editor.commit();
            }
        }
        if (message != null && message.length() > 0) {
            showToast(message);
        }
    }

    /**
     * OFF shows the repeat icon inactive, ONE_TRACK shows the repeat-one icon active, and
     * ALL_TRACKS shows the repeat icon and ends with the active color from the last
     * setColorFilter. Any other value shows the repeat icon inactive.
     */
    private void updateRepeatIndicator(Playlist.RepeatMode mode) {
        ImageView view = (ImageView) findViewById(R.id.indicator_repeat);
        if (view != null) {
            int color;
            switch (mode) {
                case OFF:
                    view.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    color = inactiveColor;
                    break;
                case ONE_TRACK:
                    view.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_one_black_24dp));
                    color = activeColor;
                    break;
                case ALL_TRACKS:
                    view.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    view.setColorFilter(ThemeUtils.resolveColor(this, R.attr.colorPrimary));
                    color = activeColor;
                    break;
                default:
                    view.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    view.setColorFilter(inactiveColor, PorterDuff.Mode.SRC_IN);
                    return;
            }
            view.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        }
    }

    /**
     * Pushes the mode to the service and the activity's playlist, updates the icon, saves it as
     * "REPEAT_MODE" and toasts a non-empty message.
     */
    private void setRepeatMode(Playlist.RepeatMode mode, String message) {
        if (audioService != null) {
            audioService.setRepeatMode(mode);
        }
        if (playlist != null) {
            playlist.repeatMode = mode;
        }
        updateRepeatIndicator(mode);
        SharedPreferences preferences = getAudioPreferences();
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", mode.name());
                editor.commit();
            }
        }
        if (message != null && message.length() > 0) {
            showToast(message);
        }
    }

    /**
     * OK and Cancel share one listener, which tells them apart by its which argument; the cancel
     * listener covers a dismissal without a button.
     */
    private void showConfirmDialog(String message, DialogInterface.OnClickListener clickListener,
            DialogInterface.OnCancelListener cancelListener) {
        new AlertDialog.Builder(this).setMessage(message).setPositiveButton(android.R.string.ok, clickListener)
                .setNegativeButton(android.R.string.cancel, clickListener).setOnCancelListener(cancelListener).create()
                .show();
    }

    /**
     * Exactly one of play and pause is visible: pause shows only while playing and while the
     * service holds this playlist. The button references are looked up lazily and kept.
     */
    private void updatePlayPauseButtons(boolean playing) {
        int showPause;
        if (playing && isPlayingThisPlaylist()) {
            showPause = 1;
        } else {
            showPause = 0;
        }
        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            if (showPause != 0) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            if (showPause != 0) {
                pauseButton.setVisibility(View.VISIBLE);
                return;
            }
            pauseButton.setVisibility(View.GONE);
        }
    }

    /**
     * True only when the service is bound, the cached file name is non-empty and a file exists at
     * the path the service gives for it.
     */
    private boolean isCachedFileAvailable(AudioCacheService service, String path) {
        return service != null && path != null && path.length() > 0
                && new File(service.getFilePath(path)).exists();
    }

    /**
     * False for null and for the uri whose status download last failed; any other uri may be
     * fetched.
     */
    private boolean isNewHtml(String url) {
        return url != null && !url.equals(lastBadHtml);
    }

    /**
     * Second stage of the sound-setting flow, reached once write-settings access is confirmed. It
     * records the request; without storage write permission it either shows a rationale dialog
     * whose OK asks for it, or asks straight away with the group as request code. With the
     * permission it sets the sound now and clears the request. Groups map to RingtoneManager types
     * 1 (ringtone), 2 (notification) and 4 (alarm).
     */
    private void requestRingtonePermission(int group, int itemIndex) {
        pendingPermissionGroup = group;
        pendingPermissionItem = itemIndex;
        // 0 is PackageManager.PERMISSION_GRANTED.
        if (ContextCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE") != 0) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, "android.permission.WRITE_EXTERNAL_STORAGE")) {
                showConfirmDialog(getString(R.string.file_save_permission_request),
                        new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            // -2 is DialogInterface.BUTTON_NEGATIVE and -1 is BUTTON_POSITIVE.
                            // Cancel or any other button forgets the request, while OK leaves it
                            // set for onRequestPermissionsResult to read.
                            case -2:
                                pendingPermissionGroup = -1;
                                pendingPermissionItem = -1;
                                return;
                            case -1:
                                ActivityCompat.requestPermissions(Audio409625.this,
                                        new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"},
                                        pendingPermissionGroup);
                                return;
                            default:
                                pendingPermissionGroup = -1;
                                pendingPermissionItem = -1;
                                return;
                        }
                    }
                }, new DialogInterface.OnCancelListener() {
                    @Override
                    public final void onCancel(DialogInterface dialog) {
                        pendingPermissionGroup = -1;
                        pendingPermissionItem = -1;
                    }
                });
                return;
            }
            ActivityCompat.requestPermissions(this, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, group);
            return;
        }
        switch (group) {
            case 1:
                setAsRingtone(itemIndex, 1);
                break;
            case 2:
                setAsRingtone(itemIndex, 2);
                break;
            case 3:
                setAsRingtone(itemIndex, 4);
                break;
            default:
                break;
        }
        pendingPermissionGroup = -1;
        pendingPermissionItem = -1;
    }

    /**
     * Hands a newly loaded or expanded playlist to the service while keeping the service's current
     * track; a service with no playlist simply receives it. Both callers assign the field first,
     * so playlist and newPlaylist are one object here. If the service's playlist is a different
     * playlist, the method returns and the service keeps its own; otherwise the playback state is
     * copied in before the set.
     */
    private void syncServicePlaylist(Playlist newPlaylist) {
        if (audioService != null && newPlaylist != null) {
            Playlist servicePlaylist = audioService.getPlaylist();
            if (servicePlaylist != null) {
                Playlist.prepare();
                if (!servicePlaylist.matches(playlist)) {
                    if (!servicePlaylist.isSamePlaylist(newPlaylist)) {
                        return;
                    }
                    // Carries the position over: the service's index is kept if the new list has
                    // the same item there, otherwise the current item is found by indexOf and then
                    // by uri. Example: the service is at index 3 playing X and X now sits at 5, so
                    // getItem(3) differs, indexOf gives 5, and the new current index is 5. A
                    // result of -1 leaves the index unchanged.
                    int index = servicePlaylist.getCurrentIndex();
                    if (index == -1 || !AudioItem.areSame(newPlaylist.getItem(index), audioService.getCurrentItem())) {
                        AudioItem current = audioService.getCurrentItem();
                        if (current != null) {
                            index = newPlaylist.indexOf(current);
                            if (index == -1) {
                                index = newPlaylist.indexOfUri(current.uri);
                            }
                        } else {
                            index = -1;
                        }
                    }
                    if (newPlaylist.isValidIndex(index)) {
                        newPlaylist.setCurrentIndex(index);
                    }
                }
                newPlaylist.state = audioService.getState();
            }
            audioService.setPlaylist(newPlaylist);
            audioService.playerType = 0;
        }
    }

    /**
     * Null or empty text shows nothing.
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
     * First stage for the ringtone, notification and alarm entries on devices where the app may
     * not write system settings. After confirmation it opens the system MANAGE_WRITE_SETTINGS
     * screen for this package with request code 50, and onActivityResult continues with
     * requestRingtonePermission if access was granted.
     */
    private void requestWriteSettingsPermission(int group, int itemIndex) {
        pendingPermissionGroup = group;
        pendingPermissionItem = itemIndex;
        showConfirmDialog(getString(R.string.write_settings_permission_request),
                new DialogInterface.OnClickListener() {
            @Override
            public final void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case -2:
                        pendingPermissionGroup = -1;
                        pendingPermissionItem = -1;
                        return;
                    case -1:
                        {
                            Intent intent = new Intent("android.settings.action.MANAGE_WRITE_SETTINGS");
                            intent.setData(Uri.parse("package:com.mivorio.dev468896.app500418"));
                            startActivityForResult(intent, 50);
                            return;
                        }
                    default:
                        pendingPermissionGroup = -1;
                        pendingPermissionItem = -1;
                        return;
                }
            }
        }, new DialogInterface.OnCancelListener() {
            @Override
            public final void onCancel(DialogInterface dialog) {
                pendingPermissionGroup = -1;
                pendingPermissionItem = -1;
            }
        });
    }

    /**
     * The view is looked up once and kept; nothing happens if the layout lacks it.
     */
    private void setTotalTime(String text) {
        if (totalTimeView == null) {
            totalTimeView = (TextView) findViewById(R.id.time_total);
        }
        if (totalTimeView != null) {
            totalTimeView.setText(text);
        }
    }

    private static String formatTime(int millis) {
        return FormatUtils.formatMilliseconds(millis);
    }

    /**
     * Sets the playlist item at index as ringtone, notification or alarm sound by starting
     * SetRingtoneService with the item, the playlist folder and the type. Checks run in order, and
     * each failure shows a long toast: external storage mounted, playlist present, index giving an
     * item, not a live stream, and for TYPE_RINGTONE a telephony-capable device.
     */
    private void setAsRingtone(int index, int type) {
        if (isExternalStorageMounted()) {
            if (playlist != null) {
                AudioItem item;
                if (playlist.isValidIndex(index)) {
                    item = playlist.getItem(index);
                } else {
                    item = null;
                }
                if (item != null) {
                    if (item.type.isLiveStream()) {
                        Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(type)), Toast.LENGTH_LONG)
                                .show();
                        return;
                    }
                    // Only the ringtone type needs a phone; notification and alarm sounds are
                    // allowed without one.
                    if (!hasTelephony() && type == RingtoneManager.TYPE_RINGTONE) {
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                        return;
                    }
                    Intent intent = new Intent(this, SetRingtoneService.class);
                    intent.putExtra("com.mivorio.dev468896.app500418.SetRingtoneService.AUDIO_ITEM", item);
                    intent.putExtra("com.mivorio.dev468896.app500418.SetRingtoneService.AUDIO_FOLDER", playlist.folder);
                    intent.putExtra("com.mivorio.dev468896.app500418.SetRingtoneService.RINGTONE_TYPE", type);
                    startService(intent);
                    return;
                }
                Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                return;
            }
            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            return;
        }
        Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeName(type)), Toast.LENGTH_LONG).show();
    }

    /**
     * Same lazy lookup as setTotalTime; the view found here is also the one the blink timer hides
     * and shows.
     */
    private void setCurrentTime(String text) {
        if (currentTimeView == null) {
            currentTimeView = (TextView) findViewById(R.id.time_current);
        }
        if (currentTimeView != null) {
            currentTimeView.setText(text);
        }
    }

    /**
     * Picks the foreground colors and tints the controls. -1 means take the toolbar theme's text
     * color, and if that attribute is missing activeColor keeps its earlier value. inactiveColor
     * starts equal to activeColor and becomes the secondary color derived from it when a toolbar
     * theme exists. Mode indicators get the inactive color here, and later indicator updates
     * recolor the ones that are on.
     */
    private void applyThemeColors(int color) {
        if (color == -1) {
            int toolbarTheme = ThemeUtils.getAttributeResourceId(this, R.attr.toolbar_theme);
            if (toolbarTheme != 0) {
                color = ThemeUtils.getTextColor(ThemeUtils.getThemedContext(this, toolbarTheme));
                activeColor = color;
            }
        } else {
            activeColor = color;
        }
        inactiveColor = activeColor;
        int themeResId = ThemeUtils.getAttributeResourceId(this, R.attr.toolbar_theme);
        if (themeResId != 0) {
            inactiveColor = ThemeUtils.getSecondaryColor(ThemeUtils.getThemedContext(this, themeResId), activeColor);
        }
        ImageView play = (ImageView) findViewById(R.id.play);
        if (play != null) {
            play.setColorFilter(activeColor, PorterDuff.Mode.SRC_IN);
        }
        ImageView pause = (ImageView) findViewById(R.id.pause);
        if (pause != null) {
            pause.setColorFilter(activeColor, PorterDuff.Mode.SRC_IN);
        }
        TextView trackTitle = (TextView) findViewById(R.id.track_title);
        if (trackTitle != null) {
            trackTitle.setTextColor(activeColor);
        }
        TextView timeCurrent = (TextView) findViewById(R.id.time_current);
        if (timeCurrent != null) {
            timeCurrent.setTextColor(activeColor);
        }
        ImageView prev = (ImageView) findViewById(R.id.prev);
        if (prev != null) {
            prev.setColorFilter(activeColor, PorterDuff.Mode.SRC_IN);
        }
        ImageView next = (ImageView) findViewById(R.id.next);
        if (next != null) {
            next.setColorFilter(activeColor, PorterDuff.Mode.SRC_IN);
        }
        ImageView shuffle = (ImageView) findViewById(R.id.indicator_shuffle);
        if (shuffle != null) {
            shuffle.setColorFilter(inactiveColor, PorterDuff.Mode.SRC_IN);
        }
        ImageView repeat = (ImageView) findViewById(R.id.indicator_repeat);
        if (repeat != null) {
            repeat.setColorFilter(inactiveColor, PorterDuff.Mode.SRC_IN);
        }
        TextView timeTotal = (TextView) findViewById(R.id.time_total);
        if (timeTotal != null) {
            timeTotal.setTextColor(activeColor);
        }
    }

    /**
     * Records the text in statusText even when no view is found, so it is still saved and compared
     * later.
     */
    private void setTrackTitle(String text) {
        statusText = text;
        if (trackTitleView == null) {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(text);
        }
    }

    /**
     * Makes index current, and if the adapter has an item there and the service is known, hands
     * over the playlist and sends a PLAY request with TRACK_INDEX. If the connection is down, the
     * same intent is also bound and the redraw waits for onServiceConnected.
     */
    private void playTrack(int index) {
        if (playlist != null) {
            playlist.setCurrentIndex(index);
        }
        PlaylistAdapter2 adapter = (PlaylistAdapter2) recyclerView.getAdapter();
        if ((adapter != null ? adapter.getItem(index) : null) != null && audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.playerType = 0;
            audioService.setAutoPlay(false);
            Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            intent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", index);
            startService(intent);
            // Forces the next title update to look the view up again, and makes updatePlaybackUi
            // replace the title with the service's now-playing text.
            trackTitleView = null;
            if (!serviceBound) {
                serviceStarting = true;
                bindService(intent, playbackConnection, 1);
                return;
            }
            updatePlaybackUi();
        }
    }

    /**
     * Resource name for a RingtoneManager type. Any value other than TYPE_RINGTONE,
     * TYPE_NOTIFICATION or TYPE_ALARM throws IllegalArgumentException; for example, type 3 gives
     * "Invalid type: 3".
     */
    private String getRingtoneTypeName(int type) {
        int resId;
        if (type != RingtoneManager.TYPE_ALARM) {
            switch (type) {
                case RingtoneManager.TYPE_RINGTONE:
                    resId = R.string.ringtone;
                    break;
                case RingtoneManager.TYPE_NOTIFICATION:
                    resId = R.string.notification_sound;
                    break;
                default:
                    throw new IllegalArgumentException("Invalid type: ".concat(String.valueOf(type)));
            }
        } else {
            resId = R.string.alarm_sound;
        }
        return getString(resId);
    }

    private static boolean onPlaybackStarted() {
        return true;
    }

    private static boolean onSeekBarUpdated() {
        return false;
    }

    private static boolean onNowPlayingTextReceived() {
        return true;
    }

    private static boolean onCacheStateChanged() {
        return false;
    }

    /**
     * Gives "audio_event".
     */
    private static String getEventName() {
        return "Audio".toLowerCase() + "_event";
    }

    /**
     * Unlike updatePlaybackUi, this leaves the total time and the bar's enabled state alone.
     */
    private void resetSeekAndTime() {
        if (seekBar == null) {
            seekBar = (SeekBar) findViewById(R.id.seekbar);
        }
        if (seekBar != null) {
            seekBar.setProgress(0);
        }
        setCurrentTime("0:00");
    }

    /**
     * Asks the manager to rebuild the playlist from the resource arrays. A PlaylistExpander
     * carrying id, source, current modes and activity class is stored through setCurrentPlaylist
     * before the EXPAND request, which names the four arrays and the file name and asks for a save
     * afterwards. The refresh animation starts here and stops on PLAYLIST_EXPANDED or an
     * ERROR_EXPANDING status.
     */
    private void startExpandPlaylist() {
        Intent intent = new Intent("com.mivorio.dev468896.app500418.Audio409625.PlaylistManager.action.EXPAND", null,
                getApplicationContext(), Audio409625_PlaylistManager.class);
        Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
        expander.id = "Audio409625/playlist_23";
        expander.source = Playlist.PlaylistSource.AUTOMATIC;
        expander.shuffleMode = getShuffleMode();
        expander.repeatMode = getRepeatMode();
        expander.activityClassName = getClass().getName();
        Audio409625_PlaylistManager.setCurrentPlaylist(expander.build());
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILES_RES_ID",
                R.array.Audio409625_track_files);
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.TITLES_RES_ID",
                R.array.Audio409625_track_titles);
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                R.array.Audio409625_track_descriptions);
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                R.array.Audio409625_track_types);
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME", "Audio409625_playlist.json");
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
        startService(intent);
        toggleRefreshAnimation();
    }

    /**
     * Shows the current playlist, creating the adapter on the first call and swapping its playlist
     * afterwards, then scrolls to the saved position. A pending auto-play starts only when the
     * service is stopped, or paused on another playlist, so a track that is playing, or this
     * playlist paused, is not interrupted.
     */
    private void refreshAdapter() {
        if (recyclerView == null) {
            return;
        }
        if (recyclerView.getAdapter() == null) {
            recyclerView.setAdapter(new PlaylistAdapter2(this, this, this, playlist, R.layout.audio_list_row_audio409625));
        } else {
            PlaylistAdapter2 adapter = (PlaylistAdapter2) recyclerView.getAdapter();
            if (adapter != null) {
                adapter.setPlaylist(playlist);
            }
        }
        restoreListPosition();
        if (playlist != null && audioService != null) {
            if (autoPlayTrack >= 0) {
                boolean matches = playlist.isSamePlaylist(audioService.getPlaylist());
                // && binds before ||, so the test reads: stopped, or paused on a different
                // playlist. The request is cleared after this check even when nothing starts.
                if (audioService.isStopped() || audioService.isPaused() && !matches) {
                    playTrack(autoPlayTrack);
                }
                autoPlayTrack = -1;
            } else {
                if (!autoPlayPending) {
                    return;
                }
                boolean matches = playlist.isSamePlaylist(audioService.getPlaylist());
                if (audioService.isStopped() || audioService.isPaused() && !matches) {
                    playTrack(0);
                }
            }
            autoPlayPending = false;
        }
    }

    /**
     * The modes live in this fixed-name file, apart from getPreferences, which holds this
     * activity's list position and player state.
     */
    private SharedPreferences getAudioPreferences() {
        return getSharedPreferences("com.mivorio.dev468896.app500418.AudioActivity", Context.MODE_PRIVATE);
    }

    private void startTimeBlink() {
        if (timeBlinker != null) {
            timeBlinker.start();
        }
    }

    /**
     * The saved value comes first. getSavedRepeatMode returns OFF when nothing is saved and null
     * only if the preferences object is null, so the playlist, service and OFF fallbacks apply
     * only in that case.
     */
    private Playlist.RepeatMode getRepeatMode() {
        Playlist.RepeatMode mode = getSavedRepeatMode();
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
     * Same order as getRepeatMode; whenever the preferences object exists, the saved value or
     * SEQUENTIAL wins.
     */
    private Playlist.ShuffleMode getShuffleMode() {
        Playlist.ShuffleMode mode = getSavedShuffleMode();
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
     * A stored value must be a RepeatMode name, since valueOf throws IllegalArgumentException for
     * anything else; the shuffle reader below follows the same rule.
     */
    private Playlist.RepeatMode getSavedRepeatMode() {
        SharedPreferences preferences = getAudioPreferences();
        return preferences != null
                ? Playlist.RepeatMode.valueOf(preferences.getString("REPEAT_MODE", Playlist.RepeatMode.OFF.name()))
                : null;
    }

    private Playlist.ShuffleMode getSavedShuffleMode() {
        SharedPreferences preferences = getAudioPreferences();
        return preferences != null
                ? Playlist.ShuffleMode.valueOf(preferences.getString("PLAYLIST_MODE",
                Playlist.ShuffleMode.SEQUENTIAL.name())) : null;
    }

    private void updateModeIndicators() {
        updateShuffleIndicator(getShuffleMode());
        updateRepeatIndicator(getRepeatMode());
    }

    /**
     * Scrolls to the saved "listIndex", or 0 when none is saved, using the activity's own
     * preferences.
     */
    private void restoreListPosition() {
        SharedPreferences preferences = getPreferences(0);
        if (preferences != null) {
            int listIndex = preferences.getInt("listIndex", 0);
            if (layoutManager != null) {
                layoutManager.scrollToPosition(listIndex);
            }
        }
    }

    /**
     * Saves the first fully visible row, storing -1 (no row fully visible) as 0, plus the
     * playlist's state name and current index when there is a playlist. Nothing is saved before
     * the layout manager exists.
     */
    private void saveListState() {
        if (layoutManager != null) {
            int firstVisible = layoutManager.findFirstCompletelyVisibleItemPosition();
            if (firstVisible == -1) {
                firstVisible = 0;
            }
            SharedPreferences preferences = getPreferences(0);
            if (preferences != null) {
                SharedPreferences.Editor editor = preferences.edit();
                if (editor != null) {
                    editor.putInt("listIndex", firstVisible);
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
     * True whenever the service holds the same playlist, whatever its playback state;
     * AudioServiceReceiver ignores every broadcast while this is false.
     */
    private boolean isPlayingThisPlaylist() {
        return audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
    }

    /**
     * Below API 23 (M) there is no separate write-settings access, so writing counts as allowed.
     */
    private boolean canWriteSettings() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? Settings.System.canWrite(this) : true;
    }

    @Override
    protected final void applyColors(int background, int foreground) {
        // -1 keeps the current background; the foreground goes to applyThemeColors, where -1 means
        // use the toolbar theme.
        if (background != -1) {
            backgroundColor = background;
            LinearLayout layout = (LinearLayout) findViewById(R.id.music_controls);
            if (layout != null) {
                layout.setBackgroundColor(backgroundColor);
            }
        }
        applyThemeColors(foreground);
    }

    @Override
    public final void onCreateItemContextMenu(ContextMenu menu, int position) {
        if (playlist != null && playlist.isValidIndex(position)) {
            AudioItem item = playlist.getItem(position);
            if (item != null) {
                menu.setHeaderTitle(item.title);
                menu.add(6, position, 0, R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            if (ringtoneEnabled && hasTelephony()) {
                menu.add(1, position, 0, R.string.audio_context_menu_ringtone);
            }
            if (notificationEnabled) {
                menu.add(2, position, 0, R.string.audio_context_menu_notification_sound);
            }
            if (alarmEnabled) {
                menu.add(3, position, 0, R.string.audio_context_menu_alarm_sound);
            }
            // Cache actions (groups 11, 12, 13 and 19 of onContextItemSelected) for downloadable tracks.
            if (item != null && item.isDownloadable() && !item.type.isLiveStream()) {
                AudioCacheService.addCacheActions(menu, position, item, cacheService, 11, 12, 13, 19);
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

    @Override
    public final void onItemClick(int position) {
        // Negative positions are ignored.
        if (position < 0) {
            return;
        }
        playTrack(position);
        getEventName();
        getString(R.string.Audio409625_activity_title);
    }

    @Override
    protected final String getActivityTitle() {
        return getString(R.string.Audio409625_activity_title);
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

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 50 is the write-settings screen. If access is now granted and a request
        // waits, the flow continues with the storage permission; otherwise the request is dropped.
        // super runs in every case.
        if (requestCode == 50) {
            if (canWriteSettings()) {
                if (pendingPermissionGroup != -1 && pendingPermissionItem != -1) {
                    requestRingtonePermission(pendingPermissionGroup, pendingPermissionItem);
                }
            } else {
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

    @Override
    public void onClick(View view) {
        if (view != null) {
            int id = view.getId();
            // Play hands our playlist to the service even when it was playing another, then starts
            // the current track, or index 0 when there is no playlist. Pause and stop forward to
            // the service, and nothing happens while the service is null.
            if (id == R.id.play) {
                if (audioService != null) {
                    audioService.setPlaylist(playlist);
                    audioService.playerType = 0;
                    Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                    intent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX",
                            playlist != null ? playlist.getCurrentIndex() : 0);
                    intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 0);
                    startService(intent);
                    getEventName();
                    getString(R.string.Audio409625_activity_title);
                    return;
                }
            } else if (id == R.id.pause) {
                if (audioService != null) {
                    startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
                    return;
                }
            } else if (id == R.id.stop) {
                if (audioService != null) {
                    startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                    return;
                }
            } else {
                if (id == R.id.prev) {
                    // When the service is not on this playlist, previous and next only move the
                    // list's current index and redraw; nothing plays.
                    if (isPlayingThisPlaylist()) {
                        startService(new Intent(audioService.getPreviousAction(), null, this, audioService.getClass()));
                        return;
                    }
                    if (playlist != null) {
                        playlist.previous();
                        RecyclerView.Adapter adapter = recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                        return;
                    }
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    return;
                }
                if (id == R.id.next) {
                    if (isPlayingThisPlaylist()) {
                        startService(new Intent(audioService.getNextAction(), null, this, audioService.getClass()));
                        return;
                    }
                    if (playlist != null) {
                        playlist.next(Playlist.AdvanceReason.MANUAL);
                        RecyclerView.Adapter adapter = recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                        return;
                    }
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    return;
                }
                if (id == R.id.indicator_shuffle) {
                    // Toggles between SEQUENTIAL and SHUFFLE with a toast naming the new state.
                    if (getShuffleMode() == Playlist.ShuffleMode.SEQUENTIAL) {
                        setShuffleMode(Playlist.ShuffleMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                        return;
                    }
                    setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
                    return;
                }
                if (id == R.id.indicator_repeat) {
                    // Each tap moves OFF to ONE_TRACK, ONE_TRACK to ALL_TRACKS, and ALL_TRACKS
                    // back to OFF.
                    Playlist.RepeatMode mode = getRepeatMode();
                    switch (mode) {
                        case OFF:
                            setRepeatMode(Playlist.RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
                            break;
                        case ONE_TRACK:
                            setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
                            return;
                        case ALL_TRACKS:
                            setRepeatMode(Playlist.RepeatMode.OFF, getString(R.string.repeat_is_off));
                            break;
                        default:
                            break;
                    }
                }
            }
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Decodes the entries built by onCreateItemContextMenu and the cache actions: the group is
        // the action and the item id is the list position. Handled groups return true, while
        // unknown groups and id -1 go to super. Group 6 opens the progress dialog whose
        // onPrepareDialog fetches the info.
        int itemId = item.getItemId();
        if (itemId != -1) {
            int groupId = item.getGroupId();
            if (groupId != 6) {
                switch (groupId) {
                    case 1:
                        // For the sound entries, a missing write-settings access sends the user to
                        // the settings screen first; otherwise the flow goes straight to the
                        // storage permission step.
                        if (ringtoneEnabled) {
                            if (canWriteSettings()) {
                                requestRingtonePermission(1, itemId);
                                break;
                            }
                            requestWriteSettingsPermission(1, itemId);
                        }
                        break;
                    case 2:
                        if (notificationEnabled) {
                            if (canWriteSettings()) {
                                requestRingtonePermission(2, itemId);
                                break;
                            }
                            requestWriteSettingsPermission(2, itemId);
                        }
                        break;
                    case 3:
                        if (alarmEnabled) {
                            if (canWriteSettings()) {
                                requestRingtonePermission(3, itemId);
                                break;
                            }
                            requestWriteSettingsPermission(3, itemId);
                        }
                        break;
                    case 4:
                        // Shares describeTrack's text as plain text through ACTION_SEND. When the
                        // playlist or the item is missing, a toast shows and nothing is sent.
                        if (shareEnabled) {
                            Intent intent = null;
                            if (playlist != null) {
                                AudioItem selected = playlist.getItem(itemId);
                                if (selected != null) {
                                    String text = describeTrack(selected);
                                    String shareText = text.length() == 0
                                            ? getString(R.string.listening_to,
                                            ActivityUtils.getActivityTitle(this, selectedIndex)) : text;
                                    intent = new Intent("android.intent.action.SEND");
                                    intent.setType("text/plain");
                                    intent.putExtra("android.intent.extra.TEXT", shareText);
                                } else {
                                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                                }
                            } else {
                                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                            }
                            if (intent != null) {
                                startActivity(intent);
                            }
                        }
                        break;
                    // Download then play. A PendingIntent for AudioService's PLAY action carries
                    // the track index, playlist id, manager action prefix, title and a second
                    // PendingIntent that reloads the playlist file. It goes to the cache service's
                    // download call or, when unbound, into a DOWNLOAD intent with AUTOPLAY set.
                    // Live streams and items that are not downloadable are skipped.
                    case 11:
                        if (playlist != null) {
                            AudioItem selected = playlist.getItem(itemId);
                            if (selected != null && selected.isDownloadable() && !selected.type.isLiveStream()) {
                                // Each PendingIntent takes its own code from RequestCodes.next(),
                                // since pending intents with equal intents and the same code would
                                // be reused instead of created anew.
                                int requestCode = RequestCodes.next();
                                Playlist current = playlist;
                                String title = selected.title;
                                Intent playIntent = new Intent("com.mivorio.dev468896.app500418.audio.action.PLAY",
                                        null, this, AudioService.class);
                                playIntent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", itemId);
                                playIntent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 0);
                                if (current != null) {
                                    playIntent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYLIST_ID", current.id);
                                }
                                playIntent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYLIST_MANAGER_PREFIX",
                                        Audio409625_PlaylistManager.getActionPrefix());
                                if (title != null && !title.isEmpty()) {
                                    playIntent.putExtra("com.mivorio.dev468896.app500418.extra.TITLE", title);
                                }
                                Intent loadIntent = Audio409625_PlaylistManager.createLoadIntent(this,
                                        "Audio409625_playlist.json");
                                playIntent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYLIST_LOAD_INTENT",
                                        PendingIntent.getService(this, RequestCodes.next(), loadIntent, 0));
                                PendingIntent service = PendingIntent.getService(this, requestCode, playIntent, 0);
                                if (service != null) {
                                    if (cacheService != null) {
                                        cacheService.download(selected.uri, false, true, service);
                                    } else {
                                        Intent downloadIntent = new Intent(
                                                "com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD",
                                                null, getApplicationContext(), AudioCacheService.class);
                                        downloadIntent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI",
                                                selected.uri);
                                        downloadIntent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY", true);
                                        downloadIntent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY_INTENT",
                                                service);
                                        startService(downloadIntent);
                                    }
                                    getEventName();
                                    getString(R.string.Audio409625_activity_title);
                                } else {
                                    Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
                                }
                            }
                        }
                        break;
                    // Download only, with no playback afterwards; the item checks match group 11.
                    case 12:
                        if (playlist != null) {
                            AudioItem selected = playlist.getItem(itemId);
                            if (selected != null && selected.isDownloadable() && !selected.type.isLiveStream()) {
                                if (cacheService == null) {
                                    Intent downloadIntent = new Intent(
                                            "com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD",
                                            null, getApplicationContext(), AudioCacheService.class);
                                    downloadIntent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", selected.uri);
                                    downloadIntent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY", false);
                                    startService(downloadIntent);
                                    break;
                                }
                                cacheService.download(selected.uri, false);
                            }
                        }
                        break;
                    case 13:
                        // Cancelling needs a bound cache service; when it is unbound the tap does
                        // nothing.
                        if (playlist != null && cacheService != null) {
                            AudioItem selected = playlist.getItem(itemId);
                            if (selected != null) {
                                cacheService.cancelDownload(selected.uri);
                            }
                        }
                        break;
                    case 14:
                    // Both groups play the position, like a tap on the row.
                    case 15:
                        playTrack(itemId);
                        getEventName();
                        getString(R.string.Audio409625_activity_title);
                        break;
                    case 16:
                        // Pause and stop act only when the service holds this playlist and the
                        // item is its current track; auto-play is switched off first.
                        if (audioService != null && playlist != null
                                && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(itemId)) {
                            audioService.playerType = 0;
                            audioService.setAutoPlay(false);
                            startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
                        }
                        break;
                    case 17:
                        if (audioService != null && playlist != null
                                && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(itemId)) {
                            audioService.playerType = 0;
                            audioService.setAutoPlay(false);
                            startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                        }
                        break;
                    case 18:
                        // Restarts from the beginning: the current track is sought to 0, and with
                        // a bound cache the saved position for the item's uri is also set to 0.
                        // The list is redrawn only when something changed.
                        if (audioService != null && playlist != null) {
                            boolean changed = false;
                            if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(itemId)) {
                                audioService.playerType = 0;
                                audioService.setAutoPlay(false);
                                audioService.seekTo(0);
                                if (cacheService != null) {
                                    cacheService.setPosition(playlist.getUri(itemId), 0);
                                }
                                changed = true;
                            } else if (cacheService != null) {
                                cacheService.setPosition(playlist.getUri(itemId), 0);
                                changed = true;
                            }
                            if (changed) {
                                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                                if (adapter != null) {
                                    adapter.notifyDataSetChanged();
                                }
                            }
                        }
                        break;
                    case 19:
                        // Deletes the cached copy directly, or through a DELETE intent when the
                        // cache service is unbound.
                        if (playlist != null) {
                            AudioItem selected = playlist.getItem(itemId);
                            if (selected != null) {
                                if (cacheService == null) {
                                    Intent deleteIntent = new Intent(
                                            "com.mivorio.dev468896.app500418.AudioCache.action.DELETE",
                                            null, getApplicationContext(), AudioCacheService.class);
                                    deleteIntent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", selected.uri);
                                    startService(deleteIntent);
                                    break;
                                }
                                cacheService.delete(selected.uri);
                            }
                        }
                        break;
                    default:
                        return super.onContextItemSelected(item);
                }
            } else if (playlist != null) {
                // For track info, the item is remembered as pendingTrack and dialog 3 shows; its
                // onPrepareDialog starts the fetch.
                AudioItem selected = playlist.getItem(itemId);
                if (selected != null) {
                    pendingTrack = selected;
                    showDialog(3);
                }
            }
            return true;
        }
        return super.onContextItemSelected(item);
    }

    @Override
    public void onCreate(Bundle bundle) {
        // Builds the screen, restores saved state and starts getting a playlist.
        super.onCreate(bundle);
        localBroadcastManager = LocalBroadcastManager.getInstance(this);
        setActivityTitle(R.string.Audio409625_activity_title);
        ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
        if (stub != null) {
            stub.setLayoutResource(R.layout.music_controls);
            // -1 is View.NO_ID, so the inflated layout keeps its own root id.
            stub.setInflatedId(-1);
            if (stub.inflate() == null) {
                stub.setVisibility(View.GONE);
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
        ImageButton prevButton = (ImageButton) findViewById(R.id.prev);
        if (prevButton != null) {
            prevButton.setOnClickListener(this);
        }
        ImageButton nextButton = (ImageButton) findViewById(R.id.next);
        if (nextButton != null) {
            nextButton.setOnClickListener(this);
        }
        ImageButton shuffleButton = (ImageButton) findViewById(R.id.indicator_shuffle);
        if (shuffleButton != null) {
            shuffleButton.setOnClickListener(this);
        }
        ImageButton repeatButton = (ImageButton) findViewById(R.id.indicator_repeat);
        if (repeatButton != null) {
            repeatButton.setOnClickListener(this);
        }
        recyclerView = (RecyclerView) findViewById(R.id.recycler);
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        boolean trackInfoPending;
        if (bundle != null) {
            // trackInfoPending is true when the info dialog was visible or a fetch was running at
            // save time.
            trackInfoPending = bundle.getBoolean("ShowingTrackInfo");
            showingTrackInfo = trackInfoPending;
            lastBadHtml = bundle.getString("LastBad7Html");
            pendingTrack = (AudioItem) bundle.getParcelable("GettingTrackInfo");
            if (pendingTrack != null) {
                trackInfoPending = true;
            }
            trackInfoTitle = bundle.getString("TrackInfoTitle");
            trackInfoAlbum = bundle.getString("TrackInfoAlbum");
            trackInfoArtist = bundle.getString("TrackInfoArtist");
            trackInfoYear = bundle.getString("TrackInfoYear");
            trackInfoShoutcast = bundle.getString("TrackInfoShoutcast");
            trackInfoDescription = bundle.getString("TrackInfoDescription");
            trackInfoScrollY = bundle.getInt("TrackInfoScrollY", 0);
            statusText = bundle.getString("StatusText");
            if (statusText != null) {
                setTrackTitle(statusText);
            }
            refreshAnimating = bundle.getBoolean("StartProgressWhenActionReady");
            refreshAvailable = bundle.getBoolean("NeedRefreshAction");
            playlistExpandable = bundle.getBoolean("PlaylistIsExpandable");
        } else {
            trackInfoPending = false;
        }
        Intent intent = getIntent();
        // Only a fresh launch reads the extras, so recreation does not repeat the auto-play.
        if ((intent != null) && (bundle == null)) {
            autoPlayTrack = intent.getIntExtra("AutoPlayTrack", -1);
            intent.getBooleanExtra("fromNotification", false);
        }
        autoPlayPending = false;
        // If the manager is not already loading, expandable arrays trigger a LOAD and the list
        // fills when PLAYLIST_LOADED arrives; otherwise the playlist is built now from the four
        // arrays with the saved modes. If a load is already running, a fresh start only recomputes
        // the flags, the refresh animation resumes while an expand runs, and the playlist arrives
        // by broadcast.
        if (!Audio409625_PlaylistManager.isLoading(this)) {
            playlistExpandable = Playlist.isExpandable(this, R.array.Audio409625_track_types,
                    R.array.Audio409625_track_files);
            if (playlistExpandable) {
                refreshAvailable = true;
                // 86400000 ms is one day; 0 is passed while track info is showing or pending.
                loadPlaylist(!showingTrackInfo && !trackInfoPending ? 86400000L : 0L);
            } else {
                Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
                expander.id = "Audio409625/playlist_23";
                Playlist.PlaylistExpander withResources = expander.addTracks(this, R.array.Audio409625_track_files,
                        R.array.Audio409625_track_titles,
                        R.array.Audio409625_track_descriptions,
                        R.array.Audio409625_track_types);
                withResources.source = Playlist.PlaylistSource.AUTOMATIC;
                withResources.shuffleMode = getShuffleMode();
                withResources.repeatMode = getRepeatMode();
                withResources.activityClassName = getClass().getName();
                playlist = withResources.build();
                refreshAdapter();
            }
        } else {
            if (bundle == null) {
                refreshAvailable = playlistExpandable = Playlist.isExpandable(this, R.array.Audio409625_track_types,
                        R.array.Audio409625_track_files);
            }
            if (Audio409625_PlaylistManager.isExpanding(this)) {
                toggleRefreshAnimation();
            }
        }
        // 3 is AudioManager.STREAM_MUSIC, so the volume keys change media volume on this screen.
        setVolumeControlStream(3);
        AdLoader.loadBanner(this, (LinearLayout) findViewById(R.id.contentAdLayout));
        Display defaultDisplay = ((WindowManager) getSystemService("window")).getDefaultDisplay();
        if (defaultDisplay != null) {
            displayRotation = defaultDisplay.getRotation();
        }
        // -1 asks applyThemeColors to take its colors from the toolbar theme.
        applyThemeColors(-1);
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch (id) {
            case 2:
                trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
                dialog = new AlertDialog.Builder(this).setCancelable(true).setView(trackInfoView)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface di, int which) {
                        showingTrackInfo = false;
                    }
                }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public final void onCancel(DialogInterface di) {
                        showingTrackInfo = false;
                    }
                }).create();
                break;
            case 3:
                {
                    ProgressDialog progressDialog = new ProgressDialog(this);
                    dialog = progressDialog;
                    progressDialog.setMessage(getString(R.string.getting_track_info));
                    progressDialog.setIndeterminate(true);
                    progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public final void onCancel(DialogInterface di) {
                            if (metadataTask != null) {
                                metadataTask.cancel(true);
                                metadataTask = null;
                                pendingTrack = null;
                                removeDialog(3);
                            }
                        }
                    });
                    break;
                }
            default:
                dialog = super.onCreateDialog(id);
                break;
        }
        return dialog;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.audio_list_options_menu, menu);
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
        if (refreshAvailable) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            // With the item now set, toggleRefreshAnimation expands it at once and clears the
            // flag.
            if (refreshAnimating) {
                toggleRefreshAnimation();
            }
        } else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }
        return super.createOptionsMenu(menuInflater, menu);
    }

    @Override
    public void onDestroy() {
        if (metadataTask != null) {
            metadataTask.cancel(true);
            metadataTask = null;
        }
        pendingTrack = null;
        audioService = null;
        if (timeBlinker != null) {
            timeBlinker.stop();
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;
        switch (item.getItemId()) {
            case R.id.goto_current_track:
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                handled = true;
                break;
            case R.id.refresh:
                saveListState();
                startExpandPlaylist();
                getEventName();
                getString(R.string.Audio409625_activity_title);
                handled = true;
                break;
            case R.id.repeat_mode_all:
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
                    handled = true;
                    break;
                }
                handled = false;
                break;
            case R.id.repeat_mode_off:
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.OFF, null);
                    handled = true;
                    break;
                }
                handled = false;
                break;
            case R.id.repeat_mode_single:
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
                    handled = true;
                    break;
                }
                handled = false;
                break;
            case R.id.share:
                {
                    // The share text prefers the live service: its now-playing text inside
                    // listening_to, plus the uri of a remote current item. Without a prepared
                    // service it uses describeTrack on the playlist's current item, and with
                    // neither it uses the activity title in listening_to.
                    String text = "";
                    if (audioService != null && audioService.isPrepared()) {
                        String nowPlaying = audioService.getNowPlayingText();
                        if (nowPlaying != null && nowPlaying.length() > 0
                                && !nowPlaying.equals(getString(R.string.no_track))) {
                            text = getString(R.string.listening_to, nowPlaying);
                        }
                        AudioItem current = audioService.getCurrentItem();
                        if (current != null && current.isRemote()) {
                            if (text.length() > 0) {
                                text = text + " ";
                            }
                            text = text + current.uri;
                        }
                    } else if (playlist != null && playlist.getCurrentIndex() != -1) {
                        text = describeTrack(playlist.getCurrentItem());
                    }
                    String shareText = text.length() == 0
                            ? getString(R.string.listening_to, ActivityUtils.getActivityTitle(this, selectedIndex)) : text;
                    Intent intent = new Intent("android.intent.action.SEND");
                    intent.setType("text/plain");
                    intent.putExtra("android.intent.extra.TEXT", shareText);
                    startActivity(intent);
                    handled = true;
                    break;
                }
            case R.id.shuffle_mode_off:
                setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, null);
                handled = false;
                break;
            case R.id.shuffle_mode_on:
                setShuffleMode(Playlist.ShuffleMode.SHUFFLE, null);
                handled = false;
                break;
            case R.id.stop:
                if (audioService != null) {
                    startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                }
                handled = true;
                break;
            default:
                handled = false;
                break;
        }
        return handled || super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        // Saves the list position and player state each time the activity leaves the foreground.
        super.onPause();
        saveListState();
        inBackground = false;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        if (id == 2) {
            if (showingTrackInfo && trackInfoView != null) {
                TextView titleText = (TextView) trackInfoView.findViewById(R.id.title_text);
                if (titleText != null) {
                    titleText.setText(trackInfoTitle != null && trackInfoTitle.length() > 0 ? trackInfoTitle
                            : getString(R.string.track_has_no_title));
                }
                View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
                View artistLine = trackInfoView.findViewById(R.id.artist_line);
                TextView artistText = (TextView) trackInfoView.findViewById(R.id.artist_text);
                if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                    if (artistHeading != null) {
                        artistHeading.setVisibility(View.VISIBLE);
                    }
                    if (artistLine != null) {
                        artistLine.setVisibility(View.VISIBLE);
                    }
                    if (artistText != null) {
                        artistText.setText(trackInfoArtist);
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
                View albumHeading = trackInfoView.findViewById(R.id.album_heading);
                View albumLine = trackInfoView.findViewById(R.id.album_line);
                TextView albumText = (TextView) trackInfoView.findViewById(R.id.album_text);
                if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                    if (albumHeading != null) {
                        albumHeading.setVisibility(View.VISIBLE);
                    }
                    if (albumLine != null) {
                        albumLine.setVisibility(View.VISIBLE);
                    }
                    if (albumText != null) {
                        albumText.setText(trackInfoAlbum);
                        albumText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (albumHeading != null) {
                        albumHeading.setVisibility(View.GONE);
                    }
                    if (albumLine != null) {
                        albumLine.setVisibility(View.GONE);
                    }
                    if (albumText != null) {
                        albumText.setVisibility(View.GONE);
                    }
                }
                View yearHeading = trackInfoView.findViewById(R.id.year_heading);
                View yearLine = trackInfoView.findViewById(R.id.year_line);
                TextView yearText = (TextView) trackInfoView.findViewById(R.id.year_text);
                if (trackInfoYear != null && trackInfoYear.length() > 0) {
                    if (yearHeading != null) {
                        yearHeading.setVisibility(View.VISIBLE);
                    }
                    if (yearLine != null) {
                        yearLine.setVisibility(View.VISIBLE);
                    }
                    if (yearText != null) {
                        yearText.setText(trackInfoYear);
                        yearText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (yearHeading != null) {
                        yearHeading.setVisibility(View.GONE);
                    }
                    if (yearLine != null) {
                        yearLine.setVisibility(View.GONE);
                    }
                    if (yearText != null) {
                        yearText.setVisibility(View.GONE);
                    }
                }
                View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
                View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
                TextView shoutcastText = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                    if (shoutcastHeading != null) {
                        shoutcastHeading.setVisibility(View.VISIBLE);
                    }
                    if (shoutcastLine != null) {
                        shoutcastLine.setVisibility(View.VISIBLE);
                    }
                    if (shoutcastText != null) {
                        shoutcastText.setText(trackInfoShoutcast);
                        shoutcastText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (shoutcastHeading != null) {
                        shoutcastHeading.setVisibility(View.GONE);
                    }
                    if (shoutcastLine != null) {
                        shoutcastLine.setVisibility(View.GONE);
                    }
                    if (shoutcastText != null) {
                        shoutcastText.setVisibility(View.GONE);
                    }
                }
                View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
                View descriptionLine = trackInfoView.findViewById(R.id.description_line);
                TextView descriptionText = (TextView) trackInfoView.findViewById(R.id.description_text);
                if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                    if (descriptionHeading != null) {
                        descriptionHeading.setVisibility(View.VISIBLE);
                    }
                    if (descriptionLine != null) {
                        descriptionLine.setVisibility(View.VISIBLE);
                    }
                    if (descriptionText != null) {
                        descriptionText.setText(trackInfoDescription);
                        descriptionText.setVisibility(View.VISIBLE);
                        final ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                        if (scrollView != null) {
                            scrollView.post(new Runnable() {
                                @Override
                                public final void run() {
                                    scrollView.scrollTo(0, trackInfoScrollY);
                                }
                            });
                        }
                        return;
                    }
                } else {
                    if (descriptionHeading != null) {
                        descriptionHeading.setVisibility(View.GONE);
                    }
                    if (descriptionLine != null) {
                        descriptionLine.setVisibility(View.GONE);
                    }
                    if (descriptionText != null) {
                        descriptionText.setVisibility(View.GONE);
                    }
                }
                return;
            }
        } else if (id == 3) {
            // Live streams download their status page unless isNewHtml rejects the uri, in which
            // case the dialog shows the title with the empty result. Other items read tags, from
            // an asset file descriptor for asset items and otherwise by uri.
            final AudioItem item = this.pendingTrack;
            if (item != null) {
                if (item.type.isLiveStream()) {
                    if (isNewHtml(item.uri)) {
                        this.pendingTrack = item;
                        Downloader downloader = new Downloader(new Downloader.DownloadListener2() {
                            @Override
                            public void onDownloadComplete(DownloadResult result) {
                                showTrackInfo(item, result);
                            }

                            @Override
                            public void onDownloadError(String streamUri, int code) {
                                // A stream whose status page can't be had is not asked again;
                                // onDownloadComplete follows with the empty result.
                                lastBadHtml = item.uri;
                            }
                        });
                        metadataTask = downloader;
                        downloader.execute(new String[]{item.uri});
                        return;
                    }
                    showTrackInfo(item, DownloadResult.empty());
                    return;
                }
                this.pendingTrack = item;
                MetadataListener listener = new MetadataListener() {
                    @Override
                    public void onMetadataLoaded(TrackInfo info) {
                        metadataTask = null;
                        pendingTrack = null;
                        removeDialog(3);
                        trackInfoTitle = info.title != null && info.title.length() > 0 ? info.title : item.title;
                        trackInfoAlbum = info.album;
                        trackInfoArtist = info.artist;
                        trackInfoYear = info.year;
                        trackInfoShoutcast = "";
                        trackInfoDescription = item.description;
                        trackInfoScrollY = 0;
                        showingTrackInfo = true;
                        showDialog(2);
                    }
                };
                if (item.isAsset()) {
                    AssetInfoTask assetTask = new AssetInfoTask(listener);
                    metadataTask = assetTask;
                    try {
                        String uri = item.uri;
                        String folder = playlist != null ? playlist.folder : null;
                        // Assets sit under the playlist folder when one is set: folder "music" and
                        // uri "a.mp3" open "music/a.mp3", while a null or empty folder opens
                        // "a.mp3".
                        String path = folder != null && !"".equals(folder) ? folder + "/" + uri : uri;
                        assetTask.execute(new AssetFileDescriptor[]{getAssets().openFd(path)});
                        return;
                    } catch (IOException e) {
                        // If the asset cannot be opened, the fetch state is cleared and a posted
                        // runnable removes the progress dialog and shows an error toast.
                        e.printStackTrace();
                        metadataTask = null;
                        this.pendingTrack = null;
                        if (handler != null) {
                            handler.post(new Runnable() {
                                @Override
                                public final void run() {
                                    removeDialog(3);
                                    Toast.makeText(Audio409625.this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG)
                                            .show();
                                }
                            });
                        }
                        return;
                    }
                }
                MetadataLoadTask loadTask = new MetadataLoadTask(listener);
                metadataTask = loadTask;
                loadTask.execute(new String[]{item.uri});
                return;
            }
            // With no pending track, the progress dialog is removed in a posted runnable and an
            // error toast is shown.
            if (handler != null) {
                handler.post(new Runnable() {
                    @Override
                    public final void run() {
                        removeDialog(3);
                        Toast.makeText(Audio409625.this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                    }
                });
            }
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Checks the submenu entries that match the current modes; getShuffleMode and
        // getRepeatMode read the saved preferences first.
        MenuItem shuffleItem = menu.findItem(R.id.shuffle_mode);
        if (shuffleItem != null) {
            SubMenu subMenu = shuffleItem.getSubMenu();
            if (subMenu != null) {
                MenuItem checkedItem = subMenu.findItem(getShuffleMode() == Playlist.ShuffleMode.SEQUENTIAL
                        ? R.id.shuffle_mode_off
                        : R.id.shuffle_mode_on);
                if (checkedItem != null) {
                    checkedItem.setChecked(true);
                }
            }
        }
        MenuItem repeatItem = menu.findItem(R.id.repeat_mode);
        if (repeatItem != null) {
            SubMenu subMenu = repeatItem.getSubMenu();
            if (subMenu != null) {
                Playlist.RepeatMode mode = getRepeatMode();
                int checkedId = R.id.repeat_mode_off;
                switch (mode) {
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

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Codes 1, 2 and 3 are the groups that requestRingtonePermission used. A grant (0,
        // PERMISSION_GRANTED) sets type 1, 2 or 4 for the remembered item, while an empty result
        // array, as for an interrupted request, grants nothing. The pending request is cleared in
        // every case.
        switch (requestCode) {
            case 1:
                if (grantResults.length > 0 && grantResults[0] == 0) {
                    setAsRingtone(pendingPermissionItem, 1);
                }
                break;
            case 2:
                if (grantResults.length > 0 && grantResults[0] == 0) {
                    setAsRingtone(pendingPermissionItem, 2);
                }
                break;
            case 3:
                if (grantResults.length > 0 && grantResults[0] == 0) {
                    setAsRingtone(pendingPermissionItem, 4);
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
        pendingPermissionGroup = -1;
        pendingPermissionItem = -1;
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // For expandable playlists, the manager's saved status decides what happens on return from
        // the stopped state: EXPANDED asks for a new expand, SAVED reloads with a one-day max age,
        // and any other status does nothing.
        if (playlistExpandable) {
            AdLoader.reset();
            PlaylistStatus status = Audio409625_PlaylistManager.readStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                startExpandPlaylist();
                return;
            }
            if (status == PlaylistStatus.SAVED) {
                loadPlaylist(86400000L);
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle bundle) {
        super.onRestoreInstanceState(bundle);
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

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        // Writes the keys that onCreate reads back. The scroll offset is read from the dialog only
        // while it is showing.
        super.onSaveInstanceState(bundle);
        if (pendingTrack != null) {
            bundle.putParcelable("GettingTrackInfo", pendingTrack);
        }
        bundle.putString("LastBad7Html", lastBadHtml);
        bundle.putBoolean("ShowingTrackInfo", showingTrackInfo);
        if (showingTrackInfo && trackInfoView != null) {
            View scrollView = trackInfoView.findViewById(R.id.scrollview);
            if (scrollView != null) {
                trackInfoScrollY = scrollView.getScrollY();
                bundle.putInt("TrackInfoScrollY", trackInfoScrollY);
            }
        }
        bundle.putString("TrackInfoTitle", trackInfoTitle);
        bundle.putString("TrackInfoAlbum", trackInfoAlbum);
        bundle.putString("TrackInfoArtist", trackInfoArtist);
        bundle.putString("TrackInfoYear", trackInfoYear);
        bundle.putString("TrackInfoShoutcast", trackInfoShoutcast);
        bundle.putString("TrackInfoDescription", trackInfoDescription);
        bundle.putBoolean("StartProgressWhenActionReady", refreshAnimating);
        bundle.putBoolean("NeedRefreshAction", refreshAvailable);
        bundle.putBoolean("PlaylistIsExpandable", playlistExpandable);
        bundle.putString("StatusText", statusText);
    }

    @Override
    public void onStart() {
        // Binds the playback service with a START intent unless a bind is done or pending; flag 1
        // is BIND_AUTO_CREATE. It also starts and binds the cache service and registers the three
        // local receivers, once each. The closing redraw uses whatever service reference is held,
        // and onServiceConnected redraws again.
        super.onStart();
        playerType = PodcastPreferences.getPlayerType(this);
        if (!serviceBound && !serviceStarting) {
            serviceStarting = true;
            Intent intent = new Intent("com.mivorio.dev468896.app500418.audio.action.START", null, this,
                    AudioService.class);
            intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 0);
            bindService(intent, playbackConnection, 1);
        }
        if (!cacheBound) {
            Intent cache = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.START", null,
                    getApplicationContext(), AudioCacheService.class);
            // Started as well as bound, so downloads go on after onStop unbinds it.
            startService(cache);
            bindService(cache, cacheConnection, 1);
        }
        if (audioReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev468896.app500418.broadcast.STATE_CHANGED");
            filter.addAction("com.mivorio.dev468896.app500418.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.mivorio.dev468896.app500418.broadcast.POSITION_CHANGED");
            filter.addAction("com.mivorio.dev468896.app500418.broadcast.TRACK_CHANGED");
            filter.addAction("com.mivorio.dev468896.app500418.broadcast.ERROR");
            filter.addCategory("android.intent.category.DEFAULT");
            audioReceiver = new AudioServiceReceiver();
            if (audioReceiver != null) {
                localBroadcastManager.registerReceiver(audioReceiver, filter);
            }
        }
        if (ringtoneReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev468896.app500418.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.mivorio.dev468896.app500418.SetRingtoneService.ERROR");
            filter.addCategory("android.intent.category.DEFAULT");
            ringtoneReceiver = new SetRingtoneReceiver();
            if (ringtoneReceiver != null) {
                localBroadcastManager.registerReceiver(ringtoneReceiver, filter);
            }
        }
        if (playlistReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev468896.app500418.Audio409625.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.mivorio.dev468896.app500418.Audio409625.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.mivorio.dev468896.app500418.Audio409625.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.mivorio.dev468896.app500418.Audio409625.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.mivorio.dev468896.app500418.Audio409625.PlaylistManager.broadcast.ERROR");
            filter.addCategory("android.intent.category.DEFAULT");
            playlistReceiver = new PlaylistManagerReceiver();
            if (playlistReceiver != null) {
                localBroadcastManager.registerReceiver(playlistReceiver, filter);
            }
        }
        updatePlaybackUi();
    }

    @Override
    public void onStop() {
        // Saves an expandable playlist unless a save is already running, cancels the sync task,
        // unbinds both services and unregisters the receivers. It then forgets the cached title
        // view and seek bar, which also ends the progress polling, and stops the refresh animation
        // and its deferred start.
        super.onStop();
        if (playlistExpandable && !Audio409625_PlaylistManager.isSaving(this)) {
            savePlaylist();
        }
        if (cacheSyncTask != null) {
            cacheSyncTask.cancel(true);
            cacheSyncTask = null;
        }
        if (serviceBound) {
            unbindService(playbackConnection);
            serviceBound = false;
            serviceStarting = false;
        }
        if (cacheBound) {
            AudioCacheService.release(this, cacheService);
            unbindService(cacheConnection);
            cacheBound = false;
            cacheService = null;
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
        trackTitleView = null;
        seekBar = null;
        stopRefreshAnimation();
    }

    @Override
    protected void onUserLeaveHint() {}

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
     * Handles the manager's answers. LOADED and EXPANDED replace the activity's playlist with the
     * manager's current one, keep the current modes, sync the service and redraw; LOADED also
     * saves and refreshes the controls, and EXPANDED stops the refresh animation. NOT_LOADED asks
     * for an expand, and an ERROR with ERROR_EXPANDING status stops the animation.
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            boolean loaded = "com.mivorio.dev468896.app500418.Audio409625.PlaylistManager.broadcast.PLAYLIST_LOADED"
                    .equals(action);
            boolean updateService = true;
            // The playlist is also handed to the service only when one is bound and it holds
            // either no playlist or this same playlist; a service busy with another playlist keeps
            // it.
            if (loaded) {
                if (audioService == null
                        || audioService.getPlaylist() != null && !audioService.getPlaylist().isSamePlaylist(playlist)) {
                    updateService = false;
                }
                // Modes are read before the field changes. Since getRepeatMode and getShuffleMode
                // prefer the saved preferences, the loaded playlist's own modes are replaced by
                // the current choice.
                Playlist.RepeatMode repeat = getRepeatMode();
                Playlist.ShuffleMode shuffle = getShuffleMode();
                Playlist loadedPlaylist = Audio409625_PlaylistManager.getCurrentPlaylist();
                if (loadedPlaylist != null) {
                    playlist = loadedPlaylist;
                    playlist.repeatMode = repeat;
                    playlist.shuffleMode = shuffle;
                    syncServicePlaylist(playlist);
                    refreshAdapter();
                    updateModeIndicators();
                    savePlaylist();
                    if (updateService) {
                        // audioService is non-null here, since updateService stays true only when
                        // a service was bound.
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 0;
                    }
                    onPlaybackStarted();
                    updatePlaybackUi();
                    onSeekBarUpdated();
                    if (audioService != null && isPlayingThisPlaylist()
                            && audioService.getState() == AudioService.PlaybackState.Paused) {
                        startTimeBlink();
                    }
                    onCacheStateChanged();
                }
                return;
            }
            if ("com.mivorio.dev468896.app500418.Audio409625.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
                    .equals(action)) {
                startExpandPlaylist();
                return;
            }
            if ("com.mivorio.dev468896.app500418.Audio409625.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
                if (audioService == null
                        || audioService.getPlaylist() != null && !audioService.getPlaylist().isSamePlaylist(playlist)) {
                    updateService = false;
                }
                Playlist.RepeatMode repeat = getRepeatMode();
                Playlist.ShuffleMode shuffle = getShuffleMode();
                Playlist expandedPlaylist = Audio409625_PlaylistManager.getCurrentPlaylist();
                if (expandedPlaylist != null) {
                    playlist = expandedPlaylist;
                    playlist.repeatMode = repeat;
                    playlist.shuffleMode = shuffle;
                    syncServicePlaylist(playlist);
                    refreshAdapter();
                    updateModeIndicators();
                    if (updateService) {
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 0;
                    }
                    onCacheStateChanged();
                }
                // The animation stops whether or not a playlist came back.
                stopRefreshAnimation();
                return;
            }
            if (!"com.mivorio.dev468896.app500418.Audio409625.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)
                    && "com.mivorio.dev468896.app500418.Audio409625.PlaylistManager.broadcast.ERROR".equals(action)) {
                String statusExtra = intent.getStringExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.STATUS");
                if (statusExtra != null) {
                    PlaylistStatus status = PlaylistStatus.valueOf(statusExtra);
                    switch (status) {
                        case ERROR_EXPANDING:
                            stopRefreshAnimation();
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
            onCacheStateChanged();
        }
    }

    /**
     * Updates the controls from the service's local broadcasts, but only while the service holds
     * this playlist. After any state change the list rows are redrawn.
     */
    public class AudioServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (!isPlayingThisPlaylist()) {
                return;
            }
            if ("com.mivorio.dev468896.app500418.broadcast.STATE_CHANGED".equals(action)) {
                String state = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.STATE");
                intent.getIntExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 0);
                // The STATE extra must be present and must name a PlaybackState, since valueOf
                // throws on null or other text. Preparing shows the title and the pause button at
                // zero, Stopped zeroes the bar and blanks the title unless it is the placeholder,
                // Playing redraws fully, and Paused shows play and starts the blink.
                switch (AudioService.PlaybackState.valueOf(state)) {
                    case Preparing:
                        if (audioService != null) {
                            setTrackTitle(audioService.getNowPlayingText());
                        }
                        updatePlayPauseButtons(true);
                        resetTimeBlink();
                        if (seekBar != null) {
                            seekBar.setProgress(0);
                        }
                        setCurrentTime("0:00");
                        break;
                    case Stopped:
                        resetSeekAndTime();
                        updatePlayPauseButtons(false);
                        resetTimeBlink();
                        if (statusText != null && !statusText.equals(getString(R.string.no_track))) {
                            setTrackTitle("");
                        }
                        break;
                    case Playing:
                        onPlaybackStarted();
                        updatePlaybackUi();
                        updatePlayPauseButtons(true);
                        resetTimeBlink();
                        break;
                    case Paused:
                        updatePlayPauseButtons(false);
                        startTimeBlink();
                        break;
                    default:
                        break;
                }
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                return;
            }
            if ("com.mivorio.dev468896.app500418.broadcast.POSITION_CHANGED".equals(action)) {
                if (seekBar != null) {
                    // A missing position defaults to 0.
                    int position = intent.getIntExtra("com.mivorio.dev468896.app500418.extra.SEEK_POSITION", 0);
                    seekBar.setProgress(position);
                    setCurrentTime(formatTime(position));
                    return;
                }
                onSeekBarUpdated();
                return;
            }
            if ("com.mivorio.dev468896.app500418.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                onNowPlayingTextReceived();
                String nowPlaying = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.NOW_PLAYING_TEXT");
                // Empty or missing text shows no_track. Non-empty text that arrives while the
                // service is stopped and the title is not the placeholder blanks the title
                // instead: stopped with title "Song" and new text "Song" gives "".
                if (nowPlaying != null && nowPlaying.length() != 0) {
                    if (audioService != null && audioService.getState() == AudioService.PlaybackState.Stopped
                            && statusText != null && !statusText.equals(getString(R.string.no_track))) {
                        nowPlaying = "";
                    }
                } else {
                    nowPlaying = getString(R.string.no_track);
                }
                setTrackTitle(nowPlaying);
                return;
            }
            if (!"com.mivorio.dev468896.app500418.broadcast.TRACK_CHANGED".equals(action)
                    && "com.mivorio.dev468896.app500418.broadcast.ERROR".equals(action)) {
                String errorMessage = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.ERROR_MESSAGE");
                if (errorMessage != null) {
                    setTrackTitle(errorMessage);
                }
            }
        }
    }

    // Brings the cache service's item states in line with the playlist and the player.
    final class CacheSyncTask extends AsyncTask {
        /**
         * Outer-instance alias; doInBackground copies the playlist, cache and player references
         * into locals once at its start.
         */
        Audio409625 activity = Audio409625.this;

        @Override
        protected final Object doInBackground(Object[] params) {
            Playlist currentPlaylist = activity.playlist;
            AudioCacheService cache = activity.cacheService;
            AudioService player = activity.audioService;
            // For each track the cache knows, the downloaded flag is matched to the file on disk.
            // A downloaded item whose file is gone, or whose storage is disallowed, loses the
            // flag; an item with DOWNLOADED status but no flag gains it if the file exists and
            // drops to NONE otherwise. With a player, QUEUED downloads also resume when streaming
            // is allowed, and PLAYING or STREAMING marks on anything but the current item become
            // STOPPED.
            boolean changed = false;
            if (currentPlaylist != null && cache != null) {
                boolean storageAvailable = StorageUtils.isCacheAllowed();
                boolean downloadAllowed = StorageUtils.isStreamAllowed();
                if (player != null) {
                    boolean isCurrentPlaylist = currentPlaylist.isSamePlaylist(player.getPlaylist());
                    // With another playlist in the player, isPlayingItem is computed against
                    // AudioItem.empty(), but it only counts below together with isCurrentPlaylist.
                    AudioItem playingItem = isCurrentPlaylist ? player.getCurrentItem() : AudioItem.empty();
                    int count = currentPlaylist.size();
                    changed = false;
                    for (int i = 0; i < count && !isCancelled(); i++) {
                        AudioItem track = currentPlaylist.getItem(i);
                        if (track != null) {
                            String uri = track.uri;
                            boolean isPlayingItem = track.isSameAs(playingItem);
                            if (cache.contains(uri)) {
                                CacheItem cached = cache.getCacheItem(uri);
                                if (cached.downloaded) {
                                    // The ternary is 1 when storage is allowed and the file
                                    // exists, so 0 means the cached file cannot be used.
                                    if ((storageAvailable && activity.isCachedFileAvailable(cache, cached.fileName) ? 1 : 0) == 0) {
                                        cache.setDownloaded(uri, false);
                                        changed = true;
                                    }
                                } else if (cached.status == CacheItem.CacheStatus.DOWNLOADED) {
                                    if ((storageAvailable && activity.isCachedFileAvailable(cache, cached.fileName) ? 1 : 0) != 0) {
                                        cache.setDownloaded(uri, true);
                                    } else {
                                        cache.setStatus(uri, CacheItem.CacheStatus.NONE);
                                    }
                                    changed = true;
                                }
                                CacheItem.CacheStatus status = cached.status;
                                // A queued item resumes only when streaming is allowed and the
                                // track is downloadable and not live.
                                if (downloadAllowed && status == CacheItem.CacheStatus.QUEUED) {
                                    if (track.isDownloadable() && !track.type.isLiveStream()) {
                                        cache.download(track.uri, false);
                                    }
                                } else if ((status == CacheItem.CacheStatus.PLAYING
                                        || status == CacheItem.CacheStatus.STREAMING)
                                        && (!isCurrentPlaylist || !isPlayingItem)) {
                                    cache.setStatus(uri, CacheItem.CacheStatus.STOPPED);
                                    changed = true;
                                }
                            }
                            // The player's current item gets STREAMING, PLAYING or PAUSED from the
                            // player, while a stopped player leaves the status the steps above
                            // set.
                            if (isCurrentPlaylist && isPlayingItem) {
                                AudioCacheService service;
                                CacheItem.CacheStatus newStatus;
                                if (player.isPlaying()) {
                                    if (player.isStreaming()) {
                                        service = cache;
                                        newStatus = CacheItem.CacheStatus.STREAMING;
                                    } else {
                                        service = cache;
                                        newStatus = CacheItem.CacheStatus.PLAYING;
                                    }
                                } else {
                                    if (!player.isPaused()) {
                                        continue;
                                    }
                                    service = cache;
                                    newStatus = CacheItem.CacheStatus.PAUSED;
                                }
                                service.setStatus(uri, newStatus);
                                changed = true;
                            }
                        }
                    }
                } else {
                    // Without a player only the downloaded flags are reconciled, and status marks
                    // are left alone.
                    int count = currentPlaylist.size();
                    changed = false;
                    for (int i = 0; i < count && !isCancelled(); i++) {
                        AudioItem track = currentPlaylist.getItem(i);
                        if (track != null) {
                            String uri = track.uri;
                            if (cache.contains(uri)) {
                                CacheItem cached = cache.getCacheItem(uri);
                                if (cached.downloaded) {
                                    if ((storageAvailable && activity.isCachedFileAvailable(cache, cached.fileName) ? 1 : 0) != 0) {
                                        continue;
                                    }
                                    cache.setDownloaded(uri, false);
                                } else {
                                    if (cached.status != CacheItem.CacheStatus.DOWNLOADED) {
                                        continue;
                                    }
                                    if ((storageAvailable && activity.isCachedFileAvailable(cache, cached.fileName) ? 1 : 0) != 0) {
                                        cache.setDownloaded(uri, true);
                                    } else {
                                        cache.setStatus(uri, CacheItem.CacheStatus.NONE);
                                    }
                                }
                                changed = true;
                            }
                        }
                    }
                }
            } else if (activity.playlist != null) {
                AudioCacheService service = activity.cacheService;
            }
            // True when any cache entry changed; onPostExecute uses it to decide on a redraw.
            return changed;
        }

        @Override
        protected final void onCancelled() {}

        @Override
        protected final void onPostExecute(Object result) {
            Boolean changed = (Boolean) result;
            if (!isCancelled() && changed && activity.recyclerView != null) {
                RecyclerView.Adapter adapter = activity.recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }
}
