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

public class Podcast_1604924318_4e4679faae extends MivorioActivity implements View.OnClickListener,
        PlaylistAdapter2.ContextMenuListener, PlaylistAdapter2.ItemClickListener
{
    // Brings the cache state of the playlist's tracks in line with the files on disk and the player
    final class CacheSyncTask extends AsyncTask
    {
        public CacheSyncTask()
        {
        }

        /**
         * Runs off the UI thread and returns TRUE only when it changed at least one cache entry,
         * so the list is redrawn only then. With no playlist or no bound cache service it returns
         * FALSE and changes nothing. It checks isCancelled before each track, so a cancel from
         * onStop ends the loop between tracks, not in the middle of one.
         */
        @Override
        protected final Object doInBackground(Object aobj[])
        {
            final AudioCacheService cache = cacheService;
            final AudioService audioService = Podcast_1604924318_4e4679faae.this.audioService;
            int i;
            boolean flag;
            if (playlist != null && cache != null)
            {
                boolean flag1 = StorageUtils.isStorageAvailable();
                boolean flag2 = StorageUtils.isStreamAllowed();
                if (audioService != null)
                {
                    // Player state is copied into the cache only when the service is playing this
                    // screen's playlist. Otherwise an empty item is used as the current one, and
                    // the playing/paused marking further down is skipped because flag3 is false.
                    boolean flag3 = playlist.isSamePlaylist(audioService.getPlaylist());
                    AudioItem audioitem;
                    if (flag3)
                        audioitem = audioService.getCurrentItem();
                    else
                        audioitem = AudioItem.empty();
                    i = playlist.size();
                    flag = false;
                    for (int j = 0; j < i && !isCancelled(); j++)
                    {
                        AudioItem audioitem1 = playlist.getItem(j);
                        if (audioitem1 != null)
                        {
                            String s = audioitem1.uri;
                            boolean flag4 = audioitem1.isSameAs(audioitem);
                            if (cache.contains(s))
                            {
                                CacheItem cacheitem = cache.getCacheItem(s);
                                boolean flag5;
                                boolean flag6;
                                // The entry says the file was downloaded, but storage is
                                // unavailable or the cached file is gone, so the flag is cleared.
                                // When the file is there, nothing changes and nothing counts as a
                                // change.
                                if (cacheitem.downloaded)
                                {
                                    if (flag1 && isCacheFilePresent(cache, cacheitem.fileName))
                                        flag6 = true;
                                    else
                                        flag6 = false;
                                    if (!flag6)
                                    {
                                        cache.setDownloaded(s, false);
                                        flag = true;
                                    }
                                }
                                else if (cacheitem.status == CacheItem.CacheStatus.DOWNLOADED)
                                {
                                    if (flag1 && isCacheFilePresent(cache, cacheitem.fileName))
                                        flag5 = true;
                                    else
                                        flag5 = false;
                                    if (flag5)
                                        cache.setDownloaded(s, true);
                                    else
                                        cache.setStatus(s, CacheItem.CacheStatus.NONE);
                                    flag = true;
                                }
                                CacheItem.CacheStatus cachestatus = cacheitem.status;
                                // A queued entry is passed back to the downloader only while
                                // downloading is allowed right now, and only for remote tracks
                                // that are not live streams. Requeueing is not counted as a
                                // change, so on its own it does not redraw the list.
                                if (flag2 && cachestatus == CacheItem.CacheStatus.QUEUED)
                                {
                                    if (audioitem1.isRemote() && !audioitem1.type.isLiveStream())
                                        cache.download(audioitem1.uri, false);
                                } else
                                if (cachestatus == CacheItem.CacheStatus.PLAYING || cachestatus == CacheItem.CacheStatus.STREAMING)
                                    if (!flag3 || !flag4)
                                    {
                                        // A PLAYING or STREAMING mark is stale when the service
                                        // plays another playlist or another track. It is turned
                                        // into STOPPED so that only one row at a time shows as
                                        // active.
                                        cache.setStatus(s, CacheItem.CacheStatus.STOPPED);
                                        flag = true;
                                    }
                            }
                            // The current track's status is rewritten from the live player. This
                            // also runs for a track that had no cache entry, so a row can first
                            // get a status here. A stopped player leaves the status unchanged.
                            if (flag3 && flag4)
                            {
                                if (audioService.isPlaying())
                                {
                                    if (audioService.isStreaming())
                                        cache.setStatus(s, CacheItem.CacheStatus.STREAMING);
                                    else
                                        cache.setStatus(s, CacheItem.CacheStatus.PLAYING);
                                    flag = true;
                                } else
                                if (audioService.isPaused())
                                {
                                    cache.setStatus(s, CacheItem.CacheStatus.PAUSED);
                                    flag = true;
                                }
                            }
                        }
                    }

                } else
                {
                    int k = playlist.size();
                    flag = false;
                    for (int l = 0; l < k && !isCancelled(); l++)
                    {
                        AudioItem audioitem2 = playlist.getItem(l);
                        if (audioitem2 != null)
                        {
                            String s1 = audioitem2.uri;
                            if (cache.contains(s1))
                            {
                                CacheItem cacheitem1 = cache.getCacheItem(s1);
                                boolean flag7;
                                boolean flag8;
                                if (cacheitem1.downloaded)
                                {
                                    if (flag1 && isCacheFilePresent(cache, cacheitem1.fileName))
                                        flag8 = true;
                                    else
                                        flag8 = false;
                                    if (flag8)
                                        continue;
                                    cache.setDownloaded(s1, false);
                                } else
                                if (cacheitem1.status == CacheItem.CacheStatus.DOWNLOADED)
                                {
                                    if (flag1 && isCacheFilePresent(cache, cacheitem1.fileName))
                                        flag7 = true;
                                    else
                                        flag7 = false;
                                    if (flag7)
                                        cache.setDownloaded(s1, true);
                                    else
                                        cache.setStatus(s1, CacheItem.CacheStatus.NONE);
                                } else
                                {
                                    continue;
                                }
                                flag = true;
                            }
                        }
                    }

                }
            } else
            if (playlist != null)
            {
                AudioCacheService audiocacheservice = cache;
                flag = false;
            } else
            {
                flag = false;
            }
            return Boolean.valueOf(flag);
        }

        @Override
        protected final void onCancelled()
        {
        }

        /**
         * A cancelled task never touches the adapter, even when it finished its work and reported
         * changes.
         */
        @Override
        protected final void onPostExecute(Object obj)
        {
            Boolean boolean1 = (Boolean)obj;
            if (!isCancelled() && boolean1 && recyclerView != null)
            {
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null)
                    adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Listens to the cache service's local broadcasts between onStart and onStop.
     */
    public class AudioCacheServiceReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            String s = intent.getAction();
            if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.STATUS_CHANGE".equals(s))
            {
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null)
                    adapter.notifyDataSetChanged();
                return;
            } else
            if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.DOWNLOADED".equals(s) || "com.mivorio.dev468896.app500418.AudioCache.broadcast.ALREADY_IN_CACHE".equals(s))
            {
                String s3 = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
                if (s3 != null && s3.length() > 0 && playlist != null)
                    playlist.indexOfUri(s3);
                return;
            } else
            if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.DELETED".equals(s))
            {
                String s2 = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
                // The deletion toast appears only when the deleted uri belongs to this playlist.
                if (s2 != null && s2.length() > 0 && playlist != null && playlist.indexOfUri(s2) != -1)
                    Toast.makeText(Podcast_1604924318_4e4679faae.this, R.string.downloaded_file_deleted, Toast.LENGTH_LONG).show();
                return;
            } else
            {
                // Only loads of the shared cache file or this screen's cache file start a new
                // sync. The new task replaces the one held in cacheTask, which is the only one
                // onStop cancels.
                if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.LOADED".equals(s))
                {
                    String s1 = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FILENAME");
                    if (s1 != null && (s1.equals("audio_cache.dat") || s1.equals("Podcast_1604924318_4e4679faae_cache.dat")))
                    {
                        cacheTask = new CacheSyncTask();
                        if (cacheTask != null)
                            cacheTask.execute(new Void[0]);
                        RecyclerView.Adapter adapter1 = recyclerView.getAdapter();
                        if (adapter1 != null)
                            adapter1.notifyDataSetChanged();
                    }
                    return;
                }
                // CANCELLED is ignored. An ERROR toasts its message only when the message is
                // non-empty.
                if (!"com.mivorio.dev468896.app500418.AudioCache.broadcast.CANCELLED".equals(s) && "com.mivorio.dev468896.app500418.AudioCache.broadcast.ERROR".equals(s))
                {
                    String s4 = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.ERROR_MESSAGE");
                    if (s4 != null && s4.length() > 0)
                        Toast.makeText(Podcast_1604924318_4e4679faae.this, s4, Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    /**
     * Every player broadcast is ignored unless the service is playing this screen's playlist.
     */
    public class AudioServiceReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            String s = intent.getAction();
            if (!isPlayingThisPlaylist())
                return;
            if ("com.mivorio.dev468896.app500418.broadcast.STATE_CHANGED".equals(s))
            {
                intent.getStringExtra("com.mivorio.dev468896.app500418.extra.STATE");
                intent.getIntExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 0);
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null)
                    adapter.notifyDataSetChanged();
                return;
            }
            if ("com.mivorio.dev468896.app500418.broadcast.POSITION_CHANGED".equals(s))
            {
                if (seekBar != null)
                {
                    // The position is in milliseconds and drives both the seek bar and the time
                    // text.
                    int i = intent.getIntExtra("com.mivorio.dev468896.app500418.extra.SEEK_POSITION", 0);
                    seekBar.setProgress(i);
                    if (currentTimeView == null)
                        currentTimeView = (TextView)findViewById(R.id.time_current);
                    if (currentTimeView != null)
                        currentTimeView.setText(FormatUtils.formatMilliseconds(i));
                }
                return;
            }
            if ("com.mivorio.dev468896.app500418.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(s))
                return;
            // A player error message replaces the track title.
            if (!"com.mivorio.dev468896.app500418.broadcast.TRACK_CHANGED".equals(s) && "com.mivorio.dev468896.app500418.broadcast.ERROR".equals(s))
            {
                String s1 = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.ERROR_MESSAGE");
                if (s1 != null)
                    setTrackTitle(s1);
            }
        }
    }

    public class PlaylistManagerReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            String s = intent.getAction();
            if ("com.mivorio.dev468896.app500418.Podcast_1604924318_4e4679faae.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(s))
            {
                boolean flag1;
                // Computed before the playlist field is replaced, so the service's playlist is
                // compared with the old screen playlist. The service takes the new one only if it
                // had none or was already on this playlist. Playback of another screen's playlist
                // is left alone.
                if (audioService != null && (audioService.getPlaylist() == null || audioService.getPlaylist().isSamePlaylist(playlist)))
                    flag1 = true;
                else
                    flag1 = false;
                Playlist.RepeatMode repeatmode = getDefaultRepeatMode();
                Playlist.ShuffleMode shufflemode = getPlayOrder();
                Playlist playlist1 = Podcast_1604924318_4e4679faae_PlaylistManager.getCurrentPlaylist();
                if (playlist1 != null)
                {
                    // The reloaded playlist always gets repeat OFF and this screen's shuffle
                    // order, whatever was stored in the file.
                    playlist = playlist1;
                    playlist.repeatMode = repeatmode;
                    playlist.shuffleMode = shufflemode;
                    syncServicePlaylist(playlist);
                    refreshAdapter();
                    // A loaded playlist is saved back right away. The expanded case below does not
                    // save, because the expand request already asks the manager to save after
                    // expanding.
                    savePlaylist();
                    if (flag1)
                    {
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 2;
                    }
                    supportInvalidateOptionsMenu();
                }
                return;
            }
            if ("com.mivorio.dev468896.app500418.Podcast_1604924318_4e4679faae.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(s))
            {
                // No stored playlist could be loaded, so it is rebuilt from the resource arrays.
                // The result arrives later as PLAYLIST_EXPANDED.
                expandPlaylist();
                return;
            }
            if ("com.mivorio.dev468896.app500418.Podcast_1604924318_4e4679faae.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(s))
            {
                boolean flag;
                if (audioService != null && (audioService.getPlaylist() == null || audioService.getPlaylist().isSamePlaylist(playlist)))
                    flag = true;
                else
                    flag = false;
                Playlist.RepeatMode repeatmode1 = getDefaultRepeatMode();
                Playlist.ShuffleMode shufflemode1 = getPlayOrder();
                Playlist playlist4 = Podcast_1604924318_4e4679faae_PlaylistManager.getCurrentPlaylist();
                if (playlist4 != null)
                {
                    playlist = playlist4;
                    playlist.repeatMode = repeatmode1;
                    playlist.shuffleMode = shufflemode1;
                    syncServicePlaylist(playlist);
                    refreshAdapter();
                    if (flag)
                    {
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 2;
                    }
                    supportInvalidateOptionsMenu();
                }
                hideRefreshProgress();
                return;
            }
            if (!"com.mivorio.dev468896.app500418.Podcast_1604924318_4e4679faae.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(s) && "com.mivorio.dev468896.app500418.Podcast_1604924318_4e4679faae.PlaylistManager.broadcast.ERROR".equals(s))
            {
                String s1 = intent.getStringExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.STATUS");
                if (s1 != null)
                {
                    // valueOf throws IllegalArgumentException for a name that is not a
                    // PlaylistStatus constant. Only ERROR_EXPANDING has an effect: it stops the
                    // refresh progress that expandPlaylist started and says the feed can't be had.
                    PlaylistStatus playliststatus = PlaylistStatus.valueOf(s1);
                    switch (playliststatus)
                    {
                    case ERROR_EXPANDING:
                        hideRefreshProgress();
                        Toast.makeText(Podcast_1604924318_4e4679faae.this, R.string.playback_error_no_playlist, Toast.LENGTH_LONG).show();
                        break;

                    default:
                        break;
                    }
                }
            }
        }
    }

    public class SetRingtoneReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            String s = intent.getAction();
            if (!"com.mivorio.dev468896.app500418.SetRingtoneService.RINGTONE_SET".equals(s))
                "com.mivorio.dev468896.app500418.SetRingtoneService.ERROR".equals(s);
        }
    }

    private static boolean downloadEnabled = true;
    private static MivorioActivity.AdHelper adGate = new MivorioActivity.AdHelper();
    int selectedIndex;
    private int autoPlayIndex;
    private int listPosition;
    private String statusText;
    private AudioService audioService;
    private AudioServiceReceiver audioServiceReceiver;
    private boolean cacheBound;
    private boolean cacheBindRequested;
    private AudioCacheService cacheService;
    private AudioCacheServiceReceiver cacheReceiver;
    private SetRingtoneReceiver ringtoneReceiver;
    private PlaylistManagerReceiver playlistReceiver;
    private LocalBroadcastManager localBroadcastManager;
    private CacheSyncTask cacheTask;
    private View trackInfoView;
    // scroll position of track info
    int trackInfoScrollY;
    // title of current track (shown in track info dialog)
    String trackInfoTitle;
    // album of current track (shown in track info dialog)
    String trackInfoAlbum;
    // artist of current track (shown in track info dialog)
    String trackInfoArtist;
    // year of current track (shown in track info dialog)
    String trackInfoYear;
    // shoutcast metadata of current track
    String trackInfoShoutcast;
    // track info description of current track
    String trackInfoDescription;
    // item for which track info is being fetched
    AudioItem pendingItem;
    TrackInfoTask infoTask;
    volatile String lastBadHtml;
    private boolean playlistExpandable;
    private boolean startPlaybackOnConnect;
    private boolean retainingInstance;
    protected RecyclerView recyclerView;
    protected LinearLayoutManager layoutManager;
    private MenuItem refreshMenuItem;
    private boolean refreshing;
    private boolean refreshPending;
    // set to true when track info is being shown
    boolean showingTrackInfo;
    private Playlist playlist;
    private CacheSnapshot trackSource;
    private SeekBar seekBar;
    private TextView currentTimeView;
    private TextView trackTitleView;
    private int pendingRequestCode;
    private int pendingTrackIndex;
    private PlayerType playerType;
    private Toast toast;
    private int sentinelA;
    private int sentinelB;
    private boolean serviceBound;
    private boolean serviceBindRequested;
    private boolean canSetRingtone;
    private boolean canSetNotification;
    private boolean canSetAlarm;
    private boolean canShare;
    private boolean showShareAction;
    private boolean timeVisible;
    private final Handler handler = new Handler();
    private int displayRotation;

    /**
     * -1 marks "none" for the auto-play index, the selection and the pending permission request
     * and track.
     */
    public Podcast_1604924318_4e4679faae()
    {
        autoPlayIndex = -1;
        selectedIndex = -1;
        pendingRequestCode = -1;
        pendingTrackIndex = -1;
        playerType = PlayerType.STREAM;
        toast = null;
        sentinelA = 0xdfffffff;
        sentinelB = 0xdfffffff;
        serviceBound = false;
        serviceBindRequested = false;
        canSetRingtone = false;
        canSetNotification = false;
        canSetAlarm = false;
        canShare = true;
        showShareAction = true;
        timeVisible = false;
        displayRotation = -1;
    }

    private ServiceConnection audioConnection = new ServiceConnection() {

        @Override
        public final void onServiceConnected(ComponentName componentname, IBinder ibinder)
        {
            audioService = (AudioService)((WeakBinder)ibinder).reference.get();
            serviceBound = true;
            if (playlist != null && audioService != null)
            {
                Playlist playlist1 = audioService.getPlaylist();
                // If the service already holds a non-empty playlist, it is adopted only when it is
                // this same playlist. The list then shows the service's live index and state. A
                // different playlist is left playing untouched. A service with no playlist, or an
                // empty one, is given this screen's playlist.
                if (playlist1 != null && playlist1.size() != 0)
                {
                    if (playlist.isSamePlaylist(playlist1))
                    {
                        playlist = playlist1;
                        audioService.playerType = 2;
                        audioService.setAutoPlay(true);
                        PlaylistAdapter2 playlistadapter2 = (PlaylistAdapter2)recyclerView.getAdapter();
                        if (playlistadapter2 != null)
                            playlistadapter2.setPlaylist(playlist1);
                    }
                } else
                {
                    audioService.setPlaylist(playlist);
                    audioService.playerType = 2;
                    audioService.setAutoPlay(true);
                }
                cacheTask = new CacheSyncTask();
                if (cacheTask != null)
                    cacheTask.execute(new Void[0]);
                // An AutoPlayTrack index from the launching intent wins over
                // startPlaybackOnConnect, which plays track 0. Both are reset once used.
                // refreshAdapter consumes the same two values, so playback is triggered by
                // whichever of the two runs first with both the playlist and the service in place.
                if (autoPlayIndex >= 0)
                {
                    playTrack(autoPlayIndex);
                    autoPlayIndex = -1;
                    startPlaybackOnConnect = false;
                } else
                if (startPlaybackOnConnect)
                {
                    playTrack(0);
                    startPlaybackOnConnect = false;
                }
            }
            supportInvalidateOptionsMenu();
        }

        @Override
        public final void onServiceDisconnected(ComponentName componentname)
        {
            serviceBound = false;
        }

    };

    private ServiceConnection cacheConnection = new ServiceConnection() {

        @Override
        public final void onServiceConnected(ComponentName componentname, IBinder ibinder)
        {
            // The cache files are set before the first sync, because the sync reads entries from
            // them.
            cacheService = (AudioCacheService)((WeakBinder)ibinder).reference.get();
            cacheBound = true;
            cacheService.mergeAndDelete("audio_cache.dat");
            cacheService.setCurrentFile("Podcast_1604924318_4e4679faae_cache.dat");
            if (audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()))
                audioService.setAutoPlay(true);
            PlaylistAdapter2 playlistadapter2 = (PlaylistAdapter2)recyclerView.getAdapter();
            if (playlistadapter2 != null)
                playlistadapter2.setCache(cacheService);
            cacheTask = new CacheSyncTask();
            if (cacheTask != null)
                cacheTask.execute(new Void[0]);
        }

        @Override
        public final void onServiceDisconnected(ComponentName componentname)
        {
            cacheBound = false;
            trackSource = null;
            PlaylistAdapter2 playlistadapter2 = (PlaylistAdapter2)recyclerView.getAdapter();
            if (playlistadapter2 != null)
                playlistadapter2.setCache((CacheSnapshot)null);
        }

    };

    // toggles the visibility of the current time text
    private BlinkTimer blinker = new BlinkTimer(new Runnable() {

        // Each tick switches the time text between visible (0) and invisible (4). Invisible keeps
        // its space, so the layout does not shift.
        @Override
        public final void run()
        {
            if (currentTimeView != null)
            {
                TextView textview;
                int i;
                if (timeVisible)
                {
                    textview = currentTimeView;
                    i = 0;
                } else
                {
                    textview = currentTimeView;
                    i = 4;
                }
                textview.setVisibility(i);
                timeVisible = !timeVisible;
            }
        }

    });

    private Runnable progressUpdater = new Runnable() {

        @Override
        public final void run()
        {
            // Reposts itself every 1000 ms, but only while playing. Once playback stops it must be
            // posted again from outside.
            if (audioService != null && seekBar != null)
            {
                int i = audioService.getPosition();
                // -1 means no position is known yet. The text shows 0:00, and the bar is handed
                // -1, which a ProgressBar clamps to its minimum.
                if (i != -1)
                {
                    seekBar.setProgress(i);
                    if (currentTimeView == null)
                        currentTimeView = (TextView)findViewById(R.id.time_current);
                    if (currentTimeView != null)
                        currentTimeView.setText(FormatUtils.formatMilliseconds(i));
                } else
                {
                    seekBar.setProgress(i);
                    if (currentTimeView == null)
                        currentTimeView = (TextView)findViewById(R.id.time_current);
                    if (currentTimeView != null)
                        currentTimeView.setText("0:00");
                }
                if (audioService.isPlaying())
                    seekBar.postDelayed(progressUpdater, 1000L);
            }
        }

    };

    /**
     * Also clears refreshing, so a menu rebuilt later does not start the progress again.
     */
    private void hideRefreshProgress()
    {
        if (refreshMenuItem != null)
            MenuItemCompat.collapseActionView(refreshMenuItem);
        refreshing = false;
    }

    /**
     * The playlist must be in the manager's static slot before the SAVE request is handled, so it
     * is set before the service is started.
     */
    private void savePlaylist()
    {
        Intent intent = new Intent("com.mivorio.dev468896.app500418.Podcast_1604924318_4e4679faae.PlaylistManager.action.SAVE", null, this, Podcast_1604924318_4e4679faae_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME", "Podcast_1604924318_4e4679faae_playlist.json");
        Podcast_1604924318_4e4679faae_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }

    /**
     * j is the PendingIntent request code. Android returns an existing PendingIntent when the
     * request code and the intent match, and with flags 0 it keeps that one's old extras. So
     * callers pass a fresh RequestCodes.next() for each track.
     */
    static PendingIntent getPlayPendingIntent(Context context, Playlist playlist1, int i, String s, int j)
    {
        return PendingIntent.getService(context, j, buildPlayIntent(context, playlist1, i, s), 0);
    }

    /**
     * Player type 2 is the same value written to audioService.playerType wherever this screen
     * hands over a playlist. The TITLE extra is left out for a null or empty title.
     */
    private static Intent buildPlayIntent(Context context, Playlist playlist1, int i, String s)
    {
        Intent intent = new Intent("com.mivorio.dev468896.app500418.audio.action.PLAY", null, context, AudioService.class);
        intent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", i);
        intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
        if (playlist1 != null)
            intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYLIST_ID", playlist1.id);
        intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYLIST_MANAGER_PREFIX", Podcast_1604924318_4e4679faae_PlaylistManager.getActionPrefix());
        if (s != null && !s.isEmpty())
            intent.putExtra("com.mivorio.dev468896.app500418.extra.TITLE", s);
        // Carries a PendingIntent that asks the playlist manager to load this screen's saved JSON
        // file. The service can then get the playlist without this activity.
        Intent intent1 = Podcast_1604924318_4e4679faae_PlaylistManager.createLoadIntent(context, "Podcast_1604924318_4e4679faae_playlist.json");
        PendingIntent pendingintent = PendingIntent.getService(context, RequestCodes.next(), intent1, 0);
        intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYLIST_LOAD_INTENT", pendingintent);
        return intent;
    }

    /**
     * Builds the share text. Example: title "Intro", artist "Ann", album "Live" and a date give
     * "Intro (Ann, Live, <formatted date>) <uri>". Album only gives "Intro (Live) <uri>", and no
     * title gives just the uri. The whole text is then passed through the listening_to string,
     * with an empty argument when there is neither a title nor a uri.
     */
    private String buildTrackLabel(AudioItem audioitem)
    {
        String s = "";
        if (audioitem != null)
        {
            String s1 = audioitem.title;
            if (s1 != null && s1.length() > 0)
            {
                String s2 = audioitem.artist;
                String s3 = audioitem.album;
                String s4 = audioitem.date;
                boolean flag;
                boolean flag1;
                boolean flag2;
                if (s2 != null && s2.length() > 0)
                    flag = true;
                else
                    flag = false;
                if (s3 != null && s3.length() > 0)
                    flag1 = true;
                else
                    flag1 = false;
                if (s4 != null && s4.length() > 0)
                    flag2 = true;
                else
                    flag2 = false;
                if (flag || flag1 || flag2)
                {
                    String s5 = s1 + " (";
                    if (flag)
                    {
                        s5 = s5 + s2;
                        if (flag1)
                            s5 = s5 + ", " + s3;
                        if (flag2)
                        {
                            Date date = DateParser.parse(s4);
                            s5 = s5 + ", " + DateUtils.formatDateTime(this, date.getTime(), 524304);
                        }
                    } else
                    if (!flag1)
                    {
                        if (flag2)
                        {
                            Date date1 = DateParser.parse(s4);
                            s5 = s5 + DateUtils.formatDateTime(this, date1.getTime(), 524304);
                        }
                    } else
                    {
                        s5 = s5 + s3;
                        if (flag2)
                        {
                            Date date2 = DateParser.parse(s4);
                            s5 = s5 + ", " + DateUtils.formatDateTime(this, date2.getTime(), 524304);
                        }
                    }
                    s1 = s5 + ")";
                }
                // The title is never empty at this point, so a single space always separates it
                // from the uri.
                s = (s1.length() > 0 ? s1 + " " : s1) + audioitem.uri;
            } else
            {
                String s6 = audioitem.uri;
                if (s6 != null && s6.length() > 0)
                    s = audioitem.uri;
            }
        }
        return getString(R.string.listening_to, s);
    }

    private void requestPlaylistLoad(long l)
    {
        Intent intent = new Intent("com.mivorio.dev468896.app500418.Podcast_1604924318_4e4679faae.PlaylistManager.action.LOAD", null, this, Podcast_1604924318_4e4679faae_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME", "Podcast_1604924318_4e4679faae_playlist.json");
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.MAX_AGE_MILLISECS", l);
        startService(intent);
    }

    /**
     * The info tasks call back through their listener, so the UI work is posted to the Handler
     * created on the main thread. infoTask and pendingItem are cleared first. That way
     * onSaveInstanceState no longer saves a pending fetch, and a recreated activity does not start
     * it again.
     */
    private void showTrackInfo(final AudioItem audioitem, final DownloadResult downloadresult)
    {
        infoTask = null;
        pendingItem = null;
        if (handler != null)
            handler.post(new Runnable() {

                @Override
                public final void run()
                {
                    removeDialog(3);
                    String obj;
                    // Identity compare: the shared empty result means "no stream data", so only
                    // the title is shown and the stream block stays empty.
                    if (downloadresult != null && downloadresult != DownloadResult.empty())
                    {
                        String s = System.getProperty("line.separator");
                        if (downloadresult.getSongTitle().length() > 0)
                            trackInfoTitle = audioitem.title + s + s + downloadresult.getSongTitle();
                        else
                            trackInfoTitle = audioitem.title;
                        // Stream block, one fact per line: online or offline, current and unique
                        // listeners, peak, max, bitrate. Each line is joined with the platform
                        // line separator.
                        obj = new StringBuilder()
                                .append(getString(downloadresult.online != 0 ? R.string.metadata_status_online : R.string.metadata_status_offline)).append(s)
                                .append(getString(R.string.metadata_current_listeners, Integer.valueOf(downloadresult.currentListeners), Integer.valueOf(downloadresult.uniqueListeners))).append(s)
                                .append(getString(R.string.metadata_peak_listeners, Integer.valueOf(downloadresult.peakListeners))).append(s)
                                .append(getString(R.string.metadata_max_listeners, Integer.valueOf(downloadresult.maxListeners))).append(s)
                                .append(getString(R.string.metadata_bitrate, Integer.valueOf(downloadresult.bitrate))).toString();
                    } else
                    {
                        trackInfoTitle = audioitem.title;
                        obj = "";
                    }
                    trackInfoShoutcast = obj;
                    trackInfoArtist = "";
                    trackInfoAlbum = "";
                    trackInfoYear = "";
                    // These fields feed onPrepareDialog for dialog 2, which hides every section
                    // whose text is empty. Artist, album and year are cleared, so their sections
                    // stay hidden.
                    trackInfoDescription = audioitem.description;
                    trackInfoScrollY = 0;
                    showingTrackInfo = true;
                    showDialog(2);
                    isNewHtml(audioitem.uri);
                }

            });
    }

    private void setRepeatMode(Playlist.RepeatMode repeatmode, String s)
    {
        if (audioService != null)
            audioService.setRepeatMode(repeatmode);
        if (playlist != null)
            playlist.repeatMode = repeatmode;
        // Repeat mode is stored in the preferences file named here, not in this activity's own
        // getPreferences.
        SharedPreferences sharedpreferences = getSharedPreferences("com.mivorio.dev468896.app500418.SoundBoardActivity", Context.MODE_PRIVATE);
        if (sharedpreferences != null)
        {
            SharedPreferences.Editor editor = sharedpreferences.edit();
            if (editor != null)
            {
                editor.putString("REPEAT_MODE", repeatmode.name());
                editor.commit();
            }
        }
        if (s != null && s.length() > 0 && s != null && s.length() > 0)
        {
            // One Toast is kept and reused, so quick repeated taps replace its text instead of
            // stacking up messages.
            if (toast == null)
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            if (toast != null)
            {
                toast.setText(s);
                toast.show();
            }
        }
    }

    /**
     * The one click listener is passed to two builder calls. Callers tell the cases apart by the
     * int code they receive, as with -1 and -2 below.
     */
    private void showConfirmDialog(String s, DialogInterface.OnClickListener onclicklistener, DialogInterface.OnCancelListener oncancellistener)
    {
        new AlertDialog.Builder(this).setMessage(s).setPositiveButton(android.R.string.ok, onclicklistener).setNegativeButton(android.R.string.cancel, onclicklistener).setOnCancelListener(oncancellistener).create().show();
    }

    /**
     * Checks the path the cache service resolves for the entry. With no cache service bound, the
     * answer is always false.
     */
    private boolean isCacheFilePresent(AudioCacheService audiocacheservice, String s)
    {
        return audiocacheservice != null && s != null && s.length() > 0 && new File(audiocacheservice.getFilePath(s)).exists();
    }

    /**
     * True for any non-null uri other than lastBadHtml. lastBadHtml is volatile and survives
     * recreation through the saved state.
     */
    private boolean isNewHtml(String s)
    {
        boolean flag;
        if (s != null && !s.equals(lastBadHtml))
            flag = true;
        else
            flag = false;
        return flag;
    }

    /**
     * Request codes 1, 2 and 3 map to ringtone types 1, 2 and 4, the RingtoneManager values for
     * ringtone, notification and alarm. The code and the track index are kept in fields, because
     * the permission result and the dialog callbacks arrive later, without the track.
     */
    private void requestWritePermission(int i, int j)
    {
        pendingRequestCode = i;
        pendingTrackIndex = j;
        // 0 is PERMISSION_GRANTED. When storage permission is already granted, the ringtone is set
        // at once and the pending values are cleared.
        if (ContextCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE") != 0)
        {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, "android.permission.WRITE_EXTERNAL_STORAGE"))
            {
                showConfirmDialog(getString(R.string.file_save_permission_request), new DialogInterface.OnClickListener() {

                    @Override
                    public final void onClick(DialogInterface dialoginterface, int i)
                    {
                        switch (i)
                        {
                        // -1 is the positive button. It requests the permission with the stored
                        // code. Any other button, or a cancel, drops the pending request.
                        case -1:
                            ActivityCompat.requestPermissions(Podcast_1604924318_4e4679faae.this, new String[] {
                                "android.permission.WRITE_EXTERNAL_STORAGE"
                            }, pendingRequestCode);
                            break;

                        case -2:
                        default:
                            pendingRequestCode = -1;
                            pendingTrackIndex = -1;
                            break;
                        }
                    }

                }, new DialogInterface.OnCancelListener() {

                    @Override
                    public final void onCancel(DialogInterface dialoginterface)
                    {
                        pendingRequestCode = -1;
                        pendingTrackIndex = -1;
                    }

                });
                return;
            }
            ActivityCompat.requestPermissions(this, new String[] {
                "android.permission.WRITE_EXTERNAL_STORAGE"
            }, i);
            return;
        }
        switch (i)
        {
        case 1:
            setAsRingtone(j, 1);
            break;

        case 2:
            setAsRingtone(j, 2);
            break;

        case 3:
            setAsRingtone(j, 4);
            break;

        default:
            break;
        }
        pendingRequestCode = -1;
        pendingTrackIndex = -1;
    }

    private void setTrackTitle(String s)
    {
        statusText = s;
        if (trackTitleView == null)
            trackTitleView = (TextView)findViewById(R.id.track_title);
        if (trackTitleView != null)
            trackTitleView.setText(s);
    }

    /**
     * The system WRITE_SETTINGS screen is opened with request code 50. onActivityResult checks
     * again and then goes on to the storage permission step. The order is always settings first,
     * then storage.
     */
    private void requestWriteSettingsPermission(int i, int j)
    {
        pendingRequestCode = i;
        pendingTrackIndex = j;
        showConfirmDialog(getString(R.string.write_settings_permission_request), new DialogInterface.OnClickListener() {

            @Override
            public final void onClick(DialogInterface dialoginterface, int i)
            {
                switch (i)
                {
                case -1:
                    Intent intent = new Intent("android.settings.action.MANAGE_WRITE_SETTINGS");
                    intent.setData(Uri.parse("package:com.mivorio.dev468896.app500418"));
                    startActivityForResult(intent, 50);
                    return;

                case -2:
                default:
                    pendingRequestCode = -1;
                    pendingTrackIndex = -1;
                    return;
                }
            }

        }, new DialogInterface.OnCancelListener() {

            @Override
            public final void onCancel(DialogInterface dialoginterface)
            {
                pendingRequestCode = -1;
                pendingTrackIndex = -1;
            }

        });
    }

    /**
     * j must be 1, 2 or 4; getRingtoneTypeName throws IllegalArgumentException for anything else.
     * Checks run in order: external storage mounted, playlist present, index valid, not a live
     * stream, and telephony present for ringtones only. The work is done in SetRingtoneService.
     */
    private void setAsRingtone(int i, int j)
    {
        if (!isExternalStorageMounted())
        {
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeName(j)), Toast.LENGTH_LONG).show();
            return;
        }
        if (playlist != null)
        {
            AudioItem audioitem = null;
            if (playlist.isValidIndex(i))
                audioitem = playlist.getItem(i);
            if (audioitem != null)
            {
                if (audioitem.type.isLiveStream())
                {
                    Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(j)), Toast.LENGTH_LONG).show();
                    return;
                }
                if (!hasTelephony() && j == 1)
                {
                    Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                    return;
                } else
                {
                    Intent intent = new Intent(this, SetRingtoneService.class);
                    intent.putExtra("com.mivorio.dev468896.app500418.SetRingtoneService.AUDIO_ITEM", audioitem);
                    intent.putExtra("com.mivorio.dev468896.app500418.SetRingtoneService.AUDIO_FOLDER", playlist.folder);
                    intent.putExtra("com.mivorio.dev468896.app500418.SetRingtoneService.RINGTONE_TYPE", j);
                    startService(intent);
                    return;
                }
            }
            Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
            return;
        } else
        {
            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            return;
        }
    }

    /**
     * Handle playing track when playlist item is selected or selected item is changed programmatically.
     *
     * @param i selected item in playlist
     */
    private void playTrack(int i)
    {
        // The current index moves even when the adapter or the service is missing, so the list
        // reflects the selection in any case.
        if (playlist != null)
            playlist.setCurrentIndex(i);
        PlaylistAdapter2 playlistadapter2 = (PlaylistAdapter2)recyclerView.getAdapter();
        AudioItem audioitem = null;
        if (playlistadapter2 != null)
            audioitem = playlistadapter2.getItem(i);
        if (audioitem != null && audioService != null)
        {
            audioService.setPlaylist(playlist);
            audioService.playerType = 2;
            audioService.setAutoPlay(true);
            Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            intent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", i);
            if (cacheService != null)
            {
                // A saved position of 0 or more is sent as SEEK_TO, so playback resumes where the
                // track was left.
                int j = cacheService.getPosition(audioitem.uri);
                if (j >= 0)
                    intent.putExtra("com.mivorio.dev468896.app500418.extra.SEEK_TO", j);
            }
            startService(intent);
            // Cleared so setTrackTitle looks the view up again after the track changes.
            trackTitleView = null;
            // The bind uses the same play intent. Binding is only requested once until the
            // connection arrives or onStop resets it.
            if (!serviceBound)
            {
                serviceBindRequested = true;
                bindService(intent, audioConnection, 1);
            }
        }
    }

    /**
     * Maps the ringtone types 1, 2 and 4 to their labels; any other value throws.
     */
    private String getRingtoneTypeName(int i)
    {
        int j;
        switch (i)
        {
        case 1:
            j = R.string.ringtone;
            break;

        case 2:
            j = R.string.notification_sound;
            break;

        case 4:
            j = R.string.alarm_sound;
            break;

        default:
            throw new IllegalArgumentException("Invalid type: ".concat(String.valueOf(i)));
        }
        return getString(j);
    }

    private static Playlist.RepeatMode getDefaultRepeatMode()
    {
        return Playlist.RepeatMode.OFF;
    }

    private static String getEventName()
    {
        return "Podcast".toLowerCase() + "_event";
    }

    // Makes the service playlist follow the given playlist when both describe the same tracks
    private void syncServicePlaylist(Playlist playlist1)
    {
        if (audioService != null && playlist1 != null)
        {
            Playlist playlist2 = audioService.getPlaylist();
            if (playlist2 != null)
            {
                Playlist.prepare();
                if (!playlist2.matches(playlist))
                {
                    if (!playlist2.isSamePlaylist(playlist1))
                        return;
                    // The new list may hold new objects for the same tracks. The service's current
                    // track is looked up first by item and then by uri. An index of -1 is never
                    // applied, so the list keeps its own current index.
                    int k = playlist2.getCurrentIndex();
                    if (k == -1 || !AudioItem.areSame(playlist1.getItem(k), audioService.getCurrentItem()))
                    {
                        AudioItem audioitem = audioService.getCurrentItem();
                        if (audioitem != null)
                        {
                            k = playlist1.indexOf(audioitem);
                            if (k == -1)
                                k = playlist1.indexOfUri(audioitem.uri);
                        } else
                        {
                            k = -1;
                        }
                    }
                    if (playlist1.isValidIndex(k))
                        playlist1.setCurrentIndex(k);
                }
                // Copies the player state onto the list object, because the context menu reads
                // playlist.state instead of asking the service.
                playlist1.state = audioService.getState();
            }
            audioService.setPlaylist(playlist1);
            audioService.playerType = 2;
        }
    }

    /**
     * Kicks off the async expansion of the playlist and shows progress while it runs.
     */
    private void expandPlaylist()
    {
        // The manager is first given an empty playlist shell with this screen's id, source,
        // order and episode screen. The EXPAND request then fills it from the four resource arrays and
        // saves the result to the same JSON file.
        Intent intent = new Intent("com.mivorio.dev468896.app500418.Podcast_1604924318_4e4679faae.PlaylistManager.action.EXPAND", null, getApplicationContext(), Podcast_1604924318_4e4679faae_PlaylistManager.class);
        Playlist.PlaylistExpander playlistexpander = new Playlist.PlaylistExpander(this);
        playlistexpander.id = "Podcast_1604924318_4e4679faae/podcast_playlist_162";
        playlistexpander.source = Playlist.PlaylistSource.MANUAL;
        playlistexpander.shuffleMode = getPlayOrder();
        playlistexpander.repeatMode = Playlist.RepeatMode.OFF;
        playlistexpander.activityClassName = "com.mivorio.dev468896.app500418.Podcast_1604924318_4e4679faae_Episode";
        Podcast_1604924318_4e4679faae_PlaylistManager.setCurrentPlaylist(playlistexpander.build());
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILES_RES_ID", R.array.Podcast_1604924318_4e4679faae_track_files);
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.TITLES_RES_ID", R.array.Podcast_1604924318_4e4679faae_track_titles);
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Podcast_1604924318_4e4679faae_track_descriptions);
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Podcast_1604924318_4e4679faae_track_types);
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME", "Podcast_1604924318_4e4679faae_playlist.json");
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
        startService(intent);
        showRefreshProgress();
    }

    /**
     * Creates the adapter only once; later calls swap in the current playlist and, if bound, the
     * cache. Restores the saved scroll position, then handles any auto-play still pending.
     */
    private void refreshAdapter()
    {
        if (recyclerView == null)
            return;
        if (recyclerView.getAdapter() == null)
        {
            recyclerView.setAdapter(new PlaylistAdapter2(this, this, this, playlist, cacheService, R.layout.podcast_list_row_podcast_1604924318_4e4679faae));
        } else
        {
            PlaylistAdapter2 playlistadapter2 = (PlaylistAdapter2)recyclerView.getAdapter();
            if (playlistadapter2 != null)
            {
                playlistadapter2.setPlaylist(playlist);
                if (cacheService != null)
                    playlistadapter2.setCache(cacheService);
            }
        }
        restoreScrollPosition();
        if (playlist != null && audioService != null)
        {
            if (autoPlayIndex >= 0)
            {
                boolean flag = playlist.isSamePlaylist(audioService.getPlaylist());
                // Precedence is isStopped() || (isPaused() && !flag): auto-play starts when the
                // player is stopped, or when it is paused on another playlist. It never interrupts
                // a track that is playing, or paused on this playlist. autoPlayIndex is cleared
                // even when nothing was started.
                if (audioService.isStopped() || audioService.isPaused() && !flag)
                    playTrack(autoPlayIndex);
                autoPlayIndex = -1;
            } else
            {
                // Nothing is pending, so the flag reset below is skipped as well.
                if (!startPlaybackOnConnect)
                    return;
                boolean flag1 = playlist.isSamePlaylist(audioService.getPlaylist());
                if (audioService.isStopped() || audioService.isPaused() && !flag1)
                    playTrack(0);
            }
            startPlaybackOnConnect = false;
        }
    }

    /**
     * Yields SEQUENTIAL; every playlist this screen builds or reloads gets this order.
     */
    private Playlist.ShuffleMode getPlayOrder()
    {
        Playlist.ShuffleMode shufflemode = Playlist.ShuffleMode.SEQUENTIAL;
        if (shufflemode == null)
            if (playlist != null)
                shufflemode = playlist.shuffleMode;
            else
            if (audioService != null)
                shufflemode = audioService.getShuffleMode();
            else
                shufflemode = Playlist.ShuffleMode.SEQUENTIAL;
        return shufflemode;
    }

    private void restoreScrollPosition()
    {
        SharedPreferences sharedpreferences = getPreferences(0);
        if (sharedpreferences != null)
        {
            int i = sharedpreferences.getInt("listIndex", 0);
            if (layoutManager != null)
                layoutManager.scrollToPosition(i);
        }
    }

    /**
     * Stores the first fully visible row, with -1 (no row fully visible) saved as 0. It also
     * stores the player state name and current index in this activity's private preferences.
     */
    private void saveListState()
    {
        if (layoutManager != null)
        {
            int i = layoutManager.findFirstCompletelyVisibleItemPosition();
            if (i == -1)
                i = 0;
            SharedPreferences sharedpreferences = getPreferences(0);
            if (sharedpreferences != null)
            {
                SharedPreferences.Editor editor = sharedpreferences.edit();
                if (editor != null)
                {
                    editor.putInt("listIndex", i);
                    if (playlist != null)
                    {
                        editor.putString("playerState", playlist.state.name());
                        editor.putInt("currentTrack", playlist.getCurrentIndex());
                    }
                    editor.commit();
                }
            }
        }
    }

    private boolean isPlayingThisPlaylist()
    {
        return audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
    }

    private boolean canWriteSettings()
    {
        // Before API 23 there is no runtime check for writing settings, so it counts as allowed.
        boolean flag = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            flag = Settings.System.canWrite(this);
        return flag;
    }

    private boolean hasTelephony()
    {
        boolean flag = true;
        TelephonyManager telephonymanager = (TelephonyManager)getSystemService("phone");
        if (telephonymanager != null && telephonymanager.getPhoneType() == 0)
            flag = false;
        return flag;
    }

    private static boolean isExternalStorageMounted()
    {
        return "mounted".equals(Environment.getExternalStorageState());
    }

    /**
     * Before the menu item exists, refreshing is set to true, and onCreateOptionsMenu starts the
     * progress once the item is created. When the item exists, the progress starts now and
     * refreshing goes back to false. So refreshing means "start progress when the action is
     * ready", the name it is saved under.
     */
    private void showRefreshProgress()
    {
        boolean flag = true;
        if (refreshMenuItem != null)
        {
            MenuItemCompat.expandActionView(refreshMenuItem);
            flag = false;
        }
        refreshing = flag;
    }

    @Override
    protected final void applyColors(int i, int j)
    {
        // -1 is ignored, so the last real position is kept.
        if (i != -1)
            listPosition = i;
    }

    @Override
    public final void onCreateItemContextMenu(ContextMenu contextmenu, int i)
    {
        if (playlist == null || !playlist.isValidIndex(i))
            return;
        AudioItem audioitem = playlist.getItem(i);
        if (audioitem != null)
            contextmenu.setHeaderTitle(audioitem.title);
        else
            contextmenu.setHeaderTitle(R.string.audio_context_menu_title);
        if (cacheService != null)
        {
            // This branch is for remote tracks that are not stream-only and are not yet
            // downloaded. Everything else, local or already cached, uses the
            // play/pause/stop/delete menu below.
            if (audioitem != null && audioitem.isRemote() && !audioitem.isLiveStream() && !cacheService.isCached(audioitem.uri))
            {
                if (downloadEnabled)
                {
                    boolean canDownload = false;
                    if (cacheService != null)
                    {
                        CacheItem.CacheStatus cachestatus = cacheService.getStatus(audioitem.uri);
                        // Download is offered only when no download is queued, running or
                        // finished, and the track isn't playing from the cache.
                        canDownload = cachestatus != CacheItem.CacheStatus.QUEUED && cachestatus != CacheItem.CacheStatus.DOWNLOADING
                                && cachestatus != CacheItem.CacheStatus.DOWNLOADED && cachestatus != CacheItem.CacheStatus.PLAYING;
                    }
                    if (canDownload)
                    {
                        // "Download and play" is hidden while the track is streaming, because it
                        // is already playing.
                        if (cacheService.getStatus(audioitem.uri) != CacheItem.CacheStatus.STREAMING)
                            contextmenu.add(11, i, 0, R.string.audio_context_menu_download_and_play);
                        contextmenu.add(12, i, 0, R.string.audio_context_menu_download);
                    }
                }
                if (cacheService != null && cacheService.getStatus(audioitem.uri) == CacheItem.CacheStatus.DOWNLOADING)
                    contextmenu.add(13, i, 0, R.string.audio_context_menu_cancel_download);
                boolean canBePlayed = false;
                if (cacheService != null)
                {
                    CacheItem.CacheStatus cachestatus1 = cacheService.getStatus(audioitem.uri);
                    canBePlayed = cachestatus1 != CacheItem.CacheStatus.STREAMING && cachestatus1 != CacheItem.CacheStatus.DOWNLOADING
                            && cachestatus1 != CacheItem.CacheStatus.DOWNLOADED && cachestatus1 != CacheItem.CacheStatus.PLAYING;
                }
                if (canBePlayed)
                    contextmenu.add(14, i, 0, R.string.audio_context_menu_stream);
                // True only when this row is the current track of the playlist the service is
                // playing.
                boolean flag3 = audioService != null && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(i);
                if (flag3 && audioService.isPlaying())
                    contextmenu.add(16, i, 0, R.string.audio_context_menu_pause);
                if (flag3 && (audioService.isPlaying() || audioService.isPaused()))
                {
                    contextmenu.add(17, i, 0, R.string.audio_context_menu_stop);
                    // Rewind is offered when either the live position or the stored resume
                    // position is past 0.
                    if (audioService != null && audioService.getPosition() > 0)
                        contextmenu.add(18, i, 0, R.string.audio_context_menu_rewind);
                } else
                if (cacheService.getPosition(audioitem.uri) > 0)
                    contextmenu.add(18, i, 0, R.string.audio_context_menu_rewind);
            } else
            {
                boolean flag = audioService != null && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(i);
                // Uses the state copied onto the playlist, not a live query to the service.
                AudioService.PlaybackState state = playlist.state;
                if (!flag || state != AudioService.PlaybackState.Playing)
                    contextmenu.add(15, i, 0, R.string.audio_context_menu_play);
                if (flag)
                {
                    if (state == AudioService.PlaybackState.Playing || state == AudioService.PlaybackState.Preparing)
                        contextmenu.add(16, i, 0, R.string.audio_context_menu_pause);
                    if (state != AudioService.PlaybackState.Stopped)
                        contextmenu.add(17, i, 0, R.string.audio_context_menu_stop);
                    if (audioService != null && audioService.getPosition() > 0)
                        contextmenu.add(18, i, 0, R.string.audio_context_menu_rewind);
                } else
                if (cacheService.getPosition(audioitem.uri) > 0)
                    contextmenu.add(18, i, 0, R.string.audio_context_menu_rewind);
                // Delete appears only for tracks with a downloaded file.
                if (audioitem != null && cacheService.isCached(audioitem.uri))
                    contextmenu.add(19, i, 0, R.string.audio_context_menu_delete);
            }
        }
        if (canShare)
            contextmenu.add(4, i, 0, R.string.audio_context_menu_share);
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

    /**
     * Negative positions are ignored. The playlist is handed to the episode screen through the
     * manager's static slot. 0x4000000 is FLAG_ACTIVITY_CLEAR_TOP.
     */
    @Override
    public final void onItemClick(int i)
    {
        if (i < 0)
        {
            return;
        } else
        {
            Intent intent = new Intent(this, Podcast_1604924318_4e4679faae_Episode.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("TRACK_INDEX", i);
            Podcast_1604924318_4e4679faae_PlaylistManager.setCurrentPlaylist(playlist);
            AdLoader.showInterstitial(this, new IntentLauncher(this, intent));
            return;
        }
    }

    @Override
    protected final String getActivityTitle()
    {
        return getString(R.string.Podcast_1604924318_4e4679faae_activity_title);
    }

    @Override
    protected final boolean isAdEnabled()
    {
        return adGate.isEnabled(this, "none");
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
        AdLoader.loadBanner(this, (LinearLayout)findViewById(R.id.contentAdLayout));
    }

    /**
     * Coming back from the settings screen, the storage step runs only if the app may now write
     * settings and a request is still pending. Otherwise the pending request is dropped.
     */
    @Override
    public void onActivityResult(int i, int j, Intent intent)
    {
        if (i == 50)
            if (!canWriteSettings())
            {
                pendingRequestCode = -1;
                pendingTrackIndex = -1;
            } else
            if (pendingRequestCode != -1 && pendingTrackIndex != -1)
                requestWritePermission(pendingRequestCode, pendingTrackIndex);
        super.onActivityResult(i, j, intent);
    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
    }

    @Override
    public void onClick(View view)
    {
        if (view == null)
            return;
        int id = view.getId();
        if (id == R.id.play)
        {
            if (audioService != null)
            {
                // The service always gets this screen's playlist before PLAY. It uses the current
                // index, or 0 when there is no playlist.
                audioService.setPlaylist(playlist);
                audioService.playerType = 2;
                Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                intent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
                intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
                startService(intent);
                getEventName();
                getString(R.string.Podcast_1604924318_4e4679faae_activity_title);
            }
        } else
        if (id == R.id.pause)
        {
            if (audioService != null)
                startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
        } else
        if (id == R.id.stop)
        {
            if (audioService != null)
                startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
        } else
        if (id == R.id.prev)
        {
            // When the service plays this playlist, prev and next go to it. Otherwise only the
            // list's own current index moves, and nothing starts playing.
            if (isPlayingThisPlaylist())
            {
                startService(new Intent(audioService.getPreviousAction(), null, this, audioService.getClass()));
                return;
            }
            if (playlist != null)
            {
                playlist.previous();
                RecyclerView.Adapter adapter1 = recyclerView.getAdapter();
                if (adapter1 != null)
                    adapter1.notifyDataSetChanged();
                return;
            }
            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
        } else
        if (id == R.id.next)
        {
            if (isPlayingThisPlaylist())
            {
                startService(new Intent(audioService.getNextAction(), null, this, audioService.getClass()));
                return;
            }
            if (playlist != null)
            {
                playlist.next(Playlist.AdvanceReason.MANUAL);
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null)
                    adapter.notifyDataSetChanged();
                return;
            }
            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
        } else
        if (id == R.id.indicator_shuffle)
        {
            if (getPlayOrder() == Playlist.ShuffleMode.SEQUENTIAL)
            {
                Playlist.ShuffleMode shufflemode = Playlist.ShuffleMode.SHUFFLE;
                getString(R.string.audio_shuffle_is_on);
                return;
            }
            Playlist.ShuffleMode shufflemode1 = Playlist.ShuffleMode.SEQUENTIAL;
            getString(R.string.audio_shuffle_is_off);
        } else
        if (id == R.id.indicator_repeat)
        {
            Playlist.RepeatMode repeatmode = Playlist.RepeatMode.OFF;
            switch (repeatmode)
            {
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

    @Override
    public boolean onContextItemSelected(MenuItem menuitem)
    {
        int i = menuitem.getItemId();
        // An item id of -1 carries no track index, so the base class handles it.
        if (i == -1)
            return super.onContextItemSelected(menuitem);
        int j = menuitem.getGroupId();
        // Group 6 only records the item and opens the progress dialog; preparing that dialog
        // starts the fetch.
        if (j == 6)
        {
            if (playlist != null)
            {
                AudioItem audioitem4 = playlist.getItem(i);
                if (audioitem4 != null)
                {
                    pendingItem = audioitem4;
                    showDialog(3);
                }
            }
            return true;
        }
        boolean logEvent = false;
        switch (j)
        {
        case 1:
            if (canSetRingtone)
            {
                if (canWriteSettings())
                    requestWritePermission(1, i);
                else
                    requestWriteSettingsPermission(1, i);
            }
            break;

        case 2:
            if (canSetNotification)
            {
                if (canWriteSettings())
                    requestWritePermission(2, i);
                else
                    requestWriteSettingsPermission(2, i);
            }
            break;

        case 3:
            if (canSetAlarm)
            {
                if (canWriteSettings())
                    requestWritePermission(3, i);
                else
                    requestWriteSettingsPermission(3, i);
            }
            break;

        case 4:
            if (canShare)
            {
                Intent intent = null;
                if (playlist != null)
                {
                    AudioItem audioitem = playlist.getItem(i);
                    if (audioitem != null)
                    {
                        String s4 = buildTrackLabel(audioitem);
                        if (s4.length() == 0)
                            s4 = getString(R.string.listening_to, ActivityUtils.getActivityTitle(this, selectedIndex));
                        intent = new Intent("android.intent.action.SEND");
                        intent.setType("text/plain");
                        intent.putExtra("android.intent.extra.TEXT", s4);
                    } else
                    {
                        Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                    }
                } else
                {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
                if (intent != null)
                    startActivity(intent);
            }
            break;

        case 11:
            if (playlist != null)
            {
                AudioItem audioitem3 = playlist.getItem(i);
                if (audioitem3 != null && audioitem3.isRemote() && !audioitem3.type.isLiveStream())
                {
                    // Each pending play intent needs its own request code, or an earlier one with
                    // another track's extras would be reused.
                    int j1 = RequestCodes.next();
                    PendingIntent pendingintent1 = getPlayPendingIntent(this, playlist, i, audioitem3.title, j1);
                    if (pendingintent1 != null)
                    {
                        if (cacheService != null)
                        {
                            cacheService.download(audioitem3.uri, false, true, pendingintent1);
                        } else
                        {
                            // Without a bound cache service, the same download is sent as a
                            // DOWNLOAD intent that carries the auto-play PendingIntent.
                            Intent intent7 = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                            intent7.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", audioitem3.uri);
                            intent7.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY", true);
                            intent7.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY_INTENT", pendingintent1);
                            startService(intent7);
                        }
                        logEvent = true;
                    } else
                    {
                        Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
                    }
                }
            }
            break;

        case 12:
            if (playlist != null)
            {
                AudioItem audioitem2 = playlist.getItem(i);
                if (audioitem2 != null && audioitem2.isRemote() && !audioitem2.type.isLiveStream())
                {
                    if (cacheService == null)
                    {
                        Intent intent6 = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                        intent6.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", audioitem2.uri);
                        intent6.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY", false);
                        startService(intent6);
                    } else
                    {
                        cacheService.download(audioitem2.uri, false);
                    }
                }
            }
            break;

        case 13:
            if (playlist != null && cacheService != null)
            {
                AudioItem audioitem1 = playlist.getItem(i);
                if (audioitem1 != null)
                    cacheService.cancelDownload(audioitem1.uri);
            }
            break;

        case 14:
        case 15:
            playTrack(i);
            logEvent = true;
            break;

        case 16:
            if (audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(i))
            {
                audioService.playerType = 2;
                audioService.setAutoPlay(true);
                startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
            }
            break;

        case 17:
            if (audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(i))
            {
                audioService.playerType = 2;
                audioService.setAutoPlay(true);
                startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
            }
            break;

        case 18:
            if (audioService != null && playlist != null)
            {
                boolean flag11 = false;
                // Rewinding the current track seeks the player to 0 and also resets the stored
                // resume position. For any other track only the stored position is reset.
                if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(i))
                {
                    audioService.playerType = 2;
                    audioService.setAutoPlay(true);
                    audioService.seekTo(0);
                    if (cacheService != null)
                        cacheService.setPosition(playlist.getUri(i), 0);
                    flag11 = true;
                } else
                if (cacheService != null)
                {
                    cacheService.setPosition(playlist.getUri(i), 0);
                    flag11 = true;
                }
                if (flag11)
                {
                    RecyclerView.Adapter adapter2 = recyclerView.getAdapter();
                    if (adapter2 != null)
                        adapter2.notifyDataSetChanged();
                }
            }
            break;

        case 19:
            if (playlist != null)
            {
                AudioItem audioitem = playlist.getItem(i);
                if (audioitem != null)
                {
                    if (cacheService == null)
                    {
                        Intent intent3 = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                        intent3.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", audioitem.uri);
                        startService(intent3);
                    } else
                    {
                        cacheService.delete(audioitem.uri);
                    }
                }
            }
            break;

        default:
            return super.onContextItemSelected(menuitem);
        }
        if (logEvent)
        {
            getEventName();
            getString(R.string.Podcast_1604924318_4e4679faae_activity_title);
        }
        return true;
    }

    @Override
    public void onCreate(Bundle bundle)
    {
        super.onCreate(bundle);
        localBroadcastManager = LocalBroadcastManager.getInstance(this);
        setActivityTitle(R.string.Podcast_1604924318_4e4679faae_activity_title);
        recyclerView = (RecyclerView)findViewById(R.id.recycler);
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        boolean flag = false;
        // Restores what onSaveInstanceState stored under the same keys. flag is set when track
        // info was showing or being fetched.
        if (bundle != null)
        {
            flag = bundle.getBoolean("ShowingTrackInfo");
            showingTrackInfo = flag;
            lastBadHtml = bundle.getString("LastBad7Html");
            pendingItem = (AudioItem)bundle.getParcelable("GettingTrackInfo");
            if (pendingItem != null)
                flag = true;
            trackInfoTitle = bundle.getString("TrackInfoTitle");
            trackInfoAlbum = bundle.getString("TrackInfoAlbum");
            trackInfoArtist = bundle.getString("TrackInfoArtist");
            trackInfoYear = bundle.getString("TrackInfoYear");
            trackInfoShoutcast = bundle.getString("TrackInfoShoutcast");
            trackInfoDescription = bundle.getString("TrackInfoDescription");
            trackInfoScrollY = bundle.getInt("TrackInfoScrollY", 0);
            statusText = bundle.getString("StatusText");
            if (statusText != null)
                setTrackTitle(statusText);
            refreshing = bundle.getBoolean("StartProgressWhenActionReady");
            refreshPending = bundle.getBoolean("NeedRefreshAction");
            playlistExpandable = bundle.getBoolean("PlaylistIsExpandable");
        }
        Intent intent = getIntent();
        if (intent != null && bundle == null)
        {
            autoPlayIndex = intent.getIntExtra("AutoPlayTrack", -1);
            intent.getBooleanExtra("fromNotification", false);
        }
        startPlaybackOnConnect = false;
        // With no stored playlist, an expandable one is loaded asynchronously. The max age is 0
        // while track info is involved, and otherwise 86400000 ms (24 × 60 × 60 × 1000, one day).
        // A non-expandable playlist is built straight from the resource arrays, with no service
        // round trip.
        if (!Podcast_1604924318_4e4679faae_PlaylistManager.isLoadingOrExpanding(this))
        {
            playlistExpandable = Playlist.isExpandable(this, R.array.Podcast_1604924318_4e4679faae_track_types, R.array.Podcast_1604924318_4e4679faae_track_files);
            if (playlistExpandable)
            {
                refreshPending = true;
                long l;
                if (showingTrackInfo || flag)
                    l = 0L;
                else
                    l = 86400000L;
                requestPlaylistLoad(l);
            } else
            {
                Playlist.PlaylistExpander playlistexpander = new Playlist.PlaylistExpander(this);
                playlistexpander.id = "Podcast_1604924318_4e4679faae/podcast_playlist_162";
                Playlist.PlaylistExpander playlistexpander1 = playlistexpander.addTracks(this, R.array.Podcast_1604924318_4e4679faae_track_files, R.array.Podcast_1604924318_4e4679faae_track_titles, R.array.Podcast_1604924318_4e4679faae_track_descriptions, R.array.Podcast_1604924318_4e4679faae_track_types);
                playlistexpander1.source = Playlist.PlaylistSource.MANUAL;
                playlistexpander1.shuffleMode = getPlayOrder();
                playlistexpander1.repeatMode = Playlist.RepeatMode.OFF;
                playlistexpander1.activityClassName = "com.mivorio.dev468896.app500418.Podcast_1604924318_4e4679faae_Episode";
                playlist = playlistexpander1.build();
                refreshAdapter();
            }
        } else
        {
            // Only a fresh start recomputes expandability; after recreation the saved values are
            // kept.
            if (bundle == null)
            {
                boolean flag1 = Playlist.isExpandable(this, R.array.Podcast_1604924318_4e4679faae_track_types, R.array.Podcast_1604924318_4e4679faae_track_files);
                playlistExpandable = flag1;
                refreshPending = flag1;
            }
            if (Podcast_1604924318_4e4679faae_PlaylistManager.isExpanding(this))
                showRefreshProgress();
        }
        // 3 is STREAM_MUSIC, so the volume keys change media volume on this screen.
        setVolumeControlStream(3);
        AdLoader.loadBanner(this, (LinearLayout)findViewById(R.id.contentAdLayout));
        // displayRotation stays -1 when no display is returned.
        Display display = ((WindowManager)getSystemService("window")).getDefaultDisplay();
        if (display != null)
            displayRotation = display.getRotation();
    }

    @Override
    protected Dialog onCreateDialog(int i)
    {
        Dialog dialog;
        switch (i)
        {
        default:
            dialog = super.onCreateDialog(i);
            break;

        case 2:
            trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
            dialog = new AlertDialog.Builder(this).setCancelable(true).setView(trackInfoView).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

                @Override
                public final void onClick(DialogInterface dialoginterface, int i)
                {
                    // Closing the info dialog in any way clears showingTrackInfo, which controls
                    // whether it is restored and whether its scroll position is saved.
                    showingTrackInfo = false;
                }

            }).setOnCancelListener(new DialogInterface.OnCancelListener() {

                @Override
                public final void onCancel(DialogInterface dialoginterface)
                {
                    showingTrackInfo = false;
                }

            }).create();
            break;

        case 3:
            ProgressDialog progressdialog = new ProgressDialog(this);
            dialog = progressdialog;
            progressdialog.setMessage(getString(R.string.getting_track_info));
            progressdialog.setIndeterminate(true);
            progressdialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

                @Override
                public final void onCancel(DialogInterface dialoginterface)
                {
                    // Cancelling the progress dialog interrupts the running fetch and forgets the
                    // item, so it is not restarted after recreation.
                    if (infoTask != null)
                    {
                        infoTask.cancel(true);
                        infoTask = null;
                        pendingItem = null;
                        removeDialog(3);
                    }
                }

            });
            break;
        }
        return dialog;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        MenuInflater menuinflater = getMenuInflater();
        menuinflater.inflate(R.menu.podcast_list_options_menu, menu);
        if (showShareAction)
        {
            MenuItem menuitem = menu.findItem(R.id.share);
            if (menuitem != null)
            {
                // 2 is SHOW_AS_ACTION_ALWAYS.
                menuitem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                if (menuitem != null)
                {
                    menuitem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    menuitem.setIcon(R.drawable.ic_share_black_24dp);
                }
            }
        } else
        {
            menu.removeItem(R.id.share);
        }
        // The refresh item exists only while refreshPending is set, which onCreate sets for
        // expandable playlists. A start request that came before the menu existed is honoured
        // here.
        if (refreshPending)
        {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (refreshing)
                showRefreshProgress();
        } else
        {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }
        return super.createOptionsMenu(menuinflater, menu);
    }

    @Override
    public void onDestroy()
    {
        if (infoTask != null)
        {
            infoTask.cancel(true);
            infoTask = null;
        }
        pendingItem = null;
        audioService = null;
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuitem)
    {
        switch (menuitem.getItemId())
        {
        case R.id.goto_current_track:
            if (playlist != null && audioService != null)
            {
                boolean flag = playlist.isSamePlaylist(audioService.getPlaylist());
                int i = playlist.getCurrentIndex();
                if (flag && i != -1)
                {
                    Intent intent = new Intent(this, Podcast_1604924318_4e4679faae_Episode.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("TRACK_INDEX", i);
                    Podcast_1604924318_4e4679faae_PlaylistManager.setCurrentPlaylist(playlist);
                    startActivity(intent);
                    return true;
                }
            }
            Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
            return true;

        case R.id.preferences:
            startActivity(new Intent(this, PodcastPreferences.class));
            return true;

        case R.id.refresh:
            // The scroll position is saved first, because expansion replaces the list and
            // refreshAdapter scrolls back to the stored row.
            saveListState();
            expandPlaylist();
            getEventName();
            getString(R.string.Podcast_1604924318_4e4679faae_activity_title);
            return true;

        case R.id.repeat_mode_all:
            if (playlist != null)
            {
                setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
                return true;
            }
            break;

        case R.id.repeat_mode_off:
            if (playlist != null)
            {
                setRepeatMode(Playlist.RepeatMode.OFF, null);
                return true;
            }
            break;

        case R.id.repeat_mode_single:
            if (playlist != null)
            {
                setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
                return true;
            }
            break;

        case R.id.share:
            String s2 = "";
            // Share text comes first from the player's now-playing text plus the current uri, then
            // from the label of the list's current item, and last from the generic activity title.
            if (audioService != null && audioService.isPrepared())
            {
                String s3 = audioService.getNowPlayingText();
                if (s3 != null && s3.length() > 0 && !s3.equals(getString(R.string.no_track)))
                    s2 = getString(R.string.listening_to, s3);
                AudioItem audioitem = audioService.getCurrentItem();
                if (audioitem != null)
                {
                    if (s2.length() > 0)
                        s2 = s2 + " ";
                    s2 = s2 + audioitem.uri;
                }
            } else
            if (playlist != null && playlist.getCurrentIndex() != -1)
                s2 = buildTrackLabel(playlist.getCurrentItem());
            if (s2.length() == 0)
                s2 = getString(R.string.listening_to, ActivityUtils.getActivityTitle(this, selectedIndex));
            Intent intent1 = new Intent("android.intent.action.SEND");
            intent1.setType("text/plain");
            intent1.putExtra("android.intent.extra.TEXT", s2);
            startActivity(intent1);
            return true;

        case R.id.shuffle_mode_off:
            Playlist.ShuffleMode shufflemode = Playlist.ShuffleMode.SEQUENTIAL;
            break;

        case R.id.shuffle_mode_on:
            Playlist.ShuffleMode shufflemode1 = Playlist.ShuffleMode.SHUFFLE;
            break;

        case R.id.stop:
            if (audioService != null)
                startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
            return true;

        default:
            break;
        }
        return super.onOptionsItemSelected(menuitem);
    }

    @Override
    public void onPause()
    {
        super.onPause();
        saveListState();
        retainingInstance = false;
    }

    @Override
    protected void onPrepareDialog(int i, Dialog dialog)
    {
        super.onPrepareDialog(i, dialog);
        if (i == 2)
        {
            if (showingTrackInfo && trackInfoView != null)
            {
                TextView textview = (TextView)trackInfoView.findViewById(R.id.title_text);
                if (textview != null)
                    textview.setText(trackInfoTitle != null && trackInfoTitle.length() > 0 ? trackInfoTitle : getString(R.string.track_has_no_title));
                View view1 = trackInfoView.findViewById(R.id.artist_heading);
                View view2 = trackInfoView.findViewById(R.id.artist_line);
                TextView textview3 = (TextView)trackInfoView.findViewById(R.id.artist_text);
                if (trackInfoArtist != null && trackInfoArtist.length() > 0)
                {
                    if (view1 != null)
                        view1.setVisibility(View.VISIBLE);
                    if (view2 != null)
                        view2.setVisibility(View.VISIBLE);
                    if (textview3 != null)
                    {
                        textview3.setText(trackInfoArtist);
                        textview3.setVisibility(View.VISIBLE);
                    }
                } else
                {
                    if (view1 != null)
                        view1.setVisibility(View.GONE);
                    if (view2 != null)
                        view2.setVisibility(View.GONE);
                    if (textview3 != null)
                        textview3.setVisibility(View.GONE);
                }
                View view4 = trackInfoView.findViewById(R.id.album_heading);
                View view5 = trackInfoView.findViewById(R.id.album_line);
                TextView textview6 = (TextView)trackInfoView.findViewById(R.id.album_text);
                if (trackInfoAlbum != null && trackInfoAlbum.length() > 0)
                {
                    if (view4 != null)
                        view4.setVisibility(View.VISIBLE);
                    if (view5 != null)
                        view5.setVisibility(View.VISIBLE);
                    if (textview6 != null)
                    {
                        textview6.setText(trackInfoAlbum);
                        textview6.setVisibility(View.VISIBLE);
                    }
                } else
                {
                    if (view4 != null)
                        view4.setVisibility(View.GONE);
                    if (view5 != null)
                        view5.setVisibility(View.GONE);
                    if (textview6 != null)
                        textview6.setVisibility(View.GONE);
                }
                View view7 = trackInfoView.findViewById(R.id.year_heading);
                View view8 = trackInfoView.findViewById(R.id.year_line);
                TextView textview9 = (TextView)trackInfoView.findViewById(R.id.year_text);
                if (trackInfoYear != null && trackInfoYear.length() > 0)
                {
                    if (view7 != null)
                        view7.setVisibility(View.VISIBLE);
                    if (view8 != null)
                        view8.setVisibility(View.VISIBLE);
                    if (textview9 != null)
                    {
                        textview9.setText(trackInfoYear);
                        textview9.setVisibility(View.VISIBLE);
                    }
                } else
                {
                    if (view7 != null)
                        view7.setVisibility(View.GONE);
                    if (view8 != null)
                        view8.setVisibility(View.GONE);
                    if (textview9 != null)
                        textview9.setVisibility(View.GONE);
                }
                View view10 = trackInfoView.findViewById(R.id.shoutcast_heading);
                View view11 = trackInfoView.findViewById(R.id.shoutcast_line);
                TextView textview12 = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
                if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0)
                {
                    if (view10 != null)
                        view10.setVisibility(View.VISIBLE);
                    if (view11 != null)
                        view11.setVisibility(View.VISIBLE);
                    if (textview12 != null)
                    {
                        textview12.setText(trackInfoShoutcast);
                        textview12.setVisibility(View.VISIBLE);
                    }
                } else
                {
                    if (view10 != null)
                        view10.setVisibility(View.GONE);
                    if (view11 != null)
                        view11.setVisibility(View.GONE);
                    if (textview12 != null)
                        textview12.setVisibility(View.GONE);
                }
                View view13 = trackInfoView.findViewById(R.id.description_heading);
                View view14 = trackInfoView.findViewById(R.id.description_line);
                TextView textview15 = (TextView)trackInfoView.findViewById(R.id.description_text);
                if (trackInfoDescription != null && trackInfoDescription.length() > 0)
                {
                    if (view13 != null)
                        view13.setVisibility(View.VISIBLE);
                    if (view14 != null)
                        view14.setVisibility(View.VISIBLE);
                    if (textview15 != null)
                    {
                        textview15.setText(trackInfoDescription);
                        textview15.setVisibility(View.VISIBLE);
                        // The scroll position is restored in a post, so it runs after the text has
                        // been laid out and the content can actually reach trackInfoScrollY.
                        final ScrollView scrollview = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
                        if (scrollview != null)
                            scrollview.post(new Runnable() {

                                @Override
                                public final void run()
                                {
                                    scrollview.scrollTo(0, trackInfoScrollY);
                                }

                            });
                    }
                } else
                {
                    if (view13 != null)
                        view13.setVisibility(View.GONE);
                    if (view14 != null)
                        view14.setVisibility(View.GONE);
                    if (textview15 != null)
                        textview15.setVisibility(View.GONE);
                }
            }
        } else
        if (i == 3)
        {
            // Dialog 3 is the progress shown while track info is fetched. Preparing it starts the
            // fetch that matches the item type. Each path ends in showTrackInfo, which removes
            // this dialog and opens dialog 2.
            final AudioItem audioitem = pendingItem;
            if (audioitem != null)
            {
                if (audioitem.type.isLiveStream())
                {
                    // A live stream whose uri equals lastBadHtml is not fetched again. The dialog
                    // is shown with no stream data.
                    if (isNewHtml(audioitem.uri))
                    {
                        pendingItem = audioitem;
                        Downloader.DownloadListener2 listener = new Downloader.DownloadListener2() {

                            @Override
                            public void onDownloadComplete(DownloadResult downloadresult)
                            {
                                showTrackInfo(audioitem, downloadresult);
                            }

                        };
                        Downloader streaminfotask = new Downloader(listener);
                        infoTask = streaminfotask;
                        streaminfotask.execute(new String[] {
                            audioitem.uri
                        });
                        return;
                    }
                    showTrackInfo(audioitem, DownloadResult.empty());
                    return;
                }
                pendingItem = audioitem;
                MetadataListener listener1 = new MetadataListener() {

                    @Override
                    public void onMetadataLoaded(TrackInfo trackinfo)
                    {
                        showTrackInfo(audioitem, DownloadResult.empty());
                    }

                };
                if (audioitem.isAsset())
                {
                    AssetInfoTask assetinfotask = new AssetInfoTask(listener1);
                    infoTask = assetinfotask;
                    try
                    {
                        String s = audioitem.uri;
                        String s1 = playlist != null ? playlist.folder : null;
                        // Example: folder "audio" and uri "a.mp3" open the asset "audio/a.mp3". A
                        // null or empty folder uses the uri alone.
                        String s2 = s1 != null && !"".equals(s1) ? s1 + "/" + s : s;
                        assetinfotask.execute(new AssetFileDescriptor[] {
                            getAssets().openFd(s2)
                        });
                        return;
                    }
                    catch (IOException ioexception)
                    {
                        // openFd throws when the asset can't be opened as a file descriptor. The
                        // state is cleared, and the dialog is still shown, with no extra data.
                        ioexception.printStackTrace();
                        infoTask = null;
                        pendingItem = null;
                        if (handler != null)
                            handler.post(new Runnable() {

                                @Override
                                public final void run()
                                {
                                    showTrackInfo(audioitem, DownloadResult.empty());
                                }

                            });
                        return;
                    }
                }
                MetadataLoadTask fileinfotask = new MetadataLoadTask(listener1);
                infoTask = fileinfotask;
                fileinfotask.execute(new String[] {
                    audioitem.uri
                });
                return;
            }
            // With no pending item, dialog 3 is removed through a post instead of inside this
            // callback, while the dialog is being prepared.
            if (handler != null)
                handler.post(new Runnable() {

                    @Override
                    public final void run()
                    {
                        removeDialog(3);
                    }

                });
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
        MenuItem menuitem = menu.findItem(R.id.goto_current_track);
        if (menuitem != null)
        {
            Playlist playlist1 = playlist;
            boolean flag = false;
            if (playlist1 != null && audioService != null)
            {
                boolean flag1 = playlist.isSamePlaylist(audioService.getPlaylist());
                int i = playlist.getCurrentIndex();
                if (flag1 && i != -1)
                    flag = true;
            }
            menuitem.setVisible(flag);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * An empty result array, as from an interrupted request, counts as denied. The pending request
     * is cleared whatever the outcome.
     */
    @Override
    public void onRequestPermissionsResult(int i, String[] as, int[] ai)
    {
        switch (i)
        {
        case 1:
            if (ai.length > 0 && ai[0] == 0)
                setAsRingtone(pendingTrackIndex, 1);
            break;

        case 2:
            if (ai.length > 0 && ai[0] == 0)
                setAsRingtone(pendingTrackIndex, 2);
            break;

        case 3:
            if (ai.length > 0 && ai[0] == 0)
                setAsRingtone(pendingTrackIndex, 4);
            break;

        default:
            super.onRequestPermissionsResult(i, as, ai);
            break;
        }
        pendingRequestCode = -1;
        pendingTrackIndex = -1;
    }

    @Override
    protected void onRestart()
    {
        super.onRestart();
        // Only expandable playlists are refreshed on return. A status of EXPANDED is expanded
        // again; a status of SAVED is reloaded if older than one day.
        if (playlistExpandable)
        {
            AdLoader.reset();
            PlaylistStatus playliststatus = Podcast_1604924318_4e4679faae_PlaylistManager.readStatus(this);
            if (playliststatus == PlaylistStatus.EXPANDED)
            {
                expandPlaylist();
                return;
            }
            if (playliststatus == PlaylistStatus.SAVED)
                requestPlaylistLoad(86400000L);
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle bundle)
    {
        super.onRestoreInstanceState(bundle);
    }

    @Override
    public void onResume()
    {
        super.onResume();
    }

    /**
     * Marks a configuration-change restart in progress; onPause sets it back to false.
     */
    @Override
    public Object onRetainCustomNonConfigurationInstance()
    {
        retainingInstance = true;
        return super.onRetainCustomNonConfigurationInstance();
    }

    @Override
    public void onSaveInstanceState(Bundle bundle)
    {
        super.onSaveInstanceState(bundle);
        if (pendingItem != null)
            bundle.putParcelable("GettingTrackInfo", pendingItem);
        bundle.putString("LastBad7Html", lastBadHtml);
        bundle.putBoolean("ShowingTrackInfo", showingTrackInfo);
        // The scroll position is read from the live view only while the info dialog is showing.
        // Otherwise the last known value is saved.
        if (showingTrackInfo && trackInfoView != null)
        {
            View view = trackInfoView.findViewById(R.id.scrollview);
            if (view != null)
            {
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
        bundle.putBoolean("StartProgressWhenActionReady", refreshing);
        bundle.putBoolean("NeedRefreshAction", refreshPending);
        bundle.putBoolean("PlaylistIsExpandable", playlistExpandable);
        bundle.putString("StatusText", statusText);
    }

    @Override
    public void onStart()
    {
        super.onStart();
        playerType = PodcastPreferences.getPlayerType(this);
        // Binds only when neither bound nor already waiting for a bind. onStop resets both flags
        // after unbinding.
        if (!serviceBound && !serviceBindRequested)
        {
            serviceBindRequested = true;
            Intent intent = new Intent("com.mivorio.dev468896.app500418.audio.action.START", null, this, AudioService.class);
            intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
            bindService(intent, audioConnection, 1);
        }
        if (!cacheBound && !cacheBindRequested)
        {
            cacheBindRequested = true;
            // The cache service is both started and bound through the application context, so it
            // keeps running after this activity unbinds.
            Intent intent1 = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.START", null, getApplicationContext(), AudioCacheService.class);
            startService(intent1);
            bindService(intent1, cacheConnection, 65);
        } else
        if (cacheBound && cacheService != null)
        {
            // When already bound, the file names are applied again at every start, so the service
            // works on this screen's cache files.
            cacheService.mergeAndDelete("audio_cache.dat");
            cacheService.setCurrentFile("Podcast_1604924318_4e4679faae_cache.dat");
        }
        // Each receiver is registered once per start and unregistered and nulled in onStop. The
        // null checks prevent double registration.
        if (cacheReceiver == null)
        {
            IntentFilter intentfilter = new IntentFilter("com.mivorio.dev468896.app500418.AudioCache.broadcast.DOWNLOADED");
            intentfilter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.STATUS_CHANGE");
            intentfilter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.ALREADY_IN_CACHE");
            intentfilter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.DELETED");
            intentfilter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.LOADED");
            intentfilter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.CANCELLED");
            intentfilter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.ERROR");
            intentfilter.addCategory("android.intent.category.DEFAULT");
            cacheReceiver = new AudioCacheServiceReceiver();
            if (cacheReceiver != null)
                localBroadcastManager.registerReceiver(cacheReceiver, intentfilter);
        }
        if (audioServiceReceiver == null)
        {
            IntentFilter intentfilter1 = new IntentFilter("com.mivorio.dev468896.app500418.broadcast.STATE_CHANGED");
            intentfilter1.addAction("com.mivorio.dev468896.app500418.broadcast.NOW_PLAYING_TEXT_CHANGED");
            intentfilter1.addAction("com.mivorio.dev468896.app500418.broadcast.POSITION_CHANGED");
            intentfilter1.addAction("com.mivorio.dev468896.app500418.broadcast.TRACK_CHANGED");
            intentfilter1.addAction("com.mivorio.dev468896.app500418.broadcast.ERROR");
            intentfilter1.addCategory("android.intent.category.DEFAULT");
            audioServiceReceiver = new AudioServiceReceiver();
            if (audioServiceReceiver != null)
                localBroadcastManager.registerReceiver(audioServiceReceiver, intentfilter1);
        }
        if (ringtoneReceiver == null)
        {
            IntentFilter intentfilter2 = new IntentFilter("com.mivorio.dev468896.app500418.SetRingtoneService.RINGTONE_SET");
            intentfilter2.addAction("com.mivorio.dev468896.app500418.SetRingtoneService.ERROR");
            intentfilter2.addCategory("android.intent.category.DEFAULT");
            ringtoneReceiver = new SetRingtoneReceiver();
            if (ringtoneReceiver != null)
                localBroadcastManager.registerReceiver(ringtoneReceiver, intentfilter2);
        }
        if (playlistReceiver == null)
        {
            IntentFilter intentfilter3 = new IntentFilter("com.mivorio.dev468896.app500418.Podcast_1604924318_4e4679faae.PlaylistManager.broadcast.PLAYLIST_LOADED");
            intentfilter3.addAction("com.mivorio.dev468896.app500418.Podcast_1604924318_4e4679faae.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            intentfilter3.addAction("com.mivorio.dev468896.app500418.Podcast_1604924318_4e4679faae.PlaylistManager.broadcast.PLAYLIST_SAVED");
            intentfilter3.addAction("com.mivorio.dev468896.app500418.Podcast_1604924318_4e4679faae.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            intentfilter3.addAction("com.mivorio.dev468896.app500418.Podcast_1604924318_4e4679faae.PlaylistManager.broadcast.ERROR");
            intentfilter3.addCategory("android.intent.category.DEFAULT");
            playlistReceiver = new PlaylistManagerReceiver();
            if (playlistReceiver != null)
                localBroadcastManager.registerReceiver(playlistReceiver, intentfilter3);
        }
    }

    @Override
    public void onStop()
    {
        super.onStop();
        // An expandable playlist is saved on stop if the manager reports it unsaved.
        if (playlistExpandable && !Podcast_1604924318_4e4679faae_PlaylistManager.isSavingOrExpanding(this))
            savePlaylist();
        // The sync task is cancelled before the services are released below.
        if (cacheTask != null)
        {
            cacheTask.cancel(true);
            cacheTask = null;
        }
        if (serviceBound)
        {
            unbindService(audioConnection);
            serviceBound = false;
            serviceBindRequested = false;
        }
        // The adapter drops its cache reference before the cache state is saved and the service is
        // unbound.
        PlaylistAdapter2 playlistadapter2 = (PlaylistAdapter2)recyclerView.getAdapter();
        if (playlistadapter2 != null)
            playlistadapter2.setCache((CacheSnapshot)null);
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
            localBroadcastManager.unregisterReceiver(cacheReceiver);
            cacheReceiver = null;
        }
        if (audioServiceReceiver != null)
        {
            localBroadcastManager.unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }
        if (ringtoneReceiver != null)
        {
            localBroadcastManager.unregisterReceiver(ringtoneReceiver);
            ringtoneReceiver = null;
        }
        if (playlistReceiver != null)
        {
            localBroadcastManager.unregisterReceiver(playlistReceiver);
            playlistReceiver = null;
        }
        // These views are looked up again on next use; currentTimeView is kept.
        trackTitleView = null;
        seekBar = null;
        hideRefreshProgress();
    }

    @Override
    protected void onUserLeaveHint()
    {
    }
}
