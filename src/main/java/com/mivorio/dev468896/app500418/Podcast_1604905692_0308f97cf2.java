/*
 * Shows a podcast's episode list in a RecyclerView and drives playback and downloads for it
 * through two bound services: AudioService plays tracks and AudioCacheService tracks downloaded
 * files, per-track status and resume positions. The playlist is built from resource arrays, or
 * requested from the PlaylistManager service and delivered back by a local broadcast that replaces
 * the playlist field and pushes it into the adapter and the audio service. onStart binds both
 * services and registers four local receivers, and onStop saves, unbinds and unregisters them. The
 * playlist, audioService and audioCacheService fields are shared by the service connections, the
 * receivers, the menus and the background CacheSyncTask. Row context-menu entries carry their
 * action in the group id and the row index in the item id, and onContextItemSelected decodes both.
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
 * Implements the view click listener for the transport buttons and the adapter's context-menu and
 * item-click listeners, so PlaylistAdapter2 routes row long-presses and taps back into this
 * activity.
 */
public class Podcast_1604905692_0308f97cf2 extends MivorioActivity implements
        View.OnClickListener, PlaylistAdapter2.ContextMenuListener,
        PlaylistAdapter2.ItemClickListener
{
    /**
     * Static, so one value is shared by every instance; when false, onCreateItemContextMenu adds
     * no "download" or "download and play" entries.
     */
    private static boolean allowCacheDownload = true;
    /**
     * Static helper consulted by isAdEnabled with the key "none".
     */
    private static MivorioActivity.AdHelper adHelper = new MivorioActivity.AdHelper();
    /**
     * Passed as the index to ActivityUtils.getActivityTitle when share text has to fall back to
     * the activity title.
     */
    int selectedIndex = -1;
    /**
     * The ringtone-type group (1 ringtone, 2 notification, 3 alarm) of an action waiting for a
     * permission; -1 means nothing is pending. It doubles as the request code of
     * requestPermissions, so onRequestPermissionsResult can switch on it.
     */
    private int pendingPermissionGroup = -1;
    /**
     * Playlist index of the track waiting on that permission; -1 means none. Every outcome path
     * (grant, denial, cancel) resets both fields to -1.
     */
    private int pendingPermissionItem = -1;
    /**
     * Refreshed from PodcastPreferences in every onStart.
     */
    private PlayerType playerType = PlayerType.STREAM;
    /**
     * Created once and reused by setRepeatMode, so quick repeated toggles replace the shown text
     * instead of queueing several toasts.
     */
    private Toast toast = null;
    private int titleColor = -536870913;
    private int subtitleColor = -536870913;

    /**
     * Obtained in audioConnection from the WeakBinder's reference; null before the first
     * connection and again after onDestroy.
     */
    private AudioService audioService;
    /**
     * True from onServiceConnected until onStop unbinds or the service disconnects.
     */
    private boolean audioBound2 = false;
    /**
     * Set when a bind has been requested, so onStart and playTrack do not issue a second
     * bindService while the first is still pending; onStop clears it with audioBound2.
     */
    private boolean audioBinding = false;
    /**
     * Inflated in onCreateDialog(2); onPrepareDialog fills it and onSaveInstanceState reads its
     * scroll offset.
     */
    private View trackInfoView;
    /**
     * Vertical scroll of the description area in the track-info dialog, saved across recreation
     * and re-applied by a posted scrollTo.
     */
    int trackInfoScrollY;
    /**
     * Contents of the track-info dialog; onPrepareDialog hides a section whose string is null or
     * empty, and all of them are saved in the instance state so the dialog can be rebuilt after
     * recreation.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Track whose info is being fetched; set before showDialog(3), read by onPrepareDialog(3),
     * cleared when the fetch ends or is cancelled, and saved as "GettingTrackInfo".
     */
    AudioItem pendingItem;
    /**
     * The running info fetch (Downloader, AssetInfoTask or MetadataLoadTask); cancelled by the
     * progress dialog's cancel listener and by onDestroy.
     */
    TrackInfoTask infoTask;
    protected RecyclerView recyclerView;
    protected LinearLayoutManager layoutManager;
    /**
     * Set true in onRetainCustomNonConfigurationInstance and false in onPause.
     */
    private boolean retainedInstance;
    /**
     * Local broadcast manager that all four receivers are registered with in onStart and
     * unregistered from in onStop.
     */
    private LocalBroadcastManager broadcastManager;
    /**
     * The refresh action; expanding its action view shows progress while the playlist manager
     * works, collapsing it hides it.
     */
    private MenuItem refreshMenuItem;
    /**
     * Set by showMenuProgress when the menu does not exist yet; onCreateOptionsMenu then starts
     * the progress. Saved as "StartProgressWhenActionReady".
     */
    private boolean gotoCurrentItem;
    /**
     * Last text given to setTrackTitle, saved as "StatusText" and re-applied in onCreate.
     */
    private String statusText;
    /**
     * Track index from the launching intent's "AutoPlayTrack" extra, -1 for none; consumed once by
     * updatePlaylistAdapter or by audioConnection, whichever reaches it with both playlist and
     * service present.
     */
    private int autoPlayTrack = -1;
    /**
     * When true, track 0 is played once playlist and service are both available; onCreate starts
     * it false.
     */
    private boolean autoPlayPending;
    private Playlist playlist;
    /**
     * Holds the last itemIndex other than -1 passed to applyColors.
     */
    private int audioBound;
    private AudioServiceReceiver audioReceiver;
    /**
     * Bound cache service; stays set after an unexpected disconnect and is nulled only by onStop.
     */
    private AudioCacheService audioCacheService;
    private boolean cacheBound;
    /**
     * Marks that the cache service was started and a bind requested, so onStart does not repeat it
     * before the connection arrives.
     */
    private boolean cacheStarted;
    private AudioCacheServiceReceiver cacheReceiver;
    /**
     * The three flags gate context-menu groups 1, 2 and 3 in onContextItemSelected.
     */
    private boolean ringtoneEnabled = false;
    private boolean notificationEnabled = false;
    private boolean alarmEnabled = false;
    /**
     * Gates the share entry (group 4) in the row context menu and its handler.
     */
    private boolean shareEnabled = true;
    /**
     * Whether the share action stays in the options menu as an always-shown icon or is removed.
     */
    private boolean shareInMenu = true;
    private SetRingtoneReceiver ringtoneReceiver;
    /**
     * Whether the playlist is fetched and saved through PlaylistManager instead of built directly
     * from resources; saved as "PlaylistIsExpandable".
     */
    private boolean playlistExpandable;
    private PlaylistManagerReceiver playlistReceiver;
    /**
     * Visibility phase for blinkTask; each run shows or hides currentTimeView and flips it.
     */
    private boolean blinkHelper = false;
    private CacheSnapshot cacheListener;
    /**
     * The most recent CacheSyncTask; onStop cancels it.
     */
    private CacheSyncTask cacheRefreshTask;
    /**
     * Created with the activity on the main thread, so runnables posted to it run on the main
     * thread where dialogs may be shown and removed.
     */
    private final Handler handler = new Handler();
    /**
     * Whether the refresh item is kept in the options menu; true only for an expandable playlist.
     * Saved as "NeedRefreshAction".
     */
    private boolean downloadItem;
    /**
     * Last value reported by a Downloader error; isNewBadHtml compares against it. Volatile so a
     * write on one thread is visible to reads on another.
     */
    volatile String lastBadHtml;
    /**
     * Display rotation read once in onCreate.
     */
    private int displayRotation = -1;
    /**
     * True while the track-info dialog (id 2) is meant to be visible; OK or cancel clears it, and
     * it is saved so the dialog reappears after recreation.
     */
    boolean showingTrackInfo;
    /**
     * Playback views looked up lazily; onStop drops seekBar and trackTitleView so they are found
     * again in the current layout.
     */
    private SeekBar seekBar;
    private TextView currentTimeView;
    private TextView trackTitleView;

    private ServiceConnection audioConnection =
            new ServiceConnection()
            {
                @Override
                public final void onServiceConnected(ComponentName className,
                        IBinder service)
                {
                    // The binder only carries a weak reference, so get() can return null; the null
                    // check below covers that case.
                    audioService = (AudioService) ((WeakBinder) service).reference.get();
                    audioBound2 = true;
                    // Nothing to reconcile until a playlist exists; the cache sync and autoplay
                    // below also wait for it.
                    if (playlist != null && audioService != null)
                    {
                        Playlist p = audioService.getPlaylist();
                        // A service with no playlist or an empty one simply takes this activity's
                        // playlist.
                        if (p == null || p.size() == 0)
                        {
                            audioService.setPlaylist(playlist);
                            audioService.playerType = 2;
                            audioService.setAutoPlay(true);
                        }
                        else if (playlist.isSamePlaylist(p))
                        {
                            playlist = p;
                            audioService.playerType = 2;
                            audioService.setAutoPlay(true);
                            PlaylistAdapter2 adapter =
                                    (PlaylistAdapter2) recyclerView.getAdapter();
                            if (adapter != null)
                                adapter.setPlaylist(p);
                        }
                        // Re-runs the cache sync now that the service exists, so rows get PLAYING,
                        // STREAMING or PAUSED statuses from live playback.
                        cacheRefreshTask = new CacheSyncTask();
                        if (cacheRefreshTask != null)
                            cacheRefreshTask.execute();
                        // An explicit track wins over the play-from-start request; both are
                        // cleared so a later rebind does not start playback again.
                        if (autoPlayTrack >= 0)
                        {
                            playTrack(autoPlayTrack);
                            autoPlayTrack = -1;
                            autoPlayPending = false;
                        }
                        else if (autoPlayPending)
                        {
                            playTrack(0);
                            autoPlayPending = false;
                        }
                    }
                    // Rebuilds the options menu so onPrepareOptionsMenu can re-evaluate the "go to
                    // current track" item with the service now known.
                    supportInvalidateOptionsMenu();
                }

                @Override
                public final void onServiceDisconnected(ComponentName p1)
                {
                    // Only the flag is cleared; audioService keeps its last reference until
                    // onDestroy.
                    audioBound2 = false;
                }
            };

    private ServiceConnection cacheConnection =
            new ServiceConnection()
            {
                @Override
                public final void onServiceConnected(ComponentName className,
                        IBinder service)
                {
                    audioCacheService = (AudioCacheService) ((WeakBinder) service).reference.get();
                    cacheBound = true;
                    // The file named audio_cache.dat goes through mergeAndDelete before this
                    // activity's own cache file is selected; onStart repeats the same pair when
                    // the service is already bound.
                    audioCacheService.mergeAndDelete("audio_cache.dat");
                    audioCacheService.setCurrentFile("Podcast_1604905692_0308f97cf2_cache.dat");
                    // Re-enables autoplay on the service when it is already playing this playlist.
                    if (audioService != null && playlist != null
                            && playlist.isSamePlaylist(audioService.getPlaylist()))
                    {
                        audioService.setAutoPlay(true);
                    }

                    // The adapter needs the cache to show per-row download status; a CacheSyncTask
                    // then reconciles those statuses with the files.
                    PlaylistAdapter2 adapter =
                            (PlaylistAdapter2) recyclerView.getAdapter();
                    if (adapter != null)
                        adapter.setCache(audioCacheService);
                    cacheRefreshTask = new CacheSyncTask();
                    if (cacheRefreshTask != null)
                        cacheRefreshTask.execute();
                }

                @Override
                public final void onServiceDisconnected(ComponentName p1)
                {
                    // Only the adapter's cache reference is dropped here; audioCacheService itself
                    // is nulled by onStop.
                    cacheBound = false;
                    cacheListener = null;
                    PlaylistAdapter2 adapter =
                            (PlaylistAdapter2) recyclerView.getAdapter();
                    if (adapter != null)
                        adapter.setCache((CacheSnapshot) null);
                }
            };

    /**
     * Each run alternates currentTimeView between visible and invisible, producing a blinking time
     * display.
     */
    private BlinkTimer blinkTask = new BlinkTimer(
            new Runnable()
            {
                @Override
                public final void run()
                {
                    if (currentTimeView != null)
                    {
                        currentTimeView.setVisibility(blinkHelper ? View.VISIBLE : View.INVISIBLE);
                        blinkHelper = !blinkHelper;
                    }
                }
            });

    /**
     * Polls the service for the play position and mirrors it on the seek bar and the elapsed-time
     * label. It reschedules itself every 1000 ms only while the service reports playing, so the
     * chain ends on pause, stop, or once seekBar or audioService is null.
     */
    private Runnable progressUpdater = new Runnable()
    {
        @Override
        public final void run()
        {
            if (audioService != null)
            {
                if (seekBar != null)
                {
                    int pos = audioService.getPosition();
                    // -1 is the service's "no position" value; that branch shows "0:00" in the
                    // label instead of formatting a position.
                    if (pos != -1)
                    {
                        seekBar.setProgress(pos);
                        if (currentTimeView == null)
                            currentTimeView = (TextView)findViewById(R.id.time_current);

                        if (currentTimeView != null)
                            currentTimeView.setText(FormatUtils.formatMilliseconds(pos));

                    }
                    else
                    {
                        seekBar.setProgress(pos);
                        if (currentTimeView == null)
                            currentTimeView = (TextView)findViewById(R.id.time_current);

                        if (currentTimeView != null)
                            currentTimeView.setText("0:00");
                    }
                    if (audioService.isPlaying())
                        seekBar.postDelayed(progressUpdater, 1000L);
                }
            }
        }
    };

    /**
     * Collapsing the action view hides the refresh progress; the deferred-start flag is cleared so
     * a later menu rebuild does not restart it.
     */
    private void hideMenuProgress()
    {
        if (refreshMenuItem != null)
            MenuItemCompat.collapseActionView(refreshMenuItem);
        gotoCurrentItem = false;
    }

    /**
     * The playlist is handed over through the manager's static slot before the SAVE intent is
     * sent, so it is already set when the service handles the intent.
     */
    private void saveCurrentPlaylist()
    {
        Intent saveIntent = new Intent("com.mivorio.dev468896.app500418.Podcast_1604905692_0308f97cf2.PlaylistManager.action.SAVE", null,
                this, Podcast_1604905692_0308f97cf2_PlaylistManager.class);
        saveIntent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME",
                "Podcast_1604905692_0308f97cf2_playlist.json");
        Podcast_1604905692_0308f97cf2_PlaylistManager.setCurrentPlaylist(playlist);
        startService(saveIntent);
    }

    /**
     * True only when both are present and the service holds the same playlist as this activity;
     * transport buttons and AudioServiceReceiver use it to decide whether to address the service.
     */
    private boolean isPlayingPlaylist()
    {
        if (audioService == null)
            return false;
        if (playlist == null)
            return false;
        Playlist svc = audioService.getPlaylist();
        return playlist.isSamePlaylist(svc);
    }

    /**
     * Yields "podcast_event".
     */
    private static String getEventName()
    {
        return "Podcast".toLowerCase()
                + "_event";
    }

    /**
     * Wraps createPlayIntent in a service PendingIntent so another component, the cache service
     * after a download, can start playback later. Callers pass a fresh request code, so
     * PendingIntents for different tracks are not merged.
     */
    static PendingIntent createPlayPendingIntent(Context context,
                                                 Playlist playlist, int trackIndex, String heading, int requestCode)
    {
        return PendingIntent.getService(context, requestCode,
                createPlayIntent(context, playlist, trackIndex, heading), 0);
    }

    /**
     * Builds the PLAY intent for AudioService with the track index, player type 2, the playlist id
     * when a playlist is given, the manager's action prefix and, only when non-empty, a title. A
     * nested PendingIntent carries a LOAD request for this activity's playlist JSON; it gets its
     * own request code from RequestCodes.next(), because with flags 0 an equal intent under the
     * same code would reuse the earlier PendingIntent and its old extras.
     */
    private static Intent createPlayIntent(Context context, Playlist playlist,
                                           int trackIndex, String heading)
    {
        Intent intent = new Intent("com.mivorio.dev468896.app500418.audio.action.PLAY", null, context,
                AudioService.class);
        intent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", trackIndex);
        intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
        if (playlist != null)
            intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYLIST_ID", playlist.id);
        intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYLIST_MANAGER_PREFIX",
                Podcast_1604905692_0308f97cf2_PlaylistManager.getActionPrefix());
        if (heading != null && !heading.isEmpty())
            intent.putExtra("com.mivorio.dev468896.app500418.extra.TITLE", heading);
        Intent loadIntent =
                Podcast_1604905692_0308f97cf2_PlaylistManager.createLoadIntent(context,
                        "Podcast_1604905692_0308f97cf2_playlist.json");
        intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYLIST_LOAD_INTENT",
                PendingIntent.getService(context, RequestCodes.next(), loadIntent, 0));

        return intent;
    }

    /**
     * Builds share text as "title (artist, album, date) uri" with absent parts left out. Examples:
     * title "Ep 1", artist "A" and a date give "Ep 1 (A, <date>) uri"; title plus date only give
     * "Ep 1 (<date>) uri"; no title gives just the uri. The result is always wrapped in
     * R.string.listening_to.
     */
    private String buildListeningText(AudioItem it)
    {
        String s = "";
        if (it != null)
        {
            String title = it.title;
            if (title != null && title.length() > 0)
            {
                boolean hasArtist = it.artist != null && it.artist.length() > 0;
                boolean hasAlbum = it.album != null && it.album.length() > 0;
                boolean hasDate = it.date != null && it.date.length() > 0;
                // Parentheses are added only when at least one of artist, album or date is
                // non-empty; the date is parsed by DateParser and shown as an abbreviated date.
                if (hasArtist || hasAlbum || hasDate)
                {
                    title += " (";
                    if (hasArtist)
                    {
                        title += it.artist;
                        if (hasAlbum)
                        {
                            title += ", " + it.album;
                        }
                        if (hasDate)
                        {
                            Date date = DateParser.parse(it.date);
                            title += ", " + DateUtils.formatDateTime(this, date.getTime(),
                                    DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                        }
                    }
                    else if (hasAlbum)
                    {
                        title += it.album;
                        if (hasDate)
                        {
                            Date date = DateParser.parse(it.date);
                            title += ", " + DateUtils.formatDateTime(this, date.getTime(),
                                    DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                        }
                    }
                    else if (hasDate)
                    {
                        Date date = DateParser.parse(it.date);
                        title += DateUtils.formatDateTime(this, date.getTime(),
                                DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                    }
                    title += ")";
                }
                // The uri is appended after a space, so the shared text names the episode and
                // links it.
                s = (title.length() > 0 ? title + " " : title) + it.uri;
            }
            else
            {
                // Without a title, the uri alone is used; with neither, the text passed to
                // listening_to is empty.
                if (it.uri != null && it.uri.length() > 0)
                {
                    s = it.uri;
                }
            }
        }
        return getString(R.string.listening_to, s);
    }

    /**
     * Asks the playlist manager to load this activity's JSON playlist, passing a maximum age in
     * milliseconds. The answer arrives as a PLAYLIST_LOADED or PLAYLIST_NOT_LOADED broadcast in
     * PlaylistManagerReceiver, and the latter triggers expandPlaylist.
     */
    private void loadPlaylistFile(long maxAgeMs)
    {
        Intent loadIntent =
                new Intent(
                        "com.mivorio.dev468896.app500418.Podcast_1604905692_0308f97cf2.PlaylistManager.action.LOAD",
                        null, this, Podcast_1604905692_0308f97cf2_PlaylistManager.class);
        loadIntent.putExtra(
                "com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME",
                "Podcast_1604905692_0308f97cf2_playlist.json");
        loadIntent.putExtra(
                "com.mivorio.dev468896.app500418.PlaylistManager.extra.MAX_AGE_MILLISECS",
                maxAgeMs);
        startService(loadIntent);
    }

    /**
     * Fills the track-info fields from a stream status result and opens dialog 2, replacing
     * progress dialog 3. The fetch fields are cleared first so a later cancel does not act on the
     * finished task.
     */
    private void showTrackInfo(final AudioItem item,
                               final DownloadResult result)
    {
        infoTask = null;
        pendingItem = null;
        if (handler != null)
        {
            // Posted through the handler so showDialog and removeDialog run on the main thread,
            // whatever thread the download callback arrived on.
            handler.post(new Runnable()
            {
                @Override
                public final void run()
                {
                    removeDialog(3);
                    final String sep = System.getProperty(
                            "line.separator");
                    // A null result or the DownloadResult.empty() object takes the plain branch:
                    // title only and no status section.
                    if (result != null
                            && result != DownloadResult.empty())
                    {
                        String info = result.getSongTitle();
                        // With a song title the text is the item title, two line separators, then
                        // the song; e.g. "Live" and "Song X" give "Live\n\nSong X" where the
                        // separator is "\n".
                        trackInfoTitle = info.length() > 0
                                ? item.title + sep + sep + info
                                : item.title;
                        // result.online of 0 selects the offline wording, any other value the
                        // online wording.
                        String status = getString(result.online != 0
                                ? R.string.metadata_status_online : R.string.metadata_status_offline);
                        String currUsers = getString(R.string.metadata_current_listeners,
                                result.currentListeners, result.uniqueListeners);
                        String peakUsers = getString(R.string.metadata_peak_listeners, result.peakListeners);
                        String maxUsers = getString(R.string.metadata_max_listeners, result.maxListeners);
                        String bitRate = getString(R.string.metadata_bitrate, result.bitrate);
                        // Five status lines joined by the line separator: online status, current
                        // and unique listeners, peak, maximum, and bitrate.
                        trackInfoShoutcast =
                                status + sep +
                                currUsers + sep +
                                peakUsers + sep +
                                maxUsers + sep +
                                bitRate;
                    }
                    else
                    {
                        trackInfoTitle = item.title;
                        trackInfoShoutcast = "";
                    }
                    // A stream result has no artist, album or year, so these are emptied and
                    // onPrepareDialog hides those sections.
                    trackInfoArtist = "";
                    trackInfoAlbum = "";
                    trackInfoYear = "";
                    trackInfoDescription = item.description;
                    trackInfoScrollY = 0;
                    showingTrackInfo = true;
                    showDialog(2);
                    isNewBadHtml(item.uri);
                }
            });
        }
    }

    /**
     * Applies the repeat mode to the service and the local playlist, then stores its enum name
     * under "REPEAT_MODE" in a private preferences file with a synchronous commit. A null or empty
     * message shows no toast, which is how the options-menu callers stay silent.
     */
    private void setRepeatMode(final Playlist.RepeatMode mode,
                               String toastMessage)
    {
        if (audioService != null)
            audioService.setRepeatMode(mode);

        if (playlist != null)
        {
            playlist.repeatMode = mode;
        }

        SharedPreferences prefs = getSharedPreferences("com.mivorio.dev468896.app500418.SoundBoardActivity",
                Context.MODE_PRIVATE);
        if (prefs != null)
        {
            SharedPreferences.Editor edit = prefs.edit();
            if (edit != null)
            {
                edit.putString("REPEAT_MODE", mode.name());
                edit.commit();
            }
        }

        if (toastMessage != null && toastMessage.length() > 0)
        {
            if (toastMessage != null && toastMessage.length() > 0)
            {
                if (toast == null)
                {
                    toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
                }
                if (toast != null)
                {
                    toast.setText(toastMessage);
                    toast.show();
                }
            }
        }

    }

    /**
     * One listener serves both buttons and tells them apart by the "which" value; dismissing with
     * back or outside touch goes to cancelListener instead, so callers must reset pending state in
     * both.
     */
    private void showConfirmDialog(String message,
                                   DialogInterface.OnClickListener clickListener,
                                   DialogInterface.OnCancelListener cancelListener)
    {
        new AlertDialog.Builder(this).setMessage(message)
                .setPositiveButton(android.R.string.ok, clickListener)
        .setNegativeButton(android.R.string.cancel, clickListener)
        .setOnCancelListener(cancelListener)
        .create().show();
    }

    /**
     * False for a missing cache or an empty file name; otherwise checks that the file at the
     * cache's path for that name exists on disk.
     */
    private boolean cachedFileExists(AudioCacheService cache, String fileName)
    {
        return cache != null && fileName != null && fileName.length() > 0
                && new File(cache.getFilePath(fileName)).exists();
    }

    /**
     * Returns false for null or for a value equal to lastBadHtml, true otherwise; e.g. with
     * lastBadHtml null any non-null argument yields true.
     */
    private boolean isNewBadHtml(String html)
    {
        if (html == null)
            return false;

        if (html.equals(lastBadHtml))
            return false;

        return true;
    }

    /**
     * Records the pending action, then either runs it at once when WRITE_EXTERNAL_STORAGE is
     * already granted or asks for the permission. When Android says a rationale should be shown, a
     * confirmation dialog comes first and only its OK button leads to the request.
     */
    private void checkStoragePermission(int group, int item)
    {
        pendingPermissionGroup = group;
        pendingPermissionItem = item;

        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
        {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE))
            {
                showConfirmDialog(getString(R.string.file_save_permission_request),
                        new DialogInterface.OnClickListener()
                        {
                            @Override
                            public final void onClick(DialogInterface dlg, int which)
                            {
                                switch (which)
                                {
                                    case DialogInterface.BUTTON_NEGATIVE:
                                        pendingPermissionGroup = -1;
                                        pendingPermissionItem = -1;
                                        break;
                                    case DialogInterface.BUTTON_POSITIVE:
                                        // The group doubles as the request code, so
                                        // onRequestPermissionsResult receives 1, 2 or 3 and knows
                                        // which ringtone type to set.
                                        ActivityCompat.requestPermissions(Podcast_1604905692_0308f97cf2.this,
                                                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                                pendingPermissionGroup);
                                        break;
                                    default:
                                        pendingPermissionGroup = -1;
                                        pendingPermissionItem = -1;
                                        break;
                                }
                            }
                        },
                        new DialogInterface.OnCancelListener()
                        {
                            @Override
                            public final void onCancel(DialogInterface dlg)
                            {
                                pendingPermissionGroup = -1;
                                pendingPermissionItem = -1;
                            }
                        });
            }
            else
            {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        pendingPermissionGroup);
            }
            // the result arrives in onRequestPermissionsResult()
        }
        else
        {
            // Granted already: the group selects the RingtoneManager type and setRingtone runs for
            // the recorded item; a group outside 1 to 3 does nothing. Pending state is cleared
            // either way.
            int type;
            switch (group)
            {
                case 1:
                    type = RingtoneManager.TYPE_RINGTONE;
                    setRingtone(pendingPermissionItem, type);
                    break;
                case 2:
                    type = RingtoneManager.TYPE_NOTIFICATION;
                    setRingtone(pendingPermissionItem, type);
                    break;
                case 3:
                    type = RingtoneManager.TYPE_ALARM;
                    setRingtone(pendingPermissionItem, type);
                    break;
                default:
                    break;
            }
            pendingPermissionGroup = -1;
            pendingPermissionItem = -1;
        }
    }

    // Makes the service use the given playlist, keeping the track it is currently playing
    private void syncServicePlaylist(Playlist playlist)
    {
        // Nothing happens without a bound service and a playlist. The recovery below runs only
        // when the service's playlist does not match this activity's current one.
        if (audioService != null && playlist != null)
        {
            Playlist service = audioService.getPlaylist();
            if (service != null)
            {
                Playlist.prepare();
                if (!service.matches(this.playlist))
                {
                    // A playlist with a different identity leaves the service untouched, so
                    // another playlist's playback is not replaced.
                    if (!service.isSamePlaylist(playlist))
                        return;
                    // The service's index is kept only if the item at that index in the new list
                    // is the item being played; otherwise the item is looked up by equality and
                    // then by uri. Example: if an episode was added at the top, old index 3 now
                    // names a different item and indexOf finds the playing one at 4.
                    int trackIndex = service.getCurrentIndex();
                    if (trackIndex == -1
                            || !AudioItem.areSame(playlist.getItem(trackIndex), audioService.getCurrentItem()))
                    {
                        AudioItem item = audioService.getCurrentItem();
                        if (item != null)
                        {
                            trackIndex = playlist.indexOf(item);
                            if (trackIndex == -1)
                                trackIndex = playlist.indexOfUri(item.uri);
                        }
                        else
                        {
                            trackIndex = -1;
                        }
                    }
                    // Only a valid index is applied; -1 leaves the new playlist's own current
                    // index.
                    if (playlist.isValidIndex(trackIndex))
                        playlist.setCurrentIndex(trackIndex);
                }
                // The playback state is copied so the context menu, which reads playlist.state,
                // reflects what the service is doing.
                playlist.state = audioService.getState();
            }
            // Reached in every case except the early return above: the service now uses this
            // playlist with player type 2.
            audioService.setPlaylist(playlist);
            audioService.playerType = 2;
        }
    }

    private void setTrackTitle(String title)
    {
        // Kept in statusText so onSaveInstanceState can restore it; the view is looked up lazily
        // and skipped if the layout lacks it.
        statusText = title;
        if (trackTitleView == null)
            trackTitleView = (TextView)findViewById(R.id.track_title);

        if (trackTitleView != null)
            trackTitleView.setText(title);
    }

    private boolean canWriteSettings()
    {
        // Settings.System.canWrite exists only from API 23 (M).
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            return Settings.System.canWrite(this);
        else
            return true; // before API 23 writing settings is allowed by default
    }

    /**
     * Explains why the write-settings permission is needed; OK opens the system screen for this
     * package with request code 50, and onActivityResult picks up from there. The pending group
     * and item are kept during that trip and cleared on cancel or negative.
     */
    private void requestSettingsPermission(final int group, final int item)
    {
        pendingPermissionGroup = group;
        pendingPermissionItem = item;
        showConfirmDialog(getString(R.string.write_settings_permission_request),
                new DialogInterface.OnClickListener()
                {
                    @Override
                    public final void onClick(DialogInterface dlg, int which)
                    {
                        switch (which)
                        {
                            case DialogInterface.BUTTON_NEGATIVE:
                                pendingPermissionGroup = -1;
                                pendingPermissionItem = -1;
                                break;
                            case DialogInterface.BUTTON_POSITIVE:
                                Intent intent =
                                        new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                                intent.setData(Uri.parse("package:com.mivorio.dev468896.app500418"));
                                startActivityForResult(intent, 50);
                                break;
                            default:
                                pendingPermissionGroup = -1;
                                pendingPermissionItem = -1;
                                break;
                        }
                    }
                },
                new DialogInterface.OnCancelListener()
                {
                    @Override
                    public final void onCancel(DialogInterface dlg)
                    {
                        pendingPermissionGroup = -1;
                        pendingPermissionItem = -1;
                    }
                });
    }

    private boolean canSetRingtone()
    {
        // "phone" is the TELEPHONY_SERVICE name; true when the manager is unavailable or the
        // device has a phone radio. setRingtone refuses only TYPE_RINGTONE when this is false.
        TelephonyManager t =
                (TelephonyManager)getSystemService("phone");
        return t == null ||
                t.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    private static boolean isExternalStorageMounted()
    {
        // Only MEDIA_MOUNTED counts, so a read-only mount is treated as unavailable.
        String es = Environment.getExternalStorageState();
        boolean result = Environment.MEDIA_MOUNTED.equals(es);
        return result;
    }

    /**
     * Validates in order (storage mounted, playlist present, valid index with an item, not a live
     * stream, ringtone needs a phone radio) and toasts and returns at the first failure. On
     * success the item, its folder and the type go to SetRingtoneService, whose result arrives as
     * a broadcast.
     */
    private void setRingtone(int trackIndex, int type)
    {
        if (!Podcast_1604905692_0308f97cf2.isExternalStorageMounted())
        {
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage,
                    getTypeLabel(type)), Toast.LENGTH_LONG).show();
            return;
        }
        if (playlist == null)
        {
            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG)
                    .show();
            return;
        }
        AudioItem item = null;
        if (playlist.isValidIndex(trackIndex))
            item = playlist.getItem(trackIndex);
        if (item == null)
        {
            Toast.makeText(this,
                    R.string.error_could_not_get_selected_item,
                            Toast.LENGTH_LONG)
                    .show();
            return;
        }
        if (item.type.isLiveStream())
        {
            Toast.makeText(this,
                    getString(R.string.unable_to_set_live_stream, getTypeLabel(type)),
                    Toast.LENGTH_LONG).show();
            return;
        }
        if (!canSetRingtone() && type == RingtoneManager.TYPE_RINGTONE)
        {
            Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi,
                    Toast.LENGTH_LONG).show();
            return;
        }
        Intent setIntent = new Intent(this, SetRingtoneService.class);
        setIntent.putExtra("com.mivorio.dev468896.app500418.SetRingtoneService.AUDIO_ITEM", item);
        setIntent.putExtra("com.mivorio.dev468896.app500418.SetRingtoneService.AUDIO_FOLDER",
                playlist.folder);
        setIntent.putExtra("com.mivorio.dev468896.app500418.SetRingtoneService.RINGTONE_TYPE", type);
        startService(setIntent);
    }

    /**
     * Marks the index current in the local playlist, then starts it on the service through a PLAY
     * intent. The item comes from the adapter, and nothing is sent unless both that item and
     * audioService exist.
     */
    private void playTrack(int index)
    {
        if (playlist != null)
            playlist.setCurrentIndex(index);
        PlaylistAdapter2 adapter =
                (PlaylistAdapter2) recyclerView.getAdapter();
        AudioItem selectedItem = null;
        if (adapter != null)
            selectedItem = adapter.getItem(index);
        if (selectedItem != null && audioService != null)
        {
            audioService.setPlaylist(playlist);
            audioService.playerType = 2;
            audioService.setAutoPlay(true);
            Intent playintent = new Intent(audioService.getPlayAction(), null, this,
                    audioService.getClass());
            playintent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", index);
            // A saved resume position from the cache, 0 included, is passed as SEEK_TO; a negative
            // value means none is known and no extra is added.
            if (audioCacheService != null)
            {
                int position = audioCacheService.getPosition(selectedItem.uri);
                if (position >= 0)
                    playintent.putExtra("com.mivorio.dev468896.app500418.extra.SEEK_TO", position);
            }
            startService(playintent);
            // Forces setTrackTitle to look the view up again.
            trackTitleView = null;
            // Binds with the same play intent when not yet bound; audioBinding keeps onStart from
            // issuing a second bind.
            if (!audioBound2)
            {
                audioBinding = true;
                bindService(playintent, audioConnection,
                        Context.BIND_AUTO_CREATE);
            }
        }
    }

    /**
     * Maps the three RingtoneManager types to display labels for toasts; any other type throws
     * IllegalArgumentException, so callers pass only those three.
     */
    private String getTypeLabel(int type)
    {
        int id;
        switch (type)
        {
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
                throw new IllegalArgumentException("Invalid type: "
                        + String.valueOf(type));
        }
        return getString(id);
    }

    private void expandPlaylist()
    {
        // Asks the playlist manager to build the playlist from the four resource arrays and save
        // it afterwards. A playlist with this activity's id, MANUAL source, repeat OFF and the
        // episode activity's class name is set on the manager first. The result arrives as
        // PLAYLIST_EXPANDED or ERROR, both of which hide the progress shown at the end.
        Intent intent =
                new Intent(
                        "com.mivorio.dev468896.app500418.Podcast_1604905692_0308f97cf2.PlaylistManager.action.EXPAND",
                        null, getApplicationContext(),
                        Podcast_1604905692_0308f97cf2_PlaylistManager.class);
        Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(Podcast_1604905692_0308f97cf2.this);
        expander.id = "Podcast_1604905692_0308f97cf2/podcast_playlist_114";
        expander.source = Playlist.PlaylistSource.MANUAL;
        expander.shuffleMode = currentShuffleMode();
        expander.repeatMode = Playlist.RepeatMode.OFF;
        expander.activityClassName = "com.mivorio.dev468896.app500418.Podcast_1604905692_0308f97cf2_Episode";
        Podcast_1604905692_0308f97cf2_PlaylistManager.setCurrentPlaylist(expander.build());
        intent.putExtra(
                "com.mivorio.dev468896.app500418.PlaylistManager.extra.FILES_RES_ID",
                R.array.Podcast_1604905692_0308f97cf2_track_files);
        intent.putExtra(
                "com.mivorio.dev468896.app500418.PlaylistManager.extra.TITLES_RES_ID",
                R.array.Podcast_1604905692_0308f97cf2_track_titles);
        intent.putExtra(
                "com.mivorio.dev468896.app500418.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                R.array.Podcast_1604905692_0308f97cf2_track_descriptions);
        intent.putExtra(
                "com.mivorio.dev468896.app500418.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                R.array.Podcast_1604905692_0308f97cf2_track_types);
        intent.putExtra(
                "com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME",
                "Podcast_1604905692_0308f97cf2_playlist.json");
        intent.putExtra(
                "com.mivorio.dev468896.app500418.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
                true);
        startService(intent);
        showMenuProgress();
    }

    /**
     * Creates the adapter on first use and afterwards swaps in the current playlist and cache,
     * then restores the saved scroll position.
     */
    private void updatePlaylistAdapter()
    {
        if (recyclerView == null)
            return;

        if (recyclerView.getAdapter() == null)
        {
            recyclerView.setAdapter(
                    new PlaylistAdapter2(Podcast_1604905692_0308f97cf2.this,
                            Podcast_1604905692_0308f97cf2.this,
                            Podcast_1604905692_0308f97cf2.this,
                            playlist,
                            audioCacheService,
                            R.layout.podcast_list_row_podcast_1604905692_0308f97cf2));
        }
        else
        {
            PlaylistAdapter2 adapter =
                    (PlaylistAdapter2) recyclerView.getAdapter();
            if (adapter != null)
            {
                adapter.setPlaylist(playlist);
                if (audioCacheService != null)
                    adapter.setCache(audioCacheService);
            }
        }
        restoreListPosition();

        // Autoplay is consumed only once playlist and service both exist. A requested track plays
        // only when the service is stopped, or paused on a different playlist; e.g. while paused
        // on this playlist the request is dropped so the listener's place is not lost.
        if (playlist != null && audioService != null)
        {
            if (autoPlayTrack >= 0)
            {
                boolean isFromThisPlaylist =
                        playlist.isSamePlaylist(audioService.getPlaylist());
                if (audioService.isStopped() || (audioService.isPaused() && !isFromThisPlaylist))
                {
                    playTrack(autoPlayTrack);
                }
                autoPlayTrack = -1;
            }
            else
            {
                // Without an explicit track, track 0 plays under the same
                // stopped-or-paused-elsewhere rule, and only when autoPlayPending is set.
                if (!autoPlayPending)
                    return;
                boolean isFromThisPlaylist =
                        playlist.isSamePlaylist(audioService.getPlaylist());
                if (audioService.isStopped() || (audioService.isPaused() && !isFromThisPlaylist))
                {
                    playTrack(0);
                }
            }
            autoPlayPending = false;
        }
    }

    private Playlist.ShuffleMode currentShuffleMode()
    {
        Playlist.ShuffleMode shuffleMode = Playlist.ShuffleMode.SEQUENTIAL;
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

    private void restoreListPosition()
    {
        // Reads "listIndex" from this activity's private preferences; the default 0 scrolls to the
        // top.
        SharedPreferences settings = getPreferences(0);
        if (settings != null)
        {
            int listIndex =
                    settings.getInt("listIndex", 0);
            if (layoutManager != null)
                layoutManager.scrollToPosition(listIndex);
        }
    }

    /**
     * Stores the first fully visible row as "listIndex", plus the playlist's state name and
     * current index. NO_POSITION, e.g. an empty list or no fully visible row, is stored as 0.
     * commit writes synchronously; this runs in onPause and before a refresh.
     */
    private void saveListPosition()
    {
        if (layoutManager != null)
        {
            int firstVisible =
                    layoutManager.findFirstCompletelyVisibleItemPosition();
            if (firstVisible == RecyclerView.NO_POSITION)
                firstVisible = 0;

            SharedPreferences prefs = getPreferences(0);
            if (prefs != null)
            {
                SharedPreferences.Editor edit = prefs.edit();
                if (edit != null)
                {
                    edit.putInt("listIndex", firstVisible);
                    if (playlist != null)
                    {
                        edit.putString("playerState", playlist.state.name());
                        edit.putInt("currentTrack", playlist.getCurrentIndex());
                    }
                    edit.commit();
                }
            }
        }

    }

    /**
     * Starts the refresh progress now if the menu item exists; otherwise a flag asks
     * onCreateOptionsMenu to start it once the menu is built.
     */
    private void showMenuProgress()
    {
        if (refreshMenuItem != null)
        {
            MenuItemCompat.expandActionView(refreshMenuItem);
            gotoCurrentItem = false;
        }
        else
        {
            gotoCurrentItem = true;
        }

    }

    /**
     * An itemIndex of -1 leaves audioBound unchanged.
     */
    @Override
    protected final void applyColors(int itemIndex, int requestCode)
    {
        if (itemIndex != -1)
            audioBound = itemIndex;
    }

    /**
     * Builds the long-press menu for one row. The group id encodes the action and the item id the
     * row index, which onContextItemSelected decodes. Remote items not yet cached get download,
     * stream and transport entries from the cache status; local or cached items get play, pause,
     * stop, rewind and delete from the playlist's state. Share is added last when enabled, even
     * without a cache service.
     */
    @Override
    public final void onCreateItemContextMenu(ContextMenu contextMenu, int itemIndex)
    {
        if (playlist != null && playlist.isValidIndex(itemIndex))
        {
            AudioItem audioItem = playlist.getItem(itemIndex);
            if (audioItem != null)
            {
                contextMenu.setHeaderTitle(audioItem.title);
            }
            else
            {
                contextMenu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            if (audioCacheService != null)
            {
                if (audioItem != null
                        && audioItem.isRemote()
                        && !audioItem.isLocalFile()
                        && !audioCacheService.isCached(audioItem.uri))
                {
                    // The download entries appear only when the item is not queued, downloading,
                    // downloaded or playing; "download and play" is also hidden while the item
                    // streams.
                    if (allowCacheDownload)
                    {
                        CacheItem.CacheStatus status = audioCacheService.getStatus(audioItem.uri);
                        boolean generateDownloadItem = status != CacheItem.CacheStatus.QUEUED
                                && status != CacheItem.CacheStatus.DOWNLOADING
                                && status != CacheItem.CacheStatus.DOWNLOADED
                                && status != CacheItem.CacheStatus.PLAYING;
                        if (generateDownloadItem)
                        {
                            if (audioCacheService.getStatus(audioItem.uri) != CacheItem.CacheStatus.STREAMING)
                            {
                                contextMenu.add(11, itemIndex, 0,
                                        R.string.audio_context_menu_download_and_play);
                            }
                            contextMenu.add(12, itemIndex, 0, R.string.audio_context_menu_download);
                        }
                    }
                    // A running download can be cancelled from the menu.
                    if (audioCacheService.getStatus(audioItem.uri) == CacheItem.CacheStatus.DOWNLOADING)
                    {
                        contextMenu.add(13, itemIndex, 0,
                                R.string.audio_context_menu_cancel_download);
                    }
                    CacheItem.CacheStatus cacheStatus = audioCacheService.getStatus(audioItem.uri);
                    // Streaming is offered unless the item already streams, downloads, is
                    // downloaded or plays; a queued item can still be streamed.
                    boolean generateStreamItem = cacheStatus != CacheItem.CacheStatus.STREAMING
                            && cacheStatus != CacheItem.CacheStatus.DOWNLOADING
                            && cacheStatus != CacheItem.CacheStatus.DOWNLOADED
                            && cacheStatus != CacheItem.CacheStatus.PLAYING;
                    if (generateStreamItem)
                    {
                        contextMenu.add(14, itemIndex, 0, R.string.audio_context_menu_stream);
                    }
                    // A row is current only when the service holds this playlist and the row is
                    // its current index. Pause is offered while playing, stop while playing or
                    // paused, and rewind once the position is past 0.
                    boolean isCurrent = audioService != null
                            && playlist.isSamePlaylist(audioService.getPlaylist())
                            && playlist.isCurrentIndex(itemIndex);
                    if (isCurrent && audioService.isPlaying())
                    {
                        contextMenu.add(16, itemIndex, 0, R.string.audio_context_menu_pause);
                    }
                    if (isCurrent && (audioService.isPlaying() || audioService.isPaused()))
                    {
                        contextMenu.add(17, itemIndex, 0, R.string.audio_context_menu_stop);
                        if (audioService != null && audioService.getPosition() > 0)
                        {
                            contextMenu.add(18, itemIndex, 0, R.string.audio_context_menu_rewind);
                        }
                    }
                    else if (audioCacheService.getPosition(audioItem.uri) > 0)
                    {
                        contextMenu.add(18, itemIndex, 0, R.string.audio_context_menu_rewind);
                    }
                }
                else
                {
                    // Local or cached items use the state copied onto the playlist rather than
                    // querying the service. Play appears unless this row is current and Playing;
                    // pause appears for Playing or Preparing, stop for any state other than
                    // Stopped.
                    boolean isCurrent = audioService != null
                            && playlist.isSamePlaylist(audioService.getPlaylist())
                            && playlist.isCurrentIndex(itemIndex);
                    AudioService.PlaybackState state = playlist.state;
                    if (!isCurrent || state != AudioService.PlaybackState.Playing)
                    {
                        contextMenu.add(15, itemIndex, 0, R.string.audio_context_menu_play);
                    }
                    if (isCurrent)
                    {
                        if (state == AudioService.PlaybackState.Playing
                                || state == AudioService.PlaybackState.Preparing)
                        {
                            contextMenu.add(16, itemIndex, 0, R.string.audio_context_menu_pause);
                        }
                        if (state != AudioService.PlaybackState.Stopped)
                        {
                            contextMenu.add(17, itemIndex, 0, R.string.audio_context_menu_stop);
                        }
                        if (audioService != null && audioService.getPosition() > 0)
                        {
                            contextMenu.add(18, itemIndex, 0, R.string.audio_context_menu_rewind);
                        }
                    }
                    else if (audioCacheService.getPosition(audioItem.uri) > 0)
                    {
                        contextMenu.add(18, itemIndex, 0, R.string.audio_context_menu_rewind);
                    }
                    // Delete is offered only when the item has a cached file.
                    if (audioItem != null && audioCacheService.isCached(audioItem.uri))
                    {
                        contextMenu.add(19, itemIndex, 0, R.string.audio_context_menu_delete);
                    }
                }
            }
            if (shareEnabled)
            {
                contextMenu.add(4, itemIndex, 0, R.string.audio_context_menu_share);
            }
        }
    }

    @Override
    protected final boolean isHomeActivity()
    {
        return false;
    }

    /**
     * Reads the class list from the R.array.activity_000_classes resource.
     */
    @Override
    public final String[] getActivityClasses()
    {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected final String getActivityType()
    {
        return "Podcast";
    }

    /**
     * Opens the episode screen for the tapped row after an interstitial, through IntentLauncher.
     * The intent carries only TRACK_INDEX, so the playlist is handed over through the manager's
     * static slot. Negative positions are ignored.
     */
    @Override
    public final void onItemClick(final int position)
    {
        if (position < 0)
            return;

        Intent trackIntent = new Intent(Podcast_1604905692_0308f97cf2.this, Podcast_1604905692_0308f97cf2_Episode.class);
        // CLEAR_TOP reuses an episode screen already on the back stack instead of stacking
        // another.
        trackIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        trackIntent.putExtra("TRACK_INDEX", position);

        Podcast_1604905692_0308f97cf2_PlaylistManager.setCurrentPlaylist(playlist);

        AdLoader.showInterstitial(Podcast_1604905692_0308f97cf2.this,
                new IntentLauncher(Podcast_1604905692_0308f97cf2.this, trackIntent));
    }

    @Override
    protected final String getActivityTitle()
    {
        return getString(R.string.Podcast_1604905692_0308f97cf2_activity_title);
    }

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

    @Override
    public final void loadAds()
    {
        super.loadAds();
        AdLoader.loadBanner(this, (LinearLayout) findViewById(R.id.contentAdLayout));
    }

    @Override
    public void onActivityResult(int requestCode,
            int resultCode, Intent data)
    {
        // 50 is the request code requestSettingsPermission uses. If the system screen granted
        // write access and both pending values are set, the action continues to the storage
        // permission check; otherwise the pending action is dropped. super always receives the
        // result too.
        if (requestCode == 50)
        {
            if (canWriteSettings())
            {
                if (pendingPermissionGroup != -1
                        && pendingPermissionItem != -1)
                {
                    // perform the pending action now that the permission is granted
                    checkStoragePermission(pendingPermissionGroup,
                            pendingPermissionItem);
                }
            }
            else
            {
                pendingPermissionGroup = -1;
                pendingPermissionItem = -1;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
    }

    @Override
    public void onClick(View v)
    {
        if (v != null)
        {
            final int id = v.getId();
            // Play sends the playlist's current index, or 0 when there is no playlist, to the
            // service.
            if (id == R.id.play)
            {
                if (audioService != null)
                {
                    audioService.setPlaylist(playlist);
                    audioService.playerType = 2;
                    Intent playIntent = new Intent(audioService.getPlayAction(), null,
                            this, audioService.getClass());
                    int index = playlist != null ? playlist.getCurrentIndex() : 0;
                    playIntent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", index);
                    playIntent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
                    startService(playIntent);
                    getEventName();
                    getString(R.string.Podcast_1604905692_0308f97cf2_activity_title);
                }
            }
            else if (id == R.id.pause)
            {
                if (audioService != null)
                {
                    Intent i = new Intent(audioService.getPauseAction(), null, this,
                            audioService.getClass());
                    startService(i);
                }
            }
            else if (id == R.id.stop)
            {
                if (audioService != null)
                {
                    Intent i = new Intent(audioService.getStopAction(), null, this,
                            audioService.getClass());
                    startService(i);
                }
            }
            else if (id == R.id.prev)
            {
                // When the service plays this playlist, previous and next are service actions.
                // Otherwise only the local current index moves and the list is redrawn, so a later
                // play starts from the newly selected track.
                if (isPlayingPlaylist())
                {
                    Intent i = new Intent(audioService.getPreviousAction(), null,
                            this, audioService.getClass());
                    startService(i);
                }
                else
                {
                    if (playlist != null)
                    {
                        playlist.previous();
                        RecyclerView.Adapter adapter =
                                recyclerView.getAdapter();
                        if (adapter != null)
                            adapter.notifyDataSetChanged();
                    }
                    else
                    {
                        Toast.makeText(this, R.string.error_no_playlist,
                                Toast.LENGTH_LONG).show();
                    }
                }
            }
            else if (id == R.id.next)
            {
                // Same split as previous: service action when it plays this playlist, otherwise a
                // MANUAL advance of the local playlist.
                if (isPlayingPlaylist())
                {
                    Intent i = new Intent(audioService.getNextAction(), null,
                            this, audioService.getClass());
                    startService(i);
                }
                else
                {
                    if (playlist != null)
                    {
                        playlist.next(Playlist.AdvanceReason.MANUAL);
                        RecyclerView.Adapter adapter =
                                recyclerView.getAdapter();
                        if (adapter != null)
                            adapter.notifyDataSetChanged();
                    }
                    else
                    {
                        Toast.makeText(this, R.string.error_no_playlist,
                                Toast.LENGTH_LONG).show();
                    }
                }
            }
            else if (id == R.id.indicator_shuffle)
            {
                Playlist.ShuffleMode mode = currentShuffleMode();
                if (mode == Playlist.ShuffleMode.SEQUENTIAL)
                {
                    mode = Playlist.ShuffleMode.SHUFFLE;
                    String shuffleText =
                            getString(R.string.audio_shuffle_is_on);
                }
                else
                {
                    mode = Playlist.ShuffleMode.SEQUENTIAL;
                    String shuffleText =
                            getString(R.string.audio_shuffle_is_off);
                }
            }
            else if (id == R.id.indicator_repeat)
            {
                // Off -> Single -> All -> Off
                Playlist.RepeatMode mode = Playlist.RepeatMode.OFF;
                String repeatText = null;
                switch (mode)
                {
                    case OFF:
                        mode = Playlist.RepeatMode.ONE_TRACK;
                        repeatText = getString(R.string.repeating_current_song);
                        setRepeatMode(mode, repeatText);
                        break;
                    case ONE_TRACK:
                        mode = Playlist.RepeatMode.ALL_TRACKS;
                        repeatText = getString(R.string.repeating_all_songs);
                        setRepeatMode(mode, repeatText);
                        break;
                    case ALL_TRACKS:
                        mode = Playlist.RepeatMode.OFF;
                        repeatText = getString(R.string.repeat_is_off);
                        setRepeatMode(mode, repeatText);
                        break;
                    default:
                        break;
                }
            }
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item)
    {
        final int itemId = item.getItemId();
        // An item id of -1 is not a row entry and goes to the superclass.
        if (itemId == -1)
        {
            return super.onContextItemSelected(item);
        }
        switch (item.getGroupId())
        {
            // Ringtone-type actions need write-settings access first (checked here) and then
            // storage access (inside checkStoragePermission); without the first, the user is sent
            // to the system screen and the flow resumes in onActivityResult.
            case 1: // ringtone
                if (ringtoneEnabled)
                {
                    if (canWriteSettings())
                    {
                        checkStoragePermission(1, itemId);
                    }
                    else
                    {
                        requestSettingsPermission(1, itemId);
                    }
                }
                break;
            case 2: // notification sound
                if (notificationEnabled)
                {
                    if (canWriteSettings())
                    {
                        checkStoragePermission(2, itemId);
                    }
                    else
                    {
                        requestSettingsPermission(2, itemId);
                    }
                }
                break;
            case 3: // alarm sound
                if (alarmEnabled)
                {
                    if (canWriteSettings())
                    {
                        checkStoragePermission(3, itemId);
                    }
                    else
                    {
                        requestSettingsPermission(3, itemId);
                    }
                }
                break;
            case 4:
                if (shareEnabled)
                {
                    Intent sendIntent = null;
                    // Shares the selected item's listening text; a missing item or playlist yields
                    // a toast and no share intent.
                    if (playlist != null)
                    {
                        AudioItem selection =
                                playlist.getItem(itemId);
                        if (selection != null)
                        {
                            String messageText =
                                    buildListeningText(selection);
                            String s = messageText;
                            // If the text is empty, the activity title for selectedIndex is shared
                            // instead.
                            if (s.length() == 0)
                            {
                                String track =
                                        ActivityUtils.getActivityTitle(this, selectedIndex);
                                s =
                                        getString(R.string.listening_to, track);
                            }
                            sendIntent =
                                    new Intent(Intent.ACTION_SEND);
                            sendIntent.setType("text/plain");
                            sendIntent.putExtra(Intent.EXTRA_TEXT, s);
                        }
                        else
                        {
                            Toast.makeText(this,
                                    R.string.error_could_not_get_selected_item,
                                            Toast.LENGTH_LONG).show();
                        }
                    }
                    else
                    {
                        Toast.makeText(this,
                                R.string.error_no_playlist,
                                        Toast.LENGTH_LONG).show();
                    }
                    if (sendIntent != null)
                        startActivity(sendIntent);
                }
                break;
            case 6:
                // The selected item is remembered and progress dialog 3 is shown;
                // onPrepareDialog(3) starts the actual fetch for pendingItem.
                if (playlist != null)
                {
                    AudioItem audioItem = playlist.getItem(itemId);
                    if (audioItem != null)
                    {
                        pendingItem = audioItem;
                        showDialog(3);
                    }
                }
                break;
            case 11: // download and play
                // Only remote, non-live items can be downloaded.
                if (playlist != null)
                {
                    AudioItem selectedItem = playlist.getItem(itemId);
                    if (selectedItem != null && selectedItem.isRemote() && !selectedItem.type.isLiveStream())
                    {
                        // A fresh request code per click keeps this play PendingIntent distinct
                        // from ones made for other tracks.
                        int requestCode = RequestCodes.next();
                        PendingIntent playIntent = createPlayPendingIntent(this, playlist, itemId, selectedItem.title, requestCode);
                        if (playIntent != null)
                        {
                            // The bound service is called directly when available; otherwise a
                            // DOWNLOAD intent with the same uri, autoplay flag and play intent
                            // starts the cache service.
                            if (audioCacheService != null)
                            {
                                audioCacheService.download(selectedItem.uri, false, true, playIntent);
                            }
                            else
                            {
                                Intent downloadIntent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD", null, getApplicationContext(),
                                        AudioCacheService.class);
                                downloadIntent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", selectedItem.uri);
                                downloadIntent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY", true);
                                downloadIntent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY_INTENT", playIntent);
                                startService(downloadIntent);
                            }
                            getEventName();
                            getString(R.string.Podcast_1604905692_0308f97cf2_activity_title);
                            // Leaving the switch here skips the error toast, which is reached only
                            // when no PendingIntent was produced.
                            break;
                        }
                        Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
                    }
                }
                break;
            case 12: // download
                if (playlist != null)
                {
                    AudioItem selectedItem = playlist.getItem(itemId);
                    if (selectedItem != null && selectedItem.isRemote() && !selectedItem.type.isLiveStream())
                    {
                        // Same two routes as download-and-play, without the play intent and with
                        // autoplay false.
                        if (audioCacheService != null)
                        {
                            audioCacheService.download(selectedItem.uri, false);
                        }
                        else
                        {
                            Intent downloadIntent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD", null, getApplicationContext(),
                                    AudioCacheService.class);
                            downloadIntent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", selectedItem.uri);
                            downloadIntent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY", false);
                            startService(downloadIntent);
                        }
                    }
                }
                break;
            case 13: // cancel download
                // Cancelling needs the bound cache service; there is no intent fallback.
                if (playlist != null && audioCacheService != null)
                {
                    AudioItem selectedItem = playlist.getItem(itemId);
                    if (selectedItem != null)
                    {
                        audioCacheService.cancelDownload(selectedItem.uri);
                    }
                }
                break;
            case 14: // stream
            // Stream and play share one path: playTrack seeks to any saved cache position.
            case 15: // play
                playTrack(itemId);
                getEventName();
                getString(R.string.Podcast_1604905692_0308f97cf2_activity_title);
                break;
            case 16: // pause
                // Pause is sent only for the current row of the playlist the service is playing;
                // other rows are ignored.
                if (audioService != null && playlist != null)
                {
                    if (playlist.isSamePlaylist(audioService.getPlaylist())
                            && playlist.isCurrentIndex(itemId))
                    {
                        audioService.playerType = 2;
                        audioService.setAutoPlay(true);
                        Intent pauseintent = new Intent(
                                audioService.getPauseAction(), null,
                                this,
                                audioService.getClass());
                        startService(pauseintent);
                    }
                }
                break;
            case 17: // stop
                // Stop follows the same rule as pause.
                if (audioService != null && playlist != null)
                {
                    if (playlist.isSamePlaylist(audioService.getPlaylist())
                            && playlist.isCurrentIndex(itemId))
                    {
                        audioService.playerType = 2;
                        audioService.setAutoPlay(true);
                        Intent stopintent = new Intent(
                                audioService.getStopAction(), null,
                                this,
                                audioService.getClass());
                        startService(stopintent);
                    }
                }
                break;
            case 18: // rewind
                // For the current row the service seeks to 0 and the cache's saved position is
                // reset; for other rows only the cache position is reset, which requires the cache
                // service. The list is redrawn only when something changed.
                if (audioService != null && playlist != null)
                {
                    boolean doRefresh = false;
                    if (playlist.isSamePlaylist(audioService.getPlaylist())
                            && playlist.isCurrentIndex(itemId))
                    {
                        audioService.playerType = 2;
                        audioService.setAutoPlay(true);
                        audioService.seekTo(0);
                        if (audioCacheService != null)
                            audioCacheService.setPosition(playlist.getUri(itemId), 0);
                        doRefresh = true;
                    }
                    else
                    {
                        if (audioCacheService != null)
                        {
                            audioCacheService.setPosition(playlist.getUri(itemId), 0);
                            doRefresh = true;
                        }
                    }
                    if (doRefresh)
                    {
                        RecyclerView.Adapter adapter =
                                recyclerView.getAdapter();
                        if (adapter != null)
                            adapter.notifyDataSetChanged();
                    }
                }
                break;
            case 19: // delete from the cache
                if (playlist != null)
                {
                    AudioItem audioItem = playlist.getItem(itemId);
                    if (audioItem != null)
                    {
                        // Without a bound cache service a DELETE intent is sent, so deleting still
                        // works before the binding completes.
                        if (audioCacheService == null)
                        {
                            Intent fileIntent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DELETE", null,
                                    getApplicationContext(), AudioCacheService.class);
                            fileIntent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", audioItem.uri);
                            startService(fileIntent);
                        }
                        else
                        {
                            audioCacheService.delete(audioItem.uri);
                        }
                    }
                }
                break;
            default:
                return super.onContextItemSelected(item);
        }
        // Every handled group falls through to here and reports the event as consumed.
        return true;
    }

    /**
     * Restores the saved dialog and menu state, then obtains the playlist. If the playlist manager
     * is not loading or expanding, an expandable playlist is loaded from its file and a fixed one is
     * built from the resource arrays on the spot. If it is, the expandable flag is recomputed only
     * on a fresh start, and the progress shows while the manager is expanding.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The broadcast manager must exist before onStart registers receivers with it.
        broadcastManager = LocalBroadcastManager.getInstance(this);
        setActivityTitle(R.string.Podcast_1604905692_0308f97cf2_activity_title);
        // The list is looked up right after super.onCreate, so the audio_main content view from
        // setContentLayout must already be set by then.
        recyclerView = (RecyclerView) findViewById(R.id.recycler);
        // content size does not change
        recyclerView.setHasFixedSize(true);

        layoutManager =
                new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        boolean retrievingTrackInfo;

        // Restores the track-info dialog fields and menu flags; a restored pendingItem means a
        // fetch was running when the activity was destroyed, so it counts as retrieving.
        if (savedInstanceState != null)
        {
            retrievingTrackInfo =
                    savedInstanceState.getBoolean("ShowingTrackInfo");
            showingTrackInfo = retrievingTrackInfo;
            lastBadHtml =
                    savedInstanceState.getString("LastBad7Html");
            pendingItem =
                    savedInstanceState.getParcelable("GettingTrackInfo");
            if (pendingItem != null)
            {
                retrievingTrackInfo = true;
            }
            trackInfoTitle =
                    savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum =
                    savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist =
                    savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear =
                    savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast =
                    savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription =
                    savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY =
                    savedInstanceState.getInt("TrackInfoScrollY", 0);
            statusText =
                    savedInstanceState.getString("StatusText");
            if (statusText != null)
                setTrackTitle(statusText);

            gotoCurrentItem =
                    savedInstanceState.getBoolean("StartProgressWhenActionReady");
            downloadItem =
                    savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable =
                    savedInstanceState.getBoolean("PlaylistIsExpandable");
        }
        else
        {
            retrievingTrackInfo = false;
        }
        Intent intent = getIntent();
        // Launch extras are read only on a fresh start, so recreation after rotation does not
        // replay autoplay.
        if((intent != null) && (savedInstanceState == null)){
            autoPlayTrack = intent.getIntExtra("AutoPlayTrack", -1);
            intent.getBooleanExtra("fromNotification", false);
        }
        autoPlayPending = false;

        // When the manager is idle, the resource arrays decide whether the playlist is expandable.
        // An expandable one is loaded from its JSON file with a maximum age of 0 while track info
        // is shown or fetched, and 86400000 ms, i.e. 24 hours, otherwise. A fixed one is built
        // here from the arrays and shown at once.
        if (!Podcast_1604905692_0308f97cf2_PlaylistManager.isLoadingOrExpanding(this))
        {
            playlistExpandable =
                                    Playlist
                                    .isExpandable(this, R.array.Podcast_1604905692_0308f97cf2_track_types,
                                            R.array.Podcast_1604905692_0308f97cf2_track_files);
            if (playlistExpandable)
            {
                downloadItem = true;
                loadPlaylistFile(showingTrackInfo
                        || retrievingTrackInfo ? 0L
                        : 86400000L);
            }
            else
            {
                Playlist.PlaylistExpander expander =
                        new Playlist.PlaylistExpander(
                                Podcast_1604905692_0308f97cf2.this);
                expander.id = "Podcast_1604905692_0308f97cf2/podcast_playlist_114";
                expander = expander.addTracks(
                        Podcast_1604905692_0308f97cf2.this,
                        R.array.Podcast_1604905692_0308f97cf2_track_files,
                        R.array.Podcast_1604905692_0308f97cf2_track_titles,
                        R.array.Podcast_1604905692_0308f97cf2_track_descriptions,
                        R.array.Podcast_1604905692_0308f97cf2_track_types);
                expander.source = Playlist.PlaylistSource.MANUAL;
                expander.shuffleMode = currentShuffleMode();
                expander.repeatMode = Playlist.RepeatMode.OFF;
                expander.activityClassName = "com.mivorio.dev468896.app500418.Podcast_1604905692_0308f97cf2_Episode";
                playlist = expander.build();
                updatePlaylistAdapter();
            }
        }
        else
        {
            // While the manager is busy its broadcast will deliver the playlist; the flag is
            // recomputed only on a fresh start because the saved state already holds it.
            if (savedInstanceState == null)
            {
                downloadItem = playlistExpandable =
                                        Playlist.isExpandable(this,
                                                R.array.Podcast_1604905692_0308f97cf2_track_types,
                                                R.array.Podcast_1604905692_0308f97cf2_track_files);
            }
            // Shows the refresh progress if the running job is an expansion.
            if (Podcast_1604905692_0308f97cf2_PlaylistManager.isExpanding(this))
                showMenuProgress();
        }

        // Routes the hardware volume keys to the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        AdLoader.loadBanner(this, (LinearLayout) findViewById(R.id.contentAdLayout));

        WindowManager wm = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        if (display != null)
            displayRotation = display.getRotation();
    }

    @Override
    protected Dialog onCreateDialog(int id)
    {
        Dialog dialog = null;
        switch(id) {
            // Dialog 3 is the indeterminate "getting track info" progress. Its cancel listener
            // stops the fetch and removes the dialog, so the next showDialog(3) creates and
            // prepares it afresh and starts a new fetch.
            case 3:
            {
                ProgressDialog progressDialog =
                        new ProgressDialog(this);
                progressDialog.setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener()
                {
                    @Override
                    public final void onCancel(DialogInterface dlg)
                    {
                        if (infoTask != null)
                        {
                            infoTask.cancel(true);
                            infoTask = null;
                            pendingItem = null;
                            removeDialog(3);
                        }
                    }
                });
                dialog = progressDialog;
                break;
            }

            // Dialog 2 shows the collected track info. OK and cancel both clear showingTrackInfo
            // so a later save does not reopen it after recreation.
            case 2:
            {
                LayoutInflater factory =
                        LayoutInflater.from(Podcast_1604905692_0308f97cf2.this);
                trackInfoView =
                        factory.inflate(R.layout.audio_track_info, null);
                dialog = new AlertDialog.Builder(Podcast_1604905692_0308f97cf2.this).setCancelable(true).setView(trackInfoView).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
                {
                    @Override
                    public final void onClick(DialogInterface dlg, int which)
                    {
                        showingTrackInfo = false;
                    }
                }).setOnCancelListener(new DialogInterface.OnCancelListener()
                {
                    @Override
                    public final void onCancel(DialogInterface dlg)
                    {
                        showingTrackInfo = false;
                    }
                }).create();
                break;
            }

            default:
                return super.onCreateDialog(id);
        }
        return dialog;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog)
    {
        super.onPrepareDialog(id, dialog);

        switch(id) {
            case 2:
            {
                // Refills the info view on every show from the trackInfo fields; each section
                // (artist, album, year, trackInfoShoutcast, description) with its heading and
                // divider is shown only when its string is non-empty, otherwise set to GONE.
                if (showingTrackInfo && trackInfoView != null)
                {
                    TextView text = (TextView)
                            trackInfoView.findViewById(R.id.title_text);
                    if (text != null)
                    {
                        String title = trackInfoTitle;
                        // An empty title falls back to the "no title" string.
                        if (title == null || title.length() == 0)
                            title =
                                    getString(R.string.track_has_no_title);

                        text.setText(title);
                    }
                    View artistHeading =
                            trackInfoView.findViewById(R.id.artist_heading);
                    View artistLine =
                            trackInfoView.findViewById(R.id.artist_line);
                    TextView artistText =
                            (TextView)trackInfoView.findViewById(R.id.artist_text);
                    if (trackInfoArtist != null && trackInfoArtist.length() > 0)
                    {
                        if (artistHeading != null)
                            artistHeading.setVisibility(View.VISIBLE);

                        if (artistLine != null)
                            artistLine.setVisibility(View.VISIBLE);

                        if (artistText != null)
                        {
                            artistText.setText(trackInfoArtist);
                            artistText.setVisibility(View.VISIBLE);
                        }
                    }
                    else
                    {
                        if (artistHeading != null)
                            artistHeading.setVisibility(View.GONE);

                        if (artistLine != null)
                            artistLine.setVisibility(View.GONE);

                        if (artistText != null)
                            artistText.setVisibility(View.GONE);
                    }

                    View albumHeading =
                            trackInfoView.findViewById(R.id.album_heading);
                    View albumLine =
                            trackInfoView.findViewById(R.id.album_line);
                    TextView albumText =
                            (TextView)trackInfoView.findViewById(R.id.album_text);
                    if (trackInfoAlbum != null && trackInfoAlbum.length() > 0)
                    {
                        if (albumHeading != null)
                            albumHeading.setVisibility(View.VISIBLE);

                        if (albumLine != null)
                            albumLine.setVisibility(View.VISIBLE);

                        if (albumText != null)
                        {
                            albumText.setText(trackInfoAlbum);
                            albumText.setVisibility(View.VISIBLE);
                        }
                    }
                    else
                    {
                        if (albumHeading != null)
                            albumHeading.setVisibility(View.GONE);

                        if (albumLine != null)
                            albumLine.setVisibility(View.GONE);

                        if (albumText != null)
                            albumText.setVisibility(View.GONE);
                    }

                    View yearHeading =
                            trackInfoView.findViewById(R.id.year_heading);
                    View yearLine =
                            trackInfoView.findViewById(R.id.year_line);
                    TextView yearText =
                            (TextView)trackInfoView.findViewById(R.id.year_text);
                    if (trackInfoYear != null && trackInfoYear.length() > 0)
                    {
                        if (yearHeading != null)
                            yearHeading.setVisibility(View.VISIBLE);

                        if (yearLine != null)
                            yearLine.setVisibility(View.VISIBLE);

                        if (yearText != null)
                        {
                            yearText.setText(trackInfoYear);
                            yearText.setVisibility(View.VISIBLE);
                        }
                    }
                    else
                    {
                        if (yearHeading != null)
                            yearHeading.setVisibility(View.GONE);

                        if (yearLine != null)
                            yearLine.setVisibility(View.GONE);

                        if (yearText != null)
                            yearText.setVisibility(View.GONE);
                    }

                    View shoutcastHeading =
                            trackInfoView.findViewById(R.id.shoutcast_heading);
                    View shoutcastLine =
                            trackInfoView.findViewById(R.id.shoutcast_line);
                    TextView shoutcastText =
                            (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
                    if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0)
                    {
                        if (shoutcastHeading != null)
                            shoutcastHeading.setVisibility(View.VISIBLE);

                        if (shoutcastLine != null)
                            shoutcastLine.setVisibility(View.VISIBLE);

                        if (shoutcastText != null)
                        {
                            shoutcastText.setText(trackInfoShoutcast);
                            shoutcastText.setVisibility(View.VISIBLE);
                        }
                    }
                    else
                    {
                        if (shoutcastHeading != null)
                            shoutcastHeading.setVisibility(View.GONE);

                        if (shoutcastLine != null)
                            shoutcastLine.setVisibility(View.GONE);

                        if (shoutcastText != null)
                            shoutcastText.setVisibility(View.GONE);
                    }

                    View descriptionHeading =
                            trackInfoView.findViewById(R.id.description_heading);
                    View descriptionLine =
                            trackInfoView.findViewById(R.id.description_line);
                    TextView descriptionText =
                            (TextView)trackInfoView.findViewById(R.id.description_text);
                    if (trackInfoDescription != null && trackInfoDescription.length() > 0)
                    {
                        if (descriptionHeading != null)
                            descriptionHeading.setVisibility(View.VISIBLE);

                        if (descriptionLine != null)
                            descriptionLine.setVisibility(View.VISIBLE);

                        if (descriptionText != null)
                        {
                            descriptionText.setText(trackInfoDescription);
                            descriptionText.setVisibility(View.VISIBLE);

                            final ScrollView scrollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
                            if (scrollView != null)
                            {
                                // The scroll is posted so it runs after the text has been laid
                                // out; scrolling before layout would be clamped to 0.
                                scrollView.post(new Runnable() {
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
                        if (descriptionHeading != null)
                            descriptionHeading.setVisibility(View.GONE);

                        if (descriptionLine != null)
                            descriptionLine.setVisibility(View.GONE);

                        if (descriptionText != null)
                            descriptionText.setVisibility(View.GONE);
                    }
                }
                break;
            }
            case 3:
            {
                // Starts the fetch for pendingItem. Live streams query stream status through
                // Downloader; other items read tag metadata, from an asset file descriptor or from
                // the uri. With no pending item the dialog is just removed.
                final AudioItem item = pendingItem;
                if (item != null)
                {
                    if (item.type.isLiveStream())
                    {
                        // When isNewBadHtml returns false the download is skipped and the dialog
                        // shows with title only.
                        if (isNewBadHtml(item.uri))
                        {
                            pendingItem = item;
                            Downloader.DownloadListener2 listener =
                                    new Downloader.DownloadListener2()
                                    {
                                        // On error the failing value is remembered in lastBadHtml
                                        // and the progress dialog is closed without showing any
                                        // info.
                                        @Override
                                        public final void onDownloadError(String html, int code)
                                        {
                                            infoTask = null;
                                            lastBadHtml = html;
                                            pendingItem = null;
                                            removeDialog(3);
                                        }

                                        @Override
                                        public final void onDownloadComplete(DownloadResult result)
                                        {
                                            showTrackInfo(item, result);
                                        }
                                    };
                            Downloader downloader = new Downloader(listener);
                            infoTask = downloader;
                            downloader.execute(item.uri);
                        }
                        else
                        {
                            showTrackInfo(item, DownloadResult.empty());
                        }
                        break;
                    }
                    pendingItem = item;
                    MetadataListener listener =
                            new MetadataListener()
                            {
                                @Override
                                public final void onMetadataLoaded(TrackInfo metadata)
                                {
                                    infoTask = null;
                                    pendingItem = null;
                                    removeDialog(3);
                                    // Tag metadata fills title, album, artist and year;
                                    // trackInfoShoutcast is emptied so that section stays hidden.
                                    trackInfoTitle = metadata.title;
                                    trackInfoAlbum = metadata.album;
                                    trackInfoArtist = metadata.artist;
                                    trackInfoYear = metadata.year;
                                    trackInfoShoutcast = "";
                                    trackInfoDescription = item.description;
                                    trackInfoScrollY = 0;
                                    showingTrackInfo = true;
                                    showDialog(2);
                                }
                            };
                    if (item.isAsset())
                    {
                        AssetInfoTask metaTask = new AssetInfoTask(listener);
                        infoTask = metaTask;
                        try
                        {
                            final String fullPath;
                            String assetFile = item.uri;
                            String folder = playlist != null ? playlist.folder : null;
                            // An empty or null folder means the uri is the asset path itself; e.g.
                            // folder "audio" and uri "ep1.mp3" give "audio/ep1.mp3".
                            if (folder == null || "".equals(folder))
                            {
                                fullPath = assetFile;
                            }
                            else
                            {
                                fullPath = folder + "/" + assetFile;
                            }
                            // openFd throws an IOException for missing assets and for assets
                            // stored compressed, which lands in the catch below.
                            metaTask
                            .execute(getAssets().openFd(fullPath));
                        }
                        catch (IOException e)
                        {
                            e.printStackTrace();
                            infoTask = null;
                            pendingItem = null;
                            // Removal is posted so it happens after the current showDialog call
                            // has finished.
                            if (handler != null)
                            {
                                handler.post(new Runnable()
                                {
                                    @Override
                                    public final void run()
                                    {
                                        removeDialog(3);
                                    }
                                });
                            }
                        }
                        break;
                    }
                    MetadataLoadTask metaTask = new MetadataLoadTask(listener);
                    infoTask = metaTask;
                    metaTask.execute(item.uri);
                }
                else
                {
                    if (handler != null)
                    {
                        handler.post(new Runnable()
                        {
                            @Override
                            public final void run()
                            {
                                removeDialog(3);
                            }
                        });
                    }
                }
                break;
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.podcast_list_options_menu, menu);
        // The share action is forced to always show as an icon, or removed when not wanted in the
        // menu.
        if (shareInMenu)
        {
            MenuItem item = menu.findItem(R.id.share);
            if (item != null)
            {
                item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                if (item != null)
                {
                    item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    item.setIcon(R.drawable.ic_share_black_24dp);
                }
            }
        }
        else
        {
            menu.removeItem(R.id.share);
        }
        // The refresh item exists only for an expandable playlist; if progress was requested
        // before the menu existed, it starts now.
        if (downloadItem)
        {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (gotoCurrentItem)
            {
                showMenuProgress();
            }
        }
        else
        {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }

        // Finishes through the superclass's createOptionsMenu with the same inflater and menu.
        return super.createOptionsMenu(inflater, menu);
    }

    @Override
    public void onDestroy()
    {
        // Cancelling the fetch prevents its completion callback from opening dialogs on a
        // destroyed activity.
        if (infoTask != null)
        {
            infoTask.cancel(true);
            infoTask = null;
        }
        pendingItem = null;

        // The service was already unbound in onStop; only the reference is dropped here.
        audioService = null;

        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int id = item.getItemId();
        boolean wasHandled = false;
        switch (id)
        {
        case R.id.goto_current_track:
            {
                Intent trackIntent = null;
                // Opens the episode screen for the playing track only when the service plays this
                // playlist and it has a current index; otherwise a toast says there is none.
                if (playlist != null && audioService != null)
                {
                    Playlist svc = audioService.getPlaylist();
                    boolean isFromThisPlaylist = playlist.isSamePlaylist(svc);
                    int index = playlist.getCurrentIndex();
                    if (isFromThisPlaylist && index != -1)
                    {
                        trackIntent = new Intent(Podcast_1604905692_0308f97cf2.this, Podcast_1604905692_0308f97cf2_Episode.class);
                        trackIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        trackIntent.putExtra("TRACK_INDEX", index);
                        Podcast_1604905692_0308f97cf2_PlaylistManager.setCurrentPlaylist(playlist);
                    }
                }
                if (trackIntent != null)
                    startActivity(trackIntent);
                else
                    Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG)
                            .show();
                wasHandled = true;
            }
            break;
        case R.id.preferences:
            wasHandled = true;

            Intent intent = new Intent(Podcast_1604905692_0308f97cf2.this, PodcastPreferences.class);
            startActivity(intent);
            break;
        case R.id.refresh:
            wasHandled = true;
            // The scroll position is saved before the list is rebuilt so restoreListPosition can
            // return to it.
            saveListPosition();
            expandPlaylist();
            getEventName();
            getString(R.string.Podcast_1604905692_0308f97cf2_activity_title);
            break;

        case R.id.repeat_mode_all:
            // The menu repeat choices apply only with a playlist and show no toast; without one
            // the event goes to the superclass.
            if (playlist != null)
            {
                wasHandled = true;
                Playlist.RepeatMode mode = Playlist.RepeatMode.ALL_TRACKS;
                setRepeatMode(mode, null);
            }
            break;

        case R.id.repeat_mode_off:
            if (playlist != null)
            {
                wasHandled = true;
                Playlist.RepeatMode mode = Playlist.RepeatMode.OFF;
                setRepeatMode(mode, null);
            }
            break;

        case R.id.repeat_mode_single:
            if (playlist != null)
            {
                wasHandled = true;
                Playlist.RepeatMode mode = Playlist.RepeatMode.ONE_TRACK;
                setRepeatMode(mode, null);
            }
            break;

        case R.id.share:
            wasHandled = true;
            Intent sendIntent = null;
            {
                String messageText = "";
                // Prefers the service's now-playing text, skipped when it equals the "no track"
                // string, and appends the playing uri. Without a prepared service, the playlist's
                // current item is used; with nothing, the activity title.
                if (audioService != null && audioService.isPrepared())
                {
                    String currentTrackTitle =
                            audioService.getNowPlayingText();
                    if (currentTrackTitle != null && currentTrackTitle.length() > 0
                            && !currentTrackTitle
                            .equals(getString(R.string.no_track)))
                    {
                        messageText =
                                getString(R.string.listening_to, currentTrackTitle);
                    }
                    AudioItem audioItem = audioService.getCurrentItem();
                    if (audioItem != null)
                    {
                        if (messageText.length() > 0)
                            messageText += " ";
                        messageText += audioItem.uri;
                    }
                }
                else if (playlist != null && playlist.getCurrentIndex() != -1)
                {
                    messageText =
                            buildListeningText(playlist.getCurrentItem());
                }
                if (messageText.length() == 0)
                    messageText =
                            getString(R.string.listening_to,
                                    ActivityUtils.getActivityTitle(this, selectedIndex));
                sendIntent = new Intent(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.putExtra(Intent.EXTRA_TEXT, messageText);
            }
            if (sendIntent != null)
                startActivity(sendIntent);
            break;

        case R.id.shuffle_mode_off:
            {
                Playlist.ShuffleMode mode = Playlist.ShuffleMode.SEQUENTIAL;
                break;
            }

        case R.id.shuffle_mode_on:
            {
                Playlist.ShuffleMode mode = Playlist.ShuffleMode.SHUFFLE;
                break;
            }

        case R.id.stop:
            wasHandled = true;
            // Stop is sent to the service whichever playlist it is playing.
            if (audioService != null)
            {
                Intent intent1 = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                startService(intent1);
            }
            break;

        default:
            break;
        }
        // Anything not handled here, including the shuffle choices, goes to the superclass.
        return wasHandled || super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause()
    {
        super.onPause();

        // Saving on every pause means the scroll position survives the activity being killed while
        // in the background.
        saveListPosition();

        retainedInstance = false;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
        // Same condition as the "go to current track" handler, so the item is only visible when it
        // would work.
        MenuItem gotoItem = menu.findItem(R.id.goto_current_track);
        if (gotoItem != null)
        {
            boolean visible = false;
            if (playlist != null && audioService != null)
            {
                Playlist svc = audioService.getPlaylist();
                boolean isFromThisPlaylist = playlist.isSamePlaylist(svc);
                int index = playlist.getCurrentIndex();
                if (isFromThisPlaylist && index != -1)
                    visible = true;
            }
            gotoItem.setVisible(visible);
        }

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
            String permissions[], int[] grantResults)
    {
        // The request code is the ringtone group set in checkStoragePermission; on a grant the
        // stored item is set with the matching type. Pending state is cleared below after any
        // result, including codes passed to the superclass.
        switch (requestCode)
        {
            case 1:
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                {
                    setRingtone(pendingPermissionItem, RingtoneManager.TYPE_RINGTONE);
                }
                break;
            case 2:
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                {
                    setRingtone(pendingPermissionItem, RingtoneManager.TYPE_NOTIFICATION);
                }
                break;
            case 3:
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                {
                    setRingtone(pendingPermissionItem, RingtoneManager.TYPE_ALARM);
                }
                break;

            default:
                super.onRequestPermissionsResult(requestCode, permissions,
                        grantResults);
                break;
        }

        // Clear pending actions
        pendingPermissionGroup = -1;
        pendingPermissionItem = -1;
    }

    @Override
    protected void onRestart()
    {
        super.onRestart();
        // Only an expandable playlist can have changed while stopped. An EXPANDED status triggers
        // a fresh expansion, a SAVED status a load with the 24-hour maximum age, and any other
        // status nothing.
        if (playlistExpandable)
        {
            AdLoader.reset();
            PlaylistStatus status =
                    Podcast_1604905692_0308f97cf2_PlaylistManager.readStatus(this);
            if (status == PlaylistStatus.EXPANDED)
            {
                expandPlaylist();
                return;
            }
            if (status == PlaylistStatus.SAVED)
            {
                loadPlaylistFile(86400000L);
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

    @Override
    public Object onRetainCustomNonConfigurationInstance()
    {
        retainedInstance = true;

        return super.onRetainCustomNonConfigurationInstance();
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState)
    {
        super.onSaveInstanceState(savedInstanceState);
        // A running fetch is saved as its item so onCreate can restart it through dialog 3.
        if (pendingItem != null)
        {
            savedInstanceState.putParcelable("GettingTrackInfo",
                    pendingItem);
        }
        savedInstanceState.putString("LastBad7Html", lastBadHtml);
        savedInstanceState.putBoolean("ShowingTrackInfo",
                showingTrackInfo);
        // The scroll offset is read live from the view only while the dialog shows; otherwise it
        // is not saved and restores as 0.
        if (showingTrackInfo && trackInfoView != null)
        {
            View view =
                    trackInfoView.findViewById(R.id.scrollview);
            if (view != null)
            {
                trackInfoScrollY = view.getScrollY();
                savedInstanceState
                        .putInt("TrackInfoScrollY", trackInfoScrollY);
            }
        }
        savedInstanceState.putString("TrackInfoTitle", trackInfoTitle);
        savedInstanceState.putString("TrackInfoAlbum", trackInfoAlbum);
        savedInstanceState.putString("TrackInfoArtist", trackInfoArtist);
        savedInstanceState.putString("TrackInfoYear", trackInfoYear);
        savedInstanceState.putString("TrackInfoShoutcast", trackInfoShoutcast);
        savedInstanceState.putString("TrackInfoDescription", trackInfoDescription);
        savedInstanceState.putBoolean("StartProgressWhenActionReady",
                gotoCurrentItem);
        savedInstanceState.putBoolean("NeedRefreshAction", downloadItem);
        savedInstanceState.putBoolean("PlaylistIsExpandable",
                playlistExpandable);
        savedInstanceState.putString("StatusText", statusText);
    }

    @Override
    public void onStart()
    {
        super.onStart();

        // The player type is re-read each start because the preferences screen may have changed
        // it.
        playerType = PodcastPreferences.getPlayerType(this);

        // The audio service is only bound with BIND_AUTO_CREATE, not started, so it exists because
        // of this binding unless something else starts it.
        if (!audioBound2 && !audioBinding)
        {
            audioBinding = true;
            // bind to the audio service
            Intent audioServiceStartIntent =
                    new Intent("com.mivorio.dev468896.app500418.audio.action.START", null, this,
                            AudioService.class);

            audioServiceStartIntent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
            bindService(audioServiceStartIntent, audioConnection,
                    Context.BIND_AUTO_CREATE);
        }

        // The cache service is started as well as bound, so it keeps running after onStop unbinds;
        // BIND_IMPORTANT raises its priority while bound.
        if (!cacheBound && !cacheStarted)
        {
            cacheStarted = true;
            // start and bind to the cache service
            Intent cacheServiceStartIntent =
                    new Intent(
                            "com.mivorio.dev468896.app500418.AudioCache.action.START", null,
                            getApplicationContext(), AudioCacheService.class);

            startService(cacheServiceStartIntent);
            bindService(cacheServiceStartIntent, cacheConnection,
                    Context.BIND_AUTO_CREATE | Context.BIND_IMPORTANT);
        }
        else
        {
            // Already bound: only the cache files are reselected, as in cacheConnection.
            if (cacheBound)
            {
                if (audioCacheService != null)
                {
                    audioCacheService.mergeAndDelete("audio_cache.dat");
                    audioCacheService.setCurrentFile("Podcast_1604905692_0308f97cf2_cache.dat");
                }
            }
        }

        // Each receiver is registered only when its field is null, and onStop nulls them after
        // unregistering, so every start registers each one exactly once.
        if (cacheReceiver == null)
        {
            IntentFilter intentFilter =
                    new IntentFilter(
                            "com.mivorio.dev468896.app500418.AudioCache.broadcast.DOWNLOADED");
            intentFilter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.STATUS_CHANGE");
            intentFilter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.ALREADY_IN_CACHE");
            intentFilter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.DELETED");
            intentFilter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.LOADED");
            intentFilter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.CANCELLED");
            intentFilter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);

            cacheReceiver = new AudioCacheServiceReceiver();

            if (cacheReceiver != null)
                broadcastManager.registerReceiver(cacheReceiver,
                        intentFilter);
        }
        if (audioReceiver == null)
        {
            IntentFilter intentFilter =
                    new IntentFilter("com.mivorio.dev468896.app500418.broadcast.STATE_CHANGED");
            intentFilter.addAction("com.mivorio.dev468896.app500418.broadcast.NOW_PLAYING_TEXT_CHANGED");
            intentFilter.addAction("com.mivorio.dev468896.app500418.broadcast.POSITION_CHANGED");
            intentFilter.addAction("com.mivorio.dev468896.app500418.broadcast.TRACK_CHANGED");
            intentFilter.addAction("com.mivorio.dev468896.app500418.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);

            audioReceiver = new AudioServiceReceiver();

            if (audioReceiver != null)
                broadcastManager.registerReceiver(audioReceiver,
                        intentFilter);
        }

        if (ringtoneReceiver == null)
        {
            IntentFilter intentFilter =
                    new IntentFilter(
                            "com.mivorio.dev468896.app500418.SetRingtoneService.RINGTONE_SET");
            intentFilter.addAction("com.mivorio.dev468896.app500418.SetRingtoneService.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);

            ringtoneReceiver = new SetRingtoneReceiver();

            if (ringtoneReceiver != null)
                broadcastManager.registerReceiver(ringtoneReceiver, intentFilter);
        }
        if (playlistReceiver == null)
        {
            IntentFilter intentFilter =
                    new IntentFilter(
                            "com.mivorio.dev468896.app500418.Podcast_1604905692_0308f97cf2.PlaylistManager.broadcast.PLAYLIST_LOADED");
            intentFilter
                    .addAction("com.mivorio.dev468896.app500418.Podcast_1604905692_0308f97cf2.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            intentFilter
                    .addAction("com.mivorio.dev468896.app500418.Podcast_1604905692_0308f97cf2.PlaylistManager.broadcast.PLAYLIST_SAVED");
            intentFilter
                    .addAction("com.mivorio.dev468896.app500418.Podcast_1604905692_0308f97cf2.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            intentFilter.addAction("com.mivorio.dev468896.app500418.Podcast_1604905692_0308f97cf2.PlaylistManager.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);

            playlistReceiver = new PlaylistManagerReceiver();

            if (playlistReceiver != null)
                broadcastManager.registerReceiver(playlistReceiver, intentFilter);
        }
    }

    /**
     * Teardown order matters here. The playlist is saved first if the manager is neither saving
     * nor expanding, and the sync task is cancelled. Then the audio service is unbound, and the adapter
     * drops its cache reference before the cache service is unbound. The cache is saved while
     * audioCacheService still refers to the bound service; it is nulled only afterwards. Receivers
     * are unregistered and nulled so that onStart registers them again.
     */
    @Override
    public void onStop()
    {
        super.onStop();
        if (playlistExpandable)
        {
            // Saving is skipped while the manager is already saving or expanding.
            if (!Podcast_1604905692_0308f97cf2_PlaylistManager.isSavingOrExpanding(this))
                saveCurrentPlaylist();
        }

        if (cacheRefreshTask != null)
        {
            cacheRefreshTask.cancel(true);
            cacheRefreshTask = null;
        }

        if (audioBound2)
        {
            unbindService(audioConnection);
            audioBound2 = false;
            audioBinding = false;
        }
        PlaylistAdapter2 adapter =
                (PlaylistAdapter2) recyclerView.getAdapter();
        if (adapter != null)
            adapter.setCache((CacheSnapshot) null);

        AudioCacheService.release(this, audioCacheService);

        if (cacheBound)
        {
            unbindService(cacheConnection);
            cacheBound = false;
            cacheStarted = false;
            audioCacheService = null;
        }
        if (cacheReceiver != null)
        {
            broadcastManager.unregisterReceiver(cacheReceiver);
            cacheReceiver = null;
        }
        if (audioReceiver != null)
        {
            broadcastManager.unregisterReceiver(audioReceiver);
            audioReceiver = null;
        }
        if (ringtoneReceiver != null)
        {
            broadcastManager.unregisterReceiver(ringtoneReceiver);
            ringtoneReceiver = null;
        }
        if (playlistReceiver != null)
        {
            broadcastManager.unregisterReceiver(playlistReceiver);
            playlistReceiver = null;
        }

        // Views are dropped so the next start looks them up again, and the refresh progress is
        // collapsed.
        trackTitleView = null;
        seekBar = null;
        hideMenuProgress();
    }

    /**
     * Does not call the superclass, so nothing happens when the user leaves via the home key.
     */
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
     * Applies playlist manager results. For LOADED and EXPANDED the manager's static playlist
     * replaces the field with repeat OFF and the current shuffle mode, is reconciled with the
     * service and shown, and is given to the service when appropriate. NOT_LOADED falls back to
     * expanding from resources.
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            String action = intent.getAction();
            if ("com.mivorio.dev468896.app500418.Podcast_1604905692_0308f97cf2.PlaylistManager.broadcast.PLAYLIST_LOADED"
                    .equals(action))
            {
                boolean doPlay = false;
                // doPlay is decided before the field is replaced, comparing the service's playlist
                // with the old one; a service with no playlist also qualifies.
                if (audioService != null
                        && (audioService.getPlaylist() == null || audioService
                        .getPlaylist().isSamePlaylist(playlist)))
                    doPlay = true;
                Playlist.RepeatMode repeat = Playlist.RepeatMode.OFF;
                Playlist.ShuffleMode shuffle = currentShuffleMode();
                Playlist loadedPlaylist = Podcast_1604905692_0308f97cf2_PlaylistManager.getCurrentPlaylist();
                if (loadedPlaylist != null)
                {
                    playlist = loadedPlaylist;
                    playlist.repeatMode = repeat;
                    playlist.shuffleMode = shuffle;
                    syncServicePlaylist(playlist);
                    updatePlaylistAdapter();
                    // The loaded playlist is written back so the repeat and shuffle settings just
                    // applied are stored.
                    saveCurrentPlaylist();
                    if (doPlay)
                    {
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 2;
                    }
                    supportInvalidateOptionsMenu();
                }
                return;
            }
            if ("com.mivorio.dev468896.app500418.Podcast_1604905692_0308f97cf2.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
                    .equals(action))
            {
                expandPlaylist();

                return;
            }
            boolean doPlay = false;
            // Same as LOADED but without the save, since the expand request asked the manager to
            // save after expanding; the refresh progress is hidden afterwards.
            if ("com.mivorio.dev468896.app500418.Podcast_1604905692_0308f97cf2.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
                    .equals(action))
            {
                if (audioService != null
                        && (audioService.getPlaylist() == null || audioService
                                .getPlaylist().isSamePlaylist(playlist)))
                    doPlay = true;
                Playlist.RepeatMode repeat = Playlist.RepeatMode.OFF;
                Playlist.ShuffleMode shuffle = currentShuffleMode();
                Playlist loadedPlaylist = Podcast_1604905692_0308f97cf2_PlaylistManager.getCurrentPlaylist();
                if (loadedPlaylist != null)
                {
                    playlist = loadedPlaylist;
                    playlist.repeatMode = repeat;
                    playlist.shuffleMode = shuffle;
                    syncServicePlaylist(playlist);
                    updatePlaylistAdapter();
                    if (doPlay)
                    {
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 2;
                    }
                    supportInvalidateOptionsMenu();
                }
                hideMenuProgress();
                return;
            }
            if ("com.mivorio.dev468896.app500418.Podcast_1604905692_0308f97cf2.PlaylistManager.broadcast.PLAYLIST_SAVED"
                    .equals(action))
                return;
            if ("com.mivorio.dev468896.app500418.Podcast_1604905692_0308f97cf2.PlaylistManager.broadcast.ERROR".equals(action))
            {
                // The status extra must be a PlaylistStatus constant name, since valueOf throws
                // IllegalArgumentException for any other string.
                String statusName =
                        intent.getStringExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.STATUS");
                if (statusName != null)
                {
                    PlaylistStatus status =
                            PlaylistStatus.valueOf(statusName);
                    switch (status)
                    {
                    case ERROR_EXPANDING:
                        hideMenuProgress();
                        // The feed could not be had: say so rather than leave the list empty.
                        Toast.makeText(Podcast_1604905692_0308f97cf2.this, R.string.playback_error_no_playlist, Toast.LENGTH_LONG).show();
                        break;
                    default:
                        break;
                    }
                }
            }
        }
    }

    /**
     * Mirrors cache service events in the list: status changes redraw it, a finished cache load
     * for either cache file re-runs the sync, deletions of items in this playlist show a toast,
     * and errors show their message.
     */
    public class AudioCacheServiceReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            String action = intent.getAction();
            if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.STATUS_CHANGE".equals(action))
            {
                RecyclerView.Adapter adapter =
                        recyclerView.getAdapter();
                if (adapter != null)
                    adapter.notifyDataSetChanged();
            }
            else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.DOWNLOADED".equals(action)
                    || "com.mivorio.dev468896.app500418.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action))
            {
                String fromUri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
                if (fromUri != null && fromUri.length() > 0)
                {
                    if (playlist != null)
                    {
                        playlist.indexOfUri(fromUri);
                    }
                }
            }
            else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.DELETED".equals(action))
            {
                String s = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
                if (s != null && s.length() > 0)
                {
                    if (playlist != null)
                    {
                        int index = playlist.indexOfUri(s);
                        if (index != -1)
                        {
                            Toast.makeText(Podcast_1604905692_0308f97cf2.this, R.string.downloaded_file_deleted, Toast.LENGTH_LONG).show();
                        }
                    }
                }
            }
            else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.LOADED".equals(action))
            {
                String fileName =
                        intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FILENAME");
                // Reacts only to the shared cache file or this activity's own, the two names
                // chosen in cacheConnection.
                if (fileName != null && (fileName.equals("audio_cache.dat")
                        || fileName.equals("Podcast_1604905692_0308f97cf2_cache.dat")))
                {
                    cacheRefreshTask = new CacheSyncTask();
                    if (cacheRefreshTask != null)
                        cacheRefreshTask.execute();

                    RecyclerView.Adapter adapter =
                            recyclerView.getAdapter();
                    if (adapter != null)
                        adapter.notifyDataSetChanged();
                }
            }
            else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.CANCELLED".equals(action))
            {
            }
            else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.ERROR".equals(action))
            {
                String error =
                        intent.getStringExtra("com.mivorio.dev468896.app500418.extra.ERROR_MESSAGE");
                if (error != null && error.length() > 0)
                {
                    Toast.makeText(Podcast_1604905692_0308f97cf2.this, error,
                            Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    /**
     * Ignores every broadcast unless the service is playing this activity's playlist, so another
     * playlist's playback never touches this list or seek bar.
     */
    public class AudioServiceReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            String action = intent.getAction();
            boolean do_action = isPlayingPlaylist();
            if (!do_action)
                return;
            if ("com.mivorio.dev468896.app500418.broadcast.STATE_CHANGED".equals(action))
            {
                intent.getStringExtra("com.mivorio.dev468896.app500418.extra.STATE");
                intent.getIntExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 0);
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null)
                    adapter.notifyDataSetChanged();

            }
            else if ("com.mivorio.dev468896.app500418.broadcast.POSITION_CHANGED".equals(action))
            {
                // update the progress bar
                if (seekBar != null)
                {
                    // The seek bar and label follow the broadcast position; a missing extra counts
                    // as 0.
                    int position =
                            intent.getIntExtra("com.mivorio.dev468896.app500418.extra.SEEK_POSITION",
                                    0);
                    seekBar.setProgress(position);

                    if (currentTimeView == null)
                        currentTimeView = (TextView)findViewById(R.id.time_current);

                    if (currentTimeView != null)
                        currentTimeView.setText(FormatUtils.formatMilliseconds(position));
                }
            }
            else if ("com.mivorio.dev468896.app500418.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action))
            {
            }
            else if ("com.mivorio.dev468896.app500418.broadcast.TRACK_CHANGED".equals(action))
            {
            }
            else if ("com.mivorio.dev468896.app500418.broadcast.ERROR".equals(action))
            {
                // A playback error replaces the track title, and setTrackTitle stores it so it
                // survives recreation.
                String error =
                        intent.getStringExtra("com.mivorio.dev468896.app500418.extra.ERROR_MESSAGE");
                if (error != null)
                {
                    setTrackTitle(error);
                }
            }
        }
    }

    // Brings the cache entries of the playlist in line with the files and the player state
    final class CacheSyncTask extends AsyncTask
    {
        /**
         * Runs on a background thread with raw types; doInBackground returns a Boolean that
         * onPostExecute unboxes.
         */
        public CacheSyncTask()
        {
        }

        @Override
        protected final Object doInBackground(Object[] params)
        {
            final AudioCacheService cache = audioCacheService;
            boolean atLeastOneChange = false;

            // The activity's fields are read once here, so later changes on the main thread do not
            // reach this background pass.
            final Playlist playlist = Podcast_1604905692_0308f97cf2.this.playlist;
            final AudioService audioService = Podcast_1604905692_0308f97cf2.this.audioService;
            Playlist currentPlaylist = playlist;
            // Needs both a playlist and the cache; otherwise it reports no change.
            if (currentPlaylist != null && cache != null)
            {
                boolean isStorageReady = StorageUtils.isStorageAvailable();
                boolean isDownloadAllowed = StorageUtils.isStreamAllowed();
                // With a service, statuses are also aligned with playback; without one, only the
                // downloaded flags are checked against the files.
                if (audioService != null)
                {
                    // isPlaying means the service holds this playlist; otherwise ai is
                    // AudioItem.empty(), so no row counts as current.
                    boolean isPlaying = playlist.isSamePlaylist(audioService.getPlaylist());
                    AudioItem ai = isPlaying ? audioService.getCurrentItem() : AudioItem.empty();
                    int count = playlist.size();
                    for (int r = 0; r < count && !isCancelled(); ++r)
                    {
                        AudioItem item = playlist.getItem(r);
                        if (item == null)
                            continue;
                        String p = item.uri;
                        boolean isCurrent = item.isSameAs(ai);
                        if (cache.contains(p))
                        {
                            CacheItem cacheItem = cache.getCacheItem(p);
                            // A downloaded entry whose file is gone, or whose storage is
                            // unavailable, loses its downloaded flag.
                            if (cacheItem.downloaded)
                            {
                                if (!(isStorageReady && cachedFileExists(cache, cacheItem.fileName)))
                                {
                                    cache.setDownloaded(p, false);
                                    atLeastOneChange = true;
                                }
                            }
                            else if (cacheItem.status == CacheItem.CacheStatus.DOWNLOADED)
                            {
                                if (isStorageReady && cachedFileExists(cache, cacheItem.fileName))
                                    cache.setDownloaded(p, true);
                                else
                                    cache.setStatus(p,
                                            CacheItem.CacheStatus.NONE);
                                atLeastOneChange = true;
                            }
                            // The status is read from the cacheItem fetched above, before this
                            // pass's changes.
                            CacheItem.CacheStatus st = cacheItem.status;
                            // A queued remote, non-live item is downloaded again when
                            // StorageUtils.isStreamAllowed allows it; this does not count as a
                            // change.
                            if (isDownloadAllowed && st == CacheItem.CacheStatus.QUEUED)
                            {
                                if (item.isRemote() && !item.type.isLiveStream())
                                    cache.download(item.uri, false);
                            }
                            else if ((st == CacheItem.CacheStatus.PLAYING
                                    || st == CacheItem.CacheStatus.STREAMING)
                                    && (!isPlaying || !isCurrent))
                            {
                                cache.setStatus(p,
                                        CacheItem.CacheStatus.STOPPED);
                                atLeastOneChange = true;
                            }
                        }
                        // The current row gets STREAMING or PLAYING while playing and PAUSED while
                        // paused; in any other state it is left unchanged.
                        if (isPlaying && isCurrent)
                        {
                            CacheItem.CacheStatus newStatus;
                            if (audioService.isPlaying())
                            {
                                if (audioService.isStreaming())
                                {
                                    newStatus = CacheItem.CacheStatus.STREAMING;
                                }
                                else
                                {
                                    newStatus = CacheItem.CacheStatus.PLAYING;
                                }
                            }
                            else
                            {
                                if (!audioService.isPaused())
                                    continue;
                                newStatus = CacheItem.CacheStatus.PAUSED;
                            }
                            cache.setStatus(p, newStatus);
                            atLeastOneChange = true;
                        }
                    }
                }
                else
                {
                    int count = playlist.size();
                    for (int r = 0; r < count && !isCancelled(); ++r)
                    {
                        AudioItem item = playlist.getItem(r);
                        if (item == null)
                            continue;
                        String p = item.uri;
                        if (cache.contains(p))
                        {
                            CacheItem cacheItem = cache.getCacheItem(p);
                            if (cacheItem.downloaded)
                            {
                                // Without a service only the downloaded flag is checked; rows with
                                // an intact file or without a DOWNLOADED status are skipped, and
                                // everything else counts as a change.
                                if (isStorageReady && cachedFileExists(cache, cacheItem.fileName))
                                    continue;
                                cache.setDownloaded(p, false);
                            }
                            else
                            {
                                if (cacheItem.status != CacheItem.CacheStatus.DOWNLOADED)
                                    continue;
                                if (isStorageReady && cachedFileExists(cache, cacheItem.fileName))
                                    cache.setDownloaded(p, true);
                                else
                                    cache.setStatus(p,
                                            CacheItem.CacheStatus.NONE);
                            }
                            atLeastOneChange = true;
                        }
                    }
                }
            }
            return atLeastOneChange;
        }

        @Override
        protected final void onCancelled()
        {
        }

        @Override
        protected final void onPostExecute(Object result)
        {
            // The list is redrawn only when the pass changed an entry and the task was not
            // cancelled.
            if (!isCancelled() && ((Boolean)result).booleanValue())
            {
                if (recyclerView != null)
                {
                    RecyclerView.Adapter adapter =
                            recyclerView.getAdapter();
                    if (adapter != null)
                        adapter.notifyDataSetChanged();
                }
            }
        }
    }
}
