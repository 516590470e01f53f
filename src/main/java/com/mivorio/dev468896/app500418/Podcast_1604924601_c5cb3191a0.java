/*
 * Shows the episode list of one podcast playlist and drives playback, caching and sharing from it.
 * On start it binds AudioService and AudioCacheService and registers local receivers for audio,
 * cache, ringtone and playlist manager broadcasts; onStop undoes each of these steps. The playlist
 * comes either straight from resource arrays or, when it is expandable, from the playlist manager
 * service, which loads a saved file or expands the list and answers by broadcast. The result goes
 * to the list adapter and to the audio service. Row context menus and player buttons become
 * intents to the two services, and a background task checks cache entries against files on disk
 * and the playback state.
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

/**
 * Activity that listens for row clicks and row context menus from PlaylistAdapter2 and for clicks
 * on the player buttons. The fields below cover the bound services and their flags, the playlist
 * and refresh indicator state, the track info dialog state that is saved and restored, and the
 * pending ringtone permission request.
 */
@SuppressWarnings("unused")
public class Podcast_1604924601_c5cb3191a0 extends MivorioActivity
    implements View.OnClickListener, PlaylistAdapter2.ContextMenuListener, PlaylistAdapter2.ItemClickListener {
    /**
     * Returned by getActivityType and, lowercased with an "_event" suffix, by getEventName.
     */
    private static final String ACTIVITY_KEY = "Podcast";
    /**
     * Title string resource, used by setActivityTitle in onCreate and by getActivityTitle.
     */
    private static final int TITLE_RESOURCE_ID = R.string.Podcast_1604924601_c5cb3191a0_activity_title;
    /**
     * The four parallel array resources (files, titles, descriptions, types) describe the
     * episodes. onCreate reads them directly when the playlist is not expandable, and
     * expandPlaylist passes their ids to the playlist manager service. Playlist.isExpandable is
     * given the types and files arrays.
     */
    private static final int FILES_RESOURCE_ID = R.array.Podcast_1604924601_c5cb3191a0_track_files;
    private static final int TITLES_RESOURCE_ID = R.array.Podcast_1604924601_c5cb3191a0_track_titles;
    private static final int DESCRIPTIONS_RESOURCE_ID = R.array.Podcast_1604924601_c5cb3191a0_track_descriptions;
    private static final int TRACK_TYPES_RESOURCE_ID = R.array.Podcast_1604924601_c5cb3191a0_track_types;
    /**
     * Id given to every playlist this activity builds, both in onCreate and in expandPlaylist.
     */
    private static final String PLAYLIST_KEY = "Podcast_1604924601_c5cb3191a0/podcast_playlist_169";
    /**
     * File name the playlist manager loads from and saves to; createPlayIntent also uses it for
     * the load intent it carries.
     */
    private static final String PLAYLIST_FILENAME = "Podcast_1604924601_c5cb3191a0_playlist.json";
    /**
     * Made the cache service's current file each time the service is bound or onStart runs while
     * it is bound, always after mergeAndDelete has been called with "audio_cache.dat". The cache
     * receiver reacts to LOADED for either name.
     */
    private static final String CACHE_FILENAME = "Podcast_1604924601_c5cb3191a0_cache.dat";
    /**
     * Preferences file that setRepeatMode writes REPEAT_MODE into. List position and player state
     * go to getPreferences instead, the activity's own file.
     */
    private static final String PREFS_NAME = "com.mivorio.dev468896.app500418.SoundBoardActivity";
    private static final int LIST_ROW_LAYOUT = R.layout.podcast_list_row_podcast_1604924601_c5cb3191a0;
    /**
     * Stored as activityClassName on every built playlist; it names the same class that
     * onItemClick opens.
     */
    private static final String ITEM_CLASS_NAME = "com.mivorio.dev468896.app500418.Podcast_1604924601_c5cb3191a0_Episode";
    /**
     * 24 × 60 × 60 × 1000 = 86,400,000 ms, the maximum age handed to requestPlaylistLoad by
     * onCreate and onRestart.
     */
    private static final long DAY_IN_MILLI_SECONDS = 24L * 60L * 60L * 1000L;

    /**
     * Context menu group ids: a menu item's group id selects the action and its item id holds the
     * row position. The three sound groups also serve as permission request codes, so
     * onRequestPermissionsResult can tell which sound type to set. They must stay apart from 50,
     * the write settings request code.
     */
    private static final int RINGTONE_SUBMENU = 1;
    private static final int NOTIFICATION_SOUND_SUBMENU = 2;
    private static final int ALARM_SOUND_SUBMENU = 3;
    private static final int SHARE_SUBMENU = 4;
    private static final int PLAY_AND_DOWNLOAD_SUBMENU = 11;
    private static final int DOWNLOAD_SUBMENU = 12;
    private static final int CANCEL_DOWNLOAD_SUBMENU = 13;
    private static final int STREAM_SUBMENU = 14;
    private static final int PLAY_SUBMENU = 15;
    private static final int PAUSE_SUBMENU = 16;
    private static final int STOP_SUBMENU = 17;
    private static final int REWIND_SUBMENU = 18;
    private static final int DELETE_SUBMENU = 19;
    private static final int TRACK_INFO_SUBMENU = 6;

    /**
     * Created in onCreate; setupAdapter attaches a PlaylistAdapter2, and many callbacks cast
     * getAdapter() to that type.
     */
    protected RecyclerView recyclerView;
    protected LinearLayoutManager layoutManager;
    /**
     * Set only by applyColors, and only for values other than -1.
     */
    private int trackIndex;
    /**
     * Last text put in the track title view. It is saved and restored so onCreate can show it
     * again after recreation.
     */
    private String statusText;
    /**
     * Looked up lazily by setTitleText. playTrack and onStop reset it to null so the next call
     * finds the view again.
     */
    private TextView trackTitleView;
    private TextView currentTimeView;
    /**
     * Registers the four receivers in onStart and unregisters them in onStop.
     */
    private LocalBroadcastManager broadcastManager;
    private AudioServiceReceiver audioReceiver;
    private SetRingtoneReceiver ringtoneReceiver;
    private PlaylistManagerReceiver playlistReceiver;
    private AudioCacheServiceReceiver cacheReceiver;
    private AudioService audioService;               // only exists when bound
    private AudioCacheService audioCacheService;     // only exists when bound
    /**
     * Latest refresh task; onStop cancels it and clears the reference.
     */
    private CacheRefreshTask cacheRefreshTask;
    /**
     * Playlist shown by the list. It is replaced by the audio service's instance when both are the
     * same playlist, and by the manager's published playlist when a load or expand finishes.
     */
    private Playlist playlist;
    /**
     * Request to play from track 0 once both a playlist and the audio service exist; onCreate
     * resets it to false.
     */
    private boolean autoPlayPending;
    /**
     * True between onRetainCustomNonConfigurationInstance and the next onPause.
     */
    private boolean retainedInstance;
    /**
     * Whether the options menu keeps the refresh item. It is saved in the instance state and set
     * when the playlist is expandable.
     */
    private boolean needRefreshAction;
    private MenuItem refreshMenuItem;
    /**
     * Set when the refresh indicator is asked for before the menu item exists; onCreateOptionsMenu
     * carries out the request once it has found the item.
     */
    private boolean startProgressPending;
    /**
     * These fields hold the track info dialog's contents and scroll offset. onSaveInstanceState
     * writes them out and onCreate reads them back, so dialog 2 can be filled again after
     * recreation.
     */
    boolean showingTrackInfo;
    private View trackInfoView;
    int trackInfoScrollY;
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Item whose track info is being fetched. It is set before showDialog(3) and cleared when the
     * fetch ends, fails or is cancelled.
     */
    AudioItem pendingItem;
    /**
     * Running track info fetch, cancelled by the progress dialog's cancel listener and in
     * onDestroy.
     */
    TrackInfoTask infoTask;
    /**
     * Compared against an item URI by isNewBadHtml: a live stream whose URI equals it does not
     * start a Downloader. Saved and restored under "LastBad7Html".
     */
    volatile String lastBadHtml;
    /**
     * Whether the playlist comes from the playlist manager rather than straight from resources;
     * controls saving in onStop and reloading in onRestart.
     */
    private boolean playlistExpandable;
    /**
     * Sound group and row position waiting on a permission or on the write settings screen; -1 in
     * both means nothing is pending.
     */
    private int pendingPermissionGroup = -1;
    private int pendingPermissionItem = -1;
    private PlayerType playerType = PlayerType.STREAM;
    private CacheSnapshot cacheListener;
    /**
     * When false, the context menu offers no download entries for remote items.
     */
    private static boolean allowCacheDownload = true;
    private static MivorioActivity.AdHelper licenseChecker = new MivorioActivity.AdHelper();
    private Toast toast = null;

    private int defaultSeekValue = -536870913;
    private int buttonsView = -536870913;
    /**
     * audioBound2 is true while audioConnection is connected. audioBinding marks that a bind was
     * requested, so onStart does not bind a second time before the connection arrives.
     */
    private boolean audioBound2 = false;
    private boolean audioBinding = false;
    /**
     * cacheStarted marks that onStart already started and bound the cache service. onStop resets
     * both cache flags after unbinding.
     */
    private boolean cacheBound;
    private boolean cacheStarted;

    private SeekBar seekBar;

    private boolean ringtoneEnabled = false;
    private boolean notificationEnabled = false;
    private boolean alarmEnabled = false;
    private boolean shareEnabled = true;

    private boolean showShareItem = true;

    private boolean blinkHelper = false;
    private final Handler handler = new Handler();

    private int displayRotation = -1;

    /**
     * Track index from the launching intent's "AutoPlayTrack" extra, read only on a fresh start;
     * -1 means none. The first of onServiceConnected and setupAdapter that has both a playlist and
     * the service consumes it.
     */
    private int autoPlayTrack = -1;
    /**
     * Passed to ActivityUtils.getActivityTitle when share text falls back to the activity title.
     */
    int selectedIndex = -1;



    /**
     * Defines callbacks for service binding, passed to bindService()
     */
    private ServiceConnection audioConnection = new ServiceConnection() {

        // Runs when AudioService is bound. The service is taken from the WeakBinder's reference,
        // so audioService can still be null, which the check below covers. With a playlist
        // present, the service is brought in line with it, a cache refresh runs and any pending
        // autoplay is served. The options menu is rebuilt in every case so the go-to-current item
        // follows the new service.
        @Override
        public void onServiceConnected(ComponentName className,
                                       IBinder service) {
            WeakBinder binder = (WeakBinder) service;
            audioService = (AudioService) binder.reference.get();
            audioBound2 = true;
            if (playlist != null && audioService != null) {
                Playlist audioPlaylist = audioService.getPlaylist();
                // An idle service with no playlist is given ours. If it already holds this same
                // playlist, our copy is swapped for the service's so the current index and state
                // shown match what is playing. A different playlist is left alone.
                if (audioPlaylist == null || audioPlaylist.size() == 0) {
                    audioService.setPlaylist(playlist);
                    audioService.playerType = 2;
                    audioService.setAutoPlay(true);
                } else {
                    if (playlist.isSamePlaylist(audioPlaylist)) {
                        // The service is already playing this playlist, so take over its state.
                        playlist = audioPlaylist;
                        audioService.playerType = 2;
                        audioService.setAutoPlay(true);
                        PlaylistAdapter2 recyclerViewAdapter = (PlaylistAdapter2)recyclerView.getAdapter();
                        if (recyclerViewAdapter != null) {
                            recyclerViewAdapter.setPlaylist(audioPlaylist);
                        }
                    }
                }

                startCacheRefresh();

                // The intent's track wins over the general autoplay flag, and each is cleared once
                // used so a later reconnect does not replay it. Example: AutoPlayTrack 3 plays row
                // 3, then autoPlayTrack goes back to -1 and autoPlayPending to false.
                if (autoPlayTrack >= 0) {
                    playTrack(autoPlayTrack);
                    autoPlayTrack = -1;
                    autoPlayPending = false;
                } else if (autoPlayPending) {
                    playTrack(0);
                    autoPlayPending = false;
                }
            }
            supportInvalidateOptionsMenu();
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            // Only the bound flag is cleared; onStop skips unbinding while it is false.
            audioBound2 = false;
        }
    };

    private ServiceConnection cacheConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName className,
                                       IBinder service) {
            // Runs when AudioCacheService is bound. mergeAndDelete is called with
            // "audio_cache.dat" before CACHE_FILENAME is made current, the same order onStart uses
            // when the service is already bound. The adapter then gets the cache for its rows, and
            // a refresh task checks the entries against disk and playback.
            WeakBinder binder = (WeakBinder) service;
            audioCacheService = (AudioCacheService) binder.reference.get();
            cacheBound = true;
            audioCacheService.mergeAndDelete("audio_cache.dat");
            audioCacheService.setCurrentFile(CACHE_FILENAME);
            if (audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist())) {
                audioService.setAutoPlay(true);
            }

            PlaylistAdapter2 recyclerViewAdapter = (PlaylistAdapter2)recyclerView.getAdapter();
            if (recyclerViewAdapter != null) {
                recyclerViewAdapter.setCache(audioCacheService);
            }
            startCacheRefresh();

        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            // The adapter's cache is cleared so rows stop reading from a service that has gone
            // away.
            cacheBound = false;
            cacheListener = null;


            PlaylistAdapter2 recyclerViewAdapter = (PlaylistAdapter2)recyclerView.getAdapter();
            if (recyclerViewAdapter != null) {
                recyclerViewAdapter.setCache((CacheSnapshot) null);
            }
        }
    };

    @Override
    protected void onUserLeaveHint() {
    }

    /**
     * Fills the context menu of the list row at {@code position}.
     *
     * @param menu     The context menu that is being built
     * @param position The position of the row in the playlist
     */
    @Override
    public void onCreateItemContextMenu(ContextMenu menu, int position) {
        // Builds the menu in two shapes. Items that are not remote, are local files or are already
        // cached get player actions: play, pause, stop, rewind and delete. Remote items not in the
        // cache get download and stream actions chosen by their cache status. Until the cache
        // service is bound, only the header and share are added. Share comes last whenever
        // shareEnabled, and each item's id is the row position for onContextItemSelected.
        if (playlist == null || !playlist.isValidIndex(position)) return;

        AudioItem menuItem = playlist.getItem(position);

        if (menuItem != null) {
            menu.setHeaderTitle(menuItem.title);
        } else {
            menu.setHeaderTitle(R.string.audio_context_menu_title);
        }

        if (audioCacheService != null) {
            if (menuItem == null ||
                    !menuItem.isRemote() ||
                    menuItem.isLocalFile() ||
                    audioCacheService.isCached(menuItem.uri)) {
                // currentTrack is true only when the service holds this same playlist and this row
                // is its current index; pause, stop and seek-based rewind depend on it.
                boolean currentPlaylist = (audioService != null && playlist.isSamePlaylist(audioService.getPlaylist()));
                boolean currentTrack = (currentPlaylist && playlist.isCurrentIndex(position));
                // The state comes from the displayed playlist, which applyPlaylist copies from the
                // service.
                AudioService.PlaybackState trackState = playlist.state;


                // Play is offered unless this row is the one already playing. Example: the current
                // row in Paused gets Play and Stop, plus Rewind when the service position is above
                // 0.
                if (!currentTrack || trackState != AudioService.PlaybackState.Playing) {
                    menu.add(PLAY_SUBMENU, position, 0, R.string.audio_context_menu_play);
                }

                if (currentTrack) {
                    if (trackState == AudioService.PlaybackState.Playing || trackState == AudioService.PlaybackState.Preparing) {
                        menu.add(PAUSE_SUBMENU, position, 0, R.string.audio_context_menu_pause);
                    }
                    if (trackState != AudioService.PlaybackState.Stopped) {
                        menu.add(STOP_SUBMENU, position, 0, R.string.audio_context_menu_stop);
                    }

                    if (audioService != null && audioService.getPosition() > 0) {
                        menu.add(REWIND_SUBMENU, position, 0, R.string.audio_context_menu_rewind);
                    }
                } else if (audioCacheService.getPosition(menuItem.uri) > 0) {
                    menu.add(REWIND_SUBMENU, position, 0, R.string.audio_context_menu_rewind);
                }
                if (menuItem != null && audioCacheService.isCached(menuItem.uri)) {
                    menu.add(DELETE_SUBMENU, position, 0, R.string.audio_context_menu_delete);
                }
            } else {
                if (allowCacheDownload) {
                    // A download can only start when the item is not already queued, loading, stored or playing
                    CacheItem.CacheStatus downloadStatus = audioCacheService.getStatus(menuItem.uri);
                    // Example: status NONE passes both checks, so Download and play and Download
                    // are offered. STREAMING also passes, but then only Download is added.
                    boolean canStartDownload = downloadStatus != CacheItem.CacheStatus.QUEUED
                            && downloadStatus != CacheItem.CacheStatus.DOWNLOADING
                            && downloadStatus != CacheItem.CacheStatus.DOWNLOADED
                            && downloadStatus != CacheItem.CacheStatus.PLAYING;
                    if (canStartDownload) {
                        if (audioCacheService.getStatus(menuItem.uri) != CacheItem.CacheStatus.STREAMING) {
                            menu.add(PLAY_AND_DOWNLOAD_SUBMENU, position, 0, R.string.audio_context_menu_download_and_play);
                        }

                        menu.add(DOWNLOAD_SUBMENU, position, 0, R.string.audio_context_menu_download);
                    }
                }

                if (audioCacheService.getStatus(menuItem.uri) == CacheItem.CacheStatus.DOWNLOADING) {
                    menu.add(CANCEL_DOWNLOAD_SUBMENU, position, 0, R.string.audio_context_menu_cancel_download);
                }

                // Stream is offered for any status other than STREAMING, DOWNLOADING, DOWNLOADED
                // and PLAYING, so a QUEUED item can still be streamed.
                CacheItem.CacheStatus playStatus = audioCacheService.getStatus(menuItem.uri);
                boolean canPlay = playStatus != CacheItem.CacheStatus.STREAMING
                        && playStatus != CacheItem.CacheStatus.DOWNLOADING
                        && playStatus != CacheItem.CacheStatus.DOWNLOADED
                        && playStatus != CacheItem.CacheStatus.PLAYING;
                if (canPlay) {
                    menu.add(STREAM_SUBMENU, position, 0, R.string.audio_context_menu_stream);
                }

                // For an uncached remote item, pause and stop follow the service's live state
                // rather than the playlist's stored state.
                boolean currentPlaylist = (audioService != null && playlist.isSamePlaylist(audioService.getPlaylist()));
                boolean currentTrack = (currentPlaylist && playlist.isCurrentIndex(position));
                if (currentTrack && audioService.isPlaying()) {
                    menu.add(PAUSE_SUBMENU, position, 0, R.string.audio_context_menu_pause);
                }

                if (currentTrack && (audioService.isPlaying() || audioService.isPaused())) {
                    menu.add(STOP_SUBMENU, position, 0, R.string.audio_context_menu_stop);
                    if (audioService != null && audioService.getPosition() > 0) {
                        menu.add(REWIND_SUBMENU, position, 0, R.string.audio_context_menu_rewind);
                    }
                } else if (audioCacheService.getPosition(menuItem.uri) > 0) {
                    menu.add(REWIND_SUBMENU, position, 0, R.string.audio_context_menu_rewind);
                }
            }
        }

        if (shareEnabled) {
            menu.add(SHARE_SUBMENU, position, 0, R.string.audio_context_menu_share);
        }
    }

    ///
    /// ContextMenuListener implementation
    ///
    @Override
    public boolean onContextItemSelected(MenuItem menuItem) {
        // Handles a chosen context action: the item id is the row position and the group id is the
        // action. An id of -1 and any unknown group go to the base class. Actions that need the
        // cache service call it directly when bound and otherwise send it a start intent, so a
        // download or delete still arrives before the connection is up. Every group handled here
        // returns true.
        int position = menuItem.getItemId();
        if (position == -1) {
            return super.onContextItemSelected(menuItem);
        }

        switch (menuItem.getGroupId()) {
            case DOWNLOAD_SUBMENU:
                if (playlist == null) break;

                AudioItem item1 = playlist.getItem(position);
                // Only remote items that are not live streams are downloaded.
                if (item1 != null && item1.isRemote() && !item1.type.isLiveStream()) {
                    if (audioCacheService != null) {
                        audioCacheService.download(item1.uri, false);
                    } else {
                        Intent intent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                        intent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", item1.uri);
                        intent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY", false);
                        startService(intent);
                    }
                }
                break;

            case CANCEL_DOWNLOAD_SUBMENU:
                // Cancelling needs the bound cache service; without it nothing is sent.
                if (playlist == null || audioCacheService == null) break;

                AudioItem item2 = playlist.getItem(position);
                if (item2 != null) {
                    audioCacheService.cancelDownload(item2.uri);
                }
                break;

            case PLAY_AND_DOWNLOAD_SUBMENU:
                if (playlist == null) break;

                AudioItem item3 = playlist.getItem(position);
                if (item3 != null && item3.isRemote() && !item3.type.isLiveStream()) {
                    // Each pending intent gets a fresh request code from RequestCodes.next(), so
                    // it is not merged with an earlier one for another row, since PendingIntent
                    // matches on request code plus intent. The intent targets AudioService's play
                    // action for this row and goes to the cache service along with the download.
                    int requestCode = RequestCodes.next();
                    PendingIntent autoplayIntent = createPlayPendingIntent(this, playlist, position, item3.title, requestCode);
                    if (autoplayIntent != null) {
                        if (audioCacheService != null) {
                            audioCacheService.download(item3.uri, false, true, autoplayIntent);
                        } else {
                            Intent intent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                            intent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", item3.uri);
                            intent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY", true);
                            intent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY_INTENT", autoplayIntent);
                            startService(intent);
                        }

                        getEventName();
                        getString(TITLE_RESOURCE_ID);
                    } else {
                        Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
                    }
                }
                break;

            case DELETE_SUBMENU:
                if (playlist == null) break;

                AudioItem item5 = playlist.getItem(position);

                // Deletion goes to the bound cache service or through a DELETE intent; the DELETED
                // broadcast then shows a toast if the URI is in this playlist.
                if (item5 != null) {
                    if (audioCacheService != null) {
                        audioCacheService.delete(item5.uri);
                    } else {
                        Intent intent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                        intent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", item5.uri);
                        startService(intent);
                    }
                }
                break;

            case REWIND_SUBMENU:
                if (audioService == null || playlist == null) break;

                boolean refresh = false;
                // On the track playing from this playlist, the service seeks to 0 and the cached
                // position is reset too. On any other row only the cached position is reset, which
                // is the value playTrack later reads for SEEK_TO.
                if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
                    audioService.playerType = 2;
                    audioService.setAutoPlay(true);
                    audioService.seekTo(0);
                    if (audioCacheService != null) {
                        audioCacheService.setPosition(playlist.getUri(position), 0);
                    }
                    refresh = true;
                } else if (audioCacheService != null) {
                    audioCacheService.setPosition(playlist.getUri(position), 0);
                    refresh = true;
                }

                // Rows are rebound only when a position was actually reset.
                if (refresh) {
                    RecyclerView.Adapter recyclerViewAdapter = recyclerView.getAdapter();
                    if (recyclerViewAdapter != null) {
                        recyclerViewAdapter.notifyDataSetChanged();
                    }
                }
                break;

            case Podcast_1604924601_c5cb3191a0.TRACK_INFO_SUBMENU:
                if (playlist == null) break;

                AudioItem item8 = playlist.getItem(position);
                if (item8 != null) {
                    // The fetch starts in onPrepareDialog for dialog 3, which reads pendingItem.
                    pendingItem = item8;
                    showDialog(3);
                }
                break;

            case Podcast_1604924601_c5cb3191a0.STOP_SUBMENU:
                if (audioService == null || playlist == null) break;

                // Stop and pause act only when the row is the current track of the playlist the
                // service holds; otherwise the choice has no effect.
                if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
                    audioService.playerType = 2;
                    audioService.setAutoPlay(true);
                    startService(new Intent(audioService.getStopAction(), null, Podcast_1604924601_c5cb3191a0.this, audioService.getClass()));
                }
                break;

            case Podcast_1604924601_c5cb3191a0.PAUSE_SUBMENU:
                if (audioService == null || playlist == null) break;

                if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
                    audioService.playerType = 2;
                    audioService.setAutoPlay(true);
                    startService(new Intent(audioService.getPauseAction(), null, Podcast_1604924601_c5cb3191a0.this, audioService.getClass()));
                }
                break;

            case Podcast_1604924601_c5cb3191a0.STREAM_SUBMENU:
            case Podcast_1604924601_c5cb3191a0.PLAY_SUBMENU:
                // Play and stream share one path; playTrack takes the seek position from the
                // cache.
                playTrack(position);

                getEventName();
                getString(TITLE_RESOURCE_ID);
                break;

            case Podcast_1604924601_c5cb3191a0.SHARE_SUBMENU:
                if (!shareEnabled) break;

                Intent intent = null;
                int messageId = 0;
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(position);

                    if (audioItem != null) {
                        // buildNowPlayingText wraps the item's text in R.string.listening_to; an
                        // empty result falls back to the activity title.
                        String currentDescription = buildNowPlayingText(audioItem);
                        if (currentDescription.length() == 0) {
                            currentDescription = getString(R.string.listening_to, ActivityUtils.getActivityTitle(this, selectedIndex));
                        }
                        intent = new Intent(Intent.ACTION_SEND);
                        intent.setType("text/plain");
                        intent.putExtra(Intent.EXTRA_TEXT, currentDescription);
                    } else {
                        messageId = R.string.error_could_not_get_selected_item;
                    }
                } else {
                    messageId = R.string.error_no_playlist;
                }

                if (intent != null) {
                    startActivity(intent);
                } else {
                    Toast.makeText(this, messageId, Toast.LENGTH_LONG).show();
                }
                break;

            // Ringtone, notification and alarm differ only in the group passed on. If system
            // settings are writable, the storage permission is checked next. Otherwise the user is
            // sent to the settings screen first, and onActivityResult resumes at the storage step.
            case Podcast_1604924601_c5cb3191a0.RINGTONE_SUBMENU:
                if (!ringtoneEnabled) break;

                if (canWriteSettings()) {
                    // Dangerous permission, check whether we need to request access
                    requestStoragePermission(RINGTONE_SUBMENU, position);
                } else {
                    // Special permission that has to be enabled in the system settings
                    requestWriteSettings(RINGTONE_SUBMENU, position);
                }
                break;

            case Podcast_1604924601_c5cb3191a0.NOTIFICATION_SOUND_SUBMENU:
                if (!notificationEnabled) break;

                if (canWriteSettings()) {
                    // Dangerous permission, check whether we need to request access
                    requestStoragePermission(NOTIFICATION_SOUND_SUBMENU, position);
                } else {
                    // Special permission that has to be enabled in the system settings
                    requestWriteSettings(NOTIFICATION_SOUND_SUBMENU, position);
                }
                break;

            case Podcast_1604924601_c5cb3191a0.ALARM_SOUND_SUBMENU:
                if (!alarmEnabled) break;

                if (canWriteSettings()) {
                    // Dangerous permission, check whether we need to request access
                    requestStoragePermission(ALARM_SOUND_SUBMENU, position);
                } else {
                    // Special permission that has to be enabled in the system settings
                    requestWriteSettings(ALARM_SOUND_SUBMENU, position);
                }
                break;

            default:
                return super.onContextItemSelected(menuItem);
        }

        return true;
    }
    ///
    /// End ContextMenuListener
    ///

    @Override
    public void onItemClick(int position) {
        // Opens the episode screen for the tapped row; negative positions are ignored. The intent
        // carries only TRACK_INDEX, so the playlist object is handed over through the playlist
        // manager's static setCurrentPlaylist. CLEAR_TOP clears whatever sits above an existing
        // episode screen on the back stack.
        if (position < 0) {
            return;
        }
        Intent intent = new Intent(this, Podcast_1604924601_c5cb3191a0_Episode.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("TRACK_INDEX", position);
        Podcast_1604924601_c5cb3191a0_PlaylistManager.setCurrentPlaylist(playlist);
        AdLoader.showInterstitial(this, new IntentLauncher(this, intent));
    }

    /**
     * Starts the row at position on the audio service. The playlist's current index is set first,
     * then the item is taken from the adapter; without an adapter, an item or a bound service
     * nothing is sent. The playlist is pushed to the service, and a PLAY intent carries
     * TRACK_INDEX plus SEEK_TO when the cache has a position of 0 or more. Example: a cached
     * position of 95000 sends SEEK_TO 95000.
     */
    private void playTrack(int position) {
        AudioItem item;
        if (playlist != null) {
            playlist.setCurrentIndex(position);
        }
        PlaylistAdapter2 recyclerViewAdapter = (PlaylistAdapter2)recyclerView.getAdapter();
        if (recyclerViewAdapter != null) {
            item = recyclerViewAdapter.getItem(position);
        } else {
            item = null;
        }

        if (item != null && audioService != null) {
            AudioCacheService cacheService = audioCacheService;
            audioService.setPlaylist(playlist);
            audioService.playerType = 2;
            audioService.setAutoPlay(true);
            Intent intent = new Intent(audioService.getPlayAction(), null, Podcast_1604924601_c5cb3191a0.this, audioService.getClass());
            intent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", position);
            if (cacheService != null) {
                int seekTo = cacheService.getPosition(item.uri);
                if (seekTo >= 0) {
                    intent.putExtra("com.mivorio.dev468896.app500418.extra.SEEK_TO", seekTo);
                }
            }
            startService(intent);

            trackTitleView = null; // force lookup the next time we need it.

            // If the service is not bound yet, the same intent is used to bind it, so this
            // activity gets its connection once the started service is up.
            if (!audioBound2) {
                audioBinding = true;
                bindService(intent, audioConnection, BIND_AUTO_CREATE);
            }
        }
    }

    /**
     * Expands the refresh item's action view. If onCreateOptionsMenu has not found the item yet,
     * the request is remembered in startProgressPending and carried out there.
     */
    private void startRefreshIndicator() {
        if (refreshMenuItem != null) {
            MenuItemCompat.expandActionView(refreshMenuItem);
            startProgressPending = false;
        } else {
            startProgressPending = true;
        }

    }

    /**
     * Also clears a remembered request, so a menu built later does not start the indicator.
     */
    private void stopRefreshIndicator() {
        if (refreshMenuItem != null) {
            MenuItemCompat.collapseActionView(refreshMenuItem);
        }

        startProgressPending = false;
    }

    /**
     * Inflates the list menu. When shown, the share item is pinned to the action bar with the
     * share icon. The refresh item is kept only when needRefreshAction, and refreshMenuItem is set
     * to it or to null to match. An indicator start requested before the menu existed is carried
     * out here, and the base class's createOptionsMenu finishes the job.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.podcast_list_options_menu, menu);

        // If we're going to show the share item, then add the Android share logo
        if (showShareItem) {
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

        if (needRefreshAction) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (startProgressPending) {
                startRefreshIndicator();
            }
        } else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }

        return super.createOptionsMenu(menuInflater, menu);
    }



    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Go to current track is visible only when the audio service holds this same playlist and
        // that playlist has a current index other than -1.
        MenuItem menuItem = menu.findItem(R.id.goto_current_track);
        if (menuItem != null) {
            boolean audioIsCurrent = false;

            if (playlist != null && audioService != null) {
                audioIsCurrent = playlist.isSamePlaylist(audioService.getPlaylist());
                int currentTrack = playlist.getCurrentIndex();
                if (!audioIsCurrent || currentTrack == -1) {
                    audioIsCurrent = false;
                }
            }

            menuItem.setVisible(audioIsCurrent);
        }

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // A false result sends the item to the base class. An intent set by a case is started only
        // after the switch, and only when result is true.
        boolean result = true;
        Intent intent = null;
        switch (item.getItemId()) {
            case R.id.stop:
                if (audioService != null) {
                    startService(new Intent(audioService.getStopAction(), null, Podcast_1604924601_c5cb3191a0.this, audioService.getClass()));
                }
                break;

            // Opens the episode screen at the playing track; the break inside skips the toast. In
            // every other case the user is told there is no current track.
            case R.id.goto_current_track:
                if (playlist != null && audioService != null) {
                    boolean audioIsCurrent = playlist.isSamePlaylist(audioService.getPlaylist());
                    int currentTrack = playlist.getCurrentIndex();
                    if (!audioIsCurrent || currentTrack == -1) {
                        audioIsCurrent = false;
                    }

                    if (audioIsCurrent) {
                        intent = new Intent(this, Podcast_1604924601_c5cb3191a0_Episode.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.putExtra("TRACK_INDEX", currentTrack);
                        Podcast_1604924601_c5cb3191a0_PlaylistManager.setCurrentPlaylist(playlist);
                        break;
                    }
                }
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();

                break;

            // The list position is saved before expanding so setupAdapter can restore it when the
            // new list arrives.
            case R.id.refresh:
                saveListState();
                expandPlaylist();

                getEventName();
                getString(TITLE_RESOURCE_ID);
                break;

            case R.id.preferences:
                startActivity(new Intent(this, PodcastPreferences.class));
                break;

            case R.id.share:
                // Share text order of preference: the service's now-playing text when it is
                // prepared, ignoring the R.string.no_track placeholder, followed by a space and
                // the current item's URI. Next comes the displayed playlist's current item, then
                // the activity title. Example: now-playing text "Episode 5" and URI ep5.mp3 give
                // listening_to formatted with "Episode 5", then " ep5.mp3".
                String currentDescription = "";
                if (audioService != null && audioService.isPrepared()) {
                    String currentTitle = audioService.getNowPlayingText();
                    if (currentTitle != null && currentTitle.length() > 0 && !currentTitle.equals(getString(R.string.no_track))) {
                        currentDescription = getString(R.string.listening_to, currentTitle);
                    }
                    AudioItem audioItem = audioService.getCurrentItem();
                    if (audioItem != null) {
                        if (currentDescription.length() > 0) {
                            currentDescription += " ";
                        }
                        currentDescription += audioItem.uri;
                    }
                } else if (playlist != null && playlist.getCurrentIndex() != -1) {
                    AudioItem item1 = playlist.getCurrentItem();
                    currentDescription = buildNowPlayingText(item1);
                }
                if (currentDescription.length() == 0) {
                    currentDescription = getString(R.string.listening_to, ActivityUtils.getActivityTitle(this, selectedIndex));
                }
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, currentDescription);
                startActivity(shareIntent);
                break;

            // Shuffle items are not handled here and go to the base class.
            case R.id.shuffle_mode_off:
            case R.id.shuffle_mode_on:
                result = false;
                break;

            // Repeat items apply only when a playlist is present; without one they go to the base
            // class.
            case R.id.repeat_mode_off:
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.OFF, null);
                } else {
                    result = false;
                }
                break;

            case R.id.repeat_mode_single:
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
                } else {
                    result = false;
                }
                break;

            case R.id.repeat_mode_all:
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
                } else {
                    result = false;
                }
                break;

            default:
                result = false;
                break;
        }

        if (intent != null && result) {
            startActivity(intent);
        }

        return result || super.onOptionsItemSelected(item);
    }

    /**
     * Records the new track index; -1 keeps the previous value. The ordinal is not used.
     */
    @Override
    protected void applyColors(int newTrackIndex, int ordinal) {
        if (newTrackIndex != -1) {
            trackIndex = newTrackIndex;
        }
    }

    /**
     * Builds share text as the title, then album, artist and date in parentheses (each only if
     * present, separated by commas), then a space and the URI, all passed through
     * R.string.listening_to. Dates go through DateParser and DateUtils with an abbreviated date
     * format. Example: title "Ep 1", no album, artist "Host" and a date give "Ep 1 (Host,
     * <formatted date>) <uri>". Without a title only the URI is used.
     */
    private String buildNowPlayingText(AudioItem item) {
        String currentDescription = "";
        if (item != null) {
            String title = item.title;
            if (title != null && title.length() > 0) {
                StringBuilder nowPlayingBuilder = new StringBuilder(title);
                String album = item.album;
                String artist = item.artist;
                String date = item.date;
                boolean hasAlbum = (album != null && album.length() > 0);
                boolean hasArtist = (artist != null && artist.length() > 0);
                boolean hasDate = (date != null && date.length() > 0);

                if (hasAlbum || hasArtist || hasDate) {
                    nowPlayingBuilder.append(" (");

                    Date dateHolder;

                    if (hasAlbum) {
                        nowPlayingBuilder.append(album);
                        if (hasArtist) {
                            nowPlayingBuilder.append(", ");
                            nowPlayingBuilder.append(artist);
                        }
                        if (hasDate) {
                            dateHolder = DateParser.parse(date);
                            nowPlayingBuilder.append(", ");
                            nowPlayingBuilder.append(DateUtils.formatDateTime(this,
                                    dateHolder.getTime(),
                                    DateUtils.FORMAT_SHOW_DATE |
                                            DateUtils.FORMAT_ABBREV_ALL));
                        }
                    } else if (hasArtist) {
                        nowPlayingBuilder.append(artist);
                        if (hasDate) {
                            dateHolder = DateParser.parse(date);
                            nowPlayingBuilder.append(", ");
                            nowPlayingBuilder.append(DateUtils.formatDateTime(this,
                                    dateHolder.getTime(),
                                    DateUtils.FORMAT_SHOW_DATE |
                                            DateUtils.FORMAT_ABBREV_ALL));
                        }
                    } else if (hasDate) {
                        dateHolder = DateParser.parse(date);
                        nowPlayingBuilder.append(DateUtils.formatDateTime(this,
                                dateHolder.getTime(),
                                DateUtils.FORMAT_SHOW_DATE |
                                        DateUtils.FORMAT_ABBREV_ALL));
                    }

                    nowPlayingBuilder.append(")");
                }

                if (nowPlayingBuilder.length() > 0) {
                    nowPlayingBuilder.append(" ");
                }
                nowPlayingBuilder.append(item.uri);

                currentDescription = nowPlayingBuilder.toString();
            } else {
                String uri = item.uri;
                if (uri != null && uri.length() > 0) {
                    currentDescription = item.uri;
                }
            }
        }

        currentDescription = getString(R.string.listening_to, currentDescription);
        return currentDescription;
    }

    /**
     * True when the bound audio service holds the same playlist as the one displayed; prev, next
     * and the audio receiver depend on it.
     */
    private boolean isPlayingThisPlaylist() {
        return audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
    }


    /**
     * Applies the repeat mode to the service and the displayed playlist, then stores its enum name
     * under REPEAT_MODE with a synchronous commit. A non-empty message goes into one reused Toast,
     * so successive changes update a single toast rather than creating several.
     */
    private void setRepeatMode(Playlist.RepeatMode repeatMode, String message) {
        if (audioService != null) {
            audioService.setRepeatMode(repeatMode);
        }
        if (playlist != null) {
            playlist.repeatMode = repeatMode;
        }

        SharedPreferences prefs = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor edit = prefs.edit();
            if (edit != null) {
                edit.putString("REPEAT_MODE", repeatMode.name());
                edit.commit();
            }
        }

        if (message != null && message.length() > 0) {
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
    }

    /**
     * Asks the playlist manager service to rebuild the playlist from the resource arrays (EXPAND)
     * and save it afterwards. A playlist carrying only the id, source, modes and activity class is
     * published first as the manager's current playlist. The finished playlist comes back through
     * PLAYLIST_EXPANDED, which also stops the refresh indicator started here.
     */
    private void expandPlaylist() {
        final Intent intent = new Intent("com.mivorio.dev468896.app500418.Podcast_1604924601_c5cb3191a0.PlaylistManager.action.EXPAND", null, getApplicationContext(), Podcast_1604924601_c5cb3191a0_PlaylistManager.class);

        Playlist.PlaylistExpander builder = new Playlist.PlaylistExpander(this);
        builder.id = PLAYLIST_KEY;
        builder.source = Playlist.PlaylistSource.MANUAL;
        builder.shuffleMode = currentShuffleMode();
        builder.repeatMode = Playlist.RepeatMode.OFF;
        builder.activityClassName = ITEM_CLASS_NAME;
        Podcast_1604924601_c5cb3191a0_PlaylistManager.setCurrentPlaylist(builder.build());
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILES_RES_ID", FILES_RESOURCE_ID);
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.TITLES_RES_ID", TITLES_RESOURCE_ID);
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.DESCRIPTIONS_RES_ID", DESCRIPTIONS_RESOURCE_ID);
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.TRACK_TYPES_RES_ID", TRACK_TYPES_RESOURCE_ID);
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
        startService(intent);

        startRefreshIndicator();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Sets up the list and decides where the playlist comes from. Saved state restores the track
     * info fields, status text and refresh flags. The launching intent is read only on a fresh
     * start, so a rotation does not replay autoplay. If the playlist manager is idle, an
     * expandable playlist is requested from it and a plain one is built from the resource arrays
     * at once.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        broadcastManager = LocalBroadcastManager.getInstance(this);

        setActivityTitle(TITLE_RESOURCE_ID);

        recyclerView = (RecyclerView)findViewById(R.id.recycler);
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        boolean wasExpanding = false;
        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            lastBadHtml = savedInstanceState.getString("LastBad7Html");
            pendingItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
            // A track info fetch that was pending when state was saved makes the load below ask
            // for a max age of 0.
            if (pendingItem != null) {
                wasExpanding = true;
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
                setTitleText(statusText);
            }
            startProgressPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");

            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }

        Intent intent = getIntent();
        if ((intent != null) && (savedInstanceState == null)) {
            autoPlayTrack = intent.getIntExtra("AutoPlayTrack", -1);
            intent.getBooleanExtra("fromNotification", false);
        }
        autoPlayPending = false;

        if (!Podcast_1604924601_c5cb3191a0_PlaylistManager.isLoadingOrExpanding(this)) {
            playlistExpandable = Playlist.isExpandable(this, TRACK_TYPES_RESOURCE_ID, FILES_RESOURCE_ID);
            if (playlistExpandable) {
                needRefreshAction = true;

                // Max age is 0 when the track info dialog was showing or a fetch was pending,
                // otherwise one day. Example: a normal launch passes 86,400,000 ms.
                long maxAgeMilliSecs = showingTrackInfo || wasExpanding ? 0 : DAY_IN_MILLI_SECONDS;
                requestPlaylistLoad(maxAgeMilliSecs);
            } else {
                // Not expandable: the playlist is built in place from the files, titles,
                // descriptions and types arrays and goes to the adapter at once.
                Playlist.PlaylistExpander builder = new Playlist.PlaylistExpander(this);
                builder.id = PLAYLIST_KEY;
                Playlist.PlaylistExpander resourceBuilder = builder.addTracks(this, FILES_RESOURCE_ID, TITLES_RESOURCE_ID, DESCRIPTIONS_RESOURCE_ID, TRACK_TYPES_RESOURCE_ID);
                resourceBuilder.source = Playlist.PlaylistSource.MANUAL;
                resourceBuilder.shuffleMode = currentShuffleMode();
                resourceBuilder.repeatMode = Playlist.RepeatMode.OFF;
                resourceBuilder.activityClassName = ITEM_CLASS_NAME;
                playlist = resourceBuilder.build();
                setupAdapter();

            }
        } else {
            // While the manager is busy, a restored instance keeps its saved flags and only a
            // fresh start recomputes them; the indicator is shown if the manager is expanding.
            if (savedInstanceState == null) {
                playlistExpandable = Playlist.isExpandable(this, TRACK_TYPES_RESOURCE_ID, FILES_RESOURCE_ID);
                needRefreshAction = playlistExpandable;
            }
            if (Podcast_1604924601_c5cb3191a0_PlaylistManager.isExpanding(this)) {
                startRefreshIndicator();
            }
        }

        // Volume keys adjust the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        AdLoader.loadBanner(this, (LinearLayout)findViewById(R.id.contentAdLayout));

        Display display = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null) {
            displayRotation = display.getRotation();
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
        return ACTIVITY_KEY;
    }

    private static String getEventName() {
        return ACTIVITY_KEY.toLowerCase() + "_event";
    }

    /**
     * Re-reads the player type preference and connects to both services. The audio bind is skipped
     * while bound or while a bind is in flight. The cache service is started as well as bound, so
     * it keeps running after this activity unbinds; if it is already bound, the merge and current
     * file are applied again. Each receiver is registered only when its field is null, matching
     * onStop, which unregisters and clears them.
     */
    @Override
    public void onStart() {
        super.onStart();

        playerType = PodcastPreferences.getPlayerType(this);

        if (!audioBound2 && !audioBinding) {
            audioBinding = true;
            Intent intent = new Intent("com.mivorio.dev468896.app500418.audio.action.START", null, this, AudioService.class);
            intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
            bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
        }

        if (!cacheBound && !cacheStarted) {
            cacheStarted = true;
            Intent intent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.START", null, getApplicationContext(), AudioCacheService.class);
            startService(intent);
            bindService(intent, cacheConnection, Context.BIND_AUTO_CREATE | Context.BIND_IMPORTANT);
        } else if (cacheBound && audioCacheService != null) {
            audioCacheService.mergeAndDelete("audio_cache.dat");
            audioCacheService.setCurrentFile(CACHE_FILENAME);
        }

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
            if (cacheReceiver != null) {
                broadcastManager.registerReceiver(cacheReceiver, intentFilter);
            }
        }

        if (audioReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("com.mivorio.dev468896.app500418.broadcast.STATE_CHANGED");
            intentFilter.addAction("com.mivorio.dev468896.app500418.broadcast.NOW_PLAYING_TEXT_CHANGED");
            intentFilter.addAction("com.mivorio.dev468896.app500418.broadcast.POSITION_CHANGED");
            intentFilter.addAction("com.mivorio.dev468896.app500418.broadcast.TRACK_CHANGED");
            intentFilter.addAction("com.mivorio.dev468896.app500418.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);

            audioReceiver = new AudioServiceReceiver();
            if (audioReceiver != null) {
                broadcastManager.registerReceiver(audioReceiver, intentFilter);
            }
        }

        if (ringtoneReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("com.mivorio.dev468896.app500418.SetRingtoneService.RINGTONE_SET");
            intentFilter.addAction("com.mivorio.dev468896.app500418.SetRingtoneService.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);

            ringtoneReceiver = new SetRingtoneReceiver();
            if (ringtoneReceiver != null) {
                broadcastManager.registerReceiver(ringtoneReceiver, intentFilter);
            }
        }

        if (playlistReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("com.mivorio.dev468896.app500418.Podcast_1604924601_c5cb3191a0.PlaylistManager.broadcast.PLAYLIST_LOADED");
            intentFilter.addAction("com.mivorio.dev468896.app500418.Podcast_1604924601_c5cb3191a0.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            intentFilter.addAction("com.mivorio.dev468896.app500418.Podcast_1604924601_c5cb3191a0.PlaylistManager.broadcast.PLAYLIST_SAVED");
            intentFilter.addAction("com.mivorio.dev468896.app500418.Podcast_1604924601_c5cb3191a0.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            intentFilter.addAction("com.mivorio.dev468896.app500418.Podcast_1604924601_c5cb3191a0.PlaylistManager.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);

            playlistReceiver = new PlaylistManagerReceiver();
            if (playlistReceiver != null) {
                broadcastManager.registerReceiver(playlistReceiver, intentFilter);
            }
        }
    }

    /**
     * Saves the track info fields and refresh flags. The scroll offset is read from the live
     * scroll view only while the dialog is showing; otherwise none is written, and onCreate then
     * reads the default 0.
     */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);

        if (pendingItem != null) {
            savedInstanceState.putParcelable("GettingTrackInfo", pendingItem);
        }
        savedInstanceState.putString("LastBad7Html", lastBadHtml);
        savedInstanceState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        if (showingTrackInfo && trackInfoView != null) {
            View scrollView = trackInfoView.findViewById(R.id.scrollview);
            if (scrollView != null) {
                trackInfoScrollY = scrollView.getScrollY();
                savedInstanceState.putInt("TrackInfoScrollY", trackInfoScrollY);
            }
        }
        savedInstanceState.putString("TrackInfoTitle", trackInfoTitle);
        savedInstanceState.putString("TrackInfoAlbum", trackInfoAlbum);
        savedInstanceState.putString("TrackInfoArtist", trackInfoArtist);
        savedInstanceState.putString("TrackInfoYear", trackInfoYear);
        savedInstanceState.putString("TrackInfoShoutcast", trackInfoShoutcast);
        savedInstanceState.putString("TrackInfoDescription", trackInfoDescription);
        savedInstanceState.putBoolean("StartProgressWhenActionReady", startProgressPending);
        savedInstanceState.putBoolean("NeedRefreshAction", needRefreshAction);
        savedInstanceState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        savedInstanceState.putString("StatusText", statusText);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    /**
     * Marks that the instance is being retained for a configuration change; onPause clears the
     * mark.
     */
    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        retainedInstance = true;
        return super.onRetainCustomNonConfigurationInstance();
    }

    /**
     * On return from being stopped, an expandable playlist is refreshed based on the manager's
     * last status: EXPANDED triggers another expand, and SAVED a load with a one-day max age. Any
     * other status leaves the list as it is.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if (playlistExpandable) {
            AdLoader.reset();

            PlaylistStatus status = Podcast_1604924601_c5cb3191a0_PlaylistManager.readStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                requestPlaylistLoad(DAY_IN_MILLI_SECONDS);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Saves the list position and playlist state to preferences each time the screen leaves the
     * foreground.
     */
    @Override
    public void onPause() {
        super.onPause();
        saveListState();

        retainedInstance = false;
    }

    /**
     * Releases what onStart acquired. It saves an expandable playlist unless the manager is
     * already saving or expanding, cancels the cache refresh and unbinds audio. It detaches the
     * cache from the adapter before releasing and unbinding it, then unregisters the four
     * receivers, drops cached views and stops the refresh indicator. Resetting cacheStarted lets
     * the next onStart start and bind the cache again.
     */
    @Override
    public void onStop() {
        super.onStop();

        if (playlistExpandable && !Podcast_1604924601_c5cb3191a0_PlaylistManager.isSavingOrExpanding(this)) {
            savePlaylist();
        }

        if (cacheRefreshTask != null) {
            cacheRefreshTask.cancel(true);
            cacheRefreshTask = null;
        }

        if (audioBound2) {
            unbindService(audioConnection);
            audioBound2 = false;
            audioBinding = false;
        }

        PlaylistAdapter2 recyclerViewAdapter = (PlaylistAdapter2)recyclerView.getAdapter();
        if (recyclerViewAdapter != null) {
            recyclerViewAdapter.setCache((CacheSnapshot) null);
        }
        AudioCacheService.release(this, audioCacheService);
        if (cacheBound) {
            unbindService(cacheConnection);
            cacheBound = false;
            cacheStarted = false;
            audioCacheService = null;
        }

        if (cacheReceiver != null) {
            broadcastManager.unregisterReceiver(cacheReceiver);
            cacheReceiver = null;
        }

        if (audioReceiver != null) {
            broadcastManager.unregisterReceiver(audioReceiver);
            audioReceiver = null;
        }

        if (ringtoneReceiver != null) {
            broadcastManager.unregisterReceiver(ringtoneReceiver);
            ringtoneReceiver = null;
        }

        if (playlistReceiver != null) {
            broadcastManager.unregisterReceiver(playlistReceiver);
            playlistReceiver = null;
        }

        trackTitleView = null;
        seekBar = null;

        stopRefreshIndicator();
    }

    /**
     * Cancels a track info fetch that is still running and drops the references to the pending
     * item and the audio service.
     */
    @Override
    public void onDestroy() {
        if (infoTask != null) {
            infoTask.cancel(true);
            infoTask = null;
        }
        pendingItem = null;
        audioService = null;

        super.onDestroy();
    }

    /**
     * Dialog 2 shows track info; OK or cancel clears showingTrackInfo so it is not restored after
     * recreation. Dialog 3 is an indeterminate progress dialog. Cancelling it stops infoTask,
     * clears pendingItem and removes the dialog so it is built afresh next time.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog result = null;
        switch (id) {
            case 2: // track info
                LayoutInflater inflater = LayoutInflater.from(this);
                // The inflated view is kept in trackInfoView so onPrepareDialog and
                // onSaveInstanceState can reach its fields and scroll view.
                trackInfoView = inflater.inflate(R.layout.audio_track_info, null);

                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                result = builder.setCancelable(true)
                        .setView(trackInfoView)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                showingTrackInfo = false;
                            }
                        })
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @SuppressWarnings("NullableProblems")
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                showingTrackInfo = false;
                            }
                        }).create();
                break;

            case 3: // progress while the track info is loading
                ProgressDialog progress = new ProgressDialog(this);
                progress.setMessage(getString(R.string.getting_track_info));
                progress.setIndeterminate(true);
                progress.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @SuppressWarnings("NullableProblems")
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        if (infoTask != null) {
                            infoTask.cancel(true);
                            infoTask = null;
                            pendingItem = null;
                            removeDialog(3);
                        }
                    }
                });
                result = progress;

                break;
            default:
                result = super.onCreateDialog(id);
                break;
        }

        return result;
    }

    /**
     * Fills a dialog each time it is shown: dialog 2 from the saved track info fields, while
     * dialog 3 starts the fetch for pendingItem.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);

        switch (id) {
            case 2:
                // Each section (artist, album, year, shoutcast, description) shows its heading,
                // divider line and text only when its field is non-empty, and is GONE otherwise.
                // After updateTrackInfo, artist, album and year are empty strings, so those
                // sections stay hidden. A missing title shows R.string.track_has_no_title.
                if (showingTrackInfo && trackInfoView != null) {
                    TextView textView = (TextView)trackInfoView.findViewById(R.id.title_text);
                    if (textView != null) {
                        textView.setText((trackInfoTitle != null && trackInfoTitle.length() > 0) ? trackInfoTitle : getString(R.string.track_has_no_title));
                    }

                    final View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
                    final View artistLine = trackInfoView.findViewById(R.id.artist_line);
                    textView = (TextView)trackInfoView.findViewById(R.id.artist_text);
                    if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                        if (artistHeading != null) artistHeading.setVisibility(View.VISIBLE);
                        if (artistLine != null) artistLine.setVisibility(View.VISIBLE);
                        if (textView != null) {
                            textView.setText(trackInfoArtist);
                            textView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (artistHeading != null) artistHeading.setVisibility(View.GONE);
                        if (artistLine != null) artistLine.setVisibility(View.GONE);
                        if (textView != null) textView.setVisibility(View.GONE);
                    }

                    final View albumHeading = trackInfoView.findViewById(R.id.album_heading);
                    final View albumLine = trackInfoView.findViewById(R.id.album_line);
                    textView = (TextView)trackInfoView.findViewById(R.id.album_text);
                    if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                        if (albumHeading != null) albumHeading.setVisibility(View.VISIBLE);
                        if (albumLine != null) albumLine.setVisibility(View.VISIBLE);
                        if (textView != null) {
                            textView.setText(trackInfoAlbum);
                            textView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (albumHeading != null) albumHeading.setVisibility(View.GONE);
                        if (albumLine != null) albumLine.setVisibility(View.GONE);
                        if (textView != null) textView.setVisibility(View.GONE);
                    }

                    final View yearHeading = trackInfoView.findViewById(R.id.year_heading);
                    final View yearLine = trackInfoView.findViewById(R.id.year_line);
                    textView = (TextView)trackInfoView.findViewById(R.id.year_text);
                    if (trackInfoYear != null && trackInfoYear.length() > 0) {
                        if (yearHeading != null) yearHeading.setVisibility(View.VISIBLE);
                        if (yearLine != null) yearLine.setVisibility(View.VISIBLE);
                        if (textView != null) {
                            textView.setText(trackInfoYear);
                            textView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (yearHeading != null) yearHeading.setVisibility(View.GONE);
                        if (yearLine != null) yearLine.setVisibility(View.GONE);
                        if (textView != null) textView.setVisibility(View.GONE);
                    }

                    final View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
                    final View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
                    textView = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
                    if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                        if (shoutcastHeading != null) shoutcastHeading.setVisibility(View.VISIBLE);
                        if (shoutcastLine != null) shoutcastLine.setVisibility(View.VISIBLE);
                        if (textView != null) {
                            textView.setText(trackInfoShoutcast);
                            textView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (shoutcastHeading != null) shoutcastHeading.setVisibility(View.GONE);
                        if (shoutcastLine != null) shoutcastLine.setVisibility(View.GONE);
                        if (textView != null) textView.setVisibility(View.GONE);
                    }

                    final View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
                    final View descriptionLine = trackInfoView.findViewById(R.id.description_line);
                    textView = (TextView)trackInfoView.findViewById(R.id.description_text);
                    if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                        if (descriptionHeading != null) descriptionHeading.setVisibility(View.VISIBLE);
                        if (descriptionLine != null) descriptionLine.setVisibility(View.VISIBLE);
                        if (textView != null) {
                            textView.setText(trackInfoDescription);
                            textView.setVisibility(View.VISIBLE);
                            final ScrollView scrollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
                            if (scrollView != null) {
                                // The scroll is posted so it runs after the new text is laid out
                                // and the saved offset can be reached.
                                scrollView.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        scrollView.scrollTo(0, trackInfoScrollY);
                                    }
                                });
                            }
                        }
                    } else {
                        if (descriptionHeading != null) descriptionHeading.setVisibility(View.GONE);
                        if (descriptionLine != null) descriptionLine.setVisibility(View.GONE);
                        if (textView != null) textView.setVisibility(View.GONE);
                    }

                }
                break;

            case 3: {
                final AudioItem itemDup = pendingItem; // final duplicate to use in callback
                if (itemDup != null) {
                    // There are three fetch paths. Live streams go through Downloader, assets
                    // through AssetInfoTask on a file descriptor, and other URIs through
                    // MetadataLoadTask. Each task is kept in infoTask so cancelling the dialog
                    // can stop it.
                    if (itemDup.type.isLiveStream()) {
                        // A live stream whose URI equals lastBadHtml does not start a Downloader;
                        // it gets only the item's own data through DownloadResult.empty().
                        if (isNewBadHtml(itemDup.uri)) {
                            pendingItem = itemDup;

                            Downloader.DownloadListener2 listener = new Downloader.DownloadListener2() {
                                @Override
                                public void onDownloadComplete(DownloadResult value) {
                                    showTrackInfo(itemDup, value);
                                }
                            };

                            Downloader task = new Downloader(listener);
                            infoTask = task;
                            task.execute(itemDup.uri);
                        } else {
                            showTrackInfo(itemDup, DownloadResult.empty());
                        }
                    } else {
                        pendingItem = itemDup;

                        MetadataListener listener = new MetadataListener() {
                            @Override
                            public void onMetadataLoaded(TrackInfo value) {
                                showTrackInfo(itemDup, DownloadResult.empty());
                            }
                        };

                        if (itemDup.isAsset()) {
                            final AssetInfoTask task = new AssetInfoTask(listener);
                            infoTask = task;
                            try {
                                // Example: playlist folder "podcast" and URI "ep1.mp3" open
                                // "podcast/ep1.mp3" from the assets; with no folder, the URI is
                                // opened as is.
                                String filePath = itemDup.uri;

                                // If we have an assets path, prepend it to the asset filename
                                String assetsDir = playlist != null ? playlist.folder : null;
                                if (assetsDir != null && !"".equals(assetsDir)) {
                                    filePath = assetsDir + "/" + filePath;
                                }

                                AssetFileDescriptor afd = getAssets().openFd(filePath);

                                task.execute(afd);
                            } catch (IOException e) {
                                e.printStackTrace();
                                infoTask = null;
                                pendingItem = null;
                                if (handler != null) {
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            removeDialog(3);
                                        }
                                    });
                                }
                            }
                        } else {
                            MetadataLoadTask task = new MetadataLoadTask(listener);
                            infoTask = task;
                            task.execute(itemDup.uri);
                        }
                    }
                } else {
                    // No item to fetch, so removal of the progress dialog is posted to run after
                    // this preparation returns.
                    if (handler != null) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                removeDialog(3);
                            }
                        });
                    }
                }

                break;
            }

            default:
                break;
        }
    }

    /**
     * Hands the playlist to the service and sends PLAY for its current index, or 0 without a
     * playlist. Nothing happens while the service is unbound.
     */
    private void playCurrentTrack() {
        if (audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.playerType = 2;
            Intent intent = new Intent(audioService.getPlayAction(), null, Podcast_1604924601_c5cb3191a0.this, audioService.getClass());
            intent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
            intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
            startService(intent);

            getEventName();
            getString(TITLE_RESOURCE_ID);
        }
    }

    /**
     * The time view is looked up once and cached in currentTimeView.
     */
    private void setCurrentTimeText(String currentTime) {
        if (currentTimeView == null) {
            currentTimeView = (TextView)findViewById(R.id.time_current);
        }

        if (currentTimeView != null) {
            currentTimeView.setText(currentTime);
        }
    }

    /**
     * statusText is set before the view lookup, so the text is kept for saving even when no title
     * view is found.
     */
    private void setTitleText(String text) {
        statusText = text;

        if (trackTitleView == null) {
            trackTitleView = (TextView)findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(text);
        }
    }

    private void pauseCurrentTrack() {
        if (audioService != null) {
            startService(new Intent(audioService.getPauseAction(), null, Podcast_1604924601_c5cb3191a0.this, audioService.getClass()));
        }
    }

    private void stopCurrentTrack() {
        if (audioService != null) {
            startService(new Intent(audioService.getStopAction(), null, Podcast_1604924601_c5cb3191a0.this, audioService.getClass()));
        }
    }

    /**
     * Player buttons. Play, pause and stop go to the service for whatever it holds. Previous and
     * next go to the service only when it plays this playlist; otherwise they move the displayed
     * playlist's current index and redraw the list, or warn that there is no playlist.
     */
    @Override
    public void onClick(View view) {
        if (view != null) {
            int viewId = view.getId();
            if (viewId == R.id.play) {
                playCurrentTrack();
            } else if (viewId == R.id.pause) {
                pauseCurrentTrack();
            } else if (viewId == R.id.stop) {
                stopCurrentTrack();
            } else if (viewId == R.id.prev) {
                if (isPlayingThisPlaylist()) {
                    startService(new Intent(audioService.getPreviousAction(), null, Podcast_1604924601_c5cb3191a0.this, audioService.getClass()));
                } else if (playlist != null) {
                    playlist.previous();
                    RecyclerView.Adapter recyclerViewAdapter = recyclerView.getAdapter();
                    if (recyclerViewAdapter != null) {
                        recyclerViewAdapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if (viewId == R.id.next) {
                if (isPlayingThisPlaylist()) {
                    startService(new Intent(audioService.getNextAction(), null, Podcast_1604924601_c5cb3191a0.this, audioService.getClass()));
                } else if (playlist != null) {
                    playlist.next(Playlist.AdvanceReason.MANUAL);
                    RecyclerView.Adapter recyclerViewAdapter = recyclerView.getAdapter();
                    if (recyclerViewAdapter != null) {
                        recyclerViewAdapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if (viewId == R.id.indicator_shuffle) {
                Playlist.ShuffleMode shuffleMode = currentShuffleMode();
                if (shuffleMode == Playlist.ShuffleMode.SEQUENTIAL) {
                    shuffleMode = Playlist.ShuffleMode.SHUFFLE;
                    getString(R.string.audio_shuffle_is_on);
                } else {
                    shuffleMode = Playlist.ShuffleMode.SEQUENTIAL;
                    getString(R.string.audio_shuffle_is_off);
                }
            } else if (viewId == R.id.indicator_repeat) {
                Playlist.RepeatMode repeatMode = Playlist.RepeatMode.OFF;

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
                    default:
                        break;
                }
            }
        }
    }

    @Override
    protected void setContentLayout() {
        setContentView(R.layout.audio_main);
    }

    @Override
    protected String getActivityTitle() {
        return getString(TITLE_RESOURCE_ID);
    }

    @Override
    protected boolean isAdEnabled() {
    	return licenseChecker.isEnabled(this, "none");
    }

    ///
    /// MivorioAds overrides begin
    ///
    @Override
    public void loadAds() {
        super.loadAds();

        AdLoader.loadBanner(this, (LinearLayout)findViewById(R.id.contentAdLayout));
    }
    ///
    /// MivorioAds overrides end here
    ///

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
     * Handles the playlist manager's answers. LOADED and EXPANDED both take the manager's static
     * current playlist with repeat OFF, bring it in line with the service through applyPlaylist
     * and rebind the adapter. LOADED also saves it back, while EXPANDED stops the refresh
     * indicator. NOT_LOADED falls back to expanding, and ERROR reports a failed expand.
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if ("com.mivorio.dev468896.app500418.Podcast_1604924601_c5cb3191a0.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
                // Decided before playlist is replaced, since the comparison is with the playlist
                // displayed until now. It also holds when the service has no playlist, so an idle
                // service gets the new one.
                boolean audioIsCurrent = (audioService != null && (audioService.getPlaylist() == null ||
                        audioService.getPlaylist().isSamePlaylist(playlist)));

                Playlist.RepeatMode repeatMode = Playlist.RepeatMode.OFF;
                Playlist.ShuffleMode shuffleMode = currentShuffleMode();
                Playlist instancePlaylist = Podcast_1604924601_c5cb3191a0_PlaylistManager.getCurrentPlaylist();
                if (instancePlaylist != null) {
                    playlist = instancePlaylist;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;
                    applyPlaylist(playlist);

                    setupAdapter();
                    savePlaylist();

                    if (audioIsCurrent) {
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 2;
                    }

                    supportInvalidateOptionsMenu();
                }
            } else if ("com.mivorio.dev468896.app500418.Podcast_1604924601_c5cb3191a0.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
                expandPlaylist();
            } else if ("com.mivorio.dev468896.app500418.Podcast_1604924601_c5cb3191a0.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
                boolean audioIsCurrent = (audioService != null && (audioService.getPlaylist() == null ||
                        audioService.getPlaylist().isSamePlaylist(playlist)));

                Playlist.RepeatMode repeatMode = Playlist.RepeatMode.OFF;
                Playlist.ShuffleMode shuffleMode = currentShuffleMode();
                Playlist instancePlaylist = Podcast_1604924601_c5cb3191a0_PlaylistManager.getCurrentPlaylist();
                if (instancePlaylist != null) {
                    playlist = instancePlaylist;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;
                    applyPlaylist(playlist);

                    setupAdapter();

                    if (audioIsCurrent) {
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 2;
                    }

                    supportInvalidateOptionsMenu();
                }

                stopRefreshIndicator();
            } else if ("com.mivorio.dev468896.app500418.Podcast_1604924601_c5cb3191a0.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
            } else if ("com.mivorio.dev468896.app500418.Podcast_1604924601_c5cb3191a0.PlaylistManager.broadcast.ERROR".equals(action)) {
                String playlistStatusString = intent.getStringExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.STATUS");
                if (playlistStatusString != null) {
                    // valueOf throws IllegalArgumentException for a status name outside the enum.
                    PlaylistStatus playlistStatus = PlaylistStatus.valueOf(playlistStatusString);
                    switch (playlistStatus) {
                        case ERROR_EXPANDING:
                            stopRefreshIndicator();
                            // The feed could not be had: say so rather than leave the list empty.
                            Toast.makeText(Podcast_1604924601_c5cb3191a0.this, R.string.playback_error_no_playlist, Toast.LENGTH_LONG).show();
                            break;

                        default:
                            break;
                    }
                }
            }
        }
    }

    /**
     * Asks the playlist manager service to LOAD PLAYLIST_FILENAME, passing maxMilliSecs as the
     * maximum age. The outcome arrives as PLAYLIST_LOADED or PLAYLIST_NOT_LOADED.
     */
    private void requestPlaylistLoad(long maxMilliSecs) {
        Intent intent = new Intent("com.mivorio.dev468896.app500418.Podcast_1604924601_c5cb3191a0.PlaylistManager.action.LOAD", null, this, Podcast_1604924601_c5cb3191a0_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.MAX_AGE_MILLISECS", maxMilliSecs);
        startService(intent);
    }

    /**
     * The playlist is published to the manager before the SAVE intent is sent, because the intent
     * carries only the file name.
     */
    private void savePlaylist() {
        Intent intent = new Intent("com.mivorio.dev468896.app500418.Podcast_1604924601_c5cb3191a0.PlaylistManager.action.SAVE", null, this, Podcast_1604924601_c5cb3191a0_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
        Podcast_1604924601_c5cb3191a0_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }

    /**
     * Stores the group and row, then checks WRITE_EXTERNAL_STORAGE. Without it, either a rationale
     * dialog asks first or the system request is made directly, with the group as the request
     * code, and onRequestPermissionsResult finishes the job. With it, setRingtone runs at once
     * with the matching RingtoneManager type. Declining or cancelling the rationale clears the
     * pending pair.
     */
    private void requestStoragePermission(int group, int itemId) {
        pendingPermissionGroup = group;
        pendingPermissionItem = itemId;

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                showConfirmDialog(getString(R.string.file_save_permission_request),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                switch (which) {
                                    case DialogInterface.BUTTON_POSITIVE:
                                        ActivityCompat.requestPermissions(Podcast_1604924601_c5cb3191a0.this,
                                                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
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
                            @SuppressWarnings("NullableProblems")
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                pendingPermissionGroup = -1;
                                pendingPermissionItem = -1;
                            }
                        });
            } else {
                ActivityCompat.requestPermissions(Podcast_1604924601_c5cb3191a0.this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        pendingPermissionGroup);
            }
        } else {
            switch (group) {
                case RINGTONE_SUBMENU:
                    setRingtone(itemId, RingtoneManager.TYPE_RINGTONE);
                    break;
                case NOTIFICATION_SOUND_SUBMENU:
                    setRingtone(itemId, RingtoneManager.TYPE_NOTIFICATION);
                    break;
                case ALARM_SOUND_SUBMENU:
                    setRingtone(itemId, RingtoneManager.TYPE_ALARM);
                    break;

                default:
                    break;
            }
            pendingPermissionGroup = -1;
            pendingPermissionItem = -1;
        }
    }

    /**
     * Stores the group and row, then asks whether to open the system write settings screen for
     * this package. The screen is started with request code 50, and onActivityResult goes on to
     * the storage step if access was granted. Declining or cancelling clears the pending pair.
     */
    private void requestWriteSettings(int group, int itemId) {
        pendingPermissionGroup = group;
        pendingPermissionItem = itemId;

        showConfirmDialog(getString(R.string.write_settings_permission_request),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE:
                                Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                                intent.setData(Uri.parse("package:com.mivorio.dev468896.app500418"));
                                startActivityForResult(intent, 50);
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
                    public void onCancel(DialogInterface dialog) {
                        pendingPermissionGroup = -1;
                        pendingPermissionItem = -1;
                    }
                });
    }

    /**
     * Before Android M (API 23) there is no separate write settings grant, so the result is true;
     * from M on it comes from Settings.System.canWrite.
     */
    private boolean canWriteSettings() {
        boolean result = true;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            result = Settings.System.canWrite(this);
        }

        return result;
    }


    /**
     * Checks in order that external storage is mounted, that there is a playlist and a valid row,
     * and that the item is not a live stream. A ringtone also needs a phone, while notification
     * and alarm sounds do not. If all pass, SetRingtoneService gets the item, the playlist folder
     * and the type; each failure shows its own toast. Example: on a device reporting
     * PHONE_TYPE_NONE, a ringtone is refused but a notification sound goes ahead.
     */
    private void setRingtone(int position, int ringtoneType) {
        if (isExternalStorageMounted()) {
            if (playlist != null) {
                AudioItem item = null;
                if (playlist.isValidIndex(position)) item = playlist.getItem(position);
                if (item != null) {
                    if (item.type.isLiveStream()) {
                        Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
                    } else if (hasPhoneService() || ringtoneType != RingtoneManager.TYPE_RINGTONE) {
                        Intent intent = new Intent(this, SetRingtoneService.class);
                        intent.putExtra("com.mivorio.dev468896.app500418.SetRingtoneService.AUDIO_ITEM", item);
                        intent.putExtra("com.mivorio.dev468896.app500418.SetRingtoneService.AUDIO_FOLDER", playlist.folder);
                        intent.putExtra("com.mivorio.dev468896.app500418.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
                        startService(intent);
                    } else {
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Maps a RingtoneManager type to its display name; any other type throws
     * IllegalArgumentException.
     */
    private String getRingtoneTypeName(int ringtoneType) {
        int stringId;
        switch (ringtoneType) {
            case RingtoneManager.TYPE_RINGTONE:
                stringId = R.string.ringtone;
                break;
            case RingtoneManager.TYPE_ALARM:
                stringId = R.string.alarm_sound;
                break;
            case RingtoneManager.TYPE_NOTIFICATION:
                stringId = R.string.notification_sound;
                break;
            default:
                throw new IllegalArgumentException("Invalid type: " + ringtoneType);
        }

        return getString(stringId);
    }

    /**
     * True unless TelephonyManager reports PHONE_TYPE_NONE; with no TelephonyManager it stays
     * true.
     */
    private boolean hasPhoneService() {
        boolean hasIt = true;
        TelephonyManager telephonyManager = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
        if (telephonyManager != null) {
            hasIt = telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
        }

        return hasIt;
    }

    private static boolean isExternalStorageMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * One listener serves both buttons and tells them apart by the which argument, BUTTON_POSITIVE
     * or BUTTON_NEGATIVE.
     */
    private void showConfirmDialog(String message, DialogInterface.OnClickListener listener, DialogInterface.OnCancelListener cancelListener) {
        new AlertDialog.Builder(this).setMessage(message).setPositiveButton(android.R.string.ok, listener).setNegativeButton(android.R.string.cancel, listener).setOnCancelListener(cancelListener).create().show();
    }

    /**
     * Background pass that brings cache entries in line with files on disk and with playback. It
     * copies the cache and audio service fields when it starts and stops its loop once cancelled.
     * The Boolean tells onPostExecute whether any entry changed and the list needs redrawing.
     */
    @SuppressWarnings("NullableProblems")
    final class CacheRefreshTask extends AsyncTask<Object, Object, Boolean> {
        @Override
        protected Boolean doInBackground(Object[] params) {
            final AudioCacheService cache = audioCacheService;
            final AudioService audioService = Podcast_1604924601_c5cb3191a0.this.audioService;
            boolean changed = false;

            Playlist instancePlaylist = playlist;
            if (instancePlaylist != null && cache != null) {
                boolean storageReady = StorageUtils.isStorageAvailable();
                boolean downloadMultitrackPlaylists = StorageUtils.isStreamAllowed();

                // With an audio service, entries are also updated from the playback state; without
                // one, only the disk check runs.
                if (audioService != null) {
                    boolean audioIsCurrent = playlist.isSamePlaylist(audioService.getPlaylist());
                    AudioItem audioCurrentItem = audioIsCurrent ? audioService.getCurrentItem() : AudioItem.empty();
                    final int count = playlist.size();
                    for (int i = 0; i < count && !isCancelled(); ++i) {
                        AudioItem audioItem = playlist.getItem(i);
                        if (audioItem == null) continue;

                        String uri = audioItem.uri;
                        boolean isCurrent = audioItem.isSameAs(audioCurrentItem);

                        if (cache.contains(uri)) {
                            CacheItem cacheItem = cache.getCacheItem(uri);
                            // Disk check. An entry flagged downloaded whose file is missing, or
                            // whose storage is unavailable, loses the flag. An entry with status
                            // DOWNLOADED but no flag gains the flag if its file exists, and falls
                            // back to NONE otherwise. Example: a cached file that no longer exists
                            // gives downloaded=false and changed=true.
                            if (cacheItem.downloaded) {
                                boolean fileExists = storageReady && isCachedFileOnDisk(cacheItem.fileName);
                                if (!fileExists) {
                                    // file missing or inaccessible
                                    cache.setDownloaded(uri, false);
                                    changed = true;
                                }
                            } else {
                                if (cacheItem.status == CacheItem.CacheStatus.DOWNLOADED) {
                                    boolean fileExists = storageReady && isCachedFileOnDisk(cacheItem.fileName);
                                    if (fileExists) {
                                        cache.setDownloaded(uri, true);
                                    } else {
                                        cache.setStatus(uri, CacheItem.CacheStatus.NONE);
                                    }
                                    changed = true;
                                }
                            }

                            // Download, stop or do nothing, depending on the current playlist state and the status of the cached item
                            CacheItem.CacheStatus cacheStatus = cacheItem.status;
                            // Queued items start downloading when StorageUtils.isStreamAllowed
                            // permits it. A PLAYING or STREAMING status left on an item that is
                            // not the service's current one becomes STOPPED.
                            if (downloadMultitrackPlaylists && cacheStatus == CacheItem.CacheStatus.QUEUED) {
                                if (audioItem.isRemote() && !audioItem.type.isLiveStream()) {
                                    cache.download(audioItem.uri, false);
                                }
                            } else if ((cacheStatus == CacheItem.CacheStatus.PLAYING ||
                                    cacheStatus == CacheItem.CacheStatus.STREAMING) &&
                                    (!audioIsCurrent || !isCurrent)) {
                                cache.setStatus(uri, CacheItem.CacheStatus.STOPPED);
                                changed = true;
                            }
                        }

                        // The service's current item gets STREAMING or PLAYING while the service
                        // plays, and PAUSED while it is paused.
                        if (audioIsCurrent && isCurrent) {
                            if (audioService.isPlaying()) {
                                if (audioService.isStreaming()) {
                                    cache.setStatus(uri, CacheItem.CacheStatus.STREAMING);
                                } else {
                                    cache.setStatus(uri, CacheItem.CacheStatus.PLAYING);
                                }
                                changed = true;
                            } else if (audioService.isPaused()) {
                                cache.setStatus(uri, CacheItem.CacheStatus.PAUSED);
                                changed = true;
                            }
                        }
                    }
                } else {
                    final int count = playlist.size();
                    for (int i = 0; i < count && !isCancelled(); ++i) {
                        AudioItem audioItem = playlist.getItem(i);
                        if (audioItem == null) continue;

                        String uri = audioItem.uri;
                        if (cache.contains(uri)) {
                            CacheItem cacheItem = cache.getCacheItem(uri);
                            if (cacheItem.downloaded) {
                                boolean fileExists = storageReady && isCachedFileOnDisk(cacheItem.fileName);
                                if (!fileExists) {
                                    // file missing or inaccessible
                                    cache.setDownloaded(uri, false);
                                    changed = true;
                                }
                            } else {
                                if (cacheItem.status == CacheItem.CacheStatus.DOWNLOADED) {
                                    boolean fileExists = storageReady && isCachedFileOnDisk(cacheItem.fileName);
                                    if (fileExists) {
                                        cache.setDownloaded(uri, true);
                                    } else {
                                        cache.setStatus(uri, CacheItem.CacheStatus.NONE);
                                    }
                                    changed = true;
                                }
                            }
                        }
                    }
                }

            }

            return changed;
        }

        @Override
        protected void onPostExecute(Boolean changed) {
            // A cancelled pass, or one with no changes, leaves the list alone.
            if (!isCancelled() && changed) {
                if (recyclerView != null) {
                    RecyclerView.Adapter recyclerViewAdapter = recyclerView.getAdapter();
                    if (recyclerViewAdapter != null) {
                        recyclerViewAdapter.notifyDataSetChanged();
                    }
                }
            }
        }

        @Override
        protected void onCancelled() {
        }
    }

    /**
     * Lines the incoming playlist up with what the audio service is playing, then hands it to the
     * service. If the service holds a different playlist altogether, nothing is handed over. If it
     * is the same playlist in another instance, the current index is recovered: the service's
     * index is kept when the item there is still the service's current item, otherwise the item is
     * looked up by equality and then by URI. The playback state is copied whenever the service has
     * a playlist.
     */
    private void applyPlaylist(Playlist instancePlaylist) {
        if (audioService != null && instancePlaylist != null) {
            Playlist audioPlaylist = audioService.getPlaylist();
            if (audioPlaylist != null) {
                Playlist.prepare();
                if (!audioPlaylist.matches((Object) playlist)) {   // is audioService's playlist the one being displayed?
                    if (!audioPlaylist.isSamePlaylist(instancePlaylist)) {

                        return;
                    }

                    // same playlist, set last played track as current
                    int lastTrackIndex = audioPlaylist.getCurrentIndex();
                    // Example: the service is on index 4 and the refreshed list has one new
                    // episode on top. Index 4 now holds another item, so indexOf finds the track
                    // at 5. With no match, -1 fails isValidIndex and the index is left unchanged.
                    if (lastTrackIndex == -1 || !AudioItem.areSame(instancePlaylist.getItem(lastTrackIndex), audioService.getCurrentItem())) {
                        // grab the audio service's item for the lookup
                        AudioItem item = audioService.getCurrentItem();
                        if (item != null) {
                            lastTrackIndex = instancePlaylist.indexOf(item);
                            if (lastTrackIndex == -1) {
                                // couldn't find exact match. find the first one with a matching URI
                                lastTrackIndex = instancePlaylist.indexOfUri(item.uri);
                            }
                        } else {
                            lastTrackIndex = -1;
                        }
                    }
                    if (instancePlaylist.isValidIndex(lastTrackIndex)) {
                        instancePlaylist.setCurrentIndex(lastTrackIndex);
                    }
                }
                instancePlaylist.state = audioService.getState();
            }

            audioService.setPlaylist(instancePlaylist);
            audioService.playerType = 2;
        }
    }

    /**
     * Starts a new CacheRefreshTask and keeps it in cacheRefreshTask so onStop can cancel it.
     */
    private void startCacheRefresh() {
        cacheRefreshTask = new CacheRefreshTask();
        if (cacheRefreshTask != null) {
            cacheRefreshTask.execute();
        }
    }

    private Playlist.ShuffleMode currentShuffleMode() {
        Playlist.ShuffleMode shuffleMode = Playlist.ShuffleMode.SEQUENTIAL;
        if (shuffleMode == null) {
            if (playlist != null) {
                shuffleMode = playlist.shuffleMode;
            } else if (audioService != null) {
                shuffleMode = audioService.getShuffleMode();
            } else {
                shuffleMode = Playlist.ShuffleMode.SEQUENTIAL;
            }
        }
        return shuffleMode;
    }

    /**
     * Scrolls to the row saved by saveListState, or to 0 if none was saved.
     */
    private void restoreListIndex() {
        SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        if (prefs != null) {
            int listIndex = prefs.getInt("listIndex", 0);
            if (layoutManager != null) {
                layoutManager.scrollToPosition(listIndex);
            }
        }
    }

    /**
     * Saves the first fully visible row (0 when no row is fully visible) to the activity's own
     * preferences. With a playlist, it also saves the playlist's state name and current index.
     */
    private void saveListState() {
        if (layoutManager != null) {
            int listIndex = layoutManager.findFirstCompletelyVisibleItemPosition();
            if (listIndex == RecyclerView.NO_POSITION) {
                listIndex = 0;
            }

            SharedPreferences prefs = getPreferences(MODE_PRIVATE);
            if (prefs != null) {
                SharedPreferences.Editor edit = prefs.edit();
                if (edit != null) {
                    edit.putInt("listIndex", listIndex);

                    if (playlist != null) {
                        edit.putString("playerState", playlist.state.name());
                        edit.putInt("currentTrack", playlist.getCurrentIndex());
                    }

                    edit.commit();
                }
            }
        }
    }


    /**
     * Creates the PlaylistAdapter2 on first use, or gives the existing one the new playlist and,
     * when bound, the cache. The saved scroll position is then restored and, with both playlist
     * and service present, any pending autoplay is served.
     */
    private void setupAdapter() {
        if (recyclerView == null) {
            return;
        }

        PlaylistAdapter2 recyclerViewAdapter;
        if (recyclerView.getAdapter() == null) {
            recyclerViewAdapter = new PlaylistAdapter2(this, this, this, playlist, audioCacheService, LIST_ROW_LAYOUT);
            recyclerView.setAdapter(recyclerViewAdapter);
        } else {
            recyclerViewAdapter = (PlaylistAdapter2)recyclerView.getAdapter();
            if (recyclerViewAdapter != null) {
                recyclerViewAdapter.setPlaylist(playlist);
                if (audioCacheService != null) {
                    recyclerViewAdapter.setCache(audioCacheService);
                }
            }
        }

        restoreListIndex();

        if (playlist != null && audioService != null) {
            // Autoplay starts only when the service is stopped, or paused on another playlist. A
            // track index from the intent is consumed either way.
            if (autoPlayTrack >= 0) {
                // playback autostarts here if the track index is valid
                boolean audioIsCurrent = playlist.isSamePlaylist(audioService.getPlaylist());
                // Example: the service is playing another playlist and AutoPlayTrack is 2, so
                // nothing plays, yet autoPlayTrack still goes back to -1.
                if (audioService.isStopped() || (audioService.isPaused() && !audioIsCurrent)) {
                    playTrack(autoPlayTrack);
                }
                autoPlayTrack = -1;
            } else if (autoPlayPending) {
                // playback autostarts at the top of the playlist
                boolean audioIsCurrent = playlist.isSamePlaylist(audioService.getPlaylist());
                if (audioService.isStopped() || (audioService.isPaused() && !audioIsCurrent)) {
                    playTrack(0);
                }
            }

            // Cleared whether or not playback started, so each request autoplays at most once.
            autoPlayPending = false;
        }


    }

    /**
     * True only with a bound cache and a non-empty name whose path from getFilePath exists.
     */
    private boolean isCachedFileOnDisk(String file) {
        boolean result = false;
        AudioCacheService cache = audioCacheService;
        if (cache != null) {
            result = file != null && !file.isEmpty() &&
                    new File(cache.getFilePath(file)).exists();
        }

        return result;
    }

    /**
     * Cache broadcasts. Status changes redraw the list. DELETED warns only for URIs in this
     * playlist. LOADED for either cache file starts a refresh pass and redraws, and ERROR shows
     * its message when there is one.
     */
    public class AudioCacheServiceReceiver extends BroadcastReceiver {
        public AudioCacheServiceReceiver() {
            super();
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
                RecyclerView.Adapter recyclerViewAdapter = recyclerView.getAdapter();
                if (recyclerViewAdapter != null) {
                    recyclerViewAdapter.notifyDataSetChanged();
                }
            } else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.DOWNLOADED".equals(action) ||
                    "com.mivorio.dev468896.app500418.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {

                String fileName = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
                if (fileName != null && fileName.length() > 0 && playlist != null) {
                    playlist.indexOfUri(fileName);
                }
            } else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.DELETED".equals(action)) {
                String fileName = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
                if (fileName != null && fileName.length() > 0 && playlist != null
                        && playlist.indexOfUri(fileName) != -1) {
                    Toast.makeText(Podcast_1604924601_c5cb3191a0.this, R.string.downloaded_file_deleted, Toast.LENGTH_LONG).show();
                }
            } else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.LOADED".equals(action)) {
                String playlistName = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FILENAME");
                if (playlistName != null &&
                        (playlistName.equals("audio_cache.dat") || playlistName.equals(CACHE_FILENAME))) {
                    startCacheRefresh();

                    RecyclerView.Adapter recyclerViewAdapter = recyclerView.getAdapter();
                    if (recyclerViewAdapter != null) {
                        recyclerViewAdapter.notifyDataSetChanged();
                    }
                }
            } else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.CANCELLED".equals(action)) {
            } else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.ERROR".equals(action)) {
                String errorMessage = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.ERROR_MESSAGE");
                if (errorMessage != null && errorMessage.length() > 0) {
                    Toast.makeText(Podcast_1604924601_c5cb3191a0.this, errorMessage, Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    /**
     * Broadcasts are ignored unless the service plays this playlist. STATE_CHANGED redraws the
     * list, POSITION_CHANGED moves the seek bar and time text when a seek bar exists, and ERROR
     * puts the message in the title view.
     */
    public class AudioServiceReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (!isPlayingThisPlaylist()) return;

            if ("com.mivorio.dev468896.app500418.broadcast.STATE_CHANGED".equals(action)) {
                intent.getStringExtra("com.mivorio.dev468896.app500418.extra.STATE");
                intent.getIntExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 0);

                RecyclerView.Adapter recyclerViewAdapter = recyclerView.getAdapter();
                if (recyclerViewAdapter != null) {
                    recyclerViewAdapter.notifyDataSetChanged();
                }
            } else if ("com.mivorio.dev468896.app500418.broadcast.POSITION_CHANGED".equals(action)) {
                if (seekBar != null) {
                    int seekPosition = intent.getIntExtra("com.mivorio.dev468896.app500418.extra.SEEK_POSITION", 0);
                    seekBar.setProgress(seekPosition);
                    setCurrentTimeText(FormatUtils.formatMilliseconds(seekPosition));
                }
            } else if ("com.mivorio.dev468896.app500418.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
            } else if ("com.mivorio.dev468896.app500418.broadcast.TRACK_CHANGED".equals(action)) {
            } else if ("com.mivorio.dev468896.app500418.broadcast.ERROR".equals(action)) {
                String messageText = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.ERROR_MESSAGE");
                if (messageText != null) {
                    setTitleText(messageText);
                }
            }
        }
    }

    /**
     * Flips the time view between visible and invisible on each run, so it blinks.
     */
    private BlinkTimer blinkTask = new BlinkTimer(new Runnable() {
        @Override
        public void run() {
            if (currentTimeView != null) {
                int visibility = blinkHelper ? View.VISIBLE : View.INVISIBLE;
                currentTimeView.setVisibility(visibility);
                blinkHelper = !blinkHelper;
            }
        }
    });

    /**
     * Moves the seek bar to the service's position and reposts itself every 1000 ms while playing.
     * A position of -1 shows "0:00".
     */
    private Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            if (audioService != null) {
                if (seekBar != null) {
                    int position = audioService.getPosition();
                    if (position != -1) {
                        seekBar.setProgress(position);
                        setCurrentTimeText(FormatUtils.formatMilliseconds(position));
                    } else {
                        seekBar.setProgress(position);
                        setCurrentTimeText("0:00");
                    }

                    if (audioService.isPlaying()) {
                        seekBar.postDelayed(progressUpdater, 1000);
                    }
                }
            }
        }
    };

    /**
     * Called when a fetch ends, possibly off the main thread, so the UI work is posted to the
     * handler. infoTask and pendingItem are cleared first, so a late cancel of the progress dialog
     * does nothing. The posted step removes dialog 3, fills the fields, resets the scroll to the
     * top and shows dialog 2.
     */
    private void showTrackInfo(final AudioItem item, final DownloadResult result) {
        infoTask = null;
        pendingItem = null;

        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    removeDialog(3);
                    updateTrackInfo(item, result);
                    trackInfoScrollY = 0;
                    showingTrackInfo = true;
                    showDialog(2);
                    isNewBadHtml(item.uri);
                }
            });

        }

    }

    /**
     * For a result other than DownloadResult.empty(), a non-empty song title is added below the
     * item title after two line separators. The shoutcast text then lists online state, current
     * and unique listeners, peak, max and bitrate on five lines. Otherwise only the item title is
     * used and the shoutcast text is empty. Artist, album and year are always cleared, and the
     * description comes from the item.
     */
    private void updateTrackInfo(AudioItem audioItem, DownloadResult result) {
        String shoutcastText;
        if (result != null && result != DownloadResult.empty()) {
            String line_separator = System.getProperty("line.separator");
            String resultSummary = result.getSongTitle();
            trackInfoTitle = resultSummary.length() > 0 ? audioItem.title + line_separator + line_separator + resultSummary : audioItem.title;
            shoutcastText = getString(result.online != 0 ? R.string.metadata_status_online : R.string.metadata_status_offline) + line_separator +
                    getString(R.string.metadata_current_listeners, result.currentListeners, result.uniqueListeners) + line_separator +
                    getString(R.string.metadata_peak_listeners, result.peakListeners) + line_separator +
                    getString(R.string.metadata_max_listeners, result.maxListeners) + line_separator +
                    getString(R.string.metadata_bitrate, result.bitrate);
        } else {
            trackInfoTitle = audioItem.title;
            shoutcastText = "";
        }
        trackInfoShoutcast = shoutcastText;
        trackInfoArtist = "";
        trackInfoAlbum = "";
        trackInfoYear = "";
        trackInfoDescription = audioItem.description;
    }

    /**
     * True for a non-null URL that differs from lastBadHtml; null always gives false.
     */
    private boolean isNewBadHtml(String currentUrl) {
        boolean doErrorReport = currentUrl != null && !currentUrl.equals(lastBadHtml);
        return doErrorReport;
    }

    /**
     * The request code is the sound group from requestStoragePermission, and a grant sets that
     * sound type for the stored row. The pending pair is cleared whatever the outcome.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        switch (requestCode) {
            case RINGTONE_SUBMENU: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setRingtone(pendingPermissionItem, RingtoneManager.TYPE_RINGTONE);
                }
            }
            break;

            case NOTIFICATION_SOUND_SUBMENU: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setRingtone(pendingPermissionItem, RingtoneManager.TYPE_NOTIFICATION);
                }
            }
            break;

            case ALARM_SOUND_SUBMENU: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setRingtone(pendingPermissionItem, RingtoneManager.TYPE_ALARM);
                }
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
     * On return from the write settings screen, a grant resumes the stored request at the storage
     * step and a refusal clears it.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 50 is the request code of the write settings screen
        if (requestCode == 50) {
            if (canWriteSettings()) {
                if (pendingPermissionGroup != -1 && pendingPermissionItem != -1) {
                    requestStoragePermission(pendingPermissionGroup, pendingPermissionItem);
                }
            } else {
                pendingPermissionGroup = -1;
                pendingPermissionItem = -1;
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * PendingIntent for AudioService's PLAY action on one row, under the caller's request code, so
     * it can be fired later from outside this activity.
     */
    static PendingIntent createPlayPendingIntent(Context context, Playlist playlist, int position, String title, int requestCode) {
        Intent intent = createPlayIntent(context, playlist, position, title);

        return PendingIntent.getService(context, requestCode, intent, 0);
    }

    /**
     * Builds the PLAY intent with TRACK_INDEX, PLAYER_TYPE, the playlist id when there is a
     * playlist, the manager's action prefix and any non-empty title. It also carries a
     * PendingIntent for the manager's load intent on PLAYLIST_FILENAME, which takes its own
     * request code from RequestCodes.next().
     */
    private static Intent createPlayIntent(Context context, Playlist playlist, int position, String title) {
        Intent intent = new Intent("com.mivorio.dev468896.app500418.audio.action.PLAY", null, context, AudioService.class);
        intent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", position);
        intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
        if (playlist != null) {
            intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYLIST_ID", playlist.id);
        }
        String prefix = Podcast_1604924601_c5cb3191a0_PlaylistManager.getActionPrefix();
        intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYLIST_MANAGER_PREFIX", prefix);

        if (title != null && !title.isEmpty()) {
            intent.putExtra("com.mivorio.dev468896.app500418.extra.TITLE", title);
        }

        Intent loadIntent = Podcast_1604924601_c5cb3191a0_PlaylistManager.createLoadIntent(context, PLAYLIST_FILENAME);
        PendingIntent playlistIntent = PendingIntent.getService(context, RequestCodes.next(), loadIntent, 0);
        intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYLIST_LOAD_INTENT", playlistIntent);
        return intent;
    }
}
