/*
 * Shows one podcast's episode list in a RecyclerView and drives playback, downloads and
 * per-episode actions through two bound services. The Playlist is built directly from resource
 * arrays, or, when the arrays say it can be expanded, is loaded from or expanded into a JSON file
 * by a playlist-manager service whose result arrives by local broadcast. On each start the
 * activity binds AudioService and AudioCacheService and registers four local receivers; onStop
 * undoes all of this. When the cache service connects, or the player connects with a playlist
 * present, a CacheSyncTask runs; it brings each episode's cache status into line with the files on
 * storage and the player's state, then redraws the list. Row context menus encode the action in
 * the menu group id and the row position in the item id, which onContextItemSelected decodes.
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
 * The activity is its own click listener for the transport buttons, and its own row-click and
 * context-menu listener for PlaylistAdapter2, which refreshList constructs with this activity in
 * those roles.
 */
public class Podcast_1604924520_21c41a94b8 extends MivorioActivity implements View.OnClickListener, PlaylistAdapter2.ContextMenuListener, PlaylistAdapter2.ItemClickListener {

    /**
     * Receives the outcome of the SetRingtoneService request that setRingtone starts. It is
     * registered in onStart for the RINGTONE_SET and ERROR actions and unregistered in onStop.
     */
    public class SetRingtoneReceiver extends BroadcastReceiver {

        @Override
        public void onReceive( Context context, Intent intent ) {
            final String action = intent.getAction();

            if ( "com.mivorio.dev468896.app500418.SetRingtoneService.RINGTONE_SET".equals( action ) ) {
                // nothing needs to be done here at the moment
            } else if ( "com.mivorio.dev468896.app500418.SetRingtoneService.ERROR".equals( action ) ) {
                // nothing needs to be done here at the moment
            }
        }
    }

    /**
     * Static, so it is shared by every instance of this screen. It gates the download entries that
     * onCreateItemContextMenu adds.
     */
    static private boolean downloadEnabled = true;

    /**
     * isAdEnabled asks this shared helper, passing this activity and the key "none".
     */
    private static MivorioActivity.AdHelper settingChecker = new MivorioActivity.AdHelper();

    /**
     * Row index passed to ActivityUtils.getActivityTitle when a share needs fallback text because
     * no track description could be built.
     */
    int lastTrackIndex = -1;

    /**
     * These two fields remember an unfinished permission flow: the ring type code (1 ringtone, 2
     * notification, 3 alarm) and the playlist row. A value of -1 means no flow is pending. Every
     * cancel, denial and completion path resets both, so onActivityResult resumes only a request
     * that is still live.
     */
    private int permissionRequestCode = -1;
    private int permissionRequestIndex = -1;

    /**
     * Set in onCreate. Receivers, service callbacks and onStop dereference recyclerView without a
     * null check, so they rely on onCreate having run first.
     */
    protected RecyclerView recyclerView;
    /**
     * Used both to scroll to the saved position and to read the first fully visible row when the
     * position is saved.
     */
    protected LinearLayoutManager layoutManager;

    /**
     * Taken from the WeakBinder in onServiceConnected. It stays null until the player connects.
     * onStop unbinds without clearing it, and only onDestroy sets it back to null.
     */
    private AudioService audioService;

    /**
     * Re-read from PodcastPreferences on each onStart.
     */
    private PlayerType playerType = PlayerType.STREAM;

    /**
     * Last text shown in the track title view. It goes into the saved instance state, so the title
     * can be reapplied after recreation.
     */
    private String statusText;

    private Toast toast = null;

    private int defaultSeekValue = -536870913;
    private int buttonsView = -536870913;

    /**
     * The list this screen shows. Load and expand results replace it wholesale. When the player is
     * already playing the same list, onServiceConnected swaps in the service's own instance, so
     * the current index and state are shared with the service.
     */
    private Playlist playlist;

    private CacheSnapshot cacheSnapshot;

    /**
     * progressUpdater and the POSITION_CHANGED handler touch the seek bar only when this field is
     * non-null. onStop sets it to null.
     */
    private SeekBar seekBar;

    /**
     * serviceBinding becomes true just before bindService and serviceBound becomes true in
     * onServiceConnected. onStop resets both after unbinding, so the next onStart binds again, but
     * only once.
     */
    private boolean serviceBound = false;
    private boolean serviceBinding = false;

    /**
     * These three flags gate context-menu groups 1, 2 and 3 in onContextItemSelected. While a flag
     * is false, its selection is consumed without any action.
     */
    private boolean ringtoneOptionEnabled = false;
    private boolean notificationOptionEnabled = false;
    private boolean alarmOptionEnabled = false;

    /**
     * Display rotation captured at the end of onCreate.
     */
    private int rotation = -1;

    /**
     * Background pass that compares each playlist item's cache record with the files on storage
     * and with the player's state, correcting stale flags. onPostExecute redraws the list only if
     * the pass changed something.
     */
    final class CacheSyncTask extends AsyncTask {

        public CacheSyncTask() {
        }

        @Override
        protected final Object doInBackground( Object[] params ) {
            final AudioCacheService cache = cacheService;
            final AudioService audioService = Podcast_1604924520_21c41a94b8.this.audioService;
            boolean changed = false;
            // Without both a playlist and a bound cache there is nothing to compare, and the pass
            // reports no change.
            if ( playlist != null && cache != null ) {
                // The storage and stream-permission checks are made once per pass, not once per
                // item.
                boolean externalStorageAvailable = StorageUtils.isStorageAvailable();
                boolean wifiOnly = StorageUtils.isStreamAllowed();
                if ( audioService != null ) {
                    // When the player holds another list, currentItem is AudioItem.empty(), so no
                    // item of this list counts as the player's current item.
                    boolean currentPlaylistPlaying = playlist.isSamePlaylist( audioService.getPlaylist() );
                    AudioItem currentItem = currentPlaylistPlaying ? audioService.getCurrentItem() : AudioItem.empty();
                    final int numberOfAudioItems = playlist.size();
                    for ( int i = 0; i < numberOfAudioItems; ++i ) {
                        // Checked before each item, so the cancel(true) issued in onStop ends a
                        // long pass early.
                        if ( isCancelled() ) break;

                        final AudioItem item = playlist.getItem( i );
                        if ( item != null ) {
                            String uri = item.uri;
                            boolean itemIsPlaylistCurrentItem = item.isSameAs( currentItem );
                            if ( cache.contains( uri ) ) {
                                final CacheItem cacheItem = cache.getCacheItem( uri );
                                // The record claims a finished download. If storage is unavailable
                                // or the file is gone, the flag is cleared so the row no longer
                                // offers the item as cached.
                                if ( cacheItem.downloaded ) {
                                    boolean cacheFileExists = externalStorageAvailable && cachedFileExists(cache,  cacheItem.fileName );
                                    if ( !cacheFileExists ) {
                                        cache.setDownloaded( uri, false );
                                        changed = true;
                                    }
                                } else if ( cacheItem.status == CacheItem.CacheStatus.DOWNLOADED ) {
                                    boolean cacheFileExists = externalStorageAvailable && cachedFileExists(cache,  cacheItem.fileName );
                                    if ( cacheFileExists ) {
                                        cache.setDownloaded( uri, true );
                                    } else {
                                        cache.setStatus( uri, CacheItem.CacheStatus.NONE );
                                    }
                                    changed = true;
                                }
                                CacheItem.CacheStatus status = cacheItem.status;
                                // Queued remote items that are not live streams are handed to
                                // download when StorageUtils.isStreamAllowed() is true. Live
                                // streams are never queued for download here.
                                if ( wifiOnly && status == CacheItem.CacheStatus.QUEUED ) {
                                    final boolean streamSource = item.isRemote();
                                    if ( streamSource && !item.type.isLiveStream() ) {
                                        cache.download( item.uri, false );
                                    }
                                } else if ( (status == CacheItem.CacheStatus.PLAYING || status == CacheItem.CacheStatus.STREAMING) && ( !currentPlaylistPlaying || !itemIsPlaylistCurrentItem ) ) {
                                    cache.setStatus( uri, CacheItem.CacheStatus.STOPPED );
                                    changed = true;
                                }
                            }
                            // For the player's current item, the cache status follows the service:
                            // STREAMING or PLAYING while it plays, PAUSED while paused. Any other
                            // player state leaves the status as it is.
                            if ( currentPlaylistPlaying && itemIsPlaylistCurrentItem ) {
                                if ( audioService.isPlaying() ) {
                                    if ( audioService.isStreaming() ) {
                                        cache.setStatus( uri, CacheItem.CacheStatus.STREAMING );
                                    } else {
                                        cache.setStatus( uri, CacheItem.CacheStatus.PLAYING );
                                    }
                                    changed = true;
                                } else if ( audioService.isPaused() ) {
                                    cache.setStatus( uri, CacheItem.CacheStatus.PAUSED );
                                    changed = true;
                                }
                            }
                        }
                    }
                } else {
                    final int numberOfItems = playlist.size();
                    for ( int i = 0; i < numberOfItems; ++i ) {
                        if ( isCancelled() ) break;

                        final AudioItem item = playlist.getItem( i );
                        if ( item != null ) {
                            String uri = item.uri;
                            if ( cache.contains( uri ) ) {
                                final CacheItem cacheItem = cache.getCacheItem( uri );
                                if ( cacheItem.downloaded ) {
                                    boolean connected = externalStorageAvailable && cachedFileExists(cache,  cacheItem.fileName );
                                    if ( !connected ) {
                                        cache.setDownloaded( uri, false );
                                        changed = true;
                                    }
                                } else if ( cacheItem.status == CacheItem.CacheStatus.DOWNLOADED ) {
                                    boolean cacheFileExists = externalStorageAvailable && cachedFileExists(cache,  cacheItem.fileName );
                                    if ( cacheFileExists ) {
                                        cache.setDownloaded( uri, true );
                                    } else {
                                        cache.setStatus( uri, CacheItem.CacheStatus.NONE );
                                    }
                                    changed = true;
                                }
                            }
                        }
                    }
                }
            } else if ( playlist != null ) {
                AudioCacheService service = cache;
            }
            // Boxed to a Boolean, which onPostExecute casts back.
            return changed;
        }

        @Override
        protected final void onPostExecute( Object result ) {
            Boolean changed = (Boolean) result;

            // A cancelled task never touches the UI. The whole list is redrawn because any number
            // of rows may have changed.
            if ( !isCancelled() && changed && recyclerView != null ) {
                RecyclerView.Adapter recyclerViewAdapter = recyclerView.getAdapter();
                if ( recyclerViewAdapter != null ) {
                    recyclerViewAdapter.notifyDataSetChanged();
                }
            }
        }

        @Override
        protected final void onCancelled() {
        }

    }

    /**
     * Holds the most recently started sync. onStop cancels it and clears the field.
     */
    private CacheSyncTask cacheSyncTask;

    /**
     * Player connection. It adopts or hands over the playlist, runs any pending auto-play and
     * rebuilds the options menu.
     */
    private ServiceConnection playerConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected( ComponentName name, IBinder service ) {
            // The binder carries the service through a weak reference. If that reference has been
            // cleared, audioService is null and the playlist block below is skipped.
            WeakBinder binder = (WeakBinder) service;
            audioService = (AudioService) binder.reference.get();
            serviceBound = true;
            if ( playlist != null && audioService != null ) {
                Playlist servicePlaylist = audioService.getPlaylist();
                // If the service already holds a non-empty list that is this one, the screen
                // switches to the service's instance and pushes it to the adapter. If the service
                // holds a different list, nothing is handed over, so another screen's playback
                // goes on undisturbed.
                if ( servicePlaylist != null && servicePlaylist.size() != 0 ) {
                    if ( playlist.isSamePlaylist( servicePlaylist ) ) {
                        playlist = servicePlaylist;
                        audioService.playerType = 2;
                        audioService.setAutoPlay( true );
                        PlaylistAdapter2 playlistAdapter = (PlaylistAdapter2) recyclerView.getAdapter();
                        if ( playlistAdapter != null ) {
                            playlistAdapter.setPlaylist( servicePlaylist );
                        }
                    }
                } else {
                    // A service with no list, or an empty one, receives this screen's list, so
                    // later play commands refer to it.
                    audioService.setPlaylist( playlist );
                    audioService.playerType = 2;
                    audioService.setAutoPlay( true );
                }
                startCacheSync();
                // A track index from the launching intent is played once and then reset to -1, so
                // a reconnect does not play it again.
                if ( autoPlayTrack >= 0 ) {
                    playTrack( autoPlayTrack );
                    autoPlayTrack = -1;
                    autoPlayPending = false;
                } else if ( autoPlayPending ) {
                    playTrack( 0 );
                    autoPlayPending = false;
                }
            }
            // Visibility of the current-track item depends on the service, so the menu is rebuilt
            // once the service is known.
            supportInvalidateOptionsMenu();
        }

        @Override
        public void onServiceDisconnected( ComponentName name ) {
            // Only the flag is cleared. The audioService reference stays until onDestroy.
            serviceBound = false;
        }
    };

    private AudioCacheService cacheService;
    private boolean cacheBound;
    private boolean cacheBinding;

    /**
     * Cache connection. It points the service at this screen's cache file, gives the adapter the
     * cache and starts a sync pass.
     */
    private ServiceConnection cacheConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected( ComponentName name, IBinder service ) {
            WeakBinder binder = (WeakBinder) service;
            cacheService = (AudioCacheService) binder.reference.get();
            cacheBound = true;
            // The same two calls, in the same order, run in onStart when the cache is already
            // bound: first the shared cache file name, then this screen's own file name. The
            // LOADED broadcast for either name triggers a resync.
            cacheService.mergeAndDelete( "audio_cache.dat" );
            cacheService.setCurrentFile( "Podcast_1604924520_21c41a94b8_cache.dat" );
            // Auto-play is enabled only when the player is already on this list, so another
            // screen's playback settings are left alone.
            if ( audioService != null && playlist != null && playlist.isSamePlaylist( audioService.getPlaylist() ) ) {
                audioService.setAutoPlay( true );
            }
            // Rows read download and play status from the cache through the adapter, so the
            // adapter must get the service as soon as it connects.
            PlaylistAdapter2 playlistAdapter = (PlaylistAdapter2) recyclerView.getAdapter();
            if ( playlistAdapter != null ) {
                playlistAdapter.setCache( cacheService );
            }
            startCacheSync();
        }

        @Override
        public void onServiceDisconnected( ComponentName name ) {
            // The adapter is detached from the cache, so rows stop reading a service that has gone
            // away.
            cacheBound = false;
            cacheSnapshot = null;
            PlaylistAdapter2 playlistAdapter = (PlaylistAdapter2) recyclerView.getAdapter();
            if ( playlistAdapter != null ) {
                playlistAdapter.setCache( (CacheSnapshot) null );
            }
        }
    };

    private AudioCacheServiceReceiver cacheReceiver;

    /**
     * Reacts to cache-service broadcasts. It is registered in onStart for the seven actions
     * handled here and unregistered in onStop.
     */
    public class AudioCacheServiceReceiver extends BroadcastReceiver {

        @Override
        public void onReceive( Context context, Intent intent ) {
            final String action = intent.getAction();

            // A status change may affect any row, so the whole list is redrawn.
            if ( "com.mivorio.dev468896.app500418.AudioCache.broadcast.STATUS_CHANGE".equals( action ) ) {
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if ( adapter != null ) {
                    adapter.notifyDataSetChanged();
                }
            } else if ( "com.mivorio.dev468896.app500418.AudioCache.broadcast.DOWNLOADED".equals( action ) || "com.mivorio.dev468896.app500418.AudioCache.broadcast.ALREADY_IN_CACHE".equals( action ) ) {
                final String fromUri = intent.getStringExtra( "com.mivorio.dev468896.app500418.extra.FROM_URI" );
                if ( fromUri != null && fromUri.length() > 0 && playlist != null ) {
                    playlist.indexOfUri( fromUri );
                }
            } else if ( "com.mivorio.dev468896.app500418.AudioCache.broadcast.DELETED".equals( action ) ) {
                final String fromUri = intent.getStringExtra( "com.mivorio.dev468896.app500418.extra.FROM_URI" );
                if ( fromUri != null && fromUri.length() > 0 && playlist != null ) {
                    int currentIndex = playlist.indexOfUri( fromUri );
                    if ( currentIndex != -1 ) {
                        Toast.makeText( Podcast_1604924520_21c41a94b8.this, R.string.downloaded_file_deleted, Toast.LENGTH_LONG ).show();
                    }
                }
            } else if ( "com.mivorio.dev468896.app500418.AudioCache.broadcast.LOADED".equals( action ) ) {
                // Only the two cache file names this screen uses trigger a new sync and redraw. A
                // load of another screen's cache file is ignored.
                final String filename = intent.getStringExtra( "com.mivorio.dev468896.app500418.extra.FILENAME" );
                if ( filename != null && (
                        filename.equals( "audio_cache.dat" ) ||
                                filename.equals( "Podcast_1604924520_21c41a94b8_cache.dat" ) ) ) {
                    startCacheSync();
                    RecyclerView.Adapter adapter = recyclerView.getAdapter();
                    if ( adapter != null ) {
                        adapter.notifyDataSetChanged();
                    }
                }
            } else if ( "com.mivorio.dev468896.app500418.AudioCache.broadcast.CANCELLED".equals( action ) ) {
            } else if ( "com.mivorio.dev468896.app500418.AudioCache.broadcast.ERROR".equals( action ) ) {
                // The message comes straight from the broadcast extra. A missing or empty message
                // shows nothing.
                final String errorMessage = intent.getStringExtra( "com.mivorio.dev468896.app500418.extra.ERROR_MESSAGE" );
                if ( errorMessage != null && errorMessage.length() > 0 ) {
                    Toast.makeText( Podcast_1604924520_21c41a94b8.this, errorMessage, Toast.LENGTH_LONG ).show();
                }
            }
        }
    }

    /**
     * Each receiver is created and registered in onStart only while its field is null, and onStop
     * sets it back to null. Registration therefore happens once per start/stop cycle.
     */
    private SetRingtoneReceiver ringtoneReceiver;
    private PlaylistManagerReceiver playlistReceiver;
    private AudioServiceReceiver audioReceiver;
    private LocalBroadcastManager localBroadcastManager;

    /**
     * Created with the activity, so it posts to the main thread. prepareTrackInfo and
     * onPrepareDialog use it to queue dialog changes.
     */
    private final Handler handler = new Handler();

    /**
     * On each tick the time view's visibility flips between visible and invisible, driven by
     * titleBlinkVisible.
     */
    private BlinkTimer blinkTimer = new BlinkTimer( new Runnable() {
        @Override
        public void run() {
            if ( timeCurrentView != null ) {
                if ( titleBlinkVisible ) {
                    timeCurrentView.setVisibility( View.VISIBLE );
                } else {
                    timeCurrentView.setVisibility( View.INVISIBLE );
                }
                titleBlinkVisible = !titleBlinkVisible;
            }
        }
    } );

    /**
     * Refreshes the seek bar and time label, then reschedules itself every 1000 ms only while the
     * service reports playing, so the loop ends by itself after pause or stop. A position of -1
     * shows "0:00".
     */
    private Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            if ( audioService != null ) {
                if ( seekBar != null ) {
                    int seekPosition = audioService.getPosition();
                    if ( seekPosition != -1 ) {
                        seekBar.setProgress( seekPosition );
                        setTimeText( FormatUtils.formatMilliseconds( seekPosition ) );
                    } else {
                        seekBar.setProgress( seekPosition );
                        setTimeText( "0:00" );
                    }
                    if ( audioService.isPlaying() ) {
                        seekBar.postDelayed( progressUpdater, 1000L );
                    }
                }
            }
        }
    };

    /**
     * shareEnabled controls the share row action (group 4) in both menu creation and handling.
     * shareActionEnabled decides whether the toolbar share item stays.
     */
    private boolean shareEnabled = true;
    private boolean shareActionEnabled = true;

    /**
     * needRefreshAction keeps the refresh item in the menu. refreshInProgress remembers that an
     * indicator was requested before the menu existed.
     */
    private boolean needRefreshAction;
    private MenuItem refreshMenuItem;
    private boolean refreshInProgress;

    /**
     * A refresh may start in onCreate, before the options menu is inflated. In that case only
     * refreshInProgress is set, and onCreateOptionsMenu calls back here once refreshMenuItem
     * exists.
     */
    private void startRefreshIndicator() {
        if ( refreshMenuItem != null ) {
            MenuItemCompat.expandActionView( refreshMenuItem );
            refreshInProgress = false;
        } else {
            refreshInProgress = true;
        }
    }

    /**
     * Clears the pending flag even when there is no menu item yet, so a finished refresh does not
     * restart the indicator when the menu is built.
     */
    private void stopRefreshIndicator() {
        if ( refreshMenuItem != null ) {
            MenuItemCompat.collapseActionView( refreshMenuItem );
        }
        refreshInProgress = false;
    }

    /**
     * True when Playlist.isExpandable accepts this screen's track-type and file arrays. It
     * switches the screen to the manager-backed path: load on create, save on stop, reload or
     * re-expand on restart.
     */
    private boolean playlistExpandable;

    /**
     * The playlist description reaches the manager through its static setCurrentPlaylist before the
     * service starts. Only resource ids and the file name travel as extras. The result comes back
     * as PLAYLIST_EXPANDED or ERROR to PlaylistManagerReceiver, which stops the indicator started
     * below.
     */
    private void expandPlaylist() {
        Intent intent = new Intent( "com.mivorio.dev468896.app500418.Podcast_1604924520_21c41a94b8.PlaylistManager.action.EXPAND", null, getApplicationContext(), Podcast_1604924520_21c41a94b8_PlaylistManager.class );
        Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander( this );
        expander.id = "Podcast_1604924520_21c41a94b8/podcast_playlist_167";
        expander.source = Playlist.PlaylistSource.MANUAL;
        expander.shuffleMode = getShuffleMode();
        expander.repeatMode = Playlist.RepeatMode.OFF;
        expander.activityClassName = "com.mivorio.dev468896.app500418.Podcast_1604924520_21c41a94b8_Episode";
        // The built description goes through the manager's static slot, and startService below
        // follows it, so the manager can read the slot when it handles the EXPAND intent.
        Podcast_1604924520_21c41a94b8_PlaylistManager.setCurrentPlaylist( expander.build() );
        intent.putExtra( "com.mivorio.dev468896.app500418.PlaylistManager.extra.FILES_RES_ID", R.array.Podcast_1604924520_21c41a94b8_track_files );
        intent.putExtra( "com.mivorio.dev468896.app500418.PlaylistManager.extra.TITLES_RES_ID", R.array.Podcast_1604924520_21c41a94b8_track_titles );
        intent.putExtra( "com.mivorio.dev468896.app500418.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Podcast_1604924520_21c41a94b8_track_descriptions );
        intent.putExtra( "com.mivorio.dev468896.app500418.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Podcast_1604924520_21c41a94b8_track_types );
        intent.putExtra( "com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME", "Podcast_1604924520_21c41a94b8_playlist.json" );
        intent.putExtra( "com.mivorio.dev468896.app500418.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true );
        startService( intent );
        startRefreshIndicator();
    }

    /**
     * Publishes the current playlist through the manager's static slot, then asks the manager to
     * write it to this screen's JSON file. PlaylistManagerReceiver takes no action on the
     * PLAYLIST_SAVED reply.
     */
    private void savePlaylist() {
        Intent intent = new Intent( "com.mivorio.dev468896.app500418.Podcast_1604924520_21c41a94b8.PlaylistManager.action.SAVE", null, this, Podcast_1604924520_21c41a94b8_PlaylistManager.class );
        intent.putExtra( "com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME", "Podcast_1604924520_21c41a94b8_playlist.json" );
        Podcast_1604924520_21c41a94b8_PlaylistManager.setCurrentPlaylist( playlist );
        startService( intent );
    }

    /**
     * maxAge is in milliseconds. Callers pass 86400000 (24 hours), or 0 from onCreate when the
     * track-info dialog was showing or loading. The reply is PLAYLIST_LOADED, or
     * PLAYLIST_NOT_LOADED, which makes the receiver start a fresh expansion.
     */
    private void loadPlaylist( long maxAge ) {
        Intent intent = new Intent( "com.mivorio.dev468896.app500418.Podcast_1604924520_21c41a94b8.PlaylistManager.action.LOAD", null, this, Podcast_1604924520_21c41a94b8_PlaylistManager.class );
        intent.putExtra( "com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME", "Podcast_1604924520_21c41a94b8_playlist.json" );
        intent.putExtra( "com.mivorio.dev468896.app500418.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge );
        startService( intent );
    }

    /**
     * Supplies the shuffle mode given to every playlist this screen builds or receives: in
     * expandPlaylist, in onCreate's direct build and in both playlist-result branches of the
     * receiver.
     */
    private Playlist.ShuffleMode getShuffleMode() {
        Playlist.ShuffleMode shuffleMode = Playlist.ShuffleMode.SEQUENTIAL;
        if ( shuffleMode == null ) {
            if ( playlist != null ) {
                shuffleMode = playlist.shuffleMode;
            } else if ( audioService != null ) {
                shuffleMode = audioService.getShuffleMode();
            } else {
                shuffleMode = Playlist.ShuffleMode.SEQUENTIAL;
            }
        }
        return shuffleMode;
    }

    /**
     * Blink phase used by blinkTimer; it flips on each tick.
     */
    private boolean titleBlinkVisible = false;
    /**
     * Found lazily by setTimeText and setTrackTitle. playTrack and onStop set trackTitleView to
     * null, so the next setTrackTitle looks the view up again.
     */
    private TextView timeCurrentView;
    private TextView trackTitleView;

    private boolean retainingInstance;

    /**
     * showingTrackInfo and the trackInfo* strings describe the info dialog (id 2). They are saved
     * and restored across recreation, so the dialog can be rebuilt with the same text and scroll
     * offset.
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
     * pendingAudioItem is the item whose information is loading, and pendingTask is the loader.
     * Both are cleared when a result arrives or the progress dialog is cancelled. A non-null
     * pendingAudioItem is saved, so a recreated screen knows a lookup was under way.
     */
    AudioItem pendingAudioItem;
    TrackInfoTask pendingTask;
    /**
     * URI compared against by hasNewHtml; a live stream whose URI equals it gets an empty result
     * instead of a new download. It is saved under the key "LastBad7Html", and onCreate must read
     * the same key.
     */
    volatile String lastBadHtml;


    /**
     * Returns "podcast_event": "Podcast" lower-cased, put into the "%s_event" pattern.
     */
    private static String getEventName() {
        return String.format( "%s_event", "Podcast".toLowerCase() );
    }

    /**
     * True for any non-null URI that differs from lastBadHtml. For example, with lastBadHtml null
     * every non-null URI passes; a null URI never does.
     */
    private boolean hasNewHtml( String uri ) {
        return uri != null && !uri.equals( lastBadHtml );
    }

    /**
     * With flags 0, PendingIntent returns an existing matching PendingIntent when the intent and
     * request code equal an earlier one. That is why case 11 passes a fresh RequestCodes.next()
     * value as the request code.
     */
    static PendingIntent createPlayPendingIntent( Context context, Playlist playlist, int currentIndex, String title, int actionRequestCode ) {
        return PendingIntent.getService(
                context, actionRequestCode, createPlayIntent( context, playlist, currentIndex, title ), 0 );
    }


    /**
     * Builds the PLAY command for AudioService. It carries the track index, player type 2, the
     * playlist id when there is a playlist, the manager's action prefix, a non-empty title, and a
     * nested PendingIntent that asks the manager to load this screen's saved playlist file.
     */
    private static Intent createPlayIntent( Context context, Playlist playlist, int currentIndex, String title ) {
        Intent audioServiceIntent = new Intent( "com.mivorio.dev468896.app500418.audio.action.PLAY", null, context, AudioService.class );
        audioServiceIntent.putExtra( "com.mivorio.dev468896.app500418.extra.TRACK_INDEX", currentIndex );
        audioServiceIntent.putExtra( "com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2 );
        if ( playlist != null ) {
            audioServiceIntent.putExtra( "com.mivorio.dev468896.app500418.extra.PLAYLIST_ID", playlist.id );
        }
        audioServiceIntent.putExtra( "com.mivorio.dev468896.app500418.extra.PLAYLIST_MANAGER_PREFIX", Podcast_1604924520_21c41a94b8_PlaylistManager.getActionPrefix() );
        if ( title != null && !title.isEmpty() ) {
            audioServiceIntent.putExtra( "com.mivorio.dev468896.app500418.extra.TITLE", title );
        }
        Intent playlistLoadIntent = Podcast_1604924520_21c41a94b8_PlaylistManager.createLoadIntent( context, "Podcast_1604924520_21c41a94b8_playlist.json" );
        // A new code from RequestCodes.next() keeps this load intent from matching an
        // earlier PendingIntent with the same intent and code.
        PendingIntent playlistLoadPendingIntent = PendingIntent.getService( context, RequestCodes.next(), playlistLoadIntent, 0 );
        audioServiceIntent.putExtra( "com.mivorio.dev468896.app500418.extra.PLAYLIST_LOAD_INTENT", playlistLoadPendingIntent );
        return audioServiceIntent;
    }

    /**
     * Builds the share text. It produces "title (album, artist, date) uri" with only the parts
     * that are present: for example "Ep 1 (Host, <formatted date>) <uri>", or just "Ep 1 <uri>"
     * without metadata. A missing title leaves only the URI, and a null item gives an empty
     * description. The result is always wrapped in the listening_to string.
     */
    private String describeTrack( AudioItem item ) {
        String description = "";
        if ( item != null ) {
            String title = item.title;
            if ( title != null && title.length() > 0 ) {
                String album = item.album;
                String artist = item.artist;
                String year = item.year;
                boolean hasAlbum = album != null && album.length() > 0;
                boolean hasArtist = artist != null && artist.length() > 0;
                boolean hasYear = year != null && year.length() > 0;
                if ( hasAlbum || hasArtist || hasYear ) {
                    String t = title + " (";
                    if ( hasAlbum ) {
                        t += album;
                        if ( hasArtist ) {
                            t += ", " + artist;
                        }
                        if ( hasYear ) {
                            // The year field goes through DateParser and is shown as an
                            // abbreviated date rather than as a plain year.
                            Date date = DateParser.parse( year );
                            t += ", " + DateUtils.formatDateTime( this, date.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL );
                        }
                    } else if ( hasArtist ) {
                        t += artist;
                        if ( hasYear ) {
                            Date date = DateParser.parse( year );
                            t += ", " + DateUtils.formatDateTime( this, date.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL );
                        }
                    } else if ( hasYear ) {
                        Date date = DateParser.parse( year );
                        t += DateUtils.formatDateTime( this, date.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL );
                    }
                    t += ")";
                    title = t;
                }
                if ( title.length() > 0 ) {
                    description = title + " ";
                }
                description += item.uri;
            } else {
                String file = item.uri;
                if ( file != null && file.length() > 0 ) {
                    description = item.uri;
                }
            }
        }
        return getString( R.string.listening_to, description );
    }

    /**
     * Clears the pending markers at once, then posts the dialog swap to the handler: the progress
     * dialog is removed, the info fields are filled and dialog 2 is shown from the top, all on the
     * main thread.
     */
    private void prepareTrackInfo( final AudioItem item, final DownloadResult result ) {
        pendingTask = null;
        pendingAudioItem = null;
        if ( handler != null ) {
            handler.post( new Runnable() {
                @Override
                public void run() {
                    removeDialog( 3 );
                    setTrackInfo( item, result );
                    trackInfoScrollY = 0;
                    showingTrackInfo = true;
                    showDialog( 2 );
                    hasNewHtml( item.uri );
                }
            } );
        }
    }

    // Fills the track info fields; listener statistics are only shown for a real server result.
    private void setTrackInfo( AudioItem item, DownloadResult result ) {
        String shoutcast;
        if ( result != null && result != DownloadResult.empty() ) {
            String newline = System.getProperty( "line.separator" );
            // When the server reports a song title, it is placed below the item title after two
            // line separators.
            trackInfoTitle = result.getSongTitle().length() > 0 ? item.title + newline + newline + result.getSongTitle() : item.title;
            // The online or offline status line comes first, followed by current and unique
            // listeners, peak listeners, maximum listeners and bitrate, one per line.
            shoutcast = getString( result.online != 0 ? R.string.metadata_status_online : R.string.metadata_status_offline ) + newline +
                    getString( R.string.metadata_current_listeners, Integer.valueOf( result.currentListeners ), Integer.valueOf( result.uniqueListeners ) ) + newline +
                    getString( R.string.metadata_peak_listeners, Integer.valueOf( result.peakListeners ) ) + newline +
                    getString( R.string.metadata_max_listeners, Integer.valueOf( result.maxListeners ) ) + newline +
                    getString( R.string.metadata_bitrate, Integer.valueOf( result.bitrate ) );
        } else {
            trackInfoTitle = item.title;
            shoutcast = "";
        }
        trackInfoShoutcast = shoutcast;
        // Artist, album and year are cleared, so values from an earlier file-metadata dialog do
        // not appear beside stream details.
        trackInfoArtist = "";
        trackInfoAlbum = "";
        trackInfoYear = "";
        trackInfoDescription = item.description;
    }

    // True when the cache service is bound and the cached copy of the file is on storage.
    private boolean cachedFileExists(AudioCacheService cache,  String filename ) {
        // The short-circuit order means getFilePath is never asked about a null or empty file
        // name.
        return cache != null && filename != null && filename.length() > 0
                && new File( cache.getFilePath( filename ) ).exists();
    }

    // Hands the given playlist to the audio service, keeping the service's current track when it plays the same list.
    private void updateServicePlaylist( Playlist newPlaylist ) {
        if ( audioService != null && newPlaylist != null ) {
            Playlist servicePlaylist = audioService.getPlaylist();
            if ( servicePlaylist != null ) {
                Playlist.prepare();
                // If the service's list differs from this screen's list but is the same playlist
                // as newPlaylist, the current position is carried over. If it is another playlist
                // altogether, the method returns and the service keeps its list.
                if ( !servicePlaylist.matches( (Object) playlist ) ) {
                    if ( !servicePlaylist.isSamePlaylist( newPlaylist ) ) {
                        return;
                    }
                    // The service's index is kept when newPlaylist holds the same item there.
                    // Otherwise the item is searched by identity, then by URI. For example, if a
                    // new episode is inserted at the top, the playing item moves from index 3 to
                    // 4: the check at 3 fails and indexOf finds 4.
                    int currentIndex = servicePlaylist.getCurrentIndex();
                    if ( currentIndex == -1 || !AudioItem.areSame( newPlaylist.getItem( currentIndex ), audioService.getCurrentItem() ) ) {
                        AudioItem currentItem = audioService.getCurrentItem();
                        if ( currentItem != null ) {
                            currentIndex = newPlaylist.indexOf( currentItem );
                            if ( currentIndex == -1 ) {
                                currentIndex = newPlaylist.indexOfUri( currentItem.uri );
                            }
                        } else {
                            currentIndex = -1;
                        }
                    }
                    // An index of -1 from a failed search fails isValidIndex, so newPlaylist keeps
                    // its own current index.
                    if ( newPlaylist.isValidIndex( currentIndex ) ) {
                        newPlaylist.setCurrentIndex( currentIndex );
                    }
                }
                // The playback state is copied, so rows and menus built from newPlaylist.state
                // match what the service is doing.
                newPlaylist.state = audioService.getState();
            }
            // The list is handed over even when the service had no list before.
            audioService.setPlaylist( newPlaylist );
            audioService.playerType = 2;
        }
    }

    private static boolean isExternalStorageMounted() {
        // Ringtone setting requires external storage in the mounted state.
        return Environment.MEDIA_MOUNTED.equals( Environment.getExternalStorageState() );
    }


    private boolean autoPlayPending;

    private int autoPlayTrack = -1;



    @Override
    protected final boolean isHomeActivity() {
        return false;
    }

    @Override
    public final String[] getActivityClasses() {
        // Activity classes come from the shared activity_000_classes array.
        return getResources().getStringArray( R.array.activity_000_classes );
    }

    @Override
    protected final String getActivityType() {
        return "Podcast";
    }

    @Override
    protected final String getActivityTitle() {
        return getString( R.string.Podcast_1604924520_21c41a94b8_activity_title );
    }

    @Override
    protected final boolean isAdEnabled() {
        // The decision is delegated to the shared AdHelper, which is passed this activity and the
        // key "none".
        return settingChecker.isEnabled( this, "none" );
    }

    @Override
    protected final void setContentLayout() {
        setContentView( R.layout.audio_main );
    }

    @Override
    public final void loadAds() {
        // The base class loads its ads first, then the banner is placed in this layout's
        // contentAdLayout.
        super.loadAds();
        AdLoader.loadBanner( this, (LinearLayout) findViewById( R.id.contentAdLayout ) );
    }

    @Override
    public final void onItemClick( int index ) {
        if ( index < 0 ) {
            return;
        }
        Intent episodeIntent = new Intent( this, Podcast_1604924520_21c41a94b8_Episode.class );
        episodeIntent.addFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP );
        episodeIntent.putExtra( "TRACK_INDEX", index );
        Podcast_1604924520_21c41a94b8_PlaylistManager.setCurrentPlaylist( playlist );
        AdLoader.showInterstitial( this, new IntentLauncher( this, episodeIntent ) );
    }

    @Override
    public final void onCreateItemContextMenu( ContextMenu menu, int position ) {
        if ( playlist != null && playlist.isValidIndex( position ) ) {
            AudioItem item = playlist.getItem( position );
            if ( item != null ) {
                menu.setHeaderTitle( item.title );
            } else {
                menu.setHeaderTitle( R.string.audio_context_menu_title );
            }
            if ( cacheService != null ) {
                // Starts true and is cleared below when the player is missing, holds another list,
                // or this row is not its current index.
                boolean isCurrentTrack = true;
                // Remote items that are neither local files nor cached get download and stream
                // actions. Everything else takes the play-control branch further down.
                if ( item != null && item.isRemote() && !item.isLocalFile() && !cacheService.isCached( item.uri ) ) {
                    if ( downloadEnabled ) {
                        boolean canDownload = false;
                        if ( cacheService != null ) {
                            CacheItem.CacheStatus status = cacheService.getStatus( item.uri );
                            // Download is offered unless the item is already queued, downloading,
                            // downloaded or playing. Download-and-play is also withheld while the
                            // item is streaming.
                            canDownload = status != CacheItem.CacheStatus.QUEUED && status != CacheItem.CacheStatus.DOWNLOADING
                                    && status != CacheItem.CacheStatus.DOWNLOADED && status != CacheItem.CacheStatus.PLAYING;
                        }
                        if ( canDownload ) {
                            if ( cacheService.getStatus( item.uri ) != CacheItem.CacheStatus.STREAMING ) {
                                menu.add( 11, position, 0, R.string.audio_context_menu_download_and_play );
                            }
                            menu.add( 12, position, 0, R.string.audio_context_menu_download );
                        }
                    }
                    if ( cacheService != null && cacheService.getStatus( item.uri ) == CacheItem.CacheStatus.DOWNLOADING ) {
                        menu.add( 13, position, 0, R.string.audio_context_menu_cancel_download );
                    }
                    boolean canStream = false;
                    if ( cacheService != null ) {
                        CacheItem.CacheStatus status = cacheService.getStatus( item.uri );
                        // Streaming is offered unless the item is already streaming, downloading,
                        // downloaded or playing.
                        canStream = status != CacheItem.CacheStatus.STREAMING && status != CacheItem.CacheStatus.DOWNLOADING
                                && status != CacheItem.CacheStatus.DOWNLOADED && status != CacheItem.CacheStatus.PLAYING;
                    }
                    if ( canStream ) {
                        menu.add( 14, position, 0, R.string.audio_context_menu_stream );
                    }
                    // When audioService is null, isCurrentTrack becomes false here, so the
                    // audioService calls guarded by isCurrentTrack below only run with a bound
                    // player.
                    if ( !( audioService != null && playlist.isSamePlaylist( audioService.getPlaylist() ) ) || !playlist.isCurrentIndex( position ) ) {
                        isCurrentTrack = false;
                    }
                    if ( isCurrentTrack && audioService.isPlaying() ) {
                        menu.add( 16, position, 0, R.string.audio_context_menu_pause );
                    }
                    if ( isCurrentTrack && ( audioService.isPlaying() || audioService.isPaused() ) ) {
                        menu.add( 17, position, 0, R.string.audio_context_menu_stop );
                        if ( audioService != null && audioService.getPosition() > 0 ) {
                            menu.add( 18, position, 0, R.string.audio_context_menu_rewind );
                        }
                    } else if ( cacheService.getPosition( item.uri ) > 0 ) {
                        menu.add( 18, position, 0, R.string.audio_context_menu_rewind );
                    }
                } else {
                    if ( !( audioService != null && playlist.isSamePlaylist( audioService.getPlaylist() ) ) || !playlist.isCurrentIndex( position ) ) {
                        isCurrentTrack = false;
                    }
                    // This branch reads the state the playlist holds rather than asking the
                    // service, so the menu shows what the list last recorded.
                    AudioService.PlaybackState state = playlist.state;
                    // Play is offered unless this row is the current track and is already playing.
                    if ( !isCurrentTrack || state != AudioService.PlaybackState.Playing ) {
                        menu.add( 15, position, 0, R.string.audio_context_menu_play );
                    }
                    if ( isCurrentTrack ) {
                        if ( state == AudioService.PlaybackState.Playing || state == AudioService.PlaybackState.Preparing ) {
                            menu.add( 16, position, 0, R.string.audio_context_menu_pause );
                        }
                        if ( state != AudioService.PlaybackState.Stopped ) {
                            menu.add( 17, position, 0, R.string.audio_context_menu_stop );
                        }
                        if ( audioService != null && audioService.getPosition() > 0 ) {
                            menu.add( 18, position, 0, R.string.audio_context_menu_rewind );
                        }
                    } else if ( cacheService.getPosition( item.uri ) > 0 ) {
                        menu.add( 18, position, 0, R.string.audio_context_menu_rewind );
                    }
                    // Delete appears only when the cache holds a copy of the item.
                    if ( item != null && cacheService.isCached( item.uri ) ) {
                        menu.add( 19, position, 0, R.string.audio_context_menu_delete );
                    }
                }
            }
            if ( shareEnabled ) {
                menu.add( 4, position, 0, R.string.audio_context_menu_share );
            }
        }
    }

    @Override
    public void onCreate( Bundle savedInstanceState ) {
        // Order matters here: the saved state is restored before the playlist decision, because
        // the load age depends on whether the info dialog was showing.
        super.onCreate( savedInstanceState );

        localBroadcastManager = LocalBroadcastManager.getInstance( this );

        setActivityTitle( R.string.Podcast_1604924520_21c41a94b8_activity_title );

        recyclerView = (RecyclerView) findViewById( R.id.recycler );
        recyclerView.setHasFixedSize( true );

        layoutManager = new LinearLayoutManager( this );
        recyclerView.setLayoutManager( layoutManager );

        boolean lastShowingTrackInfo = false;

        // A saved pendingAudioItem means a metadata lookup was in progress, so the screen is
        // treated as showing track info and the playlist load below uses age 0.
        if ( savedInstanceState != null ) {
            lastShowingTrackInfo = savedInstanceState.getBoolean( "ShowingTrackInfo" );
            showingTrackInfo = lastShowingTrackInfo;
            lastBadHtml = savedInstanceState.getString( "LastBad7Html" );
            pendingAudioItem = savedInstanceState.getParcelable( "GettingTrackInfo" );
            if ( pendingAudioItem != null ) {
                lastShowingTrackInfo = true;
            }
            trackInfoTitle = savedInstanceState.getString( "TrackInfoTitle" );
            trackInfoAlbum = savedInstanceState.getString( "TrackInfoAlbum" );
            trackInfoArtist = savedInstanceState.getString( "TrackInfoArtist" );
            trackInfoYear = savedInstanceState.getString( "TrackInfoYear" );
            trackInfoShoutcast = savedInstanceState.getString( "TrackInfoShoutcast" );
            trackInfoDescription = savedInstanceState.getString( "TrackInfoDescription" );
            trackInfoScrollY = savedInstanceState.getInt( "TrackInfoScrollY", 0 );
            statusText = savedInstanceState.getString( "StatusText" );
            if ( statusText != null ) {
                // The restored title is applied right away; setTrackTitle stores it back into
                // statusText.
                setTrackTitle( statusText );
            }
            // A refresh indicator that was running is re-armed, so onCreateOptionsMenu restarts it
            // once the menu exists.
            refreshInProgress = savedInstanceState.getBoolean( "StartProgressWhenActionReady" );
            needRefreshAction = savedInstanceState.getBoolean( "NeedRefreshAction" );
            playlistExpandable = savedInstanceState.getBoolean( "PlaylistIsExpandable" );
        }

        Intent intent = getIntent();
        // The auto-play extra is read only on a fresh launch. A recreated activity
        // (savedInstanceState non-null) must not start the track again.
        if ( (intent != null) && (savedInstanceState == null) ) {
            autoPlayTrack = intent.getIntExtra( "AutoPlayTrack", -1 );
            final boolean fromNotification = intent.getBooleanExtra( "fromNotification", false );
        }

        autoPlayPending = false;
        // If the manager is idle, expandable playlists are loaded from the JSON file, accepting a
        // copy up to 24 hours old unless the info dialog was involved. Other playlists are built
        // straight from the resource arrays and shown at once.
        if ( !Podcast_1604924520_21c41a94b8_PlaylistManager.isLoadingOrExpanding( this ) ) {
            playlistExpandable = Playlist.isExpandable( this, R.array.Podcast_1604924520_21c41a94b8_track_types, R.array.Podcast_1604924520_21c41a94b8_track_files );
            if ( playlistExpandable ) {
                needRefreshAction = true;
                loadPlaylist( !showingTrackInfo && !lastShowingTrackInfo ? 86400000L : 0L );
            } else {
                Playlist.PlaylistExpander playlistExpander = new Playlist.PlaylistExpander( this );
                playlistExpander.id = "Podcast_1604924520_21c41a94b8/podcast_playlist_167";
                Playlist.PlaylistExpander loadedExpander = playlistExpander.addTracks( this, R.array.Podcast_1604924520_21c41a94b8_track_files, R.array.Podcast_1604924520_21c41a94b8_track_titles, R.array.Podcast_1604924520_21c41a94b8_track_descriptions, R.array.Podcast_1604924520_21c41a94b8_track_types );
                loadedExpander.source = Playlist.PlaylistSource.MANUAL;
                loadedExpander.shuffleMode = getShuffleMode();
                loadedExpander.repeatMode = Playlist.RepeatMode.OFF;
                loadedExpander.activityClassName = "com.mivorio.dev468896.app500418.Podcast_1604924520_21c41a94b8_Episode";
                playlist = loadedExpander.build();
                refreshList();
            }
        } else {
            if ( savedInstanceState == null ) {
                playlistExpandable = Playlist.isExpandable( this, R.array.Podcast_1604924520_21c41a94b8_track_types, R.array.Podcast_1604924520_21c41a94b8_track_files );
                needRefreshAction = playlistExpandable;
            }

            if ( Podcast_1604924520_21c41a94b8_PlaylistManager.isExpanding( this ) ) {
                startRefreshIndicator();
            }
        }

        // Volume keys change the music stream while this screen is in front.
        setVolumeControlStream( AudioManager.STREAM_MUSIC );

        AdLoader.loadBanner( this, (LinearLayout) findViewById( R.id.contentAdLayout ) );

        WindowManager wm = (WindowManager) getSystemService( WINDOW_SERVICE );
        Display display = wm.getDefaultDisplay();
        if ( display != null ) {
            this.rotation = display.getRotation();
        }
    }

    @Override
    public boolean onCreateOptionsMenu( Menu menu ) {
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate( R.menu.podcast_list_options_menu, menu );

        // The share item is forced into the action bar with its icon when enabled, and removed
        // from the menu otherwise.
        if ( shareActionEnabled ) {
            MenuItem share = menu.findItem( R.id.share );
            if ( share != null ) {
                share.setShowAsAction( MenuItem.SHOW_AS_ACTION_ALWAYS );
            }
            if ( share != null ) {
                share.setShowAsAction( MenuItem.SHOW_AS_ACTION_ALWAYS );
                share.setIcon( R.drawable.ic_share_black_24dp );
            }
        } else {
            menu.removeItem( R.id.share );
        }

        // The refresh item is kept only for expandable playlists and remembered for the start/stop
        // indicator methods. An expansion that began before the menu existed starts its indicator
        // here.
        if ( needRefreshAction ) {
            refreshMenuItem = menu.findItem( R.id.refresh );
            if ( refreshInProgress ) {
                startRefreshIndicator();
            }
        } else {
            refreshMenuItem = null;
            menu.removeItem( R.id.refresh );
        }

        // Menu construction finishes in the base class's createOptionsMenu.
        return super.createOptionsMenu( menuInflater, menu );
    }

    @Override
    public boolean onPrepareOptionsMenu( Menu menu ) {
        // The current-track item is visible only when the player holds this list and the list has
        // a current index (not -1).
        MenuItem gotoCurrentTrackMenuItem = menu.findItem( R.id.goto_current_track );
        if ( gotoCurrentTrackMenuItem != null ) {
            boolean visible = false;
            if ( playlist != null && audioService != null ) {
                boolean playlistPlaying = playlist.isSamePlaylist( audioService.getPlaylist() );
                int currentIndex = playlist.getCurrentIndex();
                visible = playlistPlaying && currentIndex != -1;
            }
            gotoCurrentTrackMenuItem.setVisible( visible );
        }
        return super.onPrepareOptionsMenu( menu );
    }

    @Override
    public boolean onOptionsItemSelected( MenuItem item ) {
        // Starts true. Cases that cannot act set it false, so the return passes the item to
        // super.onOptionsItemSelected.
        boolean handled = true;
        switch ( item.getItemId() ) {
            case R.id.stop:
                if ( audioService != null ) {
                    startService( new Intent( audioService.getStopAction(), null, this, audioService.getClass() ) );
                }
                break;
            // The scroll position is saved before the expansion replaces the playlist; refreshList
            // restores it afterwards.
            case R.id.refresh: {
                saveListPosition();
                expandPlaylist();
                final String eventName = getEventName();
                final String eventLabel = getString( R.string.Podcast_1604924520_21c41a94b8_activity_title );
                break;
            }
            // Opens the episode screen at the player's current index. The toast appears when the
            // player is missing, holds another list, or has no current index.
            case R.id.goto_current_track: {
                boolean opened = false;
                if ( playlist != null && audioService != null ) {
                    boolean playlistPlaying = playlist.isSamePlaylist( audioService.getPlaylist() );
                    int currentIndex = playlist.getCurrentIndex();
                    if ( playlistPlaying && currentIndex != -1 ) {
                        Intent episodeIntent = new Intent( this, Podcast_1604924520_21c41a94b8_Episode.class );
                        episodeIntent.addFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP );
                        episodeIntent.putExtra( "TRACK_INDEX", currentIndex );
                        Podcast_1604924520_21c41a94b8_PlaylistManager.setCurrentPlaylist( playlist );
                        startActivity( episodeIntent );
                        opened = true;
                    }
                }
                if ( !opened ) {
                    Toast.makeText( this, R.string.no_current_track, Toast.LENGTH_LONG ).show();
                }
                break;
            }
            // Both shuffle items leave handled false, so the base class receives them.
            case R.id.shuffle_mode_on: {
                Playlist.ShuffleMode shuffleMode = Playlist.ShuffleMode.SHUFFLE;
                handled = false;
                break;
            }
            case R.id.shuffle_mode_off: {
                Playlist.ShuffleMode shuffleMode = Playlist.ShuffleMode.SEQUENTIAL;
                handled = false;
                break;
            }
            // Repeat items pass a null toast text, so no toast appears. Without a playlist they go
            // to the base class.
            case R.id.repeat_mode_off:
                if ( playlist != null ) {
                    setRepeatMode( Playlist.RepeatMode.OFF, null );
                } else {
                    handled = false;
                }
                break;
            case R.id.repeat_mode_all:
                if ( playlist != null ) {
                    setRepeatMode( Playlist.RepeatMode.ALL_TRACKS, null );
                } else {
                    handled = false;
                }
                break;
            case R.id.repeat_mode_single:
                if ( playlist != null ) {
                    setRepeatMode( Playlist.RepeatMode.ONE_TRACK, null );
                } else {
                    handled = false;
                }
                break;
            case R.id.preferences:
                startActivity( new Intent( this, PodcastPreferences.class ) );
                break;
            case R.id.share: {
                // The share text comes from the first available source: the service's now-playing
                // text plus the current URI while prepared; otherwise the playlist's current item
                // through describeTrack; otherwise the activity title for lastTrackIndex.
                String description = "";
                if ( audioService != null && audioService.isPrepared() ) {
                    String title = audioService.getNowPlayingText();
                    // The no_track placeholder is not shared as a title.
                    if ( title != null && title.length() > 0 && !title.equals( getString( R.string.no_track ) ) ) {
                        description = getString( R.string.listening_to, title );
                    }
                    AudioItem currentItem = audioService.getCurrentItem();
                    if ( currentItem != null ) {
                        if ( description.length() > 0 ) {
                            description = description + " ";
                        }
                        description = description + currentItem.uri;
                    }
                } else if ( playlist != null && playlist.getCurrentIndex() != -1 ) {
                    description = describeTrack( playlist.getCurrentItem() );
                }
                if ( description.length() == 0 ) {
                    description = getString( R.string.listening_to, ActivityUtils.getActivityTitle( this, this.lastTrackIndex ) );
                }
                Intent intent = new Intent( Intent.ACTION_SEND );
                intent.setType( "text/plain" );
                intent.putExtra( Intent.EXTRA_TEXT, description );
                startActivity( intent );
                break;
            }
            default:
                handled = false;
                break;
        }
        return handled || super.onOptionsItemSelected( item );
    }

    @Override
    public void onSaveInstanceState( Bundle outState ) {
        super.onSaveInstanceState( outState );
        if ( pendingAudioItem != null ) {
            outState.putParcelable( "GettingTrackInfo", pendingAudioItem );
        }
        outState.putString( "LastBad7Html", lastBadHtml );
        outState.putBoolean( "ShowingTrackInfo", showingTrackInfo );
        if ( showingTrackInfo && trackInfoView != null ) {
            View scrollView = trackInfoView.findViewById( R.id.scrollview );
            if ( scrollView != null ) {
                trackInfoScrollY = scrollView.getScrollY();
                outState.putInt( "TrackInfoScrollY", trackInfoScrollY );
            }
        }
        outState.putString( "TrackInfoTitle", trackInfoTitle );
        outState.putString( "TrackInfoAlbum", trackInfoAlbum );
        outState.putString( "TrackInfoArtist", trackInfoArtist );
        outState.putString( "TrackInfoYear", trackInfoYear );
        outState.putString( "TrackInfoShoutcast", trackInfoShoutcast );
        outState.putString( "TrackInfoDescription", trackInfoDescription );
        outState.putBoolean( "StartProgressWhenActionReady", refreshInProgress );
        outState.putBoolean( "NeedRefreshAction", needRefreshAction );
        outState.putBoolean( "PlaylistIsExpandable", playlistExpandable );
        outState.putString( "StatusText", statusText );
    }

    @Override
    protected void onRestoreInstanceState( Bundle savedInstanceState ) {
        super.onRestoreInstanceState( savedInstanceState );
    }

    @Override
    protected void onRestart() {
        super.onRestart();

        // Only expandable playlists refresh on restart. If the manager last expanded, it expands
        // again; if it last saved, the file is reloaded with the 24-hour limit. Any other status
        // changes nothing.
        if ( playlistExpandable ) {
            AdLoader.reset();
            PlaylistStatus status = Podcast_1604924520_21c41a94b8_PlaylistManager.readStatus( this );
            if ( status == PlaylistStatus.EXPANDED ) {
                expandPlaylist();
            } else if ( status == PlaylistStatus.SAVED ) {
                loadPlaylist( 86400000L );
            }
        }
    }

    @Override
    protected void onUserLeaveHint() {
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();

        // The list position is saved on every pause, so restoreListPosition in refreshList returns
        // the list to the same row.
        saveListPosition();

        retainingInstance = false;
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        // Marks that the activity is being kept across a configuration change; onPause resets the
        // flag.
        retainingInstance = true;
        return super.onRetainCustomNonConfigurationInstance();
    }

    @Override
    public void onStart() {
        super.onStart();

        // onStart binds the player, starts and binds the cache, and registers the four receivers.
        // Each step is guarded, so it is not repeated while its binding or registration is still
        // active.
        playerType = PodcastPreferences.getPlayerType( this );

        // The player is only bound here. Its lifetime then follows this binding until playTrack
        // also starts it with startService.
        if ( !serviceBound && !serviceBinding ) {
            serviceBinding = true;
            Intent intent = new Intent( "com.mivorio.dev468896.app500418.audio.action.START", null, this, AudioService.class );
            intent.putExtra( "com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2 );
            bindService( intent, playerConnection, BIND_AUTO_CREATE );
        }

        // The cache service is started as well as bound, so it keeps running after onStop unbinds.
        // BIND_IMPORTANT raises its priority while bound.
        if ( !cacheBound && !cacheBinding ) {
            cacheBinding = true;
            Intent intent = new Intent( "com.mivorio.dev468896.app500418.AudioCache.action.START", null, getApplicationContext(), AudioCacheService.class );
            startService( intent );
            bindService( intent, cacheConnection, BIND_AUTO_CREATE | BIND_IMPORTANT );
        } else if ( cacheBound && cacheService != null ) {
            cacheService.mergeAndDelete( "audio_cache.dat" );
            cacheService.setCurrentFile( "Podcast_1604924520_21c41a94b8_cache.dat" );
        }

        // Each filter lists exactly the actions its receiver tests for. The receivers run on the
        // main thread through LocalBroadcastManager.
        if ( cacheReceiver == null ) {
            IntentFilter intentFilter = new IntentFilter( "com.mivorio.dev468896.app500418.AudioCache.broadcast.DOWNLOADED" );
            intentFilter.addAction( "com.mivorio.dev468896.app500418.AudioCache.broadcast.STATUS_CHANGE" );
            intentFilter.addAction( "com.mivorio.dev468896.app500418.AudioCache.broadcast.ALREADY_IN_CACHE" );
            intentFilter.addAction( "com.mivorio.dev468896.app500418.AudioCache.broadcast.DELETED" );
            intentFilter.addAction( "com.mivorio.dev468896.app500418.AudioCache.broadcast.LOADED" );
            intentFilter.addAction( "com.mivorio.dev468896.app500418.AudioCache.broadcast.CANCELLED" );
            intentFilter.addAction( "com.mivorio.dev468896.app500418.AudioCache.broadcast.ERROR" );
            intentFilter.addCategory( Intent.CATEGORY_DEFAULT );
            cacheReceiver = new AudioCacheServiceReceiver();
            if ( cacheReceiver != null ) {
                localBroadcastManager.registerReceiver( cacheReceiver, intentFilter );
            }
        }

        if ( audioReceiver == null ) {
            IntentFilter intentFilter = new IntentFilter( "com.mivorio.dev468896.app500418.broadcast.STATE_CHANGED" );
            intentFilter.addAction( "com.mivorio.dev468896.app500418.broadcast.NOW_PLAYING_TEXT_CHANGED" );
            intentFilter.addAction( "com.mivorio.dev468896.app500418.broadcast.POSITION_CHANGED" );
            intentFilter.addAction( "com.mivorio.dev468896.app500418.broadcast.TRACK_CHANGED" );
            intentFilter.addAction( "com.mivorio.dev468896.app500418.broadcast.ERROR" );
            intentFilter.addCategory( Intent.CATEGORY_DEFAULT );
            audioReceiver = new AudioServiceReceiver();
            if ( audioReceiver != null ) {
                localBroadcastManager.registerReceiver( audioReceiver, intentFilter );
            }
        }

        if ( ringtoneReceiver == null ) {
            IntentFilter intentFilter = new IntentFilter( "com.mivorio.dev468896.app500418.SetRingtoneService.RINGTONE_SET" );
            intentFilter.addAction( "com.mivorio.dev468896.app500418.SetRingtoneService.ERROR" );
            intentFilter.addCategory( Intent.CATEGORY_DEFAULT );
            ringtoneReceiver = new SetRingtoneReceiver();
            if ( ringtoneReceiver != null ) {
                localBroadcastManager.registerReceiver( ringtoneReceiver, intentFilter );
            }
        }

        if ( playlistReceiver == null ) {
            IntentFilter intentFilter = new IntentFilter( "com.mivorio.dev468896.app500418.Podcast_1604924520_21c41a94b8.PlaylistManager.broadcast.PLAYLIST_LOADED" );
            intentFilter.addAction( "com.mivorio.dev468896.app500418.Podcast_1604924520_21c41a94b8.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED" );
            intentFilter.addAction( "com.mivorio.dev468896.app500418.Podcast_1604924520_21c41a94b8.PlaylistManager.broadcast.PLAYLIST_SAVED" );
            intentFilter.addAction( "com.mivorio.dev468896.app500418.Podcast_1604924520_21c41a94b8.PlaylistManager.broadcast.PLAYLIST_EXPANDED" );
            intentFilter.addAction( "com.mivorio.dev468896.app500418.Podcast_1604924520_21c41a94b8.PlaylistManager.broadcast.ERROR" );
            intentFilter.addCategory( Intent.CATEGORY_DEFAULT );
            playlistReceiver = new PlaylistManagerReceiver();
            if ( playlistReceiver != null ) {
                localBroadcastManager.registerReceiver( playlistReceiver, intentFilter );
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        // The playlist is saved first, while it is still complete, unless the manager is busy
        // saving or expanding.
        if ( playlistExpandable && !Podcast_1604924520_21c41a94b8_PlaylistManager.isSavingOrExpanding( this ) ) {
            savePlaylist();
        }

        // The running sync is stopped before the services are released, since it reads both.
        if ( cacheSyncTask != null ) {
            cacheSyncTask.cancel( true );
            cacheSyncTask = null;
        }

        if ( serviceBound ) {
            unbindService( playerConnection );
            serviceBound = false;
            serviceBinding = false;
        }

        // The adapter is detached from the cache before the cache service is released and unbound,
        // so rows cannot read a released service.
        PlaylistAdapter2 playlistAdapter = (PlaylistAdapter2) recyclerView.getAdapter();
        if ( playlistAdapter != null ) {
            playlistAdapter.setCache( (CacheSnapshot) null );
        }

        // Called whether or not the cache ever connected; cacheService may be null here.
        AudioCacheService.release( this, cacheService );

        if ( cacheBound ) {
            unbindService( cacheConnection );
            cacheBound = false;
            cacheBinding = false;
            cacheService = null;
        }

        if ( cacheReceiver != null ) {
            localBroadcastManager.unregisterReceiver( cacheReceiver );
            cacheReceiver = null;
        }

        if ( audioReceiver != null ) {
            localBroadcastManager.unregisterReceiver( audioReceiver );
            audioReceiver = null;
        }

        if ( ringtoneReceiver != null ) {
            localBroadcastManager.unregisterReceiver( ringtoneReceiver );
            ringtoneReceiver = null;
        }

        if ( playlistReceiver != null ) {
            localBroadcastManager.unregisterReceiver( playlistReceiver );
            playlistReceiver = null;
        }

        // Both views are set to null, so no update touches them while stopped; setTrackTitle looks
        // the title view up again when needed.
        trackTitleView = null;
        seekBar = null;

        // Clears any pending indicator, so it does not resume when the menu is next built.
        stopRefreshIndicator();

    }

    @Override
    public void onDestroy() {
        // A running metadata lookup is cancelled, so its callback cannot show a dialog on a
        // destroyed activity.
        if ( pendingTask != null ) {
            pendingTask.cancel( true );
            pendingTask = null;
        }
        pendingAudioItem = null;
        audioService = null;

        super.onDestroy();
    }

    @Override
    public void onActivityResult( int requestCode, int resultCode, Intent data ) {
        switch ( requestCode ) {
            case 50:
                if ( canWriteSettings() ) {
                    if ( permissionRequestCode != -1 && permissionRequestIndex != -1 ) {
                        requestRingtonePermission( permissionRequestCode, permissionRequestIndex );
                    }
                } else {
                    permissionRequestCode = -1;
                    permissionRequestIndex = -1;
                }
                break;
        }
        super.onActivityResult( requestCode, resultCode, data );
    }

    @Override
    public boolean onContextItemSelected( MenuItem item ) {
        final int which = item.getItemId();
        if ( which != -1 ) {
            switch ( item.getGroupId() ) {
                case 14:
                // Stream and play both start the row through playTrack, which resumes from any
                // cached position.
                case 15: {
                    playTrack( which );
                    final String eventName = getEventName();
                    final String eventLabel = getString( R.string.Podcast_1604924520_21c41a94b8_activity_title );
                    break;
                }
                case 16:
                    if ( audioService != null ) {
                        // Pause and stop act only when the player holds this list and the chosen
                        // row is its current track. Other rows are ignored, so one row cannot
                        // pause a different track.
                        boolean playlistPlaying = playlist != null && playlist.isSamePlaylist( audioService.getPlaylist() ) && playlist.isCurrentIndex( which );
                        if ( playlistPlaying ) {
                            audioService.playerType = 2;
                            audioService.setAutoPlay( true );
                            Intent intent = new Intent( audioService.getPauseAction(), null, this, audioService.getClass() );
                            startService( intent );
                        }
                    }
                    break;
                case 17:
                    if ( audioService != null ) {
                        boolean playlistPlaying = playlist != null && playlist.isSamePlaylist( audioService.getPlaylist() ) && playlist.isCurrentIndex( which );
                        if ( playlistPlaying ) {
                            audioService.playerType = 2;
                            audioService.setAutoPlay( true );
                            Intent intent = new Intent( audioService.getStopAction(), null, this, audioService.getClass() );
                            startService( intent );
                        }
                    }
                    break;
                case 18:
                    // Rewinding the current track seeks the player to 0 and clears the cached
                    // position. For any other row, only the cached position is cleared, so its
                    // next play starts from the top. The list is redrawn only if a rewind
                    // happened.
                    if ( audioService != null && playlist != null ) {
                        boolean rewound = false;
                        boolean playlistPlaying = playlist.isSamePlaylist( audioService.getPlaylist() ) && playlist.isCurrentIndex( which );
                        if ( playlistPlaying ) {
                            audioService.playerType = 2;
                            audioService.setAutoPlay( true );
                            audioService.seekTo( 0 );
                            if ( cacheService != null ) {
                                cacheService.setPosition( playlist.getUri( which ), 0 );
                            }
                            rewound = true;
                        } else if ( cacheService != null ) {
                            cacheService.setPosition( playlist.getUri( which ), 0 );
                            rewound = true;
                        }
                        if ( rewound ) {
                            RecyclerView.Adapter adapter = recyclerView.getAdapter();
                            if ( adapter != null ) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                    break;
                case 12:
                    // Live streams are never downloaded. Without a bound cache, the request goes
                    // to the service as a DOWNLOAD intent with autoplay false; otherwise the bound
                    // service is called directly.
                    if ( playlist != null ) {
                        AudioItem audioItem = playlist.getItem( which );
                        if ( audioItem != null && audioItem.isRemote() && !audioItem.type.isLiveStream() ) {
                            if ( cacheService == null ) {
                                Intent intent = new Intent( "com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class );
                                intent.putExtra( "com.mivorio.dev468896.app500418.extra.FROM_URI", audioItem.uri );
                                intent.putExtra( "com.mivorio.dev468896.app500418.extra.AUTOPLAY", false );
                                startService( intent );
                            } else {
                                cacheService.download( audioItem.uri, false );
                            }
                        }
                    }
                    break;
                case 13:
                    // Cancelling needs the bound cache; without it, the selection is consumed and
                    // nothing happens.
                    if ( playlist != null && cacheService != null ) {
                        AudioItem audioItem = playlist.getItem( which );
                        if ( audioItem != null ) {
                            cacheService.cancelDownload( audioItem.uri );
                        }
                    }
                    break;
                case 11:
                    if ( playlist != null ) {
                        AudioItem audioItem = playlist.getItem( which );
                        if ( audioItem != null && audioItem.isRemote() && !audioItem.type.isLiveStream() ) {
                            // A fresh request code keeps this PendingIntent distinct from earlier
                            // ones. It goes to the cache service with the autoplay flag set,
                            // either as intent extras or as arguments to download.
                            final int actionRequestCode = RequestCodes.next();
                            PendingIntent pendingIntent = createPlayPendingIntent( this, playlist, which, audioItem.title, actionRequestCode );
                            if ( pendingIntent != null ) {
                                if ( cacheService == null ) {
                                    Intent intent = new Intent( "com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class );
                                    intent.putExtra( "com.mivorio.dev468896.app500418.extra.FROM_URI", audioItem.uri );
                                    intent.putExtra( "com.mivorio.dev468896.app500418.extra.AUTOPLAY", true );
                                    intent.putExtra( "com.mivorio.dev468896.app500418.extra.AUTOPLAY_INTENT", pendingIntent );
                                    startService( intent );
                                } else {
                                    cacheService.download( audioItem.uri, false, true, pendingIntent );
                                }
                                final String eventName = getEventName();
                                final String eventLabel = getString( R.string.Podcast_1604924520_21c41a94b8_activity_title );
                            } else {
                                Toast.makeText( this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG ).show();
                            }
                        }
                    }
                    break;
                case 19:
                    // Delete goes through a DELETE intent when the cache is unbound, or directly
                    // to the bound service. The DELETED broadcast then raises the toast in
                    // AudioCacheServiceReceiver.
                    if ( playlist != null ) {
                        AudioItem audioItem = playlist.getItem( which );
                        if ( audioItem != null ) {
                            if ( cacheService == null ) {
                                Intent intent = new Intent( "com.mivorio.dev468896.app500418.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class );
                                intent.putExtra( "com.mivorio.dev468896.app500418.extra.FROM_URI", audioItem.uri );
                                startService( intent );
                            } else {
                                cacheService.delete( audioItem.uri );
                            }
                        }
                    }
                    break;
                case 4:
                    // Shares the chosen row's description. A missing item or missing playlist
                    // shows an error toast and starts no share.
                    if ( shareEnabled ) {
                        Intent intent = null;
                        if ( playlist != null ) {
                            AudioItem audioItem = playlist.getItem( which );
                            if ( audioItem != null ) {
                                String description = describeTrack( audioItem );
                                if ( description.length() == 0 ) {
                                    description = getString( R.string.listening_to, ActivityUtils.getActivityTitle( this, this.lastTrackIndex ) );
                                }
                                intent = new Intent( Intent.ACTION_SEND );
                                intent.setType( "text/plain" );
                                intent.putExtra( Intent.EXTRA_TEXT, description );
                            } else {
                                Toast.makeText( this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG ).show();
                            }
                        } else {
                            Toast.makeText( this, R.string.error_no_playlist, Toast.LENGTH_LONG ).show();
                        }
                        if ( intent != null ) {
                            startActivity( intent );
                        }
                    }
                    break;
                // Stores the item and shows the progress dialog. onPrepareDialog for id 3 starts
                // the lookup that matches the item's kind.
                case 6:
                    if ( playlist != null ) {
                        AudioItem audioItem = playlist.getItem( which );
                        if ( audioItem != null ) {
                            pendingAudioItem = audioItem;
                            showDialog( 3 );
                        }
                    }
                    break;
                // Ringtone, notification and alarm each need the write-settings permission first.
                // If it is missing, the user is sent to grant it, and onActivityResult resumes the
                // flow using the stored code and row.
                case 1:
                    if ( ringtoneOptionEnabled ) {
                        if ( canWriteSettings() ) {
                            requestRingtonePermission( 1, which );
                        } else {
                            requestWriteSettingsPermission( 1, which );
                        }
                    }
                    break;
                case 2:
                    if ( notificationOptionEnabled ) {
                        if ( canWriteSettings() ) {
                            requestRingtonePermission( 2, which );
                        } else {
                            requestWriteSettingsPermission( 2, which );
                        }
                    }
                    break;
                case 3:
                    if ( alarmOptionEnabled ) {
                        if ( canWriteSettings() ) {
                            requestRingtonePermission( 3, which );
                        } else {
                            requestWriteSettingsPermission( 3, which );
                        }
                    }
                    break;
                default:
                    return super.onContextItemSelected( item );
            }
            return true;
        }
        return super.onContextItemSelected( item );
    }

    /**
     * Stores the code and row, then asks for confirmation. OK opens the system write-settings
     * screen for this package with request 50. Cancel, the negative button and back-dismissal all
     * clear the pending request.
     */
    private void requestWriteSettingsPermission( int requestCode, final int which ) {
        permissionRequestCode = requestCode;
        permissionRequestIndex = which;
        DialogInterface.OnClickListener okCalcelListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick( DialogInterface dialog, int which ) {
                switch ( which ) {
                    case DialogInterface.BUTTON_NEGATIVE:
                        permissionRequestCode = -1;
                        permissionRequestIndex = -1;
                        break;
                    case DialogInterface.BUTTON_POSITIVE:
                        Intent intent = new Intent( Settings.ACTION_MANAGE_WRITE_SETTINGS );
                        intent.setData( Uri.parse( "package:com.mivorio.dev468896.app500418" ) );
                        startActivityForResult( intent, 50 );
                        break;
                    default:
                        permissionRequestCode = -1;
                        permissionRequestIndex = -1;
                        break;
                }
            }
        };
        DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel( DialogInterface dialog ) {
                permissionRequestCode = -1;
                permissionRequestIndex = -1;
            }
        };
        showPermissionDialog( getString( R.string.write_settings_permission_request ), okCalcelListener, cancelListener );
    }

    @Override
    public void onRequestPermissionsResult( int requestCode, String[] permissions, int[] grantResults ) {
        switch ( requestCode ) {
            case 1:
                if ( grantResults.length > 0 &&
                        grantResults[ 0 ] == PackageManager.PERMISSION_GRANTED ) {
                    setRingtone( permissionRequestIndex, RingtoneManager.TYPE_RINGTONE );
                }
                break;

            case 2:
                if ( grantResults.length > 0 &&
                        grantResults[ 0 ] == PackageManager.PERMISSION_GRANTED ) {
                    setRingtone( permissionRequestIndex, RingtoneManager.TYPE_NOTIFICATION );
                }
                break;

            case 3:
                if ( grantResults.length > 0 &&
                        grantResults[ 0 ] == PackageManager.PERMISSION_GRANTED ) {
                    setRingtone( permissionRequestIndex, RingtoneManager.TYPE_ALARM );
                }
                break;

            default:
                super.onRequestPermissionsResult( requestCode, permissions, grantResults );
                break;
        }

        permissionRequestCode = -1;
        permissionRequestIndex = -1;
    }

    /**
     * Stores the code and row, then checks the storage write permission. If the system wants an
     * explanation, a dialog asks first; otherwise the permission is requested directly. If it is
     * already granted, the sound is set at once and the pending pair is cleared.
     */
    private void requestRingtonePermission( int requestCode, final int which ) {
        permissionRequestCode = requestCode;
        permissionRequestIndex = which;
        if ( ContextCompat.checkSelfPermission( this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE )
                != PackageManager.PERMISSION_GRANTED ) {

            // Should we show an explanation?
            if ( ActivityCompat.shouldShowRequestPermissionRationale( this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE ) ) {

                // Show an explanation to the user; the permission is requested again when the user accepts it.

                DialogInterface.OnClickListener okCalcelListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick( DialogInterface dialog, int which ) {
                        switch ( which ) {
                            case DialogInterface.BUTTON_POSITIVE:
                                // The request code is read from the field when the button is
                                // pressed. The cancel paths of this dialog reset the same field.
                                ActivityCompat.requestPermissions( Podcast_1604924520_21c41a94b8.this,
                                        new String[]{ Manifest.permission.WRITE_EXTERNAL_STORAGE },
                                        permissionRequestCode );
                                break;
                            case DialogInterface.BUTTON_NEGATIVE:
                            default:
                                permissionRequestCode = -1;
                                permissionRequestIndex = -1;
                                break;
                        }
                    }
                };
                DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel( DialogInterface dialog ) {
                        permissionRequestCode = -1;
                        permissionRequestIndex = -1;
                    }
                };
                showPermissionDialog( getString( R.string.file_save_permission_request ), okCalcelListener, cancelListener );
            } else {

                // No explanation needed, we can request the permission.

                ActivityCompat.requestPermissions( this,
                        new String[]{ Manifest.permission.WRITE_EXTERNAL_STORAGE },
                        permissionRequestCode );
            }
        } else {

            switch ( requestCode ) {
                case 1:
                    setRingtone( which, RingtoneManager.TYPE_RINGTONE );
                    break;
                case 2:
                    setRingtone( which, RingtoneManager.TYPE_NOTIFICATION );
                    break;
                case 3:
                    setRingtone( which, RingtoneManager.TYPE_ALARM );
                    break;
                default:
                    break;
            }

            permissionRequestCode = -1;
            permissionRequestIndex = -1;
        }
    }

    /**
     * One listener serves both buttons and tells them apart by the button constant it receives.
     * Dismissing with back goes to cancelListener instead.
     */
    private void showPermissionDialog( String message, DialogInterface.OnClickListener clickListener, DialogInterface.OnCancelListener cancelListener ) {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder( this );
        dialogBuilder.
                setMessage( message ).
                setPositiveButton( android.R.string.ok, clickListener ).
                setNegativeButton( android.R.string.cancel, clickListener ).
                setOnCancelListener( cancelListener ).
                create().
                show();
    }

    /**
     * Before API 23 (Marshmallow) there is no separate write-settings grant, so the check passes.
     */
    private boolean canWriteSettings() {
        boolean result = true;
        if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ) {
            result = Settings.System.canWrite( this );
        }
        return result;
    }

    /**
     * A missing TelephonyManager counts as having a phone radio, so only devices that report
     * PHONE_TYPE_NONE are refused a ringtone.
     */
    private boolean hasPhoneRadio() {
        TelephonyManager manager = (TelephonyManager) getSystemService( TELEPHONY_SERVICE );
        boolean hasPhoneRadio = manager == null || manager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
        return hasPhoneRadio;
    }

    /**
     * Returns the display name that the error toasts insert. Any type other than the three
     * RingtoneManager constants throws IllegalArgumentException; setRingtone's callers pass only
     * those three.
     */
    private String getRingtoneTypeName( int ringtoneType ) {
        int stringResourceId;
        switch ( ringtoneType ) {
            case RingtoneManager.TYPE_RINGTONE:
                stringResourceId = R.string.ringtone;
                break;
            case RingtoneManager.TYPE_NOTIFICATION:
                stringResourceId = R.string.notification_sound;
                break;
            case RingtoneManager.TYPE_ALARM:
                stringResourceId = R.string.alarm_sound;
                break;
            default:
                throw new IllegalArgumentException( "Invalid type: " + ringtoneType );
        }
        return getString( stringResourceId );
    }

    /**
     * Checks run in this order: external storage mounted, playlist present, row valid, item not a
     * live stream, and, for the ringtone type only, a phone radio present. Each failure shows its
     * own toast. On success, SetRingtoneService receives the item, the playlist folder and the
     * type, and SetRingtoneReceiver gets the outcome.
     */
    private void setRingtone( final int which, final int ringtoneType ) {
        if ( isExternalStorageMounted() ) {
            if ( playlist != null ) {
                AudioItem item = null;
                boolean valid = playlist.isValidIndex( which );
                if ( valid ) {
                    item = playlist.getItem( which );
                }
                if ( item != null ) {
                    if ( item.type.isLiveStream() ) {
                        final int stringResourceId = R.string.unable_to_set_live_stream;
                        Toast.makeText( this, getString( stringResourceId, getRingtoneTypeName( ringtoneType ) ), Toast.LENGTH_LONG ).show();
                    } else {
                        boolean hasPhoneRadio = hasPhoneRadio();
                        if ( !hasPhoneRadio && ringtoneType == RingtoneManager.TYPE_RINGTONE ) {
                            Toast.makeText( this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG ).show();
                        } else {
                            Intent intent = new Intent( this, SetRingtoneService.class );
                            intent.putExtra( "com.mivorio.dev468896.app500418.SetRingtoneService.AUDIO_ITEM", item );
                            intent.putExtra( "com.mivorio.dev468896.app500418.SetRingtoneService.AUDIO_FOLDER", playlist.folder );
                            intent.putExtra( "com.mivorio.dev468896.app500418.SetRingtoneService.RINGTONE_TYPE", ringtoneType );
                            startService( intent );
                        }
                    }
                } else {
                    Toast.makeText( this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG ).show();
                }
            } else {
                Toast.makeText( this, R.string.error_no_playlist, Toast.LENGTH_LONG ).show();
            }
        } else {
            final int stringResourceId = R.string.unable_to_set_no_external_storage;
            Toast.makeText( this, getString( stringResourceId, getRingtoneTypeName( ringtoneType ) ), Toast.LENGTH_LONG ).show();
        }
    }

    private void playTrack( int trackNumber ) {
        // The playlist's current index is set first, so the service gets a list that already
        // points at this track.
        if ( playlist != null) {
            playlist.setCurrentIndex( trackNumber );
        }

        PlaylistAdapter2 adapter = (PlaylistAdapter2) recyclerView.getAdapter();
        AudioItem item = null;
        if ( adapter != null ) {
            // The item comes from the adapter. With no adapter yet nothing plays, even though the
            // playlist index has already moved.
            item = adapter.getItem( trackNumber );
        }

        if ( item != null && audioService != null ) {
            audioService.setPlaylist( playlist );
            audioService.playerType = 2;
            audioService.setAutoPlay( true );
            Intent intent = new Intent( audioService.getPlayAction(), null, Podcast_1604924520_21c41a94b8.this, audioService.getClass() );
            intent.putExtra( "com.mivorio.dev468896.app500418.extra.TRACK_INDEX", trackNumber );
            if ( cacheService != null ) {
                // Playback resumes from the position the cache saved for this URI; only values of
                // 0 or more are sent.
                int seekTo = cacheService.getPosition( item.uri );
                if ( seekTo >= 0 ) {
                    intent.putExtra( "com.mivorio.dev468896.app500418.extra.SEEK_TO", seekTo );
                }
            }
            // Starting the service, not only binding it, keeps playback alive after onStop
            // unbinds.
            startService( intent );

            trackTitleView = null;

            // If the player is not bound yet, it is bound with the same intent, so
            // onServiceConnected can adopt the list.
            if ( !serviceBound ) {
                serviceBinding = true;
                bindService( intent, playerConnection, BIND_AUTO_CREATE );
            }
        }
    }

    /**
     * On the first call the adapter is created; later calls give it the new list and, when bound,
     * the cache. In both cases the saved scroll position is restored and any pending auto-play
     * runs.
     */
    private void refreshList() {
        if ( recyclerView == null ) {
            return;
        }
        RecyclerView.Adapter adapter = recyclerView.getAdapter();
        if ( adapter == null ) {
            adapter = new PlaylistAdapter2( this, this, this, playlist, cacheService, R.layout.podcast_list_row_podcast_1604924520_21c41a94b8 );
            recyclerView.setAdapter( adapter );
        } else {
            PlaylistAdapter2 playlistAdapter = (PlaylistAdapter2) adapter;
            if ( playlistAdapter != null ) {
                playlistAdapter.setPlaylist( playlist );
                if ( cacheService != null ) {
                    playlistAdapter.setCache( cacheService );
                }
            }
        }

        restoreListPosition();

        if ( playlist != null && audioService != null ) {
            if ( autoPlayTrack >= 0 ) {
                boolean playlistPlaying = playlist.isSamePlaylist( audioService.getPlaylist() );
                // Auto-play starts only when the player is stopped, or paused on another list,
                // since && binds tighter than ||. For example, a player paused on this list is
                // left alone, but a stopped player starts autoPlayTrack.
                if ( audioService.isStopped() || audioService.isPaused() && !playlistPlaying ) {
                    playTrack( autoPlayTrack );
                }
                autoPlayTrack = -1;
            } else {
                // With no explicit track and nothing pending, the method returns before
                // autoPlayPending is cleared.
                if ( !autoPlayPending ) {
                    return;
                }
                boolean playlistPlaying = playlist.isSamePlaylist( audioService.getPlaylist() );
                if ( audioService.isStopped() || audioService.isPaused() && !playlistPlaying ) {
                    playTrack( 0 );
                }
            }
            autoPlayPending = false;
        }
    }

    @Override
    protected final void applyColors( int index, int request ) {
        // An index of -1 leaves pendingIndex unchanged. The request argument is not used here.
        if ( index != -1 ) {
            pendingIndex = index;
        }
    }

    private void restoreListPosition() {
        // Reads the per-activity preferences written by saveListPosition; 0, the top of the list,
        // is the default.
        SharedPreferences prefs = getPreferences( MODE_PRIVATE );
        if ( prefs != null ) {
            int index = prefs.getInt( "listIndex", 0 );
            if ( layoutManager != null ) {
                layoutManager.scrollToPosition( index );
            }
        }
    }

    private int pendingIndex;

    private void saveListPosition() {
        if ( layoutManager != null ) {
            // -1 means no row is fully visible; it becomes 0, so restoring goes to the top rather
            // than to an invalid row.
            int index = layoutManager.findFirstCompletelyVisibleItemPosition();
            if ( index == -1 ) {
                index = 0;
            }
            SharedPreferences prefs = getPreferences( MODE_PRIVATE );
            if ( prefs != null ) {
                SharedPreferences.Editor editor = prefs.edit();
                if ( editor != null ) {
                    editor.putInt( "listIndex", index );
                    // The playlist's state and current index are stored beside the scroll
                    // position. commit writes them synchronously before onPause returns.
                    if ( playlist != null ) {
                        editor.putString( "playerState", playlist.state.name() );
                        editor.putInt( "currentTrack", playlist.getCurrentIndex() );
                    }
                    editor.commit();
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onClick( View view ) {
        if ( view != null ) {
            final int id = view.getId();
            // Play hands this screen's list to the service and starts it at the playlist's current
            // index, or at 0 when there is no playlist.
            if ( id == R.id.play ) {
                if ( audioService != null ) {
                    audioService.setPlaylist( playlist );
                    audioService.playerType = 2;
                    Intent intent = new Intent( audioService.getPlayAction(), null, Podcast_1604924520_21c41a94b8.this, audioService.getClass() );
                    int currentTrackIndex = playlist != null ? playlist.getCurrentIndex() : 0;
                    intent.putExtra( "com.mivorio.dev468896.app500418.extra.TRACK_INDEX", currentTrackIndex );
                    intent.putExtra( "com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2 );
                    startService( intent );

                    final String eventName = getEventName();
                    final String eventLabel = getString( R.string.Podcast_1604924520_21c41a94b8_activity_title );
                }
            } else if ( id == R.id.pause ) {
                if ( audioService != null ) {
                    Intent intent = new Intent( audioService.getPauseAction(), null, this, audioService.getClass() );
                    startService( intent );
                }
            } else if ( id == R.id.stop ) {
                if ( audioService != null ) {
                    Intent intent = new Intent( audioService.getStopAction(), null, this, audioService.getClass() );
                    startService( intent );
                }
            } else if ( id == R.id.prev ) {
                // While the player holds this list, previous and next go to the service. Otherwise
                // only the local list's current index moves, and the list is redrawn to show the
                // new selection.
                if ( isPlaylistPlaying() ) {
                    Intent intent = new Intent( audioService.getPreviousAction(), null, Podcast_1604924520_21c41a94b8.this, audioService.getClass() );
                    startService( intent );
                } else {
                    if ( playlist != null ) {
                        playlist.previous();
                        RecyclerView.Adapter recyclerViewAdapter = recyclerView.getAdapter();
                        if ( recyclerViewAdapter != null ) {
                            recyclerViewAdapter.notifyDataSetChanged();
                        }
                    } else {
                        Toast.makeText( this, R.string.error_no_playlist, Toast.LENGTH_LONG ).show();
                    }
                }
            } else if ( id == R.id.next ) {
                if ( isPlaylistPlaying() ) {
                    Intent intent = new Intent( audioService.getNextAction(), null, Podcast_1604924520_21c41a94b8.this, audioService.getClass() );
                    startService( intent );
                } else {
                    if ( playlist != null ) {
                        playlist.next( Playlist.AdvanceReason.MANUAL );
                        RecyclerView.Adapter recyclerViewAdapter = recyclerView.getAdapter();
                        if ( recyclerViewAdapter != null ) {
                            recyclerViewAdapter.notifyDataSetChanged();
                        }
                    } else {
                        Toast.makeText( this, R.string.error_no_playlist, Toast.LENGTH_LONG ).show();
                    }
                }
            } else if ( id == R.id.indicator_shuffle ) {
                Playlist.ShuffleMode shuffleMode = getShuffleMode();
                if ( shuffleMode == Playlist.ShuffleMode.SEQUENTIAL ) {
                    shuffleMode = Playlist.ShuffleMode.SHUFFLE;
                    getString( R.string.audio_shuffle_is_on );
                } else {
                    shuffleMode = Playlist.ShuffleMode.SEQUENTIAL;
                    getString( R.string.audio_shuffle_is_off );
                }
            } else if ( id == R.id.indicator_repeat ) {
                // The switch starts from the local repeatMode value and picks the following mode
                // together with its toast text.
                Playlist.RepeatMode repeatMode = Playlist.RepeatMode.OFF;
                switch ( repeatMode ) {
                    case OFF:
                        setRepeatMode( Playlist.RepeatMode.ONE_TRACK, getString( R.string.repeating_current_song ) );
                        break;
                    case ONE_TRACK:
                        setRepeatMode( Playlist.RepeatMode.ALL_TRACKS, getString( R.string.repeating_all_songs ) );
                        break;
                    case ALL_TRACKS:
                        setRepeatMode( Playlist.RepeatMode.OFF, getString( R.string.repeat_is_off ) );
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Applies the mode to the service and the playlist, then stores its name under REPEAT_MODE in
     * a named preferences file. A single toast is created once and reused, so quick taps replace
     * its text instead of queuing toasts. A null or empty text shows no toast.
     */
    private void setRepeatMode( Playlist.RepeatMode repeatMode, String toastText ) {
        if ( audioService != null ) {
            audioService.setRepeatMode( repeatMode );
        }
        if ( playlist != null ) {
            playlist.repeatMode = repeatMode;
        }
        SharedPreferences preferences = getSharedPreferences( "com.mivorio.dev468896.app500418.SoundBoardActivity", MODE_PRIVATE );
        if ( preferences != null ) {
            SharedPreferences.Editor editor = preferences.edit();
            if ( editor != null ) {
                editor.putString( "REPEAT_MODE", repeatMode.name() );
                editor.commit();
            }
        }
        if ( toastText != null && toastText.length() > 0 && toastText != null && toastText.length() > 0 ) {
            if ( toast == null ) {
                toast = Toast.makeText( this, "", Toast.LENGTH_SHORT );
            }
            if ( toast != null ) {
                toast.setText( toastText );
                toast.show();
            }
        }
    }

    private void setTrackTitle( String text ) {
        // statusText is stored even when the view cannot be found, so the text still goes into the
        // saved instance state.
        statusText = text;
        if ( trackTitleView == null ) {
            trackTitleView = (TextView) findViewById( R.id.track_title );
        }
        if ( trackTitleView != null ) {
            trackTitleView.setText( text );
        }
    }

    private void setTimeText( String text ) {
        // The view is looked up once and cached. Later calls, including progressUpdater's calls
        // every second, reuse the cached view.
        if ( timeCurrentView == null ) {
            timeCurrentView = (TextView) findViewById( R.id.time_current );
        }
        if ( timeCurrentView != null ) {
            timeCurrentView.setText( text );
        }
    }

    private void startCacheSync() {
        // Each call creates a new task and replaces the field. AsyncTask.execute runs such tasks
        // one after another on its shared serial executor.
        cacheSyncTask = new CacheSyncTask();
        if ( cacheSyncTask != null ) {
            cacheSyncTask.execute( new Void[0] );
        }
    }

    /**
     * Handles playlist-manager replies: a loaded list is adopted, passed to the service, shown and
     * saved; a missing file leads to a new expansion; an expanded list is adopted and shown; an
     * expansion error stops the indicator.
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver {

        @Override
        public void onReceive( Context context, Intent intent ) {
            final String action = intent.getAction();
            if ( "com.mivorio.dev468896.app500418.Podcast_1604924520_21c41a94b8.PlaylistManager.broadcast.PLAYLIST_LOADED".equals( action ) ) {
                // Whether the player is on this list is decided against the old playlist, before
                // it is replaced. A null player gives false; a player with no list gives true, so
                // the new list is handed to it below.
                boolean playlistPlaying = true;
                if ( audioService == null || audioService.getPlaylist() != null && !audioService.getPlaylist().isSamePlaylist( playlist ) ) {
                    playlistPlaying = false;
                }
                Playlist.RepeatMode repeatMode = Playlist.RepeatMode.OFF;
                Playlist.ShuffleMode shuffleMode = getShuffleMode();
                Playlist newPlaylist = Podcast_1604924520_21c41a94b8_PlaylistManager.getCurrentPlaylist();
                if ( newPlaylist != null ) {
                    playlist = newPlaylist;
                    // A newly loaded list is always given repeat OFF and this screen's shuffle
                    // mode, whatever the file held.
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;
                    updateServicePlaylist( playlist );
                    refreshList();
                    // The adopted list is written back at once through savePlaylist.
                    savePlaylist();
                    if ( playlistPlaying ) {
                        audioService.setPlaylist( playlist );
                        audioService.playerType = 2;
                    }
                    supportInvalidateOptionsMenu();
                }
            } else if ( "com.mivorio.dev468896.app500418.Podcast_1604924520_21c41a94b8.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals( action ) ) {
                expandPlaylist();
            } else if ( "com.mivorio.dev468896.app500418.Podcast_1604924520_21c41a94b8.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals( action ) ) {
                boolean playlistPlaying = true;
                if ( audioService == null || audioService.getPlaylist() != null && !audioService.getPlaylist().isSamePlaylist( playlist ) ) {
                    playlistPlaying = false;
                }
                Playlist.RepeatMode repeatMode = Playlist.RepeatMode.OFF;
                Playlist.ShuffleMode shuffleMode = getShuffleMode();
                Playlist newPlaylist = Podcast_1604924520_21c41a94b8_PlaylistManager.getCurrentPlaylist();
                if ( newPlaylist != null ) {
                    // Same adoption as the loaded case, without savePlaylist, because
                    // expandPlaylist asked the manager to save after expanding. The indicator
                    // stops whether or not a list arrived.
                    playlist = newPlaylist;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;
                    updateServicePlaylist( playlist );
                    refreshList();
                    if ( playlistPlaying ) {
                        audioService.setPlaylist( playlist );
                        audioService.playerType = 2;
                    }
                    supportInvalidateOptionsMenu();
                }
                stopRefreshIndicator();
            } else if ( "com.mivorio.dev468896.app500418.Podcast_1604924520_21c41a94b8.PlaylistManager.broadcast.PLAYLIST_SAVED".equals( action ) ) {
            } else if ( "com.mivorio.dev468896.app500418.Podcast_1604924520_21c41a94b8.PlaylistManager.broadcast.ERROR".equals( action ) ) {
                String statusName = intent.getStringExtra( "com.mivorio.dev468896.app500418.PlaylistManager.extra.STATUS" );
                if ( statusName != null ) {
                    // valueOf throws IllegalArgumentException for a name that is not a
                    // PlaylistStatus. Only ERROR_EXPANDING gets a reaction.
                    final PlaylistStatus status = PlaylistStatus.valueOf( statusName );
                    switch ( status ) {
                        case ERROR_EXPANDING:
                            stopRefreshIndicator();
                            // The feed could not be had: say so rather than leave the list empty.
                            Toast.makeText( Podcast_1604924520_21c41a94b8.this, R.string.playback_error_no_playlist, Toast.LENGTH_LONG ).show();
                            break;
                        default:
                            break;
                    }
                }
            }
        }

    }

    public class AudioServiceReceiver extends BroadcastReceiver {

        @Override
        public void onReceive( Context context, Intent intent ) {
            final String action = intent.getAction();
            // Broadcasts about another list's playback are ignored entirely, so this screen's rows
            // and seek bar reflect only its own list.
            if ( !isPlaylistPlaying() ) {
                return;
            }
            if ( "com.mivorio.dev468896.app500418.broadcast.STATE_CHANGED".equals( action ) ) {
                String stateName = intent.getStringExtra( "com.mivorio.dev468896.app500418.extra.STATE" );
                int playerType = intent.getIntExtra( "com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 0 );
                RecyclerView.Adapter recyclerViewAdapter = recyclerView.getAdapter();
                if ( recyclerViewAdapter != null ) {
                    recyclerViewAdapter.notifyDataSetChanged();
                }
            } else if ( "com.mivorio.dev468896.app500418.broadcast.POSITION_CHANGED".equals( action ) ) {
                if ( seekBar != null ) {
                    // The seek bar and time label follow the position reported in the broadcast,
                    // with 0 when the extra is missing.
                    int seekPosition = intent.getIntExtra( "com.mivorio.dev468896.app500418.extra.SEEK_POSITION", 0 );
                    seekBar.setProgress( seekPosition );
                    setTimeText( FormatUtils.formatMilliseconds( seekPosition ) );
                }
            } else if ( "com.mivorio.dev468896.app500418.broadcast.NOW_PLAYING_TEXT_CHANGED".equals( action ) ) {
            } else if ( "com.mivorio.dev468896.app500418.broadcast.TRACK_CHANGED".equals( action ) ) {
            } else if ( "com.mivorio.dev468896.app500418.broadcast.ERROR".equals( action ) ) {
                String errorMessage = intent.getStringExtra( "com.mivorio.dev468896.app500418.extra.ERROR_MESSAGE" );
                // Player errors replace the track title, and through statusText they survive
                // recreation.
                if ( errorMessage != null ) {
                    setTrackTitle( errorMessage );
                }
            }
        }

    }

    private boolean isPlaylistPlaying() {
        // True only when both services' data exist and the player's list is the same playlist as
        // this screen's.
        boolean result = audioService != null && playlist != null && playlist.isSamePlaylist( audioService.getPlaylist() );
        return result;
    }

    @Override
    protected Dialog onCreateDialog( int id ) {
        Dialog dialog = null;
        switch ( id ) {
            case 3:
                ProgressDialog progress = new ProgressDialog( this );
                dialog = progress;
                progress.setMessage( getString( R.string.getting_track_info ) );
                progress.setIndeterminate( true );
                progress.setOnCancelListener( new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel( DialogInterface dialog ) {
                        // Cancelling the progress dialog cancels the lookup and forgets the item,
                        // so a late result cannot open the info dialog.
                        if ( pendingTask != null ) {
                            pendingTask.cancel( true );
                            pendingTask = null;
                            pendingAudioItem = null;
                            removeDialog( 3 );
                        }
                    }
                } );
                break;
            case 2:
                LayoutInflater inflater = LayoutInflater.from( this );
                // The inflated view is kept in a field, because onPrepareDialog fills it and
                // onSaveInstanceState reads its scroll offset.
                trackInfoView = inflater.inflate( R.layout.audio_track_info, null );
                AlertDialog.Builder builder = new AlertDialog.Builder( this ).
                        setCancelable( true ).
                        setView( trackInfoView ).
                        setPositiveButton( android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick( DialogInterface dialog, int which ) {
                                showingTrackInfo = false;
                            }
                        } ).
                        setOnCancelListener( new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel( DialogInterface dialog ) {
                                showingTrackInfo = false;
                            }
                        } );
                dialog = builder.create();
                break;
            default:
                dialog = super.onCreateDialog( id );
                break;
        }
        return dialog;
    }

    @Override
    protected void onPrepareDialog( int id, Dialog dialog ) {
        super.onPrepareDialog( id, dialog );
        switch ( id ) {
            case 3:
                final AudioItem item = pendingAudioItem;
                if ( item != null ) {
                    // Live streams query the server through Downloader. A URI equal to lastBadHtml
                    // skips the download and shows the item with an empty result, which
                    // setTrackInfo treats as having no server details.
                    if ( item.type.isLiveStream() ) {
                        if ( hasNewHtml( item.uri ) ) {
                            pendingAudioItem = item;
                            final Downloader downloader = new Downloader( new Downloader.DownloadListener2() {
                                @Override
                                public void onDownloadComplete( DownloadResult result ) {
                                    prepareTrackInfo( item, result );
                                }
                            } );
                            pendingTask = downloader;
                            downloader.execute( new String[]{ item.uri } );
                        } else {
                            prepareTrackInfo( item, DownloadResult.empty() );
                        }
                        return;
                    }
                    pendingAudioItem = item;
                    MetadataListener listener = new MetadataListener() {
                        @Override
                        public void onMetadataLoaded( TrackInfo info ) {
                            final String title = info.title, album = info.album, artist = info.artist, year = info.year;
                            pendingTask = null;
                            pendingAudioItem = null;
                            removeDialog( 3 );
                            trackInfoTitle = title != null && title.length() > 0 ? title : item.title;
                            trackInfoAlbum = album;
                            trackInfoArtist = artist;
                            trackInfoYear = year;
                            trackInfoShoutcast = "";
                            trackInfoDescription = item.description;
                            trackInfoScrollY = 0;
                            showingTrackInfo = true;
                            showDialog( 2 );
                        }
                    };
                    // Assets are opened from the APK with openFd. The path is folder + "/" + uri
                    // when the playlist has a non-empty folder, for example "audio" and "ep1.mp3"
                    // give "audio/ep1.mp3"; otherwise it is the URI alone.
                    if ( item.isAsset() ) {
                        final AssetInfoTask assetTask = new AssetInfoTask( listener );
                        pendingTask = assetTask;
                        try {
                            String file = item.uri;
                            String folder = playlist != null ? playlist.folder : null;
                            String path = folder != null && !"".equals( folder ) ? folder + "/" + file : file;
                            assetTask.execute( new AssetFileDescriptor[]{ getAssets().openFd( path ) } );
                        } catch ( IOException e ) {
                            e.printStackTrace();
                            pendingTask = null;
                            pendingAudioItem = null;
                            if ( handler != null ) {
                                handler.post( new Runnable() {
                                    @Override
                                    public void run() {
                                        removeDialog( 3 );
                                        setTrackInfo( item, null );
                                        trackInfoScrollY = 0;
                                        showingTrackInfo = true;
                                        showDialog( 2 );
                                    }
                                } );
                            }
                        }
                        return;
                    }
                    // Any other item's metadata is loaded from its URI, and the listener above
                    // opens dialog 2 with the tags it gets.
                    final MetadataLoadTask task = new MetadataLoadTask( listener );
                    pendingTask = task;
                    task.execute( new String[]{ item.uri } );
                } else if ( handler != null ) {
                    handler.post( new Runnable() {
                        @Override
                        public void run() {
                            removeDialog( 3 );
                        }
                    } );
                }
                break;
            case 2:
                if ( showingTrackInfo ) {
                    if ( trackInfoView != null ) {
                        TextView titleView = (TextView) trackInfoView.findViewById( R.id.title_text );
                        if ( titleView != null ) {
                            // A missing or empty title shows the track_has_no_title text instead
                            // of a blank line.
                            titleView.setText( trackInfoTitle != null && trackInfoTitle.length() > 0 ?
                                    trackInfoTitle : getString( R.string.track_has_no_title ) );
                        }

                        View artistHeadingView = trackInfoView.findViewById( R.id.artist_heading );
                        View artistSeparatorView = trackInfoView.findViewById( R.id.artist_line );
                        TextView artistTextView = (TextView) trackInfoView.findViewById( R.id.artist_text );
                        // Each optional section (artist, album, year, server details, description)
                        // shows its heading, separator and text only when the text is non-empty;
                        // otherwise all three are GONE and leave no gap.
                        if ( trackInfoArtist != null && trackInfoArtist.length() > 0 ) {
                            if ( artistHeadingView != null ) artistHeadingView.setVisibility( View.VISIBLE );
                            if ( artistSeparatorView != null ) artistSeparatorView.setVisibility( View.VISIBLE );
                            if ( artistTextView != null ) {
                                artistTextView.setText( trackInfoArtist );
                                artistTextView.setVisibility( View.VISIBLE );
                            }
                        } else {
                            if ( artistHeadingView != null ) artistHeadingView.setVisibility( View.GONE );
                            if ( artistSeparatorView != null ) artistSeparatorView.setVisibility( View.GONE );
                            if ( artistTextView != null ) artistTextView.setVisibility( View.GONE );
                        }

                        View albumHeadingView = trackInfoView.findViewById( R.id.album_heading );
                        View albumSeparatorView = trackInfoView.findViewById( R.id.album_line );
                        TextView albumTextView = (TextView) trackInfoView.findViewById( R.id.album_text );
                        if ( trackInfoAlbum != null && trackInfoAlbum.length() > 0 ) {
                            if ( albumHeadingView != null ) albumHeadingView.setVisibility( View.VISIBLE );
                            if ( albumSeparatorView != null ) albumSeparatorView.setVisibility( View.VISIBLE );
                            if ( albumTextView != null ) {
                                albumTextView.setText( trackInfoAlbum );
                                albumTextView.setVisibility( View.VISIBLE );
                            }
                        } else {
                            if ( albumHeadingView != null ) albumHeadingView.setVisibility( View.GONE );
                            if ( albumSeparatorView != null ) albumSeparatorView.setVisibility( View.GONE );
                            if ( albumTextView != null ) albumTextView.setVisibility( View.GONE );
                        }

                        View yearHeadingView = trackInfoView.findViewById( R.id.year_heading );
                        View yearSeparatorView = trackInfoView.findViewById( R.id.year_line );
                        TextView yearTextView = (TextView) trackInfoView.findViewById( R.id.year_text );
                        if ( trackInfoYear != null && trackInfoYear.length() > 0 ) {
                            if ( yearHeadingView != null ) yearHeadingView.setVisibility( View.VISIBLE );
                            if ( yearSeparatorView != null ) yearSeparatorView.setVisibility( View.VISIBLE );
                            if ( yearTextView != null ) {
                                yearTextView.setText( trackInfoYear );
                                yearTextView.setVisibility( View.VISIBLE );
                            }
                        } else {
                            if ( yearHeadingView != null ) yearHeadingView.setVisibility( View.GONE );
                            if ( yearSeparatorView != null ) yearSeparatorView.setVisibility( View.GONE );
                            if ( yearTextView != null ) yearTextView.setVisibility( View.GONE );
                        }

                        View shoutcastHeadingView = trackInfoView.findViewById( R.id.shoutcast_heading );
                        View shoutcastSeparatorView = trackInfoView.findViewById( R.id.shoutcast_line );
                        TextView shoutcastTextView = (TextView) trackInfoView.findViewById( R.id.shoutcast_text );
                        if ( trackInfoShoutcast != null && trackInfoShoutcast.length() > 0 ) {
                            if ( shoutcastHeadingView != null ) shoutcastHeadingView.setVisibility( View.VISIBLE );
                            if ( shoutcastSeparatorView != null ) shoutcastSeparatorView.setVisibility( View.VISIBLE );
                            if ( shoutcastTextView != null ) {
                                shoutcastTextView.setText( trackInfoShoutcast );
                                shoutcastTextView.setVisibility( View.VISIBLE );
                            }
                        } else {
                            if ( shoutcastHeadingView != null ) shoutcastHeadingView.setVisibility( View.GONE );
                            if ( shoutcastSeparatorView != null ) shoutcastSeparatorView.setVisibility( View.GONE );
                            if ( shoutcastTextView != null ) shoutcastTextView.setVisibility( View.GONE );
                        }

                        View descriptionHeadingView = trackInfoView.findViewById( R.id.description_heading );
                        View descriptionSeparatorView = trackInfoView.findViewById( R.id.description_line );
                        TextView descriptionTextView = (TextView) trackInfoView.findViewById( R.id.description_text );
                        if ( trackInfoDescription != null && trackInfoDescription.length() > 0 ) {
                            if ( descriptionHeadingView != null ) descriptionHeadingView.setVisibility( View.VISIBLE );
                            if ( descriptionSeparatorView != null ) descriptionSeparatorView.setVisibility( View.VISIBLE );
                            if ( descriptionTextView != null ) {
                                descriptionTextView.setText( trackInfoDescription );
                                descriptionTextView.setVisibility( View.VISIBLE );
                                final ScrollView scrollView = (ScrollView) trackInfoView.findViewById( R.id.scrollview );
                                if ( scrollView != null ) {
                                    // The scroll is posted so it runs after the description text
                                    // has been laid out.
                                    scrollView.post( new Runnable() {
                                        @Override
                                        public void run() {
                                            // restore the scroll position saved with the instance state
                                            scrollView.scrollTo( 0, trackInfoScrollY );
                                        }
                                    } );
                                }
                            }
                        } else {
                            if ( descriptionHeadingView != null ) descriptionHeadingView.setVisibility( View.GONE );
                            if ( descriptionSeparatorView != null ) descriptionSeparatorView.setVisibility( View.GONE );
                            if ( descriptionTextView != null ) descriptionTextView.setVisibility( View.GONE );
                        }
                    }
                }
                break;
        }
    }

}
