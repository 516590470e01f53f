/*
 * Shows a podcast episode list and drives playback, downloads, sharing and ringtone setting for
 * its rows. onStart binds AudioService and AudioCacheService and registers four local receivers,
 * and onStop undoes all of it. The audio connection callback syncs the activity's Playlist with
 * the service, and both connection callbacks start CacheRefreshTask. The list comes either from
 * the playlist manager service, whose broadcasts swap in a new Playlist, or from resource arrays
 * in onCreate. Context menu entries carry the action as group id and the row as item id, and track
 * details flow from spinner dialog 3 to dialog 2.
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
import android.content.res.AssetManager;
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
import android.text.format.DateUtils;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.util.Date;

/**
 * Receives row clicks and row context-menu requests from PlaylistAdapter2 through the two listener
 * interfaces, and the transport buttons through onClick. refreshList creates the adapter with this
 * activity passed as context and as both listeners.
 */
public class Podcast_1604923360_f06c5c84c4 extends MivorioActivity implements View.OnClickListener, PlaylistAdapter2.ContextMenuListener, PlaylistAdapter2.ItemClickListener {
    /**
     * Static, so it is shared by every instance. When false, onCreateItemContextMenu leaves out
     * the download and download-and-play entries but still offers cancel, stream, pause, stop and
     * rewind.
     */
    private static boolean showDownloadActions = true;
    /**
     * One helper is shared by all instances of this activity, and isAdEnabled asks it with the key
     * "none".
     */
    private static MivorioActivity.AdHelper adHelper = new MivorioActivity.AdHelper();
    /**
     * Written only by applyColors, which ignores -1 and keeps the last other value.
     */
    private int pendingSelection;
    /**
     * Holds the last text passed to setStatusText. It is saved as "StatusText" and pushed back
     * into the title view in onCreate after recreation.
     */
    private String statusText;
    /**
     * Taken from the WeakBinder in onServiceConnected and kept after unbinding until onDestroy
     * sets it to null, which is why each use checks it for null first.
     */
    private AudioService audioService;
    private AudioServiceReceiver audioServiceReceiver;
    /**
     * True only from the cache connection callback until onStop or a disconnect.
     * cacheServiceStarted on the next line is set before bindService, so onStart does not bind
     * again while the connection is still pending.
     */
    private boolean cacheServiceBound;
    private boolean cacheServiceStarted;
    /**
     * Holds the live cache service while bound; onStop sets it to null after unbinding.
     * CacheRefreshTask copies it into a local before working off the UI thread.
     */
    private AudioCacheService audioCacheService;
    private AudioCacheServiceReceiver audioCacheReceiver;
    private SetRingtoneReceiver ringtoneReceiver;
    private PlaylistManagerReceiver playlistReceiver;
    private LocalBroadcastManager localBroadcastManager;
    /**
     * Holds only the task that startCacheRefresh started last, and onStop cancels that one.
     */
    private CacheRefreshTask cacheRefreshTask;
    /**
     * Inflated by onCreateDialog for dialog 2. onPrepareDialog and onSaveInstanceState read it
     * later to fill the sections and capture the scroll offset.
     */
    private View trackInfoView;
    /**
     * Vertical scroll of the track-info description, saved as "TrackInfoScrollY". Each loader
     * resets it to 0 for a new track, so a fresh dialog opens at the top.
     */
    int trackInfoScrollY;
    /**
     * These info strings are what dialog 2 displays. The loaders fill them before showDialog(2),
     * and the bundle keeps them across recreation, so an open dialog can be rebuilt without
     * loading again.
     */
    String infoTitle;
    String infoAlbum;
    String infoArtist;
    String infoYear;
    String infoShoutcast;
    String infoDescription;
    /**
     * The item whose details dialog 3 is fetching. It is parcelled under "GettingTrackInfo" so a
     * restart can resume the load, and it is cleared once a loader reports back or the spinner is
     * cancelled.
     */
    AudioItem pendingItem;
    /**
     * The running loader: a Downloader, AssetInfoTask or MetadataLoadTask. It is cancelled when
     * the spinner is cancelled or the activity is destroyed.
     */
    TrackInfoTask pendingLoadTask;
    /**
     * hasNewBadHtml compares a stream uri against this value. It is kept across recreation under
     * the key "LastBad7Html".
     */
    volatile String lastBadHtml;
    /**
     * True when the resource arrays describe a list that the playlist manager must expand. In that
     * case the list is loaded or expanded by the service, saved in onStop and refreshed in
     * onRestart.
     */
    private boolean playlistExpandable;
    /**
     * A request to start track 0 once both a playlist and the audio service exist. onCreate clears
     * it, and onServiceConnected or refreshList consume it.
     */
    private boolean autoPlayPending;
    /**
     * Set while the platform retains the instance across a configuration change, and cleared in
     * onPause.
     */
    private boolean retainingInstance;
    protected RecyclerView recyclerView;
    protected LinearLayoutManager layoutManager;
    /**
     * The refresh action found in the inflated menu. It is null when needRefreshAction is false or
     * the menu has not been built yet.
     */
    private MenuItem refreshMenuItem;
    /**
     * Remembers a refresh animation that was asked for before the menu existed.
     * onCreateOptionsMenu replays it, and it survives recreation as
     * "StartProgressWhenActionReady".
     */
    private boolean progressActive;
    /**
     * Keeps the refresh action in the options menu; it is set when the playlist is expandable.
     */
    private boolean needRefreshAction;
    /**
     * True while dialog 2 is on screen; the dialog's OK and cancel handlers clear it.
     * onSaveInstanceState reads the scroll offset only while it is set.
     */
    boolean showingTrackInfo;
    /**
     * The list the adapter shows. onServiceConnected may replace it with the service's own
     * Playlist object, so both then share one current index and one state.
     */
    private Playlist playlist;
    /**
     * Cleared when the cache service disconnects.
     */
    private CacheSnapshot cacheSnapshot;
    /**
     * onStop drops seekBar and trackTitleView. The two text views are fetched by id again on their
     * next use by setCurrentTimeText and setStatusText.
     */
    private SeekBar seekBar;
    private TextView currentTimeView;
    private TextView trackTitleView;
    /**
     * Passed to ActivityUtils.getActivityTitle to build the fallback share text.
     */
    int currentIndex = -1;
    /**
     * A ringtone request that is waiting on a permission step: type 1, 2 or 3 from the context
     * menu plus the row position, with -1 meaning none. The type doubles as the runtime-permission
     * request code, so onRequestPermissionsResult can recover it.
     */
    private int pendingPermissionType = -1;
    private int pendingTrackIndex = -1;
    /**
     * Read again from PodcastPreferences on each onStart.
     */
    private PlayerType playerType = PlayerType.STREAM;
    /**
     * setRepeatMode reuses this single Toast, so repeat messages replace its text rather than
     * creating a new toast each time.
     */
    private Toast toast = null;
    private int colorPrimary = -536870913;
    private int colorSecondary = -536870913;
    /**
     * Works like the cache flag pair. audioServiceStarted is set before bindService in onStart or
     * playTrack to block a second bind while connecting, and onStop clears both once unbound.
     */
    private boolean audioServiceBound = false;
    private boolean audioServiceStarted = false;
    /**
     * These gate context-menu groups 1, 2 and 3 in onContextItemSelected. While false, a selection
     * in those groups is consumed and nothing happens.
     */
    private boolean ringtoneAllowed = false;
    private boolean notificationAllowed = false;
    private boolean alarmAllowed = false;
    /**
     * shareEnabled adds the share row action and lets group 4 run; shareMenuVisible keeps the
     * share item in the options menu.
     */
    private boolean shareEnabled = true;
    private boolean shareMenuVisible = true;
    /**
     * The next visibility the blink task applies to the current-time text; it flips after each
     * tick.
     */
    private boolean blinkVisible = false;
    /**
     * Created on the thread that builds the activity, which is the main thread. Loader callbacks
     * post their dialog work through it so that work runs on the UI thread.
     */
    private final Handler handler = new Handler();
    /**
     * Rotation of the default display captured at the end of onCreate; it is -1 until then.
     */
    private int displayRotation = -1;
    /**
     * The track requested by the launching intent's "AutoPlayTrack" extra. It is read only on a
     * fresh start, so a recreated activity does not replay it, and it is played once and reset to
     * -1.
     */
    private int autoPlayTrack = -1;

    private ServiceConnection audioServiceConnection = new ServiceConnection() {
        // If the service holds the same list, the activity adopts the service's playlist; if the
        // service has none, ours is handed over; a service busy with another list is left alone.
        // It then starts a cache refresh and plays any queued auto-play track. Example: the
        // service already holds this podcast at index 4, so the playlist field becomes that object
        // and its current index reads 4.
        @Override
        public final void onServiceConnected(ComponentName name, IBinder binder) {
            // The binder wraps a weak reference whose target can be gone. That is why audioService
            // is checked for null below, even though audioServiceBound is set true.
            audioService = (AudioService) ((WeakBinder) binder).reference.get();
            audioServiceBound = true;
            isLoggingEnabled();

            if (playlist != null && audioService != null) {
                Playlist servicePlaylist = audioService.getPlaylist();

                // A null or empty service playlist counts as free, so ours is installed. A service
                // playlist with entries is adopted only when isSamePlaylist matches and is ignored
                // otherwise.
                if (servicePlaylist != null && servicePlaylist.size() != 0) {
                    if (playlist.isSamePlaylist(servicePlaylist)) {
                        playlist = servicePlaylist;
                        audioService.playerType = 2;
                        audioService.setAutoPlay(isCachingEnabled());
                        isCachingEnabled();

                        // The adapter is pointed at the service's object as well, so the rows and
                        // the service read the same current index.
                        PlaylistAdapter2 adapter = (PlaylistAdapter2) recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.setPlaylist(servicePlaylist);
                        }
                    }
                } else {
                    audioService.setPlaylist(playlist);
                    audioService.playerType = 2;
                    audioService.setAutoPlay(isCachingEnabled());
                }

                isCachingEnabled();
                startCacheRefresh();

                // An explicit auto-play track wins over the generic start-at-0 request. Both flags
                // are cleared here so that refreshList does not start playback a second time.
                if (autoPlayTrack >= 0) {
                    playTrack(autoPlayTrack);
                    autoPlayTrack = -1;
                    autoPlayPending = false;
                } else if (autoPlayPending) {
                    playTrack(0);
                    autoPlayPending = false;
                }
            }

            // Rebuilds the options menu so onPrepareOptionsMenu can show go-to-current-track now
            // that the service is known.
            supportInvalidateOptionsMenu();
        }

        @Override
        public final void onServiceDisconnected(ComponentName name) {
            // Only the flag is dropped; the audioService reference remains until onDestroy.
            audioServiceBound = false;
        }
    };

    private ServiceConnection cacheServiceConnection = new ServiceConnection() {
        @Override
        public final void onServiceConnected(ComponentName name, IBinder binder) {
            audioCacheService = (AudioCacheService) ((WeakBinder) binder).reference.get();
            cacheServiceBound = true;
            // onStart runs the same merge-then-select pair when the service is already bound, so
            // this activity's cache file is selected each time it becomes visible.
            audioCacheService.mergeAndDelete("audio_cache.dat");
            audioCacheService.setCurrentFile("Podcast_1604923360_f06c5c84c4_cache.dat");
            isCachingEnabled();

            // If the audio service already holds this same list, auto-play is switched on for it.
            if (audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist())) {
                audioService.setAutoPlay(true);
            }

            // The adapter exists only after refreshList has run. When it does not exist yet,
            // refreshList hands over the cache itself when it creates the adapter.
            PlaylistAdapter2 adapter = (PlaylistAdapter2) recyclerView.getAdapter();
            if (adapter != null) {
                adapter.setCache(audioCacheService);
            }

            // Both connection callbacks start a refresh, so whichever service connects second
            // triggers a run that sees both. A run without the cache changes nothing.
            startCacheRefresh();
        }

        @Override
        public final void onServiceDisconnected(ComponentName name) {
            cacheServiceBound = false;
            // The snapshot and the adapter's cache reference are dropped so the rows stop reading
            // a service that is gone.
            cacheSnapshot = null;
            isCachingEnabled();

            PlaylistAdapter2 adapter = (PlaylistAdapter2) recyclerView.getAdapter();
            if (adapter != null) {
                adapter.setCache(null);
            }
        }
    };

    // Toggles the visibility of the current time text
    private BlinkTimer blinkTask = new BlinkTimer(new Runnable() {
        @Override
        public final void run() {
            // The flag flips only when the view exists, so ticks that arrive before the layout is
            // ready do not change the phase.
            if (currentTimeView != null) {
                if (blinkVisible) {
                    currentTimeView.setVisibility(View.VISIBLE);
                } else {
                    currentTimeView.setVisibility(View.INVISIBLE);
                }

                blinkVisible = !blinkVisible;
            }
        }
    });

    // Updates the seek bar once a second while playing
    private Runnable progressUpdater = new Runnable() {
        @Override
        public final void run() {
            // Reposts itself every 1000 ms, but only while the service reports playing. The loop
            // therefore ends on its own at pause or stop and must be posted again to restart. With
            // no service, or with no seek bar, it stops at once.
            if (audioService != null) {
                if (seekBar != null) {
                    int position = audioService.getPosition();

                    // A position of -1 means the service has none; the bar still receives -1 and
                    // the label reads 0:00.
                    if (position != -1) {
                        seekBar.setProgress(position);
                        setCurrentTimeText(formatTime(position));
                    } else {
                        seekBar.setProgress(position);
                        setCurrentTimeText("0:00");
                    }

                    if (audioService.isPlaying()) {
                        seekBar.postDelayed(Podcast_1604923360_f06c5c84c4.this.progressUpdater, 1000L);
                    }
                    return;
                }

                isLoggingEnabled();
            }
        }
    };

    /**
     * Collapses the refresh action view and clears progressActive, so a later onCreateOptionsMenu
     * does not start the animation again. It is called when an expansion ends or fails, and from
     * onStop.
     */
    private void stopRefreshAnimation() {
        if (refreshMenuItem != null) {
            MenuItemCompat.collapseActionView(refreshMenuItem);
        }

        progressActive = false;
    }

    /**
     * The playlist travels through the manager's static slot rather than the intent, so
     * setCurrentPlaylist must run before startService. The SAVE action names the same JSON file
     * that loadPlaylist and expandPlaylist use.
     */
    private void savePlaylist() {
        Intent intent = new Intent("com.mivorio.dev468896.app500418.Podcast_1604923360_f06c5c84c4.PlaylistManager.action.SAVE", null, this, Podcast_1604923360_f06c5c84c4_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME", "Podcast_1604923360_f06c5c84c4_playlist.json");
        Podcast_1604923360_f06c5c84c4_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }

    /**
     * Flags are 0, so the platform hands back an existing PendingIntent with the same action,
     * component, data and request code, ignoring extras. Callers pass a fresh code from
     * RequestCodes.next() so each track keeps its own TRACK_INDEX and TITLE extras.
     */
    static PendingIntent buildPlayPendingIntent(Context context, Playlist playlist, int trackIndex, String title, int requestCode) {
        return PendingIntent.getService(context, requestCode, buildPlayIntent(context, playlist, trackIndex, title), 0);
    }

    /**
     * Builds the intent the audio service runs to play one track. It carries the track index,
     * player type 2, the playlist id when there is one, and the manager's action prefix. It also
     * carries the title only if non-empty, plus a nested PendingIntent that asks the manager to
     * load the playlist file.
     */
    private static Intent buildPlayIntent(Context context, Playlist playlist, int trackIndex, String title) {
        Intent intent = new Intent("com.mivorio.dev468896.app500418.audio.action.PLAY", null, context, AudioService.class);
        intent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", trackIndex);
        intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);

        if (playlist != null) {
            intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYLIST_ID", playlist.id);
        }

        intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYLIST_MANAGER_PREFIX", Podcast_1604923360_f06c5c84c4_PlaylistManager.getActionPrefix());

        if (title != null && !title.isEmpty()) {
            intent.putExtra("com.mivorio.dev468896.app500418.extra.TITLE", title);
        }

        Intent loadIntent = Podcast_1604923360_f06c5c84c4_PlaylistManager.createLoadIntent(context, "Podcast_1604923360_f06c5c84c4_playlist.json");
        intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYLIST_LOAD_INTENT", PendingIntent.getService(context, RequestCodes.next(), loadIntent, 0));
        return intent;
    }

    /**
     * Builds the share line for one item inside the listening_to string. With a title, any album,
     * artist and date follow in brackets, then a space and the uri. Without a title only the uri
     * is used, and with neither the inner text is empty. Example: title "Intro", artist "Band", no
     * album or date, and uri "ep1.mp3" give "Intro (Band) ep1.mp3".
     */
    private String describeTrack(AudioItem item) {
        String trackInfo = "";

        if (item != null) {
            String title = item.title;
            if (title != null && title.length() > 0) {
                String year = "";
                String artist = item.artist;
                String album = item.album;
                String date = item.year;

                boolean isAlbum = album != null && album.length() > 0;
                boolean isArtist = artist != null && artist.length() > 0;
                boolean isDate = date != null && date.length() > 0;

                // The bracket contents depend on which fields exist. With an album, the artist and
                // date follow after commas. With no album, the artist comes first with an optional
                // date. With only a date, the date stands alone.
                if (isAlbum || isArtist || isDate) {
                    title += " (";

                    if (isAlbum) {
                        title += album;
                        if (isArtist) {
                            title += ", " + artist;
                        }

                        if (isDate) {
                            // The raw date string goes through DateParser and is shown as an
                            // abbreviated date in the device locale, not as stored.
                            Date d = DateParser.parse(date);
                            year = DateUtils.formatDateTime(this, d.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                            title += ", " + year;
                        }
                    } else if (isArtist) {
                        title += artist;
                        if (isDate) {
                            Date d = DateParser.parse(date);
                            year = DateUtils.formatDateTime(this, d.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                            title += ", " + year;
                        }
                    } else if (isDate) {
                        Date d = DateParser.parse(date);
                        year = DateUtils.formatDateTime(this, d.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                        title += year;
                    }

                    title += ")";
                }

                // The title is non-empty on this branch, so a single space always separates it
                // from the uri.
                if (title.length() > 0) {
                    title += " ";
                }

                trackInfo = title + item.uri;
            } else {
                String uri = item.uri;
                if (uri != null && uri.length() > 0) {
                    trackInfo = item.uri;
                }
            }
        }

        return getString(R.string.listening_to, trackInfo);
    }

    /**
     * Asks the manager service to load the saved JSON playlist, passing the maximum acceptable age
     * in milliseconds. PlaylistManagerReceiver handles PLAYLIST_LOADED by adopting the manager's
     * playlist and PLAYLIST_NOT_LOADED by starting an expansion.
     */
    private void loadPlaylist(long maxAge) {
        Intent intent = new Intent("com.mivorio.dev468896.app500418.Podcast_1604923360_f06c5c84c4.PlaylistManager.action.LOAD", null, this, Podcast_1604923360_f06c5c84c4_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME", "Podcast_1604923360_f06c5c84c4_playlist.json");
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
        startService(intent);
    }

    /**
     * Opens the episode screen for a row; negative positions are dropped. The playlist reaches
     * that activity through the manager's static slot, and the launch goes through AdLoader so an
     * interstitial can come first.
     */
    @Override
    public final void onItemClick(int n) {
        if (n < 0)
            return;

        Intent intent = new Intent(this, Podcast_1604923360_f06c5c84c4_Episode.class);
        // CLEAR_TOP reuses an episode screen already on the back stack and finishes the activities
        // above it, instead of stacking another copy.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("TRACK_INDEX", n);

        Podcast_1604923360_f06c5c84c4_PlaylistManager.setCurrentPlaylist(playlist);
        AdLoader.showInterstitial(this, new IntentLauncher(this, intent));
    }

    /**
     * Finishes a stream metadata load. The pending fields are cleared at once, on whatever thread
     * the downloader calls back on. The dialog work is posted to the UI thread: dismiss spinner 3,
     * fill the info fields and show dialog 2.
     */
    private void onTrackInfoLoaded(final AudioItem item, final DownloadResult result) {
        pendingLoadTask = null;
        pendingItem = null;

        if (handler != null) {
            handler.post(new Runnable() {
                public void run() {
                    String title;
                    removeDialog(3);

                    String sc;
                    if (result == null || result == DownloadResult.empty()) {
                        // No stream metadata, so only the track title is shown
                        sc = "";
                        title = item.title;
                    } else {
                        // When there is metadata, the title gets the current song after a blank
                        // line. The status block lists online state, current and unique listeners,
                        // peak, maximum and bitrate, one per line.
                        String line = System.getProperty("line.separator");

                        String uri;
                        if (result.getSongTitle().length() > 0) {
                            uri = item.title + line + line + result.getSongTitle();
                        } else {
                            uri = item.title;
                        }

                        title = uri;

                        String on;
                        if (result.online != 0) {
                            on = getString(R.string.metadata_status_online);
                        } else {
                            on = getString(R.string.metadata_status_offline);
                        }
                        on += line;

                        on += getString(R.string.metadata_current_listeners, result.currentListeners, result.uniqueListeners);
                        on += line;

                        on += getString(R.string.metadata_peak_listeners, result.peakListeners);
                        on += line;

                        on += getString(R.string.metadata_max_listeners, result.maxListeners);
                        on += line;

                        on += getString(R.string.metadata_bitrate, result.bitrate);

                        sc = on;
                    }

                    // Artist, album and year are blanked, so onPrepareDialog hides those sections
                    // for streams. Only the title, the status block and the description show.
                    infoTitle = title;
                    infoShoutcast = sc;
                    infoArtist = "";
                    infoAlbum = "";
                    infoYear = "";
                    infoDescription = item.description;
                    trackInfoScrollY = 0;
                    showingTrackInfo = true;

                    // showDialog(2) must come after the fields are set, because onPrepareDialog
                    // reads them to fill the view.
                    showDialog(2);
                    hasNewBadHtml(item.uri);
                }
            });
        }
    }

    /**
     * Applies a repeat mode in three places: the service, the local playlist and the "REPEAT_MODE"
     * preference, stored as the enum name. commit() writes synchronously. A non-empty message is
     * shown through the shared toast; options-menu callers pass null to stay silent.
     */
    private void setRepeatMode(Playlist.RepeatMode mode, String message) {
        if (audioService != null) {
            audioService.setRepeatMode(mode);
        }

        if (playlist != null) {
            playlist.repeatMode = mode;
        }

        SharedPreferences prefs = getSharedPreferences("com.mivorio.dev468896.app500418.SoundBoardActivity", MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", mode.name());
                editor.commit();
            }
        }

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

    // Show a Yes/No confirmation dialog
    private void showConfirmDialog(String message, DialogInterface.OnClickListener action, DialogInterface.OnCancelListener cancelAction) {
        // Both buttons share one listener, which tells them apart by its which argument.
        // Dismissing with back or an outside touch goes to cancelAction instead.
        AlertDialog dialog = new AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, action)
                .setNegativeButton(android.R.string.cancel, action)
                .setOnCancelListener(cancelAction)
                .create();

        dialog.show();
    }

    // Whether the cached file for the given path is still on storage
    private boolean cachedFileExists(AudioCacheService cache, String path) {
        // The short-circuit keeps getFilePath from being called with a null or empty name.
        return cache != null && path != null && path.length() > 0
                && new File(cache.getFilePath(path)).exists();
    }

    /**
     * Returns true when the uri differs from the last recorded one. A null uri gives false, and
     * while lastBadHtml is null any non-null uri gives true. onPrepareDialog uses it to choose
     * between a download and the empty result.
     */
    private boolean hasNewBadHtml(String data) {
        return data != null && !data.equals(lastBadHtml);
    }

    /**
     * Runs a ringtone request once storage write access is granted. Without access, a rationale
     * dialog or a direct request goes out with the menu type as request code, and
     * onRequestPermissionsResult finishes the job. With access, the type is mapped at once and the
     * pending pair is cleared: 1 to RingtoneManager.TYPE_RINGTONE (1), 2 to TYPE_NOTIFICATION (2),
     * 3 to TYPE_ALARM (4).
     */
    private void setRingtoneWithPermission(final int ringtoneType, final int trackIndex) {
        // Stored first because the permission answer arrives later and carries only the request
        // code, not the row.
        pendingPermissionType = ringtoneType;
        pendingTrackIndex = trackIndex;

        int permissionCheck = ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);

        if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                // Explain to the user why the permission is needed
                showConfirmDialog(getString(R.string.file_save_permission_request), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            // The request code is the stored type, 1 to 3, which matches the cases
                            // in onRequestPermissionsResult.
                            case DialogInterface.BUTTON_POSITIVE:
                                ActivityCompat.requestPermissions(Podcast_1604923360_f06c5c84c4.this,
                                        new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, pendingPermissionType);
                                break;

                            // default shares the negative branch, so any other button also drops
                            // the pending request.
                            default:
                            case DialogInterface.BUTTON_NEGATIVE:
                                pendingPermissionType = -1;
                                pendingTrackIndex = -1;
                                break;
                        }
                    }
                }, new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        pendingPermissionType = -1;
                        pendingTrackIndex = -1;
                    }
                });
            } else {
                ActivityCompat.requestPermissions(this, // Request the permission
                        new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, ringtoneType);
            }
        } else {
            switch (ringtoneType) {
                case 1:
                    setRingtoneForTrack(trackIndex, 1);
                    break;

                case 2:
                    setRingtoneForTrack(trackIndex, 2);
                    break;

                case 3:
                    setRingtoneForTrack(trackIndex, 4);
                    break;
            }

            pendingPermissionType = -1;
            pendingTrackIndex = -1;
        }
    }

    /**
     * Sends the user to the system screen that grants changing system settings for this package,
     * using request code 50. onActivityResult checks again and resumes the saved request.
     * Declining or cancelling the prompt clears the pending pair.
     */
    private void requestWriteSettingsPermission(int ringtoneType, int trackIndex) {
        pendingPermissionType = ringtoneType;
        pendingTrackIndex = trackIndex;

        showConfirmDialog(getString(R.string.write_settings_permission_request), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        Intent intent = new Intent("android.settings.action.MANAGE_WRITE_SETTINGS");
                        intent.setData(Uri.parse("package:com.mivorio.dev468896.app500418"));
                        startActivityForResult(intent, 50);
                        break;

                    default:
                    case DialogInterface.BUTTON_NEGATIVE:
                        pendingPermissionType = -1;
                        pendingTrackIndex = -1;
                        break;
                }
            }
        }, new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                pendingPermissionType = -1;
                pendingTrackIndex = -1;
            }
        });
    }

    /**
     * Turns milliseconds into display text through FormatUtils.
     */
    private static String formatTime(int position) {
        return FormatUtils.formatMilliseconds(position);
    }

    /**
     * Starts SetRingtoneService for one row after checks in this order: external storage mounted,
     * playlist present, index valid, not a live stream, and for a ringtone only, a phone radio.
     * Each failed check shows its own long toast instead. ringtoneType here is already a
     * RingtoneManager type, mapped from the menu code.
     */
    private void setRingtoneForTrack(int trackIndex, int ringtoneType) {
        if (isExternalStorageMounted()) {

            if (playlist != null) {
                AudioItem item = playlist.isValidIndex(trackIndex) ? playlist.getItem(trackIndex) : null;
                if (item != null) {
                    if (!item.type.isLiveStream()) {
                        // Check that we have phone capability if we're going to set a ring tone
                        if (hasCellularRadio() || ringtoneType != RingtoneManager.TYPE_RINGTONE) {
                            Intent intent;
                            intent = new Intent(this, SetRingtoneService.class);
                            intent.putExtra("com.mivorio.dev468896.app500418.SetRingtoneService.AUDIO_ITEM", item);
                            intent.putExtra("com.mivorio.dev468896.app500418.SetRingtoneService.AUDIO_FOLDER", playlist.folder);
                            intent.putExtra("com.mivorio.dev468896.app500418.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
                            startService(intent);
                        } else {
                            Toast toast = Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG);
                            toast.show();
                        }
                    } else {
                        // getStorageTypeName throws for anything other than 1, 2 or 4; the callers
                        // in this class pass only those values.
                        String type = getStorageTypeName(ringtoneType);
                        String text = getString(R.string.unable_to_set_live_stream, type);
                        Toast toast = Toast.makeText(this, text, Toast.LENGTH_LONG);
                        toast.show();
                    }
                } else {
                    Toast toast = Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG);
                    toast.show();
                }
            } else {
                Toast toast = Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG);
                toast.show();
            }
        } else {
            String type = getStorageTypeName(ringtoneType);
            String text = getString(R.string.unable_to_set_no_external_storage, type);
            Toast toast = Toast.makeText(this, text, Toast.LENGTH_LONG);
            toast.show();
        }
    }

    /**
     * Plays one row. The playlist's current index is set first, even when no item is found. The
     * item comes from the adapter, so with no adapter nothing plays. The service gets our
     * playlist, then a play intent with the index, plus SEEK_TO when the cache holds a saved
     * position of 0 or more for that uri.
     */
    private void playTrack(int index) {
        if (playlist != null) {
            playlist.setCurrentIndex(index);
        }

        PlaylistAdapter2 adapter = (PlaylistAdapter2) recyclerView.getAdapter();
        AudioItem item;
        if (adapter != null) {
            item = adapter.getItem(index);
        } else {
            item = null;
        }

        if (item != null && audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.playerType = 2;
            audioService.setAutoPlay(true);

            Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            intent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", index);

            if (audioCacheService != null) {
                int seekPosition = audioCacheService.getPosition(item.uri);
                if (seekPosition >= 0) {
                    intent.putExtra("com.mivorio.dev468896.app500418.extra.SEEK_TO", seekPosition);
                }
            }

            startService(intent);
            // Dropping the cached title view makes the next setStatusText look it up again.
            trackTitleView = null;

            // Binding with the play intent opens the connection if onStart's bind has not
            // happened. audioServiceStarted then stops onStart from binding a second time.
            if (!audioServiceBound) {
                audioServiceStarted = true;
                bindService(intent, audioServiceConnection, BIND_AUTO_CREATE);
            }
        }
    }

    /**
     * Returns the localized name for a RingtoneManager type, for use in the failure toasts; any
     * other value throws IllegalArgumentException.
     */
    private String getStorageTypeName(int type) {
        String name = null;

        switch (type) {
            case RingtoneManager.TYPE_RINGTONE:
                name = getString(R.string.ringtone);
                break;

            case RingtoneManager.TYPE_NOTIFICATION:
                name = getString(R.string.notification_sound);
                break;

            case RingtoneManager.TYPE_ALARM:
                name = getString(R.string.alarm_sound);
                break;

            default:
                throw new IllegalArgumentException("Invalid type: ".concat(String.valueOf(type)));
        }

        return name;
    }

    // Fills the track info fields from a stream metadata result
    private void setCurrentTimeText(String text) {
        // Looked up by id on first use and kept. If the layout has no such view, the text is
        // dropped.
        if (currentTimeView == null) {
            currentTimeView = (TextView) findViewById(R.id.time_current);
        }

        if (currentTimeView != null) {
            currentTimeView.setText(text);
        }
    }

    private static boolean isLoggingEnabled() {
        return false;
    }

    private static boolean isNowPlayingLoggingEnabled() {
        return false;
    }

    /**
     * Constant true, so setAutoPlay(isCachingEnabled()) always passes true.
     */
    private static boolean isCachingEnabled() {
        return true;
    }

    private static boolean isPlaylistLoggingEnabled() {
        return false;
    }

    /**
     * Each call creates and runs a new task and overwrites the stored reference, so the latest run
     * is the only one onStop cancels.
     */
    private void startCacheRefresh() {
        cacheRefreshTask = new CacheRefreshTask();
        if (cacheRefreshTask != null) {
            cacheRefreshTask.execute();
        }
    }

    // Hands the given playlist to the audio service, keeping the service's current track
    private void syncServicePlaylist(Playlist newPlaylist) {
        // With no service playlist, newPlaylist is simply installed. A service list that neither
        // matches nor is the same as the new one is left alone. For the same list, the service's
        // current track carries over: its index is kept when the new list holds the same item
        // there; otherwise the item is searched by object, then by uri. Example: the service plays
        // X at index 3 and X is now at 5, so the index becomes 5.
        if (audioService != null && newPlaylist != null) {
            Playlist servicePlaylist = audioService.getPlaylist();

            if (servicePlaylist != null) {
                Playlist.prepare();

                if (!servicePlaylist.matches((Object) playlist)) {
                    if (!servicePlaylist.isSamePlaylist(newPlaylist)) {
                        return;
                    }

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

                    // A result of -1 or out of range leaves the new list's index as it was.
                    if (newPlaylist.isValidIndex(index)) {
                        newPlaylist.setCurrentIndex(index);
                    }
                }

                // The new list takes the service's playback state, which onCreateItemContextMenu
                // later reads through playlist.state.
                newPlaylist.state = audioService.getState();
            }

            audioService.setPlaylist(newPlaylist);
            audioService.playerType = 2;
        }
    }

    /**
     * Keeps the text for onSaveInstanceState and shows it in the track_title view, which is looked
     * up once and cached.
     */
    private void setStatusText(String text) {
        statusText = text;

        if (trackTitleView == null) {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }

        if (trackTitleView != null) {
            trackTitleView.setText(text);
        }
    }

    /**
     * Produces "podcast_event" from the activity type.
     */
    private static String getEventName() {
        return "Podcast".toLowerCase() + "_event";
    }

    /**
     * Asks the manager to rebuild the playlist from the resource arrays. First, an empty builder
     * goes into the manager's static slot, carrying the id, manual source, playback order, repeat
     * OFF and the episode activity's class name. Then the EXPAND intent passes the array ids and
     * the JSON file name. PlaylistManagerReceiver adopts the result on PLAYLIST_EXPANDED and stops
     * the animation started here.
     */
    private void expandPlaylist() {
        final String lastId = "Podcast_1604923360_f06c5c84c4/" + "podcast_playlist_146";
        Intent intent = new Intent("com.mivorio.dev468896.app500418.Podcast_1604923360_f06c5c84c4.PlaylistManager.action.EXPAND", null, getApplicationContext(), Podcast_1604923360_f06c5c84c4_PlaylistManager.class);
        Playlist.PlaylistExpander builder = new Playlist.PlaylistExpander(this);
        builder.id = lastId;
        builder.source = Playlist.PlaylistSource.MANUAL;
        builder.shuffleMode = getPlaybackOrder();
        builder.repeatMode = Playlist.RepeatMode.OFF;
        builder.activityClassName = "com.mivorio.dev468896.app500418.Podcast_1604923360_f06c5c84c4_Episode";
        // Must come before startService, since the list is handed over through this slot rather
        // than the intent.
        Podcast_1604923360_f06c5c84c4_PlaylistManager.setCurrentPlaylist(builder.build());
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILES_RES_ID", R.array.Podcast_1604923360_f06c5c84c4_track_files);
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.TITLES_RES_ID", R.array.Podcast_1604923360_f06c5c84c4_track_titles);
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Podcast_1604923360_f06c5c84c4_track_descriptions);
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Podcast_1604923360_f06c5c84c4_track_types);
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME", "Podcast_1604923360_f06c5c84c4_playlist.json");
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
        startService(intent);
        startRefreshAnimation();
    }

    /**
     * On the first call this creates the adapter; otherwise it swaps in the current playlist. It
     * then restores the saved scroll row and handles any auto-play. With no playlist or no
     * service, the auto-play fields are left for onServiceConnected. Playback starts only when the
     * service is stopped, or paused on a different list.
     */
    private void refreshList() {
        if (recyclerView == null)
            return;

        if (recyclerView.getAdapter() == null) {
            recyclerView.setAdapter(new PlaylistAdapter2(
                    this,
                    this,
                    this,
                    playlist,
                    audioCacheService,
                    R.layout.podcast_list_row_podcast_1604923360_f06c5c84c4));
        } else {
            PlaylistAdapter2 adapter = (PlaylistAdapter2) recyclerView.getAdapter();

            if (adapter != null) {
                adapter.setPlaylist(playlist);

                // A null cache is not pushed, so an adapter keeps its cache reference until the
                // disconnect callback or onStop clears it.
                if (audioCacheService != null) {
                    adapter.setCache(audioCacheService);
                }
            }
        }

        restoreScrollPosition();

        if (playlist != null && audioService != null) {
            if (autoPlayTrack >= 0) {
                boolean alreadyPlaying = playlist.isSamePlaylist(audioService.getPlaylist());
                // Example: with the service paused on this same list, playTrack is not called and
                // the paused track keeps its place. With the service stopped, the track starts.
                if (audioService.isStopped() || (audioService.isPaused() && !alreadyPlaying)) {
                    playTrack(autoPlayTrack);
                }

                // Cleared even when nothing was played, so the request is tried only once.
                // autoPlayPending is cleared after the if-else as well.
                autoPlayTrack = -1;
            } else if (autoPlayPending) {
                boolean alreadyPlaying = playlist.isSamePlaylist(audioService.getPlaylist());
                if (audioService.isStopped() || (audioService.isPaused() && !alreadyPlaying)) {
                    playTrack(0);
                }
            } else {
                return;
            }

            autoPlayPending = false;
        }
    }

    /**
     * Starts from SEQUENTIAL, which is what it returns. The playlist's and the service's own modes
     * are consulted only when that local is null.
     */
    private Playlist.ShuffleMode getPlaybackOrder() {
        Playlist.ShuffleMode order = Playlist.ShuffleMode.SEQUENTIAL;

        if (order == null) {
            if (playlist != null) {
                order = playlist.shuffleMode;
            } else if (audioService != null) {
                order = audioService.getShuffleMode();
            } else {
                order = Playlist.ShuffleMode.SEQUENTIAL;
            }
        }

        return order;
    }

    /**
     * Reads "listIndex" from this activity's private preferences, defaulting to 0, and jumps the
     * list there without animation.
     */
    private void restoreScrollPosition() {
        SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        if (prefs != null) {
            final int pos = prefs.getInt("listIndex", 0);
            if (layoutManager != null) {
                layoutManager.scrollToPosition(pos);
            }
        }
    }

    /**
     * Stores the first fully visible row, or 0 when none is fully visible, as with an empty list
     * or a row taller than the view. It also stores the playlist's state name and current index.
     * It runs in onPause and before a refresh, so the position outlives the list being rebuilt.
     */
    private void saveListState() {
        if (layoutManager != null) {
            int pos = layoutManager.findFirstCompletelyVisibleItemPosition();

            if (pos == -1) {
                pos = 0;
            }

            SharedPreferences prefs = getPreferences(MODE_PRIVATE);
            if (prefs != null) {
                SharedPreferences.Editor editor = prefs.edit();
                if (editor != null) {
                    editor.putInt("listIndex", pos);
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
     * Returns false when either side is missing, so the service receiver and the prev and next
     * buttons fall back to local handling before the service connects.
     */
    private boolean isPlayingThisPlaylist() {
        boolean isPlaying = false;

        if (audioService != null && playlist != null) {
            Playlist f = audioService.getPlaylist();
            isPlaying = playlist.isSamePlaylist(f);
        }

        return isPlaying;
    }

    /**
     * Settings.System.canWrite exists from API 23 on; on earlier releases the right is granted at
     * install, so true is returned.
     */
    private boolean canWriteSettings() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return Settings.System.canWrite(this);
        } else {
            return true;
        }
    }

    /**
     * A missing TelephonyManager counts as a phone; only PHONE_TYPE_NONE, as on a tablet without
     * telephony, counts as no radio.
     */
    private boolean hasCellularRadio() {
        TelephonyManager telman = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        return telman == null || telman.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    /**
     * Only a writable mount counts; MEDIA_MOUNTED_READ_ONLY and every other state return false.
     */
    private static boolean isExternalStorageMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * If the menu item exists, its action view expands now. Otherwise progressActive is set, so
     * onCreateOptionsMenu starts the animation once the menu is inflated.
     */
    private void startRefreshAnimation() {
        if (refreshMenuItem != null) {
            MenuItemCompat.expandActionView(refreshMenuItem);
            progressActive = false;
        } else {
            progressActive = true;
        }
    }

    /**
     * -1 means no selection, so the previous value is kept.
     */
    @Override
    protected final void applyColors(int i, int i2) {
        if (i != -1) {
            pendingSelection = i;
        }
    }

    /**
     * Builds the row menu. Each entry's group id is the action and its item id is the row, which
     * onContextItemSelected reads back. Without a bound cache service, at most share is offered.
     * Downloadable rows not yet cached may get download, cancel, stream and transport entries;
     * other rows may get play, pause, stop, rewind and delete.
     */
    @Override
    public final void onCreateItemContextMenu(ContextMenu contextMenu, int position) {
        if (playlist != null && playlist.isValidIndex(position)) {
            final AudioItem item = playlist.getItem(position);

            if (item != null) {
                contextMenu.setHeaderTitle(item.title);
            } else {
                contextMenu.setHeaderTitle(R.string.audio_context_menu_title);
            }

            if (audioCacheService != null) {
                // True for downloadable, non-live items that are not yet in the cache; every other
                // item takes the play branch below.
                boolean itemExists = item != null && item.isDownloadable() && !item.isLiveStream() && !audioCacheService.isCached(item.uri);

                if (itemExists) {
                    if (showDownloadActions) {
                        CacheItem.CacheStatus status = audioCacheService.getStatus(item.uri);
                        // Download is offered unless the item is queued, downloading, downloaded
                        // or playing. Download-and-play is also hidden while the item streams.
                        boolean canDownload = status != CacheItem.CacheStatus.QUEUED && status != CacheItem.CacheStatus.DOWNLOADING
                                && status != CacheItem.CacheStatus.DOWNLOADED && status != CacheItem.CacheStatus.PLAYING;

                        if (canDownload) {
                            if (audioCacheService.getStatus(item.uri) != CacheItem.CacheStatus.STREAMING) {
                                contextMenu.add(11, position, 0, R.string.audio_context_menu_download_and_play);
                            }

                            contextMenu.add(12, position, 0, R.string.audio_context_menu_download);
                        }
                    }

                    if (audioCacheService.getStatus(item.uri) == CacheItem.CacheStatus.DOWNLOADING) {
                        contextMenu.add(13, position, 0, R.string.audio_context_menu_cancel_download);
                    }

                    CacheItem.CacheStatus streamStatus = audioCacheService.getStatus(item.uri);
                    // Stream is offered unless the item is already streaming, downloading,
                    // downloaded or playing.
                    boolean canStream = streamStatus != CacheItem.CacheStatus.STREAMING && streamStatus != CacheItem.CacheStatus.DOWNLOADING
                            && streamStatus != CacheItem.CacheStatus.DOWNLOADED && streamStatus != CacheItem.CacheStatus.PLAYING;

                    if (canStream) {
                        contextMenu.add(14, position, 0, R.string.audio_context_menu_stream);
                    }

                    boolean sameList = audioService != null && playlist.isSamePlaylist(audioService.getPlaylist());
                    // sameTrack means the service holds this list and this row is its current
                    // index; pause, stop and rewind for that row go to the service.
                    boolean sameTrack = sameList && playlist.isCurrentIndex(position);

                    // If it's the current track and playing, provide pause control
                    if (sameTrack && audioService.isPlaying()) {
                        contextMenu.add(16, position, 0, R.string.audio_context_menu_pause);
                    }

                    // For the current track, rewind depends on the live service position. For any
                    // other row it depends on the position the cache saved for that uri.
                    if (sameTrack && (audioService.isPlaying() || audioService.isPaused())) {
                        contextMenu.add(17, position, 0, R.string.audio_context_menu_stop);

                        if (audioService != null && audioService.getPosition() > 0) {
                            contextMenu.add(18, position, 0, R.string.audio_context_menu_rewind);
                        }
                    } else if (audioCacheService.getPosition(item.uri) > 0) {
                        contextMenu.add(18, position, 0, R.string.audio_context_menu_rewind);
                    }
                } else {
                    boolean sameList = audioService != null && playlist.isSamePlaylist(audioService.getPlaylist());
                    boolean sameTrack = sameList && playlist.isCurrentIndex(position);
                    // This branch reads the playlist's stored state, which syncServicePlaylist
                    // copies from the service, rather than querying the service.
                    AudioService.PlaybackState state = playlist.state;

                    // Play is hidden only when this exact row is current and Playing. In the
                    // Preparing state, both play and pause show.
                    if (!sameTrack || state != AudioService.PlaybackState.Playing) {
                        contextMenu.add(15, position, 0, R.string.audio_context_menu_play);
                    }

                    if (sameTrack) {
                        if (state == AudioService.PlaybackState.Playing || state == AudioService.PlaybackState.Preparing) {
                            contextMenu.add(16, position, 0, R.string.audio_context_menu_pause);
                        }

                        if (state != AudioService.PlaybackState.Stopped) {
                            contextMenu.add(17, position, 0, R.string.audio_context_menu_stop);
                        }

                        if (audioService != null && audioService.getPosition() > 0) {
                            contextMenu.add(18, position, 0, R.string.audio_context_menu_rewind);
                        }
                    } else if (audioCacheService.getPosition(item.uri) > 0) {
                        contextMenu.add(18, position, 0, R.string.audio_context_menu_rewind);
                    }

                    // If there's a cached file, provide delete control
                    if (item != null && audioCacheService.isCached(item.uri)) {
                        contextMenu.add(19, position, 0, R.string.audio_context_menu_delete);
                    }
                }
            }

            // Share sits outside the cache check, so it is offered for any valid row even before
            // the cache service connects.
            if (shareEnabled) {
                contextMenu.add(4, position, 0, R.string.audio_context_menu_share);
            }
        }
    }

    @Override
    protected final boolean isHomeActivity() {
        return false;
    }

    @Override
    public final String[] getActivityClasses() {
        // The class names come from the resource array activity_000_classes.
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected final String getActivityType() {
        return "Podcast";
    }

    @Override
    protected final String getActivityTitle() {
        return getString(R.string.Podcast_1604923360_f06c5c84c4_activity_title);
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
        // The banner goes into contentAdLayout; onCreate also loads it directly.
        AdLoader.loadBanner(this, (LinearLayout) findViewById(R.id.contentAdLayout));
    }

    /**
     * Code 50 is the write-settings screen opened by requestWriteSettingsPermission. If access is
     * now granted and a request is pending, the ringtone flow resumes at the storage-permission
     * step. If access is still refused, the pending request is dropped. super runs for every code.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 50) {
            if (canWriteSettings()) {
                if (pendingPermissionType != -1 && pendingTrackIndex != -1) {
                    setRingtoneWithPermission(pendingPermissionType, pendingTrackIndex);
                }
            } else {
                pendingPermissionType = -1;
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
     * Handles the transport controls. Play, pause and stop reach the audio service only when it is
     * connected. Prev and next go to the service when it plays this list; otherwise they only move
     * the local index and redraw the rows.
     */
    @Override
    public void onClick(View view) {
        if (view != null) {
            switch (view.getId()) {
                case R.id.play:
                    if (audioService != null) {
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 2;

                        Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                        // Without a playlist, the service is asked for track 0.
                        intent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
                        intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
                        startService(intent);

                        getEventName();
                        getString(R.string.Podcast_1604923360_f06c5c84c4_activity_title);
                    }
                    return;

                case R.id.pause:
                    if (audioService != null) {
                        startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
                    }
                    return;

                case R.id.stop:
                    if (audioService != null) {
                        startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                    }
                    return;

                case R.id.prev:
                    // Without the service, this moves the highlighted row only and starts nothing.
                    if (isPlayingThisPlaylist()) {
                        startService(new Intent(audioService.getPreviousAction(), null, this, audioService.getClass()));
                    } else if (playlist != null) {
                        playlist.previous();
                        RecyclerView.Adapter adapter = recyclerView.getAdapter();

                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                    return;

                case R.id.next:
                    if (isPlayingThisPlaylist()) {
                        startService(new Intent(audioService.getNextAction(), null, this, audioService.getClass()));
                    } else if (playlist != null) {
                        playlist.next(Playlist.AdvanceReason.MANUAL);
                        RecyclerView.Adapter adapter = recyclerView.getAdapter();

                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                    return;

                case R.id.indicator_shuffle:
                    if (getPlaybackOrder() == Playlist.ShuffleMode.SEQUENTIAL) {
                        Playlist.ShuffleMode shuffle = Playlist.ShuffleMode.SHUFFLE;
                        getString(R.string.audio_shuffle_is_on);
                    } else {
                        Playlist.ShuffleMode shuffle = Playlist.ShuffleMode.SEQUENTIAL;
                        getString(R.string.audio_shuffle_is_off);
                    }
                    return;

                case R.id.indicator_repeat:
                    Playlist.RepeatMode mode = Playlist.RepeatMode.OFF;

                    // mode is set to OFF just before the switch, so every click takes the OFF case
                    // and selects ONE_TRACK with its toast.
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
                    return;
            }
        }
    }

    /**
     * Handles a row menu choice: the item id is the row and the group id is the action, as set in
     * onCreateItemContextMenu. Handled groups return true; an id of -1 or an unknown group goes to
     * super. Groups 1 to 3 lead into the ringtone flow, and group 6 leads to the track-info
     * spinner.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        int position = item.getItemId();

        if (position != -1) {
            // Grab text for display where needed
            String text;

            switch (item.getGroupId()) {
                // Rewind: for the current track, the service seeks to 0 and the cached position is
                // reset. For any other row, only the cached position is reset to 0.
                case 18:
                    if (audioService != null && playlist != null) {
                        boolean updated = false;
                        boolean sameList = playlist.isSamePlaylist(audioService.getPlaylist());
                        boolean sameTrack = sameList && playlist.isCurrentIndex(position);

                        if (sameTrack) {
                            audioService.playerType = 2;
                            audioService.setAutoPlay(true);
                            audioService.seekTo(0);

                            if (audioCacheService != null) {
                                audioCacheService.setPosition(playlist.getUri(position), 0);
                            }

                            updated = true;
                        } else if (audioCacheService != null) {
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

                // Stop and pause reach the service only when this row is its current track; on any
                // other row they do nothing.
                case 17:
                    if (audioService != null && playlist != null) {
                        boolean sameList = playlist.isSamePlaylist(audioService.getPlaylist());
                        boolean sameTrack = sameList && playlist.isCurrentIndex(position);

                        if (sameTrack) {
                            audioService.playerType = 2;
                            audioService.setAutoPlay(true);

                            startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                        }
                    }
                    break;

                case 16:
                    if (audioService != null && playlist != null) {
                        boolean sameList = playlist.isSamePlaylist(audioService.getPlaylist());
                        boolean sameTrack = sameList && playlist.isCurrentIndex(position);

                        if (sameTrack) {
                            audioService.playerType = 2;
                            audioService.setAutoPlay(true);

                            startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
                        }
                    }
                    break;

                case 13:
                    if (playlist != null && audioCacheService != null) {
                        AudioItem item1 = playlist.getItem(position);

                        if (item1 != null) {
                            audioCacheService.cancelDownload(item1.uri);
                        }
                    }
                    break;

                // Download, then play. The play intent is wrapped in a PendingIntent with a fresh
                // request code. A bound cache receives it through download(). Otherwise the cache
                // service is started with DOWNLOAD, the uri, AUTOPLAY true and the PendingIntent.
                // Live streams are skipped.
                case 11:
                    if (playlist != null) {
                        AudioItem item1 = playlist.getItem(position);

                        if (item1 != null && item1.isDownloadable()) {
                            if (!item1.type.isLiveStream()) {
                                int requestCode = RequestCodes.next();
                                PendingIntent playIntent = buildPlayPendingIntent(this, playlist, position, item1.title, requestCode);

                                if (playIntent != null) {
                                    if (audioCacheService != null) {
                                        audioCacheService.download(item1.uri, false, true, playIntent);
                                    } else {
                                        Intent intent;

                                        intent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                        intent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", item1.uri);
                                        intent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY", true);
                                        intent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY_INTENT", playIntent);
                                        startService(intent);
                                    }

                                    getEventName();
                                    getString(R.string.Podcast_1604923360_f06c5c84c4_activity_title);
                                } else {
                                    Toast toast = Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG);
                                    toast.show();
                                }
                            }
                        }
                    }
                    break;

                // Plain download, using the same two routes but without autoplay.
                case 12:
                    if (playlist != null) {
                        AudioItem item1 = playlist.getItem(position);

                        if (item1 != null && item1.isDownloadable()) {
                            if (!item1.type.isLiveStream()) {
                                if (audioCacheService != null) {
                                    audioCacheService.download(item1.uri, false);
                                } else {
                                    Intent intent;

                                    intent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                    intent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", item1.uri);
                                    intent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY", false);
                                    startService(intent);
                                }
                            }
                        }
                    }
                    break;

                // Stream and play both start the row through playTrack.
                case 14:
                case 15:
                    playTrack(position);
                    getEventName();
                    getString(R.string.Podcast_1604923360_f06c5c84c4_activity_title);
                    break;

                // Delete. When a DELETED broadcast follows for a uri in this list,
                // AudioCacheServiceReceiver shows a toast.
                case 19:
                    if (playlist != null) {
                        AudioItem item1 = playlist.getItem(position);

                        if (item1 != null) {
                            if (audioCacheService != null) {
                                audioCacheService.delete(item1.uri);
                            } else {
                                Intent intent;
                                intent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);

                                intent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", item1.uri);

                                startService(intent);
                            }
                        }
                    }
                    break;

                // Ringtone, notification and alarm follow one path: write-settings access first,
                // through the settings screen if needed, then the storage permission.
                case 1:
                    if (ringtoneAllowed) {
                        if (canWriteSettings()) {
                            setRingtoneWithPermission(1, position);
                        } else {
                            requestWriteSettingsPermission(1, position);
                        }
                    }
                    break;

                case 2:
                    if (notificationAllowed) {
                        if (canWriteSettings()) {
                            setRingtoneWithPermission(2, position);
                        } else {
                            requestWriteSettingsPermission(2, position);
                        }
                    }
                    break;

                case 3:
                    if (alarmAllowed) {
                        if (canWriteSettings()) {
                            setRingtoneWithPermission(3, position);
                        } else {
                            requestWriteSettingsPermission(3, position);
                        }
                    }
                    break;

                // Shares one row's description. When there is no playlist or no item, a toast says
                // so instead.
                case 4:
                    if (shareEnabled) {
                        String headerText = null;
                        Intent intent = null;

                        if (playlist != null) {
                            AudioItem item1 = playlist.getItem(position);

                            if (item1 != null) {
                                text = describeTrack(item1);
                                if (text.length() == 0) {
                                    text = getString(R.string.listening_to, ActivityUtils.getActivityTitle(this, currentIndex));
                                }

                                intent = new Intent(Intent.ACTION_SEND);
                                intent.setType("text/plain");
                                intent.putExtra(Intent.EXTRA_TEXT, text);
                            } else {
                                headerText = getString(R.string.error_could_not_get_selected_item);
                            }
                        } else {
                            headerText = getString(R.string.error_no_playlist);
                        }

                        if (intent != null) {
                            startActivity(intent);
                        } else if (headerText != null) {
                            Toast toast = Toast.makeText(this, headerText, Toast.LENGTH_LONG);
                            toast.show();
                        }
                    }
                    break;

                // Stores the row for dialog 3; onPrepareDialog(3) then starts the loader that
                // reads it.
                case 6:
                    if (playlist != null) {
                        AudioItem item1 = playlist.getItem(position);

                        if (item1 != null) {
                            pendingItem = item1;
                            showDialog(3);
                        }
                    }
                    break;


                default:
                    return super.onContextItemSelected(item);
            }

            return true;
        }

        return super.onContextItemSelected(item);
    }

    /**
     * Sets up the list, restores dialog and status state, and chooses how to get the playlist.
     * When the manager is idle, an expandable list is loaded from the JSON file, and a plain list
     * is built from resources at once. When the manager is busy, only the animation is restarted.
     * The services are bound later, in onStart.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        localBroadcastManager = LocalBroadcastManager.getInstance(this);

        setActivityTitle(R.string.Podcast_1604923360_f06c5c84c4_activity_title);

        recyclerView = (RecyclerView) findViewById(R.id.recycler);
        // The rows do not change the RecyclerView's own size, so it can skip relaying out its
        // parent when the content changes.
        recyclerView.setHasFixedSize(true);

        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        boolean hasPendingStuff = false;

        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            // A visible info dialog or a pending load counts as pending work, which sets the load
            // age limit to 0 below.
            hasPendingStuff = showingTrackInfo;
            // These keys must match the ones written in onSaveInstanceState.
            lastBadHtml = savedInstanceState.getString("LastBad7Html");
            pendingItem = savedInstanceState.getParcelable("GettingTrackInfo");

            if (pendingItem != null) {
                hasPendingStuff = true;
            }

            infoTitle = savedInstanceState.getString("TrackInfoTitle");
            infoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            infoArtist = savedInstanceState.getString("TrackInfoArtist");
            infoYear = savedInstanceState.getString("TrackInfoYear");
            infoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            infoDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);

            statusText = savedInstanceState.getString("StatusText");

            if (statusText != null) {
                setStatusText(statusText);
            }

            progressActive = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }

        Intent intent = getIntent();

        if (intent != null && savedInstanceState == null) {
            // Read only on a fresh start; after recreation the track is not replayed.
            autoPlayTrack = intent.getIntExtra("AutoPlayTrack", -1);
            intent.getBooleanExtra("fromNotification", false);
        }

        autoPlayPending = false;

        boolean taskRunning = Podcast_1604923360_f06c5c84c4_PlaylistManager.isLoadingOrExpanding(this);

        if (!taskRunning) {
            playlistExpandable = Playlist.isExpandable(this,
                    R.array.Podcast_1604923360_f06c5c84c4_track_types,
                    R.array.Podcast_1604923360_f06c5c84c4_track_files);

            if (playlistExpandable) {
                needRefreshAction = true;
                // 86400000 ms is 24 hours.
                long maxAge = 86400000L;

                if (showingTrackInfo || hasPendingStuff) {
                    maxAge = 0;
                }

                loadPlaylist(maxAge);
            } else {
                // When isExpandable returns false, the playlist is built here from the resource
                // arrays and shown at once, without the manager service.
                Playlist.PlaylistExpander builder = new Playlist.PlaylistExpander(this);
                builder.id = "Podcast_1604923360_f06c5c84c4/" + "podcast_playlist_146";
                Playlist.PlaylistExpander resourceBuilder = builder.addTracks(this,
                        R.array.Podcast_1604923360_f06c5c84c4_track_files,
                        R.array.Podcast_1604923360_f06c5c84c4_track_titles,
                        R.array.Podcast_1604923360_f06c5c84c4_track_descriptions,
                        R.array.Podcast_1604923360_f06c5c84c4_track_types);
                resourceBuilder.source = Playlist.PlaylistSource.MANUAL;
                resourceBuilder.shuffleMode = getPlaybackOrder();
                resourceBuilder.repeatMode = Playlist.RepeatMode.OFF;
                resourceBuilder.activityClassName = "com.mivorio.dev468896.app500418.Podcast_1604923360_f06c5c84c4_Episode";
                playlist = resourceBuilder.build();
                // audioService is still null here, because binding waits for onStart, so auto-play
                // is left to onServiceConnected.
                refreshList();
            }
        } else {
            // After recreation these flags already came from the bundle, so they are recomputed
            // only on a fresh start.
            if (savedInstanceState == null) {
                playlistExpandable = Playlist.isExpandable(this,
                        R.array.Podcast_1604923360_f06c5c84c4_track_types,
                        R.array.Podcast_1604923360_f06c5c84c4_track_files);

                needRefreshAction = playlistExpandable;
            }

            // Only an expansion restarts the animation; a load in progress shows none.
            boolean status = Podcast_1604923360_f06c5c84c4_PlaylistManager.isExpanding(this);

            if (status) {
                startRefreshAnimation();
            }
        }

        // This enables the volume control
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        AdLoader.loadBanner(this, (LinearLayout) findViewById(R.id.contentAdLayout));
        // Keeps the default display's rotation at creation time in displayRotation.
        Display display = ((WindowManager) this.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();

        if (display != null) {
            displayRotation = display.getRotation();
        }
    }

    /**
     * Managed dialogs: the platform calls this once per id and calls onPrepareDialog before every
     * show. removeDialog(3) discards the spinner, so the next showDialog(3) builds a fresh one.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;

        switch (id) {
            case 2:
                LayoutInflater li = LayoutInflater.from(this);
                // Kept so onPrepareDialog and onSaveInstanceState can reach the text fields and
                // the scroll view.
                trackInfoView = li.inflate(R.layout.audio_track_info, null);

                AlertDialog.Builder builder = new AlertDialog.Builder(this).setCancelable(true).setView(trackInfoView)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                showingTrackInfo = false;
                            }
                        })
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                            public void onCancel(DialogInterface dialog) {
                                showingTrackInfo = false;
                            }
                        });
                dialog = builder.create();
                break;

            case 3:
                final ProgressDialog progress = new ProgressDialog(Podcast_1604923360_f06c5c84c4.this);
                progress.setMessage(getString(R.string.getting_track_info));
                progress.setIndeterminate(true);
                // Cancelling acts only while a loader runs. It cancels the task with interruption
                // allowed, clears the pending item so a restart does not resume it, and discards
                // the dialog.
                progress.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        if (pendingLoadTask != null) {
                            pendingLoadTask.cancel(true);
                            pendingLoadTask = null;
                            pendingItem = null;

                            removeDialog(3);
                        }
                    }
                });

                dialog = progress;
                break;

            default:
                dialog = super.onCreateDialog(id);
                break;
        }

        return dialog;
    }

    /**
     * Inflates the list menu. The share item shows as an always-visible icon, or is removed. The
     * refresh item is kept and remembered only when needRefreshAction holds, and a remembered
     * animation request starts now. The final call goes to the base class's createOptionsMenu.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.podcast_list_options_menu, menu);

        if (shareMenuVisible) {
            MenuItem shareItem = menu.findItem(R.id.share);

            if (shareItem != null) {
                shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            }

            if (shareItem != null) {
                shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                shareItem.setIcon(R.drawable.ic_share_black_24dp);
            }
        } else {
            menu.removeItem(R.id.share);
        }

        if (needRefreshAction) {
            refreshMenuItem = menu.findItem(R.id.refresh);

            if (progressActive) {
                startRefreshAnimation();
            }
        } else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }

        return super.createOptionsMenu(inflater, menu);
    }

    /**
     * Cancels a running loader and drops the pending item and the service reference before the
     * base teardown.
     */
    @Override
    public void onDestroy() {
        if (pendingLoadTask != null) {
            pendingLoadTask.cancel(true);
            pendingLoadTask = null;
        }

        pendingItem = null;
        audioService = null;

        super.onDestroy();
    }

    /**
     * Handles the options items. The repeat items need a playlist and stay silent. The shuffle
     * items leave handled false, so they reach super. Go-to-current-track and stop always report
     * handled.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;

        switch (item.getItemId()) {
            case R.id.preferences:
                startActivity(new Intent(this, PodcastPreferences.class));
                handled = true;
                break;

            case R.id.repeat_mode_single:
                if (playlist != null) {
                    Playlist.RepeatMode mode = Playlist.RepeatMode.ONE_TRACK;
                    setRepeatMode(mode, null);
                    handled = true;
                }
                break;

            case R.id.repeat_mode_all:
                if (playlist != null) {
                    Playlist.RepeatMode mode = Playlist.RepeatMode.ALL_TRACKS;
                    setRepeatMode(mode, null);
                    handled = true;
                }
                break;

            case R.id.repeat_mode_off:
                if (playlist != null) {
                    Playlist.RepeatMode mode = Playlist.RepeatMode.OFF;
                    setRepeatMode(mode, null);
                    handled = true;
                }
                break;

            case R.id.shuffle_mode_off:
                Playlist.ShuffleMode shuffle = Playlist.ShuffleMode.SEQUENTIAL;
                break;

            case R.id.shuffle_mode_on:
                shuffle = Playlist.ShuffleMode.SHUFFLE;
                break;

            case R.id.refresh:
                // The scroll row is saved before the expansion rebuilds the list, and refreshList
                // restores it.
                saveListState();
                expandPlaylist();
                getEventName();
                getString(R.string.Podcast_1604923360_f06c5c84c4_activity_title);
                handled = true;
                break;

            case R.id.stop:
                if (audioService != null) {
                    startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                }

                handled = true;
                break;

            case R.id.goto_current_track:
                if (playlist != null && audioService != null) {
                    boolean hasPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
                    int index = playlist.getCurrentIndex();

                    // Opens the episode screen for the service's current track in this list;
                    // otherwise a "no current track" toast shows.
                    if (hasPlaylist && index != -1) {
                        Intent intent = new Intent(this, Podcast_1604923360_f06c5c84c4_Episode.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.putExtra("TRACK_INDEX", index);

                        Podcast_1604923360_f06c5c84c4_PlaylistManager.setCurrentPlaylist(playlist);
                        startActivity(intent);
                        handled = true;
                    }
                }

                if (!handled) {
                    Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                }
                handled = true;
                break;

            case R.id.share:
                String message = "";
                // A prepared service supplies its now-playing text, skipped when it equals the
                // no_track placeholder, followed by the item's uri. Otherwise the playlist's
                // current row is described. An empty result falls back to the activity title.
                boolean serviceTrack = audioService != null && audioService.isPrepared();

                if (serviceTrack) {
                    String title = audioService.getNowPlayingText();

                    if (title != null && title.length() > 0 && !title.equals(getString(R.string.no_track))) {
                        message = getString(R.string.listening_to, title);
                    }

                    AudioItem item1 = audioService.getCurrentItem();

                    if (item1 != null) {
                        if (message.length() > 0) {
                            message += " ";
                        }

                        message += item1.uri;
                    }
                } else if (playlist != null && playlist.getCurrentIndex() != -1) {
                    message = describeTrack(playlist.getCurrentItem());
                }

                if (message.length() == 0) {
                    message = getString(R.string.listening_to, ActivityUtils.getActivityTitle(this, currentIndex));
                }

                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, message);
                startActivity(intent);

                handled = true;
                break;
        }

        return handled || super.onOptionsItemSelected(item);
    }

    /**
     * Saves the scroll row, state and current index every time the activity leaves the foreground.
     */
    @Override
    public void onPause() {
        super.onPause();
        saveListState();
        retainingInstance = false;
    }

    /**
     * Dialog 2 fills the title and four optional sections from the info fields; each section's
     * heading, rule and text show only when its value is non-empty. Dialog 3 chooses and starts a
     * loader for pendingItem.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);

        switch (id) {
            case 2:
                if (showingTrackInfo && trackInfoView != null) {
                    TextView trackTextView = (TextView) trackInfoView.findViewById(R.id.title_text);

                    if (trackTextView != null) {
                        // An empty title shows the track_has_no_title text instead of a blank
                        // line.
                        String title = infoTitle != null && infoTitle.length() > 0 ? infoTitle : getString(R.string.track_has_no_title);
                        trackTextView.setText(title);
                    }

                    String f;
                    View heading = trackInfoView.findViewById(R.id.artist_heading);
                    View hr = trackInfoView.findViewById(R.id.artist_line);
                    TextView textView = (TextView) trackInfoView.findViewById(R.id.artist_text);

                    if (infoArtist != null && infoArtist.length() > 0) {
                        f = infoArtist;

                        if (heading != null)
                            heading.setVisibility(View.VISIBLE);

                        if (hr != null)
                            hr.setVisibility(View.VISIBLE);

                        if (textView != null) {
                            textView.setText(f);
                            textView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (heading != null)
                            heading.setVisibility(View.GONE);

                        if (hr != null)
                            hr.setVisibility(View.GONE);

                        if (textView != null)
                            textView.setVisibility(View.GONE);
                    }

                    heading = trackInfoView.findViewById(R.id.album_heading);
                    hr = trackInfoView.findViewById(R.id.album_line);
                    textView = (TextView) trackInfoView.findViewById(R.id.album_text);

                    if (infoAlbum != null && infoAlbum.length() > 0) {
                        f = infoAlbum;

                        if (heading != null)
                            heading.setVisibility(View.VISIBLE);

                        if (hr != null)
                            hr.setVisibility(View.VISIBLE);

                        if (textView != null) {
                            textView.setText(f);
                            textView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (heading != null)
                            heading.setVisibility(View.GONE);

                        if (hr != null)
                            hr.setVisibility(View.GONE);

                        if (textView != null)
                            textView.setVisibility(View.GONE);
                    }

                    heading = trackInfoView.findViewById(R.id.year_heading);
                    hr = trackInfoView.findViewById(R.id.year_line);
                    textView = (TextView) trackInfoView.findViewById(R.id.year_text);

                    if (infoYear != null && infoYear.length() > 0) {
                        f = infoYear;

                        if (heading != null)
                            heading.setVisibility(View.VISIBLE);

                        if (hr != null)
                            hr.setVisibility(View.VISIBLE);

                        if (textView != null) {
                            textView.setText(f);
                            textView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (heading != null)
                            heading.setVisibility(View.GONE);

                        if (hr != null)
                            hr.setVisibility(View.GONE);

                        if (textView != null)
                            textView.setVisibility(View.GONE);
                    }

                    heading = trackInfoView.findViewById(R.id.shoutcast_heading);
                    hr = trackInfoView.findViewById(R.id.shoutcast_line);
                    textView = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);

                    if (infoShoutcast != null && infoShoutcast.length() > 0) {
                        f = infoShoutcast;

                        if (heading != null)
                            heading.setVisibility(View.VISIBLE);

                        if (hr != null)
                            hr.setVisibility(View.VISIBLE);

                        if (textView != null) {
                            textView.setText(f);
                            textView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (heading != null)
                            heading.setVisibility(View.GONE);

                        if (hr != null)
                            hr.setVisibility(View.GONE);

                        if (textView != null)
                            textView.setVisibility(View.GONE);
                    }

                    heading = trackInfoView.findViewById(R.id.description_heading);
                    hr = trackInfoView.findViewById(R.id.description_line);
                    textView = (TextView) trackInfoView.findViewById(R.id.description_text);

                    if (infoDescription != null && infoDescription.length() > 0) {
                        f = infoDescription;

                        if (heading != null)
                            heading.setVisibility(View.VISIBLE);

                        if (hr != null)
                            hr.setVisibility(View.VISIBLE);

                        if (textView != null) {
                            textView.setText(f);
                            textView.setVisibility(View.VISIBLE);

                            // The scroll is posted so it runs after the dialog lays out the text,
                            // so the restored offset has content to scroll into.
                            final ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                            if (scrollView != null) {
                                scrollView.post(new Runnable() {
                                    public void run() {
                                        scrollView.scrollTo(0, trackInfoScrollY);
                                    }
                                });
                            }
                        }
                    } else {
                        if (heading != null)
                            heading.setVisibility(View.GONE);

                        if (hr != null)
                            hr.setVisibility(View.GONE);

                        if (textView != null)
                            textView.setVisibility(View.GONE);
                    }
                }
                break;

            case 3:
                // Try to get metadata for the selected item.
                if (pendingItem != null) {
                    // Remote items are treated as streams
                    if (pendingItem.type.isLiveStream()) {
                        // A stream uri that differs from the last recorded one is downloaded. The
                        // same uri skips the network and goes straight to onTrackInfoLoaded with
                        // the empty result, which shows the title only.
                        if (hasNewBadHtml(pendingItem.uri)) {
                            final AudioItem item1 = pendingItem;
                            final Downloader.DownloadListener2 client = new Downloader.DownloadListener2() {
                                @Override
                                public void onDownloadComplete(final DownloadResult result) {
                                    // The downloader callback goes through onTrackInfoLoaded,
                                    // which posts its UI work to the handler.
                                    onTrackInfoLoaded(item1, result);
                                }
                            };

                            pendingItem = item1;
                            Downloader downloader = new Downloader(client);
                            pendingLoadTask = downloader;
                            downloader.execute(new String[]{item1.uri});
                        } else {
                            // The HTML was the same as before, so don't re-download it.
                            // Just use the empty response.
                            onTrackInfoLoaded(pendingItem, DownloadResult.empty());
                        }
                    } else {
                        final AudioItem item1 = pendingItem;
                        pendingItem = item1;
                        final MetadataListener client = new MetadataListener() {
                            @Override
                            public void onMetadataLoaded(final TrackInfo p1) {
                                // Cleared on the callback thread; the dialog work itself is posted
                                // to the handler.
                                pendingLoadTask = null;
                                pendingItem = null;

                                if (handler != null) {
                                    handler.post(new Runnable() {
                                        public void run() {
                                            removeDialog(3);

                                            String p4;

                                            if (item1 != null) {
                                                p4 = item1.title;
                                            } else {
                                                p4 = "";
                                            }

                                            String title;
                                            // Title precedence is the metadata title, then the
                                            // item's title, then empty. Example: an item "Episode
                                            // 3" with metadata title "Ep. 3 - Pilot" shows the
                                            // metadata title; an empty metadata title keeps
                                            // "Episode 3".
                                            if (p4 != null && p4.length() > 0) {
                                                title = p4;
                                            } else {
                                                title = "";
                                            }

                                            String artist = "";
                                            String album = "";
                                            String year = "";

                                            if (p1 != null) {
                                                if (p1.title != null && p1.title.length() > 0) {
                                                    title = p1.title;
                                                }

                                                if (p1.album != null && p1.album.length() > 0) {
                                                    album = p1.album;
                                                }

                                                if (p1.artist != null && p1.artist.length() > 0) {
                                                    artist = p1.artist;
                                                }

                                                if (p1.year != null && p1.year.length() > 0) {
                                                    // The date goes through DateParser and the
                                                    // abbreviated locale format. A null formatting
                                                    // result becomes empty, which hides the year
                                                    // section.
                                                    Date d = DateParser.parse(p1.year);
                                                    year = DateUtils.formatDateTime(Podcast_1604923360_f06c5c84c4.this, d.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);

                                                    if (year == null)
                                                        year = "";
                                                }
                                            }

                                            infoTitle = title;
                                            infoAlbum = album;
                                            infoArtist = artist;
                                            infoYear = year;
                                            // The stream status section stays hidden for files.
                                            infoShoutcast = "";

                                            if (item1 != null) {
                                                infoDescription = item1.description;
                                            } else {
                                                infoDescription = "";
                                            }

                                            trackInfoScrollY = 0;
                                            showingTrackInfo = true;
                                            showDialog(2);
                                        }
                                    });
                                }
                            }
                        };

                        if (item1.isAsset()) {
                            AssetInfoTask assetTask = new AssetInfoTask(client);
                            pendingLoadTask = assetTask;

                            AssetManager am = getAssets();

                            try {
                                String path = item1.uri;
                                // Asset paths are joined under the playlist folder when one is
                                // set. Example: folder "audio" with uri "ep1.mp3" opens
                                // "audio/ep1.mp3"; with an empty folder, "ep1.mp3" is opened.
                                String audioFolder = playlist != null ? playlist.folder : null;

                                if (audioFolder != null && !"".equals(audioFolder)) {
                                    path = audioFolder + "/" + path;
                                }

                                AssetFileDescriptor afd = am.openFd(path);
                                assetTask.execute(new AssetFileDescriptor[]{afd});
                            } catch (IOException e) {
                                e.printStackTrace();
                                pendingLoadTask = null;
                                pendingItem = null;

                                if (handler != null) {
                                    handler.post(new Runnable() {
                                        public void run() {
                                            removeDialog(3);
                                            Toast toast = Toast.makeText(Podcast_1604923360_f06c5c84c4.this,
                                                    "Error getting asset metadata for \"" + item1.uri + "\"",
                                                    Toast.LENGTH_LONG);
                                            toast.show();
                                        }
                                    });
                                }
                            }
                        } else {
                            // Other local items are read by uri in MetadataLoadTask.
                            MetadataLoadTask fileTask = new MetadataLoadTask(client);
                            // Stored so that cancelling the spinner or destroying the activity can
                            // cancel it.
                            pendingLoadTask = fileTask;
                            fileTask.execute(new String[]{item1.uri});
                        }
                    }
                } else {
                    // With no item to look up, the spinner is dismissed on the next UI loop and an
                    // error toast is shown.
                    if (handler != null) {
                        handler.post(new Runnable() {
                            public void run() {
                                removeDialog(3);
                                Toast toast = Toast.makeText(Podcast_1604923360_f06c5c84c4.this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG);
                                toast.show();
                            }
                        });
                    }
                }
                break;
        }
    }

    /**
     * Go-to-current-track appears only when the service holds this list and the list has a current
     * index. The supportInvalidateOptionsMenu calls made after a connect or a playlist change run
     * this check again.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        boolean visible = false;

        MenuItem current = menu.findItem(R.id.goto_current_track);
        if (current != null) {
            if (playlist != null && audioService != null) {
                boolean hasPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
                int index = playlist.getCurrentIndex();

                if (hasPlaylist && index != -1) {
                    visible = true;
                }
            }

            current.setVisible(visible);
        }

        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Request codes 1 to 3 are the menu ringtone types and map to RingtoneManager types 1, 2 and
     * 4. The pending pair is cleared at the end for every code, whether granted, denied or handed
     * to super.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {

        switch (requestCode) {
            case 1:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setRingtoneForTrack(pendingTrackIndex, 1);
                }
                break;

            case 2:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setRingtoneForTrack(pendingTrackIndex, 2);
                }
                break;

            case 3:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setRingtoneForTrack(pendingTrackIndex, 4);
                }
                break;

            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }

        pendingPermissionType = -1;
        pendingTrackIndex = -1;
    }

    /**
     * After coming back from the stopped state, an expandable list is refreshed according to the
     * manager's status. EXPANDED expands again, SAVED reloads with a one-day age limit, and any
     * other status changes nothing.
     */
    @Override
    protected void onRestart() {
        super.onRestart();

        if (playlistExpandable) {
            AdLoader.reset();

            PlaylistStatus status = Podcast_1604923360_f06c5c84c4_PlaylistManager.readStatus(this);

            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                long maxAge = 86400000L;
                loadPlaylist(maxAge);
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
        // The flag is raised just before the platform keeps the instance across a configuration
        // change; onPause clears it.
        retainingInstance = true;
        return super.onRetainCustomNonConfigurationInstance();
    }

    /**
     * Writes every value that onCreate restores, under the same keys. The description scroll
     * offset is read from the live scroll view only while dialog 2 is showing. Otherwise the key
     * is left out, and onCreate falls back to 0.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        if (pendingItem != null) {
            outState.putParcelable("GettingTrackInfo", pendingItem);
        }

        outState.putString("LastBad7Html", lastBadHtml);
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);

        if (showingTrackInfo && trackInfoView != null) {
            View scrollView = trackInfoView.findViewById(R.id.scrollview);

            if (scrollView != null) {
                trackInfoScrollY = scrollView.getScrollY();
                outState.putInt("TrackInfoScrollY", trackInfoScrollY);
            }
        }

        outState.putString("TrackInfoTitle", infoTitle);
        outState.putString("TrackInfoAlbum", infoAlbum);
        outState.putString("TrackInfoArtist", infoArtist);
        outState.putString("TrackInfoYear", infoYear);
        outState.putString("TrackInfoShoutcast", infoShoutcast);
        outState.putString("TrackInfoDescription", infoDescription);
        outState.putBoolean("StartProgressWhenActionReady", progressActive);
        outState.putBoolean("NeedRefreshAction", needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        outState.putString("StatusText", statusText);
    }

    /**
     * Binds the two services and registers the four local receivers, each only if not already
     * done. The audio service is only bound, with BIND_AUTO_CREATE creating it. The cache service
     * is also started, so unbinding in onStop does not end it by itself.
     */
    @Override
    public void onStart() {
        super.onStart();

        // Read again on each start, so a change made on the preferences screen applies on return.
        playerType = PodcastPreferences.getPlayerType(this);

        // Connect to the service so we can query status information.  The service is
        // automatically started if it is not already running.
        if (!audioServiceBound && !audioServiceStarted) {
            audioServiceStarted = true;

            Intent intent = new Intent("com.mivorio.dev468896.app500418.audio.action.START", null, this, AudioService.class);
            intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
            bindService(intent, audioServiceConnection, BIND_AUTO_CREATE);
        }

        // Use application context so that it isn't stopped when this activity is
        if (!cacheServiceBound && !cacheServiceStarted) {
            cacheServiceStarted = true;
            Intent intent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.START", null, getApplicationContext(), AudioCacheService.class);
            startService(intent);
            bindService(intent, cacheServiceConnection, BIND_AUTO_CREATE | BIND_IMPORTANT);
        } else if (cacheServiceBound && audioCacheService != null) {
            audioCacheService.mergeAndDelete("audio_cache.dat");
            audioCacheService.setCurrentFile("Podcast_1604923360_f06c5c84c4_cache.dat");
        }

        // Each receiver is registered only while its field is null, and onStop unregisters it and
        // clears the field, so registration stays paired across start and stop.
        if (audioCacheReceiver == null) {
            IntentFilter filter;
            filter = new IntentFilter("com.mivorio.dev468896.app500418.AudioCache.broadcast.DOWNLOADED");
            filter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.STATUS_CHANGE");
            filter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.ALREADY_IN_CACHE");
            filter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.DELETED");
            filter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.LOADED");
            filter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.CANCELLED");
            filter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            audioCacheReceiver = new AudioCacheServiceReceiver();
            if (audioCacheReceiver != null) {
                localBroadcastManager.registerReceiver(audioCacheReceiver, filter);
            }
        }

        if (audioServiceReceiver == null) {
            IntentFilter filter;
            filter = new IntentFilter("com.mivorio.dev468896.app500418.broadcast.STATE_CHANGED");
            filter.addAction("com.mivorio.dev468896.app500418.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.mivorio.dev468896.app500418.broadcast.POSITION_CHANGED");
            filter.addAction("com.mivorio.dev468896.app500418.broadcast.TRACK_CHANGED");
            filter.addAction("com.mivorio.dev468896.app500418.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            audioServiceReceiver = new AudioServiceReceiver();
            if (audioServiceReceiver != null) {
                localBroadcastManager.registerReceiver(audioServiceReceiver, filter);
            }
        }

        if (ringtoneReceiver == null) {
            IntentFilter filter;
            filter = new IntentFilter("com.mivorio.dev468896.app500418.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.mivorio.dev468896.app500418.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            ringtoneReceiver = new SetRingtoneReceiver();
            if (ringtoneReceiver != null) {
                localBroadcastManager.registerReceiver(ringtoneReceiver, filter);
            }
        }

        if (playlistReceiver == null) {
            IntentFilter filter;
            filter = new IntentFilter("com.mivorio.dev468896.app500418.Podcast_1604923360_f06c5c84c4.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.mivorio.dev468896.app500418.Podcast_1604923360_f06c5c84c4.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.mivorio.dev468896.app500418.Podcast_1604923360_f06c5c84c4.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.mivorio.dev468896.app500418.Podcast_1604923360_f06c5c84c4.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.mivorio.dev468896.app500418.Podcast_1604923360_f06c5c84c4.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            playlistReceiver = new PlaylistManagerReceiver();
            if (playlistReceiver != null) {
                localBroadcastManager.registerReceiver(playlistReceiver, filter);
            }
        }
    }

    /**
     * Undoes onStart. When the list is expandable and the manager is idle, the playlist is saved
     * first. Then the refresh task is cancelled and the audio service is unbound. The adapter
     * drops its cache before the cache service is released and unbound, so the rows do not query a
     * released service. Finally the receivers are unregistered and the cached views dropped.
     */
    @Override
    public void onStop() {
        super.onStop();

        if (playlistExpandable) {
            if (!Podcast_1604923360_f06c5c84c4_PlaylistManager.isSavingOrExpanding(this)) {
                savePlaylist();
            }
        }

        if (cacheRefreshTask != null) {
            cacheRefreshTask.cancel(true);
            cacheRefreshTask = null;
        }

        // Disconnect from the service so it can shut down if no longer playing.
        if (audioServiceBound) {
            unbindService(audioServiceConnection);
            audioServiceBound = false;
            audioServiceStarted = false;
        }

        PlaylistAdapter2 adapter = (PlaylistAdapter2) recyclerView.getAdapter();
        if (adapter != null) {
            adapter.setCache(null);
        }

        AudioCacheService.release(this, audioCacheService);

        if (cacheServiceBound) {
            unbindService(cacheServiceConnection);
            cacheServiceBound = false;
            cacheServiceStarted = false;
            audioCacheService = null;
        }

        if (audioCacheReceiver != null) {
            localBroadcastManager.unregisterReceiver(audioCacheReceiver);
            audioCacheReceiver = null;
        }

        if (audioServiceReceiver != null) {
            localBroadcastManager.unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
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

        // Also clears progressActive, so the next menu build does not replay a stopped refresh.
        stopRefreshAnimation();
    }

    @Override
    protected void onUserLeaveHint() {
    }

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
     * Applies playlist manager results. LOADED and EXPANDED adopt the manager's current playlist
     * with repeat OFF and the activity's playback order, sync it into the service and rebuild the
     * rows; LOADED also saves it. NOT_LOADED starts an expansion. The ERROR_EXPANDING status stops
     * the animation and shows a toast.
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if ("com.mivorio.dev468896.app500418.Podcast_1604923360_f06c5c84c4.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
                // Computed before playlist is replaced, so it compares against the old list. It is
                // true when the service has no playlist or holds the same one, and in that case
                // the service gets the new object below.
                boolean hasPlaylist = audioService != null && (audioService.getPlaylist() == null || audioService.getPlaylist().isSamePlaylist(playlist));
                Playlist.RepeatMode repeatMode = Playlist.RepeatMode.OFF;
                Playlist.ShuffleMode shuffleMode = getPlaybackOrder();
                Playlist f = Podcast_1604923360_f06c5c84c4_PlaylistManager.getCurrentPlaylist();

                // A null result from the manager leaves the old list in place and changes nothing.
                if (f != null) {
                    playlist = f;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;
                    syncServicePlaylist(playlist);
                    refreshList();
                    savePlaylist();

                    if (hasPlaylist) {
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 2;
                    }

                    isPlaylistLoggingEnabled();
                    isLoggingEnabled();
                    isCachingEnabled();
                    supportInvalidateOptionsMenu();
                }
            } else if ("com.mivorio.dev468896.app500418.Podcast_1604923360_f06c5c84c4.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
                expandPlaylist();
            } else if ("com.mivorio.dev468896.app500418.Podcast_1604923360_f06c5c84c4.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
                boolean hasPlaylist = audioService != null && (audioService.getPlaylist() == null || audioService.getPlaylist().isSamePlaylist(playlist));
                Playlist.RepeatMode repeatMode = Playlist.RepeatMode.OFF;
                Playlist.ShuffleMode shuffleMode = getPlaybackOrder();
                Playlist f = Podcast_1604923360_f06c5c84c4_PlaylistManager.getCurrentPlaylist();

                if (f != null) {
                    playlist = f;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;
                    syncServicePlaylist(playlist);
                    refreshList();

                    if (hasPlaylist) {
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 2;
                    }

                    isCachingEnabled();
                    supportInvalidateOptionsMenu();
                }

                // Runs whether or not a playlist arrived, so the animation does not stay expanded
                // after an expansion reply.
                stopRefreshAnimation();
            } else if ("com.mivorio.dev468896.app500418.Podcast_1604923360_f06c5c84c4.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
                // Nothing to do
            } else if ("com.mivorio.dev468896.app500418.Podcast_1604923360_f06c5c84c4.PlaylistManager.broadcast.ERROR".equals(action)) {
                String statusText = intent.getStringExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.STATUS");

                if (statusText != null) {
                    // The status arrives as an enum name and is converted back with valueOf.
                    PlaylistStatus status = PlaylistStatus.valueOf(statusText);

                    switch (status) {
                        case ERROR_EXPANDING:
                            stopRefreshAnimation();
                            // The feed could not be had: say so rather than leave the list empty.
                            Toast.makeText(Podcast_1604923360_f06c5c84c4.this, R.string.playback_error_no_playlist, Toast.LENGTH_LONG).show();
                            break;
                    }
                }
            }
        }
    }

    /**
     * Refreshes the rows on cache events. STATUS_CHANGE redraws. LOADED for either the shared
     * cache file or this activity's file runs the refresh task again and redraws. DELETED shows a
     * toast when the uri belongs to this list, and ERROR shows the message text in a toast.
     */
    public class AudioCacheServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            isCachingEnabled();
            String action = intent.getAction();

            if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.DOWNLOADED".equals(action)
                    || "com.mivorio.dev468896.app500418.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {

                String fromUri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
                if (fromUri != null && fromUri.length() > 0 && playlist != null) {
                    playlist.indexOfUri(fromUri);
                }
            } else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.DELETED".equals(action)) {
                String fromUri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");

                if (fromUri != null && fromUri.length() > 0 && playlist != null) {
                    int index = playlist.indexOfUri(fromUri);

                    // Only report files that belong to this playlist
                    if (index != -1) {
                        Toast toast = Toast.makeText(Podcast_1604923360_f06c5c84c4.this, R.string.downloaded_file_deleted, Toast.LENGTH_LONG);
                        toast.show();
                    }
                }
            } else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.LOADED".equals(action)) {
                String filename = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FILENAME");

                if (filename != null && (filename.equals("audio_cache.dat")
                        || filename.equals("Podcast_1604923360_f06c5c84c4_cache.dat"))) {
                    startCacheRefresh();

                    RecyclerView.Adapter adapter = recyclerView.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
            } else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.CANCELLED".equals(action)) {
                // Nothing to do
            } else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.ERROR".equals(action)) {
                String fromUri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.ERROR_MESSAGE");

                if (fromUri != null && fromUri.length() > 0) {
                    Toast toast = Toast.makeText(Podcast_1604923360_f06c5c84c4.this, fromUri, Toast.LENGTH_LONG);
                    toast.show();
                }
            }
        }
    }

    /**
     * Reacts to the audio service only while it plays this list; updates are ignored when the
     * service holds another list or is not connected yet.
     */
    public class AudioServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if (!isPlayingThisPlaylist())
                return;

            // A state change redraws every row.
            if ("com.mivorio.dev468896.app500418.broadcast.STATE_CHANGED".equals(action)) {
                intent.getStringExtra("com.mivorio.dev468896.app500418.extra.STATE");
                intent.getIntExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 0);
                RecyclerView.Adapter adapter = recyclerView.getAdapter();

                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if ("com.mivorio.dev468896.app500418.broadcast.POSITION_CHANGED".equals(action)) {
                if (seekBar != null) {
                    // The seek bar and time label follow the position from the extra, which
                    // defaults to 0.
                    int position = intent.getIntExtra("com.mivorio.dev468896.app500418.extra.SEEK_POSITION", 0);

                    seekBar.setProgress(position);
                    setCurrentTimeText(formatTime(position));
                } else {
                    isLoggingEnabled();
                }
            } else if ("com.mivorio.dev468896.app500418.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                isNowPlayingLoggingEnabled();
            } else if ("com.mivorio.dev468896.app500418.broadcast.TRACK_CHANGED".equals(action)) {
                // Nothing to do
            } else if ("com.mivorio.dev468896.app500418.broadcast.ERROR".equals(action)) {
                String text = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.ERROR_MESSAGE");

                if (text != null) {
                    // The error text replaces the status line and is saved along with it across
                    // recreation.
                    setStatusText(text);
                }
            }
        }
    }

    // Brings the cache state of the playlist's items in line with storage and playback
    final class CacheRefreshTask extends AsyncTask<Void, Void, Boolean> {
        public CacheRefreshTask() {
        }

        /**
         * Runs off the UI thread and brings each cache entry in line with the files on storage and
         * with playback. The fields are copied into locals first, since onStop may set them to
         * null in the meantime. With the audio service, it also fixes play, stream and pause
         * statuses; without it, only the downloaded flags are checked. Returns whether anything
         * changed.
         */
        @Override
        protected final Boolean doInBackground(Void... voidArr) {
            final AudioCacheService cache = audioCacheService;
            final AudioService audioService = Podcast_1604923360_f06c5c84c4.this.audioService;
            boolean changed = false;

            if (playlist != null && cache != null) {
                boolean sdCardAvailable = StorageUtils.isStorageAvailable();
                // storageAvailable gates only the restart of queued downloads; sdCardAvailable
                // governs the file-existence checks.
                boolean storageAvailable = StorageUtils.isStreamAllowed();

                if (audioService != null) {
                    boolean sameList = playlist.isSamePlaylist(audioService.getPlaylist());
                    // When the service holds another list, the later branches test sameList first,
                    // so the value of currentItem decides nothing.
                    AudioItem currentItem = sameList ? audioService.getCurrentItem() : AudioItem.empty();
                    int size = playlist.size();

                    for (int i = 0; i < size && !isCancelled(); ++i) {
                        AudioItem item = playlist.getItem(i);

                        if (item != null) {
                            String uri = item.uri;
                            boolean sameTrack = item.isSameAs(currentItem);

                            if (cache.contains(uri)) {
                                CacheItem cacheItem = cache.getCacheItem(uri);

                                if (cacheItem.downloaded) {
                                    // If the user removed the file, unpin it
                                    if (!(sdCardAvailable && cachedFileExists(cache, cacheItem.fileName))) {
                                        // When an entry is marked downloaded but its file is gone
                                        // or storage is unavailable, the flag is cleared.
                                        cache.setDownloaded(uri, false);
                                        changed = true;
                                    }
                                } else if (cacheItem.status == CacheItem.CacheStatus.DOWNLOADED) {
                                    if (sdCardAvailable && cachedFileExists(cache, cacheItem.fileName)) {
                                        cache.setDownloaded(uri, true);
                                    } else {
                                        // If the user removed the file, act as though the user deleted it.
                                        cache.setStatus(uri, CacheItem.CacheStatus.NONE);
                                    }

                                    changed = true;
                                }

                                CacheItem.CacheStatus status = cacheItem.status;

                                // Restart queued downloads if storage is available
                                if (storageAvailable && status == CacheItem.CacheStatus.QUEUED) {
                                    // Queued downloads restart only for downloadable, non-live
                                    // items, so a queued live entry stays queued.
                                    if (item.isDownloadable() && !item.type.isLiveStream()) {
                                        cache.download(item.uri, false);
                                    }
                                } else if ((status == CacheItem.CacheStatus.PLAYING || status == CacheItem.CacheStatus.STREAMING)
                                        && (!sameList || !sameTrack)) {
                                    // Example: track A was playing and the service moved to B. A's
                                    // PLAYING status becomes STOPPED here, and B gets PLAYING
                                    // below.
                                    cache.setStatus(uri, CacheItem.CacheStatus.STOPPED);
                                    changed = true;
                                }
                            }

                            // The current track's status mirrors the service: STREAMING or PLAYING
                            // while playing, PAUSED when paused. A stopped service leaves the
                            // status as found.
                            if (sameList && sameTrack) {
                                if (audioService.isPlaying()) {
                                    cache.setStatus(uri, audioService.isStreaming() ? CacheItem.CacheStatus.STREAMING : CacheItem.CacheStatus.PLAYING);
                                    changed = true;
                                } else if (audioService.isPaused()) {
                                    cache.setStatus(uri, CacheItem.CacheStatus.PAUSED);
                                    changed = true;
                                }
                            }
                        }
                    }
                } else {
                    // Without the service, only the file checks run. continue skips entries that
                    // need no change, so changed is set only for entries that were actually
                    // updated.
                    int size = playlist.size();
                    for (int i = 0; i < size && !isCancelled(); ++i) {
                        AudioItem item = playlist.getItem(i);

                        if (item != null) {
                            String uri = item.uri;
                            if (cache.contains(uri)) {
                                CacheItem cacheItem = cache.getCacheItem(uri);

                                if (cacheItem.downloaded) {
                                    if (sdCardAvailable && cachedFileExists(cache, cacheItem.fileName)) {
                                        continue;
                                    }

                                    cache.setDownloaded(uri, false);
                                } else {
                                    if (cacheItem.status != CacheItem.CacheStatus.DOWNLOADED) {
                                        continue;
                                    }

                                    if (sdCardAvailable && cachedFileExists(cache, cacheItem.fileName)) {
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
            } else if (playlist != null) {
                AudioCacheService service = cache;
            }

            return changed;
        }

        @Override
        protected final void onCancelled() {
        }

        /**
         * Runs on the UI thread and redraws the rows only when the run finished without being
         * cancelled and reported a change.
         */
        @Override
        protected final void onPostExecute(Boolean changed) {
            if (!isCancelled()) {
                if (changed) {
                    if (recyclerView != null) {
                        RecyclerView.Adapter adapter = recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
            }
        }
    }
}
