/*
 * Shows a podcast episode list in a RecyclerView and drives playback, downloads, sound setting and
 * track info through two bound services and a playlist manager service. onStart binds AudioService
 * and AudioCacheService and registers four local broadcast receivers, and onStop unbinds and
 * unregisters them, so service references and receivers are live only between those two calls. The
 * list is built at once from resource arrays or, when expandable, requested from the playlist
 * manager, which answers through PlaylistManagerReceiver; the manager's static setCurrentPlaylist
 * and getCurrentPlaylist pair carries list objects both ways. Context-menu group IDs name the
 * action and item IDs carry the track index. CacheSyncTask reconciles cache records with files on
 * disk and with the player state whenever a service connects or the cache file loads.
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

public class Podcast_1604903742_3e43aa5ba3 extends MivorioActivity
        implements View.OnClickListener, PlaylistAdapter2.ContextMenuListener,
                    PlaylistAdapter2.ItemClickListener {

    // DEFAULT VALUES ------------------------------------------------------------------------------

    private static boolean allowDownload = true;

    // VARIABLES -----------------------------------------------------------------------------------

    private AudioService audioService;
    /**
     * Created and registered in onStart only when null, and unregistered and set back to null in
     * onStop, so at most one instance is registered at a time.
     */
    private AudioServiceReceiver audioReceiver;
    /**
     * Set when the connection callback arrives and cleared on disconnect or in onStop; together
     * with audioBindPending it keeps onStart and playTrack from calling bindService a second time.
     */
    private boolean audioBound;
    /**
     * Set just before each bindService call and reset in onStop only in the branch where the bind
     * had completed, alongside audioBound.
     */
    private boolean audioBindPending;

    /**
     * Assigned in the cache connection callback and set back to null in onStop after unbinding;
     * most callers check it for null and fall back to sending intents to AudioCacheService.
     */
    private AudioCacheService cacheService;
    private AudioCacheServiceReceiver cacheReceiver;
    private SetRingtoneReceiver ringtoneReceiver;
    private PlaylistManagerReceiver playlistReceiver;

    /**
     * Obtained in onCreate; all four receivers are registered on it in onStart and removed in
     * onStop, so only in-process broadcasts reach them.
     */
    private LocalBroadcastManager localBroadcastManager;

    /**
     * A new task is created for each trigger because an AsyncTask instance can be executed only
     * once; only the most recently created task is cancelled in onStop.
     */
    private CacheSyncTask syncTask;

    /**
     * Inflated in onCreateDialog for dialog 2 and searched by onPrepareDialog and
     * onSaveInstanceState for its text and scroll views.
     */
    private View trackInfoView;
    /**
     * Vertical scroll of the description; reset to 0 for each new lookup, captured in
     * onSaveInstanceState and applied by a posted scrollTo after the description text is set.
     */
    int trackInfoScrollY;
    /**
     * These six strings are the track info dialog's content; in onPrepareDialog an empty or null
     * value hides that section's heading, divider line and text together.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * The item whose info is being looked up; it is set before the wait dialog 3 opens and saved
     * as a parcelable, so a recreated activity treats the lookup as still running.
     */
    AudioItem pendingItem;
    /**
     * The running lookup, a Downloader, AssetInfoTask or MetadataLoadTask; the wait dialog's
     * cancel listener and onDestroy cancel it.
     */
    TrackInfoTask trackInfoTask;
    /**
     * Compared with a live stream URI by hasNewBadHtml and carried across recreation under
     * LastBad7Html; volatile makes a write on one thread visible to reads on another.
     */
    volatile String lastBadHtml;

    /**
     * True when the resource arrays describe a list the manager must expand; it decides whether
     * onStop saves the list and whether onRestart reloads or re-expands it.
     */
    private boolean playlistExpandable;
    /**
     * When true, the next service connection or list update plays from track 0 and then clears the
     * flag.
     */
    private boolean resumePlayback;
    /**
     * Set by onRetainCustomNonConfigurationInstance and cleared in onPause; while set, a finished
     * metadata lookup stores its results but does not show dialog 2.
     */
    private boolean retainingInstance;

    protected RecyclerView recyclerView;
    protected LinearLayoutManager layoutManager;
    /**
     * The refresh menu item, kept only while refreshNeeded; expanding its action view is what
     * shows the progress spinner.
     */
    private MenuItem refreshItem;
    /**
     * Remembers a spinner request made before the options menu existed, so onCreateOptionsMenu can
     * replay it; it is saved across recreation.
     */
    private boolean progressPending;
    /**
     * Whether the refresh item stays in the options menu; restored from the bundle or set from the
     * arrays' expandability in onCreate.
     */
    private boolean refreshNeeded;

    /**
     * True while dialog 2 should hold data; the dialog's OK and cancel clear it, and
     * onPrepareDialog fills the views only while it is set.
     */
    boolean showingTrackInfo;

    /**
     * Static, so one helper serves every instance; isAdEnabled asks it with the key "none".
     */
    private static MivorioActivity.AdHelper adHelper = new MivorioActivity.AdHelper();

    /**
     * The list on screen; built from the arrays in onCreate or replaced from the manager's
     * broadcasts, and swapped for the service's own instance when both describe the same list.
     */
    private Playlist playlist;
    private CacheSnapshot cacheSnapshot;
    private SeekBar seekBar;
    private TextView currentTimeView;
    private TextView trackTitleView;
    private int savedIndex;
    /**
     * Passed to ActivityUtils.getActivityTitle to build the fallback share text when no track text
     * is available; -1 until set.
     */
    int nowPlayingIndex = -1;
    /**
     * Last text given to setTrackTitle; saved as StatusText and shown again in onCreate after
     * recreation.
     */
    private String statusText;
    /**
     * pendingRequestType holds 1, 2 or 3 for ringtone, notification or alarm and pendingPosition
     * the track while a permission round trip is in progress; -1 in either means nothing is
     * pending.
     */
    private int pendingRequestType = -1;
    private int pendingPosition = -1;
    /**
     * Re-read from PodcastPreferences in every onStart.
     */
    private PlayerType streamMode = PlayerType.STREAM;
    private Toast toast = null;
    private int pendingIntentFlags = -536870913;
    private int lastIntentFlags = -536870913;

    private boolean cacheBound;            // True if binding to AudioCacheService succeeded
    private boolean cacheBindPending;      // True if binding to AudioCacheService is pending

    /**
     * Feature switches for menu actions: groups 1 to 3 do nothing while their switch is off,
     * shareEnabled gates the Share context entry, and shareMenuEnabled keeps or removes the
     * options-menu Share item.
     */
    private boolean ringtoneEnabled = false;
    private boolean notificationEnabled = false;
    private boolean alarmEnabled = false;
    private boolean shareEnabled = true;
    private boolean shareMenuEnabled = true;

    /**
     * Flipped on every blink tick so the current-time view alternates between visible and
     * invisible.
     */
    private boolean timeBlinkState = false;

    /**
     * Created with no looper argument on the thread that constructs the activity, the main thread,
     * so runnables posted to it may touch dialogs and views.
     */
    private final Handler handler = new Handler();

    /**
     * Filled from the default display's rotation in onCreate; -1 until then.
     */
    private int displayRotation = -1;
    /**
     * Track index from the launching intent's AutoPlayTrack extra, read only on a fresh start; -1
     * means none. It is used once, by whichever of the audio connection callback or updateList
     * first finds both a list and a service.
     */
    private int autoPlayTrack = -1;

    /**
     * Each tick flips the current-time view's visibility; while the view is null nothing changes,
     * including the state flag, so the blink resumes in phase once the view exists.
     */
    private BlinkTimer timeBlinker = new BlinkTimer(new Runnable() {
        @Override
        public void run() {
            if (currentTimeView != null) {
                currentTimeView.setVisibility(timeBlinkState ? View.VISIBLE : View.INVISIBLE);
                timeBlinkState = !timeBlinkState;
            }
        }
    });

    /**
     * Connects to AudioService: on connect it reconciles this screen's list with the service's,
     * starts a cache sync so rows show the playing track, and uses up any pending autoplay
     * request.
     */
    private ServiceConnection audioConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The service object is reached through the WeakBinder's reference. audioService is
            // checked for null before any use below, and audioBound is set either way.
            WeakBinder binder = (WeakBinder)service;
            // The binder holds the service through a weak reference, which may already be cleared;
            // audioService is then null and the method only refreshes the menu.
            AudioService localService = (AudioService)binder.reference.get();
            audioService = localService;
            audioBound = true;

            // If we don't have a current playlist, don't do any of this.
            if (playlist != null && audioService != null) {
                // A missing or empty service list is simply replaced by this screen's list.
                // playerType = 2 is set alongside every handover of a list to the service in this
                // class.
                Playlist servicePlaylist = audioService.getPlaylist();
                if (servicePlaylist == null || servicePlaylist.size() == 0) {
                    // Nothing currently playing. Just replace the empty one with the current list.
                    audioService.setPlaylist(playlist);
                    audioService.playerType = 2;
                    audioService.setAutoPlay(true);
                }
                else if (playlist.isSamePlaylist(servicePlaylist)) {
                    // We've loaded the list that the service is playing.
                    playlist = servicePlaylist;
                    audioService.playerType = 2;
                    audioService.setAutoPlay(true);
                    // The adapter is pointed at the same shared instance, so rows follow the index
                    // and state the service sets on it.
                    PlaylistAdapter2 adapter2 = (PlaylistAdapter2)recyclerView.getAdapter();
                    if (adapter2 != null)
                        adapter2.setPlaylist(servicePlaylist);
                }
                // Synchronize the cache states with the playlist.
                syncTask = new CacheSyncTask();
                if (syncTask != null)
                    syncTask.execute();
                // Autoplay from the intent wins over resumePlayback, and both are cleared so a
                // later reconnect does not restart playback; for example AutoPlayTrack 3 in the
                // intent plays track 3 once.
                if (autoPlayTrack >= 0) {
                    playTrack(autoPlayTrack);
                    autoPlayTrack = -1;
                    resumePlayback = false;
                }
                else if (resumePlayback) {
                    playTrack(0);
                    resumePlayback = false;
                }
            }
            // The menu is rebuilt so onPrepareOptionsMenu can show Go to current track now that
            // the service is known.
            supportInvalidateOptionsMenu();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Only the bound flag is cleared; audioService keeps its last value until onDestroy,
            // and most callers test audioService rather than audioBound.
            audioBound = false;
        }
    };

    /**
     * Connects to AudioCacheService: on connect it selects this screen's cache file, hands the
     * cache to the adapter and starts a sync.
     */
    private ServiceConnection cacheConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            WeakBinder binder = (WeakBinder)service;
            AudioCacheService localService = (AudioCacheService)binder.reference.get();
            cacheService = localService;
            cacheBound = true;

            // The shared audio_cache.dat records are merged in and deleted before this screen's
            // own file is made current; onStart repeats the same pair in the same order when
            // already bound.
            cacheService.mergeAndDelete("audio_cache.dat");
            cacheService.setCurrentFile("Podcast_1604903742_3e43aa5ba3_cache.dat");

            // Autoplay is turned on only when the service is already playing this screen's list.
            if (audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist())) {
                audioService.setAutoPlay(true);
            }
            // Set the adapter's cache reference and force it to redraw.
            PlaylistAdapter2 adapter2 = (PlaylistAdapter2)recyclerView.getAdapter();
            if (adapter2 != null)
                adapter2.setCache(cacheService);

            // A sync runs here as well as on audio connect, so whichever service connects second
            // triggers a pass that sees both.
            syncTask = new CacheSyncTask();
            if (syncTask != null)
                syncTask.execute();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Clears the bound flag and the snapshot and detaches the adapter; the cacheService
            // field itself stays set until onStop.
            cacheBound = false;
            cacheSnapshot = null;
            // Reset the adapter's cache reference and force it to redraw.
            PlaylistAdapter2 adapter2 = (PlaylistAdapter2)recyclerView.getAdapter();
            if (adapter2 != null)
                adapter2.setCache((CacheSnapshot)null);
        }
    };

    /**
     * Reads the service position once and, while the service is still playing, re-posts itself on
     * the seek bar every 1000 ms; the first run that finds playback stopped, or no seek bar, ends
     * the chain.
     */
    private Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            if (audioService != null && seekBar != null) {
                int position = audioService.getPosition();
                // A valid position is shown in the bar and formatted by FormatUtils; -1 is passed
                // to setProgress unchanged while the time text shows 0:00.
                if (position != -1) {
                    seekBar.setProgress(position);
                    // The time view is looked up lazily and then kept, so later ticks skip
                    // findViewById.
                    if (currentTimeView == null)
                        currentTimeView = (TextView)findViewById(R.id.time_current);
                    if (currentTimeView != null)
                        currentTimeView.setText(FormatUtils.formatMilliseconds(position));
                }
                else {
                    seekBar.setProgress(position);
                    if (currentTimeView == null)
                        currentTimeView = (TextView)findViewById(R.id.time_current);
                    if (currentTimeView != null)
                        currentTimeView.setText("0:00");
                }
                if (audioService.isPlaying())
                    seekBar.postDelayed(progressUpdater, 1000);
            }
        }
    };

    // PRIVATE METHODS -----------------------------------------------------------------------------

    private void stopRefreshAnimation() {
        // Collapsing the action view hides the spinner; progressPending is cleared even without a
        // menu so a later onCreateOptionsMenu does not start it again.
        if (refreshItem != null)
            MenuItemCompat.collapseActionView(refreshItem);
        progressPending = false;
    }

    /**
     * The playlist is handed over through the manager's static setCurrentPlaylist rather than the
     * intent, so it is set before startService is called.
     */
    private void savePlaylist() {
        Intent intent = new Intent("com.mivorio.dev468896.app500418.Podcast_1604903742_3e43aa5ba3.PlaylistManager.action.SAVE",
                null, this, Podcast_1604903742_3e43aa5ba3_PlaylistManager.class);
        // The same JSON file name is used for load, expand and the play intent's load intent, so
        // all of them read and write one file.
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME",
                "Podcast_1604903742_3e43aa5ba3_playlist.json");
        Podcast_1604903742_3e43aa5ba3_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }

    /**
     * Wraps the play intent for AudioService with flags 0; callers pass a fresh
     * RequestCodes.next() because PendingIntents that differ only in extras would otherwise match
     * and be reused.
     */
    static PendingIntent createPlayPendingIntent(Context context, Playlist playlist, int trackIndex, String trackTitle, int requestCode) {
        Intent intent = createPlayIntent(context, playlist, trackIndex, trackTitle);
        return PendingIntent.getService(context, requestCode, intent, 0);
    }

    /**
     * Builds a PLAY intent carrying the track index, player type 2, the list ID when a list is
     * given, the manager's action prefix and an optional title, plus a PendingIntent to the
     * manager's load of this screen's JSON file.
     */
    private static Intent createPlayIntent(Context context, Playlist playlist, int trackIndex, String trackTitle) {
        Intent intent = new Intent("com.mivorio.dev468896.app500418.audio.action.PLAY", null, context, AudioService.class);
        intent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", trackIndex);
        intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
        if (playlist != null)
            intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYLIST_ID", playlist.id);
        intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYLIST_MANAGER_PREFIX",
                Podcast_1604903742_3e43aa5ba3_PlaylistManager.getActionPrefix());
        // An empty or null title is left out instead of being sent blank.
        if (trackTitle != null && trackTitle.length() > 0)
            intent.putExtra("com.mivorio.dev468896.app500418.extra.TITLE", trackTitle);
        Intent loadIntent = Podcast_1604903742_3e43aa5ba3_PlaylistManager.createLoadIntent(context,
                "Podcast_1604903742_3e43aa5ba3_playlist.json");
        // The nested PendingIntent takes its own request code so it does not match the outer
        // PendingIntent or earlier load intents.
        intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYLIST_LOAD_INTENT",
                PendingIntent.getService(context, RequestCodes.next(), loadIntent, 0));
        return intent;
    }

    /**
     * Builds the share sentence: title, then album, artist and formatted date inside parentheses
     * joined by commas, then a space and the URI, all passed to R.string.listening_to. With title
     * T, album A, no artist and a year it gives T (A, date) uri; without a title it is just the
     * URI.
     */
    private String buildNowPlayingText(AudioItem audioItem) {
        String s = "";
        if (audioItem != null) {
            String title = audioItem.title;
            if (title != null && title.length() > 0) {
                String album = audioItem.album;
                String artist = audioItem.artist;
                String year = audioItem.year;
                boolean haveAlbum = album != null && album.length() > 0;
                boolean haveArtist = artist != null && artist.length() > 0;
                boolean haveYear = year != null && year.length() > 0;
                // Parentheses appear only when at least one of album, artist or year is non-empty;
                // otherwise the bare title is used before the URI.
                if (haveAlbum || haveArtist || haveYear) {
                    s = title + " (";
                    if (haveAlbum) {
                        s = s + album;
                        if (haveArtist) {
                            s = s + ", " + artist;
                        }
                        if (haveYear) {
                            // The year field is parsed as a date and shown with FORMAT_SHOW_DATE
                            // and FORMAT_ABBREV_ALL; getTime is called on the result directly, so
                            // DateParser.parse has to return a Date.
                            Date d = DateParser.parse(year);
                            s = s + ", " + DateUtils.formatDateTime(this, d.getTime(),
                                    DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                        }
                    }
                    else if (haveArtist) {
                        s = s + artist;
                        if (haveYear) {
                            Date d = DateParser.parse(year);
                            s = s + ", " + DateUtils.formatDateTime(this, d.getTime(),
                                    DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                        }
                    }
                    else if (haveYear) {
                        Date d = DateParser.parse(year);
                        s = s + DateUtils.formatDateTime(this, d.getTime(),
                                DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                    }
                    s += ")";
                }
                else
                    s = title;
                if (s.length() > 0)
                    s += " ";
                s += audioItem.uri;
            }
            else {
                // With no title the URI alone is used, and when the URI is empty too the format
                // argument stays empty.
                title = audioItem.uri;
                if (title != null && title.length() > 0)
                    s = audioItem.uri;
            }
        }
        return getString(R.string.listening_to, s);
    }

    /**
     * Asks the manager to load the saved JSON list with maxAgeMillis as the age limit; the answer
     * arrives as a PLAYLIST_LOADED or PLAYLIST_NOT_LOADED broadcast, and onCreate and onRestart
     * pass 86400000 ms, one day, in the normal case.
     */
    private void requestPlaylistLoad(long maxAgeMillis) {
        Intent intent = new Intent("com.mivorio.dev468896.app500418.Podcast_1604903742_3e43aa5ba3.PlaylistManager.action.LOAD",
                null, this, Podcast_1604903742_3e43aa5ba3_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME",
                "Podcast_1604903742_3e43aa5ba3_playlist.json");
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
        startService(intent);
    }

    /**
     * Fills the dialog fields from a stream lookup and shows dialog 2; the work is posted to the
     * main-thread handler so the dialog calls run there whichever thread calls this, and the wait
     * dialog 3 is removed first.
     */
    private void showTrackInfo(final AudioItem audioItem, final DownloadResult result) {
        // The task and pending item are cleared before posting, so a state save in the gap no
        // longer restarts the lookup.
        trackInfoTask = null;
        pendingItem = null;
        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    removeDialog(3); // Get rid of the wait dialog.
                    String status = "";
                    // DownloadResult.empty() is compared by reference and means no stream data was
                    // found. Artist, album and year are always blank on this path.
                    if (result != null && result != DownloadResult.empty()) {
                        final String lineSeparator = System.getProperty("line.separator");
                        // With a song title the dialog title is the item title, a blank line and
                        // the song title; otherwise just the item title.
                        trackInfoTitle = (result.getSongTitle().length() > 0)
                                ? audioItem.title + lineSeparator + lineSeparator + result.getSongTitle() : audioItem.title;
                        // The status block holds online or offline, current and unique listeners,
                        // peak, maximum and bitrate, one entry per line.
                        trackInfoShoutcast = getString(result.online != 0 ? R.string.metadata_status_online : R.string.metadata_status_offline) + lineSeparator
                                + getString(R.string.metadata_current_listeners, result.currentListeners, result.uniqueListeners) + lineSeparator
                                + getString(R.string.metadata_peak_listeners, result.peakListeners) + lineSeparator
                                + getString(R.string.metadata_max_listeners, result.maxListeners) + lineSeparator
                                + getString(R.string.metadata_bitrate, result.bitrate);
                    }
                    else {
                        trackInfoTitle = audioItem.title;
                        trackInfoShoutcast = status;
                    }
                    trackInfoArtist = "";
                    trackInfoAlbum = "";
                    trackInfoYear = "";
                    trackInfoDescription = audioItem.description;
                    trackInfoScrollY = 0;
                    showingTrackInfo = true;
                    showDialog(2);
                    hasNewBadHtml(audioItem.uri);
                }
            });
        }
    }

    /**
     * Applies the mode to the service and this list, stores its enum name under REPEAT_MODE in the
     * SoundBoardActivity preferences with a synchronous commit, and shows the message; a null or
     * empty message shows no toast, which the options menu uses.
     */
    private void setRepeatMode(Playlist.RepeatMode repeatMode, String message) {
        if (audioService != null)
            audioService.setRepeatMode(repeatMode);
        if (playlist != null)
            playlist.repeatMode = repeatMode;
        SharedPreferences prefs = getSharedPreferences("com.mivorio.dev468896.app500418.SoundBoardActivity", MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", repeatMode.name());
                editor.commit();
            }
        }
        if (message != null && message.length() > 0) {
            // One Toast is created lazily and reused, so quick successive changes replace its text
            // instead of stacking toasts.
            if (toast == null)
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            if (toast != null) {
                toast.setText(message);
                toast.show();
            }
        }
    }

    /**
     * Both buttons share one listener, which tells them apart by the which argument; dismissing
     * with Back goes to the cancel listener instead.
     */
    private void showConfirmDialog(String message, DialogInterface.OnClickListener listener, DialogInterface.OnCancelListener cancelListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(message).setPositiveButton(android.R.string.ok, listener).setNegativeButton(android.R.string.cancel, listener).setOnCancelListener(cancelListener).create().show();
    }

    /**
     * True only for a non-null URI different from lastBadHtml; the track info path uses it to
     * decide whether a live stream needs a fresh download.
     */
    private boolean hasNewBadHtml(String uri) {
        return (uri != null && !uri.equals(lastBadHtml));
    }

    // Hands a newly loaded playlist to the audio service, keeping the current track
    // if the service is already playing the same list.
    private void syncServicePlaylist(Playlist newPlaylist) {
        if (audioService != null && newPlaylist != null) {
            Playlist servicePlaylist = audioService.getPlaylist();
            if (servicePlaylist != null) {
                Playlist.prepare();
                // The index carry-over runs only when the service list does not match this
                // screen's current list; if it is also not the same list as newPlaylist, the
                // method returns without handing anything to the service.
                if (!servicePlaylist.matches((Object)playlist)) {
                    if (!servicePlaylist.isSamePlaylist(newPlaylist))
                        return;
                    int currentIndex = servicePlaylist.getCurrentIndex();
                    // The service's index is kept when the new list has the same item there;
                    // otherwise the service's current item is searched for, first as an object,
                    // then by URI. Example: the service is on index 4 but the new list moved that
                    // episode to 2, so indexOf returns 2.
                    if (currentIndex == -1 ||
                            !AudioItem.areSame(newPlaylist.getItem(currentIndex), audioService.getCurrentItem())) {
                        AudioItem currentItem = audioService.getCurrentItem();
                        if (currentItem != null) {
                            currentIndex = newPlaylist.indexOf(currentItem);
                            if (currentIndex == -1)
                                currentIndex = newPlaylist.indexOfUri(currentItem.uri);
                        }
                        else
                            currentIndex = -1;
                    }
                    // An index of -1 or one outside the new list leaves newPlaylist's own index
                    // unchanged.
                    if (newPlaylist.isValidIndex(currentIndex))
                        newPlaylist.setCurrentIndex(currentIndex);
                }
                // The service's player state is copied onto the new list so that rows and the
                // context menu show play or pause correctly. This uses playlist.state, not a
                // fresh query to the service.
                newPlaylist.state = audioService.getState();
            }
            // Reached when the service has no list or the lists relate; player type 2 is set
            // alongside each handover, as elsewhere in this class.
            audioService.setPlaylist(newPlaylist);
            audioService.playerType = 2;
        }
    }

    /**
     * Records the request, then either asks for write-external-storage permission, showing a
     * rationale dialog first when the system suggests one, or sets the sound at once when already
     * granted. The permission request code is the type 1, 2 or 3, which onRequestPermissionsResult
     * maps back to a RingtoneManager type.
     */
    private void requestStoragePermissionAndSet(int requestType, int position) {
        pendingRequestType = requestType;
        pendingPosition = position;

        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {

            // Should we show an explanation?
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                // Show an explanation to the user; after the user
                // sees the explanation, try again to request the permission.
                showConfirmDialog(getString(R.string.file_save_permission_request),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                switch (which) {
                                    case DialogInterface.BUTTON_POSITIVE:
                                        ActivityCompat.requestPermissions(
                                                Podcast_1604903742_3e43aa5ba3.this,
                                                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                                pendingRequestType);
                                        break;
                                    case DialogInterface.BUTTON_NEGATIVE:
                                    default:
                                        // Declining the rationale drops the pending request so
                                        // nothing later acts on it.
                                        pendingRequestType = -1;
                                        pendingPosition = -1;
                                        break;
                                }
                            }
                        },
                        new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                pendingRequestType = -1;
                                pendingPosition = -1;
                            }
                        });
            } else {
                // No explanation needed, we can request the permission.
                ActivityCompat.requestPermissions(
                        this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        requestType);
            }
        }
        else {
            // We already have permission, so just save.
            switch (requestType) {
                // Types map 1 to ringtone, 2 to notification and 3 to alarm; the pending fields
                // are cleared afterwards because no permission result will follow.
                case 1:
                    setAsRingtone(position, RingtoneManager.TYPE_RINGTONE);
                    break;
                case 2:
                    setAsRingtone(position, RingtoneManager.TYPE_NOTIFICATION);
                    break;
                case 3:
                    setAsRingtone(position, RingtoneManager.TYPE_ALARM);
                    break;
                default:
                    break;
            }
            pendingRequestType = -1;
            pendingPosition = -1;
        }
    }

    // Called from the ringtone/notification/alarm context menu handlers when
    // the app may not write system settings yet.

    private void requestSettingsPermission(int requestType, int position) {
        // Explains the need, then opens the system write-settings screen for this package with
        // request code 50; onActivityResult continues into the storage step with the saved type
        // and position once settings are writable.
        pendingRequestType = requestType;
        pendingPosition = position;
        showConfirmDialog(getString(R.string.write_settings_permission_request),
                new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    switch (which) {
                        case DialogInterface.BUTTON_POSITIVE: {
                            Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_WRITE_SETTINGS);
                            intent.setData(Uri.parse("package:com.mivorio.dev468896.app500418"));
                            startActivityForResult(intent, 50);
                            break;
                        }
                        case DialogInterface.BUTTON_NEGATIVE:
                        default:
                            pendingRequestType = -1;
                            pendingPosition = -1;
                            break;
                    }
                }
            },
            new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    pendingRequestType = -1;
                    pendingPosition = -1;
                }
            });
    }

    // Called from ringtone/notification/alarm context menu handlers and from onRequestPermissionResult().

    private void setAsRingtone(int position, int type) {
        // Checks in order: storage mounted, a list present, a valid position, not a live stream,
        // and telephony for a ringtone; each failure shows its own long toast, and only a full
        // pass starts SetRingtoneService with the item, the list's folder and the RingtoneManager
        // type.
        if (isExternalStorageMounted()) {
            if (playlist != null) {
                // An invalid position such as -1 left in pendingPosition yields a null item and
                // the could-not-get-item toast.
                AudioItem audioItem = (playlist.isValidIndex(position)) ? playlist.getItem(position) : null;
                if (audioItem != null) {
                    if (audioItem.type.isLiveStream())
                        Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(type)), Toast.LENGTH_LONG).show();
                    else if (!hasTelephony() && type == RingtoneManager.TYPE_RINGTONE)
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                    else {
                        Intent intent = new Intent(this, SetRingtoneService.class);
                        intent.putExtra("com.mivorio.dev468896.app500418.SetRingtoneService.AUDIO_ITEM", audioItem);
                        intent.putExtra("com.mivorio.dev468896.app500418.SetRingtoneService.AUDIO_FOLDER", playlist.folder);
                        intent.putExtra("com.mivorio.dev468896.app500418.SetRingtoneService.RINGTONE_TYPE", type);
                        startService(intent);
                    }
                }
                else
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
            }
            else
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
        }
        else
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage,
                    getRingtoneTypeName(type)), Toast.LENGTH_LONG).show();
    }

    /**
     * Makes the chosen index current, hands this list to the service with autoplay on, and starts
     * a PLAY intent that may carry a saved SEEK_TO position from the cache; without an adapter
     * item or a service only the index changes.
     */
    private void playTrack(int trackIndex) {
        if (playlist != null)
            playlist.setCurrentIndex(trackIndex);
        PlaylistAdapter2 adapter2 = (PlaylistAdapter2)recyclerView.getAdapter();
        // The item comes from the adapter, so an index outside the adapter's list yields null and
        // nothing plays.
        AudioItem item = (adapter2 != null) ? adapter2.getItem(trackIndex) : null;
        if (item != null && audioService != null) {
            // Start AudioService pointing at the selected playlist, and make sure it's started up.
            audioService.setPlaylist(playlist);
            audioService.playerType = 2;
            audioService.setAutoPlay(true);
            Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            intent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", trackIndex);
            if (cacheService != null) {
                // A stored position of 0 or more is sent as SEEK_TO so playback resumes there; a
                // negative value means no saved position and no extra.
                int seekPos = cacheService.getPosition(item.uri);
                if (seekPos >= 0)
                    intent.putExtra("com.mivorio.dev468896.app500418.extra.SEEK_TO", seekPos);
            }
            startService(intent);
            // Cleared so the next setTrackTitle looks the view up again.
            trackTitleView = null;
            // Binding with the same intent covers a bind from onStart that has not connected yet;
            // audioBindPending then stops onStart from binding again.
            if (!audioBound) {
                audioBindPending = true;
                bindService(intent, audioConnection, BIND_AUTO_CREATE);
            }
        }
    }

    /**
     * Only the three RingtoneManager types are accepted; any other value throws
     * IllegalArgumentException, so callers pass one of them.
     */
    private String getRingtoneTypeName(int type) {
        String s;
        switch (type) {
            case RingtoneManager.TYPE_RINGTONE:
                s = getString(R.string.ringtone);
                break;
            case RingtoneManager.TYPE_NOTIFICATION:
                s = getString(R.string.notification_sound);
                break;
            case RingtoneManager.TYPE_ALARM:
                s = getString(R.string.alarm_sound);
                break;
            default:
                throw new IllegalArgumentException("Invalid type: " + String.valueOf(type));
        }
        return s;
    }

    private static String buildEventName() {
        // Lowercases the activity type and appends _event, giving podcast_event.
        return "Podcast".toLowerCase() + "_event";
    }

    private void expandPlaylist() {
        // Seeds the manager with a list carrying this screen's ID, source, shuffle and repeat
        // modes and episode activity, then asks it to expand the four resource arrays and save the
        // result; PLAYLIST_EXPANDED later delivers the filled list, and the spinner runs until
        // then or until an expanding error.
        Intent intent = new Intent("com.mivorio.dev468896.app500418.Podcast_1604903742_3e43aa5ba3.PlaylistManager.action.EXPAND",
                null, getApplicationContext(), Podcast_1604903742_3e43aa5ba3_PlaylistManager.class);
        // Build an initial Playlist instance that has the IDs and attributes we want,
        // and store it with PlaylistManager.
        Playlist.PlaylistExpander playlistExpander = new Playlist.PlaylistExpander(this);
        // This ID is the same one onCreate gives a manually built list.
        playlistExpander.id = "Podcast_1604903742_3e43aa5ba3/podcast_playlist_97";
        playlistExpander.source = Playlist.PlaylistSource.MANUAL;
        playlistExpander.shuffleMode = getShuffleMode();
        playlistExpander.repeatMode = Playlist.RepeatMode.OFF;
        playlistExpander.activityClassName = "com.mivorio.dev468896.app500418.Podcast_1604903742_3e43aa5ba3_Episode";
        // The seed list is set in the manager's static slot before startService, the same handover
        // savePlaylist uses.
        Podcast_1604903742_3e43aa5ba3_PlaylistManager.setCurrentPlaylist(playlistExpander.build());
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILES_RES_ID",
                R.array.Podcast_1604903742_3e43aa5ba3_track_files);
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.TITLES_RES_ID",
                R.array.Podcast_1604903742_3e43aa5ba3_track_titles);
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                R.array.Podcast_1604903742_3e43aa5ba3_track_descriptions);
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                R.array.Podcast_1604903742_3e43aa5ba3_track_types);
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME",
                "Podcast_1604903742_3e43aa5ba3_playlist.json");
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
        startService(intent);
        startRefreshAnimation();
    }

    /**
     * Creates the adapter on first use or pushes the new list and cache into the existing one,
     * restores the saved scroll index, then uses up any pending autoplay.
     */
    private void updateList() {
        if (recyclerView == null)
            return;
        if (recyclerView.getAdapter() == null)
            recyclerView.setAdapter(new PlaylistAdapter2(this, this, this, playlist, cacheService,
                    R.layout.podcast_list_row_podcast_1604903742_3e43aa5ba3));
        else {
            PlaylistAdapter2 adapter2 = (PlaylistAdapter2)recyclerView.getAdapter();
            if (adapter2 != null) {
                adapter2.setPlaylist(playlist);
                if (cacheService != null)
                    adapter2.setCache(cacheService);
            }
        }
        restoreScrollPosition();
        if (playlist != null && audioService != null) {
            if (autoPlayTrack >= 0) {
                boolean thisPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
                // Autoplay starts only when the service is stopped, or paused on another list; for
                // example, paused on this list means playTrack is skipped but autoPlayTrack is
                // still reset to -1.
                if (audioService.isStopped() || (audioService.isPaused() && !thisPlaylist))
                    playTrack(autoPlayTrack);
                autoPlayTrack = -1;
                resumePlayback = false;
            }
            else if (resumePlayback) {
                boolean thisPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
                if (audioService.isStopped() || (audioService.isPaused() && !thisPlaylist))
                    playTrack(0);
                resumePlayback = false;
            }
        }
    }

    private Playlist.ShuffleMode getShuffleMode() {
        Playlist.ShuffleMode shuffleMode = Playlist.ShuffleMode.SEQUENTIAL;
        if (shuffleMode == null) {
            if (playlist != null)
                shuffleMode = playlist.shuffleMode;
            else if (audioService != null)
                shuffleMode = audioService.getShuffleMode();
            else
                shuffleMode = Playlist.ShuffleMode.SEQUENTIAL;
        }
        return shuffleMode;
    }

    private void restoreScrollPosition() {
        // Scrolls to the listIndex written by saveScrollPosition in this activity's own
        // preferences, defaulting to the top row.
        SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        if (prefs != null) {
            int index = prefs.getInt("listIndex", 0);
            if (layoutManager != null)
                layoutManager.scrollToPosition(index);
        }
    }

    private void saveScrollPosition() {
        if (layoutManager != null) {
            int index = layoutManager.findFirstCompletelyVisibleItemPosition();
            // -1 means no row is fully visible, as can happen while laying out, so the top row is
            // stored instead.
            if (index == -1)
                index = 0;
            SharedPreferences prefs = getPreferences(MODE_PRIVATE);
            if (prefs != null) {
                SharedPreferences.Editor editor = prefs.edit();
                if (editor != null) {
                    editor.putInt("listIndex", index);
                    // The player state name and current index are stored next to the scroll index;
                    // state.name() is called directly, so the list's state has to be set.
                    if (playlist != null) {
                        editor.putString("playerState", playlist.state.name());
                        editor.putInt("currentTrack", playlist.getCurrentIndex());
                    }
                    editor.commit();
                }
            }
        }
    }

    private boolean isPlayingCurrentPlaylist() {
        // True only when the service exists and plays the same list this screen shows; the prev
        // and next buttons and the audio receiver use it to choose between commanding the service
        // and acting locally.
        return audioService != null && (playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()));
    }

    private boolean canWriteSettings() {
        // Before Android M, writing system settings needs no runtime grant, so true is returned
        // there.
        return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                ? Settings.System.canWrite(this) : true;
    }

    private boolean hasTelephony() {
        TelephonyManager telephonyManager = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
        // A missing TelephonyManager counts as telephony present; only PHONE_TYPE_NONE makes this
        // false, which blocks setting a ringtone on devices without a phone radio.
        return (telephonyManager == null || telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
    }

    private static boolean isExternalStorageMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    private void startRefreshAnimation() {
        // With the menu built it expands the refresh item now; otherwise it only sets
        // progressPending, which onCreateOptionsMenu replays.
        boolean makePending = true;
        if (refreshItem != null) {
            makePending = false;
            MenuItemCompat.expandActionView(refreshItem);
        }
        progressPending = makePending;
    }

    private void setTrackTitle(String text) {
        // The text is stored for state saving and shown in the track title view, looked up lazily;
        // without that view only the field changes.
        statusText = text;
        if (trackTitleView == null)
            trackTitleView = (TextView)findViewById(R.id.track_title);
        if (trackTitleView != null)
            trackTitleView.setText(text);
    }

    // OVERRIDE METHODS ----------------------------------------------------------------------------

    // Records the selected index.
    @Override
    protected void applyColors(int index, int previousIndex) {
        // An index of -1 leaves the previously saved index in place.
        if (index != -1)
            savedIndex = index;
    }

    @Override
    public void onCreateItemContextMenu(ContextMenu menu, int position) {
        // The selected track index is stored as the item ID of each menu item.
        if (playlist != null && playlist.isValidIndex(position)) {
            AudioItem item = playlist.getItem(position);
            if (item != null)
                menu.setHeaderTitle(item.title);
            else
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            if (cacheService != null) {
                // The remote branch needs a remote URI that is not a local file and that the cache
                // does not hold yet.
                if (item != null && item.isRemote() && !item.isLocalFile() && !cacheService.isCached(item.uri)) {
                    if (allowDownload) {
                        String itemUri = item.uri;
                        CacheItem.CacheStatus status;
                        // Downloads are offered only while the cache status is not queued,
                        // downloading, downloaded or playing, and Download and play is also hidden
                        // while the track streams.
                        boolean canDownload = cacheService != null
                                && (status = cacheService.getStatus(itemUri)) != CacheItem.CacheStatus.QUEUED
                                && status != CacheItem.CacheStatus.DOWNLOADING
                                && status != CacheItem.CacheStatus.DOWNLOADED
                                && status != CacheItem.CacheStatus.PLAYING;
                        if (canDownload) {
                            if (cacheService.getStatus(item.uri) != CacheItem.CacheStatus.STREAMING)
                                menu.add(11, position, 0, R.string.audio_context_menu_download_and_play);
                            menu.add(12, position, 0, R.string.audio_context_menu_download);
                        }
                    }
                    String itemUri2 = item.uri;
                    if (cacheService != null && cacheService.getStatus(itemUri2) == CacheItem.CacheStatus.DOWNLOADING)
                        menu.add(13, position, 0, R.string.audio_context_menu_cancel_download);
                    String itemUri3 = item.uri;
                    CacheItem.CacheStatus status2;
                    // Stream is offered unless the item is already streaming, downloading,
                    // downloaded or playing.
                    boolean canStream = cacheService != null
                            && (status2 = cacheService.getStatus(itemUri3)) != CacheItem.CacheStatus.STREAMING
                            && status2 != CacheItem.CacheStatus.DOWNLOADING
                            && status2 != CacheItem.CacheStatus.DOWNLOADED
                            && status2 != CacheItem.CacheStatus.PLAYING;
                    if (canStream)
                        menu.add(14, position, 0, R.string.audio_context_menu_stream);
                    // Controls
                    boolean thisPlaylist = !(audioService == null || !playlist.isSamePlaylist(audioService.getPlaylist()))
                            && playlist.isCurrentIndex(position);
                    if (thisPlaylist && audioService.isPlaying())
                        menu.add(16, position, 0, R.string.audio_context_menu_pause);
                    if (thisPlaylist && (audioService.isPlaying() || audioService.isPaused())) {
                        menu.add(17, position, 0, R.string.audio_context_menu_stop);
                        if (audioService != null && audioService.getPosition() > 0)
                            menu.add(18, position, 0, R.string.audio_context_menu_rewind);
                    }
                    else if (cacheService.getPosition(item.uri) > 0)
                        menu.add(18, position, 0, R.string.audio_context_menu_rewind);
                }
                else {
                    // These are playable items.
                    boolean thisPlaylist = !(audioService == null || !playlist.isSamePlaylist(audioService.getPlaylist()))
                            && playlist.isCurrentIndex(position);
                    // The list's own state field is read here, not queried from the service;
                    // syncServicePlaylist copies it from the service.
                    AudioService.PlaybackState playbackState = playlist.state;
                    // Example: the row is current and Playing, so Play is left out while Pause and
                    // Stop are added.
                    if (!thisPlaylist || playbackState != AudioService.PlaybackState.Playing)
                        menu.add(15, position, 0, R.string.audio_context_menu_play);
                    if (thisPlaylist) {
                        if (playbackState == AudioService.PlaybackState.Playing || playbackState == AudioService.PlaybackState.Preparing)
                            menu.add(16, position, 0, R.string.audio_context_menu_pause);
                        if (playbackState != AudioService.PlaybackState.Stopped)
                            menu.add(17, position, 0, R.string.audio_context_menu_stop);
                        if (audioService != null && audioService.getPosition() > 0)
                            menu.add(18, position, 0, R.string.audio_context_menu_rewind);
                    }
                    else if (cacheService.getPosition(item.uri) > 0)
                        menu.add(18, position, 0, R.string.audio_context_menu_rewind);
                    // Delete local file.
                    if (item != null && cacheService.isCached(item.uri))
                        menu.add(19, position, 0, R.string.audio_context_menu_delete);
                }
            }
            if (shareEnabled)
                menu.add(4, position, 0, R.string.audio_context_menu_share);
        }
    }

    @Override
    protected boolean isHomeActivity() {
        return false;
    }

    @Override
    public String[] getActivityClasses() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected String getActivityType() {
        return "Podcast";
    }

    @Override
    public void onItemClick(int trackIndex) {
        // Negative indexes are ignored.
        if (trackIndex < 0)
            return;
        // Open the episode screen for the selected track.
        Intent episodeIntent = new Intent(this, Podcast_1604903742_3e43aa5ba3_Episode.class);
        episodeIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        episodeIntent.putExtra("TRACK_INDEX", trackIndex);
        Podcast_1604903742_3e43aa5ba3_PlaylistManager.setCurrentPlaylist(playlist);
        AdLoader.showInterstitial(this, new IntentLauncher(this, episodeIntent));
    }

    @Override
    protected String getActivityTitle() {
        return getString(R.string.Podcast_1604903742_3e43aa5ba3_activity_title);
    }

    @Override
    protected boolean isAdEnabled() {
        return adHelper.isEnabled(this, "none");
    }

    @Override
    protected void setContentLayout() {
        setContentView(R.layout.audio_main);
    }

    @Override
    public void loadAds() {
        super.loadAds();
        // Adds this screen's banner to contentAdLayout after the base class has loaded its ads.
        AdLoader.loadBanner(this, (LinearLayout)findViewById(R.id.contentAdLayout));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Handles the return from the write-settings screen: if settings are now writable and a
        // request is pending it moves on to the storage permission step, otherwise the request is
        // dropped; every result still reaches the base class.
        if (requestCode == 50) {
            if (canWriteSettings()) {
                if (pendingRequestType != -1 && pendingPosition != -1)
                    requestStoragePermissionAndSet(pendingRequestType, pendingPosition);
            }
            else {
                pendingRequestType = -1;
                pendingPosition = -1;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        // Transport buttons: play hands this list to the service and plays the list's current
        // index, pause and stop send actions to the service, and prev and next go to the service
        // when it plays this list or move this list's index locally otherwise.
        if (v != null) {
            int id = v.getId();
            if (id == R.id.play) {
                if (audioService != null) {
                    // Start AudioService pointing at the selected playlist, and make sure it's started up.
                    audioService.setPlaylist(playlist);
                    audioService.playerType = 2;
                    Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                    // Without a list, index 0 is sent.
                    intent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", (playlist != null) ? playlist.getCurrentIndex() : 0);
                    intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
                    startService(intent);
                    buildEventName();
                    getString(R.string.Podcast_1604903742_3e43aa5ba3_activity_title);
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
                    // Moving locally only changes the highlighted row; nothing is played.
                    RecyclerView.Adapter adapter = recyclerView.getAdapter();
                    if (adapter != null)
                        adapter.notifyDataSetChanged();
                }
                else
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
            else if (id == R.id.next) {
                if (isPlayingCurrentPlaylist()) {
                    Intent intent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
                    startService(intent);
                }
                else if (playlist != null) {
                    playlist.next(Playlist.AdvanceReason.MANUAL);
                    RecyclerView.Adapter adapter = recyclerView.getAdapter();
                    if (adapter != null)
                        adapter.notifyDataSetChanged();
                }
                else
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
            else if (id == R.id.indicator_shuffle) {
                Playlist.ShuffleMode shuffleMode = getShuffleMode();
                if (shuffleMode == Playlist.ShuffleMode.SEQUENTIAL) {
                    shuffleMode = Playlist.ShuffleMode.SHUFFLE;
                    getString(R.string.audio_shuffle_is_on);
                }
                else {
                    shuffleMode = Playlist.ShuffleMode.SEQUENTIAL;
                    getString(R.string.audio_shuffle_is_off);
                }
            }
            else if (id == R.id.indicator_repeat) {
                Playlist.RepeatMode currentMode = Playlist.RepeatMode.OFF;
                switch (currentMode) {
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
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Dispatches on the menu group set in onCreateItemContextMenu and treats the item ID as
        // the track index; an item ID of -1 and unknown groups go to the base class, and every
        // handled group returns true even when its guard skipped the action.
        int itemId = item.getItemId();
        if (itemId == -1)
            return super.onContextItemSelected(item);
        // Take action based on the menu group they selected.
        int menuGroupId = item.getGroupId();
        switch (menuGroupId) {
            case 11: { // Download and play
                if (playlist != null) {
                    // The item ID is used as the index directly; the menu builder adds entries
                    // only for valid positions.
                    AudioItem audioItem = playlist.getItem(itemId);
                    if (audioItem != null && audioItem.isRemote()) {
                        if (audioItem.type.isLiveStream())
                            break;
                        // Each request gets its own request code so its PendingIntent does not
                        // replace an earlier download-and-play request.
                        int requestCode = RequestCodes.next();
                        PendingIntent playIntent = createPlayPendingIntent(this,
                                playlist, itemId, audioItem.title, requestCode);
                        if (playIntent != null) {
                            // With a bound cache the download is requested directly; otherwise the
                            // same request goes out as a DOWNLOAD intent with AUTOPLAY true and
                            // the play PendingIntent attached.
                            if (cacheService != null)
                                cacheService.download(audioItem.uri, false, true, playIntent);
                            else {
                                Intent downloadIntent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD",
                                        null, getApplicationContext(), AudioCacheService.class);
                                downloadIntent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", audioItem.uri);
                                downloadIntent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY", true);
                                downloadIntent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY_INTENT", playIntent);
                                startService(downloadIntent);
                            }
                            buildEventName();
                            getString(R.string.Podcast_1604903742_3e43aa5ba3_activity_title);
                        }
                        else
                            Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG)
                                    .show();
                    }
                }
                break;
            }
            case 12: { // Download
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(itemId);
                    if (audioItem != null && audioItem.isRemote()) {
                        if (audioItem.type.isLiveStream())
                            break;
                        // A plain download sets autoplay off and attaches no play intent.
                        if (cacheService != null)
                            cacheService.download(audioItem.uri, false);
                        else {
                            Intent intent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD",
                                    null, getApplicationContext(), AudioCacheService.class);
                            intent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", audioItem.uri);
                            intent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY", false);
                            startService(intent);
                        }
                    }
                }
                break;
            }
            case 13: { // Cancel download
                if (playlist != null && cacheService != null) {
                    AudioItem audioItem = playlist.getItem(itemId);
                    if (audioItem != null)
                        cacheService.cancelDownload(audioItem.uri);
                }
                break;
            }
            case 14:   // Stream
            case 15: { // Play
                // Play in the background using the cached track (if possible) or the original URI.
                playTrack(itemId);
                buildEventName();
                getString(R.string.Podcast_1604903742_3e43aa5ba3_activity_title);
                break;
            }
            case 16: { // Pause
                // Pause acts only on the track the service is playing from this list, so a menu
                // opened on another row does nothing.
                if (audioService != null && playlist != null &&
                        (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(itemId))) {
                    audioService.playerType = 2;
                    audioService.setAutoPlay(true);
                    Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                    startService(intent);
                }
                break;
            }
            case 17: { // Stop
                // Stop uses the same guard as Pause: same list and this row current.
                if (audioService != null && playlist != null &&
                        (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(itemId))) {
                    audioService.playerType = 2;
                    audioService.setAutoPlay(true);
                    Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(intent);
                }
                break;
            }
            case 18: { // Rewind
                if (audioService != null && playlist != null) {
                    // For the playing track the player seeks to 0 and the saved cache position is
                    // cleared; for any other row only the saved position is reset, and the rows
                    // redraw at once instead of waiting for a broadcast.
                    boolean rewound = false;
                    boolean thisPlaylist = playlist.isSamePlaylist(audioService.getPlaylist())
                            && playlist.isCurrentIndex(itemId);
                    if (thisPlaylist) {
                        audioService.playerType = 2;
                        audioService.setAutoPlay(true);
                        audioService.seekTo(0);
                        if (cacheService != null)
                            cacheService.setPosition(playlist.getUri(itemId), 0);
                        rewound = true;
                    }
                    else if (cacheService != null) {
                        cacheService.setPosition(playlist.getUri(itemId), 0);
                        rewound = true;
                    }
                    // Instead of waiting for a broadcast, refresh the view.
                    if (rewound) {
                        RecyclerView.Adapter adapter = recyclerView.getAdapter();
                        if (adapter != null)
                            adapter.notifyDataSetChanged();
                    }
                }
                break;
            }
            case 4: { // Share
                if (shareEnabled) {
                    Intent sendIntent = null;
                    if (playlist != null) {
                        AudioItem selTrackInfo = playlist.getItem(itemId);
                        if (selTrackInfo != null) {
                            // The share text for the chosen row is built from its own fields, not
                            // from what the service is playing.
                            String nowPlayingText = buildNowPlayingText(selTrackInfo);
                            if (nowPlayingText.length() == 0)
                                nowPlayingText = getString(R.string.listening_to, ActivityUtils.getActivityTitle(this, nowPlayingIndex));
                            sendIntent = new Intent(Intent.ACTION_SEND);
                            sendIntent.setType("text/plain");
                            sendIntent.putExtra(Intent.EXTRA_TEXT, nowPlayingText);
                        }
                        else
                            Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                    }
                    else
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    if (sendIntent != null)
                        startActivity(sendIntent);
                }
                break;
            }
            case 1: { // Ringtone
                // Ringtone, notification and alarm share one flow: write-settings access first,
                // then storage permission, then SetRingtoneService, with the type number 1, 2 or 3
                // carried through both permission steps.
                if (ringtoneEnabled) {
                    if (canWriteSettings())
                        requestStoragePermissionAndSet(1, itemId);
                    else
                        requestSettingsPermission(1, itemId);
                }
                break;
            }
            case 2: { // Notification sound
                if (notificationEnabled) {
                    if (canWriteSettings())
                        requestStoragePermissionAndSet(2, itemId);
                    else
                        requestSettingsPermission(2, itemId);
                }
                break;
            }
            case 3: { // Alarm sound
                if (alarmEnabled) {
                    if (canWriteSettings())
                        requestStoragePermissionAndSet(3, itemId);
                    else
                        requestSettingsPermission(3, itemId);
                }
                break;
            }
            case 6: { // Track info
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(itemId);
                    if (audioItem != null) {
                        // The item is stored before showDialog(3) because onPrepareDialog for
                        // dialog 3 reads it to start the lookup.
                        pendingItem = audioItem;
                        showDialog(3);
                    }
                }
                break;
            }
            case 19: { // Delete
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(itemId);
                    if (audioItem != null) {
                        // With a bound cache the delete is direct; otherwise a DELETE intent
                        // carries the URI, and the DELETED broadcast later shows a toast.
                        if (cacheService != null)
                            cacheService.delete(audioItem.uri);
                        else {
                            Intent intent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DELETE",
                                    null, getApplicationContext(), AudioCacheService.class);
                            intent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", audioItem.uri);
                            startService(intent);
                        }
                    }
                }
                break;
            }
            default:
                return super.onContextItemSelected(item);
        }
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Sets up the list view, restores dialog and menu state from the bundle, reads the
        // autoplay extra on a fresh start, then asks the manager for the list or builds it from
        // resources; service binding waits for onStart.
        super.onCreate(savedInstanceState);

        // Initialize field values
        localBroadcastManager = LocalBroadcastManager.getInstance(this);

        setActivityTitle(R.string.Podcast_1604903742_3e43aa5ba3_activity_title);

        recyclerView = (RecyclerView) findViewById(R.id.recycler);
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        // wasShowingTrackInfo chooses the load's age limit further down.
        boolean wasShowingTrackInfo = false;
        if (savedInstanceState != null) {
            wasShowingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            showingTrackInfo = wasShowingTrackInfo;
            // These keys match those written in onSaveInstanceState, including LastBad7Html and
            // GettingTrackInfo.
            lastBadHtml = savedInstanceState.getString("LastBad7Html");
            pendingItem = (AudioItem)savedInstanceState.getParcelable("GettingTrackInfo");
            // A lookup that was still running counts as showing track info, so the load below is
            // asked with age limit 0.
            if (pendingItem != null)
                wasShowingTrackInfo = true;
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
            progressPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            refreshNeeded = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }

        Intent intent = getIntent();
        if ((intent != null) && (savedInstanceState == null)) {
            // Read only on a fresh start so a recreated activity does not replay the same
            // autoplay.
            autoPlayTrack = intent.getIntExtra("AutoPlayTrack", -1);
            intent.getBooleanExtra("fromNotification", false);
        }

        resumePlayback = false;

        // While the manager is not loading or expanding, an expandable playlist goes through a
        // load request, and its not-loaded answer triggers expansion. A manual playlist is built
        // from the resource arrays right away and shown.
        if (!Podcast_1604903742_3e43aa5ba3_PlaylistManager.isLoadingOrExpanding(this)) {
            // If the manager is not at work already, see if we can build one.
            playlistExpandable = Playlist.isExpandable(this, R.array.Podcast_1604903742_3e43aa5ba3_track_types, R.array.Podcast_1604903742_3e43aa5ba3_track_files);
            if (playlistExpandable) {
                // Start playlist expander.
                refreshNeeded = true;
                requestPlaylistLoad(wasShowingTrackInfo ? 0L : 86400000L);
            }
            else {
                // Manual playlist. Expand the arrays and save to a new object.
                Playlist.PlaylistExpander playlistExpander = new Playlist.PlaylistExpander(this);
                playlistExpander.id = "Podcast_1604903742_3e43aa5ba3/podcast_playlist_97";
                Playlist.PlaylistExpander withTracks = playlistExpander.addTracks(this,
                        R.array.Podcast_1604903742_3e43aa5ba3_track_files,
                        R.array.Podcast_1604903742_3e43aa5ba3_track_titles,
                        R.array.Podcast_1604903742_3e43aa5ba3_track_descriptions,
                        R.array.Podcast_1604903742_3e43aa5ba3_track_types);
                withTracks.source = Playlist.PlaylistSource.MANUAL;
                withTracks.shuffleMode = getShuffleMode();
                withTracks.repeatMode = Playlist.RepeatMode.OFF;
                withTracks.activityClassName = "com.mivorio.dev468896.app500418.Podcast_1604903742_3e43aa5ba3_Episode";
                // The manual list is shown at once; audioService is still null here, so updateList
                // leaves autoplay to the audio connection callback.
                playlist = withTracks.build();
                updateList();
            }
        }
        else {
            // On a fresh start while the manager works, expandability is recomputed, and both
            // refreshNeeded and playlistExpandable take that value. After recreation, the values
            // restored from the bundle are kept.
            if (savedInstanceState == null)
                refreshNeeded = playlistExpandable = Playlist.isExpandable(this, R.array.Podcast_1604903742_3e43aa5ba3_track_types, R.array.Podcast_1604903742_3e43aa5ba3_track_files);
            // If the manager is still expanding, the spinner is requested. Until the menu exists
            // this only sets progressPending.
            if (Podcast_1604903742_3e43aa5ba3_PlaylistManager.isExpanding(this)) {
                startRefreshAnimation();
            }
        }

        // The hardware volume keys control music volume while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        AdLoader.loadBanner(this, (LinearLayout)findViewById(R.id.contentAdLayout));

        // The rotation is recorded once, at creation.
        Display display = ((WindowManager)getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null)
            displayRotation = display.getRotation();
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // Dialog 2 is the track info view with an OK button and dialog 3 an indeterminate wait
        // dialog whose cancel stops the lookup; other IDs go to the base class. Content is filled
        // in onPrepareDialog, since a managed dialog is created once per ID until removeDialog.
        Dialog dialog = null;
        switch (id) {
            case 2: {
                LayoutInflater inflateInfo = LayoutInflater.from(this);
                trackInfoView = inflateInfo.inflate(R.layout.audio_track_info, null);
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                dialog = builder.setCancelable(true).setView(trackInfoView)
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // OK and cancel both clear showingTrackInfo so a later save does not
                            // bring the dialog back.
                            showingTrackInfo = false;
                        }
                    })
                    .setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            showingTrackInfo = false;
                        }
                    }).create();
                break;
            }
            case 3: {
                ProgressDialog progressDialog = new ProgressDialog(this);
                dialog = progressDialog;
                progressDialog.setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        // removeDialog discards the instance, so the next showDialog(3) builds a
                        // fresh one and runs onPrepareDialog again, restarting the lookup.
                        if (trackInfoTask != null) {
                            trackInfoTask.cancel(true);
                            trackInfoTask = null;
                            pendingItem = null;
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
        // Inflates the options, keeps or removes Share by shareMenuEnabled and the refresh item by
        // refreshNeeded, and replays a spinner request left in progressPending.
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.podcast_list_options_menu, menu);
        if (shareMenuEnabled) {
            MenuItem item = menu.findItem(R.id.share);
            if (item != null) {
                item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                if (item != null) {
                    item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    item.setIcon(R.drawable.ic_share_black_24dp);
                }
            }
        }
        else
            menu.removeItem(R.id.share);
        if (refreshNeeded) {
            refreshItem = menu.findItem(R.id.refresh);
            // refreshItem is set now, so startRefreshAnimation expands it and clears
            // progressPending.
            if (progressPending)
                startRefreshAnimation();
        }
        else {
            refreshItem = null;
            menu.removeItem(R.id.refresh);
        }
        // The return value comes from the base class's createOptionsMenu, given the same inflater
        // and menu.
        return super.createOptionsMenu(inflater, menu);
    }

    @Override
    public void onDestroy() {
        // Cancels a running lookup and drops the pending item and the service reference; unbinding
        // itself happens in onStop.
        if (trackInfoTask != null) {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }
        pendingItem = null;
        audioService = null;
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handled items set b to true; shuffle entries and unknown IDs fall through to the base
        // class.
        boolean b = false;
        switch (item.getItemId()) {
            case R.id.goto_current_track:
                // Opens the episode screen at the service's current track only when the service
                // plays this list and has an index; otherwise a no-current-track toast.
                if (playlist != null && audioService != null &&
                        playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.getCurrentIndex() != -1) {
                    Intent episodeIntent = new Intent(this, Podcast_1604903742_3e43aa5ba3_Episode.class);
                    episodeIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    episodeIntent.putExtra("TRACK_INDEX", playlist.getCurrentIndex());
                    Podcast_1604903742_3e43aa5ba3_PlaylistManager.setCurrentPlaylist(playlist);
                    startActivity(episodeIntent);
                }
                else
                    Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                b = true;
                break;
            case R.id.shuffle_mode_on: {
                Playlist.ShuffleMode shuffleMode = Playlist.ShuffleMode.SHUFFLE;
                break;
            }
            case R.id.shuffle_mode_off: {
                Playlist.ShuffleMode shuffleMode = Playlist.ShuffleMode.SEQUENTIAL;
                break;
            }
            case R.id.repeat_mode_off: {
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.OFF, null);
                    b = true;
                }
                break;
            }
            case R.id.repeat_mode_all: {
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
                    b = true;
                }
                break;
            }
            case R.id.repeat_mode_single: {
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
                    b = true;
                }
                break;
            }
            case R.id.share: {
                String nowPlayingText = "";
                // With a prepared track the service's now-playing text, unless it is the no_track
                // string, is wrapped in listening_to and followed by a space and the item's URI;
                // otherwise the list's current item is described, and an empty result falls back
                // to the activity title.
                if (audioService != null && audioService.isPrepared()) {
                    String currentText = audioService.getNowPlayingText();
                    if (currentText != null && currentText.length() > 0 &&
                            !currentText.equals(getString(R.string.no_track)))
                        nowPlayingText = getString(R.string.listening_to, currentText);
                    AudioItem currentAudioItem = audioService.getCurrentItem();
                    if (currentAudioItem != null) {
                        if (nowPlayingText.length() > 0)
                            nowPlayingText += " ";
                        nowPlayingText += currentAudioItem.uri;
                    }
                }
                else if (playlist != null && playlist.getCurrentIndex() != -1)
                    nowPlayingText = buildNowPlayingText(playlist.getCurrentItem());
                if (nowPlayingText.length() == 0)
                    nowPlayingText = getString(R.string.listening_to, ActivityUtils.getActivityTitle(this, nowPlayingIndex));
                Intent sendIntent = new Intent(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.putExtra(Intent.EXTRA_TEXT, nowPlayingText);
                startActivity(sendIntent);
                b = true;
                break;
            }
            case R.id.stop:
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(intent);
                }
                b = true;
                break;
            case R.id.refresh: {
                // The scroll index is saved before expansion so updateList can return to it when
                // the new list arrives.
                saveScrollPosition();
                expandPlaylist();
                buildEventName();
                getString(R.string.Podcast_1604903742_3e43aa5ba3_activity_title);
                b = true;
                break;
            }
            case R.id.preferences: {
                Intent intent = new Intent(this, PodcastPreferences.class);
                startActivity(intent);
                b = true;
                break;
            }
            default:
                break;
        }
        return b || super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
        saveScrollPosition();
        // retainingInstance is reset here; on a configuration change the retain callback sets it
        // again after onStop.
        retainingInstance = false;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        // For dialog 2 it copies the stored fields into the views, hiding each empty section; for
        // dialog 3 it starts the lookup for pendingItem, a stream download for a new live stream
        // URI and tag reading for assets or remote files.
        super.onPrepareDialog(id, dialog);
        if (id == 2 && showingTrackInfo) {
            if (trackInfoView != null) {
                TextView textView = (TextView)trackInfoView.findViewById(R.id.title_text);
                // An empty or null title shows the track_has_no_title string instead.
                if (textView != null)
                    textView.setText((trackInfoTitle != null && trackInfoTitle.length() > 0)
                            ? trackInfoTitle
                            : getString(R.string.track_has_no_title));
                // Each section's heading, divider line and text are shown or hidden together.
                View labelView = trackInfoView.findViewById(R.id.artist_heading);
                View valueView = trackInfoView.findViewById(R.id.artist_line);
                textView = (TextView)trackInfoView.findViewById(R.id.artist_text);
                if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                    if (labelView != null)
                        labelView.setVisibility(View.VISIBLE);
                    if (valueView != null)
                        valueView.setVisibility(View.VISIBLE);
                    if (textView != null) {
                        textView.setText(trackInfoArtist);
                        textView.setVisibility(View.VISIBLE);
                    }
                }
                else {
                    if (labelView != null)
                        labelView.setVisibility(View.GONE);
                    if (valueView != null)
                        valueView.setVisibility(View.GONE);
                    if (textView != null)
                        textView.setVisibility(View.GONE);
                }
                labelView = trackInfoView.findViewById(R.id.album_heading);
                valueView = trackInfoView.findViewById(R.id.album_line);
                textView = (TextView)trackInfoView.findViewById(R.id.album_text);
                if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                    if (labelView != null)
                        labelView.setVisibility(View.VISIBLE);
                    if (valueView != null)
                        valueView.setVisibility(View.VISIBLE);
                    if (textView != null) {
                        textView.setText(trackInfoAlbum);
                        textView.setVisibility(View.VISIBLE);
                    }
                }
                else {
                    if (labelView != null)
                        labelView.setVisibility(View.GONE);
                    if (valueView != null)
                        valueView.setVisibility(View.GONE);
                    if (textView != null)
                        textView.setVisibility(View.GONE);
                }
                labelView = trackInfoView.findViewById(R.id.year_heading);
                valueView = trackInfoView.findViewById(R.id.year_line);
                textView = (TextView)trackInfoView.findViewById(R.id.year_text);
                if (trackInfoYear != null && trackInfoYear.length() > 0) {
                    if (labelView != null)
                        labelView.setVisibility(View.VISIBLE);
                    if (valueView != null)
                        valueView.setVisibility(View.VISIBLE);
                    if (textView != null) {
                        textView.setText(trackInfoYear);
                        textView.setVisibility(View.VISIBLE);
                    }
                }
                else {
                    if (labelView != null)
                        labelView.setVisibility(View.GONE);
                    if (valueView != null)
                        valueView.setVisibility(View.GONE);
                    if (textView != null)
                        textView.setVisibility(View.GONE);
                }
                labelView = trackInfoView.findViewById(R.id.shoutcast_heading);
                valueView = trackInfoView.findViewById(R.id.shoutcast_line);
                textView = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
                if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                    if (labelView != null)
                        labelView.setVisibility(View.VISIBLE);
                    if (valueView != null)
                        valueView.setVisibility(View.VISIBLE);
                    if (textView != null) {
                        textView.setText(trackInfoShoutcast);
                        textView.setVisibility(View.VISIBLE);
                    }
                }
                else {
                    if (labelView != null)
                        labelView.setVisibility(View.GONE);
                    if (valueView != null)
                        valueView.setVisibility(View.GONE);
                    if (textView != null)
                        textView.setVisibility(View.GONE);
                }
                labelView = trackInfoView.findViewById(R.id.description_heading);
                valueView = trackInfoView.findViewById(R.id.description_line);
                textView = (TextView)trackInfoView.findViewById(R.id.description_text);
                if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                    if (labelView != null)
                        labelView.setVisibility(View.VISIBLE);
                    if (valueView != null)
                        valueView.setVisibility(View.VISIBLE);
                    if (textView != null) {
                        textView.setText(trackInfoDescription);
                        textView.setVisibility(View.VISIBLE);
                        final ScrollView scrollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
                        if (scrollView != null) {
                            // The scroll is posted so it runs after layout has measured the new
                            // description text.
                            scrollView.post(new Runnable() {
                                @Override
                                public void run() {
                                    scrollView.scrollTo(0, trackInfoScrollY);
                                }
                            });
                        }
                    }
                }
                else {
                    if (labelView != null)
                        labelView.setVisibility(View.GONE);
                    if (valueView != null)
                        valueView.setVisibility(View.GONE);
                    if (textView != null)
                        textView.setVisibility(View.GONE);
                }
            }
        }
        else if (id == 3) {
            // An item has been selected and the wait dialog is brought up,
            // so start the track info task.
            final AudioItem item = pendingItem;
            if (item != null) {
                if (item.type.isLiveStream()) {
                    // Only a URI different from lastBadHtml triggers a download; otherwise the
                    // dialog shows at once with the plain title and no status lines.
                    boolean newUri = hasNewBadHtml(item.uri);
                    if (newUri) {
                        pendingItem = item;
                        Downloader.DownloadListener2 listener = new Downloader.DownloadListener2() {
                            @Override
                            public void onDownloadComplete(DownloadResult result) {
                                // A null result is treated as DownloadResult.empty(), which shows
                                // the plain title without status lines.
                                if (result == null)
                                    result = DownloadResult.empty();
                                showTrackInfo(item, result);
                            }
                        };
                        trackInfoTask = new Downloader(listener);
                        ((Downloader) trackInfoTask).execute(new String[]{item.uri});
                    }
                    else
                        showTrackInfo(item, DownloadResult.empty());
                }
                else {
                    // Extract the metadata from the track.
                    MetadataListener listener = new MetadataListener() {
                        @Override
                        public void onMetadataLoaded(TrackInfo mediaFileInfo) {
                            // Runs as the loader's callback: fields come from the tags, falling
                            // back to the item's title and to empty strings, and the wait dialog
                            // is then swapped for dialog 2.
                            trackInfoTask = null;
                            pendingItem = null;
                            trackInfoTitle = (mediaFileInfo != null && mediaFileInfo.title != null && mediaFileInfo.title.length() > 0)
                                    ? mediaFileInfo.title : item.title;
                            trackInfoArtist = (mediaFileInfo != null && mediaFileInfo.artist != null)
                                    ? mediaFileInfo.artist : "";
                            trackInfoAlbum = (mediaFileInfo != null && mediaFileInfo.album != null)
                                    ? mediaFileInfo.album : "";
                            trackInfoYear = (mediaFileInfo != null && mediaFileInfo.year != null)
                                    ? mediaFileInfo.year : "";
                            trackInfoShoutcast = "";
                            // The tags carry no description: the item's own is shown.
                            trackInfoDescription = item.description;
                            trackInfoScrollY = 0;
                            showingTrackInfo = true;
                            removeDialog(3);
                            // During a configuration change the dialog is not shown here; the
                            // fields and showingTrackInfo still go into the saved state.
                            if (!retainingInstance)
                                showDialog(2);
                        }
                    };
                    if (item.isAsset()) {
                        // Local asset audio
                        trackInfoTask = new AssetInfoTask(listener);
                        try {
                            String relativeUri = item.uri;
                            // Assets live under the list's folder when one is set; for example
                            // folder ep and URI a.mp3 open ep/a.mp3.
                            String folderName = playlist != null ? playlist.folder : null;
                            if (folderName != null && !"".equals(folderName))
                                relativeUri = folderName + "/" + relativeUri;
                            // openFd throws IOException when the asset cannot be opened; the catch
                            // then shows the plain title through showTrackInfo.
                            AssetFileDescriptor afd = getAssets().openFd(relativeUri);
                            ((AssetInfoTask) trackInfoTask).execute(new AssetFileDescriptor[]{afd});
                        } catch (IOException e) {
                            e.printStackTrace();
                            trackInfoTask = null;
                            pendingItem = null;
                            if (handler != null) {
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        showTrackInfo(item, DownloadResult.empty());
                                    }
                                });
                            }
                        }
                    }
                    else {
                        // Remote file
                        trackInfoTask = new MetadataLoadTask(listener);
                        ((MetadataLoadTask) trackInfoTask).execute(new String[]{item.uri});
                    }
                }
            }
            else if (handler != null) {
                // Nothing to show, so close the wait dialog.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // With no pending item the wait dialog is removed on a later main-thread
                        // turn, after showDialog has returned.
                        removeDialog(3);
                    }
                });
            }
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Shows Go to current track only when the service plays this list and has a current index,
        // the same test the menu handler uses.
        boolean valid = false;
        MenuItem item = menu.findItem(R.id.goto_current_track);
        if (item != null) {
            if (playlist != null && audioService != null &&
                    playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.getCurrentIndex() != -1)
                valid = true;
            item.setVisible(valid);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // Maps request codes 1 to 3 back to the ringtone types and sets the sound at
        // pendingPosition when the first result is granted; an empty result array, as after an
        // interrupted request, counts as denied, and the pending fields are cleared in every case.
        switch (requestCode) {
            case 1: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                    setAsRingtone(pendingPosition, RingtoneManager.TYPE_RINGTONE);
                break;
            }
            case 2: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                    setAsRingtone(pendingPosition, RingtoneManager.TYPE_NOTIFICATION);
                break;
            }
            case 3: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                    setAsRingtone(pendingPosition, RingtoneManager.TYPE_ALARM);
                break;
            }
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
        pendingRequestType = -1;
        pendingPosition = -1;
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // For an expandable list it reacts to the manager's stored status: EXPANDED starts a fresh
        // expansion, SAVED a load with the one-day limit, and any other status does nothing.
        if (playlistExpandable) {
            AdLoader.reset();
            PlaylistStatus status = Podcast_1604903742_3e43aa5ba3_PlaylistManager.readStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                requestPlaylistLoad(86400000L);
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
        // Marks a configuration change in progress so a lookup that finishes meanwhile does not
        // show its dialog.
        retainingInstance = true;
        return super.onRetainCustomNonConfigurationInstance();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Writes the keys onCreate reads back; the description's scroll offset is captured only
        // while dialog 2 is showing, otherwise no offset is written and onCreate restores 0.
        super.onSaveInstanceState(outState);
        if (pendingItem != null)
            outState.putParcelable("GettingTrackInfo", pendingItem);
        outState.putString("LastBad7Html", lastBadHtml);
        // If the track info dialog is showing, save its scroll position.
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        if (showingTrackInfo) {
            if (trackInfoView != null) {
                View scrollView = trackInfoView.findViewById(R.id.scrollview);
                if (scrollView != null) {
                    int currentScrollY = scrollView.getScrollY();
                    trackInfoScrollY = currentScrollY;
                    outState.putInt("TrackInfoScrollY", currentScrollY);
                }
            }
        }
        outState.putString("TrackInfoTitle", trackInfoTitle);
        outState.putString("TrackInfoAlbum", trackInfoAlbum);
        outState.putString("TrackInfoArtist", trackInfoArtist);
        outState.putString("TrackInfoYear", trackInfoYear);
        outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
        outState.putString("TrackInfoDescription", trackInfoDescription);
        outState.putBoolean("StartProgressWhenActionReady", progressPending);
        outState.putBoolean("NeedRefreshAction", refreshNeeded);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        outState.putString("StatusText", statusText);
    }

    @Override
    public void onStart() {
        // Binds the audio service, starts and binds the cache service and registers the four
        // receivers, each guarded so a second onStart without onStop does not repeat the work.
        super.onStart();
        streamMode = PodcastPreferences.getPlayerType(this);
        // If we don't have a current connection to the AudioService, try binding now.
        if (!audioBound && !audioBindPending) {
            audioBindPending = true;
            Intent intent = new Intent("com.mivorio.dev468896.app500418.audio.action.START", null, this, AudioService.class);
            intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
            bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
        }

        if (!cacheBound && !cacheBindPending) {
            cacheBindPending = true;
            Intent intent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.START", null,
                    getApplicationContext(), AudioCacheService.class);
            // Make sure the service is started first.
            startService(intent);
            // BIND_IMPORTANT raises the cache service's priority to that of this client.
            bindService(intent, cacheConnection, Context.BIND_AUTO_CREATE | Context.BIND_IMPORTANT);
        }
        else if (cacheBound && cacheService != null) {
            // Already bound: the merge and file selection the connect callback would have done are
            // repeated in the same order.
            cacheService.mergeAndDelete("audio_cache.dat");
            cacheService.setCurrentFile("Podcast_1604903742_3e43aa5ba3_cache.dat");
        }

        // Each filter lists every action its receiver handles; with CATEGORY_DEFAULT added,
        // broadcasts with no category or only that category match.
        if (cacheReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("com.mivorio.dev468896.app500418.AudioCache.broadcast.DOWNLOADED");
            intentFilter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.STATUS_CHANGE");
            intentFilter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.ALREADY_IN_CACHE");
            intentFilter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.DELETED");
            intentFilter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.LOADED");
            intentFilter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.CANCELLED");
            intentFilter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            cacheReceiver = new AudioCacheServiceReceiver();
            if (cacheReceiver != null)
                localBroadcastManager.registerReceiver(cacheReceiver, intentFilter);
        }

        if (audioReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("com.mivorio.dev468896.app500418.broadcast.STATE_CHANGED");
            intentFilter.addAction("com.mivorio.dev468896.app500418.broadcast.NOW_PLAYING_TEXT_CHANGED");
            intentFilter.addAction("com.mivorio.dev468896.app500418.broadcast.POSITION_CHANGED");
            intentFilter.addAction("com.mivorio.dev468896.app500418.broadcast.TRACK_CHANGED");
            intentFilter.addAction("com.mivorio.dev468896.app500418.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            audioReceiver = new AudioServiceReceiver();
            if (audioReceiver != null)
                localBroadcastManager.registerReceiver(audioReceiver, intentFilter);
        }

        if (ringtoneReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("com.mivorio.dev468896.app500418.SetRingtoneService.RINGTONE_SET");
            intentFilter.addAction("com.mivorio.dev468896.app500418.SetRingtoneService.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            ringtoneReceiver = new SetRingtoneReceiver();
            if (ringtoneReceiver != null)
                localBroadcastManager.registerReceiver(ringtoneReceiver, intentFilter);
        }

        if (playlistReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("com.mivorio.dev468896.app500418.Podcast_1604903742_3e43aa5ba3.PlaylistManager.broadcast.PLAYLIST_LOADED");
            intentFilter.addAction("com.mivorio.dev468896.app500418.Podcast_1604903742_3e43aa5ba3.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            intentFilter.addAction("com.mivorio.dev468896.app500418.Podcast_1604903742_3e43aa5ba3.PlaylistManager.broadcast.PLAYLIST_SAVED");
            intentFilter.addAction("com.mivorio.dev468896.app500418.Podcast_1604903742_3e43aa5ba3.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            intentFilter.addAction("com.mivorio.dev468896.app500418.Podcast_1604903742_3e43aa5ba3.PlaylistManager.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistReceiver = new PlaylistManagerReceiver();
            if (playlistReceiver != null)
                localBroadcastManager.registerReceiver(playlistReceiver, intentFilter);
        }
    }

    @Override
    protected void onUserLeaveHint() {
    }

    @Override
    public void onStop() {
        // Saves an expandable list unless the manager is already saving or expanding, cancels the
        // sync, unbinds both services, unregisters all four receivers and drops cached views and
        // the spinner.
        super.onStop();

        if (playlistExpandable && !Podcast_1604903742_3e43aa5ba3_PlaylistManager.isSavingOrExpanding(this))
            savePlaylist();

        if (syncTask != null) {
            syncTask.cancel(true);
            syncTask = null;
        }

        if (audioBound) {
            unbindService(audioConnection);
            audioBound = false;
            audioBindPending = false;
        }

        // The adapter's cache reference is cleared before the cache service is released and
        // unbound, so rows stop reading it first.
        PlaylistAdapter2 adapter2 = (PlaylistAdapter2)recyclerView.getAdapter();
        if (adapter2 != null)
            adapter2.setCache((CacheSnapshot)null);

        AudioCacheService.release(this, cacheService);

        if (cacheBound) {
            unbindService(cacheConnection);
            cacheBound = false;
            cacheBindPending = false;
            cacheService = null;
        }

        if (cacheReceiver != null) {
            localBroadcastManager.unregisterReceiver(cacheReceiver);
            cacheReceiver = null;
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

    // INNER CLASSES -------------------------------------------------------------------------------

    public class SetRingtoneReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (!"com.mivorio.dev468896.app500418.SetRingtoneService.RINGTONE_SET".equals(action)) {
                "com.mivorio.dev468896.app500418.SetRingtoneService.ERROR".equals(action);
            }
        }
    }

    // Broadcast received from the PlaylistManager service when the list is loaded, expanded, or saved.

    public class PlaylistManagerReceiver extends BroadcastReceiver {
        // If load succeeds, use it. If not, start expansion.
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.mivorio.dev468896.app500418.Podcast_1604903742_3e43aa5ba3.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
                // isCurrent is computed against the old list before it is replaced, so the service
                // takes the new list when it had none or was playing the earlier version of it.
                boolean isCurrent = audioService != null && (audioService.getPlaylist() == null ||
                        audioService.getPlaylist().isSamePlaylist(playlist));
                Playlist.RepeatMode repeatMode = Playlist.RepeatMode.OFF;
                Playlist.ShuffleMode shuffleMode = getShuffleMode();
                Playlist newPlaylist = Podcast_1604903742_3e43aa5ba3_PlaylistManager.getCurrentPlaylist();
                if (newPlaylist != null) {
                    // The loaded list replaces the current one with repeat reset to OFF, then goes
                    // through the service sync, the adapter and a save back to the JSON file.
                    playlist = newPlaylist;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;
                    syncServicePlaylist(playlist);
                    updateList();
                    savePlaylist();
                    if (isCurrent) {
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 2;
                    }
                    supportInvalidateOptionsMenu();
                }
            }
            else if ("com.mivorio.dev468896.app500418.Podcast_1604903742_3e43aa5ba3.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
                // Playlist file wasn't loaded, or has expired -- do a fresh expansion.
                expandPlaylist();
            }
            else if ("com.mivorio.dev468896.app500418.Podcast_1604903742_3e43aa5ba3.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
                // The list was just expanded, so use the new playlist.
                boolean isCurrent = audioService != null && (audioService.getPlaylist() == null ||
                        audioService.getPlaylist().isSamePlaylist(playlist));
                Playlist.RepeatMode repeatMode = Playlist.RepeatMode.OFF;
                Playlist.ShuffleMode shuffleMode = getShuffleMode();
                Playlist newPlaylist = Podcast_1604903742_3e43aa5ba3_PlaylistManager.getCurrentPlaylist();
                if (newPlaylist != null) {
                    playlist = newPlaylist;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;
                    syncServicePlaylist(playlist);
                    updateList();
                    if (isCurrent) {
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 2;
                    }
                    supportInvalidateOptionsMenu();
                }
                // The spinner stops even when the manager returned no list.
                stopRefreshAnimation();
            }
            else if (!"com.mivorio.dev468896.app500418.Podcast_1604903742_3e43aa5ba3.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)
                    && "com.mivorio.dev468896.app500418.Podcast_1604903742_3e43aa5ba3.PlaylistManager.broadcast.ERROR".equals(action)) {
                // Only the ERROR action reaches this branch; its STATUS extra names a
                // PlaylistStatus, and valueOf throws for a name outside the enum.
                String statusString = intent.getStringExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.STATUS");
                if (statusString != null) {
                    PlaylistStatus status = PlaylistStatus.valueOf(statusString);
                    switch (status) {
                        case ERROR_EXPANDING:
                            stopRefreshAnimation();
                            // The feed could not be had: say so rather than leave the list empty.
                            Toast.makeText(Podcast_1604903742_3e43aa5ba3.this, R.string.playback_error_no_playlist, Toast.LENGTH_LONG).show();
                            break;
                        default:
                            break;
                    }
                }
            }
        }
    }

    // Broadcast received from the AudioCacheService when downloads or deletes start, proceed, or end.

    public class AudioCacheServiceReceiver extends BroadcastReceiver {
        // Handle notifications about the cache status (download and delete).
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Any status change redraws every row rather than the affected one.
            if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null)
                    adapter.notifyDataSetChanged();
            }
            else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.DOWNLOADED".equals(action) ||
                     "com.mivorio.dev468896.app500418.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
                String fromUri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
                if (fromUri != null && fromUri.length() > 0) {
                    if (playlist != null)
                        playlist.indexOfUri(fromUri);
                }
            }
            else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.DELETED".equals(action)) {
                String fromUri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
                // The deletion toast shows only for URIs found in this list.
                if (fromUri != null && fromUri.length() > 0) {
                    if (playlist != null && playlist.indexOfUri(fromUri) != -1) {
                        Toast.makeText(Podcast_1604903742_3e43aa5ba3.this,
                                R.string.downloaded_file_deleted, Toast.LENGTH_LONG).show();
                    }
                }
            }
            else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.LOADED".equals(action)) {
                // Cache loaded, so start the sync task.
                String filename = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FILENAME");
                // Only this screen's cache file or the shared audio_cache.dat restart the sync;
                // loads of other files are ignored.
                if (filename != null && (filename.equals("audio_cache.dat") ||
                        filename.equals("Podcast_1604903742_3e43aa5ba3_cache.dat"))) {
                    syncTask = new CacheSyncTask();
                    if (syncTask != null)
                        syncTask.execute();
                    RecyclerView.Adapter adapter = recyclerView.getAdapter();
                    if (adapter != null)
                        adapter.notifyDataSetChanged();
                }
            }
            else if (!"com.mivorio.dev468896.app500418.AudioCache.broadcast.CANCELLED".equals(action)
                    && "com.mivorio.dev468896.app500418.AudioCache.broadcast.ERROR".equals(action)) {
                // Only the ERROR action reaches this branch; an empty message shows nothing.
                String errorMessage = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.ERROR_MESSAGE");
                if (errorMessage != null && errorMessage.length() > 0)
                    Toast.makeText(Podcast_1604903742_3e43aa5ba3.this, errorMessage, Toast.LENGTH_LONG).show();
            }
        }
    }

    public class AudioServiceReceiver extends BroadcastReceiver {
        // Handle notifications from the audio service.
        @Override
        public void onReceive(Context context, Intent intent) {
            // If we aren't playing the list that the activity is showing,
            // all updates are irrelevant, so just ignore them.
            String action = intent.getAction();
            if (!isPlayingCurrentPlaylist())
                return;
            if ("com.mivorio.dev468896.app500418.broadcast.STATE_CHANGED".equals(action)) {
                intent.getStringExtra("com.mivorio.dev468896.app500418.extra.STATE");
                intent.getIntExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 0);
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null)
                    adapter.notifyDataSetChanged();
            }
            else if ("com.mivorio.dev468896.app500418.broadcast.POSITION_CHANGED".equals(action)) {
                // Track position has changed -- update the progress display.
                if (seekBar != null) {
                    // A missing extra gives 0, so the bar and time go back to the start.
                    int position = intent.getIntExtra("com.mivorio.dev468896.app500418.extra.SEEK_POSITION", 0);
                    seekBar.setProgress(position);
                    if (currentTimeView == null)
                        currentTimeView = (TextView)findViewById(R.id.time_current);
                    if (currentTimeView != null)
                        currentTimeView.setText(FormatUtils.formatMilliseconds(position));
                }
            }
            else if ("com.mivorio.dev468896.app500418.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                // Nothing to do.
            }
            else if (!"com.mivorio.dev468896.app500418.broadcast.TRACK_CHANGED".equals(action)
                    && "com.mivorio.dev468896.app500418.broadcast.ERROR".equals(action)) {
                // Only the ERROR action reaches this branch; its message replaces the track title
                // and is kept in statusText.
                String errorString = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.ERROR_MESSAGE");
                if (errorString != null) {
                    // Replace the status text.
                    setTrackTitle(errorString);
                }
            }
        }
    }

    // Synchronizes the cache states with the playlist and the audio service.

    final class CacheSyncTask extends AsyncTask {

        @Override
        protected Object doInBackground(Object[] params) {
            // Both service references are read once because onStop may set them to null on the
            // main thread while this loop runs; the pass then fixes records whose files vanished
            // or reappeared, resumes queued downloads, stamps the playing track's status and
            // returns whether anything changed.
            final AudioCacheService cache = cacheService;
            final AudioService audioService = Podcast_1604903742_3e43aa5ba3.this.audioService;
            boolean somethingChanged = false;
            if (playlist != null && cache != null) {
                boolean hasExternalStorage = StorageUtils.isStorageAvailable();
                boolean canDownload = StorageUtils.isStreamAllowed();
                if (audioService != null) {
                    boolean isCurrent = playlist.isSamePlaylist(audioService.getPlaylist());
                    // When the service plays another list, AudioItem.empty() is used so that no
                    // row matches as thisTrack.
                    AudioItem currentItem = (isCurrent) ? audioService.getCurrentItem() : AudioItem.empty();
                    int playlistSize = playlist.size();
                    for (int i = 0; i < playlistSize; i++) {
                        if (isCancelled())
                            break;
                        AudioItem audioItem = playlist.getItem(i);
                        if (audioItem != null) {
                            String url = audioItem.uri;
                            boolean thisTrack = audioItem.isSameAs(currentItem);
                            CacheItem cacheItem;
                            if (cache.contains(url)) {
                                cacheItem = cache.getCacheItem(url);
                                // A record marked cached keeps that mark only if all of these
                                // hold: external storage is available, the record has a non-empty
                                // fileName, and that file exists under getFilePath. If the card
                                // is unmounted, every cached entry is cleared, even though the
                                // files may come back later.
                                if (cacheItem.downloaded) {
                                    // If external storage is no longer
                                    // available, mark any external
                                    // references as not cached.
                                    boolean fileExists = hasExternalStorage &&
                                            (cache != null && cacheItem.fileName != null &&
                                                    cacheItem.fileName.length() > 0) &&
                                            new File(cache.getFilePath(cacheItem.fileName)).exists();
                                    if (!fileExists) {
                                        cache.setDownloaded(url, false);
                                        somethingChanged = true;
                                    }
                                }
                                else if (cacheItem.status == CacheItem.CacheStatus.DOWNLOADED) {
                                    // Verify that all downloaded files are still present.
                                    boolean fileExists = hasExternalStorage &&
                                            (cache != null && cacheItem.fileName != null &&
                                             cacheItem.fileName.length() > 0) &&
                                             new File(cache.getFilePath(cacheItem.fileName)).exists();
                                    // A DOWNLOADED status with its file present is set to
                                    // downloaded, and without the file it resets to NONE; either
                                    // way the row counts as changed.
                                    if (fileExists)
                                        cache.setDownloaded(url, true);
                                    else
                                        cache.setStatus(url, CacheItem.CacheStatus.NONE);
                                    somethingChanged = true;
                                }
                                CacheItem.CacheStatus cacheStatus = cacheItem.status;
                                // QUEUED downloads resume only when StorageUtils.isStreamAllowed()
                                // allows it. Live streams and local items are never queued for
                                // download.
                                if (canDownload && cacheStatus == CacheItem.CacheStatus.QUEUED) {
                                    if (audioItem.isRemote() && !audioItem.type.isLiveStream()) {
                                        cache.download(audioItem.uri, false);
                                    }
                                }
                                else if ((cacheStatus == CacheItem.CacheStatus.PLAYING ||
                                        cacheStatus == CacheItem.CacheStatus.STREAMING) &&
                                        (!isCurrent || !thisTrack)) {
                                    cache.setStatus(url, CacheItem.CacheStatus.STOPPED);
                                    somethingChanged = true;
                                }
                            }
                            // The service's current track gets STREAMING or PLAYING while playing
                            // and PAUSED when paused; a stopped player leaves its record
                            // unchanged.
                            if (isCurrent && thisTrack) {
                                CacheItem.CacheStatus playerStatus;
                                if (audioService.isPlaying()) {
                                    playerStatus = audioService.isStreaming() ?
                                            CacheItem.CacheStatus.STREAMING : CacheItem.CacheStatus.PLAYING;
                                }
                                else if (audioService.isPaused())
                                    playerStatus = CacheItem.CacheStatus.PAUSED;
                                else {
                                    // The player is stopped.
                                    continue;
                                }
                                // Update the cache status.
                                cache.setStatus(url, playerStatus);
                                somethingChanged = true;
                            }
                        }
                    }
                }
                else {
                    // AudioService didn't connect, but the cache is available,
                    // so check the cached files only.
                    int playlistSize = playlist.size();
                    for (int i = 0; i < playlistSize; i++) {
                        if (isCancelled())
                            break;
                        AudioItem audioItem = playlist.getItem(i);
                        if (audioItem == null)
                            continue;
                        String uri = audioItem.uri;
                        if (!cache.contains(uri))
                            continue;
                        CacheItem cacheItem = cache.getCacheItem(uri);
                        if (cacheItem.downloaded) {
                            // If external storage is no longer
                            // available, mark any external
                            // references as not cached.
                            boolean fileExists = hasExternalStorage &&
                                    (cache != null && cacheItem.fileName != null &&
                                            cacheItem.fileName.length() > 0) &&
                                    new File(cache.getFilePath(cacheItem.fileName)).exists();
                            if (!fileExists)
                                cache.setDownloaded(uri, false);
                            else
                                continue;
                        }
                        else if (cacheItem.status == CacheItem.CacheStatus.DOWNLOADED) {
                            // Check whether the file is still there.
                            boolean fileExists = hasExternalStorage &&
                                    (cache != null && cacheItem.fileName != null &&
                                            cacheItem.fileName.length() > 0) &&
                                    new File(cache.getFilePath(cacheItem.fileName)).exists();
                            if (fileExists)
                                cache.setDownloaded(uri, true);
                            else
                                cache.setStatus(uri, CacheItem.CacheStatus.NONE);
                        }
                        else
                            continue;
                        // Reached only after one of the two corrections; records that already
                        // match leave through continue.
                        somethingChanged = true;
                    }
                }
            }
            return Boolean.valueOf(somethingChanged);
        }

        @Override
        protected void onPostExecute(Object param) {
            // A cancelled task leaves the view alone, since onStop may already have detached the
            // cache.
            if (isCancelled())
                return;
            Boolean somethingChanged = (Boolean)param;
            // A single notifyDataSetChanged after the whole pass redraws every row at once.
            if (somethingChanged.booleanValue()) {
                if (recyclerView != null) {
                    RecyclerView.Adapter adapter = recyclerView.getAdapter();
                    if (adapter != null)
                        adapter.notifyDataSetChanged();
                }
            }
        }

        @Override
        protected void onCancelled() {
        }
    }
}
