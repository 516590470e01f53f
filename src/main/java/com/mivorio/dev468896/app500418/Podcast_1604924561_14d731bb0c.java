/*
 * Lists the episodes of one podcast in a RecyclerView and drives playback and downloads by binding
 * to AudioService and AudioCacheService. In onCreate the playlist is either built at once from
 * resource arrays or, when those arrays call for expansion, requested from the playlist manager
 * service, which answers with local broadcasts that PlaylistManagerReceiver turns into a new
 * playlist and a refreshAdapter call. onStart binds both services and registers four broadcast
 * receivers, and onStop saves the playlist, cancels background work, unbinds and unregisters them.
 * The playlist field, the two service references and their bound and requested flags are shared by
 * the lifecycle callbacks, the service connections, the receivers and CacheSyncTask, which
 * reconciles cache entries with files on disk off the main thread. Context menu items carry the
 * track index as their item id and the action as their group id, and onContextItemSelected
 * dispatches on the group.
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
 * Acts as the click listener for the transport buttons and as the adapter's listener for row
 * clicks and long-press context menus, so PlaylistAdapter2 is always built with this activity as
 * both listeners.
 */
public class Podcast_1604924561_14d731bb0c extends MivorioActivity implements View.OnClickListener, PlaylistAdapter2.ContextMenuListener, PlaylistAdapter2.ItemClickListener
{
    protected RecyclerView recyclerView;
    protected LinearLayoutManager layoutManager;
    private LocalBroadcastManager localBroadcastManager;

    /**
     * Static, so it is shared by every instance of this activity; it gates only the Download and
     * Download-and-play context menu items and not Cancel or Stream.
     */
    private static boolean showDownloadActions = true;
    /**
     * Static helper that decides whether ads show here; isAdEnabled asks it with the key "none".
     */
    private static MivorioActivity.AdHelper adHelper = new MivorioActivity.AdHelper();
    /**
     * Passed to ActivityUtils.getActivityTitle to build the fallback share text when no track
     * description is available.
     */
    int currentIndex = -1;
    /**
     * Replaced wholesale in three places: by the service's own copy when the audio service
     * connects, and by the playlist manager's copy on PLAYLIST_LOADED and PLAYLIST_EXPANDED. Code
     * that caches a reference to it must expect that swap.
     */
    private Playlist playlist;
    /**
     * Taken from a WeakBinder when the service connects and set to null only in onDestroy, so it
     * can still point at the service after onStop unbinds it.
     */
    private AudioService audioService;
    private AudioCacheService audioCacheService;
    /**
     * cacheBound turns true in onServiceConnected; cacheBindRequested turns true as soon as
     * bindService is called, so onStart does not issue a second bind while the first is in flight.
     * onStop resets both.
     */
    private boolean cacheBound;
    private boolean cacheBindRequested;
    private PlaylistManagerReceiver playlistReceiver;
    private AudioServiceReceiver audioServiceReceiver;
    private AudioCacheServiceReceiver cacheReceiver;
    private SetRingtoneReceiver ringtoneReceiver;
    /**
     * The most recent background reconciliation; a new one replaces the field when the cache loads
     * or either service connects, and onStop cancels whichever is current.
     */
    private CacheSyncTask cacheSyncTask;
    private CacheSnapshot cacheSource;
    private SeekBar progressBar;
    private TextView currentTimeView;
    private TextView trackTitleView;
    /**
     * Hold a ringtone request across the permission dialogs and the system settings screen; -1 in
     * either means no request is pending, and every end of that flow sets both back to -1.
     */
    private int pendingRequestCode = -1;
    private int pendingTrackIndex = -1;
    private PlayerType playerType = PlayerType.STREAM;
    private Toast toast = null;
    private int pendingSeekPosition = -0x20000001;
    private int pendingOffset = -0x20000001;
    /**
     * Same pairing as the cache flags: serviceBound is set in onServiceConnected,
     * serviceBindRequested when bindService is called, and onStop clears both after unbinding.
     */
    private boolean serviceBound = false;
    private boolean serviceBindRequested = false;
    /**
     * These three flags gate the ringtone, notification and alarm groups in onContextItemSelected;
     * while false, choosing those groups does nothing.
     */
    private boolean ringtoneEnabled = false;
    private boolean notificationEnabled = false;
    private boolean alarmEnabled = false;
    /**
     * shareEnabled adds the Share entry to every context menu and gates its handler;
     * shareMenuVisible decides whether the options menu keeps its share action.
     */
    private boolean shareEnabled = true;
    private boolean shareMenuVisible = true;
    /**
     * True when Playlist.isExpandable reports that the track arrays need expanding; it decides
     * between loading or expanding through the playlist manager and building the playlist in
     * place, and it is kept in the saved instance state.
     */
    private boolean playlistExpandable;
    /**
     * Requests that track 0 be played once both the playlist and the service are ready; it is
     * cleared in onCreate and after each use.
     */
    private boolean autoPlayPending;
    private boolean timeVisible = false;
    private final Handler handler = new Handler();
    /**
     * Set when a non-configuration instance is retained for a configuration change and cleared
     * again in onPause.
     */
    private boolean retainingInstance;
    /**
     * Records that refresh progress was asked for before the refresh menu item existed, so
     * onCreateOptionsMenu can start it later; saved under the key "StartProgressWhenActionReady".
     */
    private boolean refreshing;
    /**
     * Whether the options menu keeps its refresh item; it is true only for expandable playlists.
     */
    private boolean needRefreshAction;
    private MenuItem refreshMenuItem;
    /**
     * True while the track information dialog is up; the OK button and cancel clear it, and it
     * survives recreation so that onPrepareDialog fills the restored dialog.
     */
    boolean showingTrackInfo;
    /**
     * The texts shown in the track information dialog; they are saved in the instance state so the
     * dialog can be rebuilt after rotation without fetching again.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Vertical scroll offset of the track information dialog, read from the live scroll view when
     * state is saved and applied again in onPrepareDialog.
     */
    int trackInfoScrollY;
    private View trackInfoView;
    /**
     * The item whose information is being fetched. It is parcelled into the saved state only when
     * non-null, so a restored non-null value means a fetch was still running.
     */
    AudioItem pendingItem;
    /**
     * The running information fetch, either a Downloader, an AssetInfoTask or a MetadataLoadTask;
     * it is cancelled when the progress dialog is cancelled or the activity is destroyed.
     */
    TrackInfoTask infoTask;
    /**
     * A live-stream URL that isNewHtml treats as already seen; it is volatile because it can be
     * read from tasks off the main thread.
     */
    volatile String lastBadHtml;

    private int displayRotation = -1;
    /**
     * Track index from the "AutoPlayTrack" launch extra; it is read only on a fresh launch and
     * reset to -1 once used, so a rotation never plays it twice.
     */
    private int autoPlayTrackIndex = -1;
    /**
     * Last status or error message shown in the track title view; it is kept so that onCreate can
     * show it again after recreation.
     */
    private String statusText;
    /**
     * Receives the first argument of applyColors whenever that argument is not -1.
     */
    private int savedIndex;

    // Context menu groups
    private static final int MENU_GROUP_RINGTONE = 1;
    private static final int MENU_GROUP_NOTIFICATION = 2;
    private static final int MENU_GROUP_ALARM = 3;
    private static final int MENU_GROUP_SHARE = 4;
    private static final int MENU_GROUP_INFORMATION = 6;
    /**
     * The group id tells onContextItemSelected which action was picked, and the item id carries
     * the track index, so one menu can hold an action for several rows without clashing.
     */
    private static final int MENU_GROUP_DOWNLOAD_AND_PLAY = 11;
    private static final int MENU_GROUP_DOWNLOAD = 12;
    private static final int MENU_GROUP_CANCEL_DOWNLOAD = 13;
    private static final int MENU_GROUP_STREAM = 14;
    private static final int MENU_GROUP_PLAY = 15;
    private static final int MENU_GROUP_PAUSE = 16;
    private static final int MENU_GROUP_STOP = 17;
    private static final int MENU_GROUP_REWIND = 18;
    private static final int MENU_GROUP_DELETE = 19;

    @Override
    protected boolean isHomeActivity()
    {
        return false;
    }

    @Override
    public String[] getActivityClasses()
    {
        // The list of sibling activity classes comes from a string array resource, not from code.
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected String getActivityType()
    {
        return "Podcast";
    }

    @Override
    protected String getActivityTitle()
    {
        return getString(R.string.Podcast_1604924561_14d731bb0c_activity_title);
    }

    @Override
    protected boolean isAdEnabled()
    {
        // The ad decision is handed to the shared static helper with the key "none".
        return adHelper.isEnabled(this, "none");
    }

    @Override
    public void loadAds()
    {
        // The base class loads its ads first, then a banner goes into this layout's
        // contentAdLayout container.
        super.loadAds();
        AdLoader.loadBanner(this, (LinearLayout)findViewById(R.id.contentAdLayout));
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
        // The jump-to-current-track item is shown only when the service holds this same playlist
        // and the playlist has a current index. For example, if the service plays another podcast,
        // or this list's index is -1, the item is hidden.
        MenuItem item = menu.findItem(R.id.goto_current_track);
        if (item != null)
        {
            boolean visible = false;
            if (playlist != null && audioService != null)
            {
                boolean playingPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
                int currentIndex = playlist.getCurrentIndex();
                if (playingPlaylist && currentIndex != -1)
                {
                    visible = true;
                }
            }
            item.setVisible(visible);
        }
        // The base class still prepares its own items after this visibility change.
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        MenuInflater inflater = this.getMenuInflater();
        // The menu is inflated before the share and refresh items are kept or removed, because
        // both are looked up in the inflated menu.
        inflater.inflate(R.menu.podcast_list_options_menu, menu);
        
        // When sharing is visible the share item is always forced into the action bar with the
        // share icon; otherwise it is removed from the menu.
        if (this.shareMenuVisible)
        {
            MenuItem shareMenuItem = menu.findItem(R.id.share);
            if (shareMenuItem != null)
            {
                shareMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            }
            
            if (shareMenuItem != null)
            {
                shareMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                shareMenuItem.setIcon(R.drawable.ic_share_black_24dp);
            }
        }
        else
        {
            menu.removeItem(R.id.share);
        }
        
        // refreshMenuItem is kept only while a refresh action is wanted. If startRefreshing ran
        // before the menu existed, refreshing is still true, and the progress is started now that
        // the item can be expanded.
        if (this.needRefreshAction)
        {
            this.refreshMenuItem = menu.findItem(R.id.refresh);
            if (this.refreshing)
            {
                this.startRefreshing();
            }
        }
        else
        {
            // Clearing the field keeps startRefreshing and stopRefreshing from touching an item
            // that was removed from the menu.
            this.refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }
        // The base class adds its own items using the same inflater.
        return super.createOptionsMenu(inflater, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        boolean handled = false;
        Intent i;

        switch (item.getItemId())
        {
            case R.id.preferences:
                i = new Intent(this, PodcastPreferences.class);
                startActivity(i);
                handled = true;
                break;

            case R.id.stop:
                if (audioService != null)
                {
                    // Stop is sent as a service command through startService rather than a direct
                    // method call, using the action name the service reports.
                    i = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(i);
                }
                handled = true;
                break;

            case R.id.goto_current_track:
                // Check to make sure that we still have a reasonable idea of what the current track is
                boolean gotCurrentTrack = false;                
                int currentTrack = 0;
                if (playlist != null && audioService != null)
                {
                    gotCurrentTrack = playlist.isSamePlaylist(audioService.getPlaylist());
                    if (gotCurrentTrack)
                    {
                        currentTrack = playlist.getCurrentIndex();
                        gotCurrentTrack = currentTrack != -1;
                    }
                }
                
                if (gotCurrentTrack)
                {
                    Intent episodeIntent = new Intent(this, Podcast_1604924561_14d731bb0c_Episode.class);
                    episodeIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    episodeIntent.putExtra("TRACK_INDEX", currentTrack);
                    // The playlist is published through the playlist manager before the episode
                    // screen starts; the TRACK_INDEX extra is an index into that same playlist.
                    Podcast_1604924561_14d731bb0c_PlaylistManager.setCurrentPlaylist(this.playlist);                    
                    startActivity(episodeIntent);
                }
                else
                {
                    Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                }
                handled = true;
                break;

            case R.id.refresh:
                // The scroll position is saved before expanding, so that restoreListPosition can
                // scroll back when the new playlist arrives.
                this.saveListPosition();
                this.expandPlaylist();
                handled = true;
                break;

            // The repeat items count as handled only when a playlist exists; with none, the base
            // class gets the item.
            case R.id.repeat_mode_off:
                if (playlist != null)
                {
                    setRepeatMode(Playlist.RepeatMode.OFF, null);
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

            case R.id.repeat_mode_all:
                if (playlist != null)
                {
                    setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
                    handled = true;
                }
                break;

            case R.id.share:
                {
                    // The share text is built in three tiers: the service's now-playing text plus
                    // the current item's URI; else a description of this playlist's current item;
                    // else "listening to" plus the activity title. Example: now-playing "Episode
                    // 7" with URI u gives the listening_to text for "Episode 7", a space, then u.
                    String shareText = "";
                    if (audioService != null && audioService.isPrepared())
                    {
                        String listeningTo = audioService.getNowPlayingText();
                        if (listeningTo != null)
                        {
                            // Empty now-playing text, and the placeholder no_track string, are
                            // left out so that only the URI is shared.
                            if (listeningTo.length() > 0 && !listeningTo.equals(getString(R.string.no_track)))
                            {
                                shareText = getString(R.string.listening_to, listeningTo);
                            }
                        }
                        AudioItem item2 = audioService.getCurrentItem();
                        if (item2 != null)
                        {
                            if (shareText.length() > 0)
                            {
                                shareText += " ";
                            }
                            shareText += item2.uri;
                        }
                    }
                    else if (playlist != null && playlist.getCurrentIndex() != -1)
                    {
                        // Used when the service is not prepared, so the track the list has
                        // selected is shared instead of what the service is playing.
                        shareText = describeItem(playlist.getCurrentItem());
                    }

                    // Reached only when neither tier produced text, for example when the service
                    // is prepared but has no now-playing text and no current item.
                    if (shareText.length() == 0)
                    {
                        shareText = getString(R.string.listening_to, ActivityUtils.getActivityTitle(this, this.currentIndex));
                    }

                    i = new Intent(Intent.ACTION_SEND);
                    i.setType("text/plain");
                    i.putExtra(Intent.EXTRA_TEXT, shareText);
                    startActivity(i);
                    handled = true;
                }
                break;
        }

        // Items not handled here fall through to the base class.
        return handled || super.onOptionsItemSelected(item);
    }

    @Override
    public void onSaveInstanceState(Bundle state)
    {
        // The base class saves its state first; the keys below are read back in onCreate, not in
        // onRestoreInstanceState.
        super.onSaveInstanceState(state);

        // Written only when a fetch is under way, so getParcelable returns null on restore when
        // there was none.
        if (pendingItem != null)
        {
            state.putParcelable("GettingTrackInfo", pendingItem);
        }
        state.putString("LastBad7Html", lastBadHtml);
        state.putBoolean("ShowingTrackInfo", showingTrackInfo);
        // The scroll offset is read from the live dialog view only while the dialog is showing;
        // when it is not, no offset is written and onCreate restores 0.
        if (showingTrackInfo && trackInfoView != null)
        {
            View scrollView = trackInfoView.findViewById(R.id.scrollview);
            if (scrollView != null)
            {
                trackInfoScrollY = scrollView.getScrollY();
                state.putInt("TrackInfoScrollY", trackInfoScrollY);
            }
        }
        state.putString("TrackInfoTitle", trackInfoTitle);
        state.putString("TrackInfoAlbum", trackInfoAlbum);
        state.putString("TrackInfoArtist", trackInfoArtist);
        state.putString("TrackInfoYear", trackInfoYear);
        state.putString("TrackInfoShoutcast", trackInfoShoutcast);
        state.putString("TrackInfoDescription", trackInfoDescription);
        // The refreshing flag is saved under this key because a refresh still waiting for its menu
        // item must start once the recreated menu exists.
        state.putBoolean("StartProgressWhenActionReady", refreshing);
        state.putBoolean("NeedRefreshAction", needRefreshAction);
        state.putBoolean("PlaylistIsExpandable", playlistExpandable);
        state.putString("StatusText", statusText);
    }

    @Override
    protected void onRestoreInstanceState(Bundle state)
    {
        super.onRestoreInstanceState(state);
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance()
    {
        // Marks that a configuration change is retaining an instance; onPause clears the mark.
        retainingInstance = true;
        return super.onRetainCustomNonConfigurationInstance();
    }

    @Override
    protected void onRestart()
    {
        super.onRestart();

        // Only expandable playlists are reconsidered on return to the activity: the ad state is
        // reset, a playlist the manager last left EXPANDED is expanded again, and a SAVED one is
        // loaded with a maximum age of 86400000 ms, which is 24 hours. Other statuses change
        // nothing.
        if (playlistExpandable)
        {
            AdLoader.reset();
            PlaylistStatus playlistStatus = Podcast_1604924561_14d731bb0c_PlaylistManager.readStatus(this);
            if (playlistStatus == PlaylistStatus.EXPANDED)
            {
                expandPlaylist();
            }
            else if (playlistStatus == PlaylistStatus.SAVED)
            {
                loadPlaylist(86400000L);
            }
        }
    }

    @Override
    protected void setContentLayout()
    {
        // Every view looked up in this class comes from the audio_main layout.
        this.setContentView(R.layout.audio_main);
    }

    @Override
    public void onCreate(Bundle state)
    {
        super.onCreate(state);

        // The local broadcast manager is needed by onStart to register the receivers, so it must
        // be set before any of them.
        this.localBroadcastManager = LocalBroadcastManager.getInstance(this);
        setActivityTitle(R.string.Podcast_1604924561_14d731bb0c_activity_title);

        this.recyclerView = (RecyclerView)this.findViewById(R.id.recycler);
        // The layout manager is kept in a field because saveListPosition and restoreListPosition
        // use it to read and set the scroll position.
        this.recyclerView.setHasFixedSize(true);
        this.layoutManager = new LinearLayoutManager(this);
        this.recyclerView.setLayoutManager(this.layoutManager);

        // Tracks whether an information fetch was running before recreation; it decides below
        // whether a saved playlist may be up to a day old.
        boolean gettingTrackInfo = false;
        if (state != null)
        {
            showingTrackInfo = state.getBoolean("ShowingTrackInfo");
            lastBadHtml = state.getString("LastBad7Html");
            pendingItem = (AudioItem)state.getParcelable("GettingTrackInfo");
            if (pendingItem != null)
            {
                gettingTrackInfo = true;
            }
            trackInfoTitle = state.getString("TrackInfoTitle");
            trackInfoAlbum = state.getString("TrackInfoAlbum");
            trackInfoArtist = state.getString("TrackInfoArtist");
            trackInfoYear = state.getString("TrackInfoYear");
            trackInfoShoutcast = state.getString("TrackInfoShoutcast");
            trackInfoDescription = state.getString("TrackInfoDescription");
            trackInfoScrollY = state.getInt("TrackInfoScrollY", 0);
            statusText = state.getString("StatusText");
            // A restored status message is shown again at once if the title view exists; onStop
            // dropped the cached view, so it is looked up again.
            if (statusText != null)
            {
                showStatusText(statusText);
            }
        
            refreshing = state.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = state.getBoolean("NeedRefreshAction");
            playlistExpandable = state.getBoolean("PlaylistIsExpandable");
        }

        Intent intent = this.getIntent();
        // The auto-play extra is read only on a fresh launch; on recreation state is non-null and
        // the index keeps its default of -1.
        if ((intent != null) && (state == null))
        {
            autoPlayTrackIndex = intent.getIntExtra("AutoPlayTrack", -1);
        }
        
        autoPlayPending = false;

        // If the playlist manager is already loading or expanding for this activity, no new
        // request is sent; the result arrives later as a broadcast.
        if (!Podcast_1604924561_14d731bb0c_PlaylistManager.isLoadingOrExpanding(this))
        {
            playlistExpandable = Playlist.isExpandable(this, R.array.Podcast_1604924561_14d731bb0c_track_types, R.array.Podcast_1604924561_14d731bb0c_track_files);

            if (playlistExpandable)
            {
                needRefreshAction = true;
                // Try to load preferred playlist and expand in background if it fails
                loadPlaylist(!showingTrackInfo && !gettingTrackInfo ? 86400000L : 0L);
            }
            else
            {
                // Playlists that need no expansion are built right away from the four resource
                // arrays, with the same id, source, modes and episode activity class that
                // expandPlaylist uses.
                Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
                expander.id = "Podcast_1604924561_14d731bb0c/podcast_playlist_168";
                Playlist.PlaylistExpander tracks = expander.addTracks(this, R.array.Podcast_1604924561_14d731bb0c_track_files,
                        R.array.Podcast_1604924561_14d731bb0c_track_titles,
                        R.array.Podcast_1604924561_14d731bb0c_track_descriptions,
                        R.array.Podcast_1604924561_14d731bb0c_track_types);
                tracks.source = Playlist.PlaylistSource.MANUAL;
                tracks.shuffleMode = currentShuffleMode();
                tracks.repeatMode = Playlist.RepeatMode.OFF;
                tracks.activityClassName = "com.mivorio.dev468896.app500418.Podcast_1604924561_14d731bb0c_Episode";
                playlist = tracks.build();
                // On a fresh instance the audio service is not yet bound, so this call only
                // installs the adapter and restores the scroll position; auto-play happens later
                // in onServiceConnected.
                refreshAdapter();
            }
        }
        else
        {
            if (state == null)
            {
                // On a fresh launch while the manager is busy, expandability is computed here so
                // the refresh action still appears; after recreation the restored values are kept.
                playlistExpandable = Playlist.isExpandable(this, R.array.Podcast_1604924561_14d731bb0c_track_types, R.array.Podcast_1604924561_14d731bb0c_track_files);
                needRefreshAction = playlistExpandable;
            }

            if (Podcast_1604924561_14d731bb0c_PlaylistManager.isExpanding(this))
            {
                // The menu does not exist yet in onCreate, so this only records refreshing = true;
                // onCreateOptionsMenu then shows the progress.
                startRefreshing();
            }
        }

        // Hardware audio buttons should control music
        this.setVolumeControlStream(AudioManager.STREAM_MUSIC);

        AdLoader.loadBanner(this, (LinearLayout)findViewById(R.id.contentAdLayout));

        // The rotation is read from the default display; it stays -1 if no display is returned.
        WindowManager wm = (WindowManager)this.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        if (display != null)
        {
            displayRotation = display.getRotation();
        }
    }

    @Override
    public void onStart()
    {
        super.onStart();

        // The player type is read from preferences on every start, so a change made in
        // PodcastPreferences applies when the user returns.
        playerType = PodcastPreferences.getPlayerType(this);

        // The audio service is bound with a START action and player type 2, and BIND_AUTO_CREATE
        // creates it if needed; the result arrives in audioConnection.
        if (!serviceBound && !serviceBindRequested)
        {
            serviceBindRequested = true;
            Intent bindIntent = new Intent("com.mivorio.dev468896.app500418.audio.action.START", null, this, AudioService.class);
            bindIntent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
            bindService(bindIntent, audioConnection, Context.BIND_AUTO_CREATE);
        }

        // The cache service is both started and bound; as a started service it keeps running after
        // onStop unbinds it. BIND_IMPORTANT raises its priority while bound.
        if (!cacheBound && !cacheBindRequested)
        {
            cacheBindRequested = true;
            Intent bindIntent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.START", null, this.getApplicationContext(), AudioCacheService.class);
            this.startService(bindIntent);
            bindService(bindIntent, cacheConnection, Context.BIND_AUTO_CREATE | Context.BIND_IMPORTANT);
        }
        else if (cacheBound && audioCacheService != null)
        {
            // These file names must stay in step with the ones AudioCacheServiceReceiver accepts
            // on LOADED.
            audioCacheService.mergeAndDelete("audio_cache.dat");
            audioCacheService.setCurrentFile("Podcast_1604924561_14d731bb0c_cache.dat");
        }

        // Each receiver is created and registered only while its field is null, and onStop
        // unregisters and nulls it, so a start never registers one twice. All four use the local
        // broadcast manager, so only broadcasts sent in this app through it are seen.
        if (cacheReceiver == null)
        {
            // The cache receiver covers seven actions, each with the default category.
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
                localBroadcastManager.registerReceiver(cacheReceiver, filter);
            }
        }

        if (audioServiceReceiver == null)
        {
            // NOW_PLAYING_TEXT_CHANGED and TRACK_CHANGED are part of this filter, but no branch in
            // AudioServiceReceiver matches them, so they are ignored there.
            IntentFilter filter = new IntentFilter("com.mivorio.dev468896.app500418.broadcast.STATE_CHANGED");
            filter.addAction("com.mivorio.dev468896.app500418.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.mivorio.dev468896.app500418.broadcast.POSITION_CHANGED");
            filter.addAction("com.mivorio.dev468896.app500418.broadcast.TRACK_CHANGED");
            filter.addAction("com.mivorio.dev468896.app500418.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new AudioServiceReceiver();
            if (audioServiceReceiver != null)
            {
                localBroadcastManager.registerReceiver(audioServiceReceiver, filter);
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
                localBroadcastManager.registerReceiver(ringtoneReceiver, filter);
            }
        }

        if (playlistReceiver == null)
        {
            // PLAYLIST_SAVED is registered too, but PlaylistManagerReceiver has no branch for it.
            IntentFilter filter = new IntentFilter("com.mivorio.dev468896.app500418.Podcast_1604924561_14d731bb0c.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.mivorio.dev468896.app500418.Podcast_1604924561_14d731bb0c.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.mivorio.dev468896.app500418.Podcast_1604924561_14d731bb0c.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.mivorio.dev468896.app500418.Podcast_1604924561_14d731bb0c.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.mivorio.dev468896.app500418.Podcast_1604924561_14d731bb0c.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistReceiver = new PlaylistManagerReceiver();
            if (playlistReceiver != null)
            {
                localBroadcastManager.registerReceiver(playlistReceiver, filter);
            }
        }
    }

    @Override
    public void onBackPressed()
    {
        // Back is handled entirely by the base class.
        super.onBackPressed();
    }

    @Override
    protected void onUserLeaveHint()
    {
    }

    @Override
    public void onResume()
    {
        super.onResume();
    }

    @Override
    public void onPause()
    {
        // The list position, playback state and current track are written on every pause, so they
        // are stored before the activity can be stopped or killed.
        super.onPause();

        saveListPosition();
        retainingInstance = false;
    }

    @Override
    public void onStop()
    {
        super.onStop();

        // The playlist is saved only for expandable playlists and only while the manager is not
        // loading or expanding.
        if (playlistExpandable && !Podcast_1604924561_14d731bb0c_PlaylistManager.isLoadingOrExpanding(this))
        {
            savePlaylist();
        }

        // The sync task is cancelled with interruption allowed; its onPostExecute checks
        // isCancelled, so it will not redraw the list after this.
        if (cacheSyncTask != null)
        {
            cacheSyncTask.cancel(true);
            cacheSyncTask = null;
        }

        // After unbinding, the requested flag is cleared too, so the next onStart binds again.
        if (serviceBound)
        {
            unbindService(audioConnection);
            serviceBound = false;
            serviceBindRequested = false;
        }

        // The adapter drops its cache before the cache service is released and unbound, so rows do
        // not keep reading from it.
        RecyclerView.Adapter a = recyclerView.getAdapter();
        if (a != null)
        {
            ((PlaylistAdapter2)a).setCache((CacheSnapshot)null);
        }

        // Released before the cacheBound check, so it runs even when the bind never completed;
        // audioCacheService is nulled only when it was bound.
        AudioCacheService.release(this, audioCacheService);
        if (cacheBound)
        {
            unbindService(cacheConnection);
            cacheBound = false;
            cacheBindRequested = false;
            audioCacheService = null;
        }

        // All four receivers are unregistered and nulled, which lets onStart register fresh ones.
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

        // The cached views are dropped so they are found again the next time they are needed.
        trackTitleView = null;
        progressBar = null;

        // Collapses the refresh progress and clears the pending flag, so a restart does not show
        // progress for a request that is no longer tracked here.
        stopRefreshing();
    }

    @Override
    public void onDestroy()
    {
        // A running information fetch is cancelled, and pendingItem is cleared so nothing later
        // treats it as under way.
        if (infoTask != null)
        {
            infoTask.cancel(true);
            infoTask = null;
        }
        pendingItem = null;

        audioService = null;
        super.onDestroy();
    }

    /**
     * Handles the transport buttons; each button does nothing when the audio service is not bound,
     * except prev and next, which can move the local list cursor instead.
     */
    @Override
    public void onClick(View view)
    {
        if (view != null)
        {
            int id = view.getId();
            if (id == R.id.play)
            {
                // Play hands this playlist to the service and starts it at the playlist's current
                // index. The index is 0 only when the playlist is null; otherwise it is whatever
                // getCurrentIndex returns, including -1.
                if (audioService != null)
                {
                    audioService.setPlaylist(playlist);
                    audioService.playerType = 2;
                    Intent playIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                    int currentTrackIndex = 0;
                    if (playlist != null)
                    {
                        currentTrackIndex = playlist.getCurrentIndex();
                    }
                    playIntent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", currentTrackIndex);
                    playIntent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
                    startService(playIntent);
                }
            }
            else if (id == R.id.pause)
            {
                if (audioService != null)
                {
                    Intent pauseIntent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                    startService(pauseIntent);
                }
            }
            else if (id == R.id.stop)
            {
                if (audioService != null)
                {
                    Intent stopIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(stopIntent);
                }
            }
            else if (id == R.id.prev)
            {
                // When the service plays this playlist the service moves to the previous track;
                // otherwise only the local cursor moves and the rows are redrawn to show the new
                // selection.
                if (isPlayingPlaylist())
                {
                    Intent prevIntent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
                    startService(prevIntent);
                }
                else if (playlist != null)
                {
                    playlist.previous();
                    RecyclerView.Adapter a = recyclerView.getAdapter();
                    if (a != null)
                    {
                        a.notifyDataSetChanged();
                    }
                }
                else
                {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            }
            else if (id == R.id.next)
            {
                // Next mirrors prev, with the local advance marked as MANUAL.
                if (isPlayingPlaylist())
                {
                    Intent nextIntent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
                    startService(nextIntent);
                }
                else if (playlist != null)
                {
                    playlist.next(Playlist.AdvanceReason.MANUAL);
                    RecyclerView.Adapter a = recyclerView.getAdapter();
                    if (a != null)
                    {
                        a.notifyDataSetChanged();
                    }
                }
                else
                {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            }
            else if (id == R.id.indicator_shuffle)
            {
                // Shuffle mode stays sequential; the indicator has no effect
            }
            else if (id == R.id.indicator_repeat)
            {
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
                }
            }
        }
    }

    /**
     * Installs or updates the adapter, restores the scroll position, and then handles a pending
     * auto-play. It is called after any playlist replacement and needs recyclerView to exist.
     */
    private void refreshAdapter()
    {
        if (recyclerView == null)
        {
            return;
        }

        if (recyclerView.getAdapter() == null)
        {
            // The first call creates the adapter with this activity as both listeners, the current
            // playlist, the cache service (which may still be null) and this screen's row layout.
            recyclerView.setAdapter(new PlaylistAdapter2(this, this, this, playlist, audioCacheService, R.layout.podcast_list_row_podcast_1604924561_14d731bb0c));
        }
        else
        {
            PlaylistAdapter2 a = (PlaylistAdapter2)recyclerView.getAdapter();
            if (a != null)
            {
                // Later calls swap in the new playlist; the cache is handed over only when bound,
                // so a null service does not replace one the adapter already has.
                a.setPlaylist(playlist);
                if (audioCacheService != null)
                {
                    a.setCache(audioCacheService);
                }
            }
        }

        // The scroll position is restored on every call, including playlist replacements from a
        // refresh.
        restoreListPosition();

        // Auto-play needs both a playlist and the service; without them the pending request is
        // left for onServiceConnected.
        if (playlist == null || audioService == null)
        {
            return;
        }

        // An explicit auto-play index plays only when the service is stopped, or paused on another
        // playlist; it is cleared either way, so it fires at most once. Example: index 3 while the
        // service is paused on this same list leaves playback alone and resets the index to -1.
        if (autoPlayTrackIndex >= 0)
        {
            boolean isPlayingList = playlist.isSamePlaylist(audioService.getPlaylist());

            if (audioService.isStopped() || (audioService.isPaused() && !isPlayingList))
            {
                playTrack(autoPlayTrackIndex);
            }
            autoPlayTrackIndex = -1;
        }
        else
        {
            // Without an explicit index, track 0 plays only if autoPlayPending was set, under the
            // same stopped-or-paused-elsewhere rule.
            if (!autoPlayPending)
            {
                return;
            }
            boolean isPlayingList = playlist.isSamePlaylist(audioService.getPlaylist());
            if (audioService.isStopped() || (audioService.isPaused() && !isPlayingList))
            {
                playTrack(0);
            }
        }
        autoPlayPending = false;
    }

    /**
     * Builds the share text for one item and always wraps it in the listening_to string. With a
     * title, the result is the title, then artist, album and date in parentheses where present,
     * then a space and the URI; without a title it is the URI alone.
     */
    private String describeItem(AudioItem item)
    {
        String description = "";
        if (item != null)
        {
            String title = item.title;
            if (title != null && title.length() > 0)
            {
                String artist = item.artist;
                String album = item.album;
                String date = item.date;

                boolean haveArtist = artist != null && !artist.isEmpty();
                boolean haveAlbum = album != null && !album.isEmpty();
                boolean haveDate = date != null && !date.isEmpty();

                description = title;
                // Example: title "Ep 1", no artist, album "B", date "d" gives "Ep 1 (B, <d
                // formatted>) " followed by the URI. With none of the three present there are no
                // parentheses, only "Ep 1 " and the URI.
                if (haveArtist || haveAlbum || haveDate)
                {
                    description += " (";

                    if (haveArtist)
                    {
                        description += artist;
                        if (haveAlbum)
                        {
                            description += ", " + album;
                        }
                        if (haveDate)
                        {
                            // The date string goes through DateParser and is shown as an
                            // abbreviated date only, with no time, using the device's locale
                            // settings.
                            Date d = DateParser.parse(date);
                            description += ", " + DateUtils.formatDateTime(this, d.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                        }
                    }
                    else if (haveAlbum)
                    {
                        description += album;
                        if (haveDate)
                        {
                            Date d = DateParser.parse(date);
                            description += ", " + DateUtils.formatDateTime(this, d.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                        }
                    }
                    else if (haveDate)
                    {
                        Date d = DateParser.parse(date);
                        description += DateUtils.formatDateTime(this, d.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                    }

                    description += ")";
                }

                if (description.length() > 0)
                {
                    description += " ";
                }

                description += item.uri;
            }
            else
            {
                // A titleless item with an empty or null URI leaves the description empty, so the
                // result is the listening_to text with nothing filled in.
                String url = item.uri;
                if (url != null && url.length() > 0)
                {
                    description = item.uri;
                }
            }
        }
        return getString(R.string.listening_to, description);
    }

    /**
     * Asks the playlist manager to rebuild the playlist from the resource arrays, then shows
     * progress. The result is not returned here; it arrives as a PLAYLIST_EXPANDED or ERROR
     * broadcast.
     */
    private void expandPlaylist()
    {
        Intent intent = new Intent("com.mivorio.dev468896.app500418.Podcast_1604924561_14d731bb0c.PlaylistManager.action.EXPAND", null, this.getApplicationContext(), Podcast_1604924561_14d731bb0c_PlaylistManager.class);
        // An empty skeleton playlist carrying the id, source, modes and episode class is published
        // first; the EXPAND intent carries only resource ids and a file name.
        Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
        expander.id = "Podcast_1604924561_14d731bb0c/podcast_playlist_168";
        expander.source = Playlist.PlaylistSource.MANUAL;
        expander.shuffleMode = currentShuffleMode();
        expander.repeatMode = Playlist.RepeatMode.OFF;
        expander.activityClassName = "com.mivorio.dev468896.app500418.Podcast_1604924561_14d731bb0c_Episode";
        Podcast_1604924561_14d731bb0c_PlaylistManager.setCurrentPlaylist(expander.build());
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILES_RES_ID", R.array.Podcast_1604924561_14d731bb0c_track_files);
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.TITLES_RES_ID", R.array.Podcast_1604924561_14d731bb0c_track_titles);
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Podcast_1604924561_14d731bb0c_track_descriptions);
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Podcast_1604924561_14d731bb0c_track_types);
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME", "Podcast_1604924561_14d731bb0c_playlist.json");
        // Asks the manager to save after expanding, which is why the PLAYLIST_EXPANDED handler
        // does not call savePlaylist itself.
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
        startService(intent);

        // Shows progress at once if the menu exists, or records it for onCreateOptionsMenu.
        startRefreshing();
    }

    private void savePlaylist()
    {
        // The SAVE intent carries only the file name; the playlist itself is handed over through
        // setCurrentPlaylist just before the service is started.
        Intent intent = new Intent("com.mivorio.dev468896.app500418.Podcast_1604924561_14d731bb0c.PlaylistManager.action.SAVE", null, this, Podcast_1604924561_14d731bb0c_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME", "Podcast_1604924561_14d731bb0c_playlist.json");
        Podcast_1604924561_14d731bb0c_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }

    /**
     * Asks the manager to load the saved playlist file if it is no older than the given number of
     * milliseconds; the outcome arrives as PLAYLIST_LOADED or PLAYLIST_NOT_LOADED, and the latter
     * triggers an expansion.
     */
    private void loadPlaylist(long maxAgeMillisecs)
    {
        Intent intent = new Intent("com.mivorio.dev468896.app500418.Podcast_1604924561_14d731bb0c.PlaylistManager.action.LOAD", null, this, Podcast_1604924561_14d731bb0c_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME", "Podcast_1604924561_14d731bb0c_playlist.json");
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillisecs);
        startService(intent);
    }

    private void stopRefreshing()
    {
        // The refresh item's action view serves as the progress indicator; collapsing it ends the
        // progress, and the pending flag is cleared whether or not the item exists.
        if (refreshMenuItem != null)
        {
            MenuItemCompat.collapseActionView(refreshMenuItem);
        }
        refreshing = false;
    }

    private void startRefreshing()
    {
        // Without the menu item yet, remember to start the progress once it exists
        if (refreshMenuItem != null)
        {
            // Once the action view is expanded the request has been met, so the pending flag is
            // cleared.
            MenuItemCompat.expandActionView(refreshMenuItem);
            refreshing = false;
        }
        else
        {
            refreshing = true;
        }
    }

    /**
     * Plays one track through the service, resuming from the position stored in the cache. The
     * item comes from the adapter, so nothing plays if there is no adapter, the adapter has no
     * item at that index, or the service is not bound.
     */
    private void playTrack(int trackIndex)
    {
        if (playlist != null)
        {
            // The local cursor moves even when playback cannot start.
            playlist.setCurrentIndex(trackIndex);
        }

        AudioItem item = null;

        PlaylistAdapter2 a = (PlaylistAdapter2)recyclerView.getAdapter();
        if (a != null)
        {
            item = a.getItem(trackIndex);
        }

        if (item != null && audioService != null)
        {
            audioService.setPlaylist(playlist);
            audioService.playerType = 2;
            // Auto-play is switched on before the PLAY command is sent.
            audioService.setAutoPlay(true);
            Intent playIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            playIntent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", trackIndex);

            // Resume from the position stored in the cache
            if (audioCacheService != null)
            {
                // A cached position of 0 or more is sent as SEEK_TO; a negative value sends none.
                // Example: a stored 90000 resumes 90 seconds in.
                int seek = audioCacheService.getPosition(item.uri);
                if (seek >= 0)
                {
                    playIntent.putExtra("com.mivorio.dev468896.app500418.extra.SEEK_TO", seek);
                }
            }

            startService(playIntent);

            // The title view is looked up again the next time a status is shown.
            trackTitleView = null;

            // Binding here reuses the play intent and the same connection, so onServiceConnected
            // runs again once the service is up.
            if (!serviceBound)
            {
                serviceBindRequested = true;
                bindService(playIntent, audioConnection, Context.BIND_AUTO_CREATE);
            }
        }
    }

    /**
     * True only when the service is bound and holds the same playlist as this screen, as decided
     * by isSamePlaylist; most service-facing branches use it.
     */
    private boolean isPlayingPlaylist()
    {
        return (audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()));
    }

    private void showTrackInfo(final AudioItem item, final DownloadResult result)
    {
        // The task fields are cleared at once, on whatever thread delivered the result, while the
        // dialog work is posted to the main thread through the handler.
        infoTask = null;
        pendingItem = null;

        if (handler != null)
        {
            handler.post(new Runnable()
            {
                public void run()
                {
                    removeDialog(DIALOG_GETTING_TRACK_INFO);

                    trackInfoShoutcast = "";
                    String lineSeparator = System.getProperty("line.separator");
                    // Stream statistics are shown only for a real result. A non-empty song title
                    // is added under the item title after two line breaks, and five statistic
                    // lines follow: status, listener counts, peak, maximum and bitrate.
                    if (result != null && result != DownloadResult.empty())
                    {
                        String shoutcast = result.getSongTitle();
                        if (shoutcast.length() > 0)
                        {
                            trackInfoTitle = item.title + lineSeparator + lineSeparator + shoutcast;
                        }
                        else
                        {
                            trackInfoTitle = item.title;
                        }
                        trackInfoShoutcast = getString(result.online != 0 ? R.string.metadata_status_online : R.string.metadata_status_offline) + lineSeparator +
                            getString(R.string.metadata_current_listeners, result.currentListeners, result.uniqueListeners) + lineSeparator +
                            getString(R.string.metadata_peak_listeners, result.peakListeners) + lineSeparator +
                            getString(R.string.metadata_max_listeners, result.maxListeners) + lineSeparator +
                            getString(R.string.metadata_bitrate, result.bitrate);
                    }
                    else
                    {
                        trackInfoTitle = item.title;
                    }

                    // Artist, album and year are cleared, so onPrepareDialog hides those sections
                    // for every item shown through this method.
                    trackInfoArtist = "";
                    trackInfoAlbum = "";
                    trackInfoYear = "";

                    trackInfoDescription = item.description;
                    trackInfoScrollY = 0;

                    // The flag is set before showDialog, because onPrepareDialog fills the views
                    // only while it is true.
                    showingTrackInfo = true;
                    showDialog(DIALOG_TRACK_INFO);

                    isNewHtml(item.uri);
                }
            });
        }
    }    

    // Carries the service's current track and state over to a newly loaded playlist
    private void syncWithServicePlaylist(Playlist newPlaylist)
    {
        if (audioService != null && newPlaylist != null)
        {
            Playlist current = audioService.getPlaylist();
            if (current != null)
            {
                // The index repair below runs only when the service's playlist no longer matches
                // the old local playlist. If the service plays a different list altogether, the
                // method returns and leaves the service untouched.
                Playlist.prepare();
                if (!current.matches(playlist))
                {
                    if (!current.isSamePlaylist(newPlaylist))
                    {
                        return;
                    }
                    // The service's index is kept if the new list has the same item there;
                    // otherwise the current item is searched for, first as an item and then by
                    // URI. Example: the service is at index 4, but in the new list that item sits
                    // at 5; indexOf returns 5.
                    int index = current.getCurrentIndex();
                    if (index == -1 || !AudioItem.areSame(newPlaylist.getItem(index), audioService.getCurrentItem()))
                    {
                        AudioItem item = audioService.getCurrentItem();
                        if (item != null)
                        {
                            index = newPlaylist.indexOf(item);
                            if (index == -1)
                            {
                                index = newPlaylist.indexOfUri(item.uri);
                            }
                        }
                        else
                        {
                            index = -1;
                        }
                    }
                    // An index of -1, or one out of range, leaves the new playlist's cursor where
                    // it was.
                    if (newPlaylist.isValidIndex(index))
                    {
                        newPlaylist.setCurrentIndex(index);
                    }
                }
                // The playback state is copied whenever the service has a playlist, and the
                // service is then given the new playlist, whether or not the index changed.
                newPlaylist.state = audioService.getState();
            }
            audioService.setPlaylist(newPlaylist);
            audioService.playerType = 2;
        }
    }

    /**
     * A null or empty file name counts as missing without touching the disk; otherwise the path
     * comes from the cache service and is tested with File.exists.
     */
    private boolean cacheFileExists(AudioCacheService cache, String fileName)
    {
        return cache != null && fileName != null && fileName.length() > 0
                && new File(cache.getFilePath(fileName)).exists();
    }

    /**
     * Second step of setting a sound: makes sure external storage can be written and then calls
     * setRingtone. The type doubles as the permission request code, so onRequestPermissionsResult
     * can tell which sound was asked for.
     */
    private void requestRingtonePermission(int type, int trackIndex)
    {
        pendingRequestCode = type;
        pendingTrackIndex = trackIndex;
        int permissionCheck = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (permissionCheck != PackageManager.PERMISSION_GRANTED)
        {
            // When Android says a rationale should be shown, the request is made only after the
            // user presses OK; Cancel, any other button, or dismissing the dialog clears the
            // pending request.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE))
            {
                showConfirmDialog(getString(R.string.file_save_permission_request), new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int resultId)
                    {
                        switch (resultId)
                        {
                            case DialogInterface.BUTTON_POSITIVE:
                                ActivityCompat.requestPermissions(Podcast_1604924561_14d731bb0c.this, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, pendingRequestCode);
                                break;

                            case DialogInterface.BUTTON_NEGATIVE:
                            default:
                                pendingRequestCode = -1;
                                pendingTrackIndex = -1;
                                break;
                        }
                    }
                },
                new DialogInterface.OnCancelListener()
                {
                    @Override
                    public void onCancel(DialogInterface dialogInterface)
                    {
                        pendingRequestCode = -1;
                        pendingTrackIndex = -1;
                    }
                });
            } 
            else
            {
                ActivityCompat.requestPermissions(this, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, pendingRequestCode);
            }
        }
        else
        {
            // With the permission already granted, the sound is set at once and the pending values
            // are cleared, since no callback will follow.
            switch (type)
            {
                case PERMISSION_REQUEST_RINGTONE:
                    setRingtone(trackIndex, RingtoneManager.TYPE_RINGTONE);
                    break;

                case PERMISSION_REQUEST_NOTIFICATION:
                    setRingtone(trackIndex, RingtoneManager.TYPE_NOTIFICATION);
                    break;

                case PERMISSION_REQUEST_ALARM:
                    setRingtone(trackIndex, RingtoneManager.TYPE_ALARM);
                    break;
            }
            pendingRequestCode = -1;
            pendingTrackIndex = -1;
        }
    }

    /**
     * Request codes 1 to 3 match the ringtone, notification and alarm types handled in
     * onRequestPermissionsResult; 50 identifies the system write-settings screen in
     * onActivityResult and must differ from those three.
     */
    private static final int PERMISSION_REQUEST_RINGTONE = 1;

    private static final int PERMISSION_REQUEST_NOTIFICATION = 2;

    private static final int PERMISSION_REQUEST_ALARM = 3;

    private static final int WRITE_SETTINGS_REQUEST_CODE = 50;

    /**
     * First step of setting a sound when system settings cannot be written: explains why, then
     * opens the system screen for this package, and the result comes back through onActivityResult
     * with code 50.
     */
    private void requestWriteSettingsPermission(int type, int trackIndex)
    {
        pendingRequestCode = type;
        pendingTrackIndex = trackIndex;

        showConfirmDialog(getString(R.string.write_settings_permission_request), new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialogInterface, int resultId)
            {
                switch (resultId)
                {
                    case DialogInterface.BUTTON_POSITIVE:
                        Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                        intent.setData(Uri.parse("package:com.mivorio.dev468896.app500418"));
                        startActivityForResult(intent, WRITE_SETTINGS_REQUEST_CODE);
                        break;

                    case DialogInterface.BUTTON_NEGATIVE:
                    default:
                        pendingRequestCode = -1;
                        pendingTrackIndex = -1;
                        break;
                }
            }
        }, new DialogInterface.OnCancelListener()
        {
            @Override
            public void onCancel(DialogInterface dialogInterface)
            {
                pendingRequestCode = -1;
                pendingTrackIndex = -1;
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Back from the settings screen, the storage permission step continues only if writing is
        // now allowed and a request is still pending; otherwise the request is dropped.
        if (requestCode == WRITE_SETTINGS_REQUEST_CODE)
        {
            if (canWriteSettings())
            {
                if (pendingRequestCode != -1 && pendingTrackIndex != -1)
                {
                    requestRingtonePermission(pendingRequestCode, pendingTrackIndex);
                }
            }
            else
            {
                pendingRequestCode = -1;
                pendingTrackIndex = -1;
            }
        }
        // The base class always gets the result too, including code 50.
        super.onActivityResult(requestCode, resultCode, data);
    }    

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        // Dispatches on the request code set in requestRingtonePermission. A denial, or an empty
        // result array when the request is interrupted, sets nothing.
        switch (requestCode)
        {
            case PERMISSION_REQUEST_RINGTONE:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                {
                    setRingtone(pendingTrackIndex, RingtoneManager.TYPE_RINGTONE);
                }
                break;

            case PERMISSION_REQUEST_NOTIFICATION:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                {
                    setRingtone(pendingTrackIndex, RingtoneManager.TYPE_NOTIFICATION);
                }
                break;

            case PERMISSION_REQUEST_ALARM:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                {
                    setRingtone(pendingTrackIndex, RingtoneManager.TYPE_ALARM);
                }
                break;

            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
        // The pending request is cleared after every result, including codes passed to the base
        // class.
        pendingRequestCode = -1;
        pendingTrackIndex = -1;
    }

    private boolean canWriteSettings()
    {
        boolean settingsAllowed = true;
        // Below API 23 the write-settings permission is granted at install time, so it is treated
        // as allowed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        {
            settingsAllowed = Settings.System.canWrite(this);
        }
        return settingsAllowed;
    }

    private boolean isNonCellularDevice()
    {
        TelephonyManager tm = (TelephonyManager)this.getSystemService(TELEPHONY_SERVICE);
        // True when there is no TelephonyManager, or when the phone type is anything other than 0,
        // which is TelephonyManager.PHONE_TYPE_NONE.
        return tm == null || tm.getPhoneType() != 0;
    }

    /**
     * Checks, in this order, that external storage is mounted, that a playlist exists, that the
     * index is valid, that the item is not a live stream, and that the device check above allows a
     * ringtone; each failure shows its own toast.
     */
    private void setRingtone(int trackIndex, int type)
    {
        if (isExternalStorageMounted())
        {
            if (playlist != null)
            {
                AudioItem item = null;
                if (playlist.isValidIndex(trackIndex))
                {
                    item = playlist.getItem(trackIndex);
                }
                if (item != null)
                {
                    if (!item.type.isLiveStream())
                    {
                        // Notification and alarm sounds skip the device check; only the ringtone
                        // type depends on isNonCellularDevice.
                        if (isNonCellularDevice() || type != RingtoneManager.TYPE_RINGTONE)
                        {
                            // The work is done by SetRingtoneService, which receives the item, the
                            // playlist's asset folder and the RingtoneManager type; its answer
                            // comes back as a local broadcast.
                            Intent intent = new Intent(this, SetRingtoneService.class);
                            intent.putExtra("com.mivorio.dev468896.app500418.SetRingtoneService.AUDIO_ITEM", item);
                            intent.putExtra("com.mivorio.dev468896.app500418.SetRingtoneService.AUDIO_FOLDER", playlist.folder);
                            intent.putExtra("com.mivorio.dev468896.app500418.SetRingtoneService.RINGTONE_TYPE", type);
                            startService(intent);
                        }
                        else
                        {
                            Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                        }
                    }
                    else
                    {
                        Toast.makeText(this, getString(R.string.unable_to_set_live_stream, ringtoneTypeName(type)), Toast.LENGTH_LONG).show();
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
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, ringtoneTypeName(type)), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Registered in onStart for the ringtone service's RINGTONE_SET and ERROR broadcasts.
     */
    public class SetRingtoneReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            // Ringtone results need no handling here
        }
    }

    /**
     * Accepts only the three RingtoneManager types and throws IllegalArgumentException for
     * anything else; in this class it is called only from setRingtone.
     */
    private String ringtoneTypeName(int type)
    {
        switch (type)
        {
            case RingtoneManager.TYPE_RINGTONE:
                return getString(R.string.ringtone);

            case RingtoneManager.TYPE_NOTIFICATION:
                return getString(R.string.notification_sound);

            case RingtoneManager.TYPE_ALARM:
                return getString(R.string.alarm_sound);

            default:
                throw new IllegalArgumentException("Invalid type: " + String.valueOf(type));
        }
    }


    /**
     * Applies service broadcasts to this screen, and ignores every one of them unless the service
     * is playing this playlist.
     */
    public class AudioServiceReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            String action = intent.getAction();
            if (!isPlayingPlaylist())
            {
                return;
            }

            if ("com.mivorio.dev468896.app500418.broadcast.STATE_CHANGED".equals(action))
            {
                // A state change only redraws the rows; the adapter works out each row's look
                // itself.
                RecyclerView.Adapter a = recyclerView.getAdapter();
                if (a != null)
                {
                    a.notifyDataSetChanged();
                }
            }
            else if ("com.mivorio.dev468896.app500418.broadcast.POSITION_CHANGED".equals(action))
            {
                // Position updates are applied only while progressBar is set; the time text view
                // is looked up lazily, and the position in milliseconds is formatted for it.
                if (progressBar != null)
                {
                    int position = intent.getIntExtra("com.mivorio.dev468896.app500418.extra.SEEK_POSITION", 0);
                    progressBar.setProgress(position);

                    if (currentTimeView == null)
                    {
                        currentTimeView = (TextView)findViewById(R.id.time_current);
                    }

                    if (currentTimeView != null)
                    {
                        currentTimeView.setText(FormatUtils.formatMilliseconds(position));
                    }
                }
            }
            else if ("com.mivorio.dev468896.app500418.broadcast.ERROR".equals(action))
            {
                // Service errors replace the track title text, and showStatusText keeps them for
                // recreation.
                String message = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.ERROR_MESSAGE");
                if (message != null)
                {
                    showStatusText(message);
                }
            }
        }
    }

    /**
     * Turns the playlist manager's broadcasts into a new playlist on this screen, a fresh
     * expansion, or an error toast.
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            String action = intent.getAction();
            if ("com.mivorio.dev468896.app500418.Podcast_1604924561_14d731bb0c.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action))
            {
                // Play if we were just playing the playlist
                boolean playIt = false;
                // Whether to hand the new playlist to the service is decided before the local
                // playlist is replaced, so it compares the service against the old list. A service
                // with no playlist counts as a match.
                if (audioService != null && (audioService.getPlaylist() == null || audioService.getPlaylist().isSamePlaylist(playlist)))
                {
                    playIt = true;
                }

                // The loaded playlist's own modes are overwritten: repeat from
                // getRepeatModeDefault, which returns OFF, and shuffle from currentShuffleMode.
                Playlist.RepeatMode repeatMode = getRepeatModeDefault();
                Playlist.ShuffleMode shuffleMode = currentShuffleMode();

                Playlist p = Podcast_1604924561_14d731bb0c_PlaylistManager.getCurrentPlaylist();
                if (p != null)
                {
                    playlist = p;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;
                    // The service's index and state are carried over before the adapter is
                    // refreshed, so the rows show the right current track.
                    syncWithServicePlaylist(playlist);
                    refreshAdapter();
                    // The loaded list is saved again right away, with the modes just applied.
                    savePlaylist();
                    if (playIt)
                    {
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 2;
                    }

                    // The options menu is rebuilt so that the jump-to-current-track item is
                    // checked again against the new playlist.
                    supportInvalidateOptionsMenu();
                }
            }
            else if ("com.mivorio.dev468896.app500418.Podcast_1604924561_14d731bb0c.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action))
            {
                // Expand in background
                expandPlaylist();
            }
            else if ("com.mivorio.dev468896.app500418.Podcast_1604924561_14d731bb0c.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action))
            {
                // Same sequence as a load, except that no save follows, since expansion was
                // requested with SAVE_AFTER_EXPANDING, and the refresh progress is stopped even if
                // the manager returned no playlist.
                boolean playIt = false;
                if (audioService != null && (audioService.getPlaylist() == null || audioService.getPlaylist().isSamePlaylist(playlist)))
                {
                    playIt = true;
                }

                // Exchange the 'current' playlist with the expanded playlist
                Playlist.RepeatMode repeatMode = getRepeatModeDefault();
                Playlist.ShuffleMode shuffleMode = currentShuffleMode();

                Playlist p = Podcast_1604924561_14d731bb0c_PlaylistManager.getCurrentPlaylist();
                if (p != null)
                {
                    playlist = p;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;
                    syncWithServicePlaylist(playlist);
                    refreshAdapter();
                    if (playIt)
                    {
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 2;
                    }
                    supportInvalidateOptionsMenu();
                }
                stopRefreshing();
            }
            else if ("com.mivorio.dev468896.app500418.Podcast_1604924561_14d731bb0c.PlaylistManager.broadcast.ERROR".equals(action))
            {
                // The status string is converted with Enum.valueOf, which throws
                // IllegalArgumentException for a name that is not a PlaylistStatus constant; only
                // ERROR_EXPANDING gets any handling.
                String status = intent.getStringExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.STATUS");
                if (status != null)
                {
                    PlaylistStatus playlistStatus = PlaylistStatus.valueOf(status);
                    switch (playlistStatus)
                    {
                        case ERROR_EXPANDING:
                            stopRefreshing();
                            // The feed could not be had: say so rather than leave the list empty.
                            Toast.makeText(Podcast_1604924561_14d731bb0c.this, R.string.playback_error_no_playlist, Toast.LENGTH_LONG).show();
                            break;
                    }
                }
            }
        }
    }

    /**
     * Keeps the rows in step with the cache service's broadcasts and starts a reconciliation once
     * a cache file has loaded.
     */
    public class AudioCacheServiceReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            String action = intent.getAction();

            if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.STATUS_CHANGE".equals(action))
            {
                // Any status change in the cache redraws all rows, because a row's download state
                // comes from the cache.
                RecyclerView.Adapter a = recyclerView.getAdapter();
                if (a != null)
                {
                    a.notifyDataSetChanged();
                }
            }
            else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.DOWNLOADED".equals(action) || "com.mivorio.dev468896.app500418.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action))
            {
                // The downloaded or already-cached URI is looked up in this playlist, but the
                // index found is not used.
                String fromUri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
                if (fromUri != null && fromUri.length() > 0 && playlist != null)
                {
                    playlist.indexOfUri(fromUri);
                }
            }
            else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.DELETED".equals(action))
            {
                String fromUri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
                if (fromUri != null && fromUri.length() > 0 && playlist != null)
                {
                    // A deletion is reported only when the deleted URI belongs to this playlist;
                    // deletions from other lists pass silently.
                    int index = playlist.indexOfUri(fromUri);
                    if (index != -1)
                    {
                        Toast.makeText(Podcast_1604924561_14d731bb0c.this, R.string.downloaded_file_deleted, Toast.LENGTH_LONG).show();
                    }
                }
            }
            else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.LOADED".equals(action))
            {
                String filename = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FILENAME");
                // These file names must match the ones passed to mergeAndDelete and
                // setCurrentFile. A load of any other file is ignored.
                if (filename != null && (filename.equals("audio_cache.dat") || filename.equals("Podcast_1604924561_14d731bb0c_cache.dat")))
                {
                    // Each accepted load starts a new sync task in the field without cancelling an
                    // earlier one.
                    cacheSyncTask = new CacheSyncTask();
                    if (cacheSyncTask != null)
                    {
                        cacheSyncTask.execute();
                    }

                    RecyclerView.Adapter a = recyclerView.getAdapter();
                    if (a != null)
                    {
                        a.notifyDataSetChanged();
                    }
                }
            }
            else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.ERROR".equals(action))
            {
                String message = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.ERROR_MESSAGE");
                if (message != null && message.length() > 0)
                {
                    // Only non-empty error messages are shown.
                    Toast.makeText(Podcast_1604924561_14d731bb0c.this, message, Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    /**
     * Reconciles cache entries with the files on disk and with the service's playback, off the
     * main thread, and returns whether any entry changed. The cache and service references are
     * copied once at the start; the playlist field is read on each use.
     */
    final class CacheSyncTask extends AsyncTask
    {
        @Override
        protected Object doInBackground(Object[] params)
        {
            final AudioCacheService cache = audioCacheService;
            final AudioService audioService = Podcast_1604924561_14d731bb0c.this.audioService;
            boolean storageMounted = false;
            boolean allowDownloads = false;
            boolean modified = false;

            // Nothing happens without both a playlist and a bound cache, and then the result is
            // false.
            if (playlist != null && cache != null)
            {
                storageMounted = StorageUtils.isStorageAvailable();
                allowDownloads = StorageUtils.isStreamAllowed();

                // With a service bound, the full pass also starts queued downloads and updates
                // play states; without one, only the downloaded flags are reconciled.
                if (audioService != null)
                {
                    boolean playingPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
                    // When the service plays another list, every item is compared against
                    // AudioItem.empty() instead of the service's current item.
                    AudioItem currentItem = playingPlaylist ? audioService.getCurrentItem() : AudioItem.empty();

                    int count = playlist.size();
                    for (int i = 0; i < count; i++)
                    {
                        // Cancellation is checked once per item, so a cancel takes effect at the
                        // next row.
                        if (isCancelled())
                        {
                            break;
                        }

                        AudioItem item = playlist.getItem(i);
                        if (item != null)
                        {
                            String url = item.uri;
                            boolean isCurrentItem = item.isSameAs(currentItem);

                            // Mark deleted files as not downloaded
                            if (cache.contains(url))
                            {
                                // The downloaded flag is trusted only if the file exists on
                                // mounted storage. Example: the flag is true but storage is
                                // unmounted, so the flag is cleared. A DOWNLOADED status without
                                // the flag becomes downloaded if the file is found, and otherwise
                                // falls back to NONE.
                                CacheItem cacheItem = cache.getCacheItem(url);
                                if (cacheItem.downloaded)
                                {
                                    boolean fileFound = storageMounted && cacheFileExists(cache, cacheItem.fileName);
                                    if (!fileFound)
                                    {
                                        cache.setDownloaded(url, false);
                                        modified = true;
                                    }
                                }
                                else
                                {
                                    if (cacheItem.status == CacheItem.CacheStatus.DOWNLOADED)
                                    {
                                        boolean fileFound = storageMounted && cacheFileExists(cache, cacheItem.fileName);
                                        if (fileFound)
                                        {
                                            cache.setDownloaded(url, true);
                                        }
                                        else
                                        {
                                            cache.setStatus(url, CacheItem.CacheStatus.NONE);
                                        }
                                        modified = true;
                                    }
                                }

                                // Start downloads that are pending
                                CacheItem.CacheStatus state = cacheItem.status;
                                // Queued entries start downloading only when StorageUtils allows
                                // streams, and only for remote items that are not live streams.
                                if (allowDownloads && state == CacheItem.CacheStatus.QUEUED)
                                {
                                    if (item.isRemote() && !item.type.isLiveStream())
                                    {
                                        cache.download(item.uri, false);
                                    }
                                }
                                else if (state == CacheItem.CacheStatus.PLAYING || state == CacheItem.CacheStatus.STREAMING)
                                {
                                    // A PLAYING or STREAMING status left on an item that is not
                                    // the service's current one is reset to STOPPED.
                                    if (!playingPlaylist || !isCurrentItem)
                                    {
                                        cache.setStatus(url, CacheItem.CacheStatus.STOPPED);
                                        modified = true;
                                    }
                                }
                            }

                            // The current item's status is set from the service: STREAMING or
                            // PLAYING while playing, PAUSED when paused, and left alone in any
                            // other state.
                            if (playingPlaylist && isCurrentItem)
                            {
                                CacheItem.CacheStatus state = null;
                                if (audioService.isPlaying())
                                {
                                    state = audioService.isStreaming() ? CacheItem.CacheStatus.STREAMING : CacheItem.CacheStatus.PLAYING;
                                }
                                else if (audioService.isPaused())
                                {
                                    state = CacheItem.CacheStatus.PAUSED;
                                }
                                if (state != null)
                                {
                                    cache.setStatus(url, state);
                                    modified = true;
                                }
                            }
                        }
                    }
                }
                else
                {
                    int count = playlist.size();
                    for (int i = 0; i < count; i++)
                    {
                        if (isCancelled())
                        {
                            break;
                        }

                        AudioItem item = playlist.getItem(i);
                        if (item == null)
                        {
                            continue;
                        }

                        String url = item.uri;

                        // Mark deleted files as not downloaded
                        if (cache.contains(url))
                        {
                            CacheItem cacheItem = cache.getCacheItem(url);
                            if (cacheItem.downloaded)
                            {
                                boolean fileFound = storageMounted && cacheFileExists(cache, cacheItem.fileName);
                                if (!fileFound)
                                {
                                    cache.setDownloaded(url, false);
                                    modified = true;
                                }
                            }
                            else
                            {
                                if (cacheItem.status == CacheItem.CacheStatus.DOWNLOADED)
                                {
                                    boolean fileFound = storageMounted && cacheFileExists(cache, cacheItem.fileName);
                                    if (fileFound)
                                    {
                                        cache.setDownloaded(url, true);
                                    }
                                    else
                                    {
                                        cache.setStatus(url, CacheItem.CacheStatus.NONE);
                                    }
                                    modified = true;
                                }
                            }
                        }
                    }
                }
            }

            return modified;
        }

        @Override
        protected void onCancelled()
        {

        }

        @Override
        protected void onPostExecute(Object result)
        {
            // The returned Boolean decides the redraw, and a cancelled task never redraws.
            boolean modified = (Boolean)result;
            if (!isCancelled() && modified)
            {
                if (recyclerView != null)
                {
                    RecyclerView.Adapter a = recyclerView.getAdapter();
                    if (a != null)
                    {
                        a.notifyDataSetChanged();
                    }
                }
            }
        }
    }

    @Override
    protected void applyColors(int flags, int arg2)
    {
        // Only the first argument is used; any value other than -1 is kept in savedIndex, and the
        // second argument is ignored.
        int i = flags;
        if (i != -1)
        {
            savedIndex = i;
        }
    }

    @Override
    public void onItemClick(int trackIndex)
    {
        // Negative indexes, which a row can report when it has no valid position, are ignored.
        if (trackIndex < 0)
        {
            return;
        }

        Intent bindIntent = new Intent(this, Podcast_1604924561_14d731bb0c_Episode.class);
        bindIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        bindIntent.putExtra("TRACK_INDEX", trackIndex);
        // The playlist is published through the playlist manager so the episode screen's
        // TRACK_INDEX refers to this list; CLEAR_TOP reuses an episode screen already on the
        // stack.
        Podcast_1604924561_14d731bb0c_PlaylistManager.setCurrentPlaylist(this.playlist);

        // The launch is not made directly: the intent is wrapped in an IntentLauncher and handed
        // to the interstitial ad loader.
        AdLoader.showInterstitial(this, new IntentLauncher(this, bindIntent));
    }


    /**
     * Both buttons share one listener, which tells them apart by the BUTTON_POSITIVE or
     * BUTTON_NEGATIVE argument; the cancel listener covers back and outside touches.
     */
    private void showConfirmDialog(String message, DialogInterface.OnClickListener buttonClickListener, DialogInterface.OnCancelListener cancelListener)
    {
        new AlertDialog.Builder(this)
            .setMessage(message)
            .setPositiveButton(android.R.string.ok, buttonClickListener)
            .setNegativeButton(android.R.string.cancel, buttonClickListener)
            .setOnCancelListener(cancelListener)
            .create()
            .show();
    }

    /**
     * True for a non-null URL that differs from lastBadHtml. While lastBadHtml is null, any
     * non-null URL counts as new.
     */
    private boolean isNewHtml(String url)
    {
        boolean isNew = false;
        if (url != null && !url.equals(lastBadHtml))
        {
            isNew = true;
        }
        return isNew;
    }    

    /**
     * Ids for the activity's managed dialogs, used with showDialog and removeDialog.
     */
    private static final int DIALOG_GETTING_TRACK_INFO = 3;
    private static final int DIALOG_TRACK_INFO = 2;

    @Override
    protected Dialog onCreateDialog(int id)
    {
        Dialog dialog;
        switch (id)
        {
            case DIALOG_TRACK_INFO:
                // The inflated view is kept in trackInfoView because onPrepareDialog fills it and
                // onSaveInstanceState reads its scroll offset.
                trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
                dialog = new AlertDialog.Builder(this)
                    .setCancelable(true)
                    .setView(trackInfoView)
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int which)
                        {
                            // Both OK and cancel clear showingTrackInfo, so a dismissed dialog is
                            // not filled or scrolled again after recreation.
                            showingTrackInfo = false;
                        }
                    })
                    .setOnCancelListener(new DialogInterface.OnCancelListener()
                    {
                        @Override
                        public void onCancel(DialogInterface dialogInterface)
                        {
                            showingTrackInfo = false;
                        }
                    })
                    .create();
                break;

            case DIALOG_GETTING_TRACK_INFO:
                ProgressDialog progressDialog = new ProgressDialog(this);
                dialog = progressDialog;
                progressDialog.setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                // Cancelling the progress dialog stops a running fetch, forgets the pending item
                // and removes the dialog; with no task running it does nothing.
                progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener()
                {
                    @Override
                    public void onCancel(DialogInterface dialogInterface)
                    {
                        if (infoTask != null)
                        {
                            infoTask.cancel(true);
                            infoTask = null;
                            pendingItem = null;
                            removeDialog(DIALOG_GETTING_TRACK_INFO);
                        }
                    }
                });
                break;

            default:
                dialog = super.onCreateDialog(id);
                break;
        }
        return dialog;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog)
    {
        // Called each time a managed dialog is shown, so the information dialog is refilled from
        // the fields every time and the progress dialog starts a fetch every time.
        super.onPrepareDialog(id, dialog);

        if (id == DIALOG_TRACK_INFO)
        {
            // The views are filled only while the flag is set, so a dialog brought back after OK
            // or cancel is not refilled.
            if (showingTrackInfo && trackInfoView != null)
            {
                TextView titleView = (TextView)trackInfoView.findViewById(R.id.title_text);
                if (titleView != null)
                {
                    // An empty or null title is shown as the track_has_no_title text.
                    titleView.setText(trackInfoTitle != null && trackInfoTitle.length() > 0 ? trackInfoTitle : getString(R.string.track_has_no_title));
                }

                View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
                View artistLine = trackInfoView.findViewById(R.id.artist_line);
                TextView artistText = (TextView)trackInfoView.findViewById(R.id.artist_text);
                // Artist, album, year, stream statistics and description each have a heading, a
                // line and a text view; a section is shown only when its field is non-empty and is
                // set to GONE otherwise, so no empty headings appear.
                if (trackInfoArtist != null && trackInfoArtist.length() > 0)
                {
                    if (artistHeading != null)
                    {
                        artistHeading.setVisibility(View.VISIBLE);
                    }
                    if (artistLine != null)
                    {
                        artistLine.setVisibility(View.VISIBLE);
                    }
                    if (artistText != null)
                    {
                        artistText.setText(trackInfoArtist);
                        artistText.setVisibility(View.VISIBLE);
                    }
                }
                else
                {
                    if (artistHeading != null)
                    {
                        artistHeading.setVisibility(View.GONE);
                    }
                    if (artistLine != null)
                    {
                        artistLine.setVisibility(View.GONE);
                    }
                    if (artistText != null)
                    {
                        artistText.setVisibility(View.GONE);
                    }
                }

                View albumHeading = trackInfoView.findViewById(R.id.album_heading);
                View albumLine = trackInfoView.findViewById(R.id.album_line);
                TextView albumText = (TextView)trackInfoView.findViewById(R.id.album_text);
                if (trackInfoAlbum != null && trackInfoAlbum.length() > 0)
                {
                    if (albumHeading != null)
                    {
                        albumHeading.setVisibility(View.VISIBLE);
                    }
                    if (albumLine != null)
                    {
                        albumLine.setVisibility(View.VISIBLE);
                    }
                    if (albumText != null)
                    {
                        albumText.setText(trackInfoAlbum);
                        albumText.setVisibility(View.VISIBLE);
                    }
                }
                else
                {
                    if (albumHeading != null)
                    {
                        albumHeading.setVisibility(View.GONE);
                    }
                    if (albumLine != null)
                    {
                        albumLine.setVisibility(View.GONE);
                    }
                    if (albumText != null)
                    {
                        albumText.setVisibility(View.GONE);
                    }
                }

                View yearHeading = trackInfoView.findViewById(R.id.year_heading);
                View yearLine = trackInfoView.findViewById(R.id.year_line);
                TextView yearText = (TextView)trackInfoView.findViewById(R.id.year_text);
                if (trackInfoYear != null && trackInfoYear.length() > 0)
                {
                    if (yearHeading != null)
                    {
                        yearHeading.setVisibility(View.VISIBLE);
                    }
                    if (yearLine != null)
                    {
                        yearLine.setVisibility(View.VISIBLE);
                    }
                    if (yearText != null)
                    {
                        yearText.setText(trackInfoYear);
                        yearText.setVisibility(View.VISIBLE);
                    }
                }
                else
                {
                    if (yearHeading != null)
                    {
                        yearHeading.setVisibility(View.GONE);
                    }
                    if (yearLine != null)
                    {
                        yearLine.setVisibility(View.GONE);
                    }
                    if (yearText != null)
                    {
                        yearText.setVisibility(View.GONE);
                    }
                }

                View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
                View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
                TextView shoutcastText = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
                if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0)
                {
                    if (shoutcastHeading != null)
                    {
                        shoutcastHeading.setVisibility(View.VISIBLE);
                    }
                    if (shoutcastLine != null)
                    {
                        shoutcastLine.setVisibility(View.VISIBLE);
                    }
                    if (shoutcastText != null)
                    {
                        shoutcastText.setText(trackInfoShoutcast);
                        shoutcastText.setVisibility(View.VISIBLE);
                    }
                }
                else
                {
                    if (shoutcastHeading != null)
                    {
                        shoutcastHeading.setVisibility(View.GONE);
                    }
                    if (shoutcastLine != null)
                    {
                        shoutcastLine.setVisibility(View.GONE);
                    }
                    if (shoutcastText != null)
                    {
                        shoutcastText.setVisibility(View.GONE);
                    }
                }

                View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
                View descriptionLine = trackInfoView.findViewById(R.id.description_line);
                TextView descriptionText = (TextView)trackInfoView.findViewById(R.id.description_text);
                if (trackInfoDescription != null && trackInfoDescription.length() > 0)
                {
                    if (descriptionHeading != null)
                    {
                        descriptionHeading.setVisibility(View.VISIBLE);
                    }
                    if (descriptionLine != null)
                    {
                        descriptionLine.setVisibility(View.VISIBLE);
                    }
                    if (descriptionText != null)
                    {
                        descriptionText.setText(trackInfoDescription);
                        descriptionText.setVisibility(View.VISIBLE);

                        final ScrollView scrollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
                        if (scrollView != null)
                        {
                            // The scroll is posted so that it runs after the new description text
                            // is laid out; scrolling earlier would have no content height to
                            // scroll to.
                            scrollView.post(new Runnable()
                            {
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
                    {
                        descriptionHeading.setVisibility(View.GONE);
                    }
                    if (descriptionLine != null)
                    {
                        descriptionLine.setVisibility(View.GONE);
                    }
                    if (descriptionText != null)
                    {
                        descriptionText.setVisibility(View.GONE);
                    }
                }
            }
        }
        else if (id == DIALOG_GETTING_TRACK_INFO)
        {
            // Showing the progress dialog starts the fetch for pendingItem; with no item, the
            // dialog is removed on the next main-thread pass.
            AudioItem item = pendingItem;
            if (item != null)
            {
                // A live stream is fetched only when its URL differs from lastBadHtml. Otherwise
                // the dialog is shown with DownloadResult.empty().
                if (item.type.isLiveStream())
                {
                    // Live streams are fetched with a Downloader on their URL. The URL held in
                    // lastBadHtml is not fetched again, and the dialog opens with
                    // DownloadResult.empty().
                    if (isNewHtml(item.uri))
                    {
                        pendingItem = item;
                        Downloader.DownloadListener2 downloadResultListener = new Downloader.DownloadListener2()
                        {
                            public void onDownloadComplete(DownloadResult result)
                            {
                                showTrackInfo(item, result);
                            }
                        };
                        Downloader runner = new Downloader(downloadResultListener);
                        infoTask = runner;
                        runner.execute(item.uri);
                    }
                    else
                    {
                        showTrackInfo(item, DownloadResult.empty());
                    }
                }
                else
                {
                    pendingItem = item;
                    // For non-stream items the listener ignores the loaded TrackInfo and shows an
                    // empty result, so the dialog shows only the title and description.
                    MetadataListener downloadResultListener = new MetadataListener()
                    {
                        public void onMetadataLoaded(TrackInfo info)
                        {
                            pendingItem = item;
                            showTrackInfo(item, DownloadResult.empty());
                        }
                    };
                    if (item.isAsset())
                    {
                        AssetInfoTask runner = new AssetInfoTask(downloadResultListener);
                        infoTask = runner;
                        try
                        {
                            String filename = item.uri;
                            // Asset paths are prefixed with the playlist's folder when it has one.
                            // Example: folder "audio" and URI "a.mp3" open "audio/a.mp3".
                            String folder = playlist != null ? playlist.folder : null;
                            if (folder != null && !"".equals(folder))
                            {
                                filename = folder + "/" + filename;
                            }
                            AssetFileDescriptor afd = getAssets().openFd(filename);
                            runner.execute(afd);
                        }
                        catch (IOException e)
                        {
                            // When the asset cannot be opened, the information dialog is shown
                            // with a reading-failed title instead of leaving the progress dialog
                            // up.
                            e.printStackTrace();
                            infoTask = null;
                            pendingItem = null;

                            if (handler != null)
                            {
                                final AudioItem errorItem = item;
                                handler.post(new Runnable()
                                {
                                    @SuppressWarnings("deprecation")
                                    public void run()
                                    {
                                        String url = errorItem.uri;
                                        String title = errorItem.title;
                                        // Without a title, the last path segment of the URI is
                                        // used. Example: "audio/ep1.mp3" gives "ep1.mp3", and a
                                        // URI with no slash is used whole. The result is joined to
                                        // the status_reading_failed text with ": ", and the
                                        // separator is left out when the title is empty.
                                        if (title == null || title.length() == 0)
                                        {
                                            title = "";
                                            if (url != null && url.length() > 0)
                                            {
                                                int slash = url.lastIndexOf("/");
                                                if (slash != -1)
                                                {
                                                    title = url.substring(slash + 1);
                                                }
                                                else
                                                {
                                                    title = url;
                                                }
                                            }
                                        }

                                        String string = getString(R.string.status_reading_failed);
                                        if (title.length() > 0)
                                        {
                                            string += ": ";
                                        }
                                        String message = string + title;

                                        trackInfoTitle = message;
                                        trackInfoArtist = "";
                                        trackInfoAlbum = "";
                                        trackInfoYear = "";
                                        trackInfoShoutcast = "";
                                        trackInfoDescription = errorItem.description;
                                        trackInfoScrollY = 0;

                                        showingTrackInfo = true;
                                        removeDialog(DIALOG_GETTING_TRACK_INFO);
                                        showDialog(DIALOG_TRACK_INFO);
                                    }
                                });
                            }
                        }
                    }
                    else
                    {
                        MetadataLoadTask runner = new MetadataLoadTask(downloadResultListener);
                        infoTask = runner;
                        runner.execute(item.uri);
                    }
                }
            }
            else
            {
                if (handler != null)
                {
                    handler.post(new Runnable()
                    {
                        public void run()
                        {
                            // Removal is posted so that it runs after the current show completes,
                            // not while the dialog is still being prepared.
                            removeDialog(DIALOG_GETTING_TRACK_INFO);
                        }
                    });
                }
            }
        }
    }

    @Override
    public void onCreateItemContextMenu(ContextMenu contextMenu, int index)
    {
        // An invalid index, or a missing playlist, leaves the menu with no header and no items.
        if (this.playlist == null || !this.playlist.isValidIndex(index))
        {
            return;
        }

        AudioItem item = this.playlist.getItem(index);
        if (item != null)
        {
            contextMenu.setHeaderTitle(item.title);
        }
        else
        {
            contextMenu.setHeaderTitle(R.string.audio_context_menu_title);
        }

        // Playback and download items depend on the cache service
        if (audioCacheService != null)
        {
            // Remote items that are neither local nor cached get download, stream and transport
            // entries according to their cache status; everything else gets play, transport and
            // delete entries.
            if (item != null && item.isRemote() && !item.isLocalFile() && !audioCacheService.isCached(item.uri))
            {
                if (showDownloadActions)
                {
                    boolean available = false;
                    String url = item.uri;
                    if (audioCacheService != null)
                    {
                        CacheItem.CacheStatus state = audioCacheService.getStatus(url);
                        // Download entries appear unless the item is already QUEUED, DOWNLOADING,
                        // DOWNLOADED or PLAYING. Download-and-play is also held back while the
                        // item is STREAMING, but plain Download is not.
                        available = !(
                            state == CacheItem.CacheStatus.QUEUED || state == CacheItem.CacheStatus.DOWNLOADING || state == CacheItem.CacheStatus.DOWNLOADED
                                || state == CacheItem.CacheStatus.PLAYING);
                    }

                    if (available)
                    {
                        // Only show download and play option if not streaming
                        boolean streaming = audioCacheService.getStatus(item.uri) == CacheItem.CacheStatus.STREAMING;
                        if (!streaming)
                        {
                            contextMenu.add(MENU_GROUP_DOWNLOAD_AND_PLAY, index, 0, R.string.audio_context_menu_download_and_play);
                        }
                        contextMenu.add(MENU_GROUP_DOWNLOAD, index, 0, R.string.audio_context_menu_download);
                    }
                }

                boolean downloading = false;
                String url = item.uri;
                if (audioCacheService != null)
                {
                    CacheItem.CacheStatus state = audioCacheService.getStatus(url);
                    downloading = (state == CacheItem.CacheStatus.DOWNLOADING);
                }

                if (downloading)
                {
                    contextMenu.add(MENU_GROUP_CANCEL_DOWNLOAD, index, 0, R.string.audio_context_menu_cancel_download);
                }

                boolean available = false;
                url = item.uri;
                if (audioCacheService != null)
                {
                    CacheItem.CacheStatus state = audioCacheService.getStatus(url);
                    // Stream is offered unless the item is already streaming, downloading,
                    // downloaded or playing; QUEUED items can still be streamed.
                    available = !(
                        state == CacheItem.CacheStatus.STREAMING || state == CacheItem.CacheStatus.DOWNLOADING || state == CacheItem.CacheStatus.DOWNLOADED
                            || state == CacheItem.CacheStatus.PLAYING);
                }

                if (available)
                {
                    contextMenu.add(MENU_GROUP_STREAM, index, 0, R.string.audio_context_menu_stream);
                }

                // Pause, Stop and Rewind for the selected track come from live service queries;
                // Rewind needs a position above 0. Example: a remote episode with status NONE and
                // nothing playing gets Download and play, Download and Stream, plus Rewind if its
                // saved position is above 0, plus Share.
                boolean selectedTrack = audioService != null && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(index);
                boolean selectedTrackEnabled = selectedTrack;
                if (selectedTrack && audioService.isPlaying())
                {
                    contextMenu.add(MENU_GROUP_PAUSE, index, 0, R.string.audio_context_menu_pause);
                }
                if (selectedTrackEnabled && (audioService.isPlaying() || audioService.isPaused()))
                {
                    contextMenu.add(MENU_GROUP_STOP, index, 0, R.string.audio_context_menu_stop);
                    if (audioService != null && audioService.getPosition() > 0)
                    {
                        contextMenu.add(MENU_GROUP_REWIND, index, 0, R.string.audio_context_menu_rewind);
                    }
                }
                else
                {
                    // For tracks the service is not on, Rewind appears only when the cache holds a
                    // saved position above 0.
                    int seek = audioCacheService.getPosition(item.uri);
                    if (seek > 0)
                    {
                        contextMenu.add(MENU_GROUP_REWIND, index, 0, R.string.audio_context_menu_rewind);
                    }
                }
            }
            else
            {
                boolean selectedTrack = audioService != null && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(index);
                boolean selectedTrackEnabled = selectedTrack;

                // In this branch the play state comes from playlist.state rather than a service
                // query, so Play stays offered unless the selected track's stored state is
                // Playing.
                AudioService.PlaybackState state = playlist.state;
                if (!selectedTrackEnabled || state != AudioService.PlaybackState.Playing)
                {
                    contextMenu.add(MENU_GROUP_PLAY, index, 0, R.string.audio_context_menu_play);
                }
                if (selectedTrackEnabled)
                {
                    // Pause is offered while Playing or Preparing, and Stop in every state except
                    // Stopped.
                    if (state == AudioService.PlaybackState.Playing || state == AudioService.PlaybackState.Preparing)
                    {
                        contextMenu.add(MENU_GROUP_PAUSE, index, 0, R.string.audio_context_menu_pause);
                    }
                    if (state != AudioService.PlaybackState.Stopped)
                    {
                        contextMenu.add(MENU_GROUP_STOP, index, 0, R.string.audio_context_menu_stop);
                    }
                    if (audioService != null && audioService.getPosition() > 0)
                    {
                        contextMenu.add(MENU_GROUP_REWIND, index, 0, R.string.audio_context_menu_rewind);
                    }
                }
                else
                {
                    int seek = audioCacheService.getPosition(item.uri);
                    if (seek > 0)
                    {
                        contextMenu.add(MENU_GROUP_REWIND, index, 0, R.string.audio_context_menu_rewind);
                    }
                }

                // Delete is offered only for items the cache reports as cached.
                if (item != null && audioCacheService.isCached(item.uri))
                {
                    contextMenu.add(MENU_GROUP_DELETE, index, 0, R.string.audio_context_menu_delete);
                }
            }
        }

        // Share is added whether or not the cache service is bound.
        if (shareEnabled)
        {
            contextMenu.add(MENU_GROUP_SHARE, index, 0, R.string.audio_context_menu_share);
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item)
    {
        // The item id carries the track index; -1 marks an item that did not come from this menu,
        // and it goes to the base class.
        int index = item.getItemId();
        if (index == -1)
        {
            return super.onContextItemSelected(item);
        }

        int groupId = item.getGroupId();
        Intent intent;
        switch (groupId)
        {
            // Play and Stream both go through playTrack, which resumes from the cached position.
            case MENU_GROUP_PLAY:
            case MENU_GROUP_STREAM:
                playTrack(index);
                break;

            case MENU_GROUP_PAUSE:
                if (audioService != null && playlist != null)
                {
                    // The selection is checked again when the item is chosen, since playback may
                    // have moved on while the menu was open.
                    boolean selectedTrackEnabled = playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(index);
                    if (selectedTrackEnabled)
                    {
                        audioService.playerType = 2;
                        audioService.setAutoPlay(true);
                        intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                        startService(intent);
                    }
                }
                break;

            case MENU_GROUP_STOP:
                if (audioService != null && playlist != null)
                {
                    boolean selectedTrackEnabled = playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(index);
                    if (selectedTrackEnabled)
                    {
                        audioService.playerType = 2;
                        audioService.setAutoPlay(true);
                        intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                        startService(intent);
                    }
                }
                break;

            case MENU_GROUP_REWIND:
                if (audioService != null && playlist != null)
                {
                    boolean playlistTrackSelected = playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(index);
                    boolean playlistTrackEnabled = playlistTrackSelected;

                    // On the selected track the service seeks to 0 and the cached position is
                    // cleared; on any other track only the cached position is cleared. The rows
                    // are redrawn only if something was reset.
                    boolean reset = false;
                    if (playlistTrackEnabled)
                    {
                        reset = true;
                        audioService.playerType = 2;
                        audioService.setAutoPlay(true);
                        audioService.seekTo(0);
                        if (audioCacheService != null)
                        {
                            String url = playlist.getUri(index);
                            audioCacheService.setPosition(url, 0);
                        }
                    }
                    else if (audioCacheService != null)
                    {
                        String url = playlist.getUri(index);
                        audioCacheService.setPosition(url, 0);
                        reset = true;
                    }

                    if (reset)
                    {
                        RecyclerView.Adapter a = recyclerView.getAdapter();
                        if (a != null)
                        {
                            a.notifyDataSetChanged();
                        }
                    }
                }
                break;

            case MENU_GROUP_DOWNLOAD_AND_PLAY:
                if (playlist != null)
                {
                    AudioItem audioItem = playlist.getItem(index);
                    if (audioItem != null)
                    {
                        if (audioItem.isRemote() && !audioItem.type.isLiveStream())
                        {
                            // A fresh request code keeps this PendingIntent from being merged with
                            // one made earlier for another track, since PendingIntents with
                            // matching intents and equal codes are treated as the same.
                            int requestCode = RequestCodes.next();
                            PendingIntent pendingIntent = createPlayPendingIntent(this, playlist, index, audioItem.title, requestCode);
                            if (pendingIntent != null)
                            {
                                String url = audioItem.uri;
                                if (audioCacheService != null)
                                {
                                    // The cache service gets the pending play intent and fires it
                                    // when the download finishes; if it is not bound, the same
                                    // request goes out as a DOWNLOAD intent with AUTOPLAY set.
                                    audioCacheService.download(url, false, true, pendingIntent);
                                }
                                else
                                {
                                    Intent downloadIntent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD", null, this.getApplicationContext(), AudioCacheService.class);
                                    downloadIntent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", url);
                                    downloadIntent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY", true);
                                    downloadIntent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY_INTENT", pendingIntent);
                                    startService(downloadIntent);
                                }
                            }
                            else
                            {
                                Toast.makeText(Podcast_1604924561_14d731bb0c.this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
                            }
                        }
                    }
                }
                break;

            case MENU_GROUP_DOWNLOAD:
                if (playlist != null)
                {
                    AudioItem audioItem = playlist.getItem(index);
                    if (audioItem != null)
                    {
                        if (audioItem.isRemote() && !audioItem.type.isLiveStream())
                        {
                            String url = audioItem.uri;
                            if (audioCacheService != null)
                            {
                                // Plain download mirrors download-and-play with AUTOPLAY false and
                                // no play intent.
                                audioCacheService.download(url, false);
                            }
                            else
                            {
                                Intent downloadIntent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD", null, this.getApplicationContext(), AudioCacheService.class);
                                downloadIntent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", url);
                                downloadIntent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY", false);
                                startService(downloadIntent);
                            }
                        }
                    }
                }
                break;

            case MENU_GROUP_CANCEL_DOWNLOAD:
                // Cancelling needs the bound service; unlike download and delete, there is no
                // intent fallback.
                if (playlist != null && audioCacheService != null)
                {
                    AudioItem audioItem = playlist.getItem(index);
                    if (audioItem != null)
                    {
                        String url = audioItem.uri;
                        audioCacheService.cancelDownload(url);
                    }
                }
                break;

            case MENU_GROUP_DELETE:
                if (playlist != null)
                {
                    AudioItem audioItem = playlist.getItem(index);
                    if (audioItem != null)
                    {
                        String url = audioItem.uri;
                        // Deleting falls back to a DELETE intent when the cache service is not
                        // bound; the outcome comes back as a DELETED broadcast.
                        if (audioCacheService != null)
                        {
                            audioCacheService.delete(url);
                        }
                        else
                        {
                            Intent deleteIntent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DELETE", null, this.getApplicationContext(), AudioCacheService.class);
                            deleteIntent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", url);
                            startService(deleteIntent);
                        }
                    }
                }
                break;

            case MENU_GROUP_RINGTONE:
                if (ringtoneEnabled)
                {
                    // Setting a sound first needs permission to write system settings, then
                    // storage permission; each step passes the request type and track index along.
                    if (canWriteSettings())
                    {
                        requestRingtonePermission(PERMISSION_REQUEST_RINGTONE, index);
                    }
                    else
                    {
                        requestWriteSettingsPermission(PERMISSION_REQUEST_RINGTONE, index);
                    }
                }
                break;

            case MENU_GROUP_NOTIFICATION:
                if (notificationEnabled)
                {
                    if (canWriteSettings())
                    {
                        requestRingtonePermission(PERMISSION_REQUEST_NOTIFICATION, index);
                    }
                    else
                    {
                        requestWriteSettingsPermission(PERMISSION_REQUEST_NOTIFICATION, index);
                    }
                }
                break;

            case MENU_GROUP_ALARM:
                if (alarmEnabled)
                {
                    if (canWriteSettings())
                    {
                        requestRingtonePermission(PERMISSION_REQUEST_ALARM, index);
                    }
                    else
                    {
                        requestWriteSettingsPermission(PERMISSION_REQUEST_ALARM, index);
                    }
                }
                break;

            case MENU_GROUP_SHARE:
                if (shareEnabled)
                {
                    intent = null;
                    if (playlist != null)
                    {
                        AudioItem trackItem = playlist.getItem(index);
                        if (trackItem != null)
                        {
                            // The same description as the options-menu share, but for the chosen
                            // track rather than the playing one.
                            String shareText = describeItem(trackItem);
                            if (shareText.length() == 0)
                            {
                                shareText = getString(R.string.listening_to, ActivityUtils.getActivityTitle(this, currentIndex));
                            }

                            intent = new Intent(Intent.ACTION_SEND);
                            intent.setType("text/plain");
                            intent.putExtra(Intent.EXTRA_TEXT, shareText);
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

            case MENU_GROUP_INFORMATION:
                if (playlist != null)
                {
                    AudioItem trackItem = playlist.getItem(index);
                    if (trackItem != null)
                    {
                        // Setting pendingItem before showDialog matters, because the progress
                        // dialog's onPrepareDialog reads it to start the fetch.
                        pendingItem = trackItem;
                        showDialog(DIALOG_GETTING_TRACK_INFO);
                    }
                }
                break;

            default:
                return super.onContextItemSelected(item);
        }
        return true;
    }

    /**
     * Static, so it needs no instance. The PendingIntent targets AudioService with flags 0, so a
     * later call with an equal intent and the same request code returns the existing
     * PendingIntent.
     */
    static PendingIntent createPlayPendingIntent(Context context, Playlist playlist, int trackIndex, String title, int requestCode)
    {
        Intent playIntent = buildPlayIntent(context, playlist, trackIndex, title);
        PendingIntent pendingIntent = PendingIntent.getService(context, requestCode, playIntent, 0);
        return pendingIntent;
    }

    /**
     * Builds the PLAY command for one track with player type 2, the playlist id when there is a
     * playlist, the playlist manager's action prefix, and the title when non-empty.
     */
    private static Intent buildPlayIntent(Context context, Playlist playlist, int trackIndex, String title)
    {
        Intent playIntent = new Intent("com.mivorio.dev468896.app500418.audio.action.PLAY", null, context, AudioService.class);
        playIntent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", trackIndex);
        playIntent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
        if (playlist != null)
        {
            playIntent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYLIST_ID", playlist.id);
        }
        playIntent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYLIST_MANAGER_PREFIX", Podcast_1604924561_14d731bb0c_PlaylistManager.getActionPrefix());
        if (title != null && !title.isEmpty())
        {
            playIntent.putExtra("com.mivorio.dev468896.app500418.extra.TITLE", title);
        }
        // Lets the service reload the playlist
        Intent loadPlaylistIntent = Podcast_1604924561_14d731bb0c_PlaylistManager.createLoadIntent(context, "Podcast_1604924561_14d731bb0c_playlist.json");
        // The nested load intent gets its own request code, separate from the one used for the
        // outer play PendingIntent.
        int requestCode = RequestCodes.next();
        PendingIntent loadPlaylistPendingIntent = PendingIntent.getService(context, requestCode, loadPlaylistIntent, 0);
        playIntent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYLIST_LOAD_INTENT", loadPlaylistPendingIntent);

        return playIntent;
    }

    /**
     * Applies a repeat mode to the service and the local playlist, stores its enum name under
     * REPEAT_MODE, and shows the optional message. commit writes synchronously before the method
     * returns.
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

        SharedPreferences prefs = getSharedPreferences("com.mivorio.dev468896.app500418.SoundBoardActivity", Context.MODE_PRIVATE);
        if (prefs != null)
        {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null)
            {
                editor.putString("REPEAT_MODE", mode.name());
                editor.commit();
            }
        }

        if (message != null && message.length() > 0)
        {
            // One Toast is reused, so quick repeated changes replace the text instead of queuing
            // several toasts.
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

    private Playlist.ShuffleMode currentShuffleMode()
    {
        Playlist.ShuffleMode mode = Playlist.ShuffleMode.SEQUENTIAL;
        if (mode == null)
        {
            if (playlist != null)
            {
                mode = playlist.shuffleMode;
            }
            else if (audioService != null)
            {
                mode = audioService.getShuffleMode();
            }
            else
            {
                mode = Playlist.ShuffleMode.SEQUENTIAL;
            }
        }
        return mode;
    }

    /**
     * Static and fixed at OFF; both playlist receivers use it for every playlist they install.
     */
    private static Playlist.RepeatMode getRepeatModeDefault()
    {
        return Playlist.RepeatMode.OFF;
    }

    private static boolean isExternalStorageMounted()
    {
        // Only MEDIA_MOUNTED counts; a read-only mount is treated as unavailable.
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    private void showStatusText(String text)
    {
        // The text is kept even when the title view is missing, so it can be saved and shown again
        // after recreation.
        statusText = text;
        if (trackTitleView == null)
        {
            trackTitleView = (TextView)findViewById(R.id.track_title);
        }
        if (trackTitleView != null)
        {
            trackTitleView.setText(text);
        }
    }

    private void saveListPosition()
    {
        if (layoutManager != null)
        {
            // The first fully visible row is stored; -1, which means an empty list or no fully
            // visible row, is stored as 0.
            int index = layoutManager.findFirstCompletelyVisibleItemPosition();
            if (index == -1)
            {
                index = 0;
            }

            // getPreferences writes to this activity's private preferences, so other activities do
            // not share these keys.
            SharedPreferences prefs = this.getPreferences(Context.MODE_PRIVATE);
            if (prefs != null)
            {
                SharedPreferences.Editor editor = prefs.edit();
                if (editor != null)
                {
                    editor.putInt("listIndex", index);
                    if (playlist != null)
                    {
                        // The playback state and the current track are stored only when there is a
                        // playlist; the row index is stored either way.
                        AudioService.PlaybackState state = playlist.state;
                        editor.putString("playerState", state.name());
                        index = playlist.getCurrentIndex();
                        editor.putInt("currentTrack", index);
                    }
                    editor.commit();
                }
            }
        }
    }

    private void restoreListPosition()
    {
        SharedPreferences prefs = this.getPreferences(Context.MODE_PRIVATE);
        if (prefs != null)
        {
            // Defaults to row 0 when nothing was saved.
            int index = prefs.getInt("listIndex", 0);
            if (layoutManager != null)
            {
                layoutManager.scrollToPosition(index);
            }
        }
    }

    /**
     * Reconciles this screen with the audio service once it binds: gives the service this playlist
     * or adopts the service's copy, reconciles the cache, and runs any pending auto-play.
     */
    private ServiceConnection audioConnection = new ServiceConnection()
    {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service)
        {
            // The binder wraps the service in a weak reference, so the result can be null; the
            // code below checks for that.
            audioService = (AudioService)((WeakBinder)service).reference.get();
            serviceBound = true;
            if (playlist != null && audioService != null)
            {
                Playlist p = audioService.getPlaylist();
                // A service with no playlist, or an empty one, is given this playlist with
                // auto-play on.
                if (p == null || p.size() == 0)
                {
                    // Put the current playlist in play
                    audioService.setPlaylist(playlist);
                    audioService.playerType = 2;
                    audioService.setAutoPlay(true);
                }
                else
                {
                    // Use the service's copy when it holds the same playlist
                    if (playlist.isSamePlaylist(p))
                    {
                        playlist = p;
                        audioService.playerType = 2;
                        audioService.setAutoPlay(true);

                        // Adjust adapter
                        PlaylistAdapter2 a = (PlaylistAdapter2)recyclerView.getAdapter();
                        if (a != null)
                        {
                            a.setPlaylist(p);
                        }
                    }
                }

                cacheSyncTask = new CacheSyncTask();
                if (cacheSyncTask != null)
                {
                    cacheSyncTask.execute();
                }

                // An explicit auto-play index wins over autoPlayPending. Here it plays without the
                // stopped-or-paused check that refreshAdapter applies, and both requests are
                // cleared.
                if (autoPlayTrackIndex >= 0)
                {
                    playTrack(autoPlayTrackIndex);
                    autoPlayTrackIndex = -1;
                    autoPlayPending = false;
                }
                else if (autoPlayPending)
                {
                    playTrack(0);
                    autoPlayPending = false;
                }
            }

            // The menu is rebuilt even when there is no playlist, so the jump-to-current-track
            // item follows the new service state.
            supportInvalidateOptionsMenu();
        }

        @Override
        public void onServiceDisconnected(ComponentName className)
        {
            // Only the bound flag is cleared; audioService keeps pointing at the service.
            serviceBound = false;
        }
    };

    private ServiceConnection cacheConnection = new ServiceConnection()
    {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service)
        {
            // The previous shared cache file is merged in and deleted, then this screen's own
            // cache file is selected; onStart repeats the same pair when the service is still
            // bound.
            audioCacheService = (AudioCacheService)((WeakBinder)service).reference.get();
            cacheBound = true;
            audioCacheService.mergeAndDelete("audio_cache.dat");
            audioCacheService.setCurrentFile("Podcast_1604924561_14d731bb0c_cache.dat");

            // Auto-play is enabled only when the service plays this playlist; the adapter gets the
            // cache in both branches.
            if (audioService != null && playlist != null)
            {
                if (playlist.isSamePlaylist(audioService.getPlaylist()))
                {
                    audioService.setAutoPlay(true);
                }

                PlaylistAdapter2 a = (PlaylistAdapter2)recyclerView.getAdapter();
                if (a != null)
                {
                    a.setCache(audioCacheService);
                }
            }
            else
            {
                PlaylistAdapter2 a = (PlaylistAdapter2)recyclerView.getAdapter();
                if (a != null)
                {
                    a.setCache(audioCacheService);
                }
            }

            // Reconciliation starts as soon as the cache is bound, without waiting for the LOADED
            // broadcast.
            cacheSyncTask = new CacheSyncTask();
            if (cacheSyncTask != null)
            {
                cacheSyncTask.execute();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName className)
        {
            cacheBound = false;
            // The adapter's cache is cleared so rows stop reading from a service that has gone
            // away.
            cacheSource = null;

            RecyclerView.Adapter a = recyclerView.getAdapter();
            if (a != null)
            {
                ((PlaylistAdapter2)a).setCache((CacheSnapshot)null);
            }
        }
    };

    /**
     * Each tick sets the time's visibility from timeVisible and then flips the flag, so the
     * current time blinks on and off.
     */
    private BlinkTimer blinkTimer = new BlinkTimer(new Runnable()
    {
        public void run()
        {
            if (currentTimeView != null)
            {
                currentTimeView.setVisibility(timeVisible ? View.VISIBLE : View.INVISIBLE);
                timeVisible = !timeVisible;
            }
        }
    });

    /**
     * Polls the service's position and shows it on the progress bar and time view; a position of
     * -1 is passed to the bar as it is, and the time shows "0:00".
     */
    private Runnable progressUpdater = new Runnable()
    {
        public void run()
        {
            if (audioService != null && progressBar != null)
            {
                int progress = audioService.getPosition();
                if (progress != -1)
                {
                    progressBar.setProgress(progress);
                    if (currentTimeView == null)
                    {
                        currentTimeView = (TextView)findViewById(R.id.time_current);
                    }

                    if (currentTimeView != null)
                    {
                        currentTimeView.setText(FormatUtils.formatMilliseconds(progress));
                    }
                }
                else
                {
                    progressBar.setProgress(progress);
                    if (currentTimeView == null)
                    {
                        currentTimeView = (TextView)findViewById(R.id.time_current);
                    }

                    if (currentTimeView != null)
                    {
                        currentTimeView.setText("0:00");
                    }
                }

                // It schedules itself again after 1000 ms only while the service is playing, so
                // the polling stops on pause or stop.
                if (audioService.isPlaying())
                {
                    progressBar.postDelayed(progressUpdater, 1000L);
                }
            }
        }
    };
}
