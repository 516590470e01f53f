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

public class Audio409669 extends MivorioActivity implements View.OnClickListener, PlaylistAdapter2.ItemClickListener, PlaylistAdapter2.ContextMenuListener
{
    private static boolean initialAutoPlay = true;
    /**
     * Static, so every instance of this activity shares one helper; isAdEnabled asks it whether
     * ads are on for a fixed key.
     */
    private static MivorioActivity.AdHelper adHelper = new MivorioActivity.AdHelper();

    protected RecyclerView recyclerView;
    protected LinearLayoutManager layoutManager;
    private Playlist playlist;
    /**
     * Passed to ActivityUtils.getActivityTitle to build the fallback share text when no track text
     * is available; -1 is its starting value.
     */
    int activityIndex = -1;

    /**
     * Set by applyColors from the toolbar text color and painted onto the music controls
     * container.
     */
    private int controlsBackgroundColor;
    /**
     * ARGB values; both colors start as the same mostly opaque white and are replaced by
     * applyControlColors from the theme. primaryColor paints the main controls, accentColor the
     * shuffle and repeat indicators in their off state.
     */
    private int primaryColor = 0xdfffffff;
    private int accentColor = 0xdfffffff;

    private AudioServiceReceiver audioServiceReceiver;
    private SetRingtoneReceiver setRingtoneReceiver;
    private PlaylistManagerReceiver playlistManagerReceiver;
    private LocalBroadcastManager localBroadcastManager;

    /**
     * Copy of the last text given to setTrackTitle, kept even when the title view is missing.
     * Other methods compare it with the no_track string to tell a real title from the empty
     * placeholder, and it is saved across recreation.
     */
    private String statusText;
    /**
     * Started each time the cache service connects and cancelled in onStop, so at most one sync
     * from this activity runs while it is started.
     */
    private Audio409669.CacheSyncTask cacheSyncTask;
    private CacheSnapshot pendingLoader;
    /**
     * Reloaded from PodcastPreferences on every onStart.
     */
    private PlayerType playerType = PlayerType.STREAM;
    /**
     * One Toast is reused by showToast, so a quick second message replaces the text of the first
     * instead of queueing behind it.
     */
    private Toast toast = null;
    /**
     * Created with the activity, so runnables posted from task callbacks run on the thread that
     * built the activity.
     */
    private final Handler handler = new Handler();
    /**
     * Display rotation captured once in onCreate.
     */
    private int displayRotation = -1;

    /**
     * Non-null only while the options menu contains the refresh action; startRefreshAnimation
     * falls back to startProgressWhenReady when it is null.
     */
    private MenuItem refreshMenuItem;
    /**
     * Set when an animation was requested before the menu existed; onCreateOptionsMenu reads it
     * and starts the animation, and it is saved across recreation.
     */
    private boolean startProgressWhenReady;
    /**
     * Decides whether onCreateOptionsMenu keeps the refresh action; it is true only for expandable
     * playlists.
     */
    private boolean needRefreshAction;

    /**
     * Each flag gates both adding its context menu item and acting on it when selected; all start
     * enabled.
     */
    private boolean ringtoneMenuEnabled = true;
    private boolean notificationMenuEnabled = true;
    private boolean alarmMenuEnabled = true;
    private boolean shareMenuEnabled = true;
    private boolean shareOptionEnabled = true;

    private ImageButton playButton;
    private ImageButton pauseButton;
    private SeekBar seekBar;

    private TextView currentTimeView;
    private TextView totalTimeView;
    private TextView trackTitleView;

    /**
     * True when the track resources describe a playlist the manager must expand; it switches
     * onCreate, onRestart and onStop onto the load, expand and save paths.
     */
    private boolean playlistExpandable;
    /**
     * Asks for track 0 to start once the service and playlist are both ready; it is reset to false
     * in onCreate and cleared after one use.
     */
    private boolean resumePending;
    /**
     * True between onRetainCustomNonConfigurationInstance and the next onPause.
     */
    private boolean configChanging;

    /**
     * Visibility the blink timer applies on its next tick; it flips after each tick.
     */
    private boolean blinkVisible = false;
    /**
     * Ringtone request saved while a permission dialog or the write-settings screen is open: the
     * type is 1 ringtone, 2 notification or 3 alarm, and -1 in either field means nothing pending.
     */
    private int pendingRequestType = -1;
    private int pendingTrackIndex = -1;
    /**
     * Track index from the launching intent's AutoPlayTrack extra, played once when the service
     * binds or the playlist arrives; -1 means none.
     */
    private int autoPlayTrackIndex = -1;

    /**
     * Volatile so a write from any thread is seen where isNewHtml reads it; holds the last live
     * stream URI whose page download failed, so the next info request for that URI skips the
     * download.
     */
    volatile String badStreamHtml;
    /**
     * The running metadata or stream task; cancelling dialog 3 or destroying the activity cancels
     * it.
     */
    TrackInfoTask trackInfoTask;
    /**
     * Item whose info is being fetched; non-null means dialog 3 is in progress, and it is saved so
     * a recreated activity can force a fresh playlist load.
     */
    AudioItem trackInfoItem;
    /**
     * Text shown by dialog 2; each field is filled by setTrackInfo, TrackInfoListener or
     * TrackInfoFallback and saved across recreation so the dialog can be rebuilt.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * True while dialog 2 is open; the OK button and cancel clear it, and onPrepareDialog only
     * fills the view when it is set.
     */
    boolean showingTrackInfo;
    /**
     * Vertical scroll of the info dialog, captured in onSaveInstanceState and reapplied in
     * onPrepareDialog after the view is laid out.
     */
    int trackInfoScrollY;
    /**
     * View inflated for dialog 2, reused by onPrepareDialog and onSaveInstanceState.
     */
    private View trackInfoView;

    /**
     * Playback service reached through the binder; null before binding, after onDestroy, and
     * whenever the binder's weak reference has been cleared.
     */
    private AudioService audioService;
    private boolean serviceBound = false;
    /**
     * Set when a bind is requested so onStart does not bind twice before the connection arrives;
     * onStop clears it together with serviceBound.
     */
    private boolean serviceBinding = false;
    /**
     * Once connected, refreshes the controls and reconciles the activity's playlist with the
     * service's, then runs any pending autoplay.
     */
    private ServiceConnection audioServiceConnection = new ServiceConnection()
    {
        @Override
        public final void onServiceConnected(ComponentName componentName, IBinder binder)
        {
            // The binder holds the service through a weak reference, so get() can give null; every
            // later use checks audioService for null.
            audioService = (AudioService) ((WeakBinder) binder).reference.get();
            serviceBound = true;
            // Runs before the playlist is reconciled, so the controls first show whatever the
            // service is already doing.
            updatePlayerUi();

            // If paused in background restart blinker
            if (audioService != null && isPlayingPlaylist() && audioService.getState() == AudioService.PlaybackState.Paused)
            {
                // A track paused while the activity was away gets its time display blinking again.
                if (blinkTimer != null)
                {
                    blinkTimer.start();
                }
            }

            if (playlist != null && audioService != null)
            {
                Playlist servicePlaylist = audioService.getPlaylist();
                // A service playlist with items is kept unless it holds a different track set, in
                // which case neither playlist is changed here; an empty or missing one is replaced
                // by this activity's playlist.
                if (servicePlaylist != null && servicePlaylist.size() != 0)
                {
                    if (playlist.isSamePlaylist(servicePlaylist))
                    {
                        // The service still has the same track set, so use its playlist to keep the playback status
                        playlist = servicePlaylist;
                        // Player type 0 and autoplay off are set every time this activity hands a
                        // playlist to the service, here and in playTrack and the pause, stop and
                        // rewind menu actions.
                        audioService.playerType = 0;
                        audioService.setAutoPlay(false);
                        // Update adapter
                        PlaylistAdapter2 adapter = (PlaylistAdapter2) recyclerView.getAdapter();
                        if (adapter != null)
                        {
                            // The adapter must show the adopted playlist object, otherwise its
                            // rows would not reflect the service's playback state.
                            adapter.setPlaylist(servicePlaylist);
                        }
                    }
                }
                else
                {
                    // First selection, copy to service
                    audioService.setPlaylist(playlist);
                    audioService.playerType = 0;
                    audioService.setAutoPlay(false);
                }

                // A specific autoplay track wins over a plain resume; both are cleared after one
                // use so a later reconnect does not restart playback.
                if (autoPlayTrackIndex >= 0)
                {
                    playTrack(autoPlayTrackIndex);
                    autoPlayTrackIndex = -1;  // Just do it once
                    resumePending = false;
                }
                else if (resumePending)
                {
                    playTrack(0);
                    resumePending = false;  // Just do it once
                }
            }

            // Indicators are painted from the saved preferences, which override the modes carried
            // by either playlist.
            updateShuffleIndicator(getShuffleMode());
            updateRepeatIndicator(getRepeatMode());
        }

        @Override
        public final void onServiceDisconnected(ComponentName componentName)
        {
            // Only the flag is cleared; audioService keeps its last value until onDestroy sets it
            // to null.
            serviceBound = false;
        }
    };

    private AudioCacheService audioCacheService;
    private boolean cacheServiceBound;
    /**
     * Links the cache service to this activity's cache file and starts a sync of cache states
     * against storage and playback.
     */
    private ServiceConnection cacheServiceConnection = new ServiceConnection()
    {
        @Override
        public final void onServiceConnected(ComponentName componentName, IBinder binder)
        {
            audioCacheService = (AudioCacheService) ((WeakBinder) binder).reference.get();
            cacheServiceBound = true;
            // mergeAndDelete runs on the shared cache data file before setCurrentFile switches to
            // this activity's own file, so the sync that follows sees the merged entries.
            audioCacheService.mergeAndDelete("audio_cache.dat");
            audioCacheService.setCurrentFile("Audio409669_cache.dat");
            cacheSyncTask = new CacheSyncTask();
            cacheSyncTask.execute();
        }

        @Override
        public final void onServiceDisconnected(ComponentName componentName)
        {
            cacheServiceBound = false;
            // pendingLoader is only cleared here.
            pendingLoader = null;
        }
    };

    /**
     * Each tick shows or hides the current time view and flips blinkVisible, making the time
     * flash; the tick rate belongs to BlinkTimer, and resetTrackBlink stops it and leaves the view
     * visible.
     */
    private BlinkTimer blinkTimer = new BlinkTimer(new Runnable()
    {
        @Override
        public final void run()
        {
            if (currentTimeView != null)
            {
                currentTimeView.setVisibility(blinkVisible ? View.VISIBLE : View.INVISIBLE);
                blinkVisible = !blinkVisible;
            }
        }
    });

    // Updates the seek bar and current time every second while playing
    private Runnable progressUpdater = new Runnable()
    {
        // Reposts itself only while the service reports playing, so pause or stop ends the loop,
        // and updatePlayerUi starts it again. A position of -1 shows 0:00, and the bar receives
        // -1, which ProgressBar clamps to its minimum.
        @Override
        public final void run()
        {
            if (audioService != null && seekBar != null)
            {
                int position = audioService.getPosition();
                if (position != -1)
                {
                    seekBar.setProgress(position);
                    setCurrentTime(FormatUtils.formatMilliseconds(position));
                }
                else
                {
                    seekBar.setProgress(position);
                    setCurrentTime("0:00");
                }
                if (audioService.isPlaying())
                {
                    seekBar.postDelayed(Audio409669.this.progressUpdater, 1000L);
                }
            }
        }
    };

    /**
     * Returns false only when a TelephonyManager exists and reports PHONE_TYPE_NONE; a missing
     * manager counts as having telephony. The result hides the ringtone menu item and blocks
     * setting a phone ringtone.
     */
    private boolean hasTelephony()
    {
        TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        if (tm != null && tm.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE)
        {
            return false;
        }
        return true;
    }

    /**
     * Storage must be mounted for setAsRingtone to go on.
     */
    private static boolean isExternalStorageMounted()
    {
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state))
        {
            return true;
        }
        return false;
    }

    /**
     * The refresh action may not exist yet when a load starts from onCreate, so the request is
     * recorded and onCreateOptionsMenu starts the animation once the item is found.
     */
    private void startRefreshAnimation()
    {
        if (refreshMenuItem != null)
        {
            MenuItemCompat.expandActionView(refreshMenuItem);
            startProgressWhenReady = false;
        }
        else
        {
            startProgressWhenReady = true;
        }
    }

    /**
     * The pending flag is cleared even without a menu item, so a finished load does not start an
     * animation later.
     */
    private void stopRefreshAnimation()
    {
        if (refreshMenuItem != null)
        {
            MenuItemCompat.collapseActionView(refreshMenuItem);
        }
        startProgressWhenReady = false;
    }

    /**
     * The seek bar is looked up again on every call because onStop clears it; with no seek bar
     * nothing is updated. With a service playing this playlist it shows duration, position and
     * title, otherwise it resets every control to the empty state.
     */
    private void updatePlayerUi()
    {
        seekBar = (SeekBar) findViewById(R.id.seekbar);
        if (seekBar == null)
        {
            return;
        }

        if (audioService != null && isPlayingPlaylist())
        {
            seekBar.setEnabled(true);
            // Duration and position are only read once the service reports the track prepared;
            // before that the bar stays at 0.
            if (audioService.isPrepared())
            {
                seekBar.setMax(audioService.getDuration());
                // The service's now-playing text is only written over a missing view, an unset
                // status or the no_track placeholder, so an error message set by the receiver
                // stays on screen.
                if (trackTitleView == null || statusText == null || statusText.equals(getString(R.string.no_track)))
                {
                    setTrackTitle(audioService.getNowPlayingText());
                }
                int pos = audioService.getPosition();
                if (pos != -1)
                {
                    seekBar.setProgress(pos);
                    setCurrentTime(FormatUtils.formatMilliseconds(pos));
                }
                else
                {
                    seekBar.setProgress(0);
                    setCurrentTime("0:00");
                }

                int total = audioService.getDuration();
                // A duration of -1 shows as 0:00; for example 185000 ms is formatted by
                // FormatUtils for the label.
                setTotalTime(total != -1 ? FormatUtils.formatMilliseconds(total) : "0:00");

                if (audioService.isPlaying())
                {
                    // Starts the once-a-second updater; it stops by itself when playback ends.
                    seekBar.postDelayed(progressUpdater, 1000);
                }
            }
            else
            {
                seekBar.setProgress(0);
            }
            // A new listener is attached on each call. Only user drags seek, and only when this
            // playlist is the one playing, but the time label follows the drag whenever the
            // service is bound.
            seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
            {
                @Override
                public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
                {
                    if (fromUser)
                    {
                        if (audioService != null)
                        {
                            if (isPlayingPlaylist())
                            {
                                audioService.seekTo(progress);
                            }
                            setCurrentTime(FormatUtils.formatMilliseconds(progress));
                        }
                    }
                }

                @Override
                public final void onStartTrackingTouch(SeekBar seekBar)
                {
                }

                @Override
                public final void onStopTrackingTouch(SeekBar seekBar)
                {
                }
            });
            updatePlayPauseButtons(audioService.isPlaying());
        }
        else
        {
            // The service is missing or busy with another playlist, so the controls are disabled
            // and show the no_track placeholder.
            seekBar.setEnabled(false);
            seekBar.setProgress(0);

            updatePlayPauseButtons(false);
            setCurrentTime("0:00");
            setTotalTime("0:00");
            setTrackTitle(getString(R.string.no_track));
            resetTrackBlink();
            // Redraws the rows so none keeps a playing or paused look.
            RecyclerView.Adapter adapter = recyclerView.getAdapter();
            if (adapter != null)
            {
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * The playlist reaches the manager through its static setCurrentPlaylist, not the intent, so
     * that call must come before startService; only the action and file name travel as extras.
     */
    private void savePlaylist()
    {
        Intent intent = new Intent("com.mivorio.dev468896.app500418.Audio409669.PlaylistManager.action.SAVE", null, Audio409669.this, Audio409669_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME", "Audio409669_playlist.json");
        Audio409669_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }

    private void resetTrackBlink()
    {
        if (blinkTimer != null && currentTimeView != null)
        {
            blinkTimer.stop();
            currentTimeView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Builds share text as title plus a bracketed list of the artist, album and year that are
     * present, with the URI appended for remote items. Example: title "Song", artist "A", no
     * album, year "1999" gives "Song (A, 1999)". Without a title it uses the URI; a null item
     * gives an empty string. The result always goes through the listening_to format string.
     */
    private String getNowPlayingText(AudioItem audioItem)
    {
        String nowPlayingText = "";
        if (audioItem != null)
        {
            if (audioItem.title != null && audioItem.title.length() > 0)
            {
                String track = audioItem.title;
                String artist = audioItem.artist;
                String album = audioItem.album;
                String year = audioItem.year;
                boolean hasArtist = (artist != null && artist.length() > 0);
                boolean hasAlbum = (album != null && album.length() > 0);
                boolean hasYear = (year != null && year.length() > 0);
                // Commas only go between parts that exist: artist with year gives "A, 1999", album
                // alone gives just the album name, with no leading comma.
                if (hasArtist || hasAlbum || hasYear)
                {
                    track += " (";
                    if (hasArtist)
                    {
                        track += artist;
                        if (hasAlbum)
                        {
                            track += ", " + album;
                        }
                        if (hasYear)
                        {
                            track += ", " + year;
                        }
                    }
                    else
                    {
                        if (hasAlbum)
                        {
                            track += album;
                            if (hasYear)
                            {
                                track += ", " + year;
                            }
                        }
                        else if (hasYear)
                        {
                            track += year;
                        }
                    }
                    track += ")";
                }
                // Remote items also carry their URI so the receiver of the shared text can open
                // the stream; a space separates it from the title.
                if (audioItem.isRemote())
                {
                    if (track.length() > 0)
                    {
                        track += " ";
                    }
                    track += audioItem.uri;
                }
                nowPlayingText = track;
            }
            else if (audioItem.uri != null && audioItem.uri.length() > 0)
            {
                nowPlayingText = audioItem.uri;
            }
        }
        nowPlayingText = getString(R.string.listening_to, nowPlayingText);
        return nowPlayingText;
    }

    /**
     * maxAge tells the manager how old a saved playlist may be before it is reloaded from scratch;
     * callers pass 0 to force that or 86400000, one day in milliseconds.
     */
    private void loadPlaylist(long maxAge)
    {
        Intent intent = new Intent("com.mivorio.dev468896.app500418.Audio409669.PlaylistManager.action.LOAD", null, Audio409669.this, Audio409669_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME", "Audio409669_playlist.json");
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
        startService(intent);
    }

    /**
     * Fills the dialog 2 fields from a stream page result. Without a result only the item's title
     * and description appear. With one, the song title from the page goes two line breaks under
     * the item title, and five lines of listener statistics are joined with the platform line
     * separator.
     */
    private void setTrackInfo(final AudioItem audioItem, final DownloadResult loadResult)
    {
        // DownloadResult.empty() is compared by identity, as a marker for "no metadata".
        if (loadResult == null || loadResult == DownloadResult.empty())
        {
            // No metadata found. Just show the name and description.
            trackInfoTitle = audioItem.title;
            trackInfoAlbum = "";
            trackInfoArtist = "";
            trackInfoYear = "";
            trackInfoShoutcast = "";
            trackInfoDescription = audioItem.description;
        }
        else
        {
            // The platform line separator joins the parts, so the text view shows each statistic
            // on its own line.
            final String newline = System.getProperty("line.separator");

            // Show metadata
            if (loadResult.getSongTitle().length() > 0)
            {
                trackInfoTitle = audioItem.title + newline + newline + loadResult.getSongTitle();
            }
            else
            {
                trackInfoTitle = audioItem.title;
            }
            trackInfoAlbum = "";
            trackInfoArtist = "";
            trackInfoYear = "";

            // The online flag picks the status string, followed by current and unique listeners,
            // peak, maximum and bitrate, each on its own line.
            trackInfoShoutcast = (loadResult.online != 0 ? getString(R.string.metadata_status_online) : getString(R.string.metadata_status_offline)) + newline +
                                 getString(R.string.metadata_current_listeners, loadResult.currentListeners, loadResult.uniqueListeners) + newline +
                                 getString(R.string.metadata_peak_listeners, loadResult.peakListeners) + newline +
                                 getString(R.string.metadata_max_listeners, loadResult.maxListeners) + newline +
                                 getString(R.string.metadata_bitrate, loadResult.bitrate);
            trackInfoDescription = audioItem.description;
        }
    }

    /**
     * Called from the stream download listener. The task and item are cleared at once so
     * cancelling does not touch a finished task, and the dialog change is posted to the handler so
     * it runs on the activity's thread.
     */
    private void showTrackInfo(final AudioItem audioItem, final DownloadResult loadResult)
    {
        trackInfoTask = null;
        trackInfoItem = null;

        if (handler != null)
        {
            handler.post(new Runnable()
            {
                @Override
                public final void run()
                {
                    // The progress dialog is removed, not just dismissed, so the next
                    // showDialog(3) builds a fresh one and onPrepareDialog starts a new fetch.
                    removeDialog(3);
                    setTrackInfo(audioItem, loadResult);
                    trackInfoScrollY = 0;
                    showingTrackInfo = true;
                    showDialog(2);
                    isNewHtml(audioItem.uri);
                }
            });
        }
    }

    /**
     * SEQUENTIAL, and any other value through the default branch, sets the shuffle icon and the
     * accent color; SHUFFLE keeps the current icon and only switches to the primary color.
     */
    private void updateShuffleIndicator(Playlist.ShuffleMode shuffleMode)
    {
        ImageButton imageButton = (ImageButton) findViewById(R.id.indicator_shuffle);
        if (imageButton != null)
        {
            int color;
            switch (shuffleMode)
            {
                default:
                case SEQUENTIAL:
                {
                    imageButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
                    color = accentColor;
                    break;
                }
                case SHUFFLE:
                {
                    color = primaryColor;
                    break;
                }
            }
            imageButton.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        }
    }

    /**
     * Applies the mode to the local playlist and to the service's playlist, repaints the
     * indicator, saves the mode under PLAYLIST_MODE and shows the optional toast. A service
     * playlist is shuffled again only when its order differs from the local one, so when
     * onServiceConnected made them the same object the order is not shuffled twice.
     */
    private void setShuffleMode(Playlist.ShuffleMode mode, String toastMessage)
    {
        if (playlist != null)
        {
            playlist.shuffleMode = mode;
            if (mode == Playlist.ShuffleMode.SHUFFLE)
            {
                playlist.shuffle();
            }
        }

        Playlist servicePlaylist = audioService != null ? audioService.getPlaylist() : null;
        if (servicePlaylist != null)
        {
            servicePlaylist.shuffleMode = mode;
            if (mode == Playlist.ShuffleMode.SHUFFLE && (playlist != null ? !servicePlaylist.hasSameOrder(playlist) : true))
            {
                servicePlaylist.shuffle();
            }
        }

        updateShuffleIndicator(mode);
        SharedPreferences preferences = getPrefs();
        if (preferences != null)
        {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null)
            {
                // commit writes synchronously, so getSavedShuffleMode sees the new value at once;
                // the saved value overrides the playlists' own modes on later reads.
                editor.putString("PLAYLIST_MODE", mode.name());
                editor.commit();
            }
        }
        if (toastMessage != null && toastMessage.length() > 0)
        {
            showToast(toastMessage);
        }
    }

    /**
     * OFF, or any other value through the default branch, shows the plain repeat icon in the
     * accent color; ALL_TRACKS shows the same icon and ONE_TRACK the repeat-one icon, both in the
     * primary color, which the filter set after the switch applies.
     */
    private void updateRepeatIndicator(Playlist.RepeatMode repeatMode)
    {
        ImageView repeatIndicator = (ImageView) findViewById(R.id.indicator_repeat);
        if (repeatIndicator != null)
        {
            int color;
            switch (repeatMode)
            {
                default:
                case OFF:
                {
                    repeatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    color = accentColor;
                    break;
                }
                case ALL_TRACKS:
                {
                    repeatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    repeatIndicator.setColorFilter(ThemeUtils.resolveColor(this, R.attr.colorPrimary));
                    color = primaryColor;
                    break;
                }
                case ONE_TRACK:
                {
                    repeatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_one_black_24dp));
                    color = primaryColor;
                    break;
                }
            }
            repeatIndicator.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        }
    }

    /**
     * The service gets the mode first so playback follows it at once; then the local playlist, the
     * indicator and the REPEAT_MODE preference are updated, and a toast is shown only for a
     * non-empty message.
     */
    private void setRepeatMode(Playlist.RepeatMode mode, String message)
    {
        if (audioService != null)
        {
            audioService.setRepeatMode(mode);
        }
        if (playlist != null)
        {
            playlist.repeatMode = mode;
        }

        updateRepeatIndicator(mode);
        SharedPreferences preferences = getPrefs();
        if (preferences != null)
        {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null)
            {
                editor.putString("REPEAT_MODE", mode.name());
                editor.commit();
            }
        }
        if (message != null && message.length() > 0)
        {
            showToast(message);
        }
    }

    /**
     * Both buttons share one click listener, which tells them apart by the which argument;
     * cancelling by back or outside touch goes to the separate cancel listener.
     */
    private void showConfirmDialog(String message, DialogInterface.OnClickListener clickListener, DialogInterface.OnCancelListener cancelListener)
    {
        new AlertDialog.Builder(this).setMessage(message).setPositiveButton(android.R.string.ok, clickListener).setNegativeButton(android.R.string.cancel, clickListener).setOnCancelListener(cancelListener).create().show();
    }

    /**
     * A playing flag counts only when this activity's playlist is the one in the service, so
     * another playlist's playback shows the play button. Exactly one of the two buttons is
     * visible; both are found lazily and cached.
     */
    private void updatePlayPauseButtons(boolean playing)
    {
        playing = playing && isPlayingPlaylist();

        // Play/pause
        if (playButton == null)
        {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null)
        {
            if (playing)
            {
                playButton.setVisibility(View.GONE);
            }
            else
            {
                playButton.setVisibility(View.VISIBLE);
            }
        }

        if (pauseButton == null)
        {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null)
        {
            if (playing)
            {
                pauseButton.setVisibility(View.VISIBLE);
            }
            else
            {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * CacheSyncTask passes a cache item's file name as the uri argument; the existence check
     * touches storage, so it suits the background task.
     */
    private static boolean isCachedFile(AudioCacheService cache, String uri)
    {
        boolean cached = false;
        if (cache != null && uri != null && uri.length() > 0)
        {
            // The cached file path comes from the cache service. An empty or null uri, or no bound
            // service, gives false. It is static so the sync task can pass its cache service.
            File cacheFile = new File(cache.getFilePath(uri));
            cached = cacheFile.exists();
        }
        return cached;
    }

    /**
     * True when the URI differs from the last stream whose page failed to download; a null URI
     * gives false.
     */
    private boolean isNewHtml(String uri)
    {
        if (uri == null)
        {
            return false;
        }
        return !uri.equals(badStreamHtml);
    }

    /**
     * Second step of setting a ringtone. Without storage permission it asks for it, showing a
     * rationale dialog first when the platform suggests one, and uses the ringtone type as the
     * request code so onRequestPermissionsResult can map the answer back. With permission it sets
     * the sound at once.
     */
    private void ensureStoragePermission(int ringtoneType, int trackIndex)
    {
        // Save requests for later in case a permission dialog is presented to the user
        pendingRequestType = ringtoneType;
        pendingTrackIndex = trackIndex;

        // The pending fields are written before the check because the permission answer arrives
        // later in onRequestPermissionsResult, which reads pendingTrackIndex.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
        {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE))
            {
                showConfirmDialog(getString(R.string.file_save_permission_request), new DialogInterface.OnClickListener()
                {
                    @Override
                    public final void onClick(DialogInterface dialog, int which)
                    {
                        switch (which)
                        {
                            case DialogInterface.BUTTON_POSITIVE:
                            {
                                // Request permission
                                ActivityCompat.requestPermissions(Audio409669.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, pendingRequestType);
                                break;
                            }
                            case DialogInterface.BUTTON_NEGATIVE:
                            default:
                            {
                                pendingRequestType = -1;
                                pendingTrackIndex = -1;
                                break;
                            }
                        }
                    }
                }, new DialogInterface.OnCancelListener()
                {
                    @Override
                    public final void onCancel(DialogInterface dialog)
                    {
                        pendingRequestType = -1;
                        pendingTrackIndex = -1;
                    }
                });
            }
            else
            {
                // Request permission automatically
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, pendingRequestType);
            }
            // Nothing more happens here; the request resumes in onRequestPermissionsResult or ends
            // when the dialog is declined.
            return;
        }

        // Go ahead and do it
        switch (ringtoneType)
        {
            // Types other than 1, 2 and 3 do nothing, but the pending fields are still cleared
            // below.
            default:
            {
                break;
            }
            case 1:
            {
                setAsRingtone(trackIndex, RingtoneManager.TYPE_RINGTONE);
                break;
            }
            case 2:
            {
                setAsRingtone(trackIndex, RingtoneManager.TYPE_NOTIFICATION);
                break;
            }
            case 3:
            {
                setAsRingtone(trackIndex, RingtoneManager.TYPE_ALARM);
                break;
            }
        }
        pendingRequestType = -1;
        pendingTrackIndex = -1;
    }

    /**
     * Hands a freshly loaded playlist to the service while keeping its selection and state. If the
     * service playlist is neither the activity's playlist nor the same track set as the new one,
     * the method returns without touching the service. Otherwise the selected index is carried
     * over, found again by item or URI when the index no longer points at the playing item, and
     * the playback state is copied.
     */
    private void mergePlaylist(Playlist newPlaylist)
    {
        if (audioService != null && newPlaylist != null)
        {
            Playlist servicePlaylist = audioService.getPlaylist();
            if (servicePlaylist != null)
            {
                Playlist.prepare();
                if (!servicePlaylist.matches((Object) playlist))
                {
                    if (!servicePlaylist.isSamePlaylist(newPlaylist))
                    {
                        return;
                    }
                    // Keep the same track selected in the new playlist
                    int selectedIndex = servicePlaylist.getCurrentIndex();
                    // Example: the service had index 4 selected, but the new list holds the
                    // playing item at 2; getItem(4) no longer matches, indexOf finds 2, and index
                    // 2 becomes current. If neither the item nor its URI is found, the index stays
                    // -1 and the new playlist's own selection is kept.
                    if (selectedIndex == -1 || !AudioItem.areSame(newPlaylist.getItem(selectedIndex), audioService.getCurrentItem()))
                    {
                        AudioItem selectedTrack = audioService.getCurrentItem();
                        if (selectedTrack != null)
                        {
                            selectedIndex = newPlaylist.indexOf(selectedTrack);
                            if (selectedIndex == -1)
                            {
                                selectedIndex = newPlaylist.indexOfUri(selectedTrack.uri);
                            }
                        }
                        else
                        {
                            selectedIndex = -1;
                        }
                    }
                    if (newPlaylist.isValidIndex(selectedIndex))
                    {
                        newPlaylist.setCurrentIndex(selectedIndex);
                    }
                }
                // Copying the state lets the adapter keep showing the current row as playing or
                // paused after the swap.
                newPlaylist.state = audioService.getState();  // Copy over the playback state
            }
            // Reached also when the service has no playlist yet, so the first loaded playlist
            // always reaches it.
            audioService.setPlaylist(newPlaylist);
            audioService.playerType = 0;
        }
    }

    /**
     * Empty or null messages are ignored; otherwise the shared toast gets the new text and is
     * shown again.
     */
    private void showToast(String message)
    {
        if (message == null || message.length() <= 0)
        {
            return;
        }

        if (toast == null)
        {
            toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
        }
        if (toast != null)
        {
            toast.setText(message);
            toast.show();
        }
    }

    /**
     * First step when the system denies writing settings: explains why and, on OK, opens the
     * system screen for this package with request code 50. onActivityResult picks the saved
     * request up from there; declining or cancelling clears it.
     */
    private void requestWriteSettingsPermission(int ringtoneType, int trackIndex)
    {
        // Save requests for later in case a permission dialog is presented to the user
        pendingRequestType = ringtoneType;
        pendingTrackIndex = trackIndex;

        showConfirmDialog(getString(R.string.write_settings_permission_request), new DialogInterface.OnClickListener()
        {
            @Override
            public final void onClick(DialogInterface dialog, int which)
            {
                switch (which)
                {
                    case DialogInterface.BUTTON_POSITIVE:
                    {
                        // Request permission
                        Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                        intent.setData(Uri.parse("package:com.mivorio.dev468896.app500418"));
                        startActivityForResult(intent, 50);
                        break;
                    }
                    case DialogInterface.BUTTON_NEGATIVE:
                    default:
                    {
                        pendingRequestType = -1;
                        pendingTrackIndex = -1;
                        break;
                    }
                }
            }
        }, new DialogInterface.OnCancelListener()
        {
            @Override
            public final void onCancel(DialogInterface dialog)
            {
                pendingRequestType = -1;
                pendingTrackIndex = -1;
            }
        });
    }

    private void setTotalTime(String totalTime)
    {
        if (totalTimeView == null)
        {
            totalTimeView = (TextView) findViewById(R.id.time_total);
        }
        if (totalTimeView != null)
        {
            totalTimeView.setText(totalTime);
        }
    }

    /**
     * Checks run in order: storage mounted, playlist present, valid index, not a live stream, and
     * telephony for a phone ringtone; each failure shows a long toast and stops. The work itself
     * goes to SetRingtoneService with the item, playlist folder and RingtoneManager type, whose
     * results come back as broadcasts to SetRingtoneReceiver.
     */
    private void setAsRingtone(int trackIndex, int ringtoneType)
    {
        if (!isExternalStorageMounted())
        {
            // getRingtoneTypeName throws for any type other than the three RingtoneManager
            // constants, so only those may reach this method.
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
            return;
        }

        Playlist playlist = this.playlist;
        if (playlist == null)
        {
            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            return;
        }

        // Get the item
        AudioItem audioItem = playlist.isValidIndex(trackIndex) ? playlist.getItem(trackIndex) : null;
        if (audioItem == null)
        {
            Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
            return;
        }

        // Set it
        if (audioItem.type.isLiveStream())
        {
            Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
            return;
        }
        // Only the phone ringtone needs telephony; notification and alarm sounds go on without it.
        if (!hasTelephony() && ringtoneType == RingtoneManager.TYPE_RINGTONE)
        {
            Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
            return;
        }

        // Set ringtone in a service
        Intent serviceIntent = new Intent(this, SetRingtoneService.class);
        serviceIntent.putExtra("com.mivorio.dev468896.app500418.SetRingtoneService.AUDIO_ITEM", audioItem);
        serviceIntent.putExtra("com.mivorio.dev468896.app500418.SetRingtoneService.AUDIO_FOLDER", playlist.folder);
        serviceIntent.putExtra("com.mivorio.dev468896.app500418.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
        startService(serviceIntent);
    }

    private void setCurrentTime(String currentTime)
    {
        if (currentTimeView == null)
        {
            currentTimeView = (TextView) findViewById(R.id.time_current);
        }
        if (currentTimeView != null)
        {
            currentTimeView.setText(currentTime);
        }
    }

    /**
     * A color of -1 means take the text color of the toolbar theme; if the theme has no
     * toolbar_theme attribute, primaryColor keeps its last value. The accent is the theme's
     * secondary color derived from the primary one, or the primary itself without a toolbar theme.
     * The colors are then applied as filters or text colors to each control that exists.
     */
    private void applyControlColors(int color)
    {
        if (color == -1)
        {
            // Get the theme color
            int toolbarThemeResId = ThemeUtils.getAttributeResourceId(this, R.attr.toolbar_theme);
            if (toolbarThemeResId != 0)
            {
                Context colorToolbar = ThemeUtils.getThemedContext(this, toolbarThemeResId);
                color = ThemeUtils.getTextColor(colorToolbar);
                primaryColor = color;
            }
        }
        else
        {
            primaryColor = color;
        }

        // Accent
        accentColor = primaryColor;
        int toolbarThemeResId = ThemeUtils.getAttributeResourceId(this, R.attr.toolbar_theme);
        if (toolbarThemeResId != 0)
        {
            Context colorToolbar = ThemeUtils.getThemedContext(this, toolbarThemeResId);
            accentColor = ThemeUtils.getSecondaryColor(colorToolbar, primaryColor);
        }

        ImageView imageView;
        TextView textView;

        // Play image button
        imageView = (ImageView) findViewById(R.id.play);
        if (imageView != null)
        {
            imageView.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
        }
        imageView = (ImageView) findViewById(R.id.pause);
        if (imageView != null)
        {
            imageView.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
        }

        // Track title text view
        textView = (TextView) findViewById(R.id.track_title);
        if (textView != null)
        {
            textView.setTextColor(primaryColor);
        }

        // Time displays
        textView = (TextView) findViewById(R.id.time_current);
        if (textView != null)
        {
            textView.setTextColor(primaryColor);
        }
        textView = (TextView) findViewById(R.id.time_total);
        if (textView != null)
        {
            textView.setTextColor(primaryColor);
        }

        // Other image buttons
        imageView = (ImageView) findViewById(R.id.prev);
        if (imageView != null)
        {
            imageView.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
        }
        imageView = (ImageView) findViewById(R.id.next);
        if (imageView != null)
        {
            imageView.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
        }
        imageView = (ImageView) findViewById(R.id.indicator_shuffle);
        if (imageView != null)
        {
            imageView.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
        }
        imageView = (ImageView) findViewById(R.id.indicator_repeat);
        if (imageView != null)
        {
            imageView.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
        }
    }

    /**
     * statusText is updated even when the view cannot be found, so the text survives until the
     * view appears and is saved across recreation.
     */
    private void setTrackTitle(String trackTitle)
    {
        statusText = trackTitle;
        if (trackTitleView == null)
        {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }
        if (trackTitleView != null)
        {
            trackTitleView.setText(trackTitle);
        }
    }

    /**
     * Plays a track by index: the local playlist's index moves first, then, if the adapter has
     * that item and the service is bound, the playlist goes to the service and a play intent
     * carries the index. Without a binding the same intent is used to bind, and the UI updates
     * when the connection arrives; with one, the controls update straight away.
     */
    private void playTrack(int index)
    {
        if (playlist != null)
        {
            playlist.setCurrentIndex(index);
        }
        PlaylistAdapter2 adapter = (PlaylistAdapter2) recyclerView.getAdapter();
        AudioItem nextItem = adapter != null ? adapter.getItem(index) : null;
        if (nextItem != null && audioService != null)
        {
            audioService.setPlaylist(playlist);
            audioService.playerType = 0;
            audioService.setAutoPlay(false);
            Intent intent = new Intent(audioService.getPlayAction(), null, Audio409669.this, audioService.getClass());
            intent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", index);
            startService(intent);

            // Force re-query of the track title view
            trackTitleView = null;

            // Connect to the audio playback service
            if (!serviceBound)
            {
                serviceBinding = true;
                bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
            }
            else
            {
                updatePlayerUi();
            }
        }
    }

    /**
     * Maps a RingtoneManager type to a display name for toasts and throws IllegalArgumentException
     * for anything else.
     */
    private String getRingtoneTypeName(int type)
    {
        switch (type)
        {
            default:
            {
                throw new IllegalArgumentException("Invalid type: " + type);
            }
            case RingtoneManager.TYPE_RINGTONE:
            {
                return getString(R.string.ringtone);
            }
            case RingtoneManager.TYPE_NOTIFICATION:
            {
                return getString(R.string.notification_sound);
            }
            case RingtoneManager.TYPE_ALARM:
            {
                return getString(R.string.alarm_sound);
            }
        }
    }

    /**
     * Returns "audio_event".
     */
    private static String getEventName()
    {
        return ("Audio").toLowerCase() + "_event";
    }

    /**
     * Clears the bar and the time label only; the title and the total time are left as they are.
     */
    private void resetPlaybackDisplay()
    {
        if (seekBar == null)
        {
            seekBar = (SeekBar) findViewById(R.id.seekbar);
        }
        if (seekBar != null)
        {
            seekBar.setProgress(0);
        }
        setCurrentTime("0:00");
    }

    /**
     * Asks the playlist manager to rebuild the playlist from the track resource arrays and save it
     * afterwards. The seed playlist from the expander carries the same id and the saved modes as
     * the one built in onCreate and travels through the manager's static field. The refresh
     * animation runs until PLAYLIST_EXPANDED or an ERROR_EXPANDING status arrives.
     */
    private void expandPlaylist()
    {
        Intent intent = new Intent("com.mivorio.dev468896.app500418.Audio409669.PlaylistManager.action.EXPAND", null, getApplicationContext(), Audio409669_PlaylistManager.class);

        Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
        expander.id = "Audio409669/playlist_71";
        expander.source = Playlist.PlaylistSource.AUTOMATIC;
        expander.shuffleMode = getShuffleMode();
        expander.repeatMode = getRepeatMode();
        expander.activityClassName = getClass().getName();
        Audio409669_PlaylistManager.setCurrentPlaylist(expander.build());

        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILES_RES_ID", R.array.Audio409669_track_files);
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio409669_track_titles);
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio409669_track_descriptions);
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio409669_track_types);
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME", "Audio409669_playlist.json");
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
        startService(intent);
        startRefreshAnimation();
    }

    /**
     * Creates the adapter on first use or swaps in the current playlist, restores the saved scroll
     * position, then handles any pending autoplay. Playback is started only when the service is
     * stopped, or paused on a different track set, so a track already playing or paused from this
     * list is not interrupted.
     */
    private void refreshPlaylistAdapter()
    {
        if (recyclerView == null) return;

        if (recyclerView.getAdapter() == null)
        {
            recyclerView.setAdapter(new PlaylistAdapter2(this, this, this, playlist, R.layout.audio_list_row_audio409669));
        }
        else
        {
            PlaylistAdapter2 adapter;
            adapter = (PlaylistAdapter2)recyclerView.getAdapter();
            if (adapter != null)
            {
                adapter.setPlaylist(playlist);
            }
        }
        restoreListPosition();

        // If a track is meant to be played, start it up
        if (playlist == null || audioService == null)
        {
            return;
        }

        if (autoPlayTrackIndex >= 0)
        {
            // Example: a paused service holding the same track set leaves the pause in place,
            // while a paused service on another list is switched to the requested track; the
            // request is dropped in both cases.
            boolean playlistMatch = playlist.isSamePlaylist(audioService.getPlaylist());
            if (audioService.isStopped() || (audioService.isPaused() && !playlistMatch))
            {
                // The specific track played
                playTrack(autoPlayTrackIndex);
            }
            autoPlayTrackIndex = -1;
            resumePending = false;
        }
        else if (resumePending)
        {
            boolean playlistMatch = playlist.isSamePlaylist(audioService.getPlaylist());
            if (audioService.isStopped() || (audioService.isPaused() && !playlistMatch))
            {
                // The start of the new playlist
                playTrack(0);
            }
            resumePending = false;
        }
    }

    /**
     * Named preferences, so any activity using the same name shares the repeat and shuffle modes;
     * the list position uses getPreferences, which belongs to this activity alone.
     */
    private SharedPreferences getPrefs()
    {
        return getSharedPreferences("com.mivorio.dev468896.app500418.AudioActivity", Context.MODE_PRIVATE);
    }

    /**
     * A missing key yields OFF, so null comes back only when getPrefs gives null. valueOf throws
     * IllegalArgumentException if the stored text is not a RepeatMode name.
     */
    private Playlist.RepeatMode getSavedRepeatMode()
    {
        Playlist.RepeatMode repeatMode = null;
        SharedPreferences preferences = getPrefs();
        if (preferences != null)
        {
            String repeatModeString = preferences.getString("REPEAT_MODE", Playlist.RepeatMode.OFF.name());
            repeatMode = Playlist.RepeatMode.valueOf(repeatModeString);
        }
        return repeatMode;
    }

    /**
     * A missing key yields SEQUENTIAL, so null comes back only when getPrefs gives null; a stored
     * text that is not a ShuffleMode name makes valueOf throw.
     */
    private Playlist.ShuffleMode getSavedShuffleMode()
    {
        Playlist.ShuffleMode shuffleMode = null;
        SharedPreferences preferences = getPrefs();
        if (preferences != null)
        {
            String shuffleModeString = preferences.getString("PLAYLIST_MODE", Playlist.ShuffleMode.SEQUENTIAL.name());
            shuffleMode = Playlist.ShuffleMode.valueOf(shuffleModeString);
        }
        return shuffleMode;
    }

    /**
     * The saved preference wins; the playlist, then the service, then OFF are only used when no
     * preference could be read.
     */
    private Playlist.RepeatMode getRepeatMode()
    {
        Playlist.RepeatMode repeatMode = getSavedRepeatMode();
        if (repeatMode == null)
        {
            if (playlist != null)
            {
                repeatMode = playlist.repeatMode;
            }
            else if (audioService != null)
            {
                repeatMode = audioService.getRepeatMode();
            }
            else
            {
                repeatMode = Playlist.RepeatMode.OFF;
            }
        }
        return repeatMode;
    }

    /**
     * Same order as getRepeatMode: the saved preference, then the playlist, then the service, then
     * SEQUENTIAL.
     */
    private Playlist.ShuffleMode getShuffleMode()
    {
        Playlist.ShuffleMode shuffleMode = getSavedShuffleMode();
        if (shuffleMode == null)
        {
            if (playlist != null)
            {
                shuffleMode = playlist.shuffleMode;
            }
            else if (audioService != null)
            {
                shuffleMode = audioService.getShuffleMode();
            }
            else
            {
                shuffleMode = Playlist.ShuffleMode.SEQUENTIAL;
            }
        }
        return shuffleMode;
    }

    /**
     * Scrolls to the index saved by saveListPosition; 0 when nothing was saved.
     */
    private void restoreListPosition()
    {
        SharedPreferences preferences = getPreferences(0);
        if (preferences != null)
        {
            int savedListIndex = preferences.getInt("listIndex", 0);
            if (layoutManager != null)
            {
                layoutManager.scrollToPosition(savedListIndex);
            }
        }
    }

    /**
     * Stores the first fully visible row, or 0 when no row is fully visible, together with the
     * playlist's state name and current index.
     */
    private void saveListPosition()
    {
        if (layoutManager == null)
        {
            return;
        }

        // Save current position
        int listIndex = layoutManager.findFirstCompletelyVisibleItemPosition();
        if (listIndex == -1)
        {
            listIndex = 0;
        }

        SharedPreferences preferences = getPreferences(0);
        if (preferences != null)
        {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null)
            {
                editor.putInt("listIndex", listIndex);
                if (playlist != null)
                {
                    editor.putString("playerState", playlist.state.name());
                    editor.putInt("currentTrack", playlist.getCurrentIndex());
                }
                editor.commit();
            }
        }
    }

    /**
     * Central check for whether the service is playing this activity's track set; controls,
     * receivers and menu actions all depend on it.
     */
    private boolean isPlayingPlaylist()
    {
        return (audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()));
    }

    /**
     * Before API 23 the permission is granted at install time, so the answer is always true there.
     */
    private boolean canWriteSettings()
    {
        boolean canWrite = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        {
            if (!Settings.System.canWrite(this))
            {
                canWrite = false;
            }
        }
        return canWrite;
    }

    /**
     * A toolbar text color of -1 leaves the controls background alone; fabIconTint goes to
     * applyControlColors, where -1 means use the theme.
     */
    @Override
    protected final void applyColors(int toolbarTextColor, int fabIconTint)
    {
        if (toolbarTextColor != -1)
        {
            controlsBackgroundColor = toolbarTextColor;
            LinearLayout controlsContainer = (LinearLayout)findViewById(R.id.music_controls);
            if (controlsContainer != null)
            {
                controlsContainer.setBackgroundColor(controlsBackgroundColor);
            }
        }
        applyControlColors(fabIconTint);
    }

    /**
     * Every item's id is the track index and its group id the action, which onContextItemSelected
     * reads back: 6 track info, 1 to 3 ringtone types, 4 share, and the four cache groups passed
     * to addCacheActions. An invalid index or missing playlist leaves the menu empty.
     */
    @Override
    public final void onCreateItemContextMenu(ContextMenu menu, int index)
    {
        Playlist activePlaylist = playlist;
        if (activePlaylist == null || !activePlaylist.isValidIndex(index))
        {
            return;
        }

        AudioItem audioItem = activePlaylist.getItem(index);
        if (audioItem != null)
        {
            menu.setHeaderTitle(audioItem.title);

            menu.add(6, index, Menu.NONE, R.string.audio_context_menu_track_info);
        }
        else
        {
            menu.setHeaderTitle(R.string.audio_context_menu_title);
        }

        // Set as ringtone
        if (ringtoneMenuEnabled && hasTelephony())
        {
            menu.add(1, index, Menu.NONE, R.string.audio_context_menu_ringtone);
        }

        // Set as notification sound
        if (notificationMenuEnabled)
        {
            menu.add(2, index, Menu.NONE, R.string.audio_context_menu_notification_sound);
        }

        // Set as alarm sound
        if (alarmMenuEnabled)
        {
            menu.add(3, index, Menu.NONE, R.string.audio_context_menu_alarm_sound);
        }

        // Cache actions (groups 11, 12, 13 and 19 of onContextItemSelected) for downloadable tracks
        if (audioItem != null && audioItem.isDownloadable() && !audioItem.type.isLiveStream())
        {
            AudioCacheService.addCacheActions(menu, index, audioItem, audioCacheService, 11, 12, 13, 19);
        }

        // Share
        if (shareMenuEnabled)
        {
            menu.add(4, index, Menu.NONE, R.string.audio_context_menu_share);
        }
    }

    @Override
    protected final boolean isHomeActivity()
    {
        return false;
    }

    @Override
    public final String[] getActivityClasses()
    {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected final String getActivityType()
    {
        return "Audio";
    }

    /**
     * Negative indexes, which RecyclerView uses for no position, are ignored.
     */
    @Override
    public final void onItemClick(int selectedIndex)
    {
        if (selectedIndex < 0)
        {
            return;
        }

        // Play selected
        playTrack(selectedIndex);

        String eventAction = getEventName();
        String eventLabel = getString(R.string.Audio409669_activity_title);
    }

    @Override
    protected final String getActivityTitle()
    {
        return getString(R.string.Audio409669_activity_title);
    }

    /**
     * Ads follow the shared static helper.
     */
    @Override
    protected final boolean isAdEnabled()
    {
        return adHelper.isEnabled(this, "none");
    }

    @Override
    protected final void setContentLayout()
    {
        setContentView(R.layout.audio_main);
    }

    /**
     * The banner is also loaded in onCreate, so this call reloads it.
     */
    @Override
    public final void loadAds()
    {
        super.loadAds();
        AdLoader.loadBanner(this, (LinearLayout) findViewById(R.id.contentAdLayout));
    }

    /**
     * Request code 50 is the write-settings screen opened by requestWriteSettingsPermission. If
     * the permission was granted and a request is pending, the flow goes on to the storage step;
     * otherwise the pending request is dropped.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        switch (requestCode)
        {
            case 50:
            {
                if (canWriteSettings())
                {
                    if (pendingRequestType != -1 && pendingTrackIndex != -1)
                    {
                        ensureStoragePermission(pendingRequestType, pendingTrackIndex);
                    }
                }
                else
                {
                    pendingRequestType = -1;
                    pendingTrackIndex = -1;
                }
                break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
    }

    /**
     * Play, pause and stop are sent as intents to the service class. Previous and next go through
     * the service only while it plays this playlist; otherwise they just move the local cursor and
     * redraw the list. Shuffle toggles, and repeat cycles OFF, ONE_TRACK, ALL_TRACKS and back to
     * OFF.
     */
    @Override
    public void onClick(View anchorView)
    {
        if (anchorView == null)
        {
            return;
        }

        switch(anchorView.getId())
        {
            case R.id.play:
            {
                if (audioService != null)
                {
                    // Play hands over the playlist first so the service plays this list's current
                    // track, or track 0 when there is no playlist.
                    audioService.setPlaylist(playlist);
                    audioService.playerType = 0;
                    Intent intent = new Intent(audioService.getPlayAction(), null, Audio409669.this, audioService.getClass());
                    intent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
                    intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 0);
                    startService(intent);

                    String eventAction = getEventName();
                    String eventLabel = getString(R.string.Audio409669_activity_title);
                }
                break;
            }
            case R.id.pause:
            {
                if (audioService != null)
                {
                    Intent intent = new Intent(audioService.getPauseAction(), null, Audio409669.this, audioService.getClass());
                    startService(intent);
                }
                break;
            }
            case R.id.stop:
            {
                if (audioService != null)
                {
                    Intent intent = new Intent(audioService.getStopAction(), null, Audio409669.this, audioService.getClass());
                    startService(intent);
                }
                break;
            }
            case R.id.prev:
            {
                if (isPlayingPlaylist())
                {
                    Intent intent = new Intent(audioService.getPreviousAction(), null, Audio409669.this, audioService.getClass());
                    startService(intent);
                }
                else
                {
                    if (playlist != null)
                    {
                        playlist.previous();
                        RecyclerView.Adapter adapter = recyclerView.getAdapter();
                        if (adapter != null)
                        {
                            adapter.notifyDataSetChanged();
                        }
                    }
                    else
                    {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                }
                break;
            }
            case R.id.next:
            {
                if (isPlayingPlaylist())
                {
                    Intent intent = new Intent(audioService.getNextAction(), null, Audio409669.this, audioService.getClass());
                    startService(intent);
                }
                else
                {
                    if (playlist != null)
                    {
                        playlist.next(Playlist.AdvanceReason.MANUAL);
                        RecyclerView.Adapter adapter = recyclerView.getAdapter();
                        if (adapter != null)
                        {
                            adapter.notifyDataSetChanged();
                        }
                    }
                    else
                    {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                }
                break;
            }
            case R.id.indicator_shuffle:
            {
                Playlist.ShuffleMode shuffle = getShuffleMode();
                if (shuffle == Playlist.ShuffleMode.SEQUENTIAL)
                {
                    setShuffleMode(Playlist.ShuffleMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                }
                else
                {
                    setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
                }
                break;
            }
            case R.id.indicator_repeat:
            {
                Playlist.RepeatMode repeat = getRepeatMode();
                switch (repeat)
                {
                    case OFF:
                    {
                        setRepeatMode(Playlist.RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
                        break;
                    }
                    case ONE_TRACK:
                    {
                        setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
                        break;
                    }
                    case ALL_TRACKS:
                    {
                        setRepeatMode(Playlist.RepeatMode.OFF, getString(R.string.repeat_is_off));
                        break;
                    }
                }
                break;
            }
        }
    }

    /**
     * An item id of -1 carries no track and goes to the superclass.
     */
    @Override
    public boolean onContextItemSelected(MenuItem menuItem)
    {
        int trackIndex = menuItem.getItemId();
        if (trackIndex == -1)
        {
            return super.onContextItemSelected(menuItem);
        }

        // Context menu items carry the action in the group id and the track index in the item id.
        // onCreateItemContextMenu adds groups 1 to 3 for the ringtone types, 4 for share and 6
        // for track info. An item id of -1 carries no track and goes to super.
        int groupId = menuItem.getGroupId();
        switch (groupId)
        {
            // Share builds the text from the chosen item, falling back to the activity title when
            // that text is empty; a missing item or playlist only shows a toast.
            case 4:
            {
                if (shareMenuEnabled)
                {
                    Intent intent = null;
                    if (playlist != null)
                    {
                        AudioItem audioItem = playlist.getItem(trackIndex);
                        if (audioItem != null)
                        {
                            String nowPlaying = getNowPlayingText(audioItem);
                            if (nowPlaying.length() == 0)
                            {
                                nowPlaying = getString(R.string.listening_to, ActivityUtils.getActivityTitle(this, activityIndex));
                            }

                            intent = new Intent(Intent.ACTION_SEND);
                            intent.setType("text/plain");
                            intent.putExtra(Intent.EXTRA_TEXT, nowPlaying);
                        }
                        else
                        {
                            Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                        }
                    }
                    else
                    {
                        Toast.makeText(Audio409669.this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }

                    if (intent != null)
                    {
                        startActivity(intent);
                    }
                }
                break;
            }
            // Ringtone types first need the write-settings permission and then storage permission;
            // each step keeps the type and index in the pending fields until it resolves.
            case 1:
            {
                if (ringtoneMenuEnabled)
                {
                    if (canWriteSettings())
                    {
                        ensureStoragePermission(1, trackIndex);
                    }
                    else
                    {
                        requestWriteSettingsPermission(1, trackIndex);
                    }
                }
                break;
            }
            case 2:
            {
                if (notificationMenuEnabled)
                {
                    if (canWriteSettings())
                    {
                        ensureStoragePermission(2, trackIndex);
                    }
                    else
                    {
                        requestWriteSettingsPermission(2, trackIndex);
                    }
                }
                break;
            }
            case 3:
            {
                if (alarmMenuEnabled)
                {
                    if (canWriteSettings())
                    {
                        ensureStoragePermission(3, trackIndex);
                    }
                    else
                    {
                        requestWriteSettingsPermission(3, trackIndex);
                    }
                }
                break;
            }
            // Groups 14 and 15 play the chosen track directly.
            case 14:
            case 15:
            {
                // Play specifically selected track
                playTrack(trackIndex);

                String eventAction = getEventName();
                String eventLabel = getString(R.string.Audio409669_activity_title);
                break;
            }
            // Group 11 downloads the track and starts it from the cache once the download has
            // begun. The play intent carries the track index, playlist id, manager prefix, title
            // and a pending load intent, so the service can reload this playlist by itself. Each
            // PendingIntent gets its own request code from RequestCodes, so the play and load
            // intents do not replace each other.
            case 11:
            {
                if (playlist != null)
                {
                    AudioItem audioItem = playlist.getItem(trackIndex);
                    if (audioItem != null && audioItem.isDownloadable() && !audioItem.type.isLiveStream())
                    {
                        int requestCode = RequestCodes.next();
                        Playlist activePlaylist = playlist;
                        String title = audioItem.title;
                        Intent playIntent = new Intent("com.mivorio.dev468896.app500418.audio.action.PLAY", null, this, AudioService.class);
                        playIntent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", trackIndex);
                        playIntent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 0);
                        if (activePlaylist != null)
                        {
                            playIntent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYLIST_ID", activePlaylist.id);
                        }
                        playIntent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYLIST_MANAGER_PREFIX", Audio409669_PlaylistManager.getActionPrefix());
                        if (title != null && !title.isEmpty())
                        {
                            playIntent.putExtra("com.mivorio.dev468896.app500418.extra.TITLE", title);
                        }
                        Intent loadIntent = Audio409669_PlaylistManager.createLoadIntent(this, "Audio409669_playlist.json");
                        playIntent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYLIST_LOAD_INTENT", PendingIntent.getService(this, RequestCodes.next(), loadIntent, 0));
                        PendingIntent playPendingIntent = PendingIntent.getService(this, requestCode, playIntent, 0);
                        // A null PendingIntent means the service cannot be reached, so a toast
                        // reports it.
                        if (playPendingIntent != null)
                        {
                            // Play cached once download has started
                            if (audioCacheService != null)
                            {
                                // A bound cache service is called directly; otherwise the download
                                // is sent as an intent with the same autoplay PendingIntent.
                                audioCacheService.download(audioItem.uri, false, true, playPendingIntent);
                            }
                            else
                            {
                                Intent intent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", audioItem.uri);
                                intent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY", true);
                                intent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY_INTENT", playPendingIntent);
                                startService(intent);
                            }

                            String eventAction = getEventName();
                            String eventLabel = getString(R.string.Audio409669_activity_title);
                        }
                        else
                        {
                            Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
                        }
                    }
                }
                break;
            }
            // Group 12 downloads without autoplay, through the bound service when there is one and
            // by intent otherwise; live streams and items that cannot be downloaded are skipped.
            case 12:
            {
                if (playlist != null)
                {
                    AudioItem audioItem = playlist.getItem(trackIndex);
                    if (audioItem != null)
                    {
                        if (audioItem.isDownloadable() && !audioItem.type.isLiveStream())
                        {
                            Intent intent = null;
                            if (audioCacheService == null)
                            {
                                intent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", audioItem.uri);
                                intent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY", false);
                                startService(intent);
                            }
                            else
                            {
                                audioCacheService.download(audioItem.uri, false);
                            }
                        }
                    }
                }
                break;
            }
            // Group 13 cancels a download and needs a bound cache service; without one nothing
            // happens.
            case 13:
            {
                if (playlist != null && audioCacheService != null)
                {
                    AudioItem audioItem = playlist.getItem(trackIndex);
                    if (audioItem != null)
                    {
                        audioCacheService.cancelDownload(audioItem.uri);
                    }
                }
                break;
            }
            // Group 19 deletes the cached copy, by direct call or by intent when the cache service
            // is not bound.
            case 19:
            {
                if (playlist != null)
                {
                    AudioItem audioItem = playlist.getItem(trackIndex);
                    if (audioItem != null)
                    {
                        Intent intent = null;
                        if (audioCacheService == null)
                        {
                            intent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                            intent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", audioItem.uri);
                            startService(intent);
                        }
                        else
                        {
                            audioCacheService.delete(audioItem.uri);
                        }
                    }
                }
                break;
            }
            // Groups 16 and 17 pause or stop, and only when the chosen row is the current track of
            // the playlist the service is playing.
            case 16:
            {
                if (audioService != null && playlist != null)
                {
                    if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(trackIndex))
                    {
                        // Current track
                        audioService.playerType = 0;
                        audioService.setAutoPlay(false);
                        Intent intent = new Intent(audioService.getPauseAction(), null, Audio409669.this, audioService.getClass());
                        startService(intent);
                    }
                }
                break;
            }
            case 17:
            {
                if (audioService != null && playlist != null)
                {
                    if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(trackIndex))
                    {
                        // Current track
                        audioService.playerType = 0;
                        audioService.setAutoPlay(false);
                        Intent intent = new Intent(audioService.getStopAction(), null, Audio409669.this, audioService.getClass());
                        startService(intent);
                    }
                }
                break;
            }
            // Group 18 rewinds: the current track seeks to 0, and any track's saved cache position
            // is reset to 0; the list is redrawn whenever something changed.
            case 18:
            {
                boolean isPlayingTrack = false;
                if (audioService != null && playlist != null)
                {
                    if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(trackIndex))
                    {
                        // Current track
                        audioService.playerType = 0;
                        audioService.setAutoPlay(false);
                        audioService.seekTo(0);
                        if (audioCacheService != null)
                        {
                            audioCacheService.setPosition(playlist.getUri(trackIndex), 0);
                        }
                        isPlayingTrack = true;
                    }
                    else
                    {
                        if (audioCacheService != null)
                        {
                            audioCacheService.setPosition(playlist.getUri(trackIndex), 0);
                            isPlayingTrack = true;  // Refresh needed
                        }
                    }
                    if (isPlayingTrack)
                    {
                        RecyclerView.Adapter adapter = recyclerView.getAdapter();
                        if (adapter != null)
                        {
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
                break;
            }
            // Group 6 records the item and opens progress dialog 3, whose onPrepareDialog starts
            // the fetch.
            case 6:
            {
                if (playlist != null)
                {
                    AudioItem audioItem = playlist.getItem(trackIndex);
                    if (audioItem != null)
                    {
                        trackInfoItem = audioItem;
                        showDialog(3);
                    }
                }
                break;
            }
            default:
            {
                return super.onContextItemSelected(menuItem);
            }
        }
        return true;
    }

    /**
     * Sets up the controls, the list and any saved state, then picks the playlist path: load
     * through the manager for expandable playlists, build directly from resources otherwise, or
     * wait for the manager's broadcast when it is already busy. Services are not bound here;
     * onStart does that.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        localBroadcastManager = LocalBroadcastManager.getInstance(this);

        setActivityTitle(R.string.Audio409669_activity_title);
        // The controls live in a ViewStub that must be inflated before the buttons below can be
        // found.
        ViewStub viewStub = (ViewStub)findViewById(R.id.music_controls);
        if (viewStub != null)
        {
            viewStub.setLayoutResource(R.layout.music_controls);
            viewStub.setInflatedId(View.NO_ID);
            View inflated = viewStub.inflate();
            if (inflated == null)
            {
                viewStub.setVisibility(View.GONE);
            }
        }

        // Play
        if (playButton == null)
        {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null)
        {
            playButton.setOnClickListener(this);
        }

        // Pause
        if (pauseButton == null)
        {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null)
        {
            pauseButton.setOnClickListener(this);
        }

        // Previous
        ImageButton imageButton = (ImageButton) findViewById(R.id.prev);
        if (imageButton != null)
        {
            imageButton.setOnClickListener(this);
        }

        // Next
        imageButton = (ImageButton) findViewById(R.id.next);
        if (imageButton != null)
        {
            imageButton.setOnClickListener(this);
        }

        // Shuffle
        imageButton = (ImageButton) findViewById(R.id.indicator_shuffle);
        if (imageButton != null)
        {
            imageButton.setOnClickListener(this);
        }

        // Repeat
        imageButton = (ImageButton) findViewById(R.id.indicator_repeat);
        if (imageButton != null)
        {
            imageButton.setOnClickListener(this);
        }

        // The layout must contain the recycler view; later code calls it without a null check.
        recyclerView = (RecyclerView)findViewById(R.id.recycler);
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        boolean forceUpdate = false;
        // Restores the track info dialog, the title and the refresh flags after recreation.
        if (savedInstanceState != null)
        {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            badStreamHtml = savedInstanceState.getString("LastBad7Html");
            trackInfoItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
            // A fetch that was in progress forces a fresh playlist load below.
            forceUpdate = trackInfoItem != null;
            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            statusText = savedInstanceState.getString("StatusText");
            if (statusText != null)
            {
                setTrackTitle(statusText);
            }
            startProgressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }

        Intent intent = getIntent();
        // The autoplay extra is read only on a fresh launch, so a rotation does not replay the
        // track.
        if ((intent != null) && (savedInstanceState == null))
        {
            autoPlayTrackIndex = intent.getIntExtra("AutoPlayTrack", -1);
            boolean fromNotification = intent.getBooleanExtra("fromNotification", false);
        }

        resumePending = false;
        // While the manager is busy, the playlist arrives later by broadcast and only the refresh
        // flags are set here.
        if (!Audio409669_PlaylistManager.isLoadingOrExpanding(this))
        {
            playlistExpandable = Playlist.isExpandable(this, R.array.Audio409669_track_types, R.array.Audio409669_track_files);
            if (playlistExpandable)
            {
                needRefreshAction = true;
                // maxAge 0 forces a reload when track info is on screen or was being fetched;
                // otherwise a saved playlist up to one day old is used.
                loadPlaylist(showingTrackInfo || forceUpdate ? 0L : 86400000L);
            }
            else
            {
                // A playlist that needs no expansion is built straight from the four track
                // resource arrays with the saved modes.
                Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
                expander.id = "Audio409669/playlist_71";
                Playlist.PlaylistExpander resourceExpander = expander.addTracks(this, R.array.Audio409669_track_files, R.array.Audio409669_track_titles, R.array.Audio409669_track_descriptions, R.array.Audio409669_track_types);
                resourceExpander.source = Playlist.PlaylistSource.AUTOMATIC;
                resourceExpander.shuffleMode = getShuffleMode();
                resourceExpander.repeatMode = getRepeatMode();
                resourceExpander.activityClassName = getClass().getName();
                playlist = resourceExpander.build();
                refreshPlaylistAdapter();
            }
        }
        else
        {
            if (savedInstanceState == null)
            {
                playlistExpandable = Playlist.isExpandable(this, R.array.Audio409669_track_types, R.array.Audio409669_track_files);
                needRefreshAction = playlistExpandable;
            }
            if (Audio409669_PlaylistManager.isExpanding(this))
            {
                // Shows the spinner again when the manager was still expanding at the moment of
                // recreation.
                startRefreshAnimation(); // If still expanding
            }
        }
        // Volume keys on this screen adjust the music stream.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        AdLoader.loadBanner(this, (LinearLayout) findViewById(R.id.contentAdLayout));
        Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null)
        {
            displayRotation = display.getRotation();
        }
        // -1 picks the theme colors.
        applyControlColors(-1);
    }

    /**
     * Dialog 2 is the track info view, kept in trackInfoView for onPrepareDialog to fill; closing
     * it clears showingTrackInfo. Dialog 3 is an indeterminate progress dialog whose cancel stops
     * the running task and removes the dialog, so the next showDialog(3) starts over.
     */
    @Override
    protected Dialog onCreateDialog(int dialogId)
    {
        Dialog dialog = null;
        switch (dialogId)
        {
            case 2:
            {
                trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
                dialog = new AlertDialog.Builder(this).setCancelable(true).setView(trackInfoView).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
                {
                    @Override
                    public final void onClick(DialogInterface dialog, int which)
                    {
                        showingTrackInfo = false;
                    }
                }).setOnCancelListener(new DialogInterface.OnCancelListener()
                {
                    @Override
                    public final void onCancel(DialogInterface dialog)
                    {
                        showingTrackInfo = false;
                    }
                }).create();
                break;
            }
            case 3:
            {
                ProgressDialog progressDialog = new ProgressDialog(this);
                dialog = progressDialog;
                progressDialog.setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener()
                {
                    @Override
                    public final void onCancel(DialogInterface dialog)
                    {
                        if (trackInfoTask != null)
                        {
                            trackInfoTask.cancel(true);
                            trackInfoTask = null;
                            trackInfoItem = null;
                            removeDialog(3);
                        }
                    }
                });
                break;
            }
            default:
            {
                dialog = super.onCreateDialog(dialogId);
                break;
            }
        }
        return dialog;
    }

    /**
     * The share action shows as an icon when enabled and is removed otherwise. The refresh action
     * stays only when needRefreshAction is set, and a deferred animation request starts here once
     * the item exists.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        MenuItem item;

        MenuInflater inflator = getMenuInflater();
        inflator.inflate(R.menu.audio_list_options_menu, menu);
        if (shareOptionEnabled)
        {
            item = menu.findItem(R.id.share);
            if (item != null)
            {
                item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            }
            if (item != null)
            {
                item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                item.setIcon(R.drawable.ic_share_black_24dp);
            }
        }
        else
        {
            menu.removeItem(R.id.share);
        }
        if (needRefreshAction)
        {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (startProgressWhenReady)
            {
                startRefreshAnimation();
            }
        }
        else
        {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }
        return super.createOptionsMenu(inflator, menu);
    }

    /**
     * The fetch task is cancelled and the service reference dropped, and the blink timer is
     * stopped so it no longer touches views.
     */
    @Override
    public void onDestroy()
    {
        if (trackInfoTask != null)
        {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }
        trackInfoItem = null;
        audioService = null;
        if (blinkTimer != null)
        {
            blinkTimer.stop();
        }
        super.onDestroy();
    }

    /**
     * Returns true for handled items; the rest go to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        boolean handled = false;

        // Handle item selection
        switch (item.getItemId())
        {
            // No current track can be shown from this screen; only a message appears.
            case R.id.goto_current_track:
            {
                handled = true;
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                break;
            }
            // The list position is saved before the rebuild so the refreshed list can scroll back
            // to it.
            case R.id.refresh:
            {
                handled = true;
                saveListPosition();
                expandPlaylist();

                String eventAction = getEventName();
                String eventLabel = getString(R.string.Audio409669_activity_title);
                break;
            }
            // The three repeat items only act when a playlist exists and otherwise fall through to
            // the superclass.
            case R.id.repeat_mode_off:
            {
                if (playlist != null)
                {
                    handled = true;
                    setRepeatMode(Playlist.RepeatMode.OFF, null);
                }
                break;
            }
            case R.id.repeat_mode_single:
            {
                if (playlist != null)
                {
                    handled = true;
                    setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
                }
                break;
            }
            case R.id.repeat_mode_all:
            {
                if (playlist != null)
                {
                    handled = true;
                    setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
                }
                break;
            }
            // Share text comes from the service's now-playing text while a track is prepared, with
            // remote URIs appended; otherwise from the local current item; otherwise from the
            // activity title.
            case R.id.share:
            {
                handled = true;
                String nowPlaying = "";
                if (audioService != null && audioService.isPrepared())
                {
                    String track = audioService.getNowPlayingText();
                    if (track != null && track.length() > 0 && !track.equals(getString(R.string.no_track)))
                    {
                        nowPlaying = getString(R.string.listening_to, track);
                    }

                    AudioItem audioItem = audioService.getCurrentItem();
                    if (audioItem != null)
                    {
                        if (audioItem.isRemote())
                        {
                            if (nowPlaying.length() > 0)
                            {
                                nowPlaying += " ";
                            }
                            nowPlaying += audioItem.uri;
                        }
                    }
                }
                else if (playlist != null && playlist.getCurrentIndex() != -1)
                {
                    AudioItem audioItem = playlist.getCurrentItem();
                    nowPlaying = getNowPlayingText(audioItem);
                }

                if (nowPlaying.length() == 0)
                {
                    nowPlaying = getString(R.string.listening_to, ActivityUtils.getActivityTitle(this, activityIndex));
                }
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, nowPlaying);
                startActivity(intent);
                break;
            }
            case R.id.shuffle_mode_off:
            {
                setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, null);
                break;
            }
            case R.id.shuffle_mode_on:
            {
                setShuffleMode(Playlist.ShuffleMode.SHUFFLE, null);
                break;
            }
            case R.id.stop:
            {
                if (audioService != null)
                {
                    Intent intent = new Intent(audioService.getStopAction(), null, Audio409669.this, audioService.getClass());
                    startService(intent);
                }
                handled = true;
                break;
            }
        }
        return handled || super.onOptionsItemSelected(item);
    }

    /**
     * Saves the list position whenever the activity leaves the foreground.
     */
    @Override
    public void onPause()
    {
        super.onPause();
        saveListPosition();
        configChanging = false;
    }

    /**
     * Dialog 2 fills each section from the trackInfo fields and hides the heading, line and text
     * of any empty section. Dialog 3 starts the fetch: a stream page download for live streams, an
     * asset metadata task for bundled files, or a metadata task on the URI for the rest.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog)
    {
        super.onPrepareDialog(id, dialog);
        switch (id)
        {
            case 2:
            {
                if (showingTrackInfo && trackInfoView != null)
                {
                    TextView textView;
                    textView = (TextView) trackInfoView.findViewById(R.id.title_text);
                    if (textView != null)
                    {
                        // An empty title shows the track_has_no_title string.
                        textView.setText(trackInfoTitle != null && trackInfoTitle.length() > 0 ? trackInfoTitle : getString(R.string.track_has_no_title));
                    }
                    View headerView = trackInfoView.findViewById(R.id.artist_heading);
                    View lineView = trackInfoView.findViewById(R.id.artist_line);
                    textView = (TextView) trackInfoView.findViewById(R.id.artist_text);
                    if (trackInfoArtist != null && trackInfoArtist.length() > 0)
                    {
                        if (headerView != null)
                        {
                            headerView.setVisibility(View.VISIBLE);
                        }
                        if (lineView != null)
                        {
                            lineView.setVisibility(View.VISIBLE);
                        }
                        if (textView != null)
                        {
                            textView.setText(trackInfoArtist);
                            textView.setVisibility(View.VISIBLE);
                        }
                    }
                    else
                    {
                        if (headerView != null)
                        {
                            headerView.setVisibility(View.GONE);
                        }
                        if (lineView != null)
                        {
                            lineView.setVisibility(View.GONE);
                        }
                        if (textView != null)
                        {
                            textView.setVisibility(View.GONE);
                        }
                    }
                    headerView = trackInfoView.findViewById(R.id.album_heading);
                    lineView = trackInfoView.findViewById(R.id.album_line);
                    textView = (TextView) trackInfoView.findViewById(R.id.album_text);
                    if (trackInfoAlbum != null && trackInfoAlbum.length() > 0)
                    {
                        if (headerView != null)
                        {
                            headerView.setVisibility(View.VISIBLE);
                        }
                        if (lineView != null)
                        {
                            lineView.setVisibility(View.VISIBLE);
                        }
                        if (textView != null)
                        {
                            textView.setText(trackInfoAlbum);
                            textView.setVisibility(View.VISIBLE);
                        }
                    }
                    else
                    {
                        if (headerView != null)
                        {
                            headerView.setVisibility(View.GONE);
                        }
                        if (lineView != null)
                        {
                            lineView.setVisibility(View.GONE);
                        }
                        if (textView != null)
                        {
                            textView.setVisibility(View.GONE);
                        }
                    }
                    headerView = trackInfoView.findViewById(R.id.year_heading);
                    lineView = trackInfoView.findViewById(R.id.year_line);
                    textView = (TextView) trackInfoView.findViewById(R.id.year_text);
                    if (trackInfoYear != null && trackInfoYear.length() > 0)
                    {
                        if (headerView != null)
                        {
                            headerView.setVisibility(View.VISIBLE);
                        }
                        if (lineView != null)
                        {
                            lineView.setVisibility(View.VISIBLE);
                        }
                        if (textView != null)
                        {
                            textView.setText(trackInfoYear);
                            textView.setVisibility(View.VISIBLE);
                        }
                    }
                    else
                    {
                        if (headerView != null)
                        {
                            headerView.setVisibility(View.GONE);
                        }
                        if (lineView != null)
                        {
                            lineView.setVisibility(View.GONE);
                        }
                        if (textView != null)
                        {
                            textView.setVisibility(View.GONE);
                        }
                    }
                    headerView = trackInfoView.findViewById(R.id.shoutcast_heading);
                    lineView = trackInfoView.findViewById(R.id.shoutcast_line);
                    textView = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                    if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0)
                    {
                        if (headerView != null)
                        {
                            headerView.setVisibility(View.VISIBLE);
                        }
                        if (lineView != null)
                        {
                            lineView.setVisibility(View.VISIBLE);
                        }
                        if (textView != null)
                        {
                            textView.setText(trackInfoShoutcast);
                            textView.setVisibility(View.VISIBLE);
                        }
                    }
                    else
                    {
                        if (headerView != null)
                        {
                            headerView.setVisibility(View.GONE);
                        }
                        if (lineView != null)
                        {
                            lineView.setVisibility(View.GONE);
                        }
                        if (textView != null)
                        {
                            textView.setVisibility(View.GONE);
                        }
                    }
                    headerView = trackInfoView.findViewById(R.id.description_heading);
                    lineView = trackInfoView.findViewById(R.id.description_line);
                    textView = (TextView) trackInfoView.findViewById(R.id.description_text);
                    if (trackInfoDescription != null && trackInfoDescription.length() > 0)
                    {
                        if (headerView != null)
                        {
                            headerView.setVisibility(View.VISIBLE);
                        }
                        if (lineView != null)
                        {
                            lineView.setVisibility(View.VISIBLE);
                        }
                        if (textView != null)
                        {
                            textView.setText(trackInfoDescription);
                            textView.setVisibility(View.VISIBLE);

                            // Scroll to previous position
                            final ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                            if (scrollView != null)
                            {
                                scrollView.post(new Runnable()
                                {
                                    @Override
                                    public final void run()
                                    {
                                        scrollView.scrollTo(0, trackInfoScrollY);
                                    }
                                });
                            }
                        }
                    }
                    else
                    {
                        if (headerView != null)
                        {
                            headerView.setVisibility(View.GONE);
                        }
                        if (lineView != null)
                        {
                            lineView.setVisibility(View.GONE);
                        }
                        if (textView != null)
                        {
                            textView.setVisibility(View.GONE);
                        }
                    }
                }
                break;
            }
            case 3:
            {
                final AudioItem audioItem = trackInfoItem;
                if (audioItem != null)
                {
                    // Live streams get their page downloaded unless that URI failed last time, in
                    // which case the dialog opens at once with only the name and description.
                    if (audioItem.type.isLiveStream())
                    {
                        // Download stream page
                        if (isNewHtml(audioItem.uri))
                        {
                            trackInfoItem = audioItem;
                            StreamInfoListener streamListener = new StreamInfoListener(this, audioItem);
                            Downloader downloader = new Downloader(streamListener);
                            trackInfoTask = downloader;
                            downloader.execute(new String[]{audioItem.uri});
                        }
                        else
                        {
                            showTrackInfo(audioItem, DownloadResult.empty());
                        }
                        break;
                    }

                    // Load metadata from file or stream
                    trackInfoItem = audioItem;
                    TrackInfoListener listener = new TrackInfoListener(this, audioItem);
                    if (audioItem.isAsset())
                    {
                        // Bundled files are read through an AssetFileDescriptor. Example: folder
                        // "music" and URI "a.mp3" give "music/a.mp3"; a null or empty folder gives
                        // "a.mp3".
                        AssetInfoTask assetInfoTask = new AssetInfoTask(listener);
                        trackInfoTask = assetInfoTask;
                        try
                        {
                            String trackFile = audioItem.uri;
                            String assetFolder = playlist != null ? playlist.folder : null;
                            String assetPath = assetFolder != null && !"".equals(assetFolder) ? assetFolder + "/" + trackFile : trackFile;
                            assetInfoTask.execute(new AssetFileDescriptor[]{getAssets().openFd(assetPath)});
                        }
                        catch (IOException e)
                        {
                            // When the asset cannot be opened, TrackInfoFallback is posted and
                            // shows the dialog with the name and description only.
                            e.printStackTrace();
                            trackInfoTask = null;
                            trackInfoItem = null;
                            if (handler != null)
                            {
                                handler.post(new TrackInfoFallback(this, audioItem));
                            }
                        }
                        break;
                    }
                    MetadataLoadTask metadataLoadTask = new MetadataLoadTask(listener);
                    trackInfoTask = metadataLoadTask;
                    metadataLoadTask.execute(new String[]{audioItem.uri});
                }
                else
                {
                    // Without an item, TrackInfoNotFound removes the dialog and shows a toast.
                    if (handler != null)
                    {
                        handler.post(new TrackInfoNotFound(this));
                    }
                }
                break;
            }
        }
    }

    /**
     * Checks the submenu entries that match the saved shuffle and repeat modes each time the menu
     * is shown.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
        MenuItem menuItem;
        SubMenu subMenu;

        menuItem = menu.findItem(R.id.shuffle_mode);
        if (menuItem != null)
        {
            subMenu = menuItem.getSubMenu();
            if (subMenu != null)
            {
                Playlist.ShuffleMode shuffle = getShuffleMode();
                int resId = shuffle == Playlist.ShuffleMode.SEQUENTIAL ? R.id.shuffle_mode_off : R.id.shuffle_mode_on;
                menuItem = subMenu.findItem(resId);
                if (menuItem != null)
                {
                    menuItem.setChecked(true);
                }
            }
        }

        menuItem = menu.findItem(R.id.repeat_mode);
        if (menuItem != null)
        {
            subMenu = menuItem.getSubMenu();
            if (subMenu != null)
            {
                int resId;
                Playlist.RepeatMode repeat = getRepeatMode();
                switch (repeat)
                {
                    default:
                    case OFF:
                    {
                        resId = R.id.repeat_mode_off;
                        break;
                    }
                    case ONE_TRACK:
                    {
                        resId = R.id.repeat_mode_single;
                        break;
                    }
                    case ALL_TRACKS:
                    {
                        resId = R.id.repeat_mode_all;
                        break;
                    }
                }
                menuItem = subMenu.findItem(resId);
                if (menuItem != null)
                {
                    menuItem.setChecked(true);
                }
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Request codes 1 to 3 come from ensureStoragePermission and equal the ringtone type; a grant
     * sets the sound for the pending track. The pending fields are cleared for every code,
     * including ones handled by the superclass.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        switch (requestCode)
        {
            case 1:
            {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                {
                    setAsRingtone(pendingTrackIndex, RingtoneManager.TYPE_RINGTONE);
                }
                break;
            }
            case 2:
            {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                {
                    setAsRingtone(pendingTrackIndex, RingtoneManager.TYPE_NOTIFICATION);
                }
                break;
            }
            case 3:
            {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                {
                    setAsRingtone(pendingTrackIndex, RingtoneManager.TYPE_ALARM);
                }
                break;
            }
            default:
            {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
            }
        }
        pendingRequestType = -1;
        pendingTrackIndex = -1;
    }

    /**
     * When returning to an expandable playlist, the ad loader is reset and the manager's status
     * decides: EXPANDED leads to a fresh expansion, SAVED to a load of a playlist up to one day
     * old, and any other status does nothing.
     */
    @Override
    protected void onRestart()
    {
        super.onRestart();
        if (playlistExpandable)
        {
            AdLoader.reset();
            PlaylistStatus status = Audio409669_PlaylistManager.readStatus(this);
            if (status == PlaylistStatus.EXPANDED)
            {
                expandPlaylist();
            }
            else if (status == PlaylistStatus.SAVED)
            {
                loadPlaylist(86400000L);
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState)
    {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onResume()
    {
        super.onResume();
    }

    /**
     * Marks that the activity is being recreated for a configuration change.
     */
    @Override
    public Object onRetainCustomNonConfigurationInstance()
    {
        configChanging = true;
        return super.onRetainCustomNonConfigurationInstance();
    }

    /**
     * Saves the fetch in progress, the last failed stream, the info dialog text and scroll, the
     * refresh flags and the title text, which onCreate restores.
     */
    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);

        // Save getting track info
        if (trackInfoItem != null)
        {
            outState.putParcelable("GettingTrackInfo", trackInfoItem);
        }
        outState.putString("LastBad7Html", badStreamHtml);

        // Track info dialog
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        // The scroll is read only while the dialog is open; otherwise the saved bundle has no
        // TrackInfoScrollY and onCreate falls back to 0.
        if (showingTrackInfo && trackInfoView != null)
        {
            View scrollView = trackInfoView.findViewById(R.id.scrollview);
            if (scrollView != null)
            {
                trackInfoScrollY = scrollView.getScrollY();
                outState.putInt("TrackInfoScrollY", trackInfoScrollY);
            }
        }
        outState.putString("TrackInfoTitle", trackInfoTitle);
        outState.putString("TrackInfoAlbum", trackInfoAlbum);
        outState.putString("TrackInfoArtist", trackInfoArtist);
        outState.putString("TrackInfoYear", trackInfoYear);
        outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
        outState.putString("TrackInfoDescription", trackInfoDescription);

        // Start progress spinner when available
        outState.putBoolean("StartProgressWhenActionReady", startProgressWhenReady);
        outState.putBoolean("NeedRefreshAction", needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);

        // Status
        outState.putString("StatusText", statusText);
    }

    /**
     * Binds the playback service, starts and binds the cache service, registers the three local
     * receivers and refreshes the controls. The receivers are only registered when their fields
     * are null, which onStop restores, so repeated starts do not register twice.
     */
    @Override
    public void onStart()
    {
        super.onStart();
        playerType = PodcastPreferences.getPlayerType(this);

        // Connect to the audio playback service
        if (!serviceBound && !serviceBinding)
        {
            serviceBinding = true;
            Intent intent = new Intent("com.mivorio.dev468896.app500418.audio.action.START", null, this, AudioService.class);
            intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 0);
            bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
        }

        // Connect to the cache service, started as well as bound so downloads go on after onStop
        // unbinds it
        if (!cacheServiceBound)
        {
            Intent cacheIntent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.START", null, getApplicationContext(), AudioCacheService.class);
            startService(cacheIntent);
            bindService(cacheIntent, cacheServiceConnection, Context.BIND_AUTO_CREATE);
        }

        if (audioServiceReceiver == null)
        {
            IntentFilter intentFilter = new IntentFilter("com.mivorio.dev468896.app500418.broadcast.STATE_CHANGED");
            intentFilter.addAction("com.mivorio.dev468896.app500418.broadcast.NOW_PLAYING_TEXT_CHANGED");
            intentFilter.addAction("com.mivorio.dev468896.app500418.broadcast.POSITION_CHANGED");
            intentFilter.addAction("com.mivorio.dev468896.app500418.broadcast.TRACK_CHANGED");
            intentFilter.addAction("com.mivorio.dev468896.app500418.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new AudioServiceReceiver();
            if (audioServiceReceiver != null)
            {
                localBroadcastManager.registerReceiver(audioServiceReceiver, intentFilter);
            }
        }

        if (setRingtoneReceiver == null)
        {
            IntentFilter intentFilter = new IntentFilter("com.mivorio.dev468896.app500418.SetRingtoneService.RINGTONE_SET");
            intentFilter.addAction("com.mivorio.dev468896.app500418.SetRingtoneService.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            setRingtoneReceiver = new SetRingtoneReceiver();
            if (setRingtoneReceiver != null)
            {
                localBroadcastManager.registerReceiver(setRingtoneReceiver, intentFilter);
            }
        }

        if (playlistManagerReceiver == null)
        {
            IntentFilter intentFilter = new IntentFilter("com.mivorio.dev468896.app500418.Audio409669.PlaylistManager.broadcast.PLAYLIST_LOADED");
            intentFilter.addAction("com.mivorio.dev468896.app500418.Audio409669.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            intentFilter.addAction("com.mivorio.dev468896.app500418.Audio409669.PlaylistManager.broadcast.PLAYLIST_SAVED");
            intentFilter.addAction("com.mivorio.dev468896.app500418.Audio409669.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            intentFilter.addAction("com.mivorio.dev468896.app500418.Audio409669.PlaylistManager.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistManagerReceiver = new PlaylistManagerReceiver();
            if (playlistManagerReceiver != null)
            {
                localBroadcastManager.registerReceiver(playlistManagerReceiver, intentFilter);
            }
        }

        // Refreshes right away; the service connection refreshes again once it is bound.
        updatePlayerUi();
    }

    /**
     * Saves an expandable playlist unless the manager is already saving or expanding, cancels the
     * cache sync, unbinds both services, unregisters the receivers and drops cached views so
     * updatePlayerUi looks them up again.
     */
    @Override
    public void onStop()
    {
        super.onStop();

        // Save playlist
        if (playlistExpandable)
        {
            if (!Audio409669_PlaylistManager.isSavingOrExpanding(this))
            {
                savePlaylist();
            }
        }

        if (cacheSyncTask != null)
        {
            cacheSyncTask.cancel(true);
            cacheSyncTask = null;
        }

        // Disconnect from audio playback service
        if (serviceBound)
        {
            unbindService(audioServiceConnection);
            serviceBound = false;
            serviceBinding = false;
        }

        // Disconnect from the cache service
        if (cacheServiceBound)
        {
            // The cache service is released before unbinding, and the field is cleared so context
            // menu actions use intents until it binds again.
            AudioCacheService.release(this, audioCacheService);
            unbindService(cacheServiceConnection);
            cacheServiceBound = false;
            audioCacheService = null;
        }

        if (audioServiceReceiver != null)
        {
            localBroadcastManager.unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }

        if (setRingtoneReceiver != null)
        {
            localBroadcastManager.unregisterReceiver(setRingtoneReceiver);
            setRingtoneReceiver = null;
        }

        if (playlistManagerReceiver != null)
        {
            localBroadcastManager.unregisterReceiver(playlistManagerReceiver);
            playlistManagerReceiver = null;
        }

        // Force refreshing of track info view
        trackTitleView = null;
        seekBar = null;

        // Stop refresh animation
        stopRefreshAnimation();
    }

    @Override
    protected void onUserLeaveHint()
    {
    }

    public class SetRingtoneReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            String action = intent.getAction();
            if ("com.mivorio.dev468896.app500418.SetRingtoneService.RINGTONE_SET".equals(action))
            {
            }
            else if ("com.mivorio.dev468896.app500418.SetRingtoneService.ERROR".equals(action))
            {
            }
        }
    }

    /**
     * Receives the playlist manager's results. LOADED and EXPANDED replace the playlist, apply the
     * saved modes, merge it into the service and refresh the list; LOADED also saves it again and
     * restarts the pause blink. NOT_LOADED starts an expansion, and an ERROR with ERROR_EXPANDING
     * stops the spinner.
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            String action = intent.getAction();

            if ("com.mivorio.dev468896.app500418.Audio409669.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action))
            {
                // Computed before the playlist is replaced, so it compares the service with the
                // previous list; a service without a playlist counts as the same.
                boolean serviceSameAsPlaylist = audioService != null && (audioService.getPlaylist() == null || audioService.getPlaylist().isSamePlaylist(playlist));
                Playlist.RepeatMode repeatMode = getRepeatMode();
                Playlist.ShuffleMode shuffleMode = getShuffleMode();
                Playlist newPlaylist = Audio409669_PlaylistManager.getCurrentPlaylist();
                if (newPlaylist != null)
                {
                    playlist = newPlaylist;
                    // The saved modes overwrite whatever the loaded playlist carried.
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;
                    mergePlaylist(playlist);
                    refreshPlaylistAdapter();
                    updateShuffleIndicator(getShuffleMode());
                    updateRepeatIndicator(getRepeatMode());

                    savePlaylist();

                    if (serviceSameAsPlaylist)
                    {
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 0;
                    }
                    updatePlayerUi();
                    if (audioService != null && isPlayingPlaylist() && audioService.getState() == AudioService.PlaybackState.Paused)
                    {
                        // Restart blinker
                        if (blinkTimer != null)
                        {
                            blinkTimer.start();
                        }
                    }
                }
            }
            else if ("com.mivorio.dev468896.app500418.Audio409669.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action))
            {
                // No saved playlist could be used, so it is rebuilt from resources.
                expandPlaylist();
            }
            else if ("com.mivorio.dev468896.app500418.Audio409669.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action))
            {
                // Same steps as LOADED, without saving, since expandPlaylist already asked the
                // manager to save after expanding.
                boolean serviceSameAsPlaylist = audioService != null && (audioService.getPlaylist() == null || audioService.getPlaylist().isSamePlaylist(playlist));
                Playlist.RepeatMode repeatMode = getRepeatMode();
                Playlist.ShuffleMode shuffleMode = getShuffleMode();
                Playlist newPlaylist = Audio409669_PlaylistManager.getCurrentPlaylist();
                if (newPlaylist != null)
                {
                    playlist = newPlaylist;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;
                    mergePlaylist(playlist);
                    refreshPlaylistAdapter();
                    updateShuffleIndicator(getShuffleMode());
                    updateRepeatIndicator(getRepeatMode());

                    if (serviceSameAsPlaylist)
                    {
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 0;
                    }
                }
                stopRefreshAnimation();
            }
            else if ("com.mivorio.dev468896.app500418.Audio409669.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action))
            {
            }
            else if ("com.mivorio.dev468896.app500418.Audio409669.PlaylistManager.broadcast.ERROR".equals(action))
            {
                String status = intent.getStringExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.STATUS");
                if (status != null)
                {
                    // valueOf throws if the status text is not a PlaylistStatus name; statuses
                    // other than ERROR_EXPANDING are ignored.
                    PlaylistStatus statusEnum = PlaylistStatus.valueOf(status);
                    switch (statusEnum)
                    {
                        default:
                        {
                            break;
                        }
                        case ERROR_EXPANDING:
                        {
                            stopRefreshAnimation();
                            break;
                        }
                    }
                }
            }
        }
    }

    public class AudioCacheServiceReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
        }
    }

    /**
     * Receives the playback service's broadcasts and updates the controls, but only while the
     * service is playing this activity's track set.
     */
    public class AudioServiceReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            String action = intent.getAction();
            if (!isPlayingPlaylist())
            {
                return; // Broadcast is for a different playlist
            }

            if ("com.mivorio.dev468896.app500418.broadcast.STATE_CHANGED".equals(action))
            {
                String stateText = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.STATE");
                int playerType = intent.getIntExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 0);
                // State names map onto PlaybackState: Preparing shows the new title and a running
                // look at 0:00, Stopped clears the display, Playing refreshes everything, and
                // Paused starts the blink. The list is redrawn after every state change.
                AudioService.PlaybackState state = AudioService.PlaybackState.valueOf(stateText);
                switch (state)
                {
                    default:
                    {
                        break;
                    }
                    case Preparing:
                    {
                        if (audioService != null)
                        {
                            setTrackTitle(audioService.getNowPlayingText());
                        }
                        updatePlayPauseButtons(true);
                        resetTrackBlink();
                        if (seekBar != null)
                        {
                            seekBar.setProgress(0);
                        }
                        setCurrentTime("0:00");
                        break;
                    }
                    case Stopped:
                    {
                        resetPlaybackDisplay();
                        updatePlayPauseButtons(false);
                        resetTrackBlink();
                        // The title is cleared only when it shows real text, so the no_track
                        // placeholder stays.
                        if (statusText != null && !statusText.equals(getString(R.string.no_track)))
                        {
                            setTrackTitle("");
                        }
                        break;
                    }
                    case Playing:
                    {
                        updatePlayerUi();
                        updatePlayPauseButtons(true);
                        resetTrackBlink();
                        break;
                    }
                    case Paused:
                    {
                        updatePlayPauseButtons(false);
                        if (blinkTimer != null)
                        {
                            blinkTimer.start();
                        }
                        break;
                    }
                }
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null)
                {
                    adapter.notifyDataSetChanged();
                }
            }
            else if ("com.mivorio.dev468896.app500418.broadcast.POSITION_CHANGED".equals(action))
            {
                // The position extra defaults to 0 when missing.
                if (seekBar != null)
                {
                    int position = intent.getIntExtra("com.mivorio.dev468896.app500418.extra.SEEK_POSITION", 0);
                    seekBar.setProgress(position);
                    setCurrentTime(FormatUtils.formatMilliseconds(position));
                }
            }
            else if ("com.mivorio.dev468896.app500418.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action))
            {
                String text = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.NOW_PLAYING_TEXT");
                // An empty text becomes the no_track placeholder. Text arriving while the service
                // is stopped and the title already shows something real is blanked, so a stopped
                // player shows no track name.
                if (text == null || text.length() == 0)
                {
                    text = getString(R.string.no_track);
                }
                else
                {
                    // Don't display now playing text when stopped
                    if (audioService != null && audioService.getState() == AudioService.PlaybackState.Stopped
                            && statusText != null && !statusText.equals(getString(R.string.no_track)))
                    {
                        text = "";
                    }
                }
                setTrackTitle(text);
            }
            else if ("com.mivorio.dev468896.app500418.broadcast.TRACK_CHANGED".equals(action))
            {
            }
            else if ("com.mivorio.dev468896.app500418.broadcast.ERROR".equals(action))
            {
                String text = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.ERROR_MESSAGE");
                // The error message replaces the title until the next state or text broadcast.
                if (text != null)
                {
                    setTrackTitle(text);
                }
            }
        }
    }

    // Syncs the cache service's item states with the files on storage and the playback state
    final class CacheSyncTask extends AsyncTask
    {
        /**
         * Runs in the background and reads the activity's fields directly. For each track it fixes
         * cache states against the files on storage and, while the service is bound, against what
         * is playing. It returns whether anything changed, and onPostExecute then redraws the
         * list.
         */
        Audio409669 activity = Audio409669.this;

        @Override
        protected final Object doInBackground(Object[] params)
        {
            Playlist localPlaylist = activity.playlist;
            final AudioCacheService cache = activity.audioCacheService;
            boolean updated = false;
            if (localPlaylist != null && cache != null)
            {
                // With caching of downloads not allowed, every downloaded entry is treated as
                // having no file below.
                boolean cacheDownloaded = StorageUtils.isCacheAllowed();
                boolean cacheTemp = StorageUtils.isStreamAllowed();
                final AudioService audioService = activity.audioService;
                if (audioService != null)
                {
                    boolean playingPlaylist = activity.playlist.isSamePlaylist(audioService.getPlaylist());
                    // If the service plays another playlist, AudioItem.empty() is the item
                    // compared, and playingPlaylist is false, so no track takes the playing
                    // states.
                    AudioItem playingItem = playingPlaylist ? audioService.getCurrentItem() : AudioItem.empty();
                    int trackCount = activity.playlist.size();
                    // The loop checks isCancelled on each pass, so onStop's cancel ends it between
                    // tracks.
                    for (int i = 0; i < trackCount && !isCancelled(); i++)
                    {
                        AudioItem trackItem = activity.playlist.getItem(i);
                        if (trackItem == null)
                        {
                            continue;
                        }
                        String trackPath = trackItem.uri;
                        boolean playingTrack = trackItem.isSameAs(playingItem);

                        if (cache.contains(trackPath))
                        {
                            CacheItem cacheItem = cache.getCacheItem(trackPath);
                            // A downloaded flag without its file is cleared; a DOWNLOADED status
                            // without the flag becomes the flag when the file exists and NONE when
                            // it does not.
                            if (cacheItem.downloaded)
                            {
                                boolean cachedFile = (cacheDownloaded && isCachedFile(cache, cacheItem.fileName));
                                if (!cachedFile)
                                {
                                    cache.setDownloaded(trackPath, false);
                                    updated = true;
                                }
                            }
                            else if (cacheItem.status == CacheItem.CacheStatus.DOWNLOADED)
                            {
                                boolean cachedFile = (cacheDownloaded && isCachedFile(cache, cacheItem.fileName));
                                if (cachedFile)
                                {
                                    cache.setDownloaded(trackPath, true);
                                }
                                else
                                {
                                    cache.setStatus(trackPath, CacheItem.CacheStatus.NONE);
                                }
                                updated = true;
                            }

                            CacheItem.CacheStatus status = cacheItem.status;
                            // While streaming is allowed, queued tracks that are cacheable and not
                            // live streams are sent to download.
                            if (cacheTemp && status == CacheItem.CacheStatus.QUEUED)
                            {
                                if (trackItem.isDownloadable() && !trackItem.type.isLiveStream())
                                {
                                    cache.download(trackItem.uri, false);
                                }
                            }
                            else if (status == CacheItem.CacheStatus.PLAYING || status == CacheItem.CacheStatus.STREAMING)
                            {
                                if (!(playingPlaylist && playingTrack))
                                {
                                    cache.setStatus(trackPath, CacheItem.CacheStatus.STOPPED);
                                    updated = true;
                                }
                            }
                        }
                        // The current track's status follows the service: STREAMING or PLAYING
                        // while it plays, PAUSED while paused, and unchanged when stopped.
                        if (playingPlaylist && playingTrack)
                        {
                            if (audioService.isPlaying())
                            {
                                if (audioService.isStreaming())
                                {
                                    cache.setStatus(trackPath, CacheItem.CacheStatus.STREAMING);
                                    updated = true;
                                }
                                else
                                {
                                    cache.setStatus(trackPath, CacheItem.CacheStatus.PLAYING);
                                    updated = true;
                                }
                            }
                            else if (audioService.isPaused())
                            {
                                cache.setStatus(trackPath, CacheItem.CacheStatus.PAUSED);
                                updated = true;
                            }
                        }
                    }
                }
                else
                {
                    // Without a bound playback service only the file checks run.
                    int trackCount = activity.playlist.size();
                    for (int i = 0; i < trackCount && !isCancelled(); i++)
                    {
                        AudioItem trackItem = activity.playlist.getItem(i);
                        if (trackItem == null)
                        {
                            continue;
                        }
                        String trackPath = trackItem.uri;

                        if (cache.contains(trackPath))
                        {
                            CacheItem cacheItem = cache.getCacheItem(trackPath);
                            if (cacheItem.downloaded)
                            {
                                boolean cachedFile = (cacheDownloaded && isCachedFile(cache, cacheItem.fileName));
                                if (!cachedFile)
                                {
                                    cache.setDownloaded(trackPath, false);
                                    updated = true;
                                }
                            }
                            else if (cacheItem.status == CacheItem.CacheStatus.DOWNLOADED)
                            {
                                boolean cachedFile = (cacheDownloaded && isCachedFile(cache, cacheItem.fileName));
                                if (cachedFile)
                                {
                                    cache.setDownloaded(trackPath, true);
                                }
                                else
                                {
                                    cache.setStatus(trackPath, CacheItem.CacheStatus.NONE);
                                }
                                updated = true;
                            }
                        }
                    }
                }
            }
            else if (activity.playlist != null)
            {
                AudioCacheService cacheService = cache;
            }
            return updated;
        }

        @Override
        protected final void onCancelled()
        {
        }

        /**
         * Only redraws when the task was not cancelled and something changed; the result is the
         * Boolean returned by doInBackground.
         */
        @Override
        protected final void onPostExecute(Object result)
        {
            Boolean updatedCache = (Boolean)result;
            if (!isCancelled() && updatedCache && activity.recyclerView != null)
            {
                RecyclerView.Adapter adapter = activity.recyclerView.getAdapter();
                if (adapter != null)
                {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Forwards a stream page download to the activity: a result opens the info dialog through
     * showTrackInfo, and the listed error codes record the URI so the next request for it skips
     * the download.
     */
    static final class StreamInfoListener
        implements Downloader.DownloadListener2
    {

        final Audio409669 outer;
        final AudioItem item;

        StreamInfoListener(Audio409669 audio409669, AudioItem item)
        {
            this.outer = audio409669;
            this.item = item;
        }

        @Override
        public final void onDownloadComplete(DownloadResult downloadresult)
        {
            outer.showTrackInfo(item, downloadresult);
        }

        @Override
        public final void onDownloadError(String streamUri, int errorCode)
        {
            // keep the stream's URI for the error status codes
            if (errorCode == Downloader.ERROR_BAD_HTML || errorCode == Downloader.ERROR_NOT_FETCHED)
            {
                outer.badStreamHtml = streamUri;
            }
        }
    }

    /**
     * Receives file metadata: removes the progress dialog, takes the artist, album and year from
     * the result or leaves them empty when it is null, keeps the item's title and description, and
     * opens dialog 2 from the top.
     */
    static final class TrackInfoListener
        implements MetadataListener
    {

        final Audio409669 outer;
        final AudioItem item;

        TrackInfoListener(Audio409669 audio409669, AudioItem item)
        {
            this.outer = audio409669;
            this.item = item;
        }

        @Override
        public final void onMetadataLoaded(TrackInfo trackinfo)
        {
            outer.removeDialog(3);
            outer.trackInfoTask = null;
            outer.trackInfoTitle = item.title;
            if (trackinfo != null)
            {
                outer.trackInfoArtist = trackinfo.artist;
                outer.trackInfoAlbum = trackinfo.album;
                outer.trackInfoYear = trackinfo.year;
            } else
            {
                outer.trackInfoArtist = "";
                outer.trackInfoAlbum = "";
                outer.trackInfoYear = "";
            }
            outer.trackInfoShoutcast = "";
            outer.trackInfoDescription = item.description;
            outer.trackInfoScrollY = 0;
            outer.showingTrackInfo = true;
            // The item is cleared so a later recreation does not treat the fetch as still in
            // progress.
            outer.trackInfoItem = null;
            outer.showDialog(2);
        }
    }

    /**
     * Posted when a bundled file cannot be opened; it shows dialog 2 with only the item's name and
     * description.
     */
    static final class TrackInfoFallback
        implements Runnable
    {

        final Audio409669 outer;
        final AudioItem item;

        TrackInfoFallback(Audio409669 audio409669, AudioItem item)
        {
            this.outer = audio409669;
            this.item = item;
        }

        @Override
        public final void run()
        {
            outer.removeDialog(3);
            outer.trackInfoTask = null;
            outer.trackInfoItem = null;
            outer.trackInfoTitle = item.title;
            outer.trackInfoArtist = "";
            outer.trackInfoAlbum = "";
            outer.trackInfoYear = "";
            outer.trackInfoShoutcast = "";
            outer.trackInfoDescription = item.description;
            outer.trackInfoScrollY = 0;
            outer.showingTrackInfo = true;
            outer.showDialog(2);
        }
    }

    /**
     * Posted when dialog 3 is prepared with no item; it removes the progress dialog and reports
     * that no track info is available.
     */
    static final class TrackInfoNotFound
        implements Runnable
    {

        final Audio409669 outer;

        TrackInfoNotFound(Audio409669 audio409669)
        {
            this.outer = audio409669;
        }

        @Override
        public final void run()
        {
            outer.removeDialog(3);
            Toast.makeText(outer, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
        }
    }
}
