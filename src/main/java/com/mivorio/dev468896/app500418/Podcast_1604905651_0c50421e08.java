/*
 * Shows a podcast episode list and connects it to a playback service and an audio cache service,
 * turning list taps, context-menu choices, toolbar items and buttons into direct service calls or
 * started Intents. The playlist is either built at once from resource arrays, or, when expandable,
 * loaded, expanded and saved by the playlist manager service, whose results come back as local
 * broadcasts that swap in the new playlist, hand it to playback and redraw the list. onStart binds
 * both services and registers four broadcast receivers; onStop saves the playlist, cancels the
 * background cache check, unbinds and unregisters them, so service-dependent paths must tolerate
 * null services. CacheRefreshTask runs off the UI thread to match cache records against files on
 * storage and the live playback state, then redraws the list if anything changed. Track info is
 * fetched by background tasks behind a progress dialog, and both the fetch and the finished info
 * survive recreation through the saved Bundle.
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

public class Podcast_1604905651_0c50421e08 extends MivorioActivity
    implements View.OnClickListener, PlaylistAdapter2.ContextMenuListener,
    PlaylistAdapter2.ItemClickListener
{
    /**
     * Name of the file the playlist manager saves the expandable playlist to and loads it from;
     * buildPlayIntent also puts it in the pending load intent handed to playback.
     */
    private static final String PLAYLIST_FILENAME = "Podcast_1604905651_0c50421e08_playlist.json";
    /**
     * Id given to every playlist this activity builds, and sent as the playlist id extra in play
     * intents built by buildPlayIntent.
     */
    private static final String PLAYLIST_KEY = "Podcast_1604905651_0c50421e08/podcast_playlist_113";

    /**
     * Managed dialog ids for showDialog: DIALOG_TRACK_INFO shows fetched details,
     * DIALOG_GET_TRACK_INFO is the progress dialog whose preparation starts the fetch.
     */
    private static final int DIALOG_TRACK_INFO = 2;
    private static final int DIALOG_GET_TRACK_INFO = 3;

    /**
     * REQUEST_RINGTONE to REQUEST_ALARM serve both as pendingRequestType values and as storage
     * permission request codes, so onRequestPermissionsResult can map a result straight back to
     * the chosen sound type.
     */
    private static final int REQUEST_RINGTONE = 1;
    private static final int REQUEST_NOTIFICATION = 2;
    private static final int REQUEST_ALARM = 3;
    /**
     * Activity result code for the system write-settings screen, kept distinct from 1 to 3 so
     * onActivityResult cannot confuse it with a permission request.
     */
    private static final int REQUEST_WRITE_SETTINGS = 50;

    /**
     * Sound type values sent to SetRingtoneService; getSoundTypeName accepts only these three and
     * throws for any other value.
     */
    private static final int RINGTONE_TYPE_RINGTONE = 1;
    private static final int RINGTONE_TYPE_NOTIFICATION = 2;
    private static final int RINGTONE_TYPE_ALARM = 4;

    /**
     * Bundle keys written in onSaveInstanceState and read back in onCreate when the activity is
     * recreated.
     */
    private static final String KEY_SHOWING_TRACK_INFO = "ShowingTrackInfo";
    private static final String KEY_LAST_BAD_HTML = "LastBad7Html";
    private static final String KEY_GETTING_TRACK_INFO = "GettingTrackInfo";
    private static final String TRACK_INFO_TITLE = "TrackInfoTitle";
    private static final String TRACK_INFO_ALBUM = "TrackInfoAlbum";
    private static final String TRACK_INFO_ARTIST = "TrackInfoArtist";
    private static final String TRACK_INFO_YEAR = "TrackInfoYear";
    private static final String TRACK_INFO_SHOUTCAST = "TrackInfoShoutcast";
    private static final String TRACK_INFO_DESCRIPTION = "TrackInfoDescription";
    private static final String TRACK_INFO_SCROLL_Y = "TrackInfoScrollY";
    private static final String STATUS_TEXT = "StatusText";
    private static final String START_PROGRESS_WHEN_READY = "StartProgressWhenActionReady";
    private static final String NEED_REFRESH_BUTTON = "NeedRefreshAction";
    private static final String PLAYLIST_IS_EXPANDABLE = "PlaylistIsExpandable";
    /**
     * Intent extra naming a track index to start playing once the service and playlist are both
     * ready; read only on a fresh start.
     */
    private static final String EXTRA_AUTOPLAY_INDEX = "AutoPlayTrack";
    private static final String EXTRA_NOTIFICATION = "fromNotification";

    /**
     * Playlist shown in the list; it is replaced by the service's own instance when both are the
     * same playlist, and by the manager's result on load or expansion.
     */
    private Playlist playlist;
    /**
     * Obtained through the WeakBinder when the audio service connects; it is set to null only in
     * onDestroy, so after onStop it can still refer to the unbound service.
     */
    private AudioService  audioService;
    private AudioServiceReceiver audioReceiver;
    private AudioCacheService cacheService;
    private AudioCacheServiceReceiver cacheReceiver;
    /**
     * cacheBound is true once connected; cacheBindRequested stops onStart from binding a second
     * time while a bind is still pending. onStop resets both.
     */
    private boolean cacheBound;
    private boolean cacheBindRequested;
    private SetRingtoneReceiver ringtoneReceiver;
    private PlaylistManagerReceiver playlistReceiver;
    private LocalBroadcastManager broadcastManager;
    /**
     * Latest cache refresh task; each startCacheRefresh replaces it with a new one, and onStop
     * cancels the one held here.
     */
    private CacheRefreshTask cacheTask;
    private CacheSnapshot cacheData;

    protected RecyclerView recyclerView;
    protected LinearLayoutManager layoutManager;

    /**
     * Static, so shared by every instance; when false the context menu offers no download entries.
     */
    private static boolean downloadEnabled = true;
    private static MivorioActivity.AdHelper adGate = new MivorioActivity.AdHelper();
    private static final String kInApp2 = "none";

    private int themeColor;
    private String statusText;
    private View trackInfoView;
    /**
     * Track info fields filled by the metadata or stream-server callbacks, read by onPrepareDialog
     * to fill the info dialog, and kept across recreation through the Bundle.
     */
    int trackInfoScrollY;
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Item whose info is being fetched; it is non-null only while a fetch is pending, so saving it
     * lets a recreated activity restart that fetch.
     */
    AudioItem trackInfoItem;
    TrackInfoTask trackInfoTask;
    /**
     * Uri for which stream-server info is skipped: isNotLastBadHtml returns false for it, and the
     * info dialog is then shown from an empty result.
     */
    volatile String lastBadHtml;
    private boolean playlistExpandable;
    /**
     * When true, track 0 starts playing as soon as the service connects or the list is next
     * updated; reset to false once acted upon.
     */
    private boolean startPlaybackPending;
    /**
     * Set when the activity is being kept across a configuration change, and cleared again in
     * onPause.
     */
    private boolean configChanging;
    /**
     * Present only while the menu has a refresh entry; startRefreshAnimation expands its action
     * view to show progress.
     */
    private MenuItem refreshMenuItem;
    /**
     * Records that a refresh animation was requested before the menu item existed, so
     * onCreateOptionsMenu can start it once the menu is built; it is also kept in the Bundle.
     */
    private boolean progressPending;
    /**
     * True when the playlist is expandable, which keeps the refresh entry in the options menu.
     */
    private boolean refreshPending;
    boolean showingTrackInfo;
    private SeekBar seekBar;
    private TextView currentTimeView;
    private TextView trackTitleView;
    /**
     * Passed to ActivityUtils.getActivityTitle to build the fallback share text when no track text
     * is available.
     */
    int playerIndex = -1;
    /**
     * Sound type and row waiting on a permission step; -1 in either means nothing is pending, and
     * both are reset once the request finishes, is declined or is cancelled.
     */
    private int pendingRequestType = -1;
    private int pendingTrackIndex = -1;
    private PlayerType playbackMode = PlayerType.STREAM;
    private Toast toast = null;
    private int defaultColor = -536870913;
    private int selectedColor = -536870913;
    /**
     * audioBound is true after connection; audioBindRequested stops a second bindService in
     * onStart while the first is still pending.
     */
    private boolean audioBound = false;
    private boolean audioBindRequested = false;
    /**
     * With these three flags false, the ringtone, notification and alarm menu groups do nothing
     * when selected.
     */
    private boolean ringtoneEnabled = false;
    private boolean notificationEnabled = false;
    private boolean alarmEnabled = false;
    /**
     * shareEnabled adds a Share entry to each row's context menu; showShareAction keeps the share
     * toolbar action and shows it as an icon.
     */
    private boolean shareEnabled = true;
    private boolean showShareAction = true;
    /**
     * Flipped on every blink tick, so the current time text alternates between shown and hidden.
     */
    private boolean blinkVisible = false;
    /**
     * Created with the activity, so it posts to the thread that created it; background callbacks
     * use it to remove and show dialogs there.
     */
    private final Handler mainHandler = new Handler();
    private int lastRotation = -1;
    /**
     * Track index from EXTRA_AUTOPLAY_INDEX, or -1 for none; it is consumed once, by
     * onServiceConnected or updateListView, whichever finds both playlist and service first.
     */
    private int autoPlayTrack = -1;

    private ServiceConnection audioConnection = new ServiceConnection()
    {
        @Override
        public final void onServiceConnected(ComponentName name, IBinder binder)
        {
            // The binder wraps a weak reference to the service, so get() can yield null; the null
            // checks below cover that.
            audioService = (AudioService) ((WeakBinder) binder).reference.get();
            audioBound = true;
            // Without a playlist yet, as while an expandable playlist is loading, the service is
            // left as is and PlaylistManagerReceiver hands the playlist over later.
            if (playlist != null && audioService != null)
            {
                Playlist servicePlaylist = audioService.getPlaylist();
                if (servicePlaylist != null && servicePlaylist.size() != 0)
                {
                    // When the service already plays this same playlist, the activity takes the
                    // service's instance so that the current index and state shown match what is
                    // playing; a different playlist on the service is left untouched.
                    if (playlist.isSamePlaylist(servicePlaylist))
                    {
                        playlist = servicePlaylist;
                        audioService.playerType = 2;
                        audioService.setAutoPlay(true);
                        PlaylistAdapter2 adapter = (PlaylistAdapter2) recyclerView.getAdapter();
                        if (adapter != null)
                        {
                            adapter.setPlaylist(servicePlaylist);
                        }
                    }
                }
                else
                {
                    // The service had no playlist or an empty one, so it receives this activity's
                    // playlist.
                    audioService.setPlaylist(playlist);
                    audioService.playerType = 2;
                    audioService.setAutoPlay(true);
                }
                // Playback state is now known, so cache statuses can be matched to what the
                // service is doing.
                startCacheRefresh();
                // An autoplay index from the launching intent wins over startPlaybackPending; both
                // are cleared so playback starts only once.
                if (autoPlayTrack >= 0)
                {
                    playTrack(autoPlayTrack);
                    autoPlayTrack = -1;
                    startPlaybackPending = false;
                }
                else if (startPlaybackPending)
                {
                    playTrack(0);
                    startPlaybackPending = false;
                }
            }
            // Rebuilds the menu so goto_current_track can become visible now that the service is
            // reachable.
            supportInvalidateOptionsMenu();
        }

        @Override
        public final void onServiceDisconnected(ComponentName name)
        {
            audioBound = false;
        }
    };

    private ServiceConnection cacheConnection = new ServiceConnection()
    {
        @Override
        public final void onServiceConnected(ComponentName name, IBinder binder)
        {
            cacheService = (AudioCacheService) ((WeakBinder) binder).reference.get();
            cacheBound = true;
            // Folds the shared audio_cache.dat records into the service and then points it at this
            // activity's own cache file; onStart repeats these two calls when the service is
            // already bound.
            cacheService.mergeAndDelete("audio_cache.dat");
            cacheService.setCurrentFile("Podcast_1604905651_0c50421e08_cache.dat");
            if (audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()))
            {
                audioService.setAutoPlay(true);
            }
            // The adapter exists only after updateListView has run; if it does not exist yet,
            // updateListView passes cacheService when it creates the adapter.
            PlaylistAdapter2 adapter = (PlaylistAdapter2) recyclerView.getAdapter();
            if (adapter != null)
            {
                adapter.setCache(cacheService);
            }
            startCacheRefresh();
        }

        @Override
        public final void onServiceDisconnected(ComponentName name)
        {
            // Drops the cache from the adapter so rows stop reading status from a service that is
            // gone.
            cacheBound = false;
            cacheData = null;
            PlaylistAdapter2 adapter = (PlaylistAdapter2) recyclerView.getAdapter();
            if (adapter != null)
            {
                adapter.setCache((CacheSnapshot) null);
            }
        }
    };

    // Toggles the visibility of the current time text
    private BlinkTimer blinkTimer = new BlinkTimer(new Runnable()
    {
        @Override
        public final void run()
        {
            if (currentTimeView != null)
            {
                // With blinkVisible starting false, the first tick hides the time text and sets
                // the flag, the second shows it and clears the flag, and so on.
                if (blinkVisible)
                {
                    currentTimeView.setVisibility(View.VISIBLE);
                }
                else
                {
                    currentTimeView.setVisibility(View.INVISIBLE);
                }
                blinkVisible = !blinkVisible;
            }
        }
    });

    /**
     * Copies the service position into the seek bar and time text, then reschedules itself one
     * second later only while the service is playing, so it stops by itself on pause or stop.
     */
    private Runnable progressUpdater = new Runnable()
    {
        @Override
        public final void run()
        {
            if (audioService != null && seekBar != null)
            {
                int position = audioService.getPosition();
                // A position of -1 means there is no playback position, so the time text is reset
                // to 0:00.
                if (position != -1)
                {
                    seekBar.setProgress(position);
                    setCurrentTimeText(FormatUtils.formatMilliseconds(position));
                }
                else
                {
                    seekBar.setProgress(position);
                    setCurrentTimeText("0:00");
                }
                if (audioService.isPlaying())
                {
                    seekBar.postDelayed(this, 1000L);
                }
            }
        }
    };

    /**
     * Group id encodes the action and item id encodes the row position; onContextItemSelected
     * reads both back. Without a bound cache service, only the Share entry can appear.
     */
    @Override
    public final void onCreateItemContextMenu(ContextMenu menu, int pos)
    {
        if (playlist != null && playlist.isValidIndex(pos))
        {
            AudioItem item = playlist.getItem(pos);
            if (item != null)
            {
                menu.setHeaderTitle(item.title);
            }
            else
            {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }

            if (cacheService != null)
            {
                boolean isCurrent;

                // Remote, non-live items not yet in the cache get the download and stream entries;
                // local, cached or live items fall to the else branch, which uses the playlist's
                // own state.
                if (item != null && item.isRemote() && !item.isLiveStream() &&
                    !cacheService.isCached(item.uri))
                {
                    if (downloadEnabled)
                    {
                        String fromUri = item.uri;
                        CacheItem.CacheStatus status;
                        // Download is offered unless the item is queued, downloading, downloaded
                        // or playing. For example, a STREAMING item gets Download but not Download
                        // and Play, because the check at the next condition excludes STREAMING.
                        boolean isDownloadable = cacheService != null &&
                            (status = cacheService.getStatus(fromUri)) != CacheItem.CacheStatus.QUEUED &&
                            status != CacheItem.CacheStatus.DOWNLOADING &&
                            status != CacheItem.CacheStatus.DOWNLOADED &&
                            status != CacheItem.CacheStatus.PLAYING;
                        if (isDownloadable)
                        {
                            if (cacheService.getStatus(item.uri) != CacheItem.CacheStatus.STREAMING)
                            {
                                menu.add(11, pos, 0, R.string.audio_context_menu_download_and_play);
                            }
                            menu.add(12, pos, 0, R.string.audio_context_menu_download);
                        }
                    }
                    String downloadingUri = item.uri;
                    boolean isDownloading = cacheService != null &&
                        cacheService.getStatus(downloadingUri) == CacheItem.CacheStatus.DOWNLOADING;
                    if (isDownloading)
                    {
                        menu.add(13, pos, 0, R.string.audio_context_menu_cancel_download);
                    }

                    String streamingFromUri = item.uri;
                    CacheItem.CacheStatus streamingStatus;
                    // Stream is offered unless the item is already streaming, downloading,
                    // downloaded or playing, so a QUEUED item can still be streamed.
                    boolean isStreamable = cacheService != null &&
                        (streamingStatus = cacheService.getStatus(streamingFromUri)) != CacheItem.CacheStatus.STREAMING &&
                        streamingStatus != CacheItem.CacheStatus.DOWNLOADING &&
                        streamingStatus != CacheItem.CacheStatus.DOWNLOADED &&
                        streamingStatus != CacheItem.CacheStatus.PLAYING;
                    if (isStreamable)
                    {
                        menu.add(14, pos, 0, R.string.audio_context_menu_stream);
                    }

                    // Current means the service holds this same playlist and this row is its
                    // current index.
                    isCurrent = audioService != null && playlist.isSamePlaylist(audioService.getPlaylist()) &&
                        playlist.isCurrentIndex(pos);

                    if (isCurrent && audioService.isPlaying())
                    {
                        menu.add(16, pos, 0, R.string.audio_context_menu_pause);
                    }

                    // Stop is offered for the current track while playing or paused; Rewind needs
                    // a service position above zero, or, for other rows, a position stored in the
                    // cache.
                    if (isCurrent && (audioService.isPlaying() || audioService.isPaused()))
                    {
                        menu.add(17, pos, 0, R.string.audio_context_menu_stop);
                        if (audioService != null && audioService.getPosition() > 0)
                        {
                            menu.add(18, pos, 0, R.string.audio_context_menu_rewind);
                        }
                    }
                    else if (cacheService.getPosition(item.uri) > 0)
                    {
                        menu.add(18, pos, 0, R.string.audio_context_menu_rewind);
                    }
                }
                else
                {
                    isCurrent = audioService != null && playlist.isSamePlaylist(audioService.getPlaylist()) &&
                        playlist.isCurrentIndex(pos);
                    // This branch reads the playback state from the playlist, not from the
                    // service, to decide which entries to add.
                    AudioService.PlaybackState playbackState = playlist.state;

                    // Play is offered for every row except the current one while it is already
                    // Playing.
                    if (!isCurrent || playbackState != AudioService.PlaybackState.Playing)
                    {
                        menu.add(15, pos, 0, R.string.audio_context_menu_play);
                    }

                    if (isCurrent)
                    {
                        if (playbackState == AudioService.PlaybackState.Playing ||
                            playbackState == AudioService.PlaybackState.Preparing)
                        {
                            menu.add(16, pos, 0, R.string.audio_context_menu_pause);
                        }
                        if (playbackState != AudioService.PlaybackState.Stopped)
                        {
                            menu.add(17, pos, 0, R.string.audio_context_menu_stop);
                        }
                        if (audioService != null && audioService.getPosition() > 0)
                        {
                            menu.add(18, pos, 0, R.string.audio_context_menu_rewind);
                        }
                    }
                    else if (cacheService.getPosition(item.uri) > 0)
                    {
                        menu.add(18, pos, 0, R.string.audio_context_menu_rewind);
                    }

                    // Delete appears only when the item's file is in the cache.
                    if (item != null && cacheService.isCached(item.uri))
                    {
                        menu.add(19, pos, 0, R.string.audio_context_menu_delete);
                    }
                }
            }

            if (shareEnabled)
            {
                menu.add(4, pos, 0, R.string.audio_context_menu_share);
            }
        }
    }

    @Override
    protected final void applyColors(int color, int secondaryColor)
    {
        // A color of -1 leaves the previous theme color in place.
        if (color != -1)
        {
            themeColor = color;
        }
    }

    @Override
    protected final boolean isAdEnabled()
    {
        return adGate.isEnabled(this, kInApp2);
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
        return "Podcast";
    }

    @Override
    public final void onItemClick(int index)
    {
        // A negative index has no row and is ignored.
        if (index < 0)
            return;

        // CLEAR_TOP brings back an episode screen already in the task instead of stacking another;
        // the intent carries only the index, so the playlist is passed through the manager's
        // static setter first.
        final Intent intent = new Intent(this, Podcast_1604905651_0c50421e08_Episode.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("TRACK_INDEX", index);

        Podcast_1604905651_0c50421e08_PlaylistManager.setCurrentPlaylist(playlist);

        // The launch is wrapped in an IntentLauncher and handed to AdLoader.showInterstitial
        // rather than started directly.
        AdLoader.showInterstitial(this, new IntentLauncher(this, intent));
    }

    @Override
    protected final String getActivityTitle()
    {
        return getString(R.string.Podcast_1604905651_0c50421e08_activity_title);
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
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Back from the write-settings screen: if the permission is now granted, the pending
        // request continues to the storage-permission step; otherwise it is dropped.
        if (requestCode == REQUEST_WRITE_SETTINGS)
        {
            if (canWriteSettings())
            {
                if ((pendingRequestType != -1) && (pendingTrackIndex != -1))
                {
                    setSoundWithPermission(pendingRequestType, pendingTrackIndex);
                }
            }
            else
            {
                pendingRequestType = -1;
                pendingTrackIndex = -1;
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
            if (v.getId() == R.id.play)
            {
                // Play hands this playlist to the service and starts it at the playlist's current
                // index, or index 0 when there is no playlist.
                if (audioService != null)
                {
                    audioService.setPlaylist(playlist);
                    audioService.playerType = 2;

                    Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                    intent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
                    intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
                    startService(intent);

                    String label = getEventName();
                    String action = getString(R.string.Podcast_1604905651_0c50421e08_activity_title);
                }
            }
            else if (v.getId() == R.id.pause)
            {
                if (audioService != null)
                {
                    startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
                }
            }
            else if (v.getId() == R.id.stop)
            {
                if (audioService != null)
                {
                    startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                }
            }
            else if (v.getId() == R.id.prev)
            {
                // Previous and Next go to the service only when it holds this playlist; otherwise
                // only the local current index moves and the list is redrawn, and nothing plays.
                if (isPlaylistPlaying())
                {
                    startService(new Intent(audioService.getPreviousAction(), null, this, audioService.getClass()));
                }
                else if (playlist != null)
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
            else if (v.getId() == R.id.next)
            {
                if (isPlaylistPlaying())
                {
                    startService(new Intent(audioService.getNextAction(), null, this, audioService.getClass()));
                }
                else if (playlist != null)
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
            else if (v.getId() == R.id.indicator_shuffle)
            {
                if (getPlayOrder() == Playlist.ShuffleMode.SEQUENTIAL)
                {
                    Playlist.ShuffleMode order = Playlist.ShuffleMode.SHUFFLE;
                    String msg = getString(R.string.audio_shuffle_is_on);
                }
                else
                {
                    Playlist.ShuffleMode order = Playlist.ShuffleMode.SEQUENTIAL;
                    String msg = getString(R.string.audio_shuffle_is_off);
                }
            }
            else if (v.getId() == R.id.indicator_repeat)
            {
                // The switch starts from a local OFF value, so each tap selects ONE_TRACK and
                // shows the repeating-current-song message.
                Playlist.RepeatMode repeatMode = Playlist.RepeatMode.OFF;
                switch (repeatMode)
                {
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

    /**
     * The item id carries the row position set in onCreateItemContextMenu, and -1 has no row, so it
     * goes to the superclass. Every group handled here returns true, whether or not its action
     * ran.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item)
    {
        int pos = item.getItemId();
        if (pos != -1)
        {
            switch (item.getGroupId())
            {
                // Groups 1 to 3 act only when their enable flag is set. With write-settings access
                // they go on to the storage-permission step; without it they first explain and
                // offer the system settings screen.
                case 1: // Set Ringtone
                    if (ringtoneEnabled)
                    {
                        if (canWriteSettings())
                        {
                            setSoundWithPermission(REQUEST_RINGTONE, pos);
                        } else
                        {
                            requestWriteSettingsPermission(REQUEST_RINGTONE, pos);
                        }
                    }
                    break;

                case 2: // Set Notification
                    if (notificationEnabled)
                    {
                        if (canWriteSettings())
                        {
                            setSoundWithPermission(REQUEST_NOTIFICATION, pos);
                        }
                        else
                        {
                            requestWriteSettingsPermission(REQUEST_NOTIFICATION, pos);
                        }
                    }
                    break;

                case 3: // Set Alarm
                    if (alarmEnabled)
                    {
                        if (canWriteSettings())
                        {
                            setSoundWithPermission(REQUEST_ALARM, pos);
                        }
                        else
                        {
                            requestWriteSettingsPermission(REQUEST_ALARM, pos);
                        }
                    }
                    break;

                case 4: // Share
                    if (shareEnabled)
                    {
                        Intent intent = null;
                        if (playlist != null)
                        {
                            AudioItem audioItem = playlist.getItem(pos);
                            if (audioItem != null)
                            {
                                // The share text is built from the row's item and falls back to
                                // the activity title when it comes back empty.
                                String msg = buildNowPlayingText(audioItem);
                                if (msg.length() == 0)
                                {
                                    msg = getString(R.string.listening_to, ActivityUtils.getActivityTitle(this, playerIndex));
                                }
                                intent = new Intent(Intent.ACTION_SEND);
                                intent.setType("text/plain");
                                intent.putExtra(Intent.EXTRA_TEXT, msg);
                            }
                            else
                            {
                                Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                            }
                        }
                        else
                        {
                            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                        }

                        if (intent != null)
                        {
                            startActivity(intent);
                        }
                    }
                    break;

                case 11: // Download and Play
                {
                    Playlist playlist = this.playlist;
                    if (playlist != null)
                    {
                        AudioItem audioItem = playlist.getItem(pos);
                        if (audioItem != null && audioItem.isRemote() && !audioItem.type.isLiveStream())
                        {
                            // A fresh request code per download keeps each PendingIntent distinct;
                            // with flags 0, getService would otherwise return an earlier matching
                            // PendingIntent unchanged, together with its old extras.
                            int requestCode = RequestCodes.next();
                            PendingIntent pendingIntent =
                                buildPlayPendingIntent(this, playlist, pos, audioItem.title, requestCode);
                            if (pendingIntent != null)
                            {
                                // When bound, the cache service is called directly; otherwise the
                                // same request goes out as a started Intent carrying the uri, the
                                // autoplay flag and the pending play intent.
                                if (cacheService != null)
                                {
                                    cacheService.download(audioItem.uri, false, true, pendingIntent);
                                }
                                else
                                {
                                    // Without a bound cache service, ask the service to download through an Intent
                                    Intent downloadIntent =
                                        new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD", null,
                                            getApplicationContext(), AudioCacheService.class);
                                    downloadIntent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", audioItem.uri);
                                    downloadIntent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY", true);
                                    downloadIntent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY_INTENT", pendingIntent);
                                    startService(downloadIntent);
                                }

                                String label = getEventName();
                                String action = getString(R.string.Podcast_1604905651_0c50421e08_activity_title);
                            }
                            else
                            {
                                Toast.makeText(this,
                                    R.string.error_unable_to_start_audio_service,
                                    Toast.LENGTH_LONG).show();
                            }
                        }
                    }
                }
                    break;

                case 12: // Download
                {
                    Playlist playlist = this.playlist;
                    if (playlist != null)
                    {
                        AudioItem audioItem = playlist.getItem(pos);
                        if (audioItem != null && audioItem.isRemote() && !audioItem.type.isLiveStream())
                        {
                            if (cacheService != null)
                            {
                                cacheService.download(audioItem.uri, false);
                            }
                            else
                            {
                                // Without a bound cache service, ask the service to download through an Intent
                                Intent downloadIntent =
                                    new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD", null,
                                        getApplicationContext(), AudioCacheService.class);
                                downloadIntent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", audioItem.uri);
                                downloadIntent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY", false);
                                startService(downloadIntent);
                            }
                        }
                    }
                }
                    break;

                case 13: // Cancel Download
                {
                    Playlist playlist = this.playlist;
                    if (playlist != null && cacheService != null)
                    {
                        AudioItem audioItem = playlist.getItem(pos);
                        if (audioItem != null)
                        {
                            // Cancelling needs a bound cache service; without one this choice does
                            // nothing.
                            cacheService.cancelDownload(audioItem.uri);
                        }
                    }
                }
                    break;

                // Stream and Play share playTrack, which resumes from the position stored in the
                // cache when there is one.
                case 14: // Stream
                case 15: // Play
                {
                    playTrack(pos);

                    String label = getEventName();
                    String action = getString(R.string.Podcast_1604905651_0c50421e08_activity_title);
                }
                    break;

                case 16: // Pause
                {
                    Playlist playlist = this.playlist;
                    // Pause is sent only when this row is the service's current track in this same
                    // playlist; any other row does nothing.
                    boolean needToPause = audioService != null && playlist != null &&
                        playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(pos);
                    if (needToPause)
                    {
                        audioService.playerType = 2;
                        audioService.setAutoPlay(true);
                        startService(new Intent(audioService.getPauseAction(), null,
                            this, audioService.getClass()));
                    }
                }
                    break;

                case 17: // Stop
                {
                    Playlist playlist = this.playlist;
                    // Stop follows the same rule as Pause: only the current row of the playlist
                    // the service holds.
                    boolean needToStop = audioService != null && playlist != null &&
                        playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(pos);
                    if (needToStop)
                    {
                        audioService.playerType = 2;
                        audioService.setAutoPlay(true);
                        startService(new Intent(audioService.getStopAction(), null,
                            this, audioService.getClass()));
                    }
                }
                    break;

                case 18: // Rewind
                {
                    // For the current track the service seeks to 0 and the stored position is
                    // reset; for any other row only the stored position is reset, so the next
                    // playTrack sends 0 as its seek value. Both paths require a bound audio
                    // service.
                    boolean needsUpdate = false;
                    Playlist playlist = this.playlist;
                    if (audioService != null && playlist != null)
                    {
                        boolean needToRewind = playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(pos);
                        if (needToRewind)
                        {
                            audioService.playerType = 2;
                            audioService.setAutoPlay(true);
                            audioService.seekTo(0);
                            if (cacheService != null)
                            {
                                cacheService.setPosition(playlist.getUri(pos),
                                    0);
                            }
                            needsUpdate = true;
                        }
                        else if (cacheService != null)
                        {
                            cacheService.setPosition(playlist.getUri(pos),
                                0);
                            needsUpdate = true;
                        }
                        if (needsUpdate)
                        {
                            RecyclerView.Adapter adapter = recyclerView.getAdapter();
                            if (adapter != null)
                            {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                }
                    break;
                // Deletion goes straight to the cache service when bound, otherwise through a
                // started Intent with the uri.
                case 19: // Delete cache
                    if (playlist != null)
                    {
                        AudioItem audioItem = playlist.getItem(pos);
                        if (audioItem != null)
                        {
                            if (cacheService == null)
                            {
                                Intent deleteIntent =
                                    new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DELETE", null,
                                        getApplicationContext(), AudioCacheService.class);
                                deleteIntent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", audioItem.uri);
                                startService(deleteIntent);
                            }
                            else
                            {
                                cacheService.delete(audioItem.uri);
                            }
                        }
                    }
                    break;

                // Stores the item and shows the progress dialog; onPrepareDialog for that dialog
                // starts the actual fetch from trackInfoItem.
                case 6: // Track info
                    if (playlist != null)
                    {
                        AudioItem audioItem = playlist.getItem(pos);
                        if (audioItem != null)
                        {
                            trackInfoItem = audioItem;
                            showDialog(DIALOG_GET_TRACK_INFO);
                        }
                    }
                    break;

                default:
                    // Group ids not listed here belong to the superclass menu.
                    return super.onContextItemSelected(item);
            }
            return true;
        }
        return super.onContextItemSelected(item);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // All service and manager broadcasts this activity listens to are local, registered
        // through this manager in onStart.
        broadcastManager = LocalBroadcastManager.getInstance(this);

        setActivityTitle(R.string.Podcast_1604905651_0c50421e08_activity_title);

        // Get a reference to the RecyclerView in our layout
        recyclerView = (RecyclerView) findViewById(R.id.recycler);
        // Row changes do not change the RecyclerView's own size, so it skips relayout of itself on
        // adapter updates.
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        boolean showingTrackInfoState = false;
        if (savedInstanceState != null)
        {
            showingTrackInfo = savedInstanceState.getBoolean(KEY_SHOWING_TRACK_INFO);
            lastBadHtml = savedInstanceState.getString(KEY_LAST_BAD_HTML);
            trackInfoItem = (AudioItem) savedInstanceState.getParcelable(KEY_GETTING_TRACK_INFO);
            // trackInfoItem is saved only while a fetch is pending, so a non-null value means a
            // fetch was in progress when the state was saved.
            showingTrackInfoState = trackInfoItem != null;
            trackInfoTitle = savedInstanceState.getString(TRACK_INFO_TITLE);
            trackInfoAlbum = savedInstanceState.getString(TRACK_INFO_ALBUM);
            trackInfoArtist = savedInstanceState.getString(TRACK_INFO_ARTIST);
            trackInfoYear = savedInstanceState.getString(TRACK_INFO_YEAR);
            trackInfoShoutcast = savedInstanceState.getString(TRACK_INFO_SHOUTCAST);
            trackInfoDescription = savedInstanceState.getString(TRACK_INFO_DESCRIPTION);
            trackInfoScrollY = savedInstanceState.getInt(TRACK_INFO_SCROLL_Y, 0);
            statusText = savedInstanceState.getString(STATUS_TEXT);
            // Restores the title or error text last shown in the track title view.
            if (statusText != null)
            {
                setTrackTitle(statusText);
            }
            progressPending = savedInstanceState.getBoolean(START_PROGRESS_WHEN_READY);
            refreshPending = savedInstanceState.getBoolean(NEED_REFRESH_BUTTON);
            playlistExpandable = savedInstanceState.getBoolean(PLAYLIST_IS_EXPANDABLE);
        }

        Intent intent = getIntent();
        // Launch extras are read only on a fresh start, so a recreated activity does not autoplay
        // again.
        if ((intent != null) && (savedInstanceState == null))
        {
            autoPlayTrack = intent.getIntExtra(EXTRA_AUTOPLAY_INDEX, -1);
            boolean pleaseContinue = intent.getBooleanExtra(EXTRA_NOTIFICATION, false);
        }

        startPlaybackPending = false;

        // When the playlist manager is not loading or expanding, an expandable playlist is loaded
        // from its saved file. A fixed playlist is built straight from the resource arrays and shown at
        // once.
        if (!Podcast_1604905651_0c50421e08_PlaylistManager.isLoadingOrExpanding(this))
        {
            playlistExpandable = Playlist.isExpandable(this,
                R.array.Podcast_1604905651_0c50421e08_track_types, R.array.Podcast_1604905651_0c50421e08_track_files);
            if (playlistExpandable)
            {
                refreshPending = true;
                // 86,400,000 ms is 24 hours. When the track info dialog is showing or being
                // fetched, 0 is passed instead.
                long maxAgeMillis = !showingTrackInfo && !showingTrackInfoState ? 86400000L : 0L;
                loadPlaylist(maxAgeMillis);
            }
            else
            {
                // A fixed playlist is built here from the four resource arrays, then shown at once
                // through updateListView, which also creates the adapter.
                Playlist.PlaylistExpander builder = new Playlist.PlaylistExpander(this);
                builder.id = PLAYLIST_KEY;
                Playlist.PlaylistExpander expander =
                    builder.addTracks(this,
                        R.array.Podcast_1604905651_0c50421e08_track_files,
                        R.array.Podcast_1604905651_0c50421e08_track_titles,
                        R.array.Podcast_1604905651_0c50421e08_track_descriptions,
                        R.array.Podcast_1604905651_0c50421e08_track_types);
                expander.source = Playlist.PlaylistSource.MANUAL;
                expander.shuffleMode = getPlayOrder();
                expander.repeatMode = Playlist.RepeatMode.OFF;
                expander.activityClassName = "com.mivorio.dev468896.app500418.Podcast_1604905651_0c50421e08_Episode";
                playlist = expander.build();
                updateListView();
            }
        }
        else
        {
            // The manager is already loading or expanding. Only a fresh start recomputes expandability; a
            // recreation keeps the flags from the bundle. An expansion still running resumes the
            // refresh animation.
            if (savedInstanceState == null)
            {
                playlistExpandable = Playlist.isExpandable(this,
                    R.array.Podcast_1604905651_0c50421e08_track_types, R.array.Podcast_1604905651_0c50421e08_track_files);
                refreshPending = playlistExpandable;
            }

            if (Podcast_1604905651_0c50421e08_PlaylistManager.isExpanding(this))
            {
                // An expansion already running resumes the refresh animation; if the menu is not
                // built yet, this only sets progressPending for onCreateOptionsMenu.
                startRefreshAnimation();
            }
        }

        // Hardware volume keys adjust the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        AdLoader.loadBanner(this, (LinearLayout) findViewById(R.id.contentAdLayout));

        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Display d = wm.getDefaultDisplay();
        if (d != null)
        {
            // Stores the display rotation at creation.
            lastRotation = d.getRotation();
        }
    }

    @Override
    protected Dialog onCreateDialog(int which)
    {
        switch(which)
        {
            case DIALOG_TRACK_INFO:
                LayoutInflater inflater = LayoutInflater.from(this);
                // The view is kept in trackInfoView so onPrepareDialog can fill it and
                // onSaveInstanceState can read its scroll position.
                trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
                return new AlertDialog.Builder(this)
                        .setCancelable(true)
                        .setView(trackInfoView)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
                               {
                                   @Override
                                   public void onClick(DialogInterface dialog, int which)
                                   {
                                       // OK and cancel both clear showingTrackInfo, so the next
                                       // save records the dialog as closed.
                                       showingTrackInfo = false;
                                   }
                               })
                        .setOnCancelListener(new DialogInterface.OnCancelListener()
                               {
                                   @Override
                                   public void onCancel(DialogInterface dialog)
                                   {
                                       showingTrackInfo = false;
                                   }
                               })
                        .create();

            case DIALOG_GET_TRACK_INFO:
                ProgressDialog progressDialog = new ProgressDialog(this);
                progressDialog.setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                // Cancelling the progress dialog interrupts the fetch, clears trackInfoItem so it
                // is not saved, and removes the dialog so the next showDialog creates a fresh one;
                // with no task running, cancel leaves this state as is.
                progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener()
                {
                    @Override
                    public void onCancel(DialogInterface dialog)
                    {
                        if (trackInfoTask != null)
                        {
                            trackInfoTask.cancel(true);
                            trackInfoTask = null;
                            trackInfoItem = null;
                            removeDialog(DIALOG_GET_TRACK_INFO);
                        }
                    }
                });
                return progressDialog;

            default:
                break;
        }

        return super.onCreateDialog(which);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.podcast_list_options_menu, menu);

        // The share action is shown in the toolbar as an icon when enabled, and removed from the
        // menu otherwise.
        if (showShareAction)
        {
            MenuItem menuItem = menu.findItem(R.id.share);
            if (menuItem != null)
            {
                menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

                if (menuItem != null)
                {
                    menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    menuItem.setIcon(R.drawable.ic_share_black_24dp);
                }
            }
        }
        else
        {
            menu.removeItem(R.id.share);
        }

        // The refresh entry exists only for expandable playlists; a refresh requested before the
        // menu existed is started now that its item can be found.
        if (refreshPending)
        {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (progressPending)
            {
                startRefreshAnimation();
            }
        }
        else
        {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }

        // Hands the inflater and menu to the superclass's createOptionsMenu and returns its
        // result.
        return super.createOptionsMenu(inflater, menu);
    }

    @Override
    public void onDestroy()
    {
        // Stops any track info fetch still running and drops the references the activity holds.
        if (trackInfoTask != null)
        {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }

        trackInfoItem = null;
        audioService = null;

        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        boolean handled = false;

        switch (item.getItemId())
        {
            case R.id.goto_current_track:
                // Opens the episode screen for the playing track only when the service holds this
                // same playlist and a current index is set; every other case shows a
                // no-current-track toast.
                if (playlist != null && audioService != null)
                {
                    boolean isPlaying = playlist.isSamePlaylist(audioService.getPlaylist());
                    int trackIndex = playlist.getCurrentIndex();
                    if (isPlaying && trackIndex != -1)
                    {
                        Intent intent = new Intent(this, Podcast_1604905651_0c50421e08_Episode.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.putExtra("TRACK_INDEX", trackIndex);

                        Podcast_1604905651_0c50421e08_PlaylistManager.setCurrentPlaylist(playlist);
                        startActivity(intent);
                        handled = true;
                        break;
                    }
                }
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                handled = true;
                break;

            case R.id.refresh:
                // The scroll position is saved first so updateListView can restore it when the
                // refreshed playlist arrives.
                saveScrollPosition();
                expandPlaylist();
                String label = getEventName();
                String action = getString(R.string.Podcast_1604905651_0c50421e08_activity_title);
                handled = true;
                break;

            // Menu repeat choices apply without a toast, since the message passed is null; they
            // are handled only when a playlist exists.
            case R.id.repeat_mode_all:
                if (playlist != null)
                {
                    setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
                    handled = true;
                }
                break;

            case R.id.repeat_mode_single:
                if (playlist != null)
                {
                    setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
                    handled = true;
                }
                break;

            case R.id.repeat_mode_off:
                if (playlist != null)
                {
                    setRepeatMode(Playlist.RepeatMode.OFF, null);
                    handled = true;
                }
                break;

            // Shuffle entries leave handled false, so the superclass receives them.
            case R.id.shuffle_mode_on:
            {
                Playlist.ShuffleMode shuffleMode = Playlist.ShuffleMode.SHUFFLE;
                handled = false;
            }
                break;

            case R.id.shuffle_mode_off:
            {
                Playlist.ShuffleMode shuffleMode = Playlist.ShuffleMode.SEQUENTIAL;
                handled = false;
            }
                break;

            case R.id.stop:
                if (audioService != null)
                {
                    startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                }
                handled = true;
                break;

            // Share prefers the service's now-playing text plus the current track's uri; otherwise
            // it builds text from the playlist's current item; an empty result falls back to the
            // activity title.
            case R.id.share:
            {
                String msg = "";
                if (audioService != null && audioService.isPrepared())
                {
                    String nowPlaying = audioService.getNowPlayingText();
                    if ((nowPlaying != null) &&
                        (nowPlaying.length() > 0) &&
                        !nowPlaying.equals(getString(R.string.no_track)))
                    {
                        msg = getString(R.string.listening_to, nowPlaying);
                    }

                    AudioItem currentTrack = audioService.getCurrentItem();
                    if (currentTrack != null)
                    {
                        if (msg.length() > 0)
                        {
                            msg = msg + " ";
                        }
                        msg = msg + currentTrack.uri;
                    }
                }
                else if (playlist != null && playlist.getCurrentIndex() != -1)
                {
                    msg = buildNowPlayingText(playlist.getCurrentItem());
                }

                if (msg.length() == 0)
                {
                    msg = getString(R.string.listening_to, ActivityUtils.getActivityTitle(this, playerIndex));
                }

                Intent sendIntent = new Intent("android.intent.action.SEND");
                sendIntent.setType("text/plain");
                sendIntent.putExtra("android.intent.extra.TEXT", msg);
                startActivity(sendIntent);

                handled = true;
            }
            break;

            case R.id.preferences:
            {
                final Intent intent = new Intent(this, PodcastPreferences.class);
                startActivity(intent);

                handled = true;
            }
            break;

            default:
                break;
        }

        // Items not handled above go to the superclass.
        return handled || super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause()
    {
        super.onPause();

        // Stores the first fully visible row in preferences so the list can return to it later.
        saveScrollPosition();

        configChanging = false;
    }

    @Override
    protected void onPrepareDialog(int which, Dialog dialog)
    {
        super.onPrepareDialog(which, dialog);

        switch (which)
        {
            case DIALOG_TRACK_INFO:
                // Does nothing unless the info dialog is meant to be showing and its view has been
                // inflated.
                if (!showingTrackInfo || trackInfoView == null)
                    return;

                TextView titleView = (TextView) trackInfoView.findViewById(R.id.title_text);
                if (titleView != null)
                {
                    // A null or empty title shows the no-title text instead.
                    titleView.setText(((trackInfoTitle != null) && (trackInfoTitle.length() > 0)) ? trackInfoTitle : getString(R.string.track_has_no_title));
                }

                View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
                View artistLine = trackInfoView.findViewById(R.id.artist_line);
                TextView artistView = (TextView) trackInfoView.findViewById(R.id.artist_text);
                // Each section below follows one rule: a non-empty value shows its heading,
                // divider line and text; a null or empty value hides all three with GONE, so no
                // gap is left.
                if (trackInfoArtist != null && trackInfoArtist.length() > 0)
                {
                    if (artistHeading != null)
                        artistHeading.setVisibility(View.VISIBLE);
                    if (artistLine != null)
                        artistLine.setVisibility(View.VISIBLE);
                    if (artistView != null)
                    {
                        artistView.setText(trackInfoArtist);
                        artistView.setVisibility(View.VISIBLE);
                    }
                }
                else
                {
                    if (artistHeading != null)
                        artistHeading.setVisibility(View.GONE);
                    if (artistLine != null)
                        artistLine.setVisibility(View.GONE);
                    if (artistView != null)
                        artistView.setVisibility(View.GONE);
                }

                View albumHeading = trackInfoView.findViewById(R.id.album_heading);
                View albumLine = trackInfoView.findViewById(R.id.album_line);
                TextView albumView = (TextView) trackInfoView.findViewById(R.id.album_text);
                if (trackInfoAlbum != null && trackInfoAlbum.length() > 0)
                {
                    if (albumHeading != null)
                        albumHeading.setVisibility(View.VISIBLE);
                    if (albumLine != null)
                        albumLine.setVisibility(View.VISIBLE);
                    if (albumView != null)
                    {
                        albumView.setText(trackInfoAlbum);
                        albumView.setVisibility(View.VISIBLE);
                    }
                }
                else
                {
                    if (albumHeading != null)
                        albumHeading.setVisibility(View.GONE);
                    if (albumLine != null)
                        albumLine.setVisibility(View.GONE);
                    if (albumView != null)
                        albumView.setVisibility(View.GONE);
                }

                View yearHeading = trackInfoView.findViewById(R.id.year_heading);
                View yearLine = trackInfoView.findViewById(R.id.year_line);
                TextView yearView = (TextView) trackInfoView.findViewById(R.id.year_text);
                if (trackInfoYear != null && trackInfoYear.length() > 0)
                {
                    if (yearHeading != null)
                        yearHeading.setVisibility(View.VISIBLE);
                    if (yearLine != null)
                        yearLine.setVisibility(View.VISIBLE);
                    if (yearView != null)
                    {
                        yearView.setText(trackInfoYear);
                        yearView.setVisibility(View.VISIBLE);
                    }
                }
                else
                {
                    if (yearHeading != null)
                        yearHeading.setVisibility(View.GONE);
                    if (yearLine != null)
                        yearLine.setVisibility(View.GONE);
                    if (yearView != null)
                        yearView.setVisibility(View.GONE);
                }

                View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
                View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
                TextView shoutcastView = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0)
                {
                    if (shoutcastHeading != null)
                        shoutcastHeading.setVisibility(View.VISIBLE);
                    if (shoutcastLine != null)
                        shoutcastLine.setVisibility(View.VISIBLE);
                    if (shoutcastView != null)
                    {
                        shoutcastView.setText(trackInfoShoutcast);
                        shoutcastView.setVisibility(View.VISIBLE);
                    }
                }
                else
                {
                    if (shoutcastHeading != null)
                        shoutcastHeading.setVisibility(View.GONE);
                    if (shoutcastLine != null)
                        shoutcastLine.setVisibility(View.GONE);
                    if (shoutcastView != null)
                        shoutcastView.setVisibility(View.GONE);
                }

                View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
                View descriptionLine = trackInfoView.findViewById(R.id.description_line);
                TextView descriptionView = (TextView) trackInfoView.findViewById(R.id.description_text);
                if (trackInfoDescription != null && trackInfoDescription.length() > 0)
                {
                    if (descriptionHeading != null)
                        descriptionHeading.setVisibility(View.VISIBLE);
                    if (descriptionLine != null)
                        descriptionLine.setVisibility(View.VISIBLE);
                    if (descriptionView != null)
                    {
                        descriptionView.setText(trackInfoDescription);
                        descriptionView.setVisibility(View.VISIBLE);
                        final ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                        if (scrollView != null)
                        {
                            // Posted rather than called directly, so the saved scroll offset is
                            // applied after the description just set has had a chance to be laid
                            // out.
                            scrollView.post(new Runnable()
                            {
                                @Override
                                public void run()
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
                    if (descriptionView != null)
                        descriptionView.setVisibility(View.GONE);
                }
                break;

            case DIALOG_GET_TRACK_INFO:
                // Each time the progress dialog is prepared, a fetch starts from trackInfoItem:
                // live streams query the stream address, assets and other files read embedded
                // metadata. Without an item, as after a cancel, the dialog is simply removed.
                final AudioItem item = trackInfoItem;
                if (item != null)
                {
                    if (item.type.isLiveStream())
                    {
                        // Live streams get their info from the stream server
                        if (isNotLastBadHtml(item.uri))
                        {
                            trackInfoItem = item;
                            Downloader.DownloadListener2 downloadListener = new Downloader.DownloadListener2()
                            {
                                @Override
                                public void onDownloadComplete(DownloadResult result)
                                {
                                    // The download result goes to showTrackInfo, which swaps the
                                    // dialogs on mainHandler.
                                    showTrackInfo(item, result);
                                }
                            };
                            Downloader shoutcastInfoTask = new Downloader(downloadListener);
                            trackInfoTask = shoutcastInfoTask;
                            shoutcastInfoTask.execute(new String[]{item.uri});
                        }
                        else
                        {
                            showTrackInfo(item, DownloadResult.empty());
                        }
                    }
                    else
                    {
                        // Otherwise read the file's metadata
                        trackInfoItem = item;
                        MetadataListener metadataListener = new MetadataListener()
                        {
                            @Override
                            public void onMetadataLoaded(TrackInfo info)
                            {
                                // A null or empty metadata title falls back to the item title;
                                // missing artist, album and year become empty strings, so
                                // onPrepareDialog hides those sections, and the stream section is
                                // always empty for files.
                                trackInfoTitle = (info.title != null && info.title.length() > 0) ? info.title : item.title;
                                trackInfoShoutcast = "";
                                trackInfoArtist = info.artist != null ? info.artist : "";
                                trackInfoAlbum = info.album != null ? info.album : "";
                                trackInfoYear = info.year != null ? info.year : "";
                                trackInfoDescription = item.description;
                                trackInfoScrollY = 0;

                                // Clearing the task and item marks the fetch as finished, so
                                // onSaveInstanceState stops saving it.
                                trackInfoTask = null;
                                trackInfoItem = null;

                                showingTrackInfo = true;

                                if (mainHandler != null)
                                {
                                    // The dialog swap is posted through mainHandler so it runs on
                                    // the thread that created the activity, whatever thread
                                    // delivered the metadata.
                                    mainHandler.post(new Runnable()
                                    {
                                        @Override
                                        public void run()
                                        {
                                            removeDialog(DIALOG_GET_TRACK_INFO);
                                            showDialog(DIALOG_TRACK_INFO);
                                        }
                                    });
                                }
                            }
                        };

                        if (item.isAsset())
                        {
                            AssetInfoTask assetInfoTask =
                                new AssetInfoTask(metadataListener);
                            trackInfoTask = assetInfoTask;
                            try
                            {
                                String trackUri = item.uri;
                                String folder = playlist != null ? playlist.folder : null;
                                // Asset paths are resolved under the playlist folder: a folder
                                // "audio" and uri "ep1.mp3" give "audio/ep1.mp3"; a null or empty
                                // folder uses the uri as it is.
                                String path = folder != null && !"".equals(folder) ? folder + "/" + trackUri : trackUri;

                                assetInfoTask.execute(new AssetFileDescriptor[]{getAssets().openFd(path)});
                            }
                            catch (IOException e)
                            {
                                e.printStackTrace();
                                trackInfoTask = null;
                                trackInfoItem = null;
                                if (mainHandler != null)
                                {
                                    mainHandler.post(new Runnable()
                                    {
                                        @Override
                                        public void run()
                                        {
                                            removeDialog(DIALOG_GET_TRACK_INFO);
                                        }
                                    });
                                }
                            }
                        }
                        else
                        {
                            MetadataLoadTask metadataLoadTask = new MetadataLoadTask(metadataListener);
                            trackInfoTask = metadataLoadTask;
                            metadataLoadTask.execute(new String[]{item.uri});
                        }
                    }
                }
                else
                {
                    if (mainHandler != null)
                    {
                        mainHandler.post(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                removeDialog(DIALOG_GET_TRACK_INFO);
                            }
                        });
                    }
                }
                break;

            default:
                break;
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
        MenuItem menuItem = menu.findItem(R.id.goto_current_track);
        if (menuItem != null)
        {
            // Go to current track is visible only when the service holds this same playlist and it
            // has a current index.
            boolean visible = this.playlist != null &&
                audioService != null &&
                this.playlist.isSamePlaylist(audioService.getPlaylist()) == true &&
                this.playlist.getCurrentIndex() != -1;
            menuItem.setVisible(visible);
        }

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // Request codes equal the pending sound types, so a grant sets the matching sound for
        // pendingTrackIndex.
        switch (requestCode) {
            case REQUEST_RINGTONE: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 &&
                    grantResults[0] == PackageManager.PERMISSION_GRANTED)
                {
                    setRingtone(pendingTrackIndex, RINGTONE_TYPE_RINGTONE);
                }
                break;
            }
            case REQUEST_NOTIFICATION: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 &&
                    grantResults[0] == PackageManager.PERMISSION_GRANTED)
                {
                    setRingtone(pendingTrackIndex, RINGTONE_TYPE_NOTIFICATION);
                }
                break;
            }
            case REQUEST_ALARM: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 &&
                    grantResults[0] == PackageManager.PERMISSION_GRANTED)
                {
                    setRingtone(pendingTrackIndex, RINGTONE_TYPE_ALARM);
                }
                break;
            }

            default: {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        }

        // Pending state is cleared after every result, granted or not, including codes handed to
        // the superclass.
        pendingRequestType = -1;
        pendingTrackIndex = -1;
    }

    @Override
    protected void onRestart()
    {
        super.onRestart();

        // On return to an expandable playlist, the manager's saved status decides: EXPANDED runs a
        // new expansion, SAVED reloads the file if it is no older than 24 hours, and other
        // statuses do nothing.
        if (playlistExpandable)
        {
            AdLoader.reset();

            PlaylistStatus status = Podcast_1604905651_0c50421e08_PlaylistManager.readStatus(this);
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
    protected void onRestoreInstanceState(Bundle outState)
    {
        super.onRestoreInstanceState(outState);
    }

    @Override
    public void onResume()
    {
        super.onResume();
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance()
    {
        // Marks that the activity is being kept across a configuration change; onPause clears it
        // again.
        configChanging = true;

        return super.onRetainCustomNonConfigurationInstance();
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        // Saved only while a fetch is pending, so preparing the progress dialog after recreation
        // can restart the fetch from this item.
        if (trackInfoItem != null)
        {
            outState.putParcelable(KEY_GETTING_TRACK_INFO, trackInfoItem);
        }

        outState.putString(KEY_LAST_BAD_HTML, lastBadHtml);

        outState.putBoolean(KEY_SHOWING_TRACK_INFO, showingTrackInfo);
        // The scroll offset is read from the live dialog only while it is showing; otherwise the
        // last stored trackInfoScrollY is not written.
        if (showingTrackInfo && (trackInfoView != null))
        {
            View scrollView = trackInfoView.findViewById(R.id.scrollview);
            if (scrollView != null)
            {
                trackInfoScrollY = scrollView.getScrollY();
                outState.putInt(TRACK_INFO_SCROLL_Y, trackInfoScrollY);
            }
        }

        outState.putString(TRACK_INFO_TITLE, trackInfoTitle);
        outState.putString(TRACK_INFO_ALBUM, trackInfoAlbum);
        outState.putString(TRACK_INFO_ARTIST, trackInfoArtist);
        outState.putString(TRACK_INFO_YEAR, trackInfoYear);
        outState.putString(TRACK_INFO_SHOUTCAST, trackInfoShoutcast);
        outState.putString(TRACK_INFO_DESCRIPTION, trackInfoDescription);

        outState.putBoolean(START_PROGRESS_WHEN_READY, progressPending);
        outState.putBoolean(NEED_REFRESH_BUTTON, refreshPending);

        outState.putBoolean(PLAYLIST_IS_EXPANDABLE, playlistExpandable);

        outState.putString(STATUS_TEXT, statusText);
    }

    @Override
    public void onStart()
    {
        super.onStart();

        // Reads the player type setting each time the screen becomes visible.
        playbackMode = PodcastPreferences.getPlayerType(this);

        // The bind is requested only once until onStop resets the flags; onServiceConnected then
        // reconciles the playlists.
        if (!audioBound && !audioBindRequested)
        {
            audioBindRequested = true;
            final Intent intent = new Intent("com.mivorio.dev468896.app500418.audio.action.START", null,
                this, AudioService.class);
            intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
            bindService(intent, audioConnection, BIND_AUTO_CREATE);
        }

        if (!cacheBound && !cacheBindRequested)
        {
            cacheBindRequested = true;
            final Intent intent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.START", null,
                getApplicationContext(), AudioCacheService.class);
            // Starting the cache service as well as binding to it keeps it running after unbind,
            // so downloads can continue while this screen is stopped.
            startService(intent);
            // BIND_AUTO_CREATE and BIND_NOT_FOREGROUND are distinct bits, so adding them gives the
            // same flags as OR-ing them.
            bindService(intent, cacheConnection, BIND_AUTO_CREATE + BIND_NOT_FOREGROUND);
        }
        else if (cacheBound && cacheService != null)
        {
            // Already bound, so the cache files are merged and selected again instead of waiting
            // for a new connection.
            cacheService.mergeAndDelete("audio_cache.dat");
            cacheService.setCurrentFile("Podcast_1604905651_0c50421e08_cache.dat");
        }

        // Each receiver is created and registered only when null; onStop unregisters it and sets
        // it back to null, keeping registrations paired.
        if (cacheReceiver == null)
        {
            IntentFilter filter = new IntentFilter("com.mivorio.dev468896.app500418.AudioCache.broadcast.DOWNLOADED");
            filter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.STATUS_CHANGE");
            filter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.ALREADY_IN_CACHE");
            filter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.DELETED");
            filter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.LOADED");
            filter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.CANCELLED");
            filter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            cacheReceiver = new AudioCacheServiceReceiver();
            if (cacheReceiver != null)
            {
                broadcastManager.registerReceiver(cacheReceiver, filter);
            }
        }

        if (audioReceiver == null)
        {
            IntentFilter filter = new IntentFilter("com.mivorio.dev468896.app500418.broadcast.STATE_CHANGED");
            filter.addAction("com.mivorio.dev468896.app500418.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.mivorio.dev468896.app500418.broadcast.POSITION_CHANGED");
            filter.addAction("com.mivorio.dev468896.app500418.broadcast.TRACK_CHANGED");
            filter.addAction("com.mivorio.dev468896.app500418.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            audioReceiver = new AudioServiceReceiver();
            if (audioReceiver != null)
            {
                broadcastManager.registerReceiver(audioReceiver, filter);
            }
        }

        if (ringtoneReceiver == null)
        {
            IntentFilter filter = new IntentFilter("com.mivorio.dev468896.app500418.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.mivorio.dev468896.app500418.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            ringtoneReceiver = new SetRingtoneReceiver();
            if (ringtoneReceiver != null)
            {
                broadcastManager.registerReceiver(ringtoneReceiver, filter);
            }
        }

        if (playlistReceiver == null)
        {
            IntentFilter filter = new IntentFilter("com.mivorio.dev468896.app500418.Podcast_1604905651_0c50421e08.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.mivorio.dev468896.app500418.Podcast_1604905651_0c50421e08.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.mivorio.dev468896.app500418.Podcast_1604905651_0c50421e08.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.mivorio.dev468896.app500418.Podcast_1604905651_0c50421e08.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.mivorio.dev468896.app500418.Podcast_1604905651_0c50421e08.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            playlistReceiver = new PlaylistManagerReceiver();
            if (playlistReceiver != null)
            {
                broadcastManager.registerReceiver(playlistReceiver, filter);
            }
        }
    }

    @Override
    public void onStop()
    {
        super.onStop();

        // An expandable playlist is saved on stop, unless the manager is already saving or
        // expanding it.
        if (playlistExpandable &&
            !Podcast_1604905651_0c50421e08_PlaylistManager.isSavingOrExpanding(this))
        {
            savePlaylist();
        }
        // The refresh task is cancelled before the services are released, so its loop stops at its
        // next cancellation check.
        if (cacheTask != null)
        {
            cacheTask.cancel(true);
            cacheTask = null;
        }
        if (audioBound)
        {
            unbindService(audioConnection);
            audioBound = false;
            audioBindRequested = false;
        }
        // The adapter drops its cache before the service is released and unbound.
        PlaylistAdapter2 adapter = (PlaylistAdapter2) recyclerView.getAdapter();
        if (adapter != null)
        {
            adapter.setCache((CacheSnapshot) null);
        }
        AudioCacheService.release(this, cacheService);
        if (cacheBound)
        {
            unbindService(cacheConnection);
            cacheBound = false;
            cacheBindRequested = false;
            cacheService = null;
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
        // Views are forgotten so setTrackTitle looks the title view up again after a restart.
        trackTitleView = null;
        seekBar = null;

        // Collapses the refresh progress and clears progressPending.
        stopRefreshAnimation();
    }

    @Override
    protected void onUserLeaveHint()
    {
    }

    private void playTrack(int track)
    {
        if (playlist != null)
        {
            // The current index moves even when the track cannot be played below.
            playlist.setCurrentIndex(track);
        }

        AudioItem item = null;
        PlaylistAdapter2 adapter = (PlaylistAdapter2) recyclerView.getAdapter();
        if (adapter != null)
        {
            // The item comes from the adapter, so without an adapter nothing plays.
            item = adapter.getItem(track);
        }

        if (item != null)
        {
            if (audioService != null)
            {
                audioService.setPlaylist(playlist);
                audioService.playerType = 2;
                audioService.setAutoPlay(true);

                Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                intent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", track);

                if (cacheService != null)
                {
                    // A stored position of 0 or more is sent as the seek value, so playback
                    // resumes where the item stopped; a negative value adds no seek.
                    int resumeSeconds = cacheService.getPosition(item.uri);
                    if (resumeSeconds >= 0)
                    {
                        intent.putExtra("com.mivorio.dev468896.app500418.extra.SEEK_TO", resumeSeconds);
                    }
                }

                startService(intent);

                trackTitleView = null;

                // After onStop audioBound is false while audioService can still refer to the
                // service, so this binds again.
                if (!audioBound)
                {
                    audioBindRequested = true;
                    bindService(intent, audioConnection, BIND_AUTO_CREATE);
                }
            }
        }
    }

    private void setSoundWithPermission(final int requestType, int trackIndex)
    {
        pendingRequestType = requestType;
        pendingTrackIndex = trackIndex;

        // Second permission stage: writing the sound file needs storage permission, requested with
        // pendingRequestType as the request code so the result maps back to the sound type.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
            != PackageManager.PERMISSION_GRANTED)
        {
            // When the system says a rationale should be shown, the request waits behind a confirm
            // dialog; declining or cancelling clears the pending state.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE))
            {
                showConfirmDialog(getString(R.string.file_save_permission_request), new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        switch (which)
                        {
                            case DialogInterface.BUTTON_POSITIVE:
                                ActivityCompat.requestPermissions(Podcast_1604905651_0c50421e08.this,
                                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                    pendingRequestType);
                                break;

                            case DialogInterface.BUTTON_NEGATIVE:
                            default:
                                pendingRequestType = -1;
                                pendingTrackIndex = -1;
                                break;
                        }
                    }
                },
                    new DialogInterface.OnCancelListener()
                    {
                        @Override
                        public void onCancel(DialogInterface dialog)
                        {
                            pendingRequestType = -1;
                            pendingTrackIndex = -1;
                        }
                    });
            }
            else
            {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    pendingRequestType);
            }
        }
        else
        {
            // Permission already held, so the sound is set at once and the pending state cleared.
            switch (requestType)
            {
                case REQUEST_RINGTONE:
                    setRingtone(pendingTrackIndex, RINGTONE_TYPE_RINGTONE);
                    break;

                case REQUEST_NOTIFICATION:
                    setRingtone(pendingTrackIndex, RINGTONE_TYPE_NOTIFICATION);
                    break;

                case REQUEST_ALARM:
                    setRingtone(pendingTrackIndex, RINGTONE_TYPE_ALARM);
                    break;

                default:
                    break;
            }
            pendingRequestType = -1;
            pendingTrackIndex = -1;
        }
    }

    private void requestWriteSettingsPermission(final int requestType, int trackIndex)
    {
        pendingRequestType = requestType;
        pendingTrackIndex = trackIndex;

        // Explains the need first; OK opens the system write-settings screen for this package, and
        // the answer returns to onActivityResult with REQUEST_WRITE_SETTINGS.
        showConfirmDialog(getString(R.string.write_settings_permission_request),
            new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    switch (which)
                    {
                        case DialogInterface.BUTTON_POSITIVE:
                            Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                            intent.setData(Uri.parse("package:com.mivorio.dev468896.app500418"));
                            startActivityForResult(intent, REQUEST_WRITE_SETTINGS);
                            break;

                        case DialogInterface.BUTTON_NEGATIVE:
                        default:
                            pendingRequestType = -1;
                            pendingTrackIndex = -1;
                            break;
                    }
                }
            },
            new DialogInterface.OnCancelListener()
            {
                @Override
                public void onCancel(DialogInterface dialog)
                {
                    pendingRequestType = -1;
                    pendingTrackIndex = -1;
                }
            }
        );
    }

    private void showConfirmDialog(String message, DialogInterface.OnClickListener listener,
        DialogInterface.OnCancelListener cancelListener)
    {
        // One listener serves both buttons; it tells them apart by the which value it receives.
        new AlertDialog.Builder(this).setMessage(message).setPositiveButton(android.R.string.ok, listener).setNegativeButton(android.R.string.cancel, listener).setOnCancelListener(cancelListener).create().show();
    }

    private void setRingtone(int trackIndex, int ringtoneType)
    {
        // Checks run in order: mounted storage, a playlist, a valid row, not a live stream, then a
        // phone. Each failure shows its own toast and stops.
        if (hasExternalStorage())
        {
            if (playlist != null)
            {
                AudioItem audioItem =
                    playlist.isValidIndex(trackIndex) ? playlist.getItem(trackIndex) : null;
                if (audioItem != null)
                {
                    if (audioItem.type.isLiveStream())
                    {
                        String ringtoneName = getSoundTypeName(ringtoneType);
                        String message =
                            getString(R.string.unable_to_set_live_stream, ringtoneName);
                        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
                        return;
                    }
                    // Only the ringtone type needs a phone: on a device whose phone type is
                    // PHONE_TYPE_NONE, choosing type 2 proceeds, while choosing type 1 gets the
                    // no-phone toast.
                    if (hasCellularPhone() || ringtoneType != RINGTONE_TYPE_RINGTONE)
                    {
                        Intent intent = new Intent(this, SetRingtoneService.class);
                        intent.putExtra("com.mivorio.dev468896.app500418.SetRingtoneService.AUDIO_ITEM", audioItem);
                        intent.putExtra("com.mivorio.dev468896.app500418.SetRingtoneService.AUDIO_FOLDER", playlist.folder);
                        intent.putExtra("com.mivorio.dev468896.app500418.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
                        startService(intent);
                    }
                    else
                    {
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                    }
                }
                else
                {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                }
            }
            else
            {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        }
        else
        {
            String ringtoneName = getSoundTypeName(ringtoneType);
            String message =
                getString(R.string.unable_to_set_no_external_storage, ringtoneName);
            Toast.makeText(this, message, Toast.LENGTH_LONG).show();
            return;
        }
    }

    private String getSoundTypeName(int ringtoneType)
    {
        int stringRef = -1;

        switch (ringtoneType)
        {
            case RINGTONE_TYPE_RINGTONE:
                stringRef = R.string.ringtone;
                break;

            case RINGTONE_TYPE_NOTIFICATION:
                stringRef = R.string.notification_sound;
                break;

            case RINGTONE_TYPE_ALARM:
                stringRef = R.string.alarm_sound;
                break;

            default:
                // Callers pass only the three RINGTONE_TYPE constants; any other value reaches
                // this throw.
                throw new IllegalArgumentException("Invalid type: " + ringtoneType);
        }

        String ringtoneName = getString(stringRef);
        return ringtoneName;
    }

    private void savePlaylist()
    {
        Intent intent = new Intent("com.mivorio.dev468896.app500418.Podcast_1604905651_0c50421e08.PlaylistManager.action.SAVE",
            null, this, Podcast_1604905651_0c50421e08_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
        // The playlist is not carried in the intent; it is placed with setCurrentPlaylist before
        // the service is started.
        Podcast_1604905651_0c50421e08_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }

    private void loadPlaylist(long maxAgeMillis)
    {
        Intent intent = new Intent("com.mivorio.dev468896.app500418.Podcast_1604905651_0c50421e08.PlaylistManager.action.LOAD",
            null, this, Podcast_1604905651_0c50421e08_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
        // The age limit is passed in milliseconds. The outcome arrives as PLAYLIST_LOADED or
        // PLAYLIST_NOT_LOADED, and the latter starts an expansion in PlaylistManagerReceiver.
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
        startService(intent);
    }

    static PendingIntent buildPlayPendingIntent(Context context,
        Playlist playlist, int itemIndex, String title, int requestCode)
    {
        Intent intent = buildPlayIntent(context, playlist, itemIndex, title);
        // Flags 0 return any existing PendingIntent with an equal intent and the same request code
        // unchanged, so callers pass a fresh code from RequestCodes.next().
        PendingIntent pendingIntent = PendingIntent.getService(context, requestCode, intent, 0);
        return pendingIntent;
    }

    private static Intent buildPlayIntent(Context context, Playlist playlist,
        int itemIndex, String title)
    {
        Intent intent = new Intent("com.mivorio.dev468896.app500418.audio.action.PLAY", null,
            context, AudioService.class);
        intent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", itemIndex);
        intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
        // The playlist id is included only when a playlist is given; the title only when it is
        // non-empty.
        if (playlist != null)
        {
            intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYLIST_ID", playlist.id);
        }
        intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYLIST_MANAGER_PREFIX",
            Podcast_1604905651_0c50421e08_PlaylistManager.getActionPrefix());
        if ((title != null) && !title.isEmpty())
        {
            intent.putExtra("com.mivorio.dev468896.app500418.extra.TITLE", title);
        }

        // A pending load intent for the saved playlist file travels with the play intent, so
        // whoever receives it can have that playlist loaded.
        Intent loadIntent = Podcast_1604905651_0c50421e08_PlaylistManager.createLoadIntent
            (context, PLAYLIST_FILENAME);
        PendingIntent pendingLoadIntent =
            PendingIntent.getService(context, RequestCodes.next(), loadIntent, 0);

        intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYLIST_LOAD_INTENT", pendingLoadIntent);

        return intent;
    }

    /**
     * Builds share text: title, then album, artist and date in parentheses as available, then the
     * uri; e.g. title "Ep 5", album "Show", artist "Host" and a date give "Ep 5 (Show, Host,
     * <date>) uri". Without a title only the uri is used. The result is wrapped in the
     * listening_to string.
     */
    private String buildNowPlayingText(AudioItem track)
    {
        String nowPlayingText = "";
        if (track != null)
        {
            String trackTitle = track.title;
            if (trackTitle != null && trackTitle.length() > 0)
            {
                String trackAlbum = track.album;
                String trackArtist = track.artist;
                String trackYear = track.date;

                boolean hasAlbum = trackAlbum != null && trackAlbum.length() > 0;
                boolean hasArtist = trackArtist != null && trackArtist.length() > 0;
                boolean hasYear = trackYear != null && trackYear.length() > 0;

                if (hasAlbum || hasArtist || hasYear)
                {
                    trackTitle += " (";
                    if (hasAlbum)
                    {
                        trackTitle += trackAlbum;
                        if (hasArtist)
                        {
                            trackTitle += ", " + trackArtist;
                        }
                        if (hasYear)
                        {
                            // The stored date string is parsed and shown as a date with an
                            // abbreviated month.
                            Date trackDate = DateParser.parse(trackYear);
                            trackTitle += ", " +
                                DateUtils.formatDateTime(this, trackDate.getTime(),
                                    DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_MONTH);
                        }
                    }
                    else if (hasArtist)
                    {
                        trackTitle += trackArtist;
                        if (hasYear)
                        {
                            Date trackDate = DateParser.parse(trackYear);
                            trackTitle += ", " +
                                DateUtils.formatDateTime(this, trackDate.getTime(),
                                    DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_MONTH);
                        }
                    }
                    else if (hasYear)
                    {
                        Date trackDate = DateParser.parse(trackYear);
                        trackTitle += DateUtils.formatDateTime(this, trackDate.getTime(),
                            DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_MONTH);
                    }
                    trackTitle += ")";
                }

                // A space separates the text built so far from the uri.
                if (trackTitle.length() > 0)
                {
                    trackTitle += " ";
                }
                trackTitle += track.uri;

                nowPlayingText = trackTitle;
            }
            else
            {
                String trackPathname = track.uri;
                if (trackPathname != null && trackPathname.length() > 0)
                {
                    nowPlayingText = track.uri;
                }
            }
        }

        nowPlayingText =
            getString(R.string.listening_to, nowPlayingText);
        return nowPlayingText;
    }

    private void setRepeatMode(Playlist.RepeatMode repeatMode, String message)
    {
        if (audioService != null)
        {
            // The mode is applied to the service and to the playlist, then stored under
            // REPEAT_MODE in a shared preferences file with a synchronous commit.
            audioService.setRepeatMode(repeatMode);
        }
        if (playlist != null)
        {
            playlist.repeatMode = repeatMode;
        }
        SharedPreferences prefs = getSharedPreferences("com.mivorio.dev468896.app500418.SoundBoardActivity",
            Context.MODE_PRIVATE);
        if (prefs != null)
        {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null)
            {
                editor.putString("REPEAT_MODE", repeatMode.name());
                editor.commit();
            }
        }
        if (message != null && message.length() > 0)
        {
            // A single Toast is reused, so repeated taps replace its text instead of queuing new
            // toasts.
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
    }

    private static Playlist.RepeatMode getRepeatModeDefault()
    {
        // PlaylistManagerReceiver gives every newly loaded or expanded playlist this mode.
        return Playlist.RepeatMode.OFF;
    }

    private void showTrackInfo(final AudioItem item, final DownloadResult result)
    {
        // Fetch state is cleared at once, on whichever thread delivered the result; the dialog
        // work itself is posted to mainHandler.
        trackInfoTask = null;
        trackInfoItem = null;

        if (mainHandler != null)
        {
            mainHandler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    removeDialog(DIALOG_GET_TRACK_INFO);
                    setShoutcastInfo(item, result);
                    trackInfoScrollY = 0;

                    showingTrackInfo = true;
                    showDialog(DIALOG_TRACK_INFO);

                    isNotLastBadHtml(item.uri);
                }
            });
        }
    }

    private void setShoutcastInfo(AudioItem item, DownloadResult result)
    {
        String shoutcast;
        // A null result, or one that is the same object as DownloadResult.empty(), leaves only the
        // item title and an empty stream section.
        if (result != null && result != DownloadResult.empty())
        {
            String newLine = System.getProperty("line.separator");
            // A non-empty song title is placed under the item title after two line separators;
            // e.g. item "Radio" and song "Tune" give "Radio", a blank line, then "Tune".
            trackInfoTitle = (result.getSongTitle().length() > 0) ?
                item.title + newLine + newLine + result.getSongTitle() : item.title;
            // The stream section lists online or offline status (any non-zero online value counts
            // as online), current and unique listeners, peak and maximum listeners, and bitrate,
            // one per line.
            shoutcast =
                getString(result.online != 0 ? R.string.metadata_status_online : R.string.metadata_status_offline)
                    + newLine +
                    getString(R.string.metadata_current_listeners, result.currentListeners, result.uniqueListeners) +
                    newLine +
                    getString(R.string.metadata_peak_listeners, result.peakListeners) +
                    newLine +
                    getString(R.string.metadata_max_listeners, result.maxListeners) +
                    newLine +
                    getString(R.string.metadata_bitrate, result.bitrate);
        }
        else
        {
            trackInfoTitle = item.title;
            shoutcast = "";
        }

        trackInfoShoutcast = shoutcast;
        // Stream info has no artist, album or year, so those sections are hidden in the dialog.
        trackInfoArtist = "";
        trackInfoAlbum = "";
        trackInfoYear = "";
        trackInfoDescription = item.description;
    }

    private boolean isCachedFileAvailable(AudioCacheService cache, String path)
    {
        // Called from the refresh task off the UI thread; a null or empty name counts as not
        // available without touching the file system.
        return cache != null && path != null && path.length() > 0 &&
            new File(cache.getFilePath(path)).exists();
    }

    private boolean isNotLastBadHtml(String uri)
    {
        // A null uri yields false, so such an item is never queried.
        return uri != null && !uri.equals(lastBadHtml);
    }

    /**
     * Hands a new playlist to the service while keeping its current track. If the service holds
     * another playlist than the new one, nothing is handed over. Otherwise the playing item is
     * located in the new playlist and set as current before the handover.
     */
    private void adoptPlaylist(Playlist newPlaylist)
    {
        if (audioService != null && newPlaylist != null)
        {
            Playlist servicePlaylist = audioService.getPlaylist();
            if (servicePlaylist != null)
            {
                Playlist.prepare();
                if (!servicePlaylist.matches(playlist))
                {
                    if (!servicePlaylist.isSamePlaylist(newPlaylist))
                    {
                        return;
                    }
                    // The service's index is kept when the new playlist has the same item there;
                    // otherwise the item is searched by identity, then by uri. E.g. with index 3
                    // playing and one episode added at the top, the item is found at 4.
                    int trackIndex = servicePlaylist.getCurrentIndex();
                    if (trackIndex == -1 ||
                        !AudioItem.areSame(newPlaylist.getItem(trackIndex), audioService.getCurrentItem()))
                    {
                        AudioItem currentItem = audioService.getCurrentItem();
                        if (currentItem != null)
                        {
                            trackIndex = newPlaylist.indexOf(currentItem);
                            if (trackIndex == -1)
                            {
                                trackIndex = newPlaylist.indexOfUri(currentItem.uri);
                            }
                        }
                        else
                        {
                            trackIndex = -1;
                        }
                    }
                    if (newPlaylist.isValidIndex(trackIndex))
                    {
                        newPlaylist.setCurrentIndex(trackIndex);
                    }
                }
                // The new playlist takes the service's playback state so the list shows it
                // correctly.
                newPlaylist.state = audioService.getState();
            }
            audioService.setPlaylist(newPlaylist);
            audioService.playerType = 2;
        }
    }

    private void setTrackTitle(String text)
    {
        // Kept in statusText so it can be saved in the Bundle and shown again after recreation.
        statusText = text;
        if (trackTitleView == null)
        {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }
        if (trackTitleView != null)
        {
            trackTitleView.setText(text);
        }
    }

    private void setCurrentTimeText(String text)
    {
        if (currentTimeView == null)
        {
            currentTimeView = (TextView) findViewById(R.id.time_current);
        }
        if (currentTimeView != null)
        {
            currentTimeView.setText(text);
        }
    }

    private void startCacheRefresh()
    {
        // Each call starts a new task; a task already running keeps going, and onStop cancels only
        // the one held in cacheTask.
        cacheTask = new CacheRefreshTask();
        if (cacheTask != null)
        {
            cacheTask.execute();
        }
    }

    private void startRefreshAnimation()
    {
        boolean pending;
        // Before the menu exists, the request is kept in progressPending for onCreateOptionsMenu
        // to start.
        if (refreshMenuItem != null)
        {
            MenuItemCompat.expandActionView(refreshMenuItem);
            pending = false;
        }
        else
        {
            pending = true;
        }
        progressPending = pending;
    }

    private void stopRefreshAnimation()
    {
        if (refreshMenuItem != null)
        {
            MenuItemCompat.collapseActionView(refreshMenuItem);
        }
        progressPending = false;
    }

    private void expandPlaylist()
    {
        final Intent intent = new Intent("com.mivorio.dev468896.app500418.Podcast_1604905651_0c50421e08.PlaylistManager.action.EXPAND",
            null, getApplicationContext(), Podcast_1604905651_0c50421e08_PlaylistManager.class);

        // The manager's current playlist is set to one with this playlist's id and modes but no
        // tracks added here; the track resource arrays travel as ids in the intent.
        Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
        expander.id = PLAYLIST_KEY;
        expander.source = Playlist.PlaylistSource.MANUAL;
        expander.shuffleMode = getPlayOrder();
        expander.repeatMode = Playlist.RepeatMode.OFF;
        expander.activityClassName = "com.mivorio.dev468896.app500418.Podcast_1604905651_0c50421e08_Episode";

        Podcast_1604905651_0c50421e08_PlaylistManager.setCurrentPlaylist(expander.build());

        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILES_RES_ID", R.array.Podcast_1604905651_0c50421e08_track_files);
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.TITLES_RES_ID", R.array.Podcast_1604905651_0c50421e08_track_titles);
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Podcast_1604905651_0c50421e08_track_descriptions);
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Podcast_1604905651_0c50421e08_track_types);
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
        // The manager is asked to save after expanding, which is why PLAYLIST_EXPANDED handling
        // does not call savePlaylist itself.
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
        startService(intent);

        startRefreshAnimation();
    }

    private void updateListView()
    {
        if (recyclerView == null)
        {
            return;
        }
        // The adapter is created once, with this activity as context, context-menu listener and
        // click listener; later calls only swap in the playlist and, when bound, the cache.
        if (recyclerView.getAdapter() == null)
        {
            recyclerView.setAdapter(new PlaylistAdapter2(this, this, this, playlist, cacheService,
                R.layout.podcast_list_row_podcast_1604905651_0c50421e08));
        }
        else
        {
            PlaylistAdapter2 adapter = (PlaylistAdapter2) recyclerView.getAdapter();
            if (adapter != null)
            {
                adapter.setPlaylist(playlist);
                if (cacheService != null)
                {
                    adapter.setCache(cacheService);
                }
            }
        }
        restoreScrollPosition();
        if (playlist != null && audioService != null)
        {
            if (autoPlayTrack >= 0)
            {
                boolean isSamePlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
                // && binds tighter than ||, so this plays when the service is stopped, or when it
                // is paused on a different playlist; paused on this playlist, autoplay is skipped
                // but still cleared.
                if (audioService.isStopped() || audioService.isPaused() && !isSamePlaylist)
                {
                    playTrack(autoPlayTrack);
                }
                autoPlayTrack = -1;
            }
            else
            {
                if (!startPlaybackPending)
                {
                    return;
                }
                boolean isSamePlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
                if (audioService.isStopped() || audioService.isPaused() && !isSamePlaylist)
                {
                    playTrack(0);
                }
            }
            // Pending playback is cleared only when playlist and service were both available, so a
            // later call can still start it.
            startPlaybackPending = false;
        }
    }

    private Playlist.ShuffleMode getPlayOrder()
    {
        // Every caller receives SEQUENTIAL, the value this local starts with.
        Playlist.ShuffleMode order = Playlist.ShuffleMode.SEQUENTIAL;
        if (order == null)
        {
            if (playlist != null)
            {
                order = playlist.shuffleMode;
            }
            else if (audioService != null)
            {
                order = audioService.getShuffleMode();
            }
            else
            {
                order = Playlist.ShuffleMode.SEQUENTIAL;
            }
        }
        return order;
    }

    private void restoreScrollPosition()
    {
        SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
        if (prefs != null)
        {
            // Defaults to row 0 when no position was saved.
            int listIndex = prefs.getInt("listIndex", 0);
            if (layoutManager != null)
            {
                layoutManager.scrollToPosition(listIndex);
            }
        }
    }

    private void saveScrollPosition()
    {
        if (layoutManager != null)
        {
            // -1 means no row is fully visible, stored as 0 so restoring scrolls to the top.
            int firstVisible = layoutManager.findFirstCompletelyVisibleItemPosition();
            if (firstVisible == -1)
            {
                firstVisible = 0;
            }
            SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
            if (prefs != null)
            {
                SharedPreferences.Editor editor = prefs.edit();
                if (editor != null)
                {
                    editor.putInt("listIndex", firstVisible);
                    if (playlist != null)
                    {
                        // The playback state name and current track index are stored alongside the
                        // list position.
                        editor.putString("playerState", playlist.state.name());
                        editor.putInt("currentTrack", playlist.getCurrentIndex());
                    }
                    editor.commit();
                }
            }
        }
    }

    private boolean isPlaylistPlaying()
    {
        // True whenever the service holds this same playlist, whether it is actually playing,
        // paused or stopped.
        return audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
    }

    private static boolean hasExternalStorage()
    {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    private boolean canWriteSettings()
    {
        // Check if we can write to the system settings
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        {
            return Settings.System.canWrite(this);
        }

        return true;
    }

    private boolean hasCellularPhone()
    {
        boolean hasCellularPhone;

        TelephonyManager telMgr = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        // A missing TelephonyManager is treated as having a phone; only a reported PHONE_TYPE_NONE
        // counts as none.
        hasCellularPhone = (telMgr == null || telMgr.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);

        return hasCellularPhone;
    }

    private static String getEventName()
    {
        String event = "Podcast";
        // Yields "podcast_event".
        String label = event.toLowerCase() + "_event";
        return label;
    }

    public class SetRingtoneReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            final String action = intent.getAction();
            if ("com.mivorio.dev468896.app500418.SetRingtoneService.RINGTONE_SET".equals(action))
            {
            }
            else if ("com.mivorio.dev468896.app500418.SetRingtoneService.ERROR".equals(action))
            {
            }
        }
    }

    public class PlaylistManagerReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            String action = intent.getAction();
            if ("com.mivorio.dev468896.app500418.Podcast_1604905651_0c50421e08.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action))
            {
                // Decided before the playlist is replaced: playback is handed the new playlist
                // when the service had none or held the old one, even if adoptPlaylist returned
                // early.
                boolean needsRestart = audioService != null &&
                    (audioService.getPlaylist() == null || audioService.getPlaylist().isSamePlaylist(playlist));
                Playlist.RepeatMode repeatMode = getRepeatModeDefault();
                Playlist.ShuffleMode shuffleMode = getPlayOrder();
                Playlist newPlaylist = Podcast_1604905651_0c50421e08_PlaylistManager.getCurrentPlaylist();
                if (newPlaylist != null)
                {
                    // The loaded playlist gets the default repeat mode and current shuffle order,
                    // is reconciled with playback, shown, and saved back to its file.
                    playlist = newPlaylist;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;
                    adoptPlaylist(playlist);
                    updateListView();
                    savePlaylist();
                    if (needsRestart)
                    {
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 2;
                    }
                    supportInvalidateOptionsMenu();
                }
            }
            else if ("com.mivorio.dev468896.app500418.Podcast_1604905651_0c50421e08.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action))
            {
                // A playlist that could not be loaded is rebuilt by expanding it.
                expandPlaylist();
            }
            else if ("com.mivorio.dev468896.app500418.Podcast_1604905651_0c50421e08.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action))
            {
                // Same handover as for a loaded playlist, without saving here, and the refresh
                // animation stops afterwards.
                boolean needsRestart = audioService != null &&
                    (audioService.getPlaylist() == null || audioService.getPlaylist().isSamePlaylist(playlist));
                Playlist.RepeatMode repeatMode = getRepeatModeDefault();
                Playlist.ShuffleMode shuffleMode = getPlayOrder();
                Playlist newPlaylist = Podcast_1604905651_0c50421e08_PlaylistManager.getCurrentPlaylist();
                if (newPlaylist != null)
                {
                    playlist = newPlaylist;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;
                    adoptPlaylist(playlist);
                    updateListView();
                    if (needsRestart)
                    {
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 2;
                    }
                    supportInvalidateOptionsMenu();
                }

                stopRefreshAnimation();
            }
            else if ("com.mivorio.dev468896.app500418.Podcast_1604905651_0c50421e08.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action))
            {
            }
            else if ("com.mivorio.dev468896.app500418.Podcast_1604905651_0c50421e08.PlaylistManager.broadcast.ERROR".equals(action))
            {
                String statusString = intent.getStringExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.STATUS");
                if (statusString != null)
                {
                    // The status travels as an enum name; only ERROR_EXPANDING is acted on.
                    PlaylistStatus status = PlaylistStatus.valueOf(statusString);
                    switch (status)
                    {
                        case ERROR_EXPANDING:
                            stopRefreshAnimation();
                            // The feed could not be had: say so rather than leave the list empty.
                            Toast.makeText(Podcast_1604905651_0c50421e08.this, R.string.playback_error_no_playlist, Toast.LENGTH_LONG).show();
                            break;
                        default:
                            break;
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
            final String action = intent.getAction();
            if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.STATUS_CHANGE".equals(action))
            {
                // Any cache status change redraws every row so its status indicator is current.
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null)
                {
                    adapter.notifyDataSetChanged();
                }
            }
            else if (
                "com.mivorio.dev468896.app500418.AudioCache.broadcast.DOWNLOADED".equals(action) ||
                    "com.mivorio.dev468896.app500418.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action))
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
                String fromUri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
                if (fromUri != null && fromUri.length() > 0)
                {
                    if (playlist != null)
                    {
                        // The deletion toast appears only for uris belonging to this playlist.
                        int itemIndex = playlist.indexOfUri(fromUri);
                        if (itemIndex != -1)
                        {
                            Toast.makeText(Podcast_1604905651_0c50421e08.this, R.string.downloaded_file_deleted, Toast.LENGTH_LONG).show();
                        }
                    }
                }
            }
            else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.LOADED".equals(action))
            {
                String filename = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FILENAME");
                // Either cache file having loaded triggers a new reconciliation and a redraw.
                if (filename != null && (
                    filename.equals("audio_cache.dat") ||
                        filename.equals("Podcast_1604905651_0c50421e08_cache.dat")))
                {
                    startCacheRefresh();
                    RecyclerView.Adapter adapter = recyclerView.getAdapter();
                    if (adapter != null)
                    {
                        adapter.notifyDataSetChanged();
                    }
                }
            }
            else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.CANCELLED".equals(action))
            {
            }
            else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.ERROR".equals(action))
            {
                String errMessage = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.ERROR_MESSAGE");
                // Cache errors are shown only when they carry a non-empty message.
                if (errMessage != null && errMessage.length() > 0)
                {
                    Toast.makeText(Podcast_1604905651_0c50421e08.this, errMessage, Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    public class AudioServiceReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            final String action = intent.getAction();
            boolean isPlaylistPlaying = isPlaylistPlaying();
            // Playback broadcasts are ignored unless the service holds this same playlist.
            if (isPlaylistPlaying)
            {
                if ("com.mivorio.dev468896.app500418.broadcast.STATE_CHANGED".equals(action))
                {
                    String newStatus = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.STATE");
                    int playerType = intent.getIntExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 0);
                    RecyclerView.Adapter adapter = recyclerView.getAdapter();
                    if (adapter != null)
                    {
                        adapter.notifyDataSetChanged();
                    }
                }
                else if ("com.mivorio.dev468896.app500418.broadcast.POSITION_CHANGED".equals(action))
                {
                    // Position updates apply only while seekBar refers to a view.
                    if (seekBar != null)
                    {
                        int position = intent.getIntExtra("com.mivorio.dev468896.app500418.extra.SEEK_POSITION", 0);
                        seekBar.setProgress(position);
                        setCurrentTimeText(FormatUtils.formatMilliseconds(position));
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
                    String errMessage = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.ERROR_MESSAGE");
                    // Playback errors replace the track title text, which is then saved in
                    // statusText.
                    if (errMessage != null)
                    {
                        setTrackTitle(errMessage);
                    }
                }
            }
        }
    }

    /**
     * Runs off the UI thread and reads activity fields directly; each pass checks for cancellation
     * before every item and returns whether any cache record changed.
     */
    final class CacheRefreshTask extends AsyncTask<Void, Void, Boolean>
    {
        @Override
        protected final void onCancelled()
        {
        }

        @Override
        protected final Boolean doInBackground(Void... args)
        {
            // The services are copied into locals once, so onStop clearing the fields cannot swap
            // them mid-loop.
            final AudioCacheService cache = cacheService;
            final AudioService audioService = Podcast_1604905651_0c50421e08.this.audioService;
            Boolean changed = false;
            if (playlist != null && cache != null)
            {
                boolean isExternalStorageMounted = StorageUtils.isStorageAvailable();
                boolean isCacheEnabled = StorageUtils.isStreamAllowed();

                if (audioService != null)
                {
                    boolean isPlaylistPlaying = playlist.isSamePlaylist(audioService.getPlaylist());
                    // When another playlist is playing, an empty item is compared instead, so no
                    // row counts as now playing.
                    AudioItem nowPlayingItem = isPlaylistPlaying ? audioService.getCurrentItem() : AudioItem.empty();
                    int n = playlist.size();
                    for (int i = 0; i < n && !isCancelled(); i++)
                    {
                        AudioItem item = playlist.getItem(i);
                        if (item != null)
                        {
                            String pathname = item.uri;
                            boolean isNowPlaying = item.isSameAs(nowPlayingItem);
                            boolean isItemInCache = cache.contains(pathname);

                            if (isItemInCache)
                            {
                                CacheItem cacheItem = cache.getCacheItem(pathname);
                                // A record marked downloaded whose file is gone, or whose storage
                                // is not mounted, is marked not downloaded.
                                if (cacheItem.downloaded)
                                {
                                    boolean exists = isExternalStorageMounted &&
                                        isCachedFileAvailable(cache, cacheItem.fileName);
                                    if (!exists)
                                    {
                                        cache.setDownloaded(pathname, false);
                                        changed = true;
                                    }
                                }
                                else
                                {
                                    // A record with status DOWNLOADED but no downloaded flag gets
                                    // the flag when its file exists, or is reset to NONE when it
                                    // does not.
                                    if (cacheItem.status == CacheItem.CacheStatus.DOWNLOADED)
                                    {
                                        boolean exists = isExternalStorageMounted &&
                                            isCachedFileAvailable(cache, cacheItem.fileName);
                                        if (exists)
                                        {
                                            cache.setDownloaded(pathname, true);
                                        }
                                        else
                                        {
                                            cache.setStatus(pathname, CacheItem.CacheStatus.NONE);
                                        }
                                        changed = true;
                                    }
                                }

                                CacheItem.CacheStatus cacheStatus = cacheItem.status;

                                // Queued remote, non-live items start downloading only when
                                // StorageUtils.isStreamAllowed permits it.
                                if (isCacheEnabled && cacheStatus == CacheItem.CacheStatus.QUEUED)
                                {
                                    if (item.isRemote() && !item.type.isLiveStream())
                                    {
                                        // Download the file into the cache
                                        cache.download(item.uri, false);
                                    }
                                }
                                else if (
                                    (cacheStatus == CacheItem.CacheStatus.PLAYING) ||
                                        (cacheStatus == CacheItem.CacheStatus.STREAMING))
                                {
                                    // A PLAYING or STREAMING status on an item that is not the one
                                    // now playing is turned into STOPPED.
                                    if (!isPlaylistPlaying || !isNowPlaying)
                                    {
                                        cache.setStatus(pathname, CacheItem.CacheStatus.STOPPED);
                                        changed = true;
                                    }
                                }
                            }
                            if (isPlaylistPlaying)
                            {
                                // The item now playing gets STREAMING, PLAYING or PAUSED from the
                                // service state; in any other state it is skipped without counting
                                // a change.
                                if (isNowPlaying)
                                {
                                    if (audioService.isPlaying())
                                    {
                                        if (audioService.isStreaming())
                                        {
                                            cache.setStatus(pathname, CacheItem.CacheStatus.STREAMING);
                                        }
                                        else
                                        {
                                            cache.setStatus(pathname, CacheItem.CacheStatus.PLAYING);
                                        }
                                    }
                                    else if (audioService.isPaused())
                                    {
                                        cache.setStatus(pathname, CacheItem.CacheStatus.PAUSED);
                                    }
                                    else
                                    {
                                        continue;
                                    }
                                    changed = true;
                                }
                            }
                        }
                    }
                }
                else
                {
                    // Without a playback service only the file-existence checks run; play statuses
                    // are left unchanged.
                    int n = playlist.size();
                    for (int i = 0; i < n && !isCancelled(); i++)
                    {
                        AudioItem item = playlist.getItem(i);
                        if (item != null)
                        {
                            String pathname = item.uri;
                            boolean isItemInCache = cache.contains(pathname);
                            if (isItemInCache)
                            {
                                CacheItem cacheItem = cache.getCacheItem(pathname);
                                if (cacheItem.downloaded)
                                {
                                    boolean exists = isExternalStorageMounted &&
                                        isCachedFileAvailable(cache, cacheItem.fileName);
                                    if (!exists)
                                    {
                                        cache.setDownloaded(pathname, false);
                                        changed = true;
                                    }
                                }
                                else
                                {
                                    if (cacheItem.status == CacheItem.CacheStatus.DOWNLOADED)
                                    {
                                        boolean exists = isExternalStorageMounted &&
                                            isCachedFileAvailable(cache, cacheItem.fileName);
                                        if (exists)
                                        {
                                            cache.setDownloaded(pathname, true);
                                        }
                                        else
                                        {
                                            cache.setStatus(pathname, CacheItem.CacheStatus.NONE);
                                        }
                                        changed = true;
                                    }
                                }
                            }
                        }
                    }
                }
            }
            else if (playlist != null)
            {
                AudioCacheService service = cache;
            }
            return changed;
        }

        @Override
        protected final void onPostExecute(Boolean result)
        {
            // The list is redrawn only when something changed and the task was not cancelled.
            if (!isCancelled() && result)
            {
                if (recyclerView != null)
                {
                    RecyclerView.Adapter adapter = recyclerView.getAdapter();
                    if (adapter != null)
                    {
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        }
    }
}
