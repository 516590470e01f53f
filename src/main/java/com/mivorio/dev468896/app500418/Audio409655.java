/*
 * Shows a list of audio tracks defined by resource arrays, plays them through a bound AudioService
 * and tracks per-track downloads through a bound AudioCacheService. For an expandable playlist,
 * the activity asks Audio409655_PlaylistManager to load or expand the list. Its PLAYLIST_LOADED
 * and PLAYLIST_EXPANDED broadcasts then replace the playlist field, hand it to the playback
 * service and refresh the RecyclerView; otherwise the playlist is built straight from the arrays
 * in onCreate. Control buttons, the row context menu and the options menu turn into service
 * intents, while service broadcasts drive the seek bar, time labels, title and play/pause buttons.
 * Bindings and receivers are made in onStart and released in onStop, so the service fields can be
 * null at any other time.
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
 * The audio content list.
 */
public class Audio409655 extends MivorioActivity
    implements View.OnClickListener,
        PlaylistAdapter2.ItemClickListener,
        PlaylistAdapter2.ContextMenuListener
{

	// #########################################################################
    // Private data
    // #########################################################################

    private static boolean enabled = true;
    /**
     * Static, so every instance shares it; isAdEnabled asks it whether ads are enabled, passing
     * the key "none".
     */
    private static MivorioActivity.AdHelper adController = new MivorioActivity.AdHelper();
    /**
     * Background of the inflated music controls; applyColors only stores it when a color other
     * than -1 is passed.
     */
    private int controlsBackground;
    /**
     * Last text given to setTrackTitle, even when the title view was not found. Several places
     * compare it with the no_track string to decide whether a broadcast may replace the title. It
     * is also saved in the instance state and restored in onCreate.
     */
    private String statusText;
    /**
     * Assigned when playbackConnection connects and set to null in onDestroy; every use checks for
     * null first, because controls can be pressed before the bind completes.
     */
    private AudioService audioService;
	private AudioServiceReceiver audioServiceReceiver;
    /**
     * True from cacheConnection's connect callback until onStop unbinds; onStart binds the cache
     * again only while it is false.
     */
    private boolean cacheBound;
    /**
     * Null before the cache binds and after onStop. The context menu download and delete actions
     * then fall back to starting AudioCacheService with an intent.
     */
    private AudioCacheService audioCacheService;
    /**
     * Like audioServiceReceiver and playlistManagerReceiver, this is created and registered in
     * onStart and unregistered and nulled in onStop; a null field means it is not registered.
     */
    private SetRingtoneReceiver setRingtoneReceiver;
    private PlaylistManagerReceiver playlistManagerReceiver;
    private LocalBroadcastManager localBroadcastManager;

    /**
     * Background pass that reconciles cache entries with files and playback; a new one starts
     * every time the cache service connects and onStop cancels it.
     */
    private SyncCacheTask syncTask;
    /**
     * Root view of the track info dialog, kept so that onPrepareDialog can fill its rows and
     * onSaveInstanceState can read its scroll offset.
     */
    private View trackInfoView;

    /**
     * Vertical scroll of the info dialog, saved across recreation and restored by a posted
     * scrollTo; every path that shows fresh info resets it to 0.
     */
    int trackInfoScrollY;
    /**
     * This field and the five below hold the text rows of the info dialog. onPrepareDialog hides
     * any row whose text is null or empty, and all six go into the saved instance state.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Item whose info is being fetched. onPrepareDialog for DIALOG_GET_TRACK_INFO reads it to
     * start the fetch. It is parcelled into the saved state while non-null, so a recreated
     * progress dialog starts the fetch again.
     */
    AudioItem gettingTrackInfoItem;
    /**
     * The fetch in flight: a Downloader, AssetInfoTask or MetadataLoadTask. The progress dialog's
     * cancel listener and onDestroy cancel it, and each completion callback clears it.
     */
    TrackInfoTask trackInfoTask;
    /**
     * Uri of the last live stream whose status fetch returned DownloadResult.empty(). A later info
     * request for the same uri skips the download and shows title-only info.
     */
    volatile String lastBadHtml;
    /**
     * Set from Playlist.isExpandable over the track type and file arrays. When true, onStop saves
     * the playlist through the manager and onRestart reloads or re-expands it.
     */
    private boolean playlistExpandable;
    /**
     * When true and no explicit track is pending, the first track is played as soon as both
     * playlist and service exist; onCreate sets it false and each consumer clears it after use.
     */
    private boolean pendingAutoPlay;
    /**
     * Set by onRetainCustomNonConfigurationInstance and cleared again in onPause.
     */
    private boolean retainingInstance;
    protected RecyclerView recyclerView;
    protected LinearLayoutManager layoutManager;
    /**
     * Refresh entry of the options menu, held only while needRefreshAction is true; expanding its
     * action view is how the refresh progress is shown.
     */
    private MenuItem refreshMenuItem;
    /**
     * Remembers a refresh-progress request made before the options menu existed, so
     * onCreateOptionsMenu can replay it; it is saved across recreation.
     */
    private boolean startProgressWhenReady;
    /**
     * Decides whether onCreateOptionsMenu keeps the refresh item; set for expandable playlists and
     * saved across recreation.
     */
    private boolean needRefreshAction;
    /**
     * True while the info dialog should be open. onPrepareDialog fills the dialog only when it is
     * set, and onCreate passes a max age of 0 to the playlist load when it is restored as true.
     */
    boolean showingTrackInfo;
    /**
     * The activity's own playlist object, which may differ from the one the service holds.
     * isPlayingThisPlaylist compares the two with isSamePlaylist instead of by identity.
     */
    private Playlist playlist;
    /**
     * Cleared when the cache service disconnects.
     */
    private CacheSnapshot playlistLoader;
    private SeekBar seekBar;
    private TextView currentTimeView;
    private TextView totalTimeView;
    private TextView trackTitleView;
    private ImageButton playButton;
    private ImageButton pauseButton;

    /**
     * Passed to ActivityUtils.getActivityTitle to build the fallback share text when no track text
     * is available.
     */
    int currentIndex = -1;
    /**
     * This field and pendingTrackIndex carry a set-as-sound request across permission prompts and
     * the write-settings screen. -1 means nothing is pending, and every path that completes or
     * abandons a request resets both to -1.
     */
    private int pendingRingtoneType = -1;
    private int pendingTrackIndex = -1;
    /**
     * Refreshed from PodcastPreferences on every onStart.
     */
    private PlayerType playerType = PlayerType.STREAM;
    /**
     * Created once, so showToast sets new text on this same toast and shows it again instead of
     * building a new one each time.
     */
    private Toast toast = null;
    /**
     * Placeholder colors until onCreate calls applyThemeColors, which replaces the accent and
     * derives the secondary color from it; the shuffle and repeat indicators use them.
     */
    private int accentColor = -0x20000001;
    private int secondaryColor = -0x20000001;
    /**
     * True only between onServiceConnected and onStop or a disconnect.
     */
    private boolean serviceBound = false;
    /**
     * Set when a bind to the playback service is issued, so onStart and playTrack do not bind
     * twice while one is still pending; onStop clears it along with serviceBound.
     */
    private boolean bindRequested = false;
    /**
     * These five flags gate the ringtone, notification, alarm and share context menu entries and
     * the share action in the options menu; each starts true.
     */
    private boolean ringtoneMenuEnabled = true;
    private boolean notificationMenuEnabled = true;
    private boolean alarmMenuEnabled = true;
    private boolean shareMenuEnabled = true;
    private boolean shareActionEnabled = true;
    /**
     * Toggled by the blinker on every tick to alternate the current-time label between visible and
     * invisible.
     */
    private boolean blinkVisible = false;
    /**
     * Created on the thread that builds the activity, which is the main thread, so posts from
     * download callbacks run on the UI thread.
     */
    private final Handler handler = new Handler();
    /**
     * Rotation of the default display when onCreate ran, or -1 if no display was returned.
     */
    private int displayRotation = -1;
    /**
     * Track index from the launching intent's AutoPlayTrack extra, read only on a fresh launch; it
     * is played once both playlist and service exist, then reset to -1.
     */
    private int autoPlayTrack = -1;

    /**
     * Receives the playback service. On connect it refreshes the controls, hands the playlist over
     * and runs any pending auto-play; on disconnect it only clears serviceBound and keeps the last
     * service reference.
     */
    private ServiceConnection playbackConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName className, IBinder service) {
            // The service instance comes out of the binder's reference rather than the binder
            // itself; it is null-checked below before use.
            audioService = (AudioService) ((WeakBinder)service).reference.get();
            serviceBound = true;

            // The controls are refreshed first, so they show the service's state before any
            // playlist handoff below.
            updatePlaybackUi();

            if (null != audioService) {
                // see if we should start the blinker
                if (isPlayingThisPlaylist() && audioService.getState() == AudioService.PlaybackState.Paused) {
                    if (null != blinker) {
                        blinker.start();
                    }
                }
            }

            // The handoff only happens when this activity already has a playlist; if the playlist
            // arrives later, PlaylistManagerReceiver hands it over through syncServicePlaylist.
            if (null != playlist)
                if (null != audioService) {
                    Playlist playlist = audioService.getPlaylist();
                    // An idle service with no tracks simply takes this playlist, with auto-play
                    // off so nothing starts playing yet.
                    if (null == playlist || playlist.size() == 0) {
                        audioService.setPlaylist(Audio409655.this.playlist);
                        audioService.playerType = 0;
                        audioService.setAutoPlay(false);
                    }
                    else {
                        boolean sameTracks;

                        // If the service already holds the same playlist, the activity adopts the
                        // service's instance and points the adapter at it, so the current index
                        // and order match what is playing. If the service holds a different
                        // playlist, nothing changes and that playlist keeps playing.
                        sameTracks = Audio409655.this.playlist.isSamePlaylist(playlist);
                        if (sameTracks) {
                            Audio409655.this.playlist = playlist;
                            audioService.playerType = 0;
                            audioService.setAutoPlay(false);

                            PlaylistAdapter2 adapter = (PlaylistAdapter2)recyclerView.getAdapter();
                            if (null != adapter) {
                                adapter.setPlaylist(playlist);
                            }
                        }
                    }

                    // Handles auto-play when the service binds after the playlist already exists;
                    // refreshPlaylistView handles the opposite order. Example: a launch with
                    // AutoPlayTrack=2 and a non-expandable list builds the playlist in onCreate,
                    // refreshPlaylistView skips auto-play because there is no service yet, and
                    // this branch then plays track 2 and resets the request.
                    if (autoPlayTrack >= 0) {
                        playTrack(autoPlayTrack);
                        autoPlayTrack = -1;
                        pendingAutoPlay = false;
                    }
                    else {
                        if (pendingAutoPlay) {
                            playTrack(0);
                            pendingAutoPlay = false;
                        }
                    }
                }

            // The indicators are redrawn now that the service exists, since resolveShuffleMode and
            // resolveRepeatMode can fall back to the service's modes.
            updateShuffleIcon(resolveShuffleMode());
            updateRepeatIcon(resolveRepeatMode());
        }

        public void onServiceDisconnected(ComponentName className) {
            serviceBound = false;
        }
    };

    /**
     * Receives the cache service. On connect it selects this activity's cache file and starts a
     * sync pass; on disconnect it clears the bound flag and playlistLoader.
     */
    private ServiceConnection cacheConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName className, IBinder service) {
            audioCacheService = (AudioCacheService) ((WeakBinder)service).reference.get();
            cacheBound = true;
            // "audio_cache.dat" is merged and deleted before "Audio409655_cache.dat" becomes the
            // current file, and only then does the sync task start, so the task works on entries
            // after both calls.
            audioCacheService.mergeAndDelete("audio_cache.dat");
            audioCacheService.setCurrentFile("Audio409655_cache.dat");
            syncTask = new SyncCacheTask();
            syncTask.execute();
        }

        public void onServiceDisconnected(ComponentName className) {
            cacheBound = false;
            playlistLoader = null;
        }
    };

    /**
     * Each tick flips the current-time label between visible and invisible. Paused states call
     * start, and showCurrentTimeAndStopBlink stops it and forces the label visible again.
     */
    private BlinkTimer blinker = new BlinkTimer(new Runnable() {
        public void run() {
        if (null != currentTimeView) {
            currentTimeView.setVisibility(blinkVisible ? View.VISIBLE : View.INVISIBLE);
            blinkVisible = !blinkVisible;
        }
        }
    });

    /**
     * Polls the service once a second while it reports playing. When the service pauses or stops,
     * the runnable simply does not reschedule, so the loop ends by itself. Example: position 65000
     * ms sets the seek bar to 65000 and the label to FormatUtils.formatMilliseconds(65000).
     */
    private Runnable progressUpdater = new Runnable()
    {
        public void run() {
            if (null != audioService) {
                if (null != seekBar) {
                    int position;

                    position = audioService.getPosition();
                    // -1 means the service has no position; the label then shows 0:00.
                    if (position != -1) {
                        seekBar.setProgress(position);
                        setCurrentTime(FormatUtils.formatMilliseconds(position));
                    }
                    else {
                        seekBar.setProgress(position);
                        setCurrentTime("0:00");
                    }

                    // updatePlaybackUi starts this loop, and only this check keeps it running.
                    if (audioService.isPlaying()) {
                        seekBar.postDelayed(progressUpdater, 1000);
                    }
                }
            }
        }
    };

	// #########################################################################
	// Private methods
	// #########################################################################

    private boolean hasTelephony() {
        // A missing TelephonyManager counts as having telephony; only a phone type of NONE counts
        // as a device without telephony. The result hides the ringtone menu entry and refuses
        // ringtone requests.
        TelephonyManager manager;

        manager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        return null == manager || manager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    /**
     * Only ever starts the progress indicator. With a menu, it expands the refresh item's action
     * view now; without one, it records the request in startProgressWhenReady, which
     * onCreateOptionsMenu replays once the menu is built.
     */
    private void toggleRefreshAnimation() {
        boolean startLater;

        if (null != refreshMenuItem) {
            MenuItemCompat.expandActionView(refreshMenuItem);
            startLater = false;
        }
        else {
            startLater = true;
        }
        startProgressWhenReady = startLater;
    }

    /**
     * Collapses the refresh action view when the menu exists, and always drops any pending start
     * request.
     */
    private void stopRefreshAnimation() {
        if (null != refreshMenuItem) {
            MenuItemCompat.collapseActionView(refreshMenuItem);
        }
        startProgressWhenReady = false;
    }

    /**
     * Brings seek bar, times, title and play/pause buttons in line with the service. The seek bar
     * is looked up again on every call because onStop nulls the cached view. Only a service
     * holding this playlist enables the controls; otherwise everything resets to a disabled
     * no-track display.
     */
    private void updatePlaybackUi() {
        seekBar = (SeekBar)findViewById(R.id.seekbar);
        if (null != seekBar) {
            if (null != audioService && isPlayingThisPlaylist()) {
                seekBar.setEnabled(true);
                if (audioService.isPrepared()) {
                    seekBar.setMax(audioService.getDuration());
                    // The service's now-playing text replaces the title only when there is no
                    // title view yet, no status text, or the no_track placeholder, so an error
                    // message or stream text from a broadcast is not overwritten.
                    if (null == trackTitleView || null == statusText || statusText.equals(getString(R.string.no_track))) {
                        setTrackTitle(audioService.getNowPlayingText());
                    }

                    int position;
                    String time;

                    // Same -1 convention as progressUpdater: no position shows as 0 and "0:00".
                    position = audioService.getPosition();
                    if (position != -1) {
                        seekBar.setProgress(position);
                        time = FormatUtils.formatMilliseconds(position);
                    }
                    else {
                        seekBar.setProgress(0);
                        time = "0:00";
                    }
                    setCurrentTime(time);

                    int duration = audioService.getDuration();
                    // A duration of -1 also shows as "0:00".
                    setTotalTime(duration != -1 ? FormatUtils.formatMilliseconds(duration) : "0:00");

                    // Starts the once-a-second progress loop; progressUpdater keeps rescheduling
                    // itself while playback continues.
                    if (audioService.isPlaying()) {
                        seekBar.postDelayed(progressUpdater, 1000);
                    }
                }
                else {
                    // A service that is not yet prepared gets progress 0, and the seek bar's max
                    // stays as it was.
                    seekBar.setProgress(0);
                }

                // A new listener is attached on every call. A drag is forwarded as a seek only
                // when it comes from the user and the service still holds this playlist; otherwise
                // only the time label follows the thumb.
                seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                        if (fromUser && null != audioService) {
                            if (isPlayingThisPlaylist()) {
                                audioService.seekTo(progress);
                            }
                            setCurrentTime(FormatUtils.formatMilliseconds(progress));
                        }
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar bar) {
                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar bar) {
                    }
                });

                // The early return skips the reset block below, which is only for the case with no
                // service or another playlist.
                setPlayPauseVisible(audioService.isPlaying());
                return;
            }

            // Reached when there is no service or the service holds another playlist. The controls
            // are disabled and reset, and the list is redrawn.
            seekBar.setEnabled(false);
            seekBar.setProgress(0);
            setPlayPauseVisible(false);
            setCurrentTime("0:00");
            setTotalTime("0:00");
            setTrackTitle(getString(R.string.no_track));
            showCurrentTimeAndStopBlink();

            RecyclerView.Adapter adapter;
            adapter = recyclerView.getAdapter();
            if (null != adapter) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Asks the playlist manager to save the current playlist to Audio409655_playlist.json. The
     * playlist object goes through the manager's static setCurrentPlaylist, not the intent extras,
     * and is set before the service is started.
     */
    private void savePlaylist() {
        Intent intent;

        intent = new Intent("com.mivorio.dev468896.app500418.Audio409655.PlaylistManager.action.SAVE", null, this, Audio409655_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME", "Audio409655_playlist.json");
        Audio409655_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }

    /**
     * Nothing happens when the label was never found, and the blinker is not stopped in that case
     * either.
     */
    private void showCurrentTimeAndStopBlink() {
        if (null != blinker && null != currentTimeView) {
            blinker.stop();
            currentTimeView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Builds share text from an item's tags. Example: title "Song", artist "A", no album, year "Y"
     * gives "Song (A, Y)"; a remote item then gets " " plus its uri appended. With an empty title,
     * the uri alone is used. The result is always passed through the listening_to format string,
     * with "" for a null item.
     */
    private String buildNowPlayingText(AudioItem item) {
        String text = "";

        if (null != item) {
            String title = item.title;
            if (title != null && title.length() > 0) {
                String artist = item.artist;
                String album = item.album;
                String year = item.year;
                boolean hasArtist = artist != null && artist.length() > 0;
                boolean hasAlbum = album != null && album.length() > 0;
                boolean hasYear = year != null && year.length() > 0;

                // The parentheses appear only when at least one of artist, album or year is
                // non-empty, and the parts present are joined by ", " in that order.
                if (hasArtist || hasAlbum || hasYear) {
                    String details = title + " (";
                    if (hasArtist) {
                        details += artist;
                        if (hasAlbum)
                            details += ", " + album;
                        if (hasYear)
                            details += ", " + year;
                    }
                    else if (hasAlbum) {
                        details += album;
                        if (hasYear)
                            details += ", " + year;
                    }
                    else if (hasYear) {
                        details += year;
                    }
                    title = details + ")";
                }

                // A remote item carries its uri after the title; the title is non-empty on this
                // branch, so the separator is always a single space.
                text = item.isRemote() ? (title.length() > 0 ? title + " " : title) + item.uri : title;
            }
            else {
                String uri = item.uri;
                if (uri != null && uri.length() > 0) {
                    text = item.uri;
                }
            }
        }

        return getString(R.string.listening_to, text);
    }

    /**
     * Asks the playlist manager to load the saved playlist file, passing maxAge in milliseconds as
     * the MAX_AGE_MILLISECS extra. Callers pass 0 or one day.
     */
    private void loadPlaylist(long maxAge) {
        Intent intent;

        intent = new Intent("com.mivorio.dev468896.app500418.Audio409655.PlaylistManager.action.LOAD", null, this, Audio409655_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME", "Audio409655_playlist.json");
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
        startService(intent);
    }

    /**
     * Fills the info dialog fields for a track. With a non-empty stream result, the title gets the
     * stream's song title appended after a blank line. The stream block is built as five lines:
     * online status, current and unique listeners, peak, max and bitrate. Otherwise the title is
     * the item title alone and the stream block is empty.
     */
    private void fillTrackInfo(AudioItem item, DownloadResult info) {
        String shoutcast;

        // The result is compared by reference with DownloadResult.empty(), as is done wherever the
        // empty result is detected.
        if (null != info && info != DownloadResult.empty()) {
            String newline = System.getProperty("line.separator");
            trackInfoTitle = info.getSongTitle().length() > 0 ? item.title + newline + newline + info.getSongTitle() : item.title;
            shoutcast = new StringBuilder()
                .append(getString(info.online != 0 ? R.string.metadata_status_online : R.string.metadata_status_offline)).append(newline)
                .append(getString(R.string.metadata_current_listeners, Integer.valueOf(info.currentListeners), Integer.valueOf(info.uniqueListeners))).append(newline)
                .append(getString(R.string.metadata_peak_listeners, Integer.valueOf(info.peakListeners))).append(newline)
                .append(getString(R.string.metadata_max_listeners, Integer.valueOf(info.maxListeners))).append(newline)
                .append(getString(R.string.metadata_bitrate, Integer.valueOf(info.bitrate))).toString();
        }
        else {
            trackInfoTitle = item.title;
            shoutcast = "";
        }

        trackInfoShoutcast = shoutcast;
        // Artist, album and year are always cleared here, so those rows of the info dialog stay
        // hidden for stream info; the file-tag listener fills them afterwards.
        trackInfoArtist = "";
        trackInfoAlbum = "";
        trackInfoYear = "";
        trackInfoDescription = item.description;
    }

    /**
     * Clears the fetch state immediately, then on the UI thread swaps the progress dialog for the
     * info dialog. showingTrackInfo is set before showDialog because onPrepareDialog fills the
     * views only while it is true.
     */
    private void showTrackInfo(final AudioItem item, final DownloadResult info) {
        trackInfoTask = null;
        gettingTrackInfoItem = null;
        if (null != handler) {
            handler.post(new Runnable() {
                public void run() {
                    removeDialog(DIALOG_GET_TRACK_INFO);
                    fillTrackInfo(item, info);
                    trackInfoScrollY = 0;
                    showingTrackInfo = true;
                    showDialog(DIALOG_SHOW_TRACK_INFO);
                    isDifferentFromLastBad(item.uri);
                }
            });
        }
    }

    /**
     * SEQUENTIAL shows the shuffle icon in the secondary color. SHUFFLE keeps whatever drawable is
     * showing and tints it in the accent color. Any other mode falls back to the default icon in
     * the secondary color.
     */
    private void updateShuffleIcon(Playlist.ShuffleMode shuffleMode) {
        ImageButton button = (ImageButton)findViewById(R.id.indicator_shuffle);
        if (null != button) {
            int color;
            switch (shuffleMode) {
                case SEQUENTIAL:
                    button.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
                    color = secondaryColor;
                    break;
                case SHUFFLE:
                    color = accentColor;
                    break;
                default:
                    button.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
                    button.setColorFilter(secondaryColor, PorterDuff.Mode.SRC_IN);
                    return;
            }
            button.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        }
    }

    /**
     * Applies a shuffle mode to the activity's playlist and to the service's playlist, redraws the
     * indicator, stores the mode under PLAYLIST_MODE and shows the message if it is non-empty.
     * Callers from the options menu pass null, so they get no toast.
     */
    private void setShuffleMode(Playlist.ShuffleMode shuffleMode, String message) {
        if (null != playlist) {
            playlist.shuffleMode = shuffleMode;
            if (shuffleMode == Playlist.ShuffleMode.SHUFFLE) {
                playlist.shuffle();
            }
        }

        Playlist servicePlaylist;
        if (null != audioService) {
            servicePlaylist = audioService.getPlaylist();
        }
        else {
            servicePlaylist = null;
        }
        if (null != servicePlaylist) {
            servicePlaylist.shuffleMode = shuffleMode;
            // The service's list is reshuffled only when this activity has no playlist or
            // hasSameOrder reports a different order from the activity's freshly shuffled one.
            if (shuffleMode == Playlist.ShuffleMode.SHUFFLE && (null != playlist ? !servicePlaylist.hasSameOrder(playlist) : true)) {
                servicePlaylist.shuffle();
            }
        }

        updateShuffleIcon(shuffleMode);

        SharedPreferences preferences = getPlaybackPreferences();
        if (null != preferences) {
            SharedPreferences.Editor editor = preferences.edit();
            if (null != editor) {
                // Stored by enum name; getSavedShuffleMode reads it back with valueOf, which
                // throws for a name that is no longer a constant.
                editor.putString("PLAYLIST_MODE", shuffleMode.name());
                editor.commit();
            }
        }

        if (message != null && message.length() > 0) {
            showToast(message);
        }
    }

    /**
     * OFF shows the plain repeat icon in the secondary color. ONE_TRACK shows the repeat-one icon
     * in the accent color. ALL_TRACKS shows the plain icon, and its colorPrimary filter is then
     * replaced by the accent tint at the end. Any other mode shows the plain icon in the secondary
     * color.
     */
    private void updateRepeatIcon(Playlist.RepeatMode repeatMode) {
        ImageView view = (ImageView)findViewById(R.id.indicator_repeat);
        if (null != view) {
            int color;
            switch (repeatMode) {
                case OFF:
                    view.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    color = secondaryColor;
                    break;
                case ONE_TRACK:
                    view.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_one_black_24dp));
                    color = accentColor;
                    break;
                case ALL_TRACKS:
                    view.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    view.setColorFilter(ThemeUtils.resolveColor(this, R.attr.colorPrimary));
                    color = accentColor;
                    break;
                default:
                    view.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    view.setColorFilter(secondaryColor, PorterDuff.Mode.SRC_IN);
                    return;
            }
            view.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        }
    }

    /**
     * Applies a repeat mode to the service and the activity's playlist, redraws the indicator,
     * stores the mode under REPEAT_MODE and shows the message if it is non-empty.
     */
    private void setRepeatMode(Playlist.RepeatMode repeatMode, String message) {
        if (null != audioService) {
            audioService.setRepeatMode(repeatMode);
        }
        if (null != playlist) {
            playlist.repeatMode = repeatMode;
        }

        updateRepeatIcon(repeatMode);

        SharedPreferences preferences = getPlaybackPreferences();
        if (null != preferences) {
            SharedPreferences.Editor editor = preferences.edit();
            if (null != editor) {
                editor.putString("REPEAT_MODE", repeatMode.name());
                editor.commit();
            }
        }

        if (message != null && message.length() > 0) {
            showToast(message);
        }
    }

    private void showPermissionDialog(String message,
        DialogInterface.OnClickListener listener,
        DialogInterface.OnCancelListener cancelListener)
    {
        // Both buttons share one listener, which tells them apart by which; dismissing with back
        // or outside the dialog goes to cancelListener instead.
        new AlertDialog.Builder(this).setMessage(message).setPositiveButton(android.R.string.ok, listener).setNegativeButton(android.R.string.cancel, listener).setOnCancelListener(cancelListener).create().show();
    }

    /**
     * The pause button shows only when the caller reports playing and the service holds this
     * playlist; otherwise the play button shows. Both buttons are looked up lazily and then
     * cached.
     */
    private void setPlayPauseVisible(boolean playing) {
        boolean showPause = playing && isPlayingThisPlaylist();

        if (null == playButton) {
            playButton = (ImageButton)findViewById(R.id.play);
        }
        if (null != playButton) {
            playButton.setVisibility(showPause ? View.GONE : View.VISIBLE);
        }

        if (null == pauseButton) {
            pauseButton = (ImageButton)findViewById(R.id.pause);
        }
        if (null != pauseButton) {
            pauseButton.setVisibility(showPause ? View.VISIBLE : View.GONE);
        }
    }

    private boolean cacheFileExists(AudioCacheService cache, String fileName) {
        // False for a null cache or a null or empty file name; otherwise the file path comes from
        // cache.getFilePath.
        return null != cache && fileName != null && fileName.length() > 0 && new File(cache.getFilePath(fileName)).exists();
    }

    private boolean isDifferentFromLastBad(String uri) {
        // A null uri never counts as different, so callers treat it like the last bad uri.
        return uri != null && !uri.equals(lastBadHtml);
    }

    /**
     * Sets a track as ringtone, notification or alarm sound once storage permission is granted,
     * using requestCode 1 to 3 as both permission request code and sound selector. If the
     * permission is already held, the sound is set now and the pending state is cleared. If a
     * rationale is due, a dialog comes first and its OK button sends the request. Otherwise the
     * request goes out directly, and onRequestPermissionsResult finishes the job using
     * pendingTrackIndex.
     */
    private void requestStoragePermissionAndSet(int requestCode, int trackIndex) {
        pendingRingtoneType = requestCode;
        pendingTrackIndex = trackIndex;

        if (ContextCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, "android.permission.WRITE_EXTERNAL_STORAGE")) {
                showPermissionDialog(getString(R.string.file_save_permission_request),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            if (which == DialogInterface.BUTTON_POSITIVE) {
                                // Uses pendingRingtoneType as the request code, which holds the
                                // requestCode stored above.
                                ActivityCompat.requestPermissions(Audio409655.this, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, pendingRingtoneType);
                                return;
                            }
                            // The cancel button and a dismissed dialog both abandon the request.
                            pendingRingtoneType = -1;
                            pendingTrackIndex = -1;
                        }
                    },
                    new DialogInterface.OnCancelListener() {
                        public void onCancel(DialogInterface dialog) {
                            pendingRingtoneType = -1;
                            pendingTrackIndex = -1;
                        }
                    });
                return;
            }

            ActivityCompat.requestPermissions(this, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, requestCode);
            return;
        }

        // Reached only with the permission held; the request code picks the RingtoneManager type.
        switch (requestCode) {
            case REQUEST_CODE_RINGTONE:
                setTrackAsSound(trackIndex, RingtoneManager.TYPE_RINGTONE);
                break;
            case REQUEST_CODE_NOTIFICATION:
                setTrackAsSound(trackIndex, RingtoneManager.TYPE_NOTIFICATION);
                break;
            case REQUEST_CODE_ALARM:
                setTrackAsSound(trackIndex, RingtoneManager.TYPE_ALARM);
                break;
            default:
                break;
        }

        pendingRingtoneType = -1;
        pendingTrackIndex = -1;
    }

    /**
     * Hands a newly loaded playlist to the service while keeping its current track. At both call
     * sites the playlist field already refers to newPlaylist, so the matches test compares the
     * service's list with the new list. If the service holds an unrelated playlist, the method
     * returns without touching the service, so that playlist keeps playing.
     */
    private void syncServicePlaylist(Playlist newPlaylist) {
        if (null != audioService && null != newPlaylist) {
            Playlist currentPlaylist = audioService.getPlaylist();
            if (null != currentPlaylist) {
                Playlist.prepare();
                if (!currentPlaylist.matches((Object) playlist)) {
                    if (!currentPlaylist.isSamePlaylist(newPlaylist)) {
                        return;
                    }

                    int currentTrackIndex;

                    currentTrackIndex = currentPlaylist.getCurrentIndex();
                    // The service's index is kept when the new list has the same item at that
                    // index. Otherwise the current item is searched by item and then by uri.
                    // Example: the service's track U sits at index 4 but at 6 in the new list;
                    // getItem(4) differs, so indexOf or indexOfUri returns 6.
                    if (currentTrackIndex == -1 || !AudioItem.areSame(newPlaylist.getItem(currentTrackIndex), audioService.getCurrentItem())) {
                        AudioItem currentTrack;

                        currentTrack = audioService.getCurrentItem();
                        if (null != currentTrack) {
                            currentTrackIndex = newPlaylist.indexOf(currentTrack);
                            if (currentTrackIndex == -1) {
                                currentTrackIndex = newPlaylist.indexOfUri(currentTrack.uri);
                            }
                        }
                        else {
                            currentTrackIndex = -1;
                        }
                    }

                    // An index that is still -1 or out of range leaves the new list's own current
                    // index alone.
                    if (newPlaylist.isValidIndex(currentTrackIndex)) {
                        newPlaylist.setCurrentIndex(currentTrackIndex);
                    }
                }
                // The new list takes over the service's playback state, so the state saved in
                // saveListScroll matches the service.
                newPlaylist.state = audioService.getState();
            }

            // Reached also when the service had no playlist at all; then the new list is handed
            // over without any index fix-up.
            audioService.setPlaylist(newPlaylist);
            audioService.playerType = 0;
        }
    }

    private void showToast(String message) {
        // Empty or null messages are ignored.
        if (message != null && message.length() > 0) {
            if (null == toast) {
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if (null != toast) {
                toast.setText(message);
                toast.show();
            }
        }
    }

    /**
     * Asks for the system write-settings permission. OK opens the system's MANAGE_WRITE_SETTINGS
     * screen for this package, and onActivityResult with request code 50 resumes through
     * requestStoragePermissionAndSet once canWriteSettings is true.
     */
    private void requestWriteSettingsAndSet(int requestCode, int trackIndex) {
        pendingRingtoneType = requestCode;
        pendingTrackIndex = trackIndex;

        showPermissionDialog(getString(R.string.write_settings_permission_request),
            new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    if (which == DialogInterface.BUTTON_POSITIVE) {
                        Intent intent = new Intent("android.settings.action.MANAGE_WRITE_SETTINGS");
                        intent.setData(Uri.parse("package:com.mivorio.dev468896.app500418"));
                        startActivityForResult(intent, REQUEST_CODE_CHANGE_SETTINGS_PERMISSION_ON_RESULT);
                        return;
                    }
                    pendingRingtoneType = -1;
                    pendingTrackIndex = -1;
                }
            },
            new DialogInterface.OnCancelListener() {
                public void onCancel(DialogInterface dialog) {
                    pendingRingtoneType = -1;
                    pendingTrackIndex = -1;
                }
            });
    }

    private void setTotalTime(String time) {
        // The view is looked up lazily, and nothing happens if it is not in the layout.
        if (null == totalTimeView) {
            totalTimeView = (TextView)findViewById(R.id.time_total);
        }
        if (null != totalTimeView) {
            totalTimeView.setText(time);
        }
    }

    /**
     * Validates in order: external storage mounted, playlist present, valid index with a non-null
     * item, not a live stream, and telephony for ringtones. The first failed check shows a long
     * toast and returns. Only then is SetRingtoneService started with the item, the playlist
     * folder and the RingtoneManager type.
     */
    private void setTrackAsSound(int trackIndex, int soundType) {
        if (!isExternalStorageMounted()) {
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getSoundTypeName(soundType)), Toast.LENGTH_LONG).show();
            return;
        }

        if (null == playlist) {
            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            return;
        }

        AudioItem item;
        if (playlist.isValidIndex(trackIndex)) {
            item = playlist.getItem(trackIndex);
        }
        else {
            item = null;
        }

        if (null == item) {
            Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
            return;
        }

        if (item.type.isLiveStream()) {
            Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getSoundTypeName(soundType)), Toast.LENGTH_LONG).show();
            return;
        }

        if (!hasTelephony() && soundType == RingtoneManager.TYPE_RINGTONE) {
            Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
            return;
        }

        Intent intent = new Intent(this, SetRingtoneService.class);
        intent.putExtra("com.mivorio.dev468896.app500418.SetRingtoneService.AUDIO_ITEM", item);
        intent.putExtra("com.mivorio.dev468896.app500418.SetRingtoneService.AUDIO_FOLDER", playlist.folder);
        intent.putExtra("com.mivorio.dev468896.app500418.SetRingtoneService.RINGTONE_TYPE", soundType);
        startService(intent);
    }

    /**
     * The view is looked up lazily, and nothing happens if it is not in the layout.
     */
    private void setCurrentTime(String time) {
        if (null == currentTimeView) {
            currentTimeView = (TextView)findViewById(R.id.time_current);
        }
        if (null != currentTimeView) {
            currentTimeView.setText(time);
        }
    }

    /**
     * Colors the playback controls. A color of -1 means the accent is taken from the text color of
     * the toolbar theme; if that theme attribute resolves to 0, the previous accent stays. The
     * secondary color is derived from the accent through ThemeUtils.getSecondaryColor when the
     * theme is found, and equals the accent otherwise.
     */
    private void applyThemeColors(int color) {
        if (color == -1) {
            int themeId = ThemeUtils.getAttributeResourceId(this, R.attr.toolbar_theme);
            if (themeId != 0) {
                color = ThemeUtils.getTextColor(ThemeUtils.getThemedContext(this, themeId));
                accentColor = color;
            }
        }
        else {
            accentColor = color;
        }

        secondaryColor = accentColor;
        int themeId = ThemeUtils.getAttributeResourceId(this, R.attr.toolbar_theme);
        if (themeId != 0) {
            secondaryColor = ThemeUtils.getSecondaryColor(ThemeUtils.getThemedContext(this, themeId), accentColor);
        }

        // Play, pause, previous, next, title and both time labels use the accent color; only the
        // shuffle and repeat indicators use the secondary color.
        ImageView play = (ImageView)findViewById(R.id.play);
        if (null != play) {
            play.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
        }
        ImageView pause = (ImageView)findViewById(R.id.pause);
        if (null != pause) {
            pause.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
        }
        TextView title = (TextView)findViewById(R.id.track_title);
        if (null != title) {
            title.setTextColor(accentColor);
        }
        TextView current = (TextView)findViewById(R.id.time_current);
        if (null != current) {
            current.setTextColor(accentColor);
        }
        ImageView prev = (ImageView)findViewById(R.id.prev);
        if (null != prev) {
            prev.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
        }
        ImageView next = (ImageView)findViewById(R.id.next);
        if (null != next) {
            next.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
        }
        ImageView shuffle = (ImageView)findViewById(R.id.indicator_shuffle);
        if (null != shuffle) {
            shuffle.setColorFilter(secondaryColor, PorterDuff.Mode.SRC_IN);
        }
        ImageView repeat = (ImageView)findViewById(R.id.indicator_repeat);
        if (null != repeat) {
            repeat.setColorFilter(secondaryColor, PorterDuff.Mode.SRC_IN);
        }
        TextView total = (TextView)findViewById(R.id.time_total);
        if (null != total) {
            total.setTextColor(accentColor);
        }
    }

    /**
     * statusText is recorded even when the view is missing, so later comparisons with no_track
     * still see the current title.
     */
    private void setTrackTitle(String title) {
        statusText = title;
        if (null == trackTitleView) {
            trackTitleView = (TextView)findViewById(R.id.track_title);
        }
        if (null != trackTitleView) {
            trackTitleView.setText(title);
        }
    }

    /**
     * Plays a track of this playlist. The playlist's cursor moves first. Playback proceeds only if
     * the adapter has an item at that position and the service exists; the service then gets the
     * playlist and a play intent with TRACK_INDEX. If the activity is not bound, it binds with the
     * same intent and leaves the UI refresh to onServiceConnected.
     */
    private void playTrack(int position) {
        if (null != playlist) {
            playlist.setCurrentIndex(position);
        }

        PlaylistAdapter2 adapter = (PlaylistAdapter2)recyclerView.getAdapter();
        if ((null != adapter ? adapter.getItem(position) : null) != null && null != audioService) {
            audioService.setPlaylist(playlist);
            audioService.playerType = 0;
            audioService.setAutoPlay(false);

            Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            intent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", position);
            startService(intent);

            // Nulled so the next setTrackTitle looks up the title view again.
            trackTitleView = null;
            if (!serviceBound) {
                bindRequested = true;
                bindService(intent, playbackConnection, Context.BIND_AUTO_CREATE);
                return;
            }
            updatePlaybackUi();
        }
    }

    /**
     * Maps the three RingtoneManager types to user-facing names for toasts; any other type throws
     * IllegalArgumentException.
     */
    private String getSoundTypeName(int soundType) {
        int resId;

        switch (soundType) {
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
                throw new IllegalArgumentException("Invalid type: ".concat(String.valueOf(soundType)));
        }
        return getString(resId);
    }

    /**
     * Asks the playlist manager to rebuild the playlist from the four track resource arrays and
     * save it afterwards. The seed playlist is built here without tracks but carries the id,
     * stored modes and activity class. The progress indicator started at the end is stopped by
     * PLAYLIST_EXPANDED, ERROR_EXPANDING or onStop.
     */
    private void expandPlaylist() {
        Intent intent;

        intent = new Intent("com.mivorio.dev468896.app500418.Audio409655.PlaylistManager.action.EXPAND", null, getApplicationContext(), Audio409655_PlaylistManager.class);

        Playlist.PlaylistExpander expander;
        expander = new Playlist.PlaylistExpander(this);
        // Same id as the playlist onCreate builds from the arrays.
        expander.id = "Audio409655/playlist_52";
        expander.source = Playlist.PlaylistSource.AUTOMATIC;
        expander.shuffleMode = resolveShuffleMode();
        expander.repeatMode = resolveRepeatMode();
        expander.activityClassName = getClass().getName();
        Audio409655_PlaylistManager.setCurrentPlaylist(expander.build());

        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILES_RES_ID", R.array.Audio409655_track_files);
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio409655_track_titles);
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio409655_track_descriptions);
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio409655_track_types);
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME", "Audio409655_playlist.json");
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
        startService(intent);

        toggleRefreshAnimation();
    }

    /**
     * Attaches the playlist to the list, creating the adapter with this activity as click and
     * context-menu listener on first use, then restores the saved scroll. Auto-play starts only
     * when the service is stopped, or paused on another playlist, so it never interrupts something
     * that is playing.
     */
    private void refreshPlaylistView() {
        if (null == recyclerView) {
            return;
        }

        if (null == recyclerView.getAdapter()) {
            recyclerView.setAdapter(new PlaylistAdapter2(this, this, this, playlist, R.layout.audio_list_row_audio409655));
        }
        else {
            PlaylistAdapter2 adapter = (PlaylistAdapter2)recyclerView.getAdapter();
            if (null != adapter) {
                adapter.setPlaylist(playlist);
            }
        }

        restoreListScroll();

        if (null != playlist && null != audioService) {
            if (autoPlayTrack >= 0) {
                boolean samePlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
                // && binds tighter than ||, so this reads stopped OR (paused AND another
                // playlist). Example: a service playing another playlist matches neither case, so
                // nothing plays, but the request is still dropped below.
                if (audioService.isStopped() || audioService.isPaused() && !samePlaylist) {
                    playTrack(autoPlayTrack);
                }
                autoPlayTrack = -1;
            }
            else {
                // Without an explicit track or pendingAutoPlay there is nothing to start, and
                // pendingAutoPlay stays as it is.
                if (!pendingAutoPlay) {
                    return;
                }
                boolean samePlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
                if (audioService.isStopped() || audioService.isPaused() && !samePlaylist) {
                    playTrack(0);
                }
            }
            pendingAutoPlay = false;
        }
    }

    private SharedPreferences getPlaybackPreferences() {
        // A named preferences file, separate from the activity-private file returned by
        // getPreferences that holds the scroll position.
        return getSharedPreferences("com.mivorio.dev468896.app500418.AudioActivity", MODE_PRIVATE);
    }

    /**
     * getSavedRepeatMode substitutes OFF for a missing key, so the playlist, service and OFF
     * fallbacks are reached only when no preferences object is returned.
     */
    private Playlist.RepeatMode resolveRepeatMode() {
        Playlist.RepeatMode repeatMode = getSavedRepeatMode();
        if (null == repeatMode) {
            if (null != playlist) {
                repeatMode = playlist.repeatMode;
            }
            else if (null != audioService) {
                repeatMode = audioService.getRepeatMode();
            }
            else {
                repeatMode = Playlist.RepeatMode.OFF;
            }
        }
        return repeatMode;
    }

    /**
     * Same shape as resolveRepeatMode, with SEQUENTIAL as both the stored default and the last
     * fallback.
     */
    private Playlist.ShuffleMode resolveShuffleMode() {
        Playlist.ShuffleMode shuffleMode = getSavedShuffleMode();
        if (null == shuffleMode) {
            if (null != playlist) {
                shuffleMode = playlist.shuffleMode;
            }
            else if (null != audioService) {
                shuffleMode = audioService.getShuffleMode();
            }
            else {
                shuffleMode = Playlist.ShuffleMode.SEQUENTIAL;
            }
        }
        return shuffleMode;
    }

    private Playlist.RepeatMode getSavedRepeatMode() {
        SharedPreferences preferences = getPlaybackPreferences();
        // valueOf throws IllegalArgumentException if the stored name is not a RepeatMode constant.
        return null != preferences ? Playlist.RepeatMode.valueOf(preferences.getString("REPEAT_MODE", Playlist.RepeatMode.OFF.name())) : null;
    }

    private Playlist.ShuffleMode getSavedShuffleMode() {
        SharedPreferences preferences = getPlaybackPreferences();
        // valueOf throws IllegalArgumentException if the stored name is not a ShuffleMode
        // constant.
        return null != preferences ? Playlist.ShuffleMode.valueOf(preferences.getString("PLAYLIST_MODE", Playlist.ShuffleMode.SEQUENTIAL.name())) : null;
    }

    /**
     * Scrolls to the index saved by saveListScroll, or to 0 when none was saved.
     */
    private void restoreListScroll() {
        SharedPreferences preferences = getPreferences(MODE_PRIVATE);
        if (null != preferences) {
            int index = preferences.getInt(SHARED_PREFERENCE_LIST_INDEX, 0);
            if (null != layoutManager) {
                layoutManager.scrollToPosition(index);
            }
        }
    }

    /**
     * Stores the first fully visible row, using 0 when no row is fully visible (-1). With a
     * playlist, its state name and current index go into the same preferences file.
     */
    private void saveListScroll() {
        if (null != layoutManager) {
            int position = layoutManager.findFirstCompletelyVisibleItemPosition();
            if (position == -1) {
                position = 0;
            }

            SharedPreferences preferences = getPreferences(MODE_PRIVATE);
            if (null != preferences) {
                SharedPreferences.Editor editor = preferences.edit();
                if (null != editor) {
                    editor.putInt(SHARED_PREFERENCE_LIST_INDEX, position);
                    if (null != playlist) {
                        editor.putString(SHARED_PREFERENCE_PLAYER_STATE, playlist.state.name());
                        editor.putInt(SHARED_PREFERENCE_SAVED_TRACK_INDEX, playlist.getCurrentIndex());
                    }
                    editor.commit();
                }
            }
        }
    }

    private boolean isPlayingThisPlaylist() {
        // True only when both objects exist and the service's playlist is the same playlist by
        // isSamePlaylist, not necessarily the same object.
        return null != audioService && null != playlist && playlist.isSamePlaylist(audioService.getPlaylist());
    }

    private boolean canWriteSettings() {
        // Below API 23 (M) no write-settings permission exists, so this is always true there.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? Settings.System.canWrite(this) : true;
    }

	// #########################################################################
    // Private static methods
    // #########################################################################

    private static boolean isExternalStorageMounted() {
        // True only for the MEDIA_MOUNTED state.
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    private static String getEventKey() {
        // Returns "audio_event".
        return "Audio".toLowerCase() + "_event";
    }

	// #########################################################################
    // Inherited methods
    // #########################################################################

    @Override
    protected final void applyColors(int backgroundColor, int foregroundColor) {
        // A background of -1 leaves the controls container unchanged. The foreground goes to
        // applyThemeColors, where -1 means a color derived from the theme.
        if (backgroundColor != -1) {
            controlsBackground = backgroundColor;
            LinearLayout container = (LinearLayout)findViewById(R.id.music_controls);
            if (null != container) {
                container.setBackgroundColor(controlsBackground);
            }
        }

        applyThemeColors(foregroundColor);
    }

    /**
     * The item id of every entry is the row position and its group id names the action, so
     * onContextItemSelected reads the position back with getItemId. Nothing is added when the
     * position is outside the playlist. A row without an item still gets the sound and share
     * entries under a generic header.
     */
    @Override
    public final void onCreateItemContextMenu(ContextMenu menu,
        int position)
    {
        if (null != playlist && playlist.isValidIndex(position)) {
            AudioItem item = playlist.getItem(position);
            if (null != item) {
                menu.setHeaderTitle(item.title);
                menu.add(CONTEXT_MENU_GROUP_AUDIO_INFO, position, 0, R.string.audio_context_menu_track_info);
            }
            else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }

            // The ringtone entry also needs telephony, matching the check setTrackAsSound makes.
            if (ringtoneMenuEnabled && hasTelephony()) {
                menu.add(CONTEXT_MENU_GROUP_AUDIO_RINGTONE, position, 0, R.string.audio_context_menu_ringtone);
            }

            if (notificationMenuEnabled) {
                menu.add(CONTEXT_MENU_GROUP_AUDIO_NOTIFICATION, position, 0, R.string.audio_context_menu_notification_sound);
            }

            if (alarmMenuEnabled) {
                menu.add(CONTEXT_MENU_GROUP_AUDIO_ALARM, position, 0, R.string.audio_context_menu_alarm_sound);
            }

            // Cache actions (groups 11, 12, 13 and 19 of onContextItemSelected) for downloadable
            // tracks.
            if (null != item && item.isDownloadable() && !item.type.isLiveStream()) {
                AudioCacheService.addCacheActions(menu, position, item, audioCacheService, CONTEXT_MENU_GROUP_AUDIO_DOWNLOAD_AND_PLAY, CONTEXT_MENU_GROUP_AUDIO_DOWNLOAD, CONTEXT_MENU_GROUP_AUDIO_CANCEL_DOWNLOAD, CONTEXT_MENU_GROUP_AUDIO_DELETE_DOWNLOAD);
            }

            if (shareMenuEnabled) {
                menu.add(CONTEXT_MENU_GROUP_AUDIO_SHARE, position, 0, R.string.audio_context_menu_share);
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
        // Negative positions are ignored; anything else goes to playTrack, which checks the
        // adapter for an item.
        if (position < 0) {
            return;
        }

        playTrack(position);

        getEventKey();
        getString(R.string.Audio409655_activity_title);
    }

    @Override
    protected final String getActivityTitle() {
        return getString(R.string.Audio409655_activity_title);
    }

    @Override
    protected final boolean isAdEnabled() {
        return adController.isEnabled(this, "none");
    }

    @Override
    protected final void setContentLayout() {
        setContentView(R.layout.audio_main);
    }

    @Override
    public final void loadAds() {
        super.loadAds();
        AdLoader.loadBanner(this, (LinearLayout)findViewById(R.id.contentAdLayout));
    }

	// #########################################################################
    // Overridden methods
    // #########################################################################

    @Override
    public void onActivityResult(int requestCode,
        int resultCode,
        Intent data)
    {
        // Returning from the system write-settings screen: if settings are now writable and a
        // request is pending, it continues with the storage permission step; otherwise the request
        // is dropped.
        if (requestCode == REQUEST_CODE_CHANGE_SETTINGS_PERMISSION_ON_RESULT) {
            if (canWriteSettings()) {
                if (pendingRingtoneType != -1 && pendingTrackIndex != -1) {
                    requestStoragePermissionAndSet(pendingRingtoneType, pendingTrackIndex);
                }
            }
            else {
                pendingRingtoneType = -1;
                pendingTrackIndex = -1;
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Handles the playback controls. Play hands the playlist to the service and plays its current
     * index, or 0 without a playlist. Pause and stop go to the service. Previous and next go to
     * the service when it holds this playlist, and otherwise only move this playlist's cursor. The
     * shuffle indicator toggles and the repeat indicator cycles modes.
     */
    public void onClick(View widget) {
        if (widget == null) {
            return;
        }

        int id = widget.getId();

        // Local copy of the service used by every branch below; branches that need it check it for
        // null.
        final AudioService service = audioService;
        Intent intent = null;

        if (id != R.id.play) {
            if (id != R.id.pause) {
                if (id != R.id.stop) {
                    if (id != R.id.prev) {
                        if (id != R.id.next) {
                            if (id != R.id.indicator_shuffle) {
                                if (id == R.id.indicator_repeat) {
                                    // Cycles OFF to ONE_TRACK to ALL_TRACKS and back to OFF,
                                    // starting from the stored mode and showing a toast for each
                                    // step.
                                    Playlist.RepeatMode repeatMode = resolveRepeatMode();
                                    switch (repeatMode) {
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
                            else {
                                // Only SEQUENTIAL switches to SHUFFLE; any other mode switches
                                // back to SEQUENTIAL.
                                Playlist.ShuffleMode shuffleMode = resolveShuffleMode();
                                if (shuffleMode == Playlist.ShuffleMode.SEQUENTIAL)
                                    setShuffleMode(Playlist.ShuffleMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                                else
                                    setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
                            }
                        }
                        else {
                                // When the service plays another playlist, next only moves this
                                // playlist's cursor and redraws the rows, without starting
                                // playback.
                                if (isPlayingThisPlaylist()) {
                                    intent = new Intent(service.getNextAction(), null, this, service.getClass());
                                    startService(intent);
                                }
                                else {
                                    if (playlist != null) {
                                        playlist.next(Playlist.AdvanceReason.MANUAL);

                                        RecyclerView.Adapter adapter;
                                        adapter = recyclerView.getAdapter();
                                        if (null != adapter) {
                                            adapter.notifyDataSetChanged();
                                        }
                                    }
                                    else {
                                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                                        return;
                                    }
                                }
                        }
                    }
                    else {
                            // Mirrors the next button: previous goes to the service for this
                            // playlist, and otherwise moves the local cursor back.
                            if (isPlayingThisPlaylist()) {
                                intent = new Intent(service.getPreviousAction(), null, this, service.getClass());
                                startService(intent);
                            }
                            else {
                                if (playlist != null) {
                                    playlist.previous();

                                    RecyclerView.Adapter adapter;
                                    adapter = recyclerView.getAdapter();
                                    if (null != adapter) {
                                        adapter.notifyDataSetChanged();
                                    }
                                }
                                else {
                                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                                    return;
                                }
                            }
                    }
                }
                else {
                    // Stop and pause do nothing when the service is not bound yet.
                    if (null != service) {
                        intent = new Intent(service.getStopAction(), null, this, service.getClass());
                        startService(intent);
                    }
                }
            }
            else {
                if (null != service) {
                    intent = new Intent(service.getPauseAction(), null, this, service.getClass());
                    startService(intent);
                }
            }
        }
        else {
            // The playlist is handed to the service before the play intent, so the service plays
            // this list even if it was holding another one.
            if (null != service) {
                service.setPlaylist(playlist);
                service.playerType = 0;
                intent = new Intent(service.getPlayAction(), null, this, service.getClass());
                intent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
                intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 0);
                startService(intent);

                getEventKey();
                getString(R.string.Audio409655_activity_title);
            }
        }
    }

    /**
     * Dispatches context-menu choices by group id, with the row position taken from the item id.
     * An id of -1 and unknown groups go to the superclass; every handled group returns true even
     * when its guard lets nothing happen.
     */
    @Override
    public boolean onContextItemSelected(final MenuItem item) {
        int group = item.getGroupId();
        final int position = item.getItemId();
        Intent intent;

        if (position == -1) {
            return super.onContextItemSelected(item);
        }

        intent = null;
        switch (group) {
            // showDialog alone starts the fetch, because onPrepareDialog for DIALOG_GET_TRACK_INFO
            // launches it from gettingTrackInfoItem.
            case CONTEXT_MENU_GROUP_AUDIO_INFO:
                if (null != playlist) {
                    AudioItem entry = playlist.getItem(position);
                    if (null != entry) {
                        gettingTrackInfoItem = entry;
                        showDialog(DIALOG_GET_TRACK_INFO);
                    }
                }
                break;

            // If settings are already writable, the ringtone request goes straight to the storage
            // permission step; otherwise it passes through the write-settings screen first. The
            // notification and alarm groups below follow the same path.
            case CONTEXT_MENU_GROUP_AUDIO_RINGTONE:
                if (ringtoneMenuEnabled) {
                    if (canWriteSettings())
                        requestStoragePermissionAndSet(REQUEST_CODE_RINGTONE, position);
                    else
                        requestWriteSettingsAndSet(REQUEST_CODE_RINGTONE, position);
                }
                break;

            case CONTEXT_MENU_GROUP_AUDIO_NOTIFICATION:
                if (notificationMenuEnabled) {
                    if (canWriteSettings())
                        requestStoragePermissionAndSet(REQUEST_CODE_NOTIFICATION, position);
                    else
                        requestWriteSettingsAndSet(REQUEST_CODE_NOTIFICATION, position);
                }
                break;

            case CONTEXT_MENU_GROUP_AUDIO_ALARM:
                if (alarmMenuEnabled) {
                    if (canWriteSettings())
                        requestStoragePermissionAndSet(REQUEST_CODE_ALARM, position);
                    else
                        requestWriteSettingsAndSet(REQUEST_CODE_ALARM, position);
                }
                break;

            case CONTEXT_MENU_GROUP_AUDIO_SHARE:
                if (shareMenuEnabled) {
                    if (null != playlist) {
                        AudioItem entry = playlist.getItem(position);
                        if (null != entry) {
                            String share1;
                            // Falls back to the activity title inside listening_to if the built
                            // text is empty.
                            share1 = buildNowPlayingText(entry);
                            if (share1.length() == 0)
                                share1 = getString(R.string.listening_to, ActivityUtils.getActivityTitle(this, currentIndex));

                            intent = new Intent(Intent.ACTION_SEND);
                            intent.setType("text/plain");
                            intent.putExtra(Intent.EXTRA_TEXT, share1);
                        }
                        else {
                            Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                        }
                    }
                    else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }

                    if (null != intent) {
                        startActivity(intent);
                    }
                }
                break;

            // Download, then play. A PendingIntent for AudioService PLAY carries the track index,
            // playlist id, manager action prefix, optional title and a nested PendingIntent that
            // reloads the playlist file; the cache service receives it to fire once the download
            // completes.
            case CONTEXT_MENU_GROUP_AUDIO_DOWNLOAD_AND_PLAY:
                if (null != playlist) {
                    AudioItem entry = playlist.getItem(position);
                    if (null != entry && entry.isDownloadable() && !entry.type.isLiveStream()) {
                        int requestCode;
                        // Each PendingIntent gets a fresh code from RequestCodes.next().
                        // PendingIntents that differ only in extras would otherwise match an
                        // existing one, and with flags 0 that existing one, with its old extras,
                        // would be returned.
                        requestCode = RequestCodes.next();

                        Playlist cachePlaylist;
                        cachePlaylist = playlist;
                        String mediaTitle = entry.title;

                        Intent playIntent;
                        playIntent = new Intent("com.mivorio.dev468896.app500418.audio.action.PLAY", null, this, AudioService.class);
                        playIntent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", position);
                        playIntent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 0);
                        if (null != cachePlaylist)
                            playIntent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYLIST_ID", cachePlaylist.id);
                        playIntent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYLIST_MANAGER_PREFIX", Audio409655_PlaylistManager.getActionPrefix());
                        if (!(mediaTitle == null || mediaTitle.isEmpty())) {
                            playIntent.putExtra("com.mivorio.dev468896.app500418.extra.TITLE", mediaTitle);
                        }

                        Intent loadPlaylistIntent;
                        loadPlaylistIntent = Audio409655_PlaylistManager.createLoadIntent(this, "Audio409655_playlist.json");
                        PendingIntent loadPlaylistPendingIntent = PendingIntent.getService(this, RequestCodes.next(), loadPlaylistIntent, 0);
                        playIntent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYLIST_LOAD_INTENT", loadPlaylistPendingIntent);

                        PendingIntent pendingIntent = PendingIntent.getService(this, requestCode, playIntent, 0);
                        if (null != pendingIntent) {
                            // A bound cache service takes the request directly; otherwise the
                            // service is started with the same data in a DOWNLOAD intent.
                            if (null != audioCacheService)
                                audioCacheService.download(entry.uri, false, true, pendingIntent);
                            else {
                                intent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", entry.uri);
                                intent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY", true);
                                intent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY_INTENT", pendingIntent);
                                startService(intent);
                            }

                            getEventKey();
                            getString(R.string.Audio409655_activity_title);
                        }
                        else {
                            Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
                        }
                    }
                }
                break;

            // Plain download with no auto-play; the same fallback to a started service applies
            // when the cache is not bound.
            case CONTEXT_MENU_GROUP_AUDIO_DOWNLOAD:
                if (null != playlist) {
                    AudioItem entry = playlist.getItem(position);
                    if (null != entry && entry.isDownloadable() && !entry.type.isLiveStream()) {
                        if (null != audioCacheService) {
                            audioCacheService.download(entry.uri, false);
                        }
                        else {
                            intent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                            intent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", entry.uri);
                            intent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY", false);
                            startService(intent);
                        }
                    }
                }
                break;

            case CONTEXT_MENU_GROUP_AUDIO_CANCEL_DOWNLOAD:
                // Cancelling needs the bound cache service; there is no intent fallback.
                if (null != playlist && null != audioCacheService) {
                    AudioItem entry = playlist.getItem(position);
                    if (null != entry) {
                        audioCacheService.cancelDownload(entry.uri);
                    }
                }
                break;

            // Both play groups behave the same: play the row through playTrack.
            case CONTEXT_MENU_GROUP_AUDIO_PLAY_FROM_INTERNET:
            case CONTEXT_MENU_GROUP_AUDIO_PLAY:
                playTrack(position);

                getEventKey();
                getString(R.string.Audio409655_activity_title);
                break;

            case CONTEXT_MENU_GROUP_AUDIO_PAUSE:
                // Acts only on the row that is the current track of the playlist the service
                // holds.
                if (null != audioService && null != playlist && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
                    audioService.playerType = 0;
                    audioService.setAutoPlay(false);
                    intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                    startService(intent);
                }
                break;

            case CONTEXT_MENU_GROUP_AUDIO_STOP:
                if (null != audioService && null != playlist && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
                    audioService.playerType = 0;
                    audioService.setAutoPlay(false);
                    intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(intent);
                }
                break;

            // If the row is the service's current track of this playlist, playback seeks to 0 and
            // the cached resume position for its uri is reset. For any other row, only the cached
            // position is reset, which needs the cache service. The list is redrawn only when
            // something was reset.
            case CONTEXT_MENU_GROUP_AUDIO_RESTART:
                if (null != audioService && null != playlist) {
                    boolean handled;

                    handled = false;
                    if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
                        audioService.playerType = 0;
                        audioService.setAutoPlay(false);
                        audioService.seekTo(0);
                        if (null != audioCacheService) {
                            audioCacheService.setPosition(playlist.getUri(position), 0);
                        }
                        handled = true;
                    }
                    else if (null != audioCacheService) {
                        audioCacheService.setPosition(playlist.getUri(position), 0);
                        handled = true;
                    }

                    if (handled) {
                        RecyclerView.Adapter adapter;
                        adapter = recyclerView.getAdapter();
                        if (null != adapter) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
                break;

            // Deletes the cached download, through the bound cache when available or else through
            // a started DELETE intent.
            case CONTEXT_MENU_GROUP_AUDIO_DELETE_DOWNLOAD:
                if (null != playlist) {
                    AudioItem entry = playlist.getItem(position);
                    if (null != entry) {
                        if (null != audioCacheService) {
                            audioCacheService.delete(entry.uri);
                        }
                        else {
                            intent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                            intent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", entry.uri);
                            startService(intent);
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
     * Sets up the controls and list, restores the dialog and title state, reads any auto-play
     * request, and then either builds the playlist from the resource arrays or asks the playlist
     * manager for it. Services are not bound here; onStart does that.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        localBroadcastManager = LocalBroadcastManager.getInstance(this);
        setActivityTitle(R.string.Audio409655_activity_title);

        ViewStub controlsStub;
        // With NO_ID as the inflated id, the inflated root keeps the id from its own layout. If
        // inflation returns null, the stub is hidden.
        controlsStub = (ViewStub)findViewById(R.id.music_controls);
        if (null != controlsStub) {
            controlsStub.setLayoutResource(R.layout.music_controls);
            controlsStub.setInflatedId(View.NO_ID);
            if (controlsStub.inflate() == null) {
                controlsStub.setVisibility(View.GONE);
            }
        }

        // All six control buttons share this activity's onClick, which tells them apart by view
        // id.
        if (null == playButton) {
            playButton = (ImageButton)findViewById(R.id.play);
        }
        if (null != playButton) {
            playButton.setOnClickListener(this);
        }

        if (null == pauseButton) {
            pauseButton = (ImageButton)findViewById(R.id.pause);
        }
        if (null != pauseButton) {
            pauseButton.setOnClickListener(this);
        }

        ImageButton view;
        view = (ImageButton)findViewById(R.id.prev);
        if (null != view) {
            view.setOnClickListener(this);
        }
        view = (ImageButton)findViewById(R.id.next);
        if (null != view) {
            view.setOnClickListener(this);
        }

        view = (ImageButton)findViewById(R.id.indicator_shuffle);
        if (null != view) {
            view.setOnClickListener(this);
        }
        view = (ImageButton)findViewById(R.id.indicator_repeat);
        if (view != null) {
            view.setOnClickListener(this);
        }

        recyclerView = (RecyclerView)findViewById(R.id.recycler);
        recyclerView.setHasFixedSize(true);

        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        // isRotating is true when an info fetch was in flight at save time; together with
        // showingTrackInfo it makes the playlist load use a max age of 0.
        boolean isRotating = false;
        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            // These keys must match the ones written in onSaveInstanceState.
            lastBadHtml = savedInstanceState.getString("LastBad7Html");
            gettingTrackInfoItem = savedInstanceState.getParcelable("GettingTrackInfo");
            isRotating = gettingTrackInfoItem != null;

            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            statusText = savedInstanceState.getString("StatusText");
            if (null != statusText) {
                setTrackTitle(statusText);
            }
            startProgressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }

        Intent intent;
        intent = getIntent();
        // The auto-play extra is read only on a fresh launch, so recreating the activity does not
        // play the track again.
        if ((null != intent) && (null == savedInstanceState)) {
            autoPlayTrack = intent.getIntExtra("AutoPlayTrack", -1);
            intent.getBooleanExtra("fromNotification", false);
        }

        pendingAutoPlay = false;
        // If the manager is idle, an expandable playlist is loaded from its saved file, and any
        // other playlist is built from the arrays and shown at once. If the manager is busy, its
        // pending broadcast will supply the playlist, so only the refresh state is set up here.
        if (!Audio409655_PlaylistManager.isLoadingOrExpanding(this)) {
            playlistExpandable = Playlist.isExpandable(this, R.array.Audio409655_track_types, R.array.Audio409655_track_files);
            if (playlistExpandable) {
                long maxAge;

                needRefreshAction = true;

                // 0 when recreating with info state; otherwise 24 * 3600 * 1000 = 86,400,000 ms,
                // the same value onRestart passes.
                maxAge = isRotating || showingTrackInfo ? 0 : 24 * 3600 * 1000;
                loadPlaylist(maxAge);
            }
            else {
                Playlist.PlaylistExpander expander;
                expander = new Playlist.PlaylistExpander(this);
                expander.id = "Audio409655/playlist_52";
                expander = expander.addTracks(this, R.array.Audio409655_track_files, R.array.Audio409655_track_titles, R.array.Audio409655_track_descriptions, R.array.Audio409655_track_types);
                expander.source = Playlist.PlaylistSource.AUTOMATIC;
                expander.shuffleMode = resolveShuffleMode();
                expander.repeatMode = resolveRepeatMode();
                expander.activityClassName = getClass().getName();
                playlist = expander.build();

                refreshPlaylistView();
            }
        }
        else {
            // After recreation, expandability and the refresh flag were restored from the bundle,
            // so they are recomputed only on a fresh launch.
            if (null == savedInstanceState) {
                playlistExpandable = Playlist.isExpandable(this, R.array.Audio409655_track_types, R.array.Audio409655_track_files);
                needRefreshAction = playlistExpandable;
            }
            if (Audio409655_PlaylistManager.isExpanding(this)) {
                toggleRefreshAnimation();
            }
        }

        // Volume keys adjust the music stream while this activity is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        AdLoader.loadBanner(this, (LinearLayout)findViewById(R.id.contentAdLayout));
        Display display;
        display = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if (null != display) {
            displayRotation = display.getRotation();
        }

        // -1 asks for the accent color derived from the toolbar theme.
        applyThemeColors(-1);
    }

    /**
     * Builds the two managed dialogs. Closing the info dialog with OK or by cancelling clears
     * showingTrackInfo, so it is not reopened after recreation. Cancelling the progress dialog
     * cancels the running fetch and removes the dialog, so the next showDialog builds a fresh one.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;

        switch (id) {
            case DIALOG_SHOW_TRACK_INFO: {
                View view;
                LayoutInflater inflater = LayoutInflater.from(this);
                view = inflater.inflate(R.layout.audio_track_info, null);
                trackInfoView = view;

                dialog = new AlertDialog.Builder(this)
                    .setCancelable(true)
                    .setView(view)
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            showingTrackInfo = false;
                        }
                    })
                    .setOnCancelListener(new DialogInterface.OnCancelListener() {
                        public void onCancel(DialogInterface dialog) {
                            showingTrackInfo = false;
                        }
                    })
                    .create();
                break;
            }

            case DIALOG_GET_TRACK_INFO: {
                ProgressDialog progressDialog = new ProgressDialog(this);
                dialog = progressDialog;
                progressDialog.setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);

                progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    public void onCancel(DialogInterface dialog) {
                        // Without a running task the cancel does nothing extra and
                        // gettingTrackInfoItem stays set.
                        if (trackInfoTask != null) {
                            trackInfoTask.cancel(true);
                            trackInfoTask = null;
                            gettingTrackInfoItem = null;
                            removeDialog(DIALOG_GET_TRACK_INFO);
                        }
                    }
                });
                break;
            }
            default: {
                dialog = super.onCreateDialog(id);
                break;
            }
        }
        return dialog;
    }

    /**
     * Pins the share item as an always-visible action with an icon, or removes it when sharing is
     * off. The refresh item is kept only when needRefreshAction is set, and a progress start
     * requested before the menu existed is replayed here.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuItem shareItem;

        MenuInflater inflater;
        inflater = getMenuInflater();
        inflater.inflate(R.menu.audio_list_options_menu, menu);

        if (shareActionEnabled) {
            shareItem = menu.findItem(R.id.share);
            if (null != shareItem) {
                shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                if (null != shareItem) {
                    shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    shareItem.setIcon(R.drawable.ic_share_black_24dp);
                }
            }
        }
        else {
            menu.removeItem(R.id.share);
        }

        if (needRefreshAction) {
            refreshMenuItem = menu.findItem(R.id.refresh);

            if (startProgressWhenReady) {
                toggleRefreshAnimation();
            }
        }
        else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }

        // Returns the result of the superclass's createOptionsMenu helper, which receives the
        // inflater and menu.
        return super.createOptionsMenu(inflater, menu);
    }

    /**
     * Cancels any info fetch and stops the blinker; the service reference is dropped here, while
     * unbinding already happened in onStop.
     */
    @Override
    public void onDestroy() {
        if (null != trackInfoTask) {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }
        gettingTrackInfoItem = null;
        audioService = null;
        if (null != blinker) {
            blinker.stop();
        }
        super.onDestroy();
    }

    /**
     * Refresh saves the scroll position and re-expands the playlist. Stop and share are always
     * handled. The two shuffle items leave handled false, so after setting the mode the item also
     * goes to the superclass. The repeat items count as handled only when a playlist exists.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;

        handled = false;
        switch (item.getItemId()) {
            case R.id.refresh:
                saveListScroll();
                expandPlaylist();
                getEventKey();
                getString(R.string.Audio409655_activity_title);
                handled = true;
                break;
            case R.id.goto_current_track:
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                handled = true;
                break;
            case R.id.stop:
                if (null != audioService) {
                    Intent intent;

                    intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(intent);
                }
                handled = true;
                break;

            case R.id.shuffle_mode_off:
                setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, null);
                break;

            case R.id.shuffle_mode_on:
                setShuffleMode(Playlist.ShuffleMode.SHUFFLE, null);
                break;

            case R.id.repeat_mode_off:
                if (null != playlist) {
                    handled = true;
                    setRepeatMode(Playlist.RepeatMode.OFF, null);
                }
                break;

            case R.id.repeat_mode_single:
                if (null != playlist) {
                    handled = true;
                    setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
                }
                break;

            case R.id.repeat_mode_all:
                if (null != playlist) {
                    handled = true;
                    setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
                }
                break;

            case R.id.share:
                AudioItem audioItem = null;
                String share;
                share = "";
                // Prefers the service's now-playing text while it is prepared, unless that text is
                // the no_track placeholder. The item's uri is appended for remote items, with a
                // space if text is already present.
                if (audioService != null && audioService.isPrepared()) {
                    String status = audioService.getNowPlayingText();
                    if (status != null && status.length() > 0 && !status.equals(getString(R.string.no_track)))
                        share = getString(R.string.listening_to, status);
                    audioItem = audioService.getCurrentItem();

                    if (audioItem != null && audioItem.isRemote())
                        if (share.length() > 0)
                            share += " " + audioItem.uri;
                        else
                            share += audioItem.uri;
                }
                else {
                    // Without a prepared service, the text is built from this playlist's current
                    // item, if it has one.
                    if (playlist != null && playlist.getCurrentIndex() != -1) {
                        audioItem = playlist.getCurrentItem();
                        share = buildNowPlayingText(audioItem);
                    }
                }

                // Last fallback: the activity title wrapped in listening_to.
                if (share.length() == 0)
                    share = getString(R.string.listening_to, ActivityUtils.getActivityTitle(this, currentIndex));

                Intent intent;
                intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, share);

                startActivity(intent);

                handled = true;
                break;
        }

        if (handled) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause()
    {
        super.onPause();

        // The scroll position is saved here so refreshPlaylistView can restore it on the next
        // attach.
        saveListScroll();

        retainingInstance = false;
    }

    /**
     * Runs before every showing of a managed dialog. For the info dialog, it refills each row from
     * the trackInfo fields and shows a row only when its text is non-empty. For the progress
     * dialog, it starts the fetch, so showDialog(DIALOG_GET_TRACK_INFO) alone begins loading,
     * including after recreation.
     */
    @Override
    protected void onPrepareDialog(int id,
        Dialog dialog)
    {
        super.onPrepareDialog(id, dialog);

        switch (id) {
            case DIALOG_SHOW_TRACK_INFO:
                if (showingTrackInfo && trackInfoView != null) {
                    View view;
                    TextView textView;

                    textView = (TextView)trackInfoView.findViewById(R.id.title_text);
                    if (null != textView) {
                        // An empty title shows the track_has_no_title string instead.
                        textView.setText(trackInfoTitle != null && trackInfoTitle.length() > 0 ? trackInfoTitle : getString(R.string.track_has_no_title));
                    }

                    view = trackInfoView.findViewById(R.id.artist_heading);
                    View divider = trackInfoView.findViewById(R.id.artist_line);
                    TextView artistView = (TextView)trackInfoView.findViewById(R.id.artist_text);
                    if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                        if (null != view) {
                            view.setVisibility(View.VISIBLE);
                        }
                        if (null != divider) {
                            divider.setVisibility(View.VISIBLE);
                        }
                        if (null != artistView) {
                            artistView.setText(trackInfoArtist);
                            artistView.setVisibility(View.VISIBLE);
                        }
                    }
                    else {
                        if (null != view) {
                            view.setVisibility(View.GONE);
                        }
                        if (null != divider) {
                            divider.setVisibility(View.GONE);
                        }
                        if (null != artistView) {
                            artistView.setVisibility(View.GONE);
                        }
                    }

                    // The variable artistView is reused for the album, year and stream-status text
                    // views below.
                    view = trackInfoView.findViewById(R.id.album_heading);
                    divider = trackInfoView.findViewById(R.id.album_line);
                    artistView = (TextView)trackInfoView.findViewById(R.id.album_text);
                    if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                        if (null != view) {
                            view.setVisibility(View.VISIBLE);
                        }
                        if (null != divider) {
                            divider.setVisibility(View.VISIBLE);
                        }
                        if (null != artistView) {
                            artistView.setText(trackInfoAlbum);
                            artistView.setVisibility(View.VISIBLE);
                        }
                    }
                    else {
                        if (null != view) {
                            view.setVisibility(View.GONE);
                        }
                        if (null != divider) {
                            divider.setVisibility(View.GONE);
                        }
                        if (null != artistView) {
                            artistView.setVisibility(View.GONE);
                        }
                    }

                    view = trackInfoView.findViewById(R.id.year_heading);
                    divider = trackInfoView.findViewById(R.id.year_line);
                    artistView = (TextView)trackInfoView.findViewById(R.id.year_text);
                    if (trackInfoYear != null && trackInfoYear.length() > 0) {
                        if (null != view) {
                            view.setVisibility(View.VISIBLE);
                        }
                        if (null != divider) {
                            divider.setVisibility(View.VISIBLE);
                        }
                        if (null != artistView) {
                            artistView.setText(trackInfoYear);
                            artistView.setVisibility(View.VISIBLE);
                        }
                    }
                    else {
                        if (null != view) {
                            view.setVisibility(View.GONE);
                        }
                        if (null != divider) {
                            divider.setVisibility(View.GONE);
                        }
                        if (null != artistView) {
                            artistView.setVisibility(View.GONE);
                        }
                    }

                    view = trackInfoView.findViewById(R.id.shoutcast_heading);
                    divider = trackInfoView.findViewById(R.id.shoutcast_line);
                    artistView = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
                    if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                        if (null != view) {
                            view.setVisibility(View.VISIBLE);
                        }
                        if (null != divider) {
                            divider.setVisibility(View.VISIBLE);
                        }
                        if (null != artistView) {
                            artistView.setText(trackInfoShoutcast);
                            artistView.setVisibility(View.VISIBLE);
                        }

                    }
                    else {
                        if (null != view) {
                            view.setVisibility(View.GONE);
                        }
                        if (null != divider) {
                            divider.setVisibility(View.GONE);
                        }
                        if (null != artistView) {
                            artistView.setVisibility(View.GONE);
                        }
                    }

                    view = trackInfoView.findViewById(R.id.description_heading);
                    divider = trackInfoView.findViewById(R.id.description_line);
                    final TextView descriptionView;
                    descriptionView = (TextView)trackInfoView.findViewById(R.id.description_text);
                    if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                        if (null != view) {
                            view.setVisibility(View.VISIBLE);
                        }
                        if (null != divider) {
                            divider.setVisibility(View.VISIBLE);
                        }
                        if (null != descriptionView) {
                            descriptionView.setText(trackInfoDescription);
                            descriptionView.setVisibility(View.VISIBLE);

                            final ScrollView scrollView;
                            scrollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
                            if (null != scrollView) {
                                // Posted so the scroll runs after the dialog's views have been
                                // laid out; otherwise the saved offset could not be reached.
                                scrollView.post(new Runnable() {
                                    public void run() {
                                        scrollView.scrollTo(0, trackInfoScrollY);
                                    }
                                });
                            }
                        }
                    }
                    else {
                        if (null != view) {
                            view.setVisibility(View.GONE);
                        }
                        if (null != divider) {
                            divider.setVisibility(View.GONE);
                        }
                        if (null != descriptionView) {
                            descriptionView.setVisibility(View.GONE);
                        }
                    }
                }
                break;

            case DIALOG_GET_TRACK_INFO: {
                // A null item means there is nothing to fetch; the dialog is removed by a post
                // instead of during this callback.
                final AudioItem item = gettingTrackInfoItem;
                if (null == item) {
                    if (null != handler) {
                        // Something has gone wrong. Dismiss the progress dialog.
                        handler.post(new Runnable() {
                            public void run() {
                                removeDialog(DIALOG_GET_TRACK_INFO);
                            }
                        });
                    }
                    break;
                }

                // Live streams fetch their status page unless the uri is the last one that
                // returned nothing; in that case, title-only info is shown at once.
                if (item.type.isLiveStream()) {
                    if (isDifferentFromLastBad(item.uri)) {
                        gettingTrackInfoItem = item;
                        Downloader.DownloadListener2 completionListener;
                        completionListener = new Downloader.DownloadListener2() {
                            // The callback hops onto the UI thread through the handler before it
                            // touches dialogs or fields.
                            public void onDownloadComplete(
                                final DownloadResult result)
                            {
                                trackInfoTask = null;
                                if (null == handler)
                                    return;

                                handler.post(new Runnable() {
                                    public void run() {
                                        // An empty result (no status page) records the uri in
                                        // lastBadHtml so the next request skips the fetch. The
                                        // dialog still opens with title-only info.
                                        if (result == DownloadResult.empty()) {
                                            gettingTrackInfoItem = null;
                                            lastBadHtml = item.uri;
                                        }

                                        removeDialog(DIALOG_GET_TRACK_INFO);
                                        showTrackInfo(item, result);
                                    }
                                });
                            }
                        };

                        Downloader downloader;
                        downloader = new Downloader(completionListener);
                        trackInfoTask = downloader;
                        downloader.execute(new String[]{item.uri});
                    }
                    else {
                        showTrackInfo(item, DownloadResult.empty());
                    }
                }
                else {
                    // Other tracks read their tags: assets through a file descriptor, and anything
                    // else through the uri.
                    gettingTrackInfoItem = item;
                    MetadataListener completionListener;
                    completionListener = new MetadataListener() {
                        public void onMetadataLoaded(
                            final TrackInfo result)
                        {
                            trackInfoTask = null;
                            if (null == handler)
                                return;

                            handler.post(new Runnable() {
                                public void run() {
                                    removeDialog(DIALOG_GET_TRACK_INFO);
                                    // A null result only removes the progress dialog; no info
                                    // dialog opens and gettingTrackInfoItem stays set.
                                    if (result != null) {
                                        gettingTrackInfoItem = null;
                                        // File tags carry no stream status: title and description
                                        // come from the item, artist, album and year from the tags.
                                        fillTrackInfo(item, DownloadResult.empty());
                                        trackInfoArtist = result.artist;
                                        trackInfoAlbum = result.album;
                                        trackInfoYear = result.year;
                                        trackInfoScrollY = 0;
                                        showingTrackInfo = true;
                                        showDialog(DIALOG_SHOW_TRACK_INFO);
                                    }
                                }
                            });
                        }
                    };

                    if (item.isAsset()) {
                        AssetInfoTask assetInfoTask = new AssetInfoTask(completionListener);
                        trackInfoTask = assetInfoTask;
                        try {
                            String loadUri = item.uri;
                            String folder;
                            folder = playlist != null ? playlist.folder : null;
                            // A non-empty playlist folder is prefixed to the asset path. Example:
                            // folder "music" and uri "a.mp3" open "music/a.mp3".
                            if (folder != null && !"".equals(folder)) {
                                loadUri = folder + "/" + loadUri;
                            }

                            AssetFileDescriptor fd;
                            fd = getAssets().openFd(loadUri);
                            assetInfoTask.execute(new AssetFileDescriptor[]{fd});
                        } catch (IOException ex) {
                            ex.printStackTrace();
                            trackInfoTask = null;
                            gettingTrackInfoItem = null;
                            if (handler != null) {
                                handler.post(new Runnable() {
                                    public void run() {
                                        showTrackInfo(item, DownloadResult.empty());
                                    }
                                });
                            }
                        }
                    }
                    else {
                        MetadataLoadTask metadataLoadTask;
                        metadataLoadTask = new MetadataLoadTask(completionListener);
                        trackInfoTask = metadataLoadTask;
                        metadataLoadTask.execute(new String[]{item.uri});
                    }
                }
                break;
            }
        }
    }

    /**
     * Checks the submenu entries matching the stored shuffle and repeat modes each time the menu
     * opens.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem shuffleMenu = menu.findItem(R.id.shuffle_mode);
        if (shuffleMenu != null) {
            SubMenu shuffleSubMenu;
            shuffleSubMenu = shuffleMenu.getSubMenu();
            if (null != shuffleSubMenu) {
                MenuItem item;

                int itemID;
                Playlist.ShuffleMode shuffleMode;
                shuffleMode = resolveShuffleMode();
                if (shuffleMode == Playlist.ShuffleMode.SEQUENTIAL)
                    itemID = R.id.shuffle_mode_off;
                else
                    itemID = R.id.shuffle_mode_on;

                item = shuffleSubMenu.findItem(itemID);
                if (null != item) {
                    item.setChecked(true);
                }
            }
        }

        MenuItem repeatMenu = menu.findItem(R.id.repeat_mode);
        if (repeatMenu != null) {
            SubMenu repeatSubMenu;
            repeatSubMenu = repeatMenu.getSubMenu();
            if (null != repeatSubMenu) {
                MenuItem item;

                Playlist.RepeatMode repeatMode;
                repeatMode = resolveRepeatMode();
                // Starts at the OFF entry, so any mode other than ALL_TRACKS and ONE_TRACK checks
                // OFF.
                int itemID = R.id.repeat_mode_off;

                switch (repeatMode) {
                    case ALL_TRACKS:
                        itemID = R.id.repeat_mode_all;
                        break;
                    case ONE_TRACK:
                        itemID = R.id.repeat_mode_single;
                        break;
                    default:
                        break;
                }

                item = repeatSubMenu.findItem(itemID);
                if (null != item) {
                    item.setChecked(true);
                }
            }
        }

        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Finishes a storage permission request. If the first result is granted, the track stored in
     * pendingTrackIndex is set as the sound chosen by the request code. Pending state is cleared
     * for every request code, including those handed to the superclass.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case REQUEST_CODE_RINGTONE:
                if (grantResults.length > 0 &&
                    grantResults[0] == PackageManager.PERMISSION_GRANTED)
                {
                    setTrackAsSound(pendingTrackIndex, RingtoneManager.TYPE_RINGTONE);
                }
                break;

            case REQUEST_CODE_NOTIFICATION:
                if (grantResults.length > 0 &&
                    grantResults[0] == PackageManager.PERMISSION_GRANTED)
                {
                    setTrackAsSound(pendingTrackIndex, RingtoneManager.TYPE_NOTIFICATION);
                }
                break;

            case REQUEST_CODE_ALARM:
                if (grantResults.length > 0 &&
                    grantResults[0] == PackageManager.PERMISSION_GRANTED)
                {
                    setTrackAsSound(pendingTrackIndex, RingtoneManager.TYPE_ALARM);
                }
                break;

            default: {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
            }
        }

        pendingRingtoneType = -1;
        pendingTrackIndex = -1;
    }

    /**
     * Only for expandable playlists. After the manager's status EXPANDED, the playlist is expanded
     * again; after SAVED, it is reloaded with a one-day max age (86,400,000 ms). Any other status
     * does nothing.
     */
    @Override
    protected void onRestart()
    {
        super.onRestart();

        if (playlistExpandable) {
            AdLoader.reset();

            PlaylistStatus playlistStatus;

            playlistStatus = Audio409655_PlaylistManager.readStatus(this);
            if (playlistStatus == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            }

            else if (playlistStatus == PlaylistStatus.SAVED) {
                loadPlaylist(86400000);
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
        // Cleared again in onPause.
        retainingInstance = true;
        return super.onRetainCustomNonConfigurationInstance();
    }

    /**
     * Saves the dialog and title state under the keys onCreate reads back. The item being fetched
     * is stored only while non-null.
     */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);

        if (gettingTrackInfoItem != null) {
            savedInstanceState.putParcelable("GettingTrackInfo", gettingTrackInfoItem);
        }

        savedInstanceState.putString("LastBad7Html", lastBadHtml);
        savedInstanceState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        if (showingTrackInfo) {
            if (null != trackInfoView) {
                View view;

                view = trackInfoView.findViewById(R.id.scrollview);
                if (null != view) {
                    // The scroll offset is read from the live dialog only while it is showing;
                    // otherwise the trackInfoScrollY field is not written to the bundle.
                    trackInfoScrollY = view.getScrollY();
                    savedInstanceState.putInt("TrackInfoScrollY", trackInfoScrollY);
                }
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
     * Binds the playback service once per start, starts and binds the cache service, registers the
     * three local receivers, and refreshes the controls. onStop undoes all of these.
     */
    @Override
    public void onStart() {
        Intent intent;

        super.onStart();

        playerType = PodcastPreferences.getPlayerType(this);

        // bindRequested stops a second bind when playTrack already issued one that has not
        // connected yet.
        if (!serviceBound && (false == bindRequested)) {
            bindRequested = true;
            intent = new Intent("com.mivorio.dev468896.app500418.audio.action.START", null, this, AudioService.class);
            intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 0);
            bindService(intent, playbackConnection, Context.BIND_AUTO_CREATE);
        }

        if (!cacheBound) {
            intent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.START", null, getApplicationContext(), AudioCacheService.class);
            // Started as well as bound, so downloads go on after onStop unbinds it.
            startService(intent);
            bindService(intent, cacheConnection, Context.BIND_AUTO_CREATE);
        }

        if (null == audioServiceReceiver) {
            IntentFilter intentFilter;

            // Service broadcasts: state, now-playing text, position, track change and error, all
            // handled by AudioServiceReceiver.
            intentFilter = new IntentFilter("com.mivorio.dev468896.app500418.broadcast.STATE_CHANGED");
            intentFilter.addAction("com.mivorio.dev468896.app500418.broadcast.NOW_PLAYING_TEXT_CHANGED");
            intentFilter.addAction("com.mivorio.dev468896.app500418.broadcast.POSITION_CHANGED");
            intentFilter.addAction("com.mivorio.dev468896.app500418.broadcast.TRACK_CHANGED");
            intentFilter.addAction("com.mivorio.dev468896.app500418.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);

            audioServiceReceiver = new AudioServiceReceiver();
            if (null != audioServiceReceiver) {
                localBroadcastManager.registerReceiver(audioServiceReceiver, intentFilter);
            }
        }

        if (null == setRingtoneReceiver) {
            IntentFilter intentFilter;

            // Result broadcasts from SetRingtoneService.
            intentFilter = new IntentFilter("com.mivorio.dev468896.app500418.SetRingtoneService.RINGTONE_SET");
            intentFilter.addAction("com.mivorio.dev468896.app500418.SetRingtoneService.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);

            setRingtoneReceiver = new SetRingtoneReceiver();
            if (null != setRingtoneReceiver) {
                localBroadcastManager.registerReceiver(setRingtoneReceiver, intentFilter);
            }
        }

        if (null == playlistManagerReceiver) {
            IntentFilter filter;
            // Playlist manager results: loaded, not loaded, saved, expanded and error.
            filter = new IntentFilter("com.mivorio.dev468896.app500418.Audio409655.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.mivorio.dev468896.app500418.Audio409655.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.mivorio.dev468896.app500418.Audio409655.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.mivorio.dev468896.app500418.Audio409655.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.mivorio.dev468896.app500418.Audio409655.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            playlistManagerReceiver = new PlaylistManagerReceiver();
            if (null != playlistManagerReceiver) {
                localBroadcastManager.registerReceiver(playlistManagerReceiver, filter);
            }
        }

        // Reached on every start, so the controls also reset when the service binds later or not
        // at all.
        updatePlaybackUi();
    }

    /**
     * Saves an expandable playlist unless the manager is already saving or expanding. It then
     * cancels the sync pass, unbinds both services (releasing the cache first), unregisters the
     * receivers, drops cached views and stops the refresh progress.
     */
    @Override
    public void onStop() {
        super.onStop();

        if (playlistExpandable) {
            if (!Audio409655_PlaylistManager.isSavingOrExpanding(this)) {
                savePlaylist();
            }
        }

        if (null != syncTask) {
            syncTask.cancel(true);
            syncTask = null;
        }

        if (serviceBound) {
            unbindService(playbackConnection);

            // Clearing bindRequested as well lets the next onStart bind again.
            serviceBound = false;
            bindRequested = false;
        }

        if (cacheBound) {
            // AudioCacheService.release runs before the unbind.
            AudioCacheService.release(this, audioCacheService);
            unbindService(cacheConnection);
            cacheBound = false;
            audioCacheService = null;
        }

        if (null != audioServiceReceiver) {
            localBroadcastManager.unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }

        if (null != setRingtoneReceiver) {
            localBroadcastManager.unregisterReceiver(setRingtoneReceiver);
            setRingtoneReceiver = null;
        }

        if (null != playlistManagerReceiver) {
            localBroadcastManager.unregisterReceiver(playlistManagerReceiver);
            playlistManagerReceiver = null;
        }

        // Nulled so they are looked up again after the activity returns.
        trackTitleView = null;
        seekBar = null;

        stopRefreshAnimation();
    }

    @Override
    protected void onUserLeaveHint() {
    }

	// #########################################################################
    // Inner classes
    // #########################################################################

    public class AudioCacheServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context,
                              Intent intent)
        {
        }
    }

    /**
     * Ignores every service broadcast unless the service holds this playlist. State changes update
     * buttons, time, title and blinker, then redraw the rows; position, text and error broadcasts
     * update only their own views.
     */
    public class AudioServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context,
            Intent intent)
        {
            String action;

            action = intent.getAction();
            if (!isPlayingThisPlaylist())
                return;

            if ("com.mivorio.dev468896.app500418.broadcast.STATE_CHANGED".equals(action)) {
                String state = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.STATE");
                intent.getIntExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 0);
                // valueOf throws if the STATE extra is missing or names no PlaybackState.
                switch (AudioService.PlaybackState.valueOf(state)) {
                case Preparing:
                    if (audioService != null) {
                        setTrackTitle(audioService.getNowPlayingText());
                    }
                    setPlayPauseVisible(true);
                    showCurrentTimeAndStopBlink();
                    if (null != seekBar) {
                        seekBar.setProgress(0);
                    }
                    setCurrentTime("0:00");
                    break;
                case Stopped:
                    if (null == seekBar) {
                        seekBar = (SeekBar)findViewById(R.id.seekbar);
                    }
                    if (null != seekBar) {
                        seekBar.setProgress(0);
                    }
                    setCurrentTime("0:00");
                    setPlayPauseVisible(false);
                    showCurrentTimeAndStopBlink();
                    // After a stop, a real title is blanked, while the no_track placeholder is
                    // kept.
                    if (null != statusText && !statusText.equals(getString(R.string.no_track)))
                        setTrackTitle("");
                    break;
                case Playing:
                    updatePlaybackUi();

                    setPlayPauseVisible(true);
                    showCurrentTimeAndStopBlink();
                    break;
                case Paused:
                    setPlayPauseVisible(false);
                    if (null != blinker) {
                        blinker.start();
                    }
                    break;

                default:
                    break;
                }

                RecyclerView.Adapter adapter;
                adapter = recyclerView.getAdapter();
                if (null != adapter) {
                    adapter.notifyDataSetChanged();
                }
            }
            else if ("com.mivorio.dev468896.app500418.broadcast.POSITION_CHANGED".equals(action)) {
                // Position updates are dropped while the seek bar is not cached, for example after
                // onStop.
                if (null != seekBar) {
                    int position;

                    position = intent.getIntExtra("com.mivorio.dev468896.app500418.extra.SEEK_POSITION", 0);
                    seekBar.setProgress(position);
                    setCurrentTime(FormatUtils.formatMilliseconds(position));
                }
            }
            else if ("com.mivorio.dev468896.app500418.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String nowPlayingText;

                nowPlayingText = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.NOW_PLAYING_TEXT");
                // Empty or missing text becomes the no_track placeholder. Non-empty text is
                // blanked when the service is stopped and the title shows a real track, matching
                // the Stopped branch above.
                if (nowPlayingText != null && nowPlayingText.length() != 0) {
                    if (audioService != null && audioService.getState() == AudioService.PlaybackState.Stopped
                        && statusText != null && !statusText.equals(getString(R.string.no_track)))
                    {
                        nowPlayingText = "";
                    }
                }
                else
                    nowPlayingText = getString(R.string.no_track);

                setTrackTitle(nowPlayingText);
            }
            else if ("com.mivorio.dev468896.app500418.broadcast.TRACK_CHANGED".equals(action)) {
            }
            else if ("com.mivorio.dev468896.app500418.broadcast.ERROR".equals(action)) {
                String errorMessage;

                errorMessage = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.ERROR_MESSAGE");
                // Errors replace the title text; a missing message leaves the title unchanged.
                if (null != errorMessage)
                    setTrackTitle(errorMessage);
            }
        }
    }

    /**
     * Reconciles cache entries with files on disk and with what the service is playing, then
     * redraws the list if anything changed. doInBackground reads the activity's playlist and
     * service fields from a background thread.
     */
    final class SyncCacheTask extends AsyncTask {
        Audio409655 activity = Audio409655.this;

        @Override
        protected final void onCancelled() {
        }

        /**
         * Returns Boolean true when any cache entry changed. It only runs with both a playlist and
         * a cache service, and checks for cancellation before each item.
         */
        @Override
        protected final Object doInBackground(Object[] params) {
            final AudioCacheService cache = activity.audioCacheService;
            boolean result = false;

            if (null != activity.playlist && cache != null) {
                boolean storageAvailable = StorageUtils.isCacheAllowed();
                boolean downloadAllowed = StorageUtils.isStreamAllowed();

                final AudioService audioService = activity.audioService;
                if (audioService != null) {
                    boolean playlistIsPlaying;
                    AudioItem currentItem;

                    // When the service holds another playlist, items are compared with
                    // AudioItem.empty(), so no item counts as current.
                    playlistIsPlaying = activity.playlist.isSamePlaylist(audioService.getPlaylist());
                    if (playlistIsPlaying)
                        currentItem = audioService.getCurrentItem();
                    else
                        currentItem = AudioItem.empty();

                    int count = activity.playlist.size();
                    for (int i = 0; i < count && isCancelled() == false; i++) {
                        AudioItem item = activity.playlist.getItem(i);
                        if (null == item) {
                            continue;
                        }
                        String from = item.uri;
                        boolean audioIsPlaying = item.isSameAs(currentItem);

                        if (cache.contains(from)) {
                            CacheItem cacheItem = cache.getCacheItem(from);
                            // An entry flagged downloaded loses the flag when caching is not
                            // allowed or its file is missing. An entry with status DOWNLOADED but
                            // no flag gets the flag if the file exists, and otherwise goes back to
                            // NONE.
                            if (cacheItem.downloaded) {
                                if (!(storageAvailable && activity.cacheFileExists(cache, cacheItem.fileName))) {
                                    cache.setDownloaded(from, false);
                                    result = true;
                                }
                            }
                            else if (cacheItem.status == CacheItem.CacheStatus.DOWNLOADED) {
                                boolean fileExists;

                                fileExists = storageAvailable && activity.cacheFileExists(cache, cacheItem.fileName);
                                if (fileExists)
                                    cache.setDownloaded(from, true);
                                else
                                    cache.setStatus(from, CacheItem.CacheStatus.NONE);
                                result = true;
                            }

                            // Status is read from the cacheItem fetched at the top of this
                            // iteration.
                            CacheItem.CacheStatus status = cacheItem.status;
                            // Queued downloads resume only when streaming is allowed and the item
                            // is downloadable and not a live stream.
                            if (downloadAllowed && status == CacheItem.CacheStatus.QUEUED) {
                                if (item.isDownloadable() && !item.type.isLiveStream()) {
                                    cache.download(item.uri, false);
                                }
                            }
                            else if (status == CacheItem.CacheStatus.PLAYING || status == CacheItem.CacheStatus.STREAMING) {
                                if (!playlistIsPlaying || !audioIsPlaying) {
                                    cache.setStatus(from, CacheItem.CacheStatus.STOPPED);
                                    result = true;
                                }
                            }
                        }

                        // Playlist is playing and this is our current item
                        if (playlistIsPlaying && audioIsPlaying) {
                            CacheItem.CacheStatus newStatus;

                            if (audioService.isPlaying()) {
                                if (audioService.isStreaming())
                                    newStatus = CacheItem.CacheStatus.STREAMING;
                                else
                                    newStatus = CacheItem.CacheStatus.PLAYING;
                            }
                            else if (audioService.isPaused())
                                newStatus = CacheItem.CacheStatus.PAUSED;
                            else
                                continue;

                            cache.setStatus(from, newStatus);
                            result = true;
                        }
                    }
                }
                else {
                    // Without a service, only file existence is reconciled; playback statuses are
                    // left as they are.
                    int count = activity.playlist.size();
                    for (int i = 0; i < count && isCancelled() == false; i++) {
                        AudioItem item = activity.playlist.getItem(i);
                        if (null == item) {
                            continue;
                        }
                        String from = item.uri;

                        if (cache.contains(from)) {
                            CacheItem cacheItem = cache.getCacheItem(from);
                            if (cacheItem.downloaded) {
                                if (storageAvailable && activity.cacheFileExists(cache, cacheItem.fileName)) {
                                    continue;
                                }
                                cache.setDownloaded(from, false);
                            }
                            else {
                                if (cacheItem.status != CacheItem.CacheStatus.DOWNLOADED) {
                                    continue;
                                }

                                boolean fileExists;

                                fileExists = storageAvailable && activity.cacheFileExists(cache, cacheItem.fileName);
                                if (fileExists)
                                    cache.setDownloaded(from, true);
                                else
                                    cache.setStatus(from, CacheItem.CacheStatus.NONE);
                            }
                            result = true;
                        }
                    }
                }
            }

            return result;
        }

        @Override
        protected final void onPostExecute(Object o) {
            Boolean result;

            result = (Boolean)o;

            // A cancelled task never redraws, and neither does a pass that changed nothing.
            if (!isCancelled() && result) {
                if (null != activity.recyclerView) {
                    RecyclerView.Adapter adapter;

                    adapter = activity.recyclerView.getAdapter();
                    if (null != adapter) {
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        }
    }

    public class SetRingtoneReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context,
            Intent intent)
        {
            String action;

            action = intent.getAction();

            if ("com.mivorio.dev468896.app500418.SetRingtoneService.RINGTONE_SET".equals(action)) {
            }
            else if ("com.mivorio.dev468896.app500418.SetRingtoneService.ERROR".equals(action)) {
            }
        }
    }

    /**
     * LOADED and EXPANDED adopt the manager's playlist with the stored modes, sync it into the
     * service and redraw. LOADED also saves the list again and restarts the blinker for a paused
     * service. NOT_LOADED starts an expansion, and an ERROR with status ERROR_EXPANDING stops the
     * refresh progress.
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context,
            Intent intent)
        {
            String action = intent.getAction();

            if ("com.mivorio.dev468896.app500418.Audio409655.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
                Playlist.RepeatMode repeatMode;
                Playlist.ShuffleMode shuffleMode;
                boolean playingCurrentPlaylist = false;

                if (null != audioService) {
                    Playlist currentPlaylist, newPlaylist;

                    newPlaylist = playlist;
                    currentPlaylist = audioService.getPlaylist();
                    // Computed against the old playlist field, before the replacement below. A
                    // service with no playlist also counts, so it receives the new list too.
                    if (currentPlaylist == null || currentPlaylist.isSamePlaylist(newPlaylist))
                        playingCurrentPlaylist = true;
                }

                repeatMode = resolveRepeatMode();
                shuffleMode = resolveShuffleMode();

                Playlist loadedPlaylist;
                loadedPlaylist = Audio409655_PlaylistManager.getCurrentPlaylist();
                if (null != loadedPlaylist) {
                    playlist = loadedPlaylist;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;

                    syncServicePlaylist(playlist);

                    refreshPlaylistView();

                    updateShuffleIcon(resolveShuffleMode());
                    updateRepeatIcon(resolveRepeatMode());
                    // Writes the loaded playlist back through the manager, now carrying the stored
                    // repeat and shuffle modes.
                    savePlaylist();
                    if (playingCurrentPlaylist) {
                        // Safe to dereference: playingCurrentPlaylist can only be true when
                        // audioService was non-null above.
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 0;
                    }
                    updatePlaybackUi();
                    if (null != audioService) {
                        // see if we should start the blinker
                        if (isPlayingThisPlaylist() && audioService.getState() == AudioService.PlaybackState.Paused) {
                            if (null != blinker) {
                                blinker.start();
                            }
                        }
                    }
                }
            }
            else if ("com.mivorio.dev468896.app500418.Audio409655.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
                // No saved playlist was available, so it is rebuilt from the resource arrays.
                expandPlaylist();
            }
            else if ("com.mivorio.dev468896.app500418.Audio409655.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
                Playlist.RepeatMode repeatMode;
                Playlist.ShuffleMode shuffleMode;
                boolean playingCurrentPlaylist = false;

                if (null != audioService) {
                    Playlist currentPlaylist, newPlaylist;
                    newPlaylist = playlist;
                    currentPlaylist = audioService.getPlaylist();
                    // Same check as the LOADED branch, made before the playlist field is replaced.
                    if (currentPlaylist == null || currentPlaylist.isSamePlaylist(newPlaylist))
                        playingCurrentPlaylist = true;
                }

                repeatMode = resolveRepeatMode();
                shuffleMode = resolveShuffleMode();

                Playlist loadedPlaylist;
                loadedPlaylist = Audio409655_PlaylistManager.getCurrentPlaylist();
                if (null != loadedPlaylist) {
                    playlist = loadedPlaylist;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;

                    syncServicePlaylist(playlist);

                    refreshPlaylistView();
                    updateShuffleIcon(resolveShuffleMode());
                    updateRepeatIcon(resolveRepeatMode());
                    if (playingCurrentPlaylist) {
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 0;
                    }
                }

                // The refresh progress stops whether or not the manager supplied a playlist.
                stopRefreshAnimation();
            }
            else if ("com.mivorio.dev468896.app500418.Audio409655.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
            }
            else if ("com.mivorio.dev468896.app500418.Audio409655.PlaylistManager.broadcast.ERROR".equals(action)) {
                String statusName;
                statusName = intent.getStringExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.STATUS");
                if (null != statusName) {
                    PlaylistStatus playlistStatus;
                    // valueOf throws if the STATUS extra names no PlaylistStatus.
                    playlistStatus = PlaylistStatus.valueOf(statusName);
                    switch (playlistStatus) {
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

	// #########################################################################
    // End Inner classes
    // #########################################################################

	// #########################################################################
    // Static data
    // #########################################################################

    private static final int CONTEXT_MENU_GROUP_AUDIO_INFO = 6;
    /**
     * Context-menu group ids; onContextItemSelected dispatches on them. Download-and-play,
     * download, cancel and delete are passed to AudioCacheService.addCacheActions.
     */
    private static final int CONTEXT_MENU_GROUP_AUDIO_RINGTONE = 1;
    private static final int CONTEXT_MENU_GROUP_AUDIO_NOTIFICATION = 2;
    private static final int CONTEXT_MENU_GROUP_AUDIO_ALARM = 3;
    private static final int CONTEXT_MENU_GROUP_AUDIO_SHARE = 4;
    private static final int CONTEXT_MENU_GROUP_AUDIO_DOWNLOAD_AND_PLAY = 11;
    private static final int CONTEXT_MENU_GROUP_AUDIO_DOWNLOAD = 12;
    private static final int CONTEXT_MENU_GROUP_AUDIO_CANCEL_DOWNLOAD = 13;
    private static final int CONTEXT_MENU_GROUP_AUDIO_PLAY_FROM_INTERNET = 14;
    private static final int CONTEXT_MENU_GROUP_AUDIO_PLAY = 15;
    private static final int CONTEXT_MENU_GROUP_AUDIO_PAUSE = 16;
    private static final int CONTEXT_MENU_GROUP_AUDIO_STOP = 17;
    private static final int CONTEXT_MENU_GROUP_AUDIO_RESTART = 18;
    private static final int CONTEXT_MENU_GROUP_AUDIO_DELETE_DOWNLOAD = 19;
    /**
     * Ids for showDialog, onCreateDialog and onPrepareDialog.
     */
    private static final int DIALOG_SHOW_TRACK_INFO = 2;
    private static final int DIALOG_GET_TRACK_INFO = 3;
    /**
     * Used both as permission request codes and as the key that picks the RingtoneManager type in
     * setTrackAsSound calls.
     */
    private static final int REQUEST_CODE_RINGTONE = 1;
    private static final int REQUEST_CODE_NOTIFICATION = 2;
    private static final int REQUEST_CODE_ALARM = 3;
    /**
     * Request code for the write-settings screen, checked in onActivityResult.
     */
    private static final int REQUEST_CODE_CHANGE_SETTINGS_PERMISSION_ON_RESULT = 50;
    /**
     * Keys in the activity-private preferences written by saveListScroll; only the list index is
     * read back, by restoreListScroll.
     */
    private static final String SHARED_PREFERENCE_LIST_INDEX = "listIndex";
    private static final String SHARED_PREFERENCE_PLAYER_STATE = "playerState";
    private static final String SHARED_PREFERENCE_SAVED_TRACK_INDEX = "currentTrack";

	// #########################################################################
    // End Static data
    // #########################################################################

}
